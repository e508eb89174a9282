/*
 * Holds a single static lookup of playback settings and keeps no state of its own.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the app's default preferences.
 */
public class PodcastPreferences {

    /**
     * The player type under "com.teldelor.devro.ahlam01.PLAYER_TYPE"; STREAM when none is set.
     */
    public static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException when the stored string is not the name() of a
        // PlayerType constant, so only name() values may be written under this key.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(
                "com.teldelor.devro.ahlam01.PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
