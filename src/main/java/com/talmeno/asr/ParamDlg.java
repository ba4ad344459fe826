package com.talmeno.asr;

/**
 * Special dialog is used for requesting the user input for 
 * an NAME. the operator is requested to enter NAME and press
 * ENTER to continue or get back to the current menu.
 */
class ParamDlg extends MenuDlg 
{
   /**
    * construct a dialogue base on the base function  
    * @param s0 padding and horizontal for the dialogue  
    * @param id the index for the dialogue   
    */
   ParamDlg (String s0, int id)
   {
      super (s0, id); 
   }   
   
   /**
    * handle keyboard input through function key and character one
    * and interact with its users. this routine will be called to
    * respond the following message:<br>
    * TAG_KEY: handle the function key,especially, choose menu item.<br>
    * TAG_FNC: handle the function key but not items selection.<br>
    * TAG_INPUT: handle the numeral/textual input.<br>
    * @param n0 the index to decide which message should be processed
    */
   public void modalMain (int n0)
   {
   	
   		String temp = input.pb;
   		// Keys 19789, 20303 and Enter all go to the base handler with 0, and Escape passes 23.
   		if (input.key == 19789)
   		{
   			super.modalMain(0);
   		}
   		// This check is not chained to the one above, but each key still matches at most one
   		// branch.
   		if (input.key == 20303)
   		{
   			super.modalMain(0);
   		}
   		else if (input.key == 13) //enter
   		{
   			super.modalMain(0);
   		}
   		else if (input.key == 11) {//discard the input
   			// Clear empties the buffer. Only when Struc.IninalState is set is the base handler
   			// also called.
   			input.reset("");
   			if(Struc.IninalState){
				super.modalMain(0);
			}
   		}
   		else if (input.key == 27)
   		{
   			super.modalMain (23);
   		}
   		// Every key ends here. Characters are appended and counted, and panel area 2 is redrawn
   		// upper-cased and padded to 20 either way.
   		if (SlipDlg.isCharacter((char) input.key)) {
   			input.pb += (char) input.key;//input buffer was updated
   			input.num++;

   			posPanel.display (2, FmtIo.leftFill(input.pb.toUpperCase(),20,' '));
   		}
   		else
   		{
   			posPanel.display (2, FmtIo.leftFill(input.pb.toUpperCase(),20,' '));
   		}
   }
  
} // END OF CLASS
