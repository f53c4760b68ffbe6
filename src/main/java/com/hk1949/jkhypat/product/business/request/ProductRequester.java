/*
 * Sends product-order requests to the server asynchronously and hands each reply to a listener
 * supplied by the caller. Each public method builds a URL with the order, express or appraisal URL
 * helpers, may turn a parameter map into a body with the inherited dataParser, and posts through
 * the inherited asyncBusinessRequester, returning whatever postViaHttp returns. Replies arrive in
 * onBusinessSuccess, where the parsed envelope's success() flag picks the listener's success or
 * fail callback; request errors arrive in onBusinessFail. Both failure paths pass only a message
 * string to getErrorException, so the listener gets what that builds, not the original exception
 * object.
 */
package com.hk1949.jkhypat.product.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.product.business.response.OnConfirmProductListener;
import com.hk1949.jkhypat.product.business.response.OnProductOrderRefundListener;
import com.hk1949.jkhypat.product.business.response.OnProductOrderTransportListener;
import com.hk1949.jkhypat.product.business.response.OnSaveOrderAppraiseListener;
import com.hk1949.jkhypat.product.business.response.OnSaveProductAppraiseListener;
import com.hk1949.jkhypat.product.data.mode.OrderDetailTransport;
import com.hk1949.jkhypat.product.data.mode.ProductOrderTransport;
import com.hk1949.jkhypat.product.data.net.ExpressUrl;
import com.hk1949.jkhypat.product.data.net.OrderappraiseUrl;
import com.hk1949.jkhypat.product.data.net.ProductOrderUrl;
import com.hk1949.jkhypat.product.data.net.ProductappraiseUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields of its own; every call relies on the dataParser and asyncBusinessRequester it
 * inherits from BusinessRequester.
 */
public class ProductRequester extends BusinessRequester {

    /**
     * The order id and token both go into the URL and the post has no body; success reports no
     * data to the listener.
     */
    public String ConfirmProductOrder(String orderIdNo, String token, final OnConfirmProductListener onConfirmProductListener) {
        String url = ProductOrderUrl.ConfirmProduct(orderIdNo, token);
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // Only the plain envelope is parsed; its data field is not read on this path.
                BusinessResponse businessResponse = dataParser.parseObject(data, BusinessResponse.class);
                if (businessResponse.success()) {
                    onConfirmProductListener.onConfirmProductSuccess();
                } else {
                    onConfirmProductListener.onConfirmProductFail(getErrorException(businessResponse.getMessage()));
                }

            }

