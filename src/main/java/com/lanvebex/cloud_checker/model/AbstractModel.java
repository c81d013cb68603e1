package com.lanvebex.cloud_checker.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Class name:</b> AbstractModel
 * abstract model class for set models
 */
public abstract class AbstractModel {
	
	/**
	 * logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(AbstractModel.class);
	public static String filepath = System.getProperty("java.io.tmpdir") + "Temp.txt";
	/** status Ok string*/
	public static String status_ok = "ok";
	/** status Ko string*/
	public static String status_ko = "ko";
	/** status Warning string*/
	public static String status_warning = "warning";
	/** status Info string*/
	public static String status_info = "info";
	
	/** CAD detected boolean*/
	public static boolean _caddetected = false;
	/** native app detected boolean*/
	public static boolean _nativeappdetected = false;
	public static boolean flag_SW = false;
	private static final String _cadlevels = "/assets/Cadlevel.json";
	/**
	 * Holds the last level read by GetLevel. It is static, so every caller shares it and it keeps
	 * its value between calls.
	 */
	public static int _cadLevel; 
	public static String _tenantID ="";
	public static String _customerNamePrivate ="";
	
	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _checkType
	 */
	public String getCheckType() {
		return _checkType;
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _name
	 */
	public String getCheckName() {
		return _name;
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _specificationsMap
	 */
	public Map<String, List<String>> getSpecifications() {
		return _specificationsMap;
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _valueMap
	 */
	public Map<String, List<String>> getCheckValue() {
		return _valueMap;
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _statusMap
	 */
	public Map<String, List<Map<String, String>>> getCheckStatus() {
		return _statusMap;
	}
	
	/**
	 * <b>Class name:</b> AbstractModel
	 * <b>Method name:</b> update
	 * set the model data info
	 */
	public void update() {
		// The four steps run in this order inside one try block. An exception in one step skips
		// the steps after it. It is logged and never rethrown, so the model keeps whatever the
		// earlier steps stored.
		try {
			setCheckSpecifications();
			setCheckName();
			setCheckValue();
			setCheckStatus();
		} catch (Exception e) {
			logger.error("wait Exception: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _globalStatus
	 */
	public boolean getGlobalStatus() {
		return _globalStatus;
	}

	/**
	 * <b>Class name:</b> AbstractModel
	 *  @return _pacFiles
	 */
	public static List<String> GetPacFiles() {
		return _pacFiles;
	}
	
	/**
	 * 
	* <b>Class name:</b> AbstractModel
	* <b>Method name:</b> GetLevel
	* @return Level in integer format
	*/
	public static int GetLevel(String cadId) {
		// The level file is read from the classpath on every call. When the file is absent, the
		// previous _cadLevel is returned unchanged, which is 0 before any successful read.
		InputStream input = Model_PreviousInstallations.class.getResourceAsStream(_cadlevels);
		if (null != input) {
			BufferedReader breader = new BufferedReader(new InputStreamReader(input)); 
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;
			
			try {
				jsonObject = (JSONObject) parser.parse(breader);
			} catch (IOException e) {
				logger.error("IOException: " + e.getMessage());
				logger.error("",e.fillInStackTrace());
			} catch (Exception e) {
				logger.error("ParseException: " + e.getMessage());
				logger.error("",e.fillInStackTrace());
			} 
			
			if (jsonObject.containsKey(cadId)) {

				 // The value under cadId must be a JSON string of digits, such as "3", which gives
				 // 3. A JSON number there does not pass the String cast. When the key is absent,
				 // _cadLevel stays as it was.
				 _cadLevel = Integer.parseInt((String) jsonObject.get(cadId));
				 logger.debug("Latest DS Supported found in CADlevel.JSON file {}",_cadLevel);
				
			}
			
		}
		return _cadLevel;
	}
	
	/**
	 * 
	* <b>Class name:</b> AbstractModel
	* <b>Method name:</b> setTenantID
	*/
	public static void setTenantID(String tenantID) {
		logger.debug("TenantID: {}",tenantID);
		_tenantID = tenantID;
		// This method sets _customerNamePrivate only when the ID matches and never clears it. A
		// non-matching ID therefore leaves any earlier value in place, and _tenantID is
		// overwritten either way.
		if ( _tenantID.contentEquals("R1132100742806") || _tenantID.contentEquals("R1132100642906") || _tenantID.contentEquals("R1132100521037")
				|| _tenantID.contentEquals("R1132100240710") || _tenantID.contentEquals("R1132100930991") || _tenantID.contentEquals("R1132100642907")
				|| _tenantID.contentEquals("R1132100621038") || _tenantID.contentEquals("R1132100000697")) {
			
			_customerNamePrivate = "REN";

		}  
		
	}
	
	/**
	 * <b>Class name:</b> AbstractModel
	 * <b>Method name:</b> setCheckSpecifications
	 * abstract method for set check specifications
	 */
	protected abstract void setCheckSpecifications();
	
	/**
	 * <b>Class name:</b> AbstractModel
	 * <b>Method name:</b> setCheckName
	 * abstract method for set check name
	 */
	protected abstract void setCheckName();
	
	/**
	 * <b>Class name:</b> AbstractModel
	 * <b>Method name:</b> setCheckValue
	 * abstract method for set check value
	 */
	protected abstract void setCheckValue();
	
	/**
	 * <b>Class name:</b> AbstractModel
	 * <b>Method name:</b> setCheckStatus
	 * abstract method for set check status
	 */
	protected abstract void setCheckStatus();
	

	/**
	 * check type string
	 */
	protected String _checkType = "software";
	/** check name string*/
	protected String _name = "";
	/** protected map of string and list specifications string*/
	protected Map<String, List<String>> _specificationsMap = new HashMap<String, List<String>>();
	/** protected map of string and list value string*/
	protected Map<String, List<String>> _valueMap = new HashMap<String, List<String>>();
	/** protected map of string and list status string*/
	protected Map<String, List<Map<String, String>>> _statusMap = new HashMap<String, List<Map<String, String>>>();
	/** public boolean global status*/
	public static boolean _globalStatus = true;

	public static boolean _hardwareGLobalStatus = true;

	/** global status per browser*/
	public static Map<String, Boolean> _browserGlobalStatus = new HashMap<String, Boolean>();
	
	/** protected pac files list*/
	protected static List<String> _pacFiles = new ArrayList<String>();

		
}
