/*
 * Exercises the drug dictionary against the local API server. Before each test, the screen is
 * opened and the test waits for the full, unfiltered catalogue of eight rows. One test types
 * search keys and fires the keyboard's search action. The other walks the class tree in
 * GroupMedicineActivity and hands its result back by hand. The helpers reach the RecyclerView
 * inside the pull-to-refresh wrapper and bind a fresh view holder to read a row's title, so rows
 * need not be on screen.
 */
package com.hk1949.jkhypat.drug;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drug dictionary lists the catalogue by pinyin, searches by name or pinyin, and lists
 * the drugs of a class picked in GroupMedicineActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugDictionaryActivityTest {

    /**
     * Rebuilt before each test and shared by the helpers, which all read its list.
     */
    private DrugDictionaryActivity dictionary;

    @Before
    public void open() {
        ApiServer.ensureStarted();
        dictionary = Robolectric.buildActivity(DrugDictionaryActivity.class).setup().get();
        // Eight rows is the unfiltered catalogue; both tests start from this count.
        VolleyWait.until(() -> rows() == 8);
    }

    @Test
    public void searchesByNameAndByPinyin() {
        assertEquals("氨氯地平片", name(0));
        search("他汀");
        // A Chinese name fragment matches two drugs, and the first of them is checked.
        VolleyWait.until(() -> rows() == 2);
        assertEquals("阿托伐他汀钙片", name(0));
        // A pinyin key narrows the list to a single drug.
        search("xin");
        VolleyWait.until(() -> rows() == 1);
        assertEquals("辛伐他汀片", name(0));
    }

    @Test
    public void listsTheClassPickedInTheClassTree() {
        dictionary.findViewById(R.id.iv_top_right).performClick();
        // The picker is started for a result, so the test must later deliver that result to the
        // dictionary itself.
        Intent pick = shadowOf(dictionary).getNextStartedActivityForResult().intent;
        GroupMedicineActivity groups = Robolectric.buildActivity(GroupMedicineActivity.class, pick).setup().get();
        ViewPager pager = (ViewPager) groups.findViewById(R.id.vPager);
        VolleyWait.until(() -> pager.getAdapter() != null);
        assertEquals("心血管系统用药", pager.getAdapter().getPageTitle(0).toString());
        ExpandableListView tree = (ExpandableListView) pager.getChildAt(0).findViewById(R.id.listview);
        // The first tab's tree is ready once its adapter holds four groups.
        VolleyWait.until(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 4);
        tree.expandGroup(0);                 // 降压药
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child, so this picks that sub-class and the picker finishes.
        tree.performItemClick(null, 1, 0);   // its first sub-class, 钙通道阻滞剂
        assertTrue(groups.isFinishing());

        // The two activities were built separately, so the result the picker set is passed to the
        // dictionary with receiveResult under the original request intent.
        shadowOf(dictionary).receiveResult(pick, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        VolleyWait.until(() -> rows() == 2);
        assertEquals("氨氯地平片", name(0));
    }

    private void search(String key) {
        ClearEditText edit = (ClearEditText) dictionary.findViewById(R.id.filter_edit);
        edit.setText(key);
        // Fires the search editor action directly, just as the keyboard's search key would, after
        // the key is set.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView list() {
        return ((PullToRefreshRecyclerView) dictionary.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private String name(int position) {
        RecyclerView list = list();
        // Creates a holder of view type 0 and binds it outside layout, so any position can be read
        // without scrolling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
    }
}
