/*
 * Checks the installed browser versions against reference versions and, on a machine with two or
 * more video controllers, checks whether each browser has a GPU preference set in the Windows
 * registry. The constructor does all the probing: it reads version strings from
 * Utils_BrowserVersion or ODT overrides, refreshes the reference versions in a JSON file when a
 * latest-version lookup succeeds, and records verdicts in browserCompliant, browserRecommendation,
 * browserFlag and the GPU lists. The overridden setCheck methods then turn that state into HTML
 * text and ok/warning/ko entries under key "1" for graphics and "2" for versions. setCheckValue
 * can reset browserFlag, which setCheckStatus reads, so value must run before status. Many fields
 * are static and therefore shared and accumulated by every instance in one JVM.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_BrowserVersion;
import com.lanvebex.cloud_checker.utils.Utils_CheckInstalledBrowsers;
import com.lanvebex.cloud_checker.utils.Utils_LatestBrowserVersion;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_BrowserVersion extends AbstractModel {

	
	/**
	 * Runs the check outside the application: it loads the browser versions first so the
	 * constructor finds them set, then builds the model. The instance is not used further, and any
	 * exception is printed and logged.
	 */
	public static void main(String[] args) {
		try {
			Utils_BrowserVersion pUtils_BrowserVersion = new Utils_BrowserVersion();
			pUtils_BrowserVersion.initializeBrowserVersions();
			Model_BrowserVersion pbv = new Model_BrowserVersion();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("",e.fillInStackTrace());
		}
	}
	
	
	private static final Logger logger = LoggerFactory.getLogger(Model_BrowserVersion.class);
	/**
	 * Counts browsers marked failed by this instance, whether the version was unusable or lower at
	 * the major segment.
	 */
	int failedBrowserTest = 0;
	/**
	 * Collects one "true " or "false " per browser verdict; setCheckStatus only asks whether it
	 * contains "true".
	 */
	String browserFlag = "";
	/**
	 * Static, so it keeps growing across instances; one full constructor pass adds three, one per
	 * browser.
	 */
	private static int totalNumOfBrowsers = 0;
	/**
	 * Set when fewer than two video controllers are found, which setCheckValue and setCheckStatus
	 * treat as the graphics check passing.
	 */
	private boolean oneGPUflag = false;
	/**
	 * Holds the graphics message used when the per-browser check is skipped or not needed.
	 */
	private static String statusString = "";
	private static int lineCount = 0;
	/**
	 * Executable names sorted by checkBrowserGraphicsCard into those with and without the GPU
	 * preference; static and never cleared here.
	 */
	private static LinkedList<String> browsersListOK=new LinkedList<String>();
	private static LinkedList<String> browsersListKO=new LinkedList<String>();
	/**
	 * Sentences built by statusUpdate from the two lists; appended to, not reset.
	 */
	private static String browserStatusOK="";
	private static String browserStatusKO="";
	/**
	 * Set by statusUpdate when the OK or KO list gave a sentence; read by setCheckStatus.
	 */
	private boolean ok_Flag=false;
	private boolean ko_Flag=false;
	/**
	 * Advice text for browsers without the preference, appended to the KO message in
	 * setCheckValue.
	 */
	private static String gpuAdvice = "";
	/**
	 * Static count incremented by getBrowserPath each time it returns, including a fallback result
	 * that may be null; setCheckValue compares list sizes against it.
	 */
	private static int browserCount= 0;
	/**
	 * Set only by the constructor when at least one usable version string exists; setCheckValue
	 * skips all version text while it is false.
	 */
	public static boolean browserFound = false;
	
	/**
	 * Reference versions read from the JSON map or resource; the majors are the first
	 * dot-separated number of cFullVersion and eFullVersion.
	 */
	String mfFullVersion = "";
	String cFullVersion = "";
	String eFullVersion = "";
	int cMajorVersion = 0;
	int eMajorVersion = 0;

	/**
	 * Does the whole probe in a fixed order: load versions, apply ODT overrides, parse majors,
	 * refresh and pick the reference versions, compare, backfill the maps, then run the graphics
	 * check. Everything after the ODT setup is inside one catch that logs and swallows, so fields
	 * keep whatever was set before a failure.
	 */
	public Model_BrowserVersion() throws IOException, ParseException  {
		// First initialize ODT and it config file
		_ODTFilePath = "ODTBrowserVersion.json";
		// Sits before the try, so a failure to read the ODT config leaves the constructor with the
		// declared exception instead of being logged.
		_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath);
		
		try {
			// Loads versions only when all three are null, blank or "unknown", so values already
			// set by an earlier call are reused and not probed again.
			if ((Utils_BrowserVersion.F_Version==null || Utils_BrowserVersion.F_Version.trim().isEmpty() || Utils_BrowserVersion.F_Version.equals("unknown")) &&
				(Utils_BrowserVersion.G_Version==null || Utils_BrowserVersion.G_Version.trim().isEmpty() || Utils_BrowserVersion.G_Version.equals("unknown")) &&
				(Utils_BrowserVersion.E_Version==null || Utils_BrowserVersion.E_Version.trim().isEmpty() || Utils_BrowserVersion.E_Version.equals("unknown")))	{
				logger.debug("Calling initializeBrowserVersions from Browser version");
				Utils_BrowserVersion.initializeBrowserVersions();
			}
			
			// Overwrite existing values with ODT if defined
			if (_pUtils_ODTSystems.isODTModeEnabled()) {
				Utils_BrowserVersion.F_Version = _pUtils_ODTSystems.get("F_Version");
				Utils_BrowserVersion.G_Version = _pUtils_ODTSystems.get("G_Version");
				Utils_BrowserVersion.E_Version = _pUtils_ODTSystems.get("E_Version");
			}
			
			logger.info("Started browser version tests");
			// Any one usable version is enough to run the comparisons; with none, the maps stay
			// empty and setCheckValue reports that no browser was found.
			if ((Utils_BrowserVersion.F_Version != null && !Utils_BrowserVersion.F_Version.trim().isEmpty() && !Utils_BrowserVersion.F_Version.equals("unknown")) ||
			    (Utils_BrowserVersion.G_Version != null && !Utils_BrowserVersion.G_Version.trim().isEmpty() && !Utils_BrowserVersion.G_Version.equals("unknown")) ||
			    (Utils_BrowserVersion.E_Version != null && !Utils_BrowserVersion.E_Version.trim().isEmpty() && !Utils_BrowserVersion.E_Version.equals("unknown")) ) {
				browserFound = true;
				
				// Major is the text before the first dot, e.g. "128.0.3" gives 128. A parse
				// failure marks that version "unknown", which the comparisons below treat as
				// failed, and the major stays 0.
				int systemFirefoxMajorVersion = 0;
				try {
					systemFirefoxMajorVersion = Integer.parseInt(Utils_BrowserVersion.F_Version.split("\\.")[0]);
				} catch (Exception e) {
					Utils_BrowserVersion.F_Version = "unknown";
					logger.error("NumberFormatException: "+ e.getMessage());
					logger.error("",e.fillInStackTrace());
				}

				int systemChromeMajorVersion = 0;
				try {
					systemChromeMajorVersion = Integer.parseInt(Utils_BrowserVersion.G_Version.split("\\.")[0]);
				} catch (Exception e) {
					Utils_BrowserVersion.G_Version = "unknown";
					logger.error("NumberFormatException: "+ e.getMessage());
					logger.error("",e.fillInStackTrace());
				}

				int systemEdgeMajorVersion = 0;
				try {
					systemEdgeMajorVersion = Integer.parseInt(Utils_BrowserVersion.E_Version.split("\\.")[0]);
				} catch (Exception e) {
					Utils_BrowserVersion.E_Version = "unknown";
					logger.error("NumberFormatException: "+ e.getMessage());
					logger.error("",e.fillInStackTrace());
				}
				
				Utils_LatestBrowserVersion pLatestBrowserVersion=new Utils_LatestBrowserVersion();
				// True means the lookup produced versions; only then is the reference JSON
				// rewritten and standard_versionMap filled.
				boolean accessible = pLatestBrowserVersion.getLatestBrowserVersion();
				try {
					if(accessible) {
						logger.debug("Updating JSON file with latest browser version values");
						Map<String, String> latest_versionMap = pLatestBrowserVersion.getVersionMap();
				
						//Read the existing browserVersion JSON
						Path sourcePath = Paths.get("src/main/resources/assets/browserVersion.json");
						// Relative to the working directory, not the classpath, so this works only
						// when run from the project root.
						String jsonContent = Files.readString(sourcePath, StandardCharsets.UTF_8);
						logger.debug("Old json content:"+jsonContent);
				
						//create a jsonObject with browser versions from browserVersion JSON
						JSONObject jsonObject = new JSONObject(jsonContent);
						// Copies every key of the file into standard_versionMap; getString throws
						// for a non-string value, which ends the update in the catch below with
						// the map partly filled.
						Iterator<String> keys = jsonObject.keys();
						while(keys.hasNext()) {
					        String key = keys.next();
					        String value = jsonObject.getString(key);
					        standard_versionMap.put(key, value);
					    }
				
						//Print Current Values of cversion & eversion
						logger.debug("Current Values");
						logger.debug("Current Chrome Browser Versions:"+standard_versionMap.get("cversion"));
						logger.debug("Current Edge Browser Versions:"+standard_versionMap.get("eversion"));
				
						//update the internal map value with the latest browser versions
						if (latest_versionMap.get("EdgeVersion")!=null)
							standard_versionMap.put("eversion", latest_versionMap.get("EdgeVersion"));
						// Only the cversion and eversion keys are refreshed from the lookup;
						// mfversion and any other keys keep the file's values.
						if (latest_versionMap.get("ChromeVersion")!=null)
							standard_versionMap.put("cversion", latest_versionMap.get("ChromeVersion"));
						
						//Print Updated Values of cversion & eversion
						logger.debug("Updated Values");
						logger.debug("Latest Chrome Browser Versions:"+standard_versionMap.get("cversion"));
						logger.debug("Latest Edge Browser Versions:"+standard_versionMap.get("eversion"));
						
						//Write in JSON file
						JSONObject jsonObjectWrite = new JSONObject(standard_versionMap);
						// Writes the merged map back with four-space indentation; key order
						// follows the HashMap, not the original file.
						Files.writeString(sourcePath,jsonObjectWrite.toString(4),StandardCharsets.UTF_8);
						 
						// Runs only after the write succeeded, so the sibling copy always matches
						// the just-written file.
						syncBrowserVersionJson();
					} else {
						logger.error("browserVersion JSON value updated Failed, please update it manually");
					}
				}catch(Exception e) {
					logger.error("Exception:"+e.getMessage());
					logger.error("",e.fillInStackTrace());	
					logger.error("browserVersion JSON value auto updated Failed, please update it manually"); 
				}
				JSONParser parser = new JSONParser();
				org.json.simple.JSONObject jsonObject = null;
				// Uses the refreshed map when it has any entry; otherwise falls back to the
				// packaged resource, which is the only source when the lookup was not accessible.
				if (standard_versionMap != null && !standard_versionMap.isEmpty()) {
					logger.debug("Using standard_versionMap for browser version check");
					jsonObject = new org.json.simple.JSONObject(standard_versionMap);
					if (jsonObject.containsKey("mfversion")) {
						mfFullVersion = (String)jsonObject.get("mfversion");
						logger.debug("Firefox Version Spec {}", mfFullVersion);
					}
					// A non-numeric first segment here throws into the constructor's outer catch,
					// skipping the comparisons and the graphics check.
					if (jsonObject.containsKey("cversion")) {
						cFullVersion = (String)jsonObject.get("cversion");
						logger.debug("Chrome Version Spec {}", cFullVersion);
						String _c[] = cFullVersion.split("\\.");
						cMajorVersion = Integer.parseInt(_c[0]);
						logger.debug("Chrome Full Version {}", cFullVersion);
						logger.debug("Chrome Version Spec Major {}", cMajorVersion);
					}
					if (jsonObject.containsKey("eversion")) {
						eFullVersion = (String)jsonObject.get("eversion");
						logger.debug("Edge Version Spec {}", eFullVersion);
						String _e[] = eFullVersion.split("\\.");
						eMajorVersion = Integer.parseInt(_e[0]);
						logger.debug("Edge Full Version {}", eFullVersion);
						logger.debug("Edge Version Spec Major {}", eMajorVersion);
					}
				} else {
					try {
						logger.debug("Using old values for browser version comparision");
						// If the resource is missing the stream is null and the full versions stay
						// empty, which later fails every Chrome and Edge comparison when parsed.
						InputStream input = Model_BrowserVersion.class.getResourceAsStream(_browserVersion);

						if(null != input) {
							BufferedReader breader = new BufferedReader( new InputStreamReader(input));	
						
							jsonObject = (org.json.simple.JSONObject) parser.parse(breader);
							if (jsonObject.containsKey("mfversion")) {
								mfFullVersion = (String)jsonObject.get("mfversion");
								logger.debug("Firefox Version Spec {}", mfFullVersion);
							}
							if (jsonObject.containsKey("cversion")) {
								cFullVersion = (String)jsonObject.get("cversion");
								logger.debug("Chrome Version Spec {}", cFullVersion);
								String _c[] = cFullVersion.split("\\.");
								cMajorVersion = Integer.parseInt(_c[0]);
								logger.debug("Chrome Full Version {}", cFullVersion);
								logger.debug("Chrome Version Spec Major {}", cMajorVersion);
							}
							if (jsonObject.containsKey("eversion")) {
								eFullVersion = (String)jsonObject.get("eversion");
								logger.debug("Edge Version Spec {}", eFullVersion);
								String _e[] = eFullVersion.split("\\.");
								eMajorVersion = Integer.parseInt(_e[0]);
								logger.debug("Edge Full Version {}", eFullVersion);
								logger.debug("Edge Version Spec Major {}", eMajorVersion);
							}
						}
					} catch(Exception e) {
						logger.error("Exception:"+e.getMessage());
						logger.error("",e.fillInStackTrace());
					}
				}

				try {
					// Firefox compares only the installed major against mfversion parsed as a
					// double: installed "128.0.3" against "115" gives 128 >= 115.0 and passes. An
					// mfversion with two or more dots throws here, and the catch skips the Chrome
					// and Edge checks.
					if (Utils_BrowserVersion.F_Version != "" && !Utils_BrowserVersion.F_Version.equals("unknown")) {
						++totalNumOfBrowsers;
						if (systemFirefoxMajorVersion >= Double.parseDouble(mfFullVersion)) {
							logger.debug("Firefox All OK");
							browserFlag += "true ";
							browserCompliant.put("Firefox",true);
						} else {
							logger.debug("Firefox KO");
							browserFlag += "false ";
							browserCompliant.put("Firefox",false);
							_browserGlobalStatus.put("Firefox",false);
							++failedBrowserTest;
						}
					} else {
						// An unusable version still counts as a browser and as a failure, so the
						// global-status rule in setCheckStatus sees it.
						++totalNumOfBrowsers;
						logger.debug("Firefox KO");
						browserFlag += "false ";
						browserCompliant.put("Firefox",false);
						_browserGlobalStatus.put("Firefox", false); 
						++failedBrowserTest;
					} 
					
					// Chrome is compared segment by segment with versionComparison; when every
					// shared segment is equal it records nothing, so the check after it marks the
					// browser compliant.
					if (Utils_BrowserVersion.G_Version != "" && !Utils_BrowserVersion.G_Version.equals("unknown")) {
						++totalNumOfBrowsers;
						String existingChromeSplit[] = Utils_BrowserVersion.G_Version.split("\\.");
						String newChromeSplit[] = cFullVersion.split("\\.");
						String browserName = "Chrome";
						logger.debug("Checking Chrome Version");
						
						versionComparison(existingChromeSplit, newChromeSplit, browserName);
						if (!(browserCompliant.containsKey(browserName) || browserRecommendation.containsKey(browserName))) {
							logger.debug(browserName +" All OK, as version matched exactly");
							browserFlag += "true ";
							browserCompliant.put(browserName, true);
						}
					} else {
						++totalNumOfBrowsers;
						logger.debug("Chrome KO");
						browserFlag += "false ";
						browserCompliant.put("Chrome",false);
						_browserGlobalStatus.put("Chrome", false);  
						++failedBrowserTest;
					}
					
					// Edge follows the same path as Chrome, against the eversion reference.
					if (Utils_BrowserVersion.E_Version != "" && !Utils_BrowserVersion.E_Version.equals("unknown")) {
						++totalNumOfBrowsers;
						String existingChromeSplit[] = Utils_BrowserVersion.E_Version.split("\\.");
						String newChromeSplit[] = eFullVersion.split("\\.");
						String browserName = "Edge";
						logger.debug("Checking Edge Version");
						versionComparison(existingChromeSplit, newChromeSplit, browserName);
						if (!(browserCompliant.containsKey(browserName) || browserRecommendation.containsKey(browserName))) {
							logger.debug(browserName +" All OK, as version matched exactly");
							browserFlag += "true ";
							browserCompliant.put(browserName, true);
						}
					} else {
						++totalNumOfBrowsers;
						logger.debug("Edge KO");
						browserFlag += "false ";
						browserCompliant.put("Edge",false); 
						_browserGlobalStatus.put("Edge", false); 
						++failedBrowserTest;
					}
				} catch(Exception e) {
					logger.error(e.getMessage());
					logger.error("",e.fillInStackTrace());
				}
				
				// After this backfill each browser has an entry in both maps, which
				// setCheckValue's Chrome and Edge conditions need, since they test both entries
				// for null before reading them.
				if (!browserCompliant.containsKey("Edge"))
					browserCompliant.put("Edge",false);
				if (!browserCompliant.containsKey("Chrome"))
					browserCompliant.put("Chrome",false);
				if (!browserCompliant.containsKey("Firefox"))
					browserCompliant.put("Firefox",false);
				if (!browserRecommendation.containsKey("Edge"))
					browserRecommendation.put("Edge",false);
				if (!browserRecommendation.containsKey("Chrome"))
					browserRecommendation.put("Chrome",false);
				if (!browserRecommendation.containsKey("Firefox"))
					browserRecommendation.put("Firefox",false);
			} else {
				logger.debug("No browser detected");
			}
		
			logger.info("High_Performance_Browser_Graphics_Card() Test Started");
			// Runs whether or not a browser version was found; the flag belongs to another model
			// and decides between the real check and a fixed message.
			if(Model_ComputerSystem.callCheckBrowserGraphicsCard) {
				checkBrowserGraphicsCard();
			}else {
				statusString = "Please ensure that yours graphics card is certified in order to run high performance graphics card check";
				logger.debug("statusString:"+statusString);
			}
			logger.info("High_Performance_Browser_Graphics_Card() Test Ended.....\n");
		}catch(Exception e) {
			// Logs only the message; the model is still usable and reports from the fields set so
			// far.
			logger.error("Exception in browser model, check skipped :" + e.getMessage());	
		}
	}

	/**
	 * Copies the reference JSON into a fixed path in another project two directories above the
	 * working directory, creating the folders if needed.
	 */
	private void syncBrowserVersionJson() {
		try {
			// Source file in cloudchecker
			Path sourcePath = Paths.get("src/main/resources/assets/browserVersion.json").toAbsolutePath();

			// Target file in manageddsls_linux project
			// Resolve relative to workspace root
			Path projectRoot = Paths.get("").toAbsolutePath();
			// Assuming cloudchecker and manageddsls_linux are in the same workspace
			Path workspaceRoot = projectRoot.getParent().getParent();
			// Resolved from the working directory's grandparent; a working directory with fewer
			// than two parents makes getParent return null and throws before any copy.
			Path targetPath = workspaceRoot.resolve("manageddsls/manageddsls_linux/src/main/resources/assets/browserVersion.json");

			logger.info("Reading from: {}", sourcePath);
			logger.info("Writing to:   {}", targetPath);

			// Ensure target directory exists
			Files.createDirectories(targetPath.getParent());

			// Read and write JSON content
			String jsonContent = Files.readString(sourcePath, StandardCharsets.UTF_8);
			Files.writeString(targetPath, jsonContent, StandardCharsets.UTF_8);

			logger.info("browserVersion.json successfully synced!");

		} catch (java.io.IOException e) {
			// Only IOException is handled here; other exceptions pass to the constructor's catch
			// around the update.
			logger.error("Failed to sync browserVersion.json", e);
		}
	}

	// Compares version segments in order; a higher segment is compliant, a lower major
	// segment fails and a lower minor segment only gives a recommendation
	public void versionComparison(String[] existingSplit, String[] newSplit, String browserName) {
		// The first unequal segment decides and the loop stops. Example: existing 120.0.6099.200
		// against 120.0.6099.130 is compliant at the fourth segment; 120.0.6000.1 against
		// 120.0.6099.130 gives only a recommendation at the third; 119.x against 120.x fails at
		// the first. When every segment that both have is equal nothing is recorded, and the caller marks
		// the browser compliant. A non-numeric segment makes parseInt throw into the caller's
		// catch.
		int length = Math.min(existingSplit.length, newSplit.length);
		int e,n;
		for (int i = 0; i < length; ++i) {
			e = Integer.parseInt(existingSplit[i]);
			n = Integer.parseInt(newSplit[i]);
			logger.debug("Comparing: existing ("+ e + ") and new ("+n+")");
			if (i == 0 && e > n) {
				logger.debug(browserName +" All OK, as major version is higher");
				browserFlag += "true ";
				browserCompliant.put(browserName, true);
				break;
			} else if (i == 0 && e < n) {
				logger.debug(browserName +" KO, as major version is lower");
				browserFlag += "false ";
				browserCompliant.put(browserName, false);
				// A major-level failure also marks the browser false in _browserGlobalStatus and
				// counts toward failedBrowserTest.
				_browserGlobalStatus.put(browserName, false);  
				++failedBrowserTest;
				break;
			} else if (i != 0 && e > n) {
				logger.debug(browserName +" All OK, as minor version is higher");
				browserFlag += "true ";
				browserCompliant.put(browserName, true);
				break;
			} else if (i != 0 && e < n) {
				logger.debug(browserName +" Recommendation as minor version is lower");
				// A lower minor segment still appends "true ", so setCheckStatus counts it as a
				// pass; only browserRecommendation gets an entry, not browserCompliant.
				browserFlag += "true ";
				browserRecommendation.put(browserName, true);
				break;
			} 
			else if (e == n) {
				logger.debug("continuing as both numbers matched");
				continue;
			} else {
				logger.debug(browserName +" KONothing matched");
				browserFlag += "false ";
				browserCompliant.put(browserName, false); 
				_browserGlobalStatus.put(browserName, false); 
				++failedBrowserTest;
				break;
			}
		}
	}
	
	/**
	 * With fewer than two video controllers the check passes at once and no browser paths are
	 * looked up. Otherwise each of the three executables with a found path goes to the OK or KO
	 * list by its registry GPU preference, and statusUpdate builds the messages.
	 */
	private void checkBrowserGraphicsCard() {
		logger.debug("checkBrowserGraphicsCard().....");
		boolean hasIntegratedGPU = checkIntegratedGPU();
		if (!hasIntegratedGPU) {
			logger.debug("Configuration validated With "+lineCount+" Graphics Card & Test finished.");
			statusString = "Your browsers are using high performance graphic card.<br>";
			logger.debug("statusString:"+statusString);
			oneGPUflag=true;
			return;
		}
		// A browser whose path lookup returns null goes into neither list, but may still have
		// raised browserCount.
		String[] browsers = {"firefox.exe", "chrome.exe", "msedge.exe"};
		for (String browser : browsers) {
			String browserPath = getBrowserPath(browser);
			if (browserPath != null) {
				boolean gpuPreferenceSet = checkGpuPreference(browserPath);
				if (gpuPreferenceSet) {
					browsersListOK.add(browser);
				} else {
					browsersListKO.add(browser);
				}
			}
		}
	
		statusUpdate();
	}
	
	/**
	 * Counts video controllers with PowerShell and returns true when two or more non-blank names
	 * remain. Detection failure returns false, which the caller treats like a single controller.
	 */
	private static boolean checkIntegratedGPU() {
		List<String> lines = safeCall(() ->
			runCommandAndGetLines("powershell", "-Command",
			  "Get-WmiObject -Class Win32_VideoController | Select-Object VideoProcessor -ExpandProperty VideoProcessor")
		);

		// wmic through cmd is tried only when PowerShell failed or printed nothing.
		if (lines == null|| lines.isEmpty()) {
		lines = safeCall(() ->
			runCommandAndGetLines("cmd.exe", "/c",
			  "wmic path win32_VideoController get VideoProcessor")
		);
	}
	
	if (lines == null || lines.isEmpty()) {
		logger.error("All GPU detection methods failed.");
		return false;
	}

	// Clean and filter blank lines
	lines = lines.stream().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());

	// Remove header if present
	if (!lines.isEmpty() && lines.get(0).equalsIgnoreCase("VideoProcessor")) {
	  // wmic prints the VideoProcessor column header first; PowerShell with -ExpandProperty prints
	  // only the values, so the header is removed only if present.
	  lines.remove(0);
	}

	int lineCount = lines.size();

	for (int i = 0; i < lines.size(); i++) {
	  logger.debug("Graphics Card " + (i + 1) + ": " + lines.get(i));
	}

	logger.debug("Total Number of Graphics Cards: " + lineCount);

	// Example: lines "VideoProcessor", "GPU A", "", "GPU B" become "GPU A", "GPU B" after
	// trimming, dropping blanks and removing the header, so the count is 2 and the result is true.
	return lineCount >= 2;
  }

  /**
   * Turns any exception from the command into null with a warning, so the caller can try the next
   * method.
   */
  private static <T> T safeCall(Callable<T> callable) {
    try {
      return callable.call();
    } catch (Exception e) {
      logger.warn("Fallback command failed: " + e.getMessage());
      return null;
    }
  }

  /**
   * Waits for the process to exit, then reads all of its standard output as lines; standard error
   * is not read.
   */
  private static List<String> runCommandAndGetLines(String... command) throws IOException, InterruptedException {
    ProcessBuilder pb = new ProcessBuilder(command);
    Process process = pb.start();
    process.waitFor();
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    return reader.lines().collect(Collectors.toList());
  }

	
  /**
   * Reads the App Paths key for the executable and returns the first registry value whose data
   * contains the executable name. If none matches, the per-browser lookup in
   * Utils_CheckInstalledBrowsers is used, and a name matching no known browser returns null. Any
   * exception is logged and gives null.
   */
  private static String getBrowserPath(String browser) {
  	logger.debug("Cheking Browser Path For:"+browser);
    String registryPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\" + browser;
    try {
      Process process = Runtime.getRuntime().exec("reg query \"" + registryPath + "\"");
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        // reg query prints value lines indented by four spaces as name, type and data separated by
        // four spaces, e.g. "    (Default)    REG_SZ    C:\Apps\chrome.exe" splits into three
        // parts with the path third. A line with fewer than three parts throws, and the catch
        // returns null.
        if (line.startsWith("    ")) {
          String[] parts = line.trim().split("    ");
          if (parts[2].contains(browser)) {
            logger.debug("Browser Path:"+parts[2]);
            ++browserCount;
            return parts[2];
          }
        }
      }
      logger.debug("Browser Path Not Found For:"+browser);
      // browserCount is incremented whatever the fallback returns, so it counts lookups rather
      // than found paths.
      if (browser.contains("firefox")) {
		  String checkFirefoxInstallation = Utils_CheckInstalledBrowsers.checkFirefoxInstallation();
		  ++browserCount;
		  logger.debug(checkFirefoxInstallation);
		  return checkFirefoxInstallation;
	  }
		else if(browser.contains("chrome")){
			String checkChromeInstallation = Utils_CheckInstalledBrowsers.checkChromeInstallation();
			++browserCount;
			logger.debug(checkChromeInstallation);
			return checkChromeInstallation;
		}
		else if(browser.contains("msedge")){
			String checkEdgeInstallation = Utils_CheckInstalledBrowsers.checkEdgeInstallation();
			++browserCount;
			logger.debug(checkEdgeInstallation);
			  return checkEdgeInstallation;
		}
		else {
			return null;
		}
    } catch (Exception e) {
    	logger.error("Exception: "+e.getMessage());
		logger.error("",e.fillInStackTrace());
    }
    return null;
  }
	  
  /**
   * Looks for a value in the per-user DirectX GPU preference key whose name is exactly browserPath
   * and returns true only when its data is exactly "GpuPreference=2;". A missing key, no matching
   * value or any exception gives false.
   */
  private static boolean checkGpuPreference(String browserPath) {
  	logger.debug("Cheking GPU Preference For Browser Path:"+browserPath);
    String registryPath = "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\DirectX\\UserGpuPreferences";
    try {
      Process process = Runtime.getRuntime().exec("reg query \"" + registryPath + "\"");
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = null;
      while ((line = reader.readLine()) != null) {
      	logger.debug("line:"+line);
        if (line.startsWith("    ")) {
          logger.debug("splitting line");
          String[] path = line.trim().split("    ");
          for(String pathString: path)
          		logger.debug("pathString:"+pathString);
          // The match is exact string equality, so a path differing in case or form from the one
          // getBrowserPath returned is treated as not set.
          if (path[0].equals(browserPath)) {
            logger.debug("key matched with browser path");
            logger.debug(path[0]+" has "+path[2]);
            // Any other preference value, or extra text in the data, counts as not set.
            return path[2].equals("GpuPreference=2;");
          }
        }
      }
      logger.debug("No Graphics Preference Set For:"+browserPath);
    } catch (Exception e) {
    	logger.error("Exception: "+e.getMessage());
		logger.error("",e.fillInStackTrace());
    }
    return false;
  }
  
  /**
   * Builds the sentences from the two lists, e.g. OK list [chrome.exe, msedge.exe] gives "Google
   * Chrome and Microsoft Edge are using high performance graphic card."; the KO list also builds
   * the advice in gpuAdvice, joined with " or ".
   */
  private void statusUpdate() {
	  	logger.debug("Total Browser Count:"+browserCount);
		
	    logger.debug("Updating UI Messages");
		
		if (!browsersListOK.isEmpty()) {

			for(String ok:browsersListOK) {
				logger.debug("browsersListOK:"+ok);
				if(ok.equals("firefox.exe")) {
					ok = "Mozilla Firefox";
				}else if (ok.equals("chrome.exe")) {
					ok = "Google Chrome";
				}else if (ok.equals("msedge.exe")) {
					ok = "Microsoft Edge";
				}
				// The first name starts the sentence and later names are joined with " and ";
				// because the static string is not cleared, a second run in the same JVM continues
				// the earlier text.
				if(browserStatusOK.isEmpty()) {
					browserStatusOK+=ok;
				}else {
					browserStatusOK+=" and "+ok;
				}
			}
			// Picks the verb by list size: one browser gives "is", two or more give "are".
			if(browsersListOK.size()==1) {
				browserStatusOK+= " is";
			}else {
				browserStatusOK+= " are";
			}
			ok_Flag=true;

			browserStatusOK+=" using high performance graphic card.";
			logger.debug("browserStatusOK:"+browserStatusOK);
			
		}
		
		
		if (!browsersListKO.isEmpty()) {
			
			// gpuAdvice is reassigned here, unlike browserStatusKO, so it holds only the latest
			// run's names. Example: KO list [firefox.exe] gives browserStatusKO "Mozilla Firefox
			// is not using high performance graphic card.<br>" and advice ending "in Mozilla
			// Firefox, please refer to following KB."
			gpuAdvice = "<br><strong>What to do?</strong><br>In case you are using 3D web apps in ";
			
			for(String ko:browsersListKO) {
				logger.debug("browsersListKO:"+ko);
				if(ko.equals("firefox.exe")) {
					ko = "Mozilla Firefox";
				}else if (ko.equals("chrome.exe")) {
					ko = "Google Chrome";
				}else if (ko.equals("msedge.exe")) {
					ko = "Microsoft Edge";
				}
				if(browserStatusKO.isEmpty()) {
					browserStatusKO+=ko;
					gpuAdvice += ko;
				}else {
					browserStatusKO+=" and "+ko;
					gpuAdvice += " or "+ko;
				}
			}
			if(browsersListKO.size()==1) {
				browserStatusKO+= " is";
			}else {
				browserStatusKO+= " are";
			}
			ko_Flag=true;
			browserStatusKO+=" not using high performance graphic card.<br>";
			gpuAdvice += ", please refer to following <a href=\"https://kb.vendor.example/page?id=QA00000103982e\"target=\"_blank\">KB</a>.";
			
			logger.debug("browserStatusKO:"+browserStatusKO);
			logger.debug("gpuAdvice:"+gpuAdvice);
		}
	  }

	/**
	 * The check name is HTML: an inline base64 PNG image followed by the label in a div.
	 */
	@Override
	protected void setCheckName() {
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAAtCAYAAADhoUi4AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAh+SURBVGhD3Zl7bFPXHcfvudc3dnBCEhLAiZwnOKlD0QDTmEZHTSvqZRQeISQi8voHtnaatF5EY6kd+2McGFNFe4Yi+b3PmwenqcCNXLaYlYdQ3Hrg+e9gSiw/lhzvKhDtMvG8pUAGwo2p30i9SUU9wBmGNSDBgqQ4s4NTNkzqiCQ6T5R6Yzci0xsnPR8lCMjaV8ZuZ2dtUFr9gqX2Qi6Tf3bxbkhLLqsYJSvFT5hL7Yqt+y+bbbC6uoqvsYBHlRc1L0aG4aD1ORc9Kes3L0HEOJaBKYakhKRHuYnCbxmMa/2oktPpfBSu/N2kkEcWyqx+HyrFBdv+WKRlvJVa6xHiHqZKYOHlGRcHmp/lJ6I9QVuV5yQ/w7N6ncfvFG6TNx/uU5bvSpKEtNt8xi4jqCqcyiFRpzllm3Ohsl5P4HcFRgWBcuYavD/dYqsyK8L3Z9DejZtl+LWJ0sD4hgC7q7P4ZTq9ZY2c/8OQ51+BR3xJ0oz8ewPyUdyMvEPRNwk7kr53PP8v3u1pj8R/bEbK++vpgZqPddPC+LQtp3iQwfdXb3dDMI1cPv6S0DbH5GbJ1Cc/9aNzLZAtNNoxy6D1M4x78Ft4mXfdrC0Bvd3TcDl6OFpkTxS/sn7ZVT7Dp3TMsMOVO1Kw9dH5yp3yrZnQjBF7PnSOFPvAdZ34uOK1rM6+jPtGi07pqoa3vHyNVfpsM7EUVeHt5YD4oSfgdlYRzHIgyK7VqeQ8+I/hqmqVQ9ov0ub6WYGOy8F8vi9SYUM4Zv2Kc7CV5Y9x4ocKz6aBxRiGSZx71v5g9BFo4tKhaG8EFLG9w3+/BNn/HDCk/UJKLqv0PwepPMX1lEldSlk2TN/9hL8xOt3s+j/CTzXz+OQTUQJcoG2xdttd7j/Y37zaS6BrZnLaFz9yeo0tuWGVTJDJ8aV9SVDSjxdg8EbbNTYgsd2TuWmq2bn+IHYn2t0MG9+l/3fD0c0zuG/2GJYSyrLYWeqPGhVnm6E8whZwC6P7HL2VkmHlpe8xqTvbpvvivG6edwm4Qew8ZYl92JQdHWF3RLa4pJ99xRPLgOwTX4OXG3/9Z61n/hmpPqpR1Fyv2pXMwWa/LWVTiaF+1KT30T2ztmDkuXF+Mnj9BOm89+ZqjpbNrFoXRD+mYEqBv+LkAqtPx/c6zP3l1mWfPHBdB6iK18QaW7xAvQqYz4B5Gf2Ttnnu9xGzzzNrwGKkuXWsiDi3r9eh9zwFzXYSU4qRtIG/QeTvAwLfh5V+WVfv94NbZFnoRcVFsr7kJNsIo0T7A2aIwtAd4P7wzB5J2LFvvnZEhqG9PO1DPYvWTXB1uxm/B+v6KkABGG4lzKvQnqW+OGj+9QfIQO1EZrvaZl+JbnxnJCPV4dBf/CDs4e4x9S+1bK3Bs9zNf5KOTa+VYTf2Lj3NmL82Yd9yqVKeBgvC6whMZycxZ0jWMQ0ElsGiXlJwjVcmPpGhWtfgz35jBLpHGvPzOPwnyZmq63bEe8ZqtVtaDDcCP3U2Tqz4vwDwiNuRlW39fa4w9uXVuoqj2HGUmqf7JnlhlKxmm5pPr+FH9i0ttlrjVTS5d49rg1Ww/s+28aqPhzqmlhC1e31ERwn6j/0b9DfIc1pOZ1z3bvSHOPOUKvfY8AaglD0AEtDBqB1EPh7+t2e3hoZGh6gNyNnIJgvN3UFmnRQ0cb5iKnpVtc9PHjYzbmrwUy9gdfb3kdhq+L/jaDVHIuahr1TsKZ1RJd+U+6crF1wkYTVqcEkQzBqMOhcrD1Ey3GqNv5hMO2+0s/55uF9qlR6hJZ7lQ96UbhP5nwR5WMGuj/oeD5N9/6Zub/6uz0Xw/4cM0d+ZvfXvVeC10xvH+mw8HQi1gZ9/yrOd58t7VjJ4/C9oEM6sTd2UR1eMqxMpVfVoZbKmcsTnwEF8CNs3yEXF33gVkT9gLlfDvlvq0mP9m1xEbH9MZRVOp2UHGPqHtrHGOeAPzS+ZEZpkhHh5GIEdn3UeA7DtPf6I2WmZ6vqMD5Rxg37qdnCZqIH0PjVC/CQOqVnpt83oNvMc4kXqHpGdrAKRWmtDktvfttZ7zo7G8LnlzzG58zfltVRjq3wEIJ0wlJaZiHjdPLG6pHjo/J9iOtWVcPUJv5mnlHbkwLwyoN/6ZsjnkmrJmUJD9B4a8jzE5GUdo8/HHO/3z+s/O+cw/MhQVx/h2gTJx0eTPTlzumsUv7cUmAozCy+dCTKzAhv+MPU3v6JLMn4uAMD7OmeQWvzWZ0bXwgYOMvrEm3gDPe3f5qwd5iq4SZi63IFi/kGkTMNZ/NCAW4VX6p7Z3YDgmwtDPTLgH3XS+IXh7obvIrJbOf6Ss4GNbGG9aYWgcgjz4AEb6DvTDlt7Xp4vVnj7MoU2tsxsF6TQ/2DH9DkXYmEmEoLGi6BH6kwPVSu75V5vPYsh8mWNgnXyqsUk1ZRsi/eQtsh3mmwPW8NfWnL6CMnnSqb0dBgJmeD4o6hb7n9IWg2rpQpM9dxtnuUeWQ/aqB/c4ofp6yMu40jCeHYnkz79Vt2tvPSjLuKdq9ICc2GvX3m5cV+5ylC0yNzBHrfiLQ4GjqKq2AXD/bVkqAZFTC8BN+MmaoC47kwA1bg7JEBnnlqAS3L2ODHAAAAAElFTkSuQmCC\" alt=\"\" /><div>Browser</div>";
	}

	/**
	 * Builds the version text under key "2" and the graphics text under key "1" from the
	 * constructor's state.
	 */
	@Override
	protected void setCheckValue() {
		String total = "";
		String link = "<a href=\"https://support.vendor.example/browser-requirements.html \" target=\"_blank\">Browser Support Policy</a>";
		String eFlag = "not compliant";
		String gFlag = "not compliant";
		String fFlag = "not compliant";
		
		try {
			if (null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox")) {
				fFlag = "compliant";
				logger.debug("Firefox is compliant");
			}
			if (null != browserCompliant.get("Chrome") && browserCompliant.get("Chrome")) {
				gFlag = "compliant";
				logger.debug("Google Chrome is compliant");
			}
			if (null != browserCompliant.get("Edge") && browserCompliant.get("Edge")) {
				eFlag = "compliant";
				logger.debug("Microsoft Edge is compliant");
			}
			// The recommendation texts are set after the compliant ones, so a recommended browser
			// shows the notice with the reference version instead of plain "compliant".
			if (null != browserRecommendation.get("Firefox") && browserRecommendation.get("Firefox")) {
				fFlag = "compliant<br>Notice that recommended version is \"" + mfFullVersion + "\"";
				logger.debug("Firefox is recommended to update to " + mfFullVersion);
			}
			if (null != browserRecommendation.get("Chrome") && browserRecommendation.get("Chrome")) {
				gFlag = "compliant<br>Notice that recommended version is \"" + cFullVersion + "\" (Latest Stable Channel Release)";
				logger.debug("Google Chrome is recommended to update to " + cFullVersion);
			}
			if (null != browserRecommendation.get("Edge") && browserRecommendation.get("Edge")) {
				eFlag = "compliant<br>Notice that recommended version is \"" + eFullVersion + "\" (Latest Stable Channel Release)";
				logger.debug("Microsoft Edge is recommended to update to " + eFullVersion);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
		
		try {
			// The Firefox advice branch depends only on browserCompliant; Chrome and Edge below
			// accept compliant or recommended. Each browser's block is prefixed with "<br><br>"
			// once an earlier block has written text.
			if(!Utils_BrowserVersion.F_Version.equals("unknown") && browserFound) {
				if (total.isEmpty()) {
					if (null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox")) {
						total += "Browser Name: Mozilla Firefox" + "<br>Browser Version: " + Utils_BrowserVersion.F_Version + "<br>Version is " + fFlag;
					} else {
						total += "Browser Name: Mozilla Firefox" + "<br>Browser Version: " + Utils_BrowserVersion.F_Version + "<br>Version is " + fFlag + "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + mfFullVersion + "\" version (Validated platform)<br>For more details please refer to the " + link;
					}
					
				} else {
					if (null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox")) {
						total += "<br><br>Browser Name: Mozilla Firefox" + "<br>Browser Version: " + Utils_BrowserVersion.F_Version + "<br>Version is " + fFlag;
					} else {
						total += "<br><br>Browser Name: Mozilla Firefox" + "<br>Browser Version: " + Utils_BrowserVersion.F_Version + "<br>Version is " + fFlag + "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + mfFullVersion + "\" version (Validated platform)<br>For more details please refer to the " + link;
					}
				}
			}
			
			if (!Utils_BrowserVersion.G_Version.equals("unknown") && browserFound) {
				if (total.isEmpty()) { 
					// Both map entries must be non-null; the constructor's backfill ensures that
					// whenever browserFound is true.
					if (null != browserCompliant.get("Chrome") && null != browserRecommendation.get("Chrome") && (browserCompliant.get("Chrome") || browserRecommendation.get("Chrome"))) {
						total += "Browser Name: Google Chrome" + "<br>Browser Version: " + Utils_BrowserVersion.G_Version + "<br>Version is " + gFlag;
					} else {
						total += "Browser Name: Google Chrome" + "<br>Browser Version: " + Utils_BrowserVersion.G_Version + "<br>Version is " + gFlag + "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + cFullVersion + "\" or higher version<br>(Latest Stable Channel Release)<br>For more details please refer to the " + link;
					}
				} else {
					if (null != browserCompliant.get("Chrome") && null != browserRecommendation.get("Chrome") && (browserCompliant.get("Chrome") || browserRecommendation.get("Chrome"))) {
						total += "<br><br>Browser Name: Google Chrome" + "<br>Browser Version: " + Utils_BrowserVersion.G_Version + "<br>Version is " + gFlag;
					} else {
						total += "<br><br>Browser Name: Google Chrome" + "<br>Browser Version: " + Utils_BrowserVersion.G_Version + "<br>Version is " + gFlag + "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + cFullVersion + "\" or higher version<br>(Latest Stable Channel Release)<br>For more details please refer to the " + link;
					}
				}
			}
			
			if (!Utils_BrowserVersion.E_Version.equals("unknown") && browserFound) {
				if (total.isEmpty()) {
					if (null != browserCompliant.get("Edge") && null != browserRecommendation.get("Edge") && (browserCompliant.get("Edge") || browserRecommendation.get("Edge"))) {
						total += "Browser Name: Microsoft Edge" + "<br>Browser Version: " + Utils_BrowserVersion.E_Version + "<br>Version is " + eFlag;
					} else {
						total += "Browser Name: Microsoft Edge" + "<br>Browser Version: " + Utils_BrowserVersion.E_Version + "<br>Version is " + eFlag+ "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + eFullVersion + "\" or higher version<br>(Latest Stable Channel Release)<br>For more details please refer to the " + link;
					}
				} else {
					if (null != browserCompliant.get("Edge") && null != browserRecommendation.get("Edge") && (browserCompliant.get("Edge") || browserRecommendation.get("Edge"))) {
						total += "<br><br>Browser Name: Microsoft Edge" + "<br>Browser Version: " + Utils_BrowserVersion.E_Version + "<br>Version is " + eFlag;
					} else {
						total += "<br><br>Browser Name: Microsoft Edge" + "<br>Browser Version: " + Utils_BrowserVersion.E_Version + "<br>Version is " + eFlag+ "<br><br><strong>What to do?</strong><br>Please update to atleast \"" + eFullVersion + "\" or higher version<br>(Latest Stable Channel Release)<br>For more details please refer to the " + link;
					}
				}
			}
		}catch(Exception e) {
			logger.error(e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
		
		// With no block written, browserFlag is reset to "false" so setCheckStatus reports
		// status_ko.
		if (total.isEmpty()) {
			total += "No browser has been found" + "<br><br><strong>What to do?</strong><br>"+"You can download and install a browser according to the " + link;
			browserFlag = "false";
		}
		// The version text always goes to key "2", whether it lists browsers or says none was
		// found.
		List<String> _valueList2 = new ArrayList<String>();
		_valueList2.add(total);
		_valueMap.put("2", _valueList2);
		
		logger.debug("total: "+total);
		
		logger.debug("F version: {}", Utils_BrowserVersion.F_Version);
		logger.debug("G version: {}", Utils_BrowserVersion.G_Version);
		logger.debug("E version: {}", Utils_BrowserVersion.E_Version);
		logger.debug("Model_ComputerSystem.callCheckBrowserGraphicsCard:"+Model_ComputerSystem.callCheckBrowserGraphicsCard);
		logger.debug("oneGPUflag:"+oneGPUflag);
		logger.debug("browsersListKO.size():"+browsersListKO.size());
		logger.debug("browsersListOK.size():"+browsersListOK.size());

		List<String> _valueList1 = new ArrayList<String>();
		// Without the graphics check, key "1" gets the fixed message the constructor set in
		// statusString.
		if (Model_ComputerSystem.callCheckBrowserGraphicsCard) {
			if (oneGPUflag) {
				_valueList1.add(statusString);
				_valueMap.put("1", _valueList1);
			} else {
				// Both branches below can add an entry, so key "1" may hold an OK and a KO
				// sentence. Example with browserCount 3, OK 2, KO 1: KO 1 differs from 3 and OK 2
				// differs from 3, so browserStatusOK is added; then OK 2 differs from 3 and KO 1
				// differs from 3, so browserStatusKO plus gpuAdvice is added.
				if (browsersListKO.size() != browserCount) {
					
					if (browsersListOK.size() == browserCount) {
						_valueList1.add("Your browsers are using high performance graphic card.");
						_valueMap.put("1", _valueList1);
					} else {
						_valueList1.add(browserStatusOK);
						_valueMap.put("1", _valueList1);
					}
				}
				if (browsersListOK.size() != browserCount) {
					if (browsersListKO.size() == browserCount) {
						_valueList1.add("Your browsers are NOT using high performance graphic card.<br>" + gpuAdvice);
						_valueMap.put("1", _valueList1);
					} else {
						_valueList1.add(browserStatusKO + gpuAdvice);
						_valueMap.put("1", _valueList1);
					}
				}
				// With no lookups both list sizes equal zero and both branches above are skipped,
				// so this is the only entry.
				if(browserCount==0) {
					_valueList1.add("No Browser Found");
					_valueMap.put("1",_valueList1);
				}
			}
		} else {
			_valueList1.add(statusString);
			_valueMap.put("1", _valueList1);
		}	
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList2 = new ArrayList<Map<String, String>>();
		// One passing or recommended browser is enough for ok, since browserFlag holds one verdict
		// per browser.
		if (browserFlag.contains("true")) {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_ok, " ");
			_statusList2.add(statusMap);
			_statusMap.put("2", _statusList2);
		} else if (browserFlag.contains("warning")) {		
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_warning, "Warning: does not affect the final global status");
			_statusList2.add(statusMap);
			_statusMap.put("2", _statusList2);
		} else {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_ko, " ");
			_statusList2.add(statusMap);
			_statusMap.put("2", _statusList2);
			_globalStatus = false;
		}
		// Both counts include browsers whose version was unusable, so this fails only when no
		// browser passed.
		if (failedBrowserTest == totalNumOfBrowsers)
			_globalStatus = false;

		logger.debug("ok_Flag:"+ok_Flag);
		logger.debug("ko_Flag:"+ko_Flag);
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		
		if (Model_ComputerSystem.callCheckBrowserGraphicsCard) {
			if (oneGPUflag)
			{
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
				_statusMap.put("1", _statusList1);
			}
			else
			{
				// Two entries are always added in this branch. Example with browserCount 3 and all
				// three in the OK list: ok_Flag is true and KO size 0 differs from 3, giving ok;
				// ko_Flag is false, giving ok again.
				if (ok_Flag == true && browsersListKO.size() != browserCount)
				{
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ok, " ");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
				}
				else
				{
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_warning, "Warning: does not affect the final global status");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
				}
				if (ko_Flag == true && browsersListOK.size() != browserCount)
				{
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_warning, "Warning: does not affect the final global status");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
				}
				else
				{
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ok, " ");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
				}
			}
			
		} else {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_warning, "Warning: does not affect the final global status");
			_statusList1.add(statusMap);
			_statusMap.put("1", _statusList1);
		}
		
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("<a href=\"https://support.vendor.example/browser-requirements.html\" target=\"_blank\">Web client requirement</a>" 
		+ "<br>Please refer to 3D web apps section where it is recommended that your browser should be using high performance graphic card.");
		_specificationsMap.put("1", _specificationsList1);
		List<String> _specificationsList2 = new ArrayList<String>();
		_specificationsList2.add("<br><br><a href=\"https://support.vendor.example/browser-requirements.html\" target=\"_blank\">Browser version requirement</a>" 
		+ "<br>(at least one browser should be compatible) <br><br><br><br>"); 
		_specificationsMap.put("2", _specificationsList2);
	}
	
	/**
	 * Per-instance verdicts keyed "Firefox", "Chrome" and "Edge"; true in browserCompliant means
	 * passed, true in browserRecommendation means a lower minor version.
	 */
	private Map<String, Boolean> browserCompliant = new HashMap<String, Boolean>();
	private Map<String, Boolean> browserRecommendation = new HashMap<String, Boolean>();
	/**
	 * Classpath resource read only when standard_versionMap is empty after the update step.
	 */
	private static String _browserVersion = "/assets/browserVersion.json";
	private static Boolean hasExtraIntegratedGPU = false;
	private String _ODTFilePath = "";
	private Utils_ODTSystems _pUtils_ODTSystems = null;
	/**
	 * Filled from the on-disk JSON only when the latest-version lookup succeeded; its cversion and
	 * eversion then hold the looked-up values.
	 */
	private Map<String,String> standard_versionMap = new HashMap<String,String>();
}
