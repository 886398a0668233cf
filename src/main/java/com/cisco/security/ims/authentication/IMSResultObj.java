package com.cisco.security.ims.authentication;

import com.cisco.security.ims.response.IMSresultCodes;

/**
 * Parent object for all the result objects which get returned by the various services.
 * 
 */
public class IMSResultObj {
    /** result codes of the credential services */
    public static final int IMS_FAILURE = IMSresultCodes.AUTH_FAILURE;
    /**
     * These alias IMSresultCodes values, so callers can compare codes through the result classes.
     */
    public static final int INVALID_CREDENTIAL = IMSresultCodes.INVALID_CREDENTIAL;
    public static final int CANT_CHANGE_CREDENTIAL = IMSresultCodes.USER_CANT_CHANGE;
    public static final int END_USER_AUTH_LDAP = IMSresultCodes.USING_LDAP_AUTH;

    /**
     * result_ (persistent State) from the server about the authentication process.
     */
    private int result_ = -1;

    /**
     * msg_ (persistent State) returned by the server
     */
    private String msg_ = IMSresultCodes.getMsg(result_);

    /**
     * Setter for ResultCode_
     * 
     * @param result the result of the service invoked.
     */
    public void setResultCode(int result) {
        // Changing the code also changes what getMsg returns, because the message is derived from
        // it.
        result_ = result;
    }

    /**
     * Getter for Result Code
     * 
     * @return int the result code returned by the result
     */
    public int getResultCode() {
        return result_;
    }

    /**
     * Setter for msg_
     * 
     * @param msg the msg_ for an result of the service invoked.
     */
    public void setMsg(String msg) {
        msg_ = msg;
    }

    /**
     * Getter for the message<br>
     * Gets the Msg from IMSresultCodes file with the result_ as the key.
     * 
     * @return the message for result_.
     */
    public String getMsg() {
        // Looks up the text for the current code on every call, so it always follows
        // setResultCode.
        return IMSresultCodes.getMsg(result_);
    }

    /**
     * @return msg in a String
     */
    @Override
    public String toString() {
        // The message part comes from getMsg, so it matches the current result code.
        String str = " Result Code =" + result_ + " Message =" + this.getMsg();
        return str;
    }
}
