/*
 * Shows a device data report in a WebView, lets the user pick a date range, and shares a
 * screenshot of the report. onCreate binds views, then calls initViews, initValue and initEvent.
 * initViews sets up the WebView and the header image for reportType, initValue sets the labels and
 * startTime/endTime to the last month up to today, and initEvent wires the title and date clicks;
 * the first load then requests monthly data. Each date pick updates startTime or endTime, derives
 * the query granularity from the span through calculateType, and reloads a URL built with the
 * person id and token from mUserManager. Sharing captures layWebViewContainer to a cached image
 * after a 100 ms delay, opens a share board, and deletes the image once a share succeeds.
 */
package com.hk1949.jkhypat.device.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenShotUtil;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.FullWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 数据报告
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class ReportActivity extends BaseActivity {
    // Report kind, read from the "reportType" intent extra with 0 as default. Values 1, 2 and 3
    // pick distinct header images, and the value is passed into every report URL.
    int reportType;
    private CommonTitle commonTitle;
    @BindView(R.id.layWebViewContainer)
    ViewGroup layWebViewContainer;
    @BindView(R.id.layPart1)
    ViewGroup layPart1;
    @BindView(R.id.tvReportDate)
    TextView tvReportDate;
    @BindView(R.id.ivSharedHead)
    ImageView ivSharedHead;
    TextView tvDay;
    TextView tvWeek;
    TextView tvMonth;
    @BindView(R.id.layLogo)
    ViewGroup layLogo;
    @BindView(R.id.rootView)
    View rootView;
    private TextView tvStartDate;
    private TextView tvEndDate;
    // Found by id in initViews rather than bound, so initViews must run before any loadURL call.
    FullWebView webview;
    // Receives share outcomes. It is assigned inside share once a screenshot path is ready, and
    // the board's click handler reads the field only when the user taps a platform.
    private UMShareListener umShareListener;
    // Begin-of-day milliseconds of the range's first day. Both date-pick callbacks read it when
    // they rebuild the URL.
    private long startTime; //默认开始时间为近一个月
    private long endTime; //默认结束时间为当天

    // calculateType overwrites this on every date pick, and the value becomes the queryType of the
    // URL.
    public int selection = 2;// 0:day; 1:week; 2:month; 3:year

    // Order matters: views must be bound and found before initValue and initEvent touch them, and
    // mUserManager must be set before getURL reads the person id and token.
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_report);
        ButterKnife.bind(this);

        reportType = getIntent().getIntExtra("reportType", 0);
        mUserManager = UserManager.getInstance(getActivity());

        initViews();
        initValue();
        initEvent();

        // The first load uses the default month selection and runs from the start of the day one
        // month ago to the end of today, the same range initValue stores in startTime and endTime.
        loadURL(getURL(
                selection,
                reportType,
                CalendarUtil.getBeginOfDayInMills(initTime()),
                CalendarUtil
                        .getEndOfDayInMills(System.currentTimeMillis())));
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Takes the identity explicitly; the string that URL.getDeviceDataReport builds from all six
    // values is what loadURL opens.
    private String getURL(int queryType, int reportType, int personId,
                          String token, long from, long to) {
        return URL.getDeviceDataReport(queryType, reportType, personId, token,
                from, to);
    }

    // Fills in the person id and token from mUserManager, so it must not run before onCreate
    // assigns mUserManager.
    private String getURL(int queryType, int reportType, long from, long to) {
        return getURL(queryType, reportType, mUserManager.getPersonId(),
                mUserManager.getToken(), from, to);
    }

    private void initViews() {// 根据报告类型切换标题图片
        // Types other than 1, 2 and 3 leave the layout's default header image in place.
        if (reportType == 1) {
            ivSharedHead.setImageResource(R.drawable.share_head_bp);
        } else if (reportType == 2) {
            ivSharedHead.setImageResource(R.drawable.share_head_bs);
        } else if (reportType == 3) {
            ivSharedHead.setImageResource(R.drawable.share_head_bf);
        }
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);

        webview = (FullWebView) findViewById(R.id.webview);
        // JavaScript on and the cache mode set to LOAD_NO_CACHE, so each load of a new range is
        // fetched rather than served from cache.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A wide viewport plus overview mode lets the page lay out at its own declared width and
        // then zoom out to fit the screen width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Links followed in the page load in this same WebView; returning true tells WebView the
        // navigation was handled here.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight "
                        + view.getContentHeight() + " height " + view.getHeight());
                view.requestLayout(); //刷新样式，重新请求视图
            }
        });

        // The header first shows today's date in a year-month-day Chinese pattern. The date-pick
        // callbacks later replace it with the two range labels joined by "~".
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy" + "年" + "MM" + "月" + "dd" + "日");
        tvReportDate.setText(sdf.format(new Date()));      //设置报告生成日期
    }

    /**
     * * 初始化时间
     * @return long类型开始时间毫秒数（beginTime）
     */
    private long initTime() {
        long curStartTime=CalendarUtil
                        .getBeginOfDayInMills(System.currentTimeMillis()); // 初始化开始时间
        // Calendar.add clamps the day when the earlier month is shorter, so from the start of the
        // 31st, following a 30-day month, the result is the start of the 30th.
        Calendar cal=Calendar.getInstance(); // 初始化日历类
        cal.setTimeInMillis(curStartTime); // 传入当前的的开始时间
        cal.add(Calendar.MONTH,-1); // 在当前的开始时间减去一个月
        return cal.getTimeInMillis();// 返回计算好的的开始时间的毫秒数（beginTime）
    }

    // The labels and the stored range come from the same sources (initTime and the current time),
    // so what the user sees matches what is queried at start.
    private void initValue() {
        tvStartDate
                .setText(DateUtil.getFormatDate(initTime(),"yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        long curStartTime=CalendarUtil
                .getBeginOfDayInMills(System.currentTimeMillis()); // 初始化开始时间
        Calendar cal=Calendar.getInstance(); // 初始化日历类
        cal.setTimeInMillis(curStartTime); // 传入当前的的开始时间
        cal.add(Calendar.MONTH,-1); // 在当前的开始时间减去一个月
        startTime =initTime();
        // The end of today's day, as computed by CalendarUtil, pairs with the begin-of-day start
        // from initTime.
        endTime =CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());

    }

    // Must run after initViews, because commonTitle and both date labels are found there and would
    // otherwise still be null.
    private void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                share();
            }
        });
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });


        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
    }

    private void loadURL(String url) {
        // 地址中含有登录令牌，不写入日志
        Logger.e("load report url");
        // Clears history, form data and WebView database files, then loads an empty page, so the
        // previous report is blanked before the new URL starts loading.
        clearWebViewCache();
        DisplayMetrics metrics = ScreenUtil.getScreenMetrics(getActivity()
                .getWindowManager());
        // Gives the WebView screen-sized bounds before loading, so the page has a non-zero size to
        // lay out against.
        webview.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        webview.loadUrl(url);
    }
    // Opens a bottom date picker seeded with today as yyyyMMdd and dims the window to half alpha
    // while it is shown.
    private void chooseStartDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(
                getActivity(),
                DateUtil.getFormatDate(System.currentTimeMillis(),
                        "yyyyMMdd"));
        WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f; //设置本身透明度
        this.getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The dismiss listener restores full alpha however the popup closes. The yes and cancel
        // handlers also restore it before dismissing.
        mPopWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                    }
                });
        mPopWindow
                .setCallBack(new DatePickerPopWindow2.Callback() {
                    @Override
                    public void yes() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                        DatePickerPopWindow2.DatePickBean bean = mPopWindow
                                .getCurrentTime();

                        startTime = bean.getTime().getTime();
                        // The picked instant is snapped to the start of its day, so the range
                        // begins at the first millisecond of the chosen date.
                        startTime = CalendarUtil.getBeginOfDayInMills(startTime);
                        //开始时间值在tvstartDate中显示
                        tvStartDate.setText(DateUtil.getFormatDate(
                                startTime, "yyyy-MM-dd"));
                        // The new span picks the granularity. The reload keeps the current
                        // endTime, so picking only a start date still queries up to the end of
                        // today by default.
                        loadURL(getURL(calculateType(startTime,endTime),reportType,
                                startTime,endTime));
                        // The header then shows the two label texts joined by "~" in place of the
                        // generation date.
                        tvReportDate.setText(tvStartDate.getText()+"~"+tvEndDate.getText());
                        Logger.e("gjj K_K"," tvReportDate value"+tvReportDate.getText().toString());
                    }

                    @Override
                    public void cancel() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();// 取消
                    }
                });
    }

    // Uses the same picker and alpha handling as chooseStartDate, but the chosen date sets
    // endTime.
    private void chooseEndDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(
                getActivity(),
                DateUtil.getFormatDate(System.currentTimeMillis(),
                        "yyyyMMdd"));
        WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f; //设置本身透明度
        this.getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                    }
                });
        mPopWindow
                .setCallBack(new DatePickerPopWindow2.Callback() {
                    @Override
                    public void yes() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                        DatePickerPopWindow2.DatePickBean bean = mPopWindow
                                .getCurrentTime();
                        // Rebuilds the pick at local midnight of the chosen day. Adding one day
                        // and subtracting one second then lands on 23:59:59 of that day.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.set(Calendar.YEAR, bean.year);
                        cal.set(Calendar.MONTH, bean.month - 1);
                        cal.set(Calendar.DAY_OF_MONTH, bean.day);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.getTimeInMillis();
                        // 结束时间取所选日期的最后一秒
                        cal.add(Calendar.DATE,1 );
                        cal.add(Calendar.SECOND,-1);
                        endTime = cal.getTimeInMillis();
                        tvEndDate.setText(DateUtil.getFormatDate(
                                bean.getTime().getTime(), "yyyy-MM-dd"));
                        tvEndDate.setText(DateUtil.getFormatDate(
                                endTime, "yyyy-MM-dd"));
                        // Recomputes the granularity from the stored startTime and the new endTime
                        // before reloading, exactly as the start-date path does.
                        loadURL(getURL(calculateType(startTime,endTime),reportType,
                                startTime,endTime));
                        tvReportDate.setText(tvStartDate.getText()+"~"+tvEndDate.getText());
                        Logger.e("gjj K_K"," tvReportDate value"+tvReportDate.getText().toString());
                    }

                    @Override
                    public void cancel() {
                        WindowManager.LayoutParams lp = ReportActivity.this.getActivity().getWindow().getAttributes();
                        lp.alpha = 1f; //设置本身透明度
                        ReportActivity.this.getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();// 取消
                    }
                });

    }
    // Thresholds are checked from largest down, so the first match wins. A 40-day span is under
    // 365 days but at least 30, giving 2 (month); exactly 7 days gives 1 (week); a negative span
    // falls through to 0. The result is also written to selection.
    private int calculateType(long startTime,long endTime) { // 结束时间小于开始时间时按天处理
        long curTime=endTime-startTime;
        // The multiplication starts from 1000L so it runs in long arithmetic; 30 days is
        // 2,592,000,000 ms, which is beyond the int range.
        long oneMonth=1000L*60*60*24*30;
        long oneYear=1000L*60*60*24*365;
        long oneWeek=1000L*60*60*24*7;
        if (curTime>=(oneYear)){
            selection=3;
        }else if (curTime>=(oneMonth)){
            selection=2;
        }else if (curTime>=oneWeek){
            selection=1;
        }else{
            selection=0;
        }
        return selection;
    }

    // Shows a non-cancelable progress dialog, then sets header visibility before the delayed
    // capture begins.
    private void share() {
        showProgressDialog("正在为您生成报告...", false);
        // An empty header date keeps the title block and logo hidden; otherwise they are made
        // visible for the capture and hidden again in onNext.
        if (StringUtil.isNull(tvReportDate.getText().toString())){
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);
        }else {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }
        // The 100 ms delay gives the visibility change a layout pass before layWebViewContainer is
        // drawn into an image.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // subscribeOn and observeOn both target the main thread, so the capture and every
                // observer callback run on the UI thread. The source emits one file path and then
                // completes.
                Observable<String> observable =  Observable
                        .create(new Observable.OnSubscribe<String>(){
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                // The file name combines the current milliseconds with
                                // "_viewshot", so each share gets its own cached image.
                                String localPath = ScreenShotUtil.getCachedViewShotPath(
                                        layWebViewContainer, System.currentTimeMillis()
                                                + "_viewshot");
                                subscriber.onNext(localPath);
                                subscriber.onCompleted();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is also hidden here, after onNext has already hidden it, so
                        // it closes whether or not a path was emitted.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed capture only hides the dialog and prints the trace; no share
                        // board opens.
                        hideProgressDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(final String s) {
                        hideProgressDialog();
                        // Relayout and re-hiding of the header sections happen once the image
                        // already exists, so the screen returns to its normal look.
                        layWebViewContainer.requestLayout();
                        layPart1.setVisibility(View.GONE);
                        layLogo.setVisibility(View.GONE);
                        Logger.e("已生成报告，路径:" + s);
                        // The board lists four platforms. Tapping one builds a second ShareAction
                        // that sends the captured file as a quality-compressed image to that
                        // platform.
                        new ShareAction(getActivity())
                                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        File file=new File(s);
                                        UMImage image=new UMImage(getActivity(),file);
                                        image.compressStyle=UMImage.CompressStyle.QUALITY;
                                        new ShareAction(getActivity())
                                                .withMedia(image)
                                                .setPlatform(share_media)
                                                .setCallback(umShareListener)
                                                .share();

                                    }
                                })
                                .setCallback(umShareListener)
                                .open();
                        // Created after the board opens. The click handler reads the field when
                        // the user taps, so the inner ShareAction receives this instance.
                        umShareListener = new UMShareListener() {
                            /**
                             * @descrption 分享开始的回调
                             * @param platform 平台类型
                             */
                            @Override
                            public void onStart(SHARE_MEDIA platform) {

                            }

                            /**
                             * @descrption 分享成功的回调
                             * @param platform 平台类型
                             */
                            @Override
                            public void onResult(SHARE_MEDIA platform) {

                                com.umeng.socialize.utils.Log.d("plat", "platform" + platform);

                                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                // The screenshot file is deleted only after a successful share;
                                // failure or cancel leaves the cached image in place.
                                File file=new File(s);
                                if ( file.exists()) {
                                    file.delete();
                                    Logger.e("分享完成，本地图片:"+s+"已删除");
                                }

                            }

                            /**
                             * @descrption 分享失败的回调
                             * @param platform 平台类型
                             * @param t 错误原因
                             */
                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                // The error detail is logged only when a Throwable is supplied,
                                // which avoids dereferencing a null t.
                                Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                if (t != null) {
                                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                                }
                            }

                            /**
                             * @descrption 分享取消的回调
                             * @param platform 平台类型
                             */
                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        };

                    }
                });

            }
        }, 100);
    }

    // Deletes the WebView database files by name through the activity context, then blanks the
    // page; deleteDatabase returns false for an absent file, so a missing file causes no error.
    private void clearWebViewCache() {
        webview.clearHistory();
        webview.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }
}
