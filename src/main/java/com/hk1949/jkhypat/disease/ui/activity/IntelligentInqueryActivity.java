/*
 * Lets the user pick one of three patient groups by tapping an image, then opens the inquiry list
 * for that group. Each tap resets all three images to their normal drawable, highlights the tapped
 * one, and records a title and type id in a new GroupType. The inquiry button's listener reads
 * that shared state: with no title yet it shows a toast, otherwise it starts InqueryListActivity
 * with the group as an extra. Views exist only after setContentView and ButterKnife.bind, so the
 * button listener must be set after those calls.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.disease.data.model.GroupType;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.StringUtil;

public class  IntelligentInqueryActivity extends BaseActivity {

    @BindView(R.id.iv_male)
    ImageView ivMale;
    @BindView(R.id.iv_children)
    ImageView ivChildren;
    @BindView(R.id.iv_female)
    ImageView ivFemale;
    @BindView(R.id.btn_inquery)
    Button btnInquery;
    /**
     * Null until the first image tap, so it doubles as the "a group has been chosen" flag.
     */
    private String sTitle;
    private int inqueryType;
    /**
     * Rebuilt on every tap; it is non-null whenever sTitle is, because both are set in the same
     * onClick.
     */
    private GroupType group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_inquery);
        // Binding must follow setContentView so the bound views exist, and must precede the use of
        // btnInquery below.
        ButterKnife.bind(this);
        setTitle("智能问诊");
        setLeftImageButtonListener(finishActivity);
        btnInquery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked rather than the group; either shows whether a group has
                // been chosen.
                if (StringUtil.isNull(sTitle)) {
                    ToastFactory.showToast(getActivity(), "请先选择对应身份,再开始问诊");
                } else {
                    Intent intent = startNewIntent(InqueryListActivity.class);
                    // The chosen group travels to the list screen under the key "key_group".
                    intent.putExtra("key_group", group);
                    startActivity(intent);
                }

            }
        });
    }

    private void resetStatus() {
        ivChildren.setImageResource(R.drawable.pic_children_normal);
        ivFemale.setImageResource(R.drawable.pic_female_normal);
        ivMale.setImageResource(R.drawable.pic_male_normal);
    }


    @OnClick({R.id.iv_female, R.id.iv_male, R.id.iv_children})
    public void onClick(View view) {

        // Resetting every image first leaves only the tapped one in its pressed drawable.
        resetStatus();
        // Only the three ids bound by @OnClick reach this switch, so one case always sets the
        // title and type.
        switch (view.getId()) {
            case R.id.iv_male:
                sTitle = "成人男性症状";
                inqueryType = 1;
                ivMale.setImageResource(R.drawable.pic_male_pressed);
                break;
            case R.id.iv_children:
                sTitle = "儿童症状";
                inqueryType = 4;
                ivChildren.setImageResource(R.drawable.pic_children_pressed);
                break;
            case R.id.iv_female:
                sTitle = "成人女性症状";
                inqueryType = 2;
                ivFemale.setImageResource(R.drawable.pic_female_pressed);
                break;
        }
        // For example, tapping the children image yields a GroupType with type id 4 and the
        // children title.
        group = new GroupType();
        group.setTypeId(inqueryType);
        group.setTypeName(sTitle);

    }
}
