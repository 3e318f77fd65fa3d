/*
 * Holds one process-wide Properties object for oscache settings, loaded from a file or merged from
 * another Properties, with defaults filled in on first read only if nothing was set before.
 */
package com.neusoft.ssmm.cache.support;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * 1.modify the default cache configuration here. 2.only instantiate once.
 */
public final class CacheProperties {
		
	private final Properties properties = new Properties();
	private static final CacheProperties instance = new CacheProperties();
	private CacheProperties(){}
	
	public static CacheProperties getInstance(){
		return instance;
	}
	
	public void setProperties(Properties newProperties){
		properties.putAll(newProperties);
	}
	
	public void setProperties(String path) throws FileNotFoundException, IOException{
		FileInputStream in = new FileInputStream(path);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}
	
	public Properties getProperties(){
		// Defaults apply only to a completely empty object: setting just cache.path beforehand
		// leaves cache.capacity and the persistence class unset. The same object is returned, not
		// a copy, so a caller's changes are seen by every other caller.
		if(properties.isEmpty()){
			properties.setProperty("cache.capacity", "100000");
			properties.setProperty("cache.blocking", "false");
			properties.setProperty("cache.unlimited.disk", "false");
			properties.setProperty("cache.persistence.class",
				"com.opensymphony.oscache.plugins.diskpersistence.DiskPersistenceListener");
			properties.setProperty("cache.path", "pool");
			properties.setProperty("cache.memory", "false");
		}
		return properties;
	}
}
