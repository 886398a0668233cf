package com.cisco.security.ims.authentication;

import com.cisco.ccm.security.CCMEncryption;
import com.cisco.security.ims.Authentication;
import com.cisco.security.ims.impl.AuthenticationDB;
import com.cisco.security.ims.impl.AuthenticationException;
import com.cisco.security.ims.response.IMSexception;
import com.cisco.security.ims.response.IMSexceptionCodes;

import org.apache.log4j.Logger;

/**
 * This class implements the Authentication service: logins and credential changes, handed on to
 * AuthenticationDB. It holds no session store: the session ID of a LoginResult stays unset.
 */
public class AuthenticationImpl implements Authentication {
    private Logger logger = Logger.getLogger(AuthenticationImpl.class);

    private AuthenticationDB authenticationDB_ = new AuthenticationDB();

    /**
     * Authenticates the user of the credentials and counts a failed attempt.
     *
     * @param domain the user's domain
     * @param credentials the login name and the credential
     * @param createSession whether a session is to be created
     * @param persistentSession whether the session is to be kept
     * @return the result of the login
     * @throws IMSexception
     */
    public LoginResult login(String domain, Credentials credentials, boolean createSession,
            boolean persistentSession) throws IMSexception {
        logger.debug("login: for user " + credentials.getLoginName());
        return authenticate(credentials, true);
    }

    /**
     * Gives the result that a login would give, without changing the failed attempt count.
     *
     * @param domain the user's domain
     * @param credentials the login name and the credential
     * @return the result of the authentication
     * @throws IMSexception
     */
    public LoginResult getLoginResult(String domain, Credentials credentials) throws IMSexception {
        logger.debug("getLoginResult: for user " + credentials.getLoginName());
        return authenticate(credentials, false);
    }

    /**
     * Sets the credential of the user of the credentials.
     *
     * @param credentials the login name and the new credential
     * @param callerUserId the user ID of the caller, null if not known
     * @return the result of the update
     * @throws IMSexception
     */
    public IMSResultObj updateCredential(Credentials credentials, String callerUserId) throws IMSexception {
        logger.debug("updateCredential: for user " + credentials.getLoginName());
        try {
            long type = plainCredentialType(credentials);
            return authenticationDB_.updateCredential(credentials.getLoginName(), plainCredential(credentials),
                    (int) type, callerUserId);
        } catch (Exception ex) {
            throw imsException("updateCredential", ex);
        }
    }

    /**
     * Updates the fields of a user's credential; a null value leaves a field as it is.
     *
     * @return true if updated
     * @throws IMSexception
     */
    public boolean updateFullCredential(String userId, int credentialType, Boolean userCantChange,
            Boolean userMustChange, Boolean doesNotExpire, String credentialPolicyOID,
            Boolean resetHackCount, Boolean setLockout, Boolean touchTimeLastAccessed) throws IMSexception {
        return authenticationDB_.updateFullCredential(userId, credentialType, userCantChange, userMustChange,
                doesNotExpire, credentialPolicyOID, resetHackCount, setLockout, touchTimeLastAccessed);
    }

    /**
     * @param userId the application user's ID
     * @return the application user's password
     * @throws IMSexception if the user is not an application user with a password
     */
    public String getApplicationCredential(String userId) throws IMSexception {
        return authenticationDB_.getApplicationCredential(userId);
    }

    /**
     * @param userId the application user's ID
     * @return the application user's password, as stored
     * @throws IMSexception if the user is not an application user with a password
     */
    public String getEncryptedApplicationCredential(String userId) throws IMSexception {
        return authenticationDB_.getEncryptedApplicationCredential(userId);
    }

    private LoginResult authenticate(Credentials credentials, boolean isLogin) throws IMSexception {
        try {
            long type = plainCredentialType(credentials);
            return authenticationDB_.authenticateUser(credentials.getLoginName(), plainCredential(credentials),
                    (int) type, isLogin);
        } catch (Exception ex) {
            throw imsException("authenticate", ex);
        }
    }

    /** An encrypted password is handled as a password. */
    private static long plainCredentialType(Credentials credentials) {
        long type = credentials.getCredentialType();
        return (type == Credentials.TYPE_ENC_PASSWORD_) ? Credentials.TYPE_PASSWORD_ : type;
    }

    /** @return the credential in plain text: an encrypted password is decrypted */
    private static String plainCredential(Credentials credentials) throws Exception {
        long type = credentials.getCredentialType();
        String credential = credentials.getCredentialInfo(type);
        if (type == Credentials.TYPE_ENC_PASSWORD_ && credential != null) {
            credential = new CCMEncryption().decryptPassword(CCMEncryption.hexToByte(credential));
        }
        return credential;
    }

    private IMSexception imsException(String method, Exception ex) {
        if (ex instanceof AuthenticationException) {
            AuthenticationException authEx = (AuthenticationException) ex;
            logger.error(method + ": AuthenticationException " + authEx.getErrorMsg());
            return new IMSexception(authEx.getErrorCode(), authEx.getErrorMsg(), ex);
        }
        logger.error(method + ": Exception " + ex.getMessage());
        return new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
    }
}
