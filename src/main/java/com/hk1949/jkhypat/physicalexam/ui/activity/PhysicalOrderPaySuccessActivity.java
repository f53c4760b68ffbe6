/*
 * Shows that an order was paid and can list the bonuses earned with it. The launch extras give the
 * order id, a cloud number and a cash-pay flag; the bonus request runs only when cash-pay is set,
 * and its result refills the list and adds the bonus count to the message. "Look order" opens the
 * exam order detail with the id and cloud number. Every path that leaves the screen goes through
 * finish, which sends a local ACTION_CLOSE broadcast first.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.wealth.business.response.OnGetBonusListener;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import com.hk1949.jkhypat.wealth.ui.adapter.BonusAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class PhysicalOrderPaySuccessActivity extends NewBaseActivity {
    public static final String KEY_ORDER_ID = "key_order_id";
    public static final String KEY_CLOUD_NUM = "key_cloud_num";
    public static final String KEY_CASH_PAY = "key_cash_pay";

    /**
     * Sent through LocalBroadcastManager from finish, so receivers registered for this action hear
     * about every exit from this screen.
     */
    public static final String ACTION_CLOSE = "physical_order_pay_success.action_close";

    private String orderIdNo;
    private double cloudNum;
    private boolean cashPay;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Bonus> bonuses = new ArrayList<>();
    private BonusAdapter bonusAdapter;

    private PhysicalExamOrderRequester physicalExamOrderRequester;

    private CommonTitle title;
    private TextView result;
    private ListView bonusListView;
    private View lookOrderButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_order_pay_success);
        // initView must come before initValue, which uses the views, and initRequest must come
        // before requestBonusOfOrder, which uses the requester.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();

            if (cashPay){
                requestBonusOfOrder();
            }
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent launchIntent = getIntent();
        orderIdNo = launchIntent.getStringExtra(KEY_ORDER_ID);
        cloudNum = launchIntent.getDoubleExtra(KEY_CLOUD_NUM,0);
        cashPay = launchIntent.getBooleanExtra(KEY_CASH_PAY,false);
        // Either value is enough: with no order id but a cloud number of 5.0 the screen still
        // opens. With no id and a cloud number of 0, onCreate shows a toast and closes.
        return orderIdNo != null || cloudNum != 0;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        result = (TextView) findViewById(R.id.pay_result);
        bonusListView = (ListView) findViewById(R.id.bonus);
        lookOrderButton = findViewById(R.id.look_order);
    }

    @Override
    protected void initValue() {
        bonusAdapter = new BonusAdapter(this, bonuses);
        bonusListView.setAdapter(bonusAdapter);
        result.setText("订单支付成功");
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        lookOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPhysical = new Intent(getActivity(),
                        ExamOrderDetailActivity.class);
                intentPhysical.putExtra(
                        "key_exam_order_id_no", orderIdNo);
                intentPhysical.putExtra(
                        "key_cloud_num",cloudNum);
                startActivity(intentPhysical);
                finish();
            }
        });
    }

    @Override
    protected void initRequest() {
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (physicalExamOrderRequester != null) {
            // Any requests still pending are cancelled when the screen is destroyed.
            physicalExamOrderRequester.cancelAllRequest();
        }
    }

    private void requestBonusOfOrder() {
        showProgressDialog("加载中");
        // Sends the current user's token and the order id; the callbacks run on the listener
        // below.
        physicalExamOrderRequester.getBonusOfOrder(
                UserManager.getInstance().getToken(this), orderIdNo,
                new OnGetBonusListener() {
                    @Override
                    public void onGetBonusSuccess(List<Bonus> responseData) {
                        hideProgressDialog();
                        bonuses.clear();
                        bonuses.addAll(responseData);
                        bonusAdapter.notifyDataSetChanged();
                        // With three bonuses returned, the message gains a second line with the
                        // count 3; an empty result leaves only the success line.
                        if (!bonuses.isEmpty()){
                            result.setText("订单支付成功\n恭喜您获得"+bonuses.size()+"个红包");
                        }
                    }

                    @Override
                    public void onGetBonusFail(Exception e) {
                        hideProgressDialog();
                        // The failure is shown only as the exception's message; the list stays
                        // empty.
                        Toast.makeText(PhysicalOrderPaySuccessActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Routes back through the overridden finish so the close broadcast is still sent.
        finish();
    }

    @Override
    public void finish() {
        // The broadcast is sent before super.finish on every exit: back, the title's left button
        // and the look-order button.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
        super.finish();
    }


}
