package com.neusoft.ssmm.main.util;

/**
 * Timer values of the long-message time-out task, in seconds, set in main.xml as the "Timeout"
 * bean.
 */
public class TimerConfig implements ITimerConfig {

	private String delay;

	private String timeout;

	private String timePeriod;

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}
}
