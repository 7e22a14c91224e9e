/*
 * Checks three rules without the server. AmigoRestApi's checkResponse and handleResult accept only
 * errCode "0" and turn any other code into an AppException carrying the body's msg, while an
 * answer marked as from the cache is passed on unchecked. MemoryCache entries report expiry by the
 * lifetime given to put. EventBus delivers a post only to subscribers registered under the same
 * key and for a matching type, and only until they are unregistered.
 */
package com.pritevik.amigodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.amigodata.error.AppException;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.ApiResult;
import com.pritevik.amigodata.util.net.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** The rules the data layer rests on: errCode checks, the memory cache's expiry, the event bus. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Gives checkResponse and handleResult exactly the tree a server body would parse to.
     */
    private static JsonNode json(String text) throws Exception {
        return new ObjectMapper().readTree(text);
    }

    @Test
    public void onlyErrCodeZeroIsAccepted() throws Exception {
        JsonNode ok = json("{\"errCode\":\"0\",\"msg\":\"done\"}");
        // assertSame: a passing check returns the very node it was given, not a copy.
        assertSame(ok, AmigoRestApi.INSTANCE.checkResponse(ok));
        // The two-argument ApiResult is not marked as from the cache, so handleResult applies the
        // same errCode check.
        assertSame(ok, AmigoRestApi.INSTANCE.handleResult(new ApiResult<>(true, ok)));
        JsonNode refused = json("{\"errCode\":\"12\",\"msg\":\"wrong password\"}");
        try {
            AmigoRestApi.INSTANCE.checkResponse(refused);
            fail();
        } catch (AppException e) {
            // The exception's message is the body's msg field.
            assertEquals("wrong password", e.getMessage());
        }
        try {
            AmigoRestApi.INSTANCE.handleResult(new ApiResult<>(true, refused));
            fail();
        } catch (AppException e) {
            assertEquals("wrong password", e.getMessage());
        }
        // An answer from the cache is handed on without the check
        assertSame(refused, AmigoRestApi.INSTANCE.handleResult(new ApiResult<>(true, refused, true)));
    }

    @Test
    public void memoryCacheEntriesExpire() {
        MemoryCache cache = MemoryCache.factory.create(RuntimeEnvironment.getApplication());
        cache.put("fresh", "a", 30);
        // A lifetime of 0 makes the entry expired as soon as it is read; 30 is still live right
        // after put.
        cache.put("stale", "b", 0);
        assertEquals("a", cache.get("fresh").getValue());
        assertEquals(false, cache.get("fresh").isExpired());
        assertEquals(true, cache.get("stale").isExpired());
        // An unknown key gives null, not an expired entry.
        assertNull(cache.get("missing"));
    }

    @Test
    public void busDeliversByKeyAndTypeUntilUnregistered() {
        EventBus bus = EventBus.getInstance();
        List<String> seen = new ArrayList<>();
        Observable<String> strings = bus.register("key", String.class);
        strings.subscribe(seen::add);
        bus.post("key", "one");
        // An Integer posted under "key" does not reach the String subscriber.
        bus.post("key", 2);
        // A matching type under another key is not delivered either.
        bus.post("other", "three");
        bus.unregister("key", strings);
        // After unregister nothing more arrives, so only "one" is seen.
        bus.post("key", "four");
        assertEquals(1, seen.size());
        assertEquals("one", seen.get(0));
    }
}
