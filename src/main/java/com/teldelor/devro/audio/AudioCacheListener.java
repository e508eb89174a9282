/*
 * One callback receiving the URI and its new cache state.
 */
package com.teldelor.devro.audio;

/**
 * Told by an AudioCache when an item's state changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String uri, CacheState status);
}
