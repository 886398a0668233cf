package com.cisco.security.ims.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/** This class implements LDAP authentication interface*/
public class AuthenticationLDAP {
	/**
	 * Hashtable for LDAP parameters
	 */
	private Hashtable env;

	private DirContext ctx = null;

	private static int MAX_TRIES = 3;

	private static final String JAVA_TRUST_STORE = "javax.net.ssl.trustStore";

	private static final String DIRECTORY_TRUST_STORE = "/usr/local/cm/.security/Directory/trust-certs/.directory-trust.keystore";

	private static final String LDAP_SOCKET_FACTORY = "java.naming.ldap.factory.socket";

	private int ldapUrlIndexUsed = 0;

	private static final short STATUS_INACTIVE = 2;
	/**
	 * Logger
	 */
	static private Logger logger = Logger.getLogger(AuthenticationLDAP.class);

	/**
	 * Initial context
	 */
	static final String INITIAL_CONTEXT = "com.sun.jndi.ldap.LdapCtxFactory";

	LDAPConfiguration ldapConfig;

	/**
	 * Constructor 1.
	 * 
	 */
	public AuthenticationLDAP() throws SQLException {
		logger.debug("Constructor: ");
		logger.debug("Constructor: getting LDAPConfiguration object.");
		ldapConfig = LDAPConfiguration.getLDAPObject();

		if (ldapConfig == null) {
			logger.fatal("Constructor: Failed to get LDAPConfiguration.");
			return;
		}
		logger.debug("Constructor: got LDAPConfiguration object.");
	}

	/**
	 * This method creates connection. Tries to connect to the configured LDAP
	 * servers in turn, retrying each server a few times on communication
	 * errors before moving on to the next one.
	 * 
	 * 
	 * @return true if a connection was made, false otherwise.
	 */
	private synchronized boolean makeConnection() throws Exception {
		int ldapURLIndex = 0;
		int numOfRetries = 0;
		int maxRetries = 3;
		String ldapURL;
		int NumOfURLs;
		int timeout = ldapConfig.getLdapConnTimeout();

		logger.debug("makeConnection:");

		NumOfURLs = ldapConfig.getLdapHostCount();

		logger.debug("makeConnection: NumOfURLs=" + NumOfURLs);
		logger.debug("makeConnection: timeout(msec)=" + timeout);

		// Creates environment object.
		env = new Hashtable(5, 0.75f);

		// Specifies the initial context
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);

		// Simple authentication mechanism
		env.put(Context.SECURITY_AUTHENTICATION, "simple");

		env.put(Context.REFERRAL, "follow");

