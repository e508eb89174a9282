package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that handles LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * caught in onStartCommand so it acts while other work is still running. The status of each step
 * is kept in a field and in shared preferences, so the static helpers can query it without a
 * service instance.
 */
public class Audio87378_PlaylistManager extends IntentService {

    /**
     * Stores the current playlist. PlaylistManager is always operating on
     * the current playlist.
     */
    private static Playlist currentPlaylist = null; // static so that we can access whenever its in memory

    public Audio87378_PlaylistManager() {
        super("Audio87378_PlaylistManager");
    }

    /**
     * Hold on to an instance of the file store, so we can cancel an operation in progress.
     */
    private volatile PlaylistFile playlistFile = null;

    /**
     * Hold on to an instance of the playlist expander so we can cancel an expansion in
     * progress.
     */
    private volatile PlaylistExpander expander = null;

    /**
     * User cancelled
     */
    private volatile boolean cancelled = false;

    /**
     * Status of the last operation. Store this information
     * in case to wish to query it rather than wait for the
     * success/error Intent broadcast.
     * @see Audio87378_PlaylistManager#broadcastError(String,String)
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by every instance of this class. It is null until a LOAD or EXPAND
     * succeeds.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when it is fresh, and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     * On a cancel or pause it returns null and leaves the status untouched, which is LOADING when
     * called from onHandleIntent.
     */
    private Playlist loadPlaylist( String filename, long maxAgeInMillisecs ) {
        // Load playlist from file
        Playlist playlist = null;

        // Kept in the field so a CANCEL arriving on the main thread can flag this store while it
        // loads.
        playlistFile = new PlaylistFile();

        if ( playlistFile != null ) {
            try {
                // Get the timestamp now
                long currentTimestamp  = System.currentTimeMillis();

                // The clock is read before loading, so time spent reading the file does not count
                // toward its age.
                playlistFile.read( this, filename );

                if ( playlistFile.isCancelled() || playlistFile.isFailed() ) {
                    // Cancelled or paused
                } else {
                    // For example, a file saved 25 hours before now gives diff 90000000 ms. That
                    // is above the one-day default of 86400000 ms, so the file is stale.
                    long diff = currentTimestamp - playlistFile.timestamp;

                    // A max age of zero or less turns the age check off. A negative diff means the
                    // stored timestamp is later than now, and that is also treated as stale.
                    if ( maxAgeInMillisecs > 0l && ( diff < 0l || diff > maxAgeInMillisecs )) {
                        // Stale playlist
                        setStatus( PlaylistStatus.STALE );
                    } else {
                        // Fresh
                        playlist = playlistFile.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                }
            } catch ( FileNotFoundException e ) {
                // This catch must stay ahead of the IOException catch, because
                // FileNotFoundException is a subclass. Otherwise a missing file would report
                // ERROR_LOADING instead of NOT_FOUND.
                setStatus( PlaylistStatus.NOT_FOUND );
                playlist = null;
            } catch ( IOException e) {
                e.printStackTrace();

                setStatus( PlaylistStatus.ERROR_LOADING );
                playlist = null;
            }
        }

        return playlist;
    }

    /**
     * Reads the status of the last operation from the shared preferences.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {
        // UNKNOWN is returned when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preferences name and key must match those used in setStatus, or this will always
        // read UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager", Context.MODE_PRIVATE );

        if ( prefs != null ) {
            if ( prefs.contains( "STATUS" )) {
                String statusName = prefs.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
                // constant. Renaming a constant therefore breaks reading any status saved under
                // the old name.
                status = PlaylistStatus.valueOf( statusName );
            }
        }

        return status;
    }

    /**
     * Static, so it replaces the playlist seen by every caller of getCurrentPlaylist.
     */
    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends at ERROR_SAVING with an error broadcast
     * and writes nothing.
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        if ( playlist == null || filename == null || "".equals( filename )) {
            // Oops, why are we being asked to do this when we don't have the data?
            setStatus( PlaylistStatus.ERROR_SAVING );
            // Notify who may be interested
            broadcastError( filename, null );
            return;
        }

        setStatus( PlaylistStatus.SAVING );

        // Kept in the field so a CANCEL can flag the save. onDestroy leaves it alone while the
        // status is SAVING.
        playlistFile = new PlaylistFile( playlist );

        if ( playlistFile == null ) {
            return;
        }

        try {
            // SAVED is set and broadcast only if save returns without an IOException.
            playlistFile.write( this, filename );
            if ( playlistFile.isCancelled()) {
                throw new IOException( filename + ": write cancelled" );
            }

            // Update the status
            setStatus( PlaylistStatus.SAVED );

            // Notify who may be interested
            Intent playlistSavedIntent = new Intent();

            playlistSavedIntent.setAction( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            playlistSavedIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename );

            sendBroadcast( playlistSavedIntent );
        } catch ( IOException e ) {
            e.printStackTrace();

            // Set the status
            setStatus( PlaylistStatus.ERROR_SAVING );
            // Notify who may be interested
            broadcastError( filename, null );
        }
    }

