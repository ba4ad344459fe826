package d10.constants;

import java.util.HashMap;

/**
 * Tags of the fields as integers and their texts or some information.
 */

public class TagsOfFields {
	/** Tag numarasini belirler: TIO PROTOKOLU. Islem tipleri */
	public final static int TAG_ODEMEALMA_ISTEK = 0xFF8A72;
	/**
	 * Each response tag is its request tag with bit 0x000400 set, so 0xFF8A72 | 0x000400 =
	 * 0xFF8E72. Every ISTEK/CEVAP pair below follows this rule, so a new pair has to keep it.
	 */
	public final static int TAG_ODEMEALMA_CEVAP = 0xFF8E72;
	/** Tag numarasini belirler: TIO PROTOKOLU. Islem tipleri */
	public final static int TAG_KAYDET_ISTEK = 0xFF8A7B;
	public final static int TAG_KAYDET_CEVAP = 0xFF8E7B;
	/** Tag numarasini belirler: TIO PROTOKOLU. Islem tipleri */
	public final static int TAG_YAZDIR_ISTEK = 0xFF8A7E;
	public final static int TAG_YAZDIR_CEVAP = 0xFF8E7E;
	/** Tag numarasini belirler: TIO PROTOKOLU. Islem tipleri */
	public final static int TAG_YAZICISATIRYAZDIR_ISTEK = 0xFF8A73;

	/**
	 * These request and response tags follow the same 0x000400 rule, for example 0xFF8A79 and
	 * 0xFF8E79. YaziciSatirYazdir and BakimBaslat have only a request constant here.
	 */
	public final static int TAG_BILGISORGU_ISTEK = 0xFF8A79;
	public final static int TAG_BILGISORGU_CEVAP = 0xFF8E79;
	public final static int TAG_EKNUSHAAL_ISTEK = 0xFF8A74;
	public final static int TAG_EKNUSHAAL_CEVAP = 0xFF8E74;
	public final static int TAG_GUNSONU_ISTEK = 0xFF8A75;
	public final static int TAG_GUNSONU_CEVAP = 0xFF8E75;
	public final static int TAG_BANKALISTESI_ISTEK = 0xFF8A7D;
	public final static int TAG_BANKALISTESI_CEVAP = 0xFF8E7D;
	public final static int TAG_DURUMBILGILENDIRME_ISTEK = 0xFF8A7F;
	public final static int TAG_DURUMBILGILENDIRME_CEVAP = 0xFF8E7F;
	public final static int TAG_KONFIGURASYON_ISTEK = 0xFF8A70;
	public final static int TAG_KONFIGURASYON_CEVAP = 0xFF8E70;
	public final static int TAG_BAKIMBASLAT_ISTEK = 0xFF8A76;
	public final static int TAG_ISLEMSORGU_ISTEK = 0xFF8A71;
	public final static int TAG_ISLEMSORGU_CEVAP = 0xFF8E71;
	/**
	 * Teknik iptal has the same low byte, 0x71, as IslemSorgu. Only the middle byte tells them
	 * apart (0x9A against 0x8A), so matching on the low byte alone confuses the two. The response
	 * bit rule still holds: 0xFF9A71 | 0x000400 = 0xFF9E71.
	 */
	public final static int TAG_TEKNIKIPTAL_ISTEK = 0xFF9A71;
	public final static int TAG_TEKNIKIPTAL_CEVAP = 0xFF9E71;
	public final static int TAG_SERBESTMESAJ_ISTEK = 0xFF8A78;
	public final static int TAG_SERBESTMESAJ_CEVAP = 0xFF8E78;
	/** Mesaj sira numarasi */
	public final static int TAG_MESAJSIRANO = 0xDF8208;
	/** Finansal islemlerde ilgili islemin tutarini belirler. */
	public final static int TAG_TUTAR = 0xDFEE0E;
	/** Islem tipi. */
	public final static int TAG_ISLEMTIPI = 0xDFEE02;
	/** Acquirer ID. */
	public final static int TAG_ACQUIRERID = 0xDFEE06;
	/** Kart hangi sirketince basilmis ise onun ID si. */
	public final static int TAG_ISSUERID = 0xDFEE07;
	/** Otorizasyon kodu. */
	public final static int TAG_OTORIZASYONKODU = 0xDFEE1D;
	/** Referans numarasi. */
	public final static int TAG_REFERANSNO = 0xDFEE30;
	/** Islem tarihi. */
	public final static int TAG_ISLEMTARIHI = 0xDFEE11;
	/** Islem saati. */
	public final static int TAG_ISLEMSAATI = 0xDFEE12;
	/** Merchant ID. */
	public final static int TAG_MERCHANTID = 0xDFEE08;
	/** Terminal ID. */
	public final static int TAG_TERMINALID = 0xDFEE09;
	/** Tutarin ondalik hane yeri. */
	public final static int TAG_ONDALIKHANEYERI = 0xDFEE0D;
	/** Yapilmak istenen taksit odeme islemlerinde ilgili taksit sayisi belirtilir. */
	public final static int TAG_TAKSITSAYISI = 0xDFEE13;
	/** Islemin uygulanacagi para biriminin kodu. */
	public final static int TAG_KURKODU = 0xDFEE0C;
	/** Ilgili islemin uygulanmasi icin gonderilen opsiyonlarin bir araya getirilmis halidir. */
	public final static int TAG_ECROPTIONS = 0xDFEE22;
	/** Odemenin gerceklesecegi POS terminalinin Batch numarasi. */
	public final static int TAG_BATCHNO = 0xDFEE0A;
	/** Odemenin gerceklesmesini saglayan ziyaretcinin bulundugu POS’a (YOKA) atanan (mutabakat icin verilen sıra no) sıra numarası. */
	public final static int TAG_STANNO = 0xDFEE0B;
	/** Cevap kodu (2 karakter). */
	public final static int TAG_CEVAPKODU = 0xDFEE26;
	/** Kartla yapilabilecek katilim modeli (Chipli, Temassiz, Manyetik Seritli) hakkinda bilgi saglar. */
	public final static int TAG_POSEM = 0xDFEE59;
	/** Islem icin kullanilmis olan kart numarasini belirler. */
	public final static int TAG_KARTNO = 0xDFEE10;
	/** Islemin hangi tip kartlar icin yapildigini belirler. */
	public final static int TAG_KARTTIPI = 0xDFEE0F;
	/** Islemin sonucuna iliskin bilgi mesajidir. */
	public final static int TAG_ISLEMSONUCMESAJI = 0xDFEE28;
	/** Backend taraflı hata kodlarıdır. */
	public final static int TAG_DAHILIHATAKODU = 0xDFEE29;

