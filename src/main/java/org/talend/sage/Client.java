package org.talend.sage;

import com.adonix.www.WSS.CAdxCallContext;
import com.adonix.www.WSS.CAdxMessage;
import com.adonix.www.WSS.CAdxParamKeyValue;
import com.adonix.www.WSS.CAdxResultXml;
import com.adonix.www.WSS.CAdxWebServiceXmlCC;
import com.adonix.www.WSS.CAdxWebServiceXmlCCServiceLocator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.ServiceException;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Thin wrapper over the web service. ConnectService and setContext must both run before any other
 * call, since every call dereferences Service and passes callContext on.
 */
public class Client {

	private CAdxWebServiceXmlCC Service;

	private CAdxCallContext callContext;

	/**
	 * Getter for Service.
	 * 
	 * @return the Service
	 */
	public CAdxWebServiceXmlCC getService() {
		return this.Service;
	}

	/**
	 * Getter for callContext.
	 * 
	 * @return the callContext
	 */
	public CAdxCallContext getContext() {
		return this.callContext;
	}

	/**
	 * Creates a connection to service
	 * 
	 * @param endpoint
	 *            endpoint address of the service that should be connected to
	 * @throws ServiceException
	 */
	public void ConnectService(String endpoint) throws ServiceException {
		if (endpoint == null || "".equals(endpoint)) {
			throw new IllegalArgumentException("The endpoint address is empty!");
		}

		// Creating the web service locator
		CAdxWebServiceXmlCCServiceLocator ServiceLocator = new CAdxWebServiceXmlCCServiceLocator();
		// Registering the web service's address : endpoint
		ServiceLocator.setCAdxWebServiceXmlCCEndpointAddress(endpoint);
		// Generating the web service : Service
		this.Service = ServiceLocator.getCAdxWebServiceXmlCC();
	}

	/**
	 * Setting the start call parameters : context,user,password
	 * 
	 * @param codeLang
	 *            The language
	 * @param codeUser
	 *            The user's name
	 * @param password
	 *            The user's password
	 */
	public void setContext(String codeLang, String codeUser, String password, String poolAlias,
			String requestConfig) {

		// A fresh context replaces any earlier one, so every field must be given on each call and
		// nothing carries over.
		this.callContext = new CAdxCallContext();
		this.callContext.setCodeLang(codeLang);
		this.callContext.setCodeUser(codeUser);
		this.callContext.setPassword(password);
		this.callContext.setPoolAlias(poolAlias);
		this.callContext.setRequestConfig(requestConfig);
	}

	/**
	 * The primary key is combined with two or more field in ADXREAD section, that do not have name
	 * 
	 * <GRP ID="ADXRDO_1">
	 * 
	 * <FLD NAM="USR0" TYP="X" MIN="" MAX="" DEF="" IMP="N" LEN="20" CMT="">&#xa0;</FLD>
	 * 
	 * <FLD NAM="USR1" TYP="X" MIN="" MAX="" DEF="" IMP="N" LEN="20" CMT="">&#xa0;</FLD>
	 * 
	 * </GRP>
	 * 
	 * @param publicName
	 * @return
	 * @throws RemoteException
	 * @throws DocumentException
	 */
	private List<String> getReadKeyName(String publicName) throws RemoteException, DocumentException {
		List<String> keysName = new ArrayList<String>();

		// get the primary keys
		CAdxResultXml descriptionResult = this.Service.getDescription(callContext, publicName);

		String descriptionXml = parseResult(descriptionResult);
		if (descriptionXml != null) {
			Document descriptionDoc = Result.parseXml(descriptionXml);
			List keysAttr = descriptionDoc.selectNodes("/ADXDOC/ADXREAD/GRP/FLD/@NAM");
			for (int i = 0; i < keysAttr.size(); i++) {
				if (keysAttr.get(i) instanceof Attribute) {
					keysName.add(((Attribute) keysAttr.get(i)).getValue());
				}
			}
			return keysName;
		}
		throw new IllegalArgumentException("Can't find the key name for this publication :" + publicName);
	}

