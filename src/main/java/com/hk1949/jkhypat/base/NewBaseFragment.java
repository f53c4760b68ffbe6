package com.hk1949.jkhypat.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.BaseLoadingProgressDialog;

/**
 * Base of the newer fragments. A subclass inflates its view in onCreateView and runs the steps
 * itself: getAndVerifyLaunchParams, initView, initValue, initEvent, initRequest. getTitle names the
 * page in a pager.
 */
public abstract class NewBaseFragment extends Fragment {

    public UserManager mUserManager = UserManager.getInstance();

    private BaseLoadingProgressDialog mProgressDialog;

    /**
     * Reads the arguments the fragment needs; false when one is missing. The base has none.
     */
    protected boolean getAndVerifyLaunchParams() {
        return true;
    }

    protected abstract void initView(View rootView);

    protected abstract void initValue();

    protected abstract void initEvent();

    protected abstract void initRequest();

    public abstract String getTitle();

    public void showProgressDialog(String msg) {
        hideProgressDialog();
        mProgressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.loading_progressdialog);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }
}
