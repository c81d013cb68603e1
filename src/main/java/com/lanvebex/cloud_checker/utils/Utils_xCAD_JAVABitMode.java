/*
 * Decides, when an instance is built, whether the running Java matches a required version. The
 * constructor reads the java.version property and picks one of three parsing paths from its text:
 * containing "openjdk", containing an underscore, or plain dotted. It takes a major and a minor
 * number and compares them with the "majorversion" and "minorversion" strings in a bundled JSON
 * resource. The major number must equal the spec and the minor number must be at least the spec,
 * and a mismatch also clears AbstractModel._globalStatus. The outcome is stored once and read back
 * through getJava.
 */
package com.lanvebex.cloud_checker.utils;

import com.lanvebex.cloud_checker.View;
import com.lanvebex.cloud_checker.model.AbstractModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_xCAD_JAVABitMode {
	private static final Logger logger = LoggerFactory.getLogger(Utils_xCAD_JAVABitMode.class);
	/**
	 * Result of the check, written only at the end of the constructor; it stays false unless a
	 * parsing path reached its success branch.
	 */
	Boolean _javaFlag = false;

	/**
	 * All work happens here, so repeating the check needs a new instance. The local javaFlag
	 * becomes true only as the last step of a matching path, so any exception thrown earlier
	 * leaves false in _javaFlag and leaves AbstractModel._globalStatus untouched.
	 */
	public Utils_xCAD_JAVABitMode() {
		Boolean javaFlag = false;
		
		logger.info("Started java version tests");

		/**
		 * Checks that java is found and that its version matches the
		 * major/minor version spec read from the bundled JSON file.
		 */
		try {
			Integer majorVersion = 0;
			Integer minorVersion = 0;

			// Token for java version
			this._version = System.getProperty("java.version");

			logger.debug("Java version: {}", this._version);

			// Token for java vendor version
			String vendor = System.getProperty("java.vendor");

			logger.debug("Java vendor : {}", vendor);

			// An empty property value skips all parsing and goes straight to the not-found branch,
			// leaving the result false.
			if (!this._version.isEmpty()) {
				// This path splits the text between the first pair of double quotes on dots into
				// major, mid and minor. Fewer than three parts makes an index lookup throw, and
				// the generic catch then leaves the result false. For example, openjdk version
				// "11.0.2" gives major 11, mid 0 and minor 2.
				if (this._version.contains("openjdk")) {
					this._openjdkIsFound = true;

					// Unify text for better File/Line struct
					this._version = this._version.replace("openjdk version", "OpenJDK Version:");

					// Get version and patch / hotfix
					String tempVersion = this._version.split("\"")[1];

					majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);

					logger.debug("OpenJDK Major version: {}", majorVersion);

					int midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);

					logger.debug("OpenJDK Mid version: {}", midVersion);

					minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);

					logger.debug("OpenJDK Minor version: {}", minorVersion);

					// Rebuilds the display text from the label before the quote plus the bare
					// version, so OpenJDK Version: "11.0.2" becomes OpenJDK Version: 11.0.2.
					this._version = this._version.split("\"")[0] + this._version.split("\"")[1];
					
					//get java version values from json
					String majorVersionSpec = "";
					String minorVersionSpec = "";

					// The spec is resolved through the View class. If the resource is absent or a
					// key is missing, the spec strings stay empty, Integer.parseInt below rejects
					// them with NumberFormatException, and the result is false. The values are
					// cast to String, so a numeric JSON value fails the cast the same way.
					InputStream input = View.class.getResourceAsStream(_javaVersion);
					if(null != input) {
						BufferedReader breader = new BufferedReader(new InputStreamReader(input));
						JSONParser parser = new JSONParser();
						JSONObject jsonObject = null;
						jsonObject = (JSONObject) parser.parse(breader);
						
						if(jsonObject.containsKey("majorversion")  )
						{
							majorVersionSpec = (String) jsonObject.get("majorversion");
							logger.debug("Major Version Spec {}", majorVersionSpec);
						}
						
						if(jsonObject.containsKey("minorversion") ) {
							minorVersionSpec = (String) jsonObject.get("minorversion");	
							logger.debug("Minor Version Spec {}" , minorVersionSpec);
						}
					}
										
					// Major must match exactly while minor is a lower bound. With spec major 11
					// and minor 2, version 11.0.5 passes, 11.0.1 fails on minor and 17.0.8 fails
					// on major.
					if (majorVersion == Integer.parseInt(majorVersionSpec)) {
						
						if (minorVersion >= Integer.parseInt(minorVersionSpec)) {
							javaFlag = true;
						} else {
							// minor version is below the spec
							javaFlag = false;

							AbstractModel._globalStatus = false;

						}
						
						
					} else {
						// major version differs from the spec
						javaFlag = false;

						AbstractModel._globalStatus = false;

					}
				} else if(this._version.contains("_")) {
					this._version = this._version.replace("java version", "Java Version:");

					// Get version and patch / hotfix; the java.version property holds it unquoted.
					String tempVersion = this._version.contains("\"") ? this._version.split("\"")[1] : this._version;

					majorVersion = Integer.parseInt(tempVersion.split("\\.")[1]);

					logger.debug("Java Major version: {}", majorVersion);

					minorVersion = Integer.parseInt(tempVersion.split("_")[1]);

					logger.debug("Java Minor version: {}", minorVersion);

					// The display text drops quotes and turns the underscore into a dash, so
					// 1.8.0_292 is shown as 1.8.0-292.
					this._version = this._version.replace("\"", "").replace("_", "-");
					//get java version values from json
					String majorVersionSpec = "";
					String minorVersionSpec = "";

					InputStream input = View.class.getResourceAsStream(_javaVersion);
					if(null != input) {
						BufferedReader breader = new BufferedReader(new InputStreamReader(input));
						JSONParser parser = new JSONParser();
						JSONObject jsonObject = null;
						jsonObject = (JSONObject) parser.parse(breader);
						
						if(jsonObject.containsKey("majorversion")  )
						{
							majorVersionSpec = (String) jsonObject.get("majorversion");
							logger.debug("Major Version Spec {}", majorVersionSpec);
						}
						
						if(jsonObject.containsKey("minorversion") ) {
							minorVersionSpec = (String) jsonObject.get("minorversion");	
							logger.debug("Minor Version Spec {}" , minorVersionSpec);
						}
					}
										
					if (majorVersion == Integer.parseInt(majorVersionSpec)) {
						
						if (minorVersion >= Integer.parseInt(minorVersionSpec)) {
							javaFlag = true;
						} else {
							// minor version is below the spec
							javaFlag = false;

							AbstractModel._globalStatus = false;

						}
						
						
					} else {
						// major version differs from the spec
						javaFlag = false;

						AbstractModel._globalStatus = false;

					}
					
				} else {
					// neither openjdk nor underscore version format
					this._version = this._version.replace("java version", "Java Version:");
					// Plain dotted form such as 17.0.8 is read as major 17, mid 0 and minor 8. The
					// mid part is only logged and takes no part in the comparison. A value with
					// fewer than three dotted parts throws before any comparison is made.
					this._javaIsFound = true;

					String tempVersion = this._version.contains("\"") ? this._version.split("\"")[1] : this._version;

					majorVersion = Integer.parseInt(tempVersion.split("\\.")[0]);

					logger.debug("Oracle JDK Major version: {}", majorVersion);

					int midVersion = Integer.parseInt(tempVersion.split("\\.")[1]);

					logger.debug("Oracle JDK Mid version: {}", midVersion);

					minorVersion = Integer.parseInt(tempVersion.split("\\.")[2]);

					logger.debug("Oracle JDK Minor version: {}", minorVersion);

					this._version = this._version.replace("\"", "");
					//get java version values from json
					String majorVersionSpec = "";
					String minorVersionSpec = "";

					InputStream input = View.class.getResourceAsStream(_javaVersion);
					if(null != input) {
						BufferedReader breader = new BufferedReader(new InputStreamReader(input));
						JSONParser parser = new JSONParser();
						JSONObject jsonObject = null;
						jsonObject = (JSONObject) parser.parse(breader);
						
						if(jsonObject.containsKey("majorversion")  )
						{
							majorVersionSpec = (String) jsonObject.get("majorversion");
							logger.debug("Major Version Spec {}", majorVersionSpec);
						}
						
						if(jsonObject.containsKey("minorversion") ) {
							minorVersionSpec = (String) jsonObject.get("minorversion");	
							logger.debug("Minor Version Spec {}" , minorVersionSpec);
						}
					}
										
					if (majorVersion == Integer.parseInt(majorVersionSpec)) {
						
						if (minorVersion >= Integer.parseInt(minorVersionSpec)) {
							javaFlag = true;
						} else {
							// minor version is below the spec
							javaFlag = false;

							AbstractModel._globalStatus = false;

						}
						
						
					} else {
						// major version differs from the spec
						javaFlag = false;

						AbstractModel._globalStatus = false;

					}
				}
				
			} else {
				// if java version is empty
				
				logger.error("Java is not found on your computer");
				javaFlag = false;
				
			}
		}
		catch (IOException e) {
			// IOException comes from reading the resource. Every other failure, including number
			// parsing, array indexing and the String casts, lands in the second handler; both
			// handlers leave javaFlag false.
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		this._javaFlag = javaFlag;
	}
	
	/**
	 * Returns the result computed by the constructor, which is true only when both version rules
	 * held.
	 */
	public Boolean getJava() {
		return this._javaFlag;
	}
	
	// Java
	private String _version = "";
	/**
	 * Classpath location of the spec file, which is read for the string keys majorversion and
	 * minorversion.
	 */
	private static final String _javaVersion =  "/assets/javaVersion.json";
	private Boolean _openjdkIsFound = false;
	private Boolean _javaIsFound = false;
	
	private String bitmode="";
}
