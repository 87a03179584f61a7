package parser;

/**
 * Receives the entries of a broadcast as PageLoader reads them.
 */
public interface ParseListener {
	/**
	 * Called once, before the first token is read.
	 */
	public void onLoadStart();

	/**
	 * One entry of the broadcast: its level and message attributes and its text, the page.
	 */
	public void onLoadEntry(String level, String message, String content);

	public void onLoadEnd();
}
