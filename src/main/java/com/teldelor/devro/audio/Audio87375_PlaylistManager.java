/*
 * Handles playlist requests delivered as intents, one per worker-thread call. ACTION_LOAD reads a
 * playlist file and checks its age, ACTION_EXPAND builds a larger playlist from the current one
 * and four string-array resources and may save it, and ACTION_SAVE writes the current playlist to
 * a file. onStartCommand sees every intent first on the main thread, and there ACTION_CANCEL sets
 * the cancel flag and cancels the live PlaylistFile or PlaylistExpander. The static current
 * playlist is the hand-off between requests and to callers: a successful load or expand replaces
 * it, and expand and save read it. Results reach callers only as broadcasts and through the stored
 * status.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on a worker thread. Progress is kept in shared
 * preferences so the static queries can read it without a reference to the running service.
 */
public class Audio87375_PlaylistManager extends IntentService {
    // Constants
    // Actions
    public static final String ACTION_LOAD = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.EXPAND";
    /**
     * The four resource-ID extras are read by ACTION_EXPAND only and name the string arrays of
     * files, titles, descriptions and track types; each defaults to 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String ACTION_SAVE = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand; by the time onHandleIntent sees it there is nothing left to do.
     */
    public static final String ACTION_CANCEL = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.CANCEL";
    // Extras
    public static final String EXTRA_FILENAME = "com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME";
    /**
     * Read with getLongExtra, so a sender must put a long; an int under this key is not returned
     * as a long, and DEFAULT_MAX_AGE applies.
     */
    public static final String EXTRA_MAX_AGE = "com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Read only by ACTION_EXPAND, where an empty filename overrides it.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds a PlaylistStatus name in BROADCAST_ERROR and BROADCAST_PLAYLIST_NOT_LOADED.
     */
    public static final String EXTRA_STATUS = "com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS";
    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.ERROR";
    // Default values
    public static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;  // 1 day
    // Local constants
    private static final String PREFS_NAME = "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager";
    // Members
    // Shared members
    static private Playlist currentPlaylist;
    // Local members
    private volatile PlaylistFile playlistFile;
    /**
     * Cancel requests write these fields on the main thread while the worker thread reads them,
     * hence volatile.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true. Once a cancel arrives, every later load handled by this instance
     * reports CANCELLED_LOADING and every later expand broadcasts CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * This instance's copy of the status; the constructor and setStatus write it, and onDestroy
     * and the broadcasts read it.
     */
    private volatile PlaylistStatus status;

    public Audio87375_PlaylistManager() {
        // The name IntentService gives its worker thread.
        super("Audio87375_PlaylistManager");
        // This sets the in-memory value only. The stored status keeps whatever was last written
        // until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    // STATIC (ACCESSORS)

    // Get current playlist
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds or setCurrentPlaylist runs; being static, it
        // outlives a stopped service while the process lives.
        return currentPlaylist;
    }

    // PRIVATE INSTANCE

