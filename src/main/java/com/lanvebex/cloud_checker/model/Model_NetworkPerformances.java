/*
 * Runs the network performance check: for each datacenter entry it measures bandwidth and latency
 * against an endpoint, compares them with fixed limits of 4 Mb/s and 350 ms, and builds one HTML
 * report. Endpoint values come from the ODT settings file, from a bundled private-cloud JSON
 * resource, or from the datacenter entry itself, tried in that order. setCheckValue stores the
 * report under key "1" and sets the static _flag when a datacenter passes. setCheckStatus turns
 * _flag and the default-datacenter fallback into an OK, warning or KO status, so it only gives a
 * meaningful result after setCheckValue has run. The static geo field keeps the geo of the last
 * datacenter measured, read through getGeo.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;
import com.lanvebex.cloud_checker.View;
import com.lanvebex.cloud_checker.utils.Utils_NetworkBandwidth;
import com.lanvebex.cloud_checker.utils.Utils_NetworkLatency;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;
import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_NetworkPerformances extends AbstractModel {
	private static final Logger logger = LoggerFactory.getLogger( Model_NetworkPerformances.class );

	//Network performances
	//Latency below 350ms
	//Bandwidth above 4Mbps
	private static final double BANDWIDTH_MIN_SPEC = 4;
	/**
	 * Maximum latency in ms; a passing datacenter needs a measured latency strictly below this,
	 * and when the latency measurement times out the report prints ">350 ms" from this constant
	 * instead of a measured value.
	 */
	private static final double LATENCY_MAX_SPEC = 350;
	/**
	 * Static, so it is shared by every instance; setCheckValue sets it true when any one
	 * datacenter passes, and within this class only the constructor sets it back to false.
	 */
	private static boolean _flag = false;

	/**
	 * Set true only by setCheckStatus, when the check passed without the default-datacenter
	 * fallback; nothing in this class resets it.
	 */
	public static boolean onlineFlag = false;

	/* ODT mode */
	private String _ODTFilePath = "";
	/**
	 * Reads the ODT settings file; its isODTModeEnabled result decides whether endpoint values
	 * come from that file instead of the datacenter data.
	 */
	private Utils_ODTSystems _pUtils_ODTSystems = null;
	
	//Private Cloud Connection
	private String _customer = "";
	/**
	 * Classpath resource holding private-cloud endpoint keys, loaded through View's class loader
	 * when Main._privateCloud is set.
	 */
	private static final String _private = "/assets/PrivateCloud.json";
	/**
	 * Static and overwritten for every datacenter in setCheckValue, so after a run it holds the
	 * geo of the last one processed, or "" if none was processed.
	 */
	private static String geo = "";

	/**
	 * Clears the shared _flag first so a result from an earlier instance cannot carry over into
	 * this check.
	 */
	public Model_NetworkPerformances(){
		try {
			logger.debug("Started network performances tests" );
			_flag = false;
			this._ODTFilePath = "ODTNetworkPerformances.json"; 
			this._pUtils_ODTSystems = new Utils_ODTSystems(this._ODTFilePath);
		} catch(Exception e) {
			// The exception is only logged, so construction still completes and the ODT helper may
			// be left null.
			logger.error("Exception in Network performance model, check skipped :" + e.getMessage());
		}
	}

	@Override
	protected void setCheckName() {
		// Builds the check title as HTML: an inline data-URI PNG icon followed by the label inside
		// a div.
		_name="<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC8AAAAoCAYAAABuIqMUAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAWlSURBVFhH7ZdfSFt3FMe/S9OrIV5NzKwzNjMVu7RiUucsjLjSuRVaOiZ0U/sgpXQdo2wg9EHYQ9nDqLCyh0GfZHQtY/RhfwuWlQoWka1uhdQ54zajVm8qVURjsTGNRsn2U8+9ucm9N3/UIUI/Lznnl5vc7+/3O7/fOee5fxnYpujoc1vyTPxWsUkxv4zI7BT6/wyg51EYnvkoJsJRBOnbFewGHZ7PyYK72ISaA0Ww5xvom/WzMfFL0/D+Oo6rA2H0LNNYmnB6Dg0VBWh6zQ7LThrMkPWJj87B1z2C1v4F+KI0tl50OtS5bGg+vBt8hkGcufjxQbT+HEB7eM2VYCJqC3nUOs2otuWCz+HBiWKiYQTnnyIwHoDHO4fvpyIQEibNGbJx4S0njto4GklNBuKXEfD04/zdcNxqcwYO5159EQ2uwpjYVLDJTPQPo+33IDrki8AWoKnmJTRXW2ggOWmKX8ZE1x842RdBhEY2st0SGuHnrizDF7WF5GmThnilcM5gwKUGF9wWPY1skOkRXP5xCtdlu5DOBFKuWcQ7gPNy4aY8fHOqavOEr1BQhuZTdrSYyGf09I3isld+2SpJLj40irbuEARyOXYIrzRWwG6kgc3EWIz6xmI0ZZGPKK53D8MTIleFJOLD8HawrVwiV8fhQp0Ljv9DuIjRjuYTZrhFVUthtHYIsXOWgHbM+wfw/k9z8JJbf8iFlmqePDUiCAoT6BmZxd2xRQgLUfhkicuSpYMr3wj3Pgtq9hcyXzvsgj33cfzeAonWo+WdV1BfonxeQzxL8d/14qNH5OaacetsOVQvsJUb47cHaOvNLMs6C3i8d7gEblsejciZRvtXQ2h9suZxxUW401iKxAygLn52EB9/HUDXqqPDueMHccaROPNlBEdYwrodAmfjcWy/BU7rSnKS1SyLQQRn2O4NzeD2cAgdKvFrMfG49G45nLnx/x/x9uFkZwgTqx6HT08fxNH8VUdCVfxE5z2c8NIyGvNw44MKWNc8Ighf1wN4zEUZJCdWvE0+xPVbk2ijFZXQ6XHuWDlbIHlYTuKHL0fxOU3Y6SzFlSNFaw6h8tppePyx/XfvLYwXzsJE8D2B9XAlmiozyKosdrmiUpw568K3Tg5xpye6jLZbg+iYJX+VItTuje2G1/8YAbJFlK9eZDEsrYwONaUFZIsYYXcUK7Pq+CNFvaIOD/uRl3HjDSMccf8RwdgUmYSllD1DNp6wsmSRbEIp3v8UPWQCBjhKyBRhW6yKfg7t3Qlv10QP/kAlrrydh1pSwJnMqJOUEiU5qCZzZXI+P5mEUnyYlQNkIpdLiPUksPgZ6xPQPpn+lcOVVuCzDyvRyULpzulyWBVq2C7nksmSVpBpk6N4PDArZiVGXrb69aiGJRt72KFsvTmYZvgQO43gc2XlcxxmWGU36djsY7LWUP2JBKsc08cAew77CM3hYqeYIDaKHiy3aZKJuhRkg6e6xPvXQ1wbyiBjrROFeE6etudZyiczNXmswSaTxWdb598bbxExh5l5Mhl8VnyOVYjnzTtiaXiRZVEy08Fqlk2cZddPbmoXVemxgKDserSa40sJZdjsyo5dT/NhCAl3azLido0hjE7i6j+JzW4GsAXwSSvPYc8uMgmleAuPGqk8Ud6tyeD5HWSJRHGtywdvkpo8KfKcw7o3R8LVp3Jgi+G0icNRdAkZ3By7OLjJlFgM4WKSmjwZgiAWZixkbCbYyRZREQ84yoxScvINBdI/eCb1pCb4WTGWoqVTEPWja0h8MWv2y14gO4aqeDgK0CR2TEtBtPem+WIW81IXF0fqli6RSO8Mror50sjjqKIkT9JJRTz38eYvYjeztWh1ceorz+CqdqNFqiu2ENZPNFSpt5+a4qErRN0hVr6SuzWwLu71fbBrqNRuwLcB2iu/DXgmfqvYxuKB/wAfqPg/RGPP7gAAAABJRU5ErkJggg==\" alt=\"\" /><div>" + "Network Performances" + "</div>";
	}

	@Override
	protected void setCheckValue() {
		// Single-entry list; the whole report for all datacenters is concatenated into one string
		// and stored under key "1" at the end.
		List<String> _valueList1 = new ArrayList<>();
		Utils_ReadDataCenterInfo tenants = new Utils_ReadDataCenterInfo();
		String value = "";
		List<JSONArray> tenantsArray = tenants.getDatacenters();
		// defaultdc means the datacenter came from the "Europe" fallback, so the report starts
		// with that notice and later per-datacenter headers are suppressed because value is no
		// longer empty.
		if(!Main._privateCloud && Utils_ReadDataCenterInfo.defaultdc) {
		 String message = "Network Performance computation is done with default datacenter \"Europe\", as you don't have access to geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a>.<br><br>Results are as follows:<br>";
			 value = message;
			 logger.debug(value);
		 }
		// Replaces any fallback notice set just above, since a missing datacenter for the
		// customer's location is reported instead.
		if(!Main._privateCloud && !tenants.isDacenterFoundForTheCustomerLocation()) {
			String message = "There is no datacenter available for your location yet";
			 message += "<br><br><strong>What to do?</strong><br>Please contact Example Vendor Sales Team with debugging traces.<br>(Kindly check \"-h\" option for more details)";
			 value=message;
			 logger.debug(value);
		 }
		// Empty arrays are dropped first because the loop reads element 0 of each array, which
		// would throw on an empty one.
		tenantsArray.removeIf(array -> array.isEmpty());
		logger.debug("tenantsArray: {}" , tenantsArray);
		for(JSONArray jsonObject : tenantsArray) {
			// Only the first object of each array is used, and only in the final else branch; in
			// ODT and private-cloud modes the endpoint values are read elsewhere, so every
			// iteration measures the same endpoint.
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
			// Reset for each datacenter so a geo from a previous iteration is not reported when
			// the current source has no geo key.
			geo= "";
			
			// ODT mode
			if (this._pUtils_ODTSystems.isODTModeEnabled()) {
				schema = this._pUtils_ODTSystems.get(schemaKey);
				hostname = this._pUtils_ODTSystems.get(hostnameKey);
				port = this._pUtils_ODTSystems.get(portKey);
				uri = this._pUtils_ODTSystems.get(uriKey);
				geo = this._pUtils_ODTSystems.get(geoKey);
			}else if (Main._privateCloud) {	
				logger.info("Private Cloud Connection");
				// _customer becomes the suffix appended to every JSON key below; for any other
				// name it keeps its previous value, which starts as "", so the plain keys such as
				// "schema" are used.
				if(this._customerNamePrivate.contentEquals("REN")) {
					_customer ="REN";
				}	
				logger.debug("Private Cloud Customer: {}" , _customer);
				// A missing resource gives null, in which case every endpoint field stays "" and
				// the measurements below run with empty values.
				InputStream input = View.class.getResourceAsStream(_private);
				if (null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject _jsonObject =null;
			
					try {
						_jsonObject = (JSONObject)parser.parse(breader);
						logger.debug("Key: {}" , "schema".concat(_customer));
						// Looks up the suffixed key, for example "schema" + "REN" gives
						// "schemaREN"; a missing key leaves the field at "".
						if(_jsonObject.containsKey("schema".concat(_customer))) {
							schema = (String) _jsonObject.get("schema".concat(_customer));
							logger.debug("Private Cloud Schema {}" , schema);
						}	
						logger.debug("Key: {}", "hostname".concat(_customer));
						if(_jsonObject.containsKey("hostname".concat(_customer))) {
							// The tenant ID is prefixed to the stored host value to form the
							// hostname to connect to.
							hostname = (_tenantID + (String) _jsonObject.get("hostname".concat(_customer)));
							logger.debug("Private Cloud hostname {}", hostname);
						}	
						logger.debug("Key: {}", "port".concat(_customer));
						if(_jsonObject.containsKey("port".concat(_customer))) {
							port = (String) _jsonObject.get("port".concat(_customer));
							logger.debug("Private Cloud Schema {}" , port);
						}
						logger.debug("Key: {}" , "uri".concat(_customer));
						if(_jsonObject.containsKey("uri".concat(_customer))) {
							uri =  (String) _jsonObject.get("uri".concat(_customer));
							logger.debug("Private Cloud Schema {}" , uri);
						}
						logger.debug("Key: {}" , "geo".concat(_customer));
						if(_jsonObject.containsKey("geo".concat(_customer))) {
							geo =  (String) _jsonObject.get("geo".concat(_customer));
							logger.debug("Private Cloud Schema {}" , geo);
						}
					} catch (IOException e) {
						logger.error("Exception: " + e.getMessage());
						logger.error("", e.fillInStackTrace());
					}catch (Exception e) {
						logger.error("Exception: " + e.getMessage());
						logger.error("", e.fillInStackTrace());
					}
				}
			}else {
				schema = (String) tenant.get(schemaKey);
				hostname = (String) tenant.get(hostnameKey);
				port = (String) tenant.get(portKey);
				uri = (String) tenant.get(uriKey);
				geo =  (String) tenant.get(geoKey);
			}

			String message = "";

			// Locale.US forces "." as the decimal separator whatever the default locale is; "#.##"
			// keeps at most two decimals and drops trailing zeros, so 3.14159 prints "3.14" and
			// 5.0 prints "5".
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			df.setRoundingMode(RoundingMode.HALF_UP);
			logger.debug(schema);
			logger.debug(hostname);
			logger.debug(port);
			logger.debug(uri);

			// The branches below treat -1 as "could not be measured" for both bandwidth and
			// latency.
			double bandwidth = -1;
			bandwidth = Utils_NetworkBandwidth.Compute(schema,hostname,port,uri);
			logger.debug("bandwidth: "+bandwidth);

			double latency = -1;
			latency = Utils_NetworkLatency.Compute(hostname,port);
			// A header is added only while value is still empty and no fallback is in use, so with
			// several datacenters only the first one gets a header and each later report is
			// appended directly.
			if(!"".equals(geo)) {
				if(Main._privateCloud && value.isEmpty() && !Utils_ReadDataCenterInfo.defaultdc) {
					message = "Network Performance computation results from Private Cloud Datacenter ("+geo+" Geo)<br> are as follows: <br><br>";
				}else if(value.isEmpty() && !Utils_ReadDataCenterInfo.defaultdc){
					message = "Network Performance computation results from \"" + geo + "\" Geo Datacenter <br> are as follows: <br><br>";
				}
			}else if(Main._privateCloud && value.isEmpty() && !Utils_ReadDataCenterInfo.defaultdc){
				message = "Network Performance computation results from Private Cloud Datacenter are as follows: <br><br>";
			}
			else if(value.isEmpty() && !Utils_ReadDataCenterInfo.defaultdc){
				message = "Network Performance computation results are as follows: <br><br>";
			}
			// The result branches are tried in order and the first match wins, so the cases where
			// a measurement failed or timed out are handled before any threshold comparison.
			if(bandwidth == -1 && latency > -1) {
				message += "Network performances (bandwidth and latency values) are NOT as expected";
				message += "<br>Unable to compute the network bandwidth value";
				message += "<br>Latency: "+df.format(latency)+" ms";
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}else if(latency==-1 && !Utils_NetworkLatency.isTimeOutReached() && bandwidth > -1){
				message += "Network performances (bandwidth and latency values) are NOT as expected";
				message += "<br>Unable to compute the network latency value";
				if(bandwidth > -1) {
					message += "<br>Bandwidth: "+df.format(bandwidth)+"  Mb/s";
				}else {
					message += "<br>Unable to compute the network bandwidth value";
				}	
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}	
			}else if(latency==-1 && !Utils_NetworkLatency.isTimeOutReached() && bandwidth == -1){
				message += "Network performances (bandwidth and latency values) are NOT as expected";
				message += "<br>Unable to compute the network latency and bandwidth values";
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}else if (Utils_NetworkLatency.isTimeOutReached() && bandwidth >= BANDWIDTH_MIN_SPEC) {
				message += "Network performances (latency value) are NOT as expected";
				message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency:>"+df.format(LATENCY_MAX_SPEC)+ " ms";
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}	
			}else if(Utils_NetworkLatency.isTimeOutReached() && bandwidth > -1 && bandwidth < BANDWIDTH_MIN_SPEC) {
					message += "Network performances (bandwidth and latency values) are NOT as expected";
					message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency:>"+df.format(LATENCY_MAX_SPEC)+ " ms";
					if (Utils_ReadDataCenterInfo.defaultdc) {
						message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
					}else {
						message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
					}
			}else if(Utils_NetworkLatency.isTimeOutReached() && bandwidth==-1){
				message += "Network performances (latency value) are NOT as expected.";
				message += "<br>Bandwidth value can not be estimated";
				message += "<br>Latency:>"+df.format(LATENCY_MAX_SPEC)+ " ms";
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}else if (bandwidth > BANDWIDTH_MIN_SPEC && latency < LATENCY_MAX_SPEC && latency > -1) {
				message += "Network latency and bandwidth values are as expected";
				message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency: "+df.format(latency)+ " ms";
				_flag = true;
			}else if(bandwidth > BANDWIDTH_MIN_SPEC && latency > LATENCY_MAX_SPEC) {
				message += "Network performances (latency value) are NOT as expected";
				message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency: "+df.format(latency)+ " ms"; 
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}else if (bandwidth < BANDWIDTH_MIN_SPEC && latency < LATENCY_MAX_SPEC && latency > -1) {
				message += "Network performances (bandwidth value) are NOT as expected";
				message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency: "+df.format(latency)+ " ms"; 
				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}else {
				message += "Network performances (bandwidth and latency values) are NOT as expected";
				message += "<br>Bandwidth: "+df.format(bandwidth)+" Mb/s" + "<br>Latency: "+df.format(latency)+ " ms";

				if (Utils_ReadDataCenterInfo.defaultdc) {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Example Vendor prerequisites";
				}else {
					message += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Example Vendor prerequisites";
				}
			}
			 value += message;
			// The hint checks the whole accumulated text, including earlier datacenters
			if(!Main._privateCloud  && Utils_ReadDataCenterInfo.defaultdc && !(value.contains("Unable to compute"))) {
				// When the accumulated text already contains a "What to do?" heading, the hint is
				// appended without a heading of its own so the heading is not repeated.
				if(!(value.contains("What to do?"))) {
					value+="<br><br><strong>What to do?</strong><br>For accurate results you may run the tool using the option "+"\""+ "-dc"+"\""+ " or "+"\""+ "-u"+"\""+ " (CloudEligibility.exe -dc or CloudEligibility.exe -u)"+" which will allow to set the apt Geo Datacenter or Location explicitly.";
				}else {
					value+="<br><br>For accurate results you may run the tool using the option "+"\""+ "-dc"+"\""+ " or "+"\""+ "-u"+"\""+ " (CloudEligibility.exe -dc or CloudEligibility.exe -u)"+" which will allow to set the apt Geo Datacenter or Location explicitly.";
				}
			}
		}

		// Runs after the loop, so with no datacenters left after filtering, the stored value is
		// just the fallback or no-datacenter notice, or "".
		_valueList1.add(value);
		_valueMap.put("1",_valueList1);
		logger.debug(value);
	}

	public static String getGeo() {
		return geo;
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList1 = new ArrayList<>();

		// The four branches cover every combination of _flag and defaultdc, so exactly one status
		// entry is added. A pass on the fallback datacenter only gives a warning that leaves the
		// global status unchanged.
		if (_flag && Utils_ReadDataCenterInfo.defaultdc) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_warning, "Warning: does not affect the final global status");
			_statusList1.add(statusMap);
		} else if (_flag && !Utils_ReadDataCenterInfo.defaultdc) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_ok, " ");
			_statusList1.add(statusMap);
			// Only a pass measured against a real, non-fallback datacenter marks the network as
			// online.
			onlineFlag=true;
		} else if (!_flag && Utils_ReadDataCenterInfo.defaultdc) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_ko, " ");
			_statusList1.add(statusMap);
			AbstractModel._globalStatus=false;
		} else if (!_flag && !Utils_ReadDataCenterInfo.defaultdc) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_ko, " ");
			_statusList1.add(statusMap);
			AbstractModel._globalStatus=false;
		}
		// Stored under key "1" to pair with the value and specification entries of the same check.
		_statusMap.put( "1" , _statusList1 );

		logger.debug(_statusList1.toString());
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<>();
		// The limits shown here (&#62; 4 Mb/s and &#60; 350 ms, HTML entities for > and <) are
		// written as text and must be kept in line with BANDWIDTH_MIN_SPEC and LATENCY_MAX_SPEC by
		// hand.
		_specificationsList1.add("<a href=\"https://media.vendor.example/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5Cstrategicplatforms_for_browser_and_native_os_client.html\" target=\"_blank\">Bandwidth and Latency Considerations</a>:<br>Bandwidth should be &#62; 4 Mb/s<br>Latency should be &#60; 350 ms" );
		_specificationsMap.put( "1" , _specificationsList1 );
	}

}
