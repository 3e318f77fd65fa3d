/*
 * Holds the last issued sequence id and its refresh time in milliseconds. SequenceidGenerator
 * fills this one shared instance and stores it in the cache so that ids can resume after a
 * restart.
 */
package com.neusoft.ssmm.main.util;

import java.io.Serializable;

/**
 * 序号生成器在缓存中保存的最新序号及刷新时间
 */
public class SeqIdUnit implements Serializable {

	private int newId;
	private long updateTime;// 刷新时间
	private static final SeqIdUnit seqIdUnit = new SeqIdUnit();

	/**
	 * 构造函数
	 */
	private SeqIdUnit() {

	}

	public static SeqIdUnit getInstance() {
		return seqIdUnit;
	}

	public int getNewId() {
		return newId;
	}

	public void setNewId(int newId) {
		this.newId = newId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
