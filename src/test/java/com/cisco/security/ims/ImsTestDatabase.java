package com.cisco.security.ims;

import com.cisco.ccm.dbl.Connector;
import com.cisco.security.ims.impl.AuthNcsClient;

import java.sql.ResultSet;

/**
 * The tests' IMS database (ims_test, see src/test/resources/ims.properties): back to its seed
 * rows, with users added as the README adds them.
 */
public class ImsTestDatabase {

    /**
     * Puts the tests' IMS database back to its seed state: no users or credentials, only the
     * standard policy, no directory hosts, cache off and a 5 second directory timeout. Each
     * notification after the SQL mirrors one of its updates, so the IMS takes up the same values.
     */
    public static void reset() throws Exception {
        execute("delete from credential; delete from enduser; delete from applicationuser;"
                + " update credentialpolicydefault set fkcredentialpolicy = (select pkid from credentialpolicy"
                + " where isstandard), credentials = null, usercantchange = false, usermustchange = false,"
                + " doesnotexpire = false;"
                + " delete from credentialpolicy where not isstandard;"
                + " update ldapauthentication set authenticatewithcorpdir = false;"
                + " delete from ldapauthenticationhost;"
                + " update ProcessConfig set ParamValue = 'F' where ParamName = 'CacheControl';"
                + " update ProcessConfig set ParamValue = '5' where ParamName = 'LDAPConnectionTimeout'");
        notifyChange("ldapauthentication", "authenticatewithcorpdir", "f");
        notifyChange("ProcessConfig", "tkService", "1", "ParamName", "CacheControl", "ParamValue", "F");
        notifyChange("ProcessConfig", "tkService", "27", "ParamName", "LDAPConnectionTimeout", "ParamValue", "5");
    }

    /** Hands the IMS the notification of an update of a row: column names and their new values. */
    public static void notifyChange(String table, String... columnsAndValues) {
        // Names and values go into the XML as they are, so they must hold no markup characters. An
        // odd count of columnsAndValues throws ArrayIndexOutOfBoundsException.
        // ("ldapauthentication", "authenticatewithcorpdir", "f") gives <change
        // table="ldapauthentication" action="u"><column
        // name="authenticatewithcorpdir">f</column></change>.
        StringBuffer xml = new StringBuffer("<change table=\"" + table + "\" action=\"u\">");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            xml.append("<column name=\"" + columnsAndValues[i] + "\">" + columnsAndValues[i + 1] + "</column>");
        }
        AuthNcsClient.getInstance().process(xml.append("</change>").toString());
    }

    /** Adds an end user with a password and a PIN, not yet set, under the standard policy. */
    public static void addEndUser(String userId) throws Exception {
        // Types 3 and 4 give one credential row each, the password and the PIN. The join on
        // p.isstandard relies on exactly one standard policy. userId is spliced into the SQL and
        // must hold no quote.
        execute("insert into enduser (userid) values ('" + userId + "');"
                + " insert into credential (fkenduser, tkcredential, fkcredentialpolicy)"
                + " select e.pkid, t.type, p.pkid from enduser e, credentialpolicy p, (values (3), (4)) t(type)"
                + " where e.userid = '" + userId + "' and p.isstandard");
    }

    /** Adds an application user with a password, not yet set, under the standard policy. */
    public static void addAppUser(String name) throws Exception {
        execute("insert into applicationuser (name) values ('" + name + "');"
                + " insert into credential (fkapplicationuser, tkcredential, fkcredentialpolicy)"
                + " select a.pkid, 3, p.pkid from applicationuser a, credentialpolicy p"
                + " where a.name = '" + name + "' and p.isstandard");
    }

    /**
     * A new connection each call, closed even when the SQL fails. Several statements may be joined
     * with ";".
     */
    public static void execute(String sql) throws Exception {
        Connector conn = new Connector("dbims");
        try {
            conn.execute(sql);
        } finally {
            conn.close();
        }
    }

    /** @return the first column of the first row */
    public static String query(String sql) throws Exception {
        Connector conn = new Connector("dbims");
        try {
            ResultSet rs = conn.executeQuery(sql);
            // null when the query returns no row.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            conn.close();
        }
    }

    /** Runs SQL on the credential of that user and type: "update credential set ... where" + this. */
    public static String credentialOf(String userId, int type) {
        // Starts with a space so it can follow "where" directly: credentialOf("jdoe", 4) gives "
        // pkid = (select credentialoid from imscredentialstate where userid = 'jdoe' and
        // credentialtype = 4)".
        return " pkid = (select credentialoid from imscredentialstate where userid = '" + userId
                + "' and credentialtype = " + type + ")";
    }
}
