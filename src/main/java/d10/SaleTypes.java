/*
 * Lists the sale types, each with a one-byte protocol code, and lets a code be looked up to its
 * constant through a map filled as each constant is built.
 */
package d10;

import java.util.HashMap;

public enum SaleTypes {
	SATIS(0x01),
	TAKSITLI_SATIS(0x02),
	PUANLI_SATIS(0x03),
	ON_PROVIZYON_KAPAMA(0x05),
	VADE_FARKLI_SATIS(0x06),
	ON_PROVIZYON_ACMA(0x07),
	APM_ODEME(0x08),
	NAKIT_ISLEM(0x20),
	BORC_ODEME(0x21),
	IPTAL(0x30),
	APM_IPTAL(0x31),
	YEMEK_KARTI(0x40),
	MOBIL_ODEME(0x41), 
	YEMEK_KARTI_IPTAL(0x42), 
	IADE(0x50), 
	ON_PROVIZYON_IADE(0x51),
	APM_IADE(0x52), 
	CASHBACK(0x60), 
	SORGU(0x80), 
	LOYALTYCARD_MONEY(0x81), 
	BKM_EXPRESS(0x90), 
	FATURA_ODEME(0x91), 
	BELBIM_KART_OKUMA(0x92);


	
	private int intValue;
    private static java.util.HashMap<Integer, SaleTypes> mappings;
    
    /**
     * The map is created lazily because enum constructors run before ordinary static initializers,
     * so an initialized field would not exist yet, or would wipe the entries.
     */
    private static java.util.HashMap<Integer, SaleTypes> getMappings()
    {
        if (mappings == null)
        {
            synchronized (SaleTypes.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, SaleTypes>();
                }
            }
        }
        return mappings;
    }

    SaleTypes(int value)
    {
        intValue = value;
        SaleTypes.getMappings().put(value, this);
    }

    public int getValue()
    {
        return intValue;
    }

    /**
     * Unknown codes such as 0x04 return null.
     */
    public static SaleTypes forValue(int value)
    {
        return getMappings().get(value);
    }
    
    /**
     * SIZE is the bit width of int (32), not a count of codes.
     */
    public static final int SIZE = java.lang.Integer.SIZE;
}
