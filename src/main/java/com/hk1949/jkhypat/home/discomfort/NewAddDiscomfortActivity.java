/*
 * Lets the user pick discomfort symptoms grouped by body part, optionally add free text, and save
 * them. onCreate inflates the layout, binds the views, wires the title's back action and builds
 * two requests. The first is a dictionary GET, sent at once, whose success installs a PartAdapter
 * on the list. The second is a save POST sent from onViewClicked. The selected labels live in the
 * adapter's beans, so saving reads them back through PartAdapter.getDiscomfort. A successful save
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.discomfort.adapter.PartAdapter;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddDiscomfortActivity extends NewBaseActivity {

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.et_other_discomfort)
    EditText etOtherDiscomfort;
    @BindView(R.id.lv_discomfort)
    ListView lvDiscomfort;
    @BindView(R.id.btn_save_discomfort)
    Button btnSaveDiscomfort;

    private PartAdapter partAdapter;
    private JsonRequestProxy rq_save;
    private JsonRequestProxy rq_discomfort_dict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before binding, because binding looks up each required view in
        // it and fails if one is missing.
        setContentView(R.layout.activity_new_add_discomfort);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // Runs last, so the views and listeners it relies on are already in place; it also starts
        // the dictionary load.
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initRequest() {
        // The token is read once here and built into the save URL.
        rq_save = new JsonRequestProxy(DiscomfortURL.getSaveDiscomfort(mUserManager.getToken(getActivity())));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                // Only a "success" result closes the screen; any other result just dismisses the
                // progress dialog and leaves the input in place for another try.
                if ("success".equals(mDataParser.getValue(response,"result",String.class))) {
                    Toast.makeText(NewAddDiscomfortActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
                hideProgressDialog();
            }
        });

        rq_discomfort_dict = new JsonRequestProxy(DiscomfortURL.getNewDiscomfortDict(
                mUserManager.getToken(getActivity())
        ));
        rq_discomfort_dict.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                if ("success".equals(mDataParser.getValue(response,"result",String.class))) {
                    // The data field is read as a string and then parsed into beans, one per body
                    // part; the adapter keeps this list and records the user's selections on it.
                    String dataStr = mDataParser.getValue(response,"data",String.class);
                    List<NewDiscomfortBean> newDiscomfortDictLists
                            = mDataParser.parseList(dataStr,NewDiscomfortBean.class);
                    partAdapter = new PartAdapter(getActivity(), newDiscomfortDictLists);
                    lvDiscomfort.setAdapter(partAdapter);
                }
                hideProgressDialog();
            }
        });
        // The progress dialog shown here is dismissed in either onResult or onResponseError of the
        // dictionary listener.
        rq_discomfort_dict.get();
        showProgressDialog("请稍等");
    }


    @OnClick(R.id.btn_save_discomfort)
    public void onViewClicked() {
        String etDiscomfort = etOtherDiscomfort.getText().toString();
        String chooseDiscomfort = "";
        // Until the dictionary response arrives there is no adapter, so only the typed text can be
        // saved.
        if (partAdapter != null) {
            chooseDiscomfort = partAdapter.getDiscomfort();
        }


        // Saving needs chosen labels, typed text or both; with neither, a hint asks the user to
        // choose or add a symptom.
        if (StringUtil.isNull(chooseDiscomfort) && StringUtil.isNull(etDiscomfort)) {
            Toast.makeText(getActivity(), "请选择或补充不适症状！", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject object = new JSONObject();
            try {
                // Selected labels go out as one comma-joined string in discomfort, for example
                // "A,B", with the free text as remark.
                object.put("personIdNo", mUserManager.getPersonId());
                object.put("discomfort", chooseDiscomfort);
                object.put("remark", etDiscomfort);
                object.put("modifyPerson", mUserManager.getPersonName());
                // The outcome arrives in the rq_save listener set up in initRequest.
                rq_save.post(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled when the screen is destroyed, including any still in flight.
        rq_discomfort_dict.cancel();
        rq_save.cancel();
    }


}
