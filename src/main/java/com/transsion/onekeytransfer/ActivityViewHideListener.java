/*
 * Animation listener that hides one target view when its animation finishes; the start and repeat
 * callbacks do nothing.
 */
package com.transsion.onekeytransfer;

import android.view.View;
import android.view.animation.Animation;

class ActivityViewHideListener implements Animation.AnimationListener {
    final ReciveDataActivity activity;
    final View view;

    ActivityViewHideListener(ReciveDataActivity activity, View targetView) {
        this.activity = activity;
        this.view = targetView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}
    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also frees the view's layout space, so the views around it
        // reflow.
        view.setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
