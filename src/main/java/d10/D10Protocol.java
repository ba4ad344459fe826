/*
 * Frames and unframes POS messages over the PosCom link and holds the TLV send buffer that AddTag
 * fills. A caller clears the buffers, adds tags, then calls SendReceiveD10Message. That call wraps
 * the buffer in an STX/length/serial/tag/CRC/ETX frame, waits for a one-byte ACK, reads one framed
 * reply, checks its CRC and answers with ACK. Device control bytes map to D10Exception codes: EOT
 * gives 5, NAK gives 20, an ACK timeout gives 6 and any other unexpected byte gives 3.
 */
package d10;

import apiresources.D10Response;

import comm.PosCom;

import d10.constants.TagInfo_st;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

import utils.D10Configuration;
import utils.Utilities;

public class D10Protocol {
	/**
	 * Its 12 ASCII bytes go into every frame; the constant 12 in the frame length assumes this
	 * length.
	 */
	String serialNumber = "123456789012";
	PosCom posCom;

	/**
	 * Never written in this class, so copying it over the other buffers fills them with zeros.
	 */
	byte[] clearBuffer = new byte[2048];
	byte[] sendMsgBuffer = new byte[2048];
	/**
	 * Next free position in sendMsgBuffer, which also equals the byte length of all tags added
	 * since the last clear.
	 */
	int sendMsgIdx = 0;
	byte[] receiveMsgBuffer = new byte[2048];
	List<TagInfo_st> msgTags = new ArrayList<TagInfo_st>();

	private D10Protocol() {
		posCom = PosCom.getInstance();
	}

	private static D10Protocol instance = null;

	/**
	 * Creates the single instance on first use; later calls return the same object and its
	 * buffers.
	 */
	public static D10Protocol getInstance() {
		if (instance == null)
			instance = new D10Protocol();
		return instance;
	}

	public void ClearBuffers() {
		System.arraycopy(clearBuffer, 0, sendMsgBuffer, 0, clearBuffer.length);
		System.arraycopy(clearBuffer, 0, receiveMsgBuffer, 0, clearBuffer.length);
		msgTags.clear();
		sendMsgIdx = 0;
	}

	/**
	 * Short form up to 127, then 0x81 plus one byte, then 0x82 plus two bytes. Example: a 200-byte
	 * value gives 0x81 0xC8. A null value yields a single zero byte, and anything over 65535 bytes
	 * throws.
	 */
	public static byte[] getBerTlvLenPart(byte[] data) throws Exception {
		byte[] lengthPart = null;
		if (data == null) {
			lengthPart = new byte[1];
		} else if (data.length <= 0x7F) {
			lengthPart = new byte[] { (byte) data.length };
		} else if (data.length > 0x7F && data.length <= 0xFF) {
			lengthPart = new byte[2];
			lengthPart[0] = (byte) 0x81;
			lengthPart[1] = (byte) data.length;
		} else if (data.length > 0xFF && data.length <= 0xFFFF) {
			lengthPart = new byte[3];
			lengthPart[0] = (byte) 0x82;
			byte[] bLen = Utilities.Int2Bin(data.length);
			System.arraycopy(bLen, 2, lengthPart, 1, 2);
		} else {
			throw new Exception("unexpected length for addTag len" + data.length);
		}
		return lengthPart;
	}

	public void AddTag(TagInfo_st tag, byte[] value) throws Exception {
		if (value == null)
			return;

		byte[] tagBin = Utilities.Tag2Bin(tag.Tag);
		// Every tag is written as exactly three bytes, followed by its BER length and its value.
		System.arraycopy(tagBin, 0, sendMsgBuffer, sendMsgIdx, 3);
		sendMsgIdx += 3;

		byte[] lenPart = getBerTlvLenPart(value);
		System.arraycopy(lenPart, 0, sendMsgBuffer, sendMsgIdx, lenPart.length);
		sendMsgIdx += lenPart.length;

		System.arraycopy(value, 0, sendMsgBuffer, sendMsgIdx, value.length);
		sendMsgIdx += value.length;

		msgTags.add(tag);
		String tagDesc = ParseFunctions.ParseTagText(tag.Tag);
		D10LogUtil.log.info(String.format("%s\t %s\t %s", tagDesc, String.valueOf(Hex.encodeHex(tagBin)),
				String.valueOf(Hex.encodeHex(value))));
	}

