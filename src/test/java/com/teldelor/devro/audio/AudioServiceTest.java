package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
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

    @Before
    public void bindWithTwoTracks() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(cache, AudioCacheService.class), cache.onBind(new Intent()));
        Intent start = new Intent(P + ".audio.action.START").putExtra(P + ".extra.PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        playlist = new Playlist("id", "Album", "folder", Arrays.asList(
                new AudioItem("http://localhost/a.mp3", "A", "", StreamType.REMOTE),
                new AudioItem("http://localhost/b.mp3", "B", "", StreamType.REMOTE)));
        for (AudioItem item : playlist.getTracks()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        service.setPlaylist(playlist);
        service.refresh();
    }

    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(P + ".extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state the receivers read from the last STATE_CHANGED broadcast. */
    private PlaybackState broadcastState() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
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
        assertEquals("A", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        send(service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, broadcastState());
        send(service.getNextAction(), -1);
        assertEquals(PlaybackState.Playing, broadcastState());
        assertEquals("B", service.getCurrentItem().getTitle());
        send(service.getPreviousAction(), -1);
        send(service.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getStopAction(), -1);
        assertEquals(PlaybackState.Stopped, broadcastState());
        assertFalse(service.hasCurrentTrack());
    }

    @Test
    public void repeatModeDecidesWhatPlaysWhenTheLastTrackEnds() {
        String[] expected = {null, "B", "A"};
        for (RepeatMode mode : RepeatMode.values()) {
            service.setRepeatMode(mode);
            send(service.getPlayAction(), 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            AudioItem playing = service.getCurrentItem();
            assertEquals(expected[mode.ordinal()], (playing != null) ? playing.getTitle() : null);
            send(service.getStopAction(), -1);
        }
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/a.mp3"), new IOException());
        send(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Stopped, service.getState());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(P + ".broadcast.ERROR", last.getAction());
        assertEquals("Unable to play A", last.getStringExtra(P + ".extra.ERROR_MESSAGE"));
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }
}
