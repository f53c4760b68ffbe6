/*
 * Hosts two list fragments in one container and switches between them with a right-hand title
 * button, hiding whichever is shown and adding or showing the other in a single transaction. The
 * "defaultPage" Intent extra, 1 when absent, picks the title and is passed on to each fragment.
 * After a recreate, fragments are looked up by tag so they are reused instead of added again, and
 * the sorted view is always shown first.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.physicalexam.ui.fragment.CategoryFragment;
import com.hk1949.jkhypat.physicalexam.ui.fragment.SortFragment;
import com.hk1949.jkhypat.utils.Logger;

public class ProjectInterpreteActivity extends BaseActivity {

	@SuppressLint("NewApi") private Fragment sortExamFragment;
	@SuppressLint("NewApi") private Fragment sortAbnormalFragment;
	@SuppressLint("NewApi") private Fragment assortExamFragment;
	@SuppressLint("NewApi") private Fragment assortAbnormalFragment;
	private FragmentManager fragmentManager;
	private SortFragment sort;
	private CategoryFragment category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_interprete);
		initView();
		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			sort = (SortFragment) fragmentManager.findFragmentByTag("sort");
			category = (CategoryFragment) fragmentManager.findFragmentByTag("category");
		}
		setTabSelection(1);
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		// Any value other than 1 selects the abnormal-interpretation title.
		int i = this.getIntent().getIntExtra("defaultPage", 1);
		if (i == 1) {
			setTitle("体检解读");
		} else {
			setTitle("异常解读");
		}
		setRightText(0);
	}

	private void setRightText(int i) {
		// The button always names the other mode: 0 shows the category label that switches to tab
		// 2, any other value shows the sort label that switches back to tab 1.
		if (i == 0) {
			setRightText("按分类", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightText(1);
					setTabSelection(2);
				}
			});
		} else {
			setRightText("按排序", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightText(0);
					setTabSelection(1);
				}
			});
		}

	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the one chosen below visible.
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (sort == null) {
				sort = new SortFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("defaultPage", this.getIntent().getIntExtra("defaultPage", 1));
				sort.setArguments(bundle);
				// These tags must match the lookups in onCreate for restored fragments to be
				// found.
				transaction.add(R.id.tabframe, sort, "sort");
			} else {
				transaction.show(sort);
			}
			break;
		case 2:
			Logger.e("setTabSelection", "按分类获取信息");
			if (category == null) {
				category = new CategoryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("defaultPage", this.getIntent().getIntExtra("defaultPage", 1));
				category.setArguments(bundle);

				transaction.add(R.id.tabframe, category, "category");
			} else {
				transaction.show(category);
				Logger.e("setTabSelection", "else");
			}
			break;
		default:
			break;
		}
		// Indices other than 1 or 2 still commit, leaving both fragments hidden.
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (sort != null) {
			transaction.hide(sort);
		}
		if (category != null) {
			transaction.hide(category);
		}
	}
}
