package com.neusoft.ssmm.cache;

/**
 * @description cache listenner for kinds of cache in project.
 */
public interface ICacheListener {
	/**
	 * when the cache proxy have put the element in the cache,the cache listener
	 * can record or do some other action that you want it to.
	 * 
	 * @param key
	 * @param value
	 */
	void cachePut(String key, Object value);

	/**
	 * when the cache proxy have removed the element in the cache,same as
	 * cachePut method.
	 * 
	 * @param key
	 * @param value
	 */
	void cacheRemove(String key, Object value);
}
