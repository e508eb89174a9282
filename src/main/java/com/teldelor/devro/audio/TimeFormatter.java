/*
 * A stateless formatting helper.
 */
package com.teldelor.devro.audio;

/**
 * Formats a playback position or duration in milliseconds as "m:ss", as the current and total
 * time views show it.
 */
public class TimeFormatter {

    public static String format(int milliseconds) {
        // Negative values show as "0:00" and leftover milliseconds are dropped: 61999 gives
        // "1:01". Minutes do not wrap into hours, so 3600000 gives "60:00".
        int seconds = Math.max(milliseconds, 0) / 1000;

        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
