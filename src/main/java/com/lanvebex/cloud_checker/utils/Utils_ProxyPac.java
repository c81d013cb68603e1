package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the proxy auto-configuration (PAC) URL of the user's Internet Settings.
 */
public class Utils_ProxyPac {

	private static final Logger logger = LoggerFactory.getLogger(Utils_ProxyPac.class);

	/**
	 * @return the AutoConfigURL value, or null when none is set
	 */
	public static String getPackFromInternetSettings() {
		try {
			Process process = Runtime.getRuntime().exec(
					"reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v AutoConfigURL");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// Value lines read "    AutoConfigURL    REG_SZ    <url>".
				String[] parts = line.trim().split("    ");
				if (parts.length > 2 && parts[0].equalsIgnoreCase("AutoConfigURL")) {
					logger.debug("AutoConfigURL: {}", parts[2]);
					return parts[2].trim();
				}
			}
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		return null;
	}
}
