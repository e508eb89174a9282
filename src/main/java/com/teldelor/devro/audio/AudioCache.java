/*
 * Contract for a cache of audio downloads keyed by source URI. Per-URI state, cached flag, path,
 * progress and duration can be read or set, one listener hears state changes, and newItemPath
 * picks where a new download goes under getCacheDirPath.
 */
package com.teldelor.devro.audio;

/**
 * A cache of downloaded audio files, keyed by the URI they were fetched from.
 */
public interface AudioCache {
	CacheItem getItem(String uri);
	String getCacheDirPath();
	void setListener(AudioCacheListener listener);
	void setItemProgress(String uri, int progress);
	void putItem(String uri, int duration, CacheState status);
	void setItemStatus(String uri, CacheState status);
	void setItemPath(String uri, String path);
	void setItemFlag(String uri, boolean flag);
	boolean containsItem(String uri);
	boolean isCached(String uri);
	CacheState getItemStatus(String uri);
	String getItemPath(String uri);
	String getItemName(String uri);
	String newItemPath(String uri);
}
