/*
 * Tests whether a Socket.IO connection to the customer's datacenter server can be opened. The
 * constructor runs checkWebSocket, which first calls getServerURL to set serverUrl from ODT
 * settings, a bundled private-cloud JSON file or the datacenter list. It then connects, and the
 * socket callbacks record the outcome in connection and flag. The overrides later turn those two
 * fields into the report value and an OK or KO status; a KO also clears the shared
 * AbstractModel._globalStatus.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;
import com.lanvebex.cloud_checker.View;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;
import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The model describing Web Socket connection
 */

public class Model_WebSocket extends AbstractModel {

	/**
	 * Runs the connection test alone; only the constructor runs, so no report maps are filled.
	 */
	public static void main(String[] args) {
		new Model_WebSocket();
	}

	public Model_WebSocket() {
		logger.info("Started websocket tests");
		checkWebSocket();
	}

	/**
	 * Outside a private cloud, if no customer location or no datacenter for it is found, only a
	 * message is built and serverUrl keeps its default. Otherwise every datacenter entry is
	 * visited and overwrites serverUrl. An empty list also leaves the default.
	 */
	public void getServerURL() {
		Utils_ReadDataCenterInfo tenants = new Utils_ReadDataCenterInfo();
		String value = "";
		List<JSONArray> tenantsArray = tenants.getDatacenters();
		if (!Main._privateCloud && !tenants.isCustomerLocalisationFound()) {
			value = "Unable to locate the Example Corp datacenter due to network issues";
			value = value + "<br><br>" + "<strong>What to do?</strong>" + "<br>"
					+ "You can check network setting (proxy) with your IT administrator";
			logger.debug("Unable to connect to all datacenter due to proxy settings");
		} else if (!Main._privateCloud && !tenants.isDacenterFoundForTheCustomerLocation()) {
			value = "There is no datacenter available for your location yet";
			value = value + "<br><br>" + "<strong>What to do?</strong>" + "<br>"
					+ "Please contact Example Corp Sales Team with debugging traces (Kindly check \"&#45;h\" option for more details)";
			logger.debug(value);
		} else {
			logger.debug("tenantsArray: {}", tenantsArray);
			for (JSONArray jsonObject : tenantsArray) {
				JSONObject tenant = (JSONObject) jsonObject.get(0);

				String schemaKey = "schema";
				String schema = "";
				String hostnameKey = "hostname";
				String hostname = "";
				String portKey = "port";
				String port = "";
				String uriKey = "uri";
				String uri = "";
				String geoKey = "geo";
				String geo = "";

				// ODT mode takes all five URL parts from the ODT settings instead of from the
				// tenant entry.
				if (_pUtils_ODTSystems.isODTModeEnabled()) {
					schema = _pUtils_ODTSystems.get(schemaKey);
					hostname = _pUtils_ODTSystems.get(hostnameKey);
					port = _pUtils_ODTSystems.get(portKey);
					uri = _pUtils_ODTSystems.get(uriKey);
					geo = _pUtils_ODTSystems.get(geoKey);
				} else {
					if (Main._privateCloud == true) {
						logger.info("Private Cloud Connection");

						// Keys in the private-cloud file are a base name followed by _customer.
						// With _customerNamePrivate 'REN', the hostname key is 'hostnameREN'; any
						// other name leaves _customer empty, so plain keys such as 'hostname' are
						// read. An absent key leaves its part of the URL empty.
						if (_customerNamePrivate.contentEquals("REN"))
							_customer = _customerNamePrivate;
						logger.debug("Private Cloud Customer: {}", _customer);
						InputStream input = View.class.getResourceAsStream(_private);
						if (null != input) {
							BufferedReader breader = new BufferedReader(new InputStreamReader(input));
							JSONParser parser = new JSONParser();
							JSONObject _jsonObject = null;
							try {
								_jsonObject = (JSONObject) parser.parse(breader);
								logger.debug("Key: {}", schemaKey.concat(_customer));
								if (_jsonObject.containsKey(schemaKey.concat(_customer))) {
									schema = (String) _jsonObject.get(schemaKey.concat(_customer));
									logger.debug("Private Cloud Schema {}", schema);
								}
								logger.debug("Key: {}", hostnameKey.concat(_customer));
								if (_jsonObject.containsKey(hostnameKey.concat(_customer))) {
									// The stored hostname is prefixed with _tenantID: tenant T and
									// stored value H give TH.
									hostname = _tenantID + (String) _jsonObject.get(hostnameKey.concat(_customer));
									logger.debug("Private Cloud hostname {}", hostname);
								}
								logger.debug("Key: {}", portKey.concat(_customer));
								if (_jsonObject.containsKey(portKey.concat(_customer))) {
									port = (String) _jsonObject.get(portKey.concat(_customer));
									logger.debug("Private Cloud Schema {}", port);
								}
								logger.debug("Key: {}", uriKey.concat(_customer));
								if (_jsonObject.containsKey(uriKey.concat(_customer))) {
									uri = (String) _jsonObject.get(uriKey.concat(_customer));
									logger.debug("Private Cloud Schema {}", uri);
								}
								logger.debug("Key: {}", geoKey.concat(_customer));
								if (_jsonObject.containsKey(geoKey.concat(_customer))) {
									geo = (String) _jsonObject.get(geoKey.concat(_customer));
									logger.debug("Private Cloud Schema {}", geo);
								}
							} catch (IOException e) {
								logger.error("Exception: " + e.getMessage());
								logger.error("", e.fillInStackTrace());
							} catch (Exception e) {
								logger.error("Exception: " + e.getMessage());
								logger.error("", e.fillInStackTrace());
							}
						}
					} else {
						schema = (String) tenant.get(schemaKey);
						hostname = (String) tenant.get(hostnameKey);
						port = (String) tenant.get(portKey);
						uri = (String) tenant.get(uriKey);
						geo = (String) tenant.get(geoKey);
					}
				}
				// The last datacenter's server is the one checkWebSocket connects to.
				serverUrl = schema + "://" + hostname + ":" + port;
			}
		}
	}

