package nets.websso.ssoclient.authcheck;

/**
 * 회원 인증 결과 상태
 */

public class AuthStatus {
	/** 로그온 성공 */
	public static final AuthStatus SSOSuccess = new AuthStatus("0");
	/** 인증 토큰 쿠키가 없는 최초 접근 */
	public static final AuthStatus SSOFirstAccess = new AuthStatus("-1");
	/** 로그온 실패 */
	public static final AuthStatus SSOFail = new AuthStatus("-2");
	/** SSO 서버를 사용할 수 없음 */
	public static final AuthStatus SSOUnAvaliable = new AuthStatus("-3");;
	/** ACL 검사에서 접근이 거부됨 */
	public static final AuthStatus SSOAccessDenied = new AuthStatus("-4");;

	/** 상태 값 */
	private final String myName;

	/** 외부에서의 생성자 호출이나 상속을 모두 제어하기 위해, 알기쉽게 Private 생성자 선언. */
	private AuthStatus(String name) {
		myName = name;
	}

	/** 상태 값을 반환합니다 */
	@Override
	public String toString() {
		return this.myName;
	}
}
