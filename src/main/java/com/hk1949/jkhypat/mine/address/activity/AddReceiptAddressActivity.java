/*
 * Adds a new delivery address or edits an existing one, depending on whether the launching intent
 * carries an AddressEntity under "AddressEntity". In edit mode the form is prefilled and only the
 * update proxy is built. In add mode only the add proxy is built, and save() picks the request by
 * the same null check, so the proxy that was not built is never used. The region comes from a city
 * dialog, created on first use, that writes three strings shared by validate() and both request
 * builders. After a successful save the screen sets a result, closes and posts a RefreshAddress
 * event on the default EventBus.
 */
package com.hk1949.jkhypat.mine.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.event.RefreshAddress;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.ChooseCityDialog2;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReceiptAddressActivity extends BaseActivity {

    private EditText etName;
    private EditText etPhone;
    private EditText etDetailAss;
    private TextView tvSelectAddress;
    private ToggleButton btnSettingDefault;
    private ChooseCityDialog2 dialog;

    private UserManager mUserManager;

    /**
     * Region parts picked in the city dialog. init() resets them to empty strings and, in edit
     * mode, loads them from the entity.
     */
    private String sProvince;
    private String sCity;
    private String sZone;

    private JsonRequestProxy rq_add;
    private JsonRequestProxy rq_update;
    /**
     * Assigned only from the intent in onCreate. Null means add mode and non-null means edit mode,
     * and that choice holds for the activity's life.
     */
    private AddressEntity addressEntity;
    private Boolean flag = false  , bool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receipt_address);
        mUserManager = UserManager.getInstance(getActivity());
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
         // Read from the "defaultSign" extra, with false when the extra is absent; here it is only
         // logged.
         flag = getIntent().getBooleanExtra("defaultSign" , false);
        Logger.e("debug", " getBooleanExtra== " + flag);
        initView();
        if (addressEntity != null) {
            updateRQs();
        } else {
            initRQs();
        }
        // init() must run after initView because it writes into the views found there.
        init();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        if (addressEntity != null) {
            setTitle("编辑收货地址");
        } else {
            setTitle("添加收货地址");
        }
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetailAss = (EditText) findViewById(R.id.et_detail_address);
        tvSelectAddress = (TextView) findViewById(R.id.tv_select_address);
        btnSettingDefault = (ToggleButton) findViewById(R.id.btn_setting_default);

        tvSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, and a tap while it
                // is already showing does nothing. Its data callback updates the label and all
                // three region strings together, and the code callback is left empty.
                if (dialog == null) {
                    dialog = new ChooseCityDialog2(getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(String province, String city, String zone) {
                            tvSelectAddress.setText(province + " " + city + " " + zone);
                            sProvince = province;
                            sCity = city;
                            sZone = zone;
                            Logger.e("province " + sProvince + " city " + sCity + " zone " + sZone);
                        }

                        @Override
                        public void onCodeChanged(String provinceCode, String cityCode, String zoneCode) {

                        }
                    });
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    private boolean validate() {
        boolean valid = false;
        // Spaces are stripped from the name and the detail address only for the emptiness checks;
        // the requests send the raw field text.
        String name = etName.getText().toString().replace(" ", "");
        String mobilePhone = etPhone.getText().toString().trim();
        String detailAddress = etDetailAss.getText().toString().replace(" ", "");
        Logger.e(" validate province " + sProvince + " city " + sCity + " zone " + sZone);
        if (TextUtils.isEmpty(name)) {
            ToastFactory.showToast(getActivity(), "请填写收货人姓名");
        } else if (TextUtils.isEmpty(mobilePhone) || !mobilePhone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
        } else if (TextUtils.isEmpty(sProvince) && TextUtils.isEmpty(sCity) && TextUtils.isEmpty(sZone)) {
            ToastFactory.showToast(getActivity(), "请选择省、市、区");
        } else if (TextUtils.isEmpty(detailAddress)) {
            ToastFactory.showToast(getActivity(), "请填写详细地址");
        } else {
            valid = true;
        }
        return valid;
    }

    private void save() {
        // Nothing is sent when validate() fails, since it has already shown the reason.
        if (validate()) {
            if (addressEntity != null) {
                rqUpdateAddress();
            } else {
                rqAddAddress();
            }
        }
    }

    private void initRQs() {
        rq_add = new JsonRequestProxy(URL.addAddress(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    AddressEntity addressEntity = new AddressEntity();
                    // If the response has no "data" object, the exception is caught and the blank
                    // entity created above goes back to the caller instead.
                    try {
                        addressEntity = parse(jo.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("key_choosed_address", addressEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                    // finish() does not end this method, so the event is still posted after the
                    // result is set.
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });
    }

    private void updateRQs() {
        rq_update = new JsonRequestProxy(URL.updateAddress(mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                // Unlike the add path, a failure here shows a fixed message instead of the
                // server's text.
                ToastFactory.showToast(getActivity(), "更新失败");
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    Intent intent = new Intent();
                    // The caller receives the field bool under the "bool" extra, not the flag read
                    // from the intent.
                    intent.putExtra("bool" , bool);
                    Logger.e("rq_update bool " , " 更新保存返回 的 bool 值 " +String.valueOf(flag));
                    setResult(RESULT_OK , intent);
                    ToastFactory.showToast(getActivity(), "更新成功");
                    finish();
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });
    }

    /**
     * 更新所需数据初始化
     */
    private void init() {
        sProvince = "";
        sCity = "";
        sZone = "";
        if (addressEntity != null) {
            etName.setText(addressEntity.getName());
            etPhone.setText(addressEntity.getPhone());
            etDetailAss.setText(addressEntity.getAddress());
            sProvince = addressEntity.getProvince();
            sCity = addressEntity.getCity();
            sZone = addressEntity.getCounty();
            tvSelectAddress.setText(sProvince + " " + sCity + " " + sZone);
            // The toggle starts from the saved default flag. Its state, not the intent's
            // defaultSign extra, is what both requests send.
            btnSettingDefault.setChecked(addressEntity.isDefaultSign());
        }
    }

    /**
     * 提交（更新）地址
     */
    private void rqUpdateAddress() {
        // Either callback of rq_update hides this dialog again.
        showProgressDialog("请稍等...");
        rq_update.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("personIdNo", "" + mUserManager.getPersonId());
            params.put("consignee", etName.getText().toString());
            params.put("province", sProvince);
            params.put("city", sCity);
            params.put("county", sZone);
            params.put("streetAddress", etDetailAss.getText().toString());
            params.put("mobilePhone", etPhone.getText().toString());
            // Identifies the record being edited; addressEntity is non-null here because save()
            // calls this method only in edit mode.
            params.put("addressIdNo", addressEntity.id);
            Logger.e("rqUpdateAddress", " 更新地址获取默认 flag " + flag);
            params.put("defaultSign", btnSettingDefault.isChecked());
            rq_update.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交（新增）地址
     */
    private void rqAddAddress() {
        showProgressDialog("请稍等...");
        // cancel() is called on the shared proxy before each post, as in the update path.
        rq_add.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("personIdNo", "" + mUserManager.getPersonId());
            params.put("consignee", etName.getText().toString());
            params.put("province", sProvince);
            params.put("city", sCity);
            params.put("county", sZone);
            params.put("streetAddress", etDetailAss.getText().toString());
            params.put("mobilePhone", etPhone.getText().toString());
            params.put("defaultSign", btnSettingDefault.isChecked());
            rq_add.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析从接口得到的地址
     */
    private AddressEntity parse(JSONObject address) {
        AddressEntity assEntity = new AddressEntity();
        try {
            // Every key is read before any field is assigned. Only a missing or mistyped
            // addressIdNo skips all assignments; other missing keys fall back to empty or false.
            String addressIdNo = String.valueOf(address.getInt("addressIdNo"));
            String consignee = address.optString("consignee");
            String province = address.optString("province");
            String city = address.optString("city");
            String county = address.optString("county");
            String streetAddress = address.optString("streetAddress");
            String zipCode = address.optString("zipCode");
            String mobilePhone = address.optString("mobilePhone");
            Boolean defaultSign = address.optBoolean("defaultSign");

            assEntity.address = streetAddress;
            assEntity.phone = mobilePhone;
            assEntity.province = province;
            assEntity.city = city;
            assEntity.county = county;
            assEntity.zipcode = zipCode;
            assEntity.name = consignee;
            // The integer id is stored as its decimal string, so 42 becomes "42".
            assEntity.id = addressIdNo;
            assEntity.defaultSign = defaultSign;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An entity is returned even when parsing stops early, so callers never get null; its
        // fields then keep their defaults.
        return assEntity;
    }

}
