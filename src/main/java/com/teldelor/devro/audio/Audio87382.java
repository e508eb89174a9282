/*
 * Runs the playlist player screen: a list of tracks with play, pause, seek, shuffle and repeat
 * controls that drive the audio service through start intents. onCreate either builds the playlist
 * straight from the track resource arrays or asks the playlist manager service to load or expand
 * it; the manager's broadcasts later replace it. onStart binds the audio and cache services and
 * registers three receivers, and onStop undoes all of that, so the bindings and receivers exist
 * only between those two calls. Shuffle and repeat choices live in shared preferences and are
 * pushed to both the screen's playlist and the service's. List position and track-info dialog
 * state survive recreation through preferences and the saved instance bundle.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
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

public class Audio87382 extends SherlockListActivity implements View.OnClickListener {
    // Theme and style
    static private HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper only in
     * that case.
     */
    private int actionBarTheme = -1;

    // Application settings
    private boolean playlistExpandable;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The screen's playlist. It can be null until the manager's load or expansion arrives, and
     * every user of it checks for that.
     */
    Playlist playlist;
    /**
     * List scroll state taken from the restored bundle. onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;

    // UI fields
    private Toast toast = null;
    /**
     * Inflated by onCreateDialog for dialog 2 and filled in by onPrepareDialog.
     * onSaveInstanceState reads its scroll view.
     */
    private View trackInfoView;
    /**
     * Cached title view. Null forces a lookup. playTrack and onStop clear it, and updateSeekBar
     * treats null as a cue to set the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Saved in the bundle. When true after a recreate, onCreate loads the playlist file with a
     * maximum age of 0, and onPrepareDialog fills the info dialog.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState and reapplied
     * through PlayerScrollRunnable2 after a recreate.
     */
    int trackInfoScrollY;
    /**
     * The track-info fields are saved and restored with the bundle. A null or empty value hides
     * that row of the info dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog is being prepared. It is saved as GettingTrackInfo so a recreated
     * screen knows a fetch was running.
     */
    AudioItem pendingTrack;
    /**
     * The running info fetch. onDestroy cancels it.
     */
    LoadTask trackInfoTask;
    PendingRequest pendingRequest;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    /**
     * The last text passed to setTrackTitle. It is saved in the bundle, and the receivers compare
     * it with the no-track string.
     */
    String statusText;
    /**
     * Null until the options menu exists, or when the refresh item was removed.
     * showRefreshProgress defers through progressPending in that case.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the refresh item existed. onCreateOptionsMenu applies
     * it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu. onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    private ImageView backgroundImage;
    /**
     * Added to list positions to get playlist indexes, in onListItemClick and in both context menu
     * methods.
     */
    private int listOffset;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    // Services
    AudioService audioService;
    /**
     * Cleared in onStop after unbinding, together with bindRequested.
     */
    boolean serviceConnected = false;
    /**
     * True from the moment bindService is called until onStop. It prevents a second bind in
     * onStart and lets onStop unbind even before the connection arrives.
     */
    private boolean bindRequested = false;
    /**
     * Null while the cache service is not connected. Download and delete actions then fall back to
     * start intents.
     */
    AudioCacheService audioCacheService;
    private Audio87382$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio87382$AudioServiceReceiver audioServiceReceiver;
    private Audio87382$SetRingtoneReceiver setRingtoneReceiver;

    // Pending operations
    boolean firstLoad;
    /**
     * Guards the cache binding so onStart binds once and onStop unbinds only what was bound.
     */
    boolean cacheServiceBound;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask22 cacheSyncTask;

    // Feature support
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    // Options
    static boolean autoResume = true;

    // Blinking of the current time label
    boolean timeVisible = false;

    /**
     * Posts track-info results and errors back onto the main thread from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private int displayRotationValue = -1;

    /*
     * Connect to the audio service to control audio and query its state.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    /**
     * The Paused state starts this ticker, and the Playing, Stopped and Preparing states stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable3(this));
    /**
     * updateSeekBar posts this one second later while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Builds the share and listening-to text for an item. With a title it gives the title plus the
     * present parts of artist, album and year in brackets, then a space and the URL for streams.
     * For example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
     * Without a title the URL alone is used. A null item, or one with neither title nor URL,
     * yields "" rather than a formatted string.
     */
    private String describeItem(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                trackName = title;
                // The bracket is added only when at least one of artist, album or year is
                // non-empty, so a bare title gets no empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    trackName += " (";
                    if (hasArtist) {
                        trackName += artist;
                        if (hasAlbum) trackName += ", " + album;
                        if (hasYear) trackName += ", " + year;
                    } else {
                        if (hasAlbum) {
                            trackName += album;
                            if (hasYear) trackName += ", " + year;
                        } else if (hasYear) {
                            trackName += year;
                        }
                    }
                    trackName += ")";
                }
                // Streams also carry their URL, so the shared text points at the live source.
                if (item.isStream()) {
                    if (trackName.length() > 0) trackName += " ";
                    trackName += item.getUrl();
                }
            } else {
                String location = item.getUrl();
                if (location != null && location.length() > 0) {
                    trackName = item.getUrl();
                }
            }
        }
        return trackName.length() == 0 ? "" : getString(R.string.listening_to, trackName);
    }

    /**
     * Checks external storage, the playlist, the index, that the item is not live, and for
     * ringtones that the device has a phone. It then hands the item, the playlist folder and the
     * type to SetRingtoneService, whose outcome comes back as a broadcast. Each failed check shows
     * a toast instead. ringtoneType must be one of the three RingtoneManager types, because
     * getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (item != null) {
                StreamType streamType = item.getSource();
                if (streamType.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    boolean phoneAvailable = isPhoneAvailable();
                    // Only the ringtone type needs telephony. Notification and alarm sounds
                    // proceed on devices without a phone.
                    if (!phoneAvailable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist and passes the allowed file age.
     * The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second triggers an
     * expansion. Callers pass 86,400,000 ms (24 × 60 × 60 × 1000, one day) or 0.
     */
    private void loadPlaylist(long maxFileAgeMilliseconds) {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.action.LOAD", null,
                this, Audio87382_PlaylistManager.class);
        String fileName = "Audio87382_playlist.json";
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxFileAgeMilliseconds);
        startService(intent);
    }

    /**
     * Creates the list adapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll position that saveListState stored in the activity's own preferences. A
     * null list view makes it do nothing.
     */
    void refreshList(ListView list) {
        if (list == null) return;
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87382));
        } else {
            PlaylistAdapter listAdapter = ((PlaylistAdapter) getListAdapter());
            if (listAdapter != null) listAdapter.setPlaylist(playlist);
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            int listTop = settings.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // Autoplay runs once per fresh create, and only once the service is bound. With no service
        // yet, firstLoad stays true, so a later call can still trigger it.
        if (firstLoad && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            // Parsed as isIdle() || (autoplay && !samePlaylist): an idle service always starts
            // track 0, while a busy one does so only when it allows autoplay and holds a different
            // playlist.
            if (audioService.isIdle() || audioService.shouldAutoplayNewPlaylist() && !samePlaylist)
                playTrack(0);
            firstLoad = false;
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the screen's playlist and the service's playlist, updates the
     * indicator, stores it under PLAYLIST_MODE for getPlaylistMode, and shows the message if one
     * was given. Switching to SHUFFLE reshuffles the screen's list every time.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service's list is reshuffled only when its order differs from the screen's, so a
            // list already in the screen's order is not shuffled again. With no screen playlist it
            // is always reshuffled.
            if (playOrder == PlayOrder.SHUFFLE && (playlist != null
                    ? !servicePlaylist.hasSameOrder(playlist) : true)) servicePlaylist.shuffle();
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences settings =
            getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so getPlaylistMode sees the new value on the next
                // call.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the screen's playlist, whichever exist, then stores it
     * under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings =
            getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Null or empty messages are ignored. The single toast is created lazily and its text
     * replaced.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when the caller says playback is on and the service holds this
     * screen's playlist. For example, a service playing another playlist with true passed still
     * shows the play button. The buttons are looked up lazily and exactly one is visible.
     */
    void updatePlayPauseButtons(boolean forceIsPlaying) {
        boolean isPlayingPlaylist = forceIsPlaying && isPlayingPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(isPlayingPlaylist ? View.GONE : View.VISIBLE);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlayingPlaylist ? View.VISIBLE : View.GONE);
    }

    /*
     * Returns whether the given track has a downloaded copy in the audio cache.
     */
    boolean isTrackCached(String uri) {
        // An empty or null URI counts as not cached, and so does any URI while the cache service
        // is unbound.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Selects the track, hands the screen's playlist to the service and sends a play intent
     * carrying the index. It needs the list adapter that refreshList creates, and nothing is sent
     * if the adapter has no item there or the service is unbound.
     */
    void playTrack(int trackNum) {
        if (playlist != null) playlist.setCurrentIndex(trackNum);
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNum);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is turned off before an explicit play starts.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", trackNum);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;
            // If not yet connected, it binds with the same play intent. bindRequested keeps
            // onStart from binding again and lets onStop unbind.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /*
     * Hands the given playlist to the service. When the service already plays an equivalent
     * playlist, its current track stays selected in the new one.
     */
    void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds this screen's very playlist there is nothing to remap.
                // Only the playback state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing an unrelated playlist keeps it. The method returns without
                    // handing anything over.
                    if (!servicePlaylist.matches(newPlaylist)) return;
                    // The service's index is trusted only if it still points at the service's
                    // current item. Otherwise the item is looked up in the new list by identity
                    // and then by URI. For example, if the current item now sits at position 4 of
                    // the new list, index becomes 4. With no current item it stays -1 and no index
                    // is set.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = newPlaylist.indexOf(serviceItem);
                            if (index == -1) index = newPlaylist.indexOfUri(serviceItem.getUrl());
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes on the service's state so the list draws the right
                // playing or paused marks.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached whenever the service is bound and the new playlist is not null, including
            // when the service had no playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(totalTime);
    }

    /**
     * A missing telephony manager counts as a phone being available. Only PHONE_TYPE_NONE,
     * reported by devices with no voice radio, blocks ringtones.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Accepts only the three RingtoneManager types and throws for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(currentTime);
    }

    /**
     * Stores the text in statusText as well as showing it, so it survives recreation and the
     * receivers can compare it.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(statusText);
    }

    /**
     * Builds an empty playlist with the current modes and stores it as the manager's current
     * playlist. It then asks the manager to fill it from the four track resource arrays and save
     * it to the JSON file, and shows refresh progress until PLAYLIST_EXPANDED or an ERROR
     * broadcast arrives.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent(
    			"com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio87382_PlaylistManager.class);
    	String resource = "Audio87382/playlist_515367_532887_87382";
    	Playlist initialPlaylist = new PlaylistExpander(this).setPath(resource)
    	        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
    	        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    	if (initialPlaylist != null) {
	    	// The manager works on this static current playlist, so it has to be set before the
	    	// service starts.
	    	Audio87382_PlaylistManager.setCurrentPlaylist(initialPlaylist);
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID",
	    	        R.array.Audio87382_track_files);
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID",
	    	        R.array.Audio87382_track_titles);
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    	        R.array.Audio87382_track_descriptions);
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    	        R.array.Audio87382_track_types);
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME",
	    	        "Audio87382_playlist.json");
	    	intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showRefreshProgress();
	    } else {
	        // If the builder gives nothing, the user gets a toast and the list is redrawn with the
	        // existing playlist.
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        refreshList(getListView());
	    }
    }

    /**
     * The stored preference wins and defaults to OFF when missing. The stored string must be a
     * RepeatMode constant name, or valueOf throws. The playlist, then the service, is consulted
     * only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings =
            getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (settings != null)
            repeatMode =
                RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.getRepeatMode();
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode under PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences settings =
            getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (settings != null) playOrder =
            PlayOrder
                .valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (playOrder == null) {
            if (playlist != null) playOrder = playlist.getPlayOrder();
            else if (audioService != null) playOrder = audioService.getPlayOrder();
            else playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshList restores with
     * setSelectionFromTop. For example, a list scrolled to row 12 with that row 40 px above the
     * top stores 12 and -40. It also stores the playlist's state and current index.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, the screen has a playlist, and that playlist matches
     * the one the service holds. Most controls and the receiver use it to decide whether the
     * service or the screen owns playback.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Share text, in order of preference: the service's now-playing text unless it is the no-track
     * string, followed by the stream URL; otherwise describeItem of the screen's current track;
     * otherwise a listening-to message with the app name. The intent is plain text.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isStream()) {
                if (message.length() > 0) message += " ";
                message += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper
                    .getAppName(this, actionBarTheme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Puts the spinner in the refresh item. Before the menu exists, it records progressPending so
     * onCreateOptionsMenu can show it later.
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
     * Clears the spinner and any deferred request. It is safe to call when no progress is shown.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Re-finds the seek bar on every call, because onStop drops it. The bar is disabled unless
     * this screen's playlist is the service's. Otherwise it takes the service's duration as its
     * maximum and the position as progress; a position of -1 shows 0 and "0:00", and a duration of
     * -1 shows a total of "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // A cleared title view signals that the title must be refreshed from the
                    // service.
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) setTotalTime(TimeFormatter.format(duration));
                    else setTotalTime("0:00");
                    // Schedules the position updater one second out, only while the service is
                    // playing.
                    if (audioService.isPlaying()) seekBar.postDelayed(positionUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener2(this));
                // Only here do the buttons follow the service's real playing flag rather than a
                // broadcast state.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.action.SAVE", null,
                this, Audio87382_PlaylistManager.class);
        String fileName = "Audio87382_playlist.json";
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", fileName);
        // The manager saves its static current playlist, so the screen's playlist must be set
        // there before the service starts.
        Audio87382_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Runs the cache sync once the player service is bound; onStop cancels it.
     */
    void syncCacheStates() {
        // Stores the task so onStop can cancel it.
        cacheSyncTask = new CacheSyncTask22();
        cacheSyncTask.audio = this;
        cacheSyncTask.execute();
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
     * Play hands the screen's playlist to the service and starts the current index, or 0 without a
     * playlist. Pause and stop only forward to the service. Previous and next go through the
     * service when it holds this playlist, and otherwise move the screen's own selection and
     * repaint the list. Nothing is sent while the service is unbound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackNum = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", trackNum);
                    // The player type extra is sent as 0 here and in onStart.
                    playIntent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders: any non-sequential order counts as on and
                // switches to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id picks the action. Handled groups
     * return true, and unknown groups return the superclass result. The group numbers must match
     * the ones onCreateContextMenu adds.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
    	int position = item.getItemId();
        if (position != -1) {
            // Converts the list position to a playlist index. Most branches then read the item by
            // that index.
            position += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: {
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Share builds its own send intent for the chosen row rather than the current
                // track. A row with no describable text falls back to the app-name message.
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    message =
                                        getString(R.string.listening_to, ActionBarHelper.getAppName(
                                                this, actionBarTheme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) startActivity(intent);
                    }
                    break;
                }
                // Remembers the item and shows dialog 3. onPrepareDialog then starts the fetch for
                // pendingTrack.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrack = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: { // Download track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamType streamType = audioItem.getSource();
                            // Live streams are never downloaded.
                            if (!streamType.isLive()) {
                                if (audioCacheService != null)
                                    audioCacheService.download(audioItem.getUrl(), false, true);
                                else {
                                    Intent intent = new Intent(
                                            "com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    String uri = audioItem.getUrl();
                                    intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
                                    intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // The same path as group 11, but with autoplay off in both the bound call and the
                // intent.
                case 12: { // Download for playing later
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamType streamType = audioItem.getSource();
                            if (!streamType.isLive()) {
                                if (audioCacheService != null)
                                    audioCacheService.download(audioItem.getUrl(), false, false);
                                else {
                                    Intent intent = new Intent(
                                            "com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    String uri = audioItem.getUrl();
                                    intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
                                    intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: { // Cancel download
                    // Cancelling needs the bound cache service; without it this does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                    break;
                }
                case 14: {
                   playTrack(position);
                   break;
                }
                case 15: {
                    playTrack(position);
                    break;
                }
                case 16: {
                    // Pause acts only when the row is the current track of the playlist the
                    // service holds; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playing = playlist.matches(servicePlaylist);
                        playing = playing && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                }
                // Stop follows the same rule as pause.
                case 17: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playing = playlist.matches(servicePlaylist);
                        playing = playing && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                }
                case 18: { // Reset seek position
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean listChanged = false;
                        boolean playing = playlist.matches(servicePlaylist);
                        playing = playing && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            // The playing track is sought to the start. Its stored cache progress
                            // is reset in both branches whenever the cache service is bound.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(
                                        playlist.getItemUrl(position), 0);
                            }
                            listChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(
                                        playlist.getItemUrl(position), 0);
                                listChanged = true;
                            }
                        }
                        // Repaints only when something was reset, so rows showing progress update.
                        if (listChanged) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    // Delete downloaded track
                     if (playlist != null) {
                        // Deletion goes to the bound cache service, or through a DELETE start
                        // intent carrying the URI when it is unbound.
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(audioItem.getUrl());
                            else {
                                Intent intent = new Intent(
                                        "com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                String uri = audioItem.getUrl();
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Unknown groups go to the superclass and skip the true result below.
                    return super.onContextItemSelected(item);
                }
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the controls, wires every button to onClick, applies the action bar theme and
     * background, restores dialog and title state from the bundle, and starts getting a playlist,
     * either built directly or requested from the manager. It finally records the display
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // If the stub inflates nothing, it is hidden. setInflatedId(View.NO_ID) lets the inflated
        // layout keep its own id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure is caught and leaves the default text color.
                        int color = Color.parseColor("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) imageButton.setOnClickListener(this);
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) view.setOnClickListener(this);
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) view.setOnClickListener(this);
        // A theme already set is kept; otherwise it is read once here.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpChecker
                    .shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

    	ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int backgroundImageResId = R.drawable.audio87382_background_image;
            ImageLoader.load(backgroundImage, getResources(), backgroundImageResId);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) backgroundFrosting.setBackgroundColor(0x7f333333);

        // Set when the bundle shows the info dialog was open or its fetch was pending.
        boolean restoredShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Fetching track info counts as showing it
            restoredShowingTrackInfo = pendingTrack != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Goes through setTrackTitle so the restored text is both stored and shown.
            if (statusText != null) setTrackTitle(statusText);
            progressPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh create allows refreshList to autoplay.
        firstLoad = savedInstanceState == null;

        // When the manager is idle, expandable playlists are loaded from the saved file, which
        // expands them if loading fails, and fixed ones are built directly from the track arrays.
        // When it is active, the flags are restored and progress is shown for a running
        // expansion; the manager's result then arrives by broadcast.
        if (!Audio87382_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio87382_track_types,
                    R.array.Audio87382_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day, 86,400,000 ms. The limit drops to 0 when the info dialog was open or
                // being fetched.
                long maxFileAgeMilliseconds = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoredShowingTrackInfo)
                    maxFileAgeMilliseconds = 0;
                loadPlaylist(maxFileAgeMilliseconds);
            } else {
            	// Unlike expandPlaylist, this builder also adds the tracks from the four arrays,
            	// so the playlist is complete right away.
            	Playlist initialPlaylist = new PlaylistExpander(this)
            	        .setPath("Audio87382/playlist_515367_532887_87382")
            	        .addTracks(this, R.array.Audio87382_track_files, R.array.Audio87382_track_titles,
            	                R.array.Audio87382_track_descriptions, R.array.Audio87382_track_types)
            	        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
            	        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                playlist = initialPlaylist;
                refreshList(listView);
            }
        } else {
            // After a recreate, the flags come from the bundle instead and are not recomputed.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio87382_track_types,
                            R.array.Audio87382_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio87382_PlaylistManager.isExpanding(this)) showRefreshProgress();
            // Until then the playlist the manager holds is shown.
            playlist = Audio87382_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
                refreshList(listView);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityAnalytics.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        AnalyticsHelper.init(this);
        // Records the rotation at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotationValue = display.getRotation();
    }

    /**
     * Menu items carry the list position, not the playlist index, and onContextItemSelected adds
     * listOffset back. Ringtone also requires isPhoneAvailable, and the track info entry only appears
     * for a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position;
        int absolutePosition = listOffset + listPosition;
        // An out-of-range position adds no entries. Ringtone, notification, alarm and share
        // entries are added even when the item itself is null.
        if (playlist != null && playlist.isValidIndex(absolutePosition)) {
            AudioItem item = playlist.getItem(absolutePosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, listPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneAvailable())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationSoundEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled) menu.add(3, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            // The cache entries, for tracks that may be downloaded.
            if ((item != null) && item.isDownloadable()) {
                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached_copy);
            }
        }
    }

    /**
     * Id 0 is the about dialog, 2 the track-info dialog, and 3 the indeterminate progress shown
     * while info is fetched. onPrepareDialog fills 2 and starts the fetch for 3. Other ids go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.create(this);
            break;
        case 2: // Track info
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept in a field because onPrepareDialog and onSaveInstanceState read it
            // after creation.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this)).create();
            break;
        case 3: // Getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the player menu and then the default menu. The share provider receives an intent
     * built now, so it reflects the track playing when the menu was created. The refresh item is
     * kept only when needRefreshAction is set, and any deferred progress is shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) share.getActionProvider();
                if (shareProvider != null) {
                    String shareHistory = "share_history.xml";
                    shareProvider.setShareHistoryFileName(shareHistory);
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner that was requested before the menu existed.
            if (progressPending) showRefreshProgress();
        } else {
            // Nulling the field makes later progress requests defer instead of touching a removed
            // item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info fetch and drops the service and image references.
     */
    @Override
    protected void onDestroy() {
        ActivityAnalytics.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
		pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackNum = position + listOffset;
        // A negative index from the offset is ignored. Every other tap plays that track.
        if (trackNum >= 0) playTrack(trackNum);
        super.onListItemClick(list, view, position, id);
    }

    /**
     * The stop and share items always report handled. Refresh saves the list position and then
     * expands again. The shuffle items fall through to ActionBarHelper and the superclass as
     * unhandled. The repeat items count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
            result = true;
        } else if (itemId == R.id.refresh) {
            saveListState();
            expandPlaylist();
            result = true;
        } else if (itemId == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            // Always shows the no-current-track toast, whatever is playing.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        }
        // Anything not handled above goes to ActionBarHelper and then to the superclass.
        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item))
                result = true;
            else result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityAnalytics.onPause(this);
        super.onPause();
        // Saving on every pause keeps the list position that refreshList restores current.
        saveListState();
        retainingInstance = false;
    }

    /**
     * For id 2, each info row is shown only when its field is non-empty, and the title row falls
     * back to the no-title text. For id 3, it starts one of three fetches for pendingTrack: a
     * stream metadata task for live items, an asset task for bundled files, and a network task
     * otherwise. Results come back through the listener objects.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Rows are filled only while showingTrackInfo is set and the view was inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                    if (artistLineView != null) artistLineView.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                    if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                    if (albumLineView != null) albumLineView.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                    if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                    if (yearLineView != null) yearLineView.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                    if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeadingView =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                    (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll is applied after the dialog has laid out
                            // its text.
                            scrollView.post(new PlayerScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.GONE);
                    if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // A null pending item posts the error runnable instead of fetching.
            AudioItem audioItem = pendingTrack;
            if (audioItem != null) {
                if (audioItem.getSource().isLive()) {
                    final String uriString = audioItem.getUrl();
                    MetadataResultListener streamInfoCallback = new MetadataResultListener(this, audioItem);
                    ImageTask task = new ImageTask(streamInfoCallback);
                    trackInfoTask = task;
                    pendingTrack = audioItem;
                    task.execute(uriString);
                } else {
                    if (audioItem.isAsset()) {
                        final String relativePath = audioItem.getUrl();
                        TrackInfoResultListener trackInfoHandler = new TrackInfoResultListener(this, audioItem);
                        AssetDownloadTask task = new AssetDownloadTask(trackInfoHandler);
                        trackInfoTask = task;
                        pendingTrack = audioItem;
                        try {
                            String fullPath = relativePath;
                            // Before a recreated screen has its playlist back, the one its manager holds gives the folder.
                            Playlist folderSource = (playlist != null) ? playlist : Audio87382_PlaylistManager.getCurrentPlaylist();
                            String playlistDirectory = (folderSource != null) ? folderSource.getFolder() : null;
                            // Relative asset paths are prefixed with the playlist folder. For
                            // example, folder "x" and item "a.mp3" open "x/a.mp3". A null or empty
                            // folder leaves the path unchanged.
                            if (playlistDirectory != null && !"".equals(playlistDirectory))
                                fullPath = playlistDirectory + "/" + relativePath;
                            task.execute(getAssets().openFd(fullPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an open failure the fetch state is cleared and the item's own
                            // data is applied through the handler.
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new ApplyTrackInfoRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        // The network branch keeps pendingTrack as set by the context action.
                        final NetworkTask innerTrackInfoHandler = new NetworkTask(
                                new TrackInfoResultListener(this,
                                        audioItem));
                        trackInfoTask = innerTrackInfoHandler;
                        innerTrackInfoHandler.execute(audioItem.getUrl());
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes. Any order other than SEQUENTIAL
     * checks shuffle-on, and any repeat mode without a case checks repeat-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                int itemId = R.id.shuffle_mode_off;
                if (playOrder != PlayOrder.SEQUENTIAL)
                    itemId = R.id.shuffle_mode_on;
                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) subitem.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int itemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                }
                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) subitem.setChecked(true);
            }
        }
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only expandable playlists are refreshed. A manager status of EXPANDED triggers a new
     * expansion, SAVED reloads the file with a one-day limit, and any other status leaves the
     * playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityAnalytics.onRestart();
            PlaylistStatus playlistStatus = Audio87382_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxFileAgeMilliseconds = 24 * 60 * 60 * 1000;
                loadPlaylist(maxFileAgeMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Held until onResume, where it is applied to the list view.
        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared, so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityAnalytics.onResume(this);
    }

	/**
	 * Flags that the instance is being retained. onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here mirror those onCreate and onRestoreInstanceState read. The dialog
	 * scroll is read from the live view only while it is showing; otherwise the previous value is
	 * not written.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null)
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once, guarded by bindRequested, and registers each receiver only if it is
     * not already registered. It then refreshes the seek bar. onStop undoes every one of these
     * steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityAnalytics.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent startIntent =
                new Intent("com.teldelor.devro.ahlam01.audio.action.START", null, this,
                        AudioService.class);
            // Binds with a START intent carrying player type 0. The playback receiver and
            // updateSeekBar depend on the bound service.
            startIntent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache binding is separate, so download and delete can call the cache service
        // directly.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
            cacheServiceBound = true;
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and resets the field.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio87382$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio87382$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio87382$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        // Refreshes the bar now that the service may already be bound.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running and cancels a running cache
     * sync. It then unbinds and unregisters everything onStart set up, and drops cached views so
     * they are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Skipped while the manager is already saving or expanding, so a second save does not
            // compete with one in progress.
            if (!Audio87382_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even if only a bind was requested and the connection never arrived.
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
        // Drops the cached views so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityAnalytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
