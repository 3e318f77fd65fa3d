package com.neusoft.ssmm.main.util;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 序号产生器
 */
public class SequenceidGenerator implements Serializable {
	public static final Logger LOG = LoggerFactory.getLogger(SequenceidGenerator.class);

	private static final long serialVersionUID = 1L;

	private static final SequenceidGenerator sequenceidGenerator = new SequenceidGenerator();
	private IMapManager mapManager = null;

	private static final AtomicInteger squenceId = new AtomicInteger(0);

	private static final long MAX_VALUE = 100000L;
	private final AtomicInteger currentCount = new AtomicInteger(0);
	private SeqIdUnit seqIdUnit = null;

	private SequenceidGenerator() {

	}

	public static SequenceidGenerator getInstance() {
		return sequenceidGenerator;
	}

	/**
	 * Gives ids counting up from the restored start, returning 100001 once before the counter
	 * restarts. The first id, and every id from the 500th on, is stored in the cache so a restart,
	 * which skips 500, resumes past every id issued.
	 */
	public synchronized int next() {
		int newId ;

		// On the first call, starts 500 above the stored id, or at 0 if that reaches MAX_VALUE.
		// For example, stored 1200 resumes after 1700, and stored 99700 resumes after 0.
		if(null==mapManager){
			mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
			seqIdUnit = (SeqIdUnit) mapManager.getFromCacheNoWait("sequenceidGenerator", SequenceidContants.SEQUENCE_ID);
			if(null!=seqIdUnit){
				// 从缓存恢复时跳过一段，避免与重启前已发出的序号重复
				int temp = seqIdUnit.getNewId() + 500;
				if (temp >= MAX_VALUE) {
					temp = 0;
				}
				currentCount.set(temp);
				squenceId.set(temp);
			}else{
				seqIdUnit = SeqIdUnit.getInstance();
			}
			
		}
		newId = squenceId.incrementAndGet();
		// The value 100001 is still returned, and the next call yields 1.
		if (newId > MAX_VALUE) {
			squenceId.set(0);
		}
		int currentCountInt = currentCount.get();
		// 用 >= 而不是 ==，保证计算安全
		if ((newId - currentCountInt) >= 500 || newId == currentCountInt + 1) {

			seqIdUnit.setNewId(newId );
			seqIdUnit.setUpdateTime(System.currentTimeMillis());
			
			mapManager.put2MapNoWait("sequenceidGenerator", SequenceidContants.SEQUENCE_ID, seqIdUnit);
		}
		
		return newId;
	}
}
