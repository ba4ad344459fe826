/*
 * Loads point definitions from DPUAN.EFT in the working directory into PointTagsList and looks one
 * up by its code.
 */
package com.talmeno.eftpos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PointUsageParameters {
	public ArrayList<PointTags> PointTagsList = new ArrayList<>();
	
	public void getPointTags(){
		// each line of DPUAN.EFT: name:hexPointCode:requestType:pointType
		try {
			D10Pos.Logger.logMethodName('+');
			String szLine = "";
			String dpuanPath="DPUAN.EFT";
			if(!new File(dpuanPath).exists()){
				D10Pos.Logger.ErrorLog(dpuanPath+" Dosyasi Bulunamadi...");
				return ;
			}
			
			try (BufferedReader br = new BufferedReader(new FileReader(dpuanPath))) {
			// A line such as "ABC:1F:2:3" gives pointCode 31 from hex, with decimal requestType 2
			// and pointType 3; fields past the fourth are ignored.
			while ((szLine = br.readLine()) != null) {
				String[] splittedLines = szLine.split(":");
				try {
					PointTags pointTags = new PointTags();
					pointTags.pointName = splittedLines[0];
					pointTags.pointCode = Integer.parseInt(splittedLines[1],16);
					pointTags.requestType = Integer.parseInt(splittedLines[2]);
					pointTags.pointType = Integer.parseInt(splittedLines[3]);
					// Entries are appended, so calling getPointTags twice lists each line twice.
					PointTagsList.add(pointTags);
				} catch (Exception ex) {
					D10Pos.Logger.ErrorLog("DPUAN.EFT parametre dosyasi hatali tanimlanmis");
					D10Pos.Logger.ErrorLog(ex);
					continue;
				}
			}
			
			}
			D10Pos.Logger.logMethodName('-');

		} catch (Exception ec) {
			D10Pos.Logger.ErrorLog(ec);
		}
	}
	
	/**
	 * Returns the first entry with a matching code, or null when none matches or the list is null.
	 */
	public PointTags getPointTagIndex(List<PointTags> list, int tags){
		try{
			for(PointTags itm : list){
				if(itm.pointCode == tags)
					return itm;
			}
		}catch(Exception e){
		}
		
		return null;
	}
}
