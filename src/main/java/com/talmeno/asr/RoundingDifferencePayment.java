/*
 * Tracks an automatic rounding-difference tender, tender number 20, for one transaction.
 * PaymentDefined must run first: it sets paymentDefined from register record 3001, and isActive
 * and isThisPayment depend on that flag. CalculateRoundingDiffTotal adds each line's negative
 * total into roundingDiffTotal. CreatePayment then posts that sum as a check entry in Struc.promo
 * and sets paymentFilled. Until then, CheckPaymentType rejects a cashier's manual choice of tender
 * 20. clearFields resets the totals between transactions.
 */
package com.talmeno.asr;

public class RoundingDifferencePayment {

	private boolean thisProjectIsActive = true;	// Hardcode !
	/**
	 * Compared with Struc.itm.tnd and used as the index into Struc.tnd for the entry text.
	 */
	final int PAYMENT_NUMBER = 20;
	boolean paymentDefined = false;
	long roundingDiffTotal = 0;
	boolean paymentFilled = false;

	/**
	 * Leaves paymentDefined as PaymentDefined set it, so the register lookup need not be repeated.
	 */
	void clearFields() {
		roundingDiffTotal = 0;
		paymentFilled = false;
	}

	/**
	 * Returns true only for a manual pick of tender 20 before CreatePayment has run; it then shows
	 * the balance, forces tender 1 and flags the item for clearing; an exception is logged and
	 * gives false.
	 */
	boolean CheckPaymentType() {

		boolean error = false;
		try {

			if (isThisPayment()) {
				if (!paymentFilled) {
					Mnemo.setInfo(99, "BU ÖDEME OTOMATİK BİR ÖDEMEDİR.\n" + "    KULLANILAMAZ !     ");
					Struc.dspLine.init(Mnemo.getText(26)).upto(20, Basis.editPrice(Math.abs(Struc.tra.bal))).show(1);
					Struc.itm.tnd = 1;
					Struc.itm.tr_iTenderOption = 0;
					Struc.itmClear = true;
					error = true;
				}
			}
		} catch (Exception e) {
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
		}
		return error;
	}

	void CreatePayment() {

		try {

			LogManager.logMethodName('+');

			// iHowManyChecks is the next free slot; only slots 0 to 15 are written, so once 16 are
			// used nothing is added and paymentFilled stays false.
			int i		= Struc.promo.iHowManyChecks;
			if (i < 16) {
				Struc.promo.Checks[i].iTenderType	= PAYMENT_NUMBER;
				Struc.promo.Checks[i].szCheckMsg	= Struc.tnd[PAYMENT_NUMBER].text;
				Struc.promo.Checks[i].lAmount		= roundingDiffTotal;
				Struc.promo.iHowManyChecks++;
				paymentFilled = true;
			}

			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
		}
	}

	void CalculateRoundingDiffTotal(OnlineIadeUrunListesi productLine) {

		try {
			String str = "Barkod : " + productLine.itemNumber + ", Birim Fiyati : " + productLine.itemAmt + " Olan Urun Icin Yuvarlama Farki ";
			if (productLine.totalAmount >= 0)
				str += "Olusmamistir.";
			else {
				// Only negative line totals count, e.g. totals of -3 and -7 add 10, while 0 or
				// more is only logged.
				roundingDiffTotal += Math.abs(productLine.totalAmount);
				// Amounts are in hundredths, so 7 is shown as 0.07 with a comma as the decimal
				// separator.
				String temp = GdRegis.checkValueAndFormat("" + (Math.abs(productLine.totalAmount) / 100.0), '.').replace('.', ',');
				str += ": " + temp + " TL'dir.";
			}
			Struc.ErrorLog(str);
		} catch (Exception e) {
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
		}
	}

	void PaymentDefined() {
		try {

			LogManager.logMethodName('+');

			int key		= 3001;	//	Yuvarlama Farki Odemesi
			// A positive find result means the record exists.
			paymentDefined	= (Action.reg.find(key) > 0);
			Struc.ErrorLog("Yuvarlama Farki Odemesi Icin S_REG'de Aranan Kayit : " + key + ", Kayit Var mi ? " + (paymentDefined ? "EVET" : "HAYIR"));

			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
		}
	}

	boolean isActive() {

		if (thisProjectIsActive && paymentDefined)
			return true;
		return false;
	}

	boolean isThisPayment() {

		if (isActive() && Struc.itm.tnd == PAYMENT_NUMBER)
			return true;
		return false;
	}

	/**
	 * For count items (adetlimi true) the number is returned unchanged; otherwise it is shown as a
	 * quantity in thousandths with '.' as the separator, using a zero-padded 0. form for values
	 * shorter than four characters.
	 */
	String calculateWeight(boolean adetlimi, int aDifference)
	{
		String roundingDiffQuantity = String.valueOf(aDifference);

		if (adetlimi == false)
		{
			if (roundingDiffQuantity.length() < 4)
				roundingDiffQuantity = "0." + Struc.leftFill(roundingDiffQuantity, 3, '0');
			else
				roundingDiffQuantity = Struc.editDec(aDifference, 3, '.');
		}

		return roundingDiffQuantity.trim();
	}
}
