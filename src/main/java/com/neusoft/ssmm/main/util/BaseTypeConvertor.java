package com.neusoft.ssmm.main.util;

/**
 * Byte arrays as hex text for the logs.
 */
public class BaseTypeConvertor {

	public static String bytes2String(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02X ", b));
		}
		return text.toString().trim();
	}
}
