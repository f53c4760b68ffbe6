/*
 * Shows a web page named by the Intent extras "URL" and "title". When a "type" extra is present,
 * it also shows a collect (favorite) icon backed by three JSON requests. onCreate reads the
 * extras, maps the type to a CollectEnum, and builds the request proxies. Outside guide mode, it
 * then asks the server whether the item is collected. That response sets dataId and collectedStat,
 * and updateCollected wires the icon to either collect or cancel. Each collect or cancel response
 * triggers another check, so the icon follows the server's state. initView configures the WebView
 * with JavaScript, a progress bar and a fallback title, loads the URL, and makes the back button
 * step through web history first.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewerActivity extends BaseActivity implements
		View.OnClickListener {
	private String mTitle;
	private String mURL;

	private ImageView iv_top_right, iv_top_right2, ivCollect, ivShare;

	private WebView mWebView;
	private ProgressBar pbLoad;
	private String mType; // 戴入的
	private UserManager mUserManager;
	private CollectionHelper.CollectEnum mEnum;
	private JsonRequestProxy rq_collect, rq_cancel_collect, rq_is_collected;
	/**
	 * collectedStat uses 1 for collected and 2 for not collected; a dataId of -1 means no favorite
	 * id is known.
	 */
	private int collectedStat = 0, dataId = -1;
	/**
	 * Read only when a type is present; without one it keeps its default of 0.
	 */
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

		mUserManager = UserManager.getInstance(this.getActivity());
		mURL = getIntent().getStringExtra("URL");
		mTitle = getIntent().getStringExtra("title");
		mType = getIntent().getStringExtra("type");
		// The findViewById calls below resolve against this layout, which replaces the one set
		// above.
		setContentView(R.layout.activity_discovery_shared_web);
		iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);

		if (!TextUtils.isEmpty(mType)) {
			mId = getIntent().getIntExtra("id", -1);
			// A missing id extra only raises a toast, and setup continues with -1.
			if (mId == -1) {
				ToastFactory.showToast(this.getActivity(), "id错误");
			}
		} else {
			// Without a type there is nothing to collect, so the collect icon is hidden.
			collectedStat = 0;
			iv_top_right2.setVisibility(View.GONE);
		}
		// An empty or unmatched type gives a null enum.
		mEnum = getCollectEnum(mType);

		// The proxies must exist before rqIsCollected posts through them, so they are built even
		// when there is no type.
		initCollectRQs();
		// The icon gets its collect or cancel action from the collected state the server reports.
		if (!AppConfig.isGuideMode() && !TextUtils.isEmpty(mType)) {
			rqIsCollected();
		}
		if (!TextUtils.isEmpty(mTitle))
			setTitle(mTitle);
		initView();
	}

	private void initView() {
		mURL = getIntent().getStringExtra("URL");
		mTitle = getIntent().getStringExtra("title");
		mWebView = (WebView) findViewById(R.id.webview);
		pbLoad = (ProgressBar) findViewById(R.id.pb_load);
		ivCollect = (ImageView) findViewById(R.id.iv_collect_right);
		ivShare = (ImageView) findViewById(R.id.iv_share_right);

		setLeftImageButtonListener(finishActivity);
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// The page's own title is used only when no title extra was given.
				if (TextUtils.isEmpty(mTitle))
					setTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbLoad.setProgress(newProgress);
				// The bar is hidden at 100 and shown again while a later load runs.
				if (newProgress == 100) {
					pbLoad.setVisibility(View.GONE);
				} else {
					pbLoad.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};

		mWebView.setWebChromeClient(wvcc);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}

		});

		loadURL();
	}

	public void loadURL() {
		if (mURL != null) {
			// A zero delay still defers the load to a later message, after the current setup has
			// finished.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(mURL);
					Logger.e("loadUrl " + mURL);
				}
			}, 0);
		}

		// This replaces the finishActivity listener set in initView, so back first walks the page
		// history and leaves only when the history is empty.
		setLeftImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					onBackPressed();
				}
			}

		});
	}

	private void rqCollect() {
		showProgressDialog();

		// Cancelling first drops any in-flight request on this proxy before the new one is posted.
		rq_collect.cancel();
		JSONObject params = new JSONObject();
		try {
			// The key depends on the item kind; for example, Drug with mId 12 posts "drugIdNo":
			// 12.
			params.put(getIdKey(mEnum), mId);
			params.put("modifyDateTime", System.currentTimeMillis());
			params.put("doctorIdNo", mUserManager.getPersonId());
			rq_collect.post(params);
		} catch (JSONException e) {
			ToastFactory.showToast(getActivity(), "参数错误");
			e.printStackTrace();
		}

	}

	private void rqCancelCollect(String dataId) {
		showProgressDialog();

		// The cancel URL is built per call because it carries the favorite id; the body is empty.
		rq_cancel_collect.setURL(URL.cancelCollect(mType, dataId,
				mUserManager.getToken()));
		rq_cancel_collect.cancel();
		JSONObject params = new JSONObject();
		rq_cancel_collect.post(params);
	}

	private void rqIsCollected() {
		showProgressDialog();
		rq_is_collected.cancel();
		JSONObject params = new JSONObject();
		try {
			params.put(getIdKey(mEnum), mId);
			params.put("personIdNo", mUserManager.getPersonId());
			rq_is_collected.post(params);
		} catch (JSONException e) {
			ToastFactory.showToast(getActivity(), "参数错误");
			e.printStackTrace();
		}
	}

	// 1: collected, 2: not collected, anything else: unknown state
	private void updateCollected(int collectStat) {
		if (collectStat == 1) {
			iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
			iv_top_right2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// dataId is the favorite id from the latest is-collected response.
					rqCancelCollect("" + dataId); // 收藏才能取消收藏
				}
			});
		} else if (collectStat == 2) {
			iv_top_right2.setImageResource(R.drawable.icon_shoucang2);
			iv_top_right2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rqCollect();
				}
			});
		} else {
			// Any state other than 1 or 2 hides the icon instead of wiring an action.
			iv_top_right2.setVisibility(View.GONE);
			ToastFactory.showToast(this.getActivity(), "未知错误");
		}
	}

	private void initCollectRQs() {
		// The collect and check URLs depend only on type and token, so they are fixed here; the
		// cancel URL is left empty until rqCancelCollect sets it.
		rq_collect = new JsonRequestProxy(URL.collect(mType,
				mUserManager.getToken()));
		rq_cancel_collect = new JsonRequestProxy("");
		rq_is_collected = new JsonRequestProxy(URL.isCollected(mType,
				mUserManager.getToken()));
		// After collecting or cancelling, the state (and the favorite id a cancel needs) is read
		// again from the server.
		rq_collect.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
			@Override
			public void onResponse(JSONObject res) {
				ToastFactory.showToast(getActivity(), "收藏成功");
				rqIsCollected();
			}
		});
		rq_cancel_collect.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
			@Override
			public void onResponse(JSONObject res) {
				ToastFactory.showToast(getActivity(), "已取消收藏");
				rqIsCollected();
			}
		});
		// "data" is the favorite id when the item is collected, and absent when it is not.
		rq_is_collected.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
			@Override
			public void onResponse(JSONObject res) {
				// For example, "data": 57 gives dataId 57 and state 1; a missing "data" gives -1
				// and state 2.
				dataId = res.optInt("data", -1);
				collectedStat = dataId == -1 ? 2 : 1;
				updateCollected(collectedStat);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No ids are handled, so every click falls to the default case.
		switch (v.getId()) {
		default:
			break;
		}
	}

	public static CollectionHelper.CollectEnum getCollectEnum(String type) {
		CollectionHelper.CollectEnum ce = null;
		// Each branch compares the enum's string value with type; ClinicCase has no branch, so
		// this method never returns it.
		if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Drug)
				.equals(type)) {
			ce = CollectionHelper.CollectEnum.Drug;
		} else if (CollectionHelper.getEnumValue(
				CollectionHelper.CollectEnum.Disease).equals(type)) {
			ce = CollectionHelper.CollectEnum.Disease;
		} else if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Item)
				.equals(type)) {
			ce = CollectionHelper.CollectEnum.Item;
		} else if (CollectionHelper.getEnumValue(
				CollectionHelper.CollectEnum.ClinicDoc).equals(type)) {
			ce = CollectionHelper.CollectEnum.ClinicDoc;
		} else if (CollectionHelper.getEnumValue(
				CollectionHelper.CollectEnum.Lesson).equals(type)) {
			ce = CollectionHelper.CollectEnum.Lesson;
		}
		return ce;
	}

	private String getIdKey(CollectionHelper.CollectEnum ce) {
		String value = null;
		// Each kind maps to the JSON key that carries its id; anything else leaves the key null.
		switch (ce) {
		case Drug:
			value = "drugIdNo";
			break;
		case Disease:
			value = "diseaseIdNo";
			break;
		case Item:
			value = "itemIdNo";
			break;
		case ClinicCase:
			value = "caseIdNo";
			break;
		case ClinicDoc:
			value = "docIdNo";
			break;
		case Lesson:
			value = "lessonIdNo";
			break;
		default:
			break;

		}
		return value;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
