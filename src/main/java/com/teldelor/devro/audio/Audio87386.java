/*
 * Shows a fixed set of audio tracks as a list and drives playback through a bound AudioService. It
 * also binds an AudioCacheService for downloads and saved progress, with both bindings and three
 * broadcast receivers set up in onStart and torn down in onStop. The playlist is either built at
 * once from resource arrays or, when those tracks can be expanded, loaded or expanded by the
 * playlist manager service, whose result comes back through its receiver. Clicks on buttons, rows
 * and context items become intents or calls on the services. Shuffle and repeat modes live in one
 * shared preferences file and are reapplied to every playlist. Track-info dialog state and list
 * scroll position survive recreation through the saved instance bundle.
 */
package com.teldelor.devro.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio87386 extends SherlockListActivity implements View.OnClickListener { 		
	static boolean autoResume = true;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	/**
	 * -1 means not read yet; onCreate reads the theme once, and the value is reused for the action
	 * bar and the app name in share text.
	 */
	int themeId = -1;
	
	// Activity states

	private PlayerType playerType = PlayerType.STREAM;	
	/**
	 * Null until onCreate builds it or the playlist manager delivers it; the prev, next, share and
	 * ringtone paths show error_no_playlist when it is missing.
	 */
	Playlist playlist = null;
								
	private View infoView;
	private Toast statusToast = null;
	/**
	 * Scroll offset of the track-info text, saved while that dialog is shown and restored with the
	 * other trackInfo fields in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The lookup started when the waiting dialog is prepared; onDestroy cancels it.
	 */
	LoadTask trackInfoTask;
	/**
	 * The item whose info is being fetched. The track-info context entry sets it before the
	 * waiting dialog opens, and it is saved under GettingTrackInfo so a recreated screen restarts
	 * the lookup.
	 */
	AudioItem pendingItem;
	AudioCache audioCache;
	/**
	 * Started by syncCacheStates and cancelled in onStop.
	 */
	private CacheRefreshTask2 cacheSyncTask;
	
	private int displayRotation = -1;
	
	/**
	 * The refresh menu item, or null when the menu has not been built yet or was built without it.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist can be
	 * expanded.
	 */
	private boolean needRefresh;
	private boolean playlistExpandable;
	/**
	 * Set when progress was asked for before refreshItem existed, so onCreateOptionsMenu can show
	 * it once the menu is built.
	 */
	private boolean refreshPending;
	boolean showingTrackInfo;
	private Audio87386$PlaylistManagerReceiver playlistManagerReceiver;
	private boolean retainingConfig;
	/**
	 * Added to a list position to get a playlist index, in the list click and context menu
	 * handlers.
	 */
	private int listOffset;
	private Parcelable listState;
	
	/**
	 * True only for a screen created without saved state; bindListAdapter clears it once it has
	 * had the chance to autoplay.
	 */
	boolean firstLoad;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	// OS components
	private final Handler handler = new Handler();

	// Activity components
		
	AudioService audioService; 		
	private Audio87386$AudioServiceReceiver audioServiceReceiver;
	private Audio87386$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * bindRequested is set when bindService is requested, and serviceConnected once the connection
	 * is up. onStart binds only when both are false, so a pending bind is not repeated.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so onStop unbinds a
	 * bind that is still pending.
	 */
	boolean cacheServiceBound;
	/**
	 * Null until the cache connection is up. Download and delete actions then fall back to
	 * starting the cache service with an intent.
	 */
	AudioCacheService cacheService;  
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this); 
	
	boolean timeVisible = false;
	
	// UI components

	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrent;
	SeekBar seekBar;
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable seekUpdater = new PlaybackProgressUpdater(this); 
	ProgressTicker progressTicker = new ProgressTicker(new ViewBlinker(this));  // note: this shows/hides the position field if the service is paused
	private ImageView backgroundImage;	
	private TextView timeTotal;
	private TextView trackTitle;
	/**
	 * The last text passed to setTrackTitle. It is saved as StatusText, and the receivers compare
	 * it with the no_track placeholder.
	 */
	String statusText;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityAnalytics.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		switch (view.getId()) {
			case R.id.play: 
			{
				// The service first gets this playlist, so the track index in the play intent
				// refers to it; with no playlist the index is 0.
				if (audioService != null)  {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent pIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					pIntent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					pIntent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
					startService(pIntent);
				}
				break;
			}				
			case R.id.pause: 
			{
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.stop:
			{
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.prev: 
			{				
				// if service is active, send a prev request to it
				if (isPlaylistPlaying()) {
					// Only a service already playing this playlist gets the request. Otherwise
					// just the local cursor moves and the rows are redrawn, with no playback
					// started.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}				
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				    else {
					    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				    }
				}
				break;
			}
			case R.id.next: 
			{				
				// if service is active, send a next request to it
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}				
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				    else {
					    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				    }
				}
				break;
			}
			case R.id.indicator_shuffle_box: 
			{
				PlayOrder mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
				// between the two.
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));				
				break;
			}
			case R.id.indicator_repeat_box: 
			{
				RepeatMode mode = getRepeatMode();
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
				// for each step.
				switch (mode) {			
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;						
					}
					case ALL_TRACKS: 
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {			
			// The item id is the list position given in onCreateContextMenu; the offset turns it
			// into a playlist index.
			index += listOffset;
			// the group ids match the ones added in onCreateContextMenu
			switch (item.getGroupId()) {
				// Groups 1 to 3 set the track as ringtone, notification sound or alarm, each only
				// while its flag is on.
				case 1:
				{
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2:
				{
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3:
				{
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4:
				{
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String nowPlayingText = buildNowPlayingText(audioItem); 
								// An item that yields no text falls back to a "listening to" line
								// with the app name.
								String shareText = (nowPlayingText.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : nowPlayingText;			
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
								
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}	
						else 
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
						if (intent != null)
							startActivity(intent);
					}
					break;
				}
				case 6:
				{
					// track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}
				case 11:
				{
					// download with autoplay
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only items that can be downloaded and do not come from a live source are
						// fetched. A bound cache service is called directly, and otherwise the
						// service is started with a DOWNLOAD intent carrying the url and the
						// autoplay flag.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null)
								cacheService.download(audioItem.getUrl(), false, true);
							else {
								Intent pintent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								pintent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
								pintent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
								startService(pintent);	
							}
						}						
					}
					break;
				}
				case 12:
				{
					// download without autoplay
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null)
								cacheService.download(audioItem.getUrl(), false, false);
							else {
								Intent pintent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								pintent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
								pintent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);	
								startService(pintent);	
							}
						}						
					}
					break;
				}
				case 13:
				{
					// cancel download
					if (playlist != null && cacheService != null) {
						// Cancelling needs the bound cache service; with none the choice does
						// nothing.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							cacheService.cancelDownload(audioItem.getUrl());
						
					}
					break;
				}
				// Groups 14 and 15 both play the chosen track.
				case 14:
				case 15:
				{
					playTrack(index);
					break;
				}
				case 16:
				{					
					// pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service holds, and they turn off auto-resume first.
						boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}				
					break;
				}
				case 17:
				{
					// stop
					if (audioService != null && playlist != null) {
						boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}				
					break;
				}
				case 18:
				{					
					// reset the saved position
					boolean resetProgress = false;
					// For the current track the service seeks to 0 and the cached progress is
					// cleared as well. For any other track only the cached progress is cleared,
					// which needs the cache service. The rows are redrawn only when something was
					// reset.
					if (audioService != null && playlist != null) {
						boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setItemProgress(playlist.getItemUrl(index), 0);
							resetProgress = true;
						}
						else {
							if (cacheService != null) {
								cacheService.setItemProgress(playlist.getItemUrl(index), 0);
								resetProgress = true;
							}
						}
					}
					if (resetProgress) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					break;
				}
				case 19:
				{
					// delete the cached download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null)
								cacheService.deleteItem(audioItem.getUrl());
							else {
								Intent pintent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								pintent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
								startService(pintent);	
							}
							
						}
					}
					break;
				}
				default:
					// Unknown groups go straight to the superclass, skipping the handled flag
					// below.
					return super.onContextItemSelected(item);
			}			
			handled = true;
		}
		// Past the switch handled is true, so only an item id of -1 reaches the superclass here.
		if (handled)
			return handled;
		else
			return super.onContextItemSelected(item);
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.audio_list);
	
		// inflate the music controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated layout keeps its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			// If the stub inflates nothing, it is hidden so it takes no space.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {				
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		
		// set up the player buttons
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton btn;
		btn = (ImageButton)findViewById(R.id.prev);
		if (btn != null)
			btn.setOnClickListener(this);
		btn = (ImageButton)findViewById(R.id.next);
		if (btn != null)
			btn.setOnClickListener(this);

		// set up the selectable indicators
		View box;
		box = findViewById(R.id.indicator_shuffle_box);
		if (box != null)
			box.setOnClickListener(this);
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null)
			box.setOnClickListener(this);
		
		// build the toolbar's navigation controls 
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The "classic" key decides through HomeAsUpChecker whether the home icon acts as up.
			ActionBarHelper.configure(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// list view
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		// set up the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);  
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio87386_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		
		// initialize the activity from prior state, or to defaults	
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); 
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo"); 
			// True when a lookup was pending or the info dialog was open, which stops onCreate
			// from accepting an aged saved playlist.
			restoringTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); 
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); 
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); 
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); 
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); 
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); 
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); 
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			// These three flags are restored here because the playlist manager may still be
			// working when the screen is recreated.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
			
		// load the saved playlist if the playlist is expandable, otherwise build the default playlist 
		firstLoad = savedInstanceState == null;
		// The manager is idle, so the screen decides how to get its playlist: it loads the saved
		// one when the tracks can be expanded, and otherwise builds one from resources.
		if (Audio87386_PlaylistManager.isLoadingOrExpanding(this) == false) {	
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio87386_track_types, R.array.Audio87386_track_files); 
			if (playlistExpandable) {
				needRefresh = true;
				// A fresh start accepts a saved playlist up to one day old. While track info was open
				// or pending, the limit passed is 0.
				long maxOldness = ((showingTrackInfo == false) && (restoringTrackInfo == false)) ? DateUtils.DAY_IN_MILLIS : 0L ;
				loadPlaylist(maxOldness); 
			}
			else {
				// Non-expandable tracks are built here from the four resource arrays, with the
				// saved modes, and bound to the list at once.
				playlist = new PlaylistExpander(this)
				.setPath("Audio87386/playlist_515367_532887_87386")
				.addTracks(this, R.array.Audio87386_track_files, R.array.Audio87386_track_titles, R.array.Audio87386_track_descriptions, R.array.Audio87386_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				bindListAdapter(listView);
			}
		}		
		else {
			// A fresh start recomputes the flags, while a recreation keeps the ones restored from
			// the bundle.
			if (savedInstanceState == null) {
				// reset playlistExpandable without loading the playlist unnecessarily
				needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio87386_track_types, R.array.Audio87386_track_files); 
			}
			if (Audio87386_PlaylistManager.isExpanding(this))
				showRefreshProgress();
			// Until that result arrives, the playlist the manager holds is shown.
			playlist = Audio87386_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				bindListAdapter(listView);
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// analytics		
		ActivityAnalytics.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		AnalyticsHelper.init(this);

		// display config
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The rotation is read once here; with no default display it stays -1.
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset turns the row position into a playlist index. The menu items keep the raw
		// position as their id, and onContextItemSelected adds the offset again.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) { 
				menu.setHeaderTitle(item.getTitle());	
				// Track info is offered only for a row whose item exists; the group numbers here
				// must match those handled in onContextItemSelected.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);		
			// The ringtone entry also needs telephony, while notification and alarm sounds do not.
			if (ringtoneEnabled)
				if (isPhoneAvailable())
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);		
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			// The cache entries, for tracks that may be downloaded.
			if ((item != null) && item.isDownloadable()) {
				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached_copy);
			}
		}	
	} 

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		// Ids 0, 2 and 3 are the about, track-info and waiting dialogs; any other id goes to the
		// superclass.
		switch(id) {
			case 0:
				// about dialog
				dialog = AboutDialogFactory.create(this);
				break;
			case 2:
				// track info dialog
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				infoView =  factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(infoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.create();
				break;
			case 3:
				// waiting for the track info
				ProgressDialog waitingDialog = new ProgressDialog(this);
				dialog = waitingDialog;
				waitingDialog.setMessage(getString(R.string.getting_track_info));
				waitingDialog.setIndeterminate(true);
				// Cancelling the waiting dialog goes to CancelTaskListener2 with this activity.
				waitingDialog.setOnCancelListener(new CancelTaskListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets its intent when the menu is built, so its text reflects the
		// track playing at that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);			
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable tracks, and progress asked for before the
		// menu existed is shown now.
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				showRefreshProgress();
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityAnalytics.onDestroy(this);

		super.onDestroy();

		// A lookup still running is cancelled, and the service and image references are dropped
		// with the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + listOffset;
		// Negative indices are ignored, but the superclass still gets the click.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
    	switch (item.getItemId()) 
    	{        	
			case R.id.stop: 
			{
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			}
      	    case R.id.refresh: 
      	    {
      	    	// The scroll position is saved first, because the list adapter is rebound after
      	    	// expansion and bindListAdapter restores it from preferences.
      	    	saveListPosition();
      	    	expandPlaylist();
 		        handled = true;
      	    	break;
      	    }
      	    case R.id.share: 
      	    {
      	    	startActivity(createShareIntent());
				handled = true;
		        break;
      	    }
      	    case R.id.shuffle_mode_on: 
    	    {	
				// The shuffle items leave handled false, so the click also reaches ActionBarHelper
				// and, failing that, the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
    	    }
      	    case R.id.shuffle_mode_off: 
    	    {
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
      	    	break;
    	    }
      	    case R.id.repeat_mode_off: 
    	    {
     	    	// Repeat items count as handled only when there is a playlist to apply them to.
     	    	if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
     	    	}
      	    	break;
    	    }
      	    case R.id.repeat_mode_single: 
    	    {
     	    	if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
     	    	}
      	    	break;
    	    }
      	    case R.id.repeat_mode_all: 
    	    {
     	    	if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
     	    	}
      	    	break;
    	    }
      	    case R.id.goto_current_track: 
    	    {
     	    	// This item always answers with the no_current_track toast.
     	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
      	    	break;
    	    }
    	}
		// The order is this switch, then ActionBarHelper, then the superclass; the first to handle
		// the item wins.
		return (handled) ? true : (ActionBarHelper.handleOptionsItem(this, item)) ? true : super.onOptionsItemSelected(item);
	}		

	@Override
	protected void onPause() {
		ActivityAnalytics.onPause(this);

		super.onPause();
		
		// The scroll position, play state and current track go to preferences each time the screen
		// leaves the foreground.
		saveListPosition();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Dialog 2 is filled only while showingTrackInfo is set. Each optional field shows its
			// heading, rule and text when non-empty and hides all three otherwise.
			if (showingTrackInfo && infoView != null) {
				TextView textView = (TextView)infoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title shows the track_has_no_title text instead of a
					// blank line.
					if (((trackInfoTitle != null) && (trackInfoTitle.length() > 0)))
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View heading = infoView.findViewById(R.id.artist_heading);
				View line = infoView.findViewById(R.id.artist_line);
				textView = (TextView)infoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}				
				
				heading = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				textView = (TextView)infoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}				
				
				heading = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				textView = (TextView)infoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}				
				
				heading = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}								
				
				heading = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				textView = (TextView)infoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView view = (ScrollView)infoView.findViewById(R.id.scrollview);
						// ScrollRunnable is posted, not run, so it executes only after the current
						// layout pass.
						if (view != null)
							view.post(new ScrollRunnable(this, view));
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			// Each time the waiting dialog is prepared a new lookup starts. Live sources use
			// ImageTask, bundled assets use AssetDownloadTask and other items use NetworkTask.
			AudioItem item = pendingItem;
			if (item != null) {			
				if (item.getSource().isLive()) {
					pendingItem = item;						
					MetadataResultListener2 listener = new MetadataResultListener2(this, item);
					ImageTask task = new ImageTask(listener);
					trackInfoTask = task;
					task.execute(new String[] { item.getUrl() });	
				}
				else {
					pendingItem = item;
					TrackInfoCallback listener = new TrackInfoCallback(this, item);
					if (item.isAsset())
					{
						AssetDownloadTask task = new AssetDownloadTask(listener);
						trackInfoTask = task;
						try {
							String raw_src = item.getUrl();
							// Before a recreated screen has its playlist back, the one its manager holds gives the folder.
							Playlist folderSource = (playlist != null) ? playlist : Audio87386_PlaylistManager.getCurrentPlaylist();
							String track_folder = (folderSource != null) ? folderSource.getFolder() : null;
							// For example folder "tracks" and url "a.mp3" open "tracks/a.mp3",
							// while a null or empty folder opens "a.mp3" unchanged.
							String src = ((track_folder == null) || "".equals(track_folder)) ? raw_src : (track_folder + '/' + raw_src);
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(src) });	
						}
						catch (IOException error) {							
							// If the asset cannot be opened, the task and pending item are cleared
							// and a FallbackTrackInfoTask is posted for the item.
							error.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							// post a fallback if the asset can't be opened
							if (handler != null)
								handler.post(new FallbackTrackInfoTask(this, item));
						}					
					}
					else {
						NetworkTask task = new NetworkTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUrl() });	
					}				
				}
			}			
			else  {
				// the pending item should exist, but just in case: we still need to post a fallback
				if (handler != null) 
					handler.post(new UnableToGetTrackInfoTask(this));				
			}
		}	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{	
		// mark the playlist mode menu items according to the saved mode
		MenuItem item;
		SubMenu modeMenu;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			modeMenu = item.getSubMenu();
			if (modeMenu != null) {
				PlayOrder mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the "on" item.
				item = modeMenu.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}	
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			modeMenu = item.getSubMenu();
			if (modeMenu != null) {
				RepeatMode mode = getRepeatMode();
				int modeItemId;
				switch (mode)
				{
					case ONE_TRACK: modeItemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: modeItemId = R.id.repeat_mode_all; break;
					case OFF:
					default: modeItemId = R.id.repeat_mode_off; break;
				}
				item = modeMenu.findItem(modeItemId);
				if (item != null)
					item.setChecked(true);
			}
		}	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// check if the expansion status has changed
		if (playlistExpandable) {
			ActivityAnalytics.onRestart();
			// The manager's stored status decides the action on return: EXPANDED triggers a new
			// expansion, SAVED a load of a playlist up to a day old, and anything else nothing.
			PlaylistStatus status = Audio87386_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS); 		
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume, which runs after this, and is then dropped.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// restore the scroll position
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityAnalytics.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// remember that the configuration is being retained
		retainingConfig =  true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state also goes into the field, so onResume applies it again if the screen
		// resumes without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// GettingTrackInfo is written only while a lookup is pending. On restore a missing key
		// yields null, which the restoringTrackInfo check in onCreate relies on.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);			
		// The scroll offset is written only while the dialog is shown and its scroll view exists;
		// otherwise the key is absent and onCreate reads 0.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);			
		if (showingTrackInfo && (infoView != null)) {
			View view = infoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);			
			}
		}
		// The track-info strings are always written, even when null, so a restore never keeps
		// stale text.
		outState.putString("TrackInfoTitle", trackInfoTitle);			
		outState.putString("TrackInfoAlbum", trackInfoAlbum);			
		outState.putString("TrackInfoArtist", trackInfoArtist);			
		outState.putString("TrackInfoYear", trackInfoYear);			
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);			
		outState.putString("TrackInfoDescription", trackInfoDescription);			
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityAnalytics.onStart(this);

		// set the action bar title
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// get the current player type
		playerType = PodcastPreferences.getPlayerType(this);

		// bind the audio service if it isn't connected or currently establishing a connection
		if ((serviceConnected == false) && (bindRequested == false)) {
			// The flag is set before binding, so a second onStart before the connection arrives
			// does not bind again.
			bindRequested = true;
			Intent serviceIntent = new Intent("com.teldelor.devro.ahlam01.audio.action.START", null, this, AudioService.class);
			// Player type 0 is passed both here and with the play button's intent.
			serviceIntent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}									
		// The cache bind is requested once per start; onStop clears the flag when it unbinds.
		if (cacheServiceBound == false) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			cacheServiceBound = true;
		}

		// register the audio service broadcast receiver 
		if (audioServiceReceiver == null) {
			// Each receiver is registered only when its field is null, and onStop nulls the
			// fields, so start and stop stay paired.
			IntentFilter sif = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
			sif.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			sif.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
			sif.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
			sif.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
			sif.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio87386$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, sif);	
		}

		// register the ringtone service broadcast receiver 
		if (ringtoneReceiver == null) {
			IntentFilter rif = new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
			rif.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
			rif.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio87386$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, rif);
		}
			
		// register the playlist manager broadcast receiver
		if (playlistManagerReceiver == null) {
			IntentFilter plmif = new IntentFilter("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plmif.addAction("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plmif.addAction("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plmif.addAction("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			plmif.addAction("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.ERROR");
			plmif.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio87386$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, plmif);
		}
		// Until the audio connection arrives, audioService may be null, which leaves the seek bar
		// disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();		

		// save the current playlist (if any)
		if (playlistExpandable && (Audio87386_PlaylistManager.isSavingOrExpanding(this) == false))
			savePlaylist();
		// The playlist is saved only for expandable tracks while the manager is not already saving
		// or expanding, and any cache sync still running is cancelled.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}		

		// unbind the audio service 
		if (serviceConnected || bindRequested) {
			// Unbinding also covers a bind that is still pending, and both flags are cleared so
			// the next onStart binds again.
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}			
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		// unregister the audio service broadcast receiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// unregister the ringtone service broadcast receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		// unregister the playlist manager broadcast receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}		

		// invalidate the visible views
		trackTitle = null;
		// The cached views are dropped, so setTrackTitle and updateSeekBar look them up again
		// after the next start.
		seekBar = null;

		// hide the action bar progress bar
		hideRefreshProgress();

		// hideRefreshProgress above also clears refreshPending, so a stopped screen does not show
		// progress when its menu is rebuilt.
		ActivityAnalytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds the share line for an item. Example: title "Ep 1", track title "Song", no album,
	 * artist "Band" gives "Ep 1 (Song, Band)", wrapped in the listening_to string. A web item with
	 * a title gets a space and its uri appended. An item without a title uses its uri alone, and a
	 * null item, or one with neither, gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		// get the episode's description
		String episodeDesc;
		if (item != null) {
			String shortDesc = item.getTitle();
			if ((shortDesc != null) && (shortDesc.length() > 0)) {
				// This reads getTitle again, the same call as shortDesc. For title "Song", artist
				// "Band" and no album the result is "Song (Song, Band)".
				String trackTitle = item.getTitle();
				String trackAlbum = item.getAlbum();
				String trackArtist = item.getArtist();
				boolean hasTitle = (trackTitle != null) && (trackTitle.length() > 0);
				boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
				boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
				if (hasTitle || hasAlbum || hasArtist) {
					episodeDesc = shortDesc + " (";
					if (hasTitle) {
						episodeDesc = episodeDesc + trackTitle;
						if (hasAlbum)
							episodeDesc = episodeDesc + ", " + trackAlbum;
						if (hasArtist)
							episodeDesc = episodeDesc + ", " + trackArtist;
					}
					else if (hasAlbum) {
						episodeDesc = episodeDesc + trackAlbum;
						if (hasArtist)
							episodeDesc = episodeDesc + ", " + trackArtist;
					}
					else if (hasArtist) {
						episodeDesc = episodeDesc + trackArtist;
					}
					episodeDesc = episodeDesc + ")";
				}
				else
					episodeDesc = shortDesc;
				if (item.isStream()) {	
					if (episodeDesc.length() > 0)
						episodeDesc = episodeDesc + " ";
					episodeDesc = episodeDesc + item.getUrl();						
				}
			}
			else {
				shortDesc = item.getUrl();
				if ((shortDesc != null) && (shortDesc.length() > 0))
					episodeDesc = item.getUrl();
				else
					episodeDesc = "";
			}
		}
		else
			episodeDesc = "";
		// Non-empty text is wrapped in the listening_to string, while empty text stays "" so
		// callers can choose their own fallback.
		return episodeDesc.length() == 0 ? "" : getString(R.string.listening_to, episodeDesc);
	}

	/** Asks the playlist manager to load the saved playlist if it isn't older than the given age */
	private void loadPlaylist(long notOlderThan) {		
		Intent pintent = new Intent("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.action.LOAD", null, this, Audio87386_PlaylistManager.class);
		pintent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87386_playlist.json");
		// The manager's answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
		// which the playlist manager receiver handles.
		pintent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", notOlderThan);		
		startService(pintent);	
	}	
	
	/** Binds the audio list to the Activity's ListView */
	void bindListAdapter(ListView listView)	{
		if(listView != null) {

			// bind the list adapter
			if (getListAdapter() == null)				
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87386)); 
			else {
				// After the first call the existing adapter is reused and only its playlist is
				// swapped.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);				
			}

			// The scroll position stored by saveListPosition is restored, starting at row 0 with
			// offset 0 when nothing was saved.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int itemPosition = prefs.getInt("listIndex", 0);		
				int itemTop = prefs.getInt("listTop", 0);	
				getListView().setSelectionFromTop(itemPosition, itemTop);
			}

			// auto-play the first one (only the first time the screen is shown)
			if (firstLoad && (playlist != null) && (audioService != null)) {
				// Autoplay of track 0 happens when the idle service is free, or when the service
				// autoplays new playlists and this one differs from its own. firstLoad stays true
				// while the service is unbound, so a later call can still autoplay.
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());				
				if (audioService.isIdle() || (audioService.shouldAutoplayNewPlaylist() && (samePlaylist == false)))
					playTrack(0);
				firstLoad = false;
			}
		}
	}

	/** Shows the current playback position text */
	void setCurrentTime(String position) {
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(position);
	}
		
	/** Save the scroll position. */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The first visible row's top edge, usually zero or negative when partly scrolled off, is
		// stored so the list returns to the exact pixel; with no rows it is 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					// With a playlist, its playback state name and current index are stored next
					// to the scroll position.
					PlaybackState state = playlist.getPlaybackState();
					ed.putString("playerState", state.name());
					int track = playlist.getCurrentIndex();
					ed.putInt("currentTrack", track);
				}
				ed.commit();
			}
		}
	} 
	
	private void setPlaylistMode(PlayOrder playMode, String message) {
		// apply the play mode to the playlist (and the service's playlist if it is the same object)
		if (playlist != null) {
			// Choosing SHUFFLE reshuffles the list each time, even when it was already shuffled.
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		// The service's playlist gets the mode too. It is shuffled separately only when it does
		// not already share this playlist's order, such as when it is a different copy.
		Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playMode);
			if ((playMode == PlayOrder.SHUFFLE) && ((playlist == null) || (currentPlaylist.hasSameOrder(playlist) == false)))
				currentPlaylist.shuffle();
		} 
		updateShuffleIndicator(playMode);
		// The mode goes to the same preferences file that getPlaylistMode and getRepeatMode read.
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playMode.name());
				ed.commit();
			}
		}	
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}				
		}		
	}

	final PlayOrder getPlaylistMode() { 
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);			
		// With no saved key the default name gives SEQUENTIAL; a stored name that is not a
		// PlayOrder constant makes valueOf throw.
		if (prefs != null) 
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (mode == null)
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else 
				mode = PlayOrder.SEQUENTIAL;
		return mode;
	}	

	private void setRepeatMode(RepeatMode mode, String message) { 
		// The mode is applied to the service and the local playlist separately, since they may be
		// different objects.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}		
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	final RepeatMode getRepeatMode() { 
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);	
		// With no saved key the default name gives OFF; a stored name that is not a RepeatMode
		// constant makes valueOf throw.
		if (prefs != null) 
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null)
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else 
				mode = RepeatMode.OFF;
		return mode;
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}				
		}		
	}

	/** Updates both mode indicators from the saved modes */
	void updateModeIndicators() {
		// Both indicators are drawn from the saved preferences, not from the playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/** Call the Set Ringtone Service to read and set the specified track as the given ringtone type. */	
	private void setRingtone(int trackIndex, int type) {
		String status = Environment.getExternalStorageState();
		// Setting any sound needs mounted external storage. Live items are refused, and only the
		// ringtone type also needs telephony.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					boolean live = item.getSource().isLive();
					if (live)
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else if (isPhoneAvailable() || (type != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", item);
						// The folder travels with the item, so the service can locate the track's
						// file.
						intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}
	
	/** Returns the display name of a ringtone type. */
	private String ringtoneTypeName(int type) {
		// Only the three RingtoneManager types are accepted, which are the only ones setRingtone
		// receives here; any other value throws.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + type);	
		}
	}

	final void setTrackTitle(String title) {
		// statusText is stored even when the view cannot be found, so the title still survives a
		// recreation.
		statusText = title;
		if (trackTitle == null)
			trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setText(title);
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no TelephonyManager is treated as a phone.
		return (telManager == null) ? true : (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private Intent createShareIntent() {
		String nowPlayingText = "";	
		// A service with a current track supplies the text, skipping the no_track placeholder and
		// adding a stream's url. Without one the local current item is described, and with no
		// current index the text stays empty.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText(); 				
			if ((trackTitle != null) && (trackTitle.length() > 0) && (trackTitle.equals(getString(R.string.no_track)) == false))
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isStream()) {	
				if (nowPlayingText.length() > 0)
					nowPlayingText = nowPlayingText + " ";
				nowPlayingText = nowPlayingText + item.getUrl();						
			}
		}
		else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				AudioItem item = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(item);
			}	
		}
		// For example, with nothing playing and no current item, the text is the listening_to line
		// around the app name.
		String shareText = (nowPlayingText.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : nowPlayingText;			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
		
	private void showRefreshProgress() {		
		// Before the menu is built there is no item to show progress on, so the request is only
		// flagged, and onCreateOptionsMenu calls this again.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshPending = false;
	}

	/** Asks the playlist manager to expand the default playlist and save it */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio87386_PlaylistManager.class);
		// The playlist is built without addTracks; the manager receives the four track arrays as
		// resource ids and fills it.
		Playlist newPlaylist = new PlaylistExpander(this)
		.setPath("Audio87386/playlist_515367_532887_87386")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (newPlaylist != null) {
			// The new playlist is placed in the manager before its service starts, and the result
			// comes back as PLAYLIST_EXPANDED.
			Audio87386_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio87386_track_files);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio87386_track_titles);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio87386_track_descriptions);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio87386_track_types);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87386_playlist.json");
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If no playlist could be built, the user is told and the current playlist is rebound
			// as it was.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/** Asks the playlist manager to save the current playlist */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.action.SAVE", null, this, Audio87386_PlaylistManager.class);
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87386_playlist.json");
		// The intent carries only the file name; the manager saves whatever playlist it holds, so
		// it is set just before starting it.
		Audio87386_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	final void updateSeekBar() {
		// The bar is looked up again on each call, because onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The bar's range is the track duration, and a position of -1 puts the thumb
					// at 0 with the text 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition();
					if (pos != -1) {										
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// A duration of -1 shows a total of 0:00.
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// The progress updater is posted only while playing, so a paused track's bar
					// stays still.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000L);
				}
				else 
					seekBar.setProgress(0);
				// A new SeekBarListener2 is attached on each call, and the buttons are redrawn
				// from the service's playing state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else 
				seekBar.setEnabled(false);
		}
	}

	/** Clears the seek bar and the current position text */
	void resetPosition() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/** Stops blinking the position field and leaves it visible */
	void stopPositionBlink() {
		// This acts only when the time view has been found, and it leaves the field visible
		// because the blinker may have hidden it.
		if (progressTicker != null && timeCurrent != null) {
			progressTicker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/** Starts blinking the position field */
	void startPositionBlink() {
		if (progressTicker != null)
			progressTicker.start();
	}
		
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when the service is playing this playlist. For example, a service
		// playing another list leaves play visible here.
		boolean playlistIsPlaying = playing && isPlaylistPlaying();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playlistIsPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playlistIsPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}		
	}
	
	final boolean isPlaylistPlaying() {
		// This is true whenever the service's playlist matches this one, whether it is playing,
		// paused or stopped.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/** Hands a newly loaded playlist to the audio service, keeping the track it is on if it plays the same files */
	void syncServicePlaylist(Playlist loadedPlaylist) {
		if ((audioService != null) && (loadedPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service holds a different playlist that still matches the loaded one,
				// its position carries over. The current index is kept if it still points at the
				// item being played; otherwise the service's current item is looked up by item,
				// then by url.
				if (oldPlaylist.isIdentical(playlist) == false) {
					// A non-identical playlist with other contents is left with the service, and
					// the loaded one is not handed over.
					if (oldPlaylist.matches(loadedPlaylist) == false)
						return;
					int index = oldPlaylist.getCurrentIndex();
					// For example, an old index of 3 whose item is the current one gives the
					// loaded list index 3, while a current item found at 5 in the loaded list
					// gives 5.
					if ((index == -1) || (AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem()) == false)) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = loadedPlaylist.indexOf(item);
							if (index == -1)
								index = loadedPlaylist.indexOfUri(item.getUrl());
						}
						else
							index = -1;
					}
					// An index not found in the loaded list, -1, leaves its current index
					// unchanged.
					if (loadedPlaylist.isValidIndex(index))
						loadedPlaylist.setCurrentIndex(index);
				}
				// The service's state is copied in, so the new playlist shows playing or paused
				// rows as before.
				loadedPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}

	/** Runs the cache refresh once the audio service is bound; onStop cancels it */
	void syncCacheStates() {
		// The activity is set as the task's player before it runs.
		cacheSyncTask = new CacheRefreshTask2();
		cacheSyncTask.player = this;
		cacheSyncTask.execute();
	}

	/** Returns true if the cache service holds a downloaded copy of the given uri */
	boolean isCached(String uri) {
		// For example, a null or empty uri, or no bound cache service, gives false without
		// touching the file system.
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getItemPath(uri)).exists();
	}

	private void playTrack(int trackIndex) {
		// The cursor moves even without a service, so the row selection still changes.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		// This needs the list adapter to be bound already, since getListAdapter is used without a
		// null check.
		if (((AudioItem)getListAdapter().getItem(trackIndex) != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", trackIndex);
			startService(intent);				
			// Clearing the view reference makes updateSeekBar reload the title from the service.
			trackTitle = null;
			// When not yet connected, the play intent itself is used to bind. Once connected the
			// view is refreshed at once.
			if (serviceConnected == false) {
				// bind the service if it isn't connected
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateSeekBar(); //  refresh the view if the service is already connected
		}	
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null)
			timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(time);
	}
		
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One toast is reused, so quick mode changes replace its text instead of queueing
			// several toasts.
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();			
			}
		}
	}
}
