/*
 * Pairs a count with a limit amount, both starting at zero.
 */
package com.talmeno.asr;

class InstallmentLimit
{
	int Count=0;
	long limit=0L;
}
