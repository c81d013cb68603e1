/*
 * Runs the checker from the command line. It parses options into local flags and static fields of
 * this class, sets up logging, then either decrypts a log file and stops, or runs the interactive
 * flow: update check, terms of use, splash screen, then an optional location panel or geo
 * argument. It then loads the models, shows the report, optionally copies the output files and
 * finally encrypts the log. Other code can read the public static flags (IP display, private
 * cloud, silent mode, log-day selection, VDI support) once main has set them. computeResult takes
 * a shorter path with no options or dialogs and returns the results as a JSON array instead of
 * showing a view.
 */
package com.lanvebex.cloud_checker;

import ch.qos.logback.classic.Level;

import com.lanvebex.cloud_checker.model.AbstractModel;
import com.lanvebex.cloud_checker.utils.Utils_BrowserVersion;
import com.lanvebex.cloud_checker.utils.Utils_Logger;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;
import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	public static String readJsonFilePath;

	/**
	 * Each early exit after a dialog calls System.exit(1); the return after it only ends the
	 * method if exit does not. Option parsing failures land in the inner catch, and any other
	 * exception reaches the outer catch, which shows an error dialog and exits with status 1.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		Utils_Logger loggerManager = new Utils_Logger();
		Utils_ODTSystems.setODTDirPath("c:\\tmp");
		// force use of TLS1.2
		System.setProperty("jdk.tls.client.protocols", "TLSv1.2");

		// The controller is created before parsing so that -pu and -pp can store proxy credentials
		// on it before models are loaded.
		Controller controller = new Controller();

		try {
			logger.debug("Started to set basic configuration for CEC");

			// Defaults: splash shown, no decrypt-only mode, log encrypted at the end, terms of use
			// shown; the options below flip them.
			Boolean hideSplash = false;
			Boolean decrypt = false;
			Boolean encrypt = true;
			Boolean termsofuse = true;
			CommandLineParser parser = new DefaultParser();
			Options options = new Options();

			// helpOptions holds only what the help output prints; s, o, z, t, pu, pp and
			// azure_vdi_support are added to options alone, so they parse but never appear in the
			// help table.
			Options helpOptions = new Options();
			Option help = new Option("h", "help", false, "display help"); // to display help
			help.setRequired(false);
			options.addOption(help);
			helpOptions.addOption(help);

			Option log = new Option("l", "logpath", true, "change log directory"); // to change log file output location
			log.setArgs(1);
			log.setType(String.class);
			log.setArgName("LOG PATH");
			log.setRequired(false);
			options.addOption(log);
			helpOptions.addOption(log);

			// The constructor says no argument, but setArgs(1) makes the parser take one value for
			// -p, which is read below as the copy destination.
			Option path = new Option("p", "Path", false,
					"specify directory path to store output files"); // to copy output files to another directory
			path.setArgs(1);
			path.setType(String.class);
			path.setArgName("DIRECTORY PATH");
			path.setRequired(false);
			options.addOption(path);
			helpOptions.addOption(path);

			Option debug = new Option("d", "debug", false, "sets logger at debug level"); // to set log level to debug
			debug.setRequired(false);
			options.addOption(debug);
			helpOptions.addOption(debug);

			// The value of -private is the tenant id, stored statically on AbstractModel before
			// any model is loaded.
			Option privateCloud = new Option("private", "privateCloud", false,
					"specific to private cloud customer"); // to set the private cloud tenant id
			privateCloud.setArgs(1);
			privateCloud.setType(String.class);
			privateCloud.setArgName("PRODUCTION TENANTID");
			privateCloud.setRequired(false);
			options.addOption(privateCloud);
			helpOptions.addOption(privateCloud);

			Option silent = new Option("silent", "silent", false, "execute the tool in silent mode");
			silent.setRequired(false);
			options.addOption(silent);
			helpOptions.addOption(silent);

			Option accept = new Option("accept", "accept", false, "terms and conditions accepted by default");
			accept.setRequired(false);
			options.addOption(accept);
			helpOptions.addOption(accept);

			Option userlocation = new Option("u", "userlocation", false, "specify user location");
			userlocation.setRequired(false);
			options.addOption(userlocation);
			helpOptions.addOption(userlocation);

			Option datacenter = new Option("dc", "datacenter", false,
					"select the apt Geo Datacenter location from the dropdown");
			datacenter.setRequired(false);
			options.addOption(datacenter);
			helpOptions.addOption(datacenter);

			Option wodatacenter = new Option("geo", "Geo", false,
					"specify Geo Datacenter location as an argument e.g. \"US West\",\"Europe\", \"China Mainland\"");
			wodatacenter.setArgs(1);
			wodatacenter.setType(String.class);
			wodatacenter.setArgName("Geo Datacenter");
			wodatacenter.setRequired(false);
			options.addOption(wodatacenter);
			helpOptions.addOption(wodatacenter);

			Option ipaddress = new Option("ip", "ipaddress", false, "display public ip address"); // to display ip
																									// address
			ipaddress.setRequired(false);
			options.addOption(ipaddress);
			helpOptions.addOption(ipaddress);

			Option splash = new Option("s", "nosplash", false, "disable splash screen");
			splash.setRequired(false);
			options.addOption(splash);

			Option encryptedFilePath = new Option("f", "encryptedfilepath", true,
					"encrypted file path (directory and filename)"); // log file to decrypt
			encryptedFilePath.setArgs(1);
			encryptedFilePath.setType(String.class);
			encryptedFilePath.setArgName("ENCRYPTED FILE PATH");
			encryptedFilePath.setRequired(false);
			options.addOption(encryptedFilePath);
			helpOptions.addOption(encryptedFilePath);

			Option decryptedFilePath = new Option("o", "decryptedfilepath", true,
					"decrypted file path (directory and filename)"); // output of the decryption
			decryptedFilePath.setArgs(1);
			decryptedFilePath.setType(String.class);
			decryptedFilePath.setArgName("DECRYPTED FILE PATH");
			decryptedFilePath.setRequired(false);
			options.addOption(decryptedFilePath);

			Option disableEncryption = new Option("z", "noencrypt", false, "No log file encryption");
			disableEncryption.setRequired(false);
			options.addOption(disableEncryption);

			Option noTerms = new Option("t", "noterms", false, "no terms of use"); // to skip terms of use
			noTerms.setRequired(false);
			options.addOption(noTerms);

			Option proxyUser = new Option("pu", "proxyUser", true, "User for authentificated proxy"); // to
																										// specify
																										// proxy
																										// authent
			proxyUser.setRequired(false);
			options.addOption(proxyUser);

			Option proxyPassword = new Option("pp", "proxyPassword", true, "Password for authentificated proxy"); // to
																													// specify
																													// proxy
																													// authent
			proxyPassword.setRequired(false);
			options.addOption(proxyPassword);

			Option antivirus = new Option("a", "antiVirus", false, "Check System Logs");
			antivirus.setRequired(false);
			options.addOption(antivirus);
			helpOptions.addOption(antivirus);

			Option azureVDISupport = new Option("azure_vdi_support", "azure_vdi_support", false,
					"Give OK result for Azure VDI");
			azureVDISupport.setRequired(false);
			options.addOption(azureVDISupport);

			try {
				// parse throws on an unknown option or a missing argument, which sends control to
				// the catch below.
				CommandLine cmd = parser.parse(options, args);
				// Help prints the table to the console, shows a dialog and exits with status 1
				// before the logger is activated.
				if (cmd.hasOption("h")) {
					HelpFormatter formatter = new HelpFormatter();
					formatter.printHelp("cloud-checker", helpOptions, true);
					String message = "Usage:\n"
							+ "-d : Generate additional debug traces when requested by EXAMPLE VENDOR Support\n"
							+ "     (Traces in decrypted format will be generated in C:\\tmp directory. Ensure that C:\\tmp folder is present prior to using this option)\n"
							+ "-l : Specify user-defined file path (alongwith filename) to store debug trace file\n"
							+ "-p : Specify user-defined directory path to store output html report\n"
							+ "-ip : Display Public IP address in the html report in case requested by EXAMPLE VENDOR Support \n"
							+ "-u : Force the geolocation in case the detected location for your Cloud user don’t correspond to your mapped datacenter location\n"
							+ "-dc : Force the Geo datacenter location in the appeared panel, in case the detected datacenter location for your Cloud user doesn't correspond to your expected datacenter location\n"
							+ "-geo : Force the Geo datacenter location as an argument, in case the detected datacenter location for your Cloud user doesn't correspond to your expected datacenter location\n"
							+ "        (e.g. \"US West\",\"Europe\", \"China Mainland\", etc..)\n"
							+ "-silent : Execute the Cloud Eligibility Checker Tool in silent mode\n"
							+ "-accept : Accept the Terms and Conditions by default without user interaction\n"
							+ "-a : To select specific number of days, which will be used to check window error log while performing antivirus setup check\n";

					JOptionPane.showMessageDialog(new JFrame(), message, "Help Options", JOptionPane.PLAIN_MESSAGE);
					System.exit(1);
					return;
				}
				// -d raises the trace level, but C:\tmp must already exist; otherwise a warning is
				// shown and the process exits before logging is activated.
				if (cmd.hasOption("d")) {
					logger.debug("Debugger option selected");
					loggerManager.setTraceLevel(Level.DEBUG);
					File f = new File("C:\\tmp");
					if (!f.exists()) {
						String message = "C:\\tmp directory not found on workstation\n"
								+ "Traces in encrypted format will be generated in C:\\tmp directory. Thus, please ensure that C:\\tmp folder is present with read-write access prior to using the option -d\n";
						JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
						System.exit(1);
						return;
					}

				}
				// Activation comes after the -d level and the -l path have been applied.
				if (cmd.hasOption("l")) {
					logger.debug("cmd option used: l");
					logger.debug("FilePath: {}", cmd.getOptionValue("l"));
					loggerManager.setFilePath(cmd.getOptionValue("l"));
				}
				loggerManager.activate();

				if (cmd.hasOption("p")) {
					logger.debug("cmd option used: p");
					logger.debug("FilePath: {}", cmd.getOptionValue("p"));
					copyLocation = cmd.getOptionValue("p");
					_copyToNewLocation = true;
				}

				if (cmd.hasOption("s")) {
					logger.debug("cmd option used: s");
					hideSplash = true;
				}

				if (cmd.hasOption("private")) {
					logger.debug("cmd option used: private");
					logger.debug("Private Cloud TenantID: {}", cmd.getOptionValue("private"));
					_privateCloud = true;
					AbstractModel.setTenantID(cmd.getOptionValue("private"));
				}

				// Silent mode also hides the splash screen, whether or not -s was given.
				if (cmd.hasOption("silent")) {
					logger.debug("cmd option used: silent");
					logger.debug("Silent: {}", cmd.getOptionValue("silent"));
					silentmode = true;
					hideSplash = true;
				}

				// -accept and -t have the same effect here: both clear termsofuse so the terms
				// dialog is skipped.
				if (cmd.hasOption("accept")) {
					logger.debug("cmd option used: accept");
					logger.debug("AcceptTnC: {}", cmd.getOptionValue("accept"));
					termsofuse = false;
				}

				// -u, -dc and -geo each set _NoDcWarningMessage, which suppresses the default
				// datacenter warning check later.
				if (cmd.hasOption("u")) {
					logger.debug("cmd option used: u");
					logger.debug("User Location: {}", cmd.getOptionValue("u"));
					_userLocation = true;
					_NoDcWarningMessage = true;
				}

				if (cmd.hasOption("dc")) {
					logger.debug("cmd option used: dc");
					logger.debug("Datacenter Location: {}", cmd.getOptionValue("dc"));
					_NoDcWarningMessage = true;
					_datacenterLocation = true;
				}

				if (cmd.hasOption("geo")) {
					logger.debug("cmd option used: geo");
					logger.debug("Geo Datacenter Location: {}", cmd.getOptionValue("geo"));
					_dc = cmd.getOptionValue("geo");
					_datacenterLocationwopanel = true;
					_NoDcWarningMessage = true;
				}

				if (cmd.hasOption("ip")) {
					logger.debug("cmd option used: ip");
					logger.debug("Public IP Address: {}", cmd.getOptionValue("ip"));
					_ipaddress = true;
				}

				// -f switches the run to decrypt-only mode; since decryption runs only after every
				// option is read, -o takes effect whatever its position on the command line.
				if (cmd.hasOption("f")) {
					logger.debug("cmd option used: f");
					logger.debug("Encrypted FilePath: {}", cmd.getOptionValue("f"));
					loggerManager.setEncryptedFilePath(cmd.getOptionValue("f"));
					decrypt = true;
				}

				if (cmd.hasOption("o")) {
					logger.debug("cmd option used: o");
					logger.debug("decrypted FilePath: {}", cmd.getOptionValue("o"));
					loggerManager.setDecryptedFilePath(cmd.getOptionValue("o"));
				}

				if (cmd.hasOption("z")) {
					logger.debug("cmd option used: z");
					logger.debug("desactivate encryption: {}", cmd.getOptionValue("z"));
					encrypt = false;
				}

				if (cmd.hasOption("t")) {
					logger.debug("cmd option used: t");
					logger.debug("desactivate terms of use: {}", cmd.getOptionValue("t"));
					termsofuse = false;
				}

				// Proxy credentials are applied only when both -pu and -pp are given; either one
				// alone is ignored without a message.
				if (cmd.hasOption("pu") && cmd.hasOption("pp")) {
					logger.debug("cmd option used: pp & pp");
					logger.debug("Add a user proxy: {}", cmd.getOptionValue("pu"));
					controller.setProxyCredential(cmd.getOptionValue("pu"), cmd.getOptionValue("pp"));
				}

				// Only a flag is set here; no day count is read from the command line.
				if (cmd.hasOption("a")) {
					_selectWindowsLogDays = true;
					logger.debug("-a option has been used to select custom number of days for windows log scanning");
				}

				if (cmd.hasOption("azure_vdi_support")) {
					azure_vdi_support = true;
					logger.debug("azure_vdi_support: " + azure_vdi_support);
				}

			} catch (Exception pe) {
				logger.error("Unknown argument, please refer to the following table");
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("cloud-checker", helpOptions, true);
				String message = "Unknown command-line option used. Please refer to the below table to know the proper usage:\n"
						+ "-h : Display the usage of command and help of a list of common options\n"
						+ "-d : Generate additional debug traces when requested by EXAMPLE VENDOR Support\n"
						+ "     (Traces in decrypted format will be generated in C:\\tmp directory. Ensure that C:\\tmp folder is present prior to using this option)\n"
						+ "-l : Specify user-defined file path (alongwith filename) to store debug trace file\n"
						+ "-p : Specify user-defined directory path to store output html report\n"
						+ "-ip : Display Public IP address in the html report in case requested by EXAMPLE VENDOR Support \n"
						+ "-u : Force the geolocation in case the detected location for your Cloud user don’t correspond to your mapped datacenter location\n"
						+ "-dc : Force the Geo datacenter location in the appeared panel, in case the detected datacenter location for your Cloud user doesn't correspond to your expected datacenter location\n"
						+ "-geo : Force the Geo datacenter location as an argument, in case the detected datacenter location for your Cloud user doesn't correspond to your expected datacenter location\n"
						+ "        (e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)\n"
						+ "-silent : Execute the Cloud Eligibility Checker Tool in silent mode\n"
						+ "-accept : Accept the Terms and Conditions by default without user interaction\n"
						+ "-a : To select specific number of days, which will be used to check window error log while performing antivirus setup check\n";
				JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				logger.error("", pe);
				System.exit(1);
				return;
			}

			// Decrypt-only mode returns before the update check, terms, splash and final
			// encryption, so -z has no effect in this mode.
			if (decrypt) {
				logger.debug("STARTED CLOUD CHECKER DECRYPT TOOL");
				loggerManager.decrypt();
				logger.debug("ENDED CLOUD CHECKER DECRYPT TOOL");
				return;
			}

			/*
			 * If an update is available, the update will be downloaded and the program
			 * stops
			 */
			try {
				// If the update check reports a download in progress, the process exits; a failed
				// check is only logged and the run continues.
				Exe_Version_Update exe_Version_Update = new Exe_Version_Update();
				exe_Version_Update.checkExeVersion();

				if (Exe_Version_Update.downloading_new_version) {
					System.exit(1);
				}

			} catch (Exception e) {
				logger.error("Exception Occured While Checking for exe_version_update");
				logger.error("", e);
			}

			// The terms dialog is polled every 10 ms with no timeout; main stays in this loop
			// until getAcceptedToS returns true.
			if (termsofuse) {
				TermsOfUse tos = new TermsOfUse(); // check ToU
				tos.displayTermsOfUse(); // display ToU
				while (!tos.getAcceptedToS()) { // while not accepted
					Thread.sleep(10); // wait
				}
			}

			// The splash screen is a shared instance, and the same hideSplash value is passed to
			// each later close call.
			SplashScreen splashScreen = SplashScreen.getInstance();
			splashScreen.InitializeSplashScreen_20Sec(hideSplash);

			// The default datacenter warning runs only when none of -u, -dc or -geo was given; its
			// exceptions are logged and ignored.
			if (!_NoDcWarningMessage) {
				try {
					Default_DC_Warning dc_Warning = new Default_DC_Warning();
					dc_Warning.checkGeolocationAccess();
				} catch (Exception e) {
					logger.error("", e);
				}
			}

			// After the panel is shown, the loop polls every 10 ms until a code is chosen, then
			// maps it to a country; for example "APK" gives "KOR" and "USW2" gives "CAN". An
			// unlisted code leaves country as "", which is still passed to setCountry.
			if (_datacenterLocation) {
				logger.debug("calling datacenter location selection panel");
				DatacenterLocation dcLocation = new DatacenterLocation();
				dcLocation.displayGeoDatacenterLocationPanel();

				while (dcLocation.getGeoDatacenterLocation().isEmpty()) {
					Thread.sleep(10);
				}

				String dc = dcLocation.getGeoDatacenterLocation();
				String country = "";
				logger.debug("X53 datacenter selected by user: {}", dc);
				if (dc.equals("")) {
					country = "FRA";
				} else if (dc.equals("APH")) {
					country = "CN-BJ";
				} else if (dc.equals("APC")) {
					country = "CHN";
				} else if (dc.equals("APK")) {
					country = "KOR";
				} else if (dc.equals("AP")) {
					country = "SGP";
				} else if (dc.equals("APT")) {
					country = "JPN";
				} else if (dc.equals("APS")) {
					country = "AUS";
				} else if (dc.equals("EUW")) {
					country = "FRA";
				} else if (dc.equals("INDW")) {
					country = "IND";
				} else if (dc.equals("USE")) {
					country = "DOM";
				} else if (dc.equals("USW")) {
					country = "US-CA";
				} else if (dc.equals("USW2")) {
					country = "CAN";
				} else if (dc.equals("SAM")) {
					country = "BRA";
				}
				Utils_ReadDataCenterInfo.setCountry(country);
			}

			// This block runs after the -dc block, so when both options are given the country
			// picked here overwrites the panel choice; a -geo value, handled next, overwrites
			// both.
			if (_userLocation) {
				logger.debug("\"-u\" option used to select country");
				UserLocation uLocation = new UserLocation();
				uLocation.displayUserLocationPanel();

				while (uLocation.getUserLocation().isEmpty()) {
					Thread.sleep(10);
				}

				Utils_ReadDataCenterInfo.setCountry(uLocation.getUserLocation());
			}

			// Matching is exact and case-sensitive, so "US West" gives "CAN" and "California"
			// gives "US-CA", while "us west" falls to the error branch and exits.
			if (_datacenterLocationwopanel) {
				String country = "";
				logger.debug("X53 argument selected by user: {}", _dc);
				if (_dc.equals(""))
					country = "FRA";
				else if (_dc.equals("Beijing"))
					country = "CN-BJ";
				else if (_dc.equals("China Mainland"))
					country = "CHN";
				else if (_dc.equals("Korea"))
					country = "KOR";
				else if (_dc.equals("Singapore"))
					country = "SGP";
				else if (_dc.equals("Japan"))
					country = "JPN";
				else if (_dc.equals("Australia"))
					country = "AUS";
				else if (_dc.equals("Europe"))
					country = "FRA";
				else if (_dc.equals("India"))
					country = "IND";
				else if (_dc.equals("US East"))
					country = "DOM";
				else if (_dc.equals("California"))
					country = "US-CA";
				else if (_dc.equals("US West"))
					country = "CAN";
				else if (_dc.equals("Brazil"))
					country = "BRA";
				else {
					logger.error(
							"Improper argument! Please specify the Geo properly in double quotes \"\" (e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)");
					String message = "Improper argument! Please specify the Geo properly\n"
							+ "(e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)\n";
					JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
					return;
				}
				Utils_ReadDataCenterInfo.setCountry(country);
			}

			// Timing starts only after the terms, splash and location steps, so waiting on dialogs
			// is not counted in the reported execution time.
			long startTime = 0, endTime = 0, duration = 0;
			startTime = System.nanoTime();
			logger.info("STARTED CLOUD CHECKER");

			LocalDateTime currentDateTime = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
			String formattedDateTime = currentDateTime.format(formatter);
			logger.info("Current Date and Time: " + formattedDateTime);

			// The version is read from a JSON resource on the classpath; if the resource is absent
			// it stays "", and a parse error is only logged.
			String version = "";
			try {
				InputStream input = Main.class
						.getResourceAsStream(_toolVersion);
				if (null != input) {
					BufferedReader breader = new BufferedReader(new InputStreamReader(input));
					JSONParser jsonParser = new JSONParser();

					JSONObject jsonObject = null;
					jsonObject = (JSONObject) jsonParser.parse(breader);

					if (jsonObject.containsKey("version")) {
						version = (String) jsonObject.get("version");
						logger.debug("Cloud checker version {}", version);
					}
				}
			} catch (Exception e) {
				logger.error("", e);
			}

			// Browser versions are initialized before the controller loads its models.
			Utils_BrowserVersion.initializeBrowserVersions();

			// The check is a substring match on os.name; on any other system an error dialog is
			// shown and the splash screen closed, but the end log, copy and encryption steps below
			// still run.
			if (System.getProperty("os.name").contains("Windows")) {
				controller.loadModels();
				controller.displayView();
			} 
			else {
				JOptionPane.showMessageDialog(null,
						"Operating system is not Microsoft Windows" + "\nThis machine is not compatible with the cloud",
						"Incompatible Operating System", JOptionPane.ERROR_MESSAGE);
				splashScreen.CloseSpashScreen(hideSplash);
			}

			logger.info("ENDED CLOUD CHECKER");
			// Paths are built by appending "cloud" directly to java.io.tmpdir; for example, tmpdir
			// C:\Temp\ and host PC1 give C:\Temp\cloud\zipfile\CloudChecker_PC1.zip and
			// C:\Temp\cloud\PC1.csv. If the zip copy throws, the csv copy is not attempted.
			if (_copyToNewLocation) {
				InetAddress addr = InetAddress.getLocalHost();
				String computerName = addr.getHostName();
				String tmpdir = System.getProperty("java.io.tmpdir");
				File zip = new File(
						tmpdir + "cloud" + File.separator + "zipfile" + File.separator + "CloudChecker_" + computerName + ".zip");
				File csv = new File(tmpdir + "cloud" + File.separator + computerName + ".csv");
				File dest = new File(copyLocation);
				try {
					FileUtils.copyFileToDirectory(zip, dest);
					FileUtils.copyFileToDirectory(csv, dest);
					logger.info("output files are stored at user-defined location");
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e);
				}
			}
			endTime = System.nanoTime();
			// Nanoseconds are divided by 1,000,000, so 2,500,000,000 ns is reported as 2500 ms.
			duration = (endTime - startTime) / 1000000; // milliseconds
			logger.info("Checker execution time = {} ms", duration);
			// Encryption runs after the last log messages of the run, unless -z was given.
			if (encrypt) {
				loggerManager.encrypt();
			}
			splashScreen.CloseSplashScreenFinal(hideSplash);
		} catch (Exception e) {
			logger.error("Exception: " + e);
			logger.error("", e);
			JOptionPane.showMessageDialog(null,
					"Unable to generate result, please refer assistance section in QA00000103692",
					"Error Occurred, Unable to Generate Result", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * Runs the checks without parsing options, showing terms or panels, checking the operating
	 * system or encrypting the log. Tracing is always at debug level and the splash screen is
	 * hidden. Any exception is logged and an empty JSONArray is returned instead of exiting the
	 * process.
	 */
	public static JSONArray computeResult() throws IOException {
		try {
			Utils_Logger loggerManager = new Utils_Logger();
			loggerManager.setTraceLevel(Level.DEBUG);
			Utils_ODTSystems.setODTDirPath("c:\\tmp");
			Controller controller = new Controller();

			Boolean hideSplash = true;

			loggerManager.activate();

			SplashScreen splashScreen = SplashScreen.getInstance();
			splashScreen.InitializeSplashScreen_20Sec(hideSplash);

			long startTime = 0, endTime = 0, duration = 0;
			startTime = System.nanoTime();
			logger.info("STARTED CLOUD CHECKER");

			LocalDateTime currentDateTime = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
			String formattedDateTime = currentDateTime.format(formatter);
			logger.info("Current Date and Time: " + formattedDateTime);

			// Models must be loaded before displayViewJson is called, matching the order main uses
			// for displayView.
			controller.loadModels();
			JSONArray displayView = controller.displayViewJson();

			logger.info("ENDED CLOUD CHECKER");
			endTime = System.nanoTime();
			duration = (endTime - startTime) / 1000000; // milliseconds
			logger.info("Checker execution time = {} ms", duration);
			splashScreen.CloseSplashScreenFinal(hideSplash); // closing the splash screen
			return displayView;
		}

		catch (Exception e) {
			logger.error("Exception computing result with Json Input for TSMWidget", e);
			logger.error("ENDED CLOUD CHECKER");
			return new JSONArray();
		}

	}

	/**
	 * These flags default to false and are set only while main parses options, or through the
	 * setter below for _datacenterLocation.
	 */
	private static Boolean _userLocation = false;
	private static Boolean _datacenterLocation = false;

	/**
	 * @return the _datacenterLocation
	 */
	public static Boolean get_datacenterLocation() {
		return _datacenterLocation;
	}

	/**
	 * @param _datacenterLocation the _datacenterLocation to set
	 */
	public static void set_datacenterLocation(Boolean _datacenterLocation) {
		Main._datacenterLocation = _datacenterLocation;
	}

	/**
	 * Public so other classes can read the settings chosen on the command line, such as whether to
	 * show the public IP address.
	 */
	public static Boolean _ipaddress = false;
	public static Boolean _privateCloud = false;
	public static Boolean silentmode = false;
	/**
	 * Stays null until -geo is given; it is only read when _datacenterLocationwopanel is true,
	 * which is set together with it.
	 */
	private static String _dc;
	private static Boolean _datacenterLocationwopanel = false;
	public static Boolean _selectWindowsLogDays = false;
	/**
	 * Set by -p together with copyLocation; when true, the zip and csv outputs are copied to
	 * copyLocation after the run.
	 */
	private static Boolean _copyToNewLocation = false;
	private static String copyLocation = "";
	private static Boolean _NoDcWarningMessage = false;
	/**
	 * The leading slash makes getResourceAsStream resolve the path from the classpath root rather
	 * than from this class's package.
	 */
	private static final String _toolVersion = "/assets/CloudCheckerVersion.json";
	
	/**
	 * A primitive boolean, unlike the other flags, set only by the -azure_vdi_support option.
	 */
	public static boolean azure_vdi_support = false;
	
	
}
