package nets.websso.ssoclient.authcheck;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 싱글사인온용 유저 인증토큰 파싱 클래스
 */
public class AuthToken {
	private static String cookieValueSeq = "|";
	// 날짜|아이디|아이피|날짜연장|검증시간|ACL|세션값
	private static int userIDIndex = 1; // 아이디
	private static int whenAuthIndex = 0; // 날짜
	private static int userIPIndex = 2; // 아이피
	private static int whenSessionIndex = 3; // 날짜연장
	private static int validateIndex = 4; // 검증시간
	private static int ACL_VALUE_INDEX = 5; // ACL 값
	/**
	 * 토큰 내 세션값 위치
	 */
	private static int SESSION_VALUE_INDEX = 6;

	/** 토큰 끝에 붙는 복호화하지 않는 세션 구간의 길이 */
	private static int SESSION_DECRYPT_LENGTH = 24;
	/*
	 * 세션을 사용하지 않는 경우 세션 검사 간격은 타임아웃 / CHECK_SESSION_DIVISION 분이며
	 * 최소 MIN_CHECK_SESSION_MINUTE 분입니다.
	 */
	private static int MIN_CHECK_SESSION_MINUTE = 1;
	private static int CHECK_SESSION_DIVISION = 3;

	private static Crypto crypt = null;

	private String whenAuthentication;
	private String userID;
	private String userIP;
	private String whenSession;
	private String validateTime;

	/**
	 * 토큰의 세션값 (복호화된 앞부분 + 복호화하지 않은 뒷부분)
	 */
	private String _sessionValue = "";

	private int errCode;
	private String _roleListValue = "";

	public AuthToken(String ip) {
		this.userIP = ip;
	}

	public int ErrorNumber() {
		return this.errCode;
	}

	public String UserID() {
		return this.userID;
	}

	public String UserIP() {
		return this.userIP;
	}

	public String ValidateTime() {
		return this.validateTime;
	}

	public boolean IsValid(String encryptedToken, String domain,
			boolean delegation, CryptEncType encType) throws Exception {

		// SSO 서비스에 검증을 위임한다
		if (delegation) {
			return this.verifyByServer(encryptedToken, domain, encType);
		}

		// 토큰을 복호화하여 직접 검증한다
		return this.verify(encryptedToken, domain, encType);
	}

