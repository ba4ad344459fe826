/*
 * Loads the register's whole configuration at startup. init first reconciles the transaction
 * counter and reads several small flat files. It then reads two keyed parameter files record by
 * record and routes each record by its key into shared static fields, tables and helper
 * components, and finally reads menu texts and product files. Records whose key is followed by G,
 * H, T, N, R or O go whole to GetParams, which matches five-character keys; all other records
 * carry a one-digit hex index and are handled inline. Several loaders and the post-processing
 * calls depend on values that the parameter loop must already have set, so the call order inside
 * init matters.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds only static loaders; the fields they fill are inherited statics of the Table hierarchy,
 * which is why most assignments below use bare names.
 */
abstract class Param extends Table
{
	//-----------------------------------------------------------------------------
	//							            SOCKET SUNUCUYU OLUSTUR
	//-----------------------------------------------------------------------------	
	static server srv = new server ( 2021 );

	/**
	 * Reads P_REGPAN.DAT line by line and splits each line on ':'. Field 0 is the id, field 1 a
	 * type flag, field 2 the question and field 3 the options. Any exception stops the whole read,
	 * but questions already added stay in the vector, and the reader is closed in the finally
	 * block either way.
	 */
	static void GetPosSurveyParams ()
	{
		int rec = 0;
		try 
		{
			File posSurveyFile = new File("P_REGPAN.DAT");
			if (posSurveyFile.exists()) 
			{
				FileReader inputFil = new FileReader(posSurveyFile);
				BufferedReader in = new BufferedReader(inputFil);
				String st;

				try
				{
				while ((st = in.readLine()) != null) 
				{
					String[] arr = MigEFT.Split(st, ':');
					PosSurveyIU posSurveyIU = new PosSurveyIU();
					posSurveyIU.id = Integer.parseInt(arr[0]);
					posSurveyIU.question = arr[2];
					// A flag of 0 ignores field 3 and uses the fixed two-choice list, so "3:0:Q"
					// yields id 3 with options "Evet;Hayir", while "3:1:Q:A;B;C" keeps "A;B;C".
					if (Integer.parseInt(arr[1]) == 0)
						posSurveyIU.options = "Evet;Hayir";
					else
						posSurveyIU.options = arr[3];
					posSurveyQuestions.addElement(posSurveyIU);
					posSurveyQuestions.trimToSize();
				}
				}
				finally
				{
					in.close();
				}
			}
		} 
		catch (Exception ex) 
		{
			ErrorLog(ex);
		}
	}

	/**
	 * Reads P_REGITN.DAT, splits each line on ':' and ignores field 0. Field 1 goes through
	 * rightFill at width 20 as the screen text, field 2 is the integer amount and field 3 goes
	 * through leftFill at width 16 as the barcode. init calls this only when
	 * DigitalGameLoadingProcess.Active is false; otherwise readP_REGMOYFile fills the same
	 * DefinedProducts vector instead.
	 */
	static void GetItunesParams ()
	{
		try 
		{
			File itunesFile = new File("P_REGITN.DAT");
			if (itunesFile.exists()) 
			{
				FileReader inputFil = new FileReader(itunesFile);
				BufferedReader in = new BufferedReader(inputFil);
				String st;
				while ((st = in.readLine()) != null) 
				{
					String[] arr = MigEFT.Split(st, ':');
					DigitalGameLoadingCategoryInfo ci = new DigitalGameLoadingCategoryInfo();
					ci.ScreenText = rightFill(arr[1], 20, ' ');
					ci.ProductAmount = Integer.parseInt(arr[2]);
					ci.ProductBarcode = leftFill(arr[3], 16, ' ');
					// Entries are only appended, never replaced, so every call adds the file's
					// whole contents again.
					DigitalGameLoadingProcess.DefinedProducts.addElement(ci);
				}
				in.close();
			}
		} 
		catch (Exception ex) 
		{
			ErrorLog(ex);
		}
	}

	/**
	 * Loads the KREDI records of the keyed file whose name is built from the reader's id. Each
	 * accepted record becomes one item appended to vecIninalItems; any exception ends the whole
	 * read, and the finally block closes the reader either way.
	 */
	static void GetIninalParams () 
	{
		try 
		{
			DatIo lINN = new DatIo("INN", 6, 72);
			lINN.open(null, "P_REG" + lINN.id + ".DAT", 1);

			int rec = 0;
			try
			{
			// rec is post-incremented, so the first record read is number 1; the loop ends when
			// read returns zero or less.
			while ( (rec ++) != -1 && lINN.read(rec) > 0 ) 
			{
				// Only records whose first five characters are KREDI produce an item; all other
				// records are skipped silently.
				String key = lINN.scan(5);
				if ( key.equals("KREDI") ) 
				{
					Ininal tmp = new Ininal ();
					// The fields after the ':' are read in a fixed order and widths: 20-character
					// description, 8-digit credit, 16-character barcode and 20 reserved
					// characters.
					tmp.desc = lINN.scan(':').scan(20);
					tmp.credit = lINN.scanNum(8);
					tmp.barcode = lINN.scan(16);
					tmp.reserved = lINN.scan(20);
					vecIninalItems.addElement ( tmp );
				}
			}
			}
			finally
			{
				lINN.close();
			}
		}
		catch ( Exception ex ) 
		{
			ErrorLog(ex);
		}
	}

    /**
     * Parses the KNT keyed file into the shared card-info object and the TL loading settings. Each
     * record has its own try, so one bad record is logged and the loop moves on to the next. init
     * calls this before its main parameter loop; any OPERA record sets bAllOps, and that makes
     * init ignore its own TRKK and TROK barcode records.
     */
    static void GetKontorParams () 
    {
		int rec = 0;
		try 
		{
			DatIo lPAR = new DatIo("KNT", 6, 48);
			lPAR.open(null, "P_REG" + lPAR.id + ".DAT", 1);

			int OpCount = 0;
			int BarcodeCount = 0;
			
			while ( (rec ++) != -1 && lPAR.read(rec) > 0 ) 
			{
				try
				{
					String key = lPAR.scan(5);
					// txt is the rest of the record, taken from the reader's index after it scans
					// up to ':'.
					String txt = lPAR.pb.substring(lPAR.scan(':').index);
					if (key.equals("OPERA"))
					{
						// OPERA layout: a two-digit operator code at 0..1 and a 20-character name
						// at 2..21, stored in the next free slot. Neither counter is bounded here;
						// an index past the arrays throws, and the per-record catch logs it.
						objHazirKartInfo.intOperator[OpCount] = Integer.parseInt(txt.substring(0, 2));
						objHazirKartInfo.strOperatorName[OpCount] = txt.substring(2, 22).trim();
						OpCount++;
						objHazirKartInfo.bAllOps = true;
					}
					if (key.equals("BARKO"))
					{
						// BARKO layout: a 13-character barcode, a 4-digit amount at 13..16 and a
						// 2-digit operator code at 17..18. For example "8690000000001005003" gives
						// barcode "8690000000001", amount 50 and code 3. The counter moves on only
						// after the third field parses, so a failing record leaves its slot to be
						// overwritten by the next one.
						objHazirKartInfo.lpszBarkod[BarcodeCount]  = txt.substring(0, 13);
						objHazirKartInfo.intKontor[BarcodeCount]   = Integer.parseInt(txt.substring(13, 17));
						objHazirKartInfo.intOpCode[BarcodeCount++] = Integer.parseInt(txt.substring(17, 19));
					}

					if (key.equals("TLDRM")) // TL top-up on (1) or off
						loadingTLNewFlow.PROJECT_ACTIVE = txt.charAt(0) == '1';
					if (!key.equals("TLDRM") && key.startsWith("LMTL"))
					{
						// The fifth key character picks the target: LMTL0 sets the operator query,
						// LMTL1 the product query and LMTL2 the selling-authorisation query. A
						// non-digit there throws and is caught per record.
						int index = Integer.parseInt(key.substring(4, 5));
						if (index == 0 || index == 1 || index == 2)
						{
							String[] line = MigEFT.Split(txt, ':');
							// The text is split on ':' into a retry count and a timeout. A value
							// that is missing, unparsable or not positive keeps the default of 1
							// or 15. For example "3:0" on LMTL1 gives the product query 3 tries
							// and a 15 timeout.
							int tryAgain = 1, timeout = 15;
							try {
								tryAgain = Integer.parseInt(line[0].trim());
								if (tryAgain <= 0)
									tryAgain = 1;
							} 
	                        catch (Exception e) {
	                        }
							try {
								timeout = Integer.parseInt(line[1].trim());
								if (timeout <= 0)
									timeout = 15;
							} 
	                        catch (Exception e) {
	                        }

							if (index == 0)
							{
								loadingTLNewFlow.queryForOperators.tryAgainCount = tryAgain;
								loadingTLNewFlow.queryForOperators.timeout = timeout;
							}
							else if (index == 1)
							{
								loadingTLNewFlow.queryForProducts.tryAgainCount = tryAgain;
								loadingTLNewFlow.queryForProducts.timeout = timeout;
							}
							else if (index == 2)
							{
								loadingTLNewFlow.queryForSellingAuth.tryAgainCount = tryAgain;
								loadingTLNewFlow.queryForSellingAuth.timeout = timeout;
							}
						}
					}
				}
				catch (Exception ex)
				{
					ErrorLog(ex);
				}
    		}
    		// The reader is closed only after the loop finishes; an exception thrown by open or
    		// read goes to the outer catch instead.
    		lPAR.close();
    	}
        catch( Exception e) {
    		ErrorLog ( e );
    	}
    }
    
