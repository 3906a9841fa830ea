/*
 * Stand-in for the X3 web service's key-value pair (no server can be had here): only the members
 * that the project calls.
 */
package com.adonix.www.WSS;

public class CAdxParamKeyValue {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
