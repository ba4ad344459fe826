package com.talmeno.asr;
import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Sends the current transaction's records to the LCS promotion server, writes the outcome as an
 * 'l' IDC record and reads announcement and cash promotion fields from the reply. Each method
 * returns the IDC size, 11 on success and 0 otherwise.
 */
class GdRegis extends Action {
	static int onlineIadeSendFullIdc() {
		int tr_idc_size = 0;
		int LcsReturnCode = 0;
		if (tr_lcs_data == null)
			return 0;
		if (tr_lcs_data.length() <= 0)
			return 0;
		if (tr_lcs_data.startsWith("F"))
			return 0;
		if (tr_ps_txt.length() == 0) {
			return 0;
		}
		try {
			// tr_ps_txt needs digits at indexes 1 and 2. A shorter or non-digit value is caught
			// and returns 0.
			int psFlag = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1)));
			if (psFlag > 0 && tra.code != 3 && tra.code != 4)
				return 0;
			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {
				// The prefix is 5 characters. After the send, only the first 11 characters are
				// kept, and a shorter string throws and returns 0.
				tr_lcs_data = (ispriceOver ? "MFFS~" : "MGF0~") + tr_lcs_data;
				tcpio.init(' ').push(tr_lcs_data);
				tr_idc_size = 11;
				tr_lcs_data.substring(0, 5);
				ErrorLog("SendFullIDC request:[" + tr_lcs_data.length() + "]"
						+ tr_lcs_data);
				if (tcpio.SendReceive() > 0) {
					ErrorLog("Online Iade - Full Idc Gonderildi...");
				} else {
					ErrorLog("Lcs error msg: " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}
				// keep only the part that goes to the IDC
				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);
			}
		} catch (Exception e) {
			ErrorLog(e);
			return 0;
		}

		return tr_idc_size;
	}

	static int LCS__PromoIDC_HTTP(int iPromoServer) {
		int LcsReturnCode = 0;
		int tr_idc_size = 0;
		String sLCSPrefix = "";
		tr_lcs_data = "";
		// Each ctl.tran is sent only once. tmp_ctl_tran is set before the reply is known, so a
		// failed send is not repeated.
		if (tmp_ctl_tran == ctl.tran)
			return 0;
		itm.number = "";
		int rec = 0;
		while (lTRA.read(++rec) > 0) {
			if ((lTRA.pb.charAt(32) == 'g')
					|| (((lTRA.pb.charAt(32) == 'C') && (lTRA.pb.charAt(35) == '9'))))
				continue;
			String tmp = Integer.toString(tra.mode);
			if (ctl.mode > 0)
				tmp = Integer.toString(ctl.mode);
			// Position 34 takes the first digit of the mode, and ctl.mode wins when it is
			// positive.
			lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);
			// Non-H records contribute from position 32 and H records from 0. Both stop two
			// characters before the end, so a 100-character record gives 66 or 98 characters.
			int sz = lTRA.record.length - 34;
			String temp = lTRA.pb.substring(32);
			if (lTRA.pb.charAt(32) == 'H') {
				sz = lTRA.record.length - 2;
				temp = lTRA.pb;
			}
			if (lTRA.pb.charAt(32) == 'S') { // satir alma sayisi
				int multi_satis = 0;
				try {
					try {
						multi_satis = Integer.parseInt(lTRA.pb
								.substring(60, 64));
						// A '.' at 64 marks a fractional quantity, which is counted as one line,
						// as is an unparsable field.
						if (lTRA.pb.charAt(64) == '.')
							multi_satis = 1;
					} catch (Exception err) {
						multi_satis = 1;
					}
					satis[satis_sayisi] = lTRA.pb.substring(43, 59)
							+ multi_satis;
					satis_sayisi++;
				} catch (Exception eee) {
					ErrorLog(eee);
				}
			}
			// tr_idc_size always equals the current length here, so this only appends.
			tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size)
					+ temp.substring(0, sz);
			tr_idc_size += sz;
		}
		String tag = "";
		switch (iPromoServer) {
		case 2:
			tag = "MI00";
			tr_lcs_data = tag + "~" + tr_lcs_data;
			if (surveyInput != null && surveyInput.length() > 0) {
				tr_lcs_data += "~c~" + surveyInput;
			}
			// Txn Sequence Number Ekle...
			tr_lcs_data += "~W~" + lSEQ.getSeqNo()
					+ Struc.lcs_postfix;
			if (tra.BravaCardCode > 2)
				tr_lcs_data += "~" + "1";
			else
				tr_lcs_data += "~" + "0";
			break;
		case 4:
			tag = "GI00";
			tr_lcs_data = tag + "~" + tr_lcs_data;
			// Txn Sequence Number Ekle...
			tr_lcs_data += "~W~" + lSEQ.getSeqNo()
					+ Struc.lcs_postfix;
			if (tra.BravaCardCode > 2)
				tr_lcs_data += "~" + "1";
			else
				tr_lcs_data += "~" + "0";
			break;
		default:
			break;
		}

		tmp_ctl_tran = ctl.tran;
		tr_idc_size = 11;
		// With a server other than 2 or 4, fewer than five characters of records make this throw
		// out of the method.
		sLCSPrefix = (String) tr_lcs_data.substring(0, 5);

		String MI00MsgToIDC = "";
		String MI00MsgToLog = "";
		boolean isOnlineLCS = false;
		// This is the self-checkout path: the stored MI00Message is used in place of a network
		// call, and an empty message is logged as LCS ERROR 30.
		if (NewShoppingOption.ProcessOK()) {
			ErrorLog("Kendin Okut Kendin Ode Adimi Secildiginden, MI00 Mesaji Olusturulmayacak ve LCS'e Gidilmeyecak...");

			if (NewShoppingOption.MI00Message.length() > 0) {
				isLCSOnlineForMI00 = true;
				isOnlineLCS = true;
			} else {
				MI00MsgToIDC = "LCS ERROR 30";
			}

			tr_lcs_data = NewShoppingOption.MI00Message;
			ErrorLog("Yeni Alisveris Secenegi Dosyasindan Aktarilan LCS Cevabi : "
					+ tr_lcs_data);
		} else {
			tcpio.init(' ').push(tr_lcs_data);
			ErrorLog("[REQ]" + " [" + tag + "]" + " : " + tr_lcs_data);

			if ((LcsReturnCode = tcpio.SendReceive()) > 0) {
				if (tcpio.pb.startsWith("MI00"))
					isLCSOnlineForMI00 = true;

				tr_lcs_data = tcpio.pb;
				ErrorLog("[RES]" + " [" + tag + "]" + " : " + tr_lcs_data);

				if (tr_lcs_data.length() < 5) {
					MI00MsgToLog = tr_lcs_data;
					MI00MsgToIDC = "LCS ERROR 20";
				} else {
					isOnlineLCS = true;
				}
			} else if (debugStatus > 0) {
				// The reply is read from the first line of MI00.DAT. isOnlineLCS stays false, so
				// this still counts as a failure while the data is parsed below.
				try {
					FileReader fr = new FileReader("MI00.DAT");
					BufferedReader bf = new BufferedReader(fr);
					String st = (String) bf.readLine();
					if (st != null && !st.isEmpty())
						tr_lcs_data = st;
					bf.close();
				} catch (Exception e) {
					ErrorLog("GDATA" + e.toString());
				}
			} else {
				tr_lcs_data = "";
				MI00MsgToLog = lcs_error_msg;
				MI00MsgToIDC = "LCS ERROR 10";
			}

		}

		if (isOnlineLCS) {
			MI00MsgToIDC = "LCS SUCCESS";
			lcsSuccess = true;
		} else {
			ErrorLog("LCS ERROR MESSAGE : " + MI00MsgToLog);
			lcs_error_msg = "";
			tr_idc_size = 0;
			lcsSuccess = false;
		}

		// The IDC text is padded to 16 characters and itm.number is cleared afterwards.
		itm.number = FmtIo.rightFill(MI00MsgToIDC, 16, ' ');
		Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
		itm.number = "";

		int intStart = 0;
		KONL__ParseLcsData(tr_lcs_data);
		// Server Tarafi Tarafi Saglanan Anons / Animasyon Mesajlari
		if ((intStart = tr_lcs_dataParse(tr_lcs_data, 'V')) > 0) {
			tag__VERDE__ANNOUNCEMENT VERDE__objAnnouncement = new tag__VERDE__ANNOUNCEMENT();
			VERDE__objAnnouncement.szAnnouncement = tr_lcs_data.substring(intStart,
					intStart + tr_lcs_length);
			paro.Announcement(VERDE__objAnnouncement.szAnnouncement);
		}
		// Katalog Talebi Geldiyse Cash Promo da Gelmiyor...
		if (tr_tra_catalog == 0) {
			// The M field is 31 characters: a 9-digit amount, a 9-digit maximum discount and a
			// 13-character promotion number. Parse errors are not caught.
			if (((intStart = tr_lcs_dataParse(tr_lcs_data, 'M')) > 0)
					&& (trmp_txt.length() > 0)
					&& (Integer.parseInt(trmp_txt.substring(0, 2)) > 0)) {
				String szTemp = "";
				// Promosyon Amount
				szTemp = tr_lcs_data.substring(intStart, intStart + 9);
				lCashPromoAmount = Long.parseLong(szTemp);
				// Promosyon Maximum Discount Amount
				szTemp = tr_lcs_data.substring(intStart + 9, intStart + 9 + 9);
				lCashPromoMaxDsc = Long.parseLong(szTemp);

				szCashPromoNumber = tr_lcs_data.substring(intStart + 18,
						intStart + 18 + 13);

				// Cash promotion values are kept only for transaction codes 3 and 4.
				if (tra.code != 3 && tra.code != 4) {
					lCashPromoAmount = 0;
					lCashPromoMaxDsc = 0;
					szCashPromoNumber = "";
				}
			}

		}

		return tr_idc_size;
	}

	static int LCS__PromoIDC(int iPromoServer) {
		int lLcsExecute = 50331649;
		int lLcsAppendData = 33554433;
		int lLcsClearBuffer = 16777217;
		int lLcsSequence = 1;
		int LcsReturnCode = 0;
		int tr_idc_size = 0;
		int intLCSBufferLength = 0;
		int tind = 0;
		String sLCSPrefix = "";
		tr_lcs_data = "";
		if (tmp_ctl_tran == ctl.tran)
			return 0;

		tcpio.init(' ').push(Str.toByteArray(lLcsClearBuffer));
		LcsReturnCode = tcpio.SendReceive();
		if (LcsReturnCode <= 0) {
			itm.number = "LCS CLR BUF ERR";
			Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
			itm.number = "";
			return 0;
		}

		String tmp_send = "";
		itm.number = "LCS CLEAR BUFFER";
		Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
		itm.number = "";
		intLCSBufferLength = Integer.parseInt(tr_ps_txt.substring(3, 7));

		int rec = 0;
		while (lTRA.read(++rec) > 0) {
			if ((lTRA.pb.charAt(32) == 'g')
					|| (((lTRA.pb.charAt(32) == 'C') && (lTRA.pb.charAt(35) == '9'))))
				continue;
			String tmp = Integer.toString(tra.mode);
			if (ctl.mode > 0)
				tmp = Integer.toString(ctl.mode);
			lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);
			int sz = lTRA.record.length - 34;
			String temp = lTRA.pb.substring(32);
			if (lTRA.pb.charAt(32) == 'H') {
				sz = lTRA.record.length - 2;
				temp = lTRA.pb;
			}
			if (lTRA.pb.charAt(32) == 'S') { // satir alma sayisi
				int multi_satis = 0;
				try {
					try {
						multi_satis = Integer.parseInt(lTRA.pb
								.substring(60, 64));
						if (lTRA.pb.charAt(64) == '.')
							multi_satis = 1;
					} catch (Exception err) {
						multi_satis = 1;
					}
					satis[satis_sayisi] = lTRA.pb.substring(43, 59)
							+ multi_satis;
					satis_sayisi++;
				} catch (Exception eee) {
					ErrorLog(eee);
				}
			}
			tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size)
					+ temp.substring(0, sz);
			tr_idc_size += sz;
		}
		tr_lcs_data += "~W~" + lSEQ.getSeqNo()
				+ Struc.lcs_postfix;
		if (tra.BravaCardCode > 2)
			tr_lcs_data += "~" + "1";
		else
			tr_lcs_data += "~" + "0";

		// A buffer size under 128 or larger than the data sends everything in a single chunk.
		if ((intLCSBufferLength > tr_lcs_data.length())
				|| (intLCSBufferLength < 128))
			intLCSBufferLength = tr_lcs_data.length();

		// send the data to the LCS in chunks of intLCSBufferLength
		for (int j = 0; j < tr_lcs_data.length(); j += intLCSBufferLength) {
			// This is set only once a chunk is about to go out, so a failed clear-buffer step
			// still lets the same transaction be retried.
			tmp_ctl_tran = ctl.tran;

			tmp_send = tr_lcs_data.substring(j);

			if (tmp_send.length() >= intLCSBufferLength) {
				tcpio.init(' ').push(
						Str.toByteArray(lLcsAppendData))
						.push(Str.toByteArray(lLcsSequence)).push(
								tmp_send.substring(0, intLCSBufferLength));
				LcsReturnCode = tcpio.SendReceive();
				if (LcsReturnCode != 8) {
					ErrorLog("[Promo-IDC]Lcs-network error");
					return 0;
				}

				if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
					ErrorLog("[Promo-IDC]Lcs-wrong sequence");
					return 0;
				}
				lLcsSequence++;
			} else {
				tcpio.init(' ').push(
						Str.toByteArray(lLcsAppendData))
						.push(Str.toByteArray(lLcsSequence)).push(tmp_send);
				LcsReturnCode = tcpio.SendReceive();
				if (LcsReturnCode != 8) {
					ErrorLog("[Promo-IDC]Lcs-network error");
					return 0;
				}

				if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
					ErrorLog("[Promo-IDC]Lcs-wrong sequence");
					return 0;
				}
			}
		}

		tr_lcs_data += "~W~" + lSEQ.getSeqNo();
		switch (iPromoServer) {
		case 2:
			tr_lcs_data = "S:MI00~" + tr_lcs_data;
			break;
		case 4:
			tr_lcs_data = "S:GI00~" + tr_lcs_data;
			break;
		default:
			break;
		}
		tr_idc_size = 11;
		sLCSPrefix = (String) tr_lcs_data.substring(2, 7);

		// Only the first 7 characters, such as "S:MI00~", go with the execute command, since the
		// body was already appended chunk by chunk.
		tcpio.init(' ').push(
				Str.toByteArray(lLcsExecute)).push(
				tr_lcs_data.substring(0, 7));
		ErrorLog("LCS__AraToplam request:[" + tr_lcs_data.length() + "] " + tr_lcs_data);
		if ((LcsReturnCode = tcpio.SendReceive()) > 0) {
			tr_lcs_data = tcpio.pb;
			ErrorLog("LCS__AraToplam reply:" + tr_lcs_data);
			if (tr_lcs_data.length() < 5) {
				ErrorLog("Lcs error msg: " + lcs_error_msg);
				lcs_error_msg = "";
				itm.number = FmtIo.rightFill("LCS ERROR 20", 16, ' ');
				Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
				itm.number = "";
				tr_idc_size = 0;
				lcsSuccess = false;
			} else {
				itm.number = "LCS SUCCESS     ";
				Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
				itm.number = "";
				lcsSuccess = true;
			}
		} else {
			ErrorLog("Lcs error msg: " + lcs_error_msg);
			lcs_error_msg = "";
			itm.number = FmtIo.rightFill("LCS ERROR 10", 16, ' ');
			Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
			itm.number = "";
			tr_idc_size = 0;
		}

		int intStart = 0;
		KONL__ParseLcsData(tr_lcs_data);
		// Server Tarafi Tarafi Saglanan Anons / Animasyon Mesajlari
		if ((intStart = tr_lcs_dataParse(tr_lcs_data, 'V')) > 0) {
			tag__VERDE__ANNOUNCEMENT VERDE__objAnnouncement = new tag__VERDE__ANNOUNCEMENT();
			VERDE__objAnnouncement.szAnnouncement = tr_lcs_data.substring(
					intStart, intStart + tr_lcs_length);
			paro.Announcement(VERDE__objAnnouncement.szAnnouncement);
		}
		// Katalog Talebi Geldiyse Cash Promo da Gelmiyor...
		if (tr_tra_catalog == 0) {
			if (((intStart = tr_lcs_dataParse(tr_lcs_data, 'M')) > 0)
					&& (trmp_txt.length() > 0)
					&& (Integer.parseInt(trmp_txt.substring(0, 2)) > 0)) {
				String szTemp = "";
				// Promosyon Amount
				szTemp = tr_lcs_data.substring(intStart, intStart + 9);
				lCashPromoAmount = Long.parseLong(szTemp);
				// Promosyon Maximum Discount Amount
				szTemp = tr_lcs_data.substring(intStart + 9, intStart + 9 + 9);
				lCashPromoMaxDsc = Long.parseLong(szTemp);

				szCashPromoNumber = tr_lcs_data.substring(intStart + 18,
						intStart + 18 + 13);

				if (tra.code != 3 && tra.code != 4) {
					lCashPromoAmount = 0;
					lCashPromoMaxDsc = 0;
					szCashPromoNumber = "";
				}
			}

		}

		return tr_idc_size;
	}

	/**
	 * Finds the first ":X:" or "~X~" marker for the given record type and returns the index just
	 * after it. tr_lcs_length is set to the characters up to the next marker of the same shape.
	 * For "MI00~V~HELLO~X~" and 'V' it returns 7 and sets the length to 5. A return of 0 means not
	 * found, because a real start is at least 3.
	 */
	static int tr_lcs_dataParse(String data, char rectype) {
		int start = 0;
		int ind;
		tr_lcs_length = 0;
		try {

			for (ind = 0; ind < data.length(); ind++) {
				if (((data.charAt(ind) == ':') && (data.charAt(ind + 1) == rectype) && (data
						.charAt(ind + 2) == ':'))
						|| ((data.charAt(ind) == '~')
								&& (data.charAt(ind + 1) == rectype) && (data
								.charAt(ind + 2) == '~')))
					break;
			}
			if (ind < data.length()) {
				for (start = (ind + 3), ind = start; ind < data.length(); ind++) {
					if (((data.charAt(ind) == ':') && (data.charAt(ind + 2) == ':'))
							|| ((data.charAt(ind) == '~') && (data
									.charAt(ind + 2) == '~')))
						break;
					tr_lcs_length++;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return start;
	}

	static void ReedemClubPoints() {
		ReedemClubPoints(false);
	}

}
