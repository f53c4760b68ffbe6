/*
 * Fetches the user's signed doctors from the server and replaces the contents of the shared
 * MyContacts.persons list with them, then posts RefreshDoctorList on EventBus so that subscribers
 * redraw. Each instance keeps one request, and a new call cancels the one still held before it
 * starts another. A response that JsonUtil.getSuccess rejects, or a transport error, leaves the
 * old list as it was.
 */
package com.hk1949.jkhypat.im.business.request;

import android.content.Context;

import com.google.gson.Gson;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.im.data.MyContacts;
import com.hk1949.jkhypat.im.data.RefreshDoctorList;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reloads the user's signed doctors (person/getDoctors) into MyContacts.persons and posts
 * RefreshDoctorList, so the screens that list them show them again.
 */
public class UpdateDoctorsListRequest {

    private final Context context;
    private JsonRequestProxy rqContacts;

    public UpdateDoctorsListRequest(Context context) {
        this.context = context;
    }

    /**
     * JSONException here can only come from building the request body; parse errors in the
     * response are caught inside onResult.
     */
    public void rqContacts() throws JSONException {
        UserManager userManager = UserManager.getInstance(context);
        if (rqContacts != null) {
            rqContacts.cancel();
        }
        rqContacts = new JsonRequestProxy(URL.getDoctors(userManager.getToken()));
        rqContacts.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String erroMessage) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                JSONObject result = JsonUtil.getSuccess(context, response);
                if (result == null) {
                    return;
                }
                try {
                    // The data array is read before the list is cleared, so a response without
                    // data.objectList throws here and keeps the previous doctors.
                    JSONArray doctors = result.getJSONObject("data").getJSONArray("objectList");
                    Gson gson = new Gson();
                    MyContacts.persons.clear();
                    for (int i = 0; i < doctors.length(); i++) {
                        MyContacts.persons.add(gson.fromJson(doctors.getJSONObject(i).toString(), DoctorBean.class));
                    }
                    EventBus.getDefault().post(new RefreshDoctorList());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        JSONObject params = new JSONObject();
        params.put("pageNo", 1);
        // Asking for page 1 with a page size of 100000 fetches every doctor in one response; no
        // later page is requested.
        params.put("pageCount", 100000);
        params.put("personIdNo", userManager.getPersonId());
        rqContacts.post(params);
    }
}
