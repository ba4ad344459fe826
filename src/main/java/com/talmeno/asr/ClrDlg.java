/*
 * Shows a modal information dialog with a message between two key labels, and turns key presses
 * into a result for the base dialog. The bits of sts choose the message face and background, the
 * alert state, which keys are enabled, whether the second key uses code 27, and whether the
 * multi-line label is used. Mouse presses on the keys store a key code in input.key and call
 * modalMain(0). modalMain maps that code to status 1 or 2 for Modal.modalMain, or runs the
 * authorization step for key 10.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClrDlg extends Modal {

   /**
    * Half the font40 size, so a 40-point font gives a 20-pixel frame around each key label.
    */
   int  border = GdPos.font40.getSize() >> 1;
   GdLabel key1 = new GdLabel(Action.key_txt[1], 1);
   GdLabel key2 = new GdLabel(Action.key_txt[0], 1);

   ClrDlg(String str, int sts) {
      this(str, sts, false, Color.white);
   }

   ClrDlg(String str, int sts, boolean colored, Color color) {
      super("AS@R Bilgi Mesaji");

      str = GdPos.reverse_tr_display(str);
      
      // Bit 2 of sts selects face 3; otherwise face 2 is used.
      int face = (sts & 2) > 0 ? 3 : 2;

      // Bit 4 makes the second key send 27 and take the text from Struc.key_txt[2]; without bit 1
      // as well, face 1 is used.
      if ((sts & 4) > 0) {
         code = 27;
         key2.setText(Struc.key_txt[2]);
         if ((sts & 1) < 1)
            face = 1;
      }

      GdLabel mess = new GdLabel(str, face, 0);
      mess.setAlignment(1);

      if (Struc.isTouchScreenEnabled) {
         mess.setPicture("CLEAR");
      }

      if (Struc._DEBUG_)
         mess.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            // A left-button press moves the keylock position down one step and any other button
            // moves it up one, unless a hardware keylock is present.
            int val = (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 ? -1 : 1;

            if (!DevIo.hasKeylock()) {
               input.keyLock(ConIo.posLock + val);
               Action.showAutho();
            }

            input.key = 11;
            modalMain(0);
         }
      });

      // Alerted when bit 1 or bit 4 is set.
      mess.setAlerted((sts & 5) > 0);

      // split a long single-line message near its middle
      if (str.length() > 28 && str.indexOf("\n") <= 0)
      {
         // Looks for the first space at or after the middle: with 40 characters and a space 3 past
         // position 20, len becomes 23 and the newline goes before that space.
         int len = str.substring(str.length()/2).indexOf(" ");
         if (len >= 0) {
            len += str.length()/2;
            str = str.substring(0,len) + '\n' + str.substring(len);
         }
         // Sets bit 16 and keeps bits 1, 2 and 4, so the multi-line label is chosen.
         sts = 16 + (sts & 7);
      }
      MultiLineLabel info = new MultiLineLabel(str, 1, false);
      // Face 2 and face 3 both have bit 2 set and get yellow; only face 1 gets green.
      info.setBackground((face & 2) > 0 ? Color.yellow : Color.green);

      if (Struc._DEBUG_)
         info.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            int val = (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 ? -1 : 1;
            if (!DevIo.hasKeylock()) {
               input.keyLock(ConIo.posLock + val);
               Action.showAutho();
            }

            input.key = 11;
            modalMain(0);
         }
      });

      if (colored) {
         mess.setBackground(color);
         info.setBackground(color);
      }

      // A newline after the first character also selects the multi-line label.
      if (str.indexOf("\n") > 0)
         sts = 16 + (sts & 7);
      info.setFont(panel.font60);
      mess.setFont(panel.font40);
      key1.setFont(panel.font40);
      key2.setFont(panel.font40);

      if ((sts & 16) > 0)
         add(info, "Center");
      else
         add(mess, "Center");

      if (Struc.isTouchScreenEnabled) {
         Border b = Border.around(key1, border);
         b.color = key1.colorWindow;

         Border bb = Border.around(key2, border);
         bb.color = GdLabel.colorWindow;

         key1.setBackground(GdLabel.colorWindow);
         key2.setBackground(GdLabel.colorWindow);

         if (!key1.isEnabled())
            key1.setForeground(Color.gray);
         if (!key2.isEnabled())
            key2.setForeground(Color.gray);

         add(b, "North");
         add(bb, "South");
      } else {
         add(Border.around(key1, border), "North");
         add(Border.around(key2, border), "South");
      }

      // Key1 is enabled by bit 1; key2 by bit 2 or bit 4.
      key1.setEnabled((sts & 1) > 0);
      key2.setEnabled((sts & 6) > 0);

      key1.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            input.key = 11;
            modalMain(0);
         }
      });

      key2.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            input.key = code;
            modalMain(0);
         }
      });
   }

   /**
    * A positive status returns at once. For status 0, any pressed key first sets 5, which is not
    * passed on. An enabled key then sets 1 for code 11 or 2 for its own code, and fills in its
    * code when no key was pressed. Only statuses below 3 reach Modal.modalMain.
    */
   void modalMain(int sts) {
      if (sts > 0)
         return;

      if (sts == 0) {
         if (input.key > 0)
            sts = 5;

         if (key1.isEnabled()) {
            if (input.key == 0)
               input.key = 11;
            else if (input.key == 11)
               sts = 1;
         }

         if (key2.isEnabled()) {
            if (input.key == 0)
               input.key = code;
            else if (input.key == code)
               sts = 2;
         }

         // Key 10 on a touch screen without the admin screen runs the authorization prompt.
         // panel.modal is saved before the prompt and put back after it. The method then returns
         // without passing a status on.
         if (input.key == 10 && Struc.isTouchScreenEnabled && !Struc.isAdminScreanEnabled) {
            Modal onekim = panel.modal;
            sts = GdSigns.key_autho();
            try {
               panel.modal = onekim;
            } catch (Exception e) {
               e.printStackTrace();
            }
            panel.innerVoice(11);
            return;
         }
      }

      if (sts < 3)
         super.modalMain(sts);
   }

}
