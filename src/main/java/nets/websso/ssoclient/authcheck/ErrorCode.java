/*
 * Integer result codes for the SSO client. 0 means success, negative values cover account, OTP,
 * credential, crypto and server failures, and positive values cover service, session and
 * configuration errors. ErrorMessage turns these values into text.
 */
package nets.websso.ssoclient.authcheck;

public class ErrorCode
{
    /**
     * Constants must stay compile-time and distinct, because ErrorMessage uses them as switch case
     * labels and two equal values would stop it compiling.
     */
    public static final int NO_ERR = 0;
    public static final int ERR_NO_SUCH_ID = -1;
    public static final int ERR_WRONG_PASSWORD = -2;
    public static final int ERR_LOGIN_LOCK = -3;
    public static final int ERR_NOT_AGREE_PARENT = -4;
    public static final int ERR_NO_SUCH_PKIID = -5;
    public static final int ERR_WAIT_AGREE_PARENT = -6;
    public static final int ERR_UNIFY_AGREE_SITE = -7;
    public static final int ERR_NOT_EXIST_THISSITE_USERID = -8;
    public static final int ERR_NOT_CERTIFICATION_REALNAME = -9;
    public static final int ERR_PENDINGFOREIGN = -10;

    /**
     * The numbering skips -11, -13 and -14 here, and no constant has those values.
     */
    public static final  int ERR_IP_NOT_MATCH = -12;

    public static final int ERR_OTP_INVALID = -15;
    public static final int ERR_OTP_DBHANDLE = -16;
    public static final int ERR_OTP_NOTSEND = -17;
    public static final int ERR_OTP_NOTMATCH_MOBILE = -18;
    public static final int ERR_OTP_EXPIRED = -19;


    public static final int ERR_LOGIN_TIMEOUT = -21;
    public static final int ERR_INVALID_CREDENTIAL = -22;
    public static final int ERR_ENCRYPTION = -23;
    public static final int ERR_DECRYPTION = -24;
    public static final int ERR_SITE_SETTING = -25;
    public static final int ERR_SERVER_CONNECT = -26;
    public static final int ERR_NO_PERMISSION = -27;
    public static final int ERR_VERIFY_BY_SERVER = -28;
    public static final int ERR_UNKNOWN = -29;

    public static final int ERR_NOT_AUTHENTICATION = -30;
    public static final int ERR_EXPIRE_TIMEOUT = -35;

    public static final int ERR_ACL_DENIED = -36;

    /**
     * Positive codes from here on are errors too. Only NO_ERR (0) means success, so a test like
     * code < 0 misses these.
     */
    public static final int NO_SERVICE_SSO = 455;

    public static final int ERR_FAIL_PROVIDER_TOKEN = 458;

    public static final int ERR_INVALID_SESSION_LOGON = 600;
    public static final int ERR_INVALID_SESSION_LOGINIP = 601;
    public static final int ERR_FAIL_LOGON_SESSION = 602;
    public static final int ERR_FAIL_SSESSION_PROCESS_LASTPRIORITY = 603;

    public static final int ERR_INVALID_SSOPROVIDER_DOMAIN = 100;
    public static final int ERR_INVALID_NOTIFY_TYPE = 101;
    public static final int ERR_REQUEST_SSOCONFIG = 102;

}
