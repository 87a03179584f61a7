/*
 * Base for vertically stacked page items; y is the top edge in canvas coordinates, and scrolling
 * shifts it.
 */
package Browser;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {
	final protected int margin = 10;
	final protected int gap = 2;
	protected int y;

	protected PageLayout page;

	LayoutItem(PageLayout parent) {
		page = parent;
	}

	public boolean isFocusable() {
		return false;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public abstract void moveDown();

	public abstract void moveUp();

	public abstract void onBlur();

	public abstract void onFire();

	public abstract void paint(Graphics g);

	public abstract int getHeight();

	/**
	 * PageLayout casts items that return true here or from isActive to LinkItem.
	 */
	public boolean isSelectable() {
		return false;
	}

	public boolean isActive() {
		return false;
	}
}
