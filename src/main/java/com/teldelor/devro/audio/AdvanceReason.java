/*
 * Two values passed on each advance, telling manual skips from track ends.
 */
package com.teldelor.devro.audio;

/**
 * Why the playlist moves to the next track: a user request, or the end of the current track
 * (which replays it under RepeatMode.ONE_TRACK).
 */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