	private void SendCurrentData(int msgMainTag) throws Exception {
		if (msgMainTag == 4) {
			posCom.posCom.Send(new byte[] { 4 });
		} else {
			// The payload length is encoded with the same BER rules by sizing a dummy array to
			// sendMsgIdx.
			byte[] dataPackLen = getBerTlvLenPart(new byte[sendMsgIdx]);
			// Frame = STX(1) + length(2) + serial(12) + tag(3) + BER length + payload + CRC(2) +
			// ETX(1). Example: a 10-byte payload has a 1-byte BER length, so the frame is 32
			// bytes.
			int protocolSendDataLen = 6 + dataPackLen.length + 12 + sendMsgIdx + 2 + 1;
			byte[] protocolSendData = new byte[protocolSendDataLen];
			int idx = 0;
			protocolSendData[idx] = 2;
			idx++;
			// The length field counts only serial, tag, BER length and payload; in the 32-byte
			// example it is 26.
			int packetLen = protocolSendDataLen - 6;
			byte[] binPacketLen = Utilities.Int2Bin(packetLen);
			System.arraycopy(binPacketLen, 2, protocolSendData, idx, 2);
			idx += 2;
			System.arraycopy(serialNumber.getBytes("US-ASCII"), 0, protocolSendData, idx, serialNumber.length());
			idx += serialNumber.length();
			byte[] bMsgMaintag = Utilities.Tag2Bin(msgMainTag);
			System.arraycopy(bMsgMaintag, 0, protocolSendData, idx, 3);
			idx += 3;
			System.arraycopy(dataPackLen, 0, protocolSendData, idx, dataPackLen.length);
			idx += dataPackLen.length;
			System.arraycopy(sendMsgBuffer, 0, protocolSendData, idx, sendMsgIdx);
			idx += sendMsgIdx;
			// The CRC covers the same bytes the length field counts, starting after STX and the
			// two length bytes.
			byte[] crcBytes = new byte[idx - 3];
			System.arraycopy(protocolSendData, 3, crcBytes, 0, idx - 3);
			byte[] crc = Utilities.GetCrc(crcBytes); // hesapla
			System.arraycopy(crc, 0, protocolSendData, idx, 2);
			idx += 2;
			protocolSendData[idx] = 3;
			idx++;
			posCom.posCom.Send(protocolSendData);
		}
	}

