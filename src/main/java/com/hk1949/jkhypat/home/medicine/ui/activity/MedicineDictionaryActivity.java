/*
 * Shows a medicine dictionary as tabs: four drug classes plus a final library tab, each page a
 * DrugsListFragment that gets its class code and name through its arguments. onCreate binds the
 * views, then initValue fills mDatas and wires the adapter to the pager and the TabLayout. The
 * adapter reads mDatas for the count, the titles and the arguments, so mDatas must be filled
 * before setAdapter. The search box and icon forward keywords to the fragment at position 4, which
 * the adapter tracks. addDrugInfo copies a chosen drug into a use record and returns it as the
 * "medic" extra with RESULT_OK.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.home.medicine.data.model.DrugBean;
import com.hk1949.jkhypat.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.jkhypat.home.medicine.ui.fragment.DrugsListFragment;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;

public class MedicineDictionaryActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.tab_indicator)
    TabLayout tabIndicator;
    @BindView(R.id.foodListPager)
    ViewPager foodListPager;
    @BindView(R.id.et_search_content)
    EditText etSearchContent;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;

    DrugsViewPagerAdapter mDrugsViewPagerAdapter;

    /**
     * Tab entries in display order; an entry's index in this list is its pager position, so index
     * 4 is the library entry with an empty code.
     */
    ArrayList<DrugClassBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_dictionary);
        // Binding must come before initView, which dereferences ctTitle.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        // The left title button closes the screen; the right button does nothing here.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
               finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initValue() {
        //初始化药品分类数据
        mDatas.add(new DrugClassBean("11101", "降压药"));
        mDatas.add(new DrugClassBean("11102", "降脂药"));
        mDatas.add(new DrugClassBean("11107", "降糖药"));
        mDatas.add(new DrugClassBean("11109", "抗栓药"));
        //药品搜索
        mDatas.add(new DrugClassBean("", "药品库"));
        // The library entry is added last, which makes it position 4, the index that the search
        // code and the adapter hard-code; inserting a class before it would shift that index.
        mDrugsViewPagerAdapter = new DrugsViewPagerAdapter(getSupportFragmentManager());
        foodListPager.setAdapter(mDrugsViewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // tab labels are the class names in mDatas.
        tabIndicator.setupWithViewPager(foodListPager);
    }

    @Override
    protected void initEvent() {
        //输入框旁边的搜索图片点击之后可以看到搜索结果
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reruns the library query on every edit, but only when StringUtil.isNull returns
                // true for the current text and the library fragment has already been created.
                if (StringUtil.isNull(etSearchContent.getText().toString())
                        && mDrugsViewPagerAdapter.getAllDrugsFragment() != null) {
                    mDrugsViewPagerAdapter.getAllDrugsFragment().rqActivityDrugs(etSearchContent.getText().toString());
                }
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then selects tab 4 so the results are visible even if
                // another class tab was open.
                KeyBoardUtil.hideKeyboard(getActivity());
                if (tabIndicator.getTabAt(4) != null) {
                    tabIndicator.getTabAt(4).select();
                    // An empty keyword only shows a toast asking for a drug keyword; otherwise the
                    // query goes to the library fragment, if it exists.
                    if (StringUtil.isNull(etSearchContent.getText().toString())) {
                        Toast.makeText(MedicineDictionaryActivity.this, "请输入药品关键字", Toast.LENGTH_SHORT).show();
                    } else if (mDrugsViewPagerAdapter.getAllDrugsFragment() != null) {
                        mDrugsViewPagerAdapter.getAllDrugsFragment().rqActivityDrugs(etSearchContent.getText().toString());
                    }
                }

            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * Pairs a drug class code with its tab label; the library entry uses an empty code.
     */
    class DrugClassBean extends DataModel {
        private String classCode;
        private String className;

        public DrugClassBean(String classCode, String className) {
            this.classCode = classCode;
            this.className = className;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only the first time a position is needed; later visits come back through instantiateItem.
     */
    private class DrugsViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Library page fragment, null until position 4 is first instantiated; the search handlers
         * check it for null before using it.
         */
        DrugsListFragment allFragment;

        public DrugsListFragment getAllDrugsFragment() {
            return allFragment;
        }

        public DrugsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public DrugsListFragment getItem(int position) {
            DrugsListFragment drugsListFragment = new DrugsListFragment();
            Bundle bundle = new Bundle();
            // The class code and name reach the fragment as the argument keys "drugClassCode" and
            // "drugClassName".
            bundle.putString("drugClassCode", mDatas.get(position).getClassCode());
            bundle.putString("drugClassName", mDatas.get(position).getClassName());
            drugsListFragment.setArguments(bundle);

            if (position == 4) {
                allFragment = drugsListFragment;
            }
            return drugsListFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 4 is also recorded here because super.instantiateItem can return a fragment
            // restored by the FragmentManager without calling getItem, for example after the
            // activity is recreated; without this, allFragment would stay null.
            Object item = super.instantiateItem(container, position);
            if (position == 4) {
                allFragment = (DrugsListFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDatas.get(position).getClassName();
        }

        @Override
        public int getCount() {
            // The count follows mDatas, so positions 0 to 4 cover the five entries added in
            // initValue.
            return mDatas.size();
        }
    }

    /**
     * Maps the drug's id, name, use amount and units into a MonitorDrugUseBeansBean, sets it as
     * the "medic" result extra and finishes, so the caller receives it with RESULT_OK.
     */
    public void addDrugInfo(DrugBean drugBean) {
        MedicineRemindBean.MonitorDrugUseBeansBean drugUseBean = new MedicineRemindBean.MonitorDrugUseBeansBean();
        drugUseBean.setDrugIdNo(drugBean.getDrugIdNo());
        drugUseBean.setDrugName(drugBean.getDrugName());
        drugUseBean.setDrugUseAmount(drugBean.getDrugUseAmount());
        drugUseBean.setDrugUseUnit(drugBean.getUnits());
        Intent intent = new Intent();
        intent.putExtra("medic", drugUseBean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
