package com.cisco.security.ims.authentication;

import com.cisco.security.ims.response.IMSresultCodes;

/**
 * The LoginResult object is used by the Authentication service to return the status code to the
 * client upon a login. It contains the result_ and a session id for the session.
 * 
 */

public class LoginResult extends IMSResultObj {
    /** login result codes */
    public static final int LOGIN_SUCCESS = IMSresultCodes.SUCCESSFUL;
    /**
     * Same value as IMSResultObj.IMS_FAILURE, because both are AUTH_FAILURE; the two names compare
     * equal.
     */
    public static final int INVALID_CRED = IMSresultCodes.AUTH_FAILURE;
    public static final int LOCKED_ADMIN = IMSresultCodes.AUTH_ADMIN_LOCKED;
    public static final int LOCKED_HACK = IMSresultCodes.AUTH_HACKED_LOCKED;
    public static final int LOCKED_INACTIVITY = IMSresultCodes.AUTH_INACTIVE_LOCKED;
    public static final int EXPIRED_GEN = IMSresultCodes.AUTH_EXPIRED;
    public static final int EXPIRED_USERMUST = IMSresultCodes.AUTH_MUST_CHANGE;
    /**
     * DISABLED is reported with the AUTH_LDAP_INACTIVE code.
     */
    public static final int DISABLED = IMSresultCodes.AUTH_LDAP_INACTIVE;

    /**
     * sessionID_ (persistent State) if the result is successful (Session established) for future
     * communication.
     */
    private String sessionID_;

    /**
     * transactionID_ (persistent State) for the transaction identified in the request.
     */
    private String transactionID_;

    /**
     * daysToExpiry_ (persistent State) returned to the client if his credentials are about to
     * expire and a notification is needed
     */
    private int daysToExpiry_ = 0;

    /**
     * isWarningNeeded_ (persistent State) notifying if credential is about to
     * expire, if true then there will be a non zero value for daysToExpiry_
     */
    private boolean isWarningNeeded_ = false;

    /**
     * Getter for SessionID_
     * 
     * @return String sessionID
     */
    public String getSessionID() {
        return sessionID_;
    }

    /**
     * Setter for SessionID_
     * 
     * @param sessionID Setter for sessionID.
     */
    public void setSessionID(String sessionID) {
        // Null until set; per the field comment, it is set only when a session is established.
        this.sessionID_ = sessionID;
    }

    /**
     * Set the transactionID, if any, that was included in the request.
     * 
     * @param transactionID
     *            The id sent across in the LoginRequest
     */
    public void setTransactionID(String transactionID) {
        // Echoes the ID from the request so the caller can match the reply; null if none was sent.
        this.transactionID_ = transactionID;
    }

    /**
     * Get the transactionID associated with this transaction;
     * 
     * @return String The transaction ID, if any
     */
    public String getTransactionID() {
        return transactionID_;
    }

    /**
     * Get the number of days for which users credentials will expire
     * 
     * @return int Number of days after which user has to get a new credential assigned
     */
    public int getDaysToExpiry() {
        return daysToExpiry_;
    }

    /**
     * Set the days to expiry
     * 
     * @param daysToExpiry
     *            Number of days after which user has to get a new credential assigned
     */
    public void setDaysToExpiry(int daysToExpiry) {
        // Not tied to isWarningNeeded_; whoever fills the result sets both values together.
        this.daysToExpiry_ = daysToExpiry;
    }

    /**
     * @return boolean whether an expiry warning is needed
     */
    public boolean isWarningNeeded() {
        return isWarningNeeded_;
    }

    /**
     * @param needWarning whether an expiry warning is needed
     */
    public void setWarningNeeded(boolean needWarning) {
        // Independent of daysToExpiry_; setting true does not set a day count.
        isWarningNeeded_ = needWarning;
    }

    /**
     * toString method for debugging purpose.
     * 
     * @return LoginResult in a String
     */
    @Override
    public String toString() {
        // Multi-line dump for debugging. The message line is derived from the result code, and the
        // session ID is printed in full.
        String retString = "LoginResult:=\n";
        retString += ("result_ = " + this.getResultCode() + "\n");
        retString += "transactionID_ = " + transactionID_ + "\n";
        retString += "sessionID_ = " + sessionID_ + "\n";
        retString += "daysToExpiry_ = " + daysToExpiry_ + "\n";
        retString += "isWarningNeeded_ =" + isWarningNeeded_ + "\n";
        retString += "msg_ = " + this.getMsg() + "\n";

        return retString;
    } /* toString() */
} /* com.cisco.security.ims.authentication.LoginResult */
