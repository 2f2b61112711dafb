/*
 * Checks that CallLogStore keeps entries per user uid and deletes them by number and country code.
 * It also checks that a FileStore tag reads as present after repeated writes. Singletons are
 * cleared after each test.
 */
package calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.FileStore;
import testing.AppSingletons;

/** The call log and the tag files as the started app holds them. */
@RunWith(RobolectricTestRunner.class)
public class CallLogStoreTest {

    @After
    public void clear() throws Exception {
        AppSingletons.clear();
    }

    /**
     * Builds an entry with a fixed country name, end state 3 and call time 61000, varying only
     * uid, number, country code and timestamp.
     */
    private static CallLogEntry call(String uid, String number, String cc, long at) {
        CallLogEntry e = new CallLogEntry();
        e.uid = uid;
        e.oppNumber = number;
        e.countryCode = cc;
        e.countryName = "India";
        e.endState = 3;
        e.callTime = 61000;
        e.occurTimeStamp = at;
        return e;
    }

    @Test
    public void callsAreKeptPerUserAndDeletedByNumberAndCountry() {
        CallLogStore store = CallLogStore.getInstance();
        store.add(call("10000001", "9876543210", "91", 1000));
        store.add(call("10000001", "9876543210", "1", 2000));
        store.add(call("10000002", "5550100", "1", 3000));

        // The first user has two entries with the same number and different country codes, and the
        // second user's entry is not among them.
        List<CallLogEntry> mine = store.get("10000001");
        assertEquals(2, mine.size());
        assertEquals("9876543210", mine.get(0).oppNumber);
        assertEquals(61000, mine.get(0).callTime);
        assertEquals(3, mine.get(0).endState);
        // An empty uid yields null, not an empty list.
        assertNull(store.get(""));

        // Country code 91 removes only the matching entry, leaving the one with code 1.
        store.delete("9876543210", "91");
        mine = store.get("10000001");
        assertEquals(1, mine.size());
        assertEquals("1", mine.get(0).countryCode);
        // An empty country code still removes the remaining entry for that number, whose code is
        // 1. The other user's entry, with a different number, is untouched.
        store.delete("9876543210", "");
        assertEquals(0, store.get("10000001").size());
        assertEquals(1, store.get("10000002").size());
    }

    @Test
    public void aTagFileMarksAFlagOnce() {
        assertEquals(false, FileStore.isTagExist("inviter_set"));
        FileStore.writeTag("inviter_set");
        // Writing the same tag twice throws nothing, and the tag then reads as present.
        FileStore.writeTag("inviter_set");
        assertEquals(true, FileStore.isTagExist("inviter_set"));
    }
}
