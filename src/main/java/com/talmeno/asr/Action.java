/*
 * Starts up the point-of-sale terminal, runs background work from idle(), and passes pending
 * events to eleven action handlers. init() stores the panel and fills the group table. It then
 * opens devices, payment terminal links and network services, and must run before idle() or
 * exec(), which read that table. idle() does housekeeping on each call. On every fourth call it
 * also refreshes the clock, total and operator display, then runs the pending action chosen by
 * event.act. The remaining static helpers format display lines, log hourly maintenance counts and
 * check inputs against configuration.
 */
package com.talmeno.asr;

import java.util.Date;
import java.util.GregorianCalendar;

abstract class Action extends Basis
{
  /**
   * Handler table indexed by event.act / 10; exec() on that entry then picks the method by
   * event.act % 10, so act 43 runs group[4].action3. Only init() fills the entries.
   */
  static final Action[] group = new Action[11];

  static void init(GdPos gui)
  {
    panel = gui;
    Action.gui = gui;
    group[ 0] = new GdSigns();
    group[ 1] = new GdRegis();
    group[ 2] = new NewCusto();
    group[ 3] = new GdTrans();
    group[ 4] = new GdSales();
    group[ 5] = new GdPrice();
    group[ 6] = new GdMoney();
    group[ 7] = new GdTndrs();
    group[ 8] = new GdCashc();
    group[ 9] = new GdSuper();
    group[10] = new GdMaint();
    // substring(20, 35) takes 15 characters, so trl_line must be at least 35 characters long or
    // init throws.
    timeFormat = trl_line.substring(20, 35);
    ctl.setDatim();
    showHeader(false);
    panel.jrnPicture("GdPos");
    // Copies options[13] into ConIo.optAuth as part of the test; status slot 2 is shown only when
    // bit value 2 is clear. The same bit later makes idle() rewrite input.lck from the cashier
    // number.
    if (((ConIo.optAuth = options[13]) & 2) < 2)
    {
      panel.dspStatus(2, null, true, false);
    }
    dspLine.init("AS@Retail " + Struc.tr_dspLine_version);

    if (Struc.multi_port_exists)
    {
    	multi_port.open(0);
    }
    else
    {
    	Struc.ErrorLog("Struc.multi_port does not exist");
    }
    DevIo.start();
    DevIo.prin.LoadLogo("logoHeader.bmp", 0);
    DevIo.prin.LoadLogo("logo.bmp", 1);
    fpManager.SaveLogo("logo6.bmp", 6);
    netio.start(lFile, version[1], ctl.zero);
    ykbpos.Init(0);
    ykbpos.getProtokolVersion();
    // Payment terminal setup runs only when ykbpos opened a port; the D8 path keeps using ykbpos,
    // while the D10 path releases it, closes it unless _DEBUG_ is set, and hands control to
    // d10Pos.
    if (ykbpos.m_port != null)
    {
      if (ykbpos.isD8Enabled)
      {
    	ErrorLog("[YKBPOS] : D8 ENABLED");
        ykbpos.getPosBankInfo();
        ykbpos.setDefaults();
      }
      else
      {
    	  ErrorLog("[YKBPOS] : D10 ENABLED");
    	  ykbpos.ReleaseBufffer();
    	  if (!_DEBUG_)
    	  {
    	    ykbpos.Close();
    	  }
    	  d10Pos.configuration.setD10enabled(true);
    	  posarray = new int[2][];
    	  ykbpos.SetParameters(0);
    	  d10Pos.init();
    	  try  {
    		  // Waits d10Pos.apiRunWaitTime seconds before switching; any exception is printed and
    		  // startup continues.
    		  Thread.sleep(d10Pos.apiRunWaitTime * 1000); 
    		  ykbpos.SwitchPos(1);
    	  }
    	  catch(Exception ex)
    	  {
    		  ex.printStackTrace();
    	  }
    		  int posBankId = 0;
    		  int ecrOptions = 0;
    		  // If the bank lookup or the ECR option parse fails, a value left at 0 is sent below
    		  // as an empty string.
    		  try
    		  {
    			  posBankId =  ykbpos.getBankId(ykbpos.getDefaultBank());
    			  ecrOptions = Integer.parseInt(d10Pos.configuration.getECROptions());
    		  }
    		  catch (Exception f){ErrorLog(f);}
    		  VM.controlParameters();
    		  if (Struc.VM.active())
    		  {
    			  Struc.VM.setState(VendingMachine.States.READY_TO_LOGIN);
    			  // Adds 20 to the option value in vending machine mode, so a parsed 3 becomes 23.
    			  ecrOptions = ecrOptions + 20;
    		  
    		  }
    		  // Values of zero or below are sent as empty strings instead of digits.
    		  d10Pos.messagges.SetECROptions(new StringBuilder().append(posBankId > 0 ? posBankId : "").toString() ,
    				        										new StringBuilder().append(ecrOptions > 0 ? ecrOptions : "").toString());
    		  
    		  
    		  ykbpos.getPosBankInfo();
    		  
    	}
    }
    tcpio.start(0);
    eftio.start(0);
    fisio.start(0);
    Promo.initialize();
    lLAN.read(1, -1);
    // Payment and scale initialization run only when the LAN record read leaves a status below 90.
    if (lLAN.sts < 90)
    {
      EftIo.initialize();
      Struc.ErrorLog("initialize scale");
      WghIo.initialize(DevIo.scale);
    }
    // Forces the key lock to position 2 at startup; a failure is only logged, so init still
    // completes.
    try
    {
      Struc.ErrorLog("SET KEY TO [N/R]");
      panel.input.keyLock(2);
      Struc.ErrorLog("KEY" + ConIo.lck);
    }
    catch (Exception e)
    {
      Struc.ErrorLog(e);
    }
  }

