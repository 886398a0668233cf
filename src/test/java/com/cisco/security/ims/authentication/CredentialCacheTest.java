/*
 * Checks that, once CacheControl is switched on, a login can be answered from a cached copy of the
 * user's PIN. Each test starts from a reset database where jdoe has PIN 1234 and the cache has
 * been turned on. The tests then change jdoe's credential row directly with SQL, behind the code's
 * back. A login that still matches the old PIN can then only have been decided by the cache. Other
 * logins show when the cache is dropped or bypassed.
 */
package com.cisco.security.ims.authentication;

import static com.cisco.security.ims.ImsTestDatabase.credentialOf;
import static com.cisco.security.ims.ImsTestDatabase.execute;
import static com.cisco.security.ims.ImsTestDatabase.notifyChange;
import static com.cisco.security.ims.authentication.AuthenticationImplTest.credentials;
import static org.junit.Assert.assertEquals;

import com.cisco.security.ims.ImsTestDatabase;
import com.cisco.security.ims.response.IMSexception;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The credential cache, turned on by a change of CacheControl. */
public class CredentialCacheTest {
    private AuthenticationImpl auth = new AuthenticationImpl();

    @Before
    public void setUp() throws Throwable {
        ImsTestDatabase.reset();
        ImsTestDatabase.addEndUser("jdoe");
        auth.updateCredential(credentials("jdoe", "AuthLoginPin", "1234"), "admin");
        // The setting is written to ProcessConfig and then announced with notifyChange for the
        // same row, for service 1.
        execute("update ProcessConfig set ParamValue = 'T' where ParamName = 'CacheControl'");
        notifyChange("ProcessConfig", "tkService", "1", "ParamName", "CacheControl", "ParamValue", "T");
    }

    @After
    public void tearDown() throws Exception {
        ImsTestDatabase.reset();
    }

    /**
     * Every login in this class is a PIN login by jdoe, and only the result code is compared.
     */
    private int login(String pin) throws IMSexception {
        return auth.login("", credentials("jdoe", "AuthLoginPin", pin), false, false).getResultCode();
    }

    @Test
    public void successfulLoginIsAcceptedFromTheCache() throws Throwable {
        assertEquals(LoginResult.LOGIN_SUCCESS, login("1234"));
        // The stored hash becomes that of 9999 joined to the user key, so the database alone would
        // now reject 1234. credentialOf("jdoe", 4) selects jdoe's PIN row, credential type 4.
        execute("update credential set credentials = ImsHash('9999' || fkenduser) where" + credentialOf("jdoe", 4));
        // Success here can only come from the cached entry.
        assertEquals(LoginResult.LOGIN_SUCCESS, login("1234"));
        // A wrong PIN is still refused while an entry is cached.
        assertEquals(LoginResult.INVALID_CRED, login("5678"));
        // a failed login removes the user's entry
        assertEquals(LoginResult.INVALID_CRED, login("1234"));
    }

    @Test
    public void cachedCredentialIsStillCheckedForLockout() throws Throwable {
        assertEquals(LoginResult.LOGIN_SUCCESS, login("1234"));
        // The lockout is set only in the database. LOCKED_ADMIN with the cached PIN shows that
        // lockout state is still read on a cache hit.
        execute("update credential set timeoflockout = ImsNow() where" + credentialOf("jdoe", 4));
        assertEquals(LoginResult.LOCKED_ADMIN, login("1234"));
    }

    @Test
    public void updatingTheCredentialRemovesTheEntry() throws Throwable {
        assertEquals(LoginResult.LOGIN_SUCCESS, login("1234"));
        // A result code of 0 is success. After the update the old PIN fails, so the update evicted
        // the cached 1234.
        assertEquals(0, auth.updateCredential(credentials("jdoe", "AuthLoginPin", "5678"), "admin").getResultCode());
        assertEquals(LoginResult.INVALID_CRED, login("1234"));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("5678"));
    }

    @Test
    public void cacheControlOffStopsTheCache() throws Throwable {
        assertEquals(LoginResult.LOGIN_SUCCESS, login("1234"));
        // Only the notice is sent, not the table update. Nulling the credential afterwards leaves
        // the cache as the only way 1234 could pass.
        notifyChange("ProcessConfig", "tkService", "1", "ParamName", "CacheControl", "ParamValue", "F");
        execute("update credential set credentials = null where" + credentialOf("jdoe", 4));
        assertEquals(LoginResult.INVALID_CRED, login("1234"));
    }
}
