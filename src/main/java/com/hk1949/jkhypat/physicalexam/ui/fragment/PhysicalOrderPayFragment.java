/*
 * Shows a physical exam order's charges and details and lets the user pay for it with Alipay,
 * WeChat Pay or UnionPay. The launching intent carries either a full NewPhysicalExamOrder or only
 * an order id; with only an id the order is loaded first, and then the per-unit cloud price is
 * fetched before initValue fills in the views and selects Alipay as the default. The pay button
 * picks a payment path from payType. The WeChat and UnionPay paths first ask the server for prepay
 * data. The WeChat result comes back as a WeiXinNotify event, so the fragment stays registered on
 * EventBus from onCreate to onDestroy.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.im.data.RefreshDoctorList;
import com.hk1949.jkhypat.pay.PayActivity;
import com.hk1949.jkhypat.pay.PayFailedActivity;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalOrderPaySuccessActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检支付
 * 此代码是体检独立的支付界面
 */
public class PhysicalOrderPayFragment extends BaseFragment {
    /**
     * Intent extra keys: the order object and the order id. At least one of them must be present
     * when the fragment is created.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id";

    /**
     * Values for payType. It starts at 0, which matches none of them, so the pay button does
     * nothing until initValue or a method click sets a type.
     */
    private static final int PAY_TYPE_ZHIFUBAO = 1;
    private static final int PAY_TYPE_WEIXIN = 2;
    private static final int PAY_TYPE_YINLIAN = 3;

    /**
     * Comes from the launch intent, or from the detail query when only an id was passed. Every
     * view-filling and amount method reads it, so it must be non-null before initValue runs.
     */
    private NewPhysicalExamOrder physicalExamOrder;
    private String orderIdNo;

    /**
     * Price of one cloud unit, fetched from the server. A value of 0 means it has not been loaded
     * yet.
     */
    private double perCloudPrice;
    private ColorfulCloudRequester colorfulCloudRequester;

    private View layoutPackageInfo;
    private TextView tvOthersMessage;
    private TextView tvPackageName;
    private TextView tvOrderInfo;
    private TextView tvPayPrice;
    private TextView tvRecommendProgram;
    private TextView tvPackagePrice;
    private TextView tvPostage;
    private TextView tvCloudPrice;
    private ImageView ivPackage;
    /**
     * Tracks whether the package detail block is shown. It is flipped by the arrow icon.
     */
    private boolean expandPackage = false;
    private String billName = "";
    private String billAddress = "";

    TextView lay_alipay, lay_weixinpay, lay_yinlianpay;
    /**
     * Holds one of the PAY_TYPE_* constants and is set together with the selected view in
     * changePaySelectStatus.
     */
    private int payType;
    private String mMode = "00";    // 两个银行卡支付环境: 00：正式环境，01：测试环境

    JsonRequestProxy rq_weixin_order_query,//微信订单查询
            rq_pay_weixin,//微信支付
            rq_pay_yinlian;// 银联支付
    private View payButton;
    private PhysicalExamOrderRequester physicalExamOrderRequester = new PhysicalExamOrderRequester();

    /**
     * Registers on EventBus before checking the launch params, so the unregister in onDestroy
     * stays balanced even when the activity is finished early.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // Without an order object and an order id there is nothing to show or pay for, so the host
        // activity is closed.
        if (!getAndVerifyLaunchParams()) {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            getActivity().finish();
            return;
        }

        mMode = "00";
    }

    /**
     * Reads both extras and returns true when at least one is present. For example, an id with no
     * order object passes and is resolved later by the detail query.
     */
    private boolean getAndVerifyLaunchParams() {
        Intent launchIntent = getActivity().getIntent();
        physicalExamOrder = (NewPhysicalExamOrder) launchIntent.getSerializableExtra(KEY_EXAM_ORDER);
        orderIdNo = launchIntent.getStringExtra(KEY_EXAM_ORDER_ID);
        return !(physicalExamOrder == null && orderIdNo == null);
    }

