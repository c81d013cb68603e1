/*
 * Sets up Logback at run time so the root logger writes to a timestamped debug file, and encrypts
 * or decrypts log files through Utils_Crypto. activate first tries a fixed path under C:\tmp and
 * falls back to the JVM temporary directory, recording whichever file was configured. Call
 * setTraceLevel before activate, because the level is applied only while the appender is
 * configured. The encrypt and decrypt methods act on paths held in this instance.
 */
package com.lanvebex.cloud_checker.utils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_Logger
{
	private static final Logger logger = LoggerFactory.getLogger(Utils_Logger.class);
	
	/**
	 * Each path gets its own "yyMMdd-HHmmss" timestamp, taken when the instance is created.
	 */
	private String _logFilePath = "C:" + File.separator + "tmp" + File.separator + "CloudEligibilitydDebug-" + new SimpleDateFormat("yyMMdd-HHmmss").format(new Date()) + ".log";
	private String _logFilePath2 = System.getProperty("java.io.tmpdir") + File.separator + "CloudEligibilitydDebug-" + new SimpleDateFormat("yyMMdd-HHmmss").format(new Date()) + ".log";
	private String _encryptedFilePath = "";
	private String _decryptedFilePath = "";
	/**
	 * Root level applied by logFileConfigure; defaults to ERROR.
	 */
	private ch.qos.logback.classic.Level _traceLevel  = ch.qos.logback.classic.Level.ERROR;
	
	private final String _loggerName = "FILE-TEST";
    
	private boolean configDone =false;

	
	public void setTraceLevel(final Level traceLevel) {
		_traceLevel = traceLevel;
	}
	
	public void activate() {

		logger.debug("Activating logger");
		File file = new File(_logFilePath);

		try {
			// Parsed as (not created and not existing) or not writable. Either case leaves
			// configDone false, which triggers the fallback below.
			if (!file.createNewFile() && !file.exists() || !file.canWrite()) {
				configDone = false;
			} else {
				logFileConfigure(_logFilePath);

				logger.debug("Traces will be generated in: {}",
						_logFilePath);

				logger.debug("configureLogback done");
				configDone = true;
			}

		} catch (Exception e) {
			logger.error("Exception while creating file:" + e.getMessage());
			logger.error("", e.fillInStackTrace());
			configDone = false;
		}

		if (!configDone) {

			try {
				logger.debug("Unable to write on location:" + _logFilePath);

				file = new File(_logFilePath2);

				if (file.createNewFile() || file.exists()) {
					if (file.canWrite()) {
						logger.debug("Creating log file at other location:" + _logFilePath2);
						logFileConfigure(_logFilePath2);
						// Updated so that encrypt() targets the file actually in use.
						_logFilePath = _logFilePath2;
					}
				}
			} catch (Exception e) {
				logger.error("Exception while creating file:" + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
		}
	}
	/**
	 * A console appender and a shared pattern encoder are built and started, but only the file
	 * appender is added to the root logger. Each call adds a further file appender, because
	 * appenders already on the root logger are not removed.
	 */
	private void logFileConfigure(final String file) {
		final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		 // Create a console appender
	    ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<>();
	    consoleAppender.setContext(loggerContext);
	    consoleAppender.setName("CONSOLE");

	    // Create an encoder for the console appender
	    PatternLayoutEncoder encoder = new PatternLayoutEncoder();
	    encoder.setContext(loggerContext);
	    String pattern = "%d{dd-MM-yyyy HH:mm:ss} [%thread] %-5level %logger{36}:%line - %msg %n";
	    encoder.setPattern(pattern);
	    encoder.start();

	    // Set the encoder for the console appender
	    consoleAppender.setEncoder(encoder);
	    consoleAppender.start();

		final FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
		fileAppender.setFile(file);
		fileAppender.setContext(loggerContext);
		fileAppender.setName(_loggerName);
		
		fileAppender.setEncoder(encoder);
		fileAppender.start();
		
		final ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

		rootLogger.addAppender(fileAppender);
		
		logger.debug("Logger level: {}", _traceLevel);
		rootLogger.setLevel(_traceLevel);
	}

	/**
	 * Encrypts the current log file in place, with the same path given as both input and output.
	 */
	public void encrypt()  {
		logger.debug("encrypting file {}", _logFilePath);
			Utils_Crypto.encrypt(_logFilePath, _logFilePath);
	
	}

	public void decrypt()  {
		// With no output path set, the file is decrypted in place over the encrypted file.
		if(_decryptedFilePath.isEmpty())
		{
			logger.debug("decrypting file:  {}", _encryptedFilePath);
			Utils_Crypto.decrypt(_encryptedFilePath, _encryptedFilePath);
		}else{
			logger.debug("decrypting file:  {} in output file: {} ", _encryptedFilePath, _decryptedFilePath);
			Utils_Crypto.decrypt(_encryptedFilePath, _decryptedFilePath);
		}
	}
	
	public void setFilePath(final String logFilePath) {
		_logFilePath = logFilePath;
		
	}
	
	public void setEncryptedFilePath(final String encryptedFilePath) {
		logger.debug("Setting encrypted file: {}", encryptedFilePath);
		_encryptedFilePath = encryptedFilePath;
	}
	
	public void setDecryptedFilePath(final String decryptedFilePath) {
		logger.debug("Setting decrypted file: {}", decryptedFilePath);
		_decryptedFilePath = decryptedFilePath;
	}
}
