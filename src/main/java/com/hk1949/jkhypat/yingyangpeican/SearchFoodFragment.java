/*
 * Searches recipes page by page and returns the tapped one as the activity result. Search clicks
 * and pull-down reset pageNo to 1, while pull-up keeps it, and refresh posts a paged request with
 * the search box text. The response handler clears the list for page 1, appends the parsed beans,
 * and advances pageNo only when more pages remain. It also switches the list between
 * both-direction and pull-down-only modes. initRQs must build rqRecipe before any refresh, because
 * rqRecipe(keyword) uses the proxy directly.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.NutritionDietItemBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFoodFragment extends BaseFragment {

    PullToRefreshListView ptrListView;
    EditText etSearch;
    Button btnSearch;
    DietAdapter mDietAdapter;

    JsonRequestProxy rqRecipe;
    /**
     * The page size is sent with each request and also used to work out the total page count.
     */
    int pageCount = 10;
    /**
     * The page number to request next. It starts at 1, and only the response handler advances it.
     */
    int pageNo = 1;

    /**
     * The adapter holds this same list, so clearing or appending here and then calling
     * notifyDataSetChanged updates the rows.
     */
    ArrayList<NutritionDietItemBean> mData = new ArrayList<NutritionDietItemBean>();

    @Override
    public void initViews() {

        setRootView(R.layout.fragment_search_food);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                refresh();
            }
        });

        initListView();
    }

    private void initListView() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });

        mDietAdapter = new DietAdapter(getActivity(), mData);

        ptrListView.setAdapter(mDietAdapter);
    }

    @Override
    public void initRQs() {
        rqRecipe = new JsonRequestProxy(URL.queryRecipe(mUserManager.getToken()));
        // The cast requires the host activity to be a BaseActivity.
        rqRecipe.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                // The refresh indicator and progress dialog are cleared before parsing, so
                // malformed data still stops them.
                ptrListView.onRefreshComplete();
                hideProgressDialog();
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // For example, 25 records with a page size of 10 give ceil(2.5) = 3 pages.
                        // Zero records give 0 pages, which falls into the pull-down-only branch.
                        int totalPage =
                                (int) Math.ceil((double) totalRecord / pageCount);
                        // a first-page response replaces the previous results
                        if (pageNo == 1) {
                            mData.clear();
                        }
                        // With 3 pages, a response to page 1 moves pageNo to 2 and enables
                        // pull-up. At page 3, pageNo stays put and only pull-down remains.
                        if (pageNo < totalPage) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }


                        // A missing data, totalRecord or objectList key throws JSONException. The
                        // rest of the handler is then skipped, including the list notification.
                        JSONArray array = json.getJSONArray("objectList");

                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a string and parsed into a
                            // bean with Gson.
                            NutritionDietItemBean bean = gson.fromJson(array.getJSONObject(i).toString(), NutritionDietItemBean.class);
                            mData.add(bean);
                        }

                        mDietAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                ptrListView.onRefreshComplete();
                hideProgressDialog();
            }
        });
    }

    /**
     * The search box is read on every call, so a pull-up uses the current text together with the
     * already advanced pageNo.
     */
    private void refresh() {
        String keyword = TextUtils.isEmpty(etSearch.getText().toString()) ? "" : etSearch.getText().toString();
        rqRecipe(keyword);
    }

    private void rqRecipe(String keyword) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageCount", pageCount);
            params.put("pageNo", pageNo);
            params.put("search", keyword);
            // The proxy's previous request is cancelled before the new one is posted.
            rqRecipe.cancel();
            rqRecipe.post(params);
            // The progress dialog is hidden again in both onResponse and onResponseError.
            showProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    class DietAdapter extends BaseAdapter {

        ArrayList<NutritionDietItemBean> mData;
        Context mContext;
        boolean isAutoMode = true;

        public DietAdapter(Context context, ArrayList<NutritionDietItemBean> array) {
            mData = array;
            mContext = context;
        }

        public void setAutoMode(boolean isAutoMode) {
            this.isAutoMode = isAutoMode;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public NutritionDietItemBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Rows are recycled: a new row is inflated only when there is none to reuse, and its
            // views are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.nutrition_diet_item_search, null);
                mHolder = new ViewHolder();
                mHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                mHolder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final NutritionDietItemBean bean = getItem(position);
            ImageLoader.displayImage(
                    bean.getFoodPicPath(),
                    mHolder.ivPic,
                    ImageLoader.getCommon(R.drawable.default_shangpin));
            mHolder.tvName.setText(bean.getFoodName());
            mHolder.tvDes.setText(bean.getOverview());

            // The click listener is set again on every bind, so a recycled row returns its current
            // bean rather than an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Passing the bean as an extra requires NutritionDietItemBean to be
                    // Serializable or Parcelable. The caller reads it under the key "bean".
                    intent.putExtra("bean", bean);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public ImageView ivPic;
            public TextView tvName, tvDes;
        }
    }


}
