/*
 * Shows the outcome of binding a recharge card: an image, a headline and a detail line. Two intent
 * extras select success or failure and supply the failure text. Both the title's left button and
 * the confirm button go to MyWalletActivity with CLEAR_TOP and then finish this screen.
 */
package com.hk1949.jkhypat.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.mine.wallet.activity.MyWalletActivity;
import com.hk1949.jkhypat.widget.CommonTitle;

public class RechargeResultActivity extends NewBaseActivity {
    /**
     * Boolean extra. When it is absent, getBooleanExtra falls back to false, so the failure view
     * is shown.
     */
    public static final String KEY_BIND_RESULT = "key_bind_result";
    /**
     * String extra holding the failure detail. It is null on success and is read only by showFail.
     */
    public static final String KEY_RESULT_DETAIL = "key_result_detail";

    private CommonTitle ctTitle;
    private LinearLayout llResult;
    private TextView btnSure;

    private ImageView ivResult;
    private TextView tvResult;
    private TextView tvResultDetail;

    private boolean bindSuccess;
    private String bindResultDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);

        // The return value is ignored because this override always returns true. Missing extras
        // simply yield false and null.
        getAndVerifyLaunchParams();
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent launchIntent = getIntent();
        bindSuccess = launchIntent.getBooleanExtra(KEY_BIND_RESULT, false);
        bindResultDetail = launchIntent.getStringExtra(KEY_RESULT_DETAIL);
        return true;
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        llResult = (LinearLayout) findViewById(R.id.ll_result);
        btnSure = (TextView) findViewById(R.id.btn_sure);

        ivResult = (ImageView) findViewById(R.id.iv_result);
        tvResult = (TextView) findViewById(R.id.tv_result);
        tvResultDetail = (TextView) findViewById(R.id.tv_result_detail);
    }

    @Override
    protected void initValue() {
        if (bindSuccess) {
            showSuccess();
        } else {
            showFail();
        }
    }

    private void showSuccess() {
        ivResult.setImageResource(R.drawable.pic_card_recharge_success);
        tvResult.setText("恭喜！充值成功");
        tvResultDetail.setText("您可以去我的彩云页面查看彩云余额！");
    }

    private void showFail() {
        ivResult.setImageResource(R.drawable.pic_card_recharge_fail);
        tvResult.setText("抱歉！充值失败");
        // A null detail makes the TextView empty.
        tvResultDetail.setText(bindResultDetail);
    }

    @Override
    protected void initEvent() {
        // Replaces the default title listener, so the back button goes to the wallet instead. The
        // right button does nothing.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                startMyWalletActivity();
            }

            @Override
            public void onRightClick() {

            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyWalletActivity();
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private void startMyWalletActivity() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        // If MyWalletActivity is already in the task, the activities above it, such as the card
        // entry and card info screens, are cleared and it is brought forward. Otherwise a new
        // instance starts. finish() then closes this screen in both cases.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
