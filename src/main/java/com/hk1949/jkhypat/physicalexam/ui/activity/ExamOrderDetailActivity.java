/*
 * Shows the detail screen for one physical-exam order and offers the follow-up actions its status
 * allows. Launch extras supply either a full serialized order or just an order id; with only an id
 * the order is fetched first, and in both paths the per-unit cloud price is fetched before
 * anything is shown. displayOrder then picks a status-specific layout, binds its views, fills them
 * from the order and wires the status buttons. Cancel, refund, pay, evaluate and buy-again pass
 * the order to other screens. A RefreshExamOrder event or a successful cancel re-runs the fetch
 * chain, so the screen is rebuilt from the latest order.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.event.RefreshExamOrder;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderBilling;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.GenerateCode;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State lives in fields. physicalExamOrder is replaced whenever an order query returns,
 * perCloudPrice is set by the price query, and every view field is looked up again each time a
 * layout is inflated.
 */
public class ExamOrderDetailActivity extends NewBaseActivity {

    /**
     * Extra holding a serializable NewPhysicalExamOrder; when present, the order is shown without
     * an order query.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    /**
     * Extra read as a double with default 0; it is copied into the stub order built when only an
     * id is passed.
     */
    public static final String KEY_CLOUD_NUM = "key_cloud_num";
    /**
     * Extra holding just the order id; it is used only when KEY_EXAM_ORDER is absent, and it leads
     * to a server query for the full order.
     */
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id_no";

    private CommonTitle commonTitle;
    private TextView tvOrderConditon;
    private TextView tvPackageName;
    private TextView tvPersonInfo;
    private TextView tvLeaveMessage;
    private TextView tvPayPrice;
    private TextView tvServiceAgency;
    private TextView tvDeliveryInfo;
    private TextView tvPackagePrice;
    private TextView tvPostage;

    private TextView tvCancelOrder;
    private TextView tvPayOrder;
    private TextView tvToEvaluate;
    private TextView tvBuyAgain;

    private TextView tvHospitalName;
    private TextView tvServiceId;
    private TextView tvRecommendProgram;
    private TextView tvDeliveryCondition;
    private TextView tvCloudPrice;
    private TextView tvRefundOrder;

    private View layoutPackageInfo;
    private View layoutServiceAgency;
    private View layoutDeliveryInfo;

    private ImageView ivPackage;
    private ImageView ivAgency;
    private ImageView ivDelivery;

    private ImageView oneDimensionalCode;
    private ImageView twoDimensionalCode;

    /**
     * Invoice texts written by billInfo. They start empty and are only overwritten there, so an
     * order without billing data shows both as empty on first display.
     */
    private String billName = "";
    private String billAddress = "";
    //标志扩展view的变量
    private boolean expandPackage = false;
    /**
     * Like expandPackage above, each flag starts false. The first tap on the matching arrow sets
     * it true, switches to the downward icon and hides the section; the next tap reverses that.
     */
    private boolean expandAgency = false;
    private boolean expandDelivery = false;

    /**
     * These are assembled by displayOrderDetailInfo into the multi-line text of tvPersonInfo.
     */
    private String examPersonInfo;
    private String appointDate;
    private String physicalTypeName;

    private NewPhysicalExamOrder physicalExamOrder;
    /**
     * Taken from launch extras and only copied into the stub order in the id-only path; the
     * displayed total reads the order's own getCloudNum().
     */
    private double cloudNum;//吉豆总数
    /**
     * Zero until the price query succeeds; onCreate relies on that zero to decide that the price
     * must be fetched before display.
     */
    private double perCloudPrice;//吉豆单价
    private int pageNo = 1;
    private int pageCount = 10000;

    private CommonTipDialog customerDialog;

