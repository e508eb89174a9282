/*
 * Relays each state change of a loaded cache to the receiver's service. The service always
 * broadcasts it, and its own listener also gets it when one is set.
 */
package com.teldelor.devro.audio;

/**
 * Passes state changes of a freshly loaded cache on to its service, like ServiceStatusListener.
 */
public class LoaderStatusListener implements AudioCacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public LoaderStatusListener(AudioCacheService$AudioCacheLoaderReceiver receiver){
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status){
		receiver.service.broadcastStatusChange(uri, status);
		if (receiver.service.listener != null)
			receiver.service.listener.onStatusChanged(uri, status);
	}
}
