/*
 * Sells game-of-chance products at the register: it loads category and product definitions from a
 * parameter file, lets the cashier pick a category and sub-category, and asks a central service to
 * approve the sale. readParameterFile fills the definition lists and sets parametersOK.
 * startProcesses then runs checkParameterSituation, showCategories and showInfoScreens in that
 * order, and on success sets autoFlowsActive so that checkAutoFlows can steer the register into a
 * customer sale or a product sale. Every request goes through sendRequest, which builds a
 * "~"-separated message, retries as its ProcessInfo allows, parses the reply into shared fields
 * and can loop through OTP entry. A closing MSNF message carrying errorCode is sent once
 * sendFinalMessage has been set by a waited request.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Unqualified names such as panel, input, tra, plu, tcpio, ctl, cus and fpManager are not declared
 * here, so they come from Basis or its supertypes.
 */
public class GamesOfChance extends Basis
{

	/**
	 * Returned unchanged by isProjectActive.
	 */
	final boolean PROJECT_ACTIVE = true;

	final String STEP_ACTIVE_MESSAGE = "ŞANS OYUNLARI";
	final String STEP_INACTIVE_MESSAGE = "ŞANS OYUNLARI - PASiF";

	/**
	 * Compared with event.spc in the second step of blockProcess.
	 */
	final int SPEC = 0x75; // 117 - u

	/**
	 * A relative name, so java.io.File resolves it against the process's working directory.
	 */
	final String PARAMETER_FILE_NAME = "P_REGSNS.DAT";

	/**
	 * Passed to lSEQ by both getSeqNumber and setSeqNumber, so reading and storing use the same
	 * sequence entry.
	 */
	final int SEQUENCE_NUMBER = 25;

	// MESSAGE

	final String NO_CONNECTION_WITH_HQ = "MERKEZDEN ONAY ALINAMADI !\niSLEM iPTAL EDiLECEK !";
	final String NO_AUTH_IN_TIME = "TANIMLI SURE iCERiSiNDE\nCEVAP ALINAMADI !";
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	final String INTERRUPTED = "\n iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
	final String KEYBOARD_ENTRY_ALLOWED = "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...";

	/**
	 * Holds the send settings for one message header. The constructor adds the instance to
	 * processInfoList, so that list must be initialized before any ProcessInfo field; field
	 * initializers run top to bottom, which is why processInfoList is declared above authReq.
	 */
	class ProcessInfo
	{
		public ProcessInfo(String lcs_msg_header) {
			lcsMessageHeader = lcs_msg_header;
			processInfoList.add(this);
		}

		String lcsMessageHeader = "";
		/**
		 * The number of send attempts sendRequest makes; readParameterFile never sets it below 1.
		 */
		int lcsTryAgainCount = 1;
		/**
		 * Seconds that sendRequest sleeps before each retry (never before the first attempt); 0
		 * means retry at once.
		 */
		int timeout = 0;
	}

	/**
	 * One main category; readParameterFile keeps the numbers unique by replacing an earlier entry
	 * that has the same number.
	 */
	class CategoryInfo
	{
		int number = 0;
		String text = "";
	}

	class SubCategoryInfo
	{
		int mainNumber = 0;
		String text = "";
		/**
		 * Compared as amount / 100.0 against tr_receipt_limit, so it is counted in hundredths of
		 * the limit's unit; 0 means the price is taken from the PLU.
		 */
		int amount = 0;
		String barcode = "";

		boolean askQuantity = false;
		/**
		 * Upper bound for takeQuantity, between 1 and 9999 when askQuantity is set, otherwise left
		 * at 1.
		 */
		int maxQuantity = 0;

		/**
		 * showInfoScreens acts on this value: "0" forwards to a customer sale, "1" sends the
		 * approval request directly, and "2" asks the cashier first.
		 */
		String askMoneyCard = "2"; // "0": evet , "1" : hayir, "2" : opsiyonel.

		/**
		 * Expected as ddMMyyyy and checked by controlDate; an empty or malformed value is not
		 * checked.
		 */
		String date = "";

		/** i.e returned true if amount is 0 */
		boolean checkPLUPrice = false;
	}

	/**
	 * Entries appear in creation order (MSN0, MSN1, MSNF) and are used only to print the LCS table
	 * in the parameter log.
	 */
	List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();		// SANS OYUNLARI LCS KAYDI YAPILACAK HER MESAJIN BILGILERI

	/**
	 * The ProcessInfo fields for approval, OTP and closing messages; only MSN0 and MSN1 can be
	 * tuned from the file, so MSNF keeps one attempt and no timeout.
	 */
	ProcessInfo authReq = new ProcessInfo("MSN0");
	ProcessInfo OTPReq = new ProcessInfo("MSN1");
	ProcessInfo finalReq = new ProcessInfo("MSNF");

	/**
	 * readParameterFile adds 1 when the file exists and 1 more when at least one category was
	 * read, so 0 means both happened; it must run only once, because a second run would push the
	 * value above 0, which checkParameterSituation reports as an error.
	 */
	int parametersOK = -2; // -2 : DosyaYok or UnOpened / -1 : No Categories / 0 : Ok / > 0: Hatali
	/**
	 * Defaults that stay in force when the file has no valid OTPH line.
	 */
	int OTPTryAgainCount = 3;
	int OTPLength = 4;

	/**
	 * Collects the category number of every ALTU line before that line is validated, so
	 * showCategories can tell a category with no product lines apart from one whose lines were all
	 * rejected.
	 */
	List<Integer> anyDefinedSubCatInfo = new ArrayList<Integer>();							// SANS OYUNLARI ALT UST KATEGORILERI FILE'DA TAMIMLANMISMI
	List<CategoryInfo> definedCategories = new ArrayList<CategoryInfo>();					// SANS OYUNLARI KATEGORILERI
	List<SubCategoryInfo> definedSubCategories = new ArrayList<SubCategoryInfo>();			// SANS OYUNLARI ALT KATEGORILERI

	boolean debug = false;

