/*
 * Runs two checks on the client machine when constructed and reports them as rows "1" and "2"
 * through the overridden setCheck hooks. The constructor loads target levels from a bundled JSON
 * resource, then works out the installed desktop apps level, and then looks in the Windows
 * registry for older installations. The desktop apps level comes from a bundled executable on
 * private cloud and from a registry query otherwise. Results are kept as HTML message strings
 * (CloudLevel, V6) and integer flags (flag_Cloud, flag_3DEXP), which setCheckValue and
 * setCheckStatus later turn into value and status maps. GetDatafromJSON must run first, because
 * both later steps use the level strings it fills and the currentLevel it derives.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_PreviousInstallations extends AbstractModel {
	private static final Logger logger = LoggerFactory.getLogger(Model_PreviousInstallations.class);
	public Model_PreviousInstallations() throws IOException, InterruptedException, ParseException {
		try {
			logger.info("Started previous installation tests");
			// Must come first: the other two steps read fdlevel, HFlevel, spLevel and
			// currentLevel. Without the resource these stay empty, so the later Integer.parseInt
			// calls throw NumberFormatException and the catch below ends the chain.
			GetDatafromJSON();
			Model_CloudLevel();	
			Model_CheckV6Versions();
		}
		catch(Exception e) {
			// Any exception skips the remaining steps. The flags then keep their field defaults of
			// 0, so both rows later report a warning status.
			logger.error("Exception in previous installations model, check skipped :"+e.getMessage());
		}
	}

	/**
	 * Each of the four keys is optional: a missing key leaves its field at the previous value,
	 * which is "" on first use.
	 */
	public void GetDatafromJSON() throws IOException, ParseException {
		// The leading slash resolves the path from the classpath root, not from this class's
		// package.
		InputStream input = Model_PreviousInstallations.class.getResourceAsStream(_cloudlatestversion);		
		if (null != input) {
			BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;
			// The top-level JSON value must be an object, or the cast throws ClassCastException.
			// Each value read below is cast to String, so a value stored as a JSON number would
			// also throw.
			jsonObject = (JSONObject) (parser.parse(breader));
			if (jsonObject.containsKey("latestFDLevel"))
			{
				fdlevel=(String) jsonObject.get("latestFDLevel");
				logger.debug("Current FD Level {}",fdlevel);
			}
			if (jsonObject.containsKey("latest3DEXPLevel"))
			{
				_3dexplevel=(String) jsonObject.get("latest3DEXPLevel");
				logger.debug("Latest 3DEXP Level {}",_3dexplevel);
			}
			if (jsonObject.containsKey("latestHFLevel"))
			{
				HFlevel=(String) jsonObject.get("latestHFLevel");
				logger.debug("latestHFLevel {}",HFlevel);
			}
			if (jsonObject.containsKey("latestSPLevel"))
			{
				spLevel=(String) jsonObject.get("latestSPLevel");
				logger.debug("latestSPLevel {}",spLevel);
			}
		}
		// Builds the display label for the expected level: fdlevel "0" gives "GA", and fdlevel "3"
		// gives "FD03".
		currentLevel=fdlevel;
		
		if(currentLevel.equals("0")) {
			currentLevel="GA";
		}
		else {
			currentLevel="FD0"+currentLevel;
		}
	}
	/**
	 * Sets CloudLevel to an HTML message and flag_Cloud to 1 (up to date), 0 (outdated) or 2 (not
	 * found). The branch depends on Main._privateCloud.
	 */
	public void Model_CloudLevel() throws IOException, InterruptedException, ParseException { 
		if(Main._privateCloud) {
			logger.debug("Private cloud found");
			final String assetsFolder="/assets/";
			final String getOS = "GetCloudInstallation_R2022x.exe";
			String temp = System.getProperty("java.io.tmpdir");
			InputStream inStream = null;
			OutputStream outStream = null;	
			try {
				// The absolute path makes the lookup the same whichever jar class is used to load
				// it.
				inStream = Model_ComputerSystem_OS.class.getResourceAsStream(assetsFolder+getOS);
				if (inStream == null)
				{
					logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder+getOS);
				}

				// Extract Assets from Jar to TEMP Directory
				byte[] buffer = new byte[4096];
				int readBytes;
				// Copies the bundled executable into the temp directory under the same file name,
				// in 4096-byte chunks, overwriting any earlier copy.
				outStream = new FileOutputStream(temp+File.separator+ getOS);
				while ((readBytes = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, readBytes);
				}
				inStream.close();
				outStream.close();
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			File myFile = new File(temp+File.separator+ getOS);

			try {						
				// Runs the extracted file through cmd.exe /c and reads its standard output to the
				// end.
				Process process = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", myFile.getPath() });
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				String result = null;
				// Only the last output line is kept, so an executable that prints several lines is
				// judged by its final one.
				while ((line = input.readLine()) != null) {
					result = line;
				}

				logger.debug("Result from C++ standard method for _FullWindowsName is: {}", result);

				// Any non-blank final line counts as the installed level and is reported as up to
				// date. Empty or blank output is reported as not present, with the expected level
				// built from _3dexplevel and currentLevel.
				if (result != null && !result.isBlank()) {			
					CloudLevel = result;
					CloudLevel =("Desktop Apps Installation is corresponding to level<br>"+CloudLevel+"<br> and is up to date");
					flag_Cloud=1;
				} else {

					CloudLevel="";
					CloudLevel =("Desktop Apps Installation corresponding to the latest level <br>(<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") is NOT present on client machine"+"<br><br><br><strong>What to do?</strong>"+"<br> If you need to install Desktop apps, please refer \"Desktop Apps Installation\" paragraph in the <a href=\"https://docs.example/support/documentation/Platform-on-cloud-Upgrade-Guide.pdf\"target=\"_blank\">Upgrade Guide</a>");
					flag_Cloud=2;
				}
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			// Removes the temp copy after the run, whether or not the run threw.
			myFile.delete();
		} else {            
			// The public cloud path compares numbers, so fdlevel and HFlevel must hold integer
			// text at this point.
			int _fdlevel=Integer.parseInt(fdlevel);
			int _hflevel=Integer.parseInt(HFlevel);
			String output="";
			output_level = new ArrayList<String>();
			// The registry subkey name is "B" followed by the level number, so a level of 5
			// queries subkey B5.
			String lvl = "B"+_cloudLevel;
			logger.debug("Cheking for expected cloud release level: "+lvl);
			Process _pProcess = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6\\"+lvl+"\\DESKTOP_Cloud\\!\" /V LongName /s");
			// Waits for the query to finish before reading, so the whole output is already
			// buffered when ready() is checked.
			_pProcess.waitFor();
			BufferedReader br1 = new BufferedReader(new InputStreamReader(_pProcess.getInputStream()));
			// Output counts as present only if the reader reports data ready at this moment.
			// Otherwise the else branch reports the desktop apps as absent (flag 2).
			if (br1.ready()) {
				while ((output = br1.readLine()) != null)  
					output_level.add(output);
				logger.debug("Reg query output: "+output_level.toString());
				// The check runs on the joined list text. If no line mentions LongName, neither
				// CloudLevel nor flag_Cloud is changed here.
				if(output_level.toString().contains("LongName")){

					// Takes the third output line and drops its first 26 characters, the prefix
					// that reg query prints before the value data. This needs at least three lines
					// and a line of 26 characters or more.
					CloudLevel = output_level.get(2).substring(26).trim();           
					logger.debug("User CloudLevel: "+CloudLevel);

					// Reset for each run. In the non-hotfix branch hflvl stays 0, so with an
					// expected HFlevel of "2" the verdict at the end becomes outdated.
					hflvl=0;

					// A name without "HotFix" or without a dot is cut to its first 19 characters,
					// which throws if the name is shorter.
					if(!(CloudLevel.contains("HotFix")) || !(CloudLevel.contains("."))) {
						CloudLevel=CloudLevel.substring(0, 19);
					}
					else {
						// The hotfix number is the last word before the first '.', e.g. "...
						// HotFix 12.2" gives "12", so hflvl is 12.
						String[] tmp=CloudLevel.split("\\.");
						String _hf=tmp[0];						
						String hf=_hf.substring(_hf.lastIndexOf(' ')+1);        	
						hflvl = Integer.parseInt(hf);

						// The first four space-separated words are reused to rebuild the label
						// below, so a hotfix name must contain at least four words.
						String[] addFDlvl=CloudLevel.split(" "); 

						logger.debug("Expected HF: "+_hflevel+" for FD:"+_fdlevel+" VS actual HF level present is: "+hflvl);

						// A hotfix below the expected one is shown as the feature drop one step
						// below the target. Expected FD 3 gives "FD02", FD 1 gives "GA", and FD 0
						// gives i = -1, which is shown as "FD04".
						if (hflvl<_hflevel){
							logger.debug("lower than expected HF level found");
							int i=_fdlevel-1;
							if (i>0) {
								CloudLevel=addFDlvl[0]+" "+addFDlvl[1]+" FD0"+i+" ("+addFDlvl[2] +" "+addFDlvl[3]+")";
								logger.debug("Final user cloud level: "+CloudLevel);
							} else if (i==0) {
								CloudLevel=addFDlvl[0]+" "+addFDlvl[1]+" GA ("+addFDlvl[2] +" "+addFDlvl[3]+")";
								logger.debug("Final user cloud level: "+CloudLevel);
							} else if (i<0) {
								CloudLevel=addFDlvl[0]+" "+addFDlvl[1]+" FD04 ("+addFDlvl[2] +" "+addFDlvl[3]+")";
								logger.debug("Final user cloud level: "+CloudLevel);
							}
						}
						// An equal or newer hotfix is labelled GA whatever fdlevel is.
						if (hflvl>=_hflevel) {
							logger.debug("Expected HF level found");
							CloudLevel=addFDlvl[0]+" "+addFDlvl[1]+" GA ("+addFDlvl[2] +" "+addFDlvl[3]+")";
							logger.debug("Final user cloud level: "+CloudLevel);
						}   	        
					}
					// Names without a level label, such as the 19-character cut above, get the
					// expected level appended, for example "... FD03".
					if (!(CloudLevel.contains("FD") || CloudLevel.contains("GA"))) {        		
						CloudLevel=CloudLevel+" "+currentLevel; 
					}

					// The final verdict depends only on the hotfix number. The feature drop label
					// built above affects the message text alone.
					if (hflvl>=_hflevel){
						CloudLevel =("Desktop Apps Installation is corresponding to level<br>"+CloudLevel+"<br> and is up to date");
						flag_Cloud=1;
						logger.debug("Result OK");
					}
					else{	
						logger.debug("Result KO");

						CloudLevel =("Desktop Apps Installation is corresponding to level<br>"+CloudLevel+"<br> and should be upgraded "+"<br><br><strong>What to do?</strong>"+"<br>You need to update to the latest 3DEXPERIENCE Platform on Cloud Level<br>i.e. <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" GA (HotFix "+_hflevel+".x, where x refers to the latest available Hotfix)"+"<br> Please refer \"Desktop Apps Installation\" paragraph in the <a href=\"https://docs.example/support/documentation/Platform-on-cloud-Upgrade-Guide.pdf\"target=\"_blank\">Upgrade Guide</a>");

						flag_Cloud=0;
					}       
				}
			}
			else {
				logger.debug("Result KO");

				// Reached when the query produced no ready output, meaning no desktop apps key was
				// found for the expected release.
				CloudLevel =("Desktop Apps Installation corresponding to the latest level <br>(3DEXPERIENCE "+_3dexplevel+" GA ) is NOT present on client machine"+"<br><br><br><strong>What to do?</strong>"+"<br> If you need to install Desktop apps, please refer \"Desktop Apps Installation\" paragraph in the <a href=\"https://docs.example/support/documentation/Platform-on-cloud-Upgrade-Guide.pdf\"target=\"_blank\">Upgrade Guide</a>");				

				flag_Cloud=2;
			}
		}	
	}
	/**
	 * Sets V6 and flag_3DEXP: 1 means no conflicting older installation was found, 0 means a
	 * warning. It decides this by the number of subkeys under the V6 key and, for a single one, by
	 * its Desktop components and service pack level.
	 */
	public void Model_CheckV6Versions() {
		
	logger.debug("Starting to check installations of platfrom (V6) on premise");
		
	// Parsed before the try block, so a non-numeric spLevel throws out to the constructor's catch
	// instead of being logged here.
	int _splevel=Integer.parseInt(spLevel);
	ArrayList<String> output_V6 = new ArrayList<String>();
	Process p_V6 = null;
		
	final String PREVIOUSINSTALLDETECTED="One or more previous V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installation (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") detected on client machine. "
		+ "<br><br><br><strong>What to do?</strong><br>You can contact your IT administrator to see if this installation is really required on your machine";
		
	try {			
			p_V6 = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6\"");
			BufferedReader br = new BufferedReader(new InputStreamReader(p_V6.getInputStream()));
			// The first line is consumed only as a presence test. No output at all means the V6
			// key is absent, and that result is OK.
			if((br.readLine()) == null) {	
				V6="Previous versions of V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installations (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") are not present on client machine";
				flag_3DEXP=1;
				logger.debug("V6 key NOT found => NO installation present at all");
			} else {
				logger.debug("V6 key found => Installation present, checking release level"); 

				String s_V6 = null;
				while ((s_V6 = br.readLine()) != null) output_V6.add(s_V6);
				logger.debug("output_V6: "+output_V6.toString());
				// Re-reads the expected cloud level, so the release compared below is current even
				// if the field initializer's value is stale.
				_cloudLevel = AbstractModel.GetLevel("latestCloudLevel");
				final String release = ("B"+_cloudLevel);
				logger.debug("single expected release level: "+_cloudLevel);
				// More than one remaining output line is treated as several installations and
				// gives a warning, without looking at which releases they are.
				if(output_V6.size() > 1) {
					flag_3DEXP=0;
					V6=PREVIOUSINSTALLDETECTED;	
					logger.debug("Several installations detected other than "+release+". Result => warning");    
					logger.debug("Installations number: {}", output_V6.size());
				} else {   	
					// A single line must match the full key path for the expected release exactly;
					// any other single key goes to the else branch at the end.
					boolean contains =  output_V6.contains("HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6\\"+release);
					logger.debug(release+" present :"+contains);
					if(contains){             
						logger.debug("Single V6 Installation pressent : "+release);
						Process p_Desktop = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6\\"+release+"\\Desktop");
						if(p_Desktop != null) {
							logger.debug("Checking for Desktop components");
							BufferedReader brDesktop = new BufferedReader(new InputStreamReader(p_Desktop.getInputStream()));
							// No output for the Desktop subkey means the release is installed
							// without desktop components, which counts as OK.
							if((brDesktop.readLine()) == null) {
								flag_3DEXP=1;
								logger.debug(release+" detected but Desktop components are NOT presents => OK Result");
								V6="Previous versions of V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installations (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") are not present on client machine";
							}
							else {
								logger.debug("Desktop components are presents for "+release+", on premise installation level detected=>checking the SPLevel...");
								Process p_Level = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6\\"+release+"\\Desktop\\!\" /v \"SPlevel\"");
								if(p_Level != null) {
									BufferedReader brSPLevel = new BufferedReader(new InputStreamReader(p_Level.getInputStream()));
									// This local variable hides the spLevel field, so the registry
									// value read here never changes the expected level parsed at
									// the top.
									String spLevel = "";
									// The value line is the third line of the reg query output
									spLevel = brSPLevel.readLine();
									spLevel = brSPLevel.readLine();
									spLevel = brSPLevel.readLine();
									if(!spLevel.isEmpty()) {
										logger.debug("SPlevel: "+spLevel);
										// Assumes the trimmed line reads name, type and data
										// separated by four spaces. The data, for example "5.2",
										// is split on dots into ["5","2"]; more than one piece
										// means a service pack is present.
										String[] tmp=spLevel.trim().split("    ")[2].split(java.util.regex.Pattern.quote("."));
										int length=tmp.length;
										logger.debug("Checking GA or FD release");
										if(length>1) {
											// Takes the text between the first and second dot of
											// the whole line. For "SPlevel    REG_SZ    5.2" this
											// is "2", which passes only if the expected SP level
											// is 2.
											String sSPLevelFound=spLevel.trim().split(java.util.regex.Pattern.quote("."))[1].trim();
											logger.debug("SP level found: "+sSPLevelFound);
											logger.debug("Expected SP level: "+_splevel);
											if(!sSPLevelFound.isBlank() && Integer.parseInt(sSPLevelFound)==_splevel)	{									
												flag_3DEXP=1;
												logger.debug("Release level: "+release+" and SP level: "+_splevel+" same as Cloud => V6 installations are good");
												V6="Previous versions of V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installations (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") are not present on client machine";
											} else {
												flag_3DEXP=0;											
												logger.debug("Release level same as Cloud but SP level NOT same as Cloud => KO");
												V6="One previous V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installation (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") detected on client machine. <br><br><br><strong>What to do?</strong><br>You can contact your IT administrator to see if this installation is really required on your machine";
											}
										} else {
											// Data without a dot is taken as a GA installation,
											// which matches only when the expected SP level is 0.
											if(_splevel==0) {
												logger.debug("This is GA level as SP level is zero");
												logger.debug("Release level OK and SP level same as Cloud (GA) => OK");
												flag_3DEXP=1;
												V6="Previous versions of V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installations (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") are not present on client machine";
											} else {
												logger.debug("Release level OK and SP level NOT same as Cloud - (SP level is GA but Cloud SP is {} ",spLevel);											
												flag_3DEXP=0;
												V6="One previous V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installation (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") detected on client machine. <br><br><br><strong>What to do?</strong><br>You can contact your IT administrator to see if this installation is really required on your machine";
											}
										}
									} else {		
										logger.debug("SP level key not found => KO");
										V6=PREVIOUSINSTALLDETECTED;
										flag_3DEXP=0;
									}						
								}
							}
						}
					} else {
						// A single subkey for some other release is checked only for Desktop
						// components. Any output gives a warning, and no output counts as OK.
						String command = "reg query \""+output_V6.get(0)+"\\Desktop\"";
						Process p_Desktop = Runtime.getRuntime().exec(command);
						if(p_Desktop != null) {
							BufferedReader brDesktop = new BufferedReader(new InputStreamReader(p_Desktop.getInputStream()));
							if((brDesktop.readLine()) == null) {
								flag_3DEXP=1;
								logger.debug("Previous level is detected but Desktop components are NOT presents=> OK");
								V6="Previous versions of V6/<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE installations (older than <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+_3dexplevel+" "+currentLevel+") are not present on client machine";
							} else {
								logger.debug("Only one install and cloud install level detected=> KO");
								V6=PREVIOUSINSTALLDETECTED;
								flag_3DEXP=0;
							}
						}
					}
				}
			}		
			
		} catch (IOException e) {
			logger.error("IOException: "+e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (SecurityException e) {
			logger.error("SecurityException: "+e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (NullPointerException e) {
			logger.error("NullPointerException: "+e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (Exception e) {
			logger.error("Exception: "+e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		
	}
	
	/**
	 * Static, so it returns the value from the most recent GetDatafromJSON call of any instance,
	 * or "" before one has run.
	 */
	public static String get_3dexplevel() {
		return _3dexplevel;
	}

	public static String getFdlevel() {
		return fdlevel;
	}
	
	@Override
	public void setCheckName() {
		// The label is an inline base64 PNG followed by the check title, shown as HTML.
		_name =  "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAAyCAYAAAATIfj2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAYqSURBVGhD7ZlfTFNXHMe/XmtLU8ufddi1CLRIqEEhRjvUGuJqlmFMbKKr+kCyhG0PxiUYHogvxgejCYYHsyVbfJgxy8KyYLdpN4ws2Xgwsk2qcxbZ2hEsY0AqVv5ca8el63Zue4D20paWXv5I/LxwfofbcL895/x+399hzX8ErCIY+nPV8FLQSmfVCVqcpOAfBzvGwjXC0YkQOI6BVBqJlPkq6DfkQLouEouJeILGPGj5zgu7LwhPiM7NgypXjpPVm1BTmkNnMkc8Qf5hOP8MYBJEUP9zPKHTPBw7CcdEEI8myZjORWPaVoqLZjWNMmNp61AoAN9fg7D/4MWlCToXJgtN7+2AOZuGGbC0SYGRQ6UrRV3dRhyPOT9BsAE6zJDlyXLMWjqYRgKlnA4zZFkEcc4nsE/RgCAtyMMeEbYbz9ILCv2Nllt+DNEQjBSn95aAZvSMWWJBLJzXBnCJZLtpTNt1qBEnwYVZQkGk0Lb14ET/bJEybdHhQnU+jcRhaQSFxuG43o333cGZOhQW81aBaFttmsWvQ1PDaL/qwRkvXRmGQe2eMtQbVZFYZBZXkK8XH131ooXWGKlcjgtvb4UpX+x1mWWRBHHw3elGw08BuOjCGA0b0bS/GMqYTU6ec3vQ0c2i4zEHVyBETtosKhmDVxkJKjQyGDTrYSjUkJ/JC5b4gkI+dH7txqkB4rBJqMxWoMlSDqNwVYbdOH99BPY0HYJ1byUatytpNBeRBY2g/TM3zjzlhcjRWK1HTVke/V0U/l40f+qFLcqVS+VSHK/Ixx7yvEpGJ4XIFFDKJDSIj7iCyOq4HrCQFamheyXx1vDd6sIBR7TvzsLFEztgSiQkDcRN24wKhm26pGLCBIUN0xrRmr30V2jKD/bxKFyeMTiecPAMT87aGJ61Uhg3rINOk43K0gQr5XqAQzfYmM9Zq8nZMCY+G6mSoiBi73t7ceX2KOxPYzPRfCgVctTv2wRLTFdKksFlkhSie6J1cnxctx1GBY0XSIpbbhSdP4/i5lh6YnhYfwDnvyUuoa0/qlvNh+XNHFTQKMxUAA2tPRgS7sY0ES8pkG6UfTaBoT98aH84iqtjwnZbgkbrTlgLaUhWfajjVxy7z8U8pysuwOeHdQu2ROIlBdKNKrPVMFSVo75uJ65VZQleigggImeRQGvW4XQuDSme/kGc6vDSKH0WKIg45xtdONbam2ALSqDanYcjNIrAQDunictHzdEC1ArSdef9PjQ7fDRKjwUICsDJO2cXB32BCgnz0lQIUW0PoFDCVEzH0Sh0qD+kgjnmTUKw3eqFrT9I49RJWxDndOFcH7E1MiXqyCokgr07Djsd89RsLYCWjueg2Yymo3kwxbxNEM1t3XD6aZgi6QkiluXDH/3wkKG1Sg9Dok/7+3Dl3j8zh12am4fjuxKLD6Mpx9nXBedu0o8TX7nTyqxpCCI+rTXiv6S5KrybqAiGvLC3DqNl+hKEkaJxfxm0KfwlpakMnxTHPsj5RnDJkbqkFAXxKdaDc+EsJcHJfaWI257xTtvWh/PT2Yw0c3X7NsOiSW4oZ1GiokaNWoENsv02gFRTRGqCiNVvfhCpF9piNSzFcV6Q70y/dKNhkFbGsJitxEGnaWcUJajRC15rgou1V0lIQRDZajeJU+Dfk8lC/Rtxih7fmV7ui2qzyTY7uAAxYdi5t6hySeJsKmBep8B23sWBXyIHXFu6Ed8cjM69czvTcJt9pBImVdQq8v9e+ZeO4xKEb2AcQ4+f4baHhV3gMkzGMlxM8XYouaCYRoxB4+HdsIb1ELM64IHt+9hLd2OJBmcPlkA1s+6jpOHrCTd8C4JsW0tlERrNqd8OJREUhKutC++46VdPBNVWqWHCM9gfsmiPqg8J22yeSS9cv4/D2f8cj8ZIUSbbaUhwdzAD+SIMMgbK9TKY9RvIyrwG7TwdqpDEgrw9aPiCnB0axkMqz8LJ6iJYt4h7WZgJCQQF4Gi9hw8GaSiAvy+o31UIywoSMk18QQPEq9nINqFhGLKfzYU5qN2tR8U8V0nLSVxBvttdOHCHg05O2ukiBczlalQWqSBNrWotK0mSwovJC/Cdp8dLQSudl4JWOqtMEPA/yMhQ2o0+o2gAAAAASUVORK5CYII=\" alt=\"\" />"+"<div>Desktop Apps</div>";
	}

	@Override
	public void setCheckValue() {
		// Row keys "1" and "2" pair the desktop apps result and the older installation result with
		// the same keys used in setCheckStatus and setCheckSpecifications.
		List<String> _valueList1 = new ArrayList<String>();
		List<String> _valueList2 = new ArrayList<String>();
		_valueList1.add(CloudLevel);
	    _valueList2.add(V6);
	    _valueMap.put("1",_valueList1);
	    _valueMap.put("2",_valueList2);
	}

	@Override
	public void setCheckStatus() {
		List<Map<String,String>> _statusList1 = new ArrayList<Map<String,String>>();
		// Flags 0 and 2 both give a warning. They differ only in the shared _nativeappdetected
		// flag, which is true for an installed but outdated level and false when nothing was
		// found.
		if (flag_Cloud==0) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_warning,"Warning: does not affect the final global status"); //warning status
			_statusList1.add(statusMap);
			AbstractModel._nativeappdetected=true;
		}
		else if(flag_Cloud==2) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_warning,"Warning: does not affect the final global status"); //warning status
			_statusList1.add(statusMap);
			AbstractModel._nativeappdetected=false;
		}
		else {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_ok," "); //Check OK
			_statusList1.add(statusMap);
			// Any other flag value, in practice 1, gives OK and marks the native app as detected.
			AbstractModel._nativeappdetected=true;
		}
		_statusMap.put("1",_statusList1);
		
		List<Map<String,String>> _statusList2 = new ArrayList<Map<String,String>>();		
		// Only 0 gives a warning. Every other value of flag_3DEXP is reported as OK.
		if(flag_3DEXP==0) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_warning,"Warning: does not affect the final global status"); //show warning only		
			_statusList2.add(statusMap);
		}
		else {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(AbstractModel.status_ok," "); //Check OK
			_statusList2.add(statusMap);
		}
		_statusMap.put("2",_statusList2);
	}

	@Override
	protected void setCheckSpecifications() {
		// Fixed requirement texts, one per row, keyed to match the value and status rows.
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("Desktop Apps could be installed and must be up to date with <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE platform on the cloud release.");
		_specificationsMap.put("1",_specificationsList1);
		List<String> _specificationsList2 = new ArrayList<String>();
		_specificationsList2.add("When upgrading\\updating <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE platform on the cloud, it is recommended to remove all the previous Desktop Apps installation present on your machine and to cleanup your system");
		_specificationsMap.put("2",_specificationsList2);
	}
	/**
	 * 0 = installed but outdated, 1 = up to date, 2 = not found; it starts at 0 so a skipped check
	 * reads as outdated.
	 */
	private int flag_Cloud=0;
	/**
	 * 0 = older installation warning, 1 = OK; it starts at 0 so a skipped check reads as a
	 * warning.
	 */
	private int flag_3DEXP=0;	
	private static final String _cloudlatestversion = "/assets/Cadlevel.json";
	/**
	 * Field initializers run before the constructor body even though they appear last in the
	 * class, so this value is already set when Model_CloudLevel builds its registry subkey.
	 */
	int _cloudLevel = AbstractModel.GetLevel("latestCloudLevel");	
	private String spLevel = "";

	/**
	 * Static, so it is shared by all instances and readable through get_3dexplevel.
	 */
	private static String _3dexplevel="";

	private static String fdlevel="";


	/**
	 * Derived from fdlevel in GetDatafromJSON and used as the expected level label in messages.
	 */
	private String currentLevel="";


	private String HFlevel="";

	private String CloudLevel="";
	/**
	 * Stays null until Model_CheckV6Versions assigns it.
	 */
	private String V6;

	private int hflvl=0;
	/**
	 * Recreated on each public cloud run of Model_CloudLevel to hold the registry query lines.
	 */
	private ArrayList<String> output_level;

}
