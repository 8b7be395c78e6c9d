package nets.websso.ssoclient.authcheck;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the SSO service at WEBSSO_SSOSERVICE_URL can be reached.
 */
public class CheckServer {

	public static boolean isAlive() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					SSOConfig.Setting("WEBSSO_SSOSERVICE_URL")).openConnection();
			ConnectionUtil.connect(conn);
			conn.disconnect();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