	/**
	 * A key name is combined of NAME of FLD and multi primary keys, example,
	 * 
	 * 
	 * <GRP ID="ADXKEY_1">
	 * 
	 * <FLD NAME="BPRORDNUM">&#xa0;</FLD>
	 * 
	 * <FLD NAME="BPOORDNUM0">&#xa0;</FLD>
	 * 
	 * </GRP>
	 * 
	 * @param publicName
	 * @return
	 * @throws RemoteException
	 * @throws DocumentException
	 */
	private List<String> getKeysName(String publicName) throws RemoteException, DocumentException {
		// Collects the NAME attribute of each field under the ADXKEY groups. Returns an empty list
		// when the description has none, and throws only when the description call itself failed.
		List<String> keysName = new ArrayList<String>();

		// get the primary keys
		CAdxResultXml descriptionResult = this.Service.getDescription(callContext, publicName);

		String descriptionXml = parseResult(descriptionResult);
		if (descriptionXml != null) {
			Document descriptionDoc = Result.parseXml(descriptionXml);
			List keysAttr = descriptionDoc.selectNodes("/ADXDOC/ADXKEY/GRP/FLD/@NAME");
			for (int i = 0; i < keysAttr.size(); i++) {
				if (keysAttr.get(i) instanceof Attribute) {
					keysName.add(((Attribute) keysAttr.get(i)).getValue());
				}
			}
			return keysName;
		}
		throw new IllegalArgumentException("Can't find the key name for this publication :" + publicName);
	}

	/**
	 * Converts a map of keys and values into CAdxParamKeyValue instances.
	 * 
	 * @return the CAdxParamKeyValue instances, or null if the map is null or empty
	 */
	public CAdxParamKeyValue[] createCAdxKeyValues(Map<String, String> keyValues) {

		// An empty map also yields null rather than an empty array, so callers that pass the
		// result on send null keys.
		if (keyValues == null || keyValues.isEmpty()) {
			return null;
		}

		List<CAdxParamKeyValue> cadxParamKeyValues = new ArrayList<CAdxParamKeyValue>();
		Set<String> keySet = keyValues.keySet();
		// Array order follows the map's iteration order, which for a HashMap is unspecified.
		for (String key : keySet) {
			CAdxParamKeyValue cadxParamKeyValue = new CAdxParamKeyValue();
			cadxParamKeyValue.setKey(key);
			cadxParamKeyValue.setValue(keyValues.get(key));
			cadxParamKeyValues.add(cadxParamKeyValue);
		}
		CAdxParamKeyValue[] keys = new CAdxParamKeyValue[cadxParamKeyValues.size()];
		cadxParamKeyValues.toArray(keys);
		return keys;
	}

	/**
	 * Check the given keys against the key names of the publication.
	 */
	private void checkKeys(String publicName, CAdxParamKeyValue[] objectKeys, List<String> keysName) {
		if (objectKeys == null) {
			return;
		}

		for (int i = 0; i < objectKeys.length; i++) {
			// Keys are trimmed for the lookup, but the untrimmed key stays in the array sent to
			// the service. An unknown key aborts before any remote query is made.
			if (!keysName.contains(objectKeys[i].getKey().trim())) {
				throw new IllegalArgumentException("Can't find the key " + objectKeys[i].getKey()
						+ " for this publication :" + publicName);
			}
		}
	}

	/**
	 * If the value of a key is an empty string, it is changed to null.
	 * 
	 * @param objectKeys
	 */
	private void validKeyValues(CAdxParamKeyValue[] objectKeys) {
		if (objectKeys == null) {
			return;
		}
		for (int i = 0; i < objectKeys.length; i++) {
			// Only an exact "" becomes null; whitespace-only values are kept. The caller's array
			// is changed in place.
			if ("".equals(objectKeys[i].getValue())) {
				objectKeys[i].setValue(null);
			}
		}
	}

