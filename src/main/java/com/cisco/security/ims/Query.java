package com.cisco.security.ims;

/**
 * The Query service of the IMS (not provided by this implementation).
 */
public interface Query {
}
