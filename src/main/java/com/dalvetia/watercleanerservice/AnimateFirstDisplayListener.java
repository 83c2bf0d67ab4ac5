/*
 * Image-loader listener that fades a view in only on the first successful load of each URI,
 * remembering URIs for the listener's lifetime.
 */
package com.dalvetia.watercleanerservice;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades an image in the first time its URI is displayed.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    /**
     * Grows by one entry per new URI and is never cleared.
     */
    final List<String> displayedImages = new ArrayList<String>();

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap is not recorded, so a later successful load of that URI still fades in.
        if (loadedImage != null && !displayedImages.contains(imageUri)) {
            FadeInBitmapDisplayer.animate(view, 500);
            displayedImages.add(imageUri);
        }
    }
}
