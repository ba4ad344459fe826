/*
 * Runs one service operation of a fiscal printer from the command line. Initialize builds
 * menuTable, which maps each menu code string to the name of a static method here. Live looks up
 * args[0] and finds that method by reflection, with one String parameter when a second argument is
 * given. It then loads error texts with fiscalPrinter.SetErrorsFromXML and invokes the method.
 * Many operations confirm with continueOrExit, read and check lines from System.in, call the
 * matching method on the static fiscalPrinter and print SUCCESS_TEXT or FAIL_TEXT; several end the
 * process with an exit status. reportPrintFM fills the static reportType, reportStartDate and
 * reportEndDate, which the report printers read right after it.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Instances exist only to hand portName to the FiscalPrinter constructor and to own the inner
 * Command objects. Every method here is static, so the receiver Live invokes on is ignored by
 * Method.invoke.
 */
public class OKCMenuOperation extends FiscalPrinter
{

	/**
	 * The no-argument constructor reads this, so Live and TestMethod store the port here before
	 * creating any instance. An instance built while it is still empty passes an empty port name
	 * to super.
	 */
	static String				portName			= "";
	/**
	 * Live sets this to the operation found for the menu code; it stays null until then.
	 */
	static Method				getMethod;
	/**
	 * Receiver for getMethod.invoke. Live creates it through the no-argument constructor, after
	 * portName is set.
	 */
	static Object				obj;
	/**
	 * The enclosing instance needed to create the inner Command objects in Initialize. TestMethod
	 * also assigns it, which runs the superclass constructor with the current portName.
	 */
	static OKCMenuOperation		okcMenuOperation;
	public OKCMenuOperation(String portName)
	{
		super(portName);
	}

	public OKCMenuOperation()
	{
		super(portName);
	}

	/**
	 * Maps menu code to method name and is filled only by Initialize from fields. Live reads it
	 * with the raw args[0] string, so codes must match exactly, letters and underscores included.
	 */
	static Hashtable	<String, String>	menuTable				= new Hashtable<String, String>();
	static final String						SUCCESS_TEXT			= "\nISLEM BASARILI!";
	static final String						FAIL_TEXT				= "\nISLEM BASARISIZ!\nLUTFEN TEKRAR DENEYIN!";
	static final String						NOT_DEFINED				= "\nISLEM TANIMLI DEGIL!";
	/**
	 * Raw list that each Command constructor appends itself to, in creation order. Initialize
	 * later copies it into menuTable.
	 */
	static Vector						fields					= new Vector();
	static final String						EXIT_TEXT				= "ISLEMI SONLANDIRMAK ICIN BOS GIRIS YAPINIZ";
	/**
	 * reportPrintFM writes reportStartDate, reportEndDate and reportType, and PrintFMReport,
	 * PrintFMReceiptReport and EKUDetailZReport read them right after it. With type 'Z' the two
	 * strings hold Z numbers rather than dates.
	 */
	static String								reportStartDate			= "";
	static String								reportEndDate			= "";
	/**
	 * Stays 0 until reportPrintFM sets it to 'Z' or 'D'.
	 */
	static char									reportType				= 0;
	/**
	 * Inner, non-static class, so it can only be created through an enclosing instance such as
	 * okcMenuOperation. It pairs a method name with the menu code that selects it.
	 */
	class Command
	{
		String	methodName;
		String	code;
		/**
		 * Trims both values and registers this command in the shared fields list as a side effect.
		 * A null name or code throws NullPointerException at trim.
		 */
		public Command(String mName, String ccode)
		{
			methodName = mName.trim();
			code = ccode.trim();
			fields.add(this);
		}
	}

	/**
	 * Creates the enclosing instance, registers one Command per menu entry and then fills
	 * menuTable; Live calls it before any lookup. Calling it a second time appends another copy of
	 * every command to fields, but menuTable ends up with the same pairs.
	 */
	static void Initialize() throws Exception
	{
		okcMenuOperation = new OKCMenuOperation();
		OKCMenuOperation.Command	command;

		// Each name must equal a method declared in this class, or Live's getDeclaredMethod throws
		// NoSuchMethodException. Codes 249, 250, 252 and 9002 name methods that take a String, so
		// Live must get a second argument for them. The variable command is only assigned; the
		// constructor's self-registration is what counts.
		command = okcMenuOperation.new Command("serviceModeRequest", "1");                 // 01 SERVIS MODU GIRISI
		command = okcMenuOperation.new Command("ExitServiceMode", "3");                   // 02 SERVIS MODUNDAN CIKIS
		command = okcMenuOperation.new Command("RecoverSabotage", "21");                  // 03 SABOTAJ KURTARMA
		command = okcMenuOperation.new Command("ShowInfo", "221");                        // 04 INFO ALMA
		command = okcMenuOperation.new Command("VersionInfo", "222");                     // 05 VERSION BILDIRME
		command = okcMenuOperation.new Command("PrinterStatus", "224");                   // 06 YAZICI DURUMU SORGULAMA
		command = okcMenuOperation.new Command("getTime", "231");                         // 07 TARIH SAAT ALMA
		command = okcMenuOperation.new Command("setTime", "232");                         // 08 TARIH SAAT DUZENLEME
		command = okcMenuOperation.new Command("OkcAppUpdate", "241");                    // 09 OKC APPLICATION UPDATE
		command = okcMenuOperation.new Command("FiscalParametersUpdate", "242");          // 10 MALi UYGULAMA PARAMETRELERi GUNCELLEME
		command = okcMenuOperation.new Command("NcrUpdate", "243");                       // 11 NCR GUNCELLEME
		command = okcMenuOperation.new Command("LoadSecureICCertificates", "244");        // 12 SERTiFiKA YUKLEME
		command = okcMenuOperation.new Command("SoftwareUpdate", "245");                  // 13 YAZILIM GUNCELLEME
		command = okcMenuOperation.new Command("SoftwareAuthoUpdate", "246");             // 14 YAZILIM GUNCELLEME (ONAY ALINMADAN)
		command = okcMenuOperation.new Command("SmartSoftwareUpdate", "247");             // 15 SMART YAZILIM GUNCELLEME
		command = okcMenuOperation.new Command("SmartSoftwareAuthoUpdate", "248");        // 16 SMART YAZILIM GUNCELLEME (ONAY ALINMADAN)
		command = okcMenuOperation.new Command("SSAUpdateWithVersionControl", "249");     // 17 YAZILIM GUNCELLEME (VERSIYON BILGISINE GORE)
		command = okcMenuOperation.new Command("StartVersionControl", "250");             // 18 YENI VERSIYON KONTROL (UPDATE YAPILIP YAPILMASI GEREKTIGI)
		command = okcMenuOperation.new Command("versionIsValid", "251");                  // 19 VERSIYON KONTROL
		command = okcMenuOperation.new Command("compareVersions", "252");                 // 20 VERSIYON KIYASLAMA YUKLEME YAPILMASININ GEREKTIGI KONTROLU
		command = okcMenuOperation.new Command("checkRestoreHealth", "25");               // 21
		command = okcMenuOperation.new Command("setHeader", "2611");                      // 22 FiS BAsLIGI DUZENLEME
		command = okcMenuOperation.new Command("setVAT", "2612");                         // 23 KDV DEGISIKLIGI
		command = okcMenuOperation.new Command("setVATTable", "2613");                    // 24 KDV DEGISIKLIGI (KDV TABLOSUNDAN BELIRLEME)
		command = okcMenuOperation.new Command("StartFiscalMode", "2614");                // 25 MALi MODA ALMA
		command = okcMenuOperation.new Command("CloseTransaction", "2615");               // 26 ACIK FISi KAPATMA
		command = okcMenuOperation.new Command("setFooter", "2616");                      // 27 FiS BiTiS MESAJI DUZENLEME
		command = okcMenuOperation.new Command("FiscalInit", "262");                      // 28 MALi INIT ISLEMi
		command = okcMenuOperation.new Command("newFiscalBoard", "2631");                 // 29 MALi KART DEGISIMI
		command = okcMenuOperation.new Command("newFiscalMemory", "2632");                // 30 MALi HAFIZA DEGISIMI
		command = okcMenuOperation.new Command("EkuStart", "2633");                       // 31 EKU START
		command = okcMenuOperation.new Command("EkuFinish", "2634");                      // 32 EKU FINISH
		command = okcMenuOperation.new Command("ChangePIN", "2635");                      // 33 PIN CODE CHANGE
		command = okcMenuOperation.new Command("ReadUsCertificate", "2636");              // 34 US CERTIFICATE OKUTMA
		command = okcMenuOperation.new Command("FullCheck", "2641");                      // 35 TAM KONTROL
		command = okcMenuOperation.new Command("FiscalMemoryCheck", "2642");              // 36 MALi HAFIZA KONTROL
		command = okcMenuOperation.new Command("DailyMemoryCheck", "2643");               // 37 GUNLUK HAFIZA KONTROL
		command = okcMenuOperation.new Command("EKUCheck", "2644");                       // 38 EKU KONTROL
		command = okcMenuOperation.new Command("EventLogCheck", "2645");                  // 39 OLAY LOGU KONTROL
		command = okcMenuOperation.new Command("PrintXReport", "2651");                   // 40 X RAPORU BASMA
		command = okcMenuOperation.new Command("PrintZReport", "2652");                   // 41 Z RAPORU BASMA
		command = okcMenuOperation.new Command("PrintFMReport", "2653");                  // 42 MALi HAFIZA RAPORU BASMA
		command = okcMenuOperation.new Command("PrintFMReceiptReport", "2654");           // 43 MALi HAFIZA FiS RAPORU BASMA
		command = okcMenuOperation.new Command("ShowLastZReport", "2655");                // 44 SON Z RAPORU GoRUNTUSU
		command = okcMenuOperation.new Command("EKUDetailReport", "2661");                // 45 EKU DETAY RAPORU
		command = okcMenuOperation.new Command("EKUDetailZReport", "2662");               // 46 EKU DETAY Z RAPORU
		command = okcMenuOperation.new Command("PrintEJCopy", "2663");                    // 47 EKU KOPYA TALEBI
		command = okcMenuOperation.new Command("EkuDump", "2664");                        // 48 EKU DUMP TALEBI
		command = okcMenuOperation.new Command("FullRecover", "2671");                    // 49 TAM KURTARMA
		command = okcMenuOperation.new Command("FiscalMemoryRecover", "2672");            // 50 MALi HAFIZA KURTARMA
		command = okcMenuOperation.new Command("DailyMemoryRecover", "2673");             // 51 GUNLUK HAFIZA KURTARMA
		command = okcMenuOperation.new Command("EKURecover", "2674");                     // 52 EKU KURTARMA
		command = okcMenuOperation.new Command("EventLogRecover", "2675");                // 53 OLAY LOGU KURTARMA
		command = okcMenuOperation.new Command("CashRegisterMatching", "271");            // 54 KASA ESLESTIR
		command = okcMenuOperation.new Command("EFTPOSMatching", "272");                  // 55 EFT-POS ESLESTIR
		command = okcMenuOperation.new Command("GetOKCParameters", "281");                // 56 OKC PARAMETRE ALMA
		command = okcMenuOperation.new Command("SetOKCInfo", "282");                      // 57 OKC BILGILERI AYARLAMA
		command = okcMenuOperation.new Command("GetConnectionParams", "283");             // 58 BAGLANTI PARAMETRELERI ALMA
		command = okcMenuOperation.new Command("SetConnectionParams", "284");             // 59 BAGLANTI PARAMETRELERI AYARLAMA
		command = okcMenuOperation.new Command("SetFiscalUnitIP", "285");                 // 60 cihazDA IP ATAMA  
		command = okcMenuOperation.new Command("DiagnosticReport", "286");                // 61 DiAGNOSTiC RAPORU ALMA
		command = okcMenuOperation.new Command("ResetParameters", "287");                 // 62 OKC PARAMETRELERI RESETLEME
		command = okcMenuOperation.new Command("ResetUsers", "288");                      // 63 KULLANICI RESETLEME
		command = okcMenuOperation.new Command("RegisterOKCOverGMP", "289");              // 64 KAYIT iSLEMi
		command = okcMenuOperation.new Command("EventLogReport", "291");                  // 65 OLAY LOGU RAPORU ALMA
		command = okcMenuOperation.new Command("GetSecurityInfo", "292");                 // 66 SECURITY INFORMATION
		command = okcMenuOperation.new Command("GetLogs", "293");                         // 67 GUNLUK LOG KAYITLARI
		command = okcMenuOperation.new Command("AddUser", "S221");                        // 68 KULLANICI EKLEME
		command = okcMenuOperation.new Command("DeleteUser", "S222");                     // 69 KULLANICI SiLME
		command = okcMenuOperation.new Command("ChangeUserPassword", "S223");             // 70 KULLANICI SIFRESi DEGISTIRME
		command = okcMenuOperation.new Command("ListUsers", "S224");                      // 71 KULLANICILARI LISTELEME
		command = okcMenuOperation.new Command("Login", "S1");                            // 72 GIRIS
		command = okcMenuOperation.new Command("Logout", "S3");                           // 73 CIKIS
		command = okcMenuOperation.new Command("GetReportInformation", "216");            // 74 MALi RAPOR ALMA
		command = okcMenuOperation.new Command("GetFinancialReport", "216_SOK");          // 75 MALI RAPOR ALMA
		command = okcMenuOperation.new Command("GetReturnReceiptReport", "217");          // 76 PUSULA RAPORU ALMA
		command = okcMenuOperation.new Command("GetInvoiceReceiptReport", "218");         // 77 FATURA RAPORU ALMA
		command = okcMenuOperation.new Command("ShowTSMDiagnostic", "2391");      		  // 78 TSM Bilgileri Komutu
		command = okcMenuOperation.new Command("readZasXML", "9001");                     // 79 Z Raporunu XML Olarak Kaydetme
		command = okcMenuOperation.new Command("waitOKC", "9002");                     	  // 80 OKC'yi Bekle
		// Copies every registered command into menuTable. Hashtable.put keeps the last method name
		// if a code appears more than once.
		Command currentCommand;
		for (int i = 0; i < fields.size(); i++)
		{
			currentCommand = (Command) fields.get(i);
			menuTable.put(currentCommand.code, currentCommand.methodName);
		}
	}

	/**
	 * args[0] is the menu code and the optional args[1] is the single String argument for
	 * operations that take one. portNo becomes the port for every instance created afterwards.
	 */
	static void Live(String[] args,String portNo) throws Exception
	{
		portName = portNo;
		OKCMenuOperation.Initialize();
		// args must hold at least the menu code; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		System.out.println("Script Sorgusu parametresi:" + args[0]);
		// newInstance runs the public no-argument constructor, which passes the portName set just
		// above to the superclass.
		Class		cls	= Class.forName("com.talmeno.asr.OKCMenuOperation");
		obj = cls.newInstance();
		// With a second argument the String overload is tried first; if the class declares none,
		// the catch falls back to the no-argument method. An unknown code makes menuTable.get
		// return null, so toString throws NullPointerException in both attempts and the exception
		// leaves Live.
		if (args.length > 1)
		{
			try
			{
				Class[] noparams = { String.class };  //Bir adet parametre.
				getMethod = cls.getDeclaredMethod(menuTable.get(args[0]).toString(), noparams);
			}
			catch (Exception e)
			{
				Class[] noparams = new Class[0];
				getMethod = cls.getDeclaredMethod(menuTable.get(args[0]).toString(), noparams);
			}
		}
		else
		{
			Class[] noparams = new Class[0];  //Parametre almayan method.
			getMethod = cls.getDeclaredMethod(menuTable.get(args[0]).toString(), noparams);
		}
		if (getMethod != null)
		{
			System.out.println("Method::" + getMethod.getName());
		}
		else
		{
			System.out.println(args[0] + "'a ait bir method bulunamadi!");
		}
		// Error definitions are loaded once per run, after the lookup succeeded and before the
		// operation executes.
		fiscalPrinter.SetErrorsFromXML();

		// The same length test picks the call form. (Object[]) null invokes a method with no
		// parameters, and obj plays no part because every operation is static.
		if (args.length > 1)
			getMethod.invoke(obj, args[1]);
		else
			getMethod.invoke(obj, (Object[]) null);
	}

