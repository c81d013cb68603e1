/*
 * Looks up the latest stable Chrome and Edge versions for Windows from their public update
 * services and stores them in a static map under "ChromeVersion" and "EdgeVersion".
 * getLatestBrowserVersion runs both lookups and reports success only when both return true.
 * Because the map is static, values stored by any instance are visible through getVersionMap on
 * every instance. Each lookup calls the proxy helper with the URL before opening the connection,
 * reads the whole body, and parses it with org.json.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_LatestBrowserVersion {
	
	private static final Logger logger = LoggerFactory.getLogger(Utils_LatestBrowserVersion.class);
	/**
	 * Shared by all instances; each lookup overwrites its key, and a failed lookup leaves any
	 * earlier value in place.
	 */
	private static Map<String, String> versionMap = new HashMap<>();
	public Map<String, String> getVersionMap() {
		return versionMap;
	}

	public boolean getLatestBrowserVersion(){
		boolean chromeAccessible = false;
		boolean edgeAccessible = false;
		// A fresh instance is enough here because the results go into the static map.
		Utils_LatestBrowserVersion latestBrowserVersion = new Utils_LatestBrowserVersion();
		chromeAccessible = latestBrowserVersion.getLatestChromeVersion();
		edgeAccessible = latestBrowserVersion.getLatestEdgeVersion();
		logger.debug("Chrome API is accessible: " + chromeAccessible + ": https://versionhistory.googleapis.com/v1/chrome/platforms/win/channels/stable/versions/all/releases?filter=fraction=1");
		logger.debug("Edge API is accessible: " + edgeAccessible + ": https://edgeupdates.microsoft.com/api/products");
		if(chromeAccessible  && edgeAccessible){
			return true;
		}
		return false;
	}
	// Function to fetch the latest Chrome version using HttpsURLConnection
    public  boolean getLatestChromeVersion() {
       String apiUrl = "https://versionhistory.googleapis.com/v1/chrome/platforms/win/channels/stable/versions/all/releases?filter=fraction=1";
        
        try {
            URL url = new URL(apiUrl);
            X53ProxyHelper.handleProxyAuthentication( apiUrl.toString());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            
            // Reading the status code is wrapped separately so that a failure is only logged. The
            // body read below still runs and throws to the outer handler if the request failed.
            try {
                int responseCode = connection.getResponseCode();
                logger.debug("responseCode: " + responseCode);
			} catch (Exception e) {
            	logger.error("" + e.getMessage());
			}

            // Uses the platform default charset and reads one character at a time.
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            StringBuilder responseBuilder = new StringBuilder();
            int charRead;

            while ((charRead = reader.read()) != -1) {
                responseBuilder.append((char) charRead);
            }
            reader.close();

            JSONObject jsonResponse = new JSONObject(responseBuilder.toString());
    		JSONArray releases = jsonResponse.getJSONArray("releases");
			// The first element of "releases" is taken as the latest version. An empty array
			// returns false without changing the map.
			if (releases.length() > 0) {
				JSONObject latestRelease = releases.getJSONObject(0);
				String latestVersion = latestRelease.getString("version");
				versionMap.put("ChromeVersion", latestVersion);
				return true;
			} else {
				System.out.println("No Chrome releases found.");
				return false;
			}
        } catch (Exception e) {
            logger.error("Exception While Fetching Latest Chrome Version: " + e.getMessage());
    		logger.error("", e.fillInStackTrace());
            return false;
        }
	}

	// Function to fetch the latest Edge version using HttpsURLConnection
    public boolean getLatestEdgeVersion() {
        String apiUrl = "https://edgeupdates.microsoft.com/api/products";

        try {
            URL url = new URL(apiUrl);
            X53ProxyHelper.handleProxyAuthentication( apiUrl.toString());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            try {
                int responseCode = connection.getResponseCode();
                logger.debug("responseCode: " + responseCode);
			} catch (Exception e) {
				logger.error("" + e.getMessage());
			}

            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            StringBuilder responseBuilder = new StringBuilder();
            int charRead;

            while ((charRead = reader.read()) != -1) {
                responseBuilder.append((char) charRead);
            }
            reader.close();

            // The response is a top-level array of products. Only the "Stable" product is
            // searched, for its first release with Platform "Windows" and Architecture "x64".
            JSONArray products = new JSONArray(responseBuilder.toString());
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				if ("Stable".equals(product.getString("Product"))) {
					JSONArray releases = product.getJSONArray("Releases");
					for (int j = 0; j < releases.length(); j++) {
						JSONObject release = releases.getJSONObject(j);
						if ("Windows".equals(release.getString("Platform")) && "x64".equals(release.getString("Architecture"))) {
							String latestVersion = release.getString("ProductVersion");
							
							versionMap.put("EdgeVersion", latestVersion);
							return true;
						}
					}
				}
			}
			// When no release matches, the method still returns true but stores no "EdgeVersion".
			System.out.println("No matching Edge releases found.");
			return true;
        } catch (Exception e) {
            logger.error("Exception While Fetching Latest Edge Version: " + e.getMessage());
    		logger.error("", e.fillInStackTrace());
        }
        // Reached only after an exception.
        return false;
	}

}
