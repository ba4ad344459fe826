/*
 * Limits a register marked as virtual to a few menu keys and a set range of cashier numbers.
 * TakeVirtualRegisterInfo reads the SNL value from GdPos.env. ProcessAllowed checks the key that
 * starts a process and stores which event steps that menu may use. CheckProcess then checks each
 * step against that list. A step that passes sets SpecialAllow, which lets exactly the next
 * ContinueProcess call through before it is reset.
 */
package com.talmeno.asr;

import java.io.FileInputStream;
import java.util.Vector;

class VirtualRegisterInfo extends Basis {

 boolean  IsThisVirtualRegister = false;

 final String PARAMETER             = "SNL";
 final String PROCESS_ERROR_MSG     = "SANAL MARKET KASASI !\nBU KASADA SADECE SANAL MARKET\niSLEMLERi YAPILABiLiR !";
 final String CASHIER_ERROR_MSG     = "SANAL MARKET KASASI !\nBU KASADA SADECE SANAL SiCiLLER iLE\niSLEM YAPILABiLiR";
 /**
  * Event keys allowed after the current menu; ProcessAllowed refills it.
  */
 Vector AllowedStepNumber  = new Vector();

 /**
  * One-shot permission, cleared on every ContinueProcess call.
  */
 boolean SpecialAllow = false;

  protected void TakeVirtualRegisterInfo(){
  final String methodName = "TakeVirtualRegisterInfo";
  FileInputStream envStream = null;
  try { 
    LogMethodNameOnStart(methodName);
    envStream = new FileInputStream("GdPos.env");
    System.getProperties().load(envStream); // environment load
    // A missing SNL or a non-number throws; the catch logs it and the register stays non-virtual.
    final int value  = Integer.parseInt(System.getProperty(PARAMETER).trim());    
    // 1 'den 9 'ye kadar olan degerler sanal kasayi belirtir
    if(  value > 0 && value < 10 ) IsThisVirtualRegister = true;
    ErrorLog(IsThisVirtualRegister?"BU KASA SANAL KASADIR ve iSLEMLER KISITLI OLACAKTIR...":"BU KASA SANAL KASA DEGiLDiR...");
    LogMethodNameOnFinish(methodName);
  } catch (Exception e) { LogMethodNameOnException(methodName,e);}
  finally { if (envStream != null) try { envStream.close(); } catch (Exception e) {} }
 }

  protected void GiveErrorMessage( final String message ){
   panel.clearLink( message,1 );
  }

  protected boolean CheckCashier( final int cashierNumber ){
   final String methodName = "CheckCashier";
   boolean virtualCashier  = false;
   try{
       // sanal sicil araliklari
       virtualCashier = ( cashierNumber >= 333 && cashierNumber <= 383 ) ||
                        ( cashierNumber >= 444 && cashierNumber <= 446 );
       if( !virtualCashier ) GiveErrorMessage( CASHIER_ERROR_MSG );
   } catch( Exception e ){ LogMethodNameOnException(methodName,e);}
   return virtualCashier;
  }

  private boolean IsThisSpecificMenu(){
   if( input.key == 241 || input.key == 243 || input.key == 244 ) return true; 
   else return false;
  }

  protected boolean ProcessAllowed(){
   final String methodName = "ProcessAllowed";
   boolean isAllowed = false;

   try{
       // Cleared before the early return too, so a passed-through call leaves no allowed steps.
       AllowedStepNumber = new Vector();

       if( ContinueProcess() ) return true;

       // The three menu keys, plus 191, 162 and 168, may start a process; only the menu keys add
       // event steps below.
       isAllowed = IsThisSpecificMenu() || input.key == 191 || input.key == 162 || input.key == 168;

       if( isAllowed == false ) GiveErrorMessage( PROCESS_ERROR_MSG );
       else if( input.key == 241 )
	   {
	       AllowedStepNumber.add( (Object) new Integer(2)  );
	       AllowedStepNumber.add( (Object) new Integer(8)  );
	   }
       else if( input.key == 243 )
	   {
	       AllowedStepNumber.add( (Object) new Integer(7)  );
	       AllowedStepNumber.add( (Object) new Integer(15) );
	   }
       else if( input.key == 244 ) AllowedStepNumber.add( (Object) new Integer(7) );
   } catch( Exception e ){ LogMethodNameOnException(methodName,e);}

   return isAllowed;
  }
  
  private boolean ContinueProcess(){
   final String methodName = "ContinueProcess";
   boolean continueProcess = false;
   try{
    // Passes when no cashier is logged in, when there is no key or event, when the event is not at
    // base 70, during a phone order or automatic sale, or on a step CheckProcess allowed just
    // before.
    continueProcess = ctl.ckr_nbr == 0                     || // Kasiyer girisi yok
	                  ((input.key == 0 && event.key == 0)  || // Tus ve event yok
	                   event.base != 70                 || // Event 70 seviyesinde degil
	                   orderSlsViaTel               || // Telefon Siparisinde ise islemler Devam Edecek
	                   AutoVFSales.SaleActive || // Otomatik sanal dosya satisinda islemler devam edecek...
	                   SpecialAllow);             // Onceden izin verilmis adim
       // Reset after each check, so one allowed step lets through only the next call.
       SpecialAllow = false;
   } catch( Exception e ){ LogMethodNameOnException(methodName,e);}
   return continueProcess;
  }

  protected boolean CheckProcess(){
   final String methodName = "CheckProcess";
   boolean allowed = true;
   try{
       if( ContinueProcess() ) return true;
       // Checks the event key against the steps stored for the current menu, e.g. after menu 243
       // only steps 7 and 15 pass.
       allowed = AllowedStepNumber.indexOf( new Integer( event.key ) ) >= 0; 
       if( allowed == false ) GiveErrorMessage( PROCESS_ERROR_MSG );
       else SpecialAllow = true; 
   } catch( Exception e ){ LogMethodNameOnException(methodName,e);}
   return allowed;
  }

}
