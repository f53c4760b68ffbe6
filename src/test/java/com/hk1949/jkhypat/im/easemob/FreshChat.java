package com.hk1949.jkhypat.im.easemob;

import android.app.Application;

import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.OnIMListenerImpl;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test set-up: the chat singletons outlive a test in the JVM, holding the first test's application;
 * this builds them again on the current one, as a new process does (BaseApplication.onCreate), on a
 * new default event bus (the old one still holds the screens of earlier tests as subscribers).
 */
public final class FreshChat {

    private FreshChat() {
    }

    public static void start() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (Class<?> singleton : new Class<?>[]{IMFactoryProxy.class, IMEaseMobImpl.class, EaseUI.class, EMClient.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        IMFactoryProxy.getInstance().getIMProxy(app).setOnIMListener(new OnIMListenerImpl(app));
    }
}
