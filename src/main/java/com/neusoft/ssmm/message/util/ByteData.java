package com.neusoft.ssmm.message.util;

/**
 * Conversions between unsigned values and Java's signed bytes.
 */
public class ByteData {

	public static byte encodeUnsigned(short positive) {
		return (byte) positive;
	}

	public static short decodeUnsigned(byte signed) {
		return (short) (signed & 0xFF);
	}

	/**
	 * Unsigned big-endian value of the first n bytes.
	 */
	public static long decodeUnsigned(byte[] bytes, int n) {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
}
