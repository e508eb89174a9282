/*
 * Drives AudioService through its own intents with the album 87375 playlist, checking the
 * STATE_CHANGED broadcasts, the current track and whether it streams. Setup makes an
 * AudioCacheService reachable through bindService and builds the playlist as a screen does. It
 * registers one-second media info for every track source so ShadowMediaPlayer can prepare it. Each
 * send idles the main looper so posted state changes and broadcasts happen before the asserts.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.teldelor.devro.ahlam01";
    private AudioService service;
    private Playlist playlist;
    private AudioCacheService cache;

    /** Binds the service as a screen does and hands it album 87375 as the screen builds it. */
    @Before
    public void bindWithTheAlbum() throws Exception {
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Robolectric does not start a service on bind, so the player's bindService is answered
        // with this cache binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(cache, AudioCacheService.class), cache.onBind(new Intent()));
        Intent start = new Intent(P + ".audio.action.START").putExtra(P + ".extra.PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // Later calls go to the instance returned by the binder.
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        StandInServer.start();
        playlist = new PlaylistExpander(created).setPath("Audio87375/playlist_515367_532887_87375")
                .addTracks(created, R.array.Audio87375_track_files, R.array.Audio87375_track_titles,
                        R.array.Audio87375_track_descriptions, R.array.Audio87375_track_types)
                .build();
        // The media facts of every track; a bundled one is known by its offset in the APK.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Keys must match what the player hands the media player: a bundled track is opened by
        // file descriptor, turned by the transform into "asset@" plus its offset, while a remote
        // track is keyed by its URL.
        for (AudioItem item : playlist.getTracks()) {
            String source = item.getUrl();
            if (item.isAsset()) {
                AssetFileDescriptor asset = created.getAssets().openFd(playlist.getFolder() + "/" + source);
                source = "asset@" + asset.getStartOffset();
                asset.close();
            }
            // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        service.setPlaylist(playlist);
        service.refresh();
    }

    private void send(String action, int index) {
        // Actions that pick no track pass index -1.
        service.onStartCommand(new Intent(action).putExtra(P + ".extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state the receivers read from the last STATE_CHANGED broadcast. */
    private PlaybackState broadcastState() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searches from the newest broadcast backwards so the latest state wins, and returns null
        // if none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + ".broadcast.STATE_CHANGED").equals(sent.get(i).getAction())) {
                return PlaybackState.valueOf(sent.get(i).getStringExtra(P + ".extra.STATE"));
            }
        }
        return null;
    }

    @Test
    public void intentsPlayPauseStopAndStepTheTracks() {
        send(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, broadcastState());
        assertFalse(service.isStreaming());
        assertEquals("First tone", service.getNowPlayingText());
        // The 1000 ms registered for the track in setup.
        assertEquals(1000, service.getDuration());
        send(service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, broadcastState());
        send(service.getNextAction(), -1);
        assertEquals(PlaybackState.Playing, broadcastState());
        assertEquals("Second tone", service.getCurrentItem().getTitle());
        send(service.getPreviousAction(), -1);
        // Starting from the second track, two PREVIOUS steps must end on index 0.
        send(service.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getStopAction(), -1);
        assertEquals(PlaybackState.Stopped, broadcastState());
        assertFalse(service.hasCurrentTrack());
    }

    @Test
    public void repeatModeDecidesWhatPlaysWhenTheLastTrackEnds() {
        int last = playlist.size() - 1;
        // Indexed by mode ordinal: with ordinal 0 nothing is playing, with 1 the last track plays
        // again, with 2 playback wraps to the first track.
        String[] expected = {null, playlist.getItem(last).getTitle(), "First tone"};
        for (RepeatMode mode : RepeatMode.values()) {
            service.setRepeatMode(mode);
            send(service.getPlayAction(), last);
            // 1100 ms passes the 1000 ms duration, so the track's completion fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            AudioItem playing = service.getCurrentItem();
            assertEquals(expected[mode.ordinal()], (playing != null) ? playing.getTitle() : null);
            // Stopping between modes makes each mode start from the same state.
            send(service.getStopAction(), -1);
        }
    }

    @Test
    public void aDownloadedTrackPlaysFromTheCache() throws Exception {
        String url = playlist.getItemUrl(2);
        send(service.getPlayAction(), 2);
        // Track 2 is remote and has no cached copy yet, so it streams.
        assertTrue(service.isStreaming());
        // The temp file stays empty; only its path counts, because the player gets its facts from
        // the media info registered next.
        File copy = File.createTempFile("remote", ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A READY entry with a path and its flag set is enough for the next play to come from the
        // file instead of the network.
        cache.putItem(url, 1000, CacheState.READY);
        cache.setItemPath(url, copy.getPath());
        cache.setItemFlag(url, true);
        send(service.getStopAction(), -1);
        send(service.getPlayAction(), 2);
        assertEquals(PlaybackState.Playing, service.getState());
        assertFalse(service.isStreaming());
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        // Opening this URL now throws, so PLAY must end Stopped and send an ERROR broadcast whose
        // message names the track's title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItemUrl(2)), new IOException());
        send(service.getPlayAction(), 2);
        assertEquals(PlaybackState.Stopped, service.getState());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(P + ".broadcast.ERROR", last.getAction());
        assertEquals("Unable to play Remote tone", last.getStringExtra(P + ".extra.ERROR_MESSAGE"));
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // -1 clamps to 0:00, 59999 ms rounds down to 0:59, and 4500000 ms shows as 75:00, with
        // minutes never carried into hours.
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }
}
