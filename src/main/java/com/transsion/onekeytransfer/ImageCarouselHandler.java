package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Drives two kinds of UI animation: a five-icon highlight cycle (1-5) and pulse/blink sequences (6
 * and 7).
 */
class ImageCarouselHandler extends Handler {
    final TransferFragment fragment;

    ImageCarouselHandler(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // In cases 1-5 the code highlights one icon and schedules the next code 120 ms later.
        switch (msg.what) {
            case 1:
                fragment.iconOne.setImageResource(R.drawable.sharemaner_bg_progress_second);
                fragment.iconTwo.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconThree.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFour.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFive.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                // uiStep is both the step counter and the next message code, so it has to
                // stay within 1-5.
                fragment.uiStep++;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 2:
                fragment.iconOne.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconTwo.setImageResource(R.drawable.sharemaner_bg_progress_second);
                fragment.iconThree.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFour.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFive.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.uiStep++;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 3:
                fragment.iconOne.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconTwo.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconThree.setImageResource(R.drawable.sharemaner_bg_progress_second);
                fragment.iconFour.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFive.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.uiStep++;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 4:
                fragment.iconOne.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconTwo.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconThree.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFour.setImageResource(R.drawable.sharemaner_bg_progress_second);
                fragment.iconFive.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.uiStep++;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 5:
                fragment.iconOne.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconTwo.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconThree.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFour.setImageResource(R.drawable.sharemaner_bg_progress_frist);
                fragment.iconFive.setImageResource(R.drawable.sharemaner_bg_progress_second);
                // After icon five the cycle wraps to 1 and runs until those messages are removed.
                fragment.uiStep = 1;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 6:
                // Steps through indices 1-4 of iconViews, one pulse every 400 ms.
                fragment.stepMessage++;
                if (fragment.stepMessage > 4) {
                    fragment.stepMessage = 1;
                }
                fragment.startPulseAnimation(fragment.iconViews.get(fragment.stepMessage));
                Log.d("MainActivity", "handleMessage: Left");
                fragment.uiHandler.sendEmptyMessageDelayed(6, 400L);
                break;
            case 7:
                fragment.finishMessage++;
                if (fragment.finishMessage > 4) {
                    fragment.finishMessage = 1;
                }
                // 9 minus 1-4 gives indices 8 down to 5, so the blink runs from the opposite end.
                fragment.startBlinkAnimation(fragment.iconViews.get(9 - fragment.finishMessage));
                Log.d("MainActivity", "handleMessage: Right");
                fragment.uiHandler.sendEmptyMessageDelayed(7, 400L);
                break;
        }
    }
}
