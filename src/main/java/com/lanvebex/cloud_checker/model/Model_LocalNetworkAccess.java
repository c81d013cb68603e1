/*
 * Decides whether browser policy lets the platform's pages reach the local Launcher by querying
 * four registry keys: the machine and user policy for each of two browsers. The constructor runs
 * "reg query" on each key and reads its standard output. Any value whose data contains the
 * platform domain sets _allowed, and _allowed is never cleared. A key that throws is logged and
 * skipped. The hooks then append to static lists shared with the Launcher table. A missing policy
 * gives only a warning and leaves _globalStatus untouched.
 */
package com.lanvebex.cloud_checker.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks whether the browsers' Local Network Access rule lets the platform's web pages reach the
 * local Launcher, from the Chrome and Edge policy LocalNetworkAccessAllowedForUrls. Its row is
 * shown in the Launcher table.
 */
public class Model_LocalNetworkAccess extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_LocalNetworkAccess.class);

	private static final String _platformDomain = "3dexperience.3ds.com";
	/**
	 * All four keys are queried every time, so a match in one key does not stop the others from
	 * being read and logged.
	 */
	private static final String[] _policyKeys = {
			"HKEY_LOCAL_MACHINE\\Software\\Policies\\Google\\Chrome\\LocalNetworkAccessAllowedForUrls",
			"HKEY_CURRENT_USER\\Software\\Policies\\Google\\Chrome\\LocalNetworkAccessAllowedForUrls",
			"HKEY_LOCAL_MACHINE\\Software\\Policies\\Microsoft\\Edge\\LocalNetworkAccessAllowedForUrls",
			"HKEY_CURRENT_USER\\Software\\Policies\\Microsoft\\Edge\\LocalNetworkAccessAllowedForUrls" };

	private boolean _allowed = false;

	public Model_LocalNetworkAccess() {
		logger.info("Started local network access test");
		for (String key : _policyKeys) {
			try {
				// Each key starts its own process. Only standard output is read, so a key that
				// yields no value lines leaves _allowed unchanged.
				Process process = Runtime.getRuntime().exec("reg query \"" + key + "\"");
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					// Value lines read "    1    REG_SZ    https://[*.]platform.domain".
					String[] parts = line.trim().split("    ");
					// The indentation check skips the key's header line, which starts at column 0.
					// A line with fewer than three parts is ignored.
					if (line.startsWith("    ") && parts.length > 2 && parts[2].contains(_platformDomain)) {
						logger.debug("Local network access allowed by {}: {}", key, parts[2]);
						// There is no break, so every matching value in every key is logged.
						_allowed = true;
					}
				}
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		}
	}

	@Override
	protected void setCheckName() {
		_name = "<div>Local Network Access</div>";
	}

	@Override
	protected void setCheckValue() {
		if (_allowed) {
			valueList1.add("The browser policy allows the platform to access the local network");
		} else {
			valueList1.add("No browser policy allows the platform to access the local network"
					+ "<br><br><strong>What to do?</strong>"
					+ "<br>When the browser asks, allow local network access for the platform");
		}
		_valueMap.put("1", valueList1);
	}

	@Override
	protected void setCheckStatus() {
		Map<String, String> statusMap = new HashMap<String, String>();
		if (_allowed) {
			statusMap.put(status_ok, " ");
		} else {
			// Like the Launcher's port row, this warning leaves _globalStatus untouched.
			statusMap.put(status_warning, "Warning: does not affect the final global status");
		}
		statusList1.add(statusMap);
		_statusMap.put("1", statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		specificationsList1.add("<strong>Local Network Access</strong><br>The browsers must let the platform's pages reach the local Launcher");
		_specificationsMap.put("1", specificationsList1);
	}

	/**
	 * Static, as in Model_Proxy and Model_InternetSettings: the Launcher table shows them as its
	 * row 4.
	 */
	public static List<String> specificationsList1 = new ArrayList<>();
	/**
	 * Shared across instances and never cleared here, so repeated runs add more entries.
	 */
	public static List<Map<String, String>> statusList1 = new ArrayList<>();
	public static List<String> valueList1 = new ArrayList<>();
}
