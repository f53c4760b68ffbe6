/*
 * Holds one loading dialog for a given Activity. showProgressDialog replaces any dialog this
 * instance already holds, and hideProgressDialog dismisses it.
 */
package com.hk1949.jkhypat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.BaseLoadingProgressDialog;

public class DialogUtil {
	
	Activity mActivity;
	BaseLoadingProgressDialog mProressDialog; // 加载条

	/**
	 * This theme is shared by every dialog that this class builds.
	 */
	private static int publicTheme = R.style.loading_progressdialog;

	public DialogUtil(Activity activity) {
		this.mActivity = activity;
	}
	

	/**
	 * 显示加载对话框，只在页面未结束时显示
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog( String msg, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		// A dialog that is still showing is dismissed before the field is overwritten, so repeated
		// calls leave only one dialog on screen.
		if (mProressDialog != null && mProressDialog.isShowing()) {
			mProressDialog.dismiss();
		}
		mProressDialog = null;
		mProressDialog = new BaseLoadingProgressDialog(mActivity,
				publicTheme);
		mProressDialog.setOnCancelListener(listener);
		mProressDialog.setCancelable(cancelable);
		mProressDialog.setProgressDialogJint(msg);
		// Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
		// If the Activity is finishing, the dialog is still built and stored but never shown.
		if (Build.VERSION.SDK_INT >= 17) {
			if (null != mActivity && !mActivity.isFinishing()
					&& !mActivity.isDestroyed())
				mProressDialog.show();
		} else {
			if (null != mActivity && !mActivity.isFinishing())
				mProressDialog.show();
		}
	}


	/**
	 * 隐藏对话框
	 * 
	 */
	public void hideProgressDialog() {
		// The field is cleared only after dismiss succeeds. If dismiss throws, the exception is
		// swallowed and the reference is kept.
		if (mProressDialog != null && mProressDialog.isShowing()) {
			if (mActivity != null) {
				try {
					mProressDialog.dismiss();
					mProressDialog = null;
				} catch (Exception e) {
				}

			}
		}
	}

}
