/*
 * Splits a hex string into fixed-size GunSonuBilgi records. Each record is 36 bytes, or 39 when a
 * batch number follows, and the size is picked from the total length. Fields are then cut at fixed
 * offsets: some are kept as raw hex, and the rest are hex-decoded and passed through
 * Utilities.D10Bin2Str.
 */
package apiresources;

import d10.D10LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.annotate.JsonProperty;

import utils.Utilities;

public class GunSonuBilgi {
    private static int instanceWithoutBatchLength = 36;
    private static int instanceWithBatchLength = 39;

    @JsonProperty("AcquirerId")
    public String AcquirerId;

    @JsonProperty("MerchantId")
    public String MerchantId;

    @JsonProperty("TerminalId")
    public String TerminalId;

    @JsonProperty("DahiliHataKodu")
    public String DahiliHataKodu;

    @JsonProperty("ToplamIslemSayisi")
    public String ToplamIslemSayisi;

    @JsonProperty("Tutar")
    public String Tutar;

    @JsonProperty("BatchNo")
    public String BatchNo;

    public static ArrayList<GunSonuBilgi> GetGunsonuList(String hexVal) throws UnsupportedEncodingException, DecoderException {
        ArrayList<GunSonuBilgi> gunSonuList = new ArrayList<GunSonuBilgi>();
        int hexInstanceLength = 0;
        // The 39-byte size (78 hex chars) is tried first, so a length divisible by both sizes,
        // such as 936, reads as 12 batch records rather than 13 without. An empty string passes
        // this check and yields an empty list.
        if (hexVal.length() % (instanceWithBatchLength * 2) == 0) {
            hexInstanceLength = instanceWithBatchLength * 2;
        } else if (hexVal.length() % (instanceWithoutBatchLength * 2) == 0) {
            hexInstanceLength = instanceWithoutBatchLength * 2;
        } else {
            D10LogUtil.log.warn(String.format("can not parse gunsonu list. length of incoming data is not supported data :%1$s", hexVal));
            // A length that fits neither size returns null rather than an empty list.
            return null;
        }
        int idx = 0;
        for (int i = 0; i < hexVal.length(); i += hexInstanceLength) {
            String subGunsonu = hexVal.substring(i, i + hexInstanceLength);
            GunSonuBilgi gunSonu = new GunSonuBilgi();
            // Offsets are in hex chars. The acquirer (0-4), error code (50-54) and amount (60-72)
            // stay raw hex; the merchant (4-34), terminal (34-50) and count (54-60) are decoded,
            // and Hex.decodeHex throws DecoderException on invalid hex.
            idx = 0;
            gunSonu.AcquirerId = subGunsonu.substring(idx, idx + 4);
            idx += 4;
            gunSonu.MerchantId = Utilities.D10Bin2Str(Hex.decodeHex(subGunsonu.substring(idx, idx + 30)));
            idx += 30;
            gunSonu.TerminalId = Utilities.D10Bin2Str(Hex.decodeHex(subGunsonu.substring(idx, idx + 16)));
            idx += 16;
            gunSonu.DahiliHataKodu = subGunsonu.substring(idx, idx + 4);
            idx += 4;
            gunSonu.ToplamIslemSayisi = Utilities.D10Bin2Str(Hex.decodeHex(subGunsonu.substring(idx, idx + 6)));
            idx += 6;
            gunSonu.Tutar = subGunsonu.substring(idx, idx + 12);
            idx += 12;
            if (hexInstanceLength == instanceWithBatchLength * 2) {
                // Here hexInstanceLength - 6 is 72, so the batch number is the final 6 hex chars,
                // kept undecoded.
                gunSonu.BatchNo = subGunsonu.substring(hexInstanceLength - 6, hexInstanceLength - 6 + 6);
            }
            gunSonuList.add(gunSonu);
        }
        return gunSonuList;
    }
}
