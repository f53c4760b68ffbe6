/*
 * Loads filter options for the physical-exam package and hospital screens from the system
 * dictionary. Each method posts a list of dictionary names to the same SysDictUrl.query endpoint,
 * then reads the reply's data as an object keyed by those names, each value being a serialized
 * list that is parsed into its model class. Lists that come back null are replaced by empty lists
 * before PhysicalExamProcessor turns hospital types, levels and crowds into string maps.
 * queryPackageByFilter alone parses on a new thread and posts its results to the main thread; the
 * other two call their listeners from within the request callback.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import android.os.Handler;
import android.os.Looper;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.net.SysDictUrl;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPackageCrowdListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetTypeAndLevelListener;
import com.hk1949.jkhypat.physicalexam.data.model.CrowdType;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.physicalexam.data.model.HospitalLevel;
import com.hk1949.jkhypat.physicalexam.data.model.HospitalType;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索服务器筛选条件
 */
public class PhysicalExamByConditionRequester extends BusinessRequester {

    /**
     * 获取医院类型和等级
     */
    public String queryTypeAndLevel(final String token, final OnGetTypeAndLevelListener onGetTypeAndLevelListener) {

        // The body is the raw list of dictionary names, serialized as a sequence of two strings;
        // the reply is read back by the same names, so the order here does not matter.
        List params = new ArrayList<>();
        params.add("hospital_level");
        params.add("hospital_type");

        String paramsStr = dataParser.toDataStr(params);


        // The token is not part of this URL or body; the dictionary query is sent without it.
        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {

                        // The reply is first parsed as a plain BusinessResponse so success is
                        // checked before any dictionary is read.
                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        if (businessResponse.success()) {

                            // Each dictionary entry arrives as a serialized list inside data, so
                            // it is first extracted as a string and then parsed with parseList.
                            String typeStr = dataParser.getValue(businessResponse.getData(),
                                    "hospital_type", String.class);

                            String levelStr = dataParser.getValue(businessResponse.getData(),
                                    "hospital_level", String.class);

                            List<HospitalType> typeLists = dataParser.parseList(typeStr, HospitalType.class);

                            List<HospitalLevel> levelLists = dataParser.parseList(levelStr, HospitalLevel.class);


                            // If parseList yields null, an empty list is substituted so the
                            // processor calls below never receive null.
                            if (typeLists == null) {
                                typeLists = new ArrayList<>();
                            }
                            if (levelLists == null) {
                                levelLists = new ArrayList<>();
                            }
                            // The type and level lists are each reduced to a String-to-String map
                            // by PhysicalExamProcessor.
                            Map<String, String > type =  PhysicalExamProcessor.getTypes(typeLists);
                            Map<String, String > level = PhysicalExamProcessor.getLevels(levelLists);


                            // Note the argument order: the level map comes first and the type map
                            // second.
                            onGetTypeAndLevelListener.onGetTypeAndLevelSuccess(level, type);

                        } else {
                            // The failure text is read from the raw reply's "message" key.
                            onGetTypeAndLevelListener.onGetTypeAndLevelFail(
                                    getErrorException(
                                            dataParser.getValue(responseStr,
                                                    "message",
                                                    String.class)));
                        }

                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetTypeAndLevelListener.onGetTypeAndLevelFail(e);
                    }
                });
    }


    /**
     * 检索体检套餐获取 按条件筛选类型，按普查/专项检查过滤套餐，排序方式
     */
    public String queryPackageByFilter(String token, final OnGetByFilterTypeListener onGetByFilterTypeListener) {

        // Four dictionaries are fetched in one request; the reply is read by name, so the list
        // order is irrelevant.
        List params = new ArrayList<>();
        params.add("physical_package_type");       // 套餐类型
        params.add("physical_orderby_type");       // 排序方式
        params.add("physical_filter_type");        // 按普查/专项筛选的类型
        params.add("appropriate_crowd");           // 适宜人群


        String paramsStr = dataParser.toDataStr(params);


        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(final String responseStr) {

                        // Both branches of the worker below deliver through this main-looper
                        // handler, so the success and business-failure callbacks run on the main
                        // thread.
                        final Handler mainHandler = new Handler(Looper.getMainLooper());

                        // 在子线程中解析，结果回调到主线程
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // responseStr is declared final in the callback signature so this
                                // runnable can capture it.
                                BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                        BusinessResponse.class);
                                if (businessResponse.success()) {

                                    String packageTypeStr = dataParser.getValue(businessResponse.getData(),
                                            "physical_package_type", String.class);

                                    String filterTypeStr = dataParser.getValue(businessResponse.getData(),
                                            "physical_filter_type", String.class);

                                    String orderbyTypeStr = dataParser.getValue(businessResponse.getData(),
                                            "physical_orderby_type", String.class);

                                    String crowdTypeStr = dataParser.getValue(businessResponse.getData(),
                                            "appropriate_crowd", String.class);


                                    // Each of the four dictionaries goes through the same
                                    // extract-then-parseList step as in queryTypeAndLevel.
                                    List<PackageType> p = dataParser.parseList(packageTypeStr, PackageType.class);

                                    List<FilterType> f = dataParser.parseList(filterTypeStr, FilterType.class);

                                    List<SortType> o = dataParser.parseList(orderbyTypeStr, SortType.class);

                                    List<CrowdType> c = dataParser.parseList(crowdTypeStr, CrowdType.class);


                                    // These are final so the runnables posted to mainHandler can
                                    // capture them; each is assigned once below, falling back to a
                                    // new empty list when parsing gave null.
                                    final List<PackageType> packageLists;
                                    final List<FilterType> filterLists;
                                    final List<SortType> orderbyLists;
                                    final List<CrowdType> crowdLists;

                                    if (p == null) {
                                        packageLists = new ArrayList<>();
                                    } else {
                                        packageLists = p;
                                    }

                                    if (f == null) {
                                        filterLists = new ArrayList<>();
                                    } else {
                                        filterLists = f;
                                    }

                                    if (o == null) {
                                        orderbyLists = new ArrayList<>();
                                    } else {
                                        orderbyLists = o;
                                    }

                                    if (c == null) {
                                        crowdLists = new ArrayList<>();
                                    } else {
                                        crowdLists = c;
                                    }

                                    // Only the crowd list is converted to a map; the package,
                                    // filter and sort lists reach the listener as parsed model
                                    // lists.
                                    final Map<String, String> crowds = PhysicalExamProcessor.getCrowdType(crowdLists);

                                    // The map and lists are handed to the main thread; the worker
                                    // does not touch them after posting.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            onGetByFilterTypeListener.onGetByFilterTypeSuccess(packageLists, filterLists,
                                                    orderbyLists, crowds);
                                        }
                                    });
                                } else {

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The error message is extracted inside the posted
                                            // runnable, so this lookup runs on the main thread.
                                            onGetByFilterTypeListener.onGetByFilterTypeFail(
                                                    getErrorException(dataParser.getValue(responseStr, "message", String.class)));
                                        }
                                    });

                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // This transport-failure callback is invoked directly, not through
                        // mainHandler, so it runs on whichever thread the requester calls
                        // onBusinessFail on.
                        onGetByFilterTypeListener.onGetByFilterTypeFail(e);
                    }
                });
    }


    /**
     * 获取适合人群
     */
    public String queryPackageCrowd(String token, final OnGetPackageCrowdListener onGetPackageCrowdListener) {

        // Requests only the crowd dictionary; it repeats the crowd part of queryPackageByFilter
        // but parses on the callback's own thread.
        List params = new ArrayList<>();
        params.add("appropriate_crowd");           // 适宜人群

        String paramsStr = dataParser.toDataStr(params);

        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {

                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        if (businessResponse.success()) {

                            String crowdTypeStr = dataParser.getValue(businessResponse.getData(),
                                    "appropriate_crowd", String.class);


                            // A null parse result is replaced with an empty list so getCrowdType
                            // always receives a list.
                            List<CrowdType> crowdLists = dataParser.parseList(crowdTypeStr, CrowdType.class);

                            if (crowdLists == null) {
                                crowdLists = new ArrayList<>();
                            }

                            Map<String, String> crowds = PhysicalExamProcessor.getCrowdType(crowdLists);

                            // With an empty dictionary the listener still receives whatever map
                            // getCrowdType builds from an empty list.
                            onGetPackageCrowdListener.onGetPackageCrowdSuccess(crowds);

                        } else {
                            onGetPackageCrowdListener.onGetPackageCrowdFail(
                                    getErrorException(
                                            dataParser.getValue(responseStr,
                                                    "message",
                                                    String.class)));
                        }

                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetPackageCrowdListener.onGetPackageCrowdFail(e);
                    }
                });

    }

}
