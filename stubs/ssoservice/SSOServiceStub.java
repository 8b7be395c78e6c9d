/*
 * Runs an HTTP server on the port of the configured SSO service URL, with handlers for that path
 * and for the auth-check and logoff page paths. The SOAP handler takes the first element in Body
 * as the method and its children's text as parameters. It answers from the token, which is
 * decrypted with Crypto after its last 24 characters are cut and must split into seven fields. The
 * auth-check handler sets either an encrypted token cookie plus the domain's multi-value cookie,
 * or error cookies. Both auth-check and logoff redirect to the query's return URL, and user IDs
 * given at start make CheckACL answer T|D.
 */
package ssoservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nets.websso.ssoclient.authcheck.CookieInfo;
import nets.websso.ssoclient.authcheck.Crypto;
import nets.websso.ssoclient.authcheck.SSOConfig;
import nets.websso.ssoclient.authcheck.Util;

/**
 * STAND-IN for the central SSO server, which can't be had here; it is not the real service. It
 * serves the SSO service (SOAP), the auth-check page and the logoff page at the URLs of
 * sso.properties, and reads and issues tokens with the library's own Crypto and settings. The
 * arguments are the user IDs that CheckACL denies.
 */
public class SSOServiceStub {

	private final Set<String> deniedUsers;

	private SSOServiceStub(String[] deniedUsers) {
		this.deniedUsers = new HashSet<String>(Arrays.asList(deniedUsers));
	}

	public static void main(String[] args) throws Exception {
		Start(args);
		System.out.println("SSO service stand-in started; denied users: "
				+ Arrays.toString(args));
	}

	public static HttpServer Start(String... deniedUsers) throws Exception {
		SSOServiceStub stub = new SSOServiceStub(deniedUsers);
		URL serviceUrl = new URL(ResourceBundle.getBundle("sso").getString(
				"WEBSSO_SSOSERVICE_URL"));
		HttpServer server = HttpServer.create(new InetSocketAddress(
				serviceUrl.getPort()), 0);
		server.createContext(serviceUrl.getPath(), stub::service);
		server.createContext(new URL(SSOConfig.AuthCheckPage()).getPath(),
				stub::authCheck);
		server.createContext(new URL(SSOConfig.LogoffPage()).getPath(),
				stub::logoff);
		server.start();
		return server;
	}

	/** The SOAP service: answers the call in the Body with <MethodResult> */
	private void service(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node call = factory.newDocumentBuilder()
					.parse(exchange.getRequestBody())
					.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (!(call instanceof Element)) {
				call = call.getNextSibling();
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				params.put(n.getLocalName(), n.getTextContent());
			}
			String method = call.getLocalName();
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\">"
					+ "<" + method + "Result>" + answer(method, params) + "</" + method + "Result>"
					+ "</" + method + "Response></soap:Body></soap:Envelope>";
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		exchange.close();
	}

	private String answer(String method, Map<String, String> params) {
		if (method.equals("CheckAvailable")) {
			return "True";
		}
		String[] token = readToken(params.get("encryptedToken"));
		switch (method) {
		case "IsValidAuthCookie":
			return token == null ? "-24"
					: token[2].equals(params.get("userIP")) ? "0" : "-12";
		case "UpdateLoginSessionTime":
			return token == null ? "F|-24" : "T|" + params.get("updateTime");
		case "CheckACL":
			return token == null ? "F|-24"
					: deniedUsers.contains(token[1]) ? "T|D" : "T|A";
		case "LogSSOSiteConnect":
			System.out.println("site connect: user "
					+ (token == null ? "(unreadable token)" : token[1])
					+ ", domain " + params.get("domain") + ", site "
					+ params.get("ssoSite"));
			return "";
		}
		throw new IllegalArgumentException("no such method: " + method);
	}

	/** The token's fields, or null when it does not decrypt */
	private static String[] readToken(String encryptedToken) {
		try {
			String[] values = Util.Split(Crypto.getInstance().DecryptToken(
					SSOConfig.SSODomainEncType(), encryptedToken.substring(0,
							encryptedToken.length() - 24)), "|");
			return values.length == 7 ? values : null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The auth-check page: with userid, signs that user in (token cookie and the SSO domain's
	 * multi-value cookie); without it, answers AUTHCHK=F and AUTHERR=-30. Both go back to the
	 * return URL.
	 */
	private void authCheck(HttpExchange exchange) throws IOException {
		try {
			Dictionary<String, String> query = query(exchange);
			String userID = query.get("userid");
			if (userID == null) {
				addCookie(exchange, "AUTHCHK=F");
				addCookie(exchange, "AUTHERR=-30");
			} else {
				String now = Util.DateToString(1, Util.NowDateTime());
				String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
				// authTime|userID|IP|sessionTime|firstLoginTime|ACL value|session part
				String token = Crypto.getInstance().EncryptToken(
						now + "|" + userID + "|" + ip + "|" + now + "|" + now
								+ "||" + randomHex(4)) + randomHex(12);
				addCookie(exchange, SSOConfig.SSODomainTokenName() + "=" + token);

				StringBuilder values = new StringBuilder();
				for (CookieInfo info : SSOConfig.SSODomainCookieInfos()) {
					String value = query.get(info.Name());
					if (value == null) {
						continue;
					}
					if (info.IsEnc()) {
						value = Crypto.getInstance().EncryptToken(
								SSOConfig.SSODomainEncType(),
								SSOConfig.SSODomainCookieEncKey(), value);
					}
					values.append((values.length() == 0 ? "" : "&")
							+ Util.URLEncode(info.Name(), "UTF8") + "="
							+ Util.URLEncode(value, "UTF8"));
				}
				addCookie(exchange, SSOConfig.SSODomainAddCookie() + "=" + values);
				addCookie(exchange, "AUTHCHK=; Max-Age=0");
			}
			redirect(exchange, query);
		} catch (Exception ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	/** The logoff page: expires the token cookie and goes back to the return URL */
	private void logoff(HttpExchange exchange) throws IOException {
		addCookie(exchange, SSOConfig.SSODomainTokenName() + "=; Max-Age=0");
		try {
			redirect(exchange, query(exchange));
		} catch (Exception ex) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	/** The query string, which reads like the SSO domain's multi-value cookie */
	private static Dictionary<String, String> query(HttpExchange exchange)
			throws Exception {
		String raw = exchange.getRequestURI().getRawQuery();
		return Util.GetCookieNameCollection(new Cookie[] { new Cookie("query",
				raw == null ? "" : raw) }, "query");
	}

	private static void addCookie(HttpExchange exchange, String cookie) {
		exchange.getResponseHeaders().add("Set-Cookie",
				cookie + "; Domain=" + SSOConfig.SSODomain() + "; Path=/");
	}

	private static void redirect(HttpExchange exchange,
			Dictionary<String, String> query)
			throws IOException {
		exchange.getResponseHeaders().set("Location",
				query.get(SSOConfig.ReturnURLTagName()));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static String randomHex(int bytes) {
		byte[] random = new byte[bytes];
		new SecureRandom().nextBytes(random);
		return HexFormat.of().formatHex(random);
	}
}
