/*
 * Tests login with corporate-directory authentication on, against two in-memory directory servers
 * started once for the class. Each server holds jdoe with a different password, so the password
 * that succeeds shows which directory answered. Before each test the database is reset and jdoe is
 * added. Directory login is then enabled with a bind DN, an encrypted bind password and a user
 * base. Each test inserts host rows and sends the change notice before logging in, and an unused
 * local port serves as a host that never answers.
 */
package com.cisco.security.ims.authentication;

import static com.cisco.security.ims.ImsTestDatabase.execute;
import static com.cisco.security.ims.ImsTestDatabase.notifyChange;
import static com.cisco.security.ims.authentication.AuthenticationImplTest.credentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ccm.security.CCMEncryption;
import com.cisco.security.ims.ImsTestDatabase;
import com.cisco.security.ims.impl.AuthExceptionCodes;
import com.cisco.security.ims.impl.AuthenticationLDAP;
import com.cisco.security.ims.response.IMSexception;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login against the corporate directory: in-memory directory servers on free ports of localhost. */
public class DirectoryLoginTest {
    /**
     * Static and shared by every test; started in startDirectories and shut down in
     * stopDirectories. This one accepts dirpass1, and otherDirectory accepts dirpass2.
     */
    private static InMemoryDirectoryServer directory;
    private static InMemoryDirectoryServer otherDirectory;

    private AuthenticationImpl auth = new AuthenticationImpl();

