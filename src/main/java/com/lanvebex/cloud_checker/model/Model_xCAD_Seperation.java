package com.lanvebex.cloud_checker.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The model displaying the notice that xCAD connectors checks follow */
public class Model_xCAD_Seperation extends AbstractModel {
    /** The logging facility. */
    private static final Logger logger = LoggerFactory.getLogger(Model_xCAD_Seperation.class);

    /**
     * This check only renders its name, a notice button. The value, status and specification
     * overrides are left empty, so their maps are never filled.
     */
    public Model_xCAD_Seperation() {
        logger.info("Started PLMCollaboration Services tests");
    }

    @Override
    protected void setCheckSpecifications() {
        // Special case
    }

    @Override
    protected void setCheckName() {
        this._name = "<button type=\"button\" style=\"color:#005686 margin:5px; width: 500%; text-align: center;font-size: +7;\">Please note below check is specifically displayed as xCADConnectors are installed and thus included in Cloud Ready Computing</button>";
    }

    @Override
    protected void setCheckValue() {
        // Special case
    }

    @Override
    protected void setCheckStatus() {
        // Special case
    }
}
