package com.cisco.security.ims.authentication;

/**
 * Persistence object to hold the Credential policy.
 */

public class CredentialPolicy {
    /** Credential Policy OID */
    private String credentialPolicyOID_;

    /** Unique credential policy name, used by administrators to configure. */
    private String displayName_;

    /**
     * The length after which, if no successful authentication attempts occur for a credential, the
     * failed authentication attempt count associated with the credential is reset to zero.
     */
    private int hackResettime_ = 0;

    /**
     * When maximum number of failed authentications has occurred, credential is locked out for:
     * lockoutDuration_ * 60 seconds Set lockoutDuration_=0 to indicate permanent lockout ;i.e.
     * credential cannot be automatically unlocked. lockoutDuration_ expressed in minutes
     */
    private int lockoutDuration_ = 0;

    /**
     * Password expiry - When non-zero, indicates the length of time after which passwords expire.
     */
    private int maxDays_ = 0;

    /** Maximum number of failed authentication attempts. One attempt is counted per credential. */
    private int maxHacks_ = 0;

    /**
     * minDuration_ - Amount of time that must pass before a new partner/employee is allowed to 
     * change the password
     */
    private int minDuration_ = 0;

    /**
     * If minLength_ is zero, the password value may be empty. 
     * If this value is greater than zero, it indicates the minimum number of characters that the
     * password value must contain in order to be a valid credential for that policy. 
     */
    private int minLength_ = 0;

    /**
     * When not checking credential history, set prevCredentialcount_ to 0.
     */
    private int prevCredentialcount_ = 0;

    /**
     * If true, user's new credential must not contain same characters in same positions as the
     * existing credential.
     */
    private boolean trivialCredentialChecking_ = false;

    /** Indicates whether this is a default credential policy */
    private boolean isStandard_ = false;

    /**
     * Specifies the number of days prior to credential expiration that the application server
     * displays a text warning to the net admin or user when they start the application. For
     * passwords, the default is zero, which implies warning is never displayed.
     */
    private int expiryWarningDays_ = 0;

    /**
     * Maximum number of days of inactivity that can lapse before the credential is disabled.
     */
    private int maxInactiveDays_ = 0;

