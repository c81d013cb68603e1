/*
 * Checks that the local loopback ports a launcher may use can be opened and connected to, and
 * builds a report section from those results plus check lists held by other model classes. The
 * constructor probes ports 20250, 33150 and 44550 by binding a loopback server socket and
 * connecting to it from a helper thread, and records each outcome in the static _LocalPort map.
 * When update later calls the setters, keys 1–4, 6 and 7 of the value, status and specification
 * maps come from those other classes' static lists, and key 5 is built from _LocalPort, so the
 * probes must run first. A separate method tests a remote host port and sets the shared global
 * status to false on failure.
 */
package com.lanvebex.cloud_checker.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Class name:</b> Model_3DEXPERIENCELauncher
 * 
 */
public class Model_3DEXPERIENCELauncher extends AbstractModel {
	
	/**
	 * logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(Model_3DEXPERIENCELauncher.class);
	Socket Skt;
	
	/**
	 * constructor
	 */
	public Model_3DEXPERIENCELauncher() throws IOException, ParseException  {
		// Each probe catches its own errors, so this block only sees failures that escape
		// checkLocalPort itself; such an exception stops the remaining ports from being probed.
		try {
			logger.info("Started 3DEXPERIENCELauncher tests");
			logger.debug("Testing port 20250...");
			checkLocalPort(20250);
			logger.debug("Testing port 33150...");
			checkLocalPort(33150);
			logger.debug("Testing port 44550...");
			checkLocalPort(44550);
			
		} catch (Exception e) {
			logger.error("Exception in 3DExperience Launcher model, check skipped :" + e.getMessage());
		} 
	}

	/**
	 * Checks that the cloud environment is reachable on the given remote port
	 */
	public void checkDistantPort(int port) throws IOException, ParseException {
		
		// Target host and a timeout in seconds; connect multiplies it by 1000 because
		// Socket.connect expects milliseconds, so 10 becomes 10000 ms.
		String node = "eu1-ds-iam.3dexperience.3ds.com";
		int timeout = 10;
		Socket s = null;
		String reason = "";
		List<String> _valueList1 = new ArrayList<String>();
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		
		// A new list pair is created on each call, so a second call replaces entry "1" instead of
		// appending to it.
		try {
			s = new Socket();
            s.setReuseAddress(true);
            SocketAddress sa = new InetSocketAddress(node, port);
            s.connect(sa, timeout * 1000);
		}catch (Exception e) {
			// These checks run in order and each may overwrite reason, so the last one that
			// matches wins; reason is only used in the debug log below.
			if(e.getMessage().equals("Connection refused")){
				reason = " port on server is closed.";
			}
			if(e instanceof UnknownHostException){
				reason = " server is unresolved.";
			}
			if(e instanceof SocketTimeoutException){
				reason = " timeout occured while attempting to reach server on port";
			}
			logger.error("Exception: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} finally{
			// s is assigned before anything in the try can throw, so this block runs for every
			// outcome, and isConnected separates success from failure.
			if(s != null){
				if(s.isConnected()){
					logger.info("Reachability of the Cloud Environment on Remote Port 443 is OK");
					_valueList1.add("Reachability of the Cloud Environment on Remote Port 443 is OK");
					// Writes under key "1", which setCheckValue and setCheckStatus also fill from
					// the proxy lists, so whichever runs later decides what key 1 shows.
					_valueMap.put("1", _valueList1);
					
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ok, " ");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
				}else{
					logger.debug("Reachability of the Cloud Environment on Remote Port 443 is KO as: {}", reason);
					_valueList1.add("Cloud Environment is NOT reachable on Remote Port 443<br><br><strong>What to do?</strong><br>"
							+ "You can contact your IT administrator to access this port");
					_valueMap.put("1", _valueList1);
						
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put(status_ko, " ");
					_statusList1.add(statusMap);
					_statusMap.put("1", _statusList1);
					// _globalStatus is static in AbstractModel, so this failure makes the overall
					// status false for every model, and nothing in this class sets it back to
					// true.
					_globalStatus = false;
					}
				try { 
					s.close();
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("",e.fillInStackTrace());
					}
				}
			}
	}

