/*
 * Each message changes the icons and then posts a follow-up code to the fragment's uiHandler, so a
 * single starting message begins a repeating sequence. Codes 1-5 give one icon the second drawable
 * and the other four the first, 120 ms apart, with the highlight moving from iconOne to iconFive.
 * Codes 6 and 7 repeat every 400 ms with their own counters, leftStep and rightStep, taking
 * iconViews entries from opposite ends. All five icon fields and iconViews must be set on the
 * fragment before the first message arrives.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Drives two kinds of UI animation: a five-icon highlight cycle (1-5) and the left and right
 * transfer sequences (6 and 7).
 */
class ImageCarouselHandler extends Handler {
    final TransferFragment fragment;

    ImageCarouselHandler(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes outside 1-7 fall through and are ignored, posting nothing further.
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
                // At 120 ms per frame, a full sweep across the five icons takes 600 ms.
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
                // Resetting instead of incrementing wraps the cycle: frame 5 posts frame 1 rather
                // than 6, which would start the left run.
                fragment.uiStep = 1;
                fragment.uiHandler.sendEmptyMessageDelayed(fragment.uiStep, 120L);
                break;
            case 6:
                // Steps through indices 1-4 of iconViews, one slide every 400 ms.
                fragment.leftStep++;
                // For example, leftStep 4 becomes 5 above and wraps to 1 here, so iconViews.get(1)
                // slides next.
                if (fragment.leftStep > 4) {
                    fragment.leftStep = 1;
                }
                // The view is chosen by the freshly wrapped leftStep, so index 0 is never
                // animated.
                fragment.startLeftTransferAnimation(fragment.iconViews.get(fragment.leftStep));
                Log.d("MainActivity", "handleMessage: Left");
                // Reposting code 6 makes the left run repeat every 400 ms.
                fragment.uiHandler.sendEmptyMessageDelayed(6, 400L);
                break;
            case 7:
                // rightStep is separate from leftStep, so both runs can play at once; together
                // they read indices 1-8, so iconViews needs at least nine entries.
                fragment.rightStep++;
                if (fragment.rightStep > 4) {
                    fragment.rightStep = 1;
                }
                // 9 minus 1-4 gives indices 8 down to 5, so the right run starts at the far end.
                fragment.startRightTransferAnimation(fragment.iconViews.get(9 - fragment.rightStep));
                Log.d("MainActivity", "handleMessage: Right");
                fragment.uiHandler.sendEmptyMessageDelayed(7, 400L);
                break;
        }
    }
}
