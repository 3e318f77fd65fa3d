/*
 * Checks a license by deriving a code from a MAC address string and comparing it with the license
 * held by LoadConfigFile. encrypt combines pairs of characters from both ends of the string into
 * six integers, joins their decimal forms and passes the bytes to Toolkits.getBASE64. license then
 * counts the positions where the two codes differ.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.main.util.LoadConfigFile;

import java.io.IOException;
import java.text.ParseException;

/**
 * 功能描述:许可证验证，验证本机MAC地址与已作加密处理的MAC地址比较 关键算法： a000 * 8 ,a001 * 7 ,a010 / 5,a011 +33
 * a100 * 4,a101 -20
 * 
 */
public class EncryptionValidation {

	public boolean license(String macaddr) throws IOException, ParseException {
		
		String encryption = encrypt(macaddr);
		int num = 0;
		System.out.println("encryption = " + encryption);
		char[] aw = encryption.toCharArray();
		char[] bw = LoadConfigFile.getInstance().getLicense().toCharArray();

		// The loop runs over the computed code's length, so a stored license shorter than it
		// throws ArrayIndexOutOfBoundsException; up to two mismatched characters still pass.
		for (int i = 0; i < encryption.length(); i++) {
			if(aw[i] != bw[i]){
				num++;
			}
		}

		if (num <= 2) {
			return true;
		} 
		return false;

	}

	/**
	 * 加密方法
	 */
	private String encrypt(String macaddr) {
		char[] macaddrChar = macaddr.toCharArray();
		int[] macNumber = new int[6];

		// The input needs at least 8 characters. For "00-1C-C4-1B-42-A0" the six values are 768,
		// 791, 19, 152, 532 and 81, giving "7687911915253281" before encoding.
		macNumber[0] = (macaddrChar[0] + macaddrChar[macaddrChar.length - 1]) * 8;
		macNumber[1] = (macaddrChar[1] + macaddrChar[macaddrChar.length - 2]) * 7;
		macNumber[2] = (macaddrChar[3] + macaddrChar[macaddrChar.length - 4]) / 5;
		macNumber[3] = macaddrChar[4] + macaddrChar[macaddrChar.length - 5] + 33;
		macNumber[4] = (macaddrChar[6] + macaddrChar[macaddrChar.length - 7]) * 4;
		macNumber[5] = macaddrChar[7] + macaddrChar[macaddrChar.length - 8] - 20;

		StringBuffer buffer = new StringBuffer();
		
			buffer.append(macNumber[0])
				.append(macNumber[1])
				.append(macNumber[2])
				.append(macNumber[3])
				.append(macNumber[4])
				.append(macNumber[5]);
			System.out.println(buffer.toString());
		return Toolkits.getBASE64(buffer.toString().getBytes());
	}
	

	public static void main(String[] args) {
		String a = new EncryptionValidation().encrypt("00-1C-C4-1B-42-A0");
		System.out.println("--------a----------" + a);
		try {
			Runtime.getRuntime().exec("ipconfig / all");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
