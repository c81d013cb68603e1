package com.lanvebex.cloud_checker.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Checks how Utils_ReadDataCenterInfo picks datacenters from the static country code: a known
 * country, no country at all, and a country with no datacenter.
 */
class Utils_ReadDataCenterInfoTest {

	@AfterEach
	void reset() {
		// Country and defaultdc are static and outlive a test. Clearing them keeps one test's
		// choice out of the next.
		Utils_ReadDataCenterInfo.setCountry("");
		Utils_ReadDataCenterInfo.defaultdc = false;
	}

	@Test
	void aCountryGivesItsDatacenter() {
		Utils_ReadDataCenterInfo.setCountry("CAN");
		Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
		List<JSONArray> datacenters = info.getDatacenters();
		// "CAN" gives exactly one datacenter group, whose first endpoint is US West.
		assertEquals(1, datacenters.size());
		JSONObject endpoint = (JSONObject) datacenters.get(0).get(0);
		assertEquals("US West", endpoint.get("geo"));
		assertEquals("tenant-usw2.platform.example", endpoint.get("hostname"));
		// A country found in the data does not set the default flag.
		assertFalse(Utils_ReadDataCenterInfo.defaultdc);
	}

	@Test
	void withoutCountryNorGeolocationTheDefaultEuropeIsUsed() {
		// This JVM has no hosts file for the stand-ins, so the geolocation service can't be reached.
		Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
		// With no country and no geolocation answer, the reader falls back to the default and sets
		// defaultdc.
		assertTrue(Utils_ReadDataCenterInfo.defaultdc);
		assertFalse(info.isCustomerLocalisationFound());
		assertEquals("Europe", ((JSONObject) info.getDatacenters().get(0).get(0)).get("geo"));
	}

	@Test
	void aCountryWithoutDatacenterIsReported() {
		Utils_ReadDataCenterInfo.setCountry("ATA");
		Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
		// "ATA" gives no datacenter, so the lookup reports the failure and the list is empty.
		assertFalse(info.isDacenterFoundForTheCustomerLocation());
		assertTrue(info.getDatacenters().isEmpty());
	}
}
