/*
 * Reports removed storage volumes to the registered callbacks. getInstance lazily creates one
 * receiver and registers it for mount, unmount and eject broadcasts, and onReceive passes the
 * volume's path to each PathCallback for unmount and eject only.
 */
package com.transsion.onekeytransfer.fileselector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches storage volumes and tells the callbacks when one goes (unmounted or ejected), with the
 * volume's path.
 */
public class MountReceiver extends BroadcastReceiver {
    private static MountReceiver instance;
    /**
     * Copy-on-write lets onReceive iterate while callbacks are added or removed; the loop sees the
     * list as it stood when the loop began.
     */
    private final CopyOnWriteArrayList<PathCallback> callbacks = new CopyOnWriteArrayList<PathCallback>();

    /**
     * Registers the shared receiver with the given context; the caller unregisters it there.
     */
    public static synchronized MountReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new MountReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data Uri, and a filter with no data scheme would not
        // match them.
        filter.addDataScheme("file");
        context.registerReceiver(instance, filter);
        return instance;
    }

    public void setCallback(PathCallback callback) {
        // Adding the same callback again is ignored, so it is called once per broadcast.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PathCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // path is null when the intent has no data Uri.
            String path = data == null ? null : data.getPath();
            for (PathCallback callback : callbacks) {
                callback.onItemRemoved(path);
            }
        }
    }
}
