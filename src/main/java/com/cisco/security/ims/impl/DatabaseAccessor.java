/*
 * Runs credential and credential-policy stored procedures and maps their result rows onto
 * CredentialDetails, CredentialPolicy and CredentialPolicyDefault objects. Every method builds a
 * complete "execute procedure Name(args)" text, opens its own Connector on DBConnector's read or
 * write URL, runs it, and closes the connector in a finally block. Text arguments are passed
 * through sqlString and wrapped in single quotes, a null argument becomes the NULL keyword,
 * booleans become 't' or 'f', and ints are appended as digits. The four credential-list readers
 * only build their call text and hand it to readCredentialList for the shared row mapping.
 * Failures are logged and rethrown to the caller, while a failure to close the connector is only
 * logged.
 */
package com.cisco.security.ims.impl;

import com.cisco.ccm.dbl.Connector;
import com.cisco.security.ims.authentication.CredentialDetails;
import com.cisco.security.ims.authentication.CredentialPolicy;
import com.cisco.security.ims.authentication.CredentialPolicyDefault;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

// Reads and writes credentials and credential policies through stored procedures.

public class DatabaseAccessor {

	/**
	 * Shared by every static method to log failures before rethrowing them. Its category is taken
	 * from AuthenticationDB, so these messages appear under that class's name.
	 */
	private static Logger logger = Logger.getLogger(AuthenticationDB.class);

	// ------------------------------------------------------------
	// Database attributes from credential table
	// ------------------------------------------------------------
	private static final String CREDENTIAL_OID = "credentialOID";
	/**
	 * Result-set column names are looked up by name, not position, so each constant must match the
	 * column label that the procedure returns exactly.
	 */
	private static final String USER_OID = "userOID";
	private static final String USER_TYPE = "userType";
	private static final String ENCRYPTED_CREDENTIAL = "encryptedCredential";

	private static final String USER_CANT_CHANGE = "userCantChange";
	private static final String USER_MUST_CHANGE = "userMustChange";
	private static final String DOES_NOT_EXPIRE = "doesNotExpire";
	private static final String CREDENTIAL_POLICY_OID = "credentialPolicyOID";
	private static final String HACK_COUNT = "hackCount";
	private static final String TIME_OF_LOCKOUT = "timeOfLockout";
	private static final String TIME_LAST_CHANGED = "timeLastChanged";
	private static final String TIME_HACKED_LOCKOUT = "timeHackedLockout";
	private static final String TIME_LAST_HACKED = "timeLastHacked";
	private static final String END_USER_STATUS = "endUserStatus";
	private static final String IS_INACTIVE = "isInactive";
	private static final String TIME_LAST_ACCESSED = "timeLastAccessed";
	private static final String DAYS_TO_EXPIRY = "daysToExpiry";
	private static final String USE_EXPIRY_WARNING = "useexpirywarning";
	private static final String IMS_INFO = "imsInfo";

	// ------------------------------------------------------------
	// Database attributes from credential policy table
	// ------------------------------------------------------------
	private static final String DISPLAY_NAME = "displayName";
	private static final String HACK_RESET_TIME = "hackResetTime";
	private static final String LOCKOUT_DURATION = "lockoutDuration";
	private static final String MAX_DAYS = "maxDays";
	private static final String MAX_HACKS = "maxHacks";
	private static final String MIN_DURATION = "minDuration";
	private static final String MIN_LENGTH = "minLength";
	private static final String PREV_CRED_COUNT = "prevCredcount";
	private static final String TRIVIAL_CRED_CHECKING = "trivialCredChecking";
	private static final String EXPIRY_WARNING_DAYS = "expiryWarningDays";
	private static final String IS_STANDARD = "isStandard";
	private static final String MAX_INACTIVE_DAYS = "maxInactiveDays";
	private static final String ERROR_CODE = "errorCode";
	/**
	 * Holds the same column name as CREDENTIAL_POLICY_OID. The policy readers use this one, and
	 * the credential readers use the other.
	 */
	private static final String CRED_POL_OID = "credentialPolicyOID";
	private static final String CREDENTIAL_TYPE = "credentialType";

	// Attributes returned from stored procedure ImsGetAlternateHash.
	public static final String ALT_HASH1 = "AltHash1";
	/**
	 * Public because callers read the Hashtable returned by getAlternateHash using these two keys.
	 */
	public static final String ALT_HASH2 = "AltHash2";

