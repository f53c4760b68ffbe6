/*
 * Searches products and shows the results page by page in a pull-to-refresh list. A query is sent
 * when the keyboard search action fires, on every text change, on pull-down (back to page 1), on
 * pull-up (next page), and at start when a productType extra is present. Every path goes through
 * rqProducts, which posts pageNo, pageCount, the search text and the optional category. onResult
 * clears the list on page 1, appends the new items, advances pageNo when more pages remain and
 * switches the pull mode. pageNo is shared state: queries reset it to 1, and only onResult
 * increments it.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends BaseActivity {
    PullToRefreshListView listview;
    EditText et_search;

    JsonRequestProxy    rq_product;

    MyAdapter mAdapter;
    ArrayList<ProductBean> mDatas = new ArrayList<ProductBean>();

    /**
     * productType comes from the launching intent. searchName is the current query, and pageNo is
     * the next page to request.
     */
    String  productType;
    String  searchName;
    int     pageNo      = 1;
    int     pageCount   = 20;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productType = getIntent().getStringExtra("productType");

        setContentView(R.layout.activity_search_product);
        setLeftImageButtonListener(finishActivity);

        listview    = (PullToRefreshListView) findViewById(R.id.listview);
        et_search   = (EditText) findViewById(R.id.et_search);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Accepts both the soft keyboard's search action and the hardware search key;
                // event can be null for keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    handled = true;
                    searchName = et_search.getText().toString();
                    pageNo = 1;
                    // An empty query sends nothing and normalises searchName to an empty string.
                    if (!TextUtils.isEmpty(searchName)) {
                        showProgressDialog();
                        try {
                            rqProducts();
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    } else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), et_search);
                }
                return handled;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts at page 1 and requests again. Once the text is cleared,
                // a request still goes out only when a productType is set, because of the guard in
                // rqProducts.
                searchName = et_search.getText().toString();
                pageNo = 1;
                if (s.length() > 0) {
                    try {
                        rqProducts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    searchName = "";
                    try {
                        rqProducts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus and keyboard are shown at once, so the user can type straight away.
        et_search.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(), et_search);

        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes onResult clear the old results before adding the new
                // ones.
                pageNo = 1;
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current pageNo, which onResult already advanced after the
                // previous page arrived.
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // rq_product is created here, so this has to run before the initial rqProducts call below.
        initRQs();

        // When a category was passed in, its products load immediately with an empty search term.
        if(!TextUtils.isEmpty(productType)){
            try {
                rqProducts();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends nothing unless a category or a search term is set. Example: productType "5" and an
     * empty search gives pageNo 1, pageCount 20, search "" and productClass "5". cancel is called
     * on the proxy before each post.
     */
    private void rqProducts() throws JSONException {
        if(!TextUtils.isEmpty(productType) || !TextUtils.isEmpty(searchName)){
            rq_product.cancel();
            JSONObject params = new JSONObject();

            params.put("pageNo", pageNo);
            params.put("pageCount", pageCount);
            params.put("search", searchName);
            if(!TextUtils.isEmpty(productType)){
                params.put("productClass", productType);
            }
            rq_product.post(params);
        }
    }

    private void initRQs(){
        rq_product = new JsonRequestProxy(URL.queryProducts());
        rq_product.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            // Ends the pull-to-refresh spinner on failure as well as on success.
            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                listview.onRefreshComplete();
            }

            @Override
            public void onResult(String response) {
                super.onResult(response);
                listview.onRefreshComplete();

                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        JSONObject data = res.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Example: totalRecord 45 with pageCount 20 gives 2.25, rounded up to 3
                        // pages. On page 1, pageNo becomes 2 and both pull directions are enabled.
                        // After page 3 only pull-down remains. totalRecord 0 gives 0 pages, so
                        // only pull-down is allowed.
                        int totalPage   = (int) Math.ceil((totalRecord / (double)pageCount));
                        // Checked before pageNo is incremented, so it tests the page that was just
                        // loaded.
                        if (pageNo == 1) {
                            mDatas.clear();
                        }
                        if (pageNo < totalPage) {
                            pageNo++;
                            listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray objectList = data.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            // Each list entry is turned back into a JSON string and mapped onto
                            // ProductBean by Gson.
                            ProductBean bean = gson.fromJson(object.toString(), ProductBean.class);
                            mDatas.add(bean);
                        }
                        Logger.e("mData size "+mDatas.size());
                        mAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // A parse failure shows a toast; any items added before the error stay in
                        // the list.
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Reads mDatas directly, so it reflects whatever onResult last put there.
     */
    class  MyAdapter extends BaseAdapter{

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
            CommonViewHolder holder;
            if(convertView==null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.product_listview_item_pub, null);
                holder = new CommonViewHolder();

                holder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                holder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                holder.addView("tv_money", convertView.findViewById(R.id.tv_money));

                convertView.setTag(holder);
            }else{
                holder = (CommonViewHolder) convertView.getTag();
            }

            final ProductBean bean = getItem(position);
            ImageLoader.displayImage(bean.getProductThumbPic(), holder.getImageView("iv_pic"), R.drawable.default_shangpin);
            holder.getTextView("tv_name").setText(bean.getProductName());

            // The price line is the original price, struck through in gray, then two spaces, then
            // the deal price from ProductProcessor in red; append keeps the spans set on each
            // part.
            SpannableString price_origin = new SpannableString("¥ "+bean.getPriceOrigin());
            price_origin.setSpan(new StrikethroughSpan(), 0, price_origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price_origin.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_4)), 0, price_origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString price_sale = new SpannableString("¥ "+ProductProcessor.getDealPrice(bean));
            price_sale.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)), 0, price_sale.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.getTextView("tv_money").setText(price_origin);
            holder.getTextView("tv_money").append("  ");
            holder.getTextView("tv_money").append(price_sale);

            // A tapped row opens the product detail screen with that row's bean as an extra.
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
