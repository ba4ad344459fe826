/*
 * Runs a point-of-sale savings-box feature: customers can move the sub-5 TL part of their cash
 * change into a central account, or pay with that account's balance, each confirmed by a remote
 * centre and optionally by a one-time code. init() loads settings and receipt texts from a
 * colon-separated settings file into the static fields of MBinfos, which every nested class reads
 * and writes as shared state. A transfer runs as four calls to transfer() in order (control,
 * footer print, cash loan print, record write), and each step runs only when the previous one set
 * its flag. A payment enters through query(), which calls payment(); its checks, the centre
 * request and the OTP loop leave their result in MBotp.tenderState.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.FileReader;

public class Moneybox
{
	/**
	 * Reads the settings file and keeps its values in MBinfos; info() logs the result.
	 */
	private static class MBfile
	{
		/**
		 * Each line is split on ':' and routed by its first field. KBMAT and KBMAO are tested
		 * before the KBMA prefix, so they are not taken as message lines. Any failure while
		 * opening or reading is logged and ends the read, leaving earlier values in place.
		 */
		static void read()
		{
			try
			{
				String methodName = "readFile()";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				String data = "";
				String[] dataSplit = null;
				
				BufferedReader br = new BufferedReader(new FileReader(MBdefines.FILE_NAME));
				
				try
				{
				while ((data = br.readLine()) != null )
				{
					dataSplit = MigEFT.Split(data, ':');
					
					String dataIndex0 = dataSplit[0];
					String dataIndex1 = dataSplit[1];
					
					if (dataIndex0.equals(MBtags.TAG_KBMAT))
					{
						try
						{
							// Only 0..99 is kept; anything out of range or unparsable falls back
							// to "0".
							if (Integer.parseInt(dataIndex1) >= 0 && Integer.parseInt(dataIndex1) <= 99)
								MBinfos.transactionType = dataIndex1;
							else
								MBinfos.transactionType = "0";
						}
						catch (Exception e1) { MBinfos.transactionType = "0"; }
					}
					else if (dataIndex0.equals(MBtags.TAG_KBMHO))
					{
						try
						{
							// Zero, negative or unparsable counts all become "0", which lets the
							// OTP loop try once before giving up.
							if (Integer.parseInt(dataIndex1) <= 0)
								MBinfos.lcsTryCount = "0";
							else
								MBinfos.lcsTryCount = dataIndex1;
						}
						catch (Exception e) { MBinfos.lcsTryCount = "0"; }
					}
					else if (dataIndex0.equals(MBtags.TAG_KBMAO))
					{
						try
						{
							if (Integer.parseInt(dataIndex1) <= 0)
								MBinfos.otpTryCount = "0";
							else
								MBinfos.otpTryCount = dataIndex1;
						}
						catch (Exception e) { MBinfos.otpTryCount = "0"; }
					}
					else if (dataIndex0.startsWith(MBtags.TAG_KBMA))
					{
						try
						{
							// The fifth character is the slot digit, so "KBMA3:..." fills
							// messages[3]; only slots 0..9 can be set this way.
							int index = Integer.parseInt(dataSplit[0].substring(4, 5));
							// Takes everything after the six-character "KBMAn:" head, so a message
							// text may itself contain colons.
							String msg = data.substring(6);
							
							MBinfos.messages[index] = msg;
						}
						catch (Exception e) { }
					}
				}
				}
				finally { br.close(); }
				
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				// Runs only after a read that completed, so the logged values are the ones just
				// loaded.
				info();
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
		}
		
		static void info()
		{
			String methodName = "fileInfo()";
			
			try
			{
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Null slots are skipped, so only messages that were present in the file are
				// logged.
				for (int i = 0; i < MBinfos.messages.length; i++)
					if (MBinfos.messages[i] != null)
						Struc.ErrorLog(MBlogs.LOG_TEXT + "message :" + MBinfos.messages[i]);
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "transaction type :" + MBinfos.transactionType);
				Struc.ErrorLog(MBlogs.LOG_TEXT + "lcs try count :" + MBinfos.lcsTryCount);
				Struc.ErrorLog(MBlogs.LOG_TEXT + "otp try count :" + MBinfos.otpTryCount);
				
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
		}
	}
	
	/**
	 * Writes the transaction records for a completed transfer, then sends them to the centre.
	 */
	private static class MBidc
	{
		static void create()
		{
			try
			{
				String methodName = "createIdc";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// The transaction mode and code are switched to 0 and 6 only while the records are
				// written, and restored afterwards.
				int traMode = Struc.tra.mode;
				int traCode = Struc.tra.code;
				
				Struc.tra.mode = 0;
				Struc.tra.code = 6;
				
				Itmdc.IDC_write('H', 0, 0, "", 0, Integer.parseInt(MBinfos.transactionType));
				Itmdc.IDC_write('v', 6, 0, "", 0, 0);
				Itmdc.IDC_write('v', 6, 1, "", 0, 0);
				
				// The department is replaced by the cashier number only for the 'T' record, then
				// restored before the 'F' record.
				int dept = Struc.itm.dpt;
				Struc.itm.dpt = Struc.ctl.ckr_nbr;
				
				String tempModulo = MBinfos.modulo;
				
				// An empty modulo makes Long.parseLong throw, so no records after this point are
				// written and the error is logged.
				Itmdc.IDC_write('T', 2, 1, "", 1, Long.parseLong(tempModulo));
				Struc.itm.dpt = dept;
				
				Itmdc.IDC_write('F', 0, 2, "", 0, Long.parseLong(tempModulo));
				
				String s = new String(FHeader.SerialNumber).trim();
				Itmdc.IDC_write(' ', 0, 0, s, CEJournal.getZNumber(), Long.parseLong(tempModulo));
				
				sendMIFinfo();
						
				Table.tblWrite();
				
				Struc.tra.mode = traMode;
				Struc.tra.code = traCode;

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
		}
		
		/**
		 * Concatenates every transaction record except 'g' records and sends them as one
		 * "MIF0~...~" message without reading a reply.
		 */
		private static void sendMIFinfo()
		{
			String methodName = "sendMIFinfo";
			
			try
			{
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				String IDCInfo = "";
				int rec = 0;
				
				// Reads from record 1 upward until read() reports nothing more. The pre-increment
				// makes sure record 0 is never read.
				while (Table.lTRA.read(++rec) > 0)
				{
					if (Table.lTRA.pb.charAt(32) == 'g')
						continue;
					
					// Overwrites the single character at offset 34 with the mode for this record
					// data, keeping the text before and after it.
					Table.lTRA.pb = Table.lTRA.pb.substring(0, 34) + Struc.getTraModeForIDCData() + Table.lTRA.pb.substring(35);
					
					// Other records contribute the part from offset 32 on, length record length
					// minus 34; for example, an 80-byte record gives 46 characters. 'H' records
					// are sent whole, minus the last two bytes.
					int sz = Table.lTRA.record.length - 34;
					String temp = Table.lTRA.pb.substring(32);
					
					if (Table.lTRA.pb.charAt(32) == 'H')
					{
						sz = Table.lTRA.record.length - 2;
						temp = Table.lTRA.pb;
					}
					
					IDCInfo += temp.substring(0, sz);
				}
				
				String tag = "MIF0";
				String prefix = "~";
				
				String data = tag + prefix + IDCInfo + prefix;
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "request : " + data);
				
				Basis.tcpio.init(' ').push(data);
				Basis.tcpio.Send();
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "response : " + "cevap beklenmiyor");
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
		}
	}
	
	/**
	 * Eligibility checks for transfers and payments. Each returns a yes/no and logs it, and on an
	 * exception most of them return false.
	 */
	protected static class MBcontrols
	{
		/**
		 * Set once the transfer control step is accepted. TRANSFER_PRINT_STEP1 needs it, and
		 * clear() resets it after the record step.
		 */
		protected static boolean controlsCompleted = false;
		
		static void clear()
		{
			controlsCompleted = false;
		}
		
		/**
		 * An online refund is a void (tr_tra_void == 1) with the online-refund flag set. Several
		 * checks below pass at once in that case.
		 */
		static boolean onlineRefund()
		{
			return Struc.tr_tra_void == 1 && Struc.onlineRefundflag;
		}
		
		static boolean payment()
		{
			boolean payment = false;
			
			// Matches only when the item tender equals the configured payment number; the default
			// -1 matches no tender number that is zero or above.
			try { if (Struc.itm.tnd == MBinfos.paymentNo) payment = true; }
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return false;
			}
			
			if (payment)
				Struc.ErrorLog(MBlogs.LOG_TEXT + "is payment state : " + payment);
			
			return payment;
		}
		
		static boolean subPayment()
		{
			boolean payment = true;
			
			try
			{
				// All three EFT type letters of the current tender must equal K, M, B in order;
				// one mismatch makes the result false.
				for (int i = 0; i < MBdefines.SUB_PAYMENT_TYPE.length; i++)
				{
					if (Struc.tnd[Struc.itm.tnd].tr_eft_type[i] != MBdefines.SUB_PAYMENT_TYPE[i])
					{
						payment = false;
						break;
					}
				}
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);

				return false;
			}
			
			if (payment)
				Struc.ErrorLog(MBlogs.LOG_TEXT + "is payment state : " + payment);
			
			return payment;
		}
		
		static boolean customerRegister(String register)
		{
			if (onlineRefund())
				return true;
			
			boolean accept = false;
			
			try
			{
				String methodName = "checkCustomerRegister";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Only register state "3" is accepted; a null register throws, which is caught, so
				// the result is false.
				if (register.equals("3"))
					accept = true;
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "register state : " + register);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			return accept;
		}

		static boolean customerSale(boolean sale)
		{
			if (onlineRefund())
				return true;
			
			try
			{
				String methodName = "checkCustomerSale";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// A sale counts as started if the customer sale flag or the card-used flag is set.
				if (!sale && Struc.hopiCardUsed)
					sale = true;
					
				Struc.ErrorLog(MBlogs.LOG_TEXT + "sale state : " + sale);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			return sale;
		}
		
		static boolean change(long change)
		{
			boolean accept = false;
			
			try
			{
				String methodName = "change";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Accepts only a negative balance, which means change is owed; for example, a
				// balance of -1250 passes.
				if (change < 0) accept = true;
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "change state : " + accept);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				return accept;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return false;
			}
		}
		
		static boolean tenderState()
		{
			boolean accept = false;
			
			try
			{
				String methodName = "tenderState";

				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Needs the savings-box tender state to be on and the set-box mode to be off.
				if (MBinfos.tenderState && !Struc.isEnterSetBox) accept = true;
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "tender state : " + accept);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				return accept;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return false;
			}
		}
		
		static boolean tenderAmount(int moneyBoxAmount)
		{
			if (onlineRefund())
				return true;
			
			boolean accept = false;
			long amount = 0;
			
			// Empty input confirmed with Enter (key 13) means the whole remaining balance. Other
			// unparsable input leaves the amount at 0, which passes both limits.
			try { amount = Integer.parseInt(Basis.input.pb); }
			catch (Exception e)
			{
				if (Basis.input.pb.length() == 0 && Basis.input.key == 13)
					amount = Struc.tra.bal;
			}
			
			try
			{
				String methodName = "checkTenderAmount";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Both limits must hold; for example, with 2000 usable and a balance of 1500, an
				// input of 1800 is rejected.
				if (amount <= moneyBoxAmount && amount <= Struc.tra.bal) accept = true;

				Struc.ErrorLog(MBlogs.LOG_TEXT + "amount state : " + accept);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				return accept;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return false;
			}
		}
		
		static boolean documentType()
		{
			boolean sales = true;
			
			try
			{
				String methodName = "checkDocumentType";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Offline voids and catalog documents are not treated as sales; online refunds
				// still are.
				if ((Struc.tr_tra_void == 1 && !Struc.onlineRefundflag) || Struc.tr_tra_catalog > 0)
					sales = false;
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "sales document : " + sales);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				return sales;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return false;
			}
		}
		
		/**
		 * Computes the transferable amount from the change and asks the customer to confirm it. It
		 * returns true only when the dialog returns something other than 1.
		 */
		static boolean modulo(long amount)
		{
			int state = 1;
			
			try
			{
				String methodName = "moduloCalculate";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// part of the change below 5 TL (amounts are in kurus)
				if (amount <= 0) MBinfos.modulo = String.valueOf(((amount * -1) % 500));
				
				Struc.ErrorLog(MBlogs.LOG_TEXT + "modulo : " + MBinfos.modulo);

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			// With no modulo, or a modulo of "0", there is nothing to transfer; state stays 1 and
			// the method returns false without a prompt.
			if (!MBinfos.modulo.equals("") && !MBinfos.modulo.equals("0"))
			{
				String tempValue1 = GdRegis.checkValueAndFormat((Integer.parseInt(MBinfos.modulo) / 100.0) + "", '.').replace('.', ',');
		    	state = LinIo.gui.clearLink(tempValue1 + "TL TUTARI KUMBARAM \nHESABINIZA AKTARILSIN MI?", 3);
			}
			
			return state != 1;
		}
		
		/**
		 * Shows how much goes to the account and how much change is paid in cash, and returns true
		 * only when the customer chooses 1.
		 */
		static boolean moduloOtherScreen()
		{
			String value = "";
			
			String methodName = "moduloOtherScreen";
			
			Struc.ErrorLog(MBlogs.LOG_START + methodName);
			
			try
			{
				String value_modulo = GdRegis.checkValueAndFormat((Integer.parseInt(MBinfos.modulo) / 100.0) + "", '.').replace('.', ',');
				// The cash change is the negated balance minus the modulo; for example, -1250 with
				// a modulo of 250 gives 1000, that is 10,00 TL.
				String value_amt = GdRegis.checkValueAndFormat((( -1L * Struc.tra.bal - Integer.parseInt(MBinfos.modulo)) / 100.0) + "", '.').replace('.', ',');
				// Kept for the receipt footer, where the balance no longer holds the change.
				MBinfos.change = value_amt;
				
				String tempMsg = "NAKİT PARAÜSTÜ VERİLMEYECEKTİR.\n";
				
		    	// The cash-change line is used only when some cash remains; otherwise the
		    	// no-cash-change text stays.
		    	if (!(value_amt.equals("0,00")))
		    		tempMsg = value_amt + " TL PARAÜSTÜ VERİLECEKTİR.\n";
				
		    	do
		    	{
			    	MsgDlg msgDlg = new MsgDlg(value_modulo + " TL TUTARI KUMBARAM" + "\nHESABINIZA AKTARILACAKTIR.\n" + tempMsg
			    							   + LinIo.rightFill("\n\n1. ONAY ", 40, ' ')
			    					  		   + LinIo.rightFill("\n2. İPTAL ", 40, ' '));
					
		    		Basis.input.init(0, 1, 1, 0);
					Basis.dspLine.init("KUMBARAM AKTARIM").show(1);
					msgDlg.show("");
					value = Basis.input.pb.trim();
					
					Struc.ErrorLog("Girilen Deger : " + value);
		    	}
		    	while(!((value.equals("1") || value.equals("2")) && Basis.input.key == 13));
				
		    	Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			return (value.equals("1"));
		}
	}
	
	/**
	 * Builds tilde-separated requests for the centre and, for the query tags, reads back the reply
	 * fields.
	 */
	private static class MBlcs
	{
		/**
		 * Returns null when the run type is not supported, when the connection fails or when an
		 * exception occurs. Otherwise it returns the centre's reply for query tags, or the request
		 * text for the final (F) tags, which get no reply.
		 */
		static String process(String tagValue, int runType)
		{	
			if (!(runType == RUN_PAYMENT || runType == RUN_TRANSFER))
				return null;
			
			String methodName = "lcsProcess";

			Struc.ErrorLog(MBlogs.LOG_START + methodName);
			
			String data = "";
			String prefix = "~";
			
			// Cleared before each request so that a reply without C or D fields cannot leave
			// values from an earlier request behind.
			MBinfos.processState = "";
			MBinfos.screenMessage = "";

			String storeNumber = LinIo.editNum(Struc.ctl.sto_nbr, 4);
			String registerNumber = LinIo.editKey(Struc.ctl.reg_nbr, 3);
			String cashierNumber = LinIo.editNum(Struc.ctl.ckr_nbr, 3);
			String transactionNumber = LinIo.editNum(Struc.ctl.tran, 4);
			// The date gets 20000000 added and is padded to eight digits, then six time digits
			// follow.
			String dateAndTime = LinIo.editNum(20000000 + Struc.ctl.date, 8) + LinIo.editNum(Struc.ctl.time, 6);
			
			String customerCardNumber = Struc.cus.number;

			// Stores the typed amount only for the first payment request; other tags reuse the
			// amount stored then.
			MBinfos.saveInputAmount(tagValue);
			String tenderAmount = MBinfos.inputAmount;
			String totalAmount = String.valueOf(Struc.tra.amt);
			String otpInfo = MBinfos.otpAuthCode;
			String tenderState = MBotp.tenderState;
			String transactionState = MBinfos.transactionState;
			
			if (runType == RUN_PAYMENT)
			{
				// Payment requests carry the shared header and the customer card number, then T
				// and the tender amount; the tag then adds A total, O code or F tender state.
				data = tagValue + prefix + storeNumber + prefix + registerNumber + prefix + cashierNumber + prefix
					   + transactionNumber + prefix + dateAndTime + prefix + MBtags.TAG_M + prefix + customerCardNumber + prefix
					   + MBtags.TAG_T + prefix + tenderAmount + prefix;
				
				if (tagValue.equals(MBtags.TAG_MKBM1))
					data += MBtags.TAG_A + prefix + totalAmount + prefix;
				else if (tagValue.equals(MBtags.TAG_MKBM2))
					data += MBtags.TAG_O + prefix + otpInfo + prefix;
				else if (tagValue.equals(MBtags.TAG_MKBMF))
					data += MBtags.TAG_F + prefix + tenderState + prefix;
			}
			else if (runType == RUN_TRANSFER)
			{
				// Transfer requests carry the same header and card, then A total and K modulo; the
				// block after the branch adds O or D for the later transfer tags.
				data = tagValue + prefix + storeNumber + prefix + registerNumber + prefix + cashierNumber + prefix
						   + transactionNumber + prefix + dateAndTime + prefix + MBtags.TAG_M + prefix + customerCardNumber + prefix
						   + MBtags.TAG_A + prefix + totalAmount + prefix + MBtags.TAG_K + prefix + MBinfos.modulo + prefix;
			}
			
			if (tagValue.equals(MBtags.TAG_MKBA2))
				data += MBtags.TAG_O + prefix + otpInfo + prefix;
			else if (tagValue.equals(MBtags.TAG_MKBAF))
				data += MBtags.TAG_D + prefix + transactionState + prefix;
			
			Struc.ErrorLog(MBlogs.LOG_TEXT + "request : " + data);
			
			try
			{
				Basis.tcpio.init(' ').push(data);
				
				// Only these four tags wait for a reply. MKBMF and MKBAF go out through the
				// send-only path below.
				if (tagValue.equals(MBtags.TAG_MKBM1) || tagValue.equals(MBtags.TAG_MKBM2) || tagValue.equals(MBtags.TAG_MKBA1) || tagValue.equals(MBtags.TAG_MKBA2))
				{
					if (Basis.tcpio.SendReceive() < 1)
					{
						Struc.ErrorLog(MBlogs.LOG_TEXT + "lcs connection error");
						return null;
					}

					data = Basis.tcpio.pb;
					
					Struc.ErrorLog(MBlogs.LOG_TEXT + "response : " + data);
					
					String value = "";
					
					value = Struc.ParseLCSData("C", data).trim();
					
					if (value.length() > 0)
					{
						MBinfos.screenMessage = value;
						Struc.ErrorLog(MBlogs.LOG_TEXT + "screen message : " + MBinfos.screenMessage);
					}
					
					// A non-empty D field becomes the process state that callers test: "0"
					// accepted, "2" code needed, anything else rejected.
					value = Struc.ParseLCSData("D", data).trim();
					
					if (value.length() > 0)
					{
						MBinfos.processState = value;
						Struc.ErrorLog(MBlogs.LOG_TEXT + "process state : " + MBinfos.processState);
					}
					
					// Only the code-confirmation payment reply carries slip text. It is
					// overwritten only when present and is not cleared at the start of a request.
					if (tagValue.equals(MBtags.TAG_MKBM2))
					{
						value = Struc.ParseLCSData("P", data).trim();
						
						if (value.length() > 0)
						{
							MBinfos.slipInfo = value;
							Struc.ErrorLog(MBlogs.LOG_TEXT + "slip information : " + MBinfos.slipInfo);
						}
					}
				}
				else
				{
					Basis.tcpio.Send();
					
					Struc.ErrorLog(MBlogs.LOG_TEXT + "response : " + "cevap beklenmiyor");
				}
				
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				return data;
			}
			catch(Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				return null;
			}
		}
	}
	
	/**
	 * Runs the one-time-code loop for a payment or transfer and reports the outcome in tenderState
	 * ("0" accepted, "1" rejected, "2" cancelled) and in MBinfos.transactionState.
	 */
	protected static class MBotp
	{
		/**
		 * Empty means no outcome yet; query() and payment() read it after process() returns.
		 */
		static String tenderState = "";
		
		private static final String MESSAGE_1 = "\n iSLEM SONLANDIRILDI !";
		private static final String MESSAGE_2 = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
		private static final String MESSAGE_3 = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
		
		/**
		 * Each rejected code is retried until the configured count is reached; any other outcome
		 * ends the loop. When sendLcsMsg is set, the matching final message then goes to the
		 * centre.
		 */
		protected static void process(int runType)
		{
			if (!(runType == RUN_PAYMENT || runType == RUN_TRANSFER))
				return;
			
			int tryCount = 0;
			
			boolean tryAgain = false;
			boolean sendLcsMsg = false;
			
			tenderState = "";
			
			String methodName = "processOtp";
			
			Struc.ErrorLog(MBlogs.LOG_START + methodName);
			
			try
			{
				do
				{
					tryAgain = false;
					
					String errorHeader = "";
					
					if (tryCount > 0)
						errorHeader = "HATALI GİRİŞ YAPTINIZ !\n";
					
					if (takeOTPCode(errorHeader))
					{
						String tempTag = "";
						String tempTry = "";
						
						if (runType == RUN_PAYMENT)
						{
							tempTag = MBtags.TAG_MKBM2;
							tempTry = MBinfos.lcsTryCount;
						}
						else if (runType == RUN_TRANSFER)
						{
							tempTag = MBtags.TAG_MKBA2;
							tempTry = MBinfos.otpTryCount;
						}
						
						if (MBlcs.process(tempTag, runType) != null)
						{
							// A non-empty process state other than "0" means the centre rejected this code.
							if (MBinfos.processState.length() > 0 && !(MBinfos.processState.equals("0")))
							{
								// The count is compared before it is increased, so a limit of "2"
								// allows three attempts: rejections at counts 0 and 1 retry, and
								// the third rejection, at count 2, ends the loop. A limit of "0"
								// stops at the first rejection.
								if (tryCount++ == Integer.parseInt(tempTry))
								{
									if (MBinfos.screenMessage.length() > 0)
										LinIo.gui.clearLink(MBinfos.screenMessage, 1);
									else
									{
										if (runType == RUN_PAYMENT)
											LinIo.gui.clearLink("ÖDEME İÇİN MERKEZDEN \nONAY ALINAMADI", 1);
										else
											LinIo.gui.clearLink("MERKEZDEN ONAY ALINAMADI", 1);
									}
									
									sendLcsMsg = true;
									tenderState = "1";
									
									MBinfos.transactionState = "1";
									break;
								}
								
								tryAgain = true;
							}
							else
							{
								// The code was accepted. An empty state means the reply had no D
								// field; the connection message is shown, and no outcome or final
								// message is recorded.
								if (MBinfos.processState.length() > 0)
								{
									sendLcsMsg = true;
									tenderState = "0";
									
									MBinfos.transactionState = "0";
								}
								else
									LinIo.gui.clearLink("MERKEZLE BAĞLANTI SAĞLANAMADI", 1);
							}
						}
						else
						{
							// On a lost connection, only a transfer records state "2" and shows
							// the message. A payment sends its final message with tenderState
							// still empty.
							if (runType == RUN_TRANSFER)
							{
								LinIo.gui.clearLink("MERKEZLE BAĞLANTI SAĞLANAMADI", 1);
								MBinfos.transactionState = "2";
							}
							
							sendLcsMsg = true;
						}
					}
					else
					{
						// takeOTPCode returned false, so the customer cancelled: the outcome
						// becomes "2" and the transaction state "3".
						sendLcsMsg = true;
						
						tenderState = "2";
						MBinfos.transactionState = "3";
					}
				}
				while (tryAgain);
				
				if (sendLcsMsg)
				{
					if (runType == RUN_PAYMENT)
						MBlcs.process(MBtags.TAG_MKBMF, RUN_PAYMENT);
					else if (runType == RUN_TRANSFER)
						MBlcs.process(MBtags.TAG_MKBAF, RUN_TRANSFER);
				}
				
				// The entered code is cleared on every normal exit, so it is never sent again with
				// a later request.
				MBinfos.clearOtpField();
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
		}
		
		/**
		 * Asks for a four-digit code; an empty result means the customer left with Esc.
		 */
		private static boolean takeOTPCode(String errorHeader)
		{
			MBinfos.otpAuthCode = takeOtpInfos(errorHeader + "İŞLEME DEVAM ETMEK İÇİN\nCEP TELEFONUNA İLETİLEN ONAY KODUNUN\nGİRİŞİNİ YAPINIZ. \n ", "Onay Kodu :", 4);
			
			if (MBinfos.otpAuthCode.length() > 0)
				return true;
			else
				return false;
		}
		
		/**
		 * Loops until Esc, which returns "", or until Enter with exactly inputMaxLength valid
		 * characters. Empty or wrong-length input shows a message and asks again, and any other
		 * key simply asks again.
		 */
		private static String takeOtpInfos(String screenMsg, String headMsg, int inputMaxLength)
		{
			String methodName = "takeOtpInfos";
			String ret = "";
			
			try
			{
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				while (true)
				{
					MsgDlg msgDlg = new MsgDlg(screenMsg + MESSAGE_2, headMsg);
					Basis.input.init(0, inputMaxLength, inputMaxLength, 0);
					Struc.dspLine.init(headMsg).show(1);
					msgDlg.show("");
					Struc.dspLine.init("").show(1);

					if (Basis.input.key == 27)
					{
						Basis.panel.clearLink(MESSAGE_1, 1);
						break;
					}

					if (Basis.input.key == 13 && GdTndrs.checkNumberIncludeDot())
					{
						String value = Basis.input.pb.trim();
						
						Struc.ErrorLog(headMsg + " - Girilen Deger : " + value);

						if (value.length() == 0)
						{
							Basis.panel.clearLink(MESSAGE_3, 1);
							continue;
						}

						if (value.length() == inputMaxLength)
						{
							ret = value;
							break;
						}
						else
						{
							Basis.panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + inputMaxLength + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
							continue;
						}
					}
					else
						continue;
				}
				
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				return ret;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			return ret;
		}
		
		static void slip()
		{
			String methodName = "slip";
			
			try
			{
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// Prints only after an accepted payment has set printSlip and the reply carried
				// slip text.
				if (MBinfos.printSlip && MBinfos.slipInfo.length() > 0)
				{
					Struc.ErrorLog(MBlogs.LOG_METHOD + "+");
					
					String[] dataSplit = MigEFT.Split(MBinfos.slipInfo, "\\n");
					
					String[] lines = new String[dataSplit.length];
					
					// Lines are cut to 40 characters. The first null entry stops the copy and
					// leaves the remaining slots null.
					for (int i = 0; i < dataSplit.length; i++)
					{
						if (dataSplit[i] == null)
							break;
						
						lines[i] = dataSplit[i].length() > 40 ? dataSplit[i].substring(0, 40) : dataSplit[i];
					}
					
					BkmExpressOperation.printSlipContent(Struc.prtLine, 3, lines);
					Struc.ErrorLog(MBlogs.LOG_METHOD + "-");
				}
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			
			// These fields are reset whether or not printing succeeded, so each slip is printed
			// once at most.
			MBinfos.slipInfo = "";
			MBinfos.printSlip = false;
			MBinfos.inputTotal = "";
		}
	}
	
	/**
	 * Prints the transfer's receipt lines. The two flags make step 2 wait for step 1 and make the
	 * record step wait for step 2.
	 */
	private static class MBprint
	{
		protected static boolean printStep1Completed = false;
		protected static boolean printStep2Completed = false;
		
		static void clear()
		{
			printStep1Completed = false;
			printStep2Completed = false;
		}
		
		static boolean receiptFooter()
		{
			boolean printState = false;
			
			try
			{
				String methodName = "receiptFooter";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				// s_line is the transferred amount, p_line is the cash change stored by
				// moduloOtherScreen(), and t_line is modulo plus usable balance; for example, 250
				// + 1200 = 1450, printed from 14.5.
				String s_line = GdRegis.checkValueAndFormat((Integer.parseInt(MBinfos.modulo) / 100.0) + "", '.').replace('.', ',');
		    	String p_line = MBinfos.change;
		    	
		    	int temp_t_line = Integer.parseInt(MBinfos.modulo) + MBinfos.saveUsableAmount();
		    	String t_line = GdRegis.checkValueAndFormat((temp_t_line / 100.0) + "", '.').replace('.', ',');
		    	
		    	// Each message is cut to 40 characters before substitution, and only the first
		    	// placeholder found among %s, %p and %t is replaced.
		    	for (int i = 0; i < MBinfos.messages.length; i++)
		    	{
		    		if (MBinfos.messages[i] != null)
		    		{
			    		String message = MBinfos.messages[i];
			    		
			    		if (MBinfos.messages[i].length() > 40)
			    			message = message.substring(0, 40);
			    		
			    		if (message.indexOf("%s") >= 0)
			    			Struc.prtLine.init(DevIo.reverse_tr_cusdisplay(message.replaceAll("%s", s_line))).book(3);
			    		else if (message.indexOf("%p") >= 0)
			    			Struc.prtLine.init(DevIo.reverse_tr_cusdisplay(message.replaceAll("%p", p_line))).book(3);
			    		else if (message.indexOf("%t") >= 0)
			    			Struc.prtLine.init(DevIo.reverse_tr_cusdisplay(message.replaceAll("%t", t_line))).book(3);
			    		else
			    			Struc.prtLine.init(DevIo.reverse_tr_cusdisplay(message)).book(3);
		    		}
		    	}
		    	
		    	MBinfos.inputTotal = "";
		    	printState = true;

				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
				
				return printState;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
				
				printState = false;
			}
			
			return printState;
		}
		
		/**
		 * Records the modulo at the fiscal device as a cash loan (false) or pickup (true) and
		 * prints a matching slip. It returns true only when Begin, Add and End all return 0.
		 */
		static boolean cashRegisterMoney(boolean state)
		{
			boolean printState = false;
			
			try
			{
				String methodName = "cashRegisterMoney";
				
				Struc.ErrorLog(MBlogs.LOG_START + methodName);
				
				String amount = MBinfos.modulo;
				
				boolean pickUp = state;
				String text = pickUp ? "CIKTI" : "GiRDi";
				
				// false books a loan ("L"), true a pickup ("P"). If Begin or the amount fails, the pickup is
				// voided and printState stays false.
				int ret = Struc.fpManager.BeginPickUpLoan((pickUp) ? "P" : "L");
				
				if (ret == 0)
				{
					// The printed amount is divided by 100, while the amount sent to the device is
					// the raw value in kurus; a modulo of 250 prints from 2.5 and sends 250.
					String _amount = GdRegis.checkValueAndFormat((Integer.parseInt(amount) / 100.0) + "", '.').replace('.', ',');
					int cmosAmount = Integer.parseInt(MBinfos.modulo);
					String _amount2 = GdRegis.checkValueAndFormat((cmosAmount) + "", '.').replace('.', ',');
					
					ret = Struc.fpManager.AddPickUpLoanAmount(0, 1, _amount2 + "", "TL NAKIT ");
							
					if (ret == 0)
						ret = Struc.fpManager.EndPickUpLoan();
					else
						Struc.fpManager.VoidPickUpLoan();
					
					String head = "TL NAKiT ";
					String end = "  *" + _amount;
					// The line is padded to 40 characters: the 9-character head plus an end of 3 +
					// n characters for an n-character amount leaves 28 - n for the centred body.
					int bodyLength = 40 - head.length() - end.length();
					String body = Struc.center(" 1 x  *" + _amount, bodyLength, ' ');
					String data = head + body + end;
					
					// These lines are booked whatever Add or End returned; only printState
					// reflects the result.
					Struc.prtLine.init(Struc.center("KASA PARA " + text, 40, ' ')).book(1);
					Struc.prtLine.init("").book(1);
					Struc.prtLine.init(data).book(1);
					Struc.prtLine.init(Struc.rightFill("", 40, '-')).book(1);
					Struc.prtLine.init("TOPLAM" + Struc.leftFill("*" + _amount, 34, ' ')).book(1);
					Struc.prtLine.init(Struc.rightFill("", 40, '-')).book(1);
					Struc.prtLine.init("").book(3);
					
		            Struc.prtLine.init(Struc.trl_line).poke(-1,'*');
		            
		            // The trailer puts transaction, store, register and cashier numbers first,
		            // then date, time and transaction code at columns 20, 29 and 38.
		            Struc.prtLine.push(Struc.editNum(Struc.ctl.tran, 4)).skip().push(Struc.editNum(Struc.ctl.sto_nbr, 4))
		            			 .skip().push(Struc.editKey(Struc.ctl.reg_nbr, 3)).skip().push(Struc.editNum(Struc.ctl.ckr_nbr, 3))
		            			 .onto(18, '-').onto(20, Struc.editDate(Struc.ctl.date))
		            			 .onto(29, Struc.editTime(Struc.ctl.time / 100)).onto(38, Struc.editNum(Struc.tra.code, 2)).book(3);
					
					printState = ret == 0;
				}	
				else
					Struc.fpManager.VoidPickUpLoan();
				
				Struc.ErrorLog(MBlogs.LOG_FINISH + methodName);
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
			
			return printState;
		}
	}
	
	/**
	 * Shared static state for every step. Values stay between transactions until one of the clear
	 * methods resets them.
	 */
	protected static class MBinfos
	{
		/**
		 * Receipt texts from the settings file, indexed by their slot digit; null slots are
		 * skipped when printing.
		 */
		static String[] messages = new String[20];
		
		static String transactionType = "0";
		/**
		 * Try counts are kept as strings and parsed when the OTP loop compares against them.
		 */
		static String lcsTryCount = "0";
		
		static String screenMessage = "";
		static String processState = "";
		static String slipInfo = "";
		/**
		 * Amount in kurus moved to the account, as a decimal string; empty means none has been
		 * computed yet.
		 */
		static String modulo = "";
		static String change = "";
		static String preSerialNumber = "";
		static String inputAmount = "";
		static String inputTotal = "";
		
		static boolean printSlip = false;

		static String otpAuthCode = "";
		static boolean createbleIDC = false;
		
		/**
		 * Balance in kurus available for payments; query() lowers it after each accepted payment.
		 */
		static String usableAmount = "0";
		static boolean tenderState = true;

		/**
		 * Tender number of this payment type; matched against the current item tender and the
		 * event key.
		 */
		static int paymentNo = -1;
		static int onlineRefundsubPaymentNo = -1;

		static String otpTryCount = "0";
		static String transactionState = "";
		
		private static void clearIdcFields()
		{
			Struc.tr_lcs_data = "";
			createbleIDC = false;
		}
		
		private static void clearOtpField()
		{
			otpAuthCode = "";
		}
		
		static void clearFields()
		{
			inputAmount = "";
			tenderState = true;
		}
		
		/**
		 * Clears the reply and transfer values at the end of the record step; change and
		 * inputTotal are not reset here.
		 */
		private static void clearLcsFields()
		{
			screenMessage = "";
			processState = "";
			slipInfo = "";
			modulo = "";
			preSerialNumber = "";
		}
		
		/**
		 * Parses the usable balance, turning negative or unparsable values into 0.
		 */
		private static int saveUsableAmount()
		{
			int amount = 0;
			
			try
			{
				amount = Integer.parseInt(usableAmount);
				
				if (amount < 0) amount = 0;
			}
			catch (Exception e) {}
			
			return amount;
		}
		
		/**
		 * Only the first payment request stores an amount; empty input confirmed with Enter stores
		 * the whole balance.
		 */
		static void saveInputAmount(String tag)
		{
			if (tag.equals(MBtags.TAG_MKBM1))
			{
				long amount = 0;
				
				try { amount = Integer.parseInt(Basis.input.pb); }
				catch (Exception e)
				{
					if (Basis.input.pb.length() == 0 && Basis.input.key == 13)
						amount = Struc.tra.bal;
				}
				
				inputAmount = String.valueOf(amount);	
			}
		}
		
		private static void savePreSerialNumber()
		{
			String storeNumber = LinIo.editNum(Struc.ctl.sto_nbr, 4);
			String registerNumber = LinIo.editKey(Struc.ctl.reg_nbr, 3);
			String transactionNumber = LinIo.editNum(Struc.ctl.tran, 4);
			String dateAndTime = LinIo.editNum(20000000 + Struc.ctl.date, 8);
			
			// Builds a 17-character key: 4 store digits, 3 register characters, 4 transaction
			// digits and the last 6 digits of the eight-digit date.
			preSerialNumber = storeNumber + registerNumber + transactionNumber + dateAndTime.substring(2);
		}
		
		static void setUsableAmount(String data)
		{
			usableAmount = data;
		}

		static String showAmount_1()
		{
			String val = "";
			
			if (MBcontrols.onlineRefund())
				return val;
	
			try
			{
				// The sale test comes down to "customer sale started or card used". The amount is
				// shown only for this payment's key and only when the usable balance is not
				// negative.
				if (((Struc.isStartedCustomerSale || (!Struc.isStartedCustomerSale && Struc.hopiCardUsed)) 
					&& Integer.parseInt(MBinfos.usableAmount) >= 0)
					&& Basis.event.spc == MBinfos.paymentNo)
				{
					val = Struc.editTxt("  ( " + GdRegis.checkValueAndFormat((Integer.parseInt(usableAmount) / 100.0) + "", '.').replace('.', ',') + " TL )", 13);
				}
			}
			catch (Exception e) {}
			
			return val;
		}
		
		static String showAmount_2(String param)
		{
			String val = "";
			
			if (MBcontrols.onlineRefund())
				return val;
	
			try
			{
				if ((Struc.isStartedCustomerSale || (!Struc.isStartedCustomerSale && Struc.hopiCardUsed)) 
					&& Integer.parseInt(MBinfos.usableAmount) >= 0)
				{
			    	// Looks for the payment type letters from offset 20 onward; a shorter
			    	// parameter throws, which is caught, so an empty string is returned.
			    	if (param.substring(20).indexOf(MBdefines.PAYMENT_TYPE) >= 0)
			    	{
			    		val = Struc.editTxt("  ( " + GdRegis.checkValueAndFormat((Integer.parseInt(usableAmount) / 100.0) + "", '.').replace('.', ',') + " TL )", 16);
			    	}
				}
			}
			catch (Exception e) {}
			
			return val;
		}
	}
	
	/**
	 * Field names in the settings file, and request tags and field markers used by the centre
	 * protocol.
	 */
	protected class MBtags
	{	
		static final String TAG_KBMAT = "KBMAT";
		static final String TAG_KBMHO = "KBMHO";
		/**
		 * Prefix for message lines; it is tested after KBMAT and KBMAO because both of them start
		 * with it.
		 */
		static final String TAG_KBMA = "KBMA";
		
		static final String TAG_MKBM1 = "MKBM1";
		static final String TAG_MKBM2 = "MKBM2";
		
		static final String TAG_MKBMF = "MKBMF";

		static final String TAG_M = "M";
		static final String TAG_T = "T";
		static final String TAG_A = "A";
		static final String TAG_O = "O";
		static final String TAG_F = "F";
		
		static final String TAG_IDC = "MLP ";
		
		static final String TAG_KBMAO = "KBMAO";
		
		static final String TAG_MKBA1 = "MKBA1";
		static final String TAG_MKBA2 = "MKBA2";
		
		static final String TAG_MKBAF = "MKBAF";

		static final String TAG_K = "K";
		static final String TAG_D = "D";
	}
	
	protected static class MBdefines
	{
		static final String FILE_NAME = "P_REGKBM.DAT";
		
		/**
		 * Must match the tender's EFT type letters in this order for subPayment() to pass.
		 */
		static final char[] SUB_PAYMENT_TYPE = {'K', 'M', 'B'};
		static final String PAYMENT_TYPE = "KMB";
		
		static final boolean ACTIVE = true;
		static final boolean ACTIVE_EXTRA = true;
	}
	
	private class MBmessages
	{
		static final String MESSAGE_1 = "BU ÖDEME KULLANILAMAZ";
		static final String MESSAGE_2 = "MÜŞTERİ SATIŞI BAŞLATILMADAN \nBU ÖDEME KULLANILAMAZ";
		static final String MESSAGE_3 = "ÖDEME TUTARI KUMBARAM TUTARINDAN\nVEYA KALAN BELGE TOPLAMINDAN\nFAZLA OLAMAZ";
		static final String MESSAGE_4 = "MERKEZLE BAĞLANTI SAĞLANAMADI";
		static final String MESSAGE_5 = "TL TUTARI KUMBARAM \nHESABINIZA AKTARILSIN MI?";
		static final String MESSAGE_6 = "MÜŞTERİNİN İLETİŞİM İZNİ\nMEVCUT DEĞİLDİR.\nBU ÖDEME KULLANILAMAZ";
		static final String MESSAGE_7 = "ÖDEME İÇİN MERKEZDEN \nONAY ALINAMADI";
		static final String MESSAGE_8 = "MERKEZDEN ONAY ALINAMADI";
		static final String MESSAGE_9 = "ÖDEME ONAYLANMADI";
	}
	
	private class MBlogs
	{
		static final String LOG_TEXT = "[Money Box] ";
	
		static final String LOG_IN = "-start-  ";
		static final String LOG_OUT = "-finish- ";
		static final String LOG_EX = "-error- ";
		static final String LOG_METHOD = "method:";
		
		static final String LOG_START = "[Money Box] " + LOG_IN + LOG_METHOD;
		static final String LOG_FINISH = "[Money Box] " + LOG_OUT + LOG_METHOD;
		static final String LOG_ERROR = "[Money Box] " + LOG_EX;
	}
	
	/**
	 * Steps for transfer(); callers run them in order, and each checks the flag set by the step
	 * before it.
	 */
	protected static final int TRANSFER_CONTROL = 1;
	protected static final int TRANSFER_PRINT_STEP1 = 2;
	protected static final int TRANSFER_PRINT_STEP2 = 3;
	protected static final int TRANSFER_IDC = 4;
	
	protected static final int PAYMENT_ALL_STEP = 1;
	
	/**
	 * Run types for MBlcs.process() and MBotp.process(); any other value makes both return at
	 * once.
	 */
	protected static final int RUN_TRANSFER = 1;
	protected static final int RUN_PAYMENT = 2;
	
	protected static void init()
	{
		MBfile.read();
	}
	
	/**
	 * Each call runs one step of a transfer. The flags set in each step gate the next one, and the
	 * record step resets them for the next transfer.
	 */
	protected static void transfer(int process)
	{
		switch (process)
		{
			case TRANSFER_CONTROL:
					
				// The && chain stops at the first failing check. Its order matters: change() makes
				// sure the balance is negative before modulo() computes the amount that
				// moduloOtherScreen() shows.
				if (MBcontrols.customerSale(Struc.isStartedCustomerSale)
				 	&& MBcontrols.customerRegister(Struc.musteri_kayit)
				 	&& MBcontrols.documentType() && MBcontrols.tenderState() && MBcontrols.change(Struc.tra.bal)
				 	&& MBcontrols.modulo(Struc.tra.bal) && MBcontrols.moduloOtherScreen())
				 {
					boolean fMessage = true;
					String data = MBlcs.process(MBtags.TAG_MKBA1, RUN_TRANSFER);
					
					if (data != null)
					{
						// "0" means accepted without a code; "2" means a code is needed, and the
						// OTP run sends its own final message, so fMessage is cleared.
						if (MBinfos.processState.equals("0"))
						{
			            	MBinfos.transactionState = "0";
			            	MBcontrols.controlsCompleted = true;
				        }
						else if (MBinfos.processState.equals("2"))
						{
			            	MBotp.process(RUN_TRANSFER);
			            	fMessage = false;
				        }
			            else
			            {
			            	if (MBinfos.screenMessage.length() > 0)
			            		LinIo.gui.clearLink(MBinfos.screenMessage, 1);
			            	else
			            		LinIo.gui.clearLink(MBmessages.MESSAGE_8, 1);

			            	MBinfos.transactionState = "1";
			            }
					}
					else
					{
						LinIo.gui.clearLink(MBmessages.MESSAGE_4, 1);
						MBinfos.transactionState = "2";
					}
					
					if (fMessage)
						MBlcs.process(MBtags.TAG_MKBAF, RUN_TRANSFER);
				 	
					// Also covers a transfer accepted inside the OTP loop, which sets the
					// transaction state to "0".
					if (MBinfos.transactionState.equals("0"))
						MBcontrols.controlsCompleted = true;
				 }
				
				break;
					
			case TRANSFER_PRINT_STEP1:
				
				if (MBcontrols.controlsCompleted && MBprint.receiptFooter())
				{
					// The key is taken while the transaction number still belongs to this receipt.
					MBinfos.savePreSerialNumber();
					
					MBprint.printStep1Completed = true;
				}

				break;
				
			case TRANSFER_PRINT_STEP2:
				
				if (MBprint.printStep1Completed && MBprint.cashRegisterMoney(false))
				{
					// Passing false records the modulo as a cash loan in the drawer, since this
					// cash is no longer paid out as change.
					MBinfos.createbleIDC = true;
					MBprint.printStep2Completed = true;
				}

				break;
				
			case TRANSFER_IDC:
				
				if (MBprint.printStep2Completed)
				{
					// After the records are sent, every transfer flag and reply field is reset so
					// the next transfer starts from the control step.
					MBidc.create();
					
					MBcontrols.clear();
					MBprint.clear();
					MBinfos.clearLcsFields();
					MBinfos.clearIdcFields();
				}
				
				break;
				
			default: break;
		}
	}
	
	/**
	 * Returns 99 when the payment must be dropped and the tender reset to 1, and 0 otherwise; an
	 * accepted payment restores the operator's input so the tender can go on.
	 */
	protected static int query()
	{
		String tempPb = Basis.input.pb;
		int tempNum = Basis.input.num;
		int tempKey = Basis.input.key;
		
		MBotp.tenderState = "";
		MBinfos.inputAmount = "";
		
		long amount = 0;
		
		// Same parsing as tenderAmount(). A zero amount, including unparsable non-empty input,
		// ends at once with 0.
		try { amount = Integer.parseInt(Basis.input.pb); }
		catch (Exception e)
		{
			if (Basis.input.pb.length() == 0 && Basis.input.key == 13)
				amount = Struc.tra.bal;
		}
		
		if (amount == 0)
			return 0;
		
		int code = payment(PAYMENT_ALL_STEP);
		
		// 99 covers failed checks and centre rejections; a 0 with outcome "1" or "2" means the
		// code was rejected or cancelled.
		if (code == 99 || (code == 0 && (MBotp.tenderState.equals("1") || MBotp.tenderState.equals("2"))))
		{
			Struc.itm.tnd = 1;
			Struc.itm.tr_iTenderOption = 0;
			Struc.itmClear = true;
			
			return 99;
		}
		else if (code == 0 && MBotp.tenderState.equals("0"))
		{
			Basis.input.pb = tempPb;
			Basis.input.num = tempNum;
			Basis.input.key = tempKey;
			
			try
			{
				// Adds the accepted amount to the running total and subtracts it from the usable
				// balance; for example, 1500 from 2000 leaves 500. Then the slip is marked for
				// printing.
				int tempTotal = MBinfos.inputTotal.length() > 0 ? Integer.parseInt(MBinfos.inputTotal) : 0;
				int tempInput = MBinfos.inputAmount.length() > 0 ? Integer.parseInt(MBinfos.inputAmount) : 0;
				
				MBinfos.inputTotal = String.valueOf(tempInput + tempTotal);
				MBinfos.usableAmount = String.valueOf(Integer.parseInt(MBinfos.usableAmount) - tempInput);
				MBinfos.printSlip = true;
			}
			catch (Exception e)
			{
				Struc.ErrorLog(MBlogs.LOG_ERROR);
				Struc.ErrorLog(e);
			}
		}
		else if (code == 2)
		{
			Struc.itm.tnd = 1;
			Struc.itm.tr_iTenderOption = 0;
			Struc.itmClear = true;
			
			return 7;
		}
		
		return 0;
	}
	
	/**
	 * Returns 1 when the current tender is not this payment type, 0 when an outcome (or an online
	 * refund) is reached, and 99 when a check or the centre stops the payment.
	 */
	protected static int payment(int process)
	{
		int state = 99;
		
		switch (process)
		{
			case PAYMENT_ALL_STEP:
				
				// The checks run in order, so only the first failure's message is shown; the
				// balance check uses the usable balance with negative values set to 0.
				if (MBcontrols.payment() || MBcontrols.subPayment())
				{
					if (!MBcontrols.documentType())
						LinIo.gui.clearLink(MBmessages.MESSAGE_1, 1);
					else if (!MBcontrols.customerSale(Struc.isStartedCustomerSale))
						LinIo.gui.clearLink(MBmessages.MESSAGE_2, 1);
					else if (!MBcontrols.customerRegister(Struc.musteri_kayit))
						LinIo.gui.clearLink(MBmessages.MESSAGE_6, 1);
					else if (!MBcontrols.tenderAmount(MBinfos.saveUsableAmount()))
						LinIo.gui.clearLink(MBmessages.MESSAGE_3, 1);
					else
					{
						// An online refund returns before contacting the centre, with tenderState
						// still empty.
						if (MBcontrols.onlineRefund())
							return 0;
						
						String data = MBlcs.process(MBtags.TAG_MKBM1, RUN_PAYMENT);
						
						if (data != null)
						{
				            // A state of "0" here starts the code step; the payment continues only
				            // if the OTP loop produced an outcome.
				            if (MBinfos.processState.equals("0"))
				            {
				            	MBotp.process(RUN_PAYMENT);
				            	
				            	if (MBotp.tenderState.length() > 0)
				            		return 0;
				            	else
				            		LinIo.gui.clearLink(MBmessages.MESSAGE_4, 1);
				            }
				            else
				            {
				            	if (MBinfos.screenMessage.length() > 0)
				            		LinIo.gui.clearLink(MBinfos.screenMessage, 1);
				            	else
				            		LinIo.gui.clearLink(MBmessages.MESSAGE_9, 1);
				            }
						}
						else
							LinIo.gui.clearLink(MBmessages.MESSAGE_4, 1);
					}
				}
				else
					state = 1;
				
			break;
			
			default: state = 0; break;
		}
		
		return state;
	}
}
