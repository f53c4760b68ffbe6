/*
 * Runs the checkout screen for a physical exam appointment order: the user can choose report
 * posting with an address, an invoice, a bonus and a number of clouds to spend, then submit the
 * order. Every choice is written into the shared physicalExamAppoint order (invoice data also into
 * orderBilling and receiptParams), and refreshUIByOrder then redraws all rows and totals from that
 * state. Three requesters fetch the user's cloud count, the price per cloud and the default
 * receive address without blocking, and each result feeds the same refresh. The cap on clouds
 * depends on that price, the chosen bonus and the order total, so it is recomputed whenever one of
 * them changes. After the order is committed, the server's charge decides whether the success
 * screen or the payment screen opens, and a local close broadcast finishes this one.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.address.activity.MyAddressActivity;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalOrderProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.request.ReceiveAddressRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetDefaultReceiveAddressListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderBilling;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.product.receipt.ReceiptActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import com.hk1949.jkhypat.wealth.ui.activity.ChooseBonusActivity;
import com.hk1949.jkhypat.widget.AddSubEditText;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamAppointPayActivity extends NewBaseActivity {

    public static final String KEY_EXAM_APPOINT = "key_exam_appoint";

    /**
     * Launch extra that decides which optional rows initView hides: YOUNG_LYG hides the report
     * row, and GROUP hides both the report row and the invoice row.
     */
    protected PhysicalBusinessType physicalBusinessType;

    private CommonTitle mCommonTitle;
    private ToggleButton tbReportChecked;
    private ToggleButton tbInvoiceChecked;
    private TextView tvExamFee;
    private TextView tvInvoice;
    private TextView tvAddress;
    private TextView tvActualPrice;//合计特价
    private TextView tvReducePrice;//共优惠
    private View layoutAddressInfo;
    private View layoutPostFee;
    private View layoutInvoiceInfo;
    private TextView tvPostFee;
    private View layoutReport;
    private Button btnPay;
    private TextView tvBonousCount;
    private TextView tvBonousPrice;
    private TextView tvTotalBonousFee;
    private View layoutBonousFee;

    //彩云部分
    /**
     * 云币单价
     */
    private double cloudPrice = 0;
    /**
     * 运费
     */
    private double postAge = 0;

    /**
     * 我的云币数
     */
    private double mCouldCount = 0;

    private int cloudFlag = 0;

    private View sendReportLayout;
    public View layoutCloudInfo;
    public TextView tvCloudCount;
    public ToggleButton tbCloudChecked;
    public TextView tvColorCloudDes;
    private AddSubEditText addSubEditText;
    private View layoutCloudFee;
    private TextView tvCloudFee;
    private View layoutBonous;
    private View layoutInvoiceTitle;
    private View layoutAddressTitle;
    private View layoutRecipe;

    /**
     * Invoice choices keyed by strings such as receiptType, receiptHeader and getInvoiceEmail;
     * initValue seeds defaults, and a result from the invoice screen replaces the whole map.
     */
    private HashMap<String, String> receiptParams;
    /**
     * The order this screen edits and submits; it must be non-null after getAndVerifyLaunchParams,
     * because nearly every method dereferences it.
     */
    private NewPhysicalExamOrder physicalExamAppoint;
    private AddressEntity reciveAddress;
    private static final int REQ_CODE_CHOOSE_ADDRESS = 1001;
    private static final int REQ_CODE_CHOOSE_INVOICE = 1002;
    private static final int REQ_CODE_CHOOSE_BONUS = 1003;

    private ColorfulCloudRequester colorfulCloudRequester;
    private PhysicalExamOrderRequester phyExamOrderRequester;
    private ReceiveAddressRequester receiveAddressRequester;
    private double finalExamPrice;

    /**
     * Selected package group items gathered at commit time; it is a field, so it persists between
     * commits and onResume can reassign it.
     */
    private List<PhysicalItem> orderDetailList = new ArrayList<>();
    /**
     * Invoice data attached to the order through setOrderBilling; needReceipt fills it from
     * receiptParams.
     */
    private OrderBilling orderBilling = new OrderBilling();
    /**
     * Sent to the invoice screen as the receipt type key.
     */
    private static final int PHYSICAL_EXAM_TYPE = 1;
    /**
     * Used both as the default receiptType ("2", which checkInput treats as needing an email) and
     * as the "type" extra for the success and payment screens.
     */
    private static final int PAY_TYPE = 2;

    /**
     * Finishes this screen when a local broadcast with the close action arrives, so it leaves the
     * back stack once the payment flow signals completion.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("physical_order_pay_success.action_close".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private IntentFilter closeReceiverFilter = new IntentFilter("physical_order_pay_success.action_close");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_appoint_pay);
        // Registered before the parameters are checked, so onDestroy can always unregister it,
        // even when the screen closes at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeReceiverFilter);
        // The init steps run in a fixed order: views must exist before initValue hides rows and
        // refreshes, receiptParams must be set before any request callback calls refreshUIByOrder,
        // and initRequest must create the requesters before the three requests use them.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestCloudCount();
            requestCloudPrice();
            requestDefaultReceiveAddress();
        } else {
            ToastFactory.showToast(getActivity(), "传递的参数不合法");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        physicalExamAppoint = (NewPhysicalExamOrder) intent.getSerializableExtra(KEY_EXAM_APPOINT);
        physicalBusinessType = (PhysicalBusinessType) intent.getSerializableExtra("key_physical_business_type");
        // Both extras are required, and a missing one sends onCreate to the error toast and
        // finish.
        return physicalExamAppoint != null && physicalBusinessType != null;
    }

    @Override
    protected void initView() {
        mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tbReportChecked = (ToggleButton) findViewById(R.id.tb_report_checked);
        tbInvoiceChecked = (ToggleButton) findViewById(R.id.tb_invoice_checked);
        tvExamFee = (TextView) findViewById(R.id.tv_exam_fee);
        tvInvoice = (TextView) findViewById(R.id.tv_invoice);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvActualPrice = (TextView) findViewById(R.id.tv_actual_price);
        tvPostFee = (TextView) findViewById(R.id.tv_post_fee);
        tvCloudFee = (TextView) findViewById(R.id.tv_cloud_fee);
        tvBonousCount = (TextView) findViewById(R.id.tv_bonous_count);
        tvBonousPrice = (TextView) findViewById(R.id.tv_bonous_price);
        tvReducePrice = (TextView) findViewById(R.id.tv_reduce_price);
        tvTotalBonousFee = (TextView) findViewById(R.id.tv_total_bonous_fee);
        layoutBonousFee = findViewById(R.id.layout_bonous_fee);
        layoutBonous = findViewById(R.id.layout_bonous);
        layoutAddressInfo = findViewById(R.id.layout_address_info);
        layoutPostFee = findViewById(R.id.layout_post_fee);
        layoutCloudFee = findViewById(R.id.layout_cloud_fee);
        layoutInvoiceTitle = findViewById(R.id.layout_invoice_title);
        layoutAddressTitle = findViewById(R.id.layout_address_title);
        layoutInvoiceInfo = findViewById(R.id.layout_invoice_info);
        layoutReport = findViewById(R.id.layout_report);
        layoutRecipe = findViewById(R.id.layout_recipe);
        btnPay = (Button) findViewById(R.id.btn_pay);
        sendReportLayout = findViewById(R.id.layout_send_report);

        //云
        tvColorCloudDes = (TextView) findViewById(R.id.tv_colorcloud_des);
        tvCloudCount = (TextView) findViewById(R.id.tv_colorcloud_count);
        tbCloudChecked = (ToggleButton) findViewById(R.id.tb_colorcloud_checked);
        // Stays disabled until requestCloudPrice succeeds, so getMaxUseCloudNumber is never
        // reached while cloudPrice is still 0; with a price of 0 the double division would give
        // infinity or NaN.
        tbCloudChecked.setEnabled(false);
        layoutCloudInfo = findViewById(R.id.layout_cloud_info);
        addSubEditText = (AddSubEditText) findViewById(R.id.add_sub_edittext);

        if (physicalBusinessType == PhysicalBusinessType.YOUNG_LYG) {
            setReportGone();
        } else if (physicalBusinessType == PhysicalBusinessType.GROUP) {
            setReportGone();
            setReceiptGone();
        }
    }

    @Override
    protected void initValue() {
        // Each row is hidden on its own when the hospital does not support it.
        if (!physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo().isSendReportSign()) {
            layoutReport.setVisibility(View.GONE);
        }
        if (!physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo().isOpenInvoiceSign()) {
            layoutRecipe.setVisibility(View.GONE);
        }
        receiptParams = new HashMap<>();
        receiptParams.put("receiptHeader", "个人");
        // PAY_TYPE + "" yields "2", so the default invoice follows the type "2" branches in
        // needReceipt, checkInput and refreshUIByOrder.
        receiptParams.put("receiptType", PAY_TYPE + "");
        receiptParams.put("recepitContent", "健康管理服务");
        receiptParams.put("receiptTypeName", "电子发票");

        // The first draw happens before any request returns, so cloud count and price show their 0
        // defaults until the callbacks refresh.
        refreshUIByOrder();
    }

    @Override
    protected void initEvent() {
        mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        layoutAddressTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReciveAddress();
            }
        });
        layoutInvoiceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReceipt();
            }
        });

        // Toggling report posting also clamps the cloud amount, because sendReport changes the
        // order and then re-reads the cap.
        tbReportChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendReport(isChecked);
            }
        });

        tbInvoiceChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                needReceipt(isChecked);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation only blocks submission in one case; see checkInput.
                if (checkInput()) {
                    requestCommitOrder();
                }
            }
        });
        layoutBonous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseBonusActivity.class);
                PhysicalExamService physical = physicalExamAppoint.getPhysicalInfo();
                // The package code is sent only when physical info exists, so the bonus screen can
                // be opened without it.
                if (physical != null) {
                    intent.putExtra("key_physical_package_code", physical.getPackageCode());
                }
                startActivityForResult(intent, REQ_CODE_CHOOSE_BONUS);
            }
        });
        tbCloudChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshUIByOrder later calls setChecked with the same isUseCloud value;
                // CompoundButton does not notify listeners when the state does not change, so this
                // does not loop.
                useCloud(isChecked);
            }
        });
        addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
            @Override
            public void onValueChanged(double value) {
                // Typed values are not clamped here; the editor's max, which getMaxUseCloudNumber
                // updates, is what limits them.
                physicalExamAppoint.setCloudNum(value);
                refreshUIByOrder();
            }
        });
    }

    @Override
    protected void initRequest() {
        colorfulCloudRequester = new ColorfulCloudRequester();
        phyExamOrderRequester = new PhysicalExamOrderRequester();
        receiveAddressRequester = new ReceiveAddressRequester();
    }

    private void setReportGone() {
        layoutReport.setVisibility(View.GONE);
    }

    private void setReceiptGone() {
        layoutRecipe.setVisibility(View.GONE);
    }

    /**
     * Rejects submission only when an invoice is wanted, its type is "2" and no email is present;
     * because the default map has type "2" and no email, switching the invoice on without filling
     * in the invoice screen always fails here.
     */
    private boolean checkInput() {
        if (physicalExamAppoint.isNeedReceipt()) {
            if ("2".equals(receiptParams.get("receiptType"))) {
                if (StringUtil.isNull(receiptParams.get("getInvoiceEmail"))) {
                    ToastFactory.showToast(getActivity(), "请填写电子发票收票人邮箱");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 查询我的云币数
     */
    private void requestCloudCount() {
        // On success it stores the count and redraws, but it does not re-clamp an amount already
        // chosen; the clamp happens on the next sendReport, useBonus or useCloud.
        colorfulCloudRequester.queryCloudCount(mUserManager.getToken(), mUserManager.getPersonId() + "", new OnGetCloudNumListener() {
            @Override
            public void onGetCloudSuccess(double cloudNum) {
                hideProgressDialog();
                mCouldCount = cloudNum;
                refreshUIByOrder();
            }

            @Override
            public void onGetCloudFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    /**
     * 查询云币单价
     */
    private void requestCloudPrice() {
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double priceCloud) {
                hideProgressDialog();
                cloudPrice = priceCloud;
                // The price is copied into the order even when clouds are not in use;
                // useCloud(false) later resets it to 0.
                physicalExamAppoint.setMoneyPerCloud(cloudPrice);
                // Enabling the toggle only after a price arrives is what protects the division in
                // getMaxUseCloudNumber.
                tbCloudChecked.setEnabled(true);
            }

            @Override
            public void onGetCloudFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private void requestDefaultReceiveAddress() {
        receiveAddressRequester.getDefaultReceiveAddress(mUserManager.getToken(), mUserManager.getPersonId(), new OnGetDefaultReceiveAddressListener() {
            @Nullable
            @Override
            public void onGetDefaultReceiveAddressSuccess(AddressEntity addressEntity) {
                // A non-null default only updates reciveAddress; the order's express fields are
                // filled later by sendReport(true), while a null default clears them right away.
                // Failures are ignored and leave the previous address in place.
                reciveAddress = addressEntity;
                if (reciveAddress == null) {
                    physicalExamAppoint.setExpressMobilephone("");
                    physicalExamAppoint.setExpressPersonName("");
                    physicalExamAppoint.setExpressAddress("");
                }
                refreshUIByOrder();
            }

            @Override
            public void onGetDefaultReceiveAddressFail(Exception exception) {

            }
        });
    }

    //提交订单
    private void requestCommitOrder() {
        showProgressDialog("提交订单");

        // Selected items are added to orderDetailList, which may still hold items from an earlier
        // attempt. For example, with three group items of which two are selected, two are added
        // and then the group list is replaced by an empty list before the order is sent.
        if (physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList() != null) {
            for (PhysicalItem groupItem : physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList()) {
                if (groupItem.isSelected()) {
                    orderDetailList.add(groupItem);
                }
            }
        }
        physicalExamAppoint.setPhysicalOrderDetailList(orderDetailList);

        // After this, the group list is empty, which onResume uses to tell that a commit has
        // already been attempted.
        physicalExamAppoint.getPhysicalInfo().setPhysicalPackageGroupList(new ArrayList<PhysicalItem>());

        phyExamOrderRequester.commitOrder(mUserManager.getToken(), physicalExamAppoint, new OnGetOrderListener() {
            @Override
            public void onGetOrderSuccess(NewPhysicalExamOrder order) {
                hideProgressDialog();
                displayOrderInfo(order);
            }

            @Override
            public void onGetOrderFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    /**
     * Stores the server's charge and service id on the local order before navigating; this screen
     * is not finished here and relies on the close broadcast.
     */
    private void displayOrderInfo(NewPhysicalExamOrder order) {
        physicalExamAppoint.setFactCharge(order.getFactCharge());
        orderBilling.setInvoiceMoney(order.getFactCharge());
        physicalExamAppoint.setServiceIdNo(order.getServiceIdNo() + "");

        //如果金额为0，直接跳转预约成功页;
        //如果订单金额大于0，跳转支付页面
        double finalTotalPrice = order.getFactCharge();
        // A charge of 0 or less skips payment. For example, a 100 total fully covered by bonus and
        // clouds gives 0 and opens the success screen with the order id and cloud count; 25 opens
        // the payment screen with 25 as finalTotalPrice.
        if (finalTotalPrice <= 0) {
            //跳转到预约成功页面
            Intent intent = new Intent(getActivity(), PhysicalOrderPaySuccessActivity.class);
            intent.putExtra("key_order_id", order.getOrderIdNo());
            intent.putExtra("key_cloud_num", order.getCloudNum());
            intent.putExtra("type", PAY_TYPE);

            startActivity(intent);


        } else {
            Intent intent = new Intent(getActivity(), PhysicalOrderPayActivity.class);
            intent.putExtra("type", PAY_TYPE);
            // The payment screen gets the service id as orderIdNo and the server order id
            // separately under key_exam_order_id.
            intent.putExtra("orderIdNo", physicalExamAppoint.getServiceIdNo());
            intent.putExtra("finalTotalPrice", finalTotalPrice);
            intent.putExtra("hint", true);
            intent.putExtra("key_exam_order_id", order.getOrderIdNo());
            startActivity(intent);
        }
    }

    private void selectReciveAddress() {
        Intent intent = new Intent(getActivity(), MyAddressActivity.class);
        intent.putExtra("choose", true);
        intent.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
        startActivityForResult(intent, REQ_CODE_CHOOSE_ADDRESS);
    }

    private void selectReceipt() {
        Intent intent = new Intent(getActivity(), ReceiptActivity.class);
        intent.putExtra("key_receipt_type", PHYSICAL_EXAM_TYPE);
        intent.putExtra("key_order", physicalExamAppoint);
        intent.putExtra("key_is_physical", true);
        startActivityForResult(intent, REQ_CODE_CHOOSE_INVOICE);
    }

    @Nullable
    private String getReceiptType() {
        if (receiptParams != null) {
            if (receiptParams.get("receiptType").equals("1")) {
                return "1";
            } else if (receiptParams.get("receiptType").equals("2")) {
                return "2";
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so earlier address, invoice and bonus choices stay as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHOOSE_ADDRESS) {
                // sendReport(true) then copies this address into the order and re-clamps the cloud
                // amount.
                reciveAddress = (AddressEntity) data.getSerializableExtra("key_choosed_address");
                //刷新UI
                sendReport(true);
            } else if (requestCode == REQ_CODE_CHOOSE_INVOICE) {
                // The returned map fully replaces the defaults from initValue, so keys that the
                // invoice screen does not return are no longer present.
                receiptParams = (HashMap<String, String>) data.getSerializableExtra("receipt_params");
                String objType = receiptParams.get("receiptObjType");
                orderBilling.setInvoicePayee(receiptParams.get("receiptType"));
                Logger.e("gjj 发票回调", "发票名称：" + receiptParams.get("receiptTypeName") + " 发票类型：" + receiptParams.get("receiptType") + " 发票抬头：" + receiptParams.get("receiptHeader") + " objType value:" + objType);

                //刷新UI
                needReceipt(true);
            } else if (REQ_CODE_CHOOSE_BONUS == requestCode) {
                useBonus(data);
            }
        }

    }

    /**
     * 获取当前订单占额的最大的云币数
     */
    private double getMaxUseCloudNumber() {
        // Computes the most clouds the order can use: the total minus any bonus, divided by the
        // price per cloud, but no more than the user owns. For example, a total of 100, a bonus of
        // 20 and a price of 0.5 give 160; owning 50 gives 50. It also sets the editor's max as a
        // side effect, so every caller updates that limit too.
        double usedBonusMoney = physicalExamAppoint.getLocUsedBonus() == null ? 0 : physicalExamAppoint.getLocUsedBonus().getBonusMoney();
        double maxCountOfPrice = (PhysicalOrderProcessor.getTotalPrice(physicalExamAppoint) - usedBonusMoney) / cloudPrice;
        addSubEditText.setMax(Math.min(maxCountOfPrice, mCouldCount));
        return Math.min(maxCountOfPrice, mCouldCount);
    }


    /**
     * Turning the invoice on copies type, content and header from receiptParams into orderBilling,
     * then adds fields for the type. Turning it off clears only the address, phone, person and
     * email fields and keeps type, content and payee. In both cases orderBilling is reattached and
     * the screen redrawn.
     */
    private void needReceipt(boolean needReceipt) {
        Logger.e("gjj needReceipt", " needReceipt= " + needReceipt);
        if (needReceipt) {
            physicalExamAppoint.setNeedReceipt(true);
            if (receiptParams != null) {
                Logger.e("gjj receiptParams not null");
                orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                orderBilling.setInvoiceDetail(receiptParams.get("recepitContent"));
                orderBilling.setInvoicePayee(receiptParams.get("receiptHeader"));

                // Type "1" needs receiptObjType to hold an integer string, because Integer.valueOf
                // throws on null or on non-numeric text.
                if ("1".equals(receiptParams.get("receiptType"))) {
                    Logger.e("gjj paper");
                    orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                    orderBilling.setGetInvoiceEmail(null);
                    orderBilling.setRegisteredAddress(receiptParams.get("registeredAddress"));
                    orderBilling.setRegisteredPersonName(receiptParams.get("registeredPersonName"));
                    orderBilling.setRegisteredPhone(receiptParams.get("registeredPhone"));
                    orderBilling.setSendWay(receiptParams.get("sendWay"));
                    orderBilling.setInvoviceTaxNumber(receiptParams.get("invoviceTaxNumber"));
                    orderBilling.setReceiptObjectType(Integer.valueOf(receiptParams.get("receiptObjType")));

                } else if ("2".equals(receiptParams.get("receiptType"))) {
                    Logger.e("gjj eletric");
                    orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                    // For type "2" the object type is set only when present, and the tax number
                    // only when both the object type and the tax number are present; the
                    // mail-related fields are cleared and the email is taken from the map.
                    if (!StringUtil.isNull(receiptParams.get("receiptObjType"))) {
                        orderBilling.setReceiptObjectType(Integer.valueOf(receiptParams.get("receiptObjType")));
                        if (!StringUtil.isNull(receiptParams.get("invoviceTaxNumber"))) {
                            orderBilling.setInvoviceTaxNumber(receiptParams.get("invoviceTaxNumber"));
                        }
                    }
                    orderBilling.setRegisteredAddress(null);
                    orderBilling.setRegisteredPhone(null);
                    orderBilling.setRegisteredPersonName(null);
                    orderBilling.setGetInvoiceEmail(receiptParams.get("getInvoiceEmail"));

                }

            }
        } else {
            physicalExamAppoint.setNeedReceipt(false);
            orderBilling.setRegisteredAddress(null);
            orderBilling.setRegisteredPhone(null);
            orderBilling.setRegisteredPersonName(null);
            orderBilling.setGetInvoiceEmail(null);

        }
        physicalExamAppoint.setOrderBilling(orderBilling);
        refreshUIByOrder();

    }

    private void sendReport(boolean sendReport) {
        if (sendReport) {
            physicalExamAppoint.setPostReportSign(true);
            if (reciveAddress != null) {
                // The parts are joined with no separator, which is how the address text is shown
                // and sent.
                String detailAddress = reciveAddress.getProvince() + reciveAddress.getCity() + reciveAddress.getCounty() + reciveAddress.getAddress();
                physicalExamAppoint.setExpressPersonName(reciveAddress.getName());
                physicalExamAppoint.setExpressMobilephone(reciveAddress.getPhone());
                physicalExamAppoint.setExpressAddress(detailAddress);
            } else {
                //设置为空字符串
                physicalExamAppoint.setExpressAddress("");
            }
        } else {
            physicalExamAppoint.setPostReportSign(false);
        }
        //避免最大值变化时用户输入的云币数大于最大值
        double cloudNum = physicalExamAppoint.getCloudNum();
        // For example, with 160 clouds chosen and a cap that falls to 150 after the order changes,
        // the amount becomes 150, and the editor is set to match.
        physicalExamAppoint.setCloudNum(Math.min(cloudNum, getMaxUseCloudNumber()));
        addSubEditText.setValue(physicalExamAppoint.getCloudNum());
        refreshUIByOrder();
    }

    private void useCloud(boolean useCloud) {
        if (useCloud) {
            // Choosing to use clouds always starts at the full cap, not at the last typed value.
            addSubEditText.setValue(getMaxUseCloudNumber());
            physicalExamAppoint.setUseCloud(true);
            physicalExamAppoint.setCloudNum(getMaxUseCloudNumber());
            physicalExamAppoint.setMoneyPerCloud(cloudPrice);
        } else {
            physicalExamAppoint.setUseCloud(false);
            // Turning clouds off zeros both the amount and the price per cloud on the order, so
            // neither is counted in the totals.
            physicalExamAppoint.setCloudNum(0);
            physicalExamAppoint.setMoneyPerCloud(0);
        }
        refreshUIByOrder();
    }

    private void useBonus(Intent data) {
        Bonus bonus = (Bonus) data.getSerializableExtra("key_bonus");
        // A missing bonus leaves the current bonus and cloud amount unchanged. With a bonus, the
        // cap drops by its value, and the amount is clamped on the order, while only the editor's
        // max is refreshed, not its shown value.
        if (bonus != null) {
            physicalExamAppoint.setBonusIdNo(bonus.getBonusIdNo());
            physicalExamAppoint.setLocUsedBonus(bonus);
            //避免最大值变化时用户输入的云币数大于最大值
            double cloudNum = physicalExamAppoint.getCloudNum();
            physicalExamAppoint.setCloudNum(Math.min(cloudNum, getMaxUseCloudNumber()));
        }
        refreshUIByOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // Requesters can be null because onCreate skips initRequest when the launch parameters are
        // invalid, yet onDestroy still runs.
        if (receiveAddressRequester != null) {
            receiveAddressRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
        if (phyExamOrderRequester != null) {
            phyExamOrderRequester.cancelAllRequest();
        }

    }

    private void refreshUIByOrder() {
        // The bonus row is shown once a bonus exists and is never hidden again here.
        if (physicalExamAppoint.getLocUsedBonus() != null) {
            tvBonousPrice.setText("¥" + NumberUtil.formatValue(physicalExamAppoint.getLocUsedBonus().getBonusMoney()));
            tvTotalBonousFee.setText("-¥" + NumberUtil.formatValue(physicalExamAppoint.getLocUsedBonus().getBonusMoney()));
            layoutBonousFee.setVisibility(View.VISIBLE);
        }


        tbCloudChecked.setChecked(physicalExamAppoint.isUseCloud());
        layoutCloudInfo.setVisibility(physicalExamAppoint.isUseCloud() ? View.VISIBLE : View.GONE);
        layoutCloudFee.setVisibility(physicalExamAppoint.isUseCloud() ? View.VISIBLE : View.GONE);
        // The cloud discount is the price times the amount; for example, 0.5 × 50 displays as -¥25
        // and in the description text.
        tvCloudFee.setText("-¥" + NumberUtil.formatValue(cloudPrice * physicalExamAppoint.getCloudNum()));

        tvCloudCount.setText(NumberUtil.formatValue(mCouldCount));
        tvColorCloudDes.setText("抵用" + NumberUtil.formatValue(cloudPrice * physicalExamAppoint.getCloudNum()) + "元");

        layoutAddressInfo.setVisibility(physicalExamAppoint.isPostReportSign() ? View.VISIBLE : View.GONE);
        layoutPostFee.setVisibility(physicalExamAppoint.isPostReportSign() ? View.VISIBLE : View.GONE);
        tvPostFee.setText("(运费：¥" + NumberUtil.formatValue(physicalExamAppoint.getPostage()) + ")");
        if (StringUtil.isNull(physicalExamAppoint.getExpressAddress())) {
            tvAddress.setText("请选择寄送地址");
        } else {
            tvAddress.setText(physicalExamAppoint.getExpressPersonName() + " " + physicalExamAppoint.getExpressMobilephone() + "\n" + physicalExamAppoint.getExpressAddress());
        }
        layoutInvoiceInfo.setVisibility(physicalExamAppoint.isNeedReceipt() ? View.VISIBLE : View.GONE);

        // Invoice text is rebuilt only for types "1" and "2"; for type "1" the payee is also reset
        // from the header on every refresh, which overrides the receiptType value set in
        // onActivityResult.
        if ("1".equals(receiptParams.get("receiptType"))) {
            orderBilling.setInvoicePayee(receiptParams.get("receiptHeader"));
            receiptInfo();
        } else if ("2".equals(receiptParams.get("receiptType"))) {
            receiptInfo();
        }

        // All three totals come from PhysicalOrderProcessor applied to the current order, so they
        // reflect every change written before this call.
        tvExamFee.setText("¥" + NumberUtil.formatValue(PhysicalOrderProcessor.getOriginTotalPrice(physicalExamAppoint)));

        tvActualPrice.setText(NumberUtil.formatValue(PhysicalOrderProcessor.getActualPrice(physicalExamAppoint)));
        tvReducePrice.setText(NumberUtil.formatValue(PhysicalOrderProcessor.getDiscountPrice(physicalExamAppoint)));
    }

    /**
     * Builds the multi-line invoice summary from receiptParams only, not from orderBilling.
     */
    private void receiptInfo() {
        String receiptHeader = "";
        String receiptTaxNum = "";
        String receiptSendAddress = "";
        String receiptSendPhone = "";
        String receiptEmailAddress = "";
        String receiptOtherInfo = "";


        //收票人类型非空
        if (!StringUtil.isNull(receiptParams.get("receiptObjType"))) {
            String organName;
            if ((receiptParams.get("receiptObjType")).equals("1")) {
                organName = "个人";
            } else {
                organName = "单位";

            }
            receiptHeader = "发票抬头：" + organName + "\n" + organName + "名称：" + receiptParams.get("receiptHeader");

            if (!StringUtil.isNull(receiptParams.get("receiptObjType"))) {
                if ((receiptParams.get("receiptObjType")).equals("1")) {
                    receiptTaxNum = "";
                } else {
                    receiptTaxNum = "纳税人识别号：" + receiptParams.get("invoviceTaxNumber") + "\n";
                }
            }

        } else {
            receiptHeader = "发票抬头：" + receiptParams.get("receiptHeader");
        }

        // Extra lines are dropped only when the mail fields are incomplete and the email is empty.
        // For example, type "2" with an email and no mail fields shows the email line, and type
        // "1" with all three mail fields shows address and phone.
        if ((StringUtil.isNull(receiptParams.get("registeredAddress")) || StringUtil.isNull(receiptParams.get("registeredPersonName")) || StringUtil.isNull(receiptParams.get("registeredPhone"))) && (StringUtil.isNull(receiptParams.get("getInvoiceEmail")))) {
            receiptOtherInfo = "";
        } else {
            receiptSendAddress = "寄送地址：" + receiptParams.get("registeredAddress") + " " + receiptParams.get("registeredPersonName");
            receiptSendPhone = "寄送电话：" + receiptParams.get("registeredPhone");
            receiptEmailAddress = "邮箱地址：" + receiptParams.get("getInvoiceEmail");


            if (receiptParams.get("receiptType").equals("1")) {
                receiptOtherInfo = receiptSendAddress + "\n" + receiptSendPhone + "\n";
            } else {
                receiptOtherInfo = receiptEmailAddress + "\n";
            }
        }
        tvInvoice.setText("发票类型：" + receiptParams.get("receiptTypeName") + "\n" + receiptHeader + "\n" + receiptTaxNum + receiptOtherInfo + "发票内容：" + receiptParams.get("recepitContent"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null but empty group list means a commit has already cleared it, so the detail
        // list kept on the order becomes orderDetailList again.
        if (physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList() != null
                && physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList().isEmpty()) {
            orderDetailList = physicalExamAppoint.getPhysicalOrderDetailList();
        }
        // Runs on every resume, including the first one right after onCreate, so the default
        // address is fetched again each time the screen comes back to the front.
        requestDefaultReceiveAddress();
    }
}
