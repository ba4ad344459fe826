/*
 * Tracks promotional items for the current transaction and turns a matching promotion line into
 * discounts. AnalyzeItem passes each sold item to SearchAndUpdate. SearchAndUpdate adds every
 * amount to the transaction total. Items with a nonzero promo code also go into the promo total
 * and into the shared m_vecItems list, merged by item number. ApplyDiscountRules finds the item's
 * line in arrURUNPROM and checks card, count and amount limits. It reads fixed-position fields and
 * posts the result to totalDiscounts or discountedItems. Reset must run when a transaction starts,
 * because all of this state is static.
 */
package com.talmeno.asr;

import java.util.Vector;

class CPromoClass extends Struc
{
	// singleton class
	protected char m_chLastType;

	/**
	 * One entry per distinct item number; count and amount grow with each sale, and bit 0 of
	 * m_Itemflag marks an item whose count was multiplied by Itemdec.
	 */
	static class CPromoItem
	{
		String m_strItemNumber;
		int m_intPromoCode;
		int m_intCount;
		long m_lngItemAmount;
		int m_dpt;
		int m_vat;
		int m_TenderNumber;
		int m_Itemflag;
		String m_DiscountText = "";
	}

	/**
	 * Includes items without a promo code.
	 */
	protected static long m_lngTransactionTotal = 0;
	/**
	 * Only items with a nonzero promo code; 'P' rules compare against this.
	 */
	protected static long m_lngPromoTotal = 0;

	protected static Vector m_vecItems = new Vector();


	/** matches special rules in promosyon. chkspecial() function.
	 * @param spec specification abbrevation
	 * @param rule matching rule
	 * @return true if matches or false.
	 */
	static boolean chk_special(char spec, String rule)
	{
		switch (spec)
		{
			case 'T':
				// The time is divided by 100. The first four rule digits are an inclusive lower
				// bound and the rest an exclusive upper bound, so a time of 143000 gives 1430,
				// which matches "12001500".
				int pos = ctl.time / 100;
				int min = Integer.parseInt(rule.substring(0, 4));
				int max = Integer.parseInt(rule.substring(4));
				if (pos >= min && pos < max) return true;
				return false;
			case 'D':
				// The first six digits are the start date and the rest the end date. The rule
				// matches when cmpDates of the start against today is not positive and of the end
				// against today is not negative.
				if (cmpDates(Integer.parseInt(rule.substring(0, 6)), ctl.date) > 0) return false;
				if (cmpDates(Integer.parseInt(rule.substring(6)), ctl.date) >= 0) return true;
				return false;
			case 'G':
				// The rule is a string of '1' flags indexed by weekDay minus one, so weekDay's
				// first day reads character 0.
				if (rule.charAt(weekDay(ctl.date) - 1) == '1') return true;
				return false;
			case 'X':
				// A positive plu.prm leaves the switch and the method returns false; otherwise the
				// rule's number is a minimum quantity.
				if (plu.prm > 0) break;
				if (plu.qty >= Integer.parseInt(rule)) return true;
				return false;
		}
		// others are not implemented
		return false;
	}

