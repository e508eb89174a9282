/*
 * Collects an album's settings through chained setters, then build() turns either the four arrays
 * or a given track list into a new Playlist. With arrays, expand() walks the entries in order,
 * turning each into one track, or, for a list entry, reading the remote list over HTTP into
 * several tracks. The descriptive attributes wait in a placeholder Playlist and are copied over at
 * the end. phase and cancelled are volatile because build() runs on one thread while another polls
 * its phase or cancels it. Any failure makes build() return null.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from an album's four arrays (files, titles, descriptions, track types). The
 * track types are "asset" (a file in the playlist's asset folder), "remote" (an http file),
 * "live" (an http live stream) and Playlist.EXPANDABLE (an http .m3u list whose entries become
 * tracks: an #EXTINF length of -1 marks a live stream). Screens build lists without such entries
 * directly; the playlist managers run the expansion, which reads the network, on their worker
 * thread and may cancel it from the main thread.
 */
public class PlaylistExpander {

    /**
     * Phases of build(): PENDING until it starts, RUNNING during it, and DONE once it has
     * returned, whether with a playlist or null.
     */
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;

    private String id;
    private String name;
    private String folder;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    /**
     * Used only as a holder for the descriptive fields until build() copies them onto the real
     * playlist.
     */
    private final Playlist attributes = new Playlist(null, null, null, new ArrayList<AudioItem>());
    private volatile int phase = PENDING;
    private volatile boolean cancelled;

    /**
     * A screen's builder: the id and folder come from setPath, the name from setOwner, the
     * tracks from addTracks with the screen's arrays.
     */
    public PlaylistExpander(Context context) {
    }

    /**
     * A manager's expansion of the playlist with this id; the folder defaults to the id.
     */
    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
        this.folder = id;
    }

    public PlaylistExpander setPath(String path) {
        id = path;
        folder = path;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        name = owner;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        // Once files is set, build() expands these arrays and ignores any list given to
        // withTracks.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * The tracks the playlist holds when no arrays are added.
     */
    public PlaylistExpander withTracks(List<AudioItem> tracks) {
        if (tracks != null) {
            // The list is copied; null keeps the current list, which is empty by default.
            this.tracks = new ArrayList<AudioItem>(tracks);
        }
        return this;
    }

    public PlaylistExpander withFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        attributes.description = description;
        return this;
    }

    public PlaylistExpander withArtwork(String artwork) {
        attributes.artwork = artwork;
        return this;
    }

    public PlaylistExpander withLink(String link) {
        attributes.link = link;
        return this;
    }

    public PlaylistExpander withCategory(String category) {
        attributes.category = category;
        return this;
    }

    public PlaylistExpander withTimestamp(long timestamp) {
        attributes.timestamp = timestamp;
        return this;
    }

    public PlaylistExpander withVersion(int version) {
        attributes.version = version;
        return this;
    }

    public PlaylistExpander withCategories(List<String> categories) {
        attributes.categories = categories;
        return this;
    }

    public PlaylistExpander withTags(List<String> tags) {
        attributes.tags = tags;
        return this;
    }

    public PlaylistExpander withSettings(Bundle settings) {
        attributes.settings = settings;
        return this;
    }

    public PlaylistExpander withExtras(Bundle extras) {
        attributes.extras = extras;
        return this;
    }

    /**
     * The playlist, or null when an entry could not be expanded or the build was cancelled.
     */
    public Playlist build() {
        phase = RUNNING;
        try {
            // files decides the source: when the arrays are null, tracks is used, which is empty
            // unless withTracks supplied one.
            List<AudioItem> items = (files != null) ? expand() : tracks;
            // A cancel during expansion discards the partial list rather than building a short
            // playlist.
            if (cancelled) {
                return null;
            }
            Playlist playlist = new Playlist(id, name, folder, items);
            playlist.description = attributes.description;
            playlist.artwork = attributes.artwork;
            playlist.link = attributes.link;
            playlist.category = attributes.category;
            // A timestamp of 0 means unset, so the build time is used instead.
            playlist.timestamp = (attributes.timestamp != 0) ? attributes.timestamp : System.currentTimeMillis();
            playlist.version = attributes.version;
            playlist.categories = attributes.categories;
            playlist.tags = attributes.tags;
            playlist.settings = attributes.settings;
            playlist.extras = attributes.extras;
            playlist.setRepeatMode(repeatMode);
            // The index is set before the play order so that shuffle() can move it to the front.
            // An index outside the built list is ignored, and the playlist starts with no
            // selection.
            playlist.setCurrentIndex(currentIndex);
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // DONE is set on every exit, so isRunning() turns false even after a failure.
            phase = DONE;
        }
    }

    private List<AudioItem> expand() throws IOException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; (i < files.length) && !cancelled; i++) {
            // trackTypes must be at least as long as files. titles and descriptions may be
            // shorter, and the missing ones become null.
            String type = trackTypes[i];
            String title = (i < titles.length) ? titles[i] : null;
            String description = (i < descriptions.length) ? descriptions[i] : null;
            if (Playlist.EXPANDABLE.equals(type)) {
                // A list entry's description goes to every track read from it; its own title is
                // not used.
                readList(files[i], description, items);
            } else if ("asset".equals(type)) {
                items.add(new AudioItem(files[i], title, description, StreamType.ASSET));
            } else if ("live".equals(type)) {
                items.add(new AudioItem(files[i], title, description, StreamType.LIVE));
            } else if ("remote".equals(type)) {
                items.add(new AudioItem(files[i], title, description, StreamType.REMOTE));
            } else {
                // Matching is exact, so a type such as "Asset" or an empty type fails the whole
                // build.
                throw new IOException("Unknown track type " + type + " of " + files[i]);
            }
        }
        return items;
    }

    private void readList(String url, String description, List<AudioItem> items) throws IOException {
        URL listUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) listUrl.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails the whole build.
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String title = null;
            boolean live = false;
            String line;
            // cancelled is checked before each line, so a cancel stops the reading midway and
            // build() then discards the result.
            while (!cancelled && ((line = reader.readLine()) != null)) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // The text between the 8-character "#EXTINF:" prefix and the comma is the
                    // length. "#EXTINF:-1,Radio" gives live true and title "Radio", and
                    // "#EXTINF:215,Song" gives live false and title "Song". Without a comma, the
                    // rest of the line is the length and the title is null.
                    live = line.substring(8, (comma < 0) ? line.length() : comma).trim().startsWith("-");
                    title = (comma < 0) ? null : line.substring(comma + 1).trim();
                } else if ((line.length() > 0) && !line.startsWith("#")) {
                    // A relative entry is resolved against the list's own URL, so a bare file name
                    // points into the list's folder.
                    items.add(new AudioItem(new URL(listUrl, line).toString(), title, description,
                            live ? StreamType.LIVE : StreamType.REMOTE));
                    // The title and the live flag apply to the next track only, so an entry
                    // without #EXTINF gets no title and counts as remote.
                    title = null;
                    live = false;
                }
            }
        } finally {
            // The connection is released on every exit, including the HTTP status failure.
            connection.disconnect();
        }
    }

    /**
     * Called from the main thread; a running build stops at its next entry or line.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPending() {
        // This turns false from the moment build() starts, and isRunning() turns false again at
        // DONE, so neither being true means the build has finished.
        return phase == PENDING;
    }

    public boolean isRunning() {
        return phase == RUNNING;
    }
}