    /**
     * Builds a directory with base dc=example,dc=com, the People unit and jdoe with the given
     * password. The extra bind credentials are the DN and password that setUp stores for the
     * code's own bind.
     */
    private static InMemoryDirectoryServer startDirectory(String jdoePassword) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "dirsecret");
        // Port 0 lets the system pick a free port, read later with getListenPort. The null socket
        // factory gives a plain, non-TLS listener.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("localhost"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // Entries go in parent first, because the in-memory server refuses an entry whose parent
        // does not exist.
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=People,dc=example,dc=com", "objectClass: organizationalUnit", "ou: People");
        server.add("dn: uid=jdoe,ou=People,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe",
                "cn: John Doe", "sn: Doe", "userPassword: " + jdoePassword);
        server.startListening();
        return server;
    }

    @BeforeClass
    public static void startDirectories() throws Exception {
        directory = startDirectory("dirpass1");
        otherDirectory = startDirectory("dirpass2");
    }

    @AfterClass
    public static void stopDirectories() throws Exception {
        // true also closes any client connections still open.
        directory.shutDown(true);
        otherDirectory.shutDown(true);
        ImsTestDatabase.reset();
    }

    @Before
    public void setUp() throws Exception {
        ImsTestDatabase.reset();
        ImsTestDatabase.addEndUser("jdoe");
        // The bind password is kept as the hex text that CCMEncryption produces, not in the clear.
        String password = new CCMEncryption().encryptPasswordHex("dirsecret");
        // The update has no where clause, so it sets every ldapauthentication row.
        execute("update ldapauthentication set authenticatewithcorpdir = true, ldapdn = 'cn=Directory Manager',"
                + " ldappassword = '" + password + "', userbase = 'ou=People,dc=example,dc=com'");
    }

    /**
     * In hostsAreTriedInPriorityOrder the smaller priority number is tried first.
     */
    private static void addHost(int port, int priority) throws Exception {
        execute("insert into ldapauthenticationhost (hostname, portnumber, priority) values ('localhost', "
                + port + ", " + priority + ")");
    }

    /**
     * Sends only the notice, because setUp already wrote the table.
     */
    private static void directoryLoginChanged() {
        notifyChange("ldapauthentication", "authenticatewithcorpdir", "t");
    }

    /**
     * Binds a socket to a free port and closes it on return, so nothing listens on the returned
     * port afterwards.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private int login(String uid, String password) throws IMSexception {
        return auth.login("", credentials(uid, "AuthLoginPwd", password), false, false).getResultCode();
    }

    @Test
    public void directoryDecidesEndUserPasswordLogins() throws Throwable {
        addHost(directory.getListenPort(), 1);
        directoryLoginChanged();
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "dirpass1"));
        assertEquals(LoginResult.INVALID_CRED, login("jdoe", "wrong"));
        // A wildcard uid must not match jdoe, so the uid is not used as a pattern.
        assertEquals(LoginResult.INVALID_CRED, login("j*", "dirpass1"));
        assertEquals(LoginResult.INVALID_CRED, login("nobody", "dirpass1"));
        // getLoginResult reaches the same decision as login.
        assertEquals(LoginResult.LOGIN_SUCCESS,
                auth.getLoginResult("", credentials("jdoe", "AuthLoginPwd", "dirpass1")).getResultCode());

        IMSResultObj update = auth.updateCredential(credentials("jdoe", "AuthLoginPwd", "secret1"), "admin");
        // While the directory decides password logins, a password update is refused with
        // END_USER_AUTH_LDAP. A PIN update still succeeds with 0.
        assertEquals(IMSResultObj.END_USER_AUTH_LDAP, update.getResultCode());
        IMSResultObj pin = auth.updateCredential(credentials("jdoe", "AuthLoginPin", "1234"), "admin");
        assertEquals(0, pin.getResultCode());
    }

    @Test
    public void hostsAreTriedInPriorityOrder() throws Throwable {
        // Priorities: closed port 1, directory 2, otherDirectory 3.
        addHost(otherDirectory.getListenPort(), 3);
        addHost(closedPort(), 1);
        addHost(directory.getListenPort(), 2);
        directoryLoginChanged();
        // The closed port is passed over and the priority 2 directory accepts dirpass1.
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "dirpass1"));
        // dirpass2 fails, so a wrong password at priority 2 does not fall through to the priority
        // 3 directory.
        assertEquals(LoginResult.INVALID_CRED, login("jdoe", "dirpass2"));
    }

    @Test
    public void searchOnALostConnectionIsRetriedOnANewOne() throws Throwable {
        addHost(directory.getListenPort(), 1);
        directoryLoginChanged();
        AuthenticationLDAP authLDAP = new AuthenticationLDAP();
        assertTrue(authLDAP.authenticateUserWithPassword("jdoe", "dirpass1"));
        // Drops every client connection without sending a disconnect notice. The pause gives the
        // client time to see the loss, and the next call on the same object must open a new
        // connection.
        directory.closeAllConnections(false);
        Thread.sleep(500);
        assertTrue(authLDAP.authenticateUserWithPassword("jdoe", "dirpass1"));
        // Releases the connection held by this AuthenticationLDAP.
        authLDAP.close();
    }

    @Test
    public void loginFailsWithAnExceptionWhenNoDirectoryAnswers() throws Throwable {
        // With the only host unreachable, login throws rather than returning INVALID_CRED.
        addHost(closedPort(), 1);
        directoryLoginChanged();
        try {
            login("jdoe", "dirpass1");
            fail("no directory answers");
        } catch (IMSexception ex) {
            assertEquals(AuthExceptionCodes.AUTH_LDAP_COMMUNICATION_FAILURE, ex.getCode());
        }
    }

    @Test
    public void directoryLoginCanBeTurnedOffWithoutRestart() throws Throwable {
        addHost(directory.getListenPort(), 1);
        directoryLoginChanged();
        assertEquals(LoginResult.LOGIN_SUCCESS, login("jdoe", "dirpass1"));
        // The table is changed and the notice sent, so no restart is needed. jdoe has no local
        // password, so the same login now fails. A local password update is then accepted with 0.
        execute("update ldapauthentication set authenticatewithcorpdir = false");
        notifyChange("ldapauthentication", "authenticatewithcorpdir", "f");
        assertEquals(LoginResult.INVALID_CRED, login("jdoe", "dirpass1"));
        assertEquals(0, auth.updateCredential(credentials("jdoe", "AuthLoginPwd", "secret1"), "admin")
                .getResultCode());
    }
}
