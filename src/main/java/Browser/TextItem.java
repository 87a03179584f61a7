/*
 * A layout item for a block of text. The constructor wraps the text into lines with TextWrapper
 * and caches the total height. paint draws each line from y downward with 2 pixels of extra
 * spacing, and moveUp and moveDown scroll by 10 pixels.
 */
package Browser;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import Base.TextWrapper;

public class TextItem extends LayoutItem {

	private int height;
	private Vector lines;

	TextItem(PageLayout page, String text, int y) {
		super(page);
		this.y = y;
		wrapText(text);
		measureHeight();
	}

	private void measureHeight() {
		Font font = page.getFont();
		int lh = lineHeight(font);
		int nl = lines.size();
		// For example, 3 lines with a font height of 14 give 3 * 16 = 48, and getHeight then
		// reports 52.
		this.height = nl * lh;
	}

	private void wrapText(String s) {
		// Wraps at the canvas width minus 2, which makes up for paint drawing at x = 1.
		TextWrapper tw = new TextWrapper(page.getFont(), s, page.getCanvas()
				.getWidth() - 2);
		int n;
		int start = 0;
		lines = new Vector();
		// Each slice runs up to the index that nextLineEnd returns, so it keeps the space or
		// newline that ended its line, and the next slice starts there.
		while ((n = tw.nextLineEnd()) != -1) {
			lines.addElement(s.substring(start, n));
			start = n;
		}
	}

	private int lineHeight(Font f) {
		return f.getHeight() + 2;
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
		Font font = page.getFont();
		int lh = lineHeight(font);
		int ty = this.y;
		for (Enumeration en = lines.elements(); en.hasMoreElements();) {
			String ls = (String) en.nextElement();
			g.drawString(ls, 1, ty, Graphics.LEFT | Graphics.TOP);
			ty += lh;
		}
	}
	
	public int getHeight() {
		return (height + 4);
	}

}
