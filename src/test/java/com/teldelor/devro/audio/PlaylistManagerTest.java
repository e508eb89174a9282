/*
 * Tests the playlist managers, which expand a playlist from resource arrays, save it to a named
 * file and load it back, reporting each outcome by broadcast and a stored status. Setup installs a
 * built Audio87375 playlist as that manager's static current playlist. run handles one intent
 * synchronously and returns the last broadcast it caused. The other managers each have their own
 * class with the same static and handler methods, so expandOnEveryManager reaches them by
 * reflection.
 */
package com.teldelor.devro.audio;

import static com.teldelor.devro.audio.Audio87375_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.lang.reflect.Method;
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
        // Clearing first makes the returned broadcast one caused by this intent; get throws if
        // none was sent.
        Shadows.shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(Audio87375_PlaylistManager.class, intent).create().handleIntent();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * A filename plus SAVE_AFTER_EXPANDING true makes the EXPAND also save the result.
     */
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
        // Five tracks: item 0 is bundled, item 3 has a live source, and item 4 is a downloadable
        // remote URL.
        assertEquals(5, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        assertTrue(expanded.getItem(3).getSource().isLive());
        assertEquals("http://localhost:8737/Audio87375/bonus.mp3", expanded.getItemUrl(4));
        assertTrue(expanded.getItem(4).isDownloadable());

        // Clearing the playlist means the later checks prove the load put it back.
        setCurrentPlaylist(null);
        Intent load = new Intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, "a.json");
        // The file was just written, so it is younger than 60000 ms and loads as FRESH.
        assertEquals(BROADCAST_PLAYLIST_LOADED, run(load.putExtra(EXTRA_MAX_AGE, 60000L)).getAction());
        assertEquals(PlaylistStatus.FRESH, readStatus(app));
        assertTrue(getCurrentPlaylist().matches(expanded));
        assertEquals("Audio87375/playlist_515367_532887_87375", getCurrentPlaylist().getFolder());

        Thread.sleep(20);
        // putExtra replaces MAX_AGE on the same intent; after the 20 ms sleep the file is older
        // than 10 ms, so it is STALE and not loaded.
        assertEquals(BROADCAST_PLAYLIST_NOT_LOADED, run(load.putExtra(EXTRA_MAX_AGE, 10L)).getAction());
        assertEquals(PlaylistStatus.STALE, readStatus(app));
        run(new Intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, "none.json"));
        assertEquals(PlaylistStatus.NOT_FOUND, readStatus(app));
    }

    /** Every manager, with the prefix of its actions, extras and preferences. */
    private static final String[][] MANAGERS = {{"87375", "com.teldelor.devro.ahlam01"},
            {"87377", "com.teldelor.devro.ahlam01"}, {"87378", "com.teldelor.devro.ahlam01"},
            {"87382", "com.teldelor.devro.ahlam01"}, {"87383", "com.example.studio.player"},
            {"87385", "com.example.studio.player"}, {"87386", "com.teldelor.devro.ahlam01"},
            {"87388", "com.teldelor.devro.ahlam01"}, {"87394", "com.teldelor.devro.ahlam01"},
            {"87396", "com.teldelor.devro.ahlam01"}, {"87397", "com.teldelor.devro.ahlam01"},
            {"87398", "com.teldelor.devro.ahlam01"}, {"87399", "com.teldelor.devro.ahlam01"}};

    /**
     * Runs an EXPAND of the Audio87375 arrays (the track types id only if withTypes) on each
     * manager, after a CANCEL if cancelFirst, and checks the one broadcast it sends and the stored
     * status; each manager's playlist is put back as it was (only Audio87375's was set).
     */
    private void expandOnEveryManager(boolean cancelFirst, boolean withTypes, PlaylistStatus wanted) throws Exception {
        Playlist base = getCurrentPlaylist();
        for (String[] row : MANAGERS) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(
                    "com.teldelor.devro.audio.Audio" + row[0] + "_PlaylistManager");
            // For row 87375, name is "com.teldelor.devro.ahlam01.Audio87375.PlaylistManager" and
            // extra is "com.teldelor.devro.ahlam01.PlaylistManager.extra.", so extras carry no
            // album number.
            String name = row[1] + ".Audio" + row[0] + ".PlaylistManager", extra = row[1] + ".PlaylistManager.extra.";
            Method set = type.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
            // Every manager starts from the same current playlist.
            set.invoke(null, base);
            // onHandleIntent is called directly so the EXPAND runs on the test thread, right after
            // any CANCEL.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            Shadows.shadowOf(app).clearBroadcastIntents();
            IntentService manager = Robolectric.buildIntentService(type).create().get();
            if (cancelFirst) {
                // The CANCEL only goes through onStartCommand, so the directly handled EXPAND
                // after it must find the cancel already recorded.
                manager.onStartCommand(new Intent(name + ".action.CANCEL"), 0, 1);
            }
            Intent expand = new Intent(name + ".action.EXPAND").putExtra(extra + "FILES_RES_ID", R.array.Audio87375_track_files)
                    .putExtra(extra + "TITLES_RES_ID", R.array.Audio87375_track_titles)
                    .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio87375_track_descriptions);
            handle.invoke(manager, withTypes ? expand.putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio87375_track_types) : expand);
            List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
            // Exactly one broadcast per manager, and it is its ERROR broadcast.
            assertEquals(row[0], 1, sent.size());
            assertEquals(row[0], name + ".broadcast.ERROR", sent.get(0).getAction());
            assertEquals(row[0], wanted.name(), sent.get(0).getStringExtra(extra + "STATUS"));
            // The status is also stored under "STATUS" in preferences named after the manager.
            assertEquals(row[0], wanted.name(), app.getSharedPreferences(name, 0).getString("STATUS", null));
            set.invoke(null, type == Audio87375_PlaylistManager.class ? base : null);
        }
        // The identity check proves the Audio87375 playlist object survived every manager.
        assertTrue(getCurrentPlaylist() == base);
    }

    @Test
    public void cancelKeepsThePlaylist() throws Exception {
        Playlist base = getCurrentPlaylist();
        Shadows.shadowOf(app).clearBroadcastIntents();
        Audio87375_PlaylistManager manager = Robolectric.buildIntentService(Audio87375_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(ACTION_CANCEL), 0, 1);
        // With a CANCEL delivered first, this EXPAND is reported as CANCELLED_EXPANDING and leaves
        // the same playlist object in place.
        manager.onHandleIntent(expand(""));
        Intent cancelled = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), cancelled.getStringExtra(EXTRA_STATUS));
        assertTrue(getCurrentPlaylist() == base);
        // An EXPAND after a CANCEL is reported once, as cancelled, by every manager.
        expandOnEveryManager(true, true, PlaylistStatus.CANCELLED_EXPANDING);
    }

    @Test
    public void expandWithoutAResourceIdIsAnError() throws Exception {
        // Without TRACK_TYPES_RES_ID, every manager answers the EXPAND with ERROR_EXPANDING.
        expandOnEveryManager(false, false, PlaylistStatus.ERROR_EXPANDING);
    }
}
