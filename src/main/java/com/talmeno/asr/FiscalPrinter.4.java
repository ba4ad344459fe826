package com.talmeno.asr;
import java.io.IOException;
import java.util.ArrayList;

abstract class FiscalPrinter extends Util {

    /* @summary Exception for OKC error operation
     */
    static class OKCException extends Exception {
        /**
         * False unless set by whoever raises the exception.
         */
        public boolean AbortTransactionNeeded = false;

        public OKCException() {}

        public OKCException(String message) {
            super(message);
        }
    }

    public DataPacket receivedPacket = null;
    public DataPacket tempReceivedPacket = null;
    /**
     * Shared by all instances and -1 until set. printBlockMessage splits the queue only when this
     * is positive.
     */
    public static int documentType = -1;
    public static int readTimeout = 12000;

    // COMMANDS
    private static int CMD_TENDER = 0x40, CMD_ENDFISCALRECEIPT = 0x50, CMD_ENDFISCALDOCUMENT = 0x51, CMD_ENDNONFISCAL = 0x72,
            CMD_GETVATDISTRIBUTIONBYDEPARTMENT = 0x28, CMD_DISPLAYCUSTOMERMESSAGE = 0xC4,
            CMD_SETRECEIPTLIMIT = 0xC5, CMD_READUSERCERTIFICATE = 0xBF, CMD_SETVAT = 0xA0,CMD_SETFOODVAT = 0xC8,
            CMD_GETVAT = 0xA1, CMD_SETVATTABLE = 0xB8, CMD_GETVATTABLE = 0xB9, CMD_SETDEPARTMENTINFO = 0xBA,
            CMD_OPENCASHDRAWER = 0xA3,CMD_CHECKDRAWER=0xA4;

    /**
     * Shared queue of receipt messages that printBlockMessage sends as 42-byte blocks.
     */
    static ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage = new ArrayList<OKCFiscalPrinter.PrintRecMessageInfo>();

    /**
     * Wall-clock stopwatch in milliseconds, started at construction and restarted by reset().
     */
    class Timer {
        long t = 0;
        public Timer() {
            reset();
        }
        public long elapsed() {
            return System.currentTimeMillis() - t;
        }
        public void reset() {
            t = System.currentTimeMillis();
        }
    }


