/*
 * Supplies the HP-UNIX command for reading the MAC address: the configured path and command
 * followed by this host's IP address, with output parsing inherited from
 * ParseMacAddressWithSymbol.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 功能描述: HP-UNIX系统获取MAC地址的实现类，
 * 分析获取地址通过执行HP系统获取地址的命令
 */
public class HPUnixParseMacAddress extends ParseMacAddressWithSymbol{

	public String getCommand() throws UnknownHostException {
		//以本机IP地址作为命令参数
		String ip = InetAddress.getLocalHost().getHostAddress();
		String command = GlobalConfigConstants.HP_UNIX_PATH + GlobalConfigConstants.HP_UNIX_COMMAND 
				+ " " + ip;
		return command;
	}
	
}
