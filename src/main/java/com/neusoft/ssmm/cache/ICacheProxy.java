package com.neusoft.ssmm.cache;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.List;

/**
 * Contract for one named cache backed by an oscache administrator. Managers create, start and hold
 * one proxy per cache name. put may throw CacheFullException when the store is full. getAllKeys
 * reports keys tracked by the proxy, and restoreAllKeys rebuilds them from the disk store.
 */
public interface ICacheProxy {
	/**
	 * start up the cache system,in this phase,the cache system will load
	 * configuration file and create the special cache device for it.
	 */
	public void startup();
	/**
	 * stored the object cache and the key pair.
	 * @param key
	 * @param value
	 */
	public void put(String key,Object value) throws CacheFullException;
	/**
	 * get the object cache by the key name.
	 * @param key
	 * @return
	 */
	public Object get(String key);
	/**
	 * remove the object cache with the key name.
	 * @param key
	 */
	public void remove(String key);
	/**
	 * get the number of the cache items.
	 * @return
	 */
	public int size();
	/**
	 * judge the cache dictionary is full or not.
	 * @return
	 */
	public boolean isFull();
	/**
	 * judge the cache dictionary is empty or not.
	 * @return
	 */
	public boolean isEmpty();
	/**
	 * get oscache general administrator instance.
	 * @return
	 */
	public GeneralCacheAdministrator getOsCache();
	/**
	 * get the cache items keys store in disk.
	 * @return
	 */
	public String[] getAllKeys();
	/**
	 * when the storage item has initiated again,reload the cache key pair from disk file,recover from 
	 * the system corruption.
	 */
	public void restoreAllKeys();
	/**
	 * clear the cache dictionary.
	 */
	public void clear();
	/**
	 * cache instance shutdown hook;when system be shutdowned,should call the hook interface.
	 */
	public void shutdown();
	/**
	 * add cache listener instance to the list.
	 * @param listener
	 */
	public void addCacheListenerList(List<ICacheListener> listener);
}
