/*
 * One-pixel horizontal line drawn at y across the canvas width; each scroll step moves it 10
 * pixels.
 */
package Browser;

import javax.microedition.lcdui.Graphics;

public class RuleItem extends LayoutItem {
	public RuleItem(PageLayout parent, int y) {
		super(parent);
		this.y = y;
	}

	public void moveDown() {
		y += 10;
	}

	public void moveUp() {
		y -= 10;
	}

	public void onBlur() {
	}

	public void onFire() {
	}

	public void paint(Graphics g) {
		int width = page.getCanvas().getWidth();
		g.drawLine(0, y, width, y);
	}

	public int getHeight() {
		return 1;
	}
}
