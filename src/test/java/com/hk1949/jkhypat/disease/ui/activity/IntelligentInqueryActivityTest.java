/*
 * Robolectric test that walks the symptom inquiry from start to conclusion. Each screen is built
 * from the intent the screen before it started. The start screen opens the symptom grid only once
 * a person type is chosen. A symptom opens the question screen, and each yes or no answer loads
 * the next question until the results screen opens. A related symptom listed on the conclusion
 * opens that symptom's first question.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResult;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * No screen opens the inquiry; started directly: an adult man picks a symptom, can go
 * deeper from a question's related symptom, answers the yes/no questions (each answer asks for the question under it), reaches the conclusion, and
 * goes on from a related symptom of the conclusion to that symptom's first question.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentInqueryActivityTest {

    @Test
    public void answersLeadThroughTheQuestionTreeToTheConclusion() {
        ApiServer.ensureStarted();
        IntelligentInqueryActivity start = Robolectric.buildActivity(IntelligentInqueryActivity.class).setup().get();
        start.findViewById(R.id.btn_inquery).performClick();
        // With no person type chosen, the inquiry button starts nothing.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        // Choosing the male icon is what lets the next click open the symptom grid.
        start.findViewById(R.id.iv_male).performClick();
        start.findViewById(R.id.btn_inquery).performClick();

        InqueryListActivity symptoms = Robolectric.buildActivity(InqueryListActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) symptoms.findViewById(R.id.gridview);
        // the adult-man symptoms: not the women's one
        VolleyWait.until(() -> grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(0, null, grid).performClick();

        final InqueryDetailInfoActivity detail = Robolectric.buildActivity(InqueryDetailInfoActivity.class,
                shadowOf(symptoms).getNextStartedActivity()).setup().get();
        final TextView question = (TextView) detail.findViewById(R.id.tv_inquery_problem);
        // The first question comes from the server, so the test waits for its text before going
        // on.
        VolleyWait.until(() -> "头痛是否突然发生且非常剧烈？".equals(question.getText().toString()));
        assertEquals("成人男性问诊", ((TextView) detail.findViewById(R.id.tx_top_title)).getText().toString());
        // warning first, then the related symptom, which opens its own questions
        ListView related = (ListView) detail.findViewById(R.id.list_info);
        // Row 0 of the list is the warning and row 1 the related symptom, whose check link starts
        // another question screen for that symptom.
        related.getAdapter().getView(1, null, related).findViewById(R.id.tv_check).performClick();
        // That intent is taken off the queue here so that the results intent checked later is the
        // next one left.
        assertEquals(InqueryDetailInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // "No" to the first question loads the follow-up question on the same screen instead of
        // finishing.
        detail.findViewById(R.id.rb_no).performClick();
        VolleyWait.until(() -> "头痛时是否伴有发热？".equals(question.getText().toString()));
        detail.findViewById(R.id.rb_yes).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        VolleyWait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent resultIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DiagnosisResultsActivity.class.getName(), resultIntent.getComponent().getClassName());
        DiagnosisResultsActivity results = Robolectric.buildActivity(DiagnosisResultsActivity.class, resultIntent).setup().get();
        ListView conclusions = (ListView) results.findViewById(R.id.lv_result);
        assertEquals(1, conclusions.getAdapter().getCount());
        assertEquals("上呼吸道感染", ((DiagnosticResult) conclusions.getAdapter().getItem(0)).getResultName());
        // Each conclusion row holds its own inner list of details.
        ListView items = (ListView) conclusions.getAdapter().getView(0, null, conclusions).findViewById(R.id.lv_info);
        // tip first, then the related symptoms
        assertEquals(3, items.getAdapter().getCount());
        // Position 1 is the first related symptom, because the tip takes position 0.
        View fever = items.getAdapter().getView(1, null, items);
        assertEquals("诊断:发热", ((TextView) fever.findViewById(R.id.tv_Content)).getText().toString());
        fever.findViewById(R.id.tv_check).performClick();

        final InqueryDetailInfoActivity next = Robolectric.buildActivity(InqueryDetailInfoActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        final TextView nextQuestion = (TextView) next.findViewById(R.id.tv_inquery_problem);
        // The new question screen opens at the first question of the chosen symptom, and its name
        // view shows that symptom.
        VolleyWait.until(() -> "体温是否超过39℃？".equals(nextQuestion.getText().toString()));
        assertEquals("发热", ((TextView) next.findViewById(R.id.tv_inquery_name)).getText().toString());
    }
}
