package nets.websso.ssoclient.authcheck;

/**
 * 회원 인증 검사 수준
 */
public class AuthCheckLevel {
	/**
	 * 기본 회원 인증 기능 사용 (계산된 쿠키값을 복호화 하지 않는다)<br>
	 * 토큰 쿠키의 존재 여부만 확인합니다.
	 */
	public static final AuthCheckLevel Basic = new AuthCheckLevel("1");
	/**
	 * 계산된 쿠키값을 복호화 하여 회원 유효성을 검증합니다
	 */
	public static final AuthCheckLevel Medium = new AuthCheckLevel("2");
	/**
	 * SSO 서비스에 토큰 유효성 검증을 요청하여 회원 유효성을 검증합니다
	 */
	public static final AuthCheckLevel High = new AuthCheckLevel("3");

	private final String myName;

	/** 외부에서의 생성자 호출이나 상속을 모두 제어하기 위해, 알기쉽게 Private 생성자 선언. */
	private AuthCheckLevel(String name) {
		myName = name;
	}

	/** 검사 수준 값을 반환합니다 */
	@Override
	public String toString() {
		return this.myName;
	}
}
