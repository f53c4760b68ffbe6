/*
 * Shows shipment tracking for an order: the first product's picture, a status label, a carrier
 * label, a tracking number and a list of tracking entries. Both the tracking data and the order
 * must come in the intent; if either is missing, the screen shows a toast and finishes. Everything
 * shown comes from those two extras, and no request is made.
 */
package com.hk1949.jkhypat.product.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.product.data.mode.OrderDetailTransport;
import com.hk1949.jkhypat.product.ui.adapter.OrderTransportAdapter;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

public class OrderTransportActivity extends NewBaseActivity {

    /*
        init
     */

    public final static String KEY_TRANSPORT = "key_transport";//OrderDetailTransport
    public static final String KEY_PRODUCT_ORDER = "key_product_order";//ProductOrderBean

    private CommonTitle commonTitle;
    private ImageView ivProductPic;
    private TextView tvCondition;
    private TextView tvSource;
    private TextView tvOrderNo;
    private ListView lvTransport;
    private OrderTransportAdapter orderTransportAdapter;
    private View layoutTransport;

    /*
        data
     */

    private OrderDetailTransport transport;
    private ProductOrderBean productOrder;

    /*
        initialize activity
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_transport);

        // initRequest is not called here because the screen only displays its extras.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            Toast.makeText(getActivity(),"参数传递错误",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        transport = (OrderDetailTransport) getIntent().getSerializableExtra(KEY_TRANSPORT);
        productOrder = (ProductOrderBean) getIntent().getSerializableExtra(KEY_PRODUCT_ORDER);
        // Both extras are required; either one being null sends onCreate to its error branch.
        return transport != null && productOrder != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        ivProductPic = (ImageView) findViewById(R.id.iv_pic);
        tvCondition = (TextView) findViewById(R.id.tv_condition);
        tvSource = (TextView) findViewById(R.id.tv_source);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        lvTransport = (ListView) findViewById(R.id.lv_transport);
        layoutTransport = findViewById(R.id.layout_transport);
    }

    @Override
    protected void initValue() {
        // The picture comes from the first detail entry only, loaded with the option set built
        // from default_shangpin.
        ImageLoader.displayImage(productOrder.getProductOrderDetailList().get(0).getProductPic(),ivProductPic, ImageLoader.getCommon(R.drawable.default_shangpin));
        // setText replaces the status text, with a leading space added, while the next two lines
        // append, so the text already in the layout stays in front of the carrier and number.
        tvCondition.setText(" "+transport.getStatusLabel());
        tvSource.append(transport.getComLabel());
        tvOrderNo.append(transport.getNu());

        // When there are no tracking entries, the whole section is hidden, but the adapter is
        // still attached to the empty list.
        if (transport.getData().isEmpty()) {
            layoutTransport.setVisibility(View.GONE);
        } else {
            layoutTransport.setVisibility(View.VISIBLE);
        }

        orderTransportAdapter = new OrderTransportAdapter(getActivity(),transport.getData());
        lvTransport.setAdapter(orderTransportAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }
}
