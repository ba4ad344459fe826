/*
 * Buffers payment-terminal receipt slips for a transaction, writes them as 41-character records
 * into csFile and msFile, and later reads csFile back to send its lines to the printer. Slips
 * arrive through add, either as parsed SlipInfo objects or as PosSlip text blocks. A held slip is
 * saved when the next slip starts, or when SaveLastD10Slip or SaveLastSlip flushes it. Save writes
 * a slip that is not type 2 twice, the second time into csFile behind a row of '#', so csFile
 * holds both copies and the Print methods tell them apart by marker rows. The print flag, set by
 * any Save, gates printing and the reopening of csFile.
 */
package com.talmeno.asr;

import apiresources.D10Response;
import apiresources.ParsedSlipLine;
import apiresources.SlipInfo;

import java.util.List;
import java.util.Vector;

class PosSlipCollection extends Basis
{
  /**
   * Holds SlipInfo and PosSlip objects in arrival order; the add methods read its last element as
   * the previous slip, and EndTran and Clear empty it between batches.
   */
  private Vector slips = new Vector();
  private DatIo csFile = new DatIo("CUS", 0, 43);
  private DatIo msFile = new DatIo("MER", 0, 43);
  private PosSlip lastSlip = null;
  private SlipInfo lastSlipD10 = null;
  /**
   * Becomes true after any Save; while it is false, the first add reopens csFile with mode 2 and
   * the Print checks do nothing.
   */
  private boolean print = false;

  PosSlipCollection()
  {
    // Both files are opened with mode 1 under names built from REG.
    msFile.open(null, "MCS" + REG + ".SLP", 1);
    csFile.open(null, "CHS" + REG + ".SLP", 1);
  }

  public void SaveLastD10Slip()
  {
    // Flushes the final slip of a batch, which add holds back until a later slip arrives; nulling
    // the field keeps it from being saved twice.
    if (lastSlipD10 != null)
    {
      Save(lastSlipD10);
      lastSlipD10 = null;
    }
  }

  public void SaveLastSlip()
  {
    if (lastSlip != null)
    {
      // A printLogo slip gets a 41-tilde row appended to its text, which becomes one more
      // 41-character record that Print turns into a logo.
      if (lastSlip.printLogo)
        lastSlip.SlipText += leftFill("~", 41, '~');
      Save(lastSlip);
      lastSlip = null;
    }
  }

  public void add(SlipInfo slip)
  {
    // With nothing held and nothing saved yet, csFile is reopened in mode 2 before the first slip
    // of a batch.
    if (slips.size() == 0 && print == false)
      csFile.open(null, "CHS" + REG + ".SLP", 2);
    try
    {
      // The previous slip is saved just before the new one is appended, so each slip is written
      // one call late.
      if (slips.size() > 0)
        lastSlipD10 = (SlipInfo) slips.lastElement();
    }
    catch (Exception ex)
    {
    }
    if (lastSlipD10 != null)
    {
      Save(lastSlipD10);
      lastSlipD10 = null;
    }
    slips.addElement(slip);
    if (lastSlipD10 == null)
    {
      lastSlipD10 = new SlipInfo();
    }
    // The new slip is held until the next add or SaveLastD10Slip writes it.
    lastSlipD10 = slip;
  }

  public void add(PosSlip slip)
  {
    // Block 0 carries nothing and is dropped; block 1 starts a new slip; any other value continues
    // the current one.
    if (slip.SlipBlock == 0)
      return;
    if (slips.size() == 0 && print == false)
      csFile.open(null, "CHS" + REG + ".SLP", 2);
    try
    {
      // If the last element is not a PosSlip the cast throws, the exception is swallowed and
      // lastSlip keeps its earlier value.
      if (slips.size() > 0)
        lastSlip = (PosSlip) slips.lastElement();
    }
    catch (Exception ex)
    {
    }
    if (slip.SlipBlock == 1)
    {
      if (lastSlip != null)
      {
        if (lastSlip.printLogo)
          lastSlip.SlipText += leftFill("~", 41, '~');
        Save(lastSlip);
        lastSlip = null;
      }
      slips.addElement(slip);
    }
    else
    {
      // Continuation text goes onto the held slip, which after a block-1 add is the same object as
      // the vector's last element, so that stored slip grows in place. Example: blocks 1, 2, 2
      // leave one stored slip with the three texts joined.
      if (lastSlip == null)
        lastSlip = new PosSlip();
      int llSlipid = lastSlip.SlipId;
      int llpt1SlipId = slip.SlipId;

      lastSlip.SlipBlock = slip.SlipBlock;
      lastSlip.SlipText += slip.SlipText;
    }
  }

