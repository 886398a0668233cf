package com.cisco.security.ims.authentication;

import com.cisco.security.ims.response.IMSexception;
import com.cisco.security.ims.response.IMSexceptionCodes;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This object contains the credentials of the user in name-value type pairs along with functions to
 * add, remove... etc. There is a map of known credentials with the corresponding type of objects
 * that they refer to. There are various values and objects, for eg. String / Number. To begin with
 * a set of known credentials contains entries like 1. LoginName, 2. Login Password, 3. Login Pin
 * and with there type.
 *
 */
public class Credentials {
    /* Defines */
    /** credential type codes */
    public final static long TYPE_PASSWORD_ = 3;
    /**
     * These codes are what getCredentialType() returns, and what getCredentialInfo(long) accepts.
     * 3, 4 and 5 are used, and -1 means none stored.
     */
    public final static long TYPE_PIN_ = 4;
    public final static long TYPE_ENC_PASSWORD_ = 5;

    /**
     * Messages from this class are logged under the AuthenticationImpl logger category.
     */
    private Logger logger = Logger.getLogger(AuthenticationImpl.class);
    
    /* container for the credentials; also an index into the know credentials below */
    private HashMap container_ = new HashMap();
    /**
     * map of names of credential and different item of the credential. point to 'expected' type
     * names.
     */
    private static HashMap knownCredentials_;

    static {
        /**
         * all known credential types with the corresponding object as defined in the table.
         */

        knownCredentials_ = null;
        if (knownCredentials_ == null) {
            // Maps each known credential name to the name of its expected value type.
            // addCredential does not consult this table, so any name and value can be stored.
            knownCredentials_ = new HashMap();
            knownCredentials_.put("AuthLoginName", "String");
            knownCredentials_.put("AuthLoginPwd", "String");
            knownCredentials_.put("AuthLoginPin", "Number");
            knownCredentials_.put("AuthLoginPassEncrypted", "String");
        }
    }

    /**
     * adds a credential to the list.
     */
    public void addCredential(String credentialName, Object credentialValue) {
        // Replaces any earlier value stored under the same name. HashMap accepts null names and
        // values.
        this.container_.put(credentialName, credentialValue);
    }

    /**
     * gets a credential to the list.
     *
     * @throws IMSexception
     *             if not found.
     */
    public Object getCredential(String credentialName) throws IMSexception {
        // containsKey separates a missing name from one stored with a null value. The stored null
        // is returned without an exception.
        if (this.container_.containsKey(credentialName)) {
            return this.container_.get(credentialName);
        } else {
            // Only the credential name is logged, never a value.
            this.logger.error("getCredential: CREDENTIAL_VALUE_NOT_DEFINED for "+credentialName);
            throw new IMSexception(IMSexceptionCodes.CREDENTIAL_VALUE_NOT_DEFINED);
        }
    }

    /**
     * removes a credential from the list.
     */
    public void removeCredential(String credentialName) {
        this.container_.remove(credentialName);
    }

    /**
     * clear all credentials.
     */
    public void clearCredentials() {
        this.container_.clear();
    }

    /** get credential names */
    public static Iterator getCredentialNames() {
        // Iterates the shared static table, not this instance's values. HashMap gives no fixed
        // order.
        return knownCredentials_.keySet().iterator();
    }

    /** get credential type. */
    public static String getCredentialType(String credentialName) throws IMSexception {
        // Looks up the static table of known names, not the credentials held by this instance.
        if (knownCredentials_.containsKey(credentialName)) {
            return (String) knownCredentials_.get(credentialName);
        } else {
            throw new IMSexception(IMSexceptionCodes.UNKNOWN_CREDENTIAL_NAME);
        }
    }

    /**
     * get the credential: loginName
     *
     * @return String.
     */
    public String getLoginName() {
        // Returns null and logs an error when the name is missing, instead of throwing.
        String loginName = null;
        try {
            loginName = (String) this.getCredential("AuthLoginName");
        } catch (IMSexception imsExp) {
            this.logger.error("getLoginName: Credentials User Name missing.",imsExp);
        }
        return loginName;
    }

    /**
     * get the credential: Pin
     *
     * @return String.
     */
    public String getPin() {
        // A missing pin yields null with an error logged.
        String password = null;
        try {
            password = (String) this.getCredential("AuthLoginPin");
        } catch (IMSexception imsExp) {
            this.logger.error("getPin: Credentials User Password missing.",imsExp);
        }
        return password;
    }

    /**
     * get the credential: Password
     *
     * @return String.
     */
    public String getPassword() {
        String password = null;
        try {
            // A missing password yields null with an error logged.
            password = (String) this.getCredential("AuthLoginPwd");
        } catch (IMSexception imsExp) {
            this.logger.error("getPassword: Credentials User Password missing.",imsExp);
        }
        return password;
    }

    /**
     * get the credential: Encrypted Password
     *
     * @return String.
     */
    public String getEncryptedPassword() {
        String encPassword = null;
        try {
            // A missing encrypted password yields null with an error logged.
            encPassword = (String) this.getCredential("AuthLoginPassEncrypted");
        } catch (IMSexception imsExp) {
            this.logger.error("getEncryptedPassword: Credentials Encrypted password missing.",imsExp);
        }
        return encPassword;
    } 

    /**
     * Returns the type of credential being passed to the server. That could be PIN, Password,
     * Encrypted password, etc.
     * 
     * @return long The credential type, -1 if unknown
     */
    public long getCredentialType() {
        // Check order sets precedence when several are present: PIN, then password, then encrypted
        // password. For example, a container holding both AuthLoginPwd and AuthLoginPassEncrypted
        // returns 3.
        if (container_.containsKey("AuthLoginPin"))
            return TYPE_PIN_;
        if (container_.containsKey("AuthLoginPwd"))
            return TYPE_PASSWORD_;
        if (container_.containsKey("AuthLoginPassEncrypted"))
            return TYPE_ENC_PASSWORD_;

        /* Unknown ... */
        return -1;
    }

    /**
     * Get the desired credential info
     * 
     * @param type
     *            long The desired credential info that we are looking for
     */
    public String getCredentialInfo(long type) {
        // Any other code, including -1, returns null. So getCredentialInfo(getCredentialType()) is
        // null when no credential is stored.
        if (type == TYPE_PIN_)
            return getPin();
        if (type == TYPE_PASSWORD_)
            return getPassword();
        if (type == TYPE_ENC_PASSWORD_)
            return getEncryptedPassword();
        return null;
    }
}
