/*
 * Runs four Windows workstation checks while the object is built: MAC randomization on connected
 * Wi-Fi profiles, the adapter power-saving switch, Modern Standby, and a Remote Desktop session.
 * Each check starts a cmd.exe child process and scans its merged output line by line, storing what
 * it finds in plain fields declared at the end of the class. The overridden
 * setCheckSpecifications, setCheckValue and setCheckStatus read those fields and fill the
 * inherited maps under the keys "1" to "4", one key per check. The checks must therefore have run
 * before those methods, or the report shows the default field values. Only checks 1 and 2 can
 * clear _globalStatus; checks 3 and 4 give at most a warning.
 */
package com.lanvebex.cloud_checker.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds the results of one run and nothing resets its flags, so a fresh run needs a
 * new instance.
 */
public class Model_DSLSNetworkSettings extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_DSLSNetworkSettings.class);

	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		// Building an instance runs all four checks and logs their raw output; nothing is printed
		// or returned, and the results stay in the discarded instance's fields.
		new Model_DSLSNetworkSettings();
	}

	/**
	 * Instantiates a new model DSLS network settings.
	 */
	public Model_DSLSNetworkSettings() {
		// Each check catches its own exceptions, so a failing command only leaves that check's
		// fields at their defaults and the following checks still run.
		randomHardwareAccessCheck();
		networkAdapterPowerSavingCheck();
		modernStandbyMode();
		remoteDesktopConnection();
	}

	/**
	 * Remote desktop connection.
	 */
	private void remoteDesktopConnection() {
		logger.debug("Remote Desktop Connection Started");

		try {
			// The code treats a line that begins with '>' (the current session in this output) and
			// contains 'rdp' as the user being connected remotely.
			String command = "query session";
			ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", command);
			// Merging stderr into stdout lets one reader drain all output, so the child cannot
			// stall on a full error pipe, and any error text is scanned and logged like normal
			// lines.
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				logger.debug(line);
				line = line.trim().toLowerCase();

				// The line is trimmed first so leading spaces cannot hide the '>' marker; e.g.
				// '>rdp-tcp#3  user  2  Active' matches and stops the scan, while '>console  user
				// 1  Active' does not, leaving rdpSessionDetected false.
				if (line.startsWith(">") && line.toLowerCase().contains("rdp")) {
					rdpSessionDetected = true;
					break;
				}
			}

			if (rdpSessionDetected) {
				logger.debug("RDP session detected. User is connected via Remote Desktop.");
			} else {
				logger.debug("User is working locally (Console Session). No RDP detected.");
			}

		} catch (Exception e) {
			// A failure to start or read the process leaves rdpSessionDetected false, which
			// setCheckValue reports as no Remote Desktop connection.
			logger.error("Error checking RDP session: " + e.getMessage(), e);
		}

		logger.debug("Remote Desktop Connection Completed");
	}

	/**
	 * Modern standby mode.
	 */
	// modern standby mode check
	private void modernStandbyMode() {
		logger.debug("Modern standby mode started");

		try {
			// PowerShell command to get available sleep states
			String psCommand = "powercfg /a";
			// powercfg runs through PowerShell inside cmd.exe; the surrounding double quotes keep
			// it a single -Command argument.
			String command = "powershell.exe -Command \"" + psCommand + "\"";
			logger.debug("Command Used:" + command);

			ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", command);
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				logger.debug(line);
				// Scanning stops at whichever marker comes first. Lines after the not-available
				// heading are never read, so an S0 entry listed under that heading cannot set the
				// flag; if neither marker appears, the flag stays false.
				if (line.toLowerCase().contains("standby (s0 low power idle)")) {
					logger.debug("is modernStandbyDetected : yes");
					modernStandbyDetected = true;
					break;
				} else if (line.toLowerCase()
						.contains("the following sleep states are not available on this system")) {
					modernStandbyDetected = false;
					logger.debug("modernStandbyDetected : no");
					break;
				}
			}

			if (modernStandbyDetected) {
				logger.debug("Modern Standby is ENABLED on this device.");
			} else {
				logger.debug("Modern Standby is NOT supported/enabled on this device.");
			}

		} catch (Exception e) {
			// On failure modernStandbyDetected stays false, which the report shows as Modern
			// Standby disabled.
			logger.error("Error checking Modern Standby: " + e.getMessage(), e);
		}

		logger.debug("Modern standby mode finished");
	}

	/**
	 * Network adapter power saving check.
	 */
	// Network adapter remove power saving check
	private void networkAdapterPowerSavingCheck() {
		logger.debug("Network adapter power saving check started");

		try {

			// Get Interface alias
			String psCommand1 = "Get-NetIPConfiguration | "
					+ "Where-Object { $_.IPv4DefaultGateway -ne $null } | "
					+ "Select-Object InterfaceAlias, InterfaceDescription, IPv4Address";
			// Only interfaces with an IPv4 default gateway are listed, so adapters without one are
			// never checked; the default table output is parsed below by its column gaps.
			String command1 = "powershell.exe -Command \"" + psCommand1 + "\"";
			logger.debug("Command Used:" + command1);

			ProcessBuilder psBuilder1 = new ProcessBuilder("cmd.exe", "/c", command1);
			psBuilder1.redirectErrorStream(true);
			Process process1 = psBuilder1.start();

			BufferedReader reader1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));
			String line1;
			List<String> interfaceAliasList = new ArrayList<>();
			String interfaceAlias = null;
			String interfaceDesc = null;

			// Each data row of the table yields one alias and its adapter description.
			while ((line1 = reader1.readLine()) != null) {
				logger.debug(line1);

				// Blank lines, the header row and the dashed separator row carry no adapter data
				// and are skipped.
				if (line1.trim().isEmpty())
					continue;

				if (line1.contains("InterfaceAlias") || line1.contains("---"))
					continue;

				// Split based on 2+ spaces
				String[] parts = line1.trim().split("\\s{2,}");

				// Columns are split on runs of two or more spaces, so 'Ethernet   Sample NIC {x}
				// ...' gives 'Ethernet', 'Sample NIC {x}' and the rest; a row with only
				// single-space gaps yields one part and is ignored.
				if (parts.length >= 2) {
					logger.debug("Checking interface alias");
					interfaceAlias = parts[0].trim();
					interfaceAliasList.add(interfaceAlias);
					// Everything from the first '{' on is dropped, so 'Sample NIC {x}' becomes
					// 'Sample NIC'; a description without '{' is kept whole.
					String[] interfaceDescArray = parts[1].split("\\{"); // drop the part after { in the adapter name
					interfaceDesc = interfaceDescArray[0].trim();
					// Maps the alias to the description used in the report; a repeated alias
					// overwrites its earlier description.
					aliasDescriptionMap.put(interfaceAlias.trim(), interfaceDesc.trim());
					logger.debug("Detected interface: " + interfaceAlias + " with network adapter name as ("
							+ interfaceDesc + ")");
				}
			}

			// interfaceAlias is set only when a row parsed, so null means no gateway-backed
			// interface; networkAdapterNotFound then also skips every query in the loop below.
			if (interfaceAlias == null) {
				logger.debug("No active interface found.");
				networkAdapterNotFound = true;
			}

			// Enable value section
			Map<String, String> powerStatus = new HashMap<>();
			// Becomes true once any adapter's query prints an Enable line; stays false if every
			// query printed nothing usable.
			boolean foundSetting = false;
			for (String alias : interfaceAliasList) {
				if (!networkAdapterNotFound) { // only checks if adpater is found

					logger.debug("networkAdapter found");
					// Two WMI lookups are chained: the Win32_NetworkAdapter whose NetConnectionID
					// equals the alias gives a PNPDeviceID, and MSPower_DeviceEnable entries whose
					// InstanceName contains that ID give the Enable value. The alias sits inside
					// single quotes, and the Java escapes produce \" so the inner quotes do not
					// end the outer -Command string.
					String psCommand2 = "$adapter = Get-WmiObject -Namespace root\\cimv2 -Class Win32_NetworkAdapter | "
							+
							"Where-Object { $_.NetConnectionID -eq '"
							+ alias + "' }; " +
							"$deviceId = $adapter.PNPDeviceID; " +
							"Get-WmiObject -Namespace root\\wmi -Class MSPower_DeviceEnable | "
							+
							"Where-Object { $_.InstanceName -like \\\"*$($deviceId)*\\\" }"; // here we are accessing the
																							// adapter of the interface
																							// alias and check for
																							// power setting

					String command2 = "powershell.exe -Command \"" + psCommand2 + "\"";
					logger.debug("Command Used:" + command2);

					ProcessBuilder psBuilder2 = new ProcessBuilder("cmd.exe", "/c", command2);
					psBuilder2.redirectErrorStream(true);
					Process process2 = psBuilder2.start();

					BufferedReader reader2 = new BufferedReader(new InputStreamReader(process2.getInputStream()));
					String line2;

					while ((line2 = reader2.readLine()) != null) {
						logger.debug(line2);
						// Only the Enable line matters; the text after the first colon is its
						// value, e.g. 'Enable : True' gives 'True'.
						if (line2.trim().startsWith("Enable")) {
							String enableValue = line2.split(":", 2)[1].trim();
							logger.debug(
									"Allow Computer To Turn Off Network Adapter for Power saving : " + enableValue);
							foundSetting = true;

							// True is stored as 'checked' (the computer may turn the adapter off),
							// false as 'unchecked', and any other value is not recorded; if
							// several instances match one alias, the last one printed wins.
							if (enableValue.toLowerCase().contains("true")) {
								logger.debug("Checked for:" + alias);
								powerStatus.put(alias, "checked");
							} else if (enableValue.toLowerCase().contains("false")) {
								powerStatus.put(alias, "unchecked");
								logger.debug("unchecked for:" + alias);
							}
						}
					}
				}
			}

			// With no Enable line from any adapter, networkAdapterNotFound makes setCheckStatus
			// report OK; the log names only the last alias parsed.
			if (!foundSetting) {
				logger.debug("Power saving setting not found for adapter: " + interfaceAlias);
				networkAdapterNotFound = true;
			}

			// HashMap iteration order is unspecified, so checked adapters may appear in the report
			// in any order.
			for (Map.Entry<String, String> ps : powerStatus.entrySet()) {
				String key = ps.getKey();
				String value = ps.getValue();

				if (value.equals("checked")) {
					String adapterName = aliasDescriptionMap.get(key);
					// Each checked adapter adds a line break and its quoted description, e.g.
					// '<br>"Sample NIC"', taken from aliasDescriptionMap for the same alias.
					adapters = adapters + "<br>\"" + adapterName.trim() + "\"";
					logger.debug("Checked for" + adapters);
				}
			}

		} catch (Exception e) {
			// An error keeps whatever adapters and networkAdapterNotFound held when it occurred,
			// and setCheckStatus reports from those values.
			logger.debug("Error occurred: " + e.getMessage());
			e.printStackTrace();
		}

		logger.debug("network Adapter Power Saving Check completed");
	}

	/**
	 * Random hardware access check.
	 *
	 * Reads the connected Wi-Fi profiles from Get-NetConnectionProfile and checks
	 * the MAC randomization setting of each one with netsh. When netsh does not
	 * know the profile name, the stored profile with the longest common prefix is
	 * checked instead.
	 */
	private void randomHardwareAccessCheck() {
		try {
			logger.debug("Starting random hardware access check");
			// Keyed by profile name, so two connections sharing a name keep only the later alias.
			Map<String, String> mapOfProfiles = new HashMap<String, String>();

			// Step 1: PowerShell to check current network
			String psCommand1 = "Get-NetConnectionProfile";
			String command1 = "powershell.exe -Command \"" + psCommand1 + "\"";
			logger.debug("Command Used:" + command1);

			ProcessBuilder psBuilder1 = new ProcessBuilder("cmd.exe", "/c", command1);
			psBuilder1.redirectErrorStream(true);
			Process process1 = psBuilder1.start();

			BufferedReader reader1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));
			String line1;
			StringBuilder outputBuilder1 = new StringBuilder();

			// Output is read in list form; the profileName field carries the most recent Name line
			// forward to pair with the next InterfaceAlias line.
			while ((line1 = reader1.readLine()) != null) {
				logger.debug(line1);
				outputBuilder1.append(line1).append("\n");

				// The value is the text after the first colon, so 'Name : Office' gives 'Office'
				// and any later colon stays inside the value.
				if (line1.trim().startsWith("Name")) {
					profileName = line1.split(":", 2)[1].trim();
					logger.debug("profileName: " + profileName);

				}
				if (line1.trim().startsWith("InterfaceAlias")) {
					interfaceAlias = line1.split(":", 2)[1].trim();
					// Only lines containing 'wi-fi' in any case enter the map, e.g.
					// 'InterfaceAlias : Wi-Fi 2'; an Ethernet connection never does.
					if (line1.trim().toLowerCase().contains("wi-fi")) { // only checks for connected wifi adpaters
						if (profileName != null) {
							mapOfProfiles.put(profileName, interfaceAlias);
							logger.debug("interfaceAlias: " + interfaceAlias);
						}
					}
				}
			}

			// Log all Get-NetConnectionProfile output
			String profileOutput = mapOfProfiles.entrySet()
					.stream()
					.map(entry -> entry.getKey() + ": " + entry.getValue())
					.collect(Collectors.joining("\n"));
			logger.debug("PowerShell Get-NetConnectionProfile output:\n" + profileOutput);

			// check mapOfProfiles if it is empty or null first
			if (mapOfProfiles.isEmpty() || mapOfProfiles == null) {
				// No connected Wi-Fi profile counts as not Wi-Fi, which both setCheckValue and
				// setCheckStatus report as OK.
				notWifiConnection = true;
			} else {

				// iterate over the connected Wi-Fi profiles
				for (Map.Entry<String, String> entry : mapOfProfiles.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// notWifiConnection is reset for each profile, but the randomization flags are
					// fields that are not, so once set by one profile they stay set for the rest
					// of the loop.
					notWifiConnection = false;
					// if interface alias connected is not wifi, as filtered above (e.g. "Wi-Fi 2")
					if (value == null || !value.toLowerCase().contains("wi-fi")) {
						logger.debug("Check result: OK (Not a Wi-Fi connection):" + interfaceAlias);
						notWifiConnection = true;
					}

					// if profilename is not available
					if (key == null || key.isEmpty()) {
						logger.debug("Check result: OK (No active profile found)");
						notWifiConnection = true;
					}

					// netsh is only run for a profile that passed both tests above.
					if (!notWifiConnection) { // if it is a wifi connection and profile name available, checks the for
												// randomization setting
						// Proceed with netsh check only if it's a Wi-Fi connection and a valid profile
						// name
						logger.debug("notWifiConnection is false, proceeding with randomization check");

						String profileToCheck = key;

						logger.debug("Initial profile name from Get-NetConnectionProfile: " + profileToCheck);

						// Step 2: netsh to check MAC Randomization
						String netshCommand = "netsh wlan show profile name=\"" + profileToCheck.replace("\"", "")
								+ "\"";
						// Double quotes are removed from the name so it cannot close the
						// name="..." quoting early.
						logger.debug("Executing netsh command: " + netshCommand);

						ProcessBuilder netshBuilder = new ProcessBuilder("cmd.exe", "/c", netshCommand);
						netshBuilder.redirectErrorStream(true);
						Process process2 = netshBuilder.start();

						BufferedReader reader2 = new BufferedReader(new InputStreamReader(process2.getInputStream()));
						String line2;
						StringBuilder outputBuilder2 = new StringBuilder();

						// Treated as found unless netsh prints its not-found message.
						boolean profileFound = true;

						while ((line2 = reader2.readLine()) != null) {
							outputBuilder2.append(line2).append("\n");
							logger.debug("[netsh raw output] " + line2);

							// The loop keeps reading after this message, so any later
							// randomization line is still examined.
							if (line2.toLowerCase().contains("is not found on the system")) {
								profileFound = false;
								logger.warn("Profile NOT found with name: " + profileToCheck);
							}

							String trimmed = line2.trim().toLowerCase();
							// The first line naming MAC randomization decides; e.g. the trimmed
							// line 'mac randomization : enabled' sets randomizationEnabled and
							// records this profile's alias and name for the report.
							if (trimmed.contains("mac randomization") && trimmed.contains("enabled")) {
								randomizationEnabled = true;
								logger.info("MAC Randomization detected as ENABLED for profile: " + profileToCheck);
								networkType = value;
								networkName = key;
								break;
							} else if (trimmed.contains("mac randomization") && trimmed.contains("disabled")) {
								randomizationDisabled = true;
								logger.info("MAC Randomization detected as DISABLED for profile: " + profileToCheck);
								break;
							}
						}

						// The fallback runs only when netsh did not know the exact name: it lists
						// stored profiles and retries with the one sharing the longest
						// case-insensitive prefix.
						if (!profileFound) {
							logger.debug("Attempting fallback: running `netsh wlan show profiles` to find closest match");

							try {
								String listCommand = "netsh wlan show profiles";
								logger.debug("Executing: " + listCommand);

								ProcessBuilder listBuilder = new ProcessBuilder("cmd.exe", "/c", listCommand);
								listBuilder.redirectErrorStream(true);
								Process listProcess = listBuilder.start();

								BufferedReader listReader = new BufferedReader(
										new InputStreamReader(listProcess.getInputStream()));
								String listLine;

								java.util.List<String> availableProfiles = new ArrayList<>();

								while ((listLine = listReader.readLine()) != null) {
									logger.debug("[netsh profiles output] " + listLine);
									// Stored profiles appear as 'All User Profile : name' lines,
									// and the part after the first colon is kept as the name.
									if (listLine.trim().toLowerCase().startsWith("all user profile")) {
										String prof = listLine.split(":", 2)[1].trim();
										logger.debug("Discovered stored profile: " + prof);
										availableProfiles.add(prof);
									}
								}

								if (availableProfiles.isEmpty()) {
									logger.warn("No profiles returned by `netsh wlan show profiles`");
								}

								// bestScore starts at -1, so with any candidate a best match is
								// always chosen, even at score 0; ties keep the earlier candidate.
								// E.g. for 'Office', 'Off-A' scores 3 and 'Office-5G' scores 6, so
								// 'Office-5G' is retried.
								String bestMatch = null;
								int bestScore = -1;

								for (String candidate : availableProfiles) {
									int score = similarityScore(profileToCheck, candidate);
									logger.debug("Similarity between [" + profileToCheck + "] and [" + candidate
											+ "] = " + score);
									if (score > bestScore) {
										bestScore = score;
										bestMatch = candidate;
									}
								}

								if (bestMatch != null) {
									logger.info("Best matching profile for " + profileToCheck + " is " + bestMatch
											+ " (score=" + bestScore + ")");

									String retryCommand = "netsh wlan show profile name=\""
											+ bestMatch.replace("\"", "") + "\"";
									logger.debug("Retrying with command: " + retryCommand);

									ProcessBuilder retryBuilder = new ProcessBuilder("cmd.exe", "/c", retryCommand);
									retryBuilder.redirectErrorStream(true);
									Process retryProcess = retryBuilder.start();

									BufferedReader retryReader = new BufferedReader(
											new InputStreamReader(retryProcess.getInputStream()));
									String retryLine;
									// Parsed like the first netsh run, but an enabled result
									// records bestMatch as the network name.
									while ((retryLine = retryReader.readLine()) != null) {
										logger.debug("[retry output] " + retryLine);
										String trimmed = retryLine.trim().toLowerCase();
										if (trimmed.contains("mac randomization") && trimmed.contains("enabled")) {
											randomizationEnabled = true;
											logger.info(
													"MAC Randomization detected as ENABLED (via fallback) for profile: "
															+ bestMatch);
											networkType = value;
											networkName = bestMatch;
											break;
										} else if (trimmed.contains("mac randomization")
												&& trimmed.contains("disabled")) {
											randomizationDisabled = true;
											logger.info(
													"MAC Randomization detected as DISABLED (via fallback) for profile: "
															+ bestMatch);
											break;
										}
									}

								} else {
									logger.warn("No suitable profile found for " + profileToCheck
											+ " in `netsh wlan show profiles` output.");
								}

							} catch (Exception ex) {
								logger.error("Error during fallback profile match: " + ex.getMessage(), ex);
							}
						}

						// Only the first netsh run's output is gathered here; fallback lines were
						// logged as they arrived.
						String netshOutput = outputBuilder2.toString().trim();
						logger.debug("Final netsh wlan show profile output:\n" + netshOutput);
					}

					// Enabled stops the loop so networkType and networkName keep this profile;
					// disabled or not Wi-Fi moves on; a Wi-Fi profile with neither result sets
					// profileNotSaved. Because enabled is tested first, one profile with
					// randomization on outranks others with it off.
					if (randomizationEnabled) { // if randomization is enabled
						logger.debug("Check result: KO (MAC Randomization is ENABLED)");
						break;
					} else if (randomizationDisabled) { // if randomization is disabled
						logger.debug("Check result: OK (MAC Randomization is DISABLED)");
						continue;
					} else if (notWifiConnection == true) { // if not a wifi connection, provide ok status
						logger.debug("Check result: OK (Not a wifi connection))");
						continue;
					} else if (!notWifiConnection == true) { // connected to wifi, but randomization setting not found
						logger.debug(
								"Connected to wifi, but profile not saved, suggest to check manually: Warning result");
						profileNotSaved = true;
					}
				} // for looop closed

			} // else closed

		} catch (Exception e) {
			// Any failure leaves the flags as they were, so the report follows whatever was found
			// before the error.
			logger.error("Check result: Unable to check settings :" + e.fillInStackTrace());
		}
		logger.debug("Random hardware access finished");
	}

	/**
	 * Counts the length of the common case-insensitive prefix of two profile
	 * names.
	 *
	 * @param a the first profile name
	 * @param b the second profile name
	 * @return the length of the common prefix
	 */
	private int similarityScore(String a, String b) {
		// Case is folded first, then characters are compared up to the shorter length, stopping at
		// the first mismatch; e.g. 'Home' and 'hotel' match h and o, then m differs from t, giving
		// 2. An empty name scores 0.
		a = a.toLowerCase();
		b = b.toLowerCase();
		int minLen = Math.min(a.length(), b.length());
		int score = 0;
		for (int i = 0; i < minLen; i++) {
			if (a.charAt(i) == b.charAt(i)) {
				score++;
			} else {
				break;
			}
		}
		logger.debug("Calculated similarityScore between [" + a + "] and [" + b + "] = " + score);
		return score;
	}

	/** Sets the check name. */
	@Override
	protected void setCheckName() {
		// The name is an HTML fragment: an inline image followed by a div holding the label.
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAA8CAYAAAAkNenBAAAAAXNSR0IArs4c6QAAEI9JREFUaEO9Wgd0VOeV/t4UjTSSRr0jJKECAhssQyAIEyCOvWfB2DHdTjHBNnu8JjneJMjOZl0wLnGc+CSb3djBDVeKqYnX3jWJ6RZYYEJMEQhJoD7qmlGb9t763lf0RjOjGbF78s4BzUjv/f/9bv3u/Z8gSZKEYBf9Vgj6F79fjnVbhEuE3ySCOwQGQlhIaEmISPix1mWtaKpRodD6ilZ0HyOQL+JbZCDaNR4d+t/rE4G6jkFU1TnwxVUH2vpccHkkxFgMyEuJQdnEeMwsiEduSjQMCij/FcazdyC+UUAiVICyp7p1fccQ3jjSgs9r+2AUAI8ogYCRjsgOJqMAk0FgQ31rWjLuKc9CdqKFv0fgvWGEklcJAiTy5X2ihCOXevHrj+rh8cmCp8ZH4eZ8G6blxCE22ogupxt/vebAueYBOAa9MBoERJsFPHH3JJTlJWgeF6EKQ952XUAIKoOo7sGvPr4Gl8eHZKsZP16Sj8mZVsSYjWwBwUDgAI9PRL/Lh2OXevDG4WYMuUVYLUY8tjQf84qTrgODLvYUm16XaxGI5h4XHnnvEvoGvchLjcYT3y5ETpKF3Yguzh0616HPLo+ImrZBPLH7CpzDPthiTHjpO5P5+UhcbCxfiRgIadbrEzHopn8+/Oa/r+HUVSesUQa8eE8JijOtMKqZKYiOVSE8Xgnnm/sZzJBHxMIpyVi/KAcmowGxFgPMRsN1uVtYIKR90t7fGp04caUPTT0uOIe8aO11sXut/nomfjA/m30/0mvYI+KVvzThT2c6YDYJyE6yINps5J/TcmJxS3EiEmPNbN1IVx0TiMsrorplEO991oazjQ6IogRBEGA0gFOo2WTAy/eVIjMhalxaFEWgq9+N9W9ewLBb5DV9isVJ8AnJFnynPAvlxYkcS5GACQmEQJAFfnegAY5BH0xGoCAtBjdMiEdusoWBpCdEYWa+TY6JSHbTmcztlXD4Yjd6Br2Ijzah3eHCxZYB1NgH4BzywWAw4Lvlmbh7VhpiLaawxtaA6ANJlCRUtw7iyd116BvyINFqwv0LcjB/ciK7AAnNwcyMIHLzh2RCkpwYvKKEhs5hPP/hVTR2D/EeP7wtF7ffmMKxM9YV1CKDLh8e21nDbmWLMWLT8iKUZseCwkCRXV5zzJITeT3ipXTUxTHkxSPvVqOp24XEODN+taaEGcFYRvcHomjmTL0DT+2rA7nXAwtzsGxWetBgHp+oen0GPjk6VZNlfvL+JfQNefHdeVn43rwsjqVQYBiIvryQlp/aU4vK2j6uCy+sLka6LSqsj4a9QWV0EcWSBK9PwuN7avF5rQMzJsbjqWWFiI82ajVq9H4BruX2ifin1y/gWpcL/zgjlX002hzcP0frdVyyjpJEAvGyEZSk3W0n2/D2sRakxkXhpXtLkGaLGtsienenYvfAaxfQ0uvCvXOzuEZQrh/bMcKES0S0L5AJ7D/diS0HG5BgNeGleycjM9ESBEgI0kg04sE3yCLDuHtmOh66dQIsJoPWYsjZSoHOOZcCS0tjCp2lrKDjKSpnUTNEsL5HZ151j1c+bcLe03ZMTInGC6tLkBJnDlCJ+tioYCcO5UbFzhq09riYwW5eIfvml439OFzdwxohQi4qWYbdQZCdSpKEoPWECTyDloHLhF7+X0VM3+gvUzLj8I3SRG4DfvzeJVy2D6IgNQaPf7sAeakxIW3rB6Stz41Hd8ggDAYB35qWhA23TWQmu6uqHa8daoKRaANrVElxOqMES8eqU2rtGz8qA2PRGc1IZzp9QhwHttko4Lk/1uNEbR8rjbjcz5YWcAIKdmlAiGo/tacOp+odvMgDCydwE0QUgTjVzpN2bDnYxN+JD6nu5vaIXJEpSZBMVPGJsvT0e5gUUk8SG2UE1QZK5yKAKKMAEjjKZAAVXyKiF74ikiTwjNx4bFpRCKvZiP5hLz78axe2nWgF8bOZ+fF4/K5JiLEEZi8NyIWWAfx022UQOyWes2pOOmKi5AcI5M6T7XjjSDNWzs7A9+dlcV0hxZJW3z3eht1VbcyXcpOj8cyKIpyqd2LLpw1MKm+7IQXvf9aGj//WySz3nq9n8Dq8htLbPP/HelTVO3DDBNmdrcreBPLd463Yc6oNZpMRm5cV4qaJ8bJb6kYMGpAtB5ux77SdTf7quqnMRNWegnL69pN2vHmkBeWFCfjR7bla3+GTJLx2sBmHq7vhlQSuOZuXT8Khi73YXWXHkptSmWKQNc9cdfJzC6Yk4/4F2fxZbbyodlHLTFxu8/JCtrx6tfW6sHF7DewOF3M7UpTKtgOC/YfvVKO6ZQCTs+Lw/MoixH1FTVT/9hCQyja8frgZFrOBhTUzbafeXEJLn9svkyXGmLgjJAWQm1pMAgY9Ioj10qImgwEZNrPcx0uAy+eDvc/D+83Ii8fTywrZfVRFklv954FG/NfZDrb4a/dPZbfUX5pF1r56Ho2dQ5hbnISfLc1HrE4jJNDeU+3YerRFm4DIaVdORlohZOQknFLcdFnZvwCoT8g5jIJf1eyNE22cofRF2O2TuEXecaKNgfxhXanm9ioYDUjF9hqcbXAiPy0GL64p5jZUvUhrvYMe2HvdWsLkyQVHiLYUf/BrcRWTku7oPh6hBaQc+SY1FSfFmtji+kaNivRv/6cBn5zrQkGaFa+sLUXUqCKtDOiAnVV2bD3SwpL8/r4pPIvSZmqSPLOqbh7UzdnkUY8MSDeTUwQdTV8YtiA/wzVIuW/0s2k2M09h9DHQ2DWMiu2X0en0YNHUZE7DoxtSzSLXOofx8NsXORUuLUvDgwtyuIcmxkkxsuOEnbMWpU5Qh6hUeNIyCaafJGqWZMeR3UcPlb6RILS2XEglzngErzTLil+sLtaCnazx8l8a8fHZLtiiTXhmZRGm5sQG2lWdNJL7ECXY90U7PF4Rq+dkYsXsDCTEmDggKWu9fqgJ0VFGzC60caASNRn2ijxZpKCXazOQkRiN3n4PBzEFdlKsGZ1OlxbsZiNQlpeIGGIcgoDufg8zB8I1OSsWL6wqRpTZgAGXj2Pjo7MdDHrR1BRULM7TMmbQYOd64RXx8NvVqO8chuiT4BVFrJufg1VzMvHB53a8W9mKf12ahwVTUjQHkgQBH5yw482jLdzh3ZwfjyfvKsCXTQN4/k/1WL9oAm6dloy3jjZjx0k7YqJMWL8gG3fOTNOGRcJXLrdpbx0qr/ShKN2K51YWYetRqh12ng+QesqUbGaNDt7DB7S6VPxe+bQZe07b2fvnTrKh4o4C7P+iA28eacbMAhueW1EEURphTNRNXmzph08SYLUY8B/fm4J3jrXiYHUPFk5OwqrZ6fjlR1dZQeT7U7Ji8eKaEnZP4igDbhH3/eE8Bl1elGRZ8eTdhXjknWq0OzxwixLWzMnAugXZsJjkNjvYpQW7Pj1STHQPeHD8Ui+PgpbPTsf+0x149WAT1wRyL+LDopJqhz0+xalkikJuR/Nf8kl56iKwdbmOUHwYwNNINV3RdIboDMlAMfLEskI8va8e80sSeU5AY9hwo6GQUxSKPaofajBuO2HHv3/SwKaW0yXlf1mjajGR2b1SE1SKP6qDICtz6KtcnUKNBt4CQNCocv9yTTHvQwTVbNAN7PzaB3+7BADxGy7o8j9ZhsajsmnVlDuSgmXWFXj5dX1K2dNXDrXyqP1hTJSBpzZhB36jBBUkop8h/E4Vi4K4qtaBP5/v0iqeWtFVxTI8XZVXUamFji2hWUldWe1CZBORKiZnx+LOsrSQ7XXwCOHWIMTRm+4JipltlW1cR2i+KzdKak+kUBIeFZGwimWCmYfXVJIEF0d1vqSWGQE35Mbj2ZWFfhQplPAh06/s+4GHL0Ttt59o46wVbzVhVr6NA1bmVeAehgoXfaagpOanw+nGgDJxJ1exOzx8/ECVMNYkoEyp3mQlt1dEVV0fvCIwbYIVz66QC2IYR/HDNy6LvHO8BQ/dmsuVX6UIJPzWY61M2WlaX5IZi3+7qwDHa/qw5VAT1t6SjUWlSXjraAsOnO9moOvmZ2PZ1zK0eKOs9YsP6/HZ5V5MyY7Fs6uKuBkbzxUIRDGJPpaotmyrtPNoZm5xIh76Zg4EruzyIOJ3Bxrl6i5JSImLwjPLC7HndDv3+LdPS8IdN6XjN580cCdJtL68OAkPLMhmNyVHpP588/461LZTPxLHrqU2VsHABPOaiA5DuR9RKArVCGLGSjvCwlMbS6dT7JQSuNa4vUQOJe79iZ5RHdG4FQCbxag1VpTmncOUEUdiZCwgIQqinosGNybxqAPnuvHWsVZtAqJSQXWIrcW2ro6oacQgFxw5/pT45nqj9Cs8ClXUfHNePP75tlxYqJCMI0giihE5CSjzq4BqMWo3ZbpC6mGLCIKSGPxyjNyUacmFQKn9zfVN94PXkWBOqKQ0dRKk15Z6u6p3+tnV78Huz9ux+KZU7upCLRlpQKskIpSVIrZIJBvqAX3Z4MSTe+qwcUk+yosTQj4+GqDfd90QM9z+4weijIA0cqLrmbS5nSRxf/H0vivYuGQSZhcmBO0iR+r7iJjjPfnS1tBX9mDm1/+OgrehexgV719WfFpdRlfGFUlEn4juQS9sMWb5pBYSDFQa6FaFJKo9PMXRv/xDHmZNioNBCHeqG9xJQ5JGf79X9hclnLzSh5/vusKdHDFxyjhETeRcoI5AwZW+pdeN5Dgzkqx8Iwe+MibWMhI1cBfbBrB6TgbWfiObQY9BckN6WOiCGISq0FiUjpR//+dGbH3wRiTHmYI2OiTIhaZBPLu/Fj9dUoCy/DgtRtUXkdRfUA158PULmJEbh58syed51TiyrgYs8hiRwPPXVw814cOzHdjzozJ+WWC0TxMIEpaCfdPeWjy6tIB7/ICkqgSy1ytiw9uXkBJv4rcnaACoB6Jnz2MFfERAqCCebx7Ax2c7OIjbnW4snp6KjAQL7pmb6bd+p9PNExcab56sdaAsn46zo3HnzWn8UyWmZIkD57pwsXkAlVd62O2+NsmG8qIkzC5KYCoTcarj/i4CGk+TPqrq2yupsssXFV6iKjs3TPejHl82OvkMsn/YB5/SghFl2bg4HwtL5RdoSMvDbjo5voKLrQM8geEREYB5JYl49I58PgbXbo7A1yICQscBbx1txfuVrTI/UuKHgOzaMJ35lCognQhv2lcn03pFaJqFEZBvTk3WlExvCG3cfhmXvjrPlwdJcvyXFyXyyFY9CQhXP/zTb5iyOwKkBUZOpfKmNqsJux6eLjNhRegzV/uwaW+9AkQuMpSJNi7OCwBSseMyn+WrTTIDKU7EY3cUgFre8Vxh2S9hpHkXzZne+6yVBwJ0kezUMH2wYbr29gPde+aqA0/vrUW/Sz74oYssUrEkDwunyvMwWoEsUrGjBheanX7F8pbiJH6P6/osEgY6NUy7q9r55Rqi6wYlh2YmRuPltaXa0yR4vX0QP99Vw+Mdri/Kq4DkLrMKEjQXIis/s78e5xr7dSNs4NbSZKxXDmDHF+zyKz9+z4w+86Y/UnNFL1uqLkRqpDOS0WfwxHgpTVOzpF4UQxTwPGZVLtnSEh/HsZUUqkPpN/gMa2z/DzqgG8tAqruMUPDxeLL/vf9XRqxfLZCiBKno1y/q3+/JiNJvgDijp3h/P3lD7hR20hhexv9PBwm/W6g7/hfQDyDFU+YtaAAAAABJRU5ErkJggg==\" alt=\"\" /><div>DSLS Network Settings</div>";
	}

	/**
	 * Sets the check specifications.
	 */
	@Override
	protected void setCheckSpecifications() {
		// Each list holds one HTML entry (link, bold heading, requirement); the keys used below
		// must match those in the value and status maps.
		List<String> specificationsList1 = new ArrayList<>();
		specificationsList1.add(
				"<a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000305972\"target=\"_blank\"><strong>Random Hardware Addresses</strong></a><br>Ensure that use of Random Hardware Addresses is turned off.");

		List<String> specificationsList2 = new ArrayList<>();
		specificationsList2.add(
				"<a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000305972\"target=\"_blank\"><strong>Network Adapters Setting</strong></a><br>Ensure that the settings \"Allow the computer to turn off this device to save power\" is unchecked for all active WiFi and network adapters network adapters.)");

		List<String> specificationsList3 = new ArrayList<>();
		specificationsList3.add(
				"<a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000065860\"target=\"_blank\"><strong>Modern Standby Mode</strong></a><br>Ensure that Modern Standby is disabled.");

		List<String> specificationsList4 = new ArrayList<>();
		specificationsList4.add(
				"<a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000061552\"target=\"_blank\"><strong>Remote Desktop Connection</strong></a><br>Ensure that you are not using Remote Desktop connection.");

		_specificationsMap.put("1", specificationsList1);
		_specificationsMap.put("2", specificationsList2);
		_specificationsMap.put("3", specificationsList3);
		_specificationsMap.put("4", specificationsList4);
	}

	/**
	 * Sets the check value.
	 */
	@Override
	protected void setCheckValue() {
		// message1 follows the same order of tests as status 1 in setCheckStatus (enabled, then
		// disabled or not Wi-Fi, then Wi-Fi without a result), which keeps the text and the status
		// in agreement.
		List<String> valueList1 = new ArrayList<>();
		String message1 = "Random Hardware Addresses setting is not detected.";
		if (randomizationEnabled) {
			// networkType holds the interface alias and networkName the profile, giving e.g.
			// 'Wi-Fi 2 "Office"'.
			message1 = "Random Hardware Addresses is turn on for your current network: " + networkType + " \""
					+ networkName
					+ "\".<br><br><strong>What to do?</strong><br>Please turn off Random Hardware Addresses (we recommend doing this only for trusted networks) as given in the <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000305972\"target=\"_blank\"><strong>QA00000305972</strong></a>.";
			logger.debug("randomizationEnabled");

		} else if ((randomizationDisabled == true) || (notWifiConnection == true)) {
			message1 = "Random Hardware Addresses is turned off.";
			logger.debug("randomizationDisabled");
		} else if (!randomizationDisabled && !notWifiConnection) {
			if (!notWifiConnection == true) {
				message1 = "Connected to Wi-Fi. but profile is not saved. Cannot check randomization.";
			}
		}
		valueList1.add(message1);

		List<String> valueList2 = new ArrayList<>();
		String message2 = "For your current network adapter \"Allow the computer to turn off this device to save power\" settings are not detected.";
		// networkAdapterNotFound and an empty adapters string both read as every adapter
		// unchecked; otherwise the collected '<br>"description"' entries follow the message.
		if (networkAdapterNotFound) {
			message2 = "For all your network adapters \"Allow the computer to turn off this device to save power\" is unchecked.";
		} else if (adapters.isBlank()) {
			message2 = "For all your network adapters \"Allow the computer to turn off this device to save power\" is unchecked.";
		} else if (!adapters.isBlank()) {
			message2 = "For below network adapter \"Allow the computer to turn off this device to save power\" setting is checked:"
					+ adapters
					+ "<br><br><strong>What to do?</strong><br>"
					+ "Please uncheck the above setting for all active Wifi and network network adapters as given in the <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000305972\"target=\"_blank\"><strong>QA00000305972</strong></a>."
					+ "<br>Note: Please reboot the system after network adapter is disabled or enabled to take effect";
		}
		valueList2.add(message2);

		List<String> valueList3 = new ArrayList<>();
		String message3 = "Modern Standby is disabled by default.";
		// Only modernStandbyDetected decides the text.
		if (modernStandbyDetected) {
			message3 = "Modern Standby is enabled.<br><br><strong>What to do?</strong><br>You can contact your IT administrator to disable \"Modern Standby\".";
		} else
			message3 = "Modern Standby is disabled.";
		valueList3.add(message3);

		List<String> valueList4 = new ArrayList<>();
		String message4 = "Remote Desktop connection is not detected by default.";
		// Only rdpSessionDetected decides the text.
		if (rdpSessionDetected) {
			message4 = "Remote Desktop connection has been detected, which may lead to licensing conflicts or grey screen issue."
					+ "<br><br><strong>What to do?</strong><br>"
					+ "Please avoid using remote desktop connection. Alternatively consider using the <a href=\"https://www.3ds.com/support/hardware-and-software/certified-configurations-for-vdi\" target=\"_blank\">Certified Configurations for VDI</a>";
		} else
			message4 = "Remote Desktop connection is not detected";
		valueList4.add(message4);

		_valueMap.put("1", valueList1);
		_valueMap.put("2", valueList2);
		_valueMap.put("3", valueList3);
		_valueMap.put("4", valueList4);
	}

	/**
	 * Sets the check status.
	 */
	@Override
	protected void setCheckStatus() {
		// Each check gets a list with one map whose key is a status constant and whose value is
		// extra text for that status.
		List<Map<String, String>> statusList1 = new ArrayList<>();
		Map<String, String> statusMap1 = new HashMap<>();
		if (randomizationEnabled) { // randomization enabled
			statusMap1.put(status_ko, "");
			statusList1.add(statusMap1);
			// This method only ever clears _globalStatus, for checks 1 and 2, so a KO in either
			// marks the whole run as failed.
			_globalStatus = false;
			logger.debug("KO status");
		} else if ((randomizationDisabled == true) || (notWifiConnection == true)) { // randomization disabled or not
																						// wifi connection
			statusMap1.put(status_ok, " ");
			statusList1.add(statusMap1);
			logger.debug("OK status");
		} else if (!randomizationDisabled && !notWifiConnection) { // wifi connection, randomization not detected
			if (!notWifiConnection == true) {
				statusMap1.put(status_warning, " ");
				statusList1.add(statusMap1);
				logger.debug("Warning status");
			}
		}

		List<Map<String, String>> statusList2 = new ArrayList<>();
		Map<String, String> statusMap2 = new HashMap<>();
		// Mirrors message2: no adapter found or none checked is OK, any checked adapter is KO.
		if (networkAdapterNotFound) { // networkAdapterNotFound
			statusMap2.put(status_ok, " ");
			statusList2.add(statusMap2);
		} else if (adapters.isBlank()) { // networkAdpaters are blank
			statusMap2.put(status_ok, "");
			statusList2.add(statusMap2);
		} else if (!adapters.isBlank()) { // at least one adapter has the power saving setting checked
			statusMap2.put(status_ko, "");
			statusList2.add(statusMap2);
			_globalStatus = false;
		}

		List<Map<String, String>> statusList3 = new ArrayList<>();
		Map<String, String> statusMap3 = new HashMap<>();
		// Modern Standby and RDP give at most a warning and leave _globalStatus untouched.
		if (modernStandbyDetected) {
			statusMap3.put(status_warning, "Warning: does not affect the final global status");
			statusList3.add(statusMap3);
		} else { // standby mode not detected
			statusMap3.put(status_ok, " ");
			statusList3.add(statusMap3);
		}

		List<Map<String, String>> statusList4 = new ArrayList<>();
		Map<String, String> statusMap4 = new HashMap<>();
		if (rdpSessionDetected) {
			statusMap4.put(status_warning, "Warning: does not affect the final global status");
			statusList4.add(statusMap4);
		} else { // rdp session not detected
			statusMap4.put(status_ok, " ");
			statusList4.add(statusMap4);
		}

		// The keys match those in _specificationsMap and _valueMap, one per check.
		_statusMap.put("1", statusList1);
		_statusMap.put("2", statusList2);
		_statusMap.put("3", statusList3);
		_statusMap.put("4", statusList4);
	}

	/**
	 * Field initializers run before the constructor body, so every check starts from these values;
	 * both randomization flags can end up true after several profiles, and readers test enabled
	 * first.
	 */
	boolean randomizationEnabled = false;
	boolean randomizationDisabled = false;
	boolean notWifiConnection = false;
	boolean profileNotSaved = false;
	/**
	 * Set only when randomization is found enabled: the interface alias and profile name quoted in
	 * the report.
	 */
	String networkType = "";
	String networkName = "";
	/**
	 * Carries the latest Name line across the Get-NetConnectionProfile output so it can pair with
	 * the following InterfaceAlias; it keeps its last value after the check ends.
	 */
	String profileName = null;
	/**
	 * Written by randomHardwareAccessCheck; networkAdapterPowerSavingCheck declares a local of the
	 * same name, which hides this field there.
	 */
	String interfaceAlias = null;
	boolean networkAdapterNotFound = false;
	/**
	 * Grows by one '<br>"description"' per adapter whose power-saving switch is on; blank means
	 * none was found.
	 */
	String adapters = "";
	/**
	 * Filled from the gateway-backed interface table so a checked alias can be shown by its
	 * adapter description.
	 */
	Map<String, String> aliasDescriptionMap = new HashMap<>();
	boolean modernStandbyDetected = false;
	boolean rdpSessionDetected = false;
}
