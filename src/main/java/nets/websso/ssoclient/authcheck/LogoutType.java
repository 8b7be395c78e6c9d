/*
 * Enumerates logout scope as all-logout, single-site logout or Invalid. Only these three instances
 * exist, and toString returns each name.
 */
package nets.websso.ssoclient.authcheck;

public class LogoutType
{
	  private final String myName;
	  private LogoutType(String name) 
	  {
	    myName = name;
	  }
	  public String toString() { return myName; }
	  
	  public static final LogoutType AllLogout = new LogoutType("AllLogout");
	  public static final LogoutType SiteLogout = new LogoutType("SiteLogout");
	  public static final LogoutType Invalid = new LogoutType("Invalid");
}
