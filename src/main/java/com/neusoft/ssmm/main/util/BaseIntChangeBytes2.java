/*
 * Converts a port number from 0 to 65535 into two bytes, high byte first, by way of a four-digit
 * hex string.
 */
package com.neusoft.ssmm.main.util;

import com.neusoft.ssmm.message.exception.OutOfBoundsException;

public class BaseIntChangeBytes2 {

	/**
	 * 将端口转换成两个字节（高位在前）
	 * 
	 * @param port 端口号，范围 0~65535
	 * @return 两个字节的数组
	 * @throws OutOfBoundsException 端口越界时抛出
	 */
	public static byte[] deal(int port) throws OutOfBoundsException {

		if (port < 0 || port > 65535) {

			throw new OutOfBoundsException("端口范围越界 " + port);
		}

		// Example: 8080 gives hex 1f90, which is already four digits. 80 gives 50, which is padded
		// to 0050, so the bytes are 0x00 and 0x50.
		String port_16 = Integer.toHexString(port);
		while (port_16.length() < 4)
			port_16 = "0" + port_16;

		String port01 = port_16.substring(0, 2);
		String port02 = port_16.substring(2, 4);
		byte[] ports = new byte[2];
		// Values above 127 wrap when cast: 0x90 (144) becomes byte -112, and reading it back needs
		// & 0xFF to get 144.
		ports[0] = (byte) Integer.parseInt(port01, 16);
		ports[1] = (byte) Integer.parseInt(port02, 16);
		return ports;

	}

	public static void main(String[] args) {
		
	}
}
