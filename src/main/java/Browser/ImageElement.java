/*
 * Displays a decoded image that becomes focusable only after an odd number of activations, since
 * toggled starts false.
 */
package Browser;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageElement extends PageElement {
	private Image image;
	private boolean toggled;

	public ImageElement(byte[] data) {
		image = Image.createImage(data, 0, data.length);
	}

	public boolean isFocusable() {
		return toggled;
	}

	public void paintContent(Graphics g, final int x, final int y) {
		// Drawn one pixel in, so the outline, which is one pixel larger than the image, surrounds
		// it.
		g.drawImage(image, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
	}

	public void drawOutline(Graphics g, final int x, final int y) {
		g.drawRect(x, y, image.getWidth() + 1, image.getHeight() + 1);
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void activate(LinkItem parent) throws Exception {
		toggled = !toggled;
	}
}
