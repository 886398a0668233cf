/*
 * Checks a supplied credential and maintains stored credentials. authenticateUser reads the stored
 * details, and for end-user passwords may defer entirely to a corporate LDAP directory. Otherwise
 * it applies lockout and inactivity checks, then compares: app users by decrypting the stored
 * value, end users by hashing the input under the stored scheme number. A result-cache hit counts
 * as a match, a plain success is cached, and INVALID_CRED clears the user's cache entry.
 * updateCredential validates and stores a new credential and may call updateFullCredential to
 * clear the must-change flag.
 */
package com.cisco.security.ims.impl;

import com.cisco.ccm.security.CCMEncryption;
import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.IMSResultObj;
import com.cisco.security.ims.authentication.LoginResult;
import com.cisco.security.ims.response.IMSexception;
import com.cisco.security.ims.response.IMSexceptionCodes;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * AuthenticationDB is the main class used for Authentication.
 */
public class AuthenticationDB {
	/**
	 * End-user status value that authenticateUser reports as DISABLED.
	 */
	public final static short STATUS_INACTIVE=2;
	/**
	 * User-type codes compared with getUserType(): 1 selects the hashed end-user checks and 2
	 * selects the decrypted app-user checks.
	 */
	public final static long TYPE_END_USER  =1;	
	public final static long TYPE_APP_USER  =2;	
  
  private Logger logger = Logger.getLogger(AuthenticationDB.class);
	/**
	 * AuthenticationDB Constructor
	 * 
	 * 
	 */
	public AuthenticationDB() {
          logger.debug("Constrcutor: ");
        }


	/**
	 * Authenticates a user based on INPUT parameters
	 * 
	 * @param userId
	 *                     the username
	 * @param credential
	 *                     the password the user supplied
     * @param credentialType
     *                     the credential type
     * @param isLogin
     *                     If this is true, then it is known that the method was called
     *                     on the server by the login process.
     *                     If this is false, it may or may not have been called from within the
     *                     context of a username / password authentication login process.
	 */

