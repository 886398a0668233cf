/*
 * Lazily created singleton that reads LDAP authentication settings from the "dbims" database:
 * whether to authenticate against the corporate directory, the bind DN, the decrypted bind
 * password, user base, user ID attribute, server type, its filter and the host URLs in priority
 * order, plus the service number and the LDAP connection timeout. After loading, it registers with
 * the NCS client for change notifications on the ldapauthentication and ProcessConfig tables. A
 * ProcessConfig update only replaces the timeout, while any other update, and every add or delete,
 * reloads the whole configuration and resets the IMS cache control. If a reload throws
 * SQLException, the NCS client is stopped and the singleton cleared, so the next getLDAPObject
 * call builds and registers a new instance.
 */
package com.cisco.security.ims.impl;

import com.cisco.ccm.dbl.Connector;
import com.cisco.ccm.security.CCMEncryption;
import com.cisco.ccm.util.ncs.JDBString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LDAPConfiguration implements AuthNcsObserver
{
    private static Logger logger = Logger.getLogger( LDAPConfiguration.class );
    /**
     * Static and shared; assigned by each constructor run and set to null by stopNcsClient.
     */
    private static AuthNcsClient ncsClient;  // ncsClient instance for ldap/ims tables.
    /**
     * Created under the class lock in getLDAPObject and cleared by close.
     */
    private static LDAPConfiguration singleLDAPConfig = null;
    /**
     * Number of rows from ldapauthenticationhost on the last full load; valid host indexes are 0
     * to ldapHostCount - 1.
     */
    private int ldapHostCount;
    private HostConfiguration hostConfig[];
    private String bindDN;
    /**
     * Decrypted bind password; if decryption throws, this keeps its previous value, which is null
     * on the first load.
     */
    private String passwd;
    private String userBase;
    private String userSearchAttribute;
    private String userFilter;
    private int ldapDirectoryType;
    private boolean isAuthenticateWCorpDir;

    // LDAP service parameters     
    private static final String DIRSYNC_SERVICE_NAME = "Cisco DirSync";
    private static final String LDAP_CONN_TIMEOUT = "LDAPConnectionTimeout";
    /**
     * Default used unless a TypeService row is found; also matched against tkService in change
     * notifications.
     */
    private int serviceEnum = 27;      
    /**
     * Milliseconds; the database stores seconds, which are multiplied by 1000.
     */
    private int ldapConnTimeout = 5 * 1000; 

    /**
     * One LDAP server: the URL built from host name, port and SSL flag, and the SSL flag itself.
     */
    static class HostConfiguration
    {
        String ldapURL;
        boolean sslEnabled;
    }

    /**
     * Configuration is loaded before registering for notifications, so a failed load throws before
     * any observer is registered; loadServiceInfo runs before loadLdapConnTimeout because the
     * timeout query uses serviceEnum.
     */
    private LDAPConfiguration() throws SQLException
    {
        logger.debug("Constructor: Loading LDAP Configuration.");
        if (false == loadLdapConfig())
        {
          logger.fatal("Constrcutor: Failed to load LDAP HostConfiguration. Throwing SQLException");
          throw new SQLException();
        }
        ncsClient = AuthNcsClient.getInstance();
        ncsClient.register(this, LDAPConfigDBSchema.ldapAuthTableName);
       	ncsClient.register(this, LDAPConfigDBSchema.processConfigTableName);
        logger.debug("Constructor: Successfully loaded LDAP Configuration.");
	    logger.debug("Constructor: get service info");
	    loadServiceInfo();
        logger.debug("Contructor: get ldap connection timeout service parameter info");
 	    loadLdapConnTimeout();
    }

    /**
     * The class lock makes the null check and creation atomic; if the constructor throws,
     * singleLDAPConfig stays null and the next call tries again.
     */
    public static LDAPConfiguration getLDAPObject() throws SQLException
    {
        logger.debug("getLDAPObject: ");
        synchronized(LDAPConfiguration.class)
        {
            if (singleLDAPConfig == null)
            {
                logger.debug("Creating new LDAPConfiguration");
                singleLDAPConfig = new LDAPConfiguration();
            }
        }
        logger.debug("returning singleton object = "+singleLDAPConfig);
        return singleLDAPConfig;
    }

    /**
     * Synchronized on the class, the same lock getLDAPObject takes; loadLdapConfig then takes the
     * instance lock, so getters block until the reload finishes.
     */
    private static synchronized void refreshConfiguration()
    {
        logger.debug("refreshConfiguration: ");
        logger.debug("refreshConfiguration: reloading new LDAPConfiguration");
        try
        {   
            LDAPConfiguration ldapConfig = LDAPConfiguration.getLDAPObject();
            if (ldapConfig != null)
            {
                // The boolean result is not checked here, so the cache control below is reset even
                // when loading stops early.
                ldapConfig.loadLdapConfig();      
                logger.debug("refreshConfiguration: reset the IMS cache based on ldap authentication flag");
                IMSCacheManager.getInstance().setCacheControl(IMSCacheManager.getInstance().readCacheControl());
                logger.debug("refreshConfiguration: reloaded new LDAPConfiguration");
            }
        }   
        catch(SQLException exp)
        {       
            logger.fatal("refreshConfiguration: ", exp);
            close();
        }
    }

    /**
     * Throwing here keeps the singleton from being copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        logger.error("clone: Throwing CloneNotSupportedException");
        throw new CloneNotSupportedException();
    }

    /**
     * count is a zero-based index that must be below getLdapHostCount(), and the host array must
     * have been built by a full load.
     */
    public synchronized String getLdapHostUrl(int count)
    {
        if (hostConfig[count] == null)
        {
          return null;
        }
        return hostConfig[count].ldapURL;
    }

    /**
     * Runs four queries in order on one connection (authentication, system config, filter, hosts),
     * closing each result set before the next; it returns false when a required row or every host
     * row is missing, and throws SQLException from the database.
     */
    private synchronized boolean loadLdapConfig() throws SQLException
    {
        logger.debug("loadLdapConfig: Creating Connector Object");
        Connector conn = new Connector("dbims");     // Connector throws SQLException
        if (conn == null)
        {
            logger.fatal("loadLdapConfig:: Unable to instantiate Connector.");
            return false;
        }
        try {
	    String sql = LDAPConfigDBSchema.SELECT_AUTH_SQL;
        logger.debug("loadLdapConfig: Making SQL query. SQL = "+sql);
        ResultSet rs = conn.executeQuery(sql);
        logger.debug("loadLdapConfig: Returning ResultSet = "+rs);
        // An empty ldapauthentication table counts as a failed load.
        if (rs == null || false == rs.next())
        {
            logger.fatal("loadLdapConfig: Query returns null or emptty Result Set. Query="+sql);
            conn.close();
            return false;
        }
        else
        {
            isAuthenticateWCorpDir = rs.getBoolean(LDAPConfigDBSchema.dbIsAuthenticateWCorpDir);
            logger.debug("loadLdapConfig: DB Returns authenticatewithcorpdir="+isAuthenticateWCorpDir);
            // With corporate directory authentication off, the load counts as successful and every
            // other field keeps its earlier value.
            if (!isAuthenticateWCorpDir)
            {
                rs.close();
                rs = null;
                conn.close();
                return true;
            }
            bindDN = rs.getString(LDAPConfigDBSchema.dbAttrDPBindingDN);
            logger.debug("loadLdapConfig: DB Returns ldapdn="+bindDN);
            String tempPwd = rs.getString(LDAPConfigDBSchema.dbAttrDPBindingPasswd);
            logger.debug("loadLdapConfig: DB Returns ldappassword=<hidden>");

            /* Decrypting ldap password */                                                                            
            CCMEncryption encrypt = new CCMEncryption();                                                           
            // The stored password is hex text; it becomes bytes here and is decrypted below.
            byte [] userPwdByte = CCMEncryption.hexToByte(tempPwd);                              
            try {                                                                                             
              passwd = encrypt.decryptPassword(userPwdByte);  
            } catch (Exception e) {                                                                           
              logger.error("Got excepton while decrypt password - " + e);          
            }    

            userBase = rs.getString(LDAPConfigDBSchema.dbAttrDPSyncBase);
            logger.debug("loadLdapConfig: DB Returns userbase="+userBase);
            rs.close();
            rs= null;
	    
            sql = LDAPConfigDBSchema.SELECT_SYSCONFIG_SQL;
            logger.debug("loadLdapConfig: Making SQL query. SQL = "+sql);
            rs = conn.executeQuery(sql);
            logger.debug("loadLdapConfig: Returning ResultSet = "+rs);
            if (rs == null || false == rs.next())
            {
                logger.fatal("loadLdapConfig:: Query returns null or empty result set. Query="+sql);
                conn.close();
                return false;
            }
            else
            {
		logger.debug("loadLdapConfig: Reading  useridattributename");
                userSearchAttribute = rs.getString(LDAPConfigDBSchema.dbUserSearchAttribute);
                logger.debug("loadLdapConfig: DB Returns useridattributename="+userSearchAttribute);
                ldapDirectoryType = rs.getInt(LDAPConfigDBSchema.dbLDAPServerType);
                logger.debug("loadLdapConfig: DB Returns tkldapserver="+ldapDirectoryType);
            }      
            rs.close();
            rs= null;

            // Fetch the Filter for the LDAP server type   
            sql = LDAPConfigDBSchema.SELECT_FILTER_SQL + " where " + LDAPConfigDBSchema.dbLDAPServerType + "="+ldapDirectoryType;
            logger.debug("loadLdapConfig: Making SQL query. SQL = "+sql);
            rs = conn.executeQuery(sql);
            logger.debug("loadLdapConfig: Returning ResultSet = "+rs);
            if (rs == null || false == rs.next())
            {   
                logger.fatal("loadLdapConfig:: Query returns null or empty Result Set. Query="+sql);
                conn.close();
                return false;
            }
            else
            {
                userFilter= rs.getString(LDAPConfigDBSchema.dbFilter);
                logger.debug("loadLdapConfig: DB Returns filter="+userFilter);
            }
            rs.close();
            rs= null;



            sql = LDAPConfigDBSchema.SELECT_AUTH_HOST_SQL;
            logger.debug("loadLdapConfig: Making SQL query. SQL = "+sql);
            rs = conn.executeQuery(sql);
            logger.debug("loadLdapConfig: Returning ResultSet = "+rs);
            // An empty host table passes this check; the loop then reads no rows and the count
            // check below returns false.
            if (rs == null)  // this field is optional. The following while loop will take care of empty result Set.
            {
                logger.fatal("loadLdapConfig: Query returns null. Query="+sql);
                conn.close();
                return false;
            }
            else
            {
                // Rows go into a vector first because the host count is known only after the
                // result set is read.
                Vector hostConfigsVec = new Vector();     // Need to create a Seperate Vector
                HostConfiguration tempHostConfig=null;
                while (rs.next())
                { 
                    String hostName = rs.getString(LDAPConfigDBSchema.dbLdapHostName);
                    logger.debug("loadLdapConfig: DB Returns hostname="+hostName);
                    String hostPortNumber = rs.getString(LDAPConfigDBSchema.dbLdapHostPortNumber);
                    logger.debug("loadLdapConfig: DB Returns portnumber="+hostPortNumber);
                    tempHostConfig = new HostConfiguration();
                    tempHostConfig.sslEnabled = rs.getBoolean(LDAPConfigDBSchema.dbLdapHostSSLEnabled);
                    if (tempHostConfig.sslEnabled)
                    {
                        tempHostConfig.ldapURL = "ldaps://"+hostName+":"+hostPortNumber;
                    }
                    else
                    {    
                        tempHostConfig.ldapURL = "ldap://"+hostName+":"+hostPortNumber;
                    }
                    logger.debug("loadLdapConfig: DB Returns sslenabled="+tempHostConfig.sslEnabled);
                    hostConfigsVec.add(tempHostConfig);
                }
                rs.close();
                conn.close();
                ldapHostCount = hostConfigsVec.size();
                // On this path ldapHostCount becomes 0 while hostConfig still holds the previous
                // array.
                if (ldapHostCount <= 0)
                {
                    logger.error("loadLdapConfig: 0 LDAP HOST Found.");
                    return false;
                }
                logger.debug("loadLdapConfig: DB Returns ldapHostCount="+ldapHostCount);
                // A new array replaces the old one, keeping the ascending priority order of the
                // query.
                hostConfig = new HostConfiguration[ldapHostCount];
                for(int i=0;i<ldapHostCount;i++)
                {
                    hostConfig[i] = (HostConfiguration)hostConfigsVec.elementAt(i);
                } 
            }
        }
        return true;
        } finally {
            conn.close();
        }
    }

    //===============================================
    //   get the service enum
    //===============================================
    public void loadServiceInfo()
    {
        Connector conn = new Connector("dbims");
        try
        {
            String sql = LDAPConfigDBSchema.SELECT_TYPE_SERVICE_SQL + "'" + DIRSYNC_SERVICE_NAME + "'";
            logger.debug("LDAPConfiguration.loadServiceInfo() SQL: " + sql);
            ResultSet rs = conn.executeQuery(sql);
            while(rs.next())
            {
                serviceEnum = rs.getInt(LDAPConfigDBSchema.dbAttrTSEnum);
		        logger.debug("LDAPConfiguration.loadServiceInfo() serviceEnum = " + serviceEnum);
            }
            rs.close();
            rs = null;
            conn.close();
            // Setting conn to null after closing it stops the finally block from closing it a
            // second time.
            conn = null;
        }
        catch(SQLException se)
        {
            logger.fatal("loadServiceInfo: ",se);
        }
        finally
        {
            if (conn != null) conn.close();
        }
    }

    //================================================== 
    //  get ldap connection timeout information 
    //=================================================
    public void loadLdapConnTimeout()
    {
        Connector conn = new Connector("dbims");
        try
        {
            String sql = LDAPConfigDBSchema.SELECT_PROCESS_CFG_SQL_1+ serviceEnum;
            sql = sql + LDAPConfigDBSchema.SELECT_PROCESS_CFG_SQL_2 + "'";
            sql = sql + LDAP_CONN_TIMEOUT + "'";
            logger.debug("LDAPConfiguration.loadLdapConnTimeout() SQL: " + sql);
            ResultSet rs = conn.executeQuery(sql);
            while(rs.next())
		{
		    String paramValue = rs.getString(LDAPConfigDBSchema.dbAttrPCparamValue);
            		ldapConnTimeout = Integer.parseInt(paramValue) * 1000; // msec   
		}
            logger.debug("LDAPConfiguration.loadLdapConnTimeout() ldapConnTimeout(msec)=" + ldapConnTimeout);
            rs.close(); 
            rs = null; 
            conn.close();                       
            conn = null;                        
        }         
        catch(Exception se)
        {      
            logger.fatal("loadLdapConnTimeout: ",se);
        }   
        finally
        {
            if (conn != null) conn.close();
        }
    }

    /**
     * Applies a ProcessConfig change only when its tkService equals serviceEnum and its parameter
     * name matches LDAPConnectionTimeout ignoring case; NumberFormatException from parsing goes
     * back to updateConfig's caller.
     */
    private synchronized void handleLdapConnTimeoutCN(JDBString cnString)
    {
    	int service = Integer.parseInt(cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCtkService));
        	logger.debug("LDAPConfiguration.handleLdapConnTimeoutCN service enum= " + service);
    	if (service != serviceEnum)
    	{
        		logger.debug("LDAPConfiguration.handleLdapConnTimeoutCN: Not for LDAPConfiguration");
    	    		return;     
    	}
    	String name = cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamName);
       	if (!name.equalsIgnoreCase(LDAP_CONN_TIMEOUT))
    	{
        		logger.debug("LDAPConfiguration.handleLdapConnTimeoutCN: Not for LDAPConfiguration " + name);
    	    		return;     
    	}
        	String value = cnString.getNewValue(LDAPConfigDBSchema.dbAttrPCparamValue);
    	ldapConnTimeout = Integer.parseInt(value) * 1000; // msec
    	logger.debug("LDAPConfiguration.handleLdapConnTimeoutCN: Updated ldapConnTimeout(msec)=" + ldapConnTimeout);
    }

    /**
     * Getters hold the instance lock, the same one loadLdapConfig holds, so they never read a
     * configuration that is halfway through loading.
     */
    public synchronized int getLdapConnTimeout()
    {
  	return ldapConnTimeout;    
    }
    
    public synchronized String getUserIDAttribute()
    {
        return userSearchAttribute;
    }
    
      public synchronized String getUserFilter()
    {   
          return userFilter;
    }
    
    public synchronized int getLDAPServerType()
    {
        return ldapDirectoryType;
    }
    
    public synchronized String getUserBase()
    {
        return userBase;
    }
    
    public synchronized String getBindDN()
    {
        return bindDN;
    }
    
    /**
     * Returns the decrypted plaintext password, not the hex text stored in the database.
     */
    public synchronized String getPassword()
    {
        return passwd;
    }
    
    public synchronized int getLdapHostCount()
    {
        return ldapHostCount;
    }

    public synchronized boolean isAuthenticateWCorpDirectory()
    {
        return isAuthenticateWCorpDir;
    }

    //  Call back from NCS util for data being updated in D.B .
    public void updateConfig(JDBString changeNotificationString)
    {
        String table = changeNotificationString.getTable();
        if (table.equalsIgnoreCase(LDAPConfigDBSchema.processConfigTableName))
        {
            handleLdapConnTimeoutCN(changeNotificationString);
        }
        else
        {
        	logger.debug("updateConfig: Calling refreshConfiguration.");
        	refreshConfiguration();
        }
    }                     

    /**
     * Reloads the full configuration for every table, including ProcessConfig rows.
     */
    public void addConfig(JDBString changeNotificationString)
    {        
    	logger.debug("addConfig: Calling refreshConfiguration.");
    	refreshConfiguration();
    }

    /**
     * Like addConfig, this reloads everything no matter which table the deleted row came from.
     */
    public void deleteConfig(JDBString changeNotificationString)
    {
    	logger.debug("deleteConfig: Calling refreshConfiguration.");
    	refreshConfiguration();
    }
    
    /**
     * The null check makes repeated calls harmless; it runs under the class lock when called
     * through refreshConfiguration and close.
     */
    private static void stopNcsClient()
    {
    	logger.debug("stopNcsClient:");
        if (ncsClient == null)
        {
          logger.debug("stopNcsClient: already stopped.");
          return;         
        }
        logger.debug("stopNcsClient: Stopping Ncs Client.");
        ncsClient.stop();
        ncsClient = null;
    }
    
    /**
     * After this, getLDAPObject creates a fresh instance, which reloads from the database and
     * registers with a new NCS client.
     */
    private static void close()
    {
        stopNcsClient();
        singleLDAPConfig = null;
    }
}
