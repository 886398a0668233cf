/*
 * Exercises ConfigurationImpl on credential policies, policy defaults and lists of credentials,
 * over the test database reset before each test. Helpers build a policy with a given name and
 * minimum length, with 90 maximum days and trivial checking on. Other helpers find the key of the
 * standard policy, set a password through AuthenticationImpl, and write a list of
 * CredentialDetails as user keys each followed by a space. Tests prepare rows directly with SQL
 * and then compare what ConfigurationImpl reads back.
 */
package com.cisco.security.ims.configuration;

import static com.cisco.security.ims.ImsTestDatabase.credentialOf;
import static com.cisco.security.ims.ImsTestDatabase.execute;
import static com.cisco.security.ims.ImsTestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.security.ims.ImsTestDatabase;
import com.cisco.security.ims.authentication.AuthenticationImpl;
import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.CredentialPolicy;
import com.cisco.security.ims.authentication.CredentialPolicyDefault;
import com.cisco.security.ims.authentication.Credentials;
import com.cisco.security.ims.response.IMSexception;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The modes of ConfigTest, through ConfigurationImpl over the tests' IMS database. */
public class ConfigurationImplTest {
    private ConfigurationImpl conf = new ConfigurationImpl();

    @Before
    public void setUp() throws Throwable {
        ImsTestDatabase.reset();
    }

    private static CredentialPolicy policy(String name, int minLength) {
        CredentialPolicy cp = new CredentialPolicy();
        cp.setDisplayName(name);
        cp.setMinLength(minLength);
        cp.setMaxDays(90);
        cp.setTrivialCredentialChecking(true);
        return cp;
    }

    /**
     * Returns the pkid of the policy flagged isstandard, the one policy present after reset.
     */
    private static String standardOID() throws Throwable {
        return query("select pkid from credentialpolicy where isstandard");
    }

    private void setPassword(String uid, String password) throws Throwable {
        Credentials cred = new Credentials();
        cred.addCredential("AuthLoginName", uid);
        cred.addCredential("AuthLoginPwd", password);
        // The result of updateCredential is not checked here.
        new AuthenticationImpl().updateCredential(cred, "admin");
    }

    /**
     * Takes a raw Vector and casts each element. Every key gets a trailing space: one user gives
     * "key ", two give "key key ", and an empty list gives "".
     */
    private static String users(Vector list) {
        StringBuffer users = new StringBuffer();
        for (Object credDet : list) {
            users.append(((CredentialDetails) credDet).getUserOID()).append(' ');
        }
        return users.toString();
    }

    @Test
    public void credentialPoliciesAreCreatedChangedReadAndDeleted() throws Throwable {
        String oid = conf.createCredentialPolicy(policy("Strict", 8));
        CredentialPolicy read = conf.getCredentialPolicy(oid);
        assertEquals("Strict", read.getDisplayName());
        assertEquals(8, read.getMinLength());
        assertEquals(90, read.getMaxDays());
        assertTrue(read.getTrivialCredentialChecking());

        CredentialPolicy changed = policy("Stricter", 10);
        changed.setCredentialPolicyOID(oid);
        assertTrue(conf.updateCredentialPolicy(changed));
        assertEquals(10, conf.getCredentialPolicy(oid).getMinLength());
        // Two policies: the standard one and the one created above.
        assertEquals(2, conf.readCredentialPolicies().size());

        assertTrue(conf.deleteCredentialPolicy(oid));
        assertEquals(1, conf.readCredentialPolicies().size());
        // Reading a deleted policy throws IMSexception.
        try {
            conf.getCredentialPolicy(oid);
            fail("deleted policy read");
        } catch (IMSexception expected) {
        }
    }

    /**
     * Lets a lambda throw checked exceptions, which Runnable does not allow.
     */
    private interface Change {
        void run() throws Throwable;
    }

    /**
     * Passes only if the change throws IMSexception. The AssertionError from fail is not an
     * IMSexception, so it escapes the catch, as does any other exception.
     */
    private static void assertRefused(String what, Change change) throws Throwable {
        try {
            change.run();
            fail(what);
        } catch (IMSexception expected) {
        }
    }

    @Test
    public void policyChangesAreRefused() throws Throwable {
        String oid = conf.createCredentialPolicy(policy("Strict", 8));
        CredentialPolicy standard = policy("Changed", 1);
        standard.setCredentialPolicyOID(standardOID());
        // The name alone is checked: "Strict" is refused although the minimum length differs.
        assertRefused("a display name in use", () -> conf.createCredentialPolicy(policy("Strict", 4)));
        assertRefused("a standard policy changed", () -> conf.updateCredentialPolicy(standard));
        assertRefused("a standard policy deleted", () -> conf.deleteCredentialPolicy(standardOID()));
        ImsTestDatabase.addEndUser("jdoe");
        // The update has no where clause, so every credential row now points at the new policy,
        // putting it in use.
        execute("update credential set fkcredentialpolicy = '" + oid + "'");
        assertRefused("a policy in use deleted", () -> conf.deleteCredentialPolicy(oid));
        // The refused changes left both policies as they were. The standard policy keeps minimum
        // length 4, not the 1 that was tried.
        assertEquals(8, conf.getCredentialPolicy(oid).getMinLength());
        assertEquals(4, conf.getCredentialPolicy(standardOID()).getMinLength());
    }

