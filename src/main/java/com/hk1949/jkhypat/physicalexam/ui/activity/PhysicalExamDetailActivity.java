/*
 * Displays one physical exam package as a four-tab pager with a price bar and a commit button. The
 * package comes either from the launch intent or from a request by package id, and every view and
 * fragment is built from it only after it arrives. On commit, guide mode first prompts a login and
 * continues when a login-success broadcast arrives; otherwise the chosen recommended items go
 * straight to an info-entry screen picked by business type. The login receiver is registered on
 * first need and unregistered in onDestroy.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPackageListener;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.fragment.ClinicalSignificanceFragment;
import com.hk1949.jkhypat.physicalexam.ui.fragment.PackageIntroductionFragment;
import com.hk1949.jkhypat.physicalexam.ui.fragment.PhysicalNoticeFragment;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检套餐详情界面
 */
public class PhysicalExamDetailActivity extends BaseActivity {
    /**
     * Read at launch and forwarded to the next screen; when absent it is inferred from the package
     * in displayPackageDetailInfo.
     */
    public static final String KEY_PHYSICAL_BUSINESS_TYPE = "key_physical_business_type";//进入填写信息页的业务类型
    public static final String KEY_PHYSICAL_PACKAGE_ID = "key_physical_package_id";
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";
    /**
     * Null until the intent or the network supplies it; every fragment builder and price line
     * dereferences it, so they run only from displayPackageDetailInfo onward.
     */
    private PhysicalExamService bean;//体检套餐
    private PhysicalBusinessType physicalBusinessType;
    private String phyExamServiceId;//体检套餐id
    /**
     * Defaults to 0 when the extra is missing and is passed on unchanged.
     */
    private int groupIdNo;

    private TextView tvActualPrice;//现价
    private TextView tvOrignPrice;//原价
    private Button btnCommit;

