/*
 * Exercises the response cache of JsonRequestProxy against the local ApiServer, which setUp starts
 * before each test. Calls records the names of the callbacks in the order they arrive, so a list
 * such as "[local, result]" shows whether an answer came from the cache or from the network. post
 * builds a caching proxy with a one-week lifetime and sends the request. It then waits through
 * VolleyWait until a result or error callback has been recorded. Cache entries are files in the
 * app's files directory whose names start with the cache name. The expiry test ages them by moving
 * their modification time back, and each test uses its own cache names.
 */
package com.hk1949.request;

import com.hk1949.jkhypat.account.data.net.PersonUrl;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The response cache of the request proxies: a POST answer is kept only when its result is
 * "success", a GET answer always; a kept answer is served in place of the request until it
 * expires or its cache name is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestProxyTest {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the long literal keeps the product out of int
     * range trouble.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    /**
     * A login body for a phone number the server does not know; getSendsItsParameters expects the
     * "not registered" reply for it, so it always yields a failure answer.
     */
    private static final String UNKNOWN_LOGIN = "{\"mobilephone\":\"13900000008\",\"password\":\"x\"}";

    /**
     * The callbacks in order: "local", "network", "result", "error".
     */
    private static class Calls implements JsonRequestProxy.JsonResponseListener {
        /**
         * The names in arrival order; tests compare List.toString(), for example "[network,
         * result]".
         */
        final List<String> names = new ArrayList<>();

        @Override
        public void onResponseError(String erroMessage) {
            names.add("error");
        }

        @Override
        public void onResponseLocal(String response) {
            names.add("local");
        }

        @Override
        public void onResponseSuccess(String response) {
            names.add("network");
        }

        @Override
        public void onResult(String response) {
            names.add("result");
        }
    }

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
    }

    private static Calls post(String cacheName, String url, String params) {
        final Calls calls = new Calls();
        JsonRequestProxy proxy = proxy(cacheName, url, calls);
        proxy.post(params);
        // Stops on either result or error, so a request that fails still returns; on the paths
        // tested, result is always the last name recorded.
        VolleyWait.until(() -> calls.names.contains("result") || calls.names.contains("error"));
        return calls;
    }

    private static JsonRequestProxy proxy(String cacheName, String url, Calls calls) {
        JsonRequestProxy proxy = new JsonRequestProxy(BaseApplication.getInstance(), url);
        // Cache on with a one-week lifetime; the cache name decides which files hold the entry and
        // what clearCache drops.
        proxy.setCache(true);
        proxy.setCacheTime(WEEK);
        proxy.setCacheName(cacheName);
        proxy.setJsonResponseListener(calls);
        return proxy;
    }

    @Test
    public void successAnswerIsServedFromTheCacheUntilItExpires() {
        // A first request has no entry, so it goes to the network; the identical second one is
        // answered locally.
        assertEquals("[network, result]", post("t_provinces", URL.queryAllProvince(), "{}").names.toString());
        assertEquals("[local, result]", post("t_provinces", URL.queryAllProvince(), "{}").names.toString());
        // other parameters are another entry
        assertEquals("[network, result]", post("t_provinces", URL.queryAllProvince(), "{\"a\":1}").names.toString());

        // Moves every file of "t_provinces" to one week and one minute old (now − 604,800,000 −
        // 60,000 ms), which is just past the cache time, so the next identical post must go to the
        // network again.
        for (File file : CacheUtil.getInstance().getContext().getFilesDir().listFiles()) {
            if (file.getName().startsWith("t_provinces")) {
                // The assert makes sure the file was actually aged; if setLastModified failed, the
                // last check would test nothing.
                assertTrue(file.setLastModified(System.currentTimeMillis() - WEEK - 60000));
            }
        }
        assertEquals("[network, result]", post("t_provinces", URL.queryAllProvince(), "{}").names.toString());
    }

    @Test
    public void failAnswerIsNotKeptOnPostButIsOnGet() {
        // This first post only primes the cache; since its failure answer must not be kept, the
        // second is still a network call.
        post("t_login_post", PersonUrl.login(), UNKNOWN_LOGIN);
        assertEquals("[network, result]", post("t_login_post", PersonUrl.login(), UNKNOWN_LOGIN).names.toString());

        // With GET the failure answer is kept: round 0 fetches it from the network, round 1 gets
        // it from the cache.
        for (int i = 0; i < 2; i++) {
            final Calls calls = new Calls();
            proxy("t_login_get", PersonUrl.login(), calls).get(UNKNOWN_LOGIN);
            VolleyWait.until(() -> calls.names.contains("result"));
            assertEquals(i == 0 ? "[network, result]" : "[local, result]", calls.names.toString());
        }
    }

    @Test
    public void getSendsItsParameters() {
        // A one-element array lets the anonymous listener hand the response out of its callback.
        final String[] answer = new String[1];
        // This constructor is given no context and no cache settings, so the test checks only that
        // the GET carries its parameters.
        JsonRequestProxy proxy = new JsonRequestProxy(PersonUrl.login());
        proxy.setJsonResponseListener(new Calls() {
            @Override
            public void onResult(String response) {
                answer[0] = response;
            }
        });
        proxy.get(UNKNOWN_LOGIN);
        VolleyWait.until(() -> answer[0] != null);
        // Passing the answer as the message shows the actual reply if the check fails.
        assertTrue(answer[0], answer[0].contains("该手机号未注册"));
    }

    @Test
    public void clearCacheDropsOnlyItsOwnName() {
        post("t_clear_a", URL.queryAllProvince(), "{}");
        post("t_clear_b", URL.queryAllProvince(), "{}");
        // A new proxy with only the name "t_clear_a" clears it, so clearing goes by cache name,
        // not by proxy instance.
        proxy("t_clear_a", URL.queryAllProvince(), new Calls()).clearCache();
        assertEquals("[network, result]", post("t_clear_a", URL.queryAllProvince(), "{}").names.toString());
        // The other name's entry survives and is still served locally.
        assertEquals("[local, result]", post("t_clear_b", URL.queryAllProvince(), "{}").names.toString());
    }
}
