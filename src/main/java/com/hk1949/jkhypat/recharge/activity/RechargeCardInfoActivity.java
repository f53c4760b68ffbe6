/*
 * Shows the recharge card passed in the launch intent: number, expiry date, value, picture and a
 * tip naming the value. The user can then bind the card to their account. If the card extra is
 * absent, nothing is initialised, a toast reports the missing parameter and the screen finishes.
 * The bind request sends the current user's token and the card. Success or failure opens
 * RechargeResultActivity with the outcome, and this screen stays on the back stack.
 */
package com.hk1949.jkhypat.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.recharge.business.request.RechargeCardRequester;
import com.hk1949.jkhypat.recharge.business.response.OnBindCardListener;
import com.hk1949.jkhypat.recharge.data.model.RechargeCard;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

public class RechargeCardInfoActivity extends NewBaseActivity {
    /**
     * Intent extra key whose value must be a Serializable RechargeCard.
     */
    public static final String KEY_DISPLAY_RECHARGE_CARD = "key_display_recharge_card";

    private CommonTitle ctTitle;

    private RelativeLayout rlCardInfo;
    private ImageView ivCard;
    private TextView tvRecharge;
    private TextView tvTip;
    private TextView tvCardNumber;
    private TextView tvExpiresDate;
    private TextView tvValue;

    private RechargeCard rechargeCard;

    private RechargeCardRequester rechargeCardRequester;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card_info);

        // When this is false, no view lookup, listener or requester is set up. onDestroy therefore
        // has to tolerate a null requester.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(RechargeCardInfoActivity.this, "缺失启动参数", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is never created when launch params are missing
        if (rechargeCardRequester != null) {
            rechargeCardRequester.cancelAllRequest();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // getSerializableExtra gives null when the key is absent. The cast throws
        // ClassCastException if some other Serializable type is stored under this key.
        rechargeCard = (RechargeCard) getIntent().getSerializableExtra(KEY_DISPLAY_RECHARGE_CARD);
        return rechargeCard != null;
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        rlCardInfo = (RelativeLayout) findViewById(R.id.rl_card_info);
        ivCard = (ImageView) findViewById(R.id.iv_card);
        tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvCardNumber = (TextView) findViewById(R.id.tv_card_number);
        tvExpiresDate = (TextView) findViewById(R.id.tv_expires_date);
        tvValue = (TextView) findViewById(R.id.tv_value);
    }

    @Override
    protected void initValue() {
        displayRechargeCardInfo();
    }

    private void displayRechargeCardInfo() {
        // For example, card id 8888 is shown as "NO.8888".
        tvCardNumber.setText("NO." + rechargeCard.getCardId());
        // Without a deadline, the label is cleared rather than showing the prefix alone.
        if (rechargeCard.getCardDeadline() != null) {
            tvExpiresDate.setText("有效期：" + DateUtil.getFormatDate(rechargeCard.getCardDeadline(), "yyyy年MM月dd日"));
        } else {
            tvExpiresDate.setText("");
        }
        tvValue.setText(String.valueOf(rechargeCard.getCardValue()));
        ImageLoader.displayImage(rechargeCard.getCardPicURL(), ivCard, ImageLoader.getCommon(0, 0, 0));
        // Repeats the card value inside the tip sentence. For example, a value of 100 puts 100 in
        // the middle of the message.
        tvTip.setText("充值成功后，您将获得" + rechargeCard.getCardValue() + "朵彩云");
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBindCard();
            }
        });
    }

    @Override
    protected void initRequest() {
        rechargeCardRequester = new RechargeCardRequester();
    }

    private void requestBindCard() {
        showProgressDialog("加载中...");
        // Uses the token from mUserManager, which comes from NewBaseActivity, so the card is bound
        // to the logged-in user.
        rechargeCardRequester.bindCard(mUserManager.getToken(), rechargeCard, new OnBindCardListener() {
            @Override
            public void onBindSuccess() {
                hideProgressDialog();
                // Success sends no detail text, so the result screen shows its own fixed message.
                startResultActivity(true, null);
            }

            @Override
            public void onBindFail(Exception e) {
                hideProgressDialog();
                // Failure sends the exception message, which the result screen shows as its detail
                // line.
                startResultActivity(false, e.getMessage());
            }
        });
    }

    /**
     * This screen is not finished here, so it remains below the result screen until that screen
     * clears it.
     */
    private void startResultActivity(boolean bindSuccess, String resultDetailInfo) {
        Intent intent = new Intent(this, RechargeResultActivity.class);
        intent.putExtra(RechargeResultActivity.KEY_BIND_RESULT, bindSuccess);
        intent.putExtra(RechargeResultActivity.KEY_RESULT_DETAIL, resultDetailInfo);
        startActivity(intent);
    }
}
