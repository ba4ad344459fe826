/*
 * Defines the integer result codes used by the D10 code, together with a map from each code to a
 * Turkish description. D10ResponseParser throws SystemError for malformed frames and
 * D10FlowDidNotFinishedSuccessfully for unexpected responses. The codes run from 0 to 20 with 13
 * skipped, plus 96.
 */
package d10;

import java.util.HashMap;

public class ErrorCodes {
	public static final int Success = 0;
	public static final int FailedToOpenComminicationLink = 1;
	public static final int CouldNotGetRequiredTagFromPos = 2;
	public static final int D10FlowDidNotFinishedSuccessfully = 3;
	public static final int PriceFieldFormatError = 4;
	public static final int EotError = 5;
	public static final int AckTimeoutError = 6;
	public static final int MsgTimeoutError = 7;
	public static final int PaymentFailed = 8;
	public static final int RrnCanNotBeEmpty = 9;
	public static final int RrnMustBeUnique = 10;
	public static final int RrnDoesNotExist = 11;
	public static final int FinancialStatusOfTransactionCanNotBeDetermined = 12;
	public static final int UnexpectedQueryTransactionResponse = 14;
	public static final int ErrThereIsAOngoingRequest = 15;
	public static final int PriceIsMustError = 16;
	public static final int RequestMissingOrIncorrectField = 17;
	public static final int UnexpectedReversalResponse = 18;
	public static final int CancellationRequestByRequest = 19;
	public static final int FrameError = 20;
	public static final int SystemError = 96;

	/**
	 * Built with double-brace initialization: an anonymous HashMap subclass whose instance
	 * initializer puts one entry per constant. The map is public, static and mutable, and
	 * HashMap.get returns null for a code without an entry, such as 13.
	 */
	public static final HashMap<Integer, String> ResultDesc = new HashMap<Integer, String>() {
		{
			put(Success, "Basarili");
			put(FailedToOpenComminicationLink, "D10 iletisim hatasi. POS ile iletisim kurulamadi.");
			put(CouldNotGetRequiredTagFromPos,	"POS'tan beklenen tag alinamadi.");
			put(D10FlowDidNotFinishedSuccessfully, "D10-POS akisi basarili bitmedi. Detaylar icin POS uzerindeki talimatlar takip edilebilir.");
			put(PriceFieldFormatError, "Tutar format hatasi. Ornek tutar 1,23");
			put(EotError, "Mesajlasma POS Tarafindan Sonlandirildi.");
			put(AckTimeoutError, "Islem Zaman Asimina Ugradi. POS'tan Onay Alinamadi.");
			put(MsgTimeoutError, "Islem Zaman Asimina Ugradi. POS'tan Cevap Alinamadi.");
			put(PaymentFailed, "Odeme basarisiz oldu. Hata detayi icin lutfen banka cevap kodu (DFEE26) ve dahili hata kodu (DFEE29) alanlarini inceleyiniz.");
			put(RrnCanNotBeEmpty, "Istek referans numarasi bos olamaz.");
			put(RrnMustBeUnique, "Istek referans numarasi unique olmali.");
			put(RrnDoesNotExist, "Istek referans numarasi bulunamadi.");
			put(FinancialStatusOfTransactionCanNotBeDetermined, "Islemin finansal durumu belirlenemedi. Islem sorgusu ile durum sorgulamasi yapilmasi gerekiyor.");
			put(UnexpectedQueryTransactionResponse, "IslemSorgu'dan beklenmeyen dahili hata kodu alindi.");
			put(ErrThereIsAOngoingRequest, "Ayni anda sadece bir istek gonderilebilir.");
			put(PriceIsMustError, "Tutar alani zorunludur.");
			put(RequestMissingOrIncorrectField, "Istek Mesajinda Eksik veya Hatali Alan");
			put(UnexpectedReversalResponse, "Teknik iptalde POS'tan beklenmeyen dahili hata kodu alindi.");
			put(CancellationRequestByRequest, "Istegin kesilmesi istendi.");
			put(FrameError, "Paket POS'a Dogru Sekilde Iletilemedi. Gonderilen Paket Hatali.");
			put(SystemError, "Beklenmeyen sistem hatasi. Hata detayi icin loglar incelenmeli.");
		}
	};

}
