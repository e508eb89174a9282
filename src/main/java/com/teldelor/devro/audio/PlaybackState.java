/*
 * A Playlist starts Stopped, and PlaylistFile saves these names and reads them back.
 */
package com.teldelor.devro.audio;

/**
 * Player state. The names travel as the STATE extra of the STATE_CHANGED broadcast.
 */
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
