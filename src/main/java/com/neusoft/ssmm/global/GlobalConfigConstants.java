/*
 * Holds the gateway's shared settings: fixed protocol values (versions, UDHI, PID and DCS codes),
 * configuration key names, cache and queue names, and several OS, command, path and encryption
 * strings read from LoadConfigFile. The final primitive and literal String values are compile-time
 * constants that get copied into the code using them. The LoadConfigFile fields are filled when
 * the class is initialized. CACHE_ALL_NAMES gathers every cache name into one array.
 */
package com.neusoft.ssmm.global;

import com.neusoft.ssmm.main.util.LoadConfigFile;

/**
 * 定义短信网关全局配置常量
 * 
 * 
 */
public final class GlobalConfigConstants {

	public static final long SM_GATEWAY_NUMBER = 0L;

	public static final short VERSION20 = 0x20;
	public static final short VERSION30 = 0x30;
	/**
	 * Not final, so it can be reassigned at run time. It starts equal to VERSION30, and unlike the
	 * final values around it, it is read fresh on each access instead of being inlined.
	 */
	public static short VERSION = 0x30;

	public static final short NORMAL_UDHI_MSG = 0;
	public static final short SPECIAL_UDHI_MSG = 1;

	public static final short NORMAL_PID_MSG = 0;
	/**
	 * 64 is the same value as REPLACEPID (0x40).
	 */
	public static final short UNSEEN_PID_MSG = 64;
	public static final short RETURNCALL_PID_MSG = 95;

	public static final int SSMM_GLIDE_COUNT = 16; // 滑动窗口大小: 16

	public static final short FLASHDCS = 0x10;
	public static final short REPLACEPID = 0x40;
	public static final short VOICENOSAVE_DCS = 0xC0;// 从DCS来看，语音、传真、Email或其它类型的信息，PID采用64。
	/**
	 * In this group the high nibble goes C, D, E for the no-save, save and save-UCS2 variants, and
	 * the low nibble goes 0 to 3 for voice, fax, email and other, so 0xD1 is the saved fax form.
	 */
	public static final short VOICESAVE_DCS = 0xD0;
	public static final short VOICESAVEUCS2_DCS = 0xE0;
	public static final short FAXNOSAVE_DCS = 0xC1;
	public static final short FAXSAVE_DCS = 0xD1;
	public static final short FAXSAVEUCS2_DCS = 0xE1;
	public static final short EMAILNOSAVE_DCS = 0xC2;
	public static final short EMAILSAVE_DCS = 0xD2;
	public static final short EMAILSAVEUCS2_DCS = 0xE2;
	public static final short OTHERNOSAVE_DCS = 0xC3;
	public static final short OTHERSAVE_DCS = 0xD3;
	public static final short OTHERSAVEUCS2_DCS = 0xE3;
	public static final short FLASHCHINESE_DCS = 0x30;
	public static final int LONG_LONG_SUBMIT = 0;
	public static final int LONG_WAPPUSH_SUMIT = 1;
	public static final int LONG_ENHANCED_SUMIT = 2;

	/**
	 * Each LoadConfigFile field calls getInstance during class initialization. The first use of
	 * any member here that is not a compile-time constant therefore triggers the config load, and
	 * if that throws, the class fails to initialize.
	 */
	public static String OS = LoadConfigFile.getInstance().getSsmmOs(); // 操作系统(Windows2000 UNIX WINDOWS)

	/**
	 * All five command fields take the same getSsmmCommand value and both path fields take the
	 * same getSsmmPath value, so every OS variant shares one configured command and one path.
	 */
	public static String WIN_COMMAND = LoadConfigFile.getInstance().getSsmmCommand();

	public static String LINUX_PATH = LoadConfigFile.getInstance().getSsmmPath();
	public static String LINUX_COMMAND = LoadConfigFile.getInstance().getSsmmCommand();

	public static String SOLARIS_COMMAND = LoadConfigFile.getInstance().getSsmmCommand();

	public static String HP_UNIX_PATH = LoadConfigFile.getInstance().getSsmmPath();
	public static String HP_UNIX_COMMAND = LoadConfigFile.getInstance().getSsmmCommand();

