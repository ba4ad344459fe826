/*
 * Carries a numeric error code and message for D10 failures; the one-argument form looks the text
 * up in ErrorCodes.ResultDesc, falling back to "Undefined Error Code".
 */
package d10;

public class D10Exception extends Exception  {
	
	public int errorCode;
	/**
	 * Held in its own field; the inherited Throwable message is left unset.
	 */
	public String errorMsg;
	
	public D10Exception (int errorCode )  {
		
		
		this.errorCode = errorCode;
		this.errorMsg = ErrorCodes.ResultDesc.containsKey(errorCode) ? ErrorCodes.ResultDesc.get(errorCode) : "Undefined Error Code";
		
		
	}
	
	public D10Exception (int errorCode  , String errorMsg)  {
		
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		
		
	}
	
	public D10Exception (int errorCode  , String errorMsg, Exception e)  {
		
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		initCause(e);
		
		
	}
	
}
