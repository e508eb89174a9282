/*
 * Keeps playlist items' cache entries in line with wifi, the files on disk and the player,
 * reporting whether anything changed. The scan runs in doInBackground, away from the UI thread,
 * and produces a Boolean. onPostExecute, back on the UI thread, notifies the list adapter only
 * when that Boolean is true and the task was not cancelled. The owning activity's playlist, cache
 * service and player service are read directly, so the audio field must be set before execute.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22 extends AsyncTask
{

    /**
     * The constructor leaves this unset, so it has to be assigned before the task runs, because
     * both callbacks dereference it.
     */
    Audio87382 audio;

    CacheSyncTask22()
    {
        super();
    }

    // Brings the cache entries' states in line with the playlist and the player.
    protected final Object doInBackground(Object params[])
    {
        // Assigned on every path. It turns true only when a flag or status is actually written,
        // which lets onPostExecute skip an unneeded redraw.
        boolean changed;
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // Connectivity is sampled once, so every item in this pass sees the same wifi and
            // online values.
            boolean wifiConnected = ConnectivityUtil.isWifiConnected();
            boolean netConnected = ConnectivityUtil.isOnline();
            if(audio.audioService != null)
            {
                // The player's current item is used only when both sides hold the same playlist.
                // Otherwise AudioItem.empty() is used, and every PLAYING or STREAMING entry gets
                // stopped below.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // Cancellation stops the loop between items, so a cancelled pass can leave a
                // partial set of updates.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String itemKey = item.getUrl();
                        // The URL doubles as the cache key for each item.
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(audio.audioCacheService.containsItem(itemKey))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
                            // A flag survives only while wifi is connected and the file is on disk;
                            // without wifi, every flag is cleared.
                            if(cacheItem.isCached() && !(wifiConnected && audio.isTrackCached(itemKey)))
                            {
                                audio.audioCacheService.setItemFlag(itemKey, false);
                                changed = true;
                            }
                            // This state comes from the entry read before its flag was cleared, so
                            // the flag change does not alter the state checks.
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start downloading only when the device is online and
                            // the source is cacheable and not local. Starting a download does not
                            // set changed.
                            if(netConnected && cacheState == CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getSource().isLocal())
                                    audio.audioCacheService.download(item.getUrl(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // For example, a PLAYING entry for a track the player has left
                                // turns STOPPED. It is given a new status below only if it is the
                                // current item.
                                audio.audioCacheService.setItemStatus(itemKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This does not depend on contains(itemKey), so the current item gets a status
                        // whether or not it was found above.
                        if(samePlaylist && isCurrent)
                        {
                            // If the player is neither playing nor paused, the current item's
                            // status is left unchanged. For example, a STREAMING entry becomes
                            // PAUSED once the player pauses.
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setItemStatus(itemKey, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setItemStatus(itemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setItemStatus(itemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a bound player, this pass only drops flags on files no longer usable.
                // States and downloads are not touched.
                int count = audio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String itemKey = item.getUrl();
                        if(audio.audioCacheService.containsItem(itemKey) && audio.audioCacheService.getItem(itemKey).isCached() && !(wifiConnected && audio.isTrackCached(itemKey)))
                        {
                            audio.audioCacheService.setItemFlag(itemKey, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            // If the playlist or cache service is missing, nothing is touched and no change is
            // reported.
            changed = false;
        }
        // Autoboxed to Boolean, which onPostExecute casts back.
        return changed;
    }

    /**
     * Intentionally empty: nothing is redrawn for a cancelled task.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The redraw is skipped if the task was cancelled, even after its work had finished.
        if(!isCancelled() && changed.booleanValue())
        {
            // Redraws the rows so they reflect the updated cache entries.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
