/*
 * Opens the program's question windows in-process and answers them. Each test shows a panel, finds
 * its visible frame by title prefix, sets a combo box or clicks a button on the Swing event thread
 * through invokeAndWait, then reads the panel's getter. The helpers share one search order, a
 * depth-first walk of the component tree, so the first matching combo box or button is the one
 * used.
 */
package com.lanvebex.cloud_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

/** The windows the user answers, driven through their Swing components (under Xvfb). */
class PanelsTest {

	@Test
	void acceptingTheTermsOfUseLetsTheRunGoOn() throws Exception {
		TermsOfUse tos = new TermsOfUse();
		tos.displayTermsOfUse();
		Frame frame = frame("Cloud Eligibility Checker");
		// Before any click, the getter reports false.
		assertEquals(false, tos.getAcceptedToS());
		// invokeAndWait returns only after the click handler has run on the event thread, so the
		// next assertion sees its effect.
		SwingUtilities.invokeAndWait(() -> button(frame, "ACCEPT").doClick());
		assertTrue(tos.getAcceptedToS());
	}

	@Test
	void theCountryPickedInTheUserLocationPanelPicksTheDatacenter() throws Exception {
		UserLocation location = new UserLocation();
		location.displayUserLocationPanel();
		Frame frame = frame("Select Country");
		// The combo item is "code:name", and the getter must give back only the code part, "JPN".
		choose(frame, "JPN:Japan");
		assertEquals("JPN", location.getUserLocation());
		// setCountry is static and is set here before the reader is constructed, as in
		// Utils_ReadDataCenterInfoTest.
		Utils_ReadDataCenterInfo.setCountry(location.getUserLocation());
		JSONObject endpoint = (JSONObject) new Utils_ReadDataCenterInfo().getDatacenters().get(0).get(0);
		assertEquals("Japan", endpoint.get("geo"));
	}

	@Test
	void theDatacenterPanelGivesTheChosenCodeAndRefusesThePrompt() throws Exception {
		DatacenterLocation location = new DatacenterLocation();
		location.displayGeoDatacenterLocationPanel();
		Frame frame = frame("Select Geo Datacenter");
		// Until a choice is made, the code is the empty string.
		assertEquals("", location.getGeoDatacenterLocation());
		choose(frame, "USW2:US West");
		assertEquals("USW2", location.getGeoDatacenterLocation());
		// After OK the frame is disposed, not just hidden, so it is no longer displayable.
		assertFalse(frame.isDisplayable());
	}

	/**
	 * Selecting the item and pressing OK happen in one event-thread task. orElseThrow fails with
	 * NoSuchElementException if the frame has no combo box.
	 */
	private static void choose(Frame frame, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> combo = (JComboBox<?>) all(frame).stream().filter(c -> c instanceof JComboBox).findFirst().orElseThrow();
			combo.setSelectedItem(item);
			button(frame, "OK").doClick();
		});
	}

	/**
	 * Frame.getFrames also returns frames that are closed, so the isVisible check keeps an
	 * earlier, closed window with the same title from matching.
	 */
	private static Frame frame(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.getTitle().startsWith(title) && frame.isVisible()) {
				return frame;
			}
		}
		throw new AssertionError("no window " + title);
	}

	/**
	 * Matches the exact button text and casts the first hit in tree order.
	 */
	private static AbstractButton button(Container root, String text) {
		return (AbstractButton) all(root).stream()
				.filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).findFirst().orElseThrow();
	}

	/**
	 * Pre-order: each container comes before its own children.
	 */
	private static List<Component> all(Container root) {
		List<Component> components = new ArrayList<>();
		for (Component c : root.getComponents()) {
			components.add(c);
			if (c instanceof Container) {
				components.addAll(all((Container) c));
			}
		}
		return components;
	}
}
