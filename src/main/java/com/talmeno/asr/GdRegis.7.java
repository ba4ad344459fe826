package com.talmeno.asr;
import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;

class GdRegis extends Action {

	public static String editAsDate(String date) {
		if (date.length() < 8) {
			return date;
		}
		// Only the first 8 chars are used: "12345678" gives "12.34.5678". Shorter input is
		// returned unchanged.
		return date.substring(0, 2) + "." + date.substring(2, 4) + "." + date.substring(4, 8);
	}

	static void checkClubPointValues() {
		for (int i = 0; i < arrClubPointValues.length; i++) {
			// Index 2 is excluded here and decided below from its numeric value.
			if (!(arrClubPointValues[i].equals("")) && (i != 2)) {
				foundClubPoint = true;
			}
		}

		if ((arrClubPointValues[2].equals(""))) {
			// The accumulator is in hundredths: 250 becomes "2.5".
			arrClubPointValues[2] = "" + (lngClubPointAccum / 100.0);
		}

		try {
			// An unparsable value is logged and leaves foundClubPoint unchanged.
			if ((Double.parseDouble(arrClubPointValues[2])) >= 1) {
				foundClubPoint = true;
			}
		} catch (Exception e) {
			ErrorLog(" * checkClubPointValues() Hatasi : ");
			ErrorLog(e);
		}

	}

	static void sendFullIDCUpperCase() {
		try {
			if (!"".equalsIgnoreCase(IDC_UpperCase_Lines)) {
				String _req = "FR";
				String sendingMessage = _req  +"~"+IDC_UpperCase_Lines;
				ErrorLog("[REQ] [" + _req + "] : " + sendingMessage);
				tcpio.init(' ').push(sendingMessage);
				tcpio.Send();
			}
		} catch (Exception e) {
			ErrorLog("sendFullIDCUpperCase:"+e.toString());
			ErrorLog(e);
		}
	}

	static void lTRA_To_lcs_data() {
		int rec = 0;
		tr_lcs_data = "";
		// Records are read from 1 until read returns 0 or less. Type 'g' and type 'C' with '9' at
		// 35 are left out.
		while (lTRA.read(++rec) > 0) {
			if (lTRA.pb.charAt(32) != 'g') {
				if (lTRA.pb.charAt(32) == 'C')
					if (lTRA.pb.charAt(35) == '9')
						continue;

				String tmp = Integer.toString(tra.mode);

				if (flag_hdk) {
					tmp = "1";
				} else {
					if (lTRA.pb.charAt(32) == 'q') {
						if (lTRA.pb.charAt(34) == '9') {
							tmp = "9";
						}
					}
				}

				// Char 34 becomes the first digit of tra.mode, so mode 10 is written as '1'. It is
				// "1" when flag_hdk is set, and "9" for 'q' records already holding '9'.
				lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);

				// Normal records give chars 32 up to record.length-2. 'H' records give chars 0 up
				// to the same end.
				int sz = lTRA.record.length - 34;

				String temp = lTRA.pb.substring(32);
				if (lTRA.pb.charAt(32) == 'H') {
					sz = lTRA.record.length - 2;
					temp = lTRA.pb;
				}
				tr_lcs_data += temp.substring(0, sz);

				if (isThisStopliftStore && Character.isUpperCase(lTRA.pb.charAt(32))) {
					// The whole record is appended after the mode overwrite. The string is not
					// reset here.
					IDC_UpperCase_Lines += lTRA.pb;
				}
			}
		}
		
		tr_lcs_data += "~W~" + lSEQ.getSeqNo();
		tr_lcs_data += Struc.lcs_postfix;
		