	public void checkWebSocket() {
		logger.debug("Testing websocket...");
		// Set before the socket is created, so the connection follows the operating system's proxy
		// settings.
		System.setProperty("java.net.useSystemProxies", "true");
		// The customer's datacenter server, or the default one when none was found.
		getServerURL();
		String namespace = "/";

		IO.Options options = new IO.Options();
		// forceNew gives this check its own connection instead of sharing an existing one.
		options.forceNew = true;
		options.secure = true;

		try {
			// A malformed URL throws here; the outer catch logs it, and flag stays false.
			Socket socket = IO.socket(serverUrl + namespace, options);
			// The callbacks run on the client's event thread rather than this one, which is why
			// the code sleeps below. A connect error overwrites connection with its message and
			// resets flag.
			socket.on(Socket.EVENT_CONNECT, args1 -> {
				connection = "WebSocket Connection To Server is Successful";
				flag = true;
				logger.debug("Successfully Connected to server");
			}).on(Socket.EVENT_DISCONNECT, args1 -> {
				logger.debug("Disconnected from server");
			}).on(Socket.EVENT_CONNECT_ERROR, args1 -> {
				Exception e2 = (Exception) args1[0];
				connection = "WebSocket Connection To Server Failed Due To An Error: " + e2.getMessage();
				flag = false;
				logger.debug("Connection Error Occured: " + e2.getMessage());
			});
			socket.connect();
			// The first wait is the whole window for connecting. If neither event fires within it,
			// flag stays false and connection stays "", so the check reports status_ko. The second
			// wait lets the close finish.
			try {
				Thread.sleep(2000);
				socket.close();
				Thread.sleep(2000);
			} catch (Exception e) {
				logger.error("Excepption: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		} catch (Exception e1) {
			logger.error("Exception: " + e1.getMessage());
			logger.error("", e1.fillInStackTrace());
		}
		logger.debug("Websocket Test Done On URL: " + serverUrl);
	}

	@Override
	protected void setCheckName() {
		this._name = "<div class=\"fonticon fonticon-lightbulb-thumbs-up fonticon-3x corp-steel\"></div>\r\n"
				+ "<div>WebSocket Connection</div>";
	}

	@Override
	protected void setCheckValue() {
		List<String> _valueList1 = new ArrayList<String>();
		_valueList1.add(connection);
		this._valueMap.put("1", _valueList1);
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		if (flag == true) {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_ok, " ");
			_statusList1.add(statusMap);
		} else {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_ko, " ");
			_statusList1.add(statusMap);
			// _globalStatus is static, so this KO marks the shared overall status as failed; this
			// class never sets it back to true.
			AbstractModel._globalStatus = false;
		}
		this._statusMap.put("1", _statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("<br>WebSocket Connection must be successful<br>");
		this._specificationsMap.put("1", _specificationsList1);
	}

	private static final Logger logger = LoggerFactory.getLogger(Model_WebSocket.class);
	/**
	 * Field initializers run before the constructor body, so the ODT settings are ready when
	 * checkWebSocket calls getServerURL.
	 */
	private Utils_ODTSystems _pUtils_ODTSystems = new Utils_ODTSystems("ODTNetworkPerformances.json");
	private String _customer = "";
	private String serverUrl = "https://tenant-eu1-rtc1.platform.example:443";
	/**
	 * Written from the socket callbacks and read later by setCheckValue and setCheckStatus.
	 */
	String connection = "";
	Boolean flag = false;
	private static final String _private = "/assets/PrivateCloud.json";

}
