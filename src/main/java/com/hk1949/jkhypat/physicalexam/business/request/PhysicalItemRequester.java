/*
 * Wraps three exam-item queries, each POSTed through the inherited asyncBusinessRequester and
 * decoded with the inherited dataParser. Each method registers an anonymous listener that parses
 * the reply into a BusinessResponse envelope and branches on success(). On success it turns the
 * data into a list, replacing a null list with an empty one so callers never get null. On a
 * business error it reads the raw reply's "error" field and reports it through the caller's
 * listener. On a transport error it passes the exception through unchanged.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetClassesListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetExamByIconListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetItemListListener;
import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalItemUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalItemRequester extends BusinessRequester {

    /**
     * Sends no body; the category endpoint comes entirely from PhysicalItemUrl.queryClasses(). The
     * returned string is whatever postViaHttp gives back; the categories only reach the caller
     * through onGetClassesListener.
     */
    public String queryItemClasses(final OnGetClassesListener onGetClassesListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryClasses(), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);

                // success() decides the branch, so a reply whose data is valid but not flagged
                // successful still goes to the fail callback.
                if (result.success()) {
                    // Here the envelope's data is itself the JSON array of categories, unlike
                    // queryExamByCon, where the list sits one level deeper.
                    List<ExamProjectCategory> categories = dataParser.parseList(result.getData(), ExamProjectCategory.class);
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    onGetClassesListener.onGetClassesSuccess(categories);
                } else {
                    // The message comes from the top-level "error" field of the raw response
                    // string, not from the parsed envelope.
                    onGetClassesListener.onGetClassesFail(getErrorException(dataParser.getValue(
                            response, "error", String.class
                    )));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetClassesListener.onGetClassesFail(error);
            }
        });
    }

    /**
     * classCode is carried only in the URL built by PhysicalItemUrl.queryPhysicalItem, and the
     * body is null.
     */
    public String queryItemList(String classCode, final OnGetItemListListener onGetItemListListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryPhysicalItem(classCode), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);

                if (result.success()) {
                    // The data is parsed directly as a CatesExamCode array; a null result becomes
                    // an empty list before the callback.
                    List<CatesExamCode> cateLists = dataParser.parseList(result.getData(), CatesExamCode.class);
                    if (cateLists == null) {
                        cateLists = new ArrayList<>();
                    }
                    onGetItemListListener.onGetItemListSuccess(cateLists);

                }else {
                    onGetItemListListener.onGetItemListFail(getErrorException(dataParser.getValue(
                            response, "error", String.class
                    )));
                }
            }


            @Override
            public void onBusinessFail(Exception error) {
                onGetItemListListener.onGetItemListFail(error);
            }
        });
    }

    /**
     * Unlike the other two queries, this one sends a body built from the paging and search fields
     * of cate, so cate must not be null.
     */
    public String queryExamByCon(CatesExamCode cate,final OnGetExamByIconListener onGetExamByIconListener) {
        Map<String,String> maps = new HashMap<>();
        // Numbers are sent as strings via concatenation, e.g. page 2 with 20 per page becomes
        // "pageNo":"2" and "pageCount":"20".
        maps.put("pageNo",cate.getPageNo()+"");
        maps.put("pageCount",cate.getPageCount()+"");
        maps.put("search",cate.getSearchName());
        String paramsStr=dataParser.toDataStr(maps);

        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryExamByCon(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);

                if (result.success()) {
                    // The data is a paged object here, so the item array is pulled from its
                    // "objectList" field as a string and then parsed into CatesExamCode entries.
                    List<CatesExamCode> cateLists = dataParser.parseList(dataParser.getValue(result.getData(),"objectList",String.class), CatesExamCode.class);
                    if (cateLists == null) {
                        cateLists = new ArrayList<>();
                    }
                    onGetExamByIconListener.onGetExamByIconSuccess(cateLists);

                }else {
                    onGetExamByIconListener.onGetExamByIconFail(getErrorException(dataParser.getValue(
                            response, "error", String.class
                    )));
                }
            }


            @Override
            public void onBusinessFail(Exception error) {
                onGetExamByIconListener.onGetExamByIconFail(error);
            }
        });


    }



}
