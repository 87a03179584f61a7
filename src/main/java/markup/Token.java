package markup;

import java.util.Hashtable;

/**
 * One piece of markup as Tokenizer.next returns it.
 */
public class Token {
	/**
	 * The types are distinct bit values, though each token holds one.
	 */
	public static final int END = 8;
	public static final int END_TAG = 16;
	public static final int START_TAG = 64;
	public static final int TEXT = 128;

	public int type;

	/**
	 * The decoded text of a TEXT token.
	 */
	public String text;

	private String name;

	/**
	 * Keyed by name; a name repeated in one tag keeps its last value.
	 */
	private Hashtable attributes = new Hashtable();

	Token(int type, String name, String text) {
		this.type = type;
		this.name = name;
		this.text = text;
	}

	void addAttribute(String name, String value) {
		attributes.put(name, new Attribute(value));
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null when the tag has no attribute of that name.
	 */
	public Attribute getAttribute(String name) {
		return (Attribute) attributes.get(name);
	}
}