    private PhysicalPackageRequester physicalPackageRequester;
    private TabLayout indicator;
    private ViewPager vPager;
    /**
     * Backing list of the pager adapter; it stays empty until init runs, so the pager shows no
     * pages while the package is loading.
     */
    private List<NewBaseFragment> fragments = new ArrayList<>();
    private MyPagerFragment pagerAdapter ;
    //登录成功广播
    private BroadcastReceiver loginSuccessReceiver;
    /**
     * Both stay null until the first guide-mode prompt is confirmed, which is why onDestroy checks
     * before unregistering.
     */
    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_pager_detail_activty);
        setLeftImageButtonListener(finishActivity);
        physicalPackageRequester = new PhysicalPackageRequester();
        getLaunchParams();

        indicator = (TabLayout)findViewById(R.id.tab_indicator);
        vPager = (ViewPager)findViewById(R.id.vPager);
        // The adapter is attached before any data exists, and initViews later calls
        // notifyDataSetChanged once the fragments are added.
        pagerAdapter = new MyPagerFragment(getSupportFragmentManager());
        vPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(vPager);//配置viewpager
        //如果没有体检详情，从服务获取
        if(bean == null){
            requestPackageData();
        } else {
            displayPackageDetailInfo();
        }
    }

    /**
     * Insertion order is tab order: introduction, clinical significance, booking notice, then
     * reminder; tab titles come from each fragment's getTitle.
     */
    private void init() {
        fragments.add(getDetailFragment());
        fragments.add(getClinicalFragment());
        fragments.add(getNoticeFragment());
        fragments.add(getRemindFragment());
    }

    //取得温馨提示片段
    private NewBaseFragment getRemindFragment() {
        Bundle args = new Bundle();

        NewBaseFragment fragment = new PhysicalNoticeFragment();
        // The two text tabs share PhysicalNoticeFragment and differ only in the content and title
        // arguments.
        args.putString("key_physical_content",bean.getAttention());
        args.putString("key_physical_title","温馨提示");
        fragment.setArguments(args);
        return fragment;
    }
    //取得预约须知片段
    private NewBaseFragment getNoticeFragment() {

        Bundle args = new Bundle();

        NewBaseFragment fragment = new PhysicalNoticeFragment();
        args.putString("key_physical_content",bean.getPhysicalFlow());
        args.putString("key_physical_title","预约须知");
        fragment.setArguments(args);
        return fragment;
    }
    //取得临床意义片段
    private NewBaseFragment getClinicalFragment() {

        Bundle args = new Bundle();

        NewBaseFragment fragment = new ClinicalSignificanceFragment();
        // Passes the whole package, not just an id, so the tab needs no request of its own.
        args.putSerializable("key_physical_exam_service",bean);

        fragment.setArguments(args);
        return fragment;
    }

    //取得套餐详情信息片段
    private NewBaseFragment getDetailFragment() {

        Bundle args = new Bundle();

        NewBaseFragment fragment = new PackageIntroductionFragment();
        args.putSerializable("key_physical_exam_service",bean);
        ((PackageIntroductionFragment)fragment).setOnPriceChangedMonitor(onPriceChangedMonitor);

        fragment.setArguments(args);
        return fragment;
    }

    //取得启动intent参数
    private void getLaunchParams(){
        Intent intent = getIntent();

        physicalBusinessType = (PhysicalBusinessType)intent.getSerializableExtra(KEY_PHYSICAL_BUSINESS_TYPE);
        // When this extra is absent, bean stays null and onCreate falls back to requesting by
        // phyExamServiceId.
        bean = (PhysicalExamService)intent.getSerializableExtra("phyHosInfo");
        phyExamServiceId = intent.getStringExtra(KEY_PHYSICAL_PACKAGE_ID);

        groupIdNo = intent.getIntExtra(KEY_GROUP_ID_NO, 0);
    }

    private void requestPackageData() {
        showProgressDialog();
        // Both callbacks hide the progress dialog. On failure bean stays null and no tabs or
        // prices are built; only the exception message is shown.
        physicalPackageRequester.getPackageById(mUserManager.getToken(),
                phyExamServiceId, new OnGetPackageListener() {

                    @Override
                    @Nullable
                    public void onGetPackageSuccess(PhysicalExamService phyExamService) {
                        hideProgressDialog();
                        bean = phyExamService;
                        displayPackageDetailInfo();
                    }

                    @Override
                    public void onGetPackageFail(Exception e) {
                        hideProgressDialog();
                        Toast.makeText(PhysicalExamDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    private void displayPackageDetailInfo() {
        // An explicit type from the intent wins; only a missing one is derived, YOUNG for youth
        // packages and NORMAL otherwise.
        if (physicalBusinessType == null) {
            //如果为青少年体检
            if (PhysicalExamProcessor.isYoungPhysical(bean)) {
                physicalBusinessType = PhysicalBusinessType.YOUNG;
            } else {
                physicalBusinessType = PhysicalBusinessType.NORMAL;
            }
        }
        // Applies the default recommended-item selection before the views are built, so the tabs
        // and the first price display reflect it.
        PhysicalExamProcessor.autoCheckRecommendItem(bean);
        PhysicalExamProcessor.haveRecommend(bean);
        //重置界面
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(loginSuccessReceiver != null){
            unregisterReceiver(loginSuccessReceiver);
        }

        // Pending package requests are cancelled when the screen is destroyed.
        physicalPackageRequester.cancelAllRequest();
    }

    /**
     * Requires bean to be set; it adds the fragments, sets the title to the package name and fills
     * the price bar.
     */
    private void initViews() {
        init();
        pagerAdapter.notifyDataSetChanged();
        setTitle(bean.getPackageName());

        btnCommit = (Button)findViewById(R.id.btnCommit);

        tvActualPrice = (TextView)findViewById(R.id.tvActualPrice);
        tvOrignPrice = (TextView)findViewById(R.id.tvOrignPrice);

        tvActualPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getPromotePrice(bean)));
        tvOrignPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getOriginPrice(bean)));
        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has to be
        // switched back on by the next line.
        tvOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOrignPrice.getPaint().setAntiAlias(true);

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // In guide mode the user is not logged in, so a one-button notice is shown instead
               // of moving on.
               if(AppConfig.isGuideMode()){
                   final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),"登录后可使用完整功能！");
                   // Hides the first choice so that only the acknowledge button remains.
                   dialog.getBtn_choice1().setVisibility(View.GONE);
                   dialog.setChoiceTwoListener("我知道了",new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           dialog.cancel();
                           //只注册一次，避免重复点击时泄漏接收者
                           if (loginSuccessReceiver == null) {
                               // Without the null check, each repeated click would register
                               // another receiver, and only the last one would be unregistered in
                               // onDestroy.
                               loginSuccessReceiver = new LoginReceiver();
                               loginReceiverFilter = new IntentFilter("action_login_success");
                               registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                           }
                           //没有登录提示登录
                           Intent intent1 = new Intent();
                           intent1.setClass(getActivity(), VerifyCodeLoginActivity.class);
                           // Continuing after login is driven by the login-success broadcast
                           // handled in LoginReceiver.
                           startActivityForResult(intent1, 10001);
                       }
                   });

               }else {
                   jumpWithLoginSuccess();
               }
            }
        });
    }

    /**
     * Forwards only items that are both recommended and selected; if none qualify, an empty list
     * is still sent.
     */
    private void jumpWithLoginSuccess() {
        ArrayList<PhysicalItem> selectedExams = new ArrayList<>();
        List<PhysicalItem> list = bean.getPhysicalPackageGroupList();
        for (PhysicalItem item : list) {
            if (item.isRecommendSign()) {
                //只带上被选中的推荐项目
                if (item.isSelected()) {
                    selectedExams.add(item);
                }
            }
        }

        // The target screen depends on the business type; a null result means no screen matches,
        // and the user only sees an error toast.
        Class activityClass =
                InputPersonInfoActivity.getInputPersonInfoActivity(physicalBusinessType);
        if (activityClass == null) {
            //没有找到匹配界面
            Toast.makeText(PhysicalExamDetailActivity.this, "体检类型错误", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(PhysicalExamDetailActivity.this, activityClass);
            intent.putExtra("phyHosInfo", bean);
            intent.putExtra("selectedExams", selectedExams);
            intent.putExtra(KEY_PHYSICAL_BUSINESS_TYPE, physicalBusinessType);
            intent.putExtra(KEY_GROUP_ID_NO,groupIdNo);
            // School, grade and class are copied from this screen's launch intent, with grade and
            // class defaulting to 0.
            intent.putExtra("school",getIntent().getSerializableExtra("school"));
            intent.putExtra("grade",getIntent().getIntExtra("grade",0));
            intent.putExtra("class",getIntent().getIntExtra("class",0));
            startActivity(intent);
        }

    }
    //Fragment适配器
    private class MyPagerFragment extends FragmentPagerAdapter {

        public MyPagerFragment(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances held in the list rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            NewBaseFragment fragment = fragments.get(position);
            return fragment.getTitle();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Recomputes both prices from the current bean after the introduction tab changes a selection,
     * repeating the formatting used in initViews.
     */
    private OnPriceChangedMonitor onPriceChangedMonitor = new OnPriceChangedMonitor() {
        @Override
        public void onPriceChanged() {
            //重置现价、原价
            tvActualPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getPromotePrice(bean)));
            tvOrignPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getOriginPrice(bean)));
            // setFlags resets all flags again, so anti-aliasing is restored on the next line.
            tvOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOrignPrice.getPaint().setAntiAlias(true);
        }
    };


    /**
     * 套餐详情中的价格改变监听器
     */
    public interface OnPriceChangedMonitor{
        void onPriceChanged();
    }
    //登录成功广播接收者
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Proceeds on a matching action without rechecking guide mode.
            if("action_login_success".equals(intent.getAction())){
                jumpWithLoginSuccess();

            }
        }
    }

}
