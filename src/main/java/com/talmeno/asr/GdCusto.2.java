package com.talmeno.asr;

/**
 * Customer card action. action1 dispatches on spec, and on the pressed key in input.key, to start
 * a customer sale. It returns 0 on success or a nonzero status code on refusal.
 */
class GdCusto extends Action
{
	/**
	 * Holds the spec of the last call that got past the early-return branches. It is static, so
	 * every instance shares it.
	 */
	public static int actionSpec = 0;

	@Override
	int action1(final int spec)
	{
		RdrIo.setEnabled = false;
		ErrorLog("Customer Card Action1 Started !");

		final int exTraCode;
		String cusInfo = null;
		String customerCardNumber = "";

		// Specs 100 (only while AsisCardLoading.isCustomerSaleActive), 112, 113 and 118 finish
		// here. None of them touches the customer-sale flags set further down. Spec 100 with the
		// sale inactive falls through to face matching.
		if (AsisCardLoading.isCustomerSaleActive && spec == 100)
		{
			asisCardLoading.combineMoneyClubAndAsisCard();
			asisCardLoading.ClearFieldsPermanent();
			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 112)
		{
			SocialCard.combineMoneyClubAndSocialCard();
			SocialCard.ClearFieldsPermanent();
			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 113)
		{

			SocialCard.cardBalanceProcess();

			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 118)
		{
			if (!asisCardLoading.isActive)
			{
				asisCardLoading.disabledInfo();
				MigEFT.ClearTrackData();
				return 0;
			}

			asisCardLoading.cardBalanceProcess();
			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}

		// Read here because the phone and password dialogs below reset input and overwrite
		// input.key.
		final boolean CardScannedType = (input.key == 19789) || (input.key == 19948);

		iscustomerSalesStarted = true;
		actionSpec = spec;
		boolean isPhoneNumberSelected = false;

		isPhoneNumberEntered = false;

		if (NewShoppingOption.ProcessOK())
		{
			ErrorLog("Bu Adimda Manuel Musteri Satisi Baslatilamaz !!!");
			return 5;
		}
		if (onlineRefundflag && onlineRefund.cusStartControl)
		{
			ErrorLog("Online Iade - Lcs Mesajinda Kart Bilgisi Geldigi Icin Musteri Karti Girisi Engellendi");
			return 5;
		}

		// Saved so that tra.code can be restored if the Hopi card check below rejects the sale.
		exTraCode = tra.code;

		if (hopiCardUsed && spec == 102)
		{
			ErrorLog("Hopi Musteri Karti Bir Kez Daha Gecirilmeye Calisildi !!!");
			return 5;
		}

		// Once a customer sale has started, only spec 102 may continue. A zero result aborts and
		// recalls the fiscal document under the masked Hopi card number.
		if (isStartedCustomerSale)
		{
			if (spec != 102)
			{
				ErrorLog("Musteri Karti Bir Kez Daha Gecirilmeye Calisildi !!!");
				return 5;
			}

			final int returnHopi = hopiAfterCustSls();

			if (returnHopi == 0)
				CFiscal_2.abortAndRecallDocument(spec, maskCusNum(hopiCardNumberReceived));

			return returnHopi;
		}

		if (isBulkOrderButtonActive || canContinueBulkOrderProcess)
		{
			ErrorLog("Toptan Satis Secenegi Aktif Durumdayken Musteri Satisi Baslatilmaya Calisildi !!!");
			return 7;
		}
		if (onlySlip && tra.slip == 0)
			return 72;
		else if (!customerCardDuringTra && !startOfSales)
		{
			Mnemo.setInfo(99, "SATIŞ ESNASINDA\n MÜŞTERİ KARTI\n GEÇİREMEZSİNİZ !!!");
			tra.BravaCardCode = 0;
			return 99;
		}

		resetNewCustomerSalesValues();

		if (spec == 111)
		{
			final String msg = dspLine.toString();
			final boolean ret = SocialCard.isCustomer();
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			if (!ret)
			{
				dspLine.init(msg).show(1);
				return 99;
			}

			dspLine.init("").show(1);

			// Puts the card number into input.pb so that the shared steps below treat it like a
			// scanned number.
			input.pb = SocialCardProcesses.cardNo;
			isIbbCardUsed = true;
		}

		int controlOK = checkCardScannedType(false, CardScannedType);

		if (controlOK != 0)
			return controlOK;

		if (MoneyPay.isCusSaleActive() && spec == 116)
			if (!MoneyPay.startCusSaleProcesses())
				return MoneyPay.clearCusSaleValues();

		if (spec == 102)
		{
			final int result = hopiOperations();
			if (result != 0)
				return result;
		}

		if (spec == 104)
		{
			if ((tr_tra_catalog != 0) && (tr_tra_void != 0))
				return 7;

			final int answer = processWithTelNoAndPass();

			dspLine.init("").show(1);

			if (answer == -1)
				return 99;
			else
				isPhoneNumberSelected = true;
		}

		if (spec == 100)
		{
			dspLine.init("MÜŞTERİ EŞLEŞTİRME").show(1);
			final int answer = matchCustomerOnFaceDetection();
			dspLine.init("").show(1);
			CustomerSaleWithStickerCard = false;
			return answer;
		}

		if (AsisCardLoading.isCustomerSaleActive && spec == 101)
		{
			final String msg = dspLine.toString();
			final boolean ret = asisCardLoading.isCustomer();
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			if (!ret)
			{
				dspLine.init(msg).show(1);
				return 99;
			}

			dspLine.init("").show(1);
			input.pb = AsisCardLoading.cardNo;
			isAsisCardUsed = true;
		}
		else if (spec == 101)
		{
			ErrorLog("Yuz Tanima Sistemi ile Musteri Satisi Baslatildi...");
			input.pb = checkCustomerLCSMessage();
			// The face-recognition path needs exactly 16 characters. Anything else ends the sale
			// with 5.
			if (input.pb.equals("") || input.pb.length() != 16)
			{
				if (messageCustomerOnFaceDet.length() > 0)
				{
					String MsgCustomer = "";
					MsgCustomer = fillInfoOfMNXXResponse(messageCustomerOnFaceDet, false);

					if (MsgCustomer.length() > 0)
						panel.Popup_Display(MsgCustomer);
				}

				ErrorLog("Yuz Tanima - Musteri Satisi Sonlandirilacak... Musteri Bilgileri Gelmedi...");
				return 5;
			}
			else
				ErrorLog("Yuz Tanima Sistemi ile Musteri Satisi Devam Ediyor...");
		}

		String maskedCardNumber = input.pb;
		int lMaskedCardNumber = maskedCardNumber.length();

		if (lMaskedCardNumber == 16)
		{
			// Keeps the first 6 and last 4 digits for logging, e.g. "1234567890123456" becomes
			// "123456******3456".
			maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
			ErrorLog("Okutulan Kart No : " + maskedCardNumber);
		}

		String CUSmsg = new String();
		// input.pb is overwritten by the dialogs below and restored from this copy after them.
		final String tempInputPb = input.pb;

		String CusPassword = "";

		// 32 is the space character. A number containing a space is refused.
		if (input.pb.indexOf(32) >= 0)
		{
			MigEFT.ClearTrackData();
			ErrorLog("KARTNO BOŞLUK İÇERİYOR");
			return 5;
		}

		ykbpos.StopListening();

		if (spec == 41)
		{
			String telNo = "";

			input.reset("");
			input.init(0, 16, 0, 0);
			CardNoDlg cusdlg = new CardNoDlg("Tel no");
			while (true)
			{
				// Ten 100 ms sleeps, about one second, before the dialog is shown again.
				for (int k = 0; k < 10; k++)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (final Exception e)
					{}
				}
				cusdlg = new CardNoDlg();

				cusdlg.panel.display(1, LinIo.rightFill("TEL NO GiRiNiZ", 20, ' '));
				cusdlg.setInformation("örnek : 05551234567");
				input.reset("");
				input.init(0, 16, 0, 0);
				cusdlg.block = true;
				cusdlg.show("");
				// other keys just show the dialog again
				if ((input.key == 11) || (input.key == 13) || (input.key == 27)
						|| (input.key == 19532)
						|| (input.key == 19789)
						|| (input.key == 20303))
				{
					// Only an 11-character entry beginning "05" and confirmed with key 13 is
					// accepted. Other listed keys show an error and loop again.
					if ((input.key == 13) && (input.pb.length() == 11) && input.pb.startsWith("05"))
					{
						ErrorLog("Kartsiz Alisveris - Telefon Numarasi : " + input.pb);
						telNo = input.pb;
						// The lookup is retried only while clearLink returns 2. Any other answer
						// leaves input.pb as it is.
						while (true)
						{
							int linkResult;

							input.pb = "";
							input.pb = LCS__AskCustomerInfo(telNo, "MN05");

							if (PR_ERR)
							{
								resetNewCustomerSalesValues();
								Mnemo.setInfo(99, getCusSlsErrMsg());
								return 99;
							}

							if (!input.pb.equals(""))
								break;

							linkResult = panel.clearLink("LCS HATASI,TEKRAR DENE", 3);

							if (linkResult != 2)
								break;
						}

						cus.telNo = telNo;

						// An empty lookup result returns 23. A result that is not 16 characters
						// returns 76.
						if (input.pb.equals(""))
							return 23;
						else if (input.pb.length() != 16)
							return 76;
						break;
					}
					else if (input.key == 27)
					{
						Mnemo.setInfo(99, "iSLEM iPTAL EDiLDi");
						return 99;
					}
					else
						panel.clearLink("HATALI TEL NO", 1);
				}
			}
			telephoneNumberUsed = true;
			isPhoneNumberSelected = true;
		}
		trbc_bin = new tr_bc();
		cusInfo = input.pb;

