package com.lanvebex.cloud_checker.utils;

import java.net.Authenticator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the proxy credentials given on the command line to the proxy authentication.
 */
public class Utils_NetworkConfigureConnection {

	private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkConfigureConnection.class);

	@SuppressWarnings("unchecked")
	public static void setProxyCredentials(String user, String password) {
		logger.debug("Proxy credentials set for user: {}", user);
		X53ProxyUIFrame.proxyDetailsTable.put("proxyuser", user);
		X53ProxyUIFrame.proxyDetailsTable.put("proxypassword", password);
		// Basic is disabled for HTTPS tunnelling by default, as X53ProxyHelper notes.
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		X53ProxyAuthenticator.setProxyAuthenticator();
		Authenticator.setDefault(X53ProxyAuthenticator.getProxyAuthenticator());
	}
}
