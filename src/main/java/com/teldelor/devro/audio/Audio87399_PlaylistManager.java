/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job from the intent action and reporting each outcome as a broadcast. Every step
 * records a PlaylistStatus in a volatile field and in private shared preferences, so other
 * components can poll progress through the static helpers without holding a service instance. The
 * loaded or expanded playlist is kept in a static field that outlives the service. A cancel intent
 * is seen in onStartCommand on the main thread and sets flags that the worker checks after each
 * job.
 */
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

public class Audio87399_PlaylistManager extends IntentService {
	
	/**
	 * Last value given to setStatus; broadcastError reports it and onDestroy reads it from the
	 * main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Hold the running file and expansion jobs so onStartCommand and onDestroy can cancel them
	 * from the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Static because an IntentService instance is destroyed once its queue empties, while the
	 * playlist must stay reachable.
	 */
	private static Playlist currentPlaylist;

	public Audio87399_PlaylistManager() {
		// The name is passed to IntentService for its worker thread.
		super("Audio87399_PlaylistManager");
	}
	
	/*
	 * Getters and setters
	 * ---------------------------------------------------------------------- */
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Returns UNKNOWN when no status has been stored yet; setStatus only ever stores enum
		// names, so valueOf can parse them back.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/*
	 * Helpers
	 * ---------------------------------------------------------------------- */

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These helpers read the persisted status, not the field, so any context can check
		// progress.
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
    
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/*
	 * Lifecycle
	 * ---------------------------------------------------------------------- */
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// A running save is left to finish, but a running load is cancelled when the service goes
    	// away.
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = CancelState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
        super.onDestroy();
    }

	/*
	 * Intent processing
	 * ---------------------------------------------------------------------- */

    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
				// When the extra is missing, the maximum age defaults to one day.
				final long maxAgeMillisecs = intent.getLongExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (playlistFileName != null && !"".equals(playlistFileName)) {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillisecs);
					// Cancellation outranks the result, so a playlist read before the cancel
					// arrived is thrown away.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast the Audio87399.PlaylistManager.broadcast.PLAYLIST_LOADED intent
							Intent bcastIntent = new Intent();
							bcastIntent.setAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so receivers calling getCurrentPlaylist
							// see the new playlist; the status stays FRESH as set by loadPlaylist.
							currentPlaylist = playlist;
							bcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", playlistFileName);
							sendBroadcast(bcastIntent);
						}
					} else {
						// Broadcast the Audio87399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED intent
						Intent bcastIntent = new Intent();
						bcastIntent.setAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
						// or ERROR_LOADING, or still LOADING if the read failed without throwing.
						bcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
						bcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", playlistFileName);
						sendBroadcast(bcastIntent);
					}
				} else {
					// A null or empty file name loads nothing.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// A local copy, so a concurrent setCurrentPlaylist cannot swap the playlist
				// partway through expanding.
				final Playlist currentPlaylist = Audio87399_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					final String currentPlaylistId = currentPlaylist.getId();
					// A missing id defaults to 0, which makes getStringArray throw
					// NotFoundException and ends in ERROR_EXPANDING.
					final int filesResId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String playlistFileName = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME");
					// A null file name passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(playlistFileName)
							&& intent.getBooleanExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)); 

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources(); 
						if (resources != null) {
							// Stored in the field before building so a cancel from onStartCommand
							// can reach it.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								// a cancel arriving after the cancelled check above missed this expander
								if (cancelled)
									expander.cancel();
								try {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Copies the current tracks, categories, tags and extras, then
									// appends tracks from the four parallel resource arrays.
									expandedPlaylist = expander
											.withTracks(currentPlaylist.getTracks())
											.withCategories(currentPlaylist.getCategories())
											.withTags(currentPlaylist.getTags())
											.withExtras(currentPlaylist.getExtras())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								} catch (Resources.NotFoundException e) {
									// a missing resource id leaves playlist null, reported below as ERROR_EXPANDING
								}
							}
						}
					}
					// Checked before the result, so a cancelled build is reported as cancelled
					// even if it returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast the Audio87399.PlaylistManager.broadcast.PLAYLIST_EXPANDED intent
						if (expandedPlaylist != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio87399_PlaylistManager.currentPlaylist = expandedPlaylist;
							bcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bcastIntent);
						}
						// If requested, save the expanded playlist under the given file name
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, playlistFileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static playlist; if none is loaded, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME"));
			} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, ahead of the queue, so a
		// cancel takes effect while the worker is busy with an earlier job.
		if (intent != null && "com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null)
				playlistFile.state = CancelState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}    
    
	/*
	 * I/O
	 * ---------------------------------------------------------------------- */
    
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Time is taken before the read, so time spent reading does not add to the file's
				// age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, playlistFileName);
				// A cancelled or failed read returns null and sets no status here.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long ageMillisecs = now - playlistFile.timestamp;
					// With the one-day default of 86,400,000 ms, a file written 2 hours ago (age
					// 7,200,000) is FRESH, and one written 25 hours ago is STALE. A maximum of 0
					// or less turns the check off, and a timestamp in the future gives a negative
					// age, which is STALE.
					if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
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
   
    private void savePlaylist(Playlist playlist, String playlistFileName) {
    	if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
	    	setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, playlistFileName);
					// A cancelled write is turned into an IOException so it takes the same error
					// path as a failed write.
					if (playlistFile.isCancelled())
						throw new IOException(playlistFileName + ": write cancelled");
					setStatus(PlaylistStatus.SAVED);
					// Broadcast the .broadcast.PLAYLIST_SAVED intent
					Intent bcastIntent = new Intent();
					bcastIntent.setAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcastIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", playlistFileName);
					sendBroadcast(bcastIntent);
					// Returning here skips the error path below, which is reached for a null
					// playlist, a null or empty name, or any IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	} 
    	setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
    }
    
    /*
     * Status and broadcast intents
     * ---------------------------------------------------------------------- */
    
	private void setStatus(PlaylistStatus status) {
		// The field is set first so broadcastError sees the new status. commit writes
		// synchronously, so readStatus elsewhere sees the value once this returns.
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast carries the current status, so receivers can tell cancellation, loading,
		// expanding and saving errors apart.
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS", status.name());
		if (playlistFileName != null)
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", playlistFileName);
		if (playlistId != null)
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

}
