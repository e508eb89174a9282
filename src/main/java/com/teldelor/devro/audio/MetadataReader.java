package com.teldelor.devro.audio;

/**
 * Owner of the TrackMetadata records it creates.
 */
final class MetadataReader {
}