  public void Clear()
  {
    // Unlike EndTran, Clear also resets print and closes csFile, so the next add reopens it.
    print = false;
    slips.removeAllElements();
    csFile.close();
  }

  public void EndTran()
  {
    slips.removeAllElements();
  }

  public void Save(SlipInfo slip)
  {
    Save(slip, false);
  }

  public void Save(PosSlip slip)
  {
    Save(slip, false);
  }

  public boolean getLastD10Slips(D10Response response)
  {
    // Works on the shared posSlips instance; EndTran empties its list first so no slip from an
    // earlier batch is taken as the previous one, then every entry is added and the last one
    // flushed. Returns true when the response had at least one entry.
    D10PosOperations.d10PosOperations.CheckContactlessLogo(response);
    List<SlipInfo> slipInfolist;
    boolean hasSlip = false;
    slipInfolist = response.getReceiptInfo();
    hasSlip = slipInfolist.size() > 0;
    posSlips.EndTran();
    for (SlipInfo slipInfo : slipInfolist)
    {
      posSlips.add(slipInfo);
    }
    posSlips.SaveLastD10Slip();

    return hasSlip;
  }

  public void getAndPrintLastD10Slips(D10Response response)
  {
    final String methodName = "getAndPrintLastD10Slips";
    try
    {
      D10PosOperations.d10PosOperations.CheckContactlessLogo(response);
      List<SlipInfo> slipInfolist = response.getReceiptInfo();
      // Clearing first resets print, so the first add reopens csFile in mode 2; the second Clear
      // closes it after printing. Any exception is only logged.
      posSlips.Clear();
      for (SlipInfo slipInfo : slipInfolist)
      {
        posSlips.add(slipInfo);
      }
      posSlips.SaveLastD10Slip();
      posSlips.PrintCurrentSlips();
      posSlips.Clear();
    }
    catch (Exception ex)
    {
      LogMethodNameOnException(methodName, ex);
    }
  }

  public String getFormattedD10String(ParsedSlipLine slipPart)
  {
    String slipStr = "";
    try
    {
      int printWidthTmp = 0;
      String dataStr;

      // Null data with format 32 becomes a blank 41-space line; otherwise the data is a hex
      // string, decoded to bytes and then to text with the oem charset.
      if (slipPart.getData() == null && slipPart.getFormat() == 32)
        slipStr = rightFill(slipStr, 41, ' ');
      else
      {
        byte[] dataByteArr = ToConvertVariable.hexStringToByteArray(slipPart.getData());
        dataStr = new String(dataByteArr, oem);
        slipStr = dataStr;
      }
      // Formats 1, 2 and 4 use width 20, all others 40; order 1 pads with rightFill, 2 with
      // leftFill, 3 centres, and other orders leave the text as is. Example: format 2, order 3,
      // text AB gives AB centred in 20 columns with the 0x3E character in front, 21 characters in
      // all.
      if (slipPart.getFormat() == 2 || slipPart.getFormat() == 1 || slipPart.getFormat() == 4)
        printWidthTmp = 20;
      else
        printWidthTmp = 40;

      if (slipPart.getOrder() == 1)
      {
        slipStr = rightFill(slipStr, printWidthTmp, ' ');
      }
      else if (slipPart.getOrder() == 2)
      {
        slipStr = leftFill(slipStr, printWidthTmp, ' ');
      }
      else if (slipPart.getOrder() == 3) //center için
      {
        slipStr = center(slipStr, printWidthTmp, ' ');
      }

      if (slipPart.getFormat() == 2 || slipPart.getFormat() == 1 || slipPart.getFormat() == 4)
        slipStr = (char) Integer.parseInt("3E", 16) + slipStr;

    }
    catch (Exception ex)
    {
      // On any exception the text built so far is returned, for example an empty string when the
      // hex decode fails.
      d10Pos.Logger.ErrorLog(ex);
    }
    return slipStr;
  }

