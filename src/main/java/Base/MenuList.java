/*
 * An implicit List built from the configuration stack. load pops a title, a count and that many
 * already loaded Screens, lists their menu titles and pushes itself back so that an enclosing
 * screen can pop it. Selecting an entry hands the matching Screen to the navigator.
 */
package Base;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements Screen, CommandListener {

	protected Vector items;

	protected Navigator navigator;
	
	public MenuList() {
		super("", List.IMPLICIT);
	}

	public void load(Navigator navigator, Stack stack) {
		this.navigator = navigator;
		setTitle((String)stack.pop());
		// The count is a decimal string, and screens are listed in pop order; for example, "2"
		// takes the top two Screens, and the one popped first becomes the first entry.
		int itemCount = Integer.parseInt((String) stack.pop());
		items = new Vector(itemCount);
		for (int i = 0; i < itemCount; ++i) {
			Screen item = (Screen)stack.pop();
			items.addElement(item);
			append(item.getMenuTitle(), null);
		}
		stack.push(this);
	}
	
	public void show(Screen previousScreen, Object arg) {

	}
	
	public String getMenuTitle() {
		return getTitle();
	}

	public void close() {
	}

	public void commandAction(Command c, Displayable s) {
		if (c == List.SELECT_COMMAND) {
			int selectedIndex = getSelectedIndex();
			// The selected index lines up with items because load adds each vector element and its
			// list entry in the same order.
			Screen item = (Screen)items.elementAt(selectedIndex);
			navigator.setScreen(item, null);
		}
	}

}
