/*
 * Defines the integer result codes used by the SMS gateway code, plus a static table that maps
 * each code to its Chinese description. The codes run 0–35 and then 150–163, leaving 36–149
 * unassigned. The static block fills the table once when the class loads, so a lookup such as
 * ERRORCODE_MAPPING.get(5) returns the text for SSMM_TIMEOUT_ERROR.
 */
package com.neusoft.ssmm.global;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 定义短信网关常量定义,包括短信网关的错误码，状态常量
 * 
 * 
 */
public final class ErrorCodeConstants {

	/**
	 * Zero is the only plain success code, but 157, 161 and 163 in the upper range also report
	 * successful outcomes, so a test for success cannot rely on the value being zero alone.
	 */
	public static final int SSMM_SUCCESS = 0; // 建立成功
	public static final int SSMM_ERROR = 1; // 建立失败
	public static final int SSMM_STRUCT_ERROR = 2; // 消息结构错
	public static final int SSMM_RESP_COMMAND_ERROR = 3; // 应答包命令错误
	public static final int SSMM_MEMORY_ERROR = 4; // 分配内存错误
	public static final int SSMM_TIMEOUT_ERROR = 5; // 超时连接
	public static final int SSMM_BUFFER_ERROR = 6; // 缓冲区不够大
	public static final int SSMM_ILLIGAL_ADDRESS_ERROR = 7; // 非法源地址
	public static final int SSMM_ATTESTATION_ERROR = 8; // 认证错误
	public static final int SSMM_VERSION_ERROR = 9; // 版本太高
	public static final int SSMM_INIT_ERROR = 10; // 接口没有初始化
	public static final int SSMM_LOGIN_ERROR = 11; // 没有登录
	public static final int SSMM_COMMAND_ERROR = 12; // 命令字错
	public static final int SSMM_SEQ_REPEAT_ERROR = 13; // 消息序号重复
	public static final int SSMM_LENGTH_ERROR = 14; // 消息长度错
	public static final int SSMM_FUND_CODE_ERROR = 15; // 资费代码错
	public static final int SSMM_MAX_LENGTH_ERROR = 16; // 超过最大信息长
	public static final int SSMM_OPERRATION_CODE_ERROR = 17; // 业务代码错
	public static final int SSMM_FLUX_CONTRAL_ERROR = 18; // 流量控制错
	public static final int SSMM_NO_RESPONSIBILIT_ERROR = 19; // 本网关不负责此计费号码
	public static final int SSMM_SRC_ADDRESS_ERROR = 20; // 源地址错
	public static final int SSMM_SERVICE_CODE_ERROR = 21; // 服务代码错
	public static final int SSMM_CHARGE_ADDRESS_ERROR = 22; // 计费地址错
	public static final int SSMM_DEST_ADDRESS_ERROR = 23; // 目的地址错
	public static final int SSMM_PID_ERROR = 24; // 参数PID错误
	public static final int SSMM_DCS_ERROR = 25; // 参数DCS错误
	public static final int SSMM_UDHI_ERROR = 26; // 参数UDHI错误
	public static final int SSMM_USER_DATA_ERROR = 27; // 参数用户数据错误
	public static final int SSMM_MAX_DELIVER_ERROR = 28; // 超过最大提交数
	public static final int SSMM_MAX_SUBMIT_ERROR = 29; // 超过最大下发数
	public static final int SSMM_INVALID_USER_ERROR = 30; // 无效用户或者用户无权
	public static final int SSMM_INVALID_DATA_FORMAT_ERROR = 31; // 无效数据格式
	public static final int SSMM_INPUT_PARAMETER_ERROR = 32; // 输入参数错
	public static final int SSMM_NOUFOUND_MSG_ERROR = 33; // 未找到指定短信
	public static final int SSMM_NOTFOUND_REPORT_ERROR = 34; // 未找到指定短信的状态报告
	/**
	 * 35 ends the first contiguous range; 36 to 149 have neither a constant nor a table entry, so
	 * looking one up in the Hashtable returns null.
	 */
	public static final int SSMM_CONTENT_LOSE_ERROR = 35; // 部分内容丢失

	/**
	 * The second range starts at 150 and runs without gaps to 163; a new code here would take 164
	 * and needs a matching put in the static block below.
	 */
	public static final int SSMM_EMPTY = 150; // 队列空
	public static final int SSMM_CONNECTION_COUNT_ERROR = 151; // 获取连接个数失败
	public static final int SSMM_GET_RESP_ERROR = 152; // 队列中不存在这个msgid对应的应答
	public static final int SSMM_GET_REPORT_ERROR = 153; // 队列中不存在这个msgid对应的状态报告
	public static final int SSMM_GET_SUBMIT_ERROR = 154; // msgid为空
	public static final int SSMM_MESSAGE_ISNULL_ERROR = 155; // 队列中不存在这个msgid对应的消息
	public static final int SSMM_CHECK_TIMEOUT_ERROR = 156; // 检测时间为空或者等于零
	public static final int SSMM_CANCEL_SUCCESS = 157; // 待发送消息取消成功
	public static final int SSMM_SUBMIT_MSG_ERROR = 158; // msg消息题体为空
	public static final int SSMM_PROTOCOL_ENCAP_ERROR = 159; // 协议封装出现异常
	public static final int SSMM_SUBMIT_TIMEOUT = 160; // 消息发送超时
	public static final int SSMM_SUBMIT_SEND_SUCCESS = 161; // 消息发送成功
	public static final int SSMM_SUBMIT_SEND_FAILURE = 162; // 消息发送失败
	public static final int SSMM_SUBMIT_INSERTQUEUE_SUCCESS = 163; // 消息推送队列成功

