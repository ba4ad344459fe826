/*
 * Card payment handling for the register, kept as static state that every method shares.
 * GEFT__CheckSpecialSale reads the card's BIN files and the payment menu, and sets the request
 * type, bank code and installment or point choice of
 * objMEFT__CardPayment[intMEFT__CardPaymentCnt]; Authorize then sends that payment to one of three
 * back ends. Tenders whose tr_eft_type[1] is 'H' go as a '~'-separated MT00 request over tcpio,
 * tenders on an available ykbpos device go through its authorization messages, and all others go
 * as an ME00 request over eftio or tcpio. The ME00 batch and transaction numbers live as sixteen
 * digits in MSG.EFT and are read and written back around each request. Host slip texts are saved
 * as SLIP, CUST or NOPR files with a four-digit index and are printed later by the slip methods,
 * and GEFT__IDCWriteTender turns the last payment into records on lTRA.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MigEFT extends Action
{
    /**
     * Shared request and reply buffer of the ME00 exchange: GEFT__PrepareLCSBuffer fills it,
     * GEFT__Authorize and GEFT__EndOfDayFinish send it and overwrite it with the reply, and
     * GEFT__DisplayTaksitInfo reuses it for its popup text.
     */
    public static String m_Message = "";
    /**
     * File holding the current batch and transaction numbers as one line of sixteen digits, eight
     * each; GetMessageNumber reads it and SetMessageNumber rewrites it.
     */
    public static String m_szMessageFile = "MSG.EFT";
    /**
     * Last reply parsed from the ykbpos device by YKB__Authorize; KeepNotPrintedSlip and
     * GEFT__IDCWriteTender read its store, terminal, STAN and authorization fields.
     */
    public static YkbMessage auth = new YkbMessage();
    /**
     * Fixed room for 100 slips, filled in order by KeepNotPrintedSlip at index
     * notPrintedSlipCount.
     */
    public static YkbSlipInfo[] notPrintedSlipInfo = new YkbSlipInfo[100];
    public static int notPrintedSlipCount = 0;

    /* Compares the object field by field with the list entries: 0 = found, -1 = not found, -2 = error */
    static int existInList(Object object, Object[] objectList)
    {
        // Entries that are null are skipped, and a null object skips every entry, so a null object
        // yields -1.
        for (int i = 0; i < objectList.length; i++)
        {
            if (objectList[i] != null && object != null)
            {
                // Fields are paired by position in getDeclaredFields order, so both classes must
                // declare the same fields in the same order; a list entry with fewer fields causes
                // an index error, which the catch turns into -2.
                Field[] first = object.getClass().getDeclaredFields();
                Field[] second = objectList[i].getClass().getDeclaredFields();
                try
                {
                    boolean hasValue = true;
                    for (int k = 0; k < first.length; k++)
                    {
                        if (first[k].getName() == second[k].getName())
                        {
                            // Fields must be readable through reflection. An access failure, or a
                            // null value in a field of the searched object, ends the whole search
                            // with -2 instead of moving on to the next entry.
                            Object temp = first[k].get(object);
                            Object temp2 = second[k].get(objectList[i]);
                            if (!temp.equals(temp2))
                                hasValue = false;
                        } else
                            hasValue = false;
                    }
                    // An entry counts as found only when every field compared equal; the first
                    // such entry returns 0.
                    if (hasValue)
                        return 0;
                } catch (Exception ex)
                {
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * Empties both tracks and their received flags, so the next GEFT__PrepareLCSBuffer sends empty
     * track fields until new card data arrives.
     */
    static void ClearTrackData()
    {
        szMEFT__Track2Data = "";
        szMEFT__Track1Data = "";
        Track2DataReceived = false;
        Track1DataReceived = false;
        intMEFT__Track2Size = 0;
        intMEFT__Track1Size = 0;
        ErrorLog("Tum Track Verileri Silindi...");
    }

    static int EndOfDayFinish()
    {
        return GEFT__EndOfDayFinish();
    }

    static int EndOfDayStart()
    {
        // End of day is possible only when ParseParameters read a retry count above zero;
        // otherwise 7 is returned, as in VoidStart.
        if (IsInUse())
        {
            input.init(0, 0, 0, 0);
            // With intMEFT__EODActive set, GEFT__PrepareLCSBuffer clears the tracks, marks the
            // request as type 99 and sends this flag in the tender field.
            intMEFT__EODActive = 1;
            Struc.eod_active = true;
            return Action.group[3].action7(0);
        }
        return 7;
    }

    /**
     * The void of a card payment of the EFT tender typed (card, transaction number and amount asked
     * by DoVoid in action7) when the parameters allow cancels; otherwise 7, as EndOfDayStart.
     */
    static int VoidStart()
    {
        int tnd = input.scanNum(input.num);
        if (IsInUse() && bolMEFT__AllowCancel != 0 && GetTenderIndex(tnd) >= 0)
        {
            // The typed tender becomes itm.tnd before action7 runs, and Authorize chooses its back
            // end from tnd[itm.tnd].
            itm.tnd = tnd;
            intMEFT__VoidActive = 1;
            return Action.group[3].action7(0);
        }
        return 7;
    }

    /**
     * Keeps the slip of the payment just approved (auth) as not printed: GdRegis asks the terminal
     * for it again (0x52) when the transaction ends.
     */
    static void KeepNotPrintedSlip()
    {
        // Takes the slot at notPrintedSlipCount and advances the count. The slip is identified by
        // the acquirer, STAN, store and terminal of auth, together with the current transaction
        // number ctl.tran.
        YkbSlipInfo s = notPrintedSlipInfo[notPrintedSlipCount++] = new YkbSlipInfo();
        s.AcquirerID = auth.AcquirerID;
        s.STAN = auth.STAN;
        s.tran = ctl.tran;
        s.StoreID = auth.StoreId;
        s.TerminalID = auth.TerminalID;
    }

    static int ManualAuthorize()
    {
        return GEFT__ManualAuthorize();
    }

    /**
     * Returns the first of the 16 trtndm slots whose pm equals the tender number and whose ctype
     * is 'E', or -1. The gift card and hopi checks take no slot, so when either is true no slot is
     * returned at all.
     */
    static int GetTenderIndex(int intTenderNo)
    {
        int ind = 0;
        if (!IsAllowed()) return -1;
        for (ind = 0; ind < 16; ind++)
        {
            if (trtndm[ind].pm == intTenderNo && trtndm[ind].ctype == 'E' && !GdTndrs.checkEGiftCard()
                    && !GdTndrs.checkHopiPayment())
                return ind;
        }
        return -1;
    }

    static void PrepareLCSBuffer(long lngMsgNo, long lAmount)
    {
        GEFT__PrepareLCSBuffer(lngMsgNo, lAmount);
    }

    static int PrintSlipFooter()
    {
        // The reference line is printed before either path, so it appears both with a fiscal
        // printer manager and on the plain printer.
        PrintReferenceLine();
        // With a fiscal printer manager, closing its transaction ends the slip, and the counter,
        // CMOS and header steps below are not run.
        if (fpManager != null)
        {
            fpManager.closeTransaction();
            return 0;
        }
        // The non-fiscal document count is raised and saved to CMOS before the serial number and
        // the next receipt header are printed.
        CMOSRecord.NoneFiscalDocCount++;
        CMOSRecord.WriteCmos();
        CMOSBackup.ReadCmos();
        prtLine.init(fiscal_tbl[60]).type(3);
        prtLine.init(FmtIo.editTxt(new String(FHeader.SerialNumber).trim(), 20) + FmtIo.editTxt(" ", 40)).type(3);
        CFiscal.PrintReceiptHeader(2);
        return 0;
    }

    static void PrintReferenceLine()
    {
        String prt_line = "";
        // The line has the form REF:tttt followed by store/register/cashier and the date, and uses
        // the previous transaction number ctl.tran - 1; for example tran 125 gives REF:0124.
        prt_line = "REF:" + FmtIo.editNum(ctl.tran - 1, 4) + " " + ctl.sto_nbr
                + "/" + FmtIo.editKey(ctl.reg_nbr, 3) + "/" + FmtIo.editNum(ctl.ckr_nbr, 3)
                + " " + FmtIo.editDate2(ctl.date);
        prtLine.init(prt_line).type(3);
    }

    /**
     * Builds tr_lcs_data for the MT00 request of Authorize2. For an 'H' tender the message number
     * pair is replaced: B becomes the tender option minus 100 when the option is at least 100, and
     * M becomes the tender number. For example, option 103 on tender 7 gives B = 3 and M = 7.
     */
    static void PrepareLCSBuffer2(long lngMsgNo, long lAmount)
    {
        UnMsgNo unMsgNo = new UnMsgNo();
        unMsgNo.lngMsgNo = lngMsgNo;
        int intMsgNoB = unMsgNo.intMsgNo[0];
        int intMsgNoM = unMsgNo.intMsgNo[1];
        tr_lcs_length = 4;
        if (tnd[itm.tnd].tr_eft_type[1] == 'H')
        {
            tr_lcs_data = Struc.lcs_http ? "MT00" : "S:MT00";
            intMsgNoB = 0;
            if (itm.tr_iTenderOption >= 100)
                intMsgNoB = itm.tr_iTenderOption - 100;
            intMsgNoM = itm.tnd;
            tr_lcs_length = tr_lcs_data.length();
        }
        tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length)
                + FmtIo.editNum(intMsgNoM, 4) + FmtIo.editNum(intMsgNoB, 4)
                + FmtIo.editKey(ctl.reg_nbr, 3) + FmtIo.editNum(lAmount == -1 ? 1 : 0, 2)
                + FmtIo.editNum(intMEFT__Track1Size, 2);
        tr_lcs_length = tr_lcs_data.length();
        if (lAmount != -1)
        {
            tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + szMEFT__Track1Data.substring(0, intMEFT__Track1Size);
            tr_lcs_length += intMEFT__Track1Size;
            tr_lcs_data += FmtIo.editNum(intMEFT__Track2Size, 2);
            tr_lcs_length = tr_lcs_data.length();
            if (szMEFT__Track2Data.length() > 16)
                tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + szMEFT__Track2Data.substring(0, intMEFT__Track2Size);
            else
                tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + szMEFT__Track2Data;
            tr_lcs_length += intMEFT__Track2Size;
            tr_lcs_data += FmtIo.editNum((int) lAmount, 16);
            tr_lcs_length = tr_lcs_data.length();
        } else
        {
            tr_lcs_length -= 2;
            tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + FmtIo.editNum(intMEFT__Track2Size, 2);
            tr_lcs_length = tr_lcs_data.length();
            tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + szMEFT__Track2Data
                    + tr_lcs_data.substring(intMEFT__Track2Size);
            tr_lcs_length += intMEFT__Track2Size;
            tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length) + FmtIo.editNum(objMEFT__Void.intMsgNo, 4)
                    + FmtIo.editNum((int) objMEFT__Void.lAmount, 16);
            tr_lcs_length = tr_lcs_data.length();
        }
        // tr_lcs_data is assigned anew here, so the request sent has this '~'-separated form. It
        // holds MT00 (with an S: prefix when Struc.lcs_http is false), M and B as two digits each,
        // the transaction and item numbers, and the amount (-1 for a void). Then come store,
        // register, transaction and cashier, the text 20 followed by ctl.date and ctl.time as six
        // digits each, and finally Struc.lcs_postfix.
        tr_lcs_data = (Struc.lcs_http ? "MT00~" : "S:MT00~")
                + FmtIo.editNum(intMsgNoM, 2) + "~" + FmtIo.editNum(intMsgNoB, 2) + "~"
                + tra.number + "~" + itm.number + "~" + String.valueOf(lAmount) + "~";
        tr_lcs_length = tr_lcs_data.length();
        tr_lcs_data = tr_lcs_data.substring(0, tr_lcs_length)
                + FmtIo.editNum(ctl.sto_nbr, 4) + "~" + FmtIo.editKey(ctl.reg_nbr, 3) + "~"
                + FmtIo.editNum(ctl.tran, 4) + "~" + FmtIo.editNum(ctl.ckr_nbr, 3) + "~"
                + "20" + FmtIo.editNum(ctl.date, 6) + FmtIo.editNum(ctl.time, 6);
        tr_lcs_data += Struc.lcs_postfix;
    }

    /**
     * Authorizes an 'H' tender payment with one MT00 exchange over tcpio and fills the current
     * objMEFT__CardPayment entry. Returns 0 on approval, 46 when the amount exceeds tra.bal, and 7
     * when the transaction code is not 3 or 4 or a void is active. Returns 34 when 16 payments
     * exist, 15 for bad message numbers, 16 outside mode 0 or when nothing was sent, and 38 for an
     * empty reply. Returns 86 for a refusal or a parse error, 84 for a reply not starting with
     * MT00, and 3 for any other exception.
     */
    static int Authorize2(long lAmount)
    {
        int intErr;
        try
        {
            if (lAmount > tra.bal) return 46;
            UnMsgNo unMsgNo = new UnMsgNo();
            intErr = 0;
            int intLCSReturn = 0;
            String temp = "";
            // itm.number is cleared first, so for an 'H' tender the customer number
            // Struc.cus.number is always taken as both the transaction and the item number, and
            // intBlankNumber records that.
            itm.number = "";
            int intBlankNumber = 0;
            if (tnd[itm.tnd].tr_eft_type[1] == 'H')
            {
                if (tra.code != 3 && tra.code != 4) return 7;
                if (tr_tra_void != 0) return 7;
                if (itm.number.equals(""))
                    intMEFT__InputKey = intCustomer__InputKey;
                if (itm.number.equals(""))
                {
                    tra.number = itm.number = Struc.cus.number;
                    intBlankNumber = 1;
                    intMEFT__InputKey = intCustomer__InputKey;
                }
            }
            // A negative amount other than -1 is turned into a void of its absolute value:
            // objMEFT__Void.lAmount takes that value and lAmount becomes -1, which the buffer
            // builder treats as a void.
            if (lAmount != -1 && lAmount < 0)
            {
                objMEFT__Void.lAmount = -lAmount;
                lAmount = -1;
            }
            // A void refers to objMEFT__Void.intMsgNo; transaction type 960 is what the printing
            // methods test to recognise an 'H' payment.
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRefMsgNo = (lAmount == -1) ? objMEFT__Void.intMsgNo : 0;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].enumTransactionType = 960;
            szMEFT__AuthCode = "";
            if (intMEFT__CardPaymentCnt >= 16) return 34;
            unMsgNo.lngMsgNo = GetMessageNumber(m_szMessageFile);
            // The sixteen-digit number splits into batch (first eight digits) and transaction
            // (last eight); for example 1200000045, padded to 0000001200000045, gives batch 12 and
            // transaction 45.
            unMsgNo.intMsgNo[0] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(0, 8));    // Batch No
            unMsgNo.intMsgNo[1] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(8));        // Txn No
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoB = 0;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoM = unMsgNo.intMsgNo[1];

            // A negative result from GetMessageNumber, or a zero part, fails here with 15 before
            // anything is sent.
            if (unMsgNo.intMsgNo[0] < 1 || unMsgNo.intMsgNo[1] < 1) return 15;
            if (ctl.mode != 0) return 16;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCustomerCopy = bolMEFT__CustomerCopy;
            // 'H' payments carry no message numbers, bank code or customer copy, and 0 is passed
            // as the message number to the buffer builder.
            if (tnd[itm.tnd].tr_eft_type[1] == 'H')
            {
                unMsgNo.lngMsgNo = 0;
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoB = 0;
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoM = 0;
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCustomerCopy = 0;
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intBankCode = 0;
            }
            PrepareLCSBuffer2(unMsgNo.lngMsgNo, lAmount);
            // Once the buffer is built, a void's amount is restored from objMEFT__Void, so the
            // payment is recorded with the real amount.
            if (lAmount == -1)
                lAmount = objMEFT__Void.lAmount;
            Action.panel.display(2, Mnemo.getInfo(32));
            if (tnd[itm.tnd].tr_eft_type[1] == 'H')
            {
                if (Struc.lcs_http)
                    temp = tr_lcs_data.substring(4, 12);
                else
                    temp = tr_lcs_data.substring(6, 14);
                tcpio.init(' ').push(tr_lcs_data);
                ErrorLog("Hesaptan Odeme request:MT00: + track and some other data");
                intLCSReturn = tcpio.SendReceive();
                // A negative SendReceive result is only logged; the reply buffer is still read,
                // and an empty one returns 38.
                if (intLCSReturn < 0)
                {
                    ErrorLog("Lcs error msg: " + lcs_error_msg);
                    lcs_error_msg = "";
                }
                tr_lcs_data = tcpio.pb;
                ErrorLog("Hesaptan Odeme reply:" + tr_lcs_data);
                if (tr_lcs_data.length() == 0) return 38;
            }
            // A tender that is not of type 'H' sends no request and leaves intLCSReturn at 0; a
            // zero send result also ends here, and both return 16.
            if (intLCSReturn == 0) return 16;
            if (tnd[itm.tnd].tr_eft_type[1] == 'H')
            {
                try
                {
                    if (tr_lcs_data.substring(0, 4).equals("MT00"))
                    {
                        // Approval is signalled only by the prefix MT00~00~. Any other code
                        // returns 86; when the reply contains ~S~, the text after its first 'S'
                        // character is first shown as info 97.
                        if (!tr_lcs_data.substring(0, 8).equals("MT00~00~"))
                        {
                            String str_err = "";
                            try
                            {
                                for (int i = 0; i < tr_lcs_data.length(); i++)
                                {
                                    int k = tr_lcs_data.indexOf("~S~");
                                    if (tr_lcs_data.charAt(i) == 'S' && k >= 0)
                                    {
                                        str_err = tr_lcs_data.substring(i + 2);
                                        intErr = 97;
                                        Mnemo.setInfo(97, str_err);
                                        Action.panel.display(1, Mnemo.getInfo(97));
                                        break;
                                    }
                                }
                                intErr = 86;
                                return intErr;
                            } catch (Exception e)
                            {
                                intErr = 86;
                                return intErr;
                            }
                        }
                        try
                        {
                            // The authorization code is the 13 characters after MT00~00~, or
                            // everything after that prefix when the reply is shorter. For example,
                            // MT00~00~AB1234~X is too short for 13 characters and yields AB1234.
                            szMEFT__AuthCode = tr_lcs_data.substring(8, 21);
                        } catch (Exception e)
                        {
                            szMEFT__AuthCode = tr_lcs_data.substring(8);
                        }
                        // Each approved 'H' amount is added to tr_accum_dsc, which YKB__Authorize
                        // later uses when it derives ykbPointInfo.MCCDiscount.
                        tr_accum_dsc += lAmount;
                        /* Authorization code ends at the first '~' */
                        for (int ind = 0; ind < 13 && ind < szMEFT__AuthCode.length(); ind++)
                        {
                            if (szMEFT__AuthCode.charAt(ind) == '~')
                                szMEFT__AuthCode = szMEFT__AuthCode.substring(0, ind);
                        }
                    } else
                        intErr = 84;
                } catch (Exception e)
                {
                    ErrorLog(e);
                    intErr = 86;
                    return intErr;
                }
            }

            if (tnd[itm.tnd].tr_eft_type[1] != 'H')
            {
                unMsgNo.intMsgNo[1]++;
                SetMessageNumber(m_szMessageFile, unMsgNo.lngMsgNo);
            } else if (itm.tr_iTenderOption >= 100)
            {
                String szKey = "";
                String szFile = "";
                String szParam = "";
                szFile = "MT" + FmtIo.editTxt(itm.tnd, 2);
                szKey = "MT" + String.valueOf(itm.tnd) + String.valueOf(itm.tr_iTenderOption - 100);
                int j = 0;
                int position = itm.tnd;
                position *= 10;
                j = position + (itm.tr_iTenderOption - 100);
                if (mt_menu_txt[j] != null && mt_menu_txt[j].length() > 0)
                {
                    szParam = mt_menu_txt[j].substring(0, 20).trim();
                    objMEFT__CardPayment[intMEFT__CardPaymentCnt].szTenderName = szParam;
                }
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intPuanCode = itm.tr_iTenderOption - 100;
            }
            // An approved 'H' payment with no promotion applied as tender is marked for the single
            // signature slip, so PrintSingleSignatureSlip prints it and PrintSignatureSlip passes
            // it by.
            if (tnd[itm.tnd].tr_eft_type[1] == 'H' && PARO_PromoAppliedAsTender == 0 && intErr == 0)
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].iSingleSlip = 1;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].lAmount = lAmount;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].szAuthCode = szMEFT__AuthCode;
            szMEFT__ValidThru = "06/03";
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].szValidThru = szMEFT__ValidThru;
            // itm.number must hold at least 16 digits. Each four-digit group is parsed into
            // intCardNo, and a short or non-numeric number throws, which the outer catch turns
            // into 3.
            temp = itm.number.substring(0, 4);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[0] = Integer.parseInt(itm.number.substring(0, 4));
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[1] = Integer.parseInt(itm.number.substring(4, 8));
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[2] = Integer.parseInt(itm.number.substring(8, 12));
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[3] = Integer.parseInt(itm.number.substring(12, 16));
            // When the customer number was used, the item number becomes the authorization code,
            // and Struc.flag_print_slip_ege makes PrintSingleSignatureSlip print the payment field
            // by field instead of from a slip file.
            if (tnd[itm.tnd].tr_eft_type[1] == 'H' && intBlankNumber != 0)
            {
                itm.number = szMEFT__AuthCode;
                Struc.flag_print_slip_ege = true;
            }
            return intErr;
        } catch (Exception e)
        {
            ErrorLog(e);
            return 3;
        }
    }

    /**
     * Repeats the input dialog until Enter (key 13) is pressed, or key 11 is pressed on empty
     * input, then restores dsp_line on the display. Returns 1 for Enter and 0 for the cancel case.
     */
    static int confirm_link(int memo)
    {
        Action.panel.display(1, LinIo.rightFill("PROVIZYON NO", 20, ' '));
        do
        {
            Action.input.init(0, 13, 0, 0);
            MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 40);
            dlg.show("");
            if (Action.input.key == 11 && Action.input.num == 0) break;
        }
        while (Action.input.key != 13);
        Action.panel.display(1, LinIo.rightFill(dsp_line, 20, ' '));
        if (Action.input.key == 13) return 1;
        return 0;
    }

    /**
     * Sends the end of day ME00 request and records its result in the first payment slot. Returns
     * 7 outside mode 0, 15 for bad message numbers, 16 when sending fails and 55 when the reply
     * does not echo the request head. Returns 0 on result 1 and 52 otherwise.
     */
    static int GEFT__EndOfDayFinish()
    {
        UnMsgNo unMsgNo = new UnMsgNo();
        String temp = "";
        int intResult = 0;
        GEFT_ReturnValues objReturnValues = new GEFT_ReturnValues();
        MEFT__CardPayment pPmt = objMEFT__CardPayment[0];
        if (ctl.mode != 0) return 7;

        unMsgNo.lngMsgNo = GetMessageNumber(m_szMessageFile);
        unMsgNo.intMsgNo[0] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(0, 8));    // Batch No
        unMsgNo.intMsgNo[1] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(8));        // Txn No
        if (unMsgNo.intMsgNo[0] < 1 || unMsgNo.intMsgNo[1] < 1) return 15;

        // The buffer builder sees intMEFT__EODActive from EndOfDayStart, so the request carries
        // type 99, empty tracks and the flag in the tender field.
        GEFT__PrepareLCSBuffer(unMsgNo.lngMsgNo, 0);
        pPmt.intMsgNoM = unMsgNo.intMsgNo[1];
        pPmt.intMsgNoB = unMsgNo.intMsgNo[0];
        pPmt.intRequestType = 99; /* End of Day */

        // The first 14 characters are ME00~ plus the four-digit transaction and batch numbers with
        // their separator; they are kept to check that the reply belongs to this request.
        temp = m_Message.substring(0, 14);
        // The transaction number is advanced and saved before sending, so it is used up even when
        // the exchange fails.
        unMsgNo.intMsgNo[1]++;
        unMsgNo.lngMsgNo = Long.parseLong(FmtIo.editNum(unMsgNo.intMsgNo[0], 8) + FmtIo.editNum(unMsgNo.intMsgNo[1], 8));
        SetMessageNumber(MigEFT.m_szMessageFile, unMsgNo.lngMsgNo);

        Action.panel.display(1, Mnemo.getInfo(32));
        eftio.init(' ').push(m_Message);
        ErrorLog("Sending  LCS EOD Data: " + m_Message);

        if (eftio.SendReceive() < 0) return 16;
        m_Message = eftio.pb.toString();
        ErrorLog("LCS EOD Reply: " + m_Message);

        if (!(m_Message.startsWith(temp))) return 55;
        GEFT__ParseReturnString(m_Message, objReturnValues);
        MigEFT.szMEFT__AuthCode = objReturnValues.szProvNo;
        temp = objReturnValues.szResult;

        intResult = Integer.parseInt(temp);

        // Results 0 and 1 also start a new batch. For example, a stored 0000001200000045 becomes
        // 0000001200000046 before sending, and 0000001300000046 after a result of 1.
        if (intResult == 1 || intResult == 0) unMsgNo.intMsgNo[0]++;
        unMsgNo.lngMsgNo = Long.parseLong(FmtIo.editNum(unMsgNo.intMsgNo[0], 8) + FmtIo.editNum(unMsgNo.intMsgNo[1], 8));
        SetMessageNumber(MigEFT.m_szMessageFile, unMsgNo.lngMsgNo);

        switch (intResult)
        {
            case 1: /* Successful */
            {
                // The end of day slip text is saved as the SLIP file of the current payment index;
                // the customer text "0" has length 1, which is too short to create a CUST file.
                GEFT__SaveSlipText(objReturnValues.szSlipText, "0");

                pPmt.szTxNo = objReturnValues.szTxNo;
                pPmt.szAuthCode = objReturnValues.szProvNo;
                // The count becomes 1, so slot 0 with the end of day entry is counted as one
                // payment by the printing loops.
                MigEFT.intMEFT__CardPaymentCnt = 1;
                return 0;
            }
            default:
            {
                // Any other result shows the checker message through info 52.
                Mnemo.setInfo(52, objReturnValues.szCheckerMessage);
                return 52;
            }
        }
    }

    /**
     * Prepares the current payment for a card before authorization: bank code, request type,
     * installment count and special request. Returns -1 for a missing or short card number or a
     * cancelled void input, the menu's own result when the menu is cancelled, and 0 otherwise.
     */
    static int GEFT__CheckSpecialSale(String szCardNo, long lAmount)
    {
        int retval = 0;
        Struc.ErrorLog("+GEFT__CheckSpecialSale( )");
        if (szCardNo == null) return -1;
        if (szCardNo.length() < 7) return -1;
        boolean isDebit = GEFT__IsDebit(szCardNo);
        MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt];
        GEFT__PUANDEF[] objPuan = new GEFT__PUANDEF[10];
        GEFT__OZELDEF[] ozel_objpuan = new GEFT__OZELDEF[30];
        for (int k = 0; k < 10; k++)
            objPuan [k] = new GEFT__PUANDEF();
        for (int k = 0; k < 30; k++)
            ozel_objpuan [k] = new GEFT__OZELDEF();
        long lCanBePaidInTaksit, lAmountToCheck;

        bolOffline = 0;
        // Offline is possible only when the parameters allow it and neither bit 8 nor bit 4 of
        // tra.spf1 is set.
        if (bolMEFT__AllowOffline != '\0' && (tra.spf1 & 8) == 0 && (tra.spf1 & 4) == 0)
            bolOffline = 1;
        else
            bolOffline = 0;

        bolTaksitIadeAllowed = 0;
        bolVoidInfoQuery = 0;

        pPmt.intRequestType = 0;
        pPmt.intPuanCode = 0;
        pPmt.intTaksitCnt = 0;

        // The bank code comes from the BIN files, or from the device's acquirer for a POS tender;
        // GEFT__GetBankCode may also set intAskVerde as a side effect.
        pPmt.intBankCode = GEFT__GetBankCode(szCardNo);
        // Entry mode 4 and automatic tenders stop here without a menu; entry mode 4 leaves request
        // type 0, and an automatic tender sets type 2.
        if (pPmt.PosEntryMode == 4) return 0;
        if (KONL__AutomaticTender != 0)
        {
            pPmt.intRequestType = 2;
            return 0;
        }

        // The letter in column 8 of the card's BANKBIN.EFT line adds options: Q allows a void info
        // query, T sets debit type 13 or allows installment refunds, and U allows both.
        switch (CardInfo(szCardNo))
        {
            case 'Q':
                bolVoidInfoQuery = 1;
                break;
            case 'T':
                if (isDebit) pPmt.intRequestType = 13;
                if (!isDebit) bolTaksitIadeAllowed = 1;
                break;
            case 'U':
                bolVoidInfoQuery = 1;
                bolTaksitIadeAllowed = 1;
                break;
            default:
                break;
        }

        // Only the low eight bits of the bank code are kept; for example 263 becomes 7.
        pPmt.intBankCode &= 0xff;

        // GEFT__GetSpecialRequest fills ozel_objpuan from BANKOZEL.EFT and returns 0 in every
        // path, so intSpecialRequest becomes 0 for a sale; choosing a special entry in the menu
        // sets it again later.
        if (lAmount > 0) pPmt.intSpecialRequest = GEFT__GetSpecialRequest(pPmt.intBankCode, ozel_objpuan);

        if (lAmount > 0)
            bolVoidInfoQuery = 0;

        // An unknown bank without offline gets no menu, and a refund there becomes a standard
        // refund, type 4.
        if (pPmt.intBankCode == 0 && bolOffline == 0)
        {
            if (lAmount < 0) pPmt.intRequestType = 4;
        } else
        {
            if (pPmt.intBankCode != 0)
            {
                if (lAmount > 0) GEFT__GetPuanDefs(pPmt.intBankCode, objPuan);

                // Refunds without installment refund permission, and debit cards, are sent as type
                // 4 and offered no installments.
                if ((lAmount <= 0 && bolTaksitIadeAllowed == 0) || isDebit)
                {
                    pPmt.intRequestType = 4;
                } else
                {
                    // The installment limit is checked against the part still open for
                    // installments. When the amount exceeds tra.amt minus what was already paid in
                    // installments, 0 is passed to GEFT__GetMaxTaksit instead. Example: with
                    // tra.amt 10000 and 4000 already paid in installments, an amount of 7000
                    // checks 0 and an amount of 5000 checks 5000.
                    lCanBePaidInTaksit = tra.amt - lGEFT__PaidInTaksit;
                    if (lAmount > lCanBePaidInTaksit && lAmount >= 0)
                        lAmountToCheck = 0; // whole amount
                    else lAmountToCheck = lAmount;

                    pPmt.intTaksitCnt = GEFT__GetMaxTaksit(pPmt.intBankCode, lAmountToCheck);
                }
            }

            // The menu is skipped for a non-negative item amount when there is no installment, no
            // point option and no offline choice.
            boolean skipMenu = itm.amt >= 0 && pPmt.intTaksitCnt == 0 && objPuan[0].intPuanCode == 0 && bolOffline == 0
                    && (pPmt.intBankCode != YkbPos.AKBANK_CODE || itm.amt >= 0);
            if (!skipMenu)
            {
                if (cashBackFlag == 1 && isCashback)
                    Action.panel.clearLink("NAK\u0130T \u00d6DEME YAPILAB\u0130L\u0130R", 1);

                if ((retval = GEFT__DisplayPaymentMenu(pPmt.intTaksitCnt, objPuan, pPmt, ozel_objpuan)) != 0)
                    return retval;

                // The installment count is kept only for installment sale (3) and installment
                // refund (5). A refund picked as normal credit becomes 4, and one picked as
                // installment becomes 5.
                if (pPmt.intRequestType != 3 && pPmt.intRequestType != 5) pPmt.intTaksitCnt = 0;
                if (lAmount < 0 && pPmt.intRequestType == 0) pPmt.intRequestType = 4;
                else if (lAmount < 0 && pPmt.intRequestType == 3) pPmt.intRequestType = 5;
            }
        }

        // A debit card still at type 0 after the menu is sent as type 13.
        if (isDebit && pPmt.intRequestType == 0)  pPmt.intRequestType = 13;

        // Without a POS device, a refund asks only for the original transaction number, stored in
        // objMEFT__Void.szTxNo; cancelling that prompt returns -1.
        if (lAmount < 0 && !ykbpos.isAvailable() && GetVoidInputs(1) != 0) return -1;

        return 0;
    }

    /**
     * Asks for a provision number without any host exchange. Only an entry whose input.num is 6 is
     * accepted: it is left-filled with zeros to 16 characters and becomes both the payment's auth
     * code and the item number, for example 123456 gives 0000000000123456. Anything else returns
     * 11.
     */
    static int GEFT__ManualAuthorize()
    {
        String temp;
        MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt];
        // The message numbers are zeroed because no ME00 request is sent for this payment.
        pPmt.intMsgNoM = 0;
        pPmt.intMsgNoB = 0;
        temp = dsp_line;
        Action.panel.display(1, "PROVIZYON NO");
        Action.input.init(0, 13, 0, 0);
        confirm_link(40);
        if (Action.input.num != 0 && Action.input.num == 6)
        {
            pPmt.szAuthCode = itm.number = FmtIo.leftFill(Action.input.pb.toString(), 16, '0');
            return 0;
        }
        return 11;
    }

    /**
     * Asks for an installment count up to intMaxCount. Key 11 on empty input returns 0, Enter on
     * empty input takes the maximum, and a typed count from 0 to the maximum is returned as is. A
     * larger count asks for confirmation: answer 2 returns the maximum, and any other answer shows
     * a cancel message and returns 0. Other keys show an error and ask again.
     */
    static int GEFT__GetTaksitCount(int intMaxCount)
    {
        String dat;
        while (true)
        {
            dat = "TAKSIT SAYISI";
            Action.panel.display(1, dat);
            Action.input.init(0, 2, 0, 0);
            MenuDlg dlg = new MenuDlg ("Taksit Say\u0131s\u0131, (MAX " + intMaxCount + " )", 40);
            Action.input.prompt = "";
            dlg.show("TAKSIT");
            oplToggle(0, null);

            if (Action.input.key == 11)
            {
                if (Action.input.num == 0) return 0;
                // Key 11 with typed digits repeats the prompt instead of cancelling.
                continue;
            }
            if (Action.input.key == 13)
            {
                int sel = Action.input.scanNum(Action.input.num);
                if (Action.input.num == 0) sel = intMaxCount;

                if (sel <= intMaxCount && sel >= 0)
                    return sel;

                String st = "MAKS\u0130MUM " + intMaxCount +
                        " TAKS\u0130T UYGULANAB\u0130L\u0130R.\n ONAYLIYOR MUSUNUZ?";
                int ret = Action.panel.clearLink(st, 3, true, true, Color.green);
                if (ret == 2)
                    return intMaxCount;
                Action.panel.clearLink("TAKSiTLEND\u0130RME iPTAL EDiLDi !!!", 1);
                return 0;
            }
            Action.panel.clearLink(Mnemo.getInfo(5), 1);
        }
    }

    /**
     * Loads up to ten point options of a bank into objPuan, from BANKPUANtmp.EFT when that file
     * exists and from BANKPUAN.EFT otherwise. A line starts with the two-digit bank code, then two
     * digits of point code, then the menu text; for example 0415Extra gives bank 4 the code 15 and
     * the text Extra. Read errors are swallowed, and 0 is returned in every case.
     */
    static int GEFT__GetPuanDefs(int intBankCode, GEFT__PUANDEF[] objPuan)
    {
        int inx = 0;
        String szLine = "";
        String szBankCode = "";
        szBankCode = FmtIo.editNum(intBankCode, 2);
        try
        {
            FileReader fr = null;
            if (new File("BANKPUANtmp.EFT").exists())
                fr = new FileReader("BANKPUANtmp.EFT");
            else
                fr = new FileReader("BANKPUAN.EFT");
            BufferedReader br = new BufferedReader(fr);
            while ((szLine = br.readLine()) != null)
            {
                if (inx >= 10) 
                	break;
                if (szLine.endsWith("\n"))
                    szLine = szLine.substring(0, szLine.length() - 1);
                if (!(szLine.startsWith(szBankCode.substring(0, 2))))
                   continue;
                // Masking an ASCII digit with 0x0F yields its value, so '1' and '5' give 10 * 1 +
                // 5 = 15.
                objPuan[inx].intPuanCode = 10 * (szLine.charAt(2) & 0x0F) + (szLine.charAt(3) & 0x0F);
                objPuan[inx].szPuanText = szLine.substring(4);
                inx++;
            }
            br.close();
            fr.close();
            return 0;
        } catch (Exception fe)
        {
        }
        return 0;
    }

    
    /**
     * Shows a menu of the banks in AvailableBankIds that also appear in ykbpos.m_vecBankId, and
     * returns the BackUpBankId of the chosen one. Returns -1 for no input, no match or an error.
     */
    static int ORTAKPOS__DisplayBankSelectionMenu(int[] AvailableBankIds)
    {
        try
        {

            if (AvailableBankIds == null || ykbpos.m_vecBankId.isEmpty()) return -1;

            Vector migBankList = ykbpos.m_vecBankId;

            int intMenuChoice = 1;
            int sel;
            StringBuffer szMenuDef = new StringBuffer();

            for (int i = 0; i < AvailableBankIds.length; i++) 
            {
                for (int j = 0; j < migBankList.size(); j++) 
                {
                    if (AvailableBankIds[i] == ((YkbBankBackUp) (migBankList.elementAt(j))).BackUpBankId) 
                    {
                        // Each entry is a two-digit number plus a 30-character name, 32 characters
                        // in all, which matches the width TR__DisplayMenuYkb derives from a len of
                        // 30. The number is also stored on the bank entry, so the answer can be
                        // mapped back.
                        szMenuDef.append(FmtIo.editNum(intMenuChoice++, 2) + FmtIo.editTxt(((YkbBankBackUp) (migBankList.elementAt(j))).BankName, 30));
                        ((YkbBankBackUp) (migBankList.elementAt(j))).intMenuChoice = intMenuChoice - 1;
                    }
                }
            }

            sel = TR__DisplayMenuYkb("IADE SECIM", "SE\u00c7IMINIZ", szMenuDef.toString(), 30);

            if (sel < 1) return -1;
            // The choice is mapped back through the stored intMenuChoice, and the first bank entry
            // with that number wins.
            for (int i = 0; i < migBankList.size(); i++) 
            {
                if (((YkbBankBackUp) (migBankList.elementAt(i))).intMenuChoice == sel) 
                    return ((YkbBankBackUp) (migBankList.elementAt(i))).BackUpBankId;
            }

            return -1;
        } catch (Exception ex) 
        {
            Struc.ErrorLog(ex);
            return -1;
        }
    }
    
    /**
     * Builds the payment options menu and turns the choice into the payment's request type. Each
     * entry is a two-digit number plus text padded to max, which is at least 20 and as wide as the
     * longest point or special text. Numbers run from 1 for normal credit through the point,
     * special and installment entries; 88 is cancel, 77 cash back and 99 point query. Returns 0
     * when a choice was applied, and -1 when cancelled or unknown.
     */
    static int GEFT__DisplayPaymentMenu(int intTaksitCnt, GEFT__PUANDEF[] objPuan, MEFT__CardPayment pPmt, GEFT__OZELDEF[] ozel_objpuan)
    {
        Struc.ErrorLog("+GEFT__DisplayPaymentMenu( )");
        int intMenuChoice = 1;
        int intTaksitMenuChoice = -1, intOfflineMenuChoice = -1, intVoidPointsMenuChoice = -1, intPointsQueryMenuChoice = -1;
        String szMenuDef = "";
        int sel, ist = 0, i1 = 0;
        char[] cs = new char[13];
        cs[0] = '%';
        cs[1] = '0';
        cs[2] = '2';
        cs[3] = 'd';
        cs[4] = '%';
        cs[5] = '-';
        cs[6] = '2';
        cs[7] = '0';
        cs[8] = '.';
        cs[9] = '2';
        cs[10] = '0';
        cs[11] = 's';
        char[] fmt = cs;

        int bolOffline = 0;
        if (bolMEFT__AllowOffline != '\0' && (tra.spf1 & 8) == 0 && (tra.spf1 & 4) == 0)
            bolOffline = 1;

        GEFT__PUANDEF[] objCashPromo = new GEFT__PUANDEF[10];
        for (int k = 0; k < 10; k++)
            objCashPromo [k] = new GEFT__PUANDEF();

        /*** Normal Kredili ***/

        int max = objPuan[0].szPuanText.length();
        for (i1 = 0; i1 < 10; i1++)
            if (objPuan[i1].szPuanText.length() > max)
                max = objPuan[i1].szPuanText.length();
        for (i1 = 0; i1 < 30; i1++)
            if (ozel_objpuan[i1].szmenuText.length() > max)
                max = ozel_objpuan[i1].szmenuText.length();
        if (max < 20) max = 20;
        // A debit payment (type 13) gets no normal credit entry and no point entries.
        if (pPmt.intRequestType == 13)
        {
            szMenuDef = "";
        } else
        {
            szMenuDef += FmtIo.editNum(intMenuChoice++, 2) + FmtIo.editTxt(" NORMAL KREDILI", max);
        }
        /*** Puanli ***/
        if (pPmt.intRequestType != 13)
            for (i1 = 0; i1 < 10 && i1 <= objPuan.length - 1; i1++)
            {
                // Point entries stop at the first empty point code, and for acquirer 46 only the
                // first one is offered.
                if ((YkbPos.cardinfo.AcquirerID == 46 && i1 > 0) ||
                        objPuan[i1].intPuanCode == 0) break;
                String tmp = objPuan[i1].szPuanText + "(" +
                        Basis.editDec(YkbPos.cardinfo.Points_In_Currency[i1], 2, ',') + ")";

                // The label is the point text plus the points value in parentheses, with two
                // decimals and a comma; when it is too long, text is cut from its end. Example:
                // with max 20, a 16-character text and (12,50) give 23 characters, so three
                // characters of text are dropped.
                int difference = tmp.length() - max;
                if (difference > 0)
                    tmp = FmtIo.editTxt(objPuan[i1].szPuanText.substring(0, objPuan[i1].szPuanText.length() - difference)
                            + "(" + Basis.editDec(YkbPos.cardinfo.Points_In_Currency[i1], 2, ',') + ")", max);
                else
                    tmp = FmtIo.editTxt(objPuan[i1].szPuanText + "(" + Basis.editDec(YkbPos.cardinfo.Points_In_Currency[i1], 2, ',') + ")", max);

                szMenuDef += FmtIo.editNum(i1 + intMenuChoice, 2) + tmp;
                objPuan[i1].intMenuChoice = i1 + intMenuChoice;
            }
        // i1 now equals the number of point entries added, so later numbers continue after them.
        intMenuChoice += i1;

        // When a cash promotion's maximum discount is used up, no installment entries are offered.
        if (lCashPromoAmount > 0 && lCashPromoMaxDsc == 0) intTaksitCnt = 0;

        /*** Ozel Promosyonlar ***/
        i1 = 0;
        int j = 0;
        // Special entries are read until the first unused slot (ctype '\0'). Entries of type 'S'
        // and '0' are always listed, and 'T' entries only when installments are possible, in which
        // case the request type is already set to 3 while the menu is built.
        while (i1 < 30 && ozel_objpuan[i1].ctype != '\0')
        {
            if ((ozel_objpuan[i1].ctype == 'T' && intTaksitCnt > 0)
                    || ozel_objpuan[i1].ctype == 'S'
                    || ozel_objpuan[i1].ctype == '0')
            {
                if (ozel_objpuan[i1].ctype == 'T' && intTaksitCnt > 0)
                    pPmt.intRequestType = 3;
                szMenuDef += FmtIo.editNum(j + intMenuChoice, 2) + FmtIo.editTxt(ozel_objpuan[i1].szmenuText, max);
                // intMenuBak stores the number shown, so the choice can be matched back to the
                // special entry.
                ozel_objpuan[i1].intMenuBak = (j++) + intMenuChoice;
            }
            i1++;
        }
        intMenuChoice += j;


        /*** Taksitler ***/
        if (intTaksitCnt > 0 && pPmt.intRequestType != 13)
        {
            boolean showTaksitScreen = false;
            // The installment entry appears when cardTypeInfoFlag is set and showCreditMenu allows
            // it, or, without that flag, when ecn.credit is not a debit card; intTaksitMenuChoice
            // remembers its number.
            if (cardTypeInfoFlag)
            {
                showTaksitScreen = showCreditMenu;
            } else
            {
                showTaksitScreen = !GEFT__IsDebit(ecn.credit);
            }
            if (showTaksitScreen)
            {
                String temp = "";
                temp = "(MAX " + intTaksitCnt + ") TAKSITLI";
                intTaksitMenuChoice = intMenuChoice;
                szMenuDef += FmtIo.editNum(intMenuChoice++, 2) + FmtIo.editTxt(temp, max);
            }
        }

        /*** Standart Iptal ***/
        if (itm.amt < 0)
        {
            // For negative item amounts a fixed entry 88 offers the standard cancel.
            szMenuDef += FmtIo.editNum(88, 2) + FmtIo.editTxt("IPTAL", max);
        }

        /*** Puan Iade ***/
        if (itm.amt < 0)
            if (pPmt.intBankCode == YkbPos.AKBANK_CODE
                    && !GEFT__IsDebit(ecn.credit))
            {
                // A point refund entry is offered only on negative amounts, for cards of
                // YkbPos.AKBANK_CODE that are not debit cards.
                intVoidPointsMenuChoice = intMenuChoice;
                szMenuDef += FmtIo.editNum(intMenuChoice++, 2) + FmtIo.editTxt("PUAN IADE", max);
            }

        /*** Cash-back ***/
        if (itm.amt > 0 && cashBackFlag == 1 && isCashback)
            szMenuDef += FmtIo.editNum(77, 2) + FmtIo.editTxt("NAK\u0130T \u00d6DEME", max);


        // A preset code3 is used once as the choice and cleared, skipping the menu; otherwise the
        // device menu or the plain 22-wide menu is shown.
        if (code3 != 0)
        {
            sel = code3;
            code3 = 0;
        } else if (ykbpos.isAvailable())
        {
            sel = TR__DisplayMenuYkb("ODEME SECENEKLERI", "SECIMINIZ", szMenuDef, max);
        } 
        else
            sel = TR__DisplayMenuEx("ODEME SECENEKLERI", "SECIMINIZ", szMenuDef);

        // Choice 0 means no input, or a key other than Enter.
        if (sel == 0) return -1;

        if (sel == 1)
        {
            pPmt.intRequestType = 0; /* Normal kredili */
            return 0;
        }

        if (sel == intOfflineMenuChoice)
        {
            pPmt.intRequestType = 9; /* Offline */
            return 0;
        }
        if (sel == 77) /* Cash Back */
        {
            // Cash back loop: asks for an amount with two decimals and refuses empty input or
            // values above 100000 with a message. An accepted amount sets cashBackAmt and
            // cashbackauth, which YKB__Authorize uses for Amount2 and for a CashBack record.
            do
            {
                pPmt.intRequestType = 29;
                input.reset("");
                Action.panel.display(1, "----M\u0130KTAR----");
                MenuDlg dlg1 =
                        new MenuDlg("\n \n>   \u00c7EK\u0130LECEK  \n \n>   NAK\u0130T M\u0130KTARINI \n \n>   GIRINIZ", 40);
                input.init(1, 10, 8, 2);
                dlg1.show("");
                if (input.num == 0)
                {
                    panel.clearLink("M\u0130KTARI G\u0130RMED\u0130N\u0130Z", 1);
                    input.reset("");
                    input.init(0, 20, 0, 0);
                } else if (Integer.parseInt(input.pb) > 100000)
                {
                    panel.clearLink("100 TL \u00dcZER\u0130NDE M\u0130KTAR G\u0130R\u0130LEMEZ", 1);
                    input.reset("");
                    input.init(0, 20, 0, 0);
                } else
                {
                    String cashBackMiktar = input.pb;
                    cashBackAmt = Integer.parseInt(cashBackMiktar);
                    cashbackauth = true;
                }

                // Enter or key 11 leaves with 0 whichever branch ran; other keys keep the loop
                // going until key 27.
                if (input.key == 13)
                    return 0;
                if (input.key == 11)
                    return 0;

            }
            while (input.key != 27);

            return 0;

        }
        if (sel == 88) /* Standart Iptal */
        {
            pPmt.intRequestType = 1;
            return 0;
        }
        if (sel == 99)
        {
            pPmt.intRequestType = 10; /* Puan Sorgu */
            return 0;
        }
        // For a sale, the count comes from the device list in the new flow, or from
        // GEFT__GetTaksitCount capped at pPmt.intTaksitCnt. A count of 0 cancels, and
        // mControlTaksit may refuse (-1, with returnPanelFlag 2) or lower itm.amt to the allowed
        // maximum. A refund takes type 3 with the count already set.
        if (sel == intTaksitMenuChoice)
        {
            if (itm.amt > 0)
            {
                if (NewInstallmentFlow)
                {
                    intTaksitCnt = D10PosOperations.d10PosOperations.GetInstallmentCountOnList();
                } else
                {
                    intTaksitCnt = GEFT__GetTaksitCount(pPmt.intTaksitCnt);
                }

                if (intTaksitCnt == 0) return -1;
                int taksit = mControlTaksit(intTaksitCnt);
                if (taksit == -1)
                {
                    returnPanelFlag = 2;
                    return -1;
                }

                pPmt.intTaksitCnt = intTaksitCnt;
            }
            pPmt.intRequestType = 3; /* Taksitli */
            return 0;
        }
        if (sel == intVoidPointsMenuChoice)
        {
            pPmt.intRequestType = 15;
            return 0;
        }
        // A point entry sets type 2 and the chosen point code.
        for (i1 = 0; i1 < 10; i1++)
        {
            if (objPuan[i1].intMenuChoice == sel)
            {
                int[][] spend_min_max = null;
                int[] points_in_currency = null;
                spend_min_max = YkbPos.Get_Min_Max();
                points_in_currency = YkbPos.Get_Points_In_Currency();
                pPmt.intRequestType = 2; /* Puanli */
                pPmt.intPuanCode = objPuan[i1].intPuanCode;
                return 0;
            }
        }
        // A special entry stores its menu order number from BANKOZEL.EFT as intSpecialRequest.
        // Type 'S' also resets the request to normal credit, while 'T' keeps the type 3 set while
        // the menu was built.
        for (i1 = 0; i1 < 30; i1++)
        {
            if (ozel_objpuan[i1].intMenuBak == sel)
            {
                if (ozel_objpuan[i1].ctype == 'S')
                    pPmt.intRequestType = 0; /* Normal kredili */
                sel = ozel_objpuan[i1].intMenuSira;
                pPmt.intSpecialRequest = sel;
                return 0;
            }
        }
        // Any number that matches no entry shows info 97 and counts as cancelled.
        Action.panel.clearLink(Mnemo.getInfo(97), 1);
        return -1;
    }

    /**
     * Checks the installment limit for the chosen count; returns 0 when the installment may go
     * ahead and -1 otherwise. Results -1, -3 and 0 from MaxInstallmentAmount each show their own
     * refusal message. Result -2, or isLCSOnlineForMI00 being false, shows that no limit
     * information was received.
     */
    static int mControlTaksit(int intTaksitCnt)
    {
        boolean value = false;
        currentInstallmentCount = intTaksitCnt;
        long maxInstallmentAmount = MaxInstallmentAmount(intTaksitCnt);
        ErrorLog("Taksit Yapilabilecek Max. Tutar : " + maxInstallmentAmount + " LCS Durumu : " + isLCSOnlineForMI00);
        try
        {
            if (isLCSOnlineForMI00 && maxInstallmentAmount != -2L)
            {
                if (maxInstallmentAmount == -1L)
                    panel.clearLink("\u0130\u015eLEMDE TAKS\u0130T YAPILAB\u0130LECEK\n\u00dcR\u00dcN BULUNMAMAKTADIR !!!", 
                            1, true);
                else if (maxInstallmentAmount == -3L)
                    panel.clearLink("TAKS\u0130T TUTARI 0 TL OLDU\u011eUNDAN\nTAKS\u0130TL\u0130 \u0130\u015eLEM YAPILAMAZ !!!",
                            1, true);
                else if (maxInstallmentAmount == 0L)
                    panel.clearLink("TAKS\u0130TLEND\u0130RME \u0130\u00c7\u0130N\nL\u0130M\u0130T\u0130N\u0130Z DOLMU\u015eTUR !!!",
                            1, true);
                else if (maxInstallmentAmount > 0L)
                {
                    // When itm.amt exceeds the maximum, the operator may accept the lower amount
                    // (answer 2), which sets itm.pos and itm.amt to the maximum. For example, a
                    // limit of 15000 is shown as 150.0, and an item of 20000 becomes 15000.
                    if (itm.amt > maxInstallmentAmount)
                    {
                        int answer = panel.clearLink("MAKS\u0130MUM " + (maxInstallmentAmount / 100.0)
                                + " TL'L\u0130K TUTARI\nTAKS\u0130TLEND\u0130REB\u0130L\u0130RS\u0130N\u0130Z...\nONAYLIYOR MUSUNUZ ?", 3,
                                true);
                        if (answer == 2)
                        {
                            itm.pos = maxInstallmentAmount;
                            itm.amt = maxInstallmentAmount;
                            value = true;
                        } else
                        {
                            panel.clearLink("TAKS\u0130TLEND\u0130RME \u0130PTAL ED\u0130LD\u0130 !!!", 1, true);
                        }
                    } else
                        value = true;
                    if (value == true)
                    {
                        // Each accepted case sets limitedInstallmentAmountUsed and logs the count
                        // and amount.
                        limitedInstallmentAmountUsed = true;
                        ErrorLog("Taksit Kisitlamasi - Taksit Sayisi : " + intTaksitCnt + ", Taksit Tutari : " + itm.amt);
                    }
                }
            } else
                panel.clearLink("TAKS\u0130TLEND\u0130RME B\u0130LG\u0130S\u0130 ALINAMADI !!!", 1, true);
        } catch (Exception fx)
        {
            panel.clearLink("TAKS\u0130TL\u0130 \u0130\u015eLEMDE B\u0130R HATA OLU\u015eTU...\nTEKRAR DENEY\u0130N\u0130Z !!!",
                    1, true);
            ErrorLog(fx);
        }
        return value == true ? 0 : -1;
    }

    /**
     * Replaces occurrences of needle working from the last one backwards, so a replacement at a
     * later position does not shift the indexes still to be replaced earlier in the buffer. For
     * example, a-b-c with - and + gives a+b+c. The search keeps running on the unchanged input.
     */
    public static String replaceAll(String haystack, String needle, String replacement)
    {

        int i = haystack.lastIndexOf(needle);
        // Without any occurrence the input is returned unchanged.
        if (i == -1)
        {
            return haystack;
        }
        StringBuffer b = new StringBuffer(haystack);

        b.replace(i, i + needle.length(), replacement);

        /* Remaining occurrences, searched backwards in the original text */
        while ((i = haystack.lastIndexOf(needle, i - 1)) != -1)
        {
            b.replace(i, i + needle.length(), replacement);
        }
        haystack = b.toString();
        return haystack;
    }

    static String[] Split(String text, char sp)
    {
        return Split(text, sp + "");
    }

    static String[] Split(String text, String sp)
    {
        return Split(text, sp, true);
    }

    /**
     * Splits text at each sp. Empty pieces between adjacent separators are kept, but a trailing
     * empty piece is not. With defaultSize the array has at least 80 slots and the unused ones
     * stay null, so callers can index fixed field positions and stop at the first null; for
     * example a~~b gives a, an empty piece, b, then 77 nulls.
     */
    static String[] Split(String text, String sp, boolean defaultSize)
    {
        String[] array = new String[]{""};
        try
        {
            Vector vt = new Vector();

            int pt = 0;
            while ((pt = text.indexOf(sp)) >= 0)
            {
                vt.addElement(text.substring(0, pt));
                text = text.substring(pt + sp.length());
            }
            // Only a non-empty rest is added, so text ending in sp yields no final empty piece.
            if (text.length() > 0)
                vt.addElement(text);
            int size;
            if (defaultSize)
                size = vt.size() > 80 ? vt.size() : 80;
            else
                size = vt.size();
            array = new String[size];
            for (int i = 0; i < vt.size(); i++)
                array[i] = (String) vt.elementAt(i);
        } catch (Exception ex)
        {
            ErrorLog(" * Split()");
            ErrorLog(ex);
        }
        return array;
    }

    /**
     * Cuts data into pieces of seperationRange characters, the last one possibly shorter; for
     * example ten characters with a range of 4 give pieces of 4, 4 and 2. Data no longer than the
     * range is returned as a single piece.
     */
    static Vector Split(String data, int seperationRange)
    {
        int datalen = data.length();
        Vector tempVector = new Vector();
        if (datalen <= seperationRange)
        {
            tempVector.addElement(data);
            tempVector.trimToSize();
            return tempVector;
        }
        String temp = new String();
        for (int i = 0; i < data.length(); i++)
        {
            temp += data.charAt(i);
            if (temp.length() == seperationRange || i == data.length() - 1)
            {
                tempVector.addElement(temp);
                temp = new String();
            }
        }
        tempVector.trimToSize();
        return tempVector;
    }

    /**
     * Writes the customer's tax, name and address fields as 16-character 'n' records with
     * Itmdc.IDC_write, numbered from 1. For an e-archive sale with SanalCashierControl in mode 1,
     * twelve more records follow, 23 in all. Those extra records take the web address, postman
     * name and postman ID from MigEFT.customerInformation, and the two dates from cus. A null
     * customer is only logged.
     */
    static void SplidAndWriteIDCcusInfo(CustomerInformation cus)
    {
        if (cus == null)
        {
            ErrorLog("Customer Information is null");
            return;
        }else{
        	ErrorLog("Customer  Information is NOT null");
        }
        if (NewInvoiceFlow.Active())
            NewInvoiceFlow.SetCusInfo();
        Vector vt = new Vector();
        vt.addElement(rightFill(cus.taxNumber, 16, ' '));
        vt.addElement(rightFill(cus.tax, 16, ' '));
        vt.addElement(rightFill(cus.name_1, 16, ' '));
        vt.addElement(rightFill(cus.name_2, 16, ' '));
        vt.addElement(rightFill(cus.name_3, 16, ' '));
        vt.addElement(rightFill(cus.name_4, 16, ' '));
        vt.addElement(rightFill(cus.address_1, 16, ' '));
        vt.addElement(rightFill(cus.address_2, 16, ' '));
        vt.addElement(rightFill(cus.address_3, 16, ' '));
        vt.addElement(rightFill(cus.address_4, 16, ' '));
        vt.addElement(rightFill(cus.address_5, 16, ' '));
        if (EArchive.available() && MigEFT.SanalCashierControl && tra.mode == 1)
        {
            String[] webAdress = createCustoInfoToIDC(MigEFT.customerInformation.webAdress_1, MigEFT.customerInformation.webAdress_2);
            String[] postmanName = createCustoInfoToIDC(MigEFT.customerInformation.postmanName_1, MigEFT.customerInformation.postmanName_2);
            String[] postmanID = createCustoInfoToIDC(MigEFT.customerInformation.postmanID);
            vt.addElement(webAdress[0]);
            vt.addElement(webAdress[1]);
            vt.addElement(webAdress[2]);
            vt.addElement(webAdress[3]);
            vt.addElement(rightFill(cus.paymentDate, 16, ' '));
            vt.addElement(rightFill(cus.sendingDate, 16, ' '));
            vt.addElement(postmanName[0]);
            vt.addElement(postmanName[1]);
            vt.addElement(postmanName[2]);
            vt.addElement(postmanName[3]);
            vt.addElement(postmanID[0]);
            vt.addElement(postmanID[1]);
        }
        
        vt.trimToSize();
        
        for (int i1 = 0; i1 < vt.size(); i1++)
            Itmdc.IDC_write('n', 0, tra.spf3, (String) vt.elementAt(i1), i1 + 1, 0L);
    }

    /**
     * Pads info to 32 characters and splits it into two 16-character pieces, so only its first 32
     * characters are used. On an error the pieces not yet filled stay empty strings.
     */
    private static String[] createCustoInfoToIDC(String info)
    {
        String[] answer = new String[]{"", ""};

        try
        {
        	  ErrorLog(" + createCustoInfoToIDC(1)");
        	  
            info = rightFill(info, 32, ' ');
            for (int i1 = 0; i1 < answer.length; i1++) {
                answer[i1] = info.substring(i1 * 16, ((i1 + 1) * 16));
            }
            ErrorLog(" - createCustoInfoToIDC(1)");
            return answer;
        } catch (Exception e)
        {
            ErrorLog(" * createCustoInfoToIDC(1)");
            ErrorLog(e);
        }
        return answer;
    }

    /**
     * For texts of at most 31 characters, each is padded to 31 and the two are joined, then the
     * result is padded to 64 and cut into four 16-character pieces. The second text therefore
     * starts inside the second piece, at position 31: that piece holds characters 16 to 30 of the
     * first text and the first character of the second.
     */
    private static String[] createCustoInfoToIDC(String firstInfo, String secondInfo)
    {
        String[] answer = new String[]{"", "", "", ""};
        try
        {
        	ErrorLog(" + createCustoInfoToIDC(2)");
            String info = rightFill(firstInfo, 31, ' ');
            info += rightFill(secondInfo, 31, ' ');
            info = rightFill(info, 64, ' ');
            for (int i1 = 0; i1 < answer.length; i1++)
                answer[i1] = info.substring(i1 * 16, ((i1 + 1) * 16));
            ErrorLog(" - createCustoInfoToIDC(2)");
            return answer;
        } catch (Exception e)
        {
        	ErrorLog(" * createCustoInfoToIDC(2)");
          ErrorLog(e);
        }
        return answer;
    }

    /**
     * Shows a menu of 22-character entries, a two-digit number plus 20 characters of text, and
     * returns the number typed. A key of 0 is treated as 11, and no input or any key other than
     * Enter returns 0.
     */
    static int TR__DisplayMenuEx(String head, String choice, String szMenuDef)
    {
        Action.input.prompt = choice;
        Action.input.init(0, 2, 2, 0);
        showMenu(szMenuDef, 22);
        if (Action.input.key == 0)
        {
            Action.input.key = 11;
        }
        // pb must hold digits only; it is parsed as the chosen number, for example 03 gives 3.
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        return Integer.parseInt(Action.input.pb.toString());
    }

    /**
     * Same as TR__DisplayMenuEx but for the device menu, with an entry width of len + 2: the
     * two-digit number plus len characters of text.
     */
    static int TR__DisplayMenuYkb(String head, String choice, String szMenuDef, int len)
    {
        Action.input.prompt = choice;
        Action.input.init(0, 2, 2, 0);
        show_ykbMenu(szMenuDef, len + 2);
        if (Action.input.key == 0)
        {
            Action.input.key = 11;
        }
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        return Integer.parseInt(Action.input.pb.toString());
    }

    /**
     * Same as TR__DisplayMenuEx, with 38-character entries.
     */
    static int TR__DisplayMenuEx_hesap(String head, String choice, String szMenuDef)
    {
        Action.input.prompt = choice;
        Action.input.init(0, 2, 2, 0);
        showMenu(szMenuDef, 38);
        if (Action.input.key == 0)
        {
            Action.input.key = 11;
        }
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        return Integer.parseInt(Action.input.pb.toString());
    }

    /**
     * Same as TR__DisplayMenuEx, with 42-character entries.
     */
    static int TR__DisplayMenuInv(String head, String choice, String szMenuDef)
    {
        Action.input.prompt = choice;
        Action.input.init(0, 2, 2, 0);
        showMenu(szMenuDef, 42);
        if (Action.input.key == 0)
        {
            Action.input.key = 11;
        }
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        return Integer.parseInt(Action.input.pb.toString());
    }

    /**
     * Cuts szMenuDef into len-wide entries, taking the first two characters of each as key and the
     * rest as text. A trailing part shorter than len is not shown, since the entry count is an
     * integer quotient.
     */
    static void show_ykbMenu(String szMenuDef, int len)
    {
        SelDlg dlg = new SelDlg(Mnemo.getText(22));
        for (int i = 0; i < szMenuDef.length() / len; i++)
            dlg.add(2, szMenuDef.substring(i * len, i * len + 2),
                    szMenuDef.substring(i * len + 2, (i + 1) * len));

        dlg.show("MSG");
    }

    /**
     * Same slicing as show_ykbMenu, for the plain menu.
     */
    static void showMenu(String szMenuDef, int len)
    {
        SelDlg dlg = new SelDlg(Mnemo.getText(22));
        for (int i = 0; i < szMenuDef.length() / len; i++)
            dlg.add(2, szMenuDef.substring(i * len, i * len + 2),
                    szMenuDef.substring(i * len + 2, (i + 1) * len));

        dlg.show("MSG");
    }

    static int TR__DisplaySlg(String head, String choice, String szMenuDef)
    {
        return TR__DisplaySlg(head, choice, szMenuDef, "");
    }

    /**
     * Shows 22-wide entries whose two-digit numbers are reformatted to input.max digits. Returns
     * the typed number, or 0 for no input, a key other than Enter or a null pb.
     */
    static int TR__DisplaySlg(String head, String choice, String szMenuDef, String dspLineMsg)
    {
        Action.input.prompt = choice;
        Action.input.init(0, 2, 2, 0);
        Action.panel.display(1, dspLineMsg);
        SelDlg dlg = new SelDlg(head);
        for (int i = 0; i < (szMenuDef.length() / 22); i++)
            dlg.add(8, FmtIo.editNum(Integer.parseInt(szMenuDef.substring(i * 22 + 0, i * 22 + 2)), Action.input.max), " " + szMenuDef.substring(i * 22 + 2, i * 22 + 22));
        dlg.show("MNU");
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        else if (Action.input.pb == null) return 0;
        return Integer.parseInt(Action.input.pb);
    }

    /**
     * Copies the vector into an array; every element must be a String.
     */
    static int DisplayAndChooseMenuScreen(String headMsg, String choiceMsg, Vector texts)
    {
        String[] menuTexts = new String[texts.size()];
        for (int i = 0; i < texts.size(); i++)
            menuTexts[i] = (String) texts.elementAt(i);
        return DisplayAndChooseMenuScreen(headMsg, choiceMsg, menuTexts);
    }

    /**
     * Numbers the texts from 01 in order and pads each to 33 characters with a leading space; the
     * typed number is returned, so 1 selects menuTexts[0].
     */
    static int DisplayAndChooseMenuScreen(String headMsg, String choiceMsg, String[] menuTexts)
    {
        Action.input.prompt = choiceMsg;
        Action.input.init(0, 2, 2, 0);
        Action.panel.display(1, FmtIo.rightFill(headMsg, 20, ' '));
        SelDlg dlg = new SelDlg(headMsg);
        for (int i = 0; i < menuTexts.length; i++)
            dlg.add(8, FmtIo.leftFill(i + 1 + "", 2, '0'), FmtIo.rightFill(" " + menuTexts[i], 33, ' '));
        dlg.show("MNU");
        if (Action.input.num < 1 || Action.input.key != 13) return 0;
        else if (Action.input.pb == null) return 0;
        return Integer.parseInt(Action.input.pb);
    }

    static int SetInputKey(int intInputKey)
    {
        MigEFT.intMEFT__InputKey = intInputKey;
        return 0;
    }

    /**
     * Advances the transaction number stored in MSG.EFT by one, and the batch number as well when
     * intResult is 0 or 1; for example 1200000045 with result 1 is written as 0000001300000046.
     * Nothing is written when GetMessageNumber returns a negative value.
     */
    void SetNextMessageNumber(int intResult)
    {
        try
        {
            long lngMsgNo = GetMessageNumber("MSG.EFT");
            if (lngMsgNo < 0) return;
            RandomAccessFile file = new RandomAccessFile("MSG.EFT", "rw");

            int[] intMsg = new int[2];
            // Division and remainder by 10^8 split the sixteen-digit value into batch and
            // transaction.
            intMsg[0] = (int) (lngMsgNo / 100000000L);
            intMsg[1] = (int) (lngMsgNo % 100000000L) + 1;
            if (intResult == 0 || intResult == 1) intMsg[0]++;

            file.writeBytes(FmtIo.editNum(intMsg[0], 8) + FmtIo.editNum(intMsg[1], 8));
            file.close();
        } catch (IOException fe)
        {
            ErrorLog("MSG.EFT dosyas\u0131 hatas\u0131:" + fe.getMessage());
            ErrorLog(fe);
        }
    }

    /**
     * Replaces the first eight payment slots with new records, and clears the no-provision slip
     * count, the installment total and the payment count; PrintSignatureSlip calls it after
     * printing.
     */
    static int ResetPaymentCnt()
    {
        for (int ind = 0; ind < 8; ind++) objMEFT__CardPayment[ind] = new MEFT__CardPayment();
        intGEFT__NoProvCnt = 0;
        lGEFT__PaidInTaksit = 0;
        intMEFT__CardPaymentCnt = 0;
        return 0;
    }

    /**
     * Moves to the next payment slot; later calls read objMEFT__CardPayment at the new index.
     */
    static int IncrementPaymentCnt()
    {
        return ++intMEFT__CardPaymentCnt;
    }

    /**
     * Only data starting with 'e' is handled. The item number is cleared, both tracks are filled
     * with fixed text around the 16-character form of the empty item number, and the input key
     * becomes 19789, one of the keys GetVoidInputs accepts for the card number. Data with any
     * other first character leaves the tracks unchanged, and empty data throws.
     */
    static void SetTrackData(String data, int size)
    {
        switch (data.charAt(0))
        {
            case 'e':
                itm.number = "";
                szMEFT__Track1Data = "B" + FmtIo.editTxt(itm.number, 16) + "SOYADI/ADI^1012101110000000000000412000000";
                intMEFT__Track1Size = szMEFT__Track1Data.length();
                szMEFT__Track2Data = FmtIo.editTxt(itm.number, 16) + "=10121024120011";
                intMEFT__InputKey = 19789;
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the back end by tender: an 'H' tr_eft_type[1] uses Authorize2, an available ykbpos
     * device uses YKB__Authorize, and anything else uses GEFT__Authorize. An lAmount of -1 means a
     * void of objMEFT__Void.
     */
    static int Authorize(long lAmount)
    {
        if (tnd[itm.tnd].tr_eft_type[1] == 'H')
            return Authorize2(lAmount);
        else if (ykbpos.isAvailable()) return YKB__Authorize(lAmount);

        return GEFT__Authorize(lAmount);

    }

    /**
     * Asks for the card number, transaction number and amount of the sale to void, then authorizes
     * with -1. A cancelled input returns -1 without sending any request.
     */
    static int DoVoid()
    {
        int intRet;
        intRet = GetVoidInputs(-1);
        if (intRet != 0) return intRet;
        return Authorize(-1);
    }

    /**
     * Asks for the void inputs selected by flag: -1 all three, 0 card number, 1 original
     * transaction number, 2 amount. Each prompt repeats until accepted. Key 11 on empty input
     * returns -1, and a parse error, such as a non-numeric amount, also returns -1.
     */
    static int GetVoidInputs(int flag)
    {
        try
        {
            ConIo sav = new ConIo(20);
            String temp = "";
        	sav = Action.input;
            temp = Action.input.pb.toString().trim();
            if (flag == -1 || flag == 0)
            {
                do
                {
                    Action.panel.display(1, Mnemo.getText(31));
                    Action.input.prompt = "";
                    Action.input.init(4, 16, 0, 0);
                    SetInputKey(Action.input.key);
                    MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 21);
                    dlg.show("Bilgiler");

                    // Key 11 with typed digits just repeats the prompt.
                    if (Action.input.key == 11)
                    {
                        if (Action.input.num == 0)
                        {
                            return -1;
                        }
                    } else if (Action.input.key == 13 || Action.input.key == 19789 ||
                            Action.input.key == 19948)
                    {
                        // Enter and the input keys 19789 and 19948 accept the entry; the number is
                        // trimmed and padded to 16 characters in itm.number.
                        itm.number = FmtIo.editTxt(Action.input.pb.toString().trim(), 16);
                        break;
                    } else Action.panel.clearLink(Mnemo.getInfo(5), 1);
                }
                while (true);

            }
            if (flag == -1 || flag == 1)
            {
                do
                {
                    Action.input.prompt = "";
                    Action.input.init(4, 10, 10, 0);
                    Action.panel.display(1, MigEFT.szMEFT__PrintTable[12]);
                    MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 21);
                    dlg.show("Bilgiler");
                    if (Action.input.key == 11)
                    {
                        if (Action.input.num == 0)
                        {
                            return -1;
                        }
                    } else if (Action.input.key == 13)
                    {
                        // The original transaction number goes to objMEFT__Void.szTxNo, which
                        // GEFT__PrepareLCSBuffer sends in its void field.
                        objMEFT__Void.szTxNo = Action.input.pb.toString().trim();
                        break;
                    } else
                    {
                        Action.panel.clearLink(Mnemo.getInfo(5), 1);
                    }
                }
                while (true);
            }
            if (flag == -1 || flag == 2)
            {
                do
                {
                    Action.input.init(4, 9, 9, 2);
                    Action.panel.display(1, MigEFT.szMEFT__PrintTable[13]);
                    Action.input.prompt = "";
                    MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 21);
                    dlg.show("Bilgiler");
                    if (Action.input.key == 11)
                    {
                        if (Action.input.num == 0)
                        {
                            return -1;
                        }
                    } else if (Action.input.key == 13)
                    {
                        // The amount is parsed as a long into objMEFT__Void.lAmount, which the
                        // authorize paths use for a -1 request.
                        objMEFT__Void.lAmount = Long.parseLong(Action.input.pb.toString().trim());
                        break;
                    } else Action.panel.clearLink(Mnemo.getInfo(5), 1);
                }
                while (true);
            }
        } catch (Exception fe)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Authorizes the current payment with one ME00 exchange and fills its record. Returns 0 on
     * approval, 7 for a request type that the amount or special request does not allow, 34 when 16
     * payments exist, 15 for message number errors and 16 outside mode 0. Returns 66 when sending
     * fails, 8 when the reply does not echo the request head, 55 for an unknown result and 84 for
     * a bad actual amount. When the host refuses, returns 58 or 38.
     */
    static int GEFT__Authorize(long lAmount)
    {
        int intResult = 0;
        UnMsgNo unMsgNo = new UnMsgNo();
        String temp = "";
        GEFT_ReturnValues objReturnValues = new GEFT_ReturnValues();
        
        int intErr = 0;
        String szCardNumber = "";
        
        // A special request (low byte set) is allowed only with normal credit or installment. A
        // high byte of 'T' forbids normal credit, 'S' forbids installment, and any other type
        // returns 7.
        if (lAmount > 0 && (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0x00FF) > 0)
        {
            switch (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType)
            {
                case 0: /* Normal Kredili */
                    if (((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0xFF00) >> 8) == ('T'))
                        return 7;
                    break;
                case 3: /* Taksitli */
                    if (((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0xFF00) >> 8) == ('S'))
                        return 7;
                    break;
                default:
                    return 7;
            }
        }
        // Negative amounts other than -1 are allowed only for standard (4) and installment (5)
        // refunds, and are sent as positive values.
        if (lAmount != -1 && lAmount < 0)
        {
            switch (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType)
            {
                case 4: /* Standard refund */
                case 5: /* Taksitli refund */
                    lAmount *= -1;
                    break;
                default:
                    return 7;
            }
        }

        // intAskVerde 86, set by GEFT__GetBankCode for a BIN listed in PAROBIN.EFT, adds a paro
        // authorization for sales of type 0 or 3.
        if ((intAskVerde == (86)) && ((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 0) || (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 3)))
        {
            AuthTenderInfo objAuthTenderInfo = new AuthTenderInfo();
            AuthInfo objAuthInfo = new AuthInfo();
            objAuthTenderInfo.lpszTenderType = "30";
            objAuthTenderInfo.Amount = (int) itm.amt;
            itm.number = ecn.credit;
            if (!(itm.number.equals("")))
                objAuthTenderInfo.lpszCCardNo = itm.number;
            int intVerdeStatus = Action.paro.GetAuthorization(objAuthTenderInfo, objAuthInfo);
            String szParam = "";
            String szTemp = "";
            szParam = Paro.Verde__GetBankLine(itm.number, szParam);
            if (szParam != null)
            {
                if (szParam.length() > 9)
                    try
                    {
                        // tr_stnd is taken from characters 8 and 9 of the bank line, or, when that
                        // leaves 0, from characters 33 and 34 of Action.ParoParameters.
                        szTemp = szParam.substring(8, 10);
                        Action.itm.tr_stnd = Integer.parseInt(szTemp);
                    } catch (Exception fe)
                    {
                        ErrorLog(fe);
                    }
            }
            if (Action.itm.tr_stnd == 0)
                try
                {
                    Action.itm.tr_stnd = Integer.parseInt(Action.ParoParameters.substring(33, 35));
                } catch (Exception fe)
                {
                    ErrorLog(fe);
                }
            // An approved discount smaller than the amount, with a known tr_stnd, is taken off
            // both itm.amt and the amount sent and kept in tr_samt; for example 10000 with a
            // discount of 500 sends 9500. Otherwise, any discount is passed to paro.Tender with
            // intTenderOrCancel 4, and tr_stnd is cleared.
            if (intVerdeStatus == 0 && objAuthInfo.intAuthResult == 1 && objAuthInfo.DscAmount < objAuthInfo.Amount && objAuthInfo.DscAmount > 0 && Action.itm.tr_stnd != 0)
            {
                itm.amt -= (long) objAuthInfo.DscAmount;
                lAmount -= (long) objAuthInfo.DscAmount;
                itm.tr_samt = objAuthInfo.DscAmount;
            } else
            {
                if (objAuthInfo.DscAmount > 0)
                {
                    TenderInfo objTenderInfo = new TenderInfo();
                    objTenderInfo.intTenderOrCancel = 4;
                    objTenderInfo.lpszCCardNo = itm.number;
                    objTenderInfo.intTenderType = itm.tr_stnd;
                    objTenderInfo.intAmount = objAuthInfo.DscAmount;
                    Action.itm.tr_stnd = 0;
                    Action.paro.Status = Action.paro.Tender(objTenderInfo, objAuthInfo);
                }
            }
        }

        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCustomerCopy = bolMEFT__CustomerCopy;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRefMsgNo = (lAmount == -1) ? objMEFT__Void.intMsgNo : 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].enumTransactionType = (lAmount == -1) ? 959 : 958;
        szMEFT__AuthCode = "";
        if (intMEFT__CardPaymentCnt >= 16) return 34;
        RandomAccessFile file;
        boolean fl;
        try
        {
            // Opening MSG.EFT in rw mode creates it when it is missing, before the numbers are
            // read.
            file = new RandomAccessFile(m_szMessageFile, "rw");
            file.close();
            unMsgNo.lngMsgNo = GetMessageNumber(m_szMessageFile);
            unMsgNo.intMsgNo[0] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(0, 8));    // Batch No
            unMsgNo.intMsgNo[1] = Integer.parseInt(FmtIo.editNum(unMsgNo.lngMsgNo, 16).substring(8));        // Txn No

            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoB = 0;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intMsgNoM = unMsgNo.intMsgNo[1];
            fl = true;
        } catch (Exception fe)
        {
            return 15;
        }

        // The loop runs at most once: every path clears fl, and break or continue only decide
        // whether the checker message step after the switch runs.
        while (fl)
        {
            // These early exits leave the loop and still reach the number update after it, so the
            // transaction number advances.
            if (unMsgNo.intMsgNo[0] < 1 || unMsgNo.intMsgNo[1] < 1)
            {
                intErr = 15;
                fl = false;
                break;
            }
            if (Struc.ctl.mode != 0)
            {
                intErr = 16;
                fl = false;
                break;
            }

            // The buffer builder reads the current payment, the void data and the track data, and
            // it clears the track received flags.
            PrepareLCSBuffer(unMsgNo.lngMsgNo, lAmount);

            if (lAmount == -1)
                lAmount = objMEFT__Void.lAmount;
            Action.panel.display(1, Mnemo.getInfo(32));
            // ME00~ plus the transaction and batch numbers with their separator fill the first 14
            // characters; the reply must start with the same text.
            temp = m_Message.substring(0, 14);

            // When epsTenders.isLcs equals "9" the request goes over tcpio, otherwise over eftio;
            // the reply is read from the same channel.
            if(epsTenders.isLcs.equals("9")){
            	tcpio.init(' ').push(m_Message);
            	}else{
            		eftio.init(' ').push(m_Message);
            	}
			
			String tag = m_Message.substring(0, 4);
			ErrorLog("[REQ] [" + tag + "] : " + temp);
            
            try
            {
            	if(epsTenders.isLcs.equals("9")){
            		if (tcpio.SendReceive() < 0){
            			intErr = 66;
            			fl = false;
            			break;
            		}
            	}
            	else{
            		if (eftio.SendReceive() < 0){
            			intErr = 66;
            			fl = false;
            			break;
            		}
            	}
            } catch (Exception fe)
            {
                // An exception while sending saves the unchanged numbers and returns 66 at once,
                // so unlike a negative send result it advances no number.
                unMsgNo.lngMsgNo = Long.parseLong(FmtIo.editNum(unMsgNo.intMsgNo[0], 8) + FmtIo.editNum(unMsgNo.intMsgNo[1], 8));
                SetMessageNumber(m_szMessageFile, unMsgNo.lngMsgNo);
                return 66;
            }
            if(epsTenders.isLcs.equals("9")){
            	m_Message = tcpio.pb.toString();
        	}  else {
        		m_Message = eftio.pb.toString();
        	}
            ErrorLog("[RES] [" + tag + "] : " + m_Message);
            if (!(m_Message.startsWith(temp)))
            {
                intErr = 8;
                fl = false;
                break;
            }
            GEFT__ParseReturnString(m_Message, objReturnValues);
            szMEFT__AuthCode = objReturnValues.szProvNo;
            temp = objReturnValues.szResult + "";
            // A result of 1 also sets hediyemKartOdemeFlag.
            if (objReturnValues.szResult.equals("1")){hediyemKartOdemeFlag=true;}
            switch (intResult = Integer.parseInt(temp))
            {
                case -1:
                    break;
                // Result 0 starts a new batch without approval. Its slip text, if any, is saved as
                // a NOPR file and counted in intGEFT__NoProvCnt, and the customer text is printed
                // at once except for a void (959). The checker message then sets the error.
                case 0:
                    unMsgNo.intMsgNo[0]++;
                    if (!"".equals(objReturnValues.szSlipText))
                    {
                        GEFT__SaveSlipText(objReturnValues.szSlipText, "-1");
                        intGEFT__NoProvCnt++;
                    }
                    if (!"".equals(objReturnValues.szCustomerText) && objMEFT__CardPayment[intMEFT__CardPaymentCnt].enumTransactionType != 959)
                        GEFT__PrintSlip(0, 0, objReturnValues.szCustomerText);
                    break;
                case 1:
                {
                    MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt];
                    // On approval the payment records the batch it belongs to before the batch
                    // number is advanced.
                    pPmt.intMsgNoB = unMsgNo.intMsgNo[0];
                    unMsgNo.intMsgNo[0]++;
                    pPmt.szTxNo = objReturnValues.szTxNo;
                    // A bank number in the reply replaces the code chosen from the BIN files.
                    if (objReturnValues.szBankNo != null)
                    {
                        pPmt.intBankCode = 0;
                        pPmt.intBankCode = Integer.parseInt(objReturnValues.szBankNo);
                    }

                    // For point payments (type 2), a smaller positive actual amount from the host
                    // replaces both the amount recorded and itm.amt. A non-numeric value returns
                    // 84 without updating MSG.EFT.
                    if (pPmt.intRequestType == 2 && objReturnValues.szActualAmount != null)
                        if (objReturnValues.szActualAmount.length() > 0)
                            try
                            {
                                long lTemp = Long.parseLong(objReturnValues.szActualAmount);
                                if (lTemp > 0 && lTemp < lAmount) itm.amt = lAmount = lTemp;
                            } catch (NumberFormatException ne)
                            {
                                ErrorLog(ne);
                                return 84;
                            }
                    // For type 80 the cash promotion's remaining discount is reduced in proportion
                    // to this payment, rounded through LinIo.roundBy with 10 and kept at 0 or
                    // above, and the remaining promotion amount drops by itm.amt. For example, a
                    // discount of 500, a promotion amount of 10000 and a payment of 2000 give a
                    // share of 100 before rounding.
                    if (pPmt.intRequestType == 80)
                    {
                        int promoIndex = 0;
                        GEFT__PUANDEF[] objCashPromo = new GEFT__PUANDEF[10];
                        for (promoIndex = 0; promoIndex < 10; promoIndex++)
                            objCashPromo[promoIndex] = new GEFT__PUANDEF();

                        GEFT__GetCashPromoDefs(pPmt.intBankCode, objCashPromo);
                        lCashPromoMaxDsc -= LinIo.roundBy(lCashPromoMaxDsc * itm.amt / lCashPromoAmount, 10);
                        if (lCashPromoMaxDsc < 0) lCashPromoMaxDsc = 0;
                        lCashPromoAmount -= itm.amt;

                        // The first 12 characters of the matching BANKIND.EFT text become the name
                        // on both the payment and the tender.
                        for (promoIndex = 0; promoIndex < 10; promoIndex++)
                            if (pPmt.intPuanCode == objCashPromo[promoIndex].intPuanCode)
                            {
                                pPmt.szTenderName = objCashPromo[promoIndex].szPuanText.substring(0, 12);
                                tnd[itm.tnd].szTndName = objCashPromo[promoIndex].szPuanText.substring(0, 12);
                                break;
                            }
                    }
                    
                	// Slip and customer texts are saved for later printing; an empty customer text
                	// sends the slip to a NOPR file instead of SLIP.
                	GEFT__SaveSlipText(objReturnValues.szSlipText, objReturnValues.szCustomerText, false);
                    intErr = 0;
                    tr_lcs_data = objReturnValues.szBankMessage;
                    
                    // The bank message, held in tr_lcs_data, is saved through
                    // GdRegis.LCS__SaveLCSData to ~BNK_MSG.TMP.
                    if (tr_lcs_data != null)
                        GdRegis.LCS__SaveLCSData("~BNK_MSG.TMP", 0, 0);
                    
                    // continue with fl false leaves the loop and skips the checker message step
                    // that follows the switch.
                    fl = false;
                    continue;
                }
                default:
                    intErr = 55;
                    fl = false;
                    continue;
            }
            // A refused or unprocessed request shows a non-empty checker message as info 58. An
            // empty message gives 38, and a missing one gives info 58 with a fixed text.
            if (objReturnValues.szCheckerMessage != null)
            {
                if (objReturnValues.szCheckerMessage.length() > 0)
                {
                    Mnemo.setInfo(58, objReturnValues.szCheckerMessage);
                    intErr = 58;
                } else intErr = 38;
            } else
            {
                Mnemo.setInfo(58, "Bos Mesaj Hatasi");
                intErr = 58;
            }

            fl = false;
        }
        // After the loop the transaction number advances, for example from 0000001200000045 to
        // 0000001200000046, or to 0000001300000046 after a result of 0 or 1.
        unMsgNo.intMsgNo[1]++;
        unMsgNo.lngMsgNo = Long.parseLong(FmtIo.editNum(unMsgNo.intMsgNo[0], 8) + FmtIo.editNum(unMsgNo.intMsgNo[1], 8));
        SetMessageNumber(m_szMessageFile, unMsgNo.lngMsgNo);
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].lAmount = lAmount;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].szAuthCode = szMEFT__AuthCode;

        try
        {
            // The card number is taken from ecn.credit, through v2v when Struc.encrypted is set,
            // and split into four groups of up to four digits. A short number makes a later group
            // empty, its parse throws, and the remaining groups are not set.
            itm.number = (Struc.encrypted) ? v2v(ecn.credit) : ecn.credit;
            int len = itm.number.length();
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].szValidThru = szMEFT__ValidThru;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].szCardNoEx = szMEFT__CardNoEx;
            temp = itm.number.substring(0, len >= 4 ? 4 : len);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[0] = Integer.parseInt(temp);
            temp = itm.number.substring(4, len >= 8 ? 8 : len);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[1] = Integer.parseInt(temp);
            temp = itm.number.substring(8, len >= 12 ? 12 : len);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[2] = Integer.parseInt(temp);
            temp = itm.number.substring(12, len >= 16 ? 16 : len);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCardNo[3] = Integer.parseInt(temp);

            file.close();
        } catch (Exception e)
        {
        }
        return intErr;
    }

    /**
     * Authorizes the current payment on the ykbpos device. It maps the request type to the device
     * operation, may first run the points exchange, then sends one authorization request or parses
     * a pending reply, and records an approval on the payment. Returns 0 on approval, 7 for an
     * unsupported type or special request, 34 when 16 payments exist and 16 outside mode 0.
     * Returns 98 for a device refusal with text or too few points, and 38 for other errors.
     */
    static int YKB__Authorize(long lAmount)
    {
        // A point query (type 10) needs no device exchange unless Struc.isbankasi is set.
        if (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 10 && !Struc.isbankasi)
            return 0;

        new UnMsgNo();
        int intErr = 0, intResult = 0;
        String temp = "";
        GEFT_ReturnValues objReturnValues = new GEFT_ReturnValues();
        String szCardNumber = "";
        ykbpos.info = new YkbAuthInfo();
        // When a social card is being loaded with a known STAN, that STAN is reused, and no void
        // data is filled in below.
        if (SocialCard.isThisSocialCardLoading() && SocialCard.StanNumber > 0)
            ykbpos.info.STAN = SocialCard.StanNumber;
        auth = new YkbMessage();

		// MainOpType is 2 for cancel (type 1), and 3 for types 4, 5, 7 and 15 and for types 0, 3
		// and 6 with a negative amount (other than -1 for 3 and 6); all other cases use 1. Types 3
		// and 5 also send the installment count, and acquirer 67 changes the refund sub type. Type
		// 0 on a debit card and type 29 are recorded as 13.
		switch (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType) 
		{
        case 0:
            if (lAmount < 0) 
                 ykbpos.info.MainOpType = 3;
            else 
                 ykbpos.info.MainOpType = 1; 
            if (GEFT__IsDebit(ecn.credit)) 
                 objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = 13;
            ykbpos.info.SubOpTime = 1;
            break;
        case 1:
            ykbpos.info.MainOpType = 2;
            ykbpos.info.SubOpTime = 1;
            break;
        case 2:
        {
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 16;
            int ret_src = -1;
            // For a point payment whose code is in YkbPos.akbank_puancodes, the amount goes to the
            // balance field picked by its index (0 CCB, 1 PCB, 2 XCB), and the code is replaced by
            // the first pool code.
            if (((ret_src = src_akbank_pool(objMEFT__CardPayment[intMEFT__CardPaymentCnt].intPuanCode)) != -1))
            {
                switch (ret_src) {
                    case 0:
                        ykbpos.info.CCB_balance = (int) lAmount;
                        break;
                    case 1:
                        ykbpos.info.PCB_balance = (int) lAmount;
                        break;
                    case 2:
                        ykbpos.info.XCB_balance = (int) lAmount;
                        break;
                    default:
                        break;
                }
                objMEFT__CardPayment[intMEFT__CardPaymentCnt].intPuanCode = YkbPos.akbank_puancodes[0];
            }
            break;
        }
        case 3:
            if (lAmount != -1 && lAmount < 0) 
                ykbpos.info.MainOpType = 3;
            else 
                ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 4;
            ykbpos.info.NumberOfInstallments = objMEFT__CardPayment[intMEFT__CardPaymentCnt].intTaksitCnt;
            break;
        case 4:
            ykbpos.info.MainOpType = 3;
            if (YkbPos.cardinfo.AcquirerID == 67) 
                ykbpos.info.SubOpTime = 20;
            else 
                ykbpos.info.SubOpTime = 1;
            break;
        case 5:
            ykbpos.info.MainOpType = 3;
            ykbpos.info.NumberOfInstallments = objMEFT__CardPayment[intMEFT__CardPaymentCnt].intTaksitCnt;
            if (YkbPos.cardinfo.AcquirerID == 67) 
                ykbpos.info.SubOpTime = 22;
            else 
                ykbpos.info.SubOpTime = 4;
            break;
        case 6:
            if (lAmount != -1 && lAmount < 0) 
                ykbpos.info.MainOpType = 3;
            else 
                ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 1;
            break;
        case 7:
            ykbpos.info.MainOpType = 3;
            if (YkbPos.cardinfo.AcquirerID != 67 && YkbPos.CurrentPos != 1) 
                ykbpos.info.SubOpTime = 1;
            else 
                ykbpos.info.SubOpTime = 20;
            break;
        case 10:
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 14;
            break;
        case 13:
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 1;
            break;
        case 14:
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 1;
            break;
        case 15:
            ykbpos.info.MainOpType = 3;
            ykbpos.info.SubOpTime = 16;
            break;
        case 28:
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 1;
            break;
        case 29:
            ykbpos.info.MainOpType = 1;
            ykbpos.info.SubOpTime = 12;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType=13;
            break;
        default:
            return 7;
        }
        
        // Refunds and cancels (MainOpType 3 or 2) need the original sale's data from
        // ykbpos.FillVoidInfo.
        if ((!SocialCard.isThisSocialCardLoading() || SocialCard.StanNumber <= 0) && (ykbpos.info.MainOpType == 3 || ykbpos.info.MainOpType == 2))
            ykbpos.FillVoidInfo();

        if (lAmount > 0 && (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0x00FF) > 0) 
        {
            switch (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType) 
            {
           case 0:/* Normal Kredili */
               if (((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0xFF00) >> 8) == ('T'))
                   return 7;
               break;
           case 3:/* Taksitli */
               if (((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest & 0xFF00) >> 8) == ('S'))
                   return 7;
               break;
            default:
                return 7;
            }
        }
        int x=ctl.tran;
        // For a card code above 1 the points exchange runs before authorization. The request
        // carries the transaction total, this tender, and tr_accum_dsc minus BravaExtra as
        // MCCDiscount. For each bonus kind, up to 3 or 4 with a miles code, a points request is
        // sent, its answer received and acknowledged with 6, and the available points parsed.
        if (tra.BravaCardCode>1)
        {
        	 try {
        	      ykbPointInfo.TransactionAmount=tra.amt;
        	      ykbPointInfo.BravaTenderAmount = itm.amt;
        	      ykbPointInfo.MCCDiscount= tr_accum_dsc -ykbPointInfo.BravaExtra;
        	      ErrorLog("[BRAVA REQUEST]:"+ykbPointInfo.TransactionAmount+":"+ykbPointInfo.BravaTenderAmount+":"+ykbPointInfo.MCCDiscount+":"+ykbPointInfo.BravaExtra+":"+ykbPointInfo.BravaUrunExtra+":");
        	      int bCode=3;
        	      if (tra.MilesAndSmilesCode>0)
        	         bCode=4;

        	      for(int b=0; b<bCode; b++)
            	  {
        	      ykbPointInfo.UsedBonus=ykbpos.info.BravaUsedBonusAmount;
        	      ykbPointInfo.UsedFirmaBonus=ykbpos.info.BravaUsedFirmBonusAmount;
        	      ykbPointInfo.UsedFirmaCheque=ykbpos.info.BravaUsedChequeAmount;
        	      ykbPointInfo.UsesMilesAndSmiles=ykbpos.info.BravaUsedMilesAndSmilesAmount;

        	      ykbpos.SendMessage(101, ykbpos.PointsCalculateRequest(ykbPointInfo));
        	      ErrorLog("[BRAVA PROCESS]");        	
        	      ykbpos.ReceiveMessage(ykbpos.getTimeOut("PNT"));
        	      Thread.sleep(100); 
        	      ykbpos.SendAck(6);
        	      ykbPointsAvailable=ykbpos.ParsePointsAvailableMessage(ykbpos.ReturnData);
                  
        	      // Bonus kinds without points are skipped. For a point payment that reaches kind
        	      // 2, fewer points than itm.amt minus the bonus tenders already taken return 98;
        	      // otherwise the loop stops there.
        	      while (b<bCode && ykbPointsAvailable.getPointsOfBonus(b)==0) 
        	    	  b++; 	       
        	      
        	      if (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType==2 &&(b==2))
        	      {
        	    	  if (ykbPointsAvailable.getPointsOfBonus(b)<itm.amt-ykbpos.getTotalBravaBonusTender())
                      {
                	      Mnemo.setInfo(98, "<< YETERSIZ PUAN >>");
                	      return 98;
        	    	  }
        	    	  break;

        	      }
         	      ykbpos.FillBravaBonus(ykbpos.info);
            	  }
             	 
        	    } catch (Exception ex) {
        	      ErrorLog(ex);
        	      // Any error in the points exchange stops listening on the device and returns 38.
        	      ykbpos.StopListening(true);
        	      return 38;
        	}        	  
        }  
        // The special request is sent as JokerVadaaType.
        ykbpos.info.JokerVadaaType=objMEFT__CardPayment[intMEFT__CardPaymentCnt].intSpecialRequest;
        // Negative amounts other than -1 are allowed only for types 1, 4, 5, 7 and 15, and are
        // sent as positive values.
        if (lAmount != -1 && lAmount < 0) 
        {
            switch (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType) 
            {
            case 1:
            case 4:/* Standard refund */
            case 5:/* Taksitli refund */
            case 7:
            case 15:
                lAmount *= -1;
                break;
            default:
                return 7;
            }
        }

        Struc.ErrorLog("ykb authorize intAskVerde "+intAskVerde);
        // Same paro discount step as in GEFT__Authorize, for types 0 and 3.
        if ((intAskVerde == (86)) && ((objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 0) || (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 3)))
        {
            AuthTenderInfo objAuthTenderInfo = new AuthTenderInfo();
            AuthInfo objAuthInfo = new AuthInfo();
            objAuthTenderInfo.lpszTenderType = "30";
            objAuthTenderInfo.Amount = (int) MigEFT.itm.amt;
            MigEFT.itm.number = ecn.credit;
            if (!(MigEFT.itm.number.equals("")))
                objAuthTenderInfo.lpszCCardNo = MigEFT.itm.number;
            int intVerdeStatus = Action.paro.GetAuthorization(objAuthTenderInfo, objAuthInfo);
            String szParam = "";
            String szTemp = "";
            szParam = Paro.Verde__GetBankLine(MigEFT.itm.number, szParam);
            if (szParam != null)
            {
                if (szParam.length() > 9)
                    try
                    {
                        szTemp = szParam.substring(8, 10);
                        Action.itm.tr_stnd = Integer.parseInt(szTemp);
                    } catch (Exception fe)
                    {
                        ErrorLog(fe);
                    }
            }
            if (Action.itm.tr_stnd == 0)
                try
                {
                    Action.itm.tr_stnd = Integer.parseInt(Action.ParoParameters.substring(33, 35));
                } catch (Exception fe)
                {
                    ErrorLog(fe);
                }
            if (intVerdeStatus == 0 && objAuthInfo.intAuthResult == 1 && objAuthInfo.DscAmount < objAuthInfo.Amount && objAuthInfo.DscAmount > 0 && Action.itm.tr_stnd != 0)
            {
                MigEFT.itm.amt -= (long) objAuthInfo.DscAmount;
                lAmount -= (long) objAuthInfo.DscAmount;
                MigEFT.itm.tr_samt = objAuthInfo.DscAmount;
            } else
            {
                if (objAuthInfo.DscAmount > 0)
                {
                    TenderInfo objTenderInfo = new TenderInfo();
                    objTenderInfo.intTenderOrCancel = 4;
                    objTenderInfo.lpszCCardNo = MigEFT.itm.number;
                    objTenderInfo.intTenderType = Action.itm.tr_stnd;
                    objTenderInfo.intAmount = objAuthInfo.DscAmount;
                    Action.itm.tr_stnd = 0;
                    Action.paro.Status = Action.paro.Tender(objTenderInfo, objAuthInfo);
                }
            }
        }

        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intCustomerCopy = bolMEFT__CustomerCopy;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRefMsgNo = (lAmount == -1) ? MigEFT.objMEFT__Void.intMsgNo : 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].enumTransactionType = (lAmount == -1) ? 959 : 958;
        MigEFT.szMEFT__AuthCode = "";
        if (intMEFT__CardPaymentCnt >= 16) return 34;

        boolean fl = true;
        while (fl)
        {
            // Outside mode 0 the method returns 16 without contacting the device; either way the
            // loop runs at most once.
            if (Struc.ctl.mode == 0)
            {
                if (lAmount == -1) lAmount = MigEFT.objMEFT__Void.lAmount;
                	
				try 
				{
					int Nak = 21;
					// Amount1 is the positive amount, or the void amount for -1; a positive
					// cashBackAmt goes in Amount2.
					ykbpos.info.Amount1 = (int) lAmount;
                    
                    if (cashBackAmt > 0)
                        ykbpos.info.Amount2 = (int) cashBackAmt;

					ykbpos.info.Currency = 2377;
					ykbpos.info.CurrencyDecimal = 2;
					// When ReturnData already starts with 100, no new request is sent and that
					// data is parsed as the answer; none (a void reads no card first) sends it.
					if (ykbpos.ReturnData == null || ykbpos.ReturnData[0] != 100) 
					{
						 Nak = 21;
						 // The reply timeout is ONY, or IAD during a void (tr_tra_void). A receive
						 // failure is answered with SendAck(4) and returns 38.
						 ykbpos.SendMessage(99, ykbpos.AuthorizationRequest(ykbpos.info));
						 Action.panel.display(1, "SIFRE GIRDIRINIZ");
                    
						 int TimeOut = ykbpos.getTimeOut("ONY");
						 if (MigEFT.tr_tra_void != 0) 
                        	TimeOut = ykbpos.getTimeOut("IAD");

						 int retcode = ykbpos.ReceiveMessage(TimeOut);
						 if (retcode != 0) {
							  ykbpos.SendAck(4);
							  return 38;
						 }
                        
						 // A good reply is acknowledged with SendAck(6), or with
						 // SendVerifoneTwentyOne when ECRProtocolVersion is true.
						 if (ykbpos.ECRProtocolVersion == false) 
							 ykbpos.SendAck(6);
						 else
							ykbpos.SendVerifoneTwentyOne("");

						ErrorLog("SendVerifoneTwentyOne1");
					} 
					auth = ykbpos.ParseAuthMessage(ykbpos.ReturnData);
                    
					 // The UTN, left-filled with zeros to 16 characters, becomes the payment's
					 // auth code.
					 if (auth.UTN != null)
                     	objMEFT__CardPayment[intMEFT__CardPaymentCnt].szAuthCode = FmtIo.leftFill(String.valueOf(auth.UTN), 16, '0');

                    // A card number shorter than 16 digits that starts with 3 is recorded as type
                    // 26 for a positive amount and 27 otherwise.
                    if (YkbPos.cardinfo.CardNumber.trim().length() < 16 && YkbPos.cardinfo.CardNumber.trim().startsWith("3"))
                        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = lAmount > 0 ? 26 : 27;
                                      
					 // ReturnCode must be numeric; a parse error lands in the catch, which sends
					 // SendAck(4) and returns 38.
					 int ret = Integer.parseInt(auth.ReturnCode);
					 ErrorLog("[YKBPOS]:" + auth.ErrorText.trim());

					switch (ret) 
					{
					case 0:
                	    // The first approval from acquirer 62 sets firsGarantiPosSaleAccepted to 2
                	    // unless it is already positive; GEFT__IDCWriteTender then marks one
                	    // tender record and drops the flag to 1.
                	    if (auth.AcquirerID == 62)
                       	 	firsGarantiPosSaleAccepted = firsGarantiPosSaleAccepted > 0 ? firsGarantiPosSaleAccepted : 2;

                	    // A requested cash back with a non-zero amount is added to cashBackTenders
                	    // with its payment, tender and card; cashbackauth is cleared either way.
                	    if (cashbackauth) {
                            CashBack cbtender = new CashBack(); 
                            cbtender.Amount = cashBackAmt;
                            cbtender.payment = objMEFT__CardPayment[intMEFT__CardPaymentCnt];
                            cbtender.TenderNo = itm.tnd;
                            cbtender.credit = ecn.credit;
                            if (cashBackAmt != 0)
                            {
                                cashBackTenders.addElement(cbtender);
                            }
                            cashbackauth = false;
                        }
					
					    ykbpos.WriteSlipInfo(auth.AcquirerID,auth.STAN);
                		if (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 29)
                		{
                			YkbPos.ispuan=auth.AuthorizationAmount;
                		}
                		
                		// isPosTender makes PrintSignatureSlip pass this payment by.
                		objMEFT__CardPayment[intMEFT__CardPaymentCnt].isPosTender=true;
                		fl = false;
                    	break;
                		
                    default:
                        // A refusal shows the device's error text as info 98, or returns 38 when
                        // there is no text.
                        if (auth.ErrorText.trim().length() > 0)
                        {
                            Mnemo.setInfo(98, auth.ErrorText.trim());
                            intErr = 98;
                        } else
                            intErr = 38;
                        fl = false;
                        break;
                	}
				}
				catch (Exception ex) {
				ErrorLog(ex);
				try {
				  ykbpos.SendAck(4);
					} catch (Exception exc) 
					{}
					return 38;
				}
             } 
           else
           {
                intErr = 16;
                fl = false;
            }
        }
        
        return intErr;
    }

    /**
     * Sums the limits that apply to count: with NewInstallmentFlow only the entries for exactly
     * that count, otherwise every entry with a count of at least count. Example: entries (3,
     * 1000), (6, 2000) and (9, 500) give 2500 for count 6 in the old flow and 2000 in the new one.
     * With no entries, limitedInstallmentAmount is returned as is, and mControlTaksit reads its
     * negative values as states.
     */
    static long MaxInstallmentAmount(int count)
    {
        int size = installmentCounts.size();
        long total = 0;

        if (size <= 0) return limitedInstallmentAmount;

        try
        {
            for (int i = 0; i < size; i++)
            {
                InstallmentLimit installmentLimit =
                        (InstallmentLimit) installmentCounts.elementAt(i);

                if (NewInstallmentFlow)
                {
                    if (count == installmentLimit.Count)
                    {
                        total = total + installmentLimit.limit;
                    }
                } else
                {
                    if (count <= installmentLimit.Count)
                    {
                        total = total + installmentLimit.limit;
                    }
                }

            }
        } catch (Exception e)
        {
            Action.ErrorLog("MaxInstallmentAmount: " + e);
        }

        return total;
    }


    /**
     * Takes amount off the limits. The new flow takes it from the entry with exactly that count;
     * the old flow walks the entries with a count of at least count in list order, emptying each
     * before moving on. Example with (3, 1000), (6, 2000), (9, 500), count 4 and amount 2300: the
     * 6 entry drops to 0 and the 9 entry to 200. Any amount left after the last entry is dropped.
     */
    static void UsedInstallmentAmount(int count, long amount)
    {

        int size = installmentCounts.size();
        long total = 0;

        if (size <= 0) return;

        try
        {
            for (int i = 0; i < size; i++)
            {
                InstallmentLimit installmentLimit =
                        (InstallmentLimit) installmentCounts.elementAt(i);

                if (NewInstallmentFlow)
                {
                    if (count == installmentLimit.Count)
                    {
                        installmentLimit.limit = installmentLimit.limit - amount;
                        return;
                    }
                } else
                {
                    if (count <= installmentLimit.Count)
                    {
                        if (amount <= installmentLimit.limit)
                        {
                            installmentLimit.limit = installmentLimit.limit - amount;
                            return;
                        } else
                        {
                            amount = amount - installmentLimit.limit;
                            installmentLimit.limit = 0;
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            Action.ErrorLog("MaxInstallmentAmount: " + e);
        }

    }

    /**
     * Returns the highest count among entries with a positive limit, 0 when none has one, and -1
     * when the list is empty, which lets GEFT__GetMaxTaksit fall back to BANKTLIM.EFT.
     */
    static int GetMaxInstallment()
    {
        int max = 0;

        if (installmentCounts.size() <= 0) return -1;

        for (int i = 0; i < installmentCounts.size(); i++)
        {
            InstallmentLimit installmentLimit =
                    (InstallmentLimit) installmentCounts.elementAt(i);
            if (installmentLimit.limit > 0 && installmentLimit.Count > max)
            {
                max = installmentLimit.Count;
            }
        }

        return max;
    }

    static int GEFT__GetMaxTaksit(int intBankCode, long lAmount)
    {
        int intTaksitCount = 0;
        String szLine = "";
        String szBankCode = "";
        szBankCode = FmtIo.editNum(intBankCode, 2);
        // A negative amount is treated as unlimited, so every line of the bank qualifies and the
        // last one wins.
        if (lAmount < 0) lAmount = Long.MAX_VALUE;
        if (!NewInstallmentFlow)
        {
            try
            {
                FileReader fr = new FileReader("BANKTLIM.EFT");
                BufferedReader br = new BufferedReader(fr);
                while ((szLine = br.readLine()) != null)
                {
                    if (!(szLine.startsWith(szBankCode.substring(0, 2)))) continue;
                    long lMinAmount = Long.parseLong(szLine.substring(4));
                    if (lAmount >= lMinAmount)
                    {
                        intTaksitCount = 10 * (szLine.charAt(2) & 0x0F) + (szLine.charAt(3) & 0x0F);
                        continue;
                    }
                    if (lMinAmount > lAmount) break;
                }
                br.close();
                fr.close();
            } catch (Exception fe)
            {
            }
        }
        int installmentCount = GetMaxInstallment();
        if (installmentCount >= 0) return installmentCount;
        return intTaksitCount;
    }

    /**
     * Prints the date header and then the SLIP file of payment index 0.
     */
    static void PrintEod()
    {
        PrintDateTime();
        GEFT__PrintSlip(0, 0, null);
    }

    /**
     * Reads the first line of the file as batch (first eight digits) and transaction (next eight)
     * and returns them as one number; for example 0000001200000045 gives 1200000045. A part equal
     * to 9999 restarts at 1. Returns -2 for an empty first line and -1 for an I/O error; rw mode
     * creates a missing file.
     */
    static long GetMessageNumber(String FileName)
    {
        String Line;

        int[] intMessageno = new int[2];

        try
        {
            RandomAccessFile file = new RandomAccessFile(FileName, "rw");
            if ((Line = file.readLine()).length() < 1)
            {
                Action.ErrorLog(FileName + "dosyas\u0131 bo\u015f");
                file.close();
                return -2;
            }

            if ((intMessageno[0] = Integer.parseInt(Line.substring(0, 8))) == 9999) intMessageno[0] = 1;
            if ((intMessageno[1] = Integer.parseInt(Line.substring(8, 16))) == 9999) intMessageno[1] = 1;

            file.close();

            return Long.parseLong(FmtIo.editNum(intMessageno[0], 8) + FmtIo.editNum(intMessageno[1], 8));
        } catch (IOException fe)
        {
            Action.ErrorLog(FileName + "dosyas\u0131 hatas\u0131:" + fe.getMessage());
            Action.ErrorLog(fe);
            return -1;
        }
    }

    /**
     * Writes MsgNo as sixteen zero-padded digits at the start of the file, overwriting the
     * previous number of the same length.
     */
    static void SetMessageNumber(String m_szMessageFile, long MsgNo)
    {
        try
        {
            RandomAccessFile file = new RandomAccessFile(m_szMessageFile, "rw");
            file.writeBytes(FmtIo.editNum(MsgNo, 16)); /* Batch & Txn Nos */
            file.close();
        } catch (Exception ex)
        {
            Action.ErrorLog("Can't SetMessageNumber:" + ex.toString());
        }
    }

    /**
     * True when ParseParameters read a retry count above zero.
     */
    static boolean IsInUse()
    {
        if (intMEFT__ReceiveRetries > 0) return true;
        return false;
    }

    static boolean IsAllowed()
    {
        return true;
    }

    /**
     * Reads the EFT parameters from fixed positions of szParams, which needs at least six
     * characters. Positions 0-1 hold the receive retries (0 when not numeric) and position 2 the
     * customer copy, set unless it is '0'. Positions 3, 4 and 5 hold allow cancel, allow offline
     * and offline with key, each set on '1'. Example: 031101 gives 3 retries, customer copy,
     * cancel and offline with key, but no offline.
     */
    static void ParseParameters(String szParams, int intRec)
    {
        intMEFT__ReceiveRetries = 0;
        try
        {
            intMEFT__ReceiveRetries = Integer.parseInt(szParams.substring(0, 2));
        } catch (Exception fe)
        {
            intMEFT__ReceiveRetries = 0;
        }
        bolMEFT__CustomerCopy = (char) ((szParams.charAt(2) == '0') ? 0 : 1);
        bolMEFT__AllowCancel = (char) ((szParams.charAt(3) == '1') ? 1 : 0);
        bolMEFT__AllowOffline = (char) ((szParams.charAt(4) == '1') ? 1 : 0);
        bolMEFT__OfflineWithKey = (char) ((szParams.charAt(5) == '1') ? 1 : 0);
    }

    static int PrintTenderEx()
    {
        return 0;
    }

    /**
     * Starts a non-fiscal slip. Nothing is printed for a no-sale transaction, and with a fiscal
     * printer manager only BeginNonFiscalReceipt is called. Otherwise it prints date and time with
     * labels from szMEFT__PrintTable and the non-fiscal receipt number, writes a type 'B' index
     * entry when the electronic journal is on, and then advances the receipt number.
     */
    static void PrintDateTime()
    {
        if (tr_nosale != 0) return;
        String prt_line = "";
        if (fpManager != null)
        {
            fpManager.BeginNonFiscalReceipt();
            return;
        }
        long recno = 0;
        String FreeText;
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat tf = new SimpleDateFormat("HH:mm");
        prt_line = MigEFT.szMEFT__PrintTable[0] + " : " + df.format(new Date());
        prt_line += "     " + MigEFT.szMEFT__PrintTable[1] + ": " + tf.format(new Date());
        recno = CFiscal.GetNonFiscalReceiptNo();
        if (Struc.EJRN)
        {
            FreeText = FmtIo.editNum(0, 4) + " "
                    + editTime(Struc.objEJournal.getTime()) + " "
                    + FmtIo.editTxt(MigEFT.STO, 4) + " "
                    + FmtIo.editTxt(MigEFT.REG, 3) + " "
                    + FmtIo.editNum(0, 3);
            Struc.objEJournal.IndexWrite(FreeText, (byte) 'B', (short) recno);
        }
        MigEFT.prtLine.init(prt_line).type(3);
        prt_line = "BELGE NO : " + recno;
        MigEFT.prtLine.init(prt_line).type(3);
        CFiscal.NextNonFiscalReceiptNo();
    }

    /**
     * Prints all payments marked iSingleSlip on one slip in sale mode (tra.mode 1). The slip has
     * one date header, each payment's merchant copy and, when both copy settings allow it, its
     * customer copy, then one signature line and footer. With Struc.flag_print_slip_ege set, the
     * fields are printed from the record instead of from the SLIP or CUST file.
     */
    static int PrintSingleSignatureSlip()
    {
        if (tra.mode != 1) return 0;
        int i = 0, k = 0, iDatePrinted = 0;
        // k runs to 0 only, or to 1 when bolMEFT__CustomerCopy is set; copy 1 also needs the
        // payment's own intCustomerCopy.
        for (i = 0; i < intMEFT__CardPaymentCnt; i++)
            for (k = 0; k < (bolMEFT__CustomerCopy + 1); k++)
                if ((k == 0 || objMEFT__CardPayment[i].intCustomerCopy != 0) &&
                        objMEFT__CardPayment[i].iSingleSlip != 0)
                {
                    if (iDatePrinted == 0)
                    {
                        iDatePrinted = 1;
                        PrintDateTime();
                    }

                    if (!Struc.flag_print_slip_ege)
                        GEFT__PrintSlip(i, k, null);
                    else
                    {
                        PrintSlipHeader(objMEFT__CardPayment[i]);
                        PrintAmount(objMEFT__CardPayment[i]);
                        PrintAuthCode(objMEFT__CardPayment[i]);
                        PrintCardNo(objMEFT__CardPayment[i]);
                    }

                }
        if (iDatePrinted == 1)
        {
            PrintSignatureLine();
            PrintSlipFooter();
        }
        return 0;
    }

    /**
     * Checks whether the slip file of the given payment contains any non-blank line.
     */
    static boolean anyDataExistsOnFile(int paymentCount, int signOrCus) {
        String methodName = "anyDataExistsOnFile";
        boolean ret = false;
        try {
            String fileName = "";
            if (signOrCus == 0) {
                fileName = "SLIP";
            } else if (signOrCus == 1) {
                fileName = "CUST";
            } else if (signOrCus == -1) {
                fileName = "NOPR";
            }
            fileName += FmtIo.editNum(paymentCount, 4) + ".EFT";
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = "";
            while ((line = br.readLine()) != null) {
                if (line.trim().length() > 0) {
                    ret = true;
                    break;
                }
            }
            br.close();
            return ret;
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        return ret;
    }

    /**
     * In sale mode, prints each no-provision slip (NOPR files), then each payment that was not
     * done on the POS device and is not on a single slip, one receipt per copy. 'H' payments (type
     * 960) are printed from their fields, with a signature line only on copy 0; other payments
     * print from the SLIP or CUST file. Afterwards the payment table and the loyalty card are
     * cleared.
     */
    static int PrintSignatureSlip()
    {
        if (tra.mode != 1) return 0;
        int i = 0, k = 0;
        for (i = 0; i < intGEFT__NoProvCnt; i++)
        {
            PrintDateTime();
            GEFT__PrintSlip(i, -1, null);
            PrintSlipFooter();
        }

        for (i = 0; i < intMEFT__CardPaymentCnt; i++)
        {
            if (objMEFT__CardPayment[i].isPosTender != true)
            {
                for (k = 0; k < (bolMEFT__CustomerCopy + 1); k++)
                    if ((k == 0 || objMEFT__CardPayment[i].intCustomerCopy != 0) &&
                            objMEFT__CardPayment[i].iSingleSlip == 0)
                    {
                        if (objMEFT__CardPayment[i].enumTransactionType != 960)
                        {
                            PrintDateTime();
                            GEFT__PrintSlip(i, k, null);
                            PrintSlipFooter();
                        }
                        else
                        {
                            PrintDateTime();
                            PrintRefMsgNo(objMEFT__CardPayment[i]);
                            PrintSlipHeader(objMEFT__CardPayment[i]);
                            PrintAmount(objMEFT__CardPayment[i]);
                            if (k == 0) PrintSignatureLine();
                            PrintStaticMsg(objMEFT__CardPayment[i]);
                            PrintAuthCode(objMEFT__CardPayment[i]);
                            PrintCardNo(objMEFT__CardPayment[i]);
                            PrintSlipFooter();
                        }
                    }
            }
        }
        ResetPaymentCnt();
        szMEFT__LoyaltyCard = "";
        return 0;
    }

    /**
     * Prints or saves the amount as '>' plus the amount and the symbol of tender 0, in 15
     * characters; in save mode the line goes to the slip files after one blank line.
     */
    static void PrintAmount(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        String temp = "";
        long dAmount = pobjCardPayment.lAmount;
        temp = editMoney(0, dAmount);
        prt_line = temp + " " + tnd[0].symbol;
        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(2, -1, 0, ">" + FmtIo.editTxt(prt_line, 15));
        else
        {
        	prtLine.init(' ');prtLine.init(' ');
            MigEFT.prtLine.init(">" + FmtIo.editTxt(prt_line, 15)).type(3);
            prtLine.init(' ');
        }
    }

    /**
     * Prints the bank code when isPrintBankCode is false, the point code or installment count for
     * types 2, 3 and 5, then either the auth code (offline type 9 and 'H' payments) or the host
     * transaction number under table label 2. The journal flag is 1 when tra.slip is set and -1
     * otherwise.
     */
    static void PrintAuthCode(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        int jrn = ((tra.slip != 0) ? 1 : -1);
        int len;

        //BANKA KODU
        if (!isPrintBankCode)
        {
            prt_line = FmtIo.rightFill("BANKA KODU", 18, ' ') + ": " + pobjCardPayment.intBankCode;
        }
        len = prt_line.length();

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(2, jrn, 0, prt_line);
        else
        {
            if (!isPrintBankCode)
            {
                prtLine.init(' ');
                MigEFT.prtLine.init(prt_line).type(3);
            }

        }

        //PUAN or INSTALLMENT
        if (pobjCardPayment.intRequestType == 2)
        {
            prt_line = FmtIo.rightFill("PUAN KODU", 18, ' ') + ": " + pobjCardPayment.intPuanCode;
            len = prt_line.length();

            if (bolGEFT__SaveDontPrint != 0)
                GEFT__SavePrintLine(1, jrn, 0, prt_line);
            else
                MigEFT.prtLine.init(prt_line).type(3);
        } else if (pobjCardPayment.intRequestType == 3)
        {
            prt_line = FmtIo.rightFill("TAKSIT SAYISI", 18, ' ') + ": " + pobjCardPayment.intTaksitCnt;
            len = prt_line.length();

            if (bolGEFT__SaveDontPrint != 0)
                GEFT__SavePrintLine(1, jrn, 0, prt_line);
            else
                MigEFT.prtLine.init(prt_line).type(3);
        } else if (pobjCardPayment.intRequestType == 5)
        {
            prt_line = FmtIo.rightFill("IADE TAKSIT SAYISI", 18, ' ') + ": " + pobjCardPayment.intTaksitCnt;
            len = prt_line.length();

            if (bolGEFT__SaveDontPrint != 0)
                GEFT__SavePrintLine(1, jrn, 0, prt_line);
            else
                MigEFT.prtLine.init(prt_line).type(3);
        }

        if (pobjCardPayment.intRequestType == 9 || pobjCardPayment.enumTransactionType == 960)
        {
            prt_line = FmtIo.rightFill("ONAY KODU", 18, ' ') + ": " + pobjCardPayment.szAuthCode;
            len = prt_line.length();

        } else
        {
            prt_line = FmtIo.rightFill(MigEFT.szMEFT__PrintTable[2], 18, ' ') + ": " + pobjCardPayment.szTxNo;
            len = prt_line.length();

        }
        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(1, jrn, 0, prt_line);
        else
            MigEFT.prtLine.init(prt_line).type(3);
    }

    /**
     * Returns the position of intPuanCode in YkbPos.akbank_puancodes, or -1 when it is absent or
     * the list is null.
     */
    static int src_akbank_pool(int intPuanCode)
    {
        if(YkbPos.akbank_puancodes!=null)
        {
        for (int i = 0; i < YkbPos.akbank_puancodes.length; i++)
        {
                if (intPuanCode == YkbPos.akbank_puancodes[i])
                    return i;
            }

            return -1;
        }
        return -1;
    }
    
    /**
     * Prints the card number line. When a customer is set, the digits are taken from the customer
     * number, or from its raw form when encrypted. A missing tender slot (-1) becomes the last of
     * the 16 slots whose eft is E00.
     */
    static void PrintCardNo(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        try {
            if (Struc.cus.number != null && Struc.cus.number.length() > 0) {
                if (Struc.encrypted)
                {
                    pobjCardPayment.intCardNo[0] = Integer.parseInt(Struc.cus.rawnumber.substring(0, 4));
                    pobjCardPayment.intCardNo[1] = Integer.parseInt(Struc.cus.rawnumber.substring(4, 8));
                    pobjCardPayment.intCardNo[2] = Integer.parseInt(Struc.cus.rawnumber.substring(8, 12));
                    pobjCardPayment.intCardNo[3] = Integer.parseInt(Struc.cus.rawnumber.substring(12));
                } else 
                {
                	pobjCardPayment.intCardNo[0] = Integer.parseInt(Struc.cus.number.substring(0, 4));
                	pobjCardPayment.intCardNo[1] = Integer.parseInt(Struc.cus.number.substring(4, 8));
                	pobjCardPayment.intCardNo[2] = Integer.parseInt(Struc.cus.number.substring(8, 12));
                	pobjCardPayment.intCardNo[3] = Integer.parseInt(Struc.cus.number.substring(12));
                }
            }

            prt_line = FmtIo.rightFill(MigEFT.szMEFT__PrintTable[3], 18, ' ') + ": " +
                    editNum(pobjCardPayment.intCardNo[0], 4) +
                    editNum(pobjCardPayment.intCardNo[1], 4) +
                    editNum(pobjCardPayment.intCardNo[2], 4) +
                    editNum(pobjCardPayment.intCardNo[3], 4) + pobjCardPayment.szCardNoEx;
            int intMenuNo = 0;

            if (pobjCardPayment.intTNDMIndex == -1) {
                for (int ind = 0; ind < 16; ind++)
                    if (trtndm[ind].eft.equals("E00"))
                        pobjCardPayment.intTNDMIndex = ind;
            }

            if (pobjCardPayment.intTNDMIndex > 20)
                intMenuNo = pobjCardPayment.intTNDMIndex;
            else
                intMenuNo = trtndm[pobjCardPayment.intTNDMIndex].pm;

            String tmp = "";
            // For iSingleSlip 0 or 1 the middle digits are masked. After the 18-wide label and ':
            // ', 4 digits stay visible, then 8 asterisks; when encrypted, 6 digits and 6
            // asterisks. For example 1234567890123456 prints as 1234********3456, or as
            // 123456******3456 when encrypted.
            if (pobjCardPayment.iSingleSlip == 1 || pobjCardPayment.iSingleSlip == 0) {
                /* Mask the middle digits of the card number */
            	int intMaskStart = Struc.encrypted ? 7 : 5;
                int intMaskLen = Struc.encrypted ? 6 : 8;
                char   chrMask = '*';
                
                for (int j = 0; j < intMaskLen; j++) { tmp += chrMask; }
                 prt_line = prt_line.substring(0, 19) + prt_line.substring(19, 19 + intMaskStart) + 
                          tmp + prt_line.substring(19 + intMaskStart + intMaskLen);                        
            } 
        } catch (Exception fe) {
            ErrorLog(fe);
        }

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(1, -1, 0, prt_line);
        else
            MigEFT.prtLine.init(prt_line).type(3);
    }

    /**
     * Prints the validity date under table label 4.
     */
    static void PrintValidThru(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        int jrn = ((tra.slip != 0) ? 1 : -1);

        prt_line = FmtIo.rightFill(MigEFT.szMEFT__PrintTable[4], 18, ' ') + ": " + pobjCardPayment.szValidThru;

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(1, jrn, 0, prt_line);
        else
            MigEFT.prtLine.init(prt_line).type(3);
    }

    /**
     * Prints the batch and transaction numbers, for example as B:12 M:45.
     */
    static void PrintMsgNo(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        int jrn = ((tra.slip != 0) ? 1 : -1);

        //MESAJ NO
        prt_line = "B:" + pobjCardPayment.intMsgNoB + " " + "M:" + pobjCardPayment.intMsgNoM;

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(1, jrn, 0, prt_line);
        else
            MigEFT.prtLine.init(prt_line).type(3);
    }

    /**
     * Prints the slip title: table label 8 for negative amounts or 14 otherwise, with label 15
     * added for a void (959). A tender whose eft type does not start with 'E', or an 'H' tender,
     * uses its own text instead, and a set szTenderName overrides all of these.
     */
    static void PrintSlipHeader(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        String temp = "";
        try
        {

            temp = MigEFT.szMEFT__PrintTable[(pobjCardPayment.lAmount < 0) ? 8 : 14];
            if (pobjCardPayment.enumTransactionType == 959)
                temp += " " + MigEFT.szMEFT__PrintTable[15];
            if (pobjCardPayment.intTNDMIndex >= 0 && tnd[trtndm[pobjCardPayment.intTNDMIndex].pm].tr_eft_type[0] != 'E')
                temp = tnd[trtndm[pobjCardPayment.intTNDMIndex].pm].text;
            if (pobjCardPayment.intTNDMIndex >= 0 && tnd[trtndm[pobjCardPayment.intTNDMIndex].pm].tr_eft_type[1] == 'H')
                temp = tnd[trtndm[pobjCardPayment.intTNDMIndex].pm].text;
            if (!pobjCardPayment.szTenderName.equals(""))
                temp = pobjCardPayment.szTenderName;
            int len = temp.length();
            prt_line = temp.trim();
            if (bolGEFT__SaveDontPrint != 0)
                GEFT__SavePrintLine(2, -1, 0, ">" + FmtIo.editTxt(prt_line, 15));
            else
            {
                prtLine.init(' ');
                MigEFT.prtLine.init(">" + FmtIo.editTxt(prt_line, 15)).type(3);
            }
        } catch (Exception fe)
        {
            Action.ErrorLog(fe);
        }
    }

    /**
     * Only a void (959) prints the referenced message number under table label 12.
     */
    static void PrintRefMsgNo(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";
        if (pobjCardPayment.enumTransactionType == 959)
        {
            prt_line = MigEFT.szMEFT__PrintTable[12] + " " + MigEFT.objMEFT__Void.intMsgNo;
            if (bolGEFT__SaveDontPrint != 0)
                GEFT__SavePrintLine(2, -1, 0, prt_line);
            else
                MigEFT.prtLine.init(prt_line).type(3);
        }
    }

    /**
     * Prints static label 5, then label 6 followed by label 9 for a sale or label 10 for a refund.
     */
    static void PrintStaticMsg(MEFT__CardPayment pobjCardPayment)
    {
        String prt_line = "";

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(2, -1, 0, MigEFT.szMEFT__PrintTable[5]);
        else
        {
            prtLine.init(' ');
            MigEFT.prtLine.init(MigEFT.szMEFT__PrintTable[5]).type(3);
        }

        prt_line = MigEFT.szMEFT__PrintTable[6];
        int ix = (pobjCardPayment.lAmount >= 0) ? 9 : 10;
        prt_line += MigEFT.szMEFT__PrintTable[ix];

        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(1, -1, 0, prt_line);
        else
            MigEFT.prtLine.init(prt_line).type(3);
    }

    /**
     * Prints label 7 filled with dots to 30 characters; in save mode two blank lines come first.
     */
    static void PrintSignatureLine()
    {
        String prt_line = "";
        prt_line = MigEFT.szMEFT__PrintTable[7];
        prt_line = FmtIo.rightFill(prt_line, 30, '.');
        if (bolGEFT__SaveDontPrint != 0)
            GEFT__SavePrintLine(3, -1, 0, prt_line);
        else
        {
            prtLine.init(' ');
            prtLine.init(' ');
            MigEFT.prtLine.init(prt_line).type(3);
            prtLine.init(' ');
        }

    }

    /**
     * Prints a slip file line by line. With data, the text is written to TEMP0000.EFT, printed and
     * deleted; otherwise intSigOrCus picks SLIP (0), CUST (1) or NOPR (-1) with the four-digit
     * payment index. Lines under 40 characters print whole, longer ones in 39-character pieces, at
     * most nine. A missing file is logged, and 0 is still returned.
     */
    static int GEFT__PrintSlip(int intPaymentCnt, int intSigOrCus, String data)
    {
        String szFileName = "";
        String szLine = "";
        int len = 0;

        int jrn = -1;

        if (data != null)
        {
            szFileName = "TEMP" + "0000" + ".EFT";
            try
            {
                FileWriter fw = new FileWriter(szFileName);
                fw.write(data);
                fw.close();
            } catch (Exception fe)
            {
            }
        } else
        {
            if (intSigOrCus == 0)
                szFileName = "SLIP" + FmtIo.editNum(intPaymentCnt, 4) + ".EFT";
            else if (intSigOrCus == 1)
                szFileName = "CUST" + FmtIo.editNum(intPaymentCnt, 4) + ".EFT";
            else if (intSigOrCus == -1)
                szFileName = "NOPR" + FmtIo.editNum(intPaymentCnt, 4) + ".EFT";
        }
        try
        {
            FileReader fr = new FileReader(szFileName);
            BufferedReader br = new BufferedReader(fr);

            while ((szLine = br.readLine()) != null)
            {
                len = szLine.length();
                if (len < 40)
                {
                    prtLine.init(szLine).type(3);
                } else
                {
                    /* Long lines are printed in 39 character pieces */
                    int start = 0, end = 39, dump;
                    try
                    {
                        dump = 0;
                        // Example: a 90-character line prints characters 0 to 39, 39 to 78 and 78
                        // to 90; the third end of 117 passes the length and stops the loop.
                        while (++dump < 10)
                        {
                            prtLine.init(' ').push(szLine.substring(start, (end < len) ? end : len)).type(3);
                            if (end > len) break;
                            start += 39;
                            end = start + 39;
                        }
                    } catch (Exception fe)
                    {
                    }
                }
            }
            br.close();
            fr.close();

            if (data != null && data.length() > 0) new File(szFileName).delete();
            return 0;

        } catch (Exception fe)
        {
            Action.ErrorLog("Print Slip Error:" + fe.toString());
            Action.ErrorLog(fe);
        }
        return 0; 
    }

    /**
     * Deletes every NOPR, SLIP and CUST file ending in .EFT in the working directory; returns 1,
     * or 0 on an error.
     */
    static int GEFT__RemoveSlips()
    {
        try
        {
            File dir = new File("./");
            String[] szFiles = dir.list();
            String szFileName = "";
            for (int i = 0; i < szFiles.length; i++)
            {
                szFileName = szFiles[i];
                if ((szFileName.startsWith("NOPR") || szFileName.startsWith("SLIP") || szFileName.startsWith("CUST"))
                        && szFileName.endsWith(".EFT"))
                    new File(szFileName).delete();
            }
            return 1;
        } catch (Exception fe)
        {
            return 0;
        }
    }

    /**
     * Switches the print methods to saving (bolGEFT__SaveDontPrint) and deletes the current
     * payment's SLIP and CUST files, so the lines saved until GEFT__SaveEnd start from empty
     * files.
     */
    static int GEFT__SaveStart()
    {
        String szFileName = "";
        bolGEFT__SaveDontPrint = 1;

        szFileName = "SLIP" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
        try
        {
            new File(szFileName).delete();

            szFileName = "CUST" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
            new File(szFileName).delete();

            return 0;
        } catch (Exception fe)
        {
        }
        return -1;
    }

    /**
     * Ends save mode, so the print methods print again instead of appending to files.
     */
    static int GEFT__SaveEnd()
    {
        bolGEFT__SaveDontPrint = 0;
        return 0;
    }

    /**
     * Appends the line to both the SLIP and the CUST file of the current payment, after
     * intBeforeNL - 1 blank lines; for example 2 adds one blank line and 1 none. Returns 1, or -1
     * on an error.
     */
    static int GEFT__SavePrintLine(int intBeforeNL, int intDummy1, int intDummy2, String prt_line)
    {
        String szFileName = "";
        szFileName = "SLIP" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
        try
        {
            FileWriter fp = new java.io.FileWriter(szFileName, true);
            szFileName = "CUST" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
            FileWriter fpCust = new java.io.FileWriter(szFileName, true);

            while (--intBeforeNL > 0)
            {
                fp.write("\n");
                fpCust.write("\n");
            }
            fp.write(prt_line);
            fpCust.write(prt_line);
            fp.write("\n");
            fpCust.write("\n");
            fp.flush();
            fpCust.flush();
            fp.close();
            fpCust.close();
            return 1;
        } catch (Exception fe)
        {
            return -1;
        }
    }

    static int GEFT__SaveSlipText(String data1, String data2)
    {
        return GEFT__SaveSlipText(data1, data2, false);
    }
    /**
     * Saves host slip texts for later printing. data1 goes to the SLIP file of the current payment
     * when data2 is non-empty and not the literal -1, or when writeToSLIPFile is set; otherwise it
     * goes to the NOPR file numbered by intGEFT__NoProvCnt. Point queries (types 10 and 6) always
     * use PQUERY1.EFT instead. data2 goes to the CUST file when it is longer than one character
     * under the same test.
     */
    static int GEFT__SaveSlipText(String data1, String data2, boolean writeToSLIPFile)
    {

        String szImageName = "";
        MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt];

        if ((data2.length() > 0 && data2 != "-1") || writeToSLIPFile)
        {
            szImageName = "SLIP" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
        } else
        {
            szImageName = "NOPR" + FmtIo.editNum(intGEFT__NoProvCnt, 4) + ".EFT";
        }
        if ((pPmt.intRequestType == 10 || pPmt.intRequestType == 6))
            szImageName = "PQUERY1.EFT";

        try
        {
        	 FileWriter file = new FileWriter(szImageName);
            file.write(data1);
            file.flush();
            file.close();
            if ((data2.length() > 1 && data2 != "-1") || writeToSLIPFile)
            {
                szImageName = "CUST" + FmtIo.editNum(intMEFT__CardPaymentCnt, 4) + ".EFT";
                file = new FileWriter(szImageName);
                file.write(data2);
                file.flush();
                file.close();
            }
            return 0;
        } catch (Exception fe)
        {
            return -1;
        }
    }

    /**
     * Fills the reply fields from a '~'-separated reply, starting at position 3, after the tag and
     * the two message numbers. The fields in order are result, checker message, slip text,
     * customer text, transaction number, provision number, bank number, actual amount and bank
     * message; any later fields go to ParseLCSExtras. Missing fields come out null through Split's
     * padding, and an error is logged, leaving the remaining fields unchanged.
     */
    static void GEFT__ParseReturnString(String szData, GEFT_ReturnValues pobjReturnValues)
    {
        try
        {
            int i = 3;
            String[] arrszReturns = Split(szData, '~');
            pobjReturnValues.szResult = arrszReturns[i++];
            pobjReturnValues.szCheckerMessage = arrszReturns[i++];
            pobjReturnValues.szSlipText = arrszReturns[i++];
            pobjReturnValues.szCustomerText = arrszReturns[i++];
            pobjReturnValues.szTxNo = arrszReturns[i++];
            pobjReturnValues.szProvNo = arrszReturns[i++];
            pobjReturnValues.szBankNo = arrszReturns[i++];
            pobjReturnValues.szActualAmount = arrszReturns[i++];
            pobjReturnValues.szBankMessage = arrszReturns[i++];
            ParseLCSExtras(arrszReturns, i);
        } catch (Exception e)
        {
            ErrorLog(" * GEFT__ParseReturnString()");
            ErrorLog(e);
        }
    }

    /**
     * Wraps the extra reply fields as MI00~00000001~f1~f2~ for GdRegis.KONL__2ParseLcsData,
     * stopping at the first null slot.
     */
    static void ParseLCSExtras(String[] arrszReturns, int StartIndex)
    {
        int i = StartIndex;
        try
        {
            StringBuffer bf = new StringBuffer();
            bf.append("MI00~00000001~");
            for (; i < arrszReturns.length && arrszReturns[i] != null; i++)
            {
                bf.append(arrszReturns[i]);
                bf.append("~");
            }
            GdRegis.KONL__2ParseLcsData(bf.toString());
        } catch (Exception e)
        {
            ErrorLog(e);
        }
    }

    /**
     * Builds the ME00 request in m_Message: tag, transaction and batch numbers, store, register
     * and loyalty card. Then come request type, bank code, void transaction number, transaction
     * number plus the special request's low byte, and installment count. Track 1, track 2, amount,
     * the end of day flag or tender, point code and transaction total follow, with '~' between
     * fields, and Struc.lcs_postfix ends it. For example, transaction 45 in batch 12 starts
     * ME00~0045~0012~.
     */
    static void GEFT__PrepareLCSBuffer(long lngMsgNo, long lAmount)
    {
        Struc.ErrorLog("GEFT__PrepareLCSBuffer+ ");
        int intMsgNoB = 0;
        int intMsgNoM = 0;
        String szRefMsgNo = "";
        String szTranNo = "";
        MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt];
        // The bank code is cleared first, so the request carries 0 in that field.
        pPmt.intBankCode = 0;
        intMsgNoB = Integer.parseInt(FmtIo.editNum(lngMsgNo, 16).substring(0, 8));
        intMsgNoM = Integer.parseInt(FmtIo.editNum(lngMsgNo, 16).substring(8));
        if (intMEFT__EODActive != 0)
        {
            szMEFT__Track2Data = "";
            szMEFT__Track1Data = "";
            Track2DataReceived = false;
            Track1DataReceived = false;
            pPmt.intRequestType = 99; /* End of Day */
        }
        // A void is sent as type 1 with the amount of objMEFT__Void.
        if (lAmount == -1)
        {
            pPmt.intRequestType = 1;
            lAmount = objMEFT__Void.lAmount;
        }
        // The transaction number in four digits plus the special request's low byte in two; for
        // example tran 17 with a low byte of 3 gives 001703.
        szTranNo = FmtIo.editNum(ctl.tran, 4) + FmtIo.editNum(pPmt.intSpecialRequest & 0xff, 2);
        if (pPmt.intRequestType == 4 || pPmt.intRequestType == 5)
            szRefMsgNo = "" + pPmt.intRefMsgNo;
        m_Message = "ME00~" + FmtIo.editNum(intMsgNoM, 4) + "~" + FmtIo.editNum(intMsgNoB, 4) + "~"
                + ctl.sto_nbr + "~" + editKey(ctl.reg_nbr, 3) + "~";
        m_Message += szMEFT__LoyaltyCard + "~" + pPmt.intRequestType + "~" + pPmt.intBankCode + "~"
                + objMEFT__Void.szTxNo + "~";
        m_Message += szTranNo + "~" + pPmt.intTaksitCnt + "~";
        boolean isMoneyCard = false;
        String MoneyCardId = "";
        // Tracks are sent only when their received flags are set; the flags are then cleared, so
        // each request needs new card data.
        if (!Track1DataReceived) szMEFT__Track1Data = "";
        if (!Track2DataReceived) szMEFT__Track2Data = "";
        Track2DataReceived = false;
        Track1DataReceived = false;
        try
        {
            // For a BIN accepted by ykbpos.isBravaBin with a track 1 longer than 50 characters, a
            // 16-character id built from track 1 characters 1-6, 52-58 and 60-62 replaces the card
            // number in both tracks.
            isMoneyCard = ykbpos.isBravaBin(szMEFT__Track1Data.substring(1, 7)) && szMEFT__Track1Data.length() > 50;
            if (isMoneyCard)
                MoneyCardId = szMEFT__Track1Data.substring(1, 7) + szMEFT__Track1Data.substring(52, 59)
                        + szMEFT__Track1Data.substring(60, 63);
        } catch (Exception Fe)
        {
            Struc.ErrorLog(Fe);
        }
        // When encrypted, the card number (track 1 characters 1-16, or the first 16 of track 2) is
        // replaced at its first place in each track by v2v of that number or of the id; an empty
        // track 1 is built as B plus track 2.
        if (Struc.encrypted)
        {
            String enc_Track1Data = "";
            String enc_Track2Data = "";
            try
            {
                String cardNumber = "";
                if (szMEFT__Track1Data.length() > 16)
                    cardNumber = szMEFT__Track1Data.substring(1, 17);
                else if (szMEFT__Track2Data.length() > 16)
                    cardNumber = szMEFT__Track2Data.substring(0, 16);
                if (szMEFT__Track1Data.length() == 0)
                    szMEFT__Track1Data = "B" + szMEFT__Track2Data;
                int index = -1;
                int lastIndex = 0;
                Struc.ErrorLog("first while");
                if ((index = szMEFT__Track1Data.indexOf(cardNumber, lastIndex)) != -1)
                {
                    enc_Track1Data += szMEFT__Track1Data.substring(lastIndex, index)
                            + v2v(isMoneyCard ? MoneyCardId : szMEFT__Track1Data.substring(index, index + 16));
                    lastIndex = index + 16;
                }
                if (lastIndex < szMEFT__Track1Data.length())
                    enc_Track1Data += szMEFT__Track1Data.substring(lastIndex);
                index = -1;
                lastIndex = 0;
                Struc.ErrorLog("second while+");
                if ((index = szMEFT__Track2Data.indexOf(cardNumber, lastIndex)) != -1)
                {
                    enc_Track2Data += szMEFT__Track2Data.substring(lastIndex, index)
                            + v2v(isMoneyCard ? MoneyCardId : szMEFT__Track2Data.substring(index, index + 16));
                    lastIndex = index + 16;
                }
                if (lastIndex < szMEFT__Track2Data.length())
                    enc_Track2Data += szMEFT__Track2Data.substring(lastIndex);
                Struc.ErrorLog("second while-");
                m_Message += enc_Track1Data + "~" + enc_Track2Data + "~";
            } catch (Exception ex)
            {
                ErrorLog("GEFT__PrepareLCSBuffer exception !");
                ErrorLog(ex);
            }
        } else
        {
            // Without encryption each track is cut to its stored size, intMEFT__Track1Size or
            // intMEFT__Track2Size.
            m_Message += (isMoneyCard
                    ? szMEFT__Track1Data.substring(0, 1) + MoneyCardId + szMEFT__Track1Data.substring(17)
                    : szMEFT__Track1Data.substring(0, intMEFT__Track1Size < szMEFT__Track1Data.length()
                            ? intMEFT__Track1Size : szMEFT__Track1Data.length()))
                    + "~"
                    + (isMoneyCard
                    ? MoneyCardId + szMEFT__Track2Data.substring(16)
                    : szMEFT__Track2Data.substring(0, intMEFT__Track2Size < szMEFT__Track2Data.length()
                            ? intMEFT__Track2Size : szMEFT__Track2Data.length()))
                    + "~";
        }
        m_Message += lAmount + "~";
        // The field after the amount carries intMEFT__EODActive during end of day, and the tender
        // number otherwise.
        if (intMEFT__EODActive != 0)
            m_Message += intMEFT__EODActive;
        else
            m_Message += itm.tnd;
        m_Message += "~" + pPmt.intPuanCode + "~" + tra.amt;
        m_Message += Struc.lcs_postfix;
    }

    /**
     * Writes the tender record of the last payment to lTRA together with EFT info records. The
     * line passed in is written as is. Column 32 then becomes 'e' and columns 43 on are replaced
     * by 35 characters of info: column 36 is '6' for message numbers, type, bank, transaction, sub
     * tender and card suffix, and '7' for the auth code block ending with posBankVersionInfo. POS
     * tenders add a '9' record of store id, terminal id and authorization number.
     */
    static int GEFT__IDCWriteTender(String dsk_line)
    {
        if (intMEFT__CardPaymentCnt < 1) intMEFT__CardPaymentCnt = 1;
        MEFT__CardPayment pPmt = objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1];

        Struc.ErrorLog("GEFT__IDCWriteTender() - param(1) - intTaksitCnt" + pPmt.intTaksitCnt);
        Struc.ErrorLog("Request type info(idc) :" + pPmt.intRequestType);
        String temp;
        String szReturnOrVoidInfo = "";

        // For a 'T' record, a tender option of 100 or more gives the installment count (option
        // minus 100), and the option is cleared.
        if (dsk_line.charAt(32) == 'T' && itm.tr_iTenderOption >= 100)
        {
            pPmt.intTaksitCnt = itm.tr_iTenderOption - 100;
            itm.tr_iTenderOption = 0;
            Struc.ErrorLog("GEFT__IDCWriteTender() - param(2) - intTaksitCnt" + pPmt.intTaksitCnt);
        }

        // Installment sales add the amount in columns 69 to 77 to lGEFT__PaidInTaksit, which
        // lowers what GEFT__CheckSpecialSale and GEFT__DisplayTaksitInfo allow later.
        if (dsk_line.charAt(32) == 'T' && pPmt.intRequestType == 3)
        {
            String tmp = "";
            tmp = dsk_line.substring(69, 78);
            lGEFT__PaidInTaksit += Long.parseLong(tmp);
        }

        lTRA.init(' ').push(dsk_line);
        lTRA.write();
        dsk_line = dsk_line.substring(0, 32) + 'e' + dsk_line.substring(33);
        if (itm.tnd == Struc.TR_MIGCEK_TND && pPmt.intRequestType == 4)
            pPmt.intRequestType = 0;

        // The sub tender number is the MoneyPay sub payment when a POS payment is taken, the point
        // code for type 2, and the installment count otherwise.
        int subTndNo = -1;
        if ((MoneyPay.posPaymentInfo != null) && (MoneyPay.posPaymentInfo.takePosPayment)) {
            subTndNo = MoneyPay.posPaymentInfo.subPaymentNumber;
        } else if (pPmt.intRequestType == 2) {
            subTndNo = pPmt.intPuanCode;
        } else {
            subTndNo = pPmt.intTaksitCnt;
        }

        // 4 + 4 + 2 + 2 + 10 + 2 + 11 characters give the 35 placed from column 43.
        temp = editNum(pPmt.intMsgNoM, 4) +
                editNum(pPmt.intMsgNoB, 4) +
                editNum(pPmt.intRequestType, 2) +
                editNum(pPmt.intBankCode, 2) +
                rightFill(pPmt.szTxNo, 10, ' ') +
                editNum(subTndNo, 2) +
                rightFill(pPmt.szCardNoEx, 11, ' ');

        dsk_line = dsk_line.substring(0, 43) + temp.substring(0, 35);
        dsk_line = dsk_line.substring(0, 36) + '6' + dsk_line.substring(36 + 1); /* EFT bilgi mesaji*/
        // The first approval flagged by YKB__Authorize overwrites columns 43 to 46 with 0001 once
        // and sets the flag to 1.
        if (firsGarantiPosSaleAccepted > 1)
        {
            dsk_line = dsk_line.substring(0, 43) + "0001" + dsk_line.substring(47);
            firsGarantiPosSaleAccepted = 1;
        }

        lTRA.init(' ').push(dsk_line);
        lTRA.write();

        szReturnOrVoidInfo = MigEFT.objMEFT__Void.szTxNo;
        // With flag_t_kaydi set, the block holds the item number instead of the auth code, and the
        // flag is cleared.
        if (Struc.flag_t_kaydi)
        {
            temp = editTxt(itm.number, 16);
            temp += editTxt("", 19);
            Struc.flag_t_kaydi = false;
        } else
        {
            temp = editTxt(pPmt.szAuthCode, 16);
            temp += editTxt("", 4);
            temp += editTxt((pPmt.intRequestType == 9) ? pPmt.szValidThru : "", 2);
            temp += editTxt((pPmt.intRequestType == 9) ? pPmt.szValidThru.substring(3) : "", 2);
            temp += editTxt("", 11);
        }

        dsk_line = dsk_line.substring(0, 43) + temp.substring(0, 35);
        dsk_line.substring(37);
        // Columns 68 on are replaced by posBankVersionInfo, left-filled to ten characters.
        dsk_line = dsk_line.substring(0, 36) + '7' + dsk_line.substring(37, 68)
                + leftFill(Struc.posBankVersionInfo, 10, ' ');
        lTRA.init(' ').push(dsk_line);

        // For a POS tender the '7' record is written and a '9' record is pushed; otherwise the '7'
        // record is pushed without a write here.
        if (PosTender(itm.tnd))
        {
            lTRA.write();

            // Store id left-filled with zeros to 16, terminal id in 8 and authorization number in
            // 9, separated by colons, 35 characters in all.
            temp = leftFill(auth.StoreId.trim(), 16, '0') + ":";
            temp += editTxt(auth.TerminalID.trim(), 8) + ":";
            temp += editTxt(auth.AuthorizationNumber.trim(), 9);

            dsk_line = dsk_line.substring(0, 43) + temp.substring(0, 35);
            dsk_line = dsk_line.substring(0, 36) + '9' + dsk_line.substring(36 + 1);
            lTRA.init(' ').push(dsk_line);
        }
        MigEFT.objMEFT__Void.szTxNo = "";
        // An end of day entry (type 99) resets the payment count.
        if (pPmt.intRequestType == 99)
            intMEFT__CardPaymentCnt = 0;
        return 0;
    }

    /**
     * The stored card goes into the loyalty field of every later ME00 request until
     * PrintSignatureSlip clears it.
     */
    static int GEFT__SetLoyaltyCard(String szCardNo)
    {
        szMEFT__LoyaltyCard = szCardNo;
        return 0;
    }

    /**
     * Shows up to 250 characters of PQUERY1.EFT, written by GEFT__SaveSlipText for point queries,
     * in a popup; returns -1 when the file cannot be read.
     */
    static int GEFT__DisplayPoints(int intBankCode)
    {
        long len = 0;
        String buf = "";
        String name = "";
        name = "PQUERY1.EFT";
        try
        {
            char[] response = new char[250];

            FileReader fp = new FileReader(name);
            BufferedReader br = new BufferedReader(fp);
            br.read(response);
            buf = new String(response).trim();
            fp.close();
            int window = 0;
            PopUpDlg dlg = new PopUpDlg(">" + buf, 22);
            dlg.show("PUAN BILGISI");
            return 0;
        } catch (Exception fe)
        {
            return -1;
        }
    }

    /**
     * Lists in a popup the banks of BANKCODE.EFT whose maximum installment count for the open
     * amount is above zero, and returns how many there are. The open amount is lMaxTaksit less
     * lGEFT__PaidInTaksit, capped at tra.bal. With bit 4 or 8 of tra.spf1 set nothing is shown and
     * 0 is returned, as on any error.
     */
    static int GEFT__DisplayTaksitInfo(long lMaxTaksit)
    {
        int intBankCount = 0, i = 0;
        String szBankDef = "";
        String szTemp = "", szTemp2 = "";
        long lAmount = lMaxTaksit - lGEFT__PaidInTaksit;
        lAmount = lMaxTaksit - lGEFT__PaidInTaksit;

        if ((tra.spf1 & 0x04) != 0 || (tra.spf1 & 0x08) != 0)
            return 0;

        if (lAmount > tra.bal) lAmount = tra.bal;
        try
        {
            FileReader fp = new FileReader("BANKCODE.EFT");
            BufferedReader br = new BufferedReader(fp);
            szTemp = Basis.editMoney(0, lAmount);
            szTemp2 = Basis.editMoney(0, tra.amt);
            eftio.init(' ');
            // The text is built in m_Message after a seven-character prefix, as lines of 42
            // characters plus a newline. The loop below takes 42 characters every 43 from position
            // 7, so each added line must keep that width.
            MigEFT.m_Message = "XXXX~C~ =========== TAKSIT BILGILERI =========== \n"
                    + rightFill(" TUTAR:                  " + szTemp2, 42, ' ') + "\n"
                    + rightFill(" TAKSITLENDIRILIR TUTAR: " + szTemp, 42, ' ') + "\n"
                    + "                                          \n"
                    + " TAKSITLENDIRILEBILIR KREDI KARTLARI      \n"
                    + " ===================================      \n";
            int intBankCode = 0, intMaxTaksit = 0;
            String temp = "", szBankName = "";
            while ((szBankDef = br.readLine()) != null)
            {
                // BANKCODE.EFT lines hold a two-digit bank code followed by the bank name.
                temp = szBankDef.substring(0, 2);
                intBankCode = Integer.parseInt(temp);
                szBankName = szBankDef.substring(2);
                intMaxTaksit = GEFT__GetMaxTaksit(intBankCode, lAmount);
                if (intMaxTaksit > 0)
                {
                    szBankName.length();
                    szTemp = Basis.editTxt(szBankName, 41) + " \n";
                    MigEFT.m_Message += szTemp;
                    intBankCount++;
                }
            }
            fp.close();
            if (intBankCount == 0)
            {
                szTemp = rightFill("YOK", 42, ' ') + "\n";
                MigEFT.m_Message += szTemp;
            }
            szTemp = "";
            for (i = 7; i < MigEFT.m_Message.length(); i += 43)
                szTemp += MigEFT.m_Message.substring(i, i + 42) + "\n";
            GdPos.Popup_Display(szTemp);
            return intBankCount;
        } catch (Exception fe)
        {
            return 0;
        }
    }

    /**
     * Loads the bank's special options from BANKOZEL.EFT into ozel_objpuan. Each line holds a
     * two-digit bank code, a two-digit menu order, a type letter and the text, which is padded to
     * 19. Returns 0 in every case, with read errors swallowed.
     */
    static int GEFT__GetSpecialRequest(int intBankCode, GEFT__OZELDEF[] ozel_objpuan)
    {
        String szMenuDef = "";
        String szBankDef = "";
        int ist = 0, sel = 0, inx = 0;
        String szBankCode = "";
        szBankCode = FmtIo.editNum(intBankCode, 2);
        try
        {
            FileReader fr = new FileReader("BANKOZEL.EFT");
            BufferedReader br = new BufferedReader(fr);
            while ((szBankDef = br.readLine()) != null)
            {
                String szTemp = szBankDef.substring(0, 2);
                if (intBankCode != Integer.parseInt(szTemp)) continue;
                ozel_objpuan[inx].intMenuSira = Integer.parseInt(szBankDef.substring(2, 4));
                ozel_objpuan[inx].ctype = szBankDef.charAt(4);
                ozel_objpuan[inx].szmenuText = FmtIo.editTxt(szBankDef.substring(5), 19);
                inx++;
            }
            fr.close();
            return 0;
        } catch (Exception fe)
        {
            return 0;
        }
    }

    /**
     * Joins the BANKBIN.EFT lines that do not start with 9 into one menu and returns the number
     * chosen, or -1 when the file cannot be read; each line then serves as a 22-character entry of
     * TR__DisplayMenuEx.
     */
    static int GEFT__GetBankSelection()
    {
        String szMenuDef = "";
        String szBankDef = "";
        int ist = 0, sel = 0;
        try
        {
            FileReader fr = new FileReader("BANKBIN.EFT");
            BufferedReader br = new BufferedReader(fr);
            while ((szBankDef = br.readLine()) != null)
            {
                if (szBankDef.endsWith("\n"))
                    szBankDef = szBankDef.substring(0, szBankDef.length());
                if (szBankDef.charAt(0) == '9') continue;
                szMenuDef += szBankDef;
            }
            br.close();
            fr.close();
        } catch (Exception fe)
        {
            return -1;
        }
        sel = TR__DisplayMenuEx("BANKA SECENEKLERI", "SECIMINIZ", szMenuDef);
        return sel;
    }

    /**
     * Finds the bank code for a card. Without a POS tender, the BANKBINOLD.EFT line starting with
     * the six-digit BIN gives it in characters 6 and 7; a match of exactly 8 characters lets a
     * later match win. For a POS tender, the device's acquirer is mapped with bkmToMigros. A card
     * number shorter than six digits gives 0.
     */
    static int GEFT__GetBankCode(String szCardNo)
    {
        int intBankCode = 0;
        String szLine = "";
        if (szCardNo.length() < 6) return intBankCode;
        try
        {
            FileReader fr = null;

            if (!PosTender(itm.tnd))
            {
                fr = new FileReader("BANKBINOLD.EFT");
                BufferedReader br = new BufferedReader(fr);
                while ((szLine = br.readLine()) != null)
                {
                    if (!(szLine.startsWith(szCardNo.substring(0, 6)))) continue;
                    intBankCode = (10 * (szLine.charAt(6) & 0x0F) + (szLine.charAt(7) & 0x0F));
                    if (szLine.length() > 8)
                        break;
                }
                br.close();
                fr.close();
            } else
            {
                intBankCode = ykbpos.bkmToMigros(YkbPos.cardinfo.AcquirerID);
            }
        } catch (Exception fe)
        {
            Action.ErrorLog(fe);
        }

        String szzLine = "";
        // A BIN listed in PAROBIN.EFT, outside POS tenders and with paro allowed, sets intAskVerde
        // to 86, which turns on the paro discount step in both authorize paths; intAskVerde is not
        // cleared here in any other case.
        if (new File("PAROBIN.EFT").exists() && !PosTender(itm.tnd))
        {
            try
            {
                FileReader fr = new FileReader("PAROBIN.EFT");
                BufferedReader br = new BufferedReader(fr);

                while ((szzLine = br.readLine()) != null)
                {
                    if (!(szzLine.startsWith(szCardNo.substring(0, 6)))) continue;
                    if (Action.paro.IsAllowed()) Action.intAskVerde = (86);
                    break;
                }

                br.close();
                fr.close();
            } catch (Exception fx)
            {
                ErrorLog(fx);
            }
        }

        return intBankCode;
    }

    /**
     * Returns character 8 of the first BANKBIN.EFT line that starts with the card's BIN. Returns
     * '0' when there is no such line, the line is shorter, or the number has fewer than six
     * digits.
     */
    static char CardInfo(String szCardNo)
    {
        char ret = '0';
        String szLine = "";
        if (szCardNo.length() < 6) return ret;
        try
        {
            FileReader fr = new FileReader("BANKBIN.EFT");
            BufferedReader br = new BufferedReader(fr);
            while ((szLine = br.readLine()) != null)
            {
                if (!(szLine.startsWith(szCardNo.substring(0, 6)))) continue;
                if (szLine.length() > 8)
                    ret = szLine.charAt(8);
                break;
            }
            br.close();
            fr.close();
        } catch (Exception fx)
        {
            ErrorLog(fx);
        }
        return ret;
    }

    /**
     * True when tnd appears in any row of posarray.
     */
    static boolean PosTender(int tnd)
    {
        if(posarray!=null)
        {
            for (int i = 0; i < posarray.length; i++)
            {
                if (posarray [i] != null)
                {
                for (int j = 0; j < posarray [i].length; j++)
                    if (posarray [i] [j] == tnd)
                        return true;
                }
            }
            return false;
        } else
        {
            return false;
        }

    }

    /**
     * True when a DEBITBIN.EFT line starts with the card's six-digit BIN; false for shorter
     * numbers or a read error.
     */
    static boolean GEFT__IsDebit(String szCardNo)
    {
        int intBankCode = 0;
        String szLine = "";
        if (szCardNo.length() < 6) return false;
        try
        {
            BufferedReader br = null;
            br = new BufferedReader(new FileReader("DEBITBIN.EFT"));
            while ((szLine = br.readLine()) != null)
            {
                if ((szLine.startsWith(szCardNo.substring(0, 6))))
                {
                    br.close();
                    return true;
                }
            }
            br.close();
        } catch (Exception fe)
        {
            Action.ErrorLog("GEFT__IsDebit " + fe.toString());
        }
        return false;
    }
    
    /**
     * Loads up to ten cash promotion entries of the bank from BANKIND.EFT, in the same layout as
     * BANKPUAN.EFT; returns 0 in every case.
     */
    static int GEFT__GetCashPromoDefs(int intBankCode, GEFT__PUANDEF[] objPuan)
    {
        String szLine = "";

        String szBankCode = "";int inx=0;
        szBankCode = FmtIo.editNum(intBankCode, 2);
        try
        {
            FileReader fr = new FileReader("BANKIND.EFT");
            BufferedReader br = new BufferedReader(fr);
            while ((szLine = br.readLine()) != null &&
                    inx < 10)
            {

                if (szLine.endsWith("\n"))
                    szLine = szLine.substring(0, szLine.length() - 1);
                if ((szLine.startsWith(szBankCode.substring(0, 2))))
                {
                    objPuan [inx].intPuanCode = (10 * (szLine.charAt(2) & 0x0F) + (szLine.charAt(3) & 0x0F));
                    objPuan [inx].szPuanText = szLine.substring(4);
                    inx++;
                }
            }
            br.close();
            fr.close();
            return 0;
        } catch (Exception fe)
        {
            return 0;
        }
    }

}
