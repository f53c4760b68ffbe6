/*
 * Shows the clinical significance of exam items as a list built from a PhysicalExamService passed
 * in the arguments. onCreate reads and checks that service. onCreateView then finds the list,
 * builds ClinicalSignificeAdapter from the non-recommended items in initValue, and attaches it.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ClinicalSignificeAdapter;

/**
 * 检查项目的临床意义
 */

public class ClinicalSignificanceFragment extends NewBaseFragment {
    private ListView lvClinicalItem;

    private ClinicalSignificeAdapter clinicalSignificeAdapter;
    private PhysicalExamService examService;

    /**
     * Key under which callers put a Serializable PhysicalExamService in the arguments; any other
     * type stored there fails the cast with ClassCastException.
     */
    public static final String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing service only shows a toast; creation goes on, so initValue then runs with
        // examService null.
        if(!getAndVerifyLaunchParams()) {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_clinical_significance, container, false);
        initView(rootView);
        // initValue uses lvClinicalItem from initView, so these calls must run in this order.
        initValue();
        initEvent();
        initRequest();
        return rootView;
    }

    private void createAdapter() {

    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        //1.这里客户端接受的时候是Bundle传递的value
        Bundle params = getArguments();
        if(params != null) {
            //2.客户端获取并实例化（使用Bundle中取出传过来对象）数据Service
            examService = (PhysicalExamService)getArguments()
                    .getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
            // True only when arguments exist and hold a non-null service under the key.
            return examService != null;
        } else {
            return false;
        }
    }

    @Override
    protected void initView(View rootView) {
        lvClinicalItem = (ListView) rootView.findViewById(R.id.lv_items);
    }

    @Override
    protected void initValue() {
        //通过examService 获取非推荐项目，实例化Adapter并传入数据
        clinicalSignificeAdapter = new ClinicalSignificeAdapter(getActivity(),
                PhysicalItemProcessor.getNonRecommentItems(examService));
        //数据填充完毕后最后一步为listview 设置adapter
        lvClinicalItem.setAdapter(clinicalSignificeAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Nullable
    @Override
    public String getTitle() {
        // Fixed title for this page.
        return "临床意义";
    }
}