	/** PuanBilgilendirme bloğu */
	public final static int TAG_PUANBILGI = 0xDFED0B;
	/** PuanBilgilendirme senaryolarında kampanya/puan seçiminde kullanıcının seçtiği puan tipinin belirlenmesi için kullanılır. */
	public final static int TAG_PUANSECIM = 0xDFED1B;
	/** Islem sonucu donen kullanılabilir puan tutarını belirler (Tutar 10luk kur formatında ondalık hane yeri ile birlikte verilir). */
	public final static int TAG_KULLANILABILIRPUAN = 0xdfee14;
	/** Islem sonucu donen yapılan islemde kullanıldıgı puanın tutarını belirler (Tutar 10luk kur formatında ondalık hane yeri ile birlikte verilir). */
	public final static int TAG_KULLANILANPUAN = 0xdfee16;
	/** Kullanılan Puan Tipi bilgisi */
	public final static int TAG_PUANTIPI = 0xDFEE53;
	/** Islem sonucu donen kullanılan puan tanimi bilgisidir */
	public final static int TAG_PUANTANIMI = 0xdfee17;
	/** İndirim bloğu */
	public final static int TAG_INDIRIMBILGI = 0xdfed0c;
	/** Islem sonucu donen indirim tipi bilgisine karsilik gelir. */
	public final static int TAG_INDIRIMTIPI = 0xDFEE60;
	/** Islem sonucu donen indirim tanimi bilgisidir. */
	public final static int TAG_INDIRIMTANIMI = 0xdfee19;
	/** Islem sonucu donen kullanılabilir indirim tutarını belirler (Tutar 10luk kur formatında ondalık hane yeri ile birlikte verilir). */
	public final static int TAG_KULLANILABILIRINDIRIM = 0xdfee15;
	/** Islem sonucu donen yapılan islemde kullanıldıgı indirimin tutarını belirler (Tutar 10luk kur formatında ondalık hane yeri ile birlikte verilir). */
	public final static int TAG_KULLANILANINDIRIM = 0xdfee18;
	/** POS ta bahsi gecen kartin hangi AP üzerinden kullanilacagini belirler. */
	public final static int TAG_AID = 0xdfee57;
	/** Eldeki kartların okutulması sonrası POSta bahsi gecen kart için ön(ya da son) kullanıcı arabirimi ekranlarının basılması gerektiğine dair bilgi verilir. */
	public final static int TAG_UYGULAMAAKISBILGISI = 0xdfee44;
	/** Slip basılması için MBP ye gönderilecek olan slip tipi bilgisini içerir. */
	public final static int TAG_SLIPTIPI = 0xDFEE1E;
	/** Slip basılması için MBP ye gönderilecek olan kitapçık numarasını belirtir. */
	public final static int TAG_SLIPBLOKNO = 0xDFEE20;
	/** Slip içeriği */
	public final static int TAG_SLIPBLOGU = 0xDFEE21;
	/** MBP ye gönderilecek olan bilgi sorgulama fonksiyonunu belirler. */
	public final static int TAG_BILGISORGUTIPI = 0xDFEE58;
	/** MBP ye ECR den gönderilen protokol versiyonunu belirler. */
	public final static int TAG_ECRPROTOKOLVERSIYONU = 0xDFEE52;
	/** Islem tipi listesi. */
	public final static int TAG_ISLEMTIPILISTESI = 0xdfed0e;
	/** ECR Den MBP ye gönderilecek olan bakima dair işlemin tipini belirler. */
	public final static int TAG_BAKIMTIPI = 0xDFEE56;
	/** Gün sonu bilgilerini içeren blok. */
	public final static int TAG_GUNSONUBILGILERI = 0xdfed0d;
	/** Ad Hoc Uygulama Listesi */
	public final static int TAG_UYGULAMALISTESI = 0xdfed0f;
	/** Toplam islem sayisi. */
	public final static int TAG_TOPLAMISLEMSAYISI = 0xDFEE50;
	/** Uygulama versiyon bilgisi. */
	public final static int TAG_UYGULAMAVERSIYONBILGISI = 0xDFEE55;
	/** Kart prefix (bin) bilgisini belirler. */
	public final static int TAG_KARTPREFIX = 0xDFEE54;
	/** Lokal saat bilgisi. */
	public final static int TAG_LOKALSAAT = 0xDF280A;
	/** Lokal tarih bilgisi. */
	public final static int TAG_LOKALTARIH = 0xDF2809;

	/** Slip satırı karakter sayısı */
	public final static int TAG_SLIPROW_CHARACTER_COUNT = (0xDFF224);
	/** Belbim komutu payLoad formatı */
	public final static int TAG_BELBIM_COMMAND_DATA = (0xDFF219);
	/** Belbim TCP istek payLoad formatı */
	public final static int TAG_BELBIM_REQUEST_DATA = (0xDFF220);
	/** İmza satırı */
	public final static int TAG_IMZA_SATIRI = (0xDFF222);
	/** Dolar veya avro işlemlerinde dönen orjinal işlem tutarı */
	public final static int TAG_ORJINAL_ISLEM_TUTARI = (0xDFEE33);
	/** Ekran varsa anlık para puan işlemi için kampanya içeriği yoksa müşteriye sorulması gereken soru ve cevapları içerir */
	public final static int TAG_ESNEK_VERI = (0xDFED1E);
	/** TRX_GuvenliKoparmaSifresi */
	public final static int TAG_GuvenliKoparmaSifresi = (0xDFF228);
	/** TRX_TEMASSIZ_BANKA_SECIMI */
	public final static int TAG_TEMASSIZ_BANKA_SECIMI = (0xDFF223);
	/** TRX_TelefonNo */
	public final static int TAG_TELEFON_NO = (0xDFF221);

	/* Harici cihaz islemleri (EshopPos islemleri) */
	public final static int HariciCihazUreticiMarkasi = 0xDFC10A;
	/**
	 * These external device tags sit in the DFC10x and DFF2xx ranges. HariciCihazUygulamaVersiyonu
	 * is the exception and sits in the DFEE range.
	 */
	public final static int HariciCihazModeli = 0xDFC10B;
	public final static int HariciCihazSeriNumarasi = 0xDFC10C;
	public final static int HariciCihazUygulamaVersiyonu = 0xDFEE40;
	public final static int HariciReferansNo = 0xDFF211;
	public final static int HariciIsyeriNo = 0xDFF212;
	public final static int KurumKodu = 0xDFF204;
	/**
	 * AltIslemTipi has the same number, 0xDFF205, as tagMNGR_EXTERNAL_TRAN_TYPE. A switch over tag
	 * numbers cannot take both as separate cases.
	 */
	public final static int AltIslemTipi = 0xDFF205;
	public final static int ProfitCenter = 0xDFF216;
	public final static int HariciIslemIsmi = 0xDFF217;
	public final static int HariciKurumKodu = 0xDFF229;
	public final static int SaticiIbanNumarasi = 0xDFF208;
	public final static int SaticiUnvanBilgisi = 0xDFF209;
	
