/*
 * Serves as the IMS entry point, handing out one implementation per service: each call to the
 * authentication or configuration getter builds a new object, and the authorization, auditing and
 * query getters return null.
 */
package com.cisco.security.ims.impl;

import com.cisco.security.ims.Auditing;
import com.cisco.security.ims.Authentication;
import com.cisco.security.ims.Authorization;
import com.cisco.security.ims.Configuration;
import com.cisco.security.ims.IMS;
import com.cisco.security.ims.Query;
import com.cisco.security.ims.authentication.AuthenticationImpl;
import com.cisco.security.ims.configuration.ConfigurationImpl;

public class IMSImpl implements IMS
{

	public Authentication getAuthenticationInterface()
	{
		// No instance is cached here, so two calls yield two distinct objects.
		return new AuthenticationImpl();
	}


	public Authorization getAuthorizationInterface()
	{
		return null;
	}


	public Auditing getAuditingInterface()
	{
		return null;
	}


	public Query getQueryInterface()
	{
		return null;
	}


	public Configuration getConfigurationInterface()
	{
		return new ConfigurationImpl();
	}

}
