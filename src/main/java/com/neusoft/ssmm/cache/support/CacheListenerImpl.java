/*
 * Keeps a net count of cache events: each put or update notification adds one and each removal
 * subtracts one, so re-putting an existing key counts again.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.ICacheListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description special cache listener.
 */
public class CacheListenerImpl implements ICacheListener {
	private AtomicInteger count = new AtomicInteger(0);
	public void cachePut(String key, Object value) {
		count.incrementAndGet();
	}

	public void cacheRemove(String key, Object value) {
		count.decrementAndGet();
	}

	public int getCount(){
		return count.get();
	}
}
