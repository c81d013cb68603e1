package com.lanvebex.cloud_checker.utils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_NetworkLatency
{
	private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkLatency.class);

	private static final int TIMEOUT = 350; // milli-seconds, the limit the report prints

	private static boolean _timeOutReached = false;

	/**
	 * Compute network latency from the client to the cloud server: the time of a TCP connect.
	 * @param hostname
	 * @param port
	 * @return latency in ms, -1 when the connection fails or takes longer than the limit
	 */
	public static double Compute(String hostname, String port)
	{
		_timeOutReached = false;
		try (Socket socket = new Socket())
		{
			long startTime = System.nanoTime();
			socket.connect(new InetSocketAddress(hostname, Integer.parseInt(port)), TIMEOUT);
			double latency = (System.nanoTime() - startTime) / 1000000.0;
			logger.debug("latency: {} ms", latency);
			return latency;
		}
		catch (SocketTimeoutException e)
		{
			logger.error("Latency timeout reached: " + e.getMessage());
			_timeOutReached = true;
		}
		catch (Exception e)
		{
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		return -1;
	}

	public static boolean isTimeOutReached()
	{
		return _timeOutReached;
	}
}