  public void Save(SlipInfo slip, boolean isMerchant)
  {
    // Type 2 goes to csFile, any other type to msFile; the recursion at the end then writes such
    // slips a second time into csFile.
    DatIo tmpCsFile = (slip.getType() == 2) ? csFile : msFile;


    List<ParsedSlipLine> ps = slip.getParsedSlipLines();
    int prtLen = ps.size();

    if (isMerchant)
    {
      // A merchant pass starts with a 41-hash row, which the Print methods use to find where a
      // merchant copy begins.
      tmpCsFile.init(' ').push(leftFill("#", 41, '#'));
      tmpCsFile.write();
    }

    for (int i = 0; i < prtLen; i++)
    {
      ParsedSlipLine slipPart = ps.get(i);
      if (slipPart != null)
      {
        String slipStr = "";
        try
        {
          slipStr = getFormattedD10String(slipPart);
          // A line of seven or more dashes gets its first two characters replaced by spaces, so it
          // no longer matches the 41-dash splitter or the seven-dash prefix the Print methods
          // treat as boundaries.
          if (slipStr.length() > 6)
          {
            if (slipStr.startsWith("-------"))
              slipStr = "  " + slipStr.substring(2);
          }
        }
        catch (Exception ex1)
        {
          ErrorLog(ex1);
        }

        if (slipStr != null && slipStr.length() != 0)
        {
          // Empty results are skipped; the rest are padded to 41 columns so all records share one
          // width.
          tmpCsFile.init(' ').push(rightFill(slipStr, 41, ' '));
          tmpCsFile.write();
        }
      }
    }

    if (d10Pos.messagges.fields.printLogo())
    {
      tmpCsFile.init(' ').push(leftFill("~", 41, '~'));
      tmpCsFile.write();
    }
    // Each slip ends with the trailer line, a '|' line carrying transaction, register, date and
    // amount (0 when itm is null), and the 41-dash splitter that Print uses to close the slip.
    set_trailer(tmpCsFile);
    tmpCsFile.write();

    tmpCsFile.init(' ').push('|');
    tmpCsFile.push(editNum(ctl.tran, 4))
        .push(editKey(ctl.reg_nbr, 3))
        .push(editDate(ctl.date))
        .push(editNum(itm == null ? 0L : itm.amt, 10))
        .push(editTxt(" ", 28));
    tmpCsFile.write();

    String splitter = leftFill("-", 41, '-');
    tmpCsFile.init(' ').push(splitter);
    tmpCsFile.write();
    if (slip.getType() != 2)
    {
      // Switching the type to 2 before recursing stops it after one level, and leaves the caller's
      // slip object with type 2.
      slip.setType(2);
      Save(slip, true);
    }
    print = true;
  }


  public void Save(PosSlip slip, boolean isMerchant)
  {
    DatIo tmpCsFile = (slip.SlipId == 2) ? csFile : msFile;

    // SlipText is written in 41-character chunks and integer division counts only full ones: 90
    // characters give 2 records covering the first 82.
    int len = slip.SlipText.length() / 41;
    if (isMerchant)
    {
      tmpCsFile.init(' ').push(leftFill("#", 41, '#'));
      tmpCsFile.write();
    }
    for (int i = 0; i < len; i++)
    {
      tmpCsFile.init(' ').push(slip.SlipText.substring(i * 41, (i + 1) * 41));
      tmpCsFile.write();
    }
    set_trailer(tmpCsFile);
    tmpCsFile.write();

    tmpCsFile.init(' ').push('|');
    tmpCsFile.push(editNum(ctl.tran, 4))
        .push(editKey(ctl.reg_nbr, 3))
        .push(editDate(ctl.date))
        .push(editNum(itm == null ? 0L : itm.amt, 10))
        .push(editTxt(" ", 28));
    tmpCsFile.write();

    tmpCsFile.init(' ').push(leftFill("-", 41, '-'));
    tmpCsFile.write();
    // Same double write as the SlipInfo version, keyed on SlipId instead of type.
    if (slip.SlipId != 2)
    {
      slip.SlipId = 2;
      Save(slip, true);
    }
    print = true;
  }

  static void set_trailer(DatIo prt) // update trailer slip
  {
    // Fills trl_line in place: a marker that is '.' when tra.slip has bit 0x01 or 0x20 set and '*'
    // otherwise, then transaction, store, register and cashier numbers, with date at column 20,
    // time at 29 and tra.code at 38.
    prt.init(trl_line)
        .push((tra.slip & 0x21) > 0 ? '.' : '*');
    prt.push(editNum(ctl.tran, 4)).skip()
        .push(editNum(ctl.sto_nbr, 4)).skip()
        .push(editKey(ctl.reg_nbr, 3)).skip()
        .push(editNum(ctl.ckr_nbr, 3));
    prt.onto(20, editDate(ctl.date))
        .onto(29, editTime(ctl.time / 100))
        .onto(38, editNum(tra.code, 2))
        .push(' ');
    // When column 34 holds 'p', hour ctl.time/10000 is turned to 12-hour form: below 12 sets 'a',
    // 0 becomes 12, above 12 drops by 12. Example: 143000 gives hour 14 and writes 02 at column
    // 29; 5000 gives hour 0, 'a' and 12; hour 12 stays as is.
    if (prt.peek(34) == 'p')
    {
      int hh = ctl.time / 10000;
      if (hh < 12)
        prt.onto(34, 'a');
      if (hh == 0)
        hh = 24;
      if (hh > 12)
        prt.onto(29, editNum(hh - 12, 2));
    }
  }

