/*
 * Probes the licensing service URL once, in the constructor, and keeps the HTTP return code. The
 * AbstractModel hooks then turn that code into the row's name, message, status and specification,
 * each stored under key "1" of the inherited maps. Only code 200 passes. Any other code gives a KO
 * status and clears _globalStatus. The lists are created fresh on each call, so calling a hook
 * again replaces its entry instead of adding one.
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
 * Checks that the licensing service (DSLS) used by the platform's apps can be reached.
 */
public class Model_DSLS extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_DSLS.class);

	private static final String _dslsURL = "https://eu1-dsls.platform.example/";

	/**
	 * The value -1 is read as "no HTTP code": the failure message then leaves out the return-code
	 * line.
	 */
	private int returncode = -1;

	public Model_DSLS() throws Exception {
		logger.info("Started DSLS connection test");
		returncode = Model_Connection.PreInstallCheckerConnection(new URL(_dslsURL));
	}

	@Override
	protected void setCheckName() {
		_name = "<div>DSLS</div>";
	}

	@Override
	protected void setCheckValue() {
		List<String> _valueList1 = new ArrayList<String>();
		if (returncode == 200) {
			_valueList1.add("DSLS licensing service is accessible");
		} else {
			// For example, 403 adds "Return code is: 403" before the advice, while -1 shows only
			// the advice.
			_valueList1.add("DSLS licensing service \"" + _dslsURL + "\" cannot be accessed."
					+ (returncode == -1 ? "" : "<br>Return code is: " + returncode)
					+ "<br><br><strong>What to do?</strong>"
					+ "<br>You can contact your IT administrator to access the address");
		}
		logger.debug("message:" + _valueList1);
		_valueMap.put("1", _valueList1);
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
		Map<String, String> statusMap = new HashMap<String, String>();
		if (returncode == 200) {
			statusMap.put(status_ok, " ");
		} else {
			statusMap.put(status_ko, " ");
			// The global status is only ever cleared here, never set back to true.
			_globalStatus = false;
		}
		_statusList1.add(statusMap);
		_statusMap.put("1", _statusList1);
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("Connection to the DSLS licensing service<br>on the cloud must be successful");
		_specificationsMap.put("1", _specificationsList1);
	}
}
