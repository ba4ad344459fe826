package com.talmeno.asr;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

class GdCusto extends Action
{
	private static int LCSStatus = 0;
	static SlipInformation[] slipInformations = createSlipInfoObject();

	public static SlipInformation[] getLcsData(String CustomerId, String _LcsKey)
	{
		String data = "";
		String response = "";
		String LcsKey = "";
		int fieldCount = 0;

		SlipInformation[] returnInfo = createSlipInfoObject();
		String[] retInfo = new String[15];
		LCSStatus = 0;

		if(CustomerId != "")
		{
			LcsKey = _LcsKey;
			data = "";
			data += LcsKey + "~";
			data += CustomerId + "~";

			ErrorLog("[REQ] [" + LcsKey + "] : " + data);

			tcpio.init(' ').push(data);

			if(tcpio.SendReceive() < 0)
				LCSStatus = -2;
			else
			{
				ErrorLog("[RES] [" + LcsKey + "] : " + DevIo.reverse_tr_cusdisplay(tcpio.pb) + "  <-- Gelen Cevap");

				response = tcpio.pb.toString();
				response = toTurkish(response);

				response = PrnIo.reverse_tr_printer(response);

				ErrorLog("[RES] [" + LcsKey + "] : " + DevIo.reverse_tr_cusdisplay(response) + "  <-- Karakterler Duzenlendi");

				try
				{
					retInfo = splitString(response);
				}
				catch(Exception ex)
				{
					ErrorLog("Split String Hatasi");
					ErrorLog(ex);
					retInfo = new String[1];
				}

				if(retInfo.length < 3)
				{
					ErrorLog("Fatura Bilgileri Uzunluk Kisa: " + retInfo.length);

					GdCusto.input.reset("");
					LCSStatus = -2;
					return returnInfo;
				}

				// The reply must echo the request key in field 0; the customer id in field 2 is
				// compared only when isLCSOnlineForMMINFO is false. On a mismatch the method
				// returns returnInfo with no field values filled.
				if(!retInfo[0].equals(LcsKey) || (!isLCSOnlineForMMINFO && !retInfo[2].equals(CustomerId)))
				{
					if(!isLCSOnlineForMMINFO || !retInfo[0].equals(LcsKey))
					{
						ErrorLog("Fatura Bilgileri Uyusmazligi : " + retInfo[0] + ", " + CustomerId + ", " + retInfo[2]);

						GdCusto.input.reset("");
						LCSStatus = -2;
					}
				}
				else
				{
					try
					{
						// The flag is read from field 13 only for a non-void sale outside
						// collection input. Otherwise it keeps its earlier value.
						if(tr_tra_void == 0 && !tahsilatInput)
						{
							eFaturaFlag = Integer.parseInt(retInfo[13]);
						}
					}
					catch(Exception ex)
					{
						ErrorLog("E-Fatura Flagi Hatali");
						ErrorLog(ex);
						eFaturaFlag = 0;
					}

					isMigrosCustomer = "1".equals(retInfo[1]) ? true : false;

					ErrorLog("E-Fatura Musterisi mi : " + eFaturaFlag + " --- Migros Musterisi mi : " + isMigrosCustomer);

					if(eFaturaFlag != 1 && !isMigrosCustomer && !Struc.forceInfo && !isLCSOnlineForMMINFO)
					{
						if(isMigrosCustomer)
						{
							GdCusto.input.reset("");
							LCSStatus = 2;
						}
						else
						{
							GdCusto.input.reset("");

							LCSStatus = -2;
						}
					}
					else
					{
						// fieldCount counts '~' separators, not fields. The request is built with
						// a trailing '~', so the reply count is read against that layout.
						int resLenght = response.length();

						// Count the field separators in the response
						for(int start = 0; start < resLenght; start++)
						{
							if(response.charAt(start) == '~')
								fieldCount++;
						}
						ErrorLog("Gelen Parametre Sayisi : " + fieldCount);

						if(fieldCount >= 13)
						{
							try
							{
								// Fall back to the stored customer name when the name field is empty
								if("".equals(retInfo[4].trim()))
								{
									retInfo[4] = customerInformation.name_1;
								}

								// This is the full layout. returnInfo needs at least 11 entries:
								// entries 2 to 10 take retInfo[4] to [12], and entries 0 and 1
								// take retInfo[2] and [3]. Index errors from a short reply are
								// caught below and give status -2.
								returnInfo[2 ].fieldValue	=	controlLenght(retInfo[4], 16);
								returnInfo[3 ].fieldValue	=	controlLenght(retInfo[5], 16);
								returnInfo[4 ].fieldValue	=	controlLenght(retInfo[6], 16);
								returnInfo[5 ].fieldValue	=	controlLenght(retInfo[7], 16);
								for (int adr = 6; adr < 11; adr++)
									returnInfo[adr].fieldValue = controlLenght(retInfo[adr + 2], 16);

								returnInfo[0 ].fieldValue	=	controlLenght(retInfo[2], 11);
								returnInfo[1 ].fieldValue	=	controlLenght(retInfo[3], 16);

								if(eFaturaFlag == 1)
								{
									if(isLCSOnlineForMMINFO)
									{
										dspLine.init("").show(1);
									}

									int _ret = 0;

									if(AutoVFSales.SaleActive)
									{
										ErrorLog("Otomatik Sanal Dosya Satisi Yapildigi Icin, E-Fatura Musterisi Mesaji Verilmedi...");
										_ret = 2;
									}
									else
									{
										ErrorLog("E-Fatura Musterisi - Mesaj Verilecek...");
										_ret = panel.clearLink("** E-FATURA  M\u00dcKELLEF\u0130 **\n" + returnInfo[0].fieldValue + " - " + returnInfo[2].fieldValue + "\n" + "ADINA E-FATURA BELGES\u0130 D\u00dcZENLENECEKT\u0130R.", 3, true);
									}

									// Only a return of 2 from the message counts as accepted; an
									// automatic virtual file sale sets it directly. In any other
									// case eFaturaFlag is cleared and the method returns before
									// LCSStatus is set to 1, with returnValue -10 on the first
									// entry.
									if(_ret != 2)
									{
										eFaturaFlag = 0;

										returnInfo[0].returnValue = -10;
										return returnInfo;
									}
								}

								LCSStatus = 1;
								return returnInfo;
							}
							catch(Exception ex)
							{
								ErrorLog("Fatura - Bir Hatayla Karsilasildi - A : ");
								ErrorLog(ex);

								eFaturaFlag = 0;

								GdCusto.input.reset("");

								LCSStatus = -2;
							}
						}
						else if (fieldCount >= 8)
						{
							try
							{
								returnInfo[2].fieldValue	= controlLenght(retInfo[3], 20);
								returnInfo[1].fieldValue	= controlLenght(retInfo[4], 20);

								// This is the short layout. For example, with fieldCount 8 the
								// loop runs for adr 2 and 3 and fills returnInfo[6] and [7] from
								// retInfo[4] and [5]. The last two fields, retInfo[6] and [7],
								// then go to entries 1 and 0.
								for (int adr = 2; adr < fieldCount-4; adr++)
									returnInfo[adr + 4].fieldValue = controlLenght(retInfo[adr + 2], 20);

								returnInfo[1 ].fieldValue	=	controlLenght(retInfo[fieldCount-2], 20);
								returnInfo[0 ].fieldValue	=	controlLenght(retInfo[fieldCount-1], 11);

								LCSStatus = 1;
								return returnInfo;
							}
							catch(Exception ex)
							{
								ErrorLog("Fatura - Bir Hatayla Karsilasildi - B : ");
								ErrorLog(ex);

								GdCusto.input.reset("");
								LCSStatus = -2;
							}
						}
						else
						{
							GdCusto.input.reset("");
							LCSStatus = -2;
						}
					}
				}
			}
		}
		else
		{
			LCSStatus = -2;
		}
		return returnInfo;
	}