	/**
	 * Handles the five-character keys that init passes along with the whole record. The key is
	 * characters 0..4 and txt starts at 6, which skips the one character at index 5. The checks
	 * are independent ifs, so a key runs every block it matches. Blocks without their own try,
	 * such as TRKKG, throw back to init's per-record catch and keep any fields they had already
	 * set.
	 */
	static void GetParams(String line)
	{
		String key = line.substring(0, 5);
		String txt = line.substring(6);
		
		if (key.equals("NCRXR")) 
        {
			try {
				// Only a first digit of 1 enables the flag; any other digit turns it off, and a
				// parse failure also turns it off and logs the error.
				useAdminBarcode = Integer.parseInt(txt.substring(0, 1)) == 1;
			} catch (Exception e) {
				useAdminBarcode = false;
				ErrorLog("NCRXR parametresi hatali :" + e);
			}
		}

		if (key.equals("MYDSH")) {
			try {
				// On a parse failure the earlier value of restrictedItemsFlag is kept and only the
				// error is logged.
				restrictedItemsFlag = Integer.parseInt(txt.substring(0, 1));
			} catch (Exception e) {
				ErrorLog("MYDSH parametresi hatali :" + e);
			}
		}
		
		
		if (key.equals("TRCTG")) {
			// TRCTG and TRCTH both write slot 16 of tr_ct, while TRCT records handled in init
			// write the slot given by their own index.
			tr_ct[16].szTRCTG = txt;
		}

		if (key.equals("CHCKG")) {
			// A new collection and a fresh 16-slot line array replace any earlier ones. CHCK
			// records handled in init write into migCekLines and push it into this collection, so
			// they rely on this block having run first, and a second CHCKG record drops the lines
			// loaded before it.
			migCekColl = new DiscountChequeCollection(prtLine);
			migCekLines = new String[16];
			int tt = 1, p = 1, xx = 0, ll = 0, cc = 0, p2 = 3;
			String rules = new String();
			try {
				// The fields are read at widths 2, 1, 8, 4 and 2, then 19 characters of rules and
				// one final digit, where 0 becomes 3. If parsing stops partway, the values already
				// read are kept and the rest stay at their starting values.
				tt = Integer.parseInt(txt.substring(0, 2));
				p = Integer.parseInt(txt.substring(2, 3));
				ll = Integer.parseInt(txt.substring(3, 11));
				cc = Integer.parseInt(txt.substring(11, 15));
				xx = Integer.parseInt(txt.substring(15, 17));
				rules = txt.substring(17, 36);
				p2 = Integer.parseInt(txt.substring(36, 37));
				if (p2 == 0) {
					p2 = 3;
				}
			} catch (Exception e) {
				ErrorLog(e);
			}

			// SetParameters is still called after a parse failure. The values are passed in a
			// different order from the one they are read in.
			migCekColl.SetParameters(tt, ll, cc, p, p2, xx, rules);
		}

		if (key.equals("TRCTH")) {
			tr_ct[16].szTRCTH = txt;
		}

		if (key.equals("PROMG")) {
			promoRules = txt;
		}

		if (key.equals("TRLPG")) {
			limitPromUrunVermeSettings = txt;
		}

		if (key.equals("TANIG")) {
			ParoParameters = txt;
		}

		if (key.equals("TRKKG")) {
			// Fixed layout: a 2-digit payment type, a 3-digit multiplier, a 1-digit slip copy
			// count, a 2-digit mask start, a 2-digit mask length, then one mask character at 10, a
			// sale flag digit at 11, a 10-character prefix mask at 12..21 and one character at 22.
			// A short or non-numeric text throws out of GetParams.
			objHazirKartInfo.intOdemeTipi = Integer.parseInt(txt.substring(0, 2));
			objHazirKartInfo.intKontorKatsayisi = Integer.parseInt(txt.substring(2, 5));
			objHazirKartInfo.intSlipKopyaSayisi = Integer.parseInt(txt.substring(5, 6));
			objHazirKartInfo.intKrediKartiMaskBaslangic = Integer.parseInt(txt.substring(6, 8));
			objHazirKartInfo.intKrediKartiMaskUzunluk = Integer.parseInt(txt.substring(8, 10));
			objHazirKartInfo.KrediKartiMask = txt.charAt(10);
			objHazirKartInfo.intKartliSatis = Integer.parseInt(txt.substring(11, 12));
			objHazirKartInfo.szPrefixMask = txt.substring(12, 22);
			objHazirKartInfo.szCashAllowed = txt.charAt(22);
		}

		if (key.equals("TRKKH")) {
			objHazirKartInfo.szParam = txt;
		}

		if (key.equals("PARAH")) {
			Struc.tr_para_cek = txt;
		}

		if (key.equals("MMSYT")) {
			try {
				// An 8-digit limit; when it fails to parse, the limit falls back to 0 and the
				// error is logged.
				pointLimitOnFaceDet = Integer.parseInt(txt.substring(0, 8));
				ErrorLog("Kasa Acilisi -> Yuz Tanima - Musteri Satisi");
				ErrorLog("Puan Limiti : " + pointLimitOnFaceDet);
			} catch (Exception e) {
				pointLimitOnFaceDet = 0;
				ErrorLog("Yuz Tanima - Musteri Satisi Puan Hatasi : ");
				ErrorLog(e);
			}
		}
		
		if (key.equals("GSION")) 
		{
			try 
			{
				// Layout: a 1-digit refund type, two 17-character barcodes at 1..17 and 18..34,
				// and a 2-digit percentage at 38..39. Characters 35..37 are not read.
				OnlineRefundType = Integer.parseInt(txt.substring(0, 1));
				tempRefundBarcode = txt.substring(1, 18);
				tempRefundBarcode2 = txt.substring(18, 35);
				priceOverPercentage = Integer.parseInt(txt.substring(38, 40));
			} 
			catch (Exception e) 
			{
				ErrorLog("Online Iade - Gsion Parametresi Set Edilirken Hata");
				ErrorLog(e);
			}
		}
		
		// Matches keys of the form MMP plus a step type from MENU_STEP_TYPES plus 'H', and only
		// those hand the whole record to SaveParameter.
		if (key.startsWith("MMP") && Arrays.asList(MTProcesses.MENU_STEP_TYPES).contains(key.substring(3, 4)))
		{
			if (key.substring(4, 5).equals("H"))
				MTProcesses.SaveParameter(line);
		}
		
		if (key.startsWith("TAH"))
		{
			// TAH keys reach PaymentBlockerInfo through this path only when their fifth character
			// is one of the GetParams letters; all other TAH records reach it through init's own
			// TAH check instead, so each record is checked exactly once.
			PaymentBlockerInfo.CheckLine(line);
		}
		
		if (key.equals("SMOTO"))
		{
			try 
			{
				// Only a positive two-digit value replaces the timeout; zero or unparsable text
				// keeps the previous one.
				int value = Integer.parseInt(txt.substring(0, 2).trim());
				if (value > 0)
					AutoVFSales.Timeout = value;
			}
			catch (Exception e) {}
		}
		
	} 	
    
    /**
     * Bubble-sorts trlp in place by the numeric value of each entry's miktar characters, smallest
     * first. For example miktar values 300, 100, 200 become 100, 300, 200 and then 100, 200, 300
     * in the first pass. Any non-numeric miktar or missing entry throws; the error is logged and
     * the array stays partly sorted. init calls this after all TRLP records are loaded, so
     * afterwards an entry's position no longer matches the index digit of the record that filled
     * it.
     */
    private static void SortTrlp() {
		try {
			int n = trlp.length;
			for (int pass = 1; pass < n; pass++) {
				for (int i = 0; i < n - pass; i++) {
					if (Integer.parseInt(new String(trlp[i].miktar)) > Integer
							.parseInt(new String(trlp[i + 1].miktar))) {
						tr_lp temp = trlp[i];
						trlp[i] = trlp[i + 1];
						trlp[i + 1] = temp;
					}
				}
			}
		} catch (Exception e) {
			ErrorLog(e);
		}
	}
    

    /**
     * Replaces the fixed file so that it holds only the given number and a newline; init passes 0,
     * which leaves the text "0\n". Failures are logged and do not stop init.
     */
    private static void createPrinterTypeFile(int type) {
		try {
			String printerTypeFileName = "/home/reg/PrinterType";
			File f = new File(printerTypeFileName);
			if (f.exists()) {
				f.delete();
			}
			FileWriter fw = new FileWriter(printerTypeFileName, false);
			fw.write(type + "\n");
			fw.close();
		} catch (Exception e) {
			ErrorLog("Tarvos - NG File Not Created !!!");
			ErrorLog(e);
		}
	}
    
