/*
 * Three fixed session-handling modes: UnusedSession, FirstPriority and LastPriority. Unlike the
 * other option types it has no Invalid instance, so there is no sentinel for an unknown value.
 */
package nets.websso.ssoclient.authcheck;

public class SessionProcessOption
{
	  private final String myName;
	  private SessionProcessOption(String name) 
	  {
	    myName = name;
	  }
	  public String toString() { return myName; }
	  
	  public static final SessionProcessOption UnusedSession 	= new SessionProcessOption("UnusedSession");
	  public static final SessionProcessOption FirstPriority 	= new SessionProcessOption("FirstPriority");
	  public static final SessionProcessOption LastPriority 	= new SessionProcessOption("LastPriority");
}