	/**
	 * setErrorCode keeps only the first nonzero code; clearLCSVariables resets it, and
	 * parseResponse calls that at the start of every reply.
	 */
	int errorCode = 0; // 0 : BASARILI
	// 1 : Merkeze Baglanti Kurulamadi
	// 2 : Merkezden Onay Verilmedi
	// 3 : Tanimli Sure Icerisinde Cevap Alinamadi
	// 4 : Onaylanan Urun Satilamadi
	// 5 : Psiflendirme Gerekiyor (Islem Ortasinda Ise)
	// 6 : Onaydan vazgecme
	// 7 : OTP Hakki Bitti

	String processSituation = "";
	/**
	 * Filled from the C, O, F and S tags of the last reply parsed.
	 */
	String cashierMessage = "";
	String OTPWarningMessage = "";
	String underReceiptMessage = "";
	String slipInfo = "";

	/**
	 * Set only when startProcesses succeeds, and cleared by checkAutoFlows once the sale settles.
	 */
	boolean autoFlowsActive = false;

	boolean forwardToCusSale = false;
	boolean forwardToProductSale = false;
	boolean productSaleTriggered = false;

	/**
	 * Set by checkAutoFlows when an item with a nonzero total has been sold; while it is set,
	 * blockProcess rejects input. clearFields resets it.
	 */
	boolean blockAllProcesses = false;

	/**
	 * Set as soon as a request is pushed, so the closing message is sent even when no reply
	 * arrives; it is cleared by the no-wait MSNF send and by clearFields.
	 */
	boolean sendFinalMessage = false;

	// ------------ Kasiyerin Sectigi Alt Kategorinin Tutulmasi

	SubCategoryInfo chosenSubCatInfo = null;

	/**
	 * Collects slip texts from updateSituation until printSlips prints them and replaces the list.
	 */
	List<String> slipInfos = new ArrayList<String>();

	// ------------- Adet Bilgisinin Yollanmasi
	int quantity = 1;

	// ------------- OTP Deneme Sayisi
	int triedOTPCodeCount = 0;
	String enteredOTP = "";

	/**
	 * Resets the state of one sale; it leaves autoFlowsActive, the forward flags, slipInfos and
	 * the file definitions as they are.
	 */
	void clearFields() {
		clearLCSVariables();
		sendFinalMessage = false;
		chosenSubCatInfo = null;
		quantity = 1;
		triedOTPCodeCount = 0;
		enteredOTP = "";
		blockAllProcesses = false;
	}

	/**
	 * Also resets errorCode, so any code recorded before a reply is parsed is lost.
	 */
	void clearLCSVariables() {
		errorCode = 0;
		processSituation = "";
		cashierMessage = "";
		OTPWarningMessage = "";
		underReceiptMessage = "";
		slipInfo = "";
	}

	/**
	 * First code wins: after setErrorCode(3) then setErrorCode(2), errorCode stays 3.
	 */
	void setErrorCode(int code) {
		if( errorCode == 0 ){
			errorCode = code;
		}
	}

	protected boolean isProjectActive() {
		return PROJECT_ACTIVE;
	}

