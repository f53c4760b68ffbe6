/*
 * Collects a refund reason for an order and submits it. The order comes from the intent; without
 * it the screen shows a toast and finishes. The submit button checks that the reason is not empty,
 * shows a progress dialog and sends the token, order id and reason. Success returns RESULT_OK and
 * closes; failure shows the error message and keeps the screen open.
 */
package com.hk1949.jkhypat.product.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.product.business.request.ProductRequester;
import com.hk1949.jkhypat.product.business.response.OnProductOrderRefundListener;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

public class ProductOrderRefundActivity extends NewBaseActivity {

    /*
        init
     */

    public static final String KEY_ORDER = "key_order";

    private CommonTitle title;
    private EditText reasonEditText;
    private View submitButton;

    /*
        data
     */

    private ProductOrderBean orderBean;
    /**
     * Used only by refund, which sends a single request per tap on submit.
     */
    private ProductRequester productRequester = new ProductRequester();

    /*
        initialize activity
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_refund);

        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        orderBean = (ProductOrderBean) getIntent().getSerializableExtra(KEY_ORDER);
        // A null order stops onCreate before any view is looked up.
        return orderBean != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        reasonEditText = (EditText) findViewById(R.id.refund_reason);
        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap that passes checkInput sends a new request.
                if (checkInput()) {
                    showProgressDialog("提交...");
                    refund();
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /*
        util method
     */

    private boolean checkInput() {
        boolean result = false;
        // The text is not trimmed, so a reason of only spaces counts as filled in.
        if (TextUtils.isEmpty(reasonEditText.getText().toString())) {
            Toast.makeText(this, "请填写申请退款原因", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void finish() {
        // Every close path, including the one after a successful refund, goes through this
        // override, so the keyboard is also hidden on each of them.
        super.finish();
        KeyBoardUtil.hideKeyboard(this);
    }

    private void refund() {
        // The reason is read again from the field when the request is sent, not kept from
        // checkInput.
        productRequester.productOrderRefund(mUserManager.getToken(),
                orderBean.getOrderIdNo(),
                reasonEditText.getText().toString(),
                new OnProductOrderRefundListener() {
                    @Override
                    public void onProductOrderRefundSuccess() {
                        hideProgressDialog();
                        Toast.makeText(ProductOrderRefundActivity.this, "申请退款成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set before finish, so the calling screen receives it.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onProductOrderRefundFail(Exception e) {
                        hideProgressDialog();
                        // The progress dialog is hidden and the entered reason stays for another
                        // try.
                        Toast.makeText(ProductOrderRefundActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
