/*
 * Audits a Windows machine's firewall and antivirus setup for the launcher programs and records
 * the findings. It reads the network profile and whether firewall policy comes from group policy,
 * then the firewall enabled flag and any outbound block rules for the two launcher executables. It
 * also detects two antivirus products, collects matching Application Error events from the event
 * log, and classifies the user as existing or prospect. Each probe shells out to PowerShell and
 * falls back to reg query; when _pUtils_ODTSystems reports ODT mode, values come from it instead.
 * Results sit in static fields, which the setCheck* overrides turn into HTML rows keyed "1"
 * (firewall) and "2" (antivirus).
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_NetworkSecurity extends AbstractModel{

	private static final Logger logger = LoggerFactory.getLogger(Model_NetworkSecurity.class);
	/**
	 * Profile name as reported by Get-NetConnectionProfile or ODT; detectFirewall matches it
	 * case-insensitively against public, private and domain.
	 */
	private static String  networkCategory = "";
	/**
	 * True when any firewall policy key exists under the Policies hive; it chooses which registry
	 * branch detectFirewall reads.
	 */
	private static boolean groupNetworkPolicy = false;
	private static boolean firewallEnabled = false;
	/**
	 * Raw registry rule strings for outbound block rules that name a launcher executable, split by
	 * Active=TRUE and Active=FALSE. getFirewallRule appends to them or ODT replaces them, and
	 * checkFirewallRules scans them.
	 */
	private static List<String> activeFirewallBlockingRules = new ArrayList<>();
	private static List<String> disabledFirewallBlockingRules = new ArrayList<>();
	/**
	 * Set when an active block rule names the backbone or the main executable; these two flags
	 * alone decide the firewall status row.
	 */
	private static boolean 	launcherBackbone=false;
	private static boolean 	launcher=false;
	/**
	 * Set when getFirewallRule adds to either list; it is only used for the "nothing found" log
	 * line.
	 */
	private static boolean 	foundBlockRule=false;
	/**
	 * Disabled-rule flags; in setCheckValue they are reported ahead of the active flags for the
	 * same executable.
	 */
	private static boolean 	foundDisabledRulelauncherBackbone=false;
	private static boolean 	foundDisabledRulelauncher=false;
	/**
	 * Each element is a one-entry map from a date line to a one-entry map from a faulting
	 * application line to its module line. Entries are deduplicated on application plus module.
	 */
	private static List<Map<String, Map<String, String>>> outputList = new ArrayList<>();
	/**
	 * True once any event output line was read (matching or not) or ODT entries were loaded; reset
	 * to false on an exception.
	 */
	private static boolean foundEntriesAntivirus=false;
	/**
	 * Look-back window in days for the event query; setCheckValue also prints it in the antivirus
	 * note.
	 */
	private static int days;
	private static boolean 	sentinelOne = false;
	private static boolean 	sonicWall = false;
	private static boolean 	prospectUser = false;	
	/**
	 * Set once the day picker dialog has been shown; it lets a prospect user's antivirus row pass
	 * instead of warning.
	 */
	private static boolean 	used_A_Option = false;
	private static String _ODTFilePath = "";
	private static Utils_ODTSystems _pUtils_ODTSystems = null;

	/**
	 * Runs only the firewall and antivirus probes, each with its own ODT source. It skips
	 * checkUserStatus and builds no result rows.
	 */
	public static void  main(String[] args) {
		_pUtils_ODTSystems = new Utils_ODTSystems("ODTFirewallCheck.json");
		firewallCheck();
		_pUtils_ODTSystems = new Utils_ODTSystems("ODTAntivirusCheck.json");
		antivirusCheck();
	}


	/**
	 * Order matters: firewallCheck and antivirusCheck each need _pUtils_ODTSystems rebuilt for
	 * their own file first, and checkUserStatus then reuses the antivirus one. Because every probe
	 * writes static fields, a second instance appends to the rule lists left by the first.
	 */
	public Model_NetworkSecurity() {
		logger.debug("Envoking firewall check");
		_ODTFilePath = "ODTFirewallCheck.json";
		_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath); // Initialize with JSON file path
		firewallCheck();
		logger.debug("Envoking antivirus check");
		_ODTFilePath = "ODTAntivirusCheck.json";
		_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath); // Initialize with JSON file path
		antivirusCheck();
		logger.debug("checking user is existing or prospect one");
		checkUserStatus();
		logger.debug("Network Security Check Completed");
	}

	/**
	 * Runs checkInstalledAntivirus, then, only if one of the two products is flagged, fills
	 * outputList with distinct faulting application/module pairs. The pairs come from Application
	 * Error events 1000 within the last days days.
	 */
	private static void antivirusCheck() {
		// Check if antivirus (SentinelOne or SonicWall) is installed on user system
		checkInstalledAntivirus();

		// Below are source name, search path and event id to read antivirus log errors from windows system
		String sourceName = "Application Error";
		String searchPath= "3DEXPERIENCE Launcher";
		int eventId=1000;
		days = 30; // Default: 30 days only
		// In ODT mode these values overwrite what checkInstalledAntivirus detected, so the ODT
		// source alone decides whether the event scan runs. A missing or non-numeric days value
		// makes parseInt throw outside the try below.
		if(_pUtils_ODTSystems.isODTModeEnabled()){
			sentinelOne = Boolean.parseBoolean(_pUtils_ODTSystems.get("sentinelOne"));
			sonicWall = Boolean.parseBoolean(_pUtils_ODTSystems.get("sonicWall"));
			searchPath = _pUtils_ODTSystems.get("checkApplicationErrorLogFor");
			days = Integer.parseInt(_pUtils_ODTSystems.get("days")); 
		}

		if (!sentinelOne && !sonicWall) {
			logger.debug("Expected antivirus (SentinelOne or SonicWall) is not present on system");
			logger.debug("skipping this check");
		} else {
			// Main._selectWindowsLogDays lets the dialog choice replace the default or ODT day
			// count.
			if (Main._selectWindowsLogDays) {
				days = getDaysFromUser();
				logger.debug("Custom days selected by user: " +days);
			}
			logger.debug("Number of days selected: " +days);
			// Build powershell command
			String command = String.format(
					"powershell.exe Get-WinEvent -LogName Application | Where-Object { $_.LevelDisplayName -eq 'Error' -and $_.ProviderName -eq '%s' -and $_.Id -eq %d -and $_.Message -ilike '*Faulting application path: *%s*' -and $_.TimeCreated -gt (Get-Date).AddDays(-%d) } | Format-List -Property Message, TimeCreated",
					sourceName, eventId, searchPath,days);

			// The query keeps Error-level entries from sourceName with eventId whose message
			// mentions searchPath after the faulting application path text, newer than days ago.
			// Format-List prints each event as Message lines followed by a TimeCreated line, and
			// the parser below relies on that layout.
			Process process = null;
			BufferedReader reader = null;

			try {
				// Execute powershell command
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line,key = "", value = "", time = "";

				// Outer map: Date → Inner Map
				Map<String, Map<String,String>> outputMap = new HashMap<>();
				// Inner map: Program → Module
				Map<String, String> innerMap = new HashMap<>();

				// Track unique (Program + Module) combinations
				Set<String> uniqueEntries = new HashSet<>();


				// Live parsing runs only outside ODT mode. Any output line, even a blank one,
				// marks foundEntriesAntivirus true.
				if(!_pUtils_ODTSystems.isODTModeEnabled()){
					while((line = reader.readLine()) != null) {
						foundEntriesAntivirus = true;
						line = line.trim(); // Trim the line to avoid spaces issue
						logger.debug(line);
						// A matching line starts one record: this line is kept as the application
						// path and the next line as the module path. Lines are then skipped until
						// TimeCreated, which is renamed to Date so live text matches the ODT
						// shape. For example, "TimeCreated : x" becomes "Date : x".
						if(line.toLowerCase().contains("faulting application path") && line.toLowerCase().contains(searchPath.toLowerCase())) {
							key = line;
							logger.debug("key:" +key);
							line = reader.readLine();
							value = line.trim();
							logger.debug("value:" +value);
							while((line = reader.readLine()) != null) {
								if (line.contains("TimeCreated")) {
									line = line.replace("TimeCreated", "Date");
									time = line.trim();
									logger.debug("time:" +time);
									break;
								}
							}

							// Create a unique key using key-value pair
							String uniqueKey = key + "|" + value;

							// Deduplication uses application|module only, so later crashes of the
							// same pair on other dates are dropped and the first date read is
							// kept.
							if(!uniqueEntries.contains(uniqueKey)) {
								uniqueEntries.add(uniqueKey); // Mark as added

								// Add to outputMap as key-value pair inside Date key
								outputMap = new HashMap<>();
								innerMap = new HashMap<>();

								innerMap.put(key, value);

								outputMap.put(time, innerMap);
								outputList.add(outputMap);
							}

							// Cleared so that a record without a TimeCreated line stores an empty
							// date rather than the previous record's date.
							key = "";
							value = ""; 
							time = "";
						}
					}
				}

				// ODT error logs are loaded only while outputList is still empty, so entries
				// already collected in this JVM are not doubled.
				if(_pUtils_ODTSystems.isODTModeEnabled() && outputList.isEmpty()) {
					outputList = new ArrayList<>();
					Set<String> uniqueEntriesODT = new HashSet<>();
					JSONArray jsonArray = _pUtils_ODTSystems.getArray("ErrorLogs");
					// JSON array
					for (Object obj : jsonArray) {
						JSONObject jsonObject = (JSONObject) obj;
						String date = (String) jsonObject.get("Date");
						// The prefixes rebuild the same label shape as the live lines, so
						// setCheckValue renders both sources alike.
						date="Date : "+date;
						String application = (String) jsonObject.get("Faulting application path");
						application="Faulting application path: "+application;
						String module = (String) jsonObject.get("Faulting module path");
						module="Faulting module path : "+module;

						// Create a unique key using application-module pair
						String uniqueKey = application+ "|" + module;

						if(!uniqueEntriesODT.contains(uniqueKey)) {
							uniqueEntriesODT.add(uniqueKey); // Mark as added

							// Add to outputMap as key-value pair inside Date key
							outputMap = new HashMap<>();
							innerMap = new HashMap<>();

							innerMap.put(application, module);

							outputMap.put(date, innerMap);
							outputList.add(outputMap);
						}
					}
					// Set even when the ODT array is empty; setCheckValue and setCheckStatus also
					// require outputList to be non-empty before listing errors.
					foundEntriesAntivirus=true;
				}

				if (!foundEntriesAntivirus) {
					logger.info("No matching events found in the Application log.");
				} else {
					// Print 'outputList'
					outputList.forEach(e -> logger.debug(e.toString()));
				}

			} catch (Exception e) {
				logger.error("Exception while performing antivirus check: ",e);
				// A failure counts as no findings, so the antivirus row falls back to its no-log
				// or prospect text.
				foundEntriesAntivirus = false;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						logger.error("Exception while closing BufferedReader: ",e);
					}
				}
				// Closing all three pipes releases the handles that Runtime.exec opened for the
				// child process.
				if (process != null) {
					try {
						process.getInputStream().close();
						process.getOutputStream().close();
						process.getErrorStream().close();
					} catch (Exception e) {
						logger.error("Exception while closing process streams: ",e);
					}
				}
			}
		}
	}
	// Checks whether system is existing user or prospect one
	private static void checkUserStatus() {
		// In ODT mode, any userProfile other than Existing or Prospect leaves prospectUser
		// unchanged, which is false unless set earlier.
		if(_pUtils_ODTSystems.isODTModeEnabled()){
			String userProfile = _pUtils_ODTSystems.get("userProfile");
			if("Existing".equals(userProfile)){
				prospectUser=false;
			}else if("Prospect".equals(userProfile)){
				prospectUser=true;
			}
		}else{
			// Outside ODT mode, a user counts as existing only if this service log directory holds
			// at least one regular file. A missing or empty directory means prospect, and errors
			// while listing leave prospectUser as it was.
			String directoryPath = "C:\\ProgramData\\DassaultSystemes\\3DEXPERIENCELauncher\\logs\\3DEXPERIENCELauncher_service";
			// Convert string path to Path object
			Path path = null;
			try {
				path = Paths.get(directoryPath);

				// Check if directory exists
				if (Files.exists(path) && Files.isDirectory(path)) {
					logger.debug("Directory exists: " + directoryPath);
					try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
						boolean hasFiles = false;
						for (Path file : stream) {
							if (Files.isRegularFile(file)) {
								hasFiles = true;
								break; // No need to check further
							}
						}

						if (hasFiles) {
							logger.debug("The directory contains files.");
							prospectUser = false;
							logger.debug("existing user");
						} else {
							logger.debug("The directory does not contain any files.");
							prospectUser = true;
							logger.debug("prospect user");
						}
					}catch (Exception e) {
						logger.error("Error reading directory: " + e.getMessage());
					}
				} else {
					logger.debug("Directory does not exist: " + directoryPath);
					prospectUser = true;
					logger.debug("prospect user");
				}
			} catch (InvalidPathException e) {
				logger.error("Invalid path: " + e.getMessage());
			} catch (SecurityException e) {
				logger.debug("Permission denied: " + e.getMessage());
			} catch (Exception e) {
				logger.error("Someother exception: " + e.getMessage());
			}
		}
	}

	// Check whether SentinelOne & Sonicwall(antivirus) installed or not
	private static void checkInstalledAntivirus() {
		// Detection is a case-insensitive substring search over the Get-Package name list. The
		// flags are only ever set to true here, never cleared.
		try {
			logger.debug("Checking SentinelOne & Sonicwall antivirus installed or not");
			String command = "powershell.exe Get-Package | Select-Object Name";
			Process process = Runtime.getRuntime().exec(command);

			BufferedReader bufferReader =  new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line).append(System.lineSeparator());
			}
			String allInstalledApp = sb.toString();
			if (allInstalledApp.toLowerCase().contains("sentinelone")) {
				logger.debug("SentinelOne is installed");
				sentinelOne = true;
			}
			if (allInstalledApp.toLowerCase().contains("sonicwall")) {
				logger.debug("Sonicwall is installed");
				sonicWall = true;
			}

			// Checking for any error output from powershell
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while ((line = errorReader.readLine()) != null) {
				logger.debug("error:" +line);
			}
			// If powershell failed or no antivirus found, fallback to registry
			if (!sentinelOne && !sonicWall) {
				logger.debug("PowerShell failed or no antivirus detected, falling back to registry query");

				String regQuery1 = "reg query HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall /s /v DisplayName";
				String regQuery2 = "reg query HKLM\\Software\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall /s /v DisplayName";

				Process regProcess1 = Runtime.getRuntime().exec(regQuery1);
				Process regProcess2 = Runtime.getRuntime().exec(regQuery2);

				BufferedReader regReader1 = new BufferedReader(new InputStreamReader(regProcess1.getInputStream()));
				BufferedReader regReader2 = new BufferedReader(new InputStreamReader(regProcess2.getInputStream()));

				StringBuilder regOutput = new StringBuilder();
				// The || drains the first listing to its end, then the second, appending both into
				// one text before the same substring tests.
				while ((line = regReader1.readLine()) != null || (line = regReader2.readLine()) != null) {
					regOutput.append(line).append(System.lineSeparator());
				}

				String allInstalledRegApp = regOutput.toString();

				if (allInstalledRegApp.toLowerCase().contains("sentinelone")) {
					logger.debug("SentinelOne is installed (from registry query)");
					sentinelOne = true;
				}
				if (allInstalledRegApp.toLowerCase().contains("sonicwall")) {
					logger.debug("Sonicwall is installed (from registry query)");
					sonicWall = true;
				}

				// Check for errors in registry query
				BufferedReader regErrorReader1 = new BufferedReader(new InputStreamReader(regProcess1.getErrorStream()));
				BufferedReader regErrorReader2 = new BufferedReader(new InputStreamReader(regProcess2.getErrorStream()));
				while ((line = regErrorReader1.readLine()) != null || (line = regErrorReader2.readLine()) != null) {
					logger.debug("Registry error: " + line);
				}
			}
		} catch (Exception c) {
			// An exception leaves whichever flags were already set.
			logger.error("Error while checking antivirus installation status: " + c.getMessage());
		}
	}

	// Ask user for number of days to check antivirus logs using "-a" option
	private static int getDaysFromUser() {
		String av = "";
		// Builds the dialog title from the detected antivirus flags.
		if (sentinelOne && sonicWall) {
			av += "SentinelOne & SonicWall";
		} else if (sentinelOne){
			av += "SentinelOne";
		} else if (sonicWall){
			av += "SonicWall";
		}
		logger.debug("used \"-a\" option, selecting specific number of days");
		// Set before the dialog shows, so it stays true even if the user cancels.
		used_A_Option=true;
		String[] options = {"1", "4", "10", "30"};
		String input = (String) JOptionPane.showInputDialog(
				null,
				"Select Number of Days",
				av+" Antivirus Error Logs Scanning",
				JOptionPane.PLAIN_MESSAGE,
				null,
				options,
				options[0]);

		// Cancel returns null and falls through to 30. Every offered choice is numeric, so a pick
		// returns 1, 4, 10 or 30.
		if (input != null) {
			try {
				int days = Integer.parseInt(input);
				return days;
			} catch (Exception e) {
				logger.error("Invalid number format. Defaulting to 4 days.");
			}
		}
		return 30;
	}

	/**
	 * detectFirewall must run first because firewallEnabled gates live rule reading in
	 * getFirewallRule and ODT rule loading in checkFirewallRules.
	 */
	private static void firewallCheck() {
		detectFirewall();
		getFirewallRule();
		checkFirewallRules();
	}

	private static void checkFirewallRules() {
		// ODT lists are loaded only when the firewall is enabled and both lists are still empty,
		// so rules already gathered are kept.
		if(_pUtils_ODTSystems.isODTModeEnabled() && activeFirewallBlockingRules.isEmpty() && disabledFirewallBlockingRules.isEmpty() && firewallEnabled ) {
			activeFirewallBlockingRules = _pUtils_ODTSystems.getList("activeFirewallBlockingRules");
			disabledFirewallBlockingRules = _pUtils_ODTSystems.getList("disabledFirewallBlockingRules");
		}

		logger.debug("activeFirewallBlockingRules: "+activeFirewallBlockingRules);
		logger.debug("disabledFirewallBlockingRules: "+disabledFirewallBlockingRules);
		// The null checks matter because the lists may have been replaced by whatever getList
		// returned.
		if(null != activeFirewallBlockingRules) {
			for (String item : activeFirewallBlockingRules) {
				// Each rule string is tested for both executables independently, so one list can
				// set both flags.
				if(item.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe")) {
					logger.debug("Blocking rules found for LauncherBackbone exe");
					launcherBackbone=true;
				}
				if(item.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe")) {
					logger.debug("Blocking rules found for Launcher exe");
					launcher=true;
				}
			}
		}
		if(null != disabledFirewallBlockingRules) {

			for (String item : disabledFirewallBlockingRules) {
				if(item.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe")) {
					logger.debug("LauncherBackbone exe rule found but disabled");
					foundDisabledRulelauncherBackbone=true;
				}
				if(item.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe")) {
					logger.debug("Launcher exe rule found but disabled");
					foundDisabledRulelauncher=true;
				}
			}
		}
	}

	private static void getFirewallRule() {
		// Live reading happens only when the firewall is enabled and ODT mode is off. With the
		// firewall enabled in ODT mode, this method does nothing and checkFirewallRules loads the
		// lists.
		if (firewallEnabled && !_pUtils_ODTSystems.isODTModeEnabled()) {
			try {
				logger.debug("Checking firewall rules using PowerShell");

				// Each rule value is a pipe-separated string. The tests need Dir=Out and the exact
				// Action=Block|Active=TRUE or FALSE sequence, so a rule whose fields appear in
				// another order is not matched. For example,
				// "...|Action=Block|Active=FALSE|Dir=Out|...Launcher.exe|..." goes to the disabled
				// list.
				String regQueryCommand = "powershell.exe -Command \"Get-ItemProperty -Path 'Registry::HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SharedAccess\\Parameters\\FirewallPolicy\\FirewallRules'\"";

				Process process = Runtime.getRuntime().exec(regQueryCommand);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				boolean ruleFoundInPowershell = false;

				while ((line = reader.readLine()) != null) {
					if (line.contains("Dir=Out") && line.contains("Action=Block|Active=TRUE") &&
							(line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe") ||
									line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe"))) {
						foundBlockRule = true;
						ruleFoundInPowershell = true;
						activeFirewallBlockingRules.add(line);
						logger.debug("Active blocking rule found (PowerShell): " + line);
					} else if (line.contains("Dir=Out") && line.contains("Action=Block|Active=FALSE") &&
							(line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe") ||
									line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe"))) {
						foundBlockRule = true;
						ruleFoundInPowershell = true;
						disabledFirewallBlockingRules.add(line);
						logger.debug("Disabled blocking rule found (PowerShell): " + line);
					}
				}

				// reg query is tried only when PowerShell matched nothing, so matching rules are
				// never collected twice from the two sources.
				if (!ruleFoundInPowershell) {
					logger.debug("No rules found via PowerShell, trying CMD fallback...");

					String cmdQuery = "reg query \"HKLM\\SYSTEM\\CurrentControlSet\\Services\\SharedAccess\\Parameters\\FirewallPolicy\\FirewallRules\"";
					Process fallbackProcess = Runtime.getRuntime().exec(cmdQuery);
					BufferedReader cmdReader = new BufferedReader(new InputStreamReader(fallbackProcess.getInputStream()));

					while ((line = cmdReader.readLine()) != null) {
						if (line.contains("Dir=Out") && line.contains("Action=Block|Active=TRUE") &&
								(line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe") ||
										line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe"))) {
							foundBlockRule = true;
							activeFirewallBlockingRules.add(line);
							logger.debug("Active blocking rule found (CMD fallback): " + line);
						} else if (line.contains("Dir=Out") && line.contains("Action=Block|Active=FALSE") &&
								(line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncherBackbone.exe") ||
										line.contains("Dassault Systemes\\3DEXPERIENCE Launcher\\3DEXPERIENCELauncher.exe"))) {
							foundBlockRule = true;
							disabledFirewallBlockingRules.add(line);
							logger.debug("Disabled blocking rule found (CMD fallback): " + line);
						}
					}
				}

				if (!foundBlockRule) {
					logger.debug("No blocking rules found via PowerShell or CMD");
				}
			} catch (Exception e) {
				logger.error("Exception while checking firewall rules: " + e);
			}
		} else if (!firewallEnabled && _pUtils_ODTSystems.isODTModeEnabled()) {
			logger.debug("Firewall is disabled & Rules will be read from ODT");
		} else if (!firewallEnabled){
			logger.debug("Firewall is disabled");
		}
	}

	public static void detectFirewall() {
		logger.debug("Started to detect the firewall is enabled or not");
		checkNetworkProfile();
		checkNetworkPolicy();

		String command = "";
		// The checks run in the order public, private, domain. A category matching none leaves
		// command empty, so the paths below end at the parent key.
		if (networkCategory.toLowerCase().contains("public")) {
			command = "PublicProfile";
		} else if (networkCategory.toLowerCase().contains("private")) {
			command = "PrivateProfile";
		} else if (networkCategory.toLowerCase().contains("domain")) {
			command = "DomainProfile";
		}


		// ODT takes firewallEnabled directly, and the registry is not read.
		if (_pUtils_ODTSystems.isODTModeEnabled()){
			firewallEnabled=Boolean.parseBoolean(_pUtils_ODTSystems.get("firewallEnabled"));
		}else if (groupNetworkPolicy) {
			logger.debug("Checking Firewall status as per Group Network Policy");
			try {

				String path = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Policies\\Microsoft\\WindowsFirewall\\" + command;
				String pscommand = String.format("powershell.exe -Command \"Get-ItemProperty -Path 'Registry::%s'\"", path);

				Process process = Runtime.getRuntime().exec(pscommand);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line;
				boolean found = false;

				while ((line = reader.readLine()) != null) {
					logger.debug(line);
					if (line.contains("EnableFirewall")) {
						// PowerShell prints "EnableFirewall : 1", which splits into three tokens,
						// so split[2] is "1" and contains("1") marks the firewall enabled.
						String[] split = line.trim().split("\\s+");
						if (split.length > 1) {
							// Value is the third token, after the property name and the colon
							String value = split[2];
							firewallEnabled = value.contains("1");
							logger.debug("Firewall is " + (firewallEnabled ? "enabled" : "disabled") + " for: " + command);
							found = true;
							break;
						}
					}
				}

				// Fallback if PowerShell gave no EnableFirewall value
				if (!found) {
					logger.debug("Fallback to CMD reg query for Group Policy");

					String cmdQuery = "reg query \"" + path + "\"";
					Process fallback = Runtime.getRuntime().exec(cmdQuery);
					BufferedReader fallbackReader = new BufferedReader(new InputStreamReader(fallback.getInputStream()));

					while ((line = fallbackReader.readLine()) != null) {
						logger.debug(line);
						if (line.contains("EnableFirewall")) {
							String[] split = line.trim().split("\\s+");
							if (split.length > 1) {
								// reg query prints a line such as "EnableFirewall REG_DWORD 0x1";
								// the last token is the hex value, so 0x1 means enabled and 0x0
								// disabled.
								String value = split[split.length - 1];
								firewallEnabled = value.contains("0x1");
								logger.debug("Firewall is " + (firewallEnabled ? "enabled" : "disabled") + " for: " + command + " (CMD fallback)");
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				logger.error("Error while checking group policy firewall status", ex);
			}
		} else {
			// Outside group policy, the private profile key is named StandardProfile, so the key
			// name is swapped only on this branch.
			if(networkCategory.toLowerCase().contains("private")){
				command = "StandardProfile";
			}
			logger.debug("Checking Firewall status as per Individual Network Policy");

			try {

				String path = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SharedAccess\\Parameters\\FirewallPolicy\\" + command;
				String pscommand = String.format("powershell.exe -Command \"Get-ItemProperty -Path 'Registry::%s'\"", path);

				Process process = Runtime.getRuntime().exec(pscommand);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line;
				boolean found = false;

				while ((line = reader.readLine()) != null) {
					logger.debug(line);
					if (line.contains("EnableFirewall")) {
						String[] split = line.trim().split("\\s+");
						if (split.length > 1) {
							// Value is the third token, after the property name and the colon
							String value = split[2];
							firewallEnabled = value.contains("1");
							logger.debug("Firewall is " + (firewallEnabled ? "enabled" : "disabled") + " for: " + command);
							found = true;
							break;
						}
					}
				}

				// Fallback if PowerShell gave no EnableFirewall value
				if (!found) {
					logger.debug("Fallback to CMD reg query for Individual Policy");

					String cmdQuery = "reg query \"" + path + "\"";
					Process fallback = Runtime.getRuntime().exec(cmdQuery);
					BufferedReader fallbackReader = new BufferedReader(new InputStreamReader(fallback.getInputStream()));

					while ((line = fallbackReader.readLine()) != null) {
						logger.debug(line);
						if (line.contains("EnableFirewall")) {
							String[] split = line.trim().split("\\s+");
							if (split.length > 1) {
								String value = split[split.length - 1];
								firewallEnabled = value.contains("0x1");
								logger.debug("Firewall is " + (firewallEnabled ? "enabled" : "disabled") + " for: " + command + " (CMD fallback)");
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				logger.error("Error while checking individual policy firewall status", ex);
			}
		}
	}

	private static void  checkNetworkPolicy() {
		if(_pUtils_ODTSystems.isODTModeEnabled()){
			groupNetworkPolicy=Boolean.parseBoolean(_pUtils_ODTSystems.get("groupPolicy"));
		}else {
			try {
				logger.debug("Checking Network Policy Type");
				String[] registryKeys = {
						"HKEY_LOCAL_MACHINE\\SOFTWARE\\Policies\\Microsoft\\WindowsFirewall\\DomainProfile",
						"HKEY_LOCAL_MACHINE\\SOFTWARE\\Policies\\Microsoft\\WindowsFirewall\\PrivateProfile",
						"HKEY_LOCAL_MACHINE\\SOFTWARE\\Policies\\Microsoft\\WindowsFirewall\\PublicProfile"
				};

				for (String key : registryKeys) {
					// Any existing policy key means group policy is used
					boolean keyExists = registryKeyExists(key);
					logger.debug(key + ": " + (keyExists ? "Exists" : "Does not exist"));
					if (keyExists) {
						groupNetworkPolicy = true;
						break;
					}
				}
			}catch (Exception u) {
				logger.error("", u.fillInStackTrace());
			}
		}

		if(groupNetworkPolicy) {
			logger.debug("Group Network Policy used");
		}else {
			logger.debug("Individual Network Policy used");
		}

	}

	/**
	 * Any non-blank line from Get-ItemProperty counts as existence, and so does exit code 0 with
	 * no output. Otherwise reg query is tried with the same two tests, and an exception returns
	 * false.
	 */
	private static boolean registryKeyExists(String registryPath) {
		logger.debug("Checking for registry key existence");

		String psCommand = String.format(
				"powershell.exe -Command \"Get-ItemProperty -Path 'Registry::%s'\"", registryPath);
		try {
			// Try with PowerShell
			Process process = Runtime.getRuntime().exec(psCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				logger.debug("registry key entry (PS): " + line);
				if (!line.trim().isEmpty()) {
					logger.debug("Key found via PowerShell, group policy confirmed");
					return true;
				}
			}

			int exitCode = process.waitFor();
			if (exitCode == 0) {
				return true;
			}

			// If PowerShell fails, try with CMD
			logger.debug("PowerShell failed or key not found. Trying CMD fallback...");
			String cmdCommand = "reg query \"" + registryPath + "\"";
			Process fallback = Runtime.getRuntime().exec(cmdCommand);
			BufferedReader fallbackReader = new BufferedReader(new InputStreamReader(fallback.getInputStream()));

			while ((line = fallbackReader.readLine()) != null) {
				logger.debug("registry key entry (CMD): " + line);
				if (!line.trim().isEmpty()) {
					logger.debug("Key found via CMD fallback");
					return true;
				}
			}

			int fallbackExit = fallback.waitFor();
			return fallbackExit == 0;

		} catch (Exception e) {
			logger.error("Error during registry check", e.fillInStackTrace());
			return false;
		}
	}

	private static void checkNetworkProfile() {
		logger.debug("Checking User Network Profile");

		if (_pUtils_ODTSystems.isODTModeEnabled()) {
			networkCategory = _pUtils_ODTSystems.get("networkProfile");
		} else {
			try {
				// Output lines look like "NetworkCategory : Private". The text after the first
				// colon, trimmed, becomes networkCategory, and the first such line wins when
				// several connections are listed.
				String powerShellCommand = "Get-NetConnectionProfile | Select-Object";
				ProcessBuilder processBuilder = new ProcessBuilder("powershell.exe", powerShellCommand);
				Process process = processBuilder.start();

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;

				while ((line = reader.readLine()) != null) {
					logger.debug(line);
					if (line.contains("NetworkCategory")) {
						String[] split = line.split(":");
						if (split.length > 0) {
							networkCategory = split[1].trim();
							logger.debug("Network Profile is: " + networkCategory);
							break;
						}
					}
				}

				// Fallback: if nothing matched, default to Domain
				if (networkCategory == null || networkCategory.trim().isEmpty()) {
					logger.debug("Could not determine NetworkCategory, defaulting to 'Domain'");
					networkCategory = "domain";
				}

				// The exit code is only logged; networkCategory is already decided.
				int exitCode = process.waitFor();
				logger.debug(exitCode == 0 ? "process successful" : "process failed");

			} catch (Exception u) {
				logger.error("", u.fillInStackTrace());
				if (networkCategory == null || networkCategory.trim().isEmpty()) {
					logger.debug("Could not determine NetworkCategory, defaulting to 'Private'");
					// The exception path uses the same domain fallback, but only if no category
					// was parsed before the failure.
					networkCategory = "domain";
				}
			}
		}
	}


	@Override
	protected void setCheckName() {
		// The row title is an inline PNG data URI followed by the section label.
		_name="<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADUAAAAuCAYAAACI91EoAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAR2SURBVGhD7ZhfSFtXHMe/u2Q33sarTbM0jWkwBkvq6nVdcZRliAjOjj1E6LqXyR6UPZQ9bPhkQdhDn1r6IPNh9KFsD6N7WSnSh9K5QZExR1norKG6rFRvliaZTVMbY5Y/yt3OjSdp4tTcG5OWSD4vOffce5Pf55zf+Sm/V/4lYI/B0M89xZ6UqnD6pZFeSeDJ3xEEoYPjUD34Bh29VznKJPU8eDGwitmlFKafprGYku/8H4OWQccBDoKpHg4LX3ZZlVJy8DEE/VEEHxcPXi0Fsgc5tFj3w1CCrCKp4O3fcG5eZfDktDq0LASzFg5zPZqQhDeUhCeUwmxKQkSizykgI9tmw4UeM53ZGUVSnuu/4BMfvdjMpuAdFgOa9nPgdSx9YBviUcSexeANrCiTbbbgzmkbvdgZlVIMepo5dJoaSPCNsBn54sGrhchGwstYJGfTvZTAbV8aojxfOSkdrgwfh5CZ3YFUDLEn0YJdCEJTuJuv6cBrNfSF7RAxPhbAVXn4wqTW4iSFnpGKF4fXRwrH4xS8/0gQlZ4XhoFjH4vOg0S2WZbVk9RtBPsqvf/CpZbmMPzdMqblcVnRYPSjk3CZ5HFpUrV/k6qFmlS1UJOqFmpS1UJNqlqoSVULNalqoSZVLaiUkpBS0QXaNVJpP6ZSag3BMB0a96GlEvvMaNFipONwEot0qAZFYTXpsw2SdXj9iY0hY8PACRZl7iXBecICgUaVJr+VbRc49cqbmoqkDK26XLPl2t2HucaKoesovrIzZRNz2C242EW3SQrgxt3kxhgavNOa3b7iKEsgazOGss3ReBQjEyLt1PIQ+tvxrcCS0e7oEWy40m+jCxSDZ+IvXIpnLsCaDXBZN8ZKUHgqeDj7jDhFnxZ9AYxMBnJitt63cLNfDxeXmVAFy9VhtL8DF3otOSFx8g986qPpwNThfF+rqmxQ1CLLkvbM4OOf4hsdU4LDasLY6VYYsksjReGdeohLswl4ihUuRoMzHRac7T4MPvd+BNPX/8SIX6ILxmCgtx2fCeryQJWUXCiC0/cwfCeZE2M5Dhc/aIfTmLeWa2F4pvz48v4WcrLMMROGum0w5JqWhPACLk+E8M0qvSZCrpN2jDozDUBVqJSSWUdsfg7DkyTv8wLutJtx/n17YaBryxB/9+PrmRipYnUYPH4Irjct4AueCcN9cwHnFsj30ilZ/GzfUQy2NdIJdZQgRVnx4er3jzC+Qq9lGLK6x8wY7DqMpmJ98sxukmJwPwlv3uLwDTzGPnwdQkOxPvv2lC6VIY3IzBy+mIrDnZ9m5Iw4rXoMvd0CwZxfPdaRDj3CrV/DuOwn7xa8Q3an2052U3np3o5dSlHkFPpRxPiDdMGqy/C6Opw50ogOrOLWgzh+oGU6B9ndU0dM+PzdTam7C8ojlSW1BM/Pga0LxGZowRhQkqoqKa9UFimB4PwirrmjuPFUel4ACLYDHAY6LXivzQRW4V9JtVRGKp9UBOK9ENzQo+cNEwxl3pWtqLzUS6BCCfBy2YNSwH/TCOTZzHFYTQAAAABJRU5ErkJggg==\" alt=\"\" /><div>Network Security</div>";
	}

	@Override
	protected void setCheckValue() {
		// For each executable, a disabled rule is reported ahead of an active one, so an
		// executable with both is shown as disabled here. setCheckStatus still fails the row on
		// the active flag alone.
		String result = new String(); 
		if(firewallEnabled) {
			// Prepare result for 3DEXPERIENCELauncher
			if (foundDisabledRulelauncher) {
				result += "Outbound rule for 3DEXPERIENCELauncher.exe is disabled";
			} else if (launcher) {
				result += "Outbound rule for 3DEXPERIENCELauncher.exe is enabled";
			} else {
				result += "No outbound rule found for 3DEXPERIENCELauncher.exe";
			}

			// Prepare result for 3DEXPERIENCELauncherBackbone
			if (foundDisabledRulelauncherBackbone) {
				result += "<br>Outbound rule for 3DEXPERIENCELauncherBackbone.exe is disabled";
			} else if (launcherBackbone) {
				result += "<br>Outbound rule for 3DEXPERIENCELauncherBackbone.exe is enabled";
			} else {
				result += "<br>No outbound rule found for 3DEXPERIENCELauncherBackbone.exe";
			}
		} else {
			result += "Windows Firewall is disabled";
		}

		// The advice is added only when some line reads "Outbound rule ... is enabled". For
		// example, one enabled and one "No outbound rule found" adds it, since that second line
		// starts with a lowercase "outbound".
		if (result.contains("Outbound rule") && result.contains("is enabled")) {
			result += "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to allow <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher through your windows firewall as documented in <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000103253\" target =\"_blank\">QA00000103253</a>";
		}

		// valueList1 is static, so each call adds another entry to the same list before it is
		// stored under key "1".
		valueList1.add(result);
		_valueMap.put("1",valueList1);
		logger.debug(valueList1.toString());

		// The antivirus row and key "2" exist only when a product is flagged; otherwise _valueMap
		// gets no "2" entry.
		if(sentinelOne  || sonicWall){
			String antivirus = new String();
			if(foundEntriesAntivirus && !outputList.isEmpty()) {
				antivirus += "Below are windows event error logs for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher<br>";
				// Outer loop: iterate over outputList elements
				for (Map<String, Map<String, String>> outterMap : outputList) {
					Set<String> keySet1 = outterMap.keySet();

					// Loop through each Date key in the outer map
					for (String key1 : keySet1) {
						Map<String, String> innerMap = outterMap.get(key1);
						antivirus += "<br>" + key1;
						Set<String> keySet2 = innerMap.keySet();

						for (String key2 : keySet2) {
							String value = innerMap.get(key2);
							antivirus += "<br>" + key2;
							antivirus += "<br>" + value;
						}
					}
					antivirus += "<br>";
				}

				String av = "";
				if(sentinelOne && sonicWall) {
					av += "SentinelOne & SonicWall antiviruses";
				} else if (sentinelOne){
					av += "SentinelOne antivirus";
				} else if (sonicWall){
					av += "SonicWall antivirus";
				}

				antivirus += "<br><strong>What to do?</strong><br>You can contact your IT administrator to set exception into your "+av+"<br> as documented in <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000103253\"target=\"_blank\">QA00000103253</a>";
			}else if(sentinelOne  || sonicWall) {
				if(prospectUser) {
					antivirus += "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher has not been used hence antivirus result cannot be checked<br><br>Please refer to <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000103253\" target =\"_blank\">QA00000103253</a> to ensure that your SentinelOne antivirus don’t block <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher";
				}else {
					antivirus += "No windows event error log has been retrieved";
				}
			}
			// days is whatever antivirusCheck last set from ODT, the dialog, or the default 30.
			// The hint about the "-a" option appears only when errors were listed.
			antivirus += "<br><br><i>Note: Last "+days+" days log have been checked.";
			if(foundEntriesAntivirus && !outputList.isEmpty()) {
				antivirus += " If you have fixed this issue recently, please use the \"-a\" option through CMD to select specific number of days.";
			}
			antivirus += "</i>";
			valueList2.add(antivirus);
			_valueMap.put("2",valueList2);
			logger.debug(valueList2.toString());
		}
	}

	@Override
	protected void setCheckStatus() {

		// Only active block rules fail the firewall row. Disabled rules alone give status_ok.
		if(!launcher && !launcherBackbone ) {
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(AbstractModel.status_ok, " ");
			statusList1.add(statusMap);
		} else {

			// Any active block rule on either executable fails the row and clears _globalStatus.
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(AbstractModel.status_ko, " ");
			statusList1.add(statusMap);
			_globalStatus = false;
		}
		_statusMap.put("1", statusList1);
		logger.debug(statusList1.toString());


		// av is used only in the prospect warning text below.
		String av = "";
		if (sentinelOne && sonicWall) {
			av += "SentinelOne & SonicWall";
		} else if (sentinelOne) {
			av += "SentinelOne";
		} else if (sonicWall) {
			av += "SonicWall";
		}

		// Listed errors always fail the row. Without errors, a prospect user gets status_warning unless
		// the "-a" dialog was used.
		if(sentinelOne || sonicWall) {
			if(foundEntriesAntivirus && !outputList.isEmpty()) {
				Map<String, String> statusMap = new HashMap<>();
				statusMap.put(AbstractModel.status_ko, " ");
				statusList2.add(statusMap);
				_globalStatus = false;

			} else {
				Map<String, String> statusMap = new HashMap<>();
				if(prospectUser) {
					if(used_A_Option) {
						statusMap.put(AbstractModel.status_ok, " ");
					}else {
						statusMap.put(AbstractModel.status_warning, av+" antivirus can block 3DEXPERIENCE Launcher");
					}
				}else {
					statusMap.put(AbstractModel.status_ok, " ");
				}
				statusList2.add(statusMap);
			}
			_statusMap.put("2",statusList2);
			logger.debug(statusList2.toString());

		}

	}

	@Override
	protected void setCheckSpecifications() {		
		// The firewall specification is always added. The antivirus one is added only when a
		// product is flagged, worded from av.
		specificationsList1.add("<a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\"target=\"_blank\"><strong>Firewall Setup</strong></a><br>"
				+ "Following programs must be allowed through your Windows Firewall:<br>-3DEXPERIENCELauncher.exe and<br>-3DEXPERIENCELauncherBackbone.exe");

		_specificationsMap.put("1",specificationsList1); 

		String av = "";
		if (sentinelOne && sonicWall) {
			av += "SentinelOne & SonicWall antivirus";
		} else if (sentinelOne) {
			av += "SentinelOne antivirus";
		} else if (sonicWall) {
			av += "SonicWall antivirus";
		}

		if(sentinelOne || sonicWall) {
			specificationsList2.add("<a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\"target=\"_blank\"><strong>Antivirus Setup</strong></a><br>Following programs must be added as exceptions into your "+av+"<br>-3DEXPERIENCELauncher.exe and<br>-3DEXPERIENCELauncherBackbone.exe");
			_specificationsMap.put("2",specificationsList2);
		}
	}

	/**
	 * These public static lists are appended by the setCheck* methods and placed into the
	 * inherited maps under keys "1" and "2", so they accumulate across instances.
	 */
	public static List<String> specificationsList1 = new ArrayList<>();
	public static List<String> specificationsList2 = new ArrayList<>();
	public static List<Map<String, String>> statusList1 = new ArrayList<>();
	public static List<Map<String, String>> statusList2 = new ArrayList<>();
	public static List<String> valueList1 = new ArrayList<>();
	public static List<String> valueList2 = new ArrayList<>();

}