	/** Mesaj sıra numarasının uzunlugu */
	public final static int LEN_MESAJSIRANO = 3;
	/** ZNO uzunlugu */
	public final static int LEN_ZNO = 2;
	/** Fis no uzunlugu */
	public final static int LEN_FISNO =	3;
	/**  Eku no uzunlugu */
	public final static int LEN_EKUNO =	2;
	/** Islem tutarının uzunlugu */
	public final static int LEN_TUTAR = 6;
	/** Islem tipinin uzunlugu */
	public final static int LEN_ISLEMTIPI = 1;
	/** AcquierID no uzunlugu */
	public final static int LEN_ACQUIRERID = 2;
	/** IssuerID no uzunlugu */
	public final static int LEN_ISSUERID = 2;
	/** OtorizasyonKodu no uzunlugu */
	public final static int LEN_OTORIZASYONKODU = 6;
	/** ReferansNo uzunlugu */
	public final static int LEN_REFERANSNO = 10;
	/** IslemTarihi  uzunlugu */
	public final static int LEN_ISLEMTARIHI = 3;
	/** IslemSaati  uzunlugu */
	public final static int LEN_ISLEMSAATI = 3;
	/** MerchantID  uzunlugu */
	public final static int LEN_MERCHANTID = 15;
	/** TerminalID  uzunlugu */
	public final static int LEN_TERMINALID = 8;
	/** Ondalik Hane Yeri uzunlugu */
	public final static int LEN_ONDALIKHANEYERI = 1;
	/** TaksitSayisi  uzunlugu */
	public final static int LEN_TAKSITSAYISI = 1;
	/** KurKodu uzunlugu */
	public final static int LEN_KURKODU = 2;
	/** ECROptions  uzunlugu */
	public final static int LEN_ECROPTIONS = 4;
	/** BatchNo  uzunlugu */
	public final static int LEN_BATCHNO = 3;
	/** Stan No uzunlugu */
	public final static int LEN_STANNO = 3;
	/** CevapKodu  uzunlugu */
	public final static int LEN_CEVAPKODU = 2;
	/** PosEM uzunlugu */
	public final static int LEN_POSEM = 1;
	/** KartNo uzunlugu */
	public final static int LEN_KARTNO = 15;
	/** KartTipi uzunlugu */
	public final static int LEN_KARTTIPI = 1;
	/** IslemSonucMesaji uzunlugu */
	public final static int LEN_ISLEMSONUCMESAJI = 10;
	/** DahiliHataKodu uzunlugu */
	public final static int LEN_DAHILIHATAKODU = 2;

	/** TLV hanesi PuanBilgi */
	public final static int LEN_PUANBILGI = 28;
	/** PuanBilgi.Kazanilan  uzunlugu */
	public final static int LEN_KAZANILANPUAN = 6;
	/** PuanBilgi.Kullanilan uzunlugu */
	public final static int LEN_KULLANILANPUAN = 6;
	/** KullanilabilirPuan : PuanBilgi.Kullanilabilir uzunlugu */
	public final static int LEN_KULLANILABILIRPUAN = 6;
	/** PuanTipi uzunlugu */
	public final static int LEN_PUANTIPI = 2;
	/** PuanTanimi uzunlugu */
	public final static int LEN_PUANTANIMI = 20;
	/** TLV hanesi IndirimBilgi */
	public final static int LEN_INDIRIMBILGI = 6;
	/** IndirimBilgi.IndirimTipi uzunlugu */
	public final static int LEN_INDIRIMTIPI = 1;
	/** IndirimBilgi.Aciklama uzunlugu */
	public final static int LEN_INDIRIMTANIMI = 20;
	/** IndirimBilgi.Kullanilabilir uzunlugu */
	public final static int LEN_KULLANILABILIRINDIRIM = 6;
	/** IndirimBilgi.Kullanilan uzunlugu */
	public final static int LEN_KULLANILANINDIRIM = 6;
	/** AID uzunlugu */
	public final static int LEN_AID	= 14;
	/** UygulamaAkisBilgisi uzunlugu */
	public final static int LEN_UYGULAMAAKISBILGISI = 1;
	/** SlipTipi uzunlugu */
	public final static int LEN_SLIPTIPI = 1;
	/** SlipBlokNo uzunlugu */
	public final static int LEN_SLIPBLOKNO = 1;
	/** SlipBlogu uzunlugu */
	public final static int LEN_SLIPBLOGU = 41;
	/** BilgiSorguTipi uzunlugu */
	public final static int LEN_BILGISORGUTIPI = 1;
	/** EcrProtokolVersiyonu uzunlugu */
	public final static int LEN_ECRPROTOKOLVERSIYONU = 1;
	/** IslemTipiListesi uzunlugu */
	public final static int LEN_ISLEMTIPILISTESI = 1;
	/** BakimTipi uzunlugu */
	public final static int LEN_BAKIMTIPI = 1;
	/** ToplamIslemSayisi uzunlugu */
	public final static int LEN_TOPLAMISLEMSAYISI = 3;
	/** UygulamaVersiyonBilgisi uzunlugu */
	public final static int LEN_UYGULAMAVERSIYONBILGISI	= 8;
	/** KartPrefix uzunlugu */
	public final static int LEN_KARTPREFIX = 6;
	/** LokalSaat uzunlugu */
	public final static int LEN_LOKALSAAT = 3;
	/** LocalTarih uzunlugu */
	public final static int LEN_LOKALTARIH = 3;

