package com.ibm.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the servlet as web.xml registers it, with WAS_HOME (set by Surefire) at target/was.
 */
public class tipredirectorTest {
    /**
     * Both properties files are written into this directory under the WAS_HOME path.
     */
    private static final File PROPS_DIR = new File("target/was/properties");

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        // The directory must exist before write opens files in it.
        PROPS_DIR.mkdirs();
        // Port 0 lets the OS choose the port, which get reads back from the first connector.
        server = new Server(0);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void write(final String name, final String text) throws IOException {
        // FileWriter truncates, so each call replaces the file's earlier contents.
        final FileWriter writer = new FileWriter(new File(PROPS_DIR, name));
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    private static HttpURLConnection get(final String path) throws IOException {
        final int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        final HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Without this the client would follow the 302, and the test would see the target's status
        // instead.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    @Test
    public void redirectsToTheSecureAdminConsole() throws IOException {
        write("tip.properties", "Hostname=tiphost\n");
        write("TIPPortDef.properties", "WC_adminhost_secure=16316\n");

        final HttpURLConnection conn = get("/any/path");
        assertEquals(302, conn.getResponseCode());
        assertEquals("https://tiphost:16316/ibm/console", conn.getHeaderField("Location"));
    }

    @Test
    public void sendsNoRedirectWhenAKeyIsMissing() throws IOException {
        write("tip.properties", "hostname=tiphost\n");
        write("TIPPortDef.properties", "WC_adminhost_secure=16316\n");
        assertNull(get("/").getHeaderField("Location"));

        write("tip.properties", "Hostname=tiphost\n");
        write("TIPPortDef.properties", "WC_adminhost=16316\n");
        assertNull(get("/").getHeaderField("Location"));
    }
}
