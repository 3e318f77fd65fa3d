/*
 * Supplies the Solaris command for reading the MAC address: the configured SOLARIS_COMMAND
 * followed by this host's IP, with parsing of the text after "at" inherited.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 功能描述:SOLARIS系统获取MAC地址的实现类
 * 
 */
public class SolarisParseMacAddress extends ParseMacAddressWithSymbol {

	public String getCommand() throws UnknownHostException {
		/*
		 * 以本机IP地址作为命令参数
		 */
		String ip = InetAddress.getLocalHost().getHostAddress();
		String command = GlobalConfigConstants.SOLARIS_COMMAND + " " + ip;
		return command;
	}

}
