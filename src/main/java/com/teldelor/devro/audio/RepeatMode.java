/*
 * The position of a new constant decides where it falls in the screens' cycle.
 */
package com.teldelor.devro.audio;

/**
 * Repeat modes, cycled in this order by the screens.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
