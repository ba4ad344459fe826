/*
 * Loads configuration, starts the D10 API on a background thread through D10Int.main, then waits
 * five seconds. Logger is static, and other classes log through D10Pos.Logger.
 */
package com.talmeno.eftpos;

public class D10Pos {

	public static Configuration configuration = new Configuration();
	public D10ApiMessages messagges = new D10ApiMessages();
	public static LogManagerD10 Logger = new LogManagerD10();

	public PointUsageParameters pointParametersForIDC = new PointUsageParameters();
	
	public int apiRunWaitTime = 0;
	
	public void init() {
		try {
			
			configuration.loadConfiguration();
			startD10Api();
			// A fixed 5000 ms wait for the API to come up; it does not check readiness.
			Thread.sleep(5000);
		} catch (Exception e) {
			Logger.LogException(e);
		}
	}
	
	public void startD10Api(){
		
		Logger.ErrorLog("[DEMOPOS] : Starting D10Api.jar");
		
		// Runs the API in-process on its own thread
		
		Thread newThread = new Thread(new Runnable(){

			
			@Override
			public void run() {
				D10Int.main(null);
			}
			
		});
		
		newThread.start();
        // Logged right after start(), before the server is confirmed running.
        Logger.ErrorLog("[DEMOPOS] : D10Api.jar Started");
	}
}