  public void PrintCurrentSlips()
  {
    if (print)
      Print();
  }

  public void CheckCustomerSlips()
  {
    if (print)
      PrintCustomerSlips();
  }

  public void CheckMerchantSlips()
  {
    if (print)
      PrintMerchantSlips();
  }

  public int PrintLastSlips()
  {
    // Reopens csFile in mode 0 to reprint what it holds; returns 8 when it is empty, otherwise
    // prints everything, closes the file and returns 0.
    csFile.open(null, "CHS" + REG + ".SLP", 0);
    if (csFile.getSize() == 0)
    {
      return 8;
    }
    Print();
    csFile.close();
    return 0;
  }

  private void Print()
  {
    int rec = 0;
    boolean newSlip = true;
    String splitter = leftFill("-", 41, '-');
    // Records are numbered from 1 and read until read returns 0 or less, with pb holding the
    // current one. A header opens each slip and the splitter closes it with a footer; hash rows
    // are skipped, tilde rows print the logo, and all other rows, trailer and '|' rows included,
    // go through printLine.
    while (csFile.read(++rec) > 0)
    {
      if (newSlip)
      {
        PrintHeader();
        newSlip = false;
      }
      if (csFile.pb.startsWith(splitter))
      {
        PrintFooter();
        newSlip = true;
      }
      else if (csFile.pb.startsWith("#######"))
      {
        continue;
      }
      else if (csFile.pb.startsWith("~~~~~~~"))
      {
        DevIo.prin.printlogo(1);
      }
      else if (!csFile.pb.startsWith(splitter))
      {
        printLine();
      }
    }
  }

  private void PrintMerchantSlips()
  {
    int rec = 0;
    boolean merchantCopy = false;
    boolean customerCopy = true;
    boolean headerPrinted = false;
    String splitter = leftFill("-", 41, '-');
    while (csFile.read(++rec) > 0)
    {
      // Prints only merchant sections: a hash row enters one, which ends at the 41-dash splitter
      // with D10 enabled or at any seven-dash prefix otherwise. That ending row still reaches the
      // checks below, so a seven-dash row that is not the full splitter is printed.
      if (customerCopy && csFile.pb.startsWith("#######"))
      {
        customerCopy = false;
        merchantCopy = true;
        continue;
      }
      if (merchantCopy)
      {
        if ((d10Pos.configuration.isD10enabled()) && csFile.pb.startsWith(splitter))
        {
          merchantCopy = false;
          customerCopy = true;
        }
        else if (!d10Pos.configuration.isD10enabled()
            && csFile.pb.startsWith(leftFill("-", 7, '-')))
        {
          merchantCopy = false;
          customerCopy = true;
        }

        if (headerPrinted == false)
        {
          // A non-fiscal receipt is opened at the first merchant row; closeTransaction after the
          // loop runs whether or not one was opened.
          fpManager.BeginNonFiscalReceipt();
          headerPrinted = true;
        }

        if (csFile.pb.startsWith("~~~~~~~"))
        {
          DevIo.prin.printlogo(1);
        }
        else if (!csFile.pb.startsWith(splitter))
        {
          printLine();
        }
      }
    }
    fpManager.closeTransaction();
  }

  private void PrintCustomerSlips()
  {
    // An open invoice-like transaction is closed first, then a non-fiscal receipt is opened at
    // record 1 unless a document is already open. Rows outside merchant sections are printed, hash
    // and ending rows are skipped by continue, and the receipt is left open.
    boolean isInvoice = checkProcessIsInvoice();
    if (isInvoice)
    {
      fpManager.closeTransaction();
    }
    int rec = 0;
    boolean merchantCopy = false;
    boolean customerCopy = true;
    String splitter = leftFill("-", 41, '-');
    while (csFile.read(++rec) > 0)
    {
      if (rec == 1 && !fpManager.isOpenedDocumentExist())
      {
        fpManager.BeginNonFiscalReceipt();
      }

      if (customerCopy && csFile.pb.startsWith("#######"))
      {
        customerCopy = false;
        merchantCopy = true;
        continue;
      }
      if (merchantCopy)
      {
        if ((d10Pos.configuration.isD10enabled()) && csFile.pb.startsWith(splitter))
        {
          merchantCopy = false;
          customerCopy = true;
          continue;
        }
        else if (!d10Pos.configuration.isD10enabled()
            && csFile.pb.startsWith(leftFill("-", 7, '-')))
        {
          merchantCopy = false;
          customerCopy = true;
          continue;
        }
      }
      if (customerCopy)
      {
        if (csFile.pb.startsWith("~~~~~~~"))
        {
          DevIo.prin.printlogo(1);
        }
        else if (!csFile.pb.startsWith(splitter))
        {
          printLine();
        }
      }
    }
  }