	/* MNGR tag uzunluklari (-1: degisken uzunluk) */
	public final static int tagMNGR_CASHBACKAMOUNT = 0xDFEE70;
	/**
	 * Each length belongs to the tagMNGR_ tag of the matching name below. A _MIN/_MAX pair gives a
	 * range rather than one fixed size. Single lengths that also exist as LEN_ constants have the
	 * same values, so the two sets must be kept in step.
	 */
	public final static int tagMNGR_ACQUIRER_ID_LEN = 2;
	public final static int tagMNGR_ISSUER_ID_LEN = 2;
	public final static int tagMNGR_MERCANT_ID_LEN_MIN = 10;
	public final static int tagMNGR_MERCANT_ID_LEN_MAX = 15;
	public final static int tagMNGR_TERMINAL_ID_LEN = 8;
	public final static int tagMNGR_RESP_CODE_LEN = 2;
	public final static int tagMNGR_TRX_OUT_MSG_LEN_MIN = 10;
	public final static int tagMNGR_TRX_OUT_MSG_LEN_MAX = 60;
	public final static int tagMNGR_CARD_TYPE_LEN = 1;
	public final static int tagMNGR_REF_NO_LEN_MIN = 10;
	public final static int tagMNGR_REF_NO_LEN_MAX = 16;
	public final static int tagMNGR_AUTH_CODE_LEN = 6;
	public final static int tagMNGR_AMOUNT_LEN = 6;
	public final static int tagMNGR_SLIP_FORMAT_LEN = 1;
	public final static int tagMNGR_SLIP_ALIGNMENT_LEN = 1;
	public final static int tagMNGR_SLIP_DATA_LENGTH_LEN = 1;
	public final static int tagMNGR_SLIP_TYPE_LEN = 1;
	public final static int tagMNGR_SLIP_BLOCK_NO_LEN = 1;
	public final static int tagMNGR_DIGIT_LEN = 1;
	public final static int tagMNGR_INS_COUNT_LEN = 1;
	public final static int tagMNGR_BATCH_NO_LEN = 3;
	public final static int tagMNGR_STAN_NO_LEN = 3;
	public final static int tagMNGR_TRX_DATE_LEN = 3;
	public final static int tagMNGR_TRX_TIME_LEN = 3;
	public final static int tagMNGR_CARD_NO_LEN_MIN = 15;
	public final static int tagMNGR_CARD_NO_LEN_MAX = 19;
	public final static int tagMNGR_HASH_CARD_NO_LEN = 20;
	public final static int tagMNGR_USED_BONUS_LEN = 6;
	public final static int tagMNGR_AVLBL_BONUS_LEN = 6;
	public final static int tagMNGR_BONUS_TYPE_LEN = 2;
	public final static int tagMNGR_BONUS_DEF_LEN = 20;
	public final static int tagMNGR_USED_DISCNT_LEN = 6;
	public final static int tagMNGR_AVLBL_DISCNT_LEN = 6;
	public final static int tagMNGR_DISCNT_DEF_LEN = 20;
	public final static int tagMNGR_DISCNT_TYPE_LEN = 1;
	public final static int tagMNGR_CURRENCY_LEN = 2;
	public final static int tagMNGR_ECR_OPTIONS_LEN = 4;
	public final static int tagMNGR_TRX_TYPE_LEN = 1;
	public final static int tagMNGR_TOTAL_TRX_COUNT_LEN = 3;
	public final static int tagMNGR_APPL_FLOW_INFO_LEN = 1;
	public final static int tagMNGR_ECR_PROT_VERS_LEN = 1;
	public final static int tagMNGR_Z_NO_LEN = 2;
	public final static int tagMNGR_RECEIPT_NO_LEN = 3;
	public final static int tagMNGR_EKU_NO_LEN = 2;
	public final static int tagMNGR_MAINT_TYPE_LEN = 1;
	public final static int tagMNGR_INTERNAL_ERR_CODE_LEN = 2;
	public final static int tagMNGR_APPL_VERS_INFO_LEN = 8;
	public final static int tagMNGR_POSEM_LEN = 1;
	public final static int tagMNGR_AID_LEN = 14;
	public final static int tagMNGR_INFO_QRY_TYPE_LEN = 1;
	public final static int tagMNGR_TRN_SEQ_NO_LEN = 3;
	public final static int tagMNGR_CARD_PREFIX_LEN = 6;
	/**
	 * This is a marker meaning "variable length", not a real size. It must never be used as an
	 * array size, a copy count or a loop bound.
	 */
	public final static int tagMNGR_VARIABLE_LENGTH = -1;
	public final static int tagMNGR_MEMBER_NO_LEN = 10;
	public final static int tagMNGR_EXTERNAL_REF_NO_LEN_MIN = 6;
	public final static int tagMNGR_EXTERNAL_REF_NO_LEN_MAX = 20;
	public final static int tagMNGR_EXTERNAL_MERCHANT_ID_LEN_MIN = 10;
	public final static int tagMNGR_EXTERNAL_MERCHANT_ID_LEN_MAX = 20;
	public final static int tagMNGR_INVOICE_NO_LEN_MIN = 7;
	public final static int tagMNGR_INVOICE_NO_LEN_MAX = 16;
	public final static int tagMNGR_INSTITUTION_ID_LEN = 4;
	public final static int tagMNGR_EXTERNAL_TRAN_TYPE_LEN = 1;
	public final static int tagMNGR_PROFIT_CENTER_LEN = 4;
	public final static int tagMNGR_EXTERNAL_TRAN_NAME_LEN = 8;
	public final static int tagMNGR_CASHBACKAMOUNT_LEN = 6;
	public final static int tagMNGR_NTCM_LEN_MIN = 1;
	public final static int tagMNGR_NTCM_LEN_MAX = 10;
	public final static int tagMNGR_LOYALTYCARNUMBER_LEN_MIN = 14;
	public final static int tagMNGR_LOYALTYCARNUMBER_LEN_MAX = 19;
	public final static int tagMNGR_LOYALTY_CARD_TRACK2_LEN_MIN = 20;
	/**
	 * Min and max are both 20, so this pair describes a fixed length of 20.
	 */
	public final static int tagMNGR_LOYALTY_CARD_TRACK2_LEN_MAX = 20;
	public final static int tagMNGR_LOYALTYCARBRAND_LEN = 1;
	public final static int tagMNGR_REQ_DEV_RAND_NO_LEN = 16;
	public final static int tagMNGR_RES_YOKC_RAND_NO_LEN = 16;
	public final static int tagMNGR_YOKC_SERIAL_NO_LEN = 12;
	public final static int tagMNGR_DEV_SERIAL_NO_LEN = 16;
	public final static int tagMNGR_CRYPT_LEN = 256;
	public final static int tagMNGR_EFTPOS_INDEX_LEN = 1;
	public final static int tagMNGR_DH_PRIME_P_LEN = 256;
	public final static int tagMNGR_DH_GEN_G_LEN = 1;
	public final static int tagMNGR_ERR_RES_CODE_LEN = 2;
	public final static int tagMNGR_YOKC_SIGN_DATA_LEN = 256;
	public final static int tagMNGR_KEY_CHECK_VALUE_LEN = 32;
	public final static int tagMNGR_KEY_CANCEL_CNT_LEN = 2;

