/*
 * Stores a Playlist as one JSON object, with its tracks under "items" and the write time under
 * "saved". A file is either built from a Playlist and written with write(), or created empty,
 * filled with read() and turned back into a Playlist with getPlaylist(). phase reports the last
 * read or write as PENDING, RUNNING, DONE or FAILED, and a cancelled call still ends DONE. Fields
 * that are null are left out of the JSON and come back as null.
 */
package com.teldelor.devro.audio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as a JSON file in the app's private storage, with the time it was written. Reading
 * and writing run on a manager's worker thread; the main thread may set state to
 * CancelState.CANCELLED, which stops a read before its playlist is kept and a write before the
 * file is replaced.
 */
public class PlaylistFile {

    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;
    private static final int FAILED = 3;

    /**
     * When the file was written, in ms since the epoch.
     */
    public volatile long timestamp;
    public volatile CancelState state;
    private volatile int phase = PENDING;
    /**
     * Null until the Playlist constructor or a successful read sets it; both getPlaylist() and
     * write() need it.
     */
    private JSONObject json;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        try {
            json = toJson(playlist);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Throws FileNotFoundException when there is no such file.
     */
    public void read(Context context, String name) throws IOException {
        phase = RUNNING;
        try {
            InputStream in = context.openFileInput(name);
            StringBuilder text = new StringBuilder();
            try {
                byte[] buffer = new byte[4096];
                int count;
                // Reads in 4096-byte chunks, checking cancelled before each one, so a cancel stops
                // the read midway.
                while (!isCancelled() && ((count = in.read(buffer)) != -1)) {
                    text.append(new String(buffer, 0, count, "UTF-8"));
                }
            } finally {
                in.close();
            }
            // A cancelled read keeps any earlier json and timestamp, yet still ends DONE.
            if (!isCancelled()) {
                json = new JSONObject(text.toString());
                // "saved" is required: a file without it fails with an IOException naming the
                // file.
                timestamp = json.getLong("saved");
            }
            phase = DONE;
        } catch (JSONException e) {
            phase = FAILED;
            // Parse errors are rethrown as IOException with the file name, so callers catch only
            // IOException.
            throw new IOException(name + ": " + e.getMessage(), e);
        } catch (IOException e) {
            phase = FAILED;
            throw e;
        }
    }

    public Playlist getPlaylist(Context context) throws IOException {
        if (json == null) {
            throw new IOException("No playlist read");
        }
        try {
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // url, title and the tag fields are optional and become null when absent. source
                // is required and must name a StreamType value.
                items.add(new AudioItem(item.optString("url", null), item.optString("title", null),
                        item.optString("description", null), StreamType.valueOf(item.getString("source")),
                        item.optString("artist", null), item.optString("album", null),
                        item.optString("year", null), item.optString("genre", null),
                        item.optString("artwork", null)));
            }
            Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null),
                    json.optString("folder", null), items);
            playlist.description = json.optString("description", null);
            playlist.artwork = json.optString("artwork", null);
            playlist.link = json.optString("link", null);
            playlist.category = json.optString("category", null);
            playlist.timestamp = json.optLong("timestamp");
            playlist.version = json.optInt("version");
            playlist.categories = strings(json.optJSONArray("categories"));
            playlist.tags = strings(json.optJSONArray("tags"));
            // Unlike the descriptive fields, the modes, the playback state and the current index
            // are required. A missing key or an unknown enum name becomes an IOException.
            playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            playlist.setPlaybackState(PlaybackState.valueOf(json.getString("playbackState")));
            // The index is set after the tracks exist, so it is checked against them; an
            // out-of-range index is ignored and leaves no selection.
            playlist.setCurrentIndex(json.getInt("currentIndex"));
            // The play order itself is not stored, so a shuffled playlist gets a fresh random
            // order on every load, with the current track first.
            if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void write(Context context, String name) throws IOException {
        phase = RUNNING;
        try {
            // The time is taken before the cancel check, so a cancelled write still changes
            // timestamp and the stored "saved" value.
            timestamp = System.currentTimeMillis();
            json.put("saved", timestamp);
            byte[] bytes = json.toString().getBytes("UTF-8");
            // The check comes after encoding and before the file is opened. openFileOutput with
            // MODE_PRIVATE truncates the file, so a cancel here leaves the old file whole.
            if (!isCancelled()) {
                OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            phase = DONE;
        } catch (JSONException e) {
            phase = FAILED;
            throw new IOException(e.getMessage(), e);
        } catch (IOException e) {
            phase = FAILED;
            throw e;
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    /**
     * FAILED stays until the next read or write starts.
     */
    public boolean isFailed() {
        return phase == FAILED;
    }

    public boolean isPending() {
        return phase == PENDING;
    }

    public boolean isRunning() {
        return phase == RUNNING;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            items.put(new JSONObject().put("url", item.getUrl()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("source", item.getSource().name())
                    .put("artist", item.getArtist()).put("album", item.getAlbum())
                    .put("year", item.getYear()).put("genre", item.getGenre())
                    .put("artwork", item.getArtwork()));
        }
        // settings and extras are not written, so a loaded playlist has them null. A null value
        // passed to put() drops its key.
        return new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                .put("folder", playlist.getFolder()).put("description", playlist.getDescription())
                .put("artwork", playlist.getArtwork()).put("link", playlist.getLink())
                .put("category", playlist.getCategory()).put("timestamp", playlist.getTimestamp())
                .put("version", playlist.getVersion())
                .put("categories", (playlist.getCategories() != null) ? new JSONArray(playlist.getCategories()) : null)
                .put("tags", (playlist.getTags() != null) ? new JSONArray(playlist.getTags()) : null)
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("playOrder", playlist.getPlayOrder().name())
                .put("playbackState", playlist.getPlaybackState().name())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("items", items);
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        // A missing array stays null rather than becoming an empty list, which keeps the two cases
        // apart.
        if (array == null) {
            return null;
        }
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
