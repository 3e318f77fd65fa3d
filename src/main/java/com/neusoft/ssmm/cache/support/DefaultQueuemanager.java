/*
 * Exposes the AbstractCacheManager operations as named queues backed by QueuCacheProxy: every
 * push, poll and peek passes a null key, leaving the choice of element to that proxy. init must
 * have stored cache.capacity before createQueue, since instanceCacheProxy reads it from the shared
 * properties.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.ICacheProxy;
import com.neusoft.ssmm.cache.IQueueManager;

import java.util.List;

public class DefaultQueuemanager extends AbstractCacheManager implements
		IQueueManager {
	private static final String CACHE_CAPACITY_STR = "cache.capacity";
	// queue use this property as the key name.
	private static final String NULL_KEY = null;

	public DefaultQueuemanager() {
		this.setName("[Queuemanager]");
	}

	@Override
	protected ICacheProxy instanceCacheProxy(String cacheName) {
		// concrete cache proxy implements.
		String capacityStr = (String) properties.get(CACHE_CAPACITY_STR);
		// Runs inside createCache while cache.path temporarily points at the root path plus the
		// queue name; with capacity 500 set in init, the string 500 parses to a proxy of capacity
		// 500, and a non-numeric value throws NumberFormatException.
		if (null != capacityStr && capacityStr.length() > 0) {
			QueuCacheProxy proxy = new QueuCacheProxy(Integer.parseInt(capacityStr));
			// its own store under cache.path/<queue>, not the one shared default store
			proxy.setCacheProperties(properties);
			return proxy;
		} else {
			throw new NullPointerException(getName()+CACHE_CAPACITY_STR);
		}
	}

	public void createQueue(String cacheName) {
		super.createCache(cacheName);
	}

	public int getQueueSize(String cacheName) {
		return super.getCacheSize(cacheName);
	}

	public List<String> listAllQueueNames() {
		return super.listAllCacheNames();
	}

	/**
	 * Reads the head, waking blocked pushers, then removes it, holding this manager's lock across
	 * both calls.
	 */
	public synchronized Object pollFromQueue(String cacheName) {
		Object obj = super.getFromCache(cacheName, NULL_KEY);
		super.removeFromCacheNoWait(cacheName, NULL_KEY);
		return obj;
	}

	/**
	 * Unlike pollFromQueue, reads and removes in one inherited call without notifying waiting
	 * pushers.
	 */
	public synchronized Object pollFromQueueNoWait(String cacheName) {
		return super.removeFromCacheNoWait(cacheName, NULL_KEY);
	}

	public Object peakFromQueueNoWait(String cacheName) {
		return super.getFromCacheNoWait(cacheName, NULL_KEY);
	}

	/**
	 * Not synchronized, unlike the poll methods, and leaves the element in the queue.
	 */
	public Object peakFromQueue(String cacheName) {
		return super.getFromCache(cacheName, NULL_KEY);
	}

	public void push2Queue(String cacheName, Object value) {
		super.put2Cache(cacheName, NULL_KEY, value);
	}

	public void push2QueueNoWait(String cacheName, Object value) {
		super.put2CacheNoWait(cacheName, NULL_KEY, value);
	}

	public void restoreData(String cacheName) {
		super.restoreAllKeys(cacheName);
	}

}
