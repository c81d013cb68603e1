/*
 * Probes the server that installers and media are downloaded from, and turns the HTTP return code
 * into a single row. Unlike the DSLS check, the message, status and specification lists are public
 * static fields shared with the Launcher table. Each hook appends to them, so every instance and
 * every call adds another entry to the same lists. Code 200 gives OK. Any other code, including
 * -1, gives KO and clears _globalStatus.
 */
package com.lanvebex.cloud_checker.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that the server the platform's installers and media are downloaded from answers. Its
 * row is shown in the Launcher table.
 */
public class Model_DownloadLinks extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_DownloadLinks.class);

	private static final String _mediaURL = "https://media.3ds.com/";

	/**
	 * The -1 default, when it is what the probe returns, drops the "Return code is" line from the
	 * failure message.
	 */
	private int returncode = -1;

	public Model_DownloadLinks() throws Exception {
		logger.info("Started download links test");
		returncode = Model_Connection.PreInstallCheckerConnection(new URL(_mediaURL));
	}

	@Override
	protected void setCheckName() {
		_name = "<div>Download Links</div>";
	}

	@Override
	protected void setCheckValue() {
		if (returncode == 200) {
			// This appends to the static list rather than replacing it, so the text from earlier
			// runs stays in place.
			valueList1.add("Download server \"" + _mediaURL + "\" is accessible");
		} else {
			valueList1.add("Download server \"" + _mediaURL + "\" cannot be accessed."
					+ (returncode == -1 ? "" : "<br>Return code is: " + returncode)
					+ "<br><br><strong>What to do?</strong>"
					+ "<br>You can contact your IT administrator to access the address");
		}
		// The map holds the shared list itself, so later appends also show up through _valueMap.
		_valueMap.put("1", valueList1);
	}

	@Override
	protected void setCheckStatus() {
		Map<String, String> statusMap = new HashMap<String, String>();
		if (returncode == 200) {
			statusMap.put(status_ok, " ");
		} else {
			statusMap.put(status_ko, " ");
			// A failed download probe fails the whole run, not just this row.
			_globalStatus = false;
		}
		statusList1.add(statusMap);
		_statusMap.put("1", statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		specificationsList1.add("<strong>Download links</strong><br>The server the installers and media are downloaded from must be accessible");
		_specificationsMap.put("1", specificationsList1);
	}

	/**
	 * Static, as in Model_Proxy and Model_InternetSettings: the Launcher table shows them as its
	 * row 3.
	 */
	public static List<String> specificationsList1 = new ArrayList<>();
	/**
	 * The list is shared by all instances, and nothing in this class clears it.
	 */
	public static List<Map<String, String>> statusList1 = new ArrayList<>();
	public static List<String> valueList1 = new ArrayList<>();
}
