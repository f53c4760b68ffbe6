/*
 * Drives the lessons flow with no login: the local API server is started and guide mode switched
 * on, then the home tab's lessons "more" link starts LessonActivity. Its grid, reached inside the
 * pull-to-refresh wrapper, is checked for all lessons, then for the single match after a search,
 * and tapping that lesson starts VideoPlayerListActivity with its content id. The player is built
 * from that intent and its WebView is found by a depth-first walk of the window's views to check
 * the page it loaded.
 */
package com.hk1949.jkhypat.home.lesson.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.info.VideoPlayerListActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's lessons "more" lists the lessons; a search narrows them and a lesson
 * opens its player.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none; the player's page is located this way rather than by an id.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the loop condition ends the walk at leaf views, so a non-group
        // view that is not a WebView yields null after zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listSearchAndPlayALesson() {
        ApiServer.ensureStarted();
        // The server is started and guide mode set before MainActivity is built, as this test logs
        // no one in.
        AppConfig.setGuideMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_more_lesson).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());

        LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, started).setup().get();
        // getRefreshableView unwraps the PullToRefreshGridView to reach the GridView that actually
        // holds the adapter.
        final GridView grid = ((PullToRefreshGridView) lessons.findViewById(R.id.gv_lessons)).getRefreshableView();
        VolleyWait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        ((EditText) lessons.findViewById(R.id.et_search_content)).setText("饮食");
        lessons.findViewById(R.id.iv_search).performClick();
        // The search is expected to narrow the three lessons to one; that item is a LessonBean
        // whose title is then compared.
        VolleyWait.until(() -> grid.getAdapter().getCount() == 1);
        LessonBean lesson = (LessonBean) grid.getAdapter().getItem(0);
        assertEquals("糖尿病饮食课堂", lesson.getTitle());

        // The adapter's own item id is passed so the click handler receives the same id a real tap
        // would give.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent player = shadowOf(lessons).getNextStartedActivity();
        assertEquals(VideoPlayerListActivity.class.getName(), player.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of reading as zero.
        assertEquals(102, player.getIntExtra("ContentIdNo", -1));

        // the player shows the lesson's page
        VideoPlayerListActivity video = Robolectric.buildActivity(VideoPlayerListActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper first lets the player load its page; the address must equal
        // URL.getInfoDetailURL for the same content id, 102.
        assertEquals(URL.getInfoDetailURL(102), shadowOf(webView(video.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
