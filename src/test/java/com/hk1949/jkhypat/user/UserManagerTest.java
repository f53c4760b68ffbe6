/*
 * Drives the UserManager singleton through a saved main user, family members chosen as current,
 * and a logged-in state with no main user. Every test shares the one instance, so setUp starts
 * FreshChat first and tearDown puts the instance back to no user with guide mode on. Otherwise the
 * main user saved in one test would still be there in the next.
 */
package com.hk1949.jkhypat.user;

import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.im.easemob.FreshChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching the member the screens work for: a family member becomes current, the main user
 * again when chosen (or when none is), and a logged-in app without a main user logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * This is the process-wide instance, so whatever a test saves here outlives the test unless
     * tearDown clears it.
     */
    private final UserManager userManager = UserManager.getInstance();

    @Before
    public void setUp() throws Exception {
        FreshChat.start();
    }

    @After
    public void tearDown() {
        // Clearing the user and turning guide mode back on leaves the logged-out start that
        // loggedInWithoutMainUserLogsOut and the next test expect.
        userManager.clearInfo();
        AppConfig.setGuideMode(true);
    }

    /**
     * Builds a Person from its two ids and a name; a null memberIdNo marks the main user's own
     * record.
     */
    private static Person person(int personIdNo, Integer memberIdNo, String name) {
        Person person = new Person();
        person.setPersonIdNo(personIdNo);
        person.setMemberIdNo(memberIdNo);
        person.setPersonName(name);
        return person;
    }

    @Test
    public void currentMemberSwitchesAndFallsBackToMain() {
        Person main = person(5, null, "本人");
        userManager.saveMainUser(main);
        assertEquals("本人", userManager.getCurrentUser().getPersonName());

        // The member's memberIdNo 9 differs from the main user's personIdNo 5, so getPersonId
        // reports 9 while getMainPersonId still gives 5.
        userManager.setCurrentUser(person(5, 9, "父亲"));
        assertEquals(9, userManager.getPersonId());
        assertEquals("父亲", userManager.getPersonName());
        assertFalse(userManager.isCurrentUserMain());
        assertEquals(5, userManager.getMainPersonId());

        // the main user's own member entry means the main user
        userManager.setCurrentUser(person(7, 5, "本人(成员)"));
        // Here memberIdNo 5 equals the main personIdNo 5, so the name comes from the saved main
        // user, not from the passed entry's "本人(成员)".
        assertEquals("本人", userManager.getPersonName());
        assertTrue(userManager.isCurrentUserMain());
    }

    @Test
    public void loggedInWithoutMainUserLogsOut() {
        // With no main user and guide mode off, asking for the main user yields Person.NULL. That
        // turns guide mode back on, drops the token and starts VerifyCodeLoginActivity.
        userManager.clearInfo();
        AppConfig.setGuideMode(false);
        assertSame(Person.NULL, userManager.getMainUserCached());
        assertTrue(AppConfig.isGuideMode());
        assertNull(userManager.getToken(BaseApplication.getInstance()));
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(BaseApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
