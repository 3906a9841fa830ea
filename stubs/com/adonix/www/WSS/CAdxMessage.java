/*
 * Stand-in for the X3 web service's message (no server can be had here): only the members that
 * the project calls.
 */
package com.adonix.www.WSS;

public class CAdxMessage {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
