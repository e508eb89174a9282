/*
 * Handles the cache saver's result broadcasts for the owning AudioCacheService, and acts only when
 * the reported filename equals savingFile. Saved, cancelled and error replies all relay a
 * broadcast, clear the saving state and then start any load that requestLoad queued in
 * pendingFile. So the switch to a new cache file waits for the old one's save to end, whatever its
 * outcome.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		
		public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService svc){
			this.service = svc;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename;
			
			if ("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.SAVED".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
				
				if (filename != null && filename.equals(service.savingFile)){
					service.broadcastSaved(filename);
					
					service.saving = false;
					// savingFile is reset so a later saveCache of the same name is not refused as
					// already in progress.
					service.savingFile = "";
					
					// Example: with 'a.dat' loaded, requestLoad('b.dat') queued 'b.dat' and saved
					// 'a.dat'; this reply is what finally calls loadCache('b.dat').
					if (service.pendingFile != null && service.pendingFile.length() > 0){
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			}else if ("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
				
				if (filename != null && filename.equals(service.savingFile)){
					//broadcast cancelled
					service.broadcastCancelled(filename);
					
					service.saving = false;
					service.savingFile = "";
					
					if (service.pendingFile != null && service.pendingFile.length() > 0){
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			}else if ("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.ERROR".equals(action)){
				
				filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
				
				if (filename != null && filename.equals(service.savingFile)){
					//broadcast error
					service.broadcastError();
					
					service.saving = false;
					service.savingFile = "";
					
					if (service.pendingFile != null && service.pendingFile.length() > 0){
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
				
			}
		}

	}
