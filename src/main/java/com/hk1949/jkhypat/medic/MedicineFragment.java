/*
 * Shows the user's medication records in a list. When the activity is created it queries them by
 * person id, parses data.objectList into MedicRecordBean items and refreshes the adapter. A delete
 * from the adapter sends the record id through a single shared delete request, and a successful
 * delete shows a toast and queries again. initRQs must build both requests before the delete
 * handler or rqQuery can run. The fragment is registered with EventBus from onCreate to onDestroy
 * so that both refresh events reach it.
 */
package com.hk1949.jkhypat.medic;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.MedicRecordItemAdapter;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.MedicRecordBean;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.event.RefreshMedicRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "用药" tab of MedicRecordActivity: the user's medication records; a long press deletes one.
 * The list reloads when a record is added (RefreshHealthRecord) or deleted (RefreshMedicRecord).
 */
public class MedicineFragment extends BaseFragment {
    /**
     * Cleared and refilled in place, so the adapter, built over this same list, shows every
     * reload.
     */
    private ArrayList<MedicRecordBean> records = new ArrayList<>();
    private MedicRecordItemAdapter mAdapter;
    private JsonRequestProxy rq_query;
    private JsonRequestProxy rq_delete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps events arriving for the whole life of the fragment, even
        // while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_medic_list);
        ListView listView = (ListView) findViewById(R.id.lv_listview);
        mAdapter = new MedicRecordItemAdapter(getActivity(), records);
        mAdapter.setDeleteListener(new MedicRecordItemAdapter.OnDeleteListener() {
            @Override
            public void delete(int recordId) {
                // The shared delete request gets its URL rebuilt from this record's id before each
                // post; the record id travels only in the URL, and the body is an empty map.
                rq_delete.setURL(URL.deleteMedicRecord(recordId, mUserManager.getToken()));
                rq_delete.post(new HashMap<String, String>());
            }
        });
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initRQs() {
        // A single query request, which rqQuery cancels and posts again for every reload.
        rq_query = new JsonRequestProxy(URL.queryMedicRecord(mUserManager.getToken()));
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json == null) {
                    return;
                }
                try {
                    // A missing data or objectList throws before records is cleared, so the old
                    // list stays and only the parse-failure toast shows.
                    JSONArray array = json.getJSONObject("data").getJSONArray("objectList");
                    Gson gson = new Gson();
                    records.clear();
                    for (int i = 0; i < array.length(); i++) {
                        records.add(gson.fromJson(array.getJSONObject(i).toString(), MedicRecordBean.class));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    ToastFactory.showToast(getActivity(), "解析失败");
                }
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        // Each delete sets this proxy's URL from the chosen record id before it posts.
        rq_delete = new JsonRequestProxy(URL.deleteMedicRecord(0, mUserManager.getToken()));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                if (JsonUtil.getSuccess(getActivity(), response) != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    // Reloads from the server instead of removing the row locally, so the list
                    // matches the server after a delete.
                    rqQuery();
                }
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rqQuery();
    }

    private void rqQuery() {
        // Cancels a query still in progress so that reloads started by creation, a delete or an
        // event do not run side by side.
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<>();
        // The person id is appended to "" to make a string, because this params map holds only
        // strings.
        params.put("personIdNo", mUserManager.getPersonId() + "");
        rq_query.post(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        rqQuery();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMedicRecord(RefreshMedicRecord event) {
        rqQuery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it EventBus would keep a reference to this
        // destroyed fragment and keep calling it.
        EventBus.getDefault().unregister(this);
    }
}
