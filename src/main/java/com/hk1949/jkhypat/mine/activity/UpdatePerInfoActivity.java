/*
 * Lets the user edit a person's name and save it to the server. The field is prefilled from the
 * cached person name, and a tap on confirm checks the name's length before posting it. Whether the
 * current user is the main user decides the endpoint, which is fixed at creation, and also the id
 * sent with each request: personIdNo for the main user, familyIdNo for a family member. A
 * successful response updates the cached main user where that applies, returns the new name to the
 * caller and closes the screen.
 */
package com.hk1949.jkhypat.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePerInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private Button btnConfirm;
    private JsonRequestProxy rq_update;
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_per_info);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改姓名");
        etName = (EditText) findViewById(R.id.et_name);
        // The layout hint is copied into the view's tag before the focus listener is attached,
        // because once a hint is cleared it cannot be read back from the view.
        etName.setTag(etName.getHint());
        etName.setOnFocusChangeListener(mEditTextListener);
        Logger.e("debug","--mUserManager.getPersonName()--"+mUserManager.getPersonName());
        if(!isNull(mUserManager.getPersonName())){
            etName.setText(mUserManager.getPersonName());
        }else{
            etName.setText("");
        }
        // Puts the cursor after the prefilled text; for a four-character name it lands at index 4,
        // so typing appends.
        etName.setSelection(etName.getText().toString().length());

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        // The endpoint base is chosen by isCurrentUserMain and the token is appended to it. Both
        // are read only once, here.
        rq_update = new JsonRequestProxy(mUserManager.isCurrentUserMain() ? URL.updatePersonInfo() + mUserManager.getToken() : URL.updateFamilyMemberInfo() + mUserManager.getToken());
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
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
                updateResponse(response);
            }
        });
    }

    private void updateResponse(String response) {
        hideProgressDialog();
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if (jo != null) {
            ToastFactory.showToast(getActivity(), "更新成功");
            // On success the name is written into the cached main user when the main user is
            // current, and is also returned to the caller under the "name" extra.
            if (mUserManager.isCurrentUserMain()) {
                Person p = mUserManager.getMainUserCached();
                p.setPersonName(etName.getText().toString());
                mUserManager.saveMainUser(p);
            }
            Intent intent = new Intent();
            intent.putExtra("name",etName.getText().toString());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void rqUpdate() {
        showProgressDialog("请稍后...");
        rq_update.cancel();
        HashMap<String, String> maps = new HashMap<>();
        // The name is sent untrimmed, exactly the text checked in onClick and returned in
        // updateResponse.
        maps.put("personName", etName.getText().toString());
        // isCurrentUserMain is read again at send time. It must agree with the URL choice made in
        // initRQs, or the id key will not match the endpoint.
        if (mUserManager.isCurrentUserMain()) {
            maps.put("personIdNo", mUserManager.getPersonId() + "");
        } else {
            maps.put("familyIdNo", mUserManager.getCurrentUser().getFamilyIdNo() + "");
        }
        rq_update.post(maps);
    }

    @Override
    public void onClick(View v) {
        // Lengths count the untrimmed text, so spaces count too. An empty field is refused, and 51
        // characters, spaces included, exceed the limit of 50. No view id is checked because only
        // btnConfirm uses this listener.
        if (etName.getText().toString().length() <= 0) {
            ToastFactory.showToast(getActivity(), "姓名不能为空");
        } else if (etName.getText().toString().length() > 50) {
            ToastFactory.showToast(getActivity(), "姓名不能超过50位");
        } else {
            rqUpdate();
        }
    }
}
