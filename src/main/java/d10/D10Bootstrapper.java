/*
 * Prepares the POS ECR option bytes before a transaction and sends them to the device when needed.
 * Boot reads the static Current* fields set by the caller, skips configuration transactions, and
 * calls SetInternalConfig on the first run, on a payment with a new RRN, or on the start step of
 * an advanced payment. SetInternalConfig merges configuration, the stored database value and the
 * current flags into a hex string, and SetEcrOptions sends it as an internal configuration request
 * through D10MsgGenerator.
 */
package d10;

import apiresources.D10Request;
import apiresources.D10Response;
import apiresources.Result;

import db.D10Config;
import db.D10DbOperations;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;

import utils.D10Configuration;
import utils.StringHelper;

/// <summary>
/// D10 entegrasyonu icin POS ECR opsiyonlarini hazirlar ve gerekirse POS'a set eder.
/// </summary>
public class D10Bootstrapper
{
	
	public static D10Request PaymentRequest;
	
	/**
	 * While false, every non-configuration Boot runs SetInternalConfig, which then persists the
	 * slip bit and always sends the options.
	 */
	public static boolean BootstrapCalled;
	
	/**
	 * Compared with "odeme", "gelismisodeme" and "konfigurasyon"; once booted, any other value
	 * leaves the POS options untouched.
	 */
	public static String CurrentTxnType;
	public static String CurrentRrn;
	public static boolean CurrPosDurumBilgilendirmeGondersinMi;
	public static boolean CurrBilgiSorguIcindePuanGonderilsinMi;
	public static String CurrGelismisOdemeAdimi;
	
	public static String LastRrn = "";
	/**
	 * Hex string last sent to the POS; after the first run, options are sent only when the newly
	 * built string differs from it.
	 */
	public static String LastEcrOptions;

	public static int LastResponseTag		= -1 ;
	
	public static void Boot() throws Exception  {
		D10LogUtil.StepLog("Boot");
		
		D10LogUtil.InfoLog("BootstrapCalled       : "+ (BootstrapCalled)) ;
		D10LogUtil.InfoLog("CurrentRequest        : "+ (CurrentTxnType)) ;
		D10LogUtil.InfoLog("CurrentRrn            : "+ (CurrentRrn)) ;
		
		D10LogUtil.InfoLog("LastRrn               : "+ (LastRrn)) ;
		D10LogUtil.InfoLog("LastEcrOptions        : "+ (LastEcrOptions)) ;
		
		if (StringHelper.Equals (CurrentTxnType , "odeme") )
			D10LogUtil.InfoLog("Durum Bilgilendirme   : "+ (CurrPosDurumBilgilendirmeGondersinMi)) ;
		else if (StringHelper.Equals (CurrentTxnType , "gelismisodeme") )
		{
			D10LogUtil.InfoLog("Gelismis Odeme Adimi  : "+ (CurrGelismisOdemeAdimi)) ;
			if (StringHelper.Equals (CurrGelismisOdemeAdimi , "odemebaslat") ){
				D10LogUtil.InfoLog("Durum Bilgilendirme   : "+ (CurrPosDurumBilgilendirmeGondersinMi)) ;
				D10LogUtil.InfoLog("Puan Bilgileri        : "+ (CurrBilgiSorguIcindePuanGonderilsinMi)) ;
				D10LogUtil.InfoLog("Bilgi Sorgu           : "+ ("true")) ;
			}
		}
		
		/// sadece konfig cagirsa bir daha set edilmeye gerek yok
		if (StringHelper.Equals (CurrentTxnType , "konfigurasyon") )
			return;
		
		
		/// uygulama calistiktan sonraki ilk servis ise pos opsiyonlarini set et
		if (!BootstrapCalled)
			SetInternalConfig();
		else
		{
			
			// A booted payment reconfigures only when its RRN differs from LastRrn, so repeated
			// calls for the same payment reuse the options already on the POS.
			if (StringHelper.Equals (CurrentTxnType , "odeme") )
			{
				if (!StringHelper.Equals (CurrentRrn , LastRrn)){
					SetInternalConfig();
				}
			}
			else if (StringHelper.Equals (CurrentTxnType , "gelismisodeme") )
			{
				// Only the start step of an advanced payment changes options; other steps leave
				// the POS as it is.
				if (StringHelper.Equals (CurrGelismisOdemeAdimi , "odemebaslat") ){
					
					SetInternalConfig(); 
				}
			}
		}
	}
	
