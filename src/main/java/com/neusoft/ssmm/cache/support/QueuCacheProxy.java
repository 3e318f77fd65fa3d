package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.CacheFullException;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.base.persistence.CachePersistenceException;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 队列缓存代理实现。
 * <p>
 * 本类继承自 {@link DefaultCacheProxy } <br>
 * 实现了队列缓存。 <br>
 */
public class QueuCacheProxy extends DefaultCacheProxy {

	/**
	 * 日志输出类
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(QueuCacheProxy.class);

	/**
	 * 此类的名称
	 */
	private static final String QUEUE_CACHE_PROXY_NAME = "[QueueCacheProxy]";

	/**
	 * 初始大小为0
	 */
	private static final int COUNT_ZERO = 0;

	/**
	 * 固定闲置队列长度。
	 */
	private int capacity;

	/**
	 * 用于生成key的增量的字符代表。
	 */
	private static final String TIMES_SIGN = "T";

	/**
	 * 接上表达循环次数。
	 */
	private final AtomicInteger loopTimes = new AtomicInteger(COUNT_ZERO);

	/**
	 * key的自增数。
	 */
	private final AtomicInteger incrementNum = new AtomicInteger(COUNT_ZERO);

	/**
	 * 定义缓存队列。
	 */
	protected final Queue<String> queue;

	/**
	 * 初始化缓存队列，此类的名称。
	 * <p>
	 * 
	 * @param capacity  闲置队列的最大容量。
	 */
	public QueuCacheProxy(int capacity) {
		setName(QUEUE_CACHE_PROXY_NAME);
		this.capacity = capacity;
		// The fixed-size queue needs a positive capacity and rejects add once full.
		queue = new ArrayBlockingQueue<String>(this.capacity);
	}

	/**
	 * 获取缓存对像。
	 * <p>
	 * 本类重写了此方法，使其从队列缓存中获取队头元素的key所对应的缓存对象。
	 * 
	 * @param key   缓存对像的键。
	 * @return  对象实例。
	 */
	public Object get(String key) {
		// The key argument is ignored: this always reads the head of the queue, and an empty
		// queue gives null.
		String newKey = queue.peek();
		if (null == newKey) {
			return null;
		}
		try {
			return cache.getFromCache(newKey);
		} catch (NeedsRefreshException e) {
			// Releases the update lock OSCache takes after NeedsRefreshException, so other readers
			// of this key are not blocked.
			cache.cancelUpdate(newKey);
			return null;
		}
	}

	/**
	 * 添加到缓存队列。
	 * <p>
	 * 本类重写了此方法，使其将传入元素放进缓存队列。
	 * 
	 * @param key  缓存的key
	 * @param value  缓存的值
	 * @throws CacheFullException 缓存已满
	 */
	public synchronized void put(String key, Object value) throws CacheFullException {
		if (isFull()) {
			throw new CacheFullException(getName() + "Cache is full! The key:["
					+ key + "] can't put into cache!", key, value);
		}
		String newKey;
		do {
			keyIncrement();
			// With capacity 3, keys run 0T1, 0T2, 1T0, 1T1 and so on, skipping keys still queued,
			// such as restored ones. They repeat after capacity × capacity puts.
			newKey = loopTimes.get() + TIMES_SIGN + incrementNum.get();
		} while (queue.contains(newKey));
		cache.putInCache(newKey, value);
		count.incrementAndGet();
		// The entry is cached and counted before its key is queued.
		queue.add(newKey);
	}

	/**
	 * 移除指定KEY的数据。
	 * <p>
	 * 本类重写了此方法，使其从缓存队列里删除指定key所对应的实例。
	 * 
	 * @param key   要删除的指定key。
	 */
	public void remove(String key) {
		// The key argument is ignored: the oldest queued key is removed, first in first out.
		String newKey = queue.poll();
		if (null == newKey) {
			return;
		}
		cache.removeEntry(newKey);
		count.decrementAndGet();
	}

	/**
	 * 对缓存键进行处理的增量。
	 */
	private void keyIncrement() {
		incrementNum.incrementAndGet();
		if (incrementNum.get() == capacity) {
			incrementNum.set(COUNT_ZERO);
			loopTimes.incrementAndGet();
			if (loopTimes.get() == capacity) {
				loopTimes.set(COUNT_ZERO);
			}
		}
	}

	/**
	 * 获取缓存队列全部的key。
	 * <p>
	 * 
	 * @return 全部key的字符数组。
	 */
	public String[] getAllKeys() {

		String[] keys = new String[queue.size()];
		queue.toArray(keys);
		return keys;
	}

	/**
	 * 恢复 全部key - value
	 * 默认
	 */
	public void restoreAllKeys() {
		// Restored keys go after existing ones and are counted. No folder yet means no keys.
		List<String> keys = keyFinder.findKeys();
		if (null != keys) {
			queue.addAll(keys);
			count.addAndGet(keys.size());
		}
	}

	/**
	 * 清空队列缓存。
	 * <p>
	 * 继承自 {@link DefaultCacheProxy } 的 {@link DefaultCacheProxy#clear()}
	 * <br> 本类重写了此方法，使其将缓存队列里所有元素删除，计数器设置为0。 <br>
	 * 
	 */
	public void clear() {
		try {
			queue.clear();
			if (null != cache.getCache().getPersistenceListener()) {
				cache.getCache().getPersistenceListener().clear();
			}
		} catch (CachePersistenceException e) {
			LOG.error(getName() + " Cache clear error!", e);
		}
		// The count resets even when clearing persistence fails.
		count.set(COUNT_ZERO);
	}
}
