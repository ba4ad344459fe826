/*
 * Builds the register's full-screen AWT/Swing console and turns every keystroke and device event
 * into one pass of a table-driven event loop. Key presses on one hidden label, plus commands
 * posted as ActionEvents on the idle button (ticker TICKs, CODE, LCK, RDR, MSR, SCA, SPEC), reach
 * eventMain either directly or through actionPerformed. eventMain finds the event-table line
 * matching the key and lock position and runs that line's action group. It then applies pending
 * promotions, discount cheques and automatic tenders, and loads the next line's input limits. Most
 * state is static and shared through Struc, Action and ConIo. main must call conioInit before the
 * frame is shown, and windowOpened runs eventInit, which starts the ticker.
 */
package com.talmeno.asr;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Root component of the frame. It runs the ticker loop as a Runnable, serves as the Graphical
 * display sink for Action, and receives every posted command as the idle button's ActionListener.
 */
class GdPos extends JComponent implements Runnable, Graphical, ActionListener {
   /**
    * Set by main right after construction and disposed by eventStop before the process exits.
    */
   JFrame frame;
   /**
    * Dialog currently in front. While it is non-null, scanner, card and code events go to the
    * dialog instead of eventMain, and focus handlers aim at its kbrd.
    */
   public Modal modal;
   public Modal lastModal;

   /**
    * Outside debug mode the traversal policy returns the static panel for every query, so Tab and
    * Shift-Tab never move focus to another component. The policy reads panel when it is queried,
    * and main assigns panel straight after this constructor.
    */
   public GdPos() {
	   if(!Struc._DEBUG_) {
		   this.setFocusTraversalPolicy( new FocusTraversalPolicy() {
				public Component getLastComponent(Container aContainer) {
					return panel;
				}
				public Component getFirstComponent(Container aContainer) {
					return panel;
				}
				public Component getDefaultComponent(Container aContainer) {
					return panel;
				}
				public Component getComponentBefore(Container aContainer, Component aComponent) {
					return panel;
				}
				public Component getComponentAfter(Container aContainer, Component aComponent) {
					return panel;
				}
			});
	   }
   }
   
	public int modalCount =0;
   /**
    * Same input buffer object as Action.input. Digits, key code, limits and prompt typed at the
    * console live here between calls.
    */
   ConIo  input = Action.input;
   /**
    * Cursor into the event table. next, read and the key, act, lck, min, max and nxt fields
    * describe the line the cursor is on.
    */
   Motor  event = Action.event;
   /**
    * Runs run() to post TICK. Started at the end of eventInit and stopped by interrupt and join in
    * eventStop.
    */
   Thread tick  = new Thread (this);
   /**
    * Handshake with the ticker. At 0 the ticker posts one TICK and sets -1, so no second TICK is
    * queued until actionPerformed restores 0. It is 1 while Action.idle runs, which makes
    * clearLink return 0 without a dialog.
    */
   int    idleState;
   /**
    * Source of every ActionEvent posted by postAction. Its getParent is overridden to report the
    * current modal as its container.
    */
   Button idle = new Button() {public Container getParent(){return modal;}};
   /**
    * Card panel holding the "info" header (dspArea 3 and 4) and the "slot" row of pntArea labels.
    * display(3, ...) shows the first card and dspPoints the second.
    */
   JPanel pnlCard = new JPanel (new CardLayout());
   /**
    * Center card panel holding the journal ("roll") and the customer lines ("info"). jrnPicture
    * and dspShopper switch between them.
    */
   JPanel pnlRoll = new JPanel (new CardLayout());
   /**
    * Created only when the touch screen is enabled. It shares the layered pane with pnlRoll.
    */
   MoneyList moneyListDlg;
   Dimension applicationSize;
   final JLayeredPane layeredPane = new JLayeredPane(); 
   Panel  pnlPop = new Panel (new CardLayout());
   /**
    * Static so the key and focus handlers and the window listeners in main can reach it. conioInit
    * points it at dspArea[2].
    */
   static Component kbrd;
   DynakeyGroup dyna;
   /**
    * The single instance, assigned in main. The static helpers, including mouse moving, cursor
    * hiding and popups, reach the screen through it.
    */
   static GdPos panel;
   GdLabel[]  dspArea = new GdLabel[5];
   GdLabel[]  msgArea = new GdLabel[2];
   GdLabel[]  pntArea  = new GdLabel[5];
   GdLabel[]  sinArea = new GdLabel[2];
   GdLabel[]  stsArea = new GdLabel[6];
   GdLabel[]  cusArea = new GdLabel[8];
   GdElJrn    journal = new GdElJrn (42,12);
   GdLabel    picture = new GdLabel (null, 0);
   GdLabel    sticker = new GdLabel ("    ",1);

   static Font font20;
   static Font font40;
   static Font font60;
   static Font font80;
   /**
    * Font sizes in points. Rows 0 to 3 feed font20, font40, font60 and font80, and row 4 is the
    * vertical gap. Columns are the screen type computed in conioInit.
    */
   static int[][] fontSize = new int[][] {
      { 51, 65, 84 }, { 26, 36, 44 }, { 18, 23, 30 }, { 13, 18, 25 }, {  1,  2,  5 }
   };
   /**
    * Replaces fontSize when a dynakey column is present, giving smaller fonts for the narrower
    * area.
    */
   static int[][] fontDyna = new int[][] {
      { 37, 50, 69 }, { 22, 30, 36 }, { 14, 19, 25 }, { 12, 15, 21 }, {  7,  8, 11 }
   };
   /**
    * Alternative table swapped in on systems whose file separator is '/'.
    */
   static int[][] xfntSize = new int[][] {
      { 48, 61, 79 }, { 24, 34, 42 }, { 17, 22, 29 }, { 15, 20, 25 }, {  2,  5, 11 }
   };
   /**
    * Dynakey variant of xfntSize, also swapped in on '/' systems.
    */
   static int[][] xfntDyna = new int[][] {
      { 36, 48, 66 }, { 20, 28, 34 }, { 13, 18, 24 }, { 11, 13, 21 }, {  9, 12, 13 }
   };
   static final String FONT = "Monospaced";
   static boolean isFirstChequeNumberEntered=false;

   /**
    * Walks the component tree depth first and removes each AbstractButton from its parent.
    * getComponents returns an array snapshot, so removing children does not disturb the loop. A
    * removed button is still a Container, so its own children are visited as well.
    */
   public void removeMinMaxClose(Component comp){
		   if (comp instanceof AbstractButton){
			   comp.getParent().remove(comp);
		       }
		   if (comp instanceof Container){
			   Component[] comps=((Container)comp).getComponents();
			   int y=comps.length;
		       for (int x=0;x<y;x++) {
		    	   removeMinMaxClose(comps[x]);
		       }
		   }
		   return;
   }
   

   /**
    * Scans this component's children for a class name containing "JFrame" after its first
    * character, then scans that frame's children for the first class name containing "Title". It
    * hides every JButton directly inside that title component. Flag b ends the outer scan once a
    * title component has been handled.
    */
   public void removeAllTitleFrameButtons(JFrame frame){
	   Component[] comps = this.getComponents();
	   boolean b = false;
		for (Component comp:comps) {
			if(b) break;
			if(comp.getClass().getName().indexOf("JFrame")>0) {
				for (Component jcomp:((JFrame)comp).getComponents()) {					
					if(jcomp.getClass().getName().indexOf("Title")>0) {
						for (Component tpComp:((JComponent)jcomp).getComponents()) {
							if(tpComp instanceof JButton) {
								((JButton)tpComp).setVisible(false);
							}
						}
						b = true;
						break;
					}
				}
			}
		}
   }

   @Override
   public void run() {
      while (true) {
         if (idleState == 0) {
            idleState--;
            postAction ("TICK");
         }
         try {
             Thread.sleep(250);
         } catch (InterruptedException e){
            return;
         }
      }
   }
   
	static boolean breakMouseMove=false;
	
	/**
	 * Reads the idle time before an automatic mouse move from the first line of the file
	 * "MouseMoveTimeout" in the working directory. Values of 3000 or less fall back to 10000, so
	 * "2500" gives 10000 and "15000" gives 15000. A missing file, an empty file or a non-number
	 * also gives 10000.
	 */
	static int readmouseMoveTimeout() {
		try {
			File file = new File("MouseMoveTimeout");
			if (file.exists() == false) {
				return 10000;
			}
			BufferedReader br = new BufferedReader(new FileReader(file));
			int timeout = Integer.parseInt(br.readLine().trim());
			br.close();
			if(timeout>3000) 
				return timeout;
			else 
				return 10000;
		} catch (Exception e) {
			Struc.ErrorLog("readCoordValues Hata !!!");
			Struc.ErrorLog(e);
			return 10000;
		}
	}
   
   /**
    * Runs on its own thread, started in conioInit. Once a second, while no modal is visible, it
    * triggers testMouseMove when the timer has run longer than the timeout. Only eventStop setting
    * breakMouseMove ends the loop, and each exception is logged without stopping it.
    */
   static void mouseMoveThread() {
		Timer timer =new Timer();
		timer.reset();
		int timeout = readmouseMoveTimeout();
		
		// Cleared on entry so a stop request from an earlier run does not end this loop at once.
		breakMouseMove=false;
		while (true) {
			try {
				if(breakMouseMove) break;
				Thread.sleep(1000);
				// A visible modal keeps the timer running without moving the mouse. The move then
				// happens on the first check after the modal closes.
				if(!(panel.modal!=null && panel.modal.isVisible())) {
					if(timer.elapsed()>timeout) {
					   if(Struc.isVerboseMode()) Struc.ErrorLog("gdpos Otomatik mousemove yapiliyor");
					   testMouseMove();
					   if(Struc.isVerboseMode()) Struc.ErrorLog(" gdpos Otomatik mousemove yapildi");
				       timer.reset();
					}
				}
			} catch (Exception e) {
				Struc.ErrorLog(e);
			}
		}
   }
   
	static int xCoordValue = 0;
	static int yCoordValue = 0;
   
	/**
	 * When the file TestRobot exists, moves the pointer to the configured point with
	 * java.awt.Robot and clicks the left button. Otherwise, when TestMouseMove exists, runs
	 * ./mousemove with the same point and waits for it. Coordinates come from TestRobot when both
	 * files exist. The pointer is then hidden on panel. Every key press and main also call this.
	 */
	static void testMouseMove() {
		Process proc;
		try {
			if(Struc.isVerboseMode()) Struc.ErrorLog ("MouseMove started");
			File fileRobot = new File("TestRobot");
			File fileMouseMove = new File("TestMouseMove");
			if(fileRobot.exists() || fileMouseMove.exists()) {
				
				// Refreshes xCoordValue and yCoordValue on every call, so edits to the file take
				// effect on the next move.
				readCoordValues(fileRobot.exists()? fileRobot: fileMouseMove);

				if (fileRobot.exists()) {
					Robot robot = new Robot();
					robot.mouseMove(xCoordValue, yCoordValue);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				    if(Struc.isVerboseMode()) Struc.ErrorLog("Mouse Moved");
				} else {
					proc = Runtime.getRuntime().exec("./mousemove "+xCoordValue+" "+yCoordValue);
					proc.waitFor();
				}
			}
	        if(Struc.isVerboseMode()) Struc.ErrorLog("MouseMove finished");
			// hide the mouse pointer with a fully transparent cursor
			BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

			// The 16x16 ARGB image starts with every pixel fully transparent, so this cursor draws
			// nothing.
			Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");
			panel.setCursor(blankCursor);

		} catch (Exception e) {
			Struc.ErrorLog(e);
		}
	}

