/*
 * Checked exception carrying an integer code and a message. A missing or null message becomes
 * "Message not found", so getErrorMsg never returns null.
 */
package com.cisco.security.ims.impl;

public class AuthenticationException extends java.lang.Exception {

	private int error;
	private String message = "";

	public AuthenticationException(int err){
		this.error = err;
		this.message = new String("Message not found");
	}

	public AuthenticationException(int err, String msg){
		this.error = err;
		if(msg != null)
			this.message = new String(msg);
		else
			this.message = new String("Message not found");
	}

	public int getErrorCode(){
		return error;
	}
	public String getErrorMsg(){
		return message;
	}
}
