/*
 * Shows the user's product orders in a pull-to-refresh list with four filter tabs, and lets the
 * user act on each order according to its current status. rqAllOder fetches every order in one
 * page into mDatas, keeping only the statuses that have a row layout. updateDataByType then copies
 * the orders that match the selected tab into mDatas2, which is the list the adapter renders. The
 * row buttons (pay, cancel, refund, confirm, delete, evaluate) either open another activity or
 * send one of the shared JsonRequestProxy requests, and each success path refetches the whole
 * list. Results from child activities and EventBus evaluation events also refetch or patch the
 * data, so onCreate must build the views, the requests and the adapter before the first fetch.
 */
package com.hk1949.jkhypat.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.bean.ProductOrderDetailBean;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.product.business.request.ProductRequester;
import com.hk1949.jkhypat.product.business.response.OnConfirmProductListener;
import com.hk1949.jkhypat.product.ui.activity.GoodsOrderEvaluateActivity;
import com.hk1949.jkhypat.product.ui.activity.ProductOrderRefundActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both order lists, the four request proxies and the adapter; every data change
 * ends in adapter.notifyDataSetChanged on the main thread.
 */
public class ProductOrderManager extends BaseActivity implements OnClickListener {
    private TextView tvAll;
    private TextView tvNonPay;
    private TextView tv_no_diliver;
    private TextView tv_take_diliver;
    private TextView tv_right_text;
    private LinearLayout lay_right_text;

    private ImageView ivTabline;
    private int screenWidth;
    /**
     * Tab count, used both for the indicator width and for its step: each tab moves the indicator
     * by screenWidth / num.
     */
    private final static int num = 4;
    private PullToRefreshListView pullListView;
    private MyAdapter adapter;
    private View layEmpty;
    /**
     * Every displayable order from the last fetch, before tab filtering; it is changed only by the
     * rq_all_order listener and by updateOrders.
     */
    ArrayList<ProductOrderBean> mDatas = new ArrayList<>();
    /**
     * Filtered rows for the current tab. The adapter holds this exact list object, so it must be
     * cleared and refilled in place, never reassigned, or the adapter would keep rendering the old
     * list.
     */
    List<ProductOrderBean> mDatas2 = new ArrayList<>();
    /**
     * Selected tab: 0 shows every order, and 1 to 3 show only orders whose current status equals
     * that number.
     */
    int type = 0;

