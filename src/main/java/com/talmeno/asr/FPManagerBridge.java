/*
 * Forwards fiscal printer calls made on this bridge to a private FiscalPrinter implementor that is
 * bound to a serial port. On the way it adds retries, on-screen error reporting and
 * transaction-abort handling. Most overriding methods queue their arguments, boxed, in
 * methodParametersList and then call mainMethod. mainMethod takes the caller's name from the stack
 * trace, rebuilds the matching FiscalPrinter signature from the queued values, invokes it
 * reflectively on the implementor and, on success, copies its receivedPacket back. The public
 * flags TryAgain and ShowScreenMessage, and the inherited CreateLog, let a wrapper change only the
 * next dispatch, and mainMethod restores them afterwards.
 */
package com.talmeno.asr;

import java.lang.reflect.Method;
import java.util.Vector;

import purejavacomm.SerialPort;

/**
 * A wrapper must call mainMethod straight from its own body, because mainMethod finds its target
 * by looking two frames up the stack.
 */
abstract class FPManagerBridge extends FiscalPrinter {

	/**
	 * Every dispatched call is invoked on this one instance, created in the constructor, and
	 * receivedPacket is copied from it after each successful call.
	 */
	private FPImplementor fpImplementor;

	/**
	 * Argument queue for the next dispatch. A wrapper appends its parameters in declaration order,
	 * with primitives boxed, and mainMethod turns them into the lookup signature and argument
	 * array. Order matters because the reflective lookup matches parameter types position by
	 * position.
	 */
	private Vector methodParametersList = new Vector();
	/**
	 * Set to false before a call to get a single attempt, since the loop condition checks it after
	 * each pass. mainMethod also clears it when commandContinue declines a retry, and sets it back
	 * to true at the end.
	 */
	public boolean TryAgain = true;
	/**
	 * When false, an OKCException message is not shown on Basis.panel during the next dispatch. It
	 * is reset to true afterwards.
	 */
	public boolean ShowScreenMessage = true;
	/**
	 * Holds the cause message of the last failure that took the generic branch, or an empty string
	 * when the exception had no cause. Unlike the flags, it is not reset between calls.
	 */
	public String errorMessage="";

	/**
	 * It overrides none of FiscalPrinter's methods, so a reflective invoke on it runs
	 * FiscalPrinter's own bodies. Invoking on the bridge instead would reach this class's
	 * overrides and re-enter mainMethod.
	 */
	private class FPImplementor extends FiscalPrinter {
		@SuppressWarnings("deprecation")
		protected FPImplementor(String sPortNo) {
			super(sPortNo, FPManagerBridge.class.getDeclaredMethods());
		}

		/**
		 * hexUpdate only selects this overload; its value is not used, and the port alone is
		 * passed to FiscalPrinter.
		 */
		protected FPImplementor(String sPortNo, boolean hexUpdate) {
			super(sPortNo);
		}
	}

	@SuppressWarnings("deprecation")
	protected FPManagerBridge(String sPortNo) {
		super(FPManagerBridge.class.getDeclaredMethods());
		// The implementor must exist before any dispatch, because mainMethod invokes every call on
		// it.
		fpImplementor = new FPImplementor(sPortNo);
		// super calls FiscalPrinter's StartApplicationFCU directly on this bridge instead of the
		// override below, so this start-up goes through neither mainMethod nor the implementor.
		super.StartApplicationFCU();
	}

	/**
	 * Only the one-argument constructor starts the application. This one gives the update an
	 * implementor on the port that is open already, or opens it.
	 */
	protected FPManagerBridge(String sPortNo, boolean hexUpdate) {
		super(FPManagerBridge.class.getDeclaredMethods());
		fpImplementor = new FPImplementor(sPortNo, hexUpdate);
	}