		// The pending copy is written only when OriginalVoidReceiptNo is empty.
		if (OriginalVoidReceiptNo.length() == 0) {
			createMIF0File();
		}
	}
	
	protected static void createMIF0File() {
		try {			
			// Delete, create, then append leaves the file holding exactly tr_lcs_data, with no
			// line terminator.
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				file.delete(); // Tum kayitlarin silinmesi
			}

			file.createNewFile();

			FileWriter fw = new FileWriter(MIF0FilePath, true);
			fw.write(tr_lcs_data);
			fw.flush();
			fw.close();		
		} catch (Exception e) {
			ErrorLog(" * createMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	public static void controlMIF0File() {
		try {
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				LineNumberReader lnreader = new LineNumberReader(new FileReader(file)) ;
				// Only the first line is read, so a line break inside the stored data would cut it
				// short.
				tr_lcs_data = lnreader.readLine() ;
				lnreader.close();
				
				if (!flag_hdk) {
					if (!Struc.eod_active) {
						LCS__SendFullIDC_HTTP();						
					}
					// Cleared whether or not the send worked. With flag_hdk set, the loaded data
					// stays in tr_lcs_data.
					tr_lcs_data = "";					
				}
			}
		} catch (Exception e) {
			ErrorLog(" * controlMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	private static void deleteMIF0File() {
		try {
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				file.delete();
			}			
		} catch (Exception e) {
			ErrorLog(" * deleteMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	
	static int LCS__SendFullIDC_HTTP() {
		int tr_idc_size = 0;
		String _req;

		if (tr_lcs_data == null)
			return 0;
		if (tr_lcs_data.length() <= 0)
			return 0;
		// Data starting with "F" is never sent and returns 0.
		if (tr_lcs_data.startsWith("F"))
			return 0;

		if (tr_ps_txt.length() == 0)
			return 0;

		try {
			// tr_ps_txt digits: char 0 selects the promo server (0 disables, 2 tags MIF0, 4 tags
			// GIF0). Char 1 above 0 limits sending to tra.code 3 or 4. Char 2 above 0 enables the
			// send. Fewer than three digits, or a non-digit, throws and returns 0.
			int iPromoServer = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(0)));
			if (tr_tra_void > 0 || iPromoServer == 0)
				return 0;

			if ((Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1))) > 0) && (tra.code != 3) && (tra.code != 4))
				return 0;

			String tag = "";
			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {

				switch (iPromoServer) {
					case 2 : 						
						tag = _req = "MIF0";
						tr_lcs_data = _req + "~" + tr_lcs_data;	
						break;
					case 4 : 
						tag = _req = "GIF0";
						tr_lcs_data = _req + "~" + tr_lcs_data;	
						break;
				}

				tcpio.init(' ').push(tr_lcs_data);
				tr_idc_size = 11;
				// Five chars of the tagged request, such as "MIF0~". The reply must start with
				// them, run past 5 chars and not have '?' at index 5, or the size becomes 0.
				String sLCSPrefix  = tr_lcs_data.substring(0, 5);

				ErrorLog("[REQ] [" + tag +"] : " + tr_lcs_data);

				if (tcpio.SendReceive() > 0) {
					// The stored copy is removed only after a successful exchange, so a failed
					// send leaves the file for controlMIF0File to retry.
					deleteMIF0File();
					tr_lcs_data = tcpio.pb;
					
					ErrorLog("[RES] [" + tag +"] : " + tr_lcs_data);
					tr_idc_size = tr_lcs_data.length();
					if (tr_idc_size <= 5 || !tr_lcs_data.substring(0, 5).equals(sLCSPrefix) || tr_lcs_data.charAt(5) == '?')
						tr_idc_size = 0;
				} else {
					ErrorLog(tag + " Mesaj Baglanti Hatasi : " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}

				// On success tr_lcs_data holds the full reply. On failure it becomes empty.
				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);

			}

			return tr_idc_size;

		} catch (Exception e) {
			ErrorLog(" * LCS__SendFullIDC_HTTP() Hata!");
			ErrorLog(e);
		}
		return 0;
	}

	static int LCS__SendFullIDC()
	{
		int lLcsExecute = 0x03000001;
		int lLcsAppendData = 0x02000001;
		int lLcsClearBuffer = 0x01000001;
		int lLcsSequence = 1;
		int tr_idc_size = 0;
		int intLCSBufferLength = 0;
		int LcsReturnCode = 0;

		if ( tr_lcs_data == null ) return 0;
		if ( tr_lcs_data.length() <= 0  ) return 0;
		if ( tr_lcs_data.startsWith("F") ) return 0; 

		if (tr_ps_txt.length() == 0) return 0;

		ErrorLog("SendFullIDC:");
		// The buffer is cleared before tr_ps_txt is checked, so the clear is sent even when the
		// later checks return 0.
		tcpio.init(' ').push(Str.toByteArray(lLcsClearBuffer));
		LcsReturnCode = tcpio.SendReceive();

		if ( LcsReturnCode == 0 )
		{
			ErrorLog("[SendFull-Idc]Lcs-clr-buf error");
			return 0;
		}

		try {
			int iPromoServer = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(0)));
			if (tr_tra_void > 0 || iPromoServer == 0)
				return 0;

			if ((Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1))) > 0) && (tra.code != 3) && (tra.code != 4))
				return 0;

			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {
				try {
					intLCSBufferLength = Integer.parseInt(tr_ps_txt.substring(3, 7));

				} catch (Exception e) {
					ErrorLog(e);
				}


				// A length under 128, above the data length, or unparsable (left at 0) sends the
				// whole data as one chunk.
				if ((intLCSBufferLength > tr_lcs_data.length()) || (intLCSBufferLength < 128))
					intLCSBufferLength = tr_lcs_data.length();


				// Data is sent in chunks of intLCSBufferLength, each acknowledged with the next sequence number
				String tmp_send = "";
				// Chunks are cut every intLCSBufferLength chars and each sent with the current
				// sequence. A full chunk expects the reply's char 4 to equal the sequence plus one
				// and then advances it. The final short chunk only checks sequence plus one.
				// Example: 1000 chars at 300 gives chunks of 300, 300, 300 and 100, sent with
				// sequences 1 to 4.
				for (int j = 0; j < tr_lcs_data.length(); j = j + intLCSBufferLength) {
					tmp_send = tr_lcs_data.substring(j);
					if (tmp_send.length() >= intLCSBufferLength) {
						tcpio.init(' ').push(Str.toByteArray(lLcsAppendData)).push(Str.toByteArray(lLcsSequence)).
							push(tmp_send.substring(0, intLCSBufferLength));
						LcsReturnCode = tcpio.SendReceive();

						if ( LcsReturnCode != 8 )    // LCS_NETWORK
						{
							ErrorLog("[SendFull-Idc]Lcs-network error");
							return 0;
						}

						// The int sequence is compared with the char code at reply offset 4, so
						// the reply carries the sequence as a raw character value, not a digit.
						if ( (++lLcsSequence) != tcpio.pb.charAt(4) )
						{
							ErrorLog("[SendFull-Idc]Lcs-wrong sequence");
							return 0;
						}
					} else {
						tcpio.init(' ').push(Str.toByteArray(lLcsAppendData)).push(Str.toByteArray(lLcsSequence)).
							push(tmp_send);
						LcsReturnCode = tcpio.SendReceive();

						if (LcsReturnCode != 8)    // LCS_NETWORK
						{
							ErrorLog("[SendFull-Idc]Lcs-network error");
							return 0;
						}
						if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
							ErrorLog("[SendFull-Idc]Lcs-wrong sequence");
							return 0;
						}
					}
				}

				String _req ="" ;
				switch (iPromoServer) {

					case 2 : 
						_req = "S:MIF0" ;
						tr_lcs_data =  _req + "~" + tr_lcs_data;	
						break;

					case 4 : 
						_req = "S:GIF0" ;
						tr_lcs_data =  _req + "~" + tr_lcs_data;	
						break;
				}
				

				tr_idc_size = 11;
				// Skips the "S:" so the reply check matches five chars such as "MIF0~".
				String  sLCSPrefix  = tr_lcs_data.substring(2,7);  

				// Only the 7-char header goes with execute, for example "S:MIF0~". The payload is
				// already in the remote buffer from the append steps.
				tcpio.init(' ').push(Str.toByteArray(lLcsExecute)).push(tr_lcs_data.substring(0, 7));
				ErrorLog( "SendFullIDC request:[" + tr_lcs_data.length() + "]" + tr_lcs_data);

				if (tcpio.SendReceive() > 0) {
					tr_lcs_data = tcpio.pb;
					ErrorLog("SendFullIDC reply:" + tr_lcs_data);
					tr_idc_size = tr_lcs_data.length();
					if (tr_idc_size <= 5 || !tr_lcs_data.substring(0, 5).equals(sLCSPrefix) || tr_lcs_data.charAt(5) == '?')
						tr_idc_size = 0;
				} else {
					ErrorLog("Lcs error msg: " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}

				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);
			}

			return tr_idc_size;
		}catch (Exception e) {
			ErrorLog(e);
		}
		return 0;
	}

	private static void printReceiptPointInfo() {
		if (tra.mode == 2)
			return;

		double point1 = 0;
		double point2 = 0;
		String clubLines = "" ;
		try {
			// Values are scaled by 100. A value that fails to parse stays 0, so its line is
			// skipped.
			point1 = Double.parseDouble(arrClubPointValues[1]) * 100;
		} catch (Exception e) {
			ErrorLog("Puan 1 Parsedilemedi !!! " + arrClubPointValues[1]);
		}
		try {
			point2 = Double.parseDouble(arrClubPointValues[2]) * 100;
		} catch (Exception e) {
			ErrorLog("Puan 2 Parsedilemedi !!! " + arrClubPointValues[2]);
		}
		for (int k = 0; k < clubPointsMessage.length; k++) {
			if (clubPointsMessage[k] != null) {
				clubLines = clubPointsMessage[k];

				// Only the first matching placeholder is replaced, at its first occurrence. Lines
				// without one print as they are.
				if ((clubLines.indexOf("%M1%") > -1)) {
					if (point1 == 0)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%M1%")) + checkValueAndFormat(arrClubPointValues[1], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M1%") + 4);
				} else if ((clubLines.indexOf("%M2%") > -1)) {
					// Below 100, that is under 1.00, the M2 line is not printed.
					if (point2 < 100)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%M2%")) + checkValueAndFormat(arrClubPointValues[2], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M2%") + 4);
				} else if ((clubLines.indexOf("%M3%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M3%")) + checkValueAndFormat(arrClubPointValues[3], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M3%") + 4);
				} else if ((clubLines.indexOf("%M4%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M4%")) + checkValueAndFormat(arrClubPointValues[4], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M4%") + 4);
				} else if ((clubLines.indexOf("%M5%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M5%")) + checkValueAndFormat(arrClubPointValues[5], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M5%") + 4);
				} else if ((clubLines.indexOf("%B1%") > -1)) {
					// bebeMoneyPoint is in hundredths: 250 prints from "2.5", and under 100 the
					// line is skipped.
					if (bebeMoneyPoint < 100)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%B1%")) + checkValueAndFormat("" + (bebeMoneyPoint / 100.0), '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%B1%") + 4);
				}
				prtLine.init(clubLines).type(3);
			}
		}
	}
	
	private static void printNotPrintedSlipInfo() {
		ErrorLog(" + printNotPrintedSlipInfo()");
		if ( MigEFT.notPrintedSlipCount > 0 )
		{
			int returnValue = 0;
			returnValue = 2;
			if (returnValue != 2) {
				returnValue = panel.clearLink(
					"ODEME SLiPLERi BASILMADIYSA\n" +
					" GiRiS TUSUNA BASARAK\n" +
					" EK NUSHA ALABiLiRSiNiZ...", 3 , true, true, Color.green);
			}
			if (returnValue != 2) {
				returnValue = panel.clearLink(
					"ODEME SLiPLERi BASILMADIYSA\n" +
					" GiRiS TUSUNA BASARAK\n" +
					" EK NUSHA ALABiLiRSiNiZ...", 3 , true, true, Color.green);
				
				if (returnValue != 2) {
					ErrorLog("Basilmayan slipler tekrar istenmedi ");
					POSLog("Basilmayan slipler tekrar istenmedi ");
					while ( MigEFT.notPrintedSlipCount > 0 ) {
						try
						{
							YkbSlipInfo ykbSlipInfo = new YkbSlipInfo();
							ykbSlipInfo = MigEFT.notPrintedSlipInfo[--MigEFT.notPrintedSlipCount];
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
						}
						catch (Exception ex)
						{
							ErrorLog("Basilmayan slipler parse edilirken olusan hata :", ex);
						}
					}
					MigEFT.notPrintedSlipCount = 0;
					return;
				}
			}
			boolean found = false;
			if (returnValue == 2)
			{
				int count = MigEFT.notPrintedSlipCount;
				while ( MigEFT.notPrintedSlipCount > 0 )
				{
					int tempTran = ctl.tran;
					try
					{
						POSLog(" !! Slip Tekrar isteniyor !! ");
						ErrorLog(" !! Slip Tekrar isteniyor !! ");
						YkbSlipInfo ykbSlipInfo = new YkbSlipInfo();
						// Slips are taken from last to first. ctl.tran is set to the slip's
						// transaction for the request and restored before EndTran.
						ykbSlipInfo = MigEFT.notPrintedSlipInfo[--MigEFT.notPrintedSlipCount];
						ctl.tran = ykbSlipInfo.tran;
						if (ykbpos.ReceiveSlip(ykbSlipInfo.AcquirerID, 5, ykbSlipInfo.STAN) <= 0) {
							ErrorLog("!! Slip Istek Talebi Basarisiz Oldu !! ");
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog(" !! Slip Istek Talebi Basarisiz Oldu !! ");
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
							found = true;
						} else {
							ErrorLog("!! Slip Istek Talebi Basarili Oldu !! ");
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog(" !! Slip Istek Talebi Basarili Oldu !! ");
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
						}					
					}
					catch (Exception ex)
					{
						ErrorLog("Basilmayan slipler parse edilirken olusan hata :", ex);
					}
					ctl.tran = tempTran;
					posSlips.EndTran();
				}
				if (!CardPaymentSlipInfo.usable() && (count > 0))
				{
					posSlips.CheckCustomerSlips();
					fpManager.closeTransaction();
					posSlips.CheckMerchantSlips();
					posSlips.Clear();
				}
			}
			// The final notice shows when a slip request failed or testSlipStatus is 2.
			if (!CardPaymentSlipInfo.usable() && (found || (testSlipStatus == 2)))
				panel.clearLink(
						"ODEME SLiPLERi BASILMADIYSA\n" +
						"YONETiM iSLEMLERi MENUSUNDEN\n" +
						"EK NUSHA ALINIZ.", 3 );
		}
		ErrorLog(" - printNotPrintedSlipInfo()");
	}
}
