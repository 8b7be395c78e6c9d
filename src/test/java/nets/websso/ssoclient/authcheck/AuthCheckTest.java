/*
 * Drives AuthCheck through Spring mock requests and responses. page() replaces request, response
 * and auth on each call, so the assertions after it read the latest check. Token cookies are built
 * with the library's own Crypto and sso.properties settings, with times given in minutes before
 * now, so each test places the token's age against the configured timeouts. The outer tests expect
 * the service URL to be unreachable. The nested class starts SSOServiceStub on that URL before its
 * tests and stops it after the last one.
 */
package nets.websso.ssoclient.authcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import ssoservice.SSOServiceStub;

/** The checks through AuthCheck; the SSO service runs only in WithService. */
class AuthCheckTest {

	static final String USER_IP = "127.0.0.1";

	MockHttpServletRequest request;
	MockHttpServletResponse response;
	AuthCheck auth;

	/** yyyyMMddHHmmss of that many minutes ago */
	static String minutesAgo(int minutes) {
		// The format is fixed-width digits, so a later time compares greater as a string; the
		// renewal tests rely on this with compareTo.
		return Util.DateToString(1, Util.NowDateTime(Calendar.MINUTE, -minutes));
	}

	/** A token cookie: authTime|userID|IP|sessionTime|firstLoginTime|ACL|session part + 24 */
	static Cookie token(String userID, String ip, int authAgo, int sessionAgo,
			int firstLoginAgo) throws Exception {
		// Only the seven fields are encrypted. The 24 hex characters after them stay in clear, and
		// readToken strips exactly that many before decrypting. The sixth field, the ACL value, is
		// left empty.
		return new Cookie(SSOConfig.SSODomainTokenName(), Crypto.getInstance()
				.EncryptToken(minutesAgo(authAgo) + "|" + userID + "|" + ip + "|"
						+ minutesAgo(sessionAgo) + "|" + minutesAgo(firstLoginAgo)
						+ "||0a1b2c3d")
				+ "0123456789abcdef01234567");
	}

	/** A new request to http://localhost/page?a=1 with these cookies, and a new AuthCheck */
	AuthCheck page(Cookie... cookies) throws Exception {
		request = new MockHttpServletRequest("GET", "/page");
		request.setQueryString("a=1");
		request.setRemoteAddr(USER_IP);
		// With no cookies given, setCookies is not called, so the request has none at all.
		if (cookies.length > 0) {
			request.setCookies(cookies);
		}
		response = new MockHttpServletResponse();
		auth = new AuthCheck(request, response);
		return auth;
	}

	/** The site cookies a browser holds after a success */
	static Cookie[] withSiteCookies(Cookie token) {
		return new Cookie[] { token, new Cookie("SiteLog", "T"),
				new Cookie("ACLChk", "A") };
	}

	static String[] readToken(Cookie cookie) throws Exception {
		String value = cookie.getValue();
		// After the tail is dropped, the fields are split on '|' with empty fields kept: index 0
		// is the auth time, 1 the user ID and 3 the session time.
		return Util.Split(Crypto.getInstance().DecryptToken(
				SSOConfig.SSODomainEncType(), value.substring(0, value.length() - 24)), "|");
	}

