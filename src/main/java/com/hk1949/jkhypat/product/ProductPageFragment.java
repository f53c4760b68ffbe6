/*
 * Shows a pull-to-refresh product grid for one product class, fetched page by page from the
 * products query endpoint. onActivityCreated builds the request in initRQs, reads the class from
 * the "bean" argument and sends the first request. The two pull handlers resend it, and the
 * response listener fills mDatas, advances pageNo and switches the pull modes. MyAdapter renders
 * mDatas with picture, name and deal price, and opens ProductDetailActivity on click. pageNo is
 * shared by the handlers, rqProducts and the listener.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageFragment extends Fragment {


    ProductClassBean classBean;

    JsonRequestProxy rq_product;
    PullToRefreshGridView mGridview;
    MyAdapter mAdapter;

    /**
     * pageNo is the page the next request asks for and is advanced by the response; pageCount, 20
     * here, is both the page size sent and the divisor for the page total.
     */
    int pageNo = 1, pageCount = 20;

    /**
     * Rows shown by MyAdapter; a page-1 response replaces them and later pages append.
     */
    ArrayList<ProductBean> mDatas = new ArrayList<ProductBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_product_page, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        mGridview = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);

        mAdapter = new MyAdapter();

        mGridview.setAdapter(mAdapter);

        mGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Pull-down restarts at page 1 so the response clears mDatas; pull-up reuses
                // pageNo, which the last successful response already advanced.
                pageNo = 1;
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initRQs creates rq_product and classBean is read before rqProducts, which
        // uses both.
        initRQs();
        classBean = (ProductClassBean) getArguments().getSerializable("bean");

        try {
            rqProducts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqProducts() throws JSONException {

        rq_product.cancel();

        JSONObject params = new JSONObject();
        params.put("pageNo", pageNo);
        // productClass always comes from classBean; unlike ProductListFragment there is no
        // fallback to a parent class.
        params.put("productClass", classBean.getClassCode());
        params.put("pageCount", pageCount);

        rq_product.post(params);
    }

    private void initRQs() {

        rq_product = new JsonRequestProxy(URL.queryProducts());

        rq_product.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // Stops the pull animation; the list and pageNo are left unchanged, so the next
                // pull retries the same page.
                mGridview.onRefreshComplete();
            }

            @Override
            public void onResult(String response) {
                super.onResult(response);
                mGridview.onRefreshComplete();

                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {

                    try {
                        JSONObject data = res.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Rounded up: 45 records with pageCount 20 gives ceil(2.25) = 3 pages.
                        int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);

                        if (pageNo == 1) {
                            mDatas.clear();
                        }

                        // pageNo now names the next page to fetch. On the last page it stays put
                        // and pull-up is turned off, leaving only pull-down. With 0 records
                        // totalPage is 0, and the grid also pulls from the start only.
                        if (pageNo < totalPage) {
                            pageNo++;
                            mGridview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray objectList = data.getJSONArray("objectList");
                        Gson gson = new Gson();

                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            ProductBean bean = gson.fromJson(object.toString(), ProductBean.class);
                            mDatas.add(bean);
                        }

                        Logger.e("mData size " + mDatas.size());
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Shows a "解析失败" (parse failed) toast; rows already appended remain in
                        // mDatas.
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ProductBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder = null;
            // Views are looked up once per inflated row and kept in the CommonViewHolder tag for
            // recycled rows.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.product_gridview_item_pub, null);
                holder = new CommonViewHolder();

                holder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                holder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                holder.addView("tv_money", convertView.findViewById(R.id.tv_money));

                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }

            final ProductBean bean = getItem(position);

            ImageLoader.displayImage(bean.getProductThumbPic(), holder.getImageView("iv_pic"), R.drawable.default_shangpin);
            holder.getTextView("tv_name").setText(bean.getProductName());
            // The deal price is shown as ProductProcessor.getDealPrice returns it, without the
            // NumberUtil formatting that ProductListFragment applies.
            holder.getTextView("tv_money").setText("¥ " + ProductProcessor.getDealPrice(bean));

            // Set on every bind so a recycled row opens the product it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
