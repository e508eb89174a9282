/*
 * Mirrors FileDownloader progress broadcasts into the owning service's cache and re-broadcasts
 * them under the AudioCache actions. Each branch first checks that FROM_URI is non-empty and
 * already an item of service.cache, so downloads the cache does not track change nothing.
 * DOWNLOADING sets the item status and relays the target path. DOWNLOADED sets the item flag true
 * and its status to DOWNLOADED, and passes AUTOPLAY through. CANCELLED and ERROR only set the
 * status; ERROR also relays an error broadcast.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		
		public AudioCacheService$FileDownloaderReceiver(AudioCacheService svc){
			this.service = svc;
		}
		
		@Override
        public void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();
                
                if ("com.teldelor.devro.ahlam01.FileDownloader.broadcast.DOWNLOADING".equals(action))
                {
                	String fromUri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");

                	if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)){
                		String filePath = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.TO_PATH");
                		service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);

                		service.broadcastDownloading(fromUri, filePath);
                	}
                }
                
                // This starts a new if rather than an else-if, but the actions are distinct
                // strings, so at most one branch runs for an intent.
                if ("com.teldelor.devro.ahlam01.FileDownloader.broadcast.DOWNLOADED".equals(action))
                {
                	String fromUri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");

                	//ignore files the cache does not know about
                	if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)){
                		String filePath = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.TO_PATH");
                		// The flag is set true here; deleteItem sets it false when the item's file
                		// is gone.
                		service.cache.setItemFlag(fromUri, true);
                		service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
                		boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
                		
                		service.broadcastDownloaded(fromUri, filePath, autoplay);
                	}
                	
                } else if ("com.teldelor.devro.ahlam01.FileDownloader.broadcast.CANCELLED".equals(action)){

                	String fromUri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");
                	
                	if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)){
                		service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
                	}
                } else if ("com.teldelor.devro.ahlam01.FileDownloader.broadcast.ERROR".equals(action)){
                	
                	String fromUri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");
                	
                	if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)){
                		service.cache.setItemStatus(fromUri, CacheState.ERROR);
                		// With a message it goes out as the FILE extra through broadcastErrorFile;
                		// without one the FILE extra is empty.
                		String error = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
                		if (error != null && error.length() > 0)
                			service.broadcastErrorFile(error);
                		else
                			service.broadcastError();
                	}
                }
        }
	}
