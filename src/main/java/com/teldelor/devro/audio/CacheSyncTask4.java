/*
 * Reconciles the owner's cache entries with connectivity and playback state off the UI thread,
 * then redraws the list if anything changed. doInBackground walks each playlist item: it clears
 * cached flags that no longer hold, resets stale PLAYING or STREAMING states to STOPPED, starts
 * downloads for queued items when online, and writes the current track's live state. onPostExecute
 * reads the Boolean result and notifies the owner's adapter.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    Audio87399 owner;

    // Returns whether any cache entry changed, so the list can be redrawn.
    @Override
    protected final Object doInBackground(Object[] args) {
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.owner.playlist == null || this.owner.audioCacheService == null) {
            boolean changes = false;
            return changes;
        }
        // Connectivity is read once per run, so every item is judged against the same snapshot.
        boolean wifiConnected = ConnectivityUtil.isWifiConnected();
        boolean allowDownload = ConnectivityUtil.isOnline();
        boolean changes = false;
        if (this.owner.audioService != null) {
            // hasCurrentTrack is false when the service holds a different playlist, and every
            // isCurrent test below is gated by it.
            boolean hasCurrentTrack = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
            AudioItem currentTrack;
            if (hasCurrentTrack) {
                currentTrack = this.owner.audioService.getCurrentItem();
            } else {
                currentTrack = AudioItem.empty();
            }
            int listSize = this.owner.playlist.size();
            int i = 0;
            while (i < listSize) {
                // Checked once per item so cancel() stops the walk early; any changes made so far
                // are still returned.
                if (isCancelled()) {
                    break;
                }
                AudioItem audioItem = this.owner.playlist.getItem(i);
                if (audioItem != null) {
                    String id = audioItem.getUrl();
                    boolean isCurrent = audioItem.isSameAs(currentTrack);
                    if (this.owner.audioCacheService.containsItem(id)) {
                        CacheItem cacheItem = this.owner.audioCacheService.getItem(id);
                        // The cached flag survives only while on Wi-Fi and while the file
                        // is still on disk.
                        if (cacheItem.isCached() && !(wifiConnected && this.owner.isCached(id))) {
                            this.owner.audioCacheService.setItemFlag(id, false);
                            changes = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Example: a QUEUED item while online takes the download branch; a QUEUED
                        // item while offline, or any other state, falls to the stale-playback
                        // check.
                        if (!allowDownload || state != CacheState.QUEUED) {
                            // A PLAYING or STREAMING entry that is not the service's current track
                            // is reset to STOPPED.
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrentTrack || !isCurrent)) {
                                this.owner.audioCacheService.setItemStatus(id, CacheState.STOPPED);
                                changes = true;
                            }
                        } else if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                            this.owner.audioCacheService.download(audioItem.getUrl(), false, false);
                        }
                    }
                    // The current track's entry mirrors the service: paused gives PAUSED,
                    // streaming gives STREAMING, other playback gives PLAYING, and stopped without
                    // pause leaves it as it is.
                    if (hasCurrentTrack && isCurrent) {
                        if (!this.owner.audioService.isPlaying()) {
                            if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setItemStatus(id, CacheState.PAUSED);
                                changes = true;
                            }
                        } else if (this.owner.audioService.isStreaming()) {
                            this.owner.audioCacheService.setItemStatus(id, CacheState.STREAMING);
                            changes = true;
                        } else {
                            this.owner.audioCacheService.setItemStatus(id, CacheState.PLAYING);
                            changes = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a playback service only the cached-flag check runs, and play states are left
            // untouched.
            int listSize = this.owner.playlist.size();
            for (int i = 0; i < listSize; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem audioItem = this.owner.playlist.getItem(i);
                if (audioItem != null) {
                    String id = audioItem.getUrl();
                    if (this.owner.audioCacheService.containsItem(id)) {
                        CacheItem cacheItem = this.owner.audioCacheService.getItem(id);
                        if (cacheItem.isCached() && !(wifiConnected && this.owner.isCached(id))) {
                            this.owner.audioCacheService.setItemFlag(id, false);
                            changes = true;
                        }
                    }
                }
            }
        }
        return changes;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changes = (Boolean) result;
        // A cancelled task or a run with no change skips the redraw.
        if (isCancelled() || !changes) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
