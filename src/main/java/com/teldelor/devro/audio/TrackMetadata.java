package com.teldelor.devro.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata container.
 */

final class TrackMetadata {

    String album;
    String artist;
    String title;
    String url;
    List entries;
    final MetadataReader owner;
    /**
     * Fields start as empty strings and an empty list, never null. The constructor below
     * ignores its byte argument.
     */
    private TrackMetadata(MetadataReader reader)
    {
        owner = reader;
        title = "";
        artist = "";
        album = "";
        url = "";
        entries = new ArrayList();
    }

    TrackMetadata(MetadataReader reader, byte unused)
    {
        this(reader);
    }
}
