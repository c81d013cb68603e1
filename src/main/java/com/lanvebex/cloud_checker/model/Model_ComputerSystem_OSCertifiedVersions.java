package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_ComputerSystems;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks an edition and display version against the lists in the Windows 10 and Windows 11 JSON
 * files bundled in the jar.
 */
public class Model_ComputerSystem_OSCertifiedVersions extends Utils_ComputerSystems {

	final private static Logger logger = LoggerFactory.getLogger(Model_ComputerSystem_OSCertifiedVersions.class);

	/**
	 * Absolute classpath paths, resolved from the jar root.
	 */
	private static final String _Windows10FilePath = "/assets/Windows10SupportedVersions.json";
	private static final String _Windows11FilePath = "/assets/Windows11SupportedVersions.json";

	/**
	 * Check if the Windows 10 version is supported.
	 *
	 * @param windows10Edition       The Edition to check in the Json file
	 * @param windows10DisplayVersion The Release ID to check in the Json file
	 * @return True if the version is supported, false otherwise
	 */
	public boolean IsWindows10SupportedVersion(final String windows10Edition, final String windows10DisplayVersion) {

		logger.debug("windows10Edition: {} windows10RealeaseId: {}", windows10Edition, windows10DisplayVersion);

		boolean isWindows10Supported = false;

		//Read all Windows version supported from file
		final InputStream input = Model_ComputerSystem_OSCertifiedVersions.class.getResourceAsStream(_Windows10FilePath);
		// A missing resource returns false.
		if (null != input) {
			// use Buffered reader
			final BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			final JSONParser parser = new JSONParser();

			try {
				// read the json file
				_jsonObject = (JSONObject) parser.parse(breader);

				logger.debug("_Windows10Certified {}",_jsonObject);

				// The file is expected to be a JSON object keyed by edition, where each value is
				// an array of supported versions.
				if (_jsonObject.containsKey(windows10Edition)) {
					List<String> list = (List<String>) _jsonObject.get(windows10Edition);
					// Substring match on the list's string form. For example, ["21H2","22H2"]
					// becomes "[21H2, 22H2]", so "22H2" matches. So does any fragment such as "2",
					// and an empty version matches any listed edition.
					if (list.toString().trim().contains(windows10DisplayVersion)) {
						isWindows10Supported = true;
					}
				}
			} catch (Exception e) {
				// Parse or cast errors are logged and give false.
				logger.error("Error: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		}

		return isWindows10Supported;
	}

		/**
		 * Same rules as IsWindows10SupportedVersion, using the Windows 11 file.
		 */
		public boolean IsWindows11SupportedVersion(final String windows11Edition, final String windows11DisplayVersion) {

		logger.debug("windows11Edition: {} windows11RealeaseId: {}", windows11Edition, windows11DisplayVersion);

		boolean isWindows11Supported = false;
		/*
		The fonction will return a boolean state. Initialize the boolean to false by default
		 */
		//Read all Windows version supported from file
		final InputStream input = Model_ComputerSystem_OSCertifiedVersions.class.getResourceAsStream(_Windows11FilePath);
		if (null != input) {
			// use Buffered reader
			final BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			final JSONParser parser = new JSONParser();
			try {
				// read the json file
				_jsonObject = (JSONObject) parser.parse(breader);

				logger.debug("_Windows11Certified {}",_jsonObject);

				if (_jsonObject.containsKey(windows11Edition)) {
					List<String> list = (List<String>) _jsonObject.get(windows11Edition);
					if (list.toString().trim().contains(windows11DisplayVersion)) {
						isWindows11Supported = true;
					}
				}
			} catch (Exception e) {
				logger.error("Error: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		}

		return isWindows11Supported;
	}

	/**
	 * Overwritten by each check. It holds the most recently parsed file.
	 */
	private JSONObject _jsonObject = null;
}
