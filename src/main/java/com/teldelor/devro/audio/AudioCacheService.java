/*
 * Android service that owns an AudioCache of downloaded audio items, forwards the AudioCache
 * interface to it, and drives three helper services: FileDownloader for single files, and
 * AudioCacheSaver and AudioCacheLoader for writing and reading the whole cache. Work is started
 * with startService intents. Results come back as broadcasts to the receivers registered in
 * onCreate, which update this class's package-visible fields and re-broadcast under AudioCache
 * actions. loadingFile and savingFile name the latest load and save, and requestLoad uses
 * pendingFile to save the current cache before loading another. onDestroy unregisters the
 * receivers, saves loadedFile and drops the cache.
 */
package com.teldelor.devro.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {

	/**
	 * Replaced as a whole by the loader receiver after a load, and set to null in onDestroy; the
	 * delegate methods check for null.
	 */
	AudioCache cache;
	/**
	 * Name of the cache file now in memory; empty until a load succeeds, which lets requestLoad
	 * load directly.
	 */
	String loadedFile;
	/**
	 * Name of the load last started; the loader receiver ignores replies for any other name.
	 */
	String loadingFile;
	String savingFile;
	/**
	 * File to load once the current save ends; empty means nothing is queued.
	 */
	String pendingFile;
	boolean saving, loading;
	AudioCacheListener listener;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private final Handler handler = new Handler();  
	
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Starts with an empty map so the delegates work before onCreate, which keeps this map unless
	 * it is null or EMPTY.
	 */
	public AudioCacheService(){
	    super();
	    loadedFile = "";
	    pendingFile = "";
	    cache = new AudioCacheMap();
	}	
		
	/**
	 * RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU); with it, other apps' broadcasts do
	 * not reach these receivers.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	/**
	 * Refuses an empty name, a null cache, or a name equal to savingFile, so a second save of a
	 * file in progress is dropped.
	 */
	private void saveCache(String filename){
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)){
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast needs cache to be an AudioCacheMap, since it is sent as a parcelable extra.
			intent.putExtra("com.teldelor.devro.ahlam01.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
			saving = true;
			savingFile = filename;

			this.startService(intent);
		}
	}
	
	/**
	 * Returns true when the item's file already exists (announced with ALREADY_IN_CACHE) or a
	 * download was started; false for a null or empty uri, a null cache, or when offline.
	 * overwrite only decides whether the existing-file shortcut is tried.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		boolean downloading = false;
		if (cache != null && uri != null && uri.length() > 0) {
			if (!overwrite && cache.isCached(uri)){
				String filePath = cache.getItemPath(uri);
				if (new File(filePath).exists()){
					cache.setItemStatus(uri, CacheState.READY);

					Intent intent = new Intent();
					intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
					intent.putExtra("com.teldelor.devro.ahlam01.extra.TO_PATH", filePath);
					intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}

			//a cached item whose file is missing is downloaded again
			if (ConnectivityUtil.isOnline()){
				// QUEUED holds until the downloader receiver sees DOWNLOADING.
				cache.setItemStatus(uri, CacheState.QUEUED);
				File dirf = new File(cache.getCacheDirPath());
				// The cache directory must exist before a file path inside it is handed out; the
				// mkdirs result is not checked.
				dirf.mkdirs();
				
				// The path is recorded on the item before the downloader starts, so getItemPath
				// returns the same file the downloader writes.
				String path = cache.newItemPath(uri);
				cache.setItemPath(uri, path);
				
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
				intent.putExtra("com.teldelor.devro.ahlam01.extra.TO_PATH", cache.getItemPath(uri));
				intent.putExtra("com.teldelor.devro.ahlam01.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", autoplay);
				intent.putExtra("com.teldelor.devro.ahlam01.extra.OVERWRITE", false);
				ArrayList<String> invalidTypes = new ArrayList<String>();
				invalidTypes.add("text/html");
				intent.putStringArrayListExtra("com.teldelor.devro.ahlam01.extra.UNACCEPTABLE_MIME_TYPES", invalidTypes);
				
				this.startService(intent);
				
				downloading = true;
			}
		}			
		
		return downloading;
	}	
	
	/**
	 * Returns false only when the guard fails (null cache, empty uri, offline, or item not
	 * cached); it also returns true when the item has no path and nothing is done.
	 */
	public final boolean deleteItem(String uri){
		boolean deleting = true;

		if (cache != null && uri != null && uri.length() > 0 && ConnectivityUtil.isOnline() && cache.isCached(uri)){
			//delete
			String path = cache.getItemPath(uri);
			if (path != null && path.length() > 0){
				File f = new File(path);
				// An existing file goes to FileCheckTask with a callback for this uri and path; a
				// file already gone just clears the item's flag and resets its status to READY.
				if (f.exists()){
					FileCheckTask ckt = new FileCheckTask(new CacheCheckCallback(this, uri, path));
					ckt.execute(path);
				}else{
					cache.setItemFlag(uri, false);
					cache.setItemStatus(uri, CacheState.READY);
				}
			}
		}else
			deleting = false;
		
		return deleting;
	}
	
	/**
	 * Sends a CANCEL to FileDownloader only for an item in DOWNLOADING; a QUEUED or any other item
	 * is left as it is.
	 */
	public final void cancelDownload(String uri){
		if (cache != null && uri != null && uri.length() > 0){
			CacheState status = cache.getItemStatus(uri);
			
			if (status == CacheState.DOWNLOADING){
				Intent intent = new Intent("com.teldelor.devro.ahlam01.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
				this.startService(intent);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onCreate(){		
		ConnectivityUtil.context = getApplicationContext();
		//set the listener for the collection...
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		// The loader receiver attaches its own listener whenever a loaded cache replaces this one.
		cache.setListener(new ServiceStatusListener(this));
		
		// Each receiver is created and registered only if absent, so registration happens at most
		// once per receiver field.
		if (downloaderReceiver == null){
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.teldelor.devro.ahlam01.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.teldelor.devro.ahlam01.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.teldelor.devro.ahlam01.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);	
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
				
		}
		
		if (saverReceiver == null){
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);	
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
				
		}		
		
		if (loaderReceiver == null){
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);	
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				this.loading = false;
				loadingFile = "";
			}
				
		}
	}

	@Override
	public void onDestroy(){
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		// savingFile was reset just above, so a save of the same file still in flight does not
		// block this one; an empty loadedFile makes saveCache do nothing. The saver receiver is
		// already gone, so the SAVED reply and pendingFile are not handled.
		saveCache(loadedFile);
		
		if (cache != null)
			cache.setListener(null);	
		
		// From here the delegates return their fallback values.
		cache = null;
	}

	@Override
	public int  onStartCommand(Intent intent, int flags, int startId){
		// Every branch leaves START_NOT_STICKY.
		int result = START_NOT_STICKY;
		final String action = intent.getAction();
		
		if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.START")){
			result = START_NOT_STICKY;
		}else if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.SAVE_CACHE")){
			String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name.
			if (filename == null || filename.length() == 0) filename = "com.teldelor.devro.ahlam01_cache.dat";
			saveCache(filename);
		}else if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.LOAD_CACHE")){
			String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
			if (filename == null || filename.length() == 0) filename = "com.teldelor.devro.ahlam01_cache.dat";
			loadCache(filename);
		}else if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.SET_ITEM")){
			
		}else if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD")){
			String uri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.teldelor.devro.ahlam01.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
			// The boolean result is dropped; callers learn the outcome from the broadcasts.
			this.download(uri, overwrite, autoplay);
		}else if (action.equals("com.teldelor.devro.ahlam01.AudioCache.action.DELETE")){
			String uri = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FROM_URI");
			this.deleteItem(uri);
		}
		
		return result;
	}
	
	
	/* AudioCache interface delegates */
	@Override
	public final CacheItem getItem(String uri) {
		// Like the delegates below, falls back to an empty or neutral value when cache is null
		// after onDestroy.
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final void setListener(AudioCacheListener l) {
		// Only stored on the service; the cache's own listener is the one set in onCreate and by
		// the loader receiver.
		listener = l;
	}

	@Override
	public final void setItemProgress(String uri, int progress) {
		if (cache != null)
			cache.setItemProgress(uri, progress);
	}

	@Override
	public final void putItem(String uri, int duration, CacheState status) {
		if (cache != null)
			cache.putItem(uri, duration, status);
	}

	@Override
	public final void setItemStatus(String uri, CacheState status) {
		if (cache != null)
			cache.setItemStatus(uri, status);
	}

	@Override
	public final void setItemPath(String uri, String path) {
		if (cache != null)
			cache.setItemPath(uri, path);
	}

	@Override
	public final void setItemFlag(String uri, boolean flag) {
		if (cache != null)
			cache.setItemFlag(uri, flag);
	}

	@Override
	public final boolean containsItem(String uri) {
		return cache != null ? cache.containsItem(uri) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final CacheState getItemStatus(String uri) {
		return cache != null ? cache.getItemStatus(uri) : CacheState.NONE;
	}

	@Override
	public final String getItemPath(String uri) {
		return cache != null ? cache.getItemPath(uri) : "";
	}

	@Override
	public final String getItemName(String uri) {
		return cache != null ? cache.getItemName(uri) : "";
	}

	@Override
	public final String newItemPath(String uri) {
		return cache != null ? cache.newItemPath(uri) : "";
	}
	/* END AudioCache interface delegates */
	
	final void broadcastSaved(String filename){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
		sendBroadcast(intent);		
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		//broadcast that delete is complete
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", fromUri);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * The downloader receiver passes an error message here, so the FILE extra carries that message
	 * rather than a file name.
	 */
	final void broadcastErrorFile(String filename){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILE", filename);
		sendBroadcast(intent);		
	}	
	
	final void broadcastError(){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILE", "");
		sendBroadcast(intent);		
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILE", fromUri);
		sendBroadcast(intent);		
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", fromUri);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.TO_PATH", toPath);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", fromUri);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String uri, CacheState status){
		//send the filename and new status
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as the enum constant's name, a plain string that CacheState.valueOf
		// can turn back into the constant.
		intent.putExtra("com.teldelor.devro.ahlam01.extra.STATUS", status.name());
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILE", uri);
		sendBroadcast(intent);		
	}
	
	final void broadcastLoaded(String filename){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
		sendBroadcast(intent);		
	}
	
	final void broadcastCancelled(String filename){
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
		sendBroadcast(intent);		
	}	
	
	/**
	 * Starts AudioCacheLoader and records the name in loadingFile, which the loader receiver
	 * matches; a repeat request for the name already loading is ignored.
	 */
	final void loadCache(String filename){
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)){
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			this.startService(intent);
			
			// Starting the queued file's load empties the queue.
			if (filename.equals(pendingFile))
				pendingFile = "";
		}
	}
	
	/**
	 * Example: with 'a.dat' loaded, request 'b.dat' queues 'b.dat' and saves 'a.dat'; request
	 * 'a.dat' only clears the queue; with nothing loaded, 'b.dat' is loaded at once. An empty or
	 * null name does nothing.
	 */
	public final void requestLoad(String filename){
		if (filename != null && filename.length() > 0)
		{	
			if ((loadedFile != null && loadedFile.length() != 0) && !filename.equals(loadedFile)){
				//save the loaded cache first; the new one is loaded once saving ends
				pendingFile = filename;
				saveCache(loadedFile);
			}else if (loadedFile == null || loadedFile.length() == 0){
				loadCache(filename);
			}else{
				// Asking for the file already loaded cancels a queued switch.
				pendingFile = "";
			}
		}
	}
}
