/*
 * Sets a drawable resource on an image view synchronously on the calling thread; the class cannot
 * be instantiated.
 */
package com.teldelor.devro.audio;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    private ImageLoader() {
    }

    static void load(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
