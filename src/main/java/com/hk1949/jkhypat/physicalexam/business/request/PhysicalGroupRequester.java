/*
 * Sends the group physical-exam requests and delivers typed results to listeners. These requests
 * cover the group history list, the group's person, a group's hospitals with their packages, and
 * booking times. Every reply is turned into a GenericBusinessResponse of the needed type by the
 * inherited dataParser.asyncParseObject, then split into the listener's success or fail path.
 * getErrorException builds the fail path when the envelope reports no success, while a transport
 * failure passes its exception through unchanged. The private GroupDetailWrapper classes describe
 * the detail reply's shape, which queryGroupDetail flattens into a list of hospitals.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPhysicalGroupListListener;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysical;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalGroupBookingUrl;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalGroupUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：体检团购
 *
 */
public class PhysicalGroupRequester extends BusinessRequester {

    /**
     * Gets the group history with a GET request. Unlike the order list, the data list is passed on
     * as parsed, with no empty-list substitution.
     */
    public String queryPhysicalGroupList(String token, OnGetPhysicalGroupListListener onGetPhysicalGroupListListener) {
        return asyncBusinessRequester.getViaHttp(PhysicalGroupUrl.queryHistory(token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<GroupPhysical>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<List<GroupPhysical>> res = (GenericBusinessResponse<List<GroupPhysical>>) o;
                        if (res.success()) {
                            List<GroupPhysical> groups = res.getData();
                            onGetPhysicalGroupListListener.onGetPhysicalGroupListSuccess(groups);
                        } else {
                            onGetPhysicalGroupListListener.onGetPhysicalGroupListFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetPhysicalGroupListListener.onGetPhysicalGroupListFail(error);
            }
        });
    }

    /**
     * Gets the person tied to the token and passes the parsed Person on unchanged.
     */
    public String queryGroupPerson(String token, OnGetGroupPersonListener onGetGroupPersonListener) {
        return asyncBusinessRequester.getViaHttp(PhysicalGroupUrl.queryPhysicalGroupPerson(token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Person>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<Person> res = (GenericBusinessResponse<Person>) o;
                        if (res.success()) {
                            Person person = res.getData();
                            onGetGroupPersonListener.onGetGroupPersonSuccess(person);
                        } else {
                            onGetGroupPersonListener.onGetGroupPersonFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetGroupPersonListener.onGetGroupPersonFail(error);
            }
        });
    }

    /**
     * Loads a group's detail and turns it into hospitals whose services are their packages. For
     * example, hospital A might have details [pkg1, no package] and hospital B only [no package].
     * The result is then [A], with A's services set to [pkg1] and pkg1 linked back to A.
     */
    public String queryGroupDetail(String groupId, String token, OnGetGroupDetailListener onGetGroupDetailListener) {
        return asyncBusinessRequester.getViaHttp(PhysicalGroupUrl.queryGroupDetail(groupId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<GroupDetailWrapper>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<GroupDetailWrapper> res = (GenericBusinessResponse<GroupDetailWrapper>) o;
                        if (res.success()) {
                            // The services list made here is replaced at the start of every
                            // hospital, so packages never carry over from one hospital to the
                            // next.
                            List<Hospital> hospitals = new ArrayList<>();
                            List<PhysicalExamService> services = new ArrayList<>();
                            GroupDetailWrapper detailWrapper = res.getData();
                            // Assumes a successful reply always holds a physicalInfo list and that
                            // each entry has a detailList.
                            for (GroupDetailWrapper.PhysicalInfo physicalInfo : detailWrapper.getPhysicalInfo()) {
                                services = new ArrayList<>();
                                for (GroupDetailWrapper.PhysicalInfo.DetailList detail : physicalInfo.getDetailList()) {
                                    if (detail.getPackageMaster() != null) {
                                        // Links each package to its hospital while the hospital's
                                        // services list holds the package. That makes a two-way
                                        // reference, and commitOrder clears a hospital's services
                                        // before serializing an order.
                                        detail.getPackageMaster().setHospitalBasicInfo(physicalInfo.getHospitalBasicInfo());
                                        services.add(detail.getPackageMaster());
                                    }
                                }
                                // A hospital that ends up with no package is left out of the
                                // result; the others are still kept.
                                if (services.isEmpty()) {
                                    continue;
                                }
                                physicalInfo.getHospitalBasicInfo().setServices(services);
                                hospitals.add(physicalInfo.getHospitalBasicInfo());
                            }
                            // A fail is reported only when hospitals were returned but none had a
                            // package. An empty physicalInfo list instead succeeds with an empty
                            // list, and the return stops onGetGroupDetailSuccess from also being
                            // called.
                            if (hospitals.isEmpty() && !detailWrapper.getPhysicalInfo().isEmpty()) {
                                onGetGroupDetailListener.onGetGroupDetailFail(getErrorException("该医院下没有符合您条件的体检套餐"));
                                return;
                            }
                            onGetGroupDetailListener.onGetGroupDetailSuccess(hospitals);
                        }else {
                            onGetGroupDetailListener.onGetGroupDetailFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetGroupDetailListener.onGetGroupDetailFail(error);
            }
        });
    }

