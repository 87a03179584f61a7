package markup;

/**
 * Receives what a MarkupParser finds: the text, the url and the kind of tag ("p", "a", "hr").
 */
public interface TagListener {
	public void handleTag(String text, String url, String tag);
}
