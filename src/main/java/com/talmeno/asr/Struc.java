/*
 * Holds the register's shared state as static fields of an abstract base class over FmtIo, so all
 * subclasses read and write the same transaction flags, device objects, parameter tables and text
 * tables. clear_flag resets the per-transaction part of that state, handing feature objects to
 * clearSpecialProjectsFields and the stored terminal reply to ClearCreditCardData. initialize,
 * reached through the static method Struc, prepares Cmos.Dat and picks the fiscal mode from marker
 * files. The other static methods are helpers: rotating log files, news records, '~'-delimited LCS
 * parsing, number scrambling, GdPos.env rewriting and checks that block some product sales.
 */
package com.talmeno.asr;

import com.talmeno.eftpos.D10Pos;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;


abstract class Struc extends FmtIo
{
	/**
	 * Record codes like this one, IBB_CARD_IDC_RECORD, FACE_DET_IDC_RECORD, HOPI_CARD_IDC_RECORD
	 * and TEL_NO_IDC_RECORD are compile-time constants, while the usage flags beside them
	 * (isAsisCardUsed, isIbbCardUsed, hopiCardUsed, telephoneNumberUsed, isCustomerOnFaceDet) are
	 * reset to false by clear_flag.
	 */
	static final int ASIS_CARD_IDC_RECORD = 22;
	static boolean isAsisCardUsed = false;
	/**
	 * Shared by all subclasses; clearSpecialProjectsFields calls ClearFieldsPermanent on it each
	 * time clear_flag runs.
	 */
	static AsisCardLoading asisCardLoading = new AsisCardLoading();

	/**
	 * These rollout switches are static final constants, so any branch they guard is fixed when
	 * the code is compiled; flipping one needs a rebuild, not a runtime setting.
	 */
	static final boolean SIRIUS_ROLLOUT_ACTIVE = true;

	static final boolean RIGEL_ROLLOUT_ACTIVE = true;

	static final boolean NAVI_ROLLOUT_ACTIVE = true;

	static final boolean ROTA_ROLLOUT_ACTIVE = false;

	static Long epsPaymentAmount;
	/**
	 * Unlike almost everything else here this is an instance field, so each subclass object gets
	 * its own EGiftCard rather than sharing one.
	 */
	EGiftCard eGiftCard = new EGiftCard();

	static final boolean handScannerEnabled = true;
	/**
	 * handScannerEnabled is fixed at true, while this flag is mutable and clear_flag sets it back
	 * to true at the start of each transaction.
	 */
	static boolean checkHandScanner = true;


	/**
	 * clear_flag empties this object's lists with clearLists instead of replacing the object, so
	 * references held elsewhere stay valid.
	 */
	static PaymentControl paymentControl = new PaymentControl();

	static boolean isThirdCopy = false;

	/**
	 * Created at class load; ClearCreditCardData clears its last D10 response whenever the D10
	 * configuration is enabled.
	 */
	static D10Pos d10Pos = new D10Pos();

	static GdPos panel;				// set by Action.init
	static TcpIo fisio = new TcpIo("FISCAL", "FISCAL", 10);

	static boolean isAdminScreanEnabled = false;
	static boolean useAdminBarcode = false;
	static String usedAdminBarcode = "";

	/**
	 * clear_flag resets this together with Modal.allowExit and D10PosOperations.startListening.
	 */
	static boolean modalOperationstarted = false;

	static final boolean isIbbEnabled = true;
	static final int IBB_CARD_IDC_RECORD = 34;

	static boolean isIbbCardUsed = false;

	/**
	 * Read once when the class is loaded from the TOUCH system property; only the exact text
	 * "true" enables it, so "TRUE" or "yes" leave it false, and later property changes have no
	 * effect.
	 */
	static boolean isTouchScreenEnabled = System.getProperty("TOUCH", "false").equals("true");

	static boolean MSRDeviceActive = true;

	static boolean iscustomerSalesStarted = false;
	static boolean dontAskPermission = false;
	static boolean isMassSalesAbort = false;

	static boolean isMassSalesInprogress = false;
	static final boolean isMassSalesCheckCustomerInfo = true;
	static final boolean isMassSalesOnInvoiceActive = true;

	static boolean isMassSalesStarted = false;
	static boolean recallAllCommends = false;

	static final boolean isNeedRebootActive = true;

	static final boolean CustomerInfoFromPhoneNumberIsActive = true;
	static boolean isPhoneNumberEntered = false;

	static char lastKeyPosition = ' ';
	static boolean checkKeyPosition = false;
	static boolean checkKeyPositionIsInUse = true;

	static VoidItems voidItems = new VoidItems();

	static CaprazFisFatCagirBilgileri caprazFisFatCagirBilgileri = new CaprazFisFatCagirBilgileri();

	static Vector restrictedItemsList = new Vector();
	static int restrictedItemsFlag = 0;
	static boolean oldGeneration = false;

	static boolean ispriceOver = false;
	static int priceOverPercentage = 0;

	static boolean isManuelPointProcess = false;

	static String setBoxFileType = new String();

	static boolean applyOfflineDiscounts = false;
	static boolean itmClear = false;

	/**
	 * Holds ProductsInfoTable entries that findProduct searches by barcode; clear_flag swaps in a
	 * new Vector rather than clearing, so a reference taken before the reset still sees the old
	 * items.
	 */
	static Vector ProductsInfo = new Vector();
	static Vector ProductsInfoAfterCustomerSale = new Vector();
	static String lastProductBarcode = "";
	static Vector garantiBonusProducts = new Vector();
	static int firsGarantiPosSaleAccepted = 0;

	/**
	 * Both slip-info arrays are rebuilt by GdCusto.createSlipInfoObject in clear_flag, so each
	 * transaction starts from fresh objects.
	 */
	static SlipInformation[] lcsSlipInfoMoneyClubManuel = GdCusto.createSlipInfoObject();
	static boolean isMoneyClubLcsInfoAccepted = false;
	static SlipInformation[] lcsSlipInfoWithManuelInput = GdCusto.createSlipInfoObject();
	static boolean pressClearKey = false;

	static boolean forceInfo = false;

	static boolean giveCheck = false;
	static int checkCount = 0;
	static String checkMsg = "";

	static int keyPosition = 1;

	static String moneyClubCardNumber = "";
	static String moneyClubCardNumberMasked = "";
	static boolean mustBeStartedCustSale = false;

	static boolean isLCSOnlineForMMINFO = false;

	static boolean isLCSOnlineForMI00 = false;

	static boolean limitedInstallmentAmountUsed = false;
	static Vector installmentCounts;
	static int currentInstallmentCount = 0;
	/**
	 * -1 marks no installment limit set; clear_flag restores -1 together with
	 * limitedInstallmentAmountUsed false, a new installmentCounts vector and a zero current count.
	 */
	static long limitedInstallmentAmount = -1;

	static int POSTimeout = 10;

	static long hediyemoAmount = 0;
	static String hediyemoCardID = "";

	static int versionCustomerInfo = 0;
	static boolean customerCardDuringTra = false;

	static boolean startOfSales = true;

	static int arrCollTndrs[] = new int[20];
	static String MigrosPointParams = "";
	static YkbPointsAvailable ykbPointsAvailable = new YkbPointsAvailable();
	static YkbPointInfo ykbPointInfo = new YkbPointInfo();

	/**
	 * Starts as a zero-length array, so any loop over it does nothing until a longer array is
	 * assigned.
	 */
	static int[] arrExcludedDepts = new int[0];
	static Vector vecForbiddenItemsInBasket = new Vector();
	static String limitPromUrunVermeSettings = "";

	/**
	 * These three collections start null; clear_flag resets them only after they have been
	 * assigned, which is why it checks each one for null first.
	 */
	static DiscountChequeCollection migCekColl;
	static PosSlipCollection posSlips;
	static DiscountChequeCollection serviceCardCekColl;
	static TenderPromo tenders = new TenderPromo();

	static boolean setbox = false;

	static String lcs_postfix = "~N";
	static boolean paro_doviz = true;
	static GregorianCalendar gc;
	static int mntAdd = 0;
	static int mntChg = 0;
	static int mntDel = 0;
	static boolean encrypted = false;
	static int[][] posarray;
	static String NoCustomerCardMessage = "";

	static MultiPort multi_port = new MultiPort();
	static Device m_dev = new Device("MPORT");
	static boolean multi_port_exists = false;

	static int m_paro_port = 4;
	static int m_ykb_port = 3;
	static boolean lcs_http = false;
	static boolean tansas_mlink = false;
	static boolean isbankasi = false;

	/**
	 * The cashback amount, tenders vector, authorisation flag and cashBackFlag are all reset
	 * together by clear_flag.
	 */
	static long cashBackAmt = 0;

	static int cashBackFlag = 0;
	static boolean cashbackauth = false;
	static Vector cashBackTenders = new Vector();

	static boolean isCashback = false;

	static boolean nhyTktFlag = false;

	static String faturaUrunAd = "";
	static String musCardNo = "";

	static YkbPos ykbpos = new YkbPos();

	static boolean flag_ej = false;
	static boolean fread = false;
	static boolean eprom_controlled = false;
	static int tmp_ctl_tran = 0;

	/**
	 * Shared formatter with two spaces between date and time; the logging methods build their own
	 * local formatters and never touch this one.
	 */
	static DateFormat format = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss");
	/**
	 * Captured once at class load, so it records when the class was first used, not when a
	 * transaction began.
	 */
	static long time_init = System.currentTimeMillis();
	static long news_init;

	static FiscalLib objFiscal;
	static Fiscal serFiscal;
	static CEJournal objEJournal;

	static boolean mflogo = false;

	static int code2 = 0;
	static int code3 = 0;

	static final int S_CAT = 40;
	static final int S_CKR = 16;
	static final int S_MMT = 100;
	static final int S_MOD = 3;
	static final int S_MSG = 400;
	static final int S_RBT = 10;

	/**
	 * These mode codes run 1 to 8 in sequence, so they overlap bit values and name a single mode;
	 * they cannot be OR-ed together the way the masks below can.
	 */
	static final int M_GROSS = 1;
	static final int M_CANCEL = 2;
	static final int M_SCHOOL = 3;
	static final int M_RENTRY = 4;
	static final int M_INVTRY = 5;
	static final int M_LEDGER = 6;
	static final int M_LAYWAY = 7;
	static final int M_SUSPND = 8;
	/**
	 * Powers of two from 128 down to 1 filling one byte; test with &, for example M_VOID |
	 * M_RETURN is 2 + 16 = 18.
	 */
	static final int M_EXPNSE = 128;
	static final int M_REFUND = 64;
	static final int M_CREDIT = 32;
	static final int M_RETURN = 16;
	static final int M_TRRTRN = 8;
	static final int M_TRVOID = 4;
	static final int M_VOID = 2;
	static final int M_ERRCOR = 1;

	/**
	 * A second byte of item-discount bits (128 to 1), followed by a third group for totals that
	 * reuses 128, 64, 32, 16, 2 and 1 while leaving 8 and 4 unnamed; equal values in different
	 * groups mean each group belongs to its own byte.
	 */
	static final int M_PRCRED = 128;
	static final int M_ITMCRD = 64;
	static final int M_ITMDSC = 32;
	static final int M_REBATE = 16;
	static final int M_SPCMXM = 8;
	static final int M_SPCLQD = 4;
	static final int M_EMPDSC = 2;
	static final int M_CUSDSC = 1;
	static final int M_RNDTAX = 128;
	static final int M_RNDEXC = 64;
	static final int M_TOTRBT = 32;
	static final int M_CHARGE = 16;
	static final int M_TOTDSC = 2;
	static final int M_CSHDSC = 1;

