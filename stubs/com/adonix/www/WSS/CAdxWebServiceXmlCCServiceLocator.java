/*
 * Stand-in for the X3 web service's locator (no server can be had here): it hands out the
 * in-memory StandInServer of an address, one per address for the life of the JVM. Nothing goes
 * on the network.
 */
package com.adonix.www.WSS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.rpc.ServiceException;

public class CAdxWebServiceXmlCCServiceLocator {

    private static final Map<String, StandInServer> SERVERS = new ConcurrentHashMap<String, StandInServer>();

    private String endpointAddress;

    public void setCAdxWebServiceXmlCCEndpointAddress(String address) {
        this.endpointAddress = address;
    }

    public CAdxWebServiceXmlCC getCAdxWebServiceXmlCC() throws ServiceException {
        try {
            new URL(endpointAddress);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return SERVERS.computeIfAbsent(endpointAddress, address -> new StandInServer());
    }
}
