/*
 * Runs credential and credential-policy operations from the command line and logs each result. The
 * first argument must be MODE=<name>; later arguments are KEY=value pairs. Control passes through
 * four stages in order: READCRED runs alone and exits; the single-parameter read modes each return
 * from main; the GETCREDPOL and DELETECREDPOL modes parse their OID; then the add, update and
 * default-update modes build a CredentialPolicy or CredentialPolicyDefault from the arguments
 * before the final call block runs. Usage errors exit with status 0, and IMSexception or any other
 * exception exits with status 1.
 */
package com.cisco.security.ims.configuration;

import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.CredentialPolicy;
import com.cisco.security.ims.authentication.CredentialPolicyDefault;
import com.cisco.security.ims.impl.CredentialManagement;
import com.cisco.security.ims.impl.main;
import com.cisco.security.ims.response.IMSexception;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds no instance state; all work happens in the static main and printUsage methods.
 */
public class ConfigTest {
    
    /**
     * Log output goes to the logger category of the main class rather than ConfigTest, so the
     * logging configuration for that category controls this tool's output.
     */
    private static Logger logger = Logger.getLogger(main.class);
     
    /**
     * The READCRED, ADDCREDPOL, UPDATECREDPOL and UPDATECREDPOLDEF modes scan args[1] onward in
     * any order. Each single-parameter mode requires its key in exactly args[1], and it ignores
     * any extra arguments.
     */
    public static void main(String[] args) {
        logger.info("\n\n ================================================= \n\n");
        logger.info("ConfigTest: inside main");
         
        try {
            //check for usage first
            if (args.length < 1) {
                // Usage errors end the process with status 0, the same as success, so callers
                // cannot tell them apart by exit code.
                printUsage();
                System.exit(0);
            }

            String mode = "";

            // The MODE= prefix is case-sensitive, but the mode value is not. For example, "MODE=
            // readcred" yields " readcred" after the first '=', which becomes "READCRED" after
            // trim and upper-casing.
            if (args[0].startsWith("MODE=")) {
                args[0] = args[0].trim();
                mode = args[0].substring(args[0].indexOf('=') + 1);
                mode = mode.trim().toUpperCase();

                logger.debug("Mode= " + mode);

                // Lists the twelve accepted modes; any other mode exits here before dispatch, so a
                // new mode needs an entry in this list as well as its own branch below.
                if ((!"READCRED".equals(mode))
                    && (!"READHACKED".equals(mode))
                    && (!"READLOCKED".equals(mode))
                    && (!"READEXPIRED".equals(mode))
                    && (!"READCREDPOLICIES".equals(mode))
                    && (!"READCREDPOLICYUSERS".equals(mode))
                    && (!"GETCREDPOL".equals(mode))
                    && (!"ADDCREDPOL".equals(mode))
                    && (!"UPDATECREDPOL".equals(mode)) 
                    && (!"UPDATECREDPOLDEF".equals(mode)) 
                    && (!"READCREDPOLDEF".equals(mode)) 
                    && (!"DELETECREDPOL".equals(mode)) 
                ) {
                    logger.fatal("ConfigTest: Invalid Mode");
                    printUsage();

                    // Terminate self at this point itself
                    System.exit(0);
                }
            } else {
                logger.fatal("ConfigTest: Invalid Arguments");
                printUsage();

                // Terminate self at this point itself
                System.exit(0);
            }

            // oid is filled only for GETCREDPOL and DELETECREDPOL, and para2 only for the
            // single-parameter read modes; all other modes leave them empty.
            String oid = "";
            String para2 = "";
            
            // A single ConfigurationImpl serves every mode; its constructor does nothing, and each
            // call delegates to DatabaseAccessor.
            ConfigurationImpl conf = new ConfigurationImpl();

            if (mode.equals("READCRED")) {
                try {
                    String userId = null;
                    int credType = -1;
                    
                    // A value is the text after the first '='. A repeated key overwrites the
                    // earlier one, and unknown keys are skipped.
                    for (int i = 1; i < args.length; i++) {
                        String value = args[i].substring(args[i].indexOf('=') + 1);

                        if (args[i].startsWith("UID=")) {
                            userId = value;
                        } else if (args[i].startsWith("CREDTYPE=")) {
                            // Only the exact text "PIN" selects a PIN; any other value, including
                            // "pin" or "PWD", selects a password.
                            credType = (value.equals("PIN")) ? CredentialManagement.CREDENTIAL_PIN : CredentialManagement.CREDENTIAL_PASSWORD;
                        }
                    }

                    // credType's -1 and userId's null act as "not supplied" markers, so both UID=
                    // and CREDTYPE= must appear.
                    if (credType != -1 && userId != null) {
                        CredentialDetails credDet = conf.readCredential(userId,credType);
                        // readCredential blanks the encrypted credential before returning it, so
                        // isEncryptedCredentialNull is the only sign of whether a credential was
                        // stored.
                        logger.info("ConfigTest readCredential Result:" + credDet + " isEncCredNull=" + credDet.isEncryptedCredentialNull());
                    } else {
                        logger.fatal("ConfigTest: Incomplete arguments for readCredential");
                        printUsage();
                    }
                    
                    // Terminate self at this point itself
                    System.exit(0);
                } catch (IMSexception es) {
                    // Only IMSexception is caught here; other exceptions, such as a runtime error
                    // from the result, reach the outer handler.
                    logger.error("ConfigTest: Failed to execute readCredential " + es.getMessage());
                
                    // Terminate self at this point itself
                    System.exit(1);
                } 
            }
             
            try {
                // v is reassigned by whichever read mode runs; its initial empty Vector is never
                // logged.
                Vector v = new Vector();
                
                if (mode.equals("READHACKED")) {
                    logger.info("ConfigTest: Executing readHackedCredentials");
                    int count=0;
                    // COUNT= must be the second argument; the same key in a later position is
                    // rejected.
                    if (args.length < 2 || !args[1].startsWith("COUNT=")) {
                        logger.fatal("ConfigTest: Invalid ReadHackedCred parameters");
                        printUsage();

                        // Terminate self at this point itself
                        System.exit(0);
                    }
                    args[1] = args[1].trim();
                    // For example, "COUNT= 5" gives " 5" after the '=', then "5" after trim, which
                    // parses to 5.
                    para2 = args[1].substring(args[1].indexOf('=') + 1);
                    para2 = para2.trim();
                    logger.debug("Count=" + para2);
                    
                    try {
                        // A non-numeric count such as "COUNT=five" prints usage and exits with
                        // status 0 rather than 1.
                        count = Integer.parseInt(para2);
                    } catch (Exception ex) {
                        logger.debug("ConfigTest: Count parameter is invalid ");
                        printUsage();

                        // Terminate self at this point itself
                        System.exit(0);
                    }
                    // Returning here leaves main without reaching the EXIT log or the final
                    // System.exit(0); the same holds for every read mode in this block.
                    v = conf.readHackedCredentials(count);
                    logger.info("ConfigTest: Result= " + v);
                    return;
                } else if (mode.equals("READEXPIRED")) {
                    logger.info("ConfigTest: Executing readExpiredCredentials");
                    int time = 0;
                    // TIME= must be the second argument, parsed the same way as COUNT above.
                    if (args.length < 2 || !args[1].startsWith("TIME=")) {
                        logger.fatal("ConfigTest: Invalid ReadExpiredCredential parameters");
                        printUsage();

                        // Terminate self at this point itself
                        System.exit(0);
                    }
                    args[1] = args[1].trim();
                    para2 = args[1].substring(args[1].indexOf('=') + 1);
                    para2 = para2.trim();
                    logger.debug("Time=" + para2);
                    
                    try {
                        time = Integer.parseInt(para2);
                    } catch (Exception ex) {
                        logger.debug("ConfigTest: Time parameter is invalid ");
                        printUsage();

                        // Terminate self at this point itself
                        System.exit(0);
                    }
                    
                    v = conf.readExpiredCredentials(time);
                    logger.info("ConfigTest: Result= " + v);
                    return;
                } else if (mode.equals("READCREDPOLICYUSERS")) {
                    logger.info("ConfigTest: Executing readUsersOfCredentialPolicy");
                    // The OID is passed on as text without any format check.
                    if (args.length < 2 || !args[1].startsWith("OID=")) {
                        logger.fatal("ConfigTest: Invalid readUsersOfCredentialPolicy parameters");
                        printUsage();

                        // Terminate self at this point itself
                        System.exit(0);
                    }
                    args[1] = args[1].trim();
                    para2 = args[1].substring(args[1].indexOf('=') + 1);
                    para2 = para2.trim();
                    logger.debug("OID=" + para2);
                    
                    v = conf.readUsersOfCredentialPolicy(para2);
                    logger.info("ConfigTest: Result= " + v);
                    return;
                } else if (mode.equals("READLOCKED")) {
                    logger.info("ConfigTest: Executing readLockedCredentials");
                    // This mode takes no parameters, so any further arguments are ignored.
                    v = conf.readLockedCredentials();
                    logger.info("ConfigTest: Result= " + v);
                    return;
                } else if (mode.equals("READCREDPOLICIES")) {
                    logger.info("ConfigTest: Executing readCredentialPolicies");
                    v = conf.readCredentialPolicies();
                    logger.info("ConfigTest: Result= " + v);
                    return;
                } else if (mode.equals("READCREDPOLDEF")) {
                    logger.info("ConfigTest: Executing readCredentialPolicyDefaults");
                    v = conf.readCredentialPolicyDefaults();
                    logger.info("ConfigTest: Result= " + v);
                    return;
                }

            } catch (IMSexception ex) {
                // Failures in the read modes exit with status 1; modes that matched no branch
                // above fall through to the stages below.
                logger.error("ConfigTest: Failed to execute the IMS read method" + ex.getMessage());
                
                // Terminate self at this point itself
                System.exit(1);
            }
            
            // GETCREDPOL and DELETECREDPOL share this OID parsing. Unlike READCRED, they reject an
            // OID given in any position other than args[1].
            if (mode.equals("DELETECREDPOL") || mode.equals("GETCREDPOL")) {
                if (args.length < 2 || !args[1].startsWith("OID=")) {
                    logger.fatal("ConfigTest: Invalid Credential policy parameters");
                    printUsage();

                    // Terminate self at this point itself
                    System.exit(0);
                }
                
                args[1] = args[1].trim();
                oid = args[1].substring(args[1].indexOf('=') + 1);
                oid = oid.trim();
                logger.debug("OID=" + oid);
            }
            
            
            // Both objects are created for every mode, but only the matching parse block below
            // fills them, and only the matching call reads them.
            CredentialPolicyDefault cpDef = new CredentialPolicyDefault();
            CredentialPolicy cp = new CredentialPolicy();

            // ADDCREDPOL and UPDATECREDPOL share this parsing. createCredentialPolicy never reads
            // the policy OID, so OID= matters only for an update. No key sets maxHacks, so both
            // calls pass whatever a new CredentialPolicy holds. Any field not given keeps its
            // initial value as well.
            if (mode.equals("UPDATECREDPOL") || mode.equals("ADDCREDPOL")) {
                for (int i = 1; i < args.length; i++) {
                    String value = args[i].substring(args[i].indexOf('=') + 1);

                    if (args[i].startsWith("OID=")) {
                        cp.setCredentialPolicyOID(value);
                    } else if (args[i].startsWith("DISPNAME=")) {
                        cp.setDisplayName(value);
                    } else if (args[i].startsWith("HACKRESETTIME=")) {
                        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
                        // That exception reaches the outer catch and exits with status 1, unlike
                        // the COUNT and TIME checks above.
                        cp.setHackResetTime(Integer.parseInt(value));
                    } else if (args[i].startsWith("LOCKOUTDUR=")) {
                        cp.setLockoutDuration(Integer.parseInt(value));
                    } else if (args[i].startsWith("MAXDAYS=")) {
                        cp.setMaxDays(Integer.parseInt(value));
                    } else if (args[i].startsWith("MINDUR=")) {
                        cp.setMinDuration(Integer.parseInt(value));
                    } else if (args[i].startsWith("MINLENGTH=")) {
                        cp.setMinLength(Integer.parseInt(value));
                    } else if (args[i].startsWith("PREVCOUNT=")) {
                        cp.setPrevCredentialCount(Integer.parseInt(value));
                    } else if (args[i].startsWith("TRIVCHECK=")) {
                        // The check is case-sensitive, so "yes" and "yesplease" give true, while
                        // "YES" or "no" give false.
                        cp.setTrivialCredentialChecking(value.startsWith("yes"));
                    } else if (args[i].startsWith("EXPIREWARN=")) {
                        cp.setExpiryWarningDays(Integer.parseInt(value));
                    } else if (args[i].startsWith("STANDARD=")) {
                        cp.setStandard(value.startsWith("yes"));
                    } else if (args[i].startsWith("MAXINACTIVE=")) {
                        cp.setMaxInactiveDays(Integer.parseInt(value));
                    }
                }
                logger.info("ConfigTest: Value of credential Policy " + cp);
            }
            // The default-update mode builds its values in cpDef, and those values are later
            // passed one by one to updateCredentialPolicyDefault.
            if (mode.equals("UPDATECREDPOLDEF")) {
                for (int i = 1; i < args.length; i++) {
                    String value = args[i].substring(args[i].indexOf('=') + 1);

                    if (args[i].startsWith("USERTYPE=")) {
                        // Only the exact text "APPUSER" selects an application user; any other
                        // value, including "ENDUSER" or a typo, selects an end user.
                        cpDef.setuserType((value.equals("APPUSER")) ? CredentialManagement.APP_USER : CredentialManagement.END_USER);
                    } else if (args[i].startsWith("CREDTYPE=")) {
                        cpDef.setCredentialType((value.equals("PIN")) ? CredentialManagement.CREDENTIAL_PIN : CredentialManagement.CREDENTIAL_PASSWORD);
                    } else if (args[i].startsWith("OID=")) {
                        cpDef.setCredentialPolicyOID(value);
                    } else if (args[i].startsWith("DISPNAME=")) {
                        cpDef.setDisplayName(value);
                    } else if (args[i].startsWith("CANTCHANGE=")) {
                        // Only the first letter counts: t/T sets true and f/F sets false, while
                        // any other value such as "no" leaves the flag unchanged.
                        if (value.startsWith("t") ||value.startsWith("T") ) {
                            cpDef.setuserCantChange(true);
                        } else if (value.startsWith("f") ||value.startsWith("F") ) {
                           cpDef.setuserCantChange(false); 
                        }
                    } else if (args[i].startsWith("MUSTCHANGE=")) {
                        if (value.startsWith("t") ||value.startsWith("T") ) {
                            cpDef.setUserMustChange(true);
                        } else if (value.startsWith("f") ||value.startsWith("F") ) {
                           cpDef.setUserMustChange(false); 
                        }
                    } else if (args[i].startsWith("DONTEXPIRE=")) {
                        if (value.startsWith("t") ||value.startsWith("T") ) {
                            cpDef.setDoesNotExpire(true);
                        } else if (value.startsWith("f") ||value.startsWith("F") ) {
                           cpDef.setDoesNotExpire(false); 
                        }
                    }
                }
                logger.info("ConfigTest: Value of credential Policy default" + cpDef);
            }
           
            // The final call block covers the get, delete, add, update and default-update modes.
            try {
                if (mode.equals("GETCREDPOL")) {
                    logger.info("ConfigTest: Executing getCredentialPolicy");
                    // oid comes from the parsing above.
                    CredentialPolicy cpol = conf.getCredentialPolicy(oid);
                    logger.info("ConfigTest: getCredentialPolicy Result =" + cpol);
                } else if (mode.equals("DELETECREDPOL")) {
                    logger.info("ConfigTest: Executing deleteCredentialPolicy");
                    boolean status = conf.deleteCredentialPolicy(oid);
                    logger.info("ConfigTest: deleteCredentialPolicy Result =" + status);
                } else if (mode.equals("ADDCREDPOL")) {
                    logger.info("ConfigTest: Executing createCredentialPolicy");
                    // The result is the OID that the database assigned to the new policy.
                    String newPOLOID = conf.createCredentialPolicy(cp);
                    logger.info("ConfigTest: createCredentialPolicy Result =" + newPOLOID);
                } else if (mode.equals("UPDATECREDPOL")) {
                    logger.info("ConfigTest: Executing updateCredentialPolicy");
                    boolean status = conf.updateCredentialPolicy(cp);
                    logger.info("ConfigTest: updateCredentialPolicy Result =" + status);
                } else if (mode.equals("UPDATECREDPOLDEF")) {
                    logger.info("ConfigTest: Executing updateCredentialPolicyDefault");
                    // DISPNAME is passed as the fourth parameter, which
                    // updateCredentialPolicyDefault encrypts with
                    // AuthenticationDB.encryptCredential for the given user type before storing
                    // it. The three flags follow the method's parameter order: doesNotExpire, then
                    // userCantChange, then userMustChange.
                    boolean status = conf.updateCredentialPolicyDefault(cpDef.getuserType(), 
                            cpDef.getCredentialType(), 
                            cpDef.getCredentialPolicyOID(), 
                            cpDef.getDisplayName(), 
                            cpDef.getDoesNotExpire(),
                            cpDef.getUserCantChange(), 
                            cpDef.getUserMustChange());
                    logger.info("ConfigTest: updateCredentialPolicyDefault Result =" + status);
                }
            } catch (IMSexception ex) {
                // Failures in this block exit with status 1, matching the read block.
                logger.error("ConfigTest: Failed to execute the IMS update method " + ex.getMessage());
                
                // Terminate self at this point itself
                System.exit(1);
            }
        } catch (Exception e) {
            // Catches anything not handled above, such as NumberFormatException from policy
            // parsing or a runtime error from a call result. The stack trace goes to stderr, the
            // same error is logged, and the process exits with status 1.
            e.printStackTrace();
            logger.fatal("ConfigTest: Exception occured", e);
            System.exit(1);
        }
        // Only the modes in the final call block reach this point, since READCRED exits and the
        // read modes return earlier.
        logger.info("EXIT");
        System.exit(0);
    }


