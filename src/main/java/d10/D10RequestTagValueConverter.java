/*
 * Turns the fields of a D10Request into the byte encoding of single tags of a D10 message.
 * GetObjFromTag finds a request field through its Tag annotation, and D10RequestField2BinValue
 * encodes a value for one TagInfo_st. Tag-specific cases build BCD amounts, flag bitmasks, packed
 * lists and a sequence number, and any other value is encoded by the tag's ValueType. Calls share
 * and change state: the static D10MsgGenerator.SequenceNumber, tagInfo.type and variableLen, and
 * some request fields that are written back. A null result means no bytes were produced for the
 * tag.
 */
package d10;

import apiresources.D10Request;
import apiresources.TemassizOncelikliBanka;

import d10.constants.TagInfo_st;
import d10.constants.ValueType;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;

import utils.BCDUtil;
import utils.StringHelper;

public class D10RequestTagValueConverter {
	// Verilen tag anotasyonuna sahip alanın değerini döndürür, bulunamazsa null
	public static Object GetObjFromTag(D10Request PaymentReq,int tag) throws Exception
	{ 
		// Public fields, including inherited ones, are searched first. Declared fields are
		// searched second, so private fields of D10Request are also found.
		for (Field f : D10Request.class.getFields()) {
		
			Tag ft = f.getAnnotation(Tag.class);
			if (ft!=null && ft.tag()==tag)
			{
				 return f.get(PaymentReq);
			}
		}
		
		for (Field f : D10Request.class.getDeclaredFields()) {
			// Without this, reading a private field through reflection throws
			// IllegalAccessException.
			f.setAccessible(true);
			Tag ft = f.getAnnotation(Tag.class);
			if (ft!=null && ft.tag()==tag)
			{
				 return f.get(PaymentReq);
			}
		}
		return null;
    }
    
