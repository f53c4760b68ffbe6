/*
 * Shows the detail of one assessment type in three swipeable tabs and lets the user open its
 * questionnaire. The AssessType from the launch intent supplies the id for a detail request; until
 * that succeeds the shared fragments list is empty and the pager shows no tabs. On success the
 * fetched object replaces the launch one, takes over the launch hospital id, and the three tab
 * fragments are built from it before the pager and the tab indicator are told to refresh.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.business.request.AssessRequester;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessDetailListener;
import com.hk1949.jkhypat.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.assessment.ui.fragment.DiseaseScienceFragment;
import com.hk1949.jkhypat.assessment.ui.fragment.ExpertTeamFragment;
import com.hk1949.jkhypat.assessment.ui.fragment.ProjectIntroduceFragment;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AssessmentDetailActivity extends NewBaseActivity {

    /**
     * Extra key for the Serializable AssessType; the start button forwards the object under the
     * same string to the question screen.
     */
    public static final String KEY_ASSESS_TYPE = "key_assess_type";

    private CommonTitle commonTitle;
    private TextView tvAssessment;
    private TabPageIndicator indicator;
    private ViewPager vPager;
    private MyPagerFragment pagerAdapter;     //fragment适配器

    private AssessType assessType;

    private AssessRequester assessRequester;

    /**
     * Backing list the pager adapter reads for page count, pages and titles; only initFragment
     * fills it, so its order is the tab order.
     */
    private List<NewBaseFragment> fragments = new ArrayList<NewBaseFragment>();
    /**
     * Hospital id saved from the launch object so it can be copied onto the fetched object that
     * replaces assessType.
     */
    private int hospitalIdNo;
    private CacheAssessFactorManager factorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_detail);

        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestAssessDetail();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // A missing extra gives null, which makes onCreate toast and finish.
        assessType = (AssessType) getIntent().getSerializableExtra(KEY_ASSESS_TYPE);
        if (assessType == null) {
            return false;
        }
        hospitalIdNo = assessType.getHospitalIdNo();
        return assessType == null ? false : true;
    }

    /**
     * Tabs appear as project introduction, disease science, expert team; each call appends three
     * more entries, and it is only called from the success callback.
     */
    private void initFragment() {
        fragments.add(getProjectIntroduceFragment());
        fragments.add(getDiseaseScienceFragment());
        fragments.add(getExpertTeamFragment());
    }

    /**
     * Unlike the other two tabs, the expert team tab receives the whole AssessType rather than a
     * single URL.
     */
    private NewBaseFragment getExpertTeamFragment() {
        Bundle args = new Bundle();
        NewBaseFragment fragment = new ExpertTeamFragment();

        args.putString("key_team_title", "专家团队");
        args.putSerializable("key_assess_type", assessType);
        fragment.setArguments(args);
        return fragment;
    }

    private NewBaseFragment getDiseaseScienceFragment() {
        Bundle args = new Bundle();
        NewBaseFragment fragment = new DiseaseScienceFragment();

        args.putString("key_disease_title", "疾病科普");
        // The URLs come from the fetched assessType, since these builders only run after the
        // detail request succeeds.
        args.putString("key_assess_introduce", assessType.getIntroductionUrl());
        fragment.setArguments(args);
        return fragment;
    }

    private NewBaseFragment getProjectIntroduceFragment() {
        Bundle args = new Bundle();
        NewBaseFragment fragment = new ProjectIntroduceFragment();

        args.putString("key_project_title", "项目简介");
        args.putString("key_assess_meaning", assessType.getMeaningUrl());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvAssessment = (TextView) findViewById(R.id.tv_assessment);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vPager = (ViewPager) findViewById(R.id.vPager);
        // The adapter is attached before any fragment exists, so the pager starts with zero pages
        // and relies on the notify calls after the request.
        pagerAdapter = new MyPagerFragment(getSupportFragmentManager());
        vPager.setAdapter(pagerAdapter);
        indicator.setViewPager(vPager);
    }

    @Override
    protected void initValue() {
        factorManager=new CacheAssessFactorManager(getActivity());
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever assessType holds at click time: the launch object before the
                // detail arrives, the fetched one afterwards.
                Intent intent = new Intent(getActivity(), AssessmentQuestionActivity.class);
                intent.putExtra("key_assess_type", assessType);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    private void requestAssessDetail() {
        showProgressDialog("加载中...");
        assessRequester.getAssessDetail(assessType.getAssessTypeId(), new OnGetAssessDetailListener() {
            @Override
            public void onGetAssessDetailSuccess(AssessType assess) {
                hideProgressDialog();
                assessType = assess;
                // The fetched object gets the launch hospital id, so the expert team tab and the
                // question screen both receive it.
                assessType.setHospitalIdNo(hospitalIdNo);
                initFragment();
                // Both the adapter and the indicator are notified, because the indicator builds
                // its own tab views from the pager's titles and would otherwise show none.
                pagerAdapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
            }

            @Override
            public void onGetAssessDetailFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early because the launch type was missing.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }

    }


    /**
     * Pager adapter reading straight from the activity's fragments list; page titles come from
     * each fragment's getTitle.
     */
    private class MyPagerFragment extends FragmentPagerAdapter {

        public MyPagerFragment(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
