package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs on a worker thread. owner must be set before execute, since the constructor leaves it null.
 */
final class CacheSyncTask3 extends AsyncTask {

  Audio87394 owner; //reference to parent

  CacheSyncTask3() {}
  
  @Override
  protected final Object doInBackground(Object... params) {
    boolean changed = false;

    // Without a playlist or cache there is nothing to check, and the task reports no change.
    if (owner.playlist == null || owner.cacheService == null) {
      if (owner.playlist != null) {
        if (owner.cacheService == null)
          changed = false;
      }

      return changed; //return false if null references
    }
    
    // Connectivity is read once, so every item in this pass sees the same values.
    boolean onWifi = ConnectivityUtil.isWifiConnected();
    boolean onNetwork = ConnectivityUtil.isOnline();

    if (owner.audioService != null) { //if audio service is bound
      // currentInList is true when both playlists match. Only then is the service's current item
      // compared; otherwise AudioItem.empty() is.
      boolean currentInList = owner.playlist.matches(owner.audioService.getPlaylist());
      AudioItem currentItem = currentInList ?
                            owner.audioService.getCurrentItem() : AudioItem.empty();
      final int positionTotal = owner.playlist.size();

      //Check all playlist items for modified state:
      for (int i = 0; i < positionTotal; i++) {
        // A cancelled pass still returns the changes made so far, but onPostExecute ignores them.
        if (isCancelled())
          break; //if the async task was cancelled
        
        AudioItem listItem = owner.playlist.getItem(i);
        if (listItem == null)
          continue; //if list item was null
        
        String trackUrl = listItem.getUrl();
        boolean current = listItem.isSameAs(currentItem);
        
        //If the cache contains the local item:
        if (owner.cacheService.containsItem(trackUrl)) {
          //Get cached item status:
          CacheItem cacheItem = owner.cacheService.getItem(trackUrl);
          //Unpin the item unless on Wi-Fi and on the same network:
          if (cacheItem.isCached()) {
            // A pin survives only on Wi-Fi and on the same network; otherwise it is cleared.
            if (onWifi && owner.isItemCached(trackUrl)) {
              //Keep the pin.
            }
            else {
              owner.cacheService.setItemFlag(trackUrl, false);
              changed = true;
            }
          }

          final CacheState itemState = cacheItem.getState();
          // Queued items download only when networking is allowed and the local item is not yet
          // cached.
          if (onNetwork && itemState == CacheState.QUEUED) {
            //Download the queued item if available.
            if (listItem.isDownloadable() && !listItem.getSource().isLocal()) {
              owner.cacheService.download(listItem.getUrl(), false, false);
            }
          }
          else if ((itemState == CacheState.PLAYING)
              || (itemState == CacheState.STREAMING)) {
            // A PLAYING or STREAMING mark on any item other than the service's current one is
            // stale.
            if (!currentInList || !current) { //mark as stopped if not the current item.
              owner.cacheService.setItemStatus(trackUrl, CacheState.STOPPED);
              changed = true;
            }
          }
        }

        // Runs even when the cache has no entry for this URL. A service that is neither playing
        // nor paused leaves the status alone.
        if (currentInList && current) { //update playing/streaming items here
          if (owner.audioService.isPlaying()) {
            if (owner.audioService.isStreaming()) {//streaming from network.
              owner.cacheService.setItemStatus(trackUrl, CacheState.STREAMING);
              changed = true;
            }
            else {
              owner.cacheService.setItemStatus(trackUrl, CacheState.PLAYING);
              changed = true;
            }
          }
          else if (owner.audioService.isPaused()) {
            owner.cacheService.setItemStatus(trackUrl, CacheState.PAUSED);
            changed = true;
          }
        }
      }
    }
    else { //audio service is null:
      // Without a service only pins can change; play states are left as they are.
      final int positionTotal = owner.playlist.size();

      //Check all local playlist items for pinned state:
      //Only unpin items, no other changes:
      for (int i = 0; i < positionTotal; i++) {
        if (isCancelled())
          break; //if the async task was cancelled
        
        AudioItem listItem = owner.playlist.getItem(i);
        if (listItem == null)
          continue; //if list item was null
        
        String trackUrl = listItem.getUrl();
        
        if (owner.cacheService.containsItem(trackUrl)) {//contains local item:
          //Get local cache item status:
          CacheItem cacheItem = owner.cacheService.getItem(trackUrl);
          //Unpin the item unless on Wi-Fi and on the same network:
          if (cacheItem.isCached()) {
            if (onWifi && owner.isItemCached(trackUrl)) {
              //Keep the pin.
            }
            else {
              owner.cacheService.setItemFlag(trackUrl, false);
              changed = true;
            }
          }
        }
      }
    }

    return changed;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean) result;

    // The adapter is redrawn only when the pass changed something and was not cancelled.
    if (!isCancelled()) {
      if (changed.booleanValue()) {
        BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
        
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  
  @Override
  protected final void onCancelled() {}
}
