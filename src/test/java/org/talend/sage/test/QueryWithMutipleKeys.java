/*
 * A JUnit test that connects a Client before each test, then queries the ORDER object with an
 * ORDDAT key and a limit of 1, printing each Result. Setup errors are only printed, so a failed
 * connection shows up later as an exception in the test. That exception is wrapped in an
 * AssertionError to fail the test.
 */
package org.talend.sage.test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.talend.sage.Client;
import org.talend.sage.Result;

public class QueryWithMutipleKeys {

	Client client;
	@Before
	public void init(){
		try {
			client = new Client();
			client.ConnectService("http://x3-server.example:28880/adxwsvc/services/CAdxWebServiceXmlCC");
			client.setContext("FRA", "ERP", "", "WSUSER", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	@Test
	public void queryWithMutipleKeys() {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("ORDDAT", "20100713");
		try{
			List<Result> results = client.query("ORDER", client.createCAdxKeyValues(keyValues), 1);
			for(Result result:results){
				System.out.println(result);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new AssertionError(ex);
		}

	}
}
