/*
 * Converts between bytes and Base58 text by reading the bytes as one unsigned big integer. encode
 * takes base-58 digits off with repeated division, and decode builds the integer back with
 * multiply-and-add. Leading zero bytes add nothing to that integer, so both directions count them
 * separately as the alphabet's first character.
 */
package LanvaVan;

import java.math.BigInteger;

/**
 * Base58 with the Bitcoin alphabet; each leading zero byte is written as '1'.
 */
public class Base58 {
	private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
	private static final BigInteger BASE = BigInteger.valueOf(58);

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		// Signum 1 reads the bytes as a magnitude, so a first byte such as 0x80 cannot make the
		// value negative.
		BigInteger value = new BigInteger(1, data);
		while (value.signum() > 0) {
			BigInteger[] divmod = value.divideAndRemainder(BASE);
			sb.append(ALPHABET.charAt(divmod[1].intValue()));
			value = divmod[0];
		}
		// Zero bytes are appended after the digits because the reverse below puts them in front:
		// {0, 0, 1} gives digit "2", then "11", and reverses to "112".
		for (int i = 0; i < data.length && data[i] == 0; i++) {
			sb.append(ALPHABET.charAt(0));
		}
		return sb.reverse().toString();
	}

	public byte[] decode(String str) {
		BigInteger value = BigInteger.ZERO;
		int zeros = 0;
		for (int i = 0; i < str.length(); i++) {
			int digit = ALPHABET.indexOf(str.charAt(i));
			if (digit < 0) {
				throw new IllegalArgumentException("not base58: " + str.charAt(i));
			}
			if (value.signum() == 0 && digit == 0) {
				zeros++;
			}
			value = value.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		byte[] bytes = value.toByteArray();
		// toByteArray may add a sign byte in front.
		int start = (bytes.length > 1 && bytes[0] == 0) ? 1 : 0;
		// Zero still yields one byte from toByteArray, and skipping it leaves only the counted
		// zeros, so "11" decodes to two zero bytes.
		if (value.signum() == 0) {
			start = bytes.length;
		}
		byte[] result = new byte[zeros + bytes.length - start];
		System.arraycopy(bytes, start, result, zeros, bytes.length - start);
		return result;
	}
}
