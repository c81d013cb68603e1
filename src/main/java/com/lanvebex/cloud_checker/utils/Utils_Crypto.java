package com.lanvebex.cloud_checker.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to encrypt and decrypt files.
 */
public class Utils_Crypto {
   private static final Logger logger = LoggerFactory.getLogger(Utils_Crypto.class);
	
   /**
    * Hard coded key
    */
   private static final String _key = "REPLACE_WITH_KEY";


   /**
    * Perform the encryption flag on the inputFileName and store the result in
    * the outputFileName
    *
    * @param inputFileName
    *           the input file name
    * @param outputFileName
    *           the output file name
    */
   public static void encrypt(final String inputFileName, final String outputFileName) {
      final File inputFile = new File(inputFileName);
      final File outputFile = new File(outputFileName);
      if (inputFile.exists() && (outputFile.canWrite() || !outputFile.exists())) {
         doCrypto(Cipher.ENCRYPT_MODE, inputFile, outputFile);
      }
   }


   /**
    * Perform the decryption flag on the inputFileName and store the result in
    * the outputFileName
    *
    * @param inputFileName
    *           the input file name
    * @param outputFileName
    *           the output file name
    */
   public static void decrypt(final String inputFileName, final String outputFileName) {
      final File inputFile = new File(inputFileName);
      final File outputFile = new File(outputFileName);
      logger.debug("decrypting file:  {} in output file: {} ",inputFileName, outputFileName);
      logger.debug("Starting to decript");
      doCrypto(Cipher.DECRYPT_MODE, inputFile, outputFile);
   }


   private static void doCrypto(final int cipherMode, final File inputFile, final File outputFile) {
      try {
         /* init the encryption / decryption process */
         final Cipher cipher = Cipher.getInstance("AES");

         Key secretKey = null;

         /* uses an hard coded key */
         secretKey = new SecretKeySpec(_key.getBytes(), "AES");
         
         cipher.init(cipherMode, secretKey);

         final FileInputStream inputStream = new FileInputStream(inputFile);

         final byte[] inputBytes = new byte[(int) inputFile.length()];

         inputStream.read(inputBytes);

         final byte[] outputBytes = cipher.doFinal(inputBytes);

         final FileOutputStream outputStream = new FileOutputStream(outputFile);
         outputStream.write(outputBytes);

         inputStream.close();
         outputStream.close();

      } catch (final Exception ex) {
         if (cipherMode == Cipher.DECRYPT_MODE) {
            JOptionPane.showMessageDialog(null, "Unable to decrypt the log file" + inputFile.getName());
            logger.error("Unable to decrypt the log file: {} in file : {} error found: {}", inputFile.getName(), outputFile.getName() + ex.getMessage());
         } else {
            JOptionPane.showMessageDialog(null, "Unable to encrypt the log file" + inputFile.getName());
            logger.error("Unable to encrypt the log file: {} error found: {}", inputFile.getName(), outputFile.getName() + ex.getMessage());
         }
         logger.error("", ex.fillInStackTrace());
      }
   }
}
