/*
 * Estimates download bandwidth to a server by fetching a large image over HTTPS and timing the
 * transfer. Compute builds the URL, repeats the download _numberOfIterations times, stores each
 * sample in a static list, and returns their mean in megabits per second. Any non-200 status or
 * any exception ends the measurement at once with -1. The sample list is static and cleared at the
 * start of each call, so concurrent calls would share it.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_NetworkBandwidth
{
	private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkBandwidth.class);
	
	/**
	 * Used as both the connect timeout and the read timeout.
	 */
	private static final int SO_TIMEOUT = 20000; // milli-seconds
    private static final int BUFFER_SIZE = 4096; // bytes

    private static String _simagePathBig   = "webapps/LatencyResources/assets/images/download_20mb.jpg";
    /**
     * With the value 1, the mean is simply the one sample.
     */
    private static int _numberOfIterations = 1;
    
    private static List<Double> _listBandwidth = new ArrayList<Double>();
    
    /**
	 * Compute network bandwidth from the client to the cloud server.
	 * Return an average bandwidth over the configured number of iterations.
	 * @param schema
	 * @param hostname
	 * @param port
	 * @param uri
	 * @return average bandwidth in Mb/s
	 */
    public static double Compute(String schema, String hostname, String port, String uri) 
    {   
    	double elapsed = -1;
        double bandwidth = 0;
        String tenantUrl = "";
        // Samples from an earlier call are discarded.
        _listBandwidth.clear();
        
        
        if(uri.isEmpty())
        {
        	tenantUrl = schema + "://" + hostname + ":" + port + "/"+_simagePathBig;
        }
        else
        {
        	tenantUrl = schema + "://" + hostname + ":" + port + "/" + uri + "/"+_simagePathBig;
        }
        
        
        URL url = null;
        HttpsURLConnection httpsURLConnection = null;
        int code = 0;
        long startTime = 0;
        long endtime = 0;
        InputStream inputStream = null;
        
        logger.debug("tenant: " + tenantUrl);
        
        int i = 0;
        
        // The counter advances only after a successful sample, and every failure returns -1, so
        // the loop never repeats a failed attempt.
        while(i < _numberOfIterations)
        {
            try 
            {
                url = new URL(tenantUrl);
				X53ProxyHelper.handleProxyAuthentication(url.toString());
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setConnectTimeout(SO_TIMEOUT);
                httpsURLConnection.setReadTimeout(SO_TIMEOUT);
                code = httpsURLConnection.getResponseCode();
    
                logger.debug("responseCode: " + code);
                
                if(code == 200)
                {
                    inputStream = httpsURLConnection.getInputStream();
                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    double totalByteRead = 0;
                    // Threshold of 10,000,000 bytes (decimal megabytes).
                    double maxbyte = 10 * Math.pow(10,6);//10MB
                    boolean started = false;
                    // The timing starts only once the first 10MB have been received
                    while ((bytesRead = inputStream.read(buffer)) != -1) 
                    {
                    	totalByteRead += bytesRead;
                    	
                    	// Once the count first passes the threshold, the counter is reset and the
                    	// clock starts. The bytes of that crossing chunk are therefore excluded,
                    	// and only data received after it is measured.
                    	if(totalByteRead > maxbyte)
                        {
                    		if(!started)
                        	{
                        		totalByteRead = 0.;
                        		startTime = System.nanoTime();
                        		started = true;
                        	}
                        }
                    }   
                    // Taken after the stream ends, so the interval covers the rest of the
                    // download.
                    endtime = System.nanoTime();
                    httpsURLConnection.disconnect();
                    
                    logger.debug("Total bytes read : {}", totalByteRead);
    
                    // Nanoseconds are converted to seconds.
                    elapsed = (endtime - startTime) * Math.pow(10,-9);//in seconds
    
                    logger.debug("Elapsed time : {} s", elapsed); 
                    
                    // Bytes per second are scaled to megabytes, then multiplied by 8 to give
                    // megabits. For example, 10,000,000 bytes in 2 s gives 10 × 1/2 = 5 MB/s, or
                    // 40 Mb/s.
                    _listBandwidth.add( (totalByteRead * Math.pow(10, -6)/elapsed)*8);
    
                    logger.debug("Bandwidth : {} MB/s", totalByteRead * Math.pow(10, -6)/elapsed); 
                    logger.debug("Bandwidth : {} Mb/s", (totalByteRead * Math.pow(10, -6)/elapsed)*8); 
                    i++;              
                }
                else
                {
                	logger.error("Https code error : {}", code);
                    // Any status other than 200 aborts the measurement, and samples already taken
                    // are not used.
                    return -1;
                }
                
            } 
            catch(IllegalArgumentException e)
            {
            	logger.error("IllegalArgumentException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	 return -1;
            }
            catch(SocketTimeoutException e)
            {
            	logger.error("SocketTimeoutException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
                return -1;
            }
            catch (MalformedURLException e)
            {
            	logger.error("MalformedURLException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	return -1;
            } 
            catch (ProtocolException e)
            {
            	logger.error("ProtocolException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	return -1;
            } 
            catch (IOException e) 
            {
            	logger.error("IOException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	return -1;
            } 
            catch (IllegalStateException e)
            {
            	logger.error("IllegalStateException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	return -1;
            }
            catch (NullPointerException e)
            {
            	logger.error("NullPointerException: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
            	return -1;
            }
            catch (Exception e) 
            {             
            	logger.error("Exception: " + e.getMessage());
            	logger.error("", e.fillInStackTrace());
                return -1;
            }
        }
        // The list holds one sample per completed iteration, so with at least one iteration the
        // max and average are present.
        logger.debug("Max bandwidth : {} Mb/s", _listBandwidth.stream().max(Double::compare).get());
        bandwidth = _listBandwidth.stream().mapToDouble(value->value).average().getAsDouble();
        logger.debug("Mean bandwidth : {} Mb/s", bandwidth);
        
        return bandwidth;
    }
}
