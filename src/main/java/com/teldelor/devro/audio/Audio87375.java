/*
 * A list screen that shows one playlist and drives a bound AudioService and an AudioCacheService.
 * It offers play, pause, stop, next and previous controls, shuffle and repeat toggles, per-track
 * context actions (ringtone, share, track info, cache download and delete) and an options menu.
 * The playlist is built straight from resource arrays, or, when expandable, loaded from or
 * expanded into "Audio87375_playlist.json" by the playlist manager service. Commands go to the
 * services as intents, and results return as broadcasts to the receivers that onStart registers
 * and onStop unregisters. onStop also unbinds both services and drops view references, so views
 * are looked up again on demand. Shuffle and repeat persist in a named preferences file; the list
 * scroll position persists in the activity's private preferences.
 */
package com.teldelor.devro.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.IBinder;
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

public class Audio87375 extends SherlockListActivity implements View.OnClickListener {
    /**
     * AudioServiceReceiver starts this ticker on Paused and stops it on the other handled states.
     * PlaylistManagerReceiver also restarts it for a paused service after a load.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));

    /**
     * Created with the activity, so posts from onPrepareDialog run later on that same thread,
     * after the current call returns.
     */
    final private Handler handler = new Handler();
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable positionUpdater = new PositionRunnable(this);
    /**
     * Null until the player connection delivers it and again after onDestroy. Callers check it for
     * null before each use.
     */
    AudioService audioService;

    /**
     * When null, isCached returns false, and the download and delete context actions send intents
     * instead.
     */
    AudioCacheService audioCacheService;
    /**
     * Static, so all instances share it. onCreate consults it for the action bar's home-as-up
     * setting.
     */
    static private HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and later calls
     * reuse that value.
     */
    private int themeType = -1;

    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set by syncCacheStates; onStop cancels it and clears it.
     */
    private CacheRefreshTask cacheSyncTask;

    /**
     * The playlist this screen shows. It may differ from the service's playlist, and matches()
     * decides whether the two count as the same.
     */
    Playlist playlist;

    static boolean autoResume = true;
    /**
     * Set when bindService is called and cleared only in onStop. This keeps onStart from binding
     * again before the connection arrives, and it lets onStop unbind a bind still pending.
     */
    private boolean bindRequested = false;
    /**
     * Set right after bindService in onStart, not when the connection arrives, so onStop unbinds
     * even if the service never connected.
     */
    boolean cacheServiceBound = false;
    /**
     * Cleared in onStop. While it is false, playTrackAt binds the service itself.
     */
    boolean serviceConnected = false;

    /**
     * The track-info dialog's contents are kept in fields so onSaveInstanceState can store them
     * and onCreate can restore them. trackInfoScrollY holds the description's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 is loading. It is saved as "GettingTrackInfo" so a recreated
     * screen can start the load again, and it is cleared when the asset can't be opened and in
     * onDestroy.
     */
    AudioItem pendingInfoItem;
    /**
     * The running metadata task. onDestroy cancels it with interruption.
     */
    LoadTask trackInfoTask;
    /**
     * Inflated when dialog 2 is created. onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Saved across recreation. A true value on restore makes loadPlaylist accept only a zero-age
     * file.
     */
    boolean showingTrackInfo;

    /**
     * The last text passed to setTrackTitle, even if no title view existed then. The receivers
     * compare it with the no_track string, and it is saved and restored with the instance state.
     */
    String statusText;

    // Playlist state
    private MenuItem refreshMenuItem;
    /**
     * When true, onCreateOptionsMenu keeps the refresh item; otherwise the item is removed. It is
     * true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the menu created refreshMenuItem.
     * onCreateOptionsMenu replays it, and hideRefreshProgress clears it.
     */
    private boolean progressPending;
    /**
     * Decides whether the playlist goes through the manager (load, expand, save) or is built
     * directly from the resource arrays.
     */
    private boolean playlistExpandable;

    /**
     * Set by onRestoreInstanceState and applied once in onResume, after which it is cleared.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;
    /**
     * True only on a fresh start. updateListAdapter clears it after its one autoplay check.
     */
    boolean firstLoad;

    private Audio87375$AudioServiceReceiver audioServiceReceiver;
    private Audio87375$SetRingtoneReceiver setRingtoneReceiver;
    private Audio87375$PlaylistManagerReceiver playlistManagerReceiver;
    LoadTask backgroundTask;

