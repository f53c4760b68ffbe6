package com.hk1949.jkhypat.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hk1949.jkhypat.account.business.process.LogoutLoginProcessor;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.im.easemob.FreshChat;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Test set-up: a guest, or a user of the backend stand-in, logged in on the app the way the login screen
 * finishes (LogoutLoginProcessor.loginFromNetwork with the server's token and person), on fresh
 * chat singletons.
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static Person as(String mobilephone, String password) throws Exception {
        ApiServer.ensureStarted();
        FreshChat.start();
        JsonObject record = Accounts.registered(mobilephone) ? Accounts.byPhone(mobilephone) : Accounts.register(mobilephone, password);
        Person person = new Gson().fromJson(Accounts.view(record), Person.class);
        LogoutLoginProcessor.loginFromNetwork(RuntimeEnvironment.getApplication(), Accounts.login(record), person);
        return person;
    }

    /**
     * A guest, logged out the way the settings screen does it, whose login screen has no resend
     * countdown running (the countdown is static: a code sent by an earlier test holds it 60 s).
     */
    public static void out() throws Exception {
        ApiServer.ensureStarted();
        FreshChat.start();
        LogoutLoginProcessor.logout(RuntimeEnvironment.getApplication());
        stopLoginCountdown();
    }

    /**
     * Ends a screen's resend countdown (the Timer in its time field): it ticks on for 60 s into
     * later tests, where a tick can run while the next test sets up and redraw the screen then.
     */
    public static void stopCountdown(Object screen) throws Exception {
        Field timer = screen.getClass().getDeclaredField("time");
        timer.setAccessible(true);
        VolleyWait.until(() -> timerOf(screen, timer) != null); // set when the code's answer arrives
        timerOf(screen, timer).cancel();
    }

    private static Timer timerOf(Object screen, Field timer) {
        try {
            return (Timer) timer.get(screen);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the login screen's resend countdown: its timer thread ticks on for 60 s into later
     * tests, redrawing a screen whose application is gone.
     */
    public static void stopLoginCountdown() throws Exception {
        Field timer = VerifyCodeLoginActivity.class.getDeclaredField("countDownTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
            timer.set(null, null);
        }
        Field handler = VerifyCodeLoginActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        Field countdown = VerifyCodeLoginActivity.class.getDeclaredField("sendCountdown");
        countdown.setAccessible(true);
        countdown.setInt(null, 0);
    }
}
