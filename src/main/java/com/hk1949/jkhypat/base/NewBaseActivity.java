package com.hk1949.jkhypat.base;

import android.support.v4.app.FragmentActivity;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.BaseLoadingProgressDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

/**
 * Base of the newer screens. A subclass sets its content view in onCreate and then runs the steps
 * itself, usually after getAndVerifyLaunchParams: initView, initEvent, initValue, initRequest.
 * It is a FragmentActivity, whose findViewById is the platform's generic one that these screens
 * assign without a cast.
 */
public abstract class NewBaseActivity extends FragmentActivity {

    protected DataParser mDataParser = DataParserFactory.getDataParser();

    public UserManager mUserManager = UserManager.getInstance();

    private BaseLoadingProgressDialog mProgressDialog;

    /**
     * For a CommonTitle: the left control closes the screen, the right one does nothing.
     */
    protected CommonTitle.OnTitleClickListener defaultOnTitleClickListener = new CommonTitle.OnTitleClickListener() {
        @Override
        public void onLeftClick() {
            finish();
        }

        @Override
        public void onRightClick() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    /**
     * Reads the intent extras the screen needs; false when one is missing. The base has none.
     */
    protected boolean getAndVerifyLaunchParams() {
        return true;
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initValue();

    protected abstract void initRequest();

    public NewBaseActivity getActivity() {
        return this;
    }

    public void showProgressDialog(String msg) {
        hideProgressDialog();
        mProgressDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressDialogJint(msg);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