    // The background image
    private ImageView backgroundImage;
    /**
     * Looked up lazily. onStop clears trackTitleView and seekBar so they are found again after the
     * next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;

    /**
     * One Toast is reused, so quick shuffle or repeat messages replace the one on screen instead
     * of queuing.
     */
    private Toast toast = null;

    /**
     * These flags gate both the context menu entries and their handlers. All of them start true.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    // Configuration changes
    private boolean retainingConfig;

    boolean timeVisible = false;
    /**
     * Stays -1 if no default display is found in onCreate.
     */
    private int rotationValue = -1;

    /**
     * Builds the "listening to" text for an item. It starts with the title, then adds any
     * non-empty artist, album and year in parentheses joined by ", ", then the URI for streams.
     * For title "Song", artist "Band", no album and year "1999", the inner text is "Song (Band,
     * 1999)". The inner text goes through the listening_to string; an empty one gives "".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Example with a stream: title "Radio", no tags, isStream true. The text becomes "Radio"
        // plus a space plus the URL, and it is then wrapped by listening_to.
        String trackName;

        if (audioItem != null) {
            trackName = audioItem.getTitle();
            if ((trackName != null) && (trackName.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    trackName += " (";

                    if (hasArtist) {
                        trackName += artist;

                        if (hasAlbum) {
                            trackName += (", " + album);
                        }

                        if (hasYear) {
                            trackName += (", " + year);
                        }
                    } else if (hasAlbum) {
                        trackName += album;

                        if (hasYear) {
                            trackName += (", " + year);
                        }
                    } else if (hasYear) {
                        trackName += year;
                    }

                    trackName += ")";
                }

                // If it's a stream, add the source.
                if (audioItem.isStream()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }

                    trackName += audioItem.getUrl();
                }
            } else {
                // With no title, the URL alone is used, and the stream step is skipped, so the URL
                // appears only once.
                trackName = audioItem.getUrl();

                if ((trackName != null) && (trackName.length() > 0)) {
                    trackName = audioItem.getUrl();
                } else {
                    trackName = "";
                }
            }
        } else {
            trackName = "";
        }

        // The finished text is the single format argument of the listening_to string.
        return trackName.length() == 0 ? "" : getString(R.string.listening_to, trackName);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that position
     * holds an item, that the item isn't live, and, for the ringtone type only, that a phone is
     * present. The first failure shows a long toast. Otherwise SetRingtoneService starts with the
     * item, the playlist folder and the type, and its answer returns as a broadcast to
     * SetRingtoneReceiver. getTypeLabel throws for any type other than the three RingtoneManager
     * ones.
     */
    private void setItemAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getSource().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load "Audio87375_playlist.json". maxPlaylistAge is in
     * milliseconds; callers pass DateUtils.DAY_IN_MILLIS (one day) or 0. The receiver
     * registered in onStart handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxPlaylistAge) {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.LOAD", null,
                this, Audio87375_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87375_playlist.json");
        // The age is sent as a long, and the manager service decides whether a saved file that old
        // counts.
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(intent);
    }

    /**
     * Creates a PlaylistAdapter on the first call, and later swaps the current playlist into the
     * existing one. It then restores the scroll position that savePlaylistState stored, and it may
     * start the first track, so it runs whenever playlist changes.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87375));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Get the current list position from our preferences and set the ListView accordingly.
            SharedPreferences reader = getPreferences(Context.MODE_PRIVATE);

            if (reader != null) {
                // Both default to 0, so with nothing saved the list shows its first row at the
                // top.
                int index = reader.getInt("listIndex", 0);
                int top = reader.getInt("listTop", 0);
                ListView list = getListView();
                // Positions the activity's own list, not the listView argument.
                list.setSelectionFromTop(index, top);
            }

            // Autoplay is checked once per fresh start, and only once both the playlist and the
            // bound service exist. While the service is unbound, firstLoad stays true, so a
            // later call can still autoplay.
            if (firstLoad && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                // Track 0 plays when the service is idle, or when the service autoplays new
                // playlists and this one doesn't match its current one. Example: a service holding
                // another playlist with autoplay on makes samePlaylist false, so playback starts
                // at 0.
                if (audioService.isIdle()
                        || (audioService.shouldAutoplayNewPlaylist() && !samePlaylist)) {
                    int trackIndex = 0;

                    playTrackAt(trackIndex);
                }

                firstLoad = false;
            }
        }
    }

    /**
     * SHUFFLE shows the "on" icon, and SEQUENTIAL or any other order shows "off". The view is
     * looked up again on every call.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                }

                case SHUFFLE: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                }

                default: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Set the playlist's PlayOrder, save the choice to preferences, and adjust the UI.
     *
     * @param playOrder
     *            A PlayOrder value.
     * @param message
     *            If this is not null and is at least one character in length, display it as a
     *            Toast.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        // Set the current playlist's order even if it's not what we're playing.
        if (playlist != null) {
            // The order is set before shuffle() so the playlist already holds SHUFFLE when it
            // reorders.
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Apply the same order to the playlist the service is playing.
        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // Only reshuffle the service's playlist if it doesn't share the order of ours.
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);

        // This is the same file and key that getShuffleMode reads, so the next call returns this
        // choice. commit writes synchronously.
        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon, and any other value shows the "off" icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (repeatMode) {
                case OFF: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                }

                case ONE_TRACK: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                }

                case ALL_TRACKS: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                }

                default: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Set the playlist's RepeatMode to repeatMode, save the choice to preferences, and adjust
     * the UI.
     *
     * @param repeatMode
     *            A RepeatMode value.
     * @param message
     *            If this is not null and is at least one character in length, display it as a
     *            Toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // Repeat is set on the service itself, while shuffle in setShuffleMode is applied to
            // the service's playlist.
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Stored under REPEAT_MODE in the file that getRepeatMode reads back.
        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * The Toast is created once with empty text, and each message replaces its text before show().
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * showPlay is true only when isPlaying holds and the service plays this playlist; then the
     * play button hides and the pause button shows. Example: isPlaying true while the service
     * plays another list leaves play visible and pause hidden.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlay = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the audio cache service has a cached file for the given uri.
    boolean isCached(String uri) {
        // The cache service maps the URI to a file path, and the file must exist on disk. An
        // unbound service or an empty URI gives false.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    private void playTrackAt(int index) {
        // If the playlist and service are set, set the track index (which updates the "current" view
        // items) and tell the service to start playing.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the list adapter, not the playlist, so getListAdapter must be
        // non-null here. A null item starts nothing.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // The service is given this playlist and refreshed before the play intent carries
                // TRACK_INDEX.
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", index);

                startService(intent);
                // Clearing trackTitleView lets updateSeekBar, which checks for null, set the title
                // from the service's now-playing text next time.
                trackTitleView = null;

                // When the service isn't connected yet, it is bound with the same intent.
                // bindRequested then stops onStart from binding a second time.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Hand the new playlist to the service, keeping the service's current track selected in it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without both a service and a new playlist. When the service has no
        // playlist, it gets newPlaylist directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                // If the service's playlist isIdentical to activity.playlist, the index is left
                // alone and only the playback state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playlist that doesn't match returns early. The service keeps its
                    // own list and newPlaylist is not handed over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise that item is searched for in newPlaylist, first by item and
                    // then by URL. Example: with index -1 and a current item at position 7 of
                    // newPlaylist, index becomes 7.
                    if ((index == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one out of range, leaves newPlaylist's current index as
                    // it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copying the service's state lets the rows draw the current track as playing or
                // paused.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Fetch "timeTotal" if necessary and set its text value.
     *
     * @param totalTimeText
     */
    private void setTotalTimeText(String totalTimeText) {
        if (timeTotal == null) {
            timeTotal = (TextView)this.findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(totalTimeText);
        }
    }

    /**
     * Callers pass only these three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return result;
    }

    /**
     * Fetch "timeCurrent" if necessary and set its text value.
     *
     * @param currentTimeText
     */
    void setCurrentTimeText(String currentTimeText) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(currentTimeText);
        }
    }

    // Music playback-related methods
    final void setTrackTitle(String titleText) {
        // statusText changes even when no title view is found, so saved state and the receivers
        // see the latest text.
        statusText = titleText;

        if (trackTitleView == null) {
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Builds a playlist shell without tracks and puts it in the manager's static slot. It then
     * starts the EXPAND action with the resource array IDs and asks the manager to save the file
     * afterwards. The outcome returns as PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver. If
     * build returns null, a toast shows and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        // Start the playlist manager service to expand the playlist.
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio87375_PlaylistManager.class);
        Playlist expandPlaylist = (new PlaylistExpander(this))
                .setPath("Audio87375/playlist_515367_532887_87375")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (expandPlaylist != null) {
            Audio87375_PlaylistManager.setCurrentPlaylist(expandPlaylist);

            // Pass the resource IDs of the local track arrays to the service.
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio87375_track_files);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio87375_track_titles);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio87375_track_descriptions);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio87375_track_types);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME",
                    "Audio87375_playlist.json");
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or, if the menu isn't built yet, marks it pending.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());
        }
    }

    /**
     * The stored name wins whenever the preferences object exists: getString falls back to OFF,
     * and valueOf throws IllegalArgumentException for a stored name that isn't a RepeatMode. The
     * playlist, then the service, then OFF are used only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Follows the same rules as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as the
     * default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;

        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.ahlam01.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private void savePlaylistState() {
        // Save the position of the list and the playlist's state.
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        // top is the pixel offset of the first visible row, or 0 when the list has no rows.
        // updateListAdapter passes listIndex and listTop back to setSelectionFromTop.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The playback state and current index are stored only when a playlist exists,
                    // next to the list position.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns false when either side is null. Otherwise matches(), not object identity, decides.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean playing = false;

        if ((audioService != null) && (playlist != null)) {
            playing = playlist.matches(audioService.getPlaylist());
        }

        return playing;
    }

    private boolean isPhoneAvailable() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false. Only
        // the ringtone type depends on this, so notification and alarm sounds can still be set.
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Build the share intent for the current state or playlist item.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";

        // The service's track comes first. Its now-playing text is wrapped in listening_to unless
        // it is empty or equals the no_track string.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();

            if ((trackName != null) && (trackName.length() > 0) &&
                    !trackName.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, trackName);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null) {
                if (audioItem.isStream()) {
                    // If it's a stream, add the source.
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += audioItem.getUrl();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Without a service track, the playlist's current item is used instead, through
            // buildNowPlayingText.
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // Example: no service track and no current index leave the text empty, so listening_to is
        // filled with the app name.
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeType));
        }

        // Create the share intent.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return share;
    }

    // Playlist-related methods
    private void showRefreshProgress() {
        // With no refresh item yet, progressPending records the request for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clearing progressPending stops a later menu build from bringing the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * The bar is looked up on every call because onStop nulls it. It stays enabled only while the
     * service plays this playlist.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)this.findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();

                    // A position or duration of -1 shows 0 and "0:00" instead of a formatted time.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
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
                        // Update every second.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new PlaybackSeekListener is set on each call, replacing the one before it.
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    // Runs the cache refresh once the player service is bound; onStop cancels it.
    void syncCacheStates() {
        // Each call creates a new task and keeps it in cacheSyncTask so onStop can cancel it.
        cacheSyncTask = new CacheRefreshTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    // Ask the playlist manager service to save the current playlist to its file.
    final void savePlaylistFile() {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.action.SAVE", null,
                this, Audio87375_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME",
                "Audio87375_playlist.json");
        // The manager reads the playlist from its static slot, so the slot is set before the
        // service starts.
        Audio87375_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Keeps the reference to the audio service once bound.
    private ServiceConnection playerConnection = new AudioServiceConnection(this);

    /**
     * Sets or clears audioCacheService and loads the cache. Cache actions check it for null and fall
     * back to intents.
     */
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Analytics are told first, then the default back handling runs.
        ActivityAnalytics.onBackPressed(this);
        super.onBackPressed();
    }

    // This method is for the playback controls beneath the list.
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands the current playlist to the service and starts it at the playlist's
            // current index, or at 0 with no playlist. PLAYER_TYPE is sent as 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, the service steps back. Otherwise only the
                // shown playlist's current index moves and the rows redraw, with no playback.
                if (this.isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getShuffleMode();

                // Two states: SEQUENTIAL turns shuffle on, and any other order turns it off.
                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF, with a toast for each.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean result = false;
        // The group chooses the action, and the item id holds the adapter position given in
        // onCreateContextMenu. -1 skips straight to the superclass.
        int id = aItem.getItemId();

        if (id != -1) {
            AudioItem audioItem = null;
            // listOffset turns the adapter position into a playlist index.
            int position = id + listOffset;

            // Each handled group returns true, even when its flag blocks the action or the item is
            // missing; other groups go to the superclass. Group 3 stands for the alarm sound
            // because RingtoneManager.TYPE_ALARM's own value, 4, is used by share.
            switch (aItem.getGroupId()) {
                case RingtoneManager.TYPE_RINGTONE: {
                    if (ringtoneEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    result = true;
                    break;
                }

                case RingtoneManager.TYPE_NOTIFICATION: {
                    if (notificationEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    result = true;
                    break;
                }

                case 3: {
                    if (alarmEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    result = true;
                    break;
                }

                case 4: {
                    // The text comes from buildNowPlayingText, with the app name in listening_to
                    // when it is empty. It is sent as plain text through ACTION_SEND.
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String trackName = buildNowPlayingText(audioItem);

                                if (trackName.length() == 0) {
                                    trackName = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeType));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    result = true;
                    break;
                }

                case 6: {
                    // Show the progress dialog, which starts loading the track info.
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // pendingInfoItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to start the metadata load.
                            pendingInfoItem = audioItem;
                            showDialog(3);
                        }
                    }

                    result = true;
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        // Live streams and items that can't be downloaded are skipped. Group 11
                        // asks for autoplay after the download, group 12 doesn't, and both send a
                        // DOWNLOAD intent when the cache service is unbound.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;
                }

                case 13: {
                    // Pause an item
                    if ((playlist != null) && (audioCacheService != null)) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }

                    result = true;
                    break;
                }

                case 14: {
                    this.playTrackAt(position);
                    result = true;
                    break;
                }

                case 15: {
                    this.playTrackAt(position);
                    result = true;
                    break;
                }

                case 16: {
                    if (audioService != null) {
                        // Only if it's the current track of the playing playlist, pause it.
                        if ((playlist != null) &&
                                (playlist.matches(this.audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }

                    result = true;
                    break;
                }

                case 17: {
                    if (audioService != null) {
                        // Only if it's the current track of the playing playlist, stop it.
                        if ((playlist != null) &&
                                (playlist.matches(this.audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }

                    result = true;
                    break;
                }

                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean removed = false;

                        // If it's the current track of the playing playlist, stop it first.
                        if (playlist.matches(this.audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            removed = true;

                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getItemUrl(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemUrl(position), 0);
                            removed = true;
                        }

                        if (removed) {
                            BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();

                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    result = true;
                    break;
                }

                case 19: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // With the cache service unbound, a DELETE intent carries the URL
                                // instead.
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            result = super.onContextItemSelected(aItem);
        }

        return result;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Inflate the play controls.
        ViewStub musicControls = (ViewStub)this.findViewById(R.id.music_controls);

        if (musicControls != null) {
            // music_controls is inflated into the stub, and its views are then found by id.
            musicControls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated view keep the id from its own layout.
            musicControls.setInflatedId(View.NO_ID);
            View musicControlsView = musicControls.inflate();

            // If inflation yields no view, the stub is hidden.
            if (musicControlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)musicControlsView.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default color if the value can't be parsed.
                    }
                }
            }
        }

        // Set the buttons' click actions.
        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (playButton != null) {
            // Each control sends its clicks to onClick, which tells them apart by view id.
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton buttonPrev = (ImageButton)findViewById(R.id.prev);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(this);
        }

        ImageButton buttonNext = (ImageButton)findViewById(R.id.next);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(this);
        }

        View buttonStop = findViewById(R.id.stop);
        if (buttonStop != null) {
            buttonStop.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Set up the action bar.
        if (themeType == -1) {
            // The theme is resolved once and reused by onStart's updateTheme.
            themeType = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeType);
        }

        ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio87375_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a metadata load was running or the info dialog was shown before
            // recreation.
            trackInfoPending = (pendingInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the status text and apply it
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The restored flags let the menu build keep the refresh item and replay the spinner.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Without saved state, this is a new session.
        firstLoad = (savedInstanceState == null);

        // Three cases. When the manager is idle and the playlist is expandable, the saved file is
        // requested, up to a day old, or zero age when track info is pending. When it isn't
        // expandable, the playlist is built at once from the resource arrays. When the manager is
        // busy, the screen takes its current playlist and shows the spinner if it is expanding.
        if (!Audio87375_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio87375_track_types,
                    R.array.Audio87375_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxPlaylistAge = DateUtils.DAY_IN_MILLIS;

                if (showingTrackInfo || trackInfoPending) {
                    maxPlaylistAge = 0;
                }

                loadPlaylist(maxPlaylistAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Audio87375/playlist_515367_532887_87375")
                        .addTracks(this, R.array.Audio87375_track_files, R.array.Audio87375_track_titles,
                                R.array.Audio87375_track_descriptions, R.array.Audio87375_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // The playlist manager already holds a playlist.
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; after recreation the restored values stand.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio87375_track_types,
                        R.array.Audio87375_track_files);
            }

            if (Audio87375_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
            playlist = Audio87375_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                updateListAdapter(listView);
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityAnalytics.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        AnalyticsHelper.init(this);

        // Get the rotation value.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // rotationValue keeps -1 if there is no default display.
            rotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu items carry info.position without the offset; onContextItemSelected adds listOffset
        // again.
        int position = info.position + listOffset;

        // No menu entries are added for an index outside the playlist. The info entry needs an
        // item, and the ringtone entry also needs a phone.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            // The cache entries, for tracks that may be downloaded.
            if ((audioItem != null) && audioItem.isDownloadable()) {
                // Download, cancel and delete are offered only for items that can be downloaded.
                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached_copy);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog 0 is About, 2 shows track info and 3 is the progress dialog shown while the info
        // loads. Other ids go to the superclass.
        switch (id) {
            case 0: {
                dialog = AboutDialogFactory.create(this);
                break;
            }

            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
                        .setOnCancelListener(new CancelFlagListener(this))
                        .create();
                break;
            }

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskListener.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem aItem = menu.findItem(R.id.share);

            if (aItem != null) {
                // The share intent is built when the menu is created. Shares are recorded in
                // "share_history.xml".
                ShareActionProvider shareActionProvider = (ShareActionProvider)aItem.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a pending spinner is
        // replayed on it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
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

        // Cancel a running track info task.
        if (trackInfoTask != null) {
            // cancel(true) lets the running task be interrupted. Dropping audioService stops later
            // null-checked calls from reaching the service.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingInfoItem = null;
        this.audioService = null;

        if (this.backgroundImage != null) {
            // The background drawables are released when the activity is destroyed.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int playlistPosition = position + listOffset;

        // Only non-negative playlist positions start playback.
        if (playlistPosition >= 0) {
            playTrackAt(playlistPosition);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The shuffle items leave result false, so they also pass to ActionBarHelper and then to
        // the superclass. The repeat items count as handled only with a playlist, and
        // goto_current_track shows only a toast.
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                result = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved before the expansion rebuilds the adapter.
                savePlaylistState();
                expandPlaylist();
                result = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }

                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            default:
                break;
        }

        if (!result) {
            // Not ours. See if it's one of the action bar-specific ones.
            result = ActionBarHelper.handleOptionsItem(this, item);

            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityAnalytics.onPause(this);
        super.onPause();
        // The list position is saved on every pause, and retainingConfig is reset.
        savePlaylistState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Only filled while showingTrackInfo holds. The title falls back to
                // track_has_no_title, and each other field hides its heading, line and text when
                // empty.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // The scroll is posted to the view's queue, so it runs after this
                                // method returns.
                                scrollView.post(new ScrollToPosition(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                }

                break;
            }

            case 3: {
                // Live items load stream info with ImageTask on the URL. Asset items read metadata
                // from an AssetFileDescriptor. Anything else loads with NetworkTask from the URL.
                final AudioItem audioItem = pendingInfoItem;

                if (audioItem != null) {
                    // For a live stream, load the stream info; otherwise read the track's metadata.
                    if (audioItem.getSource().isLive()) {
                        pendingInfoItem = audioItem;
                        MetadataDialogListener callback = new MetadataDialogListener(this, audioItem);
                        ImageTask loadTask = new ImageTask(callback);
                        trackInfoTask = loadTask;
                        loadTask.execute(audioItem.getUrl());
                    } else {
                        pendingInfoItem = audioItem;

                        MetadataCallback callback = new MetadataCallback(this, audioItem);

                        if (audioItem.isAsset()) {
                            AssetDownloadTask getMetadataTask = new AssetDownloadTask(callback);
                            trackInfoTask = getMetadataTask;

                            try {
                                String assetPath = audioItem.getUrl();
                                // Before a recreated screen has its playlist back, the one its manager holds gives the folder.
                                Playlist folderSource = (playlist != null) ? playlist : Audio87375_PlaylistManager.getCurrentPlaylist();
                                String rootFolder = (folderSource != null) ? folderSource.getFolder() : null;

                                if ((rootFolder != null) && !"".equals(rootFolder)) {
                                    // Example: folder "music" and URL "song.mp3" give
                                    // "music/song.mp3". A null or empty folder leaves the URL as
                                    // it is.
                                    assetPath = rootFolder + "/" + assetPath;
                                }

                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                getMetadataTask.execute(afd);
                            } catch (IOException ex) {
                                // If openFd fails, the task and pending item are cleared, and
                                // ApplyTrackInfo is posted with the item instead.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                pendingInfoItem = null;

                                if (handler != null) {
                                    handler.post(new ApplyTrackInfo(this, audioItem));
                                }
                            }
                        } else {
                            NetworkTask getMetadataTask = new NetworkTask(callback);
                            trackInfoTask = getMetadataTask;
                            getMetadataTask.execute(audioItem.getUrl());
                        }
                    }
                } else {
                    // Without a pending item, ShowTrackInfoError is posted instead.
                    if (handler != null) {
                        handler.post(new ShowTrackInfoError(this));
                    }
                }

                break;
            }

            default: {
                // Nothing to do; no data to set.
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu items that match the stored shuffle and repeat modes are checked each time
        // the menu is shown.
        MenuItem aItem = menu.findItem(R.id.shuffle_mode);

        if (aItem != null) {
            SubMenu submenu = aItem.getSubMenu();

            if (submenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int checkedId;

                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    checkedId = R.id.shuffle_mode_off;
                } else {
                    checkedId = R.id.shuffle_mode_on;
                }

                aItem = submenu.findItem(checkedId);

                if (aItem != null) {
                    aItem.setChecked(true);
                }
            }
        }

        aItem = menu.findItem(R.id.repeat_mode);

        if (aItem != null) {
            SubMenu submenu = aItem.getSubMenu();

            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkedId;

                switch (repeatMode) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }

                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }

                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                }

                aItem = submenu.findItem(checkedId);

                if (aItem != null) {
                    aItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, an EXPANDED status expands again, SAVED reloads a file up to a
        // day old, and any other status does nothing.
        if (playlistExpandable) {
            ActivityAnalytics.onRestart();
            PlaylistStatus playlistStatus = Audio87375_PlaylistManager.readStatus(this);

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
        // onResume applies this list state once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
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
        // onPause sets this back to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outstates) {
        super.onSaveInstanceState(outstates);

        // Save the list state so the first selection is the same.
        listState = getListView().onSaveInstanceState();
        // The field is also set here, so onResume can reapply it if the activity isn't recreated.
        outstates.putParcelable("listState", listState);

        if (pendingInfoItem != null) {
            outstates.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outstates.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                // The description's scroll is saved only while the info dialog is showing.
                trackInfoScrollY = scrollView.getScrollY();
                outstates.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outstates.putString("TrackInfoTitle", trackInfoTitle);
        outstates.putString("TrackInfoAlbum", trackInfoAlbum);
        outstates.putString("TrackInfoArtist", trackInfoArtist);
        outstates.putString("TrackInfoYear", trackInfoYear);
        outstates.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstates.putString("TrackInfoDescription", trackInfoDescription);

        outstates.putBoolean("StartProgressWhenActionReady", progressPending);
        outstates.putBoolean("NeedRefreshAction", needRefreshAction);
        outstates.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outstates.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityAnalytics.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeType);

        playerType = PodcastPreferences.getPlayerType(this);

        // The player is bound with the START action and player type 0, unless it is connected or a
        // bind is pending.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.teldelor.devro.ahlam01.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
            this.bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service's flag is set at once, so repeated starts don't bind it twice.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            cacheServiceBound = true;
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and sets the field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio87375$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio87375$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio87375$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // If the service isn't connected yet, the bar starts disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an unsaved expandable playlist, cancels cacheSyncTask, unbinds, unregisters the
        // receivers and clears view references. updateSeekBar and setTrackTitle look those views
        // up again after the next start.
        super.onStop();

        // Save the playlist if it's expandable and the playlist manager hasn't saved it.
        if (playlistExpandable && !Audio87375_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved only when the manager isn't already saving or expanding.
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind that was asked for is let go even before it connects. The flags are reset so
        // onStart binds again.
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // This also clears progressPending, so a spinner request made before the stop is dropped.
        hideRefreshProgress();
        ActivityAnalytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
