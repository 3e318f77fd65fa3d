/*
 * Finds this machine's MAC address by choosing a parser from the operating system name, running
 * that parser's command through Toolkits.runCommand and handing the output to its parseMacAddress.
 * The name comes from GlobalConfigConstants.OS unless that is empty, in which case the JVM's
 * os.name property is used.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.io.IOException;
import java.text.ParseException;

/**
 * 功能描述:用来取得本机MAC地址的客户端
 * 
 */
public class MacAddressParser {
	/**
	 * 得到本机的MAC地址
	 * @return
	 * @throws IOException
	 * @throws ParseException 
	 */
	public String getMacAddress() throws IOException, ParseException {
		String os = getOsName();
		String macaddr = "";
		// Matching is by prefix, so a name such as "Windows 10" selects the Windows parser; a name
		// matching none of the five prefixes raises IOException instead of returning an empty
		// address.
		if (os.startsWith("Windows")) {
			WindowsParseMacAddress windowsParseMacAddress = new WindowsParseMacAddress();
			macaddr = windowsParseMacAddress.parseMacAddress(Toolkits.runCommand(windowsParseMacAddress.getCommand()));
		} else if (os.startsWith("Linux")) {
			LinuxParseMacAddress linuxParseMacAddress = new LinuxParseMacAddress();
			macaddr = linuxParseMacAddress.parseMacAddress(Toolkits.runCommand(linuxParseMacAddress.getCommand()));
		} else if (os.startsWith("SCO UNIX")) {
			SCOUnixParseMacAddress scoUnixParseMacAddress = new SCOUnixParseMacAddress();
			macaddr = scoUnixParseMacAddress.parseMacAddress(Toolkits.runCommand(scoUnixParseMacAddress.getCommand()));
		} else if (os.startsWith("SunOS")) {
			SolarisParseMacAddress solarisParseMacAddress = new SolarisParseMacAddress();
			macaddr = solarisParseMacAddress.parseMacAddress(Toolkits.runCommand(solarisParseMacAddress.getCommand()));
		}  else if (os.startsWith("HP-UNIX")){
			HPUnixParseMacAddress hpUnixParseMacAddress = new HPUnixParseMacAddress();
			macaddr = hpUnixParseMacAddress.parseMacAddress(Toolkits.runCommand(hpUnixParseMacAddress.getCommand()));
		} else {
			throw new IOException("Unknown operating system : " + os);
		}
		return macaddr;
	}

	public String getOsName() {
		/*优先使用配置文件中的操作系统，未配置时取系统属性*/
		String os = GlobalConfigConstants.OS;
		// Only the exact empty string falls back to the system property.
		if("".equals(os)){
			os = System.getProperty("os.name");
		}
		return os;
	}
}
