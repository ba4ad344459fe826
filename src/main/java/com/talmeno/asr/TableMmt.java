/*
 * Wraps one Sales object, created with each instance.
 */
package com.talmeno.asr;

class TableMmt
{
	Sales sls = new Sales();
}
