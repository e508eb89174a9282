/*
 * Maps enum ordinals to small case numbers (1, 2, 3, ...) for four enums. A switch can index an
 * array by ordinal() and branch on the stored number. Constants that get no number keep the array
 * default of 0.
 */
package com.teldelor.devro.audio;

final class PlayerEnumSwitchMap {
  /**
   * Sized by values().length so every ordinal is a valid index. For example, SHUFFLE's ordinal
   * picks the slot set to 2.
   */
  static final int[] playOrderMap = new int[PlayOrder.values().length];
  static final int[] playlistStatusMap;
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  static {
    // Each store sits in its own try. A constant missing at run time (NoSuchFieldError) then
    // leaves only its slot at 0 instead of failing the class's static setup.
    try {
      playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}

    try {
      playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}

    playlistStatusMap = new int[PlaylistStatus.values().length];

    try {
      playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}

    try {
      playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}

    try {
      playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}

    playbackStateMap = new int[PlaybackState.values().length];

    try {
      playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}

    try {
      playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}

    try {
      playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}

    try {
      playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}

    repeatModeMap = new int[RepeatMode.values().length];

    try {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}

    try {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}

    try {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
  }
}
