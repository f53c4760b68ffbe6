/*
 * Shows the signed-in user's physical-exam orders as a paged list with four filter tabs,
 * swipe-to-refresh and a load-more footer. Pages fetched through PhysicalExamOrderRequester build
 * up in orders. updateDataByType copies the entries matching the current tab into mDatas, which
 * the adapter displays, so both lists must be refreshed before notifyDataSetChanged. The needClear
 * flag is set by clearAndReload and cleared by load-more, and it decides whether a successful
 * response replaces orders or appends to it. Adapter item actions open detail, refund, evaluation,
 * hospital or pay screens, or confirm a cancel or delete in a dialog, and these paths then query
 * the list again.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.event.RefreshExamOrder;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalOrderManagerAdapter;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.widget.LoadMoreListView;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Description 体检预约订单管理列表界面
 */
public class PhysicalExamOrderManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels in on-screen order; their position 0 to 3 matches the type index and the
     * underline offset used in onClick.
     */
    private TextView tvAll, tvNonPay, tv_noservice, tv_nocomment;
    private SwipeRefreshLayout physicalOrderRefresh;
    private LoadMoreListView orderListView;
    private PhysicalOrderManagerAdapter physicalOrderManagerAdapter;
    /**
     * Holds the person id, a page size of 20 and the current page number. Load-more advances the
     * page, a failed load-more steps it back, and clearAndReload resets it to 1.
     */
    private PageQueryParam queryParams = new PageQueryParam();
    private PhysicalExamOrderRequester physicalExamOrderRequester;
    /**
     * Total record count reported by the server, compared with orders.size() to decide whether the
     * footer may fetch another page.
     */
    private long totalPhysicalOrderRecords;
    /**
     * When true, the next successful list response replaces orders instead of appending to it.
     */
    private boolean needClear;
    /**
     * Every order loaded so far across all pages, unfiltered and in server order.
     */
    List<NewPhysicalExamOrder> orders = new ArrayList<>();
    /**
     * The filtered rows shown by the adapter. This exact instance is handed to the adapter in
     * initValue, so it is cleared and refilled in place rather than reassigned.
     */
    List<NewPhysicalExamOrder> mDatas;
    private ImageView ivTabline;
    private int screenWidth;

    private View layEmpty;

    /**
     * Number of tabs; the underline width and each tab's offset are multiples of screenWidth /
     * num.
     */
    private static final int num = 4;
    /**
     * Current tab: 0 shows all orders, 1 shows status 1, 2 shows status 2, 3 shows status 5, as
     * applied in updateDataByType.
     */
    int type = 0;
    /**
     * Request codes for result screens; onActivityResult requeries for either of them when the
     * result is RESULT_OK.
     */
    protected int PAYING = 11;
    protected int COMMENT = 12;
    public static final String phoneNum = "400-000-0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so RefreshExamOrder events are
        // received for the whole lifetime of the screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_package_order_manager);

        // Order matters: initView finds the views that later steps use, initValue creates the
        // adapter before initEvent attaches its listener, and initRQs must build rq_delete before
        // any delete can be sent.
        initView();
        initValue();
        initEvent();
        initRequest();
        initTabLine();

        initRQs();
        // Loads page 1 and shows the refresh spinner; onResume calls clearAndReload again when the
        // screen first appears.
        clearAndReload();

    }

    /**
     * Rebuilds mDatas from orders for the current type and keeps the server order. For example,
     * statuses [1, 2, 5, 1] with type 1 yield the two status-1 orders. A type outside 0 to 3
     * yields an empty list.
     */
    private void updateDataByType() {
        mDatas.clear();

        for (NewPhysicalExamOrder bean : orders) {
            boolean add = false;

            switch (type) {
                case 0:
                    add = true;
                    break;
                case 1:
                    if (bean.getCurrentStatus() == 1) {
                        add = true;
                    }
                    break;
                case 2:
                    if (bean.getCurrentStatus() == 2) {
                        add = true;
                    }
                    break;
                case 3:
                    if (bean.getCurrentStatus() == 5) {
                        add = true;
                    }
                    break;
                default:
                    break;
            }

            if (add) {
                mDatas.add(bean);
            }
        }
    }

    private void rqDeleteOrder(String orderId) {
        // The shared rq_delete proxy gets the order-specific delete URL before each send, and the
        // request goes out with an empty JSON body. Its success handler then reloads from page 1.
        rq_delete.setURL(URL.deleteNewPhysicalOrder(orderId, getToken()));

        sendRQ(rq_delete, new JSONObject());
    }

    /**
     * 初始化网络请求
     */
    private void initRequest() {
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
    }

    JsonRequestProxy rq_delete;

    private void initRQs() {

        // The proxy is built once with a URL from an empty id; rqDeleteOrder replaces that URL
        // before every send.
        rq_delete = new JsonRequestProxy(URL.deletePrivateDoctorOrder("", getToken()));
        rq_delete.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                // A toast and a full reload happen only when getSussessJSON returns a non-null
                // object; otherwise the list is left as it is.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "已删除订单");
                    clearAndReload();

                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("体检预约订单");
        // The right-hand title text opens the customer-service chat.
        setRightText("客服", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToMsgCustomer();
            }
        });

        tvAll = (TextView) findViewById(R.id.tv_all);
        tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
        tv_noservice = (TextView) findViewById(R.id.tv_noservice);
        tv_nocomment = (TextView) findViewById(R.id.tv_nocomment);
        ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);

        physicalOrderRefresh = (SwipeRefreshLayout) findViewById(R.id.physical_order_refresh);
        physicalOrderRefresh.setColorSchemeResources(R.color.blue_3);
        orderListView = (LoadMoreListView) findViewById(R.id.physical_orders);
        // Example: with 45 total records and 40 loaded the footer may load more; once 45 are
        // loaded it stops.
        orderListView.setLoadController(new LoadMoreListView.LoadController() {
            @Override
            public boolean haveMoreData() {
                return orders.size() < totalPhysicalOrderRecords;
            }
        });

        layEmpty = findViewById(R.id.layEmpty);

        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_order);
        tvShowInfo.setText("没有相应的订单");
        tvShowInfo2.setText("记得下完订单再回来找我哦");

        // The empty layout also appears when the current tab filters out every loaded order, not
        // only when the server returns none.
        orderListView.setEmptyView(layEmpty);

        tv_noservice.setText("待体检");

        setListeners();

    }


    private void initValue() {
        // Text footer shown while a further page loads.
        orderListView.setLoadingView(getLoadingView());

        queryParams.setPersonIdNo(mUserManager.getPersonId());
        // Starts at page 1 with 20 orders per page for the current person.
        queryParams.setPageCount(20);
        queryParams.setPageNo(1);

        mDatas = new ArrayList<>();
        physicalOrderManagerAdapter = new PhysicalOrderManagerAdapter(getActivity(), mDatas);
        orderListView.setAdapter(physicalOrderManagerAdapter);
    }

    private void initTabLine() {
        // 获取手机屏幕的分辨率,以便于适配
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // 获取引导线图片的布局参数
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();

        // 设置引导线图片的宽度为分辨率的1/4(因为是4个选项卡)
        lp.width = screenWidth / num;
        ivTabline.setLayoutParams(lp);
    }

    private void setListeners() {
        tvAll.setOnClickListener(this);
        tvNonPay.setOnClickListener(this);
        tv_noservice.setOnClickListener(this);
        tv_nocomment.setOnClickListener(this);
    }

    /**
     * Each tab sets the underline to a quarter of the screen width, with leftMargin equal to its
     * index times that width, and then switches type. Example: on a 1080 px screen the width is
     * 270, and the third tab's margin is 540.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp1.width = screenWidth / num;
                lp1.leftMargin = 0;
                ivTabline.setLayoutParams(lp1);

                setType(0);
                break;
            case R.id.tv_nonpay:
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp2.width = screenWidth / num;
                lp2.leftMargin = screenWidth / num;
                ivTabline.setLayoutParams(lp2);
                setType(1);
                break;
            case R.id.tv_noservice:
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp3.width = screenWidth / num;
                lp3.leftMargin = screenWidth / num * 2;
                ivTabline.setLayoutParams(lp3);
                setType(2);
                break;

            case R.id.tv_nocomment:
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp4.width = screenWidth / num;
                lp4.leftMargin = screenWidth / num * 3;
                ivTabline.setLayoutParams(lp4);
                setType(3);
                break;
            default:
                break;
        }
    }

    private void setType(int aType) {
        // Tapping the tab that is already selected does nothing. Switching tabs only filters the
        // loaded orders locally and sends no request.
        if (type != aType) {
            type = aType;
            updateDataByType();
            physicalOrderManagerAdapter.notifyDataSetChanged();
        }
    }

    private void initEvent() {
        physicalOrderManagerAdapter.setLookDetailListener(new PhysicalOrderManagerAdapter.LookDetailListener() {
            @Override
            public void clickItem(NewPhysicalExamOrder aOrder) {
                // Orders without physicalInfo ignore the tap. The refund, evaluate, buy-again and
                // pay actions below use the same guard.
                if (aOrder.getPhysicalInfo() != null) {
                    Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, ExamOrderDetailActivity.class);
                    intent.putExtra("key_exam_order", aOrder);
                    startActivity(intent);
                }
            }

            @Override
            public void delete(NewPhysicalExamOrder aOrder) {
                int state = aOrder.getCurrentStatus();
                // Deletion is offered only for statuses 5, 6, 7 and 10; other statuses are ignored
                // with no message.
                if (state == 5 || state == 6 || state == 7 || state == 10) {
                    showDeleteDialog(aOrder.getOrderIdNo(), aOrder.getCurrentStatus());
                }
            }

            @Override
            public void cancel(String orderId) {
                showCancelDialog(orderId);
            }

            @Override
            public void applyRefund(NewPhysicalExamOrder aOrder) {
                if (aOrder.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(), ApplyRefundActivity.class);
                    intent.putExtra("key_exam_order", aOrder);
                    startActivity(intent);
                }
            }

            @Override
            public void evaluate(NewPhysicalExamOrder aOrder) {
                if (aOrder.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(), OrderServiceEvaluateActivity.class);
                    intent.putExtra("key_exam_order", aOrder);
                    startActivity(intent);
                }
            }

            @Override
            public void buyAgain(NewPhysicalExamOrder aOrder) {
                if (aOrder.getPhysicalInfo() != null) {
                    Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, PhysicalHospitalDetailActivity.class);
                    intent.putExtra("key_hospital", aOrder.getPhysicalInfo().getHospitalBasicInfo());
                    startActivity(intent);
                }
            }

            @Override
            public void pay(NewPhysicalExamOrder aOrder, boolean hint, int type) {

                if (aOrder.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(), PhysicalOrderPayActivity.class);
                    intent.putExtra("orderIdNo", aOrder.getOrderIdNo());
                    intent.putExtra("type", 2);
                    intent.putExtra("finalTotalPrice", aOrder.getFactCharge());
                    intent.putExtra("hint", true);
                    intent.putExtra("type_order_manager", true);
                    intent.putExtra("key_exam_order", aOrder);
                    // Started for a result with PAYING so that a RESULT_OK return triggers a
                    // requery in onActivityResult.
                    startActivityForResult(intent, PAYING);
                }
            }
        });

        physicalOrderRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture goes through clearAndReload, so the list restarts from page 1 and
                // the response replaces the old rows.
                clearAndReload();
            }
        });

        orderListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
            @Override
            public void onLoadMore(ListView listView) {
                // Load-more appends: needClear is turned off and the next page number is
                // requested.
                needClear = false;
                int pageNo = queryParams.getPageNo() + 1;
                queryParams.setPageNo(pageNo);

                requestQueryOrder();
            }
        });
    }

    private void requestQueryOrder() {
        physicalExamOrderRequester.queryPhysicalOrderList(mUserManager.getToken(), queryParams, new OnGetOrderListListener() {
            @Override
            public void onGetOrderListSuccess(long totalRecord, List<NewPhysicalExamOrder> orderLists) {
                // On success, both loading indicators stop, the total is updated, orders is
                // replaced or extended depending on needClear, and the visible rows are filtered
                // again.
                orderListView.loadComplete();
                physicalOrderRefresh.setRefreshing(false);
                totalPhysicalOrderRecords = totalRecord;
                if (needClear) {
                    orders.clear();
                }
                orders.addAll(orderLists);
                updateDataByType();
                physicalOrderManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetOrderListFail(Exception exception) {
                // A failed load-more steps the page back so the next attempt asks for the same
                // page again. For example, if page 3 fails the page becomes 2, and the next
                // load-more requests 3. A failed reload keeps page 1.
                if (!needClear && queryParams.getPageNo() > 1) {
                    queryParams.setPageNo(queryParams.getPageNo() - 1);
                }
                orderListView.loadComplete();
                physicalOrderRefresh.setRefreshing(false);
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private void requestCancelOrder(final String orderId) {
        // On success, the progress dialog is hidden, OrderCancelActivity opens with the order id,
        // and the list is queried with the current needClear and page number.
        physicalExamOrderRequester.cancelOrder(orderId, mUserManager.getToken(), new OnCancelExamOrderListener() {
            @Override
            public void onCancelExamOrderSuccess() {
                hideProgressDialog();
                Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, OrderCancelActivity.class);
                intent.putExtra("key_exam_order_id", orderId);
                startActivity(intent);
                requestQueryOrder();
            }

            @Override
            public void onCancelExamOrderFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });
    }

    private void showCancelDialog(final String orderId) {
        // Confirming dismisses the dialog before the cancel request is sent; the other button only
        // dismisses it.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认取消该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestCancelOrder(orderId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final String id, final int status) {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The status is checked again when the user confirms, and any status outside this
                // set only shows a toast.
                if (status == 5 || status == 6 || status == 7 || status == 10 || status == 4) {
                    rqDeleteOrder(id);
                } else {
                    ToastFactory.showToast(getActivity(), "该订单不能被删除");
                }
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (RESULT_OK == resultCode) {
            if (requestCode == PAYING) {
                requestQueryOrder();
            } else if (requestCode == COMMENT) {
                requestQueryOrder();
            }
        }
    }

    /**
     * Delivered on the main thread, which allows requestQueryOrder's callbacks to update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderManager(RefreshExamOrder refresh) {
        requestQueryOrder();
    }

    private void jumpToMsgCustomer() {
        // Uses the first entry returned by MessageFragment.getCustomerServices(), so that list
        // must hold at least one entry or get(0) throws.
        PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity()).startCustomerServiceTextSingleChat(
                IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
    }

    @Override
    protected void onResume() {
        // Every return to the foreground reloads from page 1, so changes made in the pay, refund
        // or detail screens appear in the list.
        super.onResume();
        clearAndReload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and asks the requester to cancel all of its outstanding
        // requests.
        EventBus.getDefault().unregister(this);
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
    }

    public View getLoadingView() {
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getResources().getColor(R.color.blue_3));
        // 15 dp is converted to pixels so the footer padding looks the same across screen
        // densities.
        int padding = (int) DensityUtil.fromDpToPx(15);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void clearAndReload() {
        // Shared entry point for a full reload: the page is reset and the spinner shown, and the
        // next response replaces every loaded order.
        needClear = true;
        queryParams.setPageNo(1);
        physicalOrderRefresh.setRefreshing(true);
        requestQueryOrder();
    }
}
