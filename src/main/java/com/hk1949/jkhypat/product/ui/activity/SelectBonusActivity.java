/*
 * Loads the bonuses available for a product list and lets the user select several. A tick per row
 * follows positionList. Selecting a bonus marks other bonuses that share a product id with
 * setLocSelected(false); deselecting recomputes that flag for all unselected bonuses from the
 * product ids still in use. Leaving through the title's left button or the back key returns the
 * selection count, total money and bonus ids with RESULT_OK.
 */
package com.hk1949.jkhypat.product.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bonus.BaseBonusActivity;
import com.hk1949.jkhypat.product.business.response.OnGetBonusBeanListener;
import com.hk1949.jkhypat.product.data.mode.BounsShopBean;
import com.hk1949.jkhypat.product.ui.adapter.BonusShopAdapter;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SelectBonusActivity extends BaseBonusActivity {

    /**
     * Refilled on each successful load; the entries of positionList are indexes into it.
     */
    private List<BounsShopBean> bonuses;
    private BonusShopAdapter bonusAdapter;
    /**
     * Product ids of every selected bonus. An id appears once per selected bonus that covers it.
     */
    List<Integer> proList;
    /**
     * Row positions of the selected bonuses; its size is the returned bonusNum.
     */
    List<Integer> positionList;
    /**
     * Raw "proList" extra, passed as it stands to the request; when it is null, no load happens.
     */
    private String ProList;

    /**
     * The lists are created here, so they exist before any lifecycle callback uses them.
     */
    public SelectBonusActivity() {
        bonuses = new ArrayList<>();
        proList = new ArrayList<>();
        positionList = new ArrayList<>();
    }

    /**
     * initEvent attaches this to the title; its left click builds the same result as
     * onBackPressed.
     */
    protected CommonTitle.OnTitleClickListener defaultOnTitleClickListener = new CommonTitle.OnTitleClickListener() {
        @Override
        public void onLeftClick() {
            Intent intent = new Intent();
            intent.putExtra("bonusNum", positionList.size());
            intent.putExtra("bonusTotalPrice", bonusTotalPrice());
            intent.putExtra("bonusNoId", bonusNoId());
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onRightClick() {

        }
    };

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        ProList = intent.getStringExtra("proList");
        // Always true, so a missing "proList" never finishes the screen; it only skips loading.
        return true;
    }

    @Override
    protected void initValue() {
        bonusAdapter = new BonusShopAdapter(this, bonuses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The tick follows positionList, so it doesn't travel with a recycled row.
                row.findViewById(R.id.status_select).setVisibility(positionList.contains(position) ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        bonusListView.setAdapter(bonusAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        bonusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView status = (ImageView) view.findViewById(R.id.status_select);
                List<BounsShopBean.OrderDetailsBean> OrderDetails = bonuses.get(position).getOrderDetails();
                List<Integer> proSelectList = new ArrayList<>();
                // positionList holds the row's selected state.
                if (!positionList.contains(position)) {
                    status.setVisibility(View.VISIBLE);
                    // The tick is set directly on the tapped row, and getView keeps it in step on
                    // redraw.
                    positionList.add(position);
                    for (BounsShopBean.OrderDetailsBean orderDetail : OrderDetails) {
                        proSelectList.add(orderDetail.getProductIdNo());
                        proList.add(orderDetail.getProductIdNo());
                    }
                    // Locks out any other bonus that shares a product. For example, bonus 0 covers
                    // products 11 and 12 and bonus 1 covers 12, so selecting bonus 0 sets bonus 1
                    // to false.
                    for (int i = 0; i < bonuses.size(); i++) {
                        if (i != position) {
                            for (BounsShopBean.OrderDetailsBean otherOrderDetails : bonuses.get(i).getOrderDetails()) {
                                if (proSelectList.contains(otherOrderDetails.getProductIdNo())) {
                                    bonuses.get(i).getBonus().setLocSelected(false);
                                }
                            }
                        }
                    }
                } else {
                    status.setVisibility(View.GONE);
                    // Decrementing len and i after each remove keeps the index on the shifted
                    // list. Removing 3 from [3, 1, 3] leaves [1].
                    for (int i = 0, len = positionList.size(); i < len; i++) {
                        if (positionList.get(i).equals(position)) {
                            positionList.remove(i);
                            len--;
                            i--;
                        }
                    }
                    for (BounsShopBean.OrderDetailsBean orderDetail : OrderDetails) {
                        // The same removal pattern drops every occurrence of each product id
                        // belonging to the deselected bonus.
                        for (int i = 0, len = proList.size(); i < len; i++) {
                            if (proList.get(i).equals(orderDetail.getProductIdNo())) {
                                proList.remove(i);
                                len--;
                                i--;
                            }
                        }
                    }
                    // Recomputes the flag for each unselected bonus: it first resets to true, then
                    // turns false if any of its products is still in proList. In the earlier
                    // example, deselecting bonus 0 empties proList, so bonus 1 becomes selectable
                    // again.
                    for (int i = 0; i < bonuses.size(); i++) {
                        if (positionList.contains(i)) {
                            continue;
                        }
                        bonuses.get(i).getBonus().setLocSelected(true);
                        for (BounsShopBean.OrderDetailsBean otherOrderDetails : bonuses.get(i).getOrderDetails()) {
                            if (proList.contains(otherOrderDetails.getProductIdNo())) {
                                bonuses.get(i).getBonus().setLocSelected(false);
                            }
                        }
                    }
                }
                // Redraws so that the ticks and flags match the updated state.
                bonusAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void requestBonus() {
        if (ProList != null) {
            requestBonusOfPackge();
        }
    }


    @Override
    protected void requestBonusOfPackge() {
        showProgressDialog("加载中");
        // Takes the token from the UserManager singleton and passes ProList unchanged.
        bonusRequester.queryAvailableBonusOfShop(UserManager.getInstance().getToken(SelectBonusActivity.this),
                ProList,
                new OnGetBonusBeanListener() {
                    @Override
                    public void onGetBonusSuccess(List<BounsShopBean> bonusList) {
                        hideProgressDialog();
                        // Clears and refills the same list object the adapter was built with, then
                        // notifies it.
                        bonuses.clear();
                        bonuses.addAll(bonusList);
                        bonusAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetBonusFail(Exception e) {
                        hideProgressDialog();
                        Toast.makeText(SelectBonusActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Returns the selection even on back, with RESULT_OK rather than a cancel result.
        Intent intent = new Intent();
        intent.putExtra("bonusNum", positionList.size());
        intent.putExtra("bonusTotalPrice", bonusTotalPrice());
        intent.putExtra("bonusNoId", bonusNoId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds getBonusMoney for each selected position: two bonuses worth 5 and 10 give 15.0, and no
     * selection gives 0.
     */
    private double bonusTotalPrice() {
        double totalPrice = 0;
        for (int i = 0; i < positionList.size(); i++) {
            totalPrice += bonuses.get(positionList.get(i)).getBonus().getBonusMoney();
        }
        return totalPrice;
    }

    /**
     * The ids come in selection order, one per entry in positionList.
     */
    private int[] bonusNoId() {
        int[] bonusNoId = new int[positionList.size()];
        for (int i = 0; i < positionList.size(); i++) {
            bonusNoId[i] = bonuses.get(positionList.get(i)).getBonus().getBonusIdNo();
        }
        return bonusNoId;
    }
}
