package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

public class ToConvertVariable {

	public ToConvertVariable() {
		super();
	}

	/***
	 * Operasyon Adý	:	toDouble
	 * Operasyon Amacý	:	Geriye byte dizisine ait double deðeri döndürür. 
	 *  					(Big Endian Notasyonu)
	 * @param byte[] ByteArr
	 * @return double
	 */
	public static double toDouble(byte[] ByteArr)
	{
   		double value = 0;
   		byte[] myArr;
   		// The bytes are reversed before a big-endian read, so the input is taken least significant
   		// byte first. Fewer than 8 bytes ends in a caught EOFException and returns 0; with more
   		// than 8, only the last 8 input bytes count.
   		myArr = Inverse(ByteArr); 
   		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(myArr));
   		try {
      			value = dis.readDouble();
   		}
   		catch (IOException e1) {
      			e1.printStackTrace();
   		}
   		return value;
	}
	/***
	 * Operasyon Adý	:	Inverse
	 * Operasyon Amacý	:	Byte dizisinin elemanlarýný tersine çevirir.
	 * @param byte[]
	 * @return byte[]
	 */
	public static byte[] Inverse(byte[] arr)
	{
		// Returns a new array and leaves the argument unchanged; an empty input gives an empty
		// array.
		int len = arr.length;
		byte[] array = new byte[len]; 
		for(int i = 0; i<len; i++){
		    array[(len-i)-1]=arr[i];
		}
		return array;
	}
	/***
	 * Operasyon Adý	:	hexStringToByteArray
	 * Operasyon Amacý	:	String deðiþken için, deðiþkene ait Hex deðerleri 
	 * 						byte dizisi seklinde geri döner.
	 * @param String
	 * @return byte[]
	 */
	public static byte[] hexStringToByteArray(String s) {
   		// Two characters make one byte, e.g. "0A1f" gives {0x0A, 0x1F}. An odd length throws
   		// StringIndexOutOfBoundsException on the last pair.
   		int len = s.length();
   		byte[] data = new byte[len / 2];
   		for (int i = 0; i < len; i += 2) {
      			data[i / 2] =
       			(byte) ((Character.digit(s.charAt(i), 16) << 4)
                         	+ Character.digit(s.charAt(i+1), 16));
   		}
   		return data;
	}
	/***
	 * Operasyon Adý	: 	toFormDate
	 * Operasyon Amacý	:	Integer tipinde gelen 8 li pos tarihini format dahilinde 
	 *						string olarak geri döner. Gg.Aa.YYYY
	 * @param int
	 * @return String
	 */
	public static String toFormDate (int intDate) {		
		// Expects exactly 8 digits in yyyyMMdd order and returns dd.MM.yyyy; fewer digits throw
		// StringIndexOutOfBoundsException.
		if (intDate == 0) {
			return "00.00.0000";
		}
		String date = Integer.toString(intDate);
		return date.substring(6,8)+"."+date.substring(4,6)+"."+date.substring(0,4);
	}
	/***
	 * Operasyon Adý	: 	toFormDateTime
	 * Operasyon Amacý	:	String tipinde gelen 14 lü pos tarih saatini format dahilinde 
	 *						string olarak geri döner. Gg.Aa.YYYY 
	 *						Ss:Dd:Ss (Yýl.Ay.Gün Saat:Dakika:Saniye)
	 * @param String
	 * @return String
	 */
	public static String toFormDateTime (String intDateTime) {	
		if (intDateTime.equals("")) {
			return "";
		}
		// The first character is dropped, so the input needs one leading character plus 14 digits
		// (yyyyMMddHHmmss), 15 in all.
		String date = intDateTime.substring(1);
		return date.substring(6,8)+"."+date.substring(4,6)+"."+date.substring(0,4)+" "+date.substring(8,10)+":"+date.substring(10,12)+":"+date.substring(12,14);
	}	
	/***
	 * Operasyon Adý	: 	toStringFormat
	 * Operasyon Amacý	:	Ürünlerin stok - satýþ adetlerinin listelendiði sýralamada 
							adet deðerlerinden sonra boþluk koymak için
	 * @param String
	 * @return String
	 */
	public static String toStringFormat(String value)
	{
		// 1000 - 1 boþluk
		// 100 - 2 boþluk
		// 10 - 3 boþluk
		// 1 - 4 boþluk
		int con  = 5;
		// Pads on the right up to 5 characters; longer values come back unchanged.
		for(int i=value.length(); i<con; i++)
			value += " ";
		return value;
	}
	/***
	 * Operasyon Adý	: 	toStringFormat2
	 * Operasyon Amacý	:	Ürünlerin stok - satýþ adetlerinin listelendiði sýralamada 
							adet deðerlerinden önce boþluk koymak için
	 * @param String
	 * @return String
	 */
	public static String toStringFormat2(String value, int con)
	{
		// Pads on the left up to con characters; longer values come back unchanged.
		for(int i=value.length(); i<con; i++)
			value = " " + value;
		return value;
	}	
	/***
	 * Operasyon Adý	: 	toFormDateShortTime
	 * Operasyon Amacý	:	14 lü pos tarih saatini format dahilinde 
							stringe çevirip geri döner. Gg.Aa.YYYY 
							Ss:Dd (Yýl.Ay.Gün Saat:Dakika)
	 * @param String
	 * @return String
	 */
	public static String toFormDateShortTime (String intDateTime) {	
		// Unlike toFormDateTime, there is no empty check, so an empty string throws here.
		String date = intDateTime.substring(1);
		return date.substring(6,8)+"."+date.substring(4,6)+"."+date.substring(0,4)+" "+date.substring(8,10)+":"+date.substring(10,12);
	}
	/***
	 * Operasyon Adý	: leftFillZNo
	 * Operasyon Amacý	: Z raporu no larýný stringe çevirir, 
	 *  				  numara baþýnda 'Z' harfi olacak þekilde  
	 *  			      numarayý len karaktere tamamlar
	 * @param String
     * @param int len
     * @param char prefix
	 * @return String
	 */
	public String leftFillZNo(String s, int len, char prefix){
		// A longer s keeps only its last len characters, and a shorter one is left-padded with
		// prefix. "Z " is always added, e.g. "42", 4, '0' gives "Z 0042".
		int ind = s.length() - len;
		if(ind >= 0)
			return "Z " + s.substring(ind, ind + len);
		StringBuffer sb = new StringBuffer(len);
		while(ind++ < 0){
			sb.append(prefix);
		}
		return "Z " + sb.append(s).toString();
	}
	/***
	 * Operasyon Adý	: ByteConvertToBitArray
	 * Operasyon Amacý	: Byte deðiþkeni, 8 elemandan oluþan bir boolean dizisine çevirir
	 * @param byte prtStatus
	 * @return boolean[8]
	 */
	public boolean[] ByteConvertToBitArray(byte prtStatus)
	{ 	
		boolean[] bits = new boolean[8];
		for (int i = 0; i < bits.length; i++){
      			// bits[k] holds bit k of the byte, so bits[0] is the least significant bit.
      			if ((prtStatus & (1 << (7 - (i % 8)))) > 0){
         			bits[7-i] = true;
      			}
   		}
		return bits;
	}
	/***
	 * Operasyon Adý	: KDVValue
	 * Operasyon Amacý	: KDV Oranýna ait deðeri stringe çevirir.
	 * @param int oran
	 * @return String
	 */
	public String KDVValue(int oran)
	{
		String value = "";
		// One digit is kept as is, two digits keep the first, three keep the first two, e.g. 18
		// gives "1" and 180 gives "18". Four or more digits give "".
		int lenght = Integer.toString(oran).length();
		if(lenght == 1)
			value = Integer.toString(oran);
		else if(lenght == 2)
			value = Integer.toString(oran).substring(0, 1);
		else if(lenght == 3)
			value = Integer.toString(oran).substring(0, 2);
		return value;
	}
	/***
	 * Operasyon Adý	: ByteArrayConvertToInteger
	 * Operasyon Amacý	: Byte dizisini int tipine çevirir.
	 * @param byte[] b, int offset
	 * @return int
	 */
	public static int ByteArrayConvertToInteger(byte[] b, int offset)
	{
		int value = 0;
		// Reads 4 bytes big-endian from offset, e.g. {0,0,1,2} gives 258. offset+3 must be inside
		// the array.
		for (int i = 0; i < 4; i++) {
    			int shift = (4 - 1 - i) * 8;
    			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}
	/***
	 * Operasyon Adý	: getHexString
	 * Operasyon Amacý	: Byte dizisini hex tipine çevirir.
	 * 					  
	 * @param byte[] b
	 * @return String
	 */
	public static String getHexString(byte[] b) throws Exception {
  		 String result = "";
   		for (int i=0; i < b.length; i++) {
     			// Adding 0x100 and dropping the first digit forces two lowercase digits, e.g. 0x0A
     			// gives "10a", then "0a".
     			result +=
          		Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
   		}
   	return result;
	 }
	/***
	 * Operasyon Adý	: byteToHex
	 * Operasyon Amacý	: Byte dizisini hex formatýnda döndürür.
	 * 					  
	 * @param byte b
	 * @return String
	 */
	public static String byteToHex(byte b) {
		// No zero padding, so 0x0A gives "a" rather than "0a".
		int i = b & 0xff;
    		return Integer.toHexString(i);
	}
	/***
	 * Operasyon Adý	: byteToInt
	 * Operasyon Amacý	: Byte dizisini int formatýnda döndürür.
	 * 					  
	 * @param byte b
	 * @return int
	 */
	public static int byteToInt(byte b){
	    // Masking gives the unsigned value 0..255 instead of a sign-extended negative.
	    int i = b & 0xff;
	    return i;
	}

    /**
     * Convert byte array to short integer.
     *
     * @param paRawBytes byte array
     * @param piOffset   offset in byte array
     * @param pbBigEndian true if big endian
     * @return converted short
     */
    public static short byteArrayToShort(byte[] paRawBytes, int piOffset, boolean pbBigEndian)	{
        int ULERetVal = 0xFFFF;
        int iLow;
        int iHigh;

        // A short array returns -1 (0xFFFF), the same value that real 0xFFFF data would give.
        if (paRawBytes.length < (piOffset + 2))
            return (short) (ULERetVal);
        if (pbBigEndian) {
            iLow = paRawBytes[piOffset + 1];
            iHigh = paRawBytes[piOffset + 0];
        } else {
            iLow = paRawBytes[piOffset + 0];
            iHigh = paRawBytes[piOffset + 1];
        }
        // The high byte is not masked; any sign bits above bit 15 are dropped by the short cast.
        ULERetVal = (iHigh << 8) | (0xFF & iLow);
        return (short) (ULERetVal);
    }

	/**
	 * HexadecimalString - byte dizisinin büyük harfli hex string haline donusturulmesi
	 * @param shortData
	 * @return String
	 */
	public static String HexadecimalString(byte[] shortData)	{
	  
	  StringBuffer sb = new StringBuffer(shortData.length * 2);
	  for (int i = 0; i < shortData.length; i++) {
	    int v = shortData[i] & 0xff;
	    // Pads single-digit values with '0' so every byte takes two characters.
	    if (v < 16) {
	      sb.append('0');
	    }
	    sb.append(Integer.toHexString(v));
	  } 
	  
	  return sb.toString().toUpperCase();
	}
	/***
	 * Operasyon Adý	: BCDToDecimal
	 * Operasyon Amacý	: BCD byte dizisini int deðerine çevirir.
	 * 					  
	 * @param byte[] bcdArray
	 * @return int
	 */
	public static int BCDToDecimal(byte[] bcdArray)
	{
        String strNumber = "";
        int arrLen = bcdArray.length;
        int nipple = 0;
        // Each byte adds two decimal digits, one per nibble, e.g. {0x12, 0x34} gives 1234. More
        // than 9 digits overflows int, and an empty array throws NumberFormatException.
        for (int i = 0; i < arrLen; i++) {
            nipple = bcdArray[i];
            strNumber = strNumber + ((nipple >> 4) & 0x0F); // Get leftmost nipple add it to the end
            strNumber = strNumber + (bcdArray[i] & 0x0F); // Get rightmost nipple add it to the end
        }
        int bPrice = Integer.parseInt(strNumber);
        return bPrice;
	}
	/***
	 * Operasyon Adý	: round
	 * Operasyon Amacý	: Virgülden sonra 2 basamak alýr.
	 * 					  0.001 sayýsýný 0.00 yapar.
	 * 					  0.005 sayýsýný 0.01 yapar.
	 * @param double value
	 * @return double
	 */
	public static double round(double value)
     {
             int decimalPlace = 2;
             // BigDecimal.valueOf uses the shortest decimal form of the double, so HALF_UP rounds
             // the decimal literal, not the exact binary value.
             BigDecimal bd = BigDecimal.valueOf(value);
                bd = bd.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
             return bd.doubleValue();    
     }
	
	// Tarih formatý: GGAAYYYYSSDDSS, sonuç dakika farký olarak döner
	public static String DateTimeSubstract(String date1, String date2)	{
		// Both strings are ddMMyyyyHHmmss. GregorianCalendar is lenient, so out-of-range fields
		// roll over instead of failing.
		int gun 		= Integer.parseInt(date1.substring(0,2));
	    int ay 			= Integer.parseInt(date1.substring(2, 4));
	    int yil 		= Integer.parseInt(date1.substring(4, 8));
	    int tam 		= Integer.parseInt(date1.substring(0,8));
	    int dkzm 		= Integer.parseInt(date1.substring(8,14));
	    int saat 		= Integer.parseInt(date1.substring(8, 10));
	    int dakika 		= Integer.parseInt(date1.substring(10, 12));
	    int saniye 		= Integer.parseInt(date1.substring(12, 14));
	    
	    int sgun2 		= Integer.parseInt(date2.substring(0,2));
	    int sayi2 		= Integer.parseInt(date2.substring(2, 4));
	    int syil2 		= Integer.parseInt(date2.substring(4, 8));
	    int stam2 		= Integer.parseInt(date2.substring(0,8)); 
	    int sdkzm2 		= Integer.parseInt(date2.substring(8,14));
	    int ssaat2 		= Integer.parseInt(date2.substring(8, 10));
	    int sdakika2 	= Integer.parseInt(date2.substring(10, 12));
	    int ssaniye2	= Integer.parseInt(date2.substring(12, 14));
	    
	    // GregorianCalendar ay deðerini 0'dan baþlatýr
		Date printerDate = new GregorianCalendar(yil, ay - 1, gun, saat, dakika, saniye).getTime();
		Date systemDate  = new GregorianCalendar(syil2, sayi2 - 1, sgun2, ssaat2, sdakika2, ssaniye2).getTime();
	    
	    // This is date2 minus date1, so it is negative when date2 is earlier. Both dates use the
	    // default time zone.
	    long diff = systemDate.getTime() - printerDate.getTime();
	    
	    // Integer division truncates toward zero, so 90 seconds gives "1".
	    return Long.toString(diff / (60 * 1000)) + " DAKÄ°KA";
	}
	/**
	 * textTarihKontrol - String deðiþkenine atanan veri, tarih formatýna uygun mu ? 
	 * Tarih formatý ise --> True , Deðil ise --> False
	 * @param String
	 * @return boolean
	 */
	public static boolean textTarihKontrol(String t)	{
		/**
		 * textTarihKontrol  Fonksiyonu
		 * t  	: Mali fiþ içerisinde yer alan tarih alaný. 
		 * 			YYYY/AA/GG SS:DD:SS
		 */
	    boolean dogrumu = true;
	    // Checks only the shape yyyy/MM/dd HH:mm:ss. Digit ranges are not checked, so 9999/99/99
	    // 99:99:99 passes.
	    int tamt = t.length();
	    if (tamt != 19)
	        dogrumu = false;
	    else {
	        for (int i = 0; i < tamt; i++) {
	            if ((i == 0) || (i == 1) || (i == 2) || (i == 3) || (i == 5) || (i == 6) || (i == 8) || (i == 9) || (i == 11) || (i == 12) || (i == 14) || (i == 15) || (i == 17) || (i == 18)) {
	                if  (!((t.substring(i, i + 1).equals("0")) || (t.substring(i, i + 1).equals("1")) || (t.substring(i, i + 1).equals("2")) || (t.substring(i, i + 1).equals("3"))|| (t.substring(i, i + 1).equals("4")) || (t.substring(i, i + 1).equals("5")) || (t.substring(i, i + 1).equals("6")) || (t.substring(i, i + 1).equals("7")) || (t.substring(i, i + 1).equals("8"))|| (t.substring(i, i + 1).equals("9")))) {
	                    dogrumu = false;
	                    break;
	                }
	            } else if ((i == 4) || (i == 7)) {// tarih aralýklarý
	                if (!(t.substring(i, i + 1).equals("/"))) {
	                    dogrumu = false;
	                    break;
	                }
	            } else if (i == 10) {
	                if (!(t.substring(i, i + 1).equals(" "))) {
	                    dogrumu = false;
	                    break;
	                }
	            } else if ((i == 13) || (i == 16)) {
	                if (!(t.substring(i, i + 1).equals(":"))) {
	                    dogrumu = false;
	                    break;
	                }
	            }
	        }
	    }
	    return dogrumu;
	}
	
	/***
     * Operasyon Adý        ::              toByteArray
     * Operasyon Amacý      ::              Double deðiþkeni byte dizisine çevirir.
     * @param double num
     * @return byte [] 
     */
	public static byte[] toByteArray(double num) {
		byte[] buf = new byte[20];
        	try{
                	ByteArrayOutputStream baos = null;
                	// Returns the 8 big-endian bytes of the double; null is returned only if the
                	// write throws.
                	DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
                	dos.writeDouble(num);
                	return baos.toByteArray();
        	}catch(Exception ex){
                	DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
        	}
        	return null;
	}
	
	
	
}
