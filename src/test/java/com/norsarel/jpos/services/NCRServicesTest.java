/*
 * Opens each service by logical name through its jpos control, feeds device input and reads device
 * output through OposBridge, and checks properties, events and error codes. open() leaves each
 * control claimed and enabled and records it, and closeAll closes every recorded control after
 * each test. Listeners append to the shared events list, so tests check events by their position
 * in arrival order.
 */
package com.norsarel.jpos.services;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jpos.*;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import opos.OposBridge;

/** Each service opened by logical name through its jpos control, the loader and jpos.xml. */
public class NCRServicesTest {
	final List<BaseJposControl> opened = new ArrayList<>();
	final List<Object> events = new ArrayList<>();

	<T extends BaseJposControl> T open(T c, String name) throws JposException {
		// Recorded right after open succeeds, so closeAll still closes the control when claim or
		// enable then fails. The claim comes before enabling.
		c.open(name);
		opened.add(c);
		c.claim(1000);
		c.setDeviceEnabled(true);
		return c;
	}

	@After
	public void closeAll() throws JposException {
		for (BaseJposControl c : opened) c.close();
	}

	@Test
	public void printerPrintsReceiptAndReportsAsyncCompletion() throws Exception {
		POSPrinter p = open(new POSPrinter(), "POSPrinter.1");
		p.printNormal(POSPrinterConst.PTR_S_RECEIPT, "BREAD 2.10\n");
		// Async mode and the listener are set only after the first line. Both lines reach the
		// output, but the output-complete count is one, for the second print alone.
		p.setAsyncMode(true);
		p.addOutputCompleteListener(events::add);
		p.printNormal(POSPrinterConst.PTR_S_RECEIPT, "TOTAL 2.10\n");
		assertEquals("BREAD 2.10\nTOTAL 2.10\n", OposBridge.output("POSPrinter.1"));
		assertEquals(1, events.size());
		assertEquals(p.getOutputID(), ((jpos.events.OutputCompleteEvent) events.get(0)).getOutputID());
	}

	@Test
	public void displayShowsTextAndWraps() throws Exception {
		LineDisplay d = open(new LineDisplay(), "LineDisplay.1");
		d.displayTextAt(0, 15, "SUM 9.99", LineDisplayConst.DISP_DT_NORMAL);
		// Text at column 15 wraps on a 20-column row: five characters follow the 15 spaces, and
		// .99 goes to the next row.
		assertEquals("               SUM 9\n.99", OposBridge.output("LineDisplay.1"));
		d.clearText();
		d.displayText("HELLO", LineDisplayConst.DISP_DT_NORMAL);
		// clearText empties the captured output, so only HELLO and its line end remain, and the
		// cursor stops at column 5.
		assertEquals("HELLO\n", OposBridge.output("LineDisplay.1"));
		assertEquals(5, d.getCursorColumn());
	}

	@Test
	public void scannerDeliversOneLabelPerDataEvent() throws Exception {
		Scanner s = open(new Scanner(), "Scanner.1");
		s.addDataListener(events::add);
		s.setDataEventEnabled(true);
		OposBridge.input("Scanner.1", "4006381333931");
		OposBridge.input("Scanner.1", "96385074");
		// Delivering the first label turns data events off, so the second waits in the queue: one
		// event and a data count of one. Re-enabling delivers it, which turns the type from EAN-13
		// (13 digits) to EAN-8 (8 digits).
		assertEquals(1, events.size());
		assertEquals("4006381333931", new String(s.getScanData()));
		assertEquals(ScannerConst.SCAN_SDT_EAN13, s.getScanDataType());
		assertEquals(1, s.getDataCount());
		s.setDataEventEnabled(true);
		assertEquals(ScannerConst.SCAN_SDT_EAN8, s.getScanDataType());
	}

	@Test
	public void msrReadsAndParsesTracksAndReportsAFailedSwipe() throws Exception {
		MSR m = open(new MSR(), "MSR.1");
		m.setTracksToRead(MSRConst.MSR_TR_1_2);
		m.setParseDecodeData(true);
		m.addDataListener(events::add);
		m.addErrorListener(events::add);
		m.setDataEventEnabled(true);
		OposBridge.input("MSR.1", "B4111111111111111^DOE/JOHN^2512101|4111111111111111=2512101123|TRACK3");
		// The status packs the track lengths, track 1 in the low byte and track 2 in the next.
		// That gives 34 characters from B to 2512101, and 27 from the account number to 123.
		assertEquals(34 | 27 << 8, ((jpos.events.DataEvent) events.get(0)).getStatus());
		assertEquals("4111111111111111", m.getAccountNumber());
		assertEquals("2512", m.getExpirationDate());
		assertEquals("DOE", m.getSurname());
		// Track 3 is present in the input but comes back empty, because only tracks 1 and 2 are
		// read.
		assertEquals(0, m.getTrack3Data().length);
		m.setDataEventEnabled(true);
		OposBridge.input("MSR.1", "");
		assertEquals(JposConst.JPOS_E_FAILURE, ((ErrorEvent) events.get(1)).getErrorCode());
	}

