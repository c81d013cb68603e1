/*
 * Finds which xCAD connectors are installed by reading their descriptions from the Windows
 * registry, and keeps the result in static state that the rest of the class reads.
 * checkAllInstalledxCADConnectors runs a PowerShell listing of the connector subkeys. If that
 * prints no lines, it falls back to a recursive reg query, and either way it builds one string
 * holding each description quoted after a <br>. checkJavaDependency then loads connector names
 * from a bundled JSON resource and keeps those found in that string, so it matches nothing unless
 * the scan ran first. Both lists are only appended to, never cleared, so repeated calls add
 * duplicates.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_All_Installed_xCAD_Connectors
{

	private static final Logger logger = LoggerFactory.getLogger(Utils_All_Installed_xCAD_Connectors.class);
	/**
	 * Set to true only when a scan produced a non-blank string; nothing in the class resets it to
	 * false.
	 */
	private static boolean _ConnectorFlag = false;
	/**
	 * With two connectors "A" and "B" this holds <br>"A"<br>"B", and checkJavaDependency searches
	 * it as plain text.
	 */
	private static String allxCADconnectors = "";
	private static final String _cadlevels = "/assets/Cadlevel.json";
	private static List<String> javaDepedent_xCADConnectorList = new ArrayList<>();
	private static List<String> userInstalledJavaDependentxCadConnectorsList = new ArrayList<>();
	private static int countxCADconnectors = 0;
	
	public static int getCountxCADconnectors() {
		return countxCADconnectors;
	}
	
	public static List<String> getUserInstalledJavaDependentxCadConnectorsList() {
		return userInstalledJavaDependentxCadConnectorsList;
	}

	public static void setUserInstalledJavaDependentxCadConnectorsList(
			List<String> userInstalledJavaDependentxCadConnectorsList) {
		Utils_All_Installed_xCAD_Connectors.userInstalledJavaDependentxCadConnectorsList = userInstalledJavaDependentxCadConnectorsList;
	}

	public static String  get_allxCADconnectors()
	{
		return Utils_All_Installed_xCAD_Connectors.allxCADconnectors;
	}
	
	public static void  set_allxCADconnectors(String result)
	{
		Utils_All_Installed_xCAD_Connectors.allxCADconnectors = result;
	}
	
	public static boolean getConnectorStatus()
	{
		return Utils_All_Installed_xCAD_Connectors._ConnectorFlag;
	}
	
	public static void checkAllInstalledxCADConnectors() 
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		boolean usedFallback = false;

		try 
		{
			
			// Prints one line per subkey in the form name|Description, so each output line stands
			// for one connector.
			String getSubKeysAndDescriptionsCommand = "powershell.exe -Command \"Get-ChildItem -Path 'Registry::HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\xCAD_Connectors\\app' | ForEach-Object { $_.PSChildName + '|' + (Get-ItemProperty -Path $_.PsPath).Description }\"";

			Process process = Runtime.getRuntime().exec(getSubKeysAndDescriptionsCommand);

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;

			while ((line = reader.readLine()) != null) 
			{
				// The limit of 2 keeps any further '|' inside the description. A line with no '|'
				// is still counted and recorded as "N/A".
				String[] parts = line.split("\\|", 2);
				String description = (parts.length > 1) ? parts[1].trim() : "N/A";
				logger.debug("Description: " + description);

				sb.append("<br>\"").append(description).append("\"");
				i++;
			}

			reader.close();
			process.waitFor();

			// Any PowerShell output line, even an empty one, raises i, so the fallback runs only
			// when PowerShell printed nothing at all.
			if (i == 0)
			{
				usedFallback = true;
				
				Process fallback = Runtime.getRuntime()
						.exec("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\xCAD_Connectors\\app\" /s");
				BufferedReader fallbackReader = new BufferedReader(new InputStreamReader(fallback.getInputStream()));

				String regLine;
				while ((regLine = fallbackReader.readLine()) != null)
				{
					regLine = regLine.trim();

					// Matches lines that start with "description" in any case. For "Description
					// REG_SZ    Foo", the text after REG_SZ is trimmed to "Foo".
					if (regLine.toLowerCase().startsWith("description") || regLine.toLowerCase().startsWith("description"))
					{
						String[] parts = regLine.split("REG_SZ", 2);
						if (parts.length == 2) 
						{
							String description = parts[1].trim();
							logger.debug("Fallback Description: " + description);
							sb.append("<br>\"").append(description).append("\"");
							i++;
						}
					}
				}
				fallbackReader.close();
				fallback.waitFor();
			}

			// The count and string are stored even when zero and empty. An empty string leaves
			// _ConnectorFlag as it was.
			countxCADconnectors = i;
			allxCADconnectors = sb.toString();
			
			if(!(allxCADconnectors.isBlank())) 
				_ConnectorFlag = true;

			logger.debug(allxCADconnectors);

			if (usedFallback)
				logger.debug("Used fallback method (reg query) to retrieve xCAD connector descriptions.");
		} 
		catch (Exception e) 
		{
			// An exception skips the stores above, so the count, string and flag keep their
			// earlier values.
			logger.error("Exception during xCAD Connector check: ", e);
		}
		
	}
	
	public static void checkJavaDependency() 
	{
		// The JSON is read from the classpath. When the resource is missing, loading is skipped
		// and only names from earlier calls are matched.
		InputStream input = Utils_All_Installed_xCAD_Connectors.class.getResourceAsStream(_cadlevels);
		JSONArray connectorsArray;

		if (input != null) 
		{

			try (BufferedReader breader = new BufferedReader(new InputStreamReader(input))) 
			{

				JSONParser parser = new JSONParser();
				JSONObject jsonObject = (JSONObject) parser.parse(breader);

				// Expects a top-level object whose "javaDependentxCadConnectors" entry is an
				// array; each element is added through toString().
				connectorsArray = (JSONArray) jsonObject.get("javaDependentxCadConnectors");

				if (connectorsArray != null) 
				{
					for (Object obj : connectorsArray) 
					{
						javaDepedent_xCADConnectorList.add(obj.toString());
					}
				}
			}

			catch (Exception e) {
				logger.error("", e.fillInStackTrace());
			}
		}

		if (javaDepedent_xCADConnectorList != null && !allxCADconnectors.isBlank())
		{
			boolean contains;

			for (String x : javaDepedent_xCADConnectorList)
			{
				// This is a substring test. Name "X" matches <br>"X Pro", and a name listed twice
				// in the JSON is added twice.
				contains = allxCADconnectors.contains(x);

				if (contains)
				{
					userInstalledJavaDependentxCadConnectorsList.add(x);

				}
			}
		}
	}

}
