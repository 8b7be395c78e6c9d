/*
 * Holds two kinds of settings. The site fields are read once into an SSOConfigSite when the class
 * loads, while the other getters read the bundle again on every call. Each service method builds a
 * SOAP 1.1 envelope and goes through callService, which posts it to the URL the caller gives and
 * returns the text of the <method>Result element.
 */
package nets.websso.ssoclient.authcheck;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * The site's SSO settings, read from the "sso" bundle (sso.properties), and the calls to the SSO
 * service (SOAP 1.1).
 */
public class SSOConfig {

	private static final String serviceNamespace = "http://websso.nets/SSOService/";

	private static ResourceBundle bundle = ResourceBundle.getBundle("sso");

	/**
	 * Must stay below bundle: static fields initialize in source order, and loadSite reads through
	 * Setting. A key missing at this point makes the whole class fail to initialize.
	 */
	private static SSOConfigSite site = loadSite();

	private static SSOConfigSite loadSite() {
		SSOConfigSite site = new SSOConfigSite();
		site.setSSODomain(Setting("WEBSSO_SSODOMAIN"));
		site.setSSODomainTokenName(Setting("WEBSSO_SSODOMAIN_TOKEN_NAME"));
		site.setSSODomainTokenEncKey(Setting("WEBSSO_SSODOMAIN_TOKEN_ENCKEY"));
		// A value that matches no option's toString, for example "AES" in place of "AES128", gives
		// Invalid rather than an error. Crypto then throws when the type is used.
		site.setSSODomainEncType(ByName(Setting("WEBSSO_SSODOMAIN_ENCTYPE"),
				new CryptEncType[] { CryptEncType.DES, CryptEncType.TripleDES,
						CryptEncType.AES128, CryptEncType.AES192,
						CryptEncType.AES256, CryptEncType.SEED128,
						CryptEncType.Invalid }));
		site.setSSOJoinOpt(ByName(Setting("WEBSSO_SSO_JOIN"),
				new SSOJoinOption[] { SSOJoinOption.SSOJoin,
						SSOJoinOption.SSONoJoin, SSOJoinOption.Invalid }));
		site.setSSODomainCookieName(Setting("WEBSSO_SSODOMAIN_COOKIE_NAME"));
		site.setSSODomainCookieEncKey(Setting("WEBSSO_SSODOMAIN_COOKIE_ENCKEY"));

		// name:Y for an encrypted value, name:N for a plain one, separated by commas
		String[] cookies = Util.Split(Setting("WEBSSO_SSODOMAIN_COOKIE_LIST"), ",");
		CookieInfo[] cookieList = new CookieInfo[cookies.length];
		for (int i = 0; i < cookies.length; i++) {
			// Each entry is trimmed before it is split on ':', so " Email:Y" gives
			// CookieInfo("Email", true). Any flag other than exactly "Y" means plain, and an entry
			// with no ':' throws while the class loads.
			String[] cookie = Util.Split(cookies[i].trim(), ":");
			cookieList[i] = new CookieInfo(cookie[0], cookie[1].equals("Y"));
		}
		site.setCookieList(cookieList);

		site.setSSOSite(Setting("WEBSSO_SITE_DOMAIN"));
		site.setACLJoinYN(Setting("WEBSSO_SITE_ACL_JOIN"));
		return site;
	}

	/** The option whose name is the value; the last option (Invalid) when none is */
	private static <T> T ByName(String value, T[] options) {
		// Stops one short so the last option is never matched by name and is only returned as the
		// fallback. options must not be empty.
		for (int i = 0; i < options.length - 1; i++) {
			if (options[i].toString().equals(value)) {
				return options[i];
			}
		}
		return options[options.length - 1];
	}

	static String Setting(String key) {
		// Every value is trimmed, URLs and keys included. getString throws
		// MissingResourceException for an absent key.
		return bundle.getString(key).trim();
	}

	public static String SSODomain() {
		return site.getSSODomain();
	}

	public static String SSODomainTokenName() {
		return site.getSSODomainTokenName();
	}

	public static String SSODomainTokenEncKey() {
		return site.getSSODomainTokenEncKey();
	}

	public static CryptEncType SSODomainEncType() {
		return site.getSSODomainEncType();
	}

	public static SSOJoinOption IsSSO() {
		return site.getSSOJoinOpt();
	}

	/** The name of the SSO domain's multi-value cookie */
	public static String SSODomainAddCookie() {
		return site.getSSODomainCookieName();
	}

	public static String SSODomainCookieEncKey() {
		return site.getSSODomainCookieEncKey();
	}

	public static CookieInfo[] SSODomainCookieInfos() {
		return site.getCookieList();
	}

	public static String SiteDomain() {
		return site.getSSOSite();
	}

	public static String SiteACLJoinYN() {
		return site.getACLJoinYN();
	}

	public static String AuthCheckPage() {
		return Setting("WEBSSO_AUTHCHECK_PAGE");
	}

