package com.teldelor.devro.audio;

import static com.teldelor.devro.audio.Audio87375_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Audio87375_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setPath("Audio87375/playlist_515367_532887_87375").setOwner("Audio87375").build());
    }

    private Intent run(Intent intent) {
        Shadows.shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(Audio87375_PlaylistManager.class, intent).create().handleIntent();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent expand(String filename) {
        return new Intent(ACTION_EXPAND).putExtra(EXTRA_FILES_RES_ID, R.array.Audio87375_track_files)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.Audio87375_track_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio87375_track_descriptions)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio87375_track_types)
                .putExtra(EXTRA_FILENAME, filename).putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
    }

    @Test
    public void expandsSavesAndLoadsTheAlbum() throws Exception {
        assertTrue(Playlist.isExpandable(app, R.array.Audio87375_track_types, R.array.Audio87375_track_files));
        assertEquals(BROADCAST_PLAYLIST_SAVED, run(expand("a.json")).getAction());
        assertEquals(PlaylistStatus.SAVED, readStatus(app));
        Playlist expanded = getCurrentPlaylist();
        assertEquals(5, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        assertTrue(expanded.getItem(3).getSource().isLive());
        assertEquals("http://localhost:8737/Audio87375/bonus.mp3", expanded.getItemUrl(4));
        assertTrue(expanded.getItem(4).isDownloadable());

        setCurrentPlaylist(null);
        Intent load = new Intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, "a.json");
        assertEquals(BROADCAST_PLAYLIST_LOADED, run(load.putExtra(EXTRA_MAX_AGE, 60000L)).getAction());
        assertEquals(PlaylistStatus.FRESH, readStatus(app));
        assertTrue(getCurrentPlaylist().matches(expanded));
        assertEquals("Audio87375/playlist_515367_532887_87375", getCurrentPlaylist().getFolder());

        Thread.sleep(20);
        assertEquals(BROADCAST_PLAYLIST_NOT_LOADED, run(load.putExtra(EXTRA_MAX_AGE, 10L)).getAction());
        assertEquals(PlaylistStatus.STALE, readStatus(app));
        run(new Intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, "none.json"));
        assertEquals(PlaylistStatus.NOT_FOUND, readStatus(app));
    }

    @Test
    public void cancelKeepsThePlaylist() {
        Playlist base = getCurrentPlaylist();
        Shadows.shadowOf(app).clearBroadcastIntents();
        Audio87375_PlaylistManager manager = Robolectric.buildIntentService(Audio87375_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(ACTION_CANCEL), 0, 1);
        manager.onHandleIntent(expand(""));
        Intent cancelled = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), cancelled.getStringExtra(EXTRA_STATUS));
        assertTrue(getCurrentPlaylist() == base);
    }
}