	// ------------------------------------------------------------
	// Stored procedure names
	// ------------------------------------------------------------
	private static final String EXECUTE_IMSREADCREDENTIAL = "execute procedure ImsReadCredential";
	/**
	 * Each method appends a parenthesised argument list to one of these prefixes to form the full
	 * statement, for example ImsResetHackCount('c1').
	 */
	private static final String EXECUTE_IMSINCREMENTHACKCOUNT = "execute procedure ImsIncrementHackCount";
	private static final String EXECUTE_IMSRESETHACKCOUNT = "execute procedure ImsResetHackCount";
	private static final String EXECUTE_IMSUPDATECREDENTIAL = "execute procedure ImsUpdateCredential";
	private static final String EXECUTE_IMSUPDATEFULLCREDENTIAL = "execute procedure ImsUpdateFullCredential";
	private static final String EXECUTE_IMSCREATECREDENTIALPOLICY = "execute procedure ImsCreateCredentialPolicy";
	private static final String EXECUTE_IMSUPDATECREDENTIALPOLICY = "execute procedure ImsUpdateCredentialPolicy";
	private static final String EXECUTE_IMSDELETECREDENTIALPOLICY = "execute procedure ImsDeleteCredentialPolicy";
	private static final String EXECUTE_IMSREADCREDENTIALPOLICIES = "execute procedure ImsReadCredentialPolicies";
	private static final String EXECUTE_IMSUPDATECREDENTIALPOLICYDEFAULT = "execute procedure ImsUpdateCredentialPolicyDefault";
	private static final String EXECUTE_IMSREADCREDENTIALPOLICYDEFAULTS = "execute procedure ImsReadCredentialPolicyDefaults";
	private static final String EXECUTE_IMSGETALTERNATEHASH = "execute procedure ImsGetAlternateHash";
	private static final String EXECUTE_IMSREADHACKEDCREDENTIALS = "execute procedure ImsReadHackedCredentials";
	private static final String EXECUTE_IMSREADLOCKEDCREDENTIALS = "execute procedure ImsReadLockedCredentials";
	private static final String EXECUTE_IMSREADINACTIVECREDENTIALS = "execute procedure ImsReadInactiveCredentials";
	private static final String EXECUTE_IMSREADEXPIREDCREDENTIALS = "execute procedure ImsReadExpiredCredentials";
	private static final String EXECUTE_IMSREADUSERSOFCREDENTIALPOLICY = "execute procedure ImsReadUsersOfCredentialPolicy";