    /**
     * Setter for Credential Policy OID_
     *
     * @param credentialPolicyOID the credential policy OID
     */
    public void setCredentialPolicyOID(String credentialPolicyOID) {
        // The OID is stored as given, with no format check. A null is accepted and prints as
        // "null" in toString.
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
     * Setter for Hack ResetTime_
     *
     * @param hackResettime the credential policy hack reset time
     */
    public void setHackResetTime(int hackResettime) {
        // Stored without a range check; 0 is the field default and the value is used as is.
        this.hackResettime_ = hackResettime;
    }

    /**
     * Getter for Hack ResetTime_
     *
     * @return credential policy hack reset time
     */
    public int getHackResetTime() {
        return hackResettime_;
    }

    /**
     * Setter for Lockout Duration_
     *
     * @param lockoutDuration the credential policy lockout duration
     */
    public void setLockoutDuration(int lockoutDuration) {
        // Value is in minutes, so 15 means a lockout of 15 * 60 = 900 seconds. Per the field
        // comment, 0 means a permanent lockout, not "no lockout".
        this.lockoutDuration_ = lockoutDuration;
    }

    /**
     * Getter for Lockout Duration_
     *
     * @return credential policy lockout duration
     */
    public int getLockoutDuration() {
        return lockoutDuration_;
    }

    /**
     * Setter for Max Days_
     *
     * @param maxDays the credential policy maximum number of days
     */
    public void setMaxDays(int maxDays) {
        // 0 is the default and, per the field comment, means passwords do not expire.
        this.maxDays_ = maxDays;
    }

    /**
     * Getter for MaxDays_
     *
     * @return credential policy maximum number of days
     */
    public int getMaxDays() {
        return maxDays_;
    }

    /**
     * Setter for MaxHacks_
     *
     * @param maxHacks the credential policy Maximum number of hacks
     */
    public void setMaxHacks(int maxHacks) {
        // No range check here; zero and negative counts are stored unchanged.
        this.maxHacks_ = maxHacks;
    }

    /**
     * Getter for Max Hacks_
     *
     * @return credential policy maximum number of Hacks
     */
    public int getMaxHacks() {
        return maxHacks_;
    }

    /**
     * Setter for Min Duration_
     *
     * @param minDuration the credential policy delta in hours, the minimum time between two
     *                    password changes
     */
    public void setMinDuration(int minDuration) {
        // Unit is hours per the parameter doc, unlike the day-based fields maxDays_ and
        // expiryWarningDays_. For example, 24 means one day must pass between two changes.
        this.minDuration_ = minDuration;
    }

    /**
     * Getter for Min Duration_
     *
     * @return credential policy delta in hours, the minimum time between two password changes
     */
    public int getMinDuration() {
        return minDuration_;
    }

    /**
     * Setter for Min Length_
     *
     * @param minLength the credential policy minimum number of characters that the password value
     *                  must contain
     */
    public void setMinLength(int minLength) {
        // 0 lets an empty password satisfy the policy; any positive value is the required
        // character count.
        this.minLength_ = minLength;
    }

    /**
     * Getter for Min Length_
     *
     * @return credential policy minimum number of characters that the password value must contain
     */
    public int getMinLength() {
        return minLength_;
    }

    /**
     * Setter for TrivialCredential Checking_
     *
     * @param trivialCredentialChecking the credential policy new credential cannot have same
     *                                  character sequence as existing credential
     */
    public void setTrivialCredentialChecking(boolean trivialCredentialChecking) {
        this.trivialCredentialChecking_ = trivialCredentialChecking;
    }

    /**
     * Getter for TrivialCredentialChecking_
     *
     * @return credential policy new credential cannot have same character sequence as existing
     *         credential
     */
    public boolean getTrivialCredentialChecking() {
        return trivialCredentialChecking_;
    }

    /**
     * Setter for PrevCredentialcount_
     *
     * @param prevCredentialcount the credential policy number of credentials to match against the
     *                            new credential
     */
    public void setPrevCredentialCount(int prevCredentialcount) {
        // 0 means the credential history is not checked at all.
        this.prevCredentialcount_ = prevCredentialcount;
    }

    /**
     * Getter for PrevCredentialCount_
     *
     * @return credential policy number of credentials to be matched against the new credential
     */
    public int getPrevCredentialCount() {
        return prevCredentialcount_;
    }

    /**
     * Setter for Expiry Warning Days_
     *
     * @param expiryWarningDays the credential policy number of days before credential expiry in
     *                          which the user is warned
     */
    public void setExpiryWarningDays(int expiryWarningDays) {
        // Counted in days before expiry; the default 0 means the warning is never shown.
        this.expiryWarningDays_ = expiryWarningDays;
    }

    /**
     * Getter for Expiry Warning Days_
     *
     * @return credential policy number of days before credential expiry in which the user is warned
     */
    public int getExpiryWarningDays() {
        return expiryWarningDays_;
    }

    /**
     * Setter for Standard_
     * @param isStandard true indicates that the credential policy is a default credential policy
     *                   false implying that the credential policy may be changed.
     */
    public void setStandard(boolean isStandard) {
        // With setStandard and isStandard, JavaBeans naming exposes this as the boolean property
        // "standard".
        this.isStandard_ = isStandard;
    }

    /**
     * Getter for isStandard_
     *
     * @return default credential policy or not
     */
    public boolean isStandard() {
        return isStandard_;
    }

    /**
     * Setter for credential policy MaxInactiveDays_
     *
     * @param maxInactiveDays maximum number of days of inactivity, the maximum number of days
     *                        that can lapse before the credential is disabled
     */
    public void setMaxInactiveDays(int maxInactiveDays) {
        // Counted in days of inactivity before the credential is disabled; stored without a range
        // check.
        this.maxInactiveDays_ = maxInactiveDays;
    }

    /**
     * Getter for credential policy MaxInactiveDays_
     *
     * @return maximum number of days of inactivity, the maximum number of days that can lapse before
     *         the credential is disabled
     */
    public int getMaxInactiveDays() {
        return maxInactiveDays_;
    }

    /**
     * To String method
     *
     * @return credentialPolicy
     */
    @Override
    public String toString() {
        // Builds a one-line dump of every policy setting for logging. Null strings appear as the
        // text "null". This class holds no credential values, only policy settings.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("credentialPolicyOID_ =" +credentialPolicyOID_);
        strBuf.append( " displayName_ ="+displayName_+ " hackResettime_="+hackResettime_);
        strBuf.append( " lockoutDuration_ =" +lockoutDuration_+ " maxDays_="+maxDays_);
        strBuf.append( " maxHacks_ ="+maxHacks_+ " minDuration_="+minDuration_);
        strBuf.append( " minLength_ =" +minLength_+ " minLength_="+minLength_);
        strBuf.append( " prevCredentialcount_ =" +prevCredentialcount_ );
        strBuf.append( " trivialCredentialChecking_ =" +trivialCredentialChecking_);
        strBuf.append( " isStandard_ =" +isStandard_+ " expiryWarningDays_="+expiryWarningDays_);
        strBuf.append( " maxInactiveDays_ =" +maxInactiveDays_);
        return strBuf.toString();
    }
}
