/*
 * A layout item for a link. Until its content loads it draws underlined text. Focusing it starts a
 * ContentLoader for href, and onLoaded stores the resulting PageElement, activates it and lays out
 * the page again. Once the attachment is focusable, painting, height, highlight and visibility
 * checks use the attachment instead of the text.
 */
package Browser;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LinkItem extends LayoutItem implements LoadListener {

	private String href;
	private String text;
	private int x;
	private PageElement attachment;
	private ContentLoader attachmentLoader;

	LinkItem(PageLayout page, String href, String text, int y) {
		super(page);
		this.href = href;
		this.text = text;
		this.y = y;
	}

	public void moveDown() {
		// Scrolling moves the item by 10 pixels per step.
		y += 10;
	}

	public void moveUp() {
		y -= 10;
	}

	public void onBlur() {
		// onBlur and onFire shift x by 10 in opposite directions; x only matters when a focusable
		// attachment is drawn.
		x -= 10;
	}

	public void onFire() {
		x += 10;
	}

	public void onFocus() {
		// The first focus starts the load; later focuses reuse the cached attachment and run
		// onLoaded again, which activates it and lays out the page once more.
		if (attachment == null) {
			attachmentLoader = new ContentLoader(page.getCanvas().getApp(), href,
					this);
		} else
			onLoaded(attachment);
	}

	public boolean isFocusable() {
		return true;
	}

	public void onLoaded(PageElement pe) {
		this.attachment = pe;
		// A failed activation only shows an alert; the attachment is still kept and the page is
		// still laid out.
		try {
			pe.activate(this);
		} catch (Exception e) {
			page.getCanvas().getApp().showAlert("Attachment Error", e.toString(),null,null);
		}
		page.layoutItems();
	}

	public void paint(Graphics g) {
		if (attachment != null && attachment.isFocusable()) {
			attachment.paintContent(g, x, y);
		} else {
			Font saveFont = g.getFont();
			Font pageFont = page.getFont();
			// Draws with an underlined variant of the page font, then restores the previous font
			// so that later items are unaffected.
			g.setFont(Font
					.getFont(
							pageFont.getFace(),
							pageFont.getStyle()
									| Font.STYLE_UNDERLINED,
							pageFont.getSize()));
			g.drawString(text, 1, y, Graphics.LEFT | Graphics.TOP);
			g.setFont(saveFont);
		}
	}
	
	public int getHeight() {
		if (attachment != null && attachment.isFocusable()) {
			// Both kinds of content get the same 4 pixel padding.
			return attachment.getHeight() + 4;
		} else {
	    	return page.getFont().getHeight() + 4;
		}
    }

	public void paintHighlight(Graphics g) {
		g.setColor(page.getCanvas().list.highlightColor);
		if (attachment != null && attachment.isFocusable()) {
			attachment.drawOutline(g, x, y);
		} else {
			int fw = g.getFont().stringWidth(text);
			int fh = g.getFont().getHeight();
			g.fillRect(0, y, fw, fh);
		}
		g.setColor(page.getCanvas().list.textColor);
	}

	public boolean isSelectable() {
		if (attachment != null && attachment.isFocusable()) {
			// A focusable attachment stays selectable while any part lies below the top edge.
			// Plain text must lie strictly inside the canvas; for example, with a canvas height of
			// 100, y 90 and height 20, 110 is not below 100, so the text is not selectable.
			if (0 < (getY() + getHeight())) {
				return true;
			}
		} else {
			if ((0 < getY()) && (getY() + getHeight() < page.getCanvas().getHeight())) {
				return true;
			}
		}
		return false;
	}

	public boolean isActive() {
		if (attachment != null && attachment.isFocusable()) {
			// Uses the same visibility rule as isSelectable.
			if (0 < (getY() + getHeight())) {
				return true;
			}
		} else {
			if ((0 < getY()) && (getY() + getHeight() < page.getCanvas().getHeight())) {
				return true;
			}
		}
		return false;
	}

}
