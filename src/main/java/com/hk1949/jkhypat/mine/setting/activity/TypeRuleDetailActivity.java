package com.hk1949.jkhypat.mine.setting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * Shows one rules text, chosen by the "key_type" extra: 2 the user agreement (the login screen),
 * 3 the family member rules (the family member screen).
 */
public class TypeRuleDetailActivity extends BaseActivity {

    public static final String KEY_TYPE = "key_type";
    public static final int TYPE_USER_AGREEMENT = 2;
    public static final int TYPE_FAMILY_MEMBER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_rule_detail);
        setLeftImageButtonListener(finishActivity);
        int type = getIntent().getIntExtra(KEY_TYPE, getDefaultType());
        if (type == TYPE_FAMILY_MEMBER) {
            setTitle(getString(R.string.rule_title_family_member));
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.rule_family_member);
        } else {
            setTitle(getString(R.string.rule_title_user_agreement));
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.rule_user_agreement);
        }
    }

    /**
     * The text shown when the opener names none.
     */
    protected int getDefaultType() {
        return TYPE_USER_AGREEMENT;
    }
}
