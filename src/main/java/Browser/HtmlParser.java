package Browser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import markup.MarkupParser;
import markup.Token;
import markup.Tokenizer;

public class HtmlParser extends MarkupParser {
	private String baseUrl;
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
		Token tag = null;
		String type = "";
		String resourceUrl = "";

		InputStreamReader reader = new InputStreamReader(stream);
		Tokenizer parser = new Tokenizer(reader, bufferSize);
		boolean insideBlock = false;
		tag = parser.next();
		while (!stopped && tag.type != Token.END) {
			if (tag.type == Token.START_TAG) {
				String tagName = tag.getName().toLowerCase();
				if (isBlockTag(tagName)) {
					insideBlock = true;
				} else if (tagName.compareTo("img") == 0) {
					resourceUrl = tag.getAttribute("src").getValue();
					type = "a";
					emitTag(baseUrl, resourceUrl, type);
				} else if (tagName.compareTo("hr") == 0) {
					type = "hr";
					emitTag("", "", type);
				}
			} else if (tag.type == Token.END_TAG) {
				String tagName = tag.getName().toLowerCase();
				if (isBlockTag(tagName) && insideBlock == true) {
					insideBlock = false;
				}
			} else if (tag.type == Token.TEXT) {
				type = "p";
				if (insideBlock == true) {
					emitTag(tag.text, "", type);
				}
			}
			tag = parser.next();
		}
	}

	public void stop() {
		stopped = true;
	}
}