  /**
   * Stops promotion, payment and scale services before the network and device layers.
   */
  static void stop()
  {
    Promo.terminate();
    EftIo.terminate();
    WghIo.terminate();
    netio.stop();
    DevIo.stop();
  }
  
  /**
   * @return 0 for same hour, 1 when the actual hour is midnight, 2 for other later hour, otherwise -1
   */
  static int CompareDates(GregorianCalendar actual, GregorianCalendar older)
  {
    if (actual ==null  ||  older ==null)
	{
      // A null input means there is no comparable date.
      return -1;  // default case
	}
    if (actual.before(older))
	{
      // A clock set back before the last log time also gives -1, so mntlog() writes nothing.
      return -1;
	}
    // Same calendar hour: for example, 14:05 and 14:59 on the same day give 0.
    if (actual.get(GregorianCalendar.YEAR) ==older.get(GregorianCalendar.YEAR)  &&
        actual.get(GregorianCalendar.MONTH) ==older.get(GregorianCalendar.MONTH)  &&
        actual.get(GregorianCalendar.DAY_OF_MONTH) ==older.get(GregorianCalendar.DAY_OF_MONTH)  &&
	    actual.get(GregorianCalendar.HOUR_OF_DAY) ==older.get(GregorianCalendar.HOUR_OF_DAY))
	{
      return 0;  // same hour case
	}
    // Any later time whose hour is 0 returns 1, however long ago older was; mntlog() then labels
    // the span 23:00-23:59.
    if (actual.get(GregorianCalendar.HOUR_OF_DAY) ==0)   // previous hour was 23
	{
      return 1;
	}
    // Any other later hour, including one on a different day, returns 2.
    return 2;
  }

  static void mntlog()
  {
    // Nothing is logged while the add, change and delete counters still equal their snapshots from
    // the last log.
    if (mon.mnt_add - mntAdd ==0  &&
        mon.mnt_chg - mntChg ==0  &&
        mon.mnt_del - mntDel ==0)
	{
      return;
	}
    GregorianCalendar present = new GregorianCalendar();
	// gc holds the time of the last logged snapshot. Results -1 and 0 leave the snapshots and gc
	// unchanged, so counts build up into the next hour.
	switch (CompareDates(present, gc))
    {
	  case 1 :
	    MntLog("23:00-23:59" + FmtIo.editNum(mon.mnt_add - mntAdd, 5) + ":"
          + FmtIo.editNum(mon.mnt_chg - mntChg, 5) + ":"
          + FmtIo.editNum(mon.mnt_del - mntDel, 5));
		// Resets the snapshots so the next log counts only new changes.
		mntAdd = mon.mnt_add;
		mntChg = mon.mnt_chg;
		mntDel = mon.mnt_del;
		gc = new GregorianCalendar();
		break;
      case 2 :
        // Labels the previous hour: at 15:10 it writes 14:00-15:00: followed by the three
        // five-digit deltas.
        MntLog(FmtIo.editNum(present.get(GregorianCalendar.HOUR_OF_DAY) - 1, 2) + ":00-"
          + FmtIo.editNum(present.get(GregorianCalendar.HOUR_OF_DAY), 2) + ":00:"
          + FmtIo.editNum(mon.mnt_add - mntAdd, 5) + ":" + FmtIo.editNum(mon.mnt_chg - mntChg, 5) + ":"
          + FmtIo.editNum(mon.mnt_del - mntDel, 5));
		mntAdd = mon.mnt_add;
		mntChg = mon.mnt_chg;
		mntDel = mon.mnt_del;
		gc = new GregorianCalendar();
		break;
      default:
        break;
	}
  }

