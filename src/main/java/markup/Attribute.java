package markup;

/**
 * An attribute of a start tag, with its entities decoded.
 */
public class Attribute {
	private String value;

	/**
	 * Package-private: attributes are made within markup, by Token.addAttribute.
	 */
	Attribute(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
