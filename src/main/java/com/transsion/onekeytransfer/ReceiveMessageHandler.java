/*
 * Main-thread handler that applies transfer and restore events to the receive screen. Messages 66,
 * 72, 68 and 69 start a transfer and report its progress, 70 marks success, 67 and 110 mark
 * failure, 74 builds the item list, and 73, 77, 78 and 79 update per-type status from msg.obj. The
 * transferEnded flag is shared: failure is applied only while it is false, and each of 67, 110 and
 * 70 sets it. The finish button text and keep-screen-on flag are released only once transferEnded
 * is true and hasInstalling reports nothing in progress.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.log.ResourceMapper;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.bean.ListTypeItem;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.widget.adapter.TransferAdapter;

import java.util.List;

class ReceiveMessageHandler extends Handler {
    final ReciveDataActivity activity;

    ReceiveMessageHandler(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Network failure: shown only if no end state has been set yet; transferEnded then
            // blocks a second end state.
            case 67:
                LogUtils.logDebug("FileReciverImp", "Ping status: ");
                if (!activity.transferEnded) {
                    activity.tipText.setText(R.string.transfer_failed_network);
                    activity.showResultState(110);
                    activity.contentText.setText(R.string.transfer_failed);
                    activity.markTransferFailed();
                    activity.layoutHidden2.setVisibility(View.GONE);
                    activity.transferEnded = true;
                    // While installs are still running, the button text and screen-on flag are
                    // left alone, and message 77 or 78 releases them later.
                    if (!activity.hasInstalling()) {
                        activity.actionButton.setText(R.string.finish);
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                break;
            // Same as 67 but without the network tip text, so the tip view keeps whatever it
            // already showed.
            case 110:
                LogUtils.logDebug("FileReciverImp", "Ping status: ");
                if (!activity.transferEnded) {
                    activity.contentText.setText(R.string.transfer_failed);
                    activity.layoutHidden2.setVisibility(View.GONE);
                    activity.showResultState(110);
                    activity.markTransferFailed();
                    activity.transferEnded = true;
                    if (!activity.hasInstalling()) {
                        activity.actionButton.setText(R.string.finish);
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                break;
            // Unlike 67 and 110, success does not check transferEnded before applying its state.
            case 70:
                activity.layoutHidden2.setVisibility(View.GONE);
                activity.contentText.setText(R.string.transfer_success);
                activity.showResultState(100);
                activity.progressBar.setVisibility(View.GONE);
                activity.transferEnded = true;
                if (!activity.hasInstalling()) {
                    // Pending uiHandler messages are dropped only on this path; 67 and 110 leave
                    // them queued.
                    activity.uiHandler.removeCallbacksAndMessages(null);
                    activity.actionButton.setText(R.string.finish);
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case 66:
                activity.started = true;
                activity.tipText.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                break;
            case 73:
                // msg.obj must be a boxed Integer here, as it must be in 72, 69, 68, 77 and 78.
                // Any other type throws ClassCastException on this thread.
                int type = (int) msg.obj;
                activity.onTransferSuccess(type);
                break;
            case 72:
                int startedType = (int) msg.obj;
                // The label is kept in typeLabel because message 68 reuses it for each later
                // percentage. For example, the text shows the label with 0 now, and with 45 when a
                // later 68 carries obj 45.
                activity.typeLabel = activity.getResources()
                        .getString(ResourceMapper.getLabelResId(startedType));
                activity.contentText.setText(activity.getResources().getString(R.string.transfer_progress_format,
                        activity.typeLabel, 0));
                activity.showResultState(startedType);
                activity.startTransfer(startedType);
                break;
            case 69:
                int progress = (int) msg.obj;
                activity.progressBar.setProgress(progress);
                break;
            case 68:
                int percent = (int) msg.obj;
                // Progress text stops updating once an end state is set, so a late 68 cannot
                // overwrite the success or failure text.
                if (!activity.transferEnded) {
                    activity.contentText.setText(
                            activity.getResources().getString(
                                    R.string.transfer_progress_format,
                                    activity.typeLabel, percent));
                }
                break;

            // Starts the transfer animation and builds the list once from the received types, all
            // marked as not yet transferred; the header view must be added before setAdapter.
            case 74:
                activity.startAnimations();
                List<FileTypeInfo> types = (List<FileTypeInfo>) msg.obj;
                // Each FileTypeInfo becomes one row that keeps its type, size and count. Rows are
                // appended to items in the order the types arrive.
                for (FileTypeInfo item : types) {
                    ListTypeItem typeItem = new ListTypeItem(item.getType(),
                            item.getSize(),
                            item.getCount(),
                            ListTypeItem.UN_TRANSFER);
                    activity.items.add(typeItem);
                }
                activity.listView.addHeaderView(activity.headerView);
                activity.adapter = new TransferAdapter(activity.items, TransferAdapter.RECIVE, activity);
                activity.listView.setAdapter(activity.adapter);
                break;

            case 77:
                int typeInt = (int) msg.obj;
                activity.changeRestoreStatus(typeInt, 77);
                // A restore result can be the last pending install. If the transfer has already
                // ended and nothing is installing, this releases the button and the screen-on
                // flag.
                if (!activity.hasInstalling() && activity.transferEnded) {
                    activity.actionButton.setText(R.string.finish);
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;

            case 78:
                LogUtils.logDebug(ReciveDataActivity.TAG, "Restore fail");
                int typeFail = (int) msg.obj;
                activity.changeRestoreStatus(typeFail, 78);
                if (!activity.hasInstalling() && activity.transferEnded) {
                    activity.actionButton.setText(R.string.finish);
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case 79:
                String param = (String) msg.obj;
                // obj is the type_progress string built by RestoreCallback; for example, "3_40"
                // gives tag 3 and 40 percent. The row's status view must carry an Integer tag
                // equal to the type, and a malformed string throws here.
                int mTag = Integer.parseInt(param.split("_")[0]);
                int mProgress = Integer.parseInt(param.split("_")[1]);
                activity.textStatus = (TextView) activity.listView.findViewWithTag(mTag);
                // When no view has that tag, the event is only logged and progress for that type
                // is skipped.
                if (activity.textStatus != null) {
                    activity.textStatus.setText(activity.getResources().getString(R.string.item_transfering, mProgress));
                } else {
                    LogUtils.logDebug(ReciveDataActivity.TAG, "tvProgress null");
                }
                break;
            default:
                break;
        }
    }
}
