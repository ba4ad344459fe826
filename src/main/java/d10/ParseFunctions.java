/*
 * Static helpers that turn raw protocol values into readable text or objects. Two-byte acquirer
 * ids are matched against tables in TagsOfFields, and tag numbers are mapped to text. Other
 * helpers find a tag's value in a payment data list, split a hex string into 28-byte point
 * records, map internal error codes to descriptions, and decode hex free data into a string. No
 * state is kept, and several methods log or swallow errors, then return an empty string.
 */
package d10;

import apiresources.PaymentDataList;
import apiresources.PuanBilgi;

import d10.constants.TagsOfFields;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.NotImplementedException;

import utils.Utilities;

public class ParseFunctions {
	public static String ParseBankName(byte[] acquirerId){
		try
		{
			// The scan is linear because the keys are byte arrays, whose equals and hashCode are
			// identity based, so a map get with a new array would miss. Only the first two bytes
			// are compared; a shorter acquirerId throws, which is caught, and the method returns
			// "".
			Iterator it = TagsOfFields.bankDefinesTable.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				byte[] key = (byte[]) pair.getKey();
				if (key[0] == acquirerId[0]&& key[1] == acquirerId[1]) return (String) pair.getValue();
			}
		}
		catch(Exception e)
		{
			D10LogUtil.log.error("Banklist parse error",e);
		}
		return "";
	}
	
	public static String ParseBankStatusCodeText(byte[] acquirerId){
		try
		{
			// Same two-byte scan as ParseBankName, over the status text table.
			Iterator it = TagsOfFields.bank_appstateText.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				byte[] key = (byte[]) pair.getKey();
				if (key[0] == acquirerId[0]&& key[1] == acquirerId[1]) return (String) pair.getValue();
			}
		}
		catch(Exception e)
		{
			D10LogUtil.log.error("bank_appstateText parse error",e);
		}
		return "";
	}
	
	public static String ParseTagText(int tag){
		try
		{
			// The lookup result is returned as is; "" comes back only if the lookup throws.
			String tagText = TagsOfFields.tagTexts.get(tag);

			return tagText;
		}
		catch(Exception e)
		{
			D10LogUtil.log.error("bank_appstateText parse error",e);
		}
		return "";
	}
	
	public static String GetValFromPaymentDataList(int tag,List<PaymentDataList> paymentList)
	{
		// The int tag is turned into its binary form and then into upper-case hex, so it can be
		// compared with the string tags in the list. The first match wins, and a null list or no
		// match gives null.
		String sTag = Hex.encodeHexString(Utilities.Tag2Bin(tag)).toUpperCase();
		if (paymentList == null) return null;
		for (PaymentDataList paymentDataList : paymentList)
		{
			if (paymentDataList.getTag().equals(sTag)) return paymentDataList.getValue();
		}
		return null;
	}
	
	/**
	 * Each record is 28 bytes: a 2-byte type, 6 bytes of usable points and a 20-byte description.
	 * Byte offsets are doubled to index hex characters; for example, record 1 uses characters
	 * 56-60, 60-72 and 72-112. A length that is not a multiple of 28 gives null, and an empty
	 * string gives an empty list.
	 */
	public static ArrayList<PuanBilgi> ParsePuanBilgi(String hexPointInfo) throws UnsupportedEncodingException, DecoderException	
	{
		ArrayList<PuanBilgi> puanBilgiList = new ArrayList<PuanBilgi>();
		
		byte[] paunBilgiBytes = Hex.decodeHex(hexPointInfo);
		if (paunBilgiBytes.length % 28 != 0) return null;
		
		int pointCount = paunBilgiBytes.length / 28;
		
		for(int i =0;i<pointCount;i++)
		{
			int infostart = i*28;
			PuanBilgi puanBilgi = new PuanBilgi();
			// The first four hex characters are read as a base-16 int, so "0001" gives 1.
			puanBilgi.settip(Integer.parseInt(hexPointInfo.substring(infostart*2,infostart*2+4),16));
			infostart+=2;
			
			String kullanilabilirPuan = hexPointInfo.substring(infostart*2,infostart*2+12);
			infostart += 6;
			// The points stay as text and are never parsed, so "000000012345" becomes
			// "0000000123.45" with its leading zeros kept.
			if (kullanilabilirPuan.length() > 2)
			{
				// last two digits are the fractional part
				kullanilabilirPuan = kullanilabilirPuan.substring(0,kullanilabilirPuan.length() - 2) + "." + kullanilabilirPuan.substring(kullanilabilirPuan.length() - 2,  kullanilabilirPuan.length() - 2 + 2);
				puanBilgi.setkullanilabilirPuan(kullanilabilirPuan);
			}
			else
				puanBilgi.setkullanilabilirPuan(kullanilabilirPuan);
			String aciklama = hexPointInfo.substring(infostart*2,infostart*2+40);
			// The 20 description bytes become text through Utilities.D10Bin2Str.
			puanBilgi.setaciklama(Utilities.D10Bin2Str(Hex.decodeHex(aciklama)));
			puanBilgiList.add(puanBilgi);
		}
		
		return puanBilgiList;
	}

	public static Object ParseIndirimBilgi(String rawIndirimBilgi) {
		throw new NotImplementedException("not ready");
	}

	/**
	 * Maps four-digit code strings to fixed descriptions, and any unlisted code gives "". A null
	 * code throws inside equals, that is caught, and the result is also "".
	 */
	public static String ParseDahiliHataKodu(String dahiliHataKodu) {
		String desc = "";
		try{
			if (dahiliHataKodu.equals("0000"))	desc = "Başarılı";
			else if (dahiliHataKodu.equals("0010"))	desc = "Bağlantı kurulamadı";
			else if (dahiliHataKodu.equals("0011"))	desc = "Cevap Alınamadı";
			else if (dahiliHataKodu.equals("0020"))	desc = "Günsonu yapılmalı";
			else if (dahiliHataKodu.equals("0021"))	desc = "Günsonu hatalı";
			else if (dahiliHataKodu.equals("0030"))	desc = "Terminal keyleri yüklenmeli";
			else if (dahiliHataKodu.equals("0031"))	desc = "Terminal kurulum yapılmalı";
			else if (dahiliHataKodu.equals("0032"))	desc = "Terminal key exchange yapılmalı";
			else if (dahiliHataKodu.equals("0033"))	desc = "Terminal Parametre yüklenmeli/Güncellenmeli";
			else if (dahiliHataKodu.equals("0040"))	desc = "İşlem batch içerisinde bulunamadı";
			else if (dahiliHataKodu.equals("0041"))	desc = "işlem batch’e kaydedilemedi";
			else if (dahiliHataKodu.equals("0042"))	desc = "İşlem batch içerisinde var ancak slip verilemiyor";
			else if (dahiliHataKodu.equals("0043"))	desc = "Batch içerisinde işlem yok";
			else if (dahiliHataKodu.equals("0050"))	desc = "Kullanıcı kesti";			
		}
		catch(Exception e)
		{
			
		}
	 return desc;
	}

	public static String ParseSerbestEsnekVeri(String hexData) throws UnsupportedEncodingException, DecoderException {

		// Odd-length or non-hex input makes Hex.decodeHex throw DecoderException to the caller.
		byte[] byteData = Hex.decodeHex(hexData);

		// Empty input returns null rather than an empty string.
		if (byteData.length == 0) return null;

		String json = Utilities.D10Bin2Str(byteData);
		return json;
	}

}
