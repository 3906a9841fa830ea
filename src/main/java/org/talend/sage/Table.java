/*
 * Collects the values of a group whose dimension is above 1 as a list of rows, and renders them as
 * a TAB element. Each row is a map from field name to text. setValue grows the row list to fit
 * each value, and toString writes one LIN per row, numbered from 1.
 */
package org.talend.sage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table of xml is a GROUP whose dimension is bigger than 1.
 * 
 */
public class Table {

    private String tabID;
    private List<Map<String, String>> rows;
    /**
     * Number of rows currently held; appendRows keeps it equal to rows.size(), and toString writes
     * it as the SIZE attribute.
     */
    private int tableSize = 0;

    public Table(String tableID) {
        super();
        this.tabID = tableID;
        this.rows = new ArrayList<Map<String, String>>();
    }

    private void appendRows(int i) {
        while (i > 0) {
            i--;
            this.rows.add(new HashMap<String, String>());
        }
        this.tableSize = rows.size();
    }

    /**
     * Set the value of specific line. the param is from 0, line number is from 1.
     */
    private void setValue(String name, String value, int currentRow) {
        Map<String, String> fieldValue = this.rows.get(currentRow);
        fieldValue.put(name, value);
    }

    /**
     * A List fills rows from 0 onward, adding rows first when the list is longer than the table.
     * For example, setting A to three items on an empty table makes three rows; setting B to two
     * items then fills rows 0 and 1 and leaves row 2 without B. A String goes to row 0. Rows are
     * never removed, and a later call replaces earlier values of the same name.
     */
    public void setValue(String name, Object value) {

        if (value instanceof List) {
            List tempValue = (List) value;
            if (tableSize < tempValue.size()) {
                this.appendRows(tempValue.size() - tableSize);
            }
            for (int i = 0; i < tempValue.size(); i++) {
                setValue(name, String.valueOf(tempValue.get(i)), i);
            }
        } else if (value instanceof String) {
            if (tableSize < 1) {
                this.appendRows(1);
            }
            setValue(name, String.valueOf(value), 0);
        } else {
            throw new IllegalArgumentException("Can't support this type " + value.getClass() + " of data!");
        }
    }

    @Override
    public String toString() {
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        StringBuffer content = new StringBuffer();
        content.append("<TAB ID=\"" + escapeXml(this.tabID) + "\" SIZE=\"" + this.tableSize + "\">");
        int i = 0;
        for (Map<String, String> row : rows) {
            i++;
            content.append("<LIN NUM=\"" + i + "\">");
            Set<String> keys = row.keySet();
            for (String key : keys) {
                content.append("<FLD NAME=\"" + escapeXml(key) + "\">" + escapeXml(row.get(key)) + "</FLD>");
            }
            content.append("</LIN>");
        }
        content.append("</TAB>");
        return content.toString();
    }

    /**
     * Same entity replacement as in Group: a null row value is written as the text "null".
     */
    private static String escapeXml(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