	static final int TR_BOXSLS = 1;
	static final int TR_MASSLS = 2;

	/**
	 * Item flag bits; a weighed item sold in decimal quantity would carry F_WEIGHT | F_DECQTY = 32
	 * + 1 = 33.
	 */
	static final int F_NEGSLS = 128;
	static final int F_DPOSIT = 64;
	static final int F_WEIGHT = 32;
	static final int F_XPROMO = 16;
	static final int F_SPCSLS = 8;
	static final int F_ONSLIP = 4;
	static final int F_SKPSKU = 2;
	static final int F_DECQTY = 1;

	/**
	 * Tender flag bits, 128 to 1, combined and tested the same way as the item flags above.
	 */
	static final int T_NEGTND = 128;
	static final int T_NUMBER = 64;
	static final int T_NOAUTO = 32;
	static final int T_ONSLIP = 16;
	static final int T_BNKREF = 8;
	static final int T_NOAMNT = 4;
	static final int T_NOSKIP = 2;
	static final int T_LESSTL = 1;

	/**
	 * These run 0 to 19 consecutively, so they serve as positions rather than bit masks; options
	 * has 40 slots, leaving room beyond O_SecEx.
	 */
	static final int O_CandC = 0;
	static final int O_dinA4 = 1;
	static final int O_copy2 = 2;
	static final int O_chk42 = 3;
	static final int O_Vaton = 4;
	static final int O_SLMon = 5;
	static final int O_VdCtl = 6;
	static final int O_ElJrn = 7;
	static final int O_Alert = 8;
	static final int O_Pause = 9;
	static final int O_SecNo = 10;
	static final int O_Power = 11;
	static final int O_ItmPr = 12;
	static final int O_Autho = 13;
	static final int O_EdAmt = 14;
	static final int O_Scale = 15;
	static final int O_DWide = 16;
	static final int O_xTill = 17;
	static final int O_CKRon = 18;
	static final int O_SecEx = 19;

	/**
	 * BOTH equals B | H (1 | 2 = 3); clear_flag sets cashAndCarryFlag back to 0, so a test with &
	 * against either tag fails until it is set again.
	 */
	static final int CASH_AND_CARRY_B_TAG = 0x01;
	static final int CASH_AND_CARRY_H_TAG = 0x02;
	static final int CASH_AND_CARRY_BOTH_TAG = 0x03;
	static int cashAndCarryFlag = 0x00;

	static String dspBmap;

	static String dspSins;


	static LinIo dspLine = new LinIo("DSP", 0, 20);
	static LinIo oplLine = new LinIo("OPL", 0, 20);
	static LinIo hdrLine = new LinIo("HDR", 0, 20);
	static LinIo cusLine = new LinIo("CUS", 0, 20);
	static LinIo stsLine = new LinIo("STS", 0, 20);

	static LinIo idsLine = new LinIo("IDS", 1, 19);
	static LinIo prtLine = new LinIo("PRN", 1, 42);
	static Terminal ctl = new Terminal();
	/**
	 * getTraModeForIDCData falls back to this object's mode when the loaded TRA record gives no
	 * override.
	 */
	static Transact tra = new Transact();
	static Transact dct;
	static Itemdata myplu = new Itemdata();
	static boolean higherDiscountThanPrice = false;
	static Itemdata itm;
	static Itemdata mxm;
	static Itemdata mxmTemp = new Itemdata();



	static Itemdata pit;
	static Itemdata plu = new Itemdata();
	static Itemdata ref;
	static Itemdata dci;
	static Itemdata dlu = new Itemdata();
	static boolean scaleState = true;
	static Customer cus;


	static PayCards ecn = new PayCards();

	static Monitors mon = new Monitors();

	static boolean keypress = false;

	static int tr_tra_catalog = 0;
	static int tr_tra_catalogchoise = 0;
	static int tr_catalog_sales = 0;

	static boolean metege = false;
	static boolean paro_mete = false;

	static int tr_limit_promo = 0;
	static long tr_totp_dscamt = 0;

	static boolean applyLimitPromoLastly = false;

	static Vector LimitPromoList = new Vector();

	static int flagg = 0;

	static boolean MultipleLinkItem = false;
	static int turkcell_flag = 0;

	final static int TPM_RECEIPT = 0xd3;
	final static int TPM_JOURNAL = 0xd5;
	final static int TPM_SLIP = 0xd9;
	final static int TPM_AFNR = 0x65;
	final static int TPM_MICR = 0x6b;

	static long tr_price_dsc = 0;
	static long tr_price_bonus = 0;
	static long tr_credit_amt = 0;
	static char tr_promo_type = ' ';
	static long tr_price_real = 0;
	static long tr_accum_dsc = 0;
	static long tr_promo_bonus = 0;
	static long tr_accum_bonus = 0;

	static int tr_tra_void = 0;
	static int TR_MIGCEK_TND = -1;
	static int TR_TANCEK_TND = -1;
	static int TR_MIGCEKNEW_EXISTS = -1;

	static int tr_dsc_auto = 0;


	static int eFaturaFlag = 0;
	static boolean eFaturaIsOpened = false;
	static boolean eFaturaMode = false;
	static boolean isMigrosCustomer = false;

	static boolean fisfatPluPrice = false;

	/**
	 * Tender numbers start at -1, a value no array index can take, so code can tell an unassigned
	 * tender from tender 0.
	 */
	static int EpsTender = -1;
	static int EpsTender_PerTakSat = -1;
	static int EpsTender_EHediyeKart = -1;

	static int EpsTender_Hediyemo = -1;

	static int EpsTender_BoynerHopi = -1;

	static String EpsTender_ScreenMessage = "";

	static int EpsTender_AltOdemeTipi = 0;
	static Vector EpsTender_AltOdemeler = new Vector();

	static long fis_limit = 0;
	static int fiscal_head = 1;

	public static boolean moneyVisaStart = false;
	public static boolean hediyemKartOdemeFlag = false;
	public static boolean limitAsimiFlag = false;
	public static boolean processCardChangeFlag = false;
	public static YkbPosBankInfo posBankInfo = new YkbPosBankInfo(0);

	public static String posBankVersionInfo = "";

	public static boolean CustomerSaleWithStickerCard = false;
	public static String crypticMigrosBinInfo = "";

	static int tr_lcs_customer = 0;
	static String tr_lcs_data = "";

	static boolean musIndTxtFlg = false;
	static String musIndTxt = "";
	/**
	 * Computed once from tr_lcs_data at class load; later assignments to tr_lcs_data do not update
	 * this array.
	 */
	static char[] tr_lcs_dataChar = tr_lcs_data.toCharArray();

	static int tr_lcs_length;
	static String musteri_print = new String();
	static String musteri_ekran = new String();
	static String musteri_kasiyer = new String();
	static String musteri_paro = new String();
	static String musteri_kayit = new String();
	static String MEFTReg = "";
	static String tr_para_cek = new String();
	static int tr_nosale = 0;

	static int SpecState = 0;

	static boolean Fiscal_open = false;

	static OKCFiscalPrinter okc = new OKCFiscalPrinter();



	static boolean Track1DataReceived = false;
	static boolean Track2DataReceived = false;

	static String szMEFT__CardNoEx = "";
	static String szMEFT__LoyaltyCard = "";
	static String szMEFT__Track1Data = "";
	static String szMEFT__Track2Data = "";
	static String szMEFT__AuthCode = "";
	static String szMEFT__ValidThru = "";

	static final int intMEFT__Track1MaxSize = 82;
	static final int intMEFT__Track2MaxSize = 40;
	static final int intMEFT__Track3MaxSize = 107;

	static int intCustomer__InputKey = 0;
	static int intMEFT__InputKey = 0;

	static int intMEFT__Track1Size = 0;
	static int intMEFT__Track2Size = 0;
	static int intMEFT__Track3Size = 0;
	static int intMEFT__ReceiveRetries = 0;
	static int intMEFT__VoidActive = 0;
	static int intMEFT__EODActive = 0;
	static char bolMEFT__CustomerCopy = 0x00;
	static char bolMEFT__AllowCancel = 0x00;
	static char bolMEFT__AllowOffline = 0x01;
	static char bolMEFT__OfflineWithKey = 0x00;



	/**
	 * A plain array, so any caller reaching a text by index depends on this order; new texts are
	 * safest appended at the end.
	 */
	static String[] fiscal_tbl = { "KASA NO", "BAŞLANGIÇ", "BiTiŞ", "FİŞ NO",
			"TARiH", "SAAT", "MALi HAFIZA OKUMASI",
			"TÜM BiLGiLER", "KUPON NO", "KASA",
			"MAĞAZA", "DOSYA AÇILAMADI", "FiŞ SAYISI",
			"TOPLAM SATIŞ", "TOPLAM KDV", "TOP.KÜM.SAT.",
			"TOP.KÜM.KDV.", "****** DÖNEM TOPLAMLARI ******",
			"** KULLANIM BOYU TOPLAMLAR **",
			"* MALi HAFIZADAKi TOPLAMLAR *",
			"KDV ORANLARINA GÖRE DÖKÜM", "TOP", "KDV",
			"iNDiRiM TOP.", "iPT.MAL TOP.", "NAKiT TOP.",
			"DiĞER ÖDEMELER TOP", "GÜN.MAL.TOP",
			"* GÜNLÜK TOPLAMLAR *", "TOPLAM SATIŞ", "TOPLAM KDV",
			"** ÖNCEKi KÜM TOPLAMLAR **", "TOP.KÜM.SAT.",
			"TOP.KÜM.KDV.", "** YENi KÜM.TOPLAMLAR **", "TOP.KÜM.SAT",
			"TOP.KÜM.KDV", "FATURALI SATIŞLAR", "** DiĞER BiLGiLER **",
			"SAT.FiŞ AD.", "FiŞ iPTAL TOP",
			"FiŞ iPTAL AD.", "FATURA TOPLAMI", "FATURA AD.",
			"GiDER PUSULASI TOP.", "GiDER PUSULASI AD.",
			"MALi DEĞERSiZ BELGE", "KALAN GÜN ADEDi",
			"SIFIRLAMA ADEDi", "MAĞAZA", "KASA", "MALi DEĞERi YOKTUR",
			"> **iPTAL EDiLDi **", "***  Z RAPORU  ***", "Z KAPANIŞ NOSU",
			"***  X RAPORU  ***", "KASİYER",
			"ARASI", "BAŞLANGIÇ (Tarih ya da Z No)",
			"TOPKDV",
			">MALİ DEĞERİ YOKTUR",
			"FATURA", "PUSULA",
			"iSiM:",
			"ADRES:",
			"VERGi DAiRESi NO:",
			"UYARI: EPROM DEGiSTiRME PROGRAMI ÇALIŞTIRILIRKEN GÜNSONU iSLEMiNiN",
			"TAMAMLANIP TAMAMLANMADIGINA DiKKAT EDiNiZ. EGER GÜNSONU TAMAMLANMIS",
			"VE GÜNBASI SIRASINDA EPROM HATASI ALINMIS iSE PROGRAMI",
			"\tnewep e", "KOMUTUYLA CALISTIRMALISINIZ.",
			"DEVAM iCiN BIR TUSA BASINIZ YA DA CTRL-C iLE CIKINIZ...", "TOPLAM TUTAR",
			"DOGRU iSE 1, TEKRAR GiRMEK iCiN 0"
			, ">MALi HAFIZA DEĞiŞiMi",
			"AKTARILAN KÜMÜLATiF DEĞERLER",
			"BELGE NO:",
			"MALİ BELGE İPTAL AD.",
			"MALİ BELGE AD.",
			"İPTAL MALİ DEĞERLİ FİŞ AD."
	};

