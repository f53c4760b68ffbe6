package com.hk1949.jkhypat.account.ui.activity;

import com.hk1949.jkhypat.mine.setting.activity.TypeRuleDetailActivity;

/**
 * The service agreement opened from the register screen: the user agreement text of
 * TypeRuleDetailActivity.
 */
public class ServiceProActivity extends TypeRuleDetailActivity {
}
