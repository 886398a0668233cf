/*
 * Exercises AuthenticationImpl end to end against the tests' IMS database, checking both the
 * result codes it returns and the credential rows it leaves behind. Each test starts from a reset
 * database holding the end user jdoe, with a password and a PIN not yet set, and the application
 * user appadmin. Most tests first store a value through updateCredential with the caller "admin",
 * then log in. Raw SQL through ImsTestDatabase moves stored times back with ImsNow() or sets flags
 * directly. Results are read back through the imscredentialstate view.
 */
package com.cisco.security.ims.authentication;

import static com.cisco.security.ims.ImsTestDatabase.credentialOf;
import static com.cisco.security.ims.ImsTestDatabase.execute;
import static com.cisco.security.ims.ImsTestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ccm.security.CCMEncryption;
import com.cisco.security.ims.ImsTestDatabase;
import com.cisco.security.ims.response.IMSexception;
import com.cisco.security.ims.response.IMSexceptionCodes;

import org.junit.Before;
import org.junit.Test;

/** The modes of impl.main, through AuthenticationImpl over the tests' IMS database. */
public class AuthenticationImplTest {
    /**
     * These match CredentialManagement.CREDENTIAL_PASSWORD and CREDENTIAL_PIN, the type numbers
     * imscredentialstate is filtered by.
     */
    private static final int PWD = 3;
    private static final int PIN = 4;

    /**
     * JUnit 4 makes a fresh test instance per test method, so each test also gets its own
     * AuthenticationImpl and, with it, a new AuthenticationDB.
     */
    private AuthenticationImpl auth = new AuthenticationImpl();

    @Before
    public void setUp() throws Throwable {
        // Must come before the two adds, because reset deletes every credential, enduser and
        // applicationuser row.
        ImsTestDatabase.reset();
        ImsTestDatabase.addEndUser("jdoe");
        ImsTestDatabase.addAppUser("appadmin");
    }

    /**
     * Puts the login name under "AuthLoginName" and exactly one credential under the given name,
     * such as "AuthLoginPwd", "AuthLoginPin" or "AuthLoginPassEncrypted".
     */
    static Credentials credentials(String uid, String name, String value) {
        Credentials cred = new Credentials();
        cred.addCredential("AuthLoginName", uid);
        cred.addCredential(name, value);
        return cred;
    }

    /**
     * Passing null as caller hands updateCredential an unknown caller. A refused update comes back
     * as a nonzero code here rather than as an exception.
     */
    private int update(String uid, String name, String value, String caller) throws IMSexception {
        return auth.updateCredential(credentials(uid, name, value), caller).getResultCode();
    }

    /**
     * AuthenticationImpl.login ignores the domain and both session flags, so the empty domain and
     * the two false values have no effect.
     */
    private LoginResult login(String uid, String name, String value) throws IMSexception {
        return auth.login("", credentials(uid, name, value), false, false);
    }

    /**
     * Returns the value as the database renders it: booleans come back as "t" or "f" and numbers
     * as digits. Returns null when no row matches.
     */
    private static String field(String column, String uid, int type) throws Exception {
        return query("select " + column + " from imscredentialstate where userid = '" + uid
                + "' and credentialtype = " + type);
    }

    /**
     * The values string must hold nine SQL literals in the column order listed. For example, "6,
     * 1, true, 2, 0, 0, 0, 0, 0" gives minlength 6, minduration 1, trivialcredchecking true,
     * prevcredcount 2 and zero for the rest. The update has no where clause, so every credential
     * of both users moves to this policy.
     */
    private static void setPolicy(String values) throws Exception {
        execute("insert into credentialpolicy (displayname, minlength, minduration, trivialcredchecking,"
                + " prevcredcount, maxhacks, lockoutduration, hackresettime, maxdays, maxinactivedays)"
                + " values ('test', " + values + ");"
                + " update credential set fkcredentialpolicy = (select pkid from credentialpolicy where"
                + " displayname = 'test')");
    }

