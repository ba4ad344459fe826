package com.talmeno.asr;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Alphanumeric Modal data entry.<br>
 */
    class AlphaNumericDlg extends Modal {
    MultiLineLabel minfo = new MultiLineLabel("", 1, false);
    GdPos posPanel = Action.panel;
    boolean onlyNumericEntry = false;

    /**
     * Open alphanumeric data dialog.
     *
     * @param Msg message
     */
    AlphaNumericDlg(String Msg) {
        this(Msg, "Mesaj !");
    }

    /**
     * Open alphanumeric data dialog.
     *
     * @param Msg     message
     * @param headMsg head info
     */
    AlphaNumericDlg(String Msg, String headMsg) {
        this(Msg, headMsg, false);
    }

    /**
     * Open alphanumeric data dialog.
     *
     * @param Msg             Detail Msg
     * @param headMsg         head info
     * @param disableKeyboard Disable Touch Screen Keyboard
     */

    AlphaNumericDlg(String Msg, String headMsg, boolean disableKeyboard) {
        super(headMsg);
        // The message is converted by reverse_tr_display before it is shown.
        Msg = GdPos.reverse_tr_display(Msg);
        JPanel info = new JPanel();
        GdPos panel = AlphaNumericDlg.panel;
        info.setFont(GdPos.font60);
        info.setBackground(new Color(255, 255, 220));
        setInformation(Msg);
        // The touch keyboard replaces the plain label layout. disableKeyboard forces the plain
        // layout even on touch screens.
        if (Struc.isTouchScreenEnabled && !disableKeyboard) {
            showKeyboardOnTouchScreen(info, minfo);
        } else {
            info.setLayout(new GridLayout(0, 1));
            info.add(Border.around(minfo, -3));
            add(info, "Center");
        }
        init();
    }

    public void setInformation(String message) {
        minfo.setText(message);
    }

    public void init() {
        // Blanks display line 2 by writing it padded to 20 characters.
        posPanel.display(2, LinIo.rightFill(" ", 20, ' '));
        input.prompt = "";
    }

    /**
     * Accept alphanumeric data entry.
     */
    @Override
    public void modalMain(int key) {
        // Key 11 closes the dialog only when nothing has been typed; otherwise it clears the
        // entry.
        if (input.key == 11 && input.num == 0) super.modalMain(0); // exit
        else if (input.key == 11) input.reset(""); // delete
        else if (input.key == 20303 || input.key == 19789) super.modalMain(0); // exit
        else if (input.key == 13 || input.key == 27) {
            // end of input
            super.modalMain(0);
        } else if ((SlipDlg.isNumber((char) input.key)) || (!onlyNumericEntry && SlipDlg.isCharacter((char) input.key))) {
            // or other keys
            input.pb += (char) (input.key);
            // Only digits reach here, plus letters when onlyNumericEntry is false; num counts
            // accepted characters.
            input.num += 1;
        }
        // The echo is upper-cased and padded to 20 characters, but input.pb keeps the case as
        // typed.
        posPanel.display(2, FmtIo.leftFill(input.pb.toUpperCase(), 20, ' '));
    }
}
