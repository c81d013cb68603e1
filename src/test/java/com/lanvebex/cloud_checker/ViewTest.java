package com.lanvebex.cloud_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Checks that View.fillViewWithJsonData pairs each value with the status stored under the same
 * key, not with another key's status. Key "1" holds "first: a" with a warning and key "2" holds
 * "second: b" with ok. The result must have two checks: the one named "first" gets "warning", the
 * other gets "ok". The final results count one warning, stored as the string "1".
 */
class ViewTest {

	@Test
	void eachValueTakesTheStatusOfItsOwnKey() {
		Map<String, List<String>> specifications = Map.of("1", List.of("spec 1"), "2", List.of("spec 2"));
		Map<String, List<String>> values = Map.of("1", List.of("first: a"), "2", List.of("second: b"));
		Map<String, List<Map<String, String>>> status = new HashMap<>();
		status.put("1", List.of(Map.of("warning", "w")));
		status.put("2", List.of(Map.of("ok", " ")));
		JSONObject json = new View().fillViewWithJsonData("<div>Desktop Apps</div>", specifications, values, status);
		JSONArray checks = (JSONArray) json.get("checks");
		assertEquals(2, checks.size());
		for (Object check : checks) {
			JSONObject c = (JSONObject) check;
			String expected = c.get("name").equals("first") ? "warning" : "ok";
			assertEquals(expected, ((JSONObject) c.get("status")).get("result"));
		}
		assertEquals("1", ((JSONObject) json.get("finalresults")).get("warning"));
	}
}