    @Test
    public void updateAppliesThePolicyChecksInOrder() throws Throwable {
        setPolicy("6, 1, true, 2, 0, 0, 0, 0, 0");
        // "abc" is three characters against the minlength of 6. The codes 19 to 22 are compared as
        // raw numbers.
        assertEquals(19, update("jdoe", "AuthLoginPwd", "abc", "admin"));
        assertEquals(0, update("jdoe", "AuthLoginPwd", "secret1", "admin"));
        // The same value is refused with one code whether the caller is jdoe himself or unknown,
        // yet admin stores it at 799.
        assertEquals(22, update("jdoe", "AuthLoginPwd", "secret2", "jdoe"));
        assertEquals(22, update("jdoe", "AuthLoginPwd", "secret2", null));
        assertEquals(20, update("jdoe", "AuthLoginPwd", "secret1", "admin"));
        assertEquals(0, update("jdoe", "AuthLoginPwd", "secret2", "admin"));
        // By now the stored history is secret1 then secret2, and reusing secret1 is refused with a
        // different code than at 798.
        assertEquals(21, update("jdoe", "AuthLoginPwd", "secret1", "admin"));
        assertEquals(0, update("jdoe", "AuthLoginPwd", "secret3", "admin"));
        assertEquals(0, update("jdoe", "AuthLoginPwd", "secret1", "admin"));
        // Proves that the last accepted update, secret1 at 802, is the live password.
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
    }

    @Test
    public void updateChecksTheCredentialsFormAndWhoMayChangeIt() throws Throwable {
        // A PIN containing a letter and a password containing a space are both refused. An unknown
        // user yields IMS_FAILURE rather than an exception.
        assertEquals(IMSResultObj.INVALID_CREDENTIAL, update("jdoe", "AuthLoginPin", "12a4", "admin"));
        assertEquals(IMSResultObj.INVALID_CREDENTIAL, update("jdoe", "AuthLoginPwd", "my secret", "admin"));
        assertEquals(IMSResultObj.IMS_FAILURE, update("nobody", "AuthLoginPwd", "secret1", "admin"));

        execute("update credential set usercantchange = true where" + credentialOf("jdoe", PIN));
        // With usercantchange set on the PIN only, the user himself and an unknown caller are
        // refused, while admin may still change it.
        assertEquals(IMSResultObj.CANT_CHANGE_CREDENTIAL, update("jdoe", "AuthLoginPin", "1234", "jdoe"));
        assertEquals(IMSResultObj.CANT_CHANGE_CREDENTIAL, update("jdoe", "AuthLoginPin", "1234", null));
        assertEquals(0, update("jdoe", "AuthLoginPin", "1234", "admin"));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPin", "1234").getResultCode());
    }

    @Test
    public void userChangingHisOwnCredentialClearsUserMustChange() throws Throwable {
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        execute("update credential set usermustchange = true where" + credentialOf("jdoe", PWD));
        assertEquals(LoginResult.EXPIRED_USERMUST, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());

        // A refused update by the user leaves usermustchange set; only the successful change at
        // 827 clears it.
        assertEquals(19, update("jdoe", "AuthLoginPwd", "abc", "jdoe"));
        assertEquals("t", field("usermustchange", "jdoe", PWD));
        assertEquals(0, update("jdoe", "AuthLoginPwd", "secret2", "jdoe"));
        assertEquals("f", field("usermustchange", "jdoe", PWD));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret2").getResultCode());
    }

    @Test
    public void failedLoginsAreCountedUntilTheCredentialIsLocked() throws Throwable {
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        // Each failed login raises hackcount by one, and the successful login at 837 sets it back
        // to 0.
        assertEquals(LoginResult.INVALID_CRED, login("jdoe", "AuthLoginPwd", "wrong").getResultCode());
        assertEquals("1", field("hackcount", "jdoe", PWD));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
        assertEquals("0", field("hackcount", "jdoe", PWD));

        for (int i = 0; i < 3; i++) {
            assertEquals(LoginResult.INVALID_CRED, login("jdoe", "AuthLoginPwd", "wrong").getResultCode());
        }
        // After three failures even the right password gets LOCKED_HACK.
        assertEquals(LoginResult.LOCKED_HACK, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());

        // the standard policy's lockout lasts 30 minutes
        execute("update credential set timehackedlockout = ImsNow() - 31 * 60 where" + credentialOf("jdoe", PWD));
        // ImsNow() counts seconds, so 31 * 60 = 1860 seconds puts the lockout one minute past its
        // 30 minutes, and the login goes through.
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
    }

