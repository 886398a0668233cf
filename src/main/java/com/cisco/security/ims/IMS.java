package com.cisco.security.ims;

import com.cisco.security.ims.impl.IMSImpl;

/**
 * The Identity Management System: the entry point to its services.
 */
public interface IMS {

    public Authentication getAuthenticationInterface();

    public Authorization getAuthorizationInterface();

    public Auditing getAuditingInterface();

    public Query getQueryInterface();

    public Configuration getConfigurationInterface();

    /**
     * Holds the one IMS of this process.
     */
    public static class Singleton {
        private static IMS instance_ = null;

        /**
         * @return the IMS instance
         */
        public static synchronized IMS instance() {
            if (instance_ == null) {
                instance_ = new IMSImpl();
            }
            return instance_;
        }
    }
}