		while (ldapURLIndex < NumOfURLs) {
			ldapURL = ldapConfig.getLdapHostUrl(ldapURLIndex);

			logger.debug("makeConnection: ldapURL[" + ldapURLIndex + "]="
					+ ldapURL);

			// URL of LDAP server
			env.put(Context.PROVIDER_URL, ldapURL);

			// Bind DN(distinguished name)
			env.put(Context.SECURITY_PRINCIPAL, ldapConfig.getBindDN());

			// Password for Bind DN
			env.put(Context.SECURITY_CREDENTIALS, ldapConfig.getPassword());

			// Connection timeout
			env
					.put("com.sun.jndi.ldap.connect.timeout", Integer
							.toString(timeout));

			setSocketFactory(env, ldapURL);

			try {
				// Gets an initial context
				logger.debug("makeConnection: Creating InitialDirContext");
				ctx = new InitialDirContext(env);
				logger
						.debug("makeConnection: Creating InitialDirContext Success. Returning true.");

				ldapUrlIndexUsed = ldapURLIndex;

				return true;
			} catch (CommunicationException e) {

				logger.error("makeConnection: CommunicationException - "
						+ e.toString());

				if (numOfRetries < maxRetries) {
					logger.debug("makeConnection: retry number="
							+ numOfRetries + ", max-retries=" + maxRetries);
					logger
							.debug("makeConnection: sleeping for 100 milliseconds.");
					Thread.sleep(100);
					numOfRetries++;
				} else {
					/* Retries exceeded increment to the next LDAP server */
					logger.debug("makeConnection: incrementing ldapURLIndex");
					ldapURLIndex++;
					numOfRetries = 0;
				}
			}
		}
		logger.debug("makeConnection: returning false");
		return false;

	}

	/**
	 * This method authenticates the user credential with the LDAP
	 * server. It searches the directory for the entry of the user and then
	 * binds with the DN of that entry and the given password.
	 * 
	 * 
	 * @param userName
	 *            User name of user trying to authenticate
	 * @param userpasswd
	 *            Credential of the user.
	 * @return authenticationStatus - A boolean value is returned. "true" if
	 *         authenticated else "false".
	 */
	public boolean authenticateUserWithPassword(String userName,
			String userpasswd) throws Exception {
		logger.debug("authenticateUserWithPassword: userName=" + userName);

		String dn = "";
		String filter = "";
		NamingEnumeration userEnum = null;

		try {
			if (userName == null || userName.trim().equals("")
					|| userpasswd == null || userpasswd.trim().equals("")) {
				logger
						.debug("authenticateUserWithPassword: userName or userpasswd is null or empty. Returning false.");

				return false;
			}

			if (ctx == null) {
				if (!makeConnection()) {
					logger
							.debug("authenticateUserWithPassword: makeConnection failed - throwing AuthenticationException. error 1.");
					throw new AuthenticationException(AuthExceptionCodes.AUTH_LDAP_COMMUNICATION_FAILURE,
							"error 5");
				}
			}

			SearchControls constraints = new SearchControls();
			String[] attrsToReturn = new String[1];
			attrsToReturn[0] = "distinguishedName";
			constraints.setReturningAttributes(attrsToReturn);

			filter = "(&"
					+ ldapConfig.getUserFilter()
					+ "("+ldapConfig.getUserIDAttribute()+"="
					+ escapeFilter(userName) + "))";

			logger.debug("authenticateUserWithPassword: filter=" + filter);
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			int connectionTryCount = 0;
			boolean operationFlag = false;
			String userBase = this.getUserBase(userName);

			logger
					.debug("authenticateUserWithPassword: connectionTryCount="
							+ connectionTryCount);
			while (!operationFlag && connectionTryCount <= MAX_TRIES) {
				logger.debug("authenticateUserWithPassword: operationFlag="
						+ operationFlag + ", connectionTryCount="
						+ connectionTryCount);
				try {
					logger.debug("authenticateUserWithPassword: performing search with userBase="+userBase+", filter="+filter+", constraints="+constraints);
					userEnum = ctx
							.search(userBase, filter, constraints);
					logger.debug("authenticateUserWithPassword: userEnum="
							+ userEnum);
					operationFlag = true;
				} catch (CommunicationException t) {
					logger.error(
							"authenticateUserWithPassword: CommunicationException",
							t);
					connectionTryCount++;
					// the connection is lost: search again on a new one
					close();
					if (!makeConnection()) {
						throw new AuthenticationException(AuthExceptionCodes.AUTH_LDAP_COMMUNICATION_FAILURE, "error 5");
					}
				} catch (Exception t) {
					t.printStackTrace();
					throw t;
				}
			} // end while

			logger.debug("authenticateUserWithPassword: connectionTryCount="
					+ connectionTryCount + ", MAX_TRIES=" + MAX_TRIES);
			if (connectionTryCount > MAX_TRIES) {
				logger
						.error("authenticateUserWithPassword: Throwing AuthenticationException. Failed to parse dn");
				throw new AuthenticationException(-2010,
						"Failed to parse dn \n");
			}

			logger.debug("authenticateUserWithPassword: userEnum = " + userEnum);
			if (null != userEnum && userEnum.hasMore()) {

				SearchResult userEntry = (SearchResult) userEnum.next();

				logger.debug("authenticateUserWithPassword: userEntry = "
						+ userEntry);

				if (userEntry.isRelative()) {
					logger
							.debug("authenticateUserWithPassword: userEntry is relative.");

					// to obtain the name of this entry relative to the context
					// of the search
					dn = userEntry.getName();
					dn = processName(dn) + ", " + userBase;
					logger.debug("authenticateUserWithPassword: dn=" + dn);
				} else {
					logger
							.debug("authenticateUserWithPassword: userEntry is not relative.");

					dn = userEntry.getName();
					dn = processName(dn);
					logger.debug("authenticateUserWithPassword: dn=" + dn);

					if (isLDAPURL(dn)) {
						dn = java.net.URLDecoder.decode(dn, "UTF-8");
						logger
								.debug("authenticateUserWithPassword: dn is LDAPURL="
										+ dn);

						dn = convertToBindDN(dn);
						logger
								.debug("authenticateUserWithPassword: dn after convertToBindDN="
										+ dn);

						if (null == dn || dn.length() == 0) {
							logger
									.error("authenticateUserWithPassword: Throwing AuthenticationException. Failed to parse dn.");

							throw new AuthenticationException(
									-2010,
									"Failed to parse dn \n");
						}
					}
				}

				logger
						.debug("authenticateUserWithPassword: calling authenticate with dn="
								+ dn);
				return authenticate(dn, userpasswd);
			} else
			{
				logger
						.debug("authenticateUserWithPassword: Search returns null or empty Enum");
				return false;
			}
		} catch (Exception e) {
			logger
					.error("authenticateUserWithPassword: Throwing Exception."
							+ e.toString());
			throw e;
		}
	}

	/**
	 * This method authenticates the LDAP username. It uses
	 * username and credential 'given by user'.
	 * 
	 */
	private boolean authenticate(String dn, String password) throws Exception {
		logger.debug("authenticate: dn=" + dn);

		DirContext ctxTemp = null;
		int timeout = ldapConfig.getLdapConnTimeout();

		if (dn == null || dn.trim().equals("") || password == null
				|| password.trim().equals("")) {
			logger
					.debug("authenticate: dn or password is null or empty. Returning false. "
							+ "Authentication failed.");

			return false;
		}

		// Creates environment object. //Used local for using with this function
		Hashtable env1 = new Hashtable(5, 0.75f);

		// Specifies the initial context
		env1.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);

		// URL of LDAP server
		env1.put(Context.PROVIDER_URL, ldapConfig
				.getLdapHostUrl(ldapUrlIndexUsed));

		// Simple authentication mechanism
		env1.put(Context.SECURITY_AUTHENTICATION, "simple");

		// Principal DN
		env1.put(Context.SECURITY_PRINCIPAL, dn);

		// User credential provided by user
		env1.put(Context.SECURITY_CREDENTIALS, password);

		// Referral mechanism if any
		env1.put(Context.REFERRAL, "follow");

		// Connection timeout
		env1.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(timeout));

		setSocketFactory(env1, ldapConfig.getLdapHostUrl(ldapUrlIndexUsed));

		// as this is a new dircontext and as our main context used by other
		// functions is still open there may
		// not be any problem with respect to closing/opening connections

		try {
			logger.debug("authenticate: Creating InitialDirContext.");
			ctxTemp = new InitialDirContext(env1);
			logger.debug("authenticate: Closing DirContext.");
			ctxTemp.close();
		} catch (Exception e) {
			logger.error("authenticate: Exception occured.", e);
			logger.error("authenticate: Exception occured. ctxTemp=" + ctxTemp);

			return false;
		}

		logger.debug("authenticate: Success.");
		return true;
	}

	/**
	 * This method processes an entry name returned by the directory search.
	 * A name in double quotes has the quotes stripped; otherwise escaped
	 * quotes are unescaped and runs of three backslashes are collapsed to two.
	 * 
	 * 
	 * @param Name
	 * @return pName
	 */
	protected static String processName(String Name) {
		logger.debug("processName: Name=" + Name);

		String pName = null;

		int intTemp = 0;
		int intlen = 0;

		if (Name != null && !Name.trim().equals("")) {
			if (Name.startsWith("\"") && Name.endsWith("\"")) {
				logger.debug("processName: Name is startsWith \\");
				pName = replaceString((Name).substring(1, Name.length() - 1),
						"\\\\\"", "\\\"");
				logger.debug("processName: pName=" + pName);
			} else {
				pName = replaceString(Name, "\\\\\"", "\\\"");
				logger.debug("processName: pName=" + pName);

				intlen = pName.length();

				intTemp = pName.indexOf("\\\\\\", 0);

				while (intTemp != -1) {
					logger.debug("processName: intTemp=" + intTemp);

					if ((intTemp + 3) >= intlen) {
						logger.debug("processName: intlen=" + intlen);

						pName = pName.substring(0, intTemp) + "\\\\";
						logger.debug("processName: pName=" + pName);

						intTemp = -1;
					} else if (pName.charAt((intTemp + 3)) != '\\') {
						logger.debug("processName: char at intTemp+3 is \\");

						pName = pName.substring(0, intTemp) + "\\\\"
								+ pName.substring((intTemp + 3), intlen);
						logger.debug("processName: pName=" + pName);

						intTemp = pName.indexOf("\\\\\\", intTemp + 2);
					} else {
						logger
								.debug("processName: char at intTemp+3 is not \\");

						pName = pName.substring(0, intTemp) + "\\\\"
								+ pName.substring((intTemp + 4), intlen);
						logger.debug("processName: pName=" + pName);

						intTemp = pName.indexOf("\\\\\\", intTemp + 2);
					}

					intlen = pName.length();
				}
			}
		} else {
			logger
					.debug("processName: Name is null or empty. returning same.");

			return Name;
		}

		logger.debug("processName: returning pName=" + pName);
		return pName;

	}

	/**
	 * This method checks whether the url is an LDAPUrl or not
	 */
	static boolean isLDAPURL(String url) {
		logger.debug("isLDAPURL: url=" + url);

		if (null == url || url.length() == 0) {
			logger.debug("isLDAPURL: url is null or empty. Returning false");

			return false;
		}

		if (url.toLowerCase().indexOf("ldap://") >= 0) {
			logger
					.debug("isLDAPURL: url contains ldap://. Returning true.");
			return true;
		}

		logger
				.debug("isLDAPURL: url doesn't contains ldap://. Returning false.");
		return false;
	}

	/**
	 * This method replaces every occurrence of oldString with newString. Here
	 * commonly newString will hold characters that are escaped in LDAP i.e
	 * "escape filter" ones.
	 */
	private static String replaceString(String argstrInput,
			String argstrOldString, String argstrNewString) {
		logger.debug("replaceString: argstrInput=" + argstrInput
				+ ", argstrOldString=" + argstrOldString + ", argstrNewString="
				+ argstrNewString);

		int intIndexOld = 0;
		int intIndexNew = 0;
		while (argstrInput != null) {
			if (argstrInput.indexOf(argstrOldString, intIndexOld) != -1) {
				intIndexNew = argstrInput.substring(0,
						argstrInput.indexOf(argstrOldString, intIndexOld))
						.length()
						+ argstrNewString.length();
				argstrInput = argstrInput.substring(0, argstrInput.indexOf(
						argstrOldString, intIndexOld))
						+ argstrNewString
						+ argstrInput
								.substring(argstrInput.indexOf(argstrOldString,
										intIndexOld)
										+ argstrOldString.length());
				intIndexOld = intIndexNew;
			} else {
				logger.debug("replaceString: Returning argstrInput="
						+ argstrInput);
				return argstrInput;
			}
		}
		
    logger.debug("replaceString: argstrInput=null. Returning empty String.");
		return "";
	}

	/**
	 * This method escapes filter characters used in LDAP for searches.
	 * 
	 * @return escFilter string after escaping filters
	 */
	public static String escapeFilter(String filter) {
		logger.debug("escapeFilter: filter=" + filter);

		if (null == filter || filter.equals("")) {
			logger
					.debug("replaceString: argstrInput=null or empty. Returning space String.");

			return " ";
		}

		String escFilter = new String(filter);

		escFilter = replaceString(escFilter, "\\", "\\\\");

		escFilter = replaceString(escFilter, "*", "\\*");

		escFilter = replaceString(escFilter, "(", "\\(");

		escFilter = replaceString(escFilter, ")", "\\)");

		escFilter = replaceString(escFilter, "\u0000", "\\00");
		logger.debug("escapeFilter: Returning escFilter=" + escFilter);
		return escFilter;
	}

	/**
	 * This method takes in a LdapURL string and returns the corresponding DN
	 * string.
	 * 
	 * For example ldapURL =
	 * "ldap://localhost/uid=user,ou=People,o=Example,c=US" will return
	 * DN = "uid=user,ou=People,o=Example,c=US".
	 * 
	 */
	static String convertToBindDN(String ldapURL) {
		logger.debug("convertToBindDN: ldapURL=" + ldapURL);

		if (null == ldapURL || ldapURL.length() == 0) {
			logger.debug("convertToBindDN: ldapURL=null or empty. Returning null.");

			return null;
		}

		String temp = new String("ldap://");
		int i = ldapURL.indexOf(temp);

		String dn = new String("");
		int index = ldapURL.indexOf("/", i + temp.length());
		dn = (ldapURL.substring(index + 1));

		if (dn.endsWith("\"")) {
			dn = dn.substring(0, dn.length() - 1);
		}
		logger.debug("convertToBindDN: Returning dn=" + dn);
		return dn;
	}

	/**
	 * This method closes the LDAP connection
	 * 
	 */
	public void close() {
		logger.debug("close:");

		if (ctx != null) {
			logger.debug("close: Closing DirContext");

			try {
				ctx.close();

			} catch (NamingException e) {
				logger.error("close: DirContext", e);
			}
		}
	}
	
	/**
	 * An ldaps connection gets its sockets from DirectorySocketFactory, other
	 * connections from the default factory.
	 */
	private static void setSocketFactory(Hashtable env, String ldapURL) {
		if (ldapURL.startsWith("ldaps://")) {
			env.put(LDAP_SOCKET_FACTORY, DirectorySocketFactory.class.getName());
		} else {
			env.remove(LDAP_SOCKET_FACTORY);
		}
	}

	/**
	 * The sockets of the ldaps connections: TLS that trusts the certificates of
	 * the directory trust store, for these connections alone. Without that
	 * file, the JVM's default trust store is used.
	 */
	public static class DirectorySocketFactory {
		public static SocketFactory getDefault() throws Exception {
			File trustStore = new File(DIRECTORY_TRUST_STORE);
			if (!trustStore.isFile()) {
				logger.debug("getDefault: no directory trust store, using the default one");
				return SSLSocketFactory.getDefault();
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			String password = System.getProperty("javax.net.ssl.trustStorePassword");
			try (InputStream in = new FileInputStream(trustStore)) {
				keyStore.load(in, (password == null) ? null : password.toCharArray());
			}
			TrustManagerFactory trustManagers = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keyStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers.getTrustManagers(), null);
			return context.getSocketFactory();
		}
	}

	/**
	 * Return the user base to search in. When the user id attribute is
	 * userPrincipalName the base is built from the domain part of the user name.
	 */
	private String getUserBase(String userName){
		String userIdAttr = ldapConfig.getUserIDAttribute();
		if(!userIdAttr.equalsIgnoreCase("userPrincipalName")){
			return ldapConfig.getUserBase();
		}
		
		// userId is UPN -- extract user base from user name domain name
    
    String userBase = "";
		int indexOfAt = userName.indexOf("@");
		String domainName = userName.substring(indexOfAt+1);
		StringTokenizer st = new StringTokenizer(domainName, ".");
		boolean firstOne = true;
		while(st.hasMoreTokens()){
			if(!firstOne){
				userBase = userBase +", ";
			}
			else{
				firstOne = false;
			}
			userBase = userBase + "dc=" + Rdn.escapeValue(st.nextToken());
		}

		logger.debug("getUserBase: user base extracted from userid="+userBase);
		return userBase;
	}
}
