/*
 * Background task that reconciles the cache service's per-item flags and states with the
 * activity's playlist and current playback. doInBackground walks each playlist item, keyed by URL.
 * It clears the cached flag when wifi is down or the activity reports the item as not cached, and
 * restarts queued downloads when online. It moves playing or streaming states to stopped, or to
 * the live state of the current item. The activity field is read without a null check, so it must
 * be set before execute. onPostExecute refreshes the list adapter only if something changed and
 * the task was not cancelled.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: any parameters given to execute are ignored, and the result is a Boolean passed
 * as Object.
 */
final class CacheSyncTask extends AsyncTask {
    Audio87378 activity;

    @Override
    protected final Object doInBackground(Object[] items) {
        boolean changes = false;

        // Without both a playlist and a cache service, the task reports no changes.
        if (activity.playlist != null && activity.audioCacheService != null) {
            final boolean wifiConnected = ConnectivityUtil.isWifiConnected();
            final boolean netConnected = ConnectivityUtil.isOnline();
            if (activity.audioService != null) {
                // Try and find currently playing item in our playlist if we're using it
                final boolean inCurrentList = activity.playlist.matches(activity.audioService.getPlaylist());
                final AudioItem currentItem = inCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Check required items and update cache flags
                // We won't update list here so call notifyChanged when done
                final int N = activity.playlist.size();
                // Checking isCancelled in the loop condition lets a cancel stop the scan between
                // items.
                for (int i = 0; i < N && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String itemKey = item.getUrl();
                        final boolean isCurrent = item.isSameAs(currentItem);

                        // Reset cache flag on finished items unless wifi is connected and the item is in use
                        if (activity.audioCacheService.containsItem(itemKey)) {
                            final CacheItem cacheInfo = activity.audioCacheService.getItem(itemKey);

                            if (cacheInfo.isCached()) {
                                // Example: with wifi off, a cached item's flag is cleared. With
                                // wifi on and activity.isCached false, it is also cleared. With
                                // wifi on and isCached true, it is kept.
                                if (!wifiConnected || !activity.isCached(itemKey)) {
                                    activity.audioCacheService.setItemFlag(itemKey, false);
                                    changes = true;
                                }
                            }

                            // Set cache status to stopped if not playing or paused
                            final CacheState cacheState = cacheInfo.getState();
                            // Queued items restart only when there is a network and the item is
                            // downloadable from a non-local source.
                            if (netConnected && cacheState == CacheState.QUEUED) {
                                // If file is downloadable and not local, restart it
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    // A queued item that is local or not downloadable stays
                                    // queued. Restarting a download does not set changes, so it
                                    // never triggers a refresh on its own.
                                    activity.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else {
                                // This branch runs when offline or when the state is not QUEUED. A
                                // playing or streaming state becomes STOPPED unless the item is
                                // the service's current item in a matching list.
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    if (!inCurrentList || !isCurrent) {
                                        activity.audioCacheService.setItemStatus(itemKey, CacheState.STOPPED);
                                        changes = true;
                                    }
                                }
                            }
                        }

                        // Update cache status if playback is in progress
                        if (inCurrentList && isCurrent) {
                            // For the current item, the state follows the service: STREAMING or
                            // PLAYING while playing, PAUSED when paused. Otherwise the earlier
                            // state is kept. While playing, changes is set on every run, so the
                            // adapter refreshes every time.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(itemKey, CacheState.STREAMING);
                                    changes = true;
                                } else {
                                    activity.audioCacheService.setItemStatus(itemKey, CacheState.PLAYING);
                                    changes = true;
                                }
                            } else {
                                if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(itemKey, CacheState.PAUSED);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Just check cache flags in case we need to clear any
                final int N = activity.playlist.size();
                // Without a player service, only the cached-flag rule runs and states are left
                // untouched.
                for (int i = 0; i < N && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String itemKey = item.getUrl();
                        if (activity.audioCacheService.containsItem(itemKey)) {
                            final CacheItem cacheInfo = activity.audioCacheService.getItem(itemKey);
                            if (cacheInfo.isCached()) {
                                if (!wifiConnected || !activity.isCached(itemKey)) {
                                    activity.audioCacheService.setItemFlag(itemKey, false);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return changes;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns a Boolean on every path, so this cast and the unboxing below do
        // not fail.
        final Boolean changes = (Boolean) result;

        if (!isCancelled() && changes) {
            final BaseAdapter lister = (BaseAdapter) activity.getListAdapter();
            if (lister != null) {
                lister.notifyDataSetChanged();
            }
        }
    }
}
