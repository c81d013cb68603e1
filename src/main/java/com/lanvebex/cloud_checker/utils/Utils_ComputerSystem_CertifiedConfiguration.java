/*
 * Downloads a CSV list of certified workstation configurations over HTTPS and turns each data row
 * into a map keyed by short field names. The constructor sets the query URL and _pTags, which maps
 * CSV header labels to those keys. GetGCValuesFromCSV first saves a copy of the CSV to the temp
 * directory, then requests it again. It records which column holds each wanted header in
 * _mColumnNumberFromLabel and builds the row maps. GetMappingTableComputerConfiguration does the
 * same without saving a copy. isDataFromWmicInDataFromCSV and FillColumnNumberFromLabel both
 * depend on whether _csvParser has been set by a successful parse.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_ComputerSystem_CertifiedConfiguration extends Utils_ComputerSystems{

	private static final Logger logger = LoggerFactory.getLogger(Utils_ComputerSystem_CertifiedConfiguration.class);
	
	public Utils_ComputerSystem_CertifiedConfiguration() 
	{
		// The filter in the query excludes VDI workstation types, and output_format=csv makes the
		// service answer with CSV.
		_ComputerSystemPath = "https://apisearch.hardware-vendor.example/hwc_search_api?q=%23all%20%20NOT%20hdw_certification_workstation_type:VDI%20%20%20hdw_certification_content_categories%3A((%22releases%2F3dexperience%20platform%20on%20the%20cloud%22))&hf=-1&output_format=csv";
		_pTags = new  HashMap<String, String>();		
		_pTags.put("workstation_manufacturer_display", "computervendor");
		_pTags.put("wrkstation_model", "computerversion");
		_pTags.put("operating_system", "os");
		_pTags.put("gpu_model", "gpumodel");
		_pTags.put("gpu_manufacturer_display", "gpumanufacturer");
		_pTags.put("recommended_driver", "gpudriverversion");
		_mColumnNumberFromLabel = new HashMap<String, Integer>();
				
	}
	/**
	 * Field initializers run before the constructor body, so the URL assigned in the constructor
	 * replaces this empty value.
	 */
	String _ComputerSystemPath = "";
	/**
	 * csv parser to collect values of Computer Vendor, computer model
	 */
	private CSVParser _csvParser = null;
	/**
	 * Keys must equal the header text exactly, because headers are compared as plain record
	 * values.
	 */
	private Map<String,String> _pTags = null;
	/**
	 * Maps each short key to its column index. Entries are added on every parse and never cleared,
	 * so a header found once stays mapped.
	 */
	private Map<String,Integer> _mColumnNumberFromLabel;

	public static boolean sslException = false;
				
	public ArrayList<Map<String,String>> GetGCValuesFromCSV() throws Exception 
    {			
		logger.debug("Storing CSV file");
		// This is a separate request made before the one below, so each call downloads the CSV
		// twice.
		saveDynamicCSV();
		
	     ArrayList<Map<String,String>> alist = new ArrayList<Map<String,String>>();
	     try
	     {
			 logger.info("Getting certified configurations from {}", _ComputerSystemPath);
		     URL url = new URL(_ComputerSystemPath);
			 X53ProxyHelper.handleProxyAuthentication(url.toString());
            HttpsURLConnection connection = null;
            connection = (HttpsURLConnection) url.openConnection();
            // Connect and read each time out after 20 seconds; saveDynamicCSV sets no timeouts.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
		     connection.setRequestMethod("GET");

		     int responseCode = connection.getResponseCode();
			logger.debug("responseCode: " + responseCode);

			// A status of 400 or above returns an empty list and leaves _csvParser as it was.
			if(responseCode >= 400) 
			{
				logger.debug("Unable to get the certification csv file: {}", connection.getErrorStream());
				logger.debug("Error code is: {}", responseCode);
			} 
			else 
			{
				BufferedReader breader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1129392);

                // The format defines no header, so the header line comes back as the first
                // ordinary record and rows are read from index 1.
                _csvParser = new CSVParser(breader, CSVFormat.DEFAULT.withSkipHeaderRecord().withIgnoreHeaderCase().withTrim()); 
				List<CSVRecord> records = _csvParser.getRecords();
				// An empty response makes get(0) throw, which the catch below turns into an empty
				// list.
				CSVRecord headers = records.get(0);


				  for (int i= 0; i < headers.size(); i++){ 
					if(_pTags.containsKey(headers.get(i))) {
					 // If "gpu_model" sits in column 3, "gpumodel" is mapped to 3.
					 _mColumnNumberFromLabel.put(_pTags.get(headers.get(i)),i); 
					 } 
				  }


				Map<String,String> tmpMap = null;
				CSVRecord line = null;
				for (int j = 1; j < records.size(); j++) {
					line = records.get(j);
					tmpMap = new HashMap<String,String>();
					for (Map.Entry<String, Integer> entry : _mColumnNumberFromLabel.entrySet()) {
						String key = entry.getKey();
						Integer value = entry.getValue();
						// Values are lowercased and trimmed. A row shorter than a mapped index
						// throws, and the catch then returns only the rows added so far.
						tmpMap.put(key, line.get(value).toLowerCase().trim());
					}
					alist.add(tmpMap);
				}
				_csvParser.close();
			}
	     }
	     catch (Exception e)
			{
	    	 logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
	    
	     logger.debug("CSV Records Converted into a List");
	     return alist;
    }
		
	private void saveDynamicCSV() {
        try {

			 URL url = new URL(_ComputerSystemPath);
			 X53ProxyHelper.handleProxyAuthentication(url.toString());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
			logger.debug("responseCode: " + responseCode);
            // Only a 200 status is saved, and each call overwrites the same DynamicCSV.csv in the
            // temp directory.
            if (responseCode == 200) 
			{
                String userTempDir = System.getProperty("java.io.tmpdir");
                File tempFile = new File(userTempDir, "DynamicCSV.csv");
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
                inputStream.close();
                logger.debug("CSV file downloaded and saved to: " + tempFile.getAbsolutePath());
            } 
			else 
			{
                logger.error("HTTP request failed with response code " + responseCode);
            }
            
            connection.disconnect();
        } 
		catch (Exception e) 
		{
            logger.error("", e.fillInStackTrace());
        }
	}
	/**
	 * Downloads once and builds the same row maps as GetGCValuesFromCSV, without saving the
	 * temporary copy.
	 */
	protected ArrayList<Map<String,String>> GetMappingTableComputerConfiguration () {
		ArrayList<Map<String,String>> alist = new ArrayList<Map<String,String>>();
	     try
	     {
			logger.info("Getting certified configurations from {}", _ComputerSystemPath);
		     URL url = new URL(_ComputerSystemPath);
			 X53ProxyHelper.handleProxyAuthentication(url.toString());
            HttpsURLConnection connection = null;
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
		     connection.setRequestMethod("GET");

		     int responseCode = connection.getResponseCode();
			logger.debug("responseCode: " + responseCode);

			if(responseCode >= 400) 
			{
				logger.debug("Unable to get the certification csv file: {}", connection.getErrorStream());
				logger.debug("Error code is: {}", responseCode);
			} 
			else 
			{
				BufferedReader breader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1129392);
				
                _csvParser = new CSVParser(breader, CSVFormat.DEFAULT.withSkipHeaderRecord().withIgnoreHeaderCase().withTrim()); 
				List<CSVRecord> records = _csvParser.getRecords();
				CSVRecord headers = records.get(0);


				for (int i= 0; i < headers.size(); i++)
					if(_pTags.containsKey(headers.get(i)))
						_mColumnNumberFromLabel.put(_pTags.get(headers.get(i)),i);


				Map<String,String> tmpMap = null;
				CSVRecord line = null;
				for (int j = 1; j < records.size(); j++) {
					line = records.get(j);
					tmpMap = new HashMap<String,String>();
					for (Map.Entry<String, Integer> entry : _mColumnNumberFromLabel.entrySet()) {
						String key = entry.getKey();
						Integer value = entry.getValue();
						tmpMap.put(key, line.get(value).toLowerCase().trim());
					}
					alist.add(tmpMap);
				}
				_csvParser.close();
			}
	     }
	     catch (Exception e)
			{
	    	 logger.error("IOException: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
        return alist;
	}

	/**
	 * Loads the CSV and looks for the value in any record. Returns true when no parser is
	 * available after loading.
	 */
	protected boolean isDataFromWmicInDataFromCSV(String dataFromWMIC) throws Exception {
		 ArrayList<Map<String,String>> records = GetGCValuesFromCSV();
		 boolean isFound = true;
			if (_csvParser != null) {
				 // Once any parse has set _csvParser, the lowercased value is searched for inside
				 // each row's values joined by commas. The join follows HashMap order, so a match
				 // can also span two adjacent values.
				 isFound = records.stream().anyMatch(csvRecord -> String.join(",", csvRecord.values()).contains(dataFromWMIC.toLowerCase()));
			}
		 return isFound;
	}

	protected void FillColumnNumberFromLabel() throws Exception {
		// Downloads and parses only while no parser has been set; afterwards the existing column
		// map is reused.
		if (_csvParser==null) 
            GetGCValuesFromCSV();
	}


}
