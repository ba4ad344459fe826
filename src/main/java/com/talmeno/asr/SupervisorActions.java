/*
 * Lets a supervisor print a staff barcode on the fiscal printer after giving a sicil number, a
 * password and passing a server check. printSupervisorBarcode prompts for the number, then calls
 * getPassWord, then calls getConfirmation in check mode, and only then prints. After printing it
 * calls getConfirmation again in update mode. Both confirmations go through sendMessage, which
 * fills and reads back the shared Basis.tcpio buffer that controlMessage and getConfirmation
 * inspect.
 */
package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SupervisorActions extends Action {

	int printSupervisorBarcode() {

		String supervisorID = "";

		// Returns 5 without prompting unless the touch screen is enabled, sales have started, no
		// customer sale is open and no void, catalog or slip is pending; every other exit below
		// returns 0.
		if (!Struc.isTouchScreenEnabled || startOfSales == false
				|| iscustomerSalesStarted || tr_tra_void > 0
				|| tr_tra_catalog > 0 || tra.slip > 0) {
			panel.clearLink("GiRiS HATALI", 1);
			return 5;
		}

		try {

			ErrorLog(" + printSupervisorBarcode()");
			int maxLenght = 8;
			String entryLine = " \n>MAGAZA YONETiCiSi\n>VEYA YARDIMCISI \n>SiCiL BiLGi GiRiSi \n \n";
			String linkLine = "GiRiS HATALI\nGOREVLi BARKODU BASIMI iCiN\nSiCiL NUMARASININ GiRiSiNi SAGLAYINIZ";
			String problemLine = "SiCiL BiLGiSi HATALI\nGOREVLi BARKODU BASIMI iCiN\nDOGRU SiCiL NUMARASININ\nGiRiSiNi SAGLAYINIZ";
			String errorLine = "\n\n\nCIKIS iCiN SiL TUSUNA BASINIZ";// errorLine
			String comaLine = "\nGOREVLi BARKODU BASIMI iCiN\nMAGAZA YONETiCiSi VEYA YARDIMCISININ\nSiCiL BiLGi GiRiSiNi SAGLAYINIZ\n ";
			boolean rejected;

			do {
				// ### Display null information

				dspLine.init("").show(2);
				dspLine.init("").show(1);

				MsgDlg input_dlg = new MsgDlg(entryLine + comaLine + errorLine,
						"SiCiL BiLGi GiRiSi");

				input.reset("");
				input.init(0, maxLenght, 0, 0);
				dspLine.init("NO:").show(2);
				input_dlg.minfo.setAlignment(0);
				input_dlg.block = false;
				input_dlg.show("");
				supervisorID = input.pb;
				rejected = false;

				// Keys 11 and 27 leave the action before anything is printed.
				if (input.key == 11)
					return 0;
				if (input.key == 27)
					return 0;

				if (input.key == 13) {

					if (supervisorID.length() == 0
							|| !Code128Barcodes.isNumeric(supervisorID)) {
						panel.clearLink(linkLine, 1);
						ErrorLog("Sicil bilgisi bos ya da hatali girildi...");
					} else {
						int No = Integer.parseInt(supervisorID);// Convert String To integer

						// The number counts only if findSicil finds it and leaves lCTL.key at 800
						// or more; it is then rewritten by editNum(No, 8), otherwise rejected
						// keeps the loop going.
						if (lCTL.findSicil(No) > 0 && lCTL.key >= 800)
							supervisorID = editNum(No, 8);// Convert integer to String
						else {
							rejected = true;
							panel.clearLink(problemLine, 1);
						}
					}
				}// end of if input.key == Enter

				else if (input.key == 0 && input.num == 8) {
					panel.clearLink(linkLine, 1);
					ErrorLog("Sicil bilgisi bos ya da hatali girildi...");
				}

			} while ((input.key != 13 || rejected) && input.key != 27);

			ErrorLog("Girilen Sicil Numarasi : " + supervisorID);

			int sicilNo = Integer.parseInt(supervisorID);
			// getPassWord gives 0 only after an accepted password; its 1 ends the action here.
			int passwordResult = getPassWord(sicilNo);
			ErrorLog("Control password result : " + passwordResult);
			if (passwordResult == 0) {
				// Check mode asks the server whether printing is allowed; a refusal has already
				// been shown on the panel inside getConfirmation.
				if (getConfirmation(supervisorID, false) == 0) {

					// Joins the formatted sicil, lCTL.key through editNum as three characters, and
					// the ten-digit stamp; lCTL.key is what the last findPassword call left.
					String barcodeString = supervisorID
							+ editNum(lCTL.key, 3) + getDateTime();// datetime
					dspLine.init("BARKOD BASILIYOR").show(1);

					fpManager.BeginNonFiscalReceipt();
					fpManager.PrintRecMessage(">   GÖREVLİ BARKODU", true);
					fpManager.PrintRecMessage("                   ", true);

					fpManager.PrintHiddenBarcodeWide(barcodeString);

					fpManager.closeTransaction();

					// Update mode reports the finished print, and its result is ignored.
					getConfirmation(supervisorID, true);

					ErrorLog(" - printSupervisorBarcode()");
					return 0;
				} else
					return 0;

			}

			else
				return 0;

		} catch (Exception ex) {

			ErrorLog(ex);
			return 0;
		}

	}

	/**
	 * Returns 0 only when key 13 comes with a numeric entry of up to two characters that
	 * findPassword accepts for sicilNo with lCTL.key at 800 or more. Keys 11 or 27, bad text or a
	 * failed lookup return 1 at once, and key 0 at full length prompts again.
	 */
	public int getPassWord(int sicilNo) {

		String supervisorID = "";

		int maxLenght = 2;
		String entryLine = " \n>MAGAZA YONETiCiSi\n>VEYA YARDIMCISI \n>SiFRE BiLGi GiRiSi \n \n";
		String linkLine = "GiRiS HATALI\nGOREVLi BARKODU BASIMI iCiN\nSiFRE BiLGiSiNiN GiRiSiNi SAGLAYINIZ";
		String problemLine = "SiCiL SiFRE BiLGiSi HATALI\nGOREVLi BARKODU BASIMI iCiN\nDOGRU SiFRE BiLGiSiNiN\nGiRiSiNi SAGLAYINIZ";
		String errorLine = "\n\n\nCIKIS iCiN SiL TUSUNA BASINIZ";// errorLine
		String comaLine = "\nGOREVLi BARKODU BASIMI iCiN\nGiRiSi YAPILAN SiCiL BiLGiSiNE AiT\nSiFRE BiLGiSiNiN GiRiSiNi SAGLAYINIZ\n ";

		do {
			// ### Display null information

			dspLine.init("").show(2);
			dspLine.init("").show(1);

			MsgDlg input_dlg = new MsgDlg(entryLine + comaLine + errorLine,
					"SiCiL BiLGi GiRiSi");

			input.reset("");
			input.init(0, maxLenght, 0, 0);
			dspLine.init("SiFRE:").show(2);
			input_dlg.minfo.setAlignment(0);
			input_dlg.block = false;
			input_dlg.show("");
			supervisorID = input.pb;

			if (input.key == 11)
				return 1;
			if (input.key == 27)
				return 1;

			if (input.key == 13) {

				if (supervisorID.length() == 0
						|| !Code128Barcodes.isNumeric(supervisorID)) {
					panel.clearLink(linkLine, 1);
					ErrorLog("Sicil bilgisi bos ya da hatali girildi...");
					return 1;
				} else {
					int No = Integer.parseInt(supervisorID);// Convert String To integer

					if (lCTL.findPassword(sicilNo, No) <= 0 || lCTL.key < 800) {
						panel.clearLink(problemLine, 1);
						return 1;
					}
				}
			}// end of if input.key == Enter

			else if (input.key == 0 && input.num == 2) {
				panel.clearLink(linkLine, 1);
				ErrorLog("Sicil bilgisi bos ya da hatali girildi...");
			}

		} while (input.key != 13 && input.key != 27);

		ErrorLog("Girilen Sicil Numarasi : " + sicilNo);
		return 0;

	}

	/**
	 * Sends FILEOP~UPDATE~~0~supervisor:<number>:<ddMMyyyy> plus ~1 in update mode or ~0 in check
	 * mode, without retry. Check mode returns -1 with a panel message when the send fails or the
	 * reply does not start with FILEOP~1. Update mode returns the send result as it is.
	 */
	public int getConfirmation(String supervisorNumber, boolean updateFile) {

		int result = -1;
		String message = "FILEOP~UPDATE~~0~supervisor:" + supervisorNumber
				+ ":" + getDate();

		if (updateFile)
			message += "~1";
		else
			message += "~0";

		result = sendMessage(false, message);
		
		if(!updateFile){			

			if (result != 0) {
				String mesaj = "SERVER BAGLANTISI MEVCUT DEGiL\n GOREVLi BARKODU BASILAMAZ";
				panel.clearLink(mesaj, 1);
				return -1;
			}

			if (!Basis.tcpio.pb.startsWith("FILEOP~1")) {
				String mesaj = "GOREVLi BARKODU BASIM\n LiMiTi DOLDU";
				panel.clearLink(mesaj, 1);
				return -1;
			}
		}
		return result;
	}

	/**
	 * Any exception counts as -1. With tryAgain false it stops after one try. Otherwise it repeats
	 * while the panel answer is 2 and the result is negative or controlMessage is true. A positive
	 * result is logged and returned as 0, and zero or negative results are returned unchanged.
	 */
	public int sendMessage(boolean tryAgain, String message) {

		int result = -1;

		do {

			Struc.ErrorLog("Sending CFG File Message : " + message);
			Basis.tcpio.init(' ').push(message);
			try {
				result = Basis.tcpio.SendReceive();
			} catch (Exception ex) {
				result = -1;
			}

			if ((result >= 0 && !controlMessage(message)) || !tryAgain)
				break;

		} while (GdPos.panel.clearLink("MERKEZLE BAGLANTI SAGLANAMADI.\n"
				+ "TEKRAR DENEMEK iCiN GiRiS TUSUNA\n CIKIS iCiN SiL TUSUNA BASINIZ.",
				3) == 2
				&& (result < 0 || controlMessage(message)));

		if (result > 0) {
			Struc.ErrorLog("Received CFG File Message : " + Basis.tcpio.pb);
			return 0;
		}

		return result; // 0 Mean success

	}

	/**
	 * Reduces to this: the reply is null, shorter than six characters, or starts with the
	 * message's first six characters not followed by ~error. For a FILEOP message, the reply
	 * FILEOP~1 gives true and FILEOP~error gives false. message needs six or more characters, or
	 * substring throws.
	 */
	public boolean controlMessage(String message) {

		return Basis.tcpio.pb == null
				|| Basis.tcpio.pb.length() < 6
				|| !(!Basis.tcpio.pb.startsWith(message.substring(0, 6))
						|| Basis.tcpio.pb
								.startsWith(message.substring(0, 6) + "~error"));

	}

	public String getDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

		Calendar cl = Calendar.getInstance();
		Date date = cl.getTime();

		return sdf.format(date);

	}

	/**
	 * Builds ten digits, ddMMyy then HHmm. Both parts come from the same Date.
	 */
	static String getDateTime() {

		String dateTime = new String();

		DateFormat format = new SimpleDateFormat("ddMMyy");
		DateFormat formattime = new SimpleDateFormat("HHmm");

		Date now = new Date();
		dateTime = format.format(now) + formattime.format(now);
		return dateTime;
	}

}