    /**
     * Stores the status in memory and in the shared preferences.
     */
    private void setStatus( final PlaylistStatus status ) {
        // The field is set first because broadcastError and the not-loaded broadcast read it
        // rather than the preferences.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager", Context.MODE_PRIVATE );

        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null ) {
                editor.putString( "STATUS",
                        status.name());
                // commit writes synchronously on the worker thread, so a readStatus call made
                // after setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error carrying the current status.
     */
    private void broadcastError( String filename, String playlistID ) {
        // Notify who may be interested
        Intent playlistErrorIntent = new Intent();

        // The status extra comes from the field, so callers must call setStatus before this.
        playlistErrorIntent.setAction( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.ERROR" );
        playlistErrorIntent.addCategory( Intent.CATEGORY_DEFAULT );

        playlistErrorIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());

        if ( filename != null )
            playlistErrorIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename );

        if ( playlistID != null )
            playlistErrorIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID",
                    playlistID );
        sendBroadcast( playlistErrorIntent );
    }

    /**
     * Checks if we are currently expanding.
     */
    static boolean isExpanding( ContextWrapper context ) {
        // This is the last persisted status, not proof that the service is alive. If the process
        // ends during an expansion, this stays true until another status is written.
        return (( readStatus( context ) == PlaylistStatus.EXPANDING ));
    }

    /**
     * Checks if we are loading or expanding.
     */
    static boolean isLoadingOrExpanding( ContextWrapper context ) {
        PlaylistStatus taskStatus = readStatus( context );

        return ( taskStatus == PlaylistStatus.LOADING || taskStatus == PlaylistStatus.EXPANDING );
    }

    /**
     * Checks if we are saving or expanding.
     */
    static boolean isSavingOrExpanding( ContextWrapper context ) {
        PlaylistStatus taskStatus = readStatus( context );

        return ( taskStatus == PlaylistStatus.SAVING || taskStatus == PlaylistStatus.EXPANDING );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stop nicely

        if ( status != PlaylistStatus.SAVING ) {
            // Don't interrupt a save; cancel any other running file operation
            if ( playlistFile != null && playlistFile.isRunning()) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }

        // Expansion is cancelled whatever the status. Only file-store work is spared during a
        // save.
        if ( expander != null && ( expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            final String action = intent.getAction();

            if ( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.LOAD".equals( action )) {
                setStatus( PlaylistStatus.LOADING );

                final String filename = intent.getStringExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME" );
                // The default of 86400000 ms is 24 × 60 × 60 × 1000. Passing zero or less turns
                // the age check off.
                final long maxAgeInMillisecs = intent.getLongExtra(
                        "com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );

                if ( filename != null && ! "".equals( filename )) {
                    final Playlist playlist = loadPlaylist( filename, maxAgeInMillisecs );

                    // Checked after loading, so a CANCEL that arrives during the load discards any
                    // result. Once set, cancelled stays true for this service instance.
                    if ( cancelled || ( playlistFile != null && playlistFile.isCancelled()) ||
                            ( expander != null && expander.isCancelled())) {
                        // Cancelled
                        setStatus( PlaylistStatus.CANCELLED_LOADING );

                        // Notify who may be interested
                        broadcastError( filename, null );
                    } else {
                        if ( playlist != null ) {
                            // Fresh playlist loaded
                            if ( playlist != null ) {
                                Intent playlistLoadedIntent = new Intent();

                                playlistLoadedIntent.setAction( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast so receivers calling getCurrentPlaylist
                                // see the new playlist.
                                setCurrentPlaylist( playlist );

                                playlistLoadedIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename );

                                sendBroadcast( playlistLoadedIntent );
                            }
                        } else {
                            // Stale or not found

                            // Notify who may be interested
                            Intent playlistNotLoadedIntent = new Intent();

                            playlistNotLoadedIntent.setAction( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still
                            // LOADING when the store was paused.
                            playlistNotLoadedIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename );

                            sendBroadcast( playlistNotLoadedIntent );
                        }
                    }
                } else {
                    // No filename in the intent, so nothing to load
                    setStatus( PlaylistStatus.ERROR_LOADING );

                    // Notify who may be interested
                    broadcastError( filename, null );
                }
            } else if ( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.EXPAND".equals( action )) {
                // EXPAND works on the current playlist, so a LOAD or an earlier EXPAND must have
                // succeeded first.
                setStatus( PlaylistStatus.EXPANDING );

                // Get playlist
                final Playlist playlist = getCurrentPlaylist();

                if ( playlist != null ) {
                    // Store the playlist ID
                    final String playlistID = playlist.getId();

                    // All four IDs must be supplied. getStringArray throws
                    // Resources.NotFoundException for an ID with no resource, such as the default
                    // 0.
                    final int filenamesResID = intent.getIntExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", 0 );
                    final int titlesResID = intent.getIntExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    final int descriptionsResID = intent.getIntExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    final int trackTypesResID = intent.getIntExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );

                    // Only used to save after expanding. A null filename passes the emptiness test
                    // below, and savePlaylist then reports ERROR_SAVING.
                    final String filename = intent.getStringExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME" );

                    // Check if we should save the playlist after expanding
                    final boolean saveAfterExpanding = ! "".equals( filename ) &&
                            intent.getBooleanExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );

                    // Prepare output
                    Playlist expandedPlaylist = null;

                    if ( cancelled ) {
                        // Stop further work
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        // Notify who may be interested
                        broadcastError( null, playlist.getId());
                        return;
                    } else if ( playlist != null ) {
                        // Get resources
                        final Resources resources = getResources();

                        if ( resources != null ) {
                            // Let's expand all fields in the Playlist object
                            expander = new PlaylistExpander( playlist.getId(), playlist.getName());

                            if ( expander != null ) {
                                // A CANCEL arriving after the cancelled check above missed this expander
                                if ( cancelled ) {
                                    expander.cancel();
                                }
                                try {
                                    final String[] filenames    = resources.getStringArray( filenamesResID );
                                    final String[] titles       = resources.getStringArray( titlesResID );
                                    final String[] descriptions = resources.getStringArray( descriptionsResID );
                                    final String[] trackTypes   = resources.getStringArray( trackTypesResID );
                                    // The expander is held in the field during the build so a CANCEL
                                    // from the main thread can stop it. The cancel check below takes
                                    // precedence over any result built.
                                    expandedPlaylist = expander.withDescription(playlist.getDescription()).
                                            withArtwork( playlist.getArtwork()).
                                            withLink( playlist.getLink()).
                                            withCategory( playlist.getCategory()).
                                            addTracks( filenames, titles, descriptions, trackTypes ).build();
                                } catch ( Resources.NotFoundException e ) {
                                    // A missing resource ID: nothing expanded, reported below as an error
                                }
                            }
                        }
                    }

                    // Was the user cancelled?
                    if ( expander != null && expander.isCancelled() ) {
                        // Oops! User cancelled
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        // Notify who may be interested
                        broadcastError( null, playlistID );
                    } else if ( expandedPlaylist != null ) {
                        setStatus( PlaylistStatus.EXPANDED );

                        if ( expandedPlaylist != null ) {
                            Intent playlistExpandedIntent = new Intent();

                            playlistExpandedIntent.setAction("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast so receivers see the expanded playlist.
                            setCurrentPlaylist( expandedPlaylist );

                            playlistExpandedIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId() );

                            sendBroadcast( playlistExpandedIntent );
                        }

                        if ( saveAfterExpanding ) {
                            // Runs after the EXPANDED broadcast, so the status moves on to SAVING
                            // and then SAVED or ERROR_SAVING.
                            savePlaylist( expandedPlaylist, filename );
                        }
                    } else {
                        // Couldn't expand the playlist
                        setStatus( PlaylistStatus.ERROR_EXPANDING );

                        // Notify who may be interested
                        broadcastError( null, playlistID );
                    }
                } else {
                    // No playlist available to expand
                    setStatus( PlaylistStatus.ERROR_EXPANDING );

                    // Notify who may be interested
                    broadcastError( null, null );
                }
            }  else if ( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.SAVE".equals( action )) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
                // playlist or filename.
                setStatus( PlaylistStatus.SAVING );

                // Save the current playlist under the given filename
                savePlaylist( getCurrentPlaylist(),
                        intent.getStringExtra( "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME" ));
            } else if ( "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.CANCEL".equals( action )) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for every start request, before the intent is queued for the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle cancellation request as a special case. Avoid queuing this!

        if ( intent != null && "com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.CANCEL".equals( intent.getAction()) ) {
            // User cancelled
            cancelled = true;
            if ( playlistFile != null ) {
                // Cancel the current file store operation in an orderly fashion.
                playlistFile.state = CancelState.CANCELLED;
            }
            if ( expander != null ) {
                expander.cancel();
            }

            // IntentService quits its worker looper in onDestroy, so intents still queued are
            // dropped. The CANCEL intent is still passed on below, and onHandleIntent ignores it.
            stopSelf(); // Stop gracefully
        }

        // Retain queuing service for other intents
        return super.onStartCommand(intent, flags, startId);
    }
}