	// 定义常量和错误码的对应map
	public static final Hashtable<Integer, String> ERRORCODE_MAPPING = new Hashtable<Integer, String>();
	// 错误码列表
	public static List<Integer> errorCodeList = new ArrayList<Integer>();

	// 向错误码映射表塞入对应内容
	static {
		// Keys are written as int literals, autoboxed to Integer, rather than as the constant
		// names, so renumbering a constant means changing its put by hand, or its text stays filed
		// under the old number.
		ERRORCODE_MAPPING.put(0, "建立成功");
		ERRORCODE_MAPPING.put(1, "建立失败");
		// This text is slightly longer than the comment on SSMM_STRUCT_ERROR; lookups return the
		// table text, not the comments.
		ERRORCODE_MAPPING.put(2, "消息结构错误");
		ERRORCODE_MAPPING.put(3, "应答包命令错误");
		ERRORCODE_MAPPING.put(4, "分配内存错误");
		ERRORCODE_MAPPING.put(5, "超时连接");
		ERRORCODE_MAPPING.put(6, "缓冲区不够大");
		ERRORCODE_MAPPING.put(7, "非法源地址");
		ERRORCODE_MAPPING.put(8, "认证错误");
		ERRORCODE_MAPPING.put(9, "版本太高");
		ERRORCODE_MAPPING.put(10, "接口没有初始化");
		ERRORCODE_MAPPING.put(11, "没有登录");
		ERRORCODE_MAPPING.put(12, "命令字错");
		ERRORCODE_MAPPING.put(13, "消息序号重复");
		ERRORCODE_MAPPING.put(14, "消息长度错");
		ERRORCODE_MAPPING.put(15, "资费代码错");
		ERRORCODE_MAPPING.put(16, "超过最大信息长");
		ERRORCODE_MAPPING.put(17, "业务代码错");
		ERRORCODE_MAPPING.put(18, "流量控制错");
		ERRORCODE_MAPPING.put(19, "本网关不负责此计费号码");
		ERRORCODE_MAPPING.put(20, "源地址错");
		ERRORCODE_MAPPING.put(21, "服务代码错");
		ERRORCODE_MAPPING.put(22, "计费地址错");
		ERRORCODE_MAPPING.put(23, "目的地址错");
		ERRORCODE_MAPPING.put(24, "参数PID错误");
		ERRORCODE_MAPPING.put(25, "参数DCS错误");
		ERRORCODE_MAPPING.put(26, "参数UDHI错误");
		ERRORCODE_MAPPING.put(27, "参数用户数据错误");
		ERRORCODE_MAPPING.put(28, "超过最大提交数");
		ERRORCODE_MAPPING.put(29, "超过最大下发数");
		ERRORCODE_MAPPING.put(30, "无效用户或者用户无权");
		ERRORCODE_MAPPING.put(31, "无效数据格式");
		ERRORCODE_MAPPING.put(32, "输入参数错");
		ERRORCODE_MAPPING.put(33, "未找到指定短信");
		ERRORCODE_MAPPING.put(34, "未找到指定短信的状态报告");
		ERRORCODE_MAPPING.put(35, "部分内容丢失");
		ERRORCODE_MAPPING.put(150, "队列空");
		ERRORCODE_MAPPING.put(151, "获取连接个数失败");
		ERRORCODE_MAPPING.put(152, "队列中不存在这个msgid对应的应答");
		ERRORCODE_MAPPING.put(153, "队列中不存在这个msgid对应的状态报告");
		ERRORCODE_MAPPING.put(154, "msgid为空");
		ERRORCODE_MAPPING.put(155, "队列中不存在这个msgid对应的消息");
		ERRORCODE_MAPPING.put(156, "检测时间为空或者等于零");
		ERRORCODE_MAPPING.put(157, "待发送消息取消成功");
		ERRORCODE_MAPPING.put(158, "msg消息题体为空");
		ERRORCODE_MAPPING.put(159, "协议封装出现异常");
		ERRORCODE_MAPPING.put(160, "消息发送超时");
		ERRORCODE_MAPPING.put(161, "消息发送成功");
		ERRORCODE_MAPPING.put(162, "消息发送失败");
		// Each key is put exactly once, so no later put overwrites an earlier one; Hashtable also
		// rejects null keys and values, so every entry must carry real text.
		ERRORCODE_MAPPING.put(163, "消息推送队列成功");
	}
}
