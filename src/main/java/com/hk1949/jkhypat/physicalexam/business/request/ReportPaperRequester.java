/*
 * Fetches the physical-exam groups for report papers with a single POST. The reply's paged data is
 * unwrapped to its objectList and delivered as DictPhysicalGroup entries, and failures go to the
 * same listener.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportPaperListListener;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.data.net.DicPhysicalUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPaperRequester extends BusinessRequester {


    public String queryPhysicalGroups(String token, final OnGetReportPaperListListener onGetPhysicalGroupListListener) {
        // An empty JSONObject serializes to "{}", so the body is an empty JSON object; token
        // travels only in the URL.
        JSONObject object = new JSONObject();
        String params = object.toString();
        return asyncBusinessRequester.postViaHttp(DicPhysicalUrl.queryDicPhysical(token), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);

                if (result.success()) {
                    // Groups are read from the "objectList" field inside the envelope's data, and
                    // a null result becomes an empty list.
                    List<DictPhysicalGroup> groups = dataParser.parseList(dataParser.getValue(result.getData(), "objectList", String.class), DictPhysicalGroup.class);
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }
                    onGetPhysicalGroupListListener.onGetReportPaperListSuccess(groups);

                } else {
                    // Business errors use the raw response's "error" field, while transport errors
                    // pass through in onBusinessFail.
                    onGetPhysicalGroupListListener.onGetReportPaperListFail(getErrorException(dataParser.getValue(
                            response, "error", String.class
                    )));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetPhysicalGroupListListener.onGetReportPaperListFail(error);
            }
        });
    }


}
