/*
 * Page element built for 3GPP video responses; it draws nothing and reports zero height.
 */
package Browser;

public class VideoElement extends PageElement {
	public VideoElement(byte[] data) {
	}

	public void activate(LinkItem parent) throws Exception {
	}
}
