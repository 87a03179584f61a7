/*
 * Checks the rules beneath the screens directly: how markup is split into tokens, how a broadcast
 * stream becomes entries, how settings are decoded and how text is wrapped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import Base.Base64Decoder;
import Base.TextWrapper;
import markup.Token;
import markup.Tokenizer;
import parser.PageLoader;
import parser.ParseListener;

/**
 * The rules beneath the jobs: tokens, broadcast streams, settings decoding and wrapping.
 */
public class RulesTest {

	@Test
	public void tokenizerReadsTagsAttributesAndEntitiesAndSkipsDeclarations() throws Exception {
		// A 4-char buffer forces refills in the middle of tags and entities; the <?xml?> and
		// <!DOCTYPE> declarations yield no tokens, so the first token is the p start tag.
		Tokenizer tokenizer = new Tokenizer(new StringReader("<?xml version=\"1.0\"?><!DOCTYPE p>"
				+ "<p class='a'>Fish &amp;amp; chips &lt;b&gt;</p><img src=\"R.aspx?f=1&amp;g=2\"/>"), 4);
		Token token = tokenizer.next();
		assertEquals(Token.START_TAG, token.type);
		assertEquals("p", token.getName());
		assertEquals("a", token.getAttribute("class").getValue());
		assertNull(token.getAttribute("id"));
		token = tokenizer.next();
		assertEquals(Token.TEXT, token.type);
		// Decoding takes a single pass, so "&amp;amp;" becomes "&amp;" and not "&".
		assertEquals("Fish &amp; chips <b>", token.text);
		token = tokenizer.next();
		assertEquals(Token.END_TAG, token.type);
		assertEquals("p", token.getName());
		token = tokenizer.next();
		assertEquals(Token.START_TAG, token.type);
		assertEquals("img", token.getName());
		// Entities are decoded in attribute values too, and the trailing '/' still leaves img a
		// start tag.
		assertEquals("R.aspx?f=1&g=2", token.getAttribute("src").getValue());
		assertEquals(Token.END, tokenizer.next().type);
		// Once the input is exhausted, each further call returns END again.
		assertEquals(Token.END, tokenizer.next().type);
	}

	@Test
	public void pageLoaderReportsEntriesInOrderUntilStopped() throws Exception {
		final StringBuffer calls = new StringBuffer();
		final PageLoader loader = new PageLoader();
		loader.setListener(new ParseListener() {
			public void onLoadStart() {
				calls.append("start;");
			}

			public void onLoadEntry(String level, String message, String content) {
				calls.append(level + "/" + message + "/" + content + ";");
				// stop() inside entry B is checked before the next token, so C is never reported
				// but onLoadEnd still runs. Newlines between entries are dropped because no page
				// is open then.
				if (level.equals("B")) {
					loader.stop();
				}
			}

			public void onLoadEnd() {
				calls.append("end;");
			}
		});
		loader.read(new ByteArrayInputStream(("<broadcast>\n<entry level=\"A\" message=\"m\">&lt;p&gt;x&lt;/p&gt;</entry>\n"
				+ "<entry level=\"B\" message=\"n\"></entry>\n<entry level=\"C\" message=\"o\">z</entry>\n</broadcast>")
				.getBytes("UTF-8")), 16);
		assertEquals("start;A/m/<p>x</p>;B/n/;end;", calls.toString());
	}

	@Test
	public void base64DecoderDecodesRunsAndPlus() {
		// "+AMU-" holds a base64 run, "+-" stands for a plus sign, and a run may also end at a
		// character such as '.' without '-'.
		assertEquals("\u00c5sa", Base64Decoder.decode("+AMU-sa".getBytes()));
		assertEquals("1 + 1", Base64Decoder.decode("1 +- 1".getBytes()));
		assertEquals("\u00c5.", Base64Decoder.decode("+AMU.".getBytes()));
	}

	@Test
	public void textWrapperCutsAWordWiderThanTheLineAndEndsALineAtANewline() throws Exception {
		// Font needs a running emulator; start() returns at once if ClientTest has already started
		// it.
		ClientTest.start();
		Font font = Font.getDefaultFont();
		String word = "abcdefghijklmnop";
		// The line is five characters wide, so the 16-letter word has to be cut; each piece must
		// fit, and the pieces must join back into the word.
		TextWrapper wrapper = new TextWrapper(font, word, font.stringWidth("abcde"));
		int start = 0;
		int end;
		StringBuffer joined = new StringBuffer();
		while ((end = wrapper.nextLineEnd()) != -1) {
			String line = word.substring(start, end);
			assertTrue(line, font.stringWidth(line) <= font.stringWidth("abcde"));
			joined.append(line);
			start = end;
		}
		assertEquals(word, joined.toString());

		wrapper = new TextWrapper(font, "ab\ncd", 1000);
		// The newline at index 2 ends the first line at 3, the text ends at 5, and then -1
		// follows.
		assertEquals(3, wrapper.nextLineEnd());
		assertEquals(5, wrapper.nextLineEnd());
		assertEquals(-1, wrapper.nextLineEnd());
	}
}
