/*
 * Shows one detail page of a physical-exam package in a WebView nested inside a ScrollView.
 * onCreate reads the PhysicalExamService and a numeric "code" from the arguments. loadUrl maps
 * that code to a page index, builds the URL with URL.phyPackageDetail and loads it. After each
 * page finishes, the WebView height is set from its content height so that the outer ScrollView
 * does the scrolling, and the scroll position is reset to the top.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;

public class PhysicalExamDetailFragment extends BaseFragment {
    public static final String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    PhysicalExamService examBean;

    int serviceIdNo;

    ScrollView scrollView;
    UserManager mUserManager;


    private WebView webView;


    ArrayList<PhysicalItem> recommends = new ArrayList<>();
    ArrayList<PhysicalItem> presents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        // Both arguments are read without a guard, so the fragment needs an arguments Bundle, and
        // code must later parse as an integer in loadUrl.
        code = getArguments().getString("code");
        examBean = (PhysicalExamService) getArguments().getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
        // A missing service closes the host activity; serviceIdNo is set only when the service
        // exists.
        if (examBean == null) {
            ToastFactory.showToast(getActivity(), "传入的参数不正确");
            getActivity().finish();
        } else {
            serviceIdNo = examBean.getServiceIdNo();
        }
    }

    int contentType;

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.exam_page_web_viewer));
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView可以使用JS
        // Page JavaScript can call JSCHANNEL.getContentHeight, which only logs the value it is
        // given. The actual resizing happens in onPageFinished.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getContentHeight(String height) {
                Logger.e("JavascriptInterface contentHeight " + height);
            }
        }, "JSCHANNEL");
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        loadUrl();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run directly, so the scroll reset runs after the current message on
        // mHandler's queue.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Offset added to the content index when the page URL is built.
     */
    public static int VIEW_NUM = 1;
    private String url;
    private String code;


    private void loadUrl() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView.
                view.loadUrl(url);  //在当前WebView中打开链接
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);


                // 页面加载完成后按内容高度调整WebView高度
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after a one-second delay and only while the host activity is still
                        // alive. The content height, in CSS units, is converted with
                        // DensityUtil.fromDpToPx and becomes the WebView's layout height. For
                        // example, 800 becomes 1600 px at density 2.
                        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
                            view.requestLayout();
                            int height = view.getContentHeight();
                            Logger.e("mars", "content height " + height + " mHeight " + view.getMeasuredHeight());
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            Logger.e("mars", "view height " + params.height);
                            params.height = (int) DensityUtil.fromDpToPx(height);
                            webView.setLayoutParams(params);
                            webView.requestLayout();
                        }
                    }
                }, 1000);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // When the package has recommended items, code 1 hides the WebView and codes of 2 or more
        // drop by one, so code 3 gives index 2 and then page 3 after adding VIEW_NUM. Without
        // recommended items, code 3 goes straight to page 4.
        contentType = Integer.parseInt(code);
        if (PhysicalExamProcessor.haveRecommend(examBean)) {
            if (contentType == 1) {
                webView.setVisibility(View.GONE);
            } else {
                if (contentType >= 2) {
                    contentType = contentType - 1;
                }
                webView.setVisibility(View.VISIBLE);
                url = URL.phyPackageDetail(serviceIdNo, contentType + VIEW_NUM, 1);
            }
        } else {
            url = URL.phyPackageDetail(serviceIdNo, contentType + VIEW_NUM, 1);
        }
        webView.loadUrl(url);
        Logger.e("地址 " + url);
    }


    @Override
    public void initRQs() {

    }


}
