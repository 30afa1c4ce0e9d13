/*
 * Gives subclasses a toolbar with a title view, back button and select checkbox, plus a progress
 * dialog they can show and dismiss. initToolbar has to run first: it finds the toolbar in the
 * inflated layout and caches its children, and until it does every toolbar helper quietly does
 * nothing because toolbar is still null.
 */
package com.transsion.onekeytransfer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.view.ProgressDialog;

/**
 * Base fragment with shared toolbar and progress dialog helpers.
 */
public abstract class BaseTransferFragment extends Fragment {
    /**
     * Null until initToolbar finds it in the layout; every toolbar helper checks it first.
     */
    public Toolbar toolbar;
    public ImageButton backButton;
    public CheckBox selectCheckBox;
    /**
     * Built on the first show and reused afterwards, since dismiss keeps the instance.
     */
    private ProgressDialog progressDialog;

    /**
     * Only toolbar is checked, so this relies on initToolbar having found both the back button and
     * the checkbox.
     */
    public void switchToSelectMode() {
        if (toolbar != null) {
            backButton.setVisibility(View.GONE);
            selectCheckBox.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleRes(int resId) {
        if (toolbar != null) {
            ((TextView) (toolbar.findViewById(R.id.transsion_toolbar_title))).setText(getResources().getString(resId));
        }
    }

    /**
     * Only the first call's activity is used to build the dialog; later calls reuse it and change
     * only its message.
     */
    public void showProgressDialog(int resId, Activity activity) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        if (progressDialog != null) {
            LogUtils.logDebug("TransferActivity", "progress show");
            progressDialog.setMessage(resId);
            progressDialog.show();
        }
    }

    public void initToolbar(View rootView, AppCompatActivity activity) {
        toolbar = (Toolbar) rootView.findViewById(R.id.transsion_toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            // Clearing the built-in title keeps it from showing alongside the custom title view
            // that setTitle and setTitleRes fill.
            toolbar.setTitle((CharSequence) null);
            backButton = (ImageButton) toolbar.findViewById(R.id.transsion_toolbar_back);
            selectCheckBox = (CheckBox) toolbar.findViewById(R.id.transsion_toolbar_checkbox);
        }
    }

    public void setTitle(String title) {
        if (toolbar != null) {
            ((TextView) (toolbar.findViewById(R.id.transsion_toolbar_title))).setText(title);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            LogUtils.logDebug("TransferActivity", "progress dismiss");
            progressDialog.dismiss();
        }
    }

    public void setNavigationIconRes(int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    public void setBackgroundRes(int resId) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(resId);
        }
    }
}
