/*
 * Fills the order detail screen from the order in the host activity's intent, and loads shipment
 * tracking on request. initViews binds the text fields, inflates one row per order line into
 * lay_products, formats amounts with NumberUtil and hides the tracking button when the order has
 * no transport record. showTransport queries tracking through productRequester and opens
 * OrderTransportActivity with the result. onDestroy cancels whatever that requester still has
 * pending.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.bean.ProductOrderDetailBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.product.business.request.ProductRequester;
import com.hk1949.jkhypat.product.business.response.OnProductOrderTransportListener;
import com.hk1949.jkhypat.product.data.mode.OrderDetailTransport;
import com.hk1949.jkhypat.product.ui.activity.OrderTransportActivity;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.NumberUtil;

/**
 * 订单详情: shows the order handed in as extra "bean" (ProductOrderBean): number, date,
 * consignee, products, amounts and invoice; an order that was shipped can show its tracking.
 */
public class ProductOrderInfoFragment extends BaseFragment {

    /**
     * Shared by showTransport and onDestroy. Its pending queries are cancelled when the fragment
     * is destroyed.
     */
    private ProductRequester productRequester = new ProductRequester();

    private ProductOrderBean getOrder() {
        // Precondition: the host activity's intent must carry a ProductOrderBean as "bean", or
        // initViews fails on its first field.
        return (ProductOrderBean) getActivity().getIntent().getSerializableExtra("bean");
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_product_order_info);
        // final so the button listener below can pass the same order to showTransport.
        final ProductOrderBean order = getOrder();
        ((TextView) findViewById(R.id.tv_order_no)).setText("订单号:" + order.getOrderIdNo());
        ((TextView) findViewById(R.id.tv_order_date)).setText(DateUtil.getFormatDate(order.getOrderDateTime(), "yyyy-MM-dd HH:mm"));
        ((TextView) findViewById(R.id.tv_person_name)).setText(order.getConsignee());
        ((TextView) findViewById(R.id.tv_mobilephone)).setText(order.getConsigneePhone());
        ((TextView) findViewById(R.id.tv_address)).setText(order.getConsigneeAddr());
        LinearLayout layProducts = (LinearLayout) findViewById(R.id.lay_products);
        // A null detail list leaves the products section empty.
        if (order.getProductOrderDetailList() != null) {
            for (ProductOrderDetailBean detail : order.getProductOrderDetailList()) {
                // Inflated against lay_products for its layout params but not attached, then added
                // once below.
                View row = getActivity().getLayoutInflater().inflate(R.layout.single_textview, layProducts, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText(detail.getProductName() + " x" + detail.getBuyNum());
                layProducts.addView(row);
            }
        }
        ((TextView) findViewById(R.id.tv_total_price)).setText("¥" + NumberUtil.formatValue(order.getProductsMoney()));
        ((TextView) findViewById(R.id.tv_postage)).setText("¥" + NumberUtil.formatValue(order.getFreightCost()));
        ((TextView) findViewById(R.id.tv_bonus_price)).setText("-¥" + NumberUtil.formatValue(order.getBonus()));
        ((TextView) findViewById(R.id.tv_total_cost)).setText("¥" + NumberUtil.formatValue(order.getCharge()));
        ((TextView) findViewById(R.id.tv_receipt_content)).setText(order.getInvoiceInfo());

        Button btnTransport = (Button) findViewById(R.id.btn_transport);
        // With no transport record there is nothing to query, so the button is hidden instead of
        // wired.
        if (order.getProductOrderTransport() == null) {
            btnTransport.setVisibility(View.GONE);
        } else {
            btnTransport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTransport(order);
                }
            });
        }
    }

    private void showTransport(final ProductOrderBean order) {
        showProgressDialog("加载中");
        // The order's transport record is the query key. The order itself is captured so it can
        // travel with the result.
        productRequester.queryProductOrderTransport(order.getProductOrderTransport(), new OnProductOrderTransportListener() {
            @Override
            public void onProductOrderTransportSuccess(OrderDetailTransport orderDetailTransport) {
                hideProgressDialog();
                Intent intent = new Intent(getActivity(), OrderTransportActivity.class);
                // OrderTransportActivity receives both the tracking result and the order, under
                // its own keys.
                intent.putExtra(OrderTransportActivity.KEY_TRANSPORT, orderDetailTransport);
                intent.putExtra(OrderTransportActivity.KEY_PRODUCT_ORDER, order);
                startActivity(intent);
            }

            @Override
            public void onProductOrderTransportFail(Exception e) {
                // The dialog is hidden on failure too, then the error message is shown as a toast.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a tracking query still in flight from calling back into a destroyed fragment.
        productRequester.cancelAllRequest();
    }
}
