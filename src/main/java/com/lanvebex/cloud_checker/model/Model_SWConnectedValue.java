/*
 * Detects the installed SOLIDWORKS desktop release and service level, compares it with the latest
 * level in the /assets/Cadlevel.json resource and reports the result. The constructor reads the
 * registry for release lvl. When the launcher file exists, it sets the static
 * AbstractModel.flag_SW, then reads the LongName value to derive fd_SW and sets flag when that is
 * recent enough. If no launcher was found for lvl, it repeats the search for lvl-1 and sets
 * oldflag. The set* overrides run afterwards and turn flag_SW, flag and oldflag into the name,
 * message, status and help link, each under key "1".
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_SWConnectedValue extends AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(Model_SWConnectedValue.class);

    /**
     * Release and service-level numbers filled by the constructor; they stay 0 when a step is
     * skipped, and setCheckValue prints a zero fd_SW as GA.
     */
    int lvl,fd_SW,oldfd_SW,oldlvl;

    /**
     * Classpath resource, resolved through View.class, that supplies latestFDLevel and
     * latest3DEXPLevel as strings.
     */
    private static final String _cloudlatestversion = "/assets/Cadlevel.json";
    public Model_SWConnectedValue() throws IOException, InterruptedException, ParseException {
        try {
            logger.info("Started SOLIDWORKS Design Value tests, this is checking SOLIDWORKS Design installed or not");
            lvl = AbstractModel.GetLevel("Solidworks_Design_level");
            logger.debug("Expected Solidworks Design level: "+lvl);
            Process p=null;
            ArrayList<String> output=new ArrayList<String>();
            String _oSolidwork_registry=null;
            p = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\SolidWorks\\Solidworks "+(lvl)+"\\Setup\" /V \"Solidworks Folder\" /s"); 
            p.waitFor();
            if(p!=null){
                BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
                if(br1.ready()){
                    while ((_oSolidwork_registry=br1.readLine())!=null) {
                        output.add(_oSolidwork_registry);
                    }
                    if (output.toString().contains("SolidWorks Folder")) {    
                        // The label depends on the text "2026" appearing anywhere in the reg
                        // output, which includes the queried key path when lvl is 2026; any other
                        // release is labelled SOLIDWORKS.
                        if (output.toString().contains("2026")) {
                        solidworks_connected = "SOLIDWORKS Design";
                        } else {
                        solidworks_connected = "SOLIDWORKS";
                        }
                        // Takes the third element of the bracketed list and the third four-space
                        // field, as in Model_SOLIDWORKSConnected. A different layout throws and
                        // skips the rest of the constructor, including the lvl-1 fallback.
                        String SWConnected_exe=output.toString().split(",")[2].trim().split("    ")[2].replace("SOLIDWORKS\\","")+"win_b64\\code\\bin\\SWXDesktopLauncher.exe";
                        File f = new File(SWConnected_exe);
                        if(f.exists()) { 
                            // flag_SW here is the inherited static AbstractModel.flag_SW, so every
                            // reader of that field sees it. flag_SWConnectedLevel records that the
                            // launcher was found for lvl itself.
                            flag_SW=true;
                            flag_SWConnectedLevel=true;
                            logger.debug("SWXDesktopLauncher.exe found at user location=> "+SWConnected_exe);
                            String level=null;
                            ArrayList<String> op=new ArrayList<String>();
                            Process _p = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\SOLIDWORKS\" /V LongName /s");
                            _p.waitFor();
                            if(_p!=null){
                                BufferedReader _br = new BufferedReader(new InputStreamReader(_p.getInputStream()));
                                if(_br.ready()){
                                    while((level=_br.readLine())!=null){
                                        op.add(level);
                                    }
                                    // Takes the third line of the LongName output and drops its
                                    // first 27 characters; a shorter line throws
                                    // StringIndexOutOfBoundsException and ends in the catch.
                                    String _op=op.toString().split(",")[2].substring(27);
                                    fd_SW=0;
                                    // The service level is the single last character before the
                                    // first dot, e.g. remainder "ab5.1" gives tmp[0] "ab5" and
                                    // fd_SW 5. Without a dot fd_SW stays 0; a non-digit there
                                    // throws NumberFormatException.
                                    if(_op.contains(".")){
                                        String[] tmp=_op.split("\\.");
                                        String _fd=tmp[0];
                                        String fd=_fd.substring(_fd.length() - 1);
                                        fd_SW =Integer.parseInt(fd);
                                    }

                                    String fdlevel=null;
                                    InputStream input = View.class.getResourceAsStream(_cloudlatestversion);
                                    if (null != input) {
                                        BufferedReader breader = new BufferedReader(new InputStreamReader(input));
                                        JSONParser parser = new JSONParser();
                                        Object object = null;
                                        JSONObject jsonObject = null;
                                        // read the json file
                                        object = parser.parse(breader);

                                        // get the root object from json
                                        jsonObject = (JSONObject) object;
                                        if (jsonObject.containsKey("latestFDLevel")) {
                                            fdlevel = (String) jsonObject.get("latestFDLevel");
                                            logger.debug("Current FD Level {}", fdlevel);
                                        }
                                    }
                                    // If the resource is missing or lacks latestFDLevel, fdlevel
                                    // is null and parseInt throws, so flag stays false.
                                    int _fdlevel=Integer.parseInt(fdlevel);
                                    logger.debug("Expected level: "+_fdlevel+" vs Actual Level: "+fd_SW);
                                    // One level behind the latest still passes: with latestFDLevel
                                    // "3", fd_SW 2 or 3 sets flag and 1 does not.
                                    if(fd_SW>=(_fdlevel-1)){
                                        flag = true;
                                        logger.debug("Actual level is as per the requirement");
                                    }
                                }
                            }
                        }
                    }
                }
            }
                // Runs only when no launcher was found for lvl. An exception above jumps to the
                // catch and skips this. solidworks_connected is set by the same rule as above.
                if(flag_SWConnectedLevel==false){
                    logger.debug("Checking for older level of SolidWorks Connected level");
                    Process oldp=null;
                    ArrayList<String> oldoutput=new ArrayList<String>();
                    String _oldoSolidwork_registry=null;
                    oldlvl=lvl-1;
                    logger.debug("SW Connected Level being checked {}",oldlvl);
                    // Same query and parsing as for lvl, one release lower.
                    oldp = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\Software\\SolidWorks\\Solidworks "+(oldlvl)+"\\Setup\" /V \"Solidworks Folder\" /s"); 
                    oldp.waitFor();
                    if(oldp!=null){
                        BufferedReader oldbr1 = new BufferedReader(new InputStreamReader(oldp.getInputStream()));
                        if(oldbr1.ready()){
                            while ((_oldoSolidwork_registry=oldbr1.readLine())!=null) {
                                oldoutput.add(_oldoSolidwork_registry);
                            }
                            if(oldoutput.toString().contains("SolidWorks Folder")){
                                if (oldoutput.toString().contains("2026")) {
                                solidworks_connected = "SOLIDWORKS Design";
                                } else {
                                solidworks_connected = "SOLIDWORKS";
                                }
                                String oldSWConnected_exe=oldoutput.toString().split(",")[2].trim().split("    ")[2].replace("SOLIDWORKS\\","")+"win_b64\\code\\bin\\SWXDesktopLauncher.exe";
                                File oldf = new File(oldSWConnected_exe);
                                // Logged before the existence check, so it appears even when the
                                // file is absent.
                                logger.debug("SWXDesktopLauncher.exe found at user location (old one):"+oldSWConnected_exe);
                                if(oldf.exists()) { 
                                    // Only flag_SW is set on this path, never flag, so a launcher
                                    // found for oldlvl is always reported as out of date by
                                    // setCheckValue and setCheckStatus.
                                    flag_SW=true;
                                    String oldlevel=null;
                                    ArrayList<String> oldop=new ArrayList<String>();
                                    Process _oldp = Runtime.getRuntime().exec("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Dassault Systemes\\V6_Common\\SOLIDWORKS\" /V LongName /s");
                                    _oldp.waitFor();
                                    if(_oldp!=null){
                                        BufferedReader _oldbr = new BufferedReader(new InputStreamReader(_oldp.getInputStream()));
                                        if(_oldbr.ready()){
                                            while((oldlevel=_oldbr.readLine())!=null){
                                                oldop.add(oldlevel);
                                            }
                                            // oldfd_SW is derived by the same last-digit rule and
                                            // logged; the report line for oldlvl carries no
                                            // service level.
                                            String _oldop=oldop.toString().split(",")[2].substring(27);
                                            oldfd_SW=0;
                                            if(_oldop.contains(".")){
                                                String[] tmp=_oldop.split("\\.");
                                                String _oldfd=tmp[0];
                                                String fd=_oldfd.substring(_oldfd.length() - 1);
                                                oldfd_SW =Integer.parseInt(fd);
                                                logger.debug("SolidWorks Design older level found: "+oldfd_SW);
                                            }
                                        }
                                        // oldflag is set once the second reg process exists, even
                                        // when its output was not ready, and selects the oldlvl
                                        // message in setCheckValue.
                                        oldflag=true;
                                    }
                                }
                            }
                        }
                    }
                }    
            }
        catch(Exception e){
            logger.error("Exception in SWConnection model, check skipped :"+e.getMessage());
        }
    }
    @Override
    protected void setCheckName() {
        // Reads the shared static flag, which is true whether the launcher was found for lvl or
        // for oldlvl.
        if(AbstractModel.flag_SW==true){
            _name = "<div>SOLIDWORKS Design</div>";
    }  
    }
    @Override
    protected void setCheckValue() {
         String solidworks_design_connected=getSolidworks_design_connected();
        String expected_level="";
        String fdlevel = null;
        String platform_level = null;
        List<String> _valueList1 = new ArrayList<String>();
        try {
        // Re-reads the JSON resource; a read or parse error is logged and leaves fdlevel and
        // platform_level null, so expected_level stays empty.
        InputStream input = View.class.getResourceAsStream(_cloudlatestversion);
        if (null != input) {
            BufferedReader breader = new BufferedReader(new InputStreamReader(input));
            JSONParser parser = new JSONParser();
            Object object = null;
            JSONObject jsonObject = null;
            // read the json file
            object = parser.parse(breader);
            // get the root object from json
            jsonObject = (JSONObject) object;
            if (jsonObject.containsKey("latestFDLevel")) {
                fdlevel = (String) jsonObject.get("latestFDLevel");
                logger.debug("Current FD Level {}", fdlevel);
            }
            if (jsonObject.containsKey("latest3DEXPLevel")) {
                platform_level = (String) jsonObject.get("latest3DEXPLevel");
                logger.debug("Current Platform Level {}", platform_level);
            }
        }
        }
        catch(Exception e){
            logger.error("Unable to read file for SW Design :"+e.getLocalizedMessage());
        }
        // Maps latestFDLevel "0" to "<platform> GA" and "1" to "4" to "<platform> FD0<n>", e.g.
        // platform "X" with "2" gives "X FD02". Any other value, such as "5" or "12", leaves it
        // empty, and the upgrade message then names no target.
        if (fdlevel != null && !fdlevel.isBlank()) {
            if(fdlevel.equals("0")){
                expected_level = platform_level + " GA";
            } 
            else if(fdlevel.matches("[1-4]")){
                expected_level = platform_level+" FD0"+fdlevel;
            }
        }
        // When flag_SW is false, the list stays empty.
        if (AbstractModel.flag_SW==true) {
            if(flag==true){
                // E.g. label SOLIDWORKS Design, lvl 2026 and fd_SW 3 give "SOLIDWORKS Design
                // R2026x FD03 detected on client machine"; fd_SW 0 gives "R2026x GA".
                _valueList1.add(solidworks_design_connected+" R"+lvl+"x "+(fd_SW!=0 ? "FD0"+fd_SW : "GA")+" detected on client machine");
            }
            else {
		 String message =" detected on client machine <br><br> This detected level of "+solidworks_design_connected+" is not up to date and should be upgraded";
                if(!expected_level.isBlank()) {
                    message = " detected on client machine <br><br> This detected level of "+solidworks_design_connected+" is not up to date and should be upgraded to "+expected_level;
                }
                // The older release takes priority and is shown without a service level; otherwise
                // lvl is shown with FD0<n> or GA.
                if(oldflag==true){
                _valueList1.add(solidworks_design_connected+" R"+oldlvl+"x"+message);
                }
                else if(fd_SW!=0){
                _valueList1.add(solidworks_design_connected+" R"+lvl+"x FD0"+fd_SW+message);
                }
                else {
                _valueList1.add(solidworks_design_connected+" R"+lvl+"x GA"+message);
                }

            }
        }
        _valueMap.put("1", _valueList1);

    }
    @Override
    protected void setCheckStatus() {
        List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
        // No entry is added when flag_SW is false, leaving an empty list under key "1".
        if (AbstractModel.flag_SW==true){
            // An outdated level only warns through status_warning and leaves _globalStatus untouched.
            if (flag==true) {
                Map<String, String> statusMap = new HashMap<String, String>();
                statusMap.put(status_ok, " ");
                _statusList1.add(statusMap);
            }else {
                Map<String, String> statusMap = new HashMap<String, String>();
                statusMap.put(status_warning, "Warning: does not affect the final global status");
                _statusList1.add(statusMap);
            }
        }
        _statusMap.put("1", _statusList1);
    }
    @Override
    protected void setCheckSpecifications() {
        List<String> _specificationsList1 = new ArrayList<String>();
        if (AbstractModel.flag_SW==true){
            _specificationsList1.add("<a href=\"https://help.solidworks.com/2026/english/SWConnected/swdotworks/r_welcome_sw_online_help.htm?id=0\" target=\"_blank\">SOLIDWORKS Design Help</a>");
        }
        _specificationsMap.put("1", _specificationsList1);
    }
    /**
     * Returns the shared static flag, not a per-instance value.
     */
    public Boolean getSWConnected(){
        return AbstractModel.flag_SW;
    }
    /**
     * Set only on the lvl path when fd_SW is recent enough; it decides between the OK and the
     * warning status and message.
     */
    Boolean flag=false;
    Boolean oldflag=false;
    /**
     * Gates the lvl-1 fallback; it becomes true only when the launcher for lvl exists.
     */
    Boolean flag_SWConnectedLevel=false;
    /**
     * Static, so the label the constructor sets is read by Model_SOLIDWORKSConnected and
     * Model_SWConnected_Seperation through the getter. It is set as soon as a folder entry is
     * found, before the launcher file is checked.
     */
    private static String solidworks_connected = "";
    public static String getSolidworks_design_connected() {
        return solidworks_connected;
    }
}
