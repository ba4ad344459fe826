/*
 * Maps fiscal device error codes to entries of ErrorList, a table keyed by error name whose
 * entries carry a hex Code, an Id, and optional Type, Detail and Message text. Lookups by name
 * parse Code as hex, while lookups by number mask the code to 16 bits and scan the entries.
 * getErrorText builds the user message, swapping in a slip insert or remove prompt for the current
 * document type and storing the chosen entry in FiscalPrinter.lastException. The slip table only
 * copies three ErrorList entries, so ErrorList must be filled before setSlipErrorToList runs.
 */
package com.talmeno.asr;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

class FiscalErrorCode
{

	final static int TECH_REQUIRED = 3; //fiscal technical require

	final static String ERROR_PRINTER_MAXLINE = "ERROR_PRINTER_MAXLINE";

	final static String FATURA_CIKAR = "FATURA_CIKAR";
	final static String PUSULA_CIKAR = "PUSULA_CIKAR";
	final static String MAKBUZ_CIKAR = "MAKBUZ_CIKAR";

	final static String INTERNAL_ERROR = "INTERNAL_ERROR";

	final static String FATURA_TAK = "FATURA_TAK";
	final static String PUSULA_TAK = "PUSULA_TAK";
	final static String MAKBUZ_TAK = "MAKBUZ_TAK";

	final static String ERROR_PRINTER_NOSLIP = "ERROR_PRINTER_NOSLIP";
	final static String ERROR_PRINTER_STATUS = "ERROR_PRINTER_STATUS";

	final static String ERR_WRONG_STATE = "ERR_WRONG_STATE";
	final static String ERR_WRONG_CMD = "ERR_WRONG_CMD";

	final static String ERR_INCOMPLETE_REPORT = "ERR_INCOMPLETE_REPORT";
	final static String ERR_ASR_TIMEOUT = "ERR_ASR_TIMEOUT";
	final static String ERR_ASR_PRINTER_DATALOSS = "ERR_ASR_PRINTER_DATALOSS";

	static Hashtable ErrorList = new Hashtable();
	static Hashtable slipErrorList = new Hashtable();

	/**
	 * Within this class, only getErrorText reads it, appending it in hex to timeout messages.
	 */
	static int LastFiscalCommand; // Sending the ASR last active command

	/**
	 * Hashtable rejects null values, so this throws NullPointerException when any of the three
	 * CIKAR names is missing from ErrorList.
	 */
	public static void setSlipErrorToList()
	{
		slipErrorList.put(FATURA_CIKAR, (ErrorInfo) ErrorList.get(FATURA_CIKAR));
		slipErrorList.put(PUSULA_CIKAR, (ErrorInfo) ErrorList.get(PUSULA_CIKAR));
		slipErrorList.put(MAKBUZ_CIKAR, (ErrorInfo) ErrorList.get(MAKBUZ_CIKAR));
	}

	/**
	 * Returns the copied entry only when ei.Id is one of the three CIKAR names; any other Id gives
	 * null.
	 */
	public static ErrorInfo getSlipError(ErrorInfo ei)
	{
		ErrorInfo errInfo = (ErrorInfo) slipErrorList.get(ei.Id);
		return errInfo;
	}

	public static ErrorInfo insertSlip(String state)
	{
		ErrorInfo ei = null;

		// Matching ignores case, and CATALOG and DIPLOMATIC both map to MAKBUZ_TAK; any other
		// state, including null, leaves ei null.
		if ("CATALOG".equalsIgnoreCase(state) == true)
			ei = (ErrorInfo) ErrorList.get(MAKBUZ_TAK);

		if ("DIPLOMATIC".equalsIgnoreCase(state) == true)
			ei = (ErrorInfo) ErrorList.get(MAKBUZ_TAK);

		if ("RETURN".equalsIgnoreCase(state) == true)
			ei = (ErrorInfo) ErrorList.get(PUSULA_TAK);

		if ("INVOICE".equalsIgnoreCase(state) == true)
			ei = (ErrorInfo) ErrorList.get(FATURA_TAK);

		return ei;
	}