	/**
	 * Reads one user's credential row from the read URL. For userId "o'neil", credentialType 2 and
	 * forAuthentication true, the statement is execute procedure ImsReadCredential( 'o''neil',2,
	 * 't'). If the procedure returns no row, the freshly constructed CredentialDetails is returned
	 * without any setter having been called, so callers cannot rely on getting null for an unknown
	 * user.
	 */
	public static CredentialDetails readCredentialsFromDB(String userId,
			int credentialType, boolean forAuthentication) throws Exception {
		CredentialDetails credDet = new CredentialDetails();

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			// The boolean is sent as a quoted single character, 't' or 'f', in the same form the
			// other methods use for their flags.
			char c = forAuthentication ? 't' : 'f';
			String sql = EXECUTE_IMSREADCREDENTIAL + "(";
			if (userId == null)
				sql += " NULL";
			else
				sql += " '" + sqlString(userId) + "'";
			sql += "," + credentialType + ", '" + c + "')";

			// Only the first row is mapped, and any further rows are ignored. Unlike
			// readCredentialList, this mapping reads encryptedCredential, timeLastAccessed and
			// imsInfo, and it does not read credentialType.
			ResultSet rs = conn.executeQuery(sql);
			if (rs.next()) {
				credDet.setCredentialOID(rs.getString(CREDENTIAL_OID));
				credDet.setUserOID(rs.getString(USER_OID));
				credDet.setUserType(rs.getInt(USER_TYPE));
				credDet.setEncryptedCredential(rs
						.getString(ENCRYPTED_CREDENTIAL));
				credDet.setUserCantChange(rs.getBoolean(USER_CANT_CHANGE));
				credDet.setUserMustChange(rs.getBoolean(USER_MUST_CHANGE));
				credDet.setDoesNotExpire(rs.getBoolean(DOES_NOT_EXPIRE));
				credDet.setCredentialPolicyOID(rs
						.getString(CREDENTIAL_POLICY_OID));
				credDet.setHackCount(rs.getInt(HACK_COUNT));
				credDet.setTimeOfLockout(rs.getInt(TIME_OF_LOCKOUT));
				credDet.setTimeLastChanged(rs.getInt(TIME_LAST_CHANGED));
				credDet.setTimeHackedLockout(rs.getInt(TIME_HACKED_LOCKOUT));
				credDet.setTimeLastHacked(rs.getInt(TIME_LAST_HACKED));
				credDet.setEndUserStatus(rs.getInt(END_USER_STATUS));
				credDet.setInactive(rs.getBoolean(IS_INACTIVE));
				credDet.setTimeLastAccessed(rs.getInt(TIME_LAST_ACCESSED));
				credDet.setDaysToExpiry(rs.getInt(DAYS_TO_EXPIRY));
				credDet.setNeedWarning(rs.getInt(USE_EXPIRY_WARNING));
				credDet.setImsInfo(rs.getInt(IMS_INFO));
			}

		} catch (SQLException sqe) {
			logger.error("readCredentialsFromDB: Failed to execute "
					+ EXECUTE_IMSREADCREDENTIAL);
			// Only SQLException is caught and logged here. Any other exception leaves the method
			// without this log line, but the finally block still closes the connector.
			throw sqe;
		} finally {
			// An error while closing is caught and only logged, so it cannot replace the returned
			// value or the exception that is already propagating.
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("readCredentialsFromDB: Failed to release connection.");
			}
		}
		return credDet;
	}

	// Increment the hack count of a user's credential.
	protected static boolean incrementHackCount(String credentialOID)
			throws Exception {
		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			// A null OID is passed to the procedure as NULL rather than rejected. A non-null OID
			// "c1" gives ImsIncrementHackCount('c1').
			String sql = EXECUTE_IMSINCREMENTHACKCOUNT + "(";
			if (credentialOID == null)
				sql += "NULL)";
			else
				sql += "'" + sqlString(credentialOID) + "')";

			conn.execute(sql);

			// The true result only means that execute did not throw. No row count or result is
			// inspected, so every failure reaches the caller as an exception instead of false.
			return true;
		} catch (Exception sqe) {
			logger.error("incrementHackCount: Failed to execute "
					+ EXECUTE_IMSINCREMENTHACKCOUNT);
			logger.error("incrementHackCount: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("incrementHackCount: Failed to release connection.");
			}
		}
	}

	// Reset the user credential hack count.
	protected static boolean resetHackCount(String credentialOID)
			throws Exception {
		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			// Builds the same one-argument shape as incrementHackCount. For example, "c1" gives
			// ImsResetHackCount('c1').
			String sql = EXECUTE_IMSRESETHACKCOUNT + "(";
			if (credentialOID == null)
				sql += "NULL)";
			else
				sql += "'" + sqlString(credentialOID) + "')";

			conn.execute(sql);

			// As with incrementHackCount, the method returns true whenever execute completes and
			// reports every failure by throwing.
			return true;
		} catch (Exception sqe) {
			logger.error("resetHackCount: Failed to execute "
					+ EXECUTE_IMSRESETHACKCOUNT);
			logger.error("resetHackCount: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("resetHackCount: Failed to release connection.");
			}
		}
	}

	// Use a stored procedure to write new credential values to the database.
	//
	// Input: credentialOID: the credential OID of the user
	// encryptedCredential: the new encrypted password
	// credential: the plain password string
	// hashedCredential:the new hashed password
	// imsInfo: a info flag that includes encryption module info.
	// callerUserId: userId of the caller.
	//
	// Output: the errorCode returned by the stored procedure.
	protected static int updateCredential(String credOID,
			String credential, String encryptedCredential,
			String hashedCredential, int imsInfo, String callerUserId)
			throws Exception {
		// The statement order is OID, encryptedCredential, credential, hashedCredential, imsInfo,
		// caller. This differs from the method's parameter order, where credential comes before
		// encryptedCredential. For example, ("c1","pw","enc","h",3,"admin") becomes
		// ImsUpdateCredential('c1', 'enc', 'pw', 'h', 3, 'admin' ). Keep this order in step with
		// the procedure's signature.
		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			String sql = EXECUTE_IMSUPDATECREDENTIAL;

			if (credOID == null)
				sql = sql + "(NULL, ";
			else
				sql = sql + "('" + sqlString(credOID) + "', ";

			if (encryptedCredential == null)
				sql = sql + "NULL, ";
			else
				sql = sql + "'" + sqlString(encryptedCredential) + "', ";

			if (credential == null)
				sql = sql + "NULL, ";
			else
				sql = sql + "'" + sqlString(credential) + "', ";

			if (hashedCredential == null)
				sql = sql + "NULL, ";
			else
				sql = sql + "'" + sqlString(hashedCredential) + "', ";

			// imsInfo is appended as plain digits, so it needs no quoting or escaping.
			sql = sql + imsInfo + ", ";

			if (callerUserId == null)
				sql = sql + "NULL )";
			else
				sql = sql + "'" + sqlString(callerUserId) + "' )";

			// The procedure reports its outcome in an errorCode column, and that value is returned
			// unchanged. A non-zero code is not turned into an exception here.
			ResultSet rs = conn.executeQuery(sql);
			if (rs.next()) {
				return rs.getInt(ERROR_CODE);
			} else {
				// The exception thrown here is raised inside the try block, so the catch below
				// logs it a second time before rethrowing it.
				logger.error("updateCredential: Failed to retrieve errorcode");
				throw new Exception("Failed to retrieve errorcode");
			}
		} catch (Exception sqe) {
			logger.error("updateCredential: Failed to execute "
					+ EXECUTE_IMSUPDATECREDENTIAL);
			logger.error("updateCredential: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("updateCredential: Failed to release connection.");
			}
		}
	}

	/**
	 * Updates several credential fields in one call. Each Boolean is three-valued: null is sent as
	 * NULL, true as 't' and false as 'f'.
	 */
	protected static boolean updateFullCredential(String credOID,
			Boolean userCantChange, Boolean userMustChange,
			Boolean doesNotExpire, String credPolOID, Boolean resetHackCount,
			Boolean setLockOut, Boolean touchTimeLastAccessed) throws Exception {
		// The flags are converted to strings before the connector is opened. This means only the
		// OID and the policy OID below need escaping, because 't' and 'f' contain no quotes.
		String userCantChange_str = (userCantChange == null) ? null
				: (userCantChange.booleanValue() ? "t" : "f");
		String userMustChange_str = (userMustChange == null) ? null
				: (userMustChange.booleanValue() ? "t" : "f");
		String doesNotExpire_str = (doesNotExpire == null) ? null
				: (doesNotExpire.booleanValue() ? "t" : "f");
		String resetHackCount_str = (resetHackCount == null) ? null
				: (resetHackCount.booleanValue() ? "t" : "f");
		String setLockOut_str = (setLockOut == null) ? null
				: (setLockOut.booleanValue() ? "t" : "f");
		String touchLastAccess_str = (touchTimeLastAccessed == null) ? null
				: (touchTimeLastAccessed.booleanValue() ? "t" : "f");

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			String sql = EXECUTE_IMSUPDATEFULLCREDENTIAL;

			// For ("c1", null, TRUE, FALSE, null, TRUE, null, null) the pieces join into
			// ImsUpdateFullCredential('c1', NULL,'t','f', NULL,'t', NULL, NULL). The eight
			// arguments must stay in this order: OID, cantChange, mustChange, doesNotExpire,
			// policy OID, resetHackCount, setLockOut, touchLastAccessed.
			if (credOID == null)
				sql = sql + "(NULL,  ";
			else
				sql = sql + "('" + sqlString(credOID) + "',";
			if (userCantChange_str == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + userCantChange_str + "',";
			if (userMustChange_str == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + userMustChange_str + "',";
			if (doesNotExpire_str == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + doesNotExpire_str + "',";

			// The policy OID goes in the fifth position, between the three user flags and the
			// three action flags.
			if (credPolOID != null)
				sql = sql + "'" + sqlString(credPolOID) + "',";
			else
				sql = sql + " NULL,";

			if (resetHackCount_str == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + resetHackCount_str + "',";

			if (setLockOut_str == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + setLockOut_str + "',";

			if (touchLastAccess_str == null)
				sql = sql + " NULL)";
			else
				sql = sql + "'" + touchLastAccess_str + "')";

			// Nothing is read back from the procedure, so the true result only means that the call
			// did not throw.
			conn.execute(sql);

			return true;
		} catch (Exception sqe) {
			logger.error("updateFullCredential: Failed to execute "
					+ EXECUTE_IMSUPDATEFULLCREDENTIAL);
			logger.error("updateFullCredential: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("updateFullCredential: Failed to release connection.");
			}
		}

	}

	/**
	 * Creates a policy through the write URL and returns the OID that the procedure reports. For
	 * ("Std",30,60,90,3,1,8,5,true,7,false,0) the statement is ImsCreateCredentialPolicy('Std',
	 * 30,60,90,3,1,8,5,'t',7,'f',0). The ints go into the statement in parameter order, with the
	 * two flags at the eighth and tenth of the numeric positions.
	 */
	public static String createCredentialPolicy(String displayname,
			int hackResetTime, int lockoutDuration, int maxDays, int maxHacks,
			int minDuration, int minLength, int prevCredentialCount,
			boolean trivalCredChecking, int expiryWarningDays,
			boolean isStandard, int maxInactiveDays) throws Exception {
		// The two boolean parameters are the only non-int values after the name. They are quoted
		// as 't' or 'f' where they are spliced into the statement.
		String trivCheck_str = trivalCredChecking ? "t" : "f";
		String isStandard_str = isStandard ? "t" : "f";

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			String sql = EXECUTE_IMSCREATECREDENTIALPOLICY;
			if (displayname == null)
				sql = sql + "(NULL, ";
			else
				sql = sql + "('" + sqlString(displayname) + "', ";
			sql = sql + hackResetTime + "," + lockoutDuration + "," + maxDays
					+ "," + maxHacks + "," + minDuration + "," + minLength
					+ "," + prevCredentialCount + ",'" + trivCheck_str + "',"
					+ expiryWarningDays + ",'" + isStandard_str + "',"
					+ maxInactiveDays + ")";
			// The first row's credentialPolicyOID column is the new policy's key. If no row comes
			// back, the Exception is thrown inside the try, so it is logged again by the catch
			// below.
			ResultSet rs = conn.executeQuery(sql);
			if (rs.next()) {
				return rs.getString(CRED_POL_OID);
			} else {
				logger.error("createCredentialPolicy: Failed to get return values");
				throw new Exception("Failed to get return values");
			}
		} catch (Exception sqe) {
			logger.error("createCredentialPolicy: Failed to execute "
					+ EXECUTE_IMSCREATECREDENTIALPOLICY);
			logger.error("createCredentialPolicy: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("createCredentialPolicy: Failed to release connection.");
			}
		}
	}

	public static boolean updateCredentialPolicy(String credPolicyOID,
			String displayname, int hackResetTime, int lockoutDuration,
			int maxDays, int maxHacks, int minDuration, int minLength,
			int prevCredentialCount, boolean trivalCredChecking,
			int expiryWarningDays, boolean isStandard, int maxInactiveDays)
			throws Exception {
		// This check runs before any connector is opened and outside the try block. A null OID
		// therefore throws at once, is logged once, and never reaches the database.
		if (credPolicyOID == null) {
			logger.error("updateCredentialPolicy: Failed as Credential Policy OID is NULL");
			throw new Exception(
					"Failed to update credential policy as OID is NULL");

		}

		String trivCheck_str = trivalCredChecking ? "t" : "f";
		String isStandard_str = isStandard ? "t" : "f";

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			// The OID can be quoted without a null branch because of the guard above. After it,
			// the argument list repeats createCredentialPolicy's eleven values in the same order.
			String sql = EXECUTE_IMSUPDATECREDENTIALPOLICY + " ('"
					+ sqlString(credPolicyOID) + "',";
			if (displayname == null)
				sql += "NULL, ";
			else
				sql += "'" + sqlString(displayname) + "', ";
			sql += hackResetTime + "," + lockoutDuration + "," + maxDays + ","
					+ maxHacks + "," + minDuration + "," + minLength + ","
					+ prevCredentialCount + ",'" + trivCheck_str + "',"
					+ expiryWarningDays + ",'" + isStandard_str + "',"
					+ maxInactiveDays + ")";

			// No row is read back, so the true result only means that the statement was executed
			// without an exception.
			conn.execute(sql);
			return true;
		} catch (Exception sqe) {
			logger.error("updateCredentialPolicy: Failed to execute "
					+ EXECUTE_IMSUPDATECREDENTIALPOLICY);
			logger.error("updateCredentialPolicy: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("updateCredentialPolicy: Failed to release connection.");
			}
		}
	}

	public static boolean deleteCredentialPolicy(String credPolicyOID)
			throws Exception {
		// Same early guard as in updateCredentialPolicy: a null OID is rejected before a
		// connection exists.
		if (credPolicyOID == null) {
			logger.error("deleteCredentialPolicy: Failed as Credential Policy OID is NULL");
			throw new Exception(
					"Failed to delete credential policy as OID is NULL");
		}

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			// For "p1" the statement is ImsDeleteCredentialPolicy ('p1'). The result of the
			// procedure is not read.
			String sql = EXECUTE_IMSDELETECREDENTIALPOLICY + " ('"
					+ sqlString(credPolicyOID) + "')";
			conn.execute(sql);
			return true;
		} catch (Exception sqe) {
			logger.error("deleteCredentialPolicy: Failed to execute "
					+ EXECUTE_IMSDELETECREDENTIALPOLICY);
			logger.error("deleteCredentialPolicy: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("deleteCredentialPolicy: Failed to release connection.");
			}
		}

	}

	/**
	 * Reads every policy the procedure returns into a raw Vector of CredentialPolicy, in the order
	 * the rows arrive. If there are no rows, the result is an empty Vector rather than an
	 * exception.
	 */
	public static Vector readCredentialPolicies() throws Exception {
		Vector list = new Vector();

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			String sql = EXECUTE_IMSREADCREDENTIALPOLICIES + "()";
			ResultSet rs = conn.executeQuery(sql);
			CredentialPolicy credPol = null;
			while (rs.next()) {
				// A new object is created for each row, so the Vector never holds the same
				// instance twice.
				credPol = new CredentialPolicy();
				credPol.setCredentialPolicyOID(rs.getString(CRED_POL_OID));
				credPol.setDisplayName(rs.getString(DISPLAY_NAME));
				credPol.setHackResetTime(rs.getInt(HACK_RESET_TIME));
				credPol.setLockoutDuration(rs.getInt(LOCKOUT_DURATION));
				credPol.setMaxDays(rs.getInt(MAX_DAYS));
				credPol.setMaxHacks(rs.getInt(MAX_HACKS));
				credPol.setMinDuration(rs.getInt(MIN_DURATION));
				credPol.setMinLength(rs.getInt(MIN_LENGTH));
				credPol.setPrevCredentialCount(rs.getInt(PREV_CRED_COUNT));
				credPol.setTrivialCredentialChecking(rs
						.getBoolean(TRIVIAL_CRED_CHECKING));
				credPol.setExpiryWarningDays(rs.getInt(EXPIRY_WARNING_DAYS));
				credPol.setStandard(rs.getBoolean(IS_STANDARD));
				credPol.setMaxInactiveDays(rs.getInt(MAX_INACTIVE_DAYS));
				list.addElement(credPol);
			}
			return list;
		} catch (Exception sqe) {
			logger.error("readCredentialPolicies: Failed to execute "
					+ EXECUTE_IMSREADCREDENTIALPOLICIES);
			logger.error("readCredentialPolicies: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				logger.error("readCredentialPolicies: Failed to release connection.");
			}
		}

	}

	/**
	 * No single-policy procedure is used here. The method runs the full policy list and scans it
	 * for the requested OID, so it costs as much as readCredentialPolicies. If no row matches, it
	 * throws an exception instead of returning null.
	 */
	public static CredentialPolicy readCredentialPolicy(String credPolOID)
			throws Exception {

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			String sql = EXECUTE_IMSREADCREDENTIALPOLICIES + "()";
			ResultSet rs = conn.executeQuery(sql);
			String thisOID = "";
			CredentialPolicy credPol = null;
			while (rs.next()) {
				thisOID = rs.getString(CRED_POL_OID);
				// equals is called on the argument, so a row whose OID column is null simply fails
				// to match. The break stops at the first match, so if OIDs are duplicated, the
				// earliest row wins.
				if (credPolOID.equals(thisOID)) {
					credPol = new CredentialPolicy();
					credPol.setCredentialPolicyOID(rs
							.getString(CRED_POL_OID));
					credPol.setDisplayName(rs.getString(DISPLAY_NAME));
					credPol.setHackResetTime(rs.getInt(HACK_RESET_TIME));
					credPol.setLockoutDuration(rs.getInt(LOCKOUT_DURATION));
					credPol.setMaxDays(rs.getInt(MAX_DAYS));
					credPol.setMaxHacks(rs.getInt(MAX_HACKS));
					credPol.setMinDuration(rs.getInt(MIN_DURATION));
					credPol.setMinLength(rs.getInt(MIN_LENGTH));
					credPol.setPrevCredentialCount(rs.getInt(PREV_CRED_COUNT));
					credPol.setTrivialCredentialChecking(rs
							.getBoolean(TRIVIAL_CRED_CHECKING));
					credPol.setExpiryWarningDays(rs
							.getInt(EXPIRY_WARNING_DAYS));
					credPol.setStandard(rs.getBoolean(IS_STANDARD));
					credPol.setMaxInactiveDays(rs.getInt(MAX_INACTIVE_DAYS));
					break;
				}
			}

			// The not-found exception is raised inside the try block, so the catch below logs it
			// again together with the procedure name before rethrowing it.
			if (credPol == null) {

				logger.error("readCredentialPolicies: Requested credential policy not found");
				throw new Exception("Requested Credential policy not found");
			}

			return credPol;

		} catch (Exception sqe) {

			logger.error("readCredentialPolicies: Failed to execute "
					+ EXECUTE_IMSREADCREDENTIALPOLICIES);
			logger.error("readCredentialPolicies: Exception " + sqe.getMessage());

			throw sqe;
		} finally {

			try {
				if (conn != null) {
					conn.close();

				}
			} catch (Exception ex) {

				logger.error("readCredentialPolicies: Failed to release connection.");

			}
		}

	}

	/**
	 * The statement order is userType, credentialType, policy OID, encryptedCredential, imsInfo,
	 * cantChange, mustChange, doesNotExpire. This differs from the parameter order, where
	 * doesNotExpire comes first. For example, (1,2,"p1",null,0,true,false,false) becomes
	 * ImsUpdateCredentialPolicyDefault(1,2,'p1', NULL,0,'f','f','t').
	 */
	public static boolean updateCredentialPolicyDefault(int userType,
			int credentialType, String credPolOID, String encryptedCredential,
			int imsInfo, boolean doesNotExpire, boolean userCantChange,
			boolean userMustChange) throws Exception {
		// write to DB.
		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getWriteUrl());
			String sql = EXECUTE_IMSUPDATECREDENTIALPOLICYDEFAULT + "("
					+ userType + "," + credentialType + ",";

			if (credPolOID == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + sqlString(credPolOID) + "',";

			if (encryptedCredential == null)
				sql = sql + " NULL,";
			else
				sql = sql + "'" + sqlString(encryptedCredential) + "',";

			sql = sql + imsInfo + ",";

			// Unlike updateFullCredential, these flags are primitive booleans, so NULL can never
			// be sent for them. Each is always either 't' or 'f'.
			if (userCantChange)
				sql = sql + "'t',";
			else
				sql = sql + "'f',";

			if (userMustChange)
				sql = sql + "'t',";
			else
				sql = sql + "'f',";

			if (doesNotExpire)
				sql = sql + "'t')";
			else
				sql = sql + "'f')";

			// Nothing is read back from the procedure, so true only means that execute did not
			// throw.
			conn.execute(sql);
			return true;
		} catch (Exception sqe) {
			logger.error("updateCredentialPolicyDefault: Failed to execute "
					+ EXECUTE_IMSUPDATECREDENTIALPOLICYDEFAULT);
			logger.error("updateCredentialPolicyDefault: Exception "
					+ sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				logger.error("readCredentialPolicy: Failed to release connection.");
			}

		}
	}

	/**
	 * Reads every policy-default row into a raw Vector of CredentialPolicyDefault. Each row
	 * carries the user and credential type, the policy's OID and display name, and the three user
	 * flags. It does not include the encrypted credential or imsInfo that
	 * updateCredentialPolicyDefault writes.
	 */
	public static Vector readCredentialPolicyDefaults() throws Exception {
		Vector list = new Vector();
		// Read from DB.
		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			String sql = EXECUTE_IMSREADCREDENTIALPOLICYDEFAULTS + "()";
			ResultSet rs = conn.executeQuery(sql);
			CredentialPolicyDefault cpDef = null;
			while (rs.next()) {
				cpDef = new CredentialPolicyDefault();
				cpDef.setuserType(rs.getInt(USER_TYPE));
				cpDef.setCredentialType(rs.getInt(CREDENTIAL_TYPE));
				cpDef.setCredentialPolicyOID(rs.getString(CRED_POL_OID));
				cpDef.setDisplayName(rs.getString(DISPLAY_NAME));
				cpDef.setDoesNotExpire(rs.getBoolean(DOES_NOT_EXPIRE));
				cpDef.setuserCantChange(rs.getBoolean(USER_CANT_CHANGE));
				cpDef.setUserMustChange(rs.getBoolean(USER_MUST_CHANGE));
				list.addElement(cpDef);
			}
			return list;

		} catch (Exception sqe) {
			logger.error("readCredentialPolicyDefaults: Failed to execute "
					+ EXECUTE_IMSREADCREDENTIALPOLICYDEFAULTS);
			logger.error("readCredentialPolicyDefaults: Exception "
					+ sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				logger.error("readCredentialPolicyDefaults: Failed to release connection.");
			}

		}
	}

	// Use a stored procedure to create additional hashes
	// given a credentialOID and the plain clear text credential.
	// Input: credentialOID: the credential OID of the user.
	// credential: the plain clear text credential.
	// Output: a hashtable (attributes) containing any optional
	// alternative hashes for the given credential.
	protected static Hashtable getAlternateHash(String credentialOID,
			String credential) throws Exception {
		// The result has exactly two keys, ALT_HASH1 and ALT_HASH2, when the call succeeds. Any
		// error is reported by throwing rather than by returning a partly filled table.
		Hashtable ht = new Hashtable();

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			// A null OID or credential becomes NULL. For ("c1","pw") the statement is
			// ImsGetAlternateHash('c1','pw').
			String sql = EXECUTE_IMSGETALTERNATEHASH + "(";
			if (credentialOID != null)
				sql = sql + "'" + sqlString(credentialOID) + "',";
			else
				sql = sql + " NULL,";
			if (credential != null)
				sql = sql + "'" + sqlString(credential) + "')";
			else
				sql = sql + " NULL)";
			ResultSet rs = conn.executeQuery(sql);
			// Only the first row is used. An empty result is treated as a failure, and the thrown
			// exception is logged again by the catch below.
			if (rs.next()) {
				ht.put(ALT_HASH1, rs.getString(ALT_HASH1));
				ht.put(ALT_HASH2, rs.getString(ALT_HASH2));
			} else {
				logger.error("getAlternateHash: Failed to get return values");
				throw new Exception("Failed to get return alternate hash values");
			}
			return ht;
		} catch (Exception sqe) {
			logger.error("getAlternateHash: Failed to execute "
					+ EXECUTE_IMSGETALTERNATEHASH);
			logger.error("getAlternateHash: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				logger.error("getAlternateHash: Failed to release connection.");

			}
		}
	}

	/**
	 * The threshold is spliced in as digits. For example, 3 gives ImsReadHackedCredentials(3);
	 * which rows qualify is decided by the procedure.
	 */
	public static Vector readHackedCredentials(int hackCount) throws Exception {
		String sql = EXECUTE_IMSREADHACKEDCREDENTIALS + "(" + hackCount + ")";
		return (readCredentialList(sql));

	}

	/**
	 * Takes no arguments; the procedure alone decides which credentials count as locked.
	 */
	public static Vector readLockedCredentials() throws Exception {
		String sql = EXECUTE_IMSREADLOCKEDCREDENTIALS + "()";
		return (readCredentialList(sql));
	}

	/**
	 * Takes no arguments, like readLockedCredentials, and returns whatever rows the procedure
	 * reports.
	 */
	public static Vector readInactiveCredentials() throws Exception {
		String sql = EXECUTE_IMSREADINACTIVECREDENTIALS + "()";
		return (readCredentialList(sql));
	}

	public static Vector readExpiredCredentials(int expiryTime)
			throws Exception {
		// For expiryTime 30 the statement is ImsReadExpiredCredentials(30). It is logged at info
		// level before it runs.
		String sql = EXECUTE_IMSREADEXPIREDCREDENTIALS + "(" + expiryTime + ")";
		logger.info("readExpiredCredentials: sql statement " + sql);
		return (readCredentialList(sql));
	}

	public static Vector readUsersOfCredentialPolicy(String credPolOID)
			throws Exception {
		String sql = EXECUTE_IMSREADUSERSOFCREDENTIALPOLICY + "(";
		// A null policy OID is passed through as NULL rather than rejected. The full statement,
		// including the escaped OID, is written to the info log.
		if (credPolOID != null)
			sql = sql + "'" + sqlString(credPolOID) + "')";
		else
			sql = sql + "NULL)";

		logger.info("readUsersOfCredentialPolicy: sql statement " + sql);
		return (readCredentialList(sql));

	}
	
	/**
	 * Shared row mapper for the four list readers. It runs the prepared statement on the read URL
	 * and turns each row into a CredentialDetails. It reads credentialType, but it does not read
	 * encryptedCredential, timeLastAccessed or imsInfo, so objects from this list differ from
	 * readCredentialsFromDB's in which fields are set. If there are no rows, the result is an
	 * empty Vector.
	 */
	private static Vector readCredentialList(String sql) throws Exception {
		Vector list = new Vector();

		Connector conn = null;
		try {
			conn = new DBConnector(DBConnector.getReadUrl());
			ResultSet rs = conn.executeQuery(sql);
			CredentialDetails credDet = null;
			while (rs.next()) {
				credDet = new CredentialDetails();
				credDet.setCredentialOID(rs.getString(CREDENTIAL_OID));
				credDet.setUserOID(rs.getString(USER_OID));
				credDet.setUserType(rs.getInt(USER_TYPE));
				credDet.setCredentialType(rs.getInt(CREDENTIAL_TYPE));
				credDet.setUserCantChange(rs.getBoolean(USER_CANT_CHANGE));
				credDet.setUserMustChange(rs.getBoolean(USER_MUST_CHANGE));
				credDet.setDoesNotExpire(rs.getBoolean(DOES_NOT_EXPIRE));
				credDet.setCredentialPolicyOID(rs
						.getString(CREDENTIAL_POLICY_OID));
				credDet.setHackCount(rs.getInt(HACK_COUNT));
				credDet.setTimeOfLockout(rs.getInt(TIME_OF_LOCKOUT));
				credDet.setTimeLastChanged(rs.getInt(TIME_LAST_CHANGED));
				credDet.setTimeHackedLockout(rs.getInt(TIME_HACKED_LOCKOUT));
				credDet.setTimeLastHacked(rs.getInt(TIME_LAST_HACKED));
				credDet.setEndUserStatus(rs.getInt(END_USER_STATUS));
				credDet.setInactive(rs.getBoolean(IS_INACTIVE));
				credDet.setDaysToExpiry(rs.getInt(DAYS_TO_EXPIRY));
				credDet.setNeedWarning(rs.getInt(USE_EXPIRY_WARNING));
				list.addElement(credDet);
			}
			return list;
		} catch (Exception sqe) {
			// The log line includes the whole statement text, which helps identify which of the
			// four readers failed.
			logger.error("readCredentialList: Failed to execute " + sql);
			logger.error("readCredentialList: Exception " + sqe.getMessage());
			throw sqe;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				logger.error("readCredentialList: Failed to release connection.");
			}
		}
	}

	// Escape single quotes so a value can be embedded in an SQL string literal.
	private static String sqlString(String input) {
		// Doubles every single quote, so o'neil becomes o''neil. replaceAll treats both strings as
		// a regex and a replacement, but neither contains special characters, so the change is
		// literal. The input must not be null, and every caller tests for null first and writes
		// NULL instead.
		return input.replaceAll("'", "''");
	}

}
