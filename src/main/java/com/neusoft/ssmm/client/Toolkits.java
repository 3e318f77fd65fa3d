/*
 * Static helpers for a timestamp taken from DateUtil, Base64 text of a byte array, and the
 * standard output of a command.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.main.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * 工具方法：时间戳、BASE64 编码、执行系统命令
 */
public class Toolkits {

	/**
	 * 当前时间 MMDDHHMMSS
	 */
	public static long getCurrentTimestamp() {
		return DateUtil.get_currentTime();
	}

	public static String getBASE64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Runs the command and returns what it wrote to standard output.
	 */
	public static String runCommand(String command) throws IOException {
		// exec splits the string on whitespace and runs it without a shell, so pipes and quotes
		// are not interpreted.
		Process process = Runtime.getRuntime().exec(command);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded with the platform default charset.
		return output.toString();
	}
}
