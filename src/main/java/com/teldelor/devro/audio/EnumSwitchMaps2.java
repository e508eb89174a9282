package com.teldelor.devro.audio;

// Maps enum constants to the case indices used by switch statements.
final class EnumSwitchMaps2
{

    /**
     * Each array is indexed by enum ordinal and holds the case label. A slot left at 0 matches no
     * case, so the switch takes its default.
     */
    static final int[] $SwitchMap$com$teldelor$devro$ahlam01$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$teldelor$devro$ahlam01$PlaylistResult;
    static final int[] $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$devro$ahlam01$RepeatMode;

    EnumSwitchMaps2()
    {
    }

    /**
     * Each assignment has its own try. A constant missing from the enum at run time then raises
     * NoSuchFieldError, and only that slot stays 0 instead of class initialization failing.
     */
    static
    {
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Sized from values() at load time, so constants added later still fit and fall to the
        // default case.
        $SwitchMap$com$teldelor$devro$ahlam01$PlaylistResult = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$teldelor$devro$ahlam01$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$ahlam01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
