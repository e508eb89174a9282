/*
 * isLive and isLocal never both hold, and REMOTE answers false to both.
 */
package com.teldelor.devro.audio;

/**
 * Where a track comes from: the APK assets, a remote file, or a live stream.
 */
public enum StreamType {
    ASSET, REMOTE, LIVE;

    public boolean isLive() {
        return this == LIVE;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
