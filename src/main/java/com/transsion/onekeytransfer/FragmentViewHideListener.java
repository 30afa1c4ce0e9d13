/*
 * Animation listener that hides the fragment's target view once its animation ends; start and
 * repeat are no-ops.
 */
package com.transsion.onekeytransfer;

import android.view.View;
import android.view.animation.Animation;

class FragmentViewHideListener implements Animation.AnimationListener {
    final TransferFragment fragment;
    final View view;

    FragmentViewHideListener(TransferFragment fragment, View target) {
        this.fragment = fragment;
        this.view = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {}
    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting GONE rather than INVISIBLE removes the view from layout as well.
        view.setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
