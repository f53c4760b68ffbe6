/*
 * Shows a screen whose top bar has a back icon, a title and a right-hand text button. onCreate
 * inflates the layout, then initView, then setListeners. That order matters because setListeners
 * uses the views that initView looks up.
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

public class CheckBPActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_topLeft;
    private TextView iv_topRight,tvTitle;
    //顶部视图
    private LinearLayout lay_right_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bp);
        initView();
        setListeners();
    }
    private void initView(){
        //初始化顶部视图
        iv_topLeft = (ImageView)findViewById(R.id.iv_top_left);
        tvTitle = (TextView) findViewById(R.id.tx_top_title);
        iv_topRight = (TextView) findViewById(R.id.tv_right_text);
        lay_right_text = (LinearLayout)findViewById(R.id.lay_right_text);
        // The right-text container is made visible so that the text button inside it shows and can
        // be tapped.
        lay_right_text.setVisibility(View.VISIBLE);

        tvTitle.setText("校准血压");
        iv_topRight.setText("保存");
    }
    private void setListeners(){
        iv_topLeft.setOnClickListener(this);
        iv_topRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The left icon acts like the system back key. The right text opens BloodPressureActivity
        // without finishing this screen, so pressing back returns here.
        switch (v.getId()){
            case R.id.iv_top_left:
                onBackPressed();
                break;
            case R.id.tv_right_text:
                //跳转到血压计界面
                Intent intent = new Intent(this,BloodPressureActivity.class);
                startActivity(intent);
                break;
        }
    }
}
