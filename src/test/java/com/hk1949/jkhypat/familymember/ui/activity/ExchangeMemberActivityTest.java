/*
 * Covers switching the current member in ExchangeMemberActivity and the rules of UserManager's
 * current user. Before each test, a main user is logged in and one member is linked to them by a
 * family row inserted straight into the server store, so the list shows two rows. One test
 * long-presses the main user's row to get the refusal toast, then clicks the member to get a
 * result and a switched current user. The other sets the current user directly: a member replaces
 * the main user, the cached main user restores them, and null falls back to the main user.
 */
package com.hk1949.jkhypat.familymember.ui.activity;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Accounts;
import com.hk1949.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching the current member (the measurement screens open this list), and the rules
 * of UserManager's current user that the switch rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeMemberActivityTest {

    /**
     * The logged-in main user, kept so later checks can compare ids with theirs.
     */
    private Person user;
    /**
     * Id of the member created in setUp, used both in the family row and in assertions.
     */
    private int memberId;

    @Before
    public void setUp() throws Exception {
        user = LoggedIn.as("13900000091", "secret91");
        // The member's person record; its personIdNo becomes the family row's memberIdNo.
        JsonObject member = Accounts.newPerson("");
        member.addProperty("personName", "王五");
        memberId = member.get("personIdNo").getAsInt();
        JsonObject family = new JsonObject();
        // The family row's own id is taken from the Accounts.PERSON id sequence.
        family.addProperty("familyIdNo", Store.nextId(Accounts.PERSON));
        family.addProperty("personIdNo", user.getPersonIdNo());
        family.addProperty("memberIdNo", memberId);
        family.addProperty("relation", "母亲");
        Store.insert("family", "familyIdNo", family);
    }

    @Test
    public void choosesAMemberAndRefusesToDeleteTheMainUser() throws Exception {
        final ExchangeMemberActivity activity = Robolectric.buildActivity(ExchangeMemberActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Two rows: the main user and the one inserted member.
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);

        // Row 0 is the main user, and a long press there is the delete gesture that must be
        // refused.
        list.getAdapter().getView(0, null, list).performLongClick();
        assertEquals("该账号不能删除", ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("王五", shadowOf(activity).getResultIntent().getStringExtra("personName"));
        // Choosing a row also changes the current user in the UserManager singleton, not just the
        // returned intent.
        assertEquals(memberId, UserManager.getInstance().getPersonId());
        assertFalse(UserManager.getInstance().isCurrentUserMain());
    }

    @Test
    public void theCurrentUserFallsBackToTheMainUser() throws Exception {
        UserManager users = UserManager.getInstance();
        assertEquals(user.getPersonIdNo(), users.getPersonId());
        assertTrue(users.isCurrentUserMain());
        // A member whose personIdNo and memberIdNo are both the member's id.
        Person member = new Person();
        member.setPersonIdNo(memberId);
        member.setMemberIdNo(memberId);
        users.setCurrentUser(member);
        assertEquals(memberId, users.getPersonId());
        // Setting the cached main user back makes isCurrentUserMain true again.
        users.setCurrentUser(users.getMainUserCached());
        assertTrue(users.isCurrentUserMain());
        // A null current user falls back to the main user's id.
        users.setCurrentUser(null);
        assertEquals(user.getPersonIdNo(), users.getPersonId());
    }
}
