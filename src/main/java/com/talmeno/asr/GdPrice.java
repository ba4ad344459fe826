package com.talmeno.asr;

import java.util.Calendar;

/**
 * Group 5: item look-up and entry.
 * The item file lPLU (hash, key 16) holds 78 character records: number 16, department 4 (editKey),
 * flag 2 hex (bit 1: weighed), site 1, VAT 1, mmt 2, type 2, unit 4, link 4, text 20, tax-back 1,
 * 4 free, alternate price 8, spec 1, price 8. An '@' at column 36 makes the record an alias: the
 * number at column 40 is the item. Departments: lDPT, their texts as items "D" + key.
 * Preselections kept in itm until the next item: qty (action1), weight prm/dec (action4), price
 * (action5), spf1 1 error correct, 2 void, 4 return (action0).
 * acts: 50 preselect, 51 quantity, 52 sell, 53 price look-up, 54 weight, 55 price, 56 department,
 * 57 prepaid card.
 */
class GdPrice extends Action
{
	/** the entry time (minutes since 1970) and the barcode of the parking ticket sold */
	static long mParkEntry;
	static String mParkNumber = "";

	static void itm_check()
	{
		if (itm == null)
			itm = new Itemdata();
	}

	/**
	 * Reads the item nbr into plu: 0 when found, 27 when not, -1 on a read error, -4 for an alias of
	 * an alias, -5 for a faulty record.
	 */
	static int src_plu(String nbr)
	{
		String key = editTxt(nbr.trim(), 16), first = key;
		for (int sts;;)
		{
			if ((sts = lPLU.find(key, -1)) < 1)
			{
				if (ctl.lan > 2)
					return sts < 0 ? -1 : 27;
				if ((sts = lPLU.find(key, 0)) < 1)
					return sts < 0 ? -1 : 27;
			}
			if (lPLU.pb.length() < 78)
				return -5;
			if (lPLU.pb.charAt(36) != '@')
				break;
			if (!key.equals(first))
				return -4;
			key = tra.res > 0 && dci != null ? dci.number : lPLU.skip(40).scan(16);
		}
		Itemdata p = new Itemdata();
		try
		{
			p.number = lPLU.scan(16);
			p.dpt_nbr = lPLU.scanKey(4);
			p.flag = lPLU.scanHex(2);
			p.sit = lPLU.scanNum(1);
			p.vat = lPLU.scanNum(1);
			p.mmt = lPLU.scanDecString(2);
			p.ptyp = lPLU.scan(2);
			p.unit = lPLU.scanNum(4);
			p.link = lPLU.scanNum(4);
			p.text = lPLU.scan(20);
			p.taxback = lPLU.scan();
			p.alt_price = lPLU.skip(4).scanNum(8);
			p.spec = lPLU.scan();
			p.price = lPLU.scanNum(8);
		}
		catch (NumberFormatException e)
		{
			lPLU.error(e, true);
			return -5;
		}
		p.dpt = dpt.find(p.dpt_nbr);
		p.sdpt_nbr = editKey(p.dpt_nbr, 4);
		p.eanupc = nbr.trim();
		plu = p;
		return 0;
	}

	/** reads department key into dlu: 0, or 28 when the department is not in the file */
	static int src_dpt(int key)
	{
		int rec = dpt.find(key);
		if (rec < 1)
			return 28;
		Itemdata d = new Itemdata();
		Itemdata save = plu;
		if (src_plu("D" + editKey(key, 4)) == 0)
			d = plu;
		plu = save;
		d.dpt = rec;
		d.dpt_nbr = key;
		d.number = "SD          " + editKey(key, 4);
		if (d.text.trim().length() == 0)
			d.text = Mnemo.getText(6) + editKey(key, 4);
		dlu = d;
		return 0;
	}