	/* MNGR tag numaralari */
	public final static int tagMNGR_BANK_DATA_GR = 0xDF6E;
	/**
	 * These numbers repeat the TAG_ constants above, for example tagMNGR_ACQUIRER_ID =
	 * TAG_ACQUIRERID = 0xDFEE06. Changing a number in one set without the other splits a single
	 * field into two tags.
	 */
	public final static int tagMNGR_ACQUIRER_ID = 0xDFEE06;
	public final static int tagMNGR_ISSUER_ID = 0xDFEE07;
	public final static int tagMNGR_MERCANT_ID = 0xDFEE08;
	public final static int tagMNGR_TERMINAL_ID = 0xDFEE09;
	public final static int tagMNGR_RESP_CODE = 0xDFEE26;
	public final static int tagMNGR_TRX_OUT_MSG = 0xDFEE28;
	public final static int tagMNGR_CARD_TYPE = 0xDFEE0F;
	public final static int tagMNGR_REF_NO = 0xDFEE30;
	public final static int tagMNGR_AUTH_CODE = 0xDFEE1D;
	public final static int tagMNGR_AMOUNT = 0xDFEE0E;
	public final static int tagMNGR_SLIP_TYPE = 0xDFEE1E;
	public final static int tagMNGR_SLIP_BLOCK_NO = 0xDFEE20;
	public final static int tagMNGR_SLIP_BLOCK = 0xDFEE21;
	public final static int tagMNGR_DIGIT = 0xDFEE0D;
	public final static int tagMNGR_INS_COUNT = 0xDFEE13;
	public final static int tagMNGR_BATCH_NO = 0xDFEE0A;
	public final static int tagMNGR_STAN_NO = 0xDFEE0B;
	public final static int tagMNGR_TRX_DATE = 0xDFEE11;
	public final static int tagMNGR_TRX_TIME = 0xDFEE12;
	public final static int tagMNGR_CARD_NO = 0xDFEE10;
	public final static int tagMNGR_BONUS_INFO = 0xDFED0B;
	public final static int tagMNGR_USED_BONUS = 0xDFEE16;
	public final static int tagMNGR_AVLBL_BONUS = 0xDFEE14;
	public final static int tagMNGR_BONUS_TYPE = 0xDFEE53;
	public final static int tagMNGR_BONUS_DEF = 0xDFEE17;
	public final static int tagMNGR_DISCNT_INFO = 0xDFED0C;
	public final static int tagMNGR_USED_DISCNT = 0xDFEE18;
	public final static int tagMNGR_AVLBL_DISCNT = 0xDFEE15;
	public final static int tagMNGR_DISCNT_TYPE = 0xDFEE60;
	public final static int tagMNGR_DISCNT_DEF = 0xDFEE19;
	public final static int tagMNGR_CURRENCY = 0xDFEE0C;
	public final static int tagMNGR_ECR_OPTIONS = 0xDFEE22;
	public final static int tagMNGR_TRX_TYPE = 0xDFEE02;
	public final static int tagMNGR_BATCH_CLOSE_INFO = 0xDFED0D;
	public final static int tagMNGR_TOTAL_TRX_COUNT = 0xDFEE50;
	public final static int tagMNGR_APPL_LIST = 0xDFED0F;
	public final static int tagMNGR_APPL_FLOW_INFO = 0xDFEE44;
	public final static int tagMNGR_ECR_PROT_VERS = 0xDFEE52;
	/**
	 * Z no, receipt no and EKU no have lengths here (tagMNGR_Z_NO_LEN and the others) and in the
	 * LEN_ZNO group, but they have no TAG_ constant and no tagTexts entry.
	 */
	public final static int tagMNGR_Z_NO = 0xDFED06;
	public final static int tagMNGR_RECEIPT_NO = 0xDFED07;
	public final static int tagMNGR_EKU_NO = 0xDFED08;
	public final static int tagMNGR_MAINT_TYPE = 0xDFEE56;
	public final static int tagMNGR_TRX_TYPE_LIST = 0xDFED0E;
	public final static int tagMNGR_INTERNAL_ERR_CODE = 0xDFEE29;
	public final static int tagMNGR_CARD_PREFIX = 0xDFEE54;
	public final static int tagMNGR_APPL_VERS_INFO = 0xDFEE55;
	public final static int tagMNGR_POSEM = 0xDFEE59;
	public final static int tagMNGR_AID = 0xDFEE57;
	public final static int tagMNGR_INFO_QRY_TYPE = 0xDFEE58;
	public final static int tagMNGR_TPDU = 0xDFF000;
	public final static int tagMNGR_LICENSE_NO = 0xDFF001;
	public final static int tagMNGR_CONN_INFO = 0xDFED0A;
	public final static int tagMNGR_LOYALTY_CARD_NO = 0xDFEE67;
	public final static int tagMNGR_LOYALTY_CARD_TRACK2 = 0xDFEE68;
	public final static int tagMNGR_LOYALTYCARBRAND = 0xDFEE71;
	public final static int tagMNGR_NTCM = 0xDFEE69;
	public final static int tagMNGR_NF_CONTAINER = 0xDFE001;
	/**
	 * Tag numbers are 2 or 3 bytes wide, for example 0xDF62 against 0xDFE101. Code that writes or
	 * reads a tag has to take its width from the value and must not assume three bytes.
	 */
	public final static int tagMNGR_NF_ECHODATA_BLOCK_SEND = 0xDF62;
	public final static int tagMNGR_NF_ECHODATA_BLOCK_RECEIVE = 0xDFE101;
	public final static int tagMNGR_MEMBER_NO = 0xDFF132;
	public final static int tagMNGR_EXTERNAL_REF_NO = 0xDFF201;
	public final static int tagMNGR_EXTERNAL_MERCHANT_ID = 0xDFF202;
	public final static int tagMNGR_INVOICE_NO = 0xDFF203;
	/**
	 * This has the same value, 0xDFF205, as AltIslemTipi in the external device group.
	 */
	public final static int tagMNGR_EXTERNAL_TRAN_TYPE = 0xDFF205;
	public final static int tagMNGR_PROFIT_CENTER = 0xDFF206;
	public final static int tagMNGR_EXTERNAL_TRAN_NAME = 0xDFF207;
	public final static int tagMNGR_CARDREADER_OPTION_FLAG = 0xDFEE72;
	/**
	 * Group tags such as tagMNGR_TRX_GR and tagMNGR_BANK_DATA_GR are two bytes wide, while the
	 * fields under them are three.
	 */
	public final static int tagMNGR_TRX_GR = 0xDF02;
	public final static int tagMNGR_OKC_SERIAL_NO = 0xDF8204;
	/**
	 * This has the same number as TAG_MESAJSIRANO (0xDF8208). Its length, tagMNGR_TRN_SEQ_NO_LEN =
	 * 3, also equals LEN_MESAJSIRANO.
	 */
	public final static int tagMNGR_TRN_SEQ_NO = 0xDF8208;
	public final static int tagMNGR_TRN_DATE = 0xDF8209;
	public final static int tagMNGR_TRN_TIME = 0xDF820A;
	public final static int tagMNGR_ERR_RES_CODE = 0xDFEF06;