	static String[] szMEFT__PrintTable = { "TARiH", "SAAT", "iSLEM NUMARASI",
			"KART NUMARASI", "SON KULL. TARiHi", "YUKARIDAKi TUTAR KARSILIGI",
			"MAL VEYA HiZMETi TESLiM ", "iMZA:", "iADE", "ALDIM.", "ETTiM.",
			"*KREDi iŞLEM iPTALi*", "iŞLEM NO:", "TUTAR", "SATIS", "iPTAL",
			"EFT GÜN SONU", "SATIŞ FiŞ SAYISI:", "SATIŞ FiŞ TOPLAMI:",
			"iADE FiŞ SAYISI:", "iADE FiŞ TOPLAMI:", "DEBIT FiŞ SAYISI:",
			"DEBIT FiŞ TOPLAMI:", "GSM NO :", "REF NO :", "BU BELGEYi SAKLAYINIZ",
			"TESEKKÜR EDERiZ", "KONTOR ALDIM.", "iSLEM NUMARASI" };

	/**
	 * Sixteen slots that are not filled here and stay null until assigned; intMEFT__CardPaymentCnt
	 * beside it is a separate counter.
	 */
	static MEFT__CardPayment[] objMEFT__CardPayment = new MEFT__CardPayment[16];
	static MEFT__VOID objMEFT__Void = new MEFT__VOID();
	static int intMEFT__CardPaymentCnt = 0;
	static int intGEFT__NoProvCnt = 0;
	static int bolGEFT__SaveDontPrint = 0;
	static long lGEFT__PaidInTaksit = 0;

	static int bolMEFT__OnSlip = 0;
	static int bolMEFT__MSRFixFlag = 0;

	/**
	 * One hundred entries, one per index 0 to 99; PriceWav100 uses indexes 1 to 9 with the literal
	 * text "NULL" (not Java null) at index 0, and PriceWavKx starts with an empty string.
	 */
	static String[] PriceWav1 = { "SIFIR", "BiR", "iKi", "ÜÇ", "DÖRT", "BEŞ",
			"ALTI", "YEDi", "SEKiZ", "DOKUZ", "ON", "ONBiR", "ONiKi", "ONÜÇ",
			"ONDÖRT", "ONBEŞ", "ONALTI", "ONYEDi", "ONSEKiZ", "ONDOKUZ", "YiRMi",
			"YiRMiBiR", "YiRMiiKi", "YiRMiÜÇ", "YiRMiDÖRT", "YiRMiBEŞ",
			"YiRMiALTI", "YiRMiYEDi", "YiRMiSEKiZ", "YiRMiDOKUZ", "OTUZ",
			"OTUZBiR", "OTUZiKi", "OTUZÜÇ", "OTUZDÖRT", "OTUZBEŞ", "OTUZALTI",
			"OTUZYEDi", "OTUZSEKiZ", "OTUZDOKUZ", "KIRK", "KIRKBiR",
			"KIRKiKi", "KIRKÜÇ", "KIRKDÖRT", "KIRKBEŞ", "KIRKALTI",
			"KIRKYEDi", "KIRKSEKiZ", "KIRKDOKUZ", "ELLi", "ELLiBiR",
			"ELLiiKi", "ELLiÜÇ", "ELLiDÖRT", "ELLiBEŞ", "ELLiALTI",
			"ELLiYEDi", "ELLiSEKiZ", "ELLiDOKUZ", "ALTMIŞ", "ALTMIŞBiR",
			"ALTMIŞiKi", "ALTMIŞÜÇ", "ALTMIŞDÖRT", "ALTMIŞBEŞ", "ALTMIŞALTI",
			"ALTMIŞYEDi", "ALTMIŞSEKiZ", "ALTMIŞDOKUZ", "YETMiŞ", "YETMiŞBiR",
			"YETMiŞiKi", "YETMiŞÜÇ", "YETMiŞDÖRT", "YETMiŞBEŞ", "YETMiŞALTI",
			"YETMiŞYEDi", "YETMiŞSEKiZ", "YETMiŞDOKUZ", "SEKSEN", "SEKSENBiR",
			"SEKSENiKi", "SEKSENÜÇ", "SEKSENDÖRT", "SEKSENBEŞ", "SEKSENALTI",
			"SEKSENYEDi", "SEKSENSEKiZ", "SEKSENDOKUZ", "DOKSAN", "DOKSANBiR",
			"DOKSANiKi", "DOKSANÜÇ", "DOKSANDÖRT", "DOKSANBEŞ", "DOKSANALTI",
			"DOKSANYEDi", "DOKSANSEKiZ", "DOKSANDOKUZ" };

	static String[] PriceWav100 = { "NULL", "YÜZ", "iKiYÜZ", "ÜÇYÜZ", "DÖRTYÜZ",
			"BEŞYÜZ", "ALTIYÜZ", "YEDiYÜZ", "SEKiZYÜZ", "DOKUZYÜZ" };


	static String[] PriceWavKx = { "", "KR", "TL", "BiN", "MiLYON", "MiLYAR",
			"TRiLYON" };



	/**
	 * Slots of the String arrays here start null, unlike the int arrays below, which start filled
	 * with zeros.
	 */
	static String[] pverb = new String[17];
	static int idx = 0;

	static int[] options = new int[40];
	static int[] rcd_tbl = new int[10];
	static int[] tare_tbl = new int[100];
	static int[] csh_tbl = new int[10];
	static int[] dir_tbl = new int[15];
	static String[] dir_txt = new String[15];

	static String[] plu_tbl = new String[15];
	static String[] plu_txt = new String[15];

