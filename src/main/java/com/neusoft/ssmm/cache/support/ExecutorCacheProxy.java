/*
 * Keeps cache entries in memory and hands them to the underlying cache on background threads. put
 * records each entry in both the in-memory map and the pending map, and get reads the in-memory
 * map first, then the pending one. Once startup runs, one worker repeatedly moves pending entries
 * older than subTime seconds into cache, and another removes queued keys from cache. remove drops
 * a key from both maps and may queue it for that removal. The writing flag keeps the put worker
 * from starting a flush while another is marked in progress, and isWork ends both workers' loops.
 */
package com.neusoft.ssmm.cache.support;

import com.neusoft.ssmm.cache.CacheFullException;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.opensymphony.oscache.base.persistence.CachePersistenceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池缓存代理实现。
 * <p>
 * 本类继承自 {@link DefaultCacheProxy } <br>
 * 实现了基于两个线程分别完成类的 放值和移除值的操作 <br>
 */
public class ExecutorCacheProxy extends DefaultCacheProxy {

    /** 日志输出类 */
    public static final Logger LOG = LoggerFactory.getLogger(ExecutorCacheProxy.class);

    /** 本类的名称 */
    private static final String SECP_NAME = "ExecutorCacheProxy ";

    /** 待写入文件队列 */
    private final ConcurrentHashMap<String, Object> ready2PutMap = new ConcurrentHashMap<String, Object>();
    /** 内存队列 */
    private final ConcurrentHashMap<String, Object> storedElementMap = new ConcurrentHashMap<String, Object>();
    /** 待删除数据队列 */
    private final ConcurrentHashMap<String, Object> ready2RemoveMap = new ConcurrentHashMap<String, Object>();
    /** 待删除key队列 */
    private final ConcurrentLinkedQueue<String> ready2RemoveKeys = new ConcurrentLinkedQueue<String>();

    /** 添加数据线程池 */
    private final ExecutorService putThreadPool = Executors.newSingleThreadExecutor();

    /** 移除数据线程池 */
    private final ExecutorService removeThreadPool = Executors.newSingleThreadExecutor();

    /** 控制是否正在写 */
    private final AtomicBoolean writing = new AtomicBoolean(false);

    /** 线程循环开关 */
    private volatile boolean isWork = true;
    
    //配置文件刷写时间
    private int subTime = Integer.parseInt(LoadConfigFile.getInstance()
            .getFilewriteTime());
    
    /**
     * 队列缓存代理的默认构造函数。
     * <p>
     * 使用名称SECP_NAME <br> 
     * 修改虚拟机退出时的钩子函数
     */
    public ExecutorCacheProxy() {

        // Of the three constructors, only this one registers the flush hook below.
        setName(SECP_NAME);

        // On JVM exit the hook writes every pending entry through storedCacheLogoutList, however
        // young.
        Runtime.getRuntime().addShutdownHook(new Thread() {

            public void run() {

                /** 存储内存数据 */
            	storedCacheLogoutList();
            }
        });
    }

    /**
     * 根据类名设置指定的配置刷写文件路径。
     * 
     * @param name				类名
     * @param path				文件路径
     */
    public ExecutorCacheProxy(String name, String path) {

        setName(name);

        // cacheConfigPath is set only for a non-null, non-empty path; otherwise a
        // NullPointerException naming the proxy is thrown and nothing else changes.
        if (null != path && path.length() > 0) {

        	cacheConfigPath = path;
            
        } else {
            throw new NullPointerException(getName() + " path");
        }

    }

    /**
     * 队列缓存代理的构造函数。
     * 
     * @param name				类名
     * @param properties		参数设置
     */
    public ExecutorCacheProxy(String name, Properties properties) {

        super(name, properties);

    }

    /**
     * 启动方法。
     * <p>
     * 继承自 {@link DefaultCacheProxy } 的 {@link DefaultCacheProxy#startup()}<br>
     * 本类重写了此方法，使其启动时增加写文件和删文件的线程。<br>
     */
    public void startup() {

        // The parent's startup runs before the workers are submitted. Each worker then loops on
        // isWork in its own single-thread pool until shutdown or clear sets it false.
        super.startup();

        putThreadPool.execute(new CachePutWorker());
        removeThreadPool.execute(new CacheRemoveWorker());

        LOG.info(getName() + " start runing...");
    }

