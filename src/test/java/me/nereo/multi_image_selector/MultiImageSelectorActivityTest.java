/*
 * Starts MultiImageSelectorActivity with the camera tile off and the mode, maximum and preselected
 * paths as extras. The tests drive it through onImageClick and the commit button, then read the
 * result intent from Robolectric's shadow. build returns an unstarted controller so the rotation
 * test can call recreate on it, while start just runs setup. As these tests use them, mode 1 ticks
 * several pictures and mode 0 returns one at once. Paths are plain strings handed to onImageClick,
 * so no file has to exist.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import com.mars.multiimageselector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pictures picked come back under "select_result", ticked ones (up to the maximum) in
 * multi mode, the tapped one at once in single mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    private MultiImageSelectorActivity start(int mode, int max, ArrayList<String> defaults) {
        return build(mode, max, defaults).setup().get();
    }

    private ActivityController<MultiImageSelectorActivity> build(int mode, int max, ArrayList<String> defaults) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", max);
        intent.putExtra("select_count_mode", mode);
        // The single-mode test passes null here, so the screen starts with nothing preselected.
        intent.putExtra("default_list", defaults);
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent);
    }

    @Test
    public void multiModeReturnsTheTickedPicturesUpToTheMaximum() {
        // Maximum 2 with "a" preset: the click on "b" fills the second slot, and the click on "c"
        // would be a third, so the result must be [a, b].
        MultiImageSelectorActivity activity = start(1, 2, new ArrayList<>(Arrays.asList("/sdcard/a.jpg")));
        activity.onImageClick("/sdcard/b.jpg");
        activity.onImageClick("/sdcard/c.jpg");
        // Commit sets RESULT_OK with the ticked paths and finishes the screen.
        activity.findViewById(R.id.btn_commit).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"),
                shadow.getResultIntent().getStringArrayListExtra("select_result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatingKeepsTheTicksAndOneGrid() {
        ActivityController<MultiImageSelectorActivity> controller = build(1, 9, new ArrayList<>(Arrays.asList("/sdcard/a.jpg"))).setup();
        controller.get().onImageClick("/sdcard/b.jpg");
        // recreate destroys the screen and builds it again from its saved state: the tick on "b"
        // must survive, and only one fragment may be present, so the grid is not added a second
        // time.
        MultiImageSelectorActivity activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void singleModeReturnsTheTappedPicture() {
        MultiImageSelectorActivity activity = start(0, 1, null);
        // In single mode the tap itself sets the result, with no commit click.
        activity.onImageClick("/sdcard/a.jpg");
        assertEquals(Arrays.asList("/sdcard/a.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