	@Test
	void mediumCheckFailures() throws Exception {
		// "zz" is not hex, so decryption fails before any time or IP check runs.
		assertEquals(AuthStatus.SSOFail, page(withSiteCookies(new Cookie(
				SSOConfig.SSODomainTokenName(), "zz0123456789abcdef01234567")))
				.CheckLogon(AuthCheckLevel.Medium));
		assertEquals(ErrorCode.ERR_DECRYPTION, auth.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(ErrorCode.ERR_DECRYPTION), auth.ErrorString());

		page(withSiteCookies(token("alice", "127.0.0.2", 5, 1, 60)))
				.CheckLogon(AuthCheckLevel.Medium);
		assertEquals(ErrorCode.ERR_IP_NOT_MATCH, auth.ErrorNumber());

		// First login 541 minutes ago. This relies on the sso.properties expiry being reached by
		// then but not by the 60 minutes the other tokens use.
		page(withSiteCookies(token("alice", USER_IP, 5, 1, 9 * 60 + 1)))
				.CheckLogon(AuthCheckLevel.Medium);
		assertEquals(ErrorCode.ERR_EXPIRE_TIMEOUT, auth.ErrorNumber());

		// past the login timeout: sent to the logoff page
		assertEquals(AuthStatus.SSOFail, page(withSiteCookies(
				token("alice", USER_IP, SSOConfig.TimeOut() + 1, 1, 60)))
				.CheckLogon(AuthCheckLevel.Medium));
		// errcode=-21 and sso=f are added after the page's own query, the whole return URL is
		// URL-encoded, and ssosite carries the site domain.
		assertEquals(SSOConfig.LogoffPage() + "?" + SSOConfig.ReturnURLTagName() + "="
				+ Util.URLEncode("http://localhost/page?a=1&errcode=-21&sso=f", "UTF8")
				+ "&ssosite=localhost", response.getRedirectedUrl());
	}

	@Test
	void failedFirstAccessGivesTheAuthErrCookiesCode() throws Exception {
		// With AUTHCHK=F, the code in AUTHERR sets the error, here -30. The response then expires
		// AUTHERR with a max age of 0.
		assertEquals(AuthStatus.SSOFail, page(new Cookie("AUTHCHK", "F"),
				new Cookie("AUTHERR", "-30")).CheckLogon(AuthCheckLevel.Medium));
		assertEquals(ErrorCode.ERR_NOT_AUTHENTICATION, auth.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(ErrorCode.ERR_NOT_AUTHENTICATION), auth.ErrorString());
		assertEquals(0, response.getCookie("AUTHERR").getMaxAge());
	}

	@Test
	void serviceDown() throws Exception {
		// With no token and nothing at the service URL, the result is SSOUnAvaliable rather than
		// SSOFirstAccess, which noTokenIsFirstAccess gets when the service runs.
		assertEquals(AuthStatus.SSOUnAvaliable, page().CheckLogon(AuthCheckLevel.Medium));

		assertEquals(AuthStatus.SSOFail, page(withSiteCookies(
				token("alice", USER_IP, 5, 1, 60))).CheckLogon(AuthCheckLevel.High));
		assertEquals(ErrorCode.ERR_SERVER_CONNECT, auth.ErrorNumber());

		// checkAvailable answers in lowercase, while the service's CheckAvailable result is "True"
		// or "False".
		assertEquals("false", auth.checkAvailable());
	}

	@Test
	void trySSOSendsTheBrowserToTheAuthCheckPage() throws Exception {
		String authCheckUrl = SSOConfig.AuthCheckPage() + "?"
				+ SSOConfig.ReturnURLTagName() + "=";

		// With no arguments, the return URL is the current request URL with its query.
		page().TrySSO();
		assertEquals(authCheckUrl + Util.URLEncode("http://localhost/page?a=1", "UTF8")
				+ "&ssosite=localhost", response.getRedirectedUrl());

		page().TrySSO("http://localhost/other");
		assertEquals(authCheckUrl + Util.URLEncode("http://localhost/other", "UTF8")
				+ "&ssosite=localhost", response.getRedirectedUrl());

		// The "script" option writes a JavaScript location change instead of a redirect, and "top"
		// aims it at top.document. The next call passes "Script", so the option is matched
		// regardless of case.
		page().TrySSO("script", "top");
		assertTrue(response.getContentAsString().contains("top.document.location='"
				+ authCheckUrl + Util.URLEncode("http://localhost/page?a=1", "UTF8")));

		page().TrySSO("http://localhost/other", "Script", "self");
		assertTrue(response.getContentAsString().contains("{document.location='"
				+ authCheckUrl + Util.URLEncode("http://localhost/other", "UTF8")));
	}

