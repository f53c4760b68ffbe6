/*
 * Shows a searchable list of abnormal examination items fetched from the server, and opens a web
 * page with the details of a tapped item. onCreateView wires the views and the adapter, creates
 * the request proxy and sends the first request; later requests come from the keyboard search
 * action and from pulling the list in either direction. Each request cancels any pending one and
 * posts the page number, page size and search text. A result replaces the whole shared list and
 * refreshes the adapter, while an error stops the refresh indicator and shows a toast.
 */
package com.hk1949.jkhypat.disease.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.ExceptionProject;
import com.hk1949.jkhypat.disease.ui.adapter.ProjectExceptionAdapter;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAbnormalFragment extends Fragment {
    private PullToRefreshRecyclerView swipeRefreshLayout;
    private ClearEditText searchClearEdit;
    private JsonRequestProxy rq_excep;
    private List<ExceptionProject> exceptionProjects = new ArrayList<>();
    private ProjectExceptionAdapter exceptionAdapter;
    public Handler mHandler = new Handler();
    /**
     * Null until the first search action, so the request sent from onCreateView puts null under
     * the search key.
     */
    private String searchName;
    /**
     * Page 1 with a size of 100000 asks for the whole list in one request; neither value changes
     * anywhere in this class.
     */
    private int pageNo = 1;
    private int pageCount = 100000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pull_examination_items, container, false);
        // initView has to run first because it creates the adapter that the response handler
        // notifies, and initRQs has to run before rqExcep because rqExcep cancels and posts
        // through the proxy it creates.
        initView(rootView);
        initRQs();
        rqExcep();
        return rootView;
    }

    private void initView(View v) {
        searchClearEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
        swipeRefreshLayout = (PullToRefreshRecyclerView) v.findViewById(R.id.swipeRefreshLayout);
        searchClearEdit.setHint("请输入项目异常名称:如心率不齐");
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,
                0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search action or a hardware search key and consumes it
                // by returning true; any other action returns false so the default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    //处理事件
                    searchName = searchClearEdit.getText().toString();
                    if (TextUtils.isEmpty(searchName)) {
                        searchName = "";
                    }
                    rqExcep();
                    // The keyboard is hidden after the request goes out, so the list is no longer
                    // covered by it.
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    return true;
                }
                return false;
            }
        });
        // initRecyclerView must run before itemListener, because itemListener sets its listener on
        // the adapter that initRecyclerView creates.
        initRecyclerView(v);
        itemListener();
    }

    private void initRQs() {
        rq_excep = new JsonRequestProxy(getActivity(), URL.queryPhyExceptionRead());
        // Only onResponseError and onResult do any work; the success and local callbacks are
        // empty, so each result is parsed once, in onResult.
        rq_excep.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Stops the pull indicator so that a failed request does not leave it spinning.
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                examResponse(response);
            }

            private void examResponse(String response) {
                // The indicator is stopped before the success check, so it stops whatever the
                // response holds.
                swipeRefreshLayout.setRefreshing(false);
                // When getSuccess gives null, the list and the adapter are left as they were.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    Gson gson = new Gson();
                    try {
                        // Items are read from data.objectList; if either key is missing,
                        // JSONException is thrown before the clear, so the old rows stay on
                        // screen.
                        JSONArray json = jo.getJSONObject("data").getJSONArray("objectList");
                        // The list is cleared and refilled in place because the adapter holds this
                        // same list object.
                        exceptionProjects.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            // Each element is turned back into a JSON string and mapped onto
                            // ExceptionProject by Gson, which matches JSON keys to field names.
                            ExceptionProject exceptionProject = gson.fromJson(object
                                    .toString(), ExceptionProject.class);
                            exceptionProjects.add(exceptionProject);
                        }
                        exceptionAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void rqExcep() {
        // Cancelling first drops any request still pending, so only the latest search or pull
        // fills the list.
        rq_excep.cancel();
        HashMap<String, String> maps = new HashMap<>();
        // The map carries only strings, so the numbers are concatenated onto an empty string; for
        // example, pageNo 1 becomes "1".
        maps.put("pageNo", "" + pageNo);
        maps.put("pageCount", "" + pageCount);
        maps.put("search", searchName);
        rq_excep.post(maps);
    }

    private void itemListener() {
        exceptionAdapter.setOnLookListener(new ProjectExceptionAdapter.OnLookListener() {
            @Override
            public void lookItem(ExceptionProject exceptionProject, int pos) {
                // Details open in WebViewerActivity, with the item's name as the title and a page
                // address built from its exceptionIdNo.
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("title", exceptionProject.getExceptionName());
                intent.putExtra("URL", URL.queryDetailException(exceptionProject.getExceptionIdNo()));
                startActivity(intent);
            }
        });
    }

    private void initRecyclerView(View view) {
        swipeRefreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.swipeRefreshLayout);
        // The adapter shares exceptionProjects with this fragment, which is why examResponse
        // refills that list rather than replacing it.
        exceptionAdapter = new ProjectExceptionAdapter(getActivity(), exceptionProjects);
        swipeRefreshLayout.getRecyclerView().setAdapter(exceptionAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner's end offset is 24dp converted to pixels for the current screen density; for
        // example, 72 px at density 3.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));

        // Both pull directions repeat the same page-1 request, so pulling up refetches the list
        // rather than adding to it; only onPullUp turns the indicator on explicitly.
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                swipeRefreshLayout.setRefreshing(true);
                rqExcep();
            }

            @Override
            public void onPullDown() {
                rqExcep();
            }
        });

    }

}
