/*
 * Lists the health lessons. When the view is created it builds a pull-to-refresh list backed by
 * the lessons field, then posts one request for the first 20 lessons. A "success" result replaces
 * the list contents and redraws. Tapping a row opens the player with that lesson's ContentIdNo,
 * and tapping the search box opens the lesson search screen. The request is cancelled in
 * onDestroyView.
 */
package com.hk1949.jkhypat.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.lesson.ui.adapter.ContentLessonAdapter;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 健康课堂: the lessons, as TypePageFragment lists the articles; a lesson opens its player and the
 * search box the lesson search.
 */
public class VedioFragment extends Fragment {

    private DataParser mDataParser = DataParserFactory.getDataParser();
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled in place, never
     * replaced, so the adapter keeps drawing the same list.
     */
    private ArrayList<LessonBean> lessons = new ArrayList<>();
    private ContentLessonAdapter adapter;
    private JsonRequestProxy rqLessons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.public_pull_items, container, false);
        TextView search = (TextView) view.findViewById(R.id.et_search);
        search.setHint("请输入搜索相关的课程");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchVideoInfoActivity.class));
            }
        });
        PullToRefreshListView list = (PullToRefreshListView) view.findViewById(R.id.listview);
        adapter = new ContentLessonAdapter(getActivity(), lessons);
        list.setAdapter(adapter);
        list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
                // The pull-to-refresh header shifts positions, so the row is found by id; this
                // holds only while the adapter's item id is the row index into lessons.
                intent.putExtra("ContentIdNo", lessons.get((int) id).getContentIdNo());
                startActivity(intent);
            }
        });
        rqLessons = new JsonRequestProxy(URL.queryLessonList());
        rqLessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResult(String result) {
                // Only a result of "success" updates the list; any other result is dropped without
                // a message, while request errors show a toast in onResponseError.
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    lessons.clear();
                    // data is itself read as a JSON string, so objectList is taken from it in a
                    // second step before being parsed into LessonBean items.
                    lessons.addAll(mDataParser.parseList(mDataParser.getValue(data, "objectList", String.class), LessonBean.class));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage, "获取失败");
            }

            @Override
            public void onResponseLocal(String content) {
            }
        });
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A single page of 20 lessons; no later page is ever requested.
        params.put("pageCount", 20);
        params.put("pageNo", 1);
        rqLessons.post(mDataParser.toDataStr(params));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rqLessons is set in onCreateView, so it is not null here whenever a view was created.
        rqLessons.cancel();
    }
}
