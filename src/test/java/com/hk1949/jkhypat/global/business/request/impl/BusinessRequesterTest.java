/*
 * setUp registers a fresh owner on the local API server, logs in for a token and stores a family
 * link from the owner to one new person named 王五. Each test therefore starts with a member list of
 * exactly one. Members records which callback ran. query starts queryFamilyMemberById and waits
 * until one of its two fields is set. The cancel test instead waits for the request holder to drop
 * back to the requests that were there before it, since no callback is expected.
 */
package com.hk1949.jkhypat.global.business.request.impl;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.MemberRequester;
import com.hk1949.jkhypat.global.business.response.OnGetMemeberListener;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.request.JsonRequestProxyHolder;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;
import com.hk1949.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A requester (MemberRequester) over BusinessRequester: the server's data reaches the success
 * callback parsed, a refusal the fail callback with the server's text, and nothing reaches either
 * once cancelAllRequest ran.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequesterTest {

    private int ownerId;
    private String token;

    /**
     * Both fields start null; whichever one becomes non-null shows which callback ran.
     */
    private static class Members implements OnGetMemeberListener {
        List<Person> members;
        Exception error;

        @Override
        public void onGetMemeberSuccess(List<Person> members) {
            this.members = members;
        }

        @Override
        public void onGetMemeberFail(Exception exception) {
            error = exception;
        }
    }

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
        // Store.nextId gives a new number on each call, so each test registers a different phone;
        // an id of 5 gives "13700000105".
        JsonObject owner = Accounts.register("13700000" + (100 + Store.nextId("test")), "secret");
        ownerId = owner.get("personIdNo").getAsInt();
        token = Accounts.login(owner);
        // The member is a separate person, and only its id and name are used below.
        JsonObject member = Accounts.newPerson("");
        member.addProperty("personName", "王五");
        JsonObject family = new JsonObject();
        family.addProperty("personIdNo", ownerId);
        family.addProperty("memberIdNo", member.get("personIdNo").getAsInt());
        family.addProperty("relation", "父亲");
        // The family row links the owner to the member with a relation; the member query reads
        // such rows.
        Store.insert("family", "familyIdNo", family);
    }

    private Members query(int memberId) {
        final Members result = new Members();
        // Passes memberId in both id positions, with the owner's token.
        new MemberRequester().queryFamilyMemberById(memberId, memberId, token, result);
        // Waits for either callback; the assertions then tell which one ran.
        VolleyWait.until(() -> result.members != null || result.error != null);
        return result;
    }

    @Test
    public void answerIsParsedForTheListener() {
        Members result = query(ownerId);
        assertNull(result.error);
        assertEquals(1, result.members.size());
        assertEquals("王五", result.members.get(0).getPersonName());
    }

    @Test
    public void refusalReachesTheListenerWithTheServerText() {
        // An id 1000 past the owner's is not the token's user, so the server refuses and the fail
        // callback gets its text.
        Members result = query(ownerId + 1000);
        assertNull(result.members);
        assertEquals("无权查看该用户的家庭成员", result.error.getMessage());
    }

    @Test
    public void cancelledRequestAnswersNobody() {
        Members result = new Members();
        MemberRequester requester = new MemberRequester();
        // requests of earlier tests may still sit in the holder: wait for this one's answer only
        final List<Object> earlier = new ArrayList<Object>(JsonRequestProxyHolder.getInstance().getAll());
        requester.queryFamilyMemberById(ownerId, ownerId, token, result);
        // Cancelled right after being enqueued, before any answer can come back.
        requester.cancelAllRequest();
        // Ends once every request left in the holder was already there before, so this one is
        // gone; both fields still null then show that no callback ran.
        VolleyWait.until(() -> earlier.containsAll(JsonRequestProxyHolder.getInstance().getAll()));
        assertNull(result.members);
        assertNull(result.error);
    }
}
