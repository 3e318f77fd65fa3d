/*
 * Extracts a colon-separated MAC address that command output carries after the word "at".
 * isMacAddress needs the whole candidate to be six groups of one or two hex digits joined by
 * colons. parseMacAddress tries the full remainder, then its first space-delimited token, and
 * otherwise throws ParseException naming the local IP.
 */
package com.neusoft.ssmm.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述:根据Linux、Solaris以及HP-UNIX
 * 三种系统执行MAC命令输出之后的后半部分能得到MAC地址 节点，然后截取MAC地址
 * 
 */
public abstract class ParseMacAddressWithSymbol implements IMacAddressParser {

	/**
	 * 传进命令输出，截取"at"之后的部分，返回MAC地址
	 */
	public String parseMacAddress(String line) throws ParseException {
		// indexOf finds the first "at" anywhere, even inside another word; with no "at" it returns
		// -1, so begin is 1 and only the first character is skipped.
		int begin = line.indexOf("at") + 2;
		String macAddressCandidate = line.substring(begin).trim();
		if (isMacAddress(macAddressCandidate)) {
			return macAddressCandidate;
		}
		// If the rest is not exactly an address, only its first space-delimited token is tried
		// (the whole rest when it has no space).
		int end = macAddressCandidate.indexOf(" ");
		if (end < 0) end = macAddressCandidate.length();
		macAddressCandidate = macAddressCandidate.substring(0, end).trim();
		if (isMacAddress(macAddressCandidate)) {
			return macAddressCandidate;
		}
		String localHost = null;
		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ex) {
			throw new ParseException(ex.getMessage(), 0);
		}
		ParseException ex = new ParseException(
				"Cannot read MAC address for " + localHost + " from [" + line
						+ "]", 0);
		throw ex;
	}

	public boolean isMacAddress(String macAddressCandidate) {
		Pattern macPattern = Pattern
				.compile("[0-9a-fA-F]{1,2}:[0-9a-fA-F]{1,2}:[0-9a-fA-F]{1,2}:[0-9a-fA-F]{1,2}:[0-9a-fA-F]{1,2}:[0-9a-fA-F]{1,2}");
		Matcher m = macPattern.matcher(macAddressCandidate);
		return m.matches();
	}

}