	/**
	 * Finds the item of the code in input.pb into plu, taking the weight or price an in-store code
	 * carries (special EAN rules 'W' and 'P': mask digits and 'X' make the item, 'W'/'P' the value).
	 */
	static int scan_ean()
	{
		String code = input.pb.trim();
		String txt16 = editTxt(code, 16);
		for (char rule : new char[] {'W', 'P'})
		{
			String line = ean_special(rule, txt16);
			if (line == null)
				continue;
			StringBuilder key = new StringBuilder();
			long val = 0;
			for (int ind = 0; ind < 16; ind++)
			{
				char m = line.charAt(4 + ind), c = txt16.charAt(ind);
				if (m == rule)
				{
					val = val * 10 + (c & 15);
					key.append('0');
				}
				else if (Character.isDigit(m) || m == 'X')
					key.append(c);
			}
			int sts = src_plu(key.toString());
			if (sts == 0 && val > 0)
			{
				if (rule == 'W')
				{
					plu.prm = 1;
					plu.dec = (int) val;
				}
				else
					plu.price = (int) val;
			}
			return sts;
		}
		return src_plu(code);
	}

	/** the mass discount record "M" + number: rate (4) and promotion number (8) into plu */
	static void tr_GetMassRecord()
	{
		if (lPLU.find(editTxt("M" + plu.number.trim(), 16), -1) < 1)
			return;
		try
		{
			plu.DiscountRate = lPLU.skip(16).scanNum(4);
			plu.promo_no = lPLU.scan(8).trim();
		}
		catch (NumberFormatException e)
		{
			lPLU.error(e, true);
		}
	}

	/** the bonus record "B" + number: bonus points (6), bonus amount (8) and promotion code (8) into itm */
	void tr_Get2Record()
	{
		itm_check();
		itm.tr_bonus = itm.tr_bonus_amt = 0;
		if (lPLU.find(editTxt("B" + itm.number.trim(), 16), -1) < 1)
			return;
		try
		{
			itm.tr_bonus = lPLU.skip(16).scanNum(6);
			itm.tr_bonus_amt = lPLU.scanNum(8);
			itm.tr_promo_code = lPLU.scanNum(8);
		}
		catch (NumberFormatException e)
		{
			lPLU.error(e, true);
		}
	}

	/** records the key-lock position ('0' at the start, '1' at the end of the sale) */
	static void checkKeyPosition(boolean end)
	{
		Itmdc.IDC_write('w', 0, 0, (end ? "1" : "0") + (ConIo.lck == 1 ? "R" : "S"), 0, 0);
	}

	/**
	 * A long (coupon) barcode: type 1, item 13, usage 1, promotion 6, sequence 2, expiry yymmdd 6,
	 * amount 6 (usage 1: a percentage). The item code becomes the input; the coupon is kept.
	 */
	static void parseLongBarcodeNumber(String pb)
	{
		LongBarcode lb = new LongBarcode();
		try
		{
			lb.strBarcode = pb;
			lb.barcodeType = pb.charAt(0) & 15;
			lb.barcode = lb.actualBarcode = pb.substring(1, 14);
			lb.usageType = pb.charAt(14) & 15;
			lb.promoNo = pb.substring(15, 21);
			lb.sequenceNo = Integer.parseInt(pb.substring(21, 23));
			lb.expirationDate = Integer.parseInt(pb.substring(23, 29));
			int val = Integer.parseInt(pb.substring(29, 35));
			if (lb.usageType == 1)
				lb.percentage = val;
			else
				lb.discountAmount = val;
		}
		catch (RuntimeException e)
		{
			ErrorLog("Long barcode: " + pb + " " + e);
			return;
		}
		if (lb.expirationDate > 0 && lb.expirationDate < ctl.date)
		{
			ErrorLog("Long barcode expired: " + pb);
			return;
		}
		longBarcode = lb;
		longBarcodeList.addElement(lb);
		longBarcodeUsed = true;
		input.reset(lb.barcode);
	}

