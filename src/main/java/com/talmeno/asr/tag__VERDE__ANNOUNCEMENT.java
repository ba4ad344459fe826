/*
 * A single-field holder for the text of one announcement.
 */
package com.talmeno.asr;

class tag__VERDE__ANNOUNCEMENT
{
	String szAnnouncement;
}
