package com.cisco.security.ims.authentication;

/**
 * Persistence object to hold the details of a user's credential.
 */

public class CredentialDetails {
    /** Credential OID */
    private String credentialOID_;

    /** OID of the user who holds the credential */
    private String userOID_;

    /** User type: 1 end user, 2 application user */
    private int userType_ = 0;

    /** Credential type: 3 password, 4 PIN */
    private int credentialType_ = 0;

    /** The stored credential: encrypted for an application user, hashed for an end user */
    private String encryptedCredential_;

    /** Whether the credential is not yet set */
    private boolean isEncryptedCredentialNull_ = false;

    /** Whether the user is not allowed to change the credential */
    private boolean userCantChange_ = false;

    /** Whether the user must change the credential */
    private boolean userMustChange_ = false;

    /** Whether the credential never expires */
    private boolean doesNotExpire_ = false;

    /** OID of the credential policy that applies */
    private String credentialPolicyOID_;

    /** Number of failed authentication attempts */
    private int hackCount_ = 0;

    /** Time of the administrator's lockout, seconds since 1970; 0 if not locked */
    private int timeOfLockout_ = 0;

    /** Time the credential was last changed, seconds since 1970 */
    private int timeLastChanged_ = 0;

    /** Time of the lockout after failed attempts, seconds since 1970; 0 if not locked */
    private int timeHackedLockout_ = 0;

    /** Time of the last failed attempt, seconds since 1970 */
    private int timeLastHacked_ = 0;

    /** Status of the end user: 1 active, 2 inactive */
    private int endUserStatus_ = 0;

    /** Whether the credential is locked for inactivity */
    private boolean isInactive_ = false;

    /** Time the credential was last used, seconds since 1970 */
    private int timeLastAccessed_ = 0;

    /** Days until the credential expires; below 0 when it has expired */
    private int daysToExpiry_ = 0;

    /** 1 when an expiry warning is needed, else 0 */
    private int needWarning_ = 0;

    /** How the credential was stored (which hash form) */
    private int imsInfo_ = 0;

    /**
     * Setter for CredentialOID_
     *
     * @param credentialOID credential OID
     */
    public void setCredentialOID(String credentialOID) {
        this.credentialOID_ = credentialOID;
    }

    /**
     * Getter for CredentialOID_
     *
     * @return credential OID
     */
    public String getCredentialOID() {
        return credentialOID_;
    }

    /**
     * Setter for UserOID_
     *
     * @param userOID oID of the user who holds the credential
     */
    public void setUserOID(String userOID) {
        this.userOID_ = userOID;
    }

    /**
     * Getter for UserOID_
     *
     * @return oID of the user who holds the credential
     */
    public String getUserOID() {
        return userOID_;
    }

    /**
     * Setter for UserType_
     *
     * @param userType user type: 1 end user, 2 application user
     */
    public void setUserType(int userType) {
        this.userType_ = userType;
    }

    /**
     * Getter for UserType_
     *
     * @return user type: 1 end user, 2 application user
     */
    public int getUserType() {
        return userType_;
    }

    /**
     * Setter for CredentialType_
     *
     * @param credentialType credential type: 3 password, 4 PIN
     */
    public void setCredentialType(int credentialType) {
        this.credentialType_ = credentialType;
    }

    /**
     * Setter for EncryptedCredential_
     *
     * @param encryptedCredential the stored credential: encrypted for an application user, hashed for an end user
     */
    public void setEncryptedCredential(String encryptedCredential) {
        this.encryptedCredential_ = encryptedCredential;
    }

    /**
     * Getter for EncryptedCredential_
     *
     * @return the stored credential: encrypted for an application user, hashed for an end user
     */
    public String getEncryptedCredential() {
        return encryptedCredential_;
    }

    /**
     * Setter for EncryptedCredentialNull_
     *
     * @param isEncryptedCredentialNull whether the credential is not yet set
     */
    public void setEncryptedCredentialNull(boolean isEncryptedCredentialNull) {
        this.isEncryptedCredentialNull_ = isEncryptedCredentialNull;
    }

    /**
     * Getter for EncryptedCredentialNull_
     *
     * @return whether the credential is not yet set
     */
    public boolean isEncryptedCredentialNull() {
        return isEncryptedCredentialNull_;
    }

    /**
     * Setter for UserCantChange_
     *
     * @param userCantChange whether the user is not allowed to change the credential
     */
    public void setUserCantChange(boolean userCantChange) {
        this.userCantChange_ = userCantChange;
    }