	/**
	 * applies the discount conditions for a Promotional Item
	 */
	static void ApplyDiscountRules(CPromoItem item)
	{
		boolean bfound = false;
		String promoLine = "";
		String strPromoCode = String.valueOf(item.m_intPromoCode);
		int intMinItemCount = 0;
		int intDiscountedItemCount = 0;
		int intscaleamount = 0;
		long lngTransactionLimit = 0;
		long lngDiscountAmount = 0;
		long lngTotalDiscountAmount = 0;
		long lngTotalDiscountLimit = 0;

		// Takes the first non-empty slot whose first two digits equal the promo code, so later
		// lines with the same code are ignored.
		for (int i = 0; i < 16; i++)
		{
			if (arrURUNPROM[i] != null)
			{
				if (arrURUNPROM[i].length() == 0) continue;
				if (item.m_intPromoCode == Integer.parseInt(arrURUNPROM[i].substring(0, 2)))
				{
					bfound = true;
					promoLine = arrURUNPROM[i];
					break;
				}
			}
		}
		if (!bfound) return; // this promo code not found in the config
		// 0,2 promo no        2
		// 2,2 promo_kart      7
		// 4,6 promo_mintutar  9
		//10,1 promo_mintip   10
		//11,2 promo_mnmtutar 12
		//13,2 promo_indirpro 14
		//15,1 promo_indirtip 15
		//16,6 promo_indirtut 21
		//22,1 promo_indiryuz 22
		//23,1 promo_indirdik 23

		if (!promoLine.substring(2, 4).equals("00"))
		{
			// A card field of "00" applies to everyone; otherwise CheckValidCards returning 0 ends
			// without a discount.
			if (GdTrans.CheckValidCards(promoLine.substring(2, 4)) == 0)
				return; // verilen kart no gecersiz kart no
		}
		intMinItemCount = Integer.parseInt(promoLine.substring(11, 13));

		if ((item.m_Itemflag & 0x01) == 0)
		{
			if (item.m_intCount < intMinItemCount && item.m_intPromoCode != 0)
				return;
		}

		// For flagged items, the four digits at 11..15 times ten become the minimum, to compare
		// with the scaled count; "0250" gives 2500.
		if ((item.m_Itemflag & 1) > 0)
		{
			intscaleamount = Integer.parseInt(promoLine.substring(11, 15));
			intscaleamount *= 10;
			intMinItemCount = intscaleamount;
			if (item.m_intCount < intscaleamount) return;
		}

		// The letter at 10 picks the total tested against this limit: P is the promo total, T is
		// tra.amt and U is the item amount. Any other letter tests nothing.
		lngTransactionLimit = Long.parseLong(promoLine.substring(4, 10));
		lngTotalDiscountLimit = lngTransactionLimit;
		if (lngTransactionLimit != 0 || item.m_intPromoCode != 0)
		{
			// promo_mintip
			switch (promoLine.charAt(10))
			{
				case 'P': // promo tutari kontrolu
					if (m_lngPromoTotal < lngTransactionLimit) return;
					if (item.m_intPromoCode == 0)
					{
						item.m_lngItemAmount = m_lngPromoTotal;
					}
					break;
				case 'T': // sepet tutari kontrolu
					if (tra.amt < lngTransactionLimit) return;
					break;
				case 'U': // urun tutari kontrolu
					if (item.m_lngItemAmount < lngTransactionLimit) return;
					break;
			}
		}

		// With no limit and code 0, the item amount becomes the chosen total and also the divisor
		// used for the multiplier below.
		if (lngTransactionLimit == 0 && item.m_intPromoCode == 0)
		{
			switch (promoLine.charAt(10))
			{
				case 'P': // promo tutari kontrolu
					item.m_lngItemAmount = m_lngPromoTotal;
					break;
				case 'T': // sepet tutari kontrolu
					item.m_lngItemAmount = tra.amt;
					break;
			}
			lngTotalDiscountLimit = item.m_lngItemAmount;
		}

		intDiscountedItemCount = Integer.parseInt(promoLine.substring(13, 15));
		if ((item.m_Itemflag & 1) > 0)
		{
			intDiscountedItemCount = 1;
		}

		lngDiscountAmount = Long.parseLong(promoLine.substring(16, 22));

		// promo_indirtip
		char type = promoLine.charAt(15);
		// The letter at 15 scales the base amount. '*' multiplies by how often the minimum is met,
		// '+' by the discounted count and '-' by count minus discounted count. Any other character
		// uses its low four bits as a capped multiplier.
		switch (type)
		{
			case '*': // ucretsiz tutarina gore veriliyor
				{
					long coef = 0;
					if (item.m_intPromoCode != 0)
					{
						// Integer division: a count of 7 with a minimum of 3 gives coef 2.
						coef = item.m_intCount / intMinItemCount;
					}
					else
					{
						coef = item.m_lngItemAmount / lngTotalDiscountLimit;
					}
					lngDiscountAmount *= coef;
					if (item.m_intPromoCode != 0)
					{
						if ((item.m_Itemflag & 1) == 0) lngDiscountAmount *= intDiscountedItemCount;
					}
				}
				break;
			default: // tutar * promo sayisi oranında veriliyor
				// '3' gives 3. With count 5, minimum 2 and discounted count 1, 3 exceeds 2, so mul
				// becomes 2.
				int mul = type & 0x0F;
				if (item.m_intPromoCode != 0)
				{
					if (mul > (item.m_intCount / intMinItemCount) * intDiscountedItemCount)
					{
						mul = item.m_intCount / intMinItemCount;
					}
					if ((item.m_Itemflag & 1) == 0) mul *= intDiscountedItemCount;
				}
				else
				{
					if (mul > (item.m_lngItemAmount / lngTotalDiscountLimit) * intDiscountedItemCount)
					{
						mul = (int) (item.m_lngItemAmount / lngTotalDiscountLimit);
					}

					if (item.m_intPromoCode != 0)
					{
						if ((item.m_Itemflag & 1) == 0) mul *= intDiscountedItemCount;
					}
				}
				lngDiscountAmount *= mul;
				break;
			case '+': // urun sayisi kadar indirim uygulanıyor
				if (item.m_intPromoCode != 0)
				{
					if ((item.m_Itemflag & 1) == 0) lngDiscountAmount *= intDiscountedItemCount;
				}
				break;
			case '-': // urun sayisi - indirim sayisi adedi kadar uygulanıyor
				// For code 0 or flagged items, '-' ends with no discount posted.
				if (item.m_intPromoCode != 0 && (item.m_Itemflag & 1) == 0)
					lngDiscountAmount *= (item.m_intCount - intDiscountedItemCount);
				else
					return;
				break;
		}
		//promo_indiryuz
		switch (promoLine.charAt(22))
		{
			// '%' multiplies the base by the integer unit price, by minimum times amount over
			// count for flagged items, or by the limit for code 0. The result then passes through
			// roundBy with 100.
			case '%':
				if (item.m_intPromoCode != 0)
				{
					if ((item.m_Itemflag & 1) == 0)
					{
						lngDiscountAmount = roundBy(lngDiscountAmount * (item.m_lngItemAmount / item.m_intCount), 100);
					}
					else
					{
						lngDiscountAmount =
							roundBy(
								intMinItemCount * item.m_lngItemAmount * lngDiscountAmount / item.m_intCount,
								100);
					}
				}
				else
				{
					lngDiscountAmount = roundBy(lngDiscountAmount * lngTotalDiscountLimit, 100);
				}
				break;
			case 'B':
				// The unit price uses integer division: an amount of 1000 over 3 items gives 333.
				lngDiscountAmount *= (item.m_lngItemAmount / item.m_intCount);
				break;
		}

		// 'D' at 23 sends the whole amount to totalDiscounts; code 0 forces this, and otherwise
		// the discount stays per item.
		char chtype = promoLine.charAt(23);
		if (item.m_intPromoCode == 0)
		{
			chtype = 'D'; // toplam tutar indirimidir.
		}
		switch (chtype)
		{
			case 'D':
				lngTotalDiscountAmount = lngDiscountAmount;
				lngDiscountAmount = 0;
				break;
		}

		// The tender number is at 24..26 and the text at 26..39, so the line needs at least 39
		// characters.
		int TenderNumber = Integer.parseInt(promoLine.substring(24, 26));

		item.m_TenderNumber = TenderNumber;

		item.m_DiscountText = promoLine.substring(26, 39);

		// Zero or negative results post nothing.
		if (lngTotalDiscountAmount > 0)
		{
			// add this to totaldiscounts
			totalDiscounts.AddDiscount(lngTotalDiscountAmount, item.m_TenderNumber, item.m_DiscountText, "" + item.m_intPromoCode);
		}

		if (lngDiscountAmount > 0)
		{
			// add this to Discountitems

			discountedItems.AddDiscount(
					item.m_strItemNumber,
					lngDiscountAmount,
					item.m_dpt,
					item.m_vat,
					item.m_TenderNumber,
					item.m_DiscountText);
		}
	}