  /**  Log maintenance activity at exit time, from HOUR_OF_DAY to MINUTE */
  static void mntlog_onexit()
  {
    // Logs the partial hour up to now, e.g. 16:00-16:42: plus the deltas; the snapshots are not
    // reset here.
    if (mon.mnt_add - mntAdd > 0  ||  mon.mnt_chg - mntChg > 0  || mon.mnt_del - mntDel > 0)
	{
	  GregorianCalendar present = new GregorianCalendar();
      MntLog(FmtIo.editNum(present.get(GregorianCalendar.HOUR_OF_DAY), 2) + ":00-"
        + FmtIo.editNum(present.get(GregorianCalendar.HOUR_OF_DAY), 2) + ":"
        + FmtIo.editNum(present.get(GregorianCalendar.MINUTE), 2) + ":"
        + FmtIo.editNum(mon.mnt_add - mntAdd, 5) + ":" + FmtIo.editNum(mon.mnt_chg - mntChg, 5) + ":"
        + FmtIo.editNum(mon.mnt_del - mntDel, 5));
	}
  }

  /**  Perform actions on idle time when there's no event */
  static void idle()
  {
	long time_act = System.currentTimeMillis();
    // Sends a connection check once paro.intLiveTimeout seconds have passed since time_init, using
    // the register number parsed from its three-character key.
    if ((time_act - time_init)/1000 >= paro.intLiveTimeout)
	{
      paro.ConnectionCheck(Integer.parseInt(editKey(ctl.reg_nbr, 3)), 2);
      time_init = time_act;
	}
    mntlog();
    ctl.setDatim();
    // A mismatch is always logged, but only network states below 3 are adopted, shown and
    // signalled. State 1 shows a fixed label and other states show the server host.
    if (netio.state != ctl.lan)
	{
      HatPrLogger.addLog("State Farkliligi - netio.state : " + netio.state + ", ctl.lan : " + ctl.lan);
      if (netio.state < 3)
      {
        ctl.lan = netio.state;
        String host = ctl.lan ==1  ? "HAT PR." : netio.lanHost(SRV);
        panel.dspStatus(1, host, true, ctl.lan ==2);
        DevIo.oplSignal(0, ctl.lan);
      }
	}

    Notes.monitor();
    // Notes pop up only outside a transaction (tra.mode 0) and with no modal window open.
    if (mon.rcv_mon != null  &&  mon.rcv_msg != null  &&
        tra.mode == 0  &&  panel.modal ==null)
	{
      Notes.show_me();
	}
    
    if (mon.autho > 0  &&  (input.lck & 0x04) > 0)
      {
	      panel.innerVoice(11);
	  }
	if (CheckKeyOnClearLinkScreen)
	{
		// While the clear-link screen watches the key, any change from the lock value saved before
		// the check raises voice code 11.
		if (input.lck != KeySituationBeforeCheck)
	    {
	      panel.innerVoice(11);
	    }
	}
	if (mon.adv_rec >= 0)
	{
	  Notes.advertize();
	}

    // Only every fourth call continues past here: ticks 1, 2 and 3 return and tick 4 proceeds, so
    // input.tic counts these slower cycles.
    if ((++mon.tick & 3) > 0)
	{
	  return;
	}
    input.tic++;

    if (mon.clock >= 0)
	{
      // Takes the middle two digits of ctl.time, e.g. 143527 gives 35. showHeader() sets mon.clock
      // to 60, so the next cycle always redraws.
      int min = ctl.time/100%100;
      if (min != mon.clock)
      {
        hdrLine.init((char)0x20).onto(6, editDate(ctl.date)).onto(15,
          editTime(ctl.time/100)).show(0);
        mon.clock = min;
	  }
	}
    if (mon.total >= 0)
	{
      // From 0, mon.total steps to 2, 4, 6; once above 5, showTotal(-1) runs. With an alternate
      // currency it resets mon.total to parity 0 or 1, so amount and text take turns.
      if ((mon.total += 2) > 5)
	  {
    	showTotal(-1);
	  }
	}
    if (mon.odisp >= 0)
    {
      // Bit 0 of mon.odisp picks the operator line; bit 1 flips each cycle between the panel text
      // (below 2) and mon.opd_alt.
      DevIo.oplDisplay(mon.odisp & 1, mon.odisp < 2  ?  panel.dspArea[mon.odisp + 1].getText() :
        mon.opd_alt);
      mon.odisp ^= 2;
    }
    if ((ConIo.optAuth & 2) > 0)
    {
      // Rebuilds the low lock nibble: cashier numbers below 800 get 1, or 4 when bit 0x10 is set;
      // numbers 800 and above always get 4.
      input.lck &= 0xf0;
      input.lck |= ctl.ckr_nbr < 800  ? (input.lck & 0x10) ==0  ? 1 : 4 : 4;
    }
    if (DevIo.drwWatch(2))
    {
	  panel.innerVoice(11);  // cekmece
    }
    if (DevIo.scale.state > 0)
    {
      WghIo.control(DevIo.scale.state);
    }
    // (input.tic & 5) == 0 holds when bits 0 and 2 are clear, e.g. tic 8 or 10 but not 9 or 12.
    if ((input.tic & 5) ==0  &&  ctl.ckr_nbr > 0  &&  mon.rcv_msg != null  &&  mon.rcv_msg.endsWith("!"))
    {
      DevIo.alert();
    }
   
    // The else branches below run while input is queued or a modal window is open.
    if (input.isEmpty()  &&  panel.modal == null)    // no modal window active
	{
	  if (event.menu == 0)
	  {
        if (event.act > 0)  // pending action
	    {
          // For example, act 52 calls group[5].exec(), which runs action2; a positive result
          // becomes a voice code.
          int rsp = group[event.act / 10].exec();
          if (rsp > 0)
		  {
            panel.innerVoice(rsp);
		  }
        }
		else if (event.alt ==8  &&  input.tic > 30)
		{
          panel.innerVoice(11);
        }
      }
	}
    else if (mon.lan99 > 0)
	{
      // Polls the LAN record every fourth tic until it reports status 90 or above.
      if ((input.tic & 3) ==0  &&  lLAN.read(mon.lan99, 0) > 0  &&  lLAN.sts >= 90)
      {
		panel.innerVoice(11);
	  }
	}
    else if (mon.image > 0)
	{
      if (netio.isCopied(mon.image))
	  {
        panel.innerVoice(11);
	  }
    }
	else if (ctl.ckr_nbr ==0  &&  input.tic > 30)
	{
      panel.innerVoice(11);
    }
  }

