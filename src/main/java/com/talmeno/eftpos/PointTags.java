/*
 * Plain record for one line of the point-usage parameter file.
 */
package com.talmeno.eftpos;

public class PointTags {
    public String pointName = "";
    public int pointCode;
    public int requestType;
    public int pointType;
	public PointTags() {
	}
	
	
}