	public static SlipInformation[] getLcsData(String CustomerId)
	{
		return getLcsData(CustomerId, "MCINFO");
	}

	public static String toTurkish(String data)
	{
		char[] cArray = data.toCharArray();
		byte[] arr = oemBytes(data);

		// Restore the Turkish capitals that the OEM byte conversion lost
		for(int i = 0; i < arr.length; i++)
		{
			if(String.valueOf(arr[i]).equals("-24"))
			{
				cArray[i] = 350;
			}
			if(String.valueOf(arr[i]).equals("-19"))
			{
				cArray[i] = 304;
			}
		}

		return new String(cArray);
	}

	private static String readyMessage(SlipInformation[] LCSData)
	{
		String mes = "";

		for(int i = 0; i < LCSData.length; i++)
		{
			// Only entries with a value are included, each padded to 41 columns.
			if(LCSData[i].fieldValue != "")
				mes += rightFill(LCSData[i].fieldText + LCSData[i].fieldValue, 41, ' ');
		}

		return mes;
	}

	public static void resetInput()
	{
		input.init(3, 20, 0, 0);
	}

	@Override
	int action5(int spec)
	{
		return 0;
	}

	@Override
	int action6(int spec)
	{
		int code = 0;

		if(orderSlsViaTel && EArchive.isOpened) return 7;

		if(tra.amt == 0 && tra.code != 0) return 7;
		if(tra.amt > 0) return 7;

		int sel = (options[2] & 1) > 0 ? 4 : 2;

		if(sel == 4)
			tra.slip = 1;

		if (tr_tra_void == 1)
			input.num = 0;

		if(input.num == 0)
		{
			// Any value other than 1 keeps the e-invoice header and message paths below from
			// running for these specs.
			if(spec == 2 || spec == 9) eFaturaFlag = -9;

			if(fpManager == null)
			{
				if(!DevIo.station(4))
				{
					return 7;
				}
				if(slpFind(tra.code) < 0)
					return 7;
			}

			if (tra.slip == 1)
			{
				// Leaving slip mode is refused while e-invoice mode is on or an invoice receipt
				// has already been printed.
				if(eFaturaMode || SlipStationDefines.AnyInvoiceReceiptPrinted)
				{
					ErrorLog("Fatura Modundan Cikilmaya Calisildi...");
					return 7;
				}

				if(isBulkOrderButtonActive || canContinueBulkOrderProcess)
				{
					isBulkOrderButtonActive = false;
					canContinueBulkOrderProcess = false;
				}
			}
			else
			{
				resetInput();

				if(NewInvoiceFlow.ContinueInvoiceProcesses)
				{
					NewInvoiceFlow.SetCusInfoReverse();
				}
				else
				{
					do
					{
						if(isTouchScreenEnabled && tr_tra_void != 1)
							Modal.allowExit = true;

						code = handleSlipInformation();

						Modal.allowExit = false;
					}
					while(code == -10);
				}

				if(code != 0)
				{
					GdTrans.tra_clear();
					return 23;
				}

				if(fpManager != null)
				{
					fpManager.GetStatusFCU(2);

					String slipInfo = "";
					int len = 0;

					if(slipInformations != null)
						len = slipInformations.length;
					else
						ErrorLog("SlipInfo Null");

					for(int i1 = 0; i1 < len; i1++)
						slipInfo += editTxt(slipInformations[i1].fieldValue, 40);

					// Document type depends on spec: 'R' for 2, 'C' for 9 (skipped on GMP3), and
					// 'S' otherwise, unless an e-invoice or e-archive header is printed instead.
					if(spec == 2)
					{
						fpManager.BeginFiscalDocument('R', slipInfo, false, slp[0].top, slp[0].end);
					}
					else if(spec == 9)
					{
						if(!Util.isGMP3)
							fpManager.BeginFiscalDocument('C', slipInfo, true, slp[0].top, slp[0].end);
					}
					else if(!isBulkOrderButtonActive && !canContinueBulkOrderProcess)
					{
						if(eFaturaFlag == 1)
							fpManager.printEFaturaHeader(true);
						else if(EArchive.available())
							fpManager.printEArchiveHeader(true);
						else if(!SanalCashierControl)
							fpManager.BeginFiscalDocument('S', slipInfo, false, slp[0].top, slp[0].end);
					}
				}
			}

			if(code == 0)
			{
				slpStatus(1, 1);

				if (tra.slip == 0 && fpManager != null && !fpManager.isOpenedDocumentExist())
				{
					ErrorLog("fatura modundan cikildigi icin parametre sifirlandi");
					fpManager.InitTranFile();
				}

				ErrorLog("Transaction Slip Degeri : " + tra.slip);

				if(StaffProcesses.selected())
				{
					if(!StaffProcesses.startProcesses())
						return 5;
				}

				if(isLCSOnlineForMMINFO && mustBeStartedCustSale)
				{
					int ret = -1;

					try
					{
						input.pb = moneyClubCardNumber;
						ret = group[2].action1(0);
					}
					catch(Exception ex)
					{
						ErrorLog("Money Club Kart ile fatura asamasinda Musteri Satisi Hatasi !");
						ErrorLog(ex);
					}

					// If the automatic customer sale fails, the card code and sticker flag are
					// cleared so that no partial card state remains.
					if(ret != 0)
					{
						ErrorLog("Money Club Kart ile fatura asamasinda musteri satisi otomatik baslatilirken hata alindi !");

						tra.BravaCardCode = 0;
						CustomerSaleWithStickerCard = false;
					}
					else
						ErrorLog("Money Club Kart ile fatura asamasinda musteri satisi otomatik baslatildi.");
				}

				if(eFaturaMode || EArchive.available()) event.nxt = event.alt;
			}
			return code;
		}
		else
		{
			if(fpManager == null && !DevIo.station(sel))
				return 7;

			if (input.num < 4) return 3;

			input.scanNum(input.num);

			return 7;
		}
	}

