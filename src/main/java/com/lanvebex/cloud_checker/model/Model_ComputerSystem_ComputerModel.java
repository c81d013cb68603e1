/*
 * Reads the machine's vendor and model, either from the JSON data file when Utils_ODTSystems
 * reports its mode enabled, or from PowerShell WMI queries with a registry fallback. getVendor
 * caches the vendor in _Vendor and shortens the Hewlett-Packard and Dell Inc. spellings.
 * getmodelName loads the vendor first because a Lenovo suffix rule depends on it. It then maps the
 * raw model through the mapping table configuration to a list of marketing names. When the mapping
 * yields nothing, that list falls back to the raw model, or to "Model Name Not Found" if the raw
 * model is empty.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_ComputerSystem_MappingTableConfiguration;
import com.lanvebex.cloud_checker.utils.Utils_ComputerSystems;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits launchCommand from Utils_ComputerSystems; here it is called with a single PowerShell
 * expression and returns one string.
 */
public class Model_ComputerSystem_ComputerModel extends Utils_ComputerSystems
{
    private static final Logger logger = LoggerFactory.getLogger(Model_ComputerSystem_ComputerModel.class);

    public Model_ComputerSystem_ComputerModel ()
    {
        // The data file name is handed to Utils_ODTSystems, whose isODTModeEnabled decides in each
        // getter whether values come from that file instead of live queries.
        this._ODTFilePath = "ODTComputerSystemData.json";
        this._pUtils_ODTSystems = new Utils_ODTSystems(this._ODTFilePath);
        // An empty vendor means "not yet looked up": getVendor and getmodelName both call
        // _getVendor while it is empty, so a lookup that yields an empty string is repeated on the
        // next call.
        this._Vendor = "";

        this._pUtils_ComputerSystem_MappingTableConfiguration = new Utils_ComputerSystem_MappingTableConfiguration();
    }

    public String getVendor()
    {
        if (this._Vendor.isEmpty())
            this._getVendor();

        return this._Vendor;
    }

    /**
     * In ODT mode the "vendor" value is taken as stored and skips the HP and Dell shortening
     * below, which only runs on live results.
     */
    private void _getVendor()
    {
        String command = "(Get-WmiObject -Class Win32_ComputerSystemProduct).Vendor";

        if (this._pUtils_ODTSystems.isODTModeEnabled())
        {
            this._Vendor = this._pUtils_ODTSystems.get("vendor");
        }
        else
        {
        	this._Vendor = this.launchCommand(command);

            // The registry is queried only when PowerShell gives null or whitespace-only output.
            if (this._Vendor == null || this._Vendor.isBlank()) 
            {
                logger.warn("PowerShell command failed or returned empty. Falling back to reg query.");
                try
                {
                    // reg runs without a shell; its matching output line holds the value name, its
                    // type and its data separated by runs of spaces.
                    ProcessBuilder fallbackPb = new ProcessBuilder("reg", "query", 
                        "HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\BIOS", "/v", "SystemManufacturer");
                    Process fallbackProcess = fallbackPb.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fallbackProcess.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) 
                    {
                        if (line.contains("SystemManufacturer")) 
                        {
                            // Splitting on two or more spaces keeps multi-word data whole, e.g.
                            // "SystemManufacturer    REG_SZ    Dell Inc." gives
                            // ["SystemManufacturer", "REG_SZ", "Dell Inc."], so parts[2] is "Dell
                            // Inc.".
                            String[] parts = line.trim().split("\\s{2,}");
                            if (parts.length >= 3) 
                            {
                            	this._Vendor = parts[2].trim();
                                break;
                            }
                        }
                    }
                    reader.close();
                    // The output is read to its end before waiting for the process to exit.
                    fallbackProcess.waitFor();
                }
                catch (Exception e) 
                {
                    // A failed query is only logged; _Vendor keeps what launchCommand returned,
                    // which may be null or blank.
                    logger.error("Fallback reg query failed: " + e.getMessage());
                }
            }

            if (this._Vendor != null)
            {
                // The contains tests are case-sensitive while the replacements ignore case.
                // "Hewlett-Packard" becomes "HP" and "Dell Inc." becomes "Dell"; the dot in the
                // Dell pattern is a regex wildcard matching any character.
                if (this._Vendor.contains("Hewlett-Packard"))
                {
                	this._Vendor = this._Vendor.replaceAll("(?i)Hewlett-Packard", "HP");
                }
                else if (this._Vendor.contains("Dell"))
                {
                	this._Vendor = this._Vendor.replaceAll("(?i)Dell Inc.", "Dell");
                }
            }
        }

