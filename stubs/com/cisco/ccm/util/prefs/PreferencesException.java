/*
 * Stand-in for the CallManager platform's PreferencesException (not Cisco's code): thrown when
 * the settings that Preferences stands for can't be read.
 */
package com.cisco.ccm.util.prefs;

public class PreferencesException extends Exception {

    public PreferencesException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
