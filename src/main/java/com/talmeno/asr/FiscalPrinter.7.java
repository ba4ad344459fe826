package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;

import purejavacomm.SerialPort;

/**
 * This is the shared base for fiscal-device commands. dev and serialPort are static, so every
 * instance talks to the same port.
 */
abstract class FiscalPrinter extends Util {

	public static Device dev;

	static SerialPort serialPort;
	public DataPacket receivedPacket = null;
	public DataPacket tempReceivedPacket = null;

	public static int documentType = -1;

	public static int readTimeout = 12000;

	/**
	 * These are device command codes. The same code is passed to readPort to match the reply to
	 * its request.
	 */
	private static int CMD_RECOVER_SABOTAGE = 0x93;
	private static int CMD_SERVICE_MODE_REQUEST = 0x90;
	private static int CMD_SERVICE_MODE_VERIFICATION = 0x91;
	private static int CMD_SERVICE_MODE_FISCAL_INIT = 0x80;
	private static int CMD_SERVICE_MODE_SET_OKC_INFO = 0x81;
	private static int CMD_SERVICE_MODE_GET_OKC_INFO = 0x97;
	private static int CMD_SERVICE_MODE_NEW_FISCAL_MEMORY = 0x82;
	private static int CMD_SERVICE_MODE_NEW_FISCAL_BOARD = 0x84;
	private static int CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP = 0x88;
	private static int CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES = 0x8C;
	private static int CMD_EFTBANKLIST = 0xE0;
	private static int CMD_EFTINFO = 0xE1;

	public OKCRequest okcRequest = OKCRequest.getSingletonObject();

	public OKCFiscalPrinter.EftInfo EftInfo(byte[] info) throws Exception {
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.EftInfo eftInfo = null;

		iResponse = sendPacketOnSecureMode(CMD_EFTINFO, info, info.length);

		if (iResponse != 0) {
			error(1);
			return null;
		}

		try {
			// tempReceivedPacket is kept pointing at the same reply as receivedPacket.
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTINFO, 23);
			status = receivedPacket.getPacketStatus();
			eftInfo = (OKCFiscalPrinter.EftInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftInfo.class,
					receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// A nonzero device status is reported through error(), but the parsed object is still
		// returned.
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}

		return eftInfo;
	}

	public OKCFiscalPrinter.EftBankList EftBankListFromByteArray(byte[] arr) throws Exception {
		OKCFiscalPrinter.EftBankList eftBli = null;
		try {
			// The reply is parsed from the given bytes as an EFT_BANKLIST_MESSAGE. On IOException
			// the error is logged and null is returned.
			tempReceivedPacket = receivedPacket = (DataPacket) readEFTMessageGMP3(
					OKCUtils.GMPCommands.EFT_BANKLIST_MESSAGE, arr.length, null, arr);

			eftBli = (OKCFiscalPrinter.EftBankList) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftBankList.class,
					receivedPacket.data);

		} catch (IOException e) {
			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		return eftBli;
	}

	public OKCFiscalPrinter.EftPointInfo EftPointInfoFromByteArray(byte[] arr) throws Exception {
		OKCFiscalPrinter.EftPointInfo eftPI = null;
		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readEFTMessageGMP3(
					OKCUtils.GMPCommands.EFT_INCOMING_INFO_MESSAGE, arr.length, null, arr);

			eftPI = (OKCFiscalPrinter.EftPointInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftPointInfo.class,
					receivedPacket.data);

		} catch (Exception e) {

			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		return eftPI;
	}

