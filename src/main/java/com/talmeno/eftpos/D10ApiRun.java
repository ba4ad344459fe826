/*
 * run only prints a message when D10Api.jar is not in the working directory. killApi works only on
 * Windows: it lists java.exe processes through wmic and reads all the output before destroying
 * that process. It then finds the row naming the jar and force-ends its PID with Taskkill. On any
 * other OS killApi does nothing.
 */
package com.talmeno.eftpos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class D10ApiRun implements Runnable {
	
	final String apiName = "D10Api.jar";
	final File file = new File(apiName);
	
	@Override
	public void run() {
		try {
			if(!file.exists()){
				System.out.println("No Api jar found");
			}
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
	}
	
	public void killApi(){
		
		
		Process proc = null;
		String osname = System.getProperty("os.name");
		if (osname.indexOf("Windows") >= 0)
		{
			try {
				proc = Runtime.getRuntime().exec("wmic process where " + "\"name='java.exe'\" " + "get ProcessID, CommandLine");
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
			BufferedReader stdInput = new BufferedReader(new
					InputStreamReader(proc.getInputStream()));

				System.out.println("Here is the standard output of the command:\n");
				String s = "";
				try {
					String line;
					while ((line = stdInput.readLine()) != null) {
						// Each row is given a trailing "\n", so the indexOf('\n', index) used
						// later always finds an end for the PID.
						s += line + "\n";
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						stdInput.close();
						proc.getOutputStream().close();
						proc.getErrorStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The process is destroyed only after its output has been read to the end.
					proc.destroy();
				}
				
				System.out.println(s);
				
				// wmic rows are joined with newlines. The PID is the rest of the row after the first
				// "D10Api.jar", trimmed: "java -jar D10Api.jar   4321" gives "4321".
				int index = s.indexOf(apiName);
				if (index >= 0)
				{
					D10Pos.Logger.ErrorLog("Killing api");
					String pid = s.substring(index + apiName.length(), s.indexOf('\n', index)).trim();
			        
					ProcessBuilder pb = new ProcessBuilder("Taskkill", "/PID", pid, "/F");
			        try {
						// Taskkill is started without waiting, and its exit status is not checked.
						pb.start();
					} catch (IOException e) {
						D10Pos.Logger.LogException(e);
					} catch (Exception e) {
						D10Pos.Logger.LogException(e);
					}
				}

		}
	}
	
}
