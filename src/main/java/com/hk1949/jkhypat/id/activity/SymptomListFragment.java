/*
 * Two-pane symptom picker: the left ListView shows body parts, and the pull-to-refresh list shows
 * paged symptoms for the selected part. onActivityCreated calls rqPart to post the body-part
 * request. Its handler refills bodies, picks the first part and calls rqSysptom, whose handler
 * fills sysptomLists page by page and advances pageNo. Tapping a part resets to page 1 and
 * reloads. Pulling down reloads page 1, and pulling up fetches whatever page pageNo already holds.
 * Tapping a symptom opens SymptomResultActivity, and the search bar opens SearchSysptomActivity.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.DiagnosisSubAdapter;
import com.hk1949.jkhypat.adapter.SymptomDiagnosisAdapter;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.BodyItemBean;
import com.hk1949.jkhypat.bean.Symptom;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能问诊 - 症状列表
 */

public class SymptomListFragment extends BaseFragment
{
    /**
     * Body parts from the part request. The list is refilled in place because this same object is
     * handed to SymptomDiagnosisAdapter in chooseDiagnosis.
     */
    private ArrayList<BodyItemBean> bodies = new ArrayList<BodyItemBean>();
    /**
     * Symptoms gathered across pages for the current part. The list is cleared only when a page-1
     * response arrives, and this same object is handed to DiagnosisSubAdapter.
     */
    private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();

    private UserManager mUserManager;

    private View layoutSearch;
    /**
     * Both come from the host activity's intent in onCreate. bodyPartCode goes to the part
     * adapter, and sexValue is forwarded unchanged to the search and result screens.
     */
    String bodyPartCode, sexValue;
    private TextView sex;
    private String peopleSex;

    private ListView diagnosisListView;
    private BodyItemBean body;
    /**
     * Set to the first item of each parsed symptom page and overwritten when the user taps a
     * symptom.
     */
    private Symptom sysptom;
    private DiagnosisSubAdapter subAdatper;

    private SymptomDiagnosisAdapter adapter;

    private PullToRefreshListView pullListView;
    /**
     * Next page to request. It is reset to 1 for a new part or a pull-down, and the response
     * handler advances it only while more pages remain.
     */
    private int pageNo = 1;
    /**
     * Page size sent with each symptom request and also used to turn totalRecord into a page
     * count.
     */
    private int pageCount = 10;

    private JsonRequestProxy rq_part, rq_symptom;

    /**
     * Currently selected part. partCode goes with every symptom request, and partName is forwarded
     * to the result screen.
     */
    private String partCode;
    private String partName;
    private int symptomCode;

