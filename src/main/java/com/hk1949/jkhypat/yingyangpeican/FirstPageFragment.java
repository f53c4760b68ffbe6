/*
 * Builds the nutrition diet first page from three panels: a top panel with a cropped background
 * bitmap, a user panel, and a bottom child fragment that holds the recommendation data. In guide
 * mode the user panel shows a login prompt instead of the current member. initViews sets the root
 * view, then wires the panels in order. The click handlers and onActivityResult all call through
 * the recommend field, so the bottom panel must be created before any of them runs. Results with
 * request code 1 or 2 refresh the user info and the child's data, and every result is then
 * forwarded to the child.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.NutritionDietAssessReportDialog;
import com.hk1949.jkhypat.widget.SaveDietDialog;

public class FirstPageFragment extends BaseFragment {

    TextView tvClickMe, tvClickMeDes;
    TextView tvRecommand, tvSelfChoosen;
    Button btnExchangeMember;
    View layExchangeMember;
    //底部的recommend
    FirstPageSubBottomFragment recommend;
    View layNextGroup, layAssess, layCollect;
    ImageView ivHead;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_nutrition_diet_firstpage);
        final View layTop = findViewById(R.id.layTop);
        // Posting defers the work until after layout, so the measured width and height are real
        // values instead of 0.
        layTop.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = layTop.getMeasuredWidth();
                int viewHeight = layTop.getMeasuredHeight();
                // The cast requires this resource to decode as a bitmap drawable.
                BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.nutrition_diet_bg1);
                Bitmap bm = bg.getBitmap();
                // The bitmap is cropped to the panel's measured size so the background fits the
                // panel.
                bm = PictureHelper.getCropImageByScale(bm, viewWidth, viewHeight);
                BitmapDrawable bg1 = new BitmapDrawable(getResources(), bm);
                layTop.setBackgroundDrawable(bg1);
            }
        });
        initUserPannel();
        initBottomPannel();
        initOtherViews();
    }

    private void initOtherViews() {
        tvRecommand = (TextView) findViewById(R.id.tvRecommand);
        tvSelfChoosen = (TextView) findViewById(R.id.tvSelfChoosen);

        layNextGroup = findViewById(R.id.layNextGroup);
        layAssess = findViewById(R.id.layAssess);
        layCollect = findViewById(R.id.layCollect);

        layNextGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the bottom fragment to request another one-day recommendation.
                recommend.rqOneDayRec();
            }
        });
        layAssess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The assessment dialog gets the bottom fragment's current group data. It is shown
                // first, then its requests are set up and the assessment request is sent.
                NutritionDietAssessReportDialog dialog = new NutritionDietAssessReportDialog(getActivity(), R.style.dialog_warn);
                dialog.setGroupData(recommend.getGroupData());
                dialog.setActivity((BaseActivity) getActivity());
                dialog.show();
                dialog.initRQs();
                dialog.rqAccess();
            }
        });
        layCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode only the second button is shown. Tapping it closes the dialog and
                // starts code login with request code 10001. onActivityResult has no branch for
                // that code and only forwards the result to the child.
                if (AppConfig.isGuideMode()) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                    dialog.getBtn_choice1().setVisibility(View.GONE);
                    dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                            startActivityForResult(intent, 10001);
                        }
                    });
                } else {

                    final SaveDietDialog dialog = new SaveDietDialog(getActivity(),R.style.dialog_warn);
                    dialog.show();
                }
            }
        });
    }

    private void initBottomPannel() {
        recommend = new FirstPageSubBottomFragment();
        Bundle bundle = new Bundle();
        // The bottom fragment reads isAutoMode from its arguments, and here it is false.
        bundle.putBoolean("isAutoMode", false);
        recommend.setArguments(bundle);
        setFragment(recommend);
    }

    private void initUserPannel() {
        layExchangeMember = findViewById(R.id.layExchangeMember);
        btnExchangeMember = (Button) findViewById(R.id.btnExchangeMember);
        btnExchangeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExchangeMemberActivity.class);
                // Request code 2 matches the branch in onActivityResult that refreshes the user
                // info and the recommendation.
                startActivityForResult(intent, 2);
            }
        });
        tvClickMe = (TextView) findViewById(R.id.tvClickMe);
        tvClickMeDes = (TextView) findViewById(R.id.tvClickMeDes);
        ivHead = (ImageView) findViewById(R.id.ivHead);

        // Guide mode hides member switching and makes the name text open login. Otherwise the
        // panel is filled from the current user.
        if (AppConfig.isGuideMode()) {
            layExchangeMember.setVisibility(View.GONE);
            tvClickMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, 10001);
                }
            });
        } else {
            resetUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 get the same handling, and only when the result is RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetUserInfo();
            recommend.refreshData();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            resetUserInfo();
            recommend.refreshData();
        }
        // Forwarded for every code and result, so the child also sees codes such as 10001.
        recommend.onActivityResult(requestCode, resultCode, data);
    }

    private void resetUserInfo() {
        tvClickMe.setText(mUserManager.getPersonName());
        // The stored birth date must be a numeric string, or parseLong throws
        // NumberFormatException.
        int old = AgeUtil.getAge(Long.parseLong(mUserManager.getDateOfBirth()));
        // The age gets a 岁 suffix only when it is positive. For example, an age of 30 gives "<sex>
        // 30岁", while 0 leaves a blank after the sex.
        tvClickMeDes.setText(mUserManager.getSex() + " " + (old > 0 ? old + "岁" : " "));
        ImageLoader.displayImage(mUserManager.getPicPath(), ivHead, ImageLoader.getCircle(R.drawable.nutrition_diet_head));
        layExchangeMember.setVisibility(View.VISIBLE);
    }

    @Override
    public void initRQs() {

    }

    /**
     * Replaces whatever is in layBottom using the child fragment manager. commit is asynchronous,
     * so the fragment's views are created later.
     */
    public void setFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layBottom, fragment);
        transaction.commit();
    }

}
