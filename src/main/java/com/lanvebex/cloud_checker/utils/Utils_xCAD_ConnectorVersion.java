/*
 * Reads connector details from the Windows registry and reports whether two specific connector
 * application keys exist. The constructor runs only the level and long-name reg queries, filling a
 * two-slot array that getxCADConnectorVersion returns. Each status getter launches a PowerShell
 * Test-Path check every time it is called and sets a flag that is only ever set to true, never
 * reset.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_xCAD_ConnectorVersion 
{

	private static final Logger logger = LoggerFactory.getLogger( Utils_xCAD_ConnectorVersion.class );
	/**
	 * Slot 0 holds the level and slot 1 the long name; a slot is "invalid" when its query had no
	 * buffered output, and null when the output had too few lines or the query failed.
	 */
	String[] _xCADConnectodetails = new String[2];
	String[] _SLWConnectodetails = new String[2];
	String[] _CATIAConnectodetails = new String[2];
	
	/**
	 * Start false and are only ever set to true, so once a check succeeds, later calls return true
	 * even if the key is gone.
	 */
	private boolean _CATIAConnectorFlag = false;
	private boolean _SLWConnectorFlag = false;
	
	
    public Utils_xCAD_ConnectorVersion() throws IOException
    {
    	logger.info("Started Utils_xCAD_ConnectorVersion Version");
        getXCADConnector();
       
    }
    /**
     * Both queries are started and waited on before either output is read, so each reader sees the
     * complete output.
     */
    private void getXCADConnector() throws IOException
	{
		logger.info("=========START Utils_xCAD_ConnectorVersion->getXCADConnector()=========");
		Process _pxCAD_Process = null;
		Process _pxCAD_Process1 = null;
		ArrayList<String> _xCADConnector_output = new ArrayList<String>();	
		String _xCAD_registry = null; 
		String _xCAD_registry1 = null; 
		
		try {

			//Get the xCADConnector Level
			_pxCAD_Process = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6_Common\\xCAD_Connectors\" /V \"Level\" /s");		
			_pxCAD_Process.waitFor();
			
			//Get the xCADConnector Long name
			_pxCAD_Process1 = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\Dassault Systemes\\V6_Common\\xCAD_Connectors\" /V \"LongName\" /s");		
			_pxCAD_Process1.waitFor();

			if(_pxCAD_Process != null)
			{
				BufferedReader _br = new BufferedReader(new InputStreamReader(_pxCAD_Process.getInputStream()));
				if (_br.ready())
				{
					while ((_xCAD_registry = _br.readLine()) != null)
					{
						logger.info("HNH:_s = _br.readLine()) != null- "+_xCAD_registry);
						_xCADConnector_output.add(_xCAD_registry);
					}

					if (_xCADConnector_output.size() > 2)
					{
						
						// Line index 2 carries the Level value; the fixed offset cuts the leading
						// value name and type text from the trimmed line.
						_xCADConnectodetails[0] = _xCADConnector_output.get(2).trim().substring(19);
						logger.info("The _xCADConnectorVersion detected " +_xCADConnectodetails[0]);
						// The same list is reused for the long-name query and is cleared only
						// here; if the first output had two lines or fewer, those lines stay ahead
						// of the second query's lines.
						_xCADConnector_output.clear();
					}
					else
					{
						logger.error("The _xCADConnectorVersion name is less than 2 elements", _xCADConnector_output);
					}
				}
				else
				{
					_xCADConnectodetails[0] = "invalid";
				}					
			}
			
			//Get the long name of the xCAD 
			if(_pxCAD_Process1 != null)
			{
				BufferedReader _br1 = new BufferedReader(new InputStreamReader(_pxCAD_Process1.getInputStream()));
				if (_br1.ready())
				{
					while ((_xCAD_registry1 = _br1.readLine()) != null)
					{
						logger.info("HNH:_s = _br1.readLine()) != null- "+_xCAD_registry1);
						_xCADConnector_output.add(_xCAD_registry1);
					}

					if (_xCADConnector_output.size() > 2)
					{
						
						// Same extraction as for the level, with a longer fixed offset for the
						// LongName value line.
						_xCADConnectodetails[1] = _xCADConnector_output.get(2).trim().substring(22);
						logger.info("The _xCADConnectorVersion official name detected " +_xCADConnectodetails[1]);
						_xCADConnector_output.clear();
					}
					else
					{
						logger.error("The _xCADConnectorVersion official name is less than 2 elements", _xCADConnector_output);
					}
				}
				else
				{
					_xCADConnectodetails[1] = "invalid";
				}					
			}

		} 
		
		catch (Throwable e) 
		{
			logger.error("Exception: {Throwable}: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
		logger.info("============END Utils_xCAD_ConnectorVersion->getXCADConnector() ==============");
	}

    /**
     * PowerShell prints the key's Description or the fixed text "Path does not exist". Any output
     * without that text sets the flag, including empty output when the key exists but has no
     * Description, or when PowerShell writes only to stderr.
     */
    private void getCATIAConnector() throws IOException
    {
    	logger.info("=========START Utils_xCAD_ConnectorVersion->getCATIAConnector()=========");
    	try 
        {
         String registryPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\xCAD_Connectors\\app\\ENOUC5C_AP";
         String command = String.format(
                 "if (Test-Path 'Registry::%s') { (Get-ItemProperty -Path 'Registry::%s').Description } else { 'Path does not exist' }",
                 registryPath, registryPath);

         // Use ProcessBuilder to start the PowerShell process
         ProcessBuilder processBuilder = new ProcessBuilder("powershell.exe", "-Command", command);

         // Start the process and get the output stream
         Process process = processBuilder.start();
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

         String line;
         StringBuilder output = new StringBuilder();
         // Read the output of the PowerShell command
         logger.debug("Description value for " + registryPath + ":");
         // Only stdout is read, to end of stream, before waitFor; lines are joined with spaces for
         // the single contains check.
         while ((line = reader.readLine()) != null) {
        	 logger.debug(line);
        	 output.append(line+" ");
         }
         
         line = output.toString();
         if(!line.contains("Path does not exist")) {
        	 _CATIAConnectorFlag = true;
         }
         reader.close();
         // Wait for the process to finish
         process.waitFor();
     } catch (Exception e) {
    	 logger.error("",e.fillInStackTrace());
     }
        logger.info("============END Utils_xCAD_ConnectorVersion->getCATIAConnector() ==============");
      }    
    /**
     * Same check as getCATIAConnector against the other application key; every exception is caught
     * inside, so it declares none.
     */
    private void getSLWConnector() 
    {
    	logger.debug("=======================Started to check SLW connector status============");
    	try 
        {
         String registryPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\xCAD_Connectors\\app\\ENOUSWC_AP";
         String command = String.format(
                 "if (Test-Path 'Registry::%s') { (Get-ItemProperty -Path 'Registry::%s').Description } else { 'Path does not exist' }",
                 registryPath, registryPath);

         // Use ProcessBuilder to start the PowerShell process
         ProcessBuilder processBuilder = new ProcessBuilder("powershell.exe", "-Command", command);

         // Start the process and get the output stream
         Process process = processBuilder.start();
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

         String line;
         StringBuilder output = new StringBuilder();    
         logger.debug("Description value for " + registryPath + ":");
         // Read the output of the PowerShell command
         while ((line = reader.readLine()) != null) {
        	 logger.debug(line);
        	 output.append(line+" ");
         }
         
         line = output.toString();  
         if(!line.contains("Path does not exist")) {        	 
        	_SLWConnectorFlag = true;
         }
         reader.close();
         // Wait for the process to finish
         process.waitFor();
     } catch (Exception e) {
    	 logger.error("",e.fillInStackTrace());
     }
    	logger.debug("======================= Check for SLW connector has completed ============");
	}
		
	
	public String[] getxCADConnectorVersion()
	{
		return _xCADConnectodetails;
	}
	
	/**
	 * Runs a new PowerShell check on every call; exceptions are already caught inside
	 * getCATIAConnector, so the flag keeps its earlier value on failure.
	 */
	public boolean getCATIAConnectorStatus()
	{
		try {
				getCATIAConnector();
		} catch (Exception e) {
			logger.error("",e.fillInStackTrace());
		}
		return _CATIAConnectorFlag;
	}
	
	/**
	 * Also launches a new check per call; the result reflects every call so far, because the flag
	 * is never cleared.
	 */
	public boolean getSLWConnectorStatus()
	{
			getSLWConnector();
		return _SLWConnectorFlag;
	}
	
}