  public static boolean checkProcessIsInvoice()
  {
    boolean ret = false;
    try
    {
      OKCFiscalPrinter.TransactionInfo ti = fpManager.GetLastTransactionInfo();
      if (ti == null)
        return false;
      String transactionState = ti.TransactionState;
      String transactionType = ti.TransactionType;

      // True only when the last transaction is not in STATE_MONITOR and its type is INVOICE,
      // RETURN, DIPLOMATIC or CATALOG; null info or any exception gives false.
      if (!"STATE_MONITOR".equals(transactionState) && ("INVOICE".equals(transactionType)
          || "RETURN".equals(transactionType) || "DIPLOMATIC".equals(transactionType)
          || "CATALOG".equals(transactionType)))
        ret = true;
    }
    catch (Exception ex)
    {
      LogManager.logMethodName('*');
      LogManager.ErrorLog(ex);
    }
    return ret;
  }


  private void printLine()
  {
    String prefix;
    // A first character with code 0x01 or 0x02 adds a '>' prefix and 0x08 adds another
    // one-character prefix. With D10 enabled the whole record follows the prefix, otherwise its
    // first character is dropped. Example: D10 off and a record of 0x02 then TOTAL prints >TOTAL.
    switch (csFile.pb.charAt(0))
    {
      case 0x01:
      case 0x02:
        prefix = ">";
        break;
      case 0x08:
        prefix = "Ñ";
        break;
      default:
        prefix = "";
    }
    if (d10Pos.configuration.isD10enabled())
    {
      prtLine.init(' ').push(prefix + csFile.pb).type(3);
    }
    else
    {
      prtLine.init(' ').push(prefix + csFile.pb.substring(1)).type(3);
    }
  }

  private void PrintHeader()
  {
    CFiscal_2.PrintFiscalHeader(false);
  }

  private void PrintFooter()
  {
    // With a printer manager the footer only closes its transaction; otherwise the non-fiscal
    // document count is raised and saved, the CMOS records are read back, and a table line, the
    // serial number and a blank line precede the next receipt header.
    fiscal_head = 1;
    if (fpManager != null)
    {
      fpManager.closeTransaction();
    }
    else
    {
      CMOSRecord.NoneFiscalDocCount++;
      CMOSRecord.WriteCmos();
      CMOSBackup.ReadCmos();
      CMOSRecord.ReadCmos();
      prtLine.init(fiscal_tbl[60]).type(3);
      prtLine.init(editTxt(new String(FiscalHeader.SerialNumber).trim(),
          20) + editTxt(" ", 40)).type(3);
      prtLine.init(' ').type(32);
      CFiscal_2.PrintReceiptHeader(2);
    }
  }

  private String ReplaceTRChars(String txt)
  {
    String tmp = txt;
    // Each match is replaced by a one-character string, so the length and index i stay aligned as
    // the loop goes on; unmatched characters are kept.
    for (int i = 0; i < tmp.length(); i++)
    {
      String repl = "";
      if (tmp.charAt(i) == 0x80)//Ç
      {
        repl = "Ç";
      }
      else if (tmp.charAt(i) == 0xD0)//G
      {
        repl = "G";
      }
      else if (tmp.charAt(i) == 0xDD) //İ
      {
        repl = "i";
      }
      else if (tmp.charAt(i) == 0x99)//Ö
      {
        repl = "Ö";
      }
      else if (tmp.charAt(i) == 0xDE)//×
      {
        repl = "×";
      }
      else if (tmp.charAt(i) == 0x9A)//Ü
      {
        repl = "Ü";
      }
      else if (tmp.charAt(i) == 0xE7)//c
      {
        repl = "c";
      }
      else if (tmp.charAt(i) == 0xF0)//g
      {
        repl = "g";
      }
      else if (tmp.charAt(i) == 253)//i
      {
        repl = "i";
      }
      else if (tmp.charAt(i) == 0xF6)//o
      {
        repl = "o";
      }
      else if (tmp.charAt(i) == 0xFE)//s
      {
        repl = "s";
      }
      else if (tmp.charAt(i) == 0xFC)//u
      {
        repl = "u";
      }
      else
        continue;

      tmp = tmp.substring(0, i) + repl + tmp.substring(i + 1);
    }
    return tmp;
  }

}
