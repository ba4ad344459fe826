/*
 * Base for money transfer sub-menu flows. It gathers operator input: the sub-menu step, a card
 * number, fixed-length codes, and a phone number read from the POS on a helper thread. It sends
 * "~"-separated requests to the central host through tcpio, with operator-confirmed retries, and
 * parses the tag/value replies into shared fields. DoSomeCommonProcess fixes the order: the
 * subclass's Start, the identity check screen, an identity request and its parse, up to three OTP
 * attempts, then the slip text update and OtherProcesses. OtherProcesses prints the cash document
 * and, only when that succeeds, opens the drawer, books the journal, builds the IDC data, writes
 * tables and prints the slips. Requests and replies share one sequence number kept by lSEQ, and a
 * Q field in any reply can overwrite it.
 */
package com.talmeno.asr;

import java.math.BigInteger;

abstract class MoneyTransferSubMenusEngine extends Basis {
	
	/**
	 * Slot number handed to lSEQ whenever the transfer sequence number is read or written;
	 * GetSeqNumber, SetSeqNumber and every reply's Q field all go through this slot.
	 */
	int SEQ_MONEY_TRANSFER = -1;
	
	int V_LINE_CODE2_VALUE = -1;
	
	/**
	 * Zero-based index of the sub-menu step picked in TakeSubMenuStep. It indexes
	 * TypeInfoOfLCSMessages when request tags and help numbers are chosen, so those calls need a
	 * step to be picked first, while this still holds -1.
	 */
	int ChosenSubMenuStepIndex = -1;
	
	/**
	 * Labels of the sub-menu; menu entry N selects element N-1.
	 */
	String [] SubMenuStepTexts ;
	
	/**
	 * Stays empty when the card screen is skipped, and then CreateCardNumberInfoMessage
	 * contributes no M field.
	 */
	String MoneyCardNumber = "" ;
	
	
	
	/**
	 * Identity numbers and phones that IdentityAndPhoneAuthMsg turns into N, U, G and A fields;
	 * the U and G fields are left out while their strings are empty.
	 */
	String TCKNInfo = "" ;
	String ReceiverTCKNInfo = "" ;
	String PhoneInfo = "" ;
	/**
	 * PhoneInfo, PhoneProcessDone and PhoneRequestNo are shared between TakePhoneInfosFromPOS and
	 * the phone reader thread, and are only touched inside blocks synchronized on this object.
	 */
	boolean PhoneProcessDone = false ;
	int PhoneRequestNo = 0 ;
	
	
	String SenderPhone = "" ;
	String ReceiverPhone1 = "" ; 
	String ReceiverPhone2 = "" ;

	/**
	 * One code letter per sub-menu step, indexed by ChosenSubMenuStepIndex. It becomes the third
	 * character of every request tag and, as D or Y, selects the foreign help number.
	 */
	String [] TypeInfoOfLCSMessages;
	
	String SMSReferenceNumber = "" ;
	String ProcessCode = "" ;
	String OTPAuthCode = "" ;
	
	/**
	 * Result code from the last reply's D field. Only "0" counts as approval, and
	 * CreateLCSMessages clears it before each request so a stale approval can't carry over.
	 */
	String ProcessSituation = "" ;
	/**
	 * Host text from the C field, shown to the cashier on failure; when it is empty a fixed
	 * refusal text is used instead.
	 */
	String CashierMessage = "" ;
	String CustomerText = "" ;
	String NameAndSurname = "" ;
	String Date = "" ;
	/**
	 * Filled from the K field through ParseInt, so missing, unparsable or negative values leave 0.
	 */
	int  CommisionAmount = 0 ;
	
	
	/**
	 * Four display lines filled from the E, F, H and J reply fields in that order and shown on the
	 * identity check screen.
	 */
	String [] CustomerInfos = {"","","",""} ;
	
	/**
	 * Stays 0 when the operator approves; it becomes 1 after leaving the identity screen by key
	 * 27, 2 after choice 2 and 3 after choice 3.
	 */
	int IdentityControlSituation = 0 ;
	
	
	/**
	 * Start runs first in DoSomeCommonProcess and can stop the flow by returning false.
	 * InitializeStableInformingText must fill StableInformingText before placeholders are
	 * replaced. CreateIDCRecord runs after the journal lines in OtherProcesses.
	 */
	abstract boolean Start() ;
	abstract boolean DoYourJob() ;
	abstract void InitializeStableInformingText() ;
	abstract void CreateIDCRecord() ;
	
	/**
	 * Lines printed on each slip; entries equal to MTInformingTexts.NameAndSurnameInfo or DateInfo
	 * are replaced with the reply's name and date.
	 */
	String[]  StableInformingText ;
	
	/**
	 * Amount is kept in hundredths: the journal divides it by 100.0, so 12550 becomes 125.5 before
	 * formatting, while PrintDocument passes the raw integer to the fiscal printer.
	 */
	int Amount = 0 ; 
	int Currency = 0 ;
	int Rate = 0 ;
	int CurrencyAmount = 0 ;
	

	
	/**
	 * Asks for a reference of exactly 8 characters. An empty result, from aborting with key 27 or
	 * from an exception inside TakeCommonInfos, gives false.
	 */
	protected boolean TakeSMSRefNo( ){
		
		SMSReferenceNumber = TakeCommonInfos( "İŞLEME DEVAM ETMEK İÇİN\n"
				+ "İLETİLMİŞ OLAN SMS REFERANS NO\n"
				+ "BİLGİSİNİN GİRİŞİNİ YAPINIZ : \n \n ", "SMS Referans No :" , 8 ) ;
		
		if( SMSReferenceNumber.length() > 0 )
			return true ;
		
		return false ;
		
	}
	

