/*
 * Three shared instances naming whether the client IP is checked, not checked or Invalid; the
 * private constructor blocks any others, so reference comparison works.
 */
package nets.websso.ssoclient.authcheck;

public class ClientIPCheckOption
{
	  private final String myName;
	  private ClientIPCheckOption(String name) 
	  {
	    myName = name;
	  }
	  public String toString() { return myName; }
	  
	  public static final ClientIPCheckOption IPChecking = new ClientIPCheckOption("IPChecking");
	  public static final ClientIPCheckOption IPNoChecking = new ClientIPCheckOption("IPNoChecking");
	  public static final ClientIPCheckOption Invalid = new ClientIPCheckOption("Invalid");
}