  /**
   * Handle special function keys, and then initialize for next input
   *   returns the voice code when one was set,
   *   otherwise sets key to C/S and returns 5
   */
  static int spec(int rsp)
  {
    // Key 11 returns the caller's rsp untouched; it is also the key this method leaves behind.
    if (input.key == 11)  // C/S_key, any status
	{
      return rsp;
	}
    if (ctl.ckr_nbr > 0)
	{
	  // The prompt is saved and restored around these cashier-only handlers, since they may change
	  // it.
	  String nod = input.prompt;
      if (input.key ==30)
	  {
        rsp = ElJrn.roll(false);
	  }
      if (input.key ==31)
	  {
        rsp = ElJrn.roll(true);
	  }
      if (input.key ==10)
	  {
		rsp = GdSigns.key_autho();
	  }
	  if (input.key ==168)
	  {
		rsp = GdSigns.chk_pause();
	  }
	  if (input.key == 240)
	  {
        rsp = Notes.show_me();
	  }
	  if (input.key == 145)
      {

        try
        {
          // A failed prompt leaves surveyInput at its previous value, which is logged either way.
          surveyInput = CFiscal.getParams(new String[] {"BILGI GIRIN"})[0];
        }
        catch(Exception e)
        {
          ErrorLog(e);
        }

        ErrorLog("[SURVEY] Input Data:" + surveyInput);
        // Survey entry returns 0, so the key is reset below and 5 is returned.
        rsp = 0;
      }
      input.prompt = nod;
	}
    else
    {
      if (input.key == 240)
      {
        rsp = showHelp();
      }
      else if (input.key == 10  &&  Struc.isTouchScreenEnabled)
      {
        rsp = GdSigns.key_autho();
      }
    }
    // A positive handler code is returned as is, leaving input.key untouched.
    if (rsp > 0)
	{
      return rsp;
	}          // VOICE REQ
    input.key = 11;
    return 5;
  }
  