	/**
	 * Runs a fixed sequence without the menu: it sets the port, builds an instance for its
	 * constructor's effect, loads error texts, prints an X report after that method's confirmation
	 * prompt, and logs out. Initialize is not needed because the methods are called directly.
	 */
	static void TestMethod(String[] args,String portNo) throws Exception
	{
		portName = portNo;
		okcMenuOperation = new OKCMenuOperation();
		System.out.println("portNo:"+ portNo);
		fiscalPrinter.SetErrorsFromXML();

		PrintXReport();
		
		Logout();
	}

	/**
	 * Prompts for a Z number and hands it to SaveZasXML. An empty line ends the process with
	 * status 20, and a non-numeric entry makes Integer.parseInt throw NumberFormatException out of
	 * the method.
	 */
	static void readZasXML() throws Exception
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("LUTFEN XML OLARAK KAYDED\u0130LECEK Z NUMARASINI GIRINIZ");
		System.out.println(EXIT_TEXT);
		// At end of input readLine returns null and trim throws NullPointerException; the same
		// holds for every trimmed read in this class.
		String zNo = br.readLine().trim();
		if ("".equals(zNo))
			System.exit(20);
		// A return of 0 counts as success, and every int result from fiscalPrinter in this class
		// is checked the same way.
		if (fiscalPrinter.SaveZasXML(Integer.parseInt(zNo)) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}

	/**
	 * Adds a user after confirmation. The name is taken as typed, empty included, and the password
	 * prompt repeats until it has at most 6 characters, with no digit check. AddUser then gets the
	 * fixed third argument "2".
	 */
	static void AddUser() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE KULLANICI EKLEM ISLEMI YAPABILIRSINIZ!");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("LUTFEN KULLANICI ADINI GIRINIZ : ");
		String userName = br.readLine().trim();
		String password;
		do
		{
			System.out.print("LUTFEN KULLANICI SIFRESINI GIRINIZ: ( MAX : 6 Digit )\n");
			password = br.readLine().trim();
		}
		while (password.length() > 6);
		if (fiscalPrinter.AddUser(userName, password, "2") == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
		// Closing br also closes System.in, so nothing later in this process can read operator
		// input. The other methods that close their reader leave it the same way.
		br.close();
	}

	/**
	 * Deletes the user named on one input line; an empty name is passed to DeleteUser unchanged.
	 */
	static void DeleteUser() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE KULLANICI SILME ISLEMI YAPABILIRSINIZ!");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("LUTFEN KULLANICI ADINI GIRINIZ:\n");
		String userName = br.readLine().trim();
		if (fiscalPrinter.DeleteUser(userName) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
		br.close();
	}

	/**
	 * Same input rules as AddUser: any user name, then a new password of at most 6 characters of
	 * any kind.
	 */
	static void ChangeUserPassword() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE KULLANICI SIFRE DEGISTIRME ISLEMI YAPABILIRSINIZ!");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("LUTFEN KULLANICI ADINI GIRINIZ : ");
		String userName = br.readLine().trim();
		String password;
		do
		{
			System.out.print("LUTFEN KULLANICININ YENI SIFRESINI GIRINIZ: ( MAX:6 Digit )\n");
			password = br.readLine().trim();
		}
		while (password.length() > 6);
		if (fiscalPrinter.ChangeUserPassword(userName, password) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
		br.close();
	}

	/**
	 * Logs a supervisor in and always ends the process. The exit status is 0 after a successful
	 * Login, and 20 on failure or when either prompt gets an empty line.
	 */
	static void Login() throws Exception
	{
		int ret = -1;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String userName;
		// A name longer than 11 characters, measured after trim, prompts again.
		do
		{
			System.out.println("LUTFEN SUPERVISOR KULLANICI ADINI GIRINIZ : ( MAX : 11 Karakter)");
			System.out.println(EXIT_TEXT);
			userName = br.readLine().trim();
			if ("".equals(userName))
				System.exit(20);
		}
		while (userName.length() > 11);
		String password;
		// The password must pass checkNumberAndLength: digits only, no sign, at most 6 characters.
		// For example, 12a4 or 1234567 prompts again.
		do
		{
			System.out.println("LUTFEN KULLANICI SIFRESINI GIRINIZ : ( MAX : 6 Digit )");
			System.out.println(EXIT_TEXT);
			password = br.readLine().trim();
			if ("".equals(password))
				System.exit(20);
		}
		while (!checkNumberAndLength(password, 6));
		// The first two arguments are fixed values whose meaning is decided inside Login.
		ret = fiscalPrinter.Login("2", "", userName, password);
		if (ret == 0)
		{
			System.out.println(SUCCESS_TEXT);
			System.exit(0);
		}
		else
		{
			System.out.println(FAIL_TEXT);
			System.exit(20);
		}
	}

	static void Logout() throws Exception
	{
		fiscalPrinter.logout();
	}

	/*************************************************************************************/
	/************************************ Uygulama Islemleri *****************************/

