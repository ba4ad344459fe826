/*
 * Unit checks of the fiscal framing: the two CRC routines on the usual check string, TLV long-form
 * lengths, a secure-mode GMP3 frame sent through FiscalUnitSim and answered with ACK or NAK, and
 * the rules of three OKCFiscalPrinterFields fields. The secure-frame test sets static state
 * (Util.isGMP3, the secure message's AES info, the FP_COMMAND value) that getGmpMessage reads, so
 * that state has to be in place before the frame is built.
 */
package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.talmeno.asr.OKCUtils.GMPCommands;
import com.talmeno.asr.OKCUtils.Security;
import com.talmeno.fiscalsim.FiscalUnitSim;

public class FiscalFramingTest {

	@Test
	public void crcVariants() {
		byte[] b = "123456789".getBytes();
		// 0x4B37 and 0xBB3D are the check values of "123456789" for two different 16-bit CRC
		// variants, so CRC and calcCRC cannot stand in for each other.
		assertEquals(0x4B37, FiscalPrinter.CRC(b, b.length) & 0xFFFF);
		assertEquals(0xBB3D, FiscalPrinter.calcCRC(b) & 0xFFFF);
	}

	@Test
	public void tlvLongLengthRoundTrip() throws Exception {
		byte[] v = new byte[300];
		v[299] = 7;
		byte[] t = OKCRequest.getSingletonObject().toTLVFormat(0xDFD000, v);
		// A 300-byte value needs a long-form length: 0x82 after the three tag bytes says two
		// length bytes follow.
		assertEquals((byte) 0x82, t[3]);
		OKCResponse.FieldType f = OKCResponse.getSingletonObject().parseTLVNonGMP3(t, 3).get("DFD000");
		assertArrayEquals(v, f.value);
	}

	/** A secure mode GMP3 frame built by OKCRequest is ACKed and answered by the unit with its key. */
	@Test
	public void secureFrameReachesUnit() throws Exception {
		File dir = Files.createTempDirectory("fp").toFile();
		byte[] key = new byte[32], iv = new byte[16];
		Arrays.fill(key, (byte) 0x11);
		// The key (all 0x11) and the zero IV are written as hex lines before the unit is built
		// from that folder, and the same pair is given to the POS side below.
		Files.write(new File(dir, "fpsim.keys").toPath(), (hex(key) + "\n" + hex(iv) + "\n").getBytes());
		FiscalUnitSim unit = new FiscalUnitSim(dir);
		// These statics stay set for any later test in this JVM.
		Util.isGMP3 = true;
		GMPCommands.SECURE_MODE_MESSAGE.aesInfo = new Security.AesInfo(key, iv, null);
		// The inner command is STX, three bytes, a two-byte CRC over those three bytes (high byte
		// first), then ETX.
		byte[] inner = { 2, 0, 1, (byte) 0xA9, 0, 0, 3 };
		short crc = FiscalPrinter.CRC(Arrays.copyOfRange(inner, 1, 4), 3);
		inner[4] = (byte) (crc >> 8);
		inner[5] = (byte) crc;
		GMPCommands.FieldTypeCommand.FP_COMMAND.value = inner;
		Vector f = new Vector();
		f.add(GMPCommands.FieldTypeCommand.FP_COMMAND);
		byte[] frame = OKCRequest.getSingletonObject().getGmpMessage(GMPCommands.SECURE_MODE_MESSAGE, f);
		unit.fromPos(frame, 0, frame.length);
		java.io.InputStream in = getPort(unit);
		// 6 is the ACK, read before the reply frame.
		assertEquals(6, in.read());
		byte[] reply = new byte[in.available()];
		in.read(reply);
		byte[] block = Arrays.copyOfRange(reply, 3 + 12 + 3 + 1, reply.length - 3);
		byte[] plain = Security.decrypt(block);
		OKCResponse.FieldType fp = OKCResponse.getSingletonObject().parseTLVNonGMP3(plain, 3).get("DFD000");
		assertEquals(0xA9, fp.value[3] & 0xFF);
		assertEquals(14, fp.value.length - 7);
		// a frame with a broken CRC is refused with NAK
		frame[frame.length - 2] ^= 1;
		unit.fromPos(frame, 0, frame.length);
		assertEquals(0x15, in.read());
	}

	/** VAT rates go out in tenths (18 as 180), the caller's array untouched, so sending it again sends the same. */
	@Test
	public void vatRatesScaledOnce() {
		OKCFiscalPrinterFields.VatRates v = new OKCFiscalPrinterFields().new VatRates();
		short[] rates = { 18, 999 };
		v.setValue(rates);
		v.setValue(rates);
		// Each slot is an index digit and three digits: slot 0 holds 180, because 18 is scaled
		// only once though setValue ran twice, and slot 1 and the unset slots 2 to 7 hold 999.
		assertEquals("01801999299939994999599969997999", new String(v.getBytes()));
		assertArrayEquals(new short[] { 18, 999 }, rates);
	}

	/** A data packet's length follows each packet, up to the field's 1720. */
	@Test
	public void dataLengthFollowsEachPacket() {
		OKCFiscalPrinterFields.Data d = new OKCFiscalPrinterFields().new Data();
		d.setValue(new byte[100]);
		d.setValue(new byte[500]);
		assertEquals(500, d.getLength());
		d.setValue(new byte[2000]);
		// A 2000-byte packet is cut to 1720 in both the reported length and the bytes.
		assertEquals(1720, d.getLength());
		assertEquals(1720, d.getBytes().length);
	}

	/** The service mode key set on its field is what the field gives to the command. */
	@Test
	public void tripleDesKeyIsSent() {
		OKCFiscalPrinterFields.ServiceModeTripleDESKey k = new OKCFiscalPrinterFields().new ServiceModeTripleDESKey();
		byte[] key = new byte[24];
		Arrays.fill(key, (byte) 7);
		k.setValue(key);
		assertArrayEquals(key, k.getBytes());
	}

	static java.io.InputStream getPort(FiscalUnitSim unit) throws Exception {
		// SimPort's constructor is reached through reflection with setAccessible, and the port's
		// input stream carries the unit's replies to what fromPos received.
		java.lang.reflect.Constructor<?> c = Class.forName("com.talmeno.fiscalsim.SimPort").getDeclaredConstructor(String.class, FiscalUnitSim.class);
		c.setAccessible(true);
		return ((purejavacomm.SerialPort) c.newInstance("T", unit)).getInputStream();
	}

	static String hex(byte[] b) {
		return OKCUtils.Converter.byteArrayToHexString(b);
	}
}
