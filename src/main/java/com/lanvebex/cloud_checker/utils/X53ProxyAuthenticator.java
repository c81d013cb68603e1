/*
 * Supplies proxy credentials to Java's networking layer from the values held by X53ProxyUIFrame. A
 * single shared instance is created by setProxyAuthenticator and handed out by
 * getProxyAuthenticator, which returns null until the setter has run.
 */
package com.lanvebex.cloud_checker.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X53ProxyAuthenticator extends Authenticator {
	
	private final static Logger logger = LoggerFactory.getLogger(X53ProxyAuthenticator.class);
	
		
	  public static void  setProxyAuthenticator( )
		{
			proxyAuthenticator = new X53ProxyAuthenticator ();
		}
	  
	public static X53ProxyAuthenticator getProxyAuthenticator()
	{
		return proxyAuthenticator;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		String proxyUser = "";
		String proxyPassword = "";
		PasswordAuthentication passwordAuthentication = null;
		// Only a proxy is answered; a server asking for a password gets none.
		if (getRequestorType() != RequestorType.PROXY) return null;
		// Credentials are read when a proxy challenges, not when the instance is created, so later
		// changes to the table apply to the next challenge.
		proxyUser = (X53ProxyUIFrame.proxyDetailsTable.get("proxyuser")).toString();
		proxyPassword = (X53ProxyUIFrame.proxyDetailsTable.get("proxypassword")).toString();
		passwordAuthentication = new PasswordAuthentication(proxyUser, (proxyPassword == null) ? new char[0] : proxyPassword.toCharArray());
		return passwordAuthentication;
	}


	private static X53ProxyAuthenticator proxyAuthenticator = null;	
}
