/*
 * Takes playlist load, expand and save requests from an IntentService queue, handles them one at a
 * time on its worker thread, and announces each outcome as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR broadcast. Each step stores its PlaylistStatus in the
 * volatile status field and in a private SharedPreferences entry, so the static readStatus helpers
 * let other components poll progress without binding to the service. The static currentPlaylist
 * carries work between requests: LOAD and a successful EXPAND replace it, while EXPAND and SAVE
 * read it. CANCEL is acted on in onStartCommand on the calling thread, which marks the shared
 * playlistFile and expander so the worker notices during a running request.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This {@link IntentService} handles asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio87388_PlaylistManager extends IntentService {

    /**
     * Written by setStatus on the worker thread and read in onDestroy on the main thread, so it is
     * volatile. broadcastError copies it into the STATUS extra, so it must be set before each
     * error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * PlaylistFile of the latest load or save; each loadPlaylist and savePlaylist call replaces
     * it. The main thread cancels it by setting its state field.
     */
    private volatile PlaylistFile playlistFile;

    /**
     * Stays set after an expansion finishes; CANCEL and onDestroy call cancel on it from the main
     * thread.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set only in onStartCommand and never reset, so after a CANCEL every later LOAD or EXPAND
     * handled by this service instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it is shared by all instances and outlives the service; a later EXPAND or SAVE
     * can act on a playlist loaded by an earlier instance.
     */
    private static Playlist currentPlaylist;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist that the next EXPAND or SAVE will use, without going
     * through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the value setStatus last committed under STATUS, or UNKNOWN when nothing has been
     * written yet. The stored string is an enum name mapped back by valueOf, which throws
     * IllegalArgumentException for a string that names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This file name must match the one in setStatus, or readers always get UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager",
                ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")){
            status = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio87388_PlaylistManager() {
        super("Audio87388_PlaylistManager");
    }

    @Override
    public void onCreate () {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a load or expansion still running or pending
        // is cancelled when the service is torn down, including after a CANCEL calls stopSelf.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles cancel requests right away, before the queued intents reach the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.CANCEL".equals(action)) {
                // Set before super.onStartCommand queues this intent, so the worker thread sees
                // the flag even while it is busy with an earlier request.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = CancelState.CANCELLED; // Cancel any loading/saving
                }
                if (expander != null) {
                    expander.cancel();  // Cancel any expanding
                }
                // stopSelf leads to onDestroy, which cancels any load or expansion that is still
                // running or pending.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued to the worker, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD reads FILENAME and MAX_AGE_MILLISECS, which defaults to one day (86,400,000
            // ms), and publishes the result as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
            if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);

                // A missing or empty FILENAME fails with ERROR_LOADING without touching the file
                // system.
                if (filename == null || "".equals(filename)) {
                    // Error: no filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // This also checks expander left over from an earlier EXPAND. A cancelled
                    // earlier expansion makes this load report CANCELLED_LOADING too.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null){
                        // Loading failed
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra carries what loadPlaylist recorded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the read failed without throwing.
                        broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Send broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only on a successful load, so a failed or
                        // cancelled load keeps the previous playlist for EXPAND and SAVE.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is done in onStartCommand()
            } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND adds tracks named by four string-array resources to currentPlaylist,
                // replaces currentPlaylist with the result on success, and can then save it to
                // FILENAME.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null, expandedPlaylist = null;

                playlist = currentPlaylist;
                if (playlist != null) {
                    // Kept for the broadcasts below, which report which playlist the expansion was
                    // for.
                    final String playlistIdOrNull = playlist.getId();

                    // Read the Intent extras:
                    final int filesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descsId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filenameAfterOrNull =
                            intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
                    // Needs SAVE_AFTER_EXPANDING true and a FILENAME that is not empty; an absent
                    // FILENAME gives null, which passes this test, so savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filenameAfterOrNull) &&
                            intent.getBooleanExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The early return skips the result handling below, so no expander is created
                    // for this request.
                    if (cancelled) {
                        // Shortcut while shutting down
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        // Each of the four resource-id extras must name a string-array resource.
                        // The default 0 makes getStringArray throw Resources.NotFoundException,
                        // which is caught below and reported as ERROR_EXPANDING.
                        final Resources res = getResources();
                        if (res == null) {
                            // TODO: Report error
                        } else {
                            // Calculate and execute new task
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander == null) {
                                // TODO: Report error
                            } else {
                                // A cancel arriving after the cancelled check above missed this task
                                if (cancelled) {
                                    expander.cancel();
                                }
                                // Construct and execute the task:
                                try {
                                    // All four getStringArray calls are evaluated before addTracks
                                    // runs, so one bad id aborts the expansion before any track is
                                    // added.
                                    expandedPlaylist = expander
                                            .withDescription(playlist.getDescription())
                                            .withTracks(playlist.getTracks())
                                            .withTimestamp(playlist.getTimestamp())
                                            .withVersion(playlist.getVersion())
                                            .addTracks(res.getStringArray(filesId),
                                                    res.getStringArray(titlesId),
                                                    res.getStringArray(descsId),
                                                    res.getStringArray(typesId))
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    // A missing resource id leaves expandedPlaylist null, reported below as an error
                                }
                            }
                        }
                    }

                    // Send broadcast
                    if (expander != null && expander.isCancelled()) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Cancellation is checked before the result, so a cancelled expansion is
                        // reported as cancelled even if build returned a playlist.
                        broadcastError(null, playlistIdOrNull);
                    } else if (expandedPlaylist == null) {
                        // Error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Also reached when getResources returned null, since expandedPlaylist
                        // then stays null, unless the previous expander was cancelled.
                        broadcastError(null, playlistIdOrNull);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist holds the expanded playlist before the broadcast is
                            // sent, so a receiver calling getCurrentPlaylist gets the new tracks.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfter) {
                            // Runs after PLAYLIST_EXPANDED is sent; savePlaylist moves status
                            // through SAVING to SAVED or ERROR_SAVING and broadcasts its own
                            // result.
                            savePlaylist(expandedPlaylist, filenameAfterOrNull);
                        }
                    }
                } else {
                    // Error: null playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist was loaded or set, so the error carries neither FILENAME nor
                    // PLAYLIST_ID.
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes currentPlaylist as it stands to FILENAME; a null playlist or missing
                // name becomes ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Reads filename into a new PlaylistFile and returns its playlist only when the read succeeds
     * and the file is fresh enough; every other outcome returns null and leaves the reason in
     * status.
     */
    private Playlist loadPlaylist(final String filename, final long maxPlaylistAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // now is taken before the read, so time spent reading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                playlistFile.read(this, filename);

                // A cancelled or failed read leaves status at LOADING; the LOAD branch tells
                // cancellation apart through playlistFile.isCancelled.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // Leave the status as it is
                } else {
                    long fileAge = (now - playlistFile.timestamp);

                    // A maxPlaylistAge of zero or less turns the check off. With the default
                    // 86,400,000 ms, a file stamped two days ago has fileAge 172,800,000 and is
                    // STALE; one stamped in the future has a negative age and is STALE too.
                    if (maxPlaylistAge > 0 && (fileAge < 0 || fileAge > maxPlaylistAge)) {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before the broader IOException, which FileNotFoundException extends, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success broadcasts PLAYLIST_SAVED with the file name; a missing argument, an IOException
     * or a cancelled write each broadcast ERROR with status ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {  // We now know both playlist and filename are present
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared field lets a CANCEL reach this write, while onDestroy leaves it
            // alone because status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, filename);
                // A cancelled write is turned into an IOException so it takes the same
                // ERROR_SAVING path as a failed one.
                if (playlistFile.isCancelled()) {
                    throw new IOException(filename + ": write cancelled");
                }
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();  // Continue with error handling
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Writes the status to this service's private preferences.
     * @param status Status of the playlist manager, kept in memory and in the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, then the preference is committed synchronously, so the
        // in-memory value and what readStatus returns agree once this returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.teldelor.devro.ahlam01.Audio87388.PlaylistManager",
                ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Write changed fields to SharedPreferences:
                prefsEditor.putString("STATUS",
                        status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status field as STATUS, which is why every caller sets the
     * status first; FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filenameOrNull, String playlistIdOrNull) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
        if (filenameOrNull != null) {
            broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filenameOrNull);
        }
        if (playlistIdOrNull != null) {
            broadcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID", playlistIdOrNull);
        }
        sendBroadcast(broadcastIntent);
    }

}
