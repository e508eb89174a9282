/*
 * Runs LOAD, EXPAND, SAVE and CANCEL requests for one shared playlist and reports each outcome by
 * broadcast. LOAD reads a PlaylistFile and checks its age before making its playlist current.
 * EXPAND rebuilds the current playlist with a PlaylistExpander from four string-array resources
 * and can chain a save. SAVE writes the current playlist. Every step records a PlaylistStatus in a
 * field and in private SharedPreferences, which the static helpers read. CANCEL is handled in
 * onStartCommand on the main thread, where it flags the instance and marks any live file or
 * expander cancelled.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio87394_PlaylistManager extends IntentService {

    /**
     * This is static so the playlist outlives this instance. Only a successful LOAD or EXPAND, or
     * setCurrentPlaylist, replaces it, and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL and never cleared, so each later LOAD or EXPAND on this instance ends
     * cancelled. These fields are volatile because the main thread writes them while the worker
     * thread reads them.
     */
    private volatile boolean cancelled;
    /**
     * onDestroy reads this to spare a running save, and the broadcasts copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the file of the latest load or save, so onStartCommand and onDestroy can mark it
     * cancelled while it runs.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Holds the latest expander, so a cancel can reach it during the build.
     */
    private volatile PlaylistExpander expander;

    public Audio87394_PlaylistManager() {
        super("Audio87394_PlaylistManager");
    }

    //
    // Getters ...
    //

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    //
    // Package Methods ...
    //

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Returns the file's playlist only when the read was neither cancelled nor failed and the
        // age check passes; otherwise it returns null. Stale, missing and unreadable files set
        // STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed read that does not throw leaves
        // the status the caller set.
        long timeNow;
        long staleness;
        Playlist playlist = null;

        // Stored in the field rather than a local, so a CANCEL on the main thread can reach this
        // read.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                timeNow = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    staleness = timeNow - playlistFile.timestamp;
                    // A maximum of zero or less turns the age check off, and a timestamp later
                    // than timeNow counts as stale. With the one-day default of 86,400,000 ms, a
                    // file stamped 3,600,000 ms earlier is FRESH, while one stamped 90,000,000 ms
                    // earlier is STALE and gives null.
                    if (maxAgeMillisecs <= 0 || (staleness >= 0 && staleness <= maxAgeMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, which outlives this instance, so any context can
     * poll progress. UNKNOWN means no status was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // PlaylistStatus constant. The preferences name and key must match those in setStatus.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Swaps the shared playlist with no status change or broadcast; a later EXPAND or SAVE uses
     * it.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Audio87394_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, a cancelled write or an IOException all fall
     * through to ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.write(this, filename);
                // Turning a cancel into an IOException sends it down the error path instead of
                // reporting SAVED.
                if (playlistFile.isCancelled()) throw new IOException(filename + ": write cancelled");
                setStatus(PlaylistStatus.SAVED);
                // Notify any Receiver ...
                Intent intent = new Intent();
                intent.setAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the failure status just before calling, so the STATUS extra tells receivers what
     * failed. The filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // Notify any Receiver ...
        Intent intent = new Intent();
        intent.setAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers look only at the stored status, so they stay true until a later setStatus
     * replaces it, even after the service stops.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //
    // Service Life Cycle Methods ...
    //

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish its write, while a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch sets its starting status before any work, so readStatus callers see the
     * operation in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String action;

        if (intent != null) {
            action = intent.getAction();
            if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
                // The default, 24 * 60 * 60 * 1000, is 86,400,000, computed in int and widened to
                // long.
                long maxAgeMillisecs = intent.getLongExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // default is 1 day
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested before the result, so a playlist read just before a
                    // CANCEL is dropped. The expander may be one left from an earlier EXPAND on
                    // this instance.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Notify any Receiver ...
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio87394_PlaylistManager.currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        } else {
                            // Notify any Receiver ...
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS carries the reason left by loadPlaylist, such as STALE or
                            // NOT_FOUND.
                            intentBroadcast.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
                            intentBroadcast.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio87394_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    // Kept before playlist can become null, so the failure broadcasts below can
                    // still name it.
                    String playlistIdInit = playlist.getId();
                    // A missing id extra defaults to 0, which is never a valid resource, so
                    // getStringArray throws Resources.NotFoundException and the expand ends as
                    // ERROR_EXPANDING.
                    int filesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only an empty name blocks the save flag. A null name still lets it be set,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a CANCEL or onDestroy can stop it during the
                            // build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // A cancel arriving after the cancelled check above missed this expander.
                                if (cancelled) expander.cancel();
                                try {
                                    String[] filesArray = resources.getStringArray(filesId);
                                    String[] titlesArray = resources.getStringArray(titlesId);
                                    String[] descriptionsArray = resources.getStringArray(descriptionsId);
                                    String[] trackTypesArray = resources.getStringArray(trackTypesId);
                                    // Starts from the current playlist's description, timestamp,
                                    // tracks and artwork, adds the tracks from the four resource
                                    // arrays, and builds a new playlist with the same id and name.
                                    playlist = expander
                                            .withDescription(playlist.getDescription())
                                            .withTimestamp(playlist.getTimestamp())
                                            .withTracks(playlist.getTracks())
                                            .withArtwork(playlist.getArtwork())
                                            .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // The expander's cancel flag outranks the result, so a build cancelled midway
                    // reports CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIdInit);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Notify any Receiver ...
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful, uncancelled expand replaces the shared playlist.
                            Audio87394_PlaylistManager.currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }
                        // The save follows the EXPANDED broadcast, so receivers get that first and
                        // then PLAYLIST_SAVED or an ERROR.
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistIdInit);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again in savePlaylist. The shared playlist is written as
                // it stands, and a null one ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME"));
            } else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.CANCEL".equals(action)) {
                // do nothing!!
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach
     * work already running on the worker thread here.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && "com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) playlistFile.state = CancelState.CANCELLED;
            if (expander != null) expander.cancel();
            // stopSelf asks the system to stop the service, which leads to onDestroy; the intent
            // is still passed on below.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
