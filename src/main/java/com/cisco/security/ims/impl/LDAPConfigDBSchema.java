/*
 * Names the tables, columns and SQL text used to read LDAP authentication settings, user
 * credentials, service numbers and process parameters from the database. LDAPConfiguration joins
 * these constants into its queries, and several SQL strings stop mid-clause, such as after "pkid="
 * or "Name=", so they only run once the caller appends a value, quoted where the column holds
 * text. Columns in different tables can share a name, such as password in both enduser and
 * applicationuser, so the table constant decides which one is meant.
 */
package com.cisco.security.ims.impl;

class LDAPConfigDBSchema 
{
    /**
     * Single row of ldapauthentication; when authenticatewithcorpdir reads false, loadLdapConfig
     * returns before reading the bind DN, password or user base.
     */
    public static final String ldapAuthTableName = "ldapauthentication";
    public static final String dbAttrDPBindingDN = "ldapdn";
    /**
     * The ldappassword column holds hex text, which loadLdapConfig converts to bytes and decrypts
     * before storing it.
     */
    public static final String dbAttrDPBindingPasswd = "ldappassword";
    public static final String dbAttrDPSyncBase = "userbase";
    public static final String dbIsAuthenticateWCorpDir = "authenticatewithcorpdir";

    public static final String ldapSysConfigTableName = "ldapsystemconfig";
    public static final String dbUserSearchAttribute = "useridattributename";
    /**
     * The tkldapserver number also keys the ldapfilter table, so one value selects both the server
     * type and its filter.
     */
    public static final String dbLDAPServerType = "tkldapserver";

    public static final String ldapAuthHostTableName = "ldapauthenticationhost";
    public static final String dbLdapHostName = "hostname";
    public static final String dbLdapHostPortNumber = "portnumber";
    public static final String dbLdapHostSSLEnabled = "sslenabled";
    /**
     * Host rows are read in ascending priority order through SELECT_AUTH_HOST_SQL, which fixes the
     * index order of the host URLs.
     */
    public static final String dbLdapHostPriority = "priority";
	
    public static final String ldapFilter = "ldapfilter";
    public static final String dbFilter  = "filter";

    public static final String endUserTable             = "enduser";	 // DB user table
    public static final String dbEndUserPassword        = "password";
    public static final String dbEndUserPin             = "pin";
    public static final String dbEndUserUserID          = "userid" ;
    public static final String dbEndUserStatus          = "status" ;

    public static final String applicationTable         = "applicationuser";   // DB application table
    public static final String dbApplicationName        = "name";
    public static final String dbApplicationPassword    = "password";
    
    public static final String credentialTableName      = "credential";
    public static final String dbPkid                   = "pkid";
    public static final String dbfkEndUser              = "fkenduser"; 
    public static final String dbfkAppUser              = "fkapplicationuser"; 
    public static final String dbtkCredential           = "tkcredential"; 
    /**
     * Both strings end at "pkid=", so a key value must be appended before the query can run.
     */
    public static final String SELECT_APPUSER_SQL = "select name from applicationuser where pkid=";
    public static final String SELECT_ENDUSER_SQL = "select userid from enduser where pkid=";

    public static final String dbAttrDPAgreementId       = "pkid";
    public static final String dbAttrDPDirType           = "serverType";
    public static final String dbAttrDPIPAddr            = "ldapipaddr";
    public static final String dbAttrDPPort              = "ldapportnum";
    public static final String dbAttrDPSSLEnabled        = "sslenabled";

    public static final String  dbAttrDPFailureTime      = "failureTime";
    public static final String  dbAttrDPRetryTime        = "retryTime";
    public static final String  dbAttrDPName             = "name";
    public static final String  dbAttrDPSyncNow          = "syncNow";
    public static final String  dbAttrDPInvocationId     = "invocationID";
    public static final String  dbAttrDPSyncStatus       = "syncStatus";
    public static final String  dbAttrDPConnectedHost    = "connectedLdapHost";
    public static final String  dbAttrDPHighestCommittedUSN   = "highestCommittedUSN";	
    public static final String  ldapDN                = "distinguishedName";
  

    // service enumeration
    public static final String typeServiceTableName        = "TypeService";
    public static final String dbAttrTSServiceName         = "Name";
    public static final String dbAttrTSEnum                = "Enum";
    /**
     * The caller appends a quoted name; with "Cisco DirSync" this becomes select Enum from
     * TypeService where Name='Cisco DirSync'.
     */
    public static final String SELECT_TYPE_SERVICE_SQL = "select Enum from TypeService where Name=";

    public static final String processConfigTableName     = "ProcessConfig";
    public static final String dbAttrPCparamName          = "ParamName";
    public static final String dbAttrPCparamValue         = "ParamValue";
    public static final String dbAttrPCtkService          = "tkService";

    public static final String dbCacheControl             = "CacheControl";
    public static final String SELECT_CACHE_CONTROL_SQL = "select ParamValue from ProcessConfig where ParamName = 'CacheControl' ";
    /**
     * SQL_1 takes a service number, then SQL_2 and a quoted parameter name follow, giving for
     * example select ParamValue from ProcessConfig where tkService=27 AND
     * ParamName='LDAPConnectionTimeout'.
     */
    public static final String SELECT_PROCESS_CFG_SQL_1 = "select ParamValue from ProcessConfig where tkService=";
    public static final String SELECT_PROCESS_CFG_SQL_2 = " AND ParamName=";

    public static final String SELECT_SYSTEM_SQL 		= "select * from ldapsystemconfig";
    public static final String SELECT_AUTH_SQL			= "select * from ldapauthentication";
	public static final String SELECT_AUTH_HOST_SQL		= "select * from ldapauthenticationhost order by priority asc ";
    public static final String SELECT_SYSCONFIG_SQL 	= "select * from ldapsystemconfig";
    /**
     * These three strings end right after the my_lower call, so the caller must append the
     * comparison operator and value.
     */
    public static final String SELECT_PASSWORD_SQL = "select password, status from enduser where my_lower(userid)";
    public static final String SELECT_PIN_SQL = "select pin, status from enduser where  my_lower(userid)";
    public static final String SELECT_PASSWORD_APP_SQL = "select password from applicationuser where my_lower(name)";
    /**
     * Carries no where clause; loadLdapConfig appends " where tkldapserver=" and the server type
     * number read from ldapsystemconfig.
     */
    public static final String SELECT_FILTER_SQL =  "select filter from ldapfilter";
}
