/*
 * Stand-in for the CallManager platform's Preferences (not Cisco's code): the settings of a
 * component, read from <name>.properties on the classpath (for example ims.properties).
 */
package com.cisco.ccm.util.prefs;

import java.io.InputStream;
import java.util.Properties;

public class Preferences {
    private final Properties settings_ = new Properties();

    /**
     * @param component the component number (kept for the callers, not used here)
     * @param name the settings' name: <name>.properties is read from the classpath
     * @throws PreferencesException when the settings can't be read
     */
    public Preferences(int component, String name) throws PreferencesException {
        try (InputStream in = Preferences.class.getResourceAsStream("/" + name + ".properties")) {
            if (in == null) {
                throw new PreferencesException(name + ".properties not found on the classpath", null);
            }
            settings_.load(in);
        } catch (java.io.IOException ex) {
            throw new PreferencesException("Preferences: can't read " + name + ".properties", ex);
        }
    }

    /** @return the setting of that key, or defaultValue when it isn't set */
    public String get(String key, String defaultValue) {
        return settings_.getProperty(key, defaultValue);
    }
}
