/*
 * Runs a list screen that shows one playlist and drives a bound audio playback service. In onStart
 * it binds the player and cache services and registers three receivers, and onStop undoes each of
 * these steps. The playlist is either built straight from resource arrays or obtained through
 * Audio87394_PlaylistManager, which loads a saved JSON copy or expands the list and answers with
 * broadcasts that the playlist receiver turns into calls back here. Playback commands go out as
 * service intents, while state, position and title changes come back through the audio receiver.
 * Shuffle and repeat modes live in shared preferences and are applied to both the local playlist
 * and the service.
 */
package com.teldelor.devro.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio87394 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean autoResume = true;
	
	// Dialog identifiers
	
	private static final int DIALOG_ABOUT		= 0;
	static final int DIALOG_TRACK_INFO	= 2;
	/**
	 * The progress dialog shown while a track's info is fetched; preparing it is what starts the
	 * fetch.
	 */
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	// Context menu group identifiers
	
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	/**
	 * Each context menu entry uses one of these as its group and the clicked row position as its
	 * item ID; onContextItemSelected adds listOffset back to get the track index.
	 */
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_CONTROLLED_PLAYBACK = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_SEEK_BEGINNING = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHED_ITEM = 19;
	
	// Primitive type members
	
	private boolean retainingConfig;
	/**
	 * serviceConnected and bindRequested together keep bindService from being called again before a
	 * bind completes; onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Set in onStart right after the cache service bind and cleared in onStop after unbinding, so
	 * each start binds only once.
	 */
	boolean cacheServiceBound;
	/**
	 * Remembers a spinner request made before the options menu created refreshItem;
	 * onCreateOptionsMenu replays it, and the flag survives recreation in the saved state.
	 */
	private boolean refreshProgressPending;
	/**
	 * True only after a fresh creation with no saved state. refreshListView uses it once to decide
	 * whether to start track 0 and then clears it.
	 */
	boolean firstLoad;
	/**
	 * Whether the track arrays allow expansion; it decides whether the playlist is saved on stop
	 * and reloaded or re-expanded on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable and is
	 * kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; the dialog's OK and cancel handlers clear it, and
	 * onCreate restarts the fetch when it is restored as true.
	 */
	boolean showingTrackInfo;

	// Object members

	Playlist playlist;
	/**
	 * Null before a connection and again after onDestroy; code here checks it first, either
	 * directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * Each receiver is created and registered in onStart only when its field is null, and is
	 * unregistered and nulled in onStop.
	 */
	private Audio87394$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	private Audio87394$SetRingtoneReceiver ringtoneReceiver;
    private Audio87394$PlaylistManagerReceiver playlistReceiver;
	/**
	 * The options menu's refresh item, or null when the menu removed it or has not been built yet;
	 * showRefreshProgress swaps its action view for a spinner.
	 */
	private MenuItem refreshItem;
    
    // Share Button-related stuff
    
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
	// Background Controller members
    
    AudioItem pendingTrackInfo;
    /**
     * onPrepareDialog shows these fields, and they are carried across recreation in the saved
     * state. The dialog's OK and cancel handlers null the title, album, artist, year and shoutcast
     * fields.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The last text given to setTrackTitle. The receivers compare it with the no_track string, and
     * it is saved so a recreated screen shows the same title.
     */
    String statusText;
    
    /**
     * Built with no Looper argument, so it is tied to the thread that creates the activity and
     * runs posted work on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * The running info fetch. Cancelling the wait dialog and onDestroy both cancel it with
     * interruption.
     */
    LoadTask trackInfoTask;
    AudioCache audioCache;
    /**
     * Started by syncCacheStates and cancelled and dropped in onStop.
     */
    private PlaylistCacheRefreshTask cacheSyncTask;
    
    // Seekbar support
    
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; the pause ticker toggles its visibility.
     */
    TextView currentTimeView;
	private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Found lazily by either onCreate or updatePlayPauseButtons, whichever runs first.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    // Track Info Dialog -related fields
    
    private View trackInfoView;
    /**
     * The info dialog's scroll offset. It is saved in onSaveInstanceState, applied once by a
     * posted scroll in onPrepareDialog, and then reset to 0.
     */
    int trackInfoScrollY;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    // ListView save/restore helpers
    
    private int listOffset;
    /**
     * The list view state that onRestoreInstanceState receives; onResume applies it once and then
     * clears it.
     */
    private Parcelable listState;
    
    boolean timeVisible = false;
	/**
	 * Used both by the bind in onStart and by the one in playTrack; onStop unbinds it once,
	 * whichever of them bound it.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up only in that case.
	 */
	int themeId = -1;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	private int displayRotation = -1;
	/**
	 * A single toast reused by showToast, so quick mode changes replace its text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;

	// Blinks the current time while playback is paused
	ProgressTicker progressTicker = new ProgressTicker(new Runnable() {
		// Each run flips the current-time label between visible and invisible, so repeated runs
		// make it blink; ProgressTicker's start and stop control the runs.
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility((currentTimeView.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
			}
		}
	});

	/**
	 * Repeats once a second only while the service is playing; refreshSeekBar posts the first run.
	 * It only redraws the bar, because progress values come from POSITION_CHANGED broadcasts and
	 * refreshSeekBar. When playback is no longer running it starts the blinking ticker and does not
	 * reschedule itself, which ends the loop.
	 */
	Runnable progressUpdater = new Runnable() {
    	public void run() {
			if (audioService != null) {
				if (audioService.isPlaying()) {
					if (seekBar != null) {
						seekBar.invalidate();
					}
					if (handler != null) {
						// Later runs repost through the handler, while refreshSeekBar posts the
						// first run on the seek bar.
						handler.postDelayed(progressUpdater, 1000L);
					}
				} else {
					if (progressTicker != null) {
						progressTicker.start();
					}
				}
			}
    	}
    };

    /**
     * Builds the sharing text for one item. For example, title "Song", artist "A" and year "1999"
     * give "Song (A, 1999)"; a stream also gets its URL appended after a space. An untitled item
     * falls back to its URL alone. The description is passed through the listening_to format; a
     * null item, or one with neither title nor URL, gives "".
     */
    private String describeItem(AudioItem item) {
    	String description = "";
    	
    	if (item != null) {
	    	description = item.getTitle();
	    	if ((description != null) && (description.length() > 0)) {
	    		String artist = item.getArtist();
	    		String album = item.getAlbum();
	    		String year = item.getYear();
	    		
	    		boolean hasArtist = (artist != null) && (artist.length() > 0);
	    		boolean hasAlbum = (album != null) && (album.length() > 0);
	    		boolean hasYear = (year != null) && (year.length() > 0);
	    		
	    		if (hasArtist || hasAlbum || hasYear) {
	    			description += " (";
		    		if (hasArtist) {
		    			description += artist;
		    			if (hasAlbum) {
		    				description += ", " + album;
		    			}
		    			if (hasYear) {
		    				description += ", " + year;
		    			}
		    		} else if (hasAlbum) {
		    			description += album;
		    			if (hasYear) {
		    				description += ", " + year;
		    			}
		    		} else if (hasYear) {
		    			description += year;
		    		}
		    		description += ")";
	    		}
	    		if (item.isStream()) {
	    			if (description.length() > 0) {
	    				description += " ";
	    			}
	    			description += item.getUrl();
	    		}
	    	} else {
	    		String url = item.getUrl();
	    		if ((url != null) && (url.length() > 0)) {
	    			description = item.getUrl();
	    		} else {
	    			description = "";
	    		}
	    	}
    	} else {
    		description = "";
    	}
    	// The listening_to format is applied only to non-empty text, so callers can test for ""
    	// and use their own fallback.
    	return description.length() == 0 ? "" : getString(R.string.listening_to, description);
    }
    
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    
    /**
     * Starts SetRingtoneService for the item at index with a RingtoneManager sound type. It
     * refuses with a toast when external storage is not mounted, when there is no playlist or
     * valid item, when the item's source is live, or when a ringtone is asked for on a device
     * without a phone. soundTypeLabel throws for a type outside the three sound types.
     */
    private void setItemAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
		    if (playlist != null) {
		        if (playlist.isValidIndex(index)) {
		        	item = playlist.getItem(index);
		        }
	    		if (item != null) {
	    			if (item.getSource().isLive()) {
	    				Toast.makeText(Audio87394.this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
	    			} else {
		    			// Notification and alarm sounds pass on any device; only a ringtone needs
		    			// a phone, so TYPE_RINGTONE on a device reporting PHONE_TYPE_NONE is
		    			// refused.
		    			boolean canSetRingtone = isPhoneAvailable() || (type != RingtoneManager.TYPE_RINGTONE);
		    			if (!canSetRingtone) {
							Toast.makeText(Audio87394.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			} else {
							Intent startServiceIntent = new Intent(Audio87394.this, SetRingtoneService.class);
							startServiceIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", item);
							startServiceIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							startServiceIntent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", type);
							startService(startServiceIntent);
		    			}
	    			}
				} else {
	            	Toast.makeText(Audio87394.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
		    } else {
            	Toast.makeText(Audio87394.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    }
        } else {
        	Toast.makeText(Audio87394.this, getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    // Playlist refresher
    
    private void loadPlaylist(long maxAgeMillis) {
    	// Asks the playlist manager to load the saved JSON playlist; callers pass 0 or DateUtils.DAY_IN_MILLIS
    	// (24 hours) as the max age. The answer arrives as PLAYLIST_LOADED, or as
    	// PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
    	Intent startServiceIntent = new Intent("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.LOAD", null,
    			this, Audio87394_PlaylistManager.class);
    	// expandPlaylist and savePlaylist use the same file name, so load, expand and save all
    	// work on one saved copy.
    	startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87394_playlist.json");
    	startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(startServiceIntent);
    }
    
    /**
     * Binds the playlist to the list, creating the PlaylistAdapter on first use and otherwise
     * swapping in the playlist, and then restores the scroll spot saved by savePlaybackState. On
     * the first load after a fresh creation it starts track 0 when the service is idle, or when
     * the service autoplays new playlists and is not already on this one. firstLoad is cleared
     * only when both the playlist and the service exist, so a later call can still make that
     * decision.
     */
    void refreshListView(ListView listView) {
        if (listView != null) { 	
	        // Refresh the busy adapter
	        
	        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
	        if (listAdapter == null) {
	        	listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87394);
	        	setListAdapter(listAdapter);
	        } else {
	        	listAdapter.setPlaylist(playlist);
	        }
	        
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	        	// Defaults of 0 put the first row at the top when nothing has been saved yet.
	        	int listIndex = prefs.getInt("listIndex", 0);
	        	int listTop = prefs.getInt("listTop", 0);
	        	
	        	// The argument is only tested for null; the activity's own list view is the one
	        	// that gets positioned.
	        	listView = getListView();
	        	listView.setSelectionFromTop(listIndex, listTop);
	        }

	        if (firstLoad && (playlist != null) && (audioService != null)) {
	        	boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
	        	
	        	if (audioService.isIdle() || (audioService.shouldAutoplayNewPlaylist() && !playingPlaylist)) {
	        		playTrack(0);
	        	}
	        	firstLoad = false;
	        }
        }
    }
    
    // Hands a freshly loaded playlist to the audio service, moving it to the track the service is on.
    
    void syncServicePlaylist(Playlist loaded) {
    	if ((audioService != null) && (loaded != null)) {
    		Playlist audioPlaylist = audioService.getPlaylist();
    		if (audioPlaylist != null) {
    			if (!audioPlaylist.isIdentical(playlist)) {
    				if (!audioPlaylist.matches(loaded)) {
    					// A service that is playing some other playlist is left untouched.
    					return;
    				}
    				int currentTrack = audioPlaylist.getCurrentIndex();
    				if ((currentTrack == -1) || 
    						!AudioItem.isSameItem(audioPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
    					AudioItem selectedItem = audioService.getCurrentItem();
    					if (selectedItem != null) {
    						currentTrack = loaded.indexOf(selectedItem);
    						if (currentTrack == -1) {
    							currentTrack = loaded.indexOfUri(selectedItem.getUrl());
    						}
    					} else {
    						currentTrack = -1;
    					}
    				}
    				// An index of -1 or one out of range keeps the loaded list's own current
    				// index.
    				if (loaded.isValidIndex(currentTrack)) {
    					loaded.setCurrentIndex(currentTrack);
    				}
    			}
    			loaded.setPlaybackState(audioService.getState());
    		}
    		audioService.setPlaylist(loaded);
    		audioService.refresh();
    	}
    }
    
    // Runs the cache refresh once the audio service is bound; onStop cancels it.
    
    void syncCacheStates() {
    	cacheSyncTask = new PlaylistCacheRefreshTask();
    	// The owner is set before execute, so the task has the activity from its first step; each
    	// call starts a new task.
    	cacheSyncTask.owner = this;
    	cacheSyncTask.execute();
    }
    
    // True when the cache service holds a downloaded copy of the given URL.
    
    boolean isItemCached(String url) {
    	// Checks for the file on disk through the cache's path for the URL; a null or empty URL,
    	// or an unbound cache service, gives false without asking the service.
    	return (cacheService != null) && (url != null) && (url.length() > 0)
    			&& new File(cacheService.getItemPath(url)).exists();
    }
    
    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
    	ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {
	    	switch (mode) {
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
	 * Applies the order to the local playlist and to the service's playlist, shuffling on SHUFFLE.
	 * It then updates the icon, stores the name under PLAYLIST_MODE where getPlaylistMode reads
	 * it, and toasts the reminder. A null or empty reminder, as the options menu passes, shows
	 * nothing.
	 */
	private void setPlaylistMode(PlayOrder mode, String reminder) {
		Playlist servicePlaylist = null;
		
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Every switch to SHUFFLE reshuffles, so turning shuffle on again gives a new
				// order.
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when hasSameOrder says it differs from ours, so
				// one list is not shuffled twice.
				if ((playlist != null) ? (!servicePlaylist.hasSameOrder(playlist)) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((reminder != null) && (reminder.length() > 0)) {
			showToast(reminder);
		}
	}
    
    /**
     * Any value outside the three modes shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
	    	switch (mode) {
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
     * Unlike setPlaylistMode, this sets the mode on the service itself and not on its playlist. It
     * then sets the local playlist and persists the name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String reminder) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((reminder != null) && (reminder.length() > 0)) {
			showToast(reminder);
		}
    }
    
    private void showToast(String text) {
    	if ((text != null) && (text.length() > 0)) {
    		if (toast == null) {
	    		// The toast is made once with empty text and reused, so a new reminder replaces
	    		// the one on screen.
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }
    
    /**
     * Shows exactly one of play and pause. Pause appears only when the flag is true and this
     * screen's playlist is the service's; for example, true while the service plays another list
     * still shows play.
     */
    void updatePlayPauseButtons(boolean animated) {
    	boolean showPlay = (!animated || !isPlayingPlaylist());
    	
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
	    	if (showPlay) {
				playButton.setVisibility(View.VISIBLE);
	    	} else {
	    		playButton.setVisibility(View.GONE);
	    	}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
	    	if (showPlay) {
	    		pauseButton.setVisibility(View.GONE);
	    	} else {
				pauseButton.setVisibility(View.VISIBLE);
	    	}
    	}
    }
    
    /**
     * Makes index current, hands the playlist to the service, and sends the play action with that
     * index. The title view is dropped so the next setTrackTitle looks it up again. If the service
     * is not connected yet, it also binds and marks bindRequested so onStart and onStop account
     * for that bind; otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int index) {

		// Send notification to Service to start playing the file
        
        if (playlist != null) {
			playlist.setCurrentIndex(index);
        }

		// The item comes from the list adapter, so an adapter must be set and hold a row at index.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
    	if ((item != null) && (audioService != null)) {
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoResume(false);
    		Intent playIt = new Intent(audioService.getPlayAction(), null, Audio87394.this, audioService.getClass());
    		playIt.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", index);
    		startService(playIt);
    		trackTitleView = null;
    		if (!serviceConnected) {
				bindRequested = true;
				bindService(playIt, playerConnection, BIND_AUTO_CREATE);
    		} else {
				refreshSeekBar();
    		}
    	}
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
	    	totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
    		totalTimeView.setText(text);
        }
	}

	/**
	 * Maps a RingtoneManager sound type to its label; any other type throws
	 * IllegalArgumentException.
	 */
	private String soundTypeLabel(int type) {
		String label = null;
		
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
    
    /**
     * Looks the label up when the cached reference is null, and does nothing when the layout has
     * no such view.
     */
    void setCurrentTimeText(String text) {
    	if (currentTimeView == null) {
	        currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(text);
    	}
    }
    
    /**
     * The text is stored in statusText even when no title view is found, so the receivers and the
     * saved state still see the latest text.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * Builds the playlist from its path with the current modes and publishes it through
     * setCurrentPlaylist. It then asks the manager to expand it from the track arrays and save it
     * to the JSON file, and shows the spinner; PLAYLIST_EXPANDED later installs the result. The
     * local playlist shadows the field, which stays unchanged here. If the build gives null, a
     * toast shows, the list is redrawn with the current field, and no request starts.
     */
    final void expandPlaylist() {
    	Intent startServiceIntent = new Intent("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio87394_PlaylistManager.class);
    	PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setPath("Audio87394/playlist_515367_532887_87394")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio87394_PlaylistManager.setCurrentPlaylist(playlist);
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
    	if (playlist != null) {
    		startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio87394_track_files);
    		startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio87394_track_titles);
    		startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio87394_track_descriptions);
    		startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio87394_track_types);
        	startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87394_playlist.json");
    		startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(startServiceIntent);
        	showRefreshProgress();
    	}
    }

    /**
     * Reads REPEAT_MODE with OFF as the default; valueOf throws if the stored name is not a
     * RepeatMode constant. The fallbacks to the playlist, the service and then OFF run only when
     * the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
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
     * Reads PLAYLIST_MODE with SEQUENTIAL as the default. The fallbacks run only when the
     * preferences object is null, and a stored name that is not a PlayOrder constant makes valueOf
     * throw.
     */
    final PlayOrder getPlaylistMode() {
    	PlayOrder mode = null;
    	SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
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
     * Stores the first visible row and its top offset under listIndex and listTop, which
     * refreshListView reads back. For example, row 7 scrolled 12 pixels up stores 7 and -12. With
     * a playlist present it also stores that playlist's playback state name and current index.
     */
    private void savePlaybackState() {
        // Persist the current first visible item
        
    	int listIndex = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	// An empty list has no child 0, so the offset is taken as 0.
    	int listTop = (view == null) ? 0 : view.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", listTop);
        		if (playlist != null) {
        			PlaybackState playerState = playlist.getPlaybackState();
        			editor.putString("playerState", playerState.name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
				editor.commit();
        	}
    	}
    }
    
    /**
     * True when the service exists and its playlist matches this one; most controls use it to
     * choose between sending service commands and acting on the local list.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * A missing telephony service counts as a phone being present; only PHONE_TYPE_NONE reports no
     * phone.
     */
    private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent. When the service has a current track, the text comes
     * from its now-playing text (the no_track text is skipped), plus the URL for a stream.
     * Otherwise it comes from the local current item through describeItem, and as a last resort
     * from a listening-to line with the app name.
     */
    private Intent createShareIntent() {
    	String listening_to = "";
		String detail = "";
		
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			detail = audioService.getNowPlayingText();
			if ((detail != null) && (detail.length() > 0) && !detail.equals(getString(R.string.no_track))) {
				listening_to = getString(R.string.listening_to, detail);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isStream()) {
				if (listening_to.length() > 0) {
					listening_to += " ";
				}
				listening_to += item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listening_to = describeItem(playlist.getCurrentItem());
		}
		if (listening_to.length() == 0) {
			listening_to = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		
		// Now the share intent itself
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listening_to);

		return shareIntent;
    }
    
    /**
     * Puts the spinner on the refresh item, or, when the menu is not built yet, sets
     * refreshProgressPending so onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	refreshProgressPending = false;
    	} else {
    		refreshProgressPending = true;
    	}
    }
    
    /**
     * The pending flag is cleared too, so a spinner requested earlier does not appear once the
     * menu is built.
     */
    final void hideRefreshProgress() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(null);
    	}
    	refreshProgressPending = false;
    }
    
    /**
     * Looks the seek bar up again and enables it only when the service is on this playlist. With a
     * current track it sets max to the duration, shows the position and total time (a -1 from the
     * service shows 0:00), and posts progressUpdater when playing. It then installs the seek
     * listener and syncs the play/pause buttons.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if ((audioService != null) && isPlayingPlaylist()) {
	            seekBar.setEnabled(true);
	            if (audioService.hasCurrentTrack()) {
	    	        seekBar.setMax(audioService.getDuration());
	
	    	        // The title is taken from the service only when no title view is cached, as
	    	        // after onStop or playTrack drops it.
	    	        if (trackTitleView == null) {
	    	        	setTrackTitle(audioService.getNowPlayingText());
	    	        }
	    	        int position = audioService.getPosition();
	    	        if (position != -1) {
	    	        	seekBar.setProgress(position);
	    	        	setCurrentTimeText(TimeFormatter.format(position));
	    	        } else {
	    	        	seekBar.setProgress(0);
	    	        	setCurrentTimeText("0:00");
	    	        }
	    	        int duration = audioService.getDuration();
	    	        if (duration != (-1)) {
	    		        setTotalTimeText(TimeFormatter.format(duration));
	    	        } else {
	    		        setTotalTimeText("0:00");
	    	        }
	    	        if (audioService.isPlaying()) {
	            		// The first redraw runs one second later on the seek bar's queue, and
	            		// progressUpdater then continues through the handler.
	            		seekBar.postDelayed(progressUpdater, 1000);
	    	        }
	            } else {
	            	seekBar.setProgress(0);
	            }
		        // Each call installs a new listener. Progress goes to the service only in
		        // onStopTrackingTouch, so dragging seeks only when the thumb is released.
		        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar localSeekBar, int progress, boolean fromUser) {
					}

					public void onStartTrackingTouch(SeekBar localSeekBar) {
					}
	
					public void onStopTrackingTouch(SeekBar localSeekBar) {
						if (audioService != null) {
							audioService.seekTo(localSeekBar.getProgress());
						}
					}
		        });
		
		        updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	        	seekBar.setEnabled(false);
	        }
        }
    }
    
    /**
     * Publishes the field through Audio87394_PlaylistManager.setCurrentPlaylist before the SAVE intent.
     * The PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist() {
		Intent startServiceIntent = new Intent("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.action.SAVE", null, this,
				Audio87394_PlaylistManager.class);
    	startServiceIntent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87394_playlist.json");
    	Audio87394_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(startServiceIntent);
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
	 * Dispatches the control buttons. Play resends the local playlist and its current index to the
	 * service. Prev and next go to the service only when it is on this playlist; otherwise they
	 * move the local index and redraw the rows. The shuffle box toggles the order, and the repeat
	 * box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View control) {
		if (control != null) {
			int id = control.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIt = new Intent(audioService.getPlayAction(), null, Audio87394.this, audioService.getClass());
		    		// Without a playlist the request asks for index 0.
		    		playIt.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		    		playIt.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
					startService(playIt);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIt = new Intent(audioService.getPauseAction(), null, Audio87394.this, audioService.getClass());
					startService(pauseIt);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIt = new Intent(audioService.getStopAction(), null, Audio87394.this, audioService.getClass());
					startService(stopIt);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Audio87394.this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
			        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			        if (listAdapter != null) {
			        	listAdapter.notifyDataSetChanged();
			        }
				} else {
			        Toast.makeText(Audio87394.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio87394.this, audioService.getClass());
					startService(nextIntent);
		        } else if (playlist != null) {
		        	playlist.advance(AdvanceReason.MANUAL);
			        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			        if (listAdapter != null) {
			        	listAdapter.notifyDataSetChanged();
			        }
		        } else {
			        Toast.makeText(Audio87394.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        }
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
	 * The item ID is the row position set in onCreateContextMenu, and adding listOffset turns it
	 * into a playlist index. An ID of -1 and unknown groups go to the superclass; handled groups
	 * return true even when nothing happened.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean result = true;
        int index = aItem.getItemId();
        if (index != -1) {
        	index += listOffset;
        	switch (aItem.getGroupId()) {
            case CONTEXT_MENU_GROUP_RINGTONE:
            	if (ringtoneEnabled) {
        			setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
            	}
        		break;
        	case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
        		if (notificationEnabled) {
        			setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		break;
        	case CONTEXT_MENU_GROUP_ALARM_SOUND:
        		if (alarmEnabled) {
        			setItemAsSound(index, RingtoneManager.TYPE_ALARM);
        		}
        		break;
            case CONTEXT_MENU_GROUP_SHARE:
	            if (shareEnabled) {
	    			Intent shareIntent = null; 
	    			if (playlist != null) {
	    				AudioItem item = playlist.getItem(index);
	    				if (item != null) {
	    			    	String listening_to = describeItem(item);
	    			    	if (listening_to.length() == 0) {
	    			    		listening_to = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
	    			    	}
	
	    			    	// Now the share intent itself
	    			    	
	    			    	shareIntent = new Intent(Intent.ACTION_SEND);
	    			    	shareIntent.setType("text/plain");
	    			    	shareIntent.putExtra(Intent.EXTRA_TEXT, listening_to);
	    				} else {
	                    	Toast.makeText(Audio87394.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
	    			} else {
                    	Toast.makeText(Audio87394.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	
	    			if (shareIntent != null) {
		    			startActivity(shareIntent);
	    			}
	            }
            	break;
            case CONTEXT_MENU_GROUP_TRACK_INFO:
                AudioItem item = (playlist != null) ? playlist.getItem(index) : null;
                if (item != null) {
	    			pendingTrackInfo = item;
	    			
	    			// onPrepareDialog() starts the background task that fetches the track info.
	    			
	    			showDialog(DIALOG_GETTING_TRACK_INFO);
                }
                break;
            case CONTEXT_MENU_PAUSE:
            	if (audioService != null) {
            		// Pause, stop and seek act on the service only when this playlist is the
            		// service's and index is its current track.
            		if ((playlist == null) ? false : 
            			(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
            			audioService.refresh();
                		audioService.setAutoResume(false);
                		Intent pauseIt = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            			startService(pauseIt);
            		}
            	}
            	break;
            case CONTEXT_MENU_STOP:
            	if (audioService != null) {
            		if ((playlist == null) ? false :
            			(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
            			audioService.refresh();
                		audioService.setAutoResume(false);
                		Intent stopIt = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            			startService(stopIt);
            		}
            	}
            	break;
            case CONTEXT_MENU_SEEK_BEGINNING:
            	if ((audioService != null) && (playlist != null)) {
            		// For the current track the service seeks to 0 and the cache's stored progress
            		// is reset. For another track only the cache progress is reset, and the rows
            		// are redrawn only when something changed.
            		boolean doRefresh = false;
            		if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            			audioService.refresh();
                		audioService.setAutoResume(false);
                		audioService.seekTo(0);
                		if (cacheService != null) {
                			cacheService.setItemProgress(playlist.getItemUrl(index), 0);
                		}
                		doRefresh = true;
            		} else {
                		if (cacheService != null) {
                			cacheService.setItemProgress(playlist.getItemUrl(index), 0);
                			doRefresh = true;
                		}
            		}
            		if (doRefresh) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                        	listAdapter.notifyDataSetChanged();
                        }
            		}
            	}
            	break;
            case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
            	if ((playlist != null) && (cacheService != null)) {
	            	item = playlist.getItem(index);
	            	if (item != null) {
	            		cacheService.cancelDownload(item.getUrl());
	            	}
            	}
            	break;
            case CONTEXT_MENU_GROUP_DOWNLOAD:
            	if (playlist != null) {
	            	item = playlist.getItem(index);
	            	// Non-downloadable items and live sources are ignored. With no bound cache
	            	// service the request goes out as a DOWNLOAD intent whose AUTOPLAY extra is
	            	// true, matching the third download argument; DOWNLOAD_ONLY below passes false
	            	// in both places.
	            	if ((item != null) && item.isDownloadable() && !item.getSource().isLive()) {
	            		if (cacheService != null) {
	            			cacheService.download(item.getUrl(), false, true);
	            		} else {
	            	        Intent downloadIntent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
	            	        		getApplicationContext(), AudioCacheService.class);
	            	        downloadIntent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", item.getUrl());
	            	        downloadIntent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
	            	        startService(downloadIntent);
	            		}
	            	}
            	}
            	break;
            case CONTEXT_MENU_GROUP_DOWNLOAD_ONLY:
            	if (playlist != null) {
	            	item = playlist.getItem(index);
	            	if ((item != null) && item.isDownloadable() && !item.getSource().isLive()) {
	            		if (cacheService != null) {
                			cacheService.download(item.getUrl(), false, false);
	            		} else {
	                        Intent downloadIntent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
	                    			getApplicationContext(), AudioCacheService.class);
	                        downloadIntent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", item.getUrl());
	                        downloadIntent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
	                        startService(downloadIntent);
	            		}
	            	}
            	}
            	break;
            case CONTEXT_MENU_GROUP_DELETE_CACHED_ITEM:
            	// Deletes through the bound cache service when there is one, and otherwise through
            	// a DELETE intent that starts it.
            	if (playlist != null) {
	            	item = playlist.getItem(index);
	            	if (item != null) {
	            		if (cacheService != null) {
	            			cacheService.deleteItem(item.getUrl());
	            		} else {
		    	        	Intent deleteIntent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null,
		    					getApplicationContext(), AudioCacheService.class);
		    	        	deleteIntent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", item.getUrl());
		    	        	startService(deleteIntent);
	            		}
	            	}
            	}
            	break;
            case CONTEXT_MENU_GROUP_PLAY:
    			playTrack(index);
    			break;
            case CONTEXT_MENU_GROUP_CONTROLLED_PLAYBACK:
    			playTrack(index);
    			break;
        	default:
                result = super.onContextItemSelected(aItem);
                break;
        	}
        } else {
        	result = super.onContextItemSelected(aItem);
        }
        return result;
    }
	
	/**
	 * Inflates the layout and music controls, wires the buttons to onClick, applies the theme and
	 * background, and restores track info and refresh state from the saved bundle. It then gets
	 * the playlist in one of three ways. While the manager is loading or expanding, it shows the
	 * manager's current list and waits for its broadcast. Otherwise an expandable playlist is
	 * requested from the saved JSON copy, and a fixed one is built from the resource arrays and
	 * shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id that the inflated layout itself declares.
			musicControlsStub.setInflatedId(View.NO_ID);
			
	        View musicControls = musicControlsStub.inflate();
	        if (musicControls == null) {
	        	musicControlsStub.setVisibility(View.GONE);
	        } else {
        		TextView titleView = (TextView)musicControls.findViewById(R.id.track_title);
        		if (titleView != null) {
        			try {
        				// parseColor throws IllegalArgumentException on a bad color string; the
        				// title then keeps its default color.
        				titleView.setTextColor(Color.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				
        			}
        		}
	        }
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleButton = (View)findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = (View)findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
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
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio87394_background_image);
        }
        
        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(2134061875);
        }
        
        boolean pendingInfoTask = false;
        
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A track info request pending at save time, or a dialog open then, marks the fetch to
        	// be restarted, which also makes the playlist load ignore the saved copy's age.
        	pendingInfoTask = (pendingTrackInfo != null);
        	if (showingTrackInfo) {
        		pendingInfoTask = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
        	refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        firstLoad = savedInstanceState == null;

        if (!Audio87394_PlaylistManager.isLoadingOrExpanding(this)) {

        	// Load or expand the playlist depending on circumstances
			
        	playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio87394_track_types, R.array.Audio87394_track_files);
        	if (playlistExpandable) {
            	needRefreshAction = true;
            	// Uses 0 while track info is pending, otherwise one day.
            	loadPlaylist(showingTrackInfo || pendingInfoTask ?
            			0L : DateUtils.DAY_IN_MILLIS);
        	} else {
        		PlaylistExpander expander = new PlaylistExpander(this);
        		playlist = expander.setPath("Audio87394/playlist_515367_532887_87394")
        			.addTracks(this, R.array.Audio87394_track_files,
        				R.array.Audio87394_track_titles, R.array.Audio87394_track_descriptions,
        				R.array.Audio87394_track_types)
        			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        			.setPlayOrder(getPlaylistMode())
        			.setRepeatMode(getRepeatMode())
        			.setOwner(getClass().getName()).build();
        		refreshListView(listView);
        	}
        } else {
        	
        	if (savedInstanceState == null) {

        		// We should get a broadcast in the near future that will tell
        		// us the playlist has been loaded; we pick up and retain the pending
        		// refresh flag in order to handle that properly.
        		
            	playlistExpandable = Playlist.isExpandable(
    					this, R.array.Audio87394_track_types, R.array.Audio87394_track_files);
            	// Only a fresh start recomputes needRefreshAction; after recreation the saved
            	// value stands.
            	needRefreshAction = playlistExpandable;
        	}
        	if (Audio87394_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
        	}
        	// Until that broadcast arrives, the playlist the manager holds is shown.
        	playlist = Audio87394_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
        		refreshListView(listView);
        	}
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityAnalytics.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AnalyticsHelper.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
    		displayRotation = display.getRotation();
        }
	}
	
	/**
	 * Builds the long-press menu only for a valid track index. It adds a header (the title, or a
	 * generic one for a null item), track info for a real item, the enabled sound and share
	 * entries (the ringtone only with a phone), and download, cancel and delete-cached entries for
	 * downloadable items. Each entry's ID is the row position, not the track index.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
        
        int trackIndex = menuInfo.position + listOffset;
        
        if (playlist != null) {
	        if (playlist.isValidIndex(trackIndex)) {
		        AudioItem item = playlist.getItem(trackIndex);
	  	        if (item != null) {
		            menu.setHeaderTitle(item.getTitle());
		    		menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, menuInfo.position, 0, R.string.audio_context_menu_track_info);
		        } else {
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);
		        }

		        if (ringtoneEnabled && isPhoneAvailable()) {
		        	menu.add(CONTEXT_MENU_GROUP_RINGTONE, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
		        }
		        if (notificationEnabled) {
		        	menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
		        }
		        if (alarmEnabled) {
		        	menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
		        }
		        if (shareEnabled) {
		        	menu.add(CONTEXT_MENU_GROUP_SHARE, menuInfo.position, 0, R.string.audio_context_menu_share);
		        }
		        // The cache entries, for tracks that may be downloaded.
		        if ((item != null) && item.isDownloadable()) {
		        	menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_ONLY, menuInfo.position, 0, R.string.audio_context_menu_download);
		        	menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, menuInfo.position, 0, R.string.audio_context_menu_cancel_download);
		        	menu.add(CONTEXT_MENU_GROUP_DELETE_CACHED_ITEM, menuInfo.position, 0, R.string.audio_context_menu_delete_cached_copy);
		        }
			}
        }
    }
	
	/**
	 * Managed dialogs are created once per id and then reused; onPrepareDialog fills them each
	 * time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
    	case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
    	case DIALOG_TRACK_INFO:
	    	LayoutInflater inflater = LayoutInflater.from(this);
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    	
	    	dialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
	    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK and cancel both reset the scroll, dismiss the managed dialog, clear
						// the title, album, artist, year and shoutcast fields, and redraw the
						// rows.
						showingTrackInfo = false;
						View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.scrollTo(0, 0);
						}
						dismissDialog(DIALOG_TRACK_INFO);
						trackInfoTitle = trackInfoAlbum = trackInfoArtist = trackInfoYear = trackInfoShoutcast = null;
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                        	listAdapter.notifyDataSetChanged();
                        }
					}
	    		})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
						View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.scrollTo(0, 0);
						}
						dismissDialog(DIALOG_TRACK_INFO);
						trackInfoTitle = trackInfoAlbum = trackInfoArtist = trackInfoYear = trackInfoShoutcast = null;
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                        	listAdapter.notifyDataSetChanged();
                        }
					}
    			})
	        	.create();
	        break;
    	case DIALOG_GETTING_TRACK_INFO:
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
    		progress.setMessage(getString(R.string.getting_track_info));
    		progress.setIndeterminate(true);
    		// Cancelling the wait interrupts the fetch and drops the pending item, so it is
    		// neither saved nor restarted.
    		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					pendingTrackInfo = null;
				}
    		});
    		break;
    	default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the audio menu, wires or removes the share item, and then adds the default menu.
	 * The refresh item is kept only when needRefreshAction is set, and a spinner requested before
	 * this point is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);

			if (shareMenuItem != null) {
		        ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null) {
			        shareProvider.setShareHistoryFileName("share_history.xml");
			        // The share intent is computed when the menu is built, so it reflects the
			        // track at that moment.
			        shareProvider.setShareIntent(createShareIntent());
				}
			}
        } else {
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
	    	if (refreshProgressPending) {
	    		showRefreshProgress();
	    	}
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops the service and background image references after the
	 * superclass has run.
	 */
	@Override
	protected void onDestroy() {
		ActivityAnalytics.onDestroy(this);
	    super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * A tap plays the row's track; a negative index is ignored.
	 */
	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
    		playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll position and state before re-expanding. Shuffle items do not mark
	 * the event handled, so it also goes to ActionBarHelper and the superclass; repeat items count
	 * as handled only when a playlist is loaded.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		switch (item.getItemId()) {
	    case R.id.stop:
			if (audioService != null) {
				Intent stopIt = new Intent(audioService.getStopAction(), null, Audio87394.this, audioService.getClass());
				startService(stopIt);
			}
	        handled = true;
	        break;
	
	    case R.id.refresh:
			savePlaybackState();
	    	expandPlaylist();
	        handled = true;
	        break;
	        
	    case R.id.share:
	        startActivity(createShareIntent());
	        handled = true;
	        break;
	        
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlayOrder.SHUFFLE, null);
	    	break;
	    	
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
	    	Toast.makeText(Audio87394.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        handled = true;
	        break;
	        
	    default:
	    	break;
	    }
	
	    if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
	    	return true;
	    }
	    return false;
	}

	/**
	 * Saves the list position and playback state each time the screen leaves the foreground, and
	 * resets retainingConfig.
	 */
	@Override
	protected void onPause() {
		ActivityAnalytics.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, it fills each field and hides the heading, line and text of any empty
	 * one. For the wait dialog, it starts the fetch for pendingTrackInfo: an ImageTask with a
	 * metadata callback for live sources, an AssetDownloadTask on the asset's file descriptor for
	 * assets, and a NetworkTask otherwise, the last two with a lyrics callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch (id) {
    	case DIALOG_ABOUT:
    		break;
    		
    	case DIALOG_TRACK_INFO:
			if (showingTrackInfo && (trackInfoView != null)) {
	    		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null) {
	                if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
	                	textView.setText(trackInfoTitle);
	                } else {
	                	textView.setText(getString(R.string.track_has_no_title));
	                }
	    		}
	    		
	    		View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
	    		View line = (View)trackInfoView.findViewById(R.id.artist_line);
	    		TextView data = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    		if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (data != null) {
	    				data.setText(trackInfoArtist);
	    				data.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (data != null) {
	    				data.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = (View)trackInfoView.findViewById(R.id.album_heading);
	    		line = (View)trackInfoView.findViewById(R.id.album_line);
	    		data = (TextView)trackInfoView.findViewById(R.id.album_text);
	    		if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (data != null) {
	    				data.setText(trackInfoAlbum);
	    				data.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (data != null) {
	    				data.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = (View)trackInfoView.findViewById(R.id.year_heading);
	    		line = (View)trackInfoView.findViewById(R.id.year_line);
	    		data = (TextView)trackInfoView.findViewById(R.id.year_text);
	    		if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (data != null) {
	    				data.setText(trackInfoYear);
	    				data.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (data != null) {
	    				data.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
	    		line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
	    		data = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    		if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (data != null) {
	    				data.setText(trackInfoShoutcast);
	    				data.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (data != null) {
	    				data.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = (View)trackInfoView.findViewById(R.id.description_heading);
	    		line = (View)trackInfoView.findViewById(R.id.description_line);
	    		data = (TextView)trackInfoView.findViewById(R.id.description_text);
	    		if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (data != null) {
	    				data.setText(trackInfoDescription);
	    				data.setVisibility(View.VISIBLE);
	    				
	    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    				if (scrollView != null) {
	    					// Posting waits until the view is laid out so the offset can take
	    					// effect; the offset is then reset so it applies only once.
	    					scrollView.post(new Runnable() {
								public void run() {
									ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
									if (scrollView != null) {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
									trackInfoScrollY = 0;
								}
	    					});
	    				}
	    			}
	    		} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (data != null) {
	    				data.setVisibility(View.GONE);
	    			}
	    		}
			}
    		break;

    	case DIALOG_GETTING_TRACK_INFO:
    		final AudioItem item = pendingTrackInfo;
    		if (item != null) {
    			boolean isLiveStream = item.getSource().isLive();
        		if (isLiveStream) {
        			pendingTrackInfo = item;
        			MetadataCallback3 callback = new MetadataCallback3(this, item);
        			ImageTask metadataTask = new ImageTask(callback);
        			trackInfoTask = metadataTask;
        			metadataTask.execute(item.getUrl());
        		} else {
        			pendingTrackInfo = item;
        			LyricsCallback callback = new LyricsCallback(this, item);
        			if (item.isAsset()) {
        				AssetDownloadTask assetTask = new AssetDownloadTask(callback);
        				trackInfoTask = assetTask;
        				try {
        					String url = item.getUrl();
        					// Before a recreated screen has its playlist back, the one its manager holds gives the folder.
        					Playlist folderSource = (playlist != null) ? playlist : Audio87394_PlaylistManager.getCurrentPlaylist();
        					String assetFolder = (folderSource != null) ? folderSource.getFolder() : null;
        					// For example, folder "music" and url "a.mp3" open "music/a.mp3"; a
        					// null or empty folder opens the url as it is.
        					if ((assetFolder != null) && !"".equals(assetFolder)) {
        						url = assetFolder + "/" + url;
        					}
							assetTask.execute(getAssets().openFd(url));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
        					pendingTrackInfo = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
					    				AlertDialog.Builder builder = new AlertDialog.Builder(Audio87394.this);
					    				builder.setMessage(getString(R.string.unable_to_get_track_info, item.getTitle()));
					    				builder.setPositiveButton(android.R.string.ok, null);
					    				builder.show();
									}
								});
							}
						}
        			} else {
                		NetworkTask networkTask = new NetworkTask(callback);
    					trackInfoTask = networkTask;
                		networkTask.execute(item.getUrl());
        			}
        		}
    		} else if (handler != null) {
	    		handler.post(new Runnable() {
					public void run() {
						Toast.makeText(Audio87394.this,
								R.string.error_could_not_get_selected_track_name, Toast.LENGTH_LONG).show();
					}
	    		});
    		}
    		break;
        }
	}

	/**
	 * Checks the submenu entries for the stored order and repeat mode each time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem = submenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int repeatItemId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
					
				default:
					break;
				}
				MenuItem subitem = submenu.findItem(repeatItemId);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable list, it re-expands when the manager's status is EXPANDED, reloads a copy
	 * up to a day old when it is SAVED, and otherwise does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityAnalytics.onRestart();
	    	PlaylistStatus status = Audio87394_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(DateUtils.DAY_IN_MILLIS);
	    	}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		
		// The list state is kept for onResume rather than applied here.
		listState = inState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityAnalytics.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is going through a configuration change; onPause resets the
		// flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state, track info, dialog scroll, refresh flags and status text under the
	 * keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service with a START intent unless it is connected or already binding,
	 * binds the cache service, registers the three receivers, and refreshes the seek bar; onStop
	 * undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityAnalytics.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
    	if (!serviceConnected && !bindRequested) {
    		// bindRequested is set before binding, so another onStart or playTrack before the
    		// connection arrives does not bind a second time.
    		bindRequested = true;
			Intent playIt = new Intent(
					"com.teldelor.devro.ahlam01.audio.action.START", null,
					this, AudioService.class
			);
    		playIt.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
			bindService(playIt, playerConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (!cacheServiceBound) {
    		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    		cacheServiceBound = true;
    	}

    	if (audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Audio87394$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, intentFilter);
        	}
    	}
    	
        if (ringtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Audio87394$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, intentFilter);
        	}
        }
        
        if (playlistReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Audio87394$PlaylistManagerReceiver(this);
        	if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, intentFilter);
        	}
        }
		
		refreshSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache task, unbinds both services and unregisters the receivers, so no broadcast reaches a
	 * stopped screen. Cached view references are dropped to be looked up again, and the spinner is
	 * hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio87394_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also covers a bind that is only requested, because bindService registers the
		// connection before it is connected.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
    	hideRefreshProgress();
		ActivityAnalytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
