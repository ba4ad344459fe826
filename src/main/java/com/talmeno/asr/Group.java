/*
 * Holds a group rule's code, minimum to buy, divider, percentage, flag, department and item; the
 * constructor zeroes values and creates an empty Item.
 */
package com.talmeno.asr;

class Group
{
int iGroupCode,iMinToBuy,iDivider,iPercentage;
  char cFlag;
   String sDpt;
   Item pItem;
  Group()
   {
     iGroupCode =0;
     iMinToBuy =0;
     iDivider=0;
     iPercentage=0;
     sDpt = "";
     pItem = new Item();
   }
}