	/**
	 * Tag-specific cases run first. The generic ValueType encoding at the end runs only when no
	 * case has set data.
	 */
	public static byte[] D10RequestField2BinValue(D10Request PaymentReq,TagInfo_st tagInfo, Object val) throws Exception
	{
		byte[] data = null;
		// For these tags the value is left-padded with zeros to the full width. For BCD that is
		// minLength*2 digits, e.g. minLength 3 turns "42" into "000042". For other types it is
		// minLength characters. An empty string returns null.
		if (tagInfo.Tag == 14675462 || tagInfo.Tag == 14675485 || tagInfo.Tag == 14675504 || tagInfo.Tag == 14675464 || tagInfo.Tag == 14675465 || tagInfo.Tag == 14675463 || tagInfo.Tag == 14675468 || tagInfo.Tag == 14675538 || tagInfo.Tag == 14675466 || tagInfo.Tag == 14675467)
		{
			String strVal = String.valueOf(val);
			if (strVal.length()==0) return null;
			int controlLength=0;
			if (tagInfo.type== ValueType.bcd)
				controlLength = tagInfo.minLength*2;
			else
				controlLength = tagInfo.minLength;
			
			while (strVal.length() < controlLength) strVal="0"+ strVal;
			if (val != null) val = strVal;
		}
		// This overwrites type on the shared tagInfo object, so the change stays for later calls
		// that use the same object. With the reset flag set, data becomes a single zero byte and
		// the generic step is skipped. Otherwise the value falls through to ASCII encoding.
		if (tagInfo.Tag == 14676520)
		{
			if (PaymentReq.GuvenliKoparmaSifresiniSifirla)
			{
				tagInfo.type=ValueType.BYTE;
				data = new byte[1];
                data[0] = (byte)0;
				   
			}
			else tagInfo.type=ValueType.ascii;
		}
		switch (tagInfo.Tag)
		{
			case 14647816: //Sıra Numarası
                // The counter is static and shared by every request. When it reaches 999999 it
                // goes back to 1, so 999999 itself is never sent. The value is padded to 6 digits
                // before it is encoded.
                D10MsgGenerator.SequenceNumber++;
                if (D10MsgGenerator.SequenceNumber == 999999) D10MsgGenerator.SequenceNumber = 1;
                String sSeqNmr = StringHelper.PadLeft(String.valueOf(D10MsgGenerator.SequenceNumber), 6, '0');
                data = BCDUtil.String2Bcd(sSeqNmr);
                break;
			case 14675227: //Kullanılacak Puan Bilgisi
				if (PaymentReq.getKullanilacakPuanBilgi() != null && PaymentReq.getKullanilacakPuanBilgi().length > 0)
				{
					// Each entry takes 8 bytes: a 2-byte point type followed by 6 BCD bytes of
					// points.
					data = new byte[PaymentReq.getKullanilacakPuanBilgi().length * 8];
					int bIdx = 0;
					for (int i = 0; i < PaymentReq.getKullanilacakPuanBilgi().length; i++)
					{
						// The cleaned point string is written back into the request, e.g.
						// "1.250,50" becomes "125050".
						PaymentReq.getKullanilacakPuanBilgi()[i].setKullanilacakPuan(PaymentReq.getKullanilacakPuanBilgi()[i].getKullanilacakPuan().replace(" ", ""));
						PaymentReq.getKullanilacakPuanBilgi()[i].setKullanilacakPuan(PaymentReq.getKullanilacakPuanBilgi()[i].getKullanilacakPuan().replace(",", ""));
						PaymentReq.getKullanilacakPuanBilgi()[i].setKullanilacakPuan(PaymentReq.getKullanilacakPuanBilgi()[i].getKullanilacakPuan().replace(".", ""));
						String sPuanTipi = StringHelper.PadLeft(Integer.toHexString(PaymentReq.getKullanilacakPuanBilgi()[i].getTip()), 4, '0');
						// Only the last 4 hex digits are kept, so type 5 gives "0005" (00 05) and
						// 0x12345 gives "2345".
						sPuanTipi = sPuanTipi.substring(sPuanTipi.length() - 4);
						byte[] pPuanTipi =Hex.decodeHex(sPuanTipi);
						
						System.arraycopy(pPuanTipi,0, data, bIdx, pPuanTipi.length);
						bIdx += 2;
						// The points are padded to 12 digits, which BCD packs into the 6 bytes
						// copied below.
						byte[] kullanilabilirPuan= BCDUtil.String2Bcd(StringHelper.PadLeft(PaymentReq.getKullanilacakPuanBilgi()[i].getKullanilacakPuan(), 12, '0'));
						System.arraycopy(kullanilabilirPuan,0, data, bIdx, 6);
						bIdx += 6;
					}
				}
				break;
			case 14675230:
			{
				// Only for this operation type is the value sent as raw ISO-8859-9 text, returned
				// at once. For other operation types the case breaks and the value goes to the
				// generic encoding.
				if (PaymentReq.OperationType == 16747128) // yalnızca bu işlem tipinde değer doğrudan ascii olarak gönderilir
				{
					String tmp = String.valueOf(val);
					data = tmp.getBytes("ISO8859_9");
					return data;
				}
				break;
			}
			case 14675458: //Satış Yapılacak Vade Tipi
				if (PaymentReq.TagSaleType != null)
				{
					data = new byte[1];
					data[0] = PaymentReq.TagSaleType.byteValue();
				}
				else return null;
				break;
			case 14675469:
				data = new byte[1];
				data[0] = 0x02;
				break;
			case 14675470: //Tutar
				if (!StringHelper.IsNullOrEmpty(PaymentReq.getTutar()))
				{
					data = new byte[tagInfo.minLength];
					// Separators are removed and the result is padded to 12 digits, e.g. "15,00"
					// becomes "000000001500".
					String tmp = PaymentReq.getTutar().replace(".", "").replace(",", "");
					tmp = StringHelper.PadLeft(tmp, 12, '0');
					data =BCDUtil.String2Bcd(tmp);
				}
				else return null;
				break;
			case 14675475: //Taksit Sayısı
				if (!StringHelper.IsNullOrEmpty(PaymentReq.getTaksitSayisi()) && !StringHelper.isNullOrWhiteSpace(PaymentReq.getTaksitSayisi()))
				{
					// A count of zero or less returns null, so no bytes are produced for the tag.
					if (Integer.parseInt(PaymentReq.getTaksitSayisi().trim()) <= 0) return null;
					data = new byte[1];
					data[0] = (byte)Integer.parseInt(PaymentReq.getTaksitSayisi().trim());
				}
				else return null;
				break;
			case 14675486: //Slip Basım Seçeneği
				data = new byte[1];
				data[0] = (byte) PaymentReq.SlipOption;
				break;
			case 14675490: //Ecr Seçenekleri
				data = new byte[4];
				// A cached hex string takes priority over the EcrOption flags.
				if (StringHelper.IsNullOrEmpty(PaymentReq.EcrSecenekleriHex))
				{
					if (PaymentReq.EcrOption == null) return null;
					//Ecr Options bayraklarıyla doldur
					if (PaymentReq.EcrOption.OtomatikGunSonuKasadanBaslatilacak) data[3] |= 1;
					if (PaymentReq.EcrOption.OtomatikUzaktanYuklemeParametreSadeceKasadanBaslatilacak) data[3] |= 2;
					if (PaymentReq.EcrOption.PosDurumBilgilendirmeMesajiGondersin) data[3] |= 4;
					if (PaymentReq.EcrOption.PosBilgiSorguMesajiGondersin) data[3] |= 8;
					if (PaymentReq.EcrOption.SliplerPostaBasilacak) data[3] |= 0x10;
					if (PaymentReq.EcrOption.UnattendedPos) data[3] |= 0x20;
					if (PaymentReq.EcrOption.TusTakimiKilitlenmesin) data[3] |= 0x40;
					if (PaymentReq.EcrOption.BankaListesindeTumBankaListesiGonderilsin) data[3] |= 0x80;
					if (PaymentReq.EcrOption.BilgiSorguMesajiIcerisindePuanBilgileriGonderilsin) data[2] |= 1;
					if (PaymentReq.EcrOption.GrafikLogoDestekleniyor) data[2] |= 2;
					if (PaymentReq.EcrOption.IadeIslemMenusuDestekleniyor) data[2] |= 4;
					// The result is stored as uppercase hex on the request. A later call on the
					// same request then takes the else branch and reuses it.
					PaymentReq.EcrSecenekleriHex = String.valueOf(Hex.encodeHex(data,false));
					String ecrOpts = StringHelper.PadLeft(PaymentReq.EcrSecenekleriHex, 8, '0');
					data = Hex.decodeHex(ecrOpts);
				}
				else
				{
					String ecrOpts = StringHelper.PadLeft(PaymentReq.EcrSecenekleriHex, 8, '0');
					data = Hex.decodeHex(ecrOpts);
				}
				break;
			case 14675507: //Orjinal Tutar
				if (!StringHelper.IsNullOrEmpty(PaymentReq.OrjinalIslemTutari))
				{
					data = new byte[tagInfo.minLength];
					String tmp = PaymentReq.OrjinalIslemTutari.replace(".", "").replace(",", "");
					tmp = StringHelper.PadLeft(tmp, 12, '0');
					data= BCDUtil.String2Bcd(tmp);
				}
				else return null;
				break;
			case 14675542: //Bakım Modu
			{
				data = new byte[1];
				int bakimModu = 0;
				if (!StringHelper.IsNullOrEmpty(PaymentReq.getBakimModu())) bakimModu = Integer.parseInt(PaymentReq.getBakimModu());
				data[0] = (byte)bakimModu;
				break;
			}
			case 14675544: //Bilgi Sorgu Tipi
				if (PaymentReq.BilgiSorguTipi != null)
				{
					data = new byte[1];
					data[0] = PaymentReq.BilgiSorguTipi.byteValue();
				}
				else return null;
				break;
			case 14676485: //Alt İşlem Tipi
				if (PaymentReq.AltIslemTipi != null)
				{
					data = new byte[1];
					data[0] = PaymentReq.AltIslemTipi.byteValue();
				}
				else return null;
				break;
			case 14676515: //Temassız Öncelikli Banka Listesi
                int idx = 0;
                data = null;
                if (PaymentReq.TemassizOncelikliBankaListesi != null && PaymentReq.TemassizOncelikliBankaListesi.length > 0)
                {
                    // A fixed 200-byte buffer is filled and then trimmed to idx. The layout is a
                    // count byte, then for each bank an AID length byte, the AID bytes and a
                    // 2-byte EFT code.
                    data = new byte[200];
                    data[idx] = (byte)PaymentReq.TemassizOncelikliBankaListesi.length;
                    idx++;
                    for (TemassizOncelikliBanka item : PaymentReq.TemassizOncelikliBankaListesi)
                    {
                        // An AID of "AABBCC" has 6 hex characters and gives a length byte of 3.
                        data[idx] = (byte)(item.Aid.length() / 2);
                        idx++;
                        System.arraycopy(Hex.decodeHex(item.Aid), 0, data, idx, item.Aid.length() / 2);
                        idx += item.Aid.length() / 2;
                        // The EFT code is padded to 4 hex digits, e.g. "62" becomes "0062", which
                        // is 2 bytes.
                        System.arraycopy(Hex.decodeHex(StringHelper.PadLeft(item.BankaEFTKodu, 4, '0')), 0, data, idx, StringHelper.PadLeft(item.BankaEFTKodu, 4, '0').length() / 2);
                        idx += StringHelper.PadLeft(item.BankaEFTKodu, 4, '0').length() / 2;
                    }
                    byte[] nArray = Arrays.copyOfRange(data, 0, idx);
                    data = nArray;
                }
                else return null;
                break;
            case 14676516: //Slip Satırı Karakter Sayısı
				// A value of zero is treated the same as a missing value.
				if (PaymentReq.SlipSatiriKarakterSayisi != null && PaymentReq.SlipSatiriKarakterSayisi.intValue() != 0)
				{
					data = new byte[1];
					data[0] = PaymentReq.SlipSatiriKarakterSayisi.byteValue();
				}
				else return null;
				break;
		}

		// A null val leaves data null, so the method returns null.
		if (data == null && val != null)
		{
			if (tagInfo.type== ValueType.bcd)
			{
				String tmp = String.valueOf(val);
				// The value is padded to minLength*2 digits because BCD holds two digits per byte.
				tmp = StringHelper.PadLeft(tmp, tagInfo.minLength * 2, '0');
				data = BCDUtil.String2Bcd(tmp);
			}
			else if (tagInfo.type== ValueType.ascii)
			{
				String tmp = String.valueOf(val);
			    data = tmp.getBytes("ISO8859_9");
			}
			else if (tagInfo.type== ValueType.RawByte)
			{
				String hexString =String.valueOf(val);
				try {
                data = Hex.decodeHex(hexString);
				}
				catch (Exception e)
				{
					// Invalid hex is reported as D10Exception code 17.
					throw new D10Exception(17, "Istek Mesajinda Eksik veya Hatali Alan");
				}
                // The decoded length is recorded on tagInfo as the tag's variable length.
                tagInfo.variableLen = data.length;
			}
		}
		return data;
	}

}
