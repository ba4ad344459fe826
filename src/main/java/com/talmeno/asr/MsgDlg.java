/*
 * Shows a message in a modal dialog. The constructors convert the text with
 * GdPos.reverse_tr_display and place it in a multi-line label on a pale-yellow panel; the
 * one-argument form supplies a default title.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

class MsgDlg extends Modal {

    MultiLineLabel minfo = new MultiLineLabel("", 1, false);

    MsgDlg(String Msg) {
        this(Msg,"Mesaj !");
    }

    MsgDlg(String Msg, String headMsg) {
        super(headMsg);
        Msg = GdPos.reverse_tr_display(Msg);
        JPanel info = new JPanel(new GridLayout(0, 1));
        info.setFont(GdPos.font60);
        info.setBackground(new Color(255, 255, 220));
        setInformation(Msg);
        info.add(Border.around(minfo, -3));
        add(info, "Center");
    }

    /**
     * Text set here skips the constructor's reverse_tr_display conversion.
     */
    public void setInformation(String message) {
        minfo.setText(message);
    }
}
