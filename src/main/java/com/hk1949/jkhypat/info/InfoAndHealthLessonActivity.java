/*
 * Hosts two tabs in one container: setTabSelection hides whichever of the info and lesson
 * fragments exist, then shows or creates the fragment for the requested index in a single
 * transaction and sets the screen title to match. Fragments are added under the tags "info" and
 * "vedio", so after a restore onCreate looks them up by tag instead of creating duplicates. The
 * starting tab comes from the "defaultPage" extra.
 */
package com.hk1949.jkhypat.info;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.InfoTypeBean;

import java.util.ArrayList;

public class InfoAndHealthLessonActivity extends BaseActivity implements
		View.OnClickListener {
	private FragmentManager fragmentManager;
	private InfoFragment infoFragment;
	private VedioFragment vedioFragment;
	private ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();

	private ArrayList<View> fViews = new ArrayList<View>();
	private static int selectIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutri_control);
		initView();
		fragmentManager = getSupportFragmentManager();
		// On recreation the fragment manager has already re-added the fragments, so reusing them
		// by tag keeps setTabSelection from adding a second copy on top.
		if (savedInstanceState != null) {
			infoFragment = (InfoFragment) fragmentManager.findFragmentByTag("info");
			vedioFragment = (VedioFragment) fragmentManager.findFragmentByTag("vedio");
		}
		// Without the extra, the info tab (1) opens.
		setTabSelection(getIntent().getIntExtra("defaultPage", 1));
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。1表示健康资讯，2表示健康课堂。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index other than 1 or 2 leaves both fragments hidden and the title unchanged, because
		// the hide step has already run.
		switch (index) {
		case 1:
			setTitle("健康资讯");
			if (infoFragment == null) {
				infoFragment = new InfoFragment();
				transaction.add(R.id.tabframe, infoFragment, "info");
			} else {
				// 如果infoFragment不为空，则直接将它显示出来
				transaction.show(infoFragment);
			}
			break;
		case 2:
			setTitle("健康课堂");
			if (vedioFragment == null) {
				vedioFragment = new VedioFragment();
				transaction.add(R.id.tabframe, vedioFragment, "vedio");
			} else {
				// 如果vedioFragment不为空，则直接将它显示出来
				transaction.show(vedioFragment);
			}
			break;
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (infoFragment != null) {
			transaction.hide(infoFragment);
		}
		if (vedioFragment != null) {
			transaction.hide(vedioFragment);
		}
	}

}
