package com.teldelor.devro.audio;

import android.app.Activity;

public final class HomeAsUpChecker
{
    private boolean useHomeAsUp;
    private boolean homeAsUpChecked;

    /**
     * The answer is computed on the first call only and cached, so later calls ignore their
     * activity and tag.
     */
    public final boolean shouldUseHomeAsUp( Activity activity, String tag )
    {
        if( homeAsUpChecked == false )
        {
            // Any tag other than "none", or a known parent activity,
            // enables home-as-up.
            useHomeAsUp = "none".equals( tag ) == false || ActionBarHelper.getParentActivityName( activity ) != null;

            homeAsUpChecked = true;
        }

        return useHomeAsUp;
    }
}
