package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 功能描述: Linux系统获取MAC地址的实现类
 */
public class LinuxParseMacAddress extends ParseMacAddressWithSymbol {

	/**
	 * The configured Linux path and command, with the local host's IP address after a space.
	 */
	public String getCommand() throws UnknownHostException {
		String ip = InetAddress.getLocalHost().getHostAddress();
		return GlobalConfigConstants.LINUX_PATH + GlobalConfigConstants.LINUX_COMMAND + " " + ip;
	}
}
