/*
 * Parses the XML returned for one record into a map from each group or table ID to its values, and
 * offers typed lookups on that map. The constructor parses the text, then reads the top-level GRP
 * elements and then the TAB elements into the same map, so a table whose ID equals a group's
 * replaces that group. A group entry maps field names to strings, or to lists of item strings for
 * LST elements. A table entry maps each field name to a list holding one value per line.
 */
package org.talend.sage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Result {

    // parameters for Result definition
    private final String ROOT_NODE = "RESULT";

    private final String GROUP_NODE = "GRP";

    private final String TABLE_NODE = "TAB";

    private Map<String, Map<String, Object>> parameters;

    public Result(String resultXml) throws DocumentException {
        super();
        this.parameters = new HashMap<String, Map<String, Object>>();
        // load results
        Document resultDoc = parseXml(resultXml);
        parseContent(resultDoc);
    }

    /**
     * Parse xml text without resolving external entities or DTDs.
     */
    static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // Loading of external general entities, external parameter entities and external DTDs
            // is turned off before reading, so the parse uses only the given text. If the reader
            // rejects a feature, the call fails with a DocumentException.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }

    /**
     * Parse the content of result xml.
     * 
     * @param resultDoc
     */
    private void parseContent(Document resultDoc) {
        // <GRP ID="ADXRDO_1">
        this.genGrp(resultDoc);
        // <TAB ID="ADOXDO_1">
        this.genTab(resultDoc);
    }

    /**
     * Parse all groups.
     * 
     * @param resultDoc
     */
    private void genGrp(Document resultDoc) {
        List<Element> grpNodes = resultDoc.selectNodes("/" + ROOT_NODE + "/" + GROUP_NODE);
        for (Element grpNode : grpNodes) {
            this.parameters.put(grpNode.attributeValue("ID"), genGrpValue(grpNode));
        }
    }

    /**
     * Parse the group to values.
     * 
     * @param grpNode
     * @return
     */
    private Map<String, Object> genGrpValue(Element grpNode) {
        Map<String, Object> grpValues = new HashMap<String, Object>();
        Iterator<?> fieldIter = grpNode.elementIterator("FLD");
        // get all fields
        while (fieldIter.hasNext()) {
            Element field = (Element) fieldIter.next();
            // A field repeated under the same NAME keeps its last value, and a list below with the
            // same NAME overwrites it.
            grpValues.put(field.attributeValue("NAME"), field.getStringValue());
        }
        // get all lists
        Iterator<?> listIter = grpNode.elementIterator("LST");
        while (listIter.hasNext()) {
            Element list = (Element) listIter.next();
            Iterator<?> itemIter = list.elementIterator("ITM");
            // Lists with SIZE 0 are left out, so getValue returns null for them. SIZE must be an
            // integer, or parseInt throws NumberFormatException.
            if (Integer.parseInt(list.attributeValue("SIZE")) > 0) {
                List<String> listValue = new ArrayList<String>();
                grpValues.put(list.attributeValue("NAME"), listValue);
                while (itemIter.hasNext()) {
                    Element item = (Element) itemIter.next();
                    listValue.add(item.getStringValue());
                }
            }
        }
        return grpValues;
    }

    /**
     * Parse all tables.
     * 
     * @param resultDoc
     */
    private void genTab(Document resultDoc) {
        List<Element> tabNodes = resultDoc.selectNodes("/" + ROOT_NODE + "/" + TABLE_NODE);
        for (Element tabNode : tabNodes) {
            this.parameters.put(tabNode.attributeValue("ID"), genTabValue(tabNode));
        }
    }

    public Map<String, Object> genTabValue(Element tabNode) {
        Map<String, Object> tabValues = new HashMap<String, Object>();
        Iterator<?> lineIter = tabNode.elementIterator("LIN");
        while (lineIter.hasNext()) {
            Element line = (Element) lineIter.next();
            int curRow = Integer.parseInt(line.attributeValue("NUM"));
            Iterator<?> fieldIter = line.elementIterator("FLD");
            while (fieldIter.hasNext()) {
                Element field = (Element) fieldIter.next();
                List<String> fieldValues;
                String fieldName = field.attributeValue("NAME");
                if (tabValues.containsKey(fieldName)) {
                    fieldValues = (List<String>) tabValues.get(fieldName);
                } else {
                    fieldValues = new ArrayList<String>();
                    tabValues.put(fieldName, fieldValues);
                }
                fieldValues.add(curRow - 1, field.getStringValue());
            }
        }
        return tabValues;
    }

    public Object getValue(String groupID, String fieldName) {
        if (this.parameters.containsKey(groupID)) {
            return this.parameters.get(groupID).get(fieldName);
        }
        return null;
    }

    /**
     * A stored list is returned itself, while a single string is wrapped in a new one-element
     * list, so changes to that list do not reach this result.
     */
    public List getListValue(String groupID, String fieldName) {
        Object value = this.getValue(groupID, fieldName);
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

    public String getStringValue(String groupID, String fieldName) {
        Object value = this.getValue(groupID, fieldName);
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
