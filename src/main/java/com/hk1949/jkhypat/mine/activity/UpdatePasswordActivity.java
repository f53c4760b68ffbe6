/*
 * Lets the signed-in user change their password. A tap on confirm runs local checks on the old and
 * new password fields. Only if they pass does it post the phone number and both passwords to an
 * update endpoint built from the user's token. One JsonRequestProxy is built in onCreate and
 * reused for every submission: its error callback shows the server's message, and its result
 * callback closes the screen once the response counts as a success. A focus listener on both
 * fields clears their hints and puts them back.
 */
package com.hk1949.jkhypat.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private EditText etInputOriginal;
    private EditText etInputNew;
    private EditText etInputAgain;
    private Button confirmBtn;
    /**
     * Built once in initRQs with the token read at that moment, so the URL stays fixed for the
     * life of the activity.
     */
    private JsonRequestProxy rq_update;
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        // initRQs reads mUserManager, which is assigned two lines above, so this order is
        // required.
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改密码");
        etInputOriginal = (EditText) findViewById(R.id.et_input_original);
        etInputNew = (EditText) findViewById(R.id.et_input_new);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        etInputOriginal.setOnFocusChangeListener(this);
        etInputNew.setOnFocusChangeListener(this);
        confirmBtn.setOnClickListener(this);
    }

    private void initRQs() {
        rq_update = new JsonRequestProxy(URL.updateUserPassword(mUserManager.getToken()));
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

    /**
     * Every result runs through here. The progress dialog is hidden first so it never outlives the
     * request, and the screen closes only when JsonUtil.getSuccess returns an object; otherwise it
     * stays open with the typed values.
     */
    private void updateResponse(String response) {
        hideProgressDialog();
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if (jo != null) {
            ToastFactory.showToast(getActivity(), "更新成功");
            getActivity().finish();
        }
    }

    private void rqUpdate() {
        showProgressDialog();
        // cancel() is called on the shared proxy before each post, so a repeated tap reuses the
        // same proxy instead of creating another.
        rq_update.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("mobilephone", mUserManager.getMobilePhone());
        // Both passwords are sent trimmed, the same text judgePassword checked.
        maps.put("oldPwd", etInputOriginal.getText().toString().trim());
        maps.put("newPwd", etInputNew.getText().toString().trim());
        rq_update.post(maps);
    }

    /**
     * Checks stop at the first failure, which shows a toast and, for a length failure, moves focus
     * to that field. For example an old password of 5 characters fails the first branch, while
     * equal old and new passwords of 8 characters each reach the third branch, which toasts
     * without moving focus.
     */
    private boolean judgePassword(){
        boolean valid = false;
        String sInputOriginal = etInputOriginal.getText().toString().trim();
        String sInputNew = etInputNew.getText().toString().trim();
        // Length counts the trimmed text, the same text the request sends.
        if(TextUtils.isEmpty(sInputOriginal)||sInputOriginal.length()<6||sInputOriginal.length()>20){
            showToast("请输入6-20位原始密码");
            etInputOriginal.requestFocus();
        }else if(TextUtils.isEmpty(sInputNew)||sInputNew.length()<6||sInputNew.length()>20){
            showToast("请输入6-20位新密码");
            etInputNew.requestFocus();
        }else if(sInputOriginal.equals(sInputNew)){
            showToast("新密码与旧密码一致，请重新输入");
        }else{
            valid = true;
        }
        return  valid;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener, so only its id is handled.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if(judgePassword()){
                    rqUpdate();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is set only on the two EditTexts in initView.
        // Gaining focus clears the hint; losing it restores the hint from the view's tag.
        EditText editText = (EditText) v;
        String hint = (String) editText.getTag();
        if (hasFocus) {
            editText.setHint("");
        } else {
            editText.setHint(hint);
        }
    }
}
