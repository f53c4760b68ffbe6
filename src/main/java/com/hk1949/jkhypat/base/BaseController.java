package com.hk1949.jkhypat.base;

import android.view.View;

/**
 * Drives one part of a screen (layView) for its activity. The views are found and the listeners
 * set when the controller is built.
 */
public abstract class BaseController {

    protected BaseActivity mActivity;
    protected View layView;

    public BaseController(BaseActivity activity, View view) {
        mActivity = activity;
        layView = view;
        initViews();
        setListeners();
    }

    public abstract void initViews();

    public abstract void setListeners();

    public BaseActivity getActivity() {
        return mActivity;
    }

    public View findViewById(int id) {
        return layView.findViewById(id);
    }
}
