/*
 * Stand-in for the X3 web service's call context (no server can be had here): only the members
 * that the project calls.
 */
package com.adonix.www.WSS;

public class CAdxCallContext {

    private String codeLang;
    private String codeUser;
    private String password;
    private String poolAlias;
    private String requestConfig;

    public void setCodeLang(String codeLang) {
        this.codeLang = codeLang;
    }

    public void setCodeUser(String codeUser) {
        this.codeUser = codeUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPoolAlias() {
        return poolAlias;
    }

    public void setPoolAlias(String poolAlias) {
        this.poolAlias = poolAlias;
    }

    public void setRequestConfig(String requestConfig) {
        this.requestConfig = requestConfig;
    }
}
