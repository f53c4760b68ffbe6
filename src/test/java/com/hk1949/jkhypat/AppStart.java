package com.hk1949.jkhypat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.hk1949.jkhypat.global.ui.activity.SplashActivity;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start launcher (not a test, not in the test run): runs the program under Robolectric as the
 * phone would. It starts the backend stand-in, starts SplashActivity from the launcher intent, lets
 * the main looper run past its delays, follows each activity that is started, and saves a PNG of
 * each screen under target/screens/. The first launch of a fresh install stops at the guide pages,
 * which wait for a tap; like a user who opens the app again, it then launches a second time, and
 * the splash goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 10;
    private static final File SCREENS = new File("target/screens");
    private int shot;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer.ensureStarted();
        SCREENS.mkdirs();
        launch();
        launch();
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
        }
        ActivityController<? extends Activity> current = null;
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            if (current != null && current.get().isFinishing()) {
                current.pause().stop().destroy();
            }
            current = next;
            save(current.get());
            runOn();
            intent = nextActivity(app);
            if (intent == null && !current.get().isFinishing()) {
                save(current.get());
            }
        }
        // the user leaves the app
        if (current != null && !current.get().isFinishing()) {
            current.get().finish();
        }
        if (current != null) {
            current.pause().stop().destroy();
        }
        runOn();
    }

    /**
     * The next started intent that names an activity of the app; others (a browser, a share
     * sheet) have no screen here and are passed over.
     */
    private static Intent nextActivity(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                return started;
            }
            System.out.println("not followed: " + started);
        }
        return null;
    }

    /**
     * Lets the main looper run past the screen's delays, with time for the backend's answers.
     */
    private static void runOn() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d_%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen " + file);
    }
}
