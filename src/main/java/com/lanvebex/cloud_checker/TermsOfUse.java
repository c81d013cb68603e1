/*
 * Shows a terms-of-use window and records whether the user accepted it. displayTermsOfUse builds
 * the frame. It fills a read-only text area from a bundled text resource and puts the tool
 * version, read from a bundled JSON resource, in the title. This object listens to all three
 * buttons: Accept sets the acceptedToS flag and hides the window, and Do Not Accept closes the
 * window and so exits the application. The terms button copies a bundled PDF into the temporary
 * directory and opens it with the desktop's default viewer. getAcceptedToS reports the flag, which
 * stays false until Accept is pressed.
 */
package com.lanvebex.cloud_checker;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermsOfUse implements ActionListener {
    private final static Logger logger = LoggerFactory.getLogger(TermsOfUse.class);
    
    // default assets folder
    private final String assetsFolder = "/assets/";

    private final String txt = "tos.txt";
    private final String pdf = "Cloud Eligibility License Agreement - V12.1.pdf";
    /**
     * Temporary directory path. The PDF is copied here before opening, overwriting the copy from
     * any earlier click.
     */
    private final String temp = System.getProperty("java.io.tmpdir");

    /**
     * Set only by the Accept button and never reset.
     */
    private Boolean acceptedToS = false;

    private JFrame frame = null;
    private JPanel parentPanel = null;
    private JPanel middlePanel = null;
    private JPanel bottomPanel = null;
    private JScrollPane scroll = null;
    private JTextArea textArea = null;
    private JButton accept = null;
    private JButton decline = null;
    private JButton tos = null;

    private static final String _toolVersion = "/assets/CloudCheckerVersion.json";

    public Boolean getAcceptedToS() 
    {
        return acceptedToS;
    }
    
    public void displayTermsOfUse()
    {
        logger.info("Initializing terms of use window");

        // The two properties are only logged at debug level, and a failure here does not stop the
        // window from being built.
        try {
            String currentDir = System.getProperty("user.dir");
            logger.debug("Current working directory: " + currentDir);

            String tempDir = System.getProperty("java.io.tmpdir");
            logger.debug("Temporary Directory: " + tempDir);
        } catch (Exception e) {
            logger.debug("Exception while reading current directory: " + e);
        }

        // A default GridLayout has one row and as many columns as components, so the four
        // components below become four equal columns with 5-pixel gaps.
        GridLayout gl = new GridLayout();
        gl.setHgap(5);

        parentPanel = new JPanel();
        parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));
        parentPanel.setBorder(new EmptyBorder(10, 10, 10, 10) );

        middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout());
        middlePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Terms & Conditions"));

        bottomPanel = new JPanel();
        bottomPanel.setBorder(new EmptyBorder(10, 5, 0, 5));
        bottomPanel.setLayout(gl);


        // 15 rows by 40 columns sets the preferred size that pack() later uses for the window.
        textArea = new JTextArea(15, 40);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // loadToS returns an empty string on failure, so the window still opens, with a blank text
        // area.
        textArea.setText(loadToS(assetsFolder + txt));
        textArea.setFont(textArea.getFont().deriveFont(16f));

        scroll = new JScrollPane (textArea);  
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        accept = new JButton("ACCEPT");
        accept.addActionListener(this);
        decline = new JButton("DO NOT ACCEPT");
        decline.addActionListener(this);
        tos = new JButton("TERMS AND CONDITIONS");
        tos.addActionListener(this);
        
        middlePanel.add(scroll, BorderLayout.CENTER);
        bottomPanel.add(tos);
        // The empty label keeps the second grid cell blank, separating the terms button from
        // Accept and Do Not Accept.
        bottomPanel.add(new JLabel());
        bottomPanel.add(accept);
        bottomPanel.add(decline);
        parentPanel.add(middlePanel);
        parentPanel.add(bottomPanel);
        
        // Stays empty when the resource is missing, has no version key, or holds a non-string
        // value, where the cast throws and the catch logs it. For example, {"version":"1.2"} gives
        // the title Cloud Eligibility Checker (v1.2), while a failure gives (v).
        String version = "";
        try
        {
            InputStream input = TermsOfUse.class.getResourceAsStream(_toolVersion);
            if(null != input)
            { 
                BufferedReader breader = new BufferedReader(new InputStreamReader(input));
                JSONParser parser = new JSONParser();
                JSONObject jsonObject = null;
                jsonObject = (JSONObject) parser.parse(breader);
                if(jsonObject.containsKey("version")) {
                    version = (String) jsonObject.get("version");
                    logger.debug("Cloud checker version {}", version);
                }
            }
        }
        catch(Exception e)
        {
            logger.error("", e);
        }
        
        frame = new JFrame("Cloud Eligibility Checker (v" + version + ")");
        try
        {
            URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
            frame.setIconImage( new ImageIcon(urlIcon).getImage() );
            frame.setResizable(false);
            // Closing the window through its title bar exits the JVM, the same effect as Do Not
            // Accept.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(parentPanel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        }
        catch (Exception e)
        {
            logger.error("Exception: "+e.getMessage());
            logger.error("",e.fillInStackTrace());
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) 
    {
        // Sources are compared by identity against the three buttons created in displayTermsOfUse,
        // so that method must run before any event arrives.
        if(event.getSource() == accept)
        {
            acceptedToS = true;
            logger.debug("Terms of use excepted");
            // The frame is hidden, not disposed. The caller learns of acceptance only through
            // getAcceptedToS.
            frame.setVisible(false);
        } 
        else if(event.getSource()== decline)
        {
            logger.debug("Terms of use declined");
            // The closing event triggers EXIT_ON_CLOSE, ending the application.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
        else if(event.getSource()== tos)
        {
            logger.debug("Terms of use opening file");
            copyAndOpenFile();
        }
    }

    private void copyAndOpenFile()
    {
        //test the temp folder is accessible
        File testTmpdir = new File(temp);
        // Only logged; the copy below is still attempted.
        if(!testTmpdir.canWrite())
        {
            logger.error("Unable to write in temp directory \"{}\"", temp);
        }

        InputStream inStream = null;
        OutputStream outStream = null;
        try
        {
            // If the resource is missing, the read in the loop throws and the catch logs it, and
            // the open step below still runs.
            inStream = TermsOfUse.class.getResourceAsStream(assetsFolder + pdf);
            if(inStream == null)
            {
                logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + pdf);
            }
            byte[] buffer = new byte[4096];
            outStream = new FileOutputStream(temp +File.separator + pdf);
            int readBytes;

            // read returns -1 at end of stream, and each pass writes only the bytes just read. For
            // example, a 10000-byte PDF is copied as 4096, 4096 and 1808 bytes.
            while ((readBytes = inStream.read(buffer)) > 0) 
            {
                outStream.write(buffer, 0, readBytes);
            }

            inStream.close();
            outStream.close();
        }
        catch(Exception e )
        {
            logger.error("Exception: "+e.getMessage());
            logger.error("",e.fillInStackTrace()); 
        }

        // On platforms without Desktop support the file is copied but not opened, and no message
        // is shown.
        if (Desktop.isDesktopSupported()) 
        {
            logger.debug("Desktop is Supported");
            try
            {
                File myFile = new File(temp + File.separator +pdf);
                // Opens the PDF with the application the system associates with its file type.
                Desktop.getDesktop().open(myFile);
            } 
            catch (Exception e) 
            {
                logger.error("IOException: "+e.getMessage());
            }
        }
    }

    /**
     * Returns the resource's text with lines joined by \n, so a final trailing newline is dropped.
     * Returns an empty string if the resource is missing or cannot be read.
     */
    private String loadToS( String url) 
    {
        InputStream input = null;
        BufferedReader breader = null;
        // This local name shadows the temp-directory field; here it holds the text that was read.
        String temp = "";

        try
        {
            input = this.getClass().getResourceAsStream(url);
            // A missing resource is only logged. The reader construction below then throws on the
            // null stream, and the generic catch leaves the empty result.
            if(input == null)
            {
                logger.error("Unable to get resource \"{}\" from Jar file",assetsFolder + txt);
            }
            breader = new BufferedReader(new InputStreamReader(input));   
            temp  = breader.lines().collect(Collectors.joining("\n"));
                    
            input.close();
            breader.close();
        } 
        catch (IOException ex) 
        {
            logger.error("IOException: "+ex.getMessage());
            logger.error("",ex.fillInStackTrace());
        }
        catch(Exception e)
        {
            logger.error("Exception: "+e.getMessage());
            logger.error("",e.fillInStackTrace());
        }
        
        return temp;
    }

}
