/*
 * Drives the receive screen's looping icon animations by re-posting messages to
 * activity.animHandler. Messages 1 to 5 light one of five hot-spot icons and dim the other four,
 * advancing activity.uiStep every 120 ms and wrapping from 5 back to 1. Messages 8 and 10 run two
 * independent 400 ms cycles over activity.iconViews using leftStep and rightStep. Message 12
 * relays 110 to uiHandler. Every animation branch re-posts itself, and nothing in this handler
 * stops a cycle.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AnimationHandler extends Handler {
    /**
     * Screen whose icons, step counters and handlers are read and written on every message.
     */
    final ReciveDataActivity activity;

    AnimationHandler(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The what code picks the step. A code with no case is dropped without being re-posted,
        // which ends that chain.
        switch (msg.what) {
            // top
            case 1:
                activity.iconTop.setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_enable);
                activity.iconRight
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconLeft
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconSide
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconBottom
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                Log.d("MainActivity", "handleMessage: ");
                // uiStep is read back as the next message code, so handling 1 with uiStep 1 posts
                // message 2 after 120 ms. The sweep only stays in order while uiStep matches the
                // message being handled.
                activity.uiStep++;
                activity.animHandler.sendEmptyMessageDelayed(activity.uiStep, 120);
                break;
            // right
            case 2:
                activity.iconTop
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconRight.setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_enable);
                activity.iconLeft
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconSide
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconBottom
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.uiStep++;
                activity.animHandler.sendEmptyMessageDelayed(activity.uiStep, 120);
                break;
            // left
            case 3:
                activity.iconTop
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconRight
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconLeft.setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_enable);
                activity.iconSide
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconBottom
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.uiStep++;
                activity.animHandler.sendEmptyMessageDelayed(activity.uiStep, 120);
                break;
            // side
            case 4:
                activity.iconTop
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconRight
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconLeft
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconSide.setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_enable);
                activity.iconBottom
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.uiStep++;
                activity.animHandler.sendEmptyMessageDelayed(activity.uiStep, 120);
                break;
            // bottom
            case 5:
                activity.iconTop
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconRight
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconLeft
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconSide
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_disable);
                activity.iconBottom
                        .setImageResource(R.drawable.ic_one_key_transfer_hot_spot_recive_enable);
                // Setting uiStep to 1 instead of incrementing it closes the loop, so top follows
                // bottom and one sweep of five steps takes about 600 ms.
                activity.uiStep = 1;
                activity.animHandler.sendEmptyMessageDelayed(activity.uiStep, 120);
                break;
            // Cycles leftStep through 1 to 4, e.g. 4 becomes 1, and animates that icon every
            // 400 ms.
            case 8:
                activity.leftStep++;
                if (activity.leftStep > 4) {
                    activity.leftStep = 1;
                }
                // This cycle reads only indexes 1 to 4 of iconViews, so those entries must exist,
                // and index 0 is never touched here.
                activity.startLeftTransferAnimation(activity.iconViews.get(activity.leftStep));
                Log.d("MainActivity", "handleMessage: Left");
                activity.animHandler.sendEmptyMessageDelayed(8, 400);
                break;
            // Mirrors case 8 on views 8 to 5 (9 - rightStep), e.g. rightStep 1 gives view 8.
            case 10:
                activity.rightStep++;
                if (activity.rightStep > 4) {
                    activity.rightStep = 1;
                }
                // Together with case 8, this needs iconViews to hold entries 1 through 8, which
                // means at least nine elements.
                activity.startRightTransferAnimation(activity.iconViews.get(9 - activity.rightStep));
                Log.d("MainActivity", "handleMessage: Right");
                activity.animHandler.sendEmptyMessageDelayed(10, 400);
                break;
            case 12:
                // Message 12 does no animation and does not re-post itself. It fires once per send
                // and only posts 110 to uiHandler.
                activity.uiHandler.sendEmptyMessage(110);
                break;
        }
    }
}
