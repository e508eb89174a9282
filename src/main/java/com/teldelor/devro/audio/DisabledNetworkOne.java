/*
 * Ad network stub that is unavailable, uses container id 0 and returns false from showAd and
 * attachAd; the class itself is not final, but every override is.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DisabledNetworkOne extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }

    @Override
    protected final boolean showAd(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean attachAd(Activity activity, ViewGroup viewGroup, AdCallback callback) {
        return false;
    }
}
