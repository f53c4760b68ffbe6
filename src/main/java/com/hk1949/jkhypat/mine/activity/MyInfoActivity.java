/*
 * Shows the current user's profile read from UserManager and opens the avatar and name editors.
 * Fields are filled in onResume rather than onCreate, so they are read again whenever the screen
 * comes back to the front. The name editor is started for a result, and onActivityResult writes
 * its name into the name field when it returns OK with data.
 */
package com.hk1949.jkhypat.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * My information: avatar, name, phone, sex and birth date of the current user. The avatar row
 * opens IconShowActivity, the name row UpdatePerInfoActivity.
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * Request code for the name editor, checked again in onActivityResult.
     */
    private static final int REQUEST_NAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        setLeftImageButtonListener(finishActivity);
        setTitle("我的信息");
        mUserManager = UserManager.getInstance(getActivity());
        findViewById(R.id.layout_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IconShowActivity.class));
            }
        });
        findViewById(R.id.layout_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), UpdatePerInfoActivity.class), REQUEST_NAME);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.displayImage(mUserManager.getPicPath(), (ImageView) findViewById(R.id.iv_icon),
                ImageLoader.getCommon(R.drawable.default_wode_touxiang));
        ((TextView) findViewById(R.id.tv_name)).setText(textOf(mUserManager.getPersonName()));
        ((TextView) findViewById(R.id.tv_phone)).setText(textOf(mUserManager.getMobilePhone()));
        ((TextView) findViewById(R.id.tv_sex)).setText(textOf(mUserManager.getSex()));
        // The birth date is kept as a millisecond count in text, which parseLong needs to be a
        // decimal number. A value of 0 means not set and shows an empty field; any other value is
        // formatted as yyyy-MM-dd.
        long birthday = Long.parseLong(mUserManager.getDateOfBirth());
        ((TextView) findViewById(R.id.tv_birthday)).setText(birthday == 0 ? ""
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthday)));
    }

    /**
     * Maps values that isNull accepts to empty text; all other values pass through unchanged.
     */
    private static String textOf(String value) {
        return isNull(value) ? "" : value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled editor, another request code or a missing Intent leaves the name as it is.
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK && data != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(data.getStringExtra("name"));
        }
    }
}
