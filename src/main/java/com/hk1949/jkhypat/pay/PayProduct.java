/*
 * Checkout screen for one product order. It reads the product, quantity and order id from the
 * launching intent, computes the total and shows it. It lets the user pick a delivery address and
 * one of four payment radio buttons. On start it loads the user's addresses and preselects the
 * first one if it is flagged default, and tapping the address row opens the address list for a
 * result. The confirm button branches on selectedPay: account balance pays, then updates the order
 * with the consignee; Alipay runs AliPayUtil with a callback; WeChat fetches a server prepay
 * order, hands it to the WeChat SDK and learns the outcome through a WeiXinNotify EventBus event.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.address.activity.MyAddressActivity;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.pub.Drawable;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买产品（支付方式）
 */
public class PayProduct extends BaseActivity {
    Button btn_confirm;
    TextView tv_account, tv_total_price, tv_good_count, tv_good_name;
    RadioButton rb_account_balance, rb_alipay, rb_weixin, rb_bank;
    JsonRequestProxy rq_pay, rq_pay_weixin, rq_weixin_order_query, rq_update;
    /**
     * Order total, printed with ¥ and two decimals. It is computed once in onCreate and reused by
     * the display and by all three payment branches.
     */
    double total_fee;
    /**
     * Quantity from the intent, or -1 when the extra is absent. Every count > 0 check drops the
     * "件" suffix for such values.
     */
    int count;
    ProductBean bean;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String orderIdNo;
    long startTime;// 开始时间
    long endTime;// 结束时间
    /**
     * Payment code driven only by RadioButtonCheckListener and read by the confirm button. The
     * initial 1 matches the account-balance option.
     */
    public int selectedPay = 1;// 选中支付方式 1个人账户 2银行卡 3微信支付 4支付宝支付
    private JsonRequestProxy rq_address;

