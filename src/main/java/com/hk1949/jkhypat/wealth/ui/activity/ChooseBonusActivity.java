/*
 * Lists the bonuses available for one physical package and returns the one the user taps to the
 * caller as an activity result. The package code comes in as an intent extra, and requestBonus
 * queries only when that code is present. A successful query replaces the contents of the bonuses
 * list that the adapter was built with, then refreshes the adapter. A tap puts that list's entry
 * under KEY_BONUS, sets RESULT_OK and finishes.
 */
package com.hk1949.jkhypat.wealth.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hk1949.jkhypat.bonus.BaseBonusActivity;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.wealth.business.response.OnGetBonusListener;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import com.hk1949.jkhypat.wealth.ui.adapter.BonusAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseBonusActivity extends BaseBonusActivity{
    public static final String KEY_PHYSICAL_PACKAGE_CODE = "key_physical_package_code";
    public static final String KEY_BONUS = "key_bonus";

    private String physicalPackageCode;

    private List<Bonus> bonuses = new ArrayList<>();

    private BonusAdapter bonusAdapter;

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // A missing extra leaves the code null. Returning true still lets the launch go on, and
        // requestBonus then skips the query.
        physicalPackageCode = getIntent().getStringExtra(KEY_PHYSICAL_PACKAGE_CODE);
        return true;
    }

    @Override
    protected void initValue() {
        // The adapter is built from the same bonuses list that the success callback refills.
        bonusAdapter = new BonusAdapter(this, bonuses);
        bonusListView.setAdapter(bonusAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        bonusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes bonuses directly, so the row tapped and the entry returned
                // match only while bonuses holds what the adapter last drew.
                data.putExtra(KEY_BONUS, bonuses.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void requestBonus() {
        if (physicalPackageCode != null) {
            requestBonusOfPackge();
        }
    }

    @Override
    protected void requestBonusOfPackge() {
        // Both callbacks hide this dialog, so every request that finishes closes it.
        showProgressDialog("加载中");
        bonusRequester.queryAvailableBonusOfPhysicalPackage(
                UserManager.getInstance().getToken(this),
                UserManager.getInstance().getPersonId(),
                physicalPackageCode,
                new OnGetBonusListener() {
                    @Override
                    public void onGetBonusSuccess(List<Bonus> bonusList) {
                        hideProgressDialog();
                        // Clearing first replaces the rows instead of appending, so a repeated
                        // request does not duplicate bonuses.
                        bonuses.clear();
                        bonuses.addAll(bonusList);
                        bonusAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetBonusFail(Exception error) {
                        hideProgressDialog();
                        // On failure the list keeps whatever rows it showed before.
                        Toast.makeText(ChooseBonusActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}
