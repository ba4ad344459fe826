package com.talmeno.asr;

/** This class does not belong to dialogue pay but to price 
 * dialogue pay1. this is a daemon structration to pave road 
 * for some routine of pay dialogue.<br>  
 */
 class PayCards
{
   /** home currency payment */
   int home;
   /** alternative currency payment */
   int currency;
   /** nation code for alternative currency */
   int nation;
   /** year and month for credit expiration */
   int yymm;
   /** sequent nubmer for check payment */
   int seqno;
   /** account for unregister credit payment */
   String acct;
   /** bank name for credit or check payment */
   String bank;
   /** card for unregister credit payment */
   String card;
   /** id number in check payment */
   String cheque;
   /** credit number in credit payment */
   String credit;
   /** default credit number */
   String defaultCredit;
   
   /**
    * a default constructor 
    */
   PayCards ()
   {
      // Every String field starts empty rather than null. nation, yymm and seqno keep the int
      // default 0.
      home = 280;
      currency = 954;
      acct = "";
      bank = "";
      card = "";
      cheque = "";
      credit = "";
      defaultCredit = "";
   }
} // end of class
