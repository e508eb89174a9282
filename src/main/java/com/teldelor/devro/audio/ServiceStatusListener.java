/*
 * Passes each cache status change on twice, first as a broadcast from the service and then to the
 * service's listener field when one is set.
 */
package com.teldelor.devro.audio;

/**
 * Passes state changes of the service's cache on as STATUS_CHANGE broadcasts and to the listener
 * set on the service.
 */
public class ServiceStatusListener implements AudioCacheListener {
	final AudioCacheService service;

	public ServiceStatusListener(AudioCacheService service){
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status){
		service.broadcastStatusChange(uri, status);
		// The field is read at every change, so setting or clearing it later needs no new
		// ServiceStatusListener.
		if (service.listener != null)
			service.listener.onStatusChanged(uri, status);
	}
}
