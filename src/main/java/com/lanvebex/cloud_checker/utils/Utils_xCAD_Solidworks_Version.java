/*
 * Finds which SolidWorks releases are installed on a Windows machine and classifies each one
 * against a bundled support table. The constructor runs the scan, which queries the registry for
 * each level from a configured maximum down to a minimum. When SLDWORKS.exe exists in the reported
 * install folder, the scan passes "SOLIDWORKS:<level>" to Compare. Compare looks the level up in a
 * JSON resource and records the verdict in one of two insertion-ordered maps that callers read
 * through the two getters. Exceptions are caught and logged, so an empty map can mean nothing
 * installed or a read error.
 */
package com.lanvebex.cloud_checker.utils;

import com.lanvebex.cloud_checker.model.AbstractModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_xCAD_Solidworks_Version {
	private static final Logger logger = LoggerFactory.getLogger(Utils_xCAD_Solidworks_Version.class);
	String finaldetails;
	String splevel="";
	String hflevel="";
	public String cadstatus="";
	private static final String _cadsupportedfile =  "/assets/cadsupported.json";
	/**
	 * Keyed by the full detected string, such as SOLIDWORKS:2022. The value is true when the JSON
	 * marks that level "true" and false for any other value. Insertion order follows the scan,
	 * which runs from the highest level down.
	 */
	private Map<String, Boolean> soliddetectedlevel = new LinkedHashMap<String, Boolean>();
    /**
     * Holds detected strings whose level was missing from a level object in the JSON table. The
     * entry is removed again if a later object in the same list contains the level, so after one
     * call only levels absent from every object for that CAD name remain.
     */
    private Map<String, Boolean> solidkeyynotdetected = new LinkedHashMap<String, Boolean>();
	public Utils_xCAD_Solidworks_Version() throws IOException {

		logger.info("Started Utils_xCAD_Solidworks_Version tests");

		//getting CAD type and level
		getCADTypeAndLevel();
		 
	}
	/**
	 * getCADTypeAndLevel()- get level for Solidworks and pass to COmpare method.
	 * @return always true
	 * @throws IOException
	 */
	public boolean getCADTypeAndLevel() throws IOException
	{
		logger.info("=============START Utils_xCAD_Solidworks_Version->getCADTypeAndLevel()===================");
		String _oSolidwork_registry = null;
		int _solidworks_min_level=0;
		int _solidworks_max_level=0;
		
		//get min and max levels
		Process p_SW = null;
		ArrayList<String> output_SW = new ArrayList<String>();
		try {
			// Bounds come from AbstractModel.GetLevel, and the loop is inclusive at both ends and
			// runs downward, so min 2020 and max 2022 query 2022, 2021 and 2020. A minimum above
			// the maximum runs no query.
			_solidworks_min_level =AbstractModel.GetLevel("Solidworks_min_level");
			_solidworks_max_level=AbstractModel.GetLevel("Solidworks_max_level");
			for (int i = _solidworks_max_level;i>=_solidworks_min_level;i--)
			{
				// Cleared for each level so every registry answer is inspected on its own.
				output_SW.clear();
				//mapping solidworkslevel
			    p_SW = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\SolidWorks\\Solidworks " + i + "\\Setup\" /V \"Solidworks Folder\" /s");
			    
			    // Waits for reg to exit before its output is read.
			    p_SW.waitFor();
				if(p_SW != null) 
				{
					//get the registry for solidworks level and read the registry
					BufferedReader br1 = new BufferedReader(new InputStreamReader(p_SW.getInputStream()));
					// ready() is false when nothing can be read without blocking, and that case is
					// logged as the level not being present.
					if (br1.ready())
					{
						//read all registry output lines first
						while ((_oSolidwork_registry = br1.readLine()) != null)
						{
							output_SW.add(_oSolidwork_registry);
						}
						// The match is case-sensitive against the joined output. The folder comes
						// from the third line, so at least three lines are needed. That line is
						// trimmed, its first 30 characters are dropped, and it is trimmed again.
						if(output_SW.toString().contains("SolidWorks Folder")){
							if(output_SW.size()>2) 
							{
								String _oSolidwork_details = output_SW.get(2).trim().substring(30).trim(); // Add sub string from 30 chars
								    output_SW.clear();
								    //get the installed folder and read SLDWORKS.exe
								    File f = new File(_oSolidwork_details+"SLDWORKS.exe");
								       
								       // The folder is joined to the file name with no separator,
								       // so it must end with one for the executable to be found.
								       if (f.exists())
								       {
								    	   //setting installed level and calling to compare 
								    	   finaldetails="SOLIDWORKS:"+Integer.toString(i);
								    	   logger.info("The Solidworks detected level:-"+finaldetails);
								    	   // Called once for each installed level, so several
								    	   // installed releases each get their own entry in the
								    	   // result maps.
								    	   Compare(finaldetails);
								       }
							}
							else
							{
								logger.info("The output_SW  name is less than 2 elements",output_SW.toString());
							}
						} else {
							logger.info("No SolidWorks Folder Attribute is present");
						}
					}
					else
					{
						logger.info("Supported level of Solidworks not present on client machine");
					}
				}
		}
		}
		catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}catch (Exception e) {
			logger.error("InterruptedException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		logger.info( "============= END Utils_xCAD_Solidworks_Version->getCADTypeAndLevel()===================");
		return true;
	}
	
	
	
	/**
	 * Returns the field itself rather than a copy, so callers see later changes and can alter the
	 * results.
	 */
	public Map<String, Boolean> getSolidworksvalues(){
		logger.info("The Solidworks detected level:-"+soliddetectedlevel);
		return this.soliddetectedlevel ;
	}
	
  /**
   * Also returns the field itself; it holds only levels that the table did not list.
   */
  public Map<String, Boolean> getSolidworksnotfoundlevels(){
		logger.info("The Solidworks not found in JSON level:-"+solidkeyynotdetected);
		return this.solidkeyynotdetected ;
	}
	
  /**
	 * compare method  based on detected cad type and level it will get supported info from JSON.
	 * @param str detected cad name and level, separated by ':'
	 * @return always false
	 */
	public boolean Compare(String str) 
	{
		logger.info("=============START Utils_xCAD_Solidworks_Version->Compare()===================");
		// The input is split at ':' into a CAD name and a level before the try block. Input
		// without a colon therefore throws out of this method, and the scan's own catch handles
		// it.
		boolean _supportStatus=false;
		//getting detected cad type
		String detectedcadname = str.toString().trim().split(":")[0];
		//geting detected level
		String splevel=str.toString().trim().split(":")[1] ;
		try {
			//read json file
			InputStream input = Utils_xCAD_Solidworks_Version.class.getResourceAsStream(_cadsupportedfile);
			URL resourceUrl = Utils_xCAD_Solidworks_Version.class.getResource(_cadsupportedfile);
			logger.debug("Resource path: " + resourceUrl);
			// A missing resource gives a null stream, which makes the reader constructor throw
			// NullPointerException; the first catch reports that as an unreadable file.
			BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			JSONParser parser = new JSONParser();
			// The root must be a JSON array of objects, each with a cadname string and a
			// Solidworkslevels array of objects keyed by level.
			JSONArray jsonObject = (JSONArray) parser.parse(breader);
			//comparing cadname from json with input cadname
			Iterator<?> itr=jsonObject.iterator();
			 while(itr.hasNext()){
				 JSONObject innerObj = (JSONObject) itr.next();
				 String jsoncadname = innerObj.get("cadname").toString();
				 // Names must match exactly, case included. An entry without a cadname key throws
				 // NullPointerException on toString and ends the whole lookup.
				 if(jsoncadname.compareTo(detectedcadname) == 0)
				 {
					 logger.info("Inside wait if loop, starting comparision");
					 //getting  list under Solidworks level
					 JSONArray solidworkslevel = (JSONArray) innerObj.get("Solidworkslevels");
					 Iterator<?> it=solidworkslevel.iterator();
					 while(it.hasNext())
					 {
						 
						 JSONObject innerObj1 = (JSONObject) it.next();
						 //Inside Solidworks json if loop, starting comparision with detected level
						 if(innerObj1.containsKey(splevel))
						 {
							 // Take SOLIDWORKS:2022 checked against
							 // [{"2021":"true"},{"2022":"false"}]. The first object puts the
							 // string into the not-found map. The second removes it, records false
							 // in the detected map and stops the scan.
							 if(solidkeyynotdetected.containsKey(str))
							 {
								 solidkeyynotdetected.remove(str,false);
								 
							 }
							 String val = innerObj1.get(splevel).toString();
							 logger.info("Value retrieved from json file-"+val);
							 
							 // Only the text true counts as supported, and a JSON boolean true
							 // also passes because its toString is "true".
							 if (val.compareTo("true") == 0)
							 {
								 _supportStatus = true;
								 logger.info("Detected  level is supported one :-"+str);
								 soliddetectedlevel.put(str, _supportStatus);
							 }
							 else
							 {
								 _supportStatus = false;
								 logger.info("No Supported  Level is available:-"+str);
								 soliddetectedlevel.put(str, _supportStatus);   
							 }
							 // Stops at the first object that lists the level, so later objects
							 // neither override the verdict nor add to the not-found map.
							 break;
							 					
						 }
						 //detected level not available in json file
						 else
						 {
							 logger.info("The Given Solidworks Key not available in Json file :"+splevel);
							 solidkeyynotdetected.put(str,false);
						 }
					
				 }
			
		
		}
			}
		}
		catch (NullPointerException e) {
			logger.error("NullPointerException: { Unable to read the CAD Supported JSON file }: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		catch (Exception e) {
			logger.error("Exception: { Unable to parse the CAD Supported JSON information }: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		logger.info("=============END Utils_xCAD_Solidworks_Version->Compare()===================");
		return false;
	}
	
}
