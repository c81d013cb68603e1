/*
 * Checks whether this workstation's vendor and model, operating system, graphics card, driver
 * version and CPU AVX support match a downloaded list of certified configurations, then turns the
 * outcome into report rows and statuses. The constructor loads the records and gathers local facts
 * through the probe classes. It scans every record for independent matches, then calls
 * CombinationCheck, which scores only the records for this vendor and model and keeps the best one
 * as final_Map. setCheckValue builds the text rows and runs the AVX probe, and setCheckStatus
 * emits statuses from the flags both steps leave behind, so the constructor must run before
 * either. Record maps and the graphics card lists are edited in place during matching, and every
 * later step reads those edited values.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;
import com.lanvebex.cloud_checker.utils.Utils_BrowserVersion;
import com.lanvebex.cloud_checker.utils.Utils_ComputerSystem_CertifiedConfiguration;
import com.lanvebex.cloud_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the inherited name, value, status and specification maps, always under the single key "1",
 * so each map holds one list whose entries are rows in report order.
 */
public class Model_ComputerSystem extends AbstractModel {

	/**
	 * Builds one instance and nothing more, so matching and its debug logging run but no rows, AVX
	 * probe or statuses are produced.
	 */
	public static void main(String[] args) {
		try {
			new Model_ComputerSystem();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("", e.fillInStackTrace());
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(Model_ComputerSystem.class);
	/**
	 * HTML anchor reused in several messages and in the specifications row; the messages embed it
	 * as markup, not as plain text.
	 */
	private static final String certifiedWSLink = "<a href=\"https://www.vendor-support.example/support/hardware-and-software/hardware-and-software-configurations/\" target=\"_blank\">Certified Workstations</a>";

	/**
	 * Certified driver versions paired with compatibleGCDV1 and compatibleGCDV2: an installed
	 * compatible version counts as certified wherever a record lists a version from the matching
	 * list. These fields are static and set by every constructor call, so they stay null until the
	 * first instance is built.
	 */
	private static List<String> certifiedGCDVList1 = null;
	private static List<String> certifiedGCDVList2 = null;
	private static String compatibleGCDV1 = null;
	private static String compatibleGCDV2 = null;
	/**
	 * Link markup shared by the driver messages; static like the version fields, so it is empty
	 * until a constructor has run.
	 */
	private static String gcdvSupportNewsLink = "";
	private static String compatibleGCDV1Link = "";
	private static String compatibleGCDV2Link = "";


	public Model_ComputerSystem() throws Exception {
		// Every step sits inside this try, so an exception not caught by a narrower block only
		// logs here and leaves the flags as far as they got.
		try {
			logger.debug("Started computer system tests");
			// Worked pairing: an installed 539.41 on a card whose records list 538.95 or 539.19 is
			// accepted, and the same holds for 553.62 against records listing 553.24.
			certifiedGCDVList1 = Arrays.asList("538.95","539.19");
			certifiedGCDVList2 = Arrays.asList("553.24");
			compatibleGCDV1= "539.41";
			compatibleGCDV2= "553.62";
			gcdvSupportNewsLink = "<a href=\"https://www.vendor-support.example/support/hardware-and-software/july-2025-nvidia-software-driver-fix-security-vulnerabilities\" target=\"_blank\">Support News</a>";
			compatibleGCDV1Link = "<a href=\"https://www.nvidia.com/en-us/drivers/dassault-certified-drivers/\" target=\"_blank\">available here</a>";
			compatibleGCDV2Link = "<a href=\"https://www.nvidia.com/en-us/drivers/dassault-certified-drivers/\" target=\"_blank\">available here</a>";

			// The lists start empty rather than null, so a failed graphics probe below leaves
			// loops that simply run zero times.
			_GCNames = new ArrayList<String>();
			_GCModels = new ArrayList<String>();
			_GCManufacturers = new ArrayList<String>();
			_GCDrivers = new ArrayList<String>();
			_CSVValues = new ArrayList<Map<String, String>>();
            Utils_ComputerSystem_CertifiedConfiguration pUtils_ComputerSystem_CertifiedConfiguration = new Utils_ComputerSystem_CertifiedConfiguration();
            // An empty result is the offline signal: every later step tests _CSVValues.isEmpty()
            // to pick the "unable to get the list" messages, and it replaces the list created just
            // above.
            _CSVValues = pUtils_ComputerSystem_CertifiedConfiguration.GetGCValuesFromCSV();

			if (!_CSVValues.isEmpty()) {
				onlineFlag = true;
				// Each probe has its own try, so one failing probe keeps the values from the
				// others; the fields of a failed probe keep their "" or empty-list defaults.
				try {
					Model_ComputerSystem_ComputerModel pModel_ComputerSystem_ComputerModel = new Model_ComputerSystem_ComputerModel();
					_SystemVendor = pModel_ComputerSystem_ComputerModel.getVendor();
					_SystemNameList = pModel_ComputerSystem_ComputerModel.getmodelName();
				} catch (Exception e) {
					logger.error("Exception for Model and Manufacturer Computation: " + e.getMessage());
				}
				try {
					Model_ComputerSystem_Graphic pModel_ComputerSystem_Graphic = new Model_ComputerSystem_Graphic();
					_GCNames = pModel_ComputerSystem_Graphic.getName();
					_GCModels = pModel_ComputerSystem_Graphic.getModel();
					_GCManufacturers = pModel_ComputerSystem_Graphic.getManufacturer();
					_GCDrivers = pModel_ComputerSystem_Graphic.getDriverVersion();
				} catch (Exception e) {
					logger.error("Exception for GC card model: " + e.getMessage());
				}
				try {
					Model_ComputerSystem_OS pModel_ComputerSystem_OS = new Model_ComputerSystem_OS();
					_OSCaption = pModel_ComputerSystem_OS.getCaption();
					_OSArchitecture = pModel_ComputerSystem_OS.getArchitecture();
					_OSVersion = pModel_ComputerSystem_OS.getWindowsVersion();
					_OSEdition = pModel_ComputerSystem_OS.getWindowsEdition();
					// The modal dialog blocks until the user dismisses it, because
					// showMessageDialog waits for the user, and a null parent centres it on the
					// screen. Any caption or version mentioning Windows 10 also sets the public
					// static flag.
					if (_OSCaption.toLowerCase().contains("windows 10") || _OSVersion.toLowerCase().contains("windows 10")) {

						String message = "Consequently to Microsoft announcement, Acme Software has stopped providing Support Services on Windows 10 after October 14, 2025.\n" + 
										"We recommend upgrading to Windows 11 to ensure continued support.\n"+
										 "Please refer to support news in Hardware and Software Configurations check of the HTML report for more details.";

						JOptionPane.showMessageDialog(null, 
        										message, 
        										"\u26a0 Warning: Windows 10 Support End", 
        										JOptionPane.WARNING_MESSAGE);
       					windows_10_support_end = true;
    				}
    				// Drops the edition word so the value matches the os column shape, for example
    				// "Windows 11 Pro" splits into three words and becomes "Windows 11". A value
    				// with only one word throws here, and the catch then leaves _OSReleaseId and
    				// _OSDisplayVersion empty.
    				if (_OSVersion.contains("Pro")) {
    					String[] arrOfStr = _OSVersion.split(" ");
    					_OSVersion = (arrOfStr[0] + " " + arrOfStr[1]).trim();
					}
					if (_OSVersion.contains("Enterprise")) {
    					String[] arrOfStr = _OSVersion.split(" ");
    					_OSVersion = (arrOfStr[0] + " " + arrOfStr[1]).trim();
					}

					_OSReleaseId = pModel_ComputerSystem_OS.getReleaseNumber();
					_OSDisplayVersion = pModel_ComputerSystem_OS.getDisplayVersion();
				} catch (Exception e) {
					logger.error("Exception for OS: " + e.getMessage());
				}
				logger.debug("_SystemVendor:" + _SystemVendor);
				logger.debug("_SystemNameList:" + _SystemNameList);
				logger.debug("_GCNames:" + _GCNames);
				logger.debug("_GCModels:" + _GCModels);
				logger.debug("_GCManufacturers:" + _GCManufacturers);
				logger.debug("_GCDrivers:" + _GCDrivers);
				logger.debug("_OSCaption:" + _OSCaption);
				logger.debug("_OSArchitecture:" + _OSArchitecture);
				logger.debug("_OSVersion:" + _OSVersion);
				logger.debug("_OSEdition:" + _OSEdition);
				logger.debug("_OSReleaseId:" + _OSReleaseId);
				logger.debug("_OSDisplayVersion:" + _OSDisplayVersion);
				// Each flag can only turn true during the scan, because every check below is
				// skipped once its flag is set, so the first record that matches a part fixes that
				// part.
				_GraphicCardCertified = false;
				_DriverCertified = false;
				_SystemCertified = false;
				_OSCertified = false;
				/* k iterates the CSV records, i the local graphics cards */
				for (int k = 0; k < _CSVValues.size(); k++) {
					Map<String, String> CVSValue = _CSVValues.get(k);
					int i = 0;
					logger.debug("Checking for record number:" + (k + 1));

					// The loop variable is rebuilt from _SystemNameList on each record, so
					// normalisation never accumulates across records. For the vendor named in the
					// first test, a model containing "2i" or "2a" becomes "2", for example "X 2i"
					// becomes "X 2".
					if (!_SystemCertified) {
						for(String _SystemVersion : _SystemNameList) {

							if (_SystemVendor.contentEquals("Lenovo")) {
								if (_SystemVersion.contains("2i")) {
									_SystemVersion = _SystemVersion.replace("2i", "2");
									logger.debug("Special Case of Lenovo NEW Value: {}", _SystemVersion);
								}
								if (_SystemVersion.contains("2a")) {
									_SystemVersion = _SystemVersion.replace("2a", "2");
									logger.debug("Special Case of Lenovo NEW Value: {}", _SystemVersion);
								}
							}

							// When the vendor and the model both hold the same two letters, the
							// model is lowered and every lowercase occurrence of the letters is
							// removed. A model "XX Z4 G5", with XX being those letters, ends as "
							// z4 g5", and Compare trims the leading space.
							if (_SystemVendor.toLowerCase().contentEquals("hp") && _SystemVersion.toLowerCase().contains("hp")) {
							    _SystemVersion =_SystemVersion.toLowerCase().replace("hp", "");
							}

							// The record itself is changed with put, so the stripped model stays
							// in _CSVValues and CombinationCheck later filters on it. Repeating
							// the strip for another local model name finds nothing more to remove.
							if (CVSValue.get("computerversion").toLowerCase().contains("hp")) {
									String model = CVSValue.get("computerversion").toLowerCase().replace("hp","") ;
								    CVSValue.put("computerversion", model) ;
							}

							if (!_SystemCertified) {
								// Both vendor and model must match the same record; a vendor match
								// alone against a record for another model leaves the flag false.
								_SystemCertified = Compare(CVSValue, "computervendor", _SystemVendor)
										&& Compare(CVSValue, "computerversion", _SystemVersion);
								logger.debug("_SystemCertified:" + _SystemCertified);

							}
						}
					}
					// Local cards are tried in order against this record until one matches.
					// _GCModels, _GCManufacturers and _GCDrivers are parallel lists, so index i
					// selects the same card in all three.
					for (i = 0; i < _GCModels.size(); i++) {
						if (!_GraphicCardCertified) {
							// Local card names are normalised to the naming used in the certified list
							if (_GCModels.get(i).contains("AMD")) {
								logger.debug("AMD Driver Case: {}", _GCModels.get(i));
								String newgc = _GCModels.get(i);
								String newgcM = _GCManufacturers.get(i);
								// The two long prefix forms are cut to the short prefix used in
								// the records; the second replace catches names that had no
								// trademark mark.
								if (newgc.contains("AMD Radeon (TM) Pro") || newgc.contains("AMD Radeon Pro")) {
									newgc = _GCModels.get(i).replace("AMD Radeon (TM) Pro", "Radeon Pro");
									newgc = newgc.replace("AMD Radeon Pro", "Radeon Pro");
								}
								if (newgc.contains("WX")) {
									// Rewrites that token in any case as uppercase, for example
									// "wx" becomes "WX".
									newgc = newgc.replaceAll("(?i)WX", "WX");
								}
								// The form with the ", Inc." suffix is tried first; after that
								// replacement the second test no longer finds its text, so only
								// one replacement applies.
								if (newgcM.contains("Advanced Micro Devices, Inc.")) {
									newgcM = _GCManufacturers.get(i).replace("Advanced Micro Devices, Inc.", "amd");
								}
								if (newgcM.contains("Advanced Micro Devices")) {
									newgcM = _GCManufacturers.get(i).replace("Advanced Micro Devices", "amd");
								}
								logger.debug("AMD Model Changed Name: {}", newgc);
								logger.debug("AMD Changed Name: {}", newgcM);
								userGraphicsCard = newgc;
								logger.debug("userGraphicsCard:" + userGraphicsCard);
								// csvGraphicsCard is static and holds the model of the last record
								// compared. The driver filter further down reads it after a match,
								// so it must be set before that point.
								csvGraphicsCard = CVSValue.get("gpumodel");
								logger.debug("csvGraphicsCard:" + csvGraphicsCard);
								_GraphicCardCertified = Compare(CVSValue, "gpumodel", newgc)
										&& Compare(CVSValue, "gpumanufacturer", newgcM);
								logger.debug("_GraphicCardCertified:" + _GraphicCardCertified);
							} else if (!_GCModels.get(i).toLowerCase().contains("laptop gpu")
									&& !_GCModels.get(i).toLowerCase().contains("nvidia")) {
								// Rewrites the list entry itself to the combined model name the
								// records use, so CombinationCheck later compares the rewritten
								// name too. A name that already holds the combined form is left as
								// it is.
								if (_GCModels.get(i).toLowerCase().contains("a40")
										|| _GCModels.get(i).toLowerCase().contains("a50")) {
									String intelGC = _GCModels.get(i);
									logger.debug("Intel Graphics card with a40 or a50:" + _GCModels.get(i));
									if (intelGC.contains("A40/A50")) {
										logger.debug("No change needed");
									} else if (intelGC.contains("A40") || intelGC.contains("A50")) {
										_GCModels.set(i, "Arc(TM) Pro A40/A50 Graphics");
									}
								}
								_GraphicCardCertified = Compare(CVSValue, "gpumodel", _GCModels.get(i))
										&& Compare(CVSValue, "gpumanufacturer", _GCManufacturers.get(i));
								logger.debug("_GraphicCardCertified:" + _GraphicCardCertified);
								userGraphicsCard = _GCModels.get(i);
								csvGraphicsCard = CVSValue.get("gpumodel");
								logger.debug("userGraphicsCard:" + userGraphicsCard);
								logger.debug("csvGraphicsCard:" + csvGraphicsCard);
							} else {
								logger.info("Graphics Card Contains Laptop GPU and/or NVIDIA: " + _GCModels.get(i));
								// Lowered, then stripped of the laptop suffix, the vendor prefix
								// with its trailing space, and the word "generation". For example
								// "Vendor X1000 8gb Laptop GPU" becomes "x1000 8gb " here and
								// "x1000  " after the size removal below; Compare trims the
								// leftover spaces. The results of the bare trim() calls are not
								// kept.
								String newgc = _GCModels.get(i).toLowerCase();
								if (newgc.contains("laptop gpu")) {
									newgc = newgc.replaceAll("(?i)Laptop GPU", "");
								}
								newgc.trim();
								if (newgc.contains("nvidia")) {
									newgc = newgc.replaceAll("(?i)NVIDIA ", "");
								}
								newgc.trim();
								if (newgc.contains("generation")) {
									newgc = newgc.replaceAll("(?i)Generation", "");
								}
								newgc.trim();
								csvGraphicsCard = CVSValue.get("gpumodel");
								// The record's model is changed in place and stays changed in
								// _CSVValues: hyphens become spaces and a size such as "8gb" is
								// removed. Both tests are case-sensitive, so "8GB" written in
								// capitals is kept.
								if (csvGraphicsCard.contains("-")) {
									csvGraphicsCard = csvGraphicsCard.replaceAll("-", " ");
									CVSValue.replace("gpumodel", csvGraphicsCard);
									logger.debug("modified csvGraphicsCard for comparison:" + CVSValue.get("gpumodel"));
								}
								if (csvGraphicsCard.contains("gb")) {
									csvGraphicsCard = csvGraphicsCard.replaceAll("\\d+gb", "");
									CVSValue.replace("gpumodel", csvGraphicsCard);
									logger.debug("modified csvGraphicsCard for comparison after removing nGB:"
											+ CVSValue.get("gpumodel"));
								}
								if (newgc.contains("-")) {
									newgc = newgc.replaceAll("-", " ");
								}
								if (newgc.contains("gb")) {
									newgc = newgc.replaceAll("\\d+gb", "");
								}
								userGraphicsCard = newgc;
								logger.debug("userGraphicsCard:" + userGraphicsCard);
								logger.debug("certified graphics card:" + csvGraphicsCard);
								_GraphicCardCertified = Compare(CVSValue, "gpumodel", newgc)
										&& Compare(CVSValue, "gpumanufacturer", _GCManufacturers.get(i));
								logger.debug("_GraphicCardCertified:" + _GraphicCardCertified);
							}

							// A match records which local card it was and that card's driver. The
							// driver is then checked against the versions of every record whose
							// model contains the matched model, so the same card certified on
							// another workstation also counts.
							if (_GraphicCardCertified) {
								_GraphicCardId = i;
								_GCDriverVersion = _GCDrivers.get(_GraphicCardId);
								logger.debug("_GraphicCardId for cetified GC: " + _GraphicCardId);
								logger.debug("_GraphicCard Driver Version: " + _GCDrivers.get(_GraphicCardId));
								Set<String> allDriverVersions = _CSVValues.stream().filter(e -> e.get("gpumodel").toLowerCase().contains(csvGraphicsCard.trim())).map(map -> map.get("gpudriverversion")).collect(Collectors.toSet());
								for(String driverVersion : allDriverVersions){
					                // The two compatibility rules do not stop the loop; only an
					                // exact, case-insensitive version match breaks out. Example:
					                // an installed 539.41 with 538.95 among the collected versions
					                // sets the flag through the first rule.
					                if(_GCDriverVersion.equals(compatibleGCDV1) && certifiedGCDVList1.contains(driverVersion)){
					    		        _DriverCertified = true ;
					                }
					                if(_GCDriverVersion.equals(compatibleGCDV2) && certifiedGCDVList2.contains(driverVersion)){
					    		        _DriverCertified = true ;
					                }
					            	if (driverVersion.equalsIgnoreCase(_GCDriverVersion)) {
					                	_DriverCertified = true;
	                        			break;

					                }

					            }
								logger.debug("_DriverCertified: " + _DriverCertified);
								logger.debug("_GCDriverVersion: " + _GCDriverVersion);
							}
						}
					}
					if (!_OSCertified) {
						// Any architecture text containing "64" is rewritten to "64-bit", so the
						// value compared is for example "Windows 11 64-bit". The field itself is
						// overwritten, so setCheckValue later shows "64-bit" as well.
						if (_OSArchitecture.contains("64 bits") || _OSArchitecture.contains("64")) {
							_OSArchitecture = "64-bit";
							logger.debug("_OSArchitecture:" + _OSArchitecture);
						}
						_OSCertified = Compare(CVSValue, "os", _OSVersion + " " + _OSArchitecture);
						logger.debug("_OSCertified:" + _OSCertified);
					}

					// Setting k to the size ends the loop after this record. The driver is not
					// part of the stop condition, so a record with a matching system, card and OS
					// ends the scan whatever its driver.
					if (_SystemCertified && _GraphicCardCertified && _OSCertified) {
						k = _CSVValues.size();
					}
				}

				// The version-level check runs only when the OS matched. _OSVersionCertified is
				// static, so otherwise it keeps the value left by an earlier instance in the same
				// JVM, false by default.
				if(_OSVersion.equalsIgnoreCase("Windows 10")){
						if (_OSCertified){
							Model_ComputerSystem_OSCertifiedVersions pModel_ComputerSystem_OSCertifiedVersions = new Model_ComputerSystem_OSCertifiedVersions();
							logger.debug("Os Edition: {} AND OSReleaseID : {} AND OSDisplayVersion : {}", _OSEdition,_OSReleaseId,_OSDisplayVersion);
							_OSVersionCertified = pModel_ComputerSystem_OSCertifiedVersions.IsWindows10SupportedVersion(_OSEdition,_OSDisplayVersion);
						}
					}

				if(_OSVersion.equalsIgnoreCase("Windows 11")){
						if (_OSCertified){
							Model_ComputerSystem_OSCertifiedVersions pModel_ComputerSystem_OSCertifiedVersions = new Model_ComputerSystem_OSCertifiedVersions();
							logger.debug("Os Edition: {} AND OSReleaseID : {} AND OSDisplayVersion : {}", _OSEdition,_OSReleaseId,_OSDisplayVersion);
							_OSVersionCertified = pModel_ComputerSystem_OSCertifiedVersions.IsWindows11SupportedVersion(_OSEdition,_OSDisplayVersion);
						}
					}

				// With no certified card, one card is chosen for the driver check. The first name
				// containing either discrete-vendor token wins and stops the loop; without one,
				// the last name of each integrated, mirror or platform kind is remembered. Those
				// are then used in that priority.
				if (!_GraphicCardCertified) {

					logger.debug("selecting the driver version if GC is not certified based on Final GC selection");
					String GraphicDisplay = "";
					String tempIntelGC = "";
					String tempMirrorOPGC = "";
					String tempMicrosoftGC = "";


					for (int i = 0; i < _GCNames.size(); i++) {
						String gc = _GCNames.get(i);
						if (gc.toLowerCase().contains("nvidia") || gc.toLowerCase().contains("amd")) {
							if (!GraphicDisplay.toLowerCase().contains("nvidia")
									&& !GraphicDisplay.toLowerCase().contains("amd")) {
								GraphicDisplay += gc;
							}
							break;
						} else if (gc.toLowerCase().contains("intel")) {
							tempIntelGC = gc;
						} else if (gc.toLowerCase().contains("mirror")) {
							tempMirrorOPGC = gc;
						} else if (gc.toLowerCase().contains("microsoft")) {
							tempMicrosoftGC = gc;
						}
					}

					String s = GraphicDisplay.toLowerCase();
					logger.debug("s: " + s);

					if (s != null && !s.contains("nvidia") && !s.contains("amd")) {
						if (!tempIntelGC.isBlank()) {
							GraphicDisplay += tempIntelGC;
						} else if (!tempMirrorOPGC.isBlank()) {
							GraphicDisplay += tempMirrorOPGC;
						} else if (!tempMicrosoftGC.isBlank()) {
							GraphicDisplay += tempMicrosoftGC;
						} else {
							GraphicDisplay = "NOT Available";
						}
					}

					logger.debug("Selected GC for Final Display when GC is KO:" + GraphicDisplay);
					// The marker text "NOT Available" is never a card name, so it gives -1. The
					// second search then looks for a discrete name and, when none exists, i stays
					// -1 and the driver step below is skipped.
					int i = _GCNames.indexOf(GraphicDisplay);
					if (i == -1) {
						for (int j = 0; j < _GCNames.size(); j++) {
							String stringGC = _GCNames.get(j);
							if (stringGC.trim().toLowerCase().contains("nvidia")
									|| stringGC.trim().toLowerCase().contains("amd")) {
								i = j;
								logger.debug("stringGC: " + stringGC + " ==> At index of" + j);
								break;
							}
						}
					}
					// Replaces _GCDriverVersion with the chosen card's driver. The filter and
					// Compare use the same trimmed, case-insensitive equality, so the first
					// collected record sets the flag. The driver therefore counts as certified
					// exactly when some record lists the installed version.
					if (!_DriverCertified && i >= 0 && (_GCDrivers.size() > i)) {
						_GCDriverVersion = _GCDrivers.get(i);
						List<Map<String, String>> collectedRecords = _CSVValues.stream()
								.filter(s1 -> _GCDriverVersion.trim()
										.equalsIgnoreCase(s1.get("gpudriverversion").trim()))
								.collect(Collectors.toList());
						logger.debug("collectedRecords:" + collectedRecords);
						logger.debug("collectedRecords size for matching driver version:" + collectedRecords.size());
						int count = 0;
						for (Map<String, String> singleRecord : collectedRecords) {
							if (!_DriverCertified) {
								_DriverCertified = Compare(singleRecord, "gpudriverversion", _GCDriverVersion);
								logger.debug("_DriverCertified for display at " + count + " :" + _DriverCertified);
							}
							if(_GCDriverVersion.equals(compatibleGCDV1) && certifiedGCDVList1.contains(singleRecord.get("gpudriverversion"))){
				                 _DriverCertified = true ;
				            }
				            if(_GCDriverVersion.equals(compatibleGCDV2) && certifiedGCDVList2.contains(singleRecord.get("gpudriverversion"))){
				                 _DriverCertified = true ;
				            }



							if (_DriverCertified) {
								break;
							}
							count ++;
						}
					}
				}
				logger.debug("_SystemCertified: " + _SystemCertified);
				logger.debug("_OSCertified: " + _OSCertified);
				logger.debug("_GraphicCardCertified: " + _GraphicCardCertified);
				logger.debug("_DriverCertified: " + _DriverCertified);

				// Runs after every independent flag is final, because CombinationCheck reads
				// _GCDriverVersion, the possibly rewritten _GCModels and the records edited in
				// place during the scan.
				CombinationCheck();
				logger.debug("_SystemCertifiedCombination:" + _SystemCertifiedCombination);
				logger.debug("_OSCertifiedCombination:" + _OSCertifiedCombination);
				logger.debug("_GraphicCardCertifiedCombination:" + _GraphicCardCertifiedCombination);
				logger.debug("_DriverCertifiedCombination:" + _DriverCertifiedCombination);

			} else {
				logger.debug("Unable to get the CSV file due to network issues");
				onlineFlag = false;
			}

			logger.debug("_SystemCertified: " + _SystemCertified);
			logger.debug("_OSCertified: " + _OSCertified);
			logger.debug("_GraphicCardCertified: " + _GraphicCardCertified);
			logger.debug("_DriverCertified: " + _DriverCertified);
		} catch (Exception e) {
			logger.error("Exception in computer model, check skipped :" + e.getMessage());
		}

	}

	/**
	 * Reads the record value by key and compares it with the local value passed second; both are
	 * trimmed and lowered, and only full equality counts. Example: record " Windows 11 64-bit"
	 * against "windows 11 64-bit" gives true. A missing key makes get return null, and the trim
	 * then throws, which the surrounding catch handles.
	 */
	private boolean Compare(Map<String, String> data, String SystemeTag, String CSVTag) {
	    String csv_Value = data.get(SystemeTag).trim().toLowerCase();
	    String user_Value = CSVTag.trim().toLowerCase();
	    logger.debug("{} vs {}  ", csv_Value , user_Value);
        boolean equals = csv_Value.equalsIgnoreCase(user_Value);
        if(equals){
            logger.debug("exact matching found");
        } else {
            logger.debug("exact matching not found");
        }
        return equals;
	}

	/**
	 * Collects every record for this vendor and model and scores each one, with 1 for the card, 3
	 * for the OS and 5 for the driver. It then picks final_Map, rebuilds the four combination
	 * flags and _ConfigCertified from that record's score, and writes the reason text used in
	 * setCheckValue. If no record matches the vendor and model, the result is the
	 * manufacturer-and-model reason.
	 */
	private void CombinationCheck() {
	try {
		_SystemCertifiedCombination = false;
		_OSCertifiedCombination = false;
		_GraphicCardCertifiedCombination = false;
		_DriverCertifiedCombination = false;
		logger.debug("Started computation For CombinationCheck");

		List<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
		// One pass per local model name. A record matching two names is added twice, which only
		// means it is scored twice.
		for (String _SystemNameListItem : _SystemNameList ) {

			if (_SystemVendor.contentEquals("Lenovo")) {
				if (_SystemNameListItem.contains("2i")) {
					_SystemNameListItem = _SystemNameListItem.replace("2i", "2");
					logger.debug("Special Case of Lenovo NEW Value: {}", _SystemNameListItem);
				}
				if (_SystemNameListItem.contains("2a")) {
					_SystemNameListItem = _SystemNameListItem.replace("2a", "2");
					logger.debug("Special Case of Lenovo NEW Value: {}", _SystemNameListItem);
				}
			}

			// As in the constructor's scan, "hp" is dropped from an HP model and from the records,
			// whether or not that scan reached them.
			if (_SystemVendor.toLowerCase().contentEquals("hp") && _SystemNameListItem.toLowerCase().contains("hp")) {
				_SystemNameListItem = _SystemNameListItem.toLowerCase().replace("hp", "");
			}

			final String systemVendor = _SystemVendor;
			final String systemModel = _SystemNameListItem;

			logger.debug("model:" + systemModel);
			logger.debug("manufacturer:" + systemVendor);

			logger.debug("creating a list of all configuration which matches with model and manufacturer");
			// Parenthesised parts are removed from the record model before comparing, lazily one
			// by one, so "Z4 G5 (Tower)" compares as "Z4 G5". Only lowercase occurrences of the
			// two letters are removed here, and the vendor must match exactly apart from case and
			// outer spaces.
			tempList = _CSVValues.stream()
					.filter(e -> systemVendor.trim().equalsIgnoreCase(e.get("computervendor").trim()))
					.filter(e -> systemModel.trim().equalsIgnoreCase(e.get("computerversion").replaceAll("\\(.*?\\)", "").replace("hp", "").trim()))
					.collect(Collectors.toList());

			if (!tempList.isEmpty()) {
                logger.debug("tempList is not empty");
				filteredList.addAll(tempList);
				tempList.clear();
			}

		}

		List<Map<String, String>> allOKList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> twoOKList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> oneOKList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> allKOList = new ArrayList<Map<String, String>>();

		if (!filteredList.isEmpty()) {
			_SystemCertifiedCombination = true;
			logger.debug("_SystemCertifiedCombination:" + _SystemCertifiedCombination);

			for (Map<String, String> map : filteredList) {
				int sum=0;
				// The three flags are reset for each record, so each score describes that record
				// alone.
				_OSCertifiedCombination = false;
				_GraphicCardCertifiedCombination = false;
				_DriverCertifiedCombination = false;

				if (!_OSCertifiedCombination) {
					if (_OSArchitecture.contains("64 bits") || _OSArchitecture.contains("64")) {
						_OSArchitecture = "64-bit";
					}
					_OSCertifiedCombination = Compare(map, "os", _OSVersion + " " + _OSArchitecture);
					logger.debug("_OSCertifiedCombination:" + _OSCertifiedCombination);

				}

				// An OS match is narrowed to the exact edition and display version for the two
				// Windows releases that have such lists; other OS names keep the plain match.
				if(_OSVersion.equalsIgnoreCase("Windows 10") && _OSCertifiedCombination){
						Model_ComputerSystem_OSCertifiedVersions pModel_ComputerSystem_OSCertifiedVersions = new Model_ComputerSystem_OSCertifiedVersions();
                        logger.debug("Os Edition: {} AND OSReleaseID : {} AND OSDisplayVersion : {}", _OSEdition,_OSReleaseId,_OSDisplayVersion);
						_OSCertifiedCombination = pModel_ComputerSystem_OSCertifiedVersions.IsWindows10SupportedVersion(_OSEdition,_OSDisplayVersion);
					}

				if(_OSVersion.equalsIgnoreCase("Windows 11") && _OSCertifiedCombination){
						Model_ComputerSystem_OSCertifiedVersions pModel_ComputerSystem_OSCertifiedVersions = new Model_ComputerSystem_OSCertifiedVersions();
                        logger.debug("Os Edition: {} AND OSReleaseID : {} AND OSDisplayVersion : {}", _OSEdition,_OSReleaseId,_OSDisplayVersion);
						_OSCertifiedCombination = pModel_ComputerSystem_OSCertifiedVersions.IsWindows11SupportedVersion(_OSEdition,_OSDisplayVersion);
					}

				// Same card normalisation as the constructor's scan, repeated per record because
				// each record can carry a different model.
				for(int i = 0; i < _GCModels.size(); i++){
					logger.debug("Checking Graphics Card");
					if(!_GraphicCardCertifiedCombination){
						logger.debug("_GraphicCardCertifiedCombination before: " + _GraphicCardCertifiedCombination);
						if (_GCModels.get(i).contains("AMD")) {
							logger.debug("AMD Driver Case: {}", _GCModels.get(i));
							String newgc = _GCModels.get(i);
							String newgcM = _GCManufacturers.get(i);
							if (newgc.contains("AMD Radeon (TM) Pro") || newgc.contains("AMD Radeon Pro")) {
								newgc = _GCModels.get(i).replace("AMD Radeon (TM) Pro", "Radeon Pro");
								newgc = newgc.replace("AMD Radeon Pro", "Radeon Pro");
							}
							if (newgc.contains("WX")) {
								newgc = newgc.replaceAll("(?i)WX", "WX");
							}
							if (newgcM.contains("Advanced Micro Devices, Inc.")) {
								newgcM = _GCManufacturers.get(i).replace("Advanced Micro Devices, Inc.", "amd");
							}
							if (newgcM.contains("Advanced Micro Devices")) {
								newgcM = _GCManufacturers.get(i).replace("Advanced Micro Devices", "amd");
							}
							logger.debug("AMD Model Changed Name: {}", newgc);
							logger.debug("AMD Changed Name: {}", newgcM);
							_GraphicCardCertifiedCombination = Compare(map, "gpumodel", newgc)
									&& Compare(map, "gpumanufacturer", newgcM);
							logger.debug("_GraphicCardCertifiedCombination:" + _GraphicCardCertifiedCombination);
						} else {
							logger.debug("Graphics Card is NOT AMD");
							if (!_GCModels.get(i).toLowerCase().contains("laptop gpu")
									&& !_GCModels.get(i).toLowerCase().contains("nvidia")) {
								_GraphicCardCertifiedCombination = Compare(map, "gpumodel", _GCModels.get(i))
									&& Compare(map, "gpumanufacturer", _GCManufacturers.get(i));
								logger.debug("_GraphicCardCertifiedCombination:" + _GraphicCardCertifiedCombination);
							} else {
								logger.info("Graphics Card Contains Laptop GPU or NVIDIA:" + _GCModels.get(i));
								String newgc = _GCModels.get(i).toLowerCase();
								if (newgc.contains("laptop gpu")) {
									newgc = newgc.replaceAll("(?i)Laptop GPU", "");
								}
								newgc.trim();
								if (newgc.contains("nvidia")) {
									// Unlike the constructor's scan, the vendor word is removed
									// here without needing a following space; Compare trims
									// whatever spaces remain.
									newgc = newgc.replaceAll("(?i)NVIDIA", "");
								}
								newgc.trim();
								if (newgc.contains("generation")) {
									newgc = newgc.replaceAll("(?i)Generation", "");
								}
								newgc.trim();
								// Edits the record in place, like the constructor's scan, so a
								// record already edited there does not change again.
								if (map.get("gpumodel").contains("-")) {
									String gpumodelString = map.get("gpumodel");
									gpumodelString = gpumodelString.replaceAll("-", " ");
									map.replace("gpumodel", gpumodelString);
								}
								if (map.get("gpumodel").contains("gb")) {
									String gpumodelString = map.get("gpumodel");
									gpumodelString = gpumodelString.replaceAll("\\d+gb", "");
									map.replace("gpumodel", gpumodelString);
								}
								if (newgc.contains("-")) {
									newgc = newgc.replaceAll("-", " ");
								}
								if (newgc.contains("gb")) {
									newgc = newgc.replaceAll("\\d+gb", "");
								}
								_GraphicCardCertifiedCombination = Compare(map, "gpumodel", newgc)
										&& Compare(map, "gpumanufacturer", _GCManufacturers.get(i));
								logger.debug("_GraphicCardCertifiedCombination:" + _GraphicCardCertifiedCombination);
							}
						}

						// A matching card overwrites _GraphicCardId, which setCheckValue later
						// uses to show the card name. The driver compared is that card's own
						// entry; when the drivers list is shorter than the index, the version
						// stays "" and neither compatibility rule applies.
						if (_GraphicCardCertifiedCombination) {

							_GraphicCardId = i;
							logger.debug("_GraphicCardId: " + _GraphicCardId);
							logger.debug("_GraphicCard Driver Version: "
									+ _GCDrivers.get(_GraphicCardId));
							String _GCDriverVersionCombination = "";
							if(!_DriverCertifiedCombination){
								logger.debug("_DriverCertifiedCombination before:" + _DriverCertifiedCombination);
								if (_GCDrivers.size() > _GraphicCardId) {
					                 _GCDriverVersionCombination = _GCDrivers.get(_GraphicCardId);
					                 logger.debug("_GCDriverVersionCombination: " + _GCDriverVersionCombination);

					            	_DriverCertifiedCombination = Compare(map, "gpudriverversion", _GCDriverVersionCombination);

				      			}

				      			if(_GCDriverVersionCombination.equals(compatibleGCDV1)  && certifiedGCDVList1.contains(map.get("gpudriverversion"))){
				    				_DriverCertifiedCombination = true ;
				    			}

				    			if(_GCDriverVersionCombination.equals(compatibleGCDV2)  && certifiedGCDVList2.contains(map.get("gpudriverversion"))){
				    				_DriverCertifiedCombination = true ;
				    			}
					                	
					            logger.debug("_DriverCertifiedCombination after:" + _DriverCertifiedCombination);

					        }
			    		} else{
			    			// For a card that does not match this record, the driver flag is
			    			// recomputed from the constructor's _GCDriverVersion. Each further
			    			// non-matching card overwrites it with the same result, so without a
			    			// matching card this comparison decides the driver score.
			    			_DriverCertifiedCombination = Compare(map, "gpudriverversion", _GCDriverVersion);
			    			if(_GCDriverVersion.equals(compatibleGCDV1)  && certifiedGCDVList1.contains(map.get("gpudriverversion"))){
				    		     _DriverCertifiedCombination = true ;
				    		}
				    		if(_GCDriverVersion.equals(compatibleGCDV2)  && certifiedGCDVList2.contains(map.get("gpudriverversion"))){
				    		     _DriverCertifiedCombination = true ;
				    		}
				    		logger.debug("_DriverCertifiedCombination after _GraphicCardCertifiedCombination is False :"+_DriverCertifiedCombination);

			    		}
						logger.debug("_GraphicCardCertifiedCombination after: " + _GraphicCardCertifiedCombination);
					}
				}



				// An installed compatibleGCDV1 turns the driver flag on for every record, whatever
				// that record lists, so such records score at least 5.
				if(_GCDriverVersion.equals(compatibleGCDV1)){
				    		     _DriverCertifiedCombination = true ;
				    		}

				// Score: graphics card 1, OS 3, driver 5; 9 means the whole combination matches
				if (_GraphicCardCertifiedCombination) {
					sum=sum+1;
				}
				if (_OSCertifiedCombination) {
					sum=sum+3;
				}
				if (_DriverCertifiedCombination) {
					sum=sum+5;
				}

				// The score is stored in the shared record map as text; the selection and the
				// final switch read it back from there.
				map.put("assignedValue", sum + "");
				logger.debug("Total_SUM:" + sum);
				// The three weights give eight distinct sums: 1, 3 and 5 mean one part, 4, 6 and 8
				// mean two parts, 9 means all three and 0 means none. For example card plus driver
				// gives 6, which goes to twoOKList; 2 and 7 cannot occur.
				switch (sum ) {

					case 1: oneOKList.add(map);

					break;

					case 3: oneOKList.add(map);

					break;

					case 4: twoOKList.add(map);

					break;

					case 5: oneOKList.add(map);

					break;

					case 6: twoOKList.add(map);

					break;

					case 8: twoOKList.add(map);

					break;
					
					case 9: allOKList.add(map);

					break;

					case 0: allKOList.add(map);

					break;

				
				}

				logger.debug("Sum checked");
				// A full match ends the scoring, so records after it are never scored or listed.
				if (sum==9) {
					break;
				}
				
				
				
			}
		} else {
			_SystemCertifiedCombination = false;
			_OSCertifiedCombination = false;
			_GraphicCardCertifiedCombination = false;
			_DriverCertifiedCombination = false;

		}

		logger.debug("_SystemCertifiedCombination:" + _SystemCertifiedCombination);
		logger.debug("_OSCertifiedCombination:" + _OSCertifiedCombination);
		logger.debug("_GraphicCardCertifiedCombination:" + _GraphicCardCertifiedCombination);
		logger.debug("_DriverCertifiedCombination:" + _DriverCertifiedCombination);

		// Priority is the all-OK list first, then two parts, then one part, then none. Inside a
		// group the lowest score wins, and on a tie the first record in filteredList order wins.
		// Example: two-part scores 8 then 6 give lowestValue 6, and the record scored 6 becomes
		// final_Map.
		if (_SystemCertifiedCombination){
			try {

				int lowestValue = -1;

				if (!allOKList.isEmpty()) {
					for (Map<String, String> map : allOKList) {
						if (map.get("assignedValue").equals("9")) {
							final_Map = map;
							logger.debug("allOKList final_Map");
							break;
						}
					}
				} else if (!twoOKList.isEmpty()) {

					for (Map<String, String> map : twoOKList) {
						String stringValue = map.get("assignedValue");
					    int currentValue = Integer.parseInt(stringValue);

					    if (lowestValue == -1) {
					        lowestValue = currentValue;
					    }

					    if (currentValue < lowestValue) {
					        lowestValue = currentValue;
					    }

					    // Four is the smallest two-part score, and one the smallest one-part score
					    // further down, so the scan stops early when it is seen.
					    if (lowestValue == 4) {
					    	break;
					    }
					}

					for (Map<String, String> map : twoOKList) {

						if (map.get("assignedValue").equals("" + lowestValue)) {
							final_Map = map;
							logger.debug("twoOKList final_Map");
							break;
						}
					}

				} else if (!oneOKList.isEmpty()) {

					for (Map<String, String> map : oneOKList) {
						String stringValue = map.get("assignedValue");
					    int currentValue = Integer.parseInt(stringValue);

					    if (lowestValue == -1) {
					        lowestValue = currentValue;
					    }

					    if (currentValue < lowestValue) {
					        lowestValue = currentValue;
					    }

					    if (lowestValue == 1) {
					    	break;
					    }
					}

					for (Map<String, String> map : oneOKList) {

						if (map.get("assignedValue").equals("" + lowestValue)) {
							final_Map = map;
							logger.debug("oneOKList final_Map");
							break;
						}
					}

				} else if (!allKOList.isEmpty()) {

					for (Map<String, String> map : allKOList) {
						if (map.get("assignedValue").equals("0")) {
							final_Map = map;
							logger.debug("allKOList final_Map");
							break;
						}
					}
				}

				logger.debug("final_Map: " + final_Map);

			} catch (Exception e) {
				logger.error(e.getMessage());
				logger.error("", e.fillInStackTrace());
			}

		}
		} catch (Exception e) {
			logger.error("Exception in New Combination Check01:" + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		// The chosen record's driver becomes certifiedGCDriverVersion, which is static and read by
		// setCheckValue and setCheckStatus. An installed compatible version whose paired list
		// holds that driver also makes the independent driver flag true.
		if (final_Map != null && !final_Map.isEmpty() && !final_Map.isEmpty() && _SystemCertifiedCombination) {
			certifiedGCDriverVersion = final_Map.get("gpudriverversion");
			if(_GCDriverVersion.equals(compatibleGCDV1) && certifiedGCDriverVersion != null && !certifiedGCDriverVersion.isEmpty() && certifiedGCDVList1.contains(certifiedGCDriverVersion)){
				 _DriverCertified = true ;
		    }
		    else if(_GCDriverVersion.equals(compatibleGCDV2) && certifiedGCDriverVersion != null && !certifiedGCDriverVersion.isEmpty() && certifiedGCDVList2.contains(certifiedGCDriverVersion)){
		         _DriverCertified = true ;
		    }
		}
		if (final_Map != null && !final_Map.isEmpty() && !final_Map.isEmpty() && _SystemCertifiedCombination) {

			Map<String, String> result_map = final_Map;
			String intValue = result_map.get("assignedValue");
			logger.debug("intValue: "+ intValue);
			// The flags still describe the last record scored, which may not be the one chosen, so
			// they are rebuilt from the chosen record's score. Only 9 sets _ConfigCertified; any
			// other text leaves the flags untouched.
			switch(intValue) {

				case "0" : _OSCertifiedCombination= false;
							_GraphicCardCertifiedCombination = false;
							_DriverCertifiedCombination = false;
							_ConfigCertified = false;
							break;

				case "9" : _OSCertifiedCombination= true;
							_GraphicCardCertifiedCombination = true;
							_DriverCertifiedCombination = true;
							_ConfigCertified = true;
							break;

				case "1" : _OSCertifiedCombination= false;
							_GraphicCardCertifiedCombination = true;
							_DriverCertifiedCombination = false;
							_ConfigCertified = false;
							break;

				case "3" : _OSCertifiedCombination= true;
							_GraphicCardCertifiedCombination = false;
							_DriverCertifiedCombination = false;
							_ConfigCertified = false;
							break;

				case "4" : _OSCertifiedCombination= true;
							_GraphicCardCertifiedCombination = true;
							_DriverCertifiedCombination = false;
							_ConfigCertified = false;
							break;
				case "5" : _OSCertifiedCombination= false;
							_GraphicCardCertifiedCombination = false;
							_DriverCertifiedCombination = true;
							_ConfigCertified = false;
							break;
				case "6" : _OSCertifiedCombination= false;
							_GraphicCardCertifiedCombination = true;
							_DriverCertifiedCombination = true;
							_ConfigCertified = false;
							break;
				case "8" : _OSCertifiedCombination= true;
							_GraphicCardCertifiedCombination = false;
							_DriverCertifiedCombination = true;
							_ConfigCertified = false;
							break;
				default : String temp ="";





			}

		}

		try {
		// Builds the reason suffix for the configuration row. Traces: OS, card and driver all
		// failing gives " due to your Operating System and Graphics Card". OS failing with card
		// certified and driver failing gives " due to your Operating System and Driver Version".
		// Only the driver failing gives " due to your Graphics Card Driver Version".
		if (final_Map != null && !final_Map.isEmpty() && !final_Map.isEmpty() && _SystemCertifiedCombination) {

			if (!_OSCertifiedCombination) {
				_CombinationResult = " due to your Operating System";
			}

			if (!_GraphicCardCertifiedCombination) {
				if (_CombinationResult.contains("Operating System")) {
					_CombinationResult = _CombinationResult + " and Graphics Card";
				} else {
					_CombinationResult = " due to your Graphics Card";
				}
			}

			if (!_DriverCertifiedCombination) {
				if (_CombinationResult.contains("Operating System") && !_CombinationResult.contains("Graphics Card")) {
					_CombinationResult = _CombinationResult + " and Driver Version";
				} else if (!_CombinationResult.contains("Operating System") && _CombinationResult.contains("Graphics Card")) {
					_CombinationResult = "" + _CombinationResult;
				} else if (!_CombinationResult.contains("Operating System") && !_CombinationResult.contains("Graphics Card")) {
					_CombinationResult = " due to your Graphics Card Driver Version";
				}
			}
		
		} else {
			// No chosen record, or no record for this vendor and model, points the reason at the
			// manufacturer and model.
			_CombinationResult = " due to your Manufaturer and Model";
		}

		} catch (Exception e) {
				logger.error("Exception while reading final_map:" + e.getMessage());
				logger.error("", e.fillInStackTrace());
		}

	}

	@Override
	protected void setCheckName() {

		// Sets the heading as an inline image from a data URI followed by the check title.
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACkAAAApCAYAAACoYAD2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAE6SURBVFhHY/wPBAyDHDBB6UENhoQjEdH98gZDxYq3DPv/gXkDB5jYGJoiTBncxaF8IICH5NtrHwfegSDw7xfDjmuvoRwIgIfk2/0nGbwu/AEL8rIyMUixgJn0A3/+Mdz8DWFaGagx9DuKQjhAgNWR0S7WDHm6YCb9wOULDOZ7voKZ6I4czd3UAqOOpBYYdSS1wKgjqQVGHUktMOpIaoFRR1ILjDqSWmDUkdQCo46kFhh1JLXAqCOpBYYdSS0w6khqgSHhyKHbpR1ogLNLK6zFz+A4GCKfiY3BQwvhQBBAjAURDV4zbJp7i6H1E5RLLOATZNiWrMUgDOWSAkZzN7XA0CqC8IIPDxjW7HvLsP/VL4bP//4x3P/JwPALKkUKEGZnYhBhYmJQEONmCHXSYdAVgEoQAMQ5EmnEi1qAlJG7YRTdAwxGcze1DAMDALxQdyFI7tDDAAAAAElFTkSuQmCC\" alt=\"\" />"
						+ "<div>Hardware and Software Configurations</div>";
	}

	@Override
	protected void setCheckValue() {
		logger.debug("HW & SW Check Final Values");
		List<String> _valueList1 = new ArrayList<String>();
		Utils_BrowserVersion.initializeBrowserVersions();


		// The configuration row comes first when the chosen record is not a full match. The same
		// list is put under "1" again at the end, so the rows added later still reach the map.
		if(!_ConfigCertified)
		{
		_valueList1.add(
					"The below combination of Hardware and Software Configuration does not belong to the list of Certified Workstations" +
				_CombinationResult + "<br><br><strong>What to do?</strong><br>Refer to the list of "
							+ certifiedWSLink + " and accordingly upgrade your configuration");
		logger.debug("The below combination of Hardware and Software Configuration does not belong to the list of Certified Workstations"
				+ _CombinationResult + "<br><br><strong>What to do?</strong><br>Refer to the list of "
							+ certifiedWSLink + " and accordingly upgrade your configuration");
		_valueMap.put("1", _valueList1);

		}

		// Offline output replaces the manufacturer row. The trust-store flag from X53ProxyHelper
		// selects the wording that points at blocked secure access rather than at the network.
		if (_CSVValues != null && _CSVValues.isEmpty()) {
			String message1 = "Manufacturer and Model: Unable to get the certified configurations list from internet"
					+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to check your network connection";

			if (!X53ProxyHelper.isDefaultTrustStoreAccessible_FLAG) {
				message1 = "Manufacturer and Model: Unable to get the certified configurations list from internet." +
								"<br>Reason: Secure connection using the system's trust store failed. This might be due to restricted access." +
								"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to allow access.";	
				
			}

			_valueList1.add(message1);
			logger.debug("message1:" + message1);

		} else if (_SystemVendor.isEmpty() &&
					_SystemVersion.isEmpty() &&
						_SystemNameList.isEmpty()) {
			_valueList1.add("Manufacturer and Model: Information not available");
			logger.debug("Manufacturer and Model: Information not available");
		} else {
			String SystemValue = "";

			for (String SystemNameItem : _SystemNameList) {
				SystemValue = SystemValue+  " " + SystemNameItem;
			}



			// With _SystemVersion empty, a vendor V and one model "V Z4" give "V" + " " + "" + " "
			// + " V Z4", that is "V   V Z4" with three spaces. This is the shape the pattern below
			// collapses into a single vendor token.
			String _s = _SystemVendor + " " + _SystemVersion + " " + SystemValue;
			
			// Both branches produce the same text; whether the model is certified shows only in
			// setCheckStatus.
			if (_SystemCertified) {

				if (_s.contains("HP   HP")) {
					_s = _s.replaceAll("(?i)HP   HP", "HP");
					_valueList1.add("Manufacturer and Model: " + _s);
					logger.debug("Manufacturer and Model: " + _s);
				} else {
					_valueList1.add(
							"Manufacturer and Model: " + _SystemVendor + " " + _SystemVersion + " " + SystemValue);
					logger.debug("Manufacturer and Model: " + _SystemVendor + " " + _SystemVersion + " " + SystemValue);

				}

			} else {

				if (_s.contains("HP   HP")) {
					_s = _s.replaceAll("(?i)HP   HP", "HP");
					_valueList1.add("Manufacturer and Model: " + _s);
					logger.debug("Manufacturer and Model: " + _s);
				} else {
					_valueList1
							.add("Manufacturer and Model: " + _SystemVendor + " " + _SystemVersion + " " + SystemValue);
					logger.debug("Manufacturer and Model: " + _SystemVendor + " " + _SystemVersion + " " + SystemValue);
				}

			}
		}

		//AVX Check Starts
		String assetsFolder = "/assets/";
		// AVX probe: copies the bundled helper executable from the classpath into the temp
		// directory in 4096-byte chunks, runs it through cmd.exe and reads its output. A missing
		// resource gives a null stream whose read throws, so the catch sets _AVX false.
		String avx = "TestProject.exe";
		String temp = System.getProperty("java.io.tmpdir");

		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = Model_ComputerSystem.class.getResourceAsStream(assetsFolder + avx);
			if (inStream == null) {
				 logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + avx);
			}


			byte[] buffer = new byte[4096];
			int readBytes;

			outStream = new FileOutputStream(temp + File.separator + "TestProject.exe");
			while ((readBytes = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, readBytes);
			}
			inStream.close();
			outStream.close();

		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			_AVX = false;			
		}

		File myFile = new File(temp + File.separator + "TestProject.exe");
		Process process;
		try {
			// Only the last output line is kept. AVX counts as supported when that line does not
			// contain "NOT", and no output at all counts as unsupported.
			process = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", myFile.getPath()});
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			String result = null;
			while ((line = input.readLine()) != null) {
				result = line;
			}
			logger.debug("Result from AVX is: {}",result);
			if(result != null){
                if (!result.contains("NOT")) {
                    logger.debug("AVX extensions are supported for CPU");
					_AVX = true;
				} else {
					logger.debug("AVX extensions are NOT supported for CPU");
					_AVX = false;
				}
			} else {
                logger.debug("Ensure that AVX extensions are supported for CPU");
				_AVX = false;
			}
		} catch(Exception e) {
            logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			_AVX = false;
		}
		// The copied executable is deleted after the run, whether or not the run succeeded.
		myFile.delete();

        // Falls back to the registry whenever the first probe ended false, including when the
        // helper could not be copied or run.
        if(!_AVX)
		{
			String featureSetValue = null;
			logger.debug("reading inputs for AVX extension, as 1st test failed");

			try {
				Process process1 = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0\" /v FeatureSet");

				BufferedReader reader = new BufferedReader(new InputStreamReader(process1.getInputStream()));
				String line;

				while ((line = reader.readLine()) != null) {
					// reg query indents its value lines, so splitting on whitespace yields an
					// empty first element; the name, type and value then sit at indexes 1, 2 and
					// 3.
					if (line.contains("FeatureSet")) {
						String[] parts = line.split("\\s+"); // Split by whitespace
						featureSetValue = parts[3]; // The value is the 4th element in the split result
						break;
					}
				}

				reader.close();

				if (featureSetValue != null && featureSetValue.startsWith("0x")) {
					String hexValue = featureSetValue.substring(2); // Remove "0x"
					String binaryValue = hexToBinary(hexValue);

					// Index 27 counts from the left of a binary string that has no leading zeros.
					// The length test stops charAt from throwing on short values, and an
					// unparsable value gives "" from hexToBinary, which also ends as unsupported.
					if (binaryValue.length() > 27 && binaryValue.charAt(27) == '1') {
						logger.debug("AVX (Advanced Vector Extensions) is supported.");
						_AVX = true;
					} else {
						logger.debug("AVX (Advanced Vector Extensions) is not supported.");
						_AVX = false;
					}
				} else {
					logger.debug("Failed to retrieve FeatureSet value.");
					_AVX = false;
				}

			} catch (Exception e) {
				logger.error("EXception while alternatively checking AVX: ", e.fillInStackTrace());
				_AVX = false;

			}

		}
		//AVX Check Ends


		if (_AVX == false) {
			logger.debug("Final AVX result is KO");

			_valueList1.add("AVX extensions are NOT supported for CPU");

		} else {
			logger.debug("Final AVX result is OK");
			_valueList1.add("AVX extensions are supported for CPU");

		}

		// The OS row uses the same offline and trust-store wording choice as the manufacturer row.
		if (_CSVValues.isEmpty()) {
			String message2 = "OS: Unable to get the certified configurations list from internet" +
							"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to check your network connection";

			if (!X53ProxyHelper.isDefaultTrustStoreAccessible_FLAG) {
				message2 = "OS: Unable to get the certified configurations list from internet" +
								"<br>Reason: Secure connection using the system's trust store failed. This might be due to restricted access." +
								"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to allow access.";				
			}

			_valueList1.add(message2);
			logger.debug("message2:" + message2);
		} else {

			if (!_OSCaption.isEmpty() && !_OSArchitecture.isEmpty()) {
				String win11Link = "<a href=\"https://media.vendor-support.example/support/certfied_sotfware/Windows11/Windows-11-support-DS-products.pdf\" target=\"_blank\"><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Support Policy on Windows 11</a>";
				String message1 = "Operating System: " + _OSCaption + " " + _OSArchitecture;
				String message2 = "<br><br><strong>What to do?</strong><br>Please upgrade your Operating System configuration to Windows 11 <br>according to the "
						+ win11Link;

				String message3 = 
				"<br><br><span style=\"color: #FFA500; font-weight: bold; font-size: 16px;\">&#9888; </span>Warning: Consequently to <a href=\"https://www.microsoft.com/en-us/windows/end-of-support?r=1\" target=\"_blank\">Microsoft announcement</a>, Acme Software has stopped providing Support Services on Windows 10 after October 14, 2025. <br>We recommend upgrading to Windows 11 to ensure continued support. <br> Please refer to <a href=\"https://www.vendor-support.example/support/news/reminder-important-notice-related-support-our-software-products-windows-10-1\" target=\"_blank\">support news</a> for more details.";

				// Upgrade advice plus the end-of-support warning appear only when the chosen
				// record's OS names Windows 11 while the local caption names Windows 10; otherwise
				// the row shows the caption and architecture. The branch below does the same with
				// the display version added.
				if (_OSDisplayVersion.isEmpty()) {
					if (final_Map != null && !final_Map.isEmpty() 
						&& final_Map.get("os").trim().toLowerCase().contains("windows 11")
						&& _OSCaption.trim().toLowerCase().contains("windows 10")) {
						_valueList1.add(message1 + message2+message3);
						logger.debug(message1 + message2+ message3);
					} else {
						_valueList1.add(message1);
						logger.debug(message1);
					}
				} else {

						if (final_Map != null && !final_Map.isEmpty() 
							&& final_Map.get("os").trim().toLowerCase().contains("windows 11")
							&& _OSCaption.trim().toLowerCase().contains("windows 10")) {
							logger.debug(message1 + "<br>Version: " + _OSDisplayVersion+message2+message3);
							_valueList1.add(message1 + "<br>Version: " + _OSDisplayVersion+message2+message3);
							

						} else {


							// With the version shown: a certified OS and version gets the warning
							// only on Windows 10. A certified OS with an uncertified version gets
							// "not certified" advice on Windows 10 and Windows 11, and a plain row
							// otherwise. An OS that matched no record still gets the Windows 10
							// warning.
							if(_OSCertified && _OSVersionCertified){

								if (_OSCaption.trim().toLowerCase().contains("windows 10"))
								 {
								 	_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion+ message3);
								 }
								else
								{
									_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion);
								}
							}

							else if(_OSCertified && !_OSVersionCertified){

								if (_OSCaption.trim().toLowerCase().contains("windows 10")){

										String message4 = 
										"<br><br><strong>What to do?</strong><br>Your Operating System's Version \"" + _OSDisplayVersion
										+ "\" is not certified." +message3;

										_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion + message4);
										
								}

								else if (_OSCaption.trim().toLowerCase().contains("windows 11")){

										String win11UpdateLink = "<a href=\"https://media.vendor-support.example/support/certfied_sotfware/Windows11/Windows-11-support-DS-products.pdf\" target=\"_blank\"><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Support Policy on Windows 11</a>";
										String message4 = 
										"<br><br><strong>What to do?</strong><br>Your Operating System's Version \"" + _OSDisplayVersion
										+ "\" is not certified, please refer to the <br>" + win11UpdateLink;

										_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion + message4);
										
								}
								else
								{
									_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion);
								}
							}
							else if (_OSCaption.trim().toLowerCase().contains("windows 10")) {
										_valueList1.add(message1 + "<br>Version: " +_OSDisplayVersion+ message3);	
								}
								else {
									_valueList1.add(message1 + "<br>Version: " + _OSDisplayVersion);
								}
								
								logger.debug(message1 + "<br>Version: " + _OSDisplayVersion);
					
						}
				}
			} else {

				_valueList1.add("Unable to fetch OS details");
				logger.debug("Unable to fetch OS details");

				_OSCertified = false;
			}
		}

		// When offline, this message is the only graphics card row, since each name branch below
		// needs records.
		if (_CSVValues.isEmpty()) {

			String message3 = "Graphic Card: Unable to get the certified configurations list from internet." +
							"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to check your network connection";
			if (!X53ProxyHelper.isDefaultTrustStoreAccessible_FLAG) {
				message3 = "Graphic Card: Unable to get the certified configurations list from internet." +
							"<br>Reason: Secure connection using the system's trust store failed. This might be due to restricted access." +
							"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to allow access.";

			}

			_valueList1.add(message3);
			logger.debug("message3:" + message3);
		}

		if (_GCNames.isEmpty() && !_CSVValues.isEmpty()) {
			_valueList1.add("Unable to get the Graphic Card Name");
			logger.debug("Unable to get the Graphic Card Name");
		} else if (_GraphicCardCertified){
			// _GraphicCardId may have been set last by CombinationCheck, so the name shown is the
			// card matched there. An index past the names list adds no row.
			if(_GraphicCardId < _GCNames.size()){
			    _valueList1.add("Graphic Card Name: " + _GCNames.get(_GraphicCardId));
			    logger.debug("Graphic Card Name: " + _GCNames.get(_GraphicCardId));
			}
		} else if (!_CSVValues.isEmpty()){

			// Same selection order as the constructor's fallback: the first discrete card name,
			// otherwise the last integrated, mirror or platform name in that priority. With none
			// of them, "Not Available" follows the row prefix.
			String GraphicDisplay = "Graphic Card Name: ";
			String tempIntelGC = "";
			String tempMirrorOPGC = "";
			String tempMicrosoftGC = "";
			String tempOther = "";
			for (int i = 0; i < _GCNames.size(); i++) {
				String gc = _GCNames.get(i);
				if (gc.toLowerCase().contains("nvidia") || gc.toLowerCase().contains("amd")) {
					if (!GraphicDisplay.toLowerCase().contains("nvidia")
							&& !GraphicDisplay.toLowerCase().contains("amd")) {
						GraphicDisplay += gc;
					}
					break;
				} else if (gc.toLowerCase().contains("intel")) {
					tempIntelGC = gc;
				} else if (gc.toLowerCase().contains("mirror")) {
					tempMirrorOPGC = gc;
				} else if (gc.toLowerCase().contains("microsoft")) {
					tempMicrosoftGC = gc;
				}
			}
			String s = GraphicDisplay.toLowerCase();
			logger.debug("s: " + s);
			if (!s.contains("nvidia") && !s.contains("amd")) {
				if (!tempIntelGC.isBlank()) {
					GraphicDisplay += tempIntelGC;
				} else if (!tempMirrorOPGC.isBlank()) {
					GraphicDisplay += tempMirrorOPGC;
				} else if (!tempMicrosoftGC.isBlank()) {
					GraphicDisplay += tempMicrosoftGC;
				} else {
					GraphicDisplay += "Not Available";
				}
			}
			_valueList1.add(GraphicDisplay);
			logger.debug("Not certified GC:" + GraphicDisplay);
		}

		// Versions are compared as doubles, for example "539.41" gives 539.41. A non-numeric
		// version throws NumberFormatException out of this method. Without a chosen record's
		// driver, the expected value equals the installed one, so extractedGCDVCheck reports a
		// plain row.
		double userGCDV = _GCDriverVersion.isEmpty() ? 0 : Double.parseDouble(_GCDriverVersion);
		double expectedCertifiedGCDV;
		if(certifiedGCDriverVersion!=null && !certifiedGCDriverVersion.isEmpty()){
        	expectedCertifiedGCDV = Double.parseDouble(certifiedGCDriverVersion);
        }else{
            expectedCertifiedGCDV = userGCDV;
        }

		if (!_GCDriverVersion.isEmpty()) {
			logger.debug("Graphic Card Driver Version: " + _GCDriverVersion);

			// Installed version in the first list: if certified, the row notes that
			// compatibleGCDV1 is also accepted. Otherwise an expected version at or below 539.41
			// gets upgrade advice. Example: installed 538.95 uncertified, record 538.95, and
			// 538.95 is at most 539.41, so the advice says upgrade to 539.41.
			if (certifiedGCDVList1.contains(_GCDriverVersion)) {

				if(_DriverCertified){

					_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br>For all certified workstations supported with driver "+ _GCDriverVersion + ",<br>driver " + compatibleGCDV1 +" is considered as a compatible driver, as per the "+ gcdvSupportNewsLink);


				}else if(expectedCertifiedGCDV <= Double.parseDouble(compatibleGCDV1)){
					_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
						+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
						+ compatibleGCDV1
						+ ", "+compatibleGCDV1Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV1 + " is considered as a compatible driver");

				}else{
					extractedGCDVCheck(_valueList1, userGCDV, expectedCertifiedGCDV);

				}

			} else if (certifiedGCDVList2.contains(_GCDriverVersion)) {

				if(_DriverCertified){

					_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br><br>For all certified workstations supported with driver "+ _GCDriverVersion + ",<br>driver " + compatibleGCDV2 +" is considered as a compatible driver, as per the "+ gcdvSupportNewsLink);

				}else if(expectedCertifiedGCDV <= Double.parseDouble(compatibleGCDV2)){
					_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
						+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
						+ compatibleGCDV2
						+ ", "+compatibleGCDV2Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV2 + " is considered as a compatible driver");

				}else{
					extractedGCDVCheck(_valueList1, userGCDV, expectedCertifiedGCDV);
				}

			} else if(_GCDriverVersion.equals(compatibleGCDV1) || _GCDriverVersion.equals(compatibleGCDV2)){
				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br>As per " + gcdvSupportNewsLink +" driver " + _GCDriverVersion + " is considered as a compatible driver");

			} else if (_DriverCertified) {
				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion);
				logger.debug("Graphic Card Driver Version: " + _GCDriverVersion);
			} else if (_GCNames.get(_GraphicCardId).contains("AMD") && !_DriverCertified) {
				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br>Please upgrade your Graphics Card Driver Version according to the list of "
										+ certifiedWSLink);
				logger.debug("AMD GC and driver version is not certified");
			} else{
				extractedGCDVCheck(_valueList1, userGCDV, expectedCertifiedGCDV);

			}

		} else {
			_valueList1.add("Graphic Card Driver Version: Information not available");
			logger.debug("Graphic Card Driver Version: Information not available");

			_DriverCertified = false;
		}
		_valueMap.put("1", _valueList1);
	}

	/**
	 * Only a certified card gets advice, which compares the installed version with the expected
	 * one. A newer install is told to move to the paired compatible version, or back to the
	 * expected version when that is in neither list. An older install is told to upgrade the same
	 * way. Exceptions only log, so a failed comparison adds no row.
	 */
	private void extractedGCDVCheck(List<String> _valueList1, double userGCDV, double expectedCertifiedGCDV) {
		if(_GraphicCardCertified){
            try{
		                logger.debug("GCDV comparison => Actual: "+userGCDV+" vs Expected: "+expectedCertifiedGCDV);
		                if(userGCDV == expectedCertifiedGCDV) {
		                    _valueList1.add("Graphic Card Driver Version: "+_GCDriverVersion);
		                    logger.debug("certified and user GCDV is same");

		                }else if(expectedCertifiedGCDV < userGCDV) {
		               		// The list lookup uses the double's text form, so 538.95 is looked up
		               		// as "538.95". Example: expected 538.95 and installed 540.0 is above
		               		// 539.41, so the advice says downgrade to 539.41.
		               		if(certifiedGCDVList1.contains(String.valueOf(expectedCertifiedGCDV))){

		               			if(userGCDV < Double.parseDouble(compatibleGCDV1)){
		               				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
										+ compatibleGCDV1
										+ ", "+compatibleGCDV1Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV1 + " is considered as a compatible driver");
		               			}else if(userGCDV == Double.parseDouble(compatibleGCDV1)){
		               				_valueList1.add("Graphic Card Driver Version: "+_GCDriverVersion+"<br><br>As per "+ gcdvSupportNewsLink +" driver "+ compatibleGCDV1 + " is considered as a compatible driver");
		               			} else if(userGCDV > Double.parseDouble(compatibleGCDV1)){
		               				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please downgrade your Graphics Card Driver Version to "
										+ compatibleGCDV1
										+ ", "+compatibleGCDV1Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV1 + " is considered as a compatible driver");
		               			}

		                    } else if(certifiedGCDVList2.contains(String.valueOf(expectedCertifiedGCDV))){

		                    	if(userGCDV < Double.parseDouble(compatibleGCDV2)){
		               				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
										+ compatibleGCDV2
										+ ", "+compatibleGCDV2Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV2 + " is considered as a compatible driver");
		               			}else if(userGCDV == Double.parseDouble(compatibleGCDV2)){
		               				_valueList1.add("Graphic Card Driver Version: "+_GCDriverVersion+"<br><br>As per "+ gcdvSupportNewsLink +" driver "+ compatibleGCDV2 + " is considered as a compatible driver");
		               			} else if(userGCDV > Double.parseDouble(compatibleGCDV2)){
		               				_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please downgrade your Graphics Card Driver Version to "
										+ compatibleGCDV2
										+ ", "+compatibleGCDV2Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV2 + " is considered as a compatible driver");
		               			}
		                    } else {
		                    	String nvidiaLink = "<a href=\"https://www.nvidia.com/en-us/drivers/dassault-certified-drivers/\" target=\"_blank\">available here</a>";

		                    	// The target version is printed from the double, so it appears in
		                    	// Java's decimal text form.
		                    	_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
						                            + "<br><br><strong>What to do?</strong><br>Please downgrade your Graphics Card Driver Version to "
						                            + expectedCertifiedGCDV
						                            + ", " + nvidiaLink +", as per the list of "+certifiedWSLink
						                          );
		                    }


		                }else if(userGCDV < expectedCertifiedGCDV){

		                	if(certifiedGCDVList1.contains(String.valueOf(expectedCertifiedGCDV))){
		               			_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
										+ compatibleGCDV1
										+ ", "+compatibleGCDV1Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV1 + " is considered as a compatible driver");

			                } else if(certifiedGCDVList2.contains(String.valueOf(expectedCertifiedGCDV))){
		               			_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
										+ "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
										+ compatibleGCDV2
										+ ", "+compatibleGCDV2Link+"<br>As per " + gcdvSupportNewsLink +" driver " + compatibleGCDV2 + " is considered as a compatible driver");
			                } else {
			                    	String nvidiaLink = "<a href=\"https://www.nvidia.com/en-us/drivers/dassault-certified-drivers/\" target=\"_blank\">available here</a>";

			                    	_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion
							                            + "<br><br><strong>What to do?</strong><br>Please upgrade your Graphics Card Driver Version to "
							                            + expectedCertifiedGCDV
							                            + ", " + nvidiaLink
							                            +"<br> according to the list of "+certifiedWSLink
							                          );                   

		                    }

		                } 

	        } catch (Exception ex) {
	            logger.error("The exception while comparing the actual and expected GCDV versions: ", ex.fillInStackTrace());

	        }
		} else{
			// An uncertified card gets only the installed version; the name row and the status
			// carry the failure.
			_valueList1.add("Graphic Card Driver Version: " + _GCDriverVersion);
		}
		logger.debug("Graphic Card Driver Version: " + _GCDriverVersion);

	}

	/**
	 * Parses the hex text as a long and prints it in binary without leading zeros, for example
	 * "1A" gives 26 and "11010". Text that is not hex, or too large for a long, logs and returns
	 * "".
	 */
	private static String hexToBinary(String hexValue) {
		try {
			long decimalValue = Long.parseLong(hexValue, 16); // Parse hex string to long
			return Long.toBinaryString(decimalValue); // Convert to binary string
		} catch (Exception e) {
			logger.error("Error converting hex to binary: " + e.getMessage());
			return "";
		}
	}

	@Override
	public void setCheckStatus() {
		// Outside the VDI mode set in Main, one status is added per check in the order of
		// setCheckValue's rows. Hardware failures (model, AVX, card) clear _hardwareGLobalStatus;
		// configuration, OS and driver failures clear _globalStatus.
		if (!Main.azure_vdi_support){
			List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
			// Pairs with the configuration row that setCheckValue adds under the same condition.
			if(!_ConfigCertified)
			{
	            Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, " ");
				_statusList1.add(statusMap);
	            _globalStatus = false; 

			}
			if (_SystemCertified) {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
			} else {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "Manufaturer and Model is not certified, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
				_hardwareGLobalStatus = false;

			}

			if (_AVX) {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
			} else {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko," ");
				_statusList1.add(statusMap);
                    
				_hardwareGLobalStatus = false;
			}

			// OS status: matched both independently and in the chosen record gives OK, or KO when
			// the version is not certified. Matched independently but not in the record gives a
			// warning, or KO for an uncertified version. Anything else is KO.
			if (_OSCertified && _OSCertifiedCombination) {

				if(_OSVersionCertified){
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ok, " ");
					_statusList1.add(statusMap);

				}
				else{ 
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ko, "");
					_statusList1.add(statusMap);
					_globalStatus = false;
				}

			} else if (_OSCertified && !_OSCertifiedCombination){ 

				// The OS matched some record but not the chosen combination. With a certified
				// version this is a status_warning warning, not a failure.
				if(_OSVersionCertified){
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_warning,
							"Warning: Operating System is certified but not for above configuration, please refer to the list of Certified Workstations");
					_statusList1.add(statusMap);
				}

				else{ 
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ko, "");
					_statusList1.add(statusMap);
					_globalStatus = false;
				}

			} 

			else if(_OSCertified && !_OSVersionCertified){

				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "");
				_statusList1.add(statusMap);
				_globalStatus = false;

			}

			else {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "Operating System is not certified, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
				_globalStatus = false;
			}

			// OK needs the card matched both in the scan and in the chosen record; a match in the
			// scan alone is a warning, and no match is a hardware KO.
			if (_GraphicCardCertified && _GraphicCardCertifiedCombination) {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
			} else if (_GraphicCardCertified && !_GraphicCardCertifiedCombination) { 

				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_warning, 
						"Warning: Graphics Card is certified but not for above configuration, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
			} else {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "Graphics Card is not certified, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
				_hardwareGLobalStatus = false;

			}

			if (_AMD) {
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_warning, "Warning: Graphics Card Driver Version is certified but not for above configuration, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
			} else if (_DriverCertified && _DriverCertifiedCombination) {

				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
			} 
			else if (_DriverCertified && !_DriverCertifiedCombination) {
				// An installed compatibleGCDV1, with a chosen record whose driver is in either
				// list, gets status_ok with no message instead of the warning.
				if(_GCDriverVersion.equals(compatibleGCDV1)  && certifiedGCDriverVersion!=null && !certifiedGCDriverVersion.isEmpty() && (certifiedGCDVList1.contains(certifiedGCDriverVersion) || certifiedGCDVList2.contains(certifiedGCDriverVersion)) ){
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ok, "");
					_statusList1.add(statusMap);
				} else{
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_warning,
							"Warning: Graphics Card Driver Version is certified but not for above configuration, please refer to the list of Certified Workstations");
					_statusList1.add(statusMap);
					}

			} 


			else if(_GraphicCardCertified){
				logger.debug("Higher GCDV case status");
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "Driver Version " + _GCDriverVersion + " is not certified for above Graphics Card, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
				_globalStatus = false;


			}

			else if(!_GraphicCardCertified){
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ko, "Graphics Card is not certified, please refer to the list of Certified Workstations");
				_statusList1.add(statusMap);
				_globalStatus = false;
			}

			// Public static flag for other checks; it is only ever set true here, never cleared.
			if (_GraphicCardCertified) {
				callCheckBrowserGraphicsCard = true;
			}

			// Offline runs always end with a failed global status, whatever the other rows say.
			if (_CSVValues.isEmpty()) {
				_globalStatus = false;
			}
			_statusMap.put("1", _statusList1);
		}			
		else 
		{
			// Every row gets status_ok and one fixed message. Five rows match the five fixed rows
			// of setCheckValue, plus one more when the configuration row was added there.
			List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
			{
				if(!_ConfigCertified)
	            {
	            	Map<String, String> statusMap = new HashMap<String, String>();
	            	statusMap.put(status_ok, "Result is OK to provide support on Azure VDI Machines (Microsoft Corporate Virtual Machines)");
	            	_statusList1.add(statusMap);

	            }

	            // In VDI mode every row is OK with the same message; the same map instance is
	            // added five times.
	            Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(status_ok,
                		"Result is OK to provide support on Azure VDI Machines (Microsoft Corporate Virtual Machines)");
				_statusList1.add(statusMap);
				_statusList1.add(statusMap);
				_statusList1.add(statusMap);
				_statusList1.add(statusMap);
				_statusList1.add(statusMap);


				_statusMap.put("1", _statusList1);
			}
		}

	}

	@Override
	protected void setCheckSpecifications() {
		// A single specifications entry holding the certified workstation link, the AVX
		// requirement link and the Windows 11 policy link.
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add(certifiedWSLink +
															"<br><br>" + 
															"<a href=\"https://media.vendor-support.example/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5Cstrategicplatforms_for_browser_and_native_os_client.html\" target=\"_blank\">AVX extensions are" + 
															" required on CPU</a>" + 
															"<br><br>"+
															"<a href=\"https://media.vendor-support.example/support/certfied_sotfware/Windows11/Windows-11-support-DS-products.pdf\" target=\"_blank\"><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Support Policy on Windows 11</a>" 
															);
		_specificationsMap.put("1", _specificationsList1);
	}

	/**
	 * Parallel per-card lists filled by the graphics probe: names for display, models and
	 * manufacturers for matching, drivers for the version check. Matching may rewrite _GCModels
	 * entries in place.
	 */
	private List<String> _GCNames = null ;
	private List<String> _GCModels = null;
	private List<String> _GCManufacturers = null;
	private List<String> _GCDrivers = null;
	private String _GCDriverVersion = "";
	/**
	 * Index into the per-card lists, set by the scan and possibly again by CombinationCheck; 0
	 * until a card matches.
	 */
	private int _GraphicCardId = 0;
	private String _SystemVendor = "";
	private String _SystemVersion = "";
	private List<String> _SystemNameList = null;
	private String _OSCaption = "";
	private String _OSArchitecture = "";
	private String _OSVersion = "";
	private String _OSReleaseId = "";
	private String _OSDisplayVersion = "";
	private String _OSEdition = "";
	/**
	 * Records keyed by "computervendor", "computerversion", "gpumodel", "gpumanufacturer",
	 * "gpudriverversion" and "os". CombinationCheck adds "assignedValue", and matching edits model
	 * values in place, so later steps see the edited maps.
	 */
	private ArrayList<Map<String, String>> _CSVValues = null;
	/**
	 * Public static, true once records were loaded and false when the list came back empty.
	 */
	public static boolean onlineFlag = false;
	private boolean _OSCertified = false;
	private boolean _GraphicCardCertified = false;
	private boolean _DriverCertified = false;
	private boolean _SystemCertified = false;
	private boolean _ConfigCertified = false;
	private boolean _AVX = false;
	private boolean _AMD = false;
	private String _processor;
	private Boolean _incompatibleProcessorFlag = false;
	public static Boolean callCheckBrowserGraphicsCard = false;

	/**
	 * Record chosen by CombinationCheck; null when no record matches the vendor and model.
	 */
	private Map<String, String> final_Map=null;
	private boolean _OSCertifiedCombination = false;
	private boolean _GraphicCardCertifiedCombination = false;
	private boolean _DriverCertifiedCombination = false;
	private boolean _SystemCertifiedCombination = false;
	private String _CombinationResult = "";
	/**
	 * Driver version of the chosen record; static, so it keeps a value left by an earlier instance
	 * until CombinationCheck sets it again.
	 */
	private static String certifiedGCDriverVersion="";
	private static Boolean _OSVersionCertified = false;
	private static String userGraphicsCard="";
	private static String csvGraphicsCard="";
	public static boolean windows_10_support_end = false;
	private static boolean higherGCDV = false;

}
