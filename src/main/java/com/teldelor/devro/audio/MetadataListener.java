/*
 * Single-method callback through which a StreamInfo result is delivered.
 */
package com.teldelor.devro.audio;

/**
 * Receives the live stream status ImageTask fetched, on the main thread.
 */
interface MetadataListener {
    void onMetadata(StreamInfo streamInfo);
}
