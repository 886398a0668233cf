package com.cisco.security.ims.response;

/**
 * Extends Throwable, not Exception, so catch(Exception) does not catch it and callers must catch
 * it by name.
 */
public class IMSexception extends Throwable
{
    private int code_;
    private String msg_;
    public IMSexception(int code, String msg)
    {
        super(msg);
        // msg_ is kept apart from getMessage(); setMsg changes only msg_.
        msg_ = msg;
        code_ = code;
    }
    
    public IMSexception(int code)
    {
        // The message comes from IMSexceptionCodes, so a code with no entry gives a null message.
        super(IMSexceptionCodes.getMsg(code));
        code_ = code;
        msg_ = IMSexceptionCodes.getMsg(code);
    }
    
    public IMSexception(int code, String msg,Throwable th)
    {
        super(msg,th);
        msg_ = msg;
        code_ = code;
    }
    
    public IMSexception()
    {
        // Defaults to INVALID_EXCEPTION, -1, whose message is "Non Defined IMS Exception".
        this(IMSexceptionCodes.INVALID_EXCEPTION);
        
    }
    
    /**
     * Sets the code associated with the exception that is thrown
     * @param code the exception code
     */
    public void setCode(int code)
    {
        code_ = code;
    }
    
    /**
     * gets the code associated with the exception that is thrown
     * @return int the exception code
     */
    public int getCode()
    {
        return code_;
    }
    
    /**
     * Sets the message associated with the exception that is thrown.
     * @param msg the exception message
     */
    public void setMsg(String msg)
    {
        msg_ = msg;
    }
    
    /**
     * gets the message associated with the exception that is thrown.
     * @return String the exception message
     */
    public String getMsg()
    {
        return msg_;
    }
    
}
