/*
 * Fills in GroupCheckActivity's group-exam form, built directly from an intent, submits it once
 * with a wrong phone number and once with a valid one, and checks the one request the server
 * stored. The hospital arrives through a faked activity result, the dates are the date dialogs'
 * defaults, and the stored record is looked up in Store by the logged-in person's id.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen nothing opens: a company asks for a group exam with the hospital it picks,
 * the date range and its contact; the form refuses a wrong phone number and the request is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCheckActivityTest {

    @Test
    public void groupExamRequestIsCheckedAndStored() throws Exception {
        // The person id is kept to look up the stored request.
        Person me = LoggedIn.as("13800000807", "pass807");
        GroupCheckActivity activity = Robolectric.buildActivity(GroupCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupCheckActivity.class)).setup().get();
        activity.findViewById(R.id.layoutChooseHos).performClick();
        // Returns both the intent and the request code the screen used; passing the intent to
        // receiveResult lets Robolectric match the request.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Built in the test with id 5, so the final assertion on hospitalIdNo shows the picked
        // hospital reached the request.
        Hospital hospital = new Hospital();
        hospital.setHospitalIdNo(5);
        hospital.setHospitalName("淮安市第一人民医院");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("hospital", hospital));
        activity.findViewById(R.id.layoutBeginDate).performClick();
        // Both dates keep the dialogs' preselected values.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        activity.findViewById(R.id.layoutEndDate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        ((EditText) activity.findViewById(R.id.etExamNum)).setText("30");
        ((EditText) activity.findViewById(R.id.etCompanyName)).setText("淮安市教育局");
        ((EditText) activity.findViewById(R.id.etContacts)).setText("李老师");
        ((EditText) activity.findViewById(R.id.etPhone)).setText("2380000080");

        // The phone is ten digits starting with 2, and the commit stops at this toast.
        activity.findViewById(R.id.btnCommit).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etPhone)).setText("13800000807");
        ((EditText) activity.findViewById(R.id.etBudget)).setText("350");
        // Second attempt with a valid phone and a budget filled in.
        activity.findViewById(R.id.btnCommit).performClick();
        // Polled, because the success toast appears only after the server answers.
        VolleyWait.until(() -> "提交订单成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> requests = Store.where("physicalGroupCheck", "personIdNo", me.getPersonIdNo());
        // Exactly one stored request shows the refused first attempt stored nothing.
        assertEquals(1, requests.size());
        assertEquals("淮安市教育局", requests.get(0).get("unitsName").getAsString());
        assertEquals("5", requests.get(0).get("hospitalIdNo").getAsString());
        assertEquals("350", requests.get(0).get("budgetSum").getAsString());
    }
}
