/*
 * Collects the values of one group whose dimension is 1 and renders them as a GRP element. The
 * constructor reads each field's dimension from the description, and setValue uses it to store a
 * value either as a single field or as a list. toString then writes the fields as FLD elements,
 * followed by the lists as LST elements with ITM items.
 */
package org.talend.sage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

public class Group {

    private String grpID;
    private Map<String, List> lists;
    private Map<String, String> fields;
    /**
     * Dimension per field name, taken from every data group of the description and not only this
     * one, so a name that appears in several groups keeps the last DIM read.
     */
    private Map<String, Integer> fieldsDim;

    public Group(String groupID, Document descriptionDoc) {
        super();
        findFieldType(descriptionDoc);
        grpID = groupID;
        this.fields = new HashMap<String, String>();
        this.lists = new HashMap<String, List>();
    }

    /**
     * Record the dimension of every field of the description.
     * 
     * @param descriptionDoc
     */
    private void findFieldType(Document descriptionDoc) {
        fieldsDim = new HashMap<String, Integer>();
        List fieldNodes = descriptionDoc.selectNodes("/ADXDOC/ADXDATA/GRP/FLD");
        for (int i = 0; i < fieldNodes.size(); i++) {
            if (fieldNodes.get(i) instanceof Element) {
                Element fieldNode = (Element) fieldNodes.get(i);
                String dimValue = fieldNode.attributeValue("DIM");
                // A missing, empty or "1" DIM counts as a single value. Any other text must parse
                // as an integer, or Integer.valueOf throws NumberFormatException; DIM "3" maps the
                // field to 3.
                if (dimValue == null || "".equals(dimValue) || "1".equals(dimValue)) {
                    fieldsDim.put(fieldNode.attributeValue("NAM"), 1);
                } else {
                    fieldsDim.put(fieldNode.attributeValue("NAM"), Integer.valueOf(dimValue));
                }
            }
        }
    }

    /**
     * The name must be one of the description's fields, because its dimension is unboxed for the
     * comparison. For a DIM 3 field, a List is kept as is and a String becomes a one-element list.
     * A DIM 1 field accepts only a String, and any other type throws IllegalArgumentException.
     * Setting the same name again replaces the earlier value.
     */
    public void setValue(String name, Object value) {

        // if a field which's dimension is bigger than 1, it's the same as list.
        if (fieldsDim.get(name) > 1) {
            if (value instanceof List) {
                lists.put(name, (List) value);
            } else if (value instanceof String) {
                List tempList = new ArrayList();
                tempList.add(value.toString());
                lists.put(name, tempList);
            } else {
                throw new IllegalArgumentException("Can't support this type " + value.getClass() + " of data!");
            }
        } else {
            if (value instanceof String) {
                fields.put(name, String.valueOf(value));
            } else {
                throw new IllegalArgumentException("Can't support this type " + value.getClass() + " of data!");
            }
        }
    }

    @Override
    public String toString() {
        // With nothing set, the group renders as an empty string, so Parameter appends nothing for
        // it.
        if ((fields == null || fields.isEmpty()) && (lists == null || lists.isEmpty())) {
            return "";
        }
        StringBuffer content = new StringBuffer();
        content.append("<GRP ID=\"" + escapeXml(grpID) + "\">");

        if (!fields.isEmpty()) {
            Set<String> keys = fields.keySet();
            // Fields come out in HashMap order, not in the order they were set.
            for (String key : keys) {
                content.append("<FLD NAME=\"" + escapeXml(key) + "\">" + escapeXml(fields.get(key)) + "</FLD>");
            }
        }

        if (!lists.isEmpty()) {
            Set<String> keys = lists.keySet();
            for (String key : keys) {
                List list = lists.get(key);
                // A null or empty list is skipped rather than written as an LST with SIZE 0.
                if (list == null || list.isEmpty()) {
                    continue;
                }

                content.append("<LST NAME=\"" + escapeXml(key) + "\" SIZE=\"" + list.size() + "\">");
                for (Object value : list) {
                    content.append("<ITM>" + escapeXml(String.valueOf(value)) + "</ITM>");
                }
                content.append("</LST>");
            }
        }

        content.append("</GRP>");
        return content.toString();
    }

    /**
     * Replaces the five XML special characters with entities for both attribute and text content.
     * A null argument is written as the text "null", because String.valueOf turns it into that.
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
