/*
 * Per-tender settings held in package-private fields with defaults, such as a timeout of 10.
 */
package com.talmeno.asr;

import java.util.Vector;

class Eps_Tenders {
	int cardNo = 0;
	int password = 0;
	int fatura = 0;
	int minimumAmount = 0;
	int departmentCheck = 0;
	String isLcs = "";
	int timeout = 10;
	Vector persPermittedDepartmants = new Vector<>();
}