	/** percentage coupons get their amount from the price of their item */
	static void updateLongBarcodeDiscounts()
	{
		Itemdata save = plu;
		for (int ind = 0; ind < longBarcodeList.size(); ind++)
		{
			LongBarcode lb = (LongBarcode) longBarcodeList.elementAt(ind);
			if (lb.percentage > 0 && src_plu(lb.barcode) == 0)
				lb.discountAmount = roundBy((long) plu.price * lb.percentage, 100);
		}
		plu = save;
	}

	/** checks the MOPU parking slots (ascending minutes) and turns parking on */
	static void mParkControlParameters()
	{
		boolean ok = mParkParkingBarcode.trim().length() > 0;
		for (int ind = 1; ind < 16 && ok; ind++)
			if (mParkHourParameters[ind] > 0 && mParkHourParameters[ind] < mParkHourParameters[ind - 1])
				ok = false;
		Struc.mParkControlParameters = ok;
		if (!ok)
			mParkClearParameters("MOPU0");
	}

	static void mParkClearParameters(String key)
	{
		ErrorLog("Otopark parametreleri gecersiz: " + key);
		Struc.mParkControlParameters = false;
		java.util.Arrays.fill(mParkHourParameters, 0);
		java.util.Arrays.fill(mParkHourPrices, 0);
		mParkParkingBarcode = "";
	}

	/**
	 * A parking ticket (input.pb: ticket prefix 3, entry yymmddhhmm in the 12 following digits,
	 * then the parking item): the entry time is kept and the parking item becomes the input.
	 */
	static void mParkBarcodeControl()
	{
		try
		{
			String pb = input.pb;
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(2000 + Integer.parseInt(pb.substring(3, 5)), Integer.parseInt(pb.substring(5, 7)) - 1,
				Integer.parseInt(pb.substring(7, 9)), Integer.parseInt(pb.substring(9, 11)), Integer.parseInt(pb.substring(11, 13)));
			mParkEntry = c.getTimeInMillis() / 60000;
			mParkNumber = pb.substring(0, 15);
			mParkBarcode.isItFirstSale = false;
			input.reset(mParkParkingBarcode.trim());
		}
		catch (RuntimeException e)
		{
			ErrorLog(e);
			mParkEntry = 0;
		}
	}

	/**
	 * The parking fee for the time parked (the slot holding the minutes past the tolerance); the
	 * ticket is discounted by the rest of its price. -1 when the ticket is the only sale, -2 on a
	 * faulty ticket.
	 */
	static int mParkCalculateParkCost()
	{
		if (mParkEntry <= 0 || src_plu(mParkParkingBarcode) != 0)
			return -2;
		if (tra.amt - plu.price <= 0)
			return -1;
		long min = System.currentTimeMillis() / 60000 - mParkEntry - mParkToleranceMins;
		int cost = 0;
		for (int ind = 0; ind < 8; ind++)
			if (min > 0 && min >= mParkHourParameters[2 * ind] && min < mParkHourParameters[2 * ind + 1])
				cost = mParkHourPrices[ind];
		int ix = promo.iHowManyItemDiscounts;
		if (plu.price > cost && ix < 60 && !mParkBarcode.doneIDCRecord)
		{
			ItemDiscounts dsc = promo.ItemDiscounts[ix];
			dsc.otherDiscountIDCTag = 'u';
			dsc.otherDiscountIDCMessage = mParkNumber;
			dsc.Discount = plu.price - cost;
			dsc.szBarcode = mParkParkingBarcode;
			dsc.szItemDiscountMsg = dsc.szPromoCode = "OTOPARK INDIRIMI";
			promo.iHowManyItemDiscounts++;
			otherItemDiscounts = true;
		}
		return cost;
	}

	/** the parking ticket line at the end of the sale */
	static void mParkSendEndingMessage()
	{
		prtLine.init("OTOPARK").onto(20, mParkNumber).book(3);
		ErrorLog("Otopark cikis: " + mParkNumber);
		mParkEntry = 0;
	}

