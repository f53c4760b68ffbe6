/*
 * Lets the user pick a reason for cancelling an exam order, whose id arrives in the
 * KEY_EXAM_ORDER_ID extra. The reasons come from the server, and a local "其他原因" entry is always
 * appended as the last item. The adapter's select callback keeps exactly one entry checked and
 * shows the free-text field only for that last entry. On commit, displayCancelReson builds an
 * OrderCancelReason from the order id and the chosen text, and cancelOrder submits it; success
 * closes the screen. onDestroy cancels any pending requests.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;
import com.hk1949.jkhypat.physicalexam.ui.adapter.CancelOrderAdapter;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消预约订单理由选择
 */
public class OrderCancelActivity extends NewBaseActivity {
    /**
     * When this extra is missing or empty, the activity shows a toast and finishes without
     * building its views.
     */
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id";
    private String cancelOrderId;//订单号
    private CommonTitle mCtTitle;
    private ListView lvCancelReason;
    private Button btnCommit;
    private EditText etOtherReason;
    private View layoutPrint;
    private List<OrderCancelReason> cancelReasons = new ArrayList<>();
    private CancelOrderAdapter mCancelOrderAdapter;
    private boolean fromBackstageGet;//是否是后台获取 如果是则true 如果是“其他原因”则false
    private OrderCancelReason cancelReasonObj;
    /**
     * Holds the label of the last server reason selected; when the other entry is chosen, it is
     * overwritten with the typed text at submit time.
     */
    private String cancelReason;//取消原因
    private PhysicalExamOrderRequester phyExamOrderRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestCancelReasons();
        } else {
            ToastFactory.showToast(getActivity(), "启动参数错误");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        cancelOrderId = getIntent().getStringExtra(KEY_EXAM_ORDER_ID);
        return !StringUtil.isEmpty(cancelOrderId);
    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvCancelReason = (ListView) findViewById(R.id.lv_cancel_reason);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        etOtherReason = (EditText) findViewById(R.id.et_other_reason);
        layoutPrint = findViewById(R.id.layout_print);
    }

    @Override
    protected void initValue() {
        // The adapter shares cancelReasons, so changing that list and then calling
        // notifyDataSetChanged refreshes the rows.
        mCancelOrderAdapter = new CancelOrderAdapter(getActivity(), cancelReasons);
        lvCancelReason.setAdapter(mCancelOrderAdapter);
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cancel request is sent only when some entry is checked; otherwise the user is
                // prompted to choose one.
                if (isSelectReason()) {
                    requestCancelOrder();
                } else {
                    ToastFactory.showToast(getActivity(), "请选择取消原因");
                }
            }
        });
        mCancelOrderAdapter.setCallBack(new CancelOrderAdapter.OnSelectReason() {
            @Override
            public void select(int selectPosition) {
                cancelReasons.get(selectPosition).setChecked(true);
                // Keeps a single selection; for example, with four entries, choosing index 1
                // leaves only index 1 checked.
                for (int i = 0; i < cancelReasons.size(); i++) {
                    if (selectPosition == i) {
                        cancelReasons.get(i).setChecked(true);
                    } else {
                        cancelReasons.get(i).setChecked(false);
                    }
                }
                // The last index is always the appended other entry; with three server reasons the
                // list size is 4, so index 3 shows the text field.
                if (selectPosition == cancelReasons.size() - 1) {
                    fromBackstageGet = false;
                    layoutPrint.setVisibility(View.VISIBLE);
                } else {
                    fromBackstageGet = true;
                    layoutPrint.setVisibility(View.GONE);
                    // The label is captured now, and the text field is ignored for server reasons.
                    cancelReason = cancelReasons.get(selectPosition).getLabel();
                }
                mCancelOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initRequest() {
        phyExamOrderRequester = new PhysicalExamOrderRequester();
    }

    private void displayCancelReson() {
        cancelReasonObj = new OrderCancelReason();
        cancelReasonObj.setOrderIdNo(cancelOrderId);
        if (!fromBackstageGet) {
            // The typed text is read only when the request is built, and it is used exactly as
            // entered, including when it is empty.
            cancelReason = etOtherReason.getText().toString();
        }
        cancelReasonObj.setCancelReason(cancelReason);
    }

    private boolean isSelectReason() {
        for (OrderCancelReason reason : cancelReasons) {
            if (reason.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private void requestCancelOrder() {
        showProgressDialog("取消订单");
        displayCancelReson();
        // Success closes the activity; failure keeps it open and shows the error message.
        phyExamOrderRequester.cancelOrder(mUserManager.getToken(),
                cancelReasonObj, new OnCancelExamOrderListener() {
                    @Override
                    public void onCancelExamOrderSuccess() {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), "取消订单成功");
                        finish();
                    }

                    @Override
                    public void onCancelExamOrderFail(Exception error) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), error.getMessage());
                    }
                });
    }

    private void requestCancelReasons() {
        phyExamOrderRequester.cancelReasons(new OnCancelOrderReasonListener() {
            @Override
            public void onCancelOrderReasonSuccess(List<OrderCancelReason> cancelOrderReason) {
                hideProgressDialog();
                // Clearing first stops repeated results from duplicating rows, and the other entry
                // is then appended last, which the selection logic depends on.
                cancelReasons.clear();
                for (int i = 0; i < cancelOrderReason.size(); i++) {
                    cancelReasons.add(cancelOrderReason.get(i));
                }
                OrderCancelReason orderCancelReason = new OrderCancelReason();
                orderCancelReason.setLabel("其他原因");
                cancelReasons.add(orderCancelReason);
                mCancelOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelOrderReasonFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is created only in initRequest, which is skipped when the launch params
        // fail, so it may be null here.
        if (phyExamOrderRequester != null) {
            phyExamOrderRequester.cancelAllRequest();
        }
    }
}
