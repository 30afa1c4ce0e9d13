/*
 * Fluent builder for a centered confirmation dialog whose title, message and two buttons come from
 * one inflated layout. Each setter changes the Dialog or its views at once and returns this, so
 * calls chain, and create returns the same Dialog for the caller to show. Title and message
 * setters ignore empty text, button setters attach text plus a handler and make the button
 * visible, and every button click runs its callback and then dismisses.
 */
package com.transsion.onekeytransfer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.onekeytransfer.R;

public class DialogBuilder {
	private RelativeLayout mRelaTitle;
	private Button mNegative;
	private Button mPositive;
	private TextView mMessage;
	private TextView mTitle;
	Dialog mDialog;
	private Context mContext;

	/**
	 * The title feature is requested before setContentView below, which Android requires;
	 * requesting it later throws.
	 */
	public DialogBuilder(Context context) {
		mDialog = new Dialog(context);
		mContext = context;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with the application context and cast to LinearLayout, so the layout root must
		// be a LinearLayout.
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.backup_dialogbuilder_confirm, null);
		mDialog.setContentView(contentView);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		mTitle = (TextView) contentView.findViewById(R.id.dialog_title);
		mMessage = (TextView) contentView.findViewById(R.id.dialog_message);
		mPositive = (Button) contentView.findViewById(R.id.dialog_positive);
		mNegative = (Button) contentView.findViewById(R.id.dialog_negative);
		mRelaTitle = (RelativeLayout) contentView.findViewById(R.id.rela_title);
	}

	/**
	 * Returns the Dialog created in the constructor, with every setter change already applied,
	 * without showing it.
	 */
	public Dialog create() {
		return this.mDialog;
	}

	/**
	 * Only BUTTON_NEGATIVE and BUTTON_POSITIVE are accepted; BUTTON_NEUTRAL or any other value
	 * throws IllegalArgumentException, so nothing is returned for chaining.
	 */
	public DialogBuilder setButtonColor(int which, int color) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			mNegative.setTextColor(color);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			mPositive.setTextColor(color);
			break;
		default:
			throw new IllegalArgumentException("no such button!");
		}
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	/**
	 * Resource overloads resolve the string with the builder's context and delegate, so they
	 * follow the same empty-text rule.
	 */
	public DialogBuilder setMessage(int textId) {
		return setMessage(mContext.getResources().getString(textId));
	}

	/**
	 * Null or empty text returns early and leaves earlier text and visibility unchanged; for
	 * example, setMessage("") after setMessage("Hi") still shows Hi.
	 */
	public DialogBuilder setMessage(CharSequence message) {
		if (message == null || message.length() == 0)
			return this;
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, OnClickCallback clickCallback) {
		return setNegativeButton(mContext.getResources().getString(textId), clickCallback);
	}

	/**
	 * The handler passes this builder's Dialog to the callback and then dismisses it, so a
	 * callback cannot keep the dialog open. Calling again replaces both the text and the handler.
	 */
	public DialogBuilder setNegativeButton(CharSequence text, final OnClickCallback clickCallback) {
		mNegative.setText(text);
		mNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					clickCallback.onClick(mDialog);
				}
				mDialog.dismiss();
			}
		});
		mNegative.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * INVISIBLE keeps the title's space in the layout, and the title bar height is then forced to
	 * the backup_dp_32 dimension. The cast needs the bar's parent to be a LinearLayout.
	 */
	public DialogBuilder setNoTitle(Context context) {
		mTitle.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams relaParams = (LinearLayout.LayoutParams) mRelaTitle.getLayoutParams();
		relaParams.height = context.getResources().getDimensionPixelOffset(R.dimen.backup_dp_32);
		mRelaTitle.setLayoutParams(relaParams);
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mDialog.setOnCancelListener(onCancelListener);
		return this;
	}

	public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mDialog.setOnDismissListener(onDismissListener);
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, OnClickCallback clickCallback) {
		return setPositiveButton(mContext.getResources().getString(textId), clickCallback);
	}

	public DialogBuilder setPositiveButton(CharSequence text, final OnClickCallback clickCallback) {
		mPositive.setText(text);
		mPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					clickCallback.onClick(mDialog);
				}
				mDialog.dismiss();
			}
		});
		mPositive.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * A disabled positive button drops to 30% opacity and enabling restores full opacity. The null
	 * check only matters when findViewById found no such view.
	 */
	public DialogBuilder setPositiveButtonEnable(boolean enable) {
		if (mPositive != null) {
			mPositive.setEnabled(enable);
			if (enable)
				mPositive.setAlpha(1f);
			else
				mPositive.setAlpha(0.3f);
		}
		return this;
	}

	public DialogBuilder setTitle(int textId) {
		return setTitle(mContext.getResources().getString(textId));
	}

	/**
	 * Same rule as setMessage: empty text is skipped, so a title that is already shown is not
	 * cleared or hidden.
	 */
	public DialogBuilder setTitle(CharSequence title) {
		if (title == null || title.length() == 0)
			return this;
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Receives the dialog that owns the clicked button; the dialog is dismissed right after the
	 * callback returns.
	 */
	public interface OnClickCallback {
		void onClick(Dialog dialog);
	}
}
