/*
 * Pays for a physical-exam package carried in the launching intent, by one of three routes picked
 * by the inherited selectedPay value. Route 1 posts the fee to an account-payment endpoint; on
 * success it posts a second request that marks the exam order paid, and only that second reply
 * closes the screen with RESULT_OK. Route 3 asks the server for a WeChat prepay order and hands
 * the signed reply to the WeChat SDK. Route 4 runs an Alipay payment whose callback closes the
 * screen with OK or CANCELED. The intent's serviceIdNo is the key for every route.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hk1949.jkhypat.bean.PhysicalExamBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.pub.Drawable;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPhysicalExam extends PayActivity {

    PhysicalExamBean bean;
    JsonRequestProxy rq_pay;
    JsonRequestProxy rq_update;
    JsonRequestProxy rq_pay_weixin;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String serviceIdNo;
    long startTime;
    long endTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceIdNo must be read before initRQs, because the order-update URL is built from it
        // there. orderIdNo is the parent's field for the same id.
        serviceIdNo = getIntent().getStringExtra("serviceIdNo");
        orderIdNo = serviceIdNo;
        bean = (PhysicalExamBean) getIntent().getSerializableExtra("bean");
        // The request proxies must exist before init wires the confirm button, because its handler
        // posts through them.
        initRQs();
        init();
    }

    private void rqPay(double transactionAmount) throws JSONException {
        showProgressDialog();
        rq_pay.cancel();
        JSONObject params = new JSONObject();
        // JSONObject.put throws JSONException for a NaN or infinite double, and init turns that
        // into a "request failed" toast.
        params.put("transactionAmount", transactionAmount);
        params.put("personIdNo", mUserManager.getPersonId());
        rq_pay.post(params);
    }

    private void rqUpdateOrder() throws JSONException {
        showProgressDialog();
        rq_update.cancel();
        // The body is empty because the order is named by serviceIdNo inside the URL built in
        // initRQs.
        JSONObject params = new JSONObject();
        rq_update.post(params);
    }

    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee, String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // Turns yuan into fen, so a fee of 128.5 is sent as 12850.0; the value stays a double.
        params.put("total_fee", 100 * total_fee);//注意单位是分，否则除100
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");

        // This request goes through sendRQ, and unlike the other two, it shows no progress dialog
        // before sending.
        sendRQ(rq_pay_weixin, params);
    }

    private void initRQs() {

        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = PayPhysicalExam.this.getSussessJSON(response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");

                        // return_code is upper-cased first, so "success" in any letter case
                        // counts. A missing field throws JSONException, which shows the
                        // parse-error toast.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            //预支付订单生成成功
                            PayReq req = new PayReq();
                            //微信服务器的AppID
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            // The appid from the reply is stored in the static
                            // WeiXinPayUtil.WEIXIN_ID before the request is built, so every other
                            // use of that class in the process sees the same value.
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            // The WeChat app-payment API expects this fixed package value. The
                            // prepay id, nonce, timestamp and sign all come from the server, so
                            // the client does no signing.
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");

                            WeiXinPayUtil wxPayUtil = new WeiXinPayUtil(PayPhysicalExam.this.getActivity());
                            PayPhysicalExam.this.showProgressDialog("支付中");
                            wxPayUtil.sendPayRequest(req);

                        } else {
                            //预支付订单生成失败
                            ToastFactory.showToast(PayPhysicalExam.this.getActivity(),"订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(PayPhysicalExam.this.getActivity(),"订单解析错误");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        // Built from serviceIdNo, so onCreate must set that field before calling initRQs.
        rq_update = new JsonRequestProxy(URL.payExamOrder(serviceIdNo, mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            // This proxy acts in onResult, while rq_pay acts in onResponseSuccess. Both hide the
            // dialog and check the reply with JsonUtil.getSuccess, and stop there when it returns
            // null.
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "购买成功，请到订单列表查看。");
                    // RESULT_OK with an empty intent tells the caller the purchase completed; no
                    // data is returned.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
            }

        });

        rq_pay = new JsonRequestProxy(URL.payByAccount(mUserManager.getToken()));
        rq_pay.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The dialog is hidden here, and rqUpdateOrder shows it again for the second step.
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        // The order is marked paid only after the account payment reports success.
                        // A JSONException here is only logged, which leaves the dialog hidden and
                        // the screen open.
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
            public void onResult(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
            }

        });
    }

    private void init() {
        // bean comes from the "bean" serializable extra, and init reads it without a null check.
        tv_good_name.setText(bean.getPackageName());
        tv_total_price.setText("¥" + bean.getPhysicalFee());
        btn_confirm.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_confirm.setBackgroundDrawable(Drawable.getButtonYellow(getActivity()));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPay comes from PayActivity; 2 or any other value does nothing on a tap.
                switch (selectedPay) {
                    case 1:
                        try {
                            rqPay(bean.getPhysicalFee());
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // serviceIdNo doubles as out_trade_no. The fee is passed in yuan and
                        // converted to fen in rqPayForWeiXin.
                        String orderId = serviceIdNo;
                        double totalFee = bean.getPhysicalFee();
                        String description = bean.getPackageName();
                        String ip = IPUtil.getIP(getActivity());
                        // "APP" is the WeChat trade type for in-app payments.
                        String type = "APP";

                        try {
                            rqPayForWeiXin(description, orderId, totalFee, ip, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "参数错误请重试");
                        }
                        break;
                    case 4:
                        showProgressDialog("等待支付...");
                        // The package name is passed for both text arguments, along with the fee
                        // and the order id as a string.
                        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), bean.getPackageName(), bean.getPackageName(), bean.getPhysicalFee(), "" + serviceIdNo);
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
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            }
                        });
                        alipayUtil.pay();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
