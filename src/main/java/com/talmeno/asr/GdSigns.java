/*
 * Runs the register's operator sessions and related network requests. It covers cashier and
 * supervisor sign-on (action3), sign-off (action4), pause and resume (action5), password change
 * (action6), end-of-day and Z reports (action7, action9), declarations (action8) and menu
 * selection dispatch (action1). It also sends customer-info and cashier-message requests through
 * tcpio. All methods share static state: input holds the operator's entry, lCTL holds the operator
 * record last read or found, and ctl and tra keep the session and transaction. Password checks
 * depend on that order: lCTL must already be positioned on the right record, because chk_passwd
 * and get_passwd read lCTL.sec, lCTL.key and lCTL.pers. Most int methods return 0 on success; a
 * positive value is a status code that callers pass on or show through Mnemo.getInfo.
 */
package com.talmeno.asr;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Action handler whose action0..action9 overrides are called with a selector or special code taken
 * from the current event, and whose static helpers other classes can call directly.
 */
class GdSigns extends Action {

    /**
     * Plain record of command and connection fields; lcs and eps below each hold one instance, and
     * no method here reads or writes these fields.
     */
    class MCB {

        char command;
        char retcode;
        char lsn;
        char num;
        short length;
        String callname;
        String name;
        char rto;
        char sto;
        char lana_num;
        char cmd_cplt;
        String reserve;
    }

    /**
     * One MCB instance per connection; eps below is the second.
     */
    MCB lcs = new MCB();
    MCB eps = new MCB();
    /**
     * Connection flags start as the NUL character, so a zero char means "not connected" until
     * something else sets them.
     */
    char eps_connected = '\0';
    char lcs_connected = '\0';

    /**
     * Sends data as a single eftio exchange and returns the reply buffer, or "" when SendReceive
     * reports fewer than one byte; init(0x20) resets the buffer with space fill before the push.
     */
    public static String lcsx_2way(String data, int plength, char mode) {
        eftio.init((char) 0x20).push(data);
        if (eftio.SendReceive() < 1) {
            return "";
        }
        return eftio.pb;
    }

    /**
     * Builds an MN00 request from the 16-digit data value plus store, register, cashier, date,
     * time and sequence number. It sends the request over tcpio and returns the customer info
     * parsed from the reply by GdCusto.fillInfoOfMNXXResponse; "" means the data could not be
     * parsed or no reply came.
     */
    public static String LCS__AskCustomerInfo(String data) {

        String tag = "MN00";
        String dataLCS = "";

        // Both switches act only on case 2, so a tr_lcs_customer value other than 2 builds no
        // request here.
        int tempSwitch = tr_lcs_customer;
        new String();

        szVerdeBonusMessage = "";

        switch (tempSwitch) {
            case 2:
                // The header is "MN00~" (5 chars) in HTTP mode and "S:MN00~" (7 chars) otherwise;
                // tr_lcs_length is set to match before the full length replaces it below.
                dataLCS += Struc.lcs_http ? tag + "~" : "S:" + tag + "~";
                tr_lcs_length = Struc.lcs_http ? 5 : 7;
        }
        switch (tempSwitch) {
            case 2:
                try {
                    // data must have at least 8 characters, and both halves must parse as ints; a
                    // short or non-numeric value throws and returns "" through the catch. Adding
                    // 20000000 turns a six-digit date such as 240315 into the eight-digit
                    // 20240315.
                    dataLCS += editNum(Integer.parseInt(data.substring(0, 8)), 8)
                            + editNum(Integer.parseInt(data.substring(8)), 8) + "~"
                            + editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~"
                            + editNum(ctl.ckr_nbr, 3) + "~" + editNum(ctl.date + 20000000, 8)
                            + editNum(ctl.time, 6) + "~W~" + lSEQ.getSeqNo() + Struc.lcs_postfix;
                    // tcpio is reset with space fill and then receives the whole request, so
                    // tr_lcs_length becomes the full request length.
                    tcpio.init((char) 0x20).push(dataLCS);
                    tr_lcs_length = tcpio.dataLen();
                } catch (Exception ex) {
                    ErrorLog(ex);
                    return "";
                }
        }
        int kon;

        ErrorLog("[REQ] [" + tag + "] : " + dataLCS);

        // A result below 1 means no usable reply, so no status or parsing is tried.
        if (tcpio.SendReceive() < 1) {
            return "";
        }

        // A trrl.lcr value other than '0' turns tr_lcs_customer off, so a later call skips the
        // case-2 request building.
        if (trrl.lcr != '0') {
            tr_lcs_customer = 0;
        }

        ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);

        // A nonzero status from the reply's first character also clears tr_lcs_customer, but the
        // reply is still parsed and returned below.
        if (((kon = LCS__Status()) != 0)) {
            tr_lcs_customer = 0;
        }