	private static ErrorInfo removeInsertSlip(int errCode)
	{
		ErrorInfo ei = null;

		if (errCode == getErrorCode(ERROR_PRINTER_MAXLINE))
		{
			// documentType 1, 2 and 3 select the PUSULA, MAKBUZ and FATURA entries; any other type
			// returns null, so getErrorText keeps its own entry.
			switch (FiscalPrinter.documentType)
			{
				case 1: // Pusula
					ei = (ErrorInfo) ErrorList.get(PUSULA_CIKAR);
					break;

				case 2: // Makbuz
					ei = (ErrorInfo) ErrorList.get(MAKBUZ_CIKAR);
					break;

				case 3: // Fatura
					ei = (ErrorInfo) ErrorList.get(FATURA_CIKAR);
					break;

				default:
					break;
			}
		}
		else if (errCode == getErrorCode(ERROR_PRINTER_NOSLIP))
		{
			switch (FiscalPrinter.documentType)
			{
				case 1: // Pusula
					ei = (ErrorInfo) ErrorList.get(PUSULA_TAK);
					break;

				case 2: // Makbuz
					ei = (ErrorInfo) ErrorList.get(MAKBUZ_TAK);
					break;

				case 3: // Fatura
					ei = (ErrorInfo) ErrorList.get(FATURA_TAK);
					break;

				default:
					break;
			}
		}

		return ei;
	}

	public static int getErrorCode(String errorStr)
	{
		ErrorInfo ei = (ErrorInfo) ErrorList.get(errorStr);

		if (ei == null)
		{
			LogManager.ErrorLog(errorStr + " hata kodu Erros.XML de bulunamadi!");
			return -1;
		}

		// Code holds hex text, so a Code of "1A" yields 26.
		return Integer.parseInt(ei.Code, 16);
	}

	public static int getErrorType(int errorCode)
	{
		ErrorInfo ei = getErrorInfo(errorCode);

		if (ei != null && ei.Type != null)
		{
			// Type is parsed as decimal, unlike Code.
			return Integer.parseInt(ei.Type);
		}

		return -1;
	}

	public static String getErrorDetail(int errorCode)
	{
		ErrorInfo ei = getErrorInfo(errorCode);

		if (ei != null && ei.Detail != null)
		{
			return ei.Detail;
		}
		else
		{
			return "";
		}
	}

	public static String getErrorText(int errorCode)
	{
		ErrorInfo ei = getErrorInfo(errorCode);

		if (ei == null)
		{
			LogManager.ErrorLog("Err Code:" + errorCode);
			// The hex is built from the full unmasked code, so 0x1A2B prints as [1A2B].
			String hex = Integer.toHexString(errorCode).toUpperCase();
			return "UNKNOWN ERROR FCU [" + hex + "]";
		}
		else
		{
			ErrorInfo tmpCommand = removeInsertSlip(errorCode);

			ei = (tmpCommand != null ? tmpCommand : ei);

			FiscalPrinter.lastException = ei;

			if (ei.Message == null)
			{
				return ei.Id;
			}
			else
			{
				String msg = ei.Message.trim();
				if (errorCode == getErrorCode(ERR_ASR_TIMEOUT))
				{
					// With LastFiscalCommand 0x2F the message ends in (CMD:0x2F).
					return msg + "(CMD:0x" + Integer.toHexString(LastFiscalCommand).toUpperCase() + ")";
				}
				else
					return msg;
			}
		}
	}

	public static ErrorInfo getErrorInfo(int errorCode)
	{
		errorCode = errorCode & 0xFFFF; // only the low 16 bits identify the error

		Set s = ErrorList.keySet();

		ErrorInfo currentCommand;

		Iterator iterSet = s.iterator();

		// The scan follows Hashtable iteration order and returns the first match, so if two
		// entries share a Code, which one is returned is not fixed.
		for (; iterSet.hasNext();) {
			currentCommand = (ErrorInfo)ErrorList.get(iterSet.next());

			if (errorCode == Integer.parseInt(currentCommand.Code, 16))
			{
				return currentCommand;
			}
		}

		LogManager.ErrorLog(errorCode + " hata kodu Erros.XML de bulunamadi!");

		return null;
	}
}
