/*
 * Enumerates whether a site joins SSO: SSOJoin, SSONoJoin or Invalid. The private constructor
 * fixes these three instances, which are compared by reference.
 */
package nets.websso.ssoclient.authcheck;

public class SSOJoinOption
{
	  private final String myName;
	  private SSOJoinOption(String name) 
	  {
	    myName = name;
	  }

	  public String toString() { return myName; }
	  
	  public static final SSOJoinOption SSOJoin = new SSOJoinOption("SSOJoin");
	  public static final SSOJoinOption SSONoJoin = new SSOJoinOption("SSONoJoin");
	  public static final SSOJoinOption Invalid = new SSOJoinOption("Invalid");
}