        return GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);

    }

    /**
     * Same exchange as LCS__AskCustomerInfo but with an MN02 header, and tempSwitch is forced to
     * 2, so the request is always built whatever tr_lcs_customer holds. data holds two 8-digit
     * numbers followed by a free-text part from index 16, which is sent unchanged between tildes.
     */
    public static String LCS__AskCustomerInfoWithPass(String data) {
        int tempSwitch = tr_lcs_customer;
        tempSwitch = 2;
        new String();
        szVerdeBonusMessage = "";

        switch (tempSwitch) {
            case 2:
                tcpio.init((char) 0x20).push(Struc.lcs_http ? "MN02~" : "S:MN02~");
                tr_lcs_length = Struc.lcs_http ? 5 : 7;
        }
        switch (tempSwitch) {
            case 2:
                try {
                    // data shorter than 16 characters, or non-numeric in its first 16, throws and
                    // returns "" through the catch below.
                    tcpio.push(editNum(Integer.parseInt(data.substring(0, 8)), 8))
                            .push(editNum(Integer.parseInt(data.substring(8, 16)), 8))
                            .push('~').push(data.substring(16)).push('~');
                    tcpio.push(editNum(ctl.sto_nbr, 4)).push('~').push(editKey(ctl.reg_nbr, 3))
                            .push('~').push(editNum(ctl.ckr_nbr, 3)).push('~')
                            .push(editNum(ctl.date + 20000000, 8)).push(editNum(ctl.time, 6));
                    tcpio.push("~W~" + lSEQ.getSeqNo());
                    tcpio.push(Struc.lcs_postfix);
                    tr_lcs_length = tcpio.dataLen();
                } catch (Exception ex) {
                    ErrorLog(ex);
                    return "";
                }
        }
        int kon;

        // Logs the request as produced by phptoString instead of the raw push buffer.
        ErrorLog(tcpio.phptoString());

        if (tcpio.SendReceive() < 1) {
            return "";
        }

        if (trrl.lcr != '0') {
            tr_lcs_customer = 0;
        }

        ErrorLog(tcpio.pb.toString());

        if (((kon = LCS__Status()) != 0)) {
            tr_lcs_customer = 0;
        }

        return GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);

    }

    /**
     * Maps the first character of the tcpio reply to a status: '?'=1, 'a'=2, 'r'=3, 'W'=4, 'E'=5,
     * and 'X' or anything else 0. An empty reply makes charAt(0) throw.
     */
    public static int LCS__Status() {
        switch (tcpio.pb.charAt(0)) {
            case '?':
                return 1;
            case 'a':
                return 2;
            case 'r':
                return 3;
            case 'W':
                return 4;
            case 'E':
                return 5;
            case 'X':
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Requests the cashier message and returns the "C" field that ParseLCSData extracts from the
     * reply, or "" when tr_cachier is empty or nothing comes back.
     */
    public String GetCachierMessage() {
        String szTempRead = new String();

        if (tr_cachier.length() < 1) {
            return "";
        }


        // The low four bits of the first character choose the header: '4' (0x34) gives 4 and GA00,
        // '2' (0x32) gives 2 and MA00. Any other value sends the body with no header.
        switch (tr_cachier.charAt(0) & (char) 0x0F) {

            case 4:
                tcpio.init((char) 0x20).push(Struc.lcs_http ? "GA00~" : "S:GA00~");
                break;
            case 2:

                tcpio.init((char) 0x20).push(Struc.lcs_http ? "MA00~" : "S:MA00~");
                break;

            default:
                tcpio.init((char) 0x20);
        }

        // Same body layout as the customer-info requests: store, register, cashier, 8-digit date
        // with 20000000 added, and 6-digit time.
        tcpio.push(editNum(ctl.sto_nbr, 4)).push('~').push(editKey(ctl.reg_nbr, 3)).push('~').push(editNum(ctl.ckr_nbr, 3)).push('~').push(editNum(ctl.date + 20000000, 8)).push(editNum(ctl.time, 6));
        tcpio.push("~W~" + lSEQ.getSeqNo());
        tcpio.push(Struc.lcs_postfix);

        if (tcpio.SendReceive() < 1) {
            ErrorLog("No Reply:");
            return "";
        }

        ErrorLog("MA Reply:[" + tcpio.pb.length() + "]");

        szTempRead = ParseLCSData("C", tcpio.pb);
        return szTempRead;
    }

    /**
     * Checks or obtains supervisor authorisation and returns 0 when work may go on. It returns at
     * once when tra.res is positive or input.lck bit 0x10 (set at the end on success) is already
     * on. When optAuth is 2 or more, it gets a supervisor by barcode or by number plus password,
     * and on success stores the record in ctl.sup and sets bit 0x10.
     */
    static int chk_autho(String msg) {
        int rec = 0;

        if (tra.res > 0) {
            return 0;
        }
        if ((input.lck & 0x10) > 0) {
            return 0;
        }
        // Outside the VM process, with neither lck bit 4 nor optAuth bit 2 set, the operator must
        // first turn the lock. The loop repeats the prompt while AbortTransactionNeeded or
        // IninalState holds, until input.lck is exactly 4.
        if (!VM.isThisVMProcess()) {
            if ((input.lck & 4) == 0 && (input.optAuth & 2) == 0) {
                if (msg != null) {
                    stsLine.init(msg).show(1);
                }

                do {
                    panel.clearLink(Mnemo.getInfo(56), (mon.autho = 33));
                } while ((AbortTransactionNeeded || IninalState) && input.lck != 4);
                stsLine.init("").show(1);
                mon.autho = 0;

                // Bit 4 present means the lock was turned, so the flow goes on as if Enter (13)
                // was pressed; otherwise it returns 1.
                if ((input.lck & 4) != 0) {
                    input.key = 13;
                } else {
                    return 1;
                }
            }
        }

        if (input.optAuth >= 2) {
            if (isTouchScreenEnabled && useAdminBarcode) {
                // The display text is saved so it can be put back if the barcode check fails.
                String saveCurrent = new String(dspLine.toString());

                // Under _DEBUG_ the method returns 0 before any barcode is read, so bit 0x10 is
                // not set either.
                if (_DEBUG_) {
                    return 0;
                }

                int ret;
                if ((ret = checkSupervisorBarcode()) > 0) {
                    dspLine.init(saveCurrent).show(1);
                    return ret;
                }
            } else {
                input.prompt = Mnemo.getText(2);
                input.init(0, 3, 3, 0);
                panel.display(1, Mnemo.getText(22));
                isAdminScreanEnabled = true;
                SelDlg dlg = new SelDlg(Mnemo.getText(22));
                // rec starts at 0 and is pre-incremented, so records are read from 1 until a read
                // returns 0 or less; only keys 800 to 999 are offered as supervisors.
                for (; lCTL.read((++rec), -1) > 0;) {
                    if (lCTL.key >= 800 && lCTL.key <= 999) {
                        dlg.add(9, editNum(lCTL.key, 3), " " + lCTL.text);
                    }
                }
                dlg.block = false;
                dlg.show("AUT");
                isAdminScreanEnabled = false;
                if (dlg.code > 0) {
                    return dlg.code;
                }
                // Key codes above 0x4000 mean a personnel number was entered. chk_persno replaces
                // it with the matching 3-digit key, and the flow then goes on as if Enter was
                // pressed.
                if (input.key > 0x4000) {
                    int ret;
                    if ((ret = chk_persno(input.num)) > 0) {
                        return ret;
                    }
                    input.key = 13;
                }
                // A zero key becomes 11, which fails the Enter test below and returns 5.
                if (input.key == 0) {
                    input.key = 11;
                }
                if (input.num < 1 || input.key != 13) {
                    return 5;
                }
                int ret;
                if ((ret = input.adjust(input.pnt)) > 0) {
                    return ret;
                }
                int nbr = input.scanNum(input.num);
                // Only numbers from 800 up are supervisors, matching the range listed in the
                // dialog.
                if (nbr < 800) {
                    return 5;
                }
                if ((rec = lCTL.find(nbr)) == 0) {
                    return 7;
                }
                // When ctl.lan is below 1 the record is read again with mode 0 and must still
                // carry the same key; a mismatch shows info 15 with "SRV" and returns 7.
                if (ctl.lan < 1) {
                    if (lCTL.read(rec, 0) < 1) {
                        return 16;
                    }
                    if (lCTL.key != nbr) {
                        stsLine.init(Mnemo.getInfo(15)).onto(15, "SRV").show(2);
                        return 7;
                    }
                }

                // chk_passwd checks against the supervisor record just found, so lCTL must still
                // be on it here.
                if ((ret = chk_passwd("SiFRE  GiRiNiZ      ")) > 0) {
                    return ret;
                }
                ctl.sup = rec;
            }

            // Reached by both the barcode and the dialog path once authorisation succeeds.
            if (isTouchScreenEnabled) {
                input.keyLock(3);
            }
            input.lck |= 0x10;
            showAutho();
            return 0;
        }
        return 0;
    }

    /**
     * Wraps askSupervisorBarcode and keeps the scanned text in usedAdminBarcode only on success.
     * isAdminScreanEnabled is cleared on every path, including the exception path, which returns
     * 5.
     */
    public static int checkSupervisorBarcode() {
        try {
            isAdminScreanEnabled = true;
            usedAdminBarcode = "";
            int ret = askSupervisorBarcode();
            isAdminScreanEnabled = false;
            if (ret > 0) {
                return ret;
            }
            usedAdminBarcode = input.pb;
        } catch (Exception e) {
            isAdminScreanEnabled = false;
            ErrorLog(e);
            return 5;
        }
        return 0;
    }

    /**
     * Checks a supervisor barcode laid out as 8-digit staff number, 3-digit operator number and
     * ddMMyy date: 17 characters, for example "12345678"+"801"+"150324". It is accepted only on
     * that calendar day, when lCTL has the staff number and both the record key and the code are
     * 800 or more. Success stores the record number in ctl.sup and returns 0; any failure shows a
     * message and returns 5.
     */
    public static int checkSupervisorBarcode(String barcode) {
        String wrongSupervisorCode = "SiCiL HATASI.\nYETKi SAGLANAMADI";
        String wrongDate = "TARiH HATASI.\nYETKi SAGLANAMADI";
        int ret = 0;
        int rec = 0;
        try {
            String supervisorCode = barcode.substring(0, 8);
            int sicil = Integer.parseInt(supervisorCode);
            // A missing record only marks ret; the operator-number parse still runs, and both
            // failures are reported together below.
            if ((rec = lCTL.findSicil(sicil)) <= 0) {
                ret = 5;
            }
            int kasiyerNo = Integer.parseInt(barcode.substring(8, 11));
            // lCTL.key is tested right after findSicil, so it reflects the record that lookup left
            // in lCTL.
            if (lCTL.key < 800 || kasiyerNo < 800) {
                ret = 5;
            }

            if (ret == 5) {
                panel.clearLink(wrongSupervisorCode, 1);
                return ret;
            }

            String dateString = barcode.substring(11, 17);

            // The date is formatted in the JVM's default time zone, so it must equal today's local
            // date exactly as ddMMyy.
            DateFormat format = new SimpleDateFormat("ddMMyy");

            String now = format.format(new Date());

            if (!now.equals(dateString)) {
                panel.clearLink(wrongDate, 1);
                return 5;
            }

            ctl.sup = rec;
        } catch (Exception ex) {
            // Barcodes shorter than 17 characters, or with non-digits in the number fields, land
            // here through substring or parseInt exceptions.
            panel.clearLink(wrongSupervisorCode, 1);
            ret = 5;
            ErrorLog(ex);
        }
        return ret;
    }

    /**
     * Shows the barcode dialog in a loop until a good supervisor barcode is read (returns 0) or
     * the operator cancels with key 11 or 27 (returns 5, with input.key set to 11). The entry must
     * end with input.key equal to initialKey, which is 20303, or 13 under _DEBUG_. Any other key
     * shows an error message and the loop asks again.
     */
    public static int askSupervisorBarcode() {
        String warning = " \n>GOREVLi BARKODUNU OKUTMA: \n \nYETKi SAGLAMAK iCiN\nGOREVLi BARKODUNU OKUTUNUZ.\n \nGOREVLi BARKODU MEVCUT DEGiL iSE,\nDiGER KASADAN BASTIRILAB\u0130L\u0130R.\n \nCIKIS iCiN SiL TUSUNA BASINIZ.";
        int initialKey = _DEBUG_ ? 13 : 20303;
        for (int key = initialKey; true;) {
            Struc.dspLine.init("").show(2);
            Struc.dspLine.init("BARKOD OKUTUNUZ").show(1);
            DevIo.setEnabled(true);
            input.init(0, 40, 0, 0);

            AlphaNumericDlg barcodeDlg = new AlphaNumericDlg(warning, "GOREVLi BARKODUNU OKUTUNUZ", true);
            barcodeDlg.input.reset("");
            barcodeDlg.block = false;
            barcodeDlg.minfo.setAlignment(0);
            barcodeDlg.show("");

            Struc.dspLine.init("").show(2);
            Struc.dspLine.init("").show(1);
            if (input.key == 11 || input.key == 27) {
                input.key = 11;
                return 5;
            } else if (input.key != key) {
                panel.clearLink("HATALI GiRiS.\nGOREVLi BARKODUNU SCANNERDAN OKUTUNUZ", 1);
            } else if (checkSupervisorBarcode(input.pb) > 0) {
                // rejected barcode: ask again
                continue;
            }
            // Reached with a matching key only after checkSupervisorBarcode returned 0.
            if (input.key == key) {
                return 0;
            }
        }

    }

    /**
     * Toggles supervisor authorisation for a cashier session (cashier number 799 or less) when
     * optAuth is 2 or more; otherwise it returns 5. When not yet authorised it runs chk_autho. A
     * second use (bit 0x10 set), or a touch-screen press with lastKeyPosition 's', revokes it: the
     * bit is cleared, ctl.sup is zeroed and the display is refreshed.
     */
    static int key_autho() {
        if (input.optAuth >= 2 && ctl.ckr_nbr <= 799) {
            if ((input.lck & 0x10) == 0 && (!isTouchScreenEnabled || isTouchScreenEnabled && lastKeyPosition != 's')) {
                return chk_autho(Mnemo.getInfo(38));
            } else {
                if (isTouchScreenEnabled) {
                    input.keyLock(2);
                }
                input.lck &= ~0x10;
                showAutho();
                ctl.sup = 0;
                return 0;
            }

        }
        return 5;
    }

    /**
     * Locks the terminal behind the cashier's password for a signed-on cashier below 800 who has a
     * password, only when options[10] bit 8 is set; otherwise it returns 5. It returns 0 once the
     * loop ends.
     */
    static int chk_pause() {
        if (ctl.ckr_nbr >= 800 || ctl.ckr_sec < 1) {
            return 5;
        }
        if ((options[10] & 8) == 0) {
            return 5;
        }
        // Loads the current cashier's record so chk_passwd checks against its password.
        lCTL.read(ctl.ckr, -1);
        int sts;
        // A wrong entry shows its message and asks again. Key 11 ends the wait only when input.lck
        // bit 2 is set; otherwise the prompt repeats.
        while ((sts = chk_passwd(Mnemo.getMenu(27))) > 0) {
            if (input.key != 11) {
                panel.clearLink(Mnemo.getInfo(sts), 1);
                continue;
            }
            if ((input.lck & 2) > 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * Asks for and checks the password of the record now in lCTL. A zero lCTL.sec needs no
     * password and returns 0; a mismatch returns 8; entry errors from get_passwd are passed
     * through.
     */
    static int chk_passwd(String text) {
        int sts;
        if (lCTL.sec == 0) {
            return 0;
        }
        panel.display(1, text);
        if ((sts = get_passwd()) > 0) {
            return sts;
        }
        return (lCTL.sec == input.scanNum(input.num)) ? 0 : 8;
    }

    /**
     * Returns true for a value below 1 or one listed in lPWD, formatted to lPWD.fixSize digits;
     * callers treat true as a password that may not be used.
     */
    static boolean hot_passwd(int oldsec) {
        if (oldsec < 1) {
            return true;
        }
        if (lPWD.find(editNum(oldsec, lPWD.fixSize)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows the password dialog labelled with the current lCTL record and returns 0 when a numeric
     * password was entered with Enter. dlg.code, a too-short entry (3), a failed input.adjust, or
     * any other key (5) are returned as errors, and the value stays in input.num for the caller to
     * scan.
     */
    static int get_passwd() {
        input.prompt = Mnemo.getText(73);
        input.init(0x40, 2, 2, 0);
        isAdminScreanEnabled = true;
        PwdDlg dlg = new PwdDlg(lCTL.text);
        // Label text 1 is used for keys below 800 and text 2 for the others, followed by the
        // 3-digit key; the second label carries the 8-digit personnel number.
        stsLine.init(Mnemo.getText((lCTL.key < 800) ? 1 : 2)).upto(20, editNum(lCTL.key, 3));
        dlg.nmbr.setText(stsLine.toString());
        stsLine.init(Mnemo.getText(7)).upto(20, editNum(lCTL.pers, 8));
        dlg.pers.setText(stsLine.toString());

        oplToggle(2, lCTL.text);

        dlg.show("PWD");
        isAdminScreanEnabled = false;


        oplToggle(0, null);

        if (dlg.code > 0) {
            return dlg.code;
        }
        if (input.key == 0) {
            input.key = 11;
        }
        if (input.num >= 1 && input.key == 13) {
            // The upper bits of options[10] give the minimum digit count: options[10] = 0x41 gives
            // 4, so a 3-digit entry returns 3.
            if (input.num < (options[10] >> 4)) {
                return 3;
            }
            return input.adjust(input.pnt);
        }

        return 5;
    }

    /**
     * Asks for a new password twice and returns it, or returns -1 when the operator presses key
     * 11. In an active VM login it returns VM.cashierPassword without asking.
     */
    static int new_passwd() {
        int sec, ind;

        if (VM.active() && VM.stateIsOK(VendingMachine.States.LOGIN_TRIGGERED)) {
            return VM.cashierPassword;
        }

        while (true) {
            panel.display(1, Mnemo.getInfo(48));
            ind = get_passwd();
            if (input.key == 11) {
                return -1;
            }
            if (ind <= 0) {
                sec = input.scanNum(input.num);
                // The new value may not equal the current lCTL.sec (message 7), nor be refused by
                // hot_passwd (message 8).
                if (sec == lCTL.sec) {
                    ind = 7;
                } else if (hot_passwd(sec)) {
                    ind = 8;
                }
                if (ind < 1) {
                    // The confirmation loop returns only on a match or on cancel; a mismatch shows
                    // message 8 and asks for the confirmation again, not for a new password.
                    while (true) {
                        panel.display(1, Mnemo.getInfo(40));
                        ind = get_passwd();
                        if (input.key == 11) {
                            return -1;
                        }
                        if (ind <= 0) {
                            if (sec == input.scanNum(input.num)) {
                                // The new password is reported to fpManager only after it has been
                                // confirmed.
                                fpManager.Login("1", Integer.toString(ctl.ckr_nbr), Table.lCTL.text.trim());
                                fpManager.CashierPassChanged();
                                return sec;
                            }
                            ind = 8;
                        }
                        panel.clearLink(Mnemo.getInfo(ind), 1);
                    }
                }
            }

            panel.clearLink(Mnemo.getInfo(ind), 1);
        }

    }

    /**
     * Turns a personnel-number entry into a 3-digit operator key. ind is the entered digit count:
     * fewer than 4 digits returns -1, which callers treat as "already a key" because they only
     * test for values above 0. A positive value from GdCusto.chk_cusspc(8) is returned as an
     * error. Otherwise lCTL is scanned for a key from 1 to 999 whose pers equals the number, and
     * the input is replaced: "12345678" on key 57 becomes "057". No match returns 8.
     */
    static int chk_persno(int ind) {
        if (ind < 4) {
            return -1;
        }
        if ((ind = GdCusto.chk_cusspc(8)) > 0) {
            return ind;
        }
        int nbr = input.scanNum(input.num);
        do {
            // Scanning starts at the record after the value chk_cusspc returned, and stops with 8
            // at the first failed read.
            if (lCTL.read((++ind), -1) <= 0) {
                return 8;
            }
        } while (lCTL.key < 1 || lCTL.key > 999 || lCTL.pers != nbr);
        input.reset(editNum(lCTL.key, 3));
        return 0;
    }

    /**
     * Copies the total of record 1 into record 2 and advances record 2's transaction counter
     * modulo 10000, so 9999 wraps to 0.
     */
    static void reg_eoday() {
        int sc = 1;
        lPOS.read(sc);
        long total = lPOS.total;
        lPOS.read(++sc);
        lPOS.trans = (lPOS.trans + 1) % 10000;
        lPOS.total = total;
        lPOS.rewrite(sc);
    }

    /**
     * Prints one end-of-day report through group 9. Code 19 calls action1 directly. Codes 20 to 28
     * run exec with event.act set to 90 plus the last digit (23 gives 93) and a title of 0 when
     * sel is 0, otherwise 18. Other codes only store sel and typ in tra.
     */
    static void eod_print(int spc, int sel, int typ) {
        tra.comm = sel;
        tra.tnd = typ;
        if (spc == 19) {
            group[9].action1(spc);
        }
        if (spc >= 20 && spc <= 28) {
            tra.mode = 9;
            prtTitle((sel == 0) ? 0 : 18);
            event.spc = spc;
            event.act = 90 + spc % 10;
            group[9].exec();
        }
    }

    /**
     * Masks the sign-extended byte to 0..255, so (byte)0xFF gives 255 instead of -1.
     */
    public static int byteToInt(byte bytedeger) {
        int i = bytedeger & 0xff;
        return i;
    }

    /**
     * Joins two bytes at piOffset into a short: bytes 0x12,0x34 give 0x1234 big-endian and 0x3412
     * little-endian. When fewer than two bytes remain it returns -1, which is the same value as
     * bytes 0xFF,0xFF.
     */
    public static short byteArrayToShort(byte[] paRawBytes, int piOffset, boolean pbBigEndian) {
        int iRetVal = -1;              // Operation return value
        int iLow;                      // Low-order byte
        int iHigh;                     // High-order byte

        if (paRawBytes.length < (piOffset + 2)) {
            return (short) iRetVal;    // Return failure
        }

        if (pbBigEndian) {
            iLow = paRawBytes[piOffset + 1];
            iHigh = paRawBytes[piOffset + 0];
        } else {
            iLow = paRawBytes[piOffset + 0];
            iHigh = paRawBytes[piOffset + 1];
        }

        // Only the low byte is masked; the sign bits of the high byte are cut off by the cast to
        // short.
        iRetVal = ((iHigh << 8) | (iLow & 0xFF));

        return (short) iRetVal;
    }

    static public void WriteZToDC_OldGen()
    {
        // Only clears customerInformation.
        customerInformation = null;
    }

    @Override
    int action0(int act) {
        return 0;
    }

    @Override
    int action1(int sel) {

        int cnt, ind, blk;

        // event.read returns the start of the current menu block; blk is kept so the block can be
        // scanned again and event.nxt restored.
        blk = event.read(event.nxt);
        // A forwarded menu step from the invoice flow supplies its own input once and clears the
        // forward flag.
        if (NewInvoiceFlow.ContinueInvoiceProcesses && NewInvoiceFlow.MenuForwardActive) {
            NewInvoiceFlow.MenuForwardActive = false;
            NewInvoiceFlow.SetNewInputValues();
        } else if (input.num == 0) {
            // Rule-building mode: for each entry with min from 1 up, column min-1 of the key set
            // picked by event.lck & 15 gets "T"+spc for tender entries (act 75) or "M"+dec. It
            // then restores event.nxt, resets ConIo.dky and returns 0 without showing anything.
            if (ConIo.dky >= 0 && event.lck < 255) {
                ConIo.dky = event.lck & 15;
                cnt = event.next(blk);
                while (event.key > 0) {
                    if (event.min >= 1) {
                        ConIo.rules[ConIo.dky][event.min - 1] = (event.act == 75) ? "T" + editNum(event.spc, 2) : "M" + editNum(event.dec, 2);
                    }
                    cnt = event.next(cnt);
                }
                event.nxt = blk;
                ConIo.dky = 0;
                return 0;
            }
            input.prompt = Mnemo.getText(event.alt);
            input.init(0, event.max, event.min, event.dec);
            panel.display(1, Mnemo.getMenu(event.act));
            // odenenler sums paid amounts by tender type minus 10, so type 12 paying 500 adds 500
            // to slot 2; only types below 20 are summed.
            int odenenler[] = new int[20];
            // When a first tender exists and a shopping menu step was selected but no tender count
            // is kept, the count is set to 1 so that tender is included.
            if (AccountTender.CCAmount[0].iTenderType != 0 && NewShoppingOption.menuStepSelected) {
                if (AccountTender.iHowManyTender == 0) {
                    AccountTender.iHowManyTender += 1;
                }
            }

            for (int i = 0; i < AccountTender.iHowManyTender; i++) {
                if (AccountTender.CCAmount[i].iTenderType < odenenler.length) {
                    int degisken = AccountTender.CCAmount[i].iTenderType - 10;
                    odenenler[degisken] += AccountTender.CCAmount[i].lAmount;
                }
            }
            SelDlg dlg = new SelDlg(Mnemo.getText(22));
            int i;
            for (cnt = event.next(blk); event.key > 0; cnt = event.next(cnt)) {
                // Tenders already used show their text plus the summed paid amount; i equals the
                // tender count after the loop only when no used tender matched this entry.
                for (i = 0; i < AccountTender.iHowManyTender; i++) {
                    {
                        if (AccountTender.CCAmount[i].iTenderType < odenenler.length) {
                            if (event.spc == AccountTender.CCAmount[i].iTenderType) {
                                dlg.add(8, editNum(event.key, input.max), " "
                                        + ((event.act == 75) ? tnd[event.spc].text + "  " + editMoney(0, odenenler[(AccountTender.CCAmount[i].iTenderType) - 10]) + " " + tnd[event.spc].symbol : Mnemo.getMenu(event.dec)));
                                break;
                            }
                        }
                    }
                }
                if (i == AccountTender.iHowManyTender) {
                    // With all three flags set, the first entry that matches no used tender stops
                    // the menu with info 99, set here.
                    if (flag_aratop_kont && tr_tra_void == 1 && ispriceOver) {
                        Mnemo.setInfo(99, "F\u0130YAT FARKI \u0130\u015eLEM\u0130NDE \n SADECE NAK\u0130T \u00d6DEME YAPILAB\u0130L\u0130R");
                        return 99;
                    }
                    dlg.add(8, editNum(event.key, input.max), " "
                            + ((event.act == 75) ? tnd[event.spc].text + Moneybox.MBinfos.showAmount_1() : Mnemo.getMenu(event.dec)));
                }
            }

            dlg.show("MNU");
            if (dlg.code > 0) {
                return dlg.code;
            }
            if (input.key == 0) {
                input.key = 11;
            }
            // Only a numeric choice confirmed with Enter (13) goes on; a zero key was turned into
            // 11 and fails here with 5.
            if (input.num < 1 || input.key != 13) {
                return 5;
            }
            if ((ind = input.adjust(input.pnt)) > 0) {
                return ind;
            }
        }

        // Key 249 with a 3- or 4-digit entry starting "2" or "02" carries a sub-code: "207" gives
        // menu 2 and code2 7, "0210" gives menu 2 and code2 10. Sub-codes above 10 return 5.
        if ((input.num == 4 || input.num == 3) && input.key == 249 && (input.pb.startsWith("2") || input.pb.startsWith("02"))) {
            String idpb = input.pb;
            if (input.num == 3) {
                ind = Integer.parseInt(idpb.substring(0, 1));
                code2 = Integer.parseInt(idpb.substring(1, 3));
                if (code2 > 10) {
                    return 5;
                }
            } else {
                ind = Integer.parseInt(idpb.substring(0, 2));
                code2 = Integer.parseInt(idpb.substring(2, 4));
                if (code2 > 10) {
                    return 5;
                }
            }
        } else if ((input.num == 4 || input.num == 3) && input.key == 249 && (input.pb.startsWith("1") || input.pb.startsWith("01"))) {
            String idpb = input.pb;
            if (input.num == 3) {
                ind = Integer.parseInt(idpb.substring(0, 1));
                code3 = Integer.parseInt(idpb.substring(1, 3));
                if (code3 > 10) {
                    return 5;
                }
            } else {
                ind = Integer.parseInt(idpb.substring(0, 2));
                code3 = Integer.parseInt(idpb.substring(2, 4));
                if (code3 > 10) {
                    return 5;
                }
            }
        } else {
            // A plain entry resets code2, and resets code3 unless the entry starts with "67".
            ind = input.scanNum(input.num);
            code2 = 0;
            if (!input.pb.startsWith("67")) {
                code3 = 0;
            }
        }

        // Scans the block's entries for the chosen number; event keeps the matching entry, or ends
        // with key 0 or less when none matched.
        for (blk = event.next(blk); event.key > 0; blk = event.next(blk)) {
            if (event.key == ind) {
                break;
            }
        }

        if (event.key <= 0) {
            return 5;
        }

        // The entry is allowed only when its lock mask shares a bit with the current input.lck;
        // otherwise it returns 1.
        if ((event.lck & input.lck) == 0) {
            return 1;
        }

        input.num = 0;
        input.reset("");
        ChosenMenuNumber = event.key;

        if (blockNotAllowedProcesses()) {
            return 5;
        }

        // Choosing menu 45 with act 15, or any act-21 entry, clears CheckScannerOnCUS; the scanner
        // is disabled for every choice except menu 45 with act 15.
        if (CheckScannerOnCUS) {
            boolean inventory = (ChosenMenuNumber == 45 && event.act == 15);
            if (inventory || event.act == 21) {
                CheckScannerOnCUS = false;
            }

            if (!inventory) {
                DevIo.setEnabled(false);
            }

        }
        return group[event.act / 10].exec();
    }

    /**
     * Returns true when the virtual-register check refuses the process, when auto sales started
     * from the menu and any menu but 7 is chosen (input.key also becomes 11), or when
     * GamesOfChance blocks it. An exception is logged and leaves the value set so far.
     */
    private boolean blockNotAllowedProcesses() {
        String methodName = "blockNotAllowedProcesses";
        boolean ret = false;
        try {
            if (VRInfo.IsThisVirtualRegister && !VRInfo.CheckProcess()) {
                ret = true;
            } else if (AutoVFSales.ProjectActive && AutoVFSales.ActivatedFromMenu && ChosenMenuNumber != 7) {
                input.key = 11;
                ret = true;
            } else if (GamesOfChance.isProjectActive()
                    && GamesOfChance.blockProcess(false)) {
                ret = true;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        return ret;
    }

    @Override
    int action2(int spc) {
        GdPos.breakMouseMove = true;
        while (ctl.lan < 2 && !netio.isCopied(mon.image = lIDC.getSize())) {
            panel.clearLink(Mnemo.getInfo(26), 20);
            if (ctl.lan > 0) {
                break;
            }
        }
        mon.image = 0;
        // Setting event.nxt to -1 clears the pending menu position before the exit handling below.
        event.nxt = -1;
        Basis.fisio.Send(".");
        mntlog_onexit();
        return spc;
    }

    @Override
    int action3(int sel) {

        // An open fiscal document is aborted and noted on the printer before anyone can sign on.
        if (fpManager.isOpenedDocumentExist()) {
            prtLine.init(' ').type((char) 0x10);
            Basis.prtDwide(16, Mnemo.getInfo(23));
            prtLine.init(' ').type((char) 0x10);
            fpManager.AbortTransaction();
        }

        // On a touch-screen register outside _DEBUG_, a missing card reader, scanner or scale
        // refuses sign-on with 99.
        if (!_DEBUG_ && isTouchScreenEnabled && MSRDeviceActive == false) {
            panel.clearLink("MSR CiHAZI ALGILANAMADI !\nKASA YENiDEN ACILACAK !\nSiL TUSUNA BASINIZ...", 1);
            panel.innerVoice(27);
            return 99;
        }

        if (!_DEBUG_ && isTouchScreenEnabled && RdrIo.isSCannerEnabled == false) {
            panel.clearLink("BARKOD OKUYUCU CiHAZI ALGILANAMADI !\nKASA YENiDEN ACILACAK !\nSiL TUSUNA BASINIZ...", 1);
            panel.innerVoice(27);
            return 99;
        }
        if (!_DEBUG_ && isTouchScreenEnabled && WghIo.isScaleEnabled == false) {
            panel.clearLink("TERAZi ALGILANAMADI !\nKASA YENiDEN ACILACAK !\nSiL TUSUNA BASINIZ...", 1);
            panel.innerVoice(27);
            return 99;
        }
        int sts, ind, col;
        int sec = 0;
        // chk_persno runs first so a personnel number becomes a 3-digit key before scanNum below.
        sts = chk_persno(input.num);

        File file = new File("./data/S_REG" + REG + ".DAT");

        // File.length() is also 0 when the file does not exist; in both cases the program sends
        // "." through fisio and exits with status 15. This runs before the chk_persno result is
        // checked.
        if (file.length() == 0) {
            panel.clearLink("S_REG" + REG + ".DAT dosyasının boyutu 0", 1);
            fisio.Send(".");
            System.exit(15);
        }

        if (sts > 0) {
            return sts;
        }

        int nbr = input.scanNum(input.num);
        if (nbr == 0) {
            return 8;
        }
        if (VRInfo.IsThisVirtualRegister && !VRInfo.CheckCashier(nbr)) {
            return 5;
        }
        // A supervisor number needs lck bit 4 or optAuth bit 2; otherwise it returns 1.
        if (nbr >= 800 && (input.lck & 4) == 0 && (input.optAuth & 2) == 0) {
            return 1;
        }
        lLAN.read(1, -1);
        // lLAN record 1 with status 90 or more refuses sign-on with 26.
        if (lLAN.sts >= 90) {
            return 26;
        }
        if ((ctl.ckr = lCTL.find(nbr)) == 0) {
            return 8;
        }
        // With ctl.lan below 2 the record is read again; a read below 0 switches tra.mode to 2,
        // and a key mismatch shows info 15 with "SRV" and returns 7.
        if (ctl.lan < 2) {
            tra.mode = 0;
            if (lCTL.read(ctl.ckr, 0) < 0) {
                tra.mode = 2;
            }
            if (lCTL.key != nbr) {
                stsLine.init(Mnemo.getInfo(15)).onto(15, "SRV").show(2);
                return 7;
            }
        }
        if (ctl.lan == 2) {
            tra.mode = 2;

            // With ctl.lan 2 the mode is 2, and this register's lLAN record at status 98 refuses
            // sign-on.
            if (lLAN.read(0, ctl.reg_nbr) > 0 && lLAN.sts == 98) {
                stsLine.init(Mnemo.getMenu(2)).show(2);
                return 7;
            }
        }

        // Status 1 on another register means the operator is signed on there; that register is
        // shown and 7 returned.
        if ((lCTL.sts == 1) && (lCTL.reg != ctl.reg_nbr)) {
            stsLine.init(Mnemo.getInfo(37)).upto(20, editKey(lCTL.reg, 3)).show(1);
            panel.clearLink(Mnemo.getInfo(7), 33);
            return 7;
        }
        if (lCTL.pers == 0) {
            return 7;
        }
        // A record bound to a register (reg > 0) may sign on only on that register or on the group
        // number.
        if (lCTL.sts == 0 && lCTL.reg > 0
                && lCTL.reg != ctl.grp_nbr && lCTL.reg != ctl.reg_nbr) {
            return 7;
        }
        // An active VM login skips the password check.
        if (VM.active() && VM.stateIsOK(VendingMachine.States.LOGIN_TRIGGERED)) {
        } else if ((sts = chk_passwd(Mnemo.getMenu(20))) > 0) {
            return sts;
        }
        if (nbr < 800) {
            if (lCTL.sts > 2) {
                return 24;
            }
            // An existing password is kept unless options[10] bit 1 is clear and hot_passwd
            // refuses it; then sec becomes 0 and a new one is needed.
            if (lCTL.sec > 0) {
                sec = lCTL.sec;
                if ((options[10] & 1) < 1 && hot_passwd(sec)) {
                    sec = 0;
                }
            }
            if (sec == 0) {
                // options[10] bit 1 makes a 4-digit password from date plus time, printed later;
                // otherwise the cashier chooses one, and cancelling returns 7.
                if ((options[10] & 1) > 0) {
                    sec = Integer.parseInt(editNum(ctl.date + ctl.time, 4));
                } else if ((sec = new_passwd()) < 0) {
                    return 7;
                }
            }
            if ((lPOT.blk = ckrBlock(nbr)) < 0) {
                return 7;
            }
            if (ctl.lan == 0 && netio.regckr(0, nbr, sel) == 7) {
                return 7;
            }
            DevIo.drwPulse(0);
            ctl.money = 0;
            // ind runs 1 to 4; tenders 1 and 2 add their block total to ctl.money and tenders 3
            // and 4 subtract it, and tenders the register lacks are skipped.
            for (ind = 0; (++ind) < 5; ) {
                if ((col = reg.findTnd(1, ind)) < 1) {
                    continue;
                }
                ckrRead(col, -1);
                Total tb = lREG.block[0];
                ctl.money += (ind > 2) ? -tb.total : tb.total;
            }
        } else {
            sec = lCTL.sec;
        }

        if (VM.isThisVMProcess()) {
            VM.dontPrint = true;
        }

        // dontPrintOperatorReceipts (and VM.dontPrint for the VM process) stays set until the
        // trailer is printed, then both are cleared.
        dontPrintOperatorReceipts = true;

        ctl.ckr_nbr = nbr;
        ctl.ckr_sec = sec;
        ctl.work = sec_time();

        GdRegis.set_ac_ctl(sel);
        prtTitle(20);

        prtLine.init(' ');
        // Prints two version fields side by side, at columns 0 and 20, each right-aligned to
        // column 17 within its half.
        for (ind = 0; ind < 2; ind++) {
            prtLine.onto((ind * 20), vrs_tbl[ind]);
            prtLine.upto((ind * 20) + 17, editDec(version[ind], 1));
        }
        prtLine.book(3);
        prtLine.init(' ').push("PROGRAM  VERSION: " + Struc.tr_prog_version);
        prtLine.book(3);

        if (nbr < 800) {
            EftIo.eftOpen();
            // The cashier number is stored in the lLAN table slot of the block ckrBlock gave, and
            // lLAN record 1 is rewritten.
            lLAN.tbl[lPOT.blk] = nbr;
            lLAN.rewrite(1);
        }
        prtLine.init(' ').book(2);

        lCTL.date = ctl.date;
        lCTL.tim1 = ctl.time / 100;
        // A generated password that differs from the stored one is printed so the cashier can
        // learn it.
        if (sec != lCTL.sec && (options[10] & 1) > 0) {
            prtLine.init(Mnemo.getText(73)).upto(17, editNum(sec, 4)).type((char) 2);
        }

        lCTL.reg = ctl.reg_nbr;
        lCTL.sec = ctl.ckr_sec;
        lCTL.sts = tra.code;
        lCTL.rewrite(ctl.ckr);

        tra.number = editNum(lCTL.pers, 8);
        tra.cnt = ctl.ckr_sec;
        if (tra.mode == 2) {
            prtDwide(19, Mnemo.getInfo(16));
        }

        operator_Open = true;
        GdRegis.prt_trailer(2);
        operator_Open = false;

        VM.dontPrint = false;

        dontPrintOperatorReceipts = false;

        new String();

        ErrorLog(String.valueOf(ctl.ckr_nbr) + " No'lu Kasiyer Girisi Onaylandi...");
        GdRegis.controlMIF0File();

        try
        {
            // A failed fiscal login is only logged; sign-on still succeeds.
            fpManager.Login("1", Integer.toString(ctl.ckr_nbr), Table.lCTL.text.trim());

        } catch (Exception ex) {
            ErrorLog("Kasiyer Login Olamadi !", ex);
        }


        fpManager.InitTranFile();
        MTProcesses.UpdateSpecialBarcodes();

        if (VM.active()) {
            VM.sendRequest(VM.login, VM.getSuccessLogInfo());
            if (VM.stateIsOK(VendingMachine.States.LOGIN_TRIGGERED)) {
                VM.setState(VendingMachine.States.READY_TO_SALE);
            }
        }

        return 0;
    }

    @Override
    int action4(int spc) {
        tra.mode = 0;
        int sts;
        if (ctl.mode > 0) {
            return 7;
        }
        if ((ctl.ckr = lCTL.find(ctl.ckr_nbr)) == 0) {
            return 7;
        }
        // For spc 2 a cashier must enter the password first when options[10] bit 2 is set.
        if (spc == 2 && ctl.ckr_nbr < 800 && (options[10] & 2) > 0) {
            if ((sts = chk_passwd(Mnemo.getMenu(event.dec))) > 0) {
                return sts;
            }
        }

        if (spc == 0) {
            spc = 2;
        }

        if (VM.isThisVMProcess()) {
            VM.dontPrint = true;
        }

        dontPrintOperatorReceipts = true;

        lCTL.sts = spc;
        GdRegis.set_ac_ctl(spc);
        prtTitle(21);
        // tra.who is set when a supervisor resumes a paused session; the supervisor is printed and
        // the mode becomes 2.
        if (tra.who > 0) {
            prtLine.init(Mnemo.getText(2)).upto(17, editNum(tra.who, 3));
            prtLine.book(3);
            tra.mode = 2;
            if (ctl.mode > 0) {
                ctl.mode = 0;
            }
        }

        lCTL.tim2 = ctl.time / 100;
        lCTL.rewrite(ctl.ckr);
        // Code 19 leaves tra.number as it is; other codes use the 8-digit personnel number.
        if (spc != 19) {
            tra.number = editNum(lCTL.pers, 8);
        }
        ctl.money = 0;

        operator_Close = true;
        GdRegis.prt_trailer(2);
        operator_Close = false;

        VM.dontPrint = false;

        dontPrintOperatorReceipts = false;

        if (spc == 99) {
            reg_eoday();
            return action2(4);
        }
        if (ctl.ckr_nbr < 800) {
            EftIo.eftClose();
            DevIo.drwPulse(0);
        }
        ErrorLog(String.valueOf(ctl.ckr_nbr) + " No'lu Kasiyer Cikisi Yapildi...");


        if (VM.active()) {
            VM.sendRequest(VM.logout, VM.getSuccessLogInfo());
            VM.setState(VendingMachine.States.READY_TO_LOGIN);
        }

        ctl.ckr_nbr = 0;

        panel.jrnPicture("CLOSE");

        isNewPackageExists();

        return GdTrans.tra_clear();
    }

    /**
     * When the package file at the fixed path exists, asks whether to restart. Answer 2 deletes
     * the file and exits with status 0; a failed delete is only logged, and exceptions are logged.
     */
    static void isNewPackageExists() {
        String myName = "isNewPackageExistsMethod:";
        try {
            final File newPackage = new File("/home/reg/gd90/AgentPackage.exs");
            int ret = -1;
            if (newPackage.exists()) {
                ErrorLog(myName + "New Package exists!");
                ret = panel.clearLink("Yeni Paket Var! \n Kasa Yeniden Baslatilsin mi?", 3, true);

                if (ret == 2) {
                    if (newPackage.delete()) {
                        ErrorLog(myName + newPackage.getName() + " is deleted!");

                        System.exit(0);

                    } else {
                        ErrorLog(myName + newPackage.getName() + " Delete operation is failed.");
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLog(myName + ex.toString());
        }

    }

    @Override
    int action5(int spc) {
        int nbr, ind, rec, who;
        // ctl.ckr still points at the paused cashier, so lCTL.key below is that cashier's number.
        lCTL.read(ctl.ckr, -1);
        if (spc > 0) {

            // On GMP3 the fiscal unit must be in STATE_MONITOR to pause; otherwise the key becomes
            // 11 and it returns 5.
            if (Util.isGMP3) {
                OKCFiscalPrinter.TransactionInfo ti = fpManager.GetLastTransactionInfo();
                if (!ti.TransactionState.equalsIgnoreCase("STATE_MONITOR")) {
                    input.key = 11;
                    return 5;
                }
            }
            // This flag stays set through the pause and is cleared only on a normal resume below.
            dontPrintOperatorReceipts = true;
            GdRegis.set_ac_ctl(spc);
            prtTitle(event.dec);
            tra.tim = sec_time();
            prtLine.init(' ').book(2);
            GdRegis.set_trailer();
            prtLine.book(3);

            tra.number = editNum(lCTL.pers, 8);
            Itmdc.IDC_write('F', 0, 0, tra.number, tra.cnt, tra.amt);
            tblWrite();
            panel.dspSymbol("");
            panel.jrnPicture("PAUSE");
            ctl.ckr_nbr = 0;

        } else {
            nbr = lCTL.key;
            if ((ind = chk_persno(input.num)) > 0) {
                return ind;
            }
            who = input.scanNum(input.num);
            if (who >= 800) {
                if ((rec = lCTL.find(who)) < 1) {
                    return 8;
                }
                if ((input.lck & 4) == 0 && (input.optAuth & 2) == 0) {
                    return 1;
                }
                // Here lCTL holds the supervisor's record, so get_passwd and the comparison use
                // the supervisor's password.
                if (lCTL.sec > 0) {
                    if ((ind = get_passwd()) > 0) {
                        return ind;
                    }
                    if (lCTL.sec != input.scanNum(input.num)) {
                        return 8;
                    }
                }
                tra.who = who;
                ctl.sup = rec;
                // event.alt becomes the next menu position after a supervisor takes over.
                event.nxt = event.alt;
            } else if (who != nbr) {
                return 8;
            } else {
                if ((ind = get_passwd()) > 0) {
                    return ind;
                }
                // The cashier's entry is checked against the session password in ctl.ckr_sec, not
                // the stored lCTL.sec.
                if (ctl.ckr_sec != input.scanNum(input.num)) {
                    return 8;
                }
            }
            ctl.ckr_nbr = nbr;
            // The time since tra.tim, set when pausing, is added to register total 9.
            accumReg(9, 2, 1, sec_diff(tra.tim));
            if (who >= 800) {
                return action4(0);
            }
            tra.code = 1;

            operator_Lock = true;
            GdRegis.prt_trailer(1);
            operator_Lock = false;

            dontPrintOperatorReceipts = false;

            panel.innerVoice(11);


            new String();
        }
        return 0;
    }

    @Override
    int action6(int spc) {
        if (ctl.mode > 0) {
            return 7;
        }
        lCTL.read(ctl.ckr, -1);
        int sts;
        if ((sts = chk_passwd(Mnemo.getMenu(event.dec))) > 0) {
            return sts;
        }
        int sec;
        if ((sec = new_passwd()) < 0) {
            return 7;
        }

        GdRegis.set_ac_ctl(spc);
        prtTitle(event.dec);
        lCTL.sec = sec;
        lCTL.rewrite(ctl.ckr);

        tra.code = spc;
        tra.number = editNum(ctl.ckr_nbr, 3);
        tra.cnt = ctl.ckr_sec = sec;
        return GdRegis.prt_trailer(2);
    }

    @Override
    int action7(int spc) {
        int sts, blk;
        int nbr = 0;
        int sec = 0;
        if (input.key == 0) {
            // tic is cut to 0..3, and the poll goes on only when the value is 1.
            input.tic &= 3;
            if (input.tic != 1) {
                return 0;
            }

            GdMaint.hot_maint();
            if (ctl.lan == 0) {
                nbr = netio.eodPoll(ctl.reg_nbr);
            }
            lLAN.read(1, -1);
            // At status 90 or more only a positive polled number goes on; below 90 the number must
            // be 800 or more.
            if (lLAN.sts >= 90) {
                stsLine.init(Mnemo.getMenu(18)).show(2);
                if (nbr < 1) {
                    return 0;
                }
            } else if (nbr < 800) {
                return 0;
            }
            ctl.ckr_nbr = nbr;
            return 160;
        } else if (input.key == 160) {
            tra.slip = 1;
        } else if (ctl.lan > 0) {
            return 16;
        } else if (spc > 0) {
            dspLine.init(Mnemo.getMenu(18));
            return 0;
        } else if ((sts = chk_persno(input.num)) > 0) {
            return sts;
        } else if ((nbr = input.scanNum(input.num)) == 0) {
            return 8;
        } else if ((ctl.ckr = lCTL.find(nbr)) == 0) {
            return 8;
        } else {
            // Supervisors (above 799) need lck bit 4 and a readable record; a cashier whose status
            // is 0 is refused with 7.
            if (nbr > 799) {
                if ((input.lck & 4) == 0) {
                    return 1;
                }
                if (lCTL.read(ctl.ckr, 0) < 1) {
                    return 16;
                }
            } else if (lCTL.sts == 0) {
                return 7;
            }
            if (lCTL.sec > 0) {
                if ((sts = get_passwd()) > 0) {
                    return sts;
                }
                if (input.scanNum(input.num) != lCTL.sec) {
                    return 8;
                }
            }
            ctl.ckr_nbr = nbr;
            // 9999 marks a manual report so action2 below gets 2 instead of 3.
            sec = 9999;
        }

        tr_eodinprogress = true;
        z_reportInProgress = true;

        // The Z data is written before the block and report steps below, even when lLAN.sts is 90
        // or more.
        ZInfoWriter.WriteZToDC(true);

        blk = ckrBlock(nbr);
        lPOT.blk = blk;
        // The Z receipt, payment-terminal order and reg_eoday counter step run only while lLAN.sts
        // is below 90.
        if (lLAN.sts < 90) {
            tra.mode = 9;
            tra.code = 99;
            if (Basis.fpManager == null) {
                prtTitle(18);
            }
            EftIo.eftOrder(0L);
            GdRegis.prt_trailer(2);
            reg_eoday();
        }
        z_reportInProgress = false;
        ctl.ckr_nbr = 0;
        return action2((sec <= 0) ? 3 : 2);
    }

    @Override
    int action8(int spc) {
        int sel = spc > 0 ? 0 : input.scanKey(input.num);
        if (spc > 0) {
            tra.code = spc;
            dspLine.init(Mnemo.getMenu(tra.head = event.dec));
            return 0;
        } else if (sel == 0) {
            return 8;
        }
        int sts = netio.declare(sel, ctl.ckr_nbr, tra.code);
        if (sts != 0) {
            return sts;
        }
        prtTitle(tra.head);
        dspLine.init(Mnemo.getText(3)).onto(14, editKey(sel, 3));
        prtLine.init(dspLine.toString()).book(3);
        return GdRegis.prt_trailer(2);
    }

    @Override
    int action9(int spc) {
        int ind = -1;
        int sts;
        // lna is 0 when ctl.lan is below 3 and -1 otherwise, and is passed to every record read
        // and report below.
        int lna = (ctl.lan < 3) ? 0 : -1;
        int sc05 = reg.findTnd(0, 5);

        if (ctl.lan == 2) {
            return 7;
        }

        if (sc05 > 0) {
            ind = 0;
            while ((sts = lCTL.read((++ind), lna)) > 0) {
                if (lCTL.key < 1 || lCTL.key > 799) {
                    continue;
                }
                // Only cashiers 1 to 799 with status 1 or 2 are checked; one with no transactions
                // on tender 5 stops the run with 7.
                if (lCTL.sts < 1 || lCTL.sts > 2) {
                    continue;
                }
                if (lna < 0) {
                    if ((lPOT.blk = ckrBlock(lCTL.key)) < 0) {
                        continue;
                    }
                } else if (netio.regckr(lna, lCTL.key, 28) > 0) {
                    continue;
                }
                // A failed tender read ends the check loop without an error.
                if (ckrRead(sc05, lna) < 1) {
                    break;
                }
                Total tb = lREG.block[0];
                if (tb.trans <= 0) {
                    stsLine.init(Mnemo.getText(1)).upto(20, editNum(lCTL.key, 3)).show(2);
                    panel.clearLink(Mnemo.getMenu(28), 1);
                    return 7;
                }
            }
            if (sts < 0) {
                return 16;
            }
        }

        if (ctl.lan < 3) {
            panel.display(1, Mnemo.getMenu(0));
            ind = 0;
            while ((sts = lLAN.read((++ind), lna)) > 0) {
                if (lLAN.type != 'R' && lLAN.type != 'C') {
                    continue;
                }
                if (lLAN.key == ctl.reg_nbr) {
                    continue;
                }
                if (lLAN.sts >= 90) {
                    continue;
                }
                // A register with no cashier and no date counts as inactive and gets code spc; any
                // other gets 28.
                boolean bInactive = lLAN.ckr == 0 && lLAN.date == 0;
                int sts1 = netio.declare(lLAN.key, ctl.ckr_nbr, bInactive ? spc : 28);
                if (sts1 > 0) {
                    return sts1;
                }
            }
            if (sts < 0) {
                return 16;
            }

            ind = 0;
            while ((sts = lLAN.read((++ind), lna)) > 0) {
                if (lLAN.type != 'R' && lLAN.type != 'C') {
                    continue;
                }
                if (lLAN.key == ctl.reg_nbr) {
                    continue;
                }
                if (lLAN.sts >= 90) {
                    continue;
                }
                // mon.lan99 holds the register's index while the wait with code 132 is shown; a
                // register still below status 90 afterwards returns 23.
                mon.lan99 = ind;
                stsLine.init(Mnemo.getInfo(37)).upto(20, editKey(lLAN.key, 3));
                panel.clearLink(stsLine.toString(), 132);
                mon.lan99 = 0;
                if (lLAN.sts < 90) {
                    return 23;
                }
            }
            if (sts < 0) {
                return 16;
            }
        }

        ind = -1;
        while ((++ind) < eod.length) {
            if ((spc = eod[ind].ac) == 0) {
                continue;
            }
            int typ = eod[ind].type;
            // Report types above 3 are printed as type 0.
            if (typ > 3) {
                typ = 0;
            }
            // Codes 19 and 21 print one report per cashier 1 to 799 whose status is neither 0 nor
            // 19, using that cashier's block.
            if (spc == 19 || spc == 21) {
                ctl.ckr = 0;
                while (lCTL.read((++ctl.ckr), lna) > 0) {
                    if (lCTL.key == 0 || lCTL.key > 799) {
                        continue;
                    }
                    if (lCTL.sts == 0 || lCTL.sts == 19) {
                        continue;
                    }
                    lPOT.blk = ckrBlock(lCTL.key);
                    eod_print(spc, lna, typ);
                }
            } else if (eod[ind].sel == 'S') {
                int rec = 0;
                while (lLAN.read((++rec), lna) > 0) {
                    if (lLAN.type != 'R' || lLAN.ckr == 0) {
                        continue;
                    }
                    if (lLAN.sts <= 90) {
                        continue;
                    }
                    eod_print(spc, lLAN.key, typ);
                }
            } else {
                eod_print(spc, lna, typ);
            }
            // With lna 0, a ctl.lan that is now above 0 stops the run with 16 after the current
            // report.
            if (lna == 0 && ctl.lan > 0) {
                return 16;
            }
        }
        spc = 99;
        GdRegis.set_ac_ctl(spc);
        tra.mode = 9;
        prtTitle(18);
        EftIo.eftOrder(0);
        // action4(99) signs off, runs reg_eoday and returns the value of action2(4).
        return action4(spc);
    }
}
