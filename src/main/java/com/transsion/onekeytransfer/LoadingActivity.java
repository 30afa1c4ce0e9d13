package com.transsion.onekeytransfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the splash, then LoadingHandler opens MainActivity after a short delay.
 */
public class LoadingActivity extends Activity {
    /**
     * How long the splash stays, in milliseconds.
     */
    private static final long SPLASH_DELAY = 1500;
    /**
     * Set when the user backs out of the splash; LoadingHandler then opens nothing.
     */
    boolean backPressed;
    Handler timeoutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        timeoutHandler = new LoadingHandler(this);
        // Message 0 fires after 1500 ms; LoadingHandler reads backPressed then, so backing out
        // sooner opens nothing.
        timeoutHandler.sendEmptyMessageDelayed(0, SPLASH_DELAY);
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity.
        backPressed = true;
        super.onBackPressed();
    }
}
