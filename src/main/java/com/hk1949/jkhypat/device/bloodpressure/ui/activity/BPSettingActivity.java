/*
 * Shows the blood pressure target settings screen with a custom title bar. The back image returns
 * through onBackPressed, and the right-hand "保存" text opens BloodPressureActivity. initView must
 * run before setListeners, because the listeners go on the views it looks up.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 血压目标设置
 */
public class BPSettingActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_topLeft;
    private TextView iv_topRight, tv_title;
    private LinearLayout lay_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpsetting);


        initView();
        setListeners();
    }


    /**
     * 变量初始化
     */
    private void initView() {
        // top
        iv_topLeft = (ImageView) findViewById(R.id.iv_top_left);
        iv_topRight = (TextView) findViewById(R.id.tv_right_text);
        tv_title = (TextView) findViewById(R.id.tx_top_title);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);


        // The right-hand text container is made visible because this screen uses it for the save
        // action.
        lay_right_text.setVisibility(View.VISIBLE);
        tv_title.setText("血压目标设置");
        iv_topRight.setText("保存");

    }

    /**
     * 监听器初始化
     */
    private void setListeners() {
        iv_topLeft.setOnClickListener(this);
        iv_topRight.setOnClickListener(this);
    }

    /**
     * 监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                this.onBackPressed();
                break;

            // The save text only starts BloodPressureActivity; this activity is not finished, so
            // it stays in the back stack.
            case R.id.tv_right_text:
                Intent intent=new Intent(this,BloodPressureActivity.class);
                startActivity(intent);
                break;

        }
    }
}
