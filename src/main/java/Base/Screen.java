package Base;

import java.util.Stack;

/**
 * Screens are built by load from stack arguments, then shown and closed by Navigator.
 */
public interface Screen {
	public void load(Navigator navigator, Stack stack);
	public String getMenuTitle();
	public void show(Screen previous, Object callbackData);
	public void close();
}
