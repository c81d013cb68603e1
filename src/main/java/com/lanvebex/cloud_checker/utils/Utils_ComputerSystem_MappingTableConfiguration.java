/*
 * Maps a hardware model string, as reported by the system, to one or more marketing names using a
 * CSV table bundled as a classpath resource. The table is parsed lazily on the first lookup and
 * cached in this instance, so later lookups filter the in-memory rows. Each row becomes a map
 * keyed by the two declared column names.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_ComputerSystem_MappingTableConfiguration extends Utils_ComputerSystems
{
	private static final Logger logger = LoggerFactory.getLogger(Utils_ComputerSystem_MappingTableConfiguration.class);
	
	/**
	 * Absolute resource path, resolved against the classpath root by getResourceAsStream rather
	 * than against the file system.
	 */
	String _MappingFilePath = "/assets/Certifed_WS_Mapping.csv";
	
	/**
	 * Cached CSV rows; stays empty until a load succeeds, so a failed load is retried on the next
	 * lookup.
	 */
	private List<Map<String, String>> _pMappingList = null;
	/**
	 * Rows matched by the latest lookup; overwritten on every call.
	 */
	private List<Map<String, String>> _record = null;
	
	public Utils_ComputerSystem_MappingTableConfiguration()
	{
		_pMappingList = new ArrayList<>();
		_record = new ArrayList<>();
	}
	
	private void GetMappingValuesFromCSV()
	{
		if(_pMappingList.isEmpty()) {
			try
		    {
				logger.info("Getting mapping table for configuration");
				InputStream input = Utils_ComputerSystem_MappingTableConfiguration.class.getResourceAsStream(_MappingFilePath);
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				// The header names are supplied explicitly, and withSkipHeaderRecord drops the
				// file's own first row; the two names become the map keys read in
				// GetMappingDataForModel.
				CSVParser csvParser = new CSVParser(breader, CSVFormat.DEFAULT.withSkipHeaderRecord().withIgnoreHeaderCase().withHeader("marketing_name", "wmic output").withTrim());
	            
	            List<CSVRecord> csvRecords = csvParser.getRecords();	
	            
	            _pMappingList  = csvRecords.stream().map(record -> record.toMap()).collect(Collectors.toList());
	            
	            csvParser.close();
		    }
		    catch (Exception e)
		    {
		   		logger.error("IOException: "+e.getMessage());
		    }
		}
	}
	
	/**
	 * Returns every marketing name whose "wmic output" column equals the argument, ignoring case,
	 * so duplicate rows yield several names. An empty argument gives an empty list, and a null
	 * argument or any other failure is caught and logged, also giving an empty list.
	 */
	public List<String> GetMappingDataForModel(String modelFromCmd)
	{
		List<String> modelMarketingList = new ArrayList<>();
		
		try
		{
			if(!modelFromCmd.isEmpty()) {
				
				if(_pMappingList.isEmpty()) {
					GetMappingValuesFromCSV();
				}
				
				_record = _pMappingList.stream().filter(rec -> rec.get("wmic output").equalsIgnoreCase(modelFromCmd)).collect(Collectors.toList());

				if(!_record.isEmpty()) {
					modelMarketingList = _record.stream().map(rec -> rec.get("marketing_name")).collect(Collectors.toList());
				}
			}
		}
		catch(Exception e) {
			logger.error(e.getMessage());
		}
		
		return modelMarketingList;
	}

}