	/** the order lines of an endless aisle sale on the receipt (mode 0: the sale was completed) */
	static void endlessAisleInfoMessage(int mode)
	{
		if (mode != 0)
			return;
		prtLine.init("SIPARIS NO").onto(20, endlessAisleBarcode.orderId).book(3);
		String msg = endlessAisleBarcode.receiptMessage;
		for (int ind = 0; ind < msg.length(); ind += 40)
			prtLine.init(msg.substring(ind, Math.min(msg.length(), ind + 40))).book(3);
	}

	/** ends the open fiscal receipt so the items can be booked again on an invoice */
	static void abortWithoutClearFlag()
	{
		if (fpManager != null && fpManager.isOpenedDocumentExist())
			fpManager.AbortTransaction();
		fiscal_head = 1;
		Promo.cancelTransaction();
	}

	/** the TARH line of lBOX: the dates ddmmyy from and up to which the sale is open */
	static boolean ReadDateInfo()
	{
		try
		{
			int from = lBOX.scan(':').scanDate(6), upto = lBOX.scan(':').scanDate(6);
			return ctl.date >= from && (upto == 0 || ctl.date <= upto);
		}
		catch (NumberFormatException e)
		{
			lBOX.error(e, true);
			return false;
		}
	}

	/** sells plu with the preselections of itm: 0 when sold */
	static int plu_sale()
	{
		itm_check();
		Itemdata pre = itm;
		itm = plu.copy();
		itm.spf1 = pre.spf1;
		itm.mark = pre.mark;
		itm.qty = pre.qty > 0 ? pre.qty : Math.max(plu.qty, 1);
		if (pre.prm > 0)
		{
			itm.prm = 1;
			itm.dec = pre.dec;
		}
		if (pre.price > 0)
			itm.price = pre.price;
		if ((itm.flag & 1) > 0 && itm.prm == 0)
		{
			if (GdScale.value <= 0)
			{
				itm = pre;
				return 43;
			}
			itm.prm = 1;
			itm.dec = GdScale.value;
			GdScale.value = -1;
		}
		int sts = GdSales.itm_line();
		if (sts > 0)
		{
			itm = pre;
			return sts;
		}
		if (itm.link > 0 && (itm.spf1 & 1) == 0)
		{
			Itemdata main = itm;
			if (src_plu(String.valueOf(itm.link)) != 0)
			{
				GdTrans.itm_clear();
				return 29;
			}
			itm = plu.copy();
			itm.spf1 = main.spf1;
			itm.qty = main.prm > 0 ? 1 : main.qty;
			if (GdSales.itm_line() > 0)
			{
				GdTrans.itm_clear();
				return 29;
			}
			itm = main;
		}
		if ((itm.spf1 & 7) == 0)
			pit = itm.copy();
		else if ((itm.spf1 & 1) > 0)
			pit = null;
		return GdTrans.itm_clear();
	}

	/**
	 * Preselection: spec 0 clears the preselections, 1 error correct (voids the last item at once),
	 * 2 item void and 4 item return (the next item counts negative).
	 */
	@Override
	int action0(int spec)
	{
		itm_check();
		if (spec == 0)
			return GdTrans.itm_clear();
		if (spec == 1)
		{
			if (pit == null)
				return 7;
			input.reset(pit.number);
			itm = pit.copy();
			itm.spf1 = 1;
			itm.mark = Mnemo.getText(60).charAt(6);
			return action2(0);
		}
		itm.spf1 |= spec & 6;
		dspLine.init(Mnemo.getMenu(spec == 4 ? 53 : 52)).show(1);
		return 0;
	}

	/** the number typed before the quantity key: units of the next item */
	@Override
	int action1(int spec)
	{
		itm_check();
		int qty = input.scanNum(input.num);
		if (qty < 1 || qty > 9999)
			return 46;
		itm.qty = qty;
		dspLine.init(editInt(qty) + " X").show(1);
		return 0;
	}

