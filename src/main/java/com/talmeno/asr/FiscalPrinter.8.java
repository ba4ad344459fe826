package com.talmeno.asr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements all commands to access real fiscal printer
 */
abstract class FiscalPrinter extends Util {

	/**
	 * Active process opened transaction file
	 */
	static int countTranFileProcess = 0;
	public DataPacket receivedPacket = null;
	private RandomAccessFile tranFile;
	/**
	 * This timeout is static, so a change made by one call applies to every FiscalPrinter instance
	 * until it is restored. Every method that raises it saves the old value first.
	 */
	public static int readTimeout = 12000;

	private static int
	CMD_GET_TIME = 169,
	CMD_APP_VERSION = 168,
	CMD_SERVICE_MODE_SET_TIME = 118,
	CMD_SECURE_MODE_SET_TIME = 120,
	CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH = 134,
	CMD_SERVICE_MODE_EXIT = 146,
	CMD_SERVICE_MODE_SECURITY_INFO = 138,
	CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP = 139,
	CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE = 155,
	CMD_SERVICE_MODE_SET_CONN_PARAM = 152,
	CMD_SERVICE_MODE_GET_CONN_PARAM = 153,
	CMD_SERVICE_MODE_PRINT_LOG_REPORT = 154,
	CMD_SERVICE_MODE_GET_LOGS = 173,
	CMD_SERVICE_MODE_EKU_START = 158,
	CMD_SERVICE_MODE_EKU_FINISH = 159,
	CMD_SERVICE_MODE_RECOVER_INTEGRITY = 85,
	CMD_SERVICE_MODE_CHECK_INTEGRITY = 86,
	CMD_SAVE_LOGO = 193;

	/**
	 * Sets the printer clock to the current time in secure mode
	 */
	public int SetTimesSecureMode() throws Exception {

		LogManager.ErrorLogWithConsole("TIME SET YAPILIYOR");
		// The time is formatted as 14 digits, year down to seconds, with no separators.
		String dateAndTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

		LogManager.ErrorLog("Printera Set Edilmek Istenen Zaman Dilimi : " + dateAndTime);

		OKCFiscalPrinter.TimeInfo ti = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class);

		ti.dateAndTime.setValue(dateAndTime);

		LogManager.ErrorLog("SetTime:Text:" + ti.getText());

		int iResponse = 0;

		// The length is a char count, but the payload is bytes. This only matches because Cp858
		// encodes every char as one byte.
		iResponse = sendPacketOnSecureMode(CMD_SECURE_MODE_SET_TIME, ti.getText().getBytes("Cp858"), ti.getText().length());

		if (iResponse != 0) {
			return -1;
		}

