/*
 * Adds a row with no value, status or specification whose name is an HTML banner. It tells the
 * user that the following check needs Java and is kept out of the global message.
 */
package com.lanvebex.cloud_checker.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_Java_Version_Seperation extends AbstractModel{

	/**
	 * The logger is obtained under Model_xCAD_Seperation, so its messages carry that class name.
	 */
	private static final Logger logger = LoggerFactory.getLogger( Model_xCAD_Seperation.class );

	public Model_Java_Version_Seperation() {
		super();
		
		logger.info("Adding Java Seperation Check");
	}

	@Override
	protected void setCheckSpecifications() {
		
		
	}

	@Override
	protected void setCheckName() {
		_name ="<button type=\"button\" "
				+ "style=\"color:#005686 margin:5px; width: 500%; text-align: center;font-size: +7;\">"
				+ "Please note below check is specific to <strong><span style=\"font-weight:900;\">3D</span></strong>EXPERIENCE Open Software and may require Java installation,"
				+ " thus not included in Global Message computing</button>";
		
	}

	@Override
	protected void setCheckValue() {
		
	}

	@Override
	protected void setCheckStatus() {
		
	}

}
