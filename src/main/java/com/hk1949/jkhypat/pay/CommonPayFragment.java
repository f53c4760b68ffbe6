/*
 * Lets the user pay one order by Alipay, WeiXin or UnionPay, reading order id, name, price and
 * type from the host activity's Intent. initViews rejects a missing order id or a negative amount,
 * then wires the three payment rows. Clicking WeiXin or UnionPay posts a request to the server,
 * and the response listener hands the returned order data to the matching SDK. Alipay goes
 * straight to AliPayUtil. WeiXin outcomes return as WeiXinNotify events on the EventBus, Alipay
 * outcomes through a callback, and UnionPay outcomes through the host activity's onActivityResult.
 * Each path ends in paySuccess or payFailed, which open a result screen carrying the order type.
 */
package com.hk1949.jkhypat.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.im.data.RefreshDoctorList;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPayFragment extends BaseFragment implements View.OnClickListener {
    View lay_alipay, lay_weixinpay, lay_yinlianpay;
    JsonRequestProxy rq_weixin_order_query, rq_pay_weixin,rq_pay_yinlian;
    private TextView tv_amount;
    /**
     * Passed as the last argument to UPPayAssistEx.startPayByJAR; it is set to "00" both here and
     * again in onCreate.
     */
    private String mMode = "00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so WeiXin results are handled for as long
        // as the fragment exists, visible or not.
        EventBus.getDefault().register(this);
        mMode = "00";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify event) {
        hideProgressDialog();
        // The code treats 0 as success and -2 as a cancel with no result screen; -1, -1000 and any
        // other value lead to payFailed.
        switch (event.notify) {
            case -2:
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;

            case -1000:
                ToastFactory.showToast(getActivity(), "未知错误1");
                payFailed();
                break;

            case -1:
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payFailed();
                break;

            case 0:
                //向服务器查询订单支付结果
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");

                // The host gets RESULT_OK and is told to finish before paySuccess runs; the
                // fragment is still attached in this synchronous call, so getActivity() remains
                // usable there.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
                break;
            default:
                ToastFactory.showToast(getActivity(), "未知错误5");
                payFailed();
                break;
        }
    }

    public int getType() {
        // Defaults to 1 when the extra is missing; the value is forwarded to both result screens.
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    public void paySuccess() {
        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
        intent.putExtra("type", getType());
        // Type 3 also posts RefreshDoctorList, so subscribers can reload their doctor list after
        // payment.
        if (getType() == 3)
            EventBus.getDefault().post(new RefreshDoctorList());
        startActivity(intent);
    }

    public void payFailed() {
        Intent intent = new Intent(getActivity(), PayFailedActivity.class);
        intent.putExtra("type", getType());
        startActivity(intent);

    }

    private void rqWeiXinOrderQuery() {
        // Skipped when no order id is present; it sends the same attach value as the prepay
        // request, which sends it as a string.
        if (!TextUtils.isEmpty(getOrderIdNo())) {
            JSONObject params = new JSONObject();
            try {
                params.put("out_trade_no", getOrderIdNo());
                params.put("trade_type", "APP");
                params.put("attach", 1002);
                rq_weixin_order_query.post(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_common_pay));

        // String.valueOf of a double is never empty, so in practice this line rejects only a
        // missing or empty orderIdNo, and the amount is checked below.
        if (TextUtils.isEmpty(getOrderIdNo()) || TextUtils.isEmpty(String.valueOf(getFinalTotalPrice()))) {
            ToastFactory.showToast(getActivity(), "参数错误");
            getActivity().finish();
            return;
        }
        try {
            // A negative price, or a non-finite one that BigDecimal rejects, lands in the catch
            // and closes the screen; zero passes, so a missing finalTotalPrice extra (default 0)
            // still shows the page.
            BigDecimal totalMoney = new BigDecimal(getFinalTotalPrice());
            if (totalMoney.compareTo(BigDecimal.valueOf(0.0)) < 0) {//金额小于0的情况
                throw new Exception("金额小于0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误2");
            getActivity().finish();
            return;
        }

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        lay_alipay = findViewById(R.id.lay_alipay);
        lay_weixinpay = findViewById(R.id.lay_weixinpay);
        lay_yinlianpay=findViewById(R.id.lay_yinlianpay);
        lay_alipay.setOnClickListener(this);
        lay_weixinpay.setOnClickListener(this);
        lay_yinlianpay.setOnClickListener(this);

        // append keeps any text the layout already has in front of the formatted amount.
        tv_amount.append(NumberUtil.formatValue(getFinalTotalPrice()));
    }

    @Override
    public void initRQs() {
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        // On a SUCCESS return_code, copies the server's signed fields into a PayReq and hands it
        // to the WeiXin SDK; the outcome arrives later as a WeiXinNotify event.
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // A null result from JsonUtil.getSuccess ends this handler without any toast.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        // Upper-casing lets the comparison match SUCCESS in any letter case.
                        String return_code = json.getString("return_code").toUpperCase();
                        if ("SUCCESS".equals(return_code)) {
                            PayReq req = new PayReq();
                            // The appid from the server is written into the static
                            // WeiXinPayUtil.WEIXIN_ID, shared across that class, before the util
                            // is created.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            WeiXinPayUtil wxPayUtil;
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            // The package value is fixed, and every other PayReq field comes from
                            // the server response.
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");
                            wxPayUtil = new WeiXinPayUtil(getActivity());
                            // The dialog stays up until onWeiXinNotify hides it, whatever the
                            // result code.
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
        rq_pay_yinlian=new JsonRequestProxy(URL.getUnionPayOrder(mUserManager.getToken()));
        rq_pay_yinlian.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()){
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if(res != null){
                    try {
                        hideProgressDialog();
                        JSONObject json=res.getJSONObject("data");
                        String return_code = json.getString("respCode");
                        Log.e("WR","银联respCode："+return_code);
                        // Only respCode "00" proceeds: the tn field goes with mMode to
                        // UPPayAssistEx.startPayByJAR, and the result comes back as pay_result to
                        // the host activity's onActivityResult.
                        if ("00".equals(return_code.toUpperCase())) {
                          String tn=json.getString("tn");
                            Log.e("WR","银联tn："+tn);
                            UPPayAssistEx.startPayByJAR(CommonPayFragment.this.getActivity(), com.unionpay.uppay.PayActivity.class, null, null, tn, mMode) ;

                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析异常");
                    }
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    private String getOrderIdNo() {
        return getActivity().getIntent().getStringExtra("orderIdNo");
    }

    private double getFinalTotalPrice() {
        return getActivity().getIntent().getDoubleExtra("finalTotalPrice", 0);
    }

    private String getOrderName() {
        return getActivity().getIntent().getStringExtra("orderName");
    }

    @Override
    public void onClick(View v) {
        // Each row starts one payment method. A JSONException from the UnionPay path is caught
        // here and only printed.
        switch (v.getId()) {
            case R.id.lay_yinlianpay:
                try {
                    payByYinlian();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_alipay:
                payByAli();
                break;

            case R.id.lay_weixinpay:
                payByWeixin();
                break;
        }

    }

    private void payByWeixin() {
        /** 未支付的订单编号 */
        final String orderId = getOrderIdNo();

        /** 需要支付的金额，单位为元 */
        double totalFee = getFinalTotalPrice();

        /**订单描述**/
        String description;
        // Falls back to the order-number label plus the order id when no name was passed; payByAli
        // applies the same fallback to both its subject and body.
        if (TextUtils.isEmpty(getOrderName())) {
            description = "订单编号:" + getOrderIdNo();
        } else {
            description = getOrderName();
        }

        /** 终端IP */
        String ip = IPUtil.getIP(getActivity());

        /** 交易类型  "APP"  **/
        final String type = "APP";
        try {
            rqPayForWeiXin(description,
                    orderId, totalFee, ip, type);

        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    private void payByAli() {

        // The progress dialog stays up until one of the AliPayUtil callbacks runs.
        showProgressDialog("等待支付");
        AliPayUtil alipayUtil = new AliPayUtil(getActivity(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo()
                        : getOrderName(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo()
                        : getOrderName(), getFinalTotalPrice(),
                getOrderIdNo());
        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {

            @Override
            public void success() {
                hideProgressDialog();

                // Success finishes the host with RESULT_OK before opening the result screen; the
                // failure branch below finishes without setting a result.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
            }

            @Override
            public void failed(int status) {
                hideProgressDialog();
                getActivity().finish();
                payFailed();
            }
        });
        alipayUtil.pay();

    }
    private void payByYinlian() throws JSONException {
        final String orderId = getOrderIdNo();

        /** 需要支付的金额，单位为元 */
        double totalFee = getFinalTotalPrice();
        // Converts yuan to an integer amount in cents. Math.round absorbs double error: 19.99 *
        // 100 may come out just below 1999, and rounding brings it back to 1999, which is then
        // sent as a string.
        int txnAmt= (int)Math.round(totalFee*100);

        JSONObject params=new JSONObject();
        params.put("txnAmt",""+txnAmt);
        params.put("orderId",orderId);
        // The reply is handled by the rq_pay_yinlian listener set up in initRQs.
        sendRQ(rq_pay_yinlian,params);

    }



    /**
     * request pay order
     * 订单        body
     * 订单编号    out_trade_no
     * 需要支付的金额，单位为元 total_fee
     * 终端IP    spbill_create_ip
     * 交易类型    trade_type
     *
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no,
                                double total_fee, String spbill_create_ip, String trade_type)
            throws JSONException {
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // The amount is put as the raw double product, without the integer rounding payByYinlian
        // applies.
        params.put("total_fee", total_fee * 100);// 微信支付，以分为单位，传送过去的时候要*100
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");
        sendRQ(rq_pay_weixin, params);
    }
}
