/*
 * onCreate calls initView, initValue, initEvent and initRequest in that order. The adapter needs
 * the found views, and the first request needs the adapter. The request proxy is built once and
 * reused by every rqRecords call. On a "success" result showRecords rebuilds the shared records
 * list, which the SimpleAdapter reads directly. Returning RESULT_OK from NewAddDiscomfortActivity
 * triggers another load, and onDestroy cancels the proxy.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身体不适: 列出用户的不适记录, 标题右侧进入按部位记录不适的界面, 保存后刷新列表
 */
public class DiscomfortActivity extends NewBaseActivity {

    /**
     * Request code for NewAddDiscomfortActivity. Only a RESULT_OK under this code reloads the
     * list.
     */
    private static final int REQ_ADD_DISCOMFORT = 1;

    private CommonTitle ctTitle;
    private ListView lvRecords;
    private TextView tvEmpty;
    /**
     * The SimpleAdapter is built on this very list, so it must be changed in place and never
     * reassigned.
     */
    private List<Map<String, String>> records = new ArrayList<>();
    private SimpleAdapter recordAdapter;
    private JsonRequestProxy rq_records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discomfort);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvRecords = (ListView) findViewById(R.id.lv_discomfort_record);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void initValue() {
        // The row keys "discomfort" and "info" must match the keys showRecords puts in each map.
        // They fill the first and second line of each row.
        recordAdapter = new SimpleAdapter(getActivity(), records, android.R.layout.simple_list_item_2,
                new String[]{"discomfort", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        lvRecords.setAdapter(recordAdapter);
        // The empty view shows whenever records has no entries, including before the first answer
        // arrives.
        lvRecords.setEmptyView(tvEmpty);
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
                startActivityForResult(new Intent(getActivity(), NewAddDiscomfortActivity.class), REQ_ADD_DISCOMFORT);
            }
        });
    }

    @Override
    protected void initRequest() {
        // The token is read once here and stays in the proxy's URL for every later reload.
        rq_records = new JsonRequestProxy(DiscomfortURL.getDiscomfortList(mUserManager.getToken(getActivity())));
        rq_records.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Hides the dialog rqRecords showed, then toasts the error message, with "请求失败!"
                // as the toast's second text.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only a "success" result rebuilds the list. Any other result just hides the
                // dialog and keeps the rows already shown.
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    showRecords(response);
                }
            }
        });
        rqRecords();
    }

    private void rqRecords() {
        JSONObject params = new JSONObject();
        try {
            // The body carries only the person id, read when the request is sent.
            params.put("personIdNo", mUserManager.getPersonId());
            // The dialog is shown only after the body is built. onResult or onResponseError hides
            // it.
            showProgressDialog("请稍等");
            rq_records.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每条记录: 不适(和相关疾病)一行, 记录时间和补充说明一行
     */
    private void showRecords(String response) {
        // Cleared first, so a reload replaces the rows instead of adding to them.
        records.clear();
        try {
            // A missing "data" or "objectList" throws JSONException. The catch below then leaves
            // whatever rows were added before the failure.
            JSONArray rows = new JSONObject(response).getJSONObject("data").getJSONArray("objectList");
            // Locale.CHINA sets only the formatting language. The time zone is still the device's
            // default.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String discomfort = row.optString("discomfort");
                String about = row.optString("associateDisease");
                String remark = row.optString("remark");
                Map<String, String> item = new HashMap<>();
                // Example: discomfort "头痛" with associateDisease "高血压" gives "头痛 (高血压)".
                item.put("discomfort", StringUtil.isNull(about) ? discomfort : discomfort + " (" + about + ")");
                // createDate is read as epoch milliseconds. A missing value gives 0, so the epoch
                // itself is shown.
                String date = format.format(new Date(row.optLong("createDate")));
                // Date and remark are separated by two spaces, as in "yyyy-MM-dd HH:mm  remark".
                item.put("info", StringUtil.isNull(remark) ? date : date + "  " + remark);
                records.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the list shows the cleared or partly filled state.
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ADD_DISCOMFORT && resultCode == RESULT_OK) {
            rqRecords();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the proxy's request so no callback runs after the screen is gone.
        rq_records.cancel();
    }
}
