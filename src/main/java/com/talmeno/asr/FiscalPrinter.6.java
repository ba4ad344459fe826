package com.talmeno.asr;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Each command sends a packet and then reads the response for the same command code.
 * receivedPacket always holds the most recent response and is overwritten by the next command.
 */
abstract class FiscalPrinter extends Util {

    static class OKCException extends Exception {

        /**
         * Starts false; code that throws this exception can set it to signal that the transaction
         * must be aborted.
         */
        public boolean AbortTransactionNeeded = false;

        public OKCException() {
        }

        public OKCException(String message) {
            super(message);
        }
    }

    /**
     * cihazın okuması gereken veriyi tutmak için kullanılır.
     */
    public DataPacket receivedPacket = null;

    /**
     * cihazın okuması gereken veriyi tutmak için kullanılır.
     */
    public DataPacket tempReceivedPacket = null;

    /**
     * Static, so the current document type is shared by all printer instances. -1 means none is
     * set.
     */
    public static int documentType = -1;

    /**
     * Read timeout shared by all instances; EKU dump and EOD raise it to 60000 for one read.
     */
    public static int readTimeout = 12000;

    private static int CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER = 0x94;

    private static int CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS = 0x95;

    private static int CMD_GET_PRINTER_STATUS = 0xA7;

    private static int CMD_EJ_COPY = 0x65;

    private static int CMD_EKU_DUMP = 0xDB;

    private static int CMD_SERVICE_MODE_CHANGE_PIN = 0x85;

    private static int CMD_LOGIN = 0xB0;

    private static int CMD_LOGOUT = 0xB1;

    private static int CMD_ADD_USER = 0xB3;

    private static int CMD_DELETE_USER = 0xB4;

    private static int CMD_CHANGE_USER_PASS = 0xB2;

    private static int CMD_CASHIER_PASS_CHANGED = 0xC3;

    private static int CMD_EFTEOD = 0x46;

    private static int CMD_EFTTOTAL = 0x47;

    private static int CMD_EFTVOIDTENDER = 0x48;

    private static int CMD_EFTSECONDCOPY = 0x49;

    private static int CMD_EFTLOYALITYINFO = 0x96;

    private static int CMD_EFT_PERMISSION = 0x4F;

    private static int CMD_REBOOT = 0xC6;

    /**
     * <p>
     * <b>Cihaza yeniden başlatma komutu gönderir.</b>
     * </p>
     */
    public void rebootOKC() throws Exception {
        OKCFiscalPrinter.TransactionInfo tInfo = null;
        byte[] data = new byte[]{};

        LogManager.ErrorLog("OKC reboot ediliyor");
        // Only sends the command with an empty payload; no response is read afterwards.
        sendPacketBothServiceModeSecureMode(CMD_REBOOT, data, 0);
    }

    /**
     * <p>
     * <b>Cihazda açık belge veya fişin olup olmadığını kontrol eder.</b>
     * </p>
     */
    public boolean isOpenedDocumentExist() throws Exception {
        OKCFiscalPrinter.TransactionInfo info = null;
        // Retries with no limit until GetLastTransactionInfo returns non-null.
        do {
            info = GetLastTransactionInfo();
        } while (info == null);
        // Any state other than STATE_MONITOR, compared case-insensitively, counts as an open
        // document.
        return !"STATE_MONITOR".equalsIgnoreCase(info.TransactionState);
    }

    /**
     * <p>
     * <b>Cihaza durum alma komutu gönderir.</b>
     * </p>
     */
    public OKCFiscalPrinter.PrinterStatusInfo GetPrinterStatus() throws Exception {
        // Reports device errors through error() by default.
        return GetPrinterStatus(true);
    }

