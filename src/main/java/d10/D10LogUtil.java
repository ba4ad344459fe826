/*
 * Static wrappers over the log4j logger named "D10Integration". Request and response objects are
 * written as JSON under a banner, and StepLog numbers each step from a shared counter that
 * ResetLogStepNo sets back to zero, so the first step after a reset logs as "[ 1 ]".
 */
package d10;

import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import utils.Utilities;

public class D10LogUtil {
	
	public static final String D10LogName = "D10Integration";
	public static Logger log = LogManager.getLogger(D10LogName);
	
	public static void RequestLog(Serializable req) throws IOException{
		log.info("******************************************************************************************************************************");
		log.info("*************************************************   REQUEST   ****************************************************************");
		log.info("******************************************************************************************************************************");

		// JSON conversion may throw IOException, which propagates to the caller.
		log.info(Utilities.fromJavaToJson(req));
	}
	
	public static void ResponseLog(Serializable resp) throws IOException{
		log.info("*******************************************************************************************************************************");
		log.info("*************************************************   RESPONSE   ****************************************************************");
		log.info("*******************************************************************************************************************************");

		log.info(Utilities.fromJavaToJson(resp));
	}
	
	public static void InfoLog(String msg){
		log.info(msg);
	}
	
	public static void DebugLog(String msg){
		log.debug(msg);
	}
	
	public static void ErrorLog(String msg){
		log.error(msg);
	}

	/**
	 * Shared by every caller in the process, so numbering continues across requests until reset.
	 */
	private static int LogStepNo = 0;

	public static void ResetLogStepNo() {
		LogStepNo = 0;
	}

	public static void StepLog(String msg) {
		LogStepNo++;
		log.info("[ " + LogStepNo + " ] " + msg);
	}
}