	/**
	 * Query the publication, then read every returned line as a full record using its key fields.
	 * 
	 * @param publicName
	 * @param objectKeys
	 * @param listSize
	 * @return
	 * @throws RemoteException
	 * @throws DocumentException
	 */
	public List<Result> query(String publicName, CAdxParamKeyValue[] objectKeys, int listSize)
			throws RemoteException, DocumentException {
		if (publicName == null || "".equals(publicName)) {
			throw new IllegalArgumentException("The publication name is null!");
		}
		// Key names are fetched and checked first, so an unknown key costs one description call
		// and no query.
		List<String> keysName = getKeysName(publicName);
		this.checkKeys(publicName, objectKeys, keysName);
		validKeyValues(objectKeys);

		List<Result> readResults = new ArrayList<Result>();

		CAdxResultXml queryResult = this.Service.query(callContext, publicName, objectKeys, listSize);
		String queryResultXml = parseResult(queryResult);
		// A failed query yields an empty list rather than an exception; its messages have gone to
		// stderr.
		if (queryResultXml != null) {
			Document queryResultDoc = Result.parseXml(queryResultXml);
			List lineNodes = queryResultDoc.selectNodes("/RESULT/LIN");
			// This check runs only after a successful query, so a publication without keys is
			// still queried once.
			if (keysName.size() > 0) {
				for (int i = 0; i < lineNodes.size(); i++) {
					Map<String, String> keys = new HashMap<String, String>();
					Element lineNode = (Element) lineNodes.get(i);
					Iterator fldNodes = lineNode.elementIterator();
					while (fldNodes.hasNext()) {
						Element fldNode = (Element) fldNodes.next();
						// Only fields whose NAME is a key name are kept. If none match, the map is
						// empty and read receives null keys.
						if (keysName.contains(fldNode.attributeValue("NAME"))) {
							keys.put(fldNode.attributeValue("NAME"), fldNode.getStringValue());
						}
					}

					// read one record, use finally key as it's query not summary
					CAdxResultXml readResult = this.Service.read(this.callContext, publicName,
							this.createCAdxKeyValues(keys));
					// There is one read call per returned line, so N lines cost N+1 service calls
					// after the description call.
					readResults.add(new Result(parseResult(readResult)));
				}
				return readResults;
			}

			throw new IllegalArgumentException("There is no key defined on this publication name: " + publicName);
		}
		return readResults;
	}

	/**
	 * Query and get the summary of result, you can defined the key's name what you want
	 * to read.
	 * 
	 * @param publicName
	 * @param objectKeys
	 * @param listSize
	 * @return
	 * @throws RemoteException
	 * @throws DocumentException
	 */
	public List<Summary> querySummary(String publicName, CAdxParamKeyValue[] objectKeys, int listSize)
			throws RemoteException, DocumentException {
		if (publicName == null || "".equals(publicName)) {
			throw new IllegalArgumentException("The publication name is null!");
		}

		// Unlike query, the keys are not checked against the publication's key names. Only ""
		// values are turned into null, in place.
		validKeyValues(objectKeys);

		List<Summary> summaries = new ArrayList<Summary>();

		CAdxResultXml queryResult = this.Service.query(callContext, publicName, objectKeys, listSize);
		String queryResultXml = parseResult(queryResult);
		if (queryResultXml != null) {
			Document queryResultDoc = Result.parseXml(queryResultXml);
			List lineNodes = queryResultDoc.selectNodes("/RESULT/LIN");
			for (int i = 0; i < lineNodes.size(); i++) {
				Element lineNode = (Element) lineNodes.get(i);
				summaries.add(new Summary(lineNode));
			}
			return summaries;
		}
		return summaries;
	}

	/**
	 * Read one specific entity. Precondition: object keys who donot have a valid identify
	 * in xml result can't be passed to service as a parameter, please check summary result from
	 * querySummary method.
	 * 
	 * @param publicName
	 * @param objectKeys
	 * @throws RemoteException
	 */
	public Result read(String publicName, CAdxParamKeyValue[] objectKeys) throws RemoteException, DocumentException {
		// There is no publication-name check here. Returns null when the service reports failure.
		CAdxResultXml readResult = this.Service.read(callContext, publicName, objectKeys);
		String result = parseResult(readResult);
		if (result != null) {
			return new Result(result);
		}
		return null;
	}