	/**
	 * Parses the stored number as a BigInteger so values longer than a long still increment, and
	 * stores the incremented value only when asked. If reading or parsing throws, the slot is
	 * reset to ctl.date followed by a single 0, and that value is not incremented. Either way the
	 * returned string is read back from lSEQ, so it is exactly what the next call will see.
	 */
	protected String GetSeqNumber( boolean increaseSeqNo ){
		
		try{
			BigInteger val = new BigInteger( lSEQ.getSeqNo( SEQ_MONEY_TRANSFER ) );
			
			if(increaseSeqNo){
				val = val.add( BigInteger.ONE ) ;
				lSEQ.setSeqNo( val + "", SEQ_MONEY_TRANSFER );
			}
		}
		catch( Exception e ){
			
			String DeterminedSequenceNumber = ctl.date + "0" ;
			
			lSEQ.setSeqNo( DeterminedSequenceNumber, SEQ_MONEY_TRANSFER ); 
			
		}
		
		return lSEQ.getSeqNo( SEQ_MONEY_TRANSFER );
	}
	
	
	/**
	 * Any result other than "0", including the empty string left when a reply carried no D field,
	 * shows the cashier message (or a fixed refusal text) and returns false.
	 */
	protected boolean CheckProcessSituation(){
		
		final String methodName = "CheckProcessSituation" ;
		boolean ret = true ;
		
		LogMethodNameOnStart( methodName );
		
		if( ! ProcessSituation.equals("0") ){
			if( CashierMessage.length() == 0 )
				CashierMessage = "PARA TRANSFERi iSLEMi iCiN\nMERKEZDEN ONAY ALINAMADI !" ;
			
			panel.clearLink( CashierMessage , 1 ) ;
			
			ret = false ;
		}
		
		LogMethodNameOnFinish( methodName );
		
		return ret ;
	}
	
	
	
	
	/**
	 * Builds the identity and phone token as code~value pairs. For example, TCKNInfo "111", an
	 * empty ReceiverTCKNInfo, SenderPhone "222" and ReceiverPhone1 "333" give
	 * "N~111~G~222~A~333~". N and A are always present, even when empty.
	 */
	protected String IdentityAndPhoneAuthMsg(){
		String seperator = "~" ;
		
		return 	"N" + seperator + TCKNInfo + seperator
				+ (ReceiverTCKNInfo.length() > 0 ? ( "U" + seperator + ReceiverTCKNInfo + seperator )  : "" )
				+ (SenderPhone.length() > 0 ? ( "G" + seperator + SenderPhone + seperator )  : "" )
				+ "A" + seperator + ReceiverPhone1 + seperator
				;
		
	}
	

	
	/**
	 * Reads the reply left in tcpio.pb by CreateLCSMessages as alternating code and value
	 * elements. Each known code consumes the next element through ++step, so the loop then resumes
	 * at the following code. For example, "D~0~C~OK~Q~15" sets ProcessSituation to "0" and
	 * CashierMessage to "OK", and stores 15 as the sequence number. The outcome comes from
	 * CheckProcessSituation, which also shows the refusal.
	 */
	protected boolean ParseAuthMessages(){
		
		final String methodName = "ParseAuthMessages" ;
		boolean ret = false ;
		
		try{
		
			LogMethodNameOnStart( methodName );
			
			
			String[] ResponseFields = MigEFT.Split( tcpio.pb.trim() , "~" );
			
			
			for (int step = 0; step < ResponseFields.length; step++) {
				try {
					
			
					String fieldCode = "";
					String fieldValue = "";

					// Null or blank elements are skipped without consuming a value.
					if( ResponseFields [ step ] == null || ( fieldCode = ResponseFields[step].trim() ).length() == 0  )
						continue;

					if ( fieldCode.equals("D")) { 
						// MUSTERI Islem Sonucu
						fieldValue = ResponseFields[ ++step ].trim();
						ProcessSituation = fieldValue;
					}
					else if ( fieldCode.equals("C")) {  
						// KASAYA Gosterilecek mesaj
						fieldValue = ResponseFields[ ++step ].trim();
						CashierMessage = fieldValue;

					}
					else if ( fieldCode.equals("E")) {  
						// Lcs den gelen musteri bilgileri
						fieldValue = ResponseFields[ ++step ].trim();
						CustomerInfos [ 0 ] = fieldValue;
					}
					else if ( fieldCode.equals("F")) {  
						fieldValue = ResponseFields[ ++step ].trim();
						CustomerInfos [ 1 ] = fieldValue;
					}
					else if ( fieldCode.equals("H")) {  
						fieldValue = ResponseFields[ ++step ].trim();
						CustomerInfos [ 2 ] = fieldValue;
					}
					else if ( fieldCode.equals("J")) {  
						fieldValue = ResponseFields[ ++step ].trim();
						CustomerInfos [ 3 ] = fieldValue;
					}
					else if ( fieldCode.equals("Q")){
						fieldValue = ResponseFields[ ++step ].trim();
						SetSeqNumber( fieldValue ) ;
					}
					
				} catch (Exception e) {
					// A code at the very end with no value element throws on ++step; it is logged
					// here and the loop ends, because step is already past the last element.
					LogMethodNameOnException( methodName , e );
				}
			}
			
			if( CheckProcessSituation() )
				ret = true ;
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return ret ;
		
	}
	

	/**
	 * Accepts anything BigInteger can parse after trimming, so " 0042 " is stored as "42";
	 * unparsable or null input leaves the stored number unchanged.
	 */
	protected void SetSeqNumber(String seqNum){
		try {
			BigInteger val = new BigInteger( seqNum.trim() );

			lSEQ.setSeqNo( val + "", SEQ_MONEY_TRANSFER);
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Fixed identity-check token I~1~, appended after the store fields in the type 6 request.
	 */
	private String IdentityInfoAuthMsg(){
		String seperator = "~" ;
		
		return "I" + seperator + "1" + seperator;
		
	}
	
	

	
	/**
	 * Parses the OTP reply like ParseAuthMessages, but also takes commission (K), slip text (B),
	 * name (Y) and date (V). It decides approval itself, so the refusal dialog is shown only when
	 * display is true. DoSomeCommonProcess passes true just on the third attempt, so earlier wrong
	 * codes go straight back to the code prompt.
	 */
	private boolean ParseOTPCodeAuthMsg( boolean display ){
		
		final String methodName = "ParseOTPCodeAuthMsg" ;
		boolean ret = false ;
		
		try{
		
			LogMethodNameOnStart( methodName );
			
			
			String[] ResponseFields = MigEFT.Split( tcpio.pb.trim() , "~" );
			
			
			for (int step = 0; step < ResponseFields.length; step++) {
				try {
					String fieldCode = "";
					String fieldValue = "";

					if( ResponseFields [ step ] == null || ( fieldCode = ResponseFields[step].trim() ).length() == 0  )
						continue;

					if ( fieldCode.equals("D")) { 
						// MUSTERI Islem Sonucu
						fieldValue = ResponseFields[ ++step ].trim();
						ProcessSituation = fieldValue;
					}
					else if ( fieldCode.equals("C")) {  
						// KASAYA Gosterilecek mesaj
						fieldValue = ResponseFields[ ++step ].trim();
						CashierMessage = fieldValue;

					}
					else if ( fieldCode.equals("K")) {  
						// Komisyon Bilgisi
						fieldValue = ResponseFields[ ++step ].trim();
						CommisionAmount = ParseInt(fieldValue);
					}
					else if ( fieldCode.equals("B")) {  
						// Musteri slibine basilacak metin
						fieldValue = ResponseFields[ ++step ].trim();
						CustomerText = fieldValue;
					}
					else if ( fieldCode.equals("Y")) {  
						// MUSTERI ADI SOYADI
						fieldValue = ResponseFields[ ++step ].trim();
						NameAndSurname = fieldValue;
					}
					else if ( fieldCode.equals("V")) {  
						// TARIH
						fieldValue = ResponseFields[ ++step ].trim();
						Date = fieldValue;
					}
					else if ( fieldCode.equals("Q")){
						fieldValue = ResponseFields[ ++step ].trim();
						SetSeqNumber( fieldValue ) ;
					}

				} catch (Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}
		
			if( ProcessSituation.equals("0") ){  
				ret = true ;
			}
			else{
				if( display ){
					if( CashierMessage.length() == 0)
						CashierMessage = "PARA TRANSFERi iSLEMi iCiN\nMERKEZDEN ONAY ALINAMADI !" ;
						
					panel.clearLink( CashierMessage , 1 ) ;
				}
			}
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return ret ;
		
	}
	
	
	/**
	 * Wraps the entered code as O~code~ for the type 9 request.
	 */
	private String OTPCodeAuthMsg(){
		String seperator = "~" ;
		
		return "O" + seperator + OTPAuthCode + seperator;
		
	}
	
	
	/**
	 * Asks for exactly 4 characters; InfoMsg is prefixed so a retry can show the wrong-entry
	 * notice above the prompt.
	 */
	private boolean TakeOTPCode( String InfoMsg ){
		
		OTPAuthCode = TakeCommonInfos( InfoMsg + "İŞLEME DEVAM ETMEK İÇİN\n"
				+ "CEP TELEFONUNA İLETİLEN ONAY KODUNUN\n"
				+ "GİRİŞİNİ YAPINIZ. \n ", "Onay Kodu :" , 4 ) ;
		
		if( OTPAuthCode.length() > 0 )
			return true ;
		
		return false ;
		
	}
	
	
	
	/**
	 * Only D, C and Q are read from the identity reply; CheckProcessSituation decides and displays
	 * the result.
	 */
	private boolean ParseIdentityInfoAuthMsg(){
		
		final String methodName = "ParseIdentityInfoAuthMsg" ;
		boolean ret = false ;
		
		try{
		
			LogMethodNameOnStart( methodName );
			
			
			String[] ResponseFields = MigEFT.Split( tcpio.pb.trim() , "~" );
			
			
			for (int step = 0; step < ResponseFields.length; step++) {
				try {
					
			
					String fieldCode = "";
					String fieldValue = "";

					if( ResponseFields [ step ] == null || ( fieldCode = ResponseFields[step].trim() ).length() == 0  )
						continue;

					if ( fieldCode.equals("D")) { 
						// MUSTERI Islem Sonucu
						fieldValue = ResponseFields[ ++step ].trim();
						ProcessSituation = fieldValue;
					}
					else if ( fieldCode.equals("C")) {  
						// KASAYA Gosterilecek mesaj
						fieldValue = ResponseFields[ ++step ].trim();
						CashierMessage = fieldValue;

					}
					else if ( fieldCode.equals("Q")){
						fieldValue = ResponseFields[ ++step ].trim();
						SetSeqNumber( fieldValue ) ;
					}
					
				} catch (Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}
			
			if( CheckProcessSituation() )
				ret = true ;
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return ret ;
		
	}
	
	
	
	/**
	 * Asks for a 4-character process code and reports whether one was entered.
	 */
	protected boolean TakeProcessCode( ){
		
		ProcessCode = TakeCommonInfos( "İŞLEME DEVAM ETMEK İÇİN\n"
				+ "İŞLEM KODU BİLGİSİNİN GİRİŞİNİ YAPINIZ. \n \n \n ", "Islem Kodu :" , 4 ) ;
		
		if( ProcessCode.length() > 0 )
			return true ;
		
		return false ;
		
	}
	
	
	
	/**
	 * Shows the four customer lines with a three-way choice and loops until the operator leaves
	 * with key 27 or enters 1, 2 or 3. Other keys, other values and entries failing
	 * GdTndrs.checkNumberIncludeDot redraw the screen. Only choice 1 returns true; the other exits
	 * record their reason in IdentityControlSituation and show a notice.
	 */
	private boolean IdentityControlScreen(){
		
		final String methodName = "IdentityControlScreen" ;
		boolean ret = false ;

		
		try{
			
			LogMethodNameOnStart( methodName );
			
			String ClientInfosMsg ;
			String SelectMsg ;
			
			
			while( true ){
				
				ClientInfosMsg = "" ;
				for(int i=0; i < CustomerInfos.length; i++){
					// Each line gets its own leading newline and is padded to 40 columns, with the
					// newline counted.
					ClientInfosMsg += rightFill( "\n" + CustomerInfos [ i ]  , 40 , ' ' ) ;
				}
				
				SelectMsg = "\nKİMLİK KONTROLÜ DURUMUNU SEÇİNİZ :"
							+ rightFill( "\n1. ONAY (BAŞARILI)" , 40 , ' ' )
							+ rightFill( "\n2. İPTAL (BAŞARISIZ)" , 40 , ' ' )
							+ rightFill( "\n3. ŞÜPHELİ MÜŞTERİ" , 40 , ' ' ) ;
				
				MsgDlg msgDlg = new MsgDlg( ClientInfosMsg + SelectMsg  ,"Kimlik Kontrolü Yapılmalıdır :");
				
				input.init( 0, 1, 1, 0);
				
				dspLine.init( "SEÇİMİNİZ :" ).show( 1 );
				
				msgDlg.show("");			// Diyalog Ekrana Basilir ...
				
				dspLine.init( "" ).show( 1 );
				
				
				if( input.key == 27 ){
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1 ) ;
					IdentityControlSituation = 1 ;
					break ;
				}
				else if( input.key == 13 && GdTndrs.checkNumberIncludeDot() ){
					
					String EnteredValue = input.pb.trim();
					
					ErrorLog( "Girilen Deger : " + EnteredValue );
					
					if( EnteredValue.equals("1") ){
						ret = true ;
						break ;
					}
					else if( EnteredValue.equals("2") ){
						panel.clearLink( "iSLEMiNiZ iPTAL EDiLDi !" , 1 ) ;
						IdentityControlSituation = 2 ;
						break ;
					}
					else if( EnteredValue.equals("3") ){
						// The suspicious-customer notice names the help number chosen from the
						// current step's message type.
						panel.clearLink( "iSLEMiNiZ ONAYLANMADI ! MUSTERi BiLGi\n"
								+ "ALMAK iCiN " + getTelephoneNumberInfo() + " TELEFONUNU\n"
										+ "ARAYABiLiR !" , 1 ) ;
						IdentityControlSituation = 3 ;
						break ;
					}

				}
				
			}
		
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return ret ;
		
	}
	
	
	/**
	 * Uses the foreign number for message types D and Y and the domestic one for every other type;
	 * ChosenSubMenuStepIndex must point inside TypeInfoOfLCSMessages.
	 */
	protected String getTelephoneNumberInfo(){
		
		String messageType = TypeInfoOfLCSMessages[ ChosenSubMenuStepIndex ] ;
		
		return ( ( messageType.equals("D") || messageType.equals("Y") ) ? MTInformingTexts.ForeignTelephoneNumber : MTInformingTexts.DomesticTelephoneNumber ) ;
		
	}
	
	
	
	
	/**
	 * Sends without advancing the sequence number.
	 */
	protected boolean CreateLCSMessages( String token , int TranType ){
		return CreateLCSMessages( token , TranType , false );
	}
	// ------------------------------------------------------------------ //
	
	protected boolean CreateLCSMessages( String token , int TranType , boolean increaseSeqNo ){
		
		// Sends token inside a request tagged "MM", the step's type letter and TranType in
		// upper-case hex; for example, letter X with type 10 gives MMXA. It then waits for a reply
		// with the same tag. Attempts are paced by CheckRetries: two go out freely and a third
		// only if the operator confirms. On success the reply stays in tcpio.pb for the Parse
		// methods; false means no matching reply arrived.
		final String methodName = "CreateLCSMessages" ;
		boolean ret = false ;
		
		MTProcesses.SendFinalMessage = true ;
		ProcessSituation = "" ;
		CashierMessage = "" ;
		
		try{
			
			LogMethodNameOnStart( methodName );
			
			String seperator = "~";
			int errorCount = 0;

			while (CheckRetries( errorCount++ )) {
				
				String tagName = "MM" + TypeInfoOfLCSMessages[ ChosenSubMenuStepIndex ] + Integer.toHexString( TranType ).toUpperCase() ;
				
				String message = tagName + seperator 
								+ CreateStoreInfoMessage()
								 +	token;

				// Reads the cashier record so lCTL.pers can be sent as the S field.
				lCTL.read( ctl.ckr , -1 );

				message += "S" + seperator + lCTL.pers + seperator
						+ "Q" + seperator + GetSeqNumber( increaseSeqNo ) + seperator 
                        ;
				
				// Only the first attempt may advance the sequence number; retries resend the same
				// one.
				increaseSeqNo = false ;
				
				// Kart numarasi maskelenerek loglanir
				String[] Request = MigEFT.Split(message, seperator);
				String writeMessage = "" ;
				// An element equal to M marks the card number that follows. A 16-character value
				// is logged as its first six and last four characters around six asterisks, e.g.
				// 1234567890123456 becomes 123456******3456, and i++ skips the raw value.
				for (int i = 0; i < Request.length; i++) {
					if (Request[i] != null){
						writeMessage = writeMessage + Request[i] + seperator ;
						if(Request[i].equals("M") ){
							String CardNumber = Request[i+1].trim() ;
							if(CardNumber.length() == 16){
								writeMessage = writeMessage + CardNumber.substring(0, 6) + "******" + CardNumber.substring(12 , 16)  + seperator ;
								i++ ;
							}
						}
					}
				}
				
				ErrorLog("[REQ] [" + tagName + "] : " + writeMessage);
				
				// TranType is advanced after the tag is built, so a retry goes out with the next
				// type code and a new tag, e.g. 6 and then 7.
				++TranType;

				tcpio.init( ' ' ).push( message );
				
				// A result below 1 is treated as no connection and counts as a failed attempt.
				if( tcpio.SendReceive() < 1 ){
					
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek..." );
					
					continue ;
				
				}
				
				// A reply is accepted only when it starts with the tag just sent; any other reply
				// also uses up an attempt.
				if ( tcpio.pb.startsWith( tagName ) ) {
					
					// The accepted reply goes through DevIo.reverse_tr_cusdisplay before it is
					// logged and parsed.
					tcpio.pb = DevIo.reverse_tr_cusdisplay( tcpio.pb ) ;
					
					ErrorLog("[RES] [" + tagName + "] : " + tcpio.pb);
					
					ret = true ;
					break ;
					
				}
				else 
					ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !" );

			}
			
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return ret ;
		
	}
	
	
	
	
	// ---------------------------------------------------------- //
	
	protected String checkValueAndFormat(double dbl){
		
		// Turns a double into text with at least two decimals and a comma as separator: 4.7 gives
		// "4,70", 5.0 gives "5,00", 4.79 gives "4,79", and longer fractions are kept as they are.
		final String methodName = "checkValueAndFormat" ;
		
		
		String tempValue = dbl + ""; // if value = 4.79 ===> tempValue.indexOf(".") ret = 1

		try{

			int pos =-1;
			if( ( pos = tempValue.indexOf(".") ) > -1){
				
				String dec = tempValue.substring( pos + 1 );
				int len = dec.length();
				
				if(len == 0){
					tempValue = tempValue + "00" ;
				}
				else if(len == 1){
					tempValue = tempValue + "0" ;
				}
			}
			
			char oldChar = '.' ;
			char newChar = ',' ;
			
			tempValue = tempValue.replace(oldChar, newChar) ;

		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}


		return tempValue;
	}


	

	/**
	 * Called with the attempt count before it is incremented. Counts 0 and 1 pass; 2 asks whether
	 * to retry and continues only when the dialog returns 2; 3 shows the final failure notice and
	 * stops.
	 */
	private boolean CheckRetries( int errorCount ) {

        if (errorCount == 2 ) {
        	int ret = panel.clearLink("MERKEZLE BAGLANTI SAGLANAMADI !\n" +
        			"TEKRAR SORGULAMA YAPILSIN MI ?", 3);
        	if( ret != 2 )
        		return false ;
        }

        if (errorCount == 3) {
            panel.clearLink("MERKEZLE BAGLANTI SAGLANAMADIGI iCiN\n" +
            		        "iSLEM SONLANDIRILACAKTIR !", 1);
            return false;
        }

        return true;
    }
	

	

	/**
	 * Builds the store number (4), register (3), cashier (4) and transaction (4) fields. Then
	 * comes the date, offset by 20000000 to eight digits, with the six-digit time following it
	 * without a separator, giving one 14-character field.
	 */
	protected String CreateStoreInfoMessage(){
		String seperator = "~";

		return editNum(ctl.sto_nbr, 4) + seperator
				+ editKey(ctl.reg_nbr, 3) + seperator
				+ editNum(ctl.ckr_nbr, 4) + seperator
				+ editNum(ctl.tran, 4) + seperator
				+ editNum(20000000 + ctl.date, 8)
				+ editNum(ctl.time, 6) + seperator
				;
	}
	
	/**
	 * Empty when no card was read; otherwise an M field whose value goes through v2v when
	 * encrypted is set.
	 */
	protected String CreateCardNumberInfoMessage(){
		String seperator = "~";
		
		return ( MoneyCardNumber.length() > 0 ? 
				( "M" + seperator + ( encrypted ? v2v(MoneyCardNumber) : MoneyCardNumber ) + seperator ) : "" );
	}
	
	
	
	
	
	/**
	 * Fixed-length prompt that loops until one of two exits. Key 27 returns an empty string; Enter
	 * with a value of exactly MaxLenght characters returns that value. Empty or wrong-length
	 * entries show a notice and prompt again, and other keys just redraw. An exception also
	 * returns empty and clears Struc.modalOperationstarted.
	 */
	protected String TakeCommonInfos( String InfoMsg , String ScreenTitle , int MaxLenght ){
		
		final String methodName = "TakeCommonInfos" ;
		String Ret = "" ;
		
		try{
		
			LogMethodNameOnStart( methodName );
			
			
			while( true ){
				
				MsgDlg msgDlg = new MsgDlg( InfoMsg + " \n ** iSLEMi SONLANDIRMAK iCiN\n"
						+ "SiSTEM CIKIS TUSUNA BASINIZ. **", ScreenTitle);
				
				input.init( 0, MaxLenght , MaxLenght , 0 );
				
				dspLine.init( ScreenTitle ).show( 1 );
				
				msgDlg.show("");			// Diyalog Ekrana Basilir ...
				
				dspLine.init( "" ).show( 1 );
				
				
				if( input.key == 27 ){
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1 ) ;
					break ;
				}
				else if( input.key == 13 && GdTndrs.checkNumberIncludeDot() ){
					
					String EnteredValue = input.pb.trim();
					
					ErrorLog( ScreenTitle + " - Girilen Deger : " + EnteredValue );
					
					if( EnteredValue.length() == 0 ){
						panel.clearLink( "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !" , 1);
						continue;
					}
					
					if( EnteredValue.length() != MaxLenght ){
						panel.clearLink( "HATALI GiRiS YAPTINIZ !\n"
								+ MaxLenght + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !" , 1 ) ;
						continue ;
					}
					
					
					Ret = EnteredValue ;
					break ;

				}
				
			}
		
		
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			Struc.modalOperationstarted = false;
			LogMethodNameOnException( methodName , e );
		}
		
		return Ret ;
		
	}
	
	
	
	/**
	 * Free-length entry of up to 20 characters with no numeric restriction.
	 */
	protected String takeCommonInfos( String InfoMsg, String ScreenTitle ) {
		return takeCommonInfos( InfoMsg , ScreenTitle , false , false , 0 );
	}
	
	/**
	 * Free-length entry with the numeric-only flag set on the dialog.
	 */
	protected String takeCommonInfos( String InfoMsg, String ScreenTitle , boolean onlyNumerialEntry ) {
		return takeCommonInfos( InfoMsg , ScreenTitle , onlyNumerialEntry , false , 0 );
	}
	
	// -------------------------------------------------------------------------------------------

	protected String takeCommonInfos( String InfoMsg, String ScreenTitle , boolean CheckLength , int MaxLenght ) {
		// Optional exact-length entry without the numeric restriction.
		return takeCommonInfos( InfoMsg , ScreenTitle , false , CheckLength , MaxLenght );
	}
	// ------------------------------------------------------------------------------------------
	

	protected String takeCommonInfos( String InfoMsg, String ScreenTitle , boolean OnlyNumeric , boolean CheckLength , int MaxLenght ) {

		// Same loop as TakeCommonInfos, but on an AlphaNumericDlg. Key 11 redraws silently, and
		// any key other than 27, 11 or 13 shows a keyboard-entry notice. The length is checked
		// only when CheckLength is set; without the check the input field allows 20 characters and
		// MaxLenght is ignored.
		final String methodName = "takeCommonInfos";
		String Ret = "";

		try {

			LogMethodNameOnStart(methodName);
			
			int entryMax = CheckLength ? MaxLenght : 20 ;

			while (true) {

				AlphaNumericDlg msgDlg = new AlphaNumericDlg(
						InfoMsg + " \n ** iSLEMi SONLANDIRMAK iCiN\n"
								+ "SiSTEM CIKIS TUSUNA BASINIZ. **", ScreenTitle);
				msgDlg.onlyNumericEntry = OnlyNumeric ;

				// ----------------------------------------------------------------------- //
				
				input.init( 0, entryMax , entryMax , 0);
				dspLine.init(ScreenTitle).show(1);

				msgDlg.show(""); // Diyalog Ekrana Basilir ...

				dspLine.init("").show(1);

				if (input.key == 27) {
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1);
					break;
				}
				else if( input.key == 11 ){
					continue ;
				}
				
				else if (input.key != 13 ) {
					panel.clearLink( "HATALI GiRiS !!!\n"
							+ "KLAVYEDEN GiRiS SAGLAYINIZ..." , 1);
					continue ;
				}
				
				else if ( ! GdTndrs.checkNumberIncludeDot() )
					continue ;

				String EnteredValue = input.pb.trim();

				ErrorLog(ScreenTitle + " - Girilen Deger : " + EnteredValue);

				if (EnteredValue.length() == 0) {
					panel.clearLink( "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !", 1);
					continue;
				}

				if ( CheckLength && EnteredValue.length() != MaxLenght) {
					panel.clearLink( "HATALI GiRiS YAPTINIZ !\n" + MaxLenght
							+ " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
					continue;
				}

				Ret = EnteredValue;
				break;

			}

			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return Ret;

	}

	
	/**
	 * Gets a phone number typed on the POS device instead of the keyboard. Each pass resets the
	 * shared phone state under the lock, opens the dialog and starts a reader thread that posts
	 * the number while this dialog is still open. Closing the dialog marks the pass done, so a
	 * late result is dropped. The number must have exactly MaxLenght characters; key 27 returns an
	 * empty string.
	 */
	protected String TakePhoneInfosFromPOS( String InfoMsg , String ScreenTitle , int MaxLenght ){
		
		final String methodName = "TakePhoneInfosFromPOS" ;
		String Ret = "" ;
		
		String InformingMsg = "POS CiHAZINI KONTROL EDiNiZ !\n"
				+ "ACiK EKRAN VARSA\n"
				+ "CARPIYA BASINIZ..." ;
		
		int errorCount = 0 ;
		try{
		
			LogMethodNameOnStart( methodName );
			
			while( true ){
				
				// From the second pass on, the operator is first told to close any screen left
				// open on the POS.
				if( errorCount++ > 0 )
					panel.clearLink(InformingMsg , 1 ) ;
				
				synchronized( this ){
					PhoneInfo = "" ;
					PhoneProcessDone = false ;
					// Bumping the request number makes any thread from an earlier pass fail its
					// requestNo check.
					PhoneRequestNo++ ;
				}
				
				// -------------------------------------------------------
				
				MsgDlg msgDlg = new MsgDlg( InfoMsg + " \n ** iSLEMi SONLANDIRMAK iCiN\n"
						+ "SiSTEM CIKIS TUSUNA BASINIZ. **", ScreenTitle);
				
				input.init( 0, MaxLenght , MaxLenght , 0 );
				
				dspLine.init( ScreenTitle ).show( 1 );
				
				StartPhoneNumberThread();
				
				
				msgDlg.show("");			// Diyalog Ekrana Basilir ...
				synchronized( this ){
					// Set before the checks so a thread finishing now can't overwrite PhoneInfo.
					PhoneProcessDone = true ;
				}
				
				dspLine.init( "" ).show( 1 );
				Thread.sleep( 200 );
				// ykbpos.SendAck(4) is sent after every pass, whether or not a number arrived.
				ykbpos.SendAck( 4 );
				
				if( input.key == 27 ){
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1 ) ;
					break ;
				}
				else if( PhoneInfo.length() == 0){
					panel.clearLink( "GSM NUMARASI\n"
							+ "ALINAMADI !" , 1);
					
					continue;
				}
				else if( ! GdTndrs.checkNumberIncludeDot() )
					continue ;
				
				
				
				String EnteredValue = PhoneInfo;
				
				ErrorLog( ScreenTitle + " - Girilen Deger : " + EnteredValue );
				
				if( EnteredValue.length() == 0 ){
					
					panel.clearLink( "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !" , 1);
					continue;
				}
				
				if( EnteredValue.length() != MaxLenght ){
					
					panel.clearLink( "HATALI GiRiS YAPTINIZ !\n"
							+ MaxLenght + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !" , 1 ) ;
					
					continue ;
				}
				
				
				Ret = EnteredValue ;
				break ;

				
				
			}
			
			panel.clearLink(InformingMsg , 1 ) ;
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			Struc.modalOperationstarted = false;
			LogMethodNameOnException( methodName , e );
		}
		
		// The final bump invalidates any reader thread still running after this method returns or
		// fails.
		synchronized( this ){
			PhoneInfo = "" ;
			PhoneProcessDone = false ;
			PhoneRequestNo++ ;
		}
		
		return Ret ;
		
	}
	
	
	
	/**
	 * Runs ykbpos.GetPhoneAndPin on its own thread so the dialog can stay on screen while the POS
	 * waits for the customer.
	 */
	private void StartPhoneNumberThread(){
		
		// Captured before the thread starts; the post below is skipped if a newer pass has begun.
		final int requestNo = PhoneRequestNo ;
		Thread TakePhoneNumber = new Thread( new Runnable() {

			@Override
			public void run() {
				
				String phone = "" ;
				try{
					ErrorLog("POS Uzerinden Telefon Numarasi Aliniyor...");
					
					String [] cusInput = ykbpos.GetPhoneAndPin() ;
					
					// Only the first element is used as the phone; a null array, a null first
					// element or a blank value leaves phone empty.
					if( cusInput == null || cusInput[0] == null || cusInput[0].trim().length() <= 0 )
						ErrorLog("POS Uzerinden Telefon Numarasi Alinamadi !");
					else{
					
						phone = cusInput[0].trim() ;
						ErrorLog("POS Uzerinden Telefon Numarasi Alindi : " + phone);
					}
				}
				catch( Exception e ){

					ErrorLog("POS Uzerinden Telefon Numarasi Alinirken Hata Alindi !");
					ErrorLog(e);
				}
				

				// The number is posted only while the dialog of the same pass is still open. An
				// empty PhoneInfo still posts "SPEC" alone.
				synchronized( MoneyTransferSubMenusEngine.this ){
					if( requestNo == PhoneRequestNo && ! PhoneProcessDone ){
						PhoneInfo = phone ;
						gui.postAction("SPEC" + PhoneInfo ) ;
					}
				}
				
				
			}
			
		});
		
		TakePhoneNumber.start();
		
	}
	
	
	
	

	
	
	
	// ------------------ // MISC Methods...
	
	
	protected boolean TakeSubMenuStep(){
		
		// Shows SubMenuStepTexts under the chosen main menu title and loops until key 11 or 27
		// ends it or a valid entry is made; with three texts, entry 2 selects index 1.
		// Out-of-range entries redisplay the menu, and an exception shows an error and returns
		// false.
		final String methodName = "TakeSubMenuStep" ;
		
		boolean Ret = false ;
		
		try{
		
			LogMethodNameOnStart( methodName );
			
			
			while( true ){
				
				int EntryCode = MigEFT.DisplayAndChooseMenuScreen( MTProcesses.ChosenMenuStep.Text , "SEÇiMiNiZ" , SubMenuStepTexts ) ;
				
				if( input.key == 11 || input.key == 27 ){
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1 ) ;
					break ;
				}
				
				if( EntryCode >= 1 && EntryCode <= SubMenuStepTexts.length){
					ErrorLog( "Secilen Alt Menu Adimi : " + SubMenuStepTexts [ EntryCode - 1 ]  );
					ChosenSubMenuStepIndex = EntryCode - 1 ;
					Ret = true ;
					break ;
				}
				
				
			}
		
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
			panel.clearLink("HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !", 1 ) ;
		}
		
		return Ret ;
		
	}

	
	// Musteri Karti Varligi Sorgulama ...
	protected boolean TakeMoneyCardNumber(){
		
		// Enter with an empty field skips the card and returns true, leaving MoneyCardNumber as it
		// was. Enter with typed text is refused, so the number must come from the reader. The keys
		// 0x4D4D and 0x4F4F take the 16-character check and store the number. False comes only
		// from key 27 or an exception.
		final String methodName = "TakeMoneyCardNumber" ;
		boolean returnValue = false;
		try{
			
			LogMethodNameOnStart( methodName );

			
			String token;
			while(true){
				
				int mxLength = 16;
				
				MsgDlg msgDlg = new MsgDlg( "MONEY CLUB KARTINIZ MEVCUT İSE\n KARTINIZI OKUTUNUZ : \n \n ** MÜŞTERİ KARTI YOK İSE\nGİRİŞ TUŞU İLE BOŞ GEÇİNİZ ** "
						+ " \n ** iSLEMi SONLANDIRMAK iCiN\n" + "SiSTEM CIKIS TUSUNA BASINIZ. **", 
						"Kart No :");
				
				input.init( 0, mxLength , mxLength , 0 );				// Giris Baslangici Ayarlanir...
				dspLine.init("MONEY CARD NO :").show(1);
				
				msgDlg.block = false;
				msgDlg.show("");			// Diyalog Ekrana Basilir ...
				
				dspLine.init("").show(1);
				
				if( input.key == 27 ){
					panel.clearLink( "\n iSLEM SONLANDIRILDI !" , 1);
					break;
				}
				else if ( input.key == 13 || input.key == 0x4D4D || input.key == 0x4F4F ) {
					token = input.pb.trim();
					if( ! GdTndrs.checkNumberIncludeDot() )
						continue ;
					
					if(input.key == 13){
						if( token.length() != 0 ){
							panel.clearLink( "GiRiS HATALI !\n" + "KARTINIZI MANYETiK OKUYUCUDAN OKUTUNUZ !" , 1);
							continue ;
						}
						else{
							ErrorLog("Kart No Ekrani Bos Gecildi...");
							
							returnValue = true ;
							break ;
						}
					}
					if( token.length() != mxLength ){
						panel.clearLink( "KART NUMARASI " + mxLength + " HANE OLMALIDIR !" , 1);
						continue ;
					}
					

					MoneyCardNumber = token ;
					
					// Only the masked form is logged.
					String msg = (MoneyCardNumber.substring(0, 6)+ "******" + MoneyCardNumber.substring(12 , 16)) ;
					
					ErrorLog("Girilen Kart Numarasi : " + msg);
					
					Thread.sleep(1500);
					returnValue = true;
					break;
				}
				
			}
			
			LogMethodNameOnFinish( methodName );
			
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
			panel.clearLink("HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !", 1 ) ;
		}
		
		return returnValue ;
		
	}
	

	
	/**
	 * Trims and parses; null, unparsable, zero and negative input all give 0, e.g. " 150 " gives
	 * 150 and "-5" gives 0.
	 */
	protected int ParseInt( String number ){
		
		int temp = 0 ;
		
		try{
			temp = Integer.parseInt( number.trim() ) ;  
		}
		catch( Exception e ){}
		
		return ( (temp > 0) ? temp : 0 );
	}
	
	
	
	
	
	

	
	
	
	
	
	
	// ********************************************************************************************************************** //	
	
	
	protected boolean DoSomeCommonProcess(){
		
		// Runs the common transfer flow in order: Start, the identity screen, the type 6 identity
		// request and its parse, then up to three OTP attempts with type 9 requests. An approved
		// OTP leads to UpdateStableInformingText and OtherProcesses, whose result becomes the
		// return value. modalOperationstarted is set for the whole flow and cleared at the end.
		final String methodName = "DoSomeCommonProcess" ;
		
		boolean returnValue = false ;
		
		LogMethodNameOnStart( methodName );
		
		modalOperationstarted = true ;
		
		
		if( Start() 
				&&
			IdentityControlScreen()
				&&	
			CreateLCSMessages( IdentityInfoAuthMsg() , 6 )
				&&
			ParseIdentityInfoAuthMsg() ){
			
			
			int OTPWrongEntryCount = 0 ;
			boolean mockAgain = false ;
			
			// OTP kodu en fazla 3 kez denenir
			do{
				
				mockAgain = false ;
				// Counts attempts: passes 1 to 3 prompt for the code, with the wrong-entry prefix
				// from the second pass on, and a fourth pass breaks out. If the prompt is aborted
				// or the send fails, mockAgain stays false and the loop ends with false.
				if( OTPWrongEntryCount++ == 3 )
					break ;
				
				
				if( TakeOTPCode( OTPWrongEntryCount > 1 ? "HATALI GİRİŞ YAPTINIZ !\n" : "" )
						&&
					CreateLCSMessages( OTPCodeAuthMsg() , 9 )
					){
					
					// display is true only on the third attempt, so the refusal dialog appears
					// once, after the last code.
					if( ParseOTPCodeAuthMsg( OTPWrongEntryCount == 3 ) ){
						if( UpdateStableInformingText()
								&&
							OtherProcesses() ){
							returnValue = true ;
							
						}
						// After approval the loop ends, whatever OtherProcesses returns.
						break ;
					}
					else mockAgain = true ;
					
				}
				
			}while( mockAgain );
			
		}
		
		
		modalOperationstarted = false ;
		
		LogMethodNameOnFinish( methodName );
		
		return returnValue ;
		
	}
	
	
	
	/**
	 * Calls InitializeStableInformingText, then swaps the name and date placeholders for the
	 * reply's values padded to 40 columns; null entries are skipped. It returns true even after an
	 * exception.
	 */
	private boolean UpdateStableInformingText(){
		
		
		final String methodName = "UpdateStableInformingText" ;
		
		
		try{
			LogMethodNameOnStart( methodName );
			
			InitializeStableInformingText();
			
			if( StableInformingText != null ){
			
				for( int i = 0 ; i < StableInformingText.length ; i++ ){
					if( StableInformingText [ i ] == null )
						continue ;
					
					if( StableInformingText [ i ].equals( MTInformingTexts.NameAndSurnameInfo ) )
						StableInformingText [ i ] = rightFill( NameAndSurname , 40 , ' ' ) ;
					
					else if( StableInformingText [ i ].equals( MTInformingTexts.DateInfo ) )
						StableInformingText [ i ] = rightFill( Date , 40 , ' ' ) ;
					
				}
			}
			
			LogMethodNameOnFinish( methodName );
			
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return true;
	}
	
	
	/**
	 * Sets tra.mode to 0 and tra.code to 6 while the documents are produced, so the trailer lines
	 * print code 06, and restores both afterwards. When the cash document fails, nothing else is
	 * written and an error notice is shown.
	 */
	protected boolean OtherProcesses(){

		final String methodName = "OtherProcesses" ;
		LogMethodNameOnStart( methodName );
		
		boolean retValue = false ;
		
		
		int tempMode = tra.mode ;
		int tempTraCode = tra.code ;
		
		tra.mode = 0;
		tra.code = 6;
		
		// Drawer, journal and record writes happen only after the cash document has printed. Slips
		// print merchant copy first, then customer copy, except for MoneyPayDrawingCash.
		if( PrintDocument() ){
			DrawerProcess() ;
				CreateJRNRecord() ;
				CreateIDCRecord() ;
				CreateIDCInfo() ;
				tblWrite();
			
			if( !( MTEngine instanceof MoneyPayDrawingCash )){
				PrintSlipDocuments(true) ;
				PrintSlipDocuments(false) ;
			}
			
			retValue = true;
		}

		
		if( ! retValue ){
			panel.clearLink( "HATA ALINDI !\n"
					+ "LUTFEN TEKRAR DENEYiNiZ !", 1 ) ;
		}

		tra.mode = tempMode ;
		tra.code = tempTraCode ;
		
		LogMethodNameOnFinish( methodName );
		
		return retValue ;
		
	}
	
	// --------------------------------------------------------- //
	
	
	private void CreateIDCInfo() {

		// Rebuilds MTProcesses.IDCInfo from the lTRA records, reading from record 1 until read
		// returns 0 or less. Records with g at index 32 are skipped; in the others, index 34 is
		// replaced by getTraModeForIDCData(). Normal records contribute record.length - 34
		// characters starting at index 32. Records with H at index 32 contribute their first
		// record.length - 2 characters.
		final String methodName = "CreateIDCInfo";

		try {

			LogMethodNameOnStart(methodName);

			MTProcesses.IDCInfo = "" ;
			
			int rec = 0;
			
			while ( lTRA.read(++rec) > 0) {
				
				if( lTRA.pb.charAt(32) == 'g' )
					continue ;
				
				lTRA.pb = lTRA.pb.substring( 0 , 34 ) + getTraModeForIDCData() + lTRA.pb.substring( 35 );

				int sz = lTRA.record.length - 34;
				String temp = lTRA.pb.substring(32 );
				
				if (lTRA.pb.charAt(32) == 'H'){
					sz = lTRA.record.length - 2;
					temp = lTRA.pb;
				}

				MTProcesses.IDCInfo += temp.substring(0, sz);
			}

			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	
	/**
	 * KASA PARA CIKTI / GiRDi belgesini basar; sonuc basariliysa cekmece islemi yapilir.
	 * 
	 * @return belge basildiysa true
	 */
	
	private boolean PrintDocument(){
		
		// The document kind comes from the engine type. MTDrawingCash, MTCancel and
		// MoneyPayDrawingCash open a pickup (P) document labelled CIKTI; every other engine opens
		// a loan (L) document labelled GiRDi. Each fpManager call reports success as 0. If adding
		// the amount fails, the open document is voided; if opening fails, a void is attempted in
		// case it was partly opened.
		final String methodName = "PrintDocument" ;
		
		boolean printOK = false ;
		
		try{
			
			LogMethodNameOnStart( methodName );
			
			boolean pickUp = ( MTEngine instanceof MTDrawingCash || MTEngine instanceof MTCancel
					|| MTEngine instanceof MoneyPayDrawingCash );

			boolean sale = pickUp ;
			
			int ret = fpManager.BeginPickUpLoan( sale ? "P" : "L" ) ;
			
			String printType = (sale ? "CIKTI" : "GiRDi");
			
			if( ret == 0 ){
				
				ErrorLog("KASA PARA " + printType + " Belgesi Baslatildi.");
				
				String barcodeFileName = MTProcesses.CreateReferenceBarcode() ;
				// The barcode result is only logged and does not affect printOK.
				ret = fpManager.PrintBarcode(barcodeFileName);
				
				ErrorLog("Referans Barkodu" + ( ret == 0 ? " Basildi." : " Basilamadi !") );
				fpManager.PrintRecMessage("", true);
				
				ret = fpManager.AddPickUpLoanAmount(0, 1, Amount + "", "TL NAKIT ");
				
				ErrorLog("KASA PARA " + printType + " Belgesine Tutar Bilgileri" + ( ret == 0 ? " Eklendi." : " Eklenemedi !") );
				
				if( ret != 0 ){
					ret = fpManager.VoidPickUpLoan();
					
					ErrorLog( ret == 0 ? "Acik Olan KASA PARA " + printType + " Belgesi Iptal Edildi."
							: "KASA PARA " + printType + " Belgesi Iptal Edilemedi !" ) ;
				}
				else {
					ret = fpManager.EndPickUpLoan() ;
					
					ErrorLog("KASA PARA " + printType + " Belgesi" + ( ret == 0 ? " Sonlandirildi." : " Sonlandirilamadi !") );
					// true once the amount is on the document and it has ended, whatever the barcode returns.
					printOK = ret == 0 ;
				}
			}
			else {

				ErrorLog("KASA PARA " + printType + " Belgesi Baslatilirken Hata Alindi ! Belge Acildiysa Iptal Edilecek...") ;
				
				ret = fpManager.VoidPickUpLoan();
				
				ErrorLog( ret == 0 ? "Acik Olan KASA PARA " + printType + " Belgesi Iptal Edildi."
						: "KASA PARA " + printType + " Belgesi Iptal Edilemedi !" ) ;
				
			}
		
			LogMethodNameOnFinish( methodName ) ;
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return printOK ;
		
	}
	
	/**
	 * Books the cash document's journal lines, using the same engine-type test as PrintDocument
	 * for the CIKTI or GiRDi title.
	 */
	private void CreateJRNRecord(){
		
		final String methodName = "CreateJRNRecord" ;
		
		try{
			
			LogMethodNameOnStart( methodName ) ;
			
			boolean sale = ( MTEngine instanceof MTDrawingCash || MTEngine instanceof MTCancel
					|| MTEngine instanceof MoneyPayDrawingCash );
			
			String printType = (sale ? "CIKTI" : "GiRDi");

			// This local Currency hides the int field of the same name inside this method.
			String Currency = "TL";
			String amountField = GdRegis.checkValueAndFormat( ( Amount /100.0 ) + "" , '.' ).replace('.', ',') ;
			String itr_amnt = Currency + " NAKiT ";
			String Plus = "  *" + amountField;
			// The item line fills 40 columns: with amount 125,50, Plus is 9 characters and the
			// prefix is 9, so the centered " 1 x  *125,50" gets the 22 columns between them.
			int tmp = 40 - Plus.length() - itr_amnt.length();
			itr_amnt += center( " 1 x  *" + amountField, tmp, ' ') + Plus;
			
			prtLine.init( center( "KASA PARA " + printType  , 40 , ' ' ) ).book(1);
			prtLine.init( "" ).book(1);
			prtLine.init(itr_amnt).book(1);
			prtLine.init( rightFill( "", 40, '-')).book(1);
			String tt = "TOPLAM";
			// TOPLAM followed by the amount right-aligned in the remaining 34 columns.
			prtLine.init(tt + leftFill( "*" + amountField, 40 - tt.length(), ' ')).book(1);
			prtLine.init( rightFill( "", 40, '-')).book(1);
			prtLine.init( "" ).book(1);
			// Trailer line: transaction, store, register and cashier numbers, then the date from
			// column 20, the time divided by 100 from column 29 and tra.code from column 38.
			prtLine.init( trl_line ).poke(-1, '*');
			prtLine.push( editNum(ctl.tran,4) ).skip().
			push( editNum(ctl.sto_nbr,4)).skip().
			push( editKey(ctl.reg_nbr,3)).skip().
			push( editNum(ctl.ckr_nbr,3)).onto(18, '-').
			onto( 20, editDate(ctl.date) ).
			onto( 29, editTime(ctl.time / 100) ).
			onto( 38, editNum( tra.code, 2) ).
			book(1);
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
	}
	
	/**
	 * Prints one non-fiscal slip copy: reference header, the host's customer text, the
	 * StableInformingText lines, the copy label and a trailer. It returns true even after an
	 * exception is logged.
	 */
	private boolean PrintSlipDocuments( boolean MERCHANT ){
		
		final String methodName = "PrintSlipDocuments" ;
		
		try{
			
			LogMethodNameOnStart( methodName ) ;
			
			fpManager.BeginNonFiscalReceipt() ;
			
			String customerCopy = ( MERCHANT ? "iS YERi NUSHASI" : "MUSTERi NUSHASI" ) ;
			ErrorLog(customerCopy + " - Slip Belgesi Baslatildi.") ;
			
			String barcodeMsg = MTProcesses.CreateReferenceBarcode(true) ;
			prtLine.init( barcodeMsg + " REFERANS NUMARALI" ).type(3);
			prtLine.init( "BELGE iCiN DUZENLENMiSTiR." ).type(3);
			prtLine.init( "" ).type(3);
			prtLine.init( "" ).type(3);
			
			if( CustomerText.length() > 0 ){
				
				// Metin 40 karakterlik satirlara bolunur
				String tempMessage = CustomerText ;
				// CustomerText is cut into 40-character lines; 95 characters give ceil(2.375) = 3
				// lines of 40, 40 and 15.
				int tempLeg = tempMessage.length() ;
				
				double opTemp = tempLeg / 40.0 ;
				int lineCount = (int) Math.ceil( opTemp ) ;
				
				String [] tempMessageArray = new String [ lineCount ] ;
				
				for( int i = 0 ; i < lineCount ; i++ ){
					
					if( i == lineCount-1 )
						tempMessageArray [ i ] = tempMessage.substring( (i*40) , tempMessage.length() ) ; 
					else
						tempMessageArray [ i ] = tempMessage.substring ( ( i*40 ) , ( (i+1)*40 ) ) ; 
					
				}
				
					
				for( int i = 0 ; i < tempMessageArray.length ; i++ ){
					prtLine.init( tempMessageArray [ i ] ).type(3);
				}
			
				prtLine.init( "" ).type(3);
				
			}
			
			
			for( int i = 0 ; i < StableInformingText.length ; i++ ){
				prtLine.init( StableInformingText [ i ] ).type(3);
			}
			
			prtLine.init( "" ).type(3);
			prtLine.init( "" ).type(3);
			
			prtLine.init( center( customerCopy , 40 , ' ' ) ).type(3);
			
			prtLine.init( "" ).type(3);
			prtLine.init( "" ).type(3);
			
			prtLine.init( trl_line ).poke(-1, '*');
			// The trailer shows the previous transaction number, with 1 wrapping to 9999.
			prtLine.push( editNum( ctl.tran == 1 ? 9999 : ctl.tran - 1 , 4) ).skip().
			push( editNum( ctl.sto_nbr,4) ).skip().
			push( editKey( ctl.reg_nbr,3) ).skip().
			push( editNum( ctl.ckr_nbr,3) ).onto(18, '-').
			onto( 20, editDate(ctl.date) ).
			onto( 29, editTime(ctl.time / 100) ).
			onto( 38, editNum( tra.code , 2) ).
			type(3);
			
			fpManager.closeTransaction() ;
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
		return true ;
		
	}
	
	
	
	/**
	 * Pulses drawer 0 and then checks it through DevIo.drwCheck with options[8]; failures are only
	 * logged.
	 */
	protected void DrawerProcess(){
		
		final String methodName = "DrawerProcess" ;
		
		try{
			
			LogMethodNameOnStart( methodName ) ;
			
			ErrorLog("Cekmece Aciliyor.") ;
			
			DevIo.drwPulse(0);
			
			ErrorLog("Cekmece Acildi.") ;
			
			ErrorLog("Cekmece Kontrol Ediliyor.") ;
			DevIo.drwCheck( options [ 8 ] ) ;
			
			ErrorLog("Cekmece Kontrol Edildi.") ;
			
			LogMethodNameOnFinish( methodName );
		
		}
		catch( Exception e ){
			LogMethodNameOnException( methodName , e );
		}
		
	}
	
}
