/*
 * Builds the checker's HTML report from template files bundled in a zip on the classpath, and can
 * also summarise one category of checks as a JSON object. initializeView unpacks the templates
 * into the temp directory, loads them into static strings and fills the header placeholders: date,
 * host name, public IP, offline notice, tool version and link. Each fillViewWithData call then
 * appends one rendered check block to a shared accumulator, and the status setters record the
 * outcome flags. finalizeView writes the chosen page to the temp directory, opens it unless silent
 * mode is on, and zips a copy with inlined CSS. The template strings are static, so every instance
 * shares them, and the calls must follow that order.
 */
package com.lanvebex.cloud_checker;

import com.lanvebex.cloud_checker.model.AbstractModel;
import com.lanvebex.cloud_checker.model.Model_ComputerSystem;
import com.lanvebex.cloud_checker.model.Model_NetworkPerformances;
import com.lanvebex.cloud_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class View {
	private static final Logger logger = LoggerFactory.getLogger(View.class);

	/**
	 * Only logs. No template is loaded until initializeView runs.
	 */
	View() {
		super();

		logger.info("Started view generation");
	}

	/**
	 * Reads a classpath resource with the platform default charset and joins its lines with "\n",
	 * so line endings are normalised and the final newline is dropped. A missing resource gives a
	 * null stream, and the reader then throws a NullPointerException. That is caught by the
	 * generic branch, so the method returns "" and later replace calls simply run on an empty
	 * template.
	 */
	private static String loadHTML(String url) {
		InputStream input = null;
		BufferedReader breader = null;
		String temp = "";

		try {
			input = View.class.getResourceAsStream(url);
			breader = new BufferedReader(new InputStreamReader(input));
			temp = breader.lines().collect(Collectors.joining("\n"));
			input.close();
			breader.close();
		
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		return temp;
	}

	/**
	 * Must run before fillViewWithData, fillViewExpected and finalizeView, because they read the
	 * template fields loaded here. Unpacking comes first so the temp copy of the templates is
	 * fresh. Each String.replace below swaps every occurrence of a placeholder, and any
	 * placeholder left unreplaced stays in the page as literal text.
	 */
	void initializeView() throws Exception {
		logger.info("Initializing view variables");
		unPackTemplate();
		_cad_template_global = loadHTML(_htmlDir + "template_cad_global.html");
		_template_global = loadHTML(_htmlDir + "template_global.html");
		_template_expected = loadHTML(_htmlDir + "template_expected.html");
		_template_check = loadHTML(_htmlDir + "template_check.html");
		_template_actual = loadHTML(_htmlDir + "template_actual.html");
		_template_css = loadHTML(_htmlDir + "style.css");

		// Month, day and four-digit year followed by 24-hour time, taken from the local clock at
		// initialisation rather than when the report is written.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date now = new Date();
		String date = dateFormat.format(now);

		_template_global = _template_global.replace("TEMPLATE_DATE", date);
		_cad_template_global = _cad_template_global.replace("TEMPLATE_DATE", date);

		try {
			// If the local host cannot be resolved, only an error is logged and
			// TEMPLATE_MACHINE_NAME stays in both templates.
			InetAddress addr = InetAddress.getLocalHost();
			String ComputerName = addr.getHostName();

			_template_global = _template_global.replace("TEMPLATE_MACHINE_NAME", ComputerName);
			_cad_template_global = _cad_template_global.replace("TEMPLATE_MACHINE_NAME", ComputerName);
		} catch (Exception e) {
			logger.error("UnknownHostException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		// The public IP is only fetched when the Main._ipaddress flag is set. Otherwise the
		// placeholder is blanked, so no empty heading appears.
		if (Main._ipaddress) {
			String ipaddress = null;
			try {
				URL whatismyip = new URL("https://geolocation-db.com/json/");
				X53ProxyHelper.handleProxyAuthentication(whatismyip.toString());
				// Only the first line of the response is read, so the whole JSON body must be on
				// that line for the IPv4 key to be found.
				BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
				String temp = in.readLine();

				if (temp.contains("IPv4")) 
				{
					// The value is pulled out by string splitting, not JSON parsing. For a line
					// containing "IPv4":"v","x":1, splitting on "IPv4": leaves "v","x":1;
					// splitting on a comma gives "v"; splitting on a quote gives ["", v], and
					// index 1 is v. The last split changes nothing. Any exception here, such as a
					// null first line, goes to the catch below and shows the offline message.
					ipaddress = temp.split("\"IPv4\":")[1].split(",")[0].split("\"")[1].split("\"")[0];
				} 
				else 
				{
					ipaddress = "Public IP Address could not be computed due to an anomaly";
				}
				
				// Both the standard and the CAD template get the same heading and value, so
				// whichever one finalizeView picks shows the IP.
				_template_global = _template_global.replace("TEMPLATE_IP", "<div class=\"small-doc-title\"><span>Public IP Address</span></div>" + ipaddress);
				_cad_template_global = _cad_template_global.replace("TEMPLATE_IP",
						"<div class=\"small-doc-title\"><span>Public IP Address</span></div>" + ipaddress);
			} catch (Exception e) {
				
				
				ipaddress = "Public IP Address could not be computed as internet connection is offline";
				_template_global = _template_global.replace("TEMPLATE_IP", "<div class=\"small-doc-title\"><span>Public IP Address</span></div>" + ipaddress);
				_cad_template_global = _cad_template_global.replace("TEMPLATE_IP", "<div class=\"small-doc-title\"><span>Public IP Address</span></div>" + ipaddress);
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		} else {
			_template_global = _template_global.replace("TEMPLATE_IP", "");
			_cad_template_global = _cad_template_global.replace("TEMPLATE_IP", "");
		}

		// Connectivity probe against a fixed HTTPS site. Only a failure of openConnection or
		// connect reaches the outer catch; a failing getResponseCode is just logged, and the probe
		// still counts as online.
		try {
			URL url = new URL("https://www.3ds.com");
			X53ProxyHelper.handleProxyAuthentication(url.toString());

			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.connect();
			try {

				int responseCode = connection.getResponseCode();
				logger.debug("responseCode: " + responseCode);

			} catch (Exception e) {
				logger.error("" + e.getMessage());
			}



			// On success the placeholder is cleared, so no offline notice is shown.
			String internet = "";
			_template_global = _template_global.replace("TEMPLATE_Internet", internet);
			_cad_template_global = _cad_template_global.replace("TEMPLATE_Internet", internet);
		} catch (Exception e) {
			// A failed probe shows the offline banner only when neither model's onlineFlag is
			// true. If either model reported being online, the placeholder is cleared instead and
			// nothing is logged.
			if (Model_ComputerSystem.onlineFlag || Model_NetworkPerformances.onlineFlag) {
				String internet = "";
				_template_global = _template_global.replace("TEMPLATE_Internet", internet);
				_cad_template_global = _cad_template_global.replace("TEMPLATE_Internet", internet);
			} else {
				String internet = "<p style=\"padding: 5px; border: 1px solid red; font-size:15px; text-align:center\"><span class=\"fonticon fonticon-attention fonticon-2x\"></span>Oops! You are offline <br> Please note that internet access is required for the Cloud Eligibility Checker Tool to run properly</p>";

				_template_global = _template_global.replace("TEMPLATE_Internet", internet);
				_cad_template_global = _cad_template_global.replace("TEMPLATE_Internet",	internet);
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}

		}

		// Reads the version from a JSON resource. A missing resource or a missing "version" key
		// leaves TEMPLATE_VERSION untouched. Only an IOException writes "unknown". A json-simple
		// ParseException or a non-string value falls into the generic branch, which only logs and
		// also leaves the placeholder in place.
		try {
			InputStream input = View.class.getResourceAsStream(_toolVersion);
			if (null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null;
				
				jsonObject = (JSONObject) parser.parse(breader);
				if (jsonObject.containsKey("version")) {
					String version = (String) jsonObject.get("version");
					logger.debug("Cloud checker version {}", version);

					_template_global = _template_global.replace("TEMPLATE_VERSION", version);
					_cad_template_global = _cad_template_global.replace("TEMPLATE_VERSION", version);
				}
			}

		} catch (IOException e) {
			_template_global = _template_global.replace("TEMPLATE_VERSION", "unknown");
			_cad_template_global = _cad_template_global.replace("TEMPLATE_VERSION", "unknown");
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}


		// Add the hyperlink dynamically
		
		try {
			
			
			// Same lookup pattern as the version block, with the "hyperlink" key filling
			// TEMPLATE_LINK. Only IOException substitutes "unknown", and in that case the error is
			// logged twice.
			InputStream input = View.class.getResourceAsStream(_postLink);
			if (null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null;
				jsonObject = (JSONObject) parser.parse(breader);
				if (jsonObject.containsKey("hyperlink")) {
					String hyperLink = (String) jsonObject.get("hyperlink");
					logger.debug("HyperLink {}", hyperLink);
					_template_global = _template_global.replace("TEMPLATE_LINK", hyperLink);
					_cad_template_global = _cad_template_global.replace("TEMPLATE_LINK", hyperLink);
				}
			}
		

		} catch (IOException e) {
			logger.error("IOException", e);
			_template_global = _template_global.replace("TEMPLATE_LINK", "unknown");
			_cad_template_global = _cad_template_global.replace("TEMPLATE_LINK", "unknown");
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

	}

	/**
	 * Appends a fresh copy of the check template to the static accumulator, then runs replace over
	 * the whole accumulated string. Earlier blocks already had their placeholders replaced, so
	 * only the new block picks up this name and expected section, unless the inserted text itself
	 * contains a placeholder. Nothing shown here resets the accumulator, so every call adds
	 * another block.
	 */
	public void fillViewWithData(String checkerName, Map<String, List<String>> specification, Map<String, List<String>> values, Map<String, List<Map<String, String>>> status) {
		logger.info("Filling templates with data");
		_current_template_check += _template_check + "\n";
		_current_template_check = _current_template_check.replace("TEMPLATE_CHECK_NAME", checkerName);
		String expectedBlock = fillViewExpected(specification, values, status) + "\n";

		_current_template_check = _current_template_check.replace("TEMPLATE_EXPECT_SPEC", expectedBlock);
	}
	
	/**
	 * Builds a JSON summary for one category without touching the shared template state. It takes
	 * anchor URLs from the HTML in specification and values, strips tags from each value, and maps
	 * each value to a name, an expected description with a link, data and a status. It also counts
	 * results by status. Every key of values must have a status list at least as long as its value
	 * list; otherwise a NullPointerException or IndexOutOfBoundsException leaves this method.
	 */
	public JSONObject fillViewWithJsonData(String checkerName, Map<String, List<String>> specification,
            Map<String, List<String>> values, Map<String, List<Map<String, String>>> status) {
        logger.info("Filling templates with data");

        // Removing HTML tags from the checker name
        checkerName = checkerName.replaceAll(".*<div>(.*?)</div>.*", "$1");

        Map<String, String> specificationLinkMap = new LinkedHashMap<>();
        Map<String, String> valueLinkMap = new LinkedHashMap<>();
        // Group 1 is the href and group 2 is the anchor text. The pattern runs over
        // Map.toString(), so every list entry of every key is scanned as one string. The anchor
        // text has inner tags removed and becomes the map key, and a later anchor with the same
        // text overwrites the earlier URL.
        Pattern pattern = Pattern.compile("<a href=\"(.*?)\"[^>]*>(.*?)</a>");

        Matcher specificationMatcher = pattern.matcher(specification.toString());

        while (specificationMatcher.find()) {

            String url = specificationMatcher.group(1);

            String text = specificationMatcher.group(2).replaceAll("<[^>]+>", "");
            specificationLinkMap.put(text, url);
        }

        Matcher valuesMatcher = pattern.matcher(values.toString());

        while (valuesMatcher.find()) {

            String url = valuesMatcher.group(1);

            String text = valuesMatcher.group(2).replaceAll("<[^>]+>", "");
            valueLinkMap.put(text, url);

        }

        List<String> specificationsCleanedList = new ArrayList<>();
        List<String> valuesCleanedList = new ArrayList<>();

        // Cleaning up the specifications and values

        Pattern p = Pattern.compile("<[^>]+>");
        // Tags become spaces and whitespace runs collapse to one. For example, <b>OS</b>:
        // <i>x</i> becomes " OS :   x " and then "OS : x" after collapsing and trimming.
        for (String key : specification.keySet()) {
            List<String> elements = specification.get(key);
            for (String element : elements) {
                Matcher m = p.matcher(element);
                String cleanedText = m.replaceAll(" ");
                specificationsCleanedList.add(cleanedText.replaceAll("\\s+", " ").trim());
            }
        }

        // Each value keeps the status at its own position in its own key's list.
        List<Map<String, String>> valuesStatusList = new ArrayList<>();
        // Values and their statuses are appended in the same loop, so index i below addresses both
        // lists in step.
        for (String key : values.keySet()) {
            List<String> elements = values.get(key);
            for (int j = 0; j < elements.size(); j++) {
                String element = elements.get(j);

                Matcher m = p.matcher(element);
                String cleanedText = m.replaceAll(" ");
                valuesCleanedList.add(cleanedText.replaceAll("\\s+", " ").trim());
                valuesStatusList.add(status.get(key).get(j));

            }
        }

        // Creating the main JSONObject
        JSONObject categoryJson = new JSONObject();
        JSONArray checksJson = new JSONArray();
        categoryJson.put("category", checkerName);

        int i = 0;
        List<String> okList = new ArrayList<>();
        List<String> koList = new ArrayList<>();
        List<String> warningList = new ArrayList<>();

        for (String value : valuesCleanedList) {

            JSONObject json = new JSONObject();
            // These defaults stay in the output when no branch below sets link and description.
            // That happens in the final else, and in the operating system branch when the value
            // contains neither 11 nor 10.
            String link = "zzzzz";
            String description = "xxxxx";

            // The tests are substring checks taken in order, and the first match wins. A value
            // containing both "Operating System" and "VDI" takes the operating system branch, and
            // "Graphic Card Driver Version" reaches its own branch only because it lacks "Graphic
            // Card Name". The link maps can return null, which json-simple writes as JSON null.
            if (value.contains("combination of Hardware and Software Configuration")) {

                json.put("name", "Hardware and Software Combination");
                link = specificationLinkMap.get("Certified Workstations");
                description = "Certified Workstations List";

            } else if (value.contains("Manufacturer and Model")) {

                json.put("name", value.split(":")[0].trim());
                link = specificationLinkMap.get("Certified Workstations");
                description = "Certified Workstations List";

            } else if (value.contains("AVX")) {

                json.put("name", "AVX extensions");
                link = specificationLinkMap.get("AVX extensions are required on CPU");
                description = "AVX extensions are required on CPU";

            } else if (value.contains("Operating System")) {

                // Needs at least one colon in the value, or index 1 throws. Only the text between
                // the first and second colon is examined.
                String os = value.split(":")[0];
                json.put("name", os);
                String osValue = value.split(":")[1].replaceAll("\\s+", " ").trim();

                // 11 is tested before 10, so a value containing both picks the support-policy
                // anchor whose text mentions 11.
                if (osValue.contains("11")) {
                    link = specificationLinkMap.get("3DEXPERIENCE Support Policy on Windows 11");
                    description = "3DEXPERIENCE Support Policy on Windows 11";
                } else if (osValue.contains("10")) {
                    link = specificationLinkMap.get("3DEXPERIENCE Support Policy on Windows 10");
                    description = "3DEXPERIENCE Support Policy on Windows 10";
                }

            } else if (value.contains("Graphic Card Name")) {

                json.put("name", value.split(":")[0]);
                link = specificationLinkMap.get("Certified Workstations");
                description = "Certified Workstations List";

            } else if (value.contains("Graphic Card Driver Version")) {

                json.put("name", value.split(":")[0].trim());
                link = valueLinkMap.get("Support News");
                // The description is the text after the first colon with whitespace collapsed.
                // replaceFirst takes a regex, so the dot in the removed token matches any single
                // character, and only the first match is removed.
                description = value.split(":")[1].replaceAll("\\s+", " ").replaceFirst("537.13", "").trim();

            } else if (value.contains("VDI")) {

                json.put("name", "VDI Configuration");
                link = valueLinkMap.get("Certified Configurations for VDI");
                description = "Certified Configurations for VDI";

            } else {

                json.put("name", value.split(":")[0].trim());
            }

            JSONObject expectedJson = new JSONObject();
            expectedJson.put("description", description);
            expectedJson.put("link", link);
            json.put("expected", expectedJson);

            // Data is chosen in this priority: text before "What to do?", the whole VDI value, the
            // text after the first colon, or the whole value. split reads "What to do?" as a regex
            // in which the o is optional, so "X: 5 What to do? Update" splits at "What to do" and
            // index 0 trims to "X: 5".
            if (value.contains("What to do?")) {

                json.put("data", value.split("What to do?")[0].trim());

            } else if (value.contains("VDI")) {

                json.put("data", value);

            } else if (value.contains(":")) {

                // For example, "Driver : Version 31.0.15 driver" gives "Version 31.0.15 driver".
                // Removing Version leaves "31.0.15 driver", and because driver is present only the
                // first token, 31.0.15, is kept. Text after a second colon is lost.
                String data = value.split(":")[1].replaceAll("\\s+", " ").trim();
                if (data.contains("Version")) {
                    data = data.replace("Version", "").trim();
                }
                if (data.contains("driver")) {
                    data = data.trim().split(" ")[0].trim();
                }
                json.put("data", data);
            } else {

                json.put("data", value);
            }

            {

                // Only the first entry of the status map is used: its key is the result and its
                // value the comment. An empty map makes next() throw NoSuchElementException.
                Map<String, String> map = valuesStatusList.get(i);

                Map.Entry<String, String> entry = map.entrySet().iterator().next();

                String result = entry.getKey();

                // The tests run in order on the lowercased result, so a result counts in at most
                // one list, and one that matches none of the three, such as info, is not counted.
                // The lists are used only for their sizes.
                if (result.toLowerCase().contains("ok")) {
                    okList.add("ok");
                } else if (result.toLowerCase().contains("ko")) {
                    koList.add("ko");
                } else if (result.toLowerCase().contains("warning")) {
                    warningList.add("warning");
                }

                String comment = entry.getValue();

                JSONObject statusJson = new JSONObject();
                statusJson.put("result", result);
                if (null != comment) {
                    statusJson.put("comment", comment);
                } else {
                    // A null comment is written as an empty string so the comment key is always
                    // present.
                    statusJson.put("comment", "");
                }

                json.put("status", statusJson);
            }

            checksJson.add(json);
            i++;

        }

        categoryJson.put("checks", checksJson);

        JSONObject finalResultsJson = new JSONObject();
        finalResultsJson.put("ok", Integer.toString(okList.size()));
        finalResultsJson.put("ko", Integer.toString(koList.size()));
        finalResultsJson.put("warning", Integer.toString(warningList.size()));
        // The global message is added only when at least one check counted as ko. The counts are
        // stored as strings, not numbers.
        if (koList.size() > 0) {
            finalResultsJson.put("GlobalMessage", "You are not yet Cloud Ready due to Hardware non-compliancy with our prerequisites");
        }
        categoryJson.put("finalresults", finalResultsJson);

        return categoryJson;

    }

	/**
	 * For each specification key, and for each expected string under that key, this copies the
	 * expected template and fills in the expected value. It then renders every value and status
	 * pair of the same key into TEMPLATE_ACTUAL_SPEC. A key with 2 expected strings and 3 values
	 * therefore gives 2 expected blocks of 3 actual rows each. values and status must contain
	 * every specification key, or the iterator calls throw NullPointerException.
	 */
	String fillViewExpected(Map<String, List<String>> checkerSpecifications, Map<String, List<String>> values, Map<String, List<Map<String, String>>> status) {
		// Fill expected
		String tmp_template_expected = "";
		for (Map.Entry<String, List<String>> entry : checkerSpecifications.entrySet()) {
			String strKey = entry.getKey();
			List<String> list = entry.getValue();

			StringBuilder localTemplateExpected = new StringBuilder(_template_expected);
			for (String key : list) {
				String tempTemplate = localTemplateExpected.toString().replace("TEMPLATE_EXPECT_VALUE", key);

				String tmp_template_actual = "";
				List<String> valuesList = values.get(strKey);
				List<Map<String, String>> statusList = status.get(strKey);
				Iterator<String> valuesIt = valuesList.iterator();
				Iterator<Map<String, String>> statusIt = statusList.iterator();

				// Pairs values with statuses by position and stops at the shorter list, so extra
				// values or statuses are silently dropped.
				while (valuesIt.hasNext() && statusIt.hasNext()) {
					String value = valuesIt.next();

					Map<String, String> statusval = statusIt.next();

					String localTemplateActual = _template_actual + "\n";

					localTemplateActual = localTemplateActual.replace("TEMPLATE_ACTUAL_VALUE", value);

					// The status key is checked in this precedence: ok, warning, info, ko. A map
					// with none of these keys leaves TEMPLATE_CHECK_STATUS in the row. A message
					// of at most 2 characters shows only the main icon. A longer one also shows a
					// small info glyph, with the message as hover text on both elements.
					if (statusval.containsKey("ok")) {
						String message = statusval.get("ok");
						logger.debug("OK Message:" + message);
						if (message == null || message.isEmpty() || message.length() <= 2) {

							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" + "<p style=\"font-size: 30px; color: green; font-weight: bold; position: relative; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%); \" title=\"" + message + "\">&#x2713;</p>" + "</div>");
						} else {
							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" + "<p style=\"font-size: 11px; color: green; position: relative; left: 16px; top: 12px;\" title=\""+message+"\">&#x0028;&#x2139;&#x0029;</p>" 
									+ "<p style=\"font-size: 30px; color: green; font-weight: bold; position: relative; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%); \" title=\"" + message + "\">&#x2713;</p>" 
									+ "</div>");

						}

					} else if (statusval.containsKey("warning")) {
						String message = statusval.get("warning");
						logger.debug("Warning Message:" + message);
						if (message == null || message.isEmpty() || message.length() <= 2) {

							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" 
									+ "<p style=\"font-size: 40px; color: white; background-color: darkorange; clip-path: polygon(50% 33%, 35% 78%, 65% 78%); border-radius: 50px;  position:relative; top:-8px\" title=\"" + message + "\">&#x26A0;</p>" 
									+ "</div>");

						} 
						else
						{		
							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" 
									+ "<p style=\"font-size: 11px; color: darkorange; position: relative; left: 10px; top: 3px;\" title=\""+message+"\">&#x0028;&#x2139;&#x0029;</p>" 
									+ "<p style=\"font-size: 40px; color: white; background-color: darkorange; clip-path: polygon(50% 33%, 38% 78%, 62% 78%); position:relative; top:-8px; margin:-12px;\" title=\"" + message + "\">&#x26A0;</p>" 
									+ "</div>");
						}

					} else if (statusval.containsKey("info")) {
						String message = statusval.get("info");
						logger.debug("Info Message:" + message);
						if (message == null || message.isEmpty() || message.length() <= 2) {

							// Unlike the other short-message branches, the short info icon uses a
							// fixed tooltip instead of the message.
							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" 
									+ "<p style=\"font-size: 25px; color: white; background-color: #6495ED; clip-path: circle(22%); border-radius: 50px;\" title=\"For Information\">&#x2139;</p>"
									+ "</div>");

						} 						
						else
						{
							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" 
									+ "<p style=\"font-size: 11px; color: #6495ED; position: relative; left: 15px; top: 9px;\" title=\""+message+"\">&#x0028;&#x2139;&#x0029;</p>" 
									+ "<p style=\"font-size: 25px; color: white; background-color: #6495ED; clip-path: circle(22%); border-radius: 50px;\" title=\"" + message + "\">&#x2139;</p>" 
									+ "</div>");

						}
					} else if (statusval.containsKey("ko")) {
						String message = statusval.get("ko");
						logger.debug("KO Message:" + message);
						if (message == null || message.isEmpty() || message.length() <= 2) {

							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center;\">" 
									+ "<p style=\"font-size: 30px; color: red; clip-path: circle(25%); border-radius: 50px;\" title=\"" + message + "\">&#x2716;</p>" 
									+ "</div>");

						} 
						else
						{
							localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS",
									"<div style=\"text-align: center; height:40px;\">" 
									+ "<p style=\"font-size: 11px; color: red; position: relative; left: 18px; top: 2px;\" title=\""+message+"\">&#x0028;&#x2139;&#x0029;</p>" 
									+ "<p style=\"font-size: 30px; color: red; clip-path: circle(25%); position:relative; top:-12px\" title=\"" + message + "\">&#x2716;</p>" 
									+ "</div>");

						}

					}

					tmp_template_actual += localTemplateActual;
				}
				tempTemplate = tempTemplate.replace("TEMPLATE_ACTUAL_SPEC", tmp_template_actual);

				tmp_template_expected += tempTemplate + "\n";
			}
		}

		return tmp_template_expected;
	}

	/**
	 * Combines the flags recorded by the setters and the static templates into the final page. It
	 * writes the page to the temp directory, opens it in the default browser unless silent mode is
	 * on, and always ends by creating the zip copy.
	 */
	void finalizeView() {
		logger.info("Finalizing view");
		// Fill global status

		String status = "";
		int numberOfBrowser = 0;
		String browser = "";
		// Joins the names of browsers mapped to true, comma separated, with the IE key spelled out
		// in full. The HashMap gives no fixed order.
		Set<Map.Entry<String, Boolean>> setHm = _browserGlobalStatus.entrySet();
		Iterator<Map.Entry<String, Boolean>> it = setHm.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> e = it.next();
			if (e.getValue()) {
				if (numberOfBrowser > 0) {
					browser += ", ";
				}
				browser += (e.getKey().equals("IE") ? "Internet Explorer" : e.getKey());
				numberOfBrowser++;
			}
		}


		
		logger.debug("_hardwareGLobalStatus {}", _hardwareGLobalStatus);
		
		// Hardware failure takes precedence over the general status. Only when hardware passed
		// does _globalStatus pick between the general failure banner and the success banner.
		if (_hardwareGLobalStatus == false) {

			status = "<div style='display: flex; height: 80px; justify-content: center;'>" +				
			         "  <div style='display: flex; align-items: center; flex-wrap: wrap; gap: 30px;'>" +
			         "    <span style='font-size: 30px; color: red;' title=''>&#x2716;</span>" +
			         "    <span style='font-size: 15px;'>" +
			         "      You are not yet Cloud Ready due to Hardware non-compliancy with our prerequisites <br>" +
			         "      (see our recommendations below)" +
			         "    </span>" +
			         "  </div>" +
			         "</div>";			
			
		
		} else if (_globalStatus == false) {
			
			status = "<div style='display: flex; height: 80px; justify-content: center;'>" +				
			         "  <div style='display: flex; align-items: center; flex-wrap: wrap; gap: 30px;'>" +
			         "    <span style='font-size: 30px; color: red;' title=''>&#x2716;</span>" +
			         "    <span style='font-size: 15px;'>" +
			         "      You are not yet Cloud Ready due to non-compliancy with our prerequisites <br>" +
			         "      (see our recommendations below)" +
			         "    </span>" +
			         "  </div>" +
			         "</div>";

		} else if (_globalStatus == true) {

			status = "<div style='display: flex; height: 80px; justify-content: center;'>" +				
			         "  <div style='display: flex; align-items: center; flex-wrap: wrap; gap: 10px;'>" +
			         "    <span style='font-size: 30px; color: green; font-weight: bold; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%);' title=''>&#x2713;</span>" +
			         "    <span style='font-size: 15px;'>" +
			         "      Congratulations! You are Cloud Ready" +
			         "    </span>" +
			         "  </div>" +
			         "</div>";
			
		}
		
		// The version is read again for the update notice. If it cannot be read it stays "", and
		// the notice then shows a bare v.
		String version = "";
		try {
			InputStream input = View.class.getResourceAsStream(_toolVersion);
			if (null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null;
				
				jsonObject = (JSONObject) parser.parse(breader);
				if (jsonObject.containsKey("version")) {
					version = (String) jsonObject.get("version");
					logger.debug("Cloud checker version {}", version);

					
				}
			}

		} 

		catch (Exception e) {
			logger.error("", e.fillInStackTrace());
		}

		
		// Each of these notes is appended independently, so several can appear under the banner
		// together.
		if( (Exe_Version_Update.continuing_current_version == true))
		{
			status += "<br><p style=\"font-size: 13px; color: black;\"><span style=\"font-size: 1em; color: red !important;\">&#x26A0;</span> (More recent than v"+version+" is downloadable from the <a href=\"https://www.3ds.com/support/cloud/eligibility\" target=\"_blank\">Dassault Syst&egrave;mes Support website</a>)</p>";
		}
		
		if(Model_ComputerSystem.windows_10_support_end == true)
		{
			status +="<br><p style=\"font-size: 14px; color: black;\"><span style=\"font-size: 1em; color: red !important;\">&#x26A0;</span> WARNING : You are using Windows 10, Dassault Systemes has stopped providing Support Services on Windows 10 after October 14, 2025.</p>";

		}
		
		if(Main.azure_vdi_support == true)
		{
			status += "<div style=\"display: flex; align-items: center; justify-content: center; gap: 10px;\">"
			    + "<p style=\"font-size: 25px; color: white; background-color: #6495ED; width: 30px; height: 30px; display: flex; justify-content: center; align-items: center; border-radius: 50px; margin: 0;\">&#x2139;</p>"
			    + "<span>This report is generated with Azure VDI Machine flag (Microsoft Corporate Virtual Machines).</span>"
			    + "</div>";
		}

		
		
		String writer;
		// The CAD template is used when the model flagged CAD detection, and the other template is
		// left unfilled. The static template gets the check blocks and banner in place, and
		// TEMPLATE_HIDE_BLOCK is cleared only in the local copy written to disk. createZip later
		// receives the static string and sets that placeholder to ok instead.
		if (AbstractModel._caddetected) {
			_cad_template_global = _cad_template_global.replace("TEMPLATE_CHECK_CONFIG", _current_template_check);
			_cad_template_global = _cad_template_global.replace("TEMPLATE_GLOBAL_STATUS", status);
			writer = _cad_template_global;
			writer = writer.replace("TEMPLATE_HIDE_BLOCK", "");
		} else {
			_template_global = _template_global.replace("TEMPLATE_CHECK_CONFIG", _current_template_check);
			_template_global = _template_global.replace("TEMPLATE_GLOBAL_STATUS", status);
			writer = _template_global;
			writer = writer.replace("TEMPLATE_HIDE_BLOCK", "");
		}

		// Create View File
		String tmpdir = System.getProperty("java.io.tmpdir");
		File testTmpdir = new File(tmpdir);
		String filename = "";
		InetAddress addr = null;
		
		try {
			addr = InetAddress.getLocalHost();
		
		} catch (Exception e1) {
			logger.error("UnknownHostException: " + e1.getMessage());
			logger.error("", e1.fillInStackTrace());
			// The report is still written, named after the loopback host.
			addr = InetAddress.getLoopbackAddress();
		}
		
		String ComputerName = addr.getHostName();

		
		if (testTmpdir.canWrite()) {
			// tmpdir and cloud are joined with no separator, matching the _tmpdir + "cloud"
			// directory that unPackTemplate fills. When the temp directory is not writable,
			// filename stays "", FileWriter throws, and the exception is only logged.
			filename = tmpdir + "cloud" + File.separator + "CloudChecker_" + ComputerName + ".html";
		} else {
			logger.error("Unable to write in temp directory \"{}\"", tmpdir);
		}
		
		BufferedWriter bw = null;
		FileWriter fw = null;

		try {

			fw = new FileWriter(filename);
			bw = new BufferedWriter(fw);
			bw.write(writer);

			// Close writers
			if (bw != null)
				bw.close();
			if (fw != null)
				fw.close();
		
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		File htmlFile = new File(filename);

		logger.debug("X53 filename {}", filename);

		logger.debug("X53 htmlFile {}", htmlFile.toString());

		logger.debug("X53 htmlFile URI before {}", htmlFile.toURI());
		// The page is opened only if the file was actually written and silent mode is off. The
		// launch uses the rundll32 URL protocol handler with the file URI.
		if (htmlFile.exists() && (Main.silentmode==false) ) {
			logger.info("htmlFile found");
			try {

				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + htmlFile.toURI());
				logger.debug("URL opened in browser is {}", htmlFile.toURI());

			
			} catch (Exception e) {
				logger.error("Exception in getRuntime: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		} else {
			logger.error("X53: Unable to find htmlFile");
		}

		// The zip is built from the same filled static template whether or not the HTML write
		// succeeded.
		if (AbstractModel._caddetected) {
			createZip(_cad_template_global);
		} else {
			createZip(_template_global);
		}
		
		
	}
	

	/**
	 * Recreates the cloud directory under the temp directory from the bundled template.zip. Every
	 * occurrence of "template/" is removed from entry names, so the archive's top folder maps onto
	 * the cloud directory itself, and the bare folder entry becomes "" and is skipped with an
	 * error log. File entries do not create their parent directories, so a subdirectory's entry
	 * must come before its files in the archive.
	 */
	void unPackTemplate() {
		String fileName = "";

		try {
			File directory = new File(_tmpdir + "cloud");
			
			if(directory.exists()) {
				FileUtils.deleteDirectory(directory);			
			}

			InputStream input = View.class.getResourceAsStream(_htmlDir + "template.zip");
			File cloudDir = new File(_tmpdir + "cloud");
			if (!cloudDir.exists()) {
					cloudDir.mkdirs();
				}

			if (cloudDir.exists()) {
				
				// Each file entry is copied in 1024-byte chunks. zis.read returns at most the
				// current entry's bytes, so the loop ends at the entry boundary.
				byte[] buffer = new byte[1024];
				ZipInputStream zis = new ZipInputStream(input);
				
				ZipEntry zipEntry = zis.getNextEntry();

				while (zipEntry != null) {
					
					fileName = zipEntry.getName().replace("template/", "");
					
					logger.debug("zipEntry.getName {}", zipEntry.getName());
					
					// Write file content 					
					if(!fileName.isEmpty()) {
						File newFile = new File(_tmpdir + "cloud" + File.separator + fileName);
						if (zipEntry.isDirectory()) {
							boolean result = newFile.mkdirs();
							if(result == false) {
								logger.error("Unable to create {} " , _tmpdir + "cloud" + File.separator + fileName);
							}
						} else {
							FileOutputStream fos = new FileOutputStream(newFile);
							int len;
							while ((len = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
							fos.close();
						}
						
					} else {
						logger.error("zip filename is empty");
					}
					
						zipEntry = zis.getNextEntry(); // Read Next Entry
				}
				
				// Close the zip entry
				zis.closeEntry();
				zis.close();
			}

		} catch (FileNotFoundException e) {
			logger.error("Unable to create {} " , _tmpdir + "cloud" + File.separator + fileName);
			logger.error("FileNotFoundException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		
	}

	/**
	 * Writes cloud/zipfile/CloudChecker_<host>.zip under the temp directory with one UTF-8 HTML
	 * entry. In that copy the hide-block placeholder becomes ok, and the stylesheet loaded at
	 * initialisation is inlined into an empty <style></style> pair, so the page no longer needs
	 * the unpacked CSS file. mkdirs returns false when the directory already exists, so that case
	 * is only logged.
	 */
	void createZip(String content) {
		try (ZipInputStream zis = new ZipInputStream(View.class.getResourceAsStream(_htmlDir + "template.zip"))) {
			
			//Getting the name of the machine as file name. 		
			InetAddress addr = InetAddress.getLocalHost();
			String computerName = addr.getHostName();
			String tmpdir = System.getProperty("java.io.tmpdir");	
			
			File tmpDirFile = new File(tmpdir);
			String filename = "";
		        File targetDir = new File(tmpDirFile, "cloud" + File.separator + "zipfile");
		        if(targetDir.mkdirs()) {
		    			logger.debug("Created \"zipfile\" directory");
		        } else {       	
		    			logger.debug("Did not create \"zipfile\" directory");
		        }
			
			if(tmpDirFile.canWrite()) {
				 filename = new File(targetDir, "CloudChecker_" + computerName + ".zip").getAbsolutePath();
			} else {
				logger.error("Unable to write in temp directory \"{}\"", tmpdir);
			}

			// An unwritable temp directory leaves filename "", FileOutputStream then throws
			// FileNotFoundException, and the IOException branch logs it without creating a zip.
			try(ZipOutputStream append = new ZipOutputStream(new FileOutputStream(filename))){
		            String writer = content;
		            String css = _template_css;
				
		            //Hide block ok
		            writer = writer.replace("TEMPLATE_HIDE_BLOCK", "ok");
		            //Insert CSS
		            writer = writer.replace("<style></style>", "<style>"+css+"</style>");
		            ZipEntry entry = new ZipEntry("CloudChecker_" + computerName + ".html");
		            logger.debug("Append to zip: {}", entry.getName());
		            append.putNextEntry(entry);
		            append.write(writer.getBytes(StandardCharsets.UTF_8));
		            append.closeEntry();
		            
			}
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Copies until read returns -1 through the static 4 MiB BUFFER. Neither stream is closed here,
	 * and a failure part-way is only logged, so the output can be incomplete.
	 */
	public static void copy(InputStream input, OutputStream output) {
		try {
			int bytesRead;
			while ((bytesRead = input.read(BUFFER)) != -1) {
				output.write(BUFFER, 0, bytesRead);
			}
		} catch (Exception e) {
			logger.error("IOExeption: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Schedules every entry below file for deletion when the JVM exits, descending into each
	 * subdirectory before scheduling it. file itself is not scheduled. listFiles returns null for
	 * a non-directory, so file must be an existing, readable directory.
	 */
	public static void deleteDirectory(File file) {
		for (File subfile : file.listFiles()) {
			if (subfile.isDirectory()) {
				deleteDirectory(subfile);
			}

			subfile.deleteOnExit();
		}
	}

	/**
	 * Must be called before finalizeView, which reads it to choose the banner.
	 */
	void setGlobalStatus(boolean globalstatus) {
		_globalStatus = globalstatus;
	}

	void setGlobalBrowserStatus(Map<String, Boolean> listOfCertifiedBrowser) {
		_browserGlobalStatus.putAll(listOfCertifiedBrowser);
	}

	/**
	 * Read by finalizeView before _globalStatus, so false here overrides a true global status.
	 */
	void setHardwareGLobalStatusStatus(boolean hardwareGLobalStatus) {
		_hardwareGLobalStatus = hardwareGLobalStatus;
	}

	private static final String _tmpdir = System.getProperty("java.io.tmpdir");
	private static final String _htmlDir = "/html/";
	/**
	 * The static template strings are shared by all instances and filled in place, so a second
	 * initializeView reloads them but keeps the accumulated check blocks.
	 */
	private static String _template_css = "";
	private static String _template_global = "";
	private static String _template_expected = "";
	private static String _template_check = "";
	private static String _current_template_check = "";
	private static String _template_actual = "";
	/**
	 * Both status flags default to true, so without setter calls finalizeView shows the success
	 * banner.
	 */
	private boolean _globalStatus = true;
	 
	private boolean _hardwareGLobalStatus = true;
	private Map<String, Boolean> _browserGlobalStatus  = new HashMap<>();
	/**
	 * 1024 * 1024 * 4 = 4,194,304 bytes, allocated once when the class loads and reused by every
	 * copy call.
	 */
	private static final byte[] BUFFER = new byte[1024 * 1024 * 4];
	private static final String _toolVersion = "/assets/CloudCheckerVersion.json";
	private static final String _postLink = "/assets/CloudCheckerPostLink.json"; //For Hyperlink insertion
	private static String _cad_template_global = "";
}
