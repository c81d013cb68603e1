/*
 * Produces a banner heading that explains why the SOLIDWORKS checks are shown, using the label
 * from Model_SWConnectedValue. Only the name is set; the value, status and specification hooks are
 * empty and add nothing to their maps.
 */
package com.lanvebex.cloud_checker.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_SWConnected_Seperation extends AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(Model_SWConnected_Seperation.class);
    
    
    public Model_SWConnected_Seperation() {
        logger.info("Started SOLIDWORKS Design tests");
    }
    
    
    @Override
    protected void setCheckName() {
    	String solidworks_design_connected=Model_SWConnectedValue.getSolidworks_design_connected();
    	// The wording depends on the inherited _nativeappdetected: when false, the banner also
    	// states that the 3DEXPERIENCE desktop apps are not installed. The label is empty if
    	// Model_SWConnectedValue has not set it yet.
    	if(_nativeappdetected==false){
    		logger.debug("Desktop apps installations are NOT as per required level, but "+solidworks_design_connected+" App is present");
                _name = "<button type=\"button\" style=\"color:#005686"+" "+"margin:5px; width: 500%; text-align: center;"+"font-size: +7;"+"\">"+"Please note below check is specifically displayed as "+solidworks_design_connected+" App is installed and <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Desktop Apps are not installed"+"</button>";
            }
            else{
                logger.debug("Desktop apps installations are as per required level and also "+solidworks_design_connected+" App is present");
                        _name="<button type=\"button\" style=\"color:#005686"+" "+"margin:5px; width: 500%; text-align: center;"+"font-size: +7;"+"\">"+"Please note below check is specifically displayed as "+solidworks_design_connected+" App is installed"+"</button>";
            }
    }
    @Override
    protected void setCheckValue() {
    }
    @Override
    protected void setCheckStatus() {
    }
    @Override
    protected void setCheckSpecifications() {
    }
}
