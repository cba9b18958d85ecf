/*
 * Wraps Universal Image Loader. getImageLoader returns its singleton after initialising it with
 * the default configuration on the application context when needed. The option builders use one
 * placeholder for loading, an empty URI and failure, and turn on memory caching.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;

import com.dorderex.sdk.android.code.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {

    /**
     * The shared loader, set up on first use (and again after destroy).
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Initialises only when the loader is not yet initialised, so repeated calls reuse the
        // loader.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public static DisplayImageOptions getOptions(Context context, int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .build();
    }

    public static DisplayImageOptions getAvatarOptions(Context context) {
        // Avatars use the default avatar drawable as their placeholder.
        return getOptions(context, R.drawable.ca_icon_default_avatar);
    }
}
