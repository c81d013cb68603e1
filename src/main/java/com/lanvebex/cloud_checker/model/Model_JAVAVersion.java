/*
 * Checks whether the Java on the command path meets a required version, using the AbstractModel
 * hooks. The constructor reads a major and minor requirement from a bundled JSON resource, runs
 * "java -version" and parses the first quoted version on the matching line. It then sets javaFlag
 * and the found flags, and setCheckValue later turns that state into an HTML value and status row.
 * The field initializers below the constructor run before its body, so _version starts as ""
 * there.
 */
package com.lanvebex.cloud_checker.model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_JAVAVersion extends AbstractModel {

	
	private static final Logger logger = LoggerFactory.getLogger( Model_JAVAVersion.class );
	
	/**
	 * Becomes true only when the detected major equals majorVersionSpec and the detected minor is
	 * at least minorVersionSpec; the middle number is never compared.
	 */
	Boolean javaFlag=false;
	
	String majorVersionSpec="";

	String minorVersionSpec="";
	
	String expectedJavaVersion="";
	
	public Model_JAVAVersion() {
		
		logger.info("Started java version tests");

		
		try {
			// A missing resource leaves both specs "", which makes the later Integer.parseInt
			// calls throw into the second catch, so javaFlag stays false.
			InputStream input = Model_JAVAVersion.class.getResourceAsStream(_javaVersion);
		
		
		    if (null != input) {
		    	BufferedReader breader = new BufferedReader(new InputStreamReader(input));
		    	JSONParser parser = new JSONParser();
		    	JSONObject jsonObject = null;

				jsonObject = (JSONObject) parser.parse(breader);
							
				if(jsonObject.containsKey("majorversion")) {
					majorVersionSpec 	= (String) jsonObject.get("majorversion");	
					logger.debug("Major Version Spec {}", majorVersionSpec);

				}

				if(jsonObject.containsKey("minorversion")) {
					minorVersionSpec 	= (String) jsonObject.get("minorversion");
					logger.debug("Minor Version Spec {}", minorVersionSpec);

				}
				
				// Only logged; for example majorversion "8" and minorversion "381" give "8.0.381".
				// The requirement text in setCheckValue is built from the two specs directly.
				expectedJavaVersion = majorVersionSpec + ".0." + minorVersionSpec;
				logger.debug("Expected Java Version: " + expectedJavaVersion);



		    }
		} catch (Exception e) {
			logger.error("Error while reading java version json file");

		}

					
		
		
		try {
		
			// The command goes through cmd /c, so it finds java the way the Windows shell does,
			// through the Path variable. The code waits for the process to end before reading its
			// output.
			Process p = Runtime.getRuntime().exec("cmd /c java -version");
			p.waitFor();

			Integer majorVersion = 0;
			Integer minorVersion = 0;
	 
			String line = "";			
			// "java -version" prints its output on the error stream
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream())); 
			
			while ((line = br.readLine()) != null) {
			
				// If several lines match, the last one wins; any other output line is ignored, and
				// with no match _version stays "".
				if (line.trim().startsWith("java version")) {
					_version = line.trim();
					logger.debug("Java version: {}", _version);

				} else if (line.trim().startsWith("openjdk version"))  {
					_version = line.trim();
					logger.debug("openJDK version: {}", _version);

				}
			}
			
			String testingVersion = System.getProperty("java.version");
			logger.debug("Java version: {}", testingVersion);

			String vendor = System.getProperty("java.vendor");
			logger.debug("Java vendor : {}", vendor);

			
			if(_version.isEmpty() == false) {
				if (_version.contains("openjdk")) {
					 _openjdkIsFound = true;
					 _version = _version.replace("openjdk version", "Java Version:");
					 // The version is the text between the first pair of quotes, for example
					 // 17.0.8 from openjdk version "17.0.8", giving major 17, mid 0 and minor 8.
					 String tempVersion = _version.split("\"")[1];
					 majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);
					 logger.debug("OpenJDK Major version: {}", majorVersion);
					 
					 int midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					 logger.debug("OpenJDK Mid version: {}", midVersion);

					 minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);
					 logger.debug("OpenJDK Minor version: {}", minorVersion);

					 // Keeps only the label and the quoted number, for example "Java Version:
					 // 17.0.8", and drops anything after the closing quote.
					 _version = _version.split("\"")[0] + _version.split("\"")[1];
					 
					// The Integer major is unboxed against the int, so this compares values; a
					// version with fewer than three dot parts throws before this line and lands in
					// the catch below.
					if( majorVersion ==  Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec))	 {
						javaFlag = true;
					} else {
						javaFlag =false;
						}
					 
				} else if (_version.contains("_"))
				
				{
					 // Legacy "1.x.y_zz" format: major is the second number, minor the update after "_"
					 _version = _version.replace("java version", "Java Version:");
					 String tempVersion = _version.split("\"")[1];
					 // For 1.8.0_381 the major is 8, the second dot part, and the minor is 381,
					 // the part after the underscore.
					 majorVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					 logger.debug("Java Major version: {}", majorVersion);


					 minorVersion = Integer.parseInt(tempVersion.split("_")[1]);
					 logger.debug("Java Minor version: {}", minorVersion);

					// This gives "Java Version: 1.8.0-381".
					_javaIsFound = true;
					_version = _version.replace("\"", "").replace("_","-");				
					
					if( majorVersion ==  Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec))	 {
						javaFlag = true;
					} else {
						javaFlag =false;
						}
					
				}
				else {
					_version = _version.replace("java version", "Java Version:");
					// Set before parsing here, unlike the legacy branch, so a parse failure still
					// leaves _javaIsFound true and javaFlag false.
					_javaIsFound = true;
					String tempVersion = _version.split("\"")[1];
					majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);
					logger.debug("Oracle JDK Major version: {}", majorVersion);


					int midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					logger.debug("Oracle JDK Mid version: {}", midVersion);


					minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);
					logger.debug("Oracle JDK Minor version: {}", minorVersion);


					_version = _version.split("\"")[0] + _version.split("\"")[1];
					
					if( majorVersion ==  Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec))	 {
						javaFlag = true;
					} else {
						javaFlag =false;
						}
					
				}
				
			} else {
				logger.error("Java is not found on your computer");

				javaFlag = false;
				
			}
					
 
		}
		catch(Exception e) {
			logger.error("IOException" + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		
	}

	/** Version of java on the host machine */
	private String _version = "";

	/** Java specification file */
	private static final String _javaVersion = "/assets/javaVersion.json";
	
	
	/** OpenJDK is found */
	private Boolean _openjdkIsFound = false;
	
	/** JAVA is found */
	private Boolean _javaIsFound = false;
		
	/**
	 * Filled in setCheckValue from os.arch of the JVM running this checker, which need not match
	 * the java found on the path.
	 */
	private String bitmode="";
		
		
	
	
	
	@Override
	protected void setCheckName() {
		_name ="<div>Java Version</div>";

		
	}
	
	

	@Override
	protected void setCheckSpecifications() {

		List<String> _specificationsList1 = new ArrayList<String>();
		
		// Java Version
		_specificationsList1.add("<a href=\"https://docs.example/support/prerequisites.html\" target=\"_blank\"><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open Software Requirements</a>");
		
		// Key "1" pairs this specification with the value and status lists stored under "1" in
		// setCheckValue.
		_specificationsMap.put("1" ,_specificationsList1);
		
	}
	
	@Override
	protected void setCheckStatus() {
		
	}

	@Override
	protected void setCheckValue() {

			
		
		List<String> _valueList1 = new ArrayList<String>();
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();		

		
		String link = "<a href=\"https://docs.example/support/prerequisites.html\" target=\"_blank\">support policy for Java</a>";
		
		String javaMessage = "If you need to use <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App where Java is required, please update your Java version to "+majorVersionSpec+".0.x with x>="+minorVersionSpec+" according to the <a href=\"https://docs.example/support/prerequisites.html\" target=\"_blank\">Java Runtime and Buildtime Support Policy</a>";
		
		// Every branch records status_info; only the message text tells the outcomes apart.
		if (_javaIsFound  &&  javaFlag ) {
				// Only the Oracle-style cases get a bit suffix; the OpenJDK branches show _version
				// alone.
				if(System.getProperty("os.arch").contains("64")) {
					bitmode = "(64-bit)";
				}
				else bitmode = "(32-bit)"; 
				_valueList1.add(_version 	+ " " + bitmode);
				
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(AbstractModel.status_info, "");
				_statusList1.add(statusMap);
			
		}
		
		else {
			
			// Found but below the requirement: the value adds the update advice built from the
			// specs, for example "update your Java version to 8.0.x with x>=381".
			if (_javaIsFound  &&  javaFlag == false) {
				if(System.getProperty("os.arch").contains("64")) {
					bitmode = "(64-bit)";
				}
				else bitmode = "(32-bit)"; 
				
				_valueList1.add(_version + " " + bitmode +
						"<br><br><strong>What to do?</strong><br>"+javaMessage
						);
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(AbstractModel.status_info, "");
				_statusList1.add(statusMap);

		}
		else if(_openjdkIsFound && javaFlag){
				_valueList1.add(_version);
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(AbstractModel.status_info, "");
				_statusList1.add(statusMap);
			}
		 else if(_openjdkIsFound && !javaFlag) { 
			 _valueList1.add(_version +
					 "<br><br><strong>What to do?</strong><br>"+javaMessage);
			 
			 		Map<String, String> statusMap = new HashMap<String, String>();
			 		statusMap.put(AbstractModel.status_info, "");
				
			 		_statusList1.add(statusMap);
		 }
		 
   	    else if(!_version.isEmpty()) {
   		_valueList1.add(_version+
   				"<br><br><strong>What to do?</strong><br>"+javaMessage+
   				"<br><br><strong>Note: </strong>Ensure that the path of JAVA bin directory has been added in the \"System Variable: Path\" ");
   			// Java Version
   			Map<String, String> statusMap = new HashMap<String, String>();
   			statusMap.put(AbstractModel.status_info, "");
   			_statusList1.add(statusMap);
   		}

   		else  {
   			// No matching version line was read, so _version is still "".
   			_valueList1.add("Java is not detected on your computer"+
   					"<br><br><strong>What to do?</strong><br>"+javaMessage+
   					"<br><br><strong>Note: </strong>Ensure that the path of JAVA bin directory has been added in the \"System Variable: Path\" ");
   			
   			// Java Version
   			Map<String, String> statusMap = new HashMap<String, String>();
   			statusMap.put(AbstractModel.status_info, "");
   			_statusList1.add(statusMap);
   		}
 
		}
		
		// Both maps use key "1", the same key as the specification in setCheckSpecifications.
		_valueMap.put("1", _valueList1);
		_statusMap.put("1", _statusList1);	
		
	}


}
