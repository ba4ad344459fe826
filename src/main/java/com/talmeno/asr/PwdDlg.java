/*
 * Modal dialog that stacks two initially empty labels, nmbr and pers, above a label showing the
 * given name, in one column of any number of rows placed in the center.
 */
package com.talmeno.asr;

import java.awt.GridLayout;

import javax.swing.JPanel;

class PwdDlg extends Modal{
  GdLabel nmbr = new GdLabel(null,0);
  GdLabel pers = new GdLabel(null,0);
  
  PwdDlg(String name){
    super("AS@R Bilgi Girisi");
    name = GdPos.reverse_tr_display(name);
    JPanel info = new JPanel(new GridLayout(0,1));
    info.setFont(GdPos.font40);
    info.add(Border.around(nmbr,-3));
    info.add(Border.around(pers,-3));
    info.add(new GdLabel(name,1));
    add(info,"Center");
    }
  }
