package com.lanvebex.cloud_checker.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing the proxy launcher authentication window.
 */
public class X53ProxyUIFrame extends JFrame implements ActionListener, WindowListener {

    /**
     * The frame holds no credentials itself. Each exit path (OK, Cancel, close box, dispose) calls
     * notify on this monitor once, which wakes one thread waiting on it.
     */
    private static final Logger logger = LoggerFactory.getLogger(X53ProxyUIFrame.class);
    private JButton pSubmitButton;
    private JButton pCancelButton;
    private JPanel pCredentailsPanel;
    private JPanel pUserPanel;
    private JPanel pPasswordPanel;
    private JPanel pSubmitPanel;
    private JPanel pCancelPanel;
    private JPanel pMainPanel;
    private JPanel pMsgPanel;
    private JPanel pUserMainPanel;
    private JPanel pPassMainPanel;
    private JPanel pButtonMainPanel;
    private JLabel pMessageLabel1;
    private JLabel pMessageLabel2;
    private JLabel pUserLabel;
    private JLabel pPasswordLabel;
    private JTextField pUserText;
    private JTextField pPasswordText;

    /**
     * Monitor supplied by the caller; it must not be null, because every exit path synchronizes on
     * it.
     */
    private Object lock = null;
    private String action = null;
    private boolean bOkPressed = false;

    /**
     * These English defaults stay in effect when the resource bundle cannot be loaded. If a key is
     * missing, the lookups after it also keep their defaults, since the fields are assigned in
     * order.
     */
    private String proxyMessage1 = "Your internet connection uses a proxy server.";
    private String proxyMessage2 = "Enter the proxy server credentials to complete your connection to 3DEXPERIENCE.";

    private String proxyTitle = "Authentication required";

    private String proxyUsername = "User name";
    private String proxyPassword = "Proxy password";

    private String okBtnLabel = "Ok";
    private String cancelBtnLabel = "Cancel";

    /**
     * This table is static, so it is shared by every instance. Each OK press overwrites the same
     * two keys, "proxyuser" and "proxypassword".
     */
    public static Hashtable proxyDetailsTable = new Hashtable();

    /**
     * Constructs a new {@code X53ProxyUIFrame} instance.
     * Initializes the UI components, reads resource strings, and sets up event listeners.
     *
     * @param lock the synchronization object used for thread coordination
     */
    public X53ProxyUIFrame(Object lock) {
        this.lock = lock;
        String reqHostIP = "";
        String reqPortNo = "";
        String reqProtocol = "";
        try {
            ResourceBundle proxyResourceBundle = ResourceBundle.getBundle("iefClientStringResourceBundle", Locale.getDefault());
            proxyTitle = proxyResourceBundle.getString("iefclient.proxy.title");
            proxyMessage1 = proxyResourceBundle.getString("iefclient.proxy.message1");
            proxyMessage2 = proxyResourceBundle.getString("iefclient.proxy.message2");
            proxyUsername = proxyResourceBundle.getString("iefclient.proxy.username");
            proxyPassword = proxyResourceBundle.getString("iefclient.proxy.password");
            okBtnLabel = proxyResourceBundle.getString("iefclient.proxy.okbtnlabel");
            cancelBtnLabel = proxyResourceBundle.getString("iefclient.proxy.cancelbtnlabel");
        } catch (Exception exp) {
            logger.error("", exp.fillInStackTrace());
        }
        pMsgPanel = new JPanel();
        pMsgPanel.setLayout(new GridLayout(2,1));
        pMessageLabel1 = new JLabel(proxyMessage1,SwingConstants.LEFT);
        pMsgPanel.add(pMessageLabel1);
        pMessageLabel2 = new JLabel(proxyMessage2,SwingConstants.LEFT);
        pMsgPanel.add(pMessageLabel2);
        pMsgPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        pUserLabel = new JLabel(proxyUsername+":",SwingConstants.RIGHT);
        pUserText = new JTextField(15);
        pUserPanel = new JPanel();
        pUserPanel.add(pUserText);

        pUserMainPanel = new JPanel();
        pUserMainPanel.setLayout(new FlowLayout());
        pUserMainPanel.add(pUserLabel);
        pUserMainPanel.add(pUserPanel);

        pPasswordLabel = new JLabel(proxyPassword+":",SwingConstants.RIGHT);
        // The password field is held as a JTextField, so getText is what reads it back in
        // actionPerformed.
        pPasswordText = new JPasswordField(15);
        pPasswordPanel = new JPanel();
        pPasswordPanel.add(pPasswordText);

        pPassMainPanel = new JPanel();
        pPassMainPanel.setLayout(new FlowLayout());
        pPassMainPanel.add(pPasswordLabel);
        pPassMainPanel.add(pPasswordPanel);

        pCredentailsPanel = new JPanel();
        pCredentailsPanel.setLayout(new GridLayout(2,1));
        pCredentailsPanel.add(pUserMainPanel);
        pCredentailsPanel.add(pPassMainPanel);

        pSubmitButton = new JButton(okBtnLabel);
        pSubmitPanel = new JPanel();
        pSubmitPanel.add(pSubmitButton);

        pCancelButton = new JButton(cancelBtnLabel);
        pCancelPanel = new JPanel();
        pCancelPanel.add(pCancelButton);

        pButtonMainPanel = new JPanel();
        pButtonMainPanel.setLayout(new FlowLayout());
        pButtonMainPanel.add(pSubmitPanel);
        pButtonMainPanel.add(pCancelPanel);

        pMainPanel = new JPanel();
        // GridLayout gives three equal rows: the messages, then the credentials, then the buttons.
        // Setting the border between the adds does not affect their order.
        pMainPanel.setLayout(new GridLayout(3,1));
        pMainPanel.add(pMsgPanel);
        pMainPanel.add(pCredentailsPanel);
        pMainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pMainPanel.add(pButtonMainPanel);

        add(pMainPanel, BorderLayout.CENTER);

        pSubmitButton.addActionListener(this);
        pCancelButton.addActionListener(this);
        addWindowListener(this);
        setTitle(proxyTitle);

        // Setting the logo
        StringBuffer installPathBuffer = new StringBuffer();
        // The leading separator makes this path absolute from the filesystem root, not relative to
        // the working directory.
        installPathBuffer.append(File.separator).append("resources").append(File.separator)
                .append("graphic").append(File.separator).append("icons")
                .append(File.separator).append("3DSCompass.png");

        System.out.println(installPathBuffer.toString());
        ImageIcon img = new ImageIcon(installPathBuffer.toString());
        this.setIconImage(img.getImage());
    }

