/*
 * Screen where the user picks symptoms and related diseases from two grids, may type extra text,
 * and saves the record. onCreate binds views, wires listeners, builds both requests and starts the
 * dictionary fetch; the dictionary reply fills the two label lists and installs the adapters. Taps
 * toggle grid positions in two maps keyed by position, and each input change re-evaluates whether
 * the save button is enabled. Saving joins the chosen labels in position order, posts them with
 * the remark and user data, and closes the screen with RESULT_OK when the reply reports success.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDiscomfortActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    /**
     * Rows for the symptom grid, each a map whose single key text holds a label; filled only by
     * the dictionary reply.
     */
    private List<Map<String, String>> dataDiscomfortList = new ArrayList<>();//不适数据
    private List<Map<String, String>> dataAboutList = new ArrayList<>();//相关疾病数据
    private SimpleAdapter discomfortAdapter;
    private SimpleAdapter aboutAdapter;
    @BindView(R.id.gv_discomfort)
    GridView gvDiscomfort;
    @BindView(R.id.gv_about)
    GridView gvAbout;
    /**
     * Chosen grid positions mapped to their labels, where a present key means selected. The
     * adapters and the join methods read these maps, so the keys must match positions in the row
     * lists.
     */
    private Map<Integer, String> chooseDiscomfort = new HashMap<>();
    private Map<Integer, String> chooseAbout = new HashMap<>();
    @BindView(R.id.et_other_discomfort)
    EditText etOtherDiscomfort;
    @BindView(R.id.btn_save_discomfort)
    Button btnSaveDiscomfort;

    /**
     * Built in initRequest and posted from onViewClicked.
     */
    private JsonRequestProxy rq_save;
    private JsonRequestProxy rq_discomfort_dict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_discomfort);
        // Binding must happen before initEvent and initRequest, which use the bound views.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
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
        // Toggles the tapped position: a second tap removes it and restores the plain look.
        gvDiscomfort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each grid cell is a LinearLayout whose first child is the label TextView; an
                // item layout of another shape would fail this cast.
                TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
                if (chooseDiscomfort.get(position) != null) {
                    chooseDiscomfort.remove(position);
                    view.setBackground(null);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));
                } else {
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                    // Stores the label so that saving needs no lookup in the row list.
                    chooseDiscomfort.put(position, dataDiscomfortList.get(position).get("text"));
                }
                // Enables save when at least one symptom or disease is chosen or the remark has
                // text. For example, deselecting the last symptom with no disease chosen and an
                // empty remark disables it. The same check runs in the other grid and in the text
                // watcher.
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
        // Same toggle as the symptom grid, applied to the related disease map.
        gvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
                if (chooseAbout.get(position) != null) {
                    chooseAbout.remove(position);
                    view.setBackground(null);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));
                } else {
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                    chooseAbout.put(position, dataAboutList.get(position).get("text"));
                }
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
        etOtherDiscomfort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so typing or clearing the remark alone can switch the
                // button.
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        // The token is read here, when the request is built, and passed to the URL builder.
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
                // Only a result field equal to success closes the screen. Any other value just
                // hides the progress dialog and leaves the choices in place for another try.
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    Toast.makeText(AddDiscomfortActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // Reports RESULT_OK to a screen that started this one for a result.
                    setResult(RESULT_OK);
                    finish();
                }
                hideProgressDialog();
            }
        });
        // Dictionary request that supplies the labels for both grids.
        rq_discomfort_dict = new JsonRequestProxy(DiscomfortURL.getDiscomfortDict(mUserManager.getToken(getActivity())));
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
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    // Without a data object the grids get no adapters. A null list inside it
                    // leaves only that grid empty.
                    DiscomfortSymptomBean bean = mDataParser.getValue(response, "data", DiscomfortSymptomBean.class);
                    if (bean != null) {
                        List<DiscomfortSymptomBean.DiscomfortListBean> discomfortList = bean.getDiscomfortList();
                        List<DiscomfortSymptomBean.AssociateDiseaseListBean> associateDiseaseList = bean.getAssociateDiseaseList();
                        // Both adapters map the text key of each row to the tv_ue_name view in
                        // item_gv_text.
                        final String[] strKey = new String[]{"text"};
                        final int[] intValue = new int[]{R.id.tv_ue_name};
                        Map<String, String> map = null;
                        if (discomfortList != null) {
                            for (int i = 0; i < discomfortList.size(); i++) {
                                map = new HashMap<>();
                                map.put("text", discomfortList.get(i).getLabel());
                                dataDiscomfortList.add(map);
                            }
                        }
                        if (associateDiseaseList != null) {
                            for (int i = 0; i < associateDiseaseList.size(); i++) {
                                map = new HashMap<>();
                                map.put("text", associateDiseaseList.get(i).getLabel());
                                dataAboutList.add(map);
                            }
                        }
                        // getView is overridden because grid cells are recycled: a reused view
                        // keeps its old background and text color, so each call reapplies the look
                        // from the selection map for its own position.
                        discomfortAdapter = new SimpleAdapter(getActivity(), dataDiscomfortList, R.layout.item_gv_text, strKey, intValue) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                return applyChosen(super.getView(position, convertView, parent), chooseDiscomfort.get(position) != null);
                            }
                        };
                        aboutAdapter = new SimpleAdapter(getActivity(), dataAboutList, R.layout.item_gv_text, strKey, intValue) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                return applyChosen(super.getView(position, convertView, parent), chooseAbout.get(position) != null);
                            }
                        };
                        gvDiscomfort.setAdapter(discomfortAdapter);
                        gvAbout.setAdapter(aboutAdapter);
                    }
                }
                // Hidden on every reply, success or not, closing the dialog shown when the fetch
                // starts.
                hideProgressDialog();
            }
        });
        // The fetch starts at creation; the grids stay empty until the reply arrives.
        rq_discomfort_dict.get();
        showProgressDialog("请稍等");
    }

    @OnClick(R.id.btn_save_discomfort)
    public void onViewClicked() {
        // Payload fields are the person id, the joined symptom labels, the joined disease labels,
        // the raw remark text and the modifying user's name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            jsonObject.put("discomfort", getDiscomfortString());
            jsonObject.put("associateDisease", getAboutString());
            jsonObject.put("remark", etOtherDiscomfort.getText().toString());
            jsonObject.put("modifyPerson", mUserManager.getPersonName());
            // Posting inside the try means the request is sent only if every put succeeded.
            rq_save.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks positions from 0 to size-1, so labels come out in grid order rather than HashMap
     * order. Each label is followed by the separator, and the last separator is then cut. Example:
     * with positions 0 and 2 chosen and labels A and C, the string is A丨C丨, trimmed to A丨C; with
     * no choice it stays empty.
     */
    public String getDiscomfortString() {
        String str = "";
        for (int i = 0; i < dataDiscomfortList.size(); i++) {
            if (chooseDiscomfort.get(i) != null) {
                str = str + chooseDiscomfort.get(i) + "丨";
            }
        }
        // The separator is one character, so dropping the last character removes exactly the
        // trailing separator.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Same joining as getDiscomfortString, over the disease choices.
     */
    public String getAboutString() {
        String str = "";
        for (int i = 0; i < dataAboutList.size(); i++) {
            if (chooseAbout.get(i) != null) {
                str = str + chooseAbout.get(i) + "丨";
            }
        }
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Shared by both adapters. Selected cells get the bg_blue_4 background and white text; others
     * get no background and black_text, matching what the tap handlers set.
     */
    private View applyChosen(View view, boolean chosen) {
        TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
        if (chosen) {
            view.setBackgroundResource(R.drawable.bg_blue_4);
            tv.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            view.setBackground(null);
            tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));
        }
        return view;
    }
}
