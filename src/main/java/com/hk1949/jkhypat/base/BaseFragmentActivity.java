package com.hk1949.jkhypat.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.R;

/**
 * A BaseActivity that shows the title bar and, below it, the one fragment that getBindFragment
 * returns. Fields a subclass sets before super.onCreate (setTranslucent) are read there.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    public abstract Fragment getBindFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lay_fragment_container, getBindFragment()).commit();
    }
}
