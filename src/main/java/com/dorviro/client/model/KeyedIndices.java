/*
 * Pairs a string key with an int array. The array reference is stored and returned as is, so every
 * holder shares it.
 */
package com.dorviro.client.model;

public final class KeyedIndices {
	
	private String key;
	private int[] indices;
	
	public KeyedIndices(String key, int[] indices) {
		this.key = key;
		this.indices = indices;
	}
	
	public final String getKey() {
		return key;
	}
	
	public final int[] getIndices() {
		return indices;
	}
}
