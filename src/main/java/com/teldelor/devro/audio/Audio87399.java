/*
 * Shows a playlist of audio tracks in a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. onCreate either builds the playlist
 * from resource arrays or, when the track list is expandable, asks Audio87399_PlaylistManager to
 * load or expand it. Those results come back as broadcasts to the playlist manager receiver, which
 * installs the playlist, hands it to the service and refreshes the list. onStart binds the audio
 * and cache services and registers three receivers, and onStop undoes each of them. Shuffle and
 * repeat modes live in shared preferences and are copied into both this playlist and the service's
 * playlist.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

/**
 * List of audio tracks with playback controls.
 */

public class Audio87399 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoResume = true;
	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and the value is
	 * then passed to the theme calls and to the app-name fallback used in share labels.
	 */
	private int themeStyle = -1;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	/**
	 * Gates the Share entry in the context menu and the handler for group 4.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of configuring its
	 * provider.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * The playlist this screen shows. It is compared with the service's playlist through matches
	 * to decide whether controls act on the service or only move this list's current index.
	 */
	Playlist playlist;

	private Audio87399$AudioServiceReceiver audioServiceReceiver;
	private Audio87399$SetRingtoneReceiver setRingtoneReceiver;
	private Audio87399$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Held so that onStop can cancel the sync started most recently.
	 */
	private CacheSyncTask4 cacheSyncTask;
	PendingRequest pendingRequest;

	/**
	 * Restored from the saved bundle. onPrepareDialog fills dialog 2 only while this is set, and a
	 * true value also forces a maximum playlist age of 0 in onCreate.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The track whose info is being fetched for dialog 3. It is saved in the bundle so that a
	 * recreated screen still has it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info task, kept so that onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;

	private ImageView backgroundImage;
	/**
	 * Package-visible because the service receiver resets them. Both are looked up lazily and are
	 * null after onStop.
	 */
	TextView currentTimeView;
	SeekBar seekBar;

	private TextView trackTitleView; 	// track title or 'not playing radio message'
	private TextView totalTimeView;		// total time
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The last text passed to setTrackTitle. The receiver compares it with the no_track string,
	 * and it is saved across recreation.
	 */
	String statusText = null; // track title or 'not playing radio message'

	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on first use by showToast, so each later message reuses the same toast.
	 */
	private Toast toast = null;

	// Audio
	AudioService audioService;
	/**
	 * playTrack binds only while this is false. onStop unbinds when either this or bindRequested
	 * is set.
	 */
	boolean serviceConnected = false;
	/**
	 * Stops onStart and playTrack from calling bindService again while a bind is pending. onStop
	 * clears it together with serviceConnected after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Null until the cache connection delivers it. Download and delete fall back to
	 * started-service intents without it, while cancel download, restart progress and isCached do
	 * nothing.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Each flag gates one context menu entry and its handler. The ringtone entry also requires
	 * telephony.
	 */
	private boolean notificationEnabled = true, alarmEnabled = true, ringtoneEnabled = true;
	/**
	 * Set as soon as bindService is called rather than on connection, so onStop unbinds exactly
	 * once per bind.
	 */
	boolean cacheServiceBound = false;
	boolean timeVisible = false;

	/**
	 * Runs the track-info error and result runnables that onPrepareDialog posts, instead of
	 * running them inline.
	 */
	private final Handler handler = new Handler();

	/**
	 * The rotation captured at the end of onCreate. It stays -1 if there is no default display.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * Non-null only while the options menu keeps a refresh item. showRefreshProgress swaps its
	 * view for an indeterminate progress layout.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending; 	// start the progress animation in onCreateOptionsMenu()?
	/**
	 * Decides whether the refresh item stays in the menu. It is true when the track list is
	 * expandable and is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resource arrays need the playlist manager to expand them. It is saved
	 * across recreation and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;
	boolean firstLoad; // set on first creation, cleared once the list has been shown

	private boolean retainingConfig;

	/**
	 * List scroll state from the saved bundle. onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Added to each list position to get the playlist index, in item clicks and in both context
	 * menu methods.
	 */
	private int listOffset;

	/**
	 * Convert an audiofile track title and other information in an AudioItem to a suitable string
	 * @param audioItem The audiofile track to be converted
	 * @return The resulting 'listening to' string
	 */
	
	private String buildTrackLabel(AudioItem audioItem) {
		// A null item leaves this empty, which gives an empty result at the end.
		String audioTitle = "";
		if (audioItem != null) {
			audioTitle = audioItem.getTitle();
			if (audioTitle != null && audioTitle.length() > 0) {
				String artistName = audioItem.getArtist();
				String albumName = audioItem.getAlbum();
				String genreName = audioItem.getGenre();

				boolean hasArtistName = (artistName != null && artistName.length() > 0);
				boolean hasAlbumName = (albumName != null && albumName.length() > 0);
				boolean hasGenreName = (genreName != null && genreName.length() > 0);

				// Metadata goes in parentheses in artist, album, genre order, skipping empty
				// parts. For example, title Song, artist Ann, no album and genre Jazz give Song
				// (Ann, Jazz). A title with no metadata stays bare.
				if (hasArtistName || hasAlbumName || hasGenreName) {
					StringBuilder builder = new StringBuilder(audioTitle);


					// add useful metadata out of artist, album, genre
					builder.append(" (");
					if (hasArtistName) {
						builder.append(artistName);
						if (hasAlbumName) {
							builder.append(", ");
							builder.append(albumName);
						}
						if (hasGenreName) {
							builder.append(", ");
							builder.append(genreName);
						}
					} else if (hasAlbumName) {
						builder.append(albumName);
						if (hasGenreName) {
							builder.append(", ");
							builder.append(genreName);
						}
					} else if (hasGenreName) {
						builder.append(genreName);
					}
					builder.append(')');
					audioTitle = builder.toString();
				}
				// Streams also get their URL after a space, e.g. Song (Ann) followed by the item's
				// URL.
				if (audioItem.isStream()) {
					if (audioTitle.length() > 0) {
						audioTitle += ' ';
					}
					audioTitle += audioItem.getUrl();
				}
			} else {
				// With no title, the URL alone is used, and with neither the label is empty.
				String trackUrl = audioItem.getUrl();
				if (trackUrl != null && trackUrl.length() > 0) {
					audioTitle = audioItem.getUrl();
				} else {
					audioTitle = "";
				}
			}
		}

		// A null item, or one with neither title nor URI, gives "" rather than the listening_to text.
		return audioTitle.length() == 0 ? "" : getString(R.string.listening_to, audioTitle);
	}

	/**
	 * ringtoneType is RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Any other
	 * value only throws when a toast label is built in the live stream or no storage branches.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {

		// Make sure that external storage is mounted, so files can be set
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// Make sure that audio playlist exists, so track is available
			if (playlist != null) {
				// Make sure that selected file is available
				AudioItem trackItem = null;
				// An out-of-range index leaves trackItem null, which reports
				// could_not_get_selected_item.
				if (playlist.isValidIndex(trackIndex)) {
					trackItem = playlist.getItem(trackIndex);
				}
				if (trackItem != null) {
					// Live sources are refused with a toast naming the sound type.
					if (trackItem.getSource().isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs telephony. Notification and alarm
						// sounds are sent to the service regardless.
						if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService does the work. Its RINGTONE_SET or ERROR
							// broadcast arrives at the set-ringtone receiver registered in
							// onStart.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", trackItem);
							intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. age is the largest age accepted
	 * in milliseconds, e.g. DateUtils.DAY_IN_MILLIS, one day. The result arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long age) {		
		// Starts the manager service with the LOAD action. The file name is the same one that
		// savePlaylist and expandPlaylist write.
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.LOAD", null,
				this, Audio87399_PlaylistManager.class);		
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87399_playlist.json");
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", age);			

		startService(intent);		
	}

	/**
	 * Installs or refreshes the adapter, restores the saved scroll position and, on the first
	 * load, may start playback.
	 */
	void updateList(ListView listView) {	
		if (listView != null) {
			// The first call creates the adapter. Later calls only swap in the current playlist,
			// so the list keeps its adapter object.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter
				= new PlaylistAdapter(this, 
						playlist, 
						R.layout.audio_list_row_audio87399);

				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter=(PlaylistAdapter)getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// listIndex and listTop come from saveListPosition. Missing keys give the top of the
			// list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// initial startup handling
			if (firstLoad && playlist != null && audioService != null) {
				// This only runs once the service is bound. Until then firstLoad stays set, so a
				// later call repeats the check.
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or when the service autoplays new
				// playlists and holds a different one. Because && binds tighter than ||, isIdle
				// alone is enough.
				if (audioService.isIdle() || audioService.shouldAutoplayNewPlaylist() && !playingPlaylist) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to this playlist and to the service's playlist, updates the icon, stores
	 * the order under PLAYLIST_MODE and shows the message only if it is non-empty. A null message,
	 * as from the options menu, shows nothing.
	 */
	private void setShuffleMode(PlayOrder order, String message) {

		if (playlist != null) {
			playlist.setPlayOrder(order);
			// Choosing SHUFFLE reshuffles this playlist every time, even if it was already
			// shuffled.
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playingList = null;
		if (audioService != null) {
			playingList = audioService.getPlaylist();
		}
		
		if (playingList != null) {
			playingList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service's list is reshuffled only when hasSameOrder reports a difference
					// from this playlist, or when there is no local playlist.
					if (!playingList.hasSameOrder(playlist)) {
						playingList.shuffle();
					}
				} else {
					playingList.shuffle();
				}
			}
		}

		// update track shuffle indicator in UI
		updateShuffleIndicator(order);

		// store new mode (for audio activity)
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// getShuffleMode reads this key back through valueOf, so the stored value must be
				// a PlayOrder constant name.
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service, which may not be bound, and on this playlist, then updates the
	 * icon, stores the mode and shows the message if it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// getRepeatMode and onPrepareOptionsMenu read the mode back from REPEAT_MODE.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityAnalytics.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Null or empty messages are ignored. The toast is created once with empty text and reused for
	 * every later message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. A true argument is kept only if this screen's
	 * playlist is the service's playlist, so playback from another list still shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {

		if (playing) {
			playing = isPlayingPlaylist();
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the given track has already been downloaded to the cache
	 */
	boolean isCached(String uri) {
		// Requires the bound cache service and a non-empty URI. The file path comes from the
		// service's getItemPath for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Brings the cache states in line with the files and the player; onStop cancels the task.
	 */
	void syncCacheStates() {
		// Each call creates a new task and replaces the reference, so onStop cancels only the
		// latest one.
		cacheSyncTask = new CacheSyncTask4();
		cacheSyncTask.owner = this;
		cacheSyncTask.execute();
	}

	void playTrack(int trackIndex) {

		if (playlist != null) {
			// The index moves even if playback cannot start below.
			playlist.setCurrentIndex(trackIndex);
		}

		// Returns with only the playlist index changed when the adapter has no item there or the
		// service is not bound.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item == null || audioService == null) {
			return;
		}

		audioService.setPlaylist(playlist);
		audioService.refresh();
		// Manual playback turns auto-resume off in the service.
		audioService.setAutoResume(false);

		Intent intent;
		intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", trackIndex);
		startService(intent);
		// Cleared so that the next updateSeekBar looks the title view up again and sets the title
		// from the service.
		trackTitleView = null;

		// The play intent is started in either case. The bind reuses that intent only when the
		// connection has not yet reported, and it sets bindRequested so onStart skips its own
		// bind.
		if (!serviceConnected) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Hand the given playlist to the audio service, keeping the track it is playing
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Hands a new playlist to the service while keeping the track it is playing. Nothing
		// happens without a bound service or a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist playingList = audioService.getPlaylist();
			if (playingList != null) {
				// Compares with the field, not newPlaylist. When the service already holds that
				// exact object, the index search is skipped.
				if (!playingList.isIdentical(playlist)) {
					// A service list that does not match the new one means another playlist is
					// playing, so the service is left untouched.
					if (!playingList.matches(newPlaylist)) {
						return;
					}
					// find the track being played in the new playlist
					int trackIndex = playingList.getCurrentIndex();
					// The service's own index is trusted when its item is the service's current
					// item. Otherwise the item is searched in the new list, first as an item and
					// then by URL, giving -1 when neither finds it.
					if (trackIndex == -1 || !AudioItem.isSameItem(playingList.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}
					// With -1 or any other invalid index, the new list keeps its own current
					// index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state onto the new list before the list is
				// installed.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Context menu group 3 (alarm) arrives here as TYPE_ALARM, so group numbers and types differ.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {

		String label;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stores the text in statusText even when no title view is found, so onSaveInstanceState still
	 * saves it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist for the fixed path with the current shuffle and repeat modes, makes it the
	 * manager's current playlist, and starts the EXPAND action with the four track resource
	 * arrays. The manager is told to save after expanding and reports PLAYLIST_EXPANDED or an
	 * ERROR status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio87399_PlaylistManager.class);
		String playlistFilename = "Audio87399/playlist_515367_532887_87399";
		Playlist currentPlaylist = new PlaylistExpander(this)
		.setPath(playlistFilename)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (currentPlaylist != null) {
			Audio87399_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio87399_track_files);		
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio87399_track_titles);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio87399_track_descriptions);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio87399_track_types);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87399_playlist.json");
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);		
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If building fails, the playlist already held is shown again.
			updateList(getListView());
		}
	}

	/**
	 * The stored REPEAT_MODE wins, with OFF when the key is unset. The playlist, service and OFF
	 * fallbacks run only when getSharedPreferences returns null. A stored value that names no
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL when the key is unset.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which updateList passes to
	 * setSelectionFromTop. For example, row 12 scrolled 30 pixels up stores 12 and -30. With a
	 * playlist present, it also records the playback state and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null) {
			Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt("listIndex", index);
				prefsEdit.putInt("listTop", top);

				if (playlist != null) {
					prefsEdit.putString("playerState", playlist.getPlaybackState().name());
					prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
	}

	/**
	 * True only when both exist and this playlist matches the service's. Controls check this to
	 * choose between acting on the service and acting on this list alone.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null) ? playlist.matches(audioService.getPlaylist()) : false;
	}

	// true unless the device reports that it has no telephony
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text and appends the stream URL for streams. Without a
	 * current track, it labels this playlist's current item. If both give nothing, the text names
	 * the app.
	 */
	private Intent createShareIntent() {
		String label = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				// The no_track placeholder is never shared as a title, though a stream URL may
				// still be added.
				if (!trackTitle.equals(this.getString(R.string.no_track))) {
					label = getString(R.string.listening_to, trackTitle);
				} 
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isStream()) {
				if (label.length() > 0) {
					label += ' ';
				}
				label += audioItem.getUrl();						
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			label = buildTrackLabel(playlist.getCurrentItem());
		}
		if (label.length() == 0) {
			label = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, label);

		return shareIntent;
	}	

	/**
	 * If the menu item does not exist yet, progressPending asks onCreateOptionsMenu to show the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears any pending request, so a spinner asked for before the menu existed is dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call, because onStop and the receiver may have left the field null.
		seekBar = (SeekBar)findViewById(R.id.seekbar); 
		if (seekBar != null) {
			// Only when the service holds this screen's playlist does the bar get enabled.
			// Otherwise it is disabled and left as it is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// Max, progress and time labels all use the service's values. A position or
					// duration of -1 is shown as 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// The progress updater is posted once, one second later, and only while
						// the service is playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekProgressListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static current slot, so the slot is set before the
	 * SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.action.SAVE", null,
				this, Audio87399_PlaylistManager.class);		
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87399_playlist.json");
		Audio87399_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands this playlist to the service, so pressing play switches the
					// service to this list at its current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex(): 0);
					intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When another list or none is playing, previous and next only move this list's
				// index and redraw the rows, without touching the service.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders. The repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// Menu items carry the list position as their item id and the action as their group id.
		// listOffset turns the position into a playlist index.
		int index = item.getItemId();
		// An id of -1 skips every group and goes to the superclass.
		if (index != -1) {
			result = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2: // Notification
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3: // Alarm
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							String subject = buildTrackLabel(trackItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);			
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Stores the item and opens dialog 3, whose onPrepareDialog starts the fetch.
			case 6: // Track info
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) { 
						pendingTrackItem = trackItem;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 differ only in the autoplay flag. Without a bound cache service,
			// the same request is sent as a DOWNLOAD intent, and live or non-downloadable items
			// are skipped.
			case 11: // Download and play
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);

					if (trackItem != null && trackItem.isDownloadable()) {
						if (!trackItem.getSource().isLive()) {    
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUrl(), false, true);
							} else {
								Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", trackItem.getUrl());
								intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);

								startService(intent);
							}
						}
					}
				}
				break;

			case 12: // Download
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);

					if (trackItem != null && trackItem.isDownloadable()) {
						if (!trackItem.getSource().isLive()) {    
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUrl(), false, false);
							} else {
								Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", trackItem.getUrl());
								intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);

								startService(intent);
							}
						}
					}
				}
				break;

			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {

					AudioItem trackItem = playlist.getItem(index);

					if (trackItem != null) { 
						audioCacheService.cancelDownload(trackItem.getUrl());
					} 
				}
				break;

			case 14: // Play
				playTrack(index);
				break;

			case 15: // Play
				playTrack(index);
				break;

			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause, stop and restart act only on the current track of the playlist the
					// service is playing. Any other index is ignored.
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18: // Restart
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoResume(false);
						// Restart seeks the current track to 0 and also zeroes its stored
						// progress. For other tracks only the stored progress is reset.
						audioService.seekTo(0);
						if (audioCacheService != null) { // reset persisted progress data
							audioCacheService.setItemProgress(playlist.getItemUrl(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemUrl(index), 0);
					} else {
						// Without a cache service nothing changes, so the adapter refresh is
						// skipped.
						break;
					}

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19: // Delete saved item
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						if (audioCacheService != null) {
							// Deletes the cached copy directly, or through a DELETE intent while
							// the cache service is unbound.
							audioCacheService.deleteItem(trackItem.getUrl());
						} else {
							Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", trackItem.getUrl());
							startService(intent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		// add Audio Transport controls programmatically
		setContentView(R.layout.audio_list);
		// The transport controls are inflated into the stub before the button lookups below, which
		// depend on their ids.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				// set text color for track title text view
				TextView trackTitleTextView;
				trackTitleTextView = (TextView)v.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					// parseColor throws IllegalArgumentException on a bad colour string. In that
					// case the title keeps its layout colour.
					try {
						trackTitleTextView.setTextColor(Color.parseColor("#bebebe"));	
					} catch (IllegalArgumentException e) {
						// no update
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton imageButton;

		imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box); 
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box); 
		if (view != null) {
			view.setOnClickListener(this);
		}

		// Set the theme style if not already set
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		// Enable action bar and set style
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this,
					"classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio87399_background_image);
		}

		// Add semi-transparent overlay to background image
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Becomes true when the bundle shows that the info dialog was open or an info request was
		// pending. The playlist load below then uses a maximum age of 0.
		boolean validData = false;

		// Load previously saved state, if available.
		if (bundle != null) {
			// Restore whether the track info dialog was showing
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			validData = showingTrackInfo;

			pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				validData = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

			// Restore the status text.
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Retain if the refresh action is waiting to start so it can be started
			// later when the options menu is ready.
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");

			// Determine if a refresh menu item is required
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");

			// Determine if the playlist needs to be downloaded and expanded
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start lets updateList autoplay track 0.
		firstLoad = (bundle == null); // not restored

		// Start loading playlist, unless the playlist manager is already busy with it
		if (Audio87399_PlaylistManager.isLoadingOrExpanding(this)) {
			if (bundle == null) {
				// A restored screen keeps the flags from the bundle, while a fresh one computes
				// them from the resource arrays.
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio87399_track_types, 
						R.array.Audio87399_track_files);

				needRefreshAction = playlistExpandable;
			}			

			if (Audio87399_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

			// Until then the playlist the manager holds is shown.
			playlist = Audio87399_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				updateList(listView);
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio87399_track_types, 
					R.array.Audio87399_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A fresh start accepts a saved playlist up to one day old. When
				// restoring track info state the maximum age is 0.
				loadPlaylist((!showingTrackInfo && !validData) ? DateUtils.DAY_IN_MILLIS : 0);
			}
			else {
				String playlistFilename = "Audio87399/playlist_515367_532887_87399";

				// Lists that are not expandable are built directly from the four resource arrays
				// with the stored modes, with no manager round trip.
				playlist = new PlaylistExpander(this)
						.setPath(playlistFilename)
						.addTracks(this, 
						R.array.Audio87399_track_files,
						R.array.Audio87399_track_titles,
						R.array.Audio87399_track_descriptions,
						R.array.Audio87399_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())						
						.setOwner(getClass().getName())						
						.build();

				updateList(listView);
			}
		}

		// Volume Controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityAnalytics.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AnalyticsHelper.init(this);

		// Get the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Populate the context menu
		AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem = null;

		// Items get the raw list position as their id, and onContextItemSelected adds listOffset
		// again.
		int trackIndex = aInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				// The track info entry is added only when the index yields an item.
				menu.add(6, aInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only where telephony exists, the same test that setAsRingtone
			// applies.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, aInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, aInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, aInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, aInfo.position, 0, R.string.audio_context_menu_share);
			}
			// The cache entries, for tracks that may be downloaded.
			if ((audioItem != null) && audioItem.isDownloadable()) {
				menu.add(12, aInfo.position, 0, R.string.audio_context_menu_download);
				menu.add(13, aInfo.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(19, aInfo.position, 0, R.string.audio_context_menu_delete_cached_copy);
			}
		}
	}

	/**
	 * Track info text restored from the bundle and shown by onPrepareDialog in dialog 2.
	 * onSaveInstanceState writes every field back.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * Scroll offset of the info dialog. It is updated only in onSaveInstanceState while the dialog
	 * shows.
	 */
	int trackInfoScrollY;

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Dialog ids are 0 for the about box, 2 for track info results and 3 for the progress
		// shown while info loads. Other ids go to the superclass.
		switch (id) {
			case 0:
				return AboutDialogFactory.create(this);

			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new DismissFlagClickListenerAlt(this))
						.setOnCancelListener(
								new DismissFlagCancelListenerAlt(this))
								.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
						new CancelTaskOnDismissListenerAlt(this));
				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add the audio list options menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider receives its intent once, built from the state at the time the menu
		// is created.
		if (shareMenuEnabled) {
			// Configure the share menu item, which is the ShareActionProvider.
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// store a reference to the playlist refresh menu item
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityAnalytics.onDestroy(this);
		super.onDestroy();

		// Release references held by the activity
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored, although the superclass is still told of the click.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before re-expanding so that updateList can restore it.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		// Shuffle selections keep result false, so they also reach the fallback handlers below.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat selections count as handled only when a playlist exists. Otherwise they go to
			// the fallback handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (!result) {
			// Unhandled items try ActionBarHelper first and then the superclass.
			result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityAnalytics.onPause(this);
		super.onPause();

		// The list position is saved on every pause so that updateList can restore it.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section's heading, divider and text are shown only for a non-empty value. The
			// title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView;
				TextView textView;
				// title
				titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				// artist
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// album
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// year
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// shoutcast
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// description
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The runnable is posted to the scroll view instead of being run
							// inline, so it runs after the new text has been laid out.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// With no pending item, an error runnable is posted instead of a fetch being started.
			if (pendingTrackItem == null) {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableAlt(this));
				}
			} else {
				final AudioItem trackItem = pendingTrackItem;

				// Live sources go through ImageTask, assets through AssetDownloadTask on a file
				// descriptor, and other tracks through NetworkTask. Each task reports to a
				// callback built with this screen and the item.
				if (trackItem.getSource().isLive()) {
					MetadataListener onComplete = new StreamStatusCallback(this, trackItem);

					ImageTask imageTask = new ImageTask(onComplete);
					// Kept in trackInfoTask so onDestroy can cancel it.
					trackInfoTask = imageTask;

					imageTask.execute(new String[] { trackItem.getUrl() });
				} else {
					TrackInfoListener onComplete = new TrackMetadataCallbackAlt(this, trackItem);

					if (trackItem.isAsset()) {
						AssetDownloadTask assetTask = new AssetDownloadTask(onComplete);
						trackInfoTask = assetTask;
						try {
							String trackPath = trackItem.getUrl();
							// Before a recreated screen has its playlist back, the one its manager holds gives the folder.
							Playlist folderSource = (playlist != null) ? playlist : Audio87399_PlaylistManager.getCurrentPlaylist();
							String trackFolder = (folderSource != null) ? folderSource.getFolder() : null;
							// Asset paths get the playlist folder prepended when the folder is
							// set. For example, folder a and URL b.mp3 open a/b.mp3.
							if (trackFolder != null && !"".equals(trackFolder)) {
								trackPath = trackFolder + "/" + trackPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(trackPath);

							assetTask.execute(new AssetFileDescriptor[] { afd });						
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnableAlt(this, trackItem));
							}
						}		 
					} else {
						NetworkTask networkTask = new NetworkTask(onComplete);
						trackInfoTask = networkTask;
						networkTask.execute(new String[] { trackItem.getUrl() });
					}
				}
			}
		}
	}

	/**
	 * Prepare menu options for display
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();

				// check the selected shuffle mode
				item = subMenu.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {

				RepeatMode mode = getRepeatMode();

				// check the selected repeat mode
				switch (mode) {
				case OFF:
					item = subMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					item = subMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					item = subMenu.findItem(R.id.repeat_mode_all);
					break;
				default:
					item = subMenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists reload. An EXPANDED status expands again, a SAVED status loads the
		// file if it is at most a day old, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityAnalytics.onRestart();

			PlaylistStatus status = Audio87399_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED){
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}		
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view and then clears it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityAnalytics.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the state of the audio list
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		// Keep track of the AudioItem that's being requested for information
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		// Keep track of whether the track info dialog is being shown
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Keep the scroll position of the track info dialog
		if (showingTrackInfo) {
			// The scroll offset is written only while the dialog shows. Otherwise onCreate reads
			// the default 0.
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY); 
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Indicate whether the refresh progress is waiting for the action to be ready
		outState.putBoolean("StartProgressWhenActionReady", progressPending);

		// Indicate whether the refresh action button is required 
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		// Indicate whether the playlist is downloadable and expandable
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the status text
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		
		super.onStart();

		ActivityAnalytics.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested prevents a second bind while one is pending. The START intent is only
		// bound here, never started.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.teldelor.devro.ahlam01.audio.action.START", null,
					this, AudioService.class);		
			intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound once per start, and onStop unbinds it.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
			cacheServiceBound = true;
		}

		// Each receiver is registered only after onStop has cleared it, so registrations stay
		// paired with unregistrations.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio87399$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio87399$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio87399$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Syncs the seek bar with the service. Before the service connects, this only disables the
		// bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save any unsaved playlists to last-saved state
		if (playlistExpandable
				&& !Audio87399_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true); // ensure cancelled
			cacheSyncTask = null;
		}

		// A requested bind is let go even before it connects; both flags are then cleared.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The views are dropped so that they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressPending, so a spinner that was pending at stop is not shown later.
		hideRefreshProgress();

		ActivityAnalytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The service receiver starts this when playback is Paused and stops it in the Stopped,
	 * Preparing and Playing states. The playlist receiver also starts it after a load if the
	 * service is paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(
			new BlinkRunnable5(this));  
	
	/**
	 * Periodic playback progress update
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);
}
