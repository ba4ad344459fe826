/*
 * Padding directions with int codes 0 to 2 and code-to-constant lookup, built as in SaleTypes.
 */
package d10.constants;

import java.util.HashMap;

public enum PaddingStyle {
	PAD_RIGHT(0), 
	PAD_LEFT(1), 
	PAD_NONE(2); 



	private int intValue;
	private static java.util.HashMap<Integer, PaddingStyle> mappings;
	
	/**
	 * Lazy creation lets the constructors register entries before ordinary static initializers
	 * would run.
	 */
	private static java.util.HashMap<Integer, PaddingStyle> getMappings()
	{
	if (mappings == null)
	{
	synchronized (PaddingStyle.class)
	{
	if (mappings == null)
	{
	mappings = new HashMap<Integer, PaddingStyle>();
	}
	}
	}
	return mappings;
	}
	
	PaddingStyle(int value)
	{
	intValue = value;
	PaddingStyle.getMappings().put(value, this);
	}
	
	public int getValue()
	{
	return intValue;
	}
	
	/**
	 * Codes outside 0 to 2 return null.
	 */
	public static PaddingStyle forValue(int value)
	{
	return getMappings().get(value);
	}
	
	public static final int SIZE = java.lang.Integer.SIZE;
}
