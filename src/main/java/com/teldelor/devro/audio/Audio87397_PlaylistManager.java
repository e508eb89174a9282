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

/* ****************************************************************************
 * 	Class Audio87397_PlaylistManager
 * ****************************************************************************
 */
public class Audio87397_PlaylistManager extends IntentService
{
	/**
	 * Status is persisted under this preferences file so readStatus() can read it without a running
	 * service. Each manager class has its own file name, so their statuses are kept apart.
	 */
	final static String STRPREFERENCES_FILENAME = "com.teldelor.devro.ahlam01.Audio87397.PlaylistManager";

	/**
	 * Static, so the playlist outlives this service instance. Only a successful load or expand
	 * replaces it. Any failure leaves the previous one in place.
	 */
	private static Playlist					currentPlaylist		= null;
	/**
	 * These volatile fields are shared between two threads. The main thread runs onStartCommand()
	 * and onDestroy(). The worker thread runs onHandleIntent().
	 */
	private volatile PlaylistFile			playlistFile		= null;
	private volatile PlaylistExpander		expander			= null;
	/**
	 * Set only by ACTION_CANCEL and never cleared. Every later load or expand on this instance is
	 * therefore reported as cancelled.
	 */
	private volatile boolean				cancelled			= false;
	private volatile PlaylistStatus			status				= PlaylistStatus.UNKNOWN;

	public final static String ACTION_LOAD =
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.action.LOAD";
	public final static String ACTION_EXPAND =
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.action.EXPAND";
	public final static String ACTION_SAVE =
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.action.SAVE";
	public final static String ACTION_CANCEL =
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.action.CANCEL";

	/**
	 * Unlike the actions and broadcasts, the extra keys carry no class-specific part, so the other
	 * manager class uses the same keys.
	 */
	public final static String EXTRA_FILENAME				=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_FILES_RES_ID			=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID			=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID	=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID		=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_MAX_AGE_MILLISECS		=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_SAVE_AFTER_EXPANDING	=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_STATUS					=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS";
	public final static String EXTRA_PLAYLIST_ID			=
				"com.teldelor.devro.ahlam01.PlaylistManager.extra.PLAYLIST_ID";

	public final static String BROADCAST_PLAYLIST_LOADED	=
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED=
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED	=
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED		=
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR				=
				"com.teldelor.devro.ahlam01.Audio87397.PlaylistManager.broadcast.ERROR";

	/**
	 * 	Creates the service, naming its worker thread after the class.
	 */
	public Audio87397_PlaylistManager()
	{
		super("Audio87397_PlaylistManager");
	}

