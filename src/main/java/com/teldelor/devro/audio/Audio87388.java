/*
 * Drives a playlist screen: a track list above play, pause, previous, next, shuffle, repeat and
 * seek controls, with context-menu actions for ringtones, sharing, track info and cached
 * downloads. The playlist comes either straight from resource arrays or, when expandable, from
 * Audio87388_PlaylistManager, which is asked to load, expand or save a JSON file and answers with
 * broadcasts handled by Audio87388$PlaylistManagerReceiver. Playback runs in AudioService, bound
 * in onStart and unbound in onStop. Commands go out as startService intents, and state, position
 * and title changes come back as broadcasts to Audio87388$AudioServiceReceiver, which calls the
 * package-visible update methods here. Shuffle and repeat modes live in shared preferences and are
 * copied to both the activity's playlist and the service's.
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

public class Audio87388 extends SherlockListActivity implements View.OnClickListener {

    static boolean autoResume = true;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * -1 until onCreate resolves the theme. The index also picks the app name used as fallback
     * share text.
     */
    int themeIndex = -1;

    /**
     * These flags gate the context-menu entries and their handlers. Nothing in this class
     * reassigns them, so every option stays on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = true;

    /**
     * True when the track list is built by the playlist manager from expandable resources. It
     * decides whether onStop saves and onRestart reloads, it seeds needsRefresh, and it survives
     * recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh entry in the options menu; without it onCreateOptionsMenu removes the
     * entry.
     */
    private boolean needsRefresh;
    private MenuItem refreshItem;
    /**
     * Set when a spinner is wanted before the menu item exists; onCreateOptionsMenu applies it
     * once refreshItem is found.
     */
    private boolean refreshSpinning;

    /**
     * Added to adapter positions to get playlist indexes. Nothing here assigns it, so it stays 0
     * and positions equal indexes.
     */
    private int listOffset;
    /**
     * List view state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;

    /**
     * True only for a fresh start without saved state; refreshList uses it to make the autoplay
     * decision once.
     */
    boolean firstLoad;
    boolean timeVisible = false;

    Playlist playlist;

    /**
     * Used to post track-info fallbacks from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * A single Toast is reused by showToast, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;

    /**
     * Set in onStart when the cache bind is requested, and cleared in onStop after unbinding.
     */
    boolean cacheServiceBound;
    boolean serviceConnected = false;
    /**
     * Set as soon as bindService is called, before the connection arrives. This stops onStart and
     * playTrack from binding twice while a bind is pending. onStop clears it together with
     * serviceConnected.
     */
    private boolean bindRequested = false;
    private int displayRotation = -1;

    private boolean retainingConfig;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, and
     * onStop unregisters it and nulls it.
     */
    private Audio87388$AudioServiceReceiver audioReceiver;
    private Audio87388$SetRingtoneReceiver ringtoneReceiver;
    private Audio87388$PlaylistManagerReceiver playlistReceiver;

    /**
     * The connection objects live as long as the activity, so onStop unbinds the same instance
     * that onStart or playTrack bound.
     */
    private ServiceConnection playbackConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * Kept across onStop; only onDestroy clears it, so onStart can refresh the controls before a
     * new connection arrives.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    private View trackInfoView;
    /**
     * The track-info fields below are written to the saved state and read back in onCreate, so the
     * dialog's content survives recreation.
     */
    boolean showingTrackInfo;
    AudioCache audioCache;
    LoadTask trackInfoTask;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Started by syncCacheStates; onStop cancels it and drops the reference.
     */
    private CacheRefreshTask3 cacheSyncTask;

    /**
     * The views below are looked up lazily. onStop nulls seekBar and trackTitleView, so they are
     * found again on the next start.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Last title passed to setTrackTitle. It is saved and restored with the instance state, and
     * the receiver compares it with the no-track string.
     */
    String statusText;


    /**
     * The service receiver starts this while the service is paused on this list and stops it in
     * the other states.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ViewBlinkerBackup(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new PlaybackProgressUpdaterBackup(this);

    /**
     * Shows the current playlist. The first call creates a PlaylistAdapter, and later calls swap
     * the playlist into it. The scroll position written by saveListPosition is then restored. On
     * the first load after a fresh start, it plays track 0 when the service is idle, or when the
     * service autoplays new playlists and holds a different one. firstLoad is cleared only once
     * both a playlist and the service exist, so the check waits for a later call if the service
     * isn't bound yet.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio87388));
            } else {
                // The cast relies on the adapter having been created as a PlaylistAdapter by the
                // branch above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Activity-private preferences. For example, listIndex 5 with listTop -20 puts row 5
            // twenty pixels above the top edge of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, offset);
            }
            if (firstLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.shouldAutoplayNewPlaylist() && !samePlaylist)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Builds the listening text for one item. With a title, it appends the non-empty artist, album
     * and year in brackets, then the URL for streams; for example, title Song, artist A, year 2001
     * and no album give Song (A, 2001). With no title it uses the URL alone, stream or not. An
     * empty result, including for a null item, returns an empty string instead of a formatted
     * listening_to message.
     */
    private String buildListeningText(AudioItem item) {
        String listeningText = "";
        if (item != null) {
            listeningText = item.getTitle();
            if (listeningText != null && listeningText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText += " (";
                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) {
                            listeningText += ", " + album;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                // For streams the URL is appended after a space, and only on the titled path.
                if (item.isStream()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUrl();
                }
            } else {
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    listeningText = item.getUrl();
                } else {
                    listeningText = "";
                }
            }
        }
        return listeningText.length() == 0 ? "" : getString(R.string.listening_to, listeningText);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist and an item at the index
     * exist, that the item isn't live and, for ringtones only, that the device has a phone. The
     * first failed check shows a toast. Otherwise SetRingtoneService receives the item, the
     * playlist folder and the type. type must be one of the three RingtoneManager types, since
     * getTypeLabel throws for any other.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range index yields no item and the error toast below rather than an
                // exception.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. expiration is sent as the maximum
     * age in milliseconds; onCreate and onRestart pass one day or 0. The result comes
     * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long expiration) {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.LOAD", null, this, Audio87388_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87388_playlist.json");
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.MAX_AGE_MILLISECS", expiration);
        startService(intent);
    }

    /**
     * Any order other than SHUFFLE shows the off icon, and nothing happens if the layout lacks the
     * view.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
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
     * Applies an order to both playlists, shows it and stores it under PLAYLIST_MODE, where
     * getShuffleMode reads it back. On SHUFFLE the activity's own playlist is always reshuffled.
     * The service's playlist is shuffled only when hasSameOrder says it differs from the
     * activity's, or when the activity has no playlist. The toast appears only for a non-empty
     * message, so the menu paths pass null.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (activePlaylist != null) {
            activePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean shufflePlaylist = playlist != null ? !activePlaylist.hasSameOrder(playlist) : true;
                if (shufflePlaylist) {
                    activePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // commit writes synchronously, so the next getShuffleMode call already sees the new value.
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its icon, using OFF's icon for any other value.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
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
     * Sets the mode on the service and on the activity's playlist, then stores it under
     * REPEAT_MODE for getRepeatMode. Unlike shuffle, it sets the mode on the service itself rather
     * than on the service's playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reuses one Toast and changes only its text, so rapid taps show the latest message.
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
     * The pause button shows only while playing and while this activity's playlist is the
     * service's; in every other case the play button shows. isPlaying alone isn't enough, since
     * the service may be playing another list.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the track at a playlist index through the service. The item is fetched from the
     * adapter, so the list must already have one. Nothing happens without a service. Otherwise the
     * playlist is handed over, auto-resume is turned off and a play intent carrying the index is
     * started. Clearing trackTitleView makes the next updateSeekBar reload the title from the
     * service. If the connection isn't up yet, a bind is requested and bindRequested is set;
     * otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", index);
                startService(intent);
                trackTitleView = null;
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Reconciles the service with a playlist. If the service holds a different object that matches
     * the new one, the new playlist's current index is set to the track the service is on. That
     * index is the service's own current index if the item there is its current item; otherwise
     * the item is searched for, then its URL. A result of -1 leaves the index as it was. If the
     * service's playlist doesn't match, the method returns and the service keeps its own. A
     * service with no playlist just receives this one.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                if (!activePlaylist.isIdentical(this.playlist)) {
                    if (activePlaylist.matches(playlist)) {
                        int playingIndex = activePlaylist.getCurrentIndex();
                        // The service's index is trusted only when the item at it is the item the
                        // service is actually playing.
                        if (playingIndex == -1 || !AudioItem.isSameItem(activePlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                playingIndex = playlist.indexOf(item);
                                if (playingIndex == -1) {
                                    playingIndex = playlist.indexOfUri(item.getUrl());
                                }
                            } else {
                                playingIndex = -1;
                            }
                        }
                        if (playlist.isValidIndex(playingIndex)) {
                            playlist.setCurrentIndex(playingIndex);
                        }
                    } else {
                        return;
                    }
                }
                // This runs for identical and matching playlists alike, copying the service's
                // playback state into the playlist.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    private void setTotalTimeText(final String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Returns the label for a RingtoneManager type; any other value throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    void setCurrentTimeText(final String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view can't be found, so the saved state and the
     * receivers still see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. The builder's
     * result is stored in the manager's static slot before the intent goes out. The intent carries
     * only resource ids, the file name and a request to save afterwards. The answer returns as
     * PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast is shown and the current
     * list is redisplayed without contacting the manager.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio87388_PlaylistManager.class);
        Playlist expandedPlaylist = (new PlaylistExpander(this)).setPath("Audio87388/playlist_515367_532887_87388").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            Audio87388_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio87388_track_files);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio87388_track_titles);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio87388_track_descriptions);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio87388_track_types);
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87388_playlist.json");
            intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The receiver removes the spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
            // status.
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF when unset; valueOf throws if a stored string names no
     * constant. The fallback through playlist, service and OFF applies only when no preferences
     * object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.ahlam01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its top offset. For example, row 5 scrolled 20 pixels out
     * of view stores 5 and -20; with no child rows the offset is 0. The playlist's playback state
     * name and current index go into the same preferences.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int offset = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a bound service whose playlist matches this activity's. The service receiver
     * ignores all broadcasts when it is false.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no phone; without a manager, the
     * device is assumed to have one.
     */
    private boolean isPhoneAvailable() {
        boolean hasService;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                hasService = false;
            } else {
                hasService = true;
            }
        } else {
            hasService = true;
        }
        return hasService;
    }

    /**
     * Picks the share text in this order. First comes the service's now-playing text when it has a
     * current track, skipping the no-track string, plus the URL for streams. Next comes the
     * playlist's current item through buildListeningText. Any empty result ends with the app name.
     * The text goes into a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, audioTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isStream()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += item.getUrl();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildListeningText(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    /**
     * Without a menu item yet, only the request is recorded. onCreateOptionsMenu calls back here
     * once refreshItem exists, and the flag is then cleared.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Also clears a pending request, so a later menu creation doesn't restart the spinner.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Refreshes the seek bar, times and buttons from the service. The bar is looked up on each
     * call, since onStop nulls it, and is enabled only while the service plays this playlist. Its
     * maximum is the duration, and a position or duration of -1 shows 0:00. While playing,
     * progressRunnable is posted one second ahead. The seek listener is attached again on every
     * call, and the title is reloaded only when trackTitleView is null, which playTrack and onStop
     * arrange.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Runs the cache refresh once the player service is bound; onStop cancels it.
     */
    void syncCacheStates() {
        cacheSyncTask = new CacheRefreshTask3();
        cacheSyncTask.owner = this;
        cacheSyncTask.execute();
    }

    /**
     * A uri counts as protected only when the cache service is bound and a file already exists at
     * the path it maps the uri to.
     */
    boolean isItemProtected(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getItemPath(uri)).exists();
    }

    /**
     * The playlist travels through the manager's static slot; the intent only names the file to
     * write.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.action.SAVE", null, this, Audio87388_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.FILENAME", "Audio87388_playlist.json");
        Audio87388_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Analytics is notified before the superclass finishes the activity.
        ActivityAnalytics.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control panel. Play hands over the playlist and plays its current index, or 0
     * without a playlist; pause and stop just send the service's actions. Previous and next go to
     * the service only when it plays this list. Otherwise they move the local playlist's cursor
     * and redraw the rows, so a later play starts from there.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.teldelor.devro.ahlam01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio87388.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio87388.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; any mode other than SEQUENTIAL turns shuffle
                // off.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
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
                }
            }
        }
    }

    /**
     * Runs a context-menu action on one track. Item ids are the adapter positions set in
     * onCreateContextMenu, so listOffset is added back to get the playlist index. Group ids pick
     * the action, and an id of -1 or an unknown group goes to the superclass. The ringtone,
     * notification and alarm groups pass through setAsRingtone. Share builds text for that track,
     * falling back to the app name.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        boolean success = index != -1;
        if (success) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningText = buildListeningText(audioItem);
                                if (listeningText.length() == 0) {
                                    listeningText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // The item is stored first because onPrepareDialog for dialog 3 reads
                            // trackInfoItem to start the fetch.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            // Downloads go straight to the bound cache service, or out as a
                            // DOWNLOAD intent when it isn't bound. Group 11 passes true both as
                            // the last download argument and as the AUTOPLAY extra; group 12
                            // passes false to both.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the list
                        // the service is playing.
                        boolean canPause = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (canPause) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean canStop = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (canStop) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // For the playing track, the service seeks to 0 and the cached progress is
                        // reset. For any other track, only the cached progress is reset, which
                        // needs the cache service. The rows are redrawn only if something was
                        // reset.
                        boolean interruptPlayback = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean resetProgress = false;
                        if (interruptPlayback) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemProgress(playlist.getItemUrl(index), 0);
                            }
                            resetProgress = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setItemProgress(playlist.getItemUrl(index), 0);
                                resetProgress = true;
                            }
                        }
                        if (resetProgress) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deleting follows the download pattern: a direct call when bound, a
                            // DELETE intent otherwise.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.teldelor.devro.ahlam01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.ahlam01.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    success = super.onContextItemSelected(item);
                    break;
            }
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /**
     * Builds the screen: inflates the control panel from its stub, wires the buttons, applies the
     * theme and background, and restores the saved dialog, title and refresh state. It then
     * obtains a playlist. If the manager isn't busy, an expandable playlist is loaded from its
     * saved file, while a fixed one is built from the resource arrays and shown at once. If the
     * manager is busy, its current playlist is shown, and the spinner is restored while it
     * expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated panel keep its own ids, so the button and title lookups
            // below find their views.
            musicControlsStub.setInflatedId(View.NO_ID);
            View panel = musicControlsStub.inflate();
            if (panel == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) panel.findViewById(R.id.track_title);
                if (titleText != null) {
                    // parseColor throws IllegalArgumentException on a malformed string; the title
                    // then keeps its layout color.
                    try {
                        titleText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up only if not already cached, and every click arrives at onClick.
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
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // Resolved once per instance; a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio87388_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restore = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track-info request also forces a fresh load, with max age 0, below.
            restore = trackInfoItem != null;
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
            // A spinner that was pending or showing is requested again once the menu exists.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may autoplay in refreshList; a recreated screen leaves playback
        // alone.
        firstLoad = savedInstanceState == null;
        if (!Audio87388_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio87388_track_types, R.array.Audio87388_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // Max age is 0 when track info is being shown or restored, otherwise one day.
                loadPlaylist(showingTrackInfo || restore ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // A non-expandable list is built directly from the four resource arrays and needs
                // no round trip through the manager.
                playlist = (new PlaylistExpander(this)).setPath("Audio87388/playlist_515367_532887_87388").addTracks(this, R.array.Audio87388_track_files, R.array.Audio87388_track_titles, R.array.Audio87388_track_descriptions, R.array.Audio87388_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio87388_track_types, R.array.Audio87388_track_files);
                // After recreation the saved flags are kept; only a fresh start recomputes them
                // here.
                needsRefresh = playlistExpandable;
            }
            if (Audio87388_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
            // Until that broadcast arrives, the playlist the manager holds is shown.
            playlist = Audio87388_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                refreshList(listView);
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityAnalytics.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AnalyticsHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row. Each entry uses the row's adapter position as its
     * item id and a group id naming the action, which onContextItemSelected decodes. Nothing is
     * added for an index outside the playlist. The ringtone entry also needs a phone, and the
     * three cache entries appear only for downloadable tracks.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            // The cache entries, for tracks that may be downloaded.
            if ((item != null) && item.isDownloadable()) {
                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached_copy);
            }
        }
    }

    /**
     * Creates dialog 0 as the about box, 2 as the track-info box whose view is kept in
     * trackInfoView, and 3 as an indeterminate progress dialog; other ids go to the superclass.
     * Android creates each id once and then reuses it, so the content for each showing is filled
     * in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, 
                		new DialogClickListenerBackup(this));
                builder.setOnCancelListener(new DialogCancelListenerBackup(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerBackup(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track as of menu creation.
     * The refresh item is kept only when needsRefresh holds, and a pending spinner request is
     * applied now that the item exists. Otherwise refreshItem is nulled, so showRefreshing only
     * records requests.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    // The provider keeps its share history in share_history.xml.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefresh) {
        	refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info fetch, drops the service reference and detaches the background
     * drawables from the image view.
     */
    @Override
    protected void onDestroy() {
        ActivityAnalytics.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
    	trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows map to playlist indexes through listOffset; a negative index is ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not marked handled fall through to ActionBarHelper and then the superclass. Refresh
     * saves the scroll position first, so refreshList can restore it after the expansion. Shuffle
     * choices never set success, and repeat choices set it only when a playlist exists, since only
     * then is the mode applied.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                success = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                success = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                success = true;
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
                    success = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;
            case R.id.goto_current_track:
                // This item always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                success = true;
                break;
        }
        return success || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityAnalytics.onPause(this);
        super.onPause();
        // The position is saved on each pause so that refreshList can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the stored fields. A missing title shows track_has_no_title.
        // Artist, album, year, shoutcast and description each show their heading, divider and text
        // only when non-empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistSectionHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistSectionLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistSectionHeading != null) {
                        artistSectionHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistSectionLine != null) {
                        artistSectionLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistSectionHeading != null) {
                        artistSectionHeading.setVisibility(View.GONE);
                    }
                    if (artistSectionLine != null) {
                        artistSectionLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumSectionHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumSectionLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumSectionHeading != null) {
                        albumSectionHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumSectionLine != null) {
                        albumSectionLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumSectionHeading != null) {
                        albumSectionHeading.setVisibility(View.GONE);
                    }
                    if (albumSectionLine != null) {
                        albumSectionLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearSectionHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearSectionLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearSectionHeading != null) {
                        yearSectionHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearSectionLine != null) {
                        yearSectionLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearSectionHeading != null) {
                        yearSectionHeading.setVisibility(View.GONE);
                    }
                    if (yearSectionLine != null) {
                        yearSectionLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastSectionHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSectionLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastSectionHeading != null) {
                        shoutcastSectionHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastSectionLine != null) {
                        shoutcastSectionLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastSectionHeading != null) {
                        shoutcastSectionHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastSectionLine != null) {
                        shoutcastSectionLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionSectionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSectionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionSectionHeading != null) {
                        descriptionSectionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSectionLine != null) {
                        descriptionSectionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs on a later message-loop turn, after
                            // the description just set has been laid out.
                            scrollView.post(new ScrollRunnableBackup(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionSectionHeading != null) {
                        descriptionSectionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionSectionLine != null) {
                        descriptionSectionLine.setVisibility(View.GONE);
                    }                    
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch. Live streams use ImageTask with MetadataCallback2. Assets
            // are opened from the playlist folder. Everything else goes through NetworkTask on the
            // item URL. trackInfoTask holds the task so onDestroy can cancel it.
            if (trackInfoItem != null) {
            	AudioItem item = trackInfoItem;
                if (item.getSource().isLive()) {
                    trackInfoItem = item;
                    MetadataCallback2 callback = new MetadataCallback2(this, item);
                    ImageTask task = new ImageTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUrl());
                } else {
            		TrackInfoCallbackBackup callback = new TrackInfoCallbackBackup(this, item);
                    trackInfoItem = item;
                    if (item.isAsset()) {
                    	AssetDownloadTask task = new AssetDownloadTask(callback);
                		trackInfoTask = task;
                    	try {
                    		// For example, folder music and url a.mp3 open music/a.mp3 from the
                    		// assets; an empty or missing folder leaves the url as it is.
                    		String path = item.getUrl();
                    		// Before a recreated screen has its playlist back, the one its manager holds gives the folder.
                    		Playlist folderSource = (playlist != null) ? playlist : Audio87388_PlaylistManager.getCurrentPlaylist();
                    		String folder = (folderSource != null) ? folderSource.getFolder() : null;
                    		if (folder != null && !"".equals(folder)) {
                    			path = folder + "/" + path;
                    		}
                            AssetFileDescriptor afd = getAssets().openFd(path);
                        	task.execute(afd);
						} catch (IOException e) {
							// If the asset can't be opened, the task and item are cleared and a
							// fallback task is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new FallbackTrackInfoTaskBackup(this, item));
							}
						}
                    } else {
	                	NetworkTask task = new NetworkTask(callback);
	                	trackInfoTask = task;
	                	task.execute(item.getUrl());
                    }
                }
            } else if (handler != null) {
				// With no item to fetch, the failure runnable is posted rather than run here, so
				// it runs after the dialog has been prepared.
				handler.post(new UnableToGetTrackInfoTaskBackup(this));
			}
        }
    }

    /**
     * Each time the menu is shown, checks the submenu entries that match the stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu shuffleMenu = shuffle.getSubMenu();
            if (shuffleMenu != null) {
                int buttonId = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(buttonId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu repeatMenu = repeat.getSubMenu();
            if (repeatMenu != null) {
                int buttonId;
                switch (getRepeatMode()) {
                    case OFF:
                        buttonId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        buttonId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        buttonId = R.id.repeat_mode_all;
                        break;
                    default:
                        buttonId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = repeatMenu.findItem(buttonId);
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
        // Only expandable playlists reload on restart. An EXPANDED status re-expands, SAVED
        // reloads the file if it is under a day old, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityAnalytics.onRestart();
            PlaylistStatus status = Audio87388_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where it is applied to the list view and then cleared.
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
        // Marks a configuration change; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The track-info scroll offset is taken from the
     * live dialog only while it is showing; otherwise no offset is written and onCreate falls back
     * to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Also kept in the field, so onResume reapplies it to the list.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedState.putBoolean("NeedRefreshAction", needsRefresh);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services, registers the three receivers and refreshes the seek
     * bar. The cache flag is set as soon as its bind is requested. updateSeekBar runs last because
     * audioService survives onStop, so the controls can catch up before the new connection
     * arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityAnalytics.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only once: bindRequested covers a bind still in progress, and onStop resets
        // both flags.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            // The playback bind uses the START action with player type 0.
            Intent intent = new Intent("com.teldelor.devro.ahlam01.audio.action.START", null, Audio87388.this, AudioService.class);
            intent.putExtra("com.teldelor.devro.ahlam01.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
            cacheServiceBound = true;
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.devro.ahlam01.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio87388$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio87388$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio87388$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the cache refresh. It unbinds both services, including a playback bind still pending, and
     * unregisters the receivers. It then drops the cached views so the next start looks them up
     * again, and hideRefreshing clears any spinner request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio87388_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        // A pending bind is unbound too, so both flags are reset together and onStart can bind
        // again.
        if (serviceConnected || bindRequested) {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
        hideRefreshing();
        ActivityAnalytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
