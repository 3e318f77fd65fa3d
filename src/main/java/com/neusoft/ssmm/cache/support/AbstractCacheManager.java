package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.CacheFullException;
import com.neusoft.ssmm.cache.ICacheManager;
import com.neusoft.ssmm.cache.ICacheProxy;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.service.ConnectorManager;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description you can use this impl class's method to manage special cache
 *              proxy as the concrete class to be.
 */
public abstract class AbstractCacheManager implements
		ICacheManager<String, Object> {
	private static final Logger LOG = LoggerFactory
			.getLogger(AbstractCacheManager.class);
	protected String cachePath;
	protected static final int COUNT_ZERO = 0;
	/**
	 * Successful puts minus removes across every cache of this manager. getSize returns this
	 * total, not the size of any one cache.
	 */
	protected final AtomicInteger counter = new AtomicInteger(COUNT_ZERO);
	protected static final String SEPARATOR_SIGN = System
			.getProperty("file.separator");
	// cache properties setting.
	private static final String CACHE_PATH_NAME = "cache.path";
	private static final String CACHE_CAPACITY_NAME = "cache.capacity";
	// cacheBox use Map implemented class instance to store cache proxy
	// instance.
	protected final ConcurrentHashMap<String, ICacheProxy> cacheBox = new ConcurrentHashMap<String, ICacheProxy>();
	protected final Properties properties = CacheProperties.getInstance()
			.getProperties();
	protected final LoadConfigFile loadConfig = LoadConfigFile.getInstance();
	protected int capacity;

	protected static final String CACHE_MANAGER_NAME = "[队列管理器] ";
	protected String name = CACHE_MANAGER_NAME;
	/**
	 * Starts false and is not set in this class, so reads and puts wake threads blocked in
	 * put2Cache.
	 */
	protected AtomicBoolean isEmpty = new AtomicBoolean();
	/**
	 * Must run before createCache. Writes cache.path and cache.capacity into the CacheProperties
	 * singleton, so every manager sees the last values set. An empty path throws
	 * NullPointerException, and a capacity of zero or less throws IllegalArgumentException.
	 */
	public void init() {
		if (null != cachePath && cachePath.length() > 0) {
			properties.setProperty(CACHE_PATH_NAME, cachePath);
		} else {
			throw new NullPointerException(getName() + "cachePath");
		}
		if(capacity<=0){
			throw new IllegalArgumentException(getName() + "capacity");
		}
		properties.setProperty(CACHE_CAPACITY_NAME, capacity + "");
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * create the cache dictionary for business requirement.
	 * 
	 * @param cacheName
	 * @return
	 */
	public synchronized ICacheProxy createCache(String cacheName) {
		ICacheProxy cacheProxy = cacheBox.get(cacheName);
		if (null == cacheProxy) {
			// if cachebox instance is not null and do not contains the
			// cacheName===>then create cache instance for this name.
			if (properties.isEmpty()) {
				throw new NullPointerException(getName()
						+ "properties isn't be initialized!");
			}
			String rootPath = (String) properties.get(CACHE_PATH_NAME);
			if (null == rootPath || rootPath.length()<=0) {
				throw new NullPointerException(getName()+"cache.path");
			}
			// resetting the root path so that make sure the storage of the
			// concrete cache is freedom.
			properties.setProperty(CACHE_PATH_NAME, rootPath + SEPARATOR_SIGN
					+ cacheName);
			try {
				// Must come after the path rewrite, because the new proxy and its startup read
				// cache.path from the shared properties.
				cacheProxy = instanceCacheProxy(cacheName);
				// start up the cache proxy.
				cacheProxy.startup();
			} finally {
				// put it back to the root path.
				properties.setProperty(CACHE_PATH_NAME, rootPath);
			}
			// add to pool.
			cacheBox.put(cacheName, cacheProxy);
		}
		return cacheProxy;
	}

	/**
	 * Also registers the proxy in ConnectorManager's cache map under the same name.
	 */
	protected ICacheProxy instanceCacheProxy(String cacheName) {
		ExecutorCacheProxy executorCacheProxy = new ExecutorCacheProxy(
				cacheName, properties);
		ConnectorManager.getCacheMap().put(cacheName, executorCacheProxy);
		return executorCacheProxy;
	}

	public int getCacheSize(String cacheName) {
		return getCache(cacheName).size();
	}

	/**
	 * Unknown names throw NullPointerException, so createCache must run first.
	 */
	protected ICacheProxy getCache(String cacheName) {
		ICacheProxy cacheProxy = cacheBox.get(cacheName);
		if (null == cacheProxy) {
			throw new NullPointerException(getName() + cacheName
					+ "is not in cacheBox!");
		}
		return cacheProxy;
	}

	public Object getFromCache(String cacheName, String key) {
		ICacheProxy cacheProxy = getCache(cacheName);
		if (!isEmpty.get()) {
			notifyCache();
		}
		return cacheProxy.get(key);
	}

	public String[] getAllKeys(String cacheName) {
		return getCache(cacheName).getAllKeys();
	}

	public void restoreAllKeys(String cacheName) {
		getCache(cacheName).restoreAllKeys();
	}

	private void notifyCache() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * Waits at most 10 ms, so put2Cache re-checks isFull even when no notify arrives. An interrupt
	 * is logged and the loop keeps going.
	 */
	private void waitCache() {
		synchronized (this) {
			try {
				this.wait(10);
			} catch (InterruptedException e) {
				LOG.error(getName() + "error:", e);
			}
		}
	}

	public Object getFromCacheNoWait(String cacheName, String key) {
		return getCache(cacheName).get(key);
	}

	/**
	 * Snapshot of the names at call time, returned as a fixed-size list.
	 */
	public List<String> listAllCacheNames() {
		Set<String> set = cacheBox.keySet();
		String[] keys = new String[set.size()];
		return Arrays.asList(set.toArray(keys));
	}

	/**
	 * Blocks with no timeout until the cache reports not full. Holds this manager's lock from the
	 * check to the put, except while waiting.
	 */
	public synchronized void put2Cache(String cacheName, String key, Object value) {
		ICacheProxy cacheProxy = getCache(cacheName);
		while (cacheProxy.isFull()) {
			waitCache();
		}
		put2CacheNoWait(cacheName, key, value);
	}

	/**
	 * A full cache is logged and the value is dropped. counter rises only when put succeeds.
	 */
	public synchronized void put2CacheNoWait(String cacheName, String key, Object value) {
		try {
			getCache(cacheName).put(key, value);
			counter.incrementAndGet();
		} catch (CacheFullException e) {
			LOG.error(getName() + "cache is full!");
		}
		if (!isEmpty.get()) {
			notifyCache();
		}
	}

	/**
	 * Reads before removing so the removed value can be returned. counter falls only when a value
	 * was there.
	 */
	public Object removeFromCacheNoWait(String cacheName, String key) {
		Object obj = getFromCacheNoWait(cacheName, key);
		getCache(cacheName).remove(key);
		if (null != obj) {
			counter.decrementAndGet();
		}
		return obj;
	}

	public int getSize() {
		return counter.get();
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachPath) {
		this.cachePath = cachPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
