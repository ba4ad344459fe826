/*
 * Exercises eleven JavaPOS controls in a fixed sequence, each opened, claimed and enabled through
 * open() before use. Output devices are written to directly. Input devices first get a data
 * listener and enabled data events, then their input is pushed through OposBridge.input, and the
 * listener prints what the control parsed. Listeners catch JposException, so a failing getter only
 * prints the exception. The motion sensor is fed from a second thread while the main thread waits,
 * and a print to the slip station shows an OPOS failure arriving as a JposException before every
 * control is closed.
 */
package com.norsarel.jpos.example;

import jpos.BaseJposControl;
import jpos.JposException;
import jpos.Keylock;
import jpos.LineDisplay;
import jpos.MICR;
import jpos.MSR;
import jpos.MotionSensor;
import jpos.POSKeyboard;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.Scale;
import jpos.Scanner;
import jpos.SignatureCapture;
import jpos.ToneIndicator;
import opos.OposBridge;

/**
 * Opens each JavaPOS service by its logical name through the jpos.* control and the JavaPOS loader
 * (jpos.xml), claims and enables it and does its main job. The devices are the OPOS control
 * stand-in (stubs/java/opos/OposBridge); the demo itself feeds them what a user would do at the
 * device (a scan, a card swipe, a key, a cheque, a signature, motion).
 * Run: java -cp "target/classes:target/lib/*" com.norsarel.jpos.example.JposServicesDemo
 */
public class JposServicesDemo {
	/**
	 * JavaPOS requires this order: open before claim, and claim before DeviceEnabled can be set;
	 * the claim waits up to 1000 ms. The control is returned so it can be assigned in one line.
	 */
	static <T extends BaseJposControl> T open(T control, String logicalName) throws JposException {
		control.open(logicalName);
		control.claim(1000);
		control.setDeviceEnabled(true);
		System.out.println(logicalName + ": " + control.getDeviceServiceDescription());
		return control;
	}

	public static void main(String[] args) throws Exception {
		POSPrinter printer = open(new POSPrinter(), "POSPrinter.1");
		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "MILK 1L                 1.49\n");
		printer.cutPaper(100);

		LineDisplay display = open(new LineDisplay(), "LineDisplay.1");
		display.displayText("TOTAL           1.49", 0);
		System.out.println("  display shows: " + OposBridge.output("LineDisplay.1"));

		Scanner scanner = open(new Scanner(), "Scanner.1");
		scanner.addDataListener(e -> {
			try {
				System.out.println("  scanned " + new String(scanner.getScanData()) + ", type " + scanner.getScanDataType());
			} catch (JposException je) {
				System.out.println("  " + je);
			}
		});
		// Enabled only after the listener is attached, so the input pushed next reaches it.
		scanner.setDataEventEnabled(true);
		OposBridge.input("Scanner.1", "4006381333931");

		MSR msr = open(new MSR(), "MSR.1");
		// Set before the swipe so the data event also fills AccountNumber, FirstName and Surname,
		// not only the raw tracks.
		msr.setParseDecodeData(true);
		msr.addDataListener(e -> {
			try {
				System.out.println("  card " + msr.getAccountNumber() + " of " + msr.getFirstName() + " " + msr.getSurname()
						+ ", track 2: " + new String(msr.getTrack2Data()));
			} catch (JposException je) {
				System.out.println("  " + je);
			}
		});
		msr.setDataEventEnabled(true);
		OposBridge.input("MSR.1", "B4111111111111111^DOE/JOHN^2512101000000|4111111111111111=2512101123456|");

		Scale scale = open(new Scale(), "Scale.1");
		OposBridge.input("Scale.1", "1250");
		// A one-element array serves as the out parameter that readWeight fills.
		int[] weight = new int[1];
		scale.readWeight(weight, 1000);
		System.out.println("  weight " + weight[0] + " g");

		POSKeyboard keyboard = open(new POSKeyboard(), "POSKeyboard.1");
		keyboard.addDataListener(e -> {
			try {
				System.out.println("  key " + keyboard.getPOSKeyData());
			} catch (JposException je) {
				System.out.println("  " + je);
			}
		});
		keyboard.setDataEventEnabled(true);
		OposBridge.input("POSKeyboard.1", "65");

		ToneIndicator tone = open(new ToneIndicator(), "ToneIndicator.1");
		tone.sound(2, 100);

		MICR micr = open(new MICR(), "MICR.1");
		micr.addDataListener(e -> {
			try {
				System.out.println("  cheque: transit " + micr.getTransitNumber() + ", account " + micr.getAccountNumber()
						+ ", serial " + micr.getSerialNumber());
			} catch (JposException je) {
				System.out.println("  " + je);
			}
		});
		micr.setDataEventEnabled(true);
		// MICR data is read only inside the insertion window; the removal pair then completes the
		// cheque cycle.
		micr.beginInsertion(1000);
		OposBridge.input("MICR.1", "t021000021t 123456789o 0101");
		micr.endInsertion();
		micr.beginRemoval(1000);
		micr.endRemoval();

		SignatureCapture signature = open(new SignatureCapture(), "SignatureCapture.1");
		signature.addDataListener(e -> {
			try {
				System.out.println("  signature of " + signature.getPointArray().length + " points");
			} catch (JposException je) {
				System.out.println("  " + je);
			}
		});
		signature.setDataEventEnabled(true);
		signature.beginCapture("Sign here");
		OposBridge.input("SignatureCapture.1", "10,20 30,42 55,61");
		signature.endCapture();

		MotionSensor motion = open(new MotionSensor(), "MotionSensor.1");
		// waitForMotion blocks the main thread, so the motion must come from another thread. The
		// 200 ms sleep lets the wait begin first, and the 5000 ms timeout bounds it. If
		// interrupted, the thread returns without sending.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			OposBridge.input("MotionSensor.1", "1");
		}).start();
		motion.waitForMotion(5000);
		System.out.println("  motion: " + motion.getMotion());

		Keylock lock = open(new Keylock(), "KeyLock.1");
		System.out.println("  key position " + lock.getKeyPosition());

		try {
			printer.printNormal(POSPrinterConst.PTR_S_SLIP, "no slip station\n");
		} catch (JposException je) {
			System.out.println("OPOS failure code comes back as JposException " + je.getErrorCode() + ": " + je.getMessage());
		}
		for (BaseJposControl c : new BaseJposControl[] {printer, display, scanner, msr, scale, keyboard, tone, micr, signature, motion, lock})
			c.close();
	}
}
