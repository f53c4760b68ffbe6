/*
 * Looks up a person's saved receiving addresses and reports a single chosen address. The raw reply
 * is checked for result "success" and then walked by hand with org.json, building AddressEntity
 * objects field by field. The list is then scanned to pick the address flagged as default. On a
 * non-success result the "message" field goes to the fail callback, and transport errors pass
 * through unchanged.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetDefaultReceiveAddressListener;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressRequester extends BusinessRequester {


    /**
     * personIdNo and token go only into the URL from URL.queryAllAddress; the body is empty.
     */
    public String getDefaultReceiveAddress(String token,int personIdNo, final OnGetDefaultReceiveAddressListener onGetDefaultReceiveAddressListener) {
        String params = "";
        return asyncBusinessRequester.postViaHttp(URL.queryAllAddress(String.valueOf(personIdNo), token), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Only the exact string "success" in the "result" field counts as success; any
                // other value or a missing field takes the fail branch.
                String result =dataParser.getValue(response, "result", String.class);
                AddressEntity defaultAddress=null;
                if ("success".equals(result)) {
                    List<AddressEntity> addressDatas=new ArrayList<>();
                // If JsonUtil.getSuccess yields null, no entries are read and the success callback
                // receives null.
                JSONObject jo = JsonUtil.getSuccess(null, response);
                JSONArray data;
                if (jo != null) {
                    // A missing or mistyped field throws JSONException and stops the loop. Entries
                    // read before it are kept, e.g. if the third entry lacks consignee, the first
                    // two are still used. A missing or null zipCode or defaultSign is tolerated.
                    try {
                        addressDatas.clear();
                        data = jo.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject address = data.getJSONObject(i);
                            // The id is read as an int and kept as text, e.g. 57 becomes "57".
                            String addressIdNo = String.valueOf(address.getInt("addressIdNo"));
                            String consignee = address.getString("consignee");
                            String province = address.getString("province");
                            String city = address.getString("city");
                            String county = address.getString("county");
                            String streetAddress = address.getString("streetAddress");
                            // Parsed values are copied onto the entity's public fields, with
                            // streetAddress going to address, mobilePhone to phone and consignee
                            // to name.
                            String zipCode = address.isNull("zipCode") ? "" : address.getString("zipCode");
                            String mobilePhone = address.getString("mobilePhone");
                            Boolean defaultSign = address.optBoolean("defaultSign", false);

                            AddressEntity assEntity = new AddressEntity();
                            assEntity.address = streetAddress;
                            assEntity.phone = mobilePhone;
                            assEntity.province = province;
                            assEntity.city = city;
                            assEntity.county = county;
                            assEntity.zipcode = zipCode;
                            assEntity.name = consignee;
                            assEntity.id =addressIdNo;
                            assEntity.defaultSign =defaultSign;
                            addressDatas.add(assEntity);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                // Use the address marked as default, falling back to the first one
                for (int i = 0; i <addressDatas.size() ; i++) {
                    if (addressDatas.get(i).defaultSign){
                        defaultAddress = addressDatas.get(i);
                        break;
                    }else {
                        defaultAddress = addressDatas.get(0);
                    }
                }
                    // An empty list skips the loop, so success can be reported with a null
                    // address; listeners must handle that.
                    onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressSuccess(
                        defaultAddress
                );
            } else {
                // The fail message is taken from the raw response's "message" field.
                onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressFail(getErrorException(dataParser
                        .getValue(response, "message",
                                String.class)));

            }
        }



            @Override
            public void onBusinessFail(Exception error) {
                onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressFail(error);
            }
        });


    }

}
