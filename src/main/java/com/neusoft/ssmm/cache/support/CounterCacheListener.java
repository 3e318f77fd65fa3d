/*
 * Counts distinct keys seen being put and how many removals of those keys follow, with every
 * method that touches the key lists synchronized on the listener.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.ICacheListener;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description the common cache listener implements program, just count up the
 *              record counter.
 */
public final class CounterCacheListener implements ICacheListener {
	private volatile List<String> incrementKeys = new LinkedList<String>();
	private volatile List<String> decrementKeys = new LinkedList<String>();
	private AtomicInteger increment = new AtomicInteger(0);
	private AtomicInteger decrement = new AtomicInteger(0);

	public synchronized void cachePut(String key, Object value) {
		// A key already put or already removed is ignored, so put a, remove a, put a leaves
		// increment at 1.
		if (incrementKeys.contains(key) || decrementKeys.contains(key)) {
			return;
		}
		incrementKeys.add(key);
		increment.incrementAndGet();
	}

	public synchronized void cacheRemove(String key, Object value) {
		// Only keys counted by cachePut are counted here, and a repeated removal counts again: put
		// a, remove a, remove a gives decrement 2.
		if (!incrementKeys.contains(key)) {
			return;
		}
		decrementKeys.add(key);
		decrement.incrementAndGet();
	}

	public int getIncrement() {
		return increment.get();
	}

	public int getDecrement() {
		return decrement.get();
	}

	public synchronized void clear() {
		increment.set(0);
		decrement.set(0);
		incrementKeys.clear();
		decrementKeys.clear();
	}
}
