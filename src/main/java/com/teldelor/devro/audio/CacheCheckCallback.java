/*
 * Carries the item's URI and file path from the delete request through to FileCheckTask's result,
 * so the service updates the right entry once the background delete finishes and the result is
 * delivered on the main thread.
 */
package com.teldelor.devro.audio;

/**
 * Ends a delete once FileCheckTask has removed the cached file: the item is unflagged and set
 * READY and DELETED is broadcast, or an ERROR names the file that could not be removed.
 */
public class CacheCheckCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	public CacheCheckCallback(AudioCacheService service, String uri, String path){
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onFileChecked(boolean deleted){
		if (deleted){
			service.setItemFlag(uri, false);
			service.setItemStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}else
			service.broadcastErrorMessage(uri, "Could not delete " + path);
	}
}
