package com.cisco.security.ims.impl;

import com.cisco.ccm.dbl.Connector;
import com.cisco.ccm.util.prefs.Preferences;
import com.cisco.ccm.util.prefs.PreferencesException;

import org.apache.log4j.Logger;

public class DBConnector extends Connector
{
	private static String strDriver		= null;
	private static String strWriteUrl	= null;
	private static String strReadUrl	= null;
	public static Logger logger   	 	= null;
    

	//*** Static Initializer ***
	static
	{
		// Assigned before the preferences are read, because the catch block below logs through it.
		logger = Logger.getLogger(DBConnector.class);
	
		try
		{
			Preferences prefs = null;					// reference to Registry/(Settings) file.
			prefs = new Preferences( 4 /*IMS*/, "ims");

			strDriver 		= "com.informix.jdbc.IfxDriver";		// Name of the Driver.
			// A missing key yields the text "NO_JDBCURL_PROVIDED" rather than null. If the
			// preferences can't be opened, the driver and both URLs stay null.
			strReadUrl 		= prefs.get("readurl", "NO_JDBCURL_PROVIDED");	// jdbc connect url for "READ-ONLY" queries.
			strWriteUrl 	= prefs.get("writeurl", "NO_JDBCURL_PROVIDED");	// jdbc connect url for "UPDATES,DELETES,INSERTS" statement's. 
			
			logger.debug("DBConnector[static]: strDriver " +strDriver);
			logger.debug("DBConnector[static]: strReadUrl " +strReadUrl);
			logger.debug("DBConnector[static]: strWriteUrl " +strWriteUrl);
		}
		catch(PreferencesException pExp)
		{
			logger.error("DBConnector[static] Error while retrieving Pref data", pExp);
		}
	}


	public static String getReadUrl()
	{
		return strReadUrl;	
	}

	
	public static String getWriteUrl()
	{
		return strWriteUrl;
	}
	

	/*
	 * Constructor with the URL only; uses the default Informix driver.
	 */
	public DBConnector( String strUrl )
	{
		// Uses the driver name set in the static block. It is null if the preferences failed to
		// load.
		super(strDriver, strUrl);	
	}

	/*
	 * Constructor with 2 parameters - Driver name & URL
	 */
	public DBConnector( 	String strJdbcDriver,
							String strUrlPoolName)
	{
		super(strJdbcDriver, strUrlPoolName	);
	}


	
}