    /**
     * 启动时恢复key 遍历文件生成每个可以的 Cache Map
     */
    public void restoreAllKeys() {
        // Each found key not already in memory is loaded through the parent's get, not this
        // class's map lookup, and keys whose value is null are skipped. Restored entries go only
        // into storedElementMap, not ready2PutMap, so they are not written out again.
        List<String> allkeys = keyFinder.findKeys();

        if (null != allkeys && allkeys.size() > 0) {

        	for (String key : allkeys) {

                if (storedElementMap.containsKey(key)) {

                    continue;
                }

                Object value = super.get(key);

                if (null == value) {
                    continue;
                }

                storedElementMap.put(key, value);
            }
		}
    }

    /**
     * 注意 : 队列缓存代理本身的缓存队列数 。
     * <p>
     * 继承自 {@link DefaultCacheProxy } 的 {@link DefaultCacheProxy#size()}<br>
     * 本类重写了此方法，使其返回内存队列的大小。<br>
     * 
     * @see com.neusoft.ssmm.cache.support.DefaultCacheProxy#size()
     */
    public int size() {
        // Counts only in-memory entries, including ones already flushed to cache, since a flush
        // does not remove them from storedElementMap.
        return storedElementMap.size();
    }
    /**
     * 获取缓存对像。
     * <p>
     * 本类重写了此方法，使其先从内存队列获取，取不到时再从待写队列获取。
     * 
     * @param key 缓存对像的键。
     * @return 对象实例。
     */
    public Object get(String key) {
    	// A flushed entry stays in storedElementMap, so it is still found here; ready2PutMap is
    	// consulted only when the memory map lacks the key.
    	Object obj = storedElementMap.get(key);
    	if(null == obj){
    		obj = ready2PutMap.get(key);
    	}
        return obj;
    }
    
    /**
     * 获取所有缓存的key值
     * 
     * @return String[]  内存中的Key值
     */
    public String[] getAllKeys(){
    	// Returns a snapshot of the in-memory keys; later puts or removes do not change the
    	// returned array.
    	List<String> storedkeys = new ArrayList<String>();
    	storedkeys.addAll(storedElementMap.keySet());
    	String[] keyArray = new String[storedkeys.size()];
    	return storedkeys.toArray(keyArray);
    }
    /**
     * 添加到缓存队列。
     * <p>
     * 本类重写了此方法，使其将 key,value 加到内存 和 待写队列中 (待写队列中有一个线程则会将数据从队列中写入文件).<br>
     * 
     * @see com.neusoft.ssmm.cache.support.DefaultCacheProxy#put(java.lang.String, java.lang.Object)
     */
    public void put(String key, Object value) throws CacheFullException{

    	if (isFull()) {
            throw new CacheFullException("cache is full!",key,value);
        }

        // Putting an existing key again replaces its value in both maps, so the next flush writes
        // the newest value.
        ready2PutMap.put(key, value);
        storedElementMap.put(key, value);
    }

