/*
 * Each test sends one request through a single HttpStorage to the local API server and waits with
 * VolleyWait until the Outcome listener holds data or an error. An answer whose result is success
 * comes back as the raw body string. A refusal becomes an HttpException carrying the server's
 * message, and an unknown path an HttpException with no message. An expired token ends the session
 * only when posted: the token and main person are cleared, guide mode is set and the
 * verification-code login screen is started. tearDown restores guide mode because the last test
 * turns it off.
 */
package com.hk1949.jkhypat.global.data.storage.http;

import android.content.Intent;

import com.hk1949.jkhypat.account.data.net.PersonUrl;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.global.data.net.MemberUrl;
import com.hk1949.jkhypat.im.easemob.FreshChat;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpStorage, under every requester: "success" answers, refused answers with the server's
 * message, no answer, and ESYS0001 (unknown token) ending the session on post.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStorageTest {

    private final HttpStorage storage = new HttpStorage();

    private static class Outcome implements OnHttpStorageListener {
        String data;
        Exception error;

        /**
         * True once either callback has run; used as the wait condition.
         */
        boolean done() {
            return data != null || error != null;
        }

        @Override
        public void onHttpSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onHttpFail(Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.ensureStarted();
        FreshChat.start();
    }

    @After
    public void tearDown() {
        AppConfig.setGuideMode(true);
    }

    private Outcome post(String url, String content) {
        Outcome outcome = new Outcome();
        storage.post(url, content, outcome);
        VolleyWait.until(outcome::done);
        return outcome;
    }

    @Test
    public void successAnswerIsHandedOnWhole() {
        Outcome outcome = post(URL.queryAllProvince(), null);
        assertNull(outcome.error);
        // The field name in quotes shows that the whole body is handed over.
        assertTrue(outcome.data.contains("\"provinceCode\""));
    }

    @Test
    public void refusedAnswerFailsWithTheServerMessage() {
        // The number is not registered, so the login is refused with the server's message.
        Outcome outcome = post(PersonUrl.login(), "{\"mobilephone\":\"13900000009\",\"password\":\"x\"}");
        assertTrue(outcome.error instanceof HttpException);
        assertEquals("该手机号未注册", outcome.error.getMessage());
    }

    @Test
    public void noAnswerFailsWithoutMessage() {
        // A path the server doesn't serve, so there is no server message to pass on.
        Outcome outcome = post(URL.getHost() + "/HealthManagerAPI/nothing/here", "{}");
        assertTrue(outcome.error instanceof HttpException);
        assertNull(outcome.error.getMessage());
    }

    @Test
    public void unknownTokenEndsTheSessionOnPostOnly() {
        BaseApplication app = BaseApplication.getInstance();
        Person main = new Person();
        main.setPersonIdNo(5);
        UserManager.getInstance().saveMainUser(main);
        UserManager.getInstance().setToken(app, "expired-token");
        // Guide mode off stands for a logged-in session; the post below is expected to turn it
        // back on.
        AppConfig.setGuideMode(false);

        Outcome got = new Outcome();
        // A get to the same URL with the expired token comes first; guide mode staying off shows
        // that the get doesn't end the session.
        storage.get(MemberUrl.queryFamilyMember(5, "expired-token"), null, got);
        VolleyWait.until(got::done);
        assertFalse(AppConfig.isGuideMode());

        // The same URL posted ends the session, as the checks below show.
        Outcome posted = post(MemberUrl.queryFamilyMember(5, "expired-token"), "{}");
        assertTrue(posted.error instanceof HttpException);
        assertTrue(AppConfig.isGuideMode());
        assertNull(UserManager.getInstance().getToken(app));
        assertNull(new GlobalConfigRequester().getMainPerson());
        // The login screen is started through the application, so its start is read from the
        // application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyCodeLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