	@Override
	int action7(int spec)
	{
		int sel = 0, nbr = 0, sts = 0;
		if(ctl.lan > 1) return 7;
		if(spec == 0)
		{
			dspLine.init(Mnemo.getMenu(48));
			return 0;
		}
		if(spec == 1)
		{
			// The last 4 digits are the record number and the digits before them are the register;
			// register 0 means this register.
			sel = input.scanKey(input.num - 4);
			nbr = input.scanNum(4);

			if (sel == 0) sel = ctl.reg_nbr;
			// A negative search result maps to 16 and zero (not found) maps to 8.
			if ((sts = Magic.src_frec(nbr, sel)) < 1) return sts < 0 ? 16 : 8;
			if (lIDC.skip(34).scanNum(1) != 1) return 7;

			tra.number = editKey(sel, 3) + '/' + editNum(nbr, 4);
			return 0;
		}
		if (input.num > 0)
		{
			sel = input.scanNum(input.num);
			if (tnd[sel].unit == 0) return 8;
		}
		if ((sts = netio.lanbil(tra.number, sel)) > 0) return sts;
		prtLine.init(Mnemo.getMenu(48)).book(1);
		prtLine.init(Mnemo.getText(30)).upto(20, tra.number).book(1);
		prtLine.init(Mnemo.getText(13)).upto(20, tnd[sel].symbol + " = " + editNum(sel, 2)).book(1);
		return GdTrans.tra_clear();
	}