    private View layEmpty;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rqPart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getStringExtra returns null for a missing extra, and either value is then passed on as
        // null.
        Intent intent = getActivity().getIntent();
        bodyPartCode = intent.getStringExtra("bodyPart");
        sexValue = intent.getStringExtra("sexValue");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Builds the header, search bar and empty view, then calls chooseDiagnosis, which needs
        // both list views found above.
        mUserManager = UserManager.getInstance(getActivity());
        setRootView(inflate(R.layout.fragment_symptom_list));
        layoutSearch = findViewById(R.id.layoutSearch);
        sex = (TextView) findViewById(R.id.sex);
        diagnosisListView = (ListView) findViewById(R.id.lv_diagnosis);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);

        sex.setText(mUserManager.getSex());
        // peopleSex copies whatever text the header now shows, which is the sex taken from
        // UserManager.
        peopleSex = sex.getText().toString();

        layoutSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSysptomActivity.class);
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        // 设置空布局
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_intelli);
        tvShowInfo1.setText("暂无智能问诊");
        tvShowInfo2.setText("暂时没有可供查看的智能问诊");
        // The empty layout is attached to the symptom list, so it shows while that list has no
        // rows.
        pullListView.setEmptyView(layEmpty);
        chooseDiagnosis();
    }

    @Override
    public void initRQs() {
        // 症状
        rq_symptom = new JsonRequestProxy(URL.queryByPart());
        rq_symptom.setCache(true);
        rq_symptom.setCacheName("cache_sysptom_disease");
        // One week is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
        rq_symptom.setCacheTime(1000 * 60 * 60 * 24 * 7);// 缓存一周时间
        rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                sysptomResponse(response);
            }

            private void sysptomResponse(String response) {
                // The spinner is stopped first, so it also ends when the success check fails or
                // parsing throws.
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // For example, a totalRecord of 25 with pageCount 10 gives ceil(2.5) = 3
                        // pages, and a totalRecord of 0 gives 0 pages.
                        int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);
                        // A page-1 response replaces the list, and later pages are appended.
                        if (pageNo == 1) {
                            sysptomLists.clear();
                        }

                        // With 3 pages and pageNo 1, pageNo becomes 2 and pull-up stays enabled.
                        // Once pageNo reaches the last page, the mode drops pull-up, so no request
                        // goes past the end.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray array = json.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Symptom symptom = gson.fromJson(object.toString(), Symptom.class);
                            sysptomLists.add(symptom);
                        }

                        // If the page and the existing list are both empty, sysptom keeps its
                        // previous value.
                        if (!sysptomLists.isEmpty()) {
                            sysptom = sysptomLists.get(0);
                        }
                        subAdatper.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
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
                // Errors also end the refresh so the list can be pulled again.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });


        // 部位
        rq_part = new JsonRequestProxy(getActivity(), URL.queryBodyPartDict());
        rq_part.setCache(true);
        rq_part.setCacheTime(1000 * 60 * 60 * 24 * 7);// 缓存一周时间
        rq_part.setCacheName("cache_symptom_list_part");
        rq_part.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Closes the dialog opened by rqPart and by chooseDiagnosis.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                partResponse(response);
            }

            private void partResponse(String response) {
                // 解析
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        JSONArray array = json.getJSONArray("data");
                        Gson gson = new Gson();
                        bodies.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            BodyItemBean body = gson.fromJson(object.toString(), BodyItemBean.class);
                            bodies.add(body);
                        }
                        // When no parts come back, no symptom request is sent and the symptom list
                        // keeps its old rows.
                        if (!bodies.isEmpty()) {
                            body = bodies.get(0);
                            partCode = body.getPartCode();
                            partName = body.getPartName();
                            // A new part always starts from page 1, so its first response clears
                            // the old part's symptoms.
                            pageNo = 1;
                            // 根据部位查症状
                            rqSysptom();
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析失败");
                }
            }

        });
    }

    private void initListView() {
        // OnRefreshListener2 gives separate callbacks for pull-down and pull-up.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqSysptom();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No increment is needed here because the response handler has already moved
                // pageNo to the next unread page.
                rqSysptom();
            }

        });

    }

    private void rqPart() {
        // The dialog is hidden in onResult or onResponseError of rq_part.
        showProgressDialog();
        rq_part.cancel();
        // The part request carries no parameters.
        HashMap<String, String> maps = new HashMap<String, String>();
        rq_part.post(maps);
    }

    // 根据部位查症状
    private void rqSysptom() {
        // cancel is called before each post. Rapid part taps or pulls therefore reuse the single
        // proxy instead of stacking requests.
        rq_symptom.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("pageCount", pageCount + "");
        maps.put("pageNo", pageNo + "");
        // partCode is null until a part has been chosen, either by the first part response or by a
        // tap.
        maps.put("partCode", partCode);
        rq_symptom.post(maps);
    }

    private void chooseDiagnosis() {
        showProgressDialog();
        // The adapter is built around bodies while bodies may still be empty, and partResponse
        // fills it later. bodyPartCode is passed through as given.
        adapter = new SymptomDiagnosisAdapter(getActivity(), bodies, bodyPartCode);
        diagnosisListView.setAdapter(adapter);
        adapter.setCallBack(new SymptomDiagnosisAdapter.CallBack() {

            @Override
            public void select(int pos, BodyItemBean bean) {
                partCode = bean.getPartCode();
                partName = bean.getPartName();
                pageNo = 1;
                rqSysptom();
                diagnosisListView.setSelection(pos);
            }
        });
        // sysptom is read once here, so later assignments to the field are not passed to this
        // adapter.
        subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists, sysptom);
        pullListView.setAdapter(subAdatper);
        subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {

            @Override
            public void select(int pos, Symptom bean) {
                sysptom = bean;
                // The code is also kept in symptomCode, and the field keeps the last tapped
                // symptom.
                symptomCode = sysptom.getSymptomCode();
                Intent intent = new Intent(getActivity(), SymptomResultActivity.class);
                // symptomIdNo goes as an int extra that the result screen reads with default 0.
                // partName comes from the selected part, including the automatic first-part
                // selection.
                intent.putExtra("symptomIdNo", symptomCode);
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("partName", partName);
                intent.putExtra("symName", bean.getSymptomName());
                startActivity(intent);
            }
        });
        // Refresh listeners are attached only after subAdatper is set on pullListView.
        initListView();
    }

}
