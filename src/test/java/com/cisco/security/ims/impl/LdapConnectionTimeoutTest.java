/*
 * Checks that the directory connection timeout, 5000 ms after reset, follows a
 * LDAPConnectionTimeout change notice only when it comes from service 27. The seconds in the
 * notice are turned into milliseconds.
 */
package com.cisco.security.ims.impl;

import static com.cisco.security.ims.ImsTestDatabase.notifyChange;
import static org.junit.Assert.assertEquals;

import com.cisco.security.ims.ImsTestDatabase;

import org.junit.After;
import org.junit.Test;

public class LdapConnectionTimeoutTest {

    @After
    public void tearDown() throws Exception {
        ImsTestDatabase.reset();
    }

    @Test
    public void dirSyncTimeoutChangeSetsTheTimeout() throws Exception {
        ImsTestDatabase.reset();
        // Later notices change this same object.
        LDAPConfiguration config = LDAPConfiguration.getLDAPObject();
        assertEquals(5000, config.getLdapConnTimeout());
        notifyChange("ProcessConfig", "tkService", "1", "ParamName", "LDAPConnectionTimeout", "ParamValue", "9");
        assertEquals(5000, config.getLdapConnTimeout());
        // 9 seconds becomes 9000 ms.
        notifyChange("ProcessConfig", "tkService", "27", "ParamName", "LDAPConnectionTimeout", "ParamValue", "9");
        assertEquals(9000, config.getLdapConnTimeout());
    }
}
