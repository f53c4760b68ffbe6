/*
 * Shows an assessment type's expert team: an introduction text and a list of doctors, both taken
 * from the AssessType passed in the arguments. onCreateView validates the title and AssessType
 * arguments. If they are valid, it finds the views, fills them and then attaches the click
 * handler. Otherwise it shows a toast and returns no view. Tapping a doctor opens
 * DoctorDetailInfoActivity with that doctor as a serializable extra.
 */
package com.hk1949.jkhypat.assessment.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.assessment.ui.adapter.ExpertTeamAdapter;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.doctor.DoctorDetailInfoActivity;

import java.io.Serializable;

/**
 * 专家团队
 */
public class ExpertTeamFragment extends NewBaseFragment {

    public final static String KEY_TEAM_TITLE = "key_team_title";
    /**
     * This key holds a Serializable AssessType, which is read back with getSerializable and cast.
     */
    public final static String KEY_ASSESS_TYPE = "key_assess_type";

    private String sTitle;
    private AssessType assessType;

    private TextView tvIntroduce;
    private ListView lvTeam;

    private ExpertTeamAdapter teamAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_expert_team, container, false);

        if (getAndVerifyLaunchParams()) {
            initView(rootView);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            rootView = null;
        }

        return rootView;
    }

    @Nullable
    @Override
    public String getTitle() {
        return getArguments() == null ? "" : getArguments().getString(KEY_TEAM_TITLE);
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean valid = false;

        Bundle args = getArguments();
        if (args != null) {

            sTitle = getArguments().getString(KEY_TEAM_TITLE);
            // The cast requires the value under this key to be an AssessType. Any other
            // serializable type would throw ClassCastException.
            assessType = (AssessType) getArguments().getSerializable(KEY_ASSESS_TYPE);

            if (sTitle == null || assessType == null) {
                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    protected void initView(View rootView) {
        tvIntroduce = (TextView) rootView.findViewById(R.id.tv_introduce);
        lvTeam = (ListView) rootView.findViewById(R.id.lv_team);
    }

    @Override
    protected void initValue() {

        tvIntroduce.setText(assessType.getDoctorTeam());

        // The adapter and the click handler both read assessType.getDoctorList(), so list
        // positions map straight to doctor indices.
        teamAdapter = new ExpertTeamAdapter(getActivity(), assessType.getDoctorList());
        lvTeam.setAdapter(teamAdapter);
    }

    @Override
    protected void initEvent() {
        lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                // The position indexes the doctor list directly, which holds only while the
                // ListView has no header views. The doctor object must be Serializable for this
                // cast, and it is passed under the extra key "bean".
                intent.putExtra("bean", (Serializable) assessType.getDoctorList().get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initRequest() {

    }
}
