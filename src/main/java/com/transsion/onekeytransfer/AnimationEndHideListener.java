/*
 * Hides the given view by setting it to GONE once its animation ends, so the view no longer takes
 * layout space. Start and repeat events are ignored.
 */
package com.transsion.onekeytransfer;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndHideListener implements Animation.AnimationListener {
    final ReciveDataActivity activity;
    final View view;

    AnimationEndHideListener(ReciveDataActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the space the view held is given back to the layout.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