	@Test
	public void scaleReadsWeightAlsoThroughDirectIO() throws Exception {
		Scale s = open(new Scale(), "Scale.1");
		OposBridge.input("Scale.1", "1250");
		int[] w = new int[1];
		s.readWeight(w, 1000);
		assertEquals(1250, w[0]);
		int[] d = new int[1];
		s.directIO(604, d, null);
		assertEquals(1250, d[0]);
	}

	@Test
	public void scaleWeighsAsynchronouslyAsWghIoAsks() throws Exception {
		Scale s = new Scale();
		s.addDataListener(events::add);
		open(s, "Scale.1").setAsyncMode(true);
		s.setDataEventEnabled(true);
		int[] w = new int[1];
		// In async mode readWeight returns at once with no event; the weight arrives later as the
		// DataEvent status.
		s.readWeight(w, -1);
		assertTrue(events.isEmpty());
		OposBridge.input("Scale.1", "1250");
		assertEquals(1250, ((jpos.events.DataEvent) events.get(0)).getStatus());
		s.directIO(604, w, null);
		assertEquals(1250, w[0]);
	}

	@Test
	public void keyboardDeliversKeyCode() throws Exception {
		POSKeyboard k = open(new POSKeyboard(), "POSKeyboard.1");
		k.setDataEventEnabled(true);
		OposBridge.input("POSKeyboard.1", "65");
		assertEquals(65, k.getPOSKeyData());
		assertFalse(k.getDataEventEnabled());
	}

	@Test
	public void toneSounds() throws Exception {
		ToneIndicator t = open(new ToneIndicator(), "ToneIndicator.1");
		t.sound(3, 100);
		t.soundImmediate();
		assertEquals("TONE x3\nTONE\n", OposBridge.output("ToneIndicator.1"));
	}

	@Test
	public void micrReadsChequeAndReportsMissingCheque() throws Exception {
		MICR m = open(new MICR(), "MICR.1");
		m.setDataEventEnabled(true);
		m.beginInsertion(1000);
		OposBridge.input("MICR.1", "t021000021t 123456789o 0101");
		m.endInsertion();
		assertEquals("021000021", m.getTransitNumber());
		// The transit number is taken from between the two t marks, and the bank number is its
		// first eight digits. The account precedes o, and the serial follows it.
		assertEquals("02100002", m.getBankNumber());
		assertEquals("123456789", m.getAccountNumber());
		assertEquals("0101", m.getSerialNumber());
		try {
			// A second endInsertion with no cheque inserted must fail with the extended no-check
			// code.
			m.endInsertion();
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(MICRConst.JPOS_EMICR_NOCHECK, e.getErrorCodeExtended());
		}
	}

	@Test
	public void signatureCaptureGivesPoints() throws Exception {
		SignatureCapture s = open(new SignatureCapture(), "SignatureCapture.1");
		s.setDataEventEnabled(true);
		s.beginCapture("sign");
		OposBridge.input("SignatureCapture.1", "10,20 300,42");
		s.endCapture();
		java.awt.Point[] p = s.getPointArray();
		assertEquals(2, p.length);
		assertEquals(new java.awt.Point(300, 42), p[1]);
	}

	@Test
	public void signatureCaptureSetsRealTimeDataEnabled() throws Exception {
		NCRSignatureCaptureService s = new NCRSignatureCaptureService();
		s.open("SignatureCapture.1", null);
		try {
			s.setRealTimeDataEnabled(true);
			assertEquals(1, s.number(11003)); // OPOS RealTimeDataEnabled
			assertTrue(s.getRealTimeDataEnabled());
		} finally {
			s.close();
		}
	}

	@Test
	public void motionSensorWaitsForMotion() throws Exception {
		MotionSensor m = open(new MotionSensor(), "MotionSensor.1");
		try {
			// With no input, a 20 ms wait times out. The motion then comes from another thread
			// while this thread waits up to 5 s.
			m.waitForMotion(20);
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		}
		new Thread(() -> OposBridge.input("MotionSensor.1", "1")).start();
		m.waitForMotion(5000);
		assertTrue(m.getMotion());
	}

	@Test
	public void keylockReportsPositionChanges() throws Exception {
		Keylock k = new Keylock();
		k.addStatusUpdateListener(events::add);
		// Opened and enabled without a claim, so it skips open() and is added to opened by hand
		// for closeAll.
		k.open("KeyLock.1");
		opened.add(k);
		k.setDeviceEnabled(true);
		OposBridge.input("KeyLock.1", "3");
		assertEquals(3, k.getKeyPosition());
		assertEquals(3, ((StatusUpdateEvent) events.get(0)).getStatus());
	}

	@Test
	public void oposFailureCodesComeBackAsJposExceptions() throws Exception {
		Scale s = new Scale();
		s.open("Scale.1");
		opened.add(s);
		int[] w = new int[1];
		try {
			// A read on an unclaimed, disabled scale gives E_DISABLED. Once s holds the claim, a
			// second control's zero-timeout claim times out. other is closed in finally because it
			// is not in opened.
			s.readWeight(w, 0);
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
		}
		s.claim(0);
		Scale other = new Scale();
		other.open("Scale.1");
		try {
			other.claim(0);
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		} finally {
			other.close();
		}
	}
}
