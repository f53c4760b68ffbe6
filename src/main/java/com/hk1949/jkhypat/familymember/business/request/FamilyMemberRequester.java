/*
 * Wraps the family-member web calls. Each public method builds a request body with the inherited
 * dataParser and posts it through the inherited asyncBusinessRequester. It then turns the
 * asynchronous reply into exactly one success or fail call on the listener it was given. Relation
 * lookups go to the system dictionary address, while the member list, delete and update calls use
 * addresses from FamilyMemberUrl. A transport error reaches the listener unchanged through
 * onBusinessFail; a reply that arrives but reports failure is wrapped by getErrorException using
 * the server's message. Each method returns whatever String postViaHttp hands back.
 */
package com.hk1949.jkhypat.familymember.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.familymember.business.response.OnDeleteFamilyMemeberListener;
import com.hk1949.jkhypat.familymember.business.response.OnGetFamilyMemebersListener;
import com.hk1949.jkhypat.familymember.business.response.OnGetRelationsListener;
import com.hk1949.jkhypat.familymember.business.response.OnUpdateFamilyMemeberListener;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.familymember.data.url.FamilyMemberUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.net.SysDictUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMemberRequester extends BusinessRequester {

    /**
     * Asks the dictionary service for the entries keyed "family_relation". The body is a
     * one-element list that names that key.
     */
    public String queryFamilyRelations(String token,
                                       final OnGetRelationsListener onGetRelationsListener) {

        List<String> params = new ArrayList<>();
        params.add("family_relation");

        String paramsStr = dataParser.toDataStr(params);


        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {

                // The reply counts as successful only when its "result" field equals "success".
                // Any other value goes to the fail branch with the reply's "message".
                if ("success".equals(dataParser.getValue(response, "result", String.class))) {

                    // The relation list sits two levels deep. "data" is read as a string, then its
                    // "family_relation" member is read and parsed as a list of Relation.
                    String relationstr = dataParser.getValue(dataParser.getValue(response, "data", String.class), "family_relation", String.class);

                    List<Relation> relations = dataParser.parseList(relationstr, Relation.class);



                    onGetRelationsListener.onGetRelationsSuccess(relations);
                } else {
                    onGetRelationsListener.onGetRelationsFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }

            }

            @Override
            public void onBusinessFail(Exception error) {

                onGetRelationsListener.onGetRelationsFail(error);

            }
        });


    }


    /**
     * Loads the members under the household head personId, sending the id both in the URL path and
     * as "personIdNo" in the body. For example, personId 12 gives the path queryMembers/12 and the
     * body value "12".
     */
    public String queryFamilyMembers(String token, int personId,
                                     final OnGetFamilyMemebersListener onGetFamilyMemebersListener) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("personIdNo", "" + personId);

        String paramStr = dataParser.toDataStr(paramMap);

        return asyncBusinessRequester.postViaHttp(FamilyMemberUrl.queryFamliyMembers(personId, token),
                paramStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {

                        // The anonymous GenericTypeWrapper subclass carries the full generic type,
                        // so the parser can build a GenericBusinessResponse holding a Person list
                        // rather than raw maps.
                        dataParser.asyncParseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse<List<Person>>>() {

                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object result) {

                                        GenericBusinessResponse<List<Person>> res = (GenericBusinessResponse<List<Person>>) result;
                                        // Here res.success() decides the branch, unlike the raw
                                        // "result" string check used for relations.
                                        if (res.success()) {
                                            List<Person> persons = res.getData();
                                            // A success reply without data still yields an empty
                                            // list, so on this path the listener never receives
                                            // null.
                                            if (persons == null) {
                                                persons = new ArrayList<>();
                                            }

                                            onGetFamilyMemebersListener.onGetFamilyMemebersSuccess(persons);

                                        } else {
                                            onGetFamilyMemebersListener.onGetFamilyMemebersFail(getErrorException(res.getMessage()));
                                        }

                                    }
                                });

                    }

                    @Override
                    public void onBusinessFail(Exception error) {

                        onGetFamilyMemebersListener.onGetFamilyMemebersFail(error);

                    }
                });


    }

    /**
     * Deletes by familyId and sends no body. Success is reported for any reply that reaches
     * onBusinessSuccess, because its content is not read.
     */
    public String deleteFamilyMember(String token, int familyId,
                                     final OnDeleteFamilyMemeberListener onDeleteFamilyMemeberListener) {

        return asyncBusinessRequester.postViaHttp(
                FamilyMemberUrl.deleteFamilyMember(familyId, token),
                null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        onDeleteFamilyMemeberListener.onDeleteFamilyMemeberSuccess();
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onDeleteFamilyMemeberListener.onDeleteFamilyMemeberFail(error);
                    }
                });
    }

    /**
     * Saves one member through the updateMember address. The URL carries only the token, so the
     * member and household affected depend on personIdNo and familyIdNo in the body.
     */
    public String updateFamilyMember(String token,
                                     int personIdNo,
                                     int familyIdNo,
                                     String personName,
                                     String sex,
                                     String relation,
                                     String idNo,
                                     String mobilePhone,
                                     long birthDay,
                                     String height,
                                     String phoneCode,
                                     String picPath,
                                     final OnUpdateFamilyMemeberListener onUpdateFamilyMemeberListener) {

        Map<String, String> maps = new HashMap<>();
        // Numbers become decimal text by string concatenation. For example, familyIdNo 3 becomes
        // "3" and birthDay 1500 becomes "1500".
        maps.put("personIdNo", "" + personIdNo);
        maps.put("familyIdNo", "" + familyIdNo);
        maps.put("idNo", idNo);
        maps.put("personName", personName);
        maps.put("phoneAuthCode",phoneCode);
        maps.put("sex", sex);
        // The keys are what the server receives, such as the lower-case "mobilephone" and
        // "phoneAuthCode" for phoneCode. Renaming a key changes the request, not just the Java
        // side.
        maps.put("mobilephone", mobilePhone);
        maps.put("relation", relation);
        maps.put("dateOfBirth", "" + birthDay);
        maps.put("height", height);
        maps.put("picPath", picPath);

        String paramStr = dataParser.toDataStr(maps);

        return asyncBusinessRequester.postViaHttp(FamilyMemberUrl.updateFamilyMember(token),
                paramStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // As with delete, the reply body is not inspected before success is
                        // reported.
                        onUpdateFamilyMemeberListener.onUpdateFamilyMemeberSuccess();
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onUpdateFamilyMemeberListener.onUpdateFamilyMemeberFail(error);
                    }
                });

    }
}
