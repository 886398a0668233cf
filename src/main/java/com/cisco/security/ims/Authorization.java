package com.cisco.security.ims;

/**
 * The Authorization service of the IMS (not provided by this implementation).
 */
public interface Authorization {
}
