/*
 * Stand-in for the X3 web service's interface (no server can be had here): the calls that the
 * project makes, in the forms it makes them.
 */
package com.adonix.www.WSS;

import java.rmi.RemoteException;

public interface CAdxWebServiceXmlCC {

    CAdxResultXml getDescription(CAdxCallContext callContext, String publicName) throws RemoteException;

    CAdxResultXml query(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys,
            int listSize) throws RemoteException;

    CAdxResultXml read(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys)
            throws RemoteException;

    CAdxResultXml save(CAdxCallContext callContext, String publicName, String objectXml) throws RemoteException;

    CAdxResultXml modify(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys,
            String objectXml) throws RemoteException;

    CAdxResultXml delete(CAdxCallContext callContext, String publicName, CAdxParamKeyValue[] objectKeys)
            throws RemoteException;
}
