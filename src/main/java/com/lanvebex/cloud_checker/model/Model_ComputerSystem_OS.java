/*
 * Collects Windows operating system details (product name, edition, release id, display version
 * and architecture) for the checker. When the Utils_ODTSystems helper reports its mode enabled,
 * each value is read by key from that helper, which is built from "ODTOSData.json". Otherwise
 * values come from `reg query` on the CurrentVersion key, with PowerShell CIM, wmic or a bundled
 * helper executable as fallbacks. Name and edition are cached in fields, so getCaption,
 * getWindowsVersion and getWindowsEdition share results and the order of calls decides which one
 * does the lookups. Release id and display version are re-read on every call.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_ComputerSystems;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends Utils_ComputerSystems for its launchCommand overloads: the one-argument form returns a
 * single String and the two-argument form returns a list of output lines. One instance holds the
 * cached values, so reusing it avoids repeated process launches.
 */
public class Model_ComputerSystem_OS extends Utils_ComputerSystems {

    final private static Logger logger = LoggerFactory.getLogger(Model_ComputerSystem_OS.class);

    /**
     * Runs after the field initializers at the bottom of the class, so these assignments replace
     * their "" defaults. _masterCommand is the CIM prefix that getArchitecture pairs with a
     * property name. Utils_ODTSystems gets the data file name and from then on decides
     * isODTModeEnabled for every getter.
     */
    public Model_ComputerSystem_OS() {
        _masterCommand = "(Get-CimInstance -ClassName Win32_OperatingSystem).";
        _finalCommand = "";
        _ODTFilePath = "ODTOSData.json";
        _pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath);
    }

    /**
     * Get the Windows OS Caption like "Microsoft Windows 10"
     *
     * @return OS Version as String
     */
    public String getCaption() {
        // Unlike getWindowsVersion, this method always re-queries and overwrites _FullWindowsName,
        // even when a name is already cached. The key "productName" serves both as the ODT data
        // key and as the registry value name.
        _finalCommand = "productName";
        String output = "";

        try {
            // In ODT mode the value is taken as stored, and the build-number adjustment further
            // down is skipped.
            if (_pUtils_ODTSystems.isODTModeEnabled()) {
                _FullWindowsName = _pUtils_ODTSystems.get(_finalCommand);
            } else {
                _FullWindowsName = LaunchRegistryCmd(_finalCommand);
            }

            // Fallback if registry command fails
            if (_FullWindowsName.isEmpty()) {
                try {
                    // The one-argument launchCommand returns a single string. An empty result is
                    // turned into an exception, so an empty result and a failed call both end up
                    // in the wmic branch.
                    output = launchCommand("(Get-CimInstance -ClassName Win32_OperatingSystem)." + "caption");
                    if (!output.isEmpty()) {
                        _FullWindowsName = output.trim();
                    } else {
                        throw new Exception("PowerShell command failed");
                    }
                } catch (Exception e) {
                    logger.warn("PowerShell command failed. Using fallback WMIC...");
                    // The two-argument overload returns output lines and only the first is kept.
                    // An empty list leaves the fixed text "Unknown Windows OS", so the name is
                    // never empty after this block.
                    List<String> fallbackCmd = launchCommand("wmic os get ", "caption");
                    if (!fallbackCmd.isEmpty()) {
                        _FullWindowsName = fallbackCmd.get(0).trim();
                    } else {
                        _FullWindowsName = "Unknown Windows OS";
                    }
                }
            }

            // Check if CurrentBuildNumber >= 22000 → Windows 11
            if (!_pUtils_ODTSystems.isODTModeEnabled()) {
                _finalCommand = "CurrentBuildNumber";
                String currentBuildNumber = LaunchRegistryCmd(_finalCommand);

                if (currentBuildNumber != null && !currentBuildNumber.isEmpty()) {
                    // A non-numeric build string makes parseInt throw NumberFormatException. The
                    // outer catch handles it, and the name already resolved is returned without
                    // the 10-to-11 change.
                    if (Integer.parseInt(currentBuildNumber) >= 22000) {
                        _FullWindowsName = _FullWindowsName.replace("10", "11");
                    }
                } else {
                    // fallback via PowerShell if registry command fails
                    output = launchCommand("(Get-CimInstance -ClassName Win32_OperatingSystem)." + "caption");
                    if (output.contains("11")) {
                        _FullWindowsName = _FullWindowsName.replace("10", "11");
                    }
                }
            }

            logger.debug("_FullWindowsName: " + _FullWindowsName);

        } catch (Exception e) {
            logger.error("Error while fetching Windows OS Caption: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        return _FullWindowsName.trim();
    }



    /**
     * Get the Windows OS Version like "Microsoft Windows 10"
     *
     * @return OS Version as String
     */
    public String getWindowsVersion() {

        // Resolution is skipped when a name is already cached, for instance after getCaption. In
        // that case the cached name is used as it stands and the build-number check is not
        // repeated.
        if (_FullWindowsName.isEmpty()) {
            _finalCommand = "productName";
            if (_pUtils_ODTSystems.isODTModeEnabled()) {
                _FullWindowsName = _pUtils_ODTSystems.get(_finalCommand);
            } else {
                _FullWindowsName = LaunchRegistryCmd(_finalCommand);
            }

            // Fallback if registry command fails
            if (_FullWindowsName.isEmpty()) {
                try {
                    // Try PowerShell first
                    String output = launchCommand("(Get-CimInstance -ClassName Win32_OperatingSystem)." + "caption");
                    if (!output.isEmpty()) {
                        _FullWindowsName = output.trim();
                    } else {
                        throw new Exception("PowerShell command failed");
                    }
                } catch (Exception e) {
                    logger.warn("PowerShell command failed. Using fallback WMIC...");
                    // Fallback to wmic
                    List<String> fallbackCmd = launchCommand("wmic os get ", "caption");
                    if (!fallbackCmd.isEmpty()) {
                        _FullWindowsName = fallbackCmd.get(0).trim();
                    } else {
                        _FullWindowsName = "Unknown Windows OS";
                    }
                }
            }

            // Check if CurrentBuildNumber >= 22000 → Windows 11
            if (!_pUtils_ODTSystems.isODTModeEnabled()) {
                _finalCommand = "CurrentBuildNumber";
                String currentBuildNumber = LaunchRegistryCmd(_finalCommand);

                if (currentBuildNumber != null && !currentBuildNumber.isEmpty()) {
                    // Registry worked, use build number
                    if (Integer.parseInt(currentBuildNumber) >= 22000) {
                        _FullWindowsName = _FullWindowsName.replace("10", "11");
                    }
                } else {
                    // Registry failed, fallback to PowerShell
                    String output = launchCommand("(Get-CimInstance -ClassName Win32_OperatingSystem)." + "caption");
                    if (output.contains("11")) {
                        // It's Windows 11
                        _FullWindowsName = _FullWindowsName.replace("10", "11");
                    }
                }
            }

            logger.debug("_FullWindowsName: " + _FullWindowsName);
        }

        // The edition is fetched only once and is shared with getWindowsEdition, so whichever of
        // the two methods runs first fills it.
        if (_EditionID.isEmpty()) {
            _finalCommand = "EditionID";

            if (_pUtils_ODTSystems.isODTModeEnabled()) {
                _EditionID = _pUtils_ODTSystems.get(_finalCommand);
            } else {
                _EditionID = LaunchRegistryCmd(_finalCommand);
            }

            // Fall back to the bundled helper executable
            try {
                //build out the path to accessed assets directory
                if (_EditionID.isEmpty()) {
                    String assetsFolder = "/assets/";
                    String getOS = "GetOS_EditionID.exe";
                    String temp = System.getProperty("java.io.tmpdir");


                    // A leading slash makes the resource path absolute on the classpath. The bytes
                    // are written to java.io.tmpdir under the same file name, replacing any file
                    // already there.
                    InputStream inStream = Model_ComputerSystem_OS.class.getResourceAsStream(assetsFolder + getOS);

                    if (inStream == null) {
                        logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
                    }
                    // Copies in 4096-byte chunks. read returns -1 at end of stream, which ends the
                    // loop, and only the bytes actually read are written.
                    byte[] buffer = new byte[4096];

                    OutputStream outStream = new FileOutputStream(temp + File.separator + getOS);

                    int readBytes = 0;
                    while ((readBytes = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, readBytes);
                    }
                    //clean up

                    inStream.close();
                    outStream.close();
                    File myFile = new File(temp + File.separator + getOS);


                    try { //load and launch
                        // The helper runs through "cmd.exe /c" and only its standard output is
                        // read. Each line overwrites result, so the last line wins: if the helper
                        // prints two lines, the second becomes the edition.
                        Process process = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", myFile.getPath()});

                        BufferedReader input = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

                        String line = null;
                        String result = null;

                        while ((line = input.readLine()) != null) {
                            result = line;

                        }

                        // No output leaves the cache empty, so a later call to this method or to
                        // getWindowsEdition tries the whole lookup again.
                        if (result != null) _EditionID = result;
                        else _EditionID = "";
                    } catch (Exception e) {
                        //if we fail, log it and move on
                        logger.error("Exception: " + e.getMessage());
                        logger.error("", e.fillInStackTrace());
                    }


                    // The inner catch absorbs launch errors, so the temp copy is deleted once the
                    // copy has finished, whatever happens during the launch. Errors in the copy
                    // itself reach the outer catch below, which logs only at debug level.
                    myFile.delete();
                }
            } catch (Exception e) {
                logger.debug("Exception in improvized for getWindowsVersion: " + e.getMessage());
            }
        }

        // replaceAll treats the edition as a regular expression and removes every match. For
        // example, "Windows 10 Pro" with edition "Pro" becomes "Windows 10 ", which trim turns
        // into "Windows 10". An edition that does not appear in the name leaves the name
        // unchanged.
        if (!_EditionID.isEmpty()) {
            return _FullWindowsName.replaceAll(_EditionID, "").trim();
        } else {
            return _FullWindowsName.trim();
        }
    }

    /**
     * Get the Windows OS Edition like "Pro", "Enterprise", etc.
     *
     * @return OS Edition as String
     */
    public String getWindowsEdition() {

        // Reads the same cache that getWindowsVersion fills, so after that method has run, this
        // returns at once with no process launched.
        if (_EditionID.isEmpty()) {
            // Read the edition from the registry
            _finalCommand = "EditionID";

            if (_pUtils_ODTSystems.isODTModeEnabled()) {
                _EditionID = _pUtils_ODTSystems.get(_finalCommand);
            } else {
                _EditionID = LaunchRegistryCmd(_finalCommand).trim();
            }


            // Fall back to the bundled helper executable
            try {
                //build out the path to accessed assets directory
                if (_EditionID.isEmpty()) {
                    String assetsFolder = "/assets/";
                    String getOS = "GetOS_EditionID.exe";
                    String temp = System.getProperty("java.io.tmpdir");

                    // Copy failures are caught separately; the launch below then runs nothing, so a
                    // file already in the temp directory under that name is never started.
                    InputStream inStream = null;
                    OutputStream outStream = null;
                    // Set only after both streams have closed without error. The launch below
                    // depends on it.
                    boolean copied = false;
                    try {
                        inStream = Model_ComputerSystem_OS.class.getResourceAsStream(assetsFolder + getOS);

                        if (inStream == null) {
                            logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
                        }
                        byte[] buffer = new byte[4096];

                        outStream = new FileOutputStream(temp + File.separator + getOS);

                        int readBytes = 0;
                        while ((readBytes = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, readBytes);
                        }
                        //clean up

                        inStream.close();
                        outStream.close();
                        copied = true;
                    } catch (Exception e) {
                        logger.error("Exception: " + e.getMessage());
                        logger.error("", e.fillInStackTrace());
                    }
                    File myFile = new File(temp + File.separator + getOS);


                    try { //load and launch
                        if (!copied) throw new IOException("Helper \"" + getOS + "\" was not copied");
                        Process process = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", myFile.getPath()});

                        BufferedReader input = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

                        String line = null;
                        String result = null;

                        while ((line = input.readLine()) != null) {
                            result = line;

                        }

                        // Logs the last output line, which is null when the helper printed
                        // nothing.
                        logger.debug("Result from C++ standard method for _EditionID is: {}", result);

                        if (result != null) _EditionID = result;
                        else _EditionID = "";
                    } catch (Exception e) {
                        //if we fail, log it and move on
                        logger.error("Exception: " + e.getMessage());
                        logger.error("", e.fillInStackTrace());
                    }


                    myFile.delete();
                }
            } catch (Exception e) {
                logger.debug("Exception in improvized for getWindowsEdition " + e.getMessage());
            }

        }

        // May return "" when every source failed. The empty value stays cached, so the next call
        // retries.
        return _EditionID;

    }

    /**
     * Get the Windows Architecture like 32-Bit or 64-Bit
     *
     * @return OS Architecture as String
     */
    public String getArchitecture() {

        // Architecture is never cached. Each call in normal mode starts at least one process, and
        // two when the first answer is rejected.
        _finalCommand = "osarchitecture";

        if (_pUtils_ODTSystems.isODTModeEnabled()) {
            return _pUtils_ODTSystems.get(_finalCommand);
        } else {

            List<String> ouputList = launchCommand(_masterCommand, _finalCommand);
            // The first line is accepted if it contains "64" or "bit" in any case. For example,
            // "64-bit" and "32-bit" both pass, while an empty list or an unrelated line falls
            // through to wmic.
            if (!ouputList.isEmpty() && (ouputList.get(0).toLowerCase().contains("64") || ouputList.get(0).toLowerCase().contains("bit"))) {
                return ouputList.get(0).trim();
            } else {
                // fallback to wmic if PowerShell fails
                List<String> fallbackCmd = launchCommand("wmic os get ", "osarchitecture");
                // Only wmic lines that mention "bit" are kept, and the first of them is returned
                // trimmed.
                List<String> parsed = fallbackCmd.stream()
                        .filter(s -> s.toLowerCase().contains("bit"))
                        .collect(Collectors.toList());
                // When nothing matched, the result is a single space rather than "", so a caller's
                // isEmpty check sees a non-empty value.
                return parsed.isEmpty() ? " " : parsed.get(0).trim();
            }
        }
    }


    /**
     * Get the Windows OS Release Number like "2022" or "00021"
     *
     * @return OS Release Number as String
     */
    public String getReleaseNumber() {

        // Re-reads on every call and overwrites _ReleaseId, so the field only holds the result of
        // the latest call. The copy-and-run fallback below follows the same steps as the edition
        // lookup but with its own helper executable.
        _finalCommand = "ReleaseId";

        if (_pUtils_ODTSystems.isODTModeEnabled()) {
            _ReleaseId = _pUtils_ODTSystems.get(_finalCommand);
        } else {
            _ReleaseId = LaunchRegistryCmd(_finalCommand).trim();
        }


        // Fall back to the bundled helper executable
        try {
            //build out the path to accessed assets directory
            if (_ReleaseId.isEmpty()) {
                String assetsFolder = "/assets/";
                String getOS = "GetOS_ReleaseID.exe";
                String temp = System.getProperty("java.io.tmpdir");

                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                    inStream = Model_ComputerSystem_OS.class.getResourceAsStream(assetsFolder + getOS);

                    if (inStream == null) {
                        logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
                    }
                    byte[] buffer = new byte[4096];

                    outStream = new FileOutputStream(temp + File.separator + getOS);

                    int readBytes = 0;
                    while ((readBytes = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, readBytes);
                    }
                    //clean up

                    inStream.close();
                    outStream.close();
                } catch (Exception e) {
                    logger.error("Exception: " + e.getMessage());
                    logger.error("", e.fillInStackTrace());
                }
                File myFile = new File(temp + File.separator + getOS);


                try { //load and launch
                    Process process = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", myFile.getPath()});

                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));

                    String line = null;
                    String result = null;

                    while ((line = input.readLine()) != null) {
                        result = line;

                    }

                    logger.debug("Result from C++ standard method for _EditionID is: {}", result);

                    // The last line printed by the helper becomes the release id, and no output
                    // gives "".
                    if (result != null) _ReleaseId = result;
                    else _ReleaseId = "";
                } catch (Exception e) {
                    //if we fail, log it and move on
                    logger.error("Exception: " + e.getMessage());
                    logger.error("", e.fillInStackTrace());
                }


                myFile.delete();
            }
        } catch (Exception e) {
            logger.debug("Exception in improvized for getReleaseNumber " + e.getMessage());
        }

        return _ReleaseId;

    }

    /**
     * Get the Windows OS DisplayVersion like "24H2"
     *
     * @return OS DisplayVersion as String
     */
    public String getDisplayVersion() {

        // Follows the same path as getReleaseNumber (ODT or registry, then a bundled helper),
        // using the "DisplayVersion" key and its own executable.
        _finalCommand = "DisplayVersion";

        if (_pUtils_ODTSystems.isODTModeEnabled()) {
            _DisplayVersion = _pUtils_ODTSystems.get(_finalCommand);
        } else {
            _DisplayVersion = LaunchRegistryCmd(_finalCommand).trim();
        }

        // Fall back to the bundled helper executable
        try {
            //build out the path to accessed assets directory
            if (_DisplayVersion.isEmpty()) {
                String assetsFolder = "/assets/";
                String getOS = "GetOS_DisplayVersion.exe";
                String temp = System.getProperty("java.io.tmpdir");

                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                    inStream = Model_ComputerSystem_OS.class.getResourceAsStream(assetsFolder + getOS);

                    if (inStream == null) {
                        logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
                    }
                    byte[] buffer = new byte[4096];

                    outStream = new FileOutputStream(temp + File.separator + getOS);

                    int readBytes = 0;
                    while ((readBytes = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, readBytes);
                    }
                    //clean up

                    inStream.close();
                    outStream.close();
                } catch (Exception e) {
                    logger.error("Exception: " + e.getMessage());
                    logger.error("", e.fillInStackTrace());
                }
                File myFile = new File(temp + File.separator + getOS);


                try { //load and launch
                    Process process = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", myFile.getPath()});

                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));

                    String line = null;
                    String result = null;

                    while ((line = input.readLine()) != null) {
                        result = line;

                    }

                    logger.debug("Result from C++ standard method for _DisplayVersion is: {}", result);

                    // Only the final output line is kept, and no output clears the value to "".
                    if (result != null) _DisplayVersion = result;
                    else _DisplayVersion = "";
                } catch (Exception e) {
                    //if we fail, log it and move on
                    logger.error("Exception: " + e.getMessage());
                    logger.error("", e.fillInStackTrace());
                }


                myFile.delete();
            }
        } catch (Exception e) {
            logger.debug("Exception in improvized for getDisplayVersion " + e.getMessage());
        }

        return _DisplayVersion;

    }

    /**
     * Launch Command on reg to get informations
     *
     * @return result of text
     */
    private String LaunchRegistryCmd(String key) {

        Process proces = null;
        String output = "";
        ArrayList<String> outputArray = new ArrayList<String>();
        try {
            String command = "reg query \"HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows NT\\CurrentVersion\" /V " + key;

            proces = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(proces.getInputStream()));

            String out = "";
            // Collects every line of standard output until the process closes the stream. Standard
            // error is not read.
            while ((out = br.readLine()) != null) {
                outputArray.add(out);
            }

            for (String data : outputArray) {
                logger.debug(" out command: {}", data);
            }

            // The data is expected on the third output line, split on runs of four spaces. For
            // example, "    ProductName    REG_SZ    Windows 10 Pro" splits into "",
            // "ProductName", "REG_SZ" and "Windows 10 Pro", and element 3 is returned. Data that
            // itself contains four spaces is cut off at that point.
            if (outputArray.size() > 2) {
                if (outputArray.get(2).split("    ").length > 3)
                    output = outputArray.get(2).split("    ")[3];

                logger.debug("output command after split {}", output);
            } else {
                // Two or fewer output lines, for example when the value does not exist, leave
                // output as "", and only the line count is logged.
                int size = outputArray.size();
                logger.debug("outputArray of size " + size);
            }

        } catch (IOException e) {
            logger.error("IOException: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }

        // Never returns null. Callers test the result with isEmpty to decide whether to fall back.
        return output.trim();

    }

    // cached OS information
    private String _FullWindowsName = "";
    /**
     * Empty means not yet known. getWindowsVersion and getWindowsEdition both fill and read it,
     * and getWindowsVersion also strips it from the name.
     */
    private String _EditionID = "";
    /**
     * Overwritten on every getReleaseNumber call. It is not used as a cache check.
     */
    private String _ReleaseId = "";
    /**
     * Overwritten on every getDisplayVersion call, in the same way as _ReleaseId.
     */
    private String _DisplayVersion = "";
    private String _ODTFilePath = "";
    /**
     * Stays null until the constructor assigns it. Every getter calls isODTModeEnabled on it
     * first.
     */
    private Utils_ODTSystems _pUtils_ODTSystems = null;
    private String _masterCommand = "";
    /**
     * Each lookup sets this to a key name just before using it, so its value only matters within
     * the call that set it.
     */
    private String _finalCommand = "";

}
