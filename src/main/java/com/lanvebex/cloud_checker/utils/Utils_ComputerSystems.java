/*
 * Runs PowerShell commands and reduces their text output to strings, serving as the base that
 * other system-information helpers extend. Each command starts a new powershell.exe process, reads
 * its standard output to the end, waits for exit, and then splits the text. Failures are logged
 * and turn into an empty result instead of an exception.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_ComputerSystems
{
	private static final Logger logger = LoggerFactory.getLogger(Utils_ComputerSystems.class);
	
    public Utils_ComputerSystems()
    {	
    }
    
    /**
     * Splits on "=" and drops the first piece: "Model=Latitude" gives ["Latitude"], while input
     * with no "=" gives an empty list.
     */
    protected static List<String> cleanWMICOutput(String iWMICString)
    {
    	ArrayList<String> sList = new ArrayList<String>(Arrays.asList(iWMICString.trim().split("=")));
		sList.remove(0);
		
		return sList;
    }
    
    /**
     * The two strings are joined into one PowerShell argument. Standard error is not read here.
     */
    protected static List<String> launchCommand(String masterCommand, String command)
    {
    	logger.debug("PowerShell Command Used");
    	List<String> output = new ArrayList<String>();
    	
    	List<String> allIteams = new ArrayList<String>();
    	
    	try
    	{
    		
    		ProcessBuilder pb = new ProcessBuilder("powershell.exe", masterCommand+command);
    		
    		Process p = pb.start();
			
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			String line = "";
			String result = "";
			
			while ((line = br.readLine()) != null) {
				// Each line is prefixed with "&" so the lines can be split apart again. Output "a"
				// then "b" builds "&a&b", which splits into "", "a" and "b"; the empty piece is
				// filtered out below. A line that itself contains "&" is also split.
				result = result + "&" + line;
			}
			p.waitFor();
			
			result = result.trim();
			
			allIteams = Arrays.asList(result.split("&"));
			
			output = allIteams.stream().filter(item ->  !item.isEmpty()).collect(Collectors.toList());

			logger.debug("PowerShell result output - {}: {} ", masterCommand+command, output);
    	}
    	catch(Exception e)
    	{
    		logger.error("Error while getting system info"+e.getMessage());
    		logger.error("", e.fillInStackTrace());
    	}
    	
    	return output;
    }
    
    /**
     * Returns only the text before the first "=" of the joined output: "abc=def" gives "abc".
     * Output consisting only of "=" splits to an empty array, so "" is returned.
     */
    protected static String launchCommand(String command)
    {
    	logger.debug("PowerShell Command Used :" + command);
    	String output = "";
    	
    	try
    	{
    		ProcessBuilder pb = new ProcessBuilder("powershell.exe", command);
    		
    		Process p = pb.start();
			
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			String line = "";
			String result = "";
			
			while ((line = br.readLine()) != null) {
				// Lines are concatenated with no separator.
				result = result + line;
			}
			
			// Standard error is read only after standard output reaches its end, and each line is
			// logged.
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String errorLine = "";
		
			while ((errorLine = errorReader.readLine()) != null) {
				logger.error("PowerShell Error: " + errorLine);
			}
			p.waitFor();
			
			result = result.trim();
			
			String[] outputList = result.split("=");
			
			if(outputList.length >= 1)
			{
				output = outputList[0];
			}
			
			logger.debug("PowerShell Command result output - {}:{} ", command, output);
    	}
    	catch(Exception e)
    	{
    		logger.error("Error while getting system info"+e.getMessage());
    		logger.error("", e.fillInStackTrace());
    	}
    	
    	return output;
    }
}
