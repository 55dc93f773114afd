/*
 * Checks that manageCollectParams gives null until a login session is stored. After that it gives
 * a map holding act "collect", the stored session hash, the stored uuid, a version field and the
 * topic id.
 */
package com.galravia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravia.android.utils.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The interface.php parameter maps: login-only acts and the common fields. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    @Test
    public void loginOnlyBuilderNeedsTheStoredSessionAndCarriesTheCommonFields() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager cManager = new ConfigurationManager(app);
        // Creates the device uuid, which the map later carries as 32 lowercase hex characters.
        cManager.manageUUId(true);
        // No user info is stored yet, so the login-only builder gives null.
        assertNull(new RequestService(app).manageCollectParams(1, 5));

        // Stored as ParseJsonData.parseLogIn stores the LOGINSUCCESS URL of LogInActivity.
        cManager.setUserInfo(new String[]{"0123456789abcdef0123456789abcdef", "reader", "7"});
        Map<String, String> map = new RequestService(app).manageCollectParams(1, 5);
        assertEquals("collect", map.get("act"));
        assertEquals("0123456789abcdef0123456789abcdef", map.get("sessionhash"));
        assertTrue(map.get("uuid").matches("[0-9a-f]{32}"));
        assertEquals("27", map.get("v"));
        // The second argument, 5, becomes topic_id "5".
        assertEquals("5", map.get("topic_id"));
    }
}