	@Test
	void ssoDomainCookieValues() throws Exception {
		// The test expects Email to be marked :Y in WEBSSO_SSODOMAIN_COOKIE_LIST, so it is stored
		// encrypted with the cookie key. UserName is plain and only URL-decoded, so + becomes a
		// space.
		String email = Crypto.getInstance().EncryptToken(SSOConfig.SSODomainEncType(),
				SSOConfig.SSODomainCookieEncKey(), "kim@example.com");
		page(token("kim", USER_IP, 5, 1, 60), new Cookie("SiteLog", "T"),
				new Cookie("ACLChk", "A"), new Cookie(SSOConfig.SSODomainAddCookie(),
						"UserName=Kim+Min&Email=" + email))
				.CheckLogon(AuthCheckLevel.Basic);

		assertEquals("Kim Min", auth.GetSSODomainCookieValue("UserName"));
		assertEquals("kim@example.com", auth.GetSSODomainCookieValue("Email"));
		// A name missing from the cookie gives "", not null.
		assertEquals("", auth.GetSSODomainCookieValue("Phone"));
	}

	@Test
	void encryptDecryptRoundTrip() throws Exception {
		AuthCheck auth = page();
		CryptEncType[] types = { CryptEncType.DES, CryptEncType.TripleDES,
				CryptEncType.AES128, CryptEncType.AES192, CryptEncType.AES256,
				CryptEncType.SEED128 };
		for (CryptEncType type : types) {
			// Hangul checks that non-ASCII text survives the UTF-8 round trip under every
			// algorithm.
			String encrypted = auth.Encrypt("a key", type, "홍길동|value");
			assertTrue(encrypted.matches("[0-9a-f]+"), type.toString());
			assertEquals("홍길동|value", auth.Decrypt("a key", type, encrypted));
		}
		assertEquals(ErrorCode.NO_ERR, auth.ErrorNumber());

		// Encrypt and Decrypt report failure through ErrorNumber and return "" instead of
		// throwing.
		assertEquals("", auth.Decrypt("a key", CryptEncType.AES128, "not hex"));
		assertEquals(ErrorCode.ERR_DECRYPTION, auth.ErrorNumber());
		assertEquals("", auth.Encrypt("a key", CryptEncType.Invalid, "value"));
		assertEquals(ErrorCode.ERR_ENCRYPTION, auth.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(ErrorCode.ERR_ENCRYPTION), auth.ErrorString());
	}

	@Test
	void errorTexts() {
		assertEquals("접근이 거부되었습니다.", ErrorMessage.GetMessage(ErrorCode.ERR_ACL_DENIED));
		// An unknown code gives an empty message.
		assertEquals("", ErrorMessage.GetMessage(12345));
	}

	@Test
	void thisRequest() throws Exception {
		page();
		assertEquals("http://localhost/page?a=1", auth.ThisURL());
		assertEquals(USER_IP, auth.ThisServerIP());

		request.addHeader("X-Forwarded-For", "192.0.2.7");
		// A new AuthCheck is built because the header was added after auth was created; the
		// forwarded address then wins over the remote address.
		assertEquals("192.0.2.7", new AuthCheck(request, response).ThisServerIP());
	}

