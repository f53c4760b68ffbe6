/*
 * Runs the order confirmation screen for a shopping cart passed in the activity intent: it shows
 * the items, delivery method, address, invoice, coupons and virtual-coin deduction, then posts the
 * order and opens a payment or success screen. On start it requests the user's addresses, the coin
 * balance through GetCloudBusiness and the coin unit price, whose responses fill selectedAddress,
 * mCouldCount and cloudPrice. The nested CloudPayViewHolder shares those fields and
 * bonusTotalPrice with the fragment and recomputes the payable total whenever any of them or the
 * chosen coin count changes. Address, invoice and coupon pickers return through onActivityResult
 * under request codes 10, 11 and 12. The requests built in initRQs and the views bound in
 * initViews must both exist before onActivityCreated sends requests and before any response
 * touches the views.
 */
package com.hk1949.jkhypat.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.bean.ShoppingCartBean;
import com.hk1949.jkhypat.bean.ShoppingCartResBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.address.activity.MyAddressActivity;
import com.hk1949.jkhypat.mine.wallet.activity.GetCloudBusiness;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.pay.PaySuccessActivity;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.product.receipt.ReceiptActivity;
import com.hk1949.jkhypat.product.ui.activity.SelectBonusActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.AddSubEditText;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 商品订单详情界面
 */
