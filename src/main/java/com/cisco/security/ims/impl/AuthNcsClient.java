/*
 * Keeps a single client per process that subscribes to table change notifications and passes them
 * on to registered observers. register lowercases the table name. It subscribes only the first
 * time any observer lists that table, and it always records the name under the observer. process
 * parses each notification and checks that some observer holds its table. It then calls addConfig,
 * updateConfig or deleteConfig on every observer holding that table, chosen by the action letter
 * i, u or d.
 */
package com.cisco.security.ims.impl;

import com.cisco.ccm.util.ncs.JDBString;
import com.cisco.ccm.util.ncs.NcsClient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AuthNcsClient extends NcsClient {
	/**
	 * Maps each observer to a Vector of the table names it registered. The same table may appear
	 * under several observers.
	 */
	private Hashtable _subscription;
	
	private static AuthNcsClient _instance = null;

	private Logger logger = Logger.getLogger(AuthNcsClient.class);
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AuthNcsClient getInstance() {
		if (_instance == null) {
			_instance = new AuthNcsClient();
		}
		return _instance;
	}

	private AuthNcsClient() {
		super("CCMAuthentication", "localhost");
		logger.debug("Constrcutor: Starting NcsClient.");
		this.start(this);
		_subscription = new Hashtable();
	}

	public void register(AuthNcsObserver obsrv, String tableName) {
		// Lowercased before both the subscription check and storage, so names that differ only in
		// case count as one table.
		tableName = tableName.toLowerCase();
		logger.debug("register: registering for tablename= " + tableName);
		// Only the first registration of a table calls subscribe. Later ones, even from another
		// observer, skip it but still add the observer below.
		if (isSubscribed(tableName))
			logger.error("register: tablename=" + tableName + " already subscribed. Ignoring.");
		else {
			logger.debug("register: subscribing for tablename=" + tableName);
			this.subscribe(tableName);
		}
		addToSubscribed(obsrv, tableName);

	}

    /**
     * process the changenotification string
     *
     * @param[in] String the change notification string
     */
	public void process(String xml) {
		JDBString changeNotificationString = new JDBString(xml);
		logger.debug("process: Received Change Notification Event for Tablename= " + changeNotificationString.getTable());
		if (isSubscribed(changeNotificationString.getTable())) {
			AuthNcsObserver obsrv = null;
			// Walks every observer without stopping at the first match, so each observer that
			// registered the table receives the event.
			Enumeration itr = _subscription.keys();

			while (itr.hasMoreElements()) {
				obsrv = (AuthNcsObserver) itr.nextElement();
				Vector v = (Vector) _subscription.get(obsrv);

				if (v.contains(changeNotificationString.getTable())) {
					// Any action other than u, i or d reaches no observer.
					if (changeNotificationString.getAction().equals("u")) {
						logger.debug("process: Calling UPDATE action");
						obsrv.updateConfig(changeNotificationString);
					} else if (changeNotificationString.getAction().equals("i")) {
						logger.debug("process: Calling INSERT action");
						obsrv.addConfig(changeNotificationString);
					} else if (changeNotificationString.getAction().equals("d")) {
						logger.debug("process: Calling DELETE action");
						obsrv.deleteConfig(changeNotificationString);
					}
				}
			}
		} else {
			logger.debug("process: Tablename= " + changeNotificationString.getTable() + " not subscribed. Ignoring.");
		}
	}

	
	/**
	 * Scans every observer's list in turn and returns true as soon as any list holds the name.
	 */
	private boolean isSubscribed(String tableName) {
		Enumeration keys = _subscription.keys();
		while (keys.hasMoreElements()) {
			Vector v = (Vector) _subscription.get(keys.nextElement());
			if (v.contains(tableName))
				return true;
		}

		return false;

	}

	/**
	 * Creates the observer's list on first use and never adds a name twice, so re-registering the
	 * same table for one observer changes nothing. It always returns true.
	 */
	private boolean addToSubscribed(Object key, String tableName) {
		Vector v = (Vector) _subscription.get(key);
		if (v == null)
			v = new Vector();

		if (!v.contains(tableName))
			v.addElement(tableName);

		_subscription.put(key, v);

		return true;

	}
	/**
	 * Only logs, then delegates to NcsClient's stop. The singleton field still holds this
	 * instance, so getInstance afterwards returns the stopped client.
	 */
	public void stop() {
		logger.debug("stop: Stopping NcsClient.");
		super.stop();
	}

}
