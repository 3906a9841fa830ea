package org.talend.sage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The parameter who will be used in other methods, this class will check the parameter according to
 * the publication description.
 */
public class Parameter {

    private Document descriptionDoc;

    private Map<String, Integer> dims;

    private Map<String, Group> groups;

    private Map<String, Table> tables;

    public Parameter(Document descriptionDoc) {
        super();
        // The document must be stored before findGroupType runs, because that method reads it.
        this.descriptionDoc = descriptionDoc;
        this.findGroupType();
        groups = new HashMap<String, Group>();
        tables = new HashMap<String, Table>();
    }

    /**
     * Record the dimension of every group of the description.
     */
    private void findGroupType() {
        dims = new HashMap<String, Integer>();
        List groupNodes = descriptionDoc.selectNodes("/ADXDOC/ADXDATA/GRP");
        for (int i = 0; i < groupNodes.size(); i++) {
            if (groupNodes.get(i) instanceof Element) {
                Element groupNode = (Element) groupNodes.get(i);
                // Keyed by group NAM. A group without a numeric DIM makes Integer.valueOf throw,
                // so construction fails.
                dims.put(groupNode.attributeValue("NAM"), Integer.valueOf(groupNode.attributeValue("DIM")));
            }
        }
    }

    /**
     * Get the group according to the id.
     * 
     * @return
     */
    private Group getGroup(String groupID) {
        // There is one instance per ID, so repeated setValue calls on the same group add to it
        // rather than starting over. getTable works the same way.
        if (groups.containsKey(groupID)) {
            return groups.get(groupID);
        }
        Group newGrp = new Group(groupID, descriptionDoc);
        groups.put(groupID, newGrp);
        return newGrp;
    }

    private Table getTable(String tableID) {
        if (tables.containsKey(tableID)) {
            return tables.get(tableID);
        }
        Table newTab = new Table(tableID);
        tables.put(tableID, newTab);
        return newTab;
    }

    /**
     * Set parameter value for a group or a table.
     * 
     * @param groupID
     * @param fieldName
     * @param value
     */
    public void setValue(String groupID, String fieldName, Object value) {
        // Unknown groups fail here, before any Group or Table is created.
        if (dims.get(groupID) == null) {
            throw new IllegalArgumentException("unknown dimension of this group " + groupID);
        }

        // a group whose dimension is bigger than 1 is a table.
        if (dims.get(groupID) > 1) {
            Table table = getTable(groupID);
            table.setValue(fieldName, value);
        } else {
            Group group = getGroup(groupID);
            group.setValue(fieldName, value);
        }
    }

    @Override
    public String toString() {
        if ((groups == null || groups.isEmpty()) && (tables == null || tables.isEmpty())) {
            // Returns null, not "", when nothing was set, whereas Group and Table return "" in the
            // same case.
            return null;
        }

        StringBuffer content = new StringBuffer();
        content.append("<PARAM>");

        // Groups are written before tables; within each, the order follows HashMap iteration.
        if (!groups.isEmpty()) {
            Set<String> keys = groups.keySet();
            for (String key : keys) {
                content.append(groups.get(key).toString());
            }
        }

        if (!tables.isEmpty()) {
            Set<String> keys = tables.keySet();
            for (String key : keys) {
                content.append(tables.get(key).toString());
            }
        }
        content.append("</PARAM>");
        return content.toString();
    }

}
