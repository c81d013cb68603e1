/*
 * Checks two Windows browser settings and publishes the results as HTML strings for a report built
 * through AbstractModel. The constructor runs the checks in order: EnhancedProtectedMode reads a
 * registry value, and UseTLS tries up to three probes until one reports TLS 1.2 as on. Each check
 * leaves an HTML status text and a pass flag in instance fields. The overridden setCheck methods
 * later turn those fields into entries under key "1" in the inherited maps, using static lists
 * that every instance shares.
 */
package com.lanvebex.cloud_checker.model;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_InternetSettings extends AbstractModel{

	/**
	 * Constructing the model runs both checks and logs them, but the results are discarded because
	 * no setCheck method is called here.
	 */
	public static void main(String[] args) {
		new Model_InternetSettings();
	}
	private static final Logger logger = LoggerFactory.getLogger(Model_InternetSettings.class);

	/**
	 * Both checks run during construction, so the status fields are filled before any setCheck
	 * method reads them. An exception escaping the first check is logged and skips the second.
	 */
	public Model_InternetSettings() {
		
		try {
				
			logger.info("Started internet settings tests");
			
	        EnhancedProtectedMode();

	        UseTLS();
		}
		catch (Exception e) {
			logger.error("Exception in InternetSetting model, check skipped :"+e.getMessage());}
	}

	/**
	 * Sets the flag to pass when the registry value reads PMIL, when the value is absent, or when
	 * running or reading the query fails. Only PMEM leaves the flag false and gives remediation
	 * text.
	 */
	private void EnhancedProtectedMode() {
		
		ArrayList<String> outputLines = new ArrayList<>();
		Process process = null;
		try {
			// The reg query lists the Isolation value under the Internet Explorer Main key. The
			// output is parsed below by line position and token position.
			process = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Explorer\\Main\" /V \"Isolation\" /s");
		} catch (Exception e) {
			// A failed launch counts as the default, disabled state, so the check passes.
			this._status_EnhancedProtectedMode= "\"Enable Enhanced Protected Mode\" is disabled by default<p/>";
			this._flag_EnhancedProtectedMode = true;
			logger.error("Exception: "+e.getMessage());
			logger.error("" , e.fillInStackTrace());
			
		}
		
		try {
		
				// If exec threw above, process is still null, and this read ends in the generic
				// catch, which sets the same default-disabled status.
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line = null;
				
				while ((line = br.readLine()) != null) {
					outputLines.add(line);}//end of while
				// Matching against the whole list's toString finds "Isolation" on any output line,
				// including the header line of the queried key.
				if ( (outputLines.toString()).contains("Isolation") ) 
				{
					// The third output line holds the value. Splitting on single whitespace
					// characters keeps empty tokens between consecutive spaces, so index 8 counts
					// those empty tokens as well as the name and type columns.
					String isolationValue = (outputLines.get(2).trim().split("\\s"))[8];
					if (isolationValue.equals("PMEM"))
						{this._status_EnhancedProtectedMode= "\"Enable Enhanced Protected Mode\" is enabled<br>"+
								"<br><strong>What to do?</strong><br>"+ 
								"Access to: Control Panel > Internet options >  Advanced  Tab > Security Settings<br>"+
								"and ensure that \"Enable Enhanced Protected Mode\" is disabled <p/>";}
					else if (isolationValue.equals("PMIL"))
					{this._status_EnhancedProtectedMode= "\"Enable Enhanced Protected Mode\" is disabled <br><p/>";
					this._flag_EnhancedProtectedMode=true;}
					else {
						// Any other value leaves the status empty and the flag false, so the check
						// is reported as failed with no text.
						logger.debug("Wrong value for Isolation, should be PMIL or PMEM  but found: {}",isolationValue);}
					
				}
					
				else {
						// When no Isolation value exists, the mode is taken as disabled by default
						// and the check passes.
						this._status_EnhancedProtectedMode = "\"Enable Enhanced Protected Mode\" is disabled by default<p/>";
						this._flag_EnhancedProtectedMode = true;
					}
		}catch(IOException e) {
					this._status_EnhancedProtectedMode= "\"Enable Enhanced Protected Mode\" is disabled by default<p/>";
					this._flag_EnhancedProtectedMode = true;
					logger.error("IOException: "+e.getMessage());
					logger.error("" , e.fillInStackTrace());
				} catch (Exception e) {
					this._status_EnhancedProtectedMode= "\"Enable Enhanced Protected Mode\" is disabled by default<p/>";
					this._flag_EnhancedProtectedMode = true;
					logger.error("Exception: "+e.getMessage());
					logger.error("" , e.fillInStackTrace());
					} 
		
	}
	
	/**
	 * Runs up to three probes in sequence: a bundled PowerShell script, then the SecurityProtocol
	 * property, then a registry query. Each later probe runs only while _flag_UseTLS is still
	 * false. setTlsDisabledStatus changes only the text, so a failed probe lets the next one run.
	 */
	private void UseTLS() {
		
		logger.debug("Checking TLS 1.2 status");
	        
	        try	
	        {
	        	
	        	logger.debug("Using PowerShell script");

	        	String scriptName = "assets/CheckTLS12.ps1"; // Path to your PowerShell script

	             // Load the PowerShell script from resources
	            InputStream scriptStream = Model_InternetSettings.class.getClassLoader().getResourceAsStream(scriptName);
	            // A missing script resource returns at once, so neither fallback probe runs in
	            // that case.
	            if (scriptStream == null) 
	            {
	               logger.error("Script not found: " + scriptName);
	               setTlsDisabledStatus();
	               return;
	            }

	            // Copy the script to a temporary file
	            File scriptFile = File.createTempFile("CheckTLS12", ".ps1");
	            // The resource is copied to a temporary file because powershell.exe -File needs a
	            // path on disk.
	            try (OutputStream os = new FileOutputStream(scriptFile)) 
	            {
	                byte[] buffer = new byte[1024];
	                int bytesRead;
	                while ((bytesRead = scriptStream.read(buffer)) != -1) 
	                {
	                    os.write(buffer, 0, bytesRead);
	                }
	            }

	            // Execute the PowerShell script
	            String command = "powershell.exe -File " + scriptFile.getAbsolutePath();
	            // The command runs through cmd.exe /c as a single string, so the temporary path is
	            // not quoted separately.
	            ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", command);

	            processBuilder.redirectErrorStream(true); // Combine error stream with output stream
	            Process process = processBuilder.start();

	            // Read the output from the PowerShell script execution
	            InputStream inputStream = process.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	            // Lines are joined without separators, so the phrase test below only matches text
	            // that sits within a single output line.
	            String result = "";

	            while ((line = reader.readLine()) != null) 
	            {
	                result += line;
	            }

	            logger.debug("result: " + result);
	            
	            // Only the exact phrase "TLS 1.2 is enabled" in the script output counts as a
	            // pass.
	            if (result.contains("TLS 1.2 is enabled")) 
	            {
	            	_status_UseTLS = "\"Use TLS 1.2\" is enabled<p/>";
	                _flag_UseTLS = true;
	            }
	            else
	            {
	            	setTlsDisabledStatus();  
	            }

	            // Wait for the process to complete
	            int exitCode = process.waitFor();
	            // waitFor is called after the output stream has been read to its end.
	            logger.debug("PowerShell script exited with code: " + exitCode);
	            logger.debug("_flag_UseTLS:" + _flag_UseTLS);
	        }
	        catch (Exception e) 
	        {
	        	logger.debug("Exception for TLS Script:" + e.getMessage());
	            setTlsDisabledStatus();
	            logger.error("" , e.fillInStackTrace());
	        }
	        
	        // The second probe runs when the script did not confirm TLS 1.2, including when it
	        // threw.
	        if (!_flag_UseTLS) 
            {
        	    logger.debug("Performing check using [Net.ServicePointManager]::SecurityProtocol");

        	    try 
        	    {
        	        String psCommand = "[Net.ServicePointManager]::SecurityProtocol";
        	        String command = "powershell.exe -Command \"" + psCommand + "\"";
        	        ProcessBuilder psBuilder = new ProcessBuilder("cmd.exe", "/c", command);

        	        psBuilder.redirectErrorStream(true);
        	        Process process = psBuilder.start();

        	        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	        StringBuilder outputBuilder = new StringBuilder();
        	        String line;

        	        while ((line = reader.readLine()) != null) 
        	        {
        	            outputBuilder.append(line).append("\n");
        	        }

        	        String output = outputBuilder.toString().trim();
        	        logger.debug("PowerShell SecurityProtocol output:" + output);

        	        // A SecurityProtocol value of SystemDefault is treated as enabled, the same as
        	        // an explicit Tls12 entry.
        	        if (output.contains("Tls12") || output.contains("SystemDefault")) {
        	            _status_UseTLS = "\"Use TLS 1.2\" is enabled<p/>";
        	            _flag_UseTLS = true;
        	        } else {
        	            setTlsDisabledStatus();
        	        }

        	        int exitCode = process.waitFor();
        	        logger.debug("SecurityProtocol PowerShell command exited with code: " + exitCode);
        	        logger.debug("_flag_UseTLS:" + _flag_UseTLS);

        	    } 
        	    catch (Exception e) 
        	    {
        	        logger.error("Exception during SecurityProtocol check: " + e.getMessage());
        	        logger.debug("SecurityProtocol PowerShell command failed");
        	        setTlsDisabledStatus();
        	    }
            }
    
        	// The last probe picks a registry key by the Windows version string. Windows 11 reads
        	// the SCHANNEL client Enabled value, and any other version reads SecureProtocols.
        	if (!_flag_UseTLS) 
            {
                logger.debug("check using reg query as fallback for TLS 1.2 status");

                try 
                {
                    // An empty version string, returned when ver fails, falls through to the
                    // SecureProtocols branch.
                    String osVersion = getWindowsVersion();
                    logger.debug("Detected Windows version: " + osVersion);

                    String command;

                    if (osVersion.contains("Windows 11")) 
                    {
                        // Windows 11: Check TLS 1.2 client enabled
                        command = "reg query \"HKLM\\SYSTEM\\CurrentControlSet\\Control\\SecurityProviders\\SCHANNEL\\Protocols\\TLS 1.2\\Client\" /v Enabled";
                    } 
                    else 
                    {
                        // Windows 10 or others: Check SecureProtocols
                        command = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v SecureProtocols";
                    }

                    ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", command);
                    pb.redirectErrorStream(true);
                    Process process = pb.start();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) 
                    {
                        result.append(line).append("\n");
                    }

                    String output = result.toString();
                    logger.debug("Fallback CMD output:\n" + output);

                    // Analyze output
                    if (osVersion.contains("Windows 11")) 
                    {
                        // Any output containing the text "0x1" counts as enabled. Any other output
                        // sets the disabled text.
                        if (output.contains("0x1")) 
                        {
                            _status_UseTLS = "\"Use TLS 1.2\" is enabled<p/>";
                            _flag_UseTLS = true;
                        } 
                        else 
                        {
                            setTlsDisabledStatus();
                        }
                    } 
                    else 
                    {
                        if (output.contains("SecureProtocols")) 
                        {
                            // The text after REG_DWORD is the hex value. For example,
                            // "SecureProtocols    REG_DWORD    0xa80" gives "a80" and then 2688.
                            // If REG_DWORD is absent, the text from the earlier probe stays as it
                            // is.
                            String[] parts = output.split("REG_DWORD");

                            if (parts.length > 1) 
                            {
                                String hexValue = parts[1].trim().replace("0x", "");
                                int value = Integer.parseInt(hexValue, 16);

                                // The test passes when bit 0x800 is set. For example, 2688 is
                                // 0xa80, and 0xa80 & 0x800 equals 0x800, so the check is enabled.
                                if ((value & 0x00000800) == 0x00000800) 
                                {
                                    _status_UseTLS = "\"Use TLS 1.2\" is enabled<p/>";
                                    _flag_UseTLS = true;
                                } else {
                                    setTlsDisabledStatus();
                                }
                            }
                        } else {
                            setTlsDisabledStatus();
                        }
                    }

                    // A non-numeric hex value from parseInt throws before this point, and the
                    // catch below sets the disabled text.
                    int exitCode = process.waitFor();
                    logger.debug("CMD fallback exited with code: " + exitCode);
                    logger.debug("_flag_UseTLS:" + _flag_UseTLS);

                } 
                catch (Exception e) 
                {
                	logger.error("Exception during CMD fallback: " +e);
                    logger.debug("Exception during reg query fallback: " + e.getMessage());
                    setTlsDisabledStatus();
                }
                logger.debug("TLS check finished");
            }
	}
	
	/**
	 * Only the status text is overwritten, and _flag_UseTLS is left unchanged. This keeps it false
	 * for the next probe, or keeps it true if an earlier probe already passed.
	 */
	private void setTlsDisabledStatus() {
		
	    this._status_UseTLS = "TLS 1.2 is disabled<br>"+
				"<br><strong>What to do?</strong><br>"+ 
				"Access to: Control Panel > Internet options >  Advanced  Tab > Security Settings<br>"+
				"and ensure that \"Use TLS 1.2\" is enabled<p/>";
	}
	
	/**
	 * Returns the first line printed by the ver command, or an empty string when there is no
	 * output or the command fails.
	 */
	private String getWindowsVersion() 
	{
	    try 
	    {
	        ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "ver");
	        pb.redirectErrorStream(true);
	        Process process = pb.start();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        String line;
	        if ((line = reader.readLine()) == null) {
	            return "";
	        }
	        return line;
	    } 
	    catch (Exception e) 
	    {
	        logger.error("Failed to get Windows version", e);
	        return "";
	    }
	}
	
	@Override
	public void setCheckName () {
		
		// The check name is HTML: an inline base64 PNG image followed by the label.
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAA0CAYAAADIZmusAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAATASURBVGhD7ZlvSBt3GMe/DTHqsqD2Kql1/utCIm2TheKaLTK2lIFbXwgdHYUKHYUxpC8KvigbdOzFoCDsRZmwIUMmdPPFhlhmwa1QJmUoc3tR/3TWiH9ibczSenUaxSaGbL/TJ+bUO3NxdzWWfODI73kSLr/v/Z57fs9zt+9fBp4DdPS558kISTcyQtKN50aIdPpd8qH5Oz9al8neBTxVFjS+YSYrOZIrwv8R3FURAt0DQXhprIT0Da2VGCI0VIJkaPHdfTjVH10zyorR91752lhrhvrhur1EhhEtDU7YyUpGJmulG8lDa9fIhNbeJr2ylncQp34JgY8Jxl4OLZsDXReP4IdqE2pyyaeQXRISRWRxHqFFifIhqwDlJxz4/KNjildD4NmEVmwZM/cn0Xk3hN65KLybEqJBr0N1oQme44XwWMww7ODyaiskNg/vnXF8MbiModW4V4BOj/rXS3GmqgimFARpF1r8GJq+uYfz/SmIEIhF0dwzgdOtgxhaUL6XaSIkMnEPDd8H0fY/KujQQggftt5F57Sy0lF9IYFhfHxzHr1yq6DLwRlRm1FVYoRbbhaxCK52DKAzkHxl1BXCGrKmG3MiETrU2thEyRKoefUw3skhg2HgivGpQ08WQ2dAvdUAE5mrYm4Mw5skPFUUwu6F2wG0hclkp647eQT1eSvoJQ+yTKh7rYCMBNybB1GfRQab+Ky5EtedBhjIhXAIn/38kAxp1BMyPY4vJxKXrdxagkuvAIPjiRi3WTnYpP5RVwx3WeKL9rEgDngq8bXI5xsN4NYTMiRQKf2yveHmnzg/lkp6Sh27/TBa3i4iayPqrEjsIW6JVkMrhkYey/bx6ggZW0C39jpYH78Mb4DGm1BFSGh2BTM0Rj6HroZq9LGjyynKRkKIkr+ljHwMt9NKfhe+KiEnw11VSX4LrrxIThbCvkfSqVgVIZGw6OR5OeBoGN5y922HHtni2UTjS8zhkCjRTT6Zo9FGkguZ8sN1rWfr0eGjH8jD/6O8xJBnk0AZVFkRObh8UWjtmCjCCu4/SSHcCTMuJGtsFiMI0dBkEk14/il4Gmbvo4EiNk2YlfZr8JgRRVPFgUIabURyH0mZKVbldrCSnUzt0OPKORdqJR4JqxNaZfnwxEsMLck1wiHzXFule+TghhJDK+wWDnI1hkr/roetugAesgTKrWVsDziGxnguZtiOlq/uDVv3EReuW0RTKTLjtwYH+53Ix8r/uuPS5YmAepdxvwUXrInT+Uan0TTAJl+SSATeUV66HI/50TuV+KKmlMNs9wguinxu+0vw7CdDAvWECKvybikuG8lEDG2/DqN1OTvRj6yE0Pb71g2Nv/M3mlfIYP1IBWuTz/ZH1l8rGPILcPmt7V/6qJO1xARG8MmPvHztJXSIhU/RHlwzhQ7R4F+S7yizjWj5wAn7+gWSRn0hAoFR1tU9Rud6k7VDsnNx7awDbi75xqqNEIElPzp/eoCrQblLvT02M4fG9ytxSGFa107IKhHwf43i2555tMdfRCXBZMzFpZMvo9aSRx5laCwkDrtx/Y/QfZ8dY2FMslrEF18onQ62FwyoqjCh5mgJbEUpPvQlnpEQ7VEx/e4uGSHpRkZIegH8B3x0wwa2xZIkAAAAAElFTkSuQmCC\" alt=\"\" />"
				+ "<div>Browser Setup</div>";
	}
	
	/**
	 * Appends the two status texts, EnhancedProtectedMode first and then TLS, to the shared static
	 * list stored under key "1". The order matches the status entries built in setCheckStatus.
	 */
	@Override
	public void setCheckValue () {
		valueList1.add(_status_EnhancedProtectedMode);
		valueList1.add(_status_UseTLS);
		_valueMap.put("1", valueList1);
		
		// The log lines strip quotes, <p/> and <br> tags, but keep the other markup such as
		// <strong>.
		logger.debug(_status_EnhancedProtectedMode.replaceAll("\"","").replaceAll("<p/>", "").replaceAll("<br>", ""));
		logger.debug(_status_UseTLS.replaceAll("\"","").replaceAll("<p/>", "").replaceAll("<br>", ""));

		}
	
	

	/**
	 * Adds one map per check to statusList1, in the same order as the values. Each map has
	 * status_ok or status_ko as its key and a single space as its value. Any failure clears the
	 * global status, and nothing here sets it back to true.
	 */
	@Override
	protected void setCheckStatus() {
		
		if(this._flag_EnhancedProtectedMode) {
			Map<String,String> statusMap = new HashMap<>();
			statusMap.put(status_ok," ");
			statusList1.add(statusMap);
			}
		else {
			Map<String,String> statusMap = new HashMap<>();
			statusMap.put(status_ko," ");
			statusList1.add(statusMap);
			AbstractModel._globalStatus = false;
			}
		
		if(this._flag_UseTLS) {
			Map<String,String> statusMap = new HashMap<>();
			statusMap.put(status_ok," ");
			statusList1.add(statusMap);
			}
			else {
				Map<String,String> statusMap = new HashMap<>();
				statusMap.put(status_ko," ");
				statusList1.add(statusMap);
				AbstractModel._globalStatus = false;
			}
		_statusMap.put("1", statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		// A single specification entry links to the setup guide and lists both required settings.
		specificationsList1.add("<a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\"" +
				"target=\"_blank\"><strong>Internet options setup</strong></a>"
				+ "<br>Ensure that below settings are done in browser:"
				+ "<ul style=\"list-style-type:none;text-align: left\">"
				+ "<li>-\"Enable Enhanced Protected Mode\" must be disabled</li>"
				+ "<li>-\"Use TLS 1.2\" must be enabled</li>"
				+ "</ul>");
		_specificationsMap.put("1", specificationsList1);
	}
	
	/**
	 * An empty status string with a false flag stays in place if a check never assigns them.
	 */
	private String _status_EnhancedProtectedMode = "";
	private boolean _flag_EnhancedProtectedMode = false;
	private String _status_UseTLS = "";
	private boolean _flag_UseTLS = false;
	/**
	 * These lists are static, so every instance appends to the same lists. Creating the model
	 * twice doubles the entries under key "1".
	 */
	public static List<String> specificationsList1 = new ArrayList<>();
	public static List<Map<String,String>> statusList1 = new ArrayList<>();
	public static List<String> valueList1 = new ArrayList<>();
}
