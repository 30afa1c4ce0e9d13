package com.transsion.onekeytransfer;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view as its slide-in starts; end and repeat are ignored.
 */
class InAnimationListener implements Animation.AnimationListener {
    final ReciveDataActivity activity;
    final View view;

    InAnimationListener(ReciveDataActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // showResultState picks the result icon to replace by this visibility.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing to do at the end: the view became visible when the animation started, so a run cut
     * short still leaves it shown.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
