package com.teldelor.devro.audio;

import android.graphics.Color;

final class ColorParser {
    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a colour it cannot read. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
