/*
 * Maps authentication and credential-update result codes to fixed messages, using a static HashMap
 * built once at class load and read through getMsg. The numbering has gaps: nothing is defined for
 * 9 through 17, 23 or 24.
 */
package com.cisco.security.ims.response;

import java.util.HashMap;

public final class IMSresultCodes
{
    /**
     * Keys are String.valueOf of each code, so result 21 is stored under "21".
     */
    private static HashMap result_=null;
    
    /** Authentication result codes **/
	    public static final int NOT_DEFINED = -1;
	    /**
	     * SUCCESSFUL is the only code whose message reports success; -1 maps to the "Non Defined"
	     * text.
	     */
	    public static final int SUCCESSFUL = 0;
	    public static final int AUTH_FAILURE = 1;
	    public static final int AUTH_ADMIN_LOCKED =2;
	    public static final int AUTH_HACKED_LOCKED =3;
	    public static final int AUTH_INACTIVE_LOCKED = 4;
	    public static final int AUTH_EXPIRED_SUCCESS = 5;
	    public static final int AUTH_EXPIRED = 6;
	    public static final int AUTH_LDAP_INACTIVE = 7;
	    public static final int AUTH_MUST_CHANGE = 8;
	    /**
	     * Codes 18 through 26 carry credential-update messages, and the USING_LDAP_AUTH text names
	     * an UpdateCredential failure outright.
	     */
	    public static final int USING_LDAP_AUTH = 18;
	    public static final int INVALID_CRED_LEN = 19;
	    public static final int TRIVIAL_CRED = 20;
	    public static final int DUPLICATE_CRED =21;
	    public static final int TOO_RECENTLY_CHANGED = 22;
	    public static final int INVALID_CREDENTIAL = 25;
        public static final int USER_CANT_CHANGE = 26;
    
    static
    {
        if(result_==null)
        {
	        result_=new HashMap();
	        
	        result_.put(String.valueOf(NOT_DEFINED),"Non Defined IMS Auth Result");
	        result_.put(String.valueOf(SUCCESSFUL),"Successful");
	        result_.put(String.valueOf(AUTH_FAILURE),"Wrong credential");
	        result_.put(String.valueOf(AUTH_ADMIN_LOCKED),"Administrative lock");
	        result_.put(String.valueOf(AUTH_HACKED_LOCKED),"Hack lock");
	        result_.put(String.valueOf(AUTH_INACTIVE_LOCKED),"Inactive lock");
	        result_.put(String.valueOf(AUTH_EXPIRED_SUCCESS),"Expired lock(with ability to change)");
	        result_.put(String.valueOf(AUTH_EXPIRED),"Expired lock");
	        result_.put(String.valueOf(AUTH_LDAP_INACTIVE),"End user status is INACTIVE in LDAP");
	        result_.put(String.valueOf(AUTH_MUST_CHANGE),"User must change");
	        result_.put(String.valueOf(USING_LDAP_AUTH),"LDAP authentication enabled. UpdateCredential failure");
	        result_.put(String.valueOf(INVALID_CRED_LEN),"Invalid credential length");
	        result_.put(String.valueOf(TRIVIAL_CRED),"Trivial credential");
	        result_.put(String.valueOf(DUPLICATE_CRED),"Duplicate credential");
	        result_.put(String.valueOf(TOO_RECENTLY_CHANGED),"Too recently used Credential");
	        result_.put(String.valueOf(INVALID_CREDENTIAL),"Invalid Credential");
            result_.put(String.valueOf(USER_CANT_CHANGE),"User cannot change");
	        
        }
    }
    
    /** Do not instantiate */
    private IMSresultCodes() {}
    
    /** Return the message for the given result code */
    public static String getMsg(int resultCode)
    {
        // Uses the same String key conversion as the initializer. A code without an entry, such as
        // 23, returns null.
        return  (String) result_.get(String.valueOf(resultCode));   
    }
}
