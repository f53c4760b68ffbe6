/*
 * Shows the user's cloud transaction records as a paged pull-to-refresh list. onActivityCreated
 * posts the request for the first page and binds the adapter. Each reply reads data.totalRecord
 * and data.objectList and appends the records to cloudLists, which the adapter shares by
 * reference. It then either advances pageNo and enables pulling up, or limits the list to pulling
 * down. Pulling down resets pageNo to 1, so the next reply clears the list first; pulling up
 * requests the page that pageNo already points to.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.CloudDetailBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudDetailFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private MyAdapter mMyAdapter;
    private UserManager mUserManager;
    private JsonRequestProxy rq_record;
    /**
     * pageNo is the next page to request, starting at 1. pageCount is both the page size sent and
     * the divisor used for pageTotal.
     */
    private int pageNo = 1, pageCount = 20;
    /**
     * MyAdapter shares this list by reference, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<CloudDetailBean> cloudLists = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reply handler calls notifyDataSetChanged on mMyAdapter, which is created by
        // initListView just below.
        rqRecord();
        initListView();
    }

    @Override
    public void initViews() {
        // initRQs and rqRecord read the token and the person id from this manager.
        mUserManager = UserManager.getInstance(getActivity());
        setRootView(inflate(R.layout.activity_public_pull_listview));
        listView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    public void initRQs() {
        rq_record = new JsonRequestProxy(URL.queryAllCloudRecord(mUserManager
                .getToken()));
        rq_record.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                addResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            private void addResponse(String response) {
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // Ends the refresh indicator before parsing, so it stops even if parsing
                        // then throws.
                        listView.onRefreshComplete();
                        JSONObject json = jo.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // Rounds up: 45 records at 20 per page gives ceil(2.25) = 3 pages, and 0
                        // records gives 0.
                        int pageTotal = (int) Math.ceil((double) totalRecord
                                / (double) pageCount);
                        Logger.e(" initRQs ", "totalRecord value "
                                + totalRecord + " pageTotal value" + pageTotal);
                        // A reply for page 1, whether from the first load or a pull down, replaces
                        // the list instead of adding to it.
                        if (pageNo == 1) {
                            cloudLists.clear();
                        }

                        // More pages left: advance the page and allow pulling up
                        if (pageNo < pageTotal) {

                            pageNo++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            // On the last page, or with no records, only pulling down stays
                            // enabled. For example, with 3 pages the replies for pages 1 and 2
                            // move pageNo to 2 and then 3, and the reply for page 3 leaves it at
                            // 3.
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        // Each objectList entry is turned back into a string and mapped onto
                        // CloudDetailBean by Gson using field names.
                        Gson gson = new Gson();
                        JSONArray object = json.getJSONArray("objectList");
                        for (int i = 0; i < object.length(); i++) {
                            JSONObject data = object.getJSONObject(i);
                            CloudDetailBean bean = gson.fromJson(
                                    data.toString(), CloudDetailBean.class);
                            cloudLists.add(bean);
                        }

                        mMyAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // A malformed reply is only printed and no toast is shown.
                        e.printStackTrace();
                    }
                } else {
                    // When getSuccess returns null, the refresh still ends and a parse-failure
                    // toast is shown.
                    listView.onRefreshComplete();
                    ToastFactory.showToast(getActivity(), "解析失败");
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                listView.onRefreshComplete();
                // Falls back to a generic network message when the error text is empty.
                ToastFactory.showToast(
                        getActivity(),
                        TextUtils.isEmpty(erroMessage) ? "请求失败，请检查网络！"
                                : erroMessage);
            }
        });
    }

    private void rqRecord() {
        // Cancels any earlier request on this proxy before posting the current pageNo.
        rq_record.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageNo", "" + pageNo);
        maps.put("pageCount", "" + pageCount);
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("personType", "" + 0);
        rq_record.post(maps);
    }

    private void initListView() {
        mMyAdapter = new MyAdapter(getActivity(), cloudLists);
        Logger.e("initListView", " cloudLists " + cloudLists.size());
        listView.setAdapter(mMyAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the reply clear cloudLists before adding records.
                pageNo = 1;
                rqRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses pageNo as already advanced by the last reply; pulling up is enabled only
                // while pages remain.
                rqRecord();
            }
        });
    }

    public class MyAdapter extends BaseAdapter {

        private Context context;
        ArrayList<CloudDetailBean> cloudLists = new ArrayList<>();
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<CloudDetailBean> cloudLists) {
            this.context = context;
            // Keeps the fragment's own list rather than a copy, which replaces the empty list from
            // the field initializer.
            this.cloudLists = cloudLists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cloudLists.size();
        }

        @Override
        public CloudDetailBean getItem(int position) {
            return cloudLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Recycles rows: a new row is inflated, and its ViewHolder stored as its tag, only
            // when no row is passed in.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.fragment_cloud_record,
                        null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // dispatchCloudTime is read as epoch milliseconds and shown in the device's default
            // time zone as year-month-day hour:minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            CloudDetailBean cloud = getItem(position);
            Logger.e("adapter", "data time value " + cloud.dispatchCloudTime);

            Date date = new Date(cloud.dispatchCloudTime);
            String formatDate = sdf.format(date);
            Logger.e("tag", "-adapter date " + date + " format date "
                    + sdf.format(date));

            Logger.e("tag", "String formatDate " + formatDate);
            mViewHolder.tvDate.setText(formatDate);
            mViewHolder.tvContent.setText(cloud.getContent());
            // A positive dispatchType shows "+" and colors the count blue_1. Zero or a negative
            // type shows "-" in red_1. In both cases the sign is followed by
            // NumberUtil.formatValue of the count and the cloud unit.
            mViewHolder.tvCount.setText((cloud.getDispatchType() > 0 ? "+" : "-")
                    + NumberUtil.formatValue(cloud.getDispatchCloudNumber())
                    + "朵");

            mViewHolder.tvCount
                    .setTextColor(context
                            .getResources()
                            .getColor(cloud.getDispatchType() > 0 ? R.color.blue_1
                                    : R.color.red_1));

            return convertView;
        }

        /**
         * Caches the row's three TextViews so getView does not search the row again on reuse.
         */
        public class ViewHolder {

            private TextView tvContent, tvCount, tvDate;

            private void initView(View v) {
                tvContent = (TextView) v.findViewById(R.id.tv_content);
                tvCount = (TextView) v.findViewById(R.id.tv_count);
                tvDate = (TextView) v.findViewById(R.id.tv_date);
            }
        }
    }
}
