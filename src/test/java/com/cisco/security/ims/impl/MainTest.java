/*
 * Runs the command-line class main in a separate JVM, as a user would, over a database reset with
 * end user jdoe and application user appadmin. The tests check the lines it prints and the lockout
 * state it leaves in the database.
 */
package com.cisco.security.ims.impl;

import static com.cisco.security.ims.ImsTestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.security.ims.ImsTestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** impl.main run as a user runs it, over the tests' IMS database. */
public class MainTest {

    @Before
    public void setUp() throws Throwable {
        ImsTestDatabase.reset();
        ImsTestDatabase.addEndUser("jdoe");
        ImsTestDatabase.addAppUser("appadmin");
    }

    /** @return the lines that the program wrote */
    private static List<String> run(String... args) throws Exception {
        // Uses the java of the running JVM with the same class path, so main and the database
        // settings match the tests.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into the output, and all of it is read before waitFor so the
        // child never blocks on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return Arrays.asList(output.split("\n"));
    }

    private static String lockout(int type) throws Exception {
        // A timeoflockout of "0" means the credential is not locked.
        return query("select timeoflockout from imscredentialstate where userid = 'jdoe' and credentialtype = " + type);
    }

    @Test
    public void updateFullAppliesEveryArgumentToTheNamedCredentialOnly() throws Throwable {
        // CREDTYPE=PIN confines the lock to type 4, the PIN, and the password, type 3, stays
        // unlocked.
        run("MODE=UPDATEFULL", "UID=jdoe", "SETLOCK=t", "CREDTYPE=PIN");
        assertFalse("0".equals(lockout(4)));
        assertEquals("0", lockout(3));
    }

    @Test
    public void applicationPasswordIsShownButNotLogged() throws Throwable {
        run("MODE=UPDATE", "UID=appadmin", "PWD=appsecret", "CALLER=admin");
        List<String> shown = new ArrayList<String>();
        // Only lines that contain the password are kept. Exactly one, the display line, is
        // expected, so no log line written to either stream repeats it.
        for (String line : run("MODE=GETAPPPW", "UID=appadmin")) {
            if (line.contains("appsecret")) {
                shown.add(line);
            }
        }
        assertEquals(Arrays.asList("Password for user id appadmin =appsecret"), shown);
    }

    @Test
    public void loginWithoutACredentialShowsTheUsage() throws Throwable {
        assertTrue(run("MODE=LOGIN", "UID=jdoe").contains("Invalid parameters passed. For Example..."));
    }
}
