package com.cisco.security.ims.impl;

/**
 * Credential and user types, as the IMS database stores them.
 */
public class CredentialManagement {

    /** credential types */
    public static final int CREDENTIAL_PASSWORD = 3;
    public static final int CREDENTIAL_PIN = 4;

    /** user types */
    public static final int END_USER = 1;
    public static final int APP_USER = 2;
}
