/*
 * Drives the smart-diagnosis flow for a logged-in user whose sex and an age of about forty are set
 * first. A symptom is picked on the opening screen, and the Intent that the click records is
 * passed by hand into the detail screen, as the app would start it. VolleyWait holds each check
 * until the network-fed adapter reaches the expected count, so nothing is read before its response
 * arrives. The second test starts the detail screen with only a symptom id and checks how one row
 * renders.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.DiseaseBean;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk1949.jkhypat.disease.ui.activity.DiseaseEncyclopeActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No screen opens it; started directly: the user's symptoms by body part, a symptom's
 * possible diseases ranked by likelihood, re-ranked by picked symptoms, and a disease's page.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelliDiagnoActivityTest {

    @Test
    public void symptomOfAPartRanksDiseasesAndOpensOne() throws Exception {
        LoggedIn.as("13800001231", "123456");
        UserManager.getInstance().setSex("男");
        // Date of birth is stored as a millisecond timestamp string. The 40L keeps the product in
        // long arithmetic: 40 × 365 × 24 × 3600 × 1000 = 1,261,440,000,000 ms, which is far beyond
        // the int range and would overflow as an int.
        UserManager.getInstance().setDateOfBirth(String.valueOf(System.currentTimeMillis() - 40L * 365 * 24 * 3600 * 1000));
        IntelliDiagnoActivity screen = Robolectric.buildActivity(IntelliDiagnoActivity.class).setup().get();
        // the first part (whole body): fatigue and thirst with much urine
        final PullToRefreshListView symptoms = (PullToRefreshListView) screen.findViewById(R.id.listview);
        // Waits until the first part's two symptoms have loaded before any row is touched.
        VolleyWait.until(() -> rows(symptoms).getCount() == 2);
        // Row 1 is the second symptom. Its view is built through the adapter, with the inner list
        // as parent, and clicked; this records the started Intent instead of launching anything.
        rows(symptoms).getView(1, null, symptoms.getRefreshableView()).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The chosen symptom reaches the detail screen only as the int extra symptomIdNo. The
        // default is 0, so a missing extra fails the check.
        assertEquals(111, opened.getIntExtra("symptomIdNo", 0));

        // The recorded Intent is handed to the next activity, so it sees the same extras it would
        // in the app.
        DetailDiagnosisActivity detail = Robolectric.buildActivity(DetailDiagnosisActivity.class, opened).setup().get();
        final ListView diseases = (ListView) detail.findViewById(R.id.listview);
        VolleyWait.until(() -> diseases.getAdapter().getCount() == 1);
        assertEquals("糖尿病", ((DiseaseBean) diseases.getAdapter().getItem(0)).getDiseaseName());
        // fatigue alone: diabetes (2 of 8) before coronary disease (1 of 8)
        GridView others = (GridView) detail.findViewById(R.id.gv_gridview);
        // Position 1 of the grid is a further symptom. The disease list is requested again only
        // after confirm, so the wait follows the confirm click.
        others.getAdapter().getView(1, null, others).performClick();
        detail.findViewById(R.id.tv_confirm).performClick();
        VolleyWait.until(() -> diseases.getAdapter().getCount() == 2);
        assertEquals("糖尿病", ((DiseaseBean) diseases.getAdapter().getItem(0)).getDiseaseName());
        assertEquals("冠心病", ((DiseaseBean) diseases.getAdapter().getItem(1)).getDiseaseName());

        // Row 1 is now the second-ranked disease, and its page opens in the shared web viewer with
        // a URL ending in disease id 3.
        diseases.getAdapter().getView(1, null, diseases).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("/HealthManagerAPI/disease/detail/3"));
    }

    @Test
    public void aDiseaseRowShowsItsName() throws Exception {
        LoggedIn.as("13800001231", "123456");
        // Only the symptomIdNo extra is supplied, so the detail screen must load its diseases from
        // that id alone.
        DetailDiagnosisActivity detail = Robolectric.buildActivity(DetailDiagnosisActivity.class,
                new Intent().putExtra("symptomIdNo", 111)).setup().get();
        final ListView diseases = (ListView) detail.findViewById(R.id.listview);
        VolleyWait.until(() -> diseases.getAdapter().getCount() == 1);
        // tv_name is looked up in the row view built by the adapter, not in the activity layout.
        TextView name = (TextView) diseases.getAdapter().getView(0, null, diseases).findViewById(R.id.tv_name);
        assertEquals("糖尿病", name.getText().toString());
    }
}