	public static void SetInternalConfig() throws Exception {
		
		D10LogUtil.StepLog("SetInternalConfig");
		
		EcrOptions ecrOptions = new EcrOptions();
		ecrOptions.SliplerPostaBasilacak 				= D10Configuration.SliplerPostaBasilacak ;
		if (StringHelper.Equals (CurrentTxnType , "odeme") )
		{
			ecrOptions.PosDurumBilgilendirmeMesajiGondersin = CurrPosDurumBilgilendirmeGondersinMi; 
		}
		else if (StringHelper.Equals(CurrentTxnType, "gelismisodeme"))
		{
			if (StringHelper.Equals(CurrGelismisOdemeAdimi, "odemebaslat"))
			{
				ecrOptions.PosDurumBilgilendirmeMesajiGondersin = CurrPosDurumBilgilendirmeGondersinMi ; 
				ecrOptions.BilgiSorguMesajiIcerisindePuanBilgileriGonderilsin = CurrBilgiSorguIcindePuanGonderilsinMi; 
				ecrOptions.PosBilgiSorguMesajiGondersin = true;
			}
		}
		
		
		//check db data
		D10Config dbConfig = D10DbOperations.GetEcrOptions();
		// An empty stored value falls back to a four-byte default buffer; bytes 2 and 3 are
		// indexed below, so a stored value must decode to at least four bytes.
		boolean IsNullDbEcrOption = StringHelper.IsNullOrEmpty(dbConfig.EcrOptions);
		
		byte[] byteHexEcrOptions = IsNullDbEcrOption ? Hex.decodeHex("00000000") : Hex.decodeHex(dbConfig.EcrOptions);

		// Only the slip bit is persisted, and the per-transaction bits are set after the save so
		// they never reach the database. Example: empty database, slips on, payment with status
		// messages: byte 3 becomes 0x10 and "00000010" is saved, then 0x04 is added and "00000014"
		// is sent.
		if (IsNullDbEcrOption || !BootstrapCalled) {
			
			// byte 3, bit 0x10: slipler POS'ta basilacak
			if (ecrOptions.SliplerPostaBasilacak) {
				byteHexEcrOptions[3] |= 0x10;
			} else
				byteHexEcrOptions[3] = (byte) (byteHexEcrOptions[3] & 0xef);
			
			dbConfig.EcrOptions = Hex.encodeHexString(byteHexEcrOptions);

			D10DbOperations.SaveEcrOptions(dbConfig);
		}
		
		
		if (StringHelper.Equals(CurrentTxnType, "odeme")) {
			if (ecrOptions.PosDurumBilgilendirmeMesajiGondersin)
				byteHexEcrOptions[3] |= 0x04;
			else
				byteHexEcrOptions[3] = (byte) (byteHexEcrOptions[3] & 0xfb);
		}

		if (StringHelper.Equals(CurrentTxnType, "gelismisodeme") && StringHelper.Equals(CurrGelismisOdemeAdimi, "odemebaslat"))
		{
			if (ecrOptions.PosDurumBilgilendirmeMesajiGondersin)
				byteHexEcrOptions[3] |= 0x04;
			else
				byteHexEcrOptions[3] = (byte) (byteHexEcrOptions[3] & 0xfb);

			// Byte 2 bit 0x01 requests point data inside the info query; byte 3 bit 0x08 enables
			// the info query, always set here since the flag was forced true above.
			if (ecrOptions.BilgiSorguMesajiIcerisindePuanBilgileriGonderilsin)
				byteHexEcrOptions[2] |= 0x01;
			else
				byteHexEcrOptions[2] &= 0xfe;

			if (ecrOptions.PosBilgiSorguMesajiGondersin)
				byteHexEcrOptions[3] |= 0x08;
			else
				byteHexEcrOptions[3] &= 0xf7;
		}
		
		
		String CurrentEcrOptions  = Hex.encodeHexString(byteHexEcrOptions);
		D10LogUtil.InfoLog("CurrentEcrOptions: "+ CurrentEcrOptions);


		/// opsiyonlar ilk cagrida ya da son gonderilenden farkliysa POS'a gonderilir
		if (!BootstrapCalled || !StringHelper.Equals(LastEcrOptions, CurrentEcrOptions))
		{
			D10LogUtil.InfoLog("LastEcrOptions ile CurrentEcrOptions farkli");
			D10Response ecrResult = SetEcrOptions(ecrOptions, CurrentEcrOptions, dbConfig);
			// A non-zero result code aborts the transaction with error 96.
			if (ecrResult.getResult().getResultCode() != 0 )
				throw new D10Exception(96, "POS üzerinde ECR options ayarlanamadı. POS üzerindeki D10 ayarları, Seri port kullanılıyorsa Verifone USB com driver ayarları, Ethernet kullanılıyorsa ip ayarları, fiziksel bağlantı noktası ayarları kontrol edilmelidir. D10Integration Geliştirici Kılavuzu dokümanını inceleyiniz.")  ;
		}	
		else D10LogUtil.InfoLog("LastEcrOptions ile CurrentEcrOptions ayni");
	
}
	
	
	
	
	/* POS'a konfigurasyon istegi gondererek ECR opsiyonlarini set eder. */
	private static D10Response SetEcrOptions(EcrOptions ecrOptions, String CurrentEcrOptions, D10Config dbConfig) throws Exception {
		
		D10LogUtil.StepLog("SetEcrOptions");
		D10Response resp = new D10Response();
		
		resp = new D10Response() ; 
		resp.setResult(new Result());
		resp.setPaymentDataList(new ArrayList<>());
		resp.setReceiptInfo(new ArrayList<>());
		resp.setPaymentCompleted(false);
		
		// A "konfigurasyon" request marked internal, carrying the ready hex string and device data
		// from the stored config, with a 32-character reference made from a UUID without dashes.
		D10Request req = new D10Request();
		req.IsInternalConfigCall		= true ;
		req.EcrOption 					= ecrOptions;
		req.EcrSecenekleriHex			= CurrentEcrOptions;
		req.setIslemTipi("konfigurasyon");
		req.setIstekReferansNumarasi(UUID.randomUUID().toString().replace("-", ""));
		req.setAcquirerBankaId(dbConfig.AcquirerId);
		req.HariciCihazUreticiMarkasi = dbConfig.HariciCihazUreticiMarkasi ;
		req.HariciCihazModeli = dbConfig.HariciCihazModeli ;
		req.HariciCihazSeriNumarasi = dbConfig.HariciCihazSeriNumarasi ;
		req.HariciCihazUygulamaVersiyonu = dbConfig.HariciCihazUygulamaVersiyonu ;
		resp.setResult(new Result());

		D10MsgGenerator op = new D10MsgGenerator(req);
		op.DoD10Operation(resp);
				
		// The result code is forced to zero after the operation, so a failure surfaces only
		// through lastDahiliHataKodu, raised as error 3.
		resp.setResult(new Result(0));
		
		if(resp.lastDahiliHataKodu != 0)
			throw new D10Exception(3,"Ecr option setleme dahili hata kodu hatasi");
		
		return resp;
	}
	
}
