/*
 * Owns one MediaPlayer at a time and drives it through a small state machine. load releases the
 * old player and builds and prepares a new one, onPrepared starts it, and completion advances the
 * playlist and loads again. Commands arrive as onStartCommand actions or as direct calls from
 * bound screens, and every state change is copied into the playlist and broadcast within the app's
 * package. It binds AudioCacheService when created, so remote tracks that are already cached play
 * from their local file. Audio focus is requested on each start and given up on stop; a focus loss
 * pauses, and a focus gain resumes only while autoResume is set.
 */
package com.teldelor.devro.audio;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist a screen hands it with MediaPlayer: bundled tracks from the playlist's asset
 * folder, cached copies of remote tracks, remote files and live streams. Screens bind it with the
 * START action, send it the actions its get*Action() methods name, and follow it through the
 * STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String PREFIX = "com.teldelor.devro.ahlam01";

    /**
     * Every bind returns this; ServiceBinder gives the bound screen this service.
     */
    private final IBinder binder = new ServiceBinder(this);

    private MediaPlayer player;

    private Playlist playlist;

    /**
     * The track loaded in the player; null while stopped.
     */
    private AudioItem currentItem;

    private PlaybackState state = PlaybackState.Stopped;

    /**
     * The loaded track comes from the network rather than from the assets or the cache.
     */
    private boolean streaming;

    /**
     * Playback paused by another app taking the audio focus resumes when the focus comes back.
     * Screens clear it before they pause or stop; starting a track sets it again.
     */
    private boolean autoResume;

    /**
     * The PLAYER_TYPE extra of the last intent, sent back with every STATE_CHANGED.
     */
    private int playerType;

    private AudioCacheService cacheService;

    /**
     * cacheService is null until this connects and again after it drops; while it is null, load
     * streams every remote track.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind may update the player type; without the extra the previous value stays.
        playerType = intent.getIntExtra(PREFIX + ".extra.PLAYER_TYPE", playerType);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches none of the branches below because each
        // one calls equals(action) on a constant.
        String action = (intent != null) ? intent.getAction() : null;

        if (action != null) {
            playerType = intent.getIntExtra(PREFIX + ".extra.PLAYER_TYPE", playerType);
        }

        if (getPlayAction().equals(action)) {
            play(intent.getIntExtra(PREFIX + ".extra.TRACK_INDEX", -1));
        } else if (getPauseAction().equals(action)) {
            // Only a playing track pauses; a pause while preparing, paused or stopped is ignored.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if ((playlist != null) && getPreviousAction().equals(action)) {
            playlist.previous();
            load(playlist.getCurrentItem());
        } else if ((playlist != null) && getNextAction().equals(action)) {
            playlist.advance(AdvanceReason.MANUAL);
            load(playlist.getCurrentItem());
        }

        // The system does not recreate this service after killing it unless intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping first releases the player and the audio focus, then the cache connection is
        // dropped.
        stop();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public String getPlayAction() {
        return PREFIX + ".audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + ".audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + ".audio.action.STOP";
    }

    public String getPreviousAction() {
        return PREFIX + ".audio.action.PREVIOUS";
    }

    public String getNextAction() {
        return PREFIX + ".audio.action.NEXT";
    }

    /**
     * Plays the track at index (-1: the current one, or the first when there is none). A paused
     * track resumes; a track already playing or preparing goes on.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }

        // E.g. index -1 with current index 3 keeps 3; index -1 with current index -1 picks 0;
        // index 5 jumps to 5.
        if (index != -1) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentIndex() == -1) {
            playlist.setCurrentIndex(0);
        }

        // A different track is reloaded; the same track only resumes from Paused, so Play while
        // playing or preparing changes nothing.
        if (!AudioItem.isSameItem(currentItem, playlist.getCurrentItem())) {
            load(playlist.getCurrentItem());
        } else if (state == PlaybackState.Paused) {
            start();
        }
    }

    /**
     * Loads the item into a new player and prepares it; it starts once prepared. A null item
     * stops playback.
     */
    private void load(AudioItem item) {
        // The old player is released before the null check, so a null item also leaves no player
        // behind.
        releasePlayer();

        if (item == null) {
            stop();
            return;
        }

        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try {
            if (item.isAsset()) {
                // Asset URLs are relative to the playlist's folder; e.g. folder "a" and URL
                // "b.mp3" open "a/b.mp3".
                AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + item.getUrl());
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                // setDataSource has already taken the descriptor, so it is closed here.
                descriptor.close();
                streaming = false;
            } else {
                // A remote track plays from the cache only when the cache service is connected,
                // reports the URL as cached, and the file still exists on disk; otherwise it
                // streams from the URL itself.
                String path = (cacheService != null) && cacheService.isCached(item.getUrl())
                        ? cacheService.getItemPath(item.getUrl()) : null;
                streaming = (path == null) || !new File(path).exists();
                player.setDataSource(streaming ? item.getUrl() : path);
            }

            // State and title go out before prepareAsync, so screens learn of the new track before
            // onPrepared starts it.
            setState(PlaybackState.Preparing);
            broadcast(new Intent(PREFIX + ".broadcast.TRACK_CHANGED"));
            broadcast(new Intent(PREFIX + ".broadcast.NOW_PLAYING_TEXT_CHANGED")
                    .putExtra(PREFIX + ".extra.NOW_PLAYING_TEXT", item.getTitle()));
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from openFd or setDataSource stops playback with an error;
            // currentItem is already set, so fail can name the title.
            fail();
        }
    }

    /**
     * Starts playback whatever requestAudioFocus returns, and sets autoResume so that a later
     * focus loss followed by a gain resumes the track.
     */
    private void start() {
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        autoResume = true;
        player.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Clears the loaded track and gives up focus. STATE_CHANGED is sent only on a real change, so
     * repeated stops broadcast once.
     */
    private void stop() {
        releasePlayer();
        currentItem = null;
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Reports that the current track cannot be played and stops.
     */
    private void fail() {
        // The title is read before stop clears currentItem; with no track loaded it is empty.
        String title = (currentItem != null) ? currentItem.getTitle() : "";
        stop();
        broadcast(new Intent(PREFIX + ".broadcast.ERROR").putExtra(PREFIX + ".extra.ERROR_MESSAGE",
                getString(R.string.audio_service_error, title)));
    }

    private void setState(PlaybackState newState) {
        state = newState;

        // The playlist gets every change, so it always reports the same state as the service.
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }

        broadcast(new Intent(PREFIX + ".broadcast.STATE_CHANGED")
                .putExtra(PREFIX + ".extra.STATE", newState.name())
                .putExtra(PREFIX + ".extra.PLAYER_TYPE", playerType));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limited to this app's package, so only the app's own receivers get playback broadcasts.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        start();
    }

    /**
     * At the end of a track the playlist picks the next one by its play order and repeat mode.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A playlist is needed here. The playlist chooses the next item, and if its current item
        // is null, load stops playback.
        playlist.advance(AdvanceReason.COMPLETED);
        load(playlist.getCurrentItem());
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void onAudioFocusChange(int focusChange) {
        // Every focus-loss code is negative, so both transient and permanent losses pause; a later
        // AUDIOFOCUS_GAIN resumes only if autoResume is still set and the track is still paused.
        if ((focusChange < 0) && (state == PlaybackState.Playing)) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if ((focusChange == AudioManager.AUDIOFOCUS_GAIN) && autoResume
                && (state == PlaybackState.Paused)) {
            start();
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Called after setPlaylist: the playlist takes the player's state, and a loaded track that is
     * no longer the playlist's current one stops.
     */
    public void refresh() {
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }

        // A loaded track survives only if the new playlist's current item matches it by source and
        // URL; with no playlist, it always stops.
        if ((currentItem != null)
                && ((playlist == null) || !AudioItem.isSameItem(currentItem, playlist.getCurrentItem()))) {
            stop();
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * A screen's first bind plays its first track when the service has no track loaded.
     */
    public boolean isIdle() {
        return currentItem == null;
    }

    /**
     * A screen's first bind plays its first track when its playlist is new to a stopped service.
     */
    public boolean shouldAutoplayNewPlaylist() {
        return state == PlaybackState.Stopped;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return (currentItem != null) && streaming;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return (currentItem != null) ? currentItem.getTitle() : "";
    }

    /**
     * The position in ms, 0 unless a track is playing or paused.
     */
    public int getPosition() {
        // Playing and Paused are set only after start on a live player, so player is non-null in
        // both states.
        return (isPlaying() || isPaused()) ? player.getCurrentPosition() : 0;
    }

    /**
     * The duration in ms, -1 unless a track is playing or paused.
     */
    public int getDuration() {
        return (isPlaying() || isPaused()) ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (isPlaying() || isPaused()) {
            player.seekTo(position);
            // POSITION_CHANGED carries the requested position, not a position read back from the
            // player.
            broadcast(new Intent(PREFIX + ".broadcast.POSITION_CHANGED")
                    .putExtra(PREFIX + ".extra.SEEK_POSITION", position));
        }
    }

    public PlayOrder getPlayOrder() {
        // Without a playlist the defaults are sequential order and repeat off, and setRepeatMode
        // does nothing.
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }
}