    /**
     * Request codes for startActivityForResult; onActivityResult refetches the list when either
     * one comes back with RESULT_OK.
     */
    protected int PAYING = 11;
    protected int COMMENT = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_manager);
        // Needed for the @Subscribe methods below to receive events; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // The order matters: initTabLine needs ivTabline from initView, and rqAllOder needs
        // rq_all_order from initRQs and the adapter from initViewList, because its response calls
        // adapter.notifyDataSetChanged.
        initView();
        initTabLine();
        initViewList();

        initRQs();
        initRequest();
        try {
            rqAllOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mDatas2 from mDatas for the current type. For example, with type 2 and fetched
     * statuses [1, 2, 4, 2], mDatas2 holds the two status-2 orders in fetch order. Orders with
     * statuses 4 and above appear only under type 0. An unknown type leaves mDatas2 empty.
     */
    private void updateDataByType() {
        mDatas2.clear();
        for (ProductOrderBean bean : mDatas) {
            boolean add = false;
            switch (type) {
                case 0:
                    add = true;
                    break;
                case 1:
                    if (bean.getCurrentStatus() == 1)
                        add = true;
                    break;
                case 2:
                    if (bean.getCurrentStatus() == 2)
                        add = true;
                    break;
                case 3:
                    if (bean.getCurrentStatus() == 3)
                        add = true;
                    break;

                default:
                    break;
            }
            if (add)
                mDatas2.add(bean);
        }
    }

    /**
     * The proxy is shared, so its URL is rewritten with this order id and the token on each call
     * before sending an empty JSON body; the rq_delete listener from initRQs handles the reply.
     */
    private void rqDeleteOrder(String orderId) {
        rq_delete.setURL(URL.deleteProductOrder(orderId, getToken()));
        sendRQ(rq_delete, new JSONObject());
    }

    /**
     * Same shared-proxy pattern as delete; the order id travels only in the URL, and the body is
     * an empty object.
     */
    private void rqRefundOrder(String orderId) throws JSONException {
        rq_refund.setURL(URL.refundProductOrder(orderId, mUserManager.getToken()));

        JSONObject params = new JSONObject();
        sendRQ(rq_refund, params);
    }

    /**
     * Sets the close-order URL for this id on rqCancel and sends it; on success the listener
     * toasts and refetches the list.
     */
    private void rqCancelOrder(String orderId) {
        rqCancel.setURL(URL.closeProductOder(orderId, mUserManager.getToken()));
        sendRQ(rqCancel, new JSONObject());
    }

    private void initRequest() {
        productRequester = new ProductRequester();
    }

    private void initRQs() {
        // Each proxy is created with an empty order id; the real URL is set per call in
        // rqCancelOrder, rqRefundOrder and rqDeleteOrder.
        rqCancel = new JsonRequestProxy(URL.closeProductOder("", mUserManager.getToken()));
        rqCancel.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                // The toast and the refetch happen only when getSussessJSON returns a non-null
                // object; otherwise nothing in this listener changes the list.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "已取消订单");
                    try {
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rq_refund = new JsonRequestProxy(URL.refundProductOrder("", mUserManager.getToken()));
        rq_refund.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "已申请退款");
                    try {
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rq_delete = new JsonRequestProxy(URL.deletePrivateDoctorOrder("", getToken()));
        rq_delete.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "已删除订单");
                    try {
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rq_all_order = new JsonRequestProxy(URL.queryProductOrder(getToken()));
        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                // Same guard as the other listeners: a null result leaves both lists and the
                // screen unchanged.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    try {
                        // The response is expected to look like data.objectList, an array of order
                        // objects. A missing key throws JSONException, which is handled below.
                        JSONArray objectList = res.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        // Cleared before refilling so that a refetch replaces the list instead of
                        // appending duplicates.
                        mDatas.clear();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject order = objectList.getJSONObject(i);
                            ProductOrderBean bean = gson.fromJson(order.toString(),
                                    ProductOrderBean.class);
                            // keep only the statuses that have a list item layout
                            if ((bean.getCurrentStatus() >= 1 && bean.getCurrentStatus() <= 6)
                                    || bean.getCurrentStatus() == 9
                                    || bean.getCurrentStatus() == 10
                                    || bean.getCurrentStatus() == 11) {
                                mDatas.add(bean);
                            }
                        }
                        // mDatas2 must be rebuilt before notifying, or the adapter would show the
                        // previous tab contents.
                        updateDataByType();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error, mDatas may already be cleared or partly refilled,
                        // while mDatas2 still holds the old rows until the next successful fetch.
                        showJsonAnalysisError();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    private void rqAllOder() throws JSONException {

        // Page 1 with a page size of 100000 asks for the whole list in one request, so tab
        // filtering is done locally and paging never happens.
        JSONObject params = new JSONObject();
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("pageNo", 1);
        params.put("pageCount", 100000);
        sendRQ(rq_all_order, params);
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("商品订单");
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
        tv_no_diliver = (TextView) findViewById(R.id.tv_no_diliver);
        tv_take_diliver = (TextView) findViewById(R.id.tv_take_diliver);
        ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);

        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);

        layEmpty = findViewById(R.id.layEmpty);
        // Configures the shared empty-state view with the order image and two text lines.
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_order);
        tvShowInfo1.setText("没有相应的订单");
        tvShowInfo2.setText("记得下完订单再回来找我哦");
        // The list shows layEmpty whenever the adapter count is zero, which includes a tab that
        // filters out every order.
        pullListView.setEmptyView(layEmpty);

        tv_right_text.setText("客服");
        lay_right_text.setVisibility(View.VISIBLE);

        setListeners();
    }

    private void initTabLine() {
        // The indicator width is one quarter of the screen; for example, a 1080 px wide display
        // gives a 270 px line.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
        lp.width = screenWidth / num;
        ivTabline.setLayoutParams(lp);
    }

    private void setListeners() {
        tvAll.setOnClickListener(this);
        tvNonPay.setOnClickListener(this);
        tv_no_diliver.setOnClickListener(this);
        tv_take_diliver.setOnClickListener(this);

        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab moves the indicator by one width step and then switches the filter. On a 1080
        // px screen, the left margins are 0, 270, 540 and 810 px.
        switch (v.getId()) {
            case R.id.tv_right_text:
                jumpToMsgCustomer();
                break;
            case R.id.tv_all:
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = 0;
                ivTabline.setLayoutParams(lp);
                setType(0);
                break;
            case R.id.tv_nonpay:
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp2.width = screenWidth / num;
                lp2.leftMargin = screenWidth / num;
                ivTabline.setLayoutParams(lp2);
                setType(1);
                break;
            case R.id.tv_no_diliver:
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp3.width = screenWidth / num;
                lp3.leftMargin = screenWidth / num * 2;
                ivTabline.setLayoutParams(lp3);
                setType(2);
                break;
            case R.id.tv_take_diliver:
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp4.width = screenWidth / num;
                lp4.leftMargin = screenWidth / num * 3;
                ivTabline.setLayoutParams(lp4);
                setType(3);
                break;

            default:
                break;
        }
    }

    private void setType(int i) {
        // Tapping the already selected tab does nothing, so the list is not rebuilt.
        if (type != i) {
            type = i;
            updateDataByType();
            adapter.notifyDataSetChanged();
        }
    }

    private void jumpToMsgCustomer() {
        // Reads the first entry of MessageFragment's customer-service list, so that list must hold
        // at least one entry when the button is tapped.
        PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy
                .getInstance()
                .getIMProxy(getActivity())
                .startCustomerServiceTextSingleChat(
                        IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                        IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
    }

    private void initViewList() {
        // The adapter is bound to mDatas2, not mDatas, so only the filtered rows are shown.
        adapter = new MyAdapter(getActivity(), mDatas2);
        pullListView.setAdapter(adapter);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The refresh spinner is stopped after a fixed 1000 ms, whether or not the fetch
                // has answered by then.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Pulling up refetches the same single page as pulling down, rather than
                    // loading a next page.
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // An extra notify before the spinner stops; the fetch listener also
                        // notifies when its data arrives.
                        adapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    

    /**
     * Builds one row per order in datas, which is mDatas2. The row layout, and so the buttons
     * present, depends on the order's current status.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ProductOrderBean> datas;
        private LayoutInflater inflater;
        

        public MyAdapter(Context context, List<ProductOrderBean> mDatas) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.datas = mDatas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }
        
        /**
         * True when the order has exactly one detail line; that row uses the single-product block,
         * and every other count uses the image strip.
         */
        private boolean isSingle(int pos) {
            return getItem(pos).getProductOrderDetailList().size() == 1;
        }

        @Override
        public ProductOrderBean getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ImageView getProductImageView() {
            return (ImageView) inflater.inflate(R.layout.product_order_detail_imageview, null,
                    false);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates the layout for this order's status and
            // builds a new holder, so no state from earlier rows is carried over.
            ViewHolder holder = new ViewHolder();
            final ProductOrderBean bean = getItem(position);

            // Statuses reaching here were limited at fetch time to those that getLayoutIdByStatus
            // maps to a layout.
            int layoutId = getLayoutIdByStatus(bean.getCurrentStatus());
            View v = ProductOrderManager.this.getLayoutInflater().inflate(layoutId, null);
            holder.initView(v);
            if (isSingle(position)) {
                // A single-product row hides the multi-product block and fills the picture, the
                // name and the price line.
                holder.lay_order_multi.setVisibility(View.GONE);
                if (bean.getProductOrderDetailList().get(0) != null
                        && !TextUtils.isEmpty(bean.getProductOrderDetailList().get(0)
                                .getProductPic())) {
                    // The picture is loaded only when the first detail exists and has a non-empty
                    // picture URL; otherwise the layout's own image stays.
                    ImageLoader.displayImage(bean.getProductOrderDetailList().get(0).getProductPic(),
                            holder.iv_pic, ImageLoader.getCommon(R.drawable.default_shangpin));
                }
                holder.tv_name.setText(bean.getProductOrderDetailList().get(0).getProductName());

                // The amount part is colored red_1 across its full length, while the count prefix
                // and the unit suffix keep the default color.
                SpannableString money = new SpannableString("¥" + NumberUtil.formatValue(bean.getCharge()));

                money.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)), 0,
                        money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString unit = new SpannableString( "元");
                
                // Appending is safe because tv_money comes from a freshly inflated view. For
                // example, a buy count of 3 gives the text 共3件商品 实付款: followed by the red amount
                // and 元.
                holder.tv_money.append("共" + getProductCountOfOrder(bean) + "件商品" + " 实付款:");
                holder.tv_money.append(money);
                holder.tv_money.append(unit);

            } else {
                 // A multi-product row hides the single block and adds one thumbnail per detail
                 // line to lay_products.
                 holder.lay_order_single.setVisibility(View.GONE);
                 for (ProductOrderDetailBean detailBean : bean.getProductOrderDetailList()) {
                     ImageView imageView = getProductImageView();
                     // Copies position into a final local for the click listener; tapping a
                     // thumbnail opens the same order detail screen as tapping the row.
                     final int temp = position;
                     imageView.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductOrderInfoActivity.class);
                            intent.putExtra("bean", getItem(temp));
                            startActivity(intent);
                            
                        }
                    });
                     ImageLoader.displayImage(detailBean.getProductPic(), imageView,
                     R.drawable.default_shangpin);
                     // Each thumbnail is 50 dp square with a 10 dp margin on all sides, converted
                     // to pixels through DensityUtil.
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.fromDpToPx(50), (int) DensityUtil.fromDpToPx(50));
                     params.leftMargin = (int) DensityUtil.fromDpToPx(10);
                     params.bottomMargin = (int) DensityUtil.fromDpToPx(10);
                     params.rightMargin = (int) DensityUtil.fromDpToPx(10);
                     params.topMargin = (int) DensityUtil.fromDpToPx(10);
                     holder.lay_products.addView(imageView, params);
                 }
                 // The plain-text total line for multi-product rows; unlike the single row, it has
                 // no colored span.
                 holder.tv_money_total.setText("共" + getProductCountOfOrder(bean) + "件商品" + " 实付款:¥"
                 + NumberUtil.formatValue(bean.getCharge()) + "元");
            }

            // Button wiring depends on the status. Every button is null-checked because
            // findViewById returns null when that status layout lacks the view.
            if (bean.getCurrentStatus() == 1) {
                if (holder.tv_pay != null) {
                    holder.tv_pay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // CommonPayActivity receives the charge, the order id and type 1; a
                            // RESULT_OK return under PAYING triggers a refetch.
                            Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                            intent.putExtra("finalTotalPrice", bean.getCharge());
                            intent.putExtra("orderIdNo", bean.getOrderIdNo());
                            intent.putExtra("type", 1);
                            ProductOrderManager.this.startActivityForResult(intent, PAYING);
                        }
                    });
                }

                if (holder.tv_cancel != null) {
                    holder.tv_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancelling asks for confirmation first; only the dialog's confirm
                            // button sends rqCancel.
                            showCancelDialog(bean.getOrderIdNo());
                        }
                    });
                }

            } else if (bean.getCurrentStatus() == 2) {

                if (holder.tv_refund != null) {
                    holder.tv_refund.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductOrderRefundActivity.class);
                            intent.putExtra("key_order", bean);
                            // onActivityResult refetches on REQ_CODE_REFUND with RESULT_OK.
                            startActivityForResult(intent, REQ_CODE_REFUND);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 3) {
                if (holder.tv_refund != null) {
                    // Status 3 shows both refund and confirm-receipt buttons, forcing them visible
                    // whatever their state in the layout.
                    holder.tv_refund.setVisibility(View.VISIBLE);
                    holder.tv_refund.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductOrderRefundActivity.class);
                            intent.putExtra("key_order", bean);
                            startActivityForResult(intent, REQ_CODE_REFUND);
                        }
                    });
                }

                if (holder.tvConfirm != null) {
                    holder.tvConfirm.setVisibility(View.VISIBLE);
                    holder.tvConfirm.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming goes through a dialog, then through productRequester, not
                            // through one of the JsonRequestProxy fields.
                            showConfirmDialog(bean);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 4) {
                if (holder.tv_evaluate != null) {
                    holder.tv_evaluate.setVisibility(View.VISIBLE);
                    holder.tv_evaluate.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // evaluateOrder is kept as the same object held in datas, so the later
                            // EventBus callback updateProducts patches the row in place.
                            evaluateOrder = datas.get(position);
                            Intent intent = new Intent(ProductOrderManager.this,
                                    GoodsOrderEvaluateActivity.class);
                            intent.putExtra("key_order", evaluateOrder);
                            startActivity(intent);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 5) {

            } else if (bean.getCurrentStatus() == 6) {
                if (holder.tv_evaluate != null) {
                    // Under status 6, the evaluate button is hidden only when orderEvalauted finds
                    // every detail line evaluated and the order finished.
                    if (orderEvalauted(datas.get(position))) {
                        holder.tv_evaluate.setVisibility(View.GONE);
                    } else {
                        holder.tv_evaluate.setVisibility(View.VISIBLE);
                    }
                    holder.tv_evaluate.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            evaluateOrder = datas.get(position);
                            Intent intent = new Intent(ProductOrderManager.this,
                                    GoodsOrderEvaluateActivity.class);
                            intent.putExtra("key_order", evaluateOrder);
                            startActivity(intent);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 9) {
                if (holder.tv_delete != null) {
                    holder.tv_delete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Deletion is offered only for status 9 rows, and only after the
                            // confirmation dialog.
                            showDeleteDialog(bean.getOrderIdNo());
                        }
                    });
                }

            } else if (bean.getCurrentStatus() == 10) {

            } else if (bean.getCurrentStatus() == 11) {

            }
            // Tapping anywhere else on the row opens the order detail screen with this order
            // passed as the bean extra.
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                     Intent intent = new Intent(getActivity(), ProductOrderInfoActivity.class);
                     intent.putExtra("bean", bean);
                     startActivity(intent);
                }
            });
            return v;
        }

        /**
         * Holds the views for one row. Any field stays null when the inflated status layout lacks
         * that id, which is why callers check for null.
         */
        private class ViewHolder {

            private TextView tv_refund_complete;
            private TextView tv_unpass_verify;
            private TextView tv_detail;
            private TextView tv_pay;
            private TextView tv_cancel;
            private TextView tv_refund;
            private TextView tv_delete;
            private TextView tv_evaluate;
            private TextView tvConfirm;

            LinearLayout lay_products;

            private View lay_order_single;

            private ImageView iv_pic;
            private TextView tv_name,tv_count, tv_money;
            
            private View lay_order_multi;
            private TextView tv_money_total;
            
            /**
             * Finds every possible button, then styles the present ones with the blue-stroke
             * background; the detail button gets a gray stroke instead.
             */
            private void initView(View v) {
                tv_pay = (TextView) v.findViewById(R.id.tv_pay);
                tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);

                tv_refund = (TextView) v.findViewById(R.id.tv_refund);
                tv_delete = (TextView) v.findViewById(R.id.tv_delete);
                tv_evaluate = (TextView) v.findViewById(R.id.tv_evaluate);
                tv_detail = (TextView) v.findViewById(R.id.tv_detail);
                tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

                tv_unpass_verify = (TextView) v.findViewById(R.id.tv_unpass_verify);
                tv_refund_complete = (TextView) v.findViewById(R.id.tv_refund_complete);

                setButtonStyle(tv_evaluate);
                setButtonStyle(tv_delete);
                setButtonStyle(tv_pay);
                setButtonStyle(tv_cancel);
                setButtonStyle(tv_refund);
                setButtonStyle(tvConfirm);
                if (tv_detail != null) {
                    tv_detail.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                            Color.WHITE, getResources().getColor(R.color.gray_text)));
                }

                // Both blocks are looked up on every row; getView then hides whichever one does
                // not apply.
                initLayOrderSingle(v);
                initLayOrderMultiple(v);
            }
            
            
            private void initLayOrderMultiple(View v) {
                lay_order_multi = v.findViewById(R.id.layout_order_multiple);
                lay_products = (LinearLayout) v.findViewById(R.id.lay_products);
                tv_money_total = (TextView) v.findViewById(R.id.tv_money_total);
            }

            private void initLayOrderSingle(View v) {
                lay_order_single = v.findViewById(R.id.lay_order_single);
                iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_money = (TextView) v.findViewById(R.id.tv_money);
                tv_count = (TextView) v.findViewById(R.id.tv_count);
            }

            /**
             * Skips null buttons, so one call list works for every status layout.
             */
            private void setButtonStyle(TextView button) {
                if (button != null) {
                    button.setBackgroundDrawable(getButtonBG());
                }
            }

            private Drawable getButtonBG() {
                return DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, getResources()
                        .getColor(R.color.blue_1));
            }

            /**
             * Builds a color state list from #333333 and white through DrawableFactory.
             */
            private ColorStateList getButtonTextColorList() {
                return DrawableFactory.makeColorStateList(Color.parseColor("#333333"), Color.WHITE);
            }

        }

        /**
         * Both buttons dismiss the dialog; only the confirm choice goes on to send the cancel
         * request for the given id.
         */
        private void showCancelDialog(final String id) {
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("确认取消该商品订单？");
            dialog.setChoiceTwoListener("确定", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rqCancelOrder(id);

                }
            });
            dialog.setChoiceOneButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Same dialog shape as cancel; confirm dismisses the dialog and sends rq_delete for the
         * id.
         */
        private void showDeleteDialog(final String id) {
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("确认删除该商品订单？");
            dialog.setChoiceTwoListener("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rqDeleteOrder(id);
                }
            });
            dialog.setChoiceOneButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Maps statuses 1 to 6, 9, 10 and 11 to their row layouts and returns 0 for any other
         * status. The filter in the fetch listener keeps other statuses out of the list.
         */
        private int getLayoutIdByStatus(int currentStatus) {
            int layoutId = 0;
            switch (currentStatus) {
                case 1:
                    layoutId = R.layout.product_order_status_1;
                    break;
                case 2:
                    layoutId = R.layout.product_order_status_2;
                    break;
                case 3:
                    layoutId = R.layout.product_order_status_3;
                    break;
                case 4:
                    layoutId = R.layout.product_order_status_4;
                    break;
                case 5:
                    layoutId = R.layout.product_order_status_5;
                    break;
                case 6:
                    layoutId = R.layout.product_order_status_6;
                    break;
                case 9:
                    layoutId = R.layout.product_order_status_9;
                    break;
                case 10:
                    layoutId = R.layout.product_order_status_10;
                    break;
                case 11:
                    layoutId = R.layout.product_order_status_11;
                    break;

                default:
                    break;
            }
            return layoutId;
        }

        
        /**
         * Refund confirmation: the confirm choice dismisses the dialog and sends rq_refund for the
         * order's id, and the cancel choice only dismisses it.
         */
        public void show(final ProductOrderBean bean) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认退款?");
            dialog.setChoiceTwoListener("确认", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        rqRefundOrder(bean.getOrderIdNo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setChoiceOneButton("取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Only the confirm choice is given a listener here; it dismisses the dialog and then calls
         * requestConfirmProduct.
         */
        private void showConfirmDialog(final ProductOrderBean order) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认收货?");
            dialog.setChoiceTwoListener("确认", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestConfirmProduct(order.getOrderIdNo());
                }
            });
        }

        /**
         * Resolves a resource id by name and type in the app's own package; getIdentifier returns
         * 0 when no such resource exists.
         */
        public int getResId(String name, String defType) {
            String packageName = getActivity().getApplicationInfo().packageName;
            return getActivity().getResources().getIdentifier(name, defType, packageName);
        }

    }

    /**
     * Sums getBuyNum over all detail lines; for example, lines with 2 and 3 give 5. A null order
     * or a null detail list gives 0.
     */
    private int getProductCountOfOrder(ProductOrderBean order) {
        int count = 0;
        if (order != null && order.getProductOrderDetailList() != null) {
            for (int i = 0; i < order.getProductOrderDetailList().size(); i++) {
                count += order.getProductOrderDetailList().get(i).getBuyNum();
            }
        }
        return count;
    }

    private ProductRequester productRequester = null;

    /**
     * On success this toasts and refetches the whole list; on failure it toasts the exception
     * message and leaves the list unchanged.
     */
    private void requestConfirmProduct(String orderIdNo) {
        productRequester.ConfirmProductOrder(orderIdNo, mUserManager.getToken(),
                new OnConfirmProductListener() {

                    @Override
                    public void onConfirmProductSuccess() {
                        try {
                            Toast.makeText(getActivity(), "确认收货成功", Toast.LENGTH_SHORT).show();
                            rqAllOder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfirmProductFail(Exception exception) {
                        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns refetch; a cancelled payment or comment screen leaves the list as
        // it is.
        if (RESULT_OK == resultCode) {
            if (requestCode == PAYING) {
                try {
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == COMMENT) {
                try {
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The refund screen's result is checked separately with its own request code, 1001.
        if (requestCode == REQ_CODE_REFUND && resultCode == RESULT_OK) {
            try {
                rqAllOder();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static final int REQ_CODE_REFUND = 1001;
    JsonRequestProxy rq_all_order;
    JsonRequestProxy rq_refund;
    JsonRequestProxy rqCancel;
    JsonRequestProxy rq_delete;
    /**
     * The order whose evaluate button was last tapped; updateProducts reads it when an evaluation
     * event arrives.
     */
    private ProductOrderBean evaluateOrder;
    UpdateDoctorsListRequest updateDoctorsListRequest;

    /**
     * Cancels any pending productRequester calls and unregisters from EventBus, matching the
     * register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (productRequester != null) {
            productRequester.cancelAllRequest();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so updateProducts may touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvaluateSuccess(ProductOrderDetailBean product) {
        updateProducts(product);
    }

    /**
     * Finds the evaluated detail in evaluateOrder by equals and replaces it. This requires that an
     * evaluate button was tapped first, so that evaluateOrder is set. Because evaluateOrder is the
     * same object held in the lists, notifying is enough to redraw the row.
     */
    private void updateProducts(final ProductOrderDetailBean evaluatedProduct) {
        int index = evaluateOrder.getProductOrderDetailList().indexOf(evaluatedProduct);
        evaluateOrder.getProductOrderDetailList().set(index, evaluatedProduct);
        adapter.notifyDataSetChanged();
    }
    

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvaluateSuccess(ProductOrderBean order) {
        updateOrders(order);
    }

    /**
     * Called on the main thread from onOrderEvaluateSuccess with the order posted by the
     * evaluation screen.
     */
    private void updateOrders(final ProductOrderBean order) {
        // Relies on ProductOrderBean equals() to locate the order. Both mDatas2 and mDatas are
        // patched, so a later updateDataByType rebuilds it with the new state.
        int index = mDatas2.indexOf(order);
        mDatas2.set(index, order);
        mDatas.set(mDatas.indexOf(order), order);
        adapter.notifyDataSetChanged();
    }
    

    /**
     * True only when the order status is CURRENT_STATUS_FINISH and every detail line has
     * CURRENT_STATUS_EVALUATED. With a null or empty detail list, only the order status decides.
     */
    private boolean orderEvalauted(ProductOrderBean order) {
        if (order.getProductOrderDetailList() != null) {
            for (int i = 0; i < order.getProductOrderDetailList().size(); i++) {
                if (order.getProductOrderDetailList().get(i).getCurrentStatus() != ProductOrderDetailBean.CURRENT_STATUS_EVALUATED) {
                    return false;
                }
            }
            return order.getCurrentStatus() == ProductOrderBean.CURRENT_STATUS_FINISH;
        } else {
            return order.getCurrentStatus() == ProductOrderBean.CURRENT_STATUS_FINISH;
        }
    }
    
}
