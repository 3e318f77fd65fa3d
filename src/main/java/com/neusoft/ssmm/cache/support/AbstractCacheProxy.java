/*
 * Wraps an oscache GeneralCacheAdministrator for one cache: startup builds it, subclasses store
 * through the protected cache field, and two nested types read keys back from disk file names and
 * relay oscache entry events to ICacheListener instances. startup must run before getOsCache,
 * shutdown, addCacheListenerList or KeysFinder.findKeys, since each of them dereferences cache.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.ICacheListener;
import com.neusoft.ssmm.cache.ICacheProxy;
import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description this class is a abstract cache proxy class for special kinds of
 *              caches.
 */
public abstract class AbstractCacheProxy implements ICacheProxy {
	private static final Logger LOG = LoggerFactory
			.getLogger(AbstractCacheProxy.class);
	private static final String PROXY_NAME = "[AbstractCacheProxy]";
	protected GeneralCacheAdministrator cache;
	protected String cacheConfigPath;
	protected String name = PROXY_NAME;
	protected final KeysFinder keyFinder = new KeysFinder();
	/**
	 * Starts empty, not null, so startup skips it unless setCacheProperties or a subclass fills
	 * it.
	 */
	protected Properties properties = new Properties();

	/*
	 * set the cache properties parameters,use whichever set.
	 * <p>if the properties instance exist,first use it.
	 */
	public void startup() {
		if (null != properties && !properties.isEmpty()) {
			cache = CacheFactory.createNewCache(properties);
		} else if (null != cacheConfigPath && cacheConfigPath.length() > 0) {
			Properties pp = new Properties();
			try {
				FileInputStream in = new FileInputStream(new File(cacheConfigPath));
				try {
					pp.load(in);
				} finally {
					in.close();
				}
				cache = CacheFactory.createNewCache(pp);
			} catch (FileNotFoundException e) {
				LOG.error(getName()
						+ " cacheConfigCache not found!Use deafault cache instance...");
			} catch (IOException e) {
				LOG.error(getName()
						+ " Create cache error!Use deafault cache instance...");
			}
		}
		// Reached when neither source gave an administrator, including a missing or unreadable
		// config file, which is only logged; the shared instance is built from the CacheProperties
		// settings.
		if (null == cache) {
			cache = CacheFactory.getCacheInstance();
		}
	}

	public GeneralCacheAdministrator getOsCache() {
		return cache;
	}

	public void setCacheConfigPath(String cacheConfigPath) {
		this.cacheConfigPath = cacheConfigPath;
	}

	public void setCacheProperties(Properties properties) {
		// Merges rather than replaces, so earlier keys survive unless overwritten; only calls made
		// before startup affect the administrator.
		this.properties.putAll(properties);
	}

	public void shutdown() {
		// Destroys whichever administrator startup chose, including the shared CacheFactory
		// instance after the fallback.
		cache.destroy();
	}

	public void addCacheListenerList(List<ICacheListener> listeners) {
		// Each call registers one more oscache listener; the list is held by reference, so later
		// changes to it apply to future events.
		cache.getCache().addCacheEventListener(
				new OsCacheEntryListener(listeners));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each visible file ending in .cache under the application subfolder of the cache's path
	 * yields its name up to the first dot, so abc.cache gives abc and a.b.cache gives a.
	 */
	protected final class KeysFinder {
		private static final String OSCACHE_PATH = "cache.path";
		private final String OSCACHE_PATH_APPLICATION = System
				.getProperty("file.separator") + "application";
		private static final String CACHE_SUFFIX_STR = ".cache";

		protected List<String> findKeys() {
			List<String> keys = new ArrayList<String>();
			// the path the cache was built with, also when it came from a file or the defaults
			String path = cache.getProperty(OSCACHE_PATH);
			File baseDir = new File(path + OSCACHE_PATH_APPLICATION);
			String[] names = baseDir.list(new FilenameFilter() {

				public boolean accept(File file, String name) {
					if (!new File(file, name).isHidden() && name.endsWith(CACHE_SUFFIX_STR)) {
						return true;
					}
					return false;
				}

			});
			// The list is null when the folder is missing or unreadable;
			// DefaultCacheProxy.restoreAllKeys treats that like finding no keys.
			if (null == names) {
				return null;
			}
			for (int i = 0; i < names.length; i++) {
				String nameWithSuffix = names[i];
				String name = nameWithSuffix.substring(0,
						nameWithSuffix.indexOf("."));
				keys.add(name);
			}
			return keys;
		}
	}

	/**
	 * Adds and updates both become cachePut, removals become cacheRemove, and flush events are
	 * dropped.
	 */
	private static final class OsCacheEntryListener implements
			CacheEntryEventListener {
		private List<ICacheListener> listeners;

		private OsCacheEntryListener(List<ICacheListener> listeners) {
			this.listeners = listeners;
		}

		public void cacheEntryAdded(CacheEntryEvent entry) {
			for (ICacheListener cacheListener : listeners) {
				CacheEntry cacheEntry = entry.getEntry();
				cacheListener.cachePut(cacheEntry.getKey(),
						cacheEntry.getContent());
			}
		}

		public void cacheEntryFlushed(CacheEntryEvent event) {
			// do nothing
		}

		public void cacheEntryRemoved(CacheEntryEvent entry) {
			for (ICacheListener cacheListener : listeners) {
				CacheEntry cacheEntry = entry.getEntry();
				// An event without an entry is skipped for every listener instead of being passed
				// on with a null key.
				if (null == cacheEntry) {
					continue;
				}
				cacheListener.cacheRemove(cacheEntry.getKey(),
						cacheEntry.getContent());
			}
		}

		public void cacheEntryUpdated(CacheEntryEvent entry) {
			for (ICacheListener cacheListener : listeners) {
				CacheEntry cacheEntry = entry.getEntry();
				cacheListener.cachePut(cacheEntry.getKey(),
						cacheEntry.getContent());
			}
		}

		public void cacheFlushed(CachewideEvent event) {
			// do nothing
		}

		public void cacheGroupFlushed(CacheGroupEvent event) {
			// do nothing
		}

		public void cachePatternFlushed(CachePatternEvent event) {
			// do nothing
		}
	}
}