	private boolean verifyByServer(String encryptedToken, String domain,
			CryptEncType encType) {
		String returnValue = "";
		String updateTime = Util.DateToString(1, Util.NowDateTime());

		try {
			ResourceBundle res = ResourceBundle.getBundle("sso");
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

			returnValue = SSOConfig.IsValidAuthCookie(encryptedToken, domain,
					this.userIP, updateTime, soapUrl);

		} catch (Exception ex) {
			this.errCode = ErrorCode.ERR_SERVER_CONNECT;
			return false;
		}

		this.errCode = Integer.parseInt(returnValue);
		if (this.errCode == ErrorCode.NO_ERR) {
			String domainToken = "";

			String sessionValue = "";

			try {
				int encryptedTokenLength = encryptedToken.length();
				sessionValue = encryptedToken.substring(encryptedTokenLength
						- SESSION_DECRYPT_LENGTH, encryptedTokenLength);
				String encryptedTokenValue = encryptedToken.substring(0,
						encryptedTokenLength - SESSION_DECRYPT_LENGTH);
				domainToken = Crypto.getInstance().DecryptToken(encType,
						encryptedTokenValue);
			} catch (Exception ex) {
				this.errCode = ErrorCode.ERR_DECRYPTION;
				return false;
			}

			String values[] = Util.Split(domainToken, cookieValueSeq);
			if (values == null || values.length < (userIPIndex + 1)) {
				this.errCode = ErrorCode.ERR_INVALID_CREDENTIAL;

				return false;
			}
			this.userID = values[userIDIndex];

			this.validateTime = values[validateIndex];
			this.whenSession = updateTime;

			this._roleListValue = values[ACL_VALUE_INDEX];

			this._sessionValue = values[SESSION_VALUE_INDEX] + sessionValue;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 사용자 인증정보 검증<br>
	 * <br>
	 * 
	 * @param encryptedToken
	 *            : 사이트 계산된 쿠키값
	 * @param domain
	 *            : 사이트 쿠키생성 도메인
	 * @param encType
	 *            : 쿠키 암호화
	 * @return 인증 실패일 경우 이 메소드는 Return False 이며 인증 성공일 경우에만 Return True 이 됩니다
	 * @throws Exception
	 */
	private boolean verify(String encryptedToken, String domain,
			CryptEncType encType) throws Exception {
		String domainToken = "";

		String sessionValue = "";

		try {
			int encryptedTokenLength = encryptedToken.length();
			sessionValue = encryptedToken.substring(encryptedTokenLength
					- SESSION_DECRYPT_LENGTH, encryptedTokenLength);
			String encryptedTokenValue = encryptedToken.substring(0,
					encryptedTokenLength - SESSION_DECRYPT_LENGTH);
			domainToken = Crypto.getInstance().DecryptToken(encType,
					encryptedTokenValue);
		} catch (Exception ex) {
			this.errCode = ErrorCode.ERR_DECRYPTION;
			return false;
		}

		String values[] = Util.Split(domainToken, cookieValueSeq);
		if (values == null || values.length < (userIPIndex + 1)) {
			this.errCode = ErrorCode.ERR_INVALID_CREDENTIAL;
			return false;
		}

		// Timeout 이 넘었는지 평가 합니다
		int timeOut = SSOConfig.TimeOut();
		if (timeOut > 0) {
			if (!this.checkTimeOut(values[whenAuthIndex])) {
				this.errCode = ErrorCode.ERR_LOGIN_TIMEOUT;
				return false;
			}
		}

		// 클라이언트 IP 검사를 사용하는 경우 토큰의 IP 와 일치해야 합니다
		if (SSOConfig.IsClientIPCheck().equals(ClientIPCheckOption.IPChecking)) {
			if (!Util.IsMatchIP(this.userIP, values[userIPIndex])) {
				this.errCode = ErrorCode.ERR_IP_NOT_MATCH;
				return false;
			}
		}

		// 세션 검사 간격을 정합니다
		int checkTime = SSOConfig.SesstionTimeOut();
		if (!SSOConfig.IsSession().equals(SessionEnableOption.SessionEnabled)) {
			checkTime = timeOut / CHECK_SESSION_DIVISION;
			if (checkTime < MIN_CHECK_SESSION_MINUTE)
				checkTime = MIN_CHECK_SESSION_MINUTE;
		}

		// 세션 Timeout 을 체크 합니다.
		this.errCode = checkSessionTimeOut(encryptedToken, domain,
				values[whenSessionIndex], checkTime);
		if (this.errCode != ErrorCode.NO_ERR) {
			return false;
		}

		// 첫로그인 시간을 기준 Timeout 을 체크 합니다.
		if (SSOConfig.ExpireEnabled().toLowerCase()
				.equals("True".toLowerCase())) {
			if (!this.CheckExpireTimeOut(values[validateIndex])) {
				this.errCode = ErrorCode.ERR_EXPIRE_TIMEOUT;
				return false;
			}
		}

		this.userID = values[userIDIndex];
		this.userIP = values[userIPIndex];
		this.validateTime = values[validateIndex];

		this._sessionValue = values[SESSION_VALUE_INDEX] + sessionValue;

		this._roleListValue = values[ACL_VALUE_INDEX];

		return true;
	}

	/**
	 * 마지막 세션 시간으로부터 검사 간격이 지났으면 SSO 서비스에 세션 시간 갱신을 요청합니다 <br>
	 * <br>
	 * 
	 * @param encryptedToken
	 *            : 사이트 계산된 쿠키값
	 * @param domain
	 *            : 사이트 쿠키생성 도메인
	 * @param timeStr
	 *            : 마지막 체크 세션 시간
	 * @param checkTime
	 *            : 세션 체크 간격 (분)
	 * @return 성공 시 0, 갱신 실패 시 서비스가 돌려준 오류 코드
	 * @throws Exception
	 */

	private int checkSessionTimeOut(String encryptedToken, String domain,
			String timeStr, int checkTime) throws Exception {
		Calendar sessionTime = Calendar.getInstance();
		sessionTime.set(Integer.parseInt(timeStr.substring(0, 4)),
				Integer.parseInt(timeStr.substring(4, 6)) - 1,
				Integer.parseInt(timeStr.substring(6, 8)),
				Integer.parseInt(timeStr.substring(8, 10)),
				Integer.parseInt(timeStr.substring(10, 12)),
				Integer.parseInt(timeStr.substring(12, 14)));
		sessionTime.add(Calendar.MINUTE, checkTime);

		Date nowDateTime = Util.NowDateTime(Calendar.MINUTE, Util.GetBufferTime());
		if (nowDateTime.before(sessionTime.getTime())) {
			this.whenSession = timeStr;
			return ErrorCode.NO_ERR;
		}

		nowDateTime = Util.NowDateTime();
		String updateTime = Util.DateToString(1, nowDateTime);
		String retSvc = this.UpdateSessionTime(encryptedToken, domain,
				updateTime);

		String[] results = Util.Split(retSvc, "|");
		if (results[0].equals("T")) {
			this.whenSession = updateTime;
			return ErrorCode.NO_ERR;
		}

		return Integer.parseInt(results[1]);
	}

	public String UpdateSessionTime(String encryptedToken, String domain,
			String updateTime) throws Exception {
		ResourceBundle res = ResourceBundle.getBundle("sso");
		String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

		return SSOConfig.UpdateLoginSessionTime(encryptedToken, domain,
				updateTime, soapUrl);
	}

	/**
	 * 로그인한 시간으로부터 사이트 Timeout 이 지났는지 검사한다
	 * 
	 * @param timeStr
	 *            : 로그인시 보관
	 * @return Timeout 전이면 true
	 * @throws Exception
	 */
	private boolean checkTimeOut(String timeStr) throws Exception {
		Calendar authenticatedTime = Calendar.getInstance();
		authenticatedTime.set(Integer.parseInt(timeStr.substring(0, 4)),
				Integer.parseInt(timeStr.substring(4, 6)) - 1,
				Integer.parseInt(timeStr.substring(6, 8)),
				Integer.parseInt(timeStr.substring(8, 10)),
				Integer.parseInt(timeStr.substring(10, 12)),
				Integer.parseInt(timeStr.substring(12, 14)));
		authenticatedTime.add(Calendar.MINUTE, SSOConfig.TimeOut());

		return (Util.NowDateTime(Calendar.MINUTE, Util.GetBufferTime())
				.before(authenticatedTime.getTime()));
	}

	/**
	 * 설정된 Expire Time (시간 단위) 이 지났는지 검사한다
	 * 
	 * @param timeStr
	 *            : 검증시간
	 * @return 만료 전이면 true
	 * @throws Exception
	 */
	private boolean CheckExpireTimeOut(String timeStr) throws Exception {
		Calendar FirstLoginTime = Calendar.getInstance();
		FirstLoginTime.set(Integer.parseInt(timeStr.substring(0, 4)),
				Integer.parseInt(timeStr.substring(4, 6)) - 1,
				Integer.parseInt(timeStr.substring(6, 8)),
				Integer.parseInt(timeStr.substring(8, 10)),
				Integer.parseInt(timeStr.substring(10, 12)),
				Integer.parseInt(timeStr.substring(12, 14)));

		FirstLoginTime.add(Calendar.HOUR, Integer.parseInt(SSOConfig
				.ExpireTime()));

		Calendar now = Calendar.getInstance();
		return !FirstLoginTime.before(now);
	}

	public boolean Update(HttpServletResponse res, HttpServletRequest req) {
		try {
			String nowDateString = "";
			String newSiteCredential = "";
			String decrypteSessionValue = "";

			if (_sessionValue.length() == 32) {
				decrypteSessionValue = this._sessionValue.substring(8, 32);
				this._sessionValue = this._sessionValue.substring(0, 8);

				// 사이트 토큰을 재생성한다
				nowDateString = Util.DateToString(1, Util.NowDateTime());
				newSiteCredential = Crypto.getInstance().EncryptToken(
						nowDateString + cookieValueSeq + this.userID
								+ cookieValueSeq + this.userIP
								+ cookieValueSeq + this.whenSession
								+ cookieValueSeq + this.validateTime
								+ cookieValueSeq + this._roleListValue
								+ cookieValueSeq + this._sessionValue)
						+ decrypteSessionValue;
				// 계산된 쿠키 생성
				Cookie cookie = Util.getCookie(req.getCookies(),
						SSOConfig.SSODomainTokenName());
				cookie.setValue(newSiteCredential);
				cookie.setPath("/");
				cookie.setDomain(SSOConfig.SSODomain());
				res.addCookie(cookie);

			} else {
				this.errCode = ErrorCode.ERR_DECRYPTION;
				return false;
			}

		} catch (Exception ex) {
			this.errCode = ErrorCode.ERR_ENCRYPTION;
			return false;
		}

		return true;
	}
}