	/** The checks that call the SSO service, against the stand-in in stubs/. */
	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class WithService {

		HttpServer service;

		@BeforeAll
		void startService() throws Exception {
			// mallory is the user that the service's CheckACL denies.
			service = SSOServiceStub.Start("mallory");
		}

		@AfterAll
		void stopService() {
			service.stop(0);
		}

		@Test
		void basicCheckSucceedsOnATokenCookie() throws Exception {
			assertEquals(AuthStatus.SSOSuccess, page(withSiteCookies(
					token("alice", USER_IP, 5, 1, 60)))
					.CheckLogon(AuthCheckLevel.Basic));
		}

		@Test
		void mediumCheckReadsTheTokenAndRenewsIt() throws Exception {
			Cookie token = token("alice", USER_IP, 5, 1, 60);
			String oldAuthTime = readToken(token)[0];

			// Medium reads the token itself and writes a renewed token cookie on the SSO domain,
			// with a later auth time and the same 24-character tail.
			assertEquals(AuthStatus.SSOSuccess, page(withSiteCookies(token))
					.CheckLogon(AuthCheckLevel.Medium));
			assertEquals("alice", auth.UserID());

			Cookie renewed = response.getCookie(SSOConfig.SSODomainTokenName());
			assertEquals(SSOConfig.SSODomain(), renewed.getDomain());
			String[] values = readToken(renewed);
			assertEquals("alice", values[1]);
			assertTrue(values[0].compareTo(oldAuthTime) > 0);
			assertTrue(renewed.getValue().endsWith("0123456789abcdef01234567"));
		}

		@Test
		void highCheckAsksTheService() throws Exception {
			assertEquals(AuthStatus.SSOSuccess, page(withSiteCookies(
					token("alice", USER_IP, 5, 1, 60))).CheckLogon(AuthCheckLevel.High));
			assertEquals("alice", auth.UserID());

			assertEquals(AuthStatus.SSOFail, page(withSiteCookies(
					token("alice", "127.0.0.2", 5, 1, 60))).CheckLogon(AuthCheckLevel.High));
			assertEquals(ErrorCode.ERR_IP_NOT_MATCH, auth.ErrorNumber());
			assertEquals(ErrorMessage.GetMessage(ErrorCode.ERR_IP_NOT_MATCH), auth.ErrorString());
		}

		@Test
		void sessionIntervalPassedRenewsTheSessionTime() throws Exception {
			// The session time is one minute older than the check interval, so Medium asks the
			// service to renew it. before is taken first, so the new session time must be at or
			// after it.
			Cookie token = token("alice", USER_IP, 5, SSOConfig.SesstionTimeOut() + 1, 60);
			String oldSessionTime = readToken(token)[3];
			String before = minutesAgo(0);

			assertEquals(AuthStatus.SSOSuccess, page(withSiteCookies(token))
					.CheckLogon(AuthCheckLevel.Medium));
			String sessionTime = readToken(response.getCookie(SSOConfig.SSODomainTokenName()))[3];
			assertNotEquals(oldSessionTime, sessionTime);
			assertTrue(sessionTime.compareTo(before) >= 0);
		}

		@Test
		void noTokenIsFirstAccess() throws Exception {
			assertEquals(AuthStatus.SSOFirstAccess, page().CheckLogon(AuthCheckLevel.Basic));
		}

		@Test
		void afterSuccessTheSiteConnectIsLoggedAndTheACLChecked() throws Exception {
			// With no SiteLog or ACLChk cookie, a success sets SiteLog=T and ACLChk=A.
			assertEquals(AuthStatus.SSOSuccess, page(token("alice", USER_IP, 5, 1, 60))
					.CheckLogon(AuthCheckLevel.Basic));
			assertEquals("T", response.getCookie("SiteLog").getValue());
			assertEquals("A", response.getCookie("ACLChk").getValue());

			// SiteLog is present but ACLChk is absent, so the ACL call runs, denies the user and
			// sets ACLChk=D.
			assertEquals(AuthStatus.SSOAccessDenied, page(token("mallory", USER_IP, 5, 1, 60),
					new Cookie("SiteLog", "T")).CheckLogon(AuthCheckLevel.Basic));
			assertEquals(ErrorCode.ERR_ACL_DENIED, auth.ErrorNumber());
			assertEquals("D", response.getCookie("ACLChk").getValue());

			// Even with ACLChk=A sent by the browser, a denied user still gets SSOAccessDenied at
			// Basic.
			assertEquals(AuthStatus.SSOAccessDenied, page(withSiteCookies(
					token("mallory", USER_IP, 5, 1, 60))).CheckLogon(AuthCheckLevel.Basic));
		}

		@Test
		void serviceUpIsAvailable() throws Exception {
			assertEquals("true", page().checkAvailable());
		}
	}
}
