package com.lanvebex.cloud_checker.utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks for the browsers' executables in their standard Windows install folders.
 */
public class Utils_CheckInstalledBrowsers {

	private static final Logger logger = LoggerFactory.getLogger(Utils_CheckInstalledBrowsers.class);

	private static final String[] _programFiles = { "C:\\Program Files\\", "C:\\Program Files (x86)\\" };

	public static String checkFirefoxInstallation() {
		return findExecutable("Mozilla Firefox\\firefox.exe");
	}

	public static String checkChromeInstallation() {
		return findExecutable("Google\\Chrome\\Application\\chrome.exe");
	}

	public static String checkEdgeInstallation() {
		return findExecutable("Microsoft\\Edge\\Application\\msedge.exe");
	}

	/**
	 * @return the full path of the executable in the first install folder that holds it, or null
	 */
	private static String findExecutable(String relativePath) {
		for (String programFiles : _programFiles) {
			String path = programFiles + relativePath;
			if (new File(path).isFile()) {
				logger.debug("Browser installed at {}", path);
				return path;
			}
		}
		logger.debug("Browser not installed: {}", relativePath);
		return null;
	}
}
