/*
 * Shows a modal grid of fifteen touch keys and records which one was touched. The constructor
 * labels each key from the PLU text and table and gives it a picture. touch stores the key's index
 * in the static selectedItem, which the constructor resets to -1.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

class ItemListDlg extends Modal
{
  int cols=3,rows=5;
  Border area=new Border(-3);
  static int selectedItem=-1;

  void touch(MouseEvent mouse, int tag)
  {
    // Only first-button events count; both press and release reach here.
    if ((mouse.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
      return ;

    selectedItem=Integer.parseInt(((GdLabel)mouse.getComponent()).getName());
    modalMain(0);
  }

  ItemListDlg(String name)
  {
    super(name);

    int y,x,indis=0;

    add(area);

    GdPos panel=ItemListDlg.panel;

    setFont(panel.font40);

    Dimension dim=super.getParent().getSize();

    // GridLayout takes rows then columns, so cols=3 gives three rows and rows=5 gives five
    // columns.
    area.setLayout(new GridLayout(cols,rows,2,2));
    area.setBackground(Color.black);
    selectedItem=-1;

    for(y=0;y<cols;y++)
     {
      for(x=0;x<rows;x++)
       {
        indis=y*rows+x;


        String itemText=Struc.plu_txt[indis];
        String itemPlu=Struc.plu_tbl[indis];


        GdLabel key=new GdLabel("", 0, true, true, false);
        area.add(key);
        // Picture names are two hex digits of 209 plus the index, so key 0 gives D1; .GIF is tried
        // before .gif, else ALPHA is used.
        String fileName=Struc.editHex(208+indis+1,2);

        File file=FmtIo.localFile("gif",fileName+".GIF");

        if (!file.exists())
       	 file=FmtIo.localFile("gif",fileName+".gif");


        key.setName(""+indis);

	 key.setAlignment(0);

	if(file.exists())
	 key.setPicture(fileName);

	else
	key.setPicture("ALPHA"); 
	
        // Keys whose PLU entry is null or blank keep empty text but still get a picture and
        // listener.
        if ((itemPlu != null) && !(itemPlu.trim().equals("")))
         {
          if (itemText!=null)
	  key.setText(itemText);
	  else
	  key.setText("");
         }

          key.addMouseListener(new MouseAdapter()
        {
          public void mousePressed(MouseEvent mouse)
          {
            touch(mouse,401);
           }
          public void mouseReleased(MouseEvent mouse)
          {
            touch(mouse,402);
           }
         } );
       } //end of for x
     }  //end of for y

    this.addWindowListener(new WindowAdapter()
     {
      public void windowClosed(WindowEvent we)
      {
        // Clears every key's picture once the window is closed.
        int ind=area.getComponentCount();

        while (ind-->0)
         {
           ((GdLabel)area.getComponent(ind)).setPicture(null);
         }
       }
     }
    );
   }
 }
