package Base;

public class Base64Decoder {
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static byte[] DECODE_TABLE;
	private static byte[] ENCODE_TABLE = new byte[64];

	static {
		for (int i = 0; i < 64; ++i) {
			ENCODE_TABLE[i] = (byte) ALPHABET.charAt(i);
		}
		DECODE_TABLE = new byte[128];
		for (int i = 0; i < 128; ++i) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 0; i < 64; ++i) {
			DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
		}
	}

	/**
	 * The result can never be longer than the input, because each input byte yields at most one
	 * character. That is why a buffer of array.length is enough.
	 */
	public static String decode(byte[] array) {

		char[] buffer = new char[array.length];

		return new String(buffer, 0, decodeInto(array, 0, array.length, buffer, 0));
	}

	/**
	 * Decodes the given slice of the byte array, writing the decoded characters
	 * into the provided buffer (whose length must be sufficient). Returns the
	 * number of characters written. Characters outside a '+'-introduced
	 * base64 run are copied unchanged.
	 * 
	 * @param array
	 *            the byte array containing the data to decode
	 * @param offset
	 *            the array offset
	 * @param length
	 *            the data block length
	 * @param buffer
	 *            the decoding buffer (it must be at least length elements
	 *            long)
	 * @param bufferOffset
	 *            the buffer offset
	 * @return the number of characters written
	 */
	private static int decodeInto(byte[] array, int offset, int length,
			char[] buffer, int bufferOffset) {
		int bitBuffer = 0;
		int flushBits = -1;
		int b64, c, sextet;
		boolean last2plus = false; // set to true if last two chars were +-

		int end = offset + length;
		int bufferStart = bufferOffset;

		try {
			while (offset < end) {
				c = array[offset++];
				b64 = -1;

				if (flushBits >= 0) {
					// Bytes are signed in Java, so c is never 128 or more and this branch never
					// runs. Negative bytes instead hit DECODE_TABLE with a negative index, and the
					// catch then ends decoding early.
					if (c >= 128) {
						// we've run into the next unicode character
						// so flush the remaining bits
						b64 = c;
						// conveniently, the bit buffer is 32 bits
						// so there's "room" for unicode
						flushBits = -1;
					} else if ((sextet = DECODE_TABLE[c]) >= 0) {
						last2plus = false;
						bitBuffer = (bitBuffer << 6) | sextet;
						flushBits += 6;
						// Every 16 bits collected form one char. For example, 3 sextets give 18
						// bits: one char is emitted and 2 bits are left over.
						if (flushBits >= 16) {
							b64 = (bitBuffer >> (flushBits - 16)) & 0x0000FFFF;
							// 0xFFFF because we may have run into unicode
							// before flushing
							flushBits -= 16;
						}
					} else {
						// we've run into an illegal character
						// (note that + is actually legal, but only in the
						// "+-" special case which is checked
						// for later)
						if (c == '-') {
							if (last2plus) {
								// we've found the special case "+-"
								// which should be interpreted as +
								b64 = '+';
								// we'll cheat a bit and not reset last2plus
								// since it's not needed.
							}
						} else {
							b64 = c;
						}
						// Any leftover bits (fewer than 16) are dropped when a run ends.
						flushBits = -1;
					}
				} else if (c == '+') {
					flushBits = 0;
					last2plus = true;
				} else {
					b64 = c;
				}
				if (b64 >= 0) {
					buffer[bufferOffset++] = (char) b64;
				}
			}
		} catch (Exception t) {
		}
		return bufferOffset - bufferStart;
	}
}
