/*
 * Mutable holder of per-transaction flags, codes, customer and card point/message fields;
 * clearFields resets most of them but leaves bravaProcess and MNXXMessage unchanged.
 */
package com.talmeno.asr;

class CaprazFisFatCagirBilgileri{
	boolean  bravaProcess = false;
	boolean  abortTransaction = false;
	boolean  moneyOdemeFlag_x2 = false;
	int      code = 0;
	char     tr_promo_type = ' ';
	int      BravaCardCode = 0;
	Customer cus = new Customer();
	int      tran = 0;

	String MNXXMessage = "";

	int hopiCardPoint = 0;
	String hopiCardLCSMessage = "";
	String hopiCardNumberReceived = "";

	public void clearFields(){
	  abortTransaction = false;
	  moneyOdemeFlag_x2 = false;
	  code = 0;
	  tr_promo_type = ' ';
	  BravaCardCode = 0;
	  cus = new Customer();
	  tran = 0;

	  hopiCardPoint = 0;
	  hopiCardLCSMessage = "";
	  hopiCardNumberReceived = "";
	}
}
