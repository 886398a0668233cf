/*
 * Stand-in for the client of the CallManager's database change-notification service (NCS), a
 * server that is not rebuilt here. Starting, subscribing and stopping reach no server; the
 * service's part, handing each notification to the subclass, is a call of process(xml) with a
 * notification in JDBString's form.
 */
package com.cisco.ccm.util.ncs;

public abstract class NcsClient {

    public NcsClient(String application, String host) {
    }

    /** Starts the client that notifications are handed to. */
    public void start(NcsClient client) {
    }

    /** Subscribes to the changes of a table. */
    public void subscribe(String table) {
    }

    /** Stops the client. */
    public void stop() {
    }

    /** Handles one change notification. */
    public abstract void process(String xml);
}
