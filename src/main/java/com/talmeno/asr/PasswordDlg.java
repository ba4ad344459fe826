package com.talmeno.asr;

class PasswordDlg extends MenuDlg 
{
   /**
    * construct a dialogue base on the base function  
    * @param s0 padding and horizontal for the dialogue  
    * @param id the index for the dialogue   
    */
   PasswordDlg (String s0, int id)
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
   		// This check is not chained, so Enter also falls through to the checks below.
   		if (input.key == 13) //enter
   		{
   			super.modalMain(0);
   		}
   		// Clear on an empty buffer becomes Enter. Because key is now 13, the reset branch below is
   		// skipped.
   		if (input.key == 11 && temp.length() == 0 ) //empty input is taken as enter
   		{
   			input.key = 13;
   			super.modalMain(0);
   		}
   		if (input.key == 11) {//discard the input
   			input.reset("");
   		}
   		else if (input.key == 27) {
   			super.modalMain (23);
   		}
   		// Every key ends here, and the entry is echoed upper-cased and padded to 20.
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
  
} // end of class
