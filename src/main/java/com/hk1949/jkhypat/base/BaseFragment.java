package com.hk1949.jkhypat.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

/**
 * Base of the fragments hosted by a BaseActivity. When the view is made, initViews finds the views
 * of rootView (set there with setRootView or a direct assignment, or earlier in onCreate), then
 * initRQs builds the requests; both run before onActivityCreated. Dialogs and permissions go
 * through the host activity.
 */
public abstract class BaseFragment extends Fragment {

    public View rootView;
    public UserManager mUserManager = UserManager.getInstance();
    protected DataParser mDataParser = DataParserFactory.getDataParser();
    public Handler mHandler = new Handler();

    private LayoutInflater mInflater;
    private ViewGroup mContainer;

    public abstract void initViews();

    public abstract void initRQs();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        initViews();
        initRQs();
        return rootView;
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public void setRootView(int layoutId) {
        rootView = inflate(layoutId);
    }

    public View inflate(int layoutId) {
        LayoutInflater inflater = mInflater != null ? mInflater : LayoutInflater.from(getActivity());
        return inflater.inflate(layoutId, mContainer, false);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showProgressDialog() {
        getBaseActivity().showProgressDialog();
    }

    public void showProgressDialog(String msg) {
        getBaseActivity().showProgressDialog(msg);
    }

    public void showProgressDialog(String msg, boolean isCancelable) {
        getBaseActivity().showProgressDialog(msg, isCancelable);
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            getBaseActivity().hideProgressDialog();
        }
    }

    public void checkPermissionForAndroidM(String[] permissions, BaseActivity.PermissionCallBack callBack) {
        getBaseActivity().checkPermissionForAndroidM(permissions, callBack);
    }

    /**
     * As BaseActivity.sendRQ: shows the wait dialog, drops the proxy's earlier call and posts.
     */
    public void sendRQ(JsonRequestProxy request, JSONObject params) {
        sendRQ(request, params.toString());
    }

    public void sendRQ(JsonRequestProxy request, String params) {
        showProgressDialog();
        request.cancel();
        request.post(params);
    }
}
