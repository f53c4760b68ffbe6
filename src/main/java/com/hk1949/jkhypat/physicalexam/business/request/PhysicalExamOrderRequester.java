/*
 * Sends the physical-exam order operations to the server through the inherited asynchronous
 * requester and reports each result to a caller-supplied listener. These operations are submitting
 * an order, cancelling, requesting a refund, looking up an order's bonuses, loading cancel or
 * refund reasons, and reading one order or a page of orders. Each method turns its input into a
 * request string with the inherited dataParser and posts or gets it. It returns the value the
 * requester hands back for that call. In the callback, a transport failure goes straight to the
 * listener's fail method. A reply that parses but reports no success becomes an exception built by
 * getErrorException from the server message. The class keeps no state of its own; each anonymous
 * callback only holds the listener it was given.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.global.data.net.SysDictUrl;
import com.hk1949.jkhypat.physicalexam.business.response.OnApplyRefundListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.ApplyRefund;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;
import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalExamUrl;
import com.hk1949.jkhypat.wealth.business.response.OnGetBonusListener;
import com.hk1949.jkhypat.wealth.data.model.Bonus;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检订单相关业务
 */
public class PhysicalExamOrderRequester extends BusinessRequester {
    /**
     * Submits a new order and, on success, reads the created order from the reply's "data" field
     * and hands it to onGetOrderSuccess.
     */
    public String commitOrder(String token, NewPhysicalExamOrder physicalExamAppoint, OnGetOrderListener onGetOrderListener) {
        // Clears the services list of the order's hospital before serializing, so those entries
        // are left out of the request body. This changes the caller's object in place, and both
        // null checks keep an order without physical or hospital info from failing here.
        if (physicalExamAppoint.getPhysicalInfo() != null && physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo() != null) {
            physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo().setServices(null);
        }
        String requestParams = dataParser.toDataStr(physicalExamAppoint);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.commitOrder(token), requestParams, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    // The data is first pulled out as a string and then parsed again as an order,
                    // rather than taken from result.getData() as the other methods do.
                    String dataStr = dataParser.getValue(response, "data", String.class);
                    NewPhysicalExamOrder order = dataParser.parseObject(dataStr, NewPhysicalExamOrder.class);
                    onGetOrderListener.onGetOrderSuccess(order);
                } else {
                    onGetOrderListener.onGetOrderFail(getErrorException(result.getMessage()));
                }

            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetOrderListener.onGetOrderFail(error);
            }
        });
    }

    /**
     * Cancels by posting the serialized reason object as the body. The success callback takes no
     * arguments, because only the envelope's success flag is checked.
     */
    public String cancelOrder(String token, OrderCancelReason cancelReason, OnCancelExamOrderListener onCancelExamOrderListener) {
        String paramsStr = dataParser.toDataStr(cancelReason);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.cancelOrder(token), paramsStr, new OnRequestBusinessListener() {

            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    onCancelExamOrderListener.onCancelExamOrderSuccess();
                } else {
                    onCancelExamOrderListener.onCancelExamOrderFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onCancelExamOrderListener.onCancelExamOrderFail(error);
            }
        });
    }

    /**
     * Overload that puts the order id into the URL and posts no body, but reports through the same
     * listener calls as the reason-based version.
     */
    public String cancelOrder(String orderId, String token, OnCancelExamOrderListener onCancelExamOrderListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.cancelOrder(orderId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    onCancelExamOrderListener.onCancelExamOrderSuccess();
                } else {
                    onCancelExamOrderListener.onCancelExamOrderFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onCancelExamOrderListener.onCancelExamOrderFail(error);
            }
        });
    }

    /**
     * Posts the serialized refund request; as with cancellation, the success callback carries no
     * data from the reply.
     */
    public String applyRefund(String token, ApplyRefund refund, OnApplyRefundListener onApplyRefundListener) {
        String paramsStr = dataParser.toDataStr(refund);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.applyRefund(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    onApplyRefundListener.onApplyRefundSuccess();
                } else {
                    onApplyRefundListener.onApplyRefundFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onApplyRefundListener.onApplyRefundFail(error);
            }
        });

    }

    /**
     * Uses GET rather than POST, with the order id carried in the URL.
     */
    public String getBonusOfOrder(String token, String orderIdNo, OnGetBonusListener onGetBonusListener) {
        return asyncBusinessRequester.getViaHttp(PhysicalExamUrl.getBonusOfOrder(token, orderIdNo), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                List<Bonus> bonusList = new ArrayList<>();
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    List<Bonus> bonuses = dataParser.parseList(result.getData(), Bonus.class);
                    // A missing or unparsable list arrives as an empty list, so onGetBonusSuccess
                    // always receives a non-null list that is separate from the parser's result.
                    if (bonuses != null) {
                        bonusList.addAll(bonuses);
                    }
                    onGetBonusListener.onGetBonusSuccess(bonusList);
                } else {
                    onGetBonusListener.onGetBonusFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetBonusListener.onGetBonusFail(error);
            }
        });

    }

    /**
     * Queries the system dictionary with a one-element key list, serialized as something like
     * ["order_cancel_reason"]. It then reads the entries stored under that same key from the
     * reply's data.
     */
    public String cancelReasons(OnCancelOrderReasonListener onCancelOrderReasonListener) {
        List<String> params = new ArrayList<>();
        params.add("order_cancel_reason");
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    // The key read back must match the one sent. A null result from parseList is
                    // replaced with an empty list, so the listener never gets null.
                    String reasonStr = dataParser.getValue(result.getData(), "order_cancel_reason", String.class);
                    List<OrderCancelReason> reasons = dataParser.parseList(reasonStr, OrderCancelReason.class);
                    if (reasons == null) {
                        reasons = new ArrayList<>();
                    }
                    onCancelOrderReasonListener.onCancelOrderReasonSuccess(reasons);
                } else {
                    onCancelOrderReasonListener.onCancelOrderReasonFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onCancelOrderReasonListener.onCancelOrderReasonFail(error);
            }
        });
    }

    /**
     * Same dictionary lookup as cancelReasons but keyed on refund reasons. The entries are still
     * parsed as OrderCancelReason and delivered through the cancel-reason listener.
     */
    public String cancelApplyRefundReasons(OnCancelOrderReasonListener onCancelOrderReasonListener) {
        List<String> params = new ArrayList<>();
        params.add("order_refund_reason");
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    String reasonStr = dataParser.getValue(result.getData(), "order_refund_reason", String.class);
                    List<OrderCancelReason> reasons = dataParser.parseList(reasonStr, OrderCancelReason.class);
                    if (reasons == null) {
                        reasons = new ArrayList<>();
                    }
                    onCancelOrderReasonListener.onCancelOrderReasonSuccess(reasons);
                } else {
                    onCancelOrderReasonListener.onCancelOrderReasonFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onCancelOrderReasonListener.onCancelOrderReasonFail(error);
            }
        });
    }

    /**
     * Posts with no body, using the token and order id in the URL. On success it passes the parsed
     * order directly, without any null substitution.
     */
    public String queryOrderDetail(String token, String orderIdNo, OnQueryPhysicalOrderListener onQueryPhysicalOrderListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.getOrderById(token, orderIdNo), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    onQueryPhysicalOrderListener.onQuerySuccess(dataParser.parseObject(result.getData(), NewPhysicalExamOrder.class));
                } else {
                    onQueryPhysicalOrderListener.onQueryFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onQueryPhysicalOrderListener.onQueryFail(error);
            }
        });
    }

    /**
     * Fetches one page of orders. The paging and filter fields come from the serialized
     * PageQueryParam.
     */
    public String queryPhysicalOrderList(String token, PageQueryParam queryParam, OnGetOrderListListener onGetOrderListListener) {
        String paramsStr = dataParser.toDataStr(queryParam);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.queryOrderList(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Deserializes off the callback through asyncParseObject. The anonymous
                // GenericTypeWrapper subclass captures the full nested type, an envelope around a
                // pager of orders, so the parser can build it.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<NewPhysicalExamOrder>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        // Unchecked cast: it holds only because the type passed to
                        // asyncParseObject above names this exact generic type.
                        GenericBusinessResponse<Pager<NewPhysicalExamOrder>> res = (GenericBusinessResponse<Pager<NewPhysicalExamOrder>>) o;
                        if (res.success()) {
                            // Reads the pager from a successful reply and swaps a null object list
                            // for an empty one. The total record count is passed alongside the
                            // page.
                            List<NewPhysicalExamOrder> orderLists = res.getData().getObjectList();
                            if (orderLists == null) {
                                orderLists = new ArrayList<>();
                            }
                            onGetOrderListListener.onGetOrderListSuccess(res.getData().getTotalRecord(), orderLists);
                        } else {
                            onGetOrderListListener.onGetOrderListFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetOrderListListener.onGetOrderListFail(error);
            }
        });
    }
}
