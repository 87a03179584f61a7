/*
 * Builds a vertical list of text, link and rule items from HTML and handles selection and
 * scrolling over it. The constructor parses at once: HtmlParser calls back into handleTag, and
 * each new item is placed directly below the previous one. Scrolling shifts each item's y through
 * moveUp or moveDown, and paint draws only the items that overlap the canvas. The selected field
 * holds the current LinkItem or null, and the key handlers forward fire, focus and blur to it.
 */
package Browser;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import Base.Navigator;
import markup.TagListener;

class PageLayout implements TagListener {
	private Vector items;
	private BrowserCanvas canvas;
	private Font font;
	/**
	 * Current link; null until the first down press finds a selectable item.
	 */
	private LinkItem selected;

	public PageLayout(BrowserCanvas parent, String content, Font font) throws Exception {
		canvas = parent;
		this.font = font;
		selected = null;
		items = new Vector();

		parseContent(content);
	}

	private void parseContent(String content) throws Exception {
		Navigator app = canvas.getApp();
		String baseUrl = app.getString("InfoNU-Download");
		HtmlParser parser = new HtmlParser(baseUrl);
		parser.setListener(this);
		ByteArrayInputStream stream = new ByteArrayInputStream(content
				.getBytes());
		// Content is encoded with the platform's default charset and parsed with a buffer size of
		// 256; all items are added before this returns.
		parser.parseStream(stream, 256);
	}

	/**
	 * The next item's top is the last item's bottom, e.g. last y 30 with height 12 gives 42; an
	 * empty list starts at 0.
	 */
	private int nextY() {
		if (items.isEmpty())
			return 0;
		return ((LayoutItem) items.lastElement()).getY()
				+ ((LayoutItem) items.lastElement()).getHeight();
	}

	private void addText(String text) {
		items.addElement(new TextItem(this, text, nextY()));
	}

	private void addLink(String url, String label) {
		items.addElement(new LinkItem(this, url, label, nextY()));
	}

	private void addRule() {
		items.addElement(new RuleItem(this, nextY()));
	}

	public Font getFont() {
		return font;
	}

	public BrowserCanvas getCanvas() {
		return canvas;
	}

	public void selectPrevious() {
		if (items.size() > 0) {
			LinkItem first = findFirstSelectable();
			// At the top of the selectable range, up scrolls the page down instead, but only while
			// the first item lies above the top edge.
			if (selected == null || selected == first || first == null) {
				if (((LayoutItem) items.firstElement()).y < 0) {
					Enumeration list = items.elements();
					while (list.hasMoreElements()) {
						((LayoutItem) list.nextElement()).moveDown();
					}
				}
			} else {
				selectPreviousItem();
			}
		}
	}

	public void selectNext() {
		if (items.size() > 0) {
			LinkItem first = findFirstSelectable();
			// The first down press selects the first selectable item without scrolling.
			if (selected == null && first != null) {
				selected = first;
			} else {
				LinkItem last = findLastActive();
				// Without an active link the selection is cleared, which makes the next check true
				// and scrolls the page up.
				if (last == null)
					selected = null;
				// At the last active link, down scrolls the page instead of moving the selection.
				if (selected == last) {
					Enumeration list = items.elements();
					while (list.hasMoreElements()) {
						((LayoutItem) list.nextElement()).moveUp();
					}
				} else {
					selectNextItem();
				}
			}
		}
	}

	/**
	 * Any exception, such as a failed cast, ends the search with null.
	 */
	private LinkItem findFirstSelectable() {
		try {
			Enumeration list = items.elements();
			while (list.hasMoreElements()) {
				LayoutItem item = (LayoutItem) list.nextElement();
				if (item.isSelectable()) {
					return (LinkItem) item;
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Returns the last item reporting isActive, or the one found so far if an exception interrupts
	 * the scan.
	 */
	private LinkItem findLastActive() {
		LinkItem result = null;
		try {
			Enumeration list = items.elements();
			while (list.hasMoreElements()) {
				LayoutItem item = (LayoutItem) list.nextElement();
				if (item.isActive()) {
					result = (LinkItem) item;
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}

	private void selectNextItem() {
		boolean foundCurrent = false;
		try {
			Enumeration list = items.elements();
			while (list.hasMoreElements()) {
				LayoutItem item = (LayoutItem) list.nextElement();
				// Picks the first focusable item after the current one; if none follows, the
				// selection stays unchanged.
				if (foundCurrent && item.isFocusable()) {
					selected = (LinkItem) item;
					return;
				}
				if (selected == item) {
					foundCurrent = true;
				}
			}
		} catch (Exception ex) {
		}
	}

	private void selectPreviousItem() {
		LinkItem lastItem = null;
		try {
			Enumeration list = items.elements();

			while (list.hasMoreElements()) {
				LayoutItem item = (LayoutItem) list.nextElement();
				// lastItem trails one focusable item behind, so when the current item is reached
				// the selection moves back to its predecessor; the first focusable item has none
				// and keeps the selection.
				if (item.isFocusable()) {
					if (item == selected)
						if (lastItem != null)
							selected = lastItem;
					lastItem = (LinkItem) item;
				}
			}
		} catch (Exception ex) {
		}
	}

	public void blurSelected() {
		if (selected != null) {
			selected.onBlur();
		}
	}

	public void fireSelected() {
		if (selected != null) {
			selected.onFire();
		}
	}

	public void focusSelected() {
		if (selected != null) {
			selected.onFocus();
		}
	}

	public void paint(Graphics g) {
		g.setFont(font);
		// The highlight is drawn before the items so that they are painted over it.
		if (selected != null)
			selected.paintHighlight(g);
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			LayoutItem item = (LayoutItem) e.nextElement();
			// Items outside the band from 0 to the canvas height are skipped, e.g. y -5 with
			// height 12 ends at 7 and is drawn.
			if ((item.y + item.getHeight() > 0)
					&& item.y < canvas.getHeight()) {
				item.paint(g);
			}
		}
	}

	public void layoutItems() {
		// Restacks each item from the first item's current y, so the scroll offset is kept and the
		// list must not be empty; e.g. first at -20 with heights 15 and 1 puts the next two at -5
		// and -4.
		int offset = ((LayoutItem) items.firstElement()).y;
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			LayoutItem item = (LayoutItem) e.nextElement();
			item.setY(offset);
			offset += item.getHeight();
		}
		canvas.repaint();
	}

	public void onShow() {
	}

	/**
	 * p entries become text, a entries become links with the text as label, and hr entries become
	 * rules; other tags are ignored.
	 */
	public void handleTag(String text, String url, String tag) {
		if (tag == "p") {
			addText(text);
		} else if (tag == "a") {
			addLink(url, text);
		} else if (tag == "hr") {
			addRule();
		}
	}

	public void onHide() {
	}
}
