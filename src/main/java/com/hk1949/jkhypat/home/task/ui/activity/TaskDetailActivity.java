/*
 * Shows one task's detail page in a WebView. The DailyTask arrives as a Serializable extra under
 * KEY_TASK. Without it the screen shows a toast and finishes before any view setup. initView
 * configures the WebView, initValue chooses and loads the URL, and onDestroy tears the WebView
 * down.
 */
package com.hk1949.jkhypat.home.task.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.data.model.MissionDict;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

/**
 *
 * Description: 任务具体内容
 */

public class TaskDetailActivity extends NewBaseActivity {
    /**
     * Callers put the DailyTask into the launching Intent under this key.
     */
    public static final String KEY_TASK = "key_task";
    private CommonTitle commonTitle;
    private DailyTask task;

    private WebView webDetailTask;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        // Setup runs only when a task was passed, because initValue dereferences task and its
        // MissionDict.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        task = (DailyTask) getIntent().getSerializableExtra(KEY_TASK);
        // A missing or null extra makes this false.
        return task != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        webDetailTask = (WebView) findViewById(R.id.web_detail_task);
        webSettings = webDetailTask.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, the activity is registered under the JavaScript name "webkit",
            // and only its @JavascriptInterface methods are reachable from the page. On older
            // versions no interface is added.
            webDetailTask.addJavascriptInterface(TaskDetailActivity.this, "webkit");
        }
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, this lays the page out at screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access is off, so the WebView does not load file: URLs. JavaScript and DOM storage
        // stay on for the page.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initValue() {
        // The generic detail page lives under the web app base URL.
        String webUrl = URL.getWebAppAPI() + "ghp/missionDetails/common?missionId=";

        MissionDict mission = task.getMissionDict();
        // For example, missionId 7 and token "abc" give "...common?missionId=7&token=abc".
        String tokenUrl = webUrl + mission.getMissionId() + "&token=" + mUserManager.getToken(getActivity());

        // 任务自带地址时直接加载该地址，否则加载通用任务详情页
        String missionUrl = mission.getMissionUrl();
        boolean useMissionUrl = !StringUtil.isNull(missionUrl) && URLUtil.isNetworkUrl(missionUrl);
        webDetailTask.loadUrl(useMissionUrl ? missionUrl : tokenUrl);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    /**
     * Sends no network requests; the page load happens in initValue.
     */
    @Override
    protected void initRequest() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null when the launch parameters failed and initView never ran.
        if (webDetailTask != null) {
            webDetailTask.setWebViewClient(null);
            // Loads a blank page and clears history, then detaches the WebView from its parent
            // before destroy. The field is set to null afterwards so nothing uses the destroyed
            // view.
            webDetailTask.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetailTask.clearHistory();
            ((ViewGroup) webDetailTask.getParent()).removeView(webDetailTask);
            webDetailTask.destroy();
            webDetailTask = null;
        }
    }
}
