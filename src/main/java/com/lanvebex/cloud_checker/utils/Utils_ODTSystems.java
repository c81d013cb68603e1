/*
 * Lets machine data come from JSON files instead of live system queries. setODTDirPath must be
 * called before construction, because each instance resolves its file name against that static
 * directory. An instance is in ODT mode only when its file exists and parses as a JSON object. The
 * getters return "", an empty list or an empty array whenever the mode is off, the key is missing,
 * or the value has the wrong type, so callers can use the result without checking for null.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads machine data from an ODT JSON file of the ODT directory instead of asking Windows. ODT
 * mode is on for an instance when its file exists there and parses.
 */
public class Utils_ODTSystems {

	private static final Logger logger = LoggerFactory.getLogger(Utils_ODTSystems.class);

	private static String _ODTDirPath = "";

	private JSONObject _data = null;

	public static void setODTDirPath(String dirPath) {
		_ODTDirPath = dirPath;
	}

	public Utils_ODTSystems(String fileName) {
		File file = new File(_ODTDirPath, fileName);
		// A missing file switches ODT mode off without logging. A file that fails to parse, or
		// whose top level is not an object, is logged and leaves _data null.
		if (file.isFile()) {
			try (Reader reader = new FileReader(file)) {
				_data = (JSONObject) new JSONParser().parse(reader);
				logger.info("ODT mode enabled with {}", file.getPath());
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		}
	}

	public boolean isODTModeEnabled() {
		return _data != null;
	}

	public String get(String key) {
		Object value = isODTModeEnabled() ? _data.get(key) : null;
		// Values that are not strings are returned through toString. For example, the number 8
		// gives "8".
		return value == null ? "" : value.toString();
	}

	public List<String> getList(String key) {
		List<String> list = new ArrayList<String>();
		// String.valueOf turns a null element into "null", not into an empty string.
		for (Object value : getArray(key)) {
			list.add(String.valueOf(value));
		}
		return list;
	}

	public JSONArray getArray(String key) {
		Object value = isODTModeEnabled() ? _data.get(key) : null;
		// A key whose value is not an array, for example a string, gives an empty array.
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}
}
