/*
 * Base for fetched media; by default it draws nothing, reports zero height and is not focusable.
 */
package Browser;

import javax.microedition.lcdui.Graphics;

public abstract class PageElement {

	public boolean isFocusable() {
		return false;
	}

	public void paintContent(Graphics g, int x, int y) {
	}

	public void drawOutline(Graphics g, int x, int y) {
	}

	public int getHeight() {
		return 0;
	}

	public abstract void activate(LinkItem parent) throws Exception;
}
