package com.teldelor.devro.audio;

import android.view.View;

final class ViewUtils {
    private ViewUtils() {
    }

    /** The view with this id inside root, or null. */
    static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
