/*
 * Asks the head office over tcpio whether a virtual-file sale may go ahead, then sends a final
 * notice of the outcome. allowedToSale first reads the LKOD record from lBOX; only when its
 * characters 5-7 are "01" does it send the approval request and the notice. sendRequest builds
 * each message from createPreMessage, retries with the count and delay that parseLine sets, and
 * reads the answer's status and cashier text through parseResponse into shared fields. errorCode,
 * set during the approval request, goes into the final notice, so the two sends must run in that
 * order.
 */
package com.talmeno.asr;

public class VirtualFileHQCheck extends Basis
{
  /*****************************************************************************
  *  Bu sinif sanal dosya satisi icin merkezden (HQ) onay almak icin           *
  *  kullanilmaktadir...                                                       *
  *****************************************************************************/
 final boolean HQ_CHECK_ACTIVE = true;
 final String PAR_TAG = "MSNL";  
 final String LKOD_TAG = "LKOD"; // HQ'ya gidilecek mi?
 final String SKOD_TAG = "SKOD";
 final String LKOD_INFO_TO_CHECK = "01";  // LKOD kaydinin 5-7 araligindaki degeri bu ise HQ'ya gidilir
 /**
  * Merkeze son mesajla bildirilen hata kodu:
  * 0- yok, 1- baglanti kurulamadi, 2- red, 3- deneme limiti doldu, 4- tag uyusmazligi
  */
 int errorCode = 0;
  /**
   * Merkezden gelen onay durumu...
   * 1- red, 2- tekrar sorulur, diger- onay
   */
 String processSituation = "";
 String cashierMessage   = "";
 /**
  * Total attempts per request; parseLine changes it only to a positive value.
  */
 int requestTryCount = 1;
 /**
  * Seconds to wait before each retry; it is 0 until parseLine sets it.
  */
 int requestTimeout  = 0;
 
 private void clearLCSVariables()
 {
   errorCode = 0;
   processSituation = "";
   cashierMessage   = "";
 }
 
 protected boolean allowedToSale( String fileName ) // DOSYA ISLEME DEVAM EDIP EDILMEYECEGINI BURADAN BELIRLIYORUZ..
 {
    final String methodName = "allowedToSale";
    boolean ret = true;
    try{
	     LogMethodNameOnStart(methodName);	     	     
	     // Only the LKOD value decides whether head office is asked; otherwise ret stays true and
	     // the sale goes on.
	     if( findValueFromFile( LKOD_TAG,5,7 ).equals( LKOD_INFO_TO_CHECK ) ) // SANAL DOSYA KASASI ICIN BURADA HQ'YA GIDECEK MI, GITMEYECEK MI BELIRLENIR...
	     {
	      ret = sendRequest( PAR_TAG+"0",fileName );
	      // The result is ignored. The send only reports errorCode, which the first request left
	      // behind.
	      sendRequest( PAR_TAG+"F",fileName); // SONUC MERKEZE BILDIRILIR, CEVAP BEKLENMEZ...
	     }
	     LogMethodNameOnFinish( methodName );
    }catch(Exception e){ LogMethodNameOnException( methodName, e ); }
    return ret;
 }
 
 /**
  * Reads two optional settings: characters 0-2 set the attempt count and 2-5 set the timeout, e.g.
  * "03010" gives 3 attempts and 10 seconds. Blank, unparsable or non-positive parts keep the
  * current values.
  */
 protected void parseLine( String line )
 {
   try { 
	 int value = Integer.parseInt(line.substring( 0,2 ).trim());
	 if( value > 0 ) requestTryCount = value;
   } catch( Exception e ){}
   try { 
	 int value = Integer.parseInt(line.substring( 2,5 ).trim());
	 if( value > 0 ) requestTimeout = value;
   } catch( Exception e ){}	 
 }
 

