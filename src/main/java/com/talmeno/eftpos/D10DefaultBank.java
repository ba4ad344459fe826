/*
 * Builds the contactless default-bank entries from config.AID. It keeps the text after the first
 * '=' on each line and pairs each value with the current contactlessBankEftCode. listAID is static
 * and loadAID only appends, so each takeContactlessDefaultBank call adds the file's values again,
 * and the array grows on every call.
 */
package com.talmeno.eftpos;

import apiresources.TemassizOncelikliBanka;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class D10DefaultBank {

	static String fileName = "config.AID";
	static ArrayList<String> listAID = new ArrayList<String>();
	public static int contactlessBankEftCode = 0;

	protected static void loadAID() {

		File file = new File(fileName);
		String line;
		BufferedReader inFile = null;

		try {
			inFile = new BufferedReader(new FileReader(file));

			while ((line = inFile.readLine()) != null) {
				
				// "AID1=A000" keeps "A000"; "a=b=c" keeps only "b"; a line with no '=' or with an
				// empty value ("key=") gives length 1 and is skipped.
				String[] data = line.split("=");
				if (data.length > 1) {
					listAID.add(data[1]);
				}
			}

			inFile.close();

		} catch (FileNotFoundException e) {
			// A missing file is logged and leaves the list unchanged, so the result may be an
			// empty array.
			D10Pos.Logger.ErrorLog(e);
		} catch (IOException e) {
			D10Pos.Logger.ErrorLog(e);
		} finally {
			if (inFile != null) {
				try {
					inFile.close();
				} catch (IOException e) {
					D10Pos.Logger.ErrorLog(e);
				}
			}
		}

	}

	protected static TemassizOncelikliBanka[] takeContactlessDefaultBank() {
		loadAID();
		int countAID = listAID.size();
		TemassizOncelikliBanka[] temassizOncelikliBankas = new TemassizOncelikliBanka[countAID];

		if (listAID.size() > 0) {
			try {
				for (int i = 0; i < countAID; i++) {
					TemassizOncelikliBanka temassizOncelikliBanka = new TemassizOncelikliBanka();
					temassizOncelikliBanka.Aid = listAID.get(i);
					// The code is read at call time, so contactlessBankEftCode must be set before
					// calling.
					temassizOncelikliBanka.BankaEFTKodu = String
							.valueOf(contactlessBankEftCode);

					temassizOncelikliBankas[i] = temassizOncelikliBanka;
				}
			} catch (Exception e) {

				D10Pos.Logger.LogException(e);

			}
		}

		return temassizOncelikliBankas;
	}

}
