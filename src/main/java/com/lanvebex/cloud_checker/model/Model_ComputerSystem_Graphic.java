/*
 * Reads graphics adapter properties (name, manufacturer, processor model and driver version), one
 * list entry per adapter. In ODT mode each getter reads from the JSON data file. Otherwise it
 * queries Win32_VideoController through PowerShell by appending a property name to _masterCommand,
 * and falls back to a wmic command that yields only the first value. Results stay in instance
 * lists that later getters read. getModel aligns against name, which only getName fills, and
 * getDriverVersion pairs versions by index with _Manufacturers, which only getManufacturer fills.
 * Calling getName and getManufacturer first is therefore needed for that alignment and parsing to
 * happen.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_ComputerSystems;
import com.lanvebex.cloud_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the two-argument launchCommand from Utils_ComputerSystems, which returns a list built from
 * the master command and a property name.
 */
public class Model_ComputerSystem_Graphic extends Utils_ComputerSystems
{
    private static final Logger logger = LoggerFactory.getLogger(Model_ComputerSystem_Graphic.class);

    /**
     * Filled by getName and read by getModel's alignment; it stays empty if getName was never
     * called, which disables that alignment.
     */
    List<String> name = new ArrayList<String>();
    List<String> models = new ArrayList<String>();
    List<String> ouputList = new ArrayList<String>();
    /**
     * Holds raw driver versions, which getDriverVersion replaces in place with parsed ones.
     */
    List<String> driverVersionTmp = new ArrayList<String>();

    /*Constructor*/
    public Model_ComputerSystem_Graphic ()
    {
        // The trailing dot lets each getter append a property name, e.g. "(Get-WmiObject -Class
        // Win32_VideoController).Name".
        this._masterCommand = "(Get-WmiObject -Class Win32_VideoController).";
        this._ODTFilePath = "ODTGraphicCardData.json";
        this._pUtils_ODTSystems = new Utils_ODTSystems(this._ODTFilePath);
    }
     
    public List<String> getName()
    {
        try
        {
            this._finalCommand = "Name";
            if (this._pUtils_ODTSystems.isODTModeEnabled())
            {
                // In ODT mode the WMI property name doubles as the key in the data file.
                name = this._pUtils_ODTSystems.getList(_finalCommand);
            }
            else
            {
            	name = this.launchCommand(this._masterCommand, this._finalCommand);

				if (name == null || name.isEmpty())
				{
					// Fallback to wmic if PowerShell output is empty or null
					String fallbackValue  = getValueFromFallback("wmic path Win32_VideoController get Name");
        			// The wmic fallback yields a single entry even on machines with several
        			// adapters.
        			if(fallbackValue!=null)
					{
						name = new ArrayList<>();
						name.add(fallbackValue);
					}
					
				}
            }
            
            name.forEach(p -> logger.debug("Display GC Names: {}", p)); 
            
        } 
        catch (Exception e)
        {
            // Exceptions are only logged, and the method returns whatever name holds at that
            // point, possibly the result of an earlier call.
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        
        return name;
    }

	 /**
	  * Runs the command through cmd.exe and returns the first non-blank output line that is not
	  * the column header, the command's last word in any case. Returns null when no line is left
	  * or the command fails.
	  */
	 private static String getValueFromFallback(String command) 
	 {
        List<String> output = new ArrayList<>();
        try 
		{
            ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C", command);
            Process p = pb.start();
            // The process is allowed to finish before its output is read.
            p.waitFor();

            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) 
			{
                line = line.trim();
                // For "wmic path Win32_VideoController get DriverVersion" the header line
                // "DriverVersion" is dropped, while a value such as "31.0.101.4502" is kept.
                if (!line.isEmpty() && !line.equalsIgnoreCase(command.substring(command.lastIndexOf(' ') + 1))) 
				{
                    output.add(line);
                }
            }
        } 
		catch (Exception e) 
		{
            logger.error("Error running fallback command: " + e.getMessage(), e);
        }

        return output.isEmpty() ? null : output.get(0); // return only first valid value
    }   