    /**
     * Created by initRequest, which other paths call again before re-querying, so these may be
     * replaced by new instances; onDestroy cancels requests on whichever instances are current
     * then.
     */
    private PhysicalExamOrderRequester physicalExamOrderRequester;
    private ColorfulCloudRequester colorfulCloudRequester;
    private String orderIdNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request, so a RefreshExamOrder posted while loading still reaches
        // onOrderManager; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The requesters must exist before the fetch calls below use them.
        initRequest();
        if (getAndVerifyLaunchParams()) {
            if (physicalExamOrder != null) {
                // perCloudPrice is still at its zero default here, so this branch fetches the
                // price, and displayOrder then runs from the price callback.
                if (perCloudPrice == 0) {
                    requestCloudPrice();
                } else {
                    displayOrder();
                }
            } else {
                if (orderIdNo != null) {
                    // A stub order carrying only the id and cloud count lets requestOrder read
                    // getOrderIdNo(); the query result replaces the stub entirely.
                    physicalExamOrder = new NewPhysicalExamOrder();
                    physicalExamOrder.setOrderIdNo(orderIdNo);
                    physicalExamOrder.setCloudNum(cloudNum);
                    requestOrder();
                }
            }
        } else {
            // Reached when neither the order extra nor the id extra was supplied.
            ToastFactory.showToast(this, "缺失启动参数");
            finish();
        }
    }

    /**
     * 显示订单详情
     */
    private void displayOrder() {
        // The status decides the whole layout. A status with no mapped layout, such as 8, closes
        // the screen instead of inflating anything.
        int layoutId = getOrderInfoByStatus(physicalExamOrder.getCurrentStatus());
        if (layoutId == 0) {
            ToastFactory.showToast(this, "暂不支持查看该状态的订单");
            finish();
            return;
        }
        // Inflating here rather than in onCreate means no view exists until the order and price
        // are known. Each call re-inflates, so the steps below must find and fill every view
        // again.
        setContentView(layoutId);
        initView();
        initValue();
        initEvent();
        // Button listeners come last because they attach to views that initView has just looked
        // up.
        textListener();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Returns true when at least one of the two order extras is set; cloudNum falls back to 0
        // when it is missing.
        Intent inten = getIntent();
        physicalExamOrder = (NewPhysicalExamOrder) inten.getSerializableExtra(KEY_EXAM_ORDER);
        orderIdNo = inten.getStringExtra(KEY_EXAM_ORDER_ID);
        cloudNum = inten.getDoubleExtra(KEY_CLOUD_NUM, 0);
        return physicalExamOrder != null || orderIdNo != null;
    }

    @Override
    protected void initView() {
        // Each status layout may contain only some of these ids; findViewById returns null for an
        // id that is not in the inflated layout.
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        layoutServiceAgency = findViewById(R.id.layout_service_agency);
        layoutDeliveryInfo = findViewById(R.id.layout_delivery_info);
        tvOrderConditon = (TextView) findViewById(R.id.tv_order_conditon);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvPersonInfo = (TextView) findViewById(R.id.tv_person_info);
        tvLeaveMessage = (TextView) findViewById(R.id.tv_leave_message);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);

        tvServiceAgency = (TextView) findViewById(R.id.tv_service_agency);
        tvDeliveryInfo = (TextView) findViewById(R.id.tv_delivery_info);

        tvCancelOrder = (TextView) findViewById(R.id.tv_cancel_order);
        tvPayOrder = (TextView) findViewById(R.id.tv_pay_order);
        tvRefundOrder = (TextView) findViewById(R.id.tv_refund_order);
        tvToEvaluate = (TextView) findViewById(R.id.tv_to_evaluate);
        tvBuyAgain = (TextView) findViewById(R.id.tv_buy_again);
        tvDeliveryCondition = (TextView) findViewById(R.id.tv_delivery_condition);

        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvServiceId = (TextView) findViewById(R.id.tv_serviceId);
        tvRecommendProgram = (TextView) findViewById(R.id.tv_recommend_program);

        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);

        ivPackage = (ImageView) findViewById(R.id.iv_package);
        ivAgency = (ImageView) findViewById(R.id.iv_agency);
        ivDelivery = (ImageView) findViewById(R.id.iv_delivery);

        oneDimensionalCode = (ImageView) findViewById(R.id.one_dimensional_code);
        twoDimensionalCode = (ImageView) findViewById(R.id.two_dimensional_code);
    }

    @Override
    protected void initValue() {
        //只有状态2和4显示条形码和二维码
        if (physicalExamOrder.getCurrentStatus() == 2 || physicalExamOrder.getCurrentStatus() == 4 ){
            // For an order id such as "A100", both the barcode and the QR code encode
            // "physical_A100".
            tvServiceId.setText(physicalExamOrder.getOrderIdNo());
            oneDimensionalCode.setImageBitmap(generateOneDimensionCode());
            // A WriterException from QR encoding is only printed, so the QR view stays without an
            // image while the barcode is still shown.
            try {
                twoDimensionalCode.setImageBitmap(generateTwoDimensionCode());
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        // Only status 10 reports the delivery item as generated; every other status shows the
        // not-generated text.
        if (physicalExamOrder.getCurrentStatus() == 10) {
            tvDeliveryCondition.setText("已生成");
        }else {
            tvDeliveryCondition.setText("未生成");
        }
        displayOrderDetailInfo();

    }

    @Override
    protected void initEvent() {
        // The left title button closes the screen; the right one opens the customer-service chat.
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                jumpToMsgCustomer();
            }
        });
        // Starting from false, the first tap hides the package section and shows the downward
        // icon; a second tap shows it again with the upward icon.
        ivPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandPackage) {
                    expandPackage = false;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);

                } else {
                    expandPackage = true;
                    ivPackage.setImageResource(R.drawable.icon_downward);
                    layoutPackageInfo.setVisibility(View.GONE);
                }
            }
        });
        ivAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandAgency) {
                    expandAgency = false;
                    ivAgency.setImageResource(R.drawable.icon_upward);
                    layoutServiceAgency.setVisibility(View.VISIBLE);

                } else {
                    expandAgency = true;
                    ivAgency.setImageResource(R.drawable.icon_downward);
                    layoutServiceAgency.setVisibility(View.GONE);
                }
            }
        });
        ivDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandDelivery) {
                    expandDelivery = false;
                    ivDelivery.setImageResource(R.drawable.icon_upward);
                    layoutDeliveryInfo.setVisibility(View.VISIBLE);

                } else {
                    expandDelivery = true;
                    ivDelivery.setImageResource(R.drawable.icon_downward);
                    layoutDeliveryInfo.setVisibility(View.GONE);
                }
            }
        });
        // Opens the package detail screen. The "postAge" extra is added only when the order's
        // physical info has hospital data, so it is absent when that data is null.
        tvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo", physicalExamOrder.getPhysicalInfo());
                if (physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo() != null){
                    intent.putExtra("postAge",physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo().getPostage());
                }
                startActivity(intent);
            }
        });
        // Opens the hospital detail screen with the order's hospital object, the same target that
        // buyAgain uses.
        tvHospitalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalHospitalDetailActivity.class);
                intent.putExtra("key_hospital",physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        // Each call builds fresh requester instances, replacing any earlier ones held in these
        // fields.
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * @Description: 跳至消息界面
     */
    private void jumpToMsgCustomer() {

        // The first entry of the customer-service list kept by MessageFragment supplies the chat
        // partner's display info; the chat target id comes from the IM id convertor.
        PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity()).
                startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                        IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
    }

    /**
     * @Description: 生成一维码
     */
    private Bitmap generateOneDimensionCode() {
        // The barcode is 300 by 100 dp converted to pixels, so it keeps the same physical size at
        // any screen density.
        return GenerateCode.getBarcode("physical_" + physicalExamOrder.getOrderIdNo(), (int) DensityUtil.fromDpToPx(300), (int) DensityUtil.fromDpToPx(100));
    }

    /**
     * @Description: 生成二维码
     */
    private Bitmap generateTwoDimensionCode() throws WriterException {
        // The app logo is scaled to a square with sides of twice IMAGE_HALFWIDTH and passed with
        // the content to createTwoDimenCodeBitmap; if the half-width were 20, the logo would be 40
        // by 40.
        BitmapDrawable bmDraw = (BitmapDrawable) getResources().getDrawable((R.drawable.logo_1));
        Bitmap b = bmDraw.getBitmap();
        Bitmap logo;
        logo = PictureHelper.zoomImage(b, GenerateCode.IMAGE_HALFWIDTH * 2, GenerateCode.IMAGE_HALFWIDTH * 2);
        Logger.test("logo 宽 " + logo.getWidth() + " 高 " + logo.getWidth());
        return GenerateCode.createTwoDimenCodeBitmap("physical_" + physicalExamOrder.getOrderIdNo(), logo);
    }

    /**
     * 显示订单详情信息
     */
    private void displayOrderDetailInfo() {
        // The sex value carries its own trailing space and is added only when present, so a
        // missing sex leaves no double space between the name and the mobile number.
        String personSax = "";
        if (!StringUtil.isNull(physicalExamOrder.getSex())) {
            personSax = physicalExamOrder.getSex() + " ";
        }
        tvPackageName.setText(physicalExamOrder.getPackageName());
        examPersonInfo = physicalExamOrder.getPersonName() + " " + personSax + physicalExamOrder.getMobilephone();

        //学校信息
        String schoolInfo = "";
        // Physical type "05" adds a school line; for example grade 3, class 2 reads "<school> 3年级
        // 2班". A blank school gives no line, even for that type.
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals("05")) {
            if (StringUtil.isNull(physicalExamOrder.getSchool())) {
                schoolInfo = "";
            } else {
                schoolInfo = physicalExamOrder.getSchool() + " " + physicalExamOrder.getGrade() + "年级 " + physicalExamOrder.getClassInSchool() + "班" + "\n";
            }
        }
        // A missing appointment date leaves only the label.
        if (physicalExamOrder.getAppointPhysicalDate() == null) {
            appointDate = "预约日期:";
        } else {
            appointDate = "预约日期:" + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(), "yyyy-MM-dd");
        }
        //体检类型
        if ("1".equals(physicalExamOrder.getServiceType())){
            // Service type "1" and "2" each give a type line that ends in a newline; any other
            // value gives no line.
            physicalTypeName = "自行体检" + "\n";
        }else if ("2".equals(physicalExamOrder.getServiceType())){
            physicalTypeName = "上门体检" + "\n";
        }else {
            physicalTypeName = "";
        }
        // The order of lines is fixed: person, optional school, a "-" separator, date, optional
        // type, another separator, then the item names. Because the school and type lines carry
        // their own newlines, leaving one out simply removes that line.
        tvPersonInfo.setText(examPersonInfo + "\n"
                + schoolInfo + "-" + "\n"
                + appointDate + "\n"
                + physicalTypeName + "-" + "\n"
                + getPhysicalItemsInfo());

        if (StringUtil.isNull(physicalExamOrder.getMessage())) {
            tvLeaveMessage.setText("留言:" + "无");
        } else {
            tvLeaveMessage.setText("留言:" + physicalExamOrder.getMessage());
        }
        // The cloud deduction uses perCloudPrice, which the price query has already set by the
        // time displayOrder runs.
        setTotalCloudPrice();
        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));
        // Postage shows as 0.00 when the report is not mailed, whatever getPostage() holds.
        if (physicalExamOrder.isPostReportSign()) {
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage()));
        } else {
            tvPostage.setText("¥" + "0.00");
        }
        // The hospital name, phone and address come from the order's physical info; the phone and
        // address are joined onto two lines.
        Hospital hospitalBasicInfo = physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo();
        tvHospitalName.setText(hospitalBasicInfo.getHospitalName());
        String serviceAgencyInfo = "电话:" + hospitalBasicInfo.getPhone() + "\n地址:" + hospitalBasicInfo.getAddress();
        tvServiceAgency.setText(serviceAgencyInfo);

        String billDetailInfo = billInfo();
        String receiveType = "";
        String expressPersonInfo = "";
        // The delivery text is invoice name, invoice address, receive type, then express contact.
        // When the report is not mailed, the last two are empty lines.
        if (physicalExamOrder.isPostReportSign()) {
            receiveType = "寄送报告";
            expressPersonInfo = "地址:" + physicalExamOrder.getExpressPersonName() + physicalExamOrder.getExpressMobilephone() + physicalExamOrder.getExpressAddress();
        } else {
            receiveType = "";
        }
        tvDeliveryInfo.setText(billDetailInfo + "\n" + receiveType + "\n" + expressPersonInfo);
    }

    /**
     * Splits the items. Recommended items on an order with no group id are appended straight into
     * tvRecommendProgram with their price; every other item name goes into the returned string,
     * one per line. An empty list returns an empty string.
     */
    private String getPhysicalItemsInfo() {
        StringBuilder sb = new StringBuilder();
        List<PhysicalItem> physicalItem = physicalExamOrder.getPhysicalOrderDetailList();
        if (physicalItem.isEmpty()) {
            sb.append("");
        } else {
            for (int i = 0; i < physicalItem.size(); i++) {

                if (physicalItem.get(i).isRecommendSign() && physicalExamOrder.getGroupIdNo() == null){
                    double Price = 0;
                    // The promotion price wins when set; for example, origin 120 and promotion 99
                    // show as "99" formatted by NumberUtil, followed by the yuan suffix.
                    if (physicalItem.get(i).getPricePromote() == null){
                        Price = physicalItem.get(i).getPriceOrigin();
                    }else {
                        Price = physicalItem.get(i).getPricePromote();
                    }
                    tvRecommendProgram.append(physicalItem.get(i).getItemGroupName() + " " + NumberUtil.formatValue(Price) + "元" + "\n");
                }else {
                    sb.append(physicalItem.get(i).getItemGroupName() + "\n");
                }
            }

        }
        return sb.toString();
    }

    /**
     * With no invoice type, only the no-invoice name is set and billAddress is left as it was.
     * Electronic adds the email, or nothing after the label when it is missing; paper adds the
     * recipient name, phone and address. A null billing or any other type leaves both fields
     * unchanged before they are joined with a newline.
     */
    private String billInfo() {
        OrderBilling orderBilling = physicalExamOrder.getOrderBilling();
        if (orderBilling != null) {
            if (StringUtil.isNull(orderBilling.getInvoiceType())) {
                billName = "无发票";
            } else {
                if (orderBilling.getInvoiceType().equals("电子发票")) {
                    billName = "电子发票";
                    billAddress = "邮箱:" + (StringUtil.isNull(orderBilling.getGetInvoiceEmail()) ? "" : orderBilling.getGetInvoiceEmail());

                } else if (orderBilling.getInvoiceType().equals("纸质发票")) {
                    billName = "纸质发票";
                    billAddress = "地址:" + orderBilling.getRegisteredPersonName() + " " + orderBilling.getRegisteredPhone() + " " + orderBilling.getRegisteredAddress();
                }
            }
        }
        return billName + "\n" + billAddress;
    }

    /**
     * Maps statuses 1 to 7, 9 and 10 to their own layouts; 8 and any other value give 0, which
     * displayOrder treats as unsupported.
     */
    private int getOrderInfoByStatus(int currentStatus) {
        int layoutId = 0;
        switch (currentStatus) {
            case 1:
                layoutId = R.layout.activity_exam_order_detail_status1;
                break;
            case 2:
                layoutId = R.layout.activity_exam_order_detail_status2;
                break;
            case 3:
                layoutId = R.layout.activity_exam_order_detail_status3;
                break;
            case 4:
                layoutId = R.layout.activity_exam_order_detail_status4;
                break;
            case 5:
                layoutId = R.layout.activity_exam_order_detail_status5;
                break;
            case 6:
                layoutId = R.layout.activity_exam_order_detail_status6;
                break;
            case 7:
                layoutId = R.layout.activity_exam_order_detail_status7;
                break;
            case 9:
                layoutId = R.layout.activity_exam_order_detail_status9;
                break;
            case 10:
                layoutId = R.layout.activity_exam_order_detail_status10;
                break;
            default:
                break;
        }
        return layoutId;
    }

    //按订单状态设置底部按钮的点击事件
    private void textListener() {
        // Only the buttons for the current status get listeners: 1 cancel and pay, 2 refund, 5
        // evaluate, and 6, 7 and 10 buy again. Any other status attaches none.
        if (physicalExamOrder.getCurrentStatus() == 1) {
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog(physicalExamOrder.getOrderIdNo());
                }
            });
            tvPayOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            });
        } else if (physicalExamOrder.getCurrentStatus() == 2) {
            tvRefundOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApplyRefundDialog();
                }
            });

        } else if (physicalExamOrder.getCurrentStatus() == 5) {
            tvToEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluateOrder();
                }
            });
        } else if (physicalExamOrder.getCurrentStatus() == 6
                || physicalExamOrder.getCurrentStatus() == 7
                || physicalExamOrder.getCurrentStatus() == 10) {
            tvBuyAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyAgain();
                }
            });
        }
    }

    //显示取消弹框
    private void showCancelDialog(final String orderId) {
        // Button two confirms and button one only closes the dialog. The order id is captured as a
        // final parameter so the click handler can pass it on.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认取消该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Fresh requesters replace the current ones just before the cancel call; the
                // dialog is already dismissed at this point.
                initRequest();
                requestCancelOrder(orderId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //显示申请退款
    private void showApplyRefundDialog() {
        // Confirming closes the dialog and then opens the refund screen; cancelling only closes
        // it.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认提交申请退款？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyRefund();
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the id, the actual charge as the total, type 2, a hint flag and the whole order to
     * the payment screen; these keys must match the ones that screen reads.
     */
    private void pay() {
        Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalOrderPayActivity.class);
        intent.putExtra("orderIdNo", physicalExamOrder.getOrderIdNo());
        intent.putExtra("type", 2);
        intent.putExtra("finalTotalPrice", physicalExamOrder.getFactCharge());
        intent.putExtra("hint", true);
        intent.putExtra("key_exam_order", physicalExamOrder);
        startActivity(intent);

    }

    //再次购买
    private void buyAgain() {
        // Opens the same hospital detail screen as tapping the hospital name, as the starting
        // point for a new purchase.
        Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalHospitalDetailActivity.class);
        intent.putExtra("key_hospital",physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
        startActivity(intent);
    }
    //申请退款
    private void applyRefund() {
        // The full order is passed under "key_exam_order" so the refund screen does not need to
        // query it again.
        Intent intent = new Intent(getActivity(), ApplyRefundActivity.class);
        intent.putExtra("key_exam_order",physicalExamOrder);
        startActivity(intent);
    }

    //跳转到订单评价界面
    private void evaluateOrder() {
        // The evaluation screen gets the full order under the same key as the refund screen.
        Intent intent = new Intent(getActivity(), OrderServiceEvaluateActivity.class);
        intent.putExtra("key_exam_order",physicalExamOrder);
        startActivity(intent);
    }


    /**
     * @Description: 请求订单详情
     */
    private void requestOrder() {
        // Queries by the current order's id, so physicalExamOrder must already hold at least the
        // id. On success the price query follows and ends in displayOrder; on failure the error
        // text is shown and the screen closes.
        physicalExamOrderRequester.queryOrderDetail(UserManager.getInstance().getToken(getActivity()), physicalExamOrder.getOrderIdNo(), new OnQueryPhysicalOrderListener() {
            @Override
            public void onQuerySuccess(@Nullable NewPhysicalExamOrder order) {
                hideProgressDialog();
                // The returned order replaces the whole object, including any cloud count the stub
                // carried.
                physicalExamOrder = order;
                requestCloudPrice();
            }

            @Override
            public void onQueryFail(Exception error) {
                hideProgressDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
    }


    /**
     * @Description: 请求取消订单
     */
    private void requestCancelOrder(final String orderId) {
        // On success the cancel screen opens with the id, and this screen re-queries the order so
        // it is rebuilt with the new status underneath. On failure only a toast is shown and the
        // order stays as displayed.
        physicalExamOrderRequester.cancelOrder(orderId,mUserManager.getToken(), new OnCancelExamOrderListener() {


            @Override
            public void onCancelExamOrderSuccess() {
                hideProgressDialog();
                Intent intent = new Intent(ExamOrderDetailActivity.this, OrderCancelActivity.class);
                intent.putExtra("key_exam_order_id", orderId);
                startActivity(intent);
                initRequest();
                requestOrder();
            }

            @Override
            public void onCancelExamOrderFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * The total is price per unit times the order's count; for example, 0.01 per unit and 300
     * units give 3.0 before NumberUtil formatting.
     */
    private String getTotalCloudPrice() {
        return NumberUtil.formatValue(perCloudPrice * physicalExamOrder.getCloudNum());
    }

    private void setTotalCloudPrice() {
        // The value is shown with a leading minus sign before the currency sign.
        tvCloudPrice.setText("-¥" + getTotalCloudPrice());
    }

    /**
     * @Description: 请求吉豆价格
     */
    private void requestCloudPrice() {
        // Success stores the price and builds or rebuilds the screen through displayOrder. Failure
        // only shows a toast and does not call displayOrder.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double price) {
                hideProgressDialog();
                perCloudPrice = price;
                displayOrder();
            }

            @Override
            public void onGetCloudFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });

    }

    //收到订单刷新事件时重新请求订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderManager(RefreshExamOrder order) {
        // Rebuilds the requesters, then runs the full chain of order, price and display. It runs
        // on the main thread, so the view work in displayOrder is done on the UI thread.
        initRequest();
        requestOrder();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate. Cancelling pending requests
        // stops their callbacks from touching this finished screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }

    }


    /**
     * 拨打电话申请权限
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * When CALL_PHONE is not granted and a rationale should be shown, the user is sent to this
     * app's settings page instead of being prompted. Otherwise the prompt is shown and its result
     * arrives in onRequestPermissionsResult with code 1. When the permission is already granted,
     * the call starts at once.
     */
    private void phonePermmission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                //跳转到系统设置权限页面
                Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri mUri = Uri.fromParts("package", getPackageName(), null);
                mIntent.setData(mUri);
                startActivity(mIntent);
            } else {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            CallPhone();
        }
    }

    /**
     * @Description: 拨打电话
     */
    private void CallPhone() {
        // ACTION_CALL dials straight away without a confirmation screen, which is why the
        // CALL_PHONE permission is checked before this method is reached.
        String phone = "400-555-0100";
        if (StringUtil.isNull(phone)) {
            ToastFactory.showToast(getActivity(), "号码不能为空！");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the call request code is handled. A call starts only when the first result is
        // granted; an empty result array counts as denied and shows the failure toast.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallPhone();

                } else {
                    // Permission Denied
                    ToastFactory.showToast(getActivity(), "授权失败！");

                    return;
                }
                break;
            }
            default:
                break;
        }
    }
}