	/* Islem sonuc durumlari */
	public final static int SUCCESS = 0;
	/**
	 * These result states are plain ints, not an enum, so any int can be passed where a state is
	 * expected.
	 */
	public final static int FAIL = 1;
	public final static int PENDING = 2;
	public final static int INVALID_INPUT = 3;
	/**
	 * The value 4 matches the ASCII EOT control code. tagTexts also uses 0x04 as a key for "Islemi
	 * bitir EOT".
	 */
	public final static int EOT = 4;
	public final static int SELECTION = 5;
	public final static int CONTINUE = 6;
	/**
	 * The value 21 (0x15) matches the ASCII NAK control code, which is why it breaks the 0..6
	 * sequence.
	 */
	public final static int NACK = 21;

	/* Baglanti tipleri */
	public final static int NOT_CONNECTED = 0;
	/**
	 * NOT_CONNECTED is 0, so a field that was never set reads as not connected.
	 */
	public final static int SERIAL = 1;
	public final static int IP = 2;

	public final static int HEXLINECHARNUMS = 20;

	/** Puan tipi: Odemede BONUS kullanılmıstır. 00 01 (01) */
	public final static int PuanTipi_Bonus = 1;
	/** Puan tipi: Odemede MaxiPuan kullanılmıstır. 00 02 (02) */
	public final static int PuanTipi_MaxiPuan = 2;
	/** Puan tipi: Odemede WorldPuan kullanılmıstır. 00 03 (03) */
	public final static int PuanTipi_WorldPuan = 3;
	/** Puan tipi: Odemede ChipPara(CCB) kullanılmıstır. 00 04 (04) */
	public final static int PuanTipi_ChipPara_CCB = 4;
	/** Puan tipi: Odemede ChipPara(PCB) kullanılmıstır. 00 05 (05) */
	public final static int PuanTipi_ChipPara_PCB = 5;
	/** Puan tipi: Odemede ChipPara(XCB) kullanılmıstır. 00 06 (06) */
	public final static int PuanTipi_ChipPara_XCB = 6;
	/** Puan tipi: Odemede Firma Bonusu kullanılmıstır. 01 01 (01 01) */
	public final static int PuanTipi_FirmaBonus = 0x101;
	/** Puan tipi: Odemede Firma Ceki kullanılmıstır. 01 02 (01 02) */
	public final static int PuanTipi_FirmaCek = 0x102;
	/** Puan tipi: Odemede Kobi Puan kullanılmıstır. 02 01 (02 01) */
	public final static int PuanTipi_KobiPuan = 0x201;
	/** Puan tipi: Odemede Uretici Puani kullanılmıstır. 02 02 (02 02) */
	public final static int PuanTipi_UreticiPuan = 0x202;
	/** Puan tipi: Odemede Aktif Puan kullanılmıstır. 03 01 (03 01) */
	public final static int PuanTipi_AktifPuan = 0x301;
	/** Puan tipi: Odemede Dost Puan kullanılmıstır. 04 04 (04 04) */
	public final static int PuanTipi_DostPuan = 0x404;
	/** Puan tipi: Odemede Mil Puan kullanılmıstır. 04 05 (04 05) */
	public final static int PuanTipi_MilPuan = 0x405;
	/** Puan tipi: Odemede Paraf kullanılmıstır. 05 01 (05 01) */
	public final static int PuanTipi_Paraf = 0x501;
	/** Puan tipi: Odemede Imece Puan kullanılmıstır. 06 02 (06 02) */
	public final static int PuanTipi_ImecePuan = 0x602;
	/** Puan tipi: Odemede Asya Puan kullanılmıstır. 07 01 (07 01) */
	public final static int PuanTipi_AsyaPuan = 0x701;
	/** Puan tipi: Odemede Hediye Ceki kullanılmıstır. 07 02 (07 02) */
	public final static int PuanTipi_HediyeCeki = 0x702;
	/** Puan tipi: Odemede Para Puan kullanılmıstır. 08 01 (08 01) */
	public final static int PuanTipi_ParaPuan = 0x801;
	/** Puan tipi: Odemede Avans Puan kullanılmıstır. 08 02 (08 02) */
	public final static int PuanTipi_AvansPuan = 0x802;
	/** Puan tipi: Odemede Ozel Puan kullanılmıstır. 08 03 (08 03) */
	public final static int PuanTipi_OzelPuan = 0x803;
	
	/**
	 * These are Unicode code points for the Turkish letters. For example, 199 is Ç and 286 is Ğ.
	 * Six of them are above 255, so they do not fit in one byte.
	 */
	public final static char UTF_TRK_C = ((char)199);
	public final static char UTF_TRK_G = ((char)286);
	public final static char UTF_TRK_I = ((char)304);
	public final static char UTF_TRK_O = ((char)214);
	public final static char UTF_TRK_S = ((char)350);
	public final static char UTF_TRK_U = ((char)220);
	public final static char UTF_TRK_c = ((char)231);
	public final static char UTF_TRK_g = ((char)287);
	public final static char UTF_TRK_i = ((char)305);
	public final static char UTF_TRK_o = ((char)246);
	public final static char UTF_TRK_s = ((char)351);
	public final static char UTF_TRK_u = ((char)252);
	
	/**
	 * These are single-byte ISO-8859-9 codes for the same letters as the UTF_TRK_ constants,
	 * paired by name. Ç, Ö, Ü, ç, ö and ü have the same value in both sets (0xC7 = 199). Ğ, İ, Ş,
	 * ğ, ı and ş do not: 0xD0 stands for Ğ here, while Ğ is 286 in Unicode. Converting between the
	 * two sets therefore needs a per-letter mapping, not a cast.
	 */
	public final static int _CHAR_TRK_C = 0xc7;
	public final static int _CHAR_TRK_G = 0xd0;
	public final static int _CHAR_TRK_I = 0xdd;
	public final static int _CHAR_TRK_O = 0xd6;
	public final static int _CHAR_TRK_S = 0xde;
	public final static int _CHAR_TRK_U = 0xdc;
	public final static int _CHAR_TRK_c = 0xe7;
	public final static int _CHAR_TRK_g = 0xf0;
	public final static int _CHAR_TRK_i = 0xfd;
	public final static int _CHAR_TRK_o = 0xf6;
	public final static int _CHAR_TRK_s = 0xfe;
	public final static int _CHAR_TRK_u = 0xfc;

	
	/**
	 * These are the CevapKodu values counted as success. The array is public and not final, so any
	 * code can change its contents at run time.
	 */
	public static int[] BasariliCevapKodlari = {0	,8,11};