	/**
	 * Makes two passes over the lines whose key before ":" is exactly four characters. The first
	 * pass reads MSN0, MSN1, OTPH, ABCD and ALTM; the second reads ALTU, and only when a category
	 * exists, so a product line may come before its category in the file. A malformed line is
	 * skipped through its own catch, and the whole result is logged as one report.
	 */
	protected void readParameterFile() {
		try
		{
			String text = String.format("\n ------ P_REGSNS.DAT Dosya Bilgileri ------\n");
			final String seperator = ":";

			List<String> parameters = new ArrayList<String>();

			File file = new File(PARAMETER_FILE_NAME);
			if( file.exists() ) // Dosya Varsa Oku
			{
				parametersOK++;
				text += String.format("	Dosya Okunuyor...\n");
				BufferedReader br = new BufferedReader(new FileReader(file));

				String line = "";
				while ((line = br.readLine()) != null)
				{
					try
					{
						String[] response = MigEFT.Split(line, seperator, false);
						if( response.length < 2 ){
							continue;
						}

						String key = response[0];
						// The two length checks reject keys padded with spaces: "MSN0" passes, but
						// " MSN" fails because trimming shortens it.
						if( key.length() == 4 && key.trim().length() == 4 ){
							parameters.add(line);
						}
					}
					catch(Exception e)
					{
					}
				}

				br.close();

				// ------------------ ONCE TANIMLAMALARI OKU !

				for( int i = 0; i < parameters.size(); i++ )
				{
					try
					{
						line = parameters.get(i);
						String[] response = MigEFT.Split(line, seperator, false);

						// Trimming every field lets values such as " 3 " parse.
						for( int j = 0; j < response.length; j++ ){
							response[j] = response[j].trim();
						}

						String tag = response[0];

						// ---- Kacinci LCS Tanimlamasi ve Timeout

						if( tag.equals("MSN0") || tag.equals("MSN1") )
						{
							// Takes the fourth character, so "MSN0" selects authReq and "MSN1"
							// selects OTPReq.
							String index = tag.substring(3, 4);

							int count = 0;
							int timeout = 0;

							try
							{
								// A missing or non-numeric field leaves 0 and falls to the
								// defaults below, so "MSN0:2:x" gives 2 attempts and no timeout.
								count = Integer.parseInt(response[1]);
							}
							catch(Exception e)
							{
							}
							try
							{
								timeout = Integer.parseInt(response[2]);
							}
							catch(Exception e)
							{
							}

							// LCS TANIMLAMALARI


							if( count <= 0 ){
								count = 1;
							}

							if( timeout <= 0 ){
								timeout = 0;
							}

							if( index.equals("0") ){
								authReq.lcsTryAgainCount = count;
								authReq.timeout = timeout;
							}
							else if( index.equals("1") ){
								OTPReq.lcsTryAgainCount = count;
								OTPReq.timeout = timeout;
							}
						}

						else if( tag.equals("OTPH") )
						{
							int count = 0;
							int length = 0;

							try
							{
								count = Integer.parseInt(response[1]);
							}
							catch(Exception e)
							{
							}
							try
							{
								length = Integer.parseInt(response[2]);
							}
							catch(Exception e)
							{
							}

							// A missing or invalid OTPH value falls back to 3 tries and 4 digits,
							// the same as the field initializers.
							if( count <= 0 ){
								count = 3;
							}
							if( length <= 0 ){
								length = 4;
							}

							OTPTryAgainCount = count;
							OTPLength = length;
						}

						else if( tag.equals("ABCD") ){
							debug = true;
						}

						else if( tag.equals("ALTM") )
						{
							// A non-numeric number or a missing text field throws, and the
							// per-line catch skips the line.
							int categoryNumber = Integer.parseInt(response[1]);
							String categoryText = response[2];

							if( categoryNumber > 0 && categoryText.length() > 0 )
							{
								// A later ALTM line with the same number removes the earlier entry
								// and appends a new one, so that category moves to the end of the
								// menu order.
								for( int j = 0; j < definedCategories.size(); j++ )
								{
									CategoryInfo ci = definedCategories.get(j);
									if( categoryNumber == ci.number ){
										definedCategories.remove(j);
										break;
									}
								}

								CategoryInfo ci = new CategoryInfo();
								ci.number = categoryNumber;
								ci.text = categoryText;
								definedCategories.add(ci);
							}
						}
					}
					catch(Exception e)
					{
					}
				}

				// ------------------ SONRA ALT TANIMLAMALARI OKU !

				if( definedCategories.size() > 0 )
				{
					parametersOK++;

					for( int i = 0; i < parameters.size(); i++ )
					{
						try
						{
							line = parameters.get(i);
							String[] response = MigEFT.Split(line, seperator, false);

							for( int j = 0; j < response.length; j++ ){
								response[j] = response[j].trim();
							}

							String tag = response[0];

							// Alt Tanimlamalari Yap
							if( tag.equals("ALTU") )
							{
								int categoryNumber = Integer.parseInt(response[1]);
								// Recorded before validation so showCategories can report a
								// rejected product line differently from a missing one.
								anyDefinedSubCatInfo.add(new Integer(categoryNumber));

								String subCategoryText = response[2];

								int amount = 0;
								// A missing, non-numeric or non-positive amount becomes 0, which
								// makes the product price come from the PLU.
								try
								{
									amount = Integer.parseInt(response[3]);
									if( amount <= 0 ){
										amount = 0;
									}
								}
								catch(Exception e)
								{
								}
								String barcode = response[4];

								// The quantity limit in field 6 is read only when field 5 is "0";
								// values outside 1..9999 become 1.
								boolean askQty = response[5].equals("0"); // 0: evet , 1: hayir
								int qty = 1;
								if( askQty )
								{
									try
									{
										qty = Integer.parseInt(response[6]);
										if( qty <= 0 || qty > 9999 ){
											qty = 1;
										}
									}
									catch(Exception e)
									{
									}
								}

								// Any value other than "0" or "1" becomes "2"; a line with no
								// field 7 throws and is skipped, while the date in field 8 is
								// optional.
								String askCusCard = response[7]; // 0: evet , 1: hayir, 2 : opsiyonel
								if( !(askCusCard.equals("0") || askCusCard.equals("1")) ){
									askCusCard = "2";
								}

								String date = "";
								try
								{
									date = response[8];
								}
								catch(Exception e)
								{
								}

								// Validation example: with tr_receipt_limit 40.0, an amount of
								// 5000 gives 50.0 and the line is rejected, while 0 always passes
								// here because PLU-priced items are checked later through
								// checkLoadingProduct(sci); the barcode must have 1 to 16
								// characters and pass the PLU lookup.
								if( categoryNumber > 0 &&
										subCategoryText.length() > 0 &&
										(amount <= 0 || amount / 100.0 <= tr_receipt_limit) &&
										barcode.length() > 0 && barcode.length() <= 16 &&
										checkLoadingProduct(barcode) )
								{
									// A product line is attached only when its category was
									// defined in the first pass.
									for( int j = 0; j < definedCategories.size(); j++ )
									{
										CategoryInfo ci = definedCategories.get(j);
										if( categoryNumber == ci.number )
										{
											SubCategoryInfo sci = new SubCategoryInfo();
											sci.mainNumber = categoryNumber;
											sci.text = subCategoryText;
											sci.amount = amount;
											// Marks PLU pricing so checkLoadingProduct(sci) later
											// overwrites amount with the PLU price.
											sci.checkPLUPrice = amount <= 0;
											sci.barcode = barcode;
											sci.askQuantity = askQty;
											sci.maxQuantity = qty;
											sci.askMoneyCard = askCusCard;
											sci.date = date;

											definedSubCategories.add(sci);

											break;
										}
									}
								}
							}
						}
						catch(Exception e)
						{
						}
					}
				}

				// The log tables are written only when both lists are non-empty; otherwise the
				// report states that the definitions are faulty.
				if( definedCategories.size() > 0 && definedSubCategories.size() > 0  )
				{
					// Column widths passed to center() for the LCS table.
					final int c0 = 5;
					final int c1 = 7;
					final int c2 = 7;
					final char fillChar0 = ' ';

					text += String.format("	---LCS TANIMLARI---\n		%s|%s|%s\n",
							center("Tag", c0, fillChar0), center("Deneme", c1, fillChar0), center("Timeout", c2, fillChar0));

					for( int i = 0; i < processInfoList.size(); i++ )
					{
						ProcessInfo pi = processInfoList.get(i);
						text += String.format("		%s|%s|%s\n", center(pi.lcsMessageHeader, c0, fillChar0),
								center(pi.lcsTryAgainCount + "", c1, fillChar0), center(pi.timeout + "", c2, fillChar0));
					}

					text += String.format("	---LCS TANIMLARI---\n");

					final int d0 = 21;
					final int d1 = 13;
					final char fillChar1 = ' ';

					text += String.format("	---KATEGORI TANIMLARI---\n		%s|%s\n",
							center("Kategori Ismi", d0, fillChar1), center("Kategori No", d1, fillChar1));

					for( int i = 0; i < definedCategories.size(); i++ )
					{
						CategoryInfo ci = definedCategories.get(i);
						text += String.format("		%s|%s\n", center(ci.text, d0, fillChar1), center(ci.number + "", d1, fillChar1));
					}

					text += String.format("	---KATEGORI TANIMLARI---\n");

					final int e0 = 21;
					final int e1 = 13;
					final int e2 = 18;
					final int e3 = 9;
					final int e4 = 20;
					final int e5 = 16;
					final int e6 = 10;
					final char fillChar2 = ' ';

					text += String.format("	---ALT KATEGORI TANIMLARI---\n		%s|%s|%s|%s|%s|%s|%s\n",
							center("Alt Kategori Ismi", e0, fillChar2), center("Kategori No", e1, fillChar2),
							center("Barkod", e2, fillChar2), center("Tutar", e3, fillChar2),
							center("Adet Bilgisi Sor ?", e4, fillChar2), center("Mus.Kart Sor ?", e5, fillChar2),
							center("SKT", e6, fillChar2));

					for( int i = 0; i < definedSubCategories.size(); i++ )
					{
						SubCategoryInfo sci = definedSubCategories.get(i);
						text += String.format("		%s|%s|%s|%s|%s|%s|%s\n", center(sci.text, e0, fillChar2),
								center(sci.mainNumber + "", e1, fillChar2), center(sci.barcode, e2, fillChar2),
								center(sci.amount + "", e3, fillChar2), center(sci.askQuantity ? (sci.maxQuantity + "") : "SORMA", e4, fillChar2),
								center(sci.askMoneyCard.equals("0") ? "ZORUNLU" : sci.askMoneyCard.equals("1") ? "BASLATMA" : "OPSiYONEL", e5, fillChar2),
								center(sci.date, e6, fillChar2));
					}

					text += String.format("	---ALT KATEGORI TANIMLARI---\n");

					text += String.format("	---DiGER TANIMLAR---\n");
					text += String.format("		OTP Kac Deneme : %s\n		OTP Kac Hane   : %s\n", OTPTryAgainCount, OTPLength);
					text += String.format("	---DiGER TANIMLAR---\n");
				}
				else
				{
					text += String.format("	Hatali Tanimlamalar - Proje Calismayacak !!!\n");
				}
			}
			else
			{
				text += String.format("	Dosya Bulunamadi !\n");
			}

			text += String.format(" ------ P_REGSNS.DAT Dosya Bilgileri ------");

			ErrorLog(text);
		}
		catch(Exception e)
		{
			ErrorLog(e);
		}
	}

