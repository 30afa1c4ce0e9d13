/*
 * Wraps Glide loads of a URI into an ImageView, with optional placeholder and error images, a disk
 * cache strategy and a cross-fade, and clears Glide's memory cache.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

public class ImageLoaderUtils {

    public static void clearMemory(final Context context) {
        // clear Memory Cache
        Logger.logDebug("onekey_transferGlideUtils", "clearMemory1");
        // The cache is cleared only on the main thread; calls from other threads just log and
        // return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
        	Logger.logDebug("onekey_transferGlideUtils", "clearMemory2");
            Glide.get(context).clearMemory();
        }
    }

    /**
     * loadImage
     * 
     * @param resourceId placeholder image
     * @param defaultResourceId error image
     */
    public static void loadImage(String uri, Context context, ImageView imageView, int resourceId,
            int defaultResourceId) {
        // Both the memory and the disk cache are bypassed, so every call reads the image from the
        // URI again.
        Glide.with(context).load(uri).skipMemoryCache(true)
                .error(defaultResourceId).placeholder(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadImage(String uri, Context context, ImageView imageView, DiskCacheStrategy strategy) {
        // Uses the caller's disk cache strategy and a cross-fade, with no placeholder or error
        // image.
        Glide.with(context).load(uri).diskCacheStrategy(strategy).crossFade().into(imageView);
    }

    public static void loadImage(String uri, Context context, ImageView imageView, DiskCacheStrategy strategy, int resourceId,
            int defaultResourceId) {
        Glide.with(context).load(uri).diskCacheStrategy(strategy).crossFade().error(defaultResourceId).placeholder(resourceId).into(imageView);
    }

    public static void loadGifImage(String uri, Context context, ImageView imageView, DiskCacheStrategy strategy,
            int resourceId,
            int defaultResourceId) {
        // Same as the previous overload, but the URI is loaded as an animated GIF.
        Glide.with(context).load(uri).asGif().diskCacheStrategy(strategy).crossFade().error(defaultResourceId).placeholder(resourceId).into(imageView);
    }
}
