/*
 * Hosts the tab screens. onCreate finds each bottom-bar view and any fragment the FragmentManager
 * restored under the tag "tab"+i, so a recreated activity reuses those fragments instead of adding
 * duplicates. setTabSelection hides every fragment, then shows the chosen one or creates and adds
 * it, marks its bar view selected and records currentTab. onNewIntent picks the tab again from the
 * new extras. onActivityResult passes results for requests the activity started on to every
 * existing tab fragment.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.fragment.DiscoveryFragment;
import com.hk1949.jkhypat.fragment.EducationFragment;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.fragment.MineFragment;
import com.hk1949.jkhypat.fragment.PreselectFragment;
import com.hk1949.jkhypat.fragment.ShoppingFragment;

/**
 * 主界面: hosts the tabs in R.id.mainframe, switched by the bottom bar R.id.commonbottom.
 * Tab indices: 0 home, 1 discovery, 2 messages, 3 product mall, 4 web mall, 5 mine, 6 health news.
 * The extras "key_launch_page" and "index" pick the tab, both on start and on a new intent.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_LAUNCH_PAGE = "key_launch_page";
    public static final String KEY_INDEX = "index";

    /**
     * The order of these ids defines the tab indices. It must match the cases in createTab, and
     * its length bounds the index check in getLaunchPage.
     */
    private static final int[] TAB_IDS = new int[]{
            R.id.tab_home, R.id.tab_discovery, R.id.tab_message, R.id.tab_preselect,
            R.id.tab_shopping, R.id.tab_mine, R.id.tab_education
    };

    /**
     * An entry stays null until its tab is first shown, unless a fragment was restored under its
     * tag.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private final View[] tabs = new View[TAB_IDS.length];
    /**
     * -1 only until onCreate's setTabSelection call, so onNewIntent always receives a valid
     * default.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
            // Picks up a fragment restored after the activity was recreated, under the same tag
            // setTabSelection uses when it adds one.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        setTabSelection(getLaunchPage(getIntent(), 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        // currentTab is the default, so an intent without a tab extra keeps the tab that is
        // showing.
        setTabSelection(getLaunchPage(intent, currentTab));
    }

    /**
     * The tab an intent asks for: "key_launch_page" first, then "index", else the given default.
     */
    static int getLaunchPage(Intent intent, int defaultTab) {
        if (intent == null) {
            return defaultTab;
        }
        // The "index" value is only the fallback for "key_launch_page". Examples: only index=2
        // gives 2; key_launch_page=5 with index=2 gives 5; neither extra gives defaultTab.
        int page = intent.getIntExtra(KEY_LAUNCH_PAGE, intent.getIntExtra(KEY_INDEX, defaultTab));
        // An out-of-range value falls to defaultTab, not to "index". For example,
        // key_launch_page=9 with index=2 gives defaultTab.
        return page >= 0 && page < TAB_IDS.length ? page : defaultTab;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                setTabSelection(i);
                return;
            }
        }
    }

    public void setTabSelection(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every existing fragment is hidden, the target included. The show call below makes the
        // target visible again within the same transaction.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Tabs are created lazily, the first time they are selected.
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            // The tag "tab"+index is what onCreate searches for after recreation. Changing the tag
            // here without changing it there would make restored fragments pile up.
            transaction.add(R.id.mainframe, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // Allows the commit after the activity's state has been saved, for example from
        // onNewIntent while the activity is stopped, without an IllegalStateException. A tab
        // change made then may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        currentTab = index;
    }

    /**
     * Index 0, and any index outside 1 to 6, gives the home tab.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new DiscoveryFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new PreselectFragment();
            case 4:
                return new ShoppingFragment();
            case 5:
                return new MineFragment();
            case 6:
                return new EducationFragment();
            default:
                return new HomeFragment();
        }
    }

    /**
     * Results of requests the tabs start through this activity (HomeFragment's scan) go on to the
     * tabs; those a fragment started itself the support library already delivers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a fragment's request index in the upper 16 bits of the
        // request code. A result with those bits at zero therefore came from a request the
        // activity started itself. Example: 100 >> 16 is 0, so that result is forwarded; 0x10064
        // >> 16 is 1, so it is skipped. Each existing tab receives the result and must ignore
        // codes it does not own.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
