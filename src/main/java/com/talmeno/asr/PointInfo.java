/*
 * Mutable record of a type, a name and an amount, empty by default.
 */
package com.talmeno.asr;

class PointInfo {
	String type = "";
	String name = "";
	long amount = 0;
}