    public List<String> getManufacturer()
    {
        try
        {
            // _finalCommand is shared instance state that each getter overwrites before building
            // its query.
            _finalCommand = "AdapterCompatibility";
            if (this._pUtils_ODTSystems.isODTModeEnabled())
            {
                ouputList = this._pUtils_ODTSystems.getList(this._finalCommand);
            }
            else
            {
            	ouputList = this.launchCommand(this._masterCommand, this._finalCommand);
				if(ouputList == null || ouputList.isEmpty())
				{
					String fallbackValue  = getValueFromFallback("wmic path Win32_VideoController get AdapterCompatibility");
        			if(fallbackValue!=null)
					{
						ouputList = new ArrayList<>();
						ouputList.add(fallbackValue);
					}
				}
            }
            // Any adapter string mentioning Intel is reduced to "Intel"
            ouputList = ouputList.stream()
                         .map(p -> p.toLowerCase().contains("intel") ? "Intel" : p)
                         .collect(Collectors.toList());

            // At this point "Intel Corporation" has become "Intel", while "NVIDIA" and "Advanced
            // Micro Devices, Inc." are unchanged.
            ouputList.forEach(p -> logger.debug("GC Manufacturers: {}", p)); 
              
        } 
        catch (Exception e)
        {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        
        // Each call appends to _Manufacturers, so calling this twice doubles its entries;
        // getDriverVersion indexes that list in step with the versions.
        _Manufacturers.addAll(ouputList);

        return ouputList;
    }

    public List<String> getModel()
    {
        try
        {
            this._finalCommand = "VideoProcessor";
            if (this._pUtils_ODTSystems.isODTModeEnabled())
            {
                this.models = this._pUtils_ODTSystems.getList(this._finalCommand);
            }
            else
            {
                this.models = this.launchCommand(this._masterCommand, this._finalCommand);
				if(this.models ==null || this.models.isEmpty())
				{
					String fallbackValue  = getValueFromFallback("wmic path Win32_VideoController get VideoProcessor");
        			if(fallbackValue!=null)
					{
						this.models = new ArrayList<>();
						this.models.add(fallbackValue);
					}
				}
            }
            // A leading "Intel" and its following spaces are removed regardless of case, e.g.
            // "Intel UHD Graphics" becomes "UHD Graphics".
            this.models = this.models.stream()
                  .map(model -> model.replaceFirst("(?i)^intel\\s*", "").trim())
                  .collect(Collectors.toList());
            
			this.models.forEach(p -> logger.debug("GC Model: {}", p)); 
            
            // For AMD cards the Name property is used as the model instead of VideoProcessor
            String listString = String.join(", ", this.models);
			logger.debug("GC Model listString: {}", listString);
            
            // The test is case-sensitive on the joined list and is skipped in ODT mode. When it
            // matches, the Name values replace the whole list, including non-AMD adapters, and the
            // Intel prefix strip is not reapplied.
            if (listString.contains("AMD") && !this._pUtils_ODTSystems.isODTModeEnabled()) 
            {
            	logger.info("Converting model to name for AMD");
    			this._finalCommand = "Name";
    			this.models = this.launchCommand(this._masterCommand, this._finalCommand);
				if(this.models ==null || this.models.isEmpty())
				{
					String fallbackValue  = getValueFromFallback("wmic path Win32_VideoController get Name");
        			if(fallbackValue!=null)
					{
						this.models = new ArrayList<>();
						this.models.add(fallbackValue);
					}
				}
            }
            
            this.models.forEach(p -> logger.debug("GC Model Before Modification: {}", p)); 

            // When fewer models than names are returned, align the models list to the names list
            if( this.models.size() < this.name.size() )
            {
                // Padding with " " keeps get(i) valid for every name index in the loop below.
                while( this.models.size() < this.name.size() ) { this.models.add( " " );}
                // compare both
                for( int i = 0; i < this.name.size(); i++)
                {
                    // Model and name at the same index are compared. On a mismatch a " "
                    // placeholder is inserted at i, shifting the remaining models one place later
                    // so they can line up with later names.
                    String m = this.models.get(i);
                    String n = this.name.get(i);

                    String[] mSplit = m.split("\\s+");
                    String[] nSplit = n.split("\\s+");

                    int found = 0;

                    // When the name has at least as many words, a placeholder goes in unless the
                    // whole model text occurs in the name. For example, model "GeForce RTX 3050"
                    // against name "NVIDIA GeForce RTX 3050" is kept.
                    if( nSplit.length >= mSplit.length )
                    {
                        for (int j = 0; j < mSplit.length; j++)
                        { if (n.contains(mSplit[j])) { found++; break; } };

                        if (!n.contains(m))
                            this.models.add(i, " ");
                    }
                    else if(mSplit.length > nSplit.length)
                    {
                        // When the model has more words, a placeholder goes in only if no word of
                        // the name occurs in the model.
                        for (int j = 0; j < nSplit.length; j++)
                        { if (m.contains(nSplit[j])) { found++; break; } };
                        if (found == 0)
                            this.models.add(i, " ");
                    }
                }

                // Insertions can make models longer than name, so trailing entries are dropped
                // until both lists have the same size.
                while( this.models.size() != this.name.size() )
                    this.models.remove(this.models.size()-1);
            }
            
            this.models.forEach(p -> logger.debug("GC Model After Modification: {}", p)); 
        } 
        catch (Exception e)
        {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        return this.models;
    }

    public List<String> getDriverVersion()
    {
        try
        {
            if(this._Manufacturers == null)
            {
                this._Manufacturers = this.getManufacturer();
            }

            this._finalCommand = "DriverVersion";
            if (this._pUtils_ODTSystems.isODTModeEnabled())
            {
                this.driverVersionTmp = this._pUtils_ODTSystems.getList(this._finalCommand);
            }
            else
            {
            	this.driverVersionTmp = this.launchCommand(this._masterCommand, this._finalCommand); 
				if(this.driverVersionTmp ==null || this.driverVersionTmp.isEmpty())
				{
					String fallbackValue  = getValueFromFallback("wmic path Win32_VideoController get DriverVersion");
        			if(fallbackValue!=null)
					{
						this.driverVersionTmp = new ArrayList<>();
						this.driverVersionTmp.add(fallbackValue);
					}
				}
            }

            // The loop stops at the shorter list; versions without a matching manufacturer entry
            // are returned unparsed, as are those of manufacturers not listed below.
            for(int i = 0; i < Math.min(this._Manufacturers.size(), this.driverVersionTmp.size()); i++) 
            {

                logger.debug("Driver Manufacturer in for loop: {}",this._Manufacturers.get(i).toLowerCase() );
                String manufacturer = this._Manufacturers.get(i).toLowerCase().trim();
                // Only these manufacturers' driver versions are parsed
                if( manufacturer.contains("nvidia") || manufacturer.startsWith("nv") || manufacturer.contains("intel") || manufacturer.contains("mirror") || manufacturer.contains("microsoft") ) 
                {
                    logger.info("GC found... Parsing Driver version...");
                    String originalVersion = this.driverVersionTmp.get(i);
                    String driverVersionParsed = this.parseDriverVersion( originalVersion, manufacturer );

					// A blank parse, from input too short to cut, keeps the original string rather
					// than an empty one.
					if(driverVersionParsed.trim().isBlank()) {
						driverVersionParsed = originalVersion;
					}

                    logger.debug("GC Version before parsing: {}", originalVersion);
                    logger.debug("Parsed Version: {}", driverVersionParsed);
                    this.driverVersionTmp.set(i, driverVersionParsed);
                }
            }

            logger.debug("GC Driver version: {}", this.driverVersionTmp);     
        } 
        catch (Exception e) 
        {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        
        return this.driverVersionTmp;
    }

    /**
     * The manufacturer passed in is already lower-cased by getDriverVersion.
     */
    private String parseDriverVersion(String driverIn, String manufacturer)
    {
        logger.debug("Driver version to be parsed: {}", driverIn);
        String driverExtract =  "";
        if(!manufacturer.toLowerCase().contains("intel"))
        {
            // For non-Intel input the last six characters lose their dots and the first five
            // digits are formatted as 3.2. For example, "31.0.15.3699" gives "5.3699", then
            // "53699", then "536.99". Input of five characters or fewer returns "".
            if (driverIn.length() > 5)
            {
                driverExtract = driverIn.substring(driverIn.length() - 6, driverIn.length()).replace(".","");
                logger.debug("Driver extracted version to be parsed: {}", driverExtract);
            }
            if(driverExtract.length() >= 5)
                return driverExtract.substring(0, 3) +"." + driverExtract.substring(3,5);
        }
        else
        {
            // For Intel all dots are removed and the last seven digits are formatted as 3.4. For
            // example, "31.0.101.4502" gives "3101014502", then "1014502", then "101.4502". Input
            // of seven digits or fewer returns "".
            driverIn = driverIn.replace(".","");
            if (driverIn.length() > 7)
            {
                driverExtract = driverIn.substring(driverIn.length() - 7, driverIn.length());
                logger.debug("Driver extracted version to be parsed: {}", driverExtract);
            }
            if(!driverExtract.isEmpty())
                return driverExtract.substring(0, 3) +"." + driverExtract.substring(3,7);
        }
        return "";
    }
    
    // Private members
    private List<String> _Manufacturers = new ArrayList<String>();
    private String _ODTFilePath = "";
    private Utils_ODTSystems _pUtils_ODTSystems = null;
    /**
     * Holds only the property of the most recent query, so it carries no meaning from one getter
     * call to the next.
     */
    private String _finalCommand = "";
    /**
     * Set once in the constructor; every live query and the AMD re-query start from it.
     */
    private String _masterCommand = "";
   
}
