/*
 * Describes one tag field: its length bounds, a variable-length marker, the value type, the
 * padding and a value buffer.
 */
package d10.constants;

public class TagInfo_st {
	public int Tag;
	public  int minLength; //min char val
	public  int maxLength; //max char val
	public int variableLen;
	public ValueType type;
	public PaddingStyle padType;
	public char padValue;
	public String interfaceControl;
	public String definition;
	public byte[] val;
	
	/**
	 * The defaults are the first declared constant of ValueType and of PaddingStyle (PAD_RIGHT),
	 * plus a new 4096-byte buffer for each instance.
	 */
	public TagInfo_st()
	{
		variableLen = 0;
		type =  ValueType.values()[0];
		padType = PaddingStyle.values()[0];
		val = new byte[4096];
	}
}
