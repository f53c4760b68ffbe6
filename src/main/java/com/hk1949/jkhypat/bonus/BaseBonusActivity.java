/*
 * Shared base for screens that list red packets. It inflates a layout with a list and an
 * empty-state panel and creates a BonusRequester, leaving the actual requests to subclasses
 * through requestBonus and requestBonusOfPackge. onCreate fixes the setup order, and onDestroy
 * cancels any requests still pending.
 */
package com.hk1949.jkhypat.bonus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.wealth.business.request.BonusRequester;
import com.hk1949.jkhypat.widget.CommonTitle;

public abstract class BaseBonusActivity extends NewBaseActivity {

    protected CommonTitle title;
    protected ListView bonusListView;

    protected TextView tvTitle;
    protected TextView tvContent;
    protected ImageView ivShow;

    protected View layEmpty;
    protected BonusRequester bonusRequester;


    /**
     * The order matters: the views exist before initValue and the first request, and the requester
     * from initRequest exists before requestBonus uses it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bonus);
        getAndVerifyLaunchParams();
        initView();
        initValue();
        initRequest();
        requestBonus();
        initEvent();
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        bonusListView = (ListView) findViewById(R.id.bonus);

        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);

        // The ListView shows layEmpty by itself whenever its adapter is missing or has no rows,
        // with the no-packet text and image set below.
        bonusListView.setEmptyView(layEmpty);
        tvTitle.setText("暂无可用红包");
        tvContent.setText("");
        ivShow.setImageResource(R.drawable.iv_package);
    }


    @Override
    protected void initRequest() {
        bonusRequester = new BonusRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because a subclass may override initRequest without creating the requester.
        if (bonusRequester != null) {
            bonusRequester.cancelAllRequest();
        }
    }

    protected abstract void requestBonus();
    protected abstract void requestBonusOfPackge();

}
