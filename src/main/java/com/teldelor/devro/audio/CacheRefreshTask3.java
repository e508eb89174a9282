/*
 * In the background, reconciles the cache entry of each item in the owner's playlist with network
 * state and the playback service, then refreshes the list on the UI thread if anything changed.
 * The owner field is assigned from outside and must be set before execute. With a playback
 * service, the task clears flags, starts downloads for queued tracks, stops stale playing entries
 * and records the current track's state; without one, it only clears flags.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Track cache refresh task.
 * 
 */
final class CacheRefreshTask3 extends AsyncTask {
	
	/**
	 * Activity.
	 */
	Audio87388 owner;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	protected final void onCancelled() {
		// does nothing
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	protected final Object doInBackground(final Object[] args) {
		boolean listChanged = false;
		// With no playlist or no cache service, the task returns false and the list is left alone.
		if (owner.playlist != null && owner.cacheService != null) {
			// Network state is read once, so every item in the pass is judged against the same
			// values.
			final boolean onWifi = ConnectivityUtil.isWifiConnected();
			final boolean onNetwork = ConnectivityUtil.isOnline();
			if (owner.audioService != null) {
				boolean currentInList = owner.playlist.matches(owner.audioService.getPlaylist());
				// When the service is playing a different playlist, no item counts as current, so
				// the status block further down is skipped for every item.
				AudioItem currentItem = (currentInList) ? owner.audioService.getCurrentItem() : AudioItem.empty();
				int count = owner.playlist.size();
				// Cancelling stops the loop between items; changes already made stay, and
				// listChanged is still returned.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = owner.playlist.getItem(i);
					if (item != null) {
						String trackUrl = item.getUrl();
						boolean trackCurrent = item.isSameAs(currentItem);
						if (owner.cacheService.containsItem(trackUrl)) {
							CacheItem cacheItem = owner.cacheService.getItem(trackUrl);
							// Off Wi-Fi, every cached item's flag is cleared; on Wi-Fi, only items
							// for which isItemProtected is false are cleared.
							if (cacheItem.isCached()) {
								// check protected
								if (!onWifi || !owner.isItemProtected(trackUrl)) {
									// clear item flag
									owner.cacheService.setItemFlag(trackUrl, false);
									listChanged = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// Starting a download does not set listChanged; only flag and status
							// changes do.
							if (onNetwork && cacheState == CacheState.QUEUED) {
								// check if download allowed
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									// download item
									owner.cacheService.download(item.getUrl(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// if not the current track
                                if (!currentInList || !trackCurrent) {
									// ensure not playing anywhere else
									owner.cacheService.setItemStatus(trackUrl, CacheState.STOPPED);
									listChanged = true;
                                } 
							}
						} 
						// Runs whether or not the cache holds the URL. A current track that is
						// neither playing nor paused keeps its status.
						if (currentInList && trackCurrent) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.cacheService.setItemStatus(trackUrl, CacheState.STREAMING);
									listChanged = true;
								} else {
									owner.cacheService.setItemStatus(trackUrl, CacheState.PLAYING);
									listChanged = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.cacheService.setItemStatus(trackUrl, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {
				// only clear flags
				int count = owner.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = owner.playlist.getItem(i);
					if (item != null) {
						String trackUrl = item.getUrl();
						if (owner.cacheService.containsItem(trackUrl)) {
							CacheItem cacheItem = owner.cacheService.getItem(trackUrl);
							if (cacheItem.isCached()) {
								// check protected
								if (!onWifi || !owner.isItemProtected(trackUrl)) {
									// clear item flag
									owner.cacheService.setItemFlag(trackUrl, false);
									listChanged = true;
								}
							}
						} 
					}
				}
			}
		}
		return listChanged;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected final void onPostExecute(final Object result) {
		// runs on the UI thread
		boolean listChanged = ((Boolean)result).booleanValue();
		// don't process if cancelled
		if (!isCancelled()) {
			// update list checkboxes if changed
			if (listChanged) {
				// The adapter must be a BaseAdapter, or the cast below throws ClassCastException.
				ListAdapter adapter = owner.getListAdapter();
				if (adapter != null) {
					((BaseAdapter)adapter).notifyDataSetChanged();
				}
			}
		}
	}

}
