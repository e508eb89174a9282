/*
 * Checks Playlist navigation and AudioItem parceling under Robolectric. The cases are repeat modes
 * at both ends of a three-item list, and shuffle and how it affects later comparisons with a fresh
 * list. They also cover a playlist entry that PlaylistExpander expands from a list fetched from
 * StandInServer, and an AudioItem written to a Parcel and read back. Each test builds its own
 * Playlist from album(), so tests share no list state; only the server, started once per process,
 * outlives a test.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Three items, one per StreamType, so index 2 is the last; the repeat test relies on this
     * length, e.g. 2 being the end that wraps to 0 under ALL_TRACKS.
     */
    private static Playlist album() {
        return new Playlist("id", "name", "folder", Arrays.asList(
                new AudioItem("a.mp3", "A", "", StreamType.ASSET),
                new AudioItem("http://localhost/b.mp3", "B", "", StreamType.REMOTE),
                new AudioItem("http://localhost/live", "C", "", StreamType.LIVE)));
    }

    @Test
    public void repeatModesDecideWhatFollowsTheEnds() {
        Playlist playlist = album();
        playlist.setCurrentIndex(2);
        // Under the starting repeat mode, finishing the last track ends the list, leaving index -1
        // with no current track.
        playlist.advance(AdvanceReason.COMPLETED);
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: a manual advance goes from 2 to 0, and previous goes from 0
        // back to 2.
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps a completed track current instead of moving on.
        playlist.advance(AdvanceReason.COMPLETED);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(0);
        // With repeat OFF, previous at index 0 stays at 0 rather than wrapping or giving -1.
        playlist.previous();
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = album();
        playlist.setCurrentIndex(1);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        // The loop expects shuffle to visit all three indices in three advances and then end at
        // -1. The asserts after it expect matches to still hold against a fresh album, and
        // hasSameOrder to hold once SEQUENTIAL is set again, while isIdentical stays false.
        playlist.shuffle();
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // If the index reached -1 before three visits, this line would throw
            // ArrayIndexOutOfBoundsException instead of failing the assert.
            seen[playlist.getCurrentIndex()] = true;
            playlist.advance(AdvanceReason.MANUAL);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(-1, playlist.getCurrentIndex());
        assertTrue(playlist.matches(album()));
        playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
        assertTrue(playlist.hasSameOrder(album()));
        assertFalse(playlist.isIdentical(album()));
    }

    @Test
    public void aListEntryExpandsIntoItsTracksOrFailsTheBuild() throws Exception {
        StandInServer.start();
        String server = "http://localhost:8737/Audio87399/";
        // addTracks takes parallel arrays per track: file, title, description and type. Type
        // "playlist" makes one entry a list whose tracks take its place. StandInServer answers
        // more.m3u with one entry, bonus.mp3 titled "Bonus tone", which is resolved against the
        // list's folder URL, so the build has two items.
        Playlist playlist = new PlaylistExpander("id", "name").addTracks(new String[] { "a.mp3", server + "more.m3u" },
                new String[] { "A", "M" }, new String[] { "", "d" }, new String[] { "asset", "playlist" }).build();
        assertEquals(2, playlist.size());
        assertEquals(server + "bonus.mp3", playlist.getItemUrl(1));
        assertEquals("Bonus tone", playlist.getItem(1).getTitle());
        assertTrue(playlist.getItem(1).isDownloadable());
        assertEquals(null, new PlaylistExpander("id", "name").addTracks(new String[] { server + "none.m3u" },
                new String[] { "N" }, new String[] { "" }, new String[] { "playlist" }).build());
    }

    @Test
    public void itemSurvivesAParcel() {
        // Nine arguments: the four of the short form plus artist, year and three nulls, so the
        // round trip must also cope with absent fields.
        AudioItem item = new AudioItem("http://localhost/b.mp3", "B", "d", StreamType.REMOTE,
                "artist", null, "1999", null, null);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewind before reading; otherwise readParcelable would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(AudioItem.isSameItem(copy, item));
        assertEquals("artist", copy.getArtist());
        assertEquals("1999", copy.getYear());
        assertTrue(copy.isDownloadable());
    }
}
