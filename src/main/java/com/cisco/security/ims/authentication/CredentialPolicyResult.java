package com.cisco.security.ims.authentication;

/**
 * The CredentialPolicyResult object is used by the Authentication service to return the CredentialPolicy.
 * It contains the result_, msg_ variables, which have the getters and setters in the Parent class
 *
 */

public class CredentialPolicyResult extends IMSResultObj {
    /**
     * credentialPolicy_ (persistent State) contains the credential policy.
     */
    private CredentialPolicy credentialPolicy_;

    /**
     * Getter for credential policy
     *
     * @return credential policy
     */
    public CredentialPolicy getCredentialPolicy() {
        // Null until setCredentialPolicy is called. The result code and message come from
        // IMSResultObj.
        return credentialPolicy_;
    }

    /**
     * Setter for credential policy
     *
     * @param credentialPolicy the credential policy
     */
    public void setCredentialPolicy(CredentialPolicy credentialPolicy) {
        // Stores the reference as given; a null is accepted.
        this.credentialPolicy_ = credentialPolicy;
    }
} /* com.cisco.security.ims.authentication.CredentialPolicyResult */
