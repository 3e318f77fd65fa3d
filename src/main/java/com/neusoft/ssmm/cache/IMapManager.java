package com.neusoft.ssmm.cache;

import java.util.List;

/**
 * @description Map cache pool for different map level.
 */
public interface IMapManager extends ICacheManager<String, Object>{
	/**
	 * create a map cache in this manager.name of the map is used to get map
	 * cache from this manger.
	 * 
	 * @param mapName
	 */
	void createMap(String mapName);

	/**
	 * same as put2Map method without waiting mechanism
	 * 
	 * @param mapName
	 * @param key
	 * @param value
	 */
	void put2MapNoWait(String mapName, String key, Object value);

	/**
	 * stored the object with the key name.
	 * <p>
	 * if the storage room of cache is full, the current queue will be waited,
	 * until the element can be removed from this cache.
	 * 
	 * @param mapName
	 * @param key
	 * @param value
	 */
	void put2Map(String mapName, String key, Object value);

	/**
	 * remove the cache object from this cache,'wait' that depends on the
	 * current implementation mechanism.
	 * 
	 * @param mapName
	 * @param key
	 * @return
	 */
	Object removeFromMap(String mapName, String key);

	/**
	 * get cache object without waiting mechanism.
	 * 
	 * @param mapName
	 * @param key
	 * @return
	 */
	Object getFromMapNoWait(String mapName, String key);

	/**
	 * get the specify cache from this dictionary.
	 * 
	 * @param mapName
	 * @param key
	 * @return
	 */
	Object getFromMap(String mapName, String key);

	/**
	 * get all the names of the map.
	 * 
	 * @return
	 */
	List<String> listAllMapNames();

	/**
	 * the size of current map.
	 * 
	 * @param mapName
	 * @return
	 */
	int getMapSize(String mapName);
}
