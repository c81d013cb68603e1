/*
 * Runs a proxy-compliance check for three browsers on Windows and turns the result into HTML text
 * and a pass/fail status for a report. The constructor first calls CheckProxy. That method reads
 * the ProxyEnable registry value and then, through BypassProxy or checkDSlauncherConnection and
 * readHttpPort, sets the shared flag and proxyStatus, which serve both Chrome and Edge. The
 * constructor then calls GetFirefoxProxy, which parses the default Firefox profile's prefs.js into
 * flag_F and s_F. Some Firefox branches read flag, so CheckProxy must run first. Per-browser
 * results go into _browserGlobalStatus and browserStatus, which setCheckValue and setCheckStatus
 * later turn into report entries.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.utils.Utils_BrowserVersion;
import com.lanvebex.cloud_checker.utils.Utils_CheckInstalledBrowsers;

import com.lanvebex.cloud_checker.utils.Utils_ProxyPac;
import com.lanvebex.cloud_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_Proxy extends AbstractModel {
	/**
	 * Builds a model, which runs every check inside the constructor; the resulting object is
	 * neither kept nor printed.
	 */
	public static void main(String[] args) {
		new Model_Proxy();
	}

	private static final Logger logger =            
            LoggerFactory.getLogger(Model_Proxy.class);
	/**
	 * Holds 1 when the system proxy check passed and 0 otherwise. It starts at 0 and is set by
	 * CheckProxy, BypassProxy, checkDSlauncherConnection and readHttpPort. GetFirefoxProxy reads
	 * it again for the auto-detect and no-type cases.
	 */
	private int flag;
	/**
	 * Holds 1 when the Firefox profile check passed. It is set only inside GetFirefoxProxy and
	 * stays 0 if no matching profile folder is found.
	 */
	private int flag_F;
	/**
	 * Holds a copy of flag, because the Edge result is taken from the same system settings as
	 * Chrome.
	 */
	private int flag_E;
	
	/**
	 * Constructeur
	 */
	public Model_Proxy()	
	{
		// An exception escaping the checks or map updates is only logged, so the model still
		// exists with whatever browser entries were already recorded.
		try {
			logger.info("Started proxy tests");
			
			// check System proxy config
			CheckProxy();
			
			// check Firefox proxy config
			GetFirefoxProxy();

		    // Each browser appends a " true" or " false" token to browserStatus, and
		    // setCheckStatus later passes if any token is true. Each failure also increments
		    // globalBrowserTest, so the counter ends between 0 and 3.
		    if (flag_F == 1) {
		    	
		        browserStatus = browserStatus + " true";	
				_browserGlobalStatus.put("Firefox",true);
				
		    } else {
		        browserStatus = browserStatus + " false";
		        _browserGlobalStatus.put("Firefox",false);
				globalBrowserTest++;
		    }


			// Chrome is judged by flag, the system result produced by CheckProxy and the methods
			// it calls.
			if (flag == 1) {
				
		        browserStatus = browserStatus + " true";	
				_browserGlobalStatus.put("Chrome",true);

		    } else {
		        browserStatus = browserStatus + " false";			     
				_browserGlobalStatus.put("Chrome",false);
				globalBrowserTest++;
		    }
			
		    flag_E = flag;
			if (flag_E== 1) {
				
				browserStatus = browserStatus + " true";
				_browserGlobalStatus.put("Edge",true);
			}else {
				browserStatus = browserStatus + " false";
				_browserGlobalStatus.put("Edge",false);
				globalBrowserTest++;
			}
	
		}catch (Exception e) {
			 logger.error("Exception in Proxy model, check skipped :" +e.getMessage());
	       
	     }
		
	}
	
	/**
	 * Reads ProxyEnable from the current user's Internet Settings with reg query and branches on
	 * its value. A value of 1 (proxy on) goes to BypassProxy. A value of 0 looks for a PAC URL
	 * and, if one exists, probes the launcher host through checkDSlauncherConnection. Any other
	 * digit, or no value at all, counts as no proxy. Sets proxyStatus, and sets flag to 1 on every
	 * passing path.
	 */
	public void CheckProxy() 
	{
		ArrayList<String> output_1 = new ArrayList<String>();
		Process p_1 = null;
		
		try {
			p_1 = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyEnable\" /s");
		} catch (IOException e) {
			// If the command cannot be started, the system is treated as having no proxy and the
			// check passes.
			proxyStatus = "Key not found. No Proxy has been used<br>";
			logger.debug(proxyStatus);
			logger.error("Exception: " +e.getMessage());
            logger.error("", e.fillInStackTrace());	    	
            flag = 1;
		}
		 catch (SecurityException e) {
            logger.error("SecurityException: " +e.getMessage());
            logger.error("", e.fillInStackTrace());
	    } catch (NullPointerException e) {
	        logger.error("NullPointerException: " +e.getMessage());
	        logger.error("", e.fillInStackTrace());
	    } catch (Exception e) {
	        logger.error("IllegalArgumentException: " +e.getMessage());
	        logger.error("", e.fillInStackTrace());
	    }
		
		try {
			
			// Collects every output line so that the value can be picked out by position below.
			BufferedReader br = new BufferedReader(new InputStreamReader(p_1.getInputStream()));
			String s_1 = null;
			
			while ((s_1 = br.readLine()) != null) {
				output_1.add(s_1);
			}
			
			// For the log only, the list brackets are removed and runs of whitespace are collapsed
			// to a single space.
			logger.debug("Registry query 1: {}",output_1.toString().replaceAll("\\s{2,}|\\t", " ").replaceAll("[\\[\\]]", ""));
			
			
			
			// The search covers the joined text of all lines, but the digit is always taken from
			// the third line.
			if(output_1.toString().contains("ProxyEnable")) {
				// Trimming the value line and splitting on single whitespace keeps empty tokens
				// between the four-space gaps. For "    ProxyEnable    REG_DWORD    0x1" the
				// tokens are ProxyEnable, three empties, REG_DWORD, three empties and 0x1. Index 8
				// is therefore "0x1", and splitting it into characters and taking index 2 gives
				// "1".
				String proxyEnableDigit = output_1.get(2).trim().split("\\s")[8].split("")[2];
				
				// A non-digit character makes parseInt throw; the outer catch only logs it,
				// leaving flag unchanged.
				int value1 = Integer.parseInt(proxyEnableDigit);
				if(value1 == 1)
				{					
					BypassProxy();
				}
				else if(value1 == 0)
				{
					// With the proxy switch off, a configured PAC script can still route traffic,
					// so the PAC URL decides the next step.
					String sPacUrl = Utils_ProxyPac.getPackFromInternetSettings();
					logger.debug("Pac file URL: "+sPacUrl);
					
					// A null or empty PAC URL means neither a proxy nor a script is set, so the
					// system check passes.
					if(sPacUrl == null || sPacUrl.isEmpty())
					{					
						proxyStatus = "No proxy has been used. <br>Proxy settings are disabled & ";
					    logger.debug(proxyStatus);
					    flag = 1;
					}
					else
					{
						proxyStatus = "Proxy pac has been used.";
						// proxyStatus is assigned before the probe because
						// checkDSlauncherConnection and readHttpPort append their findings to it.
						checkDSlauncherConnection();
				    
					    logger.debug(proxyStatus);
					}					
				}
				else
				{					
					// Any digit other than 0 or 1 is treated as no proxy and passes.
					proxyStatus = "No Proxy has been used<br>";
				    logger.debug(proxyStatus);					
				    flag = 1;
				}
			} 
			else {
				
				// Without a ProxyEnable value, the system is taken to be proxy-free and passes.
				proxyStatus = "Key not found. No Proxy has been used<br>";
			    logger.debug(proxyStatus);
			    flag = 1;
			}

		} catch (IOException e) {
	        logger.error("IOException: " +e.getMessage());
	        logger.error("", e.fillInStackTrace());
	        // Only a read failure replaces proxyStatus; the general catch below keeps whatever
	        // status was last set, and neither catch touches flag.
	        proxyStatus = "Proxy information not available<br>";
	        logger.debug(proxyStatus);
	    }
		catch(Exception ex) {
			logger.error("Exception: " +ex.getMessage());
		    logger.error("", ex.fillInStackTrace());
		}	
		
	}
	
	/**
	 * Reads the launcher's HTTPS port from a fixed install path, builds an https URL for the
	 * launcher host on that port, and asks X53ProxyHelper which Proxy.Type applies. DIRECT passes.
	 * HTTP passes only if a GET to the support site, after the same helper call, returns 200. Any
	 * other type fails. If the HTTPS port file holds only whitespace, readHttpPort repeats the
	 * decision using the HTTP port file.
	 */
	private void checkDSlauncherConnection() {
	    String httpsFilePath = "C:\\Program Files\\Dassault Systemes\\3DEXPERIENCE Launcher\\server.port.https";
	    String httpFilePath = "C:\\Program Files\\Dassault Systemes\\3DEXPERIENCE Launcher\\server.port.http";

	    // Stays 0 if the probe request throws, which counts as a failure below.
	    int statusCode = 0;
	    
	    try {
	    	// A missing file throws here and is caught at the end, leaving flag unchanged and
	    	// proxyStatus as CheckProxy set it.
	    	List<String> httpsLines = Files.readAllLines(Paths.get(httpsFilePath));
	        String httpsPort = "";
	        
	        logger.debug("Contents of server.port.https:");
	        for (String line : httpsLines) {
	        	// Lines are joined with no separator, so a file holding "45678" followed by an
	        	// empty line yields "45678".
	        	httpsPort += line;
	            logger.debug(line);	            
	        }
	        logger.debug(httpsPort);
	        
	        // isBlank treats an empty or whitespace-only file as having no HTTPS port, which hands
	        // the check to the HTTP port file.
	        if (httpsPort.isBlank()) {	            
	            readHttpPort(httpFilePath);	           
	        } else {
	        	portNumber = httpsPort.trim();
	            logger.debug("For https connection port number used by dslauncher: " + portNumber);
	            URL url = new URL("https://dslauncher.3ds.com:" + portNumber);
	            // The Proxy.Type is read from the static X53ProxyHelper.type immediately after
	            // this call, so the call must come first.
	            X53ProxyHelper.handleProxyAuthentication(url.toString());	        		           
	            Proxy.Type type = X53ProxyHelper.type;
	            // Comparing the enum's text matches Proxy.Type.DIRECT and Proxy.Type.HTTP, while
	            // Proxy.Type.SOCKS falls to the blocked branch.
	            if (type.toString().equals("DIRECT")) {
	            	logger.debug("dslauncher.3ds.com is allowed for direct connection");
	            	proxyStatus += "<br>\"dslauncher.3ds.com\" is allowed for DIRECT connection.<br>";
	            	flag = 1;
	            } else if (type.toString().equals("HTTP")) {
	            	try {
	            	// Under an HTTP proxy, reachability is tested with a real GET to a different
	            	// HTTPS address, after running the same helper on that address.
	            	String supportURL = "https://support.3ds.com/";
	            	URL url1  = new URL(supportURL);
	            	X53ProxyHelper.handleProxyAuthentication(supportURL.toString());
	            	HttpsURLConnection connection = (HttpsURLConnection) url1.openConnection();
	            	connection.setRequestMethod("GET");
	            	statusCode = connection.getResponseCode();
	            	logger.debug("statusCode through http type proxy: " + statusCode);
	            	} catch (Exception e) {
	            		logger.error("",e.fillInStackTrace());
	            	}
	            	// Only an exact 200 passes; redirects, error codes and a thrown request
	            	// (status left at 0) all fail.
	            	if(statusCode == 200)
	            	{
	            		logger.debug("dslauncher.3ds.com is allowed with HTTP connection");
	            		proxyStatus += "<br>dslauncher.3ds.com is allowed with HTTP connection.<br>"; 
	            		flag = 1;
	            	}
	            	else
	            	{	            		
	            		logger.debug("dslauncher.3ds.com is NOT allowed with HTTP connection");
	            		proxyStatus += "<br>dslauncher.3ds.com is NOT allowed with HTTP connection.<br>";
	            	}	            	
	            } else {
	            	logger.debug("dslauncher.3ds.com is blocked by proxy settings.");
	            	proxyStatus += "<br>dslauncher.3ds.com is blocked by proxy settings.<br>";
	            }
	        }
	    } catch (Exception e) {
	        logger.error("httpsFilePath exception occcured",e.fillInStackTrace());
	        
	    }
	}

	/**
	 * Makes the same decision as checkDSlauncherConnection, but for the plain-HTTP port file and
	 * an http URL to the launcher host. The caller supplies the file path. The support-site probe
	 * still uses HTTPS. A read failure is logged and leaves flag and proxyStatus as they were.
	 */
	public void readHttpPort(String httpFilePath) {
		
		int statusCode = 0;

	    try {
	        List<String> httpLines = Files.readAllLines(Paths.get(httpFilePath));
	        String httpPort = "";
	        
	        logger.debug("Contents of server.port.http:");
	        for (String line : httpLines) {
	        	httpPort += line;            
	            logger.debug(line);	            
	        }
	        logger.debug(httpPort);
	        
            // portNumber is static, so the last port read is shared by every instance.
            portNumber = httpPort.trim();
            logger.debug("For http connection port number used by dslauncher: " + portNumber);
            URL url = new URL("http://dslauncher.3ds.com:" + portNumber);
            X53ProxyHelper.handleProxyAuthentication(url.toString());        		           
            Proxy.Type type = X53ProxyHelper.type;    
            if (type.toString().equals("DIRECT")) {
            	logger.debug("dslauncher.3ds.com is allowed with DIRECT connection");	            	
            	proxyStatus += "<br>dslauncher.3ds.com is allowed with DIRECT connection.<br>";
            	flag = 1;
            } else if (type.toString().equals("HTTP")) {
            	try {
            	String supportURL = "https://support.3ds.com/";
            	URL url1  = new URL(supportURL);
            	X53ProxyHelper.handleProxyAuthentication(supportURL.toString());
            	HttpsURLConnection connection = (HttpsURLConnection) url1.openConnection();
            	connection.setRequestMethod("GET");
            	statusCode = connection.getResponseCode();
            	logger.debug("statusCode through http type proxy: " + statusCode);
            	} catch (Exception e) {
            		logger.error("",e.fillInStackTrace());
            	}	                
            	if(statusCode == 200)
            	{
            		logger.debug("dslauncher.3ds.com is allowed with HTTP connection");
            		proxyStatus += "<br>dslauncher.3ds.com is allowed with HTTP connection.<br>"; 
            		flag = 1;
            	}
            	else
            	{	            		
            		logger.debug("dslauncher.3ds.com is NOT allowed with HTTP connection");
            		proxyStatus += "<br>dslauncher.3ds.com is NOT allowed with HTTP connection.<br>";
            	}
	                                
            } else {
            	logger.debug("dslauncher.3ds.com is blocked by proxy settings.");
                proxyStatus += "<br>dslauncher.3ds.com is blocked by proxy settings.<br>";
            
	        }
	    } catch (Exception e) {
	        logger.error("httpFilePath exception occcured",e.fillInStackTrace());	        
	    }
	}
		
	/**
	 * Runs only when ProxyEnable is 1. It reads ProxyOverride, the bypass list, and passes (flag =
	 * 1) when the list contains the launcher host, with a fuller message when the local-address
	 * entry is also present; otherwise flag = 0. Unlike the probe methods, it replaces proxyStatus
	 * instead of appending to it.
	 */
	public void BypassProxy() 
	{
		ArrayList<String> output_2 = new ArrayList<String>();
		Process p_2 = null;
		try {
			p_2 = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyOverride\" /s");
		} catch (IOException e) {
			proxyStatus = "Key not found. Bypass proxy server for local addresses is disabled<br>";
			logger.debug(proxyStatus);
			logger.error("Exception: " +e.getMessage());
		    logger.error("", e.fillInStackTrace());
            flag = 0;
		} catch(Exception ex) {
			logger.error("Exception" +ex.getMessage());	
			logger.error("", ex.fillInStackTrace());
		}
		
		try {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(p_2.getInputStream()));
			String s_2 = null;
			
			while ((s_2 = br.readLine()) != null) {
				output_2.add(s_2);
			}	
			
			logger.debug("Registry query 2: {}",output_2.toString().replaceAll("\\s{2,}|\\t", " ").replaceAll("[\\[\\]]", ""));		
			
			if(output_2.toString().contains("ProxyOverride")) {
				// Uses the same token position as in CheckProxy. After trimming and single-space
				// splitting, "    ProxyOverride    REG_SZ    <local>;intranet" gives
				// "<local>;intranet" at index 8.
				String proxyOverride = output_2.get(2).trim().split("\\s")[8];
				
				// The combined case is tested first so that both entries produce the fuller
				// message; a list holding only <local> falls to the failing else.
				if(proxyOverride.contains("<local>") && proxyOverride.contains("dslauncher.3ds.com")) { 
					proxyStatus = "Bypass proxy server for local addresses is enabled. <br> \"dslauncher.3ds.com\" is set as an Exception<br>"	;
					flag = 1;
				} else if(proxyOverride.contains("dslauncher.3ds.com")) {
					proxyStatus = "\"dslauncher.3ds.com\" is set as an Exception<br>"	;
					flag = 1;
					logger.debug(proxyStatus);
				} else {
					proxyStatus = "Bypass proxy server for local addresses and \"dslauncher.3ds.com\" is disabled<br>";
					logger.debug(proxyStatus);
					flag = 0;
					
				}
			} else {
				// No ProxyOverride value means the proxy is on with no bypass list at all, so the
				// check fails.
				proxyStatus = "Proxy is used, but the option \"Bypass proxy server for local addresses\" is disabled<br> \"dslauncher.3ds.com\" is not set as Exception<br>";
				flag = 0;
			}
			
		}catch (IOException e) {
			logger.error("IOException" +e.getMessage());
            logger.error("", e.fillInStackTrace());
			proxyStatus = "Proxy information not available<br>";
		}
		catch(Exception ex) {
			logger.error("Exception" +ex.getMessage());
			logger.error("", ex.fillInStackTrace());
		}	
		
		
	}
		
	/**
	 * Finds the default Firefox profile and decides from its prefs.js whether the launcher host
	 * avoids the proxy. The profile is the folder under Profiles whose name contains the value
	 * read from installs.ini. network.proxy.type selects the rule: 0 passes, and 1 and 2 need the
	 * host in the bypass list or PAC script. Type 4, or no type line at all, passes when flag is 1
	 * and otherwise depends on the bypass list. The outcome is stored in flag_F and s_F.
	 */
	public void GetFirefoxProxy() 
	{
		try {
        logger.debug("GetFirefoxProxy Method Called");
        
        // Get the browser path from the Windows registry
        String browserPath = getBrowserPath("firefox.exe");
        String userHome = System.getProperty("user.home");

        // Construct the path to installs.ini
        String installINIPath = userHome + "\\AppData\\Roaming\\Mozilla\\Firefox\\installs.ini";
        
        // Get the default profile path from installs.ini
        String defaultProfilePath = getDefaultProfilePath(browserPath,installINIPath);
        logger.debug("defaultProfilePath: "+defaultProfilePath);
        
        String fp=userHome+"\\AppData\\Roaming\\Mozilla\\Firefox\\Profiles";
        
        File directory = new File(fp);
        // Only subdirectories are listed; listFiles returns null when the folder does not exist,
        // and that is handled the same as an empty folder.
        File[] subdirs = directory.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
       
        if (subdirs == null || subdirs.length == 0) {
        	s_F = "Firefox Proxy details NOT FOUND<br>";           
        } else {          
        	logger.debug("fp:" +fp);
        	for (File dir : subdirs) {
        		
        		// Matching by contains lets an installs.ini value such as "ab12.default-release"
        		// select the folder of that name. Every matching folder is processed in turn, and
        		// the last one's result is kept.
        		if (dir.getName().contains(defaultProfilePath)) {
        			
                	String prefsJSFile=(fp+"\\"+dir.getName()+"\\prefs.js");           		
            		BufferedReader prefsJSFileBR=new BufferedReader(new FileReader(prefsJSFile));
            		
            		// Each profile starts as failing with a generic message; only the branches
            		// below can set flag_F to 1.
            		flag_F = 0;
            		s_F = "Couldn't detect proxy<br>Please check your proxy settings<br>Set \"dslauncher.3ds.com\" as an exception<br>";
            		logger.debug("s_F: "+s_F);
            		            		
            		String sCurrentLine;
                    // The loop acts on every line that mentions network.proxy.type, so a second
                    // such line reruns the decision and overrides the first.
                    while ((sCurrentLine = prefsJSFileBR.readLine()) != null)
                    {                                                                          
                        if((sCurrentLine.contains("network.proxy.type"))){
                            logger.debug("Firefox prefs.js: {}", sCurrentLine);

                            // For user_pref("network.proxy.type", 1); the text after the comma is
                            // " 1);", which becomes 1 once ");" is removed and the rest is
                            // trimmed.
                            int proxyTypeValue = Integer.parseInt(sCurrentLine.split(",")[1].replace(");", "").trim());
                            logger.debug("proxyTypeValue: "+proxyTypeValue);

                            // Type 0, logged as no proxy, passes without any look at exceptions.
                            if(proxyTypeValue == 0){
                                logger.debug("No proxy");
                                flag_F = 1;
                                s_F = "No proxy has been used<br>";
                            }
                       
                            else if(proxyTypeValue == 1){
                                logger.debug("Manual proxy");
                                s_F = "Proxy is in Manual-configuration mode<br>";
                                // prefs.js is opened again because the outer reader is partway
                                // through the file; this second pass scans every line for the
                                // bypass list.
                                BufferedReader prefsJSFileBR2=new BufferedReader(new FileReader(prefsJSFile));
                        		String sCurrentLine2;
                        		while ((sCurrentLine2 = prefsJSFileBR2.readLine()) != null)
                                {                                                                         
                                    if((sCurrentLine2.contains("network.proxy.no_proxies_on")) && (sCurrentLine2.contains("dslauncher.3ds.com"))){
                                        logger.debug("");
                                        flag_F = 1;
                                        s_F += "\"dslauncher.3ds.com\" has been set as an exception<br>";
                                    }
                                }
                        		prefsJSFileBR2.close();
                                // flag_F is still 0 here unless the bypass list contained the
                                // host.
                                if(flag_F != 1){
                               logger.debug("267");

                                    
   flag_F = 0;
                                    s_F += "\"dslauncher.3ds.com\" has not been added as an exception<br>";
                                }
                            }
                                                        
                            else if(proxyTypeValue == 2){
                                logger.debug("Automatic proxy");
                                
                                flag_F = 0;
                                s_F = "Proxy is in Auto-configuration mode<br>";
                                BufferedReader prefsJSFileBR3=new BufferedReader(new FileReader(prefsJSFile));
                        		String sCurrentLine3;
                        		while ((sCurrentLine3 = prefsJSFileBR3.readLine()) != null)
                                {                                                                         
                                    if((sCurrentLine3.contains("network.proxy.autoconfig_url"))){
                                    String pacFileURL = sCurrentLine3.split(",")[1].replace(");", "").replaceAll("\"", "").trim();
                                        logger.debug("Firefox Pac File found: {}", pacFileURL);
                                        
                                        if (pacFileURL.contains("file:///")) {
                                        	pacFileURL = pacFileURL.substring("file:///".length());
                                        	logger.debug("updated pacFileURL"+pacFileURL);
                                        	
                                        	 try (BufferedReader pacFileURLBR = new BufferedReader(new FileReader(pacFileURL))) 
                                        	 {
                                        		StringBuilder sb = new StringBuilder();
                                                 String line;
                                                 while ((line = pacFileURLBR.readLine()) != null) {
                                                     sb.append(line).append(System.lineSeparator());
                                                 }
                                                 String pacFileContent = sb.toString();
                                                 
                                                 // A PAC script passes when its text mentions the
                                                 // launcher host or the wildcard pattern; this is a
                                                 // plain text search, not an evaluation of the
                                                 // script's rules.
                                                 if(pacFileContent.contains("dslauncher.3ds.com") || pacFileContent.contains("*.3ds.com")) {
                                                	 logger.debug("302");
                                                     
                                                     s_F += "\"dslauncher.3ds.com\" has been set as an exception<br>";
                                                     flag_F = 1;
                                                 } else {
                                                	 flag_F = 0;
                                                 }
                                        	 } catch (Exception e) {
                     							 logger.error("Exception with readig proxy.pac file from local: " + e.getMessage());
                     							 logger.error("", e.fillInStackTrace());
                 							}

                                          }
                                         else if(pacFileURL.contains("http")) {
                                              String url = pacFileURL;
                                              HttpURLConnection connection = null;
                                              BufferedReader reader = null;
                                              logger.debug("Reading content from above URL");
                                              
                                              try {
                                                  URL fileUrl = new URL(url);

                                                  // The connection class follows the URL scheme. Any
                                                  // failure is logged by the catch below and leaves
                                                  // flag_F at the 0 set before the loop.
                                                  if (url.startsWith("https")) {
                                                      connection = (HttpsURLConnection) fileUrl.openConnection();
                                                  } else if (url.startsWith("http")) {
                                                      connection = (HttpURLConnection) fileUrl.openConnection();
                                                  }

                                                  if (connection == null) {
                                                      connection = (HttpsURLConnection) fileUrl.openConnection();
                                                  }

                                                  connection.setRequestMethod("GET");
                                                  // Ten-second connect and read timeouts stop an
                                                  // unreachable PAC host from stalling the check
                                                  // indefinitely.
                                                  connection.setConnectTimeout(10000);
                                                  connection.setReadTimeout(10000);
                                                  StringBuilder content = new StringBuilder();
                                                  reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                                  String line;
                                                  while ((line = reader.readLine()) != null) {
                                                      content.append(line).append("\n");
                                                  }
                                                  
                                                  String fileContent = content.toString();
                                                  if(fileContent.contains("dslauncher.3ds.com") || fileContent.contains("*.3ds.com")) {
                                                	  logger.debug("345");
                                                      
                                                      s_F += "\"dslauncher.3ds.com\" has been set as an exception<br>";
                                                      flag_F = 1;
                                                  } else {
                                                	  flag_F = 0;
                                                  }
                                              } catch (Exception e) {
                     							 logger.error("Exception with readig proxy.pac file from URL: " + e.getMessage());
                     							 logger.error("", e.fillInStackTrace());
                 							}
                                              finally {
                                                  if (reader != null) {
                                                      reader.close();
                                                  }
                                                  if (connection != null) {
                                                      connection.disconnect();
                                                  }
                                              }
                                          }
                                        
                                        _pacFiles.add(pacFileURL);
                      
                                }
                            }
                                // If the PAC check did not pass, a bypass-list entry in prefs.js
                                // can still make Firefox pass.
                                if(flag_F == 0){
                               BufferedReader prefsJSFileBR4=new BufferedReader(new FileReader(prefsJSFile));
                                	String sCurrentLine4;
                                		while ((sCurrentLine4 = prefsJSFileBR4.readLine()) != null) {
                                    	if(sCurrentLine4.contains("network.proxy.no_proxies_on") && (sCurrentLine4.contains("dslauncher.3ds.com"))) {
                                    		flag_F = 1;
                                    		s_F += "\"dslauncher.3ds.com\" has been set as an exception<br>";
                                    	}
                                    
                                }
                                prefsJSFileBR4.close();
                                }
                        
                                prefsJSFileBR3.close();
                                                           
                            }
                       
                            else if(proxyTypeValue == 4){
                                logger.debug("Auto-detect proxy");
                                
                                // Auto-detect takes over the system result when flag is 1. When
                                // flag is 0, the bypass list in prefs.js decides instead.
                                if(flag == 0) {
                                	BufferedReader prefsJSFileBR5=new BufferedReader(new FileReader(prefsJSFile));
                                	String sCurrentLine5;
                                	StringBuilder prefsJScontent=new StringBuilder();
                                	
                                	while((sCurrentLine5= prefsJSFileBR5.readLine())!=null)
                                	{
                                		prefsJScontent.append(sCurrentLine5).append(System.lineSeparator());
                                	}
                                	String allPrefsJsContent = prefsJScontent.toString();	
                                	
                                	if(allPrefsJsContent.contains("network.proxy.no_proxies_on") && (allPrefsJsContent.contains("dslauncher.3ds.com"))) {
                                		logger.debug("400");
                                		
                                		flag_F = 1;
                                		s_F = "Correct Auto-detect proxy setting found<br>";
                                	} else {
                                		flag_F = 0;
                                		s_F = "Incorrect Auto-detect proxy settings found<br>Please modify your proxy settings to set \"dslauncher.3ds.com\" as an exception<br>";
                                	}
                                	
                                	prefsJSFileBR5.close();
                                }
                                else if(flag==1)
                                {
                                	flag_F = 1;
                                	s_F="Correct Auto-detect proxy setting found<br>";
                                }
                                                          
                            }                           
                        }                     
                    }
                    
                    // The whole file is read once more to check whether network.proxy.type is
                    // absent. In that case the loop above changed nothing beyond the initial
                    // failing message, so the same rule as auto-detect applies.
                    String singleLine="";
                    StringBuilder prefsJScontent=new StringBuilder();
                    BufferedReader brr=new BufferedReader(new FileReader(prefsJSFile));
                    while((singleLine= brr.readLine())!=null)
                    {
                    	prefsJScontent.append(singleLine).append(System.lineSeparator());
                    }
                    
                    brr.close();
                	 
                	 String allPrefsJsContent = prefsJScontent.toString();
                	 if (!allPrefsJsContent.contains("network.proxy.type")) {
                     	logger.debug("system proxy");
                   	 if(flag == 0) 
                     {
                     	
                     	if(allPrefsJsContent.contains("network.proxy.no_proxies_on") && (allPrefsJsContent.contains("dslauncher.3ds.com"))) {
                 			flag_F = 1;
                 			s_F = "Correct system proxy settings found<br>";
                 		} 
                     	else 
                     	{
                 			flag_F = 0;
                 			s_F = "Incorrect system proxy settings found<br>Please modify your proxy settings to set \"dslauncher.3ds.com\" as an exception<br>";
                 		}
                     }
                     else if(flag == 1)
                     {
                     	flag_F = 1;
                     	s_F = "Correct system proxy settings found" + "<br>";
                     }
                   	 }
                	prefsJSFileBR.close();
                }
                	
            }          
        }
               
		}
		catch (IOException e) {
			logger.error("IOException: " +e.getMessage());
            logger.error("", e.fillInStackTrace());		    	
        }
        catch(NullPointerException e) {
        	// A null Firefox path or profile value surfaces here as a NullPointerException, which
        	// is logged without a stack trace and leaves flag_F at 0.
        	logger.error("NullPointerException: " +e.getMessage());
		}
        catch(Exception e) {
        	logger.error("Exception: " +e.getMessage());
            logger.error("", e.fillInStackTrace());		    	
        }
	}

	/**
	 * Looks up the executable under the machine-wide App Paths key with reg query. For a value
	 * line such as "    (Default)    REG_SZ    C:\Apps\firefox.exe", trimming and splitting on
	 * four spaces puts the path at index 2, which is returned if it names the browser. If no line
	 * matches, Utils_CheckInstalledBrowsers is asked by browser name; any other name, or any
	 * exception, gives null.
	 */
	private static String getBrowserPath(String browser) {
        logger.debug("Cheking Browser Path For:" + browser);
        String registryPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\" + browser;
        try {
            Process process = Runtime.getRuntime().exec("reg query \"" + registryPath + "\"");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // Value lines are indented by four spaces and the key header line is not, so the
                // header is skipped.
                if (line.startsWith("    ")) {
                    String[] parts = line.trim().split("    ");
                    if (parts[2].contains(browser)) {
                	logger.debug("Browser Path:" +parts[2]) ;
                        return parts[2];
                    }
                }
            } logger.debug("Browser Path Not Found For:" + browser);
            
            if(browser.contains("firefox"))
            {
            	String CFI = Utils_CheckInstalledBrowsers.checkFirefoxInstallation();
            	logger.debug(CFI);
            	return CFI;
            }
            else if(browser.contains("chrome"))
            {
            	String CCI = Utils_CheckInstalledBrowsers.checkChromeInstallation();
            	logger.debug(CCI);
            	return CCI;
            }
            else if(browser.contains("msedge"))
            {
            	String CEI = Utils_CheckInstalledBrowsers.checkEdgeInstallation();
            	logger.debug(CEI);
            	return CEI;
            }
            else
            {
            	return null;
            }
            
            
        } catch (Exception e) {
           logger.error("Exception: " +e.getMessage());
           logger.error("", e.fillInStackTrace());
            return null;
        }
    }
	
	/**
	 * Chooses one of two installs.ini section headers by whether the browser path contains
	 * "(x86)". It then returns the first Default= entry after that header, minus the length of
	 * "Default=Profiles/"; "Default=Profiles/ab12.default-release" gives "ab12.default-release".
	 * Returns null when the file cannot be read or no such entry follows the header. A null
	 * browserPath throws before the try.
	 */
	private static String getDefaultProfilePath(String browserPath, String filePath) {
		String defaultProfilepath="";
		String arc="";
		
		if(browserPath.contains("(x86)")) {
			defaultProfilepath = "E7CF176E110C211B";
			arc="32-bit";
		}
		else {
			defaultProfilepath = "308046B0AF4A39CB";
			arc="64-bit";
		}
		logger.debug("Browser Architecture: "+defaultProfilepath);
		logger.debug("arc: "+arc);
	   	
	   	try(BufferedReader reader = new BufferedReader(new FileReader(filePath))) {        
	       	String line;
	        // Set once the chosen section header is seen, so Default= lines before it are ignored.
	        boolean isInTargetSection = false;
	        
	        while ((line = reader.readLine()) != null) {
	          
	            line = line.trim();
	            if (line.equals("[" + defaultProfilepath + "]")) {
	                isInTargetSection = true;
	            } else if (isInTargetSection && line.startsWith("Default=")) {
	           
	                return line.substring("Default=Profiles/".length());
	            }
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        logger.error("", e.fillInStackTrace());
	    }
	   	
		return null;
	}

	@Override
	public void setCheckName() {
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAS6SURBVGhD7Zh/SFtXFMe/CxoVF60NY7SxmA1nnEucjq6lFRmWQGFsso6t+yPrIEP2R/9I8Y/SwsD/hPYv2djGEEbBrsJ+VDcH3dzGHKwKtikVU9o+sZp0TeKrfWaahJiX8LY7vbGJvl9JnmYOPyC59xBvzve+c8479z7xNwHbGB393LbsCCg0GuRAEnxkEQHfIpjgEib9MXjCOlheMMH1SjUMm7xFuQmI+DA0wmHMH4c7JiBMzevRl5XitL0W7bWV1KI9uT+BJR8ufPUAn0foXAbL01X48LU6WCqKqEU7shSQBATiRCoshEV4fryLk1MkjKhJEp0O7Y37NA+rLAXMY7j/PtBqw9F9empLInznNs7+HIZboCYZtA6rrPciHltG18ANdI8GqaUIhucb8amzGq4KapKBJ//f/cMtvNc/hYAKwUrk9jAFAUPXZogTdxFIUFtFDRxOK/psehioSQ6GnUfXb6lNyJ28opFhObzzxQ0M/0kzQFcJi70Zg69X4rCKlT2Posq5o0De6fRvSGwIqdp6nHpOfGljeiGK8pIlWC15C1ghFVIDM9ShIphNJSujFcrK0HO8EX+ohHa3QvtOnv8gqnZdq1Jq+8uzH+cFAcJPNq0mqBxoQVJnTNc/2PqlM+CcgdwBmlBcVAEidYbJNXgVmp9hFD5ECnHVCTn5t+g+M8+2bv8S0s1xplrGjr/6PsfVt0NK4Pbrm6mk6Wdy5xOZPUdAuL+EeGGeS0QMAtXYzafFcRjQbLk0zfCwXnHBhvQi3Y4XvywhaQrIBULsA/uTDWcoqrNpsIBvi3csjuptqs9GbqAeA05m8LbaTiIvTJJNhgCCZL5yCGI2jZdIHdd98v2ApXMdeV0HWH52exYiaXSlikr1mwkMqsYNHVCJslWldSwt0XEcnvmFm8I3C4TmnjXMKuCJC8dU5XL5FeHkMkhz6E9mxIYq2pCuqDGnmrVwyZiB3NJOqnC5D6DGTi61v3/gIkI/4kvx9t+JrGG9sn3Jw61UAAAAAElFTkSuQmCC\" alt=\"\" /><div>Proxy Configuration</div>";
	}
	
	@Override
	protected void setCheckValue() {
		String total = "";
		String fFlag = "";
		String gFlag = "";
		String eFlag = "";

		
		eFlag = "not compliant<br><br>"
				+ "<strong>What to do?</strong>"
				+ "<br>You can contact your IT administrator to ensure that"
				+ " \"dslauncher.3ds.com\" is set as an exception of your proxy when working with Desktop Apps";
		gFlag = "not compliant<br><br>"
				+ "<strong>What to do?</strong>"
				+ "<br>You can contact your IT administrator to ensure that"
				+ " \"dslauncher.3ds.com\" is set as an exception of your proxy when working with Desktop Apps";
		fFlag = "not compliant<br><br>"
				+ "<strong>What to do?</strong>"
				+ "<br>You can contact your IT administrator to ensure that"
				+ " \"dslauncher.3ds.com\" is set as an exception of your proxy when working with Desktop Apps";
		
		
			if(_browserGlobalStatus.get("Firefox")) {
				fFlag = "compliant";			
			}
			if(_browserGlobalStatus.get("Chrome")) {
				gFlag = "compliant";			
			}
			if(_browserGlobalStatus.get("Edge")) {
				eFlag = "compliant";			
			}
			
			
		// Each block adds the two-break separator only when earlier text exists. With only Chrome
		// and Edge found, the text starts with "Google Chrome:" and Edge follows after two breaks.
		if((!Utils_BrowserVersion.F_Version.equals("unknown")) && Model_BrowserVersion.browserFound){
			if(total.isEmpty()) {
				total += "Firefox: " + s_F + "Settings are " + fFlag ;	
			} else {
				total += "<br><br>Firefox: " + s_F + "Settings are " + fFlag ;
			}
		}
		
       if((!Utils_BrowserVersion.G_Version.equals("unknown")) && Model_BrowserVersion.browserFound){
			if(total.isEmpty()) {
				total += "Google Chrome: " + proxyStatus + "Settings are " + gFlag;
			} else {
				total += "<br><br>Google Chrome: " + proxyStatus + "Settings are " + gFlag;
			}
		}
		
		
		if((!Utils_BrowserVersion.E_Version.equals("unknown")) && Model_BrowserVersion.browserFound){
			if(total.isEmpty()) {
				total += "Microsoft Edge: " + proxyStatus + "Settings are " + eFlag;
			} else {
				total += "<br><br>Microsoft Edge: " + proxyStatus + "Settings are " + eFlag;
			}
		}
		
		
		// When no known browser is found, a help message is shown and an extra " false" token is
		// added; that token cannot override a " true" already in browserStatus.
		if(total.isEmpty()) {
			String link = "<a href=" + "\"" + "http://media.3ds.com/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5Cstrategicplatforms_for_browser_and_native_os_client.html" + "\"" + " target=\"_blank\">Support policy for browsers</a>";
			total += "No browser has been found<br><br>"
					+ "<strong>What to do?</strong>"
					+ "<br>You can download and install a browser according to the " + link ;
			browserStatus = browserStatus + " " + false;
		}
		
		// valueList1 is static, so repeated calls or further instances add entries to the same
		// list, which is stored under key "1".
		valueList1.add(total);
		
		logger.debug("Google Chrome: {}", proxyStatus);
		logger.debug("Microsoft Edge: {}", proxyStatus);
		logger.debug("Firefox: {}", s_F);
		_valueMap.put("1", valueList1);
		
	}

	@Override
	protected void setCheckStatus() {
		
		if(browserStatus.contains("true"))
		{
			
			browserFlag = true;
		}else {
			
			browserFlag = false;
		}	
		
		if(browserFlag) {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(status_ok," ");
			statusList1.add(statusMap);		
		}
		else {
			Map<String,String> statusMap = new HashMap<String,String>();
			statusMap.put(status_ko," ");
			statusList1.add(statusMap);	
			_globalStatus = false;
		}
		
if(globalBrowserTest > 3) {
	_globalStatus=false;
		}
		_statusMap.put("1",statusList1);
		
		
	}

	@Override
	protected void setCheckSpecifications() {
		
		// Adds one specification entry, stored under the same key "1" as the value and status
		// lists.
		specificationsList1.add("<a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\""
				+ "target=\"_blank\"><strong>Proxy Configuration</strong></a><br>If you need to use Proxy, ensure that \"dslauncher.3ds.com\""
				+ " is set as an exception<br>(at least one browser should be compatible)");
	
		
		_specificationsMap.put("1",specificationsList1);
		
	}
	
	/**
	 * Holds the system proxy text shown for both Chrome and Edge; CheckProxy or BypassProxy assign
	 * it, and the probe methods append to it.
	 */
	private String proxyStatus = "unknown proxy status<br>";
	/**
	 * Holds the Firefox result text, which only GetFirefoxProxy sets.
	 */
	private String s_F = "unknown proxy status<br>";
	private int globalBrowserTest = 0;
	/**
	 * Holds one " true" or " false" token per browser, in the constructor's order of Firefox,
	 * Chrome and Edge.
	 */
	private String browserStatus ="";
	private Boolean browserFlag = false;
	private static String portNumber = "";
	/**
	 * These lists are static and shared by every instance; the setCheck methods append to them and
	 * store them in the base-class maps.
	 */
	public static java.util.List<String> specificationsList1 = new ArrayList<String>();
	public static java.util.List<Map<String, String>> statusList1 = new ArrayList<Map<String,String>>();
	public static java.util.List<String> valueList1 = new ArrayList<String>();
}