	/**
	 * Create one entity.
	 * 
	 * @param publicName
	 * @param inputXml
	 * @throws RemoteException
	 */
	public void insert(String publicName, String inputXml) throws RemoteException {
		if (publicName == null || "".equals(publicName)) {
			throw new IllegalArgumentException("The publication name is null!");
		}

		// Only the status is checked. Failure messages go to stderr, and nothing is thrown or
		// returned.
		CAdxResultXml saveResult = this.Service.save(callContext, publicName, inputXml);
		parseResult(saveResult);
	}

	/**
	 * Update one specific entity.
	 * 
	 * @param publicName
	 * @param objectKeys
	 * @param objectXml
	 * @throws RemoteException
	 */
	public void update(String publicName, CAdxParamKeyValue[] objectKeys, String objectXml) throws RemoteException {
		if (publicName == null || "".equals(publicName)) {
			throw new IllegalArgumentException("The publication name is null!");
		}

		// As with insert, a failed modify shows up only on stderr.
		CAdxResultXml modifyResult = this.Service.modify(callContext, publicName, objectKeys, objectXml);
		parseResult(modifyResult);
	}

	/**
	 * Delete one specific entity.
	 * 
	 * @param publicName
	 * @param objectKeys
	 * @throws RemoteException
	 */
	public void delete(String publicName, CAdxParamKeyValue[] objectKeys) throws RemoteException {
		if (publicName == null || "".equals(publicName)) {
			throw new IllegalArgumentException("The publication name is null!");
		}

		// As with insert, a failed delete shows up only on stderr.
		CAdxResultXml deleteResult = this.Service.delete(callContext, publicName, objectKeys);
		parseResult(deleteResult);
	}

	/**
	 * Create the parameter of a publication from its description
	 * 
	 * @param publicName
	 *            The publication name that we want to call
	 * @return the parameter built from the description
	 * @throws DocumentException
	 * @throws RemoteException
	 */
	public Parameter addParameter(String publicName) throws RemoteException, DocumentException {
		// Each call fetches the description again. The Parameter keeps that document to resolve
		// group and field dimensions.
		CAdxResultXml descriptionResult = this.Service.getDescription(callContext, publicName);

		String descriptionXml = parseResult(descriptionResult);
		if (descriptionXml != null) {
			Document descriptionDoc = Result.parseXml(descriptionXml);
			return new Parameter(descriptionDoc);
		}
		throw new IllegalArgumentException("Can't find the description of this publication name " + publicName);
	}

	/**
	 * Parsing the web service's result
	 * 
	 * @param X3Reply
	 *            The web service's result
	 * @return the result xml, or null if the service failed
	 */
	private String parseResult(CAdxResultXml X3Reply) {

		// If the service ends successfully return the result
		if (X3Reply.getStatus() == 1) {
			return X3Reply.getResultXml();
		}
		// If not, collect the CAdxMessages
		CAdxMessage[] Messages = X3Reply.getMessages();
		// Any status other than 1 counts as failure. All messages are joined and numbered from 0,
		// e.g. "Message 0:----text\n", and the caller sees only null.
		String message = "";
		for (int i = 0; i < Messages.length; i++) {
			message += "Message " + i + ":----" + Messages[i].getMessage() + "\n";
		}
		// Display accumulated messages
		System.err.println(message);
		return null;
	}

	/**
	 * Get the description of specific service
	 * 
	 * @param publicName
	 *            specifies the name of web service's public name
	 * @return description of specific service
	 */
	public String getDescription(String publicName) {
		// Any exception is printed and swallowed, so callers get null both for an exception and
		// for a failed status.
		try {
			CAdxResultXml descriptionResult = Service.getDescription(this.callContext, publicName);

			return parseResult(descriptionResult);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
