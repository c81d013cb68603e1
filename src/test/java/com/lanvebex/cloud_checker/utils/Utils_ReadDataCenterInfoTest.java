package com.lanvebex.cloud_checker.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class Utils_ReadDataCenterInfoTest {

	@Test
	void aCountryGivesItsDatacenter() {
		Utils_ReadDataCenterInfo.setCountry("JPN");
		Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
		List<JSONArray> datacenters = info.getDatacenters();
		assertEquals(1, datacenters.size());
		JSONObject endpoint = (JSONObject) datacenters.get(0).get(0);
		assertEquals("Japan", endpoint.get("geo"));
		assertEquals("443", endpoint.get("port"));
		assertFalse(Utils_ReadDataCenterInfo.defaultdc);
	}
}
