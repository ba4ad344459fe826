/*
 * Shows electronic journal entries in a modal list and handles their navigation keys. add prefixes
 * each text with its formatted key, and clearAll empties the list. modalMain moves the selection
 * with keys 30 and 31 and sets CurrentIndex ten records away at either end of the list. Key 254
 * closes the dialog and reruns the journal search in "show" mode.
 */
package com.talmeno.asr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.List;
import java.io.File;

class EJrnDlg extends Modal {
  boolean sorted = false;
  int LastSelectedIndex= -1;
  
  int ind=-2;
  int IndexNo=0; // Dosyadaki fiş sıra numarası
  int CurrentIndex=0; // Liste için sıra numarası
  
    EJrnDlg(String title,int IndexNumber) {
        super(title);
        input.init(131, 16, 0, 0);
        IndexNo=IndexNumber;
        add(new GdLabel(null, 2), BorderLayout.CENTER);

        setFont(GdPos.font80);
        setSize(600, 460);
        setBackground(Color.white);
        // Four rows where the file separator is '/' and five otherwise; added at CENTER, the list
        // takes that BorderLayout slot from the label added above.
        list = new List(File.separatorChar == '/' ? 4 : 5);
        add(list, BorderLayout.CENTER);
        list.addItemListener(this);
        list.addActionListener(this);
    }

    /**
     * Lower-bound binary search: returns the first item whose text from pos on compares >= text,
     * or the item count if none does, so inserting there keeps a sorted list in order.
     */
    private int getIndex(int pos, String text) {
        int n=0;
        int i, j;

        for (i=0, j=list.getItemCount(); (n=(i + j) >> 1) < j;) {
            String s = ((String)list.getItem(n)).substring(pos);
            if (s.compareTo(text) >= 0) j = n;
                else i=n+1;
            }
        return n;
    }

    void modalMain(int sts) {
      try {
        int ind = list.getSelectedIndex();
        int cnt = list.getItemCount();

         // The two block-shift cases do not return, so they go on to the base class key handling.
         if (input.key == 31 && ind ==cnt -1) 
          {
          // Down on the last item: move to the next block of records
          CurrentIndex=IndexNo+10;
          }
         else  if (input.key == 30 && ind==0) 
          {
          // Up on the first item: move to the previous block of records
          CurrentIndex=IndexNo-10;
          }
          else if (input.key==30)
          {
          // Up: select the previous item, starting from the end when nothing is selected
          if(ind==-1 &&ind<0)
           ind = list.getItemCount();
          // With nothing selected ind was set to the item count, so with 5 items this selects
          // index 4, the last.
          itemEcho(--ind );
          return ;
          }
          else if (input.key==31)
          {
           // Down: select the next item
          itemEcho( ++ind );
          return ;
          }
         
        if (input.key == 254){
          dispose();
          EJSearchInfo searchInfo = CEJournal.GetSearchValues();
          Struc.objEJournal.SearchEngine("show",searchInfo );
          return ;
          }
     }catch(Exception ex)
      {
        Struc.ErrorLog(ex);
      }
        
        super.modalMain(sts);
       
        
    }
    public void disclose()
    {
      super.modalMain(0);
    }
    void clearAll(int pos, String key, String text) {
        list.removeAll();
    }

    void add(int pos, String key, String text) {
        text=GdPos.reverse_tr_display(text);
        // With sorted false, -1 makes List.add append the item at the end.
        int ind = sorted ? getIndex(pos+1, text) : -1;
        String s="";
      
       if(text==null)
        return;
       
       // A blank text gets only the formatted key; otherwise a '.' joins key and text.
       if(text.trim().length()==0)
         s=FmtIo.editTxt(key, pos);
       else
         s= FmtIo.editTxt(key, pos) + ".";
       
       list.add(text == null ? s : s + text , ind);
    }
}
