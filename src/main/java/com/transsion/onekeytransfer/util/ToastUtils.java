/*
 * Shows short toasts through one shared Toast instance and skips a repeat of the same text within
 * 2000 ms of when that text was last shown. Later texts update the shared toast instead of
 * creating a new one.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static long lastToastTime = 0L;
    private static String lastMessage = "";
    private static long lastShownTime = 0L;

    private static Toast toast = null;

    public static void showToastRes(Context context, int textId) {
        showToast(context, context.getResources().getString(textId));
    }

    public static void showToast(Context context, String text) {
        lastToastTime = System.currentTimeMillis();
        if (!(lastMessage.equals(text) && (lastToastTime - lastShownTime < 2000))) {
            lastShownTime = lastToastTime;
            lastMessage = text;

            if (toast == null) {
                // The shared toast keeps the context from the first call.
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }
}
