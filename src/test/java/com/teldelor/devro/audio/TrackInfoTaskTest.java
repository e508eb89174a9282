/*
 * Tests the background tasks that read track and stream information and hand it to a listener.
 * Each task runs with execute(...).get(), which waits for the background step. The main looper is
 * then idled so the posted result reaches the listener, which stores it in delivered. Track tags
 * come from ShadowMediaMetadataRetriever entries keyed by data source. Stream status comes from
 * StandInServer's status page, reached through the album's live stream URL. The last test covers
 * an unreachable server and cancellation.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * A one-slot holder, because the listener lambdas can capture only effectively final locals.
     */
    private final Object[] delivered = new Object[1];

    private String liveStreamUrl() throws Exception {
        StandInServer.start();
        // Index 3 of the Audio87375 track files is expected to be the live stream served by
        // StandInServer, which is started first.
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio87375_track_files)[3];
    }

    private StreamInfo fetch(String streamUrl) throws Exception {
        ImageTask task = new ImageTask(info -> delivered[0] = info);
        task.execute(streamUrl).get();
        // get() returns once the background step is done, but the listener runs from a main-thread
        // post, so the looper must be idled before delivered is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (StreamInfo) delivered[0];
    }

    @Test
    public void trackTagsReachTheListener() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        // A zero-length descriptor over an empty temp file; its bytes are never read. The fd with
        // offset 0 and length 0 is the key that ties the shadow metadata to the task's input, so
        // it must match what the task passes to setDataSource.
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 0);
        // No artist tag: the album artist stands in.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Folk");

        AssetDownloadTask task = new AssetDownloadTask(info -> delivered[0] = info);
        task.execute(afd).get();
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = (TrackInfo) delivered[0];
        assertEquals("The Band", info.getArtist());
        assertEquals("First Album", info.getAlbum());
        assertEquals("1999", info.getYear());
        assertEquals("Folk", info.getGenre());

        // A remote track's tags are read from its URL.
        String url = "http://localhost/remote.mp3";
        // Keyed by the URL, so this entry is found only if the task sets its source from that same
        // URL.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Artist");
        new NetworkTask(remote -> delivered[0] = remote).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remote Artist", ((TrackInfo) delivered[0]).getArtist());
    }

    @Test
    public void streamStatusIsParsedFromTheStandInsPage() throws Exception {
        StreamInfo info = fetch(liveStreamUrl());

        // Status 1, max listeners 32 and bitrate 8 are the fixed fields of StandInServer's page.
        // Current listener counts are not asserted, because they change as the live path is
        // fetched.
        assertEquals(1, info.getStatus());
        assertEquals(32, info.getMaxListeners());
        assertEquals(8, info.getBitrate());
        assertEquals(StandInServer.SONG_TITLE, info.getSongTitle());
    }

    @Test
    public void errorPaths() throws Exception {
        // A server nobody listens on gives the shared empty instance.
        int port;
        // Port 0 gets a free port; closing the socket leaves it unbound, so the later connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // assertSame: a failure must give the single shared empty instance, not a new empty
        // StreamInfo.
        assertSame(StreamInfo.empty(), fetch("http://localhost:" + port + "/live"));

        // A task cancelled before its result reaches the main thread delivers nothing.
        delivered[0] = null;
        ImageTask task = new ImageTask(info -> delivered[0] = info);
        task.execute(liveStreamUrl()).get();
        // The background step has already finished, but its result post is still queued; the
        // cancel must stop delivery when the looper runs.
        task.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(delivered[0]);
    }
}
