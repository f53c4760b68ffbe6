package com.hk1949.jkhypat.testing;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.jkhypat.base.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's application in the tests (robolectric.properties names it). Robolectric clears the
 * main looper after each test. Work still running on other threads would post to it later, and
 * what it posted could run while the next test sets up, before there is an ActivityThread: a view
 * of the old screen that measures its text then throws. afterTest, which Robolectric calls before
 * that reset, ends that work. The Volley requests in flight are cancelled, so a late answer is
 * dropped at delivery, and the queue is stopped. Image loads are stopped, so a late load only
 * reports itself cancelled. DataParser's parse thread is let finish, so its results wait in the
 * queue that the reset clears.
 */
public class TestApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        RequestQueue queue = getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
        try {
            Field executor = DataParser.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(null)).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("DataParser's parse thread did not finish", e);
        }
    }
}
