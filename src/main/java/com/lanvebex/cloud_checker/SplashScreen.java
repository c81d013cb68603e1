/*
 * Shows a borderless, centred window holding a splash image above an animated loader image,
 * through one lazily created shared instance. Callers get the instance from getInstance(), open
 * the window with one of the three Initialize methods, and later close it with CloseSpashScreen or
 * CloseSplashScreenFinal. The frame and its labels live in static fields, so each Initialize call
 * replaces them and the close methods act on the most recently built frame. When the noMessageBox
 * flag is true, every method skips the window work, so the same call sequence runs without a
 * display.
 */
package com.lanvebex.cloud_checker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a non clickable and un-decorated JFrame with a image in it
 */
public class SplashScreen {
    private final static Logger logger = LoggerFactory.getLogger(SplashScreen.class);
    /**
     * Shared by all methods: reassigned on every Initialize call and read by both close methods,
     * which therefore need an earlier Initialize call made with noMessageBox false.
     */
    private static JLabel label = null;
    private static JLabel label_loader = null;
    private static JFrame frame = null;
    /**
     * Created on the first getInstance() call and then returned for the life of the class.
     */
    private static SplashScreen instance;

    private boolean isInitialized = false;

    //Private Constructor to restrict instantiation of this class
    private SplashScreen()
    {

    }

    /**
     * Display splash screen for 10 seconds
     * Swing operations are not thread safe so InitializeSplashScreen
     * is synchronized to perform one at a time
     */
    synchronized public void InitializeSplashScreen_10Sec(Boolean noMessageBox)
    {
        // The three Initialize methods differ only in the centre image resource. None of them
        // schedules its own closing, so the window stays until a close method is called.
        // Synchronizing on the single instance keeps two builds from overlapping on the shared
        // fields.
        logger.info("Initializing splashscreen");
        // noMessageBox must not be null, because the negation unboxes it.
        if(!noMessageBox)
        {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);
            frame = new JFrame("Cloud Eligibility Checker");
            try
            {
                // getResource returns null for a missing image, and the ImageIcon built from it
                // then throws. The catch below logs it and the frame is never shown.
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen_10Seconds.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
            
                frame.setIconImage( new ImageIcon(urlIcon).getImage() );

                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));

                // The loader image sits along the bottom edge and the splash image fills the
                // centre.
                frame.add(label_loader, BorderLayout.SOUTH);
                frame.add(label, BorderLayout.CENTER);

                // Must stay before pack() and setVisible(), because a frame cannot change its
                // decoration once it is displayable.
                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                // If the window receives a closing event, as CloseSplashScreenFinal sends, the
                // whole JVM exits.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                // pack() right after this replaces the size with the preferred size of the two
                // labels, so the window ends up fitting the images.
                frame.setSize(1080, 600);
                frame.pack();
                // A null argument centres the window on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
            catch (Exception e)
            {
                logger.error("Exception: "+e.getMessage());
                logger.error("",e);
            }
        }  
    }

    /**
     * Display splash screen for 20 seconds
     * Swing operations are not thread safe so InitializeSplashScreen
     * is synchronized to perform one at a time
     */
    synchronized public void InitializeSplashScreen_20Sec(Boolean noMessageBox)
    {
        logger.info("Initializing splashscreen");
        if(!noMessageBox)
        {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);
            frame = new JFrame("Cloud Eligibility Checker");
            try
            {
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen_20Seconds.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
            
                frame.setIconImage( new ImageIcon(urlIcon).getImage() );

                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));

                frame.add(label_loader, BorderLayout.SOUTH);
                frame.add(label, BorderLayout.CENTER);

                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                frame.setSize(1080, 600);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
            catch (Exception e)
            {
                logger.error("Exception: "+e.getMessage());
                logger.error("",e);
            }
        }  
    }

    /**
     * Display splash screen for 30 seconds
     * Swing operations are not thread safe so InitializeSplashScreen
     * is synchronized to perform one at a time
     */
    synchronized public void InitializeSplashScreen_30Sec(Boolean noMessageBox)
    {
        logger.info("Initializing splashscreen");
        if(!noMessageBox)
        {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);
            frame = new JFrame("Cloud Eligibility Checker");
            try
            {
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen_30Seconds.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
            
                frame.setIconImage( new ImageIcon(urlIcon).getImage() );

                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));

                frame.add(label_loader, BorderLayout.SOUTH);
                frame.add(label, BorderLayout.CENTER);

                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                frame.setSize(1080, 600);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
            catch (Exception e)
            {
                logger.error("Exception: "+e.getMessage());
                logger.error("",e);
            }
        }  
    }

    /**
     * Close splash screen
     * calls dispose() which will also deallocate any native peers
     */
    public void CloseSpashScreen(Boolean noMessageBox)
    {
         if(!noMessageBox)
         {
            // dispose() releases the window without a closing event, so EXIT_ON_CLOSE is not
            // triggered and the application keeps running.
            frame.dispose();
        }
    }

    /**
     * Close splash screen
     * fires a WINDOW_CLOSING event
     */
    public void CloseSplashScreenFinal(Boolean noMessageBox)
    {
         if(!noMessageBox)
         {
            // WINDOW_CLOSING makes the frame run its default close operation, EXIT_ON_CLOSE, so
            // this ends the application rather than only removing the splash.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    //method to get instance of splash screen
    //to be synchronised to make it thread safe
    synchronized public static SplashScreen getInstance()
    {
        // Synchronized on the class, so two threads calling at once cannot both see null and
        // create separate instances.
        if(instance == null)
        {
            instance = new SplashScreen();
        }
        return instance;
    }
}
