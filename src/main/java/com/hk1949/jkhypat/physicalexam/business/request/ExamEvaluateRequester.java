/*
 * Submits an evaluation of a physical-exam order: the OrderEvaluate is serialized as the POST
 * body, the token goes into the URL, and the reply is reduced to a bare success or a failure
 * carrying an exception. Both a business-level refusal, with its message taken from the raw
 * reply's "message" key, and a transport error end in onExamEvaluateFail.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnExamEvaluateListener;
import com.hk1949.jkhypat.physicalexam.data.model.OrderEvaluate;
import com.hk1949.jkhypat.physicalexam.data.net.OrderEvaluateUrl;

/**
 * 体检订单评论
 */
public class ExamEvaluateRequester extends BusinessRequester {

    /**
     * 体检订单评论
     */
    public String examEvaluate(final String token, final OrderEvaluate orderEvaluate, final OnExamEvaluateListener onExamEvaluateListener) {

        // The whole OrderEvaluate is serialized by dataParser into the request body.
        String requestParams = dataParser.toDataStr(orderEvaluate);

        // Returns whatever postViaHttp returns; the outcome is delivered only through the
        // listener.
        return asyncBusinessRequester.postViaHttp(OrderEvaluateUrl.examEvaluate(token),
                requestParams,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {
                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        // Nothing from the reply's data is passed on; success alone is reported.
                        if (businessResponse.success()) {
                            // 评论成功
                            onExamEvaluateListener.onExamEvaluateSuccess();
                        } else {
                            // 评论不成功
                            onExamEvaluateListener.onExamEvaluateFail(
                                    getErrorException(
                                            dataParser.getValue(responseStr,
                                                    "message",
                                                    String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onExamEvaluateListener.onExamEvaluateFail(e);
                    }
                });
    }

}
