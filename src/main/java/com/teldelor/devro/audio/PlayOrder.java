/*
 * Orders a Playlist can play in; SHUFFLE takes effect only once shuffle() runs.
 */
package com.teldelor.devro.audio;

public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
