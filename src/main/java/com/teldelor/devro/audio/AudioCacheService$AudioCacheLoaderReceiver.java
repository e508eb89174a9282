/*
 * Handles the cache loader's result broadcasts for the owning AudioCacheService, and acts only
 * when the reported filename equals the service's loadingFile, so a reply for a load that has
 * since been replaced changes nothing. On LOADED it swaps the service's cache for the one carried
 * in the intent, records it as loadedFile and relays the result. CANCELLED and ERROR only relay.
 * Every matching reply ends by clearing the loading state.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		
		public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService svc){
			this.service = svc;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			String filename;
			
			if ("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.LOADED".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
				
				// Matching on loadingFile drops late replies, e.g. a LOADED for 'a.dat' arriving
				// after loadCache('b.dat') has run.
				if (filename != null && filename.equals(service.loadingFile)){
					service.loadedFile = filename;
					AudioCacheMap cm = intent.getParcelableExtra("com.teldelor.devro.ahlam01.extra.AUDIO_CACHE");
					service.cache = cm;
					// A load of the queued file makes the queued request redundant.
					if (filename.equals(service.pendingFile))
						service.pendingFile = "";
					
					// The cache object from the intent replaces the one that got its listener in
					// onCreate, so a listener is attached to it here.
					service.cache.setListener(new LoaderStatusListener(this));
					service.broadcastLoaded(filename);
					
					service.loading = false;
					service.loadingFile = "";
				}
			}else if ("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
				
				if (filename != null && filename.equals(service.loadingFile)){
					//broadcast cancelled
					service.broadcastCancelled(filename);
					
					service.loading = false;
					service.loadingFile = "";
				}
			}else if ("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.ERROR".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFile)){
					//broadcast error
					service.broadcastError();
					
					service.loading = false;
					service.loadingFile = "";
				}
				
			}
		}
		

	}