		// The else belongs to the inner if. With SpecState 6, the password loop runs only for
		// manual input or the listed keys. Otherwise the call returns 7.
		if (SpecState == 6)
			if (!customerCardManuelInput && (input.key != 19789) && (input.key != 19948) && (input.key != 20303))
				return 7;
			else
			{
				// The loop repeats until a password of 8 to 16 characters is entered. Key 27, an
				// empty confirm, or any exception returns 5.
				do
				{
					gui.display(1, "ŞİFRE               ");
					try
					{
						PasswordDlg dlg;

						do
						{
							input.reset("");
							CusPassword = "";
							Thread.sleep(700);
							input.init(0, 20, 0, 0);
							dlg = new PasswordDlg(">SiFREYi GiRiNiZ", 40);
							dlg.show("");
							if ((input.key == 11) || (input.key == 13))
								break;
						}
						while ((input.key != 27) && (input.key != 19532) && (input.key != 19789) && (input.key != 20303));
						dlg.dispose();

						String temp = input.pb.toString();
						if ((input.key == 13) && (temp.length() == 0))
							return 5;
						else if (input.key == 11)
						{
							input.prompt = " ";
							continue;
						}
						else if (input.key == 27)
							return 5;
						else
						{
							CusPassword = input.pb.toString();

							if (CusPassword.length() == 0)
							{
								panel.clearLink("LUTFEN ŞİFRE ALANINI DOLDURUNUZ", 1);
								continue;
							}

							if (CusPassword.length() < 8)
							{
								panel.clearLink("ŞİFRE 8 HANEDEN AZ OLAMAZ", 1);
								continue;
							}

							if (CusPassword.length() > 16)
							{
								panel.clearLink("ŞİFRE 16 HANEDEN ÇOK OLMAMALIDIR", 1);
								continue;
							}

							if (input.key == 11)
								return 5;
							else
								break;
						}
					}
					catch (final Exception IOEx)
					{
						ErrorLog(IOEx);
						return 5;
					}

				}
				while (true);
			}

