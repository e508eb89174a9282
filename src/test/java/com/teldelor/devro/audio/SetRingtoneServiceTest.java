/*
 * Runs SetRingtoneService's intent handling under Robolectric. It checks the outcome in two ways:
 * the last broadcast action, and RingtoneManager's default for the requested type. A bundled asset
 * must end up as the default ringtone, a remote file fetched from StandInServer as the
 * notification sound. A missing asset must yield ERROR and leave the alarm default unset.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extra keys and broadcast actions are this prefix plus a suffix; if it differs from what the
     * service uses, every test here fails.
     */
    private static final String P = "com.teldelor.devro.ahlam01.SetRingtoneService.";

    // Starts the service with the extras a screen's context menu sends; returns the last broadcast.
    private String setAs(AudioItem item, String folder, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", folder);
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // onHandleIntent is called directly on the created service, so the work runs synchronously
        // on the test thread and its broadcasts are recorded before the next line reads them.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast counts; if the service sent none, get(-1) throws and the test
        // fails there.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void assetTrackBecomesTheDefaultRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The album's first track, a bundled asset in the folder its playlist names.
        String folder = "Audio87375/playlist_515367_532887_87375";
        // Guards the fixture: if the first Audio87375 track stops being an asset, the test fails
        // here rather than inside the service.
        assertEquals("asset", app.getResources().getStringArray(R.array.Audio87375_track_types)[0]);
        AudioItem item = new AudioItem(app.getResources().getStringArray(R.array.Audio87375_track_files)[0],
                app.getResources().getStringArray(R.array.Audio87375_track_titles)[0], null, StreamType.ASSET);
        assertEquals(P + "RINGTONE_SET", setAs(item, folder, RingtoneManager.TYPE_RINGTONE));

        // The default ringtone is the media store entry of a copy in external storage's Ringtones.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor row = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES), file.getParentFile());
        // Equal lengths with the asset at folder/url show the whole asset was copied; openFd
        // throws for assets stored compressed.
        assertEquals(app.getAssets().openFd(folder + "/" + item.getUrl()).getLength(), file.length());
    }

    @Test
    public void remoteTrackIsReadFromItsServer() throws Exception {
        StandInServer.start();
        AudioItem remote = new AudioItem("http://localhost:8737/Audio87375/remote.mp3", "Remote tone", null, StreamType.REMOTE);
        // For the remote case only a non-null notification default is checked, not the copied
        // file's contents.
        assertEquals(P + "RINGTONE_SET", setAs(remote, "Audio87375/playlist_515367_532887_87375", RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION) != null);
    }

    @Test
    public void missingAssetBroadcastsError() {
        AudioItem missing = new AudioItem("none.mp3", "None", null, StreamType.ASSET);
        assertEquals(P + "ERROR", setAs(missing, "Audio87375/playlist_515367_532887_87375", RingtoneManager.TYPE_ALARM));
        // After the failure the alarm default is still null, so a failed copy sets no default.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_ALARM));
    }
}
