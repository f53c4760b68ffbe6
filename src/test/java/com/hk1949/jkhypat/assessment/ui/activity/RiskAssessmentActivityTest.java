/*
 * Walks a logged-in user from the home tab's risk assessment entry through the questionnaire
 * against the test server. The steps are: choose the second assessment type, open its detail,
 * answer three questions, review them, change one answer, commit, and read the scored result and
 * the stored report. The answers are then expected in the per-user cache. A second test seeds that
 * cache and checks that the questionnaire resumes at the first unanswered question, or skips
 * straight to review when all are answered. Each screen is built from the intent its predecessor
 * started, as the system would do.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.assessment.data.model.AssessResult;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's risk assessment entry lists the assessment types; a type's detail starts
 * the questionnaire, whose answers are reviewed, one changed, and committed; the server's scored
 * result is shown and the answers are cached for the next time; cached answers are merged with
 * the questions asked again (AssessFactorProcess).
 */
@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentActivityTest {

    @Test
    public void questionnaireIsAnsweredReviewedAndCommitted() throws Exception {
        LoggedIn.as("13800001221", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main activity's posted work run before its entry view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.disease_assess).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        RiskAssessmentActivity types = Robolectric.buildActivity(RiskAssessmentActivity.class, opened).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.lv_list);
        // Waits until both assessment types have loaded, then opens the one at position 1, the
        // second.
        VolleyWait.until(() -> typeList.getAdapter().getCount() == 2);
        typeList.performItemClick(null, 1, 1);

        final AssessmentDetailActivity detail = Robolectric.buildActivity(AssessmentDetailActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        // The detail pager is filled from the server, so the test waits for its three pages before
        // starting.
        VolleyWait.until(() -> ((android.support.v4.view.ViewPager) detail.findViewById(R.id.vPager)).getAdapter().getCount() == 3);
        detail.findViewById(R.id.tv_assessment).performClick();

        AssessmentQuestionActivity questions = Robolectric.buildActivity(AssessmentQuestionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView options = (ListView) questions.findViewById(R.id.lv_question);
        TextView title = (TextView) questions.findViewById(R.id.tv_question_title);
        VolleyWait.until(() -> options.getAdapter() != null);
        // BMI 28+ (2 points), family history yes (2), exercise 1-2 times (1)
        String[] picks = {"3", "2", "2"};
        for (int i = 0; i < picks.length; i++) {
            assertEquals("进度：" + (i + 1) + "/3", ((TextView) questions.findViewById(R.id.tv_progress)).getText().toString());
            ListView current = (ListView) questions.findViewById(R.id.lv_question);
            int row = Integer.parseInt(picks[i]) - 1;
            // getView builds a fresh row for that position, so the click reaches the option's own
            // listener without any scrolling.
            current.getAdapter().getView(row, null, current).findViewById(R.id.tv_select_question).performClick();
            // Advancing to the next question is delayed, so the main looper is run 50 ms ahead
            // before the next answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The third answer ends the questionnaire and opens the review screen for a result.
        ShadowActivity.IntentForResult review = shadowOf(questions).getNextStartedActivityForResult();
        AssessmentResultListActivity answers = Robolectric.buildActivity(AssessmentResultListActivity.class, review.intent).setup().get();
        ListView answerList = (ListView) answers.findViewById(R.id.lv_assessment);
        assertEquals(3, answerList.getAdapter().getCount());

        // change the exercise answer to "almost never" (2 points) on the edit screen
        answerList.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult edit = shadowOf(answers).getNextStartedActivityForResult();
        UpdateAnswerActivity update = Robolectric.buildActivity(UpdateAnswerActivity.class, edit.intent).setup().get();
        ListView editOptions = (ListView) update.findViewById(R.id.lv_question);
        // The third option is chosen, and choosing closes the edit screen at once.
        editOptions.getAdapter().getView(2, null, editOptions).findViewById(R.id.tv_select_question).performClick();
        assertTrue(update.isFinishing());
        // The edit screen's result intent is passed back to the review screen, which then shows
        // the new answer in row 2.
        shadowOf(answers).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals("几乎不运动", ((AssessFactor) answerList.getAdapter().getItem(2)).getSelectAnswer());

        // Clears the queue so the next started activity seen is the one the commit opens.
        shadowOf(answers).clearNextStartedActivities();
        answers.findViewById(R.id.tv_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_sure).performClick();
        VolleyWait.until(() -> shadowOf(answers).peekNextStartedActivity() != null);
        Intent committed = shadowOf(answers).getNextStartedActivity();
        AssessCommitActivity result = Robolectric.buildActivity(AssessCommitActivity.class, committed).setup().get();
        ListView sections = (ListView) result.findViewById(R.id.lv_report_result);
        assertEquals("风险提示", sections.getAdapter().getItem(0));
        assertEquals("1、高风险", sections.getAdapter().getItem(1));

        // the committed assessment is one of the user's reports, which the report screen shows
        Intent report = new Intent(result, AssessReportActivity.class);
        // The result carries the visit id, which the report screen uses to load the same
        // assessment back from the server.
        report.putExtra(AssessReportActivity.KEY_ASSESS_REPORT_ID,
                ((AssessResult) committed.getSerializableExtra("key_assess_result")).getVisitIdNo());
        AssessReportActivity reportScreen = Robolectric.buildActivity(AssessReportActivity.class, report).setup().get();
        final ListView reportSections = (ListView) reportScreen.findViewById(R.id.lv_report_result);
        VolleyWait.until(() -> reportSections.getAdapter() != null);
        assertEquals("1、高风险", reportSections.getAdapter().getItem(1));

        CacheAssessFactorManager cache = new CacheAssessFactorManager(answers);
        // The review screen writes the answers to the current user's cache file, so the changed
        // answer must be in it.
        String cached = cache.readCacheData(cache.getFileName());
        assertTrue(cached.contains("几乎不运动"));
    }

    /**
     * Seeds the cache for a fresh user before the questionnaire opens, then starts
     * AssessmentQuestionActivity directly with the second type. This skips the detail screen, so
     * only the cache decides where the questionnaire begins.
     */
    private static AssessmentQuestionActivity questionsWithCache(String cached) throws Exception {
        LoggedIn.as("13800001222", "123456");
        CacheAssessFactorManager cache = new CacheAssessFactorManager(RuntimeEnvironment.getApplication());
        cache.addCacheData(cache.getFileName(), cached);
        RiskAssessmentActivity types = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.lv_list);
        VolleyWait.until(() -> typeList.getAdapter().getCount() == 2);
        Intent start = new Intent(types, AssessmentQuestionActivity.class);
        start.putExtra(AssessmentQuestionActivity.KEY_ASSESS_TYPE, (AssessType) typeList.getAdapter().getItem(1));
        final AssessmentQuestionActivity questions = Robolectric.buildActivity(AssessmentQuestionActivity.class, start).setup().get();
        VolleyWait.until(() -> ((ListView) questions.findViewById(R.id.lv_question)).getAdapter() != null);
        return questions;
    }

    /**
     * A factor as the review screen caches it (fastjson of AssessFactor).
     */
    private static String cached(int id, String content, String answer) {
        // Builds one cached factor in the same JSON shape the review screen writes. It has three
        // answer formats and the answer id as a string.
        return "{\"factorIdNo\":" + id + ",\"factorType\":2,\"factorContent\":\"" + content
                + "\",\"answerFormatBean\":{\"formats\":{\"1\":\"a\",\"2\":\"b\",\"3\":\"c\"}},\"answerId\":\"" + answer + "\"}";
    }

    @Test
    public void cachedAnswersResumeAtTheFirstUnansweredQuestionOrGoStraightToReview() throws Exception {
        String bmi = cached(11, "您的体重指数(BMI)是？", "1");
        String family = cached(12, "您的直系亲属是否有糖尿病？", "1");
        String sport = cached(13, "您每周运动几次？", "3");
        // The cache holds the first two questions in reverse order. Because matching goes by
        // question text, the screen resumes at 3/3, the exercise question.
        AssessmentQuestionActivity resumed = questionsWithCache("[" + family + "," + bmi + "]");
        assertEquals("进度：3/3", ((TextView) resumed.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("您每周运动几次？", ((TextView) resumed.findViewById(R.id.tv_question_title)).getText().toString());

        // With all three answered, the screen finishes at once and hands the three factors to the
        // review screen.
        AssessmentQuestionActivity done = questionsWithCache("[" + sport + "," + bmi + "," + family + "]");
        assertTrue(done.isFinishing());
        Intent review = shadowOf(done).getNextStartedActivity();
        assertEquals(AssessmentResultListActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(3, ((List<?>) review.getSerializableExtra(AssessmentResultListActivity.KEY_ASSESS_FACTOR)).size());
    }
}
