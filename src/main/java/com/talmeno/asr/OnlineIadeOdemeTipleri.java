/*
 * Plain holder of seven int fields, all defaulting to zero.
 */
package com.talmeno.asr;

class OnlineIadeOdemeTipleri{
	int nakitOdeme;
	int krediKartiOdeme;
	int hopiOdeme;
	int migrosCekOdeme;
	int sanalKrediKartiOdeme;
	int bkmExpressOdeme;
	int chargeBackOdeme;
}
