package com.ibm.tip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class tipredirector
 */
public class tipredirector extends HttpServlet implements Servlet {
    // Env variable containing the Install location
    private static final String PREF_TIP_HOME = "WAS_HOME"; // Env variable.

    // Relative path of the TIPPortDef properties file
    private static final String TIP_CONFIG_FILE_PATH = "/properties/TIPPortDef.properties";

    // Cached install location
    private static String tipHome_ = null;

    private static final String TIP_PROPS_FILE_PATH = "/properties/tip.properties";

    

    /*
     * Redirects the request to the admin console on the secure admin port.
     */
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException,
            IOException {
        try {
            // If either file or key is missing, the exception is caught below and an error is
            // sent instead of a redirect.
            final String hostname = readTIPPropsFile();

            // open the config file and read port number info
            final String adminhttpsPort = readTIPPortDefFile();

            String url = "https://" + hostname + ":" + adminhttpsPort + "/ibm/console" ;
            response.sendRedirect(url);
            
        } catch (Exception e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
    }

    /**
     * Reads the secure admin port from the TIPPortDef.properties file
     * 
     * @return String the secure admin port
     * @throws Exception
     *             if the file cannot be read or the port is not set
     */
    private static String readTIPPortDefFile() throws Exception {
        final String tipHome = getTIPHome();
        assert (tipHome != null);

        final String configFileName = tipHome + TIP_CONFIG_FILE_PATH;
        // Asserts run only with -ea; otherwise a missing file shows up as FileNotFoundException
        // from the stream constructor.
        assert (new File(configFileName).exists()) : "TIPPortDef properties file does not exist: " + configFileName;

        final InputStream inStream = new FileInputStream(configFileName);
        try {
            final Properties props = new Properties();
            props.load(inStream);
            // Property keys are case-sensitive, so the key must match exactly.
            final String adminSecurePort = props.getProperty("WC_adminhost_secure");

            if (adminSecurePort == null) {
                throw new Exception("Port not found in: " + configFileName);
            }

            return adminSecurePort;
        } finally {
            // The stream is closed whether loading succeeds or the missing-key check throws.
            inStream.close();
        }
    }

    /**
     * Gets the install location for TIP.
     * 
     * @return String Installation directory for TIP
     */
    private static String getTIPHome() {
        // The variable is read once and cached; a null result is not cached, so the lookup repeats
        // until it is set.
        if (tipHome_ == null) {
            tipHome_ = System.getenv(PREF_TIP_HOME);

            if (tipHome_ != null) {
                // Quotes are removed so a quoted value such as "/opt/tip" still joins with the
                // relative paths, giving /opt/tip/properties/tip.properties.
                tipHome_ = tipHome_.replaceAll("\"", "");
            }
        }

        return tipHome_;
    }

    /**
     * Reads the host name from the tip.properties file
     * 
     * @return String the host name
     * @throws Exception
     *             if the file cannot be read or the host name is not set
     */
    private static String readTIPPropsFile() throws Exception {
        final String tipHome = getTIPHome();
        assert (tipHome != null);

        final String configFileName = tipHome + TIP_PROPS_FILE_PATH;
        assert (new File(configFileName).exists()) : "TIPPortDef properties file does not exist: " + configFileName;

        final InputStream inStream = new FileInputStream(configFileName);
        try {
            final Properties props = new Properties();
            props.load(inStream);
            final String hostname = props.getProperty("Hostname");

            if (hostname == null) {
                throw new Exception("Hostname not found in: " + configFileName);
            }

            return hostname;
        } finally {
            inStream.close();
        }
    }
}
