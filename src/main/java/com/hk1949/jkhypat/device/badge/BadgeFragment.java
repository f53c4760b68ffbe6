/*
 * Displays a server-built device-data page for one report type in a WebView, and lets the user
 * pick a day, week or month and share a screenshot of the page. The period tab (selection) and the
 * anchor time (nowDate) are shared state. A tab click restyles the tabs and opens the matching
 * picker, whose confirm callback turns the pick into start and end times, stores a new anchor and
 * reloads the page through getURL and loadURL. Sharing captures the WebView container to a cached
 * image file and hands it to the social share board. The tab views and webview assigned in
 * initViews must exist before onActivityCreated restyles the tabs and loads the page.
 */
package com.hk1949.jkhypat.device.badge;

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
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenShotUtil;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.FullWebView;
import com.hk1949.jkhypat.widget.MonthPickerPopWindow;
import com.hk1949.jkhypat.widget.WeekPickerPopWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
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
 * 测评徽章
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class BadgeFragment extends BaseFragment implements View.OnClickListener {
    // The share outcome handler. It is created in share's onNext after the board is opened, and
    // the board's platform tap reads this field at tap time.
    private UMShareListener umShareListener;
    @BindView(R.id.ivSharedHead)
    ImageView ivSharedHead;
    @BindView(R.id.tvReportDate)
    TextView tvReportDate;
    @BindView(R.id.layPart1)
    ViewGroup layPart1;
    @BindView(R.id.layLogo)
    ViewGroup layLogo;
    // Anchor time in milliseconds that seeds each picker. Every confirmed pick moves it: to the
    // first day for month and week, and to the picked date for day.
    long nowDate;
    // Read from the fragment arguments. The values 1, 2 and 3 choose the header image, and the
    // value is also sent in every page URL.
    int reportType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both nowDate and mUserManager must be set before the first getURL call below, which
        // reads the person id and token from the manager.
        nowDate = System.currentTimeMillis();
        mUserManager = UserManager.getInstance(getActivity());
        // Marks the month tab as selected without opening its picker (false), so selection is 2
        // for the first request.
        setSelection(2, false);
        // The first load passes the current time as both from and to, with month as the query
        // type.
        loadURL(getURL(selection, reportType, System.currentTimeMillis(), System.currentTimeMillis()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present. A missing key reads as 0, which matches none of the
        // header-image branches in initViews.
        reportType = getArguments().getInt("reportType");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private String getURL(int queryType, int reportType, int personId, String token, long from, long to) {
        return URL.getDeviceDataBadge(queryType, reportType, personId, token, from, to);
    }

    // Convenience overload that fills in the signed-in person's id and token from mUserManager,
    // which onActivityCreated assigns.
    private String getURL(int queryType, int reportType, long from, long to) {
        return getURL(queryType, reportType, mUserManager.getPersonId(), mUserManager.getToken(), from, to);
    }

    @BindView(R.id.layWebViewContainer)
    ViewGroup layWebViewContainer;
    TextView tvDay;
    TextView tvWeek;
    TextView tvMonth;
    FullWebView webview;
    // Current period tab: 0 is day, 1 is week and 2 is month. It is also sent as the query type,
    // and stays -1 until the first setSelection call.
    int selection = -1;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_device_report);
        // Binding reads from rootView, so it has to follow setRootView. The four annotated fields
        // are null before this line.
        ButterKnife.bind(this, rootView);
        // Any other report type leaves whatever image the layout defines.
        if (reportType == 1) {
            ivSharedHead.setImageResource(R.drawable.share_head_bp);
        } else if (reportType == 2) {
            ivSharedHead.setImageResource(R.drawable.share_head_bs);
        } else if (reportType == 3) {
            ivSharedHead.setImageResource(R.drawable.share_head_bf);
        }
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        tvMonth = (TextView) findViewById(R.id.tvMonth);

        // The tab text views and the webview carry no binding annotation, so they are assigned
        // only here.
        webview = (FullWebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        //不使用缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight " + view.getContentHeight() + " height " + view.getHeight());
                // Once the page has finished, a fresh layout request asks the full-height view to
                // measure again now that the content height is known.
                view.requestLayout();

            }
        });


        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
    }

    private void loadURL(String url) {
        Logger.e("url " + url);
        // Each load starts from a blanked page, with history, form data and the WebView database
        // files removed.
        clearWebViewCache();
        DisplayMetrics metrics = ScreenUtil.getScreenMetrics(getBaseActivity().getWindowManager());
        // Forces the WebView to the screen's width and height before loading, so the page is
        // loaded against screen-sized bounds.
        webview.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        webview.loadUrl(url);
    }

    // Restyles the three tabs for the given selection and, when b is true, opens the matching
    // picker. Every tab is first reset to the unselected look, so only one stays highlighted. A
    // value outside 0 to 2 is stored but leaves all three tabs unselected.
    private void setSelection(int selection, boolean b) {
        if (this.selection != selection) {
            this.selection = selection;
        }

        //选中的颜色
        int onFocusedColor = getResources().getColor(R.color.blue_1);
        //未选中的颜色
        int notOnFocusedColor = getResources().getColor(R.color.white);
        // Day and month put this radius into different corner slots, while week has square
        // corners.
        float radius = DensityUtil.fromDpToPx(5.0F);

        // Unselected look: white fill, blue stroke and blue text.
        tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor, 0, radius, radius, 0, 1, onFocusedColor));
        tvDay.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor, radius, 0, 0, radius, 1, onFocusedColor));
        tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor, 0, 1, onFocusedColor));

        tvDay.setTextColor(onFocusedColor);
        tvWeek.setTextColor(onFocusedColor);
        tvMonth.setTextColor(onFocusedColor);

        switch (selection) {
            case 0:
                // The selected look swaps the colours: blue fill with white text.
                tvDay.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(onFocusedColor, radius, 0, 0, radius));
                tvDay.setTextColor(notOnFocusedColor);
                if (b) {
                    chooseDate();
                }
                break;
            case 1:
                tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(onFocusedColor, 0, 1, onFocusedColor));
                tvWeek.setTextColor(notOnFocusedColor);
                if (b) {
                    chooseWeek();
                }
                break;
            case 2:
                tvMonth.setTextColor(notOnFocusedColor);
                tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(onFocusedColor, 0, radius, radius, 0, 1, onFocusedColor));
                if (b) {
                    chooseMonth();
                }
                break;
            default:
                break;
        }

    }

    // Opens the month picker seeded with nowDate as yyyyMMdd and dims the window to half opacity
    // while it shows.
    private void chooseMonth() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        final MonthPickerPopWindow mPopWindow = new MonthPickerPopWindow(getActivity(), dateFormat.format(new Date(nowDate)));

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The same restore also runs in yes and cancel, so opacity returns to 1 whichever
                // way the popup closes.
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }
        });
        mPopWindow.setCallBack(new MonthPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
                Logger.e("选择月 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth());
                // Calendar.getInstance keeps the current time of day, so both bounds below carry
                // that clock time rather than midnight.
                Calendar cal = Calendar.getInstance();
                //year
                cal.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                //month
                cal.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                //day
                cal.set(Calendar.DAY_OF_MONTH, 1);
                //本月第一天
                long firstTime = cal.getTimeInMillis();
                String firstDayOfMonth = dateFormat.format(cal.getTime());

                // Stepping forward one month and back one day lands on the month's last day. For
                // example, picker month 3 becomes Calendar.MONTH 2 with day 1, then moves to the
                // 1st of month 4, then back to the 31st of month 3.
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH, -1);
                //本月最后一天
                long lastTime = cal.getTimeInMillis();
                String lastDayOfMonth = dateFormat.format(cal.getTime());
                Logger.e("本月第一天 " + firstDayOfMonth + " , 最后一天 " + lastDayOfMonth);
                // Storing the first day makes the next picker open on this month.
                nowDate = firstTime;
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月");
                loadURL(getURL(selection, reportType, firstTime, lastTime));
            }


            @Override
            public void cancel() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
            }
        });
    }

    // Same dim, show and restore pattern as chooseMonth, but the confirm callback resolves one
    // week of a chosen month.
    private void chooseWeek() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final WeekPickerPopWindow mPopWindow = new WeekPickerPopWindow(getActivity(), dateFormat.format(new Date(nowDate)));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }
        });
        mPopWindow.setCallBack(new WeekPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");
                Calendar cal = Calendar.getInstance();


                //year
                cal.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                //month
                cal.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);

                // Both ends are set through DAY_OF_WEEK within the chosen WEEK_OF_MONTH. The dates
                // they fall on therefore follow Calendar's default-locale week rules and can spill
                // into an adjacent month.
                cal.set(Calendar.WEEK_OF_MONTH, mPopWindow.getCurrentWeek());
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);


                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");

                String firstDayOfWeek = dateFormat.format(cal.getTime());
                long firstTime = cal.getTimeInMillis();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                long lastTime = cal.getTimeInMillis();
                String lastDayOfWeek = dateFormat.format(cal.getTime());
                Logger.e("本周第一天 " + firstDayOfWeek + " , 最后一天 " + lastDayOfWeek);

                // nowDate moves to the Sunday computed above, which seeds the next week picker.
                nowDate = firstTime;
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月第" + mPopWindow.getCurrentWeek() + "周");
                loadURL(getURL(selection, reportType, firstTime, lastTime));


            }


            @Override
            public void cancel() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
            }
        });
    }


    // Same dim, show and restore pattern as chooseMonth, but for a single day.
    private void chooseDate() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), dateFormat.format(new Date(nowDate)));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }


        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
                // The bean supplies year, month and day for the label, and getTime for the Date
                // that becomes the new anchor.
                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                Logger.e("选择日期 " + bean.year + "," + bean.month + "," + bean.day);
                // The picked date becomes nowDate, and the query range is that whole day as
                // CalendarUtil computes its beginning and end.
                nowDate = bean.getTime().getTime();
                long startTime = CalendarUtil.getBeginOfDayInMills(nowDate);
                long endTime = CalendarUtil.getEndOfDayInMills(nowDate);
                tvReportDate.setText((bean.year + "年" + bean.month + "月" + bean.day + "日"));
                loadURL(getURL(selection, reportType, startTime, endTime));
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
                mPopWindow.dismiss();
            }
        });
    }


    @Override
    public void initRQs() {

    }

    // Each tab click passes true, so that period's picker opens even if its tab is already
    // selected. The top-right id starts sharing.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_right:
                share();
                break;

            case R.id.tvDay:
                setSelection(0, true);
                break;
            case R.id.tvWeek:

                setSelection(1, true);
                break;
            case R.id.tvMonth:

                setSelection(2, true);
                break;
            default:
                break;
        }
    }

    // Shows a progress dialog and makes the header part and logo visible when the report date
    // label has text, or gone when it is empty. After 1000 ms it captures layWebViewContainer to a
    // cached image and opens the share board with that file.
    private void share() {
        showProgressDialog("正在为您生成测评徽章...", false);

        if (StringUtil.isNull(tvReportDate.getText().toString())) {
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);
        } else {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }


        // The capture runs on mHandler one second later, after the visibility changes above have
        // had time to be applied to the layout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {

                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // The file name is the current millisecond time plus _viewshot, so each
                        // capture gets a new file. The returned path is emitted to onNext.
                        String localPath = ScreenShotUtil.getCachedViewShotPath(layWebViewContainer, System.currentTimeMillis() + "_viewshot");
                        subscriber.onNext(localPath);
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(AndroidSchedulers.mainThread())// 截图需在主线程进行
                        .observeOn(AndroidSchedulers.mainThread())// 指定 Subscriber 的回调发生在主线程

                        .unsubscribeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(final String path) {
                        // The dialog is hidden here and again in onCompleted. After the capture,
                        // the header part and logo are set gone whatever share set them to.
                        hideProgressDialog();
                        layWebViewContainer.requestLayout();
                        Logger.e("已生成报告，路径:" + path);
                        layPart1.setVisibility(View.GONE);
                        layLogo.setVisibility(View.GONE);

                        // The board lists four platforms. Tapping one builds a second ShareAction
                        // that sends the image file, with quality compression, to that platform
                        // alone.
                        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                        )
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                        File file = new File(path);
                                        UMImage image = new UMImage(getActivity(), file);
                                        image.compressStyle = UMImage.CompressStyle.QUALITY;
                                        new ShareAction(getActivity()).withMedia(image).setPlatform(share_media).setCallback(umShareListener).share();

                                    }
                                }).setCallback(umShareListener).open();


                        // Success deletes the shared file if it still exists, while error and
                        // cancel only show a toast and leave the file in place.
                        umShareListener = new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                Log.d("plat", "platform" + platform);
                                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                //删除本地图片
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                    Logger.e("分享完成，本地图片:" + path + "已删除");
                                }

                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                if (t != null) {
                                    Log.d("throw", "throw:" + t.getMessage());
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        };


                    }

                });
            }
        }, 1000);


    }


    // Clears history and form data, deletes three WebView database files by name from the app's
    // storage, then loads an empty HTML document so the old page is blanked before the next load.
    private void clearWebViewCache() {
        //清除历史记录
        webview.clearHistory();
        //清除表单数据
        webview.clearFormData();
        //删除webView缓存数据库文件
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        webview.loadData("", "text/html", "utf-8");
    }
}
