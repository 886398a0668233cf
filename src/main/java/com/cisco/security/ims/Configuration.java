/*
 * Declares the Configuration service that IMS hands out: reading one user's credential, listing
 * credentials by failed attempt count, lockout or expiry, and creating, reading, changing and
 * deleting credential policies and their defaults. List results come back as untyped Vectors, and
 * failures as IMSexception.
 */
package com.cisco.security.ims;

import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.CredentialPolicy;
import com.cisco.security.ims.response.IMSexception;

import java.util.Vector;

/**
 * The Configuration service of the IMS: credential policies, their defaults and credential lists.
 */
public interface Configuration {

    public CredentialDetails readCredential(String userid, int credentialType) throws IMSexception;

    public Vector readHackedCredentials(int hackCount) throws IMSexception;

    public Vector readLockedCredentials() throws IMSexception;

    public Vector readExpiredCredentials(int expiryTime) throws IMSexception;

    public Vector readUsersOfCredentialPolicy(String credPolOID) throws IMSexception;

    public String createCredentialPolicy(CredentialPolicy cPol) throws IMSexception;

    public boolean updateCredentialPolicy(CredentialPolicy cPol) throws IMSexception;

    public boolean deleteCredentialPolicy(String credPolOID) throws IMSexception;

    public CredentialPolicy getCredentialPolicy(String credPolOID) throws IMSexception;

    public Vector readCredentialPolicies() throws IMSexception;

    /**
     * userType and credentialType take the CredentialManagement codes: 1 end user, 2 application
     * user; 3 password, 4 PIN.
     */
    public boolean updateCredentialPolicyDefault(int userType, int credentialType, String credPolicyOID,
            String defaultCredential, boolean doesNotExpire, boolean userCantChange,
            boolean userMustChange) throws IMSexception;

    public Vector readCredentialPolicyDefaults() throws IMSexception;
}