    /**
     * Getter for UserCantChange_
     *
     * @return whether the user is not allowed to change the credential
     */
    public boolean isUserCantChange() {
        return userCantChange_;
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
    public boolean isUserMustChange() {
        return userMustChange_;
    }

    /**
     * Setter for DoesNotExpire_
     *
     * @param doesNotExpire whether the credential never expires
     */
    public void setDoesNotExpire(boolean doesNotExpire) {
        this.doesNotExpire_ = doesNotExpire;
    }

    /**
     * Getter for DoesNotExpire_
     *
     * @return whether the credential never expires
     */
    public boolean isDoesNotExpire() {
        return doesNotExpire_;
    }

    /**
     * Setter for CredentialPolicyOID_
     *
     * @param credentialPolicyOID oID of the credential policy that applies
     */
    public void setCredentialPolicyOID(String credentialPolicyOID) {
        this.credentialPolicyOID_ = credentialPolicyOID;
    }

    /**
     * Getter for CredentialPolicyOID_
     *
     * @return oID of the credential policy that applies
     */
    public String getCredentialPolicyOID() {
        return credentialPolicyOID_;
    }

    /**
     * Setter for HackCount_
     *
     * @param hackCount number of failed authentication attempts
     */
    public void setHackCount(int hackCount) {
        this.hackCount_ = hackCount;
    }

    /**
     * Getter for HackCount_
     *
     * @return number of failed authentication attempts
     */
    public int getHackCount() {
        return hackCount_;
    }

    /**
     * Setter for TimeOfLockout_
     *
     * @param timeOfLockout time of the administrator's lockout, seconds since 1970; 0 if not locked
     */
    public void setTimeOfLockout(int timeOfLockout) {
        this.timeOfLockout_ = timeOfLockout;
    }

    /**
     * Getter for TimeOfLockout_
     *
     * @return time of the administrator's lockout, seconds since 1970; 0 if not locked
     */
    public int getTimeOfLockout() {
        return timeOfLockout_;
    }

    /**
     * Setter for TimeLastChanged_
     *
     * @param timeLastChanged time the credential was last changed, seconds since 1970
     */
    public void setTimeLastChanged(int timeLastChanged) {
        this.timeLastChanged_ = timeLastChanged;
    }

    /**
     * Setter for TimeHackedLockout_
     *
     * @param timeHackedLockout time of the lockout after failed attempts, seconds since 1970; 0 if not locked
     */
    public void setTimeHackedLockout(int timeHackedLockout) {
        this.timeHackedLockout_ = timeHackedLockout;
    }

    /**
     * Getter for TimeHackedLockout_
     *
     * @return time of the lockout after failed attempts, seconds since 1970; 0 if not locked
     */
    public int getTimeHackedLockout() {
        return timeHackedLockout_;
    }

    /**
     * Setter for TimeLastHacked_
     *
     * @param timeLastHacked time of the last failed attempt, seconds since 1970
     */
    public void setTimeLastHacked(int timeLastHacked) {
        this.timeLastHacked_ = timeLastHacked;
    }

    /**
     * Setter for EndUserStatus_
     *
     * @param endUserStatus status of the end user: 1 active, 2 inactive
     */
    public void setEndUserStatus(int endUserStatus) {
        this.endUserStatus_ = endUserStatus;
    }

    /**
     * Getter for EndUserStatus_
     *
     * @return status of the end user: 1 active, 2 inactive
     */
    public int getEndUserStatus() {
        return endUserStatus_;
    }

    /**
     * Setter for Inactive_
     *
     * @param isInactive whether the credential is locked for inactivity
     */
    public void setInactive(boolean isInactive) {
        this.isInactive_ = isInactive;
    }

    /**
     * Getter for Inactive_
     *
     * @return whether the credential is locked for inactivity
     */
    public boolean isInactive() {
        return isInactive_;
    }

    /**
     * Setter for TimeLastAccessed_
     *
     * @param timeLastAccessed time the credential was last used, seconds since 1970
     */
    public void setTimeLastAccessed(int timeLastAccessed) {
        this.timeLastAccessed_ = timeLastAccessed;
    }

    /**
     * Setter for DaysToExpiry_
     *
     * @param daysToExpiry days until the credential expires; below 0 when it has expired
     */
    public void setDaysToExpiry(int daysToExpiry) {
        this.daysToExpiry_ = daysToExpiry;
    }

    /**
     * Getter for DaysToExpiry_
     *
     * @return days until the credential expires; below 0 when it has expired
     */
    public int getDaysToExpiry() {
        return daysToExpiry_;
    }

    /**
     * Setter for NeedWarning_
     *
     * @param needWarning 1 when an expiry warning is needed, else 0
     */
    public void setNeedWarning(int needWarning) {
        this.needWarning_ = needWarning;
    }

    /**
     * Getter for NeedWarning_
     *
     * @return 1 when an expiry warning is needed, else 0
     */
    public int getNeedWarning() {
        return needWarning_;
    }

    /**
     * Setter for ImsInfo_
     *
     * @param imsInfo how the credential was stored (which hash form)
     */
    public void setImsInfo(int imsInfo) {
        this.imsInfo_ = imsInfo;
    }

    /**
     * Getter for ImsInfo_
     *
     * @return how the credential was stored (which hash form)
     */
    public int getImsInfo() {
        return imsInfo_;
    }

    /**
     * To String method
     *
     * @return credentialDetails
     */
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("credentialOID_ =" +credentialOID_+ " userOID_ =" +userOID_);
        strBuf.append(" userType_ =" +userType_+ " credentialType_ =" +credentialType_);
        strBuf.append(" encryptedCredential_ =" +encryptedCredential_+ " isEncryptedCredentialNull_ =" +isEncryptedCredentialNull_);
        strBuf.append(" userCantChange_ =" +userCantChange_+ " userMustChange_ =" +userMustChange_);
        strBuf.append(" doesNotExpire_ =" +doesNotExpire_+ " credentialPolicyOID_ =" +credentialPolicyOID_);
        strBuf.append(" hackCount_ =" +hackCount_+ " timeOfLockout_ =" +timeOfLockout_);
        strBuf.append(" timeLastChanged_ =" +timeLastChanged_+ " timeHackedLockout_ =" +timeHackedLockout_);
        strBuf.append(" timeLastHacked_ =" +timeLastHacked_+ " endUserStatus_ =" +endUserStatus_);
        strBuf.append(" isInactive_ =" +isInactive_+ " timeLastAccessed_ =" +timeLastAccessed_);
        strBuf.append(" daysToExpiry_ =" +daysToExpiry_+ " needWarning_ =" +needWarning_);
        strBuf.append(" imsInfo_ =" +imsInfo_);
        return strBuf.toString();
    }
}
