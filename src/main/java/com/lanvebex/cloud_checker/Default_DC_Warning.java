package com.lanvebex.cloud_checker;

import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warns the user when the geolocation service can't be reached, so that the network performance
 * is measured against the default datacenter.
 */
public class Default_DC_Warning {

	private static final Logger logger = LoggerFactory.getLogger(Default_DC_Warning.class);

	public void checkGeolocationAccess() {
		// The same call Utils_ReadDataCenterInfo makes: it warns exactly when that falls back to
		// the default datacenter.
		if (Utils_ReadDataCenterInfo.getGeolocationCountry().isEmpty()) {
			logger.error("Geolocation not accessible: {}", Utils_ReadDataCenterInfo.GEOLOCATION_URL);
			if (!Main.silentmode) {
				String message = "The geolocation service " + Utils_ReadDataCenterInfo.GEOLOCATION_URL + " is not accessible.\n"
						+ "The network performance will be measured against the default datacenter \"Europe\".\n"
						+ "Use the option -u, -dc or -geo to select another location.";
				JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