	static void SoftwareAuthoUpdate() throws Exception
	{
		// Runs softwareUpdate on the fixed archive name with no confirmation prompt.
		// SoftwareUpdate does the same after continueOrExit.
		String path = "encoreupdate.tar.gz";
		if (fiscalPrinter.softwareUpdate(path) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}

	static void SoftwareUpdate() throws Exception
	{
		// Same update as SoftwareAuthoUpdate, but preceded by continueOrExit, whose message names
		// the archive the update looks for.
		String	path	= "encoreupdate.tar.gz";
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE OKC UYGULAMA GUNCELLEMESI YAPABILIRSINIZ!\n\ngd90 DiZiNi ALTINDA "+path+" DOSYASI VAR iSE GUNCELLEME YAPILACAKTIR.\n");
		if (fiscalPrinter.softwareUpdate(path) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}

	static void OkcAppUpdate() throws Exception
	{
		// Confirms, then calls okcAppUpdate, which takes no path from this class.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE OKC UYGULAMA GUNCELLEMESI YAPABILIRSINIZ!");
		if (fiscalPrinter.okcAppUpdate() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}
	
	/**
	 * Decides whether controlVersion is newer than the installed software and always ends the
	 * process: status 1 when an update is needed, 99 when not. isLatest starts true, so a
	 * one-character argument or a null or empty device version also gives 99. A null argument
	 * throws at length().
	 */
	static void StartVersionControl(String controlVersion) throws Exception
	{
		boolean isLatest = true;
		
		if (controlVersion.length() > 1)
		{
			FiscalAppInfo fiscalAppInfo = new FiscalAppInfo();
			
			//Versiyon Bilgisini Bul
			fiscalAppInfo.checkVersionInfo();
			String version = fiscalAppInfo.getVersionInfo();
			
			if (version != null && version.length() > 0)
			{
				// This is the only place isLatest can become false; the comparison itself belongs
				// to FiscalAppInfo.isLatestVersion.
				isLatest = fiscalAppInfo.isLatestVersion(controlVersion);
			}
		}
		
		if (!isLatest)
		{
			//Versiyon guncel degil. Guncellenmesi gerekiyor.
			System.exit(1);
		}
		else
		{
			//Versiyon guncel, bir islem yapilmasina gerek yok.
			System.out.println("Latest Software Already Installed");
			System.exit(99);
		}
	}

	/**
	 * Classifies the installed version by prefix and ends the process with the result. The status
	 * is 1 for the first prefix and 2 for the second. It is 0 when the version is missing, matches
	 * neither prefix, or an exception occurs.
	 */
	static void versionIsValid() throws Exception
	{
		int ret = 0;
		String VER_PREFIX_OLD = "1.8.";
		String VER_PREFIX_NEW = "1.9.";
		
		try {
			// LogManager.logMethodName marks entry with '+', normal exit with '-' and an exception
			// with '*'; each LogManager-logged method here follows this pattern.
			LogManager.logMethodName('+');
			
			FiscalAppInfo fai = new FiscalAppInfo();
			
			//Versiyon Bilgisini Bul
			fai.checkVersionInfo();
			String version = fai.getVersionInfo();
			
			LogManager.ErrorLog("OKC Version : " + (version == null ? "Versiyon Bilgisi Alinamadi" : version));
			
			if (version != null)
			{
				// Trimmed before the test, so leading spaces do not hide a prefix. The trailing
				// dot in each prefix means a longer second number does not match.
				version = version.trim();
				if (version.startsWith(VER_PREFIX_OLD))
					ret = 1;
				else if (version.startsWith(VER_PREFIX_NEW))
					ret = 2;
			}
							
			LogManager.logMethodName('-');
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		System.exit(ret);
	}
	
	/**
	 * OKC Versiyonu ile parametre olarak alinan versiyonun kiyaslanmasi ve update isleminin yapilmasi gerekip gerekmediginin kontrolunu saglamak icin olusturulmus kod blogudur.
	 * */
	static void compareVersions(String version) throws Exception
	{
		// Ends the process with 1 when upgradeVersion says the given version is a newer patch of
		// the installed one, otherwise 0. The result is also 0 when either version is missing or
		// an exception occurs.
		int ret = 0;
		
		try {
			LogManager.logMethodName('+');
			
			FiscalAppInfo fai = new FiscalAppInfo();
			
			//Versiyon Bilgisini Bul
			fai.checkVersionInfo();
			String versionOKC = fai.getVersionInfo();
			
			LogManager.ErrorLog("OKC Version : " + (versionOKC == null ? "Versiyon Bilgisi Alinamadi" : versionOKC));
			LogManager.ErrorLog("Kiyaslama Yapilacak Version : " + (version == null ? "Parametre Hatali" : version));
						
			if (versionOKC != null && version != null)
			{
				versionOKC = versionOKC.trim();
				version = version.trim();
				if (upgradeVersion(versionOKC, version))
					ret = 1;
			}
							
			LogManager.logMethodName('-');
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		System.exit(ret);
	}
	
	/*
	 *	Update yapmaya gerek yok ise false, update yapilacak ise true donen metodudur
	 */
	static boolean upgradeVersion(String version, String versionToCompare)
	{
		// Returns true only when both strings share the first and second dot-separated numbers and
		// the installed third number is smaller. For example, x.y.3 against x.y.5 upgrades, while
		// x.y.5 against x.y.3, or any difference in the first two parts, does not. Fewer than
		// three parts or a non-numeric part throws inside the try, is logged and leaves false;
		// parts after the third are ignored.
		boolean upgrade = false;
		
		try
		{
			int num1 = Integer.parseInt(version.split("\\.")[0]);
			int num2 = Integer.parseInt(version.split("\\.")[1]);
			int num3 = Integer.parseInt(version.split("\\.")[2]);
			int c_num1 = Integer.parseInt(versionToCompare.split("\\.")[0]);
			int c_num2 = Integer.parseInt(versionToCompare.split("\\.")[1]);
			int c_num3 = Integer.parseInt(versionToCompare.split("\\.")[2]);
			
			if (num1 == c_num1 && num2 == c_num2 && num3 < c_num3) 
			{
				upgrade = true;
			}
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		// The decision is logged through ErrorLogWithConsole whether or not parsing succeeded.
		String text = "Versiyonlar Kontrol Edildi : " + (upgrade ? "Yukleme Yapilacak..." : "Yukleme Yapilmayacak !"); 
		LogManager.ErrorLogWithConsole(text);
		
		return upgrade;
	}
	
	/**
 	*	OKC'nin ayaga kalkmasini bekler.
 	*	Maksimum bekleme suresi varsayilan olarak 5 dakikadir.
 	*	Gorev herhangi bir hata olustugunda 1 basarili sonuclandiginda ise 0 degeri doner.
 	* */
	static void waitOKC(String time) throws Exception
	{
		// Polls the device until GetLastTransactionInfo returns a result or the time limit passes.
		// It then ends the process with 0 on success and 1 otherwise.
		int ret = 1;
		
		try
		{
			LogManager.logMethodName('+');
			
			// time is read as minutes. A non-numeric, null or non-positive value leaves the
			// default of 5, because the empty catch swallows the parse or trim failure.
			int value = 5;
			
			try 
			{
				value = Integer.parseInt(time.trim());
				
				if (value <= 0)
					value = 5;
			}
			catch (Exception e) {}
			
			LogManager.ErrorLog("OKC'nin Ayaga Kalkmasi Bekleniyor. Sorgulama Yapilacak Maksimum Sure : " + value + " Dakikadir...");	
			
			// value becomes milliseconds, so the default 5 gives 300000. With a 20000 ms pause
			// after each failed poll, that allows about 15 pauses before the loop gives up.
			value *= 60000;
			
			OKCFiscalPrinter.TransactionInfo info = null;
			FiscalPrinter.Timer t = fiscalPrinter.new Timer();
			int count = 1;
			
			do 
			{
				try
				{
					// Any exception from the query is swallowed and info stays null, so an
					// unreachable device counts as not ready.
					info = fiscalPrinter.GetLastTransactionInfo();
				} 
				catch (Exception e) {}
				
				if (info == null)
				{
					try 
					{
						String errorMsg = "MALi UYGULAMA GUNCELLENMEKTEDiR !!!\n" + 
							"iSLEM BiTENE KADAR LUTFEN BEKLEYiNiZ ve CiHAZI KAPATMAYINIZ !!!\n" +
							"  \n(ISLEM : " + (count++) + ")";
						
						// count numbers each failed attempt in the message shown through logBlock.
						LogManager.logBlock(errorMsg);
						Thread.sleep(20000);
					}
					catch (Exception e) {}
				}
			} while (info == null && t.elapsed() < value);
			
			if (info != null)
				ret = 0;		
			
			LogManager.ErrorLog("Sorgulama " + (info != null ? "BASARILI..." : "BASARISIZ !"));		
			LogManager.logMethodName('-');
		} 
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		System.exit(ret);
	}
	
	/**
	 * Same version test as StartVersionControl, but it does not exit: it runs SmartSoftwareUpdate
	 * when the given version is newer. A one-character argument or a missing device version skips
	 * the update and prints the already-installed message.
	 */
	static void SSAUpdateWithVersionControl(String controlVersion) throws Exception
	{
		boolean isLatest = true;
	
		if (controlVersion.length() > 1)
		{
			FiscalAppInfo fiscalAppInfo = new FiscalAppInfo();
			
			//Versiyon Bilgisini Bul
			fiscalAppInfo.checkVersionInfo();
			String version = fiscalAppInfo.getVersionInfo();
			
			if (version != null && version.length() > 0)
			{
				isLatest = fiscalAppInfo.isLatestVersion(controlVersion);
			}
		}
		
		String path = "encoreupdate.tar.gz";
		
		if (!isLatest)
		{
			if (fiscalPrinter.SmartSoftwareUpdate(path) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
		}
		else
		{
			//Versiyon guncel, bir islem yapilmasina gerek yok.
			System.out.println("Latest Software Already Installed");
		}
	}
	
	static void SmartSoftwareAuthoUpdate() throws Exception
	{
		// Unconfirmed smart update of the fixed archive; SmartSoftwareUpdate below does the same
		// after continueOrExit.
		String path = "encoreupdate.tar.gz";
		if (fiscalPrinter.SmartSoftwareUpdate(path) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}

	static void SmartSoftwareUpdate() throws Exception
	{

		String	path	= "encoreupdate.tar.gz";

		fiscalPrinter.continueOrExit("BU ADIMDA SADECE OKC (smart) UYGULAMA GUNCELLEMESI YAPABILIRSINIZ!\n\ngd90 DiZiNi ALTINDA "+path+" DOSYASI VAR iSE GUNCELLEME YAPILACAKTIR.\n");
		if (fiscalPrinter.SmartSoftwareUpdate(path) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}
	/*************************************************************************************/

	static void GetVatDistributionByDepartment() throws Exception
	{
		// Prints sales and VAT totals per department after confirmation. All three arrays are read
		// with one index bounded by DeptIndex.length, so the other two must be at least as long.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE DEPARTMAN KDV DEGERLERI GORUNTULEMESI YAPABILIRSINIZ!");
		OKCFiscalPrinter.GetVATDistributionByDepartment gvdbd = null;
		gvdbd = fiscalPrinter.GetVATDistributionByDepartment();
		if (gvdbd != null)
		{
			System.out.println("*******************************");
			for (int i = 0; i < gvdbd.DeptIndex.length; i++)
			{
				System.out.println("Dept.Index        : " + gvdbd.DeptIndex[i].getValue());
				System.out.println("Dept.Sales Total  : " + gvdbd.DeptSalesTotal[i].getValue());
				System.out.println("Dept.Vat Total    : " + gvdbd.DeptVatTotal[i].getValue());
			}
			System.out.println("*******************************");
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void DisplayCustMessage() throws Exception
	{
		// Sends a fixed message with the fixed first argument "2"; no operator input is read.
		int ret = fiscalPrinter.DisplayCustomerMessage("2","YOU WANT IT I GOT IT");
		if (ret == 0)
			System.out.println(SUCCESS_TEXT);
		else
			System.out.println(FAIL_TEXT);
	}

	/**
	 * Reads a receipt limit and its effective date, re-prompting each until it is one or more
	 * digits, and passes both on as strings. An empty line does not match the pattern, so it
	 * prompts again rather than leaving.
	 */
	static void SetReceiptLimit() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE FIS LIMITI BELIRLEYEBILIRSINIZ!");
		boolean ok = false;
		int ret = -1;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String receiptLimit,effectiveDate;
		do
		{
			System.out.println("LUTFEN BELIRLEMEK ISTEDIGINIZ FIS LIMITINI GIRIN : (ORN 0000080000=800 TL)");
			System.out.println(EXIT_TEXT);
			
			receiptLimit = br.readLine().trim();						
			if (!receiptLimit.matches("^[0-9]+$"))
			{
				System.out.println("HATALI GIRIS,LUTFEN NUMERIK BIR DEGER GIRINIZ");
			}
			else
			{
				ok = true;
			}
		}while (ok == false);
		
		ok = false;
		
		do
		{
			System.out.println("LUTFEN LIMITIN GECERLI OLACAK TARIHI GIRINIZ : (ORN 201701010000)");
			System.out.println(EXIT_TEXT);
			effectiveDate = br.readLine().trim();
			
			if (!effectiveDate.matches("^[0-9]+$"))
			{
				System.out.println("HATALI GIRIS,LUTFEN NUMERIK BIR DEGER GIRINIZ");
			}
			else
			{
				ok = true;
			}
		}while (ok == false);
		
		// No length or calendar check happens here; SetReceiptLimit receives the digits exactly as
		// typed, after trim.
		ret = fiscalPrinter.SetReceiptLimit(receiptLimit,effectiveDate);
		if (ret == 0)
			System.out.println(SUCCESS_TEXT);
		else
			System.out.println(FAIL_TEXT);
	}

	static void ReadUsCertificate() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI UNITE SERTIFIKASI KAYDEDEBILIRSINIZ");
		if (fiscalPrinter.ReadUsrCertificate() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	/*
	 * Mali Uygulama Parametrelerini Guncelleme
	 */
	static void FiscalParametersUpdate() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI UYGULAMA PARAMETRE GUNCELLEMESI YAPABILIRSINIZ!");
		if (fiscalPrinter.fiscalParametersUpdate() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void NcrUpdate() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE NCR GUNCELLEMESI YAPABILIRSINIZ!");
		// After confirmation this only prints NOT_DEFINED; nothing is sent to the device.
		System.out.println(NOT_DEFINED);

	}

	static void EkuStart() throws Exception
	{
		// EKU start and finish differ only in the message and in calling EKUStart or EKUFinish.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE EKU BASLA ISLEMINI YAPABILIRSINIZ!");
		if (fiscalPrinter.EKUStart() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else 
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void EkuFinish() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE EKU BITIR ISLEMINI YAPABILIRSINIZ!");

		if (fiscalPrinter.EKUFinish() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else 
		{
			System.out.println(FAIL_TEXT);
		}

	}

	// Aylik ya da gunluk mali raporu dosyaya olusturur ya da yazdirir.
	static void GetReportInformation()
	{
		// Builds a monthly or daily fiscal report and either writes it to an XML file or prints
		// it, depending on two menu answers. Any invalid choice, out-of-range value or nonzero
		// result leaves isThereAnyError true and ends the process with status 20. A non-numeric
		// year, month or day instead throws into the catch, which logs and returns without
		// exiting.
		try
		{
			//Path
			String reporDirServer = "log//m_rapor";
			// The local report directory is created up front, even when the operator later chooses
			// printing.
			String reportDir = "NCR//m_rapor";
			File dir = new File(reportDir);
	        if (!dir.exists()) 
	        	 dir.mkdirs();
	        
	        //Report variables
	        int reportMonth = 0, reportDay = 0,
	        reportYear = 0, yearInfo = 0;
	        String reportYearMessage = "RAPORLANACAK YIL BILGISINI GIRINIZ";
	        String reportFormatessage = "RAPOR FORMATINI SECINIZ (DOSYAYA OLUSTUR '1' / BAS '2')";
	        String reportTypeMessage = "RAPOR TIPI SECINIZ (AYLIK '1' / GUNLUK '2')";
	        String reportMonthMessage = "RAPORLANACAK AYI SECINIZ (01=OCAK,02=SUBAT,03=MART,04=NISAN,05=MAYIS,06=HAZIRAN,07=TEMMUZ,08=AGUSTOS,09=EYLUL,10=EKIM,11=KASIM,12=ARALIK)";
	        String reportDayMessage = "RAPORLANACAK GUN BILGISINI GIRINIZ (1-31)";
	        String reportPathMessage = "Istenilen Rapor, kasada 'gd90//"+reportDir+"' dizininde olusturuldu..." ;

	        fiscalPrinter.continueOrExit("MALI RAPOR BASILACAK!");
	        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	        System.out.println(reportFormatessage);
			String reportFormat = br.readLine().trim(); 
			boolean isThereAnyError = true;
	        // Only "1" (file) or "2" (print) goes on, and that character is later passed to
	        // ReportProcess as the format.
	        if (reportFormat.equalsIgnoreCase("1") || reportFormat.equalsIgnoreCase("2"))
			{
	        	Calendar now = Calendar.getInstance();
	        	String tempConcat1 = "", tempConcat2 = "";
	        	// Day and month get a manual leading zero. On day 5 of month 11 the file is named
	        	// S + Struc.REG + 0511.xml inside the report directory. The name is built even for
	        	// printing, and ReportProcess still receives it.
	        	if (now.get(Calendar.DAY_OF_MONTH) < 10)
	        		tempConcat1 = "0";
	        	if (now.get(Calendar.MONTH) + 1 < 10)
	        		tempConcat2 = "0";
	        	String tag = "S";
	        	String fileName = reportDir + "//" + tag + Struc.REG + tempConcat1 + now.get(Calendar.DAY_OF_MONTH) +  tempConcat2 + (now.get(Calendar.MONTH) + 1) + ".xml";
	        	// The current year caps the requested year. There is no lower bound, so any
	        	// smaller year passes.
	        	yearInfo = now.get(Calendar.YEAR);
		        System.out.println(reportTypeMessage);
		        String reportType  = br.readLine().trim();
		        if (reportType.equalsIgnoreCase("1"))
		        {
			        System.out.println(reportYearMessage);
			        reportYear =  Integer.parseInt(br.readLine().trim());
			        System.out.println(reportMonthMessage);
			        reportMonth = Integer.parseInt(br.readLine().trim());
			        // Month must be 1 to 12. The date sent is the year, a two-digit month and 00
			        // for the day, so month 3 gives <year>0300.
			        if (reportMonth > 0 && reportMonth < 13 && reportYear <= yearInfo)
					{
						String temp = "";
						if (reportMonth < 10)
							 temp = "0";
						String date = reportYear + temp +  reportMonth +"00";
						int code = fiscalPrinter.ReportProcess(reportFormat.charAt(0), date, fileName);
						if (code == 0)
						{
							isThereAnyError = false;
							System.out.println("----------------------------------------");
							if (reportFormat.equalsIgnoreCase("1"))
							{
								System.out.println(reportPathMessage);
								// On file output the report is copied to the server directory and
								// SaveFilesForSpecificDays is started with tag S. Both launch
								// batch files without waiting for them.
								CopyFileToSRV(fileName, reporDirServer);
								SaveFilesForSpecificDays(reportDir,tag);
							}							
							else if (reportFormat.equalsIgnoreCase("2"))
								System.out.println("Rapor yazdirildi");
							System.out.println("----------------------------------------");
						}
					}
		        }
		        else if (reportType.equalsIgnoreCase("2"))
		        {
		        	System.out.println(reportYearMessage);
			        reportYear = Integer.parseInt(br.readLine().trim());
			        System.out.println(reportMonthMessage);
			        reportMonth = Integer.parseInt(br.readLine().trim());
			        if (reportMonth > 0 && reportMonth < 13 && reportYear <=yearInfo)
			        {
			        	System.out.println(reportDayMessage);
			        	reportDay = Integer.parseInt(br.readLine().trim());
			        	// Day must be 1 to 31, and the whole assembled string then goes through
			        	// GdCusto.isDateValid before ReportProcess is called.
			        	if (reportDay > 0 && reportDay < 32)
						{
			        		String temp = "";
							if (reportMonth < 10)
								 temp = "0";
							String temp2 = "";
							if (reportDay < 10)
								temp2 = "0";
							
							// Month 4 and day 7 become <year>0407.
							String date = reportYear + temp +  reportMonth + temp2 + reportDay;
							if (GdCusto.isDateValid(date, true))
							{
								int code = fiscalPrinter.ReportProcess(reportFormat.charAt(0), date, fileName);						
								if (code == 0)
								{
									isThereAnyError = false;
									System.out.println("----------------------------------------");
									if (reportFormat.equalsIgnoreCase("1"))
									{
										System.out.println(reportPathMessage);
										CopyFileToSRV(fileName, reporDirServer);
										SaveFilesForSpecificDays(reportDir,tag);
									}
									else if (reportFormat.equalsIgnoreCase("2"))
										System.out.println("Rapor yazdirildi");
									System.out.println("----------------------------------------");
								}
							}
						}
			        }
		        }
			}
			// Every path that did not get 0 from ReportProcess reaches this point, including an
			// unknown report type.
			if (isThereAnyError)
			{
				System.out.println("GECERSIZ ISLEM!");
				System.exit(20);
			}
		}
		catch (Exception e)
		{
			System.out.println("Hata olustu!" + e);
			LogManager.ErrorLog("Hata olustu!");
			LogManager.ErrorLog(e);
		}
	}
	
	/**
	 * Holds the exit value of the copy batch file. The TimerTask thread of the three-argument
	 * CopyFileToSRV writes it and the calling thread reads it. It is reset to -1 on each call, so
	 * a copy still running when read reports -1.
	 */
	static int copyFileToSrvTempVal = -1;

	static int CopyFileToSRV(String REGFilePath, String SRVDirPath, int type)
	{

		// Returns the batch file's exit value if it finished within the waiting time, otherwise
		// -1; any exception also gives -1.
		int status = -1;
		copyFileToSrvTempVal = -1;
		String methodName = "CopyFileToSRV";
		
		try 
		{
			Struc.LogMethodNameOnStart(methodName);
			
			Runtime rt = Runtime.getRuntime();
			// Double slashes become single ones, so a report path written with // reaches the
			// batch file with / separators.
			final Process proc = rt.exec(new String[] { "CopyFileToSRV.bat", REGFilePath.replaceAll("//", "/"),
					SRVDirPath.replaceAll("//", "/") });
			
			// A 2000 ms pause comes before the timer. With the second pause below, the call waits
			// about 4 seconds in total before reading the result.
			Thread.sleep(2000);
			
			java.util.Timer timer = new java.util.Timer();

			// The task blocks in waitFor, records exitValue and counts seconds down from 5. After
			// its first completed run seconds is 4 and the timer is cancelled, so normally the
			// task runs once.
			TimerTask task = new TimerTask()
			{
				int seconds = 5;

				@Override
				public void run()
				{
					
					try
					{
						proc.waitFor();
						copyFileToSrvTempVal = proc.exitValue();
						seconds--;
					} catch (Exception e)
					{
						Struc.LogMethodNameOnException("", e);
					}
					
					if (seconds == 4)
						timer.cancel();
				}
			};
			
			// First run is immediate, then every 1000 ms until cancelled.
			timer.schedule(task, 0, 1000);
			Thread.sleep(2000);
			Struc.LogMethodNameOnFinish(methodName);
			
			// Reads whatever the task has stored by now: the exit value, or -1 if waitFor has not
			// returned yet.
			status = copyFileToSrvTempVal;
			
		} catch (IllegalMonitorStateException m){
			Struc.LogMethodNameOnException(methodName, m);
			status = -1;
		} catch (IllegalThreadStateException e2){
			Struc.LogMethodNameOnException(methodName, e2);
			status = -1;
		} catch (Exception e){
			Struc.LogMethodNameOnException(methodName, e);
			status = -1;
		}

		return status;
	}

	/**
	 * Starts the copy batch file with the two paths, slashes collapsed as in the three-argument
	 * version. It returns at once without waiting for or checking the exit value; a failure to
	 * start is only logged.
	 */
	static void CopyFileToSRV(String REGFilePath, String SRVDirPath)
	{

		try
		{
			LogManager.logMethodName('+');
			ProcessBuilder pb_copy_server = new ProcessBuilder("CopyFileToSRV.bat", REGFilePath.replaceAll("//", "/"), SRVDirPath.replaceAll("//", "/"));
			pb_copy_server.start();
			LogManager.logMethodName('-');
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
	}

	/**
	 * Starts the batch file with the extension .xml, the directory and a tag (S, F or R from the
	 * callers), without waiting. Start failures are only logged.
	 */
	static void SaveFilesForSpecificDays(String REGDirPath, String tag)
	{

		String methodName = "SaveFilesForSpecificDays";
		try 
		{
			Struc.LogMethodNameOnStart(methodName);
			ProcessBuilder pb_reg_file_control = new ProcessBuilder("SaveFilesForSpecificDays.bat", ".xml", REGDirPath.replaceAll("//", "/"), tag);

			pb_reg_file_control.start();
			
			Struc.LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			Struc.LogMethodNameOnException(methodName, e);
		}
		
	}
	
	static void GetReturnReceiptReport()
	{
			GetReceiptReports(false);
	}

	static void GetInvoiceReceiptReport()
	{
		GetReceiptReports(true);
	}
	
	// isThisInvoice => true ise Fatura icin, false ise Gider Pusulasi icin
	static void GetReceiptReports(boolean isThisInvoice)
	{	

		// Builds an invoice report (true) or a return-receipt report (false) for a date range
		// after confirmation, reading the start and end dates and then a format from 1 to 4. The
		// process always ends here: status 27 when GetReceiptDocumentReport returned 0, otherwise
		// 20. An empty date or an exception before the report call also ends with 20.
		String methodName = "GetReceiptReports";
		int ret = -1;
		
		try 
		{
			Struc.LogMethodNameOnStart(methodName);
			
			String message = isThisInvoice ? "FATURA" : "GiDER PUSULASI";
			
			Struc.ErrorLog(message + " Icin Rapor Olusturulacak. Onay Aliniyor.");

			fiscalPrinter.continueOrExit("BU ADIMDA SADECE " + message + " RAPORU ALMA ISLEMINI YAPABILIRSINIZ !");

			Struc.ErrorLog(message + " Icin Onay Alindi.");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			
			// These locals shadow the static fields of the same names, so values left by
			// reportPrintFM are neither read nor changed here.
			String reportStartDate = "";
			String reportEndDate = "";
			String reportFormat = "";
			int count;		
		
			while (true)
			{
				count = 0;
				
				Struc.ErrorLog("Rapor Baslangic Tarihi Aliniyor...");
				
				do
				{
					// count makes the error text appear only from the second prompt on.
					if (count++ > 0)
					{
						System.out.println("--------------");
						System.out.println("HATALI TARiH GiRiSi !");
						System.out.println("TEKRAR DENEYiNiZ...");
					}
					
					System.out.println("--------------");
					System.out.print("BASLANGIC TARiHiNi GiRiNiZ (ORN : 20180526) : \n");
					System.out.println(EXIT_TEXT);
					System.out.println("--------------");
					reportStartDate = br.readLine().trim();
	
					if ("".equals(reportStartDate))
						System.exit(20);
					
				} while (!GdCusto.isDateValid(reportStartDate, true));
				
				Struc.ErrorLog("Rapor Baslangic Tarihi Alindi : " + reportStartDate);
				
				count = 0;
				
				Struc.ErrorLog("Rapor Bitis Tarihi Aliniyor...");
				
				do
				{
					if (count++ > 0)
					{
						System.out.println("--------------");
						System.out.println("HATALI TARiH GiRiSi !");
						System.out.println("TEKRAR DENEYiNiZ...");
					}
					
					System.out.println("--------------");
					System.out.print("BiTiS TARiHiNi GiRiNiZ (ORN : 20180526) : \n");
					System.out.println(EXIT_TEXT);
					System.out.println("--------------");
					reportEndDate = br.readLine().trim();
	
					if ("".equals(reportEndDate))
						System.exit(20);
					
				} while (!GdCusto.isDateValid(reportEndDate, true));
				
				Struc.ErrorLog("Rapor Bitis Tarihi Alindi : " + reportEndDate);
				Struc.ErrorLog("Baslangic ve Bitis Tarihleri Kontrol Ediliyor...");
				
				// yyyyMMdd strings of equal length compare chronologically as numbers. An end
				// earlier than the start restarts both prompts, while equal dates are accepted.
				if (Long.parseLong(reportEndDate) >= Long.parseLong(reportStartDate))
					break;
				
				System.out.println("--------------");
				System.out.println("BASLANGIC TARiHi, BiTiS TARiHiNDEN SONRA OLAMAZ !");
				System.out.println("TEKRAR DENEYiNiZ...");
				
				Struc.ErrorLog("Baslangic Tarihi, Bitis Tarihinden Sonra Olamaz !");
			}
			
			Struc.ErrorLog("Baslangic ve Bitis Tarihleri Kontrol Edildi...");
			
			count = 0;
						
			Struc.ErrorLog("Rapor Formati Aliniyor...");
			
			// Re-prompts until 1 to 4 is entered; here an empty line is not an exit and simply
			// repeats the prompt.
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.print("RAPOR FORMATINI SECiNiZ : \n");
				System.out.println("1. DOSYA OLUSTUR");
				System.out.println("2. RAPOR YAZDIR");				
				System.out.println("3. USB'YE KOPYALA");
				System.out.println("4. BELGE KOPYALARINI AL");
				System.out.println("--------------");
				reportFormat = br.readLine().trim();
				
			} while (!reportFormat.equalsIgnoreCase("1") && !reportFormat.equalsIgnoreCase("2") && !reportFormat.equalsIgnoreCase("3") && !reportFormat.equalsIgnoreCase("4"));
			
			Struc.ErrorLog("Rapor Formati Alindi : " + reportFormat);
			
			String FileName = "";
			
			if (reportFormat.equalsIgnoreCase("1")) // Dosya formati alinacaksa
			{
				Calendar now = Calendar.getInstance();
				// Invoices go to an f_rapor directory with file prefix F, and return receipts to
				// g_rapor with prefix R. The name ends with the day and then the month, each
				// passed through leftFill to two characters with '0'.
				String reportDir = "NCR//" + (isThisInvoice ? "f" : "g") + "_rapor";
				FileName = reportDir + "//" + (isThisInvoice ? "F" : "R") + Struc.REG +
						leftFill("" + now.get(Calendar.DAY_OF_MONTH), 2, '0') + leftFill("" + (now.get(Calendar.MONTH) + 1), 2, '0') + ".xml";
				
				File dir = new File(reportDir);
				
				Struc.ErrorLog(reportDir + " Dizini Kontrol Ediliyor...");
				
		        if (!dir.exists()) 
		        {
		        	Struc.ErrorLog("Dizin Yok, Olusturulacak.");
		        	boolean created = dir.mkdirs();
		        	Struc.ErrorLog("Dizin Olusturuldu mu : " + (created ? "EVET." : "HAYIR !"));
		   
		        	// If the directory cannot be created, the process ends with status 20 before
		        	// anything is sent to the device.
		        	if (!created) 
		        		System.exit(20);
		        }
		        else
		        {
		        	Struc.ErrorLog("Dizin Mevcut.");
		        }
		        // SaveFilesForSpecificDays is started for the directory before the new report is
		        // written.
		        SaveFilesForSpecificDays(reportDir, isThisInvoice ? "F" : "R");
			}
			
			System.out.println("--------------");
			Struc.ErrorLog("Print/Diger Islemler Yapiliyor...");
			
			// The document type is 'S' for invoices and 'R' for return receipts. The format digit
			// is passed as a char, and FileName stays empty for formats 2 to 4.
			ret = fiscalPrinter.GetReceiptDocumentReport(reportStartDate, reportEndDate, isThisInvoice ? 'S' : 'R', reportFormat.charAt(0), FileName);
			
			Struc.ErrorLog("Print/Diger Islemler Yapildi : " + (ret == 0 ? "BASARILI." : "HATALI ! Hata Kodu : " + ret));
			
			System.out.println("--------------");
			
			if (ret == 0)
			{
				if (reportFormat.equalsIgnoreCase("1"))
				{
					System.out.println("Istenilen Rapor, kasada 'gd90//" + FileName + "' dizininde olusturuldu...");
					String copyReportToSRV = "log//" + (isThisInvoice ? "f" : "g") + "_rapor";
					// Only file output is copied to the server, into the matching log f_rapor or
					// g_rapor path.
					CopyFileToSRV(FileName, copyReportToSRV);
					
				}
				else
				{
					System.out.println("Islem Basarili Tamamlandi...");
				}				
			}
			else
			{
				System.out.println("Islem Basarisiz Sonuclandi !");
				System.out.println("Hata Kodu : " + ret);
			}
			
			System.out.println("--------------");
			
			Struc.LogMethodNameOnFinish(methodName);
			
		} catch (Exception e)  {
			Struc.LogMethodNameOnException(methodName, e);
		}
		
		if (ret == 0)
			System.exit(27);
		else
			System.exit(20);
	}
	

	/**
	 * Prints a monthly or daily fiscal report. After confirmation it accepts only format 1, then
	 * the report type, year, month and, for daily reports, a day; an empty line at any prompt ends
	 * the process with status 20. It prints SUCCESS_TEXT only when ReportProcess returns 0 and
	 * does not exit otherwise.
	 */
	static void GetFinancialReport()
	{
		boolean ret = false;
		
		try
		{
			LogManager.logMethodName('+');
			fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALi RAPOR BASTIRILABiLiR !");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));			
			
			LogManager.ErrorLog("Rapor Formati Aliniyor...");
			
			int count = 0;
			String reportFormat = "";
			
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.println("RAPOR FORMATI SECiNiZ : ");
				System.out.println("1. YAZDIR");
				System.out.println("--------------");
				reportFormat = br.readLine().trim();
				
				if ("".equals(reportFormat))
					System.exit(20);
				
			} while (!reportFormat.equalsIgnoreCase("1"));
			
			LogManager.ErrorLog("Rapor Formati Alindi : " + reportFormat);
			LogManager.ErrorLog("Rapor Tipi Aliniyor...");
			
			count = 0;
			String reportType = "";
			
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.println("RAPOR TiPiNi SECiNiZ : ");
				System.out.println("1. AYLIK RAPOR");
				System.out.println("2. GUNLUK RAPOR");
				System.out.println("--------------");
				reportType = br.readLine().trim();
				
				if ("".equals(reportType))
					System.exit(20);
				
			} while (!reportType.equalsIgnoreCase("1") && !reportType.equalsIgnoreCase("2"));
			
			LogManager.ErrorLog("Rapor Tipi Alindi : " + reportType);			
			LogManager.ErrorLog("Yil Bilgisi Aliniyor...");
			
			count = 0;
			String year = "";	
			int value = 0;
			
			// The year must be four characters long and parse to at least 2018.
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.println("RAPORLANACAK YIL BiLGiSiNi GiRiNiZ : ");
				System.out.println("--------------");
				year = br.readLine().trim();
				
				if ("".equals(year))
					System.exit(20);
					
				try
				{
					value = Integer.parseInt(year);
				}
				catch (Exception e) {}
				
			} while (year.length() != 4 || value < 2018);
			
			LogManager.ErrorLog("Yil Bilgisi Alindi : " + year);			
			LogManager.ErrorLog("Ay Bilgisi Aliniyor...");
			
			count = 0;
			String month = "";	
			value = 0;
			
			// Month is one or two characters between 1 and 12, so both 3 and 03 pass.
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.println("RAPORLANACAK AYI SECiNiZ : ");
				System.out.println("( 01=OCAK, 02=SUBAT, 03=MART, 04=NiSAN, 05=MAYIS, 06=HAZiRAN, 07=TEMMUZ, 08=AGUSTOS, 09=EYLUL, 10=EKiM, 11=KASIM, 12=ARALIK )");
				System.out.println("--------------");
				month = br.readLine().trim();
				
				if ("".equals(month))
					System.exit(20);
				
				try
				{
					value = Integer.parseInt(month);
				}
				catch (Exception e) {}
				
			} while ((month.length() != 1 && month.length() != 2) || value < 1 || value > 12);

			LogManager.ErrorLog("Ay Bilgisi Alindi : " + month);			
			// Monthly reports keep 00 as the day, the same monthly date form GetReportInformation
			// sends.
			String day = "00";
			
			if (reportType.equals("2"))
			{
				LogManager.ErrorLog("Gun Bilgisi Aliniyor...");
			
				count = 0;
				value = 0;
				
				// A day passes only if it is 1 to 31 and the assembled year, month and day also
				// pass isDateValid with the yyyyMMdd pattern.
				do
				{
					if (count++ > 0)
					{
						System.out.println("--------------");
						System.out.println("HATALI GiRiS !");
						System.out.println("TEKRAR DENEYiNiZ...");
					}
					
					System.out.println("--------------");
					System.out.println("RAPORLANACAK GUN BiLGiSiNi GiRiNiZ (01-31) : ");
					System.out.println("--------------");
					day = br.readLine().trim();
					
					if ("".equals(day))
						System.exit(20);
					
					try
					{
						value = Integer.parseInt(day);
					}
					catch (Exception e) {}
						
				} while ((day.length() != 1 && day.length() != 2) || value < 1 || value > 31 || !isDateValid(year + leftFill(month, 2, '0') + leftFill(day, 2, '0'), true));
				
				LogManager.ErrorLog("Gun Bilgisi Alindi : " + day);
			}
			
			String reportDate = year + leftFill(month, 2, '0') + leftFill(day, 2, '0');
			
			// '2' is the same character GetReportInformation passes when the operator chooses
			// printing; no file name is given.
			int code = fiscalPrinter.ReportProcess('2', reportDate, "");
			
			System.out.println("----------------------------------------");
			System.out.println(code == 0 ? "Rapor Yazdirildi" : "Rapor Yazdirilamadi !");
			System.out.println("----------------------------------------");
			ret = code == 0;
			
			LogManager.logMethodName('-');
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		if (ret)
			System.out.println(SUCCESS_TEXT);
		else
			System.out.println(FAIL_TEXT);
	}
	
	/**
	 * Fetches TSM diagnostic data after confirmation. Format 1 shows it on screen, and format 2
	 * passes true to TSMDiagnostic, the choice the prompt calls printing. Any non-null result
	 * counts as success, and an empty format entry ends the process with status 20.
	 */
	static void ShowTSMDiagnostic()
	{
		boolean ret = false;
		
		try
		{
			LogManager.logMethodName('+');
			fiscalPrinter.continueOrExit("BU ADIMDA SADECE TSM BiLGiLERiNi GORUNTULEYEBiLiRSiNiZ !");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));			
			
			LogManager.ErrorLog("Rapor Formati Aliniyor...");
			
			int count = 0;
			String reportFormat = "";
			
			do
			{
				if (count++ > 0)
				{
					System.out.println("--------------");
					System.out.println("HATALI GiRiS !");
					System.out.println("TEKRAR DENEYiNiZ...");
				}
				
				System.out.println("--------------");
				System.out.println("RAPOR FORMATINI SECiNiZ : ");
				System.out.println("1. RAPORU EKRANDA GOSTER");
				System.out.println("2. RAPORU YAZDIR");
				System.out.println("--------------");
				reportFormat = br.readLine().trim();
				
				if ("".equals(reportFormat))
					System.exit(20);
				
			} while (!reportFormat.equalsIgnoreCase("1") && !reportFormat.equalsIgnoreCase("2"));
			
			LogManager.ErrorLog("Rapor Formati Alindi : " + reportFormat);
			
			boolean printReport = reportFormat.equalsIgnoreCase("2");
			OKCFiscalPrinter.TSMDiagnosticInfo tsmdi = fiscalPrinter.TSMDiagnostic(printReport);
			
			if (tsmdi != null)
			{
				if (reportFormat.equalsIgnoreCase("1"))
				{
					// Each flag field shows its first label only when the trimmed value is exactly
					// 1; any other value, empty included, shows the second label.
					System.out.println("ETHERNET KABLOSU    : " + (tsmdi.EthernetConnected.getValue().trim().equals("1") ? "TAKILI" : "TAKILI DEGiL"));
					System.out.println("IP AYARI            : " + (tsmdi.ConfigurationType.getValue().trim().equals("1") ? "DHCP" : "STATiK"));
					System.out.println("IP                  : " + tsmdi.LocalIP.getValue().trim());
					System.out.println("NETMASK             : " + tsmdi.LocalNetMask.getValue().trim());
					System.out.println("GATEWAY             : " + tsmdi.LocalGateway.getValue().trim());
					System.out.println("BiRiNCiL IP         : " + tsmdi.TSMPrimaryIP.getValue().trim());
					System.out.println("BiRiNCiL PORT       : " + tsmdi.TSMPrimaryPort.getValue().trim());
					System.out.println("BiRiNCiL IP ERiSiMi : " + (tsmdi.TSMPrimaryIPReachable.getValue().trim().equals("1") ? "VAR" : "YOK"));
					System.out.println("iKiNCiL IP          : " + tsmdi.TSMSecondaryIP.getValue().trim());
					System.out.println("iKiNCiL PORT        : " + tsmdi.TSMSecondaryPort.getValue().trim());
					System.out.println("iKiNCiL IP ERiSiMi  : " + (tsmdi.TSMSecondaryIPReachable.getValue().trim().equals("1") ? "VAR" : "YOK"));
					System.out.println("MAC ADRESi          : " + tsmdi.MACAddress.getValue().trim());
					System.out.println("GONDERiM SAATi      : " + tsmdi.FiscalReportingTime.getValue().trim());
				}
				
				ret = true;
			}
			
			LogManager.logMethodName('-');
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		
		if (ret)
			System.out.println(SUCCESS_TEXT);
		else
			System.out.println(FAIL_TEXT);
	}

	/**
	 * The five check operations and the five recover operations below differ only in the type code
	 * they pass, and each check uses the same code as its recover counterpart.
	 */
	static void FullCheck()
	{
		CheckIntegrity(7);
	}

	static void FiscalMemoryCheck()
	{
		CheckIntegrity(2);
	}

	static void DailyMemoryCheck()
	{
		CheckIntegrity(1);
	}

	static void EKUCheck()
	{
		CheckIntegrity(8);
	}

	static void EventLogCheck()
	{
		CheckIntegrity(4);
	}

	static void FullRecover()
	{
		RecoverIntegrity(7);
	}

	static void FiscalMemoryRecover()
	{
		RecoverIntegrity(2);
	}

	static void DailyMemoryRecover()
	{
		RecoverIntegrity(1);
	}

	static void EKURecover()
	{
		RecoverIntegrity(8);
	}

	static void EventLogRecover()
	{
		RecoverIntegrity(4);
	}

	//Tum kontrol islemlerinin ortaklasa kullanacagi metod.
	static void CheckIntegrity(int type)
	{
		// Passes true to CheckAndRecoverIntegrity; RecoverIntegrity is identical except that it
		// passes false.
		if (fiscalPrinter.CheckAndRecoverIntegrity(type, true) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	//Tum kurtarma islemlerinin ortaklasa kullanacagi metod.
	static void RecoverIntegrity(int type)
	{
		if (fiscalPrinter.CheckAndRecoverIntegrity(type, false) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}
	/*************************************************************************************/

	static void CashRegisterMatching() throws Exception
	{
		// Repeats WaitMatchingRequestForRegister with "1", a 3000 ms pause and deviceMatching
		// until deviceMatching returns 0. Apart from an exception the loop has no other way out,
		// so it runs until matching succeeds or the process is stopped.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE KASA ESLESTIRME ISLEMINI YAPABILIRSINIZ!");
		do
		{
			fiscalPrinter.WaitMatchingRequestForRegister("1");
			try{Thread.sleep(3000);}catch(Exception e){e.printStackTrace();}
		}
		while (fiscalPrinter.deviceMatching() != 0);
		System.out.println(SUCCESS_TEXT);
		// Under Util.OldToNewGenProcess success ends the process with status 27; otherwise the
		// method returns. The same flag turns results into exit statuses 27 and 28 in ResetUsers,
		// ExitServiceMode, setTime and serviceModeRequest.
		if (Util.OldToNewGenProcess)
			System.exit(27);
	}

	static void EFTPOSMatching() throws Exception
	{
		// Reads a device type that must be exactly 0 or 1, compared untrimmed, then a serial
		// number passed on as typed. Any other type, an empty line included, prints FAIL_TEXT and
		// returns.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE EFT-POS ESLESTIRME ISLEMINI YAPABILIRSINIZ!");
		System.out.println("VERIFONE iCiN 0 VE GiRiS, iNGENiCO iCiN 1 VE GiRiS TUSLARINA BASINIZ");
		System.out.println("CIKMAK ICIN ISE GIRIS TUSUNA BASINIZ!");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String serialNumber;
		String deviceType = br.readLine();
		if (!deviceType.equals("0") && !deviceType.equals("1"))
		{
			System.out.println("GiRiLEN CiHAZ TURU BULUNAMADI");
			System.out.println(FAIL_TEXT);
			return;
		}
		System.out.println("CiHAZ SERi NUMARASINI GiRiNiZ VE GiRiS TUSUNA BASINIZ");
		BufferedReader brd = new BufferedReader(new InputStreamReader(System.in));
		serialNumber = brd.readLine();
		if (fiscalPrinter.WaitMatchingRequestForEftPos(deviceType, serialNumber) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
		br.close();
		brd.close();

	}

	static void SetFiscalUnitIP()
	{
		// Sets the fiscal unit's addressing. Choice 1 sends empty address strings; choice 0 reads
		// IP, subnet mask, network and gateway, each of which must pass
		// IPAddressValidator.validate or the method returns after a message. Any other number or
		// non-numeric input cancels, and exceptions are printed, not rethrown.
		int dhcp = -1;
		String ip = "", subnetMask = "", network = "", gateway = "";
		IPAddressValidator validator = new IPAddressValidator();
		try
		{
			fiscalPrinter.continueOrExit("BU ADIMDA SADECE iP AYARLARINI GIREBILIRSINIZ!");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("DHCP iCiN 1, STATiK iP iCiN 0 GiRiNiZ \n");
			try
			{
				// Integer.parseInt does not trim, so a line with surrounding spaces is invalid and
				// cancels.
				dhcp = Integer.parseInt(br.readLine());
			}
			catch (Exception e)
			{
				System.out.println("HATALI GiRiS, iSLEM iPTAL EDiLDi");
				return;
			}
			if (dhcp == 0)
			{
				System.out.print("LUTFEN IP GIRINIZ (ORN: 192.168.89.10  ):\n");
				System.out.println(EXIT_TEXT);
				ip = br.readLine();
				if (!validator.validate(ip))
				{
					System.out.println("HATALI iP TANIMI");
					return;
				}
				System.out.print("LUTFEN ALT AG MASKESi(SUBNET MASK) GIRINIZ\n (ORN: 255.255.255.0  ):\n");
				System.out.println(EXIT_TEXT);
				subnetMask = br.readLine();
				if (!validator.validate(subnetMask))
				{
					System.out.println("HATALI ALT AG MASKESi(SUBNET MASK) TANIMI");
					return;
				}
				System.out.print("LUTFEN NETWORK GIRINIZ (ORN: 192.168.89.0  ):\n");
				System.out.println(EXIT_TEXT);
				network = br.readLine();
				if (!validator.validate(network))
				{
					System.out.println("HATALI NETWORK TANIMI");
					return;
				}
				System.out.print("LUTFEN AG GECiDi(GATEWAY) GIRINIZ (ORN: 192.168.89.1  ):\n");
				System.out.println(EXIT_TEXT);
				gateway = br.readLine();
				if (!validator.validate(gateway))
				{
					System.out.println("HATALI AG GECiDi(GATEWAY) TANIMI");
					return;
				}
			}
			else if (dhcp != 1)
			{
				System.out.println("HATALI GiRiS, iSLEM iPTAL EDiLDi");
				return;
			}
			if (fiscalPrinter.setFiscalUnitIP(dhcp, ip, subnetMask, network, gateway) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("SetFiscalUnitIP Hatasi : " + e.toString());
		}
	}

	
	/*************************************************************************************/

	static void DiagnosticReport() throws Exception
	{
		fiscalPrinter.continueOrExit("TESHIS RAPORU BASILACAK!");
		if (fiscalPrinter.PrintDiagnosticReport() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}
	
	static void ResetParameters() throws Exception
	{
		// No confirmation is asked before ResetParams.
		if (fiscalPrinter.ResetParams() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}
	
	static void ResetUsers() throws Exception
	{
		// Resets users without confirmation. Under Util.OldToNewGenProcess the result becomes exit
		// status 27 or 28.
		if (fiscalPrinter.ResetUser() == 0)
		{
			System.out.println(SUCCESS_TEXT);
			if (Util.OldToNewGenProcess)
				System.exit(27);
		}
		else
		{
			System.out.println(FAIL_TEXT);
			if (Util.OldToNewGenProcess)
				System.exit(28);
		}

	}

	static void ListUsers() throws Exception
	{
		// Prints each user's name and role: UserType 1 shows as cashier and any other number as
		// supervisor. A non-numeric type makes Integer.parseInt throw out of the method, and
		// UserType must be at least as long as UserName.
		OKCFiscalPrinter.ActiveUserInfo auInfo = fiscalPrinter.ListAllUsers();
		if (auInfo == null)
		{
			System.out.println(FAIL_TEXT);
			return;
		}
		for (int i = 0; i < auInfo.UserName.length; i++)
		{
			System.out.println((i + 1) + ". Kullaniciya Ait Bilgiler : ");
			System.out.println("     Isim  : " + auInfo.UserName[i].getValue());
			System.out.println("     Yetki : " + (Integer.parseInt(auInfo.UserType[i].getValue()) == 1 ? "KASIYER" : "SUPERVIZOR"));
		}

		System.out.println(SUCCESS_TEXT);

	}

	static void FiscalInit() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI INIT ISLEMINI YAPABILIRSINIZ!");
		// The smart card PIN is read untrimmed and asked again while it is longer than 8
		// characters. An empty line returns without calling FiscalInit or closing the reader.
		int length = 8;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String smartCardPin;
		do
		{
			System.out.print("LUTFEN SMART KART PININI GIRINIZ:\n");
			System.out.println(EXIT_TEXT);
			smartCardPin = br.readLine();
			if ("".equals(smartCardPin))
				return;
		}
		while (smartCardPin.length() > length);
		if (fiscalPrinter.FiscalInit(smartCardPin) == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
		br.close();

	}

	static void RegisterOKCOverGMP() throws Exception
	{
		fiscalPrinter.continueOrExit("KAYIT iSLEME YAPILACAK!");
		if (fiscalPrinter.RegisterOkcOverGMP() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void LoadSecureICCertificates() throws Exception
	{
		fiscalPrinter.continueOrExit("SERTiFiKA YUKLEME YAPILACAK!");
		if (fiscalPrinter.LoadSecureIcCertificates() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void RecoverSabotage() throws Exception
	{
		fiscalPrinter.continueOrExit("SABOTAJ KURTARMA YAPILACAK!");
		if (fiscalPrinter.SabotageRecover() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}
	}

	static void StartFiscalMode() throws Exception
	{
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI MODA ALMA ISLEMINI YAPABILIRSINIZ!");
		int ret = -1;
		ret = fiscalPrinter.startFiscalMode();
		if (ret == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void CloseTransaction() throws Exception
	{
		// Closes an open document without confirmation and prints the return code on failure.
		// EJCopyOrDump also calls it before reading the journal.
		int ret = -1;
		ret = fiscalPrinter.CloseOpenDocument();
		if (ret == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println("ret:" + ret);
			System.out.println(FAIL_TEXT);
		}

	}

	static void PrinterStatus() throws Exception
	{
		// errorText takes precedence over infoText, and when both are null a fixed no-message text
		// is printed. Only a null result counts as failure.
		OKCFiscalPrinter.PrinterStatusInfo psi = null;
		psi = fiscalPrinter.GetPrinterStatus();

		if (psi != null)
		{
			if (psi.errorText != null)
			{
				System.out.println("\n" + psi.errorText);
			}
			else
			{
				if (psi.infoText != null)
				{
					System.out.println(psi.infoText);
				}
				else
				{
					System.out.println("\nHERHANGI BIR HATA MESAJI BULUNAMADI!");
				}
			}
		}

		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void ShowInfo() throws Exception
	{
		// Prints the fields of the last transaction as returned; only a null result is reported as
		// failure.
		OKCFiscalPrinter.TransactionInfo ti = null;
		ti = fiscalPrinter.GetLastTransactionInfo();

		if (ti != null)
		{
			System.out.println("ISLEM DURUMU   : " + ti.TransactionState);
			System.out.println("ISLEM TIPI     : " + ti.TransactionType);
			System.out.println("ISLEM OZELLIGI : " + ti.TransactionAttribute);
			System.out.println("SUANKI FLAG    : " + ti.Flag);
			System.out.println("FIS NO     : " + ti.DocumentNumber);
			System.out.println("TOPLAM     : " + ti.TransactionTotal);
			System.out.println("KDV TOPLAM : " + ti.VatTotal);
			System.out.println("BAKIYE     : " + ti.BalanceDue);
			System.out.println("Z NO    : " + ti.ZNumber);
			System.out.println("EKU NO  : " + ti.EJNumber);
			System.out.println("SERI NO : " + ti.SerialNumber);
			System.out.println("IpV4  : " + ti.IpV4);
			System.out.println("IpV6  : " + ti.IpV6);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void VersionInfo() throws Exception
	{
		OKCFiscalPrinter.AppVersionInfo avi = null;
		avi = fiscalPrinter.GetAppVersions();

		if (avi != null)
		{
			System.out.println("\nMALI UYGULAMA:" + avi.FiscalApp.getValue());
			System.out.println("\nOLAY LOGU:" + avi.EventLog.getValue());
			System.out.println("\nMALI HAFIZA:" + avi.FiscalMemory.getValue());
			System.out.println("\nSECURE IC:" + avi.SecureIC.getValue());
			System.out.println("\nKERNEL VERSION:" + avi.KernelVersion.getValue());
			System.out.println("\nSYSTEM DATE:" + avi.SystemDate.getValue());
		}

		else
		{
			System.out.println(FAIL_TEXT);
		}

	}
	

	static void ExitServiceMode() throws Exception
	{
		int ret = -1;
		System.out.println("SERVIS MODUNDAN CIKIS YAPILIYOR!");
		ret = fiscalPrinter.exitServiceMode();
		if (ret == 0)
		{
			System.out.println("SERVIS MODUNDAN BASARIYLA CIKILDI!");
			if (Util.OldToNewGenProcess)
				System.exit(27);
		}
		else
		{
			System.out.println("SERVIS MODUNDAN CIKILAMADI.LUTFEN TEKRAR DENEYIN!");
			if (Util.OldToNewGenProcess)
				System.exit(28);
		}

	}

	static void GetSecurityInfo() throws Exception
	{
		OKCFiscalPrinter.SecurityInfo si = null;
		// Prints every entry of infoMessages between separator lines.
		si = fiscalPrinter.getSecurityInfo();
		if (si != null)
		{
			System.out.println("*******************************");
			for (int i = 0; i < si.infoMessages.size(); i++)
			{
				System.out.println(si.infoMessages.get(i));
			}
			System.out.println("*******************************");
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void GetConnectionParams() throws Exception
	{
		OKCFiscalPrinter.ConnectionParamInfo cp = null;
		cp = fiscalPrinter.getConnectionParameters();
		if (cp != null)
		{
			System.out.println("1. IP:" + cp.PrimaryIP.getValue());
			System.out.println("1. PORT:" + cp.PrimaryPort.getValue());
			System.out.println("2. IP:" + cp.SecondaryIP.getValue());
			System.out.println("2. PORT:" + cp.SecondaryPort.getValue());
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void SetConnectionParams() throws Exception
	{
		// Reads the primary and secondary IP and port after confirmation. An empty line at any
		// prompt returns without sending anything, and an exception is printed rather than
		// rethrown.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE BAGLANTI BILGILERINI GIREBILIRSINIZ!");
		String primaryIP, primaryPort, secondaryIP, secondaryPort;
		int ipLength = 12;
		int portLength = 6;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			do
			{
				// An IP is typed as digits without dots, each part padded to three digits. The
				// loop ends once checkNumberAndLength accepts the text: digits only, no sign, at
				// most 12 characters.
				System.out.print("LUTFEN 1.IP YI GIRINIZ (ORN: 192.168.89.10 icin 192168089010 giriniz.):\n");
				System.out.println(EXIT_TEXT);
				primaryIP = br.readLine();
				if ("".equals(primaryIP))
					return;
				if (primaryIP.length() != ipLength)
					continue;
			}
			while (!checkNumberAndLength(primaryIP, ipLength));
			do
			{
				// The same check limits ports to 6 digits.
				System.out.print("LUTFEN 1.PORTU GIRINIZ (ORN: 4857):\n");
				System.out.println(EXIT_TEXT);
				primaryPort = br.readLine();
				if ("".equals(primaryPort))
					return;
			}
			while (!checkNumberAndLength(primaryPort, portLength));
			do
			{
				System.out.print("LUTFEN 2.IP YI GIRINIZ (ORN: 192.168.89.3 icin 192168089003 giriniz):\n");
				System.out.println(EXIT_TEXT);
				secondaryIP = br.readLine();
				if ("".equals(secondaryIP))
					return;

				if (secondaryIP.length() != ipLength)
					continue;
			}
			while (!checkNumberAndLength(secondaryIP, ipLength));
			do
			{
				System.out.print("LUTFEN 2.PORTU GIRINIZ (ORN: 29100):\n");
				System.out.println(EXIT_TEXT);
				secondaryPort = br.readLine();
				if ("".equals(secondaryPort))
					return;
			}
			while (!checkNumberAndLength(secondaryPort, portLength));
			if (fiscalPrinter.SetConnectionParameters(primaryIP, primaryPort, secondaryIP, secondaryPort) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("SetConnectionParams Hatasi : " + e.toString());
		}

	}

	static void PrintFMReceiptReport() throws Exception
	{
		// Asks reportPrintFM for the range type and bounds, then prints with the extra true flag;
		// PrintFMReport is the same call without the flag. An invalid type ends the process with
		// status 20, and an empty entry returns quietly.
		fiscalPrinter.continueOrExit("MALI HAFIZA FIS RAPORU BASILACAK!");
		try
		{
			int ret = reportPrintFM();
			if (ret == -5)
				System.exit(20);
			else if (ret != 0)
				return;
			// Reads the static fields that reportPrintFM has just filled, so the two calls must
			// stay in this order.
			if (fiscalPrinter.PrintReportFM(reportType, reportStartDate, reportEndDate, true) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}

		}
		catch (Exception e)
		{
			System.out.println("PrintFMReceiptReport Hatasi : \n" + e.toString());
		}
	}

	static void PrintFMReport() throws Exception
	{
		fiscalPrinter.continueOrExit("MALI HAFIZA RAPORU BASILACAK!");
		try
		{
			int ret = reportPrintFM();
			if (ret == -5)
				System.exit(20);
			else if (ret != 0)
				return;
			if (fiscalPrinter.PrintReportFM(reportType, reportStartDate, reportEndDate) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}

		}
		catch (Exception e)
		{
			System.out.println("PrintFMReport Hatasi :\n " + e.toString());
		}
	}

	static void PrintXReport() throws Exception
	{
		fiscalPrinter.continueOrExit("X RAPORU BASILACAK!");
		if (fiscalPrinter.PrintReportX() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void PrintZReport() throws Exception
	{
		fiscalPrinter.continueOrExit("Z RAPORU BASILACAK!");
		if (fiscalPrinter.PrintReportZ() == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void ShowLastZReport() throws Exception
	{
		// Takes the last Z number from GetLastTransactionInfo and shows that Z report's totals
		// through ErrorLogWithConsole. A null transaction info throws NullPointerException before
		// the try. A failure inside getZreportToShow shows a no-access banner followed by
		// FAIL_TEXT.
		fiscalPrinter.continueOrExit("SON Z RAPORU BILGILERI GORUNTULENECEKTIR!");
		OKCFiscalPrinter.TransactionInfo ti = fiscalPrinter.GetLastTransactionInfo();
		Z_RptInfo zi = null;
		
		// The file name is computed before the report is fetched, but it is shown only on success.
		String fileName = Util.getZ_fileName(ti.ZNumber);
		
		try
		{
			zi = fiscalPrinter.getZreportToShow(ti.ZNumber);
		}
		catch (Exception e)
		{
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("*****************************SON Z RAPORU BILGILERI*****************************");
			LogManager.ErrorLogWithConsole("********************************************************************************");
			LogManager.ErrorLogWithConsole("**                 VERiLERE ERiSiM SAGLANAMADI                                **");
			LogManager.ErrorLogWithConsole("********************************************************************************");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
		}
		if (zi != null)
		{
			System.out.println(SUCCESS_TEXT);
			
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("*****************************SON Z RAPORU BILGILERI*****************************");
		
			LogManager.ErrorLogWithConsole("TARIH                                : " + zi.Z.Date);
			LogManager.ErrorLogWithConsole("FIS                                  : " + zi.Z.FisNo);
			LogManager.ErrorLogWithConsole("SAAT                                 : " + zi.Z.Time);
			LogManager.ErrorLogWithConsole("Z NUMARASI                           : " + zi.Z.No);
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("GUNLUK TOPLAM SATIS                  : " + zi.getReceiptSales().TOTAL_SALES);
			LogManager.ErrorLogWithConsole("GUNLUK TOPLAM KDV                    : " + zi.getReceiptSales().TOTAL_VAT);
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("TOPLAM KUMULATIF SATIS               : " + zi.getReceiptSales().CUMULATIVE_SALES);
			LogManager.ErrorLogWithConsole("TOPLAM KUMULATIF KDV                 : " + zi.getReceiptSales().CUMULATIVE_VAT);
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("SERI NUMARASI                        : " + ti.SerialNumber);
			LogManager.ErrorLogWithConsole("DOSYA DiZiNi                         : " + "../reg/gd90/"+ fileName);
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void EKUDetailReport() throws Exception
	{
		fiscalPrinter.continueOrExit("EKU DETAY RAPORU BASILACAK!");
		// Fixed arguments; no operator input beyond the confirmation.
		if (fiscalPrinter.PrintDetailEKUReport("0", "1", 'Z') == 0)
		{
			System.out.println(SUCCESS_TEXT);
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void EKUDetailZReport() throws Exception
	{
		// Same reportPrintFM flow as the FM reports, but PrintDetailEKUZReport takes start, end
		// and then type, a different order from PrintReportFM.
		fiscalPrinter.continueOrExit("EKU DETAY Z RAPORU BASILACAK!");
		try
		{
			int ret = reportPrintFM();
			if (ret == -5)
				System.exit(20);
			else if (ret != 0)
				return;
			if (fiscalPrinter.PrintDetailEKUZReport(reportStartDate, reportEndDate, reportType) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}

		}
		catch (Exception e)
		{
			System.out.println("EKUDetailZReport Hatasi : " + e.toString());
		}

	}

	static void PrintEJCopy() throws Exception
	{
		EJCopyOrDump(true);
	}

	static void EkuDump() throws Exception
	{
		EJCopyOrDump(false);
	}

	// commandType => true ise EKU kopyasi, false ise EKU dump
	static void EJCopyOrDump(boolean commandType) throws Exception
	{
		// Prints an EKU copy (true) or writes an EKU dump (false) for one document or a range. An
		// open document is closed first unless the last transaction state is STATE_MONITOR. A null
		// transaction info throws into the catch, which prints the error.
		String message = commandType ? "EKU KOPYASI BASILACAK!" : "EKU DUMP ALINACAK!";
		String zMessage = "Z NO / TARIH GIRINIZ : (Z NO : 1 - TARIH : 20150126)";
		String docMessage = "FIS NO / SAAT GIRINIZ   : (FIS NO : 2 - SAAT : 1552)";
		String startMessage = "BASLANGIC ";
		String endMessage = "BITIS ";
		String startZNo = "",startFisNo = "",endZNo = "",endFisNo = "";
		fiscalPrinter.continueOrExit(message);
		try
		{
			OKCFiscalPrinter.TransactionInfo ti = fiscalPrinter.GetLastTransactionInfo();
			if (!"STATE_MONITOR".equalsIgnoreCase(ti.TransactionState))
				CloseTransaction();

			int length = 8;
						
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));			
			System.out.println("TEK BELGE ICIN '0', ARALIK VERMEK ICIN '1'E BASINIZ : ");
			// 0 asks for one Z number or date and one receipt number or time, and 1 asks for start
			// and end pairs; anything else ends the process with status 20. Each value must be at
			// most 8 digits, and an empty line returns.
			String param = br.readLine().trim(); // tek belge 0, aralik 1

				if  (param.equalsIgnoreCase("1"))
				{	
					do
					{
						System.out.println(startMessage + zMessage);
						System.out.println(EXIT_TEXT);
						startZNo = br.readLine().trim();
						if ("".equals(startZNo))
						return;
						
					}
					while (!checkNumberAndLength(startZNo, length));
					
					
					do
					{
						System.out.println(startMessage + docMessage);
						System.out.println(EXIT_TEXT);
						startFisNo = br.readLine().trim();
						if ("".equals(startFisNo)) 
						return;
					}
					while (!checkNumberAndLength(startFisNo, length));
					
					
					do
					{
						System.out.println(endMessage + zMessage);
						System.out.println(EXIT_TEXT);
						endZNo = br.readLine().trim();
						if ("".equals(endZNo))
						return;
					}
					while (!checkNumberAndLength(endZNo, length));
	
					do
					{
						System.out.println(endMessage + docMessage);
						System.out.println(EXIT_TEXT);
						endFisNo = br.readLine().trim();
						if ("".equals(endFisNo))
					 	return;
					}
					while (!checkNumberAndLength(endFisNo, length));
				}
				else if (param.equalsIgnoreCase("0"))
				{
					do
					{
						System.out.println(zMessage);
						System.out.println(EXIT_TEXT);
						startZNo = br.readLine().trim();
						if ("".equals(startZNo))
						return;
					}
					while (!checkNumberAndLength(startZNo, length));
					
					
					do
					{
						System.out.println(docMessage);
						System.out.println(EXIT_TEXT);
						startFisNo = br.readLine().trim();
						if ("".equals(startFisNo))
						return;
					}
					while (!checkNumberAndLength(startFisNo, length));
				}			
				else
				{
					System.out.println("GECERSIZ ISLEM!");
					System.exit(20);					
				}

			// 8 haneli giris tarih, diger girisler Z no olarak kabul edilir
			char type;
			// Only the start value decides the type: exactly 8 characters means a date ('D'),
			// anything shorter a Z number ('Z'), so 123 is read as Z number 123. In single mode
			// endZNo and endFisNo stay empty strings.
			if (startZNo.length() == 8)
				type = 'D';
			else
				type = 'Z'; 

			if (fiscalPrinter.PrintCopyEJAndEKUDump(startZNo, startFisNo, endZNo, endFisNo, type, commandType) == 0)
			{
				
				System.out.println(SUCCESS_TEXT);
				if (!commandType)
				{
					System.out.println("EkuDump.txt dosyasina gd90 altindan ulasabilirsiniz!");
				}								
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("EJCopyOrDump Hatasi : " + e.toString());
		}

	}
	
	static void GetLogs() throws Exception
	{
		// Shows one day's event log interactively, two entries per screen. It first calls getLog
		// with start indexes 0, 32, 64 and so on until it gets null, to count batches (maxPage)
		// and entries (totalLog). It then fetches the first batch again and lets the operator page
		// with 2 (down), 8 (up) and 0 (exit).
		fiscalPrinter.continueOrExit("OLAY LOGU EKRANA BASILACAK!");
		String dayIndex = "";
		int startIndex = 0;
		int length = 3;
		int compareValue = 255;
		int totalLog=0;
		int kalan=0;
		int max_Log_Per_Request=32;
		int currentPage=1;
		int maxPage=0;
		int pageCapacity=2;
		int a=0;
		OKCFiscalPrinter.GetLogInfo glio = null;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			
			// dayIndex must be at most 3 digits and no more than 255; an empty line returns.
			do
			{
				System.out.print("BASLANGIC GUNUNU GIRINIZ (ORN: 0 = Bugun XX= XX Gun oncesi (Max : 255 gun )):\n");
				System.out.println(EXIT_TEXT);
				dayIndex = br.readLine().trim();
				if ("".equals(dayIndex))
				return;	
			}
			while (!checkNumberAndLength(dayIndex, length , true , compareValue));

			// Sayfa sayisini ve toplam log adedini bulmak icin tum loglar okunur
			do
			{
				glio = fiscalPrinter.getLog(dayIndex,startIndex);
				if (glio != null)
				{
				// Each non-null batch moves startIndex on by 32 and adds its repetition count. For
				// example, batches reporting 32, 32 and 6 give maxPage 3 and totalLog 70.
				maxPage++;
				startIndex+=max_Log_Per_Request;
				totalLog+=glio.repetition;
				}
			}
			while (glio != null);
			
			// The counting loop left startIndex past the end, so it is reset and the first batch
			// is fetched again for display.
			startIndex=0;
			glio = fiscalPrinter.getLog(dayIndex,startIndex);
			
			if (glio != null)
			{
				boolean finishflag = false;
			while (!finishflag)
			{	
				
				// a is the absolute index of the first entry on screen. These two steps undo one
				// step of 2 to keep it between 0 and totalLog: with totalLog 5, pressing 2 at a=4
				// makes a=6, and this brings it back to 4.
				if (a>=totalLog)
				{
					a-=pageCapacity;
				}
				if (a<0)
				{
					a+=pageCapacity;
				}
				
				// kalan is 1 when glio.repetition minus a is exactly 1, meaning only one entry is
				// left to show. The loop then covers one index, and 11 blank lines stand in for
				// the second entry.
				if ((glio.repetition - a) == 1)
				{
				kalan=1;
				}
				else
				{
				kalan=0;
				}
				// currentPage and maxPage count 32-entry batches, not two-entry screens.
				System.out.println("-------------- Sayfa :" + currentPage + "/" + maxPage + " --------------");
				System.out.println("                                        ");
				// i is the index inside the current batch (a minus startIndex), and the printed
				// number adds startIndex back. With startIndex 32 and a=32, the first entry shown
				// is numbered 33.
				for (int i = a-startIndex; i < a + pageCapacity - startIndex - kalan; i++) {
					if (i < glio.repetition) {
					
					System.out.println("---------------- " + (i + 1+startIndex) + ".log -----------------");
					System.out.println("Tarih        : " + glio.tarihArr[i]);
					System.out.println("Saat         : " + glio.saatArr[i]);
					System.out.println("Olay Kaynagi : " +  glio.olayKaynagiArr[i]);
					System.out.println("Seviye       : " + glio.kritiklikSeviyeArr[i]);
					System.out.println("Olay Tipi    : " + glio.olayTipiArr[i]);
					System.out.println("Kasiyer Adi  : " + glio.kasiyerAdArr[i]);
					System.out.println("OKC Konumu   : " + glio.okckonumuArr[i]);
					System.out.println("----------------------------------------");
					System.out.println("                                        ");
				}
				 
				 if (kalan == 1){
					
					for (int k = 0; k < 11; k++)
					{System.out.println("                                        ");}
				}
				
					}
	
				System.out.println("   8 : Yukari ; 2 : Asagi ; 0 : Cikis   ");
				
				String girilen=(br.readLine().trim());
				if (girilen.equals("2")){
					// Moving down from the last screen of a batch loads the next batch. At a=30,
					// (30+2)%32 is 0, so page 2 is fetched with startIndex 32 before a becomes 32.
					if ((((a+pageCapacity))%max_Log_Per_Request)==0 && currentPage<maxPage)
					{
						currentPage++;
						startIndex+=max_Log_Per_Request;
						glio = fiscalPrinter.getLog(dayIndex,startIndex);
						
					}
					a+=pageCapacity;
					
				}
				if (girilen.equals("8")){
					// Moving up from the first screen of a batch loads the previous one: at a=32
					// the batch at startIndex 0 is fetched and a becomes 30. At a=0 nothing is
					// fetched, and the clamp above puts a back to 0.
					if ((a%max_Log_Per_Request)==0 && a!=0)
					{
						currentPage--;
						startIndex-=max_Log_Per_Request;
						
						glio = fiscalPrinter.getLog(dayIndex,startIndex);
					}
					a-=pageCapacity;
					
				}
				if (girilen.equals("0")){
					finishflag = true;
					System.out.println("Cikis yapiliyor");
				}
			}
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
				LogManager.ErrorLogWithConsole("Girilen gune ait kayit Bulunamadi");
			}
			br.close();
		}
		catch (Exception e)
		{
			// The catch logs the paging variables instead of rethrowing.
			LogManager.ErrorLogWithConsole("getLogs Hatasi : " + e.toString());
			LogManager.ErrorLog("dayIndex="+dayIndex);
			LogManager.ErrorLog("startIndex="+startIndex);
			LogManager.ErrorLog("currentPage="+currentPage);
			LogManager.ErrorLog("maxPage="+maxPage);
			LogManager.ErrorLog("totalLog="+totalLog);
			LogManager.ErrorLog("kalan="+kalan);
			LogManager.ErrorLog("Sayfa indexi="+a);
			if(glio!=null)
				LogManager.ErrorLog("glio.count="+glio.count);
		}
	}

	static void EventLogReport() throws Exception
	{
		// Prints an event log report after confirmation, either for a range of days (type 0) or
		// for the last N entries (type 1). The report is short (0) or long (1). Every prompt
		// returns on an empty line.
		fiscalPrinter.continueOrExit("OLAY LOGU RAPORU BASILACAK!");		

		String baslangicTmp, bitisTmp, logTipi, printOption;
		int length = 3;
		int typeLength = 2;
		int compareValue = 999;// son x log icin ust sinir
		int compareType = 1;
		
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			
			// checkNumberAndLength with length 2 and bound 1 accepts 0, 1, 00 and 01, but only the
			// exact strings 0 and 1 are tested below.
			do				
			{
				System.out.print("LOG TIPINI GIRINIZ (0 = Zaman aralikli, 1 = Son x log):\n");
				System.out.println(EXIT_TEXT);
				logTipi = br.readLine().trim();
				if ("".equals(logTipi))
				return;
			}
			while (!checkNumberAndLength(logTipi, typeLength, true , compareType));					
			
				do
				{
					if (logTipi.equalsIgnoreCase("0")) {
					System.out.print("BASLANGIC GUNUNU GIRINIZ (ORN: 0 = Bugun XX= XX Gun oncesi (Max : 255 gun)):\n");
					}
					System.out.println(EXIT_TEXT);
					
					if (logTipi.equalsIgnoreCase("0")) {
					baslangicTmp = br.readLine().trim();
					}
					else {
					// For type 1 the start is fixed to 0 without reading a line, though EXIT_TEXT
					// is still printed.
					baslangicTmp="0";
					}
					if ("".equals(baslangicTmp)) 
					return;
				}
				while (!checkNumberAndLength(baslangicTmp, length, true , 255L));
						
				do
				{
					if (logTipi.equalsIgnoreCase("0")) {
					System.out.print("BITIS GUNUNU GIRINIZ (ORN: 0 = Bugun XX= XX Gun oncesi (Max : 255 gun)):\n");
					}else{
					System.out.print("SON LOG ADEDI(ORN: 1 = Son 1 log XX= XX Log oncesi (Max : 999 Son Log - Min : 1 Son Log)):\n");
					}
					System.out.println(EXIT_TEXT);
					bitisTmp = br.readLine().trim();
					// For type 1, 0 is replaced by 1000, which has 4 characters and fails the
					// 3-digit check, so 0 is asked again and the accepted count is 1 to 999. For
					// type 0 the end day must be 0 to 255.
					if (logTipi.equalsIgnoreCase("1") && bitisTmp.equalsIgnoreCase("0")) {
					bitisTmp="1000";
					}
					
					if ("".equals(bitisTmp)) 
					return;
				}
			while(logTipi.equalsIgnoreCase("1") ? !checkNumberAndLength(bitisTmp, length, true , compareValue): !checkNumberAndLength(bitisTmp, length, true , 255L));
			do
			{
				System.out.print("RAPOR TURUNU GIRINIZ (0 = kisa rapor, 1 = uzun rapor):\n");
				System.out.println(EXIT_TEXT);
				printOption = br.readLine().trim();
				if ("".equals(printOption))
				return;
			}
			while (!checkNumberAndLength(printOption, typeLength, true , compareType));

			// All four values go to EventLogReport as the strings typed.
			if (fiscalPrinter.EventLogReport(baslangicTmp, bitisTmp, logTipi, printOption) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("EventLogReport Hatasi : " + e.toString());
		}

	}

	static void SetOKCInfo() throws Exception
	{
		// Reads the store number (up to 16 digits), terminal number (up to 8 digits), tax number
		// (up to 16 characters of any kind), and latitude and longitude (up to 12 digits each),
		// then sends them with setOKCInfo. Lines are not trimmed, so a trailing space fails the
		// digit checks. A value with a decimal point such as 12.5 fails Long.parseLong and is
		// asked again.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE OKC BILGILERINI GIREBILIRSINIZ!");
		String storeID, terminalID, taxID, altitude, longtitude;

		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			do 
			{
				System.out.print("MAGAZA NOSUNU GIRINIZ:\n");
				System.out.println(EXIT_TEXT);
				storeID = br.readLine();
				if ("".equals(storeID)) 
				return;
			}
			while (!checkNumberAndLength(storeID, 16));
			do
			{
				System.out.print("TERMINAL NOSUNU GIRINIZ:\n");
				System.out.println(EXIT_TEXT);
				terminalID = br.readLine();
				if ("".equals(terminalID))
				return;
			}
			while (!checkNumberAndLength(terminalID, 8));
			
			do 
			{
			
				System.out.print("VERGI NO GIRINIZ:\n");
				System.out.println(EXIT_TEXT);
				taxID = br.readLine();
				if ("".equals(taxID))
				return;
			}
			while (taxID.length() > 16);  
			do {
				
			System.out.print("ENLEMI GIRINIZ:\n");
			System.out.println(EXIT_TEXT);
			altitude = br.readLine();
			if ("".equals(altitude))
			return;
			}
			while (!checkNumberAndLength(altitude, 12));
			
			do {
			System.out.print("BOYLAMI GIRINIZ:\n");
			System.out.println(EXIT_TEXT);
			longtitude = br.readLine();
			if ("".equals(longtitude))
			return;					
			}
			while (!checkNumberAndLength(longtitude, 12));
			if (fiscalPrinter.setOKCInfo(storeID, terminalID, taxID, altitude, longtitude) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("SetOKCInfo Hatasi : " + e.toString());
		}

	}

	static void GetOKCParameters() throws Exception
	{
		OKCFiscalPrinter.OKCInfo oi = null;
		oi = fiscalPrinter.getOKCParameters();
		if (oi != null)
		{
			System.out.println("TERMINAL NO : " + oi.TerminalID.getValue().trim());
			System.out.println(" MAGAZA NO  : " + oi.StoreID.getValue().trim());
			System.out.println("  VERGI NO  : " + oi.TaxID.getValue().trim());
			System.out.println("   ENLEM    : " + oi.Altitude.getValue().trim());
			System.out.println("   BOYLAM   : " + oi.Longtitude.getValue().trim());
		}
		else
		{
			System.out.println(FAIL_TEXT);
		}

	}

	static void newFiscalMemory() throws Exception
	{
		// Reads the Z number (at most 4 digits) and the total sales and total VAT (at most 16
		// digits each). It echoes them and asks a second confirmation before NewFiscalMemory. An
		// empty line at any prompt returns without calling it.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI HAFIZA DEGISIMI YAPABILIRSINIZ!");

		String ZNumber, totalSales, totalVAT;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			do
			{
				System.out.println("Z NOYU GIRINIZ : (ORN:72 - MAX:4 HANE)");
				System.out.println(EXIT_TEXT);
				ZNumber = br.readLine();
				if ("".equals(ZNumber))
				return;
				
			}
			while (!checkNumberAndLength(ZNumber, 4));
			do
			{
				System.out.println("TOPLAM SATISI GIRINIZ : (ORN: 1234567890123456 MAX:16 UZULUK)");
				System.out.println(EXIT_TEXT);
				totalSales = br.readLine();
				if ("".equals(totalSales))
				return;
			}
			while (!checkNumberAndLength(totalSales, 16));

			do
			{
			System.out.println("TOPLAM KDVYI GIRINIZ : (ORN: 1234567890123456 MAX:16 UZUNLUK)");
			System.out.println(EXIT_TEXT);
			totalVAT = br.readLine();
			if ("".equals(totalVAT))
			return;
			}
			while (!checkNumberAndLength(totalVAT, 16));
			System.out.println("******************************");
			System.out.println("ZNO:" + ZNumber);
			System.out.println("TOPLAM SATIS:" + totalSales);
			System.out.println("TOPLAM KDV:" + totalVAT);
			System.out.println("******************************");
			
			fiscalPrinter.continueOrExit("YUKARIDAKI BILGILERLE MALI HAFIZA DEGISIMINE DEVAM ETMEK ISTIYOR MUSUNUZ?");
			if (fiscalPrinter.NewFiscalMemory(ZNumber, totalSales, totalVAT) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
		}
		catch (Exception e)
		{
			System.out.println("newFiscalMemory Hatasi : " + e.toString());
		}
	}

	static void newFiscalBoard() throws Exception
	{
		// The PIN is read untrimmed and asked again while it is longer than 8 characters; an empty
		// line returns.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE MALI KART DEGISIMI YAPABILIRSINIZ!");
		String smartCardPin;
		int length = 8;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			 do
			{
				System.out.print("SMART KART PINI GIRINIZ : (ORN: 12345 - MAX: 8 HANE)\n");
				System.out.println(EXIT_TEXT);
				smartCardPin = br.readLine();
				 if ("".equals(smartCardPin))
			      return;
			}
			while (smartCardPin.length() > length);
			 if (fiscalPrinter.NewFiscalBoard(smartCardPin) == 0)
			{
				System.out.println(SUCCESS_TEXT);
			}
			else
			{
				System.out.println(FAIL_TEXT);
			}
		}
		catch (Exception e)
		{
			System.out.println("newFiscalBoard Hatasi : " + e.toString());
		}
	}

	//Tarih/Saat yazdirma
	static void setTime() throws Exception
	{
		// Sets the device clock from a yyyyMMddHHmmss string. Normally the operator types a date
		// and a time. Under Util.OldToNewGenProcess the host's current time is used instead, and
		// the result becomes exit status 27 or 28.
		fiscalPrinter.continueOrExit("BU ADIMDA SADECE SAAT/TARIH GIRISI YAPABILIRSINIZ!");
		String settingDate = "", settingTime = "", dateAndTime = "";
		int lengthDate = 8, lengthTime = 6;
		try
		{
			if (!Util.OldToNewGenProcess)
			{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				// The date must be at most 8 digits and pass isDateValid as strict yyyyMMdd; an
				// empty line returns.
				do 
				{
					System.out.print("TARIHI GIRINIZ : (ORN: 20140415 + YIL AY GUN)\n");
					System.out.println(EXIT_TEXT);
					settingDate = br.readLine();
					if ("".equals(settingDate))
					return;
					if (settingDate.length() != lengthDate)
					continue;
				}
				while (!checkNumberAndLength(settingDate, lengthDate) || !isDateValid(settingDate,true));
				do 
				{
					// The time must also pass isTimeValid, so 235960 is refused because seconds
					// stop at 59.
					System.out.print("SAATI GIRINIZ (ORN: 103305 SAAT DAKIKA SANIYE ):\n");
					System.out.println(EXIT_TEXT);
					settingTime = br.readLine();
					if ("".equals(settingTime))
					return;
					if (settingTime.length() != lengthTime)
					continue;
				}
				while (!checkNumberAndLength(settingTime, lengthTime) || !isTimeValid(settingTime));
				dateAndTime = settingDate + settingTime;
			}
			
			else
			{
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
				//get current date time with Calendar()
				Calendar cal = Calendar.getInstance();
				dateAndTime = dateFormat.format(cal.getTime());
				LogManager.ErrorLog("Printera Set Edilmek Istenen Zaman Dilimi : " + dateAndTime);
			}
			
			if (fiscalPrinter.SetTime(dateAndTime) == 0)
			{
				System.out.println(SUCCESS_TEXT);
				if (Util.OldToNewGenProcess)
					System.exit(27);
			}
			else
			{
				System.out.println(FAIL_TEXT);
				if (Util.OldToNewGenProcess)
					System.exit(28);
			}

		}
		catch (Exception e)
		{
			System.out.println("setTime Hatasi : " + e.toString());
		}

	}

		public static boolean isDateValid(String date, boolean priority)
		{
			// priority true selects yyyyMMdd, false selects ddMMyyyy. With lenient parsing off, a
			// month of 13 or day 30 of month 2 throws ParseException and gives false, and a null
			// date also ends in the catch.
			String dateFormat = priority ? "yyyyMMdd" : "ddMMyyyy";
			try
			{
				DateFormat df = new SimpleDateFormat(dateFormat);
				df.setLenient(false);
				df.parse(date);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}

		public static boolean isTimeValid(String time)
		{
			// Reads hours, minutes and seconds from characters 0-1, 2-3 and 4-5. Input shorter
			// than 6 characters throws StringIndexOutOfBoundsException and returns false, while
			// characters after the sixth are ignored. For example, 1030 fails and 10305599 passes
			// as 10:30:55.
			try
			{
				int hour, min, sec;
				hour = Integer.parseInt(time.substring(0, 2));
				min = Integer.parseInt(time.substring(2, 4));
				sec = Integer.parseInt(time.substring(4, 6));
				if ((hour < 0 || hour > 23) || (min < 0 || min > 59) || (sec < 0 || sec > 59))
				return false;
				else
				return true;
				} catch (Exception e) {
				return false;
				}

				}

				//Tarih/Saat alma
				static void getTime() throws Exception
				{
				// The device time string is split after 8 characters into date and time. A result
				// that is null or shorter than 8 characters throws out of the method.
				String currentDateTime = null, cDate, cTime;
				currentDateTime = fiscalPrinter.GetTime();
				cDate = currentDateTime.substring(0, 8); // yyyyMMdd
				cTime = currentDateTime.substring(8, currentDateTime.length());
				System.out.println("\nTARIH:" + cDate);
				System.out.println("\nSAAT:" + cTime);
				}

				static void getVat() throws Exception
				{
					// Prints current and next-day VAT rates side by side for each index of
					// CurrentVATRates, so NextDayVATRates must be at least as long. A null result
					// ends the process with status 20.
					OKCFiscalPrinter.VATInfo vi = fiscalPrinter.GetVATIndexes();
					if (vi == null)
						System.exit(20);
					int[] currentVATRates = new int[vi.CurrentVATRates.length];
					for (int i = 0; i < currentVATRates.length; i++)
					{
						currentVATRates[i] = Integer.parseInt(vi.CurrentVATRates[i].getValue());
					}

					int[] nextDayVATRates = new int[vi.NextDayVATRates.length];
					for (int i = 0; i < nextDayVATRates.length; i++)
					{
						nextDayVATRates[i] = Integer.parseInt(vi.NextDayVATRates[i].getValue());
					}

					System.out.println("         KDV BILGILERI : ");
					System.out.println();
					System.out.println();
					for (int i = 0; i < currentVATRates.length; i++)
					{
						System.out.println((i + 1) + ". GUN ICINDEKI KDV ORANI          : " + currentVATRates[i]);
						System.out.println((i + 1) + ". Z RAPORUNDAN SONRAKI KDV ORANI  : " + nextDayVATRates[i]);
						System.out.println();
					}
				}

				private static String[] GetTextPAR(String tag) throws Exception
				{
				// Collects the lines of P_REGPAR.DAT that start with tag into 16 slots. The fifth
				// character is a hex digit giving the slot, with a space counting as 0, and the
				// text from the seventh character on is stored; a fifth character B fills slot 11.
				// A later line for the same slot replaces an earlier one, slots without a line
				// stay null, and a missing file returns all nulls.
				File P_REGPAR = new File("P_REGPAR.DAT");
				String[] headerInfo = new String[16];

				if (P_REGPAR.exists())
				{
				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(P_REGPAR), Struc.oem));
				while ((line = br.readLine()) != null)
				{
				if (line.startsWith(tag))
				{
				// A line shorter than 6 characters, or a fifth character that is not a hex digit,
				// throws out to the caller. Struc.oem is the charset used to decode the file.
				headerInfo[Integer.parseInt((line.substring(4, 5).replace(' ', '0')), 16)] = line.substring(6); // satir indeksi hex olarak tutulur
				}
				}

				br.close();
				return headerInfo;
				}
				else
				return headerInfo;
				}

				static void setHeader() throws Exception

				{
				// Joins the non-null CHDR slots in slot order and skips the gaps, so slots 0 and 2
				// give text0 followed by text2. The result goes through rightFill to length 640
				// with the '\0' fill before SetHeader.
				fiscalPrinter.continueOrExit("BU ADIMDA SADECE FIS BASLIGI AYARI YAPABILIRSINIZ!");
				String[] headerInfo = GetTextPAR("CHDR");
				String headerText = "";
				for (int i = 0; i < headerInfo.length; i++)

				{
				if (headerInfo[i] != null)
				{
				headerText += headerInfo[i];
				}
				}

				if (fiscalPrinter.SetHeader(rightFill(headerText, 640, '\0')) == 0)
				{
				System.out.println(SUCCESS_TEXT);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				}
				}

				static void setFooter() throws Exception
				{
				// Passes all 16 MEMS slots, nulls included, straight to SetFooter.
				fiscalPrinter.continueOrExit("BU ADIMDA SADECE BELGE BiTiS MESAJI AYARI YAPABILIRSINIZ!");
				String[] footerText = GetTextPAR("MEMS"); //for Mem S footer

				if (fiscalPrinter.SetFooter(footerText) == 0)
				{
				System.out.println(SUCCESS_TEXT);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				}
				}
				static void setVAT() throws Exception
				{
				setVATAndTable(false);
				}
				static void setVATTable() throws Exception
				{
				setVATAndTable(true);
				}
				// isVatTable => true ise kisim adlari ve KDV oranlari, false ise sadece KDV oranlari ayarlanir
				static void setVATAndTable(boolean isVatTable) throws Exception
				{
				// Collects up to 8 VAT groups and sends them with SetVATRates; with isVatTable the
				// department names are sent too. The device rates from GetVATIndexes are the
				// allowed set, and 999 marks an empty group.
				OKCFiscalPrinter.VATInfo vi = fiscalPrinter.GetVATIndexes();
				if (vi == null)
				System.exit(20);
				int[] vatRates = new int[vi.CurrentVATRates.length];
				for (int i = 0; i < vatRates.length; i++)
				vatRates[i] = Integer.parseInt(vi.CurrentVATRates[i].getValue());
				int length = 8;
				String[] vatNames = new String[length];
				short[] vatIndexes = new short[length];
				for (int i = 0; i < vatIndexes.length; i++)// 999: bos KDV grubu
				vatIndexes[i] = 999;
				String VAT_Name = "KISIM ADLARI";
				String VAT_Rate = "KDV GRUBU ORANLARI";
				String VAT_Name2 = VAT_Name + " ICIN --> ORNEK : GIDA, TEKEL, TUTUN (Maksimum 20 Karakter Girebilirsiniz)";
				String VAT_Rate2 = VAT_Rate + " ICIN --> ORNEK : 0(%0), 1(%1), 8(%8), 18(%18)";
				String currentVat = "";
				int ret = -1;

				// With a touch screen and a table update, names and rates come from ASROperations
				// instead of the keyboard, after its three preparation calls in this order.
				if (Struc.isTouchScreenEnabled && isVatTable)
				{
				LogManager.ErrorLogWithConsole(VAT_Name + " VE " + VAT_Rate + " S_REG" + Struc.editKey(Struc.ctl.reg_nbr, 3) + ".DAT DOSYASINDAN ALINACAKTIR.");
				}

				fiscalPrinter.continueOrExit("BU ADIMDA SADECE " + (isVatTable ? VAT_Name + " VE " + VAT_Rate : VAT_Rate) + " AYARI YAPABILIRSINIZ!");

				if (!Struc.isTouchScreenEnabled)
				{
				if (isVatTable)
				System.out.println("\n" + VAT_Name2 + "\n" + VAT_Rate2 + "\n");
				else
				System.out.println("\n" + VAT_Rate2 + "\n");
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				if (Struc.isTouchScreenEnabled && isVatTable)
				{
				ASROperations.initializeVATInfo();
				ASROperations.neededP_REGPARParameters();
				ASROperations.neededS_REGXXXParameters();

				vatNames = ASROperations.getVATNames();
				vatIndexes = ASROperations.getCurrentVATRates();
				// Rates from ASROperations are divided by 10, except the empty marker 999. For
				// example 180 becomes 18, the scale checkVATS compares typed entries on.
				for (int i = 0; i < vatIndexes.length; i++)
				{
				if (vatIndexes[i] != 999)
				vatIndexes[i] /= 10;
				}
				}
				else
				{
				for (int i = 0; i < length; i++)
				{
				if (isVatTable)
				{
				System.out.println((i + 1) + ". KISIM ADINI GIRINIZ : ");
				vatNames[i] = br.readLine();
				}
				System.out.println((i + 1) + ". KDV ORANINI GIRINIZ : ");
				currentVat = br.readLine();
				// An empty entry stands for the empty group 999.
				currentVat = "".equalsIgnoreCase(currentVat) ? "999" : currentVat;
				System.out.println();
				// A rejected entry repeats the same group: i-- undoes the loop increment, and in
				// table mode the name is asked again too.
				if (checkVATS(isVatTable, vatRates, vatIndexes, currentVat))
				{
				i--;
				continue;
				}
				vatIndexes[i] = Short.parseShort(currentVat);
				}
				}

				// Rate-only updates call the one-argument SetVATRates and leave the names out.
				if (isVatTable)
				ret = fiscalPrinter.SetVATRates(vatIndexes, vatNames);
				else
				ret = fiscalPrinter.SetVATRates(vatIndexes);

				if (ret == 0)
				{
				System.out.println(SUCCESS_TEXT);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				}
				}
				// Girilen KDV orani gecersizse true doner
				static boolean checkVATS(boolean isVATTable, int [] vatRates, short [] vatIndexes, String currentVat)
				{
				// Returns true when the entry must be asked again. 999 is always accepted and a
				// non-numeric entry is always rejected. In table mode the value must equal one of
				// the device rates divided by 10, so 8 matches a stored 80, and duplicates are
				// allowed. In rate-only mode it is rejected only when an earlier group already
				// holds it, so entering 8 twice re-prompts the second time.
				try
				{
				if (Integer.parseInt(currentVat) == 999)
				return false;
				}
				catch (Exception e)
				{
				System.out.println("KDV ORANINI NUMERiK GiRiNiZ : " + currentVat);
				return true;
				}
				boolean found = false;
				short [] values = new short[vatRates.length];
				for (int i = 0; i < values.length; i++)
				values[i] = (short)(vatRates[i] / 10);

				if (isVATTable)
				{

				found = isArrayIncludesValue(values, currentVat);
				if (!found)
				System.out.println("GECERSIZ KDV ORANI: " + currentVat);
				return !found;
				}
				else
				{
				found = isArrayIncludesValue(vatIndexes, currentVat);
				if (found)
				System.out.println("BU KDV GRUBU DAHA ONCE GIRILDI:" + currentVat);
				return found;
				}
				}
				static boolean isArrayIncludesValue(short[] vatRates, String currentVat)
				{
				// Linear search for the parsed value; 999 is never reported as found. A
				// non-numeric string throws NumberFormatException, but checkVATS calls this only
				// after a successful parse.
				boolean found = false;
				int value = Integer.parseInt(currentVat);
				for (int i = 0; i < vatRates.length; i++)
				{
				if (value == 999)
				continue;
				if (value == vatRates[i])
				{
				found = true;
				break;
				}
				}
				return found;
				}

				static void ChangePIN() throws Exception
				{
				// The PIN is read untrimmed and asked again while it is longer than 8 characters.
				// An empty line returns without calling ChangePIN.
				fiscalPrinter.continueOrExit("BU ADIMDA SADECE SMART KART PIN DEGISIKLIGI YAPABILIRSINIZ!");
				String smartCardPin;
				int length = 8;
				try
				{
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				do
				{
				System.out.println("LUTFEN SMART KART PININI GIRINIZ : ");
				System.out.println(EXIT_TEXT);
				smartCardPin = br.readLine();
				if ("".equals(smartCardPin))
				return;

				}
				while (smartCardPin.length() > length);

				if (fiscalPrinter.ChangePIN(smartCardPin) == 0)
				{
				System.out.println(SUCCESS_TEXT);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				}
				br.close();
				}
				catch (Exception e)
				{
				System.out.println("ChangePIN Hatasi : " + e.toString());
				}
				}
				static void checkRestoreHealth()
				{
				// Runs without confirmation or input.
				if (fiscalPrinter.CheckRestoreHealth() == 0)
				{
				System.out.println(SUCCESS_TEXT);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				}
				}

				static void serviceModeRequest()
				{
				// Enters service mode in two steps. The technician number goes to
				// ServiceModeRequest, whose public value is shown so that an approval code can be
				// produced. The code the operator then types is checked through
				// ServiceModeVerification. Exceptions are printed, not rethrown.
				try
				{
				fiscalPrinter.continueOrExit("BU ADIMDAN SADECE SERVIS MODUNA GIREBILIRSINIZ!");
				System.out.println("SERVIS MODUNA GIRIS:");
				String technicianID, encryptedKey, publicKeyValue;
				OKCFiscalPrinter.ServiceModeRequestInfo smri = null;
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				System.out.print("TEKNISYEN NO GIRINIZ:\n");
				technicianID = br.readLine();
				smri = fiscalPrinter.ServiceModeRequest(technicianID);
				if (smri == null)
				{
				System.out.println(FAIL_TEXT);
				return;
				}

				publicKeyValue = smri.getPublicKeyValue();
				System.out.println("ACIK DEGER:" + publicKeyValue);
				System.out.print("LUTFEN ONAY KODU OLUSTURUNUZ YA DA SERVIS YETKILISINE BASVURUNUZ!\n");

				System.out.print("ONAY KODU:");
				encryptedKey = br.readLine();
				// Only the first 8 characters are kept, so a 10-character entry loses its last
				// two; shorter entries pass unchanged.
				encryptedKey = encryptedKey.substring(0, encryptedKey.length() > 8 ? 8 : encryptedKey.length());
				if (serviceModeVerification(encryptedKey) == 0)
				{
				System.out.println(SUCCESS_TEXT);
				if (Util.OldToNewGenProcess)
				System.exit(27);
				}
				else
				{
				System.out.println(FAIL_TEXT);
				if (Util.OldToNewGenProcess)
				System.exit(28);
				}

				}
				catch (Exception nfe)
				{
				System.out.println(nfe.toString());
				}
				}

				static int serviceModeVerification(String verifyCode)
				{
				return fiscalPrinter.ServiceModeVerification(verifyCode);
				}

				static boolean checkNumberAndLength(String value, int length)
				{
				// No upper bound on the value: only sign, length and digits are checked.
				return checkNumberAndLength(value, length, false , 0L);
				}
				
				static boolean checkNumberAndLength(String value, int length, boolean compare , long compareValue)
				{
				// Accepts a non-negative whole number written as digits. A leading + or -, more
				// than length characters, text Long.parseLong rejects (empty and spaces included)
				// or, with compare set, a value above compareValue all give false. With length 3
				// and bound 255, 255 passes, 256 fails the bound and 0255 fails the length.
				try
				{
				long tempValue = 0L;
				if (value.startsWith("-") || value.startsWith("+"))
				return false;
				if (value.length() > length)
				return false;
				if ((tempValue = Long.parseLong(value)) < 0L)
				return false;
				if (compare && tempValue > compareValue)
				return false;
				return true;
				}
				catch (Exception e)
				{
				return false;
				}
				}

				// Bos giriste -1, gecersiz tipte -5 doner
				static int reportPrintFM() throws Exception
				{
				// Asks for a range type, case-insensitive: Z or 0 for Z numbers, D or 1 for dates.
				// It then reads a start and an end of at most 8 digits each into the static report
				// fields. It returns 0 when both were read, -1 on an empty line and -5 on an
				// unknown type. Dates are checked only as digits, not as calendar dates.
				int length = 8;
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				System.out.print("LUTFEN TIPI GIRINIZ(ZNO ICIN 'Z' yada '0' ,TARIH ICIN 'D' yada '1'):\n");
				String type;
				type = br.readLine();
				if ("Z".equalsIgnoreCase(type) || "0".equalsIgnoreCase(type))
				{
				reportType = 'Z';
				do
				{
				System.out.print("BASLANGIC Z NOSUNU GIRINIZ (ORN:18 - MAX:8 UZUNLUK):\n");
				System.out.println(EXIT_TEXT);
				reportStartDate = br.readLine();
				if ("".equals(reportStartDate))
				return -1;
				}
				while (!checkNumberAndLength(reportStartDate, length));

				do
				{
				System.out.print("BITIS Z NOSUNU GIRINIZ (ORN:25 - MAX:8 UZUNLUK):\n");
				System.out.println(EXIT_TEXT);
				reportEndDate = br.readLine();
				if ("".equals(reportEndDate))
				return -1;
				}
				while (!checkNumberAndLength(reportEndDate, length));
				}
				else if ("D".equalsIgnoreCase(type) || "1".equalsIgnoreCase(type))
				{
				reportType = 'D';
				do
				{
				System.out.print("BASLANGIC TARIHINI GIRINIZ (ORN:20140526):\n");
				System.out.println(EXIT_TEXT);
				reportStartDate = br.readLine();
				if ("".equals(reportStartDate))
				return -1;
				}
				while (!checkNumberAndLength(reportStartDate, length));

				do
				{
				System.out.print("BITIS TARIHINI GIRINIZ (ORN:20140526 ):\n");
				System.out.println(EXIT_TEXT);
				reportEndDate = br.readLine();
				if ("".equals(reportEndDate))
				return -1;
				}
				while (!checkNumberAndLength(reportEndDate, length));
				}
				else
				{
				System.out.println("GECERSIZ ISLEM!");
				return -5;
				}
				// The reader, and with it System.in, is closed only on the success path.
				br.close();
				return 0;
				}
}
