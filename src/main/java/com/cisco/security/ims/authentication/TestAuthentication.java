/*
 * Command-line driver that turns two "key=value" arguments into a Credentials object, gets the
 * authentication interface from the IMS singleton and tries one login with it. The first
 * argument's value becomes the login name, and the second argument's key prefix decides which
 * credential slot gets its value. Login failures are logged and end the run, and the result is
 * logged either way.
 */
package com.cisco.security.ims.authentication;

import com.cisco.security.ims.Authentication;
import com.cisco.security.ims.IMS;
import com.cisco.security.ims.response.IMSexception;

import org.apache.log4j.Logger;

public class TestAuthentication {

    private static Logger logger = Logger.getLogger(TestAuthentication.class);

    public static void main(String[] args) {
        logger.debug("\n\n ================================================= \n\n");
        logger.debug("main: inside main");
        String uid;
        // Each of the two arguments must contain '='; if either is missing, usage is printed and
        // the process exits with status 0.
        if (args == null || args.length < 2 || args[0].indexOf('=') == -1
                || args[1].indexOf('=') == -1) {
            logger.fatal("main: Invalid Arguments");
            printUsage();
            System.exit(0);
        }
        args[0] = args[0].trim();
        // The key before '=' is never checked, so "UID=devuser4" and "X=devuser4" both yield the
        // login name "devuser4".
        uid = args[0].substring(args[0].indexOf('=') + 1);
        uid = uid.trim();
        logger.debug("UID=" + uid);
        Credentials cred = new Credentials();
        cred.addCredential("AuthLoginName", uid);

        args[1] = args[1].trim();
        String para2 = args[1].substring(args[1].indexOf('=') + 1);
        para2 = para2.trim();

        logger.debug("PIN/PWD received");
        // Exactly one slot is filled: a key starting with "PIN" goes to the PIN, one starting with
        // "AuthLoginPassEncrypted" to the encrypted password, and anything else (e.g.
        // "PWD=passwd4") to the plain password.
        if (args[1].startsWith("PIN")) {
            cred.addCredential("AuthLoginPin", para2);
        } else if (!args[1].startsWith("AuthLoginPassEncrypted")) {
            cred.addCredential("AuthLoginPwd", para2);
        }
        if (args[1].startsWith("AuthLoginPassEncrypted")) {
            cred.addCredential("AuthLoginPassEncrypted", para2);
        }
        IMS single = IMS.Singleton.instance();
        logger.debug("main: got the IMS instance=" + single);
        Authentication auth = single.getAuthenticationInterface();
        logger.debug("main: got the Authentication instance=" + auth);
        logger.debug("main: added credentials=" + cred);
        LoginResult result = null;
        try {
           /*
            *  user domain, credentials, whether to create the session.. if all else is fine
            * return a LoginResult with the msg_, sessionID_, (the sessionID is persistent in the
            * result_ of the call)
            */
            result = auth.login("DummyDomain", cred, false, false);
        } catch (IMSexception exp) {
            logger.error("main: IMSexception occured", exp);
            return;
        } catch (java.lang.Exception exp) {
            logger.error("main: Exception occured", exp);
            return;
        } finally {
            // This also runs on the early returns in the catch blocks, so the result is logged as
            // null when login throws.
            logger.debug("main: result=" + result);
        }
    }

    public static void printUsage() {
        System.out.println("Modify the shell script passing correct command line arguments...");
        System.out.println("For Example...");
        System.out
                .println("/home/devuser/j2sdk_nb/j2sdk1.4.2/bin/java -jar IMS.jar UID=testuser PWD=testuser");
        System.out
                .println("/home/devuser/j2sdk_nb/j2sdk1.4.2/bin/java -jar IMS.jar UID=devuser4 PWD=passwd4");
        System.out
                .println("/home/devuser/j2sdk_nb/j2sdk1.4.2/bin/java -jar IMS.jar UID=devuser4 PIN=pin4");
    } /* printUsage() */

} /* com.cisco.security.ims.authentication.TestAuthentication */
