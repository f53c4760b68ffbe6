/*
 * Walks the self-check from the body map to ranked diseases, passing each recorded Intent by hand
 * into the next activity. ApiServer.ensureStarted runs first, so the symptom and result screens'
 * requests get answers. VolleyWait holds each step until its adapter fills.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.SymptomResultBean;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk1949.jkhypat.disease.ui.activity.DiseaseEncyclopeActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * No screen opens the self-check; started directly: the head on the body map lists its
 * symptoms; a symptom lists the possible diseases, most likely first, and picking other symptoms
 * of those diseases ranks them again.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDiagnosisActivityTest {

    /**
     * Result rows hold SymptomResultBean.DiseaseBean, whose getDisease carries the name. The cast
     * throws ClassCastException if the adapter holds any other item type.
     */
    private static String disease(ListAdapter diseases, int position) {
        return ((SymptomResultBean.DiseaseBean) diseases.getItem(position)).getDisease().getDiseaseName();
    }

    @Test
    public void bodyPartSymptomLeadsToRankedDiseases() {
        ApiServer.ensureStarted();
        SelfDiagnosisActivity body = Robolectric.buildActivity(SelfDiagnosisActivity.class).setup().get();
        body.findViewById(R.id.ivHead).performClick();
        Intent part = shadowOf(body).getNextStartedActivity();
        // The head maps to body-part code "02". It is passed as a string extra, so the leading
        // zero is kept.
        assertEquals("02", part.getStringExtra("bodyPart"));

        SymptomListActivity symptoms = Robolectric.buildActivity(SymptomListActivity.class, part).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) symptoms.findViewById(R.id.listview);
        // The head has two symptoms listed, and row 1 is the one clicked next.
        VolleyWait.until(() -> rows(list).getCount() == 2);
        // 头晕
        rows(list).getView(1, null, list.getRefreshableView()).performClick();

        SymptomResultActivity result = Robolectric.buildActivity(SymptomResultActivity.class,
                shadowOf(symptoms).getNextStartedActivity()).setup().get();
        final ListView diseases = (ListView) result.findViewById(R.id.listview);
        // The single symptom gives two candidate diseases.
        VolleyWait.until(() -> diseases.getAdapter().getCount() == 2);
        assertEquals("高血压", disease(diseases.getAdapter(), 0));
        assertEquals("颈椎病", disease(diseases.getAdapter(), 1));
        TextView chance = (TextView) diseases.getAdapter().getView(0, null, diseases).findViewById(R.id.tv_value);
        // Only the first three characters are compared, so anything after the percent sign in
        // tv_value is ignored; 33% is the top row's share.
        assertEquals("33%", chance.getText().toString().substring(0, 3));

        // neck stiffness and finger numbness: the neck disease now leads, diabetes passes hypertension
        GridView others = (GridView) result.findViewById(R.id.gv_gridview);
        // The grid offers five further symptoms, and positions 3 and 4 are the two picked.
        assertEquals(5, others.getAdapter().getCount());
        others.getAdapter().getView(3, null, others).performClick();
        others.getAdapter().getView(4, null, others).performClick();
        result.findViewById(R.id.tv_confirm).performClick();
        // Confirm sends the picked symptoms, and the list grows from two to three diseases; the
        // order checked below is the new ranking.
        VolleyWait.until(() -> diseases.getAdapter().getCount() == 3);
        assertEquals("颈椎病", disease(diseases.getAdapter(), 0));
        assertEquals("糖尿病", disease(diseases.getAdapter(), 1));
        assertEquals("高血压", disease(diseases.getAdapter(), 2));
    }
}
