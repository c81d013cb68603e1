package com.lanvebex.cloud_checker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class asks for the Geo datacenter on the checker machine: the user selects it from the
 * list provided.
 */
public class DatacenterLocation {

	private final static Logger logger = LoggerFactory.getLogger(DatacenterLocation.class);

	/**
	 * Stays empty until a non-placeholder entry is confirmed with OK.
	 */
	private static String _datacenter = "";

	private static final String _datacenterFile = "/assets/DatacenterList.json";

	public void displayGeoDatacenterLocationPanel() {
		JFrame frame = new JFrame("Select Geo Datacenter");

		JButton okButton = new JButton("OK");
		okButton.setBounds(200, 25, 75, 25);

		JSONArray datacenters = new JSONArray();
		try {
			JSONObject jsonObject = (JSONObject) new JSONParser()
					.parse(new InputStreamReader(DatacenterLocation.class.getResourceAsStream(_datacenterFile)));
			datacenters = (JSONArray) jsonObject.get("datacenters");
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		final JComboBox<Object> datacenterComboBox = new JComboBox<>(datacenters.toArray());
		datacenterComboBox.setBounds(25, 25, 150, 25);

		frame.add(datacenterComboBox);
		frame.add(okButton);
		frame.setLayout(null);
		frame.setSize(315, 110);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		// if user closes the popup without selecting a datacenter, exit the application.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				logger.debug("Popup closed by user without selection, exiting application.");
				System.exit(0);
			}
		});

		okButton.addActionListener(e -> {
			// Index 0 is a placeholder and is rejected with a warning; "EUW:Europe" gives "EUW".
			if (datacenterComboBox.getSelectedIndex() != 0) {
				_datacenter = ((String) datacenterComboBox.getSelectedItem()).split(":")[0];
				logger.debug("Geo Datacenter {}", _datacenter);
				frame.dispose();
			} else {
				JOptionPane.showMessageDialog(null, "Please select a valid Geo datacenter", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	public String getGeoDatacenterLocation() {
		return _datacenter;
	}
}
