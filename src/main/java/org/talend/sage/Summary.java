/*
 * Holds the fields of one LIN line from a query result as a map from NAME to text. The map is
 * built from every child element of the line, whatever its tag, and a repeated NAME keeps its last
 * value.
 */
package org.talend.sage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class Summary {

    // 1 dim
    private Map<String, String> summary;

    public Summary(Element lineNode) {
        super();
        this.summary = new HashMap<String, String>();
        Iterator fldNodes = lineNode.elementIterator();
        while (fldNodes.hasNext()) {
            Element fldNode = (Element) fldNodes.next();
            summary.put(fldNode.attributeValue("NAME"), fldNode.getStringValue());
        }
    }

    public String getValue(String name) {
        return summary.get(name);
    }

    /**
     * Stored values are always strings, so this returns a new one-element list holding the value,
     * or null when the name is absent.
     */
    public List<String> getListValue(String name) {
        Object value = this.getValue(name);
        if (value == null) {
            return null;
        }
        if (value instanceof List) {
            return (List) value;
        }
        if (value instanceof String) {
            List tempList = new ArrayList();
            tempList.add(value);
            return tempList;
        }
        throw new IllegalArgumentException("Unsupport class type:" + value.getClass());
    }

    /**
     * Returns the stored string itself, or null when the name is absent.
     */
    public String getStringValue(String name) {
        Object value = this.getValue(name);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return value.toString();
        }
        if (value instanceof List) {
            return ((List) value).get(0).toString();
        }
        throw new IllegalArgumentException("Unsupport class type:" + value.getClass());
    }
}
