/*
 * Runs a fixed set of key/value cases against an X3 web service and prints what each one returns.
 * Each case builds a one-entry map, turns it into a key array with createCAdxKeyValues and passes
 * it to testKeyValue. testKeyValue sends the same keys to query and then to read. parseResult
 * turns each reply into printed XML or printed messages. The service and call context are held in
 * fields, so setService and setContext must be called before any case runs.
 */
package org.talend.sage.test;

import com.adonix.www.WSS.CAdxCallContext;
import com.adonix.www.WSS.CAdxMessage;
import com.adonix.www.WSS.CAdxParamKeyValue;
import com.adonix.www.WSS.CAdxResultXml;
import com.adonix.www.WSS.CAdxWebServiceXmlCC;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.sage.Client;

public class QueryAndReaderBehavior {
	private CAdxWebServiceXmlCC Service;
	private CAdxCallContext callContext;
	public void setService(CAdxWebServiceXmlCC Service) {
		this.Service = Service;
	}
	
	public void setContext(CAdxCallContext callContext) {
		this.callContext = callContext;
	}		
	
	/**
	 * The limit caps only the query call, since read takes no limit. If query throws, the
	 * exception propagates and read is skipped for that case.
	 */
	public void testKeyValue(String testTitle, String publicName, CAdxParamKeyValue[] keyValues, int limit) throws RemoteException{
		System.out.println("query with "+testTitle+":");
		// On a failed reply, parseResult returns null, so this prints the word "null" after the
		// messages go to standard error.
		System.out.println(parseResult(Service.query(callContext, publicName, keyValues, limit)));
		System.out.println("");
		System.out.println("read with "+testTitle+":");
		System.out.println(parseResult(Service.read(callContext, publicName, keyValues)));
		System.out.println("--------------------------------------");
	}
	//Key is null.
	public void nullKey() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		// HashMap accepts one null key, so this builds a one-element array whose key is null.
		keyValues.put(null, "CONTS00059");
		this.testKeyValue("null Key", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}
	//Key is empty string.
	public void emptyKey() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("", "CONTS00059");
		this.testKeyValue("empty Key", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}
	//Key is wrong(not exist), but value is right.
	public void wrongKey() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ITMREF111", "CONTS00059");
		this.testKeyValue("wrong Key", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}
	//Value is null, key is right.
	public void nullValue() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ITMREF", null);
		this.testKeyValue("null Value", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}
	//Value is empty string, key is right.
	public void emptyValue() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ITMREF", "");
		this.testKeyValue("empty Value", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}	
	//Value is wrong, but key is right.
	public void wrongValue() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ITMREF", "aaa");
		this.testKeyValue("wrong Value", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}
	//Both key and value are right.
	public void rightKeyValue() throws RemoteException{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ITMREF", "CONTS00059");
		this.testKeyValue("right key and Value", "ITMDET", this.createCAdxKeyValues(keyValues), 3);
	}	
	
	//create keys.
	private CAdxParamKeyValue[] createCAdxKeyValues(Map<String, String> keyValues){
		// An empty or null map yields a null array rather than a zero-length one.
		if(keyValues==null||keyValues.isEmpty()){
			return null;
		}
		List<CAdxParamKeyValue> cadxParamKeyValues = new ArrayList<CAdxParamKeyValue>();
		// Entries follow HashMap iteration order, not insertion order; with a single entry such as
		// ITMREF to CONTS00059, the result is a one-element array.
		for(String key:keyValues.keySet()){
			CAdxParamKeyValue cadxParamKeyValue = new CAdxParamKeyValue();
			cadxParamKeyValue.setKey(key);
			cadxParamKeyValue.setValue(keyValues.get(key));
			cadxParamKeyValues.add(cadxParamKeyValue);
		}
		CAdxParamKeyValue[] keys = new CAdxParamKeyValue[cadxParamKeyValues.size()];
		cadxParamKeyValues.toArray(keys);
		return keys;
	}

	// CAdxResultXml parse
	private String parseResult(CAdxResultXml X3Reply) {
		// Only status 1 is read as success; any other status prints each message numbered from 0,
		// for example "Message 0:----text".
		if (X3Reply.getStatus() == 1) {
			return X3Reply.getResultXml();
		} else {
			CAdxMessage[] Messages = X3Reply.getMessages();
			String message = "";
			for (int i = 0; i < Messages.length; i++) {
				message += "Message " + i + ":----"
						+ Messages[i].getMessage() + "\n";
			}
			System.err.println(message);
			return null;
		}
	}	
	
	public static void main(String[] args) {
		// All cases share one try block, so the first exception stops every case after it.
		try {
			Client client = new Client();
			client.ConnectService("http://x3-server.example:28880/adxwsvc/services/CAdxWebServiceXmlCC");
			client.setContext("FRA", "ERP", "", "WSUSER", "");
			
			QueryAndReaderBehavior test = new QueryAndReaderBehavior();
			test.setService(client.getService());
			test.setContext(client.getContext());
			test.nullKey();
			test.emptyKey();
			test.wrongKey();
			
			test.nullValue();
			test.emptyValue();
			test.wrongValue();
			
			test.rightKeyValue();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
