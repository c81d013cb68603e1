/*
 * Probes TCP reachability of one SMTP host on port 587 when constructed, and reports the outcome
 * as a single check keyed "1". The constructor's probe writes true or false for the port into a
 * static map shared by all instances, so the latest probe wins. The specification, value and
 * status overrides then read entry 587 from that map, so the constructor must have run before
 * them.
 */
package com.lanvebex.cloud_checker.model;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mail service tests implementation
 */
public class Model_MailService extends AbstractModel {

        private final static Logger logger = LoggerFactory.getLogger(Model_MailService.class);
        Socket Skt;
        /**
         * Maps port to probe outcome. Every path through smtpServerConnection stores an entry, so
         * the key is present after construction.
         */
        private static Map<Integer, Boolean> _SMTPPort = new HashMap<>();

        /**
         * default constructor of the service
         */
        public Model_MailService() {

            super();
            logger.info("Started mail service tests");
            // The same host name is repeated literally in the failure text of setCheckValue, so
            // changing it means changing both.
            String url = "email-smtp.eu-west-1.amazonaws.com";
            // port 587
            smtpServerConnection(587, url);
        }

        /**
         * test the connection to the main SMTP server
         * @param port the port used
         * @param url the url of the host
         */
        private void  smtpServerConnection(final int port, final String url) {
            Socket socket = null;

            logger.debug("Checking SMTP server connection...");

            try {
                // The host-and-port constructor resolves the name and connects, blocking until it
                // succeeds or throws. No SMTP dialogue is sent, so this only proves the port is
                // reachable.
                socket = new Socket(url, port);

                if (socket.isConnected()) {
                    _SMTPPort.put(port, true);
                    logger.debug("connected on port " + port);
                } else {
                    _SMTPPort.put(port, false);
                    logger.debug("Unable to connect on port " + port);
                }

                // The socket is closed straight after the probe, since only reachability is
                // recorded.
                if(!socket.isClosed()) {
                    socket.close();
                }

            } catch(SocketException e) {
                // SocketException and UnknownHostException are subclasses of IOException, so they
                // must be caught before it. Each catch stores false for the port and differs only
                // in its log message.
                _SMTPPort.put(port, false);
                logger.error("SocketException: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            } catch(UnknownHostException e) {
                _SMTPPort.put(port, false);
                logger.error("The IP address of the host could not be determinedL: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            } catch(IOException e) {
                _SMTPPort.put(port, false);
                logger.error("I/O error occurs when creating the socket: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            } catch(SecurityException e) {
                _SMTPPort.put(port, false);
                logger.error("Security manager exists and its checkConnect method doesn't allow the operation: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            } catch(IllegalArgumentException e) {
                _SMTPPort.put(port, false);
                logger.error("Port parameter is outside the specified range of valid port values: 0 and 65535: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            } catch(Exception e) {
                // This catch-all means a probe failure never escapes the constructor; it only
                // yields a false entry.
                _SMTPPort.put(port, false);
                logger.error("Exception: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            }

        }

        /**
         * set the specifications for each test
         */
        @Override
        protected void setCheckSpecifications() {
            final List<String> _specificationsList1 = new ArrayList<>();
            _specificationsList1.add("Mailing notification server must be accessible");
            // Key "1" ties this specification to the value and status entries stored under the
            // same key.
            _specificationsMap.put("1", _specificationsList1);
        }

        /**
         * set the title of the test
         */
        @Override
        protected void setCheckName() {
            // The name is HTML markup, an icon div followed by a label div, not plain text.
            _name = "<div class=\"fonticon fonticon-mail fonticon-3x corp-steel\"></div>\r\n" +
                    "<div>Mail Service</div>";
        }

        
        /**
         * set the test output value
         */
        @Override
        protected void setCheckValue() {
            final List<String> _valueList1 = new ArrayList<>();
            // The Boolean from the map is unboxed here, which relies on the constructor having
            // stored the entry for 587.
            if(_SMTPPort.get(587)) {
                _valueList1.add("Mailing notification server is accessible.");
            } else {
                _valueList1.add("SMTP server \"email-smtp.eu-west-1.amazonaws.com\" cannot be accessed."
                    + "<br><br><strong>What to do?</strong>"
                    + "<br>You can contact your IT administrator to access the address through port 587");
            }
            _valueMap.put("1", _valueList1);
        }


        /**
         * set the output status of the test
         */
        @Override
        protected void setCheckStatus() {
            final List<Map<String, String>> _statusList1 = new ArrayList<>();

            if (_SMTPPort.get(587)) {
                final Map<String, String> statusMap = new HashMap<>();
                // The status constant is used as the map key, with a single space as its value.
                statusMap.put(status_ok, " ");
                _statusList1.add(statusMap);
            } else {
                final Map<String, String> statusMap = new HashMap<>();
                statusMap.put(status_ko, " ");
                _statusList1.add(statusMap);
                // Only the failure branch writes _globalStatus, setting it to false, so a failed
                // probe here forces the overall result to failure.
                _globalStatus = false;
            }       
            _statusMap.put("1", _statusList1);
        }
}
