/*
 * Checks whether four local TCP ports can be bound and reached on the loopback address, then turns
 * the results into report text and statuses. The constructor probes each port in turn through
 * checkLocalPort, which records true or false for that port in the shared static map _LocalPort.
 * setCheckValue and setCheckStatus then read that map. The group 20300, 33200 and 40600 passes if
 * any one of them is true, and 443 is judged on its own.
 */
package com.lanvebex.cloud_checker.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_NetworkFirewall extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_NetworkFirewall.class);
	
	Socket Skt;
	
	/**
	 * Ports are probed in this fixed order, and each failure is caught inside checkLocalPort, so
	 * one blocked port does not stop the later probes.
	 */
	public Model_NetworkFirewall() {
		
		logger.info("Started network firewall tests");
		
		logger.debug("Testing port 20300...");
		checkLocalPort(20300);
		
		logger.debug("Testing port 33200...");
		checkLocalPort(33200);
		
		logger.debug("Testing port 40600...");
		checkLocalPort(40600);
		
		logger.debug("Testing port 443...");
		checkLocalPort(443);
	}

	// Binds a local server on the port, then checks that a client can connect to it
	public void checkLocalPort(int port) {
		
		ServerSocket server = null;
        
		logger.debug("Starting socket server...");
		   
        try {
						 
			String host = "127.0.0.1";
			 
			server = new ServerSocket(port, 100, InetAddress.getByName(host));
			logger.debug("local port: {}", server.getLocalPort());
						 
		} catch (SocketException e) {
			// A failed bind records false, but the client step still runs, so if another local
			// process already listens on this port the entry is later overwritten with true.
			_LocalPort.put(port, false);
			logger.error("SocketException", e);
		} catch (UnknownHostException e) {
			_LocalPort.put(port, false);
			logger.error("The IP address of the host could not be determined");
		} catch (IOException e) {
			_LocalPort.put(port, false);
			logger.error("Port is {} already used", port);
		} catch (SecurityException e) {
			_LocalPort.put(port, false);
			logger.error("Security manager exists and its checkConnect method doesn't allow the operation");
		} catch (IllegalArgumentException e) {
			_LocalPort.put(port, false);
			logger.error("Port parameter is outside the specified range of valid port values: 0 and 65535");
		} catch (Exception e) {
			_LocalPort.put(port, false);
			logger.error("Exception", e);
		}
		
		Socket socket = null;
        
		logger.debug("Starting client socket...");
		   
        try {
		     
			String host = "localhost";
			// The Socket constructor either returns connected or throws, in which case a catch
			// below records false.
			socket = new Socket(host, port);
			
			if (socket.isConnected()) {
				// Every path through this block leaves an entry for the port. A failing close
				// lands in the IOException branch and overwrites true with false.
				_LocalPort.put(port, true);
				logger.debug("connected on port {}", port);
			}

			else {
				_LocalPort.put(port, false);
				logger.debug("Unable to connect on port {}", port);	
			}
			
			if (!socket.isClosed()) {
		    	socket.close();
		    }
			
		} catch (SocketException e) {
			_LocalPort.put(port, false);
			logger.error("SocketException", e);
		} catch (UnknownHostException e) {
			_LocalPort.put(port, false);
			logger.error("The IP address of the host could not be determined");
		} catch (IOException e) {
			_LocalPort.put(port, false);
			logger.error("I/O error occurs when creating the socket");
		} catch (SecurityException e) {
			_LocalPort.put(port, false);
			logger.error("Security manager exists and its checkConnect method doesn't allow the operation");
		} catch (IllegalArgumentException e) {
			_LocalPort.put(port, false);
			logger.error("Port parameter is outside the specified range of valid port values: 0 and 65535");
		} catch (Exception e) {
			_LocalPort.put(port, false);
			logger.error("Exception", e);
		}
        
        try {
        	
        	// server stays null when binding failed, and a close error here is only logged,
        	// leaving the recorded result unchanged.
        	if (null != server) {
        		if (!server.isClosed()) {
            		server.close();
            	}
            	
            	logger.debug("server is closed on port {}", port);
        	}
        	        	        	
        } catch (Exception e) { 
        	logger.error("Exception", e);
        }
	}
	
	@Override
	protected void setCheckName() {
		// _name is inherited from AbstractModel and holds HTML: an icon block followed by the
		// check title.
		_name = "<div class=\"fonticon fonticon-shield-full fonticon-3x corp-steel\"></div>\r\n" +
			  "<div>Network Firewall</div>";
	}

	@Override
	protected void setCheckValue() {
		
		// get is unboxed directly, which relies on checkLocalPort having stored each of these
		// keys. Example: false, true and false make the condition false, so the success text is
		// added.
		if ((!_LocalPort.get(20300)) && (!_LocalPort.get(33200)) && (!_LocalPort.get(40600)))
			_valueList.add("Ports 20300 and 33200 and 40600 are not accessible or blocked by a firewall" +
						   "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access at least one of the ports"); 
		
		else
			_valueList.add("At least one port is available/accessible");
		
		if ((_LocalPort.containsKey(443)) && (_LocalPort.get(443)))
			_valueList.add("Port 443 is available/accessible");
		
		else
			_valueList.add("Port 443 is not accessible or blocked by a firewall" +
						 "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access to this port");
	}

	@Override
	protected void setCheckStatus() {
		// Adds one status per message in the same order as setCheckValue, so entries in the two
		// lists pair up by index. Each failing group also sets _globalStatus to false.
		if ((!_LocalPort.get(20300)) && (!_LocalPort.get(33200)) && (!_LocalPort.get(40600))) {
			_statusList.add(status_ko);
			_globalStatus = false;
		}

		else
			_statusList.add(status_ok);

		if ((_LocalPort.containsKey(443)) && (_LocalPort.get(443)))
			_statusList.add(status_ok);

		else {
			_statusList.add(status_ko);
			_globalStatus = false;
		}
	}

	@Override
	protected void setCheckSpecifications() {
		_specifications.add("<br>At least one of the following ports must be available/accessible: 20300, 33200 or 40600"
				+ "<br><br><br><br><br>Port 443 must be available/accessible<br>");
	}

	/**
	 * Static, so results are shared by all instances, and a later probe of the same port
	 * overwrites the earlier value.
	 */
	private static Map<Integer, Boolean> _LocalPort = new HashMap<Integer, Boolean>();
}
