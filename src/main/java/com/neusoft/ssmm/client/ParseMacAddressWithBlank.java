/*
 * Splits command output into lines. On each line of at least 17 characters it tests the first 17
 * characters, then the 17 characters after each space, with the subclass's isMacAddress, and
 * returns the first match.
 */
package com.neusoft.ssmm.client;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * 功能描述: 逐行分析命令输出，以空格分隔查找MAC地址
 */
public abstract class ParseMacAddressWithBlank implements IMacAddressParser{
	
	public String parseMacAddress(String line) throws ParseException {
		String macAddress = "";
		StringTokenizer tokenizer = new StringTokenizer(line, "\n");
		// 遍历每行信息
		while (tokenizer.hasMoreTokens()) {
			String macAddressCandidate = tokenizer.nextToken().trim();
			if(macAddressCandidate.length() < 17){
				continue;
			}else{
				macAddress = macAddressCandidate.substring(0, 17);
				if(isMacAddress(macAddress)){
					macAddress = macAddress.trim();
					return macAddress;
				}
				int macAddrPosition = 0;
				/*会有多个空格分割。简单起见,只要不小于17就截取前17位 */
				while((macAddrPosition=macAddressCandidate.indexOf(" ")) >= 0){
					// Each pass drops the text up to the first space, so on "eth0
					// 00-1C-C4-1B-42-A0 x" the second window tested starts at the address.
					macAddressCandidate = macAddressCandidate.substring(macAddrPosition + 1).trim();
					//剩余长度不足17位时结束
					if(macAddressCandidate.length() < 17){
						break; 
					}
					macAddress = macAddressCandidate.substring(0, 17) ;
					if(isMacAddress(macAddress)){
						macAddress = macAddress.trim();
						return macAddress;
					}
				}
			}
		}
		// Reached when nothing matched: no line held an address.
		throw new ParseException("Cannot read MAC address from [" + line + "]", 0);
	}
}
