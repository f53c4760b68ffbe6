/*
 * Shows the blood sugar calibration screen with a top bar titled 校准血糖 and a right-hand 保存 (save)
 * text button. onCreate inflates the layout, then runs initView before setListeners, because the
 * listeners attach to the views that initView finds. The back icon goes through onBackPressed, and
 * the save text opens BSSettingActivity.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 说明：负责血糖校准的Activity
 */
public class BSCorrectActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lay_right_text;
    private TextView tv_right;

    private TextView tv_title;
    private ImageView tv_left;

    /**
     * Holds the most recently built intent; each save tap replaces it with a new one.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bscorrect);

        initView();
        setListeners();
    }

    private void initView() {

        tv_left = (ImageView) findViewById(R.id.iv_top_left);
        tv_right = (TextView) findViewById(R.id.tv_right_text);
        tv_title = (TextView) findViewById(R.id.tx_top_title);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        // The right text container is made visible here so the save text shows in the top bar.
        lay_right_text.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        tv_title.setText("校准血糖");
    }

    private void setListeners() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_top_left:

                onBackPressed();

                break;
            // Tapping save only starts BSSettingActivity; this screen stores no data itself.
            case R.id.tv_right_text:
                intent = new Intent(this,BSSettingActivity.class);
                startActivity(intent);
                break;
        }
    }
}
