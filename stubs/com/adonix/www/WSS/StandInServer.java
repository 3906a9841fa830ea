/*
 * Stand-in for the X3 web service's server (no server can be had here). It knows the publications
 * shipped beside it as one XML file each, an ADXDOC description and starting records in PARAM
 * form, and keeps the records in memory. Every call answers status 1 with the XML, or status 0
 * with a message saying why.
 */
package com.adonix.www.WSS;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Serves the six web-service calls from publications kept in memory, each loaded on first use from
 * a classpath XML file named after the publication, with an ADXDOC description and PARAM records
 * under its root; changes stay in memory and are not written back to the file. Every call runs
 * through the synchronized answer method, which gives status 1 with the XML, or status 0 with one
 * message when an IllegalArgumentException or DocumentException is thrown. Key names come from the
 * ADXKEY section and the allowed key fields from the ADXDATA section. The query call lists the key
 * fields of up to listSize matching records, where a key with a null value matches any record. The
 * save call refuses empty key fields and duplicate keys. The modify call replaces a GRP's fields
 * by NAME, and replaces any other element whole.
 */
class StandInServer implements CAdxWebServiceXmlCC {

    private final Map<String, Document> publications = new HashMap<String, Document>();

    public CAdxResultXml getDescription(CAdxCallContext callContext, String publicName) {
        return answer(() -> publication(callContext, publicName).getRootElement().element("ADXDOC").asXML());
    }

    public CAdxResultXml query(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys,
            int listSize) {
        return answer(() -> {
            Document publication = checked(callContext, publicName, objectKeys);
            List<String> keyNames = names(publication, "ADXKEY");
            Element result = DocumentHelper.createElement("RESULT");
            for (Element record : records(publication)) {
                int num = result.elements().size() + 1;
                if (num <= listSize && matches(record, objectKeys, true)) {
                    Element line = result.addElement("LIN").addAttribute("NUM", String.valueOf(num));
                    for (String name : keyNames) {
                        line.addElement("FLD").addAttribute("NAME", name).setText(value(record, name));
                    }
                }
            }
            return result.asXML();
        });
    }

    public CAdxResultXml read(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys) {
        return answer(() -> asResult(find(checked(callContext, publicName, objectKeys), objectKeys)));
    }

    public CAdxResultXml save(CAdxCallContext callContext, String publicName, String objectXml) {
        return answer(() -> {
            Document publication = publication(callContext, publicName);
            Element record = param(objectXml);
            List<String> keyNames = names(publication, "ADXKEY");
            CAdxParamKeyValue[] keys = new CAdxParamKeyValue[keyNames.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = new CAdxParamKeyValue();
                keys[i].setKey(keyNames.get(i));
                keys[i].setValue(value(record, keyNames.get(i)));
                if (keys[i].getValue() == null || keys[i].getValue().isEmpty()) {
                    throw new IllegalArgumentException("The key field " + keyNames.get(i) + " has no value");
                }
            }
            for (Element other : records(publication)) {
                if (matches(other, keys, false)) {
                    throw new IllegalArgumentException("A record with this key exists already in " + publicName);
                }
            }
            publication.getRootElement().add(record.createCopy());
            return asResult(record);
        });
    }

    public CAdxResultXml modify(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys,
            String objectXml) {
        return answer(() -> {
            Element record = find(checked(callContext, publicName, objectKeys), objectKeys);
            for (Element given : elements(param(objectXml), null)) {
                List<Element> old = like(record, given, "ID");
                if ("GRP".equals(given.getName()) && !old.isEmpty()) {
                    for (Element field : elements(given, null)) {
                        for (Element oldField : like(old.get(0), field, "NAME")) {
                            old.get(0).remove(oldField);
                        }
                        old.get(0).add(field.createCopy());
                    }
                } else {
                    for (Element table : old) {
                        record.remove(table);
                    }
                    record.add(given.createCopy());
                }
            }
            return asResult(record);
        });
    }

    public CAdxResultXml delete(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys) {
        return answer(() -> {
            Document publication = checked(callContext, publicName, objectKeys);
            Element record = find(publication, objectKeys);
            publication.getRootElement().remove(record);
            return asResult(record);
        });
    }

    private interface Call {
        String run() throws DocumentException;
    }

