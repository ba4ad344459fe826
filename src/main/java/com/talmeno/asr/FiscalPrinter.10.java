package com.talmeno.asr;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Vector;

import purejavacomm.SerialPort;

/**
 * Sends framed commands to the printer and reads its replies. The port, the stream, the device and
 * the flags are static, so every instance shares one connection and one error state.
 */
abstract class FiscalPrinter
extends Util {
    static int countTranFileProcess = 0;
    static int commandSendHowManyTimes = 0;
    static boolean dataLossException = false;
    public static Device dev;
    static SerialPort serialPort;
    public byte[] buffer = new byte[1024];
    protected static InputStream in;
    public static int documentType = -1;
    public static int commandMode = -1;
    private RandomAccessFile tranFile;
    private static final byte[] NULL_ARRAY = new byte[2048];
    private int LastCommandLength = 0;
    public static int readTimeout = 12000;
    protected static boolean isAckReceived = false;
    private static int CMD_PRINTBLOCKMESSAGE = 49;
    private static int CMD_GETINFO = 165;
    private static int CMD_GET_PRINTER_STATUS = 167;
    public OKCRequest okcRequest = OKCRequest.getSingletonObject();
    public CommandInfo lastCommand = new CommandInfo();

    /**
     * Builds the same frame as sendPacketGMP3 and returns it as it is, without passing it to
     * getGmpMessage. bCommand is never filled, so the command byte here is always 0.
     */
    byte[] createEftByteArrayGMP3(byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc) throws OKCException {
        byte[] BPacketNeedEncryption;
        byte[] bPacketEncrypted = new byte[2048];
        byte[] bLengthData = new byte[4];
        byte[] bCRC = new byte[2];
        byte[] bCRCData = new byte[lengthData + 3];
        byte[] bPacket = new byte[2048];
        byte[] bCommand = new byte[4];
        short iCalculatedCRC = 0;
        // Data starts at offset 4, after STX, the two length bytes and the command byte.
        bPacket = this.copyByteArray(0, 4, lengthData, data, bPacket);
        // The length field counts the command byte as well as the data, but bCRCData was sized
        // from the value before this increment. For 5 data bytes: the length field is 6, the CRC
        // covers 8 bytes, and the frame is 12 bytes long.
        bLengthData = Util.toByteArray(lengthData += 1);
        bPacket[0] = 2;
        bPacket[1] = bLengthData[2];
        bPacket[2] = bLengthData[3];
        bPacket[3] = bCommand[3];
        // The CRC covers the length, command and data bytes (index 1 on); STX is not included.
        bCRCData = this.copyByteArray(1, 0, bCRCData.length, bPacket, bCRCData);
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        bCRC = Util.toByteArray(iCalculatedCRC);
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 3;
        BPacketNeedEncryption = new byte[bCRCData.length + 4];
        this.copyByteArray(0, 0, bCRCData.length + 4, bPacket, BPacketNeedEncryption);
        OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);
        return BPacketNeedEncryption;
    }

    /**
     * Returns 0 once an ACK arrives; otherwise returns what dev.write returned. lengthData must
     * not exceed data.length, and lengthData + 7 must fit in 2048, or the copies throw.
     */
    int sendPacketGMP3(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
        // Print-block, info and status commands bypass isPrintMessage. Status also bypasses
        // controlLastException, so it can still be sent after an earlier failure.
        if (command != CMD_PRINTBLOCKMESSAGE && command != CMD_GET_PRINTER_STATUS && command != CMD_GETINFO) {
            this.isPrintMessage();
        }
        if (command != CMD_GET_PRINTER_STATUS) {
            this.controlLastException();
        }
        byte[] bPacketEncrypted = new byte[2048];
        byte[] bLengthData = new byte[4];
        byte[] bCRC = new byte[2];
        byte[] bCRCData = new byte[lengthData + 3];
        byte[] bPacket = new byte[2048];
        byte[] bCommand = new byte[4];
        short iCalculatedCRC = 0;
        bCommand = Util.toByteArray(command);
        bPacket = this.copyByteArray(0, 4, lengthData, data, bPacket);
        bLengthData = Util.toByteArray(lengthData += 1);
        bPacket[0] = 2;
        bPacket[1] = bLengthData[2];
        bPacket[2] = bLengthData[3];
        bPacket[3] = bCommand[3];
        bCRCData = this.copyByteArray(1, 0, bCRCData.length, bPacket, bCRCData);
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        bCRC = Util.toByteArray(iCalculatedCRC);
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 3;
        byte[] bPacketNeedEncryption = new byte[bCRCData.length + 4];
        this.copyByteArray(0, 0, bCRCData.length + 4, bPacket, bPacketNeedEncryption);
        // The bytes written to the port are what getGmpMessage returns for this field, not the raw
        // frame.
        currentField.value = bPacketNeedEncryption;
        Vector<OKCUtils.GMPCommands.FieldTypeCommand> fields = new Vector<OKCUtils.GMPCommands.FieldTypeCommand>();
        fields.add(currentField);
        bPacketEncrypted = this.okcRequest.getGmpMessage(mtc, fields);
        LogManager.ErrorLog(new StringBuilder().append("CMD:0x").append(Integer.toHexString(command).toUpperCase()).toString());
        LogManager.ErrorLog("[FCU_SEND_AFTER_ENCRYPT]:", bPacketEncrypted);
        OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);
        int iResponse = -1;
        isAckReceived = false;
        // Up to three attempts; only a NAK (0x15) triggers a resend
        for (int attempt = 0; attempt < 3; ++attempt) {
            try {
                byte[] dummy;
                int avBytes = 0;
                // Drains stale bytes so the next byte read is the reply to this write. Errors
                // here, including from reset, are ignored.
                avBytes = in.available();
                if (avBytes > 0) {
                    dummy = new byte[avBytes];
                    in.read(dummy);
                    LogManager.ErrorLog(new StringBuilder().append("[FPTR]:CLEAR BUFFER(").append(avBytes).append(")").toString(), dummy);
                }
                in.reset();
            }
            catch (Exception e) {
            }
            iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);
            byte[] arr = new byte[1];
            Timer rtimer = new Timer();
            rtimer.reset();
            LogManager.ErrorLog("Ack try to receive.");
            // Each waitRead waits about 2.5 s (51 checks, 50 ms apart). The loop ends on the first
            // nonzero byte or once 5 s have passed.
            do {
                waitRead(arr, in, 0, 1);
                LogManager.ErrorLog("Ack try to receive..");
                if (!(rtimer.elapsed() > 5000L)) continue;
                LogManager.ErrorLog("Ack try to receive...");
                break;
            } while (arr[0] == 0);
            // Once set, the flag stays true for the remaining attempts.
            isAckReceived = arr[0] == 6 ? true : isAckReceived;
            LogManager.ErrorLog("Ack state:", arr);
            // Any byte other than NAK ends the retries, including 0 when nothing arrived.
            if (arr[0] != 21) break;
            LogManager.ErrorLogWithConsole("Received NAK!");
            if (attempt != 2) continue;
            LogManager.ErrorLogWithConsole("Received NAK three times!");
            LogManager.ErrorLogWithConsole("ASR Timeout was threw!");
        }
        // The last command is recorded even when no ACK came. Util.fiscalPrinter shares this same
        // object.
        Util.fiscalPrinter.lastCommand = this.lastCommand;
        this.lastCommand.command = command;
        this.lastCommand.data = data;
        this.lastCommand.ftc = currentField;
        this.lastCommand.mtc = mtc;
        // Clears a data-loss flag that waitRead may have set while waiting for the ACK, so the
        // following read starts clean.
        dataLossException = false;
        if (isAckReceived) {
            try {
                // The journal holds length-prefixed records. It is written only outside a document
                // and while commandMode is -1. Write errors are ignored and 0 is still returned.
                if (this.tranFile != null && documentType < 0 && commandMode == -1) {
                    this.tranFile.writeInt(bPacketEncrypted.length);
                    this.tranFile.write(bPacketEncrypted, 0, bPacketEncrypted.length);
                    this.LastCommandLength = bPacketEncrypted.length;
                    ++countTranFileProcess;
                }
            }
            catch (Exception e) {
            }
            return 0;
        }
        LogManager.ErrorLogWithConsole("Printer Baglantisini Kontrol edin!");
        LogManager.ErrorLog(new StringBuilder().append("sendPacket:iresponse:").append(iResponse).toString());
        return iResponse;
    }

    /**
     * Fills destArr in place and returns that same array. Indexes outside either array throw.
     */
    byte[] copyByteArray(int startIndexSrc, int startIndexDst, int length, byte[] data, byte[] destArr) {
        byte[] bByteArr = destArr;
        for (int i = 0; i < length; ++i) {
            if (length == 0) continue;
            bByteArr[i + startIndexDst] = data[i + startIndexSrc];
        }
        return bByteArr;
    }

    protected static String TechErrMesg = "";

    /**
     * Parses one reply frame. errorStatus keeps the first check that failed; isParsedSuccessfully
     * is set only after STX, length, CRC and ETX all pass.
     */
    class FpCommand {
        static final int STX_ERROR = 1;
        static final int LEN_ERROR = 2;
        static final int CRC_ERROR = 3;
        static final int ETX_ERROR = 4;
        static final int UNKNOWN_ERROR = 5;
        int stx;
        int len;
        int cmd;
        byte[] data;
        short crc;
        int etx;
        boolean isParsedSuccessfully = false;
        int errorStatus = 0;
        byte[] crcVal;

        // Packet layout: STX, 2-byte length, command, data, 2-byte CRC, ETX
        FpCommand(byte[] responseArray, DataPacket dp) {
            try {
                // The byte is parsed as the decimal value of its hex text, so 0x02 reads as 2.
                this.stx = Integer.parseInt(OKCUtils.Converter.byteArrayToHexString(Util.copyOfRange(responseArray, 0, 1)));
                if (this.stx != 2) {
                    this.errorStatus = 1;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive wrong STX!. Stx:").append(this.stx).toString());
                    return;
                }
                byte[] array = Util.copyOfRange(responseArray, 1, 3);
                this.len = OKCUtils.Converter.hexToDec(array);
                // The CRC input is the 2 length bytes, the command and len - 1 data bytes, which
                // is len + 2 bytes in all. For len 6 that is 8 bytes, and the whole frame is 12.
                this.crcVal = new byte[this.len + 2];
                FiscalPrinter.this.copyByteArray(0, 0, array.length, array, this.crcVal);
                if (this.len > 2040) {
                    this.errorStatus = 2;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive is too long.Len is:").append(this.len).toString());
                    return;
                }
                array = Util.copyOfRange(responseArray, 3, 4);
                FiscalPrinter.this.copyByteArray(0, 2, array.length, array, this.crcVal);
                this.cmd = OKCUtils.Converter.hexToDec(array);
                // The data runs from index 4 up to, but not including, len + 3, which is len - 1
                // bytes.
                array = Util.copyOfRange(responseArray, 4, this.len + 3);
                FiscalPrinter.this.copyByteArray(0, 3, array.length, array, this.crcVal);
                this.data = array;
                array = Util.copyOfRange(responseArray, this.len + 3, this.len + 5);
                // The received CRC is big-endian: the high byte comes first.
                this.crc += Util.SignedToUnsigned(array[0]) << 8;
                this.crc += Util.SignedToUnsigned(array[1]);
                int calCRC = FiscalPrinter.CRC(this.crcVal, this.crcVal.length);
                byte[] ret = new byte[2];
                ret[0] = (byte)(calCRC & 0xFF);
                ret[1] = (byte)(calCRC >> 8 & 0xFF);
                // Only a CRC failure also marks the DataPacket; STX, length and ETX failures leave
                // its status unchanged.
                if (calCRC != this.crc) {
                    this.errorStatus = 3;
                    dp.setPacketStatus(3);
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive invalid CRC. CRC is:").append(this.crc).toString());
                    return;
                }
                array = Util.copyOfRange(responseArray, this.len + 5, this.len + 6);
                this.etx = Integer.parseInt(OKCUtils.Converter.byteArrayToHexString(array));
                if (this.etx != 3) {
                    this.errorStatus = 4;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive wrong ETX!. Etx:").append(this.etx).toString());
                    return;
                }
                // The reported data length excludes the command byte.
                dp.setDataLen(this.len - 1);
                this.isParsedSuccessfully = true;
            }
            catch (Exception e) {
                LogManager.ErrorLog(new StringBuilder().append("FpCommand:Error-->").append(e.toString()).toString());
                // A frame too short for its length field ends up here with status 5.
                this.errorStatus = 5;
            }
        }
    }

    /**
     * Uses wall-clock time, so a change to the system clock lengthens or shortens every timeout.
     */
    class Timer {
        long t = 0L;

        public Timer() {
            this.reset();
        }

        public long elapsed() {
            return System.currentTimeMillis() - this.t;
        }

        public void reset() {
            this.t = System.currentTimeMillis();
        }
    }

    // Polls the stream until len bytes are available; gives up after about 50 tries
    static void waitRead(byte[] arr, InputStream is, int start, int len) {
        try {
            int count = 0;
            while (true) {
                count += 1;
                int availableBytes = 0;
                availableBytes = is.available();
                // Reads only once the whole requested count is available, using a single read
                // call.
                if (availableBytes >= len) {
                    is.read(arr, start, len);
                    break;
                }
                // Sets the shared flag and never clears it here; the caller must check it and
                // reset it.
                if (count > 50) {
                    dataLossException = true;
                    LogManager.ErrorLog("CANT READ NEEDED DATA FROM PRINTER");
                    break;
                }
                Thread.sleep(50L);
            }
            if (arr[0] != 0) return;
            LogManager.ErrorLog("waitRead Printer henuz mesaj donemedi!");
            return;
        }
        catch (Exception e) {
            LogManager.ErrorLog("waitRead Error:");
            LogManager.ErrorLog(e);
        }
    }

    /**
     * Reads the 3-byte header (STX and length), then the body plus CRC and ETX. For length 6 it
     * returns 12 bytes. It returns null only when the header is lost; if the body is lost the flag
     * stays set and the caller must check it.
     */
    byte[] readPacket() {
        int stxLen = 1;
        int packetSizeLen = 2;
        int crcLen = 2;
        int etxLen = 1;
        int index = 0;
        int packetSize = 0;
        this.buffer = new byte[1024];
        FiscalPrinter.waitRead(this.buffer, in, 0, stxLen + packetSizeLen);
        if (dataLossException) {
            return null;
        }
        int stx = this.buffer[0];
        if (stx == 0) {
            LogManager.ErrorLog("stx 0!");
        }
        packetSize = OKCUtils.Converter.hexToDec(new byte[]{this.buffer[1], this.buffer[2]});
        byte[] okcResponseArray = new byte[stxLen + packetSizeLen + packetSize + crcLen + etxLen];
        this.copyByteArray(0, 0, stxLen + packetSizeLen, this.buffer, okcResponseArray);
        FiscalPrinter.waitRead(okcResponseArray, in, stxLen + packetSizeLen, packetSize + crcLen + etxLen);
        LogManager.ErrorLog("Paketin tamami okundu!");
        return okcResponseArray;
    }

    /**
     * The result is a DataPacket, an OKCResponse or an error String, so callers must test its
     * type.
     */
    Object readPort(int command, int sizePacket) throws IOException, OKCException {
        if (isGMP3) {
            return this.readPortGMP3(command, sizePacket);
        }
        return this.readPortNonGMP3(command, sizePacket);
    }

    /**
     * A reply here is a 2-byte size, the payload and one LRC byte. The DataPacket status is 0 for
     * data, 7 for an ACK reply, 4 for a NAK reply, 6 for the wrong command, 8 for a field error
     * and 5 on timeout.
     */
    Object readPortNonGMP3(int command, int sizePacket) throws IOException, OKCException {
        boolean isCommandReceived = false;
        boolean isAnyError = false;
        DataPacket dp = new DataPacket();
        dp.setPacketStatus(-1);
        Timer t = new Timer();
        t.reset();
        in = serialPort.getInputStream();
        do {
            int n;
            byte[] okcResponseArray;
            this.buffer = this.buffer == null ? new byte[1024] : this.buffer;
            int OKCResponselength = 2;
            int LRCLength = 1;
            // Here continue jumps to the timeout test, so the loop spins with no sleep until 2
            // bytes arrive.
            if (in.available() < 2 || t.elapsed() >= (long)readTimeout || isCommandReceived) continue;
            okcResponseArray = null;
            FiscalPrinter.waitRead(this.buffer, in, 0, OKCResponselength);
            sizePacket = OKCUtils.Converter.hexToDec(new byte[]{this.buffer[0], this.buffer[1]});
            okcResponseArray = new byte[sizePacket + OKCResponselength + LRCLength];
            this.copyByteArray(0, 0, 2, this.buffer, okcResponseArray);
            FiscalPrinter.waitRead(okcResponseArray, in, OKCResponselength, sizePacket + LRCLength);
            LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT]:", okcResponseArray);
            OKCResponse okcResponse = OKCResponse.getSingletonObject(okcResponseArray);
            OKCUtils.GMPCommands.MessageTypeCommand msgTypeCommand = OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
            if (msgTypeCommand == null) {
                String errMessage = "Unknown OKC Command!";
                LogManager.ErrorLogWithConsole(errMessage);
                return errMessage;
            }
            if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) {
                n = 0;
                // Every field is checked, but buffer keeps only the last field's result; a
                // NULL_ARRAY from any field marks an error.
                while (n < OKCRequest.currentMessageTypeCommand.responseFields.size()) {
                    OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(n);
                    this.buffer = fieldType.check(null);
                    if (Arrays.equals(this.buffer, NULL_ARRAY)) {
                        isAnyError = true;
                    }
                    ++n;
                }
                // A null from the last field hands back the raw response instead of parsing a
                // frame.
                if (this.buffer == null) {
                    return okcResponse;
                }
                if (okcResponse.isMatchingMode) {
                    LogManager.ErrorLog("Matching Mode!");
                    return okcResponse;
                }
                if (TechErrMesg != "") {
                    OKCException oe = new OKCException(TechErrMesg);
                    TechErrMesg = "";
                    throw oe;
                }
                if (isAnyError) {
                    dp.setPacketStatus(8);
                    dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
                    return dp;
                }
                FpCommand fpCommand = new FpCommand(this.buffer, dp);
                if (fpCommand.isParsedSuccessfully) {
                    // A command of -1 accepts any reply, and a NAK reply passes for any command.
                    if (fpCommand.cmd != command && command != -1 && fpCommand.cmd != 21) {
                        dp.setPacketStatus(6);
                        dp.setErrorCode(FiscalErrorCode.getErrorCode("ERR_WRONG_CMD"));
                        return dp;
                    }
                    if (fpCommand.cmd == 6) {
                        dp.setPacketStatus(7);
                    } else if (fpCommand.cmd == 21) {
                        dp.setPacketStatus(4);
                    } else {
                        dp.setPacketStatus(0);
                    }
                    dp.setData(fpCommand.data);
                }
                // If the frame did not parse, the packet keeps status -1, or 3 after a CRC
                // failure.
                return dp;
            }
            return "Beklenmeyen Cevap Al\u0131nd\u0131!";
        } while (t.elapsed() <= (long)readTimeout);
        LogManager.ErrorLogWithConsole(new StringBuilder("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
        dp.setPacketStatus(5);
        return dp;
    }

    Object readPortGMP3(int command, int sizePacket) throws IOException, OKCException {
        return this.readPortGMP3(command, sizePacket, null);
    }

    Object readPortGMP3(int command, int sizePacket, String fileName) throws IOException, OKCException {
        FiscalErrorCode.LastFiscalCommand = command;
        FileMessage fm = new FileMessage(fileName);
        boolean isCommandReceived = false;
        boolean isAnyError = false;
        DataPacket dp = new DataPacket();
        dp.setPacketStatus(-1);
        Timer t = new Timer();
        t.reset();
        in = serialPort.getInputStream();
        this.lastCommand.resetCount();
        this.buffer = new byte[1024];
        // The counter is static, so it must be reset before each read.
        commandSendHowManyTimes = 0;
        // A reply is read only when the last send was ACKed; otherwise this returns status 2 at
        // once.
        if (isAckReceived) {
            do {
                boolean nakNeedToSend;
                this.buffer = this.buffer == null ? new byte[1024] : this.buffer;
                int OKCResponselength = 2;
                int LRCLength = 1;
                // Waits for at least the 3 header bytes that readPacket reads first.
                if (in.available() < 3 || t.elapsed() >= (long)readTimeout || isCommandReceived) continue;
                OKCUtils.GMPCommands.MessageTypeCommand msgTypeCommand = null;
                byte[] okcResponseArray = null;
                OKCResponse okcResponse = null;
                String errMessage = "";
                boolean dataReceivedCorrectly = false;
                nakNeedToSend = false;
                while (commandSendHowManyTimes < (nakNeedToSend ? 3 : 1)) {
                    okcResponseArray = this.readPacket();
                    if (dataLossException) {
                        this.dataLossAction();
                    } else {
                        LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT] :", okcResponseArray);
                        okcResponse = OKCResponse.getSingletonObject(okcResponseArray);
                        msgTypeCommand = OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
                    }
                    if (msgTypeCommand != null) {
                        dataReceivedCorrectly = true;
                        break;
                    }
                    errMessage = "Unknown OKC Command!";
                    LogManager.ErrorLogWithConsole(errMessage);
                    // Drops whatever follows an unreadable packet so the next read starts at a
                    // fresh frame.
                    try {
                        byte[] dummy;
                        int avBytes = 0;
                        avBytes = in.available();
                        if (avBytes > 0) {
                            dummy = new byte[avBytes];
                            in.read(dummy);
                            LogManager.ErrorLog(new StringBuilder().append("[FPTR]:CLEAR BUFFER(").append(avBytes).append(")").toString(), dummy);
                        }
                        in.reset();
                    }
                    catch (Exception e) {
                    }
                    ++commandSendHowManyTimes;
                    if (!nakNeedToSend) continue;
                    this.sendNAK();
                }
                // A packet that could not be read or recognised is reported as a timeout (status
                // 5).
                if (!dataReceivedCorrectly) {
                    dp.setPacketStatus(5);
                    return dp;
                }
                // The ACK goes out for any recognised message, before checking that it is the
                // expected reply, so file-transfer chunks and unexpected replies are acknowledged
                // too.
                this.sendACK();
                if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) {
                    int i = 0;
                    while (i < OKCRequest.currentMessageTypeCommand.responseFields.size()) {
                        OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(i);
                        this.buffer = fieldType.check(null);
                        if (Arrays.equals(this.buffer, NULL_ARRAY)) {
                            isAnyError = true;
                        }
                        ++i;
                    }
                    if (this.buffer == null) {
                        return okcResponse;
                    }
                    if (okcResponse.isMatchingMode) {
                        LogManager.ErrorLog("Matching Mode!");
                        return okcResponse;
                    }
                    if (TechErrMesg != "") {
                        OKCException oe = new OKCException(TechErrMesg);
                        TechErrMesg = "";
                        throw oe;
                    }
                    if (isAnyError) {
                        dp.setPacketStatus(8);
                        dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
                        return dp;
                    }
                    FpCommand fpCommand = new FpCommand(this.buffer, dp);
                    if (fpCommand.isParsedSuccessfully) {
                        if (fpCommand.cmd != command && command != -1 && fpCommand.cmd != 21) {
                            dp.setPacketStatus(6);
                            dp.setErrorCode(FiscalErrorCode.getErrorCode("ERR_WRONG_CMD"));
                            return dp;
                        }
                        if (fpCommand.cmd == 6) {
                            dp.setPacketStatus(7);
                        } else if (fpCommand.cmd == 21) {
                            dp.setPacketStatus(4);
                        } else {
                            dp.setPacketStatus(0);
                        }
                        dp.setData(fpCommand.data);
                    }
                    return dp;
                }
                // File transfer messages keep the read going and restart the timeout
                if (fm.matches(okcResponse.messageType)) {
                    t.reset();
                    fm.appendData(okcResponse);
                    continue;
                }
                return "Beklenmeyen Cevap Al\u0131nd\u0131!";
            } while (t.elapsed() <= (long)readTimeout);
            System.out.println(new StringBuilder().append("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
            LogManager.ErrorLog(new StringBuilder().append("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
            dp.setPacketStatus(5);
            return dp;
        }
        LogManager.ErrorLog("ACK not received!");
        dp.setPacketStatus(2);
        return dp;
    }

    static class OKCException
    extends Exception {
        public boolean AbortTransactionNeeded = false;

        public OKCException() {
        }

        public OKCException(String str) {
            super(str);
        }
    }
}
