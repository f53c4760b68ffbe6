/*
 * Shows the current person's blood-sugar readings. onCreate registers with EventBus, opens
 * BSDBManager, builds a six-tab pager, listens for the sync-success local broadcast, loads data
 * and starts sync. showBSData fills bloodSugars with this week's readings and lastBS with the
 * newest one, then posts ShowRecentWeekBSDatas and ShowLastBS. getAllData and getLastBS expose
 * both values. RefreshBS events and sync-success broadcasts repeat that load. The title and a
 * popup menu lead to member switching, goal setting, reminders and manual sync. In guide mode, the
 * paths that call jumpLogin show a login prompt instead.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.fragment.BSFirstPageFragment;
import com.hk1949.jkhypat.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindInfoListsActivity;
import com.hk1949.jkhypat.event.RefreshBS;
import com.hk1949.jkhypat.event.ShowLastBS;
import com.hk1949.jkhypat.event.ShowRecentWeekBSDatas;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class BloodSugarActivity extends BaseActivity {

    /**
     * Request codes checked in onActivityResult. They must stay distinct, or a member-switch
     * result would be handled as a goal result.
     */
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    public static final int REQ_CODE_GOAL_SETTING = 5;

    // 是否使用本地数据库
    public static final boolean useLocalDb = true;
    /**
     * Tab labels in page order. The array length is the adapter's page count, and position 0 is
     * the tab that showLastWeekBSData selects.
     */
    private static final String[] Title = new String[]{"全部", "空腹", "餐前", "餐后", "睡前", "其他"};
    /**
     * One list, reused. showLastWeekBSData clears and refills it in place, so getAllData always
     * returns the same instance, and its contents change after each reload.
     */
    private ArrayList<BloodSugar> bloodSugars = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BSFragmentAdaper mViewPagerAdapter;
    private BloodSugar lastBS;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Read once in onCreate and never updated. The popup's member and goal entries pass this
     * value, while the title click and the database queries read mUserManager.getPersonId() at
     * call time.
     */
    int personIdNo;//定义用户id
    private BSDBManager mBSDBManager ;
    private TextView tx_top_title;
    private View headView;
    //登录成功广播
    private IntentFilter loginReceiverFilter;
    /**
     * Created lazily in jumpLogin and registered on the application context. A null value means it
     * is not registered.
     */
    private BloodSugarActivity.LoginSuccessReceiver loginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any load so that RefreshBS events reach onRefreshBS. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        personIdNo = mUserManager.getPersonId(); //实例人员id
        mBSDBManager = BSDBManager.getInstance(getActivity());
        setContentView(R.layout.activity_blood_sugar);
        setLeftImageButtonListener(finishActivity);
        // initViews must run before showBSData, because showLastWeekBSData calls
        // viewPager.setCurrentItem and would throw on a null pager.
        initViews();
        // Uses the same action string that SyncSuccessReceiver checks. The same receiver instance
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver, new IntentFilter("BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS"));
        showBSData();
        // 启动同步
        syncData();
    }

    private void syncData() {

        // Sync starts only when a network is available and guide mode is off. Otherwise the call
        // returns silently and the screen keeps showing only local database data.
        if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
            Log.i("O_O", "启动同步服务");
            Intent intent = new Intent(this, BloodSugarSynchronizeService.class);
            // Each call (from onCreate, from a member switch or from the popup sync entry) sends a
            // new start request with this action.
            intent.setAction("com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC");
            startService(intent);
        }
    }

    /**
     * Loads the week first and the last reading second. If the week query throws a JSONException,
     * it is caught here and the last-reading load is skipped.
     */
    private void showBSData() {
        try {
            showLastWeekBSData();
            showLastTimeBSData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLastTimeBSData() {
        // Queries with the person id read now rather than personIdNo, so after a member switch it
        // returns the new person's newest record.
        lastBS = mBSDBManager.queryLast(mUserManager.getPersonId());
        // ShowLastBS carries no data; receivers must read getLastBS. That is why lastBS is
        // assigned before the post.
        EventBus.getDefault().post(new ShowLastBS());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        // Unregisters only if jumpLogin registered the receiver, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        mUserManager.setCurrentUser(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBS(RefreshBS bs) {
        showBSData();
    }

    private void initViews() {
        // In guide mode the title is a fixed placeholder; otherwise it shows the current person's
        // name.
        if (AppConfig.isGuideMode()) {
            setTitle("未登录");
        } else {
            setTitle(mUserManager.getPersonName());
        }
        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // headView is assigned further down. This listener runs only on a tap after
                // initViews has finished, so headView is set by then.
                chooseMore(headView);
            }
        });

        headView = findViewById(R.id.iv_top_right);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tx_top_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // jumpLogin returns true in guide mode after showing its prompt, so member
                // switching opens only outside guide mode.
                if(!jumpLogin())
                {
                    Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", mUserManager.getPersonId());
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                }

            }
        });

    }

    // 引导模式下，登录登录
    public boolean jumpLogin(){
        // Returns true only when guide mode is on and the login dialog has been shown. Otherwise
        // it returns false and shows nothing; callers treat false as permission to continue.
        boolean isGuide = false;
        if (AppConfig.isGuideMode() ){
            isGuide = true;
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            // Hides the first choice, so the dialog offers only the login action.
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                    dialog.cancel();
                    // 注册接收登录成功的广播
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
        }
        return  isGuide;
    }

    /**
     * Sizes the popup to a third of the screen in each dimension; for example, a 1080x1920 display
     * gives a 360x640 popup. The window is dimmed to half alpha while the popup is open, and the
     * dismiss listener restores full alpha.
     */
    private PopupWindow displayPopupWindow(final View anchorView, View headView) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        final PopupWindow mPopupWindow = new PopupWindow(anchorView, dm.widthPixels/3,
                dm.heightPixels/3, false);

          mPopupWindow.setContentView(anchorView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Outside touches with a background drawable set, plus focusable, let a tap outside the
        // popup or the back key close it, which runs the alpha reset.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // 显示位置
        mPopupWindow.showAsDropDown(headView);

        // Returned so that chooseMore's entry listeners can close the popup after they act.
        return mPopupWindow;
    }

    /**
     * Inflates the menu layout, shows it under v and attaches one listener per entry. Each entry
     * dismisses the popup after it acts.
     */
    private void chooseMore(View v) {

        // 泡泡view
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        LinearLayout memberView = (LinearLayout) view.findViewById(R.id.layoutMember);
        LinearLayout goalView = (LinearLayout) view.findViewById(R.id.layoutGoal);
        LinearLayout remindView = (LinearLayout) view.findViewById(R.id.layoutRemind);
        LinearLayout syncView = (LinearLayout) view.findViewById(R.id.layoutSync);
        final PopupWindow mPopupWindow = displayPopupWindow(view, v);

        memberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In guide mode this only closes the popup; jumpLogin has already shown the login
                // dialog.
                if(jumpLogin())
                {
                    mPopupWindow.dismiss();
                }else{
                    Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                    intent.putExtra("personIdNo", personIdNo);
                    startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                    mPopupWindow.dismiss();
                }

            }
        });

        // The goal entry does not call jumpLogin, so it also opens in guide mode. Its result comes
        // back under REQ_CODE_GOAL_SETTING.
        goalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BSGoalSettingsActivity.class);
                intent.putExtra("personIdNo", personIdNo);
                startActivityForResult(intent, REQ_CODE_GOAL_SETTING);
                mPopupWindow.dismiss();
            }
        });

        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guarded sync as in onCreate: nothing starts without a network or in guide
                // mode.
                syncData();
                mPopupWindow.dismiss();
            }
        });
    }

    public BloodSugar getLastBS() {
        return lastBS;
    }

    /**
     * Gets the week bounds from CalendarUtil and replaces the contents of bloodSugars with the
     * person's readings in that span. It then selects page 0 and installs a new adapter instance
     * before posting ShowRecentWeekBSDatas.
     */
    private void showLastWeekBSData() throws JSONException {
        long startTime = CalendarUtil.getWeekStartTime();
        long endTime = CalendarUtil.getWeekEndTime();
        Logger.e("开始时间 " + sdf.format(startTime));
        Logger.e("结束时间 " + sdf.format(endTime));
        bloodSugars.clear();
        bloodSugars.addAll(mBSDBManager.queryByDuration(mUserManager.getPersonId(), startTime, endTime));
        viewPager.setCurrentItem(0);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        EventBus.getDefault().post(new ShowRecentWeekBSDatas()); //发送本周血糖数据
    }

    public ArrayList<BloodSugar> getAllData() {
        return bloodSugars;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // activity返回处理
        // 切换成员的返回
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {
            // The member screen must return RESULT_OK with an Intent carrying personName, because
            // data is read without a null check.
            String personName = data.getStringExtra("personName");
            setTitle(personName);
            // Local data is reloaded only when a sync-success broadcast follows; nothing is
            // reloaded directly here.
            syncData();
        }

        if (requestCode == REQ_CODE_GOAL_SETTING && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            // pos defaults to -1 when the extra is missing. A null or empty value skips saving.
            // For example, value "7.0" with pos 1 calls BSGoal.setGoal(1, 7.0f), while a
            // non-numeric value makes Float.parseFloat throw NumberFormatException.
            int pos = data.getIntExtra("pos", -1);

            if (!TextUtils.isEmpty(value)) {
                Logger.e(pos + " 血糖目标 " + "value " + value);

                BSGoal.setGoal(pos, Float.parseFloat(value));
            }
        }
    }

    private class BSFragmentAdaper extends FragmentPagerAdapter {
        public BSFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each page is a BSFirstPageFragment built from its position, 0 to 5, in the same
            // order as Title.
            return BSFirstPageFragment.getInstance(pos);
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }

        /**
         * Catches a NullPointerException from the base finishUpdate and only logs it, so the pager
         * keeps running.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                Logger.e("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

    /**
     * Created together with the activity, so onCreate registers the same instance that onDestroy
     * later unregisters.
     */
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();

    // 血糖同步服务成功广播
    private class SyncSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored in guide mode, where sync is never started by syncData.
            if ("BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS".equals(intent.getAction()) && !AppConfig.isGuideMode()) {
                showBSData();
            }
        }
    }



    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates only the title after login; the data is not reloaded here.
            if ("action_login_success".equals(intent.getAction())) {
                setTitle(mUserManager.getPersonName());
            }
        }
    }
}
