/*
 * Start screen that either shows a splash and then opens MainActivity, or shows a three-page image
 * guide. The guide appears only when the stored last-run version differs from the current version
 * name and the first-install flag is still set. In that case user info is cleared and both stored
 * values are updated, so the next launch skips the guide; after 2 seconds the splash is swapped
 * for the guide. Otherwise, after 1.5 seconds, a stored token turns guide mode off and
 * MainActivity opens. From the guide, one button opens MainActivity, the other opens login, and a
 * login-success broadcast also opens MainActivity.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.utils.AppVersionUtil;

/**
 * 启动界面
 *
 */
public class SplashActivity extends NewBaseActivity {
    /**
     * 切换引导页时是否需要跟上个版本比较
     */
    private static final boolean GUIDE_PAGE_CHANGED_COMPARE_WITH_LAST_VERSION = false;

    /**
     * 比较记录里当前运行的软件版本与现有的版本号是否相同，
     * 为true时，不显示引导页
     * 不相同时，做是否显示引导页的判断
     */
    private boolean sameVersionCompareWithLastRunApp;

    /**
     * 判断是否第一次安装软件
     * 是的话进入引导页
     */
    private boolean firstInstall;
    private boolean forceShowGuide;

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    private View splashView;
    private View guideView;
    private ViewPager guideImages;
    private Button taste;
    private Button login;

    /**
     * Its length must not exceed the 3 slots of imageViews, because getCount uses this length
     * while the adapter indexes imageViews.
     */
    private int[] imageIds = new int[]{
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3
    };

    private View[] imageViews = new View[3];

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // initView must run before initEvent, which sets listeners on the buttons it finds.
        initView();
        initEvent();
        initValue();
        initRequest();
        showSplashOrGuide();
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(loginReceiver, loginReceiverFilter);
    }

    /**
     * Example: stored "1.2" and current "1.3" give false for the same-version flag.
     */
    private void calculateGuideSigns() {
        String currentAppVersion = AppVersionUtil.getAppVersionName(SplashActivity.this);
        String runApp = globalConfigRequester.getVersionOfLastRunApp(SplashActivity.this);

        sameVersionCompareWithLastRunApp = currentAppVersion.equals(runApp);
        firstInstall = globalConfigRequester.isFirstInstall(SplashActivity.this);
        forceShowGuide = false;
    }

    /**
     * A matching version wins over everything, so first install alone shows nothing when the
     * stored version already equals the current one.
     */
    private boolean needShowGuide() {
        boolean needShow;
        if (sameVersionCompareWithLastRunApp) {
            needShow = false;
        } else if (firstInstall) {
            needShow = true;
        } else if (forceShowGuide) {
            needShow = true;
        } else {
            needShow = false;
        }
        return needShow;
    }

    /**
     * After this runs, the next launch sees the same version and skips the guide.
     */
    private void setShowGuideConfigs() {
        globalConfigRequester.setFirstInstall(SplashActivity.this, false);
        globalConfigRequester.setCurrentRunVersion(SplashActivity.this, AppVersionUtil.getAppVersionName(SplashActivity.this));
    }

    @Override
    protected void initView() {
        splashView = findViewById(R.id.splash);
        guideView = findViewById(R.id.layout_guide);
        guideImages = (ViewPager) findViewById(R.id.guide_images);
        taste = (Button) findViewById(R.id.taste);
        login = (Button) findViewById(R.id.login);
    }

    @Override
    protected void initEvent() {
        taste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays open; it finishes when the login-success broadcast arrives.
                Intent login = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                startActivity(login);
            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {

    }

    private void showSplashOrGuide() {
        calculateGuideSigns();
        if (needShowGuide()) {
            // Clears stored user info, so the guide always starts logged out.
            mUserManager.clearInfo();
            setShowGuideConfigs();
            initGuideImages();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashView.setVisibility(View.GONE);
                    guideView.setVisibility(View.VISIBLE);
                }
            }, 2000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //闪屏跳转前判断是否有token保存，有则关闭游客模式
                    if (null != mUserManager.getToken(SplashActivity.this)) {
                        AppConfig.setGuideMode(false);
                    }
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1500);
        }
    }

    /**
     * The page views are built once and reused, so the adapter adds and removes the same
     * instances.
     */
    private void initGuideImages() {
        for (int i = 0; i < imageIds.length; i++) {
            ImageView v = new ImageView(this);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setImageResource(imageIds[i]);
            imageViews[i] = v;
        }
        guideImageAdapter = new GuideImageAdapter();
        guideImages.setAdapter(guideImageAdapter);
    }

    private GuideImageAdapter guideImageAdapter;

    private class GuideImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's key object is its ImageView, so identity comparison is enough.
            return v == o;
        }

        @Override
        public void destroyItem(View v, int position, Object object) {
            ((ViewPager) v).removeView(imageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews[position]);
            return imageViews[position];
        }

    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }
    };
    private IntentFilter loginReceiverFilter = new IntentFilter("action_login_success");

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed runnable, so a splash closed early does not start MainActivity
        // or switch views later.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(loginReceiver);
    }
}
