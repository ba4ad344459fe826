/*
 * Runs an unattended vending-machine mode on top of the register. controlParameters reads the VMK
 * key from GdPos.env and, for a value from 1 to 99, derives the cashier login, parses the retry
 * and schedule parameters and starts polling threads. The polling threads watch the VmOto
 * directory for a customer-card file and box files, push the register through the States sequence
 * by injecting input and panel events, and report each step to the central server. Requests go
 * through sendRequest, which prefixes store data, retries on lost connections and parses D and U
 * tags. Every thread reads the shared state field, and new work starts only in READY_TO_LOGIN with
 * an idle register.
 */
package com.talmeno.asr;

import apiresources.D10Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class VendingMachine extends Basis
{
	private final boolean ACTIVE 					= true;
	final String ENV_PARAMETER_KEY 					= "VMK";
	final String PAR_PARAMETER_KEY					= "VMCHF";
	final String LCS_MESSAGE_HEADER					= "MV";
	final String NO_CONNECTION_WITH_HQ				= "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_AUTH_FROM_HQ					= "MERKEZDEN ONAY ALINAMADI !";
	final String DIRECTORY_PATH						= "VmOto";
	final int KEY									= 265;
	final int IDC_RECORD							= 8;

	/**
	 * Parsed by parseParameterLine when the mode is enabled; with an empty line every substring
	 * throws, so all four processes keep one try and 15 seconds, and the product query stays off.
	 */
	String definedParameterLine						= "";
	/**
	 * Set only by controlParameters; every polling thread loops while active() returns this flag.
	 */
	boolean isThisVendingMachine					= false;
	int cashierNumber 								= 0;
	int cashierPassword								= 0;
	String sequenceNumber							= "";
	String virtualFileNumber						= "";
	/**
	 * Each ProcessInfo constructor adds itself here, and field initializers run in declaration
	 * order, so this list exists first and indexes 0 to 3 hold I0, I1, M0 and M1;
	 * parseParameterLine depends on that order.
	 */
	ArrayList<ProcessInfo> processInfoList			= new ArrayList<ProcessInfo>();
	/**
	 * Shared by all polling threads; written through setState and compared through stateIsOK.
	 */
	States state									= States.NOT_READY;
	final File CUSTOMER_SALE_FILE					= new File(DIRECTORY_PATH+"//"+"mkart.cfg");
	final File POS_EOD_FILE							= new File("POS_EOD.VM");
	/**
	 * Overwritten by every checkFiles call from any thread, so it names the file that the most
	 * recent poll found.
	 */
	String boxFileName								= "";
	/**
	 * Value of the D tag in the last parsed response; sendRequest treats only "0" as success.
	 */
	String processSituation							= "";
	List<String> productListToSearch				= new ArrayList<String>();
	ProcessInfo usingStep;
	/**
	 * The four headers below wait for a reply and parse D (and for I0 and I1 also U) tags; the
	 * single-argument ones after them are sent without waiting and have no tags.
	 */
	ProcessInfo takeProductListToSearch				= new ProcessInfo("I0", true, Arrays.asList("D", "U"));
	ProcessInfo sendProductsInfo					= new ProcessInfo("I1", true, Arrays.asList("D", "U"));
	ProcessInfo basketInfo							= new ProcessInfo("M0", true, Arrays.asList("D"));
	ProcessInfo paymentInfo							= new ProcessInfo("M1", true, Arrays.asList("D"));
	ProcessInfo saleInfo							= new ProcessInfo("MF");
	ProcessInfo cardNumber							= new ProcessInfo("CF");
	ProcessInfo login								= new ProcessInfo("AF");
	ProcessInfo logout								= new ProcessInfo("KF");
	Thread startCusCardProcess;
	Thread startSaleProcess;
	Thread queryForProducts;
	Thread paymentProcess;
	Thread posEODProcess;

	/**
	 * Query start time as an HHMMSS-style number, for example 06:30 becomes 63000; the next field
	 * is the repeat interval in seconds.
	 */
	int queryStartTime								= 0;
	int nextQueryStartTime							= 0;

	String serialNumber								= "";
	String summaryOfSellingProducts					= "";
	boolean errorOfSellingProducts					= false;
	String idcInfo									= "";
	String errorText								= "";
	int paymentErrorCode							= 1;
	int saleErrorCode								= 0;
	/**
	 * Null until the first product query runs; afterwards it measures the interval to the next
	 * one.
	 */
	Timer queryTimer								= null;
	boolean dontPrint								= false;

	protected boolean active()
	{
		if(isThisVendingMachine)
			return true;
		return false;
	}

	/**
	 * True for any state other than READY_TO_LOGIN, including NOT_READY, once the mode is enabled.
	 */
	protected boolean isThisVMProcess()
	{
		if(active() && !stateIsOK(States.READY_TO_LOGIN))
			return true;
		return false;
	}

	//////////////////////////// Log Islemleri Basladi ////////////////////////////

	private void addToLog(String text)
	{
		try
		    {
			   	String logFileName = "L_VM" + editKey(ctl.reg_nbr, 3) + ".LOG";
			   	String backupFileName = logFileName + ".bkp";

			   	DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
			   	File log = new File(logFileName);
			   	File logbkp = new File(backupFileName);

			   	// 25 << 20 is 26214400 bytes; past that size the log replaces the previous backup,
			   	// so at most one backup file exists.
			   	if(log.exists() && (log.length() > 25 << 20))
			   	{
			   		if(logbkp.exists())
			   			logbkp.delete();
			   		log.renameTo(logbkp);
			   	}

			   	FileWriter fw = new FileWriter(logFileName, true);
				fw.write(format.format(new Date()) + " :" + text + "\r\n");
				fw.flush();
				fw.close();
		  	}
			catch(Exception e)
			{
				e.printStackTrace();
		    }
			catch(ExceptionInInitializerError e)
			{
				e.printStackTrace();
		    }
			// Called after the file write whether or not that write succeeded.
			ErrorLog(text);
	}

	/**
	 * Turns the stack trace into text so that it goes through the same file and ErrorLog path.
	 */
	private void addToLog(Exception e)
	{
		String stackTrace = new String();
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    e.printStackTrace(pw);
	    stackTrace = sw.toString();
	    try
		{
			sw.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	    addToLog(stackTrace);
	}

	private void addStartToLog(String methodName)
	{
		addToLog(" + " + methodName + "()");
	}

	private void addFinishToLog(String methodName)
	{
		addToLog(" - " + methodName + "()");
	}

	private void addExceptionToLog(String methodName)
	{
		addToLog(" * " + methodName + "()  Hata!");
	}

	private void addExceptionToLog(String methodName, Exception e)
	{
		addExceptionToLog(methodName);
		addToLog(e);
	}

	//////////////////////////// Log Islemleri Bitti ////////////////////////////

	//////////////////////////// Durum Yonetimi Islemleri Basladi ////////////////////////////

	protected void setState(States state)
	{
		// Every transition is logged, and entering READY_TO_LOGIN also raises the clearProcess
		// panel event.
		addToLog("VM Yeni Islem : " + state.state + "-" + state.definition);
		this.state = state;
		if(stateIsOK(States.READY_TO_LOGIN))
		{
			clearProcess();
		}
	}

	protected boolean stateIsOK(States state)
	{
		// Compares the numeric codes of the enum constants.
		if(this.state.state == state.state)
			return true;
		return false;
	}

	//////////////////////////// Durum Yonetimi Islemleri Bitti ////////////////////////////

	//////////////////////////// Parametre ve Gerekli Bilgilerin Alinmasi Islemleri Basladi ////////////////////////////

	public static boolean controlVMKDefine()
	{
		boolean ret = false;

		try
		{
			FileInputStream envStream = new FileInputStream("GdPos.env");
			try
			{
				// Loading into the system properties leaves the env keys visible to the whole JVM.
				System.getProperties().load(envStream);
			}
			finally
			{
				envStream.close();
			}
			int value = Integer.parseInt(System.getProperty("VMK").trim());

			if(value > 0 && value < 100)
				ret = true;
        }
		catch(Exception e){}

	  	return ret;
	}

	protected void controlParameters()
	{
		String methodName = "VM - controlParameters";

		try
		{
			addStartToLog(methodName);

			FileInputStream envStream = new FileInputStream("GdPos.env");
			try
			{
				System.getProperties().load(envStream);
			}
			finally
			{
				envStream.close();
			}
			int value = Integer.parseInt(System.getProperty("VMK").trim());

			if(value > 0 && value < 100)
			{
				isThisVendingMachine = true;
				// For example, VMK 7 gives cashier 507 with password 57, and VMK 23 gives cashier
				// 523 with password 53.
				cashierNumber = 500 + value;
				cashierPassword = 50 + (value % 10);
				addToLog("   ***---*** BU KASA, MAGAZANIN " + value + ". VENDiNG MACHINE KASASIDIR... ***---***");
				addToLog("   ***---*** BU KASADA, " + cashierNumber + " No'lu Kasiyer " + cashierPassword + " Sifresiyle Calisacaktir... ***---***");

				// The directory has to exist before the threads that poll it are started.
				createDirectory();

				// Parsing must come before startThreads, because the product query thread starts
				// only when queryStartTime and nextQueryStartTime are both positive.
				parseParameterLine(definedParameterLine);
				logParameters();

				startThreads();

				serialNumber = "VM " + editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 4);
			}
			addFinishToLog(methodName);
        }
		catch(Exception e)
		{
			addExceptionToLog(methodName, e);
		}

		if(!isThisVendingMachine)
			addToLog("Vending Machine - Parametre Tanimi Bulunamadi ya da Hatali !");
	}

	/**
	 * If a plain file occupies the VmOto path, this only logs the fact; later file checks then
	 * find no box files.
	 */
	private void createDirectory()
	{
		String methodName = "createDirectory";

		try
		{
			File regDest = new File(DIRECTORY_PATH);

			if(!regDest.exists())
			{
				boolean ret = regDest.mkdir();
				addToLog("Vending Machine - VmOto Dizini " + ((ret) ? "Olusturuldu." : "Olusturulamadi !"));
			}
			else
			{
				if(regDest.isDirectory())
					addToLog(("Vending Machine - VmOto Dizini Mevcuttur."));
				else
					addToLog("Vending Machine - VmOto Dizini Mevcut Degildir, Dosyasi Mevcuttur. Islem Yapilamayacaktir !!!");
			}
		}
		catch (SecurityException e)
		{
			addExceptionToLog(methodName, e);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	/**
	 * The first 12 characters form four 3-character groups (one try digit, two timeout digits) for
	 * processInfoList entries 0 to 3; the last six are HHMMQQ. For example, "315210320415063004"
	 * gives 3 tries every 15 s for I0, query start 63000 and an interval of 24/4*3600 = 21600 s.
	 */
	private void parseParameterLine(String line)
	{
		String methodName = "parseParameterLine";

		try
		{
			addStartToLog(methodName);

			int index;
			int tryCount;
			int timeout;
			int startIndex;
			ProcessInfo pi;

			for(index = 0; index < 4; index++)
			{
				tryCount = 0;
				timeout = 0;
				startIndex = index * 3;

				try { tryCount = Integer.parseInt(line.substring(startIndex, startIndex + 1)); } catch (Exception e){}
				try { timeout = Integer.parseInt(line.substring(startIndex + 1, startIndex + 3)); } catch (Exception e) {}

				// Unparsable or zero values fall back to one try and 15 seconds.
				if(tryCount <= 0)
					tryCount = 1;

				if(timeout <= 0)
					timeout = 15;

				pi = (ProcessInfo) processInfoList.get(index);
				pi.lcsTryAgainCount = tryCount;
				pi.timeout = timeout;
			}

			try
			{
				int hour = Integer.parseInt(line.substring(line.length() - 6, line.length() - 4));
				int minute = Integer.parseInt(line.substring(line.length() - 4, line.length() - 2));

				// A start of 00:00 yields 0, which logParameters and startThreads treat as no
				// query.
				if(hour >= 0 && hour < 24 && minute >= 0 && minute < 60)
					queryStartTime = ((hour * 100) + minute) * 100;
			}
			catch(Exception e){}

			try
			{
				int quantity = Integer.parseInt(line.substring(line.length() - 2, line.length()));

				if(quantity > 0)
				{
					// Integer truncation: a quantity of 7 gives 24/7*3600 = 12342.86, stored as
					// 12342 seconds.
					nextQueryStartTime = (int) (24.0 / quantity * 3600.0);
				}
			}
			catch(Exception e){}

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	private void logParameters()
	{
		String methodName = "logParameters";
		String text = "";

		try
		{
			addToLog("----- Vending Machine Parameters -----");
			int i;
			ProcessInfo pi;

			for(i = 0; i < processInfoList.size(); i++)
			{
				pi = processInfoList.get(i);
				text = "LCS Mesaj Indexi : " + pi.lcsMessageHeader;

				if(pi.waitForResponse)
					text += "//Deneme Sayisi : " + pi.lcsTryAgainCount + "//" +
							"Sorgular Arasi Beklenecek Sure : " + pi.timeout + "//" +
							"Cevapta Parsedilecek Tagler : " + pi.tagsToParse.toString();
				else
					text += "//Merkezden Cevap Beklenmeyecek";

				addToLog(text);
			}

			if(queryStartTime > 0 && nextQueryStartTime > 0)
			{
				// 63000 gives 63000/10000 = 6 and (63000%10000)/100 = 30, printed as 06:30:00.
				text = editNum(queryStartTime / 10000, 2)
	   		      	+ ":" + editNum((queryStartTime % 10000) / 100, 2)
					+ ":" + "00";

				addToLog("Urun Kontrolu Sorgusu Ilk Kez Saat " + text + "'dan Sonra ve Her " + nextQueryStartTime + " Saniyede Bir Yapilacaktir...");
			}
			else
				addToLog("Urun Kontrolu Sorgusu Yapilmayacaktir ! (Parametre Tanim Hatasi)");

			addToLog("----- Vending Machine Parameters -----");
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	private void startThreads()
	{
		String methodName = "startThreads";

		try
		{
			addStartToLog(methodName);

			addToLog("Musteri Satisi Baslatma Threadi Basliyor...");

			// Fires once a second when the customer file exists and no box file is present;
			// CUSTOMER_CARD_PROCESS_TRIGGERED makes other pollers' checkFiles fail until the state
			// returns to READY_TO_LOGIN.
			startCusCardProcess = new Thread(
					new Runnable()
					{
						public void run()
						{
							while(active())
							{
								Sleep(1000);

								if(checkFiles(true, false))
								{
									setState(States.CUSTOMER_CARD_PROCESS_TRIGGERED);
									customerCardProcesses();
									setState(States.READY_TO_LOGIN);
								}
							}

							addToLog("Musteri Satisi Baslatma Threadi Tamamlandi...");
						}
					}
			);
			startCusCardProcess.start();

			addToLog("Musteri Satisi Baslatma Threadi Basladi...");

			addToLog("Satis Islemi Threadi Basliyor...");

			// Fires when there is no customer file and a box file exists; it feeds the cashier
			// number into the input and raises panel event 13. The state stays at LOGIN_TRIGGERED,
			// which blocks new starts.
			startSaleProcess = new Thread(
					new Runnable()
					{
						public void run()
						{
							while(active()){
								Sleep(1000);
								if(checkFiles(false, true)) {
									setState(States.LOGIN_TRIGGERED);
									addToLog("Islem Baslatilacak Dosya : " + boxFileName);
									input.reset(cashierNumber + "");
									panel.innerVoice(13);
								}
							}
							addToLog("Satis Islemi Threadi Tamamlandi...");
						}
					}
			);
			startSaleProcess.start();

			addToLog("Satis Islemi Threadi Basladi...");

			// Runs only with a valid schedule; it polls every 10 s and needs both the customer
			// file and box files to be absent, and productQueryProcesses decides whether the time
			// has come.
			if(queryStartTime > 0 && nextQueryStartTime > 0)
			{
				addToLog("Urun Kontrolu Sorgusu Threadi Basliyor...");
				queryForProducts = new Thread(
						new Runnable()
						{
							public void run()
							{
								while(active())
								{
									Sleep(10000);

									if(checkFiles(false, false))
									{
										productQueryProcesses();
									}
								}
								addToLog("Urun Kontrolu Sorgusu Threadi Tamamlandi...");
							}
						}
				);
				queryForProducts.start();

				addToLog("Urun Kontrolu Sorgusu Threadi Basladi...");
			}

			addToLog("Odeme Islemi Threadi Basliyor...");

			// Each branch first moves to the matching triggered state, so the same branch does not
			// fire again on the next pass, and then injects the input for that step.
			paymentProcess = new Thread(
					new Runnable()
					{
						public void run()
						{
							while(active())
							{
								if(stateIsOK(States.READY_TO_PAYMENT))
								{
									Sleep(250);
									setState(States.PAYMENT_TRIGGERED);

									addToLog("Odeme Tetikleniyor...");
									input.reset("1");
									panel.innerVoice(249);
								}
								else if(stateIsOK(States.ENTER_PAYMENT_VALUE))
								{
									Sleep(250);
									setState(States.TAKE_PAYMENT);

									addToLog("Tutar Giriliyor...");
									panel.innerVoice(13);
								}
								else if(stateIsOK(States.READY_TO_LOGOUT))
								{
									Sleep(750);
									setState(States.LOGOUT_TRIGGERED);

									addToLog("Logout Yapiliyor...");
									input.reset("2");
									panel.innerVoice(241);
								}
								else if(stateIsOK(States.READY_TO_ABORT))
								{
									Sleep(750);
									setState(States.ABORT_TRIGGERED);
									addToLog("Islem Iptal Ediliyor...");
									panel.innerVoice(27);
								}
							}
							addToLog("Odeme Islemi Threadi Tamamlandi...");
						}
					}
			);
			paymentProcess.start();

			addToLog("Odeme Islemi Threadi Basladi...");

			addToLog("POS Gun Sonu Islemi Threadi Basliyor...");

			// Looks for the POS_EOD.VM marker at the first moment the register is idle in
			// READY_TO_LOGIN, runs the EFT end of day and deletes the marker afterwards.
			posEODProcess = new Thread(
					new Runnable()
					{
						public void run()
						{
							while(active())
							{
								Sleep(3000);

								if(stateIsOK(States.READY_TO_LOGIN))
								{
									if(isRegReadyToStart())
									{
										if(POS_EOD_FILE.exists())
										{
											setState(States.POS_EOD_TRIGGERED);
											MigEFT.EndOfDayStart();
											POS_EOD_FILE.delete();
											setState(States.READY_TO_LOGIN);
										}
										// checked once, as soon as the register is ready
										break;
									}
									else
									{
										continue;
									}
								}
							}
							addToLog("POS Gun Sonu Islemi Threadi Tamamlandi...");
						}
					}
			);
			posEODProcess.start();

			addToLog("POS Gun Sonu Islemi Threadi Basladi...");

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	/**
	 * Common start gate: each flag says whether that file must exist (true) or must be absent
	 * (false), and the card, sale and query pollers pass (true,false), (false,true) and
	 * (false,false). It also sets boxFileName as a side effect.
	 */
	private boolean checkFiles(boolean checkCusSaleFile, boolean checkBoxFile)
	{
		String methodName = "checkFiles";
		boolean ret = false;

		try
		{
			if(stateIsOK(States.READY_TO_LOGIN) && isRegReadyToStart() && !POS_EOD_FILE.exists())
			{
				boxFileName = getFileNameToSell();
				boolean cusSaleOK = ((checkCusSaleFile && CUSTOMER_SALE_FILE.exists()) || (!checkCusSaleFile && !CUSTOMER_SALE_FILE.exists()));
				boolean boxOK = ((checkBoxFile && boxFileName.length() > 0 && new File(DIRECTORY_PATH + "//" + boxFileName).exists()) || (!checkBoxFile && boxFileName.length() == 0));

				if(cusSaleOK && boxOK)
					ret = true;
			}
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return ret;
	}

	/**
	 * The first run needs ctl.time to reach queryStartTime; later runs need the timer to pass the
	 * interval in milliseconds, for example 21600 s gives 21600000 ms.
	 */
	private void productQueryProcesses()
	{
		String methodName = "productQueryProcesses";
		String info;
		boolean queryAgain;

		try
		{
			if((queryTimer == null && ctl.time >= queryStartTime) || (queryTimer != null && queryTimer.elapsed() >= (nextQueryStartTime * 1000)))
			{
				setState(States.QUERY_PRODUCT_TRIGGERED);

				// I0 asks which products to report; each accepted I1 reply may carry a new U list,
				// and the loop ends when that list is empty or a request fails.
				if(sendRequest(takeProductListToSearch, "D~0~"))
				{
					do
					{
						queryAgain = false;
						info = getProductsInfo(productListToSearch);

						if(info.length() > 0)
						{
							if(sendRequest(sendProductsInfo, info))
							{
								queryAgain = true;
							}
						}
					}
					while(queryAgain);
				}

				setState(States.READY_TO_LOGIN);

				// The timer restarts even after a failed query, so the next attempt waits a full
				// interval.
				queryTimer = new Timer();
				queryTimer.reset();
			}
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	/**
	 * Looks up each non-blank barcode with GdPrice.src_plu after leftFill to 16 characters. A
	 * result of 0 adds the name, price and ptyp from plu, and anything else adds "1" and empty
	 * fields. For barcodes 111 (found) and 222 (not found) it returns
	 * "D~1~U~111~0~name~price~ptyp~U~222~1~~~~". An empty list returns "", which ends the query
	 * loop.
	 */
	private String getProductsInfo(List<String> productList)
	{
		String methodName = "getProductsInfo";
		String barcode;

		String productInfo = "";
		boolean success;
		String prefix = "~";
		int i;

		try
		{
			addStartToLog(methodName);
			success = true;

			for(i = 0; i < productList.size(); i++)
			{
				barcode = productList.get(i).trim();

				if(barcode.length() > 0)
				{
					plu = new Itemdata();
					productInfo += "U" + prefix + barcode + prefix;

					if(GdPrice.src_plu(leftFill(barcode, 16, ' ')) == 0)
						productInfo += "0" + prefix + plu.text.trim() + prefix + plu.price + prefix + plu.ptyp + prefix;
					else
					{
						success = false;
						productInfo += "1" + prefix + prefix + prefix + prefix;
					}

					plu = new Itemdata();
				}
			}

			if(productInfo.length() > 0)
				productInfo = "D" + prefix + ((success) ? "0" : "1") + prefix + productInfo;

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return productInfo;
	}

	/**
	 * Returns the first regular file that checkFileName accepts, or "" when there is none;
	 * File.listFiles gives no guaranteed order, so which of several box files comes first is not
	 * fixed.
	 */
	private String getFileNameToSell()
	{
		String methodName = "getFileNameToSell";

		try
		{
			File dir = new File(DIRECTORY_PATH);
			File[] listOfFiles = dir.listFiles();

			if(listOfFiles != null)
			{
				int i;
				String fileName;

				for(i = 0; i < listOfFiles.length; i++)
				{
					if(listOfFiles[i].isFile())
					{
						fileName = listOfFiles[i].getName();

						if(checkFileName(fileName))
							return fileName;
					}
				}

				return "";
			}
			else
				return "";
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
			return "";
		}
	}

	protected boolean checkFileName(String fileName)
	{
		String methodName = "checkFileName";
		boolean fileNameOK = false;

		try
		{
			// Exactly two parts are required, so a name such as a.b.ext is rejected.
			String[] temp = MigEFT.Split(fileName, ".", false);

			if(temp.length == 2 && temp[1].equals(BOXFileExtension))
				fileNameOK = true;
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return fileNameOK;
	}

	//////////////////////////// Parametre ve Gerekli Bilgilerin Alinmasi Islemleri Bitti ////////////////////////////

	//////////////////////////// FAD NET Islemleri Basladi ////////////////////////////

	private boolean setSaleErrorCode(String type)
	{
		if(type.equals(basketInfo.lcsMessageHeader) || type.equals(paymentInfo.lcsMessageHeader))
			return true;
		return false;
	}

	/**
	 * Login, logout and sale reports (AF, KF, MF) carry the previous transaction number; all other
	 * requests carry the current one.
	 */
	protected boolean sendRequest(ProcessInfo pi, String message)
	{
		List<String> tagList = Arrays.asList(
				login.lcsMessageHeader,
				logout.lcsMessageHeader,
				saleInfo.lcsMessageHeader);

		return sendRequest(pi, message, tagList.contains(pi.lcsMessageHeader));
	}

	/**
	 * Lost connections are retried up to lcsTryAgainCount times, with timeout seconds between
	 * tries; for example, 3 tries at 15 s run at 0, 15 and 30 s and then fail with code 4. A reply
	 * with the wrong tag or a non-"0" D ends at once without a retry. Requests that do not wait
	 * are sent once and return true.
	 */
	protected boolean sendRequest(ProcessInfo pi, String message, boolean decreaseCount)
	{
		String methodName = "sendRequest";
		boolean ret = false;

		try
		{
			addStartToLog(methodName);

			String data;
			String tag;
			String prefix = "~";
			int count = 0;

			String type = pi.lcsMessageHeader;
			boolean wait = pi.waitForResponse;
			int tryAgain = pi.lcsTryAgainCount;
			int timeout = pi.timeout;

			List<String> tagsToParse = pi.tagsToParse;

			while(true)
			{
				count++;

				if(count > tryAgain)
				{
					addToLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					panel.clearLink(NO_CONNECTION_WITH_HQ, 1);

					if(setSaleErrorCode(type))
						saleErrorCode = 4;

					break;
				}

				if(count > 1)
				{
					try
					{
						Thread.sleep(timeout * 1000);
					}
					catch (Exception e)
					{
						addToLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						addToLog(e);
					}
				}

				tag = LCS_MESSAGE_HEADER + type;
				// Built as "MV" plus the header, "~", the store block and the message, for example
				// "MVM0~M~...~D~0~...~".
				data = tag + prefix + createStoreInfoMessage(decreaseCount) + message;

				if(!data.endsWith("~"))
					data += "~";

				addToLog("[REQ] [" + tag + "] : " + data);
				tcpio.init(' ').push(data);

				if(!wait)
				{
					ret = true;
					tcpio.Send();
					addToLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
					break;
				}

				if(tcpio.SendReceive() < 1)
				{
					addToLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					continue;
				}

				// Written back into tcpio.pb because parseResponse reads the decoded text from
				// there.
				tcpio.pb = ((DevIo.reverse_tr_cusdisplay(tcpio.pb)).trim());

				addToLog("[RES] [" + tag + "] : " + tcpio.pb);

				if(!tcpio.pb.startsWith(tag))
				{
					addToLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
					panel.clearLink(NO_AUTH_FROM_HQ, 1);

					if(setSaleErrorCode(type))
						saleErrorCode = 3;
				}
				else
				{
					parseResponse(tagsToParse);

					if(processSituation.equals("0"))
						ret = true;
					else
					{
						if(setSaleErrorCode(type))
							saleErrorCode = 3;
					}
				}

				break;
			}
			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return ret;
	}

	/**
	 * Resets processSituation and the product list first, so values from an earlier reply never
	 * survive. Each wanted tag takes the next token as its value, and ++i skips that value. For
	 * "MVI0~D~0~U~111~U~222~" the result is processSituation "0" and the list [111, 222]. A
	 * missing D leaves "" and counts as failure.
	 */
	protected void parseResponse(List<String> tagsToParse)
	{
		String methodName = "parseResponse";

		try
		{
			addStartToLog(methodName);
			processSituation = "";
			productListToSearch = new ArrayList<String>();

			int i;
			String tag;
			String prefix = "~";
			String[] response = MigEFT.Split(tcpio.pb, prefix);

			for(i = 0; i < response.length; i++)
			{
				try
				{
					tag = "";

					if(response[i] == null || (tag = response[i].trim()).length() == 0)
						continue;

					if(tagsToParse.contains(tag))
					{
						if(tag.equals("D"))
						{
							// A tag in last place makes ++i run past the array; the per-token
							// catch logs it and the loop ends.
							processSituation = response[++i].trim();
						}
						else if(tag.equals("U"))
						{
							productListToSearch.add(response[++i].trim());
						}
					}
				}
				catch(Exception e)
				{
					addExceptionToLog(methodName, e);
				}
			}

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	//////////////////////////// FAD NET Islemleri Bitti ////////////////////////////

	//////////////////////////// Musteri Kart Islemleri Basladi ////////////////////////////

	protected String createStoreInfoMessage(boolean decreaseCount)
	{
		int tranNumber = ((decreaseCount) ? (ctl.tran == 1 ? 9999 : (ctl.tran - 1)) : ctl.tran);
		String prefix = "~";

		return "M" + prefix +
			   editNum(ctl.sto_nbr, 4) + prefix +
			   editKey(ctl.reg_nbr, 3) + prefix +
			   editNum(ctl.ckr_nbr, 4) + prefix +
			   editNum(tranNumber, 4) + prefix +
			   editNum(ctl.date + 20000000, 8) + editNum(ctl.time, 6) + prefix;
	}

	/**
	 * An interruption is ignored and the thread simply continues.
	 */
	private void Sleep(int sleepTime)
	{
		try
		{
			Thread.sleep(sleepTime);
		}
		catch (Exception e){}
	}

	/**
	 * The card number is sent even when empty. Deleting the file stops the card poller from firing
	 * again for the same request.
	 */
	protected void customerCardProcesses()
	{
		String methodName = "customerCardProcesses";

		try
		{
			addStartToLog(methodName);
			takeSeqAndBoxNumberInfos();
			sendRequest(cardNumber, createCustomerCardInfoMessage(takeCustomerCardNumber()));
			CUSTOMER_SALE_FILE.delete();
			addToLog(CUSTOMER_SALE_FILE.getName() + " Dosyasi Silindi mi : " + ((CUSTOMER_SALE_FILE.exists()) ? "Hayir" : "Evet"));
			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	private String takeCustomerCardNumber()
	{
		String methodName = "takeCustomerCardNumber";
		String number = "";

		try
		{
			addStartToLog(methodName);

			boolean error = false;
			D10Response response = d10Pos.messagges.LoyaltyInfo();

			// Any null part of the loyalty reply or a non-zero result code leaves the number
			// empty.
			if(response == null || response.getResult() == null || response.getResult().getResultCode().intValue() != 0)
				error = true;

			if(!error)
				number = D10PosOperations.d10PosOperations.getCardNumber().trim();
			else
				addToLog("Musteri Kart Numarasi Alinamadi.");

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return number;
	}

	/**
	 * Reads KEY:VALUE lines. The first pass keeps only the latest line per key, matching earlier
	 * lines by prefix of the key. For "SEQNO:12", "BOXNO:7", "SEQNO:13" the result is sequence 13
	 * and box 7. Both values are reset first, so a missing key sends an empty field.
	 */
	private void takeSeqAndBoxNumberInfos()
	{
		String methodName = "takeSeqAndBoxNumberInfos";

		try
		{
			addStartToLog(methodName);

			virtualFileNumber = "";
			sequenceNumber = "";
			String seperator = ":";

			Vector parameters = new Vector();
			BufferedReader br = new BufferedReader(new FileReader(CUSTOMER_SALE_FILE));
			String line = "";
			String key;
			String value;
			String[] response;
			String temp;
			int i;

			while ((line = br.readLine()) != null)
			{
				try
				{
			       	response = MigEFT.Split(line, seperator, false);

					if(response == null || response.length < 2)
						continue;

			       	key = response[0].trim();

			       	for(i = 0; i < parameters.size(); i++)
			       	{
			       		temp = (String) parameters.elementAt(i);

			       		if(temp.startsWith(key))
			       		{
			       			parameters.removeElementAt(i);
			       			break;
			       		}
			       	}

			       	parameters.add(line);
	 	       	}
	 	       	catch(Exception e)
	 	       	{
	 	       		addToLog("Hatali Tanim : " + line);
	 	       		addToLog(e);
	 	       	}
			}

			br.close();
			parameters.trimToSize();

			for(i = 0; i < parameters.size(); i++)
			{
				try
				{
					line = (String) parameters.elementAt(i);
					response = MigEFT.Split(line, seperator, false);

					key = response[0].trim();
					value = response[1].trim();

					if(key.equals("SEQNO"))
					{
						sequenceNumber = value;
					}
					else if(key.equals("BOXNO"))
					{
						virtualFileNumber = value;
					}
					else
					{
						addToLog("Hatali Tanim : " + key);
					}
				}
				catch(Exception e)
				{
					addToLog("Hatali Tanim : " + line);
       	 			addToLog(e);
				}
			}

			addToLog("----------------------");
			addToLog("	Sequence No : " + sequenceNumber);
			addToLog("	Dosya No    : " + virtualFileNumber);
			addToLog("----------------------");

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	protected String createCustomerCardInfoMessage(String customerCardNumber)
	{
		String prefix = "~";
		return "K" + prefix + customerCardNumber + prefix +
				"S" + prefix + sequenceNumber + prefix + // sequence
				"B" + prefix + virtualFileNumber + prefix; // box file number
	}

	//////////////////////////// Musteri Kart Islemleri Bitti ////////////////////////////

	//////////////////////////// Dosya Alim Islemleri Basladi ////////////////////////////

	private boolean isRegReadyToStart()
	{
		String methodName = "isRegReadyToStart";

		try
		{
			// All of these must hold: no modal panel, no open transaction, key position 'r', no
			// cashier logged in, empty input and the cashier prompt on the display; any exception
			// counts as not ready.
			if(	   panel.modal == null
				&& !didAnyProcessStart()
				&& this.lastKeyPosition == 'r'
				&& ctl.ckr_nbr == 0
				&& input.pb.equals("")
				&& input.toString().trim().equals("KASiYER          ***")
		    )
			{
				return true;
			}
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return false;
	}

	private boolean didAnyProcessStart()
	{
		// Any pending void or catalog flag, an active printer slip or a non-empty transaction file
		// means a transaction is in progress.
		if (  tr_tra_void == 0 &&    //bir onceki islem iptal mi
			  tr_tra_catalog == 0 &&    //katalog satisi
			  tra.slip <= 0 &&            //yazicidada islem yok
			  fpManager.CountTranFileProcessIsZero())
		{
			 return false;
		}
		else
		{
			return true;
		}
	}

	//////////////////////////// Dosya Alim Islemleri Bitti ////////////////////////////

	//////////////////////////// Dosya Satis Islemleri Basladi ////////////////////////////

	protected void clear()
	{
		String methodName = "clear";

		try
		{
			File file = new File(DIRECTORY_PATH + "//" + boxFileName);

			if(file.exists())
				file.delete();
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	/**
	 * Uses the idcInfo cached by the last createIDCData call and does not rebuild it.
	 */
	protected String getSuccessLogInfo()
	{
		String prefix = "~";
		return "D" + prefix
		+ "0" + prefix
		+ "A" + prefix
		+ prefix
		+ "Z" + prefix
		+ idcInfo + prefix;
	}

	private String getFailedLogInfo()
	{
		String prefix = "~";
		return "D" + prefix
		+("1") + prefix
		+ "A" + prefix
		+ errorText + prefix
		+ "Z" + prefix
		+ prefix;
	}

	/**
	 * The per-item summary is added only when some item failed; createIDCData also refreshes the
	 * cached idcInfo.
	 */
	protected String getBasketInfo()
	{
		String prefix = "~";
		return "D" + prefix
			+ ((errorOfSellingProducts) ? "1" : "0") + prefix
			+ getFileInfo()
			+ ((errorOfSellingProducts) ? summaryOfSellingProducts : "")
			+ "Z" + prefix
			+ createIDCData() + prefix;
	}

	/**
	 * In UNKNOWN_STATE the IDC data is rebuilt; otherwise the cached idcInfo is reused.
	 */
	protected String getSaleInfo(boolean error)
	{
		String prefix = "~";
		return
			"D" + prefix
			+ saleErrorCode + prefix
			+ getFileInfo()
			+ "A" + prefix
			+ ((error) ? errorText : "") + prefix
			+ "Z" + prefix
			+ ((stateIsOK(States.UNKNOWN_STATE)) ? createIDCData() : idcInfo) + prefix;
	}

	protected String getFailedPaymentInfo()
	{
		String prefix = "~";
		return "D" + prefix
		+ paymentErrorCode + prefix
		+ "A" + prefix
		+ errorText + prefix
		+ getFileInfo()
		+ "Z" + prefix
		+ createIDCData() + prefix;
	}

	/**
	 * Sends the box file name up to its first dot, so "12345.ext" becomes "B~12345~".
	 */
	private String getFileInfo()
	{
		String prefix = "~";
		return "B" + prefix
		+ (MigEFT.Split(boxFileName, ".", false))[0].trim() + prefix;
	}

	/**
	 * Error entry point: errorText comes from Mnemo for retValue, and the current state selects
	 * the report and the next state.
	 */
	protected void controlAllStates(int retValue)
	{
		String methodName = "controlAllStates";

		try
		{
			addStartToLog(methodName);

			addToLog("Hata Alindi. State : " + state.definition + ", Hata Kodu : " + retValue);
			errorText = Mnemo.getInfo(retValue).trim();

			switch(state)
			{
				case LOGIN_TRIGGERED:

					// The failed login is reported, and the box file is deleted so the sale poller
					// does not pick it up again.
					sendRequest(login, getFailedLogInfo(), false);
					clear();
					setState(States.READY_TO_LOGIN);
					break;

				case READY_TO_SALE:
				case SALE_TRIGGERED:

					setState(States.READY_TO_LOGOUT);
					break;

				case IN_SALE:

					saleErrorCode = 2;
					sendRequest(saleInfo, getSaleInfo(true), false);
					setState(States.READY_TO_LOGOUT);
					break;

				case SALE_DONE:

					// Keeps a code set earlier, such as 3 or 4 from the basket report, and uses 2
					// only when none was set.
					saleErrorCode = saleErrorCode == 0 ? 2 : saleErrorCode;
					setState(States.READY_TO_ABORT);
					break;

				case PAYMENT_TRIGGERED:

					saleErrorCode = 2;
					setState(States.READY_TO_ABORT);
					break;

				case TAKE_PAYMENT:

					saleErrorCode = 1;

					// If the server accepts the failed-payment report, the state goes back to
					// ENTER_PAYMENT_VALUE and the payment thread enters the amount again;
					// otherwise the sale is aborted.
					if(sendRequest(paymentInfo, getFailedPaymentInfo()))
					{
						setState(States.ENTER_PAYMENT_VALUE);
					}
					else
					{
						clearProcess();
						setState(States.READY_TO_ABORT);
					}
					break;

				case LOGOUT_TRIGGERED:

					sendRequest(logout, getFailedLogInfo(), false);
					setState(States.UNKNOWN_STATE);
					break;

				case ABORT_TRIGGERED:

					// The state changes first so that getSaleInfo, seeing UNKNOWN_STATE, rebuilds
					// the IDC data for this report.
					setState(States.UNKNOWN_STATE);
					sendRequest(saleInfo, getSaleInfo(true), false);
					break;

				default:
					break;
			}
			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	private void clearProcess()
	{
		panel.innerVoice(11); //degistirilebilir
	}

	/**
	 * Appends one "U~barcode~flag~message~" block per item; for example, retValue 0 adds
	 * "U~111~0~~", and any positive value sets the error flag and adds the Mnemo text.
	 */
	protected void updateSell(int retValue)
	{
		String methodName = "updateSell";
		String prefix = "~";

		try
		{
			summaryOfSellingProducts += "U" + prefix + plu.eanupc.trim() + prefix +
					((retValue > 0) ? "1" : "0") + prefix +
					((retValue > 0) ? Mnemo.getInfo(retValue).trim() : "") + prefix;

			if(retValue > 0)
				errorOfSellingProducts = true;
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
	}

	/**
	 * Reads lTRA records from 1 until read returns 0 or less and skips 'g' records and 'C' records
	 * with '9' at index 35. Character 34 is replaced by getTraModeForIDCData(). Most records add
	 * their text from offset 32; 'H' records add the whole line. Both stop two characters before
	 * the record length, so an 80-byte record adds 46 or 78 characters.
	 */
	protected String createIDCData()
	{
		String methodName = "createIDCData";
		idcInfo = "";

		try
		{
			int rec = 0;
			int sz;

			String temp;
			char tag;

			while(lTRA.read(++rec) > 0)
			{
				tag = lTRA.pb.charAt(32);

				if((tag == 'g') || (tag == 'C' && lTRA.pb.charAt(35) == '9'))
					continue;

				lTRA.pb = lTRA.pb.substring(0, 34) +
						getTraModeForIDCData() + // Girisi manuel / elektronik olacak
						lTRA.pb.substring(35);

				sz = lTRA.record.length - 34;
				temp = lTRA.pb.substring(32);

				if(tag == 'H')
				{
					sz = lTRA.record.length - 2;
					temp = lTRA.pb;
				}

				idcInfo += temp.substring(0, sz);
			}
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return idcInfo;
	}

	/**
	 * Resets the per-sale data that updateSell, getBasketInfo and getSaleInfo read.
	 */
	protected void clearSellingProcesses()
	{
		summaryOfSellingProducts = "";
		errorOfSellingProducts = false;
		saleErrorCode = 0;
	}

	protected boolean basketProcesses()
	{
		String methodName = "basketProcesses";
		boolean ret = false;

		try
		{
			addStartToLog(methodName);

			// True only when the server answers the M0 report with D value "0".
			if(sendRequest(basketInfo, getBasketInfo()))
				ret = true;

			addFinishToLog(methodName);
		}
		catch (Exception e)
		{
			addExceptionToLog(methodName, e);
		}
		return ret;
	}

	//////////////////////////// Dosya Satis Islemleri Bitti ////////////////////////////

	protected boolean dontPrint()
	{
		// The flag counts only while an automated flow is in progress.
		if(isThisVMProcess() && dontPrint)
			return true;
		return false;
	}

	//////////////////////////// SINIFLAR - BASLADI ////////////////////////////

	public enum States
	{
		NOT_READY(-1, "Kasa Hazir Degil"),
		READY_TO_LOGIN(0, "Kasa Logine Hazir"),
		LOGIN_TRIGGERED(1, "Login Tetiklendi"),
		READY_TO_SALE(2, "Kasa Dosya Satisina Hazir"),
		SALE_TRIGGERED(3, "Dosya Satisi Tetiklendi"),
		IN_SALE(4, "Dosya Satista"),
		SALE_DONE(5, "Dosya Satisi Tamamlandi"),
		READY_TO_PAYMENT(6, "Kasa Odemeye Hazir"),
		PAYMENT_TRIGGERED(7, "Odeme Tetiklendi"),
		ENTER_PAYMENT_VALUE(8, "Odeme Tutari Giriliyor"),
		TAKE_PAYMENT(9, "Odeme Aliniyor"),
		READY_TO_LOGOUT(10, "Kasa Logouta Hazir"),
		LOGOUT_TRIGGERED(11, "Logout Tetiklendi"),
		READY_TO_ABORT(12, "Iptal Etmeye Hazir"),
		ABORT_TRIGGERED(13, "Iptal Tetiklendi"),
		UNKNOWN_STATE(14, "Bilinmeyen Adim"),
		POS_EOD_TRIGGERED(97, "POS Gun Sonu Tetiklendi"),
		QUERY_PRODUCT_TRIGGERED(98, "Urun Sorgulama Akisi Tetiklendi"),
		CUSTOMER_CARD_PROCESS_TRIGGERED(99, "Musteri Karti Sorgulama Akisi Tetiklendi");

		private final int state;
		private final String definition;

		States(int state, String definition)
		{
			this.state = state;
			this.definition = definition;
		}
	}

	/**
	 * Per-message request settings; an instance can only be created inside a VendingMachine,
	 * because its constructor registers it in that object's processInfoList.
	 */
	class ProcessInfo
	{
		String lcsMessageHeader																			= "";
		boolean waitForResponse																			= false;
		List<String> tagsToParse;
		int lcsTryAgainCount																			= 1;
		int timeout																						= 15;

		public ProcessInfo(String header)
		{
			this(header, false, null);
		}

		public ProcessInfo(String header, boolean wait, List<String> tagsToParse)
		{
			this.lcsMessageHeader = header;
			this.waitForResponse = wait;
			this.tagsToParse = tagsToParse;
			processInfoList.add(this);
		}
	}

	class ProductInfo
	{
		boolean found					= false;
		String barcode					= "";
		String name						= "";
		int price						= 0;
		boolean weighted				= false;
	}

	//////////////////////////// SINIFLAR - BITTI ////////////////////////////
}