	/**
	 * Bind-then-connect probe for one loopback port. The server socket is opened on this thread,
	 * the connection attempt runs on a second thread bounded by a 10 second wait, and the server
	 * socket is closed only after that wait ends. The result is stored in _LocalPort under the
	 * port number and is true only if the client thread connected.
	 */
	public void checkLocalPort(int port) {
		
		ServerSocket serverSocket = serverSocketConnection(port);
		// accept() is never called; the operating system completes the TCP handshake into the
		// listen backlog, which is enough for the client connect to succeed.
		Thread clientSocketThread = new Thread(() -> clientSocketConnection(port));
	    clientSocketThread.start();
	    try {
	        clientSocketThread.join(10000); // Wait maximum 10 seconds
	        // A thread still alive after the timeout is interrupted and its port is marked false.
	        // A blocked socket connect does not stop on interrupt, so the thread may finish later
	        // and overwrite this entry with its own result.
	        if (clientSocketThread.isAlive()) {
	            clientSocketThread.interrupt(); // Interrupt thread if it is still alive after 10 seconds
	            _LocalPort.put(port, false);
	            logger.error("Client socket connection timed out after 10 seconds");
	        }
	    } catch (Exception e) {
	        // join clears the interrupt flag when it throws InterruptedException, so it is set
	        // again here for callers; the server socket is still closed below.
	        Thread.currentThread().interrupt();
	        logger.error("Thread interrupted: " + e.getMessage());
	    }
	    try {
	        // The null test covers a failed bind, where serverSocketConnection has already marked
	        // the port false and returned null.
	        if (null != serverSocket && !serverSocket.isClosed()) {
	            serverSocket.close();
	            logger.debug("server is closed on port {}",port);
	        }
	    } catch (Exception e) {
	        logger.error("Exception: " + e.getMessage());
	    }
	}
	
