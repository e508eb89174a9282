package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache flags and states with the playlist off the main thread. The boolean result
 * tells onPostExecute whether the list must redraw. The audio field must be assigned before
 * execute, because the constructor leaves it null.
 */
final class CacheSyncTask22 extends AsyncTask
{

    Audio87382 audio;

    CacheSyncTask22()
    {
        super();
    }

    // Brings the cache entries' states in line with the playlist and the player.
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // Without both a playlist and a cache service nothing can change, so the task reports
        // false.
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            boolean connected = ConnectivityUtil.isWifiConnected();
            boolean downloadAllowed = ConnectivityUtil.isOnline();
            if(audio.audioService != null)
            {
                // When the service holds a different playlist, items are compared against
                // AudioItem.empty() instead of a playing item.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled pass stops between
                // items.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUrl();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if(audio.audioCacheService.containsItem(s))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(s);
                            // A flag survives only while connected and the item is protected;
                            // offline, every flag is cleared.
                            if(cacheitem.isCached() && !(connected && audio.isTrackCached(s)))
                            {
                                audio.audioCacheService.setItemFlag(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries start downloading only when downloads are allowed and
                            // the source is cacheable and not local. Starting a download does not
                            // set changed.
                            if(downloadAllowed && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getSource().isLocal())
                                    audio.audioCacheService.download(audioitem.getUrl(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING state left on an item that the service is
                                // not playing is reset to STOPPED.
                                audio.audioCacheService.setItemStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This does not depend on contains(s), so the current item gets a status
                        // whether or not it was found above.
                        if(samePlaylist && isCurrent)
                        {
                            // Playing becomes STREAMING or PLAYING and paused becomes PAUSED. In
                            // any other service state the entry keeps its state.
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setItemStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setItemStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setItemStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a player only flags are cleared; cache states stay as they are.
                int count = audio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUrl();
                        if(audio.audioCacheService.containsItem(s) && audio.audioCacheService.getItem(s).isCached() && !(connected && audio.isTrackCached(s)))
                        {
                            audio.audioCacheService.setItemFlag(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task never refreshes the adapter, even if entries changed before
        // cancellation.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
