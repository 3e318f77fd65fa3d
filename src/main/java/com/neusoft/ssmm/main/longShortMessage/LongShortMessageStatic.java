/*
 * Holds process-wide static fields: a byte flag starting at 0 and two untyped HashMaps shared by
 * all callers.
 */
package com.neusoft.ssmm.main.longShortMessage;

import java.util.HashMap;
import java.util.Map;

public class LongShortMessageStatic {
	public static byte short_msg_flag = 0;
	public static Map submitRespMap = new HashMap();
	public static Map synsubmitRespMap = new HashMap();
}
