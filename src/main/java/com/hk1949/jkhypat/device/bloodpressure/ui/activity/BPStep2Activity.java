/*
 * Walks the user through two instruction pages before the measurement itself. Mode 1, the default
 * when the intent has no mode extra, shows the first layout, and its next button starts a new
 * instance in mode 2. The mode 2 instance's next button opens BPStep3Activity. Each step forwards
 * the BTInfo parcelable and finishes itself, so only one step stays in the back stack, and back
 * from either the title bar or the device key goes to BloodPressureActivity.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 血压检测页
 */
public class BPStep2Activity extends BaseActivity implements View.OnClickListener {
    private TextView tv_nextBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read before setContentView because it decides which layout is inflated.
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 1) {
            setContentView(R.layout.activity_bpstep2);
        } else {
            setContentView(R.layout.activity_bpstep22);
        }
        initView();
        setListeners();
        setVoiceController();
    }
    private void setVoiceController() {
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tv_nextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        setTitle("血压测量");
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BPStep2Activity.this.onBackPressed();
            }
        });
    }

    /**
     * 设置监听器
     */

    private void setListeners() {
        tv_nextBtn.setOnClickListener(this);
    }

    int mode = 1;

    /**
     * 点击响应
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_nextBtn:
                if (mode == 1) {
                    intent = new Intent(getActivity(), BPStep2Activity.class);
                    intent.putExtra("mode", 2);
                    // When BTInfo is absent, the lookup returns null and null is forwarded.
                    Parcelable parcelable = getIntent().getParcelableExtra("BTInfo");
                    intent.putExtra("BTInfo", parcelable);
                } else {
                    intent = new Intent(getActivity(), BPStep3Activity.class);
                    Parcelable parcelable = getIntent().getParcelableExtra("BTInfo");
                    intent.putExtra("BTInfo", parcelable);
                }
                startActivity(intent);
                // Finishing after starting the next step means that leaving the next step does not
                // return to this page.
                finish();
                break;

            case R.id.iv_top_left:
                onBackPressed();
                break;
        }
    }

    public void startBPMainScreen() {
        Intent intent = startIntent(BloodPressureActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous step; it opens the blood pressure main screen and
        // finishes this one.
        startBPMainScreen();
    }

}
