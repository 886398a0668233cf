/*
 * Stand-in for the CallManager platform's database Connector (not Cisco's code). It opens one
 * JDBC connection on first use; DriverManager finds the driver by the URL, so the driver name
 * is not loaded. The named form takes the URL from the setting of that name in ims.properties.
 * Informix's "execute procedure Name(args)" is sent as "select * from Name(args)", which runs
 * the PL/pgSQL function of that name in src/main/sql/ims.sql; other statements go as they are.
 */
package com.cisco.ccm.dbl;

import com.cisco.ccm.util.prefs.Preferences;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Connector {
    private static final String EXECUTE_PROCEDURE = "execute procedure ";

    private final String url_;
    private Connection connection_;

    public Connector(String jdbcDriver, String url) {
        url_ = url;
    }

    /** @param name the name of the setting in ims.properties that holds the JDBC URL */
    public Connector(String name) {
        String url = null;
        try {
            url = new Preferences(4, "ims").get(name, null);
        } catch (Exception ex) {
            // no URL: the first statement fails with an SQLException
        }
        url_ = url;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return connection().createStatement().executeQuery(translate(sql));
    }

    public void execute(String sql) throws SQLException {
        connection().createStatement().execute(translate(sql));
    }

    public void close() {
        try {
            if (connection_ != null) {
                connection_.close();
            }
        } catch (SQLException ex) {
            // nothing left to release
        }
        connection_ = null;
    }

    private Connection connection() throws SQLException {
        if (url_ == null) {
            throw new SQLException("Connector: no JDBC URL configured");
        }
        if (connection_ == null) {
            connection_ = DriverManager.getConnection(url_);
        }
        return connection_;
    }

    private static String translate(String sql) {
        String trimmed = sql.trim();
        if (trimmed.regionMatches(true, 0, EXECUTE_PROCEDURE, 0, EXECUTE_PROCEDURE.length())) {
            return "select * from " + trimmed.substring(EXECUTE_PROCEDURE.length());
        }
        return sql;
    }
}