    /**
     * Takes the transaction number from one line of the IDC file, read through
     * ReverseLineInputStream, and compares it with the counter in record 1 of lPOS. When the
     * file's number is at least as large, the counter becomes that number plus one, wrapping 9999
     * to 1, and record 1 is rewritten and synced. If the stream cannot be opened, the catch logs
     * the error and nothing is compared or written.
     */
    public static void  checkTransactionNumber()
    {
			ErrorLog("checking Transaction Number");
			File file  = new File("data/S_IDC" + REG+".DAT");
			if (_DEBUG_)
				 file = new File("data/S_IDC" +REG+".DAT");
			
			String line = null;
			int traNumber = 0;

			 try{
				BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file)));
			
				// Every path through the loop body ends in break, so at most one line is read and
				// parsed.
				for (int i = 0; i < 50; i++) 
				{
					try 
					{
						
						line = in.readLine();
						if (line == null)
						{
							ErrorLog("No IDC file,getting Transaction number from GdCmos.POS ");
							break;
						}
						
						// The number is taken from characters 23..26 of that line. If the line is
						// missing or malformed, traNumber stays 0.
						traNumber = Integer.parseInt(line.substring(23, 27));
						ErrorLog("IDC transaction numarasi"+traNumber);
						break;
					} 
					catch (Exception e)
					{
						ErrorLog(e);
						break;
					}
				}
				in.close();
	    		lPOS.read(1);

	    		ErrorLog(" IDC Transaction number : "+traNumber);
	    		ErrorLog("GdCmos.POS Transaction number :"+lPOS.trans);

	    		// Worked cases: a file number of 457 against a stored 450 gives 458, and 9999
	    		// gives 1. A stored value of 0 with no file number also passes the check, so the
	    		// counter becomes 1.
	    		if ( (traNumber >= lPOS.trans) && (traNumber >= 0))
	    		{
					ErrorLog(" IDC Transaction number equal or bigger than GdCmos.POS,getting Transaction number from  IDC ");
	    			if (traNumber == 9999)
	    				ctl.tran = lPOS.trans = 1;
	    			else
	    				ctl.tran = lPOS.trans = traNumber + 1;
	    			
 		    		lPOS.rewrite(1);
 		    		lPOS.sync();
	    		}
	    		else
	    		{
					ErrorLog(" GdCmos.POS transaction number is bigger than IDC ,getting Transaction number from  GdCmos.POS ");
	    		}
				
				
			}catch (FileNotFoundException e) 
	        {
	        	ErrorLog(e);
	        }
			catch (Exception e) 
			{
				ErrorLog(e);
			}
		
    
    }
    
   
	/**
	 * Startup sequence. The transaction counter, the printer type file and the CMOS and fiscal
	 * header state come first; then the KNT, KREDI and survey files; then the two keyed parameter
	 * files; then the post-processing calls, the menu-text file and the product files. Later steps
	 * read fields that earlier steps set, so the order must be kept.
	 */
	static void init()
	{
		
		checkTransactionNumber();
		
		createPrinterTypeFile(0);
		
		ManageRolloutSituation.MayPackageFieldsEnabled();
		
		ManageRolloutSituation.MayPackageSpecialSituations();
		
		// Both flags take the same value, which is whether ONLYSLIP.DAT exists.
		onlySlip = isCashAndCaryStore = new File("ONLYSLIP.DAT").exists();
		
		TakeLogBackupCount();
	    
		initialize();
		objFiscal = new FiscalLib ();
		int rec = 0;
		int intTRVIind = 0; 
				
		// The tables are set up here before the parameter loop writes into them by index.
		tblInit(); 

		posSlips = new PosSlipCollection();
		for (int i = 0; i < 16; i ++ ) 
			objMEFT__CardPayment[i] = new MEFT__CardPayment();

		CMOSRecord.ReadCmos();
		CMOSBackup.ReadCmos();
		
		// The trailer is checked before eprom_controlled is set and before the header is read.
		FiscalHeader.CheckTrailerandCorrect ();
		eprom_controlled = true;
		FiscalHeader.read();
		String line = null;
		String stor = "";
		
		// Must run before the parameter loop, because the bAllOps flag it may set decides whether
		// TRKK and TROK records are used there.
		GetKontorParams();
		GetIninalParams ();
		GetPosSurveyParams ();
		
		CheckEODLogFile();
		try 
	    {
	    	if ( new File("P_REGSTN.DAT").exists())
	    	{	
		        BufferedReader br = new BufferedReader(new FileReader("P_REGSTN.DAT"));
		        // Only the first line is read. A store number is accepted only from 1 to 9999 and
		        // is kept both as a number and as a 4-wide edited string. Any error is ignored and
		        // the defaults stay.
		        stor = br.readLine();
		        br.close();
		        int StorNo = Integer.parseInt(stor); 
		        if (StorNo>0 && StorNo<10000)
		        {
		      	    ctl.sto_nbr=StorNo;
		      	    STO = editNum ( StorNo, 4);
		        }
	    	}
	    }catch (Exception e){}
		
		try{
	    	if ( new File("MntLog.txt").exists())
	       		{
		        BufferedReader br = new BufferedReader(new FileReader("MntLog.txt"));
		        String tempo;
	            // Only the last line of MntLog.txt is kept for parsing.
	            while ((tempo = br.readLine()) != null) 
	            {
			        	line = tempo;
	            }
	            br.close();
			   if ( line != null )
			   {
				   // The two-digit year has 2000 added; the month, day, hour and minute are read
				   // from fixed columns 3, 6, 15 and 18.
				   int gc_year  = 2000 + Integer.parseInt ( line.substring(0, 2) );
				   int gc_month =        Integer.parseInt ( line.substring(3, 5) );
				   int gc_date  =        Integer.parseInt ( line.substring(6, 8) );
				   int gc_hour  =        Integer.parseInt ( line.substring(15, 17) );
				   int gc_minute =       Integer.parseInt ( line.substring(18, 20) );
				   
				   // Calendar months start at 0, hence the minus one.
				   gc = new GregorianCalendar( gc_year, gc_month - 1, gc_date, gc_hour, gc_minute);
				   // A parsed moment that is already in the past is replaced with the current
				   // time, so the parsed value is kept only when it lies in the future. A missing
				   // file, an empty file or a parse error also gives the current time.
				   if ( new GregorianCalendar ( gc_year, gc_month - 1, gc_date, gc_hour, gc_minute).before(new GregorianCalendar()) )
					   gc = new GregorianCalendar();
			   }
			   else	
				   gc = new GregorianCalendar();
			}
			else   gc = new GregorianCalendar();
		}catch (Exception e){ ErrorLog(e); gc = new GregorianCalendar();}
		
		ErrorLog("P_REGPAR.DAT Dosyasi Okunmaya Baslandi...");
		
		serviceCardCekColl = new DiscountChequeCollection(prtLine);
		// The TRMC loop below only appends, so the vector is cleared first.
		trmc_msg.removeAllElements();
		DatIo lPAR = new DatIo("PAR", 6, 48);
		lPAR.open(null, "P_REG" + lPAR.id + ".DAT", 1);

		int lastTahTndTypeIndex = 0;
		int iPFiles = 0;
		
		// Two passes share the same handlers. Pass 0 reads P_REG plus the reader id, and pass 1
		// reopens the reader on P_REGSTO.DAT and restarts at record 1. Keys that assign a value
		// therefore end up with the store file's value when both files define them, while keys
		// that append, such as FMSG, MEMS, TRMC and TRVI, collect lines from both files.
		while ( iPFiles < 2) {
			if ( iPFiles == 1 ) {
				lPAR.close();
				lPAR = new DatIo("PAR", 6, 48);
				lPAR.open(null, "P_REGSTO.DAT", 1);
				rec = 0;
			}
			while ( (rec ++) != -1 && lPAR.read(rec) > 0 ) 
			{
				try	
				{
					// The key is the first four characters. The character at the reader's index
					// after them, the fifth character of the record, decides how the record is
					// handled.
					String key = lPAR.scan(4);
					// Records with '.' in that position are skipped entirely.
					if (lPAR.pb.charAt(lPAR.index) == '.') {
						continue;
					}
					
					// These letters mark five-character keys, which go whole to GetParams and
					// never reach the four-letter handlers below; none of them is a hex digit.
					if (lPAR.pb.charAt(lPAR.index) == 'G' || lPAR.pb.charAt(lPAR.index) == 'H' || lPAR.pb.charAt(lPAR.index) == 'T' || lPAR.pb.charAt(lPAR.index) == 'N' || 
						lPAR.pb.charAt(lPAR.index) == 'R' || lPAR.pb.charAt(lPAR.index) == 'O') 
						{
							 GetParams(lPAR.pb.toString());
						}
					else
					{	
						int fld = 0;
						int ind = 0;
						try {
							// Every other record must have a hex digit there as its index; for
							// example "CHDR3" gives key CHDR and index 3, and "CTNDA" gives index
							// 10. A non-hex character is logged and the record is skipped.
							ind = lPAR.scanHex(1);
							}
						catch (Exception e) {
							ErrorLog("HATALI P_REGPAR.DAT PARAMETRE TANIMI : " + lPAR.pb);
							ErrorLog(e);
							continue;
						}
						String txt = lPAR.pb.substring(lPAR.scan(':').index);
						
	
						if ( key.equals("MCDC") ) 
						{
							CheckProperties checkProperties = new CheckProperties();
							checkProperties.prefix = txt.substring(0, 2);
							checkProperties.setIDCType = txt.substring(2, 4);
	
							// A prefix that is already in the list is rejected and logged, so the
							// first record with a given prefix wins, even across the two files.
							if (code128Barcodes.checkPrefixExist(checkProperties.prefix,
									code128Barcodes.discountCheckPrefixes) < 0) {
								code128Barcodes.discountCheckPrefixes.add(checkProperties);
							} else {
								ErrorLog("Cek parametresi set edilmedi.");
								ErrorLog("Ayni prefix olan cek satiri daha once eklendi.");
								ErrorLog("Eklenmeyen satir" + lPAR.pb);
							}
						}
						if ( key.equals("MCTC") ) 
						{
							CheckProperties checkProperties = new CheckProperties();
							checkProperties.prefix = txt.substring(0, 2);
							checkProperties.setIDCType = txt.substring(2, 4);
							if (code128Barcodes.checkPrefixExist(checkProperties.prefix,
									code128Barcodes.paymentCheckPrefixes) < 0) {
								code128Barcodes.paymentCheckPrefixes.add(checkProperties);
							} else {
								ErrorLog("Cek parametresi set edilmedi.");
								ErrorLog("Ayni prefix olan cek satiri daha once eklendi.");
								ErrorLog("Eklenmeyen satir" + lPAR.pb);
							}
						}
						
						if (key.equals("MYDS")) {
							try 
							{
								String tempString = "";
								RestrictedItems res = new RestrictedItems();

								tempString = txt.substring(0, 8);
	
								// A start date with a day above 31 or a month above 12 skips the
								// whole record through continue.
								if ((Integer.parseInt(tempString.substring(0, 2)) > 31) || (Integer.parseInt(tempString.substring(2, 4)) > 12))
									continue;
								res.startDate = tempString;
	
								tempString = txt.substring(8, 16);
								// An invalid end date is not an error; it becomes "99999999".
								if ((Integer.parseInt(tempString.substring(0, 2)) > 31) || (Integer.parseInt(tempString.substring(2, 4)) > 12))
									res.endDate = "99999999";
								else
									res.endDate = tempString;
	
								tempString = txt.substring(16, 20);
								// The start and end times are HHMM with an hour up to 23 and a
								// minute up to 59, so "0930" is stored as 930; an invalid time
								// skips the record.
								if ((Integer.parseInt(tempString.substring(0, 2)) > 23) || (Integer.parseInt(tempString.substring(2, 4)) > 59))
									continue;
								res.startTime = Integer.parseInt(tempString);

								tempString = txt.substring(20, 24);
								if ((Integer.parseInt(tempString.substring(0, 2)) > 23) || (Integer.parseInt(tempString.substring(2, 4)) > 59))
									continue;
								res.endTime = Integer.parseInt(tempString);
	
								// From column 24 on, every 4 digits are a department, and zero
								// departments are left out. A trailing group shorter than 4
								// characters throws, and the whole entry is then dropped in the
								// catch.
								for (int i3 = 24; i3 < txt.length(); i3 += 4) {
									int tempDept = Integer.parseInt(txt.substring(i3, i3 + 4));
									if (tempDept > 0)
															res.deps.add("" + tempDept);
								}
	
								restrictedItemsList.add(res);
							} catch (Exception e) {
								ErrorLog("MYDS" + ind + " parametresi hatali :" + e);
							}
						}
						
						if ( key.equals("MKPC")) 
						{
							// The whole record is kept; CheckDefinedLines processes these after
							// the loop.
							CashOutflowProcesses.DefinedLines.add(lPAR.pb);
						}
						
						if ( key.equals("TSTS")) 
							allowMassSales = true;
						
						// Each record holds five 3-character entries, a 2-digit tender type
						// followed by a sub type character, and an entry that fails to parse is
						// stored as zeros. lastTahTndTypeIndex is shared across records and both
						// files, so slots follow the order in which records appear, not their
						// index: the first TAHY record fills slots 0..4 and the next fills 5..9.
						if (key.equals("TAHY") && (ind >= 0 && ind <= 9)) 
						{
							for (int i3 = 0; i3 < 13; i3 += 3) 
							{
								try 
								{
									tahTndType[lastTahTndTypeIndex].tenderType = Integer.parseInt(txt.substring(i3, i3 + 2));
									tahTndType[lastTahTndTypeIndex].subTenderType = txt.charAt(i3 + 2);
								} 
								catch (Exception e) 
								{
									tahTndType[lastTahTndTypeIndex].tenderType = 0;
									tahTndType[lastTahTndTypeIndex].subTenderType = 0;
								}
								lastTahTndTypeIndex++;
							}
						}
						
						if (key.equals("TAHS") && (ind == 0)) 
						{
							int j=0;
							// Reads 2-digit tender codes, skips "00" and packs the rest from slot
							// 0, so "01000500" fills slots 0 and 1 with 1 and 5. Text of odd
							// length throws at the last pair.
							for (int i3 = 0; i3 < txt.length(); i3 += 2)
								if (txt.substring(i3, i3 + 2).equals("00")==false)
									arrCollTndrs[j++]=Integer.parseInt(txt.substring(i3, i3 + 2));
						}
						
						if (key.startsWith("TAH"))
						{
							PaymentBlockerInfo.CheckLine(lPAR.pb);
						}
						
						if (key.equals("MULT")) 
						{
							multi_port_exists = true;
							multi_port.param = txt.trim();
							multi_port.parseParams();
						}
						
						if (key.equals("KRIP")) 
						{
							encrypted = true;
							lcs_postfix = "~E";
							ErrorLog("encryption turned ON");
						}
						
						if (key.equals("FRAU") && (ind == 13)) 
						{
							isThisStopliftStore = true;
							ErrorLog("BU MAGAZA, STOPLIFT UYGULAMASI ICIN HAZIRDIR !!!");
						}
						
						if (key.equals("LASP")) 
						{
							lcs_http = true;
							// The cashback flag is set from column 39 even when the numeric fields
							// after it fail to parse.
							if(txt.substring(39).equals("C"))
								isCashback=true;
							ErrorLog("Lcs_http set to true");
							
							try 
							{
								// Digit 2 selects card entry during a transaction, digit 1 the
								// external flag and digit 0 the version. The version is forced to
								// 0 unless it is 0 or 1, and "24" at columns 5..6 enables manual
								// card entry.
								if(Integer.parseInt(txt.substring(2, 3)) == 1)
									customerCardDuringTra = true;
								else
										customerCardDuringTra = false;
								externalLcsFlag = Integer.parseInt(txt.substring(1, 2));
								versionCustomerInfo = Integer.parseInt(txt.substring(0, 1));
								
								if (versionCustomerInfo != 1 && versionCustomerInfo != 0) 
									versionCustomerInfo = 0;
								
								if (txt.substring(5, 7).equals("24"))
									customerCardManuelInput = true;
								
							} 
							catch (NumberFormatException ex) 
							{
								ErrorLog("LASP :check parameter/parameters that if it/they is/are setted correctly ");
								versionCustomerInfo = 0;
							}
						}
						
						if (key.equals("PSLP")) 
						{
							try 
							{
								// First digit 0 gives status 1, 1 gives 2, any other digit gives
								// 3, and text that does not parse gives 0.
								if(Integer.parseInt(txt.substring(0, 1)) == 0 )
									testSlipStatus = 1;
								else if (Integer.parseInt(txt.substring(0, 1)) == 1)
									testSlipStatus = 2;
								else
									testSlipStatus = 3;
							} 
							catch (Exception e)
							{
								testSlipStatus = 0; 
							}
						}
						
						if ( key.equals("ARSV") ) 
						{
							checkARSVLines ( txt, ind ); 							
						}
						
						if ( key.equals("MONY") ) 
						{
							checkMONYLines ( txt ); 							
						}
						
						if ( key.equals("DBG0")) 
						{
							try 
							{
								debugStatus = Integer.parseInt(txt.substring(0,1));
							} 
							catch (Exception e) 
							{
								debugStatus = 0;
							}	
						}
						
						if ( key.equals("MOPU")) {
							try {
								
								// Index 0 fills slots 0-7 and prices 0-3. Index 1 fills slots 8-15
								// and prices 4-7. mParkControlParameters runs after each of them.
								if(ind == 0)
								{ // 0 -7 icin
									int temp = 0;
									int min = 60;
									int money = 100;
									
									// Each 6-character group holds two 2-digit values, multiplied
									// by 60, and a 2-digit price, multiplied by 100; for example
									// "010230" gives 60, 120 and a price of 3000. Only index 0
									// also reads the barcode at 24..36 and the tolerance from
									// column 38 on.
									for(int i3=0; i3<8; i3+=2)
									{
										mParkHourParameters[i3] = min * (Integer.parseInt(txt.substring(temp, temp + 2))); // her bir dakikanin karsiligi
										mParkHourParameters[i3+1] = min * (Integer.parseInt(txt.substring(temp + 2, temp + 4))); // her bir dakikanin karsiligi
										mParkHourPrices[i3/2] = money * (Integer.parseInt(txt.substring(temp + 4, temp + 6)));
										temp += 6;
									}
									mParkParkingBarcode = txt.substring(24, 37);
									mParkToleranceMins = Integer.parseInt(txt.substring(38));
																	
									GdPrice.mParkControlParameters();
								}
								if(ind == 1)
								{ // 8 - 15 icin
									int temp = 0;
									int min = 60;
									int money = 100;
									
									for(int i3=8; i3<16; i3+=2)
									{
										mParkHourParameters[i3] = min * Integer.parseInt(txt.substring(temp, temp + 2)); 
										mParkHourParameters[i3+1] = min * (Integer.parseInt(txt.substring(temp + 2, temp + 4)));
										mParkHourPrices[i3/2] = money * (Integer.parseInt(txt.substring(temp + 4, temp + 6)));
										temp += 6;
									}
									GdPrice.mParkControlParameters();
								}
							} catch (Exception e) {
								// Any parse failure clears the parameters for this key and index,
								// so a half-read line does not remain active.
								GdPrice.mParkClearParameters(key + ind);
								ErrorLog(e.getMessage());
								
							}
						}
						if ( key.equals("CANC") && txt.charAt(0) == '1') 
						{
							CCCustomerFlag = true;
						}
						if ( key.equals("MTEA"))
						{
							if ( txt.charAt(0)=='1' )	
							     useEndlessAisleOffline = true;
							// The 13-character barcode at 1..13 is stored even when the flag is
							// not '1'. continue then skips every later handler for this record,
							// including the MT check and the tag-set check.
							endlessAisleProductBarcode = txt.substring(1, 14);
							continue;
						}
						if ( key.equals("MTEM") ) 
						{
							// Only indexes 1..9 are parsed, but the record always ends here
							// through continue.
							if ( (ind >= 1) && (ind <= 9) ) 
							{
								endlessAisleBarcode.parseLine(lPAR.pb);
							}
							continue;
						}
						
						if( key.equals("CUSD") )
						{
							LogCustomerDisplayProcess = true;
						}
						
						if ( key.equals("LCIP") ) 
						{
							serverIP = txt.trim();
						}
						
						if(key.equals("TEST"))
						{
							try
							{
								if(txt.substring(0,2).equals("99"))
								{
									simulationTest = true;
								}
							}
							catch(Exception e){}
						}
						
						if ( key.equals("BANK") ) bank_txt[ind] = txt;
						if ( key.equals("CHDR") ) head_txt[ind] = txt;
						if ( key.equals("CMSG") ) mess_txt[ind] = txt;
						// FMSG text is appended, not replaced, so records from both files join in
						// the order they are read.
						if ( key.equals("FMSG") ) fmes_txt += txt; 
						if ( key.equals("TMSG") ) tmsg_txt[ind] = txt;
						if ( key.equals("CSPC") ) spec_txt[ind] = txt;
						if ( key.equals("CTAX") ) xtax_txt[ind] = txt;
						if ( key.equals("EURO") ) euro_txt[ind] = txt;
						if ( key.equals("NOTE") ) note_txt[ind] = txt;
						if ( key.equals("NEOF") ) offl_txt[ind] = txt;
						if ( key.equals("SAVE") ) save_txt[ind] = txt;
						if ( key.equals("TRCA") ) tr_cachier = txt;
						if ( key.equals("NCRD") ) NoCustomerCardMessage = txt;
						if ( key.equals("MEMS") ) 
						{
							fat_end_txt += txt; 
							// The appended text is cut back through editTxt once it grows past 200
							// characters.
							if ( fat_end_txt.length( ) > 200 ) fat_end_txt = editTxt( fat_end_txt, 200 );
						}
						if ( key.equals("CHCK") ) 
						{
							// Both collections get the same line array after every CHCK record,
							// and that array must already exist from a CHCKG record handled in
							// GetParams.
							migCekLines[ind] = txt;
							migCekColl.SetChequeLines(migCekLines);
							serviceCardCekColl.SetChequeLines(migCekLines);
						}
						
						if ( key.equals("TANI") ) 
							ParoParameters = txt;		

						if ( key.equals("TRBM") ) tr_bin[ind] = txt;
						// The whole record is stored in order of appearance, and the counter keeps
						// running across both files.
						if ( key.equals("TRVI") ) trvi_txt[ intTRVIind ++ ] = lPAR.pb;		
						
						if ( key.equals("TRCP") )
						{
							// Digit '1' at column 0 takes one tender number from 4..5, and '2' at
							// column 16 takes another from 20..21. When both numbers are equal,
							// the second is cleared to 0.
							if ( txt.charAt(0) == '1' ) 
								TR_MIGCEK_TND = Integer.parseInt(txt.substring(4, 6));
							if ( txt.charAt(16) == '2' ) 
								TR_TANCEK_TND = Integer.parseInt(txt.substring(20, 22));

							if ( TR_MIGCEK_TND == TR_TANCEK_TND )
								TR_TANCEK_TND = 0;
							
							// Masking with 0x0F turns a digit character into its value, so '1'
							// becomes 1.
							TR_MIGCEKNEW_EXISTS = ( txt.charAt(34) & 0x0F );
						}
						
						if ( key.equals("TREP") )
					    {
					    	try
					    	{
					    		EpsTender = Integer.parseInt(txt.substring(0, 2));
					    		EpsTender_PerTakSat = Integer.parseInt(txt.substring(2, 4));
					    		EpsTender_EHediyeKart = Integer.parseInt(txt.substring(4, 6));
					    		EpsTender_Hediyemo = Integer.parseInt(txt.substring(6, 8));
					    		EpsTender_BoynerHopi = Integer.parseInt(txt.substring(8, 10));
					    		// The pair loop starts at column 2 and walks the whole text, so
					    		// the first code is never added to the list. A code already in the
					    		// list is added as "-1", which keeps list positions in step with
					    		// pair positions: "01020302" adds "02", "03" and "-1".
					    		for(int i=2; i<txt.length()-1; i+=2)
					    		{
					    			if( !EpsTender_AltOdemeler.contains(txt.substring(i, i+2)) )
					    				EpsTender_AltOdemeler.addElement(txt.substring(i, i+2));
					    			else
					    				EpsTender_AltOdemeler.addElement("-1");	
					    		}
					    		EpsTender_AltOdemeler.trimToSize();
					    	}
					    	catch ( Exception ex )
					    	{
					    		ErrorLog("EPS PARAMETRE YUKLEME: " + ex);
					    	}
					    }
						
						if( key.equals("EPSF") )  
					    {
					    	try
					    	{
					    		epsTenders.cardNo= Integer.parseInt(txt.substring(0, 1));
					    		epsTenders.password = Integer.parseInt(txt.substring(1, 2));
					    		epsTenders.fatura = Integer.parseInt(txt.substring(2, 3));
					    		epsTenders.minimumAmount = Integer.parseInt(txt.substring(3, 9));
					    		epsTenders.departmentCheck = Integer.parseInt(txt.substring(9, 10));
					    		epsTenders.isLcs = txt.substring(39);
					    		if(GdCusto.isNumber(txt.charAt(34)) && GdCusto.isNumber(txt.charAt(35)))
					    			epsTenders.timeout = Integer.parseInt(txt.substring(34, 36));
					            // Each 4-character group from column 10 up to nine characters
					            // before the end is read as hex and stored as a decimal string, so
					            // "00FF" becomes "255". The timeout at 34..35 is taken only when
					            // both characters are digits.
					            for(int i=10; i<txt.length()-9; i+=4)
					            {
					                epsTenders.persPermittedDepartmants.addElement(Integer.toString(Integer.parseInt(txt.substring(i, i+4), 16)));
					            }
					            epsTenders.persPermittedDepartmants.trimToSize();
					            StaffProcesses.setAllowedPayments(Integer.parseInt(txt.substring(36, 37)));
					    	}
					    	catch ( Exception ex )
					    	{
					    		ErrorLog("Personel Taksitli Satis :" +ex);
					    	}
							// Set outside the try, so this flag is taken even when the fields
							// above fail to parse.
							StaffProcesses.ADDITION_PAYMENTS_ACTIVE = txt.substring(37, 38).equals("1");
					    }
						
						if ( key.equals("EPST") )
						{
							// An index outside the array is ignored; continue skips the rest of
							// the handlers.
							if ( ind < StaffProcesses.allowedAdditionPaymentsLines.length )
								StaffProcesses.allowedAdditionPaymentsLines[ind] = txt;
							continue;
						}
						
						if( key.equals("MSKA") )
						{
							if (ind < DefinedMSKALines.length )
								DefinedMSKALines[ind] = txt;
						}
						
						if ( key.equals("PROM") ) 
					    {
					    	char[] tmp = txt.toCharArray();
					    	// A "00" in either field at 11..12 or 13..14 becomes "01", because
					    	// only the second character of the field is replaced.
					    	if (txt.substring(11, 13).equals("00")) tmp[12] = '1';
					        if (txt.substring(13, 15).equals("00")) tmp[14] = '1';
					        txt = new String(tmp);
							arrURUNPROM[ind] = txt;
					    }
						
						if ( key.equals("MEFT") ) MEFTReg = txt;
						
						if ( key.equals("GPBM") && ( ind == 0 ) ) 
						{
							try 
							{
								if ( txt.substring( 0, 1 ).equals( "1" ) )
									WriteNewKipaTitleToReturnDocuments = true;
							}
							catch ( Exception e ) 
							{
								ErrorLog(key + ind + " Satiri Hatali Tanimlanmis : " + txt);
								ErrorLog(e); 
							}
						}
						
						if ( key.equals("TRPX") )
					    {
					    	try
					    	{
					    		int tmp = 0;
					    		for(int i=0; i<10; i++)
					    		{
									// Up to ten 4-hex-digit department codes are read, and a zero
									// code ends the list. Each code grows arrExcludedDepts by one
									// slot, so records add to it instead of replacing it; for
									// example "00A1" adds 161.
									tmp = Integer.parseInt(txt.substring(i*4, i*4 + 4), 16);
							    	if( tmp == 0) 
							    		break;
							    	int[] tmpArr = new int[arrExcludedDepts.length+1];
							    	System.arraycopy(arrExcludedDepts, 0, tmpArr, 0, arrExcludedDepts.length);
							    	tmpArr[arrExcludedDepts.length] = tmp;
							    	arrExcludedDepts = tmpArr;
					    		}	
					    	}
					    	catch( Exception pxe )
					    	{ 
								ErrorLog( pxe );
							}
					    }
					    
						// Used only when the KNT file had no OPERA record. TRKK fills slots from
						// index 0 and TROK fills from index plus 16, each taking the barcode at
						// 20..32 and the amount at 36..39.
						if ( key.equals("TRKK") && !objHazirKartInfo.bAllOps ) 
						{
							objHazirKartInfo.lpszBarkod[ind] = txt.substring(20, 33);
							objHazirKartInfo.intKontor[ind]  = Integer.parseInt(txt.substring(36, 40));
						}
														
						if (key.equals("TROK") && !objHazirKartInfo.bAllOps)
						{
							objHazirKartInfo.lpszBarkod[ind + 16] = txt.substring(20, 33);
							objHazirKartInfo.intKontor[ind + 16]  = Integer.parseInt(txt.substring(36, 40));
						}
						
						if ( key.equals("MGRP") ) 
						{
							// Index 0 holds the parameters, and indexes 1 and up fill the message
							// array starting at slot 0.
							if ( ind == 0 ) 
								MigrosPointParams = txt;
							else clubPointsMessage[ind - 1] = txt;
						}
						
						if ( key.equals("TRYN") )
					    {
							try
							{
								int j = 0;
								txt = txt.trim();
								// After trimming, each 9-character entry holds a 2-digit code and
								// 6 characters of text, followed by one character that is not
								// read. A failure stops the remaining entries but keeps the ones
								// already added.
								for ( int i = 0; i < txt.length(); i+=9 )
								{
									trmgc.addElement(new tr_tndmgc( Integer.parseInt(txt.substring( i, i+2 )), txt.substring( i+2, i+8)) );
								}
							}
							catch ( Exception ex ) {}
					    }
							
						if ( key.equals("TRDC") ) 
						{
							
							try {
								// A prefix that starts with a letter, such as "C45", does not
								// parse and gives 0 here. Such an entry gets its real prefix only
								// in the type 'C' branch below, and it never receives the serial
								// flag.
								tr_dscc[ind].prf = Integer.parseInt(txt.substring(0, 3));
							} catch (NumberFormatException e) {
								e.printStackTrace();
								tr_dscc[ind].prf = 0;
							}
							tr_dscc[ind].ctype = txt.charAt(0);
							tr_dscc[ind].length = Integer.parseInt(txt.substring(3, 5));
							tr_dscc[ind].chk_dgt = Integer.parseInt(txt.substring(5, 6));
							tr_dscc[ind].blu = Integer.parseInt(txt.substring(6, 7));
							tr_dscc[ind].iTRPXActive = Integer.parseInt(txt.substring(8, 9));
							tr_dscc[ind].serial_s = Long.parseLong(txt.substring(17, 24));
							tr_dscc[ind].serial_l = Long.parseLong(txt.substring(24, 31));
							
							// The serial flag needs a nonzero prefix, at least one nonzero bound
							// and a start that is not past the end.
							if (tr_dscc[ind].prf != 0
									&& (tr_dscc[ind].serial_s != 0 || tr_dscc[ind].serial_l != 0)
									&& tr_dscc[ind].serial_s <= tr_dscc[ind].serial_l)
								tr_dscc[ind].serial = 1;
							tr_dscc[ind].ptype = txt.charAt(7);
							tr_dscc[ind].szPromo = txt.substring(9, 15).toCharArray();
							tr_dscc[ind].limit = Long.parseLong(txt.substring(31, 40));
							if (tr_dscc[ind].ctype == 'C') {
								tr_dscc[ind].prf = Integer.parseInt(txt.substring(1, 3));
								// The type 'C' entry is also stored in slot 18 as the same object,
								// so later changes through either slot are seen by both.
								tr_dscc[18] = tr_dscc[ind];
							}
						}

						if ( key.equals("TRDN") ) 
						{
							
							try {
								tr_dsccn[ind].prf = Integer.parseInt(txt.substring(0, 3));
							} catch (NumberFormatException e) {
								e.printStackTrace();
								tr_dsccn[ind].prf = 0;
							}
							tr_dsccn[ind].ctype = txt.charAt(0);
							tr_dsccn[ind].length = Integer.parseInt(txt.substring(3, 5));
							tr_dsccn[ind].chk_dgt = Integer.parseInt(txt.substring(5, 6));
							tr_dsccn[ind].blu = Integer.parseInt(txt.substring(6, 7));
							tr_dsccn[ind].iTRPXActive = Integer.parseInt(txt.substring(8, 9));
							tr_dsccn[ind].serial_s = Long.parseLong(txt.substring(17, 24));
							tr_dsccn[ind].serial_l = Long.parseLong(txt.substring(24, 31));
							
							if (tr_dsccn[ind].prf != 0 && (tr_dsccn[ind].serial_s != 0 || tr_dsccn[ind].serial_l != 0)
									&& tr_dsccn[ind].serial_s <= tr_dsccn[ind].serial_l)
								tr_dsccn[ind].serial = 1;
							tr_dsccn[ind].ptype = txt.charAt(7);
							tr_dsccn[ind].szPromo = txt.substring(9, 15).toCharArray();
							tr_dsccn[ind].limit = Long.parseLong(txt.substring(31, 40));
						}

						if ( key.equals("TEXT") ) mdac_txt[ind] = txt;
						if ( key.equals("CMNT") ) mnt_line = txt;
						if ( key.equals("NEWS") ) new_line = txt;
						if ( key.equals("CCHK") ) chk_line = txt;
						if ( key.equals("CCPY") ) cpy_line = txt;
						if ( key.equals("CIHT") ) iht_line = txt;
						if ( key.equals("CINQ") ) inq_line = txt;
						if ( key.equals("CTLR") ) trl_line = txt;
						if ( key.equals("FSOP") ) 
						{
							fso_line = txt;
						}
						
						if ( key.equals("TRTN") ) 
						{	
							trtndmn_txt = txt;
							// The menu number and the payment index both come from the first two
							// digits. A numeric 3-character code becomes the prefix and sets
							// check; a non-numeric code leaves both unchanged.
							trtndmn[ind].menu_no =  Integer.parseInt(trtndmn_txt.substring(0, 2));
							trtndmn[ind].pm      =  Integer.parseInt(trtndmn_txt.substring(0, 2));
							trtndmn[ind].eft = trtndmn_txt.substring(2, 5);
							try {
								trtndmn[ind].prf = Integer.parseInt(trtndmn[ind].eft);
								if ( trtndmn[ind].prf != 0 ) trtndmn[ind].check = 1;
								else trtndmn[ind].check = 0;
							}
							catch (NumberFormatException e) {}
							
							trtndmn[ind].ctype = trtndmn_txt.charAt(2);
							trtndmn[ind].length = Integer.parseInt(trtndmn_txt.substring(5, 7));
							// Each single-digit flag is masked with 0x0F to turn its character
							// into its value.
							trtndmn[ind].chk_dgt = trtndmn_txt.charAt(7) & 0x0F;
					   		trtndmn[ind].blu = trtndmn_txt.charAt(8) & 0x0F;
					   		trtndmn[ind].iTRPXActive = trtndmn_txt.charAt(9) & 0x0F;
					   		trtndmn[ind].iVeresiye = trtndmn_txt.charAt(10) & 0x0F;
					   		trtndmn[ind].giz_basla = Integer.parseInt(trtndmn_txt.substring(11, 13));
					   		trtndmn[ind].giz_sayisi = Integer.parseInt(trtndmn_txt.substring(13, 15));
					   		trtndmn[ind].giz_char = trtndmn_txt.charAt(15);
					   		trtndmn[ind].ptype = trtndmn_txt.charAt(16);
					   		trtndmn[ind].szPromo = trtndmn_txt.substring(17, 23);
					   		// The serial start field at 17..23 overlaps the 6-character promo code
					   		// at 17..22; the limit runs from column 31 to the end.
					   		trtndmn[ind].serial_s = Long.parseLong(trtndmn_txt.substring(17, 24));
					   		trtndmn[ind].serial_l = Long.parseLong(trtndmn_txt.substring(24, 31));
					   		trtndmn[ind].limit = Long.parseLong(trtndmn_txt.substring(31));
						}
					
						if (key.equals("TPLM")) 
					    {
					        // Up to ten 4-character entries are read, and "0000" ends the list. A
					        // '?' in the second or third character cuts the prefix just before it,
					        // so "5??Y" gives prefix "5" with approval 'Y', while "123Y" gives
					        // "123".
					        for (int i3 = 0; i3 < 40; i3 += 4) 
					        {
					            tplm tpll = new tplm();
					            try {
					                if (txt.substring(i3, i3+4).equals("0000"))
					                    break;
					            int index = txt.substring(i3+1, i3+3).indexOf('?');
					            if (index != -1)
					                tpll.prf = txt.substring(i3, i3+1+index);
					            else
					                tpll.prf = txt.substring(i3, i3+3);
					            tpll.aprv = txt.charAt(i3+3);
					            } catch (NumberFormatException e) {  
					            }catch (Exception e) {  
								}
					            vTpl.addElement( tpll );
					        }
					    }
					
						if (key.equals("TRTM")) 
					    {
					        trtndm_txt = txt;
					        trtndm[ind].menu_no = Integer.parseInt(trtndm_txt.substring(0, 2));
					        trtndm[ind].pm      = Integer.parseInt(trtndm_txt.substring(0, 2));
					        trtndm[ind].eft = trtndm_txt.substring(2, 5);
					        // Called before the prefix is parsed, so the payment-number mapping
					        // uses only the 3-character code and the menu number.
					        updateMainPaymentNumbers(ind, txt);
					        try {
					            trtndm[ind].prf = Integer.parseInt(trtndm[ind].eft);
					            if (trtndm[ind].prf != 0)
					                trtndm[ind].check = 1;
					            else
					                trtndm[ind].check = 0;
					        } catch (NumberFormatException e) 
					        {}
					
					        trtndm[ind].ctype = trtndm_txt.charAt(2);
					        trtndm[ind].length = Integer.parseInt(trtndm_txt.substring(5, 7));
					        trtndm[ind].chk_dgt = trtndm_txt.charAt(7) & 0x0F;
					        trtndm[ind].blu = trtndm_txt.charAt(8) & 0x0F;
					        trtndm[ind].iTRPXActive = trtndm_txt.charAt(9) & 0x0F;
					        trtndm[ind].iVeresiye = trtndm_txt.charAt(10) & 0x0F;
					        trtndm[ind].giz_basla = Integer.parseInt(trtndm_txt.substring(11, 13));
					        trtndm[ind].giz_sayisi = Integer.parseInt(trtndm_txt.substring(13, 15));
					        trtndm[ind].giz_char = trtndm_txt.charAt(15);
					        trtndm[ind].ptype = trtndm_txt.charAt(16);
					        trtndm[ind].szPromo = trtndm_txt.substring(17, 23);
					        // Any promo type other than '0' is also copied into the tender table
					        // entry that the first two digits select.
					        if(trtndm[ind].ptype != '0')
					        	tnd[trtndm[ind].pm].tr_payment_enabled = trtndm[ind].ptype;
					        
					        trtndm[ind].serial_s = Long.parseLong(trtndm_txt.substring(17, 24));
					        trtndm[ind].serial_l = Long.parseLong(trtndm_txt.substring(24, 31));
					        trtndm[ind].limit = Long.parseLong(trtndm_txt.substring(31));
					
					        // Runs only for a code that does not start with '0' and did not parse
					        // as a number. A 'C' code sets the flag to 65, takes the prefix from
					        // its two trailing digits and copies the code into the tender. An 'E'
					        // code marks the tender as EFT, takes the sub tender from columns
					        // 9..10 and sets the flag to 1 when the code's second character is
					        // 'S'.
					        if(trtndm[ind].eft.charAt(0) != '0' && trtndm[ind].prf == 0) switch(trtndm[ind].eft.charAt(0))
					        {
					        case 'C':
					            tnd[trtndm[ind].pm].flag = (char)65;
					            try {
					                trtndm[ind].prf = Integer.parseInt(trtndm[ind].eft.substring(1, 3));
					                tnd[trtndm[ind].pm].tr_eft_type[0] = trtndm[ind].eft.charAt(0);
					                tnd[trtndm[ind].pm].tr_eft_type[1] = trtndm[ind].eft.charAt(1);
					                tnd[trtndm[ind].pm].tr_eft_type[2] = trtndm[ind].eft.charAt(2);
					                trtndm[ind].check = (char)1;
					            } catch (Exception e) {
					                ErrorLog(e);
					            }
					            break;
					
					        case 'E':
					            tnd[trtndm[ind].pm].tr_eft = 1;
					            tnd[trtndm[ind].pm].tr_eft_type[0] = trtndm[ind].eft.charAt(0);
					            tnd[trtndm[ind].pm].tr_eft_type[1] = trtndm[ind].eft.charAt(1);
					            tnd[trtndm[ind].pm].tr_eft_type[2] = trtndm[ind].eft.charAt(2);
					            tnd[trtndm[ind].pm].tr_stnd = Integer.parseInt(trtndm_txt.substring(9, 11));
					            if (trtndm[ind].eft.charAt(1) == 'S')
					                tnd[trtndm[ind].pm].flag = 1;
					            break;
					
					        default:
					            break;
					        }
					        if (trtndm[ind].eft.charAt(0) == 'C') {
								// As with TRDC, a type 'C' entry is shared through slot 18.
								trtndm[18] = trtndm[ind];
							}
					    }
						if (key.equals("TIME")) 
						{
							try 
							{
								// A 3-digit timeout in seconds; when it cannot be read, 10 is used
								// and the failure goes to both logs.
								POSTimeout = Integer.parseInt(txt.substring(0, 3));
								ErrorLog("POS icin timeout suresi : " + POSTimeout + " sn");
								POSLog("POS icin timeout suresi : " + POSTimeout + " sn");
								
							} catch (Exception e) {
								ErrorLog("POS Timeout Suresi Alinamadi : ");
								ErrorLog(e);
								POSLog("POS Timeout Suresi Alinamadi : ");
								POSLog(e);
								POSTimeout = 10; //10 sn
							}
						}
						if (key.equals("TRPS")) 
						{
							tr_promo_server = 1;
							tr_ps_txt = txt;
						}
						if (key.equals("TRMP")) trmp_txt = txt;
						
					    if ( key.startsWith("MT") )
					    {
					        try
					        {
					            // Characters 2..3 of the key must be numeric; otherwise the record
					            // is logged and skipped. MTEA and MTEM records leave the loop
					            // earlier through continue, so they never reach this check.
					            Integer.parseInt(key.substring(2, 4));
					            updateSubPaymentNumbers(lPAR.pb);
					        }
					        catch(Exception e)
					        {
					            ErrorLog(((new StringBuilder("MT Satiri Parsedilirken Hata Alindi : "))).append(key).append(" : ").append(lPAR.pb).toString());
					            ErrorLog(e);
					            continue;
					        }
					        try
					        {
					            // The text index is the three record characters 2..4, the two key
					            // digits plus the index character, so "MT123" writes slot 123.
					            int index = Integer.parseInt(lPAR.pb.substring(2, 5));
					            mt_menu_txt[index] = txt;
					        }
					        catch(Exception e) { }
					    }
					
						if (key.equals("MEFT")) {
							meft_txt = txt;
							// Parsed here as each MEFT record arrives, and parsed again after the
							// loop from MEFTReg, which keeps the last MEFT text.
							MigEFT.ParseParameters(meft_txt, 0);
						}
						if (key.equals("TRCT")) {
							trct_txt = txt;
							tr_catalog_sales = 1;
							tr_ct[ind].szNumber = trct_txt;
						}
						if (key.equals("TRBC")) {
							trbc_txt = txt;
							for (int i3 = 0; i3 < 16; i3++) {
								// Fixed single-field layout up to column 19, followed by 20
								// message characters copied from 20..39.
								trbc[ind].trim = trbc_txt.substring(0, 1);
								trbc[ind].prf = trbc_txt.substring(1, 7);
								trbc[ind].type = trbc_txt.charAt(7);
								trbc[ind].tcode = trbc_txt.substring(8, 10);
								trbc[ind].blu = trbc_txt.charAt(10);
								trbc[ind].length = trbc_txt.substring(11, 13);
								trbc[ind].chk_dgt = trbc_txt.charAt(13);
								trbc[ind].change = trbc_txt.charAt(14);
								trbc[ind].dmsg1 = trbc_txt.substring(15, 16);
								trbc[ind].dmsg2 = trbc_txt.substring(16, 17);
								trbc[ind].bmsg1 = trbc_txt.substring(17, 18);
								trbc[ind].bmsg2 = trbc_txt.substring(18, 19);
								trbc[ind].lcs = trbc_txt.charAt(19);
								trbc_txt.getChars(20, 40, trbc[ind].msg, 0);
							}
						}
						if (key.equals("TRRL")) {
							trrl_txt = txt;
							trrl.res_1 = trrl_txt.charAt(0); 
							
							// A first character of 'L' also turns on MultipleLinkItem.
							if (trrl_txt.charAt(0) == 'L') 
								MultipleLinkItem = true;

							trrl.plu = trrl_txt.charAt(1); 
							trrl_txt.getChars(2, 4, trrl.nar, 0); 
							trrl_txt.getChars(4, 6, trrl.nac, 0); 
							trrl.lcserver = trrl_txt.charAt(6); 
							trrl.lcr = trrl_txt.charAt(7); 
							trrl_txt.getChars(8, 18, trrl.EAN, 0); 
							trrl.res_2 = trrl_txt.charAt(18); 
							trrl_txt.getChars(19, 21, trrl.lc, 0); 
							trrl_txt.getChars(21, 25, trrl.dep, 0); 
							trrl.p = trrl_txt.charAt(25);
							trrl.r = trrl_txt.charAt(26);
							trrl.IDC = trrl_txt.charAt(27);
							trrl_txt.getChars(28, 30, trrl.rr, 0);
							trrl.S = trrl_txt.charAt(30);
							trrl_txt.getChars(31, 40, trrl.limit, 0);
							// The last nine characters are read as a number and divided by 100, so
							// "000012550" gives 125.5.
							String receipt = txt.substring( txt.length( ) - 9 );
							tr_receipt_limit = new Double(receipt).doubleValue();
							tr_receipt_limit /= 100;
							tr_eanflag = trrl_txt.substring(8, 18);
						}

						if (key.equals("TRMC")) {
							trmc_txt = txt;
							trmc_msg.addElement(trmc_txt);
						}
						if (key.equals("TRPM")) {
							trpm_msg.addElement(txt);
						}

						if (key.equals("TRLM")) 
						{
							try {
								lTotalTransactionLimit = Integer.parseInt(txt.substring(0, 8));
							} catch (Exception e) {
							}
						}
						if (key.equals("TRBM")) {
							trbm_txt[ind] = txt;
						}

						if (key.equals("TRLP")) {

							trlp_txt = txt;
							trlp_txt.getChars(0, 12, trlp[ind].miktar, 0);
							trlp[ind].type = trlp_txt.charAt(12);
							trlp_txt.getChars(13, 26, trlp[ind].urunkodu, 0);
							trlp[ind].Promo = trlp_txt.charAt(26);
							trlp[ind].maxFreeItemCount = Integer.parseInt( txt.substring( 27, 29 ) );
							// Any character other than '0' at column 29 forbids the product in the
							// basket and records its trimmed code.
							if (txt.charAt(29) != '0') 
							{
								trlp[ind].allowInBasket = false;
								vecForbiddenItemsInBasket.addElement(new String(trlp[ind].urunkodu).trim());
							}
							if (txt.charAt(30) == '1') 
							{
								trlp[ind].printMsg = true;
							}
							if (txt.charAt(31) == '1')
								trlp[ind].controlLCS = true;
							
							if (txt.charAt(32) == '1')
								trlp[ind].giveOffline = true;
							String miktar = new String(trlp[ind].miktar);
							// Limit promotions turn on once any loaded entry has a positive
							// quantity, and are never turned off here.
							if (tr_limit_promo == 0 && Integer.parseInt(miktar) > 0) {
								tr_limit_promo = 1;
							}
							// The multiplier is read from column 38 on, and 0 becomes 1.
							if (Integer.parseInt(txt.substring(38)) == 0) {
								trlp[ind].xKati = 1;
							} else {
								trlp[ind].xKati = Integer.parseInt(txt.substring(38));
							}
						}
						
						if ( key.equals("PRMS") ) 
						{
							applyLimitPromoLastly = ( txt.charAt( 0 ) == '1' );
						}
						
						if(key.equals("MBIN"))
						{
							crypticMigrosBinInfo += txt.trim();
						}
						
					    if ( key.equals("COPT") )
						{
							while ( fld < 20 ) options[ind * 20 + fld ++] = lPAR.scanHex(2);
						}
					    
						if ( key.equals("CCSH") ) 
						{
							while ( fld < 5  ) csh_tbl[ind * 5  + fld ++] = lPAR.scanNum(8);
						}
						if ( key.equals("CDSC") ) 
						{
							while ( fld < 10 ) rbt[fld ++].rate = lPAR.scanNum(4);
						}
						if ( key.equals("TARE") ) 
						{
							while ( fld < 10 ) tare_tbl[ind * 10 + fld ++] = lPAR.scanNum(4);
						}
						if ( key.equals("TEXS") ) 
						{
							while ( fld < 5  ) 
							{
								// Each of the five entries starts at a fixed 8-character column
								// after fixSize, whatever the previous scans consumed. The index
								// is not used, so these entries always go to mat 0..4.
								lPAR.index = lPAR.fixSize + fld * 8;
								MsgLines ptr = mat[fld ++];
								ptr.mode = lPAR.scanNum(1);
								ptr.code = lPAR.scanNum(2);
								ptr.logo = lPAR.scan();
								ptr.line = lPAR.scanHex(1); 
								ptr.last = lPAR.scan('/').scanHex(1); 
								ptr.flag = lPAR.scan();
								if ( ( ptr.last += ptr.line ) > 16 ) ptr.last = 0;
							}
						}
						if ( key.equals("CSLP") ) 
						{
							while ( fld < 5  ) 
							{
								SlpLines ptr = slp[ind * 5 + fld ++];
								ptr.code = lPAR.scanNum(2);
								ptr.logo = lPAR.scan();
								ptr.top  = lPAR.scanNum(2);
								ptr.end  = lPAR.scanNum(2);
								ptr.flag = lPAR.scan();
							}
						}
						if ( key.equals("CTND") ) 
						{
							while ( fld < 10 ) 
							{
								// Ten tender entries per record, at index times 10, each with a
								// 2-hex-digit flag, a 1-digit till value and one type character.
								TndMedia ptr = tnd[ind * 10 + fld ++];
								ptr.flag = lPAR.scanHex(2); 
								ptr.till = lPAR.scanNum(1); 
								ptr.type = lPAR.scan();
							}
						}
						if ( key.equals("DKEY") ) 
						{
							while ( fld < 4  ) key_txt[fld ++] = lPAR.scan(10);
						}
						if ( key.equals("DLIT") ) 
						{
							while ( fld < 4  ) lit_txt[ind * 4 + fld ++] = lPAR.scan(10);
						}
						if ( key.equals("DNBR") ) 
						{
							while ( fld < 5  ) chk_nbr[ind * 5 + fld ++] = lPAR.skip(3).scan(5);
						}
						if ( key.equals("DNOM") ) 
						{
							while ( fld < 2  ) 
							{
								CshDenom ptr = csh[ind * 2 + fld ++];
								ptr.value = lPAR.scanNum(8);
								ptr.text  = lPAR.scan(12);
							}
						}
						if ( key.equals("DVRS") ) 
						{
							while ( fld < 2  ) 
							{
								vrs_tbl[ind * 2 + fld ++] = lPAR.scan(12);
								lPAR.skip(8);
							}
						}
						if ( key.equals("CMNY") ) 
						{
							while ( fld < 20 ) tnd_tbl[fld ++] = lPAR.scanNum(2);
						}

						// The index is decremented as part of the check, so PRES0 is ignored and
						// PRES1 writes slot 0.
						if ( key.equals("PRES" ) && ind -- > 0 )
						{	
							// When the key does not parse, the slot keeps 0xffff (65535), which is
							// still positive and so is processed by the department loop after the
							// parameter files.
							dir_tbl[ind] = 0xffff;

							try 
							{dir_tbl[ind] = (int)lPAR.scanKey(4);}
							catch ( NumberFormatException e ) {}

							plu_tbl[ind] = lPAR.skip(1).scan(16);
							plu_txt[ind] = lPAR.skip(1).scan(18);
						}

						if ( key.equals("EANX") )
						{
							while ( fld < 2 ) ean_16spec[ind * 2 + fld ++] = lPAR.scan(20);
						}

						if ( key.equals("MSRX") )
						{
							while ( fld < 2 ) msr_20spec[ind * 2 + fld ++] = lPAR.scan(20);
						}

						// Only one of the two keys is used on a given register: CEOC when the
						// server number is nonzero, CEOD when it is zero. The index is not used.
						if (	key.equals("CEOC") && ctl.srv_nbr != 0 ||
								key.equals("CEOD") && ctl.srv_nbr == 0 ) {
							while ( fld < 10 ) {
								EodTypes ptr = eod[fld ++]; 
								ptr.sel = lPAR.scan();
								ptr.type = lPAR.scanNum(1);
								ptr.ac = lPAR.scanNum(2);
							}
						}

						if ( key.equals("NREG") ) 
						{
							while ( fld < 10 ) note_tbl[fld ++] = lPAR.skip().scanKey(3);
						}
						if ( key.equals("FKEY") ) 
						{
							while ( fld < 16 ) ConIo.table[ind * 16 + fld ++] = lPAR.scanHex(2);
						}
						
						// These checks compare the full five-character record prefix rather than
						// the four-letter key, so only the record with that exact index matches.
						if(lPAR.pb.startsWith("THD93"))
						{
							NewInvoiceFlow.CommissionBarcode = txt.substring(0, 13).trim();
						}
						if(lPAR.pb.startsWith("MKPY0"))
						{
							NewLoadingMoneyFlow.NewFlowActive = txt.substring(0, 1).trim().equals("1");
						}	
						
						if(lPAR.pb.startsWith("VMCHF"))
						{
							VM.definedParameterLine = txt;
						}
						
						if (lPAR.pb.startsWith("MMPB0"))
						{
							// Column 39 onward must be exactly "1" for usability, and column 38
							// controls offline use.
							CashOutflowProcesses.CCashingUsable = txt.substring(39).equals("1");
							CashOutflowProcesses.CCashingOfflineAllowed = txt.substring(38, 39).equals("1");
						}
						
						if (key.equals("MSNL"))
						{
							if (ind == 0)
								virtualFileHQCheck.parseLine(txt);
						}
						
						if(hediyemoNewFlow.PARAMETER_TAGS.contains(key))
							hediyemoNewFlow.parseLine(lPAR.pb);
					}
				}
				catch ( Exception e ) {
					// A failure in any handler is reported for this record only, and the loop
					// continues with the next record.
					lPAR.error(e, true);
				}
			}
			iPFiles++;
		}
		
		lPAR.close(); 

		// The post-processing calls below run after both files, because they read fields set by
		// records in either file.
		StaffProcesses.checkAdditionPayments();
		
		SlipStationDefines.UpdateParameters();
		CashOutflowProcesses.CheckDefinedLines();
		SocialCard.ReadParameterFile();
		asisCardLoading.ReadParameterFile();
		
		CheckDefinedMSKALines();
		
		RDPayment.PaymentDefined();
		
		MTProcesses.LogProcessTypes();
		
		PaymentBlockerInfo.LogAllowedPayments();
		
		VRInfo.TakeVirtualRegisterInfo();
		
		FoodCard.readParameterFile();
		
		PFinancing.readParameterFile();
		
		DigiProdLoading.readParameterFile();
		
		if ( MoneyPay.isProjectActive())
			MoneyPay.readParameterFile();
			
		if (GamesOfChance.isProjectActive())
			GamesOfChance.readParameterFile();
		
		ErrorLog("Otomatik Dosya Satisi Timeout : " + AutoVFSales.Timeout);

		// The wallet stays active only when a TRTM record gave it a payment number through
		// updateMainPaymentNumbers and its sub payments are defined.
		if (BKMPayment.EWalletActive && (BkmExpressOperation.paymentNo_BKM < 0 || !BKMPayment.EWalletSubPaymentsDefined()))
			BKMPayment.EWalletActive = false;
		
		hediyemoNewFlow.logParameterInfo(); 
		
		BarcodeTypesToBeBlocked.checkBarcodeDefines();
		
		for ( rec = 0; rec < dir_tbl.length; rec ++ ) 
		{
			int dpt_no;
			// For each positive department, dir_txt takes the text held in dlu after the src_dpt
			// lookup. A positive lookup result first replaces that text with mnemonic 6, the
			// department number and " ???".
			if ( ( dpt_no = dir_tbl[rec] ) > 0 ) 
			{
				if ( GdPrice.src_dpt ( dpt_no ) > 0 )
					 dlu.text = Mnemo.getText(6) + editKey ( dpt_no, 4 ) + " ???";
				dir_txt[rec] = dlu.text;
			}
		}

		// The menu-text file is read without the field sizes that the parameter reader used.
		lPAR = new DatIo("MOD", 0, 42);
		String s = "P_REG" + lPAR.id + ".DAT";
		rec = 0;
		lPAR.open(null, s, 0);
		
		while ( (rec ++) != -1 && lPAR.read(rec) > 0 ) 
		{	
			try	
			{
				// Only records with ']' at column 11 are processed. The key is 5 characters after
				// a 3-character skip, the index is 2 digits after '[', and the text starts after
				// the next '"'.
				if (lPAR.pb.charAt(11) != ']')
			 		continue;

				String key = lPAR.skip(3).scan(5);
				int ind = lPAR.scan('[').scanNum(2);
				lPAR.skip(5).scan('"');
				
				// ERROR and MENUS texts are 20 characters; MNEMO and SUPER texts are 12.
				if ( key.equals("ERROR") ) Mnemo.setInfo( ind, lPAR.scan(20));
				if ( key.equals("MENUS") ) Mnemo.setMenu( ind, lPAR.scan(20));
				if ( key.equals("MNEMO") ) Mnemo.setText( ind, lPAR.scan(12));
				if ( key.equals("SUPER") ) Mnemo.setHead( ind, lPAR.scan(12));
			}
			catch( Exception e ) { lPAR.error (e, true ); }
		}
		lPAR.close();

		// DigitalGameLoadingProcess.Active can only have been set by a MONY record in the
		// parameter loop. When it is set, menu 86 gets a fixed text and products come from
		// P_REGMOY.DAT; otherwise they come from P_REGITN.DAT. PanelMessage always copies menu 86
		// after this choice.
		if(DigitalGameLoadingProcess.Active)
		{
			Mnemo.setMenu(86, "DiJiTAL \u00dcR\u00dcNLER VE OYUN KODU");
			readP_REGMOYFile();
		}
		else
			GetItunesParams ();
		
		DigitalGameLoadingProcess.PanelMessage = Mnemo.getMenu(86).trim();
		readP_REGKPYFile();
		
		if(MEFTReg.length() > 1)
			MigEFT.ParseParameters(MEFTReg, 0);

		// Sorting must follow the parameter loop, because it reorders every TRLP entry loaded
		// there.
		SortTrlp();

		if ( fpManager != null )
		{
			fpManager.isASRReadyToStart ( );
		}
		
		if ( Struc.fiscal || Struc.Fiscal_2 || Struc.fpManager != null )
		{
			try 
			{
				// Only Error is caught around opening and closing the card, so any Exception from
				// them propagates out of init.
				if ( Struc.fiscal )
					Struc.objFiscal.OpenFCard();
				
				Struc.ErrorLog ( "Timecheck i\u00e7in a\u00e7\u0131ld\u0131" );
			} 
			catch ( Error ex ) {}
			
			try 
			{
				if ( Struc.fiscal )
					Struc.objFiscal.CloseFCard();
				
				Struc.ErrorLog ( "Timecheck bitti kapand\u0131");
			} 
			catch ( Error ex ) {}

			// When the date and time check returns true, startup waits for one byte on standard
			// input, sends "." and exits with status 24 << 8, which is 6144.
			if ( Util.checkDateTime() )
			{
				try { System.in.read(); } catch (Exception e) {}
				Basis.fisio.Send ( "." ); 
				System.exit ( 24 << 8 );
			}
		}
		
		if ( fpManager != null )
		{
			String fisSerHeader = "";
			
			for ( int j = 0; j < head_txt.length; j ++ )
			{
				if(head_txt[j] != null)	
						fisSerHeader += head_txt[ j ];
			}
		}
		OKCUtils.GMPCommands.Initialize( ); 
		
		ApplicationInfo.checkVersionInfo();
	}

	/**
	 * Maps a TRTM payment code to the module that needs its menu number, and the first matching
	 * branch wins. The BKM code also passes the whole text on for its timeout. IST and UF0 are
	 * handled here and in updateSubPaymentNumbers, so whichever record is read last decides their
	 * number.
	 */
	private static void updateMainPaymentNumbers(int ind, String txt) 
	{
	    String type = trtndm[ind].eft;
	    int paymentNo = trtndm[ind].menu_no;

	    if(type.equals(BkmExpressOperation.paymentName_BKM))
	    {
	        BkmExpressOperation.paymentNo_BKM = paymentNo;
	        BKMPayment.TakeTimeout(txt);
	    }
	    else if(type.equals("IST"))
	    {
	        SocialCard.PaymentNumber = paymentNo;
	    }
	    else if(type.equals("KMB"))
	    {
	        Moneybox.MBinfos.paymentNo = paymentNo;
	    }
	    else if(type.equals("UF0"))
	    {
	        PFinancing.PaymentNumber = paymentNo;
	    }
	    else if(MoneyPay.isPaymentActive() && MoneyPay.isPaymentDefineCorrect(type))
        {
            MoneyPay.setMainPayment(paymentNo, type);
        }
	}

    /**
     * Receives the whole MT record. The 3-character type is at record columns 26..28, and the
     * payment number is the 3 digits at 2..4.
     */
    private static void updateSubPaymentNumbers(String pb) 
    {
        String type = pb.substring(26, 29);
        int paymentNo = Integer.parseInt(pb.substring(2, 5));

        if(type.equals("KMB"))
        {
            Moneybox.MBinfos.onlineRefundsubPaymentNo = paymentNo;
        }
        else if(type.equals(BkmExpressOperation.paymentName_SKK))
        {
            BkmExpressOperation.paymentNo_SKK = paymentNo;
        }
        else if(type.equals(BkmExpressOperation.paymentName_CHB))
        {
            BkmExpressOperation.paymentNo_CHB = paymentNo;
        }
        else if(type.equals("IST"))
        {
            SocialCard.PaymentNumber = paymentNo;
        }
        else if(type.equals("UF0"))
        {
            PFinancing.PaymentNumber = paymentNo;
        }
        else if(MoneyPay.isPaymentActive() && MoneyPay.isPaymentDefineCorrect(type))
        {
            // The number is split into tens and last digit, so 123 becomes main payment 12 and sub
            // payment 3.
            MoneyPay.setSubPayment(paymentNo / 10, paymentNo % 10, type);
        }
    }
	
	private static void CheckDefinedMSKALines()
	{
		ErrorLog("   ---   Puan Kullanimi Sifre Ekrani Tanimlamalari   ---");
		
		try
		{
			String text = DefinedMSKALines[0];
			if(text != null)
			{
				pointTimeout = Integer.parseInt(text.substring(0, 2));
				pointLimitForPassword = Long.parseLong(text.substring(2, 7));
				enableAskingPassForAllCusSales = Integer.parseInt(text.substring(7, 8)) == 1;
				ErrorLog("Sure : " + pointTimeout + " Sn" + ", Puan Limiti : " + pointLimitForPassword / 100.0d + " TL...");		
			}
			else
				ErrorLog("MSKA0 Satiri Tanimlanmamistir...");
		}
		catch(Exception e)
		{
			ErrorLog("MSKA0 Satirindaki Degerler Hatali Tanimlanmistir !!!");
			ErrorLog(e);
		}
			
		if(enableAskingPassForAllCusSales)
		{
			ErrorLog("Yeni Yapi Aktiftir.");
			
			boolean found = false;
			
			for(int i= 1; i<DefinedMSKALines.length; i++)
			{
				String text = DefinedMSKALines[i];
				if(text != null)
				{
					found = true;
					for(int j=0; j<text.length(); j+=2)
					{
						try
						{
							int value = Integer.parseInt(text.substring(j, j+2));
							if( value > 0 && AskingPassForDefinedCusSales.indexOf(new Integer(value)) < 0 )
								AskingPassForDefinedCusSales.add(new Integer(value));
						}
						catch(Exception e) {}
					}	
				}
			}
			
			int size = AskingPassForDefinedCusSales.size(); 
			if(size > 0)
			{
				String message = "Sifre Ekraninin Cikacagi Musteri Adimlari : ";
				for(int i=0; i<size; i++)
					message += AskingPassForDefinedCusSales.get(i).toString() + (i < size-1 ? ", " : ".");
				ErrorLog(message);
			}
			else
			{
				// When lines exist but name no step, 0 is added so the list is not empty. That
				// keeps this case apart from having no lines at all, which leaves the list empty.
				if(found)
				{
					ErrorLog("En az 1 Adet Musteri Adimi Satiri Tanimlanmistir. Sifre Ekraninin Cikacagi Musteri Adimi ise Tanimlanmamistir.");
					ErrorLog("Sifre Ekrani, Hicbir Musteri Adiminda Cikmayacaktir.");
					AskingPassForDefinedCusSales.add(new Integer(0));
				}
				else
				{
					ErrorLog("Herhangi Bir Musteri Adimi Satiri Tanimlanmamistir.");
					ErrorLog("Sifre Ekrani, Butun Musteri Adimlarinda Cikacaktir.");
				}
			}
		}
		else
		{
			ErrorLog("Eski Yapi Aktiftir.");
			ErrorLog("Sifre Ekrani, Sadece Kartsiz Alisveris Musteri Adimi'nda Cikacaktir.");
		}
		
		ErrorLog("   ---   Puan Kullanimi Sifre Ekrani Tanimlamalari   ---");
	}
	
	/**
	 * Reads P_REGMOY.DAT, splitting each line on ':'. A menu number outside 1..99 skips the line.
	 * MALTK lines update the screen text of the category with the same menu number or add a new
	 * category; MALTU lines always add a product. Each line has its own try, so a bad line is
	 * logged and skipped.
	 */
	private static void readP_REGMOYFile()
	{	
		String methodName = "readP_REGMOYFile";
		try
		{
			LogMethodNameOnStart(methodName);
			String path = "P_REGMOY.DAT";
			File file = new File(path);
			if(file.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				String seperator = ":";
				while((line = br.readLine()) != null)
				{
					try
					{
						ErrorLog("Tanimlanan Satir : " + line);
						String[] response = MigEFT.Split(line, seperator, false);
						boolean found = false;
						
						String header = response[0].trim();
						int menuNumber = Integer.parseInt(response[1]);
						if(menuNumber < 1 || menuNumber > 99)
							continue;
						
						String screenText = rightFill(response[2], 20, ' ');
						if(header.equals("MALTK"))
						{		
							for(int i1=0; i1<DigitalGameLoadingProcess.CategoryInfo.size(); i1++)
							{
								DigitalGameLoadingCategoryInfo ci = (DigitalGameLoadingCategoryInfo)DigitalGameLoadingProcess.CategoryInfo.elementAt(i1);
								if(ci.MenuNumber == menuNumber)
								{
									ci.ScreenText = screenText;
									found = true;
									break;
								}
							}
							if(!found)
							{	
								DigitalGameLoadingCategoryInfo ci = new DigitalGameLoadingCategoryInfo();
								ci.MenuNumber = menuNumber;
								ci.ScreenText = screenText;
								DigitalGameLoadingProcess.CategoryInfo.addElement(ci);
							}
						}
						else if(header.equals("MALTU"))
						{
							// The amount is cut to its first 8 characters before parsing, so the
							// largest value is 99999999, which fits in an int.
							if(response[3].length() > 8)
								response[3] = response[3].substring(0, 8);
							long amount = Integer.parseInt(response[3]);
							String barcode = leftFill(response[4], 16, ' ');
							DigitalGameLoadingCategoryInfo sci = new DigitalGameLoadingCategoryInfo();
							sci.MenuNumber = menuNumber;
							sci.ScreenText = screenText;
							sci.ProductAmount = amount;
							sci.ProductBarcode = barcode;
							DigitalGameLoadingProcess.DefinedProducts.addElement(sci);
						}
						else
							ErrorLog("Satir Tanimli Degil.");
					}
					catch(Exception e)
					{
						ErrorLog("Satir Parsedilirken Hata Alindi.");
						ErrorLog(e);
					}
				}
				br.close();
				LogMethodNameOnFinish(methodName);
			}
			else
				ErrorLog(path + " Dosyasi Bulunamadi !");
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}
	}
	
	/**
	 * Only sets flags, never clears them. A first character of '1' activates the process, and
	 * while it is active a second character of '0' also sets EPS; "10" sets both and "11" sets
	 * only the first.
	 */
	private static void checkMONYLines(String txt)
	{	
		String methodName = "checkMONYLines";
		try
		{
			LogMethodNameOnStart(methodName);
			if(txt.substring(0, 1).equals("1"))
				DigitalGameLoadingProcess.Active = true;
			
			if(DigitalGameLoadingProcess.Active && txt.substring(1, 2).equals("0"))
				DigitalGameLoadingProcess.EPS = true;

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}
	}
	
	/**
	 * Reads P_REGKPY.DAT with the same OPERA and BARKO layouts that GetKontorParams uses. OPERA
	 * updates the category with the same menu number or adds a new one. BARKO always adds a
	 * product with a 16-wide barcode, a 4-character package id at 13..16 and a 2-digit menu number
	 * at 17..18.
	 */
	private static void readP_REGKPYFile()
	{	
		String methodName = "readP_REGKPYFile";
		try
		{
			LogMethodNameOnStart(methodName);
			String path = "P_REGKPY.DAT";
			File file = new File(path);
			if(file.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				String seperator = ":";
				while((line = br.readLine()) != null)
				{
					try
					{
						ErrorLog("Tanimlanan Satir : " + line);
						String[] response = MigEFT.Split(line, seperator, false);
						String header = response[0];
						String info = response[1];
						
						if(header.equals("OPERA"))
						{		
							boolean found = false;
							
							int menuNumber = Integer.parseInt(info.substring(0, 2).trim());
							String screenText = info.substring(2, 22).trim();
							
							for(int i1=0; i1<LoadingMoneyForCompanies.CategoryInfo.size(); i1++)
							{
								LoadingMoneyForCompaniesCategoryInfo lmfc = (LoadingMoneyForCompaniesCategoryInfo)LoadingMoneyForCompanies.CategoryInfo.elementAt(i1);
								if(lmfc.MenuNumber == menuNumber)
								{
									lmfc.ScreenText = screenText;
									found = true;
									break;
								}
							}
							
							if(!found)
							{	
								LoadingMoneyForCompaniesCategoryInfo lmfc = new LoadingMoneyForCompaniesCategoryInfo();
								lmfc.MenuNumber = menuNumber;
								lmfc.ScreenText = screenText;
								
								LoadingMoneyForCompanies.CategoryInfo.addElement(lmfc);
							}
						}
						else if(header.equals("BARKO"))
						{
							LoadingMoneyForCompaniesCategoryInfo lmfc = new LoadingMoneyForCompaniesCategoryInfo();
							lmfc.ProductBarcode = leftFill(info.substring(0,13).trim(), 16, ' ');
							lmfc.PackageID = info.substring(13,17).trim();
							lmfc.MenuNumber = Integer.parseInt(info.substring(17,19).trim());
							
							LoadingMoneyForCompanies.DefinedProducts.addElement(lmfc);
						}
						else
							ErrorLog("Satir Tanimli Degil.");
					}
					catch(Exception e)
					{
						ErrorLog("Satir Parsedilirken Hata Alindi.");
						ErrorLog(e);
					}
				}
				br.close();
				LogMethodNameOnFinish(methodName);
			}
			else
				ErrorLog(path + " Dosyasi Bulunamadi !");
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}
	}
	
	/**
	 * Index 0 holds a date with day, month and year at columns 0..1, 3..4 and 6..9, with the
	 * separators between them dropped to build ddMMyyyy. A valid date is parsed, and e-archive use
	 * is switched on once that date is today or earlier. Index 1 holds the address, and any other
	 * index is only logged.
	 */
	private static void checkARSVLines(String txt, int ind) 
	{
		try
		{
			switch(ind)
			{
				case 0:
					String day = txt.substring(0, 2);
					String month = txt.substring(3, 5);
					String year = txt.substring(6, 10);
					String date = day + month + year;
					boolean isDateValid = GdCusto.isDateValid(date, false);
					ErrorLog(date + ", " + "GIRILEN TARIH " + (isDateValid ? "GECERLIDIR." : "GECERSIZDIR !!!"));
					if(isDateValid)
					{
						DateFormat df = new SimpleDateFormat("ddMMyyyy");
			            EArchive.date = df.parse(date);
			            if(EArchive.date.compareTo(new Date()) <= 0)
							EArchive.isInUse = true;
					}
					break;
					
				case 1:
					EArchive.address = txt;
					ErrorLog("Tanimlanan Internet Adresi : " + EArchive.address);
					break;
					
				default:
					ErrorLog("Yanlis Indis Tanimi ! " + ind);
			}
		}
		catch(Exception e)
		{
			ErrorLog("ARSV Satirinda Hata Alindi. Tanimlanan Satir --> " + ind + " : " + txt);
			ErrorLog(e);
		}
	}
	
	private static void CheckEODLogFile()
	{
		try
	    {
	    	File eodLog 	   = new File("EODLogFile.txt");
	    	File eodLogBackup  = new File("EODLogFile.Backup.txt");
	    	
	    	// The size limit is 15 * 1024 * 1024 = 15,728,640 bytes. A larger log first has any
	    	// old backup deleted so the rename has a free target.
	    	if( eodLog.exists() && eodLog.length() > 15 * 1024 * 1024 )
	    	{
	    		if(eodLogBackup.exists())
	    			eodLogBackup.delete();
	    		
		    	eodLog.renameTo(eodLogBackup);
	    	}
	    }
	    catch(Exception e)
	    {
	    	ErrorLog(" * CheckEODLogFile() Hata!");
	    	ErrorLog(e);
	    }
	}
	
	/**
	 * Reads the count as the trimmed first line of the file. A missing file keeps the current
	 * value; an empty file fails to parse and is logged, and the count line is written to the log
	 * only after a successful read.
	 */
	public static void TakeLogBackupCount()
	{
		String methodName = "TakeLogBackupCount";
		try 
		{
			File file = new File(Util.LogBackupCountFile);
			if (file.exists()) 
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				try
				{
					Util.LogBackupCount = Integer.parseInt(br.readLine().trim());
				}
				finally
				{
					br.close();
				}
			}
			
			ErrorLog("BU DOSYA, BUGUNUN " + Util.LogBackupCount + ". LOG DOSYASIDIR...");
		} 
		catch (Exception e) 
		{
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}
		
	}
}
