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
 * An IntentService that {@link #onHandleIntent(Intent) loads, expands and saves} {@link Playlist
 * playlists} on its worker thread. Clients start it with an intent whose action selects the job.
 * Results are reported by broadcast, and the current status is kept in shared preferences, where
 * it can be read with {@link #readStatus(ContextWrapper)}.
 * <p/>
 * Actions:
 * <ul>
 * <li>LOAD: loads a serialised playlist from a file.</li>
 * <li>EXPAND: builds a full {@link Playlist} from the current one and string array resources,
 * optionally saving it afterwards.</li>
 * <li>SAVE: saves the current playlist to a file.</li>
 * <li>CANCEL: stops whatever the service is doing.</li>
 * </ul>
 */
public class Audio87385_PlaylistManager extends IntentService {

	/**
	 * The playlist last loaded or expanded by this service.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Reads or writes the playlist file for the running job. Kept so that the job can be cancelled.
	 */
	private volatile PlaylistFile playlistFile;

	/**
	 * Expander of the running EXPAND job. Kept so that the job can be cancelled.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Stores the current state of the service. Updated by {@link #setStatus(PlaylistStatus)}.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set once a CANCEL request has been received.
	 */
	private volatile boolean cancelled;

	/**
	 * The name passed to super names the worker thread that runs onHandleIntent.
	 */
	public Audio87385_PlaylistManager() {
		super("Audio87385_PlaylistManager");
	}

	/**
	 * Gets the current static playlist object.
	 * @return the current static playlist object. Note that this is shared memory so the user
	 *			must be careful.
	 */
	static Playlist getCurrentPlaylist() {
		// currentPlaylist is static, so it outlives any one service instance and is shared across
		// the process; it stays null until a LOAD or EXPAND succeeds or setCurrentPlaylist is
		// called.
		return currentPlaylist;
	}

	/**
	 * Loads and deserialises a playlist from a file. <p/> Note: this does not update the {@link
	 * #currentPlaylist} static field.
	 * @param filename the file name of the playlist to load.
	 * @param maxAgeMs the maximum allowable age of the output in ms. If 0ms or less, doesn't check for
	 *                 staleness.
	 * @return the loaded playlist, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
		Playlist output = null;

		// playlistFile is assigned before the read starts so that onStartCommand, on the main thread,
		// can mark it cancelled while the read is still running.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The time is taken before the read, so time spent reading does not add to the
				// file's age.
				final long currentTimeMs = System.currentTimeMillis();
				playlistFile.read(this, filename);
				// A cancelled or failed read sets no status here, so the status stays as the
				// caller left it and null is returned.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					final long fileAgeMs = currentTimeMs - playlistFile.timestamp;
					// Only an age from zero up to maxAgeMs is fresh, so a timestamp later than now
					// counts as stale. With the default 86400000 ms, a file written 90000000 ms
					// ago is stale.
					if (maxAgeMs <= 0L ||
							fileAgeMs >= 0 && fileAgeMs <= maxAgeMs) {
						output = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE); // not fresh (too old)
					}
				}
			} catch (final FileNotFoundException fnfe) {
				// FileNotFoundException is an IOException, so it must be caught first to report
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return output;
	}

	/**
	 * Gets the last saved state of this service by reading back from preferences.
	 * @param context the context to read the preferences with, must not be null.
	 * @return the most recent PlaylistStatus state. Returns {@link PlaylistStatus#UNKNOWN}
	 *						if none is stored.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus state = PlaylistStatus.UNKNOWN;

		// This preference file name and the "STATUS" key must match those used in setStatus, or
		// every reader sees UNKNOWN.
		final SharedPreferences prefs = context
						.getSharedPreferences("com.example.studio.player.Audio87385.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				final String stateName = prefs
							.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored name is not a
				// PlaylistStatus constant.
				state = PlaylistStatus.valueOf(stateName);
			}
		}

		return state;
	}

	/**
	 * Sets the {@link #currentPlaylist} static global field, holding the currently-active playlist.
	 * @param playlist the new playlist to associate with the global state. This may be null.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to a file. If the playlist is null or <code>filename</code> is null or empty,
	 * an error is reported instead.
	 * @param playlist the playlist to save. Can be null.
	 * @param filename the file to save to. Can be null.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before the file job is created, so onDestroy leaves this write to
			// finish instead of cancelling it.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.write(this, filename);
				if (playlistFile.isCancelled()) {
					throw new IOException(filename + ": write cancelled");
				}
				setStatus(PlaylistStatus.SAVED);

				final Intent onSavedIntent = new Intent();
				onSavedIntent.setAction("com.example.studio.player.Audio87385.PlaylistManager.broadcast.PLAYLIST_SAVED");
				onSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				onSavedIntent.putExtra("com.example.studio.player.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(onSavedIntent);
				return;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// error- save the status so the caller knows we didn't save the playlist
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached on a null playlist, a null or empty filename, or a failed write. A null filename
		// is sent without the FILENAME extra.
		broadcastError(filename, null);
	}

	/**
	 * Stores the service status in the field and in shared preferences.
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field is set first because broadcastError reads it to fill the STATUS extra.
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.example.studio.player.Audio87385.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made after it returns already
				// sees the new value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Fires off a broadcast intent indicating that an error status occurred, and what its details are.
	 * @param failingFile if not null, the filename associated with the error that occurred.
	 * @param failingId   if not null, the playlist id associated with the error that occurred.
	 */
	private void broadcastError(final String failingFile, final String failingId) {
		final Intent onErrorIntent = new Intent();
		onErrorIntent.setAction("com.example.studio.player.Audio87385.PlaylistManager.broadcast.ERROR");
		onErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra comes from the field, so callers set the status before broadcasting.
		onErrorIntent.putExtra("com.example.studio.player.PlaylistManager.extra.STATUS", status.name());
		if (failingFile != null) {
			onErrorIntent.putExtra("com.example.studio.player.PlaylistManager.extra.FILENAME", failingFile);
		}
		if (failingId != null) {
			onErrorIntent.putExtra("com.example.studio.player.PlaylistManager.extra.PLAYLIST_ID", failingId);
		}
		sendBroadcast(onErrorIntent);
	}

	/**
	 * Checks to see if an expand task is being executed by this service.
	 * @param context the context to read the stored status with.
	 * @return true if the stored status is {@link PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks to see if a load or expand task is being executed by this service.
	 * @param context the context to read the stored status with.
	 * @return true if the stored status is {@link PlaylistStatus#LOADING} or {@link
	 * PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks to see if a save or expand task is being executed by this service.
	 * @param context the context to read the stored status with.
	 * @return true if the stored status is {@link PlaylistStatus#SAVING} or {@link
	 * PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels a running file job unless a save is in progress, and cancels a running expansion.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) // a save is left to finish
		{
			if (playlistFile != null)
			{
				if (playlistFile.isRunning() || playlistFile.isPending())
				{
					playlistFile.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel(); // sets the cancel flag
			}
		}
		super.onDestroy();
	}

	/**
	 * With passed input parameters (loaded into an Intent), loads, expands or saves a playlist.
	 * @param workIntent the input intent. May be null, in which case nothing is done.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			final String action = workIntent.getAction();
			if ("com.example.studio.player.Audio87385.PlaylistManager.action.LOAD".equals(action)) {
				// action=LOAD, extras: file to load playlist data from, maximum age of file
				setStatus(PlaylistStatus.LOADING);
				final String filename = workIntent
							.getStringExtra("com.example.studio.player.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms, 24 hours; 0 or a negative value turns the staleness
				// check off.
				final long maxAgeMs = workIntent.getLongExtra("com.example.studio.player.PlaylistManager.extra.MAX_AGE_MILLISECS",
							DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMs);

					// Cancellation is checked after loading, so a CANCEL during the read turns
					// even a loaded playlist into CANCELLED_LOADING. cancelled is never
					// cleared, so every later job of this instance is reported cancelled.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null
								|| !expander.isCancelled())) {
						if (playlist != null) {
							// notify clients that the playlist was loaded
							if (playlist != null) {
								final Intent onLoadIntent = new Intent();
								onLoadIntent.setAction("com.example.studio.player.Audio87385.PlaylistManager.broadcast.PLAYLIST_LOADED");
								onLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only when a load succeeds; a failed
								// load keeps the previous one.
								currentPlaylist = playlist;
								onLoadIntent.putExtra("com.example.studio.player.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(onLoadIntent);
							}
						} else {
							// No playlist was loaded; the status tells why
							final Intent onNotLoadIntent = new Intent();
							onNotLoadIntent.setAction("com.example.studio.player.Audio87385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							onNotLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is what loadPlaylist set: NOT_FOUND, STALE or
							// ERROR_LOADING, or still LOADING if the read reported failure.
							onNotLoadIntent.putExtra("com.example.studio.player.PlaylistManager.extra.STATUS", status.name());
							onNotLoadIntent.putExtra("com.example.studio.player.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(onNotLoadIntent);
						}
					} else {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Missing input file
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.example.studio.player.Audio87385.PlaylistManager.action.EXPAND".equals(action)) {
				// action=EXPAND, extras: string array resource ids, optional file name to save to
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once so the whole job works on one playlist even if
				// setCurrentPlaylist is called meanwhile.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					// Taken before expanding so that error broadcasts name the input playlist.
					final String playlistId = playlist.getId();
					// Missing resource id extras default to 0, which is never a valid resource id;
					// getStringArray then throws Resources.NotFoundException.
					final int filesId = workIntent
								.getIntExtra("com.example.studio.player.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = workIntent
								.getIntExtra("com.example.studio.player.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = workIntent
								.getIntExtra("com.example.studio.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = workIntent
								.getIntExtra("com.example.studio.player.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = workIntent
								.getStringExtra("com.example.studio.player.PlaylistManager.extra.FILENAME");
					// Only an empty filename turns the save off here; a null filename still passes
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveNeeded = !"".equals(filename) && workIntent
								.getBooleanExtra("com.example.studio.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Do the expanding. If the service was cancelled before now, this is dismissed.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						// try to expand the loaded playlist
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								String[] files;
								String[] titles;
								String[] descriptions;
								String[] trackTypes;
								// The expander is stored in the field before it runs so that
								// onStartCommand can cancel it during expand().
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									// a CANCEL arriving after the cancelled check above missed this expander
									if (cancelled) {
										expander.cancel();
									}
									try {
										files = resources.getStringArray(filesId);
										titles = resources.getStringArray(titlesId);
										descriptions = resources.getStringArray(descriptionsId);
										trackTypes = resources.getStringArray(trackTypesId);
										expandedPlaylist = expander.withTracks(playlist.getTracks()).setPlayOrder(playlist.getPlayOrder()).withSettings(playlist.getSettings())
													.withExtras(playlist.getExtras()).addTracks(files, titles, descriptions, trackTypes).build(); // run the primary task
									} catch (final Resources.NotFoundException nfe) {
										// a missing resource id: expandedPlaylist stays null and the failure is reported below
									}
								}
							}
						}
					}
					// Checked before the result, so a cancelled expansion is reported as cancelled
					// even if expand() returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// Cancelled while expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// notify clients that we've got a new expanded playlist
						if (expandedPlaylist != null) {
							final Intent onExpandIntent = new Intent();
							onExpandIntent.setAction("com.example.studio.player.Audio87385.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							onExpandIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							onExpandIntent.putExtra("com.example.studio.player.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(onExpandIntent);
						}

						if (saveNeeded) {
							// The save runs after EXPANDED is broadcast, so clients get the
							// expanded playlist even if the save fails.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Fail, no expanded playlist was produced.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.example.studio.player.Audio87385.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set first so that onDestroy will not cancel the write.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = workIntent
							.getStringExtra("com.example.studio.player.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.example.studio.player.Audio87385.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is done in onStartCommand
			}
		}
	}

	/**
	 * Handles ACTION_CANCEL as soon as the request arrives, before it is queued, so that the running
	 * job is cancelled and the service stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each request arrives, while queued jobs run
		// one at a time on the worker thread, so CANCEL must be handled here to reach a job
		// already running.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.example.studio.player.Audio87385.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel(); // sets the cancel flag
				}
				// stopSelf ends the service; onDestroy then cancels any job still running, except
				// a save.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
