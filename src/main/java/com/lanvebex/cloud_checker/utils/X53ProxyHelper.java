/*
 * Checks whether a URL can be reached through the system's proxies and, when a proxy or server
 * demands credentials, asks the user for them and retries. handleProxyAuthentication gets the
 * URL's proxies from the default ProxySelector and opens a connection through each one that has an
 * address. It returns the first response code that is not 401, 403 or 407. On 401 or 407 it shows
 * X53ProxyUIFrame, blocks on the shared lock until notified, installs the shared authenticator and
 * calls doProxyAuthentication. It repeats this until the code leaves 401 and 407 or the user
 * cancels.
 */
package com.lanvebex.cloud_checker.utils;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X53ProxyHelper {
	private final static Logger logger = LoggerFactory.getLogger(X53ProxyHelper.class);
	
	/**
	 * Monitor shared with each X53ProxyUIFrame; the helper thread waits on it while the dialog is
	 * open.
	 */
	public static Object lock = new Object();
	private static X53ProxyAuthenticator proxyAuthenticator = null;
	public static boolean isDefaultTrustStoreAccessible_FLAG = true;
	public static boolean sslException = false;
	/**
	 * Type of the last proxy listed for the most recently checked URL.
	 */
	public static Proxy.Type type;
	private static List<Proxy> detectAndSetProxy(String srv3DSpaceURL) {
		logger.info("TEST00 | In GetProxy() | URL used: " + srv3DSpaceURL);
		List<Proxy> proxyList = null;
		try {
			URI uri = new URI(srv3DSpaceURL);
			System.setProperty("java.net.useSystemProxies", "true");
			logger.debug("Value for java.net.useSystemProxies: {}", System.getProperty("java.net.useSystemProxies"));
			// For a URL with no configured proxy, the list holds a DIRECT entry whose address is
			// null; it is logged here and skipped later.
			proxyList = ProxySelector.getDefault().select(uri);
			Iterator<Proxy> iter = proxyList.iterator();

			while (iter.hasNext()) {
				Proxy proxy = iter.next();
				
				type = proxy.type();
				logger.debug("Proxy: {}", type);
				
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr == null) { 
					 logger.debug("No Proxy");
				} else {
					logger.debug("proxy type: {}", type);
					logger.debug("proxy hostname: {}", addr.getHostName());
					logger.debug("proxy address: {}", addr.getAddress());
					logger.debug("proxy port: {}", addr.getPort());
				}
			}

			 // An empty list of disabled tunnelling schemes lets the JDK offer Basic
			 // authentication to a proxy when tunnelling HTTPS, which it otherwise refuses.
			 System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			 logger.debug("Value for jdk.http.auth.tunneling.disabledSchemes: {}", System.getProperty("jdk.http.auth.tunneling.disabledSchemes"));
			
		} catch (Exception exp) {
			logger.error("X53ProxyHelper.detectAndSetProxy | Exception: " + exp.getMessage());
			logger.error("", exp.fillInStackTrace());
		}

		// Null when the URL cannot be parsed or the lookup fails. The caller's iterator call then
		// throws, and the caller returns 0.
		return proxyList;
	}

	/**
	 * Returns 0 when every entry lacks an address, because the loop skips them all and the
	 * starting value is kept. It also returns 0 when anything throws, including the user
	 * cancelling the dialog.
	 */
	public static int handleProxyAuthentication(String srv3DSpaceURL) throws SSLHandshakeException, Exception {

		int code=0;
		
		try 
		{			
			List<?> proxyList = X53ProxyHelper.detectAndSetProxy(srv3DSpaceURL);
			
			logger.debug("handleProxyAuthentication for:"+srv3DSpaceURL);
			
			for(Iterator<Proxy> iter = (Iterator<Proxy>) proxyList.iterator(); iter.hasNext();)
			{  
				Proxy proxy = iter.next();
				HttpURLConnection srv3DSpaceConnection = null;
				
				if(null == proxy)
				{
					logger.info("X53ProxyHelper.handleProxyAuthentication | PROXY: No Proxy Detected");
					continue;
				}
				
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if(null != addr) {
					logger.debug("proxy address:"+addr.getAddress());
					logger.debug("proxy port:"+addr.getPort());
					logger.debug("proxy hostname:"+addr.getHostName());
					logger.debug("proxy hoststring:"+addr.getHostString());
					
				}
				
				if(null == addr)
				{
					logger.info("X53ProxyHelper.handleProxyAuthentication | PROXY: No Proxy Address Detected");
					continue;
				}
		 
				URL server3DSpaceURL = new URL(srv3DSpaceURL);
				
				logger.debug("X53ProxyHelper.handleProxyAuthentication | input URL: {}", srv3DSpaceURL);
				logger.debug("X53ProxyHelper.handleProxyAuthentication | using PROXY: {}", addr.getHostName() + " Port: " + addr.getPort());
			
				try {
					
					URL actualurl = server3DSpaceURL;
					String strURL = server3DSpaceURL.toString();
										
					// https is tested first because every https URL also starts with http; any
					// other scheme leaves the connection null.
					if(strURL.startsWith("https")) {
						
						srv3DSpaceConnection = (HttpsURLConnection) actualurl.openConnection(proxy);
						
					}  else if(strURL.startsWith("http")) {
						
						srv3DSpaceConnection = (HttpURLConnection) actualurl.openConnection(proxy);
					}
				
				} catch (Exception x) {
					logger.error("Exception generated while opening connection type HTTP or HTTPS: " + x.getMessage());
					logger.error("", x.fillInStackTrace());	
				}
					
				// The fallback casts to HttpsURLConnection, so for a URL whose connection is not
				// of that type the cast throws and the outer catch returns 0.
				if(srv3DSpaceConnection == null) {
					
					srv3DSpaceConnection = (HttpsURLConnection) server3DSpaceURL.openConnection(proxy);
				}
								
				logger.debug("srv3DSpaceConnection: "+srv3DSpaceConnection);

				// Both timeouts are 20 000 ms. A stalled connect or read makes getResponseCode
				// throw, and the outer catch returns 0.
				srv3DSpaceConnection.setConnectTimeout(20000);
				srv3DSpaceConnection.setReadTimeout(20000);
				
				boolean isCancel = false;
				logger.debug("Reading Response Code for:"+srv3DSpaceConnection);
							
				code = srv3DSpaceConnection.getResponseCode();

				logger.debug("X53ProxyHelper.handleProxyAuthentication | HttpResponseCode: {}", code);
				
				// For example, 200 is returned at once and 407 opens the dialog. A 403 is neither
				// returned here nor retried: the next proxy is tried, and if this was the last
				// proxy, 403 is returned at the end.
				if(code != 401 &&  code != 407 && code != 403)
				{
					// Proxy Authentication not needed.
					
					logger.debug("X53ProxyHelper.handleProxyAuthentication | Request succeeded with code: {}", code);
					return code;
				}
				
				while ((code == 401 ||  code == 407 ) && !isCancel) {
					logger.debug("Calling panel to take user proxy inputs");
					
					X53ProxyUIFrame frame = new X53ProxyUIFrame(lock);
					frame.pack();
					frame.setResizable(false);
					frame.setLocation(350, 300);
					frame.setVisible(true);
					
					// Blocks until another thread calls notify on lock. The frame was built with
					// the same lock object, and its state is read only after the wait returns.
					synchronized (lock) {
						lock.wait();
					}
					
					String action = frame.getActionName();
					// Cancelling means either no recorded action or no OK press. It throws, and
					// the outer catch turns that into a result of 0.
					if (null == action) {
						isCancel = true;
					} else {
						if (!frame.isOkPressed()) {
							isCancel = true;
						}
					}
					
					if(isCancel) {
						logger.info("X53ProxyHelper.handleProxyAuthentication | User has not provided proxy details");
						throw new Exception("User has not provided proxy details. \n");
					}
					
					// Creates the shared instance that doProxyAuthentication fetches and installs;
					// without it, getProxyAuthenticator would return null.
					X53ProxyAuthenticator.setProxyAuthenticator();
					
		            // A result of 401 or 407 shows the dialog again. Any other code ends this loop
		            // and moves on to the next proxy, or is returned if none remain.
		            code = doProxyAuthentication(srv3DSpaceConnection, server3DSpaceURL);
		            logger.debug("proxy authentication code:"+code);
				}
			}
			
		} catch (Exception e) {
			
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			return 0;
		}

		return code;
	}

	/**
	 * First re-reads the code from the given connection, keeping 500 if that read throws, and 500
	 * is returned without a retry. On 401 or 407 it opens a new connection without naming a proxy,
	 * which leaves the proxy choice to the default selector.
	 */
	public static int doProxyAuthentication(HttpURLConnection connection, URL url)
			throws IOException {
		int code = 500;
		int itr = 0;
		try {
			logger.debug("doing Proxy Authentication:"+url);
			code = connection.getResponseCode();
			logger.debug("X53ProxyHelper.doProxyAuthentication | response code: {}", code);
		} catch (Exception x) {
			logger.error("Exception generated while getResponseCode: " + x.getMessage());
			logger.error("", x.fillInStackTrace());	
		}
				
		proxyAuthenticator = X53ProxyAuthenticator.getProxyAuthenticator();		
		try
		{
			// The loop repeats only when the new code is not 401 or 407, and that pass returns it
			// from the else branch. So 407 then 200 returns 200, while 407 then 407 ends the loop
			// and returns 407, making the caller ask the user again.
			do {

				if (code == 401 || code == 407) {
					
					// setDefault is JVM-wide, so any later connection in the process that gets a
					// challenge consults this authenticator.
					Authenticator.setDefault(proxyAuthenticator);						
										
					try {
						
						URL actualurl = url;
						String strURL = url.toString();
						
						if(strURL.startsWith("https")) {
							
							connection = (HttpsURLConnection) actualurl.openConnection();
							
						}  else if(strURL.startsWith("http")) {
							
							connection = (HttpURLConnection) actualurl.openConnection();
						}
					
					} catch (Exception e) {
						logger.error("Exception generated while opening connection type HTTP or HTTPS: " + e.getMessage());
						logger.error("", e.fillInStackTrace());	
					}
						
					if(connection == null) {
						
						connection = (HttpsURLConnection) url.openConnection();
					}
						
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					
					
					code = connection.getResponseCode();
					logger.debug("X53ProxyHelper.doProxyAuthentication | response code after setting authenticator: {}", code);
					itr++;
				} else {
					return code;
				}
				
			} while (code != 407 && code != 401);
			logger.debug("User Provided Wrong Credentials");

		} catch(Exception e) {
			logger.error("Exception while doing proxy authentication", e.getMessage());
			// An exception whose message mentions 403 is reported as 403; any other exception
			// returns the last code read.
			if(e.getMessage().contains("403")) {
				code = 403;
			}
		}	
		return code;
	}
	
}
