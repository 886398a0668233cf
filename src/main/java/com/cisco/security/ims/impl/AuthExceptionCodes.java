/*
 * Holds the negative integer codes, -801 to -807, that authentication code puts into
 * AuthenticationException; for example, -802 means an empty or null user id.
 */
package com.cisco.security.ims.impl;

public class AuthExceptionCodes {

	//Exception Codes
	public static final int AUTH_GENERAL_FAILURE =  -801;
	public static final int AUTH_USERID_NULL = -802;
	public static final int AUTH_PASSWORD_NULL = -803;
	public static final int AUTH_PASSWORD_DB_NULL = -804;
	public static final int AUTH_PIN_NULL = -805;
	public static final int AUTH_PIN_DB_NULL = -806;
        public static final int AUTH_LDAP_COMMUNICATION_FAILURE = -807;
    public AuthExceptionCodes() {
    }
}
