package nets.websso.ssoclient.authcheck;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie, encoding, date and settings helpers shared by the classes of this package.
 */
public class Util {

	/** Returns the cookie of that name, or null when it is absent or there are no cookies */
	public static Cookie getCookie(Cookie[] cookies, String name) {
		if (cookies == null) {
			return null;
		}
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals(name)) {
				return cookies[i];
			}
		}
		return null;
	}

	public static String GetCookieValue(Cookie[] cookies, String name,
			String defaultValue) {
		Cookie cookie = getCookie(cookies, name);
		if (cookie == null || cookie.getValue() == null) {
			return defaultValue;
		}
		return cookie.getValue();
	}

	public static void SetCookie(HttpServletResponse res, String name,
			String value, String path, String domain) {
		res.addCookie(newCookie(name, value, path, domain));
	}

	/** Expires the cookie in the browser */
	public static void DelCookie(HttpServletRequest req,
			HttpServletResponse res, String name, String path, String domain) {
		Cookie cookie = newCookie(name, "", path, domain);
		cookie.setMaxAge(0);
		res.addCookie(cookie);
	}

	private static Cookie newCookie(String name, String value, String path,
			String domain) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath(path);
		cookie.setDomain(domain);
		return cookie;
	}

	/**
	 * Returns the sub-values of the multi-value cookie cookieName, whose value reads
	 * k1=v1&k2=v2 with URL-encoded parts. Empty when the cookie is absent.
	 */
	public static Dictionary<String, String> GetCookieNameCollection(
			Cookie[] cookies, String cookieName) throws Exception {
		Dictionary<String, String> values = new Hashtable<String, String>();
		String cookieValue = GetCookieValue(cookies, cookieName, "");
		if (cookieValue.equals("")) {
			return values;
		}
		String[] pairs = Split(cookieValue, "&");
		for (int i = 0; i < pairs.length; i++) {
			int sep = pairs[i].indexOf('=');
			if (sep > 0) {
				values.put(URLDecode(pairs[i].substring(0, sep), "UTF8"),
						URLDecode(pairs[i].substring(sep + 1), "UTF8"));
			}
		}
		return values;
	}

	public static String URLEncode(String value, String enc) throws Exception {
		return URLEncoder.encode(value, enc);
	}

	public static String URLDecode(String value, String enc) throws Exception {
		return URLDecoder.decode(value, enc);
	}

	/** Splits on the literal separator, keeping empty fields */
	public static String[] Split(String value, String sep) {
		return value.split(Pattern.quote(sep), -1);
	}

	/** Format 1, the only one the callers use: yyyyMMddHHmmss */
	public static String DateToString(int format, Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	public static Date NowDateTime() {
		return new Date();
	}

	/** Now, moved by amount of the Calendar field */
	public static Date NowDateTime(int field, int amount) {
		Calendar now = Calendar.getInstance();
		now.add(field, amount);
		return now.getTime();
	}

	/** Minutes added to now before the timeouts are compared */
	public static int GetBufferTime() {
		return Integer.parseInt(SSOConfig.Setting("WEBSSO_BUFFER_TIME"));
	}

	/** "redirect" or "script" */
	public static String GetSubmitNextUrlOpt() {
		return SSOConfig.Setting("WEBSSO_SUBMIT_NEXTURL_OPT");
	}

	/** "top" or "self" */
	public static String GetScriptOpt() {
		return SSOConfig.Setting("WEBSSO_SCRIPT_OPT");
	}

	public static boolean IsMatchIP(String ip, String otherIP) {
		return ip.equals(otherIP);
	}
}
