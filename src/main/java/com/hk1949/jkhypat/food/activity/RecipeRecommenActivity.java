/*
 * Loads all recipe health types, keeps those with two-character codes and shows one tab per type,
 * each holding a FatFoodFragment built from that code. onCreate must run initViews and initRQs
 * before rqType, since rqType uses both the views and rq_type. The tab indicator stays hidden
 * until a reply has filled typeLists and a pager adapter has been attached.
 */
package com.hk1949.jkhypat.food.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeRecommenActivity extends BaseActivity {

	private TabPageIndicator indicator;
	private ViewPager vPager;
	private JsonRequestProxy rq_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_recommen);
		initViews();
		initRQs();
		rqType();
	}

	private void initViews() {
		setLeftImageButtonListener(finishActivity);
		setTitle("营养食谱");
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// Hidden so that no empty tab strip shows before the types arrive.
		indicator.setVisibility(View.GONE);
	}

	private void initRQs() {
		rq_type = new JsonRequestProxy(URL.queryAllRecipeType());
		rq_type.setCache(false);
		rq_type.setCacheTime(604800000);
		rq_type.setCacheName("cache_recipe_type");
		rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				typeOnResponse(response);
			}

			// Dismisses the dialog shown by rqType, then rebuilds typeLists and the pager adapter
			// from scratch on each successful reply.
			private void typeOnResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONArray datas = jo.getJSONArray("data");
						typeLists.clear();
						for (int i = 0; i < datas.length(); i++) {
							JSONObject object = datas.getJSONObject(i);
							String healthTypeCode = object
									.getString("healthTypeCode");
							String healthTypeName = object
									.getString("healthTypeName");
							// Only two-character codes become tabs; for example, "01" is kept and
							// "0101" is skipped.
							if (healthTypeCode.length() == 2) {
								RecipeType type = new RecipeType();
								type.healthTypeCode = healthTypeCode;
								type.healthTypeName = healthTypeName;
								typeLists.add(type);
							}
						}
						// The adapter reads the activity's typeLists field, so that field must be
						// filled before this point.
						pagerAdapter = new MyPagerFragment(
								getSupportFragmentManager(), typeLists);
						vPager.setAdapter(pagerAdapter);
						// The indicator takes its tab labels from getPageTitle.
						indicator.setViewPager(vPager);
						indicator.setVisibility(View.VISIBLE);
						vPager.setCurrentItem(0);
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseSuccess(String successMessage) {

			}

			@Override
			public void onResponseLocal(String response) {

			}

			@Override
			public void onResponseError(String erroMessage) {
				// The dialog is dismissed here as well as on a result, so a failed load does not
				// leave it showing.
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});

	}

	/**
	 * Shows a progress dialog and posts an empty parameter map; both the result path and the error
	 * path dismiss the dialog.
	 */
	private void rqType() {
		showProgressDialog();
		rq_type.cancel();
		final HashMap<String, String> maps = new HashMap<String, String>();
		rq_type.post(maps);
	}

	private MyPagerFragment pagerAdapter;
	private ArrayList<RecipeType> typeLists = new ArrayList<RecipeType>();

	/**
	 * Reads the enclosing activity's typeLists rather than the constructor argument.
	 * FragmentStatePagerAdapter calls getItem only when a page is needed, and it may destroy
	 * off-screen fragments while keeping their saved state.
	 */
	public class MyPagerFragment extends FragmentStatePagerAdapter {
		public MyPagerFragment(FragmentManager fm,
				ArrayList<RecipeType> typeLists) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FatFoodFragment
					.newInstance(typeLists.get(position).healthTypeCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeLists.get(position).healthTypeName;
		}

		@Override
		public int getCount() {
			return typeLists.size();
		}
	}

	/**
	 * Code and display name for one type; the code is passed to FatFoodFragment.newInstance.
	 */
	public class RecipeType {
		public String healthTypeCode;
		public String healthTypeName;
	}

}
