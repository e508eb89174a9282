/*
 * Renaming a constant changes the names that STATUS_CHANGE broadcasts and saved caches carry.
 */
package com.teldelor.devro.audio;

/**
 * State of one cache entry. NONE stands for an unknown item; the name travels in STATUS_CHANGE
 * broadcasts and in the saved cache file.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
