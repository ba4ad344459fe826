package d10.constants;

/**
 * How a tag's value is written on the wire. values()[0] (ascii) is the default of TagInfo_st.
 */
public enum ValueType {
	ascii,
	bcd,
	BYTE,
	RawByte
}
