package com.lanvebex.cloud_checker.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the cloud datacenters that serve the user's country. The country is the one set from the
 * command line or the location panels, else the one the geolocation service gives; when that
 * service can't be reached, the default datacenter "Europe" is used.
 */
public class Utils_ReadDataCenterInfo {

	private static final Logger logger = LoggerFactory.getLogger(Utils_ReadDataCenterInfo.class);

	public static final String GEOLOCATION_URL = "https://geolocation-db.com/json/";
	private static final String _datacenterFile = "/assets/Datacenters.json";
	private static final String _defaultCountry = "FRA";

	public static boolean defaultdc = false;
	private static String _country = "";

	private String _customerCountry = "";
	private JSONObject _datacenterInfo = new JSONObject();

	public static void setCountry(String country) {
		logger.debug("Country set: {}", country);
		_country = country;
	}

	public Utils_ReadDataCenterInfo() {
		_customerCountry = _country.isEmpty() ? getGeolocationCountry() : _country;
		if (_customerCountry.isEmpty()) {
			defaultdc = true;
			_customerCountry = _defaultCountry;
		}
		logger.debug("Customer country: {}", _customerCountry);
		try (InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_datacenterFile)) {
			_datacenterInfo = (JSONObject) new JSONParser().parse(new InputStreamReader(input));
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * @return the three-letter code of the country the geolocation service gives, or "" when it
	 *         can't be reached
	 */
	public static String getGeolocationCountry() {
		try {
			X53ProxyHelper.handleProxyAuthentication(GEOLOCATION_URL);
			HttpsURLConnection connection = (HttpsURLConnection) new URL(GEOLOCATION_URL).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			JSONObject answer = (JSONObject) new JSONParser().parse(new InputStreamReader(connection.getInputStream()));
			String country = new Locale("", (String) answer.get("country_code")).getISO3Country();
			logger.debug("Geolocation country: {}", country);
			return country;
		} catch (Exception e) {
			logger.error("Geolocation not accessible: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			return "";
		}
	}

	/**
	 * @return one array per datacenter serving the customer country; element 0 holds its schema,
	 *         hostname, port, uri and geo
	 */
	public List<JSONArray> getDatacenters() {
		List<JSONArray> datacenters = new ArrayList<JSONArray>();
		JSONObject countries = (JSONObject) _datacenterInfo.get("countries");
		JSONObject endpoints = (JSONObject) _datacenterInfo.get("datacenters");
		if (countries != null && countries.containsKey(_customerCountry)) {
			for (Object datacenter : (JSONArray) countries.get(_customerCountry)) {
				JSONArray endpoint = new JSONArray();
				endpoint.add(endpoints.get(datacenter));
				datacenters.add(endpoint);
			}
		}
		logger.debug("Datacenters for {}: {}", _customerCountry, datacenters);
		return datacenters;
	}

	public boolean isDacenterFoundForTheCustomerLocation() {
		return !getDatacenters().isEmpty();
	}

	public boolean isCustomerLocalisationFound() {
		return !defaultdc;
	}
}
