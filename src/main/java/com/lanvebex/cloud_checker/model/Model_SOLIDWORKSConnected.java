/*
 * Reports a SOLIDWORKS hardware-check reminder when the desktop launcher of the expected release
 * is installed. The constructor queries the Windows registry for the Setup key of the release
 * number from GetLevel, derives the launcher path from the install folder and sets this instance's
 * flag_SW if that file exists. Each set* override then fills key "1" of its map, and only adds an
 * entry when flag_SW is true. The value text takes its product label from Model_SWConnectedValue's
 * static getter, which returns an empty string until a Model_SWConnectedValue constructor has
 * found the install.
 */
package com.lanvebex.cloud_checker.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_SOLIDWORKSConnected extends AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(Model_SOLIDWORKSConnected.class);

    /**
     * Declares its own flag_SW, which hides the static AbstractModel.flag_SW that
     * Model_SWConnectedValue sets, so setting it here changes only this instance.
     */
    Boolean flag_SW = false;

    public Model_SOLIDWORKSConnected() throws IOException, InterruptedException {
        try {
            logger.info("Started SOLIDWORKS Design tests");
            Process p=null;
            ArrayList<String> output=new ArrayList<String>();
            String _oSolidwork_registry=null;
            int lvl= AbstractModel.GetLevel("Solidworks_Design_level");
            p = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\SolidWorks\\Solidworks "+(lvl)+"\\Setup\" /V \"Solidworks Folder\" /s"); 
            p.waitFor();
            if(p!=null){
                BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Output is parsed only if ready() reports buffered data; otherwise flag_SW stays
                // false.
                if(br1.ready()){
                    while ((_oSolidwork_registry=br1.readLine())!=null) {
                        output.add(_oSolidwork_registry);
                    }
                    if(output.toString().contains("SolidWorks Folder")){
                        // output.toString() joins the lines as "[a, b, c]", so split(",")[2] is
                        // the third line, taken as the value line. Splitting it on four spaces
                        // picks the data after name and type, and every "SOLIDWORKS\" is removed.
                        // E.g. data C:\X\SOLIDWORKS\ gives
                        // C:\X\win_b64\code\bin\SWXDesktopLauncher.exe; shorter output throws into
                        // the catch.
                        String SWConnected_exe=output.toString().split(",")[2].trim().split("    ")[2].replace("SOLIDWORKS\\","")+"win_b64\\code\\bin\\SWXDesktopLauncher.exe";
                        File f = new File(SWConnected_exe);
                        if(f.exists()) { 
                            flag_SW=true;
                        }
                    }
                }
            } 
        } catch( Exception e){
            // Any failure, such as an index error from unexpected reg output, leaves flag_SW
            // false, so every section stays empty.
            logger.error("Exception in SolidworksDesign model, check skipped :"+e.getMessage());
        }
    }

    @Override
    protected void setCheckName() {
        // When the flag is false, _name is left as it was.
        if(flag_SW==true){
            _name = "<div>SOLIDWORKS Hardware and Software Configurations</div>";
        }  
    }

    @Override
    protected void setCheckValue() {
        String solidworks_design_connected=Model_SWConnectedValue.getSolidworks_design_connected();
        List<String> _valueList1 = new ArrayList<String>();
        if (flag_SW==true){
            _valueList1.add("Run SOLIDWORKS Rx to check hardware requirements for <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE "+solidworks_design_connected+" <br><br> Please refer <a href=\"https://support.3ds.com/knowledge-base/?q=docid:QA00000070322\" target=\"_blank\">QA00000070322</a> for additional details");
        }
        // Key "1" is put even when the list is empty.
        _valueMap.put("1", _valueList1);

    }

    @Override
    protected void setCheckStatus() {
        List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
        if (flag_SW==true) {
            Map<String, String> statusMap = new HashMap<String, String>();
            // Only a warning entry is added; _globalStatus is not changed here.
            statusMap.put(status_warning, "Warning: does not affect the final global status");
            _statusList1.add(statusMap);      
        }
        _statusMap.put("1", _statusList1);
    }

    @Override
    protected void setCheckSpecifications() {
        List<String> _specificationsList1 = new ArrayList<String>();
        if (flag_SW==true){
            _specificationsList1.add("<a href=\"https://www.solidworks.com/support/system-requirements\" target=\"_blank\">SOLIDWORKS System Requirements</a><br><a href=\"https://www.solidworks.com/support/hardware-certification/\" target=\"_blank\">SOLIDWORKS Certified Workstations</a>");
        }
        _specificationsMap.put("1", _specificationsList1);

    }
}
