package Base;

import javax.microedition.lcdui.Font;

public class TextWrapper {

	Font font;
	int width;
	String text;
	int offset;

	public TextWrapper(Font font, String text, int width) {
		this.font = font;
		this.text = text;
		this.width = width;
	}

	/**
	 * Returns the end index of the next line, or -1 once the text is used up. Each call resumes at
	 * offset, so repeated calls walk the string line by line.
	 */
	public int nextLineEnd() {

		int pos = offset;
		int length = text.length();

		if (offset >= length)
			return -1;

		int line_start = offset;
		while (true) {
			if (pos < length && text.charAt(pos) > ' ')
				++pos;
			else {
				int line_width = font.stringWidth(text
						.substring(line_start, pos));
				// A first word wider than the line is cut inside itself, one character at a time,
				// until the prefix fits.
				if (offset == line_start && line_width > width) {
					// a single word won't fit on one line
					// so we wrap the string after the first chars
					while (font.stringWidth(text.substring(line_start, --pos)) > width)
						;
					offset = pos;
					// the cut ends inside the word, so no separator is skipped
					return offset;
				}
				if (line_width <= width)
					// this point will be reached whenever a whitespace is
					// encountered
					offset = pos;

				// Stops at a word that overflows, at the end of the text or at a newline; offset
				// still holds the last word end that fit.
				if (line_width > width || pos >= length || text.charAt(pos) == '\n') {
					break;
				}
				++pos;
			}
		}

		int end;
		if (offset >= length) {
			end = offset;
		} else {
			// skip the whitespace or newline that ended the line
			end = ++offset;
		}

		return end;
	}

}
