/*
 * Callback contract for table change notifications, with one method each for insert, update and
 * delete.
 */
package com.cisco.security.ims.impl;

import com.cisco.ccm.util.ncs.JDBString;

public interface AuthNcsObserver {
	public void addConfig(JDBString configObject);
	public void updateConfig(JDBString configObject);
	public void deleteConfig(JDBString configObject);

}
