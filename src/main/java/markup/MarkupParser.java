package markup;

/**
 * Base of the parsers that turn tokens into tags for a TagListener.
 */
public abstract class MarkupParser {
	private TagListener listener;

	public void setListener(TagListener listener) {
		this.listener = listener;
	}

	protected void emitTag(String text, String url, String tag) {
		// Throws NullPointerException if setListener has not been called.
		listener.handleTag(text, url, tag);
	}
}