	static void ApplyDiscounts()
	{
	}


	/**
	 * Used everytime a new transaction starts
	 */
	protected static void Reset()
	{
		// The list is replaced with a new one, not cleared in place.
		m_lngTransactionTotal = 0;
		m_lngPromoTotal = 0;
		m_vecItems = new Vector();
	}

	/** updates counting and totals of the promotional items
	 * @param strItemNumber item code
	 * @param lngAmount total item amount
	 * @param intPromoCode promotion code(s).
	 */
	protected static void SearchAndUpdate(String strItemNumber, int intItemCount, int Itemdec, long lngAmount, int intPromoCode, int intDpt, int iVat, int itemflag)
	{
		boolean bFound = false;
		CPromoItem tmpItem;

		// Runs before the code-0 return, so every sale counts toward the transaction total.
		m_lngTransactionTotal += lngAmount;

		if (intPromoCode == 0) return;

		if ((itemflag & 1) > 0)
		{
			intItemCount *= Itemdec;
		}

		m_lngPromoTotal += lngAmount;
		for (int i = 0; i < m_vecItems.size(); i++)
		{
			tmpItem = (CPromoItem) m_vecItems.elementAt(i);
			// On a match, only count and amount grow; the first call's promo code, dpt, vat and
			// flag are kept.
			if (strItemNumber.equals(tmpItem.m_strItemNumber))
			{
				tmpItem.m_intCount += intItemCount;
				tmpItem.m_lngItemAmount += lngAmount;
				bFound = true;
				break;
			}
		}
		if (!bFound)
		{
			tmpItem = new CPromoItem();
			tmpItem.m_strItemNumber = strItemNumber;
			tmpItem.m_intCount = intItemCount;
			tmpItem.m_lngItemAmount = lngAmount;
			tmpItem.m_intPromoCode = intPromoCode;
			tmpItem.m_vat = iVat;
			tmpItem.m_dpt = intDpt;
			tmpItem.m_Itemflag = itemflag;
			m_vecItems.addElement(tmpItem);
		}
	}

	/** updates counting and totals of the promotional items
	* @param itm sold item
	*/
	static void AnalyzeItem(Itemdata itm)
	{
		SearchAndUpdate(itm.number, itm.cnt, itm.dec, itm.amt, itm.tr_promo_code, itm.dpt, itm.vat, itm.flag);
	}

	static CPromoClass m_promo = new CPromoClass();
}
