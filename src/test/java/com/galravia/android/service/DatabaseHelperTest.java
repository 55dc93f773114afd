/*
 * Checks the read-topic store. judgeTopicRead gives null when none of the asked ids was read.
 * Otherwise it lists the read ones once each, in the order the page asked. A non-number among the
 * ids gives null.
 */
package com.galravia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The read-topic store that answers a page's js://ReadedTopic question. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void answersTheReadTopicsInPageOrder() {
        // TestCustomApplication resets the helper singleton, so each test starts with an empty
        // store.
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        assertNull(helper.judgeTopicRead(new String[]{"12", "7"}));
        helper.addReadTopic(30);
        helper.addReadTopic(12);
        helper.addReadTopic(12);
        // Asked for 12, 7, 30: 7 was never added, and 12, added twice, appears once, giving
        // "[12,30]".
        assertEquals("[12,30]", helper.judgeTopicRead(new String[]{"12", "7", "30"}));
        assertNull("a non-numeric id voids the answer", helper.judgeTopicRead(new String[]{"12", "x"}));
    }
}
