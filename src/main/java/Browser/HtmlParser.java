/*
 * Turns HTML into a flat series of listener callbacks. Text inside paragraph and heading tags
 * becomes p entries, img tags become a entries carrying the base URL and the src value, and hr
 * tags become hr entries. All other markup is dropped.
 */
package Browser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import markup.MarkupParser;
import markup.Token;
import markup.Tokenizer;

public class HtmlParser extends MarkupParser {
	private String baseUrl;
	/**
	 * Checked before each token, so stop takes effect between tokens; parseStream resets it when
	 * it starts.
	 */
	private boolean stopped;

	public HtmlParser(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private boolean isBlockTag(String tagName) {
		return tagName.compareTo("p") == 0
				|| tagName.compareTo("h1") == 0
				|| tagName.compareTo("h2") == 0
				|| tagName.compareTo("h3") == 0
				|| tagName.compareTo("h4") == 0
				|| tagName.compareTo("h5") == 0
				|| tagName.compareTo("h6") == 0;
	}

	public void parseStream(InputStream stream, int bufferSize)
			throws IOException {
		stopped = false;
		Token token = null;

		InputStreamReader reader = new InputStreamReader(stream);
		Tokenizer tokenizer = new Tokenizer(reader, bufferSize);
		// This is a flag, not a depth, so the first block end tag clears it even inside a nested
		// block: in <p>a<h1>b</h1>c</p> the text c is not emitted.
		boolean insideBlock = false;
		token = tokenizer.next();
		while (!stopped && token.type != Token.END) {
			if (token.type == Token.START_TAG) {
				// Lowercased so tag matching ignores case.
				String tagName = token.getName().toLowerCase();
				if (isBlockTag(tagName)) {
					insideBlock = true;
				} else if (tagName.compareTo("img") == 0) {
					emitTag(baseUrl, token.getAttribute("src").getValue(), "a");
				} else if (tagName.compareTo("hr") == 0) {
					emitTag("", "", "hr");
				}
			} else if (token.type == Token.END_TAG) {
				String tagName = token.getName().toLowerCase();
				if (isBlockTag(tagName) && insideBlock == true) {
					insideBlock = false;
				}
			} else if (token.type == Token.TEXT) {
				if (insideBlock == true) {
					emitTag(token.text, "", "p");
				}
			}
			token = tokenizer.next();
		}
	}

	public void stop() {
		stopped = true;
	}
}