  private boolean sendRequest( String tag, String fileName )
  {
   final String methodName = "sendRequest";
   // Only a rejection ("1") returns false; lost connection, used-up retries and a tag mismatch
   // leave it true.
   boolean ret = true;
   try{
	    LogMethodNameOnStart(methodName);
	    final String prefix = "~";
	    int count = 0;
	    
	    int tryAgain = requestTryCount;
	    int timeout =  requestTimeout;
	    boolean finalMsg = tag.endsWith( "F" );
	    boolean aboutTimeout = false;
	    
	    while(true)
	    {
	      if( ++count > tryAgain ) {
	        ErrorLog( "Islem Tekrar Deneme Limiti Dolmustur..." );
	        // errorCode 1 if the last attempt failed to connect, and 3 if the attempts ran out on
	        // repeated "ask again" answers.
	        errorCode = aboutTimeout?1:3; 
	        break; 
	      }
	      if( count > 1 ) try{ Thread.sleep( timeout*1000 ); }catch(Exception e){ ErrorLog( "Timeout Suresince Sleep Uygulanirken Hata Alindi !" ); ErrorLog(e); }
	      String data = tag + prefix + createPreMessage( fileName );
	      // Only the final notice carries D~errorCode~, e.g. "MSNLF~<pre>D~3~".
	      data += (finalMsg?("D"+prefix+errorCode+prefix):"");
	      ErrorLog( "[REQ] ["+tag+"] : "+data );
	      tcpio.init(' ').push( data );
	      aboutTimeout = false;
	      if( finalMsg ){
	    	   tcpio.Send(); // cevap beklenmeden gonderilir...
	    	   ErrorLog( "[RES] ["+tag+"] : Cevap Beklenmedi." );
	    	   break;
	      }
	      if( tcpio.SendReceive() < 1){
	    	   ErrorLog( "LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek..." );
	    	   aboutTimeout = true;
	    	   continue;
	      }
	      tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
	      ErrorLog( "[RES] ["+tag+"] : "+tcpio.pb );
	      // An answer that does not echo the request tag stops the loop with errorCode 4.
	      if( !tcpio.pb.startsWith( tag ) ){
	    	   ErrorLog( "Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !" );
	    	   errorCode = 4;
	    	   break;
	      }
	      
	      parseResponse();
	      
	      if( processSituation.equals( "1" ) ) // RED
	      {
	    	   ErrorLog( "Merkezden Red Geldi, Dosya Satisi Yapilmayacak !" );
	    	   String screenMsg = cashierMessage.length() > 0 ? cashierMessage : "MERKEZDEN ONAY ALINAMADI !";
	    	   if( !AutoVFSales.SaleActive )  // otomatik satista ekrana mesaj verilmez
	    	    panel.clearLink( screenMsg,1 );
	    	   // Key 11 is handed back to the caller's input handling after a rejection.
	    	   input.key = 11;
	    	   errorCode = 2;
	    	   ret = false;
	    	   break;
	      }
	      // Status "2" falls through, so the loop sleeps and asks again; any other status than "1"
	      // or "2", including empty, counts as approval.
	      if( !processSituation.equals( "2" ) ) // ONAY
	      { 
	    	  ErrorLog( "Merkezden Onay Geldi, Dosya Satisi Yapilacak..." );
	    	  break;
	      }
	    }
	    LogMethodNameOnFinish( methodName );
	    
   }catch(Exception e){ LogMethodNameOnException( methodName, e ); }
   return ret;
  }  
   
  
  private String createPreMessage( String fileName )
  {
    String value = "";     
    String prefix = "~";
    try{
    	// Fields are joined by '~'. The 8-digit date (ctl.date plus 20000000) is followed directly
    	// by the 6-digit time, with no separator. The SKOD characters 5-7 come last. Any exception
    	// returns "".
    	value = editNum(ctl.sto_nbr,4) + prefix +
                editKey(ctl.reg_nbr,3) + prefix +
                editNum(ctl.ckr_nbr,3) + prefix +
                editNum(ctl.tran,4) +  prefix+
                editNum(20000000 + ctl.date,8) +
                editNum(ctl.time,6)   + prefix +
                "S"          + prefix + 
                fileName     + prefix + 
                "K"          + prefix + 
                findValueFromFile( SKOD_TAG,5,7 )  + prefix;
    }catch(Exception e){}
    return value;
  }  
  
  
  private void parseResponse()
  {
   final String methodName = "parseResponse";
   try{
	    LogMethodNameOnStart(methodName);
	    // Clears the previous answer, so a reply with no D or C token leaves the status empty,
	    // which sendRequest treats as approval.
	    clearLCSVariables();
	    final String prefix = "~";
	    String[] response = MigEFT.Split( tcpio.pb,prefix );
	    for( int i = 0; i < response.length; i++ )
	    {
	      try{
	    	   String tag = "";
	    	   if( response[i] == null || (tag=response[i].trim()).length()==0 ) continue;
	    	   
	    	   // The value is the token after the tag, e.g. "MSNL0~D~2~C~msg" sets the status to
	    	   // "2" and the message to "msg"; a tag in the last position throws and is skipped.
	    	   if( tag.equals("D") ) processSituation = response[++i].trim(); 
	    	    else if( tag.equals("C") ) cashierMessage = response[++i].trim();
	      }catch(Exception e){}
	    }
	    LogMethodNameOnFinish( methodName );
   }catch(Exception e){ LogMethodNameOnException( methodName, e ); }
  }   
  
  
   private String findValueFromFile( String tag, int startIndex, int finishIndex  )
   {
    String value = "";
    try{
	    int rec=0;
	    // Scans records from 1 until read returns 0 or less, so a later matching record overrides
	    // an earlier one. The range [start, finish) of 5,7 yields two characters, and "" is
	    // returned when nothing matches.
	    while( lBOX.read(++rec) > 0 )
	    if( lBOX.pb.substring(0,4).equals( tag ) ) {
	      value = lBOX.pb.substring(startIndex,finishIndex);
	    }
    }catch(Exception e){}
    return value;
   }
}