	/** sells the item or barcode in input.pb */
	@Override
	int action2(int spec)
	{
		itm_check();
		if (input.num == 0)
			return 3;
		int sts = scan_ean();
		if (sts != 0)
			return sts > 0 ? sts : 9;
		if (GamesOfChance.productSaleTriggered)
			GamesOfChance.sellProduct();
		if (loadingTLNewFlow.sellDone)
			loadingTLNewFlow.sellProduct();
		if (PNRSales.sellDone)
			PNRSales.sellProduct();
		if (plu.prm > 0 && itm.prm == 0)
		{
			itm.prm = 1;
			itm.dec = plu.dec;
		}
		return plu_sale();
	}

	/** price look-up: shows text and price of the item typed, nothing is sold */
	@Override
	int action3(int spec)
	{
		if (input.num == 0)
		{
			dspLine.init(Mnemo.getMenu(57)).show(1);
			return 0;
		}
		int sts = scan_ean();
		if (sts != 0)
			return sts > 0 ? sts : 9;
		dspLine.init(plu.text).show(1);
		oplLine.init(Mnemo.getMenu(57).substring(0, 10)).upto(20, editMoney(0, plu.price)).show(2);
		cusLine.init(plu.text).show(10);
		cusLine.init(tnd[0].symbol).upto(20, editMoney(0, plu.price)).show(11);
		return 0;
	}

	/** the weight (3 decimals) for the next item; without digits the scale's last weight */
	@Override
	int action4(int spec)
	{
		itm_check();
		int wgt = input.num > 0 ? input.scanNum(input.num) : GdScale.value;
		if (wgt <= 0)
			return 33;
		itm.prm = 1;
		itm.dec = wgt;
		GdScale.value = -1;
		dspLine.init(editDec(wgt, 3) + " KG").show(1);
		return 0;
	}

	/** the price typed for the next item (open price or price change) */
	@Override
	int action5(int spec)
	{
		itm_check();
		int price = input.scanNum(input.num);
		if (price < 1)
			return 8;
		itm.price = price;
		dspLine.init(Mnemo.getMenu(55).substring(0, 10)).upto(20, editMoney(0, price)).show(1);
		return 0;
	}

	/** sells the amount typed on the department spec */
	@Override
	int action6(int spec)
	{
		itm_check();
		int sts = src_dpt(spec);
		if (sts > 0)
			return sts;
		if (input.num > 0)
			itm.price = input.scanNum(input.num);
		plu = dlu.copy();
		plu.price = 0;
		return plu_sale();
	}

	/**
	 * spec 0: the prepaid card of the slot typed (TRKK 0-15, TROK 16-31) goes through its request
	 * (phone number, approval), which comes back with spec 1; spec 1: sells the prepaid card item of
	 * the approved operator for the approved amount
	 */
	@Override
	int action7(int spec)
	{
		tag__HazirKart__HAZIRKARTINFO hk = objHazirKartInfo;
		if (spec == 0)
		{
			int sel = input.scanNum(input.num);
			if (sel >= hk.lpszBarkod.length || hk.lpszBarkod[sel] == null || src_plu(hk.lpszBarkod[sel]) != 0)
				return 8;
			itm_check();
			itm.price = plu.price;
			return turkcell.HazirKart__TxEnd(sel);
		}
		for (int ind = 0; ind < hk.intOpCode.length; ind++)
		{
			if (hk.intOpCode[ind] != hk.SelectedOpCode || hk.lpszBarkod[ind] == null)
				continue;
			int sts = src_plu(hk.lpszBarkod[ind]);
			if (sts != 0)
				return sts > 0 ? sts : 9;
			itm = new Itemdata();
			if (hk.dblTutar > 0)
				itm.price = (int) Math.round(hk.dblTutar);
			else if (hk.intOnayAlinacakKontorSayisi > 0)
				itm.price = plu.price * hk.intOnayAlinacakKontorSayisi;
			return plu_sale();
		}
		return 8;
	}
}
