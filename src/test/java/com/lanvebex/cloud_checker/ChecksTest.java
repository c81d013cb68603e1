/*
 * Runs the whole program through StandIn on one named machine profile per test, with the options
 * -silent, -t and -z. Each test expects exit code 0, then checks "category,status" rows in the CSV
 * and exact phrases in the report. The assertion messages print the output, CSV or report, so a
 * failure shows what was actually produced.
 */
package com.lanvebex.cloud_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The whole program on each machine profile: the rows of the CSV and the report. */
class ChecksTest {

	@Test
	void certifiedWorkstationWithTheDesignApp() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z");
		// The program's output is the failure message, so a non-zero exit shows its log.
		assertEquals(0, run.waitFor(), run.output());
		String csv = run.csv();
		// Desktop Apps is expected at Warning while GLOBAL_STATUS is still OK, so a warning row
		// must not fail the overall result.
		for (String row : new String[] { "Hardware and Software Configurations,OK", "Browser,OK", "Network Performances,OK",
				"Connection to Cloud Environment,OK", "DSLS,OK", "DSLS Network Settings,OK", "3DEXPERIENCE Launcher Configuration,OK",
				"Desktop Apps,Warning", "Java Version,OK", "GLOBAL_STATUS,OK" }) {
			assertTrue(csv.contains(row), row + " in\n" + csv);
		}
		String report = run.report();
		// (?s) lets .* span line breaks, and \s+ accepts any whitespace between the maker and the
		// model.
		assertTrue(report.matches("(?s).*Manufacturer and Model: Dell\\s+Precision 5680.*"));
		assertTrue(report.contains("Graphic Card Driver Version: 552.22"));
		assertTrue(report.contains("Browser Version: 131.0.6778.86"));
		assertTrue(report.contains("Browser Name: Mozilla Firefox<br>Browser Version: 128.0"), report);
		assertTrue(report.contains("Google Chrome is using high performance graphic card."));
		assertTrue(report.contains("Mozilla Firefox and Microsoft Edge are not using high performance graphic card."));
		assertTrue(report.contains("Firefox: No proxy has been used"));
		assertTrue(report.contains("\"Use TLS 1.2\" is enabled"));
		// These two phrases must match the exact messages built in Model_LocalNetworkAccess and
		// Model_DownloadLinks, so a change to that wording breaks this test.
		assertTrue(report.contains("The browser policy allows the platform to access the local network"));
		assertTrue(report.contains("Download server \"https://media.3ds.com/\" is accessible"));
		assertTrue(report.contains("SOLIDWORKS Design R2026x FD01 detected on client machine"), report);
		assertTrue(report.contains("Java Version: 1.8.0-401 (64-bit)"));
	}

	@Test
	void workstationWithTheCadConnectors() throws Exception {
		StandIn run = StandIn.start("xcad", "-silent", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.csv().contains("xCADConnectors are installed and thus included in Cloud Ready Computing,OK"), run.csv());
		assertTrue(run.report().contains("<br>\"CATIA V5\"<br>\"xCAD connector for SOLIDWORKS\""));
		assertTrue(run.report().contains("SOLIDWORKS 2024"));
		assertTrue(run.report().contains("Firefox: Proxy is in Manual-configuration mode<br>\"dslauncher.3ds.com\" has not been added as an exception"));
		// An HP model keeps the vendor in its name; a Java 8 found on the path is the one required.
		assertTrue(run.report().contains("Manufacturer and Model: HP ZBook Fury 16 G10 Mobile Workstation PC"), run.report());
		assertFalse(run.report().contains("does not belong to the list of Certified Workstations"));
		assertTrue(run.report().contains("Java Version: 1.8.0-401 (64-bit)"));
		assertFalse(run.report().contains("please update your Java version"));
	}

	@Test
	void virtualMachineGetsTheVdiCheck() throws Exception {
		StandIn run = StandIn.start("vdi", "-silent", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		// The hardware row is expected at Warning on this profile, yet the closing phrase below
		// still requires the overall Cloud Ready message.
		assertTrue(run.csv().contains("Hardware and Software Configurations,Warning"), run.csv());
		assertTrue(run.report().contains("Hypervisor</u>: VMware Virtual Platform"), run.report());
		assertTrue(run.report().contains("<u>Graphic Card</u>: NVIDIA GRID A40-8Q"));
		// No Firefox and an outdated Chrome: Edge alone passes the browser check.
		assertTrue(run.report().contains("Browser Version: 118.0.5993.118<br>Version is not compliant"), run.report());
		assertTrue(run.report().contains("Congratulations! You are Cloud Ready"));
	}

	@Test
	void windows10GetsTheEndOfSupportNotice() throws Exception {
		// The dialog titled "Windows 10 Support End" is answered with Return so the run can go on
		// to the end.
		StandIn run = StandIn.start("win10", "-silent", "-t", "-z").answer("Windows 10 Support End", "Return");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("You are using Windows 10"));
		assertTrue(run.report().contains("Operating System: Windows 10 Pro 64-bit<br>Version: 22H2"), run.report());
		// This profile has no matching browser policy, so it gets the warning text of the local
		// network access check.
		assertTrue(run.report().contains("No browser policy allows the platform to access the local network"));
		assertTrue(run.report().contains("Desktop Apps Installation is corresponding to level<br>3DEXPERIENCE R2025x GA (HotFix 1.3)<br> and is up to date"));
		assertTrue(run.report().contains("One or more previous V6/"));
		// An older CPU, graphics answered by wmic alone, and a second Wi-Fi adapter.
		assertTrue(run.report().contains("AVX extensions are NOT supported for CPU"));
		assertTrue(run.report().contains("Graphic Card Driver Version: 552.22"), run.report());
		assertTrue(run.report().contains("Random Hardware Addresses is turn on for your current network: Wi-Fi 2 \"HomeNet\""));
	}
}
