/*
 * Checks whether the current servlet request carries a usable single sign-on token cookie and,
 * when it does not, sends the browser to the sign-on server's check or logoff page. A caller
 * builds one instance per request, calls CheckLogon with a check level, then reads UserID,
 * ErrorNumber and ErrorString or calls TrySSO. CheckLogon validates the token first (presence
 * only, local decryption through AuthToken, or server delegation), then on success logs a site
 * connect once and runs an ACL check, caching both outcomes in cookies. errCode and errMsg are
 * shared state that many methods overwrite, so the last writer wins.
 */
package nets.websso.ssoclient.authcheck;

import java.util.Dictionary;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class AuthCheck {

	/**
	 * Script prefixes that, with htmlRedirectBody appended after the target URL, move either the
	 * top window or the current frame to that URL.
	 */
	private static String htmlRedirectHeaderTop = "<script language='javascript' type='text/javascript'>"
			+ "function OnSubmit(){top.document.location='";
	private static String htmlRedirectHeaderSelf = "<script language='javascript' type='text/javascript'>"
			+ "function OnSubmit(){document.location='";

	private static String htmlRedirectBody = "';} OnSubmit();</script>";

	private static String logCookieName = "SiteLog";
	private static String aclChkCookieName = "ACLChk";

	/**
	 * Holds the most recent error from any step; it is only reset in the constructor and for an
	 * unknown check level.
	 */
	private int errCode = ErrorCode.NO_ERR;
	private String errMsg = "";
	private String thisUrl = "";
	private String thisIP = "";
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private String domain = "";
	private String ssoSite = "";

	private String userID = "";
	private Dictionary ssoDomainAddCookies;

	public AuthCheck(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		this.request = req;
		this.response = res;
		this.errCode = ErrorCode.NO_ERR;

		// The server name is sent as the ssosite parameter and is the cookie domain for the
		// SiteLog and ACLChk cookies.
		ssoSite = this.request.getServerName();

		String queryString = request.getQueryString();
		if (queryString != null && !queryString.equals("")) {
			this.thisUrl = HttpUtils.getRequestURL(req).toString() + "?"
					+ queryString;
		} else {
			this.thisUrl = HttpUtils.getRequestURL(req).toString();
		}

		// Token checks use getRemoteAddr directly, so thisIP is only reported through
		// ThisServerIP.
		if (this.request.getHeader("X-Forwarded-For") == null) {
			this.thisIP = this.request.getRemoteAddr();
		} else {
			this.thisIP = this.request.getHeader("X-Forwarded-For"); // Proxy
																		// Server
		}

		// The SSO cookie domain, used for token validation and for deleting the AUTHERR cookie.
		this.domain = SSOConfig.SSODomain();
	}

	public AuthStatus CheckLogon(AuthCheckLevel checkLevel) throws Exception {
		response.setHeader("Cache-control", "no-cache");
		// Validation runs before the no-join check, so any cookie rewrite or redirect it writes
		// has already happened when SSONoJoin returns SSOFail.
		AuthStatus status = this.validateToken(checkLevel);
		System.out.println(status);

		SSOJoinOption ssoJoinOption = SSOConfig.IsSSO();
		if (ssoJoinOption == SSOJoinOption.SSONoJoin) {
			this.errCode = ErrorCode.NO_SERVICE_SSO;
			return AuthStatus.SSOFail;
		}

		if (status == AuthStatus.SSOFirstAccess) {
			// A dead server turns first access into SSOUnAvaliable, but an AUTHCHK cookie of "F"
			// below overrides that with SSOFail.
			if (!CheckServer.isAlive()) {
				status = AuthStatus.SSOUnAvaliable;
			}

			if (Util.GetCookieValue(request.getCookies(), "AUTHCHK", "").equals(
					"F")) {
				// AUTHERR defaults to NO_ERR; it is deleted only when it held a real error code.
				int errCode = Integer
						.parseInt(Util.GetCookieValue(request.getCookies(),
								"AUTHERR", String.valueOf(ErrorCode.NO_ERR)));

				if (errCode != ErrorCode.NO_ERR) {
					this.errCode = errCode;
					errMsg = ErrorMessage.GetMessage(errCode);
					Util.DelCookie(request, response, "AUTHERR", "/", domain);
				} else {
					this.errCode = errCode;
					errMsg = ErrorMessage.GetMessage(errCode);
				}

				status = AuthStatus.SSOFail;
			}

		}

		if (status == AuthStatus.SSOSuccess) {
			setCookieValues();

			// SiteLog is set to "T" after the connect is logged, so the service call happens only
			// while that cookie is absent.
			String logStatus = Util.GetCookieValue(request.getCookies(),
					logCookieName, "F");
			if (logStatus.equals("F")) {
				ResourceBundle res = ResourceBundle.getBundle("sso");
				String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

				String token = Util.URLDecode(Util.getCookie(
						request.getCookies(),
						SSOConfig.SSODomainTokenName()).getValue(), "UTF8");
				SSOConfig
						.LogSSOSiteConnect(token, this.domain, ssoSite, soapUrl);
				Util.SetCookie(response, logCookieName, "T", "/", ssoSite);
			}

			// A successful logon can still end as SSOAccessDenied or SSOFail from the ACL step.
			status = this.validateACL();
		}
		
		return status;
	}

	public void TrySSO() throws Exception {
		TrySSO(null);
	}

	/**
	 * Builds the check-page URL from the return URL (the given one or the current request URL)
	 * plus ssosite, then hands it to submitNextUrl using the configured delivery mode.
	 */
	public void TrySSO(String url) throws Exception {
		String authCheckUrl = SSOConfig.AuthCheckPage() + "?"
				+ SSOConfig.ReturnURLTagName() + "="
				+ Util.URLEncode((url != null) ? url : this.thisUrl, "UTF8")
				+ "&" + "ssosite" + "=" + this.ssoSite;
		this.submitNextUrl(authCheckUrl);
	}

	public void TrySSO(String submitNextUrlOpt, String scriptOpt)
			throws Exception {
		TrySSO(null, submitNextUrlOpt, scriptOpt);
	}

	/**
	 * Same URL as the one-argument form, but the delivery mode and script target come from the
	 * caller instead of configuration.
	 */
	public void TrySSO(String url, String submitNextUrlOpt, String scriptOpt)
			throws Exception {
		String authCheckUrl = SSOConfig.AuthCheckPage() + "?"
				+ SSOConfig.ReturnURLTagName() + "="
				+ Util.URLEncode((url != null) ? url : this.thisUrl, "UTF8")
				+ "&" + "ssosite" + "=" + this.ssoSite;
		this.submitNextUrl(authCheckUrl, submitNextUrlOpt, scriptOpt);
	}

	/**
	 * Filled only on SSOSuccess; before that GetSSODomainCookieValue hits a null dictionary and
	 * its catch returns "".
	 */
	private void setCookieValues() throws Exception {
		this.ssoDomainAddCookies = Util.GetCookieNameCollection(
				request.getCookies(), SSOConfig.SSODomainAddCookie());
	}

	private AuthStatus validateToken(AuthCheckLevel checkLevel)
			throws Exception {
		AuthStatus status = AuthStatus.SSOFail;

		// Levels are compared by identity, which works because AuthCheckLevel only exposes its
		// three shared instances; any other value leaves status as SSOFail.
		if (checkLevel == AuthCheckLevel.Basic) {

			status = this.checkSimple();

		} else if (checkLevel == AuthCheckLevel.Medium) {

			status = this.checkAuthToken(false);

		} else if (checkLevel == AuthCheckLevel.High) {

			status = this.checkAuthToken(true);

		} else {
			this.errCode = ErrorCode.NO_ERR;
			this.errMsg = "";
		}
		return status;
	}

	/**
	 * Only checks that the token cookie exists with a value; nothing is decrypted or verified.
	 */
	private AuthStatus checkSimple() throws Exception {

		Cookie c = Util
				.getCookie(request.getCookies(), SSOConfig.SSODomainTokenName());
		if (c == null || c.getValue() == null) {
			return AuthStatus.SSOFirstAccess;
		}

		return AuthStatus.SSOSuccess;
	}

	private AuthStatus checkAuthToken(boolean delegateProvider) {
		System.out.println("checkAuthToken");
		try {

			Cookie tokenCookie = Util.getCookie(request.getCookies(),
					SSOConfig.SSODomainTokenName());
			if (tokenCookie == null || tokenCookie.getValue() == null) {
				return AuthStatus.SSOFirstAccess;
			}

			String siteToken = tokenCookie.getValue();

			AuthToken token = new AuthToken(request.getRemoteAddr());

			if (!token.IsValid(siteToken, this.domain, delegateProvider,
					SSOConfig.SSODomainEncType())) {
				if (token.ErrorNumber() == ErrorCode.ERR_LOGIN_TIMEOUT) {
					String thisURL = thisUrl;
					if (thisURL.indexOf('?') > -1) {
						thisURL = thisURL + "&errcode=" + token.ErrorNumber()
								+ "&sso=f";
					} else {
						thisURL = thisURL + "?errcode=" + token.ErrorNumber()
								+ "&sso=f";
					}
					String ssositeValue = "&ssosite="
							+ this.request.getServerName().toLowerCase();

					String logOffUrl = SSOConfig.LogoffPage() + "?"
							+ SSOConfig.ReturnURLTagName() + "="
							+ Util.URLEncode(thisURL, "UTF8") + ssositeValue;

					this.submitNextUrl(logOffUrl);

					return AuthStatus.SSOFail;
				} else {
					errCode = token.ErrorNumber();
					errMsg = ErrorMessage.GetMessage(errCode);

					return AuthStatus.SSOFail;
				}
			}
			this.userID = token.UserID();

			// Update rewrites the token cookie with a fresh timestamp; if it fails the logon fails
			// with the token's error.
			if (token.Update(response, request)) {
				return AuthStatus.SSOSuccess;
			} else {
				errCode = token.ErrorNumber();
				errMsg = ErrorMessage.GetMessage(errCode);
				return AuthStatus.SSOFail;
			}
		} catch (Exception ex) {
			errCode = ErrorCode.ERR_UNKNOWN;
			errMsg = ErrorMessage.GetMessage(errCode);
			return AuthStatus.SSOFail;
		}
	}

	private void submitNextUrl(String url) throws Exception {
		try {
			if (Util.GetSubmitNextUrlOpt().equals("redirect")) {
				response.sendRedirect(url);
			} else {
				response.setContentType("text/html; charset=UTF-8");
				// Clears any body already buffered so the page holds only the redirect script.
				response.resetBuffer();

				if (Util.GetScriptOpt().equals("top")) {
					response.getWriter().print(
							htmlRedirectHeaderTop + url + htmlRedirectBody);
				} else {
					response.getWriter().print(
							htmlRedirectHeaderSelf + url + htmlRedirectBody);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void submitNextUrl(String url, String submitNextUrlOpt,
			String scriptOpt) throws Exception {
		try {
			// Both options must be non-null because toLowerCase is called on them; any mode other
			// than "redirect" writes the script page.
			if (submitNextUrlOpt.toLowerCase().equals("redirect")) {
				response.sendRedirect(url);
			} else {
				response.setContentType("text/html; charset=UTF-8");
				response.resetBuffer();

				if (scriptOpt.toLowerCase().equals("top")) {
					response.getWriter().print(
							htmlRedirectHeaderTop + url + htmlRedirectBody);
				} else {
					response.getWriter().print(
							htmlRedirectHeaderSelf + url + htmlRedirectBody);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public String UserID() {
		return this.userID;
	}

	public int ErrorNumber() {
		return this.errCode;
	}

	public String ErrorString() {
		return this.errMsg;
	}

	public String ThisURL() {
		return this.thisUrl;
	}

	public String ThisServerIP() {
		return this.thisIP;
	}

	/**
	 * Finds the first configured cookie info with this name and reads its value from the collected
	 * SSO-domain cookies; encrypted entries are decrypted with the configured key and type, while
	 * one fixed stored value maps straight to "". A name with no info or no collected value yields
	 * "".
	 */
	public String GetSSODomainCookieValue(String name) {
		String retValue = "";

		try {
			if (SSOConfig.SSODomainCookieInfos() == null
					|| SSOConfig.SSODomainCookieInfos().length == 0) {
				return retValue;
			}

			for (int i = 0; i < SSOConfig.SSODomainCookieInfos().length; i++) {
				CookieInfo cookieInfo = SSOConfig.SSODomainCookieInfos()[i];

				if (cookieInfo.Name().equals(name)) {
					String getValue = this.ssoDomainAddCookies.get(name)
							.toString();

					if (cookieInfo.IsEnc()) {
						if (getValue.equals("957b918e201084e2")) {
							retValue = "";
							return retValue;
						}

						retValue = this.Decrypt(SSOConfig.SSODomainCookieEncKey(),
								SSOConfig.SSODomainEncType(), getValue);
					} else {
						retValue = getValue;
					}

					return retValue;
				}
			}

			return retValue;
		} catch (Exception e) {
			return retValue;
		}
	}

	/**
	 * A failure returns "" and sets ERR_DECRYPTION, so an empty result is told apart from empty
	 * plaintext only through ErrorNumber.
	 */
	public String Decrypt(String decKey, CryptEncType encType, String value) {
		String retValue = "";

		try {
			retValue = Crypto.getInstance().DecryptToken(encType, decKey, value);
		} catch (Exception ex) {
			this.errCode = ErrorCode.ERR_DECRYPTION;
			this.errMsg = ErrorMessage.GetMessage(errCode);
			retValue = "";
		}

		return retValue;
	}

	public String Encrypt(String encKey, CryptEncType encType, String value) {
		String retValue = "";

		try {
			retValue = Crypto.getInstance().EncryptToken(encType, encKey, value);
		} catch (Exception ex) {
			this.errCode = ErrorCode.ERR_ENCRYPTION;
			this.errMsg = ErrorMessage.GetMessage(errCode);
			retValue = "";
		}

		return retValue;
	}

	/**
	 * Returns the service's answer in lower case, or "false" when reading the bundle or calling
	 * the service throws.
	 */
	public String checkAvailable() throws Exception {
		String returnValue = "";
		try {
			ResourceBundle res = ResourceBundle.getBundle("sso");
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

			returnValue = SSOConfig.CheckAvailable(soapUrl).toLowerCase();
		} catch (Exception ex) {
			returnValue = "false";
		}

		return returnValue;
	}

	private AuthStatus validateACL() {
		AuthStatus retStatus = AuthStatus.SSOSuccess;
		try {
			// ACL checking runs only when both flags are "true", compared case-insensitively;
			// otherwise the logon stays SSOSuccess.
			if (SSOConfig.ACLYN().toLowerCase().equals("true")
					&& SSOConfig.SiteACLJoinYN().toLowerCase().equals("true")) {
				String aclChkStatus = Util.GetCookieValue(request.getCookies(),
						aclChkCookieName, "F");
				// Only a cached "D" skips the service; any other ACLChk value, including the
				// default "F", calls checkACL again.
				if (aclChkStatus.equals("D")) {
					errCode = ErrorCode.ERR_ACL_DENIED;
					retStatus = AuthStatus.SSOAccessDenied;
				} else {
					retStatus = checkACL();
				}
			}
		} catch (Exception ex) {
			errCode = ErrorCode.ERR_UNKNOWN;

			retStatus = AuthStatus.SSOFail;
		}
		return retStatus;
	}

	private AuthStatus checkACL() {
		AuthStatus retStatus = AuthStatus.SSOSuccess;
		String returnValue = "";
		try {
			String encryptedToken = Util.URLDecode(Util.getCookie(
					request.getCookies(), SSOConfig.SSODomainTokenName())
					.getValue(), "UTF8");

			ResourceBundle res = ResourceBundle.getBundle("sso");
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

			returnValue = SSOConfig.CheckACL(encryptedToken,
					SSOConfig.SiteDomain(), soapUrl);
			// The reply splits on "|": "T|D" denies, any other "T|x" succeeds and caches x in
			// ACLChk, and a non-"T" first field carries an error code, e.g. "F|1234" sets errCode
			// 1234 with SSOFail; a non-numeric code lands in the catch as ERR_UNKNOWN.
			String[] retValues = Util.Split(returnValue, "|");
			if (retValues[0].equals("T")) {
				if (retValues[1].equals("D")) {
					errCode = ErrorCode.ERR_ACL_DENIED;
					retStatus = AuthStatus.SSOAccessDenied;
				}
				Util.SetCookie(response, aclChkCookieName, retValues[1], "/",
						this.ssoSite);
			} else {
				errCode = Integer.parseInt(retValues[1]);
				retStatus = AuthStatus.SSOFail;
			}
		} catch (Exception ex) {
			errCode = ErrorCode.ERR_UNKNOWN;
			retStatus = AuthStatus.SSOFail;
		}
		return retStatus;
	}
}
