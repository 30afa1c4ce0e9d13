/*
 * Applies send-progress messages to the transfer fragment's views: 66 starts, 68 and 69 show file
 * and total progress, 70 shows completion, 67 and 71 show the failure screen, 72 and 73 mark a
 * type started and done, 74 starts the backup and 75 shows loading progress. isCancelling works as
 * a latch: once 67, 70 or 71 sets it, further 67, 68 and 71 messages are ignored. Messages 68, 69,
 * 72, 73 and 75 need an Integer in obj, which is unboxed by cast.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.transsion.onekeytransfer.backupandrestory.log.ResourceMapper;

class TransferStatusHandler extends Handler {
    final TransferFragment fragment;

    TransferStatusHandler(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 66:
                fragment.initIcons();
                fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case 68:
                // The current typeLabel and this file's percent fill the two format arguments of
                // online_sending_data below.
                int progress = (int) msg.obj;
                if (!fragment.isCancelling) {
                    fragment.titleText.setText(fragment.app.getResources().getString(R.string.online_sending_data, fragment.typeLabel, progress));
                }
                break;
            case 67:
                if (!fragment.isCancelling) {
                    fragment.updateState(110);
                    fragment.statusText.setVisibility(View.GONE);
                    fragment.isCancelling = true;
                    fragment.titleText.setText(R.string.online_request_connection);
                    fragment.cancelButton.setText(R.string.onekey_next_time);
                    fragment.tipText.setText(R.string.onekey_transfer_fail_tip);
                    // Reached only while the latch is clear, so a run of failure messages resets
                    // the transfer state just once.
                    fragment.resetTransferState();
                    // Clearing FLAG_KEEP_SCREEN_ON lets the screen time out again now that the
                    // transfer has stopped.
                    if (fragment.window != null) {
                        fragment.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                break;
            case 69:
                fragment.progressBar.setProgress((int) msg.obj);
                break;
            case 70:
                fragment.statusText.setVisibility(View.GONE);
                fragment.titleText.setText(R.string.online_data_transfer_complete);
                fragment.updateState(100);
                fragment.progressBar.setVisibility(View.GONE);
                // Dropping every queued message here keeps stale progress or failure updates from
                // overwriting the finished screen.
                fragment.taskHandler.removeCallbacksAndMessages(null);
                fragment.cancelButton.setText(R.string.onekey_next_time);
                // Set without a check, so a failure that arrives after completion is ignored.
                fragment.isCancelling = true;
                if (fragment.window != null) {
                    fragment.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case 71:
                if (!fragment.isCancelling) {
                    fragment.titleText.setText(R.string.online_request_connection);
                    fragment.statusText.setVisibility(View.GONE);
                    fragment.updateState(110);
                    fragment.cancelButton.setText(R.string.onekey_next_time);
                    fragment.isCancelling = true;
                    fragment.tipText.setText(R.string.onekey_transfer_fail_tip);
                    fragment.resetTransferState();
                    if (fragment.window != null) {
                        fragment.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                break;
            case 72:
                int type = (int) msg.obj;
                // The type also gives the label cached in typeLabel, which later 68 messages
                // reuse; progress restarts at 0 for the new type.
                fragment.updateState(type);
                int labelResId = ResourceMapper.getLabelResId(type);
                fragment.typeLabel = fragment.app.getResources().getString(labelResId);
                fragment.titleText.setText(fragment.app.getResources().getString(R.string.online_sending_data, fragment.typeLabel, 0));
                fragment.markTransferring(type);
                break;
            case 73:
                int completedType = (int) msg.obj;
                fragment.markTransferred(completedType);
                break;
            case 74:
                fragment.startBackup();
                fragment.tipText.setVisibility(View.GONE);
                break;
            case 75:
                int totalProgress = (int) msg.obj;
                fragment.titleText.setText(fragment.app.getResources().getString(R.string.online_data_loading, totalProgress));
                break;
        }
    }
}
