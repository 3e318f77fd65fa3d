package com.neusoft.ssmm.client;

import java.net.UnknownHostException;
import java.text.ParseException;

/**
 * 功能描述: 此接口用于根据不同的操作系统获取相应命令、分析输出结果，取出MAC地址
 *  
 */
public interface IMacAddressParser {
	
	/**
	 * 不同的操作系统使用相应的命令取得MAC地址，分析输出拿到MAC地址
	 * @param line
	 * @return
	 * @throws ParseException
	 */
	public String parseMacAddress(String line) throws ParseException;
	
	/**
	 * 判断是否是取到的MAC地址的工具方法
	 * @param macAddressCandidate
	 * @return
	 */
	public boolean isMacAddress(String macAddressCandidate);
	
	/**
	 * 根据不同的操作系统获得取得MAC地址的命令
	 * @return
	 * @throws UnknownHostException
	 */
	public String getCommand() throws UnknownHostException;
}
