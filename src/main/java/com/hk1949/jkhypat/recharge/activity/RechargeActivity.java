/*
 * Screen where the user enters a recharge card number and password. The confirm button is enabled
 * only while both fields are non-empty. Confirming queries the card, sending an MD5 digest of the
 * password rather than the plain text. On success, RechargeCardInfoActivity opens with the card
 * returned by the query. On failure, the error message is toasted.
 */
package com.hk1949.jkhypat.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.recharge.business.request.RechargeCardRequester;
import com.hk1949.jkhypat.recharge.business.response.OnQueryRechargeCardListener;
import com.hk1949.jkhypat.recharge.data.model.RechargeCard;
import com.hk1949.jkhypat.utils.MD5;
import com.hk1949.jkhypat.widget.CommonTitle;

public class RechargeActivity extends NewBaseActivity {
    private CommonTitle ctTitle;

    private EditText etCardNo;
    private EditText etCardPwd;
    private TextView tvSure;

    private RechargeCardRequester rechargeCardRequester;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // initView must run before initEvent, because initEvent attaches listeners to the views it
        // finds. initRequest creates the requester that confirm clicks and onDestroy both use.
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester always exists here because onCreate creates it unconditionally.
        // Outstanding queries are cancelled as the screen is destroyed.
        rechargeCardRequester.cancelAllRequest();
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        etCardNo = (EditText) findViewById(R.id.et_card_no);
        etCardPwd = (EditText) findViewById(R.id.et_card_pwd);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQueryCardInfo();
            }
        });
        // One watcher is shared by both fields, so an edit to either one re-evaluates the button.
        // Until the first edit, the button keeps the enabled state set by the layout.
        etCardNo.addTextChangedListener(inputWatcher);
        etCardPwd.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initRequest() {
        rechargeCardRequester = new RechargeCardRequester();
    }

    /**
     * Only afterTextChanged does anything. The other two callbacks are required by the interface
     * and left empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tvSure.setEnabled(alreadyInputNecessaryData());
        }
    };

    private boolean alreadyInputNecessaryData() {
        // Checks only length, so a single space counts as input. For example, number "123" with an
        // empty password gives false and disables the button.
        return etCardNo.getText().toString().length() != 0 && etCardPwd.getText().toString().length() != 0;
    }

    private void requestQueryCardInfo() {
        RechargeCard rechargeCard = new RechargeCard();
        rechargeCard.setCardId(etCardNo.getText().toString());
        // Only the MD5 digest of the password goes into the request.
        rechargeCard.setCardKey(MD5.encodeByMD5(etCardPwd.getText().toString()));
        // Both callbacks hide this dialog before doing anything else, so it is dismissed on
        // success and on failure.
        showProgressDialog("加载中...");
        rechargeCardRequester.queryCard(rechargeCard, new OnQueryRechargeCardListener() {
            @Override
            public void onQuerySuccess(RechargeCard rechargeCard) {
                hideProgressDialog();
                // Passes on the card returned by the query, not the local one built above.
                startDetailInfoActivity(rechargeCard);
            }

            @Override
            public void onQueryFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(RechargeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startDetailInfoActivity(RechargeCard rechargeCard) {
        Intent intent = new Intent(this, RechargeCardInfoActivity.class);
        // Overwrites the returned card's key with the MD5 of the password now in the field. The
        // card sent to the next screen therefore carries the hashed key whatever the response
        // held.
        rechargeCard.setCardKey(MD5.encodeByMD5(etCardPwd.getText().toString()));
        intent.putExtra(RechargeCardInfoActivity.KEY_DISPLAY_RECHARGE_CARD, rechargeCard);
        startActivity(intent);
    }
}
