/*
 * Shows one plan detail by loading a URL, built by URL.getHealthPic from the bean's content path,
 * into a WebView. newInstance stores the bean in the arguments bundle, and onCreateView reads it
 * back before initView uses it, so instances must come from newInstance.
 */
package com.hk1949.jkhypat.device.plan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.DetailPlanBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;

public class PlanPagerFragment extends Fragment {

	private WebView webView;
	private DetailPlanBean bean;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.plan_web_viewer,
				container, false);
		// The key must match the one used in newInstance; a missing argument leaves bean null for
		// initView.
		bean = (DetailPlanBean) getArguments().getSerializable("DetailPlanBean");
		initView(view);
		return view;
	}
	
	private void initView(View v) {
		webView = (WebView) v.findViewById(R.id.webview);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		Logger.e("rose", "--获取图片路径--" + URL.getHealthPic(bean.getContentPath()));
		webView.loadUrl(URL.getHealthPic(bean.getContentPath()));
	}
	
	public static PlanPagerFragment newInstance(DetailPlanBean bean){
		PlanPagerFragment planFragment = new PlanPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DetailPlanBean", bean);
		planFragment.setArguments(bundle);
		return planFragment;
	}
}