	@Override
	int action8(int spec)
	{
		if(spec == 9999) return 5;

		if (input.num == input.max && input.pb.charAt(0) > itm.qty)
			return 8;

		itm.amt = input.num > 0 ? Long.parseLong(input.pb): 0;
		Itmdc.IDC_write('Q', itm.spf1, 0, itm.number, itm.cnt, itm.amt);
		prtLine.init(input.prompt);
		// Digits are copied right to left, ending before column 20 and skipping '.' positions in
		// the prompt, so the number stays right-aligned around the prompt's separators.
		for (int ind = 20; input.num > 0;)
		{
			if (prtLine.peek(--ind) == '.') continue;
			prtLine.poke(ind, input.pb.charAt(--input.num));
		}
		prtLine.book(itm.flag & 3);
		// Records are read forward until one matches. At end of file the alternate event is taken
		// and the item is cleared.
		for (;;)
		{
			if (lDDQ.read(++lDDQ.recno) > 0)
			{
				if (Match.dd_check(itm.mark, itm.spf1) && Match.dd_next() == 0)
					break ;
			}
			else
			{
				event.nxt = event.alt;
				return action9( -1);
			}
		}
		return 0;
	}

	@Override
	int action9(int spec)
	{
		if (spec == 0)
		{
			if(itm.spec != 'C') return 5;
		}

		panel.jrnPicture(null);
		return GdTrans.itm_clear();
	}

	/**
	 * This returns 0 for a numeric id and 5 otherwise. An empty or non-numeric id also stops the
	 * POS listener and clears the card sale state.
	 */
	static int isNumericNumber(String customerNumber)
	{
		try
		{
			Long.parseLong(customerNumber);
			return 0;
		}
		catch(Exception e)
		{
			ErrorLog("isNumericNumber() Hatasi : " + customerNumber);
			ErrorLog(e);

			ykbpos.StopListening(true);

			tra.code = 0;
			Struc.CustomerSaleWithStickerCard = false;
			tra.BravaCardCode = 0;

			return 5;
		}
	}

	public static boolean isDateValid(String date, boolean priority)
	{
		String dateFormat = priority ? "yyyyMMdd" : "ddMMyyyy";

		try
		{
			DateFormat df = new SimpleDateFormat(dateFormat);
			// Non-lenient parsing rejects an out-of-range day or month instead of rolling it over.
			df.setLenient(false);
			df.parse(date);
			return true;
		}
		catch (Exception e) { return false;	}
	}

	public static String getCusSlsErrMsg()
	{
		return "MONEY CLUB KARTINIZA AİT HOPİ EŞLEMESİ\nOLDUĞUNDAN, HOPİ MÜŞTERİ SATIŞI SONRASINDA\nMÜŞTERİ SATIŞI BAŞLATILAMAZ";
	}
}
