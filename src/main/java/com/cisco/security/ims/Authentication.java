/*
 * Declares the Authentication service that IMS hands out: logging a user in, checking credentials
 * without a login, changing a credential or its flags, and reading an application user's password,
 * with every failure reported as an IMSexception.
 */
package com.cisco.security.ims;

import com.cisco.security.ims.authentication.Credentials;
import com.cisco.security.ims.authentication.IMSResultObj;
import com.cisco.security.ims.authentication.LoginResult;
import com.cisco.security.ims.response.IMSexception;

/**
 * The Authentication service of the IMS: logins and credential changes.
 */
public interface Authentication {

    public LoginResult login(String domain, Credentials credentials, boolean createSession,
            boolean persistentSession) throws IMSexception;

    /**
     * In AuthenticationImpl this runs the same check as login but leaves the failed attempt count
     * unchanged.
     */
    public LoginResult getLoginResult(String domain, Credentials credentials) throws IMSexception;

    public IMSResultObj updateCredential(Credentials credentials, String callerUserId) throws IMSexception;

    public boolean updateFullCredential(String userId, int credentialType, Boolean userCantChange,
            Boolean userMustChange, Boolean doesNotExpire, String credentialPolicyOID,
            Boolean resetHackCount, Boolean setLockout, Boolean touchTimeLastAccessed) throws IMSexception;

    public String getApplicationCredential(String userId) throws IMSexception;

    public String getEncryptedApplicationCredential(String userId) throws IMSexception;
}