public class ProductOrderDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Posts the finished order; its listener in initRQs moves on to payment or success and closes
     * this screen.
     */
    private JsonRequestProxy rq_add;
    /**
     * Fetches the user's address list; only a default-flagged first entry becomes selectedAddress.
     */
    private JsonRequestProxy rq_address;
    /**
     * Cached cart read lazily from the activity intent by getCartData; null means the screen has
     * nothing to show.
     */
    ShoppingCartResBean mShoppingCartResBean;
    private LinearLayout layBonus;
    private View layoutReceiptInfo, lay_address;
    View lay_multi_order, layout_order;
    LinearLayout lay_products, lay_receipt;
    private TextView tv_mobilephone, tv_address, tv_person_name, tv_transport, tv_transport_des;
    private TextView tv_receipt_content, tv_receipt_header, tv_receipt_type_name;
    private TextView tvReducePrice, tv_total_price, tv_postage, tv_total_cost;
    private TextView tv_select_receipt, tvSelectBonus, tvCloundPrice, tvBonusPrice;
    EditText et_leavemsg;
    Button btn_pay;
    /**
     * Invoice fields returned by ReceiptActivity, keyed by the names read in updateReceiptViews,
     * selectReceipt and sendPayRequest. Replaced wholesale on each invoice result and starts empty
     * from initReceipt.
     */
    HashMap<String, String> receiptParams;
    /**
     * Stays null until the address response finds a default entry or the picker returns one;
     * sendPayRequest refuses to post while it is null.
     */
    private AddressEntity selectedAddress;
    /**
     * Item total plus postage, set in setPriceAndPostage and used as the base for the coin maximum
     * in calShowCloudCount.
     */
    private double totalPrice;
    private JsonRequestProxy rq_query;
    private final static int PHYSICAL_EXAM_TYPE = 2;
    CloudPayViewHolder mCloudPayViewHolder;
    GetCloudBusiness mGetCloudBusiness;
    /**
     * The user's coin balance from GetCloudBusiness; caps how many coins can be applied.
     */
    double mCouldCount = 0;

    /**
     * Money value of one coin, from the queryCloudInfo response; also written by
     * CloudPayViewHolder.setCloudPrice.
     */
    double cloudPrice = 0;
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without cart data none of the requests are sent, since every response handler and price
        // calculation reads the cart.
        if (getCartData() == null) {
            return;
        }
        // These sends use rq_address, mGetCloudBusiness and rq_query, so initRQs must already have
        // created them.
        rqAddress();
        mGetCloudBusiness.sendDefaultRQ();
        rqQuery();
    }

    private void rqQuery() {
        // Cancelling first keeps only one price query in flight if this runs again.
        rq_query.cancel();
        // The body is empty; the call type and token are already in the URL built in initRQs.
        HashMap<String, String> maps = new HashMap<>();
        rq_query.post(maps);
    }

    private ShoppingCartResBean getCartData() {
        if (mShoppingCartResBean == null) {
            // Reads the Serializable extra "datas" once and caches it, so later calls return the
            // same object without touching the intent.
            mShoppingCartResBean = (ShoppingCartResBean) getActivity().getIntent().getSerializableExtra("datas");
        }
        return mShoppingCartResBean;
    }

    @Override
    public void initViews() {
        // The view lookups below and CloudPayViewHolder.initViews all search this root, so it has
        // to be set first.
        setRootView(inflate(R.layout.fragment_product_order));
        lay_multi_order = findViewById(R.id.lay_multi_order);
        layout_order = findViewById(R.id.layout_order);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        lay_products = (LinearLayout) findViewById(R.id.lay_products);
        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        lay_address = findViewById(R.id.lay_address);
        tv_transport = (TextView) findViewById(R.id.tv_transport);
        tv_transport_des = ((TextView) findViewById(R.id.tv_transport_des));
        lay_receipt = (LinearLayout) findViewById(R.id.lay_receipt);
        tv_receipt_content = (TextView) findViewById(R.id.tv_receipt_content);
        tv_receipt_header = ((TextView) findViewById(R.id.tv_receipt_header));
        tv_receipt_type_name = ((TextView) findViewById(R.id.tv_receipt_type_name));
        tvReducePrice = ((TextView) findViewById(R.id.tv_reduce_price));
        et_leavemsg = (EditText) findViewById(R.id.et_leavemsg);
        tv_total_price = ((TextView) findViewById(R.id.tv_total_price));
        tv_postage = ((TextView) findViewById(R.id.tv_postage));
        tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
        tv_select_receipt = (TextView) findViewById(R.id.tv_select_receipt);
        layoutReceiptInfo = findViewById(R.id.layout_receipt_info);
        layBonus = (LinearLayout) findViewById(R.id.lay_bonus);
        tvSelectBonus = (TextView) findViewById(R.id.tv_select_bonus);
        tvCloundPrice = (TextView) findViewById(R.id.tv_clound_price);
        tvBonusPrice = (TextView) findViewById(R.id.tv_bonus_price);


        btn_pay.setOnClickListener(this);
        lay_receipt.setOnClickListener(this);
        lay_address.setOnClickListener(this);
        layBonus.setOnClickListener(this);
        // Runs before the cart check because it finishes the activity itself when the cart is
        // missing.
        initProductPicHorScrollView();
        if (getCartData() == null) {
            return;
        }

        boolean hasSelfCarry = false;
        String selfGetPosition = "由商家选择合作快递为您配送";

        // The first self-pickup item decides the delivery label and its pickup place; later items
        // are not checked. If no item is self-pickup, the layout's own texts stay.
        for (ShoppingCartBean bean : getCartData().getProductCartList()) {
            if (bean.isSelfCarry()) {
                hasSelfCarry = true;
                selfGetPosition = bean.getSelfGetPosition();
                break;
            }
        }
        if (hasSelfCarry) {
            tv_transport.setText("自提");
            tv_transport_des.setText(selfGetPosition);
        }
        initReceipt();
        // Must run before any coin calculation, since calShowCloudCount reads the totalPrice set
        // here.
        setPriceAndPostage();

        mCloudPayViewHolder = new CloudPayViewHolder();
        // The holder is created here but the request callbacks in initRQs dereference it, so those
        // responses must not arrive before this point.
        mCloudPayViewHolder.initViews(rootView);
        // Starts enabled; a failed price query later disables the toggle.
        mCloudPayViewHolder.setTBEnable(true);
        // Shows the balance known so far, 0 until GetCloudBusiness reports one.
        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);

    }

    private double getCloudUsedCount() {
        // This is the value sent as cloudNum; it is 0 whenever the coin toggle is off, because
        // unchecking resets the editor.
        return mCloudPayViewHolder.getCloudCount();
    }

    private void setPriceAndPostage() {
        // The cart supplies item total, reduction and postage already computed; this only formats
        // them.
        tv_total_price.setText("¥" + NumberUtil.formatValue(getCartData().getFinalTotalPrice()));
        tvReducePrice.setText("-¥" + NumberUtil.formatValue(getCartData().getReducedPrice()));
        tv_postage.setText("¥" + NumberUtil.formatValue(getCartData().getFinalPostage()));
        // bonusTotalPrice is still its default 0 here unless a coupon result has already arrived.
        tvBonusPrice.setText("-¥" + NumberUtil.formatValue(bonusTotalPrice));
        tvCloundPrice.setText("-¥0.00");
        // For example an item total of 100 and postage of 10 give totalPrice 110.
        totalPrice = getCartData().getFinalTotalPrice() + getCartData().getFinalPostage();
    }

    private String getLeaveMSG() {
        // Sent as the order's "message" field; may be an empty string.
        return et_leavemsg.getText().toString();
    }

    private void initReceipt() {
        // Starts empty, so sendPayRequest sends no invoice data until ReceiptActivity returns
        // some.
        receiptParams = new HashMap<String, String>();
    }

    private void updateReceiptViews() {
        // Keys missing from the map yield null, which leaves the matching text empty.
        tv_receipt_type_name.setText(receiptParams.get("receiptTypeName"));
        tv_receipt_header.setText(receiptParams.get("receiptHeader"));
        tv_receipt_content.setText(receiptParams.get("recepitContent"));
    }

    /**
     * 初始化商品图片
     */
    private void initProductPicHorScrollView() {
        // Closes the screen when there is no cart data. initViews then stops its setup as well.
        if (getCartData() == null) {
            getActivity().finish();
            return;
        }
        // More than one item shows a row of 50dp thumbnails with 10dp margins; otherwise the
        // single-item layout shows picture, name, deal price and quantity.
        if (getCartData().getProductCartList().size() > 1) {
            layout_order.setVisibility(View.GONE);
            lay_multi_order.setVisibility(View.VISIBLE);
            for (ShoppingCartBean bean : getCartData().getProductCartList()) {
                // Each thumbnail is a freshly inflated view, so every cart item gets its own
                // ImageView.
                ImageView imageView = getProductImageView();
                ImageLoader.displayImage(bean.getProductInfo().getProductThumbPic(), imageView, R.drawable.default_shangpin);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.fromDpToPx(50), (int) DensityUtil.fromDpToPx(50));
                params.leftMargin = (int) DensityUtil.fromDpToPx(10);
                params.bottomMargin = (int) DensityUtil.fromDpToPx(10);
                params.rightMargin = (int) DensityUtil.fromDpToPx(10);
                params.topMargin = (int) DensityUtil.fromDpToPx(10);
                lay_products.addView(imageView, params);
            }
        } else {
            layout_order.setVisibility(View.VISIBLE);
            lay_multi_order.setVisibility(View.GONE);
            // The else branch reads item 0, so the list must hold at least one item.
            ShoppingCartBean bean = getCartData().getProductCartList().get(0);
            ImageView iv_pic = (ImageView) layout_order.findViewById(R.id.iv_pic);
            TextView tv_name = (TextView) layout_order.findViewById(R.id.tv_name);
            TextView tv_money = (TextView) layout_order.findViewById(R.id.tv_money);
            TextView tv_count = (TextView) layout_order.findViewById(R.id.tv_count);
            ImageLoader.displayImage(bean.getProductInfo().getProductThumbPic(), iv_pic, ImageLoader.getCommon(R.drawable.default_shangpin));
            tv_name.setText(bean.getProductInfo().getProductName());
            // The price comes from ProductProcessor.getDealPrice and is coloured red_1 over its
            // whole length, while the "元" unit after it keeps the default colour.
            SpannableString money = new SpannableString("¥" + NumberUtil.formatValue(ProductProcessor.getDealPrice(bean.getProductInfo())));
            money.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString unit = new SpannableString("元");
            tv_count.setText("x" + bean.getBuyNumber());
            // append adds to whatever text the layout already holds instead of replacing it.
            tv_money.append(money);
            tv_money.append(unit);
        }
    }

    /**
     * Sum of the chosen coupons from SelectBonusActivity; subtracted from the payable total and
     * from the coin maximum.
     */
    private double bonusTotalPrice;
    /**
     * Coupon ids sent as bonusIdNos; null until a coupon result arrives, which sends an empty
     * array.
     */
    private int[] bonusNoIdArr;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the address picker started in selectAddress; a result without "addressEntity"
        // is only logged and the current address stays.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            AddressEntity entitiy = (AddressEntity) data
                    .getSerializableExtra("addressEntity");

            if (entitiy == null) {
                Logger.e("null");
            } else {
                Logger.e(entitiy.address + " ");
                selectedAddress = entitiy;
                setSelectedAddress();
            }

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Code 11 is ReceiptActivity from selectReceipt; the returned map replaces every
            // previous invoice field.
            receiptParams = (HashMap<String, String>) data.getSerializableExtra("receipt_params");
            String header = receiptParams.get("receiptHeader");
            String type = receiptParams.get("receiptType");
            String content = receiptParams.get("recepitContent");
            String typeName = receiptParams.get("receiptTypeName");
            Logger.e("gjj ^^^^^ test", " header= " + header + " type " + type + " content= " + content + " typeName= " + typeName);
            // Once an invoice exists the summary block replaces the "select invoice" prompt.
            layoutReceiptInfo.setVisibility(View.VISIBLE);
            tv_select_receipt.setVisibility(View.GONE);
            updateReceiptViews();
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Code 12 is SelectBonusActivity from selectBonus; the unboxing casts expect
            // "bonusNum", "bonusTotalPrice" and "bonusNoId" to be present.
            int bonusNum = (Integer) data.getSerializableExtra("bonusNum");
            bonusTotalPrice = (Double) data.getSerializableExtra("bonusTotalPrice");
            bonusNoIdArr = (int[]) data.getSerializableExtra("bonusNoId");
            if (bonusNum > 0) {
                tvSelectBonus.setText("已选" + bonusNum + "个红包");
            } else {
                tvSelectBonus.setText("选择优惠券");
            }
            tvBonusPrice.setText("-¥" + NumberUtil.formatValue(bonusTotalPrice));

            // A new coupon total changes the amount coins may cover, so the maximum is recomputed
            // while coins are on. For example 110 total with a 10 coupon leaves 100 to split
            // between coins and cash.
            if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()) {
                mCloudPayViewHolder.calShowCloudCount();
            } else {
                mCloudPayViewHolder.addSubEditText.setValue(0);
            }
            // Refreshes the coin deduction text and the final payable amount with the new coupon
            // total.
            mCloudPayViewHolder.updateCloudDes();
        }
    }

    private void rqAddress() {
        // sendRQ comes from the base class; the body is an empty JSON object.
        sendRQ(rq_address, "{}");
    }

    @Override
    public void initRQs() {
        // Queries the coin unit price; its handler sets cloudPrice and pushes it into the holder.
        rq_query = new JsonRequestProxy(URL.queryCloudInfo(1, mUserManager.getToken()));
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                queryResponse(response);
            }

            private void queryResponse(String response) {

                // JsonUtil.getSuccess yields null for a failed response, in which case nothing
                // changes.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    JSONObject json = null;
                    try {
                        // getJSONObject throws when "data" is missing or not an object, which
                        // lands in the catch and disables the coin toggle.
                        json = jo.getJSONObject("data");
                        if (json != null) {
                            mCloudPayViewHolder.setTBEnable(true);
                            // optDouble returns NaN when "virtualCurrencyValue" is absent, and
                            // that value is stored as is.
                            double virtualCurrencyValue = json.optDouble("virtualCurrencyValue");
                            cloudPrice = virtualCurrencyValue;
                            new BigDecimal(cloudPrice);
                            // Also re-runs the coin maximum and the payable total with the new
                            // price.
                            mCloudPayViewHolder.setCloudPrice(cloudPrice);
                        }
                    } catch (Exception e) {
                        mCloudPayViewHolder.setTBEnable(false);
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
                ToastFactory.showToast(getBaseActivity(), erroMessage, "网络错误");
            }
        });
        // Fetches the user's coin balance; sendDefaultRQ in onActivityCreated starts it and the
        // listener below receives the count.
        mGetCloudBusiness = new GetCloudBusiness((BaseActivity) getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {

                // A negative count is ignored, leaving the previous balance and toggle state.
                if (count < 0) {
                    return;
                }
                mCouldCount = count;
                // The balance is stored before setCloudPrice runs, because calShowCloudCount caps
                // its result at mCouldCount.
                mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                mCloudPayViewHolder.setCloudPrice(cloudPrice);
                // A zero balance turns the toggle off, whose listener zeroes and disables the
                // editor; any other balance turns it on and fills in the largest usable count.
                if (mCouldCount == 0) {
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(false);
                } else {
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(true);
                    mCloudPayViewHolder.getCloudMax();
                }
            }
        });
        rq_add = new JsonRequestProxy(URL.addProductOder(
                mUserManager.getToken()));
        // CommonJsonResponseListener2 hands over the parsed response; a JSONException while
        // reading it is printed and leaves the screen open.
        rq_add.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                try {
                    if (res != null) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject priceInfo = data.getJSONObject("priceInfo");
                        double finalTotalPrice = priceInfo
                                .getDouble("finalTotalPrice");// 获取订单总的价格

                        String orderIdNo = data.getString("orderIdNo");
                        // An order whose final price is exactly 0 skips payment and goes straight
                        // to the success screen.
                        if (finalTotalPrice==0) {
                            Intent intent = new Intent(getActivity(),PaySuccessActivity.class);
                            intent.putExtra("type",1);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(),
                                    CommonPayActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("orderIdNo", orderIdNo);
                            // The payment screen gets the server's final price, which can differ
                            // from the total shown here.
                            intent.putExtra("finalTotalPrice", finalTotalPrice);
                            intent.putExtra("hint", true);
                            startActivity(intent);
                        }
                        // This screen closes in both branches, so returning from payment does not
                        // come back to the filled-in order.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rq_address = new JsonRequestProxy(URL.queryAllAddress(
                String.valueOf(mUserManager.getPersonId()),
                mUserManager.getToken()));
        rq_address.setJsonResponseListener(new CommonJsonResponseListener2(
                (BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                if (res != null) {
                    try {
                        // getJSONArray throws if "data" is missing, which shows the failure toast.
                        JSONArray data = res.getJSONArray("data");

                        // only the first address in the list is checked
                        int i = 0;
                        if (i < data.length()) {
                            String id, name, province, city, county, address, zipcode, phone;
                            Boolean defaultSign;
                            JSONObject obj = data.getJSONObject(i);
                            id = String.valueOf(obj.getInt("addressIdNo"));//收货地址编号
                            name = obj.getString("consignee");
                            province = obj.getString("province");
                            city = obj.getString("city");
                            county = obj.getString("county");
                            address = obj.getString("streetAddress");
                            // A null zip code is stored as an empty string instead of the text
                            // "null".
                            zipcode = obj.isNull("zipCode") ? "" : obj.getString("zipCode");
                            phone = obj.getString("mobilePhone");
                            // A missing "defaultSign" counts as false, so such an entry is never
                            // preselected.
                            defaultSign = obj.optBoolean("defaultSign", false);
                            AddressEntity assEntity = new AddressEntity();
                            assEntity.address = address;
                            assEntity.phone = phone;
                            assEntity.province = province;
                            assEntity.city = city;
                            assEntity.county = county;
                            assEntity.zipcode = zipcode;
                            assEntity.name = name;
                            assEntity.id = id;
                            assEntity.defaultSign = defaultSign;
                            // A non-default first entry is parsed but not selected, so
                            // selectedAddress keeps its earlier value, possibly null.
                            if (defaultSign) {
                                selectedAddress = assEntity;
                            }
                        }
                        // Runs even for an empty list, showing the current address or clearing the
                        // fields.
                        setSelectedAddress();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "请求失败！");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the chosen address or blanks all three fields when none is selected.
     */
    private void setSelectedAddress() {
        if (selectedAddress != null) {
            tv_person_name.setText("收货人: " + selectedAddress.name);
            tv_mobilephone.setText(selectedAddress.getPhone());
            // The parts are joined with no separators, the same way sendPayRequest builds
            // consigneeAddress.
            tv_address.setText(selectedAddress.getProvince()
                    + selectedAddress.getCity() + selectedAddress.getCounty()
                    + selectedAddress.getAddress());
        } else {
            tv_person_name.setText("");
            tv_mobilephone.setText("");
            tv_address.setText("");
        }
    }

    public ImageView getProductImageView() {
        // The inflated layout's root must be an ImageView for this cast to hold.
        return (ImageView) inflate(R.layout.product_order_detail_imageview);
    }

    @Override
    public void onClick(View v) {
        // Each clickable row opens its picker; the pay button builds and posts the order. JSON
        // errors from building a request are printed and the click does nothing more.
        switch (v.getId()) {
            case R.id.btn_pay:
                try {
                    sendPayRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_address:
                selectAddress();
                break;
            case R.id.lay_receipt:
                selectReceipt();
                break;
            case R.id.lay_bonus:
                try {
                    selectBonus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void selectReceipt() {
        Intent intent = new Intent(getActivity(), ReceiptActivity.class);
        // Pre-fills ReceiptActivity with the previous invoice so the user edits instead of
        // starting over.
        intent.putExtra("key_mail", receiptParams.get("getInvoiceEmail"));
        intent.putExtra("key_receipt_type", 2);
        String address = "";
        // The registered address line is built only when name, address and phone are all present,
        // joined by spaces; otherwise an empty string is passed.
        if (receiptParams.get("registeredPersonName") != null && receiptParams.get("registeredAddress") != null
                && receiptParams.get("registeredPhone") != null) {
            address = receiptParams.get("registeredPersonName") + " " + receiptParams.get("registeredAddress") + " " + receiptParams.get("registeredPhone");
        }
        intent.putExtra("key_address", address);
        intent.putExtra("key_receipt_head", receiptParams.get("receiptHeader"));
        intent.putExtra("key_content", receiptParams.get("recepitContent"));
        intent.putExtra("type", receiptParams.get("receiptType"));
        intent.putExtra("key_tax_number", receiptParams.get("invoviceTaxNumber"));
        intent.putExtra("key_send_way", receiptParams.get("sendWay"));
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(intent, 11);
    }

    private void selectAddress() {
        Intent intent2 = new Intent(getActivity(), MyAddressActivity.class);
        intent2.putExtra("choose", true);
        // Opens the address list in choose-and-use mode; the pick returns under request code 10.
        intent2.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
        startActivityForResult(intent2, 10);
    }

    private void selectBonus() throws JSONException {
        Intent intentBonus = new Intent();

        JSONArray proList = new JSONArray();
        Gson gson = new Gson();
        for (ShoppingCartBean bean : getCartData().getProductCartList()) {
            ProductBean productBean = bean.getProductInfo();
            // Starts from the Gson form of the product, then sets the id, class and promotion
            // price explicitly and adds buyNum from the cart row.
            JSONObject productJson = new JSONObject(gson.toJson(productBean));
            productJson.put("productIdNo", productBean.getProductIdNo());
            productJson.put("productClass", productBean.getProductClass());
            productJson.put("pricePromote", productBean.getPricePromote());

            productJson.put("buyNum", bean.getBuyNumber());
            // Removes display and pricing fields, so SelectBonusActivity gets a trimmed product
            // list as a JSON string in "proList".
            productJson.remove("currentStatus");
            productJson.remove("notSalesArea");
            productJson.remove("postage");
            productJson.remove("postageDesc");
            productJson.remove("priceOrigin");
            productJson.remove("priceSale");
            productJson.remove("productCode");
            productJson.remove("productDesc");
            productJson.remove("productName");
            productJson.remove("productPic");
            productJson.remove("productSpec");
            productJson.remove("productThumbPic");
            productJson.remove("productUnit");
            productJson.remove("promoteDesc");
            productJson.remove("promptDesc");
            productJson.remove("providerName");
            productJson.remove("providerIdNo");
            productJson.remove("serviceDesc");
            proList.put(productJson);
        }
        Log.e("WR", proList.toString());
        intentBonus.putExtra("proList", proList.toString());
        intentBonus.setClass(getActivity(), SelectBonusActivity.class);
        // Request code 12 is matched in onActivityResult.
        startActivityForResult(intentBonus, 12);
    }

    private void sendPayRequest() throws JSONException {
        // Without an address no order is posted; the user is prompted and the address picker
        // opens.
        if (selectedAddress == null) {
            ToastFactory.showToast(getActivity(), "请选择收货地址");
            selectAddress();
            return;
        } else {
            JSONObject params = new JSONObject();
            params.put("consignee", selectedAddress.getName());
            // Same concatenation as the displayed address, with no separators between the parts.
            params.put("consigneeAddress", selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
            params.put("consigneePhone", selectedAddress.getPhone());
            // Number of coins to apply; 0 when the toggle is off.
            params.put("cloudNum", getCloudUsedCount());
            params.put("personIdNo", mUserManager.getPersonId());
            JSONObject productOrderBilling = new JSONObject();
            // The billing object is always sent with personIdNo, even when no invoice was chosen.
            productOrderBilling.put("personIdNo", mUserManager.getPersonId());
            //发票信息
            if (!StringUtil.isNull(receiptParams.get("receiptType"))) {
                productOrderBilling.put("invoiceType", receiptParams.get("receiptTypeName"));
                productOrderBilling.put("invoiceContent", receiptParams.get("recepitContent"));
                switch (Integer.parseInt(receiptParams.get("receiptType"))) {
                    case 1:
                        productOrderBilling.put("invoicePayee", receiptParams.get("receiptHeader"));
                        productOrderBilling.put("registeredAddress", receiptParams.get("registeredAddress"));
                        productOrderBilling.put("registeredPhone", receiptParams.get("registeredPhone"));
                        productOrderBilling.put("registeredPersonName", receiptParams.get("registeredPersonName"));
                        productOrderBilling.put("sendWay", receiptParams.get("sendWay"));
                        productOrderBilling.put("invoviceTaxNumber", receiptParams.get("invoviceTaxNumber"));
                        break;
                    case 2:
                        productOrderBilling.put("invoicePayee", receiptParams.get("receiptHeader"));
                        productOrderBilling.put("getInvoicePhone", receiptParams.get("phone"));
                        productOrderBilling.put("getInvoiceEmail", receiptParams.get("getInvoiceEmail"));
                        break;
                    case 3:
                        productOrderBilling.put("company", receiptParams.get("orgName"));
                        productOrderBilling.put("taxpayerId", receiptParams.get("taxCode"));
                        productOrderBilling.put("registeredAddress", receiptParams.get("regAddress"));
                        productOrderBilling.put("registeredPhone", receiptParams.get("regPhone"));
                        productOrderBilling.put("depositBank", receiptParams.get("bankName"));
                        productOrderBilling.put("bankAccount", receiptParams.get("bankAccount"));
                        break;
                    default:
                        break;
                }
                // A plain text summary joining type name, header and content with commas, for
                // example "typeName,header,content".
                params.put("invoiceInfo", receiptParams.get("receiptTypeName") + "," + receiptParams.get("receiptHeader") + "," + receiptParams.get("recepitContent"));
            }
            params.put("productOrderBilling", productOrderBilling);
            params.put("message", getLeaveMSG());
            // Always sent; it stays empty when no coupon was chosen.
            JSONArray bonusIdNos = new JSONArray();
            if (bonusNoIdArr != null) {
                for (int i = 0; i < bonusNoIdArr.length; i++) {
                    bonusIdNos.put(bonusNoIdArr[i]);
                }
            }
            params.put("bonusIdNos", bonusIdNos);//红包或者优惠券数组
            JSONArray productOrderDetailList = new JSONArray();
            Gson gson = new Gson();
            for (ShoppingCartBean bean : getCartData().getProductCartList()) {
                ProductBean proBean = bean.getProductInfo();
                // Each detail entry is the Gson form of the product plus stock id, quantity and
                // the thumbnail as productPic.
                JSONObject productJson = new JSONObject(gson.toJson(proBean));
                productJson.put("stockIdNo", bean.getStockIdNo());
                productJson.put("buyNum", bean.getBuyNumber());
                productJson.put("productPic", bean.getProductInfo().getProductThumbPic());
                // org.json removes a key whose value is put as null, so currentStatus is left out
                // of the entry.
                productJson.put("currentStatus", null);
                productJson.remove("productThumbPic");
                productJson.remove("sellOutSum");
                productJson.remove("brandIdNo");

                productOrderDetailList.put(productJson);
            }
            params.put("productOrderDetailList", productOrderDetailList);
            // The response is handled by the rq_add listener in initRQs.
            sendRQ(rq_add, params);
        }
    }

    /**
     * 绑定控制云币控件
     */
    public class CloudPayViewHolder {
        /**
         * Inner class so it can read and write the fragment's cloudPrice, totalPrice,
         * bonusTotalPrice, mCouldCount and tvCloundPrice directly; initViews must run before any
         * other method, since all of them use the bound views.
         */
        AddSubEditText addSubEditText;
        boolean isChecked = false;
        public ToggleButton tb_colorcloud_checked;
        TextView tv_colorcloud_des;
        TextView tv_colorcloud_count;

        public void setTotalCouldCount(double count) {
            // Only shows the balance; it does not change mCouldCount.
            tv_colorcloud_count.setText("" + NumberUtil.formatValue(count));
        }

        /**
         * Writes the fragment's cloudPrice field, recomputes the max while the toggle is on, and
         * then refreshes the totals.
         */
        public void setCloudPrice(double price) {
            cloudPrice = price;
            if (tb_colorcloud_checked.isChecked()) {
                calShowCloudCount();
            } else {
                addSubEditText.setValue(0);
            }
            updateCloudDes();
        }

        public void getCloudMax() {
            // Marks the editor selected, then fills in the largest allowed count and refreshes the
            // totals.
            addSubEditText.setSelected(true);
            calShowCloudCount();
            updateCloudDes();
        }

        private void updateCloudDes() {
            // The deduction is unit price times chosen coins, for example 0.1 × 500 = 50.
            double totalCloudPrice = (cloudPrice) * (getCloudCount());
            Log.e("WR CLOUND", "totalCloudPrice:" + totalCloudPrice + " cloudPrice:" + cloudPrice);
            tv_colorcloud_des.setText("抵用" + NumberUtil.formatValue(totalCloudPrice) + "元");
            tvCloundPrice.setText("-¥" + NumberUtil.formatValue(totalCloudPrice));
            // Continuing the example, 110 − 50 − 10 coupon = 50; a result below 0 is shown as 0.
            double finalPrice = getTotalFee() - totalCloudPrice - bonusTotalPrice;
            if (finalPrice < 0) {
                finalPrice = 0;
            }
            tv_total_cost.setText(NumberUtil.formatValue(finalPrice));
        }

        public double getTotalFee() {
            // Recomputed from the cart each time instead of read from totalPrice; both use the
            // same two values.
            return getCartData().getFinalTotalPrice() + getCartData().getFinalPostage();
        }

        public void setTBEnable(boolean b) {
            tb_colorcloud_checked.setEnabled(b);
        }

        /**
         * 是否可以使用云币支付
         */
        public boolean isEnable() {
            return tb_colorcloud_checked.isChecked();
        }

        /**
         * 使用云币数量
         */
        public double getCloudCount() {
            // Whatever the editor currently holds, up to the max set in calShowCloudCount.
            return addSubEditText.getValue();
        }

        public void initViews(View rootView) {
            // These lookups search the fragment root passed in, so that root must already hold the
            // coin views.
            addSubEditText = (AddSubEditText) rootView.findViewById(R.id.add_sub_edittext);

            tv_colorcloud_des = (TextView) rootView.findViewById(R.id.tv_colorcloud_des);
            tv_colorcloud_count = (TextView) rootView.findViewById(R.id.tv_colorcloud_count);
            tb_colorcloud_checked = (ToggleButton) rootView.findViewById(R.id.tb_colorcloud_checked);
            // Listeners are attached last, once all three views are bound.
            setListener();

        }


        public void calShowCloudCount() {
            // The most the user may spend is the order total minus bonusTotalPrice, divided by the
            // unit price, capped by the balance mCouldCount. For example, (110 - 10) / 0.1 =
            // 1000; with a balance of 500 the max and the value become 500. This reads totalPrice,
            // so setPriceAndPostage must have run first.
            double count = (totalPrice - bonusTotalPrice) * 1.0 / (cloudPrice);
            Log.e("WR cal", "count:" + count + " mCouldCount:" + mCouldCount);
            if (mCouldCount < count) {
                addSubEditText.setMax(mCouldCount);
                addSubEditText.setValue(mCouldCount);
            } else {
                addSubEditText.setMax(count);
                addSubEditText.setValue(count);
            }
        }


        private void setListener() {
            tb_colorcloud_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning on enables the editor and fills it with the largest allowed count;
                    // turning off zeroes it first, so the order sends 0 coins, and then disables
                    // it.
                    if (isChecked) {
                        addSubEditText.setEnabled(true);
                        calShowCloudCount();
                        updateCloudDes();
                    } else {
                        addSubEditText.setValue(0);
                        addSubEditText.setEnabled(false);
                        updateCloudDes();
                    }
                }
            });
            addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
                @Override
                public void onValueChanged(double value) {
                    // Every value change, including the setValue calls made here, refreshes the
                    // deduction and the payable total.
                    updateCloudDes();
                }
            });
        }

    }

}