	public ServerSocket serverSocketConnection(int port) {
		ServerSocket server = null;
		logger.debug("Starting server socket connection...");
		try {
			String host = "127.0.0.1";
			server = new ServerSocket(port, 100, InetAddress.getByName(host));
			logger.debug("server socket connected on local port: {}",server.getLocalPort());
		} catch (SocketException e) {
			_LocalPort.put(port, false);
			logger.error("SocketException: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} catch (UnknownHostException e) {
			_LocalPort.put(port, false);
			logger.error("The IP address of the host could not be determined: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} catch (IOException e) {
			_LocalPort.put(port, false);
			logger.error("Port is {} already used",+port);
			logger.error("Exception:" + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} catch (SecurityException e) {
			_LocalPort.put(port, false);
			logger.error("Security manager exists and its checkConnect method doesn't allow the operation");
			logger.error("Exception: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} catch (IllegalArgumentException e) {
			_LocalPort.put(port, false);
			logger.error("Port parameter is outside the specified range of valid port values: 0 and 65535");
			logger.error("Exception: " + e.getMessage());
			logger.error("",e.fillInStackTrace());
		} catch (Exception e) {
			_LocalPort.put(port, false);
			logger.error("Exception" + e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
		return server;
	}
			
	/**
	 * Runs on the helper thread started by checkLocalPort. It writes after the bind attempt, so
	 * its result is the final entry for the port unless the timeout path writes later.
	 */
	public void clientSocketConnection(int port) {
		
		logger.debug("Starting client socket connection...");

		try {
			// The Socket(String, int) constructor connects before it returns and throws on refusal
			// or an unknown host, so those cases reach the catch blocks, and each of them records
			// false.
			socket = new Socket("localhost", port);
			if (socket.isConnected()) {
				_LocalPort.put(port, true);
				logger.debug("client socket connected on local port {}",port);
			} else {
				_LocalPort.put(port, false);
				logger.debug("client socket Unable to connect on port {}",port);
			}
			
			// Closes the probe connection at once, because only the connect result matters.
			if (socket != null && !socket.isClosed()) {
	            socket.close();
	        }
		} catch (SocketException e) {
			_LocalPort.put(port, false);
			logger.error("SocketException: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} catch (UnknownHostException e) {
			_LocalPort.put(port, false);
			logger.error("The IP address of the host could not be determined");
			logger.error("Exception: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} catch (IOException e) {
			_LocalPort.put(port, false);
			logger.error("I/O error occurs when creating the socket");
			logger.error("Exception: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} catch (SecurityException e) {
			_LocalPort.put(port, false);
			logger.error("Security manager exists and its checkConnect method doesn't allow the operation");
			logger.error("Exception: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} catch (IllegalArgumentException e) {
			_LocalPort.put(port, false);
			logger.error("Port parameter is outside the specified range of valid port values: 0 and 65535"); 
			logger.debug("Exception: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} catch(Exception e) {
			_LocalPort.put(port, false);
			logger.error("Exception: " + e.getMessage()); 
			logger.error("",e.fillInStackTrace());
		} 
	}
	
	/**
	 * Sets the display name as HTML markup: an embedded image followed by the check title.
	 */
	@Override
	protected void setCheckName() {		
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADUAAAAuCAYAAACI91EoAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAR2SURBVGhD7ZhfSFtXHMe/u2Q33sarTbM0jWkwBkvq6nVdcZRliAjOjj1E6LqXyR6UPZQ9bPhkQdhDn1r6IPNh9KFsD6N7WSnSh9K5QZExR1norKG6rFRvliaZTVMbY5Y/yt3OjSdp4tTcG5OWSD4vOffce5Pf55zf+Sm/V/4lYI/B0M89xZ6UqnD6pZFeSeDJ3xEEoYPjUD34Bh29VznKJPU8eDGwitmlFKafprGYku/8H4OWQccBDoKpHg4LX3ZZlVJy8DEE/VEEHxcPXi0Fsgc5tFj3w1CCrCKp4O3fcG5eZfDktDq0LASzFg5zPZqQhDeUhCeUwmxKQkSizykgI9tmw4UeM53ZGUVSnuu/4BMfvdjMpuAdFgOa9nPgdSx9YBviUcSexeANrCiTbbbgzmkbvdgZlVIMepo5dJoaSPCNsBn54sGrhchGwstYJGfTvZTAbV8aojxfOSkdrgwfh5CZ3YFUDLEn0YJdCEJTuJuv6cBrNfSF7RAxPhbAVXn4wqTW4iSFnpGKF4fXRwrH4xS8/0gQlZ4XhoFjH4vOg0S2WZbVk9RtBPsqvf/CpZbmMPzdMqblcVnRYPSjk3CZ5HFpUrV/k6qFmlS1UJOqFmpS1UJNqlqoSVULNalqoSZVLaiUkpBS0QXaNVJpP6ZSag3BMB0a96GlEvvMaNFipONwEot0qAZFYTXpsw2SdXj9iY0hY8PACRZl7iXBecICgUaVJr+VbRc49cqbmoqkDK26XLPl2t2HucaKoesovrIzZRNz2C242EW3SQrgxt3kxhgavNOa3b7iKEsgazOGss3ReBQjEyLt1PIQ+tvxrcCS0e7oEWy40m+jCxSDZ+IvXIpnLsCaDXBZN8ZKUHgqeDj7jDhFnxZ9AYxMBnJitt63cLNfDxeXmVAFy9VhtL8DF3otOSFx8g986qPpwNThfF+rqmxQ1CLLkvbM4OOf4hsdU4LDasLY6VYYsksjReGdeohLswl4ihUuRoMzHRac7T4MPvd+BNPX/8SIX6ILxmCgtx2fCeryQJWUXCiC0/cwfCeZE2M5Dhc/aIfTmLeWa2F4pvz48v4WcrLMMROGum0w5JqWhPACLk+E8M0qvSZCrpN2jDozDUBVqJSSWUdsfg7DkyTv8wLutJtx/n17YaBryxB/9+PrmRipYnUYPH4Irjct4AueCcN9cwHnFsj30ilZ/GzfUQy2NdIJdZQgRVnx4er3jzC+Qq9lGLK6x8wY7DqMpmJ98sxukmJwPwlv3uLwDTzGPnwdQkOxPvv2lC6VIY3IzBy+mIrDnZ9m5Iw4rXoMvd0CwZxfPdaRDj3CrV/DuOwn7xa8Q3an2052U3np3o5dSlHkFPpRxPiDdMGqy/C6Opw50ogOrOLWgzh+oGU6B9ndU0dM+PzdTam7C8ojlSW1BM/Pga0LxGZowRhQkqoqKa9UFimB4PwirrmjuPFUel4ACLYDHAY6LXivzQRW4V9JtVRGKp9UBOK9ENzQo+cNEwxl3pWtqLzUS6BCCfBy2YNSwH/TCOTZzHFYTQAAAABJRU5ErkJggg==\" alt=\"\" /><div><strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher Configuration</div>";
	}
	
	/**
	 * Keys "1"–"4", "6" and "7" reuse lists owned by other model classes, so this section shows
	 * whatever those lists hold when update runs; only key "5" is computed here.
	 */
	@Override
	protected void setCheckValue() {
		_valueMap.put("1", Model_Proxy.valueList1);
		_valueMap.put("2",Model_InternetSettings.valueList1);
		_valueMap.put("3",Model_DownloadLinks.valueList1);
		_valueMap.put("4",Model_LocalNetworkAccess.valueList1);
		_valueMap.put("6", Model_NetworkSecurity.valueList1);
		_valueMap.put("7",Model_NetworkSecurity.valueList2);
		
		List<String> _valueList1 = new ArrayList<String>();
		// Key 5 fails only when all three ports are false. For example, 20250 false, 33150 true
		// and 44550 false takes the else branch. Each of the three ports must have an entry in
		// _LocalPort, because each get result is unboxed for the ! test.
		if(!_LocalPort.get(20250) && !_LocalPort.get(33150) && !_LocalPort.get(44550) ) {
			_valueList1.add("Three ports 20250, 33150, 44550 (potentially used for HTTP) <br> are NOT accessible OR blocked by a firewall<br>"
			+ "OR proxy server is used for local addresses.<br><br><br><strong>What to do?</strong><br>If you need to work with "
			+ "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Launcher, please refer <br>"
			+ "\"<strong>3D</strong>EXPERIENCE Launcher\" paragraph in the <a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\""
			+"target=\"_blank\">Upgrade Guide</a>");
			
		}else {
			_valueList1.add("At least one of three ports (potentially used for HTTP) is available/accessible");
		}
		
		
		// A new one-element list is built on each call, so repeated update calls replace key 5
		// rather than grow it.
		_valueMap.put("5",_valueList1);
	}
	
	@Override
	protected void setCheckStatus() {
		_statusMap.put("1", Model_Proxy.statusList1);
		_statusMap.put("2", Model_InternetSettings.statusList1);
		_statusMap.put("3",Model_DownloadLinks.statusList1);
		_statusMap.put("4",Model_LocalNetworkAccess.statusList1);
		_statusMap.put("6", Model_NetworkSecurity.statusList1);		
		_statusMap.put("7",Model_NetworkSecurity.statusList2);
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		// Uses the same all-three-false condition as setCheckValue, so the text and status for key
		// 5 always agree. Each status list holds one map whose single key is the status name and
		// whose value is the note shown with it.
		if(!_LocalPort.get(20250) && !_LocalPort.get(33150) && !_LocalPort.get(44550)) {
			Map<String, String> statusMap = new HashMap<String, String>();
			// Blocked launcher ports give only a warning; unlike checkDistantPort, this path
			// leaves _globalStatus untouched.
			statusMap.put(status_warning,"Warning: does not affect the final global status");
			_statusList1.add(statusMap);
			_statusMap.put("5", _statusList1);
		}else {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_ok," ");
			_statusList1.add(statusMap);
			_statusMap.put("5", _statusList1);
		}
		
        
	}
	
	/**
	 * Specifications use the same key layout as values and statuses: keys 1–4, 6 and 7 come from
	 * other classes, and key 5 holds the launcher port requirement.
	 */
	@Override
	protected void setCheckSpecifications() {
		_specificationsMap.put("1", Model_Proxy.specificationsList1);
		_specificationsMap.put("2", Model_InternetSettings.specificationsList1);
		_specificationsMap.put("3",Model_DownloadLinks.specificationsList1);
		_specificationsMap.put("4",Model_LocalNetworkAccess.specificationsList1);
		_specificationsMap.put("6", Model_NetworkSecurity.specificationsList1);
		_specificationsMap.put("7",Model_NetworkSecurity.specificationsList2);
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("<br><a href=\"https://media.3ds.com/support/documentation/3DEXPERIENCE-Platform-on-cloud-Upgrade-Guide.pdf\""
				+"target=\"_blank\"><strong>Port Configuration</strong></a><br>At least one of the following tree ports used by default by the "+ "<strong><span style=\"font-weight:900 !important;\">3D</span></strong>EXPERIENCE Launcher must be available/accessible:<br>20250, 33150, 44550<br><br>");
		_specificationsMap.put("5", _specificationsList1);

	}
	
		
	/**
	 * Static, so probe results outlive an instance and a later instance's probes overwrite earlier
	 * entries port by port; the key is the port number and true means a loopback connection
	 * succeeded.
	 */
	private static Map<Integer, Boolean> _LocalPort = new HashMap<Integer, Boolean>();
	/**
	 * Assigned on the helper thread in clientSocketConnection and replaced on every probe, so it
	 * refers only to the latest connection.
	 */
	Socket socket = null;
}
