package com.talmeno.asr;

import java.util.Arrays;

/**
 * Group 7: tenders. A tender line pays the amount typed (or the whole balance) with tender
 * itm.tnd (the act's spc when given); tender 1 is cash. Booked on register 10+tnd/1, written
 * as a 'T' record (code and sub-code: the tender's two digits; the change negative on tender 1)
 * and printed.
 * The card, BKM, MoneyPay, Hediyemo and product-financing flows take the payment first when
 * the tender is theirs. The current transaction's records are in lTRA (layout in Itmdc).
 */
class GdTndrs extends Action
{
	/** the LCS message prefix */
	static String lcsHead(String head)
	{
		return (lcs_http ? "" : "S:") + head;
	}

	/** sends an LCS message, gives the reply or null */
	static String lcsSend(String msg)
	{
		ErrorLog(msg);
		tcpio.init(' ').push(msg + lcs_postfix);
		if (tcpio.SendReceive() > 0)
			return tcpio.pb.toString();
		return null;
	}

	static String lcsIds()
	{
		return editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~" + editNum(ctl.tran, 4) + "~"
			+ editNum(ctl.ckr_nbr, 3) + "~20" + ctl.date + editNum(ctl.time, 6);
	}

//**** INPUT CHECKS

	/** true when input.pb holds digits only; a '.' or ',' is refused with info 8 */
	static boolean checkNumberIncludeDot()
	{
		return digitsOnly(8);
	}

	/** true when the typed amount holds digits only; a decimal point is refused with info 4 */
	static boolean checkAmountIncludeDot()
	{
		return digitsOnly(4);
	}

	private static boolean digitsOnly(int info)
	{
		String s = input.pb.trim();
		for (int ind = 0; ind < s.length(); ind++)
			if (!Character.isDigit(s.charAt(ind))) {
				panel.clearLink(Mnemo.getInfo(info), 1);
				input.reset("");
				return false;
			}
		return true;
	}

	/** minor units as text with point before the last two digits: "1250" gives "12.50" */
	static String convertValueWithDot(String value, char point)
	{
		long amt = Long.parseLong(value.trim());
		return (amt < 0 ? "-" : "") + editDec(Math.abs(amt), 2, point).trim();
	}

	/** a screen line: name and amount */
	static String TenderInfoLine(String name, long amount)
	{
		return rightFill(name.trim(), 22, ' ') + editMoney(0, amount).trim() + "\n";
	}

//**** SEARCHES IN THE TRANSACTION RECORDS

	/** the count of a record (a weighed line counts 1), with its sign */
	static long idcCount(String rec)
	{
		long cnt = rec.charAt(64) == '.' ? 1 : Long.parseLong(rec.substring(60, 64));
		return rec.charAt(59) == '-' ? -cnt : cnt;
	}

	static long idcAmount(String rec)
	{
		long amt = Long.parseLong(rec.substring(69, 78).replace(' ', '0'));
		return rec.charAt(68) == '-' ? -amt : amt;
	}

	/** the value of an item line: count (or grams) times the unit price */
	static long idcValue(String rec)
	{
		long price = Math.abs(idcAmount(rec));
		if (rec.charAt(64) == '.')
			return (rec.charAt(59) == '-' ? -1 : 1) * roundBy(price * Long.parseLong(rec.substring(60, 64) + rec.substring(65, 68)), 1000);
		return idcCount(rec) * price;
	}

	/**
	 * Sums the item ('S') and cheque/tender ('d', 'T', 'C') records of searchedItem.barcode in the
	 * running transaction into searchedItem. 0 when found, 1 when not, -1 on a read error.
	 */
	static int MCK__DoIDCSearch()
	{
		IDC_SEARCH_INFO inf = searchedItem;
		String key = inf.barcode.trim();
		boolean found = false;
		inf.quantity = 0;
		inf.tenderTotal = 0;
		inf.uiTenderCount = 0;
		try {
			for (int rec = 0; lTRA.read(++rec) > 0;) {
				String pb = lTRA.pb;
				if (pb.length() < 78 || !pb.substring(43, 59).trim().equals(key))
					continue;
				char type = pb.charAt(32);
				if (type == 'S') {
					found = true;
					inf.quantity += idcCount(pb);
					inf.perItemPrice = Math.abs(idcAmount(pb));
				} else if (type == 'd' || type == 'T' || type == 'C') {
					found = true;
					inf.uiTenderCount++;
					inf.tenderTotal += idcAmount(pb);
				}
			}
		} catch (Exception e) {
			ErrorLog(e);
			return -1;
		}
		return found ? 0 : 1;
	}