    private void printBlockMessage(ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage, int reaminingLines) throws Exception {
        int ret = -1;
        // The count comes from the static list, while entries are read from and removed from the
        // argument.
        int count = FiscalPrinter.blockMessage.size();

        if (count == 0) {
            return;
        }

        // The queue is split in two only inside an open document (documentType > 0) whose
        // remaining line count is smaller than the queue. First as many messages as fit are sent,
        // then the rest.
        if (FiscalPrinter.documentType > 0 && reaminingLines > 0
                && count > reaminingLines) {
            // Each message takes a 42-byte slot at offset i * 42, so 3 messages need 126 bytes and
            // the third starts at 84. A shorter message, or one whose copy throws, leaves zero
            // bytes in its slot.
            byte[] blockArr = new byte[reaminingLines * 42];
            for (int i = 0; i < reaminingLines; i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                }//TODO exception ?
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                // Entries leave the front of the list only after the printer accepts a block
                // (return 0). The second block again reads from index 0.
                for(int i=0; i < reaminingLines; i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
            blockArr = new byte[(count - reaminingLines) * 42];
            for (int i = 0; i < (count - reaminingLines); i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                } //TODO exception ?
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                for(int i = 0; i < (count - reaminingLines); i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            byte[] blockArr = new byte[count * 42];
            for (int i = 0; i < count; i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                }
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                for(int i = 0; i < count; i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /*
     * Registers a Total Event Eg : Payments, discounts
     */
    public int PrintRecTotal(double paymentCost, String paymentName, int paymentType, String CurType,
                             double CurAmt, boolean dontFinish, byte paymentNameType, int foreignCurrencyCode) throws Exception {

        byte[] myArr = new byte[1024];
        // A refund larger than the open balance is clamped to the balance: with a balance of 50,
        // -80 becomes 50. The sign is then dropped, so the printer always gets a non-negative
        // amount.
        if(paymentCost < 0 && -paymentCost > getTransactionBalance()){
            paymentCost = getTransactionBalance();
        }
        paymentCost = (paymentCost < 0) ? -paymentCost : paymentCost;
        CurAmt = (CurAmt < 0) ? -CurAmt : CurAmt;
        // Caller tender codes are remapped: 9999 to 3, 2 to 9 and 3 to 2. dontFinish forces 7 only
        // when the type is none of these three.
        if (paymentType == 9999) {
            paymentType = 3;
        } else if (paymentType == 2) {
            paymentType = 9;
        } else if (paymentType == 3) {
            paymentType = 2;
        }else if(dontFinish)
        {
            paymentType = 7;
        }
        OKCFiscalPrinter.PrintRecTotalInfo prti = (OKCFiscalPrinter.PrintRecTotalInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecTotalInfo.class);
        // The cast to long truncates any fractional part of the amount.
        prti.Tender.setValue((long) paymentCost);
        prti.PrintOptions.setValue(paymentNameType);
        prti.Text.setValue(paymentName);
        prti.TenderType.setValue(paymentType);
        prti.CashBackType.setValue(0);
        LogManager.ErrorLog("Tender Type : "+ prti.TenderType.value);

        myArr = prti.getBytes();
        int iResponse = 0;
        int status = -1;
        iResponse = sendPacketOnSecureMode(CMD_TENDER, myArr, myArr.length);

        if (iResponse != 0) { error(1); return -1; }

        tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_TENDER, 23);
        status = receivedPacket.getPacketStatus();
        if (status != 0) {
            // On status 5, a successful discrepancy check ends the tender with 0. Otherwise the
            // packet read for this tender is restored, so its error code is the one reported.
            if(status == 5)
            {
                if(CheckTransactionDiscrepancy((long) paymentCost) == 1)
                    return 0;
                else{
                    receivedPacket = tempReceivedPacket;
                }

            }
            int tempErrorCode = receivedPacket.getErrorCode();
            // A false result means the printer and the register still agree on the balance, so the
            // status 5 error is not raised.
            if(!AnyErrorTenderStage(paymentCost, status)){
                LogManager.ErrorLog("Odeme asamasinda printer ve kasa uyusmazligi engellendi...");
                return 0;
            }
            error(tempErrorCode);

        }
        return 0;
    }

    /**
     * Returns true when the tender error must still be raised. Only status 5 can be held back, and
     * never when documentType is -2 or 2.
     */
    private boolean AnyErrorTenderStage(double paymentCost, int status) {
        if(status != 5) return true;

        if(documentType == -2 || documentType == 2){
            return true;
        }

        OKCFiscalPrinter.TransactionInfo ti = null;
        double paymentsTotal = 0;
        int timeout = 60 * 1000;
        Timer t = new Timer();
        try {
            t.reset();
            // Polls back to back with no pause for up to 60 seconds until transaction info is
            // returned. If none comes, the error is raised.
            do { ti = GetLastTransactionInfo(); }
            while (ti == null && t.elapsed() < timeout);

            if(ti == null){
                return true;
            }
            paymentsTotal = Double.parseDouble(ti.BalanceDue);
        } catch (Exception e) {
            LogManager.ErrorLog("Tender Stage - Get Last Transaction Error.." + e);
        }

        // The error is kept back only when the printer's balance due plus this payment equals
        // Struc.tra.bal exactly, as doubles. For example, 20 due plus 30 paid against a balance of
        // 50 returns false. If parsing fails, paymentsTotal stays 0.
        if(paymentsTotal + paymentCost != Struc.tra.bal){
            return true;
        }
        else
            return false;

    }

    /*
     * Ends a Fiscal Receipt
     *
     * boolean sendEndReceipt : if false, get last transaction and send propper end command
     * returns: ErrorCode
     */
    public int EndFiscalReceiptOrDocument(boolean sendEndReceipt) throws Exception {// Fiscal=80, FiscalDocument=81, Nonfiscal=114
        int iResponse = 0;
        int status = 0;
        byte[] data = {};
        int CMD = CMD_ENDFISCALRECEIPT;
        String transactionType = "";

        // The end command follows the last transaction. Catalog, diplomatic, return and invoice
        // documents use CMD_ENDFISCALDOCUMENT, a nonfiscal state uses CMD_ENDNONFISCAL, and
        // anything else CMD_ENDFISCALRECEIPT. Without transaction info, nothing is sent and -1 is
        // returned.
        if(!sendEndReceipt) {
            OKCFiscalPrinter.TransactionInfo ti = GetLastTransactionInfo();

            if(ti == null) {
                return -1;
            }

            transactionType = ti.TransactionType;
            if("CATALOG".equalsIgnoreCase(transactionType) || "DIPLOMATIC".equalsIgnoreCase(transactionType) || "RETURN".equalsIgnoreCase(transactionType) || "INVOICE".equalsIgnoreCase(transactionType)) {
                CMD = CMD_ENDFISCALDOCUMENT;
            } else if("STATE_NONFISCAL".equalsIgnoreCase(ti.TransactionState)) {
                CMD = CMD_ENDNONFISCAL;
            }
        }

        // Returns 0 once a response is read. A non-zero packet status goes to error().
        iResponse = sendPacketBothServiceModeSecureMode(CMD, data, data.length);
        if ( iResponse != 0) { return -1; }
        receivedPacket = (DataPacket) readPort(CMD, 561);
        status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        if (status != 0) { error(receivedPacket.getErrorCode()); }
        return 0;
    }

    /**
     * Opens a CashDrawer
     * parameters: CashDrawer id
     */
    public int OpenCashDrawer(int drawer) throws Exception {
        return OpenCashDrawer(drawer,0);
    }


    /*
     * Opens a CashDrawer, retrying while the printer reports the drawers as closed
     *
     * parameters: CashDrawer id, number of attempts already made
     */
    public int OpenCashDrawer(int drawer,int tryCount) throws Exception {
        int iResponse = 0;
        int status = -1;
        // The drawer id is added to 0x32, so drawer 2 sends 0x34. Ids -1 and 0 give 0x31 and 0x32,
        // which are both replaced by 0x33, the same byte as drawer 1.
        byte[] data = { (byte) (0x32 + drawer) };
        if (data[0] == 0x31 || data[0] == 0x32) {
            data[0] = 0x33;
        }

        LogManager.ErrorLog("OPEN CASH DRAWER:DATA:",data);

        iResponse = sendPacketBothServiceModeSecureMode(CMD_OPENCASHDRAWER, data,
                data.length);
        if ( iResponse != 0) { error(1); return -1; }
        receivedPacket = (DataPacket) readPort(CMD_OPENCASHDRAWER, 9);
        status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        if (status != 0) { error(receivedPacket.getErrorCode()); }

        byte[] myArr = receivedPacket.getData();

        if(myArr[0] == 0x31){
            LogManager.ErrorLog("OPEN CASH DRAWER : All Drawers Opened !");
        }
        else if (myArr[0] == 0x30){
            LogManager.ErrorLog("OPEN CASH DRAWER : All Drawers Closed !");
            // While the reply reports all drawers closed, the command is re-sent with tryCount
            // raised. From 0 this allows up to three retries, four sends in all. The result of a
            // retry is not used, and 0 is always returned.
            if(tryCount <= 2){
                tryCount++;
                this.OpenCashDrawer(drawer,tryCount);
            }
        }

        return 0;
    }


    /*
     * Opens CashDrawer 2
     *
     * parameters: none
     */
    public int OpenCashDrawer() throws Exception {
        return OpenCashDrawer(2);
        
    }
    public int checkDrawer() throws OKCException {
        try
        {
            int iResponse = 0;
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CHECKDRAWER, null, 0);
            if (iResponse != 0) { return iResponse; }
            receivedPacket = (DataPacket) readPort(CMD_CHECKDRAWER,8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the read threw an IOException, this status comes from whatever receivedPacket held
        // before.
        if (receivedPacket.getPacketStatus() != 0) { return receivedPacket.getPacketStatus(); }
        return 0;
    }
    public boolean getDrawerOpened() throws OKCException {
        int status=1;
        int ret= checkDrawer() ;
        if(ret!=0)
        {
            byte []prtStatus;
            try
            {
                // Fallback when the drawer query fails: a status query is read, and a first data
                // byte of 0 counts as open.
                status=GetStatusFCU(2);
                prtStatus=receivedPacket.getData();

                if(prtStatus[0]!=0)
                    return false;
                else
                    return true;
            }
            catch (Exception e) {
                return false;
            }
        }

        byte []prtStatus=receivedPacket.getData();
        // Bit 0 of the first status byte set means the drawer is open.
        if ((prtStatus[0] & 1) > 0)
            return true;
        else
            return false;
    }


    /*
     * Executes a Start of Day command
     *
     * parameters: none
     * results: ErrorCode
     */
    public int StartOfDay() {
        return ASROperations.StartOfDay();
    }
    
    public int StartOfDay(int executionType) {
    	return ASROperations.StartOfDay(executionType);
    }

    
    /*
     * Sets up the VAT rates available
     *
     * parameters: Array of VAT Rates.
     * results: ErrorCode
     */
    public int SetVATRates(short[] vatRates) {
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETVATTABLE;
        // The whole request is rebuilt and re-sent while the printer answers with a non-zero
        // status. A failed send or an exception leaves status unchanged, so on the first pass the
        // loop ends. The method always returns 0.
        do {
            try {
                OKCFiscalPrinter.SetVatRatesInfo svti = (OKCFiscalPrinter.SetVatRatesInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetVatRatesInfo.class);
                svti.vatRates.setValue(vatRates);
                // Cp858 is a single-byte code page, so the text length equals the byte count
                // passed.
                iResponse = sendPacketBothServiceModeSecureMode(cmd, svti.getText().getBytes("Cp858"), svti.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }


    /*
     * Gets the defined VAT indexes
     *
     * parameters: none returns : VATInfo object
     */
    public OKCFiscalPrinter.VATInfo GetVATIndexes() throws Exception {
        OKCFiscalPrinter.VATInfo vi = null;
        try {
            // Returns null when the send fails or the printer reports a non-zero status.
            if (sendPacketBothServiceModeSecureMode(CMD_GETVATTABLE, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVATTABLE, 9);
            vi = (OKCFiscalPrinter.VATInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.VATInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return vi;
    }

    /*
     * Sets up the VAT rates available
     *
     * parameters: Array of VAT Rates. Array of VAT Names.
     * results: ErrorCode
     */
    public int SetVATRates(short[] vatRates, String[] vatNames) {
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETVAT;
        // Same retry rule as SetVATRates(short[]): repeats only while the printer reports a
        // non-zero status.
        do {
            try {
                OKCFiscalPrinter.SetVatRatesAndNamesInfo svi = (OKCFiscalPrinter.SetVatRatesAndNamesInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetVatRatesAndNamesInfo.class);
                svi.vatRates.setValue(vatRates);
                svi.vatNames.setValue(vatNames);
                iResponse = sendPacketBothServiceModeSecureMode(cmd,svi.getText().getBytes("Cp858"), svi.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }


    /*
     * Sets up the VAT used for food card payments
     *
     * parameters: calculated VAT index, VAT value
     * results: ErrorCode
     */
    public int SetFoodPaymentVatRates(short vatCalculated, short vatValue) {
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETFOODVAT;
        // Same retry rule as the other setters. The configuration type is always sent as "0".
        do {
            try {

                OKCFiscalPrinter.FoodCardPaymentVatInfo foodCardPaymentVatInfo = (OKCFiscalPrinter.FoodCardPaymentVatInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.FoodCardPaymentVatInfo.class);
                foodCardPaymentVatInfo.ConfigurationType.setValue("0");
                foodCardPaymentVatInfo.CalculatedVatIndex.setValue(vatCalculated);
                foodCardPaymentVatInfo.VatValue.setValue(vatValue);

                iResponse = sendPacketBothServiceModeSecureMode(cmd, foodCardPaymentVatInfo.getText().getBytes("Cp858"), foodCardPaymentVatInfo.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }

                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }

    /*
     * Gets the defined VAT indexes with Departments
     *
     * parameters: none returns : VATInfo object
     */
    public OKCFiscalPrinter.VATInfo GetVATIndexesWithDepartments() throws Exception {
        OKCFiscalPrinter.VATInfo vi = null;
        try {
            // Returns null when the send fails or the printer reports a non-zero status.
            if (sendPacketBothServiceModeSecureMode(CMD_GETVAT, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVAT, 9);
            vi = (OKCFiscalPrinter.VATInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.VATInfo.class, receivedPacket.data);
        } catch ( IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }

        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return vi;
    }

    public OKCFiscalPrinter.GetVATDistributionByDepartment GetVATDistributionByDepartment() throws Exception {
        OKCFiscalPrinter.GetVATDistributionByDepartment gvdbd = null;
        try {
            // Sent in secure mode only, unlike the other queries here. Returns null on a failed
            // send or a non-zero status.
            if (sendPacketOnSecureMode(CMD_GETVATDISTRIBUTIONBYDEPARTMENT, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVATDISTRIBUTIONBYDEPARTMENT, 9);
            gvdbd = (OKCFiscalPrinter.GetVATDistributionByDepartment) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetVATDistributionByDepartment.class, receivedPacket.data );
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }

        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return gvdbd;
    }

    public int DisplayCustomerMessage(String CustomerLine1, String CustomerMessage1) throws Exception {
        int status = 0;
        OKCFiscalPrinter.DisplayCustomerMessage dcm = null;
        try {
            dcm = (OKCFiscalPrinter.DisplayCustomerMessage) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.DisplayCustomerMessage.class);
            dcm.CustomerLine.setValue(CustomerLine1);
            dcm.CustomerMessage.setValue(CustomerMessage1);
            // The send result is not checked. The response is read either way, and its packet
            // status is returned.
            sendPacketBothServiceModeSecureMode(CMD_DISPLAYCUSTOMERMESSAGE, dcm.getBytes(), dcm.getBytes().length);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        try {
            receivedPacket = (DataPacket) readPort(CMD_DISPLAYCUSTOMERMESSAGE, 9);
            status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        } catch (IOException ex) {
            ex.printStackTrace();
            LogManager.ErrorLog(ex);
        }
        if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
        return status;
    }

    public int SetReceiptLimit(String receiptLimit, String effectiveDate) throws Exception {
        int status = 0;
        OKCFiscalPrinter.SetReceiptLimit srl = null;
        try {
            srl = (OKCFiscalPrinter.SetReceiptLimit) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetReceiptLimit.class);
            srl.ReceiptLimit.setValue(receiptLimit);
            srl.EffectiveDate.setValue(effectiveDate);
            // The send result is not checked. The response is read either way, and its packet
            // status is returned.
            sendPacketBothServiceModeSecureMode(CMD_SETRECEIPTLIMIT, srl.getText().getBytes("Cp858"), srl.getText().length());
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        try {
            receivedPacket = (DataPacket) readPort(CMD_SETRECEIPTLIMIT, 9);
            status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        } catch (IOException ex) {
            ex.printStackTrace();
            LogManager.ErrorLog(ex);
        }
        if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
        return status;
    }

    public int ReadUsrCertificate() throws Exception {
        int iResponse = 0;
        int status = 0;
        byte[] data = {};
        // readTimeout is static and shared by every instance. It is raised to 20000 ms for the
        // certificate read and put back before returning.
        int tempTimeout = readTimeout;
        readTimeout = 20000;
        iResponse = sendPacketBothServiceModeSecureMode(CMD_READUSERCERTIFICATE, data, data.length);
        if ( iResponse != 0) { readTimeout = tempTimeout; return iResponse; }

        try { receivedPacket = (DataPacket) readPortGMP3(CMD_READUSERCERTIFICATE, 9, "Cert.cer"); }
        catch (IOException e) { e.printStackTrace(); }
        status = receivedPacket.getPacketStatus();
        if (status != 0) { error(receivedPacket.getErrorCode()); }
        readTimeout = tempTimeout;
        return status;
    }

    public int SetDepartmentInfo(short[] deptVATRates, String[] deptNames) {
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETDEPARTMENTINFO;
        // Same retry rule as the other setters: repeats only while the printer reports a non-zero
        // status.
        do {
            try {
                OKCFiscalPrinter.SetDepartmentInfo sdi = (OKCFiscalPrinter.SetDepartmentInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetDepartmentInfo.class);
                sdi.DeptVATRates.setValue(deptVATRates);
                sdi.DeptNames.setValue(deptNames);
                iResponse = sendPacketBothServiceModeSecureMode(cmd, sdi.getText().getBytes("Cp858"), sdi.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }

}
