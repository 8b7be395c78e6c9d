/*
 * Fixed set of named cipher choices, DES through SEED128, plus Invalid. Instances exist only as
 * these constants because the constructor is private, and toString returns the name each was built
 * with.
 */
package nets.websso.ssoclient.authcheck;

public class CryptEncType
{
	  private final String myName;
	  private CryptEncType(String name) 
	  {
	    myName = name;
	  }
	  public String toString() { return myName; }
	  
	  public static final CryptEncType DES = new CryptEncType("DES");
	  public static final CryptEncType TripleDES = new CryptEncType("TripleDES");
	  public static final CryptEncType AES128 = new CryptEncType("AES128");
	  public static final CryptEncType AES192 = new CryptEncType("AES192");
	  public static final CryptEncType AES256 = new CryptEncType("AES256");
	  public static final CryptEncType SEED128 = new CryptEncType("SEED128");
	  public static final CryptEncType Invalid = new CryptEncType("Invalid");

}
