package LanvaVan;

import java.io.ByteArrayOutputStream;

/**
 * Base32 of RFC 4648 (alphabet A-Z 2-7). encode pads with '='; decodeModified reads the lower-case
 * form without padding that the data transfer codes are typed in.
 */
public class Base32 {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/**
	 * ASCII bytes of the upper-case text, padded with '=' to a multiple of 8 characters.
	 */
	public byte[] encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : data) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				sb.append(ALPHABET.charAt((buffer >> (bits - 5)) & 0x1f));
				bits -= 5;
			}
		}
		if (bits > 0) {
			sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
		}
		while (sb.length() % 8 != 0) {
			sb.append('=');
		}
		return sb.toString().getBytes();
	}

	/**
	 * Decodes lower-case text without padding; bits left over at the end are dropped.
	 */
	public byte[] decodeModified(String str) {
		String lower = ALPHABET.toLowerCase();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < str.length(); i++) {
			int value = lower.indexOf(str.charAt(i));
			if (value < 0) {
				throw new IllegalArgumentException("not base32: " + str.charAt(i));
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				out.write((buffer >> (bits - 8)) & 0xff);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}
}
