/*
 * Gives the current local time as a number made from its digits, and sums the sizes of the caches
 * named in GlobalConfigConstants.CACHE_ALL_NAMES.
 */
package com.neusoft.ssmm.main.util;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Looked up once when the class is initialized, so the cacheManager bean must exist before any
	 * DateUtil method is first used.
	 */
	private static IMapManager mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
			
	/**
	 * SimpleDateFormat keeps state while formatting, so both time methods are synchronized to use
	 * these shared instances one thread at a time.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
	private static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMddHHmmss"); 

	/**
	 * 获取当前时间的14位数字，如：20130401183536
	 * 
	 * @return
	 */
	public static synchronized long getCurrentTime() {
		String time = simpleDateFormat.format(new Date());
		return Long.parseLong(time);
	}

	/**
	 * 获取当前时间的10位数字，如：0401183536
	 * 
	 * @return
	 */
	public static synchronized long get_currentTime() {
		String time = simpleDateFormat1.format(new Date());
		// Leading zeros are lost in the long: 04-01 18:35:36 gives 401183536, which is nine
		// digits.
		return Long.parseLong(time);
	}

	/**
	 * 获取消息队列中消息的总的个数
	 * 
	 * @return
	 */
	public static long getAllQueueSize() {
		long size = 0;
		String[] queues = GlobalConfigConstants.CACHE_ALL_NAMES;
		for (int i = 0; i < queues.length; i++) {
			size += mapManager.getCacheSize(queues[i]);
		}
		return size;
	}

}
