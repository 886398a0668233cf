package com.cisco.security.ims.authentication;

/**
 * Persistence object to hold the Credential policy defaults
 */

public class CredentialPolicyDefault {
    /**
     * int           userType_;           - use values defined for USER TYPE
     * int           credentialType_;     - use values defined for CREDENTIAL TYPE
     */

    int             userType_;
    /**
     * Type codes are plain ints with no validation here; use the USER TYPE and CREDENTIAL TYPE
     * values named in the comment above. Fields have package access, so classes in this package
     * can read and write them without the accessors.
     */
    int             credentialType_;
    /**
     * Holds the same kind of identifier as CredentialPolicy.getCredentialPolicyOID.
     */
    String          credentialPolicyOID_;

    String          displayName_;

    /**
     * All three flags start false. A fresh object therefore means the user is not forced to
     * change, is allowed to change, and the credential can expire.
     */
    boolean         userMustChange_ = false;
    boolean         userCantChange_ = false;
    boolean         doesNotExpire_ = false;

    /**
     * Setter for UserType_
     *
     * @param userType from the category
     */
    public void setuserType(int userType) {
        // The lowercase "u" still yields the bean property "userType", so it pairs with
        // getuserType.
        this.userType_ = userType;
    }

    /**
     * Getter for UserType_
     *
     * @return userType
     */
    public int getuserType() {
        return userType_;
    }

    /**
     * Setter for CredentialType_
     *
     * @param credentialType from the category
     */
    public void setCredentialType(int credentialType) {
        this.credentialType_ = credentialType;
    }

    /**
     * Getter for CredentialType_
     *
     * @return credentialType
     */
    public int getCredentialType() {
        return credentialType_;
    }

    /**
     * Setter for Credential Policy OID_
     *
     * @param credentialPolicyOID the credential policy OID
     */
    public void setCredentialPolicyOID(String credentialPolicyOID) {
        this.credentialPolicyOID_ = credentialPolicyOID;
    }

    /**
     * Getter for Credential Policy OID_
     *
     * @return credential policy OID
     */
    public String getCredentialPolicyOID() {
        return credentialPolicyOID_;
    }

    /**
     * Setter for Display Name_
     *
     * @param displayName the credential policy display name
     */
    public void setDisplayName(String displayName) {
        this.displayName_ = displayName;
    }

    /**
     * Getter for Display Name_
     *
     * @return credential policy display name
     */
    public String getDisplayName() {
        return displayName_;
    }

    /**
     * Setter for UserMustChange_
     *
     * @param userMustChange whether the user must change the credential
     */
    public void setUserMustChange(boolean userMustChange) {
        this.userMustChange_ = userMustChange;
    }

    /**
     * Getter for UserMustChange_
     *
     * @return whether the user must change the credential
     */
    public boolean getUserMustChange() {
        return userMustChange_;
    }

    /**
     * Setter for UserCantChange_
     *
     * @param userCantChange whether the user is not allowed to change the credential
     */
    public void setuserCantChange(boolean userCantChange) {
        // The bean property here is still "userCantChange", so it pairs with getUserCantChange
        // despite the different capitalisation.
        this.userCantChange_ = userCantChange;
    }

    /**
     * Getter for UserCantChange_
     *
     * @return whether the user is not allowed to change the credential
     */
    public boolean getUserCantChange() {
        return userCantChange_;
    }

    /**
     * Setter for doesNotExpire_
     *
     * @param doesNotExpire the credential boolean flag to note whether password expires or not
     */
    public void setDoesNotExpire(boolean doesNotExpire) {
        this.doesNotExpire_ = doesNotExpire;
    }

    /**
     * Getter for doesNotExpire_
     *
     * @return credential boolean flag to note whether password expires or not
     */
    public boolean getDoesNotExpire() {
        return doesNotExpire_;
    }

    @Override
    public String toString() {
        // Single-line dump of all fields for logging; a null OID or display name prints as "null".
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("userType_ ="+userType_);
        strBuf.append( " credentialType_="+credentialType_);
        strBuf.append( " credentialPolicyOID_="+credentialPolicyOID_);
        strBuf.append( " displayName_="+displayName_);
        strBuf.append( " userMustChange_="+userMustChange_);
        strBuf.append( " userCantChange_="+userCantChange_);
        strBuf.append( " doesNotExpire_="+doesNotExpire_);
        return strBuf.toString();
    }
}