	public LoginResult authenticateUser(String userId, String credential, int credentialType,
                                            boolean isLogin) throws Exception {
          logger.debug("authenticateUser: userId=" + userId + " isLogin " + isLogin);
          LoginResult loginResult = new LoginResult();

                // An empty user id throws. An empty credential, below, instead returns
                // INVALID_CRED without touching the cache or database.
                if(userId == null || userId.length() == 0) {
                  logger.error("authenticateUser: UserId is NULL.. Throwing exception");
                  throw new AuthenticationException(AuthExceptionCodes.AUTH_USERID_NULL,"UserId is Null");
                }

		if ((credential == null) || (credential.length() == 0)) {
                  logger.debug("authenticateUser: credential=null or empty. returning false.");
                  loginResult.setResultCode(LoginResult.INVALID_CRED);
			return loginResult;
		}

                // Created up front because both the app-user decryption and the end-user hashing
                // use it.
                CCMEncryption encrypt = new CCMEncryption();
                CredentialDetails credDet=null;

                // See if this value can be found in the result cache; a value found there
                // stands for a credential match, the lockout, status and expiry checks still apply
                boolean foundInCache = IMSCacheManager.getInstance().checkForCache(userId, credential, credentialType);

                // A read failure is not fatal. credDet stays null, and the null check further down
                // returns INVALID_CRED unless the directory branch returns first.
                try {
                    // The two branches differ only in the boolean passed on as the third argument.
                    if (isLogin) {
                      credDet = DatabaseAccessor.readCredentialsFromDB(userId, credentialType, true);
                    } else {
                      credDet = DatabaseAccessor.readCredentialsFromDB(userId, credentialType, false);
                    }
                    logger.debug("authenticateUser: ImsReadCredentials result "+credDet);
                } catch (Exception sqe) {
                  logger.error("authenticateUser: SQL exception reading credentials " + sqe.getMessage());
                  loginResult.setResultCode(LoginResult.INVALID_CRED);
                }

                //Authentication against corp LDAP is independent of the userId being available in the db.
                if((credDet == null || credDet.getUserType()==TYPE_END_USER) && (credentialType == CredentialManagement.CREDENTIAL_PASSWORD)){
                    boolean isAuthSuccess = false;
                    LDAPConfiguration ldapConfig = null;
                    try{
                        // A SQLException here is rethrown as AUTH_GENERAL_FAILURE, so failing to
                        // read the configuration aborts authentication altogether.
                        ldapConfig = LDAPConfiguration.getLDAPObject();
                    }
                    catch(SQLException sqlExp){
      			logger.fatal("Failed to get LDAPConfiguration. Throwing exception", sqlExp);
      			throw new AuthenticationException(AuthExceptionCodes.AUTH_GENERAL_FAILURE, "Failed to get LDAPConfiguration");
                    }

                    // With directory authentication on, the directory's answer is final. Lockout,
                    // expiry, cache and hack-count handling below are all skipped.
                    if(ldapConfig.isAuthenticateWCorpDirectory()){
                        logger.debug("authenticateUserWithPassword: isAuthenticateWCorpDirectory flag is = TRUE" );

                        AuthenticationLDAP authLDAP = null;
                        try {
                            authLDAP = new AuthenticationLDAP();
                            isAuthSuccess = authLDAP.authenticateUserWithPassword(userId,credential);
                            // Returning inside try still runs the finally block, so authLDAP is
                            // closed on success, failure and exception alike.
                            return getLoginResult(isAuthSuccess);
                        }
                        catch(AuthenticationException exp){
                            logger.error("authenticateUserWithPassword: AuthenticationException occured. Throwing exception.", exp);
                            throw exp;
                        }
                          finally{
                             if(authLDAP != null){
                                authLDAP.close();
                                authLDAP = null;
                             }
                          }
                    }
                }
                
                // Reached when directory authentication is off or does not apply. A missing row or
                // credential OID yields INVALID_CRED.
                if ((credDet == null) || (credDet.getCredentialOID() == null)) {
                    logger.debug("Credential details not found in db");
                    loginResult.setResultCode(LoginResult.INVALID_CRED);
                    return loginResult;
                }
                
                // A null or blank user OID yields INVALID_CRED. Scheme 1 below appends this OID to
                // the credential before hashing.
                if(credDet.getUserOID() == null || credDet.getUserOID().trim().equals("")){
                    logger.debug("User details not found");
                    loginResult.setResultCode(LoginResult.INVALID_CRED);
                    return loginResult;
                }

                
		if (credDet.getEncryptedCredential() == null) {
                  logger.debug("authenticateUser: credential not yet set. returning false.");
                  loginResult.setResultCode(LoginResult.INVALID_CRED);
                  return loginResult;
		}

                // Copied before any lockout check, so even a locked or failed result carries days
                // to expiry. Any nonzero needWarning counts as true.
                loginResult.setDaysToExpiry(credDet.getDaysToExpiry());            
                loginResult.setWarningNeeded(credDet.getNeedWarning() != 0);

                // On a login attempt against an admin-locked, hack-locked or inactive account, the
                // hack count rises before the lockout code is returned. Non-login calls get the
                // same code without the increment. A SQLException is rethrown, not folded into the
                // result.
                if (isLogin && ((credDet.getTimeOfLockout() != 0) || 
                                (credDet.getTimeHackedLockout() != 0) ||
                                (credDet.isInactive()))) {
                  try {
                    logger.info("authenticateUser: Failed. Increment Hack count..");
                    DatabaseAccessor.incrementHackCount(credDet.getCredentialOID());
                  } catch (SQLException sqe) {
                    logger.error("authenticateUser: Failed to execute increment hack count"+ sqe.getMessage());
                    throw sqe;
                  }
                }
                  
                    // Checked in fixed order, so an account that is both admin-locked and inactive
                    // reports LOCKED_ADMIN. These early returns skip the cache clearing at the
                    // end.
                    if (credDet.getTimeOfLockout() != 0) {
                      logger.warn("authenticateUser: Account locked by Admin.");
                      loginResult.setResultCode( LoginResult.LOCKED_ADMIN);
                      return loginResult;
                    }
		    if (credDet.getTimeHackedLockout() != 0) {
                      logger.warn("authenticateUser: Account locked due to hack attempt.");
                      loginResult.setResultCode( LoginResult.LOCKED_HACK);
                      return loginResult;
		    }
		    if (credDet.isInactive()) {
                        logger.warn("authenticateUser: Account locked due to inactivity.");
                        loginResult.setResultCode( LoginResult.LOCKED_INACTIVITY);
                        return loginResult;
		    }
                    
		    // A user type other than TYPE_APP_USER or TYPE_END_USER matches neither branch and
		    // reaches the end without this method setting any result code.
		    if (credDet.getUserType() == TYPE_APP_USER) {
//App user authentication  
                      logger.debug("authenticateUser: authentication for APP user");
                      boolean passwordResult = false;
                      byte []userPwdByte = null;

                      // The stored hex string becomes bytes and is decrypted, then compared
                      // exactly and case-sensitively with the supplied value.
                      userPwdByte = CCMEncryption.hexToByte(credDet.getEncryptedCredential());

                      String userPwd = encrypt.decryptPassword(userPwdByte);
                      // A cache hit skips the string comparison, although decryption above has
                      // already run.
                      passwordResult = foundInCache || userPwd.equals(credential);

                    
		      if (passwordResult)
		      {
                         logger.debug("authenticateUser: Authentication Match ...");
			 // Unlike the end-user branch, this reset runs only when the count is already nonzero.
			 if (isLogin && credDet.getHackCount() !=0) {
                           logger.debug("authenticateUser: Reseting Hack count..");
                           try {
                             DatabaseAccessor.resetHackCount(credDet.getCredentialOID());
                           } catch (SQLException sqe) {
                             logger.error("authenticateUser: Failed to execute reset hack count"+ sqe.getMessage());
                             throw sqe;
                           }
			 }

			 // Expiry wins over must-change: daysToExpiry -1 with must-change set gives
			 // EXPIRED_GEN. Either expiry code still counts as a match, so the hack count was
			 // reset, but nothing is cached.
			 if((!credDet.isDoesNotExpire()) && (credDet.getDaysToExpiry() < 0))
			 {
                           logger.warn("authenticateUser: Account credential has expired.");
                           loginResult.setResultCode( LoginResult.EXPIRED_GEN);
			 } else if (credDet.isUserMustChange()){
                           logger.warn("authenticateUser: Account credential has expired due to User must change setting.");
                           loginResult.setResultCode( LoginResult.EXPIRED_USERMUST);
			 }						 
			 else							
			 {
                           logger.debug("Authentication Successful .. Returning true");

                           loginResult.setResultCode(LoginResult.LOGIN_SUCCESS);

			   // Add authentication information to the local cache
			   IMSCacheManager.getInstance().addToCache(userId, credential, credentialType, TYPE_APP_USER);
			 }
	   	      }
		      else 
		      {
                        loginResult.setResultCode(LoginResult.INVALID_CRED);
                        logger.error("authenticateUser: Authentication Failed. ");
			// Only login attempts add a mismatch to the hack count. If the increment throws, the
			// method exits before the cache entry is cleared.
			if (isLogin) {
                          logger.error("authenticateUser: IncrementHackCount.. ");
                          try {
                            DatabaseAccessor.incrementHackCount(credDet.getCredentialOID());
                          } catch (SQLException sqe) {
                            logger.error("authenticateUser: Failed to execute increment hack count"+ sqe.getMessage());
                            throw sqe;
                          }
			  }
		      } //End of Authentication Match else part				    
                    } else if (credDet.getUserType() == TYPE_END_USER) {

                      // Disabled end users are rejected before any hashing but after the lockout
                      // checks, so a locked and disabled account reports the lockout code.
                      if (credDet.getEndUserStatus() == STATUS_INACTIVE) {
                        logger.debug("authenticateUserWithPassword: User Inactive. Returning false.");
                        loginResult.setResultCode( LoginResult.DISABLED);
                        return loginResult;
                      }
//End user authentication
                      String hashedCredential = null;
                      // Set only by scheme 2, when the second hash that DatabaseAccessor returns
                      // equals the stored value.
                      boolean matchAltHash = false;

                      //Hashing of the credential obtained.
                      switch(credDet.getImsInfo()) {
                      // The stored scheme number decides how the input is hashed. Schemes 0 and
                      // any unknown value hash the credential alone. Scheme 1 hashes the
                      // credential followed by the user OID; for example, input pw with OID abc is
                      // hashed as pwabc. Scheme 2 asks DatabaseAccessor for two candidate hashes.
                      case 0:
                        hashedCredential = encrypt.HashTextSHAString(credential);
                        break;
                      case 1:
                        hashedCredential = encrypt.HashTextSHAString(credential + credDet.getUserOID());
                        break;
                      case 2:
                        // Any failure fetching the alternate hashes is rethrown and ends
                        // authentication, unlike the earlier read failure, which was tolerated.
                        try {
                          Hashtable ht = DatabaseAccessor.getAlternateHash(credDet.getCredentialOID(), credential);
                          hashedCredential = (String) ht.get(DatabaseAccessor.ALT_HASH1);
                          String altHash = (String) ht.get(DatabaseAccessor.ALT_HASH2);
                          // Trimmed and compared ignoring case, the same way the primary hash is
                          // compared below.
                          if (altHash != null && altHash.trim().equalsIgnoreCase(credDet.getEncryptedCredential())) {
                            logger.debug("authenticateUser: Matches the alternate hash value");
                            matchAltHash = true;
                          }
                        } catch (Exception ex) {
                          logger.error("authenticateUser: ImsInfo is 2, getAltHash failure");
                          throw ex;
                        }
                        break;
                      default:
                        hashedCredential = encrypt.HashTextSHAString(credential);
                        break;
                      }

		      // A match needs one of three things: a cache hit, the primary hash equal to the
		      // stored value after trimming and ignoring case, or the alternate-hash flag. A null
		      // primary hash fails only its own test.
		      if(foundInCache || (hashedCredential!= null && hashedCredential.trim().equalsIgnoreCase(credDet.getEncryptedCredential())) || matchAltHash) {
                        logger.debug("authenticateUser: Authentication Match. ");
                        // End users reset the hack count on every successful login attempt, even
                        // when it is already zero.
                        if (isLogin) {
                          logger.debug("authenticateUser:Reseting Hack count..");
                          try {
                            DatabaseAccessor.resetHackCount(credDet.getCredentialOID());
                          } catch (SQLException sqe) {
                            logger.error("authenticateUser: Failed to execute reset hack count"+ sqe.getMessage());
                            throw sqe;
                          }
                        }

                        // Same precedence as the app-user branch. Only a plain success is cached,
                        // tagged TYPE_END_USER.
                        if((!credDet.isDoesNotExpire()) && (credDet.getDaysToExpiry() < 0)) {
                          logger.warn("authenticateUser: Account credential has expired.");
                          loginResult.setResultCode( LoginResult.EXPIRED_GEN);
                        } else if (credDet.isUserMustChange()) {
                          logger.warn("authenticateUser: Account credential has expired due to User must change setting.");
                          loginResult.setResultCode( LoginResult.EXPIRED_USERMUST);
                        } else {
                          logger.debug("Authentication Sucessful .. Returning true");

                          loginResult.setResultCode(LoginResult.LOGIN_SUCCESS);

                          // Add authentication information to the local cache
                          IMSCacheManager.getInstance().addToCache(userId, credential, credentialType, TYPE_END_USER);
		        }
		      } else {
                        logger.error("authenticateUser: Authentication Failed. ");
                        if (isLogin) {
                          logger.debug("authenticateUser: IncrementHackCount.. ");
                          try {
                            DatabaseAccessor.incrementHackCount(credDet.getCredentialOID());
                          } catch (SQLException sqe) {
                            logger.error("authenticateUser: Failed to execute increment hack count"+ sqe.getMessage());
                            throw sqe;
                          }
                        }
                        // Set after the increment, so if the increment throws, no code is set and
                        // the cache is left alone.
                        loginResult.setResultCode(LoginResult.INVALID_CRED);
                      } //End of Authentication Match else part
                    }	// End of END USER authentication

                    // END USER or APP USER
                    if (loginResult.getResultCode() == LoginResult.INVALID_CRED) {
                      // Remove from cache
                      IMSCacheManager.getInstance().clearCacheForUser(userId, credentialType);
                    }

           // On the matching paths the code is LOGIN_SUCCESS, EXPIRED_GEN, EXPIRED_USERMUST or
           // INVALID_CRED. The INVALID_CRED case has already cleared the cache for this user and
           // credential type.
           return loginResult;
        }

