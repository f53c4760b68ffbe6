/*
 * Builds and sends asynchronous HTTP POST requests for physical-exam report operations and hands
 * each outcome to a caller-supplied listener. Every method follows one pattern. It builds a body
 * with the inherited dataParser, or sends none, and posts it through the inherited
 * asyncBusinessRequester to a URL built from the token and ids. In the callback it parses the
 * reply into a BusinessResponse and branches on success(). On success the payload is pulled from
 * the data part and passed to the listener's success method; a business failure wraps the reply's
 * top-level "error" field with getErrorException, and a transport failure forwards the exception
 * unchanged. Each method returns whatever string postViaHttp returns, and no state is kept between
 * calls.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetDictPhysicalItemListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetItemDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportTypeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnSaveReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnUpdateReportListener;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.data.model.ReportType;
import com.hk1949.jkhypat.physicalexam.data.net.DictPhysicalItemUrl;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalReportTypeUrl;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalReportUrl;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclass of BusinessRequester whose dataParser and asyncBusinessRequester carry out all
 * serialization and transport; the class declares no fields of its own.
 */
public class ReportRequester extends BusinessRequester {
    /**
     * 绑定手机号并查询用户名下的所有体检报告记录
     *
     * @param token            用户身份令牌
     * @param verifyCode       手机号及验证码，为null时不传
     * @param onGetReportListListener 查询监听
     * */
    public String bindAndQueryReportList(String token, VerifyCode verifyCode,
                                         final OnGetReportListListener onGetReportListListener) {
        // The map starts empty, so when verifyCode is null an empty map is serialized and the
        // server gets only what the token-based URL carries.
        Map<String, Object> maps = new HashMap<>();
        if (verifyCode!=null){
            maps.put("mobilephone",verifyCode.getMobilephone());
            maps.put("verifyCode",verifyCode.getVerifyCode());
        }

        String params = dataParser.toDataStr(maps);
        // The token is handed to the URL builder rather than the body; the reply's data holds the
        // reports under "objectList", which is first read out as a string and then parsed a second
        // time into HealthReport objects.
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.bindAndQueryUserReport(token),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);
                        if (result.success()) {
                            List<HealthReport> reportList = dataParser.parseList(
                                    dataParser.getValue(result.getData(), "objectList", String.class), HealthReport.class);
                            // If parseList yields null, an empty list is passed instead, so the
                            // success callback never receives null from this method.
                            if (reportList == null) {
                                reportList = new ArrayList<>();
                            }
                            onGetReportListListener.onGetReportListSuccess(reportList);
                        } else {
                            // The error text is read from the top-level "error" field of the raw
                            // reply, not from the parsed BusinessResponse, and is turned into an
                            // exception by the inherited getErrorException.
                            onGetReportListListener.onGetReportListFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        // Transport-level failures skip all parsing and pass the original
                        // exception straight to the listener.
                        onGetReportListListener.onGetReportListFail(error);
                    }
                });
    }

    //正常登陆的拉取个人报告接口
    public String queryReportList( String token, int pageNo, int pageCount, int personIdNo, final OnGetReportListListener onGetReportListListener) {
        // Unlike the bind variant, the body always carries pageNo, pageCount and personIdNo; for
        // example pageNo 1, pageCount 10 and personIdNo 42 become three keys with those values.
        Map<String, Object> maps = new HashMap<>();
        maps.put("pageNo",pageNo);
        maps.put("pageCount",pageCount);
        maps.put("personIdNo",personIdNo);

        String params = dataParser.toDataStr(maps);
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.queryArchivePhysical(token),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);
                        if (result.success()) {
                            // Reply handling matches bindAndQueryReportList: "objectList" inside
                            // data is parsed into HealthReport, and a null result becomes an empty
                            // list.
                            List<HealthReport> reportList = dataParser.parseList(
                                    dataParser.getValue(result.getData(), "objectList", String.class), HealthReport.class);
                            if (reportList == null) {
                                reportList = new ArrayList<>();
                            }
                            onGetReportListListener.onGetReportListSuccess(reportList);
                        } else {
                            onGetReportListListener.onGetReportListFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetReportListListener.onGetReportListFail(error);
                    }
                });

    }

    public String deleteReportById(String reportId,String token,final OnDeleteReportListener onDeleteReportListener){
        // The report to delete is identified only through the URL built from reportId and token,
        // so the body is an empty string.
        String params = "";
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.deleteArchivePhysicalFile(reportId, token),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                        if (result.success()) {
                            // A successful delete carries no payload; the listener is only told
                            // that the server accepted it.
                            onDeleteReportListener.onDeleteReportListSuccess();
                        } else {
                            onDeleteReportListener.onDeleteReportListFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onDeleteReportListener.onDeleteReportListFail(error);
                    }
                });
    }

    /**
     * 根据体检就诊记录ID，查询该就诊记录的报告详情
     *
     * @param visitId
     * @param token
     */
    public String queryReportDetail(
            int visitId, String token, final OnGetReportDetailListener onGetReportDetailListener) {
        // Posts with a null body; the visit is identified by visitId through the URL builder.
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.queryReportByVisitId(visitId, token),
                null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);
                        if (result.success()) {
                            // The whole data part is parsed as one HealthReport, with no null
                            // fallback, so the listener receives whatever parseObject returns.
                            HealthReport report = dataParser.parseObject(result.getData(), HealthReport.class);
                            onGetReportDetailListener.onGetReportDetailSuccess(report);
                        } else {
                            onGetReportDetailListener.onGetReportDetailFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetReportDetailListener.onGetReportDetailFail(error);
                    }
                });
    }

    /**
     * 查询报告类型
     *
     * @param token
     */
    public String queryReportType(String token, final OnGetReportTypeListener onGetReportTypeListener) {
        // Fetches report types with a null body and only the token passed to the URL builder.
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportTypeUrl.queryArchiveType(token),
                null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);
                        if (result.success()) {
                            // Here data itself is the array, unlike the report-list calls that
                            // read it out of "objectList"; a null result again becomes an empty
                            // list.
                            List<ReportType> types = dataParser.parseList(
                                    result.getData(), ReportType.class);
                            if (types == null) {
                                types = new ArrayList<>();
                            }
                            onGetReportTypeListener.onGetReportTypeSuccess(types);
                        } else {
                            onGetReportTypeListener.onGetReportTypeFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetReportTypeListener.onGetReportTypeFail(error);
                    }
                });
    }

    public String saveReport(String token,HealthReport report,final OnSaveReportListener onSaveReportListener){
        // The whole HealthReport is serialized by dataParser and sent as the body, while the token
        // goes to the URL builder.
        String params = dataParser.toDataStr(report);

        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.saveReport(token),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);

                        if (result.success()) {
                            // Success is reported without payload; the saved report is not read
                            // back from the reply.
                            onSaveReportListener.onSaveReportSuccess();
                        } else {
                            onSaveReportListener.onSaveReportFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onSaveReportListener.onSaveReportFail(error);
                    }
                });
    }
    public String updateReport(String token,HealthReport report,final OnUpdateReportListener onUpdateReportListener){
        // Sends the serialized report exactly as saveReport does; only the URL, built by
        // PhysicalReportUrl.updateReport, differs, and success is likewise reported without
        // payload.
        String params = dataParser.toDataStr(report);

        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.updateReport(token),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);

                        if (result.success()) {
                            onUpdateReportListener.onUpdateReportSuccess();
                        } else {
                            onUpdateReportListener.onUpdateReportFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onUpdateReportListener.onUpdateReportFail(error);
                    }
                });
    }

    /**
     * 根据体检就诊记录id获取体检项目
     *
     * @param visitIdNo
     * @param token
     */
    public String getItemDetailLists( int visitIdNo,String token,final OnGetItemDetailListener onGetItemDetailListener) {

        // Uses the same visit-id URL as queryReportDetail but keeps only the "itemInfos" array
        // from data, parsed into DictPhysicalItem rather than a full HealthReport.
        return asyncBusinessRequester.postViaHttp(
                PhysicalReportUrl.queryReportByVisitId(visitIdNo, token),
                null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(
                                response, BusinessResponse.class);
                        if (result.success()) {
                            String arrStr = dataParser.getValue(result.getData(), "itemInfos", String.class);
                            List<DictPhysicalItem> items = dataParser.parseList(arrStr, DictPhysicalItem.class);
                            // A null parse result becomes an empty list, so the success callback
                            // always gets a list.
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            onGetItemDetailListener.onGetItemDetailSuccess(items);
                        } else {
                            onGetItemDetailListener.onGetItemDetailFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetItemDetailListener.onGetItemDetailFail(error);
                    }
                });
    }

    /**
     * 查询物理检查条目字典
     *
     * @param groupIdNo 物理检查条目分类代码
     * @param token   用户身份令牌
     */
    public String queryDicPhysicalItem(int groupIdNo, String token, final OnGetDictPhysicalItemListener onGetDictPhysicalItemListener) {
        // groupIdNo and token both go to the URL builder and the body is null.
        return asyncBusinessRequester.postViaHttp(
                DictPhysicalItemUrl.queryDicPhysicalItem(groupIdNo,token),
                null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                        if (result.success()) {
                            // data is parsed directly as a DictPhysicalItem array; null is
                            // replaced by an empty list before logging, so the loop and the size
                            // call always operate on a list.
                            List<DictPhysicalItem> items = dataParser.parseList(result.getData(), DictPhysicalItem.class);
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            // Logs each item's name and then the item count through Logger.e
                            // before the listener is called; the list itself is not changed.
                            for (DictPhysicalItem tempItem:items) {
                                Logger.e("dev getItemName"," getItemName "+tempItem.getItemName());
                            }
                            Logger.e("dev size2"," items size value "+ items.size());

                            onGetDictPhysicalItemListener.onGetDictPhysicalItemSuccess(items);
                        } else {
                            onGetDictPhysicalItemListener.onGetDictPhysicalItemFail(getErrorException(
                                    dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetDictPhysicalItemListener.onGetDictPhysicalItemFail(error);
                    }
                });
    }


}