	public static String LogoffPage() {
		return Setting("WEBSSO_LOGOFF_PAGE");
	}

	public static String ReturnURLTagName() {
		return Setting("WEBSSO_RETURNURL_TAGNAME");
	}

	public static String ACLYN() {
		return Setting("WEBSSO_ACL_YN");
	}

	/** Login timeout in minutes */
	public static int TimeOut() {
		// Read and parsed on each call, so a value that is not a whole number throws
		// NumberFormatException here, not at load time.
		return Integer.parseInt(Setting("WEBSSO_TIMEOUT"));
	}

	/** Session check interval in minutes */
	public static int SesstionTimeOut() {
		return Integer.parseInt(Setting("WEBSSO_SESSION_TIMEOUT"));
	}

	public static SessionEnableOption IsSession() {
		return ByName(Setting("WEBSSO_SESSION"), new SessionEnableOption[] {
				SessionEnableOption.SessionEnabled,
				SessionEnableOption.SessionDisabled,
				SessionEnableOption.Invalid });
	}

	public static ClientIPCheckOption IsClientIPCheck() {
		return ByName(Setting("WEBSSO_CLIENTIP_CHECK"),
				new ClientIPCheckOption[] { ClientIPCheckOption.IPChecking,
						ClientIPCheckOption.IPNoChecking,
						ClientIPCheckOption.Invalid });
	}

	/** "True" or "False" */
	public static String ExpireEnabled() {
		return Setting("WEBSSO_EXPIRE_ENABLED");
	}

	/** Hours from the first login */
	public static String ExpireTime() {
		return Setting("WEBSSO_EXPIRE_TIME");
	}

	/** An error code as text, "0" when the token is valid */
	public static String IsValidAuthCookie(String encryptedToken,
			String domain, String userIP, String updateTime, String soapUrl)
			throws Exception {
		return callService(soapUrl, "IsValidAuthCookie", new String[] {
				"encryptedToken", "domain", "userIP", "updateTime" },
				new String[] { encryptedToken, domain, userIP, updateTime });
	}

	/** "T|..." or "F|code" */
	public static String UpdateLoginSessionTime(String encryptedToken,
			String domain, String updateTime, String soapUrl) throws Exception {
		return callService(soapUrl, "UpdateLoginSessionTime", new String[] {
				"encryptedToken", "domain", "updateTime" }, new String[] {
				encryptedToken, domain, updateTime });
	}

	/** "T|A" allowed, "T|D" denied or "F|code" */
	public static String CheckACL(String encryptedToken, String siteDomain,
			String soapUrl) throws Exception {
		return callService(soapUrl, "CheckACL", new String[] {
				"encryptedToken", "siteDomain" }, new String[] {
				encryptedToken, siteDomain });
	}

	/** "True" or "False" */
	public static String CheckAvailable(String soapUrl) throws Exception {
		return callService(soapUrl, "CheckAvailable", new String[0],
				new String[0]);
	}

	public static void LogSSOSiteConnect(String encryptedToken, String domain,
			String ssoSite, String soapUrl) throws Exception {
		callService(soapUrl, "LogSSOSiteConnect", new String[] {
				"encryptedToken", "domain", "ssoSite" }, new String[] {
				encryptedToken, domain, ssoSite });
	}

	/** Posts the SOAP call and returns the text of its MethodResult; throws when the call fails */
	private static String callService(String soapUrl, String method,
			String[] names, String[] values) throws Exception {
		// The method element declares the service namespace as default, so the parameter elements
		// inside it share that namespace. Only the values are escaped; method and parameter names
		// go in as given.
		StringBuilder envelope = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Body><" + method + " xmlns=\""
						+ serviceNamespace + "\">");
		for (int i = 0; i < names.length; i++) {
			// & is replaced first, or the & in &lt; would be escaped again. For example, "a<b"
			// becomes "a&lt;b", not "a&amp;lt;b".
			envelope.append("<" + names[i] + ">"
					+ values[i].replace("&", "&amp;").replace("<", "&lt;")
							.replace(">", "&gt;") + "</" + names[i] + ">");
		}
		envelope.append("</" + method + "></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(soapUrl)
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The header value is the namespace followed by the method name, wrapped in double quotes.
		conn.setRequestProperty("SOAPAction", "\"" + serviceNamespace + method
				+ "\"");
		ConnectionUtil.connect(conn);
		// Closing the stream completes the request body before the response is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// HttpURLConnection.getInputStream throws IOException for an error status such as a SOAP
		// fault's 500, so a failed call reaches the caller as an exception.
		try (InputStream in = conn.getInputStream()) {
			// Matching by namespace and local name makes the prefix the service uses irrelevant;
			// only the first match is read.
			NodeList result = factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(serviceNamespace, method + "Result");
			if (result.getLength() == 0) {
				throw new Exception("The SSO service gave no " + method
						+ "Result");
			}
			// getTextContent joins any nested text, and an empty element gives "".
			return result.item(0).getTextContent();
		}
	}
}