	/**
	 * Decides, for doWhile callers, whether a result counts as unfinished. null, or an Integer of
	 * -1, -2 or -3, asks for another attempt. Any other value ends the loop, including other
	 * negatives such as -4 and any non-Integer object.
	 */
	private boolean isContinue(final Object obj) {
		if (obj == null)
			return true;

		if (Integer.class.isInstance(obj)) {
			switch ((Integer) obj) {

			case -1:
			case -2:
			case -3:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	// Invokes the FiscalPrinter method named like the caller on the implementor,
	// retrying while the printer reports an error or, if doWhile is set, an
	// unfinished result.
	@SuppressWarnings("unchecked")
	private Object mainMethod(final boolean doWhile) {
		// Passes Struc.tra's amt and bal to the setters before every dispatch, whatever the method
		// being called.
		setTransactionAmount(Struc.tra.amt);
		setTransactionBalance(Struc.tra.bal);
		Method getMethod = null;
		boolean isOKCException;
		Class[] params = null;
		Object[] args = null;
		Object ret = null;
		String exceptionMessage;

		// Index 0 is getStackTrace and index 1 is mainMethod, so index 2 is the wrapper. When
		// BeginFiscalEArchieve delegates to BeginFiscalEInvoice, the name found is
		// BeginFiscalEInvoice and that is the method dispatched.
		String invokeMethodName = Thread.currentThread().getStackTrace()[2]
				.getMethodName();

		// With nothing queued, params and args stay null, and getMethod and invoke both treat null
		// as a no-argument method.
		if (methodParametersList.size() != 0) {
			params = getPrimitiveTypes(methodParametersList);
			args = methodParametersList.toArray();
		}

		// Cleared before the loop, so retries reuse the local params and args, and the queue
		// starts empty for the next wrapper even if this call fails.
		methodParametersList.clear();

		// Repeats while TryAgain holds and either a retryable exception occurred or, for doWhile
		// callers, the result is unfinished. For example, with doWhile set, a -2 from the printer
		// invokes the method again, while 0 or 5 stops the loop.
		do {
			isOKCException = false;

			try {
				// getMethod sees public methods only and needs exact types, so a queued Integer
				// must meet an int parameter. A lookup failure throws and is handled in the
				// generic branch below.
				getMethod = FiscalPrinter.class.getMethod(
						invokeMethodName, params);
				if (getMethod != null)
					System.out.println("Method::" + getMethod.getName());
				else
					LogManager.ErrorLogWithConsole(invokeMethodName
							+ "'a ait bir method bulunamadi!");

				// Exceptions thrown by the target arrive wrapped in InvocationTargetException,
				// which is why the handler inspects getCause().
				ret = getMethod.invoke(fpImplementor, args);
				receivedPacket = fpImplementor.receivedPacket; // callers read the reply here

			} catch (Exception e) {
				exceptionMessage = "";
				if (e.getCause() != null)
					exceptionMessage = e.getCause().getMessage();
				// An OKCException is treated as a printer-reported error only while Basis.panel
				// exists. Without a panel it falls through to the generic branch.
				if (Basis.panel != null
						&& e.getCause() instanceof OKCException) {

					if (ShowScreenMessage == true)
						Basis.panel.clearLink(exceptionMessage, 1);
					if (e.getCause() != null
							&& ((OKCException) e.getCause())
									.AbortTransactionNeeded) {
						// Abort path: it plays the announcement, sets
						// Struc.AbortTransactionNeeded, substitutes a placeholder result for the
						// method's return type, and leaves the loop at once, whatever TryAgain
						// says.
						Action.panel.innerVoice(27);
						Struc.AbortTransactionNeeded = true;
						ret = getReturnType(getMethod.getReturnType());
						break;
					} else
						isOKCException = true;
				} else {
					// Any other failure, including a failed lookup, records its message and lets
					// commandContinue choose between another pass and giving up. Giving up clears
					// TryAgain and so ends the loop.
					errorMessage = exceptionMessage;
					System.out.println(exceptionMessage);
					LogManager.ErrorLog(e);
					if (commandContinue()) {
						isOKCException = true;
					} else
						TryAgain = false;
				}
				LogManager.logMethodName('*');
				LogManager.ErrorLog(e);
			}
		} while (TryAgain
				&& (isOKCException || (doWhile && isContinue(ret))));

		// ret is still null after a failed single attempt, and also when the target returns null
		// or is void.
		if (ret == null)
			LogManager.ErrorLog("FPManager beklenilen cevabi alamadi.");
		// Restores the defaults so that overrides set by a wrapper affect only this dispatch.
		TryAgain = true;
		ShowScreenMessage = true;
		CreateLog = true;
		return ret;
	}

	/**
	 * Placeholder results for the abort path are '0' for char, true for boolean, a Byte 0 for
	 * byte, and an Integer 0 for the other numeric primitives. Everything else, objects and void
	 * included, gets Integer -1. For example, an int method yields 0 and a method returning an
	 * info object yields -1.
	 */
	private Object getReturnType(final Class returnType) {
		try {
			if (returnType.equals(char.class))
				return '0';
			if (returnType.equals(boolean.class))
				return true;
			if (returnType.equals(byte.class))
				return (byte) 0;
			if (returnType.equals(int.class) || returnType.equals(double.class)
					|| returnType.equals(short.class)
					|| returnType.equals(long.class)
					|| returnType.equals(float.class))
				return 0;
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		return -1;
	}

	/**
	 * Maps each queued argument to the parameter type used in the lookup. An array keeps its own
	 * class, such as short[] or String[]. A boxed primitive becomes its primitive type, so a Long
	 * becomes long. Anything else, such as a String, keeps its class. Each argument's class is
	 * read, so a null argument cannot be queued.
	 */
	private Class[] getPrimitiveTypes(final Vector v) {
		int size = v.size();
		Class[] primitiveTypeList = new Class[size];
		boolean isArray;
		Object currentObject;

		for (int i = 0; i < size; i++) {
			currentObject = v.get(i);
			isArray = currentObject.getClass().isArray();
			if (isArray)
				primitiveTypeList[i] = currentObject.getClass();
			else if (currentObject instanceof Character)
				primitiveTypeList[i] = !isArray ? Character.TYPE
						: char[].class;
			else if (currentObject instanceof Integer)
				primitiveTypeList[i] = !isArray ? Integer.TYPE : int[].class;
			else if (currentObject instanceof Boolean)
				primitiveTypeList[i] = !isArray ? Boolean.TYPE
						: boolean[].class;
			else if (currentObject instanceof Double)
				primitiveTypeList[i] = !isArray ? Double.TYPE : double[].class;
			else if (currentObject instanceof Byte)
				primitiveTypeList[i] = !isArray ? Byte.TYPE : byte[].class;
			else if (currentObject instanceof Short)
				primitiveTypeList[i] = !isArray ? Short.TYPE : short[].class;
			else if (currentObject instanceof Long)
				primitiveTypeList[i] = !isArray ? Long.TYPE : long[].class;
			else if (currentObject instanceof Float)
				primitiveTypeList[i] = !isArray ? Float.TYPE : float[].class;
			else primitiveTypeList[i] = currentObject.getClass();
		}
		return primitiveTypeList;
	}


	@Override
	public void isASRReadyToStart() {
		mainMethod(false);
	}

	@Override
	public int AbortTransaction() {
		// The open-document check is itself a dispatch. AbortTransaction is sent only when that
		// check reports true; otherwise 0 is returned without another call.
		if (isOpenedDocumentExist()) {
			return (Integer) mainMethod(false);
		}else
			return 0;
	}

	@Override
	public int BeginFiscalReceipt() {
		// While Struc.tr_eodinprogress is set, returns 0 without dispatching. doWhile repeats the
		// call until the result is something other than null, -1, -2 or -3.
		if(Struc.tr_eodinprogress) return 0;
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginFiscalLoan(String taxNumber, String refNo,
			String invoiceDate, String invoiceAmount, boolean initTranFile,
			boolean transportDocument, int commission, int commissionDepIndex,
			boolean secondCopy, String invoiceInfo) {
		if(Struc.tr_eodinprogress) return 0;
		// Queued in the order of FiscalPrinter.BeginFiscalLoan's parameters. Strings are looked up
		// as String, the boxed flags as boolean and the counts as int.
		methodParametersList.add(taxNumber);
		methodParametersList.add(refNo);
		methodParametersList.add(invoiceDate);
		methodParametersList.add(invoiceAmount);
		methodParametersList.add(new Boolean(initTranFile));
		methodParametersList.add(new Boolean(transportDocument));
		methodParametersList.add(new Integer(commission));
		methodParametersList.add(new Integer(commissionDepIndex));
		methodParametersList.add(new Boolean(secondCopy));
		methodParametersList.add(invoiceInfo);
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginFiscalEInvoice(final String taxNo, final String refNo,
			final String invoiceDate, final String invoiceAmount,
			final boolean initTranFile, final boolean transportDocument,
			final int commission, final int commissionDepIndex,
			final boolean secondCopy, final String invoiceInformation) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(taxNo);
		methodParametersList.add(refNo);
		methodParametersList.add(invoiceDate);
		methodParametersList.add(invoiceAmount);
		methodParametersList.add(new Boolean(initTranFile));
		methodParametersList.add(new Boolean(transportDocument));
		methodParametersList.add(new Integer(commission));
		methodParametersList.add(new Integer(commissionDepIndex));
		methodParametersList.add(new Boolean(secondCopy));
		methodParametersList.add(invoiceInformation);
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginFiscalEArchieve(final String taxNo, final String refNo,
			final String invoiceDate, final String invoiceAmount,
			final boolean initTranFile, final boolean transportDocument,
			final int commission, final int commissionDepIndex,
			final boolean secondCopy, final String invoiceInformation) {
		if(Struc.tr_eodinprogress) return 0;
		// Without Util.isGMP3 the call is delegated before anything is queued, so the queue is not
		// filled twice and the printer receives BeginFiscalEInvoice.
		if (!Util.isGMP3)
			return BeginFiscalEInvoice(taxNo, refNo, invoiceDate, invoiceAmount,
					initTranFile, transportDocument, commission,
					commissionDepIndex, secondCopy, invoiceInformation);

		methodParametersList.add(taxNo);
		methodParametersList.add(refNo);
		methodParametersList.add(invoiceDate);
		methodParametersList.add(invoiceAmount);
		methodParametersList.add(new Boolean(initTranFile));
		methodParametersList.add(new Boolean(transportDocument));
		methodParametersList.add(new Integer(commission));
		methodParametersList.add(new Integer(commissionDepIndex));
		methodParametersList.add(new Boolean(secondCopy));
		methodParametersList.add(invoiceInformation);
		return (Integer) mainMethod(true);
	}

	@Override
	public int logout() {
		if(Struc.tr_eodinprogress) return 0;
		Object ret = mainMethod(false);
		// A null result, such as after a failed single attempt, is reported as -1.
		return ret == null ? -1 : (Integer) ret;
	}

	@Override
	public int PrintCopyEJAndEKUDump(final String startPoint,
			final String start, final String endPoint, final String end,
			final char type, final boolean commandType) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(startPoint);
		methodParametersList.add(start);
		methodParametersList.add(endPoint);
		methodParametersList.add(end);
		methodParametersList.add(new Character(type));
		methodParametersList.add(new Boolean(commandType));
		// One attempt only: a failure is not retried, even if commandContinue would allow it.
		TryAgain = false;
		Object ret = mainMethod(false);
		return ret == null ? -1 : (Integer) ret;
	}

	@Override
	public void InitTranFile() {
		mainMethod(false);
	}

	@Override
	public int BeginFiscalInvoice(final String taxNo, final String refNo,
			final String invoiceDate, final String invoiceAmount,
			final boolean initTranFile, final boolean transportDocument,
			final int commission, final int commissionDepIndex,
			final boolean secondCopy, final String invoiceInformation) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(taxNo);
		methodParametersList.add(refNo);
		methodParametersList.add(invoiceDate);
		methodParametersList.add(invoiceAmount);
		methodParametersList.add(new Boolean(initTranFile));
		methodParametersList.add(new Boolean(transportDocument));
		methodParametersList.add(new Integer(commission));
		methodParametersList.add(new Integer(commissionDepIndex));
		methodParametersList.add(new Boolean(secondCopy));
		methodParametersList.add(invoiceInformation);
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginFiscalReceipt(final char type, final String taxNo,
			final String refNo, final String invoiceDate,
			final String invoiceAmount, final boolean initTranFile,
			final boolean transportDocument, final int commission,
			final int commissionDepIndex, final boolean secondCopy,
			final String invoiceInformation) {
		if(Struc.tr_eodinprogress) return 0;
		// The document type char goes first. The no-argument overload above sends an empty queue,
		// so the queued types decide which FiscalPrinter overload is found.
		methodParametersList.add(new Character(type));
		methodParametersList.add(taxNo);
		methodParametersList.add(refNo);
		methodParametersList.add(invoiceDate);
		methodParametersList.add(invoiceAmount);
		methodParametersList.add(new Boolean(initTranFile));
		methodParametersList.add(new Boolean(transportDocument));
		methodParametersList.add(new Integer(commission));
		methodParametersList.add(new Integer(commissionDepIndex));
		methodParametersList.add(new Boolean(secondCopy));
		methodParametersList.add(invoiceInformation);
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginFiscalDocument(final char Type, final String sData,
			final boolean printReceiptHeader, final int FeedLines,
			final int EjectLines, final String slipNo, final String taxNo) {

		// Unlike the other begin methods, this one does not check Struc.tr_eodinprogress.
		methodParametersList.add(new Character(Type));
		methodParametersList.add(sData);
		methodParametersList.add(new Boolean(printReceiptHeader));
		methodParametersList.add(new Integer(FeedLines));
		methodParametersList.add(new Integer(EjectLines));
		methodParametersList.add(slipNo);
		methodParametersList.add(taxNo);
		return (Integer) mainMethod(true);
	}

	@Override
	public int printLastDocumentCopy() {
		return (Integer) mainMethod(true);
	}

	@Override
	public int BeginNonFiscalReceipt() {
		if(Struc.tr_eodinprogress) return 0;
		return (Integer) mainMethod(true);
	}

	@Override
	public OKCFiscalPrinter.BeginReceiptInvoiceInfo BeginReceiptInvoice(
			final char DocType, final String TaxNumber,
			final String NameAndSurname, final String BusinessName,
			final String Address, final String TaxOffice,
			final String RelatedDocNo, final String RelatedDocDate,
			final String WithHoldingRate, final String ExtraCopyCount) {

		// Ten arguments, a char followed by nine strings, matched in this order.
		methodParametersList.add(new Character(DocType));
		methodParametersList.add(TaxNumber);
		methodParametersList.add(NameAndSurname);
		methodParametersList.add(BusinessName);
		methodParametersList.add(Address);
		methodParametersList.add(TaxOffice);
		methodParametersList.add(RelatedDocNo);
		methodParametersList.add(RelatedDocDate);
		methodParametersList.add(WithHoldingRate);
		methodParametersList.add(ExtraCopyCount);
		return (OKCFiscalPrinter.BeginReceiptInvoiceInfo) mainMethod(true);
	}

	@Override
	public int SetMerchantInvoiceInfo(final String TaxNumber,
			final String NameAndSurname, final String BusinessName,
			final String Address, final String TaxOffice,
			final String MersisNumber, final String PhoneNumber,
			final String SignType) {
		methodParametersList.add(TaxNumber);
		methodParametersList.add(NameAndSurname);
		methodParametersList.add(BusinessName);
		methodParametersList.add(Address);
		methodParametersList.add(TaxOffice);
		methodParametersList.add(MersisNumber);
		methodParametersList.add(PhoneNumber);
		methodParametersList.add(SignType);
		// doWhile is false, so a -1 from the printer is returned as is. Only exceptions cause
		// another attempt.
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetReceiptDocumentReport(final String StartDate,
			final String EndDate, final char DocumentType,
			final char ReportType, final String FileName) {
		methodParametersList.add(StartDate);
		methodParametersList.add(EndDate);
		// Both chars are queued as Character and looked up as char.
		methodParametersList.add(new Character(DocumentType));
		methodParametersList.add(new Character(ReportType));
		methodParametersList.add(FileName);
		return (Integer) mainMethod(false);
	}

	@Override
	public OKCFiscalPrinter.GetPaymentRemainingInfo GetPaymentRemaining(
			final int TenderType) {
		methodParametersList.add(new Integer(TenderType));
		return (OKCFiscalPrinter.GetPaymentRemainingInfo) mainMethod(false);
	}

	@Override
	public int ReportProcess(final char type, final String date,
			final String fileName) {
		methodParametersList.add(new Character(type));
		methodParametersList.add(date);
		methodParametersList.add(fileName);
		return (Integer) mainMethod(false);
	}

	@Override
	public int DisplayCustomerMessage(final String CustomerLine,
			final String CustomerMessage) {
		// Returns 0 without doing anything unless
		// Struc.ManageRolloutSituation.E10CustomerDisplayActive is set.
		if(!Struc.ManageRolloutSituation.E10CustomerDisplayActive) return 0;
		// Only lines "1" and "2" are sent, and only while Struc.tr_eodinprogress is clear. Any
		// other line, such as "3", returns 0.
		if(!Struc.tr_eodinprogress && (CustomerLine.equals("1") || CustomerLine.equals("2")) ){
			// A quiet single attempt: no retry, no on-screen message, and logging follows
			// Struc.LogCustomerDisplayProcess. mainMethod restores all three settings afterwards.
			TryAgain = false;
			ShowScreenMessage = false;
			CreateLog = Struc.LogCustomerDisplayProcess;
			methodParametersList.add(CustomerLine);
			methodParametersList.add(CustomerMessage);
			Object ret = mainMethod(false);
			return ret == null ? -1 : (Integer) ret;
		}else
			return 0;
	}

	@Override
	public int CheckTransactionDiscrepancy(final boolean getTraAmt,
			final long amount, final long discount) {
		methodParametersList.add(new Boolean(getTraAmt));
		// long values are queued as Long and looked up as long.
		methodParametersList.add(new Long(amount));
		methodParametersList.add(new Long(discount));
		Object obj = mainMethod(false);
		// Here a null result maps to 0, not to -1 as in the neighbouring wrappers.
		return obj == null ? 0 : (Integer) obj;
	}

	@Override
	public int BeginPickUpLoan(final String type) {
		methodParametersList.add(type);
		Object obj = mainMethod(false);
		// Each pick-up loan step below reports a null result as -1.
		return obj == null ? -1 : (Integer) obj;
	}

	@Override
	public int AddPickUpLoanAmount(final int currency, final int count,
			final String amount, final String desc) {
		methodParametersList.add(new Integer(currency));
		methodParametersList.add(new Integer(count));
		methodParametersList.add(amount);
		methodParametersList.add(desc);
		Object obj = mainMethod(false);
		return obj == null ? -1 : (Integer) obj;
	}

	@Override
	public int VoidPickUpLoan() {
		Object obj = mainMethod(false);
		return obj == null ? -1 : (Integer) obj;
	}

	@Override
	public int EndPickUpLoan() {
		Object obj = mainMethod(false);
		return obj == null ? -1 : (Integer) obj;
	}

	@Override
	public int PrintRecItem(final String barcodeNo, final byte vatIndex,
			final String unitNo, final double priceItem,
			final String UnitType, final double discountItem,
			final String discountName, final byte discountType,
			final String itemName, final String reserved,
			final int departmentNo) {

		// Returns 0 without printing while Struc.tr_tra_catalog is positive.
		if( Struc.tr_tra_catalog > 0) return 0;

		methodParametersList.add(barcodeNo);
		methodParametersList.add(new Byte(vatIndex));
		methodParametersList.add(unitNo);
		methodParametersList.add(new Double(priceItem));
		methodParametersList.add(UnitType);
		methodParametersList.add(new Double(discountItem));
		methodParametersList.add(discountName);
		methodParametersList.add(new Byte(discountType));
		methodParametersList.add(itemName);
		methodParametersList.add(reserved);
		methodParametersList.add(new Integer(departmentNo));
		int ret = (Integer) mainMethod(true);
		// Any non-zero result, including a negative one, sets Struc.startOfSales; a result of 0
		// clears it.
		Struc.startOfSales = (ret != 0)? true: false;
		return ret;
	}

	@Override
	public int PrintRecItemVoid(final String barcodeNo, final byte vatIndex,
			final String unitNo, final double priceItem,
			final String UnitType, final double discountItem,
			final String discountName, final byte discountType,
			final String itemName, final String reserved,
			final int departmentNo, final char textDetailChoice) {
		if( Struc.tr_tra_catalog > 0)return 0;
		methodParametersList.add(barcodeNo);
		methodParametersList.add(new Byte(vatIndex));
		methodParametersList.add(unitNo);
		methodParametersList.add(new Double(priceItem));
		methodParametersList.add(UnitType);
		methodParametersList.add(new Double(discountItem));
		methodParametersList.add(discountName);
		methodParametersList.add(new Byte(discountType));
		methodParametersList.add(itemName);
		methodParametersList.add(reserved);
		methodParametersList.add(new Integer(departmentNo));
		// The trailing char selects the FiscalPrinter overload that takes textDetailChoice.
		methodParametersList.add(new Character(textDetailChoice));
		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintRecItemAdjustment(final double discountCost,
			final String discountName, final byte VatIndex) {
		methodParametersList.add(new Double(discountCost));
		methodParametersList.add(discountName);
		methodParametersList.add(new Byte(VatIndex));
		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintRecSubTotalAdjustment(final double discountCost,
			final String discountName, final byte discountType) {
		methodParametersList.add(new Double(discountCost));
		methodParametersList.add(discountName);
		methodParametersList.add(new Byte(discountType));
		return (Integer) mainMethod(true);
	}

	@Override
	public int eftPermission(final double amount) {
		// A single attempt, with no retry after a failure.
		TryAgain = false;
		methodParametersList.add(new Double(amount));
		Object ret = mainMethod(false);
		return ret == null ? -1 : (Integer) ret;
	}

	@Override
	public int PrintRecSubTotal() {
		return (Integer) mainMethod(true);
	}
	@Override
	public int PrintRecVoid(final boolean bFiscal) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(new Boolean(bFiscal));
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintBarcode(String barcode) {
		if(Struc.tr_eodinprogress) return 0;
		// FiscalPrinter.PrintBarcode adds the [BARCODE][TYPE] prefix itself.
		methodParametersList.add(barcode);

		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintRecBlockMessage(final byte[] msgBytes) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(msgBytes);
		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintRecMessage(final String lineString, final boolean noEJ) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(lineString);
		methodParametersList.add(new Boolean(noEJ));
		return (Integer) mainMethod(true);
	}
	@Override
	public int PrintRecMessage(final String lineString, final boolean noEJ,boolean execNormal) {
		if(Struc.tr_eodinprogress) return 0;
		methodParametersList.add(lineString);
		methodParametersList.add(new Boolean(noEJ));
		// The extra boolean is what separates this overload from the two-argument one during
		// lookup.
		methodParametersList.add(new Boolean(execNormal));
		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintRecTotal(final double paymentCost,
			final String paymentName, int paymentType, final String CurType,
			final double CurAmt, final boolean dontFinish,
			final byte paymentNameType, final int foreignCurrencyCode) {


		// When the slip station reports a food card payment or Struc.FoodCard.selected is set, the
		// payment type sent is 9999, whatever the caller passed.
		if( Struc.SlipStationDefines.IsThisFoodCardPayment() || Struc.FoodCard.selected)
			paymentType = 9999;
		methodParametersList.add(new Double(paymentCost));
		methodParametersList.add(paymentName);
		methodParametersList.add(new Integer(paymentType));
		methodParametersList.add(CurType);
		methodParametersList.add(new Double(CurAmt));
		methodParametersList.add(new Boolean(dontFinish));
		methodParametersList.add(new Byte(paymentNameType));
		methodParametersList.add(new Integer(foreignCurrencyCode));
		return (Integer) mainMethod(true);
	}

	@Override
	public int EndFiscalReceiptOrDocument(final boolean bFiscal) {
		methodParametersList.add(new Boolean(bFiscal));
		return (Integer) mainMethod(true);
	}

	@Override
	public int OpenCashDrawer(final int drawer) {
		methodParametersList.add(new Integer(drawer));
		return (Integer) mainMethod(true);
	}
	@Override
	public int OpenCashDrawer() {
		return (Integer) mainMethod(true);
	}
	@Override
	public boolean getDrawerOpened() {
		Object obj = mainMethod(false);
		// A null result is reported as false.
		return obj == null ? false : (Boolean) obj;
	}

	@Override
	public int SetVATRates(final short[] arrTableVAT, final String[] vatNames) {
		// Both arrays keep their classes, short[] and String[], for the lookup.
		methodParametersList.add(arrTableVAT);
		methodParametersList.add(vatNames);
		return (Integer) mainMethod(true);
	}

	@Override
	public int SetFoodPaymentVatRates(short calculatedVat, short vatValue){
		// Each Short is looked up as short.
		methodParametersList.add(new Short(calculatedVat));
		methodParametersList.add(new Short(vatValue));
		return (Integer) mainMethod(true);
	}

	@Override
	public OKCFiscalPrinter.GetVATDistributionByDepartment GetVATDistributionByDepartment() {
		return (OKCFiscalPrinter.GetVATDistributionByDepartment) mainMethod(true);
	}

	@Override
	public int PrintReportZ() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintReportX() {
		return (Integer) mainMethod(false);
	}

	@Override
	public void continueOrExit(final String warningMessage) {
		methodParametersList.add(warningMessage);
		// void target: the null result only produces the error log line.
		mainMethod(false);
	}

	@Override
	public double[] getSalesValues() {
		return (double[]) mainMethod(false);
	}

	@Override
	public int SetHeader(String sData) {
		methodParametersList.add(sData);
		return (Integer) mainMethod(false);
	}

	@Override
	public int SetFooter(String[] lines) {
		methodParametersList.add(lines);
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintReportFM(char param, String start, String end) {
		methodParametersList.add(new Character(param));
		methodParametersList.add(start);
		methodParametersList.add(end);
		return (Integer) mainMethod(false);
	}

	@Override
	public OKCFiscalPrinter.TransactionInfo GetLastTransactionInfo() {
		OKCFiscalPrinter.TransactionInfo ti = (OKCFiscalPrinter.TransactionInfo) mainMethod(false);
		return ti;
	}

	@Override
	public void rebootOKC() {
		mainMethod(false);
	}

	@Override
	public OKCFiscalPrinter.VATInfo GetVATIndexes() {
		OKCFiscalPrinter.VATInfo vi = (OKCFiscalPrinter.VATInfo) mainMethod(false);
		return vi;
	}

	@Override
	public int Login(String userType, String userID, String userName){
		methodParametersList.add(userType);
		methodParametersList.add(userID);
		methodParametersList.add(userName);
		return (Integer) mainMethod(false);
	}

	@Override
	public int CashierPassChanged(){
		return (Integer) mainMethod(false);
	}

	@Override
	public int Login(String userType, String userID, String userName,String password){
		methodParametersList.add(userType);
		methodParametersList.add(userID);
		methodParametersList.add(userName);
		methodParametersList.add(password);
		Object ret = mainMethod(false);
		return ret == null ? -1 : (Integer) ret;
	}

	@Override
	public boolean loginAsSupervisor(){
		return (Boolean) mainMethod(false);
	}

	@Override
	public boolean isSupervisor(){
		return (Boolean) mainMethod(false);
	}

	@Override
	public int StartOfDay(){
		return (Integer) mainMethod(false);
	}

	@Override
	public int closeTransaction(){
		// Returns 0 while Struc.tr_eodinprogress is set, in which case no open-document check is
		// sent, or when the check reports no open document.
		if(!Struc.tr_eodinprogress && isOpenedDocumentExist()) {
			return (Integer) mainMethod(false);
		}else
			return 0;
	}

	@Override
	public boolean isOpenedDocumentExist(){
		return (Boolean) mainMethod(false);
	}

	@Override
	public int SetTime(String dateAndTime){
		methodParametersList.add(dateAndTime);
		return (Integer) mainMethod(false);
	}

	@Override
	public int SaveZasXML(int ZNo){
		// ZNo is autoboxed to Integer here and looked up as int.
		methodParametersList.add(ZNo);
		return (Integer) mainMethod(false);
	}

	@Override
	public String GetTime(){
		return (String) mainMethod(false);
	}

	@Override
	public int SaveLogo(String logoName,int index){
		methodParametersList.add(logoName);
		methodParametersList.add(new Integer(index));
		return (Integer) mainMethod(true);
	}

	@Override
	public int PrintLogo(int index){
		methodParametersList.add(new Integer(index));
		return (Integer) mainMethod(true);
	}

	@Override
	public OKCFiscalPrinter.AppVersionInfo GetAppVersions(){
		// Exceptions that reach this point, such as a failed cast, are logged through
		// Struc.ErrorLog and turned into a null return.
		try{
			return (OKCFiscalPrinter.AppVersionInfo) mainMethod(false);
		}catch(Exception e){
			Struc.ErrorLog(e);
			return null;
		}
	}

	@Override
	public Z_RptInfo getZreport(int len){
		// A quiet single attempt: no on-screen message and no retry.
		ShowScreenMessage = false;
		TryAgain = false;
		methodParametersList.add(new Integer(len));
		Z_RptInfo ZReport = (Z_RptInfo) mainMethod(false);
		return ZReport;
	}

	@Override
	public char GetFlag() throws Exception{
		// The Character result is unboxed to char.
		return (Character) mainMethod(false);
	}

	@Override
	public void SwitchToReceipt() {
		mainMethod(false);
	}

	@Override
	public SerialPort getPort(){
		return (SerialPort) mainMethod(false);
	}

	@Override
	public int StartOfDay(String sDate, byte bCharSet, byte bCommaPos) {
		methodParametersList.add(sDate);
		methodParametersList.add(new Byte(bCharSet));
		methodParametersList.add(new Byte(bCommaPos));
		return (Integer) mainMethod(false);
	}

	@Override
	public int StartApplicationFCU() {
		// This override dispatches to the implementor, unlike the super call in the constructor.
		return (Integer) mainMethod(false);
	}

	@Override
	public int fRecovery() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int NewEJ() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintVersionFCU() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintRecordEJ(String start, String end, char type, char ejType) {
		methodParametersList.add(start);
		methodParametersList.add(end);
		methodParametersList.add(new Character(type));
		methodParametersList.add(new Character(ejType));
		// A null result is reported as -1.
		Object ret = mainMethod(false);
		return ret == null ? -1 : (Integer) ret;
	}

	@Override
	public int PrintDetailEKUZReport(String start, String end, char type) {
		methodParametersList.add(start);
		methodParametersList.add(end);
		methodParametersList.add(new Character(type));
		return (Integer) mainMethod(false);
	}

	@Override
	public int PrintDetailReportEJ() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int WriteInitEprom(String sSerialNo, byte bDecimalNo,
			byte bPrinterType, byte bPrintingLine, byte bPrintingFreeLines) {
		// Each byte is queued as Byte and looked up as byte.
		methodParametersList.add(sSerialNo);
		methodParametersList.add(new Byte(bDecimalNo));
		methodParametersList.add(new Byte(bPrinterType));
		methodParametersList.add(new Byte(bPrintingLine));
		methodParametersList.add(new Byte(bPrintingFreeLines));
		return (Integer) mainMethod(false);
	}

	@Override
	public int WriteNewEprom(String sSerialNo, byte bDecimalNo,
			byte bPrinterType, double dSalesTotal, double dVatTotal, int iZNo) {
		methodParametersList.add(sSerialNo);
		methodParametersList.add(new Byte(bDecimalNo));
		methodParametersList.add(new Byte(bPrinterType));
		methodParametersList.add(new Double(dSalesTotal));
		methodParametersList.add(new Double(dVatTotal));
		methodParametersList.add(new Integer(iZNo));
		return (Integer) mainMethod(false);
	}

	@Override
	public int PutEjSequenceNo(int EjNo) {
		methodParametersList.add(new Integer(EjNo));
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetReportX() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetReportFM(int start, int end) {
		methodParametersList.add(new Integer(start));
		methodParametersList.add(new Integer(end));
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetTotal() {
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetStatusFCU(int statusByte) {
		methodParametersList.add(new Integer(statusByte));
		return (Integer) mainMethod(false);
	}

	@Override
	public int GetDumpEPROM(int iOffSet, int iLenData) {
		methodParametersList.add(new Integer(iOffSet));
		methodParametersList.add(new Integer(iLenData));
		return (Integer) mainMethod(false);
	}

	@Override
	public int SetTender(double paymentCost, String paymentName,
			byte paymentType, String CurType, double CurAmt,
			boolean dontFinish, int foreignCurrencyCode) {
		// paymentType is a byte here, so this lookup needs a byte parameter, while PrintRecTotal
		// sends an int.
		methodParametersList.add(new Double(paymentCost));
		methodParametersList.add(paymentName);
		methodParametersList.add(new Byte(paymentType));
		methodParametersList.add(CurType);
		methodParametersList.add(new Double(CurAmt));
		methodParametersList.add(new Boolean(dontFinish));
		methodParametersList.add(new Integer(foreignCurrencyCode));
		return (Integer) mainMethod(true);
	}

	@Override
	public int RecallAllCommands(boolean callFirstCommand) {
		// The argument is overwritten, so FiscalPrinter.RecallAllCommands receives true whatever
		// the caller passes.
		callFirstCommand = true;
		methodParametersList.add(new Boolean(callFirstCommand));
		return (Integer) mainMethod(true);
	}

	@Override
	public int UpdateApplicationFCU(String updateFileName) {
		// doWhile is false, so the update is sent again only after an exception that is retried.
		methodParametersList.add(updateFileName);
		return (Integer) mainMethod(false);
	}
}
