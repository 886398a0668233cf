/*
 * Stand-in for the CallManager's change-notification string (not Cisco's code): one change of
 * one row, in this stand-in's own XML form, for example
 *   <change table="ProcessConfig" action="u">
 *     <column name="tkService">1</column>
 *     <column name="ParamName">CacheControl</column>
 *     <column name="ParamValue">T</column>
 *   </change>
 * action is "i" (insert), "u" (update) or "d" (delete); the columns hold the row's new values.
 */
package com.cisco.ccm.util.ncs;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JDBString {
    private final Element change_;

    /** @throws IllegalArgumentException when the text is not a notification */
    public JDBString(String xml) {
        try {
            change_ = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            throw new IllegalArgumentException("JDBString: not a change notification: " + xml, ex);
        }
    }

    /** @return the table's name, in lower case */
    public String getTable() {
        return change_.getAttribute("table").toLowerCase();
    }

    /** @return "i", "u" or "d" */
    public String getAction() {
        return change_.getAttribute("action");
    }

    /** @return the new value of the column, whatever its case, or null when it isn't given */
    public String getNewValue(String column) {
        NodeList columns = change_.getElementsByTagName("column");
        for (int i = 0; i < columns.getLength(); i++) {
            Element element = (Element) columns.item(i);
            if (element.getAttribute("name").equalsIgnoreCase(column)) {
                return element.getTextContent();
            }
        }
        return null;
    }
}