	/** Banka kodlari ve isimleri. */
	public static HashMap<byte[],String> bankDefinesTable = new HashMap<byte[], String>() {{
		// The keys are byte arrays, and arrays hash and compare by identity. get() or
		// containsKey() called with a newly built two-byte array never finds an entry. A lookup
		// has to walk entrySet() and compare contents, for example with Arrays.equals. The same
		// applies to a duplicate key: it is added as a second entry instead of replacing the first
		// one.
		put(new byte[] {0x01,0x00},"Adabank");
		put(new byte[] {0x00,0x46},"Akbank");
		put(new byte[] {0x01,0x43},"Aktif Yatırım Bankası");
		put(new byte[] {0x02,0x03},"Albaraka Türk Katılım Bankası");
		put(new byte[] {0x01,0x24},"Alternatif Bank");
		put(new byte[] {0x01,0x35},"Anadolu Bank");
		// Values above 0x7F need the (byte) cast because Java bytes are signed. 0x91 is stored as
		// -111 and compares equal only to a received byte that has the same bit pattern.
		put(new byte[] {0x00,(byte)0x91},"Arap Türk Bankası");
		put(new byte[] {0x00,(byte)0x94},"Bank Mellat");
		put(new byte[] {0x01,0x47},"Bank of Tokyo-Mitsubishi UFJ Turkey");
		put(new byte[] {0x01,0x42},"Bankpozitif Kredi ve Kalkınma Bankası");
		put(new byte[] {0x00,0x29},"Birleşik Fon Bankası");
		put(new byte[] {0x01,0x25},"Burgan Bank");
		put(new byte[] {0x00,(byte)0x92},"Citibank");
		put(new byte[] {0x01,0x34},"Denizbank");
		put(new byte[] {0x01,0x15},"Deutsche Bank");
		put(new byte[] {0x01,0x38},"Dilerbank");
		put(new byte[] {0x00,0x16},"Eximbank");
		put(new byte[] {0x01,0x03},"Fibabanka");
		put(new byte[] {0x01,0x11},"Finansbank");
		put(new byte[] {0x00,0x62},"Garanti Bankası");
		put(new byte[] {0x01,0x39},"GSD Bank");
		put(new byte[] {0x00,0x12},"Halkbank");
		put(new byte[] {0x01,0x23},"HSBC");
		put(new byte[] {0x01,0x09},"ICBC Turkey Bank");
		put(new byte[] {0x00,(byte)0x99},"ING Bank");
		put(new byte[] {0x01,0x48},"Intesa Sanpaolo S.p.A");
		put(new byte[] {0x00,0x04},"İller Bankası");
		put(new byte[] {0x00,0x64},"İş Bankası");
		put(new byte[] {0x00,(byte)0x98},"JPMorgan Chase Bank");
		put(new byte[] {0x00,0x17},"Kalkınma Bankası");
		put(new byte[] {0x02,0x05},"Kuveyt Türk Katılım Bankası");
		put(new byte[] {0x08,0x06},"Merkezi Kayıt Kuruluşu");
		put(new byte[] {0x01,0x29},"Merrill Lynch Yatırım Bank");
		put(new byte[] {0x01,0x41},"Nurol Yatırım Bankası");
		put(new byte[] {0x01,0x46},"Odea Bank");
		put(new byte[] {0x01,0x16},"Pasha Yatırım Bankası");
		put(new byte[] {0x01,0x37},"Rabobank");
		put(new byte[] {0x00,(byte)0x88},"Royal Bank of Scotland");
		put(new byte[] {0x00,0x14},"Sınai Kalkınma Bankası");
		put(new byte[] {0x01,0x22},"Societe Generale");
		put(new byte[] {0x01,0x21},"Standard Chartered Yatırım Bankası");
		put(new byte[] {0x00,0x59},"Şekerbank");
		put(new byte[] {0x01,0x32},"Takasbank");
		put(new byte[] {0x00,0x01},"TC Merkez Bankası");
		put(new byte[] {0x00,(byte)0x96},"Turkish Bank");
		put(new byte[] {0x01,0x08},"Turkland Bank");
		put(new byte[] {0x00,0x32},"Türk Ekonomi Bankası");
		put(new byte[] {0x02,0x06},"Türkiye Finans Katılım Bankası");
		put(new byte[] {0x02,0x10},"Vakıf Katılım Bankası");
		put(new byte[] {0x00,0x15},"Vakıflar Bankası");
		put(new byte[] {0x00,0x67},"Yapı ve Kredi Bankası");
		put(new byte[] {0x00,0x10},"Ziraat Bankası");
		put(new byte[] {0x02,0x09},"Ziraat Katılım Bankası");
	}};	
	
