package com.lanvebex.cloud_checker.utils.otherUtilityFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * Used by developers for aggregating new equipment to tracking CSV file
 */
public class Certified_WS_Mapping_CSV_Creater {

    // Used by developers to add new entries into the workstation support tracking CSV
    public static void main(String[] args) throws IOException{
        create_Certified_WS_Mapping_CSV_File();
    }

    private static void create_Certified_WS_Mapping_CSV_File() throws IOException, FileNotFoundException {
        System.out.println("Started create_Certified_WS_Mapping_CSV_File Method");

        // Manually define the path to the source location (FUJITSU, HP & LENOVO) certified workstation CSV files
        String fujitsu = "src\\main\\java\\com\\lanvebex\\cloud_checker\\utils\\otherUtilityFiles\\FUJITSU.csv";
        String hp = "src\\main\\java\\com\\lanvebex\\cloud_checker\\utils\\otherUtilityFiles\\HP.csv";
        String lenovo = "src\\main\\java\\com\\lanvebex\\cloud_checker\\utils\\otherUtilityFiles\\LENOVO.csv";
        // Create a set to store the unique values
        LinkedHashSet<String> uniqueValuesSet = new LinkedHashSet<>();

        try (BufferedReader f = new BufferedReader(new FileReader(fujitsu))) {


            String fLine;
            // Read the file line by line
            while ((fLine = f.readLine()) != null) {
                // Split the line to extract the second column value
                String[] columns = fLine.split(",");
                // The header row is skipped only when its second column is exactly "Workstation".
                // A blank line or a row without a comma has no columns[1] and is skipped too.
                if (columns.length > 1 && !columns[1].equals("Workstation")) {
                    // Strings will be stored in lower case to allow for case insensitive comparison
                    uniqueValuesSet.add(columns[1].toLowerCase());
                }


            }
        }
        try (BufferedReader h = new BufferedReader(new FileReader(hp))) {


            String hLine;
            // Read the file line by line
            while ((hLine = h.readLine()) != null) {
                // Split the line to extract the second column value
                String[] columns = hLine.split(",");
                if (columns.length > 1 && !columns[1].equals("Workstation")) {
                    // Strings will be stored in lower case to allow for case insensitive comparison
                    uniqueValuesSet.add(columns[1].toLowerCase());
                }


            }
        }
        try (BufferedReader l = new BufferedReader(new FileReader(lenovo))) {


            String lLine;
            // Read the file line by line
            while ((lLine = l.readLine()) != null) {
                // Split the line to extract the second column value
                String[] columns = lLine.split(",");
                if (columns.length > 1 && !columns[1].equals("Workstation")) {
                    // Strings will be stored in lower case to allow for case insensitive comparison
                    uniqueValuesSet.add(columns[1].toLowerCase());
                }


            }
        }
        System.out.println("Reading certified_WS_Mapping.csv");

        ArrayList<String> marketingNameList = new ArrayList<>();
        // The resource name is spelled as it is packaged; renaming either one breaks the lookup.
        try (InputStream inputStream = Certified_WS_Mapping_CSV_Creater.class.getClassLoader().getResourceAsStream("assets/Certifed_WS_Mapping.csv");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {

            if (inputStream == null) {
                throw new IOException("Resource not found: assets/Certifed_WS_Mapping.csv");
            }

            String line;
            int i = 0;
            // read CSV data line by line and store the first column
            while ((line = br.readLine()) != null) {
                String[] data = line.split(",");
                // The first column is lowercased so it can be compared with the lowercase set. The
                // header row is added too and is filtered out in the deleted-workstation check
                // below.
                marketingNameList.add(data[0].toLowerCase());
            }
        } catch (IOException e) {
            // Nothing to do
        }

        // Create a File object
        File file = new File("src\\main\\java\\com\\lanvebex\\cloud_checker\\utils\\otherUtilityFiles\\MARKETING_NAME.csv");


        // Create a FileWriter by passing the file object and the boolean value true to enable append mode
        try (FileWriter writer = new FileWriter(file, true)) {
            // Append mode does not truncate the file, so the length reflects earlier runs. Only a
            // newly created file (length 0) gets the header.
            if (file.length() == 0) {
                // file is empty
                // Create header for CSV file
                writer.append("Timestamp,Marketing Name,WMIC Output \n");
            }
            // Two blank lines separate the output of each run.
            writer.append("\n\n");
            // One timestamp (day-month-year, time to milliseconds) is shared by every row written
            // in this run.
            String timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date());
            // Loop through each element in the set
            for (String value : uniqueValuesSet) {
                boolean containsName = marketingNameList.contains(value);
                // Write each element missing from the mapping to the file, followed by a newline character
                if (containsName == false){
                    writer.append(timestamp+","+ value+",++++ New Workstation ++++\n");
                }

            }
            // Names in the mapping but absent from all three vendor files are reported as deleted.
            // The header row and rows containing "#" are excluded from this report.
            for (String name : marketingNameList) {
                // Check if each name is contained in the uniqueValuesSet
                if (!uniqueValuesSet.contains(name) && !name.equals("marketing name") && !name.contains("#")) {
                    writer.append(timestamp+","+ name+",---- Deleted Workstation ----\n");
                }
            }
            // Flush the writer to ensure that all data is written to the file
            writer.flush();

            // file written to successfully
        } catch (IOException e) {
            // Some error occurred while writing the file
            e.printStackTrace();
        }
        System.out.println("Certified_WS_Mapping_CSV_File Method Execution Completed");
        System.out.println("Please check MARKETING_NAME.csv in otherUtilityFiles directory for updates");
    }
}