            @Override
            public void onBusinessFail(Exception e) {
                // e.getMessage() can be null for an exception built without a message, and that
                // value is passed on as is.
                onConfirmProductListener.onConfirmProductFail(getErrorException(e.getMessage()));
            }
        });
    }

    /**
     * 查询物流
     */
    public String queryProductOrderTransport(ProductOrderTransport productOrderTransport, final OnProductOrderTransportListener onProductOrderTransportListener) {
        // Only the company and invoice number are taken from the ProductOrderTransport, its other
        // fields are not used, and the post carries no body.
        String url = ExpressUrl.queryOrderTransport(productOrderTransport.getTransportCompany(), productOrderTransport.getTransportInvoiceNo());
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                BusinessResponse businessResponse = dataParser.parseObject(data, BusinessResponse.class);
                if (businessResponse.success()) {
                    // The reply is parsed twice, first as the envelope and then its data string
                    // into OrderDetailTransport, which is what the listener receives.
                    OrderDetailTransport orderDetailTransport = dataParser.parseObject(businessResponse.getData(), OrderDetailTransport.class);
                    onProductOrderTransportListener.onProductOrderTransportSuccess(orderDetailTransport);
                } else {
                    onProductOrderTransportListener.onProductOrderTransportFail(getErrorException(businessResponse.getMessage()));
                }

            }

            @Override
            public void onBusinessFail(Exception e) {
                onProductOrderTransportListener.onProductOrderTransportFail(getErrorException(e.getMessage()));
            }
        });
    }

    /**
     * 保存商品评价
     */
    public String saveProductAppraise(String token, String productIdNo, String orderIdNo, float pointsAll, String comment, final OnSaveProductAppraiseListener onSaveProductAppraiseListener) {
        // The body holds the product id, the order id, the overall score and the comment text,
        // with the float score boxed into the map as a Float; the token travels in the URL, not
        // here.
        Map<String, Object> params = new HashMap<>();
        params.put("productIdNo", productIdNo);
        params.put("orderIdNo", orderIdNo);
        params.put("pointsAll", pointsAll);
        params.put("comment", comment);

        String url = ProductappraiseUrl.save(token);
        // toDataStr serializes the parameter map to the string sent as the request body.
        return asyncBusinessRequester.postViaHttp(url, dataParser.toDataStr(params), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // The empty braces create an anonymous subclass, so the full
                // GenericBusinessResponse<String> type survives erasure and getType() can report
                // it to the parser.
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject(data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                }.getType());
                // The String payload is never read; only success() and the message decide the
                // outcome.
                if (genericBusinessResponse.success()) {
                    onSaveProductAppraiseListener.onSaveProductAppraiseSuccess();
                } else {
                    onSaveProductAppraiseListener.onSaveProductAppraiseFail(getErrorException(genericBusinessResponse.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onSaveProductAppraiseListener.onSaveProductAppraiseFail(getErrorException(e.getMessage()));
            }
        });
    }

    /**
     * 商城订单评价
     */
    public String saveOrderAppraise(String token, String orderIdNo, float pointsCover, float pointsSpeed, float pointsAttitude, final OnSaveOrderAppraiseListener onSaveOrderAppraiseListener) {
        // Here the order id goes in the body rather than the URL, alongside three separate float
        // scores: pointsCover, pointsSpeed and pointsAttitude.
        Map<String, Object> params = new HashMap<>();
        params.put("orderIdNo", orderIdNo);
        params.put("pointsCover", pointsCover);
        params.put("pointsSpeed", pointsSpeed);
        params.put("pointsAttitude", pointsAttitude);
        String url = OrderappraiseUrl.save(token);
        return asyncBusinessRequester.postViaHttp(url, dataParser.toDataStr(params), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // Same type-token parse as in saveProductAppraise; the reply payload is discarded.
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject(data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                }.getType());
                if (genericBusinessResponse.success()) {
                    onSaveOrderAppraiseListener.onSaveOrderAppraiseSuccess();
                } else {
                    onSaveOrderAppraiseListener.onSaveOrderAppraiseFail(getErrorException(genericBusinessResponse.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onSaveOrderAppraiseListener.onSaveOrderAppraiseFail(getErrorException(e.getMessage()));
            }
        });
    }

    /**
     * 商城订单退款
     */
    public String productOrderRefund(String token, String orderIdNo, String refundReason, final OnProductOrderRefundListener onProductOrderRefundListener) {
        // Only the refund reason goes in the body; refundProductOrder puts both the order id and
        // the token into the URL.
        Map<String, Object> params = new HashMap<>();
        params.put("refundReason", refundReason);
        String url = ProductOrderUrl.refundProductOrder(orderIdNo, token);
        return asyncBusinessRequester.postViaHttp(url, dataParser.toDataStr(params), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // Parsed as the generic envelope even though no payload is used, matching the two
                // appraisal calls.
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject(data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                }.getType());
                if (genericBusinessResponse.success()) {
                    onProductOrderRefundListener.onProductOrderRefundSuccess();
                } else {
                    onProductOrderRefundListener.onProductOrderRefundFail(getErrorException(genericBusinessResponse.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onProductOrderRefundListener.onProductOrderRefundFail(getErrorException(e.getMessage()));
            }
        });
    }
}
