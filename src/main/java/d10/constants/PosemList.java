/*
 * Six int constants numbered 1 through 6, one per named mode; nothing here checks that a value
 * stays in that range.
 */
package d10.constants;

public class PosemList {
	public static final  int CipliIslem = 1;
	public static final  int  ManyetikIslem = 2;
	public static final  int FallbackIslem = 3;	
	public static final  int ManuelIslem = 4;
	public static final  int TemassizEmvIslem = 5;
	public static final  int TemassizManyetikIslem = 6;
}
