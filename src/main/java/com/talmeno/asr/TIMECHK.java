/*
 * Prints how far the fiscal device clock is from the system clock. It opens the fiscal card, reads
 * the device time string, closes the card, parses both times with one format and prints the gap.
 * It then sends "." on Basis.fisio and exits.
 */
package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TIMECHK extends Param {

	@SuppressWarnings("deprecation")
	public static void main(String[] args) {
		try {

			String y = "0";
			String mm = "0";
			String d = "0";
			String h = "0";
			String m = "0";
			String s = "0";
			long ftime = 0, stime = 0;

			objFiscal = new FiscalLib();
			new FFiscal();

			try {
				objFiscal.OpenFCard();
			} catch (Error e) {
			}

			String date = FFiscal.TimeRead();

			System.out.println(date);

			try {
				objFiscal.CloseFCard();
			} catch (Error e) {
			}

			// Character 0 is skipped and the fields sit at offsets 1, 5, 7, 9, 11 and 13. Fourteen
			// characters or fewer leave every field at "0".
			if (date.length() > 14) {
				y = date.substring(1, 5);
				mm = date.substring(5, 7);
				d = date.substring(7, 9);
				h = date.substring(9, 11);
				m = date.substring(11, 13);
				s = date.substring(13, 15);
			}

			DateFormat format = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss");

			System.out.println("Fiscal Memory Tarihi:" + date);
			// Both times go through the same dd/MM/yyyy text and format, so they are read
			// alike, the day first.
			ftime = format.parse(d + "/" + mm + "/" + y + "  " + h + ":" + m
					+ ":" + s).getTime();
			new Date(ftime);
			// Formatting and then parsing drops the system time's milliseconds.
			stime = format.parse(format.format(new Date())).getTime();
			System.out.println("Sistem Tarihi:" + format.format(new Date()));
			System.out.println("F:" + ftime + " S:" + stime);

			// Positive when the device is ahead; a dif of -125 prints as -2 minutes and -5
			// seconds, because Java truncates.
			long dif = (ftime - stime) / 1000;

			System.out.println("Zaman farki :" + dif / 60 + " dk. "
					+ (dif % 60) + " sn.");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Hataya dustu");
		}

		Basis.fisio.Send(".");
		System.exit(0);

	}

}