	public static String SCO_UNIX_COMMAND = LoadConfigFile.getInstance().getSsmmCommand();

	public static String ENCRYPTION = LoadConfigFile.getInstance().getSsmmEncryption();

	// 系统转配文件路径
	public static final String SPRING_CONFIG_PATH = "classpath:main.xml";

	/**
	 * These are property key names; the strings themselves carry no address, port, size or count.
	 */
	public static final String SSMM_SERVER_IP_NAME = "ismg.ip";
	public static final String SSMM_CMPP2_PORT_NAME = "ismg.cmpp2.port";
	public static final String SSMM_CMPP3_PORT_NAME = "ismg.cmpp3.port";
	public static final String ISMG_WINDOWS_SIZE_NAME = "ismg.windows.size";
	public static final String ISMG_CONNECT_COUNT_NAME = "ismg.connect.count";
	public static final String SSMM_MAXMSG_COUNT_NAME="ssmm.maxMsgCount";

	// 消息缓冲队列 Key
	/**
	 * 消息队列key定义
	 */
	public static final String CACHE_SUBMIT_Q = "submit_q"; // 提交消息队列，由SSMM接收平台提交消息放入
	public static final String CACHE_LONG_SUBMIT_Q = "long_submit_q"; // 长短信提交的消息队列，长短信转发线程放入,CMPP_SUBMIT转发进程取出
	public static final String CACHE_LONG_SUBMITRESP_Q = "long_submitResp_q";// 长短信SUBMIT_RESP队列，CMPP_SUBMIT_RESP转发进程放入，供SSMM平台线程取出
	public static final String CACHE_LONG_DELIVER_Q = "long_deliver_q";// 长信息DELIVER队列，供SSMM平台线程取出
	public static final String CACHE_LONG_REPORT_Q = "long_report_q";

	public static final String CACHE_REPEAT_SUBMIT_Q = "repeatSubmit_q";// 重发的消息

	public static final String CACHE_DELIVER_Q = "deliver_q"; // 上发队列，CMPP_DELIVER转发线程放入,SSMM平台线程取出
	public static final String CACHE_RESPONSION_Q = "responsion_q"; // 接口连接应答消息，CMPP_CONNECT转发线程放入CMPP_CONNECT线程检测后取出
	public static final String CACHE_STATUS_REPORT_Q = "status_report_q"; // 短信状态报告队列，CMPP_REPORT转发线程放入,SSMM平台线程取出
	public static final String CACHE_SUBMIT_RSP_Q = "submit_rsp_q"; // 短信提交应答报文队列，CMPP_SUBMIT_RESP转发线程放入,SSMM平台线程取出
	public static final String CACHE_GLIDE_WINDOW_Q = "GlideWindow_q"; // 滑动窗口队列，模拟滑动窗口设置，由CMPP_SUBMIT转发线程放入，CMPP_SUBMIT_RESP转发线程取出

	public static final String CACHE_SEQUENCE_ID = "Sequence_Id";
	public static final String CACHE_SUBMIT_RESP_MSG_ID = "submit_resp_msg_id";
	public static final String CACHE_DELIVER_MSGCONTENTHEADER = "deliver_msgContentHeader";
	public static final String CACHE_SEQUENCE_ID_GENERATOR = "sequenceidGenerator";

	/**
	 * Lists all fifteen cache names declared above; a new name added to the class must also be
	 * added here, or anything iterating this array will miss it.
	 */
	public static final String[] CACHE_ALL_NAMES = { CACHE_SUBMIT_Q, CACHE_LONG_SUBMIT_Q, CACHE_LONG_SUBMITRESP_Q,
			CACHE_LONG_DELIVER_Q, CACHE_LONG_REPORT_Q, CACHE_REPEAT_SUBMIT_Q, CACHE_DELIVER_Q, CACHE_RESPONSION_Q,
			CACHE_STATUS_REPORT_Q, CACHE_SUBMIT_RSP_Q, CACHE_GLIDE_WINDOW_Q, CACHE_SEQUENCE_ID, CACHE_SUBMIT_RESP_MSG_ID,
			CACHE_DELIVER_MSGCONTENTHEADER, CACHE_SEQUENCE_ID_GENERATOR };
}
