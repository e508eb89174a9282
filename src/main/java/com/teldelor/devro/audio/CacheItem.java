/*
 * A plain mutable record whose package-private fields the cache code in this package sets
 * directly; a new one starts as NONE, not cached, with an empty path.
 */
package com.teldelor.devro.audio;

/**
 * One cache entry: its state, whether its file is on disk (the flag), the file path, the stored
 * play position and the duration.
 */
public class CacheItem {
	CacheState state = CacheState.NONE;
	boolean cached;
	String path = "";
	int progress;
	int duration;

	static CacheItem empty(){
		return new CacheItem();
	}

	public CacheState getState(){
		return state;
	}

	public boolean isCached(){
		return cached;
	}
}