	static int[] tnd_tbl = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 0, 0, 0, 1, 0, 7 };

	static String[] key_txt = { " ONAYLA  ", "  TEMiZLE   ", "  ÇIKIŞ  ",
			"  SEÇiM  " };

	static String[] lit_txt = { " HAT-DIŞI ", "GÜÇ  KAYBI", "FAT.SATIŞ ",
			" FATURA ! ", " ŞEF KSYR ", " *YETKİ*  ", "  İPTAL   ", "GİDER PUS.",
			"  PERS.%  ", "  MÜŞT.%  ", " RCVonACC ", " PAIDOUTS ", "EXTRA POS ",
			"COMMISSION", " OVERRIDE ", " <  SİL  >" };

	static String[] vrs_tbl = { "EXE Version ", "ORG Version ", "VRS Scale   ",
			"CRC Scale   " };

	static int[] version = { 85, 0, 0, 23718 };

	static String[] chk_nbr = { "Sıfır", "*Bir*", "*İki*", "*Üç**", "Dört*",
			"*Beş*", "Altı*", "Yedi*", "Sekiz", "Dokuz" };
	/**
	 * Digit strings of length 20: ean_weights alternates 3 and 1, lbl_weights repeats 3, 1, 7.
	 */
	static String ean_weights = "31313131313131313131";
	static String lbl_weights = "31731731731731731731";

	/**
	 * Their slots are made in the static block after them: Struc's earlier initializers start
	 * subclasses (AsisCardLoading ...) before these arrays exist.
	 */
	static TaxRates[] vat = new TaxRates[8];

	static TndMedia[] tnd = new TndMedia[40];

	static CshDenom[] csh = new CshDenom[32];

	static MsgLines[] mat = new MsgLines[5];

	static SlpLines[] slp = new SlpLines[50];
	static EodTypes[] eod = new EodTypes[10];
	static {
		// After these loops each slot holds its own distinct object, so any index below an array's
		// length returns a usable element rather than null.
		for (int ind = 0; ind < vat.length; ind++) vat[ind] = new TaxRates();
		for (int ind = 0; ind < tnd.length; ind++) tnd[ind] = new TndMedia();
		for (int ind = 0; ind < csh.length; ind++) csh[ind] = new CshDenom();
		for (int ind = 0; ind < mat.length; ind++) mat[ind] = new MsgLines();
		for (int ind = 0; ind < slp.length; ind++) slp[ind] = new SlpLines();
		for (int ind = 0; ind < eod.length; ind++) eod[ind] = new EodTypes();
	}

	static String[] ean_16spec = new String[32];
	static String[] msr_20spec = new String[32];


	static String mnt_line = "LAN PLU MAINTENANCE A00000 C00000 D00000";
	static String new_line = " < CLEAR > = End      < HELP > = Manual ";
	static String stl_line = "                     ------- -----------";
	static String chk_line = "EXAMPLE STORE 90       00000 SAMPLETOWN ";
	static String cpy_line = "valid with the original receipt only !!!";
	static String iht_line = "document for internal use / no receipt !";
	static String inq_line = "Ctl Dsc Vat Mm/T  Unit/Pkg   Link   Dept";
	static String trl_line = "**** ****/***/***   dd/mm/yy hh:mm AC-**";
	static String fso_line = "00 collection of frequentShopper options";
	static String krediKartiKontor = "0";

	static int[] note_tbl = new int[10];

	static Paro paro;

	static String[] arrURUNPROM = new String[16];

	static String promoRules = "";

	/**
	 * The loop bound below is the literal 17, matching this array's length; the two must change
	 * together or slots stay null or indexing overflows.
	 */
	static trct[] tr_ct = new trct[17];
	static String trct_txt = new String();

	static {
		for (int i = 0; i < 17; i++) {
			tr_ct[i] = new trct();
		}
	}

	static Vector trmgc = new Vector();

	/**
	 * trtndm and trtndmn share one loop with the literal bound 16, so both arrays must keep length
	 * 16.
	 */
	static tr_tndm[] trtndm = new tr_tndm[16];

	static tr_tndm[] trtndmn = new tr_tndm[16];

	static {
		for (int i = 0; i < 16; i++) {
			trtndm[i] = new tr_tndm();
			trtndmn[i] = new tr_tndm();
		}
	}

	static Vector vTpl = new Vector();
	static String trtndm_txt = new String();

	static String trtndmn_txt = new String();

	static FPManager fpManager;

	static boolean isFirstChequeNumberEntered = false;
	static boolean ind_cek_idc = false;

	static String ParoParameters = new String();
	static Itemdata plu_tmp = new Itemdata();

	/**
	 * Filled by the following block with the literal bound 100, matching this length.
	 */
	static tr_mmt[] trl_mmt = new tr_mmt[100];

	static {
		for (int i = 0; i < 100; i++) {
			trl_mmt[i] = new tr_mmt();
		}
	}

	static String trbc_txt = new String();

	/**
	 * The 18 array slots are filled below; trbc_bin is a separate standalone instance.
	 */
	static tr_bc[] trbc = new tr_bc[18];
	static tr_bc trbc_bin = new tr_bc();

	static {
		for (int i = 0; i < 18; i++) {
			trbc[i] = new tr_bc();
		}
	}

	/**
	 * tahTndType (130), tr_dscc (20) and tr_dsccn (16) are filled in one block whose literal
	 * bounds must match these lengths.
	 */
	static TR_dscc[] tr_dscc = new TR_dscc[20];
	static TR_dscc[] tr_dsccn = new TR_dscc[16];

	static Tah_TndType[] tahTndType = new Tah_TndType[130];

	static {
		for (int i = 0; i < 130; i++) {
			tahTndType[i] = new Tah_TndType();
		}
		for (int i = 0; i < 20; i++) {
			tr_dscc[i] = new TR_dscc();
		}
		for (int i = 0; i < 16; i++) {
			tr_dsccn[i] = new TR_dscc();
		}
	}

	static String trrl_txt = new String();

	static String[] trbm_txt = new String[16];
	static tr_rl trrl = new tr_rl();
	/**
	 * Filled by the next block with the literal bound 16.
	 */
	static tr_lp[] trlp = new tr_lp[16];

	static {
		for (int i = 0; i < 16; i++) {
			trlp[i] = new tr_lp();
		}
	}

	static LongBarcode longBarcode = new LongBarcode();
	static Vector longBarcodeList = new Vector();
	static boolean longBarcodeUsed = false;
	static int longBarcodeLenght = 35;

	static String serverIP = "";

	static boolean fatEndlessAisle = false;

	static EndlessAisleBarcode endlessAisleBarcode = new EndlessAisleBarcode();
	static boolean useEndlessAisleOffline = false;
	static String endlessAisleProductBarcode = "";


	static List<EndlessAisleBarcode.SubMenuDefinition> endlessAisleSubMenuList = new ArrayList<EndlessAisleBarcode.SubMenuDefinition>();


	static final int FACE_DET_IDC_RECORD = 24;
	static int pointLimitOnFaceDet = 0;
	static boolean isCustomerOnFaceDet = false;
	static String messageCustomerOnFaceDet = "";

	static boolean CCCustomerFlag = false;
	/**
	 * clear_flag replaces both parameter arrays with fresh zero-filled arrays of the same sizes
	 * rather than zeroing them in place.
	 */
	static int[] CCLimitParameters = new int[8];
	static int[] CCDiscountParameters = new int[4];
	static char CCPLUFlag = 'C';
	static boolean otherItemDiscounts = false;
	static boolean customerCardManuelInput = false;

	static MParkBarcode mParkBarcode = new MParkBarcode();
	static int parkBarcodeLenght = 28;
	static int[] mParkHourParameters = new int[16];
	static int[] mParkHourPrices = new int[8];
	static int mParkToleranceMins = 0;
	static String mParkParkingBarcode = "";
	static boolean mParkControlParameters = false;

	static String eGiftCardNumber = "";
	static String eGiftCardPassword = "";
	static int eGiftCardAmount = 0;

	static int eGiftCardPaymentAmount = 0;
	static String eGiftCardScreenMessage = "";
	/**
	 * final fixes only the reference; the three characters in the array can still be changed by
	 * any code that reaches it.
	 */
	static final char[] E_GIFT_CARD = { 'E', 'K', '0' };
	static Vector eGiftCardPaymentList = new Vector();



	static final String HOPI_PAYMENT_TYPE = "MB0";
	static final int HOPI_CARD_IDC_RECORD = 12;
	static final String HAVE_HOPI_PROPERTY = "22";

	static boolean hopiCardUsed = false;
	static String hopiCardNumberEntered = "";
	static String hopiCardNumberReceived = "";
	/**
	 * -1 marks that no point value has been received yet; clear_flag restores -1 for both Hopi
	 * point fields.
	 */
	static int hopiCardPoint = -1;
	static int hopiPointonMoneyClubCard = -1;
	static String hopiCardLCSMessage = "";
	static String hopiCardProvisionNumber = "";
	static String hopiCardProvisionDate = "";
	static String hopiCardPassword = "";
	static boolean hopiCardCheckPassword = false;
	static int hopiCardPaymentAmount = 0;
	static boolean hopiCardWithMoneyClub = false;




	static int returnPanelFlag = 0;

	static String trlp_txt = new String();
	static String itunes_message = "";
	static boolean itunesListFlag = false;

	static String fisAltiMesaji = "";

	static boolean lcsSuccess = false;

	static boolean traSlipCusFlag = false;



	static int externalLcsFlag = 0;
	static int checkAgeOfCustomerFlag = 0;
	static boolean verifyPrintingLineFlag = true;

	static boolean afterItemCusSalesFlag = false;

	static Eps_Tenders epsTenders = new Eps_Tenders();

	static Vector posSurveyQuestions = new Vector();


	static int pointTimeout = 10;

	static long pointLimitForPassword = 0;
	static boolean enableAskingPassForAllCusSales = false;
	static int CustomerSaleType = -1;



	static String[] DefinedMSKALines = new String[16];
	static Vector AskingPassForDefinedCusSales = new Vector();
	static int ChosenMenuNumber = -1;

	static boolean dlgTimerFlag = false;


	static tag__HazirKart__HAZIRKARTINFO objHazirKartInfo = new tag__HazirKart__HAZIRKARTINFO();


	static IDC_SEARCH_INFO searchedItem = new IDC_SEARCH_INFO();

	static String tr_prog_version;
	static long lg_compile_date;


	static String tr_dspLine_version;



	static String[] tr_bin = new String[16];

	static String[] trvi_txt = new String[32];


	static Vector ReceiptOfPaymentInformation = new Vector();
	static long ReceiptOfPaymentAmount = 0;

	static String tr_cachier = new String();


	static int VERDE__Start = 0;
	static int VERDE__type = 0;

	static MemberInfo VERDE__objMemberInfo = new MemberInfo();
	static PromoInfo VERDE__objPromoInfo = new PromoInfo();

	static Promotion promo = new Promotion();
	static String szVerdeBonusMessage = "";

	static PromoCandidate promocandidate = new PromoCandidate();

	static Promotion promo_x2 = new Promotion();
	static boolean moneyOdemeFlag_x2 = false;

	static int tr_promo_server = 0;
	static int tr_sub_total = 0;

	static int satis_sayisi = 0;
	static String satis[] = new String[200];


	static String tr_ps_txt = new String();
	static String trmp_txt = new String();
	static int intflag_promo = 0;
	static boolean flag_promo = false;


	static int intflag_idc_c = 0;

	static MCB pcb = new MCB();
	static MCB eps = new MCB();
	static MCB lcs = new MCB();

	static char eps_connected = 0x00;
	static char lcs_connected = 0x00;


	static Promo_Current promo_current = new Promo_Current();

	static tagAccountTender AccountTender = new tagAccountTender();



	static boolean flag_oto_ode = false;

	static boolean flag_oto_card = false;

	static boolean flag_odeme_2 = false;

	static boolean flag_event_odeme = false;

	static String ekran_mesaji = "";
	static String fis_mesaji = "";
	static boolean flag_ekran_mesaji = false;



	static int KONL__AutomaticTender = 0;


	static MuxEncore muxSwitch = new MuxEncore();


	static boolean flag_paro_hes_ode = false;

	static boolean flag_paro_hes_odeson = false;

	static boolean flag_paro_hes_card = false;

	static boolean flag_paro_hes_odeme_2 = false;

	static boolean flag_paro_mu = true;


	static int lastTransactionCode = 0;

	static int PARO_PromoAppliedAsTender = 0;
	static int PARO_ApplyTenderDiscount = 0;
	static boolean flag_paro_hes = false;

	static int intAskVerde = 0;


	static Itemdata tr_itm = new Itemdata();
	static Motor tr_event;

	/**
	 * Another instance field, so unlike tr_itm above it is not shared between objects of different
	 * subclasses.
	 */
	Itemdata tr_pit = new Itemdata();

	static double tr_accum_empamt = 0;
	static boolean flag_ind_cek = false;
	static String tr_eanflag = new String();
	static boolean flag_13_digit = false;
	static String meft_txt = "";

	static final boolean NEW_SUBMENU_FLOW_ACTIVE = true;
	static String[] mt_menu_txt = new String[400];
	static String[] alt_menu_txt = new String[1000];

	static DiscountedItems discountedItems = new DiscountedItems();

	static DiscountedTotal totalDiscounts = new DiscountedTotal();



	static String customer_num = "";

	static boolean flag_konl = false;
	static boolean flag_print_slip_ege = false;

	static boolean flag_total = false;
	static boolean flag_aratop_kont = false;
	static boolean flag_fis_fat = false;
	static boolean flag_hesap = false;
	static boolean flag_oto = true;
	static boolean flag_kasi = false;
	static boolean flag_ind = false;
	static boolean flag_top_ind = false;
	static boolean flag_top_tus = false;
	static boolean flag_fat = false;
	static boolean flag_hdk = false;

	static String trmc_txt = "";
	static Vector trmc_msg = new Vector();
	static Vector trpm_msg = new Vector();

	static boolean flag_dsc_chck = false;

	static boolean flag_top_urun_ind = false;
	static boolean flag_track_data_entered = false;
	static boolean dsc_flag = false;
	static boolean fat_mod = false;
	static boolean flag_inner = false;

	static boolean flag_tl_ind = false;

	static boolean flag_yuzde_ind = false;

	static boolean flag_track_turkcell = false;

	static boolean flag_box = false;

	static boolean flag_much_ind = false;
	static boolean flag_last_ind = false;
	static boolean flag_ind_yok = false;
	static int bolTaksitIadeAllowed = 0;

	static int bolVoidInfoQuery = 0;
	static int bolOffline = 0;

	static int ind_promo = 0;

	static boolean flag_mm = false;

	static boolean flag_t_20 = false;

	static boolean flag_hdr_print = false;

	static boolean NoJournal = false;

	static boolean flag_fat_mod_mu = false;


	static String lcs_error_msg = "";
	static int tmp_accum_dsc = 0;





	static boolean flag_t_kaydi = false;


	static boolean flag_tra_bal = false;
	static boolean eod_active = false;

	static boolean tr_eodinprogress = false;
	static boolean z_reportInProgress = false;
	static long lTotalTransactionLimit = 0;

	static Vector vecUsedDeptChegues = new Vector();

	static boolean isNewTansasCard = false;

	static boolean boxIndicationFlag = false;

	/**
	 * Six blank entries; clear_flag blanks each element in place and keeps the same array object.
	 */
	static String[] arrClubPointValues = { "", "", "", "", "", "" };
	static long lngClubPoint = 0;
	static long lngClubPointUsed = 0;
	static long lngClubPointAccum = 0;
	static long lngClubPointAccumUsed = 0;

	static String[] clubPointsMessage = new String[15];

	static boolean tahsilatInput = false;

	static String ShellClubMessage = "";
	static boolean indirimlerPrinted = false;
	static String OriginalVoidReceiptNo = "";
	static boolean showPointsOnRequest = false;

	static String surveyInput = "";

	static boolean allowMassSales = false;
	static boolean onlySlip = false;
	static boolean isCashAndCaryStore = false;

	static Vector vecSanalMessages = new Vector();

	static Vector vecIninalItems = new Vector();

	static boolean IninalState = false;

	public static Ininal CurrentIninalItem = null;

	static int lengthPromoCode = 0;
	static int lengthGroupCode = 0;

	static String slipSerialNumber = "";


	static boolean isStartedCustomerSale = false;
	static boolean isStartedSetCustomerSale = false;
	static boolean checkPrinterMode = false;

	static boolean telephoneNumberUsed = false;
	static final int TEL_NO_IDC_RECORD = 14;

	static int testSlipStatus = 0;

	static int debugStatus = 0;

	static boolean foundClubPoint = false;

	static final int ASK_INVOICE_PROCESS_AGAIN = -10;

	static int bebeMoneyPoint = -1;

	static boolean EnteredBarcodeOnProductSale = false;
	static boolean PressedQuantityOnProductSale = false;
	static String IDC_UpperCase_Lines = "";

	static boolean isThisStopliftStore = false;

	static boolean isBulkOrderButtonActive = false;
	static boolean canContinueBulkOrderProcess = false;


	static boolean anyProductSold = false;
	static boolean anyProductSoldonSetBox = false;

	/**
	 * A relative path, so the file is resolved against the process working directory.
	 */
	static String MIF0FilePath = "MIF0Information.log";

	static boolean onlineRefundflag = false;

	static boolean onlineIadeKontrolsuzIdc = false;

	static int OnlineRefundType = 0;
	static String tempRefundBarcode = "";
	static String tempRefundBarcode2 = "";
	static OnlineRefund onlineRefund = new OnlineRefund();



	static boolean StopPLUTransfer = false;


	static EArchive EArchive = new EArchive();

	static boolean SanalCashierControl = false;


	static long allItemDiscounts = 0;
	static long allTotalDiscounts = 0;

	static String hexVersion = "";

	static boolean anyVirtualFileSaled = false;

	static String enteredTelNo = "";
	static String enteredPass = "";
	static String telNoPassLCSMessage = "";
	static String telNoPassReceived = "";

	static NewShoppingOption NewShoppingOption = new NewShoppingOption();
	static DigitalGameLoadingProcess DigitalGameLoadingProcess = new DigitalGameLoadingProcess();
	static OblationSales OblationSales = new OblationSales();

	static String SNLFileExtension = "snl";
	static String SETFileExtension = "SET";
	static String BOXFileExtension = "BOX";

	static boolean RoundingErrorProcessOnOnlineRefund = false;
	static int RoundingErrorQuantityOnOnlineRefund = -1;

	static boolean PR_ERR = false;

	static boolean CANCEL_NOT_CLOSED_DOC = false;
	static boolean FINISH_NOT_CLOSED_DOC = false;

	static boolean CheckIDCAndTRAFiles = false;

	static boolean HoneywellScaleConnected = false;
	static String HoneywellScaleName = "HWL3";
	static boolean ScaleEnabled = false;

	static LoadingMoneyForCompanies LoadingMoneyForCompanies = new LoadingMoneyForCompanies();

	static boolean AbortTransactionNeeded = false;

	static boolean loadingMoneyProcess = false;

	static long InvoiceAmount = 0;
	static long InvoiceServiceChargeAmount = 0;

	static int CreateManuelInvoiceIDC = 0;
	static boolean CardPlugged = false;

	static String ModalName = "";

	static Code128Barcodes code128Barcodes = new Code128Barcodes();

	static boolean InUse_onlineRefundController = true;

	static boolean paymentTypeControlDoneForBKM = false;

	static boolean InUse_bkmController = true;

	static boolean checkMG0XLCSMessage = false;

	static int refCount = 0;

	static boolean writeZToIDCProcess = false;

	static boolean eod_progress = false;
	static String hashRecord = "";

	static boolean bkmLcsMessageCalled = false;
	static String bkmLcsMessageContent = "";

	static ManageRolloutSituation ManageRolloutSituation = new ManageRolloutSituation();

	static boolean LogCustomerDisplayProcess = false;

	static PrintEJCopy printEJCopy = new PrintEJCopy();

	static boolean isPrintBankCode = false;

	static boolean operator_Open = false;
	static boolean operator_Close = false;
	static boolean operator_Lock = false;

	static RegisterCashOutflowProcesses CashOutflowProcesses = new RegisterCashOutflowProcesses();

	static ChosenCashOutflowStep ChosenCashOutflowStep;

	static MoneyTransferProcesses MTProcesses = new MoneyTransferProcesses();
	static MoneyTransferSubMenusEngine MTEngine;

	static boolean isAbortSetBox = false;
	static boolean isEnterSetBox = false;


	static boolean WriteNewKipaTitleToReturnDocuments = false;




	static RoundingDifferencePayment RDPayment = new RoundingDifferencePayment();

	static BKMExpressPayment BKMPayment = new BKMExpressPayment();

	static AutoVirtualFileSales AutoVFSales = new AutoVirtualFileSales();
	static boolean StartInvoiceProcess = false;

	static boolean IsThisOtomaticPayment = false;

	static boolean simulationTest = false;
	static boolean usableCheckForVirtualSale = false;
	static String checkBarcodeForVirtualSale = "";
	static String checkTempDiscountCode = "";

	static boolean inUseSalesWithTel = true;
	static boolean inUseMoneyPointPassword = true;
	static boolean inUseVirtualSaleCode128 = true;
	static boolean inUseInactiveCustomer = true;
	static boolean cardTypeInfoFlag = false;
	static boolean showCreditMenu = false;
	static boolean inUseAutoInfoProcess = true;
	static boolean CheckKeyOnClearLinkScreen = false;
	static int KeySituationBeforeCheck = 1;

	static SocialCardProcesses SocialCard = new SocialCardProcesses();
	static UsingSlipStationForSpecialCases SlipStationDefines = new UsingSlipStationForSpecialCases();

	static PaymentBlocker PaymentBlockerInfo = new PaymentBlocker();

	static final long TOTAL_LIMIT = 50000000;

	static VirtualRegisterInfo VRInfo = new VirtualRegisterInfo();
	static String PreviousCardNumber = "";
	static boolean SetPreviousCardNumber = true;
	static int CompareCardNumberCount = 0;

	static boolean CheckScannerOnCUS = false;
	static boolean SubTotalInfoSend = false;

	static boolean NewInstallmentFlow = false;

	static CollectionOfInvoice NewInvoiceFlow = new CollectionOfInvoice();

	static LoadingMoneyOnMultipleCards NewLoadingMoneyFlow = new LoadingMoneyOnMultipleCards();

	static SpecialStaffFlows StaffProcesses = new SpecialStaffFlows();
	static VendingMachine VM = new VendingMachine();
	static FoodCardPayment FoodCard = new FoodCardPayment();
	static ProductFinancing PFinancing = new ProductFinancing();
	static boolean mixMatchApplying = false;

	static LoadingOfDigitalProducts DigiProdLoading = new LoadingOfDigitalProducts();

	static boolean MSRDataPushed = false;
	static ArrayList<CardPaymentSlipInfo> paymentSlipInfo = new ArrayList<CardPaymentSlipInfo>();

	static MoneyPayProcesses MoneyPay = new MoneyPayProcesses();

	static GamesOfChance GamesOfChance = new GamesOfChance();


	static boolean orderSlsViaTel = false;
	/**
	 * A two-character string, not a number, so it must be compared with equals.
	 */
	static final String TEL_ORDER_SLS_IDC_REC = "+3";

	/**
	 * Not final, so it can be switched off at runtime; writeAgreementNoToIDC writes nothing while
	 * it is false.
	 */
	static boolean WRITE_AGREEMENT_NUMBER_ACTIVE = true;


	static VirtualFileHQCheck virtualFileHQCheck = new VirtualFileHQCheck();

	static HediyemoNewFlow hediyemoNewFlow = new HediyemoNewFlow();

	static final boolean DONT_PRINT_OPERATOR_RECEIPTS_ACTIVE = true;
	static boolean dontPrintOperatorReceipts = false;

	/**
	 * Being false and final, code guarded by this constant is fixed off at compile time even
	 * though the record code beside it is defined.
	 */
	static final boolean SHOPPING_CODE_NEW_IDC_ACTIVE = false;
	static final int SHOPPING_CODE_NEW_IDC = 7;
	static boolean shoppingCodeCusSaleStarted = false;

	static CampaignInforming campaignSurveys = new CampaignInforming();

	static LogAndZipWhatYouWant HatPrLogger = new LogAndZipWhatYouWant("HatPrLog.txt", "EnableHatPrLogging",
			"ZipHatPrLogFiles");

	static final boolean AGE_18_AUTH_ACTIVE = false;
	static boolean age18AuthDoneBefore = false;
	final static boolean DONT_PRINT_EMPTY_REF_ON_BONO = false;
	static LoadingTL loadingTLNewFlow = new LoadingTL();
	static PNRSales PNRSales = new PNRSales();

	static long lCashPromoAmount = 0;
	static long lCashPromoMaxDsc = 0;
	static long lCashPromoApplied = 0;
	static String szCashPromoNumber = "";
	static int tr_tender_clear = 0;







	static String dsp_line = "";

	static double tr_receipt_limit = 999999999.0;


	static CustomerInformation customerInformation = new CustomerInformation();

	static FCmos CMOSRecord = new FCmos();
	static FHeader FiscalHeader = new FHeader();
	static FCmos CMOSBackup = new FCmos();
	static CFiscal CFiscal_2 = new CFiscal();

	static String[] note_txt = new String[10];
	static String[] bank_txt = new String[16];
	static String[] euro_txt = new String[16];
	static String[] mdac_txt = new String[16];
	static String[] offl_txt = new String[16];
	static String[] save_txt = new String[16];
	static String[] head_txt = new String[16];
	static String[] mess_txt = new String[16];
	static String[] spec_txt = new String[16];
	static String[] xtax_txt = new String[16];
	static String fmes_txt = new String();
	static String fat_end_txt = new String();
	static String[] tmsg_txt = new String[16];
	static String[] migCekLines;

	static int closeTransactionReturnType = 0;
	static String eFaturaBarcode = "";

	/**
	 * Declared void, this is an ordinary static method that shares the class name, not a
	 * constructor; initialize runs only when this is called explicitly.
	 */
	public static void Struc() {
		initialize();
	}

	/**
	 * Resets each feature object in a fixed order; it is called near the end of clear_flag, so
	 * these objects are cleared together with the transaction flags. Some objects use a
	 * "Permanent" reset variant and BkmExpressOperation is reached through the class, not a field
	 * here.
	 */
	static void clearSpecialProjectsFields() {
		EArchive.clearFields();
		NewShoppingOption.clearFields();
		DigitalGameLoadingProcess.clearFields();
		OblationSales.clearFields();
		LoadingMoneyForCompanies.clearFields();
		BkmExpressOperation.clearFields();
		RDPayment.clearFields();
		BKMPayment.clearFields();
		SocialCard.ClearFieldsPermanent();
		asisCardLoading.ClearFieldsPermanent();
		SlipStationDefines.ClearFields();
		NewInvoiceFlow.ClearFields();
		NewLoadingMoneyFlow.ClearFields();
		StaffProcesses.clearFields();
		FoodCard.clearFields();
		PFinancing.clearFields();
		DigiProdLoading.clearFields();
		CardPaymentSlipInfo.clearFields();
		MoneyPay.clearFields();
		GamesOfChance.clearFields();
		hediyemoNewFlow.clearFields();
	}

	/**
	 * Resets per-transaction state to its starting values. Collections are mostly replaced with
	 * new Vector objects, so holders of old references keep the old contents; vecSanalMessages and
	 * paymentControl are emptied in place instead. SanalCashierControl is recomputed from
	 * ctl.ckr_nbr, so ctl must be loaded first: with && binding before ||, 350 gives true, 445
	 * gives true and 400 gives false. Non-default restores to note are flag_oto, paro_doviz and
	 * verifyPrintingLineFlag (true) and the -1 sentinels.
	 */
	static void clear_flag() {
		isAsisCardUsed = false;
		checkHandScanner = true;
		paymentControl.clearLists();
		isThirdCopy = false;
		D10PosOperations.startListening = false;
		isAdminScreanEnabled = false;
		Modal.allowExit = false;
		modalOperationstarted = false;
		isIbbCardUsed = false;
		iscustomerSalesStarted = false;
		isMassSalesInprogress = false;
		dontAskPermission = false;
		isMassSalesAbort = false;
		isMassSalesStarted = false;
		recallAllCommends = false;
		isPhoneNumberEntered = false;
		checkKeyPosition = false;
		isAbortSetBox = false;
		isEnterSetBox = false;
		caprazFisFatCagirBilgileri.abortTransaction = false;
		// These Code128Barcodes statics are replaced with new objects and zeroed limits so checks
		// used in the previous receipt cannot count against the new one.
		Code128Barcodes.usedDiscountChecks = new Vector<>();
		Code128Barcodes.usedPaymentChecks = new Vector<>();
		Code128Barcodes.currentCode128Check = new Code128Check();
		Code128Barcodes.receiptMessages = new Vector<>();
		Code128Barcodes.code128CheckInProgress = false;
		Code128Barcodes.paymentlimitTotal = 0L;
		Code128Barcodes.discountlimitTotal = 0L;
		FINISH_NOT_CLOSED_DOC = false;
		CANCEL_NOT_CLOSED_DOC = false;
		CheckIDCAndTRAFiles = false;
		LimitPromoList = new Vector();
		anyVirtualFileSaled = false;
		onlineRefundflag = false;
		onlineIadeKontrolsuzIdc = false;
		ispriceOver = false;
		isManuelPointProcess = false;
		setBoxFileType = "";
		applyOfflineDiscounts = false;
		itmClear = false;
		firsGarantiPosSaleAccepted = 0;
		garantiBonusProducts = new Vector();
		ProductsInfo = new Vector();
		lastProductBarcode = "";
		lcsSlipInfoMoneyClubManuel = GdCusto.createSlipInfoObject();
		isMoneyClubLcsInfoAccepted = false;
		lcsSlipInfoWithManuelInput = GdCusto.createSlipInfoObject();
		pressClearKey = false;
		mustBeStartedCustSale = false;
		isLCSOnlineForMMINFO = false;
		cashAndCarryFlag = 0;
		ecn.defaultCredit = "";
		nhyTktFlag = false;
		fatEndlessAisle = false;
		endlessAisleBarcode = new EndlessAisleBarcode();
		eGiftCardPaymentList = new Vector();
		eGiftCardNumber = "";
		eGiftCardPassword = "";
		eGiftCardAmount = 0;
		eGiftCardPaymentAmount = 0;
		eGiftCardScreenMessage = "";
		hopiCardUsed = false;
		hopiCardNumberEntered = "";
		hopiCardNumberReceived = "";
		hopiCardPoint = -1;
		hopiPointonMoneyClubCard = -1;
		hopiCardLCSMessage = "";
		hopiCardProvisionNumber = "";
		hopiCardProvisionDate = "";
		hopiCardPassword = "";
		hopiCardCheckPassword = false;
		hopiCardPaymentAmount = 0;
		hopiCardWithMoneyClub = false;
		giveCheck = false;
		checkCount = 0;
		checkMsg = "";
		isCustomerOnFaceDet = false;
		messageCustomerOnFaceDet = "";
		otherItemDiscounts = false;
		CCLimitParameters = new int[8];
		CCDiscountParameters = new int[4];
		isLCSOnlineForMI00 = false;
		limitedInstallmentAmountUsed = false;
		limitedInstallmentAmount = -1;
		installmentCounts = new Vector();
		currentInstallmentCount = 0;
		hediyemoAmount = 0;
		hediyemoCardID = "";
		mParkBarcode = new MParkBarcode();
		startOfSales = true;
		longBarcode = new LongBarcode();
		longBarcodeList = new Vector();
		ykbpos.stickerNumberRequest = false;
		promo_x2 = new Promotion();
		moneyOdemeFlag_x2 = false;
		processCardChangeFlag = false;
		hediyemKartOdemeFlag = false;
		IninalState = false;
		lcsSuccess = false;
		CurrentIninalItem = null;
		// Emptied in place rather than replaced, so holders of this Vector see the clearing.
		vecSanalMessages.removeAllElements();
		CustomerSaleWithStickerCard = false;
		surveyInput = "";
		cashBackAmt = 0;
		cashBackTenders = new Vector();
		cashbackauth = false;
		cashBackFlag = 0;
		objHazirKartInfo.bCashTender = false;
		showPointsOnRequest = false;
		OriginalVoidReceiptNo = "";
		ShellClubMessage = "";
		indirimlerPrinted = false;
		tahsilatInput = false;
		lngClubPoint = 0;
		lngClubPointUsed = 0;
		lngClubPointAccum = 0;
		for (int i = 0; i < arrClubPointValues.length; i++) {
			arrClubPointValues[i] = "";
		}
		foundClubPoint = false;
		lngClubPointAccumUsed = 0;
		boxIndicationFlag = false;
		isNewTansasCard = false;
		vecUsedDeptChegues = new Vector();
		customer_num = "";
		// Each collection is reset only if it was assigned, since these fields start null and
		// calling Reset or Clear on null would throw.
		if (migCekColl != null) {
			migCekColl.Reset();
		}
		if (posSlips != null) {
			posSlips.Clear();
		}
		if (serviceCardCekColl != null) {
			serviceCardCekColl.Reset();
		}
		ykbPointInfo = new YkbPointInfo();
		ykbPointsAvailable = new YkbPointsAvailable();
		lTotalTransactionLimit = 0;
		tenders.Clear();
		tansas_mlink = false;
		totalDiscounts = new DiscountedTotal();
		discountedItems = new DiscountedItems();
		tr_eodinprogress = false;
		z_reportInProgress = false;
		NoJournal = false;
		flag_mm = false;
		bolTaksitIadeAllowed = 0;
		bolVoidInfoQuery = 0;
		bolOffline = 0;
		flag_track_turkcell = false;
		dsc_flag = false;
		intflag_promo = 0;
		flag_promo = false;
		intflag_idc_c = 0;
		flag_oto_ode = false;
		flag_oto_card = false;
		flag_odeme_2 = false;
		ekran_mesaji = "";
		fis_mesaji = "";
		flag_ekran_mesaji = false;
		flag_konl = false;
		flag_print_slip_ege = false;
		flag_total = false;
		flag_aratop_kont = false;
		flag_fis_fat = false;
		flag_hesap = false;
		flag_oto = true;
		flag_kasi = false;
		flag_ind = false;
		flag_top_tus = false;
		flag_top_ind = false;
		flag_fat = false;
		flag_dsc_chck = false;
		flag_top_urun_ind = false;
		flag_track_data_entered = false;
		fat_mod = false;
		flag_inner = false;
		flag_tl_ind = false;
		flag_yuzde_ind = false;
		flag_box = false;
		flag_much_ind = false;
		flag_last_ind = false;
		flag_ind_yok = false;
		ind_promo = 0;
		flag_t_20 = false;
		flag_hdr_print = false;
		flag_fat_mod_mu = false;
		lcs_error_msg = "";
		tmp_accum_dsc = 0;
		flag_t_kaydi = false;
		flag_tra_bal = false;
		code2 = 0;
		code3 = 0;
		eod_active = false;
		setbox = false;
		paro_doviz = true;
		tansas_mlink = false;
		isbankasi = false;
		afterItemCusSalesFlag = false;
		eFaturaFlag = 0;
		eFaturaIsOpened = false;
		eFaturaMode = false;
		verifyPrintingLineFlag = true;
		lengthPromoCode = 0;
		lengthGroupCode = 0;
		isStartedCustomerSale = false;
		isStartedSetCustomerSale = false;
		checkPrinterMode = false;
		slipSerialNumber = "";
		MigEFT.notPrintedSlipCount = 0;
		telephoneNumberUsed = false;
		SpecState = 0;
		bebeMoneyPoint = -1;
		FPManager.countTranFileProcess = 0;
		EnteredBarcodeOnProductSale = false;
		PressedQuantityOnProductSale = false;
		IDC_UpperCase_Lines = "";
		isBulkOrderButtonActive = false;
		canContinueBulkOrderProcess = false;
		anyProductSold = false;
		anyProductSoldonSetBox = false;
		StopPLUTransfer = false;
		enteredTelNo = "";
		enteredPass = "";
		telNoPassLCSMessage = "";
		telNoPassReceived = "";
		eFaturaBarcode = "";
		orderSlsViaTel = false;
		PR_ERR = false;
		CardPlugged = false;
		lastTransactionCode = 0;
		InvoiceAmount = 0;
		InvoiceServiceChargeAmount = 0;
		CreateManuelInvoiceIDC = 0;
		loadingMoneyProcess = false;
		checkMG0XLCSMessage = false;
		paymentTypeControlDoneForBKM = false;
		refCount = 0;
		ProductsInfoAfterCustomerSale = new Vector();
		bkmLcsMessageContent = "";
		bkmLcsMessageCalled = false;
		ReceiptOfPaymentInformation = new Vector();
		ReceiptOfPaymentAmount = 0;
		isPrintBankCode = false;
		// Feature objects are cleared before the last flags and before ClearCreditCardData, so the
		// stored terminal reply is dropped only after them.
		clearSpecialProjectsFields();
		IsThisOtomaticPayment = false;
		CustomerSaleType = -1;
		ChosenMenuNumber = -1;
		StartInvoiceProcess = false;
		// virtual cashier numbers
		SanalCashierControl = ctl.ckr_nbr >= 333 && ctl.ckr_nbr <= 383 || ctl.ckr_nbr >= 444 && ctl.ckr_nbr <= 446;
		AutoVFSales.DontShowAnyMessage = false;
		usableCheckForVirtualSale = false;
		checkBarcodeForVirtualSale = "";
		checkTempDiscountCode = "";
		cardTypeInfoFlag = false;
		showCreditMenu = false;
		CheckKeyOnClearLinkScreen = false;
		KeySituationBeforeCheck = 1;
		usedAdminBarcode = "";
		CheckScannerOnCUS = false;
		SetPreviousCardNumber = true;
		SubTotalInfoSend = false;
		ClearCreditCardData();
		MSRDataPushed = false;
		TotalPaymentInfo.PaymentList.clear();
		shoppingCodeCusSaleStarted = false;
		age18AuthDoneBefore = false;
	}

	/**
	 * Clears only the reply store that matches the current configuration: the D10 last response
	 * when D10 is enabled, otherwise ykbpos.ReturnData. Any exception, including one while reading
	 * the configuration, is swallowed so clear_flag can always continue.
	 */
	protected static void ClearCreditCardData() {
		try {
			if (D10Pos.configuration.isD10enabled()) {
				d10Pos.messagges.fields.setLastD10Response(null);
			} else {
				ykbpos.ReturnData = null;
			}
		} catch (Exception e) {
			// ignored
		}
	}

	// Pads Cmos.Dat to 64 KB and selects the fiscal mode from the marker files.
	static void initialize() {
		// Mode "rw" creates the file if absent; shorter files are extended with 0xFF bytes
		// (writeByte keeps the low 8 bits of 255), for example a 65000-byte file gains 536 bytes,
		// and files already at or above 65536 bytes are left untouched.
		try (RandomAccessFile cmos = new RandomAccessFile("Cmos.Dat", "rw")) {
			long Length = cmos.length();
			if (Length < 65536L) {
				cmos.seek(Length);
				for (int i = 0; i < 65536L - Length; i++) {
					cmos.writeByte(255);
				}
			}
		} catch (Exception e) {
			ErrorLog(e);
		}
		// Exactly one of the inherited flags Fiscal_2 and fiscal ends up true here, and EJRN is
		// set true either way.
		if (new File("FISCAL.SER").exists()) {
			Fiscal_2 = true;
			fiscal = false;
		} else {
			Fiscal_2 = false;
			fiscal = true;
		}
		EJRN = true;
		// Checked after the fiscal choice, so EMULATION.SER overrides FISCAL.SER: all three fiscal
		// flags go false and file goes true.
		if (new File("EMULATION.SER").exists()) {
			Fiscal_2 = false;
			fiscal = false;
			EJRN = false;
			file = true;
		}
	}

	/**
	 * Opens Log.txt in append mode on every call and closes it again, using a local formatter so
	 * the shared static format is left alone; lines end with CRLF and failures are only printed to
	 * stderr.
	 */
	public static void Log(String Text) {
		DateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		try {
			FileWriter fw = new FileWriter("Log.txt", true);
			fw.write(format.format(new Date()) + " :" + Text + "\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as Log but writes to MntLog.txt with a date-only prefix and no space before the
	 * colon.
	 */
	public static void MntLog(String Text) {
		DateFormat format = new SimpleDateFormat("yy/MM/dd");
		try {
			FileWriter fw = new FileWriter("MntLog.txt", true);
			fw.write(format.format(new Date()) + ":" + Text + "\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies input and inserts CRLF after every len + 1 characters, because the break is taken
	 * only once i exceeds len. Example with len 2: "abcdef" becomes "abc\r\ndef". No break follows
	 * the last chunk, so "abc" stays "abc", and empty input gives "".
	 */
	public static String InsertNewsLF(String input, int len) {
		int i = 0;
		int pos = 0;
		StringBuffer buf = new StringBuffer();
		i = 0;
		while (pos + i < input.length()) {
			if (i > len) {
				buf.append("\r\n");
				pos += i;
				i = 0;
				continue;
			}
			buf.append(input.charAt(pos + i));
			i++;
		}
		return buf.toString();
	}

	/**
	 * Joins three fixed-position slices of the record with underscores and turns ':' into '.',
	 * keeping colons out of the file name NewsLog builds; records shorter than 269 characters
	 * throw IndexOutOfBoundsException to the caller.
	 */
	public static String RetrieveNewsDetails(String Text) throws IndexOutOfBoundsException {
		String retval = Text.substring(51, 80).trim() + "_" + Text.substring(250, 260) + "_"
				+ Text.substring(261, 269);
		return retval.replace(':', '.');
	}

	/**
	 * Writes the record to News_<details>.DAT, overwriting any file with the same details, with a
	 * timestamp header and the text wrapped by InsertNewsLF at 40 characters per line. A short
	 * record fails in RetrieveNewsDetails and is logged; every path returns 0.
	 */
	public static int NewsLog(String Text) {
		DateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		try {
			FileWriter fw = new FileWriter("News_" + RetrieveNewsDetails(Text) + ".DAT", false);
			fw.write("OKUNMA TARIHI " + FmtIo.editTxt_right(format.format(new Date()), 26) + "\r\n"
					+ GdPos.reverse_tr_display(InsertNewsLF(Text, 39)) + "\r\n");
			fw.close();
		} catch (IndexOutOfBoundsException ex) {
			ErrorLog(ex);
			return 0;
		} catch (IOException ex) {
			ErrorLog(ex);
		}
		return 0;
	}

	/**
	 * A blank or "*" text is replaced by a " * name()" line where index 2 of the current stack
	 * trace is normally the caller of this method; the exception's full trace is logged after
	 * either line.
	 */
	static void ErrorLog(String text, Exception e) {
		if (text != null && !text.trim().equals("") && !text.trim().equals("*")) {
			ErrorLog(text);
		} else {
			ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		}
		ErrorLog(e);
	}

	/**
	 * Logs each byte in hex, left-filled to two places with '0', for example 10 becomes "0a";
	 * negative bytes widen to int first, so -1 gives "ffffffff". A null array is logged as the
	 * single byte 5.
	 */
	static void ErrorLog(String Definition, byte[] array) {
		String message = "";
		if (array == null) {
			array = new byte[] { 5 };
		}
		for (int i = 0; i < array.length; i++) {
			message = message + FmtIo.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
		}
		ErrorLog(Definition + ":" + message);
	}

	/**
	 * Same hex dump as the matching ErrorLog overload, but sent to the POS log file.
	 */
	static void POSLog(String Definition, byte[] array) {
		String message = "";
		if (array == null) {
			array = new byte[] { 5 };
		}
		for (int i = 0; i < array.length; i++) {
			message = message + FmtIo.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
		}
		POSLog(Definition + ":" + message);
	}

	static void ErrorLog(String Definition, byte[] array, int length) {
		String message = "";
		if (array == null) {
			array = new byte[] { 5 };
		}
		// Dumps only min(array.length, length) bytes, so a length of 0 or less logs just the
		// definition and a colon, and an oversize length stops at the array end.
		for (int i = 0; i < (array.length < length ? array.length : length); i++) {
			message = message + FmtIo.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
		}
		ErrorLog(Definition + ":" + message);
	}

	static void POSLog(String Definition, byte[] array, int length) {
		String message = "";
		if (array == null) {
			array = new byte[] { 5 };
		}
		// Same bounded dump as above, written to the POS log.
		for (int i = 0; i < (array.length < length ? array.length : length); i++) {
			message = message + FmtIo.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
		}
		POSLog(Definition + ":" + message);
	}

	/**
	 * Echoes to stdout, then returns ErrorLog's result, which is 0 on every path.
	 */
	static int ErrorLogWithConsole(String text) {
		System.out.println(text);
		return ErrorLog(text);
	}

	/**
	 * Wraps the text in ANSI escape codes for a yellow background and red text, then resets; only
	 * the console copy is coloured, the log file gets plain text.
	 */
	static void ErrorLogWithColoredConsole(String text) {
		final String ANSI_RESET = "\u001b[0m";
		final String ANSI_RED = "\u001b[31m";
		final String ANSI_BLACK_BACKGROUND = "\u001b[40m";
		final String ANSI_YELLOW_BACKGROUND = "\u001b[43m";
		System.out.println(ANSI_YELLOW_BACKGROUND + ANSI_RED + text + ANSI_RESET);
		ErrorLog(text);
	}

	/**
	 * Checks for the marker file on every call, so creating or deleting Log.verbose takes effect
	 * without a restart.
	 */
	static boolean isVerboseMode() {
		if (new File("Log.verbose").exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Writes a millisecond-stamped line to LogFile.txt unless Util.CreateLog is off or the text is
	 * a "[TANI]" line while ParoParameters is shorter than 5 characters; both early returns also
	 * skip the JVM log size check. Failures, including an ExceptionInInitializerError, are printed
	 * to stderr and never rethrown, and the result is always 0.
	 */
	static int ErrorLog(String Text) {
		try {
			DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
			if (!Util.CreateLog) {
				return 0;
			}
			if (Text.startsWith("[TANI]") && ParoParameters.length() < 5) {
				return 0;
			}
			File log = new File("LogFile.txt");
			File logbkp = new File("LogFileYedek.txt.bkp");
			// rotate the log above 40 MB
			if (log.exists() && log.length() > 41943040L) {
				// The zipping step runs before the rename, and only one backup file is kept: the
				// previous .bkp is deleted before LogFile.txt replaces it, then a new empty log is
				// started by the write below.
				LogManager.logZipper.zippingProcesses();
				if (logbkp.exists()) {
					logbkp.delete();
				}
				log.renameTo(logbkp);
				LogManager.CreateLogBackupCount();
			}
			// try-with-resources closes the writer after each line, so every entry is on disk
			// before the method returns.
			try (FileWriter fw = new FileWriter("LogFile.txt", true)) {
				fw.write(format.format(new Date()) + " :" + Text + "\r\n");
				fw.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		// Runs after the write attempt even if it failed, but not after the early returns above.
		LogManager.checkL_JVMFileSize();
		return 0;
	}

	/**
	 * Like ErrorLog(String) but for LogFilePOS.txt: no CreateLog or "[TANI]" filter, no zipping,
	 * and rotation at 10485760 bytes (10 MB) to a single LogFilePOSYedek.txt.bkp.
	 */
	static int POSLog(String Text) {
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		try {
			File log = new File("LogFilePOS.txt");
			File logbkp = new File("LogFilePOSYedek.txt.bkp");
			// rotate the log above 10 MB
			if (log.exists() && log.length() > 10485760L) {
				if (logbkp.exists()) {
					logbkp.delete();
				}
				log.renameTo(logbkp);
			}
			FileWriter fw = new FileWriter("LogFilePOS.txt", true);
			fw.write(format.format(new Date()) + " :" + Text + "\r\n");
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Java picks this overload when the argument's static type is IOException; it formats the
	 * trace exactly like ErrorLog(Exception) and logs it as one entry.
	 */
	static int ErrorLog(IOException e) {
		String stackTrace = new String();
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		stackTrace = sw.toString();
		try {
			sw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ErrorLog(stackTrace);
		return 0;
	}

	/**
	 * POS-log counterpart of the IOException overload.
	 */
	static int POSLog(IOException e) {
		String stackTrace = new String();
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		stackTrace = sw.toString();
		try {
			sw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		POSLog(stackTrace);
		return 0;
	}

	/**
	 * Captures the full stack trace through a StringWriter and writes it as one ErrorLog entry, so
	 * the trace obeys the same CreateLog filter and rotation.
	 */
	static int ErrorLog(Exception e) {
		String stackTrace = new String();
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		stackTrace = sw.toString();
		try {
			sw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ErrorLog(stackTrace);
		return 0;
	}

	/**
	 * POS-log counterpart; the trace goes through POSLog(String) with its 10 MB rotation.
	 */
	static int POSLog(Exception e) {
		String stackTrace = new String();
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		stackTrace = sw.toString();
		try {
			sw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		POSLog(stackTrace);
		return 0;
	}

	/**
	 * Start, finish and exception markers use " + ", " - " and " * " prefixes; the exception
	 * marker has the same form as ErrorLog's fallback line for a blank text.
	 */
	public static void LogMethodNameOnStart(String methodName) {
		ErrorLog(" + " + methodName + "()");
	}

	public static void LogMethodNameOnFinish(String methodName) {
		ErrorLog(" - " + methodName + "()");
	}

	public static void LogMethodNameOnException(String methodName) {
		ErrorLog(" * " + methodName + "()  Hata!");
	}

	public static void LogMethodNameOnException(String methodName, Exception e) {
		LogMethodNameOnException(methodName);
		ErrorLog(e);
	}

	/**
	 * Linear search of ProductsInfo returning the first entry whose trimmed barcode equals the
	 * trimmed argument, or null when none matches; each lookup and its outcome are logged.
	 */
	public static ProductsInfoTable findProduct(String barcode) {
		ErrorLog("find product :" + barcode + " in sale ?");
		for (int i1 = 0; i1 < ProductsInfo.size(); i1++) {
			try {
				ProductsInfoTable pit = (ProductsInfoTable) ProductsInfo.elementAt(i1);
				if (!pit.barcode.trim().equals(barcode.trim())) {
					continue;
				}
				ErrorLog("find product :" + barcode + " barcode found in sale");
				return pit;
			} catch (Exception e) {
				ErrorLog(e);
			}
		}
		ErrorLog("find product :" + barcode + " barcode not found in sale");
		return null;
	}

	// Returns the field that follows "~rectype~" in an LCS response, up to the next '~'.
	public static String ParseLCSData(String rectype, String response) {
		try {
			// Appending '~' gives the last field a terminator, so a field at the end of the
			// response is found like any other.
			if (!response.endsWith("~")) {
				response = response + "~";
			}
			int length = rectype.length();
			int start = 0;
			// This local shadows the static tr_lcs_length field, so parsing never changes the
			// shared value.
			int tr_lcs_length = 0;
			int ind;
			// Advances ind until it rests on a "~rectype~" match. Example: for rectype "CD" in
			// "~AB~123~CD~x~", ind stops at 7, moves past "~CD~" to start 11, counts one character
			// before the next '~' and returns "x".
			for (ind = 0; ind + length + 2 < response.length() && (!response.substring(ind, ind + 1).equals("~")
					|| !response.substring(ind + 1, ind + 1 + length).equals(rectype)
					|| !response.substring(ind + 1 + length, ind + 1 + length + 1).equals("~")); ind++) {
			}
			if (ind < response.length()) {
				ind += 2 + length;
				start = ind;
				for (ind = start; ind < response.length() && !response.substring(ind, ind + 1).equals("~"); ind++) {
					tr_lcs_length++;
				}
			}
			// An empty field such as "~CD~~" gives start equal to the next '~' and a count of 0,
			// so "" is returned.
			return response.substring(start, start + tr_lcs_length);
		} catch (Exception e) {
			ErrorLog("ParseLCSData(rectype, response) Hatasi : ");
			ErrorLog(e);
			return "";
		}
	}

	// Scrambles a 13 to 16 character number into a 16 character code; other lengths are returned unchanged.
	public static String v2v(String inputVarbytes) {
		// placeholder key
		int[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int[] asccode = new int[16];
		int klen = key.length;
		int vlen = inputVarbytes.length();
		int[] xor_tmp = new int[16];
		int k = 0;
		try {
			// Only lengths 13 to 16 are scrambled; anything else falls through and is returned
			// unchanged. vlen is taken before the try, so a null input throws to the caller.
			if (vlen >= 13 && vlen <= 16) {
				// Left-pads with '0' to exactly 16 characters, for example a 13-character input
				// gains three leading zeros.
				for (int i = 0; i < 16 - vlen; i++) {
					inputVarbytes = "0".concat(inputVarbytes);
				}
				for (int i = 0; i < inputVarbytes.length(); i++) {
					asccode[i] = inputVarbytes.charAt(i);
				}
				int dk = 0;
				// Scans padded positions 3 to vlen - 1; if all equal position 3 the method returns
				// "", for example thirteen '1' digits pad to "0001111111111111" and give "".
				for (int h = 3; h < vlen; h++) {
					if (asccode[3] != asccode[h]) {
						dk = 1;
						break;
					}
				}
				if (dk == 0) {
					return "";
				}
				// Takes pairs alternately from the end and the start moving inward:
				// "ABCDEFGHIJKLMNOP" becomes "OPABMNCDKLEFIJGH".
				int[] asscode_tmp = { asccode[14], asccode[15], asccode[0], asccode[1], asccode[12], asccode[13],
						asccode[2], asccode[3], asccode[10], asccode[11], asccode[4], asccode[5], asccode[8],
						asccode[9], asccode[6], asccode[7] };
				asccode = asscode_tmp;
				for (int v = 0; v < inputVarbytes.length(); v++) {
					// After the XOR each character is pushed into a range chosen by the class of
					// the permuted source character: a digit yields '0' to '9', an upper-case
					// letter 'A' to 'J', anything else 'a' to 'j'; the result is always 16
					// characters.
					xor_tmp[v] = (asccode[v] ^ key[k]) % 127 + 40;
					if (asccode[v] >= 48 && asccode[v] <= 57) {
						xor_tmp[v] = xor_tmp[v] % 10 + 48;
					} else if (asccode[v] >= 65 && asccode[v] <= 90) {
						xor_tmp[v] = xor_tmp[v] % 10 + 65;
					} else {
						xor_tmp[v] = xor_tmp[v] % 10 + 97;
					}
					k++;
				}
				String s_result = "";
				for (int z = 0; z < xor_tmp.length; z++) {
					s_result = s_result + String.valueOf((char) xor_tmp[z]);
				}
				return s_result;
			}
			return inputVarbytes;
		} catch (Exception e) {
			// Any runtime failure returns the exception message in place of a code.
			return e.getMessage();
		}
	}

	/**
	 * Runs ./recognize.sh under /bin/bash from the working directory and returns only the first
	 * line it prints, or null when it prints nothing; the line is read before waitFor, and any
	 * failure prints a trace and returns null.
	 */
	static String getUsbPort() {
		try {
			String[] cmd_elements = { "/bin/bash", "./recognize.sh" };
			Process proc = Runtime.getRuntime().exec(cmd_elements);
			InputStream stdin = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			line = br.readLine();
			if (line != null) {
				System.out.println(line);
				System.out.println("length " + line.length());
			} else {
				System.out.println("line is still null");
			}
			int exitVal = proc.waitFor();
			System.out.println("Process exitValue: " + exitVal);
			br.close();
			return line;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// Rewrites the MFPTR entry of GdPos.env with the given printer port.
	static void updateEnv(String prinPort) {
		try {
			// Copies GdPos.env line by line into GdPos.tmp; both files are closed by
			// try-with-resources before the swap below, so the temp file is complete when renamed.
			try (BufferedReader br = new BufferedReader(new FileReader("GdPos.env"));
					BufferedWriter bw = new BufferedWriter(new FileWriter("GdPos.tmp"))) {
				String envLine = null;
				while ((envLine = br.readLine()) != null) {
					// Every line starting with MFPTR is rewritten, so duplicates all get the new
					// value; a file with no MFPTR line gains none. Example: port "ttyS1" yields
					// "MFPTR=/dev/ttyS1:7167".
					if (envLine.startsWith("MFPTR")) {
						envLine = "MFPTR=/dev/" + prinPort + ":7167";
						// Each line is written with a lone "\r" ending, whatever the original
						// ending was.
						bw.write(envLine + "\r");
						continue;
					}
					bw.write(envLine + "\r");
				}
			}
			// Delete then rename: if the rename fails the original file is already gone, and
			// neither call's boolean result is checked.
			new File("GdPos.env").delete();
			new File("GdPos.tmp").renameTo(new File("GdPos.env"));
			return;
		} catch (Exception ex) {
			ErrorLog(ex);
		}
	}

	/**
	 * Builds a list of barcodes that may not be sold as ordinary items and, when tr_tra_catalog is
	 * 0, rejects temp if its trimmed number is listed: shows a panel message, sets itmClear and
	 * returns true. addMessage adds a linked-item suffix to the message; an exception is logged
	 * and the method returns false.
	 */
	static boolean checkProductToSell(Itemdata temp, boolean addMessage) {
		String methodName = "checkProductToSell";
		boolean error = false;
		List<String> notAllowedProducts = new ArrayList<>();
		try {
			notAllowedProducts.add(MoneyPay.loadingBarcode.trim());
			// The commission barcode is blocked only outside the commission sale flow; the loading
			// barcode is always listed.
			if (!MoneyPay.commissionSaleFlow) {
				notAllowedProducts.add(MoneyPay.commissionBarcode.trim());
			}
			// Game sub-category barcodes are blocked only when the project is active and either
			// automatic flows are off or no product sale has triggered them yet.
			if (GamesOfChance.isProjectActive()
					&& (!GamesOfChance.autoFlowsActive || !GamesOfChance.productSaleTriggered)) {
				for (int i = 0; i < GamesOfChance.definedSubCategories.size(); i++) {
					GamesOfChance.SubCategoryInfo sci = GamesOfChance.definedSubCategories.get(i);
					notAllowedProducts.add(sci.barcode);
				}
			}
			// Both sides are compared after trimming, so padded item numbers still match.
			if (tr_tra_catalog == 0 && notAllowedProducts.contains(temp.number.trim())) {
				Action.panel.clearLink("TAHSiLAT veya SANS OYUNLARI\nURUNLERiNiN SATISI\nSAGLANAMAZ !"
						+ (addMessage ? " (LiNK URUNU)" : ""), 1);
				error = true;
				itmClear = true;
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return error;
	}

	static boolean blockProductProcesses() {
		return blockProductProcesses(false);
	}

	/**
	 * Blocks any further product while DigitalGameLoadingProcess.ProductProcess is set, showing
	 * one of two messages chosen by linkedProduct, and returns that flag; an exception is logged
	 * and leaves the result false.
	 */
	static boolean blockProductProcesses(boolean linkedProduct) {
		String methodName = "blockProductProcesses";
		String errorMsg = !linkedProduct ? "BU ASAMADA BASKA BiR URUN SATILAMAZ !"
				: "BU ASAMADA URUNE TANIMLANMIS\nLiNK URUNU SATILAMAZ !";
		boolean ret = false;
		try {
			ret = DigitalGameLoadingProcess.ProductProcess;
			if (ret) {
				Action.panel.clearLink(errorMsg, 1);
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Writes an IDC record with tag 'q' only while WRITE_AGREEMENT_NUMBER_ACTIVE is true. The
	 * parameters code2 and code3 shadow the static fields of the same names, so the static values
	 * are neither used nor changed.
	 */
	static void writeAgreementNoToIDC(String agNo, int code1, int code2, int code3) {
		if (WRITE_AGREEMENT_NUMBER_ACTIVE) {
			Itmdc.IDC_write('q', code1, code2, agNo, code3, 0L);
		}
	}

	/**
	 * Starts from tra.mode and overrides it from two fixed positions of the loaded TRA record: tag
	 * 'v' at position 32 gives 1 whatever position 34 holds, and tag 'q' gives 9 only when
	 * position 34 is '9'. A record shorter than 35 characters throws inside the try, is logged,
	 * and tra.mode is returned.
	 */
	static int getTraModeForIDCData() {
		int value = tra.mode;
		try {
			char tag = Table.lTRA.pb.charAt(32);
			char code1 = Table.lTRA.pb.charAt(34);
			if (tag == 'v') {
				value = 1;
			} else if (tag == 'q' && code1 == '9') {
				value = 9;
			}
		} catch (Exception e) {
			ErrorLog(e);
		}
		return value;
	}
}
