/*
 * Sends the assessment module's HTTP POST requests through the inherited asyncBusinessRequester
 * and turns each reply into a typed callback on the caller's listener. Each method returns
 * whatever postViaHttp returns and delivers results only through the listener. A reply is first
 * checked through its envelope's success flag. On success the "data" field is parsed into models;
 * otherwise the "message" field is wrapped by getErrorException and sent to the fail callback.
 * Transport failures reported to onBusinessFail are forwarded unchanged.
 */
package com.hk1949.jkhypat.assessment.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.assessment.business.response.OnCommitAssessOrderListener;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessDetailListener;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessFactorListener;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessTypeListener;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.assessment.data.model.AssessOrder;
import com.hk1949.jkhypat.assessment.data.model.AssessResult;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.assessment.data.net.AssessFactorUrl;
import com.hk1949.jkhypat.assessment.data.net.AssessOrderUrl;
import com.hk1949.jkhypat.assessment.data.net.AssessTypeDictUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;

import java.util.ArrayList;
import java.util.List;

public class AssessRequester extends BusinessRequester {

    /**
     * Fetches all assessment types with no request body.
     */
    public String queryAssessType(final OnGetAssessTypeListener onGetAssessTypeListener) {
        return asyncBusinessRequester.postViaHttp(AssessTypeDictUrl.getAssessList(), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The envelope is parsed only to read its success flag; the payload is pulled
                // separately from the raw response string.
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    // The "data" value is read back as a JSON string and then parsed a second time
                    // as a list of AssessType.
                    List<AssessType> assessTypes = dataParser.parseList(dataParser.getValue(response, "data", String.class), AssessType.class);
                    // If parseList yields null, the listener receives an empty list instead.
                    if (assessTypes == null) {
                        assessTypes = new ArrayList<>();
                    }
                    onGetAssessTypeListener.onGetByFilterTypeSuccess(assessTypes);
                } else {
                    onGetAssessTypeListener.onGetByFilterTypeFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAssessTypeListener.onGetByFilterTypeFail(error);
            }
        });
    }

    /**
     * Fetches one assessment type by id; unlike queryAssessType, the parsed type is passed on
     * without a null check.
     */
    public String getAssessDetail(int assessTypeId, final OnGetAssessDetailListener onGetAssessDetailListener) {
        return asyncBusinessRequester.postViaHttp(AssessTypeDictUrl.getAssessDetail(assessTypeId), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    AssessType type = dataParser.parseObject(dataParser.getValue(response, "data", String.class), AssessType.class);
                    onGetAssessDetailListener.onGetAssessDetailSuccess(type);
                } else {
                    onGetAssessDetailListener.onGetAssessDetailFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAssessDetailListener.onGetAssessDetailFail(error);
            }
        });
    }

    /**
     * Fetches the factors for factorType. Deserialization goes through asyncParseObject, so the
     * listener is called from the deserialize callback rather than directly inside
     * onBusinessSuccess.
     */
    public String getAssessFactor(int factorType, final OnGetAssessFactorListener onGetAssessFactorListener) {
        return asyncBusinessRequester.postViaHttp(AssessFactorUrl.getAssessFactor(factorType), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The anonymous GenericTypeWrapper subclass carries the full generic type, so the
                // parser can build a List<AssessFactor> inside the envelope instead of untyped
                // data.
                dataParser.asyncParseObject(response
                        , new GenericTypeWrapper<GenericBusinessResponse<List<AssessFactor>>>() {
                        }.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object o) {
                                // This unchecked cast matches the type token passed to
                                // asyncParseObject above.
                                GenericBusinessResponse<List<AssessFactor>> res =
                                        (GenericBusinessResponse<List<AssessFactor>>) o;
                                if (res.success()) {
                                    List<AssessFactor> factors = res.getData();
                                    // A missing data list is turned into an empty list, so the
                                    // listener never receives null on success.
                                    if (factors == null) {
                                        factors = new ArrayList<>();
                                    }
                                    onGetAssessFactorListener.onGetAssessFactorSuccess(factors);
                                } else {
                                    // The error text comes from the typed envelope's message
                                    // field, not from a second read of the raw string.
                                    onGetAssessFactorListener.onGetAssessFactorFail(getErrorException(res.getMessage()));
                                }
                            }
                        });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAssessFactorListener.onGetAssessFactorFail(error);
            }
        });
    }

    /**
     * Commits an assessment order and delivers the server's AssessResult. The token goes into the
     * URL and the serialized order is the POST body.
     */
    public String assessOrderCommit(String token, AssessOrder order
            , final OnCommitAssessOrderListener onCommitAssessOrderListener) {
        // The order is serialized on the calling thread before the request is sent.
        String paramStr = dataParser.toDataStr(order);
        return asyncBusinessRequester.postViaHttp(AssessOrderUrl.commitAssessOrder(token), paramStr
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                        if (result.success()) {
                            AssessResult assessResult = dataParser.parseObject(dataParser.getValue(response, "data", String.class), AssessResult.class);
                            onCommitAssessOrderListener.onCommitAssessOrderSuccess(assessResult);
                        } else {
                            onCommitAssessOrderListener.onCommitAssessOrderFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onCommitAssessOrderListener.onCommitAssessOrderFail(error);
                    }
                });
    }

}