	/**
	 * Reads x from the first line and y from the second. If parsing fails, the values already
	 * stored are kept, both starting at 0. When only the second line is bad, x is updated and y
	 * keeps its old value.
	 */
	static void readCoordValues(File file) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			xCoordValue = Integer.parseInt(br.readLine().trim());
			yCoordValue = Integer.parseInt(br.readLine().trim());
			br.close();
		} catch (Exception e) {
			Struc.ErrorLog("readCoordValues Hata !!!");
			Struc.ErrorLog(e);
		}
	}

   /**
    * Builds the whole layout for screen size d and must run before the frame is shown. It replaces
    * the static font tables and can shrink or overwrite fields of d in place.
    */
   void conioInit (Dimension d) {
      // Screen type is width / 160 - 4, and anything outside 1..2 becomes 2. 640 gives 0, so type
      // 2; 800 gives 1, so type 1; 1024 gives 2, so type 2.
      int  type = d.width/160-4;
      type = (type > 2) || (type <= 0) ? 2 : type;
      setBackground (Color.getColor ("COLOR_DESKTOP", SystemColor.desktop));
      if (File.separatorChar == '/') {
         fontSize = xfntSize;
         fontDyna = xfntDyna;
      }
      // With dynakeys, a 160-pixel strip is taken from the width for the dynakey group. Its large
      // font comes from the table in use before the switch below, at column 0.
      if (ConIo.hasDyna()) {
         dyna = new DynakeyGroup (d);
         dyna.setBackground (getBackground());
         dyna.setFont (new Font (FONT, Font.BOLD, 13));
         dyna.dble = new Font(FONT, Font.BOLD, fontSize[1][0]);
         d.width -= 160;
         // From here every size comes from the dynakey table.
         fontSize = fontDyna;
      }
      int vgap = fontSize[4][type];
      font80 = new Font (FONT, Font.PLAIN, fontSize[3][type]);
      font60 = new Font (FONT,  Font.BOLD, fontSize[2][type]);
      font40 = new Font (FONT,  Font.BOLD, fontSize[1][type]);
      font20 = new Font (FONT,  Font.BOLD, fontSize[0][type]);
      setFont (font80);
      setLayout (new BorderLayout (0, vgap));
      // dspArea[1] and dspArea[2] are the two 20-column operator lines in font20. dspArea[3] and
      // dspArea[4] form the header card. dspArea[0] is the top-right banner.
      dspArea[1] = new GdLabel ("                    ", 1);
      dspArea[2] = new GdLabel (null, 3);
      dspArea[3] = new GdLabel ("                   ", 2);
      dspArea[4] = new GdLabel (null, 2);
      // Shown on the banner until the first display(0, ...) call replaces it.
      dspArea[0] = new GdLabel ("enabling peripherals",2);
      dspArea[0].setFont(font40);
      dspArea[0].setBackground(GdLabel.colorMenu);
      dspArea[0].setForeground(GdLabel.colorMenuText);
      dspArea[3].setEnabled (false);
      dspArea[4].setEnabled (false);
      msgArea[0] = new GdLabel ("MALI UYG VER:", 1);
      msgArea[1] = new GdLabel (ApplicationInfo.getVersionInfo(), 1);
      		
      sinArea[0] = new GdLabel (null, 1);
      sinArea[1] = new GdLabel (null, 1);
      // Slot 0 sits alone in pnlStat and is left-aligned. Slots 1 to 5 sit in pnlLite, centered.
      // All start disabled until dspStatus enables them.
      stsArea[0] = new GdLabel (null, 2);
      stsArea[1] = new GdLabel ("SRV000", 2);
      stsArea[2] = new GdLabel ("[---]", 2);
      stsArea[3] = new GdLabel ("YETK\u0130", 2);
      stsArea[4] = new GdLabel ("FATURA", 2);
      stsArea[5] = new GdLabel ("EFATURA", 2);

      int ind;
      for (ind = 0; ind < dspArea.length; ind++) {
         dspArea[ind].setName ("dspArea"+ind);
         dspArea[ind].setAlignment (0);
      }
      
      // Five point slots in one row, filled right to left by dspPoints.
      Panel pnlSlot = new Panel (new GridLayout (1,0,4,0));
      pnlSlot.setFont(font40);
      for (ind = 0; ind < pntArea.length; ind++) {
         pntArea[ind] = new GdLabel (" ", 2);
         pntArea[ind].setName ("pntArea"+ind);
         pnlSlot.add (Border.around (pntArea[ind],-2));
      }
      Panel pnlHead = new Border (-1);
      pnlHead.add (dspArea[3]);
      pnlHead.add (dspArea[4]);
      pnlCard.add (pnlHead, "info");
      pnlCard.add (pnlSlot, "slot");
      pnlHead.setFont(font60);
      JPanel pnlNews = new JPanel (new GridLayout (0,1));
      JPanel pnlSins = new JPanel (new GridLayout (0,1));
      for (ind = 0; ind < 2; ind++) {
         msgArea[ind].setName ("msgArea"+ind);
         msgArea[ind].setFont(new Font (FONT, Font.PLAIN, 16));
         msgArea[ind].setAlignment (0);
         pnlNews.add (Border.around (msgArea[ind],1));
         sinArea[ind].setName ("sinArea"+ind);
         pnlSins.add (Border.around (sinArea[ind], 1));
         sinArea[ind].setForeground(GdLabel.colorInactiveCaptionText);
      }
      pnlSins.setFont(font60);
      JPanel pnlStat = new JPanel();
      JPanel pnlLite = new JPanel();
      pnlStat.setLayout (new BoxLayout (pnlStat, BoxLayout.X_AXIS));
      pnlLite.setLayout (new BoxLayout (pnlLite, BoxLayout.X_AXIS));
      // Only index 0 goes straight into pnlStat. The remaining slots share pnlLite, which is
      // appended to pnlStat after the loop.
      for (ind = 0; ind < stsArea.length; ind++) {
         stsArea[ind].setName ("stsArea"+ind);
         if (ind > 0) {
            pnlLite.add(Border.around(stsArea[ind],-1));
         }
         else {
            pnlStat.add(Border.around(stsArea[ind],-1));
         }
         stsArea[ind].setEnabled (false);
         stsArea[ind].setAlignment (1);
         stsArea[ind].setFont(new Font (FONT, Font.BOLD, 16));
      }
      stsArea[0].setAlignment(0);
      pnlStat.add (Border.around (pnlLite,-1));
      JPanel pnl2x20 = new JPanel();
      pnl2x20.setLayout (new BoxLayout (pnl2x20, BoxLayout.Y_AXIS));
   
      pnl2x20.add (Border.around (dspArea[1],3));
      pnl2x20.add (Border.around (dspArea[2],-3));
      pnl2x20.add (pnlStat);
      dspArea[1].setAlignment(1);
      dspArea[2].setAlignment(1);
      dspArea[1].setFont(font20);
      dspArea[2].setFont(font20);
      // Right-hand column: message lines at the top, the picture in the middle and the symbol
      // sticker at the bottom.
      JPanel pnlInfo = new JPanel (new BorderLayout (0,2));
      pnlInfo.add (pnlNews, "North");
      pnlInfo.add (picture, "Center");
      pnlInfo.add (Border.around (sticker,3), "South");
      sticker.setFont(font20);
      sticker.setName ("sticker");
      picture.setName ("picture");
      Panel pnlCust = new Border (3);
      Panel pnlCus8 = new Panel (new GridLayout (0,1));
      // cusArea 0 to 3 are plain labels and 4 to 7 are bordered. All eight are filled through
      // dspShopper.
      for (ind = 0; ind < cusArea.length; ind++) {
         if (ind < 4)
            pnlCus8.add (cusArea[ind] = new GdLabel (null, 1));
         else
            pnlCus8.add (Border.around(cusArea[ind] = new GdLabel (null, 2),-1));
         cusArea[ind].setName ("cusArea"+ind);
         cusArea[ind].setFont (new Font (FONT, Font.PLAIN, 16));
         cusArea[ind].setAlignment (0);
      }
      pnlCust.setLayout(new BorderLayout());
      pnlCust.add (pnlCus8, "South");
      pnlCust.setBackground (cusArea[0].getBackground());
      pnlPop.add (Border.around(journal,-3),"roll");
      pnlPop.add (pnlCust,"info");
      pnlPop.setFont (journal.sgle = font60);
      pnlRoll.add (journal, "roll");
      pnlRoll.add (pnlCust, "info");
      pnlRoll.setFont (journal.sgle = font60);
      journal.setName ("journal");
      journal.setBackground(Color.white);
      journal.setForeground(Color.getColor("COLOR_CONTROLSHADOW", SystemColor.controlShadow));
      // A nonzero low nibble of options[7] divides the journal's rows by three (integer division)
      // and uses the larger font40.
      if ((Struc.options[7] & 0x0f) > 0) {
         journal.rows /= 3;
         journal.sgle =  font40;
      }

	  // Touch layout uses three quarters of the width and four sevenths of the height. For 800x600
	  // that is 600x342, and the roll panel gets 600x324.
	  int width=(d.width * 3)/4;
	  int height=(d.height * 4)/7;
	  Dimension dimensionForPanel = new Dimension(width,height);
	  Dimension dimensionForPanelRoll=new Dimension(width,height-18);
         
	  // pnlRoll and the money list share layer 1 at the same origin. moveToFront puts the journal
	  // on top, so the money list stays hidden until another panel is brought forward.
	  if(Struc.isTouchScreenEnabled){
		  pnlRoll.setSize(dimensionForPanelRoll);
		  pnlRoll.setLocation(0, 0);
			layeredPane.setSize(dimensionForPanel);
			layeredPane.add(pnlRoll, Integer.valueOf(1), 0);
			moneyListDlg=new MoneyList("Para Girisi", dimensionForPanelRoll);
			moneyListDlg.setLocation(0, 0);
			layeredPane.add(moneyListDlg, Integer.valueOf(1), 1);
			layeredPane.moveToFront(pnlRoll);
	  }
      
      JPanel pnlBase=new JPanel();
      pnlBase.setLayout(new BoxLayout(pnlBase,BoxLayout.Y_AXIS));
  
      JPanel centerPanel=new JPanel();
      centerPanel.setLayout(new GridBagLayout());
      
      // The journal spans grid columns 0 to 5 with full weight. The info column 6 gets weight 0.05
      // in touch mode and 0.3 otherwise.
      GridBagConstraints pnlRollgridBagConstraints=new GridBagConstraints();
      pnlRollgridBagConstraints.fill=GridBagConstraints.BOTH;
      pnlRollgridBagConstraints.weightx=1.0;
      pnlRollgridBagConstraints.weighty=1.0;
      pnlRollgridBagConstraints.gridwidth=6;
      pnlRollgridBagConstraints.gridx=0;
      pnlRollgridBagConstraints.gridy=0;

      GridBagConstraints pnlInfogridBagConstraints=new GridBagConstraints();
      pnlInfogridBagConstraints.fill=GridBagConstraints.BOTH;
      pnlInfogridBagConstraints.weightx=0.05;
      pnlInfogridBagConstraints.weighty=1.0;
      pnlInfogridBagConstraints.gridwidth=1;
      pnlInfogridBagConstraints.gridx=6;
      pnlInfogridBagConstraints.gridy=0;
      
      if(Struc.isTouchScreenEnabled){
         centerPanel.add(layeredPane,pnlRollgridBagConstraints);          
      }
      else{
         pnlRollgridBagConstraints=new GridBagConstraints();
         pnlRollgridBagConstraints.fill=GridBagConstraints.BOTH;
         pnlRollgridBagConstraints.weightx=1.0;
         pnlRollgridBagConstraints.weighty=1.0;
         pnlRollgridBagConstraints.gridwidth=6;
         pnlRollgridBagConstraints.gridx=0;
         pnlRollgridBagConstraints.gridy=0;
         pnlInfogridBagConstraints=new GridBagConstraints();
         pnlInfogridBagConstraints.fill=GridBagConstraints.BOTH;
         pnlInfogridBagConstraints.weightx=0.3;
         pnlInfogridBagConstraints.weighty=1.0;
         pnlInfogridBagConstraints.gridwidth=1;
         pnlInfogridBagConstraints.gridx=6;
         pnlInfogridBagConstraints.gridy=0;
         centerPanel.add(pnlInfo, pnlInfogridBagConstraints);
         centerPanel.add(pnlRoll,pnlRollgridBagConstraints);
      }
      centerPanel.add(pnlInfo, pnlInfogridBagConstraints);
      pnlBase.add(centerPanel);
      pnlBase.add(pnl2x20);
      
      JPanel mainPanel=new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));

      
      // This component becomes a horizontal row: the optional short-text column for dynakeys, then
      // the main column.
      setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
      if (ConIo.hasDyna()) {
         add (pnlSins);
      }
      JPanel topPanel =new JPanel();
      topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
      topPanel.add(Border.around (pnlCard, 1));
      topPanel.add(Border.around (dspArea[0],-1));
      mainPanel.add(topPanel);
      mainPanel.add(pnlBase);
      add (mainPanel);

      
      // Events posted by postAction come back through actionPerformed.
      idle.addActionListener(this);
      // dspArea[2] is the one component kept focused, so every key event arrives through this
      // listener.
      kbrd = dspArea[2];
      kbrd.addKeyListener(new KeyAdapter() {
      public void keyPressed (KeyEvent e) {
         // Each key press re-runs testMouseMove, which re-applies the blank cursor and, when a
         // test file exists, moves the pointer.
         testMouseMove();
         if (Struc.isVerboseMode())
            Struc.ErrorLog("Key pressed: "+e.getKeyChar());
         // Keys are dropped while Struc.modalOperationstarted is set.
         if (Struc.modalOperationstarted) {
            Struc.ErrorLog("Hatali tus basimi engellendi: ");
            return;
         }
         // In touch mode an open modal also gets the raw key. Processing goes on, but the modal !=
         // null check further down keeps the key out of eventMain.
         if (panel != null && panel.modal != null && Struc.isTouchScreenEnabled) {
            if (Struc.isVerboseMode())
               Struc.ErrorLog("Panel modal null degil");
            panel.modal.kesPressedEvent(e);
         }
         // Set just before eventMain runs a line's action group. Keys typed while it holds are
         // dropped, not queued.
         if (Action.execStarted) {
            Struc.ErrorLog("Hatali tus basimi engellendi: ");
            Struc.ErrorLog("execStarted :" + Action.execStarted);
            return;
         }
         try {
            char key = e.getKeyChar();
            // While checkKeyPosition is set, the first s, l, r or x press is taken as a lock
            // position (l=1, r=2, s=3, x=4) and the flag is cleared. The key then goes on to the
            // checks below.
            if (Struc.checkKeyPosition && (key == 's' || key == 'l' || key == 'r' || key == 'x')) {
               Struc.ErrorLog("keypressed lock");
               Struc.checkKeyPosition = false; 
               Struc.lastKeyPosition = key;
               if (key == 'l') {
                  input.keyLock(1);
               }
               else if (key == 'r') {
                  input.keyLock(2);
               }
               else if(key == 's') {
                  input.keyLock(3);
               }
               else if(key == 'x') {
            	   input.keyLock(4);
               }
            }
            else if (key == '=' && Struc.checkHandScanner && input != null && input.pb != null && input.pb.length() > 0) {
               String inputString = input.pb;
               input.reset ("");
               postAction ("RDR1" + inputString);
               return;
            }
            if (Struc.flag_inner) {
               e.consume();
               return;
            }
            // Clears the prompt and status slot 0 before the key is handled, so old messages
            // disappear on the next press.
            Action.input.prompt = "";
            panel.dspStatus(0,"",true,false);
            if (modal == null) {
               // keyBoard turns the AWT event into a status for eventMain. Negative values mean
               // there is nothing to dispatch.
               int code = input.keyBoard (e);
               if (code >= 0) {
                  eventMain (code);
               }
            }
         } 
         catch (Exception e2) { 
            Struc.ErrorLog ("!!! keyPressed() Hatasi !!!");
            Struc.ErrorLog (e2); 
         }
      }
      
   });
      
      // Keeps focus pinned. Losing it with no modal takes it straight back, and in touch mode an
      // open modal's own key label gets it.
      kbrd.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent e){
    			if(modal==null){
    				kbrd.requestFocus();
    			}else{
    				if (Struc.isTouchScreenEnabled)
    					panel.modal.kbrd.requestFocusInWindow();
    			}
    		}
      });
      
      if (Struc._DEBUG_) {
         // Debug only: clicking status slot 2 moves the lock position one step down with the left
         // button and one step up with the others, unless a hardware keylock is present.
         stsArea[2].addMouseListener (new MouseAdapter() {
            public void mousePressed (MouseEvent e) {
               int step = ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) ? -1 : 1;
               if (! DevIo.hasKeylock()) {
                  input.keyLock (ConIo.posLock+step);
                  Action.showAutho();
               }
            }
         });
      }
      if (!Struc._DEBUG_) {
		try {
			Dimension ax = (getToolkit().getScreenSize());
			if(ax.width>1024) {
				ax.width=640;
				ax.height=480;
			}
			// Writes into the caller's Dimension. main passes the same object it later hands to
			// setSize.
			if (Struc.isTouchScreenEnabled || Struc._DEBUG_){
				d.width = 800;
				d.height=600;
			}
		
			int x = ax.width / 2;
			int y = ax.height / 2;
			
			testMouseMove();
			try {
				// Starts the idle mouse mover. It runs until eventStop sets breakMouseMove.
				Thread myThread = new Thread( new Runnable() { public void run() {GdPos.mouseMoveThread();}} );
				myThread.start();
			} catch (Exception e) {
				Struc.ErrorLog(e);
			}				
			BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

			Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");
			panel.setCursor(blankCursor);
		} catch (Exception e) {
			Struc.ErrorLog(e);
		}
      }
   }
   @Override
   public void postAction (String cmd) {
      if (Struc.isVerboseMode() && ! cmd.startsWith("TICK")){
    	Struc.ErrorLog(new Exception("Post Action call"));
      }
      EventQueue queue = getToolkit().getSystemEventQueue();
      queue.postEvent (new ActionEvent (idle, ActionEvent.ACTION_PERFORMED, cmd));
   }
   
   /**
    * Touch mode only. It requests focus for the main key label, or for the open modal and its key
    * label.
    */
   public void GetKeyboardFocus(){
	   String methodName = "GetKeyboardFocus";
	   try {
		   if (Struc.isTouchScreenEnabled){
			   if(panel.modal==null){
				   panel.requestFocusInWindow();
				   kbrd.requestFocusInWindow();
			   }else{
				   panel.modal.requestFocus();
				   panel.modal.requestFocusInWindow();
				   panel.modal.kbrd.requestFocusInWindow();
				   panel.modal.kbrd.requestFocus();			
			   }
		   }
	   }catch (Exception e) {
		   Struc.LogMethodNameOnException(methodName, e);
	   }	   
   }
   
   @Override
   public void actionPerformed (ActionEvent e) {
      String cmd;
      try {
      cmd = e.getActionCommand();
      // Device commands are logged with whether a modal was open, which shows where the data went.
      if(cmd.startsWith("RDR") || cmd.startsWith("MSR") || cmd.startsWith("SCA") || cmd.startsWith("SPEC"))
    	  Struc.ErrorLog("CMD : " + cmd + " / MODAL AKTiF Mi ? : " + (modal != null ? "EVET":"HAYIR"));
      if (cmd.equals("TICK")) {
         // Auto sales of virtual files: when a file was sold, eventMain(0) runs on the current
         // input before that file is cleared.
         if(Struc.AutoVFSales.ProjectActive) {
            String fileName = Struc.AutoVFSales.SellVirtualFiles(modal);
            if(fileName.length() > 0) {
               eventMain(0);
               Struc.AutoVFSales.Clear(fileName);
            }
         }
      	// A vending sale loads the first part of the box file name (split on '.') into the input,
      	// sets key 265 and runs one eventMain(0). The state is then cleared.
      	if(Struc.VM.active()) {
      		if(Struc.VM.stateIsOK(VendingMachine.States.READY_TO_SALE)) {
      			Struc.VM.setState(VendingMachine.States.SALE_TRIGGERED);
      			input.reset(com.talmeno.asr.MigEFT.Split(Struc.VM.boxFileName,".",false)[0].trim());
      			input.key = 265;
      			eventMain(0);
      			Struc.VM.clear();
    		}
      	} 
  		
         // idleState 1 makes any clearLink inside Action.idle return 0 without a dialog. Resetting
         // it to 0 lets the ticker post the next TICK.
         idleState = 1;
         Action.idle();
         idleState = 0;
        
         return;
      }
      else if (cmd.startsWith ("CODE")) {
         // The text after "CODE" is the status. "CODE11", posted by innerVoice(11), gives 11. It
         // is dropped while a modal is open.
         int code = Integer.parseInt (cmd.substring (4));
         if (modal != null) {
            return;
         }
         code = input.accept (code);
         if (code >= 0) {
            eventMain (code);
         }
      }
      if (cmd.startsWith ("LCK")) {
         // "LCK2" selects lock position 2. In void mode, reaching position 4 with pressClearKey
         // set also injects status 11 once.
         input.keyLock (Integer.parseInt (cmd.substring (3)));
         Action.showAutho();
         if (Struc.tr_tra_void == 1 && ConIo.lck == 4 && Struc.pressClearKey) {
            panel.innerVoice (11);
            Struc.pressClearKey = false;
         }
      }
      if (cmd.startsWith ("RDR")) {
         // With a modal open, the label goes to the modal's own input and dispatcher.
         if (modal != null) {
            int code = modal.input.label (cmd);
            if (code <  0) {
               return;
            }
            modal.modalMain (code);
            return;
         }
         // Barcode types on the block list run eventMain(99), which ends in the error display for
         // status 99.
         if(BarcodeTypesToBeBlocked.blockBarcode(cmd)){
        	 eventMain (99);
        	 return;
         }
         int code = input.label (cmd);
         // The length includes the "RDR" prefix and reader digit. For a longer command a positive
         // result from barcodeControl replaces the label status.
         if(cmd.length() > Code128Barcodes.Code128BarcodeLenght){
        	int tmpError =  Code128Barcodes.barcodeControl(cmd);
 			if(tmpError > 0)
 				code = tmpError;
         }
         if (code <  0) {
            return;
         }
         eventMain (code);
      }
      if (cmd.startsWith ("MSR")) {
    	 // Hand-scanner handling is off while the card track is processed and is restored
    	 // afterwards even when no status was produced.
    	 Struc.checkHandScanner = false;
         int code = input.track (cmd);
         if (code >= 0) {
            if (modal == null) {
            	// The devices are disabled before the transaction logic runs for a card swipe.
            	DevIo.setEnabled (false);
            	Struc.MSRDataPushed = false;
               eventMain (code);
            }
            else {
               modal.modalMain (code);
            }
         }
         Struc.checkHandScanner = true;
         Struc.MSRDataPushed = false;
      }
      if (cmd.startsWith ("SCA")) {
          // A weight accepted by GdScale closes the modal that asked for it.
          if (GdScale.weight(cmd)) {
        	  modal.quit();
          }
      }
      if (cmd.startsWith ("SPEC")) {
         // Taken only when the input accepts at least one character and is empty. "SPEC123" fills
         // the buffer with "123", length 3 and key 13. Only an open modal is then asked to process
         // it.
         if (input.max >= 1 && input.isEmpty()) {
            input.pb = cmd.substring(4);
            input.num = input.pb.length();
            input.key = 13;
               if (modal != null)  modal.modalMain (0);
         }
      }
      } catch (Exception e2) { 
         Struc.ErrorLog ("!!! actionPerformed() Hatasi !!!");
         Struc.ErrorLog (e2); 
      }
   }

   /**
    * Runs once from windowOpened on the dispatch thread. The thread name it sets is what clearLink
    * checks before showing a dialog. eventMain(-1) skips the key search and loads the next table
    * line, and the ticker starts only after that, so no TICK is handled before the table is
    * positioned.
    */
   void eventInit() {
      try {
         Thread.currentThread().setName("GdPos:dispatch");
         Action.init (this);
         eventMain (-1);
         if (ConIo.dky >= 0)
            dyna.setVisible (true);
         kbrd.requestFocusInWindow();
         tick.setName("GdPos:ticker");
         tick.start();
      } 
	      catch (Exception e) { 
	         Struc.ErrorLog ("!!! eventInit() Hatasi !!!");
	         Struc.ErrorLog (e); 
      }
   }
   
   @Override
   public void eventStop(int sts) {
     try {
         Action.stop();
         breakMouseMove = true;
         try {
            tick.interrupt();
            tick.join();
         } catch (InterruptedException e) {
            System.out.println(e);
         }
         frame.dispose();
         Basis.fisio.Send(".");
         System.exit(sts);
      }
      catch (Exception e) { 
         Struc.ErrorLog ("!!! eventStop() Hatasi !!!");
         Struc.ErrorLog (e); }
   }
   
   /**
    * Updates the dynakeys for a state. A changed state relabels every key. An unchanged state with
    * the table cursor where the last update left it returns early. Otherwise keys are enabled by
    * scanning the lines from event.base.
    */
   void eventDyna (int state) {
      int[] code;
      int   ind, line;
      int   len = dyna.getComponentCount();
      state = Action.get_state(state);
      if (ConIo.dky != state) {
         dyna.setState (kbrd, (ConIo.dky = state));
         for (ind = 0; ind < len; ind++) {
            Action.showDynakey (dyna.key(ind));
         }
      }
      else if (event.base == event.last) {
         return;
      }
      code = ConIo.dynas[state];
      boolean [] visible = new boolean[len];
      // For plain lines a key is visible when its code equals the line's key. For menu lines it is
      // visible when the line's min is its one-based position. The scan ends at the first line
      // whose key is 0.
      line = event.next (event.base);
      while (event.key > 0) {
         for (ind = 0; ind < len; ind++) {
            visible[ind] |= (event.menu == 0) ? (event.key == code[ind]) : (event.min == ind+1);
         }
         line = event.next (line);
      }
      // Records the cursor for the early-return test. Keys whose code is 0 stay enabled. The XOR
      // calls setEnabled only when the value actually changes.
      event.last = event.read (event.base);
      for (ind = 0; ind < len; ind++) {
         Dynakey d = dyna.key(ind);
         boolean b = visible[ind] || (code[ind] == 0);
         if (d.isEnabled() ^ b) {
            d.setEnabled (b);
         }
      }
   }

   /**
    * Handles one input event. sts 0 means a key in input must be matched against the table. -1,
    * from eventInit, only moves to the next line. A positive value is an error number shown at the
    * end. After any action it applies pending discounts and prepares input and the display for the
    * line now current.
    */
   void eventMain (int sts) {
      int  line;
      int  dyna;
      int  mmm, num;
      
	// blocked by an active menu or a games-of-chance flow: reject the key
	if(Struc.AutoVFSales.CheckMenuActivated()
			|| (Struc.GamesOfChance.isProjectActive() && Struc.GamesOfChance.blockProcess(true))) {
		// With the top-product flag set, the buffer is left holding "1" instead of empty.
		// innerVoice(11) then posts status 11 or closes the modal.
		input.reset("");
		if (Struc.flag_top_urun_ind) {
			input.reset("1");
		}
		panel.innerVoice(11);
		return;
	}
	// Touch mode drops key 19789 when the card number check fails.
	if(Struc.isTouchScreenEnabled && (input.key==19789) && !GdCusto.CheckMSRCardNumber()){
		return;
	}
	// Touch key 245 opens the quick menu dialog, then the key goes on to normal matching.
	if (Struc.isTouchScreenEnabled && (input.key == 245)) {
		ButtonListDlg buttonList= new ButtonListDlg("H\u0131zl\u0131 Men\u00fc");
		buttonList.show("");
	}
      line = event.base;
      dyna = ConIo.dky;
      // A fresh LongBarcode is created and published on every call, so nothing from the previous
      // event carries over.
      LongBarcode lb = new LongBarcode();
	  Struc.longBarcode=lb;
      // A buffer of the long-barcode length is parsed only in debug mode or with key 20303. Manual
      // entry with key 13 is just logged.
      if (Struc.longBarcodeLenght == input.num) {
			if (Struc._DEBUG_ || input.key == 20303) {
				GdPrice.parseLongBarcodeNumber(input.pb);
				Struc.ErrorLog("Parsed Long barcode :" + input.pb);
			} else if(input.key == 13) {
				Struc.ErrorLog("SKT Urunleri Elle Girilmeye Calisildi, Izin Verilmeyecek !!!");
			}
      }
      if(Struc.parkBarcodeLenght == input.num && Struc.mParkControlParameters) {
        if (Struc.tra.slip != 1 || Struc.tr_tra_void != 1) {
		  GdPrice.mParkBarcodeControl();
   	  }
	}
      // On a price-display line, keys 209 to 222 pick presets 1 to 14. With no digits typed, key
      // 211 loads plu_tbl[2] with '$' turned to a space and trimmed, then acts as key 13. A
      // dir_tbl value of 0xffff means no preset.
      if (line != 0 && event.comment.equals("price display  ") &&
          input.key > 208 && input.key < 223) {
         int itemSpec;
         itemSpec = input.key - 208;
         String s = Struc.plu_tbl[itemSpec-1];
         if (s != null && Struc.dir_tbl[itemSpec-1] != 0xffff && input.num == 0) {
            boolean isPlu = s.charAt(0) != '$';
            input.reset (s.replace('$',' ').trim());
            input.key = 13;
         } 
      }
      // Key 254 with digits on an alt-1 line is a terminal command. "58" saves and "56" loads the
      // POS info, anything else tests the connection. Every path clears the input, posts status 11
      // and returns.
      if (event.alt == 1 && input.key == 254 && input.num > 0) {
			try {
				if(Struc.VRInfo.IsThisVirtualRegister) {
					Struc.VRInfo.GiveErrorMessage("SANAL MARKET KASASI !\nBU KASADA SADECE SANAL MARKET\niSLEMLERi YAPILABiLiR !");
				} else {
					if(input.pb.startsWith("58")) {
						Struc.ykbpos.SavePosInfo();
					} else if(input.pb.startsWith("56")) {
						Struc.ykbpos.LoadPosInfo();
					} else if(!Basis.ykbpos.PosConnectionAlive()) {
						clearLink("POS \u0130LET\u0130\u015e\u0130M HATASI", 1);
					} else
						clearLink("POS \u0130LE \u0130LET\u0130\u015e\u0130M BA\u015eARILI", 3);
				}
			} catch (Exception perr) {Struc.ErrorLog(perr);}
			input.reset ("");
			input.key = 0;
			panel.innerVoice (11);
			return;
		} 

		// Key 254 on a line whose key is 0: "99" toggles onlySlip and shows the new state, and in
		// mode 0 it prints the journal copy when that is enabled. It then resets input, posts
		// status 11 and returns.
		if (event.key == 0 && input.key == 254) {
			if(Struc.VRInfo.IsThisVirtualRegister) {
				Struc.VRInfo.GiveErrorMessage("SANAL MARKET KASASI !\nBU KASADA SADECE SANAL MARKET\niSLEMLERi YAPILABiLiR !");
			} else if(input.pb.startsWith("99")) { 
	            	  Struc.onlySlip = !Struc.onlySlip;
	            	  String Message;
	            	  if(Struc.onlySlip) {
						Message = "AKTIF DEGIL";
			 		} else {
			 			Message = "AKTIF";
				    }
					panel.clearLink("FIS ILE SATIS " + Message, 1);				    
			} else if(Struc.tra.mode==0 && Struc.ManageRolloutSituation.PrintEJournalCopyActive) {
				Struc.printEJCopy.CheckAndPrintEJournalCopy();
				Struc.printEJCopy.LogoutProcess();				
	        } 
			input.reset ("");
			input.key = 0;
			panel.innerVoice (11);
			return;
	 	  }
		
		// Discount cheque entry starts on an alt-25 line with more than nine digits, or continues
		// when the first cheque number was already taken. It is skipped entirely during a subtotal
		// check.
		if (!Struc.flag_aratop_kont && (event.alt == 25 && input.num > 9 || Struc.isFirstChequeNumberEntered)) {
		if (!Struc.isFirstChequeNumberEntered) {
			int hata = 0;
			long lngDscAmt;
			String cekNumber = "0000000000000";
			// Thirteen digits are a discount cheque. The check returns 1000, 2000, 3000, 4000 or 0
			// for the branches below, and a catalog transaction forces error 69.
			if (input.num == 13) {
				Struc.flag_dsc_chck = true;
				if(GdRegis.Is_NewCheque(input.pb)) {
					hata = GdRegis.tr_dscc_check1_new(input.pb, Action.tra.bal);
				} else {
					hata = GdRegis.tr_dscc_check1(input.pb, Action.tra.bal);
				}
				if (Struc.tr_tra_catalog != 0)
					hata = 69;
				// 1000: the cheque price from Struc.plu.crd is typed into a fresh 13-digit input,
				// the PLU is kept in plu_tmp and status 3 is posted.
				if (hata == 1000) {
					String tmp = String.valueOf(Struc.plu.crd);
					input.init(0, 13, 0, 2);
					for (int k = 0; k < tmp.trim().length(); k++) {
						input.accept(tmp.charAt(k));
					}
					Struc.plu_tmp = Struc.plu.copy();
					panel.innerVoice(3);
					Struc.flag_ind_cek = true;
					return;
				} else if (hata == 2000) {
					lngDscAmt = GdTndrs.GetMigCekAmount(input.pb.toString() );
					if (lngDscAmt > 0) {
						cekNumber = input.pb.toString();
						Struc.itm.promo_no = cekNumber;
						Struc.itm.tnd = Action.TR_MIGCEK_TND;
						Struc.itm.text = Struc.tnd[Action.TR_MIGCEK_TND].text;
						Struc.tr_dsc_auto = 4;
						boolean bFound = false;
						if (Basis.MakeReduction(lngDscAmt) == 0)
							GdTndrs.MCK__InformCheckUsed(cekNumber);
						Struc.flag_top_urun_ind = true;
						Struc.isFirstChequeNumberEntered = true;
						panel.innerVoice(11);
						panel.innerVoice(11);
						return;
					}
					else
						sts = 69;
				} else if (hata == 3000) {
					lngDscAmt = GdTndrs.GetMigNewCekAmount(input.pb.toString());
					if (lngDscAmt > 0) {
						cekNumber = input.pb.toString();
						Struc.itm.number = cekNumber;
						Struc.itm.tnd = Action.TR_MIGCEK_TND;
						Struc.itm.text = Struc.tnd[Action.TR_MIGCEK_TND].text;
						Struc.tr_dsc_auto = 4;
						if (Basis.MakeReduction(lngDscAmt) == 0)
							GdTndrs.MCK__InformCheckUsed(cekNumber);
						return;
					} else {
						sts = 69;
					}
				} else if (hata == 4000) {
					Struc.flag_dsc_chck = false;
					input.init(0, input.max, input.msk, input.pnt);
					return;
				} else if (hata == 0) {
					Struc.ecn.cheque = input.pb;
					Struc.tr_dsc_auto = 1;
					display(1, LinIo.rightFill ("\u00c7ek NO * 2 *",20,' '));
					input.prompt = "";
					GdCusto.resetInput();
					Struc.isFirstChequeNumberEntered = true;
					return;
				} else {
					// Other results below 90 become the error, and larger ones become 69.
					if (hata != 0 && hata < 90)
						sts = hata;
					else
						sts = 69;
				}
			}
			
			else if (input.num == Code128Barcodes.Code128BarcodeLenght ||	(input.num == Code128Barcodes.Code128BarcodeFisrtPartLenght && (Code128Barcodes.isFirstpartValid(input.pb, 0)))) {
				try {
					hata=Code128Barcodes.barcodeValidationControl(input.pb,0);
					if(hata > 0){
						sts = hata;
						Action.dspLine.init(Mnemo.getText(24)).upto(20, Basis.editMoney(0, Struc.tra.bal));
					}else{
						long bal = Struc.tra.bal;
						lngDscAmt = Code128Barcodes.currentCode128Check.amount;
						// Applied only when 0 < amount < balance. With balance 5000, amount 1000
						// is applied and 5000 gives error 69. The used amount comes off
						// discountlimitTotal only when MakeReductionCode128 returns 0.
						if(lngDscAmt<bal && lngDscAmt>0){
							Code128Barcodes.code128CheckInProgress = true;
							cekNumber = String.valueOf(Code128Barcodes.currentCode128Check.checkPrefix);
							cekNumber += Code128Barcodes.currentCode128Check.promo_no;
							cekNumber += Code128Barcodes.currentCode128Check.check_number;
							Struc.itm.promo_no = cekNumber;
							Struc.itm.tnd = Action.TR_MIGCEK_TND;
							Struc.itm.text = "TUTAR iND.";
							Struc.tr_dsc_auto = 128;
							
							if (Basis.MakeReductionCode128(lngDscAmt) == 0){
								Code128Barcodes.discountlimitTotal -= lngDscAmt;
								Code128Barcodes.InformCheckUsed(Code128Barcodes.currentCode128Check.barcode, (int)Code128Barcodes.currentCode128Check.amount);
	            				Code128Barcodes.usedDiscountChecks.addElement(Code128Barcodes.currentCode128Check);
								Struc.ErrorLog("Code128 indirim cek, kullanilan cek limiti " + Basis.editPrice(Code128Barcodes.currentCode128Check.limit) + " kadardir.");
								Struc.ErrorLog("Code128 indirim ceki limiti " + Basis.editPrice(Code128Barcodes.discountlimitTotal) + " degerine dusmustur.");
								Struc.returnPanelFlag = 2;
							}
							Struc.flag_top_urun_ind = true;
							Struc.isFirstChequeNumberEntered = true;
							Code128Barcodes.code128CheckInProgress = false;
							return;
						}
						else{
							sts = 69;
						}
					}
				} catch (Exception e) {
					Code128Barcodes.code128CheckInProgress = false;
					Struc.ErrorLog("Code 128 cek isleminde hata");
					Struc.ErrorLog(e);
					sts = 69;
				}
			}				
			else {
				// Any other length is error 5 and restarts cheque entry.
				sts = 5;
				Struc.isFirstChequeNumberEntered = false;
			}
		} else {
			// Second cheque number. Key 11 cancels. Key 13 or 20303 validates it, and success sets
			// the discount flags and returns without further work. Any other key is error 5.
			if (input.key == 11) {
				Struc.isFirstChequeNumberEntered = false;
			} else if (input.key == 13 || input.key == 20303) {
				int returnValue = GdRegis.tr_dscc_check2(input.pb);
				if (returnValue == 0) {
					Struc.isFirstChequeNumberEntered = false;
					Struc.flag_ind_cek = true;
					Struc.itm.text = input.pb.toString();
					Struc.tr_dsc_auto = 0;
					sts = -1;
					Struc.ind_cek_idc = true;
					return;
				} else
					sts = returnValue;
				Struc.isFirstChequeNumberEntered = false;
			} else {
				Struc.ErrorLog("Input.key Invalid:" + input.key);
				sts = 5;
				Struc.isFirstChequeNumberEntered = false;
			}
		}
	}

	try {
		// On an alt-25 line with the top-product flag set, an empty key 11 does nothing.
		if (event.alt == 25 && Struc.flag_top_urun_ind && input.key == 11 && input.num == 0) {
			return;
		}
		if (Struc.flag_top_tus) {
			// An empty key 11 ends total-key mode once no total discount is pending and the
			// excluded total is zero.
			if (input.key == 11 && input.pb.length() == 0) {
				if (!Struc.flag_top_urun_ind && !Struc.flag_yuzde_ind
						&& !Struc.flag_tl_ind && Struc.tra.lngExcludedTotal == 0) {
					Struc.flag_top_tus = false;
				}
			}
		}
	} catch (Exception perr) {
	}

		// While flag_top_tus holds, every key except 1, 2, 3, 13, 24, 27, 30, 31 and 144 fails with 7.
		// The exceptions are when a cheque was just checked, a subtotal check is running, or
		// dsc_flag is set.
		if (!Struc.flag_dsc_chck && Struc.flag_top_tus && !Struc.flag_aratop_kont
				&& (input.key != 24 && input.key != 3
						&& input.key != 2 && input.key != 1)
				&& !Struc.dsc_flag && input.key != 27
				&& input.key!= 144 && input.key!= 30 && input.key!=31 && input.key != 13){
			if (Struc.flag_top_tus) {
				sts=7;
			} else {
				Struc.gui.clearLink(Mnemo.getInfo(7), 1);
				sts = 7;
			}
		}


		
		// These one-shot flags are cleared after the check above, so each exempts only a single
		// key.
		if (Struc.dsc_flag) Struc.dsc_flag=false; 
		if (Struc.flag_dsc_chck) Struc.flag_dsc_chck=false;
		if (Struc.ind_cek_idc &&  input.key == 11) Struc.flag_top_tus=true;
		
         // Key 24 during a subtotal check shows info 5 and fails with error 5.
         if(input.key==24 && Struc.flag_aratop_kont){
             Struc.gui.clearLink(Mnemo.getInfo(5), 1);
             sts = 5;
          }
		
      if (sts == 0) {
         // A remembered dynakey page equal to the current lock's page is dropped.
         if (dyna ==  Action.get_state(event.lck & 0x0f)) {
            dyna = 0;
         }
           Border.swapCard (pnlRoll, 0);
         // Key 11 on a dynakey page sets event.nxt to the current line, and on a menu sets it to
         // the menu start. sts stays 0, so no search runs and the line is re-read. Any other key
         // sets sts to -1 to start the search.
         if (input.key==11){
            if (dyna > 0)                     event.nxt = line;
            else if (event.menu > 0)          event.nxt = event.menu; 
            else                              sts--;                  
         }
         else                                 sts--;                  

         // search the event table for the line matching the pressed key
         while (sts < 0) {
            // Each step moves the cursor and loads that line's fields. A line with key 0 ends the
            // block.
            line = event.next (line);
            if (event.key == 0) {
               // End of block with no match is error 5. For keys 20 or 21 with empty input, it
               // selects dynakey page 1 or 2 and turns the key into 11. The error display below
               // skips key 11, so the page switch is silent.
               sts = 5;
               if (input.isEmpty()) {
                  
                  if (input.key > 19 && 
                      input.key < 22) {
                	  if (event.menu <1) dyna = input.key - 19;
                     input.key = 11;
                  }
                  else {
                     sts = Action.spec (sts);
                  }
               }
               break;
            }
            if (event.menu > 0) {
               // On a menu, key min+128 with empty input picks item min. With min 3, key 131 loads
               // that line's key number and acts as key 13.
               if (input.isEmpty() && input.key == (event.min + 128)) {
                  input.reset(Integer.toString(event.key));
                  input.key = 13;
               }
                  if (input.num >=1 && input.key == 13 && event.key == 
                      Integer.parseInt (input.pb)) {
                  // When adjust returns 0, sts becomes 1, so a lock mismatch leaves the loop as
                  // error 1. Otherwise the action runs with a cleared digit count.
                  if ((sts = input.adjust (0)) > 0) {
                     break;
                  }
                  sts++;
                  if ((event.lck & ConIo.lck) != 0) {
                     input.num = 0;
                     sts = Action.group[event.act / 10].exec();
                  
                     if (event.nxt < 0) {
                        eventStop (sts);
                     }
                  }
                  break;
               }
            }
            else {
               // A line matches on the key, on digits present only if max is nonzero, on empty
               // input only if min is 0, and on spc equal to the typed number when lck bit 0x80 is
               // set.
               if (event.key == input.key && 
                  !(!input.isEmpty() ? event.max == 0: event.min > 0) &&
                   (!((event.lck & 0x80) > 0) || event.spc == Integer.parseInt(input.pb))) {
                  if ((sts = input.adjust (event.dec)) > 0) {
                     break;
                  }
                  // With adjust returning 0, sts steps from 1 to 3. A failed check then ends the
                  // loop with 1 for the lock, 2 for more digits than max and 3 for fewer than min.
                  sts++;
                  if ((event.lck & ConIo.lck) == 0) {
                     continue;
                  }
                  if(!Struc._DEBUG_)
                	  GdRegis.CheckKeyOnReturn();
                  sts++;
                  if (event.max < input.num) {
                     continue;
                  }
                  sts++;
                  
                  if (event.min > input.num) {
                     continue;
                  }
                  int key=input.key;
				  GdCusto.CheckingEnableScanner(key);
				  if(Struc.isVerboseMode())
						try {
							Struc.ErrorLog("Event line" + line);
						} catch (Exception e) {
						}
				  
					// Marks an action as running. keyPressed drops keys while this is set.
					Action.execStarted = true;
					// The action group is act / 10, and its status replaces sts. A negative nxt on
					// the line ends the program with that status.
					sts = Action.group[event.act / 10].exec();

               GdCusto.CheckingEnableScanner((sts == 0) , key);
               if (event.nxt < 0) {
                     eventStop (sts);
                  }
               }               
            }
         }
      }
      // Set after the limit promotions, so discounts handled later in the same call skip the
      // subtotal branches.
      boolean ignoreSubTotal=false;
      if(!Struc.isEnterSetBox || (Struc.iscustomerSalesStarted && sts==0)) CFiscal.abortInvoice();
      // apply pending promotions, one per pass
      while (true) {
    	  
	      // Item discounts are taken from the last entry down, and each handled entry lowers the
	      // count. The loop restarts with continue until no branch finds work and falls to the
	      // final break.
	      if(Struc.promo.iHowManyItemDiscounts > 0){
	         Struc.ind_promo = Struc.promo.iHowManyItemDiscounts - 1;
	         int key = 0;
	         // The barcode path is taken during subtotal (except group-coded discounts when
	         // moneyOdemeFlag_x2 is set) or for otherItemDiscounts without a group. Otherwise the
	         // group/department path below is used.
	         if (Struc.tr_sub_total > 0 && !ignoreSubTotal && (!Struc.moneyOdemeFlag_x2 || Struc.promo.ItemDiscounts[Struc.ind_promo].uiGroupCode == 0) || (Struc.otherItemDiscounts && Struc.promo.ItemDiscounts[Struc.ind_promo].uiGroupCode == 0)) {
	        	try{
		            Struc.plu.spf3 = Struc.plu.spf2 = Struc.plu.spf1 = 0;
		            Struc.plu.number = FmtIo.editTxt (Struc.promo.ItemDiscounts[Struc.ind_promo].szBarcode, 16);
		
					if (!GdTndrs.DoIDCSearchForMM( Struc.plu.number, Struc.promo.ItemDiscounts[Struc.ind_promo].Discount)) {Struc.promo.iHowManyItemDiscounts--;Struc.flag_inner = false;continue;}
		
		            double discount = (double)Struc.promo.ItemDiscounts[Struc.ind_promo].Discount;
		                	        	    
		            // The cast truncates: 250.7 becomes a credit of -250.
		            long ldisc = (long)discount;
		            Struc.plu.crd = -  ldisc;
		            Struc.plu.cnt = 1;
		            Struc.plu.unit = 10;
		
		            // Only logged here. The same balance test in the next condition keeps the
		            // discount from applying.
		            if(discount>=Struc.tra.bal){
		       			Struc.ErrorLog("indirimi tutari( "+ discount + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
		       			Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
		       			Struc.ErrorLog("indirim engeli 1");
		       		}
		            boolean mixMatchError=CDiscount.ItemDiscountMixMatchControl(discount,FmtIo.editTxt (Struc.plu.number, 16));
		            // Applied only when the PLU search returns 0, the discount is below the
		            // balance and no mix-match error is reported.
		            if(GdPrice.src_plu ( Struc.plu.number)==0 && !(discount>=Struc.tra.bal) && !mixMatchError ) {
		            	Struc.promo.iHowManyItemDiscounts--;
		            	CDiscount.PrintDiscountHeader();
     
		               Struc.prtLine.init(' ').push("*").push(Struc.promo.ItemDiscounts[Struc.ind_promo].szItemDiscountMsg).book(3);
		               Struc.ErrorLog("LCS ITEM DISCOUNT:" + Struc.plu.crd);
		               CDiscount.ItemDiscount( FmtIo.editTxt(Struc.plu.number ,16),
		            		                  Math.abs(Struc.plu.crd ),
		            		                  Struc.promo.ItemDiscounts[Struc.ind_promo].szPromoCode);
		            
		               char   IDCTag = Struc.promo.ItemDiscounts[Struc.ind_promo].otherDiscountIDCTag;
		               String IDCMessage = Struc.promo.ItemDiscounts[Struc.ind_promo].otherDiscountIDCMessage;
		               // An extra IDC record with tag 'r' or 'u' is written once, then the tag is
		               // blanked so later passes skip it.
		               if(IDCTag !=' ') {
							if (IDCTag == 'r') {
							 Itmdc.IDC_write(IDCTag, 0, 0, IDCMessage, 0, 0L);
							}
							else if (IDCTag == 'u') {
							 Itmdc.IDC_write(IDCTag, 0, 0, IDCMessage, 0, 0L);
							 Struc.mParkBarcode.doneIDCRecord = true;	
							}
							Struc.promo.ItemDiscounts[Struc.ind_promo].otherDiscountIDCTag=' ';
							Struc.promo.ItemDiscounts[Struc.ind_promo].otherDiscountIDCMessage="";
		               }
		               continue;
		            }
		            else {       
						// A discount that was not applied keeps its place with one fewer item and
						// sale. It is dropped when its item count reaches 0, which bounds the
						// retries.
						GdTndrs.ecn.cheque	= Struc.promo.ItemDiscounts[Struc.ind_promo].szPromoCode;
						Struc.promo.ItemDiscounts[Struc.ind_promo].iItemCount--;
						Struc.promo.ItemDiscounts[Struc.ind_promo].iSalesCount--;
		               if(Struc.promo.ItemDiscounts[Struc.ind_promo].iItemCount == 0) {
		            	   Struc.promo.iHowManyItemDiscounts--;
		               }
		               continue;
		            }
		        }catch (Exception perr){
		        	Struc.ErrorLog(perr);
		        	Struc.flag_inner=false;
		        	continue;
		        }
	         }else{
		         // The lengths let the promo code be cut back out of the built number. Group 12
		         // with promo 345 gives "IDCPROMO12345" with lengthGroupCode 2.
		         Struc.lengthGroupCode = String.valueOf(Struc.promo.ItemDiscounts[Struc.ind_promo].uiGroupCode).length();
		         Struc.lengthPromoCode = String.valueOf(Struc.promo.ItemDiscounts[Struc.ind_promo].lPromoCode).length();
		
		         Struc.plu.spf3 = Struc.plu.spf2 = Struc.plu.spf1 = 0;
		         Struc.plu.number = "IDCPROMO" + Struc.promo.ItemDiscounts[Struc.ind_promo].uiGroupCode + Struc.promo.ItemDiscounts[Struc.ind_promo].lPromoCode;
		
		         String v_at = String.valueOf(Struc.promo.ItemDiscounts[Struc.ind_promo].cVat);
		         try{
		                 // cVat is a char, so '3' gives VAT 3. A non-digit only logs and leaves
		                 // the previous VAT.
		                 Struc.plu.vat = Integer.parseInt(v_at);
		         }catch (Exception Paroexception){
		        	 	Struc.ErrorLog("[GDPos]Item discount: " + Paroexception);
		         }
		         if(!GdTndrs.DoIDCSearchForMM(Struc.plu.number, Struc.promo.ItemDiscounts[Struc.ind_promo].Discount)) {Struc.promo.iHowManyItemDiscounts--;continue;}
		         
		         try{
		        	   String ss = String.valueOf(Struc.promo.ItemDiscounts[Struc.ind_promo].sDpt);
		                  String s0 = String.valueOf(ss.charAt( 0));
		                  String s1 = String.valueOf(ss.charAt( 1));
		                  String s2 = String.valueOf(ss.charAt( 2));
		                  String s3 = String.valueOf(ss.charAt( 3));
		                  // Each of the first four characters counts as one hex digit, so "1234"
		                  // becomes 0x1234 (4660). A shorter string or a non-digit throws before
		                  // flag_mm is set.
		                  key = Integer.parseInt(s0)*0x1000 + Integer.parseInt(s1)*0x100 + Integer.parseInt(s2)*0x10 + Integer.parseInt(s3);
		                  Struc.flag_mm = true;
		         }catch (Exception e){Action.ErrorLog(e);}
		
		         // The count drops before the attempt, so a failed department search never retries
		         // this entry.
		         Struc.promo.iHowManyItemDiscounts--;
		         if (Struc.flag_mm) {
	                    Struc.flag_mm = false;
	                    if (!(GdPrice.src_dpt (key)  > 0)) {
	                       Struc.plu.dpt_nbr =  Struc.dlu.dpt_nbr;
	                       Struc.plu.dpt = Struc.dlu.dpt;
	                       Struc.plu.cat = Struc.dlu.cat;
	                       Struc.plu.text = Struc.promo.ItemDiscounts[Struc.ind_promo].szItemDiscountMsg;
	                       double disc = Struc.promo.ItemDiscounts[Struc.ind_promo].Discount;
	                       
	                       long f = (long)disc;
	                       // Rounds half down: 12.7 gives 13 and 12.5 gives 12.
	                       if(f + 0.5 < disc)
	                    	   f++;
	                       Struc.plu.crd = - f ;
	                       Struc.plu.prm = 0;
	                       Struc.plu.cnt = 1;
	
		              	   input.init(0 , 10, 9, 2);
	                       	   input.max = 13;
	                       	   // flagg makes the end of this call keep the input prepared here
	                       	   // instead of re-initialising it.
	                       	   Struc.flagg=1;
	                       	   Struc.plu_tmp=Struc.plu.copy();
	                       	   
	                        // Skipped when the credit would take the balance to zero or below.
	                        // Balance 1000 with credit -1000 is skipped.
	                        if (Struc.tra.bal + Struc.plu.crd <= 0) {
	                           continue;
	                        }
	                        CDiscount.PrintDiscountHeader();
	                        String indirimMesaji = Struc.promo.ItemDiscounts[Struc.ind_promo].szItemDiscountMsg;
	
	                        int rec = Action.reg.find (7, 11+Struc.plu.vat);
	                        Sales sls_ = Action.reg.sales[rec-1][0];
	                     
	                        for (int ind=0;ind<Struc.vat.length;ind++){
	                        	 rec = Action.reg.find (7, 11+ind);
	            				   if (rec >= 1) {
	                                    Sales sls = Action.reg.sales[rec-1][0];
	                                    if(sls.isZero()) {
	                                    }
	                               }
	                        }
	            			
	                        String dscCode = Struc.plu.number;
	            			String temp = dscCode;
	            			// A promo part longer than five characters is rebuilt as the prefix
	            			// plus Struc.leftFill(promo, 8, '0').
	            			String promoCode=temp.substring(8+Struc.lengthGroupCode);
	            			if(promoCode.length()>5){
	            				temp=temp.substring(0,8+Struc.lengthGroupCode)+Struc.leftFill(promoCode, 8  ,'0');
	            			}
	            			
	            			DiscountedItems items = new DiscountedItems();
	            			// Each cross item with a nonzero amount below the balance and no
	            			// mix-match error gets its own item discount.
	            			GdTndrs.GetCaprazItems(items,dscCode,f);
	            	     	for ( int i=0;i<items.DiscountCount;i++){
	            	     		if(items.lngDiscountAmount[i]!=0){
	                   			boolean mixMatchError=CDiscount.ItemDiscountMixMatchControl(items.lngDiscountAmount[i],FmtIo.editTxt(items.strPLU[i] , 16));
							 	if(items.lngDiscountAmount[i]<Struc.tra.bal && !mixMatchError){                       	   	 
								    CDiscount.ItemDiscount(FmtIo.editTxt(items.strPLU[i] , 16),
					            		                     items.lngDiscountAmount[i],
					            		                     1,
					            		                     temp,
					            		                     indirimMesaji);
							 	}
							 	else{
							 		if(mixMatchError)
							 			Struc.ErrorLog("indirimi tutari( "+ items.lngDiscountAmount[i]+ ")urun kalan tutarindan");
			           				Struc.ErrorLog("indirimi tutari( "+ items.lngDiscountAmount[i] + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
			           				Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
			           				Struc.ErrorLog("indirim engeli 2");
			           			}
	            	     		}
					   		}
	            			continue;
	                 }
	         	}
	         }
	      }else{
	        	 // Used only when no promo item discounts remain and the sale is not a catalog
	        	 // sale. Entries run from last to first, and a missing PLU or an amount at or
	        	 // above the balance drops the entry.
	        	 if(Struc.VERDE__objPromoInfo.iHowManyItemDiscounts>0 && Struc.tr_tra_catalog==0){
	        		int z=0;
	     			while(Struc.VERDE__objPromoInfo.iHowManyItemDiscounts>0 ){
	     				int ind = Struc.VERDE__objPromoInfo.iHowManyItemDiscounts-1;
	     		    	long lPerItemPrice = 0;
	     		    	Struc.plu.spf3 = Struc.plu.spf2 = Struc.plu.spf1 = 0;
	     		        Struc.plu.number = FmtIo.editTxt( new String(Struc.VERDE__objPromoInfo.ItemDiscount[ind].Barcode).trim(), 16);
	     				Struc.searchedItem.barcode = Struc.plu.number;
	     				Struc.searchedItem.enumSearchMode = "PLU";
	     				int statusIDC = GdTndrs.MCK__DoIDCSearch();
	     				if (statusIDC <= 0) {
	     					lPerItemPrice = Struc.searchedItem.perItemPrice;
	     				}
	     			    double d = Struc.VERDE__objPromoInfo.ItemDiscount[ind].Discount;
						if(d>=Struc.tra.bal){
							Struc.ErrorLog("indirimi tutari( "+ d + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
							Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
							Struc.ErrorLog("indirim engeli 3");
						}
	     			    if (GdPrice.src_plu ( Struc.plu.number)>0 || (d>=Struc.tra.bal) ) {
	     			    	Struc.VERDE__objPromoInfo.iHowManyItemDiscounts--;
	     			    	continue;
	     			    }
	     			   long f = (long)d;
	     			   if(f + 0.5 < d) f++;
	     			   	   Struc.plu.crd = -f;
	     			   	   Struc.plu.cnt = 1;
	
	     			   	   // The credit is typed into a fresh input as text including its sign:
	     			   	   // -13 becomes "-13".
	     			   	   String tmp = String.valueOf(Struc.plu.crd);
	     			    	  input.init(0, 13, 0, 2);
	                      for( int k = 0; k < tmp.trim().length(); k++) {
	                         input.accept (tmp.charAt(k));
	                      }
	    			    	  Struc.plu_tmp = Struc.plu.copy();
	
							  Struc.VERDE__type = 98;
							  // Action 9 of group 3 applies the credit under VERDE__type 98. The
							  // count drops whether or not it succeeds.
							  int k=Action.group[3].action9(0); 
							  Struc.VERDE__objPromoInfo.iHowManyItemDiscounts--;
							  if (k == 0) {
								  try{
									  z++;
									  ItemInfo objItemInfo = new ItemInfo();
									  int status = 0;
									  objItemInfo.Barcode = Struc.plu_tmp.number.trim();
									  objItemInfo.ItemName = Struc.plu_tmp.text;
									  objItemInfo.intItemCount = Struc.plu_tmp.cnt;
									  objItemInfo.ItemUOM = Struc.plu_tmp.ptyp;
									  objItemInfo.lAmount = (-1L) * Long.parseLong(tmp);
									  objItemInfo.intVAT = Struc.vat[Struc.plu_tmp.vat].rate/10;
									  objItemInfo.intSellOrCancel = 3;	
									  Struc.VERDE__type = 0;
								  } catch(Exception Paroexception) {Struc.ErrorLog(Paroexception);}
							  }
	     			}
	     			continue;
	        	 }
	        	 int statu;
		         // A positive limit number selects the PLU "MM          10" followed by that
		         // number in FmtIo.editTxt's 2-place form. This branch and the next fall through
		         // to the break, so no further discount runs in this call.
		         if ((statu = GdTrans.tr_limit_prd ()) > 0) {
		 		 	      Struc.plu.spf3 = Struc.plu.spf2 = Struc.plu.spf1 = 0;
		 			      Struc.plu.number = "MM          10" + FmtIo.editTxt(statu, 2);  
		
		 			      if (GdPrice.src_plu (Struc.plu.number) <= 0) {
		 		                Struc.plu.crd = Struc.plu.cnt * Struc.plu.price;
		 					    String tmp = Struc.plu.number;
		
		 					    input.max = 13;
		
		 					    CDiscount.PrintDiscountHeader();
		 					    Struc.prtLine.init (' ').push("*").push(Struc.plu.text).book (3);
		 				        DiscountedItems items = new DiscountedItems();
		 	        	        GdTndrs.GetCaprazItems(items, Struc.plu.number, Struc.plu.crd);
		 	        	        for ( int i=0;i<items.DiscountCount;i++){
		 	        	        	if(items.lngDiscountAmount[i]!=0){
		 	              			   boolean mixMatchError=CDiscount.ItemDiscountMixMatchControl(items.lngDiscountAmount[i],FmtIo.editTxt(items.strPLU[i] , 16));
		 						       if(items.lngDiscountAmount[i]<Struc.tra.bal && !mixMatchError){
				                       	   	CDiscount.ItemDiscount(FmtIo.editTxt(items.strPLU[i] , 16),items.lngDiscountAmount[i],tmp);
		 						       }
		 						       else{
		 						    	  if(mixMatchError)
		 						    		  Struc.ErrorLog("indirimi tutari( "+ items.lngDiscountAmount[i]+ ")urun kalan tutarindan");
		 		           		  		  Struc.ErrorLog("indirimi tutari( "+ items.lngDiscountAmount[i] + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
		 		           		  		  Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
		 		           		  		  Struc.ErrorLog("indirim engeli 4");
		 	  						   }
		 	        	        	}
		 	        	        }
		 		          } else {
		 	                     Struc.ErrorLog("LIMIT IND. PLU NOT FOUND:[" +
		 	                    		 Struc.plu.number + "]");
		 		          }
		
		        	}else if (Struc.tra.tr_dscamt != 0) {
	                    String tratrdscamt = String.valueOf (Struc.tra.tr_dscamt);
	                    // Zeroed before the reduction, so the amount is applied only once.
	                    Struc.tra.tr_dscamt = 0;
	                    
	                    Struc.tr_dsc_auto = 1;
	
	              	    mmm = event.act;
	              	    num = input.num;
	                    int code = Integer.parseInt (tratrdscamt);
	                    Basis.MakeReduction (code);
	                    
		        	}else{
				    
					    // Queued total discounts during a subtotal check. A catalog sale discards
					    // them. An amount at or above the balance is skipped, and a cheque is
					    // marked used only when TotalDiscount returns 0.
					    if (Struc.totalDiscounts.DiscountCount > 0 && Struc.flag_aratop_kont) {
							if(Struc.tr_tra_catalog!=0){
								Struc.totalDiscounts.Clear();
								continue;
							}
							CDiscount dsc=new CDiscount();
							for ( int i=0;i<Struc.totalDiscounts.DiscountCount;i++){
	        	        		if(Struc.totalDiscounts.lngDiscountAmount[i] >= Struc.tra.bal){
           		      				Struc.ErrorLog("indirimi tutari( "+ Struc.totalDiscounts.lngDiscountAmount[i] + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
           		      				Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
           		      				Struc.ErrorLog("indirim engeli 5");
								}else if(dsc.TotalDiscount(Struc.totalDiscounts.lngDiscountAmount[i],
								   	           			Struc.totalDiscounts.intTenderNumber[i],
								   	           			Struc.totalDiscounts.Description[i],
								   	           			Struc.totalDiscounts.strDiscountNumber[i],
								   	           			4 )==0){
									 GdTndrs.MCK__InformCheckUsed(Struc.totalDiscounts.strDiscountNumber[i]);
								}
							}
							Struc.totalDiscounts.Clear();
							continue;
						}
						if (Struc.promo.iHowManyTotalDiscounts > 0) {
							boolean basadon=false;
							if(Struc.tr_tra_catalog!=0){							
								Struc.promo.iHowManyTotalDiscounts = 0;
								continue;
							}
							while (Struc.promo.iHowManyTotalDiscounts > 0){
								int ind = Struc.promo.iHowManyTotalDiscounts - 1;
								// Negative totals are flipped positive before the balance test.
								if(Struc.promo.TotalDiscounts[ind].lDiscount<0)
									Struc.promo.TotalDiscounts[ind].lDiscount*=-1;
							       
			           			if(Struc.promo.TotalDiscounts[ind].lDiscount >= Itmdc.tra.bal){
			           				Struc.ErrorLog("indirimi tutari( "+ Struc.promo.TotalDiscounts[ind].lDiscount + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
			           				Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
			           				Struc.ErrorLog("indirim engeli 7");
			           				Struc.promo.iHowManyTotalDiscounts--;
			           				basadon=true;
			           				continue;
			           			}else{	
									Struc.itm.promo_no = "IDCPROMO   " + FmtIo.editNum (Struc.promo.TotalDiscounts[ind].lPromoCode, 5);
			               			Struc.itm.text=Struc.promo.TotalDiscounts[ind].szTotalDiscountMsg;
				           			Struc.promo.iHowManyTotalDiscounts--;       
				           			// The tender is switched to ind_no for the discount and
				           			// restored afterwards.
				           			int tempTnd = Struc.itm.tnd;
				           			if (Struc.promo.TotalDiscounts[ind].ind_no != 0) {
				           				Struc.itm.tnd = Struc.promo.TotalDiscounts[ind].ind_no;
									}
				            		// The automatic-discount mode is 2 by default, and 3 during
				            		// subtotal. Message "MI00" uses 28 for both the mode and the
				            		// code passed to TotalDiscount.
				            		Struc.tr_dsc_auto=2;
				            		int kod=3;

				            		if (Struc.tr_sub_total > 0 && !ignoreSubTotal) {
										if (Struc.promo.TotalDiscounts[ind].messageName.equals("MI00")) {
											Struc.tr_dsc_auto = 28;
											kod=28;
										}
										else {
											Struc.tr_dsc_auto=3;
										}
					     			}
					     			
			           			    Struc.itm.promo_no = String.valueOf(Struc.promo.TotalDiscounts[ind].szPromoCode);
				            		CDiscount dsc=new CDiscount();
			           			    dsc.TotalDiscount(Struc.promo.TotalDiscounts[ind].lDiscount,
								   	           			Struc.promo.TotalDiscounts[ind].ind_no,
								   	           			Struc.itm.text,
								   	           			Struc.itm.promo_no,
								   	           			kod);
					     			    char   IDCTag = Struc.promo.TotalDiscounts[ind].otherDiscountIDCTag;
			   	     		            String IDCMessage = Struc.promo.TotalDiscounts[ind].otherDiscountIDCMessage;
							     		if(IDCTag !=' ') {
											if (IDCTag == 'r') {
											 Itmdc.IDC_write(IDCTag, 0, 0, IDCMessage, 0, 0L);
											}
											Struc.promo.TotalDiscounts[ind].otherDiscountIDCTag=' ';
											Struc.promo.TotalDiscounts[ind].otherDiscountIDCMessage="";
							     		}
							     		if(Struc.promo.TotalDiscounts[ind].ind_no!=0)
				           				Struc.itm.tnd = tempTnd;
			           			}
			           			
			       			}
			           		// The inner while always leaves the count at 0, so the outer loop
			           		// restarts.
			           		if(Struc.promo.iHowManyTotalDiscounts==0) continue;
						}else if (Struc.VERDE__objPromoInfo.lTotalDiscount > 0 && Struc.tr_tra_catalog == 0) {
							if (Struc.VERDE__objPromoInfo.lTotalDiscount >= Struc.tra.bal) {
		       					Struc.ErrorLog("indirimi tutari( "+ Struc.VERDE__objPromoInfo.lTotalDiscount + ")fis kalan tutari( "+ Struc.tra.bal + " )ndan");
		       					Struc.ErrorLog("buyuk ya da esit oldugu icin indirim uygulanmayacak");
		       					Struc.ErrorLog("indirim engeli 6");
		       				} else {
							    Struc.itm.number = "IDCPROMO  99999l";
							    Struc.itm.number = new String(Struc.VERDE__objPromoInfo.lpszVerdeDiscountNo).trim();
							    Struc.itm.tnd = Integer.parseInt(Struc.ParoParameters.substring(33, 35));
							    
								Struc.tr_dsc_auto = 1;
			                    Struc.VERDE__type = 98;
			                    Basis.MakeReduction ((int)Struc.VERDE__objPromoInfo.lTotalDiscount);
							}
							Struc.VERDE__objPromoInfo.lTotalDiscount = 0;
						} else if (Struc.promo.iHowManyChecks <= 0 && Struc.VERDE__objPromoInfo.iTenderChequeNumber == 0) {
							// Cash promo offer during subtotal: shown once per amount, since
							// lCashPromoApplied records the amount already offered. The menu
							// repeats until a nonzero choice is made.
							if (Struc.tr_sub_total > 0 && Struc.KONL__AutomaticTender == 0
									&& Struc.lCashPromoAmount > 0 && Struc.lCashPromoAmount != Struc.lCashPromoApplied) {
								Struc.flag_konl = true;
								Struc.flag_print_slip_ege = true;
								Struc.tr_lcs_data = ">TAKSITLENDIRILEBILIR TUTAR\n"
										+ Basis.editMoney(0, Struc.lCashPromoAmount) + " " + Struc.tnd[0].symbol + "\n"
										+ "BU ALISVERISTE KULLANABILECEGINIZ INDIRIM MIKTARI" + "\n"
										+ Basis.editMoney(0, Struc.lCashPromoMaxDsc) + " " + Struc.tnd[0].symbol;
								Struc.tr_lcs_length = Struc.tr_lcs_data.length();
								Popup_Display(Struc.tr_lcs_data);
								Struc.tr_lcs_data = FmtIo.editNum(1, 2) + "-" + FmtIo.editTxt("INDIRIMLI", 19)
										+ FmtIo.editNum(2, 2) + "-" + FmtIo.editTxt("TAKSITLI", 19);
								do {
									Action.panel.display(1, " ");
									Struc.tr_lcs_length = MigEFT.TR__DisplayMenuEx("PROMOSYON SECIMI", "SECIMINIZ",
											Struc.tr_lcs_data);
								} while (Struc.tr_lcs_length == 0);
								// Choice 1 takes the tender from characters 2 and 3 of trmp_txt.
								// The credit is capped at the balance, and KONL__AutomaticTender
								// marks the tender as applied.
								if (Struc.tr_lcs_length == 1) {
									int nTenderNo = Integer.parseInt(Struc.trmp_txt.substring(2, 4));
									if (nTenderNo > 0) {
										Struc.itm.tnd = nTenderNo;
										if (Struc.lCashPromoMaxDsc > Struc.tra.bal) {
											Struc.lCashPromoMaxDsc = Struc.tra.bal;
										}
										Struc.itm.amt = Struc.lCashPromoMaxDsc;
										Struc.itm.number = Struc.szCashPromoNumber;
										Struc.lCashPromoMaxDsc = 0;
										Struc.KONL__AutomaticTender = 1;
										Basis.Make_Reduction_Credit((int) Struc.itm.amt);
									}
								}
								Action.panel.display(2, LinIo.rightFill(Mnemo.getText(25), 20, ' '));
								Struc.lCashPromoApplied = Struc.lCashPromoAmount;
							} else if (Struc.LimitPromoList.size() > 0 && Struc.flag_aratop_kont) {
								for (int i = 0; i < Struc.LimitPromoList.size(); i++) {
									P1 _p1 = (P1) Struc.LimitPromoList.get(i);
									((GdTrans) Action.group[3]).savePromo(_p1, _p1.lExcludedLimitTotal > 0);
								}
								if (Struc.ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri) {
									try {
										// When this flow asks to abort, the customer data is kept
										// and the transaction is voided with mode 2, nxt 70 and
										// action 5 of group 3. A confirming answer (2) posts
										// status 243. The break leaves the discount loop at once.
										if (Struc.caprazFisFatCagirBilgileri.abortTransaction
												&& Struc.applyLimitPromoLastly) {
											Struc.ErrorLog("GOR-INAN indirimi icin fis iptali yapiliyor.");
											Struc.ErrorLog("GOR-INAN indirimi - iptal edilen fis No : " + Struc.ctl.tran);
											event.nxt = 70;
											Struc.ErrorLog("GOR-INAN indirimi - musteri bilgileri tutuluyor.");
											Struc.caprazFisFatCagirBilgileri.code = Struc.tra.code;
											Struc.caprazFisFatCagirBilgileri.tr_promo_type = Struc.tr_promo_type;
											Struc.caprazFisFatCagirBilgileri.BravaCardCode = Struc.tra.BravaCardCode;
											Struc.caprazFisFatCagirBilgileri.moneyOdemeFlag_x2 = Struc.moneyOdemeFlag_x2;
											Struc.caprazFisFatCagirBilgileri.cus = Struc.cus;
											int tran = Struc.ctl.tran;
											Struc.caprazFisFatCagirBilgileri.tran = Struc.ctl.tran;
											Struc.caprazFisFatCagirBilgileri.hopiCardPoint = Struc.hopiCardPoint;
											Struc.caprazFisFatCagirBilgileri.hopiCardNumberReceived = Struc.hopiCardNumberReceived;
											Struc.caprazFisFatCagirBilgileri.hopiCardLCSMessage = Struc.hopiCardLCSMessage;
											Struc.tra.mode = 2;
											Action.group[3].action5(2);
											Struc.caprazFisFatCagirBilgileri.abortTransaction = false;
											Struc.ErrorLog("GOR-INAN indirimi - fis iptal edildi.");
											Struc.dspLine.init("ONAYLIYOR MUSUNUZ ? ").show(1);
											Struc.dspLine.init("S\u0130L\u2013\u0130PTAL/G\u0130R\u0130\u015e\u2013ONAY").show(2);
											int ret = panel.clearLink(tran
													+ " BELGES\u0130 \u0130\u00c7\u0130N \n4- FIS/FAT \u00c7A\u011eIR \u0130\u015eLEM\u0130 YAPILMALI",
													3, true);
											if (ret == 2) {
												Struc.ErrorLog("GOR-INAN indirimi - fis/fat menusu aciliyor.");
												panel.innerVoice(243);
											} else {
												Struc.ErrorLog("GOR-INAN indirimi - fis/fat menusu secilmedi.");
												Struc.ErrorLog("GOR-INAN indirimi - fis/fat islemi manuel yapilmali.");
											}
											Struc.dspLine.init(" ").show(1);
											Struc.dspLine.init(" ").show(2);
											break;
										}
									} catch (Exception e) {
										Struc.ErrorLog("GOR-INAN indirimi icin fis iptal edilirken hata olustu.");
										Struc.ErrorLog(e);
										e.printStackTrace();
										Struc.caprazFisFatCagirBilgileri.abortTransaction = false;
									}
								}
								// Merges the current promos into promo_x2 and makes that the
								// active set.
								if (Struc.moneyOdemeFlag_x2) {
									addPromoX2toPromo();
								}
								Struc.LimitPromoList.clear();
								ignoreSubTotal = true;
								continue;
							}
						} else {
						  if(Struc.promo.iHowManyChecks > 0 && Struc.KONL__AutomaticTender == 0) {
							// Automatic tenders from promo checks run during subtotal. The count
							// drops before use, so it indexes the entry being handled.
							while (Struc.flag_aratop_kont && Struc.promo.iHowManyChecks != 0) {
								Struc.promo.iHowManyChecks--;
								
								boolean registerReady = false;
								
								// In online refund mode the balance is negative, so the check is
								// capped at -balance. With balance -3000, a 5000 check becomes
								// 3000 and completes the refund.
								if (Struc.onlineRefundflag) {
									if (Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount >= -Itmdc.tra.bal) {
										Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount = -Itmdc.tra.bal;
										registerReady = true;
									}
								    if (Struc.promo.iHowManyChecks == 0 && Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount < -Itmdc.tra.bal) {
								    	panel.innerVoice (11);
									}
								    if(!Struc.RDPayment.paymentFilled)
								    	Struc.onlineRefund.printedCheques.add(String.valueOf(Struc.promo.Checks[Struc.promo.iHowManyChecks].lPromoCode));
								}								
								else {
									// Otherwise a check at or above the balance is capped to it.
									// Balance 3000 with a 5000 check tenders 3000 and marks the
									// sale ready to close.
									if (Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount >= Itmdc.tra.bal) {
										Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount = Itmdc.tra.bal;
										registerReady = true;
									}
									
									if(Itmdc.tra.bal - Struc.itm.amt < 0) {
										continue;
									}
								}
								
								Struc.flag_t_kaydi=true;
								Struc.flag_konl = true;
								Struc.flag_print_slip_ege = true;
								// The item is saved so a failed tender can restore it.
								Itemdata tmpItem=Struc.itm.copy();
								Struc.itm.number = Struc.promo.Checks[Struc.promo.iHowManyChecks].szPromoCode;
								Struc.itm.amt = Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount;
								Struc.itm.tnd = Struc.promo.Checks[Struc.promo.iHowManyChecks].iTenderType;
								Struc.itm.tr_iTenderOption = Struc.promo.Checks[Struc.promo.iHowManyChecks].iTenderOption;
								Struc.tnd[Struc.itm.tnd].szTndName = Struc.promo.Checks[Struc.promo.iHowManyChecks].szCheckMsg;
								Struc.KONL__AutomaticTender = 1;
								// The tender action reads the amount from the input buffer like
								// typed digits.
								input.pb = String.valueOf(Struc.itm.amt);
								input.num = input.pb.length();
								input.index = 0;
								// EFT tenders and money-pay payments also get a card payment
								// record with the check's bank and request type.
								if(MigEFT.GetTenderIndex(Struc.itm.tnd) >= 0 || (Struc.MoneyPay.isPaymentActive() && Struc.MoneyPay.isThisPayment()) ) {
									MigEFT.IncrementPaymentCnt();
									MEFT__CardPayment pPmt = Struc.objMEFT__CardPayment[Struc.intMEFT__CardPaymentCnt - 1];
									pPmt.intBankCode = Struc.promo.Checks[Struc.promo.iHowManyChecks].iBankCode;
									pPmt.intRequestType = Struc.promo.Checks[Struc.promo.iHowManyChecks].iRequestType;
								}
								
								Struc.flag_top_urun_ind = true;
								if (Struc.anyVirtualFileSaled) {
									BkmExpressOperation.controlSNLForSpecialPayments = true;
								}
								Struc.IsThisOtomaticPayment = true;
								int k = Action.group[7].action3(0);
								Struc.IsThisOtomaticPayment = false;
								BkmExpressOperation.controlSNLForSpecialPayments = false;
								
								// A failed tender restores the item and clears the
								// automatic-tender mark, then moves on to the next check.
								if(k != 0){
									Struc.ErrorLog("Otomatik Tanimli Odeme Icin Hata Alindi : " + k);
									panel.innerVoice (11);
									Struc.itm = tmpItem.copy();
									Struc.KONL__AutomaticTender = 0;
									continue;
								}
								
								if (registerReady) {
										event.nxt  = 70;
								}
								if ((Struc.tra.tr_spec & 0x01) == 0) {
									Struc.tr_accum_dsc += Struc.promo.Checks[Struc.promo.iHowManyChecks].lAmount;
								}
								Struc.flag_tra_bal = true;
								if (Struc.promo.iHowManyChecks == 0) {
								}
								
							}
							input.num = 0;
						  }
						
						  // Tender cheque for tender numbers 10 to 29 on transaction codes 3 or 4,
						  // when its amount does not exceed the balance. PARO_PromoAppliedAsTender
						  // keeps it to once per sale.
						  if(Struc.VERDE__objPromoInfo.iTenderChequeNumber != 0 
								&& Struc.PARO_PromoAppliedAsTender == 0 
								&& (Struc.tra.code == 3
									|| Struc.tra.code == 4) 
								&& Struc.VERDE__objPromoInfo.iTenderChequeNumber >= 10 
								&& Struc.VERDE__objPromoInfo.iTenderChequeNumber <= 29
								&& Struc.VERDE__objPromoInfo.iTenderCheque <= Struc.tra.bal
								&& (Struc.tr_tra_catalog == 0)) {
							Struc.paro_mete = true;
							String tmp = Struc.VERDE__objPromoInfo.lpszVerdeDiscountNo == null ? ""
									: new String(Struc.VERDE__objPromoInfo.lpszVerdeDiscountNo);
							try {
								// Uses the first 16 characters of the discount number, or all of
								// it when it is shorter.
								Struc.itm.number = tmp.substring(0, 16).trim();
							} catch (Exception e) {
							    Struc.itm.number = tmp.trim();
							}
							Struc.itm.pos = Struc.itm.amt = Struc.VERDE__objPromoInfo.iTenderCheque;
							Struc.itm.tnd = Struc.VERDE__objPromoInfo.iTenderChequeNumber;
							Struc.tnd [Struc.itm.tnd].szTndName = Struc.tnd [Struc.itm.tnd].text;
							
							Struc.PARO_PromoAppliedAsTender = 1;
							input.pb = String.valueOf(Struc.itm.amt);
							input.num = input.pb.length();
							input.index = 0;
							Struc.IsThisOtomaticPayment = true;
							int k = Action.group[7].action3(0);
							Struc.IsThisOtomaticPayment = false;
							if(k == 0){
								try{
									ItemInfo objItemInfo = new ItemInfo();
									int status = 0;
									objItemInfo.Barcode = tmp.trim();
									objItemInfo.ItemName = Struc.itm.text;
									objItemInfo.ItemUOM = Struc.itm.ptyp;
									objItemInfo.lAmount = Long.parseLong(input.pb);
									objItemInfo.intVAT = 0;
									objItemInfo.intSellOrCancel = 5;
									Struc.ErrorLog("[TANI] + Paro \u00d6demesi Konfirmasyon");
									
									// A successful tender is confirmed to the promo service as
									// type 5 with the tendered amount.
									Struc.paro.Status = Struc.paro.PromoConfirm(objItemInfo);
									Struc.VERDE__type = 0;
								} catch(Exception Paroexception) {Struc.ErrorLog(Paroexception);}
								Struc.tr_accum_dsc += Struc.VERDE__objPromoInfo.lTotalDiscount;
								Struc.flag_tra_bal = true;
							}
						  }
						}
					}
	      }
	      if(Struc.flag_aratop_kont){
	          Struc.ykbpos.itemSubTotal();
	      }
	         	
	      break;
      }
      // Outside subtotal, in total-key mode with no Code128 cheque used, the Code128 limit follows
      // the balance.
      if (!Struc.flag_aratop_kont && Struc.flag_top_tus && Code128Barcodes.usedDiscountChecks.size()==0) {
    	  Code128Barcodes.discountlimitTotal = Struc.tra.bal;
      } 
      boolean z=Struc.PressedQuantityOnProductSale;
      Struc.EnteredBarcodeOnProductSale=false;
      if (sts > 0) {
    	 
         // After an error the cursor stays on the same line. Key 11 shows no dialog.
         // returnPanelFlag 0 shows a type-1 dialog, 1 shows type 3 and resets, and 2 only resets.
         line = event.base;
         if (input.key != 11) {
        	switch (Action.returnPanelFlag) {
				case 0:
					clearLink(Mnemo.getInfo(sts), 1);
					break;
				case 1: {
					clearLink(Mnemo.getInfo(sts), 3);
					Action.returnPanelFlag=0;
				} break;
				case 2:
					Action.returnPanelFlag=0;
				break;
				default:
					break;
			}
         }
      } else {
         // On success the first line reached from here is remembered as the menu start, and the
         // cursor moves to nxt.
         if(event.menu == 0) event.menu = event.base;
         line      = event.nxt;
         dyna = 0; 
      }
      event.base = event.read (line);

      // lck values of 240 and up mark a menu line. They keep only the low nibble and show the menu
      // title. Lower values leave menu mode.
      if (event.lck < 240) {
         event.menu = 0;
         Struc.dspLine.show (1);
         Action.showShort ("POS", event.spc);
      }
      else {
         event.lck &= 0x0f;
         if (event.act > 0) {
    	 	    display (1, Mnemo.getMenu (event.act));
         }
         Action.showShort ("MNU", event.spc);
      }
      if ((event.lck & 0x80) > 0) {
         Struc.oplLine.show (2);
      }
      Struc.CFiscal_2.PutAmount(Struc.tra.amt);
      // A cheque tender in the current item switches the prompt to text 32.
      if(Action.itm != null){
   	   if ((Action.TR_TANCEK_TND != 0 || Action.TR_MIGCEK_TND != 0) && (Action.itm.tnd ==  Action.TR_MIGCEK_TND || Action.itm.tnd ==  Action.TR_TANCEK_TND))
   		   event.alt = 32;
      }
      // The prompt text comes from Mnemo for alt, and a missing text is ignored.
      if (event.alt > 0 || event.min < 1) {
         try { input.prompt = Mnemo.getText (event.alt); } catch (Exception e) {}
      }
      // Tenders 30 to 38 allow at most four digits.
      if(Struc.itm != null) event.max = (Struc.itm.tnd < 39 && Struc.itm.tnd >29) ? 4 : event.max;
      if (Action.itm != null) { 
   	   // Input takes the new line's limits unless one of the three one-shot flags is set. In that
   	   // case the flags are cleared and the buffer prepared by a discount is kept for the next
   	   // key. With a current item, the re-init also needs controlNewSubPaymentTypes to agree.
   	   if (Struc.flagg != 1 && Struc.turkcell_flag != 1  && !Struc.itunesListFlag) {
   		   if(GdTndrs.controlNewSubPaymentTypes())
   			   input.init(event.lck, event.max, event.min, event.dec);
   	   }else{
   		   if(Struc.flagg == 1){
   			   Struc.flagg = 0;
   		   }
   		   if(Struc.turkcell_flag == 1){
   			   Struc.turkcell_flag = 0;
   		   }
   		   if(Struc.itunesListFlag) {
   			   Struc.itunesListFlag = false;
   		   }
   	   }
      }
      else {
   	   if (Struc.flagg != 1 && Struc.turkcell_flag != 1  && !Struc.itunesListFlag) {
   	   	input.init(event.lck, event.max, event.min, event.dec);
   	   }else{
   		   if(Struc.flagg == 1){
   			   Struc.flagg = 0;
   		   }
   		   if(Struc.turkcell_flag == 1){
   			   Struc.turkcell_flag = 0;
   		   }
   		   if(Struc.itunesListFlag) {
   			   Struc.itunesListFlag = false;
   		   }
   	   }
      }
      if (ConIo.hasDyna()) {
         // A page chosen with keys 20 or 21 overrides the page of the lock position.
         eventDyna (dyna > 0 ? dyna : (event.lck & 0x0f));
      }
      dspPicture (Struc.dspBmap);
      
      if(Struc.itmClear) {Struc.itmClear = false; panel.innerVoice (11);}
      // The scanner is re-enabled after every event unless CheckScannerOnCUS holds it off.
      if(Struc.CheckScannerOnCUS) 	DevIo.setEnabled(false);
      else DevIo.setEnabled(true);
      
      GdTrans.SendSubTotalInfo();
      
      // The active automatic flows get the final status (or line) so they can continue their own
      // steps.
      if(Struc.VM.isThisVMProcess()) {
    	  if(sts > 0) {
	          Struc.VM.controlAllStates(sts);
	      }
      }
      if(Struc.MoneyPay.posPaymentInfo != null) {
    	  Struc.MoneyPay.checkPosPaymentFlow(sts);
      }
      
      if(Struc.GamesOfChance.isProjectActive()) {
     	  Struc.GamesOfChance.checkAutoFlows(line);
      }
      
		Struc.FoodCard.forwardToPaymentProcesses();

		if (Struc.loadingTLNewFlow.PROJECT_ACTIVE) {
			Struc.loadingTLNewFlow.checkAutoFlows(sts);
		}
		Struc.PNRSales.checkAutoFlows(sts);
   }
   
   
   /**
    * Only when promo_x2 already holds some discounts, the current item and total discounts are
    * appended after its own entries and promo_x2 becomes the active set. Two entries plus three
    * gives five, with promo_x2's first.
    */
   private void addPromoX2toPromo() {
	   if(Struc.promo_x2.iHowManyItemDiscounts > 0 || Struc.promo_x2.iHowManyTotalDiscounts > 0) {
		   for(int i=0 ; i < Struc.promo.iHowManyItemDiscounts ; i++) {
			   Struc.promo_x2.ItemDiscounts[Struc.promo_x2.iHowManyItemDiscounts] = Struc.promo.ItemDiscounts[i];
			   Struc.promo_x2.iHowManyItemDiscounts++;
		   }
		   for(int i=0 ; i < Struc.promo.iHowManyTotalDiscounts ; i++) {
			   Struc.promo_x2.TotalDiscounts[Struc.promo_x2.iHowManyTotalDiscounts] = Struc.promo.TotalDiscounts[i];
			   Struc.promo_x2.iHowManyTotalDiscounts++;
		   }
		   Struc.promo = Struc.promo_x2;
	   }
   }

   @Override
   public int clearLink (String msg, int type) {
      return clearLink (msg, type, false);
   }
   /**
    * Defaults the dialog color to white with no color override.
    */
   public int clearLink (String msg, int type, boolean multiline) {
	   return clearLink (msg, type, multiline, false, Color.white);
   }
   @Override
   public int clearLink (String msg, int type, boolean multiline, boolean isAnotherColor, Color c) {
      ClrDlg dlg;
      int    line, ret;
	  Modal tempModal = panel.modal; 

      // Escaped "\n" sequences in the text become real line breaks, and a break after the first
      // character makes the dialog multiline.
      msg = com.talmeno.asr.MigEFT.replaceAll(msg, "\\n", "\n");
      line  = type >> 4;
      if (msg.indexOf("\n") > 0) {
         multiline = true;
      }
      
      // No dialog while the ticker's idle work runs.
      if (idleState > 0) {
         return 0;
      }

      // Vending sales never block. Type 3 behaves like key 13 returning 2, and any other type like
      // key 11 returning 1.
      if (Struc.VM.isThisVMProcess()) {
    	  Struc.VM.errorText = msg.trim();
    	  if(type == 3) {
    		  input.key = 13;
		      ret = 2;    		  
    	  } else {
    		  input.key = 11;
    		  ret = 1;
    	  }
      } else if(Thread.currentThread().getName().endsWith("dispatch")){
	      DevIo.oplSignal (15, 1);
	      Action.oplToggle (line & 0x03, msg);
	      if(isAnotherColor){
	    	  dlg = new ClrDlg(msg,
		               multiline ? 0x10 + (type & 0x07) : (type & 0x07), isAnotherColor, c);
	      }else{
	      dlg = new ClrDlg (msg,
	                        multiline ? 0x10 + (type & 0x07) : (type & 0x07));
	      }
		  if ((type & 0x80) > 0) {
	         dlg.input = new ConIo (20);
	      }
	      // The dialog input is set to 128 with zero limits before it is shown.
	      dlg.input.init (128, 0, 0, 0);
	      dlg.repaint ();
	      dlg.show("CLR");
	      dlg.repaint ();
	      Action.oplToggle (line & 0x01, null);
	      DevIo.oplSignal (15, 0);
	      ret = dlg.code;
      } else {
			// not on the dispatch thread: no dialog, only operator display and status line
			Struc.ErrorLog(
					"ClearLink endsWith: " + Thread.currentThread().getName());

			DevIo.oplDisplay(1, msg);
			DevIo.oplSignal(15, 1);
			dspStatus(0, msg, true, true);
			return 0;
      }
      Struc.ErrorLog("   ---   ASR UYARI EKRANI   ---" + 
						 "\n\tUYARI TiPi : " + type + 
						 "\n\tEKRANA CIKAN METIN : " + reverse_tr_display(GdRegis.ReplaceNonPrintingCharacters(msg)) + 
						 "\n\tKASiYER " + (input.key == 11 ? "SiL" : (input.key == 13 ? "GiRiS" : "SiSTEM CIKIS")) + " TUSUNA BASTI.");
      Struc.ErrorLog("Input key : " + input.key);
      
      return ret;
   }
   
   /**
    * Shows a blocking message popup with the devices disabled and returns its code. Vending sales
    * only log the message, set key 13 and return 0.
    */
   static int Popup_Display (String Message) {
      if (Struc.VM.isThisVMProcess()) {
    	  Struc.ErrorLog("Popup_Display Message : " + Message);
    	  Action.input.key = 13;
    	  return 0;
      }
      DevIo.setEnabled(false);
      Message = reverse_tr_display (Message);
      PopUpDlg dialog = new PopUpDlg (Message, Message.length());
      dialog.block = true;
      dialog.show("Message");
      DevIo.setEnabled(true);
      return dialog.code;
   }

   /**
    * With a modal open, the modal is closed and action is ignored. Otherwise action is posted as
    * "CODE"+action, so innerVoice(11) later runs the CODE branch with 11.
    */
   void innerVoice (int action) {
	   if(Struc.isVerboseMode()) 
		   Struc.ErrorLog(new Exception("innerVoice"));
	   
	   if (modal != null) {
		   modal.quit();
      }
      else {
         postAction("CODE" + action);
      }
   }
	
  /**
   * NFD splits accented letters into base plus combining marks, and removing the marks gives "ç"
   * to "c" and "ü" to "u". Dotless "ı" has no decomposition and stays.
   */
  public static String clearTurkishChars2(String str) {
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{Mn}","");
  }
   
	/**
	 * Maps twelve Turkish letters to ASCII by array position, so "şeker" becomes "seker". The
	 * search strings are single letters, so replaceAll's regex syntax has no effect.
	 */
	public static String clearTurkishChars(String str) {
		String ret = str;
		char[] turkishChars = new char[] { 0x131, 0x130, 0xFC, 0xDC, 0xF6,
				0xD6, 0x15F, 0x15E, 0xE7, 0xC7, 0x11F, 0x11E };
		char[] englishChars = new char[] { 'i', 'I', 'u', 'U', 'o', 'O', 's',
				'S', 'c', 'C', 'g', 'G' };
		for (int i = 0; i < turkishChars.length; i++)
			ret = ret.replaceAll(new String(new char[] { turkishChars[i] }),
					new String(new char[] { englishChars[i] }));
		return ret;
	}   
   
   /**
    * Rewrites each listed code point at its position into a letter for the display, such as "Ş" to
    * "S" and "ğ" to "g". Each replacement is one character, so the string length and the loop
    * index stay aligned. null is returned unchanged.
    */
   public static String reverse_tr_display(String data)
   {
      if(data==null) return data;
      String  s;
      for (int i=0;i < data.length(); i++) {
         s = "";
         if (data.charAt(i) == 0x15E || data.charAt(i) == 0xCC) {
         s = "S";
         data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0x11E ||
             data.charAt(i) == 0xF0 ||
             data.charAt(i) == 0xAA ||
             data.charAt(i) == 0xD0) {
            s = "G";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xC7 ||
             data.charAt(i) == 0xC3) {
            s = "\u00C7";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0x130 ||
             data.charAt(i) == 0xFF  ||
             data.charAt(i) == 0xA6  ||
             data.charAt(i) == 0x178) {
            s = "i";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xDC ||
             data.charAt(i) == 0x2584 ||
             data.charAt(i) == 0xDC) {
            s = "\u00DC";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xD6 ||
             data.charAt(i) == 0xCD ||
             data.charAt(i) == 0xD6) {
            s = "\u00D6";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xFC ||
             data.charAt(i) == 0xB3) {
            s = "\u00FC";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xE7 ||
             data.charAt(i) == 0xFE) {
            s = "\u00E7";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0xF6 ||
             data.charAt(i) == 0xF7) {
            s = "\u00F6";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0x11F ||
             data.charAt(i) == 0xAD) {
            s = "g";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0x15F ||
             data.charAt(i) == 0x25A0) {
            s = "s";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
         if (data.charAt(i) == 0x131 ||
             data.charAt(i) == 0xB2) {
            s = "i";
            data = data.substring(0,i) + s + data.substring(i+1);
         }
      }
      return data;

   }
   
   @Override
   public void display(int line, String data)  {
      if (line > 9) {
         Action.cusDisplay (line - 10, data);
         return;
      }
      if (line == 3) {
         Border.swapCard (pnlCard, 0);
      }
      dspArea[line].setText (data);
      if (line > 0 && line < 3) {
         DevIo.oplDisplay (line - 1, data);
      }
   }
   

   void dspNotes (int line, String data) {
      if (line < 1) {
         msgArea[line].setAlerted (data != null);
      }
      msgArea[line].setText (data);
   }

   void dspShort (int line, String data) {
      sinArea[line].setText (data);
   }

   /**
    * Clears any journal image, which also shows the journal card, before appending.
    */
   void dspJournal(String data, boolean down) {
      jrnPicture (null);
      journal.add (data, down);
   }

   void dspShopper(int line, String data)  {
      if (line == 0) {
         Border.swapCard (pnlRoll, 1);
      }
      cusArea[line].setText (data);
   }
   
   void moneyPanelToFront() {
   }

   void rollPanelToFront() {
	   panelToFront (panel.layeredPane, panel.pnlRoll);
   }  
       
   void panelToFront (JLayeredPane jLayeredPane, JPanel panel) {
   	Border.JLayeredPaneToFront(jLayeredPane, panel); 
   }

   /**
    * Always shows the journal card first. null removes the image, and a name loads name.GIF.
    */
   void jrnPicture (String name) {
      Border.swapCard (pnlRoll, 0);

      if (name == null)
         journal.setImage (null, null);
      else {
         journal.setImage ("gif", name + ".GIF");
      }
   }

   /**
    * '*' becomes 'X', so "A*B" loads "AXB.GIF". Without the image file the name is shown as text.
    */
   void dspPicture (String name) {
      name = name.replace('*','X');
      picture.setImage ("gif", name + ".GIF");
      picture.setText (picture.gif == null ? name : null);
   }
   
   /**
    * Fills the five slots from the right with the last five characters. "12345678" gives "4" to
    * "8". data needs at least five characters.
    */
   void dspPoints (String data) {
      int len  = data.length();
      Border.swapCard (pnlCard, 1);
      int ind = pntArea.length;
      while (ind-- > 0) {
         pntArea[ind].setText (data.substring(len-1,len));
         len--;
      }
   }

   /**
    * Shows SYM_<data>.GIF, or data in a 4-column text field when the image is missing.
    */
   void dspSymbol(String data) {
      sticker.setImage ("gif", "SYM_"+data+".GIF");
      sticker.setText (sticker.gif == null ? FmtIo.editTxt (data,4) : null);
   }

	/**
	 * Status text "HAT PR." is logged to both logs and turns its label red.
	 */
	private void setHATPRColor(String text, GdLabel label) {
		if (text != null && text.equals("HAT PR.")) {
			Struc.ErrorLog("KASA, HAT PROBLEMINE DUSTU !");
			Struc.HatPrLogger.addLog("KASA, HAT PROBLEMINE DUSTU !");
			if (label != null) {
				label.setBackground(Color.red);
			}
		}
	}
   
   @Override
   public void dspStatus(int nbr, String data, boolean enabled, boolean alerted)  {
      GdLabel lbl = stsArea[nbr];
      lbl.setAlerted (alerted);
      lbl.setEnabled (enabled);
      if (alerted) {
          if (nbr == 1) data = "DATA PR.";
      }
      setHATPRColor(data, lbl);
      if (data != null) {
         lbl.setText(data);
      }
   }  

   @Override
   public void print(int station, String data){
      int dev = 8;
 	  Struc.NoJournal=false;
      
      if (((station & 0x10) > 0) && (((station & 0x02) > 0) || Struc.fpManager != null)){
         ElJrn.write(data);
      }
      if ((station%2) == 1){
         Struc.NoJournal=true;
      }
      // Only when EJRN is on, bit 1 is set and no slip is active. The data gets a trailing newline
      // if missing, each pass tries the write twice, and an error dialog repeats until a write
      // returns 0.
      if (Struc.EJRN && ((station & 0x01) > 0) && Struc.tra.slip == 0) {
    	// retry the electronic journal write until it succeeds
    	while (true){
			String JrnData = data;

			if (!data.endsWith("\n")) {
				JrnData += "\n";
			}
	      
		  if(Struc.objEJournal.DataWrite(JrnData)==0 || Struc.objEJournal.DataWrite(JrnData)==0){
			  break;
		  }
		  Action.gui.clearLink ("<<EKU YAZMA HATASI>>", 1);
		}
         
      }
      while (dev > 1) {
         if ((station & dev) > 0) {
            DevIo.tpmPrint(dev, 0, data);
         }
         dev >>= 1;
      }
      Struc.NoJournal=false;
   }

   @Override
   public void feedBack (KeyEvent e) {

   }

   /**
    * Startup order matters. It opens the register, derives version strings from the class files'
    * date, builds the frame and listeners, sizes the screen and initialises parameters. It then
    * repeats the Z report until it succeeds, starts the server and builds the layout with
    * conioInit. Only then is the frame shown and lock position 2 set.
    */
   public static void main(String[] args) {
		try {

			MergerProcesses.OpenRegister();
			File fileVar = new File("/home/reg/gd90/class/GdPos.class");
			File oldGen = new File("/home/reg/gd90/OLDGENERATION.DAT");
			if (oldGen.exists()) {
				LogManager.ErrorLog("***************************OLD SCREENS ACTIVE*************************");
				Struc.oldGeneration = true;
			}         
            // One compile date gives three forms: a display text, a yyyyMMdd number and a short
            // dd/MM/yy text.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");
            Date tr_compile_date = new Date (Basis.lastFileDate ("class"));
            Struc.tr_prog_version = format.format(tr_compile_date);
            Struc.ErrorLog("Class Compile Date:" + Struc.tr_prog_version);
            format = new SimpleDateFormat("yyyyMMdd");
            Struc.lg_compile_date = Long.parseLong(format.format(tr_compile_date));
            format = new SimpleDateFormat("dd/MM/yy");
            Struc.tr_dspLine_version = format.format(tr_compile_date);
			double val = 0; 
            JFrame f = new JFrame ("AS@R");
            // Touch screens get a frame without decorations that cannot be resized.
            if (Struc.isTouchScreenEnabled) { 
	            f.setUndecorated(true);
				f.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
				f.setResizable(false);
            }
            panel = new GdPos();
            panel.frame = f;
            f.add (panel, BorderLayout.CENTER);

			f.addWindowListener (new WindowAdapter() {
                // eventInit runs when the window first opens, on the dispatch thread.
                public void windowOpened (WindowEvent e) { panel.eventInit(); }
                public void windowGainedFocus(WindowEvent e)   {
                	kbrd.requestFocusInWindow();
                	if (!Struc._DEBUG_) {
						try {
							BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

							Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");
							panel.setCursor(blankCursor);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
                	super.windowGainedFocus(e);
                    }
                public void windowActivated(WindowEvent e) { panel.requestFocus();kbrd.requestFocusInWindow(); }
                // Closing the window exits through eventStop with status 1.
                public void windowClosing(WindowEvent e)     { panel.eventStop(1); }
            });
			// Both gaining and losing focus send it back to the active key label.
			f.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e){
					if(panel.modal==null){
						kbrd.requestFocusInWindow();
					}
					else{
						panel.modal.kbrd.requestFocusInWindow();
					}
				}
				public void focusLost(FocusEvent e){
		   			if(panel.modal==null){
	    				kbrd.requestFocusInWindow();
	    		    }         
					else{
						panel.modal.kbrd.requestFocusInWindow();
	    		    }        
				}
				
			});
			
            Dimension d = f.getToolkit().getScreenSize();
            
			System.out.println("screen "+ d.width + "x" + d.height);
            // Wider than 1024 means 640x480, or 800x600 in debug. Touch mode is always 800x600.
            if (d.width > 1024) {
            	      if (Struc._DEBUG_) {
					   d.width  = 800;
					   d.height = 600;
            	      }
            	      else {
            	      	   d.width = 640;
            	      	   d.height = 480;
              	      }
            }
            if (Struc.isTouchScreenEnabled){
 				   d.width  = 800;
				   d.height = 600;
            }
            Param.init();
            Moneybox.init();
            int ret=-3;
            // Startup blocks until PrintReportZWithControl(2) returns 0.
            do {
                ret=Struc.CFiscal_2.PrintReportZWithControl(2);
            }while(ret!=0);
            GdRegis.LogSODVatInfos();

			try {
				Struc.fpManager.logout();
			} catch (Exception e) {
				Struc.ErrorLog(e);
			}

			Param.srv.start();
            panel.applicationSize = d;
            panel.conioInit(d);
            f.setSize(d);
            f.pack();
            f.setSize(d);
            f.setVisible(true);
            f.toFront();
            
			testMouseMove();
			// The client area is the window size minus the frame insets. It is only printed.
			d = f.getSize();
            Insets insets = f.getInsets();
			System.out.println("window "+ d.width  + "x" + d.height);
            d.width  -= insets.left + insets.right;
            d.height -= insets.top + insets.bottom;
			System.out.println("client "+ d.width + "x" + d.height);
            EventQueue.invokeAndWait(() -> {}); // windowOpened (eventInit, Action.init sets gui) runs first
            try {
				panel.input.keyLock(2);
			} catch (Exception e) {
				Struc.ErrorLog("!!! keyLock(2) Hatasi !!!");
				Struc.ErrorLog(e);
			}
         }
         catch (Exception e) { 
            Struc.ErrorLog ("!!! main() Hatasi !!!");
            Struc.ErrorLog (e);
         }
         // Set after main's body whether or not startup threw.
         FiscalPrinter.startApp = true;
      }

}
