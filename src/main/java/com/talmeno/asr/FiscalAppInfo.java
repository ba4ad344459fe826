/*
 * Holds the fiscal application version read from the device and compares it with an update
 * version. checkVersionInfo fills appVersion through fiscalPrinter.GetAppVersions, and
 * isLatestVersion compares it part by part.
 */
package com.talmeno.asr;

class FiscalAppInfo extends Util {
	
	private String appVersion = "";
	
	/**
	 * appVersion stays unchanged when fiscalPrinter is null or the answer was not parsed
	 * correctly.
	 */
	@SuppressWarnings("static-access")
	protected void checkVersionInfo(){
		try{										
			OKCFiscalPrinter.AppVersionInfo avi = null;
			if(fiscalPrinter != null){
				avi = fiscalPrinter.GetAppVersions();
			}
			if(avi != null && avi.isParsedCorrectly){				
				setVersionInfo(avi.FiscalApp.getValue());		
			}
		}
		catch(Exception e){
			LogManager.ErrorLog("setVersionInfo() Error!");
			LogManager.ErrorLog(e);
		}
	}
	
	public void setVersionInfo(String version){
		this.appVersion = version;
	}
	
	public String getVersionInfo() {
		return this.appVersion;
	}
	
	public void loggerVersion(){
		LogManager.ErrorLog(appVersion);
	}
	
	/**
	 * Compares three dot-separated integers, major first; true when the stored version is equal or
	 * newer, e.g. "2.3.10" against "2.3.9" gives true, "2.2.9" against "2.3.0" false. Any parse
	 * failure is logged and returns true.
	 */
	public boolean isLatestVersion(String updateVersion){
		try{
			String version = getVersionInfo();
			int c_num1, c_num2, c_num3, num1, num2, num3 = 0;
			
			c_num1 = Integer.parseInt(updateVersion.split("\\.")[0]);
			c_num2 = Integer.parseInt(updateVersion.split("\\.")[1]);
			c_num3 = Integer.parseInt(updateVersion.split("\\.")[2]);
			
			num1 = Integer.parseInt(version.split("\\.")[0]);
			num2 = Integer.parseInt(version.split("\\.")[1]);
			num3 = Integer.parseInt(version.split("\\.")[2].trim());			
			
			if(num1 > c_num1){
				return true;
			}
			if(num1 == c_num1){
				if(num2 > c_num2){
					return true;
				}
				if(num2 == c_num2){
					if(num3 >= c_num3){
						return true;
					}
				}
			}
			return false;
			
		}
		catch(Exception e){
			LogManager.ErrorLog("compareVersion() Error!");
			LogManager.ErrorLog(e);
			return true;
		}
	}	
	
}
