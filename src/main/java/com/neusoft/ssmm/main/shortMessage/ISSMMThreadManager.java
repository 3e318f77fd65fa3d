package com.neusoft.ssmm.main.shortMessage;

/**
 * API底层线程管理器
 * 启动、停止底层线程。
 */
public interface ISSMMThreadManager{
	/**
	 * 启动底层线程
	 */
	public void startThread();	
	/**
	 * 停止底层线程
	 */
	public void logoutThread();
}