		DevIo.setEnabled(false);

		// Restores the scanned number that the password dialog cleared. For spec 41, input.pb
		// already holds the number returned by the phone lookup.
		if (spec != 41)
			input.pb = tempInputPb;

		if (SpecState == 6 || SpecState == 9)
			tra.code = 4;

		// This branch is a separate flow that always returns before the later steps.
		if (trrl.lcr == '0')
		{
			int sts;

			if ((sts = chk_cusspc(12)) > 0)
				return sts;

			String s = input.pb;

			if (tra.code == 3)
			{
				// Only the last 8 characters are compared, e.g. with input.num 12 the substring is
				// 4 to 12.
				if (input.num > 8)
					s = s.substring(input.num - 8, input.num);
				lCTL.read(ctl.ckr, -1);
				if (lCTL.pers == Integer.parseInt(s))
					return 39;
			}

			final int rec = reg.find(3, sc_value(tra.spf2));
			lREG.read(rec, -1);
			cus.number = input.pb;

			if (lCLU.getSize() > 0)
			{
				if ((sts = src_clu(cus.number, 1)) > 0)
				{
					if ((lREG.tflg & 32) == 0)
						return sts;

					if (panel.clearLink(Mnemo.getInfo(40), 3) < 2)
						return sts;
				}
				else
				{
					if ((cus.branch > 2) && (cus.branch < 10))
					{
						oplLine.init('*').onto(2, editNum(cus.branch, 2)).upto(20, cus.number).show(2);
						return 25;
					}

					if (src_clu(cus.number, 2) > 0)
						cus.city = cus.adrs = leftFill("", 30, '.');

					if (src_clu(cus.number, 3) > 0)
						cus.nam2 = "";

					tra.stat = 2;
				}
			}
			tra.number = cus.number;
			if (!tra.isActive())
				GdRegis.set_tra_top();

			s = Mnemo.getText((tra.code == 3) ? 7 : 8);
			dspLine.init(s).upto(20, tra.number);

			prtLine.init(' ').book(2);
			prtLine.init(s).onto(20, tra.number).book(3);

			if (cus.branch > 0)
				prtLine.init(Mnemo.getText(54)).onto(20, editNum(cus.spec, 2) + '/' + editNum(cus.branch, 2)).book(2);

			if (tra.spf2 > 0) // get promotion rate, if any ...
			{
				tra.rate = (tra.stat > 1) ? cus.rate : lREG.rate;

				if (tra.rate != 0)
				{
					if ((lREG.tflg & 64) > 0)
					{
						event.nxt = event.alt;
						oplLine.init(Mnemo.getText(20)).upto(20, editDec(tra.rate, 1));
					}
				}
				else
					tra.spf2 = 0;
			}

			if (tra.stat > 1) // customer ?
			{

				prtLine.init(cus.nam2).book(2);
				prtLine.init(cus.name).book(2);
				prtLine.init(cus.adrs).book(2);
				prtLine.init(cus.city).book(2);

				if (ctl.mode != 4)
					for (int ind = 1; ind < 5; ind++)
					{
						// Adds points from the CP1 to CP4 records, except when ctl.mode is 4.
						if (rCLS.find("CP" + ind, tra.number) > 0)
							tra.pnt += rCLS.block.items;
					}

				Promo.identifyCustomer();

				if (ctl.lan == 1)
					prtBlock(18, offl_txt, 0, offl_txt.length);

				if (tra.pnt != 0)
				{
					showPoints(tra.pnt);
					CFiscal_2.PrintFiscalHeader();
					prtLine.init(Mnemo.getText(39)).onto(20, editPoints(tra.pnt, true)).book(2);
				}
			}

			prtLine.init(' ').book(2);
			tr_promo_type = 'M';

			if (tra.stat > 1)
				showShopper();

			// check shopper file and open if nesessary
			if (sc_checks(3, sc_value(16)) > 0)
				return 0;
			if (tra.number.length() < 9)
				spc_open(lCIN, tra.number);
			if (cus.branch > 0)
				spc_open(lCGR, "GROUP_" + editNum(cus.branch, 2));
			return 0;
		}

