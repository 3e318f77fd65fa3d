package com.neusoft.ssmm.cache;

/**
 * Thrown when a cache already holds its capacity; keeps the entry that could not be put.
 */
public class CacheFullException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object key;

	private final Object value;

	public CacheFullException(String message, Object key, Object value) {
		super(message);
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
