/*
 * Background task that walks the activity's playlist and brings each item's entry in the audio
 * cache service in line with Wi-Fi and network state and with what the audio service is playing.
 * doInBackground returns whether any entry changed. onPostExecute then refreshes the list adapter
 * on the UI thread. Without an audio service, only stale cached flags are cleared. With no
 * playlist or no cache service, nothing is touched and false is returned.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache entry states of the playlist items.
 */

final class CacheRefreshTask extends AsyncTask {

    /**
     * Must be assigned before execute; the constructor leaves it null, and doInBackground
     * dereferences it at once.
     */
    Audio87375 activity;

    CacheRefreshTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Boxed to Boolean on return; onPostExecute casts the result back and acts only when it is
        // true.
        boolean changed;
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            // Read once per run, so every item is judged against the same Wi-Fi and network
            // state.
            boolean wifiConnected = ConnectivityUtil.isWifiConnected();
            boolean online = ConnectivityUtil.isOnline();
            // Each later call on audioService is inside this branch; the else branch below only
            // clears cached flags.
            if(activity.audioService != null)
            {
                // When the activity's playlist is not the service's, the empty item stands in as
                // current. isCurrent then matters only when samePlaylist is true, because every
                // use of it is paired with that test.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // Checking isCancelled on every item lets a cancel stop the walk partway, and the
                // result keeps whatever changes were already made.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUrl();
                        // Each entry is keyed by the item's URL. Items with no entry skip the
                        // cache checks but can still get a live state below.
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(activity.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A cached mark is dropped when Wi-Fi is down or the cached
                            // file is gone.
                            if(cacheItem.isCached() && (!wifiConnected || !activity.isCached(key)))
                            {
                                activity.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                            // A QUEUED entry is downloaded only while online, and only for
                            // downloadable, non-local items. Starting a download does not set
                            // changed.
                            CacheState state = cacheItem.getState();
                            if(online && state == CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getSource().isLocal())
                                    activity.audioCacheService.download(item.getUrl(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Example: an entry left PLAYING for a track that is no longer
                                // current is reset to STOPPED. This test and the one below exclude
                                // each other, so one item is never stopped and then made live in
                                // the same pass.
                                activity.audioCacheService.setItemStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item gets STREAMING or PLAYING while the service plays, or
                        // PAUSED when paused. In any other state it is left as is.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setItemStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // Without a service, nothing is current, so only the cached flag is checked, by
                // the same Wi-Fi and file rule.
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUrl();
                        if(activity.audioCacheService.containsItem(key) && activity.audioCacheService.getItem(key).isCached() && (!wifiConnected || !activity.isCached(key)))
                        {
                            activity.audioCacheService.setItemFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            // Returning false here makes onPostExecute skip the adapter refresh.
            changed = false;
        }
        return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged pass leaves the list views as they are.
        if(!isCancelled() && changed.booleanValue())
        {
            // Only a non-null adapter is notified, so rows redraw with the new cache states.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
