/*
 * Shows a device health report for one report type in a web view, lets the user pick a day, week
 * or month range, and shares a screenshot of the report. onCreate reads the report type, initViews
 * wires up the views and the web view, and onActivityCreated highlights the day tab and loads
 * today's range. Each tab click goes through setSelection and then a picker popup. The picker's
 * confirm callback computes a start and end time in milliseconds, builds the URL with getURL and
 * hands it to loadURL. The field nowDate is shared by all three pickers: it seeds each one and
 * moves to the chosen period after every confirm.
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
 *
 * 健康报告
 *
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ReportFragment extends BaseFragment implements View.OnClickListener {
    // Report kind taken from the fragment arguments; 1, 2 and 3 choose the header image in
    // initViews, and the value goes unchanged into every report URL.
    int reportType;

    @BindView(R.id.layWebViewContainer)
    ViewGroup layWebViewContainer;

    @BindView(R.id.layPart1)
    ViewGroup layPart1;

    @BindView(R.id.tvReportDate)
    TextView tvReportDate;

    @BindView(R.id.ivSharedHead)
    ImageView ivSharedHead;

    @BindView(R.id.layLogo)
    ViewGroup layLogo;

    // These four are looked up with findViewById in initViews rather than through the annotated
    // bindings above.
    FullWebView webview;
    TextView tvDay;
    TextView tvWeek;
    TextView tvMonth;

    // Millisecond time that seeds each picker popup with its initial date; it starts as the
    // current time and moves to the chosen period after each confirm.
    long nowDate;
    // Starts at -1 so the first setSelection call stores its value; the picker callbacks pass it
    // to getURL as the query type.
    int selection = -1;//0日,1周,2月

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mUserManager must be set before the first load, because getURL reads the person id and
        // token from it.
        nowDate=System.currentTimeMillis();
        mUserManager = UserManager.getInstance(getActivity());
        // Highlights the day tab without opening a picker, so the first report covers today, from
        // the start of the day to its end in milliseconds.
        setSelection(0, false);
        loadURL(getURL(selection,reportType,
                CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis()),
                CalendarUtil.getEndOfDayInMills(System.currentTimeMillis())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, which matches no header image but is still
        // sent in the URL; getArguments() must not be null here.
        reportType=getArguments().getInt("reportType");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private String getURL(int queryType,int reportType,int personId,String token,long from,long to) {
        String url="";

        url= URL.getDeviceDataReport(queryType,reportType,personId,token,from,to);

        return url;
    }
    // Fills in person id and token from mUserManager, so this overload can only be used after
    // onActivityCreated has set that field.
    private String getURL(int queryType,int reportType,long from,long to) {
        return getURL(queryType,reportType,mUserManager.getPersonId(),mUserManager.getToken(),from,to);
    }

    @Override
    public void initViews() {
        // The layout must be set first, because the binding and every findViewById below search
        // inside rootView.
        setRootView(R.layout.fragment_device_report);
        ButterKnife.bind(this,rootView);

        // Any other reportType keeps whatever image the layout gives the header.
        if (reportType==1) {
            ivSharedHead.setImageResource(R.drawable.share_head_bp);
        }else if (reportType==2) {
            ivSharedHead.setImageResource(R.drawable.share_head_bs);
        }else if (reportType==3) {
            ivSharedHead.setImageResource(R.drawable.share_head_bf);
        }
        tvDay= (TextView) findViewById(R.id.tvDay);
        tvWeek= (TextView) findViewById(R.id.tvWeek);
        tvMonth= (TextView) findViewById(R.id.tvMonth);

        webview = (FullWebView) findViewById(R.id.webview);
        // JavaScript is on and caching is off, so each loadURL fetches a fresh report; wide
        // viewport together with overview mode fits the page to the view width.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.setWebViewClient(new WebViewClient() {
            // Keeps link navigation inside this web view by loading the link here and returning
            // true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight "+view.getContentHeight()+" height "+view.getHeight());
                // Asks for a new layout once the page has finished, so the view can size itself to
                // the loaded content.
                view.requestLayout();
            }
        });

        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);

        // Shows today's date at first; the picker callbacks later replace it with the chosen day,
        // week or month.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
        tvReportDate.setText(sdf.format(new Date()));
    }
    private void loadURL(String url) {
        Logger.e("url "+url);
        // Clearing first also loads an empty page, so the old report is blanked before the new one
        // arrives.
        clearWebViewCache();
        DisplayMetrics metrics=ScreenUtil.getScreenMetrics(getBaseActivity().getWindowManager());
        // Gives the web view a full-screen size before loading, using the screen width and height
        // in pixels.
        webview.layout(0,0,metrics.widthPixels,metrics.heightPixels);
        webview.loadUrl(url);
    }

    // Restyles the three tabs and, if asked, opens the picker for the chosen one. Every tab is
    // first reset to the unselected look with blue text, then the matching case paints the chosen
    // tab blue with white text. A value outside 0 to 2 leaves all three unselected and opens no
    // picker.
    private void setSelection(int selection,boolean showPicker) {
        if (this.selection!=selection)
            this.selection=selection;
        int onFocusedColor=getResources().getColor(R.color.blue_1);
        int notOnFocusedColor=getResources().getColor(R.color.white);
        // Corner radius for the tab backgrounds: 5 dp converted to pixels for this screen.
        float radius= DensityUtil.fromDpToPx(5);

        tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor,0,radius,radius,0,1,onFocusedColor));
        tvDay.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor,radius,0,0,radius,1,onFocusedColor));
        tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(notOnFocusedColor,0,1,onFocusedColor));
        tvDay.setTextColor(onFocusedColor);
        tvWeek.setTextColor(onFocusedColor);
        tvMonth.setTextColor(onFocusedColor);

        switch (selection) {
            case 0:
                tvDay.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(onFocusedColor,radius,0,0,radius));
                tvDay.setTextColor(notOnFocusedColor);

                // showPicker is false only for the startup call, so a tab click opens the picker
                // for its range.
                if (showPicker)
                    chooseDate();
                break;
            case 1:
                tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(onFocusedColor,0,1,onFocusedColor));
                tvWeek.setTextColor(notOnFocusedColor);

                if (showPicker)
                    chooseWeek();
                break;
            case 2:
                tvMonth.setTextColor(notOnFocusedColor);
                tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(onFocusedColor,0,radius,radius,0,1,onFocusedColor));

                if (showPicker)
                    chooseMonth();
                break;
        }
    }
    // Opens the month picker at the bottom of the fragment, starting from nowDate formatted as
    // yyyyMMdd; on confirm it loads the whole chosen month.
    private void chooseMonth() {
        final SimpleDateFormat sdf3=new SimpleDateFormat("yyyyMMdd");
        final MonthPickerPopWindow mPopWindow=new MonthPickerPopWindow(getActivity(),sdf3.format(new Date(nowDate)));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup shows; the dismiss listener,
        // yes and cancel each set it back to 1.
        lp.alpha=0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new MonthPickerPopWindow.Callback() {
            @Override
            public void yes() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);

                mPopWindow.dismiss();

                Logger.e("选择月 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth());
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                // The picker gives months from 1 to 12, while Calendar.MONTH counts from 0, hence
                // the minus one.
                cal.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                long l1=CalendarUtil.getBeginOfDayInMills(cal.getTimeInMillis());
                String firstDayOfMonth = sdf3.format(cal.getTime());
                // Last day = first day + 1 month − 1 day. For month 4 that is day 1, then day 1 of
                // month 5, then day 30 of month 4. The range runs from the start of the first day
                // to the end of the last day.
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH, -1);
                long l2=CalendarUtil.getEndOfDayInMills(cal.getTimeInMillis());
                String lastDayOfMonth = sdf3.format(cal.getTime());
                Logger.e("本月第一天 " + firstDayOfMonth + " , " + "最后一天 " + lastDayOfMonth);
                loadURL(getURL(selection,reportType,l1,l2));
                // nowDate moves to the first day, so the next picker opens on the chosen month.
                nowDate=l1;
                tvReportDate.setText(mPopWindow.getCurrentYear()+"年"+mPopWindow.getCurrentMonth()+"月");
            }

            @Override
            public void cancel() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }
    // Same flow as chooseMonth, except that the range is the week picked by year, month and week
    // of month.
    private void chooseWeek() {
        final SimpleDateFormat sdf3=new SimpleDateFormat("yyyyMMdd");
        final WeekPickerPopWindow mPopWindow=new WeekPickerPopWindow(getActivity(),sdf3.format(new Date(nowDate)));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new WeekPickerPopWindow.Callback() {
            @Override
            public void yes() {

                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);

                mPopWindow.dismiss();
                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth()+", 第 "+mPopWindow.getCurrentWeek()+"周");
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                cal.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                cal.set(Calendar.WEEK_OF_MONTH, mPopWindow.getCurrentWeek());
                // DAY_OF_WEEK 1 and 7 are Calendar.SUNDAY and Calendar.SATURDAY; which dates they
                // land on follows Calendar's week rules for the default locale, and either end may
                // lie in a neighbouring month.
                cal.set(Calendar.DAY_OF_WEEK,1);
                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth()+", 第 "+mPopWindow.getCurrentWeek()+"周");
                String firstDayOfWeek = sdf3.format(cal.getTime());
                // l1 is the start of the first day and l2 the end of the last day of that week.
                long l1=CalendarUtil.getBeginOfDayInMills(cal.getTimeInMillis());
                cal.set(Calendar.DAY_OF_WEEK,7);
                long l2=CalendarUtil.getEndOfDayInMills(cal.getTimeInMillis());
                String lastDayOfWeek = sdf3.format(cal.getTime());
                Logger.e("本周第一天 " + firstDayOfWeek + " , " + "最后一天 " + lastDayOfWeek);
                loadURL(getURL(selection,reportType,l1,l2));
                tvReportDate.setText(mPopWindow.getCurrentYear()+"年"+mPopWindow.getCurrentMonth()+"月"+" 第"+mPopWindow.getCurrentWeek()+"周");
                // nowDate moves to the week's first day, so the next picker opens on that week.
                nowDate=l1;
            }

            @Override
            public void cancel() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }
    // Same flow as chooseMonth, but for a single calendar day.
    private void chooseDate(){
        final SimpleDateFormat sdf3=new SimpleDateFormat("yyyyMMdd");
        final DatePickerPopWindow2 mPopWindow=new DatePickerPopWindow2(getActivity(),sdf3.format(new Date(nowDate)));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=0.5f;
        getActivity().getWindow().setAttributes(lp);

        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);

                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean bean=mPopWindow.getCurrentTime();
                Calendar cal = Calendar.getInstance();
                // Starting from now, only year, month, day, hour, minute and second are replaced,
                // so the milliseconds keep their current value.
                cal.setTime(new Date());
                cal.set(Calendar.YEAR, bean.year);
                cal.set(Calendar.MONTH, bean.month-1);
                cal.set(Calendar.DAY_OF_MONTH, bean.day);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long start=cal.getTimeInMillis();
                // The end is one day later minus one second: day 15 at 00:00:00 gives day 15 at
                // 23:59:59, plus the kept milliseconds.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.SECOND, -1);
                long end=cal.getTimeInMillis();
                Logger.e("选择日期 "+bean.year+","+bean.month+","+bean.day);
                tvReportDate.setText(bean.year+"年"+bean.month+"月"+bean.day+"日");
                loadURL(getURL(selection,reportType,start,end));
                // Here nowDate is taken from the picker's bean rather than from start.
                nowDate=bean.getTime().getTime();
            }

            @Override
            public void cancel() {
                //恢复背景亮度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        // The three tab ids restyle the tabs and open their picker; iv_top_right starts the
        // screenshot share.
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
        }
    }

    // Shows a progress dialog and sets the visibility of the header parts. After 100 ms it
    // captures layWebViewContainer to a cached image and opens a share board for that file.
    private void share(){
        showProgressDialog("正在为您生成报告...", false);
        // When the date text is empty the header and logo are hidden, so the shot holds only the
        // report.
        if(StringUtil.isNull(tvReportDate.getText().toString()))
        {
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);
        }else
        {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }
        // Running the capture 100 ms later lets the visibility changes above be laid out before
        // the view is drawn to a file.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Capture, emission and all observer callbacks run on the main thread, since every
                // scheduler here is the main-thread one; onCompleted hides the dialog a second
                // time after onNext.
                Observable<String> observable= Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        String localPath= ScreenShotUtil.getCachedViewShotPath(layWebViewContainer, System.currentTimeMillis()+"_viewshot");
                        subscriber.onNext(localPath);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(final String s) {
                        hideProgressDialog();
                                layWebViewContainer.requestLayout();
                                // The header and logo are shown only for the shot; once the image
                                // path is back they are hidden again.
                                layPart1.setVisibility(View.GONE);
                                layLogo.setVisibility(View.GONE);
                        Logger.e("已生成报告，路径:"+s);
                        // The board offers four platforms; choosing one wraps the image file with
                        // quality compression and shares it to that platform.
                        final ShareAction shareAction=new ShareAction(getActivity()).setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE )
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        File file=new File(s);
                                        UMImage image = new UMImage(getActivity(),file );//本地文件
                                        image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩
                                        // umShareListener is read at click time, after the field
                                        // has been assigned below.
                                        new ShareAction(getActivity()).withMedia(image)
                                                .setPlatform(share_media)
                                                .setCallback(umShareListener)
                                                .share();
                                    }
                                });
                        // Assigned before open(), so the board and each per-platform share report
                        // to the same listener.
                        umShareListener=new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA platform) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                Log.d("plat","platform"+platform);
                                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

                                // Only a successful share deletes the cached image; after an error
                                // or a cancel the file stays on disk.
                                File file=new File(s);
                                if (file.exists())
                                {
                                    file.delete();
                                    Logger.e("分享完成，本地图片:"+s+"已删除");
                                }
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                if(t!=null){
                                    Log.d("throw","throw:"+t.getMessage());
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        };
                        shareAction.setCallback(umShareListener).open();
                    }
                });
            }
        }, 100);
    }

    // Clears history and form data, deletes the web view databases with these three names, and
    // loads an empty page into the view.
    private void clearWebViewCache() {
        webview.clearHistory();
        webview.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    // Assigned in share before the board opens; it stays null until the first share.
    private UMShareListener umShareListener;
}
