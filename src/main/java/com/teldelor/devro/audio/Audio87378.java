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
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

/**
 * Playlist screen of the audio player. Plays tracks through AudioService and offers ringtone, share, track info and
 * cache actions for the listed tracks.
 */
public class Audio87378 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private final static int ABOUT_DIALOG = 0;
	final static int TRACK_INFO_DIALOG = 2;
	final static int GET_TRACK_INFO_DIALOG = 3;

	/**
	 * Context menu group ids: onCreateContextMenu adds entries with one of these as group and the
	 * row position as item id, and onContextItemSelected switches on the group.
	 */
	private final static int RINGTONE_CATEGORY = 1;
	private final static int NOTIFICATION_CATEGORY = 2;
	private final static int ALARM_CATEGORY = 3;
	private final static int SHARE_CATEGORY = 4;
	private final static int TRACK_INFO_CATEGORY = 6;
	private final static int SAVE_DOWNLOAD_CATEGORY = 11;
	private final static int DOWNLOAD_ONLY_CATEGORY = 12;
	private final static int CANCEL_DOWNLOAD_CATEGORY = 13;
	private final static int PLAY_TRACK_CATEGORY = 14;
	private final static int PLAY_TRACK_NO_AUTOPLAY_CMD = 15;
	private final static int PAUSE_CMD = 16;
	private final static int STOP_CMD = 17;
	private final static int RESET_PROGRESS_CMD = 18;
	private final static int DELETE_FROM_CACHE_CATEGORY = 19;

	/**
	 * Shared-preferences file holding the repeat and shuffle choices; scroll position and playback
	 * state go to getPreferences instead.
	 */
	private final static String AUDIO_PREFS = "com.teldelor.devro.ahlam01.AudioActivity";

	/**
	 * LIST_INDEX, LIST_TOP, PLAYER_STATE and CURRENT_TRACK are activity-preference keys,
	 * REPEAT_MODE and PLAYLIST_MODE live in AUDIO_PREFS, and the rest are keys of the saved
	 * instance state bundle.
	 */
	private final static String LIST_INDEX = "listIndex";
	private final static String LIST_TOP = "listTop";
	private final static String REPEAT_MODE = "REPEAT_MODE";
	private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String CURRENT_TRACK = "currentTrack";
	private final static String PLAYER_STATE = "playerState";
	private final static String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String PLAYER_SHARE_HISTORY_FILE = "share_history.xml";
	private final static String STATUS_TEXT = "StatusText";
	private final static String LIST_STATE = "listState";

	/**
	 * -1 means the theme has not been read yet; onCreate fetches it once.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;
	private View trackInfoView;
	AudioItem pendingTrackInfoItem;
	LoadTask trackInfoTask;
	private CacheSyncTask cacheSyncTask;

	/**
	 * Null until the service is bound and set back to null in onDestroy; callers guard it with a
	 * null check or with isCurrentPlaylistPlaying.
	 */
	AudioService audioService;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrackAt from both
	 * calling bindService. onStop clears both so the next onStart binds again.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * The list shown on screen; it may be null until a load or expansion finishes, and the
	 * playlist manager receiver replaces it.
	 */
	Playlist playlist;
	/**
	 * Mirrors the title text: setTrackTitle writes it, onSaveInstanceState keeps it, and the
	 * service receiver compares it with the no-track string.
	 */
	String statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The cache service, null until its connection arrives; cache actions fall back to sending
	 * intents to AudioCacheService while it is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so onStop unbinds
	 * exactly once per bind.
	 */
	boolean cacheServiceBound;
	private ServiceConnection audioServiceConnection = new PlayerAltServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheAltServiceConnection(this);

	private Audio87378$AudioServiceReceiver audioServiceReceiver;
	private Audio87378$SetRingtoneReceiver setRingtoneReceiver;
	private Audio87378$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True only for a fresh creation; refreshListAdapter uses it once to decide whether to start
	 * track 0, then clears it.
	 */
	boolean firstLoad;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it and the bundle preserves it.
	 */
	private boolean progressRequested;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean retainingConfig;

	/**
	 * Null while the menu is not built or when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	private final Handler uiHandler = new Handler();

	private ImageView backgroundImage;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	AudioCache audioCache;

	TextView currentTimeView;
	private TextView totalTimeView;

	SeekBar seekBar;
	private TextView trackTitleView;

	static boolean autoResume = true;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	private Parcelable savedListState;
	private int displayRotation = -1;
	/**
	 * Added to every list position to get a playlist index.
	 */
	private int listOffset;

	boolean timeVisible = false;

	/**
	 * The service receiver starts this ticker while paused and stops it in other states;
	 * updatePlaybackUi posts seekUpdater one second later while the service plays.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new AltBlinkRunnable(this));
	Runnable seekUpdater = new AltProgressUpdateRunnable(this);

	/**
	 * showingTrackInfo and the trackInfo fields hold the track-info dialog contents so
	 * onPrepareDialog can refill the dialog after recreation; onSaveInstanceState stores them all.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Builds the "listening to" text for one track. Artist, album and year go in parentheses,
	 * skipping empty ones. For example, title "Song", no artist, album "Best" and year "2001" give
	 * "Song (Best, 2001)". A stream also gets its URI after a space. With no title, only the URI
	 * is used. A null item, or one with neither title nor URI, gives "".
	 */
	private String getNowPlayingText(final AudioItem item) {
		String nowPlaying = "";
		String trackName = "";
		if (item != null) {
			trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();

				boolean needInfo = false;
				if (trackArtist != null && trackArtist.length() > 0) {
					needInfo = true;
				}
				if (trackAlbum != null && trackAlbum.length() > 0) {
					needInfo = true;
				}
				if (trackYear != null && trackYear.length() > 0) {
					needInfo = true;
				}

				if (needInfo) {
					String trackDescription = trackName + " (";
					if (trackArtist != null && trackArtist.length() > 0) {
						trackDescription += trackArtist;
						if (trackAlbum != null && trackAlbum.length() > 0) {
							trackDescription += ", " + trackAlbum;
						}
						if (trackYear != null && trackYear.length() > 0) {
							trackDescription += ", " + trackYear;
						}
					} else if (trackAlbum != null && trackAlbum.length() > 0) {
						trackDescription += trackAlbum;
						if (trackYear != null && trackYear.length() > 0) {
							trackDescription += ", " + trackYear;
						}
					} else if (trackYear != null && trackYear.length() > 0) {
						trackDescription += trackYear;
					}
					trackDescription += ")";
					trackName = trackDescription;
				}

				if (item.isStream()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUrl();
				}
			} else {
				// Without a title only the URI is used, and a null URI becomes "".
				trackName = item.getUrl();
				if (trackName == null || trackName.length() == 0) {
					trackName = "";
				} else {
					trackName = item.getUrl();
				}
			}
		}
		// Only a non-empty name is wrapped by the listening_to string, so callers see "" and can
		// supply their own fallback, as the share code does with the app name.
		nowPlaying = trackName.length() == 0 ? "" : getString(R.string.listening_to, trackName);
		return nowPlaying;
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index is valid with
	 * an item there, the source is not live, and for a phone ringtone that the device has
	 * telephony; each failure shows a long toast. On success it starts SetRingtoneService with the
	 * item, the playlist folder and the type, whose RINGTONE_SET and ERROR broadcasts onStart
	 * registers for.
	 */
	private void setAsRingtone(final int trackIndex, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						// getRingtoneTypeName throws for any type but the three RingtoneManager
						// types that the context menu passes.
						Toast.makeText(Audio87378.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean canSet = true;
						// A device reporting PHONE_TYPE_NONE cannot take a phone ringtone, but
						// notification and alarm sounds are still allowed.
						if (isPhoneAvailable() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							canSet = false;
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						if (canSet) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(Audio87378.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio87378.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio87378.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is passed through as the MAX_AGE_MILLISECS extra. onCreate passes 0 while track info
	 * is shown or pending, and DateUtils.DAY_IN_MILLIS (one day) otherwise. The result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.LOAD", null, this,
				Audio87378_PlaylistManager.class);
		// The same file name goes with the SAVE and EXPAND requests, so all three act on one
		// stored playlist.
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87378_playlist.json");
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only hands it the new playlist, then
	 * scrolls back to the position saveListPosition stored; a null list view makes it do nothing.
	 * On the first load of a fresh activity it may start track 0: always when the service is idle,
	 * and when busy only if the service allows autoplay of a new playlist and this list differs
	 * from the service's.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87378));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX, 0);
				int top = prefs.getInt(LIST_TOP, 0);
				// With nothing saved both values default to 0, which scrolls to the top row.
				getListView().setSelectionFromTop(index, top);
			}
			if (firstLoad && playlist != null && audioService != null) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (!audioService.isIdle()) {
					if (audioService.shouldAutoplayNewPlaylist() && !sameList) {
						playTrackAt(0);
					}
				} else {
					playTrackAt(0);
				}
				// firstLoad is cleared only when both the playlist and the service exist, so a
				// list that arrives before the service binds keeps the chance to autoplay on a
				// later call.
				firstLoad = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIcon(PlayOrder order) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (order) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the screen's list and to the service's list, updates the icon, saves
	 * the choice and shows the toast when non-empty. When turning shuffle on, the screen list is
	 * reshuffled first, and the service list is reshuffled only when hasSameOrder reports a
	 * difference from it or there is no screen list.
	 */
	private void setShuffleMode(PlayOrder order, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(order);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, order.name());
				// commit writes synchronously, so getPlaylistMode reads the new order at once,
				// which the shuffle toggle in onClick relies on for its next tap.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setShuffleMode, except the service takes the mode directly rather than
	 * through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast object is reused, so a quick second message replaces the text of the first instead
	 * of queuing another toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when isPlaying is true and this
	 * screen's list is the one the service holds, play otherwise. The buttons are looked up lazily
	 * if not yet found.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean showPauseButton = false;
		if (isPlaying) {
			if (isCurrentPlaylistPlaying()) {
				showPauseButton = true;
			} else {
				showPauseButton = false;
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached only when the cache service is bound, the URI is non-empty and the
	 * file at the service's path for that URI exists.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Marks position as current, hands the whole playlist to the service with auto resume off and
	 * starts it with the play action and TRACK_INDEX. Without a bound service only the playlist's
	 * current index changes. If the connection flag is not yet set it binds with the same intent;
	 * otherwise it refreshes the controls at once.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// position serves both as a playlist index and as an adapter position, so the adapter must
		// list the playlist in the same order.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updatePlaybackUi write the new track's title,
			// since it sets the title only while this field is null.
			trackTitleView = null;
			if (!serviceConnected) {
				// bindRequested is set before bindService so onStart does not bind a second time
				// before the connection arrives.
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands the freshly loaded playlist to the audio service, keeping the service's current track selected when it
	 * plays the same list.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When isIdentical holds for the screen's current list the index search is skipped
				// and only the state is copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					// A service on some other playlist keeps it; the new list is not handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentServiceIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its list has the service's current
					// item at that index; otherwise the item is looked up in the new list, first
					// as an item and then by URI. Example: the service plays X, and X sits at
					// index 5 of the new list, so the new list's current index becomes 5.
					if (currentServiceIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentServiceIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							currentServiceIndex = newPlaylist.indexOf(serviceItem);
							if (currentServiceIndex == -1) {
								currentServiceIndex = newPlaylist.indexOfUri(serviceItem.getUrl());
							}
						} else {
							currentServiceIndex = -1;
						}
					}
					// A search that found nothing (-1) leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentServiceIndex)) {
						newPlaylist.setCurrentIndex(currentServiceIndex);
					}
				}
				// Copying the service's state lets the list rows show it on the current track.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type but ringtone, notification or alarm.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText follows every title change even when the view cannot be found, so it can be saved
	 * and compared later.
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
	 * Builds a list with the screen's path, modes and owner, without adding tracks, publishes it
	 * as the manager's current playlist and asks the manager to fill it from the track resource
	 * arrays and save it afterwards. The spinner shows until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives. If the builder returns null a toast appears and the existing
	 * list is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio87378_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this).setPath("Audio87378/playlist_515367_532887_87378")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (list != null) {
			Audio87378_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio87378_track_files);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio87378_track_titles);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio87378_track_descriptions);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio87378_track_types);
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87378_playlist.json");
			intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Reads the saved choice with OFF as default. valueOf never returns null and throws for a
	 * stored name that is not a constant, so the fallbacks below run only if getSharedPreferences
	 * returned null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					order = audioService.getPlayOrder();
				} else {
					order = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and its top offset in pixels so refreshListAdapter can scroll
	 * back with setSelectionFromTop; an empty list stores top 0. Example: row 12 scrolled 30
	 * pixels above the list's top stores 12 and -30.
	 */
	private void saveListPosition() {
		int currentPos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt(LIST_INDEX, currentPos);
				prefsEdit.putInt(LIST_TOP, top);
				if (playlist != null) {
					prefsEdit.putString(PLAYER_STATE, playlist.getPlaybackState().name());
					prefsEdit.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
	}

	/**
	 * True whenever the service is bound and the screen's list matches its list, including when
	 * playback is paused or stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as a phone being available; only PHONE_TYPE_NONE reports
	 * none.
	 */
	private boolean isPhoneAvailable() {
		boolean telephonyFound = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			telephonyFound = false;
		}
		return telephonyFound;
	}

	/**
	 * With a current service track it wraps the service's now-playing text in listening_to, unless
	 * it is the no-track text, and appends a stream's URI. Otherwise it describes the screen
	 * list's current item. With nothing to describe it says the user is listening to the app name.
	 */
	private Intent createShareIntent() {
		String status = "";
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			status = audioService.getNowPlayingText();
			if (status != null && status.length() > 0) {
				if (status.equals(getString(R.string.no_track)) == false) {
					nowPlaying = getString(R.string.listening_to, status);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isStream()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUrl();
				}
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					nowPlaying = getNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * If the menu has not been built yet the request is kept in progressRequested and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Looks the seek bar up afresh each call and enables it only when this screen's list is the
	 * service's. With a current track it sets the maximum from the duration, the progress and both
	 * time texts, showing -1 values as 0:00, and while playing posts seekUpdater after one second.
	 * A new SeekBarListener is attached on every call.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean enableSeekBar = (audioService != null) && isCurrentPlaylistPlaying();
			if (enableSeekBar) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed only after the cached view was dropped, by
					// playTrackAt or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The screen's list is published as the manager's current playlist before the SAVE request, so
	 * the request goes with this list.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.action.SAVE", null, this,
				Audio87378_PlaylistManager.class);
		intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87378_playlist.json");
		Audio87378_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Runs the cache sync once the player service is bound; onStop cancels it.
	void syncCacheStates() {
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityAnalytics.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int command = v.getId();
			if (command == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes at the screen list's current index, or at track 0 when there is
					// no list.
					int trackNumber = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", trackNumber);
					intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (command == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (command == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (command == R.id.prev) {
				// When the service holds another list or none is bound, previous and next only
				// move the screen list's selection and redraw the rows, without starting playback.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (command == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (command == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders based on the saved choice.
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (command == R.id.indicator_repeat_box) {
				// Repeat cycles from off to one track, to all tracks, and back to off.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	/**
	 * Item ids are row positions and groups are the category constants; the position plus
	 * listOffset gives the playlist index. Every known group counts as handled even when its
	 * action is skipped, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = listOffset + itemId;
			int groupId = item.getGroupId();
			switch (groupId) {
			case TRACK_INFO_CATEGORY:
				if (playlist != null) {
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null) {
						// The lookup itself starts when onPrepareDialog runs for
						// GET_TRACK_INFO_DIALOG and reads this pending item.
						pendingTrackInfoItem = pi;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
			case RINGTONE_CATEGORY:
				if (ringtoneEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case NOTIFICATION_CATEGORY:
				if (notificationEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case ALARM_CATEGORY:
				if (alarmEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case SHARE_CATEGORY:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem pi = playlist.getItem(trackIndex);
						if (pi != null) {
							String nowPlaying = getNowPlayingText(pi);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			// Downloads need a downloadable, non-live item. With the cache service bound it is
			// called directly, its last argument true here and false for download only; otherwise
			// a DOWNLOAD intent carrying AUTOPLAY starts the service.
			case SAVE_DOWNLOAD_CATEGORY:
				if (playlist != null) {
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null && pi.isDownloadable() && !pi.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(pi.getUrl(), false, true);
						} else {
							final Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", pi.getUrl());
							intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case DOWNLOAD_ONLY_CATEGORY:
				if (playlist != null) {
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null && pi.isDownloadable() && !pi.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(pi.getUrl(), false, false);
						} else {
							final Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", pi.getUrl());
							intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case CANCEL_DOWNLOAD_CATEGORY:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null) {
						audioCacheService.cancelDownload(pi.getUrl());
					}
				}
				handled = true;
				break;
			case PLAY_TRACK_CATEGORY:
				playTrackAt(trackIndex);
				handled = true;
				break;
			case PLAY_TRACK_NO_AUTOPLAY_CMD:
				// Runs the same playTrackAt call as PLAY_TRACK_CATEGORY.
				playTrackAt(trackIndex);
				handled = true;
				break;
			case PAUSE_CMD:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service holds this list and the chosen row
					// is its current track.
					boolean useService = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
					if (useService) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case STOP_CMD:
				if (audioService != null && playlist != null) {
					boolean useService = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
					if (useService) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			// On the service's current track the reset also seeks to 0; on any other track only
			// the cache's saved progress is cleared, which needs the cache service. Rows are
			// redrawn only when something changed.
			case RESET_PROGRESS_CMD:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean useService = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
					if (useService) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getItemUrl(trackIndex), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemUrl(trackIndex), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case DELETE_FROM_CACHE_CATEGORY:
				if (playlist != null) {
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(pi.getUrl());
						} else {
							final Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", pi.getUrl());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		return handled ? true : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls stub, wires the buttons to onClick, applies theme and background, and
	 * restores the saved track-info and title state. The playlist is then obtained one of three
	 * ways: a load request for an expandable list, a list built straight from the resource arrays,
	 * or, while the manager is still loading or expanding, the manager's current list shown until
	 * its broadcast arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub toInject = (ViewStub) findViewById(R.id.music_controls);
		if (toInject != null) {
			toInject.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated root has in its own layout.
			toInject.setInflatedId(View.NO_ID);
			View inflated = toInject.inflate();
			if (inflated == null) {
				toInject.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) inflated.findViewById(R.id.track_title);
				if (text != null) {
					// parseColor throws IllegalArgumentException for a bad color string; the title
					// then keeps its default color.
					try {
						text.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View control = findViewById(R.id.indicator_shuffle_box);
		if (control != null) {
			control.setOnClickListener(this);
		}
		control = findViewById(R.id.indicator_repeat_box);
		if (control != null) {
			control.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		boolean trackInfoPending = false;
		boolean trackInfoDisplay = false;
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio87378_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoDisplay = showingTrackInfo;
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingTrackInfoItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// Only a fresh creation may autoplay through refreshListAdapter.
		firstLoad = savedInstanceState == null;
		// A new load starts only while the manager is neither loading nor expanding; otherwise the
		// running job's broadcast is awaited.
		if (Audio87378_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio87378_track_types, R.array.Audio87378_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(trackInfoDisplay || trackInfoPending ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// A list that isExpandable rejects is built at once from the four resource arrays
				// and shown immediately.
				playlist = new PlaylistExpander(this)
						.setPath("Audio87378/playlist_515367_532887_87378")
						.addTracks(this, R.array.Audio87378_track_files, R.array.Audio87378_track_titles,
								R.array.Audio87378_track_descriptions, R.array.Audio87378_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// After recreation the expandable flags come from the bundle instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio87378_track_types, R.array.Audio87378_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio87378_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
			// Until that result arrives, the playlist the manager holds is shown.
			playlist = Audio87378_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				refreshListAdapter(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityAnalytics.onCreate(this, ((LinearLayout) findViewById(R.id.contentLayout)));
		AnalyticsHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a row with a valid playlist index. Each entry has its category as
	 * group and the row position, without listOffset, as item id; onContextItemSelected adds the
	 * offset again. A phone ringtone is offered only on devices with telephony, and cache entries
	 * only for downloadable tracks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem item = playlist.getItem(listPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_CATEGORY, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable() == true) {
				menu.add(RINGTONE_CATEGORY, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_CATEGORY, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_CATEGORY, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_CATEGORY, info.position, 0, R.string.audio_context_menu_share);
			}
			// The cache entries, for tracks that may be downloaded.
			if ((item != null) && item.isDownloadable()) {
				menu.add(DOWNLOAD_ONLY_CATEGORY, info.position, 0, R.string.audio_context_menu_download);
				menu.add(CANCEL_DOWNLOAD_CATEGORY, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(DELETE_FROM_CACHE_CATEGORY, info.position, 0, R.string.audio_context_menu_delete_cached_copy);
			}
		}
	}

	/**
	 * GET_TRACK_INFO_DIALOG is an indeterminate spinner whose cancel goes to TaskCancelListener;
	 * TRACK_INFO_DIALOG inflates the info layout into trackInfoView, which onPrepareDialog fills.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alert = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
					.setOnCancelListener(new ResetFlagCancelListener(this)).create();
			dialog = alert;
			break;
		case GET_TRACK_INFO_DIALOG:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new TaskCancelListener(this));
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
		// The share provider gets an intent built from the playback state when the menu is
		// created.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName(PLAYER_SHARE_HISTORY_FILE);
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only expandable lists keep the refresh item, and a spinner requested earlier is shown on
		// it here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info lookup and drops the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityAnalytics.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap starts the tapped track; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle items always apply but leave handled false, so ActionBarHelper.handleOptionsItem
	 * still sees them; repeat items do nothing without a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter can restore it when the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// The current-track item only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityAnalytics.onPause(this);
		super.onPause();
		// Saving on every pause keeps the scroll position for the next refreshListAdapter.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For TRACK_INFO_DIALOG, and only while showingTrackInfo is set, each optional field shows its
	 * heading, divider and text when non-empty and hides all three otherwise; the title falls back
	 * to track_has_no_title.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo && trackInfoView != null) {
				TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (t != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						t.setText(trackInfoTitle);
					} else {
						t.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				t = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoArtist);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				t = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoAlbum);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				t = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoYear);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoShoutcast);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				t = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoDescription);
						t.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posting makes the scroll run after the dialog has laid out its text.
							sv.post(new ScrollToRunnable(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Picks the lookup by track type: ImageTask for live streams, AssetDownloadTask for
		// bundled assets, NetworkTask for everything else. The running task is kept in trackInfoTask so
		// onDestroy can cancel it.
		case GET_TRACK_INFO_DIALOG:
			AudioItem pi = pendingTrackInfoItem;
			if (pi != null) {
				if (pi.getSource().isLive()) {
					pendingTrackInfoItem = pi;
					PlayerAltStreamInfoHandler streamCallback = new PlayerAltStreamInfoHandler(this, pi);
					ImageTask streamTask = new ImageTask(streamCallback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { pi.getUrl() });
				} else {
					pendingTrackInfoItem = pi;
					TrackInfoHandler callback = new TrackInfoHandler(this, pi);
					if (pi.isAsset()) {
						AssetDownloadTask assetTask = new AssetDownloadTask(callback);
						trackInfoTask = assetTask;
						try {
							String uri = pi.getUrl();
							// A non-empty folder is prefixed to the asset path. For example,
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							// Before a recreated screen has its playlist back, the one its manager holds gives the folder.
							Playlist folderSource = (playlist != null) ? playlist : Audio87378_PlaylistManager.getCurrentPlaylist();
							String prefix = (folderSource != null) ? folderSource.getFolder() : null;
							if (prefix != null && !"".equals(prefix)) {
								uri = prefix + "/" + uri;
							}
							// openFd throws for a missing asset or one stored compressed; the
							// failure clears the task and pending item and posts
							// ShowTrackInfoRunnable with the item.
							AssetFileDescriptor afd = getAssets().openFd(uri);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable(this, pi));
							}
						}
					} else {
						NetworkTask networkTask = new NetworkTask(callback);
						trackInfoTask = networkTask;
						networkTask.execute(new String[] { pi.getUrl() });
					}
				}
			} else {
				// Without a pending item, UnableToGetInfoRunnable is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
			break;
		}
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat choices; a repeat mode
	 * outside the three known ones checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder mode = getPlaylistMode();
				MenuItem menuItem = submenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatModeMenuId;
				switch (mode) {
				case OFF:
					repeatModeMenuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeMenuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeMenuId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeMenuId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = submenu.findItem(repeatModeMenuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists react. EXPANDED re-runs the expansion, and SAVED reloads with a one
		// day max age.
		if (playlistExpandable) {
			ActivityAnalytics.onRestart();
			PlaylistStatus playlistStatus = Audio87378_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, which applies it once and clears it.
		savedListState = savedInstanceState.getParcelable(LIST_STATE);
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

	/**
	 * The dialog's scroll is captured only while track info shows, and the pending item is written
	 * only when present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, savedListState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, progressRequested);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless a bind is connected or requested, binds the cache service,
	 * registers each of the three receivers that is not yet registered, then refreshes the
	 * controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityAnalytics.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (serviceConnected == false && bindRequested == false) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.devro.ahlam01.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (cacheServiceBound == false) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
			// Set right away, so onStop unbinds even if the connection never arrived.
			cacheServiceBound = true;
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio87378$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio87378$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio87378$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * Undoes onStart: saves an expandable list unless the manager is already saving or expanding,
	 * cancels the cache sync, unbinds both services, unregisters the receivers and drops the
	 * cached title view and seek bar. The spinner is hidden because the receiver that would end it
	 * is gone.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (Audio87378_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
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
		// Dropping the title view makes the next updatePlaybackUi set the title from the service
		// again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityAnalytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
