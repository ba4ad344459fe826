/*
 * Declares the callbacks a screen implements: display and print by type and name, status display,
 * two clearLink overloads, key feedback, posted actions and stopping with a status.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.event.KeyEvent;

interface Graphical
{
  public abstract void display(int flag, String name);
  public abstract void dspStatus(int displayType, String ItemID, boolean Numeric, boolean refresh);
  public abstract void print(int printJModType, String name);
  public abstract int clearLink(String langFileName,int base);
  public abstract int clearLink(String langFileName,int base,boolean isBatch,boolean getData,Color selEngColor);
  public abstract void feedBack(KeyEvent e);
  public abstract void postAction(String Str);
  abstract void eventStop( int sts );
}
