/*
 * Runs a CAD connector check once, during construction, and later turns the results into HTML rows
 * for a report. The constructor first reads level maps for two CAD families from the utility
 * classes. It then queries the Windows registry for a desktop launcher and counts the installed
 * connectors. From these it sets the shared static AbstractModel._caddetected. When that flag is
 * true, it also reads the connector version, collects the connectors that need Java, and runs
 * javaVersionCheck. The overridden setCheck methods must run after construction, because they read
 * these fields. They fill _valueMap and _statusMap under key "1", add one status map for each
 * value row, and may clear AbstractModel._globalStatus.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.View;
import com.lanvebex.cloud_checker.utils.Utils_All_Installed_xCAD_Connectors;
import com.lanvebex.cloud_checker.utils.Utils_xCAD_CatiaV5_Version;
import com.lanvebex.cloud_checker.utils.Utils_xCAD_ConnectorVersion;
import com.lanvebex.cloud_checker.utils.Utils_xCAD_Solidworks_Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_xCAD_AllCheck extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_xCAD_AllCheck.class);
	/**
	 * Set to true in setCheckValue when any Catia or Solidworks level is marked supported. It then
	 * decides that only the supported rows are shown.
	 */
	Boolean CADFlag = false;
	Boolean CatiaFlag = false;
	Boolean SolidworksFlag = false;
	/**
	 * Keys are colon-separated level strings, and the value is true when that level is supported.
	 * Catia keys are read at parts 0 and 2, so they need at least three parts.
	 */
	Map<String, Boolean> CatiaLevels;
	/**
	 * Holds the levels that the utility could not match. They are rendered only when CatiaLevels
	 * is empty, and always as not supported.
	 */
	Map <String , Boolean> CatianotfoundLevels;
	/**
	 * Solidworks keys are read at parts 0 and 1, so two colon-separated parts are enough.
	 */
	Map<String, Boolean> SolidworksLevels;
	Map <String , Boolean> SolidworksnotfoundLevels;
	/**
	 * True only when the first element of the connector version equals the latest cloud level.
	 */
	Boolean xCADConnectorFlag = false;
	/**
	 * True when a connector version was read but its first element differs from the latest cloud
	 * level.
	 */
	private boolean xCADConnectorOLDFlag;
	ArrayList<String> supportedvalues;
	ArrayList<String> nonsupportedvalues;
	/**
	 * Element 0 is compared with the latest cloud level. The second whitespace-separated word of
	 * element 1 is shown as the client level.
	 */
	String[] _xCADConnectorVersion;
	private String _version="";
	/**
	 * Classpath resource read by javaVersionCheck, resolved through the View class.
	 */
	private static final String _javaVersion = "/assets/javaVersion.json";
	/**
	 * Set by the openjdk branch of javaVersionCheck. It selects the Java rows that carry no
	 * bitness suffix.
	 */
	private Boolean _openjdkIsFound = false;
	/**
	 * Set by both "java version" branches of javaVersionCheck, the underscore form and the
	 * fallback form.
	 */
	private Boolean _javaIsFound = false;
	private String bitmode = "";
	/**
	 * True only when the installed major version equals majorVersionSpec and the installed minor
	 * version is at least minorVersionSpec.
	 */
	private Boolean javaFlag =false;
	private boolean _ConnectorFlag;
	private boolean _SLWConnectorFlag;
	private String allInstalledxCADConnectors = "";
	/**
	 * Filled only when the connector is at the latest level. When it is non-empty, a bad or
	 * missing Java becomes status_ko and clears the global status.
	 */
	List<String> userInstalledJavaDependentxCadConnectorsList = new ArrayList<>();
	/**
	 * Filled from the JSON resource. If the resource is absent these stay empty, Integer.parseInt
	 * then throws in javaVersionCheck, and the catch there leaves javaFlag false.
	 */
	String majorVersionSpec = "";
	String minorVersionSpec = "";
	String expectedJavaVersion = "";
	/**
	 * Static, so it is shared across instances and rewritten by each construction.
	 */
	private static String fdlevel = "";
	/**
	 * A count of exactly 1 selects the singular wording in the connector row.
	 */
	private int countxCADconnectors ;

	/**
	 * Does all the detection work up front, so building this object blocks until the external reg
	 * and java processes exit.
	 */
	public Model_xCAD_AllCheck () throws InterruptedException{

		logger.info("============START Model_xCAD_AllCheck tests==============");
		fdlevel = Model_PreviousInstallations.getFdlevel();

		// Turns the previous-installation level into a label. For example, "0" becomes "GA" and
		// "3" becomes "FD03".
		if(fdlevel.equals("0")) {
			fdlevel = "GA";
		} else {
			fdlevel = "FD0" + fdlevel;
		}

		try {
			Utils_xCAD_CatiaV5_Version pModel_V5Version = new Utils_xCAD_CatiaV5_Version();
			CatiaLevels = pModel_V5Version.getCatiaV5Levels();
			CatianotfoundLevels = pModel_V5Version.getCatiaV5notfoundLevels();

			logger.info("The Catia detected level in size :"+CatiaLevels.size());
			logger.info("The Catia Level key not found in DS JSON File in size :"+CatianotfoundLevels.size());
			
			Utils_xCAD_Solidworks_Version pModel_SolidworksVersion = new Utils_xCAD_Solidworks_Version();
			SolidworksLevels = pModel_SolidworksVersion.getSolidworksvalues();	
			SolidworksnotfoundLevels = pModel_SolidworksVersion.getSolidworksnotfoundlevels();
			
			logger.info("The Solidworks detected level in size: "+SolidworksLevels.size());
			logger.info("The Solidworks Level key not Found in DS JSON File" + SolidworksnotfoundLevels.size());

			// Detection runs only when at least one level map has entries. Otherwise _caddetected
			// keeps whatever value the shared static already holds.
			if( !CatiaLevels.isEmpty() || !SolidworksLevels.isEmpty() ||!CatianotfoundLevels.isEmpty() || !SolidworksnotfoundLevels.isEmpty() ) {

				// This level goes both into the registry key path and into the text match against
				// SolidworksLevels further down.
				String lvl = String.valueOf(AbstractModel.GetLevel("Solidworks_Design_level"));

				Process p = null;

				ArrayList<String> output = new ArrayList<String>();

				String _oSolidwork_registry = null;

				File f = new File("");

				// /s searches the key's subkeys. waitFor blocks until reg exits, so its output is
				// complete before it is read.
				p = Runtime.getRuntime().exec("reg query " + "\"HKEY_LOCAL_MACHINE\\Software\\SolidWorks\\Solidworks "+lvl+"\\Setup\" /V \"Solidworks Folder\" /s");
				p.waitFor();

				//Retrieve SOLIDWORKS Design folder from the registry
				if(p!=null) {
					BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));

					// ready() is true only when output is already buffered. If reg printed
					// nothing, f stays at the empty path it was given above.
					if(br1.ready()) {
						while (((_oSolidwork_registry = br1.readLine()) != null)) {
							output.add(_oSolidwork_registry);
						}

						// The list's toString joins the lines as "[l0, l1, l2, ...]". So this
						// tests whether any line names the folder value.
						if (output.toString().contains("SolidWorks Folder")) {

							// Takes the third output line, after the blank line and the key line.
							// Trimmed, that line reads "name    REG_SZ    value", and splitting on
							// four spaces gives the value at index 2. For example,
							// D:\Apps\SOLIDWORKS\ becomes
							// D:\Apps\win_b64\code\bin\SWXDesktopLauncher.exe.
							String SWConnected_exe=output.toString().split(",")[2].trim().split("    ")[2].replace("SOLIDWORKS\\","")+"win_b64\\code\\bin\\SWXDesktopLauncher.exe";
							f = new File(SWConnected_exe);

						}	
					}
				}

				//Check all installed xCAD Connectors
				Utils_All_Installed_xCAD_Connectors.checkAllInstalledxCADConnectors();
				// These getters read state stored by checkAllInstalledxCADConnectors, so that call
				// has to come first.
				allInstalledxCADConnectors = Utils_All_Installed_xCAD_Connectors.get_allxCADconnectors();
				_ConnectorFlag = Utils_All_Installed_xCAD_Connectors.getConnectorStatus();
				countxCADconnectors = Utils_All_Installed_xCAD_Connectors.getCountxCADconnectors();
				logger.info("The xcad connectors detected:"+""+_ConnectorFlag+" "+"and final total count is:"+countxCADconnectors);

				// contains() runs on the whole map's toString, so lvl only has to appear as a
				// substring of some entry. A listed level with an existing launcher marks the CAD
				// check as not detected, and so does having no connector at all.
				if(SolidworksLevels.toString().contains(lvl)  && f.exists()) {
					logger.info("In Model_xCAD_AllCheck class, SOLIDWORKS Design is detected. Hence CadDetected is false)");
					AbstractModel._caddetected = false;
				}
				else if(!_ConnectorFlag) {
					AbstractModel._caddetected = false;
				}
				else {
					logger.info("In Model_xCAD_AllCheck class, CadDetected is true");
					AbstractModel._caddetected = true;
				}
			} 

			// Everything in this block, including the Java check, runs only when a connector was
			// judged present.
			if(AbstractModel._caddetected) {
				Utils_xCAD_ConnectorVersion pModel_xCADConnectorVersion = new Utils_xCAD_ConnectorVersion(); 
				this._xCADConnectorVersion = pModel_xCADConnectorVersion.getxCADConnectorVersion();
				logger.info("The xCADConnectorVersion detected"+ Arrays.toString(this._xCADConnectorVersion));

				// Both elements are compared with the "invalid" marker. Only a version that passes
				// this test can set either connector flag.
				if ( !(this._xCADConnectorVersion[0] == "invalid" && this._xCADConnectorVersion[1] == "invalid") )  {
					if(this._xCADConnectorVersion.length >0) {
						// The level number is compared as text. If GetLevel returns 30, element 0
						// must be exactly "30" for the connector to count as latest.
						if (this._xCADConnectorVersion[0].equals(Integer.toString(AbstractModel.GetLevel("latestCloudLevel")))) {
							xCADConnectorFlag = true;
						} else {
							xCADConnectorOLDFlag = true;
						}
					} else {
						xCADConnectorFlag = false;
					}
				}

				// Java dependencies are gathered only for a latest-level connector. For an older
				// connector the list stays empty, so the Java rows can only end as info or
				// warning.
				if(xCADConnectorFlag) {
					Utils_All_Installed_xCAD_Connectors.checkJavaDependency();
					userInstalledJavaDependentxCadConnectorsList = Utils_All_Installed_xCAD_Connectors.getUserInstalledJavaDependentxCadConnectorsList();
				}

				// Runs for any detected connector, whatever its level, so a Java row is always
				// rendered once detection succeeded.
				javaVersionCheck();
			}

		} catch (Exception e) {
			logger.error("Exception in XCAD_AllCheck model, check skipped :"+e.getMessage());
			AbstractModel._caddetected = false;
		}

		logger.info("============END Model_xCAD_AllCheck tests==============");
	}

	/**
	 * Fills majorVersionSpec, minorVersionSpec, _version, javaFlag and one of the two found flags.
	 * No exception leaves this method, because both stages catch their own errors.
	 */
	private void javaVersionCheck() {
		logger.info("Started java version tests");
		
		try {
			InputStream input = View.class.getResourceAsStream(_javaVersion);
			if(null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject jsonObject=null;
			
				jsonObject = (JSONObject) parser.parse(breader);
				if (jsonObject.containsKey("majorversion")) {
					majorVersionSpec = (String) jsonObject.get("majorversion");
					logger.debug("Major Version Spec {}", majorVersionSpec);
				}
				if (jsonObject.containsKey("minorversion")) {
					minorVersionSpec = (String) jsonObject.get("minorversion");
					logger.debug("Minor Version Spec {}",minorVersionSpec);
				}
				// Only logged here, never compared. For majorversion "11" and minorversion "20" it
				// gives "11.0.20".
				expectedJavaVersion = majorVersionSpec + ".0." + minorVersionSpec;
				logger.debug("Expected Java Version: " + expectedJavaVersion);
			}
		} catch (Exception e) {
			logger.error("Error while reading java version json file");
		}
		try {
			// java -version writes its banner to stderr, which is why the error stream is read
			// below.
			Process p = Runtime.getRuntime().exec("cmd /c java -version");
			p.waitFor();
			
			Integer majorVersion = 0, midVersion = 0, minorVersion = 0;
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			String line;
			// If several lines match, the last matching line wins.
			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("java version")) {
					_version = line.trim();
					logger.debug("Java version: {}",_version);
				}else if (line.trim().startsWith("openjdk version")) {
					_version = line.trim();
					logger.debug("openJDK version: {}",_version);
				}
			}
			
			String vendor = System.getProperty("java.vendor");
			logger.debug("Java vendor : {}",vendor);
		
			// The branch is chosen from the banner text. openjdk comes first, then "java version"
			// with an underscore, and any other "java version" line falls through to the last
			// branch.
			if(!_version.isEmpty()) {
				// The found flag is set before parsing, so a parse error still leaves it true with
				// javaFlag false. For openjdk version "11.0.22" the parts are 11, 0 and 22, and
				// _version becomes "Java Version: 11.0.22" with any trailing text dropped.
				if (_version.contains("openjdk")) {
					_openjdkIsFound = true;
					_version = _version.replace("openjdk version","Java Version:");
					String tempVersion = _version.split("\"")[1];
					majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);
					logger.debug("OpenJDK Major version: {}",majorVersion);
					midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					logger.debug("OpenJDK Mid version: {}",midVersion);
					minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);
					logger.debug("OpenJDK Minor version: {}",minorVersion);
					_version = _version.split("\"")[0] + _version.split("\"")[1];
					// The middle part is ignored. With a spec of 11 and 20, 11.0.22 passes, while
					// 11.0.19 and 17.0.30 both fail.
					if (majorVersion == Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec)) {
						javaFlag = true;
					}else {
						javaFlag = false;
					}
				}else if (_version.contains("_") && _version.contains("java version")){
					_javaIsFound = true;
					_version = _version.replace("java version","Java Version:");
					String tempVersion = _version.split("\"")[1];
					majorVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					logger.debug("Java Major version: {}",majorVersion);
					minorVersion = Integer.parseInt(tempVersion.split("_")[1]);
					logger.debug("Java Minor version: {}",minorVersion);
					_version = _version.replace("\"","").replace("_","-");
					if (majorVersion == Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec) ) {
						javaFlag = true;
					}else {
						javaFlag = false;
					}
				}else {
					// Parses like the openjdk branch, so the quoted version needs three
					// dot-separated parts. Fewer parts throw out of this method's catch with
					// _javaIsFound already true.
					if (_version.contains("java version")){
						_version = _version.replace("java version","Java Version:");
					}
					_javaIsFound = true;
					String tempVersion = _version.split("\"")[1];
					majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);
					logger.debug("Oracle JDK Major version: {}",majorVersion);
					midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);
					logger.debug("Oracle JDK Mid version: {}",midVersion);
					minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);
					logger.debug("Oracle JDK Minor version: {}",minorVersion);
					_version = _version.split("\"")[0] + _version.split("\"")[1];
					if (majorVersion == Integer.parseInt(majorVersionSpec) && minorVersion >= Integer.parseInt(minorVersionSpec) ) {
						javaFlag = true;
					}else {
						javaFlag = false;
					}
				}		
			} else {
				logger.error("Java is not found on your computer");
				javaFlag = false;
			}
				
		}
		catch (Exception e) {
			logger.error("Exception"+e.getMessage());
			logger.error("", e.fillInStackTrace());

		}
		
	}

	/**
	 * Returns the shared static rather than per-instance state, so it reflects the most recent
	 * detection by any model.
	 */
	public Boolean getcaddetected() {
		return AbstractModel._caddetected;
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<String>();
		// The link row exists only when detection succeeded, under the same key "1" as the value
		// and status lists.
		if(AbstractModel._caddetected) {
			_specificationsList1.add("<a href=\"https://docs.example/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5Cstrategicplatforms_for_3dexperience_open.html\" target=\"_blank\"><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open Software Requirements</a>");
			_specificationsMap.put("1", _specificationsList1);
		}
	}

	@Override
	protected void setCheckName() {
		// When nothing was detected, _name is left untouched.
		if(AbstractModel._caddetected) {
			_name = "<div class=\"fonticon fonticon-level-down fonticon-3x corp-steel\"></div>\r\n"
					+ "<div><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open Software</div>";
		}
	}

	@Override
	protected void setCheckValue() {

		// All rows are skipped when detection failed. The lists are put into the maps first and
		// filled in place afterwards.
		if(AbstractModel._caddetected) {
			
			List<String> _valueList1 = new ArrayList<String>();
			_valueMap.put("1", _valueList1);
			List<Map<String, String>> _statusList1 = new ArrayList<>();
			_statusMap.put("1", _statusList1);
			
			String note = "";
			if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
				note += "<br><br>Note: Java is required for ";
				int listSize = userInstalledJavaDependentxCadConnectorsList.size();
				// With three or more names, the earlier ones get ", " after them and the
				// second-to-last gets " and ". For A, B, C this gives "A", "B" and "C", followed
				// by "as per below".
				for(int i=0; i<listSize; i++) {
					if(listSize == 1) {
						note += "\""+userInstalledJavaDependentxCadConnectorsList.get(0)+"\"";
					} else if(listSize == 2) {
						note += "\""+userInstalledJavaDependentxCadConnectorsList.get(0)+"\" and "+userInstalledJavaDependentxCadConnectorsList.get(1);
					} else if(listSize > 2) {
						if(i == listSize - 2) {
							note += "\""+userInstalledJavaDependentxCadConnectorsList.get(i)+"\" and ";
						} else if(i == listSize - 1){
							note += "\""+userInstalledJavaDependentxCadConnectorsList.get(i)+"\", ";
							break;
						} else {
							note += "\""+userInstalledJavaDependentxCadConnectorsList.get(i)+"\", ";
						}
					}
				}
				note += "as per below";
			} else {
				note = "<br><br>Note: Java is not required for above xCADConnectors";
			}
			// For an element 1 of "A B", the client level shown is "B".
			String[] words = _xCADConnectorVersion[1].split("\\s");
			// Empty or "invalid" versions have no second word
			String userVersion = words.length > 1 ? words[1] : "";
			String fomattedClientLevel = "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+userVersion;

			// Picks one connector row. Latest-level connectors get status_ok, with singular
			// wording when the count is 1. Older connectors get status_ko and clear the global
			// status. When neither flag is set, no connector row is added.
			if(xCADConnectorFlag && _ConnectorFlag) {
				
				if(countxCADconnectors == 1) {
					
					// The level text and fdlevel are included only when element 1 is neither empty
					// nor "invalid"; otherwise the generic wording is used.
					if(_xCADConnectorVersion[1] != "" && _xCADConnectorVersion[1] != "invalid") {
						
						_valueList1.add("The xCADConnector installation corresponding to latest level ("+fomattedClientLevel+" "+fdlevel+") is below one:"+allInstalledxCADConnectors+note+"");
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_ok, " ");
						_statusList1.add(statusMap);
					
					} else {
						_valueList1.add("The xCADConnector installation corresponding to latest level is below one:"+allInstalledxCADConnectors+note+"");
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_ok, " ");
						_statusList1.add(statusMap);
					}
				}else {
					if(_xCADConnectorVersion[1] != "" && _xCADConnectorVersion[1] != "invalid") {
						_valueList1.add("The xCADConnector installations corresponding to latest level ("+fomattedClientLevel+" "+fdlevel+") are below one:"+allInstalledxCADConnectors+note+"");
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_ok, " ");
						_statusList1.add(statusMap);

					}else {
						_valueList1.add("The xCADConnector installations corresponding to latest level are below one:"+allInstalledxCADConnectors+note+"");
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_ok, " ");
						_statusList1.add(statusMap);
					}
				}
			
			} else if(xCADConnectorOLDFlag && _ConnectorFlag) {
				if(_xCADConnectorVersion[1] != "" && _xCADConnectorVersion[1] != "invalid") {
					_valueList1.add("The xCADConnector installation level "+fomattedClientLevel+" found on client machine is not supported"
							+ "<br><br>"
							+ "<strong>What to do?</strong>"
							+ "<br>"
							+ "Please ensure that the xCADConnector installation corresponding to latest level (<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+Model_PreviousInstallations.get_3dexplevel()+" "+fdlevel+") is installed");
				} else {
					_valueList1.add("The xCADConnector installation level found on client machine is not supported"
							+ "<br><br>"
							+ "<strong>What to do?</strong>"
							+ "<br>"
							+ "Please ensure that the xCADConnector installation corresponding to latest level (<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+Model_PreviousInstallations.get_3dexplevel()+" "+fdlevel+") is installed");
				}
				Map<String, String> statusMap = new HashMap<String, String>();
				statusMap.put(AbstractModel.status_ko, " ");
				_statusList1.add(statusMap);

				AbstractModel._globalStatus = false;
			}
			
			// Built from the JSON spec values, so with the resource missing the advice shows ".0.x
			// with x>=" around empty values.
			String javaMessage = "If you need to use <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App from above where Java is required, please update your Java version to "+ majorVersionSpec + ".0.x with x>="+minorVersionSpec+" according to the <a href=\"https://docs.example/support/progdir/all/?pdir=3Dexp&context=cloud&sub=prerequisites%5Cstrategicplatforms_for_3dexperience_open.html\" target=\"_blank\">Java Runtime and Buildtime Support Policy</a>";
			String javaNotFound = "Java is not detected on your computer"
									+ "<br><br>"
									+ "<strong>What to do?</strong>"
									+ "<br>"
									+ "Please install Java "+ majorVersionSpec + ".0.x with x>="+minorVersionSpec+" according to the <a href=\"https://docs.example/support/progdir/all/?pdir=3Dexp&context=cloud&sub=prerequisites%5Cstrategicplatforms_for_3dexperience_open.html\" target=\"_blank\">Java Runtime and Buildtime Support Policy</a>"
									+ "<br><br>"
									+ "<strong>Note: </strong>Ensure that the path of JAVA bin directory has been added in the \"System Variable: Path\" ";
			// Bitness comes from os.arch of the JVM running this checker, not from the java found
			// on the PATH.
			if (_javaIsFound && javaFlag) {
					if(System.getProperty("os.arch").contains("64")) {
						bitmode = "(64-bit)";
					}else {
						bitmode = "(32-bit)";
					}
					// Each Java branch adds exactly one value row and one status map.
					_valueList1.add(_version+" "+bitmode);
					// Java rows fail the global status only when some installed connector needs
					// Java. Otherwise they end as status_warning or status_info.
					if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_ok, " ");
						_statusList1.add(statusMap);
					} else {
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put(AbstractModel.status_info, "");
						_statusList1.add(statusMap);
					}
			} else if(_javaIsFound && !javaFlag) {
				if(System.getProperty("os.arch").contains("64")) {
					bitmode = "(64-bit)";
				}else {
					bitmode = "(32-bit)";
				}
				_valueList1.add(_version+" "+bitmode+"<br><br><strong>What to do?</strong><br>"+javaMessage);
				if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				} else {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_info, "");
					_statusList1.add(statusMap);
				}
			} else if (_openjdkIsFound && javaFlag) {
				_valueList1.add(_version);
				if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ok, " ");
					_statusList1.add(statusMap);
				} else {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_info, "");
					_statusList1.add(statusMap);
				}
			}else if (_openjdkIsFound && !javaFlag) {
				_valueList1.add(_version+"<br><br><strong>What to do?</strong><br>"+javaMessage);
				if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				} else {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_info, "");
					_statusList1.add(statusMap);
				}
			}else if(!_version.isEmpty()){
				_valueList1.add(_version+"<br><br><strong>What to do?</strong><br>"+javaMessage+"<br><br><strong>Note: </strong>Ensure that the path of JAVA bin directory has been added in the \"System Variable: Path\" ");
				if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				} else {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_warning, "Warning: does not affect the final global status");
					_statusList1.add(statusMap);
				}
				
			} else {
				// No banner was found. This is status_ko only when some connector needs Java;
				// otherwise it is a warning that leaves the global status unchanged.
				_valueList1.add(javaNotFound);
				if(!userInstalledJavaDependentxCadConnectorsList.isEmpty()) {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				} else {
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_warning, "Warning: does not affect the final global status");
					_statusList1.add(statusMap);
				}
			}
			
			StringBuilder CatiaSupportedlevel = new StringBuilder ("");
			StringBuilder CatianotSupportedlevel = new StringBuilder ("");
			StringBuilder SolidworksSupportedlevel = new StringBuilder ("");
			StringBuilder SolidworksnotSupportedlevel = new StringBuilder ("");
			String key;
			Boolean value;

			// A key like "A:B:C" adds "A C</br>", skipping the middle part. A true value goes to
			// the supported text and sets CADFlag.
			if(!CatiaLevels.isEmpty()) {
				for(Map.Entry<String, Boolean> entry : CatiaLevels.entrySet()) {
					key = entry.getKey();
					value = entry.getValue();
					
					String str = key.toString().trim().split(":")[0];

					if(value == true) {
						CADFlag = true;
						String key1 = key.toString().trim().split(":")[2];
						CatiaSupportedlevel.append(str+" "+key1+"</br>");
						logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Catia supported level"+CatiaSupportedlevel);
					}
					if(value == false) {
						String key1 = key.toString().trim().split(":")[2];
						CatianotSupportedlevel.append(str+" "+key1+"</br>");
						logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Catia not supported level"+CatianotSupportedlevel);
					}
				}
			}

			// Unmatched Catia levels are reported only when no Catia level was matched at all.
			if(!CatianotfoundLevels.isEmpty() && CatiaLevels.isEmpty()) {

				for(Map.Entry<String, Boolean> entry : CatianotfoundLevels.entrySet()) {	

					key = entry.getKey();
					String str = key.toString().trim().split(":")[0];

					String key1 = key.toString().trim().split(":")[2];
					CatianotSupportedlevel.append(str+" "+key1+"</br>");
					logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Catia entry not found in supported list"+CatianotSupportedlevel);
				}					
			}

			// Keys use parts 0 and 1. A supported key "X:2026" becomes "X Design 2026", while
			// other levels keep the plain name.
			if(!SolidworksLevels.isEmpty()) {
				for(Map.Entry<String, Boolean> entry : SolidworksLevels.entrySet()) {
					key = entry.getKey();
					value = entry.getValue();
					logger.info("Key retrieve"+key);
					String str = key.toString().trim().split(":")[0];
					if(value == true) {
						CADFlag = true;
						String key1 = key.toString().trim().split(":")[1];
						if(key1.equals("2026")) {
							str = str + " Design";
						}
						SolidworksSupportedlevel.append(str+" "+key1+"</br>");
						logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Solidworks supported level"+SolidworksSupportedlevel);
					}

					if(value == false) {
						String key1 = key.toString().trim().split(":")[1];
						SolidworksnotSupportedlevel.append(str+" "+key1+"</br>");
						logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Solidworks not supported level"+SolidworksnotSupportedlevel);
					}
				}
			}
			
			// As with Catia, unmatched Solidworks levels are used only when SolidworksLevels is
			// empty.
			if(!SolidworksnotfoundLevels.isEmpty()  && SolidworksLevels.isEmpty()) {

				for(Map.Entry<String, Boolean> entry : SolidworksnotfoundLevels.entrySet()) {						
					key = entry.getKey();
					logger.info("Key retrieve"+key);
					String str = key.toString().trim().split(":")[0];

					String key1 = key.toString().trim().split(":")[1];
					SolidworksnotSupportedlevel.append(str+" "+key1+"</br>");
					logger.info("In Model_xCAD_AllCheck class->setCheckValue(), The Solidworks entry  not found in supported level"+SolidworksnotSupportedlevel);
				}			
			}
			
			// Once any level of either family is supported, only the supported rows appear, each
			// with status_ok. Unsupported rows are shown only when no level is supported, and each
			// one sets status_ko and clears the global status.
			if(CADFlag) {
				if(CatiaSupportedlevel.length()>0) {
					CatiaFlag =true;
					_valueList1.add("The detected level is as follows:<br>"+CatiaSupportedlevel+"<br>"+"Third Party Software detected on client machine is supported for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App: \"Design with CATIA V5\"<br>");
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ok, " ");
					_statusList1.add(statusMap);
				}
				if(SolidworksSupportedlevel.length()>0) {
					SolidworksFlag =true;
					_valueList1.add("The detected level is as follows:<br>"+SolidworksSupportedlevel+"<br>"+"Third Party Software detected on client machine is supported for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App: \"Design with SOLIDWORKS\"<br>");
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ok, " ");
					_statusList1.add(statusMap);
				}
			}
			else {
				if(CatianotSupportedlevel.length()>0) {
					_valueList1.add("The detected level is as follows:<br>"+CatianotSupportedlevel+"<br>"+"Third Party Software detected on client machine is NOT supported for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App: \"Design with CATIA V5\"<br>");
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				}
				if(SolidworksnotSupportedlevel.length()>0) {
					_valueList1.add("The detected level is as follows:<br>"+SolidworksnotSupportedlevel+"<br>"+"Third Party Software detected on client machine is NOT supported for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open App: \"Design with SOLIDWORKS\"<br>");
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(AbstractModel.status_ko, " ");
					_statusList1.add(statusMap);
					AbstractModel._globalStatus = false;
				}
			}
			// Puts back the same list objects already stored at the top of this block, so the map
			// contents stay the same.
			_valueMap.put("1", _valueList1);
			_statusMap.put("1", _statusList1);

		}

	}

	/**
	 * Intentionally empty, because setCheckValue already records each status as it builds the
	 * rows.
	 */
	@Override
	protected void setCheckStatus() {
	}
}
