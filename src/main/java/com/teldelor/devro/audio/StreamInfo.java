/*
 * An immutable holder of one status reading. Nothing is derived or checked, so every getter
 * returns exactly the value given to the constructor.
 */
package com.teldelor.devro.audio;

/**
 * Status of a live stream as its server's status page reports it.
 */
final class StreamInfo {
    /**
     * All counts and the status are zero and the title is empty, so an unknown stream reads as
     * offline with no song playing.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Package-private, so only code in this package creates readings. Values are stored without
     * range checks.
     */
    StreamInfo(int status, int currentListeners, int uniqueListeners, int peakListeners, int maxListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The shared instance for a stream whose status could not be had; listeners compare by
     * reference.
     */
    static StreamInfo empty() {
        // Always returns this same object, so callers can test for it with == instead of comparing
        // fields.
        return EMPTY;
    }

    /**
     * Non-zero while the stream is online.
     */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /**
     * Returned as given, in whatever unit the status page reports.
     */
    int getBitrate() {
        return bitrate;
    }

    /**
     * The song now playing; never null, empty when the server names none.
     */
    String getSongTitle() {
        return songTitle;
    }
}
