/*
 * Fetches a person's points balance and points history over HTTP GET, with the token in each URL.
 * Each query gives an anonymous callback to the inherited asyncBusinessRequester. On reply the
 * callback checks the "result" field for "success", parses the "data" field into model objects
 * with dataParser, and calls exactly one method of the caller's listener. Transport errors reach
 * the same fail method as errors the server reports.
 */
package com.hk1949.jkhypat.mine.integral.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.mine.integral.business.params.PointParamCreator;
import com.hk1949.jkhypat.mine.integral.business.response.OnQueryPointListener;
import com.hk1949.jkhypat.mine.integral.business.response.OnQueryPointRecordListener;
import com.hk1949.jkhypat.mine.integral.data.model.Point;
import com.hk1949.jkhypat.mine.integral.data.model.PointRecord;
import com.hk1949.jkhypat.mine.integral.data.net.PointUrl;
import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;

import java.util.List;

public class PointRequester extends BusinessRequester {
    /**
     * Fetches the points history; the token travels in the URL and the page parameters are sent with the request.
     */
    public String queryPointRecord(PageQueryParam pageQueryParam,String tokenid, final OnQueryPointRecordListener onQueryPointRecordListener) {

        // dataParser serializes the paging map from PointParamCreator, and the result is passed as
        // the request's parameter string.
        return asyncBusinessRequester.getViaHttp(PointUrl.queryPointRecord(tokenid),
                dataParser.toDataStr(PointParamCreator.createPointParams(pageQueryParam)),
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String data) {
                        String result = dataParser.getValue(data, "result", String.class);
                        // The literal comes first, so a missing "result" field counts as a failure
                        // instead of throwing.
                        if ("success".equals(result)) {
                            String dataStr = dataParser.getValue(data, "data", String.class);
                            List<PointRecord> list = dataParser
                                    .parseList(dataStr, PointRecord.class);
                            onQueryPointRecordListener.onQueryPointRecordSuccess(list);
                        } else {
                            // This query takes its failure text from the "message" field, while
                            // queryPoint reads "error". If the server renames its error field,
                            // both queries need the change.
                            onQueryPointRecordListener.onQueryPointRecordFail(getErrorException(dataParser.getValue(data, "message", String.class))
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onQueryPointRecordListener.onQueryPointRecordFail(error);
                    }
                }
        );
    }

    public String queryPoint(String tokenid,final OnQueryPointListener onQueryPointListener) {

        // No parameter string is sent, and the URL built from the token makes up the whole
        // request.
        return asyncBusinessRequester.getViaHttp(PointUrl.queryPoint(tokenid),
                null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String data) {
                        String result = dataParser.getValue(data, "result", String.class);
                        if ("success".equals(result)) {
                            String dataStr = dataParser.getValue(data, "data", String.class);
                            // Here the "data" field holds a single object, which is parsed into
                            // one Point.
                            Point point = dataParser.parseObject(dataStr, Point.class);
                            onQueryPointListener
                                    .onQueryPointSuccess(point);
                        } else {
                            onQueryPointListener
                                    .onQueryPointFail(getErrorException(dataParser.getValue(data, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onQueryPointListener.onQueryPointFail(error);
                    }
                }
        );
    }

}
