package com.neusoft.ssmm.client;

import com.neusoft.ssmm.message.pdu.SSMMSubmit;

/**
 * 功能描述:SSMM API主要接口
 * 
 */
public interface SSMMClient {

	/**
	 * 初始化
	 * @param nMaxClient
	 * @param configFile
	 * @return
	 */
	public int ssmm_init(int nMaxClient,String configFile);
	
	/**
	 * 结束连接 
	 * @return
	 */
	public int ssmm_exit_connection();
	
	/**
	 * 登录ISMG
	 * @param account
	 * @param password
	 * @param loginMode
	 * @return
	 */
	public int ssmm_login_ismg(String account, String password, short loginMode);
	
	/**
	 * 注销ISMG
	 * @return
	 */
	public int ssmm_logout_ismg();
	
	/**
	 * ssmm发送普通短信
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_normal_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * ssmm长短信发送接口
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_long_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * 发送WAP Push短信息
	 * @param ssmmSubmit
	 * @param PID
	 * @param DCS
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_wappush_submit(SSMMSubmit ssmmSubmit, int PID, int DCS, int nTimeOut);
	
	/**
	 * 发送闪烁消息
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_flash_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * 发送静默短信，发送完就可删除
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_unseen_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * 发送替换消息
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_replace_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * 发送固定回电
	 * @param ssmmSubmit
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_returncall_submit(SSMMSubmit ssmmSubmit, int nTimeOut);
	
	/**
	 * 发送增强短信文本
	 * @param ssmmSubmit
	 * @param nFormat
	 * @param nForeColor
	 * @param nFontSize
	 * @param nTextStyle
	 * @param nLongitudeDegree
	 * @param nLongitudeSecond
	 * @param nLatitudeDegree
	 * @param nLatitudeSecond
	 * @param nUrlType
	 * @param nUrlLength
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_text(SSMMSubmit ssmmSubmit, short nFormat, short nForeColor
		,short nFontSize, short nTextStyle, short nLongitudeDegree, short nLongitudeSecond, short nLatitudeDegree
		, short nLatitudeSecond, short nUrlType, short nUrlLength, int nTimeOut);
	
	/**
	 * 预定义声音接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param nAssistantId
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_predefined_sound(SSMMSubmit ssmmSubmit, short nAction
		,short nAssistantId, int nTimeOut);
	
	/**
	 * 自定义声音接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pSoundBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_userDefined_sound(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pSoundBuff, int nTimeOut);
	
	/**
	 * 发送预定义动画接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param nAssistantId
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_predefined_animation(SSMMSubmit ssmmSubmit, short nAction
		,short nAssistantId, int nTimeOut);
	
	/**
	 * 发送大动画接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pAnimationBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_large_animation(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pAnimationBuff, int nTimeOut);
	
	/**
	 * 发送小动画接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pAnimationBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_small_animation(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pAnimationBuff, int nTimeOut);
	
	/**
	 * 发送大图标
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pBmpBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_large_picture(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pBmpBuff, int nTimeOut);
	
	/**
	 * 发送小图标
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pBmpBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_small_picture(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pBmpBuff, int nTimeOut);
	
	/**
	 * 发送可变大小图标
	 * @param ssmmSubmit
	 * @param nAction
	 * @param nWidth
	 * @param nHeight
	 * @param pBmpBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_variable_picture(SSMMSubmit ssmmSubmit, short nAction
		,short nWidth, short nHeight, byte[] pBmpBuff, int nTimeOut);
	
	/**
	 * 发送标准图片，替换接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pWvgBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_standard_wvg(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pWvgBuff, int nTimeOut);
	
	/**
	 * 发送字符图片，替换接口
	 * @param ssmmSubmit
	 * @param nAction
	 * @param pWvgBuff
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_enhanced_submit_characterSize_wvg(SSMMSubmit ssmmSubmit, short nAction
		,byte[] pWvgBuff, int nTimeOut);
	
	/**
	 * 检查下发信息接口
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_check_deliver(long nTimeOut);
	
	/**
	 * 获取下发接口
	 * @return
	 */
	public ResultBean ssmm_get_deliver();
	
	/**
	 * 检查消息上行响应
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_check_rsp(long nTimeOut);
	
	/**
	 * 获取消息上行响应接口
	 * @return
	 */
	public ResultBean ssmm_get_rsp();
	
	/**
	 * 获取上行响应接口
	 * @param msgId
	 * @return
	 */
	public ResultBean ssmm_get_rsp_by_id(String msgId);
	
	/**
	 * 检查状态报告接口
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_check_status_report(long nTimeOut);
	
	/**
	 * 获取状态报告接口
	 * @return
	 */
	public ResultBean ssmm_get_status_report();
	
	/**
	 * 根据消息ID获取状态报告
	 * @param msgId
	 * @return
	 */
	public ResultBean ssmm_get_status_report_by_id(String msgId);
	
	/**
	 * 检查连接状态
	 * @return
	 */
	public ResultBean ssmm_get_connection_status();
	
	/**
	 * 撤销一个已提交而尚未处理完毕的业务提交请求
	 * @param msgId
	 * @return
	 */
	public ResultBean ssmm_cancel_send_msg(String msgId);
	
	/**
	 * 检查消息ID
	 * @param nTimeOut
	 * @return
	 */
	public ResultBean ssmm_check_submit(long nTimeOut);
	
	/**
	 * 查询请求是否成功地提交到ISMG
	 * @param msgId
	 * @return
	 */
	public ResultBean ssmm_get_submit(String msgId);

    /**
     * 发送语音、彩信类指令,不保存
     * @return
     */
    public ResultBean ssmm_wait_submit_voice_nosave(SSMMSubmit submit, int timeOut);

    /**
     * gbk方式发送语音、彩信类指令,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_voice_save(SSMMSubmit submit, int timeOut);

    /**
     * unicode方式发送语音、彩信类指令,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_voice_save_ucs2(SSMMSubmit submit, int timeOut);

    /**
     * 发送传真,不保存
     * @return
     */
    public ResultBean ssmm_wait_submit_fax_nosave(SSMMSubmit submit, int timeOut);

    /**
     * gbk方式发送传真,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_fax_save(SSMMSubmit submit, int timeOut);

    /**
     * unicode方式发送传真,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_fax_save_ucs2(SSMMSubmit submit, int timeOut);

    /**
     * 发送email,不保存
     * @return
     */
    public ResultBean ssmm_wait_submit_email_nosave(SSMMSubmit submit, int timeOut);

    /**
     * gbk方式发送email,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_email_save(SSMMSubmit submit, int timeOut);

    /**
     * unicode方式发送email,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_email_save_ucs2(SSMMSubmit submit, int timeOut);

    /**
     * 发送other类型,不保存
     * @return
     */
    public ResultBean ssmm_wait_submit_other_nosave(SSMMSubmit submit, int timeOut);

    /**
     * gbk方式发送其它类型,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_other_save(SSMMSubmit submit, int timeOut);

    /**
     * unicode方式发送其它类型,保存
     * @return
     */
    public ResultBean ssmm_wait_submit_other_save_ucs2(SSMMSubmit submit, int timeOut);

    /**
     * 发送支持中文的闪信
     * @param submit
     * @param timeOut
     * @return
     */
    public ResultBean ssmm_flash_submit_support_chinese(SSMMSubmit submit, int timeOut);
    
    /**
     * 从数据库中根据序列号取发送出去的短信接口
     */
    public ResultBean getSSMMSubmitContentById(String msgId);
}
