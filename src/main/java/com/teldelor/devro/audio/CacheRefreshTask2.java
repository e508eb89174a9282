package com.teldelor.devro.audio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task which brings the cache state of each playlist item in line
 * with the connection settings and the playback state. The list is refreshed
 * afterwards if anything changed.
 */
final class CacheRefreshTask2 extends AsyncTask
{
    /**
     * Must be set before execute; doInBackground uses it without a null check.
     */
    Audio87386 player;

    /**
     * Runs off the main thread and returns a Boolean that tells onPostExecute whether to redraw
     * the list.
     */
    @Override
    protected final Object doInBackground( Object... parameters )
    {
        boolean changed = false;
        if( player.playlist != null && player.cacheService != null )
        {
            final boolean onWifi;
            final boolean online;
            // Connectivity is read once per run, so every item is judged against the same
            // snapshot.
            onWifi = ConnectivityUtil.isWifiConnected();
            online = ConnectivityUtil.isOnline();
            if( this.player.audioService != null )
            {
                // currentInList is true only when the service holds this same playlist; otherwise no
                // item counts as playing.
                final boolean currentInList;
                final AudioItem current;

                // Is the service playing our playlist?
                currentInList = this.player.playlist.matches( this.player.audioService.getPlaylist() );

                // Get the audio item being played, if one can be
                // obtained.
                if( currentInList )
                {
                    current = this.player.audioService.getCurrentItem();
                }
                else
                {
                    // playingItem is still computed for this item, but every use of it also
                    // requires currentInList, so it has no effect.
                    current = AudioItem.empty();
                }

                final int size = this.player.playlist.size();
                // isCancelled is checked before each item, so a cancel stops between items and
                // changes already made remain.
                for( int n = 0; n < size && isCancelled() == false; n++ )
                {
                    final AudioItem item;
                    item = this.player.playlist.getItem( n );
                    // Null entries are skipped.
                    if( item != null )
                    {
                        final String trackUrl;
                        final boolean playingItem;
                        trackUrl = item.getUrl();
                        // Is this the currently playing element?
                        playingItem = item.isSameAs( current );

                        if( this.player.cacheService.containsItem( trackUrl ) )
                        {
                            final CacheItem cacheItem;
                            CacheState state;
                            cacheItem = this.player.cacheService.getItem( trackUrl );
                            // Should we be caching anything
                            // right now?
                            if( cacheItem.isCached() )
                            {
                                // Caching goes on only when connected and the item is protected;
                                // in every other case it is switched off.
                                boolean allowed = false;
                                if( onWifi && this.player.isCached( trackUrl ) )
                                {
                                    allowed = true;
                                }
                                if( allowed == false )
                                {
                                    this.player.cacheService.setItemFlag( trackUrl, false );
                                    changed = true;
                                }
                            }
                            state = cacheItem.getState();
                            // A queued remote item with a non-local source is downloaded
                            // while online. This does not set changed, so it alone does not
                            // redraw the list.
                            if( online && state == CacheState.QUEUED )
                            {
                                if( item.isDownloadable() && item.getSource().isLocal() == false )
                                {
                                    this.player.cacheService.download( item.getUrl(), false, false );
                                }
                            }
                            else if( state == CacheState.PLAYING || state == CacheState.STREAMING )
                            {
                                // Don't stop the
                                // playing (or
                                // buffering) one.
                                if( currentInList == false || playingItem == false )
                                {
                                    // No longer
                                    // playing -
                                    // stop the
                                    // item.
                                    this.player.cacheService.setItemStatus( trackUrl, CacheState.STOPPED );
                                    changed = true;
                                }
                            }
                        }
                        // Currently playing, or perhaps
                        // paused?
                        if( currentInList && playingItem )
                        {
                            // If playing, then set the state or
                            // streaming as needed.
                            if( this.player.audioService.isPlaying() )
                            {
                                // This block runs whether or not the cache holds the trackUrl. It
                                // sets changed on every run while the item plays or is paused, so
                                // the list is redrawn each time.
                                if( this.player.audioService.isStreaming() )
                                {
                                    this.player.cacheService.setItemStatus( trackUrl, CacheState.STREAMING );
                                    changed = true;
                                }
                                else
                                {
                                    this.player.cacheService.setItemStatus( trackUrl, CacheState.PLAYING );
                                    changed = true;
                                }
                            }
                            else if( this.player.audioService.isPaused() )
                            {
                                // Simply set the item back
                                // to paused.
                                this.player.cacheService.setItemStatus( trackUrl, CacheState.PAUSED );
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without the audio service only the caching rule applies; play states are left as
                // they are.
                final int size = this.player.playlist.size();
                for( int n = 0; n < size && isCancelled() == false; n++ )
                {
                    final AudioItem item;
                    item = this.player.playlist.getItem( n );
                    if( item != null )
                    {
                        final String trackUrl;
                        trackUrl = item.getUrl();
                        if( this.player.cacheService.containsItem( trackUrl ) )
                        {
                            final CacheItem cacheItem;
                            cacheItem = this.player.cacheService.getItem( trackUrl );
                            // Should we be caching anything
                            // at the moment?
                            if( cacheItem.isCached() )
                            {
                                boolean allowed = false;
                                if( onWifi && this.player.isCached( trackUrl ) )
                                {
                                    allowed = true;
                                }
                                if( allowed == false )
                                {
                                    this.player.cacheService.setItemFlag( trackUrl, false );
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Without the cache service nothing is touched and false is returned.
            if( this.player.playlist != null )
            {
                final AudioCacheService service = this.player.cacheService;
            }
        }

        // Boxed so onPostExecute can cast its Object parameter back to Boolean.
        return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute( Object param )
    {
        final Boolean notify = (Boolean) param;

        // Redraws only when something changed and the task was not cancelled.
        if( isCancelled() == false && notify.booleanValue() == true )
        {
            // Update the play/cache indicators etc. if they may have
            // changed.
            final BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            // With no adapter there is nothing to redraw.
            if( adapter != null )
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
