package com.cisco.security.ims.authentication;

import com.cisco.security.ims.response.IMSresultCodes;

/**
 * The LogoutResult object is used by the Authentication service to return the status code to the
 * client upon a logout. The message informs the user about the errors if any
 * 
 */

public class LogoutResult {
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
        // Unlike IMSResultObj, the message here is not derived from the code. Setting the code
        // leaves msg_ unchanged, so callers set both.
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
    public void setResultMsg(String msg) {
        msg_ = msg;
    }

    /**
     * Getter for msg_
     * 
     * @return String the msg_
     */
    public String getResultMsg() {
        // Until setResultMsg is called, this holds the text for code -1, looked up at
        // construction.
        return msg_;
    } /* getResultMsg() */
} /* com.cisco.security.ims.authentication.LogoutResult */
