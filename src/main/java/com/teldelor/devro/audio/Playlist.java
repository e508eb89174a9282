/*
 * Keeps an album's tracks together with a separate play order of indices into them, so shuffling
 * never moves the tracks themselves. currentIndex is a listed position, or -1 for none, and
 * advance() and previous() step through order to find the neighbouring track. The repeat mode
 * decides what happens past either end, and the play order decides whether order is sorted or
 * random. Descriptive fields are plain package fields that PlaylistExpander and PlaylistFile fill
 * after construction; the playback state is only stored here.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of an album in their listed order, with the play order (a permutation of the list,
 * shuffled under PlayOrder.SHUFFLE), the current track, the repeat mode and a copy of the
 * player's state. Built by PlaylistExpander, stored by PlaylistFile, shared by reference between
 * a screen, its playlist manager and AudioService.
 */
public class Playlist {

    /**
     * The track type of an album entry that names a playlist file (.m3u) to expand into tracks.
     */
    static final String EXPANDABLE = "playlist";

    private final String id;
    private final String name;
    private final String folder;
    private final List<AudioItem> items;
    /**
     * Indices into items in play order; always a permutation of 0..size-1, in identity order until
     * it is sorted or shuffled.
     */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means no track is selected; otherwise it is a valid index into items.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;

    // Descriptive attributes that the playlist managers carry over when they expand a playlist.
    String description;
    String artwork;
    String link;
    String category;
    long timestamp;
    int version;
    List<String> categories;
    List<String> tags;
    Bundle settings;
    Bundle extras;

    Playlist(String id, String name, String folder, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        // The list is copied, so later changes to the caller's list do not reach the playlist.
        this.items = new ArrayList<AudioItem>(items);
        for (int i = 0; i < this.items.size(); i++) {
            order.add(i);
        }
    }

    /**
     * Whether the album's track list has an entry that the playlist manager's EXPAND step turns
     * into tracks (type EXPANDABLE).
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        // Type entries past the end of the files array are ignored: types {"asset", "playlist"}
        // with only one file gives a count of 1 and returns false.
        int count = Math.min(types.length, resources.getStringArray(filesResId).length);
        for (int i = 0; i < count; i++) {
            if (EXPANDABLE.equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The asset folder of the album's bundled tracks.
     */
    public String getFolder() {
        return folder;
    }

    public String getDescription() {
        return description;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getLink() {
        return link;
    }

    public String getCategory() {
        return category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getTags() {
        return tags;
    }

    public Bundle getSettings() {
        return settings;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        // Out-of-range indices, including -1, give null rather than throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(items);
    }

    public String getItemUrl(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUrl() : null;
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An invalid index leaves the selection unchanged, except -1, which clears it.
     */
    public void setCurrentIndex(int index) {
        // For example, setCurrentIndex(5) on a three-track list keeps the old index.
        if ((index == -1) || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // -1 is never current, even while no track is selected.
        return (index != -1) && (index == currentIndex);
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first track that isSameAs the given item wins; the result is -1 when none does.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String url) {
        for (int i = 0; i < items.size(); i++) {
            // A null url never matches, so the result is -1.
            if ((url != null) && url.equals(items.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order. A track that ended is replayed under ONE_TRACK.
     * After the last track the list starts over under ALL_TRACKS (and under ONE_TRACK when the
     * user asks for the next track); otherwise the selection is cleared.
     */
    public void advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return;
        }
        // Only an automatic completion under ONE_TRACK keeps the same track; a MANUAL advance
        // moves on.
        if ((reason == AdvanceReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK)
                && isValidIndex(currentIndex)) {
            return;
        }
        // With no selection, indexOf gives -1, so position 0 picks the first track in play order.
        // With order [2, 0, 1] and current track 0, position is 2 and the next track is 1.
        int position = order.indexOf(currentIndex) + 1;
        if (position < order.size()) {
            currentIndex = order.get(position);
        } else if ((repeatMode == RepeatMode.ALL_TRACKS)
                || ((repeatMode == RepeatMode.ONE_TRACK) && (reason == AdvanceReason.MANUAL))) {
            currentIndex = order.get(0);
        } else {
            currentIndex = -1;
        }
    }

    /**
     * Moves to the previous track in play order. Before the first track it goes to the last one
     * when repeat is on, else it stays on the first.
     */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        // With no selection, position is -2, so the else branches apply: the last track when
        // repeat is on, else the first.
        int position = order.indexOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = order.get(position);
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = order.get(order.size() - 1);
        } else {
            currentIndex = order.get(0);
        }
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * SEQUENTIAL restores the listed order; SHUFFLE keeps the order until shuffle() is called.
     */
    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        if (playOrder == PlayOrder.SEQUENTIAL) {
            // Sorting the indices gives back 0, 1, 2, ..., which is the listed order.
            Collections.sort(order);
        }
    }

    /**
     * A new random play order, starting with the current track.
     */
    public void shuffle() {
        Collections.shuffle(order);
        // This calls remove(Object), not remove(int), so it removes the value currentIndex rather
        // than the entry at that position. With no selection (-1) nothing is found, and the order
        // stays fully random.
        if (order.remove((Integer) currentIndex)) {
            order.add(0, currentIndex);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        // No method here acts on this value.
        this.playbackState = playbackState;
    }

    /**
     * The very same playlist object.
     */
    public boolean isIdentical(Object other) {
        return this == other;
    }

    /**
     * An equal copy: the same id and the same tracks in the listed order.
     */
    public boolean matches(Playlist other) {
        // Ids are compared null-safely; the current index, the modes and the descriptive fields
        // are not compared.
        if ((other == null) || (other.size() != size())
                || ((id == null) ? (other.id != null) : !id.equals(other.id))) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An equal copy that also plays its tracks in the same order.
     */
    public boolean hasSameOrder(Playlist other) {
        // order.equals compares the index lists element by element, so two shuffled copies usually
        // differ.
        return matches(other) && order.equals(other.order);
    }
}
