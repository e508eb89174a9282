/*
 * Each setter stores one tag and returns the builder, so calls can be chained. build() copies the
 * current values into a new TrackInfo and may be called more than once.
 */
package com.teldelor.devro.audio;

/**
 * Collects the tags MediaMetadataRetriever extracts into a TrackInfo.
 */
final class TrackInfoBuilder {
    /**
     * Any tag never set stays null in the TrackInfo that is built.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * The builder is not reset, so a second build() repeats every tag set so far.
     */
    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
