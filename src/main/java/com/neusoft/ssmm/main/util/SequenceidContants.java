/*
 * Holds the cache key under which the generator stores its SeqIdUnit.
 */
package com.neusoft.ssmm.main.util;

public class SequenceidContants {

	/**
	 * 缓存中保存序号所用的键
	 */
	public static final String SEQUENCE_ID = "sequenceid";

}