		// Outside the checker number ranges 333–383, 444–446 and 500–550, and with none of the
		// listed exemptions, only spec 116 or the listed keys may go on. Otherwise the call
		// returns 7.
		if (((ctl.ckr_nbr < 333) || (ctl.ckr_nbr > 383)) && ((ctl.ckr_nbr < 444) || (ctl.ckr_nbr > 446)) && ((ctl.ckr_nbr < 500) || (ctl.ckr_nbr > 550)) && (tr_tra_void == 0) && (spec != 5) && (spec != 41) && (SpecState != 6) && (SpecState != 9) && !customerCardManuelInput && !onlySlip && controlNewCustomerSalesValues() && spec != 111 && ((spec != 101) || !AsisCardLoading.isCustomerSaleActive))
		{
			if ((spec != 116) && (input.key != 19789) && (input.key != 19948) && (input.key != 20303))
				return 7;
		}

		controlOK = checkCardScannedType(true, CardScannedType);

		if (controlOK != 0)
			return controlOK;

		if (tr_tra_catalog == 91)
			StopBravaCardProcess();

		if (trbc_txt != null)
		{
			String[] cusInput = new String[2];

			if (spec == 5)
				try
				{
					if (!ykbpos.isOpenShop)
						ykbpos.openShop();

					if (ykbpos.isOpenShop)
						cusInput = ykbpos.getTelNoAfterOpenShop();
					else
						cusInput = ykbpos.GetPhoneAndPin();

					// In the spec 5 path, every exit, including the exception handler, closes the
					// shop if it was opened.
					if (cusInput[0] == null || cusInput[0].length() < 1)
					{
						ykbpos.closeShopIfOpened();
						return 23;
					}

					final String lcsCusNumber = LCS__AskCustomerInfo(cusInput);

					if (PR_ERR)
					{
						resetNewCustomerSalesValues();
						Mnemo.setInfo(99, getCusSlsErrMsg());
						ykbpos.closeShopIfOpened();
						return 99;
					}

					// A number shorter than 15 characters returns 8.
					if (lcsCusNumber == null || lcsCusNumber.length() < 15)
					{
						ykbpos.closeShopIfOpened();
						return 8;
					}

					input.reset(lcsCusNumber);
					isPhoneNumberSelected = true;
				}
				catch (final Exception tne)
				{
					ErrorLog(tne);
					ykbpos.closeShopIfOpened();
					return 8;
				}

			MigEFT.ClearTrackData();
			cusInfo = null;

			String cus = null;

			// When encrypted, tra.number and cus.number hold the v2v value, while rawnumber and
			// cus keep the number as entered.
			if ((Struc.encrypted))
			{
				customer_num = v2v(input.pb);
				tra.number = customer_num;
				cusInfo = customer_num;
				Struc.cus.number = customer_num;
				Struc.cus.rawnumber = input.pb;
				cus = input.pb;
				if (lMaskedCardNumber == 16)
					ErrorLog(" * Customer Number : " + maskedCardNumber);
				else
				{
					maskedCardNumber = cus;
					lMaskedCardNumber = maskedCardNumber.length();

					if (lMaskedCardNumber == 16)
					{
						maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
						ErrorLog(" * Customer Number : " + maskedCardNumber);
					}
				}
			}
			else
			{
				Struc.cus.number = input.pb;
				Struc.cus.rawnumber = input.pb;
				customerCardNumber = input.pb;
				cus = customerCardNumber;
				cusInfo = customerCardNumber;
				customer_num = input.pb;
				tra.number = cus;

				if (lMaskedCardNumber == 16)
					ErrorLog("Customer Number : " + maskedCardNumber);
				else
				{
					maskedCardNumber = customerCardNumber;
					lMaskedCardNumber = maskedCardNumber.length();

					if (lMaskedCardNumber == 16)
					{
						maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
						ErrorLog("Customer Number : " + maskedCardNumber);
					}
				}
			}
			intCustomer__InputKey = input.key;

			MigEFT.ClearTrackData();

			if (tra.rate == 0)
				tra.spf2 = 0;

			int ret = 0;

			ErrorLog("Kart Numarasi Kontrol Ediliyor...");

			ret = isNumericNumber(cus);

			ErrorLog("1. Kontrol Sonucu : " + ret);

			if (ret != 0)
			{
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return ret;
			}

			ret = tr_check.tr_bin_check(cus);

			ErrorLog("2. Kontrol Sonucu : " + ret);

			if (ret != 0)
			{
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return ret;
			}

			if (!tra.isActive())
				GdRegis.set_tra_top();

			// Entry 17 is copied into 16 before reading lcs. A nonzero tr_lcs_customer selects the
			// lookup branch below.
			trbc[16] = trbc[17];
			final String tr_lsc = new StringBuilder().append(trbc[16].lcs).toString();

			tr_lcs_customer = Integer.parseInt(tr_lsc);

			// After a Hopi sale with money club, a different card is refused. For spec 0 in
			// SpecState 6 or 9, the saved tra.code is restored first.
			if (hopiCardUsed && (spec != 102) && hopiCardWithMoneyClub)
			{
				if (!hopiCardNumberReceived.equals(cus))
				{
					resetNewCustomerSalesValues();

					if ((SpecState == 6) || (SpecState == 9))
						if (spec == 0)
						{
							tra.code = exTraCode;
							SpecState = 0;
						}

					ErrorLog("Hopi Ozellikli Musteri Satisindan Sonra Hopi Karti Gecirilmeye Calisildi !!!");

					Mnemo.setInfo(99, "HOPİ KARTINIZIN MÜŞTERİ KARTI ÖZELLİĞİ\nMEVCUT OLDUĞUNDAN YENİ BİR MÜŞTERİ SATIŞI\nBAŞLATILAMAZ");
					return 99;
				}
			}

			String tempCardNumber = cus;

			try
			{
				// A masking failure clears the customer and returns 31.
				cus = maskCusNum(cus);
			}
			catch (final Exception e)
			{
				ErrorLog("Musteri Karti Tanimlamasi - Parametre Hatasi !");
				ErrorLog(e);
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return 31;
			}
			DevIo.setEnabled(false);

			// Specs 5 and 111, and spec 101 during an Asis sale, skip the lookup and take the else
			// branch.
			if ((tr_lcs_customer != 0) && (spec != 5) && (spec != 111) && ((spec != 101) || !AsisCardLoading.isCustomerSaleActive))
			{
				if (Struc.SpecState == 6)
				{
					ErrorLog("MiFare LCS Parsing Loading");
					// The card number is prefixed to the password for the combined lookup.
					CusPassword = cusInfo + CusPassword;
					CUSmsg = GdSigns.LCS__AskCustomerInfoWithPass(CusPassword);
					ErrorLog("MiFare LCS Parsing Done");
				}
				else if (Struc.SpecState != 9)
				{
					ErrorLog("CUS INFO : " + cusInfo);
					tra.code = 4;

					if (!CustomerSaleWithStickerCard)
					{
						// Only the first available message source is parsed. A phone-number sale
						// just sets telnoFlag, and an online refund with no other source leaves
						// CUSmsg empty.
						if (MoneyPay.cusSaleStarted)
						{
							ErrorLog("MoneyPay LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(tcpio.pb, true);
							ErrorLog("MoneyPay LCS Parsing Done");
						}
						else if (messageCustomerOnFaceDet.length() > 0)
						{
							ErrorLog("Face Detection LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(messageCustomerOnFaceDet, true);
							isCustomerOnFaceDet = true;
							ErrorLog("Face Detection LCS Parsing Done");
						}
						else if (hopiCardLCSMessage.length() > 0)
						{
							ErrorLog("Boyner Hopi LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(hopiCardLCSMessage, true);
							hopiCardUsed = true;
							ErrorLog("Boyner Hopi LCS Parsing Done");
						}
						else if (telNoPassLCSMessage.length() > 0)
						{
							ErrorLog("Phone + Pass LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(telNoPassLCSMessage, true);
							ErrorLog("Phone + Pass LCS Parsing Done");
						}
						else if (telephoneNumberUsed)
						{
							ErrorLog("Phone LCS Parsing Done");
							Struc.cus.telnoFlag = true;
						}
						else if (!onlineRefundflag)
						{
							ErrorLog("Default LCS Parsing Loading");
							CUSmsg = GdSigns.LCS__AskCustomerInfo(cusInfo);
							ErrorLog("Default LCS Parsing Done");
						}
					}
				}

				if (CUSmsg.length() > 0)
				{
					ErrorLog("Customer Message Loading");
					input.num = 0;
					panel.Popup_Display(CUSmsg);
					ErrorLog("Customer Message Done");
					// Disabled again after the popup, which runs its own input.
					DevIo.setEnabled(false);
					ErrorLog("SetEnabled Done");
				}

				if (inactiveCustomer())
					return 99;

				if (PR_ERR)
				{
					resetNewCustomerSalesValues();
					Mnemo.setInfo(99, getCusSlsErrMsg());
					return 99;
				}

				OblationSales.scannedCustomerNumber = tempCardNumber.trim();
				campaignSurveys.startProcesses();

				if ((tra.tr_spec & 2) <= 0 || startOfSales || tra.slip != 0)
				{
					beginCusSls(spec, cus);
					String formattedMsg = new String();

					formattedMsg = InsertLineFeeds(musteri_print, 40);
				}

				// A record flag starting with "0" resets tra.code 3 or 4 to 0.
				if (Struc.musteri_kayit.startsWith("0") && ((tra.code == 4) || (tra.code == 3)))
					tra.code = 0;

				panel.display(1, LinIo.rightFill(cus, 20, ' '));
				if (isPhoneNumberSelected)
					isPhoneNumberEntered = true;

				// The XOR clears bit 2. The condition guarantees the bit is set.
				if ((tra.slip == 0) && ((tra.tr_spec & 2) > 0) && !ManageRolloutSituation.InUse_DifferentVatPriceSales)
					tra.tr_spec ^= 2;

				// A running sale switches to a customer sale, except when a Hopi card was used
				// with a spec other than 102. Otherwise the card number is written to IDC, after
				// an abort and recall when bit 2 is set.
				if ((!startOfSales && !hopiCardUsed) || (hopiCardUsed && (spec == 102)))
					SwitchToCusSales(spec, cus);
				else if (startOfSales || hopiCardUsed || ((tra.slip == 1 && tr_tra_void == 1)))
				{
					if ((tra.tr_spec & 2) > 0)
						if (!startOfSales || !fpManager.CountTranFileProcessIsZero())
							CFiscal_2.abortAndRecallDocument(spec, cus);

					writeCusCardNoToIDC();
				}
			}
			else
			{
				if (isPhoneNumberSelected)
					isPhoneNumberEntered = true;

				OblationSales.scannedCustomerNumber = tempCardNumber.trim();
				if (inactiveCustomer())
					return 99;

				campaignSurveys.startProcesses();

				if ((tra.tr_spec & 2) <= 0 || !startOfSales || tra.slip != 0)
				{
					beginCusSls(spec, cus);

					if ((spec == 5) || (spec == 6))
						prtLine.init(' ').book(3);
				}

				if ((spec == 5) || (spec == 6))
					tra.code = 4;

				if ((!startOfSales && !hopiCardUsed) || (hopiCardUsed && (spec == 102)))
					SwitchToCusSales(spec, cus);
				else if (startOfSales || hopiCardUsed || ((tra.slip == 1 && tr_tra_void == 1)))
					writeCusCardNoToIDC();
			}
		}

		if (GamesOfChance.isProjectActive() && GamesOfChance.autoFlowsActive)
			GamesOfChance.sendRequestToSellProduct();

		if (MoneyPay.cusSaleStarted)
			MoneyPay.usedCusSaleType = MoneyPay.tempUsedCusSaleType;

		if (!ykbpos.isOpenShop)
			ykbpos.openShop();

		if (isPhoneNumberSelected)
			isPhoneNumberEntered = true;

		// Records the final code after all the changes above.
		lastTransactionCode = tra.code;
		takeCustomerSaleType();

		ErrorLog("Customer Card Action1 Completed !");

		return 0;
	}

}
