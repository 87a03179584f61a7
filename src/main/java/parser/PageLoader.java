package parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import markup.Token;
import markup.Tokenizer;

/**
 * Reads a broadcast stream, <broadcast><entry level=".." message="..">page</entry>...</broadcast>,
 * and reports each entry to the listener.
 */
public class PageLoader {
	private ParseListener listener;
	private boolean stopped;

	public void setListener(ParseListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads until the end of the stream, or until stop is called; stop takes effect at the next
	 * token.
	 */
	public void read(InputStream stream, int bufferSize) throws IOException {
		// Always decodes as UTF-8.
		Tokenizer tokenizer = new Tokenizer(new InputStreamReader(stream, "UTF-8"), bufferSize);
		String level = null;
		String message = null;
		StringBuffer page = null;
		Token token;
		listener.onLoadStart();
		// stop is checked before each token. The entry that called it is already reported, and
		// onLoadEnd still follows.
		while (!stopped && (token = tokenizer.next()).type != Token.END) {
			if (token.type == Token.START_TAG && token.getName().equals("entry")) {
				// Throws NullPointerException if an entry lacks level or message.
				level = token.getAttribute("level").getValue();
				message = token.getAttribute("message").getValue();
				page = new StringBuffer();
			} else if (token.type == Token.TEXT && page != null) {
				page.append(token.text);
			} else if (token.type == Token.END_TAG && token.getName().equals("entry") && page != null) {
				listener.onLoadEntry(level, message, page.toString());
				page = null;
			}
		}
		// Not reached if the tokenizer throws.
		listener.onLoadEnd();
	}

	public void stop() {
		stopped = true;
	}
}
