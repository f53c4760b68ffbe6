/*
 * Shows one person's blood pressure dashboard: the latest reading and the readings of the last
 * seven days come from the local database, a background service is started to synchronize with the
 * server, and short lists of recipes and health articles are fetched over the network. onCreate
 * wires views, adapters and listeners, then loads local data, starts the sync and posts both
 * requests; onResume posts the requests again. Local data is reloaded when a RefreshBP event or a
 * local sync-success broadcast arrives, and each reload posts events so other components can read
 * getAllData and getLastBP. In guide mode, login-only actions show a login prompt instead, and a
 * later login broadcast updates the title.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.bean.RecipeBean;
import com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.jkhypat.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.jkhypat.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindInfoListsActivity;
import com.hk1949.jkhypat.device.report.ReportActivity;
import com.hk1949.jkhypat.event.RefreshBP;
import com.hk1949.jkhypat.event.ShowLastBP;
import com.hk1949.jkhypat.event.ShowRecentWeekBPDatas;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineRecordActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.widget.NoScrollListView;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat field below, which is built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class BloodPressureActivity extends BaseActivity {
    private static final String[] Title = {"全部", "清晨", "上午", "中午", "下午", "晚上", "凌晨"};

    /**
     * Holds the readings of the last seven days; lastWeekBPData clears and refills it, and
     * getAllData hands out this same list.
     */
    private ArrayList<BloodPressure> mDatas2 = new ArrayList<BloodPressure>();

    /**
     * Compile-time constant set to true, so showBPData always reads from the local database.
     */
    public static final boolean useLocalDb = true;

    private TextView tx_top_title;

    private BPKnowledgeAdapter mBPInfoAdapter;
    private BPFoodAdapter mBPFoodAdapter;

    private JsonRequestProxy rq_info;
    private JsonRequestProxy rq_food;
    private List<HealthInfoBean> infoLists = new ArrayList<HealthInfoBean>();
    private int pageCount = 20;
    private int pageNo = 1;
    /**
     * Recipe category code sent as foodClass by rqRecipe.
     */
    public final static String FOOD_CLASS = "0509";
    private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();

    /**
     * Request code used when opening the member-switch screen; onActivityResult matches it to
     * update the title and resync.
     */
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;

    private ImageView ivMeasure;
    private TextView tvMeasureDate;
    private TextView tvSbp;
    private TextView tvDbp;
    private TextView tvHeartRate;
    private TextView tvBpCondition;

    private ImageView ivBpWrite;
    private ImageView ivMedictionLog;
    private ImageView ivBpLog;
    private ImageView ivBpReport;

    private TextView tvMoreKnowledge;
    private TextView tvMoreFood;
    private NoScrollListView lvKnowledge;
    private NoScrollListView lvFood;

    /**
     * Most recent reading for the current person, or null when the database has none;
     * lastTimeBPData refreshes it.
     */
    private BloodPressure lastBP;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    /**
     * Used only to format the range bounds written to the log in lastWeekBPData.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // 监听登录成功状态
    private BloodPressureActivity.LoginSuccessReceiver loginSuccessReceiver;
    /**
     * Created together with loginSuccessReceiver the first time the login button in the prompt is
     * pressed.
     */
    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(BloodPressureActivity.this);
        setContentView(R.layout.activity_blood_pressure);

        // initView must run before initValue and showBPData, since those write to the list views
        // and text views it looks up.
        initView();
        initValue();
        initEvent();

        // The action string here matches the one SyncSuccessReceiver checks, so only that
        // broadcast, sent within this process, triggers a reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                syncSuccessReceiver,
                new IntentFilter("BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS"));

        // Local data is shown first so the screen is filled before the sync service has finished.
        showBPData();
        syncData();

        // initRQs creates rq_food and rq_info, so it must run before rqRecipe and rqInfo, which
        // call cancel on them. Because onResume also runs right after onCreate, each request is
        // posted twice on first display, with cancel called before each post.
        initRQs();
        rqRecipe();
        rqInfo();
    }

    private void syncData() {
        // Sync is skipped without a network connection and in guide mode, where no logged-in
        // person exists to synchronize.
        if (NetworkUtil.hasNetwork(BloodPressureActivity.this) && !AppConfig.isGuideMode()) {
            Log.i("O_O", "启动同步服务");
            Intent serviceIntent = new Intent(BloodPressureActivity.this, BloodPressureSynchronizeService.class);
            serviceIntent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
            // startService returns at once; the screen reloads when the sync-success broadcast
            // registered in onCreate arrives.
            startService(serviceIntent);
        }
    }

    private void showBPData() {
        if (useLocalDb) {
            try {
                // If lastWeekBPData throws, the catch below also skips lastTimeBPData. Each of the
                // two posts its own event once its data is in place.
                lastWeekBPData();
                lastTimeBPData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initValue() {
        // The adapters wrap the same dataLists and infoLists instances that the response handlers
        // clear and refill, so notifyDataSetChanged is enough to redraw them.
        mBPFoodAdapter = new BPFoodAdapter(getActivity(), dataLists);
        lvFood.setAdapter(mBPFoodAdapter);
        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(), infoLists);
        lvKnowledge.setAdapter(mBPInfoAdapter);
    }

    /**
     * Builds and shows the "more" popup anchored below v, with entries to switch member, set
     * goals, open reminders and sync; the activity window is dimmed while the popup is open.
     */
    private void chooseMore(View v) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        LinearLayout memberView = (LinearLayout) view.findViewById(R.id.layoutMember);
        LinearLayout goalView = (LinearLayout) view.findViewById(R.id.layoutGoal);
        LinearLayout remindView = (LinearLayout) view.findViewById(R.id.layoutRemind);
        LinearLayout syncView = (LinearLayout) view.findViewById(R.id.layoutSync);


        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The popup is a third of the screen in each direction; on a 1080 by 1920 display it is
        // 360 by 640 pixels.
        final PopupWindow mPopupWindow = new PopupWindow(view,
                dm.widthPixels / 3, dm.heightPixels / 3, false);
        mPopupWindow.setContentView(view);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the full opacity that was lowered to 0.5 before the popup was shown.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        // 设置动画效果
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set so that outside touches, enabled on the next line, dismiss
        // the popup; on older Android versions a popup without a background ignores them.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();

        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // Dims the whole activity window to half opacity while the popup is visible; onDismiss
        // sets it back.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.showAsDropDown(v);

        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode jumpLogin shows the login prompt and returns true, so only the
                // popup is closed.
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", mUserManager.getPersonId());
                    // The result is handled in onActivityResult under REQ_CODE_EXCHANGE_MEMBER.
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                    mPopupWindow.dismiss();
                }
            }
        });

        goalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BPGoalSettingsActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sync as in onCreate, so it is skipped without a network or in guide mode.
                syncData();
                mPopupWindow.dismiss();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate; the login receiver exists only if the login
        // prompt was used, hence the null check.
        EventBus.getDefault().unregister(BloodPressureActivity.this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        if (loginSuccessReceiver != null) {
            // Unregistered from the application context because that is the context jumpLogin
            // registered it on.
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        // Clears the current user whenever this screen is closed; a screen that is only recreated
        // keeps it for the new instance.
        if (isFinishing()) {
            mUserManager.setCurrentUser(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // 接收信息，处理逻辑
    public void onRefreshBP(RefreshBP refreshBP) {
        showBPData();
    }

    /**
     * Looks up views, sets the title to the person's name or to a not-logged-in label in guide
     * mode, and wires the title and the top-right "more" button.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        if (AppConfig.isGuideMode()) {
            setTitle("未登录");
        } else {
            setTitle(mUserManager.getPersonName());

        }

        ivMeasure = (ImageView) findViewById(R.id.iv_measure);
        tvMeasureDate = (TextView) findViewById(R.id.tv_date);
        tvSbp = (TextView) findViewById(R.id.tv_sbp);
        tvDbp = (TextView) findViewById(R.id.tv_dbp);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);

        tvBpCondition = (TextView) findViewById(R.id.tv_bp_condition);
        ivBpWrite = (ImageView) findViewById(R.id.iv_bp_write);
        ivMedictionLog = (ImageView) findViewById(R.id.iv_mediction_log);
        ivBpLog = (ImageView) findViewById(R.id.iv_bp_log);
        ivBpReport = (ImageView) findViewById(R.id.iv_bp_report);

        tvMoreKnowledge = (TextView) findViewById(R.id.tv_more_knowledge);
        tvMoreFood = (TextView) findViewById(R.id.tv_more_food);
        lvKnowledge = (NoScrollListView) findViewById(R.id.lv_knowledge);
        lvFood = (NoScrollListView) findViewById(R.id.lv_food);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);


        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMore(v);
            }
        });

        tx_top_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode the tap only shows the login prompt; otherwise it opens member
                // switching like the popup entry.
                if (jumpLogin()) {
                } else {
                    Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", mUserManager.getPersonId());
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                }
            }
        });

    }

    private void initEvent() {
        // One Intent object is shared by the five icon listeners below; setClass changes its
        // target on each tap, but extras put by one tap, such as reportType or key_person_id, stay
        // on it for later taps.
        final Intent intent = new Intent();
        ivMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), BPStep1Activity.class);
                startActivity(intent);
            }
        });
        ivBpReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ReportActivity.class);
                intent.putExtra("reportType", 1);
                startActivity(intent);
            }
        });
        ivBpLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), BPLogActivity.class);
                startActivity(intent);
            }
        });
        ivMedictionLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), MedicineRecordActivity.class);
                // getCurrentUser must be non-null here; the id comes from the current user's
                // member number rather than from getPersonId.
                intent.putExtra("key_person_id", mUserManager.getCurrentUser().getMemberIdNo());
                startActivity(intent);
            }
        });
        ivBpWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), BPWriteActivity.class);
                startActivity(intent);
            }
        });
        tvMoreFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two "more" links build their own Intent rather than using the shared one.
                Intent intent = new Intent(getActivity(), LowerBPFoodActivity.class);
                startActivity(intent);
            }
        });
        tvMoreKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LowerBPInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true and shows a login prompt in guide mode, and false otherwise so callers go ahead
     * with the action. The login button registers LoginSuccessReceiver once, on the application
     * context, before opening the verify-code login screen; later presses reuse the existing
     * receiver.
     */
    public boolean jumpLogin() {
        boolean jumpLogin=false;
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            // The first choice button is hidden so the prompt offers only the login action.
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new BloodPressureActivity.LoginSuccessReceiver();
                        loginReceiverFilter = new IntentFilter(
                                "action_login_success");
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver,
                                loginReceiverFilter);
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            jumpLogin=true;
        }
        return jumpLogin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful member switch updates the title from the returned personName extra and
        // starts a sync; data must be non-null whenever the result is RESULT_OK, since it is read
        // without a check.
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {
            String personName = data.getStringExtra("personName");
            setTitle(personName);
            syncData();
        }
    }

    private void lastTimeBPData() {
        // queryLast takes the person id, so switching members changes which reading appears after
        // the next reload.
        lastBP = BloodPressureDBManager.getInstance().queryLast(mUserManager.getPersonId());
        if (lastBP == null) {
            // With no reading, placeholders are shown and tvBpCondition keeps its previous text.
            tvMeasureDate.setText("最近一次测量：--");
            tvSbp.setText("0mmHg");
            tvDbp.setText("0mmHg");
            tvHeartRate.setText("0次/分钟");
        } else {
            tvMeasureDate.setText("最近一次测量：" + DateUtil.getFormatDate(lastBP.getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
            tvSbp.setText(lastBP.getSbp() + "mmHg");
            tvDbp.setText(lastBP.getDbp() + "mmHg");
            tvHeartRate.setText(lastBP.getPulseRate() + "次/分钟");
            // JudgeConditionProcessor writes the condition for this reading into tvBpCondition.
            JudgeConditionProcessor.setBPTextView(lastBP, tvBpCondition);
        }
        // Posted in both branches after lastBP is set, so subscribers calling getLastBP see the
        // current value, which may be null.
        EventBus.getDefault().post(new ShowLastBP());
    }

    /**
     * Loads readings for the current person over the seven calendar days ending today and posts
     * ShowRecentWeekBPDatas once mDatas2 is refilled.
     */
    private void lastWeekBPData() throws JSONException {
        // 设置日期
        Calendar cal = Calendar.getInstance();
        // End of today; the millisecond field keeps its current value, so the end bound lies
        // within the last second of the day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long endTime = cal.getTimeInMillis();
        // Going back one week and forward one day lands on the first of seven days: if today is
        // day 10, the range starts on day 4 at 00:00:00.000 and ends on day 10 at 23:59:59.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long startTime = cal.getTimeInMillis();
        Logger.e("开始时间 " + sdf.format(startTime));
        Logger.e("结束时间 " + sdf.format(endTime));


        // Cleared before refilling so repeated reloads do not accumulate duplicates.
        mDatas2.clear();

        mDatas2.addAll(BloodPressureDBManager.getInstance().queryByDuration(mUserManager.getPersonId(), startTime, endTime));
        Logger.e("gjj lastWeekBPData", " mDatas2.size() " + mDatas2.size());

        EventBus.getDefault().post(new ShowRecentWeekBPDatas());
    }

    /**
     * Returns the live list, so its contents change on the next reload.
     */
    public ArrayList<BloodPressure> getAllData() {
        return mDatas2;
    }

    /**
     * May return null when the current person has no readings.
     */
    public BloodPressure getLastBP() {
        return lastBP;
    }

    /**
     * 同步成功后刷新血压数据
     */
    private class SyncSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloading is skipped in guide mode even when the sync broadcast arrives.
            if ("BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS".equals(action)) {
                if (!AppConfig.isGuideMode()) {
                    showBPData();
                }
            }
        }
    }

    /**
     * Requests the first page of four recipes in the FOOD_CLASS category; personIdNo is added only
     * for a logged-in user. A JSONException while building params skips the post.
     */
    private void rqRecipe() {
        rq_food.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("foodClass", FOOD_CLASS);
            params.put("pageNo", "1");
            params.put("pageCount", "4");
            if (!AppConfig.isGuideMode()) {
                params.put("personIdNo", mUserManager.getPersonId());
            }
            rq_food.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // //////////////////////////////////////网络请求/////////////////////////////////////////

    public void initRQs() {
        // Builds both request proxies with their response handlers; this must happen before
        // rqRecipe or rqInfo is called.
        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // Results are parsed by OnResponse; onResponseSuccess and onResponseLocal do
                // nothing for this request.
                OnResponse(response);
            }

            @Override
            public void onResponseSuccess(String erroMessage) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // Errors are shown to the user as a toast with the given message.
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            // Parses data.objectList from the raw response into recipes and keeps at most four of
            // them.
            private void OnResponse(String response) {
                // When getSuccess returns null the recipe list is left unchanged.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        List<RecipeBean> recipes;
                        // getJSONObject throws JSONException when there is no data object, which
                        // lands in the catch and shows a parse-failure toast.
                        json = json.getJSONObject("data");
                        String json_detail = mDataParser.getValue(response,
                                "data", String.class);
                        String json_detail_detail = mDataParser.getValue(
                                json_detail, "objectList", String.class);
                        recipes = mDataParser.parseList(json_detail_detail,
                                RecipeBean.class);

                        dataLists.clear();
                        // At most four recipes are kept even if the server returns more: 10
                        // results give 4 rows, 2 results give 2.
                        for (int i = 0; i < Math.min(4, recipes.size()); i++) {
                            dataLists.add(recipes.get(i));
                        }
                        mBPFoodAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        // Health article request; its error callback is empty, so a failed request leaves the list
        // as it was without a message.
        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                infoResponse(response);
            }

            @Override
            public void onResponseSuccess(String erroMessage) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {

            }

            private void infoResponse(String response) {
                // Parses the whole response as a generic business response wrapping a page of
                // HealthInfoBean items.
                GenericBusinessResponse<Pager<HealthInfoBean>> d = DataParserFactory.getDataParser().parseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<HealthInfoBean>>>() {
                }.getType());
                // A null response, null data or empty list returns early, keeping the articles
                // already shown; getObjectList must not return null.
                if (d == null || d.getData() == null
                        || d.getData().getObjectList().isEmpty()) {
                    return;
                }
                infoLists.clear();
                // As with recipes, at most four articles are shown.
                for (int i = 0; i < Math.min(4, d.getData().getObjectList().size()); i++) {
                    infoLists.add(d.getData().getObjectList().get(i));
                }
                mBPInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Unlike rqRecipe, the parameters go out as a string map, asking for page 1 with four items
     * from the column code set here.
     */
    private void rqInfo() {
        rq_info.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageCount", "4");
        maps.put("pageNo", "1");
        maps.put("columnCode", "0008");
        rq_info.post(maps);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        // Both lists are fetched again each time the screen returns to the foreground, for
        // instance after the recipe or article screens opened from the "more" links.
        rqRecipe();
        rqInfo();
    }


    /**
     * 监听登录成功状态
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
                // The title switches from the not-logged-in label to the logged-in person's name;
                // local data is not reloaded here.
                setTitle(mUserManager.getPersonName());
            }
        }
    }

    /**
     * Orders readings by measure time, oldest first; comparing explicitly instead of subtracting
     * the two long values avoids overflow in the int result.
     */
    public static class PressureComparator implements Comparator<BloodPressure> {

        @Override
        public int compare(BloodPressure lhs, BloodPressure rhs) {
            // Equal times return 0.
            return (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1 : 0));
        }

    }
}