	static boolean DoIDCSearchForMM(String plu, long amount)
	{
		return DoIDCSearchForMM(plu, amount, false);
	}

	/**
	 * True when item plu is sold in the transaction (net count above 0) for at least amount;
	 * keep leaves the sums in searchedItem, else it is restored.
	 */
	static boolean DoIDCSearchForMM(String plu, long amount, boolean keep)
	{
		IDC_SEARCH_INFO old = searchedItem;
		searchedItem = new IDC_SEARCH_INFO();
		searchedItem.barcode = plu;
		boolean sold = MCK__DoIDCSearch() == 0 && searchedItem.quantity > 0
			&& searchedItem.quantity * searchedItem.perItemPrice >= Math.abs(amount);
		if (keep) {
			old.quantity = searchedItem.quantity;
			old.perItemPrice = searchedItem.perItemPrice;
			old.tenderTotal = searchedItem.tenderTotal;
		}
		searchedItem = old;
		return sold;
	}

	/** the discount of an item cheque: the sold item's unit price, else chkAmount */
	static long MCK__GetCheckDiscount(long chkAmount, String number, String barcode)
	{
		IDC_SEARCH_INFO old = searchedItem;
		searchedItem = new IDC_SEARCH_INFO();
		searchedItem.barcode = barcode;
		if (MCK__DoIDCSearch() == 0 && searchedItem.quantity > 0)
			chkAmount = searchedItem.perItemPrice;
		searchedItem = old;
		return chkAmount;
	}

	/**
	 * Spreads amount over the items sold in the transaction in proportion to their amounts (the
	 * last item takes the rounding rest).
	 */
	static void GetCaprazItems(DiscountedItems items, String dscCode, long amount)
	{
		java.util.LinkedHashMap<String, Long> sold = new java.util.LinkedHashMap<>();
		for (int rec = 0; lTRA.read(++rec) > 0;) {
			String pb = lTRA.pb;
			if (pb.length() < 78 || pb.charAt(32) != 'S')
				continue;
			try {
				sold.merge(pb.substring(43, 59).trim(), idcValue(pb), Long::sum);
			} catch (NumberFormatException e) {
				ErrorLog(e);
			}
		}
		sold.values().removeIf(v -> v <= 0);
		long total = 0, rest = Math.abs(amount);
		for (long v : sold.values())
			total += v;
		int left = sold.size();
		for (java.util.Map.Entry<String, Long> e : sold.entrySet()) {
			long part = --left == 0 ? rest : Math.abs(amount) * e.getValue() / total;
			rest -= part;
			items.AddDiscount(e.getKey(), part, 0, 0, 0, dscCode);
			items.lngItemAmount[items.DiscountCount - 1] = e.getValue();
			items.ItemTotals += e.getValue();
			items.TotalDiscount += part;
		}
	}

//**** DISCOUNT CHEQUES

	/** the cheque table entry of a cheque's prefix (tr_dscc, first digit or 3 digits), else null */
	private static TR_dscc chequeDef(String chk)
	{
		for (int ind = 0; ind < 16; ind++) {
			TR_dscc d = tr_dscc[ind];
			if (d == null || d.prf == 0)
				continue;
			if (chk.startsWith(String.valueOf(d.prf)))
				return d;
		}
		return null;
	}

	/** 0 for a cheque whose prefix is authorized at the LCS (iTRPXActive), 1 otherwise */
	static int MCK__IsUncontrolled(String chk)
	{
		TR_dscc d = chequeDef(chk.trim());
		return d != null && d.iTRPXActive > 0 ? 0 : 1;
	}

	/** tells the LCS that cheque chk is used in this transaction (MC01) */
	static void MCK__InformCheckUsed(String chk)
	{
		if (chk == null || chk.trim().length() == 0)
			return;
		String reply = lcsSend(lcsHead("MC01") + "~" + cus.number + "~" + chk.trim() + "~" + editNum(tra.amt, 12) + "~" + lcsIds());
		ErrorLog("MC01 reply:" + reply);
	}