  static boolean execStarted = false;
  
  static boolean isCustomerSaleAbortActive = false;  
  
  /**
   * Cancels the current sale, sets the next event to 70 and returns the trailer print result;
   * exec() calls it after act 21 when the customer record flag is 4.
   */
  public static int abortAndReturnReadyState()
  {
	    ErrorLog("Musteri kayit bilgisi 4 iletildigi icin islem iptal edilecek");
		prtAbort(23);
		event.nxt = 70;
		return GdRegis.prt_trailer(1);	  
  }
  
  /**
   * Dispatch the current event to the action selected by the last digit of event.act
   */
  
  final int exec()
  {
    // A virtual register that may not process returns 5 without running an action.
    if (VRInfo.IsThisVirtualRegister && !VRInfo.ProcessAllowed())
  	{
    	return 5;
  	}
    if (event.key > 0)
	{
	  showShort("BSY", event.act);   // INSTANT FEEDBACK
	}
    try
    {
    	if (isVerboseMode()) 
    	{
    	  try
    	  {
    		ErrorLog("event.key:" + event.key + " event.act:" + event.act + " event.spc:" + event.spc + " event.nxt:" +
    			 event.nxt + " event.base:" + event.base + " event.alt:" + event.alt);
    		ErrorLog("Input key:" + input.key + " input.pb:" + input.pb);
    	  }
    	  catch(Exception ex) {}
    	}
        int ret = 0;
      // Digit 0 and any value outside 1 to 9 fall to action0; each handler receives event.spc.
      switch (event.act % 10)
      {
        case 1:
          ret = action1(event.spc);
	  	  break;
	    case 2:
	      ret = action2(event.spc);
	      break;
	    case 3:
	      ret = action3(event.spc);
	      break;
	    case 4:
	      ret = action4(event.spc);
	      break;
	    case 5:
	      ret = action5(event.spc);
	      break;
	    case 6:
	      ret = action6(event.spc);
	      break;
	    case 7:
	      ret = action7(event.spc);
	      break;
	    case 8:
	      ret = action8(event.spc);
	      break;
	    case 9:
	      ret = action9(event.spc);
	      break;
	    default:
	      ret = action0(event.spc);
	      break;
	  }
      if (isVerboseMode() && ret > 0) 
      {
    	try
    	{
    	  Exception e = new Exception("Exec");
          ErrorLog(e);
          ErrorLog("Return key: " + ret);
    	}
        catch(Exception ex) {}
      }
      // execStarted is cleared on both the normal and the failing path.
      execStarted = false;
      
      // After act 21 with the abort flag on, a customer record flag of 4, from musteri_kayit or
      // from the tcpio buffer, replaces the result.
      if (isCustomerSaleAbortActive && event.act / 10 == 2 && event.act % 10 == 1 && 
          (musteri_kayit.equals("4") || ParseLCSData("K", tcpio.pb).equals("4")))
      {
    	ret = abortAndReturnReadyState();
      }
      
      return  ret;
    }
    catch (Exception e)
    {
      // Any exception is printed to stdout and the error log. The panel shows the failing action
      // number, and 7 is returned as the voice code.
      String stat = "< action" + editNum(event.act, 3) + " failed >";
      System.out.println(new Date());
      System.out.println(stat);
      System.out.println("section base=" + editNum(event.base, 3) + " key=0x"
        + editHex(event.key, 4) + " spec=" + editNum(event.spc, 4));
      e.printStackTrace();
      ErrorLog("     !!!! Action Failed !!!!");
      ErrorLog(e);
	  panel.clearLink(stat, 0x81);
      execStarted = false;
      return 7;
    }
  }

  /**
   * Each default handler returns 0, meaning no voice code, whatever spec is.
   */
  int action0(int spec)
  {
    return 0;
  }

  int action1(int spec)
  {
    return 0;
  }

  int action2(int spec)
  {
    return 0;
  }

  int action3(int spec)
  {
    return 0;
  }

  int action4(int spec)
  {
    return 0;
  }

  int action5(int spec)
  {
    return 0;
  }

  int action6(int spec)
  {
    return 0;
  }

  int action7(int spec)
  {
    return 0;
  }

  int action8(int spec)
  {
    return 0;
  }

  int action9(int spec)
  {
    return 0;
  }
  
