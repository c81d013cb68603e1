/*
 * Finds installed browser versions on Windows and stores them in public static strings that start
 * as "unknown". For each browser, initializeBrowserVersions first queries the registry through
 * browserVersion. That method picks one whitespace-separated token from a fixed line of the reg
 * output and keeps only its digits and dots. When that yields "unknown", a helper executable
 * bundled under /assets/ is copied to the temp directory and run through cmd.exe. Its last output
 * line becomes the version, and the copy is then deleted. The 'f' lookup tries two registry paths
 * before turning to the executable.
 */
package com.lanvebex.cloud_checker.utils;

import com.lanvebex.cloud_checker.model.Model_BrowserVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_BrowserVersion 
{
	private static final Logger logger = LoggerFactory.getLogger(Model_BrowserVersion.class);
	/**
	 * Each version stays "unknown" until initializeBrowserVersions runs, and may become "" after
	 * the executable step when that step gets no usable output.
	 */
	public static String IE_Version = "unknown";
	public static String F_Version = "unknown";
	public static String G_Version = "unknown";
	public static String E_Version = "unknown";
	
	public static void initializeBrowserVersions() 
	{	
		// The 'f' code selects the token-10 parsing rule in browserVersion; the second registry
		// path is tried only if this one gives "unknown".
		F_Version = browserVersion("reg query \"HKEY_LOCAL_MACHINE\\Software\\Wow6432Node\\Mozilla\\Mozilla Firefox\" /s", 'f');
		
		if(F_Version.equalsIgnoreCase("unknown"))
			F_Version = browserVersion("reg query \"HKEY_LOCAL_MACHINE\\Software\\Mozilla\\Mozilla Firefox\" /s", 'f');
		
		logger.debug("F_Version:" + F_Version);
		
		if(F_Version.equalsIgnoreCase("unknown"))
		{
			String assetsFolder = "/assets/";
			String getOS = "GetBrowser_F_Version.exe";
			String temp = System.getProperty("java.io.tmpdir");
			
			
			InputStream inStream = null;
			OutputStream outStream = null;
			try {
					
				inStream = Utils_BrowserVersion.class.getResourceAsStream(assetsFolder + getOS);
	
				if (inStream == null) 
					logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
	
				// Copies the resource in 4096-byte chunks; the loop ends when read returns 0 or
				// -1.
				byte[] buffer = new byte[4096];
				int readBytes;
				outStream = new FileOutputStream(temp + File.separator + getOS);
	
				while ((readBytes = inStream.read(buffer)) > 0) 
				{
					outStream.write(buffer, 0, readBytes);
				}
				inStream.close();
				outStream.close();
			}catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			
			// The copied file is run and then deleted whether or not the copy step succeeded.
			File myFile = new File(temp + File.separator + getOS);
			try
			{
				Process process = Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", myFile.getPath()});
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line =  null;
				String result = null;

		
				// Only the last line is kept: output lines "init" and "1.2.3" give "1.2.3".
				while ((line = input.readLine()) != null)  
					result=line;
				
				logger.debug("Result from C++ standard method for _FullWindowsName is: {}" ,result);
				
				// Here a null or whitespace-only result becomes "". The 'g' and 'm' steps below
				// turn only null into "".
				if (result != null && !result.trim().isEmpty()) 
					F_Version = result;
				else
					F_Version = "";
		
			} catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			myFile.delete();
		}
		logger.debug("F_Version:" + F_Version);
		
		G_Version = browserVersion("reg query \"HKCU\\Software\\Google\\Chrome\\BLBeacon\" /v version", 'g');
		
		if(G_Version.equalsIgnoreCase("unknown"))
		{
			String assetsFolder = "/assets/";
			String getOS = "GetBrowser_G_Version.exe";
			String temp = System.getProperty("java.io.tmpdir");
			
			
			InputStream inStream = null;
			OutputStream outStream = null;
			try {
					
				inStream = Utils_BrowserVersion.class.getResourceAsStream(assetsFolder + getOS);
	
				if (inStream == null) 
					logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
	
				byte[] buffer = new byte[4096];
				int readBytes;
				outStream = new FileOutputStream(temp + File.separator + getOS);
	
				while ((readBytes = inStream.read(buffer)) > 0) 
				{
					outStream.write(buffer, 0, readBytes);
				}
				inStream.close();
				outStream.close();
			}catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			
			File myFile = new File(temp + File.separator + getOS);
			try
			{
				Process process = Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", myFile.getPath()});
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line =  null;
				String result = null;

		
				while ((line = input.readLine()) != null)  
					result=line;
				
				logger.debug("Result from C++ standard method for _FullWindowsName is: {}" ,result);
				
				// Unlike the 'f' step, a whitespace-only last line is stored as it is.
				if (result != null) 
					G_Version = result;
				else
					G_Version = "";
		
			} catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			myFile.delete();
		}
		
		logger.debug("G_Version:" + G_Version);
		
		// Passed as 'm', which browserVersion handles with the same token-8 rule as 'e' and 'g'.
		E_Version = browserVersion("reg query \"HKCU\\Software\\Microsoft\\Edge\\BLBeacon\" /v version", 'm');
		
		if(E_Version.equalsIgnoreCase("unknown"))
		{
			String assetsFolder = "/assets/";
			String getOS = "GetBrowser_E_Version.exe";
			String temp = System.getProperty("java.io.tmpdir");
			
			
			InputStream inStream = null;
			OutputStream outStream = null;
			try {
					
				inStream = Utils_BrowserVersion.class.getResourceAsStream(assetsFolder + getOS);
	
				if (inStream == null) 
					logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + getOS);
	
				byte[] buffer = new byte[4096];
				int readBytes;
				outStream = new FileOutputStream(temp + File.separator + getOS);
	
				while ((readBytes = inStream.read(buffer)) > 0) 
				{
					outStream.write(buffer, 0, readBytes);
				}
				inStream.close();
				outStream.close();
			}catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			
			File myFile = new File(temp + File.separator + getOS);
			try
			{
				Process process = Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", myFile.getPath()});
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line =  null;
				String result = null;

		
				while ((line = input.readLine()) != null)  
					result=line;
				
				logger.debug("Result from C++ standard method for E_Version is: {}" ,result);
				
				if (result != null) 
					E_Version = result;
				else
					E_Version = "";
		
			} catch (Exception e) 
			{
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			myFile.delete();
		}
		
		logger.debug("E_Version :" + E_Version);
	}
	
	
	/**
	 * Runs a reg command, collects every stdout line, and returns a version of digits and dots, or
	 * "unknown" when nothing usable is found or an exception occurs.
	 */
	private static String browserVersion( String command, char browser )
	{
		ArrayList<String> output = new ArrayList<String>();
		Process proc = null;
        String outputString = "unknown";
            
        try
        {           
            proc = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader( proc.getInputStream() ) );
            String bufferString = null;
            while((bufferString = br.readLine()) != null)
				 output.add(bufferString);
			
			logger.debug("Browser: {}\tReg Output: {}", browser, output);
			
			// split("\\s") splits on each single whitespace character, so runs of spaces give
			// empty tokens. For "version    REG_SZ    1.2.3", the tokens are version, three
			// empties, REG_SZ, three empties, then 1.2.3 at index 8.
			if((browser == 'e' || browser == 'g' || browser == 'm') && (output.size() > 2) && (output.get(2).trim().split("\\s").length > 8))
				outputString = output.get(2).trim().split("\\s")[8];
       		
			else if((browser == 'f') && (output.size() > 2) && (output.get(10).trim().split("\\s").length > 10))
				outputString = output.get(output.size() - 2).trim().split("\\s")[10];
		}
		catch (IOException e)
		{  	
			logger.error("IOException: " + e.getMessage());
    		logger.error("", e.fillInStackTrace());
		}
		catch (Exception e)
		{
			logger.error("Exception: " + e.getMessage());
     		logger.error("", e.fillInStackTrace()); 
		}   
     
        // Removes every character that is not a digit or dot, so "v1.2.3-beta" becomes "1.2.3"; a
        // result with no digits or dots becomes "unknown".
        outputString = outputString.replaceAll( "[^0-9\\.]+", "" );
		outputString = outputString.isEmpty() ? "unknown" : outputString;
	
		logger.debug("Output string: {}",  outputString);
        return outputString;
        
	}	
}
