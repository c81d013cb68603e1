package com.lanvebex.cloud_checker.utils.otherUtilityFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mapping CSV tool from the packaged jar in a temporary working folder holding three
 * vendor lists. It then checks the rows it writes to MARKETING_NAME.csv: a vendor name missing
 * from the mapping is marked new, and a mapping name no vendor list holds is marked deleted.
 */
class Certified_WS_Mapping_CSV_CreaterTest {

	/**
	 * Relative to the working directory given to the tool at startup.
	 */
	private static final String DIR = "src\\main\\java\\com\\lanvebex\\cloud_checker\\utils\\otherUtilityFiles\\";

	@Test
	void vendorNamesTheMappingLacksAreNewAndMappingNamesNoVendorListHoldsAreDeleted(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve(DIR + "FUJITSU.csv"), "Vendor,Workstation\nFujitsu,CELSIUS W5012\n");
		// The HP list ends with an empty line.
		Files.writeString(dir.resolve(DIR + "HP.csv"), "Vendor,Workstation\nHP,ZBook Power G10\n\n");
		Files.writeString(dir.resolve(DIR + "LENOVO.csv"), "Vendor,Workstation\nLenovo,ThinkPad P16 Gen 2\n");
		// A separate JVM, so the tool reads and writes relative to the temporary folder, with its
		// console output kept in dir/out.
		Process tool = new ProcessBuilder("java", "-cp", Path.of("target/cloud_checker.jar").toAbsolutePath().toString(),
				Certified_WS_Mapping_CSV_Creater.class.getName()).directory(dir.toFile()).redirectOutput(new File(dir + "/out")).start();
		assertEquals(0, tool.waitFor());
		// Skips the first three lines and drops each row's text up to the first comma. "x,celsius
		// w5012,..." keeps "celsius w5012,...".
		List<String> rows = Files.readAllLines(dir.resolve(DIR + "MARKETING_NAME.csv")).stream().skip(3)
				.map(l -> l.substring(l.indexOf(',') + 1)).collect(Collectors.toList());
		assertEquals(List.of("celsius w5012,++++ New Workstation ++++", "precision 5680,---- Deleted Workstation ----"), rows);
	}
}