    /**
     * Runs one call: status 1 with its XML, or status 0 with the reason it was refused.
     */
    private synchronized CAdxResultXml answer(Call call) {
        CAdxResultXml result = new CAdxResultXml();
        try {
            result.setResultXml(call.run());
            result.setStatus(1);
        } catch (IllegalArgumentException | DocumentException e) {
            CAdxMessage message = new CAdxMessage();
            message.setMessage(e.getMessage());
            result.setMessages(new CAdxMessage[] { message });
        }
        return result;
    }

    /**
     * The publication's document, loaded from its file on first use.
     */
    private Document publication(CAdxCallContext callContext, String publicName) throws DocumentException {
        if (callContext == null || callContext.getPoolAlias() == null || callContext.getPoolAlias().isEmpty()) {
            throw new IllegalArgumentException("No call context with a pool alias");
        }
        if (!publications.containsKey(publicName)) {
            URL file = getClass().getResource(publicName + ".xml");
            if (file == null) {
                throw new IllegalArgumentException("Unknown publication: " + publicName);
            }
            publications.put(publicName, new SAXReader().read(file));
        }
        return publications.get(publicName);
    }

    /**
     * The publication, once each key is known to name one of its fields.
     */
    private Document checked(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys)
            throws DocumentException {
        Document publication = publication(callContext, publicName);
        List<String> fieldNames = names(publication, "ADXDATA");
        for (int i = 0; objectKeys != null && i < objectKeys.length; i++) {
            if (!fieldNames.contains(objectKeys[i].getKey())) {
                throw new IllegalArgumentException("Unknown key field: " + objectKeys[i].getKey());
            }
        }
        return publication;
    }

    /**
     * The NAM, or for the keys NAME, of each field in the given section of the description.
     */
    private static List<String> names(Document publication, String section) {
        List<String> names = new ArrayList<String>();
        for (Object name : publication.selectNodes("/*/ADXDOC/" + section + "/GRP/FLD/@*[name()='NAM' or name()='NAME']")) {
            names.add(((Attribute) name).getValue());
        }
        return names;
    }

    private static List<Element> records(Document publication) {
        return elements(publication.getRootElement(), "PARAM");
    }

    /**
     * A copy of the list of the parent's children, of that name or, for null, all.
     */
    @SuppressWarnings("unchecked")
    private static List<Element> elements(Element parent, String name) {
        return new ArrayList<Element>(name == null ? parent.elements() : parent.elements(name));
    }

    /**
     * The parent's children of the given one's name and value of the attribute.
     */
    private static List<Element> like(Element parent, Element given, String attribute) {
        List<Element> like = new ArrayList<Element>();
        for (Element old : elements(parent, given.getName())) {
            if (String.valueOf(given.attributeValue(attribute)).equals(old.attributeValue(attribute))) {
                like.add(old);
            }
        }
        return like;
    }

    private static Element param(String objectXml) throws DocumentException {
        if (objectXml == null) {
            throw new IllegalArgumentException("No PARAM given");
        }
        return DocumentHelper.parseText(objectXml).getRootElement();
    }

    /**
     * The record whose fields equal every key's value; a null value matches none.
     */
    private static Element find(Document publication, CAdxParamKeyValue[] objectKeys) {
        if (objectKeys == null || objectKeys.length == 0) {
            throw new IllegalArgumentException("No keys given");
        }
        for (Element record : records(publication)) {
            if (matches(record, objectKeys, false)) {
                return record;
            }
        }
        throw new IllegalArgumentException("No record matches the keys");
    }

    private static boolean matches(Element record, CAdxParamKeyValue[] objectKeys, boolean nullMatches) {
        for (int i = 0; objectKeys != null && i < objectKeys.length; i++) {
            String value = objectKeys[i].getValue();
            if (value == null ? !nullMatches : !value.equals(value(record, objectKeys[i].getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text of the record's group field of that name, or null.
     */
    private static String value(Element record, String name) {
        for (Element group : elements(record, "GRP")) {
            for (Element field : elements(group, "FLD")) {
                if (name.equals(field.attributeValue("NAME"))) {
                    return field.getText();
                }
            }
        }
        return null;
    }

    private static String asResult(Element record) {
        Element result = record.createCopy();
        result.setName("RESULT");
        return result.asXML();
    }
}
