/*
 * Animation listener that makes its target view visible the moment a slide-in starts, so the view
 * can stay hidden until then.
 */
package com.transsion.onekeytransfer;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view as its slide-in starts; end and repeat are ignored.
 */
class FragmentSlideInListener implements Animation.AnimationListener {
    final TransferFragment fragment;
    final View view;

    FragmentSlideInListener(TransferFragment fragment, View target) {
        this.fragment = fragment;
        this.view = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Setting visibility at the start, not the end, lets the view be seen while it slides in.
        view.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAnimationEnd(Animation animation) {}
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