	/**
	 * Updates a credential based on INPUT parameters
	 *
    * @param userId
	 *          the userId whose credential is being updated
    * @param credentialData
	 *          The new credential data
	 *
    * @param credentialType
	 *          The type of credential.
	 *
    * @param callerUserId
	 *          the userID of the user performing the operation
	 *					this parameter can be null if it is not known who is doing the
	 *					operation. If this parameter is null, then the user must not have a "can't
	 *					change" or "may not change" setting associated with this credential
	 *
	 */		
	public IMSResultObj updateCredential(String userId, String credentialData, 
			int credentialType, String callerUserId) throws Exception {						
                    logger.debug("updateCredential: updating Credentials for userId =" + userId);
                    IMSResultObj result = new IMSResultObj();
                    CredentialDetails credDet = null;
		
                    try{
                        // A SQLException yields IMS_FAILURE instead of throwing. Other exceptions
                        // propagate to the caller.
                        credDet = DatabaseAccessor.readCredentialsFromDB(userId, credentialType, false);
                         logger.debug("updateCredential: readCredential result "+credDet);
                     } catch (SQLException sqe) {
			logger.error("updateCredential: SQL exception reading credentials "+ sqe.getMessage());
                        result.setResultCode(IMSResultObj.IMS_FAILURE);
                        return result;
                    }
		
                    // A row with no credential OID leaves nothing to update.
                    if (credDet.getCredentialOID() == null) {
                        logger.debug("updateCredential:Credential details not found in db");
                        result.setResultCode(IMSResultObj.IMS_FAILURE);
                        return result;
                    }
                    // If credential can't be changed by user and this is the user (or an unknown caller) trying to make the change, return error
                    if ((credDet.isUserCantChange()) && (callerUserId == null || userId.equals(callerUserId))) {
                        logger.debug("updateCredential:User "+ userId +" cannot change credential");
			result.setResultCode(IMSResultObj.CANT_CHANGE_CREDENTIAL);
			return result;
                    }
	
                    // The checks run in order: can't-change, null data, spaces in passwords,
                    // digits-only PINs, then the directory restriction. The first failure decides
                    // the code.
                    if (credentialData == null) {
			result.setResultCode(IMSResultObj.INVALID_CREDENTIAL);
			return result;
                    }
	
                    if ((credentialType == CredentialManagement.CREDENTIAL_PASSWORD) &&
                        (credentialData.indexOf(' ') != -1)) {	// disallow spaces in passwords
			result.setResultCode(IMSResultObj.INVALID_CREDENTIAL);
			return result;
					}
	
					// Just check for all numerics in PINs. Don't check length or strength.
					if (credentialType == CredentialManagement.CREDENTIAL_PIN) {

                        // An empty PIN passes because the loop runs zero times. A PIN like 12a4
                        // fails at index 2. Character.isDigit also accepts non-ASCII digits.
                        for (int i=0; i<credentialData.length(); i++) {
			    if (!Character.isDigit(credentialData.charAt(i))) {
                              logger.debug("updateCredential: Non numeric value entered for PIN");
			      result.setResultCode(IMSResultObj.INVALID_CREDENTIAL);
			      return result;
			    }
			}
	
                                } // credentialType == CREDENTIAL_PIN
                                
                        // End-user passwords cannot be set locally while directory authentication
                        // is on; in that mode authenticateUser sends those passwords to the
                        // directory instead.
                        if((credDet.getUserType()== TYPE_END_USER) && (credentialType == CredentialManagement.CREDENTIAL_PASSWORD)){
                            
                            LDAPConfiguration ldapConfig = null;
                            try{
                                ldapConfig = LDAPConfiguration.getLDAPObject();
                            }
                            catch(SQLException sqlExp){
                  			logger.fatal("updateCredential:Failed to get LDAPConfiguration. Throwing exception", sqlExp);
                  			throw new AuthenticationException(AuthExceptionCodes.AUTH_GENERAL_FAILURE, "Failed to get LDAPConfiguration");
                            }
                            if(ldapConfig.isAuthenticateWCorpDirectory()){
                                logger.error("updateCredential: LDAP authentication enabled. Update of enduser password not allowed");
                                result.setResultCode(IMSResultObj.END_USER_AUTH_LDAP);
                                return result;
                            }
                        }

		
                    // encryptedCredential is the encrypted version of credentialData
                    String encryptedCredential = null;

                    // hashedCredential is the hash version of credentialData hashed with the userOID
                    String hashedCredential = null;

                    // Always 1 once passed on below. authenticateUser reads scheme 1 back as a
                    // hash of the credential followed by the user OID.
                    int imsInfo=0;

	
                    CCMEncryption encrypt = new CCMEncryption();
					
		try{
                            imsInfo = 1;
                            // Computed for every user type. For end users it is also the stored
                            // credential, while app users store a hex encryption instead.
                            hashedCredential = encrypt.HashTextSHAString(credentialData+credDet.getUserOID());

			    if (credDet.getUserType()==TYPE_APP_USER) {
		            	encryptedCredential = encrypt.encryptPasswordHex(credentialData);
			    }
                            else if (credDet.getUserType() == TYPE_END_USER) {
                                encryptedCredential = hashedCredential;
                            }
                	} catch (Exception ex) {
                        	// The failure is only logged. The update below still runs with
                        	// whatever values were assigned before the failure, possibly null.
                        	logger.error("updateCredential: Failed in encryption / hashing of credential");
                        }

				try {
                                    // The plain credential, its encrypted form, its hash, the
                                    // scheme number and the caller all go to DatabaseAccessor. Its
                                    // return code becomes the result code.
                                    int returnCode = DatabaseAccessor.updateCredential(credDet.getCredentialOID(), 
  			    	                                       credentialData, 
			       	                                       encryptedCredential,
			    	                                       hashedCredential,
                                                               imsInfo, callerUserId);
                                    
                    
                    //Clear the cache of the user for which the credential was updated
                    IMSCacheManager.getInstance().clearCacheForUser(userId, credentialType);
                    
                    
                    //If the user had set user must change flag, then unset the flag on the update of the credential by the user.
                    if(returnCode == 0 && credDet.isUserMustChange() && userId.equals(callerUserId)){
                        logger.debug("updateCredential: Reset user must change flag");
                        try{
                            // Passes only userMustChange=false and the existing policy OID, with
                            // every other argument null. This reads the credential row again. A
                            // failure is logged and does not change the returned code.
                            updateFullCredential(userId, credentialType, null, new Boolean(false), null, credDet.getCredentialPolicyOID(), null, null, null);
                        }
                        catch(IMSexception ex){
                            logger.error("updateCredential: Failed reset user must change flag");
                        }
                    }
                    
                    result.setResultCode(returnCode);
                    return result;
			} catch (Exception ex) {
                           // Any exception from the update or the cache clearing is logged and
                           // rethrown unchanged.
                           logger.error("updateCredential: Exception in DatabaseAccesson.updateCredential()");
                           throw ex;
                        }

                    
	} //updateCredential ends
	