	/**
	 * 	Gets the current playlist
	 *
	 * 	@return			The current playlist
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * 	Sets the current playlist
	 *
	 * 	@param playlist	The new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist	= playlist;
	}

	/**
	 * 	Loads a saved playlist
	 *
	 * 	@param strFileName	Name of playlist file
	 * 	@param lMaxAgeMilli	Time after which the playlist file is stale
	 *
	 * 	@return				The loaded playlist
	 */
	private Playlist loadPlaylist(String strFileName, long lMaxAgeMilli)
	{
		Playlist	playlist		= null;
		long		lAgeMilli;

		// Load playlist
		playlistFile	= new PlaylistFile();
		if (playlistFile != null)
			try
			{
				// The time is taken before open(), so time spent opening does not add to the age.
				// A cancelled or errored open skips the read and returns null, with the status
				// left as the caller set it.
				long	lTimeNow_Milli	= System.currentTimeMillis();

				// Get playlist file
				playlistFile.read(this, strFileName);
				// Load playlist, if file is not cancelled or errored
				if (((playlistFile.isCancelled() == true) || (playlistFile.isFailed() == true)))
				{
					// Ignored
				}
				else
				{
					// Example: a file saved 90,000,000 ms ago, checked against the 86,400,000 ms
					// default, gives STALE.
					lAgeMilli	= lTimeNow_Milli - playlistFile.timestamp;
					// A max age of zero or less turns the check off. A negative age means a saved
					// time later than now, and it counts as stale.
					if (lMaxAgeMilli > 0 && (lAgeMilli < 0 || lAgeMilli > lMaxAgeMilli))
						// Errored (file is stale)
						setStatus(PlaylistStatus.STALE);
					else
					{
						// Load playlist
						playlist	= playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}

			}
			catch (FileNotFoundException e)
			{
				// Errored (file not found or unavailable)
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Errored (file error)
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return playlist;
	}

	/**
	 * 	Returns the current playlist status
	 *
	 * 	@param context	Callers context
	 *
	 * 	@return			Playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus		status			= PlaylistStatus.UNKNOWN;
		SharedPreferences	preferences		=
								context.getSharedPreferences(STRPREFERENCES_FILENAME,
																		Context.MODE_PRIVATE);

		// valueOf() throws IllegalArgumentException if the stored name matches no PlaylistStatus
		// constant.
		if (preferences != null && preferences.contains("STATUS"))
			status	=
				PlaylistStatus.valueOf(preferences.getString("STATUS",
															PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 *	Loads, expands or saves a playlist, depending on the intent's action
	 *
	 *	@param intent	Calling intent with extras:-
	 *
	 * 	<ol>
	 * 		<li>
	 * 			4 string array resource ids
	 * 			<ol>
	 * 				<li>Files</li>
	 * 				<li>Titles</li>
	 * 				<li>Descriptions</li>
	 * 				<li>Track types</li>
	 * 			</ol>
	 * 		</li>
	 * 		<li>Filename, of file to load or save</li>
	 * 	</ol>
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String	strAction	= intent.getAction();
            if (ACTION_LOAD.equals(strAction) == true)
            {
            	String	strFileName;
            	long	lMaxAgeMilli;

            	setStatus(PlaylistStatus.LOADING);
            	strFileName		= intent.getStringExtra(EXTRA_FILENAME);
            	// The default of 86,400,000 ms is 24 hours.
            	lMaxAgeMilli	= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            										DateUtils.DAY_IN_MILLIS);
            	if (strFileName != null && "".equals(strFileName) == false)
	            {
	            	Playlist	playlist;

	            	playlist	= loadPlaylist(strFileName, lMaxAgeMilli);
	            	// Cancellation is checked after loading and wins even if a playlist was read,
	            	// so currentPlaylist is then left unchanged.
	            	if (cancelled == true
	            		|| (playlistFile != null && playlistFile.isCancelled() == true)
	            		|| (expander != null && expander.isCancelled() == true))
	            	{
	            		// Encode that loading cancelled, ignored
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(strFileName, null);
					}
	            	else if (playlist != null)
	            	{
			            // Broadcast the loaded playlist
				        if (playlist != null)
				        {
				            // Broadcast loaded playlist
				        	Intent	broadcastIntent	= new Intent();
				        	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Replaced before the broadcast, so receivers calling
					        // getCurrentPlaylist() see the new playlist. The status stays FRESH,
					        // as set by loadPlaylist().
					        currentPlaylist	= playlist;
				            broadcastIntent.putExtra(EXTRA_FILENAME, strFileName);
				            sendBroadcast(broadcastIntent);
				        }
	            	}
	            	else
	            	{
	            		// Broadcast that playlist did not load
			        	Intent	broadcastIntent	= new Intent();
			        	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            	// The status here is what loadPlaylist() left: STALE, NOT_FOUND or
		            	// ERROR_LOADING. It is LOADING when the file was cancelled or errored, and
		            	// FRESH if the read returned no playlist.
		            	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		            	broadcastIntent.putExtra(EXTRA_FILENAME, strFileName);
			            sendBroadcast(broadcastIntent);
	            	}
	            }
	            else
	            {
	            	// Encode error handled locally
	            	setStatus(PlaylistStatus.ERROR_LOADING);
					// Reached for a missing or empty filename. When the filename was null, the
					// error broadcast carries no filename extra.
					broadcastError(strFileName, null);
	            }
            }
            else if (ACTION_EXPAND.equals(strAction) == true)
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	if (currentPlaylist != null)
	            {
            		Playlist	expandedPlaylist;
            		String		strPlaylistId	= currentPlaylist.getId();
            		// A missing resource id defaults to 0, which names no resource, so
            		// getStringArray() below throws Resources.NotFoundException.
            		int			iFilesResId		= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		int			iTitlesResId	= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		int			iDescResId		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		int			iTrackTypesResId= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		String		strFileName		= intent.getStringExtra(EXTRA_FILENAME);
            		boolean		bSaveAfterExpanding;

            		// A null filename passes this test, so saving may still be requested.
            		// savePlaylist() then rejects it with ERROR_SAVING.
            		if ("".equals(strFileName) == false)
            			bSaveAfterExpanding	=
            				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		else
            			bSaveAfterExpanding	= false;
            		if (cancelled == true)
            		{
		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						expandedPlaylist	= null;
						return;
            		}
            		else if (currentPlaylist != null)
            		{
	            		Resources	resources;

		            	resources	= this.getResources();
			            if (resources != null)
						{
			            	// Kept in a field so onStartCommand() and onDestroy() can cancel it
			            	// from the main thread while build() runs.
			            	expander	=
			            		new PlaylistExpander(currentPlaylist.getId(),
			            								currentPlaylist.getName());
			            	if (expander != null)
			            	{
			            		// A cancel arriving after the cancelled check above missed this expander
			            		if (cancelled == true)
			            			expander.cancel();
			            		try
			            		{
				            		String[]	astrFiles			= resources.getStringArray(iFilesResId);
				            		String[]	astrTitles			= resources.getStringArray(iTitlesResId);
				            		String[]	astrDescriptions	= resources.getStringArray(iDescResId);
				            		String[]	astrTrackTypes		= resources.getStringArray(iTrackTypesResId);

				            		// Tracks, settings, current index and extras are copied from the
				            		// current playlist before the resource arrays are added.
				            		expandedPlaylist	=
				            			expander.withTracks(currentPlaylist.getTracks()).
				            				withSettings(currentPlaylist.getSettings()).
				            				setCurrentIndex(currentPlaylist.getCurrentIndex()).
				            				withExtras(currentPlaylist.getExtras()).
											addTracks(astrFiles,
												astrTitles,
												astrDescriptions,
												astrTrackTypes).
					            				build();
			            		}
			            		catch (Resources.NotFoundException e)
			            		{
			            			// Encode error handled below (a resource id is missing)
			            			expandedPlaylist	= null;
			            		}
			            	}
			            	else
			            		expandedPlaylist	= null;
						}
			            else
			            	expandedPlaylist	= null;
            		}
            		else
	            		expandedPlaylist	= null;
            		// The cancel branch above returns, so the first branch below reports a cancel
            		// that arrived after that check.
            		if (expander != null && expander.isCancelled() == true)
            		{
            			// Encode that expanding cancelled, ignored
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, strPlaylistId);
            		}
            		else if (expandedPlaylist != null)
			        {
	            		// Encode that expanding finished
			            setStatus(PlaylistStatus.EXPANDED);
			            // Broadcast the expanded playlist
				        if (expandedPlaylist != null)
				        {
				            // Broadcast expanded playlist
				        	Intent	broadcastIntent	= new Intent();
				        	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Replaced before the broadcast so receivers read the expanded
					        // playlist through getCurrentPlaylist(). Saving comes after the
					        // broadcast. The status then moves on from EXPANDED to SAVING and then
					        // to SAVED or ERROR_SAVING.
					        currentPlaylist	= expandedPlaylist;
					        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				            sendBroadcast(broadcastIntent);
				        }
			            // Save playlist if necessary
			            if (bSaveAfterExpanding == true)
			            	savePlaylist(expandedPlaylist, strFileName);
			        }
			        else
					{
			        	// Encode error handled locally
			        	setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, strPlaylistId);
					}
	            }
            	else
            	{
            		// Encode error handled locally
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
            	}
	        }
            else if (ACTION_SAVE.equals(strAction) == true)
            {
            	String	strFileName;

            	// Saves whatever currentPlaylist holds. A null playlist, or a missing or empty
            	// filename, ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	strFileName	= intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, strFileName);
	        }
            else if (ACTION_CANCEL.equals(strAction) == true)
	        {
	        	// Cancelling is handled in onStartCommand()
	        }
        }
	}

	/**
	 * These checks read the persisted status, so they reflect the last setStatus() call of any
	 * instance of this class, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status	= readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status	= readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is not cancelled on destroy. Loading is cancelled, and so is any
		// started or running expansion.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null && playlistFile.isRunning())
				// Encode that loading/saving cancelled
				playlistFile.state	= CancelState.CANCELLED;
		}
		if (expander != null && (expander.isPending() == true || expander.isRunning() == true))
			// Encode that expanding cancelled
			expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
        {
			final String	strAction	= intent.getAction();
            // Runs on the main thread as soon as the intent arrives. onHandleIntent() only sees it
            // after the running job finishes, which is why cancelling is done here.
            if (ACTION_CANCEL.equals(strAction) == true)
	        	{
	        		// Encode that cancelling
					cancelled	= true;
	        		if (playlistFile != null)
	        		{
	        			// Cancel whatever is working on playlist files
	        			playlistFile.state	= CancelState.CANCELLED;
	        		}
	        		if (expander != null)
	        		{
	        			// Encode that expanding cancelled
	        			expander.cancel();
	        		}
	        		// Try to stop this service
	        		stopSelf();
	        	}
        }
        // super still queues the cancel intent, and it reaches onHandleIntent(), which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * 	Saves a playlist to file storage
	 *
	 * 	@param playlist		Playlist to save to file storage
	 * 	@param strFileName	Filename to save playlist to
	 */
	private void savePlaylist(Playlist playlist, String strFileName)
	{
		// Both explicit saves and save-after-expand pass through this guard.
		if (playlist == null || strFileName == null || "".equals(strFileName) == true)
		{
			// Encode error handled locally
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(strFileName, null);
		}
		else
		{
			// Encode that saving
            setStatus(PlaylistStatus.SAVING);
            // Save expanded playlist
            playlistFile	= new PlaylistFile(playlist);
            if (playlistFile != null)
	            try
	            {
	            	// The status stays SAVING until save() returns. An IOException skips SAVED and
	            	// sends ERROR_SAVING instead.
	            	playlistFile.write(this, strFileName);
	            	if (playlistFile.isCancelled() == true)
	            		throw new IOException(strFileName + ": write cancelled");
	            	// Encode that saving finished OK
		            setStatus(PlaylistStatus.SAVED);
		            // Broadcast playlist has been saved
		        	Intent	broadcastIntent	= new Intent();
		        	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            broadcastIntent.putExtra(EXTRA_FILENAME, strFileName);
		            sendBroadcast(broadcastIntent);
	            }
	            catch (IOException e)
	            {
	            	// Encode that error handled locally
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(strFileName, null);
				}
		}
	}

	/**
	 * 	Sets the current playlist status
	 *
	 * 	@param status	Playlist new status
	 */
	private void setStatus(PlaylistStatus status)
	{
		SharedPreferences.Editor	editor;
		SharedPreferences			preferences;

		// Set status
		this.status	= status;
		// Save status so that readStatus() can read it back
		preferences	=
			getSharedPreferences(STRPREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			editor	= preferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so a readStatus() call made after setStatus()
				// returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * 	Broadcasts an error in the handling of a playlist
	 *
	 * 	@param strFileName		Name of playlist file involved in error
	 * 	@param strPlaylistId	Id of playlist involved in error
	 */
	private void broadcastError(String strFileName, String strPlaylistId)
	{
		Intent	broadcastIntent;

		// Broadcast error in playlist handling
    	broadcastIntent	= new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status most recently set, so callers set the error status before
        // broadcasting.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (strFileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, strFileName);
		if (strPlaylistId != null)
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, strPlaylistId);
        sendBroadcast(broadcastIntent);
	}
}
