package nets.websso.ssoclient.authcheck;

/**
 * One value of the SSO domain's multi-value cookie: its name and whether it is encrypted.
 */
public class CookieInfo
{
	private final String _name;
	private final boolean _isEnc;

	public CookieInfo(String name, boolean isEnc)
	{
		_name = name;
		_isEnc = isEnc;
	}

	public String Name() {
		return _name;
	}

	public boolean IsEnc() {
		return _isEnc;
	}
}
