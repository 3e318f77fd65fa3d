package com.neusoft.ssmm.cache;

import java.util.List;

/**
 * @description Cache manager interface for different kinds of cache manager
 *              implements.
 * @param <K>
 *            the key type of cache
 * @param <V>
 *            value of cache
 */
public interface ICacheManager<K, V> {
	/**
	 * initiate work need to be done here.Like:initiate capacity,cache path&name
	 * on file system.
	 */
	void init();

	/**
	 * name of this manager,maybe the name of cache system class also.
	 * 
	 * @return
	 */
	String getName();

	/**
	 * set the name of this manager,maybe the name is related to the client
	 * system.
	 * 
	 * @param name
	 *            to be set.
	 */
	void setName(String name);

	/**
	 * cache root path in file system,such as /k or c:/concurrentUtils
	 * 
	 * @param cachePath
	 */
	void setCachePath(String cachePath);

	/**
	 * get the cache path.
	 * 
	 * @return
	 */
	String getCachePath();

	/**
	 * the capacity of the cache.
	 * 
	 * @param capacity
	 */
	void setCapacity(int capacity);

	/**
	 * get the size of this cache manager.
	 * 
	 * @return
	 */
	int getSize();

	/**
	 * get the size of cache.
	 * 
	 * @param cacheName
	 * @return
	 */
	int getCacheSize(String cacheName);

	/**
	 * get all the cache key.
	 * 
	 * @param cacheName
	 * @return
	 */
	K[] getAllKeys(String cacheName);

	/**
	 * if the physical cache device is shutdowned accidently,restore all the
	 * memory cache items from the disk.
	 * 
	 * @param cacheName
	 */
	void restoreAllKeys(String cacheName);

	/**
	 * create a proxy for a type of cache,like:map or other cache provider:oscache
	 * etc.
	 * 
	 * @param cacheName
	 * @return
	 */
	ICacheProxy createCache(String cacheName);

	/**
	 * stored the object with the key name.
	 * <p>
	 * if the storage room of cache is full, the current queue will be waited,
	 * until the element can be removed from this cache.
	 * 
	 * @param cacheName
	 * @param key
	 * @param value
	 */
	void put2Cache(String cacheName, K key, V value);

	/**
	 * same as stored method without waiting mechanism
	 * 
	 * @param cacheName
	 * @param key
	 * @param value
	 */
	void put2CacheNoWait(String cacheName, K key, V value);

	/**
	 * get the specify cache from this dictionary.
	 * 
	 * @param cacheName
	 * @param key
	 * @return
	 */
	V getFromCache(String cacheName, String key);

	/**
	 * get the specify cache from this dictionary without waiting mechanism.
	 * 
	 * @param cacheName
	 * @param key
	 * @return
	 */
	V getFromCacheNoWait(String cacheName, String key);

	/**
	 * remove the cache object from this cache,'wait' that depends on the
	 * current implementation mechanism.
	 * 
	 * @param cacheName
	 * @param key
	 * @return
	 */
	V removeFromCacheNoWait(String cacheName, String key);

	/**
	 * cache list saved in current cache dictionary.
	 * 
	 * @return
	 */
	List<String> listAllCacheNames();
}
