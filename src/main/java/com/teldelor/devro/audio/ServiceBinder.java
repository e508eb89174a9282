/*
 * Gives in-process clients a direct reference to the service, which is only usable when client and
 * service share one process.
 */
package com.teldelor.devro.audio;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by AudioService and AudioCacheService to local clients; getService() hands back
 * the service itself, which callers cast to its class.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service){
		this.service = service;
	}

	public Service getService(){
		return service;
	}
}
