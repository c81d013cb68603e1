/*
 * Checks whether a cloud identity service answers over HTTPS and turns the result into report
 * entries. The constructor chooses the target URL (in private cloud mode it reads a customer-keyed
 * address from a JSON resource, otherwise it uses a fixed public address), then sends a HEAD
 * request through PreInstallCheckerConnection and keeps the HTTP status in returncode1. The
 * overridden setCheckName, setCheckValue, setCheckStatus and setCheckSpecifications hooks read
 * returncode1 and url and fill the name, message, status and specification maps under key "1".
 * checkDistantPort is a separate TCP probe whose only output is the _service flag.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;

import com.lanvebex.cloud_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 public class Model_Connection extends AbstractModel {
 	
 	 private static final Logger logger = LoggerFactory.getLogger(Model_Connection.class);

 	
 	public Model_Connection() throws Exception{
 		try {
 			logger.info("Started 3DX connection tests");
 			
 			 if (Main._privateCloud){
 				 logger.info("Private Cloud Cloud Connection");
 				 // _customer starts as "" and takes the private name only when it is exactly
 				 // "REN", so the lookup key is either "cloudURL" or "cloudURLREN".
 				 if (_customerNamePrivate.contentEquals("REN")){
 					 
 					 _customer = _customerNamePrivate;
 				 }
 				 
 				logger.debug("Private Cloud Customer: {}",_customer);
 				// The leading slash makes the path resolve from the classpath root. If the
 				// resource is absent, input is null and url stays null.
 				InputStream input = Model_Connection.class.getResourceAsStream(_private);
 				if(null != input) {
					BufferedReader breader = new BufferedReader(new InputStreamReader(input));
					JSONParser parser = new JSONParser() ;
					JSONObject jsonObject = null;
					jsonObject = (JSONObject)parser.parse(breader);   
					Object key = "cloudURL".concat(_customer);
					logger.debug("Key: {}", key);
					// A missing key leaves url null. PreInstallCheckerConnection then throws on
					// url.toString() before its own try, the catch below logs it, and returncode1
					// keeps its initial -1.
					if (jsonObject.containsKey(key)) {
						String _url  = (String) jsonObject.get(key);                 
						url = new URL(_url);
						logger.debug("Private Cloud URL {}", url);
					}
				}
				 
 			 }else{
 				url = new URL("https://eu1.iam.3dexperience.3ds.com/");
 			 }
			
			// A failure here is logged and swallowed, so construction still succeeds and the hooks
			// report the check as failed.
			try {

				returncode1 = PreInstallCheckerConnection(url);
			} catch (Exception e) {
				logger.error("MalformedURLException: "+e.getMessage());
  				logger.error("", e.fillInStackTrace());
			}

		} catch (Exception e) {
			logger.error("Exception in Connection model, check skipped :"+e.getMessage());
		}
	
	        
	}
	    
	    /**
	     * Returns the raw HTTP status, or -1 for any exception, including a URL whose connection
	     * is not HTTPS (the cast fails). Connect and read timeouts are 20000 ms each. Redirects
	     * are not followed, so a 3xx answer comes back as its own code and is reported as a
	     * failure rather than as the target's 200.
	     */
	    protected static int PreInstallCheckerConnection(URL url) {
 	
        HttpsURLConnection connection;
        logger.debug("Tested URL {}",url.toString());
	
		try {
			// Proxy handling runs before the connection is opened so that any proxy settings it
			// applies are in place for this request.
			X53ProxyHelper.handleProxyAuthentication(url.toString());
			connection = (HttpsURLConnection) url.openConnection();    
	        connection.setConnectTimeout(20000);
	        connection.setReadTimeout(20000);
			connection.setInstanceFollowRedirects(false);
			// HEAD asks only for the status line and headers, so no body is downloaded.
			connection.setRequestMethod("HEAD");
			connection.connect();
			int responseCode = connection.getResponseCode();
			logger.debug("Connection returned code {}",responseCode);
			return responseCode;
		} catch (Exception e) {
			logger.error("Exception: "+e.getMessage());
			logger.error("", e.fillInStackTrace());
			return -1;
		}
        
	}

	/**
	 * Opens a TCP connection to a fixed host on the given port, with a timeout of 10 seconds (10 *
	 * 1000 = 10000 ms). The finally block sets _service from isConnected whether or not connect
	 * threw.
	 */
	public void checkDistantPort(int port) throws Exception {
        String node = "rtc-node.example";
        int timeout = 10; 
        Socket s = null; 
		String reason = "";
        try {
            s = new Socket(); 
            s.setReuseAddress(true);
            SocketAddress sa = new InetSocketAddress(node, port);
            s.connect(sa, timeout * 1000);
            
        } catch (Exception e) { 
			// The later checks overwrite reason, so the exception type takes precedence over a
			// matching "Connection refused" message.
			if (e.getMessage().equals("Connection refused"))
				reason = " port on server is closed.";
			if (e instanceof UnknownHostException)
				reason = " server is unresolved.";
			if (e instanceof SocketTimeoutException)
				reason = " timeout occured while attempting to reach server on port"; 
				logger.error("Exception: "+e.getMessage());
				logger.error("", e.fillInStackTrace());
        }finally{ 
            if (s != null) {
                if (s.isConnected()){ 
					logger.info("3DMessaging and 3DNotification services are available");
					_service = true;
				}else{
					logger.debug("3DMessaging and 3DNotification services are NOT available as: {}",reason);
					_service = false;
				}
                // The socket is closed on both paths. A failure while closing is only logged.
                try{
					s.close();
				}catch (Exception e){ 
					logger.error("Exception: "+e.getMessage());
					logger.error("", e.fillInStackTrace());
				}
            }
                 
        } 
     }
	
	
	
	@Override
	protected void setCheckName() {
		// The check title is HTML: an inline embedded image followed by a div with the label.
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADYAAAAmCAYAAACPk2hGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAKfSURBVGhD7Zi/axNhGMe/hpgoJdE0SKipTaMhoUOwFkGIlJipTpkKdSrUqeAgGQpODp10zeQfYJ0yBYQiaCqlBUukwwXrBVvS1lwJoRZzHm3OEL3QB5zucrkf8RLyWe55nkC4z73v8/DeXfgjgT7ERte+YyDWa5jTY/UKmM0KVg8EMLUm2MZ52WG3Ieh2YmZsGInYKK477ec/mICxYrXvyK6WkS43wFNJiajfg6WHYUTcxgsaJCaJ7HxB6h0PpkkltdjsWHgQwuJtLxWMwQCxBrj1bcznRVWrJEfibggvpn2U6Uf38BCZAlI6pVrk8ntIM3r/5R/6xIQ9vPoooESpPppY+VBE7gelOtEh1gC7VsHKb0qNoHmG9FoJIqV60C5WP0D2W6eToj3cftWQVdMsxn8+QcZ4LwkROaZKsXY0TsUG8plPeHJIqRlIjzzqdeFxPIDYjStUVI/GFTsB95NCs5B2A1PlkcoUMP/mK7gOe1mjmADuF4VdgK0cY+51ASWBCipQvxVrR9jcOkK2eIqNeqsTuo9jxIf3j0JwUK6ECjER3AaDZ/kzsKYMi86YjU9haeoyZfK02Yo82LfbmNuyhlSLTH4XHMVKKIqJO7t4Xmz8l20niyAgX6FYAQUxqZ/WjTouGYl04jk8pVgeebH9Y2Q7mELdhOPbj2RZMb5cB0txLyIrJtbpfd6CBIc9FMkjK+Yw8XuEPi4hGmx/b7JiLr8TEYqthMPvwX03JQrID4+AF8khii2DHU/vjak6eciLYQTJ6SGMU2YFYpPjmA2oaxEFMWnZJ25hOWxX9YTMJhoexcuE+o891j8r2uxYjN/EwuQ1KqjDmqd7mw2Rq04kJ3yYueOH6yLVO0DjG7T1UeyxXmYg1msMxHqNPhUD/gLvcfV0rLD8aQAAAABJRU5ErkJggg==\" alt=\"\" /><div>Connection to Cloud Environment</div>";
		
	}

	@Override
	protected void setCheckValue() {
		List<String> _valueList1 = new ArrayList<String>();
    	String message1 = "";
		// Both branches give the same result for the same code. They differ only in the advice
		// text, which depends on whether a URL was resolved.
		if (url != null) {
			
			// Only 200 counts as reachable, and -1 means no HTTP response was obtained. For
			// example, 302 falls to the last branch and prints "Return code is: 302".
			if (returncode1==200){
				message1 = "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service is accessible";
			}else if(returncode1==-1){
				message1 = "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service is NOT accessible"
						  +"<br><br><strong>What to do?</strong>"
						  +"<br>You can contact your IT administrator to access the address";
			}else{
				message1= "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service cannot be accessed."
						  +"<br>Return code is: "+returncode1
						  +"<br><br><strong>What to do?</strong>"
						  +"<br>You can contact your IT administrator to access the address";
			}
		}else{
			if (returncode1==200){
				message1 = "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service is accessible";
			}else if(returncode1==-1){
				message1 = "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service cannot be accessed"
						+"<br><br><strong>What to do?</strong>"
						+"<br>You can contact your IT administrator to access the cloud platform";
			}else{
				message1= "<strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Passport Service cannot be accessed."
						+"<br>Return code is: "+returncode1
						+"<br><br><strong>What to do?</strong>"
						+"<br>You can contact your IT administrator to access the cloud platform";
			}
		} 
		
		logger.debug("message:"+message1);
		
		_valueList1.add(message1);
		
		String message2 = "";
		if (returncode2== 200){ 
			message2 = "URL \"https://eu1-academia-ifwe.3dexperience.3ds.com\" is accessible";
		}else if (returncode2 == -1){
			message2 = "URL \"https://eu1-academia-ifwe.3dexperience.3ds.com\" cannot be accessed"
					+"<br><br><strong>What to do?</strong>"
					+"<br>You can contact your IT administrator to access the address";
		}else{
			message2= "URL \"https://eu1-academia-ifwe.3dexperience.3ds.com\" cannot be accessed."
					+"<br>Return code is: "+returncode1
					+"<br><br><strong>What to do?</strong>"
					+"<br>You can contact your IT administrator to access the address";
		}
		
		logger.debug("message:"+message2);
		logger.debug("This is not considered in computation");
		
		// This fixed advisory always follows the result message, so index 0 is the result and
		// index 1 is the note. That order matches the ok/ko entry and the info entry added in
		// setCheckStatus.
		_valueList1.add("In order to use any <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE platform services or applications (ex : 3DMessaging, 3DNotification, <a href=\"https://media.3ds.com/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5C3dexperience_simulation_system_requirements.html\"" 
									  + "target=\"_blank\">SIMULIA applications...</a>) relying on a secure web socket connection, please ensure that secure web socket connection is allowed for 3ds.com on Port 443");

		
		_valueMap.put("1", _valueList1);
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		// Any code other than 200 marks the entry ko and clears _globalStatus. Nothing here sets
		// it back to true, so one failing check keeps the overall status false.
		if (returncode1 == 200) {
			 Map<String, String> statusMap = new HashMap<String,String>();
			 statusMap.put(status_ok, " ");
	         _statusList1.add(statusMap);
		}else{
			 Map<String, String> statusMap = new HashMap<String,String>();
			 statusMap.put(status_ko, " ");
	         _statusList1.add(statusMap);
	         _globalStatus = false;
		}
			// The info entry is added unconditionally, to pair with the advisory text in the value
			// list.
			Map<String, String> statusMap = new HashMap<String,String>();
			statusMap.put(status_info, "");
	        _statusList1.add(statusMap);
		
		_statusMap.put("1", _statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		
		List<String> _specificationsList1 = new ArrayList<String>();
		
		_specificationsList1.add("Connection to <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE platform "+ 
								 "<br>on the cloud must be successful");

		_specificationsMap.put("1", _specificationsList1);
		
	}


    /**
     * Both codes start at -1, the same value PreInstallCheckerConnection returns on failure, so a
     * check that never ran reads as not accessible.
     */
    private int returncode1 = -1 ;
    private int returncode2 = -1 ;
		
	private Boolean _service = false;
	private String _customer = "";
	URL url;
	final private static String _private = "/assets/PrivateCloud.json";
	
	
	public static boolean sslException = false ;


	 

}