	/** the item code behind a scrambled cheque barcode: the digits as printed (no scrambling rule is configured) */
	static char[] MCK__Unscramble(char[] plu)
	{
		return Arrays.copyOf(plu, plu.length);
	}

	/** amount of a cheque: digits 8..11 of the 13-digit code in minor units (as DiscountCheque builds it), 0 when invalid */
	static long GetMigCekAmount(String data)
	{
		data = data.trim();
		if (data.length() != 13 || (data.charAt(12) & 0x0f) != tr_CheckDigit(data, 13, 3))
			return 0;
		try {
			return Long.parseLong(data.substring(8, 12));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** amount of a new-type cheque: digits 8..11 in whole units */
	static long GetMigNewCekAmount(String data)
	{
		return GetMigCekAmount(data) * 100;
	}

//**** PAYMENT TYPES

	static boolean checkEGiftCard()
	{
		return itm != null && itm.tnd > 0 && itm.tnd < tnd.length && Arrays.equals(tnd[itm.tnd].tr_eft_type, E_GIFT_CARD);
	}

	static boolean checkHopiPayment()
	{
		return itm != null && itm.tnd > 0 && itm.tnd < tnd.length && new String(tnd[itm.tnd].tr_eft_type).equals(HOPI_PAYMENT_TYPE);
	}

	/** false when the chosen tender is the e-wallet with sub-payments, which asks its own input */
	static boolean controlNewSubPaymentTypes()
	{
		try {
			return !(BkmExpressOperation.paymentNo_BKM > 0 && itm.tnd == BkmExpressOperation.paymentNo_BKM
				&& itm.tr_iTenderOption == 0 && BKMPayment.EWalletActive
				&& BKMPayment.EWalletSubPaymentsDefined());
		} catch (Exception e) {
			ErrorLog(e);
			return true;
		}
	}

	/** the e-gift card LCS message head~mode~card~amount for eGiftCardNumber */
	static void createEGiftLCSMessage(String head, String mode, int amount)
	{
		String reply = lcsSend(lcsHead(head) + "~" + mode + "~" + eGiftCardNumber + "~" + editNum(Math.abs(amount), 12) + "~" + lcsIds());
		ErrorLog(head + " reply:" + reply);
	}

	/** the closing LCS message of a money loading for companies (mode 0 sale, 1 void) */
	void CreateLCSMessages_LoadingMoneyForCompanies(String head, boolean sale)
	{
		LoadingMoneyForCompanies lm = LoadingMoneyForCompanies;
		String reply = lcsSend(lcsHead(head) + "~" + (sale ? "0" : "1") + "~" + lm.CustomerCardNumber + "~" + lm.CardBarcode
			+ "~" + lm.ProductBarcode + "~" + lm.ProductAmount + "~" + lcsIds());
		ErrorLog(head + " reply:" + reply);
	}

	/** the VAT blocks ('V' code2 5) of the transaction for a manual invoice with service charge */
	static void createIDCVATBlockForInvoiceServiceCharge()
	{
		for (int ind = 0; ind < vat.length; ind++) {
			int rec = reg.find(7, 11 + ind);
			if (rec < 1 || reg.sales[rec - 1][0].isZero())
				continue;
			Sales sls = reg.sales[rec - 1][0];
			Itmdc.IDC_write('V', ind, 5, "", sls.items, sls.total);
		}
	}

	static void showInvoiceServiceChargeMessage(long invoice, long charge)
	{
		panel.display(1, rightFill("FATURA", 8, ' ') + editMoney(0, invoice));
		panel.display(2, rightFill("HiZMET", 8, ' ') + editMoney(0, charge));
		cusDisplay(0, rightFill("TOPLAM", 8, ' ') + editMoney(0, invoice + charge));
	}

	/** online refund: only total - used may be refunded with this payment; 99 */
	static int showAmountOverflowMessage(int total, int used)
	{
		panel.clearLink("BU ODEME TURUNDEN EN FAZLA\n" + editMoney(0, total - used).trim() + "\niADE ALINABiLiR", 1);
		input.key = 11;
		return 99;
	}

	/** a failed special payment; from the second on (online refund) chargeback may be used */
	static void UpdatePaymentErrorCount(int count)
	{
		ErrorLog("Basarisiz odeme sayisi : " + count);
		if (onlineRefundflag && count >= 2)
			panel.clearLink("ODEME " + count + " KEZ ALINAMADI.\nCHARGEBACK ODEMESi KULLANILABiLiR.", 1);
	}

	/** the used amounts of an online refund from the tender totals of the transaction */
	static void UpdatePaymentTotalsOnOfflineRefund()
	{
		OnlineRefund or = onlineRefund;
		or.kullanilanNakitOdeme = or.kullanilanKrediOdeme = or.kullanilanHopiOdeme = 0;
		or.kullanilanBkmExpressOdeme = or.kullanilanSanalKrediKartOdeme = 0;
		for (int ind = 0; ++ind < tnd.length;) {
			int rec = reg.findTnd(ind, 1);
			if (rec < 1)
				continue;
			int amt = (int) -reg.sales[rec - 1][0].total;
			String type = new String(tnd[ind].tr_eft_type);
			if (ind == 1)
				or.kullanilanNakitOdeme += amt;
			else if (ind == BkmExpressOperation.paymentNo_BKM)
				or.kullanilanBkmExpressOdeme += amt;
			else if (type.equals(BkmExpressOperation.paymentName_SKK))
				or.kullanilanSanalKrediKartOdeme += amt;
			else if (type.equals(HOPI_PAYMENT_TYPE))
				or.kullanilanHopiOdeme += amt;
			else if (tnd[ind].tr_eft > 0)
				or.kullanilanKrediOdeme += amt;
		}
	}

	/** the collection menu (TRCT lines: number 2 digits, text); sets tr_tra_catalog, 0 when left */
	static void TRCT__DisplayMainMenu()
	{
		StringBuilder def = new StringBuilder();
		for (int ind = 0; ind < 16; ind++) {
			String s = tr_ct[ind].szNumber;
			if (s != null && s.trim().length() > 2)
				def.append(s.substring(0, 2)).append('-').append(editTxt(s.substring(2).trim(), 19));
		}
		tr_tra_catalog = def.length() == 0 ? 0 : MigEFT.TR__DisplayMenuEx(Mnemo.getMenu(60), "SECIMINIZ", def.toString());
	}

	/** a typed value (digits only) for prompt, null when left with ESC */
	static String askValue(String text, String prompt, int max, int dec)
	{
		for (;;) {
			MsgDlg dlg = new MsgDlg("\n \n" + text + "\n \n", prompt);
			input.init(0, max, 1, dec);
			dspLine.init(prompt).show(1);
			dlg.show("");
			if (input.key == 27 || input.key == 11)
				return null;
			if (input.key == 13 && input.pb.trim().length() > 0 && checkNumberIncludeDot())
				return input.pb.trim();
		}
	}

	/**
	 * Credit card debt payment (collection 95): card number and amount are authorized at the
	 * LCS (KK00), then the amount becomes the transaction's balance. 0 when done.
	 */
	static int CreditCardPayment()
	{
		String card = askValue("KREDi KARTI NUMARASI", "KART NO :", 16, 0);
		if (card == null || card.length() != 16 || tr_CheckDigit(card, 16, 1) != (card.charAt(15) & 15))
			return card == null ? 23 : 31;
		String value = askValue("ODENECEK TUTAR", Mnemo.getText(35), 8, 0);
		if (value == null)
			return 23;
		long amt = Long.parseLong(value);
		String reply = lcsSend(lcsHead("KK00") + "~" + card + "~" + editNum(amt, 12) + "~" + lcsIds());
		if (reply == null)
			return 66;
		if (!reply.trim().startsWith("KK00~V~0") && !reply.trim().startsWith("S:KK00~V~0"))
			return 38;
		ecn.credit = card;
		tra.amt = tra.bal = amt;
		prtLine.init(Mnemo.getText(31)).upto(40, card.substring(0, 6) + "******" + card.substring(12)).book(3);
		prtLine.init(Mnemo.getText(35)).upto(40, editMoney(0, amt)).book(3);
		return 0;
	}

	/** aborts the running transaction; 0 when done */
	int abortProcess()
	{
		prtAbort(23);
		tra.mode = 2;
		return GdRegis.prt_trailer(2);
	}

//**** TENDER LINE

	/** tender ind is in use: it has its register 10+ind/1 */
	static boolean tnd_valid(int ind)
	{
		return ind > 0 && ind < tnd.length && reg.findTnd(ind, 1) > 0;
	}

	/** the text of tender ind: its own, else the text of its register */
	static String tnd_text(int ind)
	{
		if (tnd[ind].text != null && tnd[ind].text.trim().length() > 0)
			return tnd[ind].text;
		lREG.read(reg.findTnd(ind, 1), -1);
		return lREG.text;
	}

	/** home currency amount of fc units of tender ind */
	static long fc2hc(int ind, long fc)
	{
		TndMedia t = tnd[ind];
		if (t.rate == 0 || t.unit == 0)
			return fc;
		return java.math.BigDecimal.valueOf(fc).multiply(java.math.BigDecimal.valueOf(t.rate))
			.movePointLeft(4 + t.dec - tnd[0].dec)
			.divide(java.math.BigDecimal.valueOf(t.unit), 0, java.math.RoundingMode.HALF_UP).longValue();
	}

	/** prints the tender line of itm (amount itm.amt, tender itm.tnd) on receipt and journal */
	static void tnd_print()
	{
		TndMedia t = tnd[itm.tnd];
		String name = t.szTndName != null && t.szTndName.trim().length() > 0 ? t.szTndName : tnd_text(itm.tnd);
		if (fpManager != null)
			fpManager.PrintRecTotal(Math.abs(itm.amt), name.trim(), itm.tnd == 1 ? 0 : 3, "1", 0, Math.abs(itm.amt) < Math.abs(tra.bal), (byte) 0xA5, 0);
		else
			prtLine.init(name).upto(40, editMoney(0, itm.amt)).book(3);
		if (itm.number.trim().length() > 0 && t.tr_eft > 0)
			prtLine.init(' ').push(Mnemo.getText(31)).upto(40, itm.number.trim()).book(2);
		Itmdc.IDC_write('T', itm.tnd / 10, itm.tnd % 10, itm.number, itm.cnt, itm.amt);
	}

	/** the payment of the special flows owning tender itm.tnd; 0 when paid or none applies */
	static int flow_payment()
	{
		if (MoneyPay.isPaymentActive() && MoneyPay.isThisPayment()) {
			if (!MoneyPay.checkPayment() || !MoneyPay.takePayment())
				return MoneyPay.processFailed();
			MoneyPay.updatePaymentInfo(); // agreement numbers, slips, the summary (MTPF)
			return 0;
		}
		if (SocialCard.isThisPayment()) {
			if (!SocialCard.PaymentProcess())
				return SocialCard.ProcessFailed();
			SocialCard.UpdatePaymentInfo(); // agreement numbers, the slip, the summary (MISTHF)
			return 0;
		}
		if (PFinancing.isThisPayment()) {
			if (!PFinancing.checkPaymentSituation() || !PFinancing.mainProcesses())
				return PFinancing.processFailed();
			PFinancing.updatePaymentInfo(); // the slip, the summary (MUFF, MUGF in a return)
			return 0;
		}
		if (BkmExpressOperation.odemeTipi_BKM())
			return BKMPayment.MainProcess();
		if (Moneybox.MBcontrols.payment() || Moneybox.MBcontrols.subPayment())
			return Moneybox.query();
		if (itm.tnd == EpsTender)
			EpsTender_AltOdemeTipi = itm.tr_iTenderOption % 100;
		if (hediyemoNewFlow.isActive() && itm.tnd == EpsTender && EpsTender_AltOdemeTipi == EpsTender_Hediyemo) {
			boolean paid = hediyemoNewFlow.takePayment();
			hediyemoNewFlow.updatePaymentInfo(); // the slips kept, the closing MEDF with the result
			return paid ? 0 : 7;
		}
		if (tnd[itm.tnd].tr_eft_type[1] == 'H')
			return MigEFT.Authorize(itm.amt);
		if (MigEFT.GetTenderIndex(itm.tnd) >= 0 && !ykbpos.isD8Enabled) {
			int sts = D10PosOperations.d10PosOperations.payment(itm.amt);
			// the terminal's answer fills the next card payment slot (automatic tenders count theirs before)
			if (sts == 0 && !IsThisOtomaticPayment)
				MigEFT.IncrementPaymentCnt();
			return sts;
		}
		// the serial bank terminal (the card it reads, the authorisation, the slips it sends, as
		// SocialCardProcesses), else the EFT server
		if (MigEFT.GetTenderIndex(itm.tnd) >= 0 && ykbpos.isAvailable())
			try {
				ykbpos.SwitchPos(-1);
				ykbpos.SendMessage(0x61, ykbpos.Trigger("CC", 0));
				if (ykbpos.ReceiveMessage(ykbpos.getTimeOut("BIL")) != 0)
					return 38;
				ecn.credit = ykbpos.ParseCardMessage(ykbpos.ReturnData).CardNumber.trim();
				// the payment menu (installments, points) sets the request type and count the authorisation sends
				if (MigEFT.GEFT__CheckSpecialSale(ecn.credit, itm.amt) != 0) {
					ykbpos.SendAck(4);
					return 38;
				}
				int sts = MigEFT.Authorize(itm.amt), slips = 0;
				while (sts == 0 && ykbpos.isMoneyPos() && ykbpos.ReceiveMessage(POSTimeout) == 0) {
					ykbpos.SendAck(6);
					posSlips.add(ykbpos.ParsePrintMessage(ykbpos.ReturnData));
					slips++;
				}
				if (sts == 0 && ykbpos.isMoneyPos() && slips == 0)
					MigEFT.KeepNotPrintedSlip(); // no slip came: asked again at the trailer
				posSlips.SaveLastSlip();
				posSlips.EndTran();
				itm.number = ecn.credit;
				return sts;
			} catch (Exception e) {
				ErrorLog(e);
				return 38;
			}
		if (MigEFT.GetTenderIndex(itm.tnd) >= 0)
			return MigEFT.Authorize(itm.amt);
		return 0;
	}

	/** a tender may give change (in cash): cash and foreign currency ('D') in a sale */
	static boolean tnd_change(int ind)
	{
		return (ind == 1 || tnd[ind].type == 'D') && tra.bal > 0;
	}

	/**
	 * Pays with tender spc (itm.tnd when 0) the amount typed in the tender's currency, or the
	 * whole balance. 0 when booked; the transaction ends when the balance is reached.
	 */
	@Override
	int action3(int spec)
	{
		int sts;
		if (spec > 0)
			itm.tnd = spec;
		int ind = itm.tnd;
		if (!tnd_valid(ind))
			return 8;
		if (!tra.isActive() || tra.bal == 0)
			return 7;
		long amt = input.num > 0 ? fc2hc(ind, input.scanNum(input.num)) : tra.bal;
		if (tra.bal < 0 && amt > 0)
			amt = -amt;
		if (amt == 0)
			return 8;
		if (Math.abs(amt) > Math.abs(tra.bal) && !tnd_change(ind))
			return 46;
		for (int i = 0; i < trtndm.length; i++)
			if (trtndm[i] != null && trtndm[i].pm == ind && trtndm[i].limit > 0 && Math.abs(amt) > trtndm[i].limit)
				return 34;
		if (paymentControl.isActive() && (sts = paymentControl.paymentControl(ind, itm.tr_iTenderOption, amt)) > 0)
			return sts;
		itm.amt = itm.pos = amt;
		if (itm.cnt == 0)
			itm.cnt = 1;
		if (SocialCard.isThisSocialCardLoading() && !(SocialCard.ControlUsablePaymentsOnLoading(tr_tra_catalog == SocialCard.MONTHLY_LOADING_NUMBER
				? SocialCard.usablePaymentsOnMonthlyLoading : SocialCard.UsablePaymentsOnLoading) && SocialCard.ControlPaymentAmountOnLoading())
				|| asisCardLoading.isThisAsisCardLoading() && !asisCardLoading.ControlPaymentAmountOnLoading())
			return 5; // a card loading is paid whole, by a tender it allows
		if ((sts = flow_payment()) > 0)
			return sts;
		if (NewInvoiceFlow.Active())
			NewInvoiceFlow.UpdateIDC(); // the invoice's corporation, subscriber, reference and date (y records)
		amt = itm.amt;
		long change = Math.abs(amt) > Math.abs(tra.bal) ? amt - tra.bal : 0;
		accumReg(10 + ind, 1, 1, amt);
		tnd_print();
		tra.bal -= amt;
		if (ind == 1)
			ctl.money += amt;
		if (change != 0) {
			Moneybox.transfer(Moneybox.TRANSFER_CONTROL); // a customer's change part into the moneybox
			accumReg(11, 1, 0, -change);
			ctl.money -= change;
			tra.bal = 0;
			if (fpManager == null)
				prtLine.init(Mnemo.getText(27)).upto(40, editMoney(0, change)).book(3);
			Itmdc.IDC_write('T', 0, 1, "", 0, -change);
		}
		if (tra.bal != 0) {
			dspLine.init(Mnemo.getText(26)).upto(20, editMoney(0, tra.bal)).show(1);
			showTotal(26);
			itm = new Itemdata();
			itm.tnd = 1;
			event.nxt = event.alt;
			return 0;
		}
		if (SocialCard.isThisSocialCardLoading() || asisCardLoading.isThisAsisCardLoading()) { // paid: the card is loaded, a failed load gives the payment back (prt_trailer)
			SocialCard.LoadingPaymentNumber = asisCardLoading.LoadingPaymentNumber = ind;
			SocialCard.LoadingPaymentName = asisCardLoading.LoadingPaymentName = tnd_text(ind).trim();
			if (asisCardLoading.isThisAsisCardLoading())
				asisCardLoading.LoadingProcessSecondStep();
			else if (tr_tra_catalog == SocialCard.MONTHLY_LOADING_NUMBER)
				SocialCard.monthlyLoadingProcessSecondStep();
			else
				SocialCard.LoadingProcessSecondStep();
		}
		DevIo.drwPulse(0);
		dspLine.init(Mnemo.getText(change != 0 ? 27 : 25)).upto(20, editMoney(0, change != 0 ? change : amt)).show(1);
		tra.mode = 1;
		GdTrans.tra_balance(); // the balance due again: vat_auto books its difference to tra.amt (paid, tra.bal is 0)
		GdTrans.tra_total();
		event.nxt = 70;
		return GdTrans.tra_finish();
	}

	/** tender menu line (act 75): chooses tender spc, pays at once when an amount is typed */
	@Override
	int action5(int spec)
	{
		if (!tnd_valid(spec))
			return 8;
		itm.tnd = spec;
		itm.tr_iTenderOption = 0;
		if (input.num > 0)
			return action3(spec);
		dspLine.init(tnd_text(spec)).upto(20, tnd[spec].rate > 0 && tnd[spec].unit > 0 ? editMoney(spec, tnd[spec].hc2fc(tra.bal)) : editMoney(0, tra.bal)).show(1);
		return 0;
	}

	/** clears the tender in progress (tender 1, no option) and shows the balance; 0 */
	static int tnd_clear()
	{
		itm = new Itemdata();
		itm.tnd = 1;
		tr_tender_clear = 0;
		dspLine.init(Mnemo.getText(26)).upto(20, editMoney(0, tra.bal)).show(1);
		showTotal(26);
		return 0;
	}

	/**
	 * the collections and sales run by the LCS flows: 91 multi-card loading, 92 digital products, 93 invoice collection, 94 Asis and
	 * 98 Istanbulkart loading, 96 MoneyPay loading (the collection menu's numbers) or TL top-up (TLDRM, menu 300 item 8), 120 quick
	 * products - PNR (menu 120)
	 */
	@Override
	int action9(int spec)
	{
		if (spec == 93 || spec == NewInvoiceFlow.SPEC)
			return NewInvoiceFlow.StartProcesses() ? 0 : 5;
		if (spec == NewLoadingMoneyFlow.CATALOG_NUMBER)
			return NewLoadingMoneyFlow.StartProcesses() ? 0 : 5;
		if (spec == DigiProdLoading.LOADING_NUMBER)
			return DigiProdLoading.loadingProcesses() ? 0 : 5;
		if (spec == SocialCard.LOADING_NUMBER) // Istanbulkart loading, or its subscription (collection 90)
			return (tr_tra_catalog == SocialCard.MONTHLY_LOADING_NUMBER ? SocialCard.monthlyLoadingProcessFirstStep() : SocialCard.LoadingProcessFirstStep()) ? 0 : 5;
		if (spec == asisCardLoading.LOADING_NUMBER)
			return asisCardLoading.LoadingProcessFirstStep() ? 0 : 5;
		if (spec == 96 && loadingTLNewFlow.PROJECT_ACTIVE && tr_tra_catalog == 0)
			return loadingTLNewFlow.startProcesses();
		if (spec == MoneyPay.LOADING_SPEC && MoneyPay.isLoadingSelected())
			return MoneyPay.loadingProcesses() ? 0 : 5;
		if (spec == PNRSales.SPEC)
			return PNRSales.start();
		return 7;
	}

	/** clear tender */
	@Override
	int action0(int spec)
	{
		return tnd_clear();
	}
}
