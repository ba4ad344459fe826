/*
 * Data holder: start and end date strings, start and end times defaulting to -1, and a department
 * vector.
 */
package com.talmeno.asr;

import java.util.Vector;

class RestrictedItems{
	String startDate="";
	String endDate="";
        int	startTime=-1;
	int	endTime=-1;
	Vector deps=new Vector();
}
