/*
 * Stand-in for the Heyzap ad network adapter that AdFallbackManager names. Ad services are not
 * rebuilt here: this serves no ad. It is always unavailable, has container id 0 and refuses every
 * ad, like DisabledNetworkOne.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class HeyzapNetwork extends AdNetwork {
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
