package com.cisco.security.ims.configuration;

import com.cisco.security.ims.Configuration;
import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.CredentialPolicy;
import com.cisco.security.ims.impl.AuthenticationDB;
import com.cisco.security.ims.impl.DatabaseAccessor;
import com.cisco.security.ims.response.IMSexception;
import com.cisco.security.ims.response.IMSexceptionCodes;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class implements the Configuration package for credential policies
 *
 */
public class ConfigurationImpl implements Configuration {
    /**
     * Every method wraps one DatabaseAccessor call in the same way. An SQLException becomes an
     * IMSexception with the driver's error code and message. Any other exception becomes
     * DATABASE_COMMUNICATION_EXCEPTION with its standard message. The cause is kept and the error
     * is logged before rethrowing.
     */
    private Logger logger = Logger.getLogger(ConfigurationImpl.class);

    /** Creates a new instance of ConfigurationImpl */
    public ConfigurationImpl() {
    }

    /**
     *   This method is used to read the credential details of a user; the encrypted credential itself is blanked out
     *   @param userid the user's userid for which credentials are to be read
     *   @param credentialType the type of credential (password or PIN)
     *   @throws IMSexception
     *   @return If successful, returns the credential details
     */
    public CredentialDetails readCredential(String userid, int credentialType) throws IMSexception {
        try {
            // returns CredentialDetails after reading credentials for user from DB
            CredentialDetails credDet = DatabaseAccessor.readCredentialsFromDB(userid, credentialType, false);
            // The null check must run before the blanking below, because afterwards
            // getEncryptedCredential no longer reflects what was stored.
            credDet.setEncryptedCredentialNull((credDet.getEncryptedCredential() == null));
            // The credential is set to an empty string rather than null, so the flag above is the
            // only record of whether one existed.
            credDet.setEncryptedCredential("");//do not return credentials to caller

            return credDet;
        } catch (SQLException sqe) {
            logger.error("readCredential: Exception while reading credentials " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readCredential: Exception while reading credentials " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to read hacked credentials in DB.
     * @param hackCount is the number of times the credential is hacked per credential policy
     * @throws IMSexception
     * @return the hacked credentials
     */
    public Vector readHackedCredentials(int hackCount) throws IMSexception {
        
        try {
            // hackCount is passed on without range checking.
            return DatabaseAccessor.readHackedCredentials(hackCount);
        } catch (SQLException sqe) {
            logger.error("readHackedCredentials: Exception while reading Hacked credentials " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readHackedCredentials: Exception while reading Hacked credentials " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to read locked credentials in DB
     * @throws IMSexception
     * @return the locked credentials
     */
    public Vector readLockedCredentials() throws IMSexception {
        try {
            return DatabaseAccessor.readLockedCredentials();
        } catch (SQLException sqe) {
            logger.error("readLockedCredentials: Exception while reading Locked credentials " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readLockedCredentials: Exception while reading Locked credentials " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to read a list of expired credentials
     * @param expiryTime an int value giving the time to check for expiry
     * @throws IMSexception
     * @return the expired credentials
     */
    public Vector readExpiredCredentials(int expiryTime) throws IMSexception {
        try {
            return DatabaseAccessor.readExpiredCredentials(expiryTime);
        } catch (SQLException sqe) {
            logger.error("readExpiredCredentials: Exception while reading Expired credentials " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readExpiredCredentials: Exception while reading Expired credentials " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to read users who are allocated with a particular credential policy
     * @param credPolOID OID of the credential policy for which users are to be found
     * @throws IMSexception
     * @return A list of users attached to the credential policy
     */
    public Vector readUsersOfCredentialPolicy(String credPolOID) throws IMSexception {
        try {
            return DatabaseAccessor.readUsersOfCredentialPolicy(credPolOID);
        } catch (SQLException sqe) {
            logger.error("readUsersOfCredentialPolicy: Exception while reading users of given credential policy " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readUsersOfCredentialPolicy: Exception while reading users of given credential policy " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * Creates a new credential policy
     * @param cPol details of the credential policy to be added
     * @throws IMSexception 
     * @return the OID of the newly created credential policy
     */
    public String createCredentialPolicy(CredentialPolicy cPol) throws IMSexception {
        try {
            // No OID is sent, and the OID of the new policy comes back as the result. getMaxHacks
            // is sent too, but the command-line driver has no argument for it, so it carries the
            // object's initial value.
            return DatabaseAccessor.createCredentialPolicy(cPol.getDisplayName(), 
                    cPol.getHackResetTime(), 
                    cPol.getLockoutDuration(), 
                    cPol.getMaxDays(), 
                    cPol.getMaxHacks(), 
                    cPol.getMinDuration(), 
                    cPol.getMinLength(), 
                    cPol.getPrevCredentialCount(), 
                    cPol.getTrivialCredentialChecking(), 
                    cPol.getExpiryWarningDays(), 
                    cPol.isStandard(), 
                    cPol.getMaxInactiveDays());
        } catch (SQLException sqe) {
            logger.error("createCredentialPolicy: Exception while Creating credential policy " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("createCredentialPolicy: Exception while Creating credential policy " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * Updates a credential policy
     * @param cPol updated details of the credential policy
     * @throws IMSexception
     * @return returns true if updated successfully else false
     */
    public boolean updateCredentialPolicy(CredentialPolicy cPol) throws IMSexception {
        try {
            // The values are positional and most are ints. Their order must match
            // DatabaseAccessor.updateCredentialPolicy exactly, because swapping two would still
            // compile.
            return DatabaseAccessor.updateCredentialPolicy(cPol.getCredentialPolicyOID(), 
                    cPol.getDisplayName(), 
                    cPol.getHackResetTime(), 
                    cPol.getLockoutDuration(), 
                    cPol.getMaxDays(), 
                    cPol.getMaxHacks(), 
                    cPol.getMinDuration(), 
                    cPol.getMinLength(), 
                    cPol.getPrevCredentialCount(), 
                    cPol.getTrivialCredentialChecking(), 
                    cPol.getExpiryWarningDays(), 
                    cPol.isStandard(), 
                    cPol.getMaxInactiveDays());
        } catch (SQLException sqe) {
            logger.error("updateCredentialPolicy: Exception while updating credential policy " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("updateCredentialPolicy: Exception while updating credential policy " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * Deletes a credential policy
     * @param credPolOID OID of the credential policy to be deleted
     * @return returns true if successfully deleted else false
     * @throws IMSexception
     */
    public boolean deleteCredentialPolicy(String credPolOID) throws IMSexception {
        try {
            // A false result is returned as is and does not raise an exception.
            return DatabaseAccessor.deleteCredentialPolicy(credPolOID);
        } catch (SQLException sqe) {
            logger.error("deleteCredentialPolicy: Exception while deleting credential policy " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("deleteCredentialPolicy: Exception while deleting credential policy " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * Reads details of a credential policy
     * @param credPolOID OID of the credential policy to be read
     * @throws IMSexception
     * @return returns the credential policy
     */
    public CredentialPolicy getCredentialPolicy(String credPolOID) throws IMSexception {
        try {
            return DatabaseAccessor.readCredentialPolicy(credPolOID);
        } catch (SQLException sqe) {
            logger.error("getCredentialPolicy: Exception while reading credential policy " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("getCredentialPolicy: Exception while reading credential policy " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * Reads the details of all the credential policies
     * @throws IMSexception
     * @return returns a list of all credentialPolicies
     */
    public Vector readCredentialPolicies() throws IMSexception {
        try {
            return DatabaseAccessor.readCredentialPolicies();
        } catch (SQLException sqe) {
            logger.error("readCredentialPolicies: Exception while reading credential policies " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readCredentialPolicies: Exception while reading credential policies " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to update the default credential policy
     * @param userType  integer value identifying the user type (application user or end user)
     * @param credentialType integer value identifying the credential type (password or PIN)
     * @param credPolicyOID a new credential policy OID
     * @param defaultCredential the default credential, stored encrypted
     * @throws IMSexception
     * @return returns true if update is successfull else false
     */
    public boolean updateCredentialPolicyDefault(int userType, int credentialType, String credPolicyOID, String defaultCredential) throws IMSexception {
        // This overload sends all three flags (does-not-expire, can't-change, must-change) as
        // false.
        return updateCredentialPolicyDefault(userType, credentialType, credPolicyOID, defaultCredential, false, false, false);
    }
    
    /**
     * Updates the default credential policy together with the expiry and change flags
     */
    public boolean updateCredentialPolicyDefault(int userType, int credentialType, String credPolicyOID, String defaultCredential, boolean doesNotExpire, boolean userCantChange, boolean userMustChange) throws IMSexception {
        try {
            // imsInfo is always sent as 0 from here.
            int imsInfo=0;
            // The default credential is encrypted using the user type before it is stored. An
            // encryption failure is not an SQLException, so it is reported as a database
            // communication failure.
            String encryptedCredential =AuthenticationDB.encryptCredential(defaultCredential, userType);
            return DatabaseAccessor.updateCredentialPolicyDefault(userType, credentialType,
                        credPolicyOID, encryptedCredential, imsInfo, doesNotExpire, userCantChange, userMustChange);
        } catch (SQLException sqe) {
            logger.error("updateCredentialPolicyDefault: Exception while updating credential policy default " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("updateCredentialPolicyDefault: Exception while updating credential policy default " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
    
    /**
     * This method is used to read the credential policy defaults
     * @throws IMSexception
     * @return Returns credential policies with their defaults
     */
    public Vector readCredentialPolicyDefaults() throws IMSexception {
        try {
            return DatabaseAccessor.readCredentialPolicyDefaults();
        } catch (SQLException sqe) {
            logger.error("readCredentialPolicyDefaults: Exception while reading Locked credentials " + sqe.getMessage());
            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
        } catch (Exception ex) {
            logger.error("readCredentialPolicyDefaults: Exception while reading Locked credentials " + ex.getMessage());            
            throw new IMSexception(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION,
                    IMSexceptionCodes.getMsg(IMSexceptionCodes.DATABASE_COMMUNICATION_EXCEPTION), ex);
        }
    }
}
