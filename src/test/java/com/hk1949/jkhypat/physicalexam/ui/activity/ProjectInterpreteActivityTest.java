/*
 * Covers the abnormal-result interpretation screen in two cases: browsing from the discovery tab
 * by category down to an item's explanation page, and recreating the screen to check that its
 * fragment is not added twice. The category list sits in a fragment inside the tab frame, so the
 * helpers search that frame's view tree for the first shown expandable list instead of looking it
 * up by id. Each hop to a new screen builds it from the intent the previous screen started.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery tab's abnormal-result interpretation, switched to "by category", lists
 * the categories; a sub-category lists its abnormal items, and an item opens its explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectInterpreteActivityTest {

    @Test
    public void browsesAbnormalItemsByCategoryToTheirExplanation() throws Exception {
        LoggedIn.as("13800000908", "pass908");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_discovery).performClick();
        // Lets the tab switch settle before the discovery page's entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.physical_exception_interpret).performClick();
        final ProjectInterpreteActivity interprete = Robolectric.buildActivity(ProjectInterpreteActivity.class,
                started(main, ProjectInterpreteActivity.class)).setup().get();
        assertEquals("异常解读", ((TextView) interprete.findViewById(R.id.tx_top_title)).getText().toString());

        // The title bar's right text switches the screen to the by-category view, whose categories
        // load asynchronously.
        interprete.findViewById(R.id.lay_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is checked before its adapter because findExpandable returns null until a shown
        // expandable list exists.
        VolleyWait.until(() -> categories(interprete) != null && categories(interprete).getExpandableListAdapter() != null);
        ExpandableListView classes = categories(interprete);
        assertEquals(2, classes.getExpandableListAdapter().getGroupCount());
        // Two top-level categories; group 0 must be expanded before its children take flat list
        // positions.
        classes.expandGroup(0);
        // the first sub-category, right under its group
        classes.performItemClick(null, 1, 0);
        final ProjectExceptionListsActivity items = Robolectric.buildActivity(ProjectExceptionListsActivity.class,
                started(interprete, ProjectExceptionListsActivity.class)).setup().get();
        final ListView list = (ListView) items.findViewById(R.id.listview);
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        // Clicks the row view itself rather than the list, so the row's own click handling opens
        // the item.
        list.getAdapter().getView(0, null, list).performClick();
        Intent page = started(items, WebViewerActivity.class);
        // The explanation is a web page whose URL ends in the first item's detail path.
        assertTrue(page.getStringExtra("URL").endsWith("exceptionProject/detail/1"));
    }

    @Test
    public void recreatedScreenKeepsOneFragmentInTheFrame() throws Exception {
        LoggedIn.as("13800000908", "pass908");
        ActivityController<ProjectInterpreteActivity> screen = Robolectric.buildActivity(ProjectInterpreteActivity.class).setup();
        // Recreating destroys and rebuilds the activity; a restored fragment plus a newly added
        // one would leave two.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment must remain once the looper has run the pending transactions.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * Looks the category list up afresh on each call, which the wait loop above relies on to see
     * it turn non-null.
     */
    private static ExpandableListView categories(ProjectInterpreteActivity activity) {
        return findExpandable(activity.findViewById(R.id.tabframe));
    }

    /**
     * Depth-first search for the first ExpandableListView that isShown reports as visible; a
     * hidden one is passed over, and the search goes on through its children and later siblings.
     */
    private static ExpandableListView findExpandable(android.view.View view) {
        if (view instanceof ExpandableListView && view.isShown()) {
            return (ExpandableListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ExpandableListView found = findExpandable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when the subtree holds no shown expandable list, or when the view is not a
        // ViewGroup.
        return null;
    }
}