  //-----------------------------------------------------------------------------
  /** Show register and store or cashier ids on POS display */
  static void showHeader(boolean ckr)
  {
    idsLine.init(Mnemo.getText(3)).upto(17, editKey(ctl.reg_nbr, 3)).show(3);
    if (!ckr)
	{
      idsLine.init(Mnemo.getText(11)).upto(17, editNum(ctl.sto_nbr, 4));
	}
    else
	{
      idsLine.init(Mnemo.getText(ctl.ckr_nbr < 800  ?  1 : 2))
        .upto(17, editNum(ctl.ckr_nbr, 3));
	}
    idsLine.show(4);
    // 60 matches no real minute, which forces idle() to redraw the clock header.
    mon.clock = 60;
    mon.opd_sts = 0;
    dspBmap = "CKR_" + editNum(ctl.ckr_nbr, 4);
    panel.dspSymbol(ckr  ?  tnd[0].symbol  :  "");
  }

  /** Show customer's loyalty point amount */
  static void showPoints(int pts)
  {
    cusLine.init(Mnemo.getText(39)).upto(20, editInt(pts)).show(12);
    panel.dspPoints(cusLine.toString());
  }

  /** Show current autho state of cashdrawer terminal */
  static void showAutho()
  {
    panel.dspStatus(3, null, (input.lck & 0x10) >0, (input.lck & 0x20) >0);
    DevIo.oplSignal(4, (input.lck & 0x20) >0  ?  2 : (input.lck >> 2) & 0x01);
    DevIo.oplSignal(5, (input.lck >> 4) & 0x01);
  }
  
  
  /** Display dynakey amount or text when console supports */
  static void showDynakey(Dynakey dyna)
  {
    // The rule is a type letter followed by a record number: C and D subtract 1 from it, so C5
    // reads csh_tbl[4], while K, M and T use it unchanged.
    String temp = input.dkyRule(dyna.nbr);
    char ch1 = temp.charAt(0);
    int rec = Integer.parseInt(temp.substring(1));
    dyna.reset(1);
    if ((ch1 == 'C') && (csh_tbl[--rec] > 0))
	{
      dyna.text = editTxt(editMoney(0, csh_tbl[rec]), 8);
	}
    if (ch1 == 'D')
    {
      dyna.txt2 = "";
      dyna.text = "";
      dyna.align = 0;
      int ndx =  dir_tbl[--rec];
      if (ndx > 0)
      {
        // Directory values below 65535 show dir_txt; larger ones show plu_tbl.
        dyna.text = (ndx < 65535) ? dir_txt[rec] : plu_tbl[rec];
      }
      if (plu_txt[rec] != null)
      {
        dyna.txt2 = plu_txt[rec];
      }
    }
    if (ch1 == 'K')
      dyna.text = Mnemo.getText(rec);
    if (ch1 == 'M')
	{
      String menu = Mnemo.getMenu(rec);
      // Menu text is split at column 10 into two lines, so it needs at least 10 characters.
      dyna.text = menu.substring(0, 10);
      dyna.txt2 = menu.substring(10);
    }
    if (ch1 == 'T')
      dyna.text = tnd[rec].text;
  }

  /** Display short message at prompt zone during event verbosity immediately */
  static void showShort(String opt1, int opt2)
  {
    dspSins = opt1 + editNum(opt2, 4);
    String dk0txt = null;
    String dk1txt = null;
    // If found, shows two 40-character fields after the record's first 8; otherwise both prompt
    // lines are cleared with null.
    if (lSIN.find(dspSins) > 0)
    {
      dk0txt = lSIN.skip(8).scan(40);
      dk1txt = lSIN.scan(40);
    }
    panel.dspShort(0, dk0txt);
    panel.dspShort(1, dk1txt);
  }

  /** Display shopper guide when user presses HELP_key */
  static int showHelp()
  {
    for (int idx = 8; idx-- > 4;)
    {
      stsLine.init(vrs_tbl[idx - 4]).upto(20,
        editDec(version[idx - 4], idx < 6  ?  1 : 0));
      panel.dspShopper(idx, stsLine.toString());
	}
    if (input.hasDyna())
	{
	  for (int line = 4; --line > 0;)
      {
        panel.dspShopper(line, null);
	  }
	}
    else
	{
	  panel.dspShopper(1, panel.sinArea[0].getText());
	  panel.dspShopper(2, panel.sinArea[1].getText());
	  panel.dspShopper(3, editTxt("[" + dspSins + "]", 42));
	}
    panel.dspShopper(0, null);
    return 0;
  }

  /** Show alert on total screen to emphasize that amount is negative */
  static int showMinus(boolean alt)
  {
    panel.dspArea[1].setAlerted(alt);
    return 0;
  }

