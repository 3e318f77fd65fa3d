/*
 * Stores key/value pairs in an oscache administrator while tracking keys itself: keySet and count
 * record distinct keys put through this proxy, and isFull compares count with the oscache
 * capacity, so put refuses entries once that many distinct keys are held. size and isEmpty instead
 * ask oscache for its own entry count. restoreAllKeys rebuilds keySet from disk file names after a
 * restart.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.CacheFullException;
import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.base.persistence.CachePersistenceException;

import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * make sure all the cache proxy be happen in this default impl class.
 * 
 * @description the common class for cache pool creation.
 */
public class DefaultCacheProxy extends AbstractCacheProxy {
	private static final Logger LOG = LoggerFactory
			.getLogger(DefaultCacheProxy.class);
	private static final String DCP_NAME = "[DefaultCacheProxy] ";
	private static final int COUNT_ZERO = 0;
	// keep the number of the entries put into the cache
	protected final AtomicInteger count = new AtomicInteger(COUNT_ZERO);
	/**
	 * Keys in put order. A re-put key keeps its place and is counted once.
	 */
	protected final Queue<String> keySet = new ConcurrentLinkedQueue<String>();

	public DefaultCacheProxy() {
		this.setName(DCP_NAME);
	}

	public DefaultCacheProxy(String name, String cacheConfigPath) {
		this.setName("[" + name + "]");
		this.cacheConfigPath = cacheConfigPath;
	}

	public DefaultCacheProxy(String name, Properties properties) {
		this.setName("[" + name + "]");
		this.properties.putAll(properties);
	}

	public void startup() {
		super.startup();
	}

	public void put(String key, Object value) throws CacheFullException {
		// With capacity 2, putting a, a, b gives count 2, so a following put of c throws
		// CacheFullException carrying the key and value; a re-put of a also throws at that point.
		if (isFull()) {
			throw new CacheFullException(getName()
					+ "Cache is full! The key:[" + key
					+ "] can't put into cache!", key, value);
		} else {
			// A failure inside putInCache is logged and swallowed, leaving keySet and count
			// unchanged.
			try {
				cache.putInCache(key, value);
				if (!keySet.contains(key)) {
					count.incrementAndGet();
					keySet.add(key);
				}
			} catch (Throwable t) {
				LOG.error(getName() + " Excetpion!", t);
			}
		}
	}

	public Object get(String key) {
		checkKey(key);
		try {
			return cache.getFromCache(key);
		} catch (NeedsRefreshException e) {
			LOG.error(getName() + " NeedsRefreshException!" + e.getMessage());
			// nothing is put back here, so give up the update oscache handed to this thread
			cache.cancelUpdate(key);
			// oscache raises this for a missing or stale entry; the content it carries, unwrapped
			// from a CacheEntry when needed, is returned.
			Object entry = e.getCacheContent();
			if (null != entry && entry instanceof CacheEntry) {
				return ((CacheEntry) entry).getContent();
			}
			return entry;
		} catch (Throwable t) {
			LOG.error(getName() + " Excetpion!", t);
			return null;
		}
	}

	@Override
	public void remove(String key) {
		checkKey(key);
		cache.removeEntry(key);
		// count falls only when the key was tracked, so removing an unknown key changes nothing
		// but the oscache entry.
		if (keySet.remove(key)) {
			count.decrementAndGet();
		}
	}

	protected void checkKey(String key) {
		if (null == key) {
			throw new NullPointerException(getName()
					+ "key should not be null!");
		}
	}

	public synchronized String[] getAllKeys() {
		Object[] values = keySet.toArray();
		String[] keys = new String[values.length];
		System.arraycopy(values, 0, keys, 0, values.length);
		return keys;
	}

	public synchronized void restoreAllKeys() {
		// Each key found on disk is read through get before being appended to keySet; count is not
		// changed here.
		List<String> allkeys = keyFinder.findKeys();
		if (null == allkeys || allkeys.size() <= 0) {
			return;
		}
		for (String key : allkeys) {
			get(key);
		}
		keySet.addAll(allkeys);
	}

	public int size() {
		return cache.getCache().getSize();
	}

	public boolean isFull() {
		return count.get() >= cache.getCache().getCapacity();
	}

	public boolean isEmpty() {
		return cache.getCache().getSize() <= 0;
	}

	public void clear() {
		try {
			for (String key : keySet) {
				cache.removeEntry(key);// 清除内存中的数据
			}
			keySet.clear();// 清除队列中的key
			if (null != cache.getCache().getPersistenceListener()) {
				cache.getCache().getPersistenceListener().clear();// 清掉已经持久化的数据
			}
		} catch (CachePersistenceException e) {
			LOG.error(getName() + " Cache clear error!", e);
		}
		// count is reset even when clearing the persisted data fails and is only logged.
		count.set(COUNT_ZERO);
	}
}
