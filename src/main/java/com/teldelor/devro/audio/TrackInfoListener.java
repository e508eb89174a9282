/*
 * Has a single method, so a lambda or an anonymous class can implement it.
 */
package com.teldelor.devro.audio;

/**
 * Receives the tags AssetDownloadTask or NetworkTask read, on the main thread.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
