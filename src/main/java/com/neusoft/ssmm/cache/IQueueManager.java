package com.neusoft.ssmm.cache;

import java.util.List;

/**
 * @description management all the queue for client business facilitates.
 */
public interface IQueueManager extends ICacheManager<String, Object> {
	/**
	 * create a queue cache in this manager.name of the queue is used to get
	 * queue cache from this manger.
	 * 
	 * @param cacheName
	 */
	void createQueue(String cacheName);

	/**
	 * same as push2Queue method without waiting mechanism
	 * 
	 * @param cacheName
	 * @param value
	 */
	void push2QueueNoWait(String cacheName, Object value);

	/**
	 * stored the object in the queue.
	 * <p>
	 * if the storage room of cache is full, the current queue will be waited,
	 * until the element can be removed from this cache.
	 * 
	 * @param cacheName
	 * @param value
	 */
	void push2Queue(String cacheName, Object value);

	/**
	 * get cache object without waiting mechanism and remove it from the cache.
	 * 
	 * @param cacheName
	 * @return
	 */
	Object pollFromQueueNoWait(String cacheName);

	/**
	 * get the head element from this cache.
	 * 
	 * @param cacheName
	 * @return
	 */
	Object pollFromQueue(String cacheName);

	/**
	 * same as poll method without waiting mechanism and not removed from
	 * current cache.
	 * 
	 * @param cacheName
	 * @return
	 */
	Object peakFromQueueNoWait(String cacheName);

	/**
	 * get cache object from the queue without removed from it.
	 * 
	 * @param cacheName
	 * @return
	 */
	Object peakFromQueue(String cacheName);

	/**
	 * get all the names of the queue.
	 * 
	 * @return
	 */
	List<String> listAllQueueNames();

	/**
	 * the size of current queue.
	 * 
	 * @param cacheName
	 * @return
	 */
	int getQueueSize(String cacheName);

	/**
	 * when program has been shutdowned or break for any reason,it can make sure
	 * that the element be restored from the disk.
	 * 
	 * @param cacheName
	 */
	void restoreData(String cacheName);
}
