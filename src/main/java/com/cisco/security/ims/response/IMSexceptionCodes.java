/*
 * Maps the IMS exception codes declared here to fixed messages. A static HashMap is filled once
 * when the class loads, and lookups go through getMsg. IMSexception's code-only constructor takes
 * its message from getMsg, so a code without an entry gives that exception a null message.
 */
package com.cisco.security.ims.response;

import java.util.HashMap;

public final class IMSexceptionCodes
{
    /**
     * Keys are the codes converted with String.valueOf, so code 803 is stored under "803" and
     * lookups must convert the same way.
     */
    private static HashMap exceptions_=null;
    
    /** supports the synchronized command **/
    public static final int INVALID_EXCEPTION = -1;
    public static final int NO_SYNC_COMMAND = 1;
    public static final int NO_ASYNC_COMMAND = 2;
    
    /** User Authentication errors **/
    public static final int CREDENTIAL_VALUE_NOT_DEFINED = 801;
    public static final int UNKNOWN_CREDENTIAL_NAME = 802;
    public static final int LDAP_COMMUNICATION_EXCEPTION = 803;
    public static final int UNKNOWN_USER_TYPE = 804;
    public static final int UPDATE_CREDENTIAL_FAILURE = 805;
    public static final int NOT_VALID_APPLICATION_USER = 806;
    public static final int DATABASE_COMMUNICATION_EXCEPTION = 807;
    public static final int INVALID_CREDENTIAL = 808;
    public static final int IMS_FAILURE = 809;
    public static final int CRED_NO_CREDENTIALS = 810;
    
    static
    {
        
        // The field is set to null just before this initializer runs, so the test always passes
        // and the map is built exactly once.
        if(exceptions_==null)
        {
        
            exceptions_=new HashMap();
            
	        exceptions_.put(String.valueOf(INVALID_EXCEPTION),"Non Defined IMS Exception");
	        exceptions_.put(String.valueOf(NO_SYNC_COMMAND),"Synchronized Call Not Supported for This Functionality");
	        exceptions_.put(String.valueOf(NO_ASYNC_COMMAND),"ASynchronized Call Not Supported for This Functionality");
            
	        //Authentication exceptions
	        exceptions_.put(String.valueOf(CREDENTIAL_VALUE_NOT_DEFINED),"There is no credential value for the given credential name");
	        exceptions_.put(String.valueOf(UNKNOWN_CREDENTIAL_NAME),"There is no credential type for the given credential name");
	        exceptions_.put(String.valueOf(LDAP_COMMUNICATION_EXCEPTION),"LDAP communication error");
	        exceptions_.put(String.valueOf(UNKNOWN_USER_TYPE),"User type not defined");
	        exceptions_.put(String.valueOf(UPDATE_CREDENTIAL_FAILURE),"Failed to update credentials");
	        exceptions_.put(String.valueOf(NOT_VALID_APPLICATION_USER),"Not a valid application user");
	        exceptions_.put(String.valueOf(DATABASE_COMMUNICATION_EXCEPTION),"Database communication error");
	        exceptions_.put(String.valueOf(INVALID_CREDENTIAL),"Invalid credential information");
	        exceptions_.put(String.valueOf(IMS_FAILURE),"IMS failure");
	        exceptions_.put(String.valueOf(CRED_NO_CREDENTIALS),"No credentials found for the user");
        }
    }
  
    /** Do not instantiate */
    private IMSexceptionCodes() {}
    
    /** Return the message for the given exception code */
    public static String getMsg(int errCode)
    {
        // Converts the code to its String key and casts the raw map value. Any code without an
        // entry, for example 0, returns null rather than throwing.
        return  (String) exceptions_.get(String.valueOf(errCode));
        
    }
    
}
