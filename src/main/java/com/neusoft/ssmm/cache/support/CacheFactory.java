package com.neusoft.ssmm.cache.support;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.Properties;

/**
 * @description get the instance of GeneralCacheAdministrator,this is a static
 *              cache instance for our application.
 */
public final class CacheFactory {

	/**
	 * Built once from CacheProperties on first use. Later property changes do not affect it.
	 */
	private static GeneralCacheAdministrator cache;

	public static synchronized GeneralCacheAdministrator getCacheInstance() {
		if (null == cache) {
			// shared instance built from the default properties.
			cache = new GeneralCacheAdministrator(CacheProperties.getInstance()
					.getProperties());
		}
		return cache;
	}

	/**
	 * Always returns a new administrator that is not kept here. Null or empty properties throw
	 * NullPointerException.
	 */
	public static synchronized GeneralCacheAdministrator createNewCache(
			Properties properties) {
		if (null != properties && !properties.isEmpty()) {
			return new GeneralCacheAdministrator(properties);
		} else {
			throw new NullPointerException("properties has no element!");
		}
	}
}