    // 重置RadioButton的Checked状态
    public void resetRadioButton(int selectedPay) {
        // The four buttons are kept mutually exclusive by hand: each button whose code differs
        // from selectedPay is unchecked. Unchecking fires the listener with isChecked false, which
        // it ignores, so there is no recursion.
        if (selectedPay != 1) {
            rb_account_balance.setChecked(false);
        }
        if (selectedPay != 4) {
            rb_alipay.setChecked(false);
        }
        if (selectedPay != 3) {
            rb_weixin.setChecked(false);
        }
        if (selectedPay != 2) {
            rb_bank.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen no longer receives
        // WeiXinNotify events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any WeChat payment can start, so the SDK result posted later reaches
        // onWeiXinNotify.
        EventBus.getDefault().register(this);
        orderIdNo = getIntent().getStringExtra("orderIdNo");
        bean = (ProductBean) getIntent().getSerializableExtra("bean");
        count = getIntent().getIntExtra("count", -1);
        // Example: deal price 30.0, count 2 and postage 5.0 give 30.0*2+5.0 = 65.0, shown as
        // "¥65.00".
        total_fee = ProductProcessor.getDealPrice(bean) * count + bean.getPostage();
        // initViews needs the layout set first for findViewById. initRQs must run before
        // rqAddress, which posts rq_address.
        setContentView(R.layout.activity_pay_with_address);
        initViews();
        setLeftImageButtonListener(finishActivity);
        setTitle("确认付款");
        initRQs();
        init();

        rqAddress();

    }

    private void rqAddress() {
        showProgressDialog();
        // Drops any address request still in flight before a new one is posted.
        rq_address.cancel();
        // The body is empty because the person id and token are already in the URL built in
        // initRQs.
        HashMap<String, String> maps = new HashMap<>();

        rq_address.post(maps);
    }

    /**
     * Fills the three address views from selectedAddress, or blanks them when nothing is selected.
     * The address line joins province, city, county and street with no separators.
     */
    private void setSelectedAddress() {
        if (selectedAddress != null) {
            tv_person_name.setText("收货人: " + selectedAddress.name);
            tv_mobilephone.setText(selectedAddress.getPhone());
            tv_address.setText(selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());

        } else {
            tv_person_name.setText("");
            tv_mobilephone.setText("");
            tv_address.setText("");
        }

    }


    /**
     * Runs on the main thread, as the subscription annotation requests. Every branch first hides
     * the "支付中" dialog shown by the prepay listener. Only 0 is treated as success. -2 is reported
     * as a cancel, and the other codes leave the screen open with an error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify obj) {
        switch (obj.notify) {
            case 0:
                hideProgressDialog();
                // Posts a server-side query for the same orderIdNo that was sent as out_trade_no.
                // The screen finishes right after, without waiting for its response.
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case -1:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                break;
            case -2:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1000:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误1");
                break;
            default:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误5");
                break;
        }
    }

    private void initViews() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_count = (TextView) findViewById(R.id.tv_good_count);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rb_account_balance = this.findRadioButton(R.id.rb_account_balance);
        rb_alipay = this.findRadioButton(R.id.rb_alipay);
        rb_weixin = this.findRadioButton(R.id.rb_weixin);
        rb_bank = this.findRadioButton(R.id.rb_bank);

        // One shared listener instance tells the buttons apart by view id.
        RadioButtonCheckListener listener = new RadioButtonCheckListener();
        rb_account_balance.setOnCheckedChangeListener(listener);
        rb_alipay.setOnCheckedChangeListener(listener);
        rb_weixin.setOnCheckedChangeListener(listener);
        rb_bank.setOnCheckedChangeListener(listener);


        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);

        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_person_name = (TextView) findViewById(R.id.tv_person_name);

        lay_address = findViewById(R.id.lay_address);


        lay_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyAddressActivity.class);
                intent.putExtra("choose", true);

                // Request code 10 is the one onActivityResult matches. The chosen address comes
                // back under the "addressEntity" extra.
                startActivityForResult(intent, 10);
            }
        });
    }

    View lay_address;
    TextView tv_person_name;
    TextView tv_mobilephone;
    TextView tv_address;

    private AddressEntity selectedAddress;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a confirmed pick from the address list replaces the selection. A null entity is
        // logged and leaves the current address in place.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            AddressEntity entitiy = (AddressEntity) data.getSerializableExtra("addressEntity");

            if (entitiy == null) {
                Logger.e("null");
            } else {
                Logger.e(entitiy.address + " ");

                selectedAddress = entitiy;

                setSelectedAddress();

            }


        }


    }

    private class RadioButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored. A check sets the code (1 balance, 4 Alipay, 3 WeChat, 2
            // bank) and then clears the other buttons. An unknown id keeps the previous code but
            // still resets the buttons.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_account_balance:
                        selectedPay = 1;
                        break;
                    case R.id.rb_alipay:
                        selectedPay = 4;
                        break;
                    case R.id.rb_weixin:
                        selectedPay = 3;
                        break;
                    case R.id.rb_bank:
                        selectedPay = 2;
                        break;
                    default:
                        break;
                }
                resetRadioButton(selectedPay);
            }
        }
    }

    // 个人账户
    private void rqPay() throws JSONException {
        // An address is required before paying. rqUpdateOrder later reads selectedAddress without
        // a null check and relies on this guard.
        if (selectedAddress == null) {
            ToastFactory.showToast(getActivity(), "请选择收货地址");
            return;
        }
        // The dialog is hidden by the rq_pay listener on success or on error.
        showProgressDialog();
        rq_pay.cancel();
        JSONObject params = new JSONObject();
        params.put("transactionAmount", total_fee);// fee
        params.put("personIdNo", mUserManager.getPersonId());
        rq_pay.post(params);
    }

    // 购买成功后修改订单信息
    private void rqUpdateOrder() throws JSONException {
        showProgressDialog();
        rq_update.cancel();
        JSONObject params = new JSONObject();
        params.put("consignee",selectedAddress.getName());
        params.put("consigneeAddr",selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
        params.put("consigneePhone",selectedAddress.getPhone());
        params.put("currentStatus", 2);
        params.put("orderIdNo", orderIdNo);
        params.put("personIdNo", mUserManager.getPersonId());
        rq_update.post(params);
    }

    // 微信支付订单
    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee, String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // Sends the amount as whole hundredths rounded to the nearest unit. Example: 12.5 becomes
        // 1250.
        params.put("total_fee", Math.round(total_fee * 100));
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");
        sendRQ(rq_pay_weixin, params);
    }

    // 微信订单查询
    private void rqWeiXinOrderQuery() {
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


    private void initRQs() {
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        // Runs only for replies that getSussessJSON accepts. A null result falls through silently.
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        // return_code is upper-cased, so any letter case of "success" passes. A
                        // missing key throws JSONException and shows the parse-error toast.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            PayReq req = new PayReq();
                            // Overwrites the static WEIXIN_ID with the appid the server returned,
                            // so the request and anything reading that field use the server's id.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");
                            WeiXinPayUtil wxPayUtil = new WeiXinPayUtil(getActivity());
                            // This dialog stays up until onWeiXinNotify receives the SDK result
                            // and hides it.
                            showProgressDialog("支付中");
                            wxPayUtil.sendPayRequest(req);
                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析错误");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rq_update = new JsonRequestProxy(URL.updateProductOrder(mUserManager.getToken()));
        // The outcome is handled in onResult, not onResponseSuccess. A response JsonUtil accepts
        // ends the purchase with RESULT_OK; any other response just hides the dialog.
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "购买成功，请到订单列表查看。");
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
            }
        });


        rq_pay = new JsonRequestProxy(URL.payByAccount(mUserManager.getToken()));
        // The reverse of rq_update: success is handled in onResponseSuccess. The dialog is hidden
        // before rqUpdateOrder shows its own.
        rq_pay.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
            }

            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {// 购买成功
                    try {
                        rqUpdateOrder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
            }
        });



        // The person id and token go in the URL, which is why rqAddress posts an empty map.
        rq_address = new JsonRequestProxy(URL.queryAllAddress(
                String.valueOf(mUserManager.getPersonId()), mUserManager.getToken()));
        rq_address.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);

                if (jo != null) {

                    try {
                        JSONArray data = jo.getJSONArray("data");

                        // 只检查第一个地址
                        if (data.length() > 0) {
                            JSONObject address = data.getJSONObject(0);
                            // Any missing required field makes a getter throw. That lands in the
                            // catch, which shows "请求失败！" and leaves the selection unchanged.
                            String addressIdNo = String.valueOf(address.getInt("addressIdNo"));
                            String consignee = address.getString("consignee");
                            String province = address.getString("province");
                            String city = address.getString("city");
                            String county = address.getString("county");
                            String streetAddress = address.getString("streetAddress");
                            // A JSON null zipCode becomes an empty string rather than the text
                            // "null".
                            String zipCode = address.isNull("zipCode") ? "" : address.getString("zipCode");

                            String mobilePhone = address.getString("mobilePhone");
                            // A missing or non-boolean defaultSign counts as false.
                            Boolean defaultSign = address.optBoolean("defaultSign", false);

                            AddressEntity assEntity = new AddressEntity();
                            assEntity.address = streetAddress;
                            assEntity.phone = mobilePhone;
                            assEntity.province = province;
                            assEntity.city = city;
                            assEntity.county = county;
                            assEntity.zipcode = zipCode;
                            assEntity.name = consignee;
                            assEntity.id = addressIdNo;
                            assEntity.defaultSign = defaultSign;
                            // The first address is applied only when it is flagged default.
                            // Otherwise the selection is whatever it was before, null at startup.
                            if (defaultSign)
                                selectedAddress = assEntity;
                        }

                        // Runs even for an empty list, so the views match selectedAddress either
                        // way.
                        setSelectedAddress();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "请求失败！");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
            }
        });

    }

    private void init() {
        tv_good_name.setText(bean.getProductName());
        tv_good_count.setText((count > 0 ? count + "件" : ""));
        // Two decimals with String.format. Example: 65.0 prints as "¥65.00".
        tv_total_price.setText("¥" + String.format("%.2f", total_fee));
        btn_confirm.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_confirm.setBackgroundDrawable(Drawable.getButtonYellow(getActivity()));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the code set by RadioButtonCheckListener. Each case owns its own
                // progress dialog and result handling.
                switch (selectedPay) {
                    case 1:// 个人账户支付
                        try {
                            rqPay();
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                        break;
                    case 4:// 支付宝支付
                        showProgressDialog("等待支付...");

                        // Subject and body both get product name plus quantity, for example
                        // "Name2件". orderIdNo is passed as the order number.
                        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), bean.getProductName() + (count > 0 ? count + "件" : ""), bean.getProductName()
                                + (count > 0 ? count + "件" : ""), total_fee, orderIdNo + "");
                        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {

                            @Override
                            public void success() {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }

                            @Override
                            public void failed(int status) {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付失败。");
                                // Unlike a WeChat failure, an Alipay failure closes the screen
                                // with RESULT_CANCELED.
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            }
                        });
                        alipayUtil.pay();
                        break;
                    case 3:// 微信支付
                        String orderId = orderIdNo;
                        double totalFee = total_fee;
                        String description = bean.getProductName() + (count > 0 ? count + "件" : "");
                        // Client IP from IPUtil plus trade type "APP" go to the prepay request.
                        // The amount is converted to hundredths inside rqPayForWeiXin.
                        String ip = IPUtil.getIP(getActivity());
                        String type = "APP";

                        try {
                            rqPayForWeiXin(description, orderId, totalFee, ip, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "参数错误请重试");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
