/*
 * Command-line driver that reads KEY=value arguments, picks one of six operations from the MODE
 * value, and calls the matching AuthenticationImpl method. Checks run in a fixed order: argument
 * count and '=' presence, then the mode, then UID=, then the credential argument for the three
 * modes that take one. Any failed check prints usage and exits. Results and failures are only
 * logged or printed, and every System.exit call shown passes 0.
 */
package com.cisco.security.ims.impl;

import com.cisco.security.ims.authentication.AuthenticationImpl;
import com.cisco.security.ims.authentication.Credentials;
import com.cisco.security.ims.authentication.IMSResultObj;
import com.cisco.security.ims.authentication.LoginResult;
import com.cisco.security.ims.response.IMSexception;

import org.apache.log4j.Logger;

public class main
{
    /**
     * Log4j logger for this class; main logs progress and failures here, while usage text, fetched
     * passwords and stack traces go straight to standard output or error.
     */
    private static Logger logger = Logger.getLogger(main.class);
    
    
    /**
     * Arguments are positional: args[0] holds MODE=..., args[1] holds UID=..., and later positions
     * depend on the mode, such as PWD=pass4 at args[2] for LOGIN. Entries are trimmed and written
     * back into args before their values are read.
     */
    public static void main(String[] args) {
       
        logger.info("\n\n ================================================= \n\n");
        logger.info("main: inside main");
        
        try {
            
            // Rejects a null array, fewer than two arguments, or a first or second argument
            // without '='. The null test comes first so the indexing after it cannot fail. For
            // example, 'MODE=LOGIN jdoe' stops here.
            if(args==null
               || args.length<2
               || args[0].indexOf('=')==-1
               || args[1].indexOf('=')==-1){
                
                logger.fatal("main: Invalid Arguments");
                printUsage();
                System.exit(0);
            }
            
            // LOGIN stays the mode when args[0] contains '=' but does not start with MODE=, so
            // 'X=1 UID=jdoe PWD=p' runs a login.
            String mode = "LOGIN";
            if(args[0].startsWith("MODE=")) {
                args[0] = args[0].trim();
                // Takes the text after the first '=', trimmed and upper-cased, so MODE=login
                // becomes LOGIN before the six-way check.
                mode = args[0].substring(args[0].indexOf('=')+1);
                mode = mode.trim().toUpperCase();
                logger.debug("Mode= " + mode);
                if(! ("LOGIN".equals(mode) || "LOGINRESULT".equals(mode) || "UPDATE".equals(mode) || "GETAPPPW".equals(mode) || "GETENCAPPPW".equals(mode) || "UPDATEFULL".equals(mode))) {
                    logger.fatal("main: Invalid Mode");
                    printUsage();
                    System.exit(0);
                }
            }
            
            
            String uid = "";
            String para2 = "";
            // Only LOGIN, LOGINRESULT and UPDATE fill this object; the other modes pass the plain
            // uid instead.
            Credentials cred = new Credentials();
            // This lists every mode the check above lets through, so every run requires args[1] to
            // start with UID=.
            if(     mode.equals("GETAPPPW") ||
                mode.equals("LOGIN") || 
                mode.equals("LOGINRESULT") ||
                mode.equals("UPDATE") ||
                mode.equals("UPDATEFULL")  ||
                "GETENCAPPPW".equals(mode)
               ) {
                if(args[1].startsWith("UID=")){
                    args[1] = args[1].trim();
                    uid = args[1].substring(args[1].indexOf('=')+1);
                    uid = uid.trim();
                    logger.debug("UID=" + uid);
                } else {
                    logger.fatal("main: Invalid Credential parameters");
                    printUsage();
                    System.exit(0);
                }
            }
            
            
            if(mode.equals("LOGIN") ||
               mode.equals("LOGINRESULT")||
               mode.equals("UPDATE")) {
                // The prefix test runs on the untrimmed third argument. A missing third argument,
                // or one with any other prefix, prints usage and exits.
                if(args.length > 2 &&
                   (args[2].startsWith("PIN=") ||
                   args[2].startsWith("PWD=") ||
                   args[2].startsWith("ENCPWD="))
                   ) {
                    
                    args[2] = args[2].trim();
                    para2 = args[2].substring(args[2].indexOf('=')+1);
                    para2 = para2.trim();
                    logger.debug("PIN/PWD/ENCPWD received");
                    // The login name is added first, then one secret under a name chosen by the
                    // prefix. PIN, PWD and ENCPWD start with different letters, so the shorter
                    // startsWith tests below cannot mix them up.
                    cred.addCredential("AuthLoginName",uid);
                    if(args[2].startsWith("PIN"))
                    {
                        logger.info("main: Authentication PIN agaist DB");
                        cred.addCredential("AuthLoginPin",para2);
                        
                    } else if(args[2].startsWith("PWD")) 
                    {
                        logger.info("main: Authentication Password agaist DB");
                        cred.addCredential("AuthLoginPwd",para2);
                        
                    } else if(args[2].startsWith("ENCPWD")) 
                    {
                        logger.info("main: Authentication encrypted password agaist DB");
                        cred.addCredential("AuthLoginPassEncrypted",para2);
                    }
                       
                } else {
                    logger.fatal("main: Invalid Credential parameters");
                    printUsage();
                    System.exit(0);
                }
            }
            
            
            // Stays null unless the mode is UPDATE and a fourth argument starts with CALLER. In
            // that case the value is the text after its first '='.
            String callerUserId = null;
            if(args.length>3 && mode.equals("UPDATE")) {
                args[3] = args[3].trim();
                if(args[3].startsWith("CALLER")) {
                    callerUserId = args[3].substring(args[3].indexOf('=')+1);
                    logger.debug("CALLER=" + callerUserId);
                }
            }
                
            
            // Exactly one branch of this chain runs for the first five modes; UPDATEFULL matches
            // none and is handled below. Each branch catches IMSexception itself because it
            // extends Throwable, not Exception, so the outer catch would not stop it.
            AuthenticationImpl auth = new AuthenticationImpl();
            if("UPDATE".equals(mode)){
                IMSResultObj result = null;
                try {
                    result = auth.updateCredential(cred, callerUserId);
                    logger.info("Authentication Result="  + result);
                } catch(IMSexception ex) {
                    ex.printStackTrace();
                    logger.error("main: Failed to execute updateCredentials");
                }
            } else if ("LOGIN".equals(mode)) {
                try {
                    LoginResult result = auth.login("",cred,false, false);
                    logger.info("Authentication Result="  + result);
                } catch(IMSexception ex) {
                    ex.printStackTrace();
                    logger.error("main: Failed to execute login");
                }
                
            } else if ("LOGINRESULT".equals(mode)) {
                try {
                    LoginResult result = auth.getLoginResult("",cred);
                    logger.info("Authentication Result="  + result);
                } catch(IMSexception ex) {
                    ex.printStackTrace();
                    logger.error("main: Failed to execute login");
                }
            } else if ("GETAPPPW".equals(mode)) {
                try {
                    // The returned application password is printed to standard output after the
                    // log line. GETENCAPPPW below does the same with the encrypted form.
                    String password = auth.getApplicationCredential(uid);
                    logger.info("main: Password retrieved for user id " + uid);
                    System.out.println("Password for user id " + uid + " =" + password);
                } catch(IMSexception ex) {
                    ex.printStackTrace();
                    logger.error("main: Failed to execute getApplicationCred");
                }
            }
             else if ("GETENCAPPPW".equals(mode)) {
                try {
                    String password = auth.getEncryptedApplicationCredential(uid);
                    logger.info("main: Encrypted password retrieved for user id " + uid);
                    System.out.println("Password for user id " + uid + " =" + password);
                } catch(IMSexception ex) {
                    ex.printStackTrace();
                    logger.error("main: Failed to execute getEncryptedApplicationCredential");
                }
            }
            
            if(mode.equals("UPDATEFULL")) {
                // UPDATEFULL defaults to a password credential with null for every optional
                // setting. Any key missing from the arguments reaches updateFullCredential with
                // these values.
                int credType = CredentialManagement.CREDENTIAL_PASSWORD;
                String credPolOID = null;
                Boolean userCantChange = null;
                Boolean userMustChange = null;
                Boolean doesNotExpire = null;
                Boolean resetHackCount = null;
                Boolean setLockout = null;
                Boolean touchTimeLastAccessed = null;
                
                // Options after UID may come in any order, and a repeated key overwrites the
                // earlier value. With only MODE and UID the loop never runs, so no update call is
                // made.
                for(int i=2; i<args.length ; i++) {
                	args[i] = args[i].trim(); 
                    try {
                        String data = args[i];
                        // The value is everything after the first '=', so CPOID=1.2=3 gives
                        // '1.2=3'. An argument with no '=' yields the whole string, because
                        // indexOf returns -1.
                        String value = data.substring(data.indexOf('=') + 1);
                        
                        // Only the exact value PIN selects the PIN type; pin, PASS or anything
                        // else leaves a password credential.
                        if(data.startsWith("CREDTYPE=")) {
                            //PASS or PIN
                            if(value.equals("PIN")) {
                                credType = CredentialManagement.CREDENTIAL_PIN;
                            } else {
                                credType = CredentialManagement.CREDENTIAL_PASSWORD;
                            }
                        }
                        
                        if(data.startsWith("CPOID=")) {
                            //Credential Policy OID
                            credPolOID = value;
                        }
                        
                        // Each flag becomes TRUE for a value starting with t or T and FALSE for f
                        // or F. Otherwise it stays null, so CANTCHANGE=True gives TRUE while
                        // CANTCHANGE=yes leaves null.
                        if(data.startsWith("CANTCHANGE=")) {
                            //User Can't change password
                            if(value.startsWith("t") || value.startsWith("T")) {
                                userCantChange = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                userCantChange = new Boolean(false);
                            }
                        }
                         
                        if(data.startsWith("MUSTCHANGE=")) {
                            //User Must change password
                            if(value.startsWith("t") || value.startsWith("T")) {
                                userMustChange = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                userMustChange = new Boolean(false);
                            }
                        } 
                        
                        if(data.startsWith("DONTEXPIRE=")) {
                            //Password Does not expire
                            if(value.startsWith("t") || value.startsWith("T")) {
                                doesNotExpire = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                doesNotExpire = new Boolean(false);
                            }
                        }
                        
                        if(data.startsWith("RESETHACK=")) {
                            //Reset hack count to zero
                            if(value.startsWith("t") || value.startsWith("T")) {
                                resetHackCount = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                resetHackCount = new Boolean(false);
                            }
                        }
                        
                        if(data.startsWith("SETLOCK=")) {
                            //SetLockout
                            if(value.startsWith("t") || value.startsWith("T")) {
                                setLockout = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                setLockout = new Boolean(false);
                            }
                        }
                        
                        if(data.startsWith("TOUCHACCESS=")) {
                            //TouchTimeLastAccessed
                            if(value.startsWith("t") || value.startsWith("T")) {
                                touchTimeLastAccessed = new Boolean(true);
                            } else if(value.startsWith("f") || value.startsWith("F")) {
                                touchTimeLastAccessed = new Boolean(false);
                            }
                        }
                        
                        // one update, once every argument has been read
                        if(i < args.length - 1) continue;
                        // Reached only in the last iteration, with all values gathered. If it
                        // throws, the IMSexception handler logs the error and the loop ends.
                        auth.updateFullCredential(uid,  
                                credType, 
                                userCantChange, 
                                userMustChange, 
                                doesNotExpire, 
                                credPolOID, 
                                resetHackCount, 
                                setLockout, 
                                touchTimeLastAccessed);
                        
                    } catch (IMSexception ex) {
                        ex.printStackTrace();
                        logger.error("Failed to execute updateFullCredential " + ex.getMessage());
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        logger.error("Failed to retrieve params for updateFullCredential " + ex.getMessage());
                    }
                       
                }
            }
        }catch(Exception e ) {
            // Exceptions from argument handling are printed and logged here, and control then
            // falls through to the same exit as a normal run.
            e.printStackTrace();
            logger.fatal("main: Exception occured", e);
        }
        logger.info("EXIT");
        // The status is 0 here, as in the earlier exits, so callers cannot tell success from
        // failure by the exit status.
        System.exit(0);
    }
    
    
    /**
     * Prints example command lines to standard output; every caller in main calls System.exit
     * right after.
     */
    public static void printUsage() 
    {
        System.out.println("Invalid parameters passed. For Example...");
        System.out.println("java MODE=LOGIN UID=jdoe PIN=1234");
        System.out.println("java MODE=LOGIN UID=jdoe PWD=pass4");
        System.out.println("java MODE=LOGIN UID=jdoe PWD=pass4");
        System.out.println("java MODE=LOGINRESULT UID=jdoe PWD=pass4");
        System.out.println("java MODE=UPDATE UID=jdoe PIN=555555");
        System.out.println("java MODE=UPDATE UID=jdoe PWD=pass4");
        System.out.println("java MODE=UPDATE UID=jdoe PWD=pass4 CALLER=jdoe");
        System.out.println("java MODE=UPDATE UID=jdoe ENCPWD=<ENCPWD>");
        System.out.println("java MODE=GETAPPPW UID=CUAdministrator");
        System.out.println("java MODE=GETENCAPPPW UID=CUAdministrator");
        System.out.println("java MODE=UPDATEFULL UID=jdoe CREDTYPE=PIN/PASS CPOID=<cred policy oid> CANTCHANGE=<t/f> MUSTCHANGE=<t/f> DONTEXPIRE=<t/f> RESETHACK=<t/f> SETLOCK=<t/f> TOUCHACCESS=<t/f>");
    }
    
}
