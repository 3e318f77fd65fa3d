/*
 * Exposes the AbstractCacheManager operations under map names, each method delegating directly to
 * its cache counterpart, so each map is an ExecutorCacheProxy made by the inherited
 * instanceCacheProxy under cache.path plus the map name. put2Map blocks while the map is full, and
 * removeFromMap returns the value that was removed.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.IMapManager;

import java.util.List;

/**
 * default implements of map based on oscache framework.
 */
public class DefaultMapManager extends AbstractCacheManager implements IMapManager {

	public DefaultMapManager() {
		setName("[MapManager]");
	}

	public void createMap(String mapName) {
		super.createCache(mapName);
	}

	public Object getFromMap(String mapName, String key) {
		return super.getFromCache(mapName, key);
	}

	public Object getFromMapNoWait(String mapName, String key) {
		return super.getFromCacheNoWait(mapName, key);
	}

	public int getMapSize(String mapName) {
		return super.getCacheSize(mapName);
	}

	public List<String> listAllMapNames() {
		return super.listAllCacheNames();
	}

	public void put2Map(String mapName, String key, Object value) {
		super.put2Cache(mapName, key, value);
	}

	public void put2MapNoWait(String mapName, String key, Object value) {
		super.put2CacheNoWait(mapName, key, value);
	}

	public Object removeFromMap(String mapName, String key) {
		return super.removeFromCacheNoWait(mapName, key);
	}

}