    /**
     * Posts a filter map holding the hospital id, the group id and a fixed status of 1. For ids 12
     * and 3, the body holds hospitalIdNo 12, physicalGroupIdNo 3 and status 1. Since it comes from
     * a HashMap, the order of the keys in the serialized string is not fixed.
     */
    public String getGroupPhysicalBookingTimeList(String token, int hospitalIdNo, int physicalGroupIdNo, OnGetGroupBookingTimeListener onGetGroupBookingTimeListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("hospitalIdNo", hospitalIdNo);
        map.put("physicalGroupIdNo", physicalGroupIdNo);
        map.put("status", 1);
        String paramsStr = dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(PhysicalGroupBookingUrl.queryPhysicalBooking(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The reply's data is a list of booking times, passed on as parsed without null
                // substitution.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<GroupPhysicalBookingTime>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<List<GroupPhysicalBookingTime>> res = (GenericBusinessResponse<List<GroupPhysicalBookingTime>>) o;
                        if (res.success()) {
                            List<GroupPhysicalBookingTime> bookingTimes = res.getData();
                            onGetGroupBookingTimeListener.onGetGroupBookingTimeSuccess(bookingTimes);
                        } else {
                            onGetGroupBookingTimeListener.onGetGroupBookingTimeFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetGroupBookingTimeListener.onGetGroupBookingTimeFail(error);
            }
        });
    }

    /**
     * The shape the detail reply is parsed into. queryGroupDetail reads only physicalInfo, a list
     * with one entry per hospital.
     */
    private static class GroupDetailWrapper extends DataModel {
        Person personInfo;
        List<PhysicalInfo> physicalInfo;

        public Person getPersonInfo() {
            return personInfo;
        }

        public void setPersonInfo(Person personInfo) {
            this.personInfo = personInfo;
        }

        public List<PhysicalInfo> getPhysicalInfo() {
            return physicalInfo;
        }

        public void setPhysicalInfo(List<PhysicalInfo> physicalInfo) {
            this.physicalInfo = physicalInfo;
        }

        /**
         * Pairs one hospital's basic info with its detail rows. Its hospitalBasicInfo object is
         * what ends up in the list handed to the detail listener.
         */
        private static class PhysicalInfo extends DataModel {
            List<DetailList> detailList;
            Hospital hospitalBasicInfo;

            public Hospital getHospitalBasicInfo() {
                return hospitalBasicInfo;
            }

            public void setHospitalBasicInfo(Hospital hospitalBasicInfo) {
                this.hospitalBasicInfo = hospitalBasicInfo;
            }

            public List<DetailList> getDetailList() {
                return detailList;
            }

            public void setDetailList(List<DetailList> detailList) {
                this.detailList = detailList;
            }

            /**
             * One detail row. Its packageMaster may be null, and queryGroupDetail skips those
             * rows.
             */
            private static class DetailList extends DataModel {
                public PhysicalExamService packageMaster;

                public PhysicalExamService getPackageMaster() {
                    return packageMaster;
                }

                public void setPackageMaster(PhysicalExamService packageMaster) {
                    this.packageMaster = packageMaster;
                }
            }
        }
    }
}