		// The reply is read only after a successful send. A nonzero status is reported through
		// error() and returns -1.
		receivedPacket = (DataPacket) readPort(CMD_SECURE_MODE_SET_TIME, 9);
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode(), true);
			return -1;
		}
		return 0;
	}

	public int SetTime(String dateAndTime) throws Exception {

		OKCFiscalPrinter.TimeInfo ti = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class);
		ti.dateAndTime.setValue(dateAndTime);

		LogManager.ErrorLog("SetTime:Text:" + ti.getText());

		int iResponse = 0;

		iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_TIME, ti.getText().getBytes("Cp858"), ti.getText().length());

		if (iResponse != 0) {
			return -1;
		}

		receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_TIME, 9);
		// A nonzero status is passed to error(), and the method still returns 0 unless error()
		// throws.
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}

	/**
	 * Leaves service mode. A nonzero reply status returns -1, and every other path, including a
	 * caught exception, returns 0.
	 */
	public int exitServiceMode() {
		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EXIT, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EXIT, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		// This runs after success and after any caught exception. It is skipped only when the
		// reply status is nonzero.
		OKCUtils.GMPCommands.Key.removeSign(2);

		return 0;
	}

	public String GetTime() throws Exception {
		OKCFiscalPrinter.TimeInfo tInfo = null;
		byte[] data = new byte[0];

		if (sendPacketBothServiceModeSecureMode(CMD_GET_TIME, data, 0) != 0) {
			return null;
		}

		receivedPacket = (DataPacket) readPort(CMD_GET_TIME, 8);

		tInfo = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class, receivedPacket.data);


		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
		}


		// This returns null only when the send fails. A reply that does not parse returns a fixed
		// message text instead, so callers cannot check for null alone.
		if (tInfo.isParsedCorrectly) {
			return  new String(tInfo.dateAndTime.value);

		}
		else {

			return "Tarih Saat Bilgisi Alinamadi!";
		}


	}

	public int CheckRestoreHealth() {
		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH, myArr, 0);

			if (iResponse != 0) {
				error(1);

			}

			// The reply to this command is read with a 60000 ms timeout. The old value is put back
			// right after the read.
			int tempTimeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FiscalPrinter.readTimeout = tempTimeout;


			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return -2;
		}

		return 0;
	}

	public int CheckAndRecoverIntegrity(int type, boolean checkType) {
		int iResponse = 0;
		int status = -1;

		// The caller's timeout is captured before it is raised to 20000, so both exit paths can
		// restore it.
		int tempTimeout = FiscalPrinter.readTimeout;
		int commandType;
		byte data[];

		// checkType true sends the check command, and false sends the recover command.
		if (checkType)
			commandType = CMD_SERVICE_MODE_CHECK_INTEGRITY;
		else
			commandType = CMD_SERVICE_MODE_RECOVER_INTEGRITY;

		try {
			// The type is sent as its decimal text, for example 3 becomes the single byte "3".
			data = Integer.toString(type).getBytes("Cp858");

			FiscalPrinter.readTimeout = 20000;

			iResponse = sendPacketOnServiceMode(commandType, data, data.length);

			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(commandType, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				// The timeout is restored before error() is called, so the shared value is back to
				// normal even if error() throws.
				FiscalPrinter.readTimeout = tempTimeout;
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		FiscalPrinter.readTimeout = tempTimeout;

		return 0;
	}

	public int EKUStart() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EKU_START, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EKU_START, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			// An exception here is logged and reported as 0, the same value as success.
			LogManager.ErrorLog(e);
			return 0;
		}

		return 0;
	}

	public int EKUFinish() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EKU_FINISH, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EKU_FINISH, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return 0;
		}

		return 0;
	}

	/**
	 * This returns null when the send fails or the reply status is nonzero.
	 */
	public OKCFiscalPrinter.AppVersionInfo GetAppVersions() throws Exception {
		OKCFiscalPrinter.AppVersionInfo avInfo = null;

		try {
			byte[] data = new byte[0];
			if (sendPacketBothServiceModeSecureMode(CMD_APP_VERSION, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_APP_VERSION, 8);

			avInfo = (OKCFiscalPrinter.AppVersionInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.AppVersionInfo.class, receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		return avInfo;
	}

	public OKCFiscalPrinter.SecurityInfo getSecurityInfo() throws Exception {
		OKCFiscalPrinter.SecurityInfo sInfo = null;


		try {

			byte[] data = new byte[0];
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_SECURITY_INFO, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SECURITY_INFO, 8);

			sInfo = (OKCFiscalPrinter.SecurityInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SecurityInfo.class, receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		return sInfo;
	}

	public int startFiscalMode() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[0];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE, myArr, myArr.length);

			if (iResponse != 0) {
				error(1);

				return iResponse;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		// This returns the send result on a send failure, otherwise the reply status. It is -1
		// when the reply could not be read.
		return status;
	}

	public int setFiscalUnitIP(int DHCP, String ip, String subnetMask, String network, String gateway) throws Exception {

		int iResponse = 0;

		try {
			OKCFiscalPrinter.ConnectionSettingInfo scsi = (OKCFiscalPrinter.ConnectionSettingInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionSettingInfo.class);
			scsi.DHCP.setValue(DHCP);
			scsi.IpAddress.setValue(ip);
			scsi.SubnetMask.setValue(subnetMask);
			scsi.Network.setValue(network);
			scsi.Gateway.setValue(gateway);

				LogManager.ErrorLog("SetFiscalUnitIP:Text:" + scsi.getText());
				iResponse = sendPacketBothServiceModeSecureMode(CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP, scsi.getText().getBytes("Cp858"), scsi.getText().length());
				if (iResponse != 0) {
					return iResponse;
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

			// The reply is read with a 60000 ms timeout, which is restored before the status is
			// checked.
			int tempTimeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {

				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP, 9);
			} catch (IOException e) {
				e.printStackTrace();
			}
			FiscalPrinter.readTimeout = tempTimeout;
			if (receivedPacket.getPacketStatus() != 0) {
				error(receivedPacket.getErrorCode());
				return receivedPacket.getPacketStatus();
			}

		return 0;
	}

	public int SetConnectionParameters(String primaryIP, String primaryPort, String secondaryIP, String secondaryPort) throws Exception {

		int iResponse = 0;

		try {
			OKCFiscalPrinter.ConnectionParamInfo scpi = (OKCFiscalPrinter.ConnectionParamInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionParamInfo.class);

				scpi.PrimaryIP.setValue(primaryIP);
				scpi.PrimaryPort.setValue(primaryPort);
				scpi.SecondaryIP.setValue(secondaryIP);
				scpi.SecondaryPort.setValue(secondaryPort);
				LogManager.ErrorLog("SetConnectionParameters:Text:" + scpi.getText());
				iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_CONN_PARAM, scpi.getText().getBytes("Cp858"), scpi.getText().length());
				if (iResponse != 0) {
					return iResponse;
				}

		} catch (Exception ex) {
		}

			// The saved timeout is restored before the status check, so error() runs with the
			// normal timeout.
			int timeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_CONN_PARAM, 9);
			} catch (IOException e) {
				e.printStackTrace();
			}
			FiscalPrinter.readTimeout = timeout;
			if (receivedPacket.getPacketStatus() != 0) {
				error(receivedPacket.getErrorCode());
				return receivedPacket.getPacketStatus();
			}

		return 0;
	}

	public OKCFiscalPrinter.ConnectionParamInfo getConnectionParameters() throws Exception
	{
		OKCFiscalPrinter.ConnectionParamInfo gcpi = null;
		try {
			byte[] data = new byte[0];
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_CONN_PARAM, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_CONN_PARAM, 8);

			gcpi = (OKCFiscalPrinter.ConnectionParamInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionParamInfo.class, receivedPacket.data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		// A reply that does not parse is returned as null, the same as a failed send.
		return gcpi.isParsedCorrectly ? gcpi : null;
	}

	public OKCFiscalPrinter.GetLogInfo getLog(String dayIndex, int startIndex) throws Exception {
		int status = 0;
		// LogCount is always sent as 32, whatever the caller passes.
		String logCount = "32";
		int tempTimeout = FiscalPrinter.readTimeout;
		OKCFiscalPrinter.GetLogInfo glio = null;
		LogManager.logMethodName('+');
		try {
			FiscalPrinter.readTimeout = 20000;
			OKCFiscalPrinter.GetLogInfo glii = (OKCFiscalPrinter.GetLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetLogInfo.class);
			glii.DayIndex.setValue(dayIndex);
			glii.StartIndex.setValue(Integer.toString(startIndex));
			glii.LogCount.setValue(logCount);
			byte[] arr = glii.getBytes();

			sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_LOGS, arr, arr.length);

		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("Exception : " + e);
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_LOGS, 32);
			status = receivedPacket.getPacketStatus();
			// The body is parsed only when it is longer than 10 bytes. A shorter reply leaves the
			// result null.
			if (receivedPacket.dataLen > 10) {
				glio = (OKCFiscalPrinter.GetLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetLogInfo.class, receivedPacket.data);
			}
		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("IOException : " + e);

		}
		// A nonzero status with error code 2816 is not passed to error(). The method still returns
		// whatever was parsed, which may be null.
		if (status != 0 && receivedPacket.getErrorCode() != 2816)
		{
			error(receivedPacket.getErrorCode());
			LogManager.ErrorLogWithConsole("Status : " + status);
		}

		FiscalPrinter.readTimeout = tempTimeout;
		LogManager.logMethodName('-');
		return glio;
	}

	public int EventLogReport(String startDay, String endDay, String inputType, String printOption) throws Exception {
		int rc = 0;
		int status = 0;
		int tempTimeout = FiscalPrinter.readTimeout;

		try {

			FiscalPrinter.readTimeout = 20000;
			OKCFiscalPrinter.EventLogInfo eli = (OKCFiscalPrinter.EventLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.EventLogInfo.class);

			eli.LogReportInputType.setValue(Integer.parseInt(inputType));
			// When inputType is "1", StartDay is sent as 0 and the startDay argument is ignored.
			if (inputType.equalsIgnoreCase("1")) {
				eli.StartDay.setValue(0);
			} else {
				eli.StartDay.setValue(startDay);
			}
			eli.EndDay.setValue(endDay);
			eli.LogReportPrintOption.setValue(Integer.parseInt(printOption));

			LogManager.ErrorLog("EventLogReport:Text:" + eli.getText());
			rc = sendPacketOnServiceMode(CMD_SERVICE_MODE_PRINT_LOG_REPORT, eli.getText().getBytes("Cp858"), eli.getText().length());
			if (rc != 0) {
				FiscalPrinter.readTimeout = tempTimeout;
				return rc;
			}

		} catch (Exception e) {
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_PRINT_LOG_REPORT, 9);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (status != 0) {
			// The timeout is restored before error() for the same reason as the other restore
			// paths.
			FiscalPrinter.readTimeout = tempTimeout;
			 error(receivedPacket.getErrorCode());
			return status;
		}

		FiscalPrinter.readTimeout = tempTimeout;
		return 0;
	}

	public int SaveLogo(String logoName, int index) throws Exception {
		// A failed logo check and a missing file both return 0, the same as a successful upload.
		if (LogoValidation.logoControl(logoName, index)) {

			int iResponse = 0;
			OKCFiscalPrinter.SaveLogoInfo sli;
			int i1 = 0;
			int status = 0;
			byte[] part = null;
			int size;
			int maxDataSize = 512;
			File f1 = new File(logoName);

			if (f1.exists()) {
				LogManager.ErrorLog(logoName + " Logosu Yukleniyor...");
				RandomAccessFile f = new RandomAccessFile(logoName, "r");
				// The whole file is loaded into memory at once, with its length narrowed to int.
				byte data[] = new byte[(int) f.length()];
				f.read(data);
				f.close();

				sli = (OKCFiscalPrinter.SaveLogoInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SaveLogoInfo.class);

				// the logo is sent in chunks of at most maxDataSize bytes
				while (i1 < data.length) {
					sli.logoID.setValue(index);
					// The first chunk is sent with dataFlag 0 and every later chunk with 1. For a
					// 1300-byte file the chunks are 512, 512 and 276 bytes with flags 0, 1 and 1.
					sli.dataFlag.setValue(i1 / maxDataSize > 0 ? 1 : 0);

					// The last chunk takes only the bytes left over, so no chunk is padded to
					// maxDataSize.
					size = data.length - i1 < maxDataSize ? data.length - i1 : maxDataSize;
					part = new byte[size];
					copyByteArray(i1, 0, size, data, part);
					sli.logoData.setValue(part);

					byte[] sendingArray = sli.getBytes();
					iResponse = sendPacketBothServiceModeSecureMode(CMD_SAVE_LOGO, sendingArray, sendingArray.length);

					if (iResponse != 0) {
						return iResponse;
					}

					try {
						receivedPacket = (DataPacket) readPort(CMD_SAVE_LOGO, 9);
						status = receivedPacket.getPacketStatus();
					} catch (IOException e) {
						e.printStackTrace();
						LogManager.ErrorLog(e);
					}

					if (receivedPacket.getPacketStatus() != 0) {
						error(receivedPacket.getErrorCode());
						return status;
					}

					i1 = i1 + maxDataSize;

				}

				LogManager.ErrorLog(logoName + " Logosu Yuklendi.");
			} else {

				LogManager.ErrorLog(logoName + " Logosu bulunamadi.");
			}

		} else {
			Struc.ErrorLog("[BMP error!]");
		}

		return 0;
	}

	/**
	 * Closes any previous handle and deletes the old file, so each call starts with an empty
	 * transaction file in the working directory. The process counter is reset even if opening
	 * fails.
	 */
	public void InitTranFile() {
		try {
			if (tranFile != null) {
				tranFile.close();
			}
			if (new File("~FP.TRA").exists())
				new File("~FP.TRA").delete();

			tranFile = new RandomAccessFile("~FP.TRA", "rw");
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		countTranFileProcess = 0;
	}

	public byte[] ReadCmos(int offset, int len) {
		return null;
	}

	public char GetFlag() throws Exception {
		char rc = 'S';
			return rc;
	}

	public void SwitchToReceipt() throws Exception {

		isPrintMessage();

		// This needs a file opened by InitTranFile. Afterwards tranFile is null until InitTranFile
		// runs again, so the log line always shows null.
		tranFile.close();
		tranFile = null;
		LogManager.ErrorLog("Tran File Closed : " + tranFile);

	}

	/**
	 * This reports the error with the second flag false. SetTimesSecureMode calls the two-argument
	 * form with true.
	 */
	public String error(int errCode) throws Exception {
		String result = error(errCode, false);

		return result;
	}
}