    /**
     * Builds the directory-path result from one boolean: LOGIN_SUCCESS or INVALID_CRED with a
     * fixed message, null session and transaction IDs, and no expiry data.
     */
    private LoginResult getLoginResult(boolean isSuccess){
        LoginResult result = new LoginResult();
        if(isSuccess){
            result.setResultCode(LoginResult.LOGIN_SUCCESS);
            result.setMsg("login: Authentication Successful");
        }
        else{
            result.setResultCode(LoginResult.INVALID_CRED);
            result.setMsg("login: Authentication Failed");;
        }
        result.setSessionID(null);
        result.setTransactionID(null);
        return result;
    }
        
	/**
	 * Updates the fields of an existing credential
	 *		
	 * @param userId
	 *          A unique identifier for the user of who's credential is being updated
	 * @param credentialType
	 *          the type of the credential to be updated
	 * @param userCantChange
	 *				If the user can't change this password, this must be true
	 * @param userMustChange
	 *				If the user must change this password, this must  be true
	 * @param credentialPolicyOID
	 *				The credential policy oid string
	 * @param resetHackCount
	 *				If the hack count must be reset, this must be true
	 * @param setLockout
	 *				If the account must be locked out, set this to true. If it must be unlocked , set it to false.
	 */	
	public boolean updateFullCredential(String userId, int credentialType, 
							Boolean userCantChange, Boolean userMustChange, Boolean doesNotExpire,
							String credentialPolicyOID, Boolean resetHackCount, Boolean setLockout, Boolean touchTimeLastAccessed
							) throws IMSexception {
                        logger.debug("updateFullCredential: For userId =" + userId);			
                        CredentialDetails credDet = null;

                        // Every failure is wrapped in IMSexception. A SQLException keeps its own
                        // error code and message; anything else becomes IMS_FAILURE.
                        try{
                            credDet = DatabaseAccessor.readCredentialsFromDB(userId, credentialType, false);
                        } catch(SQLException sqe){
                            logger.error("updateFullCredential: SQL exception reading credentials "+ sqe.getMessage());
                            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
                        } catch(Exception ex){
                            logger.error("updateFullCredential: Exception reading credentials "+ ex.getMessage());
                            throw new IMSexception(IMSexceptionCodes.IMS_FAILURE, IMSexceptionCodes.getMsg(IMSexceptionCodes.IMS_FAILURE), ex);
                        }
		
                        // A missing credential OID throws CRED_NO_CREDENTIALS rather than
                        // returning false.
                        if (credDet.getCredentialOID() == null) {
                            logger.error("updateFullCredential:Credential details not found in db");
                            throw new IMSexception(IMSexceptionCodes.CRED_NO_CREDENTIALS, IMSexceptionCodes.getMsg(IMSexceptionCodes.CRED_NO_CREDENTIALS));
                        }
		
			try{
                            // Returns DatabaseAccessor's boolean unchanged. Any failure is
                            // rewrapped the same way as the read above.
                            return DatabaseAccessor.updateFullCredential(credDet.getCredentialOID(),
                                                                                   userCantChange,
							    		                   userMustChange, 
                                                                                   doesNotExpire,
				 		    			           credentialPolicyOID,
				 		    					   resetHackCount,
				 		    					   setLockout,
                                                                                   touchTimeLastAccessed);
			} catch(SQLException sqe){
                            logger.error("updateFullCredential: SQLException while updating full credential " + sqe.getMessage());
                            throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
			} catch(Exception ex){
                            logger.error("updateFullCredential: Exception while updating full credential " + ex.getMessage());
                            throw new IMSexception(IMSexceptionCodes.IMS_FAILURE, IMSexceptionCodes.getMsg(IMSexceptionCodes.IMS_FAILURE), ex);
			}
			
	} // updateFullCredential ends

