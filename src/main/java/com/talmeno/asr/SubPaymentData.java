/*
 * Pairs an int payment type with a long total and holds no logic.
 */
package com.talmeno.asr;

class SubPaymentData {
int type;      
long total; 
}