	private boolean checkLoadingProduct(String product) {
		return checkLoadingProduct(product, null);
	}

	private boolean checkLoadingProduct(SubCategoryInfo sci) {
		return checkLoadingProduct(sci.barcode, sci);
	}

	/**
	 * Pads the trimmed barcode to 16 characters, requires that ean_special('P', ...) returns null
	 * and src_plu returns 0, and then accepts only PLU type "AD". When sci asks for a PLU price,
	 * the method copies plu.price into sci.amount and accepts it only if that price is positive
	 * and within tr_receipt_limit. A blank barcode or any exception returns false.
	 */
	private boolean checkLoadingProduct(String product, SubCategoryInfo sci) {
		String methodName = "checkLoadingProduct";
		boolean ret = false;

		try
		{
			product = product.trim();
			if( product.length() > 0 )
			{
				String barcode = leftFill(product, 16, ' ');
				// plu is replaced before the lookup and again after it, so the data the lookup
				// leaves behind is not carried into later code.
				plu = new Itemdata();
				if( GdPrice.ean_special('P', barcode) == null )
				{
					if( GdPrice.src_plu(barcode) == 0 )
					{
						if( plu.ptyp.equals("AD") )
						{
							if( sci != null && sci.checkPLUPrice )
							{
								sci.amount = plu.price;

								ret = sci.amount > 0 && sci.amount / 100.0 <= tr_receipt_limit;
								ErrorLog(product + " urunu icin tutar bilgisi PLU'dan aliniyor. " + "Tutar : " + sci.amount
										+ ", Ekranda Gosterilecek mi : " + (ret ? "Evet" : "Hayir"));
							}
							else
							{
								ret = true;
							}
						}
					}
				}
				plu = new Itemdata();
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * The entry point for the sale; it does nothing while a transaction is already under way. Each
	 * step runs only if the one before it succeeded, and the age warning is shown before any
	 * check.
	 */
	protected boolean startProcesses() {
		String methodName = "startProcesses";
		boolean ret = false;
		try
		{
			LogMethodNameOnStart(methodName);

			if( !didAnyProcessStart() )
			{
				clearFields();

				panel.clearLink("BU MENUDEN 18 YAS ALTI\nMUSTERiLERE SATIS YAPILAMAZ !", 3, true, true, Color.green);

				if( checkParameterSituation() && showCategories() && showInfoScreens(chosenSubCatInfo) ){
					autoFlowsActive = true;
					ret = true;
				}

				// Example: for a product with askMoneyCard "1" whose approval is refused,
				// errorCode is 2 and sendFinalMessage is true, so an MSNF message carrying "D~2~"
				// is sent here.
				if( !ret && sendFinalMessage ){
					sendRequest(finalReq, getFinalInfo());
				}
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Turns the parametersOK value from readParameterFile into a screen message; only 0 allows the
	 * sale.
	 */
	private boolean checkParameterSituation() {
		String methodName = "checkParameterSituation";
		boolean ret = false;
		try
		{
			switch( parametersOK )
			{
				case -2: // Dosya yok
					panel.clearLink("SANS OYUNU SATISI\nACIK DEGiL !", 1);
					break;

				case -1: // Dosya var fakat kategori tanimi yok.
					panel.clearLink("SATISA UYGUN SANS OYUNU\nBULUNMUYOR !", 1);
					break;

				case 0: // Kategori tanimlari mevcut.
					ret = true;
					break;

				default: // Beklenmeyen durum.
					panel.clearLink("BiR HATA ALINDI\niSLEM BASLATILAMIYOR !", 1);
					break;
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * In mode 1 it books the receipt footer text from the reply and queues the slip text; in any
	 * other mode it records error 5. It then sends the closing message if a request went out.
	 */
	protected void updateSituation() {

		if( tra.mode == 1 )
		{
			if( underReceiptMessage.length() > 0 ){
				prtLine.init(underReceiptMessage).book(3);
			}

			if( slipInfo.length() > 0 ){
				slipInfos.add(slipInfo);
			}
		}
		else
		{
			setErrorCode(5);
		}

		if( sendFinalMessage ){
			sendRequest(finalReq, getFinalInfo());
		}
	}

	/**
	 * Shows two menus in turn: categories, then the products of the chosen category that still
	 * pass the PLU check. Each menu redisplays on an out-of-range choice, and key 0x1b cancels
	 * with false.
	 */
	private boolean showCategories() {

		String methodName = "showCategories";
		boolean ret = false;

		try {
			LogMethodNameOnStart(methodName);

			String menu_list = "";
			int count = 1;

			Vector menu = new Vector();
			int menuNumber = 0;
			for (int i = 0; i < definedCategories.size(); i++) {
				CategoryInfo ci = definedCategories.get(i);
				// Each entry is a two-digit number and text padded to 20 characters; the entry
				// shown as number n is stored at menu index n-1.
				menu_list += FmtIo.editNum(count++, 2) + rightFill(ci.text, 20, ' ');
				menu.add(ci);
			}

			int chosen_menu;
			while (true) {
				chosen_menu = MigEFT.TR__DisplaySlg("SANS OYUNLARI", "SEÇiMiNiZ", menu_list);

				if (input.key == 0x1b) {
					panel.clearLink(INTERRUPTED, 1);
					return ret;
				}

				ErrorLog("Yapilan Secim : " + chosen_menu);

				if (!(chosen_menu < 1 || chosen_menu > menu.size())) {
					break;
				}

			}

			menuNumber = ((CategoryInfo) menu.elementAt(chosen_menu - 1)).number;

			menu_list = "";
			count = 1;
			menu = new Vector();
			for (int i = 0; i < definedSubCategories.size(); i++)
			{
				SubCategoryInfo sci = definedSubCategories.get(i);
				// The PLU check runs again here, so PLU-priced products get their current price
				// each time the menu is built.
				if( menuNumber == sci.mainNumber  && checkLoadingProduct(sci) )
				{
					menu_list += FmtIo.editNum(count++, 2) + rightFill(sci.text, 20, ' ');
					menu.add(sci);
				}
			}

			// An empty product menu shows one message when the category had no ALTU line at all
			// and another when its lines exist but none passed the checks.
			if( menu.size() == 0 ){
				if( !anyDefinedSubCatInfo.contains(new Integer(menuNumber)) ){
					panel.clearLink("URUNE AiT BARKOD\nTANIMLI DEGiL !", 1);
					return ret;
				}
				else{
					panel.clearLink("URUN BARKODU HATALI !", 1);
					return ret;
				}
			}

			while (true) {
				chosen_menu = MigEFT.TR__DisplaySlg("SANS OYUNLARI", "SEÇiMiNiZ", menu_list);

				if (input.key == 0x1b) {
					panel.clearLink(INTERRUPTED, 1);
					return ret;
				}

				ErrorLog("Yapilan Secim : " + chosen_menu);

				if (!(chosen_menu < 1 || chosen_menu > menu.size())) {

					String date = ((SubCategoryInfo) menu.elementAt(chosen_menu - 1)).date;

					// An expired product makes controlDate show its message, and the menu is
					// displayed again.
					if( controlDate(date) ){
						chosenSubCatInfo = (SubCategoryInfo) menu.elementAt(chosen_menu - 1);
						ret = true;
					}

					if( ret ){
						break;
					}
				}

			}

			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Returns false only for a valid eight-digit date earlier than today; an empty or invalid date
	 * is accepted. The date is rearranged to yyyyMMdd and compared with 20000000 + ctl.date, the
	 * same sum createPreMessage sends as the date.
	 */
	private boolean controlDate(String date) {

		String methodName = "controlDate";
		String screenMsg = "";

		try
		{
			if( date.length() == 8 && isDateValid(date))
			{
				// ddMMyyyy -> yyyyMMdd
				long sktDate = Long.parseLong(date.substring(4, 8) + date.substring(2, 4) + date.substring(0, 2));

				// The comparison is strict, so a product whose last sale day is today can still be
				// sold.
				if( sktDate < 20000000 + ctl.date )
				{
					screenMsg = "URUNUN SON SATIS TARiHi\n" +
							"SONA ERMiS !\n" +
							"S.S.T. : " +
							date.substring(0, 2) + "." + date.substring(2, 4) + "." + date.substring(4, 8) + " !!!";
				}
			}
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}

		if( screenMsg.length() > 0 ){
			panel.clearLink(screenMsg, 1);
		}

		if( screenMsg.length() == 0 ){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * The numeric parse rejects signs and letters first; the non-lenient parser then rejects
	 * impossible values such as day 32 or month 13 instead of rolling them over.
	 */
	private boolean isDateValid(String date)
	{
		String dateFormat = "ddMMyyyy";

		try
		{
			Long.parseLong(date);

			DateFormat df = new SimpleDateFormat(dateFormat);
			df.setLenient(false);
			df.parse(date);

			return true;
		}
		catch(Exception e)
		{

		}

		return false;
	}

	/**
	 * Collects the quantity when the product asks for one, and then chooses the route set by
	 * askMoneyCard.
	 */
	private boolean showInfoScreens(SubCategoryInfo sci)
	{
		String methodName = "showInfoScreens";
		boolean ret = false;
		try
		{
			LogMethodNameOnStart(methodName);

			// When askQuantity is false, takeQuantity is skipped and quantity stays at the 1 set
			// by clearFields.
			if( !sci.askQuantity || takeQuantity(sci.text, sci.maxQuantity, sci.amount) )
			{
				if( sci.askMoneyCard.equals("0") )
				{
					panel.clearLink("MUSTERi SATIS SURECiNE\nYONLENDiRiLiYORSUNUZ...", 3, true, true, Color.green);
					forwardToCusSale = true;
					ret = true;
				}
				else if( sci.askMoneyCard.equals("1") )
				{
					if( sendRequest(authReq, "") )
					{
						forwardToProductSale = true;
						ret = true;
					}
				}
				else if( sci.askMoneyCard.equals("2") )
				{
					// A return of 2 from this prompt chooses the customer sale; any other answer
					// sends the approval request immediately.
					if( panel.clearLink("MUSTERi SATISI\nBASLATACAK MISINIZ ?", 3, true, true, Color.green) == 2 ){
						forwardToCusSale = true;
						ret = true;
					}
					else if( sendRequest(authReq, "") )
					{
						forwardToProductSale = true;
						ret = true;
					}
				}
				else
				{
					panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILACAK !", 1);
				}
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Caps the quantity so the line total stays within tr_receipt_limit. Example: amount 2500,
	 * maxQty 10 and limit 100.0 give 250.0, which is over the limit, so maxQty becomes 10000 /
	 * 2500 = 4. An amount of 0 never enters the cap, so there is no division by zero.
	 */
	private boolean takeQuantity(String text, int maxQty, int amount) {
		String methodName = "takeQuantity";
		boolean ret = false;
		try
		{
			if( amount * maxQty / 100.0 > tr_receipt_limit ){
				maxQty = (int)(tr_receipt_limit * 100.0) / amount;
			}

			String screenMsg = text + "\nMAKSiMUM " + maxQty + " ADET URUN GiRiSi\nYAPABiLiRSiNiZ.\n" +
					"1 ADET URUN SATISI YAPILACAK iSE\nGiRiS TUSU iLE BOS GECiNiZ.\n";
			String headMsg = "Adet :";
			int inputMaxLength = 4;

			LogMethodNameOnStart(methodName);

			while( true )
			{
				Thread.sleep(600L);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);

				dspLine.init(headMsg).show(1);
				msgDlg.onlyNumericEntry = true;
				msgDlg.show("");
				dspLine.init("").show(1);
				// -2 (cancel) returns false and -1 shows the dialog again; only 0 reaches the
				// value checks.
				int retScreen = controlScreenInput();
				if( retScreen == -2 ){
					break;
				}
				else if( retScreen == -1 ){
					continue;
				}
				else if( input.key == 0x4f4F || input.key == 0x4d4D )
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
					continue;
				}
				else
				{
					String value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);

					// A blank entry means one item.
					if( value.length() == 0 ){
						ErrorLog("Deger Bos Gecildi");
						quantity = 1;
					}
					else
					{
						int temp = 0;
						try
						{
							temp = Integer.parseInt(value);
						}
						catch(Exception e)
						{
						}

						// A non-numeric entry leaves temp at 0, so it is rejected together with
						// out-of-range values.
						if( temp <= 0 || temp > maxQty )
						{
							panel.clearLink("MAKSiMUM " + maxQty + " ADET GiRiS\nYAPABiLiRSiNiZ !", 1);
							continue;
						}

						quantity = temp;
					}
				}
				Thread.sleep(600L);
				ret = true;
				break;
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * Returns -2 for key 0x1b, 0 for an accepting key when checkNumberIncludeDot agrees, and -1
	 * otherwise; key 0x0b gives -1 without a message, so the dialog just repeats.
	 */
	private int controlScreenInput()
	{
		String methodName = "controlScreenInput";
		int ret = -1;
		try
		{
			if( input.key == 0x0b )
			{
			}
			else if( input.key == 0x1b )
			{
				panel.clearLink(INTERRUPTED, 1);
				ret = -2;
			}
			else if( input.key == 0x0d || input.key == 0x4f4F || input.key == 0x4d4D )
			{
				if( GdTndrs.checkNumberIncludeDot() ){
					ret = 0;
				}
			}
			else
			{
				panel.clearLink("HATALI GiRiS !\nTEKRAR DENEYiNiZ...", 1);
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * Sends one request and waits for a reply unless the tag ends in "F". Each pass counts as an
	 * attempt, a "D=2" reply included, and the sleep of timeout seconds comes only before the
	 * second and later attempts. Example: with 2 attempts and no connection, both SendReceive
	 * calls return less than 1, count reaches 3 and error 1 is recorded. When the attempts run out
	 * after "2" replies, error 3 is recorded instead.
	 */
	private boolean sendRequest(ProcessInfo pi, String message)
	{
		String methodName = "sendRequest";
		boolean ret = false;

		try
		{
			LogMethodNameOnStart(methodName);

			final String prefix = "~";

			int count = 0;
			String tag = pi.lcsMessageHeader;
			int tryAgain = pi.lcsTryAgainCount; // parametreye bakip doldur
			int timeout = pi.timeout; // parametreye bakip doldur saniye cinsinden olacak. msec degil
			boolean wait = !tag.endsWith("F"); // F ile bitmeyen mesajlarda merkezden cevap beklenir

			boolean aboutTimeout = false;

			while( true )
			{
				if( ++count > tryAgain )
				{
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					String screenMsg = (aboutTimeout) ? "MERKEZDEN ONAY ALINAMADI !\niSLEM iPTAL EDiLECEK !" : NO_AUTH_IN_TIME;
					setErrorCode((aboutTimeout) ? 1 : 3);
					panel.clearLink(screenMsg, 1);
					break;
				}

				if( count > 1 )
				{
					try
					{
						Thread.sleep(timeout * 1000);
					}
					catch(Exception e)
					{
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
					}
				}

				// Layout: tag~, the store, register, transaction and product fields, the extra
				// message, then Q~sequence~; chosenSubCatInfo must already be set.
				String data = tag + prefix +
						createPreMessage(chosenSubCatInfo) + message + "Q" + prefix +
						getSeqNumber() + prefix;

				ErrorLog("[REQ] [" + tag + "] : " + data);

				tcpio.init(' ').push(data);
				// Set before the send, so even a failed connection leads to an MSNF message later.
				sendFinalMessage = true;
				aboutTimeout = false;

				if( !wait )
				{
					ret = true;
					tcpio.Send();
					ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
					sendFinalMessage = false;
					break;
				}
				else
				{
					if( tcpio.SendReceive() < 1 )
					{
						ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
						aboutTimeout = true;
						continue;
					}
					else
					{
						tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
						ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);

						// A reply must begin with the tag that was sent; otherwise it counts as a
						// refusal, with no retry.
						if( !tcpio.pb.startsWith(tag) )
						{
							ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
							panel.clearLink(NO_AUTH_FROM_HQ, 1);
							setErrorCode(2);
							break;
						}
						else
						{
							parseResponse();

							// "0" approves, "2" retries on the next attempt, "3" asks for an OTP,
							// and anything else is a refusal that shows the cashier message or a
							// default.
							if( processSituation.equals("0") )
							{
								ret = true;
								break;
							}
							else if( processSituation.equals("2") )
							{
								continue;
							}
							else if( processSituation.equals("3") )
							{
								// This recurses: tryOTPCodeAgain sends OTPReq through sendRequest,
								// which may get "3" again, until triedOTPCodeCount reaches
								// OTPTryAgainCount; the nested result becomes this call's result.
								if( tryOTPCodeAgain() ){
									ret = true;
								}
							}
							else
							{
								String screenMsg = cashierMessage.length() > 0 ? cashierMessage : "REDDEDiLDi !\niSLEM iPTAL EDiLECEK !";
								panel.clearLink(screenMsg, 1);
								setErrorCode(2);
							}
							break;
						}
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * With OTPTryAgainCount 3, three codes can be entered; a fourth "3" reply records error 7.
	 */
	private boolean tryOTPCodeAgain()
	{
		boolean ret = false;

		if( triedOTPCodeCount < OTPTryAgainCount )
		{
			ErrorLog("Onay Kodu Alma Islemi Tekrardan (" + (triedOTPCodeCount + 1) + ".Kez) Denenecek.");
			if( OTPCodeProcesses() ){
				ret = true;
			}
		}
		else{
			panel.clearLink("OTP GiRiS HAKKI DOLDU !\niSLEM iPTAL EDiLECEK !", 1);
			setErrorCode(7);
		}
		return ret;
	}

	private boolean OTPCodeProcesses()
	{
		boolean ret = false;
		if( takeOTPCode() && sendRequest(OTPReq, getEnteredOTPInfo()) ){
			ret = true;
		}
		return ret;
	}

	private boolean takeOTPCode()
	{
		String methodName = "takeOTPCode";
		boolean ret = false;

		// Counted before the dialog, so a cancelled entry still uses up a try.
		triedOTPCodeCount++;

		try
		{
			String screenMsg = "\n \n" + OTPWarningMessage + "\n";
			String headMsg = "Onay Kodu :";
			int length = OTPLength;

			LogMethodNameOnStart(methodName);

			while( true )
			{
				Thread.sleep(600L);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, length, length, 0);

				dspLine.init(headMsg).show(1);
				msgDlg.onlyNumericEntry = true;
				msgDlg.show("");
				dspLine.init("").show(1);
				int retScreen = controlScreenInput();
				// Cancelling the code records error 6 and returns false.
				if( retScreen == -2 ){
					setErrorCode(6);
					break;
				}
				else if( retScreen == -1 ){
					continue;
				}
				else if( input.pb.trim().length() == 0 )
				{
					panel.clearLink(EMPTY_ENTRY_ERROR, 1);
				}
				else if( input.key == 0x4f4F || input.key == 0x4d4D )
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
				}
				else
				{
					String value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);
					// The code must have exactly OTPLength digits: with 4, "123" is rejected and
					// the dialog shown again.
					if( value.length() == length )
					{
						enteredOTP = value;
						Thread.sleep(600L);
						ret = true;
						break;
					}
					else
					{
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + length + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
						continue;
					}
				}
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * Reads the reply as "~"-separated tokens, where a known one-letter tag takes the next token
	 * as its value. Example: "MSN0~D~3~O~msg~Q~42~" sets processSituation to "3",
	 * OTPWarningMessage to "msg" and stores 42 as the sequence; MSN0 is skipped. A tag at the end
	 * with no value throws inside the per-token catch and is ignored.
	 */
	private void parseResponse()
	{
		String methodName = "parseResponse";
		try
		{
			LogMethodNameOnStart(methodName);
			clearLCSVariables();

			final String prefix = "~";
			String[] response = MigEFT.Split(tcpio.pb, prefix);

			for( int i = 0; i < response.length; i++ )
			{
				try
				{
					String tag = "";
					if( response[i] == null || (tag = response[i].trim()).length() == 0 ){
						continue;
					}

					// ISLEM DURUMU
					if( tag.equals("D") ){
						processSituation = response[++i].trim();
					}

					// KASIYERE MESAJ
					else if( tag.equals("C") ){
						cashierMessage = response[++i].trim();
					}

					// OTP UYARI MESAJI
					else if( tag.equals("O") ){
						OTPWarningMessage = response[++i].trim();
					}

					// FIS ALTI MESAJI
					else if( tag.equals("F") ){
						underReceiptMessage = response[++i].trim();
					}

					// SLIP MESAJI
					else if( tag.equals("S") ){
						slipInfo = response[++i].trim();
					}

					// SEQ NUMARASI
					else if( tag.equals("Q") ){
						// Stores the returned sequence through lSEQ in the same SEQUENCE_NUMBER
						// entry that getSeqNumber reads for the next request.
						setSeqNumber(response[++i].trim());
					}
				}
				catch(Exception e)
				{
				}
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	private String getSeqNumber()
	{
		return lSEQ.getSeqNo(SEQUENCE_NUMBER);
	}

	private void setSeqNumber(String seqNo)
	{
		lSEQ.setSeqNo(seqNo.trim(), SEQUENCE_NUMBER);
	}

	/**
	 * Builds the fixed header fields of every request, separated by "~". It dereferences sci, so a
	 * sale must already be chosen, and the customer field is empty when cus or its number is null.
	 */
	private String createPreMessage(SubCategoryInfo sci)
	{
		final String prefix = "~";
		return

				// Magaza Numarasi
				editNum(ctl.sto_nbr,  4) + prefix +

				// Yazar Kasa Numarasi
				editKey(ctl.reg_nbr, 3) + prefix +

				// Fis Numarasi (Transaction Numarası)
				editNum(ctl.tran, 4) + prefix +

				// Kasiyer Numarasi
				editNum(ctl.ckr_nbr, 3) + prefix +

				// Tarih Saat
				editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix +

				// A Karakteri
				"A" + prefix +

				// Ana Kategori Numarasi
				sci.mainNumber + prefix +

				// Urun Bilgileri
				getProductInfo(sci) +

				// Musteri Kart Numarası
				"M" + prefix +
				(cus != null && cus.number != null ?  cus.number.trim() : "") + prefix;
	}

	private String getProductInfo(SubCategoryInfo sci)
	{
		final String prefix = "~";

		// Sends the amount as it stands at request time, which is the PLU price for PLU-priced
		// products.
		return "U" + prefix + sci.barcode + prefix + sci.amount + prefix + quantity + prefix;
	}

	private String getEnteredOTPInfo()
	{
		final String prefix = "~";
		return "O" + prefix + enteredOTP + prefix;
	}

	private String getFinalInfo()
	{
		final String prefix = "~";
		// Closing payload; with no error recorded it is "D~0~".
		return "D" + prefix + errorCode + prefix;
	}

	/**
	 * Fills plu for the approved product with the chosen amount and quantity; a non-blank plu.text
	 * is kept and otherwise the product's text is used. chosenSubCatInfo must be set.
	 */
	protected void sellProduct()
	{
		String methodName = "SANS OYUNLARI sellProduct";
		try
		{
			LogMethodNameOnStart(methodName);

			tra.mode = 1;
			plu.price = chosenSubCatInfo.amount;
			plu.text = plu.text.trim().length() > 0 ? plu.text : chosenSubCatInfo.text;
			plu.qty = quantity;
			plu.link = 0;

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}



	protected void sendRequestToSellProduct()
	{
		String methodName = "sendRequestToSellProduct";
		try
		{
			// On approval, the product-sale route is armed for the next checkAutoFlows call.
			if( sendRequest(authReq, "") ){
				forwardToProductSale = true;
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Returns true, after showing the warning, when input must be refused; it returns false when
	 * nothing is blocked or an exception occurs.
	 */
	protected boolean blockProcess(boolean firstStepControl)
	{
		String methodName = "blockProcess";
		boolean ret = false;
		try
		{
			if( blockAllProcesses )
			{
				if( firstStepControl )
				{
					// While blocked, the first step lets only these four keys and the tender keys (1-3) through. The later
					// step lets only events with spc equal to SPEC through.
					if( !(input.key == 0x18 || input.key == 0x19 ||
							input.key == 0x0b || input.key == 0x1b || (input.key >= 0x01 && input.key <= 0x03)) )
					{
						ret = true;
					}
				}
				else if( event.spc != SPEC )
				{
					ret = true;
				}

				if( ret ){
					panel.clearLink("URUN EKLEME/CIKARMA\nve DiGER iSLEMLER YAPILAMAZ!\nODEME ALINIZ veya BELGEYi iPTAL EDiNiZ", 1);
				}
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Acts as the step machine after a successful start. A call with a pending forward flag starts
	 * that route and clears the flag; the product route loads the barcode into input before
	 * innerVoice(13). Later calls settle the sale: ending with nothing sold clears everything, and
	 * a sold line either records error 4 when the total is 0 or blocks other actions until payment
	 * or voiding.
	 */
	protected void checkAutoFlows(int line)
	{
		String methodName = "checkAutoFlows";
		try
		{
			if( autoFlowsActive )
			{
				if( forwardToCusSale || forwardToProductSale )
				{
					if( forwardToCusSale )
					{
						panel.innerVoice(242);
						forwardToCusSale = false;
					}
					else if( forwardToProductSale )
					{
						input.reset(chosenSubCatInfo.barcode);
						panel.innerVoice(13);
						forwardToProductSale = false;
						productSaleTriggered = true;
					}
				}
				else
				{
					boolean sendFinal = false;
					boolean finishProcess = false;
					if( line == 0x46 && fpManager.CountTranFileProcessIsZero() ) // 70 F, nothing sold
					{
						autoFlowsActive = false;
						if( productSaleTriggered ){
							// A product sale that was started but left nothing in the transaction
							// counts as error 4.
							setErrorCode(4);
						}
						finishProcess = true;
						sendFinal = true;
					}
					else if( !fpManager.CountTranFileProcessIsZero() )
					{
						autoFlowsActive = false;
						if( tra.amt == 0 ){
							setErrorCode(4);
							sendFinal = true;
							panel.innerVoice(27);
							dontAskPermission = true;
						}
						else
						{
							blockAllProcesses = true;
							panel.innerVoice(25);
							panel.innerVoice(24);
						}
					}

					// Cleared on every settling call so error 4 can only come from the call that
					// directly follows the triggered sale.
					productSaleTriggered = false;

					// The closing message goes out only if a request was actually pushed earlier.
					if( sendFinal && sendFinalMessage )
					{
						sendRequest(finalReq, getFinalInfo());
					}

					if( finishProcess )
					{
						clearFields();
						panel.clearLink("14-SANS OYUNLARI iSLEMi\nPASiFE ALINMISTIR...", 1);
					}
				}
			}
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Prints every non-blank slip text between blank lines, in 40-character pieces, each slip in
	 * its own non-fiscal receipt when newDocument is true. Example: 95 characters give ceil(2.375)
	 * = 3 lines, covering 0-40, 40-80 and 80-95. The list is replaced at the end even after an
	 * exception, so a slip is printed at most once.
	 */
	protected void printSlips(boolean newDocument)
	{
		String methodName = "printSlips";
		try
		{
			if( slipInfos.size() == 0 ){
				return;
			}
			LogMethodNameOnStart(methodName);
			for( int j = 0; j < slipInfos.size(); j++ )
			{
				String tempMessage = slipInfos.get(j);
				if( tempMessage.trim().length() != 0 )
				{
					if( newDocument ){
						fpManager.BeginNonFiscalReceipt();
					}

					prtLine.init("").type(3);
					int count = (int) Math.ceil(tempMessage.length() / 40.0);
					String[] lines = new String[count];
					for( int i = 0; i < count; i++ ){
						if( i == count - 1 ){
							lines[i] = tempMessage.substring(i * 40, (tempMessage.length()));
						}
						else{
							lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
						}
					}

					for( int i = 0; i < lines.length; i++ ){
						prtLine.init(lines[i]).type(3);
					}

					prtLine.init("").type(3);

					if( newDocument ){
						fpManager.closeTransaction();
					}
				}
			}

			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		slipInfos = new ArrayList<String>();
	}

	/**
	 * Any void, catalog flag, slip or non-empty transaction file means a transaction is under way,
	 * so the sale cannot start in the middle of it.
	 */
	private boolean didAnyProcessStart()
	{
		boolean ret = false;
		if( tr_tra_void != 0 || tr_tra_catalog != 0 || tra.slip > 0 || !fpManager.CountTranFileProcessIsZero() ){
			panel.clearLink("iSLEM ORTASINDA GiRiS YAPILAMAZ !", 1);
			ret = true;
		}

		return ret;
	}
}
