/*
 * Lets the user buy a chosen amount of clouds at the server's unit price, then hands the order to
 * CommonPayActivity for payment. onCreate wires the views and buttons and creates the
 * ColorfulCloudRequester, then asks for the user's balance and the unit price; only the price
 * reply fills in the price label and the default amount. The add button, the reduce button and
 * typed input all edit etCount, whose watcher caps it at two decimals. The buy button turns that
 * text into a CloudDetailBean order.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.CloudDetailBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnBuyCloudListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

public class BuyCloudActivity extends NewBaseActivity {
    private final static int PAY_TYPE = 4;//彩云支付类型

    private EditText etCount;
    private TextView tvPerCloudPrice, tvAdd, tvReduce;
    private CommonTitle commonTitle;
    private Button btnBuy;

    /**
     * Set by requestCloudPrice; it stays 0 until that reply arrives.
     */
    private double perCloudPrice;//彩云单价

    /**
     * Balance stored by requestCloudCount; it stays 0 if that request fails.
     */
    private double mCouldCount = 0;
    /**
     * Last amount computed by the add or reduce button; it starts at 1.
     */
    private double count = 1;

    private ColorfulCloudRequester colorfulCloudRequester;

    private CloudDetailBean cloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cloud);
        initView();
        initEvent();
        initRequest();
        requestCloudCount();
        requestCloudPrice();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvPerCloudPrice = (TextView) findViewById(R.id.tv_per_cloud_price);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvReduce = (TextView) findViewById(R.id.tv_reduce);
        etCount = (EditText) findViewById(R.id.et_count);
        btnBuy = (Button) findViewById(R.id.btn_buy);
    }

    @Override
    protected void initValue() {
        // Runs from the price callback, so the label and the default amount of 1.00 appear only
        // after the price reply; an amount the user has already typed is kept.
        tvPerCloudPrice.setText("\u00A5" + NumberUtil.formatValue(perCloudPrice) + "元/朵");

        if (StringUtil.isNull(etCount.getText().toString())) {
            etCount.setText("1.00");
        }

        setCursorPos();

    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limitCloudNum only shows a toast for text longer than seven characters and
                // returns nothing, so the increment below runs either way.
                limitCloudNum();
                // The text goes through formatValue before it is parsed, e.g. 2.5 becomes 3.5,
                // which is then written back formatted.
                count = Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString())) + 1;
                etCount.setText(NumberUtil.formatValue(count));
                setCursorPos();
            }
        });

        tvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read first, as the add button does, so a typed value is what the
                // guard checks; the new value is that value minus one, never below one.
                count = Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString()));
                // Amounts below 2 are left as they are, e.g. 1.5 stays 1.5 rather than dropping to
                // 0.5.
                if (count >= 2) {
                    count = count - 1;
                    etCount.setText(NumberUtil.formatValue(count));
                    setCursorPos();
                }
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is refused here; any other value is passed on to
                // requestBuyCloud.
                if (etCount.getText().toString().equals("")) {
                    Toast.makeText(BuyCloudActivity.this, "请输入彩云数量", Toast.LENGTH_SHORT).show();
                    return;
                }

                requestBuyCloud();
            }
        });

        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing s inside afterTextChanged triggers this watcher again, so the trim
                // repeats until two decimals remain; a pasted 1.2345 loses one digit per pass,
                // becoming 1.235 and then 1.23.
                if (!s.toString().equals("")) {
                    setCursorPos();
                    // 最多保留两位小数
                    int indexOfDot = s.toString().indexOf(".");
                    // indexOfDot > 0 skips text with no dot or with a leading dot, so .123 is not
                    // trimmed; the length test is true when more than two characters follow the
                    // dot.
                    if (indexOfDot > 0 && s.toString().length() - indexOfDot > 3) {
                        s.delete(indexOfDot + 3, indexOfDot + 4);
                    }
                }
            }
        });
    }

    /**
     * 设置光标的位置
     */
    private void setCursorPos() {
        // Moves the cursor to the end so that further typing appends after the value just set.
        etCount.setSelection(etCount.getText().toString().length());
    }

    @Override
    protected void initRequest() {
        // Must run before requestCloudCount and requestCloudPrice, which both use this requester.
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * 请求彩云数量
     */
    private void requestCloudCount() {
        // Both outcomes hide the progress dialog; a failure shows the exception message and leaves
        // the balance at 0.
        colorfulCloudRequester.queryCloudCount(mUserManager.getToken(), mUserManager.getPersonId() + "", new OnGetCloudNumListener() {
            @Override
            public void onGetCloudSuccess(double cloudCount) {
                hideProgressDialog();
                mCouldCount = cloudCount;
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * 请求彩云价格
     */
    private void requestCloudPrice() {

        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {

            @Override
            public void onGetCloudSuccess(double price) {
                hideProgressDialog();
                perCloudPrice = price;
                initValue();
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * 限制购买彩云数量
     */
    private void limitCloudNum() {
        if (etCount.getText().toString().length() > 7) {
            Toast.makeText(getActivity(), "请输入长度小于8的数", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置彩云信息
     */
    private void setCloudValue() {
        // A fresh bean is built for each purchase from the current field text and the current time
        // in milliseconds.
        cloud = new CloudDetailBean();
        cloud.setPersonIdNo(mUserManager.getPersonId());
        // Read through formatValue, as the add and reduce buttons do, so text such as "." counts
        // as 0, which the server refuses.
        cloud.setVirtualCurrencyNum(Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString())));
        cloud.setVirtualCurrencyCode("1");
        cloud.setOrderDateTime(System.currentTimeMillis());
    }

    /**
     * 请求购买彩云
     */
    private void requestBuyCloud() {
        showProgressDialog("加载中...");
        setCloudValue();
        // On success the server's order id and charge go to CommonPayActivity together with
        // PAY_TYPE and the hint flag; this screen stays open beneath it.
        colorfulCloudRequester.buyCloud(mUserManager.getToken(), cloud, new OnBuyCloudListener() {
            @Override
            public void onGetCloudSuccess(CloudDetailBean cloudDetail) {
                hideProgressDialog();
                Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                intent.putExtra("type", PAY_TYPE);
                intent.putExtra("orderIdNo", cloudDetail.getOrderIdNo());
                intent.putExtra("finalTotalPrice", cloudDetail.getCharge());
                intent.putExtra("hint", true);

                startActivity(intent);
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests this screen's requester still has outstanding when the activity is
        // destroyed.
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }
}
