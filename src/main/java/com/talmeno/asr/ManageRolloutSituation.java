package com.talmeno.asr;

class ManageRolloutSituation
{
	//------------------------
	// class ManageRolloutSituation - switches of the features rolled out with the May package
	//------------------------
	boolean InUse_CaprazFisFatCagirBilgileri, InUse_CCPayment_CHB_AdditionChanges, InUse_ControlPTagOnOnlineRefund;
	boolean InUse_DepositItemsButton, InUse_DifferentVatPriceSales, InUse_PrintSlipController;
	boolean PrintEJournalCopyActive;
	boolean E10CustomerDisplayActive;	// set only while a subtotal is sent to the customer display

	/** The package is rolled out: its features are in use. */
	void MayPackageFieldsEnabled()
	{
		InUse_CaprazFisFatCagirBilgileri = InUse_CCPayment_CHB_AdditionChanges = InUse_ControlPTagOnOnlineRefund = true;
		InUse_DepositItemsButton = InUse_DifferentVatPriceSales = InUse_PrintSlipController = true;
	}

	/** A copy of the electronic journal can be printed only where one is kept. */
	void MayPackageSpecialSituations()
	{
		PrintEJournalCopyActive = Struc.EJRN;
	}
}
