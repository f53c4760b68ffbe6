/*
 * Shows a form for name, ID number, phone, zone and detail address, and submits it through one
 * JsonRequestProxy built in initRQs. initViews must run first: it gets the UserManager, inflates
 * the layout, builds the request and wires the three click targets. Confirm runs vertifyInfo, and
 * if the phone passes, rqAdd posts the form. A success response shows a toast, finishes the host
 * activity and posts a RefreshFriendBean on the default EventBus. The zone text comes from a
 * ChooseCityDialog2 that is built on the first tap and reused after that, and reset empties every
 * field.
 */
package com.hk1949.jkhypat.mine.member.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.event.RefreshFriendBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.ChooseCityDialog2;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MemberFragment extends BaseFragment implements View.OnClickListener {

    private UserManager mUserManager;
    private EditText etName;
    private EditText etId;
    private EditText etPhone;
    private EditText etDetailAddress;
    private TextView tvZone;
    private Button btnConfirm;
    private Button btnReset;
    private RelativeLayout layoutZone;
    /**
     * Null until the zone row is first tapped; it is kept afterwards so later taps reopen the same
     * dialog instead of building a new one.
     */
    private ChooseCityDialog2 dialog;
    /**
     * One proxy serves every submit: it is created in initRQs, cancelled before each post in rqAdd
     * and cancelled again in onDestroy.
     */
    private JsonRequestProxy rq_add;

    @Override
    public void initViews() {
        // Must be set before initRQs, which reads the token from it to build the request URL.
        mUserManager = UserManager.getInstance(getActivity());
        setRootView(inflate(R.layout.activity_add_friends));
        etName = (EditText) findViewById(R.id.et_name);
        etId = (EditText) findViewById(R.id.et_id);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetailAddress = (EditText) findViewById(R.id.et_address);
        tvZone = (TextView) findViewById(R.id.tv_zone);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnReset = (Button) findViewById(R.id.btn_reset);
        layoutZone = (RelativeLayout) findViewById(R.id.layout_zone);
        initRQs();
        setListeners();
    }

    @Override
    public void initRQs() {
        // The URL is computed once here from the token held at this moment, and every later submit
        // reuses it.
        rq_add = new JsonRequestProxy(URL.addFriends(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                addResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            private void addResponse(String response) {
                // getSuccess returns an object only for a success response; on null nothing
                // happens here and the form stays open.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    ToastFactory.showToast(getActivity(), "添加好友成功");
                    // finish does not stop this method, so the event below is still posted after
                    // the activity is asked to close.
                    getActivity().finish();
                    EventBus.getDefault().post(new RefreshFriendBean());
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    private void rqAdd() {
        // Cancels whatever this proxy is still sending, for example from an earlier tap on
        // confirm, before posting the new form.
        rq_add.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("mobilePhone", etPhone.getText().toString());
        maps.put("personName", etName.getText().toString());
        // Zone text and detail text are joined with no separator; with no zone picked, only the
        // detail text is sent.
        maps.put("address", tvZone.getText().toString() + etDetailAddress.getText().toString());
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("idNo", etId.getText().toString());
        rq_add.post(maps);
    }

    /**
     * Only the phone decides the result; the other fields are read but do not affect it, so an
     * empty name, ID or address still passes.
     */
    private boolean vertifyInfo() {
        String sName = etName.getText().toString();
        String sId = etId.getText().toString();
        String sPhone = etPhone.getText().toString();
        String sDetailAddress = etDetailAddress.getText().toString();
        String sZone = tvZone.getText().toString();

        boolean vertify = false;
        // String.matches needs the whole string to match: a 1 followed by exactly ten digits, 11
        // digits in all. For example, 13800000000 passes, while 1380000000 (10 digits) or
        // 23800000000 fails and shows the toast.
        String phoneReg = "[1]\\d{10}";
        if (!TextUtils.isEmpty(sPhone) && sPhone.matches(phoneReg)) {
            vertify = true;
        } else {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
        }
        return vertify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (vertifyInfo()) {
                    rqAdd();
                }
                break;
            case R.id.layout_zone:
                // The first tap builds the dialog, attaches the listener and shows it; later taps
                // only call show when it is not already showing.
                if (dialog == null) {
                    dialog = new ChooseCityDialog2((BaseActivity) getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {

                        @Override
                        public void onDataChanged(String province, String city, String zone) {
                            // The three names are joined with no separator, and this text is what
                            // rqAdd later sends as the start of the address.
                            tvZone.setText(province + city + zone);
                            Logger.e("onDataChanged province " + province + " city " + city + " zone " + zone);
                        }

                        @Override
                        public void onCodeChanged(String provinceCode, String cityCode, String zoneCode) {

                        }
                    });
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.btn_reset:
                etName.setText("");
                etId.setText("");
                etPhone.setText("");
                etDetailAddress.setText("");
                // Clearing tvZone does not touch the dialog, which keeps its own last selection.
                tvZone.setText("");
                break;
        }
    }

    private void setListeners() {
        btnConfirm.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        layoutZone.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // rq_add is null until initRQs has run, so this check covers a fragment destroyed before
        // initViews.
        if (rq_add != null) {
            rq_add.cancel();
        }
        super.onDestroy();
    }
}
