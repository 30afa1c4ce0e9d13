/*
 * Wraps a non-cancelable progress dialog placed full-width at the bottom of one Activity's window.
 * show and dismiss act only when the dialog's showing state would change and the Activity is
 * neither finishing nor destroyed. Both log any exception from the call instead of throwing it, so
 * callers can use them at any point in the Activity's lifecycle.
 */
package com.transsion.onekeytransfer.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.onekeytransfer.R;

public class ProgressDialog {
    private static final String TAG = "Transfer";
    Dialog mDialog;
    Activity mActivity;
    TextView mTvMessage;

    public ProgressDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(mActivity.getApplicationContext(), R.layout.backup_dialog_progress, null);
        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mDialog.setContentView(view);

        // Neither the back key nor a touch outside closes it, so the dialog stays up until dismiss
        // is called.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Same bottom-sheet window setup as BottomDialogBuilder, without any gesture offset.
        window.setWindowAnimations(R.style.animation_bottom_dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    public void dismiss() {
        // Does nothing when the dialog is already hidden or the Activity is going away; any
        // exception from dismiss is logged, not thrown.
        if (mDialog.isShowing() && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.toString());
            }
        }
    }

    /**
     * Takes a string resource id, which TextView.setText(int) resolves itself.
     */
    public void setMessage(int message) {
        mTvMessage.setText(message);
    }

    public void show() {
        // Calling show while the dialog is already showing, or after the Activity starts
        // finishing, does nothing.
        if (!mDialog.isShowing() && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.toString());
            }
        }
    }
}
