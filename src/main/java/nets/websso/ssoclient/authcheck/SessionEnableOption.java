/*
 * Three fixed instances saying whether session use is enabled, disabled or Invalid. The private
 * constructor blocks others, so identity comparison suffices.
 */
package nets.websso.ssoclient.authcheck;

public class SessionEnableOption
{
	  private final String myName;
	  private SessionEnableOption(String name) 
	  {
	    myName = name;
	  }
	  public String toString() { return myName; }
	  
	  public static final SessionEnableOption SessionEnabled = new SessionEnableOption("SessionEnabled");
	  public static final SessionEnableOption SessionDisabled = new SessionEnableOption("SessionDisabled");
	  public static final SessionEnableOption Invalid = new SessionEnableOption("Invalid");
}