	public OKCFiscalPrinter.EftBankListInfo EftBankList() throws Exception {

		LogManager.logMethodName('+');

		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.EftBankListInfo eftBli = null;

		// A 1024-byte zero-filled buffer is sent as the request body, in both service mode and
		// secure mode.
		iResponse = sendPacketBothServiceModeSecureMode(CMD_EFTBANKLIST, myArr, myArr.length);

		if (iResponse != 0) {
			error(1);
			return null;
		}

		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTBANKLIST, 23);
			status = receivedPacket.getPacketStatus();
			eftBli = (OKCFiscalPrinter.EftBankListInfo) okc.getFiscalSingletonObject(
					OKCFiscalPrinter.EftBankListInfo.class, receivedPacket.data);

		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}

		LogManager.logMethodName('-');

		return eftBli;
	}

	public int EncryptionKeyMessage(byte[] dataEncryptionKey, byte[] keyCheckValue) {
		int tempTimeout = readTimeout;
		OKCResponse okcResponse = null;

		try {
			// readTimeout is static and shared by every read. It is raised to 60 * 1000 = 60000,
			// five times the 12000 default, and line 181 puts the saved value back on every exit
			// path.
			readTimeout = 60 * 1000;

			Vector currentFields = new Vector();
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			// This writes onto the shared FieldTypeCommand constant, not a copy. The value stays
			// there until the next message assigns it again.
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY;
			field.value = dataEncryptionKey;
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY_CHECK_VALUE;
			field.value = keyCheckValue;
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields, OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE);
			try {
				okcResponse = (OKCResponse) readPort(
						OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE.respondMessageType, 23);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeout;
		return 0;
	}

	public OKCResponse MatchingRequestMessage() {
		int tempTimeout = readTimeout;
		OKCResponse okcResponse = null;

		try {
			readTimeout = 60 * 1000;

			Vector currentFields = new Vector();
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_LOCAL_IP;
			field.value = "1234567".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_BRAND;
			field.value = "987".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_MODEL;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			// The device replies with the message type's respondMessageType, and readPort waits
			// for that.
			MatchingRequestMessageSend(currentFields, OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE);
			try {
				okcResponse = (OKCResponse) readPort(
						OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE.respondMessageType, 23);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeout;
		// This is null when the reply couldn't be read.
		return okcResponse;
	}

	/**
	 * The GMP message, including encryption, is produced by okcRequest. The return value is the
	 * write result, where 0 means it was sent.
	 */
	int MatchingRequestMessageSend(Vector currentFields, OKCUtils.GMPCommands.MessageTypeCommand mtc) {
		byte[] bPacketEncrypted = new byte[2048];

		bPacketEncrypted = okcRequest.getGmpMessage(mtc, currentFields);

		LogManager.ErrorLog("[FCU_SEND]:", bPacketEncrypted);
		OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

		int iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);

		return (iResponse == 0) ? 0 : iResponse;

	}

	public int deviceMatching() {
		// A new DeviceMatcher is created on every call, so no matching state is kept between
		// calls.
		DeviceMatcher dm = new DeviceMatcher();
		return dm.deviceMatching();

	}

	public int RegisterOkcOverGMP() {
		int iResponse = 0;
		// status stays -1 when the reply can't be read or an exception is thrown, so callers see a
		// failure.
		int status = -1;

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP, null, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	public int LoadSecureIcCertificates() {
		int iResponse = 0;
		int status = -1;

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES, null, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	/**
	 * Sabotaj geri alma komutu
	 * 
	 * @return Başarılı icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int SabotageRecover() {

		// The recover command carries an empty body.
		byte[] myArr = new byte[0];
		int iResponse = 0;
		int status = -1;
		try {
			iResponse = sendPacketOnServiceMode(CMD_RECOVER_SABOTAGE, myArr, myArr.length);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_RECOVER_SABOTAGE, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		return status;
	}

	static boolean evet = false;
	static JFrame frame = null;

	public void continueOrExit(String warningMessage) throws Exception {
		// The prompt is skipped entirely in DEBUG_MODE or during OldToNewGenProcess.
		if (!DEBUG_MODE && !OldToNewGenProcess) {

			System.out.println("UYARI:" + warningMessage);
			System.out.println("DEVAM ETMEK ICIN '0', CIKMAK ICIN ISE GIRIS TUSUNA BASINIZ!");

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			String getValue = br.readLine();

			// Only an exact "0" continues. An empty line, from pressing Enter alone, or any other
			// text ends the process with exit code 20.
			if (!getValue.equals("0")) {

				System.exit(20);
			}

		}
	}

	/**
	 * Servisciye giriş kodu. Bu komut başarılı icra edildiğinde
	 * {@link OKCFiscalPrinter.ServiceModeRequestInfo} objesi dönmektedir. Bu
	 * object içinden verification kodunu alarak
	 * {@link #ServiceModeVerification} komutuna bu kodu parametre olarak
	 * verilmeli.
	 * 
	 * @param technicianID
	 *            Teknisyen numarası
	 * @return Başarılı ise cihazdan dönen bilgi, aksi halde null
	 */
	public OKCFiscalPrinter.ServiceModeRequestInfo ServiceModeRequest(String technicianID)  {


		byte[] myArr = new byte[12];
		int iResponse = 0;
		int status = -1;
		int technicianIDMustBeLen = 12;
		OKCFiscalPrinter.ServiceModeRequestInfo smri = null;

		try {
			// The technician ID goes into a fresh 12-byte buffer. A shorter ID is padded with zero
			// bytes, and the packet always carries 12 bytes.
			copyByteArray(0, 0, technicianID.getBytes("Cp858").length, technicianID.getBytes("Cp858"), myArr);
			iResponse = sendPacket(CMD_SERVICE_MODE_REQUEST, myArr, 12, OKCUtils.GMPCommands.SERVICE_REQUEST_MESSAGE,
					OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
			if (iResponse != 0) {
				error(1);
				return null;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_REQUEST, 23);

				smri = (OKCFiscalPrinter.ServiceModeRequestInfo) okc.getFiscalSingletonObject(
						OKCFiscalPrinter.ServiceModeRequestInfo.class, receivedPacket.data);

				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		// The info object is returned only when the device reported status 0. Any failure,
		// including a reply that couldn't be read, yields null.
		return (status == 0) ? smri : null;
	}

	/**
	 * Servisciye giriş kodu doğrulama. Bir önceki aşamadan dönen verification
	 * kodu bu komuta gönderilir.
	 * 
	 * @param verificationCode
	 *            Servis request komutundan dönen verification kodu.
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int ServiceModeVerification(String verificationCode) {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		try {
			myArr = verificationCode.getBytes("Cp858");
			// As with the other Cp858 sends, the character count equals the byte count here.
			iResponse = sendPacket(CMD_SERVICE_MODE_VERIFICATION, myArr, verificationCode.length(),
					OKCUtils.GMPCommands.SERVICE_REQUEST_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_VERIFICATION, 23);
				OKCFiscalPrinter.ServiceModeVerificationInfo smvi = null;
				smvi = (OKCFiscalPrinter.ServiceModeVerificationInfo) okc.getFiscalSingletonObject(
						OKCFiscalPrinter.ServiceModeVerificationInfo.class, receivedPacket.data);

				// ================serviceMode key set ediliyor
				OKCUtils.Security.serviceModeAesInfo.key = receivedPacket.data;
				// The reply data becomes the service-mode AES key, and every later
				// SERVICE_MODE_MESSAGE is built with it. ServiceModeVerification must therefore
				// follow a successful ServiceModeRequest before any service-mode command is sent.
				OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.setAesInfo(OKCUtils.Security.serviceModeAesInfo, 2);

				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	public int closeTransaction() throws Exception {
		int ret = 0;

		ret = EndFiscalReceiptOrDocument(false);

		// documentType goes back to -1 only when the document was closed successfully. On failure
		// the open type is kept.
		documentType = (ret == 0) ? -1 : documentType;

		// The transaction file is reinitialised after every close attempt, successful or not,
		// unless Struc.tra.mode is 2.
		if (Struc.tra.mode != 2) {
			InitTranFile();
		}

		return ret;

	}

	/**
	 * Fiscal init komutu.
	 * 
	 * @param smartCardPin
	 *            Yazar kasanın akıllı kart pin kodu
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int FiscalInit(String smartCardPin) {
		int iResponse = 0;
		int status = -1;

		// The timeout becomes 20 * 1000 = 20000 for this command. Every return below must restore
		// tempTimeOut, or all later reads keep the longer wait.
		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;

		try {

			OKCFiscalPrinter.FiscalInitInfo fii = (OKCFiscalPrinter.FiscalInitInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.FiscalInitInfo.class);

			fii.SmartCardPin.setValue(smartCardPin);
			// InitType is always sent as 1.
			fii.InitType.setValue(1);

			// The length is taken from the String, not the byte array. Cp858 is a single-byte code
			// page, so both counts agree. Switching to a multibyte encoding would send a wrong
			// length.
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_FISCAL_INIT, fii.getText().getBytes("Cp858"),
					fii.getText().length());

			if (iResponse != 0) {
				error(1);

				readTimeout = tempTimeOut;

				return iResponse;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_FISCAL_INIT, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeOut;
		return status;
	}

	/**
	 * OKC bilgilerini girer
	 * 
	 * @param storeID
	 *            Mağaza numarası ya da belge numarası
	 * @param TerminalID1
	 *            Terminal numarası ya da yazarkasa numarası
	 * @param taxID
	 *            Vergi numarası
	 * @param Altitude1
	 *            Enlem bilgisi
	 * @param Longitude1
	 *            Boylam bilgisi
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int setOKCInfo(String storeID, String TerminalID1, String taxID, String Altitude1, String Longitude1)
			throws Exception {
		try {
			OKCFiscalPrinter.OKCInfo oi = (OKCFiscalPrinter.OKCInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.OKCInfo.class);
			oi.StoreID.setValue(storeID); // Ornek => "22"
			oi.TerminalID.setValue(TerminalID1); // Ornek => "11"
			oi.TaxID.setValue(taxID);
			oi.Altitude.setValue(Altitude1);
			oi.Longtitude.setValue(Longitude1);

			// The formatted request text is logged before sending.
			LogManager.ErrorLog("setOKCInfo:Text:" + oi.getText());

			int iResponse = 0;

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_OKC_INFO, oi.getText().getBytes("Cp858"),
					oi.getText().length());
			if (iResponse != 0) {

				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_OKC_INFO, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A nonzero packet status is returned to the caller as is. 0 means the OKC info was
		// accepted.
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return receivedPacket.getPacketStatus();
		}
		return 0;
	}

	/**
	 * OKC parametrelerini çekmek için
	 * 
	 * @return OKC Paramterelerini içeren object
	 * @throws Exception
	 *             .
	 */
	public OKCFiscalPrinter.OKCInfo getOKCParameters() throws Exception {
		OKCFiscalPrinter.OKCInfo oInfo = null;

		try {
			byte[] data = new byte[0];
			// This is an empty request. A failed send returns null without reading a reply.
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_OKC_INFO, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_OKC_INFO, 8);
			oInfo = (OKCFiscalPrinter.OKCInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.OKCInfo.class,
					receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// A nonzero device status also yields null, after the error is reported.
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());

			return null;
		}
		return oInfo;
	}

	/**
	 * Yeni mali hafıza komutu. Mevcut Z raporu, toplam satış ve toplam KDV
	 * tutarları bu komutla gönderilir.
	 * 
	 * @param ZNo1
	 *            Mevcut Z raporu
	 * @param TotalSales1
	 *            Toplam Satış değeri
	 * @param TotalVAT1
	 *            Toplam KDV Değeri
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int NewFiscalMemory(String ZNo1, String TotalSales1, String TotalVAT1) throws Exception {

		// Each return below restores tempTimeOut. A new exit path added here must do the same.
		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;
		try {
			OKCFiscalPrinter.NewFiscalMemoryInfo nfmi = (OKCFiscalPrinter.NewFiscalMemoryInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.NewFiscalMemoryInfo.class);
			nfmi.Zno.setValue(ZNo1); // Ornek => "300"
			nfmi.TotalSales.setValue(TotalSales1); // Ornek => "1.000,00"
			nfmi.TotalVAT.setValue(TotalVAT1); // Ornek => "320,00"

			LogManager.ErrorLog("newFiscalMemory:Text:" + nfmi.getText());

			int iResponse = 0;

			// The three values travel as one Cp858 text built by NewFiscalMemoryInfo.
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_NEW_FISCAL_MEMORY, nfmi.getText().getBytes("Cp858"),
					nfmi.getText().length());
			if (iResponse != 0) {
				readTimeout = tempTimeOut;
				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_NEW_FISCAL_MEMORY, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			readTimeout = tempTimeOut;
			return receivedPacket.getPacketStatus();
		}
		readTimeout = tempTimeOut;
		return 0;
	}

	/**
	 * Yeni mali kart komutu.
	 * 
	 * @param smartCardPin
	 *            Yazar kasa kartının pin kodu
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int NewFiscalBoard(String smartCardPin) throws Exception {

		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;
		try {
			OKCFiscalPrinter.NewFiscalBoardInfo nfbi = (OKCFiscalPrinter.NewFiscalBoardInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.NewFiscalBoardInfo.class);
			nfbi.SmartCardPin.setValue(smartCardPin);
			// InitType is always sent as 1, the same as in FiscalInit.
			nfbi.InitType.setValue(1);

			LogManager.ErrorLog("newFiscalBoard:Text:" + nfbi.getText());

			int iResponse = 0;

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_NEW_FISCAL_BOARD, nfbi.getText().getBytes("Cp858"),
					nfbi.getText().length());
			if (iResponse != 0) {
				readTimeout = tempTimeOut;
				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_NEW_FISCAL_BOARD, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			readTimeout = tempTimeOut;
			return receivedPacket.getPacketStatus();
		}
		readTimeout = tempTimeOut;
		return 0;
	}

}
