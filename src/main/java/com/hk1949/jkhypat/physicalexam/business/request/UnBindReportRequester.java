/*
 * Fetches exam reports not yet attached to the user and attaches chosen ones, reporting through
 * listeners. Both methods post a body built by the inherited dataParser to a URL made from the
 * token, then read the raw reply directly rather than through BusinessResponse. The top-level
 * "result" field must equal "success", the payload is parsed from "data", and failures take their
 * text from "message".
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnBindReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetUnBindReportListener;
import com.hk1949.jkhypat.physicalexam.data.model.ReportBinder;
import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;
import com.hk1949.jkhypat.physicalexam.data.net.HaPhysicalVisitUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnBindReportRequester extends BusinessRequester {

    public String queryUnAttachReports(String token,
                                       String mobilePhone,
                                       String verifyCode,
                                       final OnGetUnBindReportListener onGetUnBindReportListener){
        // The phone number and verification code are sent together in the body; neither is checked
        // for null here.
        Map<String, Object> params = new HashMap<>();
        params.put("mobilephone", mobilePhone);
        params.put("verifyCode",verifyCode);

        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(
                HaPhysicalVisitUrl.queryUnAttachReports(token), paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        String result = dataParser.getValue(response, "result", String.class);
                        // Putting the literal first means a missing "result" field, read as null,
                        // takes the failure branch instead of throwing.
                        if ("success".equals(result)){
                            // The parsed list is passed on as is, with no empty-list substitution.
                            List<UnBindExamReport> unBindExamReports = dataParser.parseList(
                                    dataParser.getValue(response, "data", String.class), UnBindExamReport.class);
                            onGetUnBindReportListener.onGetUnAttachReportSuccess(unBindExamReports);
                        } else {
                            onGetUnBindReportListener.onGetUnAttachReportFail(
                                    getErrorException(dataParser.getValue(response, "message", String.class))
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetUnBindReportListener.onGetUnAttachReportFail(error);
                    }
                }
        );
    }

    public String bindReports(String token,
                              List<ReportBinder> reportBinders,
                              final OnBindReportListener onBindReportListener) {
        // The list of ReportBinder objects is serialized directly, so the body is the list itself
        // rather than a map of named fields.
        String paramsStr = dataParser.toDataStr(reportBinders);

        return asyncBusinessRequester.postViaHttp(HaPhysicalVisitUrl.attachHospitalReports(token),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        String result = dataParser.getValue(response, "result", String.class);
                        if ("success".equals(result)){
                            // A successful bind answers with Person records in "data", which are
                            // passed to onBindReportSuccess, again without a null fallback.
                            List<Person> familyMembers = dataParser.parseList(
                                    dataParser.getValue(response, "data", String.class), Person.class
                            );
                            onBindReportListener.onBindReportSuccess(familyMembers);
                        } else {
                            onBindReportListener.onBindReportFail(
                                    getErrorException(dataParser.getValue(response, "message", String.class))
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        // Transport failures pass the original exception through unchanged.
                        onBindReportListener.onBindReportFail(error);
                    }
                });
    }

}