  /** Display details of shopper during customer tracking mode */
  static void showShopper()
  {
    LinIo buf = new LinIo("INF", 0, 42);
    panel.dspShopper(4, null);
    buf.init(Mnemo.getText(54)).upto(22,
      editNum(cus.spec, 2) + '/' + editNum(cus.branch, 2))
      .onto(24, Mnemo.getText(20))
      .push(editRate(cus.rate));
    panel.dspShopper(5, buf.toString());
    buf.init(Mnemo.getText(52)).upto(22, editMoney(0, cus.limchk))
      .onto(24, Mnemo.getText(50)).push(editRate(cus.dscnt));
    panel.dspShopper(6, buf.toString());
    buf.init(Mnemo.getText(53)).upto(22, editMoney(0, cus.limcha))
      .onto(24, Mnemo.getText(51)).push(editRate(cus.extra));
    panel.dspShopper(7, buf.toString());
    panel.dspShopper(3, cus.city);
    panel.dspShopper(2, cus.adrs);
    panel.dspShopper(1, cus.nam2);
    panel.dspShopper(0, cus.name);
  }

  /**
   * Show total of transaction at amount line
   * cmd>0 sets the total text, -1 refreshes from idle(), 0 stops the alternation
   */
  static void showTotal(int cmd)
  {
	// ndx is the tender from tnd_tbl[0] when options[16] bit 0x40 is set, otherwise tender 0.
	int ndx = (options[16] & 0x40) >0  ?  tnd_tbl[0] : 0;
    
    if (cmd > 0)
	{
      // Text 24 becomes text 55 when bit 0 of tra.spf3 is set.
      if (cmd ==24  &&  (tra.spf3 & 1) > 0)
	  {
        cmd = 55;
	  }
      mon.tot_txt = Mnemo.getText(cmd);
      dspLine.init(mon.tot_txt).upto(20, editMoney(0, tra.bal));
      cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.bal))
        .show(11);
      if (tra.bal !=0)
	  {
        showMinus(tra.bal < 0);  //dspArea[1] reverse
	  }
	}
    if (cmd ==0)
    {
      mon.total = -1;
      return;
	}
    else if (ndx > 0)   // alternate with alternate currency
	{
      // With an alternate currency, mon.total flips between 0 (amount) and 1 (text).
      mon.total = (mon.total +1) & 0x01;
	}
    
    if (mon.total ==0)
	{
      cusLine.init(tnd[ndx].symbol)
        .upto(20, editMoney(ndx, tnd[ndx].hc2fc(tra.bal)));
      if (cmd > 0)
	  {
        cusLine.show(0);   // cus/ops line when total was pressed
	  }
    }
    else
	{
      cusLine.init(mon.tot_txt);
	}
    cusLine.show(10);
  }

  /** Display line at customer display when allowed */
  static void cusDisplay(int id, String opt)
  {
    // Suppressed while ctl.mode is positive; a write also stops advertising by setting adv_rec to
    // -1, which idle() checks.
    if (ctl.mode > 0)
	{
	  return;
	}
    mon.adv_rec = -1;
    DevIo.cusDisplay(id, opt);
  }

  /** Show or alternate a message at operator display */
  static void oplToggle(int opt1, String opt2)
  {
    if (opt1 > 1)
	{
      // opt1 above 1 starts alternation: mon.odisp keeps only bit 0 as the line, and idle() then
      // flips bit 1.
      mon.odisp = opt1 &= 0x01;
	}
    mon.opd_alt = opt2;
    // A null text ends alternation: the panel text is restored when odisp is below 2, and -1 stops
    // idle() updates.
    if (opt2 ==null)
    {
      if (mon.odisp < 2)
      {
        DevIo.oplDisplay(opt1, panel.dspArea[opt1+1].getText());
      }
      mon.odisp = -1;
    }
    else
	{
      DevIo.oplDisplay(opt1, opt2);
	}
  }

  /**
   * Pre-check configured options versus existing transaction state
   */
  static int pre_valid(int opt)
  {
    // Only option bits set in options[5] are tested: bits above 0x0f need an open transaction
    // (else 44), and low bits need tra.slm of at least 1 (else 36).
    opt &= options[5];
    if (tra.stat ==0  &&  opt > 0x0f)
	{
      return 44;
	}
    if (tra.slm < 1  &&  (opt & 0x0f) > 0)
	{
      return 36;
	}
    
    return 0;
  }

  /**
   * Map state 3 to 7 or 1 when the configured pre-checks fail
   */
  static int get_state(int nbr)
  {
	// Only state 3 is remapped; the transaction check runs first, so when both checks fail the
	// result is 7.
	if (nbr ==3)
	{
      if (pre_valid(0x10) > 0)
	  {
		return 7;
	  }
      if (pre_valid(0x01) > 0)
	  {
        return 1;
	  }
	}
    return nbr;
  }

  static int ean_reduce(char rule, int threshold)
  {
    // Pads the input to 16 characters. A '%' at template position 19 requires the check digit to
    // pass, and 9 is returned when cdgCheck reports nonzero.
    String txt16 = editTxt(input.pb, 16);
	String temp = ean_special(rule, txt16);
    if (temp !=null)
	{
      int inx = 0;
	  if (temp.charAt(19)=='%')
	  {
		if (cdgCheck(txt16, ean_weights, 10) > 0)
		{
		  return 9;
		}
	  }
      // Template characters 4 to 19 line up with input characters 0 to 15. Any character below ':'
      // drops the input character, 'Z' drops leading zeros, and others keep it.
      while (inx < 16)
      {
        char ta = temp.charAt(4+inx);
        if (ta < ':')
		{
          inx++;    // we need nothing here
		}
        else if (ta =='Z'  &&  input.index ==0
                 &&  txt16.charAt(inx) =='0')
		{
          inx++;    // skip leading zeros
		}
        else
        {
          input.push(txt16.charAt(inx++));
		}
	  }
      // Returns 3 when no character was kept; otherwise pb is rebuilt from the kept characters.
      if (input.index < 1)
	  {
		return 3;
	  }
      // rebuild pb buffer
      input.reset(input.toString(0, input.index));
    }
	// Returns 2 when input.num exceeds threshold, else 0; with no matching rule this is the only
	// test.
	return (input.num > threshold)  ?  2 : 0;
  }

  /**
   * Get special EAN rule if the configuration lines specify one matching the code
   */
  static String ean_special(char rule, String match)
  {
    // Scans from the last line backwards, so later lines win. A position mismatches when its
    // template character is a space or digit, or when the input character is a space.
    int rem = ean_16spec.length;
    while (rem > 0)
	{
      String line = ean_16spec[--rem];
      if (line ==null  ||  line.charAt(0) !=rule)
	  {
        continue;
	  }
      int inx = 0;
      while (inx < 16)
      {
        char ch1 = line.charAt(4+inx);
        if (match.charAt(inx) !=ch1  &&
          (ch1 ==' '  ||  match.charAt(inx) ==' '  ||  Character.isDigit(ch1)))
		{
          break;
		}
        inx++;
      }
      if (inx ==16)
	  {
        return line;
	  }
	}
    return null;
  }

  /** Validate operation based on cashdrawer register maintenance configs */
  static int sc_checks(int act, int spc)
  {
    // An unknown act/spc pair returns 7. Records without flag 0x10 pass, as do cashier numbers 800
    // and above with lock bit 0x04; otherwise authorization is requested.
    int rec = reg.find(act, spc);
    if (rec ==0)
	{
      return 7;
	}
    lREG.read(rec, -1);
    if ((lREG.tflg & 0x10) ==0)
	{
      return 0;
    }
    if (ctl.ckr_nbr > 799  &&  (input.lck & 0x04) > 0)
	{
      return 0;
	}
    stsLine.init(lREG.text).show(2);
    return GdSigns.chk_autho(Mnemo.getInfo(1));
  }

  /**
   * Validate day and month of a date in YYMMDD form
   */
  static boolean dat_valid(int dat6)
  {
    // Only the ranges are checked, so 310231 passes with day 31 in month 2.
    int day = dat6 % 100;
    int mon = dat6 / 100 % 100;
    
    if (day > 31  ||  mon > 12)
	{
      return false;
	}
    if (day ==0  ||  mon ==0)
	{
      return false;
	}
    return true;
  }

  /** Validate pts input, may be plus or minus, based on absolute limit */
  static int pts_valid(int pts)
  {
    final int SIXDIG = 100000;
    // Accepts -99999 to 99999; outside that range it shows the value and an info message and
    // returns 0.
    if (pts < SIXDIG  &&  pts > -SIXDIG)
	{
      return pts;
	}
    stsLine.init(Mnemo.getText(63)).upto(20, editInt(pts)).show(2);
    panel.clearLink(Mnemo.getInfo(34), 0x81);
    return 0;
  }
}
