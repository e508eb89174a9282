/*
 * Builds, once in the static initializer, four int tables indexed by enum ordinal, each giving a
 * listed constant a case number from 1 upward. Each table is sized to its enum's values().length,
 * so any constant not listed keeps 0. Every store sits in its own catch for NoSuchFieldError, so a
 * constant missing at run time only leaves its slot at 0.
 */
package com.teldelor.devro.audio;

/**
 * Switch maps for enums.
 * 
 */
final class EnumSwitchMaps4 {

    /**
     * Example: PLAY_ORDER_MAP[PlayOrder.SHUFFLE.ordinal()] is 2 and
     * PLAY_ORDER_MAP[PlayOrder.SEQUENTIAL.ordinal()] is 1.
     */
    static final int[] PLAY_ORDER_MAP;
    static final int[] PLAYLIST_STATUS_MAP;
    /**
     * PlaybackState numbers are Preparing 1, Stopped 2, Playing 3 and Paused 4; renumbering them
     * changes what every reader of the table gets.
     */
    static final int[] PLAYBACK_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        PLAY_ORDER_MAP = new int[PlayOrder.values().length];

        try {
            // Separate try blocks keep one failed store from skipping the stores after it.
            PLAY_ORDER_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAY_ORDER_MAP[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        PLAYLIST_STATUS_MAP = new int[PlaylistStatus.values().length];

        try {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        PLAYBACK_STATE_MAP = new int[PlaybackState.values().length];

        try {
            PLAYBACK_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAYBACK_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAYBACK_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            PLAYBACK_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        REPEAT_MODE_MAP = new int[RepeatMode.values().length];

        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }

        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
            // ignored
        }
    }
}
