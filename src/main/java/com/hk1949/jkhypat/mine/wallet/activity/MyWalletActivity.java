/*
 * Wallet screen that shows the user's cloud count, with buttons to buy, recharge and withdraw and
 * a 明细 text that opens the detail screen. onCreate binds the views, registers click handlers and
 * builds GetCloudBusiness, whose callback stores the count in cloudNum and displays it. onResume
 * sends its default request, so the count is fetched again each time the screen returns to the
 * foreground. The withdraw button reads cloudNum and the label text to decide whether to open the
 * withdrawal screen.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.recharge.activity.RechargeActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBuy;
    private Button btnRecharge;
    private Button btnWithdrawals;
    private TextView tvCount;
    private GetCloudBusiness mGetCloudBusiness;
    /**
     * Last non-negative count from the callback; it stays 0 until one arrives.
     */
    private double cloudNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
        setListeners();
        initRQs();

    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("我的彩云");
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnWithdrawals = (Button) findViewById(R.id.btn_withdrawals);
        tvCount = (TextView) findViewById(R.id.tv_count);
        // When the layout gives the label no text, cloudNum is 0 and the label stays empty, which
        // onClick later reads as no count received yet.
        if(TextUtils.isEmpty(tvCount.getText().toString())){
            cloudNum = 0;
            tvCount.setText("");
        }
        setRightText("明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCloudDetailActivity.class);
                startActivity(intent);
            }
        });
        initEvent();
    }

    private void initEvent() {
        // btnRecharge gets its own listener here and is not registered with this activity in
        // setListeners, so it opens RechargeActivity.
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //充值点击事件
                Intent intent = new Intent(MyWalletActivity.this,RechargeActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initRQs() {
        mGetCloudBusiness = new GetCloudBusiness(getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {
                // Negative counts are ignored, leaving cloudNum and the label unchanged.
                if (count < 0) {
                    return;
                }
                cloudNum = count;
                Logger.e("tag", "get cloud count value " + count);
                tvCount.setText("共" + NumberUtil.formatValue(count) + "朵");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_buy:
                intent.setClass(getActivity(), BuyCloudActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_recharge:
                intent.setClass(getActivity(),ReChargeActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_withdrawals:
                // With a zero count, an empty label means no count has arrived and is reported as
                // a network problem. A filled label means the count really is 0, so the user is
                // told to buy first.
                if (cloudNum == 0) {
                    btnWithdrawals.setFocusable(false);
                    if (StringUtil.isEmpty(tvCount.getText().toString())) {
                        Toast.makeText(getActivity(), "当前无网络连接，请检查您的网络", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(getActivity(), "您的彩云个数为0，请先购买", Toast.LENGTH_LONG).show();
                    return;
                }
                intent.setClass(getActivity(), WithDrawalsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void setListeners() {
        btnWithdrawals.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initRQs in onCreate builds mGetCloudBusiness, and onCreate runs before onResume, so it
        // exists here.
        mGetCloudBusiness.sendDefaultRQ();
    }
}
