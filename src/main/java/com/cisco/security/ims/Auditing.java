package com.cisco.security.ims;

/**
 * The Auditing service of the IMS (not provided by this implementation).
 */
public interface Auditing {
}
