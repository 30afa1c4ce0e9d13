/*
 * Builds a full-width dialog anchored to the bottom of the screen from one layout, with a style
 * code choosing which of its two buttons and two extra message lines are visible. The constructor
 * does all view and window setup. Setters then fill in text, from a string resource or plain text,
 * and attach click listeners. create returns the same Dialog instance for the caller to show, and
 * both button handlers call their listener, if any, and then dismiss.
 */
package com.transsion.onekeytransfer.view;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.onekeytransfer.R;

/**
 *	可支持手势导航
 */

public class BottomDialogBuilder{

	/**
	 * Style codes for the constructor. Each matching branch there sets the visibility of both
	 * buttons and both extra messages; any other value leaves the layout's own defaults.
	 */
	public static int CONFIRM_STYLE=0;
	public static int CHOSE_STYLE=1;
	public static int SETTING=2;
	public static int FEATURE_INSTALL=3;
	Context mContext;
	int mDialogStyle;
	Dialog mDialog;
	private final TextView mTvMessage;
	private final TextView mTvMessageOne;
	private final TextView mTvMessageTwo;
	private final TextView mBtnConfirm;
	private final TextView mBtnCancle;
	OnClickListener mOnClickListener;

	/**
	 * The title feature is turned off before setContentView, because Android rejects window
	 * feature requests once content is set.
	 */
	public BottomDialogBuilder(Context context,int dialogStyle) {
		mContext=context;
		mDialogStyle=dialogStyle;
		mDialog=new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflated with the application context rather than the passed context, so theme
		// attributes resolve against the application.
		View view=View.inflate(mContext.getApplicationContext(), R.layout.backup_dialog_bottom, null);

		mTvMessage = (TextView) view.findViewById(R.id.tv_message);
		mTvMessageOne = (TextView) view.findViewById(R.id.tv_message_one);
		mTvMessageTwo = (TextView) view.findViewById(R.id.tv_message_two);

		mBtnConfirm = (TextView) view.findViewById(R.id.button_confirm);
		mBtnCancle = (TextView) view.findViewById(R.id.button_cancle);
		// Example: CONFIRM_STYLE shows only confirm, CHOSE_STYLE shows both buttons and no extra
		// lines, SETTING shows confirm plus both extra lines, and FEATURE_INSTALL shows both
		// buttons and only the first extra line.
		if (dialogStyle==CONFIRM_STYLE) {
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancle.setVisibility(View.GONE);

			mTvMessageOne.setVisibility(View.GONE);
			mTvMessageTwo.setVisibility(View.GONE);
		}
		if(dialogStyle==CHOSE_STYLE){
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancle.setVisibility(View.VISIBLE);
			// Both two-button styles recolor cancel with default_blue, while confirm keeps its
			// layout color unless setBtnConfirmColor changes it.
			mBtnCancle.setTextColor(mContext.getResources().getColor(R.color.default_blue));

			mTvMessageOne.setVisibility(View.GONE);
			mTvMessageTwo.setVisibility(View.GONE);
		}
		if(dialogStyle==SETTING){
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancle.setVisibility(View.GONE);

			mTvMessageOne.setVisibility(View.VISIBLE);
			mTvMessageTwo.setVisibility(View.VISIBLE);

		}
		if(dialogStyle==FEATURE_INSTALL){
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancle.setVisibility(View.VISIBLE);
			mBtnCancle.setTextColor(mContext.getResources().getColor(R.color.default_blue));

			mTvMessageOne.setVisibility(View.VISIBLE);
			mTvMessageTwo.setVisibility(View.GONE);

		}
		mDialog.setContentView(view);
		Window window = mDialog.getWindow();
		// The attributes are edited on the window's own LayoutParams and then written back with
		// setAttributes, because changes to the object alone are not applied.
		WindowManager.LayoutParams attr = window.getAttributes();
		window.setWindowAnimations (R.style.animation_bottom_dialog);
		// A transparent window background replaces the default dialog frame, so only the inflated
		// layout is drawn.
		window.setBackgroundDrawableResource (android.R.color.transparent);
		attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		attr.gravity = Gravity.BOTTOM;
		// If the global flag read here equals 1, or else the system flag does, the dialog sits 20
		// pixels up from the bottom edge. Missing flags read as 0, and with both at 0, y keeps its
		// default.
		if(Settings.Global.getInt(context.getContentResolver(),
				"os_navigationbar_gesture", 0)==1){
			attr.y = 20;
		}else if(Settings.System.getInt(context.getContentResolver(),
				"os_action_navigationbar_gesture", 0)==1){
			attr.y = 20;
		}
		window.setAttributes(attr);

	}

	/**
	 * Returns the single Dialog built in the constructor without showing it, so repeated calls
	 * give the same instance.
	 */
	public Dialog create() {
		return mDialog;
	}

	/**
	 * Button and message setters take string resource ids, except setMessage(String). Setting text
	 * never changes visibility, so text on a button hidden by the style stays hidden.
	 */
	public void setBtnCancleText(int text){
		mBtnCancle.setText(mContext.getResources().getString(text));
	}
	public void setBtnConfirmColor(int color){
		mBtnConfirm.setTextColor(color);
	}
	public void setBtnConfirmText(int text){
		mBtnConfirm.setText(mContext.getResources().getString(text));
	}

	public void setMessage(int message){
		mTvMessage.setText(mContext.getResources().getString(message));
	}

	public void setMessage(String message){
		mTvMessage.setText(message);
	}
	public void setMessageOne(int message){
		mTvMessageOne.setText(mContext.getResources().getString(message));
	}

	public void setMessageTwo(int message){
		mTvMessageTwo.setText(mContext.getResources().getString(message));
	}

	/**
	 * After the listener runs, the cancel click always dismisses the dialog, even when the
	 * listener is null; calling this again replaces the earlier handler.
	 */
	public void setOnCancleListener(final OnClickListener listener) {
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Same behavior for confirm: the listener runs first, then the dialog is dismissed whatever
	 * the listener did.
	 */
	public void setOnConfirmListener(final OnClickListener listener) {
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				mDialog.dismiss();
			}
		});
	}

	/**
	 * No-argument click callback; the dialog is dismissed right after it returns.
	 */
	public static interface OnClickListener {
		public void onClick();
	}
}
