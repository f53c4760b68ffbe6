/*
 * Hosts FileGetReportFragment under a title bar reading "获取体检报告", whose left button closes the
 * activity. getBindFragment returns a new fragment on each call and keeps the last one in
 * mFileGetReportFragment.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.physicalexam.ui.fragment.FileGetReportFragment;

public class FileGetReportActivity1 extends BaseFragmentActivity {

    FileGetReportFragment mFileGetReportFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("获取体检报告");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        mFileGetReportFragment = new FileGetReportFragment();
        return mFileGetReportFragment;
    }

}
