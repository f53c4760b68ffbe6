/*
 * Queries the server for schools filtered either by county code or by a list of hospital ids and
 * delivers them to an OnGetSchoolListener. Both public methods funnel into querySchool, passing
 * null for the filter they do not use. Unlike plain parsing, the reply is deserialized
 * asynchronously into a typed GenericBusinessResponse holding a List of School, and the listener
 * is called from that second callback.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.data.net.SchoolUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolRequester extends BusinessRequester {

    public String querySchoolByCounty(String countyCode,
                                      final OnGetSchoolListener onGetSchoolListener) {
        return querySchool(null, countyCode, onGetSchoolListener);
    }

    public String querySchoolByHospital(List<Integer> hospitalIdNos,
                                        final OnGetSchoolListener onGetSchoolListener) {
        return querySchool(hospitalIdNos, null, onGetSchoolListener);
    }

    /**
     * Both keys are always put into the map, one of them null; how a null value appears in the
     * body depends on dataParser.toDataStr.
     */
    private String querySchool(List<Integer> hospitalIdNos, String countyCode,
                               final OnGetSchoolListener onGetSchoolListener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("county", countyCode);
        maps.put("relateHospitalIds", hospitalIdNos);

        String params = dataParser.toDataStr(maps);
        return asyncBusinessRequester.postViaHttp(
                SchoolUrl.getSchools(),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // The anonymous GenericTypeWrapper subclass captures the full generic
                        // type, so the parser can build School elements inside the response rather
                        // than untyped objects.
                        dataParser.asyncParseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse<List<School>>>() {
                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object o) {
                                        // The unchecked cast matches the type token given to
                                        // asyncParseObject above.
                                        GenericBusinessResponse<List<School>> data =
                                                (GenericBusinessResponse<List<School>>) o;
                                        if (data.success()) {
                                            // A null data list becomes an empty list; on failure
                                            // the message comes from the parsed response's
                                            // getMessage, not from an "error" field.
                                            List<School> schoolList = data.getData() == null ? new
                                                    ArrayList<School>() : data.getData();
                                            onGetSchoolListener.onGetSchoolSuccess(schoolList);
                                        } else {
                                            onGetSchoolListener.onGetSchoolFail(
                                                    getErrorException(data.getMessage())
                                            );
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        // Transport failures reach the listener directly, without any parsing.
                        onGetSchoolListener.onGetSchoolFail(error);
                    }
                });
    }

}
