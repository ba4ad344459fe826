/*
 * Reads the first character of the GMP3 file, found under c:\gd90\ when Util.isFastLane is set and
 * in the working directory otherwise, and sets the static isGMP3 only when that character is 2. A
 * 1 only logs; a missing file returns at once, and an unreadable file or non-digit leaves -1 and
 * logs "Old generation". The constructor runs the same check.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileReader;

public final class GMP3Controller {

	static boolean isGMP3 = false;

	GMP3Controller() {
		main(null);
	}

	public static void main(String[] args) {
		String folder = "";

		int gmpType = -1;

		if (Util.isFastLane)
			folder = "c:\\gd90\\";

		File gmpFile = new File(folder + "GMP3");

		if (!gmpFile.exists())
			return;

		try (FileReader fr = new FileReader(gmpFile)) {

			// the first character of the file holds the generation type
			gmpType = Integer.parseInt("" + (char) fr.read());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (gmpType == 2) {
			LogManager.ErrorLogWithConsole("New generation with GMP3");
			isGMP3 = true;
		} else if (gmpType == 1) {
			LogManager.ErrorLogWithConsole("New generation without GMP3");
		} else {
			LogManager.ErrorLogWithConsole("Old generation");
		}
	}

}
