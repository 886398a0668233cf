/*
 * Tests the timed caches, which read settings from system properties named after
 * MaxTimeToLiveCache plus a setting name. Each test sets its properties before building a cache,
 * and clearSettings removes them after every test so none leak into the next. Covered are expiry
 * after the time to live, the entry limit, removal of an entry whose reference is enqueued, and
 * decoding of time strings.
 */
package com.cisco.security.ims.timedcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class MaxTimeToLiveCacheTest {
    private static final String PREFIX = MaxTimeToLiveCache.class.getName() + ".";

    @After
    public void clearSettings() {
        System.clearProperty(PREFIX + "scanEveryMillis");
        System.clearProperty(PREFIX + "entryTimeoutMillis");
        System.clearProperty(PREFIX + "maxCacheEntries");
        System.clearProperty("test.time");
    }

    @Test
    public void entryExpiresAfterItsTimeToLiveAndCanBeAddedAgain() throws Exception {
        // Entries live 300 ms, with a scan every 50 ms.
        System.setProperty(PREFIX + "scanEveryMillis", "50");
        System.setProperty(PREFIX + "entryTimeoutMillis", "300");
        Cache cache = new MaxTimeToLiveCache("expiry");
        cache.add("user", "hash");
        assertEquals("hash", cache.find("user"));

        // 800 ms covers the 300 ms lifetime and several scans.
        Thread.sleep(800);
        assertNull(cache.find("user"));
        assertEquals(0, cache.entries());
        // One hit from the find before the sleep and one miss after it.
        assertEquals(1, cache.hits());
        assertEquals(1, cache.misses());

        cache.add("user", "hash2");
        assertEquals("hash2", cache.find("user"));
    }

    @Test
    public void entriesPastTheLimitAreNotKept() {
        System.setProperty(PREFIX + "maxCacheEntries", "2");
        Cache cache = new MaxTimeToLiveCache("limit");
        cache.add("a", "1");
        cache.add("b", "2");
        cache.add("c", "3");
        // With a limit of 2, the third add is dropped: c is absent and the older a is still found.
        assertEquals(2, cache.entries());
        assertNull(cache.find("c"));
        assertEquals("1", cache.find("a"));
    }

    @Test
    public void collectedObjectIsRemovedFromItsCache() throws Exception {
        Cache cache = new EntryUsageTimeoutCache("collected");
        cache.add("user", "hash");
        // as the garbage collector does with an object held softly: its reference cleared and enqueued
        new Cache.ObjectRef(cache, new Cache.Key("user"), "hash").enqueue();
        for (int i = 0; i < 50 && cache.entries() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, cache.entries());
    }

    @Test
    public void timeStringsAreDecoded() {
        // "1m 30s" = 60000 + 30000 = 90000 ms, and "1d2h" = 26 h.
        System.setProperty("test.time", "1m 30s");
        assertEquals(90000, TimeLimitedCache.getTimeProperty("test.time", 0));
        System.setProperty("test.time", "1d2h");
        assertEquals(26 * 3600 * 1000L, TimeLimitedCache.getTimeProperty("test.time", 0));
        // A bare number is taken as milliseconds.
        System.setProperty("test.time", "250");
        assertEquals(250, TimeLimitedCache.getTimeProperty("test.time", 0));
        // "5 minutes" is not decoded, so the default 7 is returned.
        System.setProperty("test.time", "5 minutes");
        assertEquals(7, TimeLimitedCache.getTimeProperty("test.time", 7));
    }
}