	/**
	 * Get Application Credential for the Authenticator
	 * @param userId
	 * User's ID.
	 */
	public String getApplicationCredential(String userId)
					throws IMSexception {
						
		// Validation and the app-user check happen in this call, which throws on any problem, so
		// encCredential is non-null when it returns.
		String encCredential = getEncryptedApplicationCredential(userId);
		CCMEncryption encrypt = new CCMEncryption();
                            
                // Only the decryption is wrapped; its failure becomes INVALID_CREDENTIAL.
                byte []userPwdByte = CCMEncryption.hexToByte(encCredential);
                String credential;
				try {
					credential = encrypt.decryptPassword(userPwdByte);
				} catch (Exception ex) {
                                    logger.error("getApplicationCredential: failed to decryptpassword.... " +
									"Throwing exception");
                                    throw new IMSexception(IMSexceptionCodes.INVALID_CREDENTIAL, 
					   IMSexceptionCodes.getMsg(IMSexceptionCodes.INVALID_CREDENTIAL), ex);
				}                        
		 
		return(credential);		
	} // getApplicationCredential ends
  
	/**
	 * Get Encrypted Application Credential for the Authenticator
	 * @param userId
	 * User's ID.
	 */
	public String getEncryptedApplicationCredential(String userId)
					throws IMSexception {
                                          
		// An empty id reports NOT_VALID_APPLICATION_USER, the same code used below for users that
		// are not app users.
		if (userId == null || userId.length() == 0) {
                  logger.error("getEncryptedApplicationCredential: UserId is NULL.. \t\t\tThrowing exception");
                  throw new IMSexception(IMSexceptionCodes.NOT_VALID_APPLICATION_USER, IMSexceptionCodes.getMsg(IMSexceptionCodes.NOT_VALID_APPLICATION_USER));
		} //if ends
		
		CredentialDetails credDet=null;
							
		try {
			// Always reads the password credential and passes true as the third argument, as login
			// calls do.
			credDet = DatabaseAccessor.readCredentialsFromDB(userId, CredentialManagement.CREDENTIAL_PASSWORD, true);
		} catch(SQLException sqe) {
                  logger.error("getEncryptedApplicationCredential: SQL exception reading credentials "+ sqe.getMessage());
                  throw new IMSexception(sqe.getErrorCode(), sqe.getMessage(), sqe);
		} catch(Exception ex) {
                  logger.error("getEncryptedApplicationCredential: Exception reading credentials "+ ex.getMessage());
                  throw new IMSexception(IMSexceptionCodes.IMS_FAILURE, IMSexceptionCodes.getMsg(IMSexceptionCodes.IMS_FAILURE), ex);
		}

		// A missing row, or a user type other than CredentialManagement.APP_USER, throws. An app
		// user with no stored credential throws CRED_NO_CREDENTIALS.
		if(credDet == null || credDet.getUserType() != CredentialManagement.APP_USER) {
                  logger.error("getEncrptedApplicationCredential: Given UserId is not a valid application user....Throwing exception");
                  throw new IMSexception(IMSexceptionCodes.NOT_VALID_APPLICATION_USER, IMSexceptionCodes.getMsg(IMSexceptionCodes.NOT_VALID_APPLICATION_USER));
		} else if (credDet.getEncryptedCredential() == null){	
                  logger.error("getEncryptedApplicationCredential: Given UserId does not have a valid credential.... Throwing exception");
                  throw new IMSexception(IMSexceptionCodes.CRED_NO_CREDENTIALS, IMSexceptionCodes.getMsg(IMSexceptionCodes.CRED_NO_CREDENTIALS));
		}
		                
		return(credDet.getEncryptedCredential());		
	} // getEncryptedApplicationCredential ends
	
	/**
	 * Encrypt credential based on user type
	 *
	 * @param credential
	 *          Plain credential that needs to be encrypted
	 * @param userType
	 *          Type of user
	 */
    public static String encryptCredential(String credential, int userType) {

		// Returns null for a user type other than APP_USER or END_USER, and whenever encryption or
		// hashing throws, so callers must check for null.
		String encryptedCredential = null;
		CCMEncryption encrypt = new CCMEncryption();
		
		if (userType == CredentialManagement.APP_USER) {
			try {						
				encryptedCredential = encrypt.encryptPasswordHex(credential);						
			 } catch(Exception ex) {            
                   encryptedCredential = null;
			}
		 }
		 else if (userType == CredentialManagement.END_USER) {
			 try {
				 // End users get a plain hash with no user OID appended. This matches scheme 0 in
				 // authenticateUser, not scheme 1, which updateCredential stores.
				 encryptedCredential = encrypt.HashTextSHAString(credential);            
		     } catch (Exception ex) {            
				encryptedCredential = null;
		     }
		 }		
		
		return encryptedCredential;
	}
} // class ends
