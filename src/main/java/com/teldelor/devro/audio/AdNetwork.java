/*
 * Base for one ad network. A subclass reports whether it can serve, names its container view, and
 * shows or attaches an ad, while the start, stop and pause hooks do nothing unless overridden.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. A network shown as a fallback reports a failed ad to its listener.
 */
public abstract class AdNetwork {
    FallbackListener listener;
    boolean isFallback;

    protected abstract boolean isAvailable();

    protected abstract int getContainerId();

    protected abstract boolean showAd(Activity activity, View container);

    public abstract boolean attachAd(Activity activity, ViewGroup viewGroup, AdCallback callback);

    void onActivityStart(Activity activity) {
    }

    void onActivityStop(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }
}
