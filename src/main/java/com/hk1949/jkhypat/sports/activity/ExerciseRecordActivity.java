/*
 * Shows the exercise-record screen: inflates its layout, sets the header title, and makes the
 * top-left icon act as back.
 */
package com.hk1949.jkhypat.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

public class ExerciseRecordActivity extends BaseActivity implements View.OnClickListener{
    //界面控件变量
    private ImageView iv_top_left;
    private TextView tx_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches it. initView must
        // run before setListeners, which dereferences iv_top_left.
        setContentView(R.layout.activity_exercise_record);
        initView();
        setListeners();
    }

    //初始化view
    private void initView(){
        //初始化标题
        iv_top_left = (ImageView)findViewById(R.id.iv_top_left);
        tx_top_title = (TextView)findViewById(R.id.tx_top_title);
        tx_top_title.setText("运动记录");
    }

    //设置监听器
    private void setListeners(){
        iv_top_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the top-left icon is handled; any other click has no effect.
            case R.id.iv_top_left:
                onBackPressed();
                break;
        }
    }
}
