/*
 * Starts a LAN maintenance window: it quits at once if VendingMachine.controlVMKDefine returns
 * true, then restores Struc.gc from MntLog.txt, opens the PLU table and shows a frame holding the
 * shared LanMaintPanel. Opening the window starts the panel's a2a. Meanwhile a background thread
 * makes a Robot left click at (10,10) every few seconds until breakMouseMove is set. Escape or
 * Shift+F4 runs both exit logs, stops the panel and exits with 0, while closing the window stops
 * the panel and exits with 1.
 */
package com.talmeno.asr;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JRootPane;

public class LanMaint {
	static LanMaintPanel pnl = new LanMaintPanel();

	static void init_gc() {
		String sLen = null;
		String	sLenNew;
		try {
			if(new File("MntLog.txt").exists()) {
				// Only the last line of the log is kept.
				try (BufferedReader br = new BufferedReader(new FileReader("MntLog.txt"))) {
					while( (sLenNew = br.readLine()) != null)
						sLen = sLenNew;
				}
			}
			if(sLen != null) {
				// Fields sit at fixed positions: a two-digit year added to 2000 at 0-1, month at
				// 3-4, day at 6-7, hour at 15-16 and minute at 18-19. The month is reduced by one
				// because GregorianCalendar months start at zero. A short or non-numeric line
				// throws out of this method, because only IOException is caught.
				int year = 2000 + Integer.parseInt(sLen.substring(0, 2));
				int month = Integer.parseInt(sLen.substring(3, 5));
				int day = Integer.parseInt(sLen.substring(6, 8));
				int hour = Integer.parseInt(sLen.substring(15, 17));
				int minute = Integer.parseInt(sLen.substring(18, 20));
				Struc.ErrorLog(String.valueOf(year) + " " + String.valueOf(month) + " " + String.valueOf(day) + " " + String.valueOf(hour)
					   	+ " "  +" " + String.valueOf(minute));
				Struc.gc = new GregorianCalendar(year, month-1, day, hour, minute);
				GregorianCalendar gregGc = new GregorianCalendar(year, month-1, day, hour, minute);
				GregorianCalendar dateTime = new GregorianCalendar();
				// A logged time in the past is replaced by now, so Struc.gc ends up as the later
				// of the two.
				if(gregGc.before(dateTime)) Struc.gc = new GregorianCalendar();
			} else {
				Struc.gc = new GregorianCalendar();
			}
		} catch (IOException e) {
			Struc.ErrorLog(e);
			Struc.gc = new GregorianCalendar();
		}
	}

	static boolean breakMouseMove = false;
	static void mouseMoveThread() {
		Timer t = new Timer();
		t.reset();
		breakMouseMove = false;
		// The loop checks once a second and clicks on the first check past 5000 ms, so about every
		// 5 to 6 seconds. Once the flag is set, the loop stops within a second.
		while(!breakMouseMove) {
			try {
				if(breakMouseMove) break;
				Thread.sleep(1000);
				if(t.elapsed() > 5000){
					if (Struc.isVerboseMode())
						Struc.ErrorLog("Lanmaint Otomatik mousemove yapiliyor");
					mouseMove();
					if (Struc.isVerboseMode())
						Struc.ErrorLog(" Lanmaint Otomatik mousemove yapildi");
					t.reset();
				}
			} catch (Exception e) {
				Struc.ErrorLog(e);
			}
		}
	}

	public static void mouseMove() {
		try {
			Robot rbt;
			// A new Robot is made on each call, and if the platform refuses one the AWTException
			// is only logged.
			rbt = new Robot();
			rbt.mouseMove(10, 10);
			rbt.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			rbt.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		} catch (AWTException e1) {
			Struc.ErrorLog(e1);
		}
	}

	static void exit(int iex){
		// The flag is set first so the click thread's loop is told to stop, then the JVM exits.
		breakMouseMove = true;
		System.exit(iex);
	}

	public static void main(String[] args) {

		// Vending machine key check
		if(VendingMachine.controlVMKDefine())
		   exit(0);

		init_gc();
		Table.lPLU = new HshIo("PLU", 16, 80); // the item file the maintenance goes to

		JFrame frm = new JFrame("LAN maintenance");
		if(args.length < 1) pnl.abort = 1;
		frm.add(pnl,BorderLayout.CENTER);

		frm.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// a2a starts only when the frame opens, followed by one click.
				pnl.a2a.start();
				mouseMove();
			}

			public void windowClosing(WindowEvent e) {
				breakMouseMove = true;
				pnl.stop();
				exit(1);
			}
		});
		
		frm.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e){
				// Each key first clears the prompt and status line. A failing dspStatus is
				// ignored, so it cannot block the exit keys.
				Action.input.prompt = "";
				try{Action.panel.dspStatus(0, "", true ,false);}catch (Exception ex) {
				}
				int key = e.getKeyCode();
				if(key == KeyEvent.VK_ESCAPE || (key == KeyEvent.VK_F4 && e.isShiftDown())) {
					Action.mntlog_onexit();
					pnl.stop();
					LanMaintPanel.mntlog_onexit();
					exit(0);
				}
				else {
					// On touch screens every other key also makes one click.
					if(Struc.isTouchScreenEnabled)
						mouseMove();
				}
			}
		});


		if (Struc.isTouchScreenEnabled) {
			frm.setUndecorated(true);
			frm.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			frm.setResizable(false);
			frm.setAlwaysOnTop(true);
		}

		try {
			Thread thread = new Thread(
	                new Runnable(){
		                        public void run(){
		                               mouseMoveThread();
		                }
			});
			thread.start();
		} catch (Exception e) {
			Struc.ErrorLog(e);
		}

		frm.pack();
		frm.setVisible(true);
	}
}