        logger.debug("vendor retrieved: {}", this._Vendor);   
    }

    public List<String> getmodelName()
    {
        // Set once a candidate containing whitespace is accepted, or once the registry fallback
        // finds a value.
        boolean IsmodelNameFound = false;
        if (this._Vendor.isEmpty())
            this._getVendor();

        List<String> modelNameMarketingList = new ArrayList<String>();
        String modelname = "";

        if (!this._pUtils_ODTSystems.isODTModeEnabled())
        {
            List<String> commandList = new ArrayList<String>();

            commandList.add("(Get-WmiObject -Class Win32_ComputerSystemProduct).Name");
            commandList.add("(Get-WmiObject -Class Win32_ComputerSystemProduct).Version");

            // Name is tried before Version, and the first output containing any whitespace wins.
            // For example, "ThinkPad T14" is accepted at once, while a single-token code such as
            // "20S0005RGE" is rejected and Version is tried next.
            for (String command : commandList)
            {
                if (!IsmodelNameFound)
                {
                    // After the loop modelname holds the last output even if it was rejected. If
                    // the registry finds nothing, that rejected Version text is what gets mapped
                    // below.
                    modelname = "";
                    modelname = this.launchCommand(command);
                    logger.debug("modelname = {}", modelname);
					if (modelname.matches(".*\\s.*"))
					{
                        logger.debug("modelname retrieved: {}", modelname);
						IsmodelNameFound = true; 
						break;
                    } 
                    logger.debug(modelname + " is not valid, checking for ModelVersion or fallback...");
                }
            }

            // Fallback to registry query if both names were invalid
            if (!IsmodelNameFound || modelname.isEmpty()) 
            {
                try 
                {
                    // This runs through cmd.exe with one command string and parses like the vendor
                    // fallback. It has no break, so the last matching line wins.
                    ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "reg query \"HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\BIOS\" /v SystemProductName");
                    Process p = pb.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    
                    String line;                    
                    while ((line = reader.readLine()) != null) 
                    {
                        if (line.contains("SystemProductName")) {
                            String[] parts = line.trim().split("\\s{2,}");
                            if (parts.length >= 3) {
                                modelname = parts[2].trim();
                                logger.debug("Fallback modelname (from registry): {}", modelname);
                                IsmodelNameFound = true; 
                            }
                        }
                    }
                    reader.close();
                    p.waitFor();
                } 
                catch (Exception e) 
                {
                    logger.error("Fallback registry command failed: {}", e.getMessage(), e);
                }
            }
               
            // In the live branch any trailing "i" or "a" is cut, e.g. "IdeaPad 5i" becomes
            // "IdeaPad 5"; the ODT branch below also requires a digit before the letter.
            if (this._Vendor.toLowerCase().contains("lenovo") && (modelname.endsWith("i") || modelname.endsWith("a"))) 
            {
                logger.debug("Special case for Lenovo ModelName: {}", modelname);
                modelname = modelname.substring(0, modelname.length() - 1); // strip trailing "i" or "a"
                logger.debug("Changed Lenovo ModelName: {}", modelname);
            }

            if (!modelname.isEmpty() && null != this._pUtils_ComputerSystem_MappingTableConfiguration)
            {   // Get the Marketing Name for the modelName 

                // The mapping results are copied into the local list, so the clear and add below
                // touch only this copy.
                modelNameMarketingList.addAll(this._pUtils_ComputerSystem_MappingTableConfiguration.GetMappingDataForModel(modelname));
                // If the mapping returns the raw model itself among its names, the list is reduced
                // to that single entry.
                if (modelNameMarketingList.contains(modelname))
                {
                    modelNameMarketingList.clear();
                    modelNameMarketingList.add(modelname);
                }
                logger.debug("marketing value: {} ", modelname); 
            }

            // This guarantees this branch returns a non-empty list: the raw model, or the "Model
            // Name Not Found" text when no model was read.
            if (modelNameMarketingList.isEmpty() && !modelname.isEmpty()) {modelNameMarketingList.add(modelname);}
            else if (modelNameMarketingList.isEmpty() && modelname.isEmpty()) {modelNameMarketingList.add("Model Name Not Found");}
        }
        else
        {
            // The ODT value is used as is, without the whitespace test applied to live output.
            modelname = this._pUtils_ODTSystems.get("model");

            // Here a digit must precede the final letter: "Legion 7i" becomes "Legion 7", while
            // "Yoga" stays unchanged.
            if (this._Vendor.toLowerCase().contains("lenovo") && modelname.matches(".*\\d[ia]$")) 
            {
                logger.debug("Special case for Lenovo ModelName: {}", modelname);
                modelname = modelname.substring(0, modelname.length() - 1); // strip trailing "i" or "a"
                logger.debug("Changed Lenovo ModelName: {}", modelname);
            }

            if (!modelname.isEmpty() && null != this._pUtils_ComputerSystem_MappingTableConfiguration)
            {  // Get the Marketing Name for the modelName 

                // The returned list is assigned directly, so the clear and add below act on the
                // object GetMappingDataForModel returned, not on a copy.
                modelNameMarketingList = this._pUtils_ComputerSystem_MappingTableConfiguration.GetMappingDataForModel(modelname);
                
                if (modelNameMarketingList.contains(modelname))
                {
                    modelNameMarketingList.clear();
                    modelNameMarketingList.add(modelname);
                }
                logger.debug("marketing value: {} ", modelname); 
            }
        
            if (modelNameMarketingList.isEmpty() && !modelname.isEmpty()) {modelNameMarketingList.add(modelname);}
            else if(modelNameMarketingList.isEmpty() && modelname.isEmpty()) {modelNameMarketingList.add("Model Name Not Found");}
        }
           
        for (String modelNameMarketingItem : modelNameMarketingList)
            logger.debug("Final Marketing name :{}", modelNameMarketingItem);
        
        return modelNameMarketingList;
    }

    /*private members*/
    private String _ODTFilePath = "";
    /**
     * Set in the constructor and read by both getters to choose between file data and live
     * queries.
     */
    private Utils_ODTSystems _pUtils_ODTSystems = null;
    /**
     * Cached vendor; it is compared in lower case for the Lenovo rule in getmodelName.
     */
    private String _Vendor = "";
    /**
     * Maps raw model names to marketing names; the constructor always sets it, and getmodelName
     * still checks it for null before use.
     */
    private Utils_ComputerSystem_MappingTableConfiguration _pUtils_ComputerSystem_MappingTableConfiguration = null;
}
