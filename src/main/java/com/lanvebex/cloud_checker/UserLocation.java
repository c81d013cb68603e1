package com.lanvebex.cloud_checker;

import com.lanvebex.cloud_checker.utils.Utils_ReadDataCenterInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class asks for the user location on the checker machine
 * User selects the location from the list provided
 * Note : This location is user defined and it may not be accurate 
 */
public class UserLocation {
    
    private final static Logger logger = LoggerFactory.getLogger(UserLocation.class);

    /**
     * Static, so shared by all instances; stays empty until a non-placeholder entry is confirmed
     * with OK.
     */
    private static String _userCountry = "";

    private static final String _userlocationFile  = "/assets/UserDefinedCountryList.json";
   /**
    * This method provides the user with a popup dialog box, that displays options of user location and asks the user
    * to select from the dropdown. When user clicks OK, the selected country is assigned to the _userCountry
    * variable.
    *
    */
    private void askForUserLocation()
    {
        JFrame frame = new JFrame("Select Country");
  
        JButton okButton = new JButton("OK");  
        okButton.setBounds(200,25,75,25);

        String userLocationFile = _userlocationFile;
        logger.debug("User Location File {}", userLocationFile);

        JSONParser parser = new JSONParser();
        // The leading "/" resolves the path from the classpath root, whichever class loads it.
        InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(userLocationFile);
        BufferedReader breader = new BufferedReader(new InputStreamReader(input));  
        JSONObject jsonObject = null; 
        try 
        {
            jsonObject = (JSONObject)parser.parse(breader);
        } 
        catch(Exception e1) 
        {
            logger.error("Exception: "+e1.getMessage());
            logger.error("",e1.fillInStackTrace());
        } 

        String jsonStr = jsonObject.toString();
        // Takes the text between the first "[" and first "]" of the serialized object, removes
        // quotes, and splits on commas; e.g. {"c":["Select","France:FR"]} yields "Select" and
        // "France:FR".
        String result = jsonStr.substring(jsonStr.indexOf("[")+1, jsonStr.indexOf("]")).replace("\"","");
        String[] country = result.split(",");
        
  
        final JComboBox<Object> countryComboBox = new JComboBox<> (country);
        countryComboBox.setBounds(25,25,150,25);  
  
        frame.add(countryComboBox);  
        frame.add(okButton);  
        // With a null layout, the setBounds positions above are what place the components.
        frame.setLayout(null);  
        frame.setSize(315, 110);  
        frame.setLocationRelativeTo(null);
        frame.setVisible(true); 

         //if user closes the popup without selecting country, exit the application.
         frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                logger.debug("Popup closed by user without selection, exiting application.");
                System.exit(0);
            }
       });

        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                String combovalue = (String)countryComboBox.getItemAt(countryComboBox.getSelectedIndex());
                // Index 0 is treated as a placeholder and rejected with a warning.
                if(countryComboBox.getSelectedIndex() != 0)
                {
                    // The part before the first ":" becomes the country, e.g. "France:FR" gives
                    // "France"; ":" alone splits to an empty array, which the length check skips.
                    String temp[] = combovalue.split(":");
                    if(temp.length != 0)
                    {
                        _userCountry = temp[0];
                    }
                    logger.debug("User Location {}",_userCountry);
                    frame.dispose();
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "Please select a valid user location", "Warning", JOptionPane.WARNING_MESSAGE);
                }
            }  
        });  
    }

    /**
     * displays the user location panel to allow users to select their location from the dropdown
     */
    public void displayUserLocationPanel()
    {
		// This returns as soon as the popup is shown, so getUserLocation may still return "" until
		// OK is clicked on the event thread.
		askForUserLocation();
    }

    /**
     * 
     * @return the value of the country selected by user
     */
    public String getUserLocation()
    {
        return _userCountry;
    }

}
