/*
 * Opens an HttpURLConnection with a time limit by running connect() on a helper thread and waiting
 * for it. An IOException from connect is rethrown to the caller. A connect still pending when the
 * wait ends is disconnected and reported as a timeout.
 */
package nets.websso.ssoclient.authcheck;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ResourceBundle;

public class ConnectionUtil {

    /**
     * Read once at class load from the sso bundle, so a missing key or non-numeric value fails
     * class initialization. A value of 0 makes join wait without limit.
     */
    private static long timeoutMillis = Long.parseLong(ResourceBundle.getBundle("sso").getString("SITESERVER_TIMEOUT"));

    public static void connect(HttpURLConnection conn) throws IOException, InterruptedException {
    	ConnectionThread thread = new ConnectionThread(conn);
    	thread.start();
    	thread.join(timeoutMillis);
    	if (thread.getException() != null) {
    	    // Checked before connected, so a failed connect surfaces its own IOException rather
    	    // than the timeout message.
    	    throw thread.getException();
    	} else if (!thread.isConnected()) {
    	    thread.disconnect();
    	    throw new IOException("Connection Timeout");
    	}
    }

    protected static class ConnectionThread extends Thread {

    	boolean connected = false;
    	HttpURLConnection conn;
    	IOException exception = null;

    	public ConnectionThread(HttpURLConnection conn) {
    	    this.conn = conn;

    	}

    	public void run() {
    	    try {
    		conn.connect();
    		connected = true;
    	    } catch (IOException e) {
    		exception = e;
    	    }
    	}

    	public IOException getException() {
    	    return exception;
    	}

    	public boolean isConnected() {
    	    return connected;
    	}

    	public void disconnect() {
    	    conn.disconnect();
    	}
        }
}
