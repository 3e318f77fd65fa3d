package com.neusoft.ssmm.main.util;

/**
 * All timer values pass as strings; callers parse them.
 */
public interface ITimerConfig {
	
	//获取延迟时间
	String getDelay();
	//设置延迟时间
	void setDelay(String delay);
	//获取处理超时时间
	String getTimeout();
	//设置超时时间
	void setTimeout(String timeout);
	//设置时间间隔
	void setTimePeriod(String timePeriod);
	//获取时间间隔
	String getTimePeriod();

}
