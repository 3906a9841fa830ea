/*
 * Stand-in for the X3 web service's answer (no server can be had here): status 1 is success with
 * the result XML, status 0 failure with messages.
 */
package com.adonix.www.WSS;

public class CAdxResultXml {

    private int status;
    private String resultXml;
    private CAdxMessage[] messages;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResultXml() {
        return resultXml;
    }

    public void setResultXml(String resultXml) {
        this.resultXml = resultXml;
    }

    public CAdxMessage[] getMessages() {
        return messages;
    }

    public void setMessages(CAdxMessage[] messages) {
        this.messages = messages;
    }
}
