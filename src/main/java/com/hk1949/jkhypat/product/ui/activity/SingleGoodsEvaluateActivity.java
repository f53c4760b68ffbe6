/*
 * Lets the user rate and comment on one ordered product, which arrives as a serialized
 * ProductOrderDetailBean in the launch Intent. onCreate checks for that bean first and then runs
 * initView, initValue, initEvent and initRequest in that order; without the bean it shows a toast
 * and finishes. The title's right button opens a confirmation dialog, and confirming checks for a
 * nonzero rating, shows a progress dialog and sends the appraisal through ProductRequester. On
 * success the bean is marked evaluated and posted on the default EventBus before the screen
 * closes; on failure the error message is shown and the screen stays open.
 */
package com.hk1949.jkhypat.product.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.ProductOrderDetailBean;
import com.hk1949.jkhypat.product.business.request.ProductRequester;
import com.hk1949.jkhypat.product.business.response.OnSaveProductAppraiseListener;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class SingleGoodsEvaluateActivity extends NewBaseActivity {

    private CommonTitle title;

    private ImageView icon;
    private EditText comment;
    private RatingBar ratingBar;

    private ProductOrderDetailBean product;

    private ProductRequester productRequester = new ProductRequester();
    private CommonTipDialog submitDialog;

    /**
     * Intent extra key under which the caller must put a serializable ProductOrderDetailBean;
     * getAndVerifyLaunchParams reads it back.
     */
    public static final String KEY_GOODS = "key_goods";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_goods_evaluate);

        // The bean is read before any init step because initValue and save dereference product, so
        // the setup steps only run once it is known to be non-null.
        boolean paramVerifyResult = getAndVerifyLaunchParams();
        if (paramVerifyResult) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still pending on this requester when the screen goes away.
        productRequester.cancelAllRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        product = (ProductOrderDetailBean) getIntent().getSerializableExtra(KEY_GOODS);
        return product != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        icon = (ImageView) findViewById(R.id.icon);
        comment = (EditText) findViewById(R.id.comment);
        ratingBar = (RatingBar) findViewById(R.id.rating);

        // The dialog is created here because initEvent, which runs after initView, attaches its
        // listener to it.
        submitDialog = new CommonTipDialog(this);
        submitDialog.setTitle("是否提交评价？");
    }

    @Override
    protected void initValue() {
        ImageLoader.displayImage(product.getProductPic(), icon, R.drawable.default_shangpin);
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
                submitDialog.show();
            }
        });

        submitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // A failed check only shows a toast, so no progress dialog or request is started
                // and the dialog can simply be confirmed again.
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

    private boolean checkInput() {
        boolean result = false;
        // Only the rating is required; an empty comment passes and is sent as an empty string.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(this, "请先评分", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void save() {
        // Sends the user's token, the product id converted to a string, the order id, the float
        // rating and the comment text in that order.
        productRequester.saveProductAppraise(
                mUserManager.getToken(),
                String.valueOf(product.getProductIdNo()),
                product.getOrderIdNo(),
                ratingBar.getRating(),
                comment.getText().toString(),
                new OnSaveProductAppraiseListener() {
                    @Override
                    public void onSaveProductAppraiseSuccess() {
                        hideProgressDialog();
                        // The status is changed before posting so whoever receives the bean sees
                        // it as evaluated; SingleGoodsAdapter renders such a bean with a disabled
                        // evaluate button.
                        product.setCurrentStatus(ProductOrderDetailBean.CURRENT_STATUS_EVALUATED);
                        EventBus.getDefault().post(product);
                        finish();
                    }

                    @Override
                    public void onSaveProductAppraiseFail(Exception e) {
                        // The progress dialog is hidden on both paths; here the activity stays
                        // open, so the user can confirm again to retry.
                        hideProgressDialog();
                        Toast.makeText(SingleGoodsEvaluateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
