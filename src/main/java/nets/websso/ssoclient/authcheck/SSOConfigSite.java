/*
 * Mutable holder for one site's SSO settings: domain, token and cookie names with their keys and
 * cipher, join option, cookie list, site domain, public IP, ACL flags, denied page, and a fail
 * flag with message. Every field but the cookie list starts non-null. Setters store what they are
 * given without checks, so null can be stored.
 */
package nets.websso.ssoclient.authcheck;

public class SSOConfigSite
{
	private String _ssoDomain = "";
	private String _ssoDomainTokenName = "";
	private String _ssoDomainTokenEncKey = "";
	/**
	 * Starts at Invalid, so reading before setSSODomainEncType yields that sentinel rather than
	 * null.
	 */
	private CryptEncType _ssoDomainEncType = CryptEncType.Invalid;
	/**
	 * Defaults to SSONoJoin, not Invalid, so an unset site reads as not joined.
	 */
	private SSOJoinOption _ssoJoinOpt = SSOJoinOption.SSONoJoin;
	private String _ssoDomainCookieName = "";
	private String _ssoDomainCookieEncKey = "";
	/**
	 * Only field that starts as null. getCookieList returns this same array reference, so callers
	 * must handle null, and changes to the array are seen here.
	 */
	private CookieInfo[] _cookieList = null;
	private String _siteDomain = "";
	private String _publicIP = "";
	private String _aclJoinYN = "";
	private String _aclLogYN = "";
	private String _deniedPage = "";
	
	private boolean _fail = false;
	private String _failMessage = "";
	
	public String getSSODomain() {
		return _ssoDomain;
	}
	
	public void setSSODomain(String ssoDomain) {
		_ssoDomain = ssoDomain;
	}
	
	public String getSSODomainTokenName() {
		return _ssoDomainTokenName;
	}
	
	public void setSSODomainTokenName(String ssoDomainTokenName) {
		_ssoDomainTokenName = ssoDomainTokenName;
	}
	
	public String getSSODomainTokenEncKey() {
		return _ssoDomainTokenEncKey;
	}
	
	public void setSSODomainTokenEncKey(String ssoDomainTokenEncKey) {
		_ssoDomainTokenEncKey = ssoDomainTokenEncKey;
	}
	
	public CryptEncType getSSODomainEncType() {
		return _ssoDomainEncType;
	}
	
	public void setSSODomainEncType(CryptEncType ssoDomainEncType) {
		_ssoDomainEncType = ssoDomainEncType;
	}
	
	public SSOJoinOption getSSOJoinOpt() {
		return _ssoJoinOpt;
	}
	
	public void setSSOJoinOpt(SSOJoinOption ssoJoinOpt){
		_ssoJoinOpt = ssoJoinOpt;
	}
	
	public String getSSODomainCookieName() {
		return _ssoDomainCookieName;
	}
	
	public void setSSODomainCookieName(String ssoDomainCookieName) {
		_ssoDomainCookieName = ssoDomainCookieName;
	}
	
	public String getSSODomainCookieEncKey() {
		return _ssoDomainCookieEncKey;
	}
	
	public void setSSODomainCookieEncKey(String ssoDomainCookieEncKey)
	{
		_ssoDomainCookieEncKey = ssoDomainCookieEncKey;
	}
	
	public CookieInfo[] getCookieList() {
		return _cookieList;
	}
	
	public void setCookieList(CookieInfo[] cookieList)
	{
		_cookieList = cookieList;
	}
	
	/**
	 * Reads and writes _siteDomain despite the SSOSite name.
	 */
	public String getSSOSite() {
		return _siteDomain;
	}
	
	public void setSSOSite(String ssoSite)
	{
		_siteDomain = ssoSite;
	}

	public String getPublicIP()
	{
		return _publicIP;
	}
	
	public void setPublicIP(String publicIP)
	{
		_publicIP = publicIP;
	}
	
	public String getACLJoinYN()
	{
		return _aclJoinYN;
	}
	
	public void setACLJoinYN(String aclJoinYN)
	{
		_aclJoinYN = aclJoinYN;
	}	

	public String getACLLogYN()
	{
		return _aclLogYN;
	}
	
	public void setACLLogYN(String aclLogYN)
	{
		_aclLogYN = aclLogYN;
	}	
	
	public String getDeniedPage()
	{
		return _deniedPage;
	}
	
	public void setDeniedPage(String deniedPage)
	{
		_deniedPage = deniedPage;
	}
	
	/**
	 * _fail and _failMessage are set separately, so a failure can be flagged while the message is
	 * still empty.
	 */
	public boolean isFail()
	{
		return _fail;
	}
	
	public void setFail(boolean fail)
	{
		_fail = fail;
	}
	
	public String getFailMessage()
	{
		return _failMessage;
	}
	
	public void setFailMessage(String failMessage)
	{
		_failMessage = failMessage;
	}
}
