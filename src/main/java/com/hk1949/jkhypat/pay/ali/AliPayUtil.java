/*
 * Obtains a signed order string from the app server and runs the Alipay SDK payment with it,
 * reporting the outcome through an optional AliPayCallBack. pay() posts the amount and order id to
 * the signing endpoint with the current user's token. When the response is accepted, pay() checks
 * the order fields, appends the sign type and calls PayTask.payV2 on a new thread. That thread
 * posts the SDK result map to mHandler, which maps resultStatus to success() or failed().
 * setCallBack should be called before pay(), because every outcome reads mAliPayCallBack when it
 * fires and is silently dropped while it is null.
 */
package com.hk1949.jkhypat.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtil {
    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "seller@shop.example";
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB";

    /**
     * Message "what" used by the pay thread, so the handler knows that msg.obj holds the SDK
     * result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Handler case that only toasts msg.obj; no code in this class sends a message with this
     * value.
     */
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Order data read back through getters by pay(); amount is both sent to the server as
     * total_fee and tested for zero.
     */
    private Activity activity;
    String productTitle;
    String productDes;
    private double amount;
    String orderId;

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The activity hosts everything: the token lookup, toasts, finish() on bad order data, and the
     * PayTask.
     */
    public AliPayUtil(Activity activity, String productTitle, String productDes, double amount, String orderId) {
        this.activity = activity;
        this.productTitle = productTitle;
        this.productDes = productDes;
        this.amount = amount;
        this.orderId = orderId;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * May stay null; each call site checks for null before using it.
     */
    AliPayCallBack mAliPayCallBack;

    /**
     * success() is reached only for status 9000, and each failed() code is raised from exactly one
     * kind of path in pay() or mHandler.
     */
    public interface AliPayCallBack {
        void success();

        /**
         * @param reason 0：请求签名失败，1：支付结果确认中，2：支付失败，3：解析返回数据失败
         */
        void failed(int reason);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {
// 订单
        getOrderInfo(getProductTitle(), getProductDes(), getAmount());
        // The signing URL carries the logged-in user's token from UserManager.
        JsonRequestProxy rqSign = new JsonRequestProxy(URL.getAliSign(UserManager.getInstance(getActivity()).getToken()));
        rqSign.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // A null from JsonUtil.getSuccess is reported as failed(0), the same code as a
                // request error.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res == null) {
                    if (mAliPayCallBack != null) {
                        mAliPayCallBack.failed(0);
                    }
                    return;
                }
                try {
                    // The server's "data" string becomes the order string given to the SDK; a
                    // missing key throws JSONException and ends in failed(3).
                    String json = res.getString("data");
                    // This case and the two checks below only toast and return, with no callback.
                    if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(SELLER)) {
                        ToastFactory.showToast(getActivity(), "错误1，请选择其他支付方式");
                        return;
                    }
                    // Empty title, description or order id (getOutTradeNo returns the order id)
                    // also closes the activity.
                    if (TextUtils.isEmpty(String.valueOf(getAmount()))
                            || TextUtils.isEmpty(getProductTitle())
                            || TextUtils.isEmpty(getProductDes())
                            || TextUtils.isEmpty(getOutTradeNo())) {
                        ToastFactory.showToast(getActivity(), "错误2");
                        getActivity().finish();
                        return;
                    }
                    // BigDecimal(double) compares the exact binary value, so only 0.0 or -0.0
                    // counts as free; 0.01 goes on to payment.
                    if (new BigDecimal(getAmount()).compareTo(new BigDecimal(0)) == 0) {
                        ToastFactory.showToast(getActivity(), "免费商品，无需支付");
                        return;
                    }
                    // For data "a=1&sign=x" the SDK receives "a=1&sign=x&sign_type=RSA2".
                    final String orderInfo = json + "&" + getSignType();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            // payV2 blocks until the payment UI finishes, so it runs on its own
                            // thread; the map is handed back through mHandler.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 解析失败
                    if (mAliPayCallBack != null) {
                        // Parse failure of the signing response is reported as code 3.
                        mAliPayCallBack.failed(3);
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
                // Transport-level failure of the signing request, reported like a rejected
                // response.
                if (mAliPayCallBack != null) {
                    mAliPayCallBack.failed(0);
                }
            }
        });
        try {
            JSONObject params = new JSONObject();
            // The double is sent as a string: 12.5 gives "12.5" and 10 gives "10.0".
            params.put("total_fee", "" + amount);
            params.put("attach", "1000");
            params.put("orderIdNo", orderId);
            rqSign.post(params);
        } catch (JSONException e1) {
            // If building the params fails, nothing is posted and no callback fires.
            e1.printStackTrace();
        }
    }

    /**
     * 显示支付宝SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(getActivity());
        String version = payTask.getVersion();
        Toast.makeText(getActivity(), version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, double price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + URL.getHost() + "/HealthManagerAPI/aliAppPay/alinotify" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"" + "1" + "\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Result is key="value" pairs joined by '&', values unescaped; subject "A" and price 12.5
        // give ...&subject="A"&body=...&total_fee="12.5"...
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 商户订单号，即当前订单ID
     */
    public String getOutTradeNo() {
        // The merchant trade number is the order id, so an empty or null order id fails pay()'s
        // field check.
        return getOrderId();
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the server's data string in pay().
        return "sign_type=RSA2";
    }

    /**
     * 处理支付结果
     */
    private Handler mHandler = new Handler() {
        // A no-arg Handler binds to the Looper of the thread that built this object, so results
        // and toasts run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    Logger.e("支付宝返回 " + payResult.toString() + " resultStatus " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // The success toast is shown before the callback runs.
                        if (mAliPayCallBack != null) {
                            mAliPayCallBack.success();
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                            if (mAliPayCallBack != null) {
                                // Status 8000 (still being confirmed) is reported as code 1.
                                mAliPayCallBack.failed(1);
                            }
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (mAliPayCallBack != null) {
                                // Any other status, including cancel, is code 2; here the callback
                                // runs before the toast.
                                mAliPayCallBack.failed(2);
                            }
                            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Replacing the callback later redirects any result that has not yet been delivered.
     */
    public void setCallBack(AliPayCallBack cb) {
        mAliPayCallBack = cb;
    }

}