    @Test
    public void policyDefaultsAreSetAndRead() throws Throwable {
        String oid = conf.createCredentialPolicy(policy("Strict", 8));
        // User type 1, credential type 4 and a default PIN of "1234". The flags true, false, true
        // are read back below as doesNotExpire, userCantChange and userMustChange.
        assertTrue(conf.updateCredentialPolicyDefault(1, 4, oid, "1234", true, false, true));
        Vector defaults = conf.readCredentialPolicyDefaults();
        // Three defaults. Index 1 is the type 4 default just set, and index 0 keeps the standard
        // policy, so the test depends on the list order.
        assertEquals(3, defaults.size());
        CredentialPolicyDefault pin = (CredentialPolicyDefault) defaults.get(1);
        assertEquals(1, pin.getuserType());
        assertEquals(4, pin.getCredentialType());
        assertEquals(oid, pin.getCredentialPolicyOID());
        assertEquals("Strict", pin.getDisplayName());
        assertTrue(pin.getDoesNotExpire());
        assertFalse(pin.getUserCantChange());
        assertTrue(pin.getUserMustChange());
        assertEquals(standardOID(), ((CredentialPolicyDefault) defaults.get(0)).getCredentialPolicyOID());
        // The default is stored as ImsHash of the bare text, with no user key joined to it.
        assertEquals(query("select ImsHash('1234')"),
                query("select credentials from credentialpolicydefault where credentialtype = 4"));
    }

    @Test
    public void readCredentialBlanksTheCredential() throws Throwable {
        ImsTestDatabase.addEndUser("jdoe");
        // Credential type 3 is the password. It is null until one is set.
        CredentialDetails notSet = conf.readCredential("jdoe", 3);
        assertTrue(notSet.isEncryptedCredentialNull());

        setPassword("jdoe", "secret1");
        // "JDOE" finds jdoe, so the user id lookup ignores case. The read returns an empty string,
        // not null and not the stored value.
        CredentialDetails credDet = conf.readCredential("JDOE", 3);
        assertFalse(credDet.isEncryptedCredentialNull());
        assertEquals("", credDet.getEncryptedCredential());
        assertEquals(1, credDet.getUserType());
        assertEquals(standardOID(), credDet.getCredentialPolicyOID());
        assertEquals(180, credDet.getDaysToExpiry());
    }

    @Test
    public void credentialListsShowTheRightCredentials() throws Throwable {
        ImsTestDatabase.addEndUser("jdoe");
        ImsTestDatabase.addEndUser("asmith");
        String jdoe = query("select pkid from enduser where userid = 'jdoe'");
        String asmith = query("select pkid from enduser where userid = 'asmith'");
        // jdoe's PIN gets hack count 2.
        execute("update credential set hackcount = 2, timelasthacked = ImsNow() where" + credentialOf("jdoe", 4));
        // asmith's password is locked.
        execute("update credential set timeoflockout = ImsNow() where" + credentialOf("asmith", 3));
        // Times are in seconds: 100 * 86400 puts asmith's PIN change 100 days back.
        execute("update credential set timelastchanged = ImsNow() - 100 * 86400 where" + credentialOf("asmith", 4));
        // This touches jdoe's two credentials and asmith's password, leaving asmith's PIN as the
        // only old one.
        execute("update credential set timelastchanged = ImsNow() where fkenduser = '" + jdoe
                + "' or" + credentialOf("asmith", 3));

        // With hack count 2, a limit of 1 lists jdoe and a limit of 2 lists no one.
        Vector hacked = conf.readHackedCredentials(1);
        assertEquals(jdoe + " ", users(hacked));
        String shown = hacked.get(0).toString();
        assertTrue(shown, shown.contains("userType_ =1 credentialType_ =4") && shown.contains("hackCount_ =2"));
        assertEquals(0, conf.readHackedCredentials(2).size());

        assertEquals(asmith + " ", users(conf.readLockedCredentials()));

        // The argument is a time in epoch seconds 90 days ahead. asmith's PIN, 100 days old, falls
        // due 80 days ahead if it has the 180 days seen for the password above. That lies between
        // the 70 and 90 day cut-offs, and the credentials changed now fall due 180 days ahead.
        int in90Days = (int) (System.currentTimeMillis() / 1000) + 90 * 86400;
        assertEquals(asmith + " ", users(conf.readExpiredCredentials(in90Days)));
        assertEquals(0, conf.readExpiredCredentials(in90Days - 20 * 86400).size());

        String oid = conf.createCredentialPolicy(policy("Strict", 8));
        execute("update credential set fkcredentialpolicy = '" + oid + "' where fkenduser = '" + jdoe + "'");
        // jdoe appears twice, once for each of its two credentials moved to the new policy.
        assertEquals(jdoe + " " + jdoe + " ", users(conf.readUsersOfCredentialPolicy(oid)));
    }
}
