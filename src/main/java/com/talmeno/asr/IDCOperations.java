/*
 * Turns the current transaction file into IDC journal lines sealed with MD5 hashes. tblClear
 * resets sale totals and tables, renumbers each transaction record, puts a hash record ahead of
 * each 'F' record and hashes all the lines with CalculateHash before writing them to lIDC. At end
 * of day it appends one more hash record, computed by CalculateHashFromIDC over the whole IDC
 * file. It then updates record 1 of the LAN file, syncs the files and reopens the transaction
 * file.
 */
package com.talmeno.asr;

import java.security.MessageDigest;
import java.util.Vector;

public class IDCOperations {
	final static String KEY = "KEY_PART_1", KEY_LAST_PART = "KEY_PART_2", _methodName = "CalculateHash:";

	/**
	 * Returns the MD5 digest of the data followed by a key made of the two constants around
	 * characters 23 to 26 of the data, as 32 uppercase hex digits; data shorter than 27 characters
	 * makes substring throw, which is logged and gives null.
	 */
	protected static String CalculateHash(String IDCTrxDataToEncrypt) {
		try {
			String dynamic = IDCTrxDataToEncrypt.substring(23, 27);
			String key = KEY + dynamic + KEY_LAST_PART;
			IDCTrxDataToEncrypt += key;

			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] dataBytes = new byte[1024];
			byte[] mdbytes = null, buffer = null;

			int nread = 0, sublen = 0;
			// Number of 1024-character chunks, rounded up: 2500 characters give 2 + 1 = 3 chunks,
			// ending at 1024, 2048 and 2500; successive MD5 updates make the digest cover the
			// whole string.
			int loop = (IDCTrxDataToEncrypt.length() % dataBytes.length == 0 ? (IDCTrxDataToEncrypt.length() / dataBytes.length) : (IDCTrxDataToEncrypt.length() / dataBytes.length + 1));

			for (int i = 0; i < loop; i++) {
				sublen = (i * dataBytes.length);
				nread = ((i + 1) * dataBytes.length > IDCTrxDataToEncrypt.length() ? IDCTrxDataToEncrypt.length() : (i + 1) * dataBytes.length);

				buffer = IDCTrxDataToEncrypt.substring(sublen, nread).getBytes();
				md.update(buffer, 0, buffer.length);
			}
			mdbytes = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				String hex = Integer.toHexString(0xFF & mdbytes[i]);
				// Each byte becomes two hex digits, with a leading zero below 16, e.g. 0x0A gives
				// "0A".
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex.toUpperCase());
			}
			return hexString.toString().trim();
		} catch (Exception e) {
			Struc.ErrorLog(e);
			System.out.println(_methodName + e.toString());
		}
		return null;
	}
	public static String CalculateHashFromIDC(SeqIo lIDC, String idcHashRecord) {

		try {
			LogManager.ErrorLog( "CalculateHashFromIDC(+)");
			int nextScanIndex = 0;
			String IDCTRXData = "";

			// Record 1 supplies characters 23 to 26 for the key; if it cannot be read the data
			// stays empty, substring throws and the method returns null.
			if (lIDC.read(nextScanIndex + 1) > 0) {
				IDCTRXData = lIDC.pb;
			}
			String dynamicKey = IDCTRXData.substring(23, 27);
			String partKey = KEY + dynamicKey + KEY_LAST_PART;

			byte[] mdbytes = null, buffer = null;

			// All IDC file lines
			IDCTRXData = "";
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Starts again at record 1, so every record including the first is hashed, followed by
			// the given hash record and then the key.
			while (lIDC.read(++nextScanIndex) > 0) {
				IDCTRXData = lIDC.pb;
				buffer = IDCTRXData.getBytes();
				md.update(buffer, 0, buffer.length);

			}

			// Add hash record
			md.update(idcHashRecord.getBytes(), 0, idcHashRecord.getBytes().length);
			// Add Key
			md.update(partKey.getBytes(), 0, partKey.getBytes().length);

			mdbytes = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				String hex = Integer.toHexString(0xFF & mdbytes[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex.toUpperCase());
			}
			LogManager.ErrorLog( "CalculateHashFromIDC(-)");

			return hexString.toString().trim();


		} catch (Exception e) {
			LogManager.ErrorLog( "CalculateHashFromIDC(*)");
			LogManager.ErrorLog(e);
			System.out.println("CalculateHashFromIDC:" + e.toString());
		}
		LogManager.ErrorLog( "CalculateHashFromIDC(?)");
		return null;
	}


	static void tblClear() {
		String lineToWrite = "", hashLineToAdd = "", lineUpdatedWithHash = "", hashCodebyCalculation = "";
		String dataToEncrypt = "";
		String adt = "";

		for (int ix = 99; ix >= 0; Struc.trl_mmt[ix--].cnt = 0);

		Struc.tr_totp_dscamt = 0L;
		Struc.flagg = 0;
		Struc.tr_tra_catalog = 0;
		Struc.tr_tra_void = 0;
		Struc.tr_promo_type = ' ';
		Struc.tr_nosale = 0;
		Struc.tr_promo_bonus = 0L;
		Struc.VERDE__type = 0;

		Table.act.reset();
		Table.dpt.reset();
		Table.reg.reset();
		Table.slm.reset();


		for (int ix = Struc.vat.length; ix-- > 0; Struc.vat[ix].reset());
		for (int ix = Table.rbt.length; ix-- > 0; Table.rbt[ix].reset());
		for (int ix = Table.mmt.length; ix-- > 0; Table.mmt[ix] = new TableMmt());

		int nextScanIndexTRA = 0, Idc_Line = 0;
		Vector lineVector = new Vector();

		while (Table.lTRA.read(++nextScanIndexTRA) > 0) {
			// Copies each transaction record, putting the running Idc_Line count as the 3-digit
			// number after the first 28 characters and adding the transaction mode as one digit,
			// or 0 when the record's character 32 is 'g'.
			lineToWrite = Table.lTRA.scan(28) + Struc.editNum(++Idc_Line, 3) + Table.lTRA.skip(3).scan(3) + FmtIo.editNum(Table.lTRA.pb.charAt(32) == 'g' ? 0 : Struc.tra.mode, 1) + Table.lTRA.pb.substring(++Table.lTRA.index);

			if (lineToWrite.charAt(32) == 'F')
			{
				// When the first tender has a limit and the money total exceeds it, character 38
				// of the 'F' line becomes '*'.
				if (Struc.tnd[0].limit > 0L && Struc.ctl.money > Struc.tnd[0].limit) {
					lineToWrite = lineToWrite.substring(0, 38) + "*" + lineToWrite.substring(39, lineToWrite.length());
				}

				// a hash record is placed before the line, which moves one line number on
				adt = lineToWrite.substring(34, 36);
				hashLineToAdd = lineToWrite.substring(0, 28) + FmtIo.editNum(Idc_Line, 3) + ":h:" + adt + "0" + ":" + FmtIo.editNum(Struc.ctl.ckr_nbr, 4) + ":                                   ";
				// With the 'F' record numbered 5, the hash line keeps 005 and the 'F' line becomes
				// 006.
				hashCodebyCalculation = lineToWrite.substring(0, 28) + FmtIo.editNum(++Idc_Line, 3) + lineToWrite.substring(31);

				dataToEncrypt += hashLineToAdd;
				lineVector.add(hashLineToAdd);
				dataToEncrypt += hashCodebyCalculation;
				lineVector.add(hashCodebyCalculation);

			} else {
				dataToEncrypt += lineToWrite;
				lineVector.add(lineToWrite);
			}
		}

		lineUpdatedWithHash = CalculateHash(dataToEncrypt);
		// The hash covers all lines with the hash line still blank-padded; the digest then
		// replaces everything after character 46 of the last built hash line, and a null digest
		// leaves the padding.
		if (lineUpdatedWithHash != null) { hashLineToAdd = hashLineToAdd.substring(0, 46) + lineUpdatedWithHash; }

		for (int ix = 0; ix < lineVector.size(); ix++) {
			lineToWrite = (String) lineVector.get(ix);
			// Each 'h' line is written as that last built hash line, and its text from character
			// 32 on is kept in Struc.hashRecord.
			if (lineToWrite.charAt(32) == 'h') { // hash record
				lineVector.set(ix, hashLineToAdd);
				lineToWrite = (String) lineVector.get(ix);
				Struc.hashRecord=hashLineToAdd.substring(32);
			}

			Table.lIDC.onto(0, lineToWrite);
			Table.lIDC.write();
		}
		if (Struc.eod_progress) {
			String hashRecord = FmtIo.editNum(Struc.ctl.sto_nbr, 4) + ":" + FmtIo.editKey(Struc.ctl.reg_nbr, 3) + ":" + FmtIo.editNum(Struc.ctl.date, 6) + ":" + FmtIo.editNum(Struc.ctl.time, 6) + ":" + FmtIo.editNum(Struc.ctl.tran, 4) + ":001:h:120:" + FmtIo.editNum(Struc.ctl.ckr_nbr, 4) + ":                                   ";
			// Runs after all lines are written, so the digest covers the whole IDC file including
			// this transaction; the record is then appended.
			String hash = IDCOperations.CalculateHashFromIDC(Table.lIDC,hashRecord);
			if (hash != null) { hashRecord = hashRecord.substring(0, 46) + hash; }
			Table.lIDC.onto(0, hashRecord);
			Table.lIDC.write();

		}
		if(Struc.writeZToIDCProcess){
			ZInfoWriter.backUpZReportIDCInformations(lineVector);

		}

		Table.lLAN.read(1, -1);
		Table.lLAN.ckr = Struc.ctl.ckr_nbr;
		Table.lLAN.sts = Struc.tra.code;
		Table.lLAN.idc = Table.lIDC.getSize();
		Table.lLAN.jrn = Table.lJRN.getSize();
		Table.lLAN.date = Struc.ctl.date;
		// Drops the last two digits, e.g. 143059 becomes 1430.
		Table.lLAN.time = Struc.ctl.time / 100;
		Table.lLAN.lan = Struc.ctl.lan;
		Table.lLAN.rewrite(1);

		// The files are synced before the transaction file is closed and reopened.
		Table.lLAN.sync();
		Table.lCTL.sync();
		Table.lIDC.sync();
		Table.lJRN.sync();

		Table.lTRA.close();
		Table.lCIN.close();

		Table.lCGR.close();
		Table.lTRA.open("data", "S_TRA" + Confg.REG + ".DAT", 2);

		if (Struc.tra.slip == 0) {
			Table.lINV.close();
			Table.lINV.open("data", "S_INV" + Confg.REG + ".DAT", 2);
		}

		Table.lDDQ.recno = 1;

		FmtIo.net.writeSls(0, 0, Table.lLAN);
	}
}
