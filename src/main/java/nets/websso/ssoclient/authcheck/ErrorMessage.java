/*
 * Turns an ErrorCode value into text. GetMessage switches on the code, returning a Korean sentence
 * for some codes and the constant's own name for most of the rest. The class also declares OK and
 * FAIL flag strings and a ^ separator, which GetMessage itself does not read.
 */
package nets.websso.ssoclient.authcheck;

public class ErrorMessage
{
	public static final String SuccessFlag = "OK";
	public static final String FailFlag = "FAIL";
	public static final String MsgSep = "^";

	/**
	 * Returns the text for errorCode, or the empty string when no case matches. For example, 7
	 * matches no case and leaves msg at its initial value, so the result is never null.
	 */
	public static String GetMessage(int errorCode)
	{
		// This initial value is the result for unmatched codes, since the switch has no default
		// branch.
		String msg = "";
	  
		switch (errorCode)
		{
		// Every case assigns and then breaks, so no code picks up the text of the next case.
		case ErrorCode.NO_ERR:
			msg = "오류가 발생하지 않았습니다.";
			break;
			
		case ErrorCode.ERR_NO_SUCH_ID:
			msg = "사용자 ID가 존재하지 않습니다.";
			break;
			
		case ErrorCode.ERR_WRONG_PASSWORD:
			msg = "입력된 사용자 비밀번호가 올바르지 않습니다.";
			break;
			
		case ErrorCode.ERR_LOGIN_LOCK:
			msg = "계정이 잠겨 있습니다.";
			break;

		case ErrorCode.ERR_NOT_AGREE_PARENT:
			// Codes without a written sentence return their own constant name; for example, -4
			// yields ERR_NOT_AGREE_PARENT, so the caller still gets a non-empty, searchable
			// string.
			msg = "ERR_NOT_AGREE_PARENT";
			break;

		case ErrorCode.ERR_NO_SUCH_PKIID:
			msg = "ERR_NO_SUCH_PKIID";
			break;

		case ErrorCode.ERR_WAIT_AGREE_PARENT:
			msg = "ERR_WAIT_AGREE_PARENT";
			break;
			
		case ErrorCode.ERR_UNIFY_AGREE_SITE:
			msg = "ERR_UNIFY_AGREE_SITE";
			break;
			
		case ErrorCode.ERR_NOT_EXIST_THISSITE_USERID:
			msg = "ERR_NOT_EXIST_THISSITE_USERID";
			break;
			
		case ErrorCode.ERR_NOT_CERTIFICATION_REALNAME:
			msg = "ERR_NOT_CERTIFICATION_REALNAME";
			break;
			
		case ErrorCode.ERR_PENDINGFOREIGN:
			msg = "ERR_PENDINGFOREIGN";
			break;
			
			
		case ErrorCode.ERR_IP_NOT_MATCH:
			msg = "IP 변경이 감지되었습니다.";
			break;
			
		case ErrorCode.ERR_OTP_INVALID:
			msg = "ERR_OTP_INVALID";
			break;
			
		case ErrorCode.ERR_OTP_DBHANDLE:
			msg = "ERR_OTP_DBHANDLE";
			break;
			
		case ErrorCode.ERR_OTP_NOTSEND:
			msg = "ERR_OTP_NOTSEND";
			break;
			
		case ErrorCode.ERR_OTP_NOTMATCH_MOBILE:
			msg = "ERR_OTP_NOTMATCH_MOBILE";
			break;
			
		case ErrorCode.ERR_OTP_EXPIRED:
			msg = "ERR_OTP_EXPIRED";
			break;
			
			
		case ErrorCode.ERR_LOGIN_TIMEOUT:
			msg = "ERR_LOGIN_TIMEOUT";
			break;
			
		case ErrorCode.ERR_INVALID_CREDENTIAL:
			msg = "ERR_INVALID_CREDENTIAL";
			break;
			
		case ErrorCode.ERR_ENCRYPTION:
			msg = "암호화 과정에서 에러가 발생하였습니다";
			break;
			
		case ErrorCode.ERR_DECRYPTION:
			msg = "복호화 과정에서 에러가 발생하였습니다.";
			break;
			
		case ErrorCode.ERR_SITE_SETTING:
			msg = "ERR_SITE_SETTING";
			break;
			
		case ErrorCode.ERR_SERVER_CONNECT:
			msg = "인증 서버 연결에 실패하였습니다.";
			break;
			
		case ErrorCode.ERR_NO_PERMISSION:
			msg = "ERR_NO_PERMISSION";
			break;
			
		case ErrorCode.ERR_VERIFY_BY_SERVER:
			msg = "ERR_VERIFY_BY_SERVER";
			break;
			
		case ErrorCode.ERR_UNKNOWN:
			msg = "정의되지 않은 오류입니다.";
			break;
			
		case ErrorCode.ERR_NOT_AUTHENTICATION:
			msg = "중앙 인증 서버에서 해당 요청이 인증되지 않았음을 반환했습니다.";
			break;
			
		case ErrorCode.ERR_EXPIRE_TIMEOUT:
			msg = "인증이 만료되었습니다.";
			break;
			
		case ErrorCode.ERR_ACL_DENIED:
			msg = "접근이 거부되었습니다.";
			break;
			
		case ErrorCode.NO_SERVICE_SSO:
			msg = "NO_SERVICE_SSO";
			break;
			
		case ErrorCode.ERR_FAIL_PROVIDER_TOKEN:
			msg = "ERR_FAIL_PROVIDER_TOKEN";
			break;
			
		case ErrorCode.ERR_INVALID_SESSION_LOGON:
			msg = "ERR_INVALID_SESSION_LOGON";
			break;
			
		case ErrorCode.ERR_INVALID_SESSION_LOGINIP:
			msg = "ERR_INVALID_SESSION_LOGINIP";
			break;
			
		case ErrorCode.ERR_FAIL_LOGON_SESSION:
			msg = "ERR_FAIL_LOGON_SESSION";
			break;
			
		// Case order does not matter; these 100-series codes are listed last but still match
		// directly by value.
		case ErrorCode.ERR_INVALID_SSOPROVIDER_DOMAIN:
			msg = "중앙 인증 도메인 파라메터가 전달되지 않았거나 올바르지 않습니다.";
			break;
			
		case ErrorCode.ERR_INVALID_NOTIFY_TYPE:
			msg = "환경설정 캐시 변경 통보 형식 파라메터가 전달되지 않았거나 올바르지 않습니다.";
			break;
			
		case ErrorCode.ERR_REQUEST_SSOCONFIG:
			msg = "중앙 인증 서버에 SSO 환경설정 정보를 요청하는데 실패했습니다.";
			break;

		}				

		return msg;
	}
}