    /**
     * <p>
     * <b>Cihaza durum alma komutu gönderir.</b>
     * </p>
     *
     * @param toError
     */
    public OKCFiscalPrinter.PrinterStatusInfo GetPrinterStatus(boolean toError) throws Exception {

        OKCFiscalPrinter.PrinterStatusInfo psInfo = null;
        try {
            byte[] data = new byte[]{};
            if (sendPacketBothServiceModeSecureMode(CMD_GET_PRINTER_STATUS,
                    data, 0) != 0) {
                return null;
            }

            receivedPacket = (DataPacket) readPort(CMD_GET_PRINTER_STATUS, 8);
            psInfo = (OKCFiscalPrinter.PrinterStatusInfo) Util.okc.getFiscalSingletonObject(
                    OKCFiscalPrinter.PrinterStatusInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A non-zero packet status always yields null. toError only decides whether error() is
        // called first.
        if (receivedPacket.getPacketStatus() != 0) {

            if (toError) {
                error(receivedPacket.getErrorCode());
            }
            return null;
        }
        return psInfo;
    }

    public int PrintCopyEJAndEKUDump(String startPoint, String start, String endPoint,
            String end, char type, boolean commandType)
            throws Exception {

        // commandType true selects the EJ copy command; false selects the EKU dump.
        int cmd = commandType ? CMD_EJ_COPY : CMD_EKU_DUMP;
        LogManager.ErrorLog(
                "PrintCopyEJAndEKUDump : " + type + ", start : " + start + ", end : " + end
                + ", commandType : " + cmd);
        OKCFiscalPrinter.EJCopyEKUDumpInfo ejci = (OKCFiscalPrinter.EJCopyEKUDumpInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EJCopyEKUDumpInfo.class);
        ejci.Type.setValue(type);
        ejci.StartPoint.setValue(startPoint);
        ejci.Start.setValue(start);
        ejci.EndPoint.setValue(endPoint);
        ejci.End.setValue(end);
        LogManager.ErrorLog("PrintCopyEJAndEKUDump:Text:" + ejci.getText());

        int iResponse = 0;

        // Cp858 is a single-byte code page, so the character count of the text equals the encoded
        // byte count passed as the length.
        iResponse = sendPacketBothServiceModeSecureMode(cmd, ejci.getText().getBytes("Cp858"), ejci.getText().length());

        if (iResponse != 0) {
            return -1;
        }

        // readTimeout is static, so the 60 s value applies to every instance until it is restored.
        // The saved value is put back right after the read.
        int timeout = readTimeout;
        readTimeout = 60000;
        receivedPacket = (DataPacket) readPortGMP3(cmd, 9, "EkuDump.txt");

        readTimeout = timeout;
        // Once the send has succeeded, the method returns 0 whatever the packet status. A
        // device-side failure is reported only through error().
        if (receivedPacket.getPacketStatus() != 0) {
            error(receivedPacket.getErrorCode());
        }
        return 0;
    }

    /**
     * <p>
     * <b>Kullanıcı sistme giriş işlemlerini yapar.</b>
     * </p>
     *
     * @param userType
     * @param userID
     * @param userName
     * @see com.talmeno.asr.FiscalPrinter#Login(String,String,String, String)
     */
    public int Login(String userType, String userID, String userName)
            throws Exception {

        // Delegates with a null password, so no password is set for this login.
        return Login(userType, userID, userName, null);

    }

    /**
     * <p>
     * <b>Cihaza kullancı giriş işlemleri yapar.</b>
     * </p>
     *
     * @param userType
     * @param userID
     * @param userName
     * @param password
     */
    public int Login(String userType, String userID, String userName,
            String password) throws Exception {
        byte[] myArr = new byte[12];
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.type.setValue(userType);
        ui.userID.setValue(userID);
        ui.userName.setValue(userName);
        // A null password leaves the password field untouched by this call.
        if (password != null) {
            ui.password.setValue(password);
        }
        iResponse = sendPacketBothServiceModeSecureMode(CMD_LOGIN, ui.getText().getBytes("Cp858"), ui.getText().length());

        // A failed send is reported as error code 1 and returns -1 without reading a response.
        if (iResponse != 0) {
            error(1);
            return -1;
        }

        // Returns the device packet status: 0 on success, or the non-zero status after error() was
        // called with the packet's error code.
        receivedPacket = (DataPacket) readPort(CMD_LOGIN, 23);
        status = receivedPacket.getPacketStatus();
        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        return status;
    }

    /**
     * <p>
     * <b>Cihaz üzerinden VH kullanıcısı olarak giriş yapar.</b>
     * </p>
     */
    public boolean loginAsSupervisor() {
        return ASROperations.loginAsSupervisor();
    }

    /**
     * <p>
     * <b>Kullanıcı VH yetkili kullanıcı mı kontrol eder.</b>
     * </p>
     */
    public boolean isSupervisor() {
        return ASROperations.isSupervisor();
    }

    public int CashierPassChanged() {
        int iResponse = 0;
        int status = -1;

        try {
            // This command carries no payload: null data with length 0.
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CASHIER_PASS_CHANGED, null, 0);

            // A failed send returns the send result itself rather than -1. Exceptions are logged,
            // and the method then returns the status reached so far, -1 if no response was read.
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_CASHIER_PASS_CHANGED, 9);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı ekleme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     * @param password
     * @param userType
     */
    public int AddUser(String userName, String password, String userType) {
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.type.setValue(userType);
        ui.password.setValue(password);
        ui.userName.setValue(userName);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_ADD_USER, ui.getText().getBytes("Cp858"), ui.getText().length());

            // Send failures return the send result; device failures return the packet status after
            // error(). Exceptions from encoding or sending are only logged.
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_ADD_USER, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı silme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     */
    public int DeleteUser(String userName) {
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.userName.setValue(userName);
        try {
            ui.getText();
            iResponse = sendPacketBothServiceModeSecureMode(CMD_DELETE_USER, ui.getText().getBytes("Cp858"), ui.getText().length());
            // Same result rules as AddUser: send result on send failure, otherwise the packet
            // status.
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_DELETE_USER, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı şifre değiştirme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     * @param password
     */
    public int ChangeUserPassword(String userName, String password) {
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.userName.setValue(userName);
        ui.password.setValue(password);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CHANGE_USER_PASS, ui.getText().getBytes("Cp858"), ui.getText().length());
            // Same result rules as AddUser: send result on send failure, otherwise the packet
            // status.
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_CHANGE_USER_PASS, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }
        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kart şifresi değiştirme komutu gönderir.</b>
     * </p>
     *
     * @param smartCardPin
     */
    public int ChangePIN(String smartCardPin) {
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.ChangePINInfo cpi = (OKCFiscalPrinter.ChangePINInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.ChangePINInfo.class);
        cpi.SmartCardPin.setValue(smartCardPin);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_SERVICE_MODE_CHANGE_PIN, cpi.getText().getBytes("Cp858"), cpi.getText().length());
            // Same result rules as AddUser: send result on send failure, otherwise the packet
            // status.
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(
                        CMD_SERVICE_MODE_CHANGE_PIN, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }
        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Kullanıcı çıkış işlemi</b>
     * </p>
     */
    public int logout() throws Exception {

        // Logout sends the command through baseSendReceive and returns its result.
        return baseSendReceive(CMD_LOGOUT);
    }

    /**
     * <p>
     * <b>Cihazdaki son işlemin durumuna göre yarım kalan işlemi toparlar
     * veya kapatır.</b>
     * </p>
     */
    public int ErrorWrongState() throws Exception {
        OKCFiscalPrinter.TransactionInfo ti = GetLastTransactionInfo();


        LogManager.ErrorLog(
                "ErrorWrongState - Tra.State : "
                + ti.TransactionState + ", Tra.Type : "
                + ti.TransactionType);

        // Return codes: -1 recovery failed, -3 the device is in monitor state with nothing to
        // close, -2 closing a non-fiscal document failed, -5 ending the receipt failed, -4 abort
        // failed, 0 handled.
        if ("STATE_REPORT".equalsIgnoreCase(ti.TransactionState)) {
            if (this.fRecovery() != 0) {
                return -1;
            }
        } else if ("STATE_MONITOR".equalsIgnoreCase(ti.TransactionState)) {
            return -3;
        } else if ("STATE_NONFISCAL".equalsIgnoreCase(ti.TransactionState)) {
            if (closeTransaction() != 0) {
                return -2;
            }
        } else {

            OKCFiscalPrinter.PrinterStatusInfo est = GetPrinterStatus();

            LogManager.ErrorLog(
                    "ErrorWrongState - SlipText : "
                    + est.errorSlipText);
            // When the printer reports an error slip text and insertSlip yields an entry for this
            // transaction type, the trimmed message is thrown as an OKCException instead of a code
            // being returned.
            if (est.errorSlipText != null) {
                ErrorInfo ei = FiscalErrorCode.insertSlip(
                        ti.TransactionType);
                if (ei != null) {
                    throw new OKCException(ei.Message.trim());
                }
            }

            // When the type-2 file exists, the open receipt is finished; otherwise the transaction
            // is aborted.
            if (getFileFromType(2).exists()) {
                if (this.EndFiscalReceiptOrDocument(true) != 0) {
                    return -5;
                }
            } else if (this.AbortTransaction() != 0) {
                return -4;
            }
        }
        return 0;
    }

    /**
     * <p>
     * <b>Fiskal cihaza varolan açık belge, fiş, fatura veya geri ödeme
     * dokümanlarını kapama komutlarını gönderir.</b>
     * </p>
     */
    public int CloseOpenDocument() throws Exception {
        int ret = ErrorWrongState();
        // documentType is cleared to -1 only when ErrorWrongState returned 0. Every other code,
        // including -3, keeps the previous value.
        documentType = ret == 0 ? -1 : documentType;
        return ret;
    }

    /**
     * <p>
     * <b>Cihazda PAX Cihazı gibi usb ağına dahil olunmasını bekleyen bir
     * cihazın olup olmadığına bakmak için komut gönderir.</b>
     * </p>
     *
     * @param deviceType
     */
    public int WaitMatchingRequestForRegister(String deviceType) {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        do {
            try {
                myArr = deviceType.getBytes("Cp858");
                iResponse = sendPacketOnServiceMode(CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER,
                        myArr, deviceType.length());
                if (iResponse != 0) {
                    error(1);
                } else {
                    try {
                        receivedPacket = (DataPacket) readPort(CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER, 23);
                        status = receivedPacket.getPacketStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Status 5 ends the wait like success and is not passed to error().
                    if (status != 0 && status != 5) {
                        error(receivedPacket.getErrorCode());
                    }
                }
            } catch (Exception ex) {
                LogManager.ErrorLog(ex);
            }

        } while (status != 0 && status != 5);
        // Returns 0 whenever the loop exits, whether the final status was 0 or 5.
        return 0;

    }

    /**
     * <p>
     * <b>EFT CARD cihazından usb ağına dahil olunmasını bekleyen bir cihazın
     * olup olmadığını bakmak için komut gönderir.</b>
     * </p>
     *
     * @param deviceType
     * @param serialNumber
     */
    public int WaitMatchingRequestForEftPos(String deviceType,
            String serialNumber) {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftPosInfo info = (OKCFiscalPrinter.EftPosInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftPosInfo.class);

        // PAX Cihazı tipini belirtir
        info.DeviceType.setValue(deviceType);
        // Seri Numarası
        info.SerialNumber.setValue(serialNumber);
        String posData = deviceType + serialNumber;

        do {
            try {
                myArr = info.getText().getBytes("Cp858");
                // The length passed is the character count of deviceType plus serialNumber, not of
                // info.getText().
                iResponse = sendPacketOnServiceMode(CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS,
                        myArr, posData.length());
                if (iResponse != 0) {
                    error(1);
                } else {
                    try {
                        receivedPacket = (DataPacket) readPort(CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS, 23);
                        status = receivedPacket.getPacketStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (status != 0 && status != 5) {
                        error(receivedPacket.getErrorCode());
                    }
                }
            } catch (Exception ex) {
                LogManager.ErrorLog(ex);
            }
        } while (status != 0 && status != 5);
        return 0;
    }

    /**
     * <p>
     * <b>Banka EOD geçişi için komut gönderir.</b>
     * </p>
     */
    public int EftEOD() throws Exception {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        // The entire 1024-byte buffer is sent. Nothing writes to it, so every byte is zero.
        iResponse = sendPacketOnSecureMode(CMD_EFTEOD, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return -1;
        }

        // EOD uses a 60 s read timeout; the previous value is restored right after the read.
        int tempTimeout = readTimeout;
        readTimeout = 60000;
        try {
            // tempReceivedPacket keeps this response alongside receivedPacket, which the next
            // command overwrites.
            this.tempReceivedPacket = this.receivedPacket = (DataPacket) readPort(CMD_EFTEOD, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }
        readTimeout = tempTimeout;

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        // Returns 0 whenever the send succeeded; a non-zero status is reported only through
        // error().
        return 0;
    }

    /**
     * <p>
     * <b>Cihaza EFT SATIS tutarı gönderilir. Bankadan yapılan onay sonucu fiş
     * kesimi yapılır.</b>
     * </p>
     *
     * @param transactionType
     * @param tenderType
     * @param cashback
     * @param tenderName
     * @param amount
     * @param acquirerID
     * @param installmentCount
     * @param commentType
     * @param data
     */
    public OKCFiscalPrinter.EftTenderReceivedInfo printRecEFTTotal(
            int transactionType, int tenderType, int cashback,
            String tenderName, double amount, int acquirerID,
            int installmentCount, int commentType, byte[] data)
            throws Exception {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.EftTenderInfo eftTI = (OKCFiscalPrinter.EftTenderInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftTenderInfo.class);
        eftTI.Tender.setValue(amount);
        eftTI.PrintOptions.setValue((byte) 0x2D);
        eftTI.TenderType.setValue(tenderType);
        eftTI.CashBack.setValue(cashback);
        eftTI.Text.setValue(tenderName);
        eftTI.TransactionType.setValue(transactionType);
        OKCUtils.DecimalToBCD(acquirerID, 2);
        eftTI.AcquirerID.setValue(acquirerID);
        eftTI.InstallmentCount.setValue(installmentCount);
        eftTI.CommentType.setValue(commentType);
        eftTI.Info.setValue(data);
        // myArr is replaced by the encoded tender, so the length sent is that of the encoded
        // bytes, not 1024.
        myArr = eftTI.getBytes();
        OKCFiscalPrinter.EftTenderReceivedInfo eftTRI = null;
        // Sent through the path that covers both service and secure mode, while void, permission,
        // EOD and second copy use the secure-mode path only.
        iResponse = sendPacketBothServiceModeSecureMode(CMD_EFTTOTAL, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return null;
        }
        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTTOTAL, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }
        eftTRI =
                (OKCFiscalPrinter.EftTenderReceivedInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftTenderReceivedInfo.class,
                receivedPacket.data);

        return eftTRI;
    }

    /**
     * <p>
     * <b>Fiskal cihaza son satışın iptali için EFT iptal komutu gönderilir.
     * EFT iptal için bankadan onay geldiğinde iptal dokümanı oluşturulur.</b>
     * </p>
     *
     * @param transactionType
     * @param amount
     * @param acquirerID
     * @param stan
     * @param batchNo
     */
    public int EftVoidTender(int transactionType, double amount,
            int acquirerID, int stan, int batchNo)
            throws Exception {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftVoidTenderInfo eftVTI = (OKCFiscalPrinter.EftVoidTenderInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftVoidTenderInfo.class);

        eftVTI.TransactionType.setValue(transactionType);
        eftVTI.Amount.setValue(amount);
        OKCUtils.DecimalToBCD(acquirerID, 2);
        eftVTI.AcquirerID.setValue(acquirerID);
        eftVTI.STAN.setValue(stan);
        eftVTI.BatchNo.setValue(batchNo);
        myArr = eftVTI.getBytes();
        // A failed send reports error code 1 and returns -1. Otherwise the method returns 0, and a
        // non-zero status goes only to error().
        iResponse = sendPacketOnSecureMode(CMD_EFTVOIDTENDER, myArr, myArr.length);

        if (iResponse != 0) {
            error(1);
            return -1;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTVOIDTENDER, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (status != 0) {
            error(receivedPacket.getErrorCode());

        }

        return 0;
    }

    /**
     * <p>
     * <b>Verilen tutar için cihazdan EFT izni ister.</b>
     * </p>
     *
     * @param amount
     * @throws Exception
     */
    public int eftPermission(double amount) throws Exception {
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftPermissionInfo eftPerm = (OKCFiscalPrinter.EftPermissionInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftPermissionInfo.class);
        eftPerm.Amount.setValue(amount);

        myArr = eftPerm.getBytes();
        // This method never calls error(). A failed send and a non-zero status both give -1, and
        // any other outcome gives 0.
        iResponse = sendPacketOnSecureMode(CMD_EFT_PERMISSION, myArr, myArr.length);
        if (iResponse != 0) {
            return -1;
        }

        try {
            receivedPacket = (DataPacket) readPort(CMD_EFT_PERMISSION, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (status != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * <p>
     * <b>Fiskal cihazdan eft cihazına son gönderilen işlemin (satış,iptal,OTC
     * işlemleri) ikinci bir kopyası alınır.</b>
     * </p>
     */
    public int EftSecondCopy() throws Exception {

        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        // Like EOD, the whole zero-filled 1024-byte buffer is sent as the payload.
        iResponse = sendPacketOnSecureMode(CMD_EFTSECONDCOPY, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return -1;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTSECONDCOPY, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        return 0;
    }

    /**
     * <p>
     * <b>EFT cihazından sadakat kartı bilgisini okur.</b>
     * </p>
     */
    public OKCFiscalPrinter.LoyalityCardInfo LoyalityCardInfo() throws Exception {

        byte[] myArr = new byte[1024];
        int iResponse = 0;
        // ByteBuffer is big-endian by default, so the int 64 becomes the bytes 00 00 00 40. These
        // go into the first four bytes of the 1024-byte buffer, the rest stay zero, and the whole
        // 1024 bytes are sent.
        byte[] data = ByteBuffer.allocate(4).putInt(64).array();

        int status = -1;
        OKCFiscalPrinter.LoyalityCardInfo loyalityCardInfo = null;

        System.arraycopy(data, 0, myArr, 0, 4);

        iResponse = sendPacketOnSecureMode(CMD_EFTLOYALITYINFO, myArr, myArr.length);

        if (iResponse != 0) {
            error(1);
            return null;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTLOYALITYINFO, 23);
            status = receivedPacket.getPacketStatus();
            loyalityCardInfo = (OKCFiscalPrinter.LoyalityCardInfo) Util.okc.getFiscalSingletonObject(
                    OKCFiscalPrinter.LoyalityCardInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }
        // Returns the parsed card info. It stays null when the send fails or reading the port
        // throws an IOException.
        return loyalityCardInfo;
    }
}