    /**
     * Handles button click events (OK/Cancel).
     * Stores proxy credentials if OK is pressed, and notifies waiting threads.
     *
     * @param actionEvent the event object containing information about the action
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // getActionCommand() returns the text of the clicked button
        String actionCommand = actionEvent.getActionCommand();
        action = actionCommand;

        // The action command defaults to the button text, so clicks are matched against the same
        // localized labels that were used to build the buttons.
        if (actionCommand.equals(okBtnLabel)) {
            String proxyUser = pUserText.getText();
            String proxyPassword = pPasswordText.getText();
            // Hashtable rejects null values, so null is replaced with an empty string. Typed text
            // equal to "null" in any case is also stored as an empty string.
            if (proxyUser == null || "null".equalsIgnoreCase(proxyUser)) {
                proxyUser = "";
            }
            if (proxyPassword == null || "null".equalsIgnoreCase(proxyPassword)) {
                proxyPassword = "";
            }

            proxyDetailsTable.put("proxyuser", proxyUser);
            proxyDetailsTable.put("proxypassword", proxyPassword);
            // The flag is stored before the synchronized block. The waiter therefore sees it once
            // it reacquires the lock.
            bOkPressed = true;
            synchronized (lock) {
                lock.notify();
            }
            // Disposing fires windowClosed. Because action is already set, that handler does
            // nothing, so no second notify is sent.
            setVisible(false);
            dispose();
        }

        if (actionCommand.equals(cancelBtnLabel)) {
            bOkPressed = false;
            synchronized (lock) {
                lock.notify();
            }
            setVisible(false);
            dispose();
        }
    }

    /**
     * Returns whether the OK button was pressed.
     *
     * @return {@code true} if the OK button was pressed, {@code false} otherwise
     */
    public boolean isOkPressed() {
        return bOkPressed;
    }

    /**
     * Returns the action name performed (the clicked button label, "Closed" or "Closing").
     *
     * @return the name of the action performed
     */
    public String getActionName() {
        return action;
    }

    /**
     * Handles window activation; currently not used in proxy workflow.
     *
     * @param arg0 the window event containing window activation information
     */
    @Override
    public void windowActivated(WindowEvent arg0) {
        // Nothing to do
    }

    /**
     * Handles the window being closed programmatically.
     * If no explicit action (OK/Cancel) was selected, this defaults to "Closed".
     *
     * @param arg0 the window event containing window closing information
     */
    @Override
    public void windowClosed(WindowEvent arg0) {
        // This acts only when neither a button nor the close box has set action first, for example
        // when dispose is called from elsewhere.
        if (action == null) {
            action = "Closed";
            synchronized (lock) {
                lock.notify();
            }
            setVisible(false);
            dispose();
        }
    }

    /**
     * Handles the user closing the window (e.g., using the "X" button).
     * Sets the action to "Closing" and notifies waiting threads.
     *
     * @param arg0 the window event containing window closing information
     */
    @Override
    public void windowClosing(WindowEvent arg0) {
        // This overwrites any earlier action without checking it. The dispose below then reaches
        // windowClosed with action already set, so only one notify is sent.
        action = "Closing";
        synchronized (lock) {
            lock.notify();
        }
        setVisible(false);
        dispose();
    }

    /**
     * Handles window deactivation; no action required.
     *
     * @param arg0 the window event containing window deactivation information
     */
    @Override
    public void windowDeactivated(WindowEvent arg0) {
        // Nothing to do
    }

    /**
     * Handles window deiconification; no action required.
     *
     * @param arg0 the window event containing deiconification information
     */
    @Override
    public void windowDeiconified(WindowEvent arg0) {
        // Nothing to do
    }

    /**
     * Handles window iconification; no action required.
     *
     * @param arg0 the window event containing iconification information
     */
    @Override
    public void windowIconified(WindowEvent arg0) {
        // Nothing to do
    }

    /**
     * Handles window opening; no action required.
     *
     * @param arg0 the window event containing window opening information
     */
    @Override
    public void windowOpened(WindowEvent arg0) {
        // Nothing to do
    }
}
