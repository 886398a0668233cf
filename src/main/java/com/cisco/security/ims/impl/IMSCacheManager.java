package com.cisco.security.ims.impl;

import com.cisco.ccm.dbl.Connector;
import com.cisco.ccm.security.CCMEncryption;
import com.cisco.ccm.util.ncs.JDBString;
import com.cisco.security.ims.timedcache.Cache;
import com.cisco.security.ims.timedcache.CacheManager;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Manages the IMS credential caches and follows changes of the CacheControl
 * configuration parameter.
 * 
 */

public class IMSCacheManager implements AuthNcsObserver {

    private Logger logger = Logger.getLogger(IMSCacheManager.class);
    public static final String CREDENTIAL_TABLENAME = "credential";
    
    private static IMSCacheManager _instance = null;

    /**
     * Static, so one switch governs every instance. Checking and adding return false at once while
     * it is off.
     */
    private static boolean _isCacheEnabled = false;
    
    /**
     * Both caches are keyed by user id alone, so each holds at most one entry per user. Passwords
     * go to one cache; every other credential type goes to the PIN cache.
     */
    private static Cache cache_pin = CacheManager.getInstance(AuthenticationDB.class.getName() + "_PIN");
    private static Cache cache_password = CacheManager.getInstance(AuthenticationDB.class.getName() + "_PASSWORD");

    /**
     * Constructor
     */
    private IMSCacheManager() {
       // Registers for changes to the process configuration table first, then takes the current
       // CacheControl value from the database.
       AuthNcsClient.getInstance().register(this, LDAPConfigDBSchema.processConfigTableName);
       setCacheControl(readCacheControl());
    }
    
    /**
     * This function returns the instance of the IMSCacheManager
     * @return the single IMSCacheManager instance
     */
    public static synchronized IMSCacheManager getInstance() {
      // Synchronized so that concurrent first calls create one instance and register one observer.
      if (_instance == null) {
         _instance = new IMSCacheManager();
      }
      
      return _instance;
    }
    
    /***************************************************************************
     * IMS Cache functions
     ***************************************************************************/
    /**
     * Function to set enable IMSCache
     * @param stat True to enable and False to disable
     */
    private void setIMSCacheEnable(boolean stat) {
    	logger.info("setIMSCacheEnable: "+stat);
    	_isCacheEnabled = stat;
    }
    
    /**
     * Function to set whether IMS Cache is enabled
     * @param cacheControl Cache will be enabled if set to true, disabled otherwise
     */
    public void setCacheControl(boolean cacheControl) {
    	setIMSCacheEnable(cacheControl);
    }
      
    /**
     * Function to check for credential for userId from Cache. If  cache entry exists for the userId its matched
     * @param userId
     * @param credential
     * @param credentialType
     * @return true if credential matches, false otherwise
     */
    public boolean checkForCache(String userId, String credential, int credentialType) {
       	// Return false if the cache is not enabled
       	if(!_isCacheEnabled) return false;
       	
       	CCMEncryption encrypt = new CCMEncryption();
       	try { 
			// Only the SHA hash is stored and compared, so the cache never holds the credential as
			// given.
			String hashCredential = encrypt.HashTextSHAString(credential);
	       	
	       	// Currently the cache is per userID basis, hence only userID is used in the key
	       	Cache.Key cKey = new Cache.Key();
	       	cKey.setKey(userId);
	
	       	// choose a cache based on the credentialType
	       	Cache cache = ((credentialType==CredentialManagement.CREDENTIAL_PASSWORD) ? cache_password : cache_pin);
	
	       	// Check the cache for a matching entry
	       	String cEntry = (String) cache.find(cKey);
	        // No entry means the caller must verify the credential elsewhere.
	        if(cEntry == null) {
	        	return false;
	        }
        	logger.info("checkForCache: cache entry found for "+userId);
	        
	        // Match the credential
	        if(!cEntry.equals(hashCredential)) {
	        	return false;
	        }
       	} catch(Exception ex) {
        	logger.error("checkForCache: Failed in checking the cache for credential "+ex.getMessage());
        	// Any failure in hashing or lookup counts as a miss rather than propagating.
        	return false;
        }
        return true;
     }
    