	/**
	 * The same identity rule as bankDefinesTable applies: the keys are arrays, so lookups have to
	 * compare contents.
	 */
	public static HashMap<byte[],String> bank_appstateText = new HashMap<byte[], String>() {{
		// Apart from 00 00, each key has exactly one bit set (0x0001, 0x0002 and so on up to
		// 0x8000). A state with several bits set, such as 00 05, matches no key. It has to be
		// split bit by bit to collect the texts for all its conditions.
		put(new byte[] {0x00,0x00},"Başarılı");
		put(new byte[] {0x00,0x01},"Kurulum Gerekli");
		put(new byte[] {0x00,0x02},"Parametre yükleme gerekli");
		put(new byte[] {0x00,0x04},"Günsonu gerekli");
		put(new byte[] {0x00,0x08},"Terminal Kapatılmış");
		put(new byte[] {0x00,0x20},"Günsonu tamamlanmamış");
		put(new byte[] {0x00,0x40},"Anahtar Değişimi Gerekli");
		put(new byte[] {0x10,0x00},"İşlem için yeterli yer yok");
		put(new byte[] {0x20,0x00},"İşlem Maks. Sayıya ulaşıldı");
		put(new byte[] {(byte)0x80,(byte)0x00},"OS Konfigürasyonu hatalı");
	}};

	
	/**
	 * The keys are Integer, so unlike the byte[] tables above, get() with any int of the same
	 * value finds the entry. These texts are for display only. A tag with no entry here gets null
	 * from get().
	 */
	public static HashMap<Integer,String> tagTexts = new HashMap<Integer, String>() {{
		/*Message infromation and finans information data*/
		put(0xDF8208, "MesajSiraNo");
		put(0xDFEE0E, "Tutar");
		put(0xDFEE02, "IslemTipi");
		put(0xDFEE06, "AcquirerID");
		put(0xDFEE07, "IssuerID");
		put(0xDFEE1D, "OtorizasyonKodu");
		put(0xDFEE30, "ReferansNO");
		put(0xDFEE11, "IslemTarihi");
		put(0xDFEE12, "IslemSaati");
		put(0xDFEE08, "MerchantID");
		put(0xDFEE09, "TerminalID");
		put(0xDFEE0D, "OndalikHaneYeri");
		put(0xDFEE13, "TaksitSayisi");
		put(0xDFEE0C, "KurKodu");
		put(0xDFEE22, "ECROptions");
		put(0xDFEE0A, "BatchNo");
		put(0xDFEE0B, "StanNo");
		put(0xDFEE26, "CevapKodu");
		put(0xDFEE59, "Posem");
		put(0xDFEE10, "KartNo");
		put(0xDFEE0F, "KartTipi");
		put(0xDFEE28, "IslemSonucMesaji");
		put(0xDFEE29, "DahiliHataKodu");
		/*Puan bilgisini ve seçimini belirlemek için kullanılan bloklar*/
		put(0xDFED0B, "PuanBilgi");
		put(0xDFEE14, "KullanilabilirPuan");
		put(0xDFEE16, "KullanilanPuan");
		put(0xDFEE53, "PuanTipi");
		put(0xDFEE17, "PuanTanimi");
		/*İndirim bilgisini ve seçimini belirlemek için kullanılan bloklar*/
		put(0xDFED0C, "IndirimBilgi");
		put(0xDFEE60, "IndirimTipi");
		put(0xDFEE19, "IndirimTanimi");
		put(0xDFEE15, "KullanilabilirIndirim");
		put(0xDFEE18, "KullanilanIndirim");
		/*Kart uygulamalarına ilişkin harici uygulamaların svınmasını yönlendirmek için kullanılan blok*/
		put(0xDFEE57, "AID");
		/*Uygulama önyüz akış bilgisi için kullanılan blok*/
		put(0xDFEE44, "UygulamaAkisBilgisi");
		/*Slip basılma flow blogu için kullanılan blok*/
		put(0xDFEE1E, "SlipTipi");
		put(0xDFEE20, "SlipBlok No");
		put(0xDFEE21, "SlipBlogu");
		/*Bilgi sorguları için kullanılan blok yapısı*/
		put(0xDFEE58, "BilgiSorguTipi");
		put(0xDFEE52, "EcrProtokolVersiyonu");
		put(0xDFED0E, "IslemTipiListesi");
		/*Bakım işlemi sorguları için kullanılan blok yapısı*/
		put(0xDFEE56, "BakimTipi");
		put(0xDFED0D, "GunsonuBilgileri");
		put(0xDFED0F, "Uygulama Listesi");
		put(0xDFEE50, "ToplamIslemSayisi");
		put(0xDFEE55, "UygulamaVersiyonBilgisi");
		put(0xDFEE54, "KartPrefix");
		put(0xDF280A, "LokalSaat");
		put(0xDF2809, "Lokal Tarih");
		
		
		/*TIO üzerinden İstek ve cevap tipleri kategorilendirilmiştir*/
		/**
		 * Kategori 1 :  AdHoc mesajlaşma için kullanılan komutlar.
		 */
		put(0xFF8A72, "OdemeAlIstek");
		put(0xFF8E72, "OdemeAlCevap");
		put(0xFF8A7B, "KaydetIstek");
		put(0xFF8E7B, "KaydetCevap");
		put(0xFF8A7E, "YazdirIstek");
		put(0xFF8E7E, "YazdirCevap");
		put(0xFF8A73, "YaziciSatirYazdirIstek");
		/**
		 * Kategori 2: Bilgi sorgulama için kullanılan komutlar
		 */
		put(0xFF8A79, "BilgiSorguIstek");
		put(0xFF8E79, "BilgiSorguCevap");
		put(0xFF8A74, "EkNushaAlIstek");
		put(0xFF8E74, "EkNushaAlcevap");
		put(0xFF8A75, "GunsonuIstek");
		put(0xFF8E75, "GunsonuCevap");
		put(0xFF8A7D, "BankaListesiIstek");
		put(0xFF8E7D, "BankaListesiCevap");
		put(0xFF8A7F, "DurumBilgilendirmeIstek");
		put(0xFF8E7F, "DurumBilgilendirmeCevap");
		/**
		 * Kategori 3: Yardımcı işlem ve gereçkleşme bilgisi için kullanılan komutlar
		 */
		put(0xFF8A70, "KonfigurasyonIstek");
		put(0xFF8E70, "KonfigurasyonCevap");
		put(0xFF8A76, "BakimBaslatIstek");
		put(0xFF8A71, "IslemSorguIstek");
		put(0xFF8E71, "IslemSorguCevap");
		put(0xFF9A71, "TeknikIptalIstek");
		put(0xFF9E71, "TeknikIptalCevap");
		// This key is not a tag but the EOT result state value (4). It can share the map only
		// because no tag number above is this small.
		put(0x04, "Islemi bitir EOT");
		
		// The external device texts repeat the HariciCihaz group numbers. AltIslemTipi's 0xDFF205
		// is also tagMNGR_EXTERNAL_TRAN_TYPE, so both show as "AltIslemTipi".
		put(0xDFC10A, "HariciCihazUreticiMarkasi");
		put(0xDFC10B, "HariciCihazModeli");
		put(0xDFC10C, "HariciCihazSeriNumarasi");
		put(0xDFEE40, "HariciCihazUygulamaVersiyonu");
		put(0xDFF211, "HariciReferansNo");
		put(0xDFF212, "HariciIsyeriNo");
		put(0xDFF204, "KurumKodu");
		put(0xDFF205, "AltIslemTipi");
		put(0xDFF216, "ProfitCenter");
		put(0xDFF217, "HariciIslemIsmi");
		put(0xDFF229, "HariciKurumKodu");
		put(0xDFF208, "SaticiIbanNumarasi");
		put(0xDFF209, "SaticiUnvanBilgisi");
		
		
		put(0xDFF223, "TAG_TEMASSIZ_BANKA_SECIMI");
		put(0xDFF221, "TelefonNo");
		put(0xDFF224, "SlipSatiriKarakterSayisi");
		put(0xDFF219, "BelbimCommandData");
		put(0xDFF220, "BelbimRequestData");
		// The loyalty card texts use the tagMNGR_ loyalty tag numbers, because these fields have
		// no TAG_ constant.
		put(0xDFEE67, "LoyaltyKartNo");
		put(0xDFEE68, "Loyalty Kart Track2");
		put(0xDFEE71, "Loyalty Kart Markasi");
		put(0xDFF222, "ImzaSatiri");
		put(0xDFEE33, "OrjinalIslemTutari");
		put(0xDFED1E, "EsnekVeri");
		put(0xDFF228, "GuvenliKoparmaSifresi");
		/**
		 * -Message: Müşteriye mesaj basmak için kullanılır
		 */
		put(0xFF8A78, "SerbestMesajIstek");
		put(0xFF8E78, "SerbestMesajCevap");

	}};	
}