    /**
     * 移除指定KEY的数据。
     * <p>
     * 本类重写了此方法，使其将超过配置时间的数据放入待删除队列 <br>
     * 并删除内存队列和代写队列中指定的key 对应的数据<br>
     * 
     * @see com.neusoft.ssmm.cache.support.DefaultCacheProxy#remove(java.lang.String)
     */
    public void remove(String key) {
    	try {
    		Object value = storedElementMap.get(key);
    		if(value != null){    
		    	// The value needs a public no-arg getUpdateTime returning a Long in milliseconds.
		    	// Otherwise the exception skips the age check, but the key still leaves both maps.
		    	Method method = value.getClass().getMethod("getUpdateTime",null);
		    	long updateTime = (Long)method.invoke(value, null);
		    	long currentTime = System.currentTimeMillis();
		    	// subTime is in seconds. For example, with subTime 60 an entry updated 60000 ms or
		    	// more ago also has its persisted entry queued for deletion, as has a younger one
		    	// whose key was written before. Other younger entries are only dropped from the maps.
		    	if(currentTime - updateTime >= subTime*1000
		    			|| (null != cache.getCache().getPersistenceListener()
		    			&& cache.getCache().getPersistenceListener().isStored(key))){
		    			// CacheRemoveWorker picks up queued keys and deletes them from cache.
		    			ready2RemoveKeys.add(key);
		    	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ready2PutMap.remove(key);
			storedElementMap.remove(key);
		}
    }

    /**
     * 关闭方法。
     * <p>
     * 本类重写了此方法，使其关闭时距令两个自定义线程停止 <br>
     * 
     * @see com.neusoft.ssmm.cache.support.DefaultCacheProxy#shutdown()
     */
    public void shutdown() {
        // Setting isWork false ends both worker loops after their current pass; the pools'
        // shutdown lets running tasks finish rather than interrupting them.
        super.shutdown();
        isWork = false;
        putThreadPool.shutdown();
        removeThreadPool.shutdown();
    }

    /**
     * 保存内存数据(逻辑退出)<br>
     * 
     * <br>
     *    首先设置写状态为true , 然后遍历hash表<br>
     *    将所有非null 的value放入缓存并完成吸入文件的操作<br>
     *    <br>
     *    设置写状态为 false
     * @return void
     */
    public void storedCacheLogoutList() {
    	// Unlike storedCacheViaList, this writes each pending entry whatever its age, then drops
    	// it from the pending map. Keys are copied first so the map can shrink during the loop.
    	writing.set(true);
    	
        List<String> keyArray = new ArrayList<String>();
        keyArray.addAll(ready2PutMap.keySet());

        for (String key : keyArray) {

            if (null == key) {
                continue;
            }

            Object value = ready2PutMap.get(key);

            if (null == value) {
                continue;
            }
            
            cache.putInCache(key, value);
            ready2PutMap.remove(key);
        }
        
        // Entries left now were put during the loop. They get one age-filtered pass, so younger
        // ones stay pending.
        if (!ready2PutMap.isEmpty()) {
			storedCacheViaList();
		}
      
        writing.set(false);
    }
    
    /**
     * 保存内存数据<br>
     * 
     * <br>
     *    首先设置写状态为true , 然后遍历hash表<br>
     *    将超过刷写时间的非null value放入缓存并完成写入文件的操作<br>
     *    <br>
     *    设置写状态为 false
     * @return void
     */
    private void storedCacheViaList() {
    	
    	writing.set(true);
    	
        // The key snapshot lets entries be removed from ready2PutMap while it is walked; keys
        // added after this point wait for the next pass.
        List<String> keyArray = new ArrayList<String>();
        keyArray.addAll(ready2PutMap.keySet());
        for (String key : keyArray) {
            if (null == key) {
                continue;
            }
            Object value = ready2PutMap.get(key);
            if (null == value) {
                continue;
            }
           
            try {
            	Method method = value.getClass().getMethod("getUpdateTime",null);
            	long updateTime = (Long)method.invoke(value, null);
            	long currentTime = System.currentTimeMillis();
            	
            	// For example, with subTime 30, an entry updated 29000 ms ago stays pending and is
            	// checked again on the worker's next pass.
            	if(currentTime - updateTime >= subTime*1000){
            		cache.putInCache(key, value);
            		ready2PutMap.remove(key);
            	}
					
			} catch (Exception e) {
				// Any exception from the age check or putInCache lands here. The value is then
				// serialized to cache.path/application/<key>.cache, moved to ready2RemoveMap and
				// dropped from the pending map. If that file cannot be written, the entry stays
				// pending and is tried again on the next pass.
				LOG.error(getName()+key+".cache,异常");
				try (FileOutputStream fileOutputStream = new FileOutputStream(
					new File(cache.getProperty("cache.path")
							+ System.getProperty("file.separator")
							+ "application"
							+ System.getProperty("file.separator") + key
							+ ".cache"))) {
					ObjectOutputStream os = new ObjectOutputStream(
							fileOutputStream);
					os.writeObject(value);
					os.close();
					ready2RemoveMap.put(key, value);
					ready2PutMap.remove(key);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			
			try {
				// The 1 ms pause after each key means a pass over n pending keys takes at least n
				// ms.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }

        writing.set(false);
    }

    /**
     * 清空队列缓存。
     * <p>
     * 继承自 {@link DefaultCacheProxy } 的 {@link DefaultCacheProxy#clear()}<br>
     * 本类重写了此方法，使其逻辑清空所有 内存队列， 写文件队列， 删文件 队列 <br>
     * 
     * @see com.neusoft.ssmm.cache.support.DefaultCacheProxy#clear()
     */
    public void clear() {

        try {
            // If the persistence listener's clear throws, the maps are left as they were and
            // isWork stays unchanged.
            if (null != cache.getCache().getPersistenceListener()) {
                cache.getCache().getPersistenceListener().clear();
            }
            
            ready2PutMap.clear();
            storedElementMap.clear();
            ready2RemoveKeys.clear();
            // After clear both workers leave their loops. Once they have, setWork(true) alone does
            // not restart them, since their run methods have returned.
            isWork = false;
        } catch (CachePersistenceException e) {
            LOG.error(getName() + " Cache clear error!", e);
        }
    }
    
    /**
     * Runs on putThreadPool. A Throwable from one pass is logged and the loop goes on, so one
     * failing entry does not stop later flushes.
     */
    class CachePutWorker implements Runnable {
        /**
         * 当对象点执行start方法的时候会执行此方法
         */
        public void run() {

            LOG.info(getName() + " CachePutWorker is runing .");
            while (isWork) {
                try {
                    work();
                } catch (Throwable t) {
                    LOG.error(getName() + " CachePutWorker unexpected exception", t);
                }
            }
        }

        /**
         * 工作方法。
         * <p>
         * 首先判断内存队列 <br> 
         *    不为空时将 key，和 value写文件后将value从队列移除<br>
         *    为空时，将线程睡眠 1毫秒<br>
         *    最然判断写状态是否为开启状态，如果为关闭状态则写,else不写<br>写的操作<br>
         *  
         * @return void
         */
        private void work() {
            // When nothing is pending it pauses 1 ms, then still calls storedCacheViaList, which
            // finds no keys and returns at once.
            if (ready2PutMap.isEmpty()) {
                synchronized (this) {
                    try {
                    	Thread.sleep(1);
                    } catch (Throwable e) {
                        LOG.error(getName() + " PutRemoveWork exception", e);
                    }
                }

            }
            // Skipped while the writing flag is set, for example during the shutdown flush in
            // storedCacheLogoutList.
            if (!writing.get()) {
            	storedCacheViaList();
            }

        }
    }

    /**
     * Runs on removeThreadPool. Unlike the put worker, a Throwable escaping work ends this worker,
     * since run does not loop; errors for single keys are caught inside.
     */
    class CacheRemoveWorker implements Runnable {

        public void run() {

            try {
                LOG.info(getName() + " CacheRemoveWorker is runing .");
                work();
            } catch (Throwable t) {
                LOG.error(getName() + " CacheRemoveWorker unexpected exception", t);
            }
        }

        private void work() {
            while (isWork){
            	// With nothing queued it pauses 1 ms and rechecks isWork before looking again.
            	if(ready2RemoveKeys.isEmpty()){
            		synchronized (this) {
            			try {
                        	Thread.sleep(1);
                        } catch (InterruptedException e) {
                            LOG.error(getName() + " PutRemoveWork exception", e);
                        }
                        continue;
                    }	
            	}
            	// A ConcurrentLinkedQueue may be changed while it is iterated. A key whose
            	// removeEntry throws is not removed from the queue, so it is retried on the next
            	// pass.
            	for (String removedKey : ready2RemoveKeys) {
            		try {
            			 cache.removeEntry(removedKey);
            			 ready2RemoveKeys.remove(removedKey);
            			 Thread.sleep(1);
	                }catch (Throwable e) {
	                	LOG.error(getName() + " remove key["+removedKey+"] exception:", e);
	                }
            	}
            }

        }

    }
    
    public boolean isWork() {
        return isWork;
    }

    /**
     * Only sets the loop flag; it does not submit new workers.
     */
    public void setWork(boolean isWork) {
        this.isWork = isWork;
    }

    /**
     * Serializes a fixed string to a fixed file path the same way the fallback in
     * storedCacheViaList writes a value; it uses no proxy state.
     */
    public static void main(String[] arg) {
        try {
				FileOutputStream fileOutputStream = new FileOutputStream(
				new File("F:\\ssmm-simulator_2008_11_20_1_0_0\\bin\\pool\\submit_q\\application\\22234567890.txt"));
				ObjectOutputStream os = new ObjectOutputStream(
						fileOutputStream);
				os.writeObject("12345");
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
         
    }
}
