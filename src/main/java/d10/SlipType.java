/*
 * Lists the slip types with their codes and offers code-to-constant lookup, built the same way as
 * in SaleTypes.
 */
package d10;

import java.util.HashMap;

public enum SlipType {
	Isyeri_Nushasi(0x01), 
	Kart_Sahibi_Nushasi(0x02), 
	Kart_Sahibi_Ve_Işyeri_Nushasi(0x03), 
	Gunsonu_Raporu(0x04), 
	Hata_Slibi(0x08); 
	

	private int intValue;
    private static java.util.HashMap<Integer, SlipType> mappings;
    
    private static java.util.HashMap<Integer, SlipType> getMappings()
    {
        if (mappings == null)
        {
            synchronized (SlipType.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, SlipType>();
                }
            }
        }
        return mappings;
    }

    SlipType(int value)
    {
        intValue = value;
        SlipType.getMappings().put(value, this);
    }

    public int getValue()
    {
        return intValue;
    }
    
    /**
     * Only exact codes match: 0x03 equals 0x01 | 0x02, but a combination such as 0x09 gives null.
     */
    public static SlipType forValue(int value)
    {
        return getMappings().get(value);
    }
    
    public static final int SIZE = java.lang.Integer.SIZE;

}
