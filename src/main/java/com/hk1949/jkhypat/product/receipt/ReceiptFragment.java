/*
 * Collects invoice settings for an order: the kind (paper, electronic or VAT special), one content
 * item, and the kind-specific fields held by one of three child fragments. The result is handed
 * back to the calling activity. onCreate reads the launching intent's extras. initViews builds the
 * tabs and the content rows, seeds a child fragment either from an order's billing data or from
 * loose extras, and shows the matching child through chooseType and setFragment. curType records
 * the selected tab, and items holds the content rows, whose isChosen flags are kept single-select.
 * When OK is pressed, generateReceitDataAndFinish merges the chosen content with the active
 * child's fields into a string map, returns it under "receipt_params" with RESULT_OK and finishes
 * the activity.
 */
package com.hk1949.jkhypat.product.receipt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderBilling;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ReceiptFragment extends BaseFragment implements OnClickListener {

    /**
     * Starts at 2 to match the electric tab that initViews marks as chosen. Because chooseType
     * returns early when the type equals curType, a later chooseType(2) does not swap fragments,
     * so initViews also calls setFragment itself.
     */
    private int curType = 2;// 当前的类型 1：纸质发票 2 electric 电子发票 3：增值税专用发票
    // 纸质
    private TextView tv_choose_paper;
    // 电子
    private TextView tv_choose_electric;
    // 增值发票
    private TextView tv_choose_addedtax;
    /**
     * The three child instances live as long as this fragment. Setters applied in initViews and
     * getters read on OK therefore reach the same objects, whichever tab is shown in between.
     */
    PaperReceiptFragment mPaperReceiptFragment = new PaperReceiptFragment();
    ElectricReceiptFragment mElectricReceiptFragment = new ElectricReceiptFragment();
    AddedTaxReceiptFragment mAddedTaxReceiptFragment = new AddedTaxReceiptFragment();
    private Button btn_ok;
    // 开具发票提示
    private TextView tvReceiptNotice;
    // 发票开具公司
    private TextView tvReceiptIntroduce;
    /**
     * 发票内容
     */
    private String[] contents;
    LinearLayout lay_receipt_content;
    /**
     * intent传入的收票的邮箱地址
     */
    private String mail;

    /**
     * intent传入的发票抬头
     */
    private String receiptHead;
    /**
     * intent传入的收票地址
     */
    private String address;

    /**
     * 发票类型
     */
    private int receiptType;

    /**
     * 发票收票地址
     */
    private String receiptAddress;

    /**
     * 发票收票人 姓名
     */
    private String receiptName;

    /**
     * 发票收票人 电话
     */
    private String receiptPhone;

    /**
     * Replaced in onCreate by the intent extra, which is null when the caller supplies no order.
     */
    private NewPhysicalExamOrder order = new NewPhysicalExamOrder();
    public static final String KEY_TYPE = "type";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_RECEIPT_HEAD = "key_receipt_head";
    public static final String KEY_SEND_WAY = "key_send_way";
    public static final String KEY_TAX_NUMBER = "key_tax_number";
    private String type;
    private String content;
    private String sendWay;
    private String taxNumber;
    /**
     * One holder per content row, in the order of contents, filled by initReceiptContents;
     * generateReceitDataAndFinish reads the first chosen one.
     */
    ArrayList<ItemViewHolder> items = new ArrayList<ItemViewHolder>();

    public static final String KEY_RECEIPT_TYPE = "key_receipt_type";

    public static final String KEY_ORDER = "key_order";
    public static final String KEY_MAIL = "key_mail";
    public static final String KEY_ADDRESS = "key_address";
    private boolean isPhysical = false;
    public static final String KEY_IS_PHYSICAL = "key_is_physical";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();

        // Defaults to 0 when the extra is absent; only the value 1 switches the content list to
        // the single service item.
        receiptType = intent.getIntExtra(KEY_RECEIPT_TYPE, 0);
        order = (NewPhysicalExamOrder) intent
                .getSerializableExtra(KEY_ORDER);
        mail = intent.getStringExtra(KEY_MAIL);
        address = intent.getStringExtra(KEY_ADDRESS);
        type = intent.getStringExtra(KEY_TYPE);
        content = intent.getStringExtra(KEY_CONTENT);
        receiptHead = intent.getStringExtra(KEY_RECEIPT_HEAD);
        sendWay = intent.getStringExtra(KEY_SEND_WAY);
        taxNumber = intent.getStringExtra(KEY_TAX_NUMBER);
        isPhysical = intent.getBooleanExtra(KEY_IS_PHYSICAL, false);

        // These checks only show a toast and never stop setup. For a physical order the toast
        // needs both a null order and receiptType 0. Otherwise it needs receiptType 0, empty mail
        // and address, and all of type, content and head present.
        if (isPhysical) {
            if (order == null) {
                if (receiptType == 0) {
                    ToastFactory.showToast(getActivity(), "传入的参数不正确");
                }
            }
        } else {
            if (receiptType == 0) {
                if (StringUtil.isNull(mail)) {
                    if (StringUtil.isNull(address)) {
                        if (!(StringUtil.isNull(type) || StringUtil.isNull(content) || StringUtil.isNull(receiptHead))) {
                            ToastFactory.showToast(getActivity(), "传入的参数不正确");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_receipt));
        tv_choose_paper = (TextView) findViewById(R.id.tv_choose_paper);
        tv_choose_electric = (TextView) findViewById(R.id.tv_choose_electric);
        tv_choose_addedtax = (TextView) findViewById(R.id.tv_choose_addedtax);
        tvReceiptNotice = (TextView) findViewById(R.id.tv_receipt_notice);
        tvReceiptIntroduce = (TextView) findViewById(R.id.tv_receipt_introduce);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        tv_choose_paper.setOnClickListener(this);
        tv_choose_electric.setOnClickListener(this);
        tv_choose_addedtax.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        setChosenTextView(tv_choose_electric);

        initReceiptContents();

        // This path dereferences order and its billing, so it needs a non-null order carrying an
        // OrderBilling.
        if (isPhysical) {
            OrderBilling billing = order
                    .getOrderBilling();
            // 收票地址：邮箱
            if (!StringUtil.isNull(billing.getGetInvoiceEmail())) {

                mElectricReceiptFragment.setMail(billing.getGetInvoiceEmail());
                mElectricReceiptFragment.setReceiptHead(billing.getInvoicePayee());
                mElectricReceiptFragment.setReceiptObject(billing
                        .getReceiptObjectType());
                mElectricReceiptFragment.setTaxNumber(billing
                        .getInvoviceTaxNumber());
            } else if (!StringUtil.isNull(billing.getRegisteredAddress())
                    || !StringUtil.isNull(billing.getRegisteredPersonName())
                    || !StringUtil.isNull(billing.getRegisteredPhone())) {
                // Joined as "name address phone" with single spaces; a null part is concatenated
                // as the text "null".
                mPaperReceiptFragment.setAddress(billing
                        .getRegisteredPersonName()
                        + " " + billing.getRegisteredAddress() + " " + billing.getRegisteredPhone());
                mPaperReceiptFragment.setTaxNumber(billing
                        .getInvoviceTaxNumber());
                mPaperReceiptFragment.setTaxWayNo(billing.getSendWay());
                mPaperReceiptFragment.setReceiptObject(billing
                        .getReceiptObjectType());
                mPaperReceiptFragment.setReceiptHead(billing
                        .getInvoicePayee());
            }
            // The billing type string is parsed with Integer.parseInt, so non-numeric text throws
            // NumberFormatException. A number outside 1 to 3, e.g. 5, sets curType to 5 and resets
            // every tab without marking one. No child is shown, and on OK receiptTypeName stays
            // null, giving the "未知错误1" toast.
            if (!StringUtil.isNull(billing.getInvoiceType())) {
                chooseType(Integer.parseInt(billing.getInvoiceType()));
                setFragment(Integer.parseInt(billing.getInvoiceType()));
            } else {
                chooseType(2);
                setFragment(2);
            }

            // These values are sent unchanged by getPaperData unless the paper child returns an
            // address object or the address extra is non-empty, which overwrite them.
            receiptPhone = billing.getRegisteredPhone();
            receiptAddress = billing.getRegisteredAddress();
            receiptName = billing.getRegisteredPersonName();
        } else {
            // An email wins; the paper child is seeded only when both address and receiptHead are
            // present, with tax number and send way passed even if empty.
            if (!StringUtil.isNull(mail)) {
                mElectricReceiptFragment.setMail(mail);
            } else if (!StringUtil.isNull(address) && !StringUtil.isNull(receiptHead)) {
                mPaperReceiptFragment.setAddress(address);
                mPaperReceiptFragment.setReceiptHead(receiptHead);
                mPaperReceiptFragment.setTaxNumber(taxNumber);
                mPaperReceiptFragment.setTaxWayNo(sendWay);
            }

            // The passed type is applied only when content is also present; otherwise the electric
            // tab and child are shown.
            if (!StringUtil.isNull(type) && !StringUtil.isNull(content)) {
                chooseType(Integer.parseInt(type));
                setFragment(Integer.parseInt(type));
            } else {
                chooseType(2);
                setFragment(2);
            }
        }

        initValue();

    }

    private void initValue() {
        tvReceiptNotice.setText("发票开具仅限在线支付金额，彩云卡及优惠折扣无法开具发票");
        tvReceiptIntroduce.setText("仅提供示例企业发票");
    }

    /**
     * With receiptType 1 there is one row, otherwise three. With no passed content the first row
     * starts chosen. Otherwise only a row whose text equals content exactly starts chosen, so a
     * non-matching value leaves none chosen and OK then asks the user to choose.
     */
    private void initReceiptContents() {
        lay_receipt_content = (LinearLayout) findViewById(R.id.lay_receipt_content);

        // 发票类型 1：健康管理服务，其余为健康产品
        if (receiptType == 1) {
            contents = new String[]{"健康管理服务"};
        } else {
            contents = new String[]{"商品明细", "健康食品", "生活用品"};
        }

        for (int i = 0; i < contents.length; i++) {
            ItemViewHolder holder = getItemViewHolder(getContentItem(), contents[i]);
            items.add(holder);
            if (StringUtil.isNull(content)) {
                if (i == 0) {
                    holder.isChosen = true;
                    holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
                }
            } else {
                if (contents[i].equals(content)) {
                    holder.isChosen = true;
                    holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
                }
            }
            lay_receipt_content.addView(holder.itemView);
        }
    }

    /**
     * isChosen is what the OK handler reads; the icon only mirrors it.
     */
    private class ItemViewHolder {
        View itemView;
        ImageView ivChoose;
        TextView tv_name;
        boolean isChosen = false;
    }

    private View getContentItem() {
        return inflate(R.layout.item_receipt_content);
    }

    private ItemViewHolder getItemViewHolder(final View itemView, final String name) {
        final ItemViewHolder holder = new ItemViewHolder();
        holder.itemView = itemView;
        holder.ivChoose = (ImageView) itemView.findViewById(R.id.iv_choose);
        holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        holder.tv_name.setText(name);

        // Clearing every row before marking this one keeps at most one row chosen, so a tap on row
        // two after row one leaves only row two set.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllReceiptContent();
                holder.isChosen = true;
                holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
            }
        });

        return holder;
    }

    /**
     * 重置所有的状态
     */
    protected void resetAllReceiptContent() {
        // Resets both the flag and the icon of every row so they stay in step.
        for (ItemViewHolder itemViewHolder : items) {
            itemViewHolder.isChosen = false;
            itemViewHolder.ivChoose.setImageResource(R.drawable.gouxuan);
        }
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        // Tab clicks only call chooseType, which also swaps the child fragment when the type
        // changes.
        switch (v.getId()) {
            case R.id.btn_ok:
                generateReceitDataAndFinish();
                break;
            case R.id.tv_choose_paper:
                chooseType(1);
                break;
            case R.id.tv_choose_electric:
                chooseType(2);
                break;
            case R.id.tv_choose_addedtax:
                chooseType(3);
                break;
        }
    }

    /**
     * The first chosen row supplies the content; an empty result stops here with a prompt, before
     * any child fragment is read.
     */
    private void generateReceitDataAndFinish() {
        HashMap<String, String> params = new HashMap<String, String>();
        String receiptTypeName = null;
        String recepitContent = null;
        for (ItemViewHolder itemViewHolder : items) {
            if (itemViewHolder.isChosen) {
                recepitContent = itemViewHolder.tv_name.getText().toString();
                break;
            }
        }

        if (TextUtils.isEmpty(recepitContent)) {
            ToastFactory.showToast(getActivity(), "请选择发票内容");
        } else {
            params.put("recepitContent", recepitContent);

            // An IllegalStateException raised while reading the children's fields is shown as a
            // toast with its message, and the activity stays open with nothing returned.
            try {
                switch (curType) {

                    case 1:
                        receiptTypeName = tv_choose_paper.getText().toString();
                        getPaperData(params);
                        break;

                    case 2:
                        receiptTypeName = tv_choose_electric.getText().toString();
                        getElectricData(params);
                        break;

                    case 3:
                        receiptTypeName = tv_choose_addedtax.getText().toString();
                        getAddTaxData(params);
                        break;
                }
            } catch (IllegalStateException ex) {
                ToastFactory.showToast(getActivity(), ex.getMessage());
                return;
            }

            // This text stays empty when curType is outside 1 to 3, because no case assigns it.
            if (TextUtils.isEmpty(receiptTypeName)) {
                ToastFactory.showToast(getActivity(), "未知错误1");
            } else {
                params.put("receiptTypeName", receiptTypeName);
                Logger.e("params " + params.toString());
                Intent intent = new Intent();
                // HashMap is Serializable, so the map travels as a serializable extra for the
                // caller to read back.
                intent.putExtra("receipt_params", params);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

    }

    /**
     * The organisation name fills both receiptHeader and orgName. This map carries no
     * receiptObjType key, unlike the paper and electric ones.
     */
    private void getAddTaxData(HashMap<String, String> params) throws IllegalStateException {
        params.put("receiptHeader", mAddedTaxReceiptFragment.getOrgName());
        params.put("orgName", mAddedTaxReceiptFragment.getOrgName());
        params.put("taxCode", mAddedTaxReceiptFragment.getTaxCode());
        params.put("regAddress", mAddedTaxReceiptFragment.getRegAddress());
        params.put("regPhone", mAddedTaxReceiptFragment.getRegPhone());
        params.put("bankName", mAddedTaxReceiptFragment.getBankName());
        params.put("bankAccount", mAddedTaxReceiptFragment.getBankAccount());
        params.put("receiptType", "3");
    }

    /**
     * The tax number is read only for object type 2. For type 1 the map gets invoviceTaxNumber ""
     * and receiptObjType "1".
     */
    private void getElectricData(HashMap<String, String> params) throws IllegalStateException {
        String electricTaxNumber = "";
        String receiptHeader = mElectricReceiptFragment.getReceiptHeader();
        int objType = mElectricReceiptFragment.getReceiptObject();
        if (objType == 2) {
            electricTaxNumber = mElectricReceiptFragment.getTaxNumber();
        }
        params.put("receiptHeader", receiptHeader);
        String mail = mElectricReceiptFragment.getMail();
        params.put("getInvoiceEmail", mail);
        params.put("invoviceTaxNumber", electricTaxNumber);
        params.put("receiptType", "2");
        params.put("receiptObjType", objType + "");
    }

    /**
     * The recipient address is chosen in this order: the paper child's address object, then the
     * address extra, then the values already held in the fields.
     */
    private void getPaperData(HashMap<String, String> params) throws IllegalStateException {
        String electricTaxNumber = "";
        String receiptHeader = mPaperReceiptFragment.getReceiptHeader();
        int objType = mPaperReceiptFragment.getReceiptObject();
        if (objType == 2) {
            electricTaxNumber = mPaperReceiptFragment.getTaxNumber();
        }

        AddressEntity receiveAddress = mPaperReceiptFragment.getReceiptAddressObj();
        if (receiveAddress == null) {
            // Expects at least three space-separated parts in "name address phone" order; fewer
            // parts make the index access throw ArrayIndexOutOfBoundsException.
            if (!StringUtil.isNull(address)) {
                // 格式：姓名 地址 电话
                String[] strings = address.split(" ");
                new AddressEntity();
                receiptAddress = strings[1];
                receiptName = strings[0];
                receiptPhone = strings[2];
            }
        } else {
            // The parts are joined with no separator, e.g. province "A", city "B", county "C" and
            // address "D" give "ABCD".
            String receiveDetailAddress = receiveAddress.getProvince() + receiveAddress.getCity() + receiveAddress.getCounty() + receiveAddress.getAddress();
            receiptAddress = receiveDetailAddress;
            receiptName = receiveAddress.getName();
            receiptPhone = receiveAddress.getPhone();
        }

        // sendWay and the tax number come from the paper child even when the address came from the
        // extra.
        params.put("sendWay", mPaperReceiptFragment.getTaxWayNo());
        params.put("invoviceTaxNumber", electricTaxNumber);
        params.put("registeredAddress", receiptAddress);
        params.put("registeredPhone", receiptPhone);
        params.put("registeredPersonName", receiptName);
        params.put("receiptHeader", receiptHeader);
        params.put("receiptType", "1");
        params.put("receiptObjType", objType + "");
    }

    /**
     * 更改当前发票类型
     */
    private void chooseType(int type) {
        // Does nothing when the type is unchanged, so repeated taps on the selected tab do not
        // replace the child fragment.
        if (type != curType) {
            curType = type;
            resetTextView(tv_choose_addedtax);
            resetTextView(tv_choose_electric);
            resetTextView(tv_choose_paper);

            switch (type) {
                case 1:
                    setChosenTextView(tv_choose_paper);
                    break;

                case 2:
                    setChosenTextView(tv_choose_electric);
                    break;

                case 3:
                    setChosenTextView(tv_choose_addedtax);
                    break;
            }

            setFragment(curType);
        }
    }

    /**
     * 恢复选项卡的默认状态
     */
    private void resetTextView(TextView textView) {
        // Restores the unselected look: default background, gray text and no left icon.
        textView.setBackgroundResource(R.drawable.shape_input_edittext_bg);
        textView.setTextColor(getResources().getColor(R.color.gray_text));
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 修改选项卡成为当前选择的卡
     */
    private void setChosenTextView(TextView textView) {
        // Marks a tab as selected with a blue-stroked white background, blue text and a left icon.
        textView.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, DensityUtil.fromDpToPx(5.0F), 1, getResources().getColor(R.color.blue_1)));
        textView.setTextColor(getResources().getColor(R.color.blue_1));
        Drawable icon = getResources().getDrawable(R.drawable.icon_fapiao_xuanzhong);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without bounds the icon would not appear.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        textView.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * 设置填写信息
     */
    private void setFragment(int type) {
        // Types outside 1 to 3 leave the current child in place.
        switch (type) {

            case 1:
                replaceFragment(mPaperReceiptFragment);
                break;

            case 2:
                replaceFragment(mElectricReceiptFragment);
                break;

            case 3:
                replaceFragment(mAddedTaxReceiptFragment);
                break;
        }
    }

    /**
     * Uses the child fragment manager so the swapped form lives inside this fragment's
     * lay_fragment container; commit schedules the transaction rather than running it at once.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction().replace(R.id.lay_fragment, fragment).commit();
    }
}