	public byte[] SendReceiveD10Message(int msgMainTag, boolean sendCurrentData, D10Response d10Resp, int AckTimeout)
			throws Exception {
		D10LogUtil.StepLog("SendReceiveD10Message");
		if (sendCurrentData) {
			// clear buffers
			posCom.posCom.ClearBuffer();
			SendCurrentData(msgMainTag);

			if (msgMainTag == 4) {
				return null;
			}
			// These flags are set once the frame is sent, before any ACK arrives, so they stay
			// true even when the ACK then fails.
			if (msgMainTag == 0x00FF8A7B) {
				d10Resp.kaydetIstekYollandi = true;
			} else if (msgMainTag == 0x00FF8A7E) {
				d10Resp.yazdirIstekYollandi = true;
			}
			D10LogUtil.log.info("---------------------------------------------");
			D10LogUtil.log.info("ACK Bekleniyor... ACK Timeout: " + AckTimeout);
			D10LogUtil.log.info("---------------------------------------------");
			// The catch below also sees the EOT, NAK and unknown-byte exceptions thrown here, and
			// passes them on unchanged.
			try {
				byte b = posCom.posCom.ReadByte(AckTimeout);
				D10LogUtil.log.info("Alinan Deger: " + Integer.toHexString(b));
				if (b == 6) {
					D10LogUtil.log.info("ACK Alindi");
				} else if (b == 4) {
					D10LogUtil.log.info("EOT Alindi");
					D10LogUtil.log.info("EotError");
					throw new D10Exception(5, "EotError");
				} else if (b == 21) {
					D10LogUtil.log.info("NAK Alindi");
					D10LogUtil.log.info("FrameError");
					throw new D10Exception(20, "FrameError");
				} else {
					D10LogUtil.log.info("Tanimsiz Deger Alindi");
					D10LogUtil.log.info("D10FlowDidNotFinishedSuccessfully");
					throw new D10Exception(3,
							"D10FlowDidNotFinishedSuccessfully");
				}
			} catch (D10Exception de) {
				D10LogUtil.log.info("ACK Alinamadi");
				D10LogUtil.log.info("D10Exception: " + de.errorCode + " (" + de.errorMsg + ")");
				// A read timeout from ReadByte (code 1) becomes code 6, the only code
				// DoD10Operation retries on Ethernet.
				if (de.errorCode == 1) {
					D10LogUtil.log.info("AckTimeoutError");
					throw new D10Exception(6, "AckTimeoutError");
				} else {
					throw de;
				}
			}
		}

		if (msgMainTag == 0x00FF8A76) // bitir için posta ihtiyaç yoktur
			return null;

		int MsgTimeout = D10Configuration.MsgDurationTimeout;
		byte[] fullPacket = new byte[2048];

		D10LogUtil.log.info("---------------------------------------------");
		D10LogUtil.log.info("MSG Bekleniyor... MSG Timeout: " + MsgTimeout);
		D10LogUtil.log.info("---------------------------------------------");

		D10LogUtil.log.info("STX Bekleniyor");
		// The first byte must be STX (2); EOT gives code 5 and any other byte gives code 3.
		fullPacket[0] = posCom.posCom.ReadByte(MsgTimeout);
		D10LogUtil.log.info("Alinan Veri: 0x" + Hex.encodeHexString(new byte[] { fullPacket[0] }).toUpperCase());
		if (fullPacket[0] == 4) {
			D10LogUtil.log.info("EOT Alindi");
			throw new D10Exception(5, "EotError");
		}
		if (fullPacket[0] != 2) {
			D10LogUtil.log.info("Beklenmeyen Veri Alindi");
			throw new D10Exception(3,
					"D10FlowDidNotFinishedSuccessfully");
		}

		D10LogUtil.log.info("Uzunluk Bilgisi Bekleniyor");
		// read data pack length
		fullPacket[1] = posCom.posCom.ReadByte(MsgTimeout);
		fullPacket[2] = posCom.posCom.ReadByte(MsgTimeout);
		D10LogUtil.log
				.info("Alinan Veri: 0x" + Hex.encodeHexString(new byte[] { fullPacket[1], fullPacket[2] }).toUpperCase());

		D10LogUtil.log.info("Data Blogu Bekleniyor");
		int fullPacketLen = 0;
		// Example: length bytes 0x00 0x1A give 26, plus CRC and ETX, so 29 more bytes are read
		// after the three header bytes.
		fullPacketLen += ((fullPacket[1] & 0xFF) * 256);
		fullPacketLen += (fullPacket[2] & 0xFF);
		fullPacketLen += 2; // crc si
		fullPacketLen += 1; // etx

		// The buffer grows only when a reply exceeds the 2048-byte default.
		if (fullPacket.length < 3 + fullPacketLen) {
			fullPacket = Arrays.copyOf(fullPacket, 3 + fullPacketLen);
		}
		posCom.posCom.Read(D10Configuration.MsgDurationTimeout, fullPacket, 3, fullPacketLen);
		byte[] dataPack = new byte[3 + fullPacketLen];
		System.arraycopy(fullPacket, 0, dataPack, 0, 3 + fullPacketLen);
		D10LogUtil.log.info("Full packet read " + Hex.encodeHexString(dataPack));
		// The CRC is recomputed over the declared-length bytes and compared with the two bytes
		// that follow them. A mismatch fails with code 96 and no ACK is sent.
		byte[] crcData = new byte[fullPacketLen - 3];
		System.arraycopy(dataPack, 3, crcData, 0, fullPacketLen - 3);

		byte[] checkCrc = Utilities.GetCrc(crcData);
		if ((checkCrc[0] != dataPack[fullPacketLen]) || (checkCrc[1] != dataPack[fullPacketLen + 1]))
			throw new D10Exception(96,
					"crc check error can not verify incoming packet");

		byte[] ackData = new byte[1];
		ackData[0] = 6;
		// ACK is sent only after the CRC matches; the returned array holds the whole frame from
		// STX through ETX.
		posCom.posCom.Send(ackData);

		return dataPack;
	}
}
