/*
 * Replays missing sales onto the fiscal printer from the text file MissingSales.txt, logging each
 * step to MissingSales.Log. It first reads the device serial number and VAT rate table from the
 * printer, then scans the file line by line. "KDV" lines set the 18% and 0% rate codes and product
 * names, a "FOOTERTEXTFLAG" line sets the footer switch, and a line whose first field occurs in
 * the serial number carries the gross total and VAT amount. For each such line it splits the total
 * into two items and prints a cash receipt. The input file is then deleted and the process exits
 * with status 1.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class EksikSatisEkleme {

	/**
	 * Filled from the printer's last transaction info; a sale line matches when its first field is
	 * a substring of this value.
	 */
	static String serialNumber;
	static long total = 0;
	static long vatTotal = 0;
	/**
	 * Rate codes as written in the file ("180" or "000") and the product names printed for each
	 * item; empty means the matching KDV line has not been read yet.
	 */
	static String vatvalue1 = "";
	static String vatvalue2 = "";
	static String product1 = "";
	static String product2 = "";
	static String textFlag = "";

	public static void main(String[] args) throws Exception {

		try {
			LogManager.ErrorLog("Eksik satis ekleme islemi basladi.",
					"MissingSales.Log");
			Util.createFiscalPrinterObject();
			File file = new File("MissingSales.txt");
			BufferedReader br = new BufferedReader(new FileReader(file));
			String st;
			double salesVat1 = 0;
			double salesVat2 = 0;
			double vat1 = 0;
			double vat2 = 0;
			int countvat1 = 0;
			int countvat2 = 0;
			OKCFiscalPrinter.TransactionInfo transactionInfo = null;

			try {

				transactionInfo = Util.fiscalPrinter.GetLastTransactionInfo();
				serialNumber = transactionInfo.SerialNumber;
				Util.fiscalPrinter.ErrorWrongState();

			} catch (Exception ex) {
				LogManager.ErrorLog(
						"Eksik satislar : GetLastTransactionInfo hata",
						"MissingSales.Log");
			}

			OKCFiscalPrinter.VATInfo vatInfo = Util.fiscalPrinter.GetVATIndexes();

			if (vatInfo == null) {
				LogManager.ErrorLog("Eksik satislar : GetVATIndexes hata",
						"MissingSales.Log");
				System.exit(1);
			}

			try {
				boolean found = false;
				while ((st = br.readLine()) != null) {

					// Fields are colon-separated, for example KDV:180:name, FOOTERTEXTFLAG:1, or
					// serial:total:vat.
					String dizi[] = MigEFT.Split(st, ':');
					if (dizi[0].equals("KDV")) {
						if ((dizi[1] == null) || (dizi[2] == null)) 
						{
							LogManager
									.ErrorLog(
											"DOSYA HATASI:De\u011ferler null olamaz!",
											"MissingSales.Log");
							System.exit(1);
						}

						if (dizi[1].equals("180")) {
							LogManager.ErrorLog(dizi[0] + ":" + dizi[1] + ":"
									+ dizi[2], "MissingSales.Log");
							vatvalue1 = dizi[1];
							product1 = dizi[2];
							countvat1++;
						} else if (dizi[1].equals("000")) {
							LogManager.ErrorLog(dizi[0] + ":" + dizi[1] + ":"
									+ dizi[2], "MissingSales.Log");
							vatvalue2 = dizi[1];
							product2 = dizi[2];
							countvat2++;
						}
					}
					if (dizi[0].equals("FOOTERTEXTFLAG")) {
						if (dizi[1] == null) 
						{
							LogManager
									.ErrorLog(
											"FOOTERTEXTFLAG de\u011feri null olamaz!",
											"MissingSales.Log");
							System.exit(1);
						} else {
							LogManager.ErrorLog(dizi[0] + ":" + dizi[1],
									"MissingSales.Log");
							textFlag = dizi[1];
						}
					}

					// The rate and product state is checked here, so KDV lines must come before
					// any sale line; a sale line that appears first stops the run with a file
					// error.
					if (serialNumber.indexOf(dizi[0]) >= 0) {

						// Counts are cumulative, so a repeated KDV line for either rate read
						// before this sale line aborts the whole run.
						if ((countvat1 > 1 || countvat2 > 1)) {
							LogManager
									.ErrorLog(
											"DOSYA HATASI:Kdv oranlar\u0131 birden fazla girilmi\u015f.",
											"MissingSales.Log");
							LogManager.ErrorLog("vatvalue1 : " + countvat1
									+ "; vatvalue2 : " + countvat2,
									"MissingSales.Log");
							System.exit(1);
						}
						if (vatvalue1 == "" || vatvalue2 == "" || product1 == ""
								|| product2 == "") {
							LogManager
									.ErrorLog(
											"DOSYA HATASI:De\u011ferlerden bir veya birka\u00E7\u0131 null.",
											"MissingSales.Log");
							LogManager.ErrorLog("vatvalue1 = " + vatvalue1
									+ ";" + "vatvalue2 = " + vatvalue2 + ";"
									+ "product1 = " + product1 + ";"
									+ "product2 = " + product2 + ";",
									"MissingSales.Log");
							System.exit(1);
						}
						found = true;
						LogManager.ErrorLog(
								"Eksik satis bulundu islemler yapiliyor!",
								"MissingSales.Log");
						total = Long.parseLong(dizi[1]);
						vatTotal = Long.parseLong(dizi[2]);

						// Picks the printer's VAT slot whose rate text starts with the same three
						// characters as the file code; if no slot matches, the index stays 0.
						for (int j = 0; j < vatInfo.CurrentVATRates.length; j++) {
							if ((OKCUtils.Converter
									.convertString(Util.copyOfRange(
											vatInfo.CurrentVATRates[j].value,
											0, 3))).equals(vatvalue1)) {
								vat1 = j;
							} else if ((OKCUtils.Converter
									.convertString(Util.copyOfRange(
											vatInfo.CurrentVATRates[j].value,
											0, 3)))
									.equals(vatvalue2)) {
								vat2 = j;
							}
						}

						LogManager.ErrorLog(
								"vat1 : " + vat1 + " vat2 : " + vat2,
								"MissingSales.Log");

						// Split the total into the 18% VAT part and the 0% VAT remainder
						if ((vatTotal * 118) / 18 <= total) {
							// The gross amount of the 18% part is vatTotal*118/18; for example,
							// vatTotal 18 and total 200 give 11800, then 118 after dividing by
							// 100, leaving 82 for the 0% item.
							salesVat1 = ((Math
									.round(((vatTotal * 11800) / 18)))) / 100;
							salesVat2 = (total - salesVat1);
						} else {
							LogManager
									.ErrorLog(
											"Eksik satislar : toplam\u0131n %18'inden buyuk olamaz",
											"MissingSales.Log");
							System.exit(1);
						}

						LogManager.ErrorLog("toplam :" + total + "  kdv :"
								+ vatTotal + "%18 :" + salesVat1 + " %0 :"
								+ salesVat2, "MissingSales.Log");

						try {

							Util.fiscalPrinter.BeginFiscalReceipt();

							// 48 is the character code of '0', so slot index 2 is sent as the
							// digit '2'.
							Util.fiscalPrinter.PrintRecItem("",
									(byte) (48 + vat1), "0", salesVat1, "",
									0, "0", (byte) 0, product1, "", 0);
							Util.fiscalPrinter.PrintRecItem("",
									(byte) (48 + vat2), "0", salesVat2, "",
									0, "0", (byte) 0, product2, "", 0);

							Util.fiscalPrinter.PrintRecTotal(salesVat2
									+ salesVat1, "NAKIT", 0, "1",
									0, false, (byte) 0xA5, 0);
							// The footer banner is printed only when the flag read from the file
							// is exactly "1".
							if (textFlag.equals("1")) {
								Util.fiscalPrinter
										.PrintRecMessage(
												"** E K S I K    S A T I S    F I S I **",
												false);
							}
							Util.fiscalPrinter.closeTransaction();
						} catch (Exception e) {
							// A printer failure is only logged, so scanning continues with the
							// next line.
							LogManager.ErrorLog(
									"Eksik satis ekleme:Exception : " + e,
									"MissingSales.Log");
						}
					}
				}
				if (!found) {
					LogManager.ErrorLog("Eksik satis dosyasinda "
							+ serialNumber
							+ " seri numarasina ait kayit bulunamadi.",
							"MissingSales.Log");
				}
				br.close();

				// Deleting the file stops the same sales from being printed again on a later run.
				if (file.exists()) {
					file.delete();
				} else {

					LogManager
							.ErrorLog(
									"Eksik satis ekleme : Fiscal printer'a degerler yazilamadi",
									"MissingSales.Log");
				}

				LogManager.ErrorLog("Eksik satislar bitti",
						"MissingSales.Log");
				System.exit(1);
			} catch (IOException e) {
				LogManager.ErrorLog("Eksik satis ekleme:IOException : " + e,
						"MissingSales.Log");
			}
		} catch (Exception e) {
			LogManager.ErrorLog("Eksik satis ekleme:Exception : " + e,
					"MissingSales.Log");
		}
	}

}