    // Load playlist from file
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null unless the file was read uncancelled, without failure, and is fresh enough;
        // the status then says why. If the read is cancelled or fails without an exception, the
        // status stays as the caller set it.
        Playlist playlist = null;
        // Stored in the field before reading so onStartCommand or onDestroy can cancel this read
        // from the main thread.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the read so that time spent reading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                // Throws FileNotFoundException or IOException, which the catches below turn into
                // statuses.
                playlistFile.read(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long lastModified = playlistFile.timestamp;
                    long age = now - lastModified;
                    // A max age of zero or less turns the age check off. A negative age, meaning
                    // modified after now, counts as stale. Example: maxAge 86,400,000 with a file
                    // modified 90,000,000 ms ago gives STALE and null.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is NOT_FOUND rather than ERROR_LOADING. This catch must stay
                // before the IOException one, its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Only the stack trace is printed; the caller learns of the failure through
                // ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Read status from shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Gives UNKNOWN when nothing has been stored yet. A stored string that names no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The same private file setStatus writes, so any component of the app reading it sees the
        // service's last status.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String statusStr = null;
            // A missing key keeps UNKNOWN without parsing anything.
            if (prefs.contains("STATUS")) {
                statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusStr);
            }
        }
        return result;
    }

    // Set current playlist
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets a caller provide the playlist a later ACTION_EXPAND or ACTION_SAVE works on,
        // without loading a file.
        currentPlaylist = playlist;
    }

    // Save playlist to file
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to the
        // ERROR_SAVING broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            // invalid arguments - reported below as a save error
        } else {
            // Stored before the write so isSavingOrExpanding is true during it and onDestroy
            // leaves this write uncancelled.
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a cancel in onStartCommand can reach this write.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, filename);
                if (playlistFile.isCancelled()) {
                    // A cancelled write is turned into an IOException so it ends on the same
                    // ERROR_SAVING path as a failed one.
                    throw new IOException(filename + ": write cancelled");
                }
                setStatus(PlaylistStatus.SAVED);
                // SAVED is already stored when this goes out, so a receiver calling
                // isSavingOrExpanding gets false.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);

                // Returning here leaves the error path below for invalid arguments and failed
                // writes only.
                return;
            } catch (IOException e) {
                // Leaves the try, so control reaches the error steps below.
                e.printStackTrace();
            }
        }
        // error saving
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Only the filename goes with a save error, and it is omitted when null.
        broadcastError(filename, null);
    }

    // Save status to shared preferences
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it.
        // commit() writes synchronously, so readStatus sees the new value once this returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name under STATUS, which readStatus turns back with valueOf.
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    // Broadcast error
    private void broadcastError(String filename, String playlistID) {
        // Sends the current status, so setStatus must run before each call. The filename and
        // playlist ID extras are added only when non-null.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses this instance's field, which matches the last setStatus made here.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        // An empty filename is non-null and is still added.
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcast);
    }

    // STATIC (QUERIES)

    // Is the IntentService expanding a playlist?
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads preferences, so the answer is the last status written, even by a service that has
        // since stopped.
        PlaylistStatus status = readStatus(contextWrapper);
        // A service that died mid-expansion leaves EXPANDING stored, so this stays true until some
        // later setStatus.
        return (status == PlaylistStatus.EXPANDING);
    }

    // Is the IntentService loading or expanding a playlist?
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // The CANCELLED_ and ERROR_ statuses, like every status but these two, give false.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // Is the IntentService saving or expanding a playlist?
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /* Lifecycle */

    @Override
    public void onCreate() {
        // Only calls super, which starts IntentService's worker thread.
        super.onCreate();
    }

    /**
     * A save in progress is not cancelled. A pending or running load or expand is.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        // Called after the cancels; super.onDestroy quits the worker's looper, so intents still
        // queued are never handled.
        super.onDestroy();
    }

    /**
     * Called on the worker thread, one intent at a time. Each branch ends by broadcasting its
     * result or BROADCAST_ERROR with the status that explains it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without any broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is checked, so isLoadingOrExpanding is true from the
                // very start of the request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is DEFAULT_MAX_AGE, 1000 * 60 * 60 * 24 = 86,400,000
                // ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
                if (filename == null || "".equals(filename)) {
                    // no filename - broadcast error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // filename is null or empty here, so the error carries an empty filename or
                    // none.
                    broadcastError(filename, null);
                } else {
                    // Example: a read that fails without throwing returns null with LOADING still
                    // stored, so NOT_LOADED below goes out with status LOADING.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked only after loadPlaylist returns, and wins over a playlist that did
                    // load.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // load cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // loaded - broadcast
                        if (playlist != null) {
                            // The stored status stays FRESH, as loadPlaylist left it.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sending so receivers calling getCurrentPlaylist get
                            // the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // not loaded - broadcast
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Whatever loadPlaylist left, for example STALE or NOT_FOUND.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Stored even when there is no current playlist; the final else branch then
                // replaces it with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so a setCurrentPlaylist call during expansion does not change
                // the source.
                Playlist playlist = currentPlaylist;
                // A load or setCurrentPlaylist must come before ACTION_EXPAND, or the request ends
                // as ERROR_EXPANDING with neither filename nor ID.
                if (playlist != null) {
                    // Captured up front so the error broadcasts can name the source playlist.
                    String playlistId = playlist.getId();
                    // All four resource IDs must be given. 0 is not a valid resource ID, and
                    // getStringArray throws for it.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The same filename is used for the optional save after expansion.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns the save off. A missing one does not, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename)
                            ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Uses the source playlist's ID, as the later error broadcasts do.
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so onStartCommand or onDestroy
                            // can cancel it mid-build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // a cancel arriving after the cancelled check above missed this expander
                                if (cancelled) {
                                    expander.cancel();
                                }
                                try {
                                    // All four arrays are fetched before the builder chain runs,
                                    // so a missing resource throws before any track is added.
                                    String[] files = resources.getStringArray(filesId);
                                    String[] titles = resources.getStringArray(titlesId);
                                    String[] descriptions = resources.getStringArray(descriptionsId);
                                    String[] trackTypes = resources.getStringArray(trackTypesId);
                                    expandedPlaylist = expander
                                            .withDescription(playlist.getDescription())
                                            .withFolder(playlist.getFolder())
                                            .withArtwork(playlist.getArtwork())
                                            .withExtras(playlist.getExtras())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    // missing resource ID - expandedPlaylist stays null, reported below as an expand error
                                }
                            }
                        }
                    }
                    // Checked after build, so a cancel arriving during expansion wins over a built
                    // result.
                    if (expander != null && expander.isCancelled()) {
                        // expanding cancelled - broadcast error
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        // error - broadcast
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when a resource was missing or no expanded playlist was built.
                        broadcastError(null, playlistId);
                    } else {
                        // expanded - broadcast
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, as after a load.
                            currentPlaylist = expandedPlaylist;
                            // Only the ID travels; receivers fetch the playlist itself from
                            // getCurrentPlaylist.
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so receivers see EXPANDED and
                            // then SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    // error - broadcast
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Also set inside savePlaylist for valid arguments; with invalid ones the status
                // goes straight from this SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whichever playlist is current when this intent is handled, from an earlier
                // load or expand.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing - cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. A cancel therefore acts
     * while the worker is still busy with an earlier intent. The cancel intent itself is still
     * queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            final String action = intent.getAction();
            // Every other action passes through untouched to be queued.
            if(ACTION_CANCEL.equals(action)){
                cancelled = true;
                if(playlistFile != null) {
                    // Unlike onDestroy, this marks the file cancelled whatever its state, even
                    // during a save; a write that then reports isCancelled ends as ERROR_SAVING.
                    playlistFile.state = CancelState.CANCELLED;
                }
                if(expander != null){
                    expander.cancel();
                }
                // stopSelf() without a start ID stops the service even if other intents are
                // queued.
                stopSelf();
            }
        }
        // The super call queues this intent, cancel included, for onHandleIntent and returns
        // IntentService's restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
