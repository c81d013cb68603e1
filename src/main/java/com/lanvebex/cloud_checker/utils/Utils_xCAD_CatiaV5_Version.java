/*
 * Finds installed CAD release levels and checks them against a bundled JSON list of supported
 * levels. It queries the Windows registry for version keys within a configured min–max range and
 * reads each install folder from them. It runs the install's software-management tool to get
 * build, service pack and hotfix, then compares that result with the JSON list. The constructor
 * runs the whole scan, so the two maps behind getCatiaV5Levels and getCatiaV5notfoundLevels are
 * already filled when the object exists. Data flows getCADTypeAndLevel → getDetails → Compare, and
 * Compare also writes the shared splevel and hflevel fields.
 */
package com.lanvebex.cloud_checker.utils;

import com.lanvebex.cloud_checker.model.AbstractModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_xCAD_CatiaV5_Version
{
    private static final Logger logger = LoggerFactory.getLogger( Utils_xCAD_CatiaV5_Version.class );

    /**
     * Keyed by the full "name:level:official name" string from getDetails; the value is true when
     * the hotfix number is at least the minimum the JSON lists for that release level. Only
     * Compare writes it.
     */
    private Map<String, Boolean> CatiaV5detectedlevel = new HashMap<String, Boolean>();
    /**
     * Holds details strings whose release level was missing from a JSON level entry, always with
     * value false; Compare removes the string again once a later entry does contain the key, so a
     * string can move from here into CatiaV5detectedlevel.
     */
    private Map<String, Boolean> Catiakeynotdetected = new HashMap<String, Boolean>();

    /**
     * Install folder path from the registry value; each sub-key that yields a path overwrites it.
     */
    private String _oCATIA_details;
    private String finaldetails;
    /**
     * Set by Compare from the level part of the details string, e.g. "X.Y.Z" gives splevel "X.Y"
     * and hflevel "Z"; each Compare call overwrites them.
     */
    String splevel = "";
    String hflevel = "";
    /**
     * Set only when running the first registry query throws IOException; otherwise it stays empty.
     */
    public String cadstatus = "";
    /**
     * Classpath resource read fresh on every Compare call: a JSON array of objects with "cadname"
     * and a "CATIAlevels" array, each level object mapping a release level key to a minimum hotfix
     * number.
     */
    private static final String _cadsupportedfile ="/assets/cadsupported.json";
    
	/**
	 * Construction runs the full scan and blocks until every external process it launches has
	 * finished; the boolean result of the scan is discarded.
	 */
	public Utils_xCAD_CatiaV5_Version() throws IOException
    {
		 logger.info("Started Utils_xCAD_CatiaV5_Version tests");
         getCADTypeAndLevel();
         
    }

	/**
	 * Returns false only when a sub-key query or the parsing after it throws; it returns true in
	 * every other case, including when the top-level registry query itself fails. Each version key
	 * found produces one details string, which is passed to Compare.
	 */
	public boolean getCADTypeAndLevel() throws IOException
    {
		logger.info("==================START  Utils_xCAD_CatiaV5_Version->getCADTypeAndLevel()======================");
		String _registryoutput = null;
		String _registry_sub_output = null;
		Process _pCATIA_Process = null;
		Process _pCATIA_subProcess = null;
		ArrayList<String> _oCATIA_output = new ArrayList<String>();
		ArrayList<String> _oCATIA_suboutput = new ArrayList<String>();
		
        int _catia_min_level = 0;
        int _catia_max_level = 0;
        // Both bounds are inclusive; if the minimum is greater than the maximum, no version key is
        // checked and both maps stay empty.
        _catia_min_level = AbstractModel.GetLevel("Catia_min_level");
        _catia_max_level = AbstractModel.GetLevel("Catia_max_level");
        
        try
        {
            // read all the B levels from catia registry
            _pCATIA_Process = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\"");
            // The process is waited on before its output is read, so the reader sees the complete
            // listing of sub-keys.
            _pCATIA_Process.waitFor();
            if ( _pCATIA_Process != null)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(_pCATIA_Process.getInputStream()));
                // If no output is buffered at this moment, ready() is false and the whole scan
                // ends without recording anything.
                if (br.ready())
                 {
                    while ((_registryoutput = br.readLine()) != null)
                    {
                        _oCATIA_output.add(_registryoutput);
                    }

                    // List.contains needs an exact match with a whole output line, so a version
                    // key counts only when reg prints exactly that path on its own line.
                    for (int i = _catia_min_level; i <= _catia_max_level; i++)
                    {
                        String _sub_dir = "B" + i;
                        // checking whether the key B + level is present in registry, if so only that occurrence will be read.
                        if (_oCATIA_output.contains("HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\" + _sub_dir))
                        {
                            // Probes numbered sub-keys 0 through 10 under each version key;
                            // setting k to 11 below stops this probing once a query answers
                            // without a DEST_FOLDER value.
                            for (int k = 0; k <= 10; k++)
                            {
                            	try
                                {
                                    // /V limits the query to the DEST_FOLDER value and /s makes it
                                    // search below the numbered sub-key as well.
                                    _pCATIA_subProcess = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\" + _sub_dir + "\\" + k + "\" /V \"DEST_FOLDER\" /s");
                                    _pCATIA_subProcess.waitFor();
                                    if (_pCATIA_subProcess != null)
                                    {

                                        BufferedReader br1 = new BufferedReader(new InputStreamReader(_pCATIA_subProcess.getInputStream()));

                                        if (br1.ready())
                                        {
                                            while ((_registry_sub_output = br1.readLine()) != null)
                                            {
                                                _oCATIA_suboutput.add(_registry_sub_output);
                                            }
                                            // toString joins all collected lines, so this checks
                                            // for the value name anywhere in the output rather
                                            // than on a particular line.
                                            if (_oCATIA_suboutput.toString().contains("DEST_FOLDER"))
                                            {
                                                // Index 2 is the third output line, the first one
                                                // that carries the value itself.
                                                if (_oCATIA_suboutput.size() > 2)
                                                {
                                                    // strip the value name and type prefix to keep only the installation path
                                                	_oCATIA_details = _oCATIA_suboutput.get(2).trim().substring(21).trim();
                                                    // The list is cleared only on this path, so lines
                                                    // from a query that yields two lines or fewer remain
                                                    // and are followed by the next query's lines.
                                                    _oCATIA_suboutput.clear();                                                    
                                                    finaldetails = getDetails(_oCATIA_details);
                                                    // If getDetails returned null, this call throws; if
                                                    // it returned the name without a level, the split
                                                    // inside Compare throws. Either way the catch below
                                                    // ends the scan with false.
                                                    logger.info("CATIA level detected:-"+ finaldetails.toString());
                                                    Compare(finaldetails);
                                                }
                                                else
                                                {
                                                	logger.error(" The _oCATIA_suboutput  name is less than 2 elements, hence exception",
                                                			_oCATIA_suboutput);
                                                }
                                            }
                                            else
                                            {
                                            	logger.info("No DEST_FOLDER Attribute is present");
                                                // Makes the loop condition fail after this
                                                // iteration, so no higher sub-key numbers are
                                                // queried for this version key.
                                                k = 11;
                                            }
                                        }
                                    }
                                }
                            	catch(Exception e){
                            		logger.error("IOException {}" + e.getMessage());
                            		logger.error("", e.fillInStackTrace());
                            		return false;
                            	}
                            }
                        }
                    }
                 }
            }
        }

        catch(IOException e)
        {
        	cadstatus = "CATIA V5 is not installed on client machine";
        	logger.error("IOException {CATIA V5 is not installed on client machine}" + e.getMessage());
        	logger.error("", e.fillInStackTrace());
        }
        catch(Exception e)
        {
        	logger.error("InterruptedException {}" + e.getMessage());
        	logger.error("", e.fillInStackTrace());
        }
          	        
        logger.info("==================END  Utils_xCAD_CatiaV5_Version->getCADTypeAndLevel()======================");
        return true;
    }
   
	/**
	 * Checks that the install is the expected CAD product by finding a .lp file whose name
	 * contains "CATIA" anywhere under path\win_b64. It then runs the software-management tool with
	 * -D and parses its output. It returns "CATIA:level:official name", "invalid:invalid" when no
	 * such file is found, null when path is null, or just "CATIA" when running or parsing the tool
	 * fails.
	 */
	public String getDetails (String path)
    {
		logger.info("==================START  Utils_xCAD_CatiaV5_Version->getDetails()======================");
		// path for CAT software tool
		String extn = "\\win_b64\\code\\bin\\CATSoftwareMgtB.exe"; 
    	String lppath ="\\win_b64";
    	Process p = null;
    	String caddetails = null;
    	
    	if (path != null) {
    		String win64Dir = path + lppath;
    		
    		// Check the path is a valid CAD installation or not...
    		 try {
                 File dir = new File(win64Dir);
                 String[] extensions = new String[]{"lp"};
                 // Searches subfolders recursively and matches only files ending in .lp; any
                 // exception while listing is caught below and leaves caddetails null.
                 List<File> files = (List<File>) FileUtils.listFiles(dir, extensions, true);
                 
                 for (File file : files) {
                 	
                     if (file.getName().contains("CATIA"))
                     {
                    	logger.info(path + " is CATIA Installation");
                    	caddetails = "CATIA";
                     }
                     // The ENOVIA and RADE matches only log; they do not change caddetails, so
                     // such a folder is reported as invalid unless a CATIA file is also present.
                     if (file.getName().contains("ENOVIA"))
                     {
                    	logger.info(path + " is ENOVIA Installation");
                     }
                     if (file.getName().contains("RADE"))
                     {
                    	 logger.info(path + " is ENOVIA Installation");
                     }
                 }
             }
    		 catch (Exception e) {
             	 logger.error("Exception {Invalid Path}: " + e.getMessage());
             	 logger.error("",e.fillInStackTrace());
			}
    		 
			// Reference comparison holds here because caddetails is either null or the same string
			// literal assigned above.
			if (caddetails =="CATIA")
			{
				// quote the tool path to handle blank spaces in the CATIA path
				String softwareMgtCommand = "\"" + path +extn+ "\" -D"; 
				ArrayList<String> outputhf = new ArrayList<String>();
				
				try
		        {
		        	p = Runtime.getRuntime().exec("cmd /c" + softwareMgtCommand);
					if (p != null)
		            {
		                //get the output of cmd command result and place in buffer
		                BufferedReader br1 = new BufferedReader(
		                        new InputStreamReader(p.getInputStream()));
		                String s = null;

		                // Reads stdout to end of stream; the process is not waited on, because EOF
		                // arrives when it exits.
		                while ((s = br1.readLine()) != null)
		                {
		                    outputhf.add(s);
		                }
		                //after getting all the details
		                if (outputhf.toString().contains("Currently installed HFX:"))
				        {
		                	String separated[] = null;
		                	separated = outputhf.toString().split("Currently installed HFX:");
		                	if (separated.length > 1)
							{
			                    // The text after the HFX marker up to the end of its line becomes
			                    // the level part of the result string.
			                    String cadlevelhf = separated[1].toString().trim().split(",")[0];
			                    logger.info("CATIA " +cadlevelhf+ " is present on client machine");
			                    //GAname
			                    String buildlevel[] = separated;
			                    buildlevel = outputhf.toString().split("Build Level  =");
			                    // Build level text with "(64-bit)" removed; the space that stood
			                    // before it remains and separates the words in the official name.
			                    String GAname = buildlevel[1].toString().trim().split(",")[0].replace("(64-bit)","");
			                    
			                    //split the string for SP
			                   String servicepack[] =separated;
			                   servicepack = outputhf.toString().split("Currently installed service pack:");
			                   //get the service pack level out of this string
			                   String SPname = servicepack[1].toString().trim().split(",")[0].trim();
			                   
			                   //split the string for HF
			                   String hf[] =separated;
			                   hf =outputhf.toString().split("Currently installed HFX:");
			                   // Takes the third dot-separated part of the HFX value, e.g. "X.Y.Z"
			                   // gives "Z"; a value with fewer parts throws, and the catch below
			                   // leaves the result as just "CATIA".
			                   String HFname = hf[1].toString().trim().split(",")[0].trim().split("\\.")[2];
			                   
			               	   caddetails = caddetails+ ":"+cadlevelhf;
			               	   
			               	   //create the official name
			               	   String officialName = GAname + "Service Pack "+ SPname + " HF "+ HFname;
			               	   caddetails = caddetails+ ":"+officialName;
			               	   
			                   logger.info("CATIA Level with HF Detected :=>"+caddetails);
							}
		                    else
				            {
		                    	logger.error("The separated in Currently installed HFX: is less than 1", separated.toString());
				            }
				        }
		                else if (outputhf.toString().contains("Build Level  =")&&outputhf.toString().contains("Currently installed service pack:"))
		                {
		                	// get the CATIA level from this string
		                    String separated[] = null;
		                    separated = outputhf.toString().split("Build Level  =");
		                    //get string only for CV5 version
		                    String cadlevelhf = separated[1].toString().trim().split(",")[0].substring(25,28);
		                    
		                    //split the string for SP
		                    String separatedSP[] =null;
		                    separatedSP = outputhf.toString().split("Currently installed service pack:");
		                    //get the service pack level out of this string
		                    String SP = separatedSP[1].toString().trim().split(",")[0].trim()+ ".0";
		                    logger.info(cadlevelhf + "." + SP);
		                    
		                    //GAname
		                    String buildlevel[] = separated;
		                    buildlevel = outputhf.toString().split("Build Level  =");
		                    String GAname = buildlevel[1].toString().trim().split(",")[0].replace("(64-bit)","");
		                    
		                    
		                    //split the string for SP again
		                   String servicepack[] =separated;
		                   servicepack = outputhf.toString().split("Currently installed service pack:");
		                   //get the service pack level out of this string
		                   String SPname = servicepack[1].toString().trim().split(",")[0].trim();
		                   
		               	   caddetails = caddetails+ ":"+cadlevelhf + "." + SP;
		               	   
		               	   //create the official name
		               	   String officialName = GAname + "Service Pack "+ SPname ;
		               	   caddetails = caddetails+ ":"+officialName;
		               	   logger.info("CATIA Level without HF Detected :=>"+caddetails);
		                }
		                else
		                {
		                	// as GA level will not have HF, by default HF will be .0.0
		                	// get the CATIA level from this string
		                    String separated[] = null;
		                    String cadlevelhf = null;
		                    separated = outputhf.toString().split("Build Level  =");
		                    //get string only for CV5 version
		                    cadlevelhf = separated[1].toString().trim().split(",")[0].substring(25,28)+".0.0";
		                    logger.info("CATIA " +cadlevelhf+ " is present on client machine");
		                    //GAname
		                    String buildlevel[] = separated;
		                    buildlevel = outputhf.toString().split("Build Level  =");
		                    String officialGAname = buildlevel[1].toString().trim().split(",")[0].replace("(64-bit)","");
		               	    caddetails = caddetails+ ":"+cadlevelhf;
		               	 //final official name
		                    caddetails = caddetails+ ":"+officialGAname;
		               		logger.info("CATIA Level with GA Detected :=>"+caddetails);
		                }
		            }
		        }
		        catch (Exception e)
		        {
		                logger.error("IOException in {Running CATSoftwareMgt tool}: " + e.getMessage());
		                logger.error("",e.fillInStackTrace());

		        }
			}
			else
			{
				logger.error("Invalid CAD Application detected");
				caddetails = "invalid";
				// The second "invalid" keeps the name:level shape; Compare sees the name "invalid"
				// and skips the comparison.
				caddetails = caddetails+ ":"+"invalid";
			}
    	}
    	logger.info("==================END  Utils_xCAD_CatiaV5_Version->getDetails()======================");
		return caddetails;
    }

	/**
	 * Returns the field itself, so the caller sees later changes and can modify it.
	 */
	public Map<String, Boolean> getCatiaV5Levels()
	{
        return CatiaV5detectedlevel;
    }
    
	public Map<String, Boolean> getCatiaV5notfoundLevels()
	{
        return Catiakeynotdetected;
    }
    
	/**
	 * Splits the details string on ':' and loads the JSON list. For every entry whose cadname
	 * exactly equals the detected name, it walks the entry's level objects: the first one
	 * containing splevel decides the result, and each one before it records the string as not
	 * found. It always returns false, so callers must read the maps.
	 */
	public boolean Compare(String str)
    {
		logger.info("==================START  Utils_xCAD_CatiaV5_Version->Compare()======================");
		// cadname:level:official name
		String detectedcadname = str.toString().trim().split(":")[0];
		String s1 = "invalid";
		if ((detectedcadname.equals(s1.toString().trim())))
		{
			//do nothing. compare is not required...
		}
		else
		{
			String level = str.toString().trim().split(":")[1];
			// Example: level "X.Y.12" gives splevel "X.Y" and HF 12. A level with fewer than three
			// parts, or a non-numeric third part, throws here before the try, and the exception
			// propagates to the caller.
			String hf[] = level.trim().split("\\.");
			int HF = 0;
			splevel=hf[0]+ "." + hf[1];
			hflevel=hf[2];
			HF = Integer.parseInt(hflevel);
			logger.info("The CAITA details received " + str.toString());
			
			try {
	            // A missing resource gives null, and wrapping null in InputStreamReader throws the
	            // NullPointerException handled below.
	            InputStream input = Utils_xCAD_CatiaV5_Version.class.getResourceAsStream(_cadsupportedfile);
	            
	            BufferedReader breader = new BufferedReader(new InputStreamReader(input));		
				JSONParser parser = new JSONParser();
			
				JSONArray jsonObject = (JSONArray) parser.parse(breader);
				Iterator<?> itr = jsonObject.iterator();
				
				while (itr.hasNext()) {
					JSONObject innerObj = (JSONObject) itr.next();
					String jsonecadname = innerObj.get("cadname").toString();
					//comparing the cadSupported list with tool check of CAD details
					if (jsonecadname.compareTo(detectedcadname) == 0) {
						JSONArray cv5level = (JSONArray) innerObj.get("CATIAlevels");
						Iterator<?> i = cv5level.iterator();
						
						while (i.hasNext()) { 
							JSONObject innerObj1 = (JSONObject) i.next();
							// Level keys must match splevel exactly as text, e.g. "X.Y" does not
							// match "X.Y.0".
							if (innerObj1.containsKey(splevel))
						{
				        	if (Catiakeynotdetected.containsKey(str))
				        	{
				        		Catiakeynotdetected.remove(str, false);
				        	}
				        	
						    String val = innerObj1.get(splevel).toString();
						    int hffound = Integer.parseInt(val);					
						    // With HF 12, a listed minimum of 10 records true and a minimum of 15
						    // records false; either case stops walking the level objects.
						    if (HF >= hffound) {
								CatiaV5detectedlevel.put(str, true);
								break;
							} else {
								CatiaV5detectedlevel.put(str, false);
								break;
							}
						}
						else
						{				
							logger.info("The Given CATIALevel Key not available in Json file :" + splevel);
							Catiakeynotdetected.put(str, false);
						}
				    }
				 }
	        } } catch (NullPointerException e) {
	            logger.error("NullPointerException : {Unable to read the CAD Supported JSON file }: " + e.getMessage());
	            logger.error("",e.fillInStackTrace());
	        } catch (Exception e) {
	        	 logger.error("Exception: {Unable to parse the CAD Supported JSON information}: " + e.getMessage());
	                logger.error("",e.fillInStackTrace());
	        }
		}
		logger.info("==================END  Utils_xCAD_CatiaV5_Version->Compare()======================");
		return false;
    }
}