    /**
     * Function to add a cache entry for userId, crendentialType and credential
     * @param userId
     * @param credential
     * @param credentialType
     * @return true success, false otherwise
     */
    public boolean addToCache(String userId, String credential, int credentialType, long userType) {
       	// Return false if the cache is not enabled
       	if(!_isCacheEnabled) return false;
       	
       	// Don't cache this credential type for these users when directory authentication is enabled
       	try {
	       	// End-user passwords are kept out of the cache while directory authentication is on,
	       	// so each of them is checked against the directory. If the configuration can't be
	       	// read, nothing is cached.
	       	if((LDAPConfiguration.getLDAPObject().isAuthenticateWCorpDirectory() && (userType == AuthenticationDB.TYPE_END_USER) && (credentialType == CredentialManagement.CREDENTIAL_PASSWORD)))
	        	return false;
        } catch(Exception ex) {
        	logger.error("addToCache: Failed to determine the LDAP authentication enable state");
        	logger.error("addToCache: IMS Cache will not be enabled");
        	return false;
        }

       	CCMEncryption encrypt = new CCMEncryption();
        try { 
	        String hashCredential = encrypt.HashTextSHAString(credential);
	        
	       	// choose a cache based on the credentialType
	       	Cache cache = ((credentialType==CredentialManagement.CREDENTIAL_PASSWORD) ? cache_password : cache_pin);
	
	       	// Add an entry to the correct cache
	       	cache.add(new Cache.Key(userId), hashCredential);
	    } catch(Exception ex) {
	     	logger.error("addToCache: Failed to add to cache"+ex.getMessage());
	    	return false;
	    }
       	return true;
    }
    
    /**
     * Function to clear cache for a userId
     * @param userId
     * @return always true
     */
    public boolean clearCacheForUser(String userId, int credentialType) {
     	// Runs whether or not the cache is enabled, so entries left from an enabled period can
     	// still be removed.
     	logger.debug("clearCacheForUser: Removing cache for user "+userId+" credentialType "+credentialType);
     	// Get the cache based on the credentialType
    	Cache cache = (credentialType==CredentialManagement.CREDENTIAL_PASSWORD) ? cache_password : cache_pin;

	    // Remove the cache entry of the user
    	cache.remove(new Cache.Key(userId));
 
    	return true;

    }
    
    /**
     * Function to read CacheControl parameter from Database
     * @return the CacheControl value, false if it can't be read
     */
    public boolean readCacheControl() {
        Connector conn = new Connector("dbims");
        if (conn == null) {
           logger.fatal("setCacheControl:: Unable to instantiate Connector.");
           return false;
        }
        ResultSet rs = null;
        try {
        	rs = conn.executeQuery(LDAPConfigDBSchema.SELECT_CACHE_CONTROL_SQL);
        	// A missing row or a read error leaves the cache disabled.
        	if (!rs.next()) return false;
        	return rs.getBoolean(LDAPConfigDBSchema.dbAttrPCparamValue);
        } catch(Exception ex) {
        	logger.error("readCacheControl: Failed to get the CacheControl parameter");
        	return false;
        } finally {
        	// The connection is closed on every path, including the early returns.
        	if(conn != null) conn.close();
        }
    }
	
	    /*** AuthNCSClient functions - Start ***/
	
	    /**
	     * Function which is called by AuthNClient to push the changed configuration
	     * string to AuthN
	     * 
	     * @param cnString changed configuration string
	     */
	    public void updateConfig(JDBString cnString) {

	       if (cnString.getTable().equalsIgnoreCase(LDAPConfigDBSchema.processConfigTableName)) 
	       { 
	    	   // Only the CacheControl row of the process configuration table matters. "T" in any
	    	   // case enables the cache; any other value disables it.
	    	   if(LDAPConfigDBSchema.dbCacheControl.equals(cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamName)))
	    	   {	   
		    	    logger.debug("updateConfig: Updating for change in CacheControl param");
		    	    String newVal = cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamValue);
		    	    setCacheControl(newVal.equalsIgnoreCase("T"));
	    	   }
	       }
	    }

	    /**
	     * Function which is called by AuthNClient to push the newly added configuration
	     * string to AuthN
	     * 
	     * @param cnString added configuration string
	     */
	    public void addConfig(JDBString cnString) {

	        logger.debug("addConfig: Calling refreshConfiguration.");
	     
	        if (cnString.getTable().equalsIgnoreCase(LDAPConfigDBSchema.processConfigTableName)) 
	        { 
	     	   if(LDAPConfigDBSchema.dbCacheControl.equals(cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamName)))
	     	   {	   
	     		    logger.debug("addConfig: Updating for addition of CacheControl param");
	     		    String newVal = cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamValue);
	     		    setCacheControl(newVal.equalsIgnoreCase("T"));
	     	   }
	        }
	    }
	
	    /**
	     * Function which is called by AuthNClient to push the deleted configuration
	     * string to AuthN
	     * 
	     * @param cnString deleted configuration string
	     */
	    public void deleteConfig(JDBString cnString) {

	        logger.debug("deleteConfig: Calling refreshConfiguration.");
	       
	    	// Deleting the parameter leaves the cache switch in its last state.
	    	if (cnString.getTable().equalsIgnoreCase(LDAPConfigDBSchema.processConfigTableName)) 
	        {
	    		
	        }
	    }

	    /*** AuthNCSClient functions - End ***/
}
