/*
 * Checks that the assessment answer cache keeps one file per logged-in user. The file name comes
 * from getFileName, which depends on the current user. A file that was never written reads as "",
 * and each write replaces the whole content instead of appending.
 */
package com.hk1949.jkhypat.assessment.data.file;

import com.hk1949.jkhypat.account.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The answer cache: one file per user, replaced on every write; a missing file reads as "".
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAssessFactorManagerTest {

    @Test
    public void eachUserHasOneFileThatEachWriteReplaces() throws Exception {
        CacheAssessFactorManager cache = new CacheAssessFactorManager(RuntimeEnvironment.getApplication());
        LoggedIn.as("13800001241", "123456");
        String first = cache.getFileName();
        // A new user's file does not exist yet and reads as an empty string, not null.
        assertEquals("", cache.readCacheData(first));
        cache.addCacheData(first, "[{\"factorContent\":\"吸烟\"}]");
        // The second write replaces the first, so only "[]" remains.
        cache.addCacheData(first, "[]");
        assertEquals("[]", cache.readCacheData(first));

        LoggedIn.as("13800001242", "123456");
        String second = cache.getFileName();
        // A different user gets a different file name, and the first user's file is left
        // unchanged.
        assertEquals(false, first.equals(second));
        assertEquals("", cache.readCacheData(second));
        assertEquals("[]", cache.readCacheData(first));
    }
}