    /**
     * Writes to standard output rather than the log; every caller exits with status 0 right after
     * it.
     */
    public static void printUsage() {
        System.out.println("Invalid parameters passed. For Example...");
        System.out.println("java MODE=READHACKED COUNT=<entries hacked more than>");
        System.out.println("java MODE=READLOCKED");
        System.out.println("java MODE=READEXPIRED TIME=<Time to check for expiry>");
        System.out.println("java MODE=READCREDPOLICIES");
        System.out.println("java MODE=READCREDPOLDEF");
        System.out.println("java MODE=READCREDPOLICYUSERS OID=<CredPolicyOID>");
        System.out.println("java MODE=GETCREDPOL OID=<CredPolicyOID>");
        System.out.println("java MODE=DELETECREDPOL OID=<CredPolicyOID> ");
        System.out.println("java MODE=READCRED UID=<userId> CREDTYPE=<PIN/PWD>");
        System.out.println("java MODE=UPDATECREDPOLDEF USERTYPE=<APPUSER/ENDUSER> CREDTYPE=<PIN/PWD>  OID=<CredPolicyOID> DISPNAME=<Display Name>  CANTCHANGE=<t/f> MUSTCHANGE=<t/f> DONTEXPIRE=<t/f>");
        System.out.println("java MODE=<[UPDATECREDPOL OID=<CredPolicyOID>]>/<ADDCREDPOL> DISPNAME=<Display Name> HACKRESETTIME=<in seconds> LOCKOUTDUR=<in sec> MAXDAYS=<Days before cred expires> MINDUR=<> MINLENGTH=<min credential length> PREVCOUNT=<for history> TRIVCHECK=<yes/no> EXPIREWARN=<warn days before expiry> STANDARD=<yes/no> MAXINACTIVE=<days before account is made inactive> ");
    }
}
