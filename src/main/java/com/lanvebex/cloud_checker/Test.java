/*
 * Prints browserVersion.json to standard output, read as UTF-8 from a path relative to the working
 * directory.
 */
package com.lanvebex.cloud_checker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Test {

	public static void main(String[] args) throws Exception { 
       
        Path sourcePath = Paths.get("src/main/resources/assets/browserVersion.json");
        String jsonContent = Files.readString(sourcePath, StandardCharsets.UTF_8);
        System.out.println(jsonContent);
    }
}
