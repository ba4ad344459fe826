package com.talmeno.asr;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class GdRegis extends Action
{
static int ASA__CouponValidateAsDiscount(String pszData, long lAmount)
{
    //;=============================================================================
	//; This function validates a discount coupon
	//;    input   :   pszData - coupon barcode
	//;                lAmount - total amount
	//;
	//;    output  :   0 -   Good
	//;               69 -   Bad
	//;               39 -   promo card not valid
	//;               Creates a plu with negative price and calculated id for later usage
	String szTemp="";
   	//	check size of csn
    	if ( tr_dscc[18].length != 0 )
    	{
    		// A configured length of 0 turns the size check off.
    		if ( tr_dscc[18].length != pszData.length())
    		{
        		return 69;
    		}
    	}
	//	check checkdigit
    if ( tr_dscc[18].chk_dgt != 0 )
    {
    	// & 0x0f turns an ASCII digit into its value ('7' is 0x37, giving 7) for comparison with
    	// the computed check digit.
    	if ( (pszData.charAt(12) & 0x0f) != tr_CheckDigit(pszData, 13, tr_dscc[18].chk_dgt) )
    	{
        	return 69;
    	}
    }

	/** **************************************************************************/
	/** Check that the promo card is valid                                      **/
    if ( GdTrans.CheckValidCards(new String(tr_dscc[18].szPromo).trim()) == 0)
    {
        return 39;
    }

    /** **************************************************************************/
	/** Calculate the amount of the discount                                    **/
    tr_dscc[18].dblCouponAmt=0;
    tr_dscc[18].dblCouponAmt = ASA__GetCouponAmount(pszData);
    if (tr_dscc[18].dblCouponAmt  == 0)
    {
        return 69;
    }

    /** **************************************************************************/
    /** Check coupon against the S_MIG file and the sold items                  **/
    if ( ASA__AuthorizeCheckIDC(pszData,tr_dscc[18].dblCouponAmt ) == 0 )
    {
    	return 69;
    }
    
    plu.number = editTxt(tr_dscc[18].szItemBarcode, 16);

    plu.spf3=plu.spf2=plu.spf1=0;
    
    if (GdPrice.src_plu( plu.number ) == 0)
    {
    	// The credit is negative so the item acts as a discount. crd, cnt and ecn.cheque are set
    	// only when the PLU is found, yet 0 is returned either way.
    	plu.crd = -(long)tr_dscc[18].dblCouponAmt ;
    	plu.cnt = 1;
        ecn.cheque = pszData;  
    }

    return 0;
}

static double  ASA__GetCouponAmount(String pszData)
{
	//;=============================================================================
	//; This function returns the coupon amount
	//;    input   : pszData - coupon value
	//;
	//;    output  : 0	- Failed
	//;              non zero value - Valid and returning coupon amount
	//;
	//;		From index 8, length 4	Coupon Value, if "9999" or "0000" then look in the S_MIG file
	//;

		double dblCouponAmt = 0;
	    String szTemp="";
		String szASA__Line = "";
		String fnx = "";
		String reg = "";
	    // Adds the century so the POS date compares with the eight-digit yyyymmdd end date at
	    // columns 16-23 of the S_MIG line.
	    long lPosDate = 20000000 + ctl.date;

	    //;- - - - - - - - - - - - - get coupon value - - - - - - - - - - - - - -
		szTemp = pszData.substring(8, 12);

	    try {
	    	dblCouponAmt = (double) Integer.parseInt(szTemp);
	    }
	    catch (Exception re)
		{
			ErrorLog(re);
    		return 0.0;
	    }

	    // "9999" takes a fixed amount from columns 24-32 of the matching line. "0000" takes the
	    // price of the PLU at columns 33-45. Without a matching line the 9999 or 0 is returned
	    // unchanged.
	    if ( (dblCouponAmt == 9999) || (dblCouponAmt == 0) )
	    {
	    	fnx = "S_MIGXXX.ORG";
	    	try
	    	{		
	    		// S_MIGXXX.ORG in the working directory wins; otherwise the register's
	    		// ./data/S_MIG<REG>.DAT is read.
	    		File ASA_file = new File(fnx);
	    		if (!ASA_file.exists())
	    		{
	    			if (REG.equals("0"))
	    				reg="000";
	    			fnx="./data/S_MIG" + REG + ".DAT";
	                ASA_file = new File(fnx);
	    		}
	    	
	    		FileReader fr = new FileReader(ASA_file);
	    		BufferedReader br = new BufferedReader(fr);
	    		
	    		while(((szASA__Line = br.readLine())!= null))
	    		{
	    			// Columns 0-12 are the coupon barcode, and only the first matching line is
	    			// used. A line shorter than the column read throws, and the method then
	    			// returns 0.
	    			if (pszData.equals(szASA__Line.substring(0, 13)))
	    			{
	    				//;- - - - - - - - - - - - check validity date - - - - - - - - - - - - -
	    				szTemp = szASA__Line.substring(16, 24);
	    				// An expired coupon yields 0, which callers treat as invalid.
	    				if (Long.parseLong(szTemp) < lPosDate)
						{
	    					dblCouponAmt = 0;
	    					break;
						}
						//;- - - - - - - - - - - - - Get constant coupon amount - - - - - - - - - - - -
	    				else if (dblCouponAmt == 0.0)
				        {
				        	szTemp = szASA__Line.substring(33, 46);
				        	plu.spf3=plu.spf2=plu.spf1=0;
				        	plu.number = editTxt(szTemp, 16);
				        	
				        	if (GdPrice.src_plu(plu.number) == 0)
				        	{
				        		dblCouponAmt = plu.price;
				        	}
				        }
	    				else
				        {
				            szTemp = szASA__Line.substring(24, 33);
				            dblCouponAmt = Integer.parseInt(szTemp);
				        }
	    				break;
	    			}
	    		}
	    		br.close();
				fr.close();
				
	    	}
	    	catch (Exception e) {
				ErrorLog(e);
	    		return 0.0;
			}
	    }	    
	    
	    return  dblCouponAmt ;
	}


static int ASA__AuthorizeCheckIDC(String pszData, double dblAmount)
{
    //;=============================================================================
    //; This function authorizes discount coupons from the S_MIG file
    //;    input   :   pszData - coupon barcode
    //;                dblAmount - coupon amount
    //;    output  :   1 -   Good
    //;                0 -   Bad
    //;
	String idc_line = "";
	String szASA__Line = ""; 
	String reg = "";
	String fnx ="";
	String szItemNumber="";
	String szTemp="";
	int intLineNum = 0;
	int intCouponCount = 0;
	int intItemCount;
	int[] intItemIndex = new int[64];
	
    long lPosDate = 20000000 + ctl.date;

    fnx = "S_MIGXXX.ORG";
	
	try
	{	
		// open file
		File ASA_file = new File(fnx);
		if (!ASA_file.exists())
		{
			if (REG.equals("0"))
				reg="000";
			fnx="./data/S_MIG" + REG + ".DAT";
            ASA_file = new File(fnx);
		}
	
		FileReader fr = new FileReader(ASA_file);
		BufferedReader br = new BufferedReader(fr);
		
		while(((szASA__Line = br.readLine())!= null))
		{
			if (pszData.equals(szASA__Line.substring(0, 13)))
			{
				intLineNum =1;
				break;
			}
		}
		
		if (intLineNum == 0)
		{
			return 0;
		}
		else
		{
			intLineNum = 0;
		}
		
		//;- - - - - - - - - - - - get coupon valid end date - - - - - - - - - - - -
		idc_line = szASA__Line.substring(16, 24);

	    if (Long.parseLong(idc_line) < lPosDate)
		{
	    	return 0;
		}
		
		// The line holds 13-character item barcodes from column 33 on; a 72-character line gives
		// (72-33)/13 = 3 items, at columns 33, 46 and 59.
		intItemCount = (szASA__Line.length() - 33)/13;
		int rec = 0;
		
		
		String s = szASA__Line.substring(33, 46);
		while (lTRA.read(++rec ) > 0)
		{

			szItemNumber = s;
			// szItemBarcode starts as the coupon's first item, but any 'S' record overwrites it
			// with the sold barcode. When 1 is returned it holds the matched sold item, which
			// ASA__CouponValidateAsDiscount then looks up as a PLU.
			tr_dscc[18].szItemBarcode = editTxt(szItemNumber, 16);

			//; - - - - - - - - - - - - Value validation each item in coupon  - - - - -
			if (lTRA.pb.charAt(32)=='S' )
			{
				String strBarcode = lTRA.pb.substring(46, 59);
				tr_dscc[18].szItemBarcode = editTxt(strBarcode, 16);
				for (int ind =0; ind< intItemCount ; ind++)
				{
					//; -- - - - - - - - - - - - - IDC Lookup - - - - - - - - - - - - - -
					if (strBarcode.equals(szASA__Line.substring(ind*13+33, ind*13+46)))
				    {
		                if (GdTndrs.DoIDCSearchForMM(strBarcode, (long)dblAmount)  == true)
		                {
		                    return 1;
		                }
		                // Only the first coupon item equal to the sold barcode is tried; on a
		                // failed search the scan moves on to the next transaction record.
		                break;
				    }
				}
			}
		}
		
	}
	catch (Exception e) {
		ErrorLog(e);
		return 0;
	}
	return 0;
}
public static boolean Is_NewCheque(String cek){
	if(TR_MIGCEKNEW_EXISTS <=0)
		return false;
	//13 haneli, ilk 2 hane prefix
	Struc.ErrorLog("+IsNewCheque " + cek);
	long Amount = 0L;
	if (cek.length() !=13 ){
		return false;
	}
	// The prefix must be two digits; a non-numeric one throws here uncaught.
	int prf = Integer.parseInt(cek.substring(0,2));
	if(trmgc==null)
		return false;
	for(int i1 = 0 ; i1< trmgc.size(); i1++){
		if (prf == ((tr_tndmgc)trmgc.elementAt(i1)).prf){		    
		    return true;
		}
	}
	return false;
}
public static int tr_dscc_check1(String data, long amount){
	ErrorLog("Cek No:"+data);
	data = data.trim();
    int prf = 0;
    int prefix = 0;
    int checkDigit = 0;
    int tind = 0;
    int rtn = 0;
    boolean Tender = false;
	long chequeSerial = 0L;
	searchedItem.barcode= data;
	if (GdTndrs.MCK__DoIDCSearch() <=0 )
	{// IDC Error
	    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
		return 69;
    }
    if(data.length()==13){
	    try{
	    	prf = Integer.parseInt(data.substring(0, 3));
		}catch(Exception e){
			prf=0;
		}
    }
    
    // The low nibble of a digit character is its value, so prefix is the first digit.
    if (data.length()>0)
    	prefix = (int)data.charAt(0) & 0x0f;

    // prf holds three digits, so prf/10 is the first two; "123..." gives 123, compared as 12.
    if ((data.length()==13)&&(tr_dscc[18].ctype=='C')&&(tr_dscc[18].prf==prf/10))
	{
		int intReturn = ASA__CouponValidateAsDiscount(data, amount);
	    if (intReturn != 0)
	      return intReturn;
	    if (tr_dscc[18].dblCouponAmt >=tra.amt){
	        return 7;
	    }
	    if (tr_dscc[18].dblCouponAmt<=0.0){
	        return 7;
	    }
		return 1000;
	}
	else if ((prefix == 5)||(prefix == 4)||(prefix == 6)){// not tendered
	}else if(data.length()==13){
		// Tender this card
	    long lngDscAmt = GdTndrs.GetMigCekAmount(input.pb.toString());
	    
	    if (lngDscAmt >= amount){
	        return 46;
	    }
	    Tender = true;
	}

	//;**************************************************************************
	//;get check serial number
	try{
        // The serial is digits 2-7. On a parse failure it stays 0 and is only logged, so a set
        // serial range then rejects it.
        chequeSerial = Long.parseLong(data.substring(2, 8));
	}catch(Exception e){
		ErrorLog(e);
	}
    if (data.length()==13)
	{
		try{
	    	// prf is re-read as the first digit only and is matched against the sixteen entries of
	    	// tr_dscc.
	    	prf = Integer.parseInt(data.substring(0, 1));
		}catch(Exception e){
			prf=0;
		}

        if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
        {
            return 69;
        }
	
        for(int i1 = 0 ; i1< 16 ; i1++){
			if ( (tr_dscc[i1].prf != 0)
			     &&(tr_dscc[i1].prf == prf) ){
				//Check Serial Number
				if(tr_dscc[i1].serial!=0){
				    if(chequeSerial < tr_dscc[i1].serial_s||
				       chequeSerial > tr_dscc[i1].serial_l){
						return 69;
				    }
				}
			    //check limit
			    if(tr_dscc[i1].limit!=0){
					// amount must be at least the configured limit.
					if(tr_dscc[i1].limit > amount){
						ErrorLog("Limit Hatasi");
						return 69;
					}
			    }
			    //Authorize Check
			    switch(prf ){
			    case 1: case 2: case 3: case 7: case 8: case 9:
					int status = MCK__AuthorizeCheck(data );
					switch(status){
					case 0:
						break;
					case 99://otorizasyona takilan
						// Status 99 rejects the cheque only when blu is set for this prefix.
						if(tr_dscc[i1].blu !=0){ //norm cek blu ise fisilir
							return  69;
						}
						break;
					default:
						ErrorLog("default:"+status);
						return 69;
					}
					// A card sent to the tender branch above returns 2000 instead of 0.
					if (Tender == true)
						return 2000;
				    itm.number = data.toString();
				    return 0;
			    case  4:
			    case  5:
			    	itm.number= data.toString();
		    		return 0;
			    case  6:
					//Check for department & set up discount
					searchedItem.barcode= data;
					if (GdTndrs.MCK__DoIDCSearch() <=0 )
					{// IDC Error
					    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
						return 7;
					}
					int rec = 0;
					int intDptNo =0;
					// The department number is the four hex digits 4-7, so "00A1" gives 161.
					intDptNo = Integer.parseInt(data.substring(4, 8),16);
					AddDepartmentDiscounts(intDptNo, data);
					return 4000;
			    }
			}
		}
    }
	//	Not a valid check card
	ErrorLog("Son:"+data.length());

    return 69;
}
public static int tr_dscc_check1_new(String data, long amount){
	ErrorLog("Cek No:"+data);
	data = data.trim();
	searchedItem.barcode= data;
	if (GdTndrs.MCK__DoIDCSearch() <=0 )
	{// IDC Error
	    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
		return 69;
    }
    int prf = 0;
    int prefix = 0;
    int checkDigit = 0;
    int tind = 0;
    int rtn = 0;
	long chequeSerial = 0L;
    try{
    	// Two-digit prefix; a non-numeric prefix ends with 7.
    	prf = Integer.parseInt(data.substring(0, 2));
	}catch(Exception e){
		prf=0;
	    return 7;	    	
	}
	    
	// Tender this card
    long lngDscAmt = GdTndrs.GetMigNewCekAmount(input.pb.toString());
	    
    if (lngDscAmt >= amount) 
        return 46;
    try{
        chequeSerial = Long.parseLong(data.substring(2, 8));
	}catch(Exception e){
		ErrorLog(e);
	}
 	//Check digit
    if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
    {
        return 69;
    }
    boolean flag = false;
    int i1=0;
    for(;i1< 16 ;i1++){
		if ( (tr_dsccn[i1].prf != 0) &&
			     (tr_dsccn[i1].prf == prf) ){
			//Check Serial Number
		    if(tr_dsccn[i1].serial!=0){
			    if(chequeSerial < tr_dsccn[i1].serial_s||
			       chequeSerial > tr_dsccn[i1].serial_l){
			    	return 69;
			    }
		    }
		    //check limit
		    if(tr_dsccn[i1].limit!=0){
				if(tr_dsccn[i1].limit > amount){
					ErrorLog("Limit Hatasi");
					return 69;
				}
		    }
		    flag = true;
			break;
		}
    }
    if(flag){
        int status = MCK__AuthorizeCheck(data );
        switch(status){
        case 0:
				break;
        case 99://otorizasyona takilan
			// i1 still indexes the matched entry because the loop left with break.
			if(tr_dsccn[i1].blu !=0){ //norm cek blu ise fisilir
				return  69;
			}
			break;
		default:
			ErrorLog("default:"+status);
		    return 69;
		}
    	return 3000;		    
    }
	ErrorLog("Son:"+data.length());
    return 69;
}
public static int tr_dscc_check2(String data){
	int checkDigit = 0;
	char[] UnscrambledPLU = new char[13];
	long chkAmount = 0L;
	// 12- and 7-digit codes get a leading zero to reach EAN-13 or EAN-8 length.
	if ((data.length() == 12)||(data.length() == 7)){
		data = "0"+data;
	}

	if ((data.length() != 13)&&(data.length() != 8)){
		ErrorLog("Data length invalid:["+data.length()+"] Data:"+data);
		return 5;
	}
	if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
	{
		ErrorLog("CHECKDIGIT ERROR:"+tr_CheckDigit(data, 13, 3));
		return 69;
	}
	UnscrambledPLU = data.toCharArray();

	UnscrambledPLU = GdTndrs.MCK__Unscramble( UnscrambledPLU );
	searchedItem.barcode= new String(UnscrambledPLU);
	searchedItem.perItemPrice = 999999L;
	searchedItem.uiTenderCount= 1;
	searchedItem.quantity=2;
		chkAmount = GdTndrs.MCK__GetCheckDiscount(chkAmount ,itm.number , searchedItem.barcode); 
		ErrorLog("chkAmount -> "+ chkAmount);
	if( GdTndrs.DoIDCSearchForMM(searchedItem.barcode, chkAmount, true) == false )
	{//ITEM NOT SOLD
		ErrorLog("ITEM NOT SOLD:"+new String(UnscrambledPLU));
		return 69;
	}
	//ITEM SOLD
	if (chkAmount != -1)
	{
		if (chkAmount >= tra.bal){
			ErrorLog("chkAmount >= tra.amt");
			return 7;
		}
		if (chkAmount <= 0.0){
			ErrorLog("chkAmount <= 0.0");
			return 7;
		}
		input.pb = Long.toString(chkAmount);
		input.num = input.pb.length();
		itm.spf2 = 0x40;
 		plu.spf3=plu.spf2=plu.spf1=0;
		// The scanned cheque number is saved before itm.number is replaced by the unscrambled
		// barcode.
		ecn.cheque = itm.number;
		itm.number = searchedItem.barcode;
		int status =  GdPrice.src_plu(editTxt(itm.number, 16));
		if (status == 0){
			itm.text = plu.text;
			itm.vat = plu.vat;
			itm.crd = -chkAmount;
			plu.crd = -chkAmount;
		   	itm.cnt = 1;
				String tmp = itm.crd+"";
				// The negative credit is re-keyed into the input buffer character by character.
				input.init(0,13,0,2);
				for(int k=0; k<tmp.trim().length();k++)
					input.accept( tmp.charAt(k) );		
			plu_tmp = Struc.plu.copy();
			
			panel.innerVoice(3);
			tr_accum_dsc += chkAmount;
			ErrorLog("Cheque Accepted");
			return 0;
		}
		else{//SRC PLU Error
			return 69;
		}
	}
	else{
		ErrorLog("src_plu");
		return 7;
	}
}
static void dsc_print() {
        int ind = 0, ic = 3, sc = 0, rec;
        long amt;

        while (ic < 5) 
          if (++sc > 8) {
            ic++;
            sc=0;
          }
          else 
            if ((rec = reg.find(ic, sc)) == 0) 
              continue;
            else if ((amt = reg.sales[rec-1][0].total) == 0L) 
              continue;
            else {
              lREG.read(rec, -1);
              if ((lREG.tflg & 1) == 0) 
                continue;
              // The header, lines 0-9 of save_txt, is printed once, before the first printed
              // total. ind=10 stops a repeat.
              if (ind < 1) {
                panel.jrnPicture("JRN_SAVE");
                prtBlock(2, save_txt, ind, ind=10);
              }
              stsLine.init(lREG.text).upto(20, editMoney(0, -amt));
              prtDwide(3, stsLine.toString());
            }
        // sc is 0 here because the first loop resets it, so departments (8, 31) to (8, 34) are
        // visited.
        for(;sc++<4;)
            if((rec = reg.find(8, 30+sc)) == 0) 
              continue;
            else if((int)(amt = (long)reg.sales[rec-1][0].items) == 0) 
              continue;
            else {
              lREG.read(rec, -1);
              if ((lREG.tflg & 1) == 0) 
                continue;
              if (ind < 11) {
                prtBlock(2, save_txt, 10, ind=save_txt.length);
              }
              stsLine.init(lREG.text).upto(20, editPoints((int)amt, false));
              prtDwide(3, stsLine.toString()); 
            }
            // This block runs once after the loop, not once per record; only the if/else above
            // belongs to the for.
            if (eFaturaFlag == 1 || EArchive.available()) {
            }else {
                if(fisAltiMesaji.length()!=0 && tra.slip==0){
                    String fisalti = fmes_txt;
                    int i = fisalti.indexOf("%s");
                    if(i>0){
                        // Only a "%s" after position 0 is replaced with the footer message.
                        fisalti = fisalti.substring(0,i)+fisAltiMesaji+fisalti.substring(i+2);
                    }
                    InsertLineFeeds(fisalti, 40);
                    // Cleared so the footer message prints only once.
                    fisAltiMesaji = "";
                }
                prtBlock(2, mess_txt, 0, ind=10); 
                prtBlock(2, tmsg_txt, 0, ind=10); 
            }
    }

	static void endlessAisleFirstReceiptMessage() {
	if (Struc.tr_tra_catalog == 0) {
		prtLine.init(' ').book(3);
		prtLine.init(' ').push("iS BU FATURA,TAHSiLATI GERCEKLESTiRiLMiS").book(3);
		prtLine.init(' ').push("OLAN "+ endlessAisleBarcode.orderId +" NO.LU SiPARiSiNiZE").book(3);
		prtLine.init(' ').push("iSTiNADEN D\u00dcZENLENMiSTiR...").book(3);
		prtLine.init(' ').book(3);
	} else {
		prtLine.init(' ').book(3);
		prtLine.init(' ').push("Siparis no : "+ endlessAisleBarcode.orderId).book(3);
		prtLine.init(' ').book(3);
	}
}

static void endlessAisleSecondReceiptMessage() {
		String[] temp = new String[12];

		try {
			ErrorLog(" + endlessAisleSecondReceiptMessage()");
			String message = endlessAisleBarcode.receiptMessage;

			int length = message.length();
			temp[0] = " ";

			// Slots 1-10 each take 40 characters and the rest of the message is dropped; 95
			// characters give 40, 40 and 15. Slots 0 and 11 stay blank.
			for (int i = 1; i < temp.length - 1 && length > 0; i++) {
				if (length <= 40 * i) {// son bolum
					temp[i] = message.substring(40 * (i-1), length); 
					break;
				}else {
					temp[i] = message.substring(40 * (i-1), 40 * i);
				}
			}

			temp[11] = " ";

			boolean found = false;
			// Slot 0 is blank after trim, so only message slots can set found.
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] != null && temp[i].trim().length() > 0) {
					found = true;
					break;
				}
			}

			if (found) {
				prtLine.init(' ').book(3);

				for (int i = 1; i < temp.length - 1; i++) {
					if (temp[i] != null && temp[i].trim().length() > 0) {
						prtLine.init(' ').push(temp[i]).book(3);
					}
				}

				prtLine.init(' ').book(3);
			}else {
				prtLine.init(' ').book(3);
			}

			ErrorLog(" - endlessAisleSecondReceiptMessage()");
		}catch (Exception e) {
			ErrorLog(" * endlessAisleSecondReceiptMessage()");
			ErrorLog(e);
		}
	}
	
	public static String InsertLineFeeds(String input, int len)
    {
    int i=0,pos=0;
    StringBuffer buf = new StringBuffer();
    // The added newline flushes the last segment, so the returned buffer is always empty.
    input+= "\n";
    i=0;
    while(pos+i<input.length()){
        if(input.charAt(pos+i)=='\n'){
            prtLine.init(buf.toString()).type(3);
            buf = new StringBuffer();           
            i++;
            pos+=i;
            i=0;
            continue;
        }
    	// A segment is emitted every len characters; 90 characters with len 40 print as 40, 40 and
    	// 10.
    	if(i>len-1){
            prtLine.init(buf.toString()).type(3);
            buf = new StringBuffer();           
            pos+=i;
            i=0;
            continue;
    	}
        buf.append(input.charAt(pos+i));
		i++;
    }
    return buf.toString();
   }
   
   static boolean ConfirmFreeItem(String ItemCode, int i)
   {
	
      String Entered = "" ;

      // Repeats until the scanned code equals ItemCode. There is no other way out, so true is the
      // only result.
      do
      {
          input.init(0,13, 0, 0);
		panel.display(1, "URUNU OKUTUNUZ");          
          MenuDlg dlg = new MenuDlg(
        		  ">  B E D A V A  U R U N\n \n"
        		  +(String)(editNum(promo.Gifts[i].lCount,3)+
                                            " AD "+
                                            editTxt(promo.Gifts[i].szBarcode.toString(),13)+
                                            editTxt(promo.Gifts[i].szGiftMsg,20)+
                                            " \n \n+ "+
                                            promo.Gifts[i].screenMsg),
                40);
          dlg.show("");
          

          Entered = input.pb.trim();
         ItemCode = ItemCode.trim();

         }

      while (ItemCode.compareTo(Entered)!=0);
	return true;
	}
   static void PrintSanalMessages() {
	try {
		if ((tra.mode ==1) && (vecSanalMessages.size() !=0)) {
			// Printed only in mode 1, and only for an oblation sale or a slip transaction.
			if (OblationSales.selected || tra.slip != 0) {
				for (int i = 0; i < vecSanalMessages.size(); i++){
					prtLine.init(' ').push((String)vecSanalMessages.elementAt(i));
					prtLine.book(3);
				}
				prtLine.init(' ').book(3);
			}
		}
	} catch (Exception ex) {
		ErrorLog(ex);
	}
}
}
