/*
 * Plain holder of two int fields and one char field, with no methods.
 */
package com.talmeno.asr;

class EodTypes {
	int ac, type;
	char sel;
}
