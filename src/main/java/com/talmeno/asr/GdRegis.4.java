package com.talmeno.asr;

class GdRegis extends Action {

	public static void PrintCardNumberAndAmountInfo() {
		try {
			LogManager.logMethodName('+');

			String[] Values = null;
			String CardNumber = "";
			String Amount = "";

			for (int i = 0; i < ReceiptOfPaymentInformation.size(); i++) {

				// The header prints only before the first entry and the footer only after the
				// last, so an empty list prints nothing.
				if (i == 0) {
					fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
					fpManager.PrintRecMessage(FmtIo.center("PARA YUKLENEN KARTLAR VE TUTARLARI :", 40, ' '), false);
				}

				// Each entry holds the card number and the amount in kurus
				Values = (String[]) ReceiptOfPaymentInformation.elementAt(i);
				CardNumber = Values[0];
				// Values[1] is parsed as kurus, so "1250" becomes 12.5 before formatting, then the
				// dot turns into a comma. A non-numeric value throws, and the rest of the list is
				// not printed.
				Amount = GdRegis.checkValueAndFormat((Integer.parseInt(Values[1])/(double)100)+"",'.').replace('.',',');

				fpManager.PrintRecMessage(FmtIo.rightFill(CardNumber, 28, ' ') + FmtIo.leftFill(Amount, 9, ' ') + " TL",
						false);

				if (i == ReceiptOfPaymentInformation.size() - 1) {
					fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				}
			}
			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}

	public static void PrintReceiptOfPaymentInformation() {
		try {
			LogManager.logMethodName('+');

			String Amount = "";

			switch (tr_tra_catalog) {

			case 90:
			case 98: {
				SocialCard.PrintLoadingCardInfo();
				break;
			}
			case 91: {
				PrintCardNumberAndAmountInfo();
				break;
			}

			case 94: {
				asisCardLoading.PrintLoadingCardInfo();
				break;
			}
			case 99			:
			{	
				fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				Amount = GdRegis.checkValueAndFormat((tra.amt/(double)100)+"",'.').replace('.',',');
				fpManager.PrintRecMessage(FmtIo.center(Amount+" TL TAHSiL EDiLMiSTiR ...",40, ' '), false);
				fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				break;
			}
			default:
				break;
			}

			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}
	
	static boolean m3LineProductDetection() {
		// With the rollout flag off, this returns true without scanning.
		if (ManageRolloutSituation.InUse_DifferentVatPriceSales == false) 
			return true;
		
	    boolean found = false;
	    
	    // plu is replaced inside the loop, so a copy is kept and put back after it, even when an
	    // exception is caught.
	    Itemdata tt = plu.copy();
		try {
		for (int i = 0; i < Struc.ProductsInfoAfterCustomerSale.size(); i++) {
			ProductsInfoTableAfterCustomerSale info = 
				(ProductsInfoTableAfterCustomerSale)Struc.ProductsInfoAfterCustomerSale.elementAt(i);
			
			// The first two characters of the barcode are swapped for "M3". A barcode shorter than
			// two characters throws and ends the scan.
			String barcode = "M3" + info.barcode.substring(2);
			
			plu = new Itemdata();
			if (GdPrice.src_plu(barcode) <= 0) { // M3 Prefix'ine ait Urun Yoksa
				Struc.ErrorLog("M3 Line Product Detected : "+barcode);
				found = true;
				break;
			}
		}
		} catch(Exception e) {
			Struc.ErrorLog("[m3LineProductDetection] Exception!");
			Struc.ErrorLog(e);
		}
		plu = tt.copy();
		return found;
	}
	
	
	
}
