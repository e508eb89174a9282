/*
 * Holds four lookup tables, one per enum, each indexed by a constant's ordinal. Each holds a small
 * case number starting at 1, so a constant without a mapping reads 0 and matches no case. The
 * mapping numbers stay fixed even if the enum's constant order changes. For example,
 * PLAYBACK_STATE[PlaybackState.Playing.ordinal()] is always 3.
 */
package com.teldelor.devro.audio;

// Maps enum constants to the case indices used by switch statements.
final class EnumSwitchMaps2
{

    /**
     * Sized from values() at class initialization, so each enum constant has a slot. This
     * initializer runs before the static block below, which fills the array.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    /**
     * These three are allocated inside the static block, each just before its entries are written.
     */
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    EnumSwitchMaps2()
    {
    }

    /**
     * Each assignment has its own NoSuchFieldError catch. A constant missing at run time therefore
     * leaves its slot at 0 and does not abort class initialization.
     */
    static
    {
        try
        {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            // PlaybackState constants are mixed case, unlike the other enums, and must be written
            // exactly so.
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
