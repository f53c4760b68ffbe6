/*
 * Lets a user pay for a doctor's private service, chosen from the Intent extras, by account
 * balance, Alipay or WeChat Pay. onCreate reads the extras, builds the three request proxies in
 * initRQs, then fills the summary and the confirm button in init. A balance payment takes two
 * steps: rq_pay debits the account, and its success handler calls rqUpdateOrder to mark the order
 * paid. The WeChat route posts a prepay request, then hands the signed result to the WeChat SDK.
 * The Alipay route runs through AliPayUtil callbacks. Each success path sets RESULT_OK and
 * finishes.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hk1949.jkhypat.bean.DoctorBean;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPrivateDoctor extends PayActivity {

    /**
     * Day-only pattern that init uses for both ends of the service period.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Serves as the order id on all three payment routes and is built into the order-update URL.
     */
    String serviceIdNo;
    DoctorBean doctorBean;
    /**
     * Amount in yuan. It defaults to 0 if the extra is absent and is passed unchanged to balance
     * and Alipay payment.
     */
    double totalCharge;
    /**
     * Epoch milliseconds. Without the extra the period starts at the moment the screen is created.
     */
    long startTime;
    long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceIdNo = getIntent().getStringExtra("serviceIdNo");
        // Sets the inherited order id so it matches the service id.
        orderIdNo = serviceIdNo;
        // The caller must supply this extra, because init and both third-party routes call
        // getPersonName on it.
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        totalCharge = getIntent().getDoubleExtra("totalCharge",0);
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        // default service period: 30 days
        endTime=getIntent().getLongExtra("endTime",startTime+30L*24*60*60*1000);
        // initRQs must run after serviceIdNo is read, since rq_update's URL embeds it, and before
        // init, whose click handler posts through the proxies.
        initRQs();
        init();
    }

    /**
     * 微信支付请求
     * @param body
     * @param out_trade_no
     * @param total_fee
     * @param spbill_create_ip
     * @param trade_type
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body,String out_trade_no,double total_fee,String spbill_create_ip,String trade_type) throws JSONException {
        // The parameters go out through the inherited sendRQ, and rq_pay_weixin's listener handles
        // the reply.
        JSONObject params=new JSONObject();
        params.put("body",body);
        params.put("out_trade_no",out_trade_no);
        // WeChat expects an integer count of fen. Rounding absorbs double error: 0.29 * 100 gives
        // 28.999999999999996, which rounds to 29, and 12.5 gives 1250.
        params.put("total_fee",Math.round(total_fee*100));
        params.put("spbill_create_ip",spbill_create_ip);
        params.put("trade_type",trade_type);
        params.put("attach","1002");

        sendRQ(rq_pay_weixin, params);
    }
    private void rqPay(double transactionAmount) throws JSONException {
        // Any earlier rq_pay request is cancelled before the new post, so only the latest balance
        // payment is awaited.
        showProgressDialog();
        rq_pay.cancel();

        JSONObject params = new JSONObject();
        params.put("transactionAmount", transactionAmount);
        params.put("personIdNo", mUserManager.getPersonId());
        rq_pay.post(params);
    }

    private void rqUpdateOrder() throws JSONException {
        showProgressDialog();
        rq_update.cancel();

        JSONObject params = new JSONObject();
        // The body is empty because the order is identified by serviceIdNo in the proxy's URL.
        rq_update.post(params);
    }

    JsonRequestProxy rq_update;
    JsonRequestProxy rq_pay;
    JsonRequestProxy rq_pay_weixin ;
    private void initRQs(){

        // On success this listener turns the server's prepay data into a PayReq and launches the
        // WeChat SDK. It ignores local responses.
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = PayPrivateDoctor.this.getSussessJSON(response);
                if (res != null) {
                    try {

                        JSONObject json = res.getJSONObject("data");
                        // return_code is upper-cased first, so "success" and "SUCCESS" both pass.
                        // A missing field throws JSONException, which leads to the parse-error
                        // toast.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            //支付参数
                            PayReq req = new PayReq();
                            // The static app id is overwritten with the server's appid before the
                            // request uses it.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            // The WeChat SDK expects this fixed package value for app payments.
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");

                            WeiXinPayUtil wxPayUtil=new WeiXinPayUtil(getActivity());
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

        // Marks the service order paid. The result arrives in onResult rather than
        // onResponseSuccess, and on success the screen closes with RESULT_OK.
        rq_update = new JsonRequestProxy(URL.payPrivateDoctorOrder(serviceIdNo,mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "购买成功，请到订单列表查看。");
                    setResult(RESULT_OK,new Intent());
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
                // A network error hides the dialog and shows a toast, with "网络异常" as the fallback
                // text, but leaves the screen open so the user can retry.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
            }
        });

        // Debits the account balance. Only a successful reply moves on to rqUpdateOrder, so an
        // order is marked paid only after the debit succeeds.
        rq_pay = new JsonRequestProxy(URL.payByAccount(mUserManager.getToken()));
        rq_pay.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The dialog is hidden here, and rqUpdateOrder shows it again for the second
                // request.
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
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

        // Shows the doctor's name followed by "的私人医生服务" (private doctor service) on the first
        // line.
        tv_good_name.setText(doctorBean.getPersonName()+"的私人医生服务");

        Date nowDate=new Date(startTime);
        Date endDate=new Date(endTime);

        String nowStr=dateFormat.format(nowDate);
        String endStr=dateFormat.format(endDate);

        // Appended after setText, so the service period appears on a second line in the form
        // "start - end".
        tv_good_name.append("\n服务时间: ");
        tv_good_name.append(nowStr+" - "+endStr);
        // Concatenating the double prints its default form, so 30 shows as "¥30.0" and 12.5 as
        // "¥12.5".
        tv_total_price.setText("¥" + totalCharge);

        btn_confirm.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_confirm.setBackgroundDrawable(Drawable.getButtonYellow(getActivity()));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the route from the inherited selection: 1 pays by balance, 3 by WeChat and
                // 4 by Alipay. Any other value does nothing.
                switch (selectedPay) {
                    case 1:
                        try {

                            rqPay(totalCharge);
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        showProgressDialog("等待支付...");
                        // The same service text is passed for both descriptive fields, and
                        // serviceIdNo is passed as the order number.
                        AliPayUtil alipayUtil = new AliPayUtil(getActivity()
                                , doctorBean.getPersonName()+"的私人医生服务"
                                , doctorBean.getPersonName()+"的私人医生服务"
                                ,totalCharge
                                , serviceIdNo + "");
                            // Both outcomes close the screen. Failure returns RESULT_CANCELED, so
                            // the caller can tell an unpaid exit from a paid one.
                            alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
                            @Override
                            public void success() {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                                setResult(RESULT_OK,new Intent());
                                finish();
                            }
                            @Override
                            public void failed(int status) {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付失败。");
                                setResult(RESULT_CANCELED,new Intent());
                                finish();
                            }
                        });
                        alipayUtil.pay();
                        break;
                    case 3:
                        // The WeChat route gathers the description, order id, fee in yuan, device
                        // IP and the "APP" trade type, then posts the prepay request.
                        String orderId=serviceIdNo;//订单号
                        double totalFee=totalCharge;
                        String description= doctorBean.getPersonName()+"的私人医生服务";
                        String ip= IPUtil.getIP(getActivity());
                        String type="APP";
                        try {
                            rqPayForWeiXin(description,orderId,totalFee,ip,type);

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A JSONException while building the parameters shows a retry toast
                            // and sends nothing.
                            ToastFactory.showToast(getActivity(),"参数错误请重试");
                        }

                        break;

                }
            }
        });
    }

}
