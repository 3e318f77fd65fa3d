package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.util.regex.Pattern;

/**
 * 功能描述: SCO UNIX系统获取MAC地址的实现类
 */
public class SCOUnixParseMacAddress extends ParseMacAddressWithBlank {

	public String getCommand() {
		return GlobalConfigConstants.SCO_UNIX_COMMAND;
	}

	/**
	 * Six pairs of hex digits joined by ':'.
	 */
	public boolean isMacAddress(String macAddressCandidate) {
		return Pattern.matches("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}", macAddressCandidate);
	}
}
