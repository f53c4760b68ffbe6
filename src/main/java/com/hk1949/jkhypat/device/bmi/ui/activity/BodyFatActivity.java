/*
 * Shows one person's body-fat measurements from the local database: the latest record's values
 * with a BMI category image, and a line chart of the last seven calendar days. The chart averages
 * each day and plots the metric chosen in the horizontal list. filterData is the hub: it reloads
 * the week's records and narrows both the week list and the full list by the selected tab. It then
 * fills the latest-record panel and redraws the chart. Redraws also come from the sync broadcast,
 * RefreshBMI events, and ShowLastBMI and ShowRecentWeekBFDatas events that this instance posts to
 * its own handlers. In guide mode, jumpLogin blocks most actions and offers a login.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.adapter.HorizontalListViewAdapter;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.BodyFatTypeBean;
import com.hk1949.jkhypat.common.MyYAxisValueFormatter;
import com.hk1949.jkhypat.device.bmi.business.process.WeightGoal;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindInfoListsActivity;
import com.hk1949.jkhypat.event.RefreshBMI;
import com.hk1949.jkhypat.event.ShowLastBMI;
import com.hk1949.jkhypat.event.ShowRecentWeekBFDatas;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.HorizontalListView;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体脂记录界面
 */
@SuppressLint("SimpleDateFormat")
public class BodyFatActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for the member-switch screen, opened from both the title and the popup menu; on
     * RESULT_OK, onActivityResult takes the returned name as the title and starts a sync.
     */
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    /**
     * Request code for the goal screen; its returned string becomes the WeightGoal value that
     * setChart draws as a dashed limit line on the weight chart.
     */
    public static final int REQ_CODE_GOAL_SETTING = 5;
    public static final boolean useLocalDb = true;
    /**
     * The top-right button view; chooseMore anchors the popup menu below it.
     */
    private View headView;

    /**
     * Created lazily by jumpLogin the first time the login button is pressed and registered on the
     * application context; the null check there keeps it to one registration, and onDestroy
     * unregisters and clears it.
     */
    private IntentFilter loginReceiverFilter;
    private LoginSuccessReceiver loginSuccessReceiver;
    private ImageView iv_des, ivIcon;
    private TextView tv_date, tv_weight_value, tv_fat_value, tv_muscle_value, tv_skeleton_value,
            tv_BMR_value, tv_BMI_value, tv_water_value, tv_weekDate, tx_top_title;
    private TextView tv_tab_all, tv_tab_morning, tv_tab_evening, tv_tab_others;


    private ImageView ivTabLine;
    /**
     * Display width in pixels, read once in initTabLine; setTab divides it by four to size and
     * place the tab underline.
     */
    private int screenWidth;

    HorizontalListView horizon_listview;
    LineChart lineChart;
    /**
     * Most recent record of the current person, set by showLastTimeBMIData and read back through
     * getLastBF by the ShowLastBMI handler.
     */
    BMI lastBf;

    HorizontalListViewAdapter mHorizontalAdapter;
    BmiDBManager mBodyFatDBManager;
    /**
     * Person id captured once in onCreate and passed to the member and goal screens; the database
     * queries elsewhere re-read mUserManager.getPersonId(), so they follow a member change while
     * this field keeps its first value.
     */
    int personIdNo;
    private View layEmpty, layContent;
    /**
     * beans holds every stored record of the person, mDatas2 the records of the last seven days,
     * and mDatas the tab-filtered week records, which caculateEachDayAverage then replaces with
     * one averaged record per day.
     */
    ArrayList<BMI> beans = new ArrayList<>(), mDatas2 = new ArrayList<>(), mDatas = new ArrayList<>();
    /**
     * Seven chart metrics filled by initTypeData; their order defines the positions used by
     * initchart and setChart.
     */
    ArrayList<BodyFatTypeBean> types = new ArrayList<>();
    /**
     * Selected tab, 0 to 3; 0 keeps all records, the others keep records whose CalendarUtil range
     * code matches the tab.
     */
    int tabIndex = 0;

    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy.
     */
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    /**
     * Records from beans that match the current tab; filterData shows the last of them in the
     * latest-record panel.
     */
    ArrayList<BMI> lastestBeans = new ArrayList<>();

    /**
     * Formats the latest-record time and the logged chart bounds; SimpleDateFormat is not
     * thread-safe, and here it is only used on the main thread.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_fat);
        // Registered before filterData and showBMIData run, because they post ShowLastBMI and
        // ShowRecentWeekBFDatas, which this same instance handles; without it the latest-record
        // panel would not be filled by showLastTimeBMIData.
        EventBus.getDefault().register(this);
        personIdNo = mUserManager.getPersonId();
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        beans.clear();
        // Loads the full history first so the initial filterData call can decide between the empty
        // and content layouts.
        beans.addAll(mBodyFatDBManager.queryAll(personIdNo));

        // initView has to run first: the later steps write into the views, list and chart it looks
        // up. It also fills the metric types shown in the horizontal list.
        initView();
        initTabLine();
        initListview();
        filterData();

        // Process-local listener; when the sync action arrives, SyncSuccessReceiver reloads the
        // week data and resets the tab to all.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver, new IntentFilter("BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS"));

        showBMIData();
        // Runs after the local data is already on screen, so the screen never waits for the
        // network.
        syncData();
    }


    /**
     * 同步数据
     */
    private void syncData() {
        //有网且不是引导模式，才同步数据
        if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
            Log.i("O_O", "启动同步服务");
            // The service is started with an explicit action string and nothing here waits for it;
            // new data only appears through the broadcast or events handled below.
            Intent service = new Intent(BodyFatActivity.this, BMISynchronizeService.class);
            service.setAction("com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC");
            startService(service);
        }
    }

    /**
     * 显示BMI的数据，包括本周的和最近一次的
     */
    private void showBMIData() {
        // The week chart is redrawn first, then the latest record is re-queried and shown through
        // the ShowLastBMI event.
        showLastWeekBMIData();
        showLastTimeBMIData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // In guide mode the title shows the not-logged-in text instead of a person name;
        // LoginSuccessReceiver replaces it after a login.
        setLeftImageButtonListener(finishActivity);
        if (AppConfig.isGuideMode())
            setTitle("未登录");
        else
            setTitle(mUserManager.getPersonName());
        // The more button opens the popup menu anchored under headView, which is looked up later
        // in this method but before any click can happen.
        setRightImg(R.drawable.icon_top_gengduo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMore(headView);
            }
        });


        tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
        tv_tab_morning = (TextView) findViewById(R.id.tv_tab_morning);
        tv_tab_evening = (TextView) findViewById(R.id.tv_tab_evening);
        tv_tab_others = (TextView) findViewById(R.id.tv_tab_others);

        ivTabLine = (ImageView) findViewById(R.id.iv_tab_line);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        tv_weekDate = (TextView) findViewById(R.id.tv_weekDate);


        layEmpty = findViewById(R.id.layEmpty);
        layContent = findViewById(R.id.layContent);
        headView = findViewById(R.id.iv_top_right);

        horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
        mHorizontalAdapter = new HorizontalListViewAdapter(getActivity(), types);
        // Starts on metric 0, weight, so the first chart and the goal limit line refer to weight.
        mHorizontalAdapter.setSelectIndex(0);
        lineChart = (LineChart) findViewById(R.id.linechart);

        iv_des = (ImageView) findViewById(R.id.iv_des);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);

        tv_weight_value = (TextView) findViewById(R.id.tv_weight_value);
        tv_fat_value = (TextView) findViewById(R.id.tv_fat_value);//人体脂肪比
        tv_BMR_value = (TextView) findViewById(R.id.tv_BMR_value);//基础代谢值
        tv_BMI_value = (TextView) findViewById(R.id.tv_BMI_value);//BMI
        tv_water_value = (TextView) findViewById(R.id.tv_water_value);//水分
        tv_muscle_value = (TextView) findViewById(R.id.tv_muscle_value);//肌肉值
        tv_skeleton_value = (TextView) findViewById(R.id.tv_skeleton_value);


        tx_top_title.setOnClickListener(this);
        tv_tab_all.setOnClickListener(this);

        tv_tab_morning.setOnClickListener(this);
        tv_tab_evening.setOnClickListener(this);
        tv_tab_others.setOnClickListener(this);
        ivIcon.setImageResource(R.drawable.p_bf_plan);


        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        Calendar cal = Calendar.getInstance();
        String nowDate = format.format(cal.getTime());

        // Going back one week and then forward one day gives seven calendar days including today:
        // on day 10 of a month the header reads from day 4 to day 10. This is the same span
        // showChartWeekData queries.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);

        Date date = cal.getTime();
        String lastSevenDayDate = format.format(date);

        tv_weekDate.setText("最近一周(" + lastSevenDayDate + "~" + nowDate + ")");

        initTypeData();
        findViewById(R.id.layout_fat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guide-mode users get the login dialog instead of the slimming plan screen.
                if (!jumpLogin()) {
                    Intent intent = new Intent(getActivity(), LowingFSchemeActivity.class);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_data).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_fat)).setText("瘦身计划");
        // Shown only until the first draw; initchart clears this text each time it redraws.
        lineChart.setNoDataText("最近一周您没有体脂数据");

    }

    /**
     * Empty or null input shows the empty layout and hides the content. filterData calls this
     * twice, and the second call, on the tab-filtered latest records, wins. A tab with no matching
     * records therefore shows the empty layout even when other records exist.
     */
    private void showEmptyView(ArrayList<BMI> allData) {
        if ((allData == null) || allData.isEmpty()) {
            layEmpty.setVisibility(View.VISIBLE);
            layContent.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            layContent.setVisibility(View.VISIBLE);
        }
    }

    private void initListview() {
        horizon_listview.setAdapter(mHorizontalAdapter);
        horizon_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Selecting a metric redraws the chart from the already averaged mDatas; no
                // database query happens here.
                mHorizontalAdapter.setSelectIndex(position);
                initchart(position);
                mHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Returns the record set by the last showLastTimeBMIData call, or null before it runs or when
     * queryLast finds nothing; showLastData ignores null.
     */
    public BMI getLastBF() {
        return lastBf;
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: chooseMore sets 0.5 while the popup is
        // open, and the dismiss listener restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void chooseMore(View v) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        final LinearLayout memberView = (LinearLayout) view.findViewById(R.id.layoutMember);
        final LinearLayout goalView = (LinearLayout) view.findViewById(R.id.layoutGoal);
        final LinearLayout remindView = (LinearLayout) view.findViewById(R.id.layoutRemind);
        final LinearLayout syncView = (LinearLayout) view.findViewById(R.id.layoutSync);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes a third of each screen dimension, for example 360 by 640 pixels on a
        // 1080 by 1920 display.
        final PopupWindow mPopupWindow = new PopupWindow(view, dm.widthPixels / 3, dm.heightPixels / 3, false);
        mPopupWindow.setContentView(view);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // close the popup, which runs the dismiss listener and restores full alpha.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        mPopupWindow.showAsDropDown(v);
        backgroundAlpha(0.5f);

        memberView.setOnClickListener(new OnClickListener() {//更换成员

            @Override
            public void onClick(View v) {
                // In guide mode jumpLogin shows the login dialog and the popup just closes;
                // otherwise the member screen opens for a result.
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", personIdNo);
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                    mPopupWindow.dismiss();
                }
            }

        });

        // Opens the goal screen without the guide-mode check; its result is handled under
        // REQ_CODE_GOAL_SETTING.
        goalView.setOnClickListener(new OnClickListener() {//目标设置

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingGoalActivity.class);
                intent.putExtra("personIdNo", personIdNo);
                startActivityForResult(intent, REQ_CODE_GOAL_SETTING);
                mPopupWindow.dismiss();
            }
        });


        remindView.setOnClickListener(new OnClickListener() {//提醒设置

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        syncView.setOnClickListener(new OnClickListener() {//数据同步

            @Override
            public void onClick(View v) {
                // Same network and guide-mode conditions as the automatic sync in onCreate.
                syncData();
                mPopupWindow.dismiss();
            }
        });


    }


    /**
     * The argument only gates the empty case and decides which list is sorted; the averaging and
     * the chart always work on mDatas. filterData passes mDatas, while showLastWeekBMIData and the
     * ShowRecentWeekBFDatas handler pass mDatas2. A second pass over already averaged mDatas
     * leaves each day's single value unchanged.
     */
    private void showDatas(ArrayList<BMI> allData) {
        if ((allData == null) || allData.isEmpty())
            return;
        if ((allData != null) && !allData.isEmpty()) {
            Collections.sort(allData, new BMIComparator());
            caculateEachDayAverage();
            initchart(mHorizontalAdapter.getSelectIndex());
        }
    }

    private class BMIComparator implements Comparator<BMI> {

        @Override
        public int compare(BMI lhs, BMI rhs) {
            // Compares with < and > instead of subtracting, because the difference of two long
            // times could overflow when narrowed to the int result.
            return lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1 : lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1 : 0;
        }

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the branches that start an activity; the tab branches never use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_tab_all: {
                // Tabs map to indices 0 to 3 in layout order, and each tab click re-runs
                // filterData through setTab.
                setTab(0);
            }
            break;

            case R.id.tv_tab_morning: {
                setTab(1);
            }
            break;
            case R.id.tv_tab_evening: {
                setTab(2);
            }
            break;
            case R.id.tv_tab_others: {
                setTab(3);
            }
            break;
            case R.id.tx_top_title: {
                if (!jumpLogin()) {
                    intent.setClass(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", personIdNo);
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                }
            }
            break;

            case R.id.layout_record: {
                if (!jumpLogin()) {
                    intent.setClass(getActivity(), BFMeasureActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.layout_data: {
                if (!jumpLogin()) {
                    intent.setClass(getActivity(), BFDataAnalysisActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    /**
     * Returns true, after showing a login prompt, only in guide mode. Callers go ahead with their
     * action only on false, so every guarded action is skipped for guide-mode users.
     */
    private boolean jumpLogin() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            // Hides the first button so the dialog offers only the login choice.
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The receiver is created and registered only on the first press, so repeated
                    // prompts do not register it twice.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginSuccessReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Sizes the underline to a quarter of the screen and places it under the first tab; on a 1080
     * pixel wide screen it is 270 pixels wide.
     */
    private void initTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
        lp1.width = screenWidth / 4;
        lp1.leftMargin = 0;
        ivTabLine.setLayoutParams(lp1);
    }

    /**
     * Moves the underline, stores the tab and refilters. For tab 2 on a 1080 pixel screen the left
     * margin becomes 270 * 2 = 540.
     */
    private void setTab(int index) {
        tabIndex = index;
        Logger.e("gjj tabIndex", " tabIndex value " + tabIndex);
        android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
        lp1.width = screenWidth / 4;
        lp1.leftMargin = lp1.width * index;
        ivTabLine.setLayoutParams(lp1);

        filterData();
    }

    /**
     * Returns the seven-day list, not the full history in beans.
     */
    public ArrayList<BMI> getAllData() {
        return mDatas2;
    }

    /**
     * Called on every tab change and from showLastWeekBMIData. It always re-queries the week data
     * first, so callers need not refresh mDatas2 themselves.
     */
    private void filterData() {
        showEmptyView(beans);
        showChartWeekData();
        mDatas.clear();//筛选后的数据
        lastestBeans.clear();//最近一次过滤后的数据

        // The same CalendarUtil range code filters both lists, so the chart and the latest-record
        // panel always follow the same tab.
        switch (tabIndex) {
            case 0:
                for (BMI bean : mDatas2) {
                    mDatas.add(bean);
                }

                for (BMI bean : beans) {
                    lastestBeans.add(bean);
                }

                break;

            case 1:
                for (BMI bean : mDatas2) {//最近一周
                    // Tab 1 keeps records whose range code is 1; tabs 2 and 3 below use codes 3
                    // and 4.
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());

                    if (range == 1) {
                        mDatas.add(bean);
                    }
                }

                //最近一次
                for (BMI bean : beans) {
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());
                    if (range == 1) {
                        lastestBeans.add(bean);
                    }
                }

                break;

            case 2:
                //最近一周
                for (BMI bean : mDatas2) {
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());
                    if (range == 3) {
                        mDatas.add(bean);
                    }
                }

                //最近一次
                for (BMI bean : beans) {
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());
                    if (range == 3) {
                        lastestBeans.add(bean);
                    }
                }

                break;
            case 3:
                //最近一周
                for (BMI bean : mDatas2) {
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());
                    if (range == 4) {
                        mDatas.add(bean);
                    }
                }

                //最近一次
                for (BMI bean : beans) {
                    int range = CalendarUtil.getDayRangeByTime(bean.getMeasureDatetime());
                    if (range == 4) {
                        lastestBeans.add(bean);
                    }
                }
                break;
        }

        // This second call replaces the result of the first, so the empty layout reflects the
        // tab-filtered records.
        showEmptyView(lastestBeans);

        // Sorting lastestBeans ascending makes the newest record the last one written to the panel
        // by the loop below.
        Collections.sort(mDatas2, new BMIComparator());
        Collections.sort(lastestBeans, new BMIComparator());

        // Each record overwrites the same views in turn, so only the newest stays visible; an
        // empty list leaves the panel with whatever it showed before.
        for (BMI bean : lastestBeans) {
            showLastData(bean);
        }

        // Averages mDatas per day and draws the currently selected metric.
        showDatas(mDatas);
        // The ShowRecentWeekBFDatas handler calls showDatas again with mDatas2, which re-sorts it
        // and redraws from the same averaged mDatas.
        EventBus.getDefault().post(new ShowRecentWeekBFDatas());
    }


    @SuppressLint("SimpleDateFormat")
    private void showLastData(BMI bean) {

        if (bean != null) {
            // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so the
            // long time needs no Date wrapper.
            tv_date.setText("最近一次" + sdf.format(bean.getMeasureDatetime()));
            tv_weight_value.setText(NumberUtil.formatValue(bean
                    .getWeight(), "#####0.0"));

            tv_fat_value.setText(""
                    + NumberUtil.formatValue(bean.getFatPrecentage(),
                    "#####0.0"));

            tv_water_value.setText(""
                    + NumberUtil.formatValue(bean.getMoisturePrecentage(),
                    "#####0.0"));
            tv_muscle_value.setText(""
                    + NumberUtil.formatValue(bean.getMuscleWeight(),
                    "#####0.0"));
            tv_BMR_value.setText(""
                    + NumberUtil.formatValue(bean.getBasicMetabolism(),
                    "#####0.0"));
            tv_BMI_value.setText(""
                    + NumberUtil.formatValue(bean.getBmi(),
                    "#####0.0"));
            tv_skeleton_value.setText(""
                    + NumberUtil.formatValue(bean.getSkeletonWeight(),
                    "#####0.0"));

            double bimValue = bean.getBmi();

            // Upper bounds are inclusive and the bands are checked in order: 18.4 gives the first
            // image, 23.9 the second, 23.95 and 27.9 the third, and 28.0 the fourth.
            if (bimValue < 18.5) {
                iv_des.setImageResource(R.drawable.guoqing);
            } else if (bimValue <= 23.9) {
                iv_des.setImageResource(R.drawable.zhengchang);
            } else if (bimValue <= 27.9) {
                iv_des.setImageResource(R.drawable.chaozhong);
            } else {
                iv_des.setImageResource(R.drawable.feipang);
            }
        }

    }

    /**
     * Outside guide mode, reloads the full history and redraws both the chart and the latest
     * record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBMI(RefreshBMI refreshBMI) {
        //从服务器或本地同步到了数据，界面刷新显示
        if (!AppConfig.isGuideMode()) {
            beans.clear();
            beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
            showBMIData();
        }
    }

    /**
     * Also subscribed to RefreshBMI, so both handlers run for each such event with no order set
     * between them. This one reloads beans even in guide mode and redraws nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBPDatas(RefreshBMI bmi) {
        beans.clear();
        beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
    }

    private void showLastTimeBMIData() {
        // The latest record comes from the whole history, not the current tab. The ShowLastBMI
        // handler therefore shows it even when filterData last showed a tab-filtered record.
        lastBf = mBodyFatDBManager.queryLast(mUserManager.getPersonId());
        EventBus.getDefault().post(new ShowLastBMI());
    }

    /**
     * Fills mDatas2 with records from the start of the day six days ago to 23:59:59 today. For
     * example, on day 10 of a month it spans day 4 at 00:00 through day 10 at 23:59:59.
     */
    private void showChartWeekData() {
        Calendar cal = Calendar.getInstance();
        // Only hour, minute and second are set for the end, so the end time keeps the current
        // millisecond.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        long endTime = cal.getTimeInMillis();

        Logger.e("结束时间 " + sdf.format(endTime));

        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);
        // The start is set to midnight to the millisecond, so all records of the first day are
        // included.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long startTime = cal.getTimeInMillis();
        Logger.e("开始时间 " + sdf.format(startTime));


        mDatas2.clear();//最近一周的数据
        mDatas2.addAll(mBodyFatDBManager.queryByDuration(
                mUserManager.getPersonId(), startTime, endTime));
    }

    private void showLastWeekBMIData() {
        // setTab reruns filterData, which re-queries the week data again, so the call above only
        // matters for the showDatas call below.
        showChartWeekData();
        setTab(tabIndex);
        showDatas(mDatas2);
        // Resets the highlighted metric to weight. The chart drawn just before used the previously
        // selected index.
        mHorizontalAdapter.setSelectIndex(0);
        mHorizontalAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ShowRecentWeekBFDatas());
    }

    private void initchart(int position) {
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);

        // Sized from mDatas, which by now holds one averaged record per day, so there is one point
        // per day.
        double[] values = new double[mDatas.size()];
        String[] labels = new String[mDatas.size()];
        String tag = "";
        for (int i = 0; i < mDatas.size(); i++) {
            BMI bean = mDatas.get(i);
            // The position comes from the horizontal list of seven types. Any other value leaves
            // each value at 0 and the tag empty.
            switch (position) {
                case 0:
                    tag = "体重";
                    values[i] = bean.getWeight();
                    break;
                case 1:
                    tag = "人体脂肪";
                    values[i] = bean.getFatPrecentage();
                    break;
                case 2:
                    tag = "人体水分";
                    values[i] = bean.getMoisturePrecentage();
                    break;
                case 3:
                    tag = "人体肌肉";
                    values[i] = bean.getMuscleWeight();
                    break;

                case 4:
                    tag = "基础代谢";
                    values[i] = bean.getBasicMetabolism();
                    break;

                case 5:
                    tag = "人体骨骼";
                    values[i] = bean.getSkeletonWeight();
                    break;
                case 6:
                    tag = "BMI";
                    values[i] = bean.getBmi();
                    break;
            }

            long measureTime = bean.getMeasureDatetime();
            String label;
            // Labels show month and day only; after daily averaging each label appears once.
            label = sdf2.format(measureTime);

            labels[i] = label;
        }

        setChart(lineChart, values, labels, position, tag);
        mHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Formats the chart's x labels as month.day.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");//图表日期标签

    /**
     * 日期相同的数据，显示的时候取平均值
     */
    private void caculateEachDayAverage() {
        //将数据按日期分组
        HashMap<String, ArrayList<BMI>> map = new HashMap<String, ArrayList<BMI>>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (BMI bean : mDatas) {
            String date = format.format(new Date(bean.getMeasureDatetime()));
            ArrayList<BMI> array = map.get(date);
            // The first record of a date opens a new group; later ones join it.
            if (array == null) {
                array = new ArrayList<BMI>();
                map.put(date, array);
            }
            array.add(bean);
        }


        // mDatas is cleared and reused as the output list after its contents have been copied into
        // the groups.
        mDatas.clear();
        for (String date : map.keySet()) {
            ArrayList<BMI> array = map.get(date);

            double totalWeight = 0.00;
            double totalBMI = 0.00;
            double totalFat = 0.00;
            double totalWater = 0.00;
            double totalMuscle = 0.00;
            double totalBasic = 0.00;
            double totalgu = 0.00;

            for (BMI bean : array) {//遍历一天的数据
                totalWeight += bean.getWeight();

                totalFat += bean.getFatPrecentage();

                totalWater += bean.getMoisturePrecentage();

                totalMuscle += bean.getMuscleWeight();

                totalBasic += bean.getBasicMetabolism();

                totalgu += bean.getSkeletonWeight();

                totalBMI += bean.getBmi();
            }

            BMI averBean = new BMI();

            averBean.setWeight(totalWeight / array.size());
            averBean.setFatPrecentage(totalFat / array.size());
            averBean.setBasicMetabolism(totalBasic / array.size());
            averBean.setBmi(totalBMI / array.size());
            averBean.setMoisturePrecentage(totalWater / array.size());
            averBean.setMuscleWeight(totalMuscle / array.size());
            averBean.setSkeletonWeight(totalgu / array.size());
            // The day's time is taken from the first record of the group in the list's order.
            averBean.setMeasureDatetime(array.get(0).getMeasureDatetime());

            mDatas.add(averBean);
        }


        // HashMap iteration order is not defined, so this sort restores time order before the
        // chart reads mDatas.
        Collections.sort(mDatas, new BodyFatComparator());

    }

    private void setChart(LineChart myChart, double[] values, String[] labels, int position, String tag) {

        // Only the first color is used, for the line and the goal limit line.
        final int[] colors = {Color.parseColor("#FF9900"), Color.argb(255, 249, 153, 38),
                Color.argb(255, 75, 189, 210), Color.argb(205, 30, 250, 30), Color.argb(205, 250, 30, 30), Color.argb(255, 30, 30, 30),
                Color.argb(255, 244, 170, 103), Color.argb(255, 180, 180, 180)};

        // 获得数据点对应的标签，并预先增加了一个标签在末尾以防遗漏
        ArrayList<String> dataLabels = new ArrayList<String>();
        // Each real label is preceded by an empty one, and one more empty label is added at the
        // end. Three labels a, b, c become "", a, "", b, "", c, "", giving seven x slots.
        for (int i = 0; i < labels.length; i++) {
            dataLabels.add("");
            dataLabels.add(labels[i]);
        }
        dataLabels.add("");

        int length = values.length;
        // 创建数据集并设置样式
        ArrayList<Entry> dataEntries = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Places point i at x = 2i + 1, on its own label: three values sit at 1, 3 and 5, with
            // empty slots between them and at both ends.
            dataEntries.add(new Entry((float) values[i], i * 2 + 1));
        }
        LineDataSet lineDataSet = new LineDataSet(dataEntries, tag);     //一个LineDataSet就是一条线
        lineDataSet.setColor(colors[0]);
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        lineDataSet.setCircleColor(-1);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleSize(3.5f);
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(8f);
        lineDataSet.setLineWidth(2f);

        // This chart API pairs the x label list with the data set; the label list must cover every
        // entry's x index, which the 2n + 1 labels do.
        LineData lineData = new LineData(dataLabels, lineDataSet);
        myChart.setData(lineData);

        XAxis xAxis = myChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(1);

        xAxis.setGridColor(Color.WHITE);

        // 隐藏右边的坐标轴
        myChart.getAxisRight().setEnabled(false);


        YAxis leftAxis = myChart.getAxisLeft();

        // 重置图表上的所有限制线
        leftAxis.removeAllLimitLines();

        float desWeight = WeightGoal.getGoal();

        // The goal line is drawn only on the weight chart and only for a positive goal, so an
        // unset or zero goal draws nothing.
        if (position == 0 && desWeight > 0) {
            Logger.e("pos = " + position);
            // 目标体重
            LimitLine llSBP = new LimitLine(desWeight, "目标体重" + desWeight);
            llSBP.setLineColor(colors[0]);
            llSBP.setLineWidth(1f);
            llSBP.setTextColor(colors[0]);
            llSBP.setTextSize(12f);
            llSBP.enableDashedLine(1f, 1f, 1f);
            leftAxis.addLimitLine(llSBP);
        }

        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);

        // Each metric gets a fixed axis range: weight 0 to 150, percentage-like metrics 0 to 100,
        // BMI 0 to 60. Metabolism is centred on its first value.
        switch (position) {
            case 0:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(150);
                break;

            case 1:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 2:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;

            case 3:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;

            case 4:
                if (values != null && values.length > 0) {
                    int valueInt = (int) values[0];
                    // Rounds the first value down to a multiple of 300. For 1450, 1450 / 300 * 300
                    // = 1200, so the axis runs from 300 to 1800; with no values it runs from 0 to
                    // 1500.
                    leftAxis.setAxisMinValue(valueInt / 300 * 300 - 900);
                    leftAxis.setAxisMaxValue(valueInt / 300 * 300 + 600);

                } else {
                    leftAxis.setAxisMinValue(0);
                    leftAxis.setAxisMaxValue(1500);
                }

                break;

            case 5:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 6:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(60);
                break;
        }
        leftAxis.setDrawAxisLine(true);

        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.WHITE);
        // Forces exactly six labels across the range: 0 to 150 steps by 30, 0 to 100 by 20, and 0
        // to 60 by 12.
        leftAxis.setLabelCount(6, true);

        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        myChart.setGridBackgroundColor(Color.TRANSPARENT);
        myChart.setDescription("");

        // Disables scaling again, overriding the setScaleEnabled(true) in initchart; dragging
        // stays enabled.
        myChart.setScaleEnabled(false);
        myChart.getLegend().setFormSize(12f);
        // Every redraw, including each metric or tab change, replays the two-second animation.
        myChart.animateXY(2000, 2000);
        myChart.notifyDataSetChanged();

    }

    /**
     * Posted by showLastTimeBMIData and handled by this same instance on the main thread. It shows
     * the latest record of the whole history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBMI(ShowLastBMI obj) {
        showLastData(((BodyFatActivity) getActivity()).getLastBF());
    }


    /**
     * Posted by filterData and showLastWeekBMIData; it redraws the chart with the seven-day list
     * as the argument to showDatas.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBFDatas(ShowRecentWeekBFDatas obj) {
        showDatas(((BodyFatActivity) getActivity()).getAllData());
    }


    /**
     * Reloads the full history and then redraws the chart and the latest-record panel from the
     * current week list and lastBf, without querying the week data again.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        beans.clear();
        beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
        showDatas(((BodyFatActivity) getActivity()).getAllData());
        showLastData(((BodyFatActivity) getActivity()).getLastBF());
    }


    /**
     * The three arrays are parallel and must stay in the same order as the position switches in
     * initchart and setChart; index 0 is weight, index 6 is BMI.
     */
    private void initTypeData() {
        types.clear();
        int[] drawables = {R.drawable.tizhong, R.drawable.rentizhifang,
                R.drawable.shuifen, R.drawable.rentijirou,
                R.drawable.jichudaixie, R.drawable.guge, R.drawable.bmi};

        int[] selectDrawables = {R.drawable.tizhong2,
                R.drawable.rentizhifang2, R.drawable.shuifen2,
                R.drawable.rentijirou2, R.drawable.jichudaixie2,
                R.drawable.guge2, R.drawable.bmi2};
        String[] names = {"体重", "人体脂肪", "人体水分", "人体肌肉", "基础代谢",
                "人体骨骼", "BMI"};
        for (int i = 0; i < drawables.length; i++) {
            BodyFatTypeBean bean = new BodyFatTypeBean();
            bean.drawableResId = drawables[i];
            bean.selectDrawableResId = selectDrawables[i];
            bean.ivName = names[i];
            types.add(bean);
        }
    }

    @Override
    protected void onDestroy() {
        // Every registration made by this screen is undone here: the EventBus subscriber, the
        // local sync receiver and, if a login was offered, the login receiver on the application
        // context.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        // Leaving this screen clears the current user held by mUserManager; a screen that is only
        // recreated keeps it for the new instance.
        if (isFinishing()) {
            mUserManager.setCurrentUser(null);
        }
    }

    /**
     * Updates the title with the logged-in person's name. It is registered on the application
     * context, so it also receives the broadcast while the login screen is in front.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
                setTitle(mUserManager.getPersonName());
            }
        }
    }

    /**
     * After a sync outside guide mode, redraws the week chart and latest record, then forces the
     * all tab. This refilters again and moves the underline back to the first tab.
     */
    private class SyncSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS".equals(action)) {
                if (!AppConfig.isGuideMode()) {
                    showBMIData();
                    Log.e("O_O", "同步完成");
                    setTab(0);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {
            // The member screen returns the chosen name, and a sync is started for the newly
            // selected person.
            String personName = data.getStringExtra("personName");
            setTitle(personName);
            syncData();
        }
        if ((requestCode == REQ_CODE_GOAL_SETTING) && (resultCode == RESULT_OK)) {
            String value = data.getStringExtra("value");
            // A missing or empty value leaves the goal unchanged. Otherwise the string must be a
            // decimal number for Float.parseFloat.
            if (!TextUtils.isEmpty(value)) {
                Logger.e("体重目标 value " + value);
                WeightGoal.setGoal(Float.parseFloat(value));
                Logger.e("体重目标 value " + WeightGoal.getGoal());
            }
        }
    }

    /**
     * Sorts by ascending measure time. Records with equal times return 0.
     */
    public class BodyFatComparator implements Comparator<BMI> {
        @Override
        public int compare(BMI lhs, BMI rhs) {
            // Used only to re-sort the per-day averages in caculateEachDayAverage; BMIComparator
            // applies the same order everywhere else.
            return lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1 : 0);
        }
    }
}
