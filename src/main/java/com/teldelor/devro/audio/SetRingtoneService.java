/*
 * An IntentService that handles one request at a time on its worker thread. It opens the track
 * from the assets or from its URL, writes it with saveSound, and sets it as the default for the
 * requested type only when a media store Uri comes back. A missing item, an IOException or a null
 * Uri all end in the ERROR broadcast. The type extra is one of RingtoneManager's TYPE_ constants
 * and defaults to TYPE_RINGTONE.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist's track (bundled, or read from its server) as the default ringtone, notification sound or alarm sound: the
 * track is copied to the matching public folder of external storage through the media store and
 * handed to RingtoneManager. The screens check storage, live streams and telephony
 * before starting it. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    // Extras
    private static final String EXTRA_AUDIO_ITEM = "com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_ITEM";
    /**
     * May be absent or empty for a track that sits at the root of the assets.
     */
    private static final String EXTRA_AUDIO_FOLDER = "com.teldelor.devro.ahlam01.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_TYPE";
    // Broadcasts
    private static final String BROADCAST_RINGTONE_SET = "com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET";
    /**
     * Both results carry only their action and CATEGORY_DEFAULT, so receivers learn success or
     * failure and nothing else.
     */
    private static final String BROADCAST_ERROR = "com.teldelor.devro.ahlam01.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        // The name labels the IntentService's worker thread.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as the failure action and changes only after the default has been set, so every
        // other path reports ERROR.
        String action = BROADCAST_ERROR;

        if (item != null) {
            // Asset paths are relative to the playlist folder: folder "a" and "b.mp3" open "a/b.mp3".
            String assetPath = item.getUrl();
            // An empty folder is treated like no folder, so the path stays the bare file name.
            if (folder != null && !"".equals(folder)) {
                assetPath = folder + "/" + assetPath;
            }
            try {
                // A track that is not bundled is read from its server.
                InputStream in = item.isAsset() ? getAssets().open(assetPath) : new URL(item.getUrl()).openStream();
                // The finally block closes the source on every path, including when saveSound
                // throws.
                try {
                    // The file name, and through it the MIME type, is the last segment of
                    // assetPath. Folder "a" with "b.mp3" gives "b.mp3", and for a remote track it
                    // is the part of the URL after its last slash.
                    Uri uri = saveSound(in, new File(assetPath).getName(), item.getTitle(), type);
                    // A null Uri means the media store created no entry; the current default is
                    // left as it was and ERROR is sent.
                    if (uri != null) {
                        // Writing the default needs the app to be allowed to modify system
                        // settings.
                        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                        action = BROADCAST_RINGTONE_SET;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // The error is only printed, and the broadcast below still reports the failure.
                e.printStackTrace();
            }
        }

        Intent result = new Intent(action);
        // Every category on an intent must appear in a receiver's filter, so receivers need
        // CATEGORY_DEFAULT in their filter to get this broadcast.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Writes the sound into the public folder of its type (Ringtones, Notifications or Alarms) and
     * returns its media store entry, marked as a sound of that type only. From Android 10 on the
     * media store places the file itself; before that the file is written and its path registered.
     */
    private Uri saveSound(InputStream in, String name, String title, int type) throws IOException {
        String directory;
        // Only alarm and notification pick their own folders; every other value, TYPE_RINGTONE
        // included, goes to Ringtones.
        if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The MIME type comes from the name's extension, so "b.mp3" gives audio/mpeg. A missing or
        // unknown extension stores null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        // Only the flag of the requested type is true, and IS_MUSIC is false. An unknown type
        // value leaves all three flags false, although its file still goes to Ringtones.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        // On API 29 and later the media store creates the file under RELATIVE_PATH, and the bytes
        // are written through the new Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // The trailing slash marks a folder, as in "Ringtones/".
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // copy closes the output stream. If the insert fails, the input is left unread and
                // null is returned.
                copy(in, resolver.openOutputStream(uri));
            }
            return uri;
        }
        // Before API 29 the file is written directly to the public folder, and its path is then
        // registered.
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // The result of mkdirs is ignored; a folder that could not be made surfaces as an
        // IOException from FileOutputStream.
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(dir, name);
        copy(in, new FileOutputStream(file));
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // getContentUriForPath chooses the external or internal audio table from the file's path.
        return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /**
     * Copies in 8192-byte chunks until the end of the stream. It closes out but never in, so
     * callers keep ownership of the input.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Runs even when a read or write fails, so the output is always closed.
            out.close();
        }
    }
}
