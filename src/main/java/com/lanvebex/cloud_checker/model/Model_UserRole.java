/*
 * Reports whether the logged-in Windows user belongs to the local Administrators group and fails
 * the global status when not. The constructor scans the group SIDs from NTSystem and sets flag.
 * setCheckValue and setCheckStatus then turn flag into a message and an OK or KO entry, while
 * setCheckSpecifications adds a fixed requirement line.
 */
package com.lanvebex.cloud_checker.model;

import com.sun.security.auth.module.NTSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_UserRole extends AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(Model_UserRole.class);

    /**
     * Default CTOR
     */
    public Model_UserRole() {
        logger.info("Started user role tests");
        flag = false;
        // getGroupIDs returns the group SIDs of the current account; S-1-5-32-544 is the
        // well-known SID of the built-in Administrators group.
        String[] groups = new NTSystem().getGroupIDs();
        for (String group: groups) {
            // A match also needs NTSystem's account name to equal the user.name system property,
            // so a differing name leaves flag false even for a group member.
            if (group.equals("S-1-5-32-544") && (new NTSystem().getName().equals(System.getProperty("user.name")))) {
                flag = true;
                break;
            }
        }
    }

    @Override
    protected void setCheckName() {
        _name = "<div class=\"fonticon fonticon-role fonticon-3x corp-steel\"></div>\r\n<div>User Role</div>";
    }

    @Override
    protected void setCheckValue() {
        List<String> _valueList1 = new ArrayList<String>();
        if ((flag == true)) {
            logger.debug("User {} is adminstrator", System.getProperty("user.name"));
            // roleMessage keeps just the sentence; the non-admin branch appends its guidance only
            // to the list entry.
            roleMessage = ("Logged-in User "+ System.getProperty("user.name") + " has \"Administrator\" role" );
            _valueList1.add(roleMessage);
        }
        else {
            logger.debug("User {} is not administrator", System.getProperty("user.name"));
            roleMessage = ("Logged-in User "+ System.getProperty("user.name") + " does not have \"Administrator\" role" );
            _valueList1.add(roleMessage + "<br><br><strong>What to do?</strong><br>You can review your rights with your IT administrator");
        }
        _valueMap.put("1", _valueList1);
    }

    @Override
    protected void setCheckStatus() {
        List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
        if (flag == true) {

            Map<String, String> statusMap = new HashMap<String, String>(); statusMap.put(status_ok, " ");
            _statusList1.add(statusMap);
        }

        else {

        	Map<String, String> statusMap = new HashMap<String, String>(); statusMap.put(status_ko, " ");
            _statusList1.add(statusMap);
            // Unlike the SOLIDWORKS warnings, a missing Administrator role clears _globalStatus.
            _globalStatus = false;
        }
        _statusMap.put("1", _statusList1);
    }

    @Override
    protected void setCheckSpecifications() {
        List<String> _specificationsList1 = new ArrayList<String>();
        _specificationsList1.add("Administrator privilege elevation expected for Rich Apps installation");
        _specificationsMap.put("1", _specificationsList1);
    }
    String roleMessage;
    /**
     * Field initializers run before the constructor body, so flag starts false even though it is
     * declared at the end.
     */
    Boolean flag = false;
}