    /**
     * Delivered on the main thread, so the toasts and activity calls below can touch the UI
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify notify) {
        // Hides the "支付中" dialog shown just before the WeChat request was sent, whatever the
        // outcome.
        hideProgressDialog();
        switch (notify.notify) {
            case 0://支付成功
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
                break;
            case -1://支付错误(可能未安装客户端、签名错误)
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payFailed();
                break;
            case -2://用户取消支付
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1000://未知异常
                ToastFactory.showToast(getActivity(), "未知错误1");
                payFailed();
                break;
            default:
                ToastFactory.showToast(getActivity(), "未知错误5");
                payFailed();
                break;
        }
    }

    /**
     * Builds the request proxies with the current user token. The WeChat and UnionPay proxies get
     * listeners that turn the server's prepay reply into a call to the payment SDK.
     */
    @Override
    public void initRQs() {
        rq_weixin_order_query = new JsonRequestProxy(
                URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(
                URL.getWeiXinPrePayOrder(mUserManager.getToken()));

        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // When JsonUtil.getSuccess returns null, this listener does nothing more.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        String return_code = json.getString("return_code");
                        // The code is upper-cased before the comparison, so "success" is accepted
                        // as well as "SUCCESS".
                        if ("SUCCESS".equals(return_code.toUpperCase())) {
                            PayReq req = new PayReq();
                            // The app id from the server is stored in the static
                            // WeiXinPayUtil.WEIXIN_ID before it is copied into the request, so it
                            // is shared with other users of that class.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            // The package field is the fixed value "Sign=WXPay", not a server
                            // field. The other fields, including sign, are copied unchanged from
                            // the server reply.
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");
                            WeiXinPayUtil payUtil = new WeiXinPayUtil(getActivity());
                            // The dialog stays up until onWeiXinNotify reports the result.
                            showProgressDialog("支付中");
                            payUtil.sendPayRequest(req);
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

        // The UnionPay order reply carries a transaction number (tn), which is passed to the
        // UnionPay assistant together with mMode.
        rq_pay_yinlian = new JsonRequestProxy(URL.getUnionPayOrder(mUserManager.getToken()));
        rq_pay_yinlian.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        hideProgressDialog();
                        JSONObject json = res.getJSONObject("data");
                        String return_code = json.getString("respCode");
                        Log.e("WR", "银联respCode：" + return_code);
                        // Only respCode "00" starts the payment. Any other code shows a retry
                        // toast.
                        if ("00".equals(return_code.toUpperCase())) {
                            String tn = json.getString("tn");
                            Log.e("WR", "银联tn：" + tn);
                            UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, mMode);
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

    /**
     * Must run before displayOrderAndLoadIfNoOrder, because requestCloudPrice uses this requester.
     */
    private void initRequest() {
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * 查询每个云币的价格
     */
    private void requestCloudPrice() {
        // On success it stores the price and then calls initValue, so the views are only filled
        // once both the order and the price are known. On failure the dialog is hidden and the
        // error message is shown.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double perCloudPrice) {
                hideProgressDialog();
                PhysicalOrderPayFragment.this.perCloudPrice = perCloudPrice;
                initValue();
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void setTotalCloudPrice() {
        tvCloudPrice.setText("-" + "¥" + getTotalCloudPrice());
    }

    /**
     * Multiplies the unit price by the order's cloud count. For example, 0.5 per unit times 20
     * units gives 10.0, which is formatted by NumberUtil.formatValue and shown with a "-¥" prefix
     * as a deduction.
     */
    private String getTotalCloudPrice() {
        double totalCloudPrice = perCloudPrice * physicalExamOrder.getCloudNum();
        return NumberUtil.formatValue(totalCloudPrice);
    }

    /**
     * Reads the "type" extra, defaulting to 1, and passes it on to the success and failure
     * screens.
     */
    public int getType() {
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    /**
     * Opens the success screen with the order id, cloud count and a cash-pay flag. It reads
     * physicalExamOrder, so that field must already be set.
     */
    public void paySuccess() {
        Intent intent = new Intent(getActivity(), PhysicalOrderPaySuccessActivity.class);
        intent.putExtra("key_order_id", physicalExamOrder.getOrderIdNo());
        intent.putExtra("key_cloud_num", physicalExamOrder.getCloudNum());
        // 是否需要购买云币的标志位来区分下一步
        intent.putExtra("key_cash_pay", true);
        intent.putExtra("type", getType());

        // Type 3 also posts a RefreshDoctorList event before the success screen starts.
        if (getType() == 3) {
            // 通知im更新医生列表
            EventBus.getDefault().post(new RefreshDoctorList());
        }

        startActivity(intent);
    }

    /**
     * 跳转到支付失败界面
     */
    public void payFailed() {
        // Opens the failure screen, passing only the "type" extra.
        Intent intent = new Intent(getActivity(), PayFailedActivity.class);
        intent.putExtra("type", getType());
        startActivity(intent);
    }

    /**
     * 微信订单查询
     */
    private void rqWeiXinOrderQuery() {
        // Posts a WeChat order query for the id from the "orderIdNo" extra. An empty id skips the
        // query, and a JSON error is only printed.
        String orderId = getOrderIdNo();
        if (!TextUtils.isEmpty(orderId)) {
            JSONObject params = new JSONObject();//请求参数
            try {
                // 商户订单号
                params.put("out_trade_no", orderId);
                // 交易类型
                params.put("trade_type", "APP");
                // 附加数据
                params.put("attach", 1002);

                rq_weixin_order_query.post(params);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void initViews() {
        // The root view must be set before the findViewById calls, and all views must be found
        // before initEvent attaches listeners to them.
        setRootView(inflate(R.layout.fragment_physical_order_pay));
        // 其他信息
        tvOthersMessage = (TextView) findViewById(R.id.tv_other_message);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        // 套餐详情
        ivPackage = (ImageView) findViewById(R.id.iv_package);
        // 推荐项目
        tvRecommendProgram = (TextView) findViewById(R.id.tv_recommend_program);
        // 费用
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);

        lay_alipay = (TextView) findViewById(R.id.pay_zhifubao);
        lay_weixinpay = (TextView) findViewById(R.id.pay_weixin);
        lay_yinlianpay = (TextView) findViewById(R.id.pay_yinlian);

        payButton = findViewById(R.id.btn_pay);

        // Order matters here: listeners first, then the requester, and only then the load that
        // uses both.
        initEvent();
        initRequest();
        displayOrderAndLoadIfNoOrder();
    }

    /**
     * Without an order object, a loading dialog is shown and the order detail is queried by id; on
     * success the order is kept and the cloud price is requested. A failed query shows the error
     * and closes the activity.
     */
    private void displayOrderAndLoadIfNoOrder() {
        if (physicalExamOrder == null) {
            showProgressDialog("加载中");
            physicalExamOrderRequester.queryOrderDetail(UserManager.getInstance().getToken(getActivity()), orderIdNo,
                    new OnQueryPhysicalOrderListener() {

                @Override
                public void onQuerySuccess(@Nullable NewPhysicalExamOrder physicalExamOrder) {
                    hideProgressDialog();
                    PhysicalOrderPayFragment.this.physicalExamOrder = physicalExamOrder;
                    requestCloudPrice();
                }

                @Override
                public void onQueryFail(Exception e) {
                    hideProgressDialog();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            });
        } else {
            // With an order already in hand, only the cloud price is needed. The 0 check skips the
            // request once a price is stored.
            if (perCloudPrice == 0) {
                requestCloudPrice();
            }
        }
    }

    /**
     * Fills the price views, the Alipay default and the order text once the order and cloud price
     * are known.
     */
    private void initValue() {
        // The order id here comes from the "orderIdNo" extra. An empty id closes the activity even
        // when an order object is present.
        if (TextUtils.isEmpty(getOrderIdNo()) || physicalExamOrder == null) {
            ToastFactory.showToast(getActivity(), "参数错误");
            getActivity().finish();
            return;
        }

        // new BigDecimal(double) throws on NaN or infinity, and a negative amount is thrown on
        // purpose. Both land in the same catch, which closes the activity with "参数错误2".
        try {
            BigDecimal totalMoney = new BigDecimal(getFinalTotalPrice());
            if (totalMoney.compareTo(BigDecimal.valueOf(0)) < 0) {
                throw new Exception("金额小于0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误2");
            getActivity().finish();
            return;
        }

        // The package price uses the order charge, while the amount to pay uses the fact charge,
        // which is also the value sent to every payment path.
        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));
        // Postage is shown only when the report is to be mailed; otherwise it is shown as zero.
        if (physicalExamOrder.isPostReportSign()) {            // 邮寄信息
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage().doubleValue()));
        } else {
            tvPostage.setText("¥0.00");
        }
        setTotalCloudPrice();
        // Selects Alipay only after the amounts are valid, which is what lets the pay button act.
        payTypeALI();       // 默认支付宝支付

        displayOrderDetailInfo();
    }

    /**
     * 主订单号
     */
    private String getOrderIdNo() {
        // The order id used for payment is read from the "orderIdNo" extra, not from
        // physicalExamOrder.
        return getActivity().getIntent().getStringExtra("orderIdNo");
    }

    /**
     * Every payment path charges this amount in yuan and converts it to cents itself where the
     * service needs cents.
     */
    private double getFinalTotalPrice() {
        return physicalExamOrder.getFactCharge();
    }

    /**
     * Optional display name. When it is empty, the payment description becomes "订单编号:" followed by
     * the order id.
     */
    private String getOrderName() {
        return getActivity().getIntent().getStringExtra("orderName");
    }

    /**
     * 支付宝、微信、银联选择变化
     */
    private void changePaySelectStatus(View v) {
        // Clears all three methods and then selects v, so exactly one method looks selected at a
        // time.
        lay_alipay.setSelected(false);
        lay_weixinpay.setSelected(false);
        lay_yinlianpay.setSelected(false);
        v.setSelected(true);

    }

    /**
     * 微信支付
     */
    private void payByWeixin() {
        // Gathers the description, the amount and the device IP from IPUtil, then sends the
        // unified-order request. A JSON error shows a retry toast.
        String orderId = getOrderIdNo();
        double totalFee = getFinalTotalPrice();
        String body;
        if (TextUtils.isEmpty(getOrderName())) {
            body = "订单编号:" + getOrderIdNo();
        } else {
            body = getOrderName();
        }
        String spbill_create_ip = IPUtil.getIP(getActivity());
        String trade_type = "APP";
        try {
            rqPayForWeiXin(body, orderId, totalFee, spbill_create_ip, trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    /**
     * 支付宝支付
     */
    private void payByAli() {
        // The same name-or-id text is passed twice to AliPayUtil. Success sets RESULT_OK, closes
        // the activity and opens the success screen; any failure status closes it and opens the
        // failure screen.
        showProgressDialog("等待支付");
        AliPayUtil alipayUtil = new AliPayUtil(
                getActivity(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                getFinalTotalPrice(), getOrderIdNo());

        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {

            @Override
            public void success() {
                hideProgressDialog();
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

    /**
     * 银联支付
     */
    private void payByYinlian() throws JSONException {
        // The UnionPay amount is sent as a string of whole cents. Rounding matters: 0.29 * 100
        // evaluates to 28.999999999999996, which a plain cast would turn into 28, while Math.round
        // gives 29.
        String orderId = getOrderIdNo();
        double totalFee = getFinalTotalPrice();
        // 金额以分为单位，四舍五入避免浮点误差
        int txnAmt = (int) Math.round(totalFee * 100);

        // The reply is handled by the listener set on rq_pay_yinlian in initRQs.
        JSONObject params = new JSONObject();//请求参数
        params.put("txnAmt", "" + txnAmt);
        params.put("orderId", orderId);

        sendRQ(rq_pay_yinlian, params);

    }

    /**
     * 微信统一下单
     *
     * @param body               商品描述
     * @param out_trade_no       商户订单号
     * @param total_fee          总金额
     * @param spbill_create_ip   终端ip
     * @param trade_type         交易类型
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no,
                                double total_fee, String spbill_create_ip, String trade_type) throws JSONException {
        // total_fee is sent as cents, rounded to a long. For example, 99.9 becomes 9990. The reply
        // goes to the rq_pay_weixin listener, which launches the WeChat SDK.
        JSONObject params = new JSONObject();//请求参数
        // 商品描述
        params.put("body", body);
        // 商户订单号
        params.put("out_trade_no", out_trade_no);
        // 总金额
        params.put("total_fee", Math.round(total_fee * 100));
        // 终端ip
        params.put("spbill_create_ip", spbill_create_ip);
        // 交易类型
        params.put("trade_type", trade_type);
        // 附加数据
        params.put("attach", "1002");

        sendRQ(rq_pay_weixin, params);
    }

    private void initEvent() {
        // Each tap flips expandPackage, swaps the arrow icon and shows or hides the package info
        // block.
        ivPackage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (expandPackage) {
                    expandPackage = false;
                    ivPackage.setImageResource(R.drawable.icon_downward);
                    layoutPackageInfo.setVisibility(View.GONE);
                } else {
                    expandPackage = true;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs the payment for the current payType. A JSON error from the UnionPay path is only
        // printed, and no toast is shown.
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payType == PAY_TYPE_WEIXIN) {
                    payByWeixin();
                } else if (payType == PAY_TYPE_ZHIFUBAO) {
                    PhysicalOrderPayFragment.this.payByAli();
                } else if (payType == PAY_TYPE_YINLIAN) {
                    try {
                        PhysicalOrderPayFragment.this.payByYinlian();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }
        });

        // Alipay selection goes through payTypeALI, the same path used for the default in
        // initValue.
        lay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeALI();
            }
        });


        lay_weixinpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaySelectStatus(lay_weixinpay);
                payType = PAY_TYPE_WEIXIN;
            }
        });

        lay_yinlianpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaySelectStatus(lay_yinlianpay);
                payType = PAY_TYPE_YINLIAN;
            }
        });
    }

    /**
     * Marks the Alipay view and sets payType, keeping the two in step.
     */
    private void payTypeALI() {
        changePaySelectStatus(lay_alipay);
        payType = PAY_TYPE_ZHIFUBAO;
    }

    /**
     * Fills the package name, the order summary and the extra info. getOrderInfo also appends
     * recommended items to tvRecommendProgram as a side effect.
     */
    private void displayOrderDetailInfo() {
        tvPackageName.setText(physicalExamOrder.getPackageName());
        tvOrderInfo.setText(getOrderInfo());
        tvOthersMessage.setText(getOtherInfo());
    }

    /**
     * Joins the person, appointment and item sections, with a "-" line between each.
     */
    private String getOrderInfo() {
        StringBuilder stringBuilder = new StringBuilder()
                .append(getPhysicalPersonInfo()).append("\n")
                .append("-").append("\n")
                .append(getPhysicalInfo()).append("\n")
                .append("-").append("\n")
                .append(getPhysicalItemsInfo());

        return stringBuilder.toString();
    }

    /**
     * Uses the nested Person when present, otherwise the order's own name, sex, birth date and
     * phone fields. A missing birth date leaves the age blank before "岁".
     */
    private String getPhysicalPersonInfo() {
        String examPersonInfo;
        Person personInfo = physicalExamOrder.getPersonInfo();
        if (personInfo != null) {
            examPersonInfo = personInfo.getPersonName() + " " + personInfo.getSex() + " " + getAge(personInfo.getDateOfBirth()) + "岁 " + personInfo.getMobilephone();
        } else {
            examPersonInfo = physicalExamOrder.getPersonName() + " " + physicalExamOrder.getSex() + " " + getAge(physicalExamOrder.getDateOfBirth()) + "岁 " + physicalExamOrder.getMobilephone();
        }

        String schoolInfo = "";
        // Physical type "05" adds a school, grade and class line. Otherwise schoolInfo stays empty
        // and the result ends with a bare newline.
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals("05")) {
            schoolInfo = physicalExamOrder.getSchool() + " " + physicalExamOrder.getGrade() + "年级 " + physicalExamOrder.getClassInSchool() + "班";
        }
        return examPersonInfo + "\n" + schoolInfo;
    }

    /**
     * Returns an empty string for a null birth date instead of calling AgeUtil.
     */
    private String getAge(Long dateOfBirth) {
        if (dateOfBirth == null) return "";
        return String.valueOf(AgeUtil.getAge(dateOfBirth));
    }

    private String getPhysicalInfo() {
        String apointPhysicalDate;
        // With no appointment date, only the label "预约日期:" is shown.
        if (physicalExamOrder.getAppointPhysicalDate() == null) {
            apointPhysicalDate = "预约日期:";
        } else {
            apointPhysicalDate = "预约日期:" + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(),
                    "yyyy-MM-dd");
        }
        return apointPhysicalDate;
    }

    /**
     * Splits the order items into two groups. Recommended items on an order without a group id are
     * appended straight to tvRecommendProgram with their price; all other items go into the
     * returned string, one per line.
     */
    private String getPhysicalItemsInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        List<PhysicalItem> physicalItems = physicalExamOrder.getPhysicalOrderDetailList();
        if (physicalItems.isEmpty()) {
            stringBuilder.append("");
        } else {
            for (int i = 0; i < physicalItems.size(); i++) {
                if (physicalItems.get(i).isRecommendSign() && physicalExamOrder.getGroupIdNo() == null) {
                    // The promotional price is preferred; the original price is used only when the
                    // promotional one is null. For example, an item with promote null and origin
                    // 80 is shown with the formatted 80 followed by "元".
                    double priceInfo = physicalItems.get(i).getPricePromote() == null
                            ? physicalItems.get(i).getPriceOrigin() : physicalItems.get(i).getPricePromote();
                    tvRecommendProgram.append(physicalItems.get(i).getItemGroupName() + " "
                            + NumberUtil.formatValue(priceInfo) + "元" + "\n");
                } else {
                    stringBuilder.append(physicalItems.get(i).getItemGroupName() + "\n");
                }
            }
        }
        return stringBuilder.toString();
    }

    private String getOtherInfo() {
        String invoiceType = "";
        if (physicalExamOrder.getOrderBilling() != null) {
            invoiceType = physicalExamOrder.getOrderBilling().getInvoiceType();
        }
        // Falls back to "发票:无" when there is no billing record or StringUtil.isNull reports its
        // invoice type as empty.
        if (StringUtil.isNull(invoiceType)) {
            invoiceType = "发票:无";
        }
        String sendReport;
        // The mailing address is included only when the report is to be posted; otherwise that
        // line is left empty.
        if (physicalExamOrder.isPostReportSign()) {
            sendReport = "寄送报告\n地址：" + physicalExamOrder.getExpressAddress();
        } else {
            sendReport = "";
        }
        String message = "留言:" + physicalExamOrder.getMessage();
        // The result starts with a "-" separator line, followed by the invoice, report and message
        // lines.
        return "-\n" + invoiceType + "\n" + sendReport + "\n" + message;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        // Stops the outstanding requests of both requesters. Each null check guards its requester,
        // though only the order requester is created with the field.
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }
}
