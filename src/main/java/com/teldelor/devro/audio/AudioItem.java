/*
 * Holds one track's immutable metadata and moves it between components as a Parcelable. For
 * playback, an item's identity is only its source and URL, so two items with different titles but
 * the same URL and source count as the same track. The parcel writes the source by enum name
 * between description and artist, and CREATOR reads the fields back in exactly that order.
 */
package com.teldelor.devro.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its URL is the file name inside the playlist's asset folder for an
 * asset track, else the http address; it is also the track's key in the cache.
 */
public class AudioItem implements Parcelable {

    private final String url;
    private final String title;
    private final String description;
    private final StreamType source;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;
    private final String artwork;

    /**
     * Short form for items with only the basic fields; artist, album, year, genre and artwork stay
     * null.
     */
    public AudioItem(String url, String title, String description, StreamType source) {
        this(url, title, description, source, null, null, null, null, null);
    }

    public AudioItem(String url, String title, String description, StreamType source,
            String artist, String album, String year, String genre, String artwork) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.source = source;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
        this.artwork = artwork;
    }

    /**
     * An item that stands for no track: it is the same as no playlist entry.
     */
    public static AudioItem empty() {
        // An asset source with a null URL, so isSameAs matches it only to another asset item whose
        // URL is also null.
        return new AudioItem(null, null, null, StreamType.ASSET);
    }

    /**
     * Null-safe: false when the first item is null.
     */
    public static boolean isSameItem(AudioItem first, AudioItem second) {
        return (first != null) && first.isSameAs(second);
    }

    /**
     * Compares only source and URL, and a null URL matches only another null URL; e.g. two REMOTE
     * items with the same URL but different titles are the same.
     */
    public boolean isSameAs(AudioItem other) {
        return (other != null) && (source == other.source)
                && ((url == null) ? (other.url == null) : url.equals(other.url));
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public StreamType getSource() {
        return source;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getArtwork() {
        return artwork;
    }

    public boolean isAsset() {
        return source == StreamType.ASSET;
    }

    public boolean isStream() {
        // Every source but ASSET counts as a stream, REMOTE included, so isStream is always the
        // opposite of isAsset.
        return source != StreamType.ASSET;
    }

    /**
     * Remote files may be copied into the cache; assets and live streams may not.
     */
    public boolean isDownloadable() {
        return source == StreamType.REMOTE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        // The source is written by name, so it must be set; CREATOR turns the name back into the
        // constant with valueOf.
        out.writeString(source.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(genre);
        out.writeString(artwork);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the writeToParcel order:
            // three strings, the source name, then the five metadata strings.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    StreamType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
