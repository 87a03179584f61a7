package markup;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits markup into start tags, end tags and text. <?...?> and <!...> are skipped, and
 * entities are decoded in text and attribute values.
 */
public class Tokenizer {
	private static final String[] ENTITIES = { "&lt;", "&gt;", "&amp;", "&quot;", "&apos;" };
	private static final String CHARACTERS = "<>&\"'";

	private Reader reader;
	private char[] buffer;
	private int length;
	private int position;
	/**
	 * -2 means nothing is pushed back. -1 can't mean that, since it is the end-of-input value and
	 * may itself be pushed back.
	 */
	private int pushedBack = -2;

	public Tokenizer(Reader reader, int bufferSize) {
		this.reader = reader;
		buffer = new char[bufferSize];
	}

	/**
	 * Returns the next token; at the end of the input, a token of type END.
	 */
	public Token next() throws IOException {
		int c = read();
		// Loops because a declaration may be followed at once by another '<'. A declaration ends
		// at its first '>', quotes or not.
		while (c == '<') {
			c = read();
			if (c != '?' && c != '!') {
				return readTag(c);
			}
			while (c != '>' && c != -1) {
				c = read();
			}
			c = read();
		}
		if (c == -1) {
			return new Token(Token.END, null, null);
		}
		StringBuffer text = new StringBuffer();
		// Never empty, since c here is neither '<' nor -1. Whitespace between tags therefore comes
		// as a TEXT token of its own.
		while (c != '<' && c != -1) {
			text.append((char) c);
			c = read();
		}
		// Hands back the '<' or -1 so that the next call starts from it.
		pushedBack = c;
		return new Token(Token.TEXT, null, decode(text.toString()));
	}

	/**
	 * Reads a tag after its '<'. A '/' before the name makes an end tag; one before the '>'
	 * is ignored, so <img ... /> is a start tag.
	 */
	private Token readTag(int c) throws IOException {
		int type = Token.START_TAG;
		if (c == '/') {
			type = Token.END_TAG;
			c = read();
		}
		StringBuffer name = new StringBuffer();
		while (c > ' ' && c != '>' && c != '/') {
			name.append((char) c);
			c = read();
		}
		Token token = new Token(type, name.toString(), null);
		while (c != '>' && c != -1) {
			// Skips whitespace and stray '/' between attributes, so <br/> is a start tag.
			if (c <= ' ' || c == '/') {
				c = read();
				continue;
			}
			StringBuffer attribute = new StringBuffer();
			// An attribute with no '=' gets an empty value.
			while (c > ' ' && c != '=' && c != '>' && c != '/') {
				attribute.append((char) c);
				c = read();
			}
			StringBuffer value = new StringBuffer();
			if (c == '=') {
				c = read();
				int quote = c;
				boolean quoted = quote == '"' || quote == '\'';
				if (quoted) {
					c = read();
				}
				// A quoted value runs to its closing quote, spaces and '>' included, or to the end
				// of input.
				while (c != -1 && (quoted ? c != quote : c > ' ' && c != '>')) {
					value.append((char) c);
					c = read();
				}
				if (quoted && c == quote) {
					c = read();
				}
			}
			token.addAttribute(attribute.toString(), decode(value.toString()));
		}
		return token;
	}

	private int read() throws IOException {
		if (pushedBack != -2) {
			int c = pushedBack;
			pushedBack = -2;
			return c;
		}
		if (position == length) {
			length = reader.read(buffer, 0, buffer.length);
			position = 0;
			// Resetting length to 0 keeps position == length, so the next call asks the reader
			// again.
			if (length <= 0) {
				length = 0;
				return -1;
			}
		}
		return buffer[position++];
	}

	private static String decode(String s) {
		StringBuffer out = new StringBuffer();
		int i = 0;
		// Decodes in one pass: "&amp;lt;" gives "&lt;", not "<". An '&' that starts none of the
		// ENTITIES is kept.
		next: while (i < s.length()) {
			if (s.charAt(i) == '&') {
				for (int e = 0; e < ENTITIES.length; ++e) {
					if (s.startsWith(ENTITIES[e], i)) {
						out.append(CHARACTERS.charAt(e));
						i += ENTITIES[e].length();
						continue next;
					}
				}
			}
			out.append(s.charAt(i++));
		}
		return out.toString();
	}
}
