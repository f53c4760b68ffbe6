/*
 * Shows an order's product list and lets the user rate the order with three rating bars, or open a
 * rating screen for one product. onCreate registers with EventBus, reads the order from the
 * intent, then runs initView, initValue, initEvent and initRequest in that order, because each
 * step uses what the one before it set up. A rated product comes back as a ProductOrderDetailBean
 * event and replaces its entry in the order's list. The order-level rating goes through a confirm
 * dialog and checkInput to saveOrderAppraise; on success the order is marked finished and posted
 * on EventBus.
 */
package com.hk1949.jkhypat.product.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.bean.ProductOrderDetailBean;
import com.hk1949.jkhypat.product.business.request.ProductRequester;
import com.hk1949.jkhypat.product.business.response.OnSaveOrderAppraiseListener;
import com.hk1949.jkhypat.product.ui.adapter.SingleGoodsAdapter;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsOrderEvaluateActivity extends NewBaseActivity {

    /*
        init
     */

    public static final String KEY_ORDER = "key_order";

    private CommonTitle commonTitle;
    /**
     * This layout and evaluatedStatusTextView are always shown alternately: one visible, the other
     * gone.
     */
    private View expressionEvaluateLayout;
    private View expressionEvaluateButton;
    private TextView evaluatedStatusTextView;

    private RatingBar goodsWrapRatingBar;
    private RatingBar expressionSpeedRatingBar;
    private RatingBar attitudeRatingBar;

    private ListView listView;
    private SingleGoodsAdapter adapter;

    private CommonTipDialog submitDialog;

    /*
        data
     */

    private ProductOrderBean order;
    /**
     * Requests made through this requester are cancelled in onDestroy.
     */
    private ProductRequester productRequester = new ProductRequester();
    /*
        initialize activity
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_order_evaluate);

        // Registration happens before the launch check, so onDestroy's unregister also has a
        // matching registration when the screen finishes early.
        EventBus.getDefault().register(this);

        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            // Without an order none of the init steps run, so no view or adapter field is set.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        productRequester.cancelAllRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // A missing extra gives null, which makes onCreate show a toast and finish.
        order = (ProductOrderBean) getIntent().getSerializableExtra(KEY_ORDER);
        return order != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        expressionEvaluateLayout = findViewById(R.id.expression_evaluate_layout);
        expressionEvaluateButton = findViewById(R.id.expression_evalaute_button);
        evaluatedStatusTextView = (TextView) findViewById(R.id.expression_evaluate_state);
        goodsWrapRatingBar = (RatingBar) findViewById(R.id.goods_wrap);
        expressionSpeedRatingBar = (RatingBar) findViewById(R.id.expression_speed);
        attitudeRatingBar = (RatingBar) findViewById(R.id.attitude);
        listView = (ListView) findViewById(R.id.goods_list);
        // The dialog is created here so initEvent can attach its listener.
        submitDialog = new CommonTipDialog(this);
        submitDialog.setTitle("是否提交评价？");
    }

    @Override
    protected void initValue() {
        adapter = new SingleGoodsAdapter(this, order.getProductOrderDetailList());
        listView.setAdapter(adapter);

        // Only the finished status hides the rating controls; any other status shows them.
        if (order.getCurrentStatus() == ProductOrderBean.CURRENT_STATUS_FINISH) {
            expressionEvaluateLayout.setVisibility(View.GONE);
            evaluatedStatusTextView.setVisibility(View.VISIBLE);
        } else {
            expressionEvaluateLayout.setVisibility(View.VISIBLE);
            evaluatedStatusTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        adapter.setOnGoodEvaluateListener(new SingleGoodsAdapter.OnGoodEvaluateListener() {
            @Override
            public void onEvaluate(int position) {
                Intent intent = new Intent(GoodsOrderEvaluateActivity.this, SingleGoodsEvaluateActivity.class);
                // Passes the detail bean at the tapped position under "key_goods"; updates for
                // rated products arrive later through onProductEvaluateSuccess.
                intent.putExtra("key_goods", order.getProductOrderDetailList().get(position));
                startActivity(intent);
            }
        });
        expressionEvaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.show();
            }
        });
        submitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Cancel does nothing. Confirm submits only when checkInput passes, and the
                // progress dialog shown here is hidden in both save callbacks.
                if (checkInput()) {
                    showProgressDialog("提交...");
                    save();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /*
        event receiver
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvaluateSuccess(ProductOrderDetailBean product) {
        // MAIN thread mode matters here because updateProducts notifies the adapter.
        updateProducts(product);
    }

    /*
        util method
     */

    private void updateProducts(ProductOrderDetailBean evaluatedProduct) {
        // indexOf uses ProductOrderDetailBean equality to find the old entry. For example, if the
        // event bean equals the item at index 2, index 2 is overwritten with the event's copy.
        int index = order.getProductOrderDetailList().indexOf(evaluatedProduct);
        order.getProductOrderDetailList().set(index, evaluatedProduct);
        adapter.notifyDataSetChanged();
    }

    private boolean checkInput() {
        boolean result = false;
        // getRating is 0 when no star is chosen. Ratings of 5, 0 and 4 show the toast and return
        // false; all three must be non-zero.
        if (goodsWrapRatingBar.getRating() == 0 || expressionSpeedRatingBar.getRating() == 0
                || attitudeRatingBar.getRating() == 0) {
            Toast.makeText(this, "请先评分", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void save() {
        // The three ratings are sent as the float values from getRating, together with the user
        // token and order id.
        productRequester.saveOrderAppraise(mUserManager.getToken(),
                order.getOrderIdNo(),
                goodsWrapRatingBar.getRating(),
                expressionSpeedRatingBar.getRating(),
                attitudeRatingBar.getRating(),
                new OnSaveOrderAppraiseListener() {
                    @Override
                    public void onSaveOrderAppraiseSuccess() {
                        hideProgressDialog();
                        // Marks the order finished locally and posts it to any ProductOrderBean
                        // subscriber, then toggles the views the same way initValue does for a
                        // finished order.
                        order.setCurrentStatus(ProductOrderBean.CURRENT_STATUS_FINISH);
                        EventBus.getDefault().post(order);
                        expressionEvaluateLayout.setVisibility(View.GONE);
                        evaluatedStatusTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSaveOrderAppraiseFail(Exception e) {
                        hideProgressDialog();
                        // On failure the ratings stay in place, so the user can confirm again.
                        Toast.makeText(GoodsOrderEvaluateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
