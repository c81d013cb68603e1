/*
 * Checks whether a newer build of the tool has been published and, if so, lets the user choose
 * between downloading it and carrying on. The bundled version comes from a classpath JSON
 * resource. The latest version is fetched over HTTPS after the proxy authentication step, and the
 * two are compared with isNewer. If the fetch fails, or the latest version is not newer, the
 * method returns with both public flags left false. Otherwise silent mode sets
 * continuing_current_version, and an interactive run sets one flag or the other depending on the
 * user's answer.
 */
package com.lanvebex.cloud_checker;

import com.lanvebex.cloud_checker.utils.X53ProxyHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares the bundled version with the latest published one and offers to download a newer one.
 */
public class Exe_Version_Update {

	private static final Logger logger = LoggerFactory.getLogger(Exe_Version_Update.class);

	private static final String _downloadPage = "https://www.3ds.com/support/cloud/eligibility";
	/**
	 * The published version file sits beside the download page. The tests write a version into a
	 * file at this path to make a newer release appear.
	 */
	private static final String _latestVersionURL = _downloadPage + "/CloudCheckerVersion.json";
	private static final String _toolVersion = "/assets/CloudCheckerVersion.json";

	/**
	 * These are set only inside checkExeVersion and never reset, so they keep the outcome of the
	 * last call.
	 */
	public static boolean downloading_new_version = false;
	public static boolean continuing_current_version = false;

	public void checkExeVersion() throws Exception {
		String currentVersion;
		// This read is outside the catch below, so a missing or unparsable bundled resource makes
		// checkExeVersion throw instead of skipping the update check.
		try (InputStream input = Exe_Version_Update.class.getResourceAsStream(_toolVersion)) {
			currentVersion = readVersion(input);
		}
		String latestVersion;
		try {
			// The proxy authentication step runs before the connection opens.
			X53ProxyHelper.handleProxyAuthentication(_latestVersionURL);
			HttpsURLConnection connection = (HttpsURLConnection) new URL(_latestVersionURL).openConnection();
			// 20-second connect and read limits keep an unreachable server from stalling the run.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			latestVersion = readVersion(connection.getInputStream());
		} catch (Exception e) {
			logger.error("Latest version not accessible: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			// Any failure while fetching or parsing skips the offer, and the run continues on the
			// current version with no flag set.
			return;
		}
		logger.debug("Current version {}, latest version {}", currentVersion, latestVersion);
		if (!isNewer(latestVersion, currentVersion)) {
			return;
		}
		if (Main.silentmode) {
			logger.info("Version {} is available, continuing with version {}", latestVersion, currentVersion);
			continuing_current_version = true;
			return;
		}
		int answer = JOptionPane.showConfirmDialog(null,
				"Version " + latestVersion + " of the Cloud Eligibility Checker is available (current version " + currentVersion
						+ ").\nDo you want to download it?",
				"Update available", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			logger.info("Downloading version {}", latestVersion);
			// Hands the download page to the Windows URL handler. An IOException from exec
			// propagates out of this method.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + _downloadPage);
			downloading_new_version = true;
		} else {
			logger.info("Continuing with version {}", currentVersion);
			continuing_current_version = true;
		}
	}

	private static String readVersion(InputStream input) throws Exception {
		JSONObject jsonObject = (JSONObject) new JSONParser().parse(new InputStreamReader(input));
		return (String) jsonObject.get("version");
	}

	/**
	 * Compares the versions number by number, e.g. 12.10 is newer than 12.9.
	 */
	static boolean isNewer(String latest, String current) {
		// The dot is escaped because split takes a regular expression, and a bare "." would match
		// every character.
		String[] latestParts = latest.split("\\.");
		String[] currentParts = current.split("\\.");
		// A part that is missing counts as 0, so "12.1" and "12.1.0" are equal. For "12.10"
		// against "12.1": 12 equals 12, then 10 > 1, so the result is true. A part that is not a
		// number throws NumberFormatException.
		for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
			int l = i < latestParts.length ? Integer.parseInt(latestParts[i].trim()) : 0;
			int c = i < currentParts.length ? Integer.parseInt(currentParts[i].trim()) : 0;
			if (l != c) {
				return l > c;
			}
		}
		// When all parts are equal the versions are treated as the same, so no update is offered.
		return false;
	}
}
