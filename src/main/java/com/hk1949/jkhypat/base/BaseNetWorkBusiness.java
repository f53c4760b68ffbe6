package com.hk1949.jkhypat.base;

import com.hk1949.jkhypat.user.UserManager;

/**
 * A network task that runs for an activity: its requests are built in initRQS, their callbacks use
 * the activity for dialogs and toasts.
 */
public abstract class BaseNetWorkBusiness {

    protected BaseActivity mActivity;
    protected UserManager mUserManager;

    public BaseNetWorkBusiness(BaseActivity activity) {
        mActivity = activity;
        mUserManager = UserManager.getInstance();
    }

    public abstract void initRQS();

    public BaseActivity getActivity() {
        return mActivity;
    }
}