    @Test
    public void hackCountIsResetAfterHackResetTime() throws Throwable {
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        login("jdoe", "AuthLoginPwd", "wrong");
        login("jdoe", "AuthLoginPwd", "wrong");
        // Moving the last failure 31 minutes back makes the view report hackcount 0 at once,
        // without any login.
        execute("update credential set timelasthacked = ImsNow() - 31 * 60 where" + credentialOf("jdoe", PWD));
        assertEquals("0", field("hackcount", "jdoe", PWD));
        login("jdoe", "AuthLoginPwd", "wrong");
        // The next failure then starts counting again from 1 and does not set a hacked lockout.
        assertEquals("1", field("hackcount", "jdoe", PWD));
        assertEquals("0", field("timehackedlockout", "jdoe", PWD));
    }

    @Test
    public void loginReportsLocksStatusAndExpiry() throws Throwable {
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        String jdoe = credentialOf("jdoe", PWD);

        execute("update credential set timelastchanged = ImsNow() - 175 * 86400 where" + jdoe);
        LoginResult result = login("jdoe", "AuthLoginPwd", "secret1");
        assertEquals(LoginResult.LOGIN_SUCCESS, result.getResultCode());
        // Changed 175 days ago with 5 days left, so the standard policy's passwords last 180 days.
        // The expected 5 is 180 - 175.
        assertEquals(5, result.getDaysToExpiry());
        assertTrue(result.isWarningNeeded());

        execute("update credential set timelastchanged = ImsNow() - 181 * 86400 where" + jdoe);
        // At 181 days the password has expired, and doesnotexpire at 875 overrides that and drops
        // the warning.
        assertEquals(LoginResult.EXPIRED_GEN, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
        execute("update credential set doesnotexpire = true where" + jdoe);
        result = login("jdoe", "AuthLoginPwd", "secret1");
        assertEquals(LoginResult.LOGIN_SUCCESS, result.getResultCode());
        assertFalse(result.isWarningNeeded());

        // No where clause: every end user gets status 2.
        execute("update enduser set status = 2");
        assertEquals(LoginResult.DISABLED, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());

        setPolicy("0, 0, false, 0, 0, 0, 0, 0, 30");
        // maxinactivedays 30 is the last value. Status is still 2 here, yet the inactivity lock is
        // the one reported.
        assertEquals(LoginResult.LOCKED_INACTIVITY, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());

        execute("update credential set timeoflockout = ImsNow() where" + jdoe);
        // An administrator lockout is reported ahead of both the inactivity lock and the disabled
        // status.
        assertEquals(LoginResult.LOCKED_ADMIN, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
        // each login to a locked credential counts as a failed attempt
        assertEquals("2", field("hackcount", "jdoe", PWD));
    }

    @Test
    public void loginResultDoesNotCountFailures() throws Throwable {
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        Credentials wrong = credentials("jdoe", "AuthLoginPwd", "wrong");
        // getLoginResult gives the same codes as login but leaves hackcount at 0.
        assertEquals(LoginResult.INVALID_CRED, auth.getLoginResult("", wrong).getResultCode());
        assertEquals("0", field("hackcount", "jdoe", PWD));
        Credentials right = credentials("jdoe", "AuthLoginPwd", "secret1");
        assertEquals(LoginResult.LOGIN_SUCCESS, auth.getLoginResult("", right).getResultCode());
    }

    @Test
    public void applicationUserIsCheckedByDecryption() throws Throwable {
        assertEquals(0, update("appadmin", "AuthLoginPwd", "appsecret", "admin"));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("appadmin", "AuthLoginPwd", "appsecret").getResultCode());
        assertEquals(LoginResult.INVALID_CRED, login("appadmin", "AuthLoginPwd", "wrong").getResultCode());
        // plainCredential turns this hex back into bytes and decrypts them, so the encrypted form
        // logs in the same as the plain one.
        String encrypted = new CCMEncryption().encryptPasswordHex("appsecret");
        assertEquals(LoginResult.LOGIN_SUCCESS,
                login("appadmin", "AuthLoginPassEncrypted", encrypted).getResultCode());
        // An unknown user gets INVALID_CRED, not an exception.
        assertEquals(LoginResult.INVALID_CRED, login("nobody", "AuthLoginPwd", "appsecret").getResultCode());
    }

    @Test
    public void applicationCredentialIsGivenOnlyForApplicationUsers() throws Throwable {
        update("appadmin", "AuthLoginPwd", "appsecret", "admin");
        update("jdoe", "AuthLoginPwd", "secret1", "admin");
        assertEquals("appsecret", auth.getApplicationCredential("appadmin"));
        // The stored form of an application password decrypts back to the plain value.
        String encrypted = auth.getEncryptedApplicationCredential("appadmin");
        assertEquals("appsecret", new CCMEncryption().decryptPassword(CCMEncryption.hexToByte(encrypted)));

        // An end user with a password and a user who does not exist both fail with the same code.
        for (String uid : new String[] {"jdoe", "nobody"}) {
            try {
                auth.getApplicationCredential(uid);
                fail("no application credential for " + uid);
            } catch (IMSexception ex) {
                assertEquals(IMSexceptionCodes.NOT_VALID_APPLICATION_USER, ex.getCode());
            }
        }
    }

    @Test
    public void updateFullCredentialSetsEachFlag() throws Throwable {
        update("jdoe", "AuthLoginPin", "1234", "admin");
        // No where clause: every credential row gets a failure count and a hacked lockout, so the
        // resets at 943 and 944 are visible.
        execute("update credential set hackcount = 2, timehackedlockout = ImsNow()");
        execute("insert into credentialpolicy (displayname) values ('other')");
        String other = query("select pkid from credentialpolicy where displayname = 'other'");

        // With all flags true, hackcount and the hacked lockout are cleared, while timeoflockout
        // and timelastaccessed are stamped. jdoe's password row stays untouched, as 947 checks.
        auth.updateFullCredential("jdoe", PIN, true, true, true, other, true, true, true);
        assertEquals("t", field("usercantchange", "jdoe", PIN));
        assertEquals("t", field("usermustchange", "jdoe", PIN));
        assertEquals("t", field("doesnotexpire", "jdoe", PIN));
        assertEquals(other, field("credentialpolicyoid", "jdoe", PIN));
        assertEquals("0", field("hackcount", "jdoe", PIN));
        assertEquals("0", field("timehackedlockout", "jdoe", PIN));
        assertFalse("0".equals(field("timeoflockout", "jdoe", PIN)));
        assertFalse("0".equals(field("timelastaccessed", "jdoe", PIN)));
        assertEquals("f", field("usercantchange", "jdoe", PWD));

        // A null leaves its field as it is, so usercantchange stays "t". setLockout false clears
        // timeoflockout to 0, which the login at 953 depends on.
        auth.updateFullCredential("jdoe", PIN, null, false, null, null, null, false, null);
        assertEquals("t", field("usercantchange", "jdoe", PIN));
        assertEquals("f", field("usermustchange", "jdoe", PIN));
        assertEquals("0", field("timeoflockout", "jdoe", PIN));
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPin", "1234").getResultCode());

        try {
            // Unlike updateCredential's IMS_FAILURE for an unknown user, this throws.
            auth.updateFullCredential("nobody", PIN, true, null, null, null, null, null, null);
            fail("no credential for nobody");
        } catch (IMSexception ex) {
            assertEquals(IMSexceptionCodes.CRED_NO_CREDENTIALS, ex.getCode());
        }
    }

    @Test
    public void credentialFromElsewhereMatchesEitherAlternateHash() throws Throwable {
        String jdoe = credentialOf("jdoe", PWD);
        // Setting timelastchanged to now keeps the password inside its expiry window, so only the
        // stored hash decides the login.
        execute("update credential set imsinfo = 2, credentials = ImsHash('secret1'), timelastchanged = ImsNow() where" + jdoe);
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
        // With imsinfo 2, the hash of the password followed by fkenduser is accepted as well,
        // while a wrong password is still refused.
        execute("update credential set credentials = ImsHash('secret1' || fkenduser) where" + jdoe);
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "AuthLoginPwd", "secret1").getResultCode());
        assertEquals(LoginResult.INVALID_CRED, login("jdoe", "AuthLoginPwd", "secret2").getResultCode());
    }
}
