/*
 * Shows a payment confirmation screen with four radio buttons for the payment method and records
 * the current choice in selectedPay. The check listener keeps the buttons mutually exclusive by
 * unchecking every button other than the one just checked. The activity receives WeiXinNotify
 * events from onCreate to onDestroy. On code 0 it posts a server order query for orderIdNo and
 * finishes with RESULT_OK; other codes only hide the progress dialog and show a toast.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    JsonRequestProxy rq_weixin_order_query;
    String orderIdNo;
    /** 选中的支付方式 */
    public int selectedPay = 1;

    TextView tv_good_name, tv_good_count, tv_total_price, tv_account;
    RadioButton rb_account_balance, rb_bank, rb_weixin, rb_alipay;
    Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);


        // Built in onCreate before registration, so the proxy exists whenever a WeiXin event
        // arrives.
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        initViews();
        setLeftImageButtonListener(finishActivity);
        setTitle("确认付款");

        EventBus.getDefault().register(PayActivity.this);
    }

    //----------------------------------WeiXin Query------------------------------------//
    private void rqWeiXinOrderQuery() {
        // Skips the query while orderIdNo is null or empty.
        if (!TextUtils.isEmpty(orderIdNo)) {
            JSONObject params = new JSONObject();
            try {
                params.put("out_trade_no", orderIdNo);
                params.put("trade_type", "APP");
                params.put("attach", 1002);
                rq_weixin_order_query.post(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify event) {
        // Every branch hides the progress dialog, and only code 0 ends the screen, returning
        // RESULT_OK with an empty Intent.
        switch (event.notify) {
            case -2:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;

            case -1000:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误1");
                break;

            case -1:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                break;

            case 0:
                hideProgressDialog();
                //向服务器查询订单支付结果
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误5");
                break;
        }
    }
    //----------------------------------Other------------------------------------//

    private void initViews() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_count = (TextView) findViewById(R.id.tv_good_count);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rb_account_balance = findRadioButton(R.id.rb_account_balance);
        rb_alipay = findRadioButton(R.id.rb_alipay);
        rb_weixin = findRadioButton(R.id.rb_weixin);
        rb_bank = findRadioButton(R.id.rb_bank);
        RadioButtonCheckListener listener = new RadioButtonCheckListener();
        rb_account_balance.setOnCheckedChangeListener(listener);
        rb_alipay.setOnCheckedChangeListener(listener);
        rb_weixin.setOnCheckedChangeListener(listener);
        rb_bank.setOnCheckedChangeListener(listener);
    }

    /**
     * Unchecks each button whose code differs from the argument; for example, choosing 3 clears
     * balance, Alipay and bank, leaving only WeiXin checked.
     */
    public void resetRadioButton(int selectedPay) {
        if (selectedPay != 1)
            rb_account_balance.setChecked(false);
        if (selectedPay != 4)
            rb_alipay.setChecked(false);
        if (selectedPay != 3)
            rb_weixin.setChecked(false);
        if (selectedPay != 2)
            rb_bank.setChecked(false);
    }

    //----------------------------------RadioButton Listener------------------------------------//
    private class RadioButtonCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only check events are acted on, so the uncheck callbacks triggered by
            // resetRadioButton arrive with isChecked false and cause no loop.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_account_balance:
                        selectedPay = 1;
                        break;

                    case R.id.rb_bank:
                        selectedPay = 2;
                        break;

                    case R.id.rb_weixin:
                        selectedPay = 3;
                        break;

                    case R.id.rb_alipay:
                        selectedPay = 4;
                        break;
                }
                resetRadioButton(selectedPay);
            }
        }
    }

}
